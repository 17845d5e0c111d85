/*
 * Collects a search key, one of three field types from a radio group and an optional date range,
 * then finishes with a result the calling list applies. Taps and the keyboard's search action both
 * lead to search(), which checks the input in order. With nothing entered it clears. A half-filled
 * or reversed range only shows a toast and keeps the screen open. Otherwise it packs the extras.
 * The chosen dates live in beginDate and endDate, written by the picker callback and read by
 * search(); the two text views only mirror them.
 */
package qi.saoma.com.barcodereader;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;

import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.utils.SelectDateUtil;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * Search of home and of the recycle bin (both start it with request code 100 and the current key
 * as "searchText"). A search answers RESULT_SEARCH with searchText, type (1 厂号, 2 客户名称,
 * 3 商品名称), begin_time and end_time ("yyyy-MM-dd HH:mm:ss", or "" without a range); an empty
 * search, or "清空搜索", answers RESULT_CLEAR.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /** Read by the callers as a new query: any code but 0, 1, 234 and 100. */
    public static final int RESULT_SEARCH = 101;
    /** Read by the callers as "search cleared". */
    public static final int RESULT_CLEAR = 100;

    private EditText etKey;
    private RadioGroup rgType;
    private TextView tvBegin;
    private TextView tvEnd;
    /** "yyyy-MM-dd", "" when not chosen. */
    private String beginDate = "";
    /**
     * Same form as beginDate; once search() passes its checks, the two are either both set or both
     * empty.
     */
    private String endDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_search);

        ((TextView) findViewById(R.id.title_zhong)).setText("搜索");
        findViewById(R.id.title_callback).setOnClickListener(this);
        etKey = findViewById(R.id.home_search_key);
        rgType = findViewById(R.id.home_search_type);
        tvBegin = findViewById(R.id.home_search_begin);
        tvEnd = findViewById(R.id.home_search_end);
        tvBegin.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        findViewById(R.id.home_search_clear_time).setOnClickListener(this);
        findViewById(R.id.home_search_go).setOnClickListener(this);
        findViewById(R.id.home_search_reset).setOnClickListener(this);

        // The caller's current key is shown again with the cursor after its last character, so the
        // user can go on typing.
        String key = getIntent().getStringExtra("searchText");
        if (!TextUtils.isEmpty(key)) {
            etKey.setText(key);
            etKey.setSelection(key.length());
        }
        etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action so the keyboard does no default
                // handling of its own; every other action returns false and is left to the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.home_search_begin:
                pickDate(true);
                break;
            case R.id.home_search_end:
                pickDate(false);
                break;
            case R.id.home_search_clear_time:
                // Clears both the stored dates and their labels; the key and type stay, so a later
                // search sends "" for both times.
                beginDate = "";
                endDate = "";
                tvBegin.setText("");
                tvEnd.setText("");
                break;
            case R.id.home_search_go:
                search();
                break;
            case R.id.home_search_reset:
                // Answers RESULT_CLEAR without extras, whatever the form holds.
                setResult(RESULT_CLEAR);
                finish();
                break;
            default:
                break;
        }
    }

    private void pickDate(final boolean begin) {
        // The dialog opens on the date already chosen for that end, or gets null when none is set.
        String current = begin ? beginDate : endDate;
        SelectDateUtil.showDatePickDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month counts from 0, so month + 1 is written: month 0 and day 5
                // give "-01-05". Zero padding makes the text sort like the date.
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (begin) {
                    beginDate = date;
                    tvBegin.setText(date);
                } else {
                    endDate = date;
                    tvEnd.setText(date);
                }
            }
        }, current.isEmpty() ? null : current);
    }

    private void search() {
        String key = etKey.getText().toString().trim();
        // With no key and no range there is nothing to filter, so the search is cleared instead of
        // answered with empty extras.
        if (key.isEmpty() && beginDate.isEmpty() && endDate.isEmpty()) {
            setResult(RESULT_CLEAR);
            finish();
            return;
        }
        // Exactly one chosen date is refused, since the range needs both ends.
        if (beginDate.isEmpty() != endDate.isEmpty()) {
            ToastUtils.showShort(this, "请选择开始日期和结束日期");
            return;
        }
        // Both dates are fixed-width "yyyy-MM-dd", so string order is year, then month, then day;
        // equal dates pass and give a one-day range.
        if (beginDate.compareTo(endDate) > 0) {
            ToastUtils.showShort(this, "开始日期不能晚于结束日期");
            return;
        }
        int checked = rgType.getCheckedRadioButtonId();
        // Any other checked id, including -1 when nothing is checked, falls to type 3.
        int type = checked == R.id.home_type_number ? 1 : checked == R.id.home_type_customer ? 2 : 3;

        Intent data = new Intent();
        // The key may be empty here when only a range was chosen.
        data.putExtra("searchText", key);
        data.putExtra("type", type);
        // The start becomes the first second and the end the last second of its day, so both whole
        // days fall inside the range.
        data.putExtra("begin_time", beginDate.isEmpty() ? "" : beginDate + " 00:00:00");
        data.putExtra("end_time", endDate.isEmpty() ? "" : endDate + " 23:59:59");
        setResult(RESULT_SEARCH, data);
        finish();
    }
}
