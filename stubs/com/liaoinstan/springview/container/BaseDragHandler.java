// Stand-in for SpringView 1.x (com.liaoinstan.springview): common base of DefaultHeader and DefaultFooter, so either can
// be given to SpringView.setHeader or setFooter. Shows one line of text that follows the pull.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseDragHandler {

    private final Context context;
    private TextView textView;

    protected BaseDragHandler(Context context) {
        this.context = context;
    }

    /** Text while pulling, once pulled far enough, and while the listener works. */
    protected abstract String pullText();

    protected abstract String releaseText();

    protected abstract String workingText();

    public View getView(LayoutInflater inflater, ViewGroup parent) {
        textView = new TextView(context);
        int pad = dp(18);
        textView.setPadding(0, pad, 0, pad);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        textView.setBackgroundColor(Color.WHITE);
        textView.setText(pullText());
        return textView;
    }

    /** How far the view must be pulled (px) before release starts the refresh or load. */
    public int getDragLimitHeight(View rootView) {
        int h = rootView.getHeight();
        return h > 0 ? h : dp(56);
    }

    /** Called when the pull crosses the limit, past = true beyond it. */
    public void onLimitDes(View rootView, boolean past) {
        setText(past ? releaseText() : pullText());
    }

    public void onStartAnim() {
        setText(workingText());
    }

    public void onFinishAnim() {
        setText(pullText());
    }

    private void setText(String text) {
        if (textView != null) textView.setText(text);
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
