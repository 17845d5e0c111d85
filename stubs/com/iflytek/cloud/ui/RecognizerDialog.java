// Stand-in for iFlytek MSC (com.iflytek.cloud.ui.RecognizerDialog): the speech-input dialog. Speech is not recognized
// here: what was "heard" is typed into a text field; 确定 reports it as an iFlytek-style result
// {"ws":[{"cw":[{"w":"<text>"}]}]} with isLast = true and closes the dialog.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog extends Dialog {

    private final EditText input;
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerDialogListener listener;

    /** Calls initListener.onInit(ErrorCode.SUCCESS) on the main thread when it is not null. */
    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("请说话");
        title.setTextColor(Color.BLACK);
        root.addView(title);

        input = new EditText(context);
        input.setSingleLine(true);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        root.addView(ok);
        setContentView(root);

        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** Parameters are kept but change nothing in this stand-in. */
    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    private void deliver() {
        String text = input.getText().toString().trim();
        input.setText("");
        dismiss();
        if (listener == null) return;
        if (text.isEmpty()) {
            listener.onError(new SpeechError(10118, "您好像没有说话哦"));
            return;
        }
        String json;
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            json = new JSONObject().put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            listener.onError(new SpeechError(20999, e.getMessage()));
            return;
        }
        // Always one result with isLast true; iFlytek's dialog can deliver several partial results
        // before the one with isLast true.
        listener.onResult(new RecognizerResult(json), true);
    }
}
