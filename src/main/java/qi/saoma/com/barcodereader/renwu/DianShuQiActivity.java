/*
 * A tap counter that keeps its value in count and writes it into tvCount after every change. All
 * three clickable views share one onClick, which switches on the view id. The value survives
 * rotation and recreation through the saved instance state and is not stored anywhere else, so
 * leaving the screen starts the next visit from 0.
 */
package qi.saoma.com.barcodereader.renwu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;

/**
 * 点数器: a tap on the round button adds one to the count, 清零 sets it back to 0.
 */
public class DianShuQiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCount;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianshuqi);
        ((TextView) findViewById(R.id.title_zhong)).setText("点数器");
        findViewById(R.id.title_callback).setOnClickListener(this);
        tvCount = findViewById(R.id.account_tv_count);
        tvCount.setOnClickListener(this);
        findViewById(R.id.account_tv_reset).setOnClickListener(this);
        // Null on a fresh start, so count keeps its default of 0.
        if (savedInstanceState != null) {
            count = savedInstanceState.getInt("count", 0);
        }
        tvCount.setText(String.valueOf(count));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same "count" key that onCreate reads back.
        outState.putInt("count", count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.account_tv_count:
                count++;
                tvCount.setText(String.valueOf(count));
                break;
            case R.id.account_tv_reset:
                count = 0;
                tvCount.setText("0");
                break;
        }
    }
}
