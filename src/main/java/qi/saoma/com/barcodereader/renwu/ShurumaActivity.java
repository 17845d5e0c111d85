/*
 * Collects the weights of one task as an Android screen and keeps them in a draft until the task
 * is paused, dropped or saved. Weights arrive four ways: typed, spoken through the iFlytek
 * recognizer dialog, scanned by SweepCodeActivity, or typed by a scanner gun into the input field
 * and cut out of the barcode. Every accepted weight passes through addWeight, which puts it at the
 * front of the shared list, and refresh then recounts the totals and rewrites the draft in the
 * per-user srmdatelist preference. The cut-out rule lives in the global Intercept_point and
 * code_num preferences, which are shared by both scan modes. Saving builds a JSON task with the
 * static taskItem and hands it to the static saveTask, which uploads it or keeps it offline before
 * returning to MainActivity.
 */
package qi.saoma.com.barcodereader.renwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.ZLoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.adapter.NewShuruadapter;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.EventBean;
import qi.saoma.com.barcodereader.bean.Numberbean;
import qi.saoma.com.barcodereader.bean.SaveSrmBean;
import qi.saoma.com.barcodereader.utils.Arith;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.CustomToast;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.MyUtils;
import qi.saoma.com.barcodereader.utils.NetUtil;
import qi.saoma.com.barcodereader.utils.SoftKeyboardTool;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * Entering the weights of a 抄码 task. Opened by FiristOneActivity with "biaoshi" (hand, song, sm
 * or smq), "title" and "bool", or by home with "position" to reopen a draft. While it is open the
 * task is the draft at index 0 of &lt;uid&gt;srmdatelist (state 0), which SweepCodeActivity also
 * writes; pausing sets state 1 and leaves. Saving uploads the task (user/new-task-add) or, offline,
 * keeps it under &lt;uid&gt;dataList; either way the draft is removed and home is shown.
 */
public class ShurumaActivity extends BaseActivity implements View.OnClickListener {

    /** Request code of the header edit; RenwuEditActivity answers with the same number. */
    private static final int REQ_EDIT = 556;
    /**
     * Request code for SweepCodeActivity; onActivityResult only takes scanned weights back under
     * this code.
     */
    private static final int REQ_SCAN = 5;
    /** The input modes in the order of the draft's tab (SweepCodeActivity writes tab 2 for "sm"). */
    private static final String[] MODES = {"hand", "song", "sm", "smq"};
    /**
     * Titles in the same order as MODES, so mode indexes both arrays.
     */
    private static final String[] MODE_NAMES = {"手动输入", "语音输入", "扫码输入", "扫码枪输入"};
    /** The barcode length checked before cutting (0 = any); set with Intercept_point. */
    static final String KEY_CODE_LENGTH = "code_num";
    /**
     * Cap enforced in addWeight: once list holds 1980 entries, each further weight is refused with
     * a toast.
     */
    static final int MAX_COUNT = 1980;

    private TextView title_zhong, title_right, tv_info, count_price, total, tv_cut, tv_action, tv_result;
    private LinearLayout ll_cut, ll_input;
    private EditText et_input;
    private RecyclerView recy_view;

    private String userId;
    /**
     * Index into MODES and MODE_NAMES; it stays within 0 to 3 because a stored tab out of range
     * and an unknown biaoshi both fall back to 0.
     */
    private int mode;
    /**
     * The open task; its m_id is the key storeDraft, removeDraft and onActivityResult use to find
     * it in srmdatelist.
     */
    private SaveSrmBean draft;
    /**
     * Copy of the per-user beizhu value, shown in the header and passed to taskItem on save.
     */
    private String remark;
    /**
     * The same instance backs the adapter and is set on the draft, so whatever the grid shows is
     * what gets serialized; newest weight at index 0.
     */
    private final List<Numberbean> list = new ArrayList<>();
    private NewShuruadapter adapter;
    private RecognizerDialog recognizerDialog;
    /**
     * Collects partial recognizer results until the last one of a session arrives.
     */
    private final StringBuilder heard = new StringBuilder();
    /** As in SweepCodeActivity, kept from one cut to the next. */
    private char secondChar;
    /**
     * Three decimals with at least one integer digit, e.g. 12.5 becomes "12.500" and 0.5 becomes
     * "0.500".
     */
    private final DecimalFormat df = new DecimalFormat("#0.000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuruma);
        userId = SpUtils.getString(this, "user_id", "");
        initView();

        List<SaveSrmBean> drafts = loadDrafts();
        // -1 when no position extra was passed, which selects the new-task branch.
        int position = getIntent().getIntExtra("position", -1);
        if (position >= 0 && position < drafts.size()) {
            // A draft reopened from home: it moves to index 0 and its header goes back into the
            // per-user keys that RenwuEditActivity and SweepCodeActivity read.
            draft = drafts.remove(position);
            // A stored tab outside 0..3 falls back to hand entry.
            mode = draft.getTab() >= 0 && draft.getTab() < MODES.length ? draft.getTab() : 0;
            if (draft.getList() != null) {
                list.addAll(draft.getList());
            }
            SpUtils.putString(this, userId + "pername", nn(draft.getCustomer()));
            SpUtils.putString(this, userId + "shop_name", nn(draft.getTitle()));
            SpUtils.putString(this, userId + "number", nn(draft.getNumber()));
            SpUtils.putString(this, userId + "companyname", nn(draft.getCompany()));
            SpUtils.putString(this, userId + "shopedanwei", nn(draft.getUnit()));
            SpUtils.putString(this, userId + "money", nn(draft.getPrice()));
            SpUtils.putString(this, userId + "beizhu", nn(draft.getRemark()));
        } else {
            // A null or unknown biaoshi gives 0, hand entry.
            mode = indexOf(getIntent().getStringExtra("biaoshi"));
            String now = MyUtils.getCurrentDate();
            draft = new SaveSrmBean();
            // The current time in milliseconds serves as the draft's identity for later lookups.
            draft.setM_id(String.valueOf(System.currentTimeMillis()));
            draft.setAdd_time(now);
            draft.setCreated_at(now);
            readHeader();
        }
        // Read after both branches: a reopened draft just wrote its own remark to beizhu, a new
        // task picks up whatever the header screen left there.
        remark = SpUtils.getString(this, userId + "beizhu", "");
        draft.setRemark(remark);
        draft.setState(0);
        draft.setTab(mode);
        // A reopened draft was removed from its old position first, so it sits only at index 0 and
        // is not duplicated.
        drafts.add(0, draft);
        // Written at once so the draft exists in srmdatelist before the first weight is entered.
        SpUtils.putString(this, userId + "srmdatelist", JSON.toJSONString(drafts));

        // Weights are shown five per row.
        recy_view.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new NewShuruadapter(list, this);
        adapter.setOnYCClickListener(ycClickListener);
        recy_view.setAdapter(adapter);
        showMode();
        showHeader();
        refresh();
        EventBus.getDefault().post(new EventBean("onShuRuMaStart"));
    }

    private void initView() {
        findViewById(R.id.title_callback).setOnClickListener(this);
        title_zhong = findViewById(R.id.title_zhong);
        title_right = findViewById(R.id.title_right);
        title_right.setText("编辑");
        title_right.setOnClickListener(this);
        tv_info = findViewById(R.id.newtask_tv_info);
        count_price = findViewById(R.id.count_price);
        total = findViewById(R.id.total);
        ll_cut = findViewById(R.id.newtask_ll_cut);
        tv_cut = findViewById(R.id.newtask_tv_cut);
        ll_input = findViewById(R.id.newtask_ll_input);
        et_input = findViewById(R.id.newtask_et_input);
        tv_action = findViewById(R.id.newtask_tv_action);
        tv_result = findViewById(R.id.tv_result);
        recy_view = findViewById(R.id.recy_view);
        findViewById(R.id.newtask_tv_cut_set).setOnClickListener(this);
        findViewById(R.id.newtask_tv_add).setOnClickListener(this);
        findViewById(R.id.newtask_tv_pause).setOnClickListener(this);
        findViewById(R.id.newtask_tv_save).setOnClickListener(this);
        tv_action.setOnClickListener(this);
        // A scanner gun types the code and then Enter; the soft keyboard's done key does the same.
        et_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // Other keys return false so they still reach the field as normal typing.
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitInput();
                }
                return true;
            }
        });
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other editor action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitInput();
                    return true;
                }
                return false;
            }
        });
    }

    private void showMode() {
        title_zhong.setText(MODE_NAMES[mode]);
        String biaoshi = MODES[mode];
        // Only the two scan modes need a cut-out rule, so only they show the cut row.
        boolean scan = "sm".equals(biaoshi) || "smq".equals(biaoshi);
        ll_cut.setVisibility(scan ? View.VISIBLE : View.GONE);
        if ("hand".equals(biaoshi) || "smq".equals(biaoshi)) {
            ll_input.setVisibility(View.VISIBLE);
            tv_action.setVisibility(View.GONE);
            if ("hand".equals(biaoshi)) {
                // Decimal number keyboard, since hand mode accepts weights only.
                et_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                et_input.setHint("请输入重量");
            } else {
                // Plain text, because a barcode typed by the gun may contain letters before the
                // cut.
                et_input.setInputType(InputType.TYPE_CLASS_TEXT);
                et_input.setHint("请用扫码枪扫描条码");
            }
            et_input.requestFocus();
        } else {
            ll_input.setVisibility(View.GONE);
            tv_action.setVisibility(View.VISIBLE);
            // Voice and camera modes have no text field; the button starts the recognizer or the
            // scanner.
            tv_action.setText("song".equals(biaoshi) ? "点击说出重量" : "开始扫码");
        }
        showCutSetting();
    }

    private void showHeader() {
        tv_info.setText("客户：" + nn(draft.getCustomer()) + "    商品：" + nn(draft.getTitle())
                + "\n厂号：" + nn(draft.getNumber()) + "    公司：" + nn(draft.getCompany())
                + (TextUtils.isEmpty(remark) ? "" : "\n备注：" + remark));
    }

    /**
     * With "3,5,2" and code_num 0 the label reads 从第3位起截取5位，2位小数，条码长度不限.
     */
    private void showCutSetting() {
        String point = SpUtils.getString(this, "Intercept_point", "");
        if (!isCutSetting(point)) {
            tv_cut.setText("未设置截取点，请先设置");
            return;
        }
        // Safe to index three fields because isCutSetting has already matched exactly three
        // numbers.
        String[] p = point.split(",");
        int codeLength = SpUtils.getInt(this, KEY_CODE_LENGTH, 0);
        tv_cut.setText("从第" + p[0] + "位起截取" + p[1] + "位，" + p[2] + "位小数，条码长度"
                + (codeLength > 0 ? codeLength + "位" : "不限"));
    }

    /** The header as RenwuActivity / RenwuEditActivity stored it under the per-user keys. */
    private void readHeader() {
        draft.setCustomer(SpUtils.getString(this, userId + "pername", ""));
        draft.setTitle(SpUtils.getString(this, userId + "shop_name", ""));
        draft.setNumber(SpUtils.getString(this, userId + "number", ""));
        draft.setCompany(SpUtils.getString(this, userId + "companyname", ""));
        draft.setUnit(SpUtils.getString(this, userId + "shopedanwei", ""));
        // Price defaults to "0" rather than empty, unlike the other header fields.
        draft.setPrice(SpUtils.getString(this, userId + "money", "0"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                leave();
                break;
            case R.id.title_right:
                // The edit screen reports back with result code 556, which onActivityResult checks
                // before rereading the header.
                Intent intent = new Intent(this, RenwuEditActivity.class);
                intent.putExtra("formShuRuMa", true);
                startActivityForResult(intent, REQ_EDIT);
                break;
            case R.id.newtask_tv_cut_set:
                showCutDialog();
                break;
            case R.id.newtask_tv_add:
                submitInput();
                break;
            case R.id.newtask_tv_action:
                if ("song".equals(MODES[mode])) {
                    listen();
                } else {
                    scan();
                }
                break;
            case R.id.newtask_tv_pause:
                pause();
                break;
            case R.id.newtask_tv_save:
                save();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same path as the title's back arrow, so the draft is
        // dropped or paused rather than left open.
        leave();
    }

    // ------------------------------------------------------------------ input by mode

    private void submitInput() {
        String text = et_input.getText().toString().trim();
        // The field is cleared before the text is handled, so a rejected entry does not stay in
        // it.
        et_input.setText("");
        // In scanner-gun mode the text is a barcode; in other modes it must be a weight above
        // zero, e.g. "12." is accepted while "0" and "." are refused.
        if ("smq".equals(MODES[mode])) {
            onScan(text);
        } else if (isWeight(text) && Double.parseDouble(text) > 0) {
            addWeight(null, text);
        } else {
            ToastUtils.showShort(this, "请输入正确的重量");
        }
    }

    /** A code typed by the scanner gun: checked and cut as SweepCodeActivity.handleDecode does. */
    private void onScan(String code) {
        // Without a valid cut rule the code cannot be cut, so the setting dialog opens instead.
        if (!isCutSetting(SpUtils.getString(this, "Intercept_point", ""))) {
            ToastUtils.showShort(this, "请先设置截取点");
            showCutDialog();
            return;
        }
        if ("".equals(code)) {
            Toast.makeText(this, "二维码格式有误", Toast.LENGTH_SHORT).show();
            return;
        }
        // code_num 0 means any length; with 13 a 12-character code is refused.
        int lenght = SpUtils.getInt(this, KEY_CODE_LENGTH, 0);
        // The raw code is shown even when its length is refused, so the operator can see what was
        // read.
        tv_result.setText("当前条纹码：" + code);
        tv_result.setVisibility(View.VISIBLE);
        if (lenght > 0 && code.length() != lenght) {
            ToastUtils.showCenterToast(this, "条码长度与预设的条码长度不一致请重新扫码！", 2000);
        } else {
            onResult(code);
        }
    }

    /**
     * The cut-out rule of SweepCodeActivity.onResult (private there), step for step: Intercept_point
     * "start,length,decimals" (start 1-based); "3,5,2" on "AB12345XY" gives "123.45".
     */
    private void onResult(String resultString) {
        String Intercept_point = SpUtils.getString(this, "Intercept_point", "");
        String start = "0";
        String length = "0";
        String xiaoshudianweishu = "0";
        // onScan never passes an empty code, so the three fields are always read from the already
        // validated Intercept_point.
        if (resultString.length() > 0) {
            String[] resultStrings = Intercept_point.split(",");
            start = resultStrings[0];
            length = resultStrings[1];
            xiaoshudianweishu = resultStrings[2];
        }

        // The cut ends at position start+length-1, so "3,5,2" needs a code of at least 7
        // characters.
        if (resultString.length() < Integer.parseInt(start) + Integer.parseInt(length) - 1) {
            CustomToast customToast = new CustomToast(this);
            customToast.setText("扫码失败，请重新扫码！");
            customToast.showToast(5000);
        } else {
            float w = 0f;
            // Start is 1-based, hence the -1: "AB12345XY" with start 3 and length 5 gives "12345".
            String text = resultString.substring(Integer.parseInt(start) - 1, (Integer.parseInt(start) - 1) + Integer.parseInt(length));
            StringBuffer sb = new StringBuffer(text);
            // With fewer decimals than digits a dot is placed that many digits from the end:
            // "12345" with 2 becomes "123.45"; 0 decimals leaves the digits whole.
            if (Integer.parseInt(xiaoshudianweishu) < text.length()) {
                if (Integer.parseInt(xiaoshudianweishu) != 0) {
                    sb.insert(text.length() - Integer.parseInt(xiaoshudianweishu), '.');
                }
            } else {
                // When the decimals are not fewer than the digits, the number is divided instead,
                // e.g. "5" with 1 decimal becomes 0.5 and is turned back into the text "0.5".
                switch (Integer.parseInt(xiaoshudianweishu)) {
                    case 0:
                        break;
                    case 1:
                        w = Float.parseFloat(text) / 10;
                        break;
                    case 2:
                        w = Float.parseFloat(text) / 100;
                        break;
                    case 3:
                        w = Float.parseFloat(text) / 1000;
                        break;
                }
                sb = new StringBuffer(w + "");
            }

            char firstChar = sb.toString().charAt(0);
            if (sb.toString().length() > 1) {
                secondChar = sb.toString().charAt(1);
            }

            // 去掉不在小数点前的开头的 0
            if (sb.length() > 1 && '0' == firstChar && '.' != secondChar) {
                // Only one leading zero is dropped: "012.34" becomes "12.34", while "0.45" keeps
                // its zero because a dot follows it.
                sb = new StringBuffer(sb.toString().substring(1, sb.toString().length()));
            }

            Pattern pattern = Pattern.compile("[a-zA-z]");
            Matcher matcher = pattern.matcher(sb.toString());
            // A letter in the cut text, or any text that fails isNumeric, means the cut landed
            // outside the weight digits; both give the same message.
            if (matcher.find()) {
                Toast.makeText(this, "扫码失败，您的截取点设置有误，请重新设置！", Toast.LENGTH_SHORT).show();
            } else {
                if (!isNumeric(sb.toString())) {
                    Toast.makeText(this, "扫码失败，您的截取点设置有误，请重新设置！", Toast.LENGTH_SHORT).show();
                } else {
                    // The raw code is kept on the bean next to the cut weight.
                    addWeight(resultString, sb.toString());
                }
            }
        }
    }

    // 判断输入的字符串是否是数字（同 SweepCodeActivity）
    private boolean isNumeric(String str) {
        // Digits, at most one dot, more digits, then an optional d or D: "123.45" and "12." pass,
        // ".5" and "1.2.3" do not.
        return Pattern.compile("[0-9]+[.]{0,1}[0-9]*[dD]{0,1}").matcher(str).matches();
    }

    private void listen() {
        // The recognizer is created on the first tap only and then reused; SpeechUtility is set up
        // with the app id just before it.
        if (recognizerDialog == null) {
            SpeechUtility.createUtility(this, "appid=" + MyContants.XUNFEI_APPID);
            recognizerDialog = new RecognizerDialog(this, new InitListener() {
                @Override
                public void onInit(int code) {
                    if (code != ErrorCode.SUCCESS) {
                        ToastUtils.showShort(ShurumaActivity.this, "语音初始化失败，错误码：" + code);
                    }
                }
            });
            recognizerDialog.setListener(new RecognizerDialogListener() {
                @Override
                public void onResult(RecognizerResult results, boolean isLast) {
                    // Results arrive in pieces; only the piece flagged last triggers parsing, so a
                    // number split across pieces is read whole.
                    heard.append(words(results.getResultString()));
                    if (isLast) {
                        addSpoken(heard.toString());
                        heard.setLength(0);
                    }
                }

                @Override
                public void onError(SpeechError error) {
                    heard.setLength(0);
                    ToastUtils.showShort(ShurumaActivity.this, error.getPlainDescription(true));
                }
            });
        }
        // Cleared before every session so leftovers from a cancelled one do not join the next
        // phrase.
        heard.setLength(0);
        recognizerDialog.show();
    }

    /** The words of an iFlytek result {"ws":[{"cw":[{"w":"..."}]}]}, joined. */
    private static String words(String json) {
        // Only the first candidate of each word is taken; if the JSON breaks partway, the words
        // read before the break are still returned.
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                sb.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** Every number heard is one weight ("12点5" reads 12.5; "12.5，13" gives two). */
    private void addSpoken(String text) {
        // 点 is replaced by a dot before matching, so "12点5，0，13" yields 12.5, 0 and 13; the zero
        // is skipped and two weights are added.
        Matcher m = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(text.replace("点", "."));
        boolean found = false;
        while (m.find()) {
            if (Double.parseDouble(m.group()) > 0) {
                found = true;
                addWeight(null, m.group());
            }
        }
        // The message appears only when no positive number was found at all.
        if (!found) {
            ToastUtils.showShort(this, "没有听清重量，请再说一次");
        }
    }

    private void scan() {
        // The camera scanner uses the same cut rule, so it is required before starting.
        if (!isCutSetting(SpUtils.getString(this, "Intercept_point", ""))) {
            ToastUtils.showShort(this, "请先设置截取点");
            showCutDialog();
            return;
        }
        Intent intent = new Intent(this, SweepCodeActivity.class);
        // The weights so far go in as "list", which SweepCodeActivity counts itself, so "total"
        // (counted on top of it against the 1980 cap) is 0.
        intent.putExtra("total", 0);
        // The code length goes in under the key spelled "lenght".
        intent.putExtra("lenght", SpUtils.getInt(this, KEY_CODE_LENGTH, 0));
        intent.putExtra("list", JSON.toJSONString(list));
        startActivityForResult(intent, REQ_SCAN);
    }

    private void addWeight(String code, String weight) {
        // Refused at the cap before anything is created, so the list never grows past MAX_COUNT.
        if (list.size() >= MAX_COUNT) {
            Toast.makeText(this, "安卓版本目前单次抄码只能录入1980件！", Toast.LENGTH_SHORT).show();
            return;
        }
        Numberbean bean = new Numberbean();
        bean.setMunber(weight);
        // The code stays null for typed and spoken weights.
        bean.setCode(code);
        // The newest weight goes first, as in SweepCodeActivity.
        list.add(0, bean);
        adapter.SetupWZ();
        adapter.notifyDataSetChanged();
        recy_view.scrollToPosition(0);
        // Persists the draft after every added weight, so closing the app loses at most the entry
        // in progress.
        refresh();
    }

    /**
     * Callbacks from the grid adapter; the two empty ones need no action on this screen.
     */
    private final NewShuruadapter.YCClickListener ycClickListener = new NewShuruadapter.YCClickListener() {
        @Override
        public void otherClick() {
        }

        @Override
        public void OnYCClickListener() {
            // Tapping the grid closes the keyboard but puts focus back in the input field when it
            // is shown, so a scanner gun keeps typing into it.
            SoftKeyboardTool.closeKeyboard(recy_view);
            if (ll_input.getVisibility() == View.VISIBLE) {
                et_input.requestFocus();
            }
        }

        @Override
        public void OnSXListener(View view) {
        }

        @Override
        public void onWeightChangeListener() {
            // Recounts totals from the shared list and rewrites the draft after the adapter
            // reports a changed weight.
            refresh();
        }

        @Override
        public void onLongClickListener(final int position) {
            new AlertDialog.Builder(ShurumaActivity.this)
                    .setMessage("您确定要删除" + list.get(position).getMunber())
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again because the list may have shrunk while the dialog was
                            // open.
                            if (position < list.size()) {
                                list.remove(position);
                                adapter.SetupWZ();
                                adapter.notifyDataSetChanged();
                                refresh();
                            }
                        }
                    })
                    .show();
        }
    };

    // ------------------------------------------------------------------ cut-out setting

    private static boolean isCutSetting(String point) {
        // Exactly three comma-separated non-negative integers: "3,5,2" passes, "3,5" and "" do
        // not.
        return point != null && point.matches("\\d+,\\d+,\\d+");
    }

    private void showCutDialog() {
        final BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.newtask_dialog_cut)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity.CENTER)
                .setAnimation(R.style.Alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(this, 320), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        final EditText et_start = dialog.getView(R.id.newtask_et_start);
        final EditText et_length = dialog.getView(R.id.newtask_et_length);
        final EditText et_decimals = dialog.getView(R.id.newtask_et_decimals);
        final EditText et_codelen = dialog.getView(R.id.newtask_et_codelen);
        String point = SpUtils.getString(this, "Intercept_point", "");
        // An existing rule fills the fields; a stored code length of 0 is shown as "0".
        if (isCutSetting(point)) {
            String[] p = point.split(",");
            et_start.setText(p[0]);
            et_length.setText(p[1]);
            et_decimals.setText(p[2]);
            et_codelen.setText(String.valueOf(SpUtils.getInt(this, KEY_CODE_LENGTH, 0)));
        }
        dialog.getView(R.id.newtask_tv_cut_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getView(R.id.newtask_tv_cut_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toInt gives -1 for empty or non-numeric text, so such a field fails the range
                // check below.
                int start = toInt(et_start.getText().toString());
                int length = toInt(et_length.getText().toString());
                int decimals = toInt(et_decimals.getText().toString());
                String codeText = et_codelen.getText().toString().trim();
                // An empty code length field means 0, which accepts codes of any length.
                int codeLength = codeText.isEmpty() ? 0 : toInt(codeText);
                // Decimals are limited to 0..3, the range onResult can divide by.
                if (start < 1 || length < 1 || decimals < 0 || decimals > 3 || codeLength < 0) {
                    ToastUtils.showShort(ShurumaActivity.this, "请填写正确的起始位、截取位数和小数位数（0-3）");
                    return;
                }
                // E.g. start 3 and length 5 end at position 7, so a code length of 6 is refused.
                if (codeLength > 0 && start + length - 1 > codeLength) {
                    ToastUtils.showShort(ShurumaActivity.this, "截取的位置超出了条码长度");
                    return;
                }
                // Stored under global keys, not per user, so the rule applies to every task and
                // both scan modes.
                SpUtils.putString(ShurumaActivity.this, "Intercept_point", start + "," + length + "," + decimals);
                SpUtils.putInt(ShurumaActivity.this, KEY_CODE_LENGTH, codeLength);
                showCutSetting();
                dialog.dismiss();
                // Focus goes back to the input field so a scanner gun can be used straight away.
                et_input.requestFocus();
            }
        });
        dialog.show();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ totals and the draft

    /** Count and total weight of the valid weights; the draft at index 0 is rewritten. */
    private void refresh() {
        // Only entries that pass isWeight are counted and summed; blank or malformed ones are
        // skipped in both.
        double sum = 0;
        int count = 0;
        for (Numberbean bean : list) {
            if (isWeight(bean.getMunber())) {
                sum = Arith.add(sum, Double.parseDouble(bean.getMunber()));
                count++;
            }
        }
        String unit = nn(draft.getUnit());
        count_price.setText("您已输入" + count + "件,单价" + nn(draft.getPrice()) + "元/" + unit);
        total.setText("总重量：" + df.format(sum) + unit);
        // The draft holds the same list, so storeDraft serializes the current weights.
        draft.setList(list);
        draft.setTotal(count);
        draft.setTotal_weight(df.format(sum));
        storeDraft();
    }

    private void storeDraft() {
        List<SaveSrmBean> drafts = loadDrafts();
        // The draft is replaced in place when it is still first; otherwise it is put back at the
        // front.
        if (!drafts.isEmpty() && TextUtils.equals(drafts.get(0).getM_id(), draft.getM_id())) {
            drafts.set(0, draft);
        } else {
            drafts.add(0, draft);
        }
        SpUtils.putString(this, userId + "srmdatelist", JSON.toJSONString(drafts));
    }

    private void removeDraft() {
        List<SaveSrmBean> drafts = loadDrafts();
        // Walks backwards so removing an entry does not skip the next one, and every entry with
        // this m_id is removed.
        for (int i = drafts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(drafts.get(i).getM_id(), draft.getM_id())) {
                drafts.remove(i);
            }
        }
        SpUtils.putString(this, userId + "srmdatelist", JSON.toJSONString(drafts));
    }

    private List<SaveSrmBean> loadDrafts() {
        String json = SpUtils.getString(this, userId + "srmdatelist", "");
        // An empty or unparsable value gives a new empty list, so callers can add to it without
        // null checks.
        List<SaveSrmBean> drafts = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, SaveSrmBean.class);
        return drafts == null ? new ArrayList<SaveSrmBean>() : drafts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SCAN) {
            List<Numberbean> scanned = null;
            // A normal finish returns the whole list as JSON under "code", which replaces the
            // current weights.
            if (resultCode == SweepCodeActivity.Result_Code && data != null && data.getStringExtra("code") != null) {
                scanned = JSON.parseArray(data.getStringExtra("code"), Numberbean.class);
            } else {
                // Left with the back key: the scanner kept its list in the draft at index 0.
                List<SaveSrmBean> drafts = loadDrafts();
                if (!drafts.isEmpty() && TextUtils.equals(drafts.get(0).getM_id(), draft.getM_id())) {
                    scanned = drafts.get(0).getList();
                }
            }
            // With nothing found the current weights stay as they were.
            if (scanned != null) {
                list.clear();
                list.addAll(scanned);
                adapter.SetupWZ();
                adapter.notifyDataSetChanged();
            }
            // Runs in every case so the draft at index 0 is rewritten from this screen's list.
            refresh();
        } else if (requestCode == REQ_EDIT && resultCode == 556) {
            // Only the header fields are reread; m_id, times and weights of the draft stay
            // unchanged.
            readHeader();
            remark = SpUtils.getString(this, userId + "beizhu", "");
            draft.setRemark(remark);
            showHeader();
            refresh();
        }
    }

    // ------------------------------------------------------------------ leaving

    private void pause() {
        // State 1 marks the draft as paused for the home screen's list.
        draft.setState(1);
        storeDraft();
        EventBus.getDefault().post(new EventBean("onRenWuPurse"));
        goHome(this, false);
    }

    /** Back: an empty draft is dropped; otherwise pause, drop or go on entering. */
    private void leave() {
        // An empty draft is removed without asking, since there is nothing to keep.
        if (list.isEmpty()) {
            removeDraft();
            goHome(this, false);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("任务还没有保存，是否暂停？暂停的任务可在首页继续录入")
                .setPositiveButton("暂停", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pause();
                    }
                })
                .setNegativeButton("放弃任务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDraft();
                        goHome(ShurumaActivity.this, false);
                    }
                })
                .setNeutralButton("继续录入", null)
                .show();
    }

    private void save() {
        List<String> weights = new ArrayList<>();
        // Stored in the order entered (the grid shows the newest first).
        for (int i = list.size() - 1; i >= 0; i--) {
            if (isWeight(list.get(i).getMunber())) {
                weights.add(list.get(i).getMunber());
            }
        }
        if (weights.isEmpty()) {
            ToastUtils.showShort(this, "请先录入重量");
            return;
        }
        // A null singleton weight selects 抄码, and the count is the number of valid weights.
        JSONObject task = taskItem(draft, remark, weights, null, weights.size());
        saveTask(this, task, new Runnable() {
            @Override
            public void run() {
                // Runs only after the task is kept; on an upload failure the draft remains for
                // another try.
                removeDraft();
            }
        });
    }

    // ------------------------------------------------------------------ saving (also RenwuActivity's 定装)

    /**
     * A task as kept under &lt;uid&gt;dataList, with the keys MainActivity.loadLocationData and
     * UpdateWeightActivity.getData read. singletonWeight null = 抄码 (weights, count = their
     * number); otherwise 定装 (no weights, count pieces of singletonWeight).
     */
    static JSONObject taskItem(SaveSrmBean head, String remark, List<String> weights, String singletonWeight, int count) {
        JSONObject item = new JSONObject();
        try {
            // With a singleton weight the weights list contributes nothing and the sum is weight
            // times count: 2.5 with 4 pieces gives "10.000".
            boolean dingzhuang = singletonWeight != null;
            double sum = 0;
            JSONArray content = new JSONArray();
            for (String w : weights) {
                sum = Arith.add(sum, Double.parseDouble(w));
                content.put(w);
            }
            if (dingzhuang) {
                sum = Arith.mul(Double.parseDouble(singletonWeight), count);
            }
            // An empty price is stored as "0" so the multiplication below has a number.
            String price = TextUtils.isEmpty(head.getPrice()) ? "0" : head.getPrice();
            item.put("m_id", head.getM_id());
            item.put("add_time", nn(head.getAdd_time()));
            item.put("created_at", nn(head.getCreated_at()));
            item.put("customer", nn(head.getCustomer()));
            item.put("shop_name", nn(head.getTitle()));
            item.put("number", nn(head.getNumber()));
            item.put("company", nn(head.getCompany()));
            item.put("unit", nn(head.getUnit()));
            item.put("price", price);
            item.put("remark", nn(remark));
            item.put("address", "");
            item.put("specification_type", dingzhuang ? 2 : 1);
            item.put("guige", dingzhuang ? "定装" : "抄码");
            if (dingzhuang) {
                item.put("singleton_weight", singletonWeight);
            }
            item.put("total", String.valueOf(count));
            item.put("total_weight", new DecimalFormat("#0.000").format(sum));
            // Price 3.2 with weights 12.5 and 13: sum 25.5, total_weight "25.500", total_price
            // 81.6, content "12.5,13".
            item.put("total_price", Arith.round(Arith.mul(Double.parseDouble(price), sum), 1) + "");
            item.put("content", TextUtils.join(",", weights));
            item.put("content[]", content);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Online: user/new-task-add with the params MainActivity.uploadLocalTask sends, then home with
     * formEndMa (the new row flashes). Offline: the item goes first in &lt;uid&gt;dataList, then
     * home. onSaved runs once the task is kept either way.
     */
    static void saveTask(final Activity activity, final JSONObject task, final Runnable onSaved) {
        final String userId = SpUtils.getString(activity, "user_id", "");
        if (!NetUtil.checkNet(activity)) {
            String key = userId + "dataList";
            try {
                String old = SpUtils.getString(activity, key, "");
                // The new task goes first and the stored ones follow, keeping the newest at the
                // front.
                JSONArray items = new JSONArray();
                items.put(task);
                JSONArray stored = new JSONArray(TextUtils.isEmpty(old) ? "[]" : old);
                for (int i = 0; i < stored.length(); i++) {
                    items.put(stored.get(i));
                }
                SpUtils.putString(activity, key, items.toString());
            } catch (JSONException e) {
                // Corrupt stored data stops the save: nothing is written, onSaved does not run and
                // the screen stays open.
                ToastUtils.showShort(activity, "保存失败，请重试");
                return;
            }
            ToastUtils.showShort(activity, "当前无网络，任务已保存在本机，联网后在首页点击上传");
            if (onSaved != null) {
                onSaved.run();
            }
            goHome(activity, false);
            return;
        }
        HttpHeaders headers = new HttpHeaders();
        // The stored login token is sent as a Bearer token.
        headers.put("Authorization", "Bearer " + SpUtils.getString(activity, "token", ""));
        HttpParams h = new HttpParams();
        h.put("shop_name", task.optString("shop_name"), true);
        h.put("unit", task.optString("unit"), true);
        h.put("company", task.optString("company"), true);
        h.put("number", task.optString("number"), true);
        h.put("customer", task.optString("customer"), true);
        h.put("price", task.optString("price"), true);
        h.put("remark", task.optString("remark"), true);
        h.put("address", task.optString("address"), true);
        h.put("pause", "1", true);
        // Only 定装 sends the singleton weight and count; for 抄码 the server gets the weights in
        // content.
        if (task.optInt("specification_type") == 2) {
            h.put("specification_type", "2", true);
            h.put("singleton_weight", task.optString("singleton_weight"), true);
            h.put("total", task.optString("total"), true);
        } else {
            h.put("specification_type", "1", true);
        }
        h.put("content", task.optString("content"), true);
        h.put("noNet", "0", true);
        h.put("version", 841, true);

        // Not dismissible by an outside touch, so the task cannot be saved twice while the request
        // is running.
        final ZLoadingDialog loading = new ZLoadingDialog(activity);
        loading.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                .setLoadingColor(Color.BLACK)
                .setHintText("正在保存...")
                .setCanceledOnTouchOutside(false)
                .show();
        OkGo.<String>post(MyContants.BASEURL + "user/new-task-add")
                .tag(activity)
                .headers(headers)
                .params(h)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loading.dismiss();
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // optString turns a numeric 200 into "200" as well, so either form
                            // counts as success.
                            if ("200".equals(json.optString("code"))) {
                                ToastUtils.showShort(activity, "保存成功");
                                if (onSaved != null) {
                                    onSaved.run();
                                }
                                goHome(activity, true);
                                return;
                            }
                            // On a refused save the server's message is shown if present, and the
                            // screen stays open with the draft intact.
                            ToastUtils.showShort(activity, TextUtils.isEmpty(json.optString("message"))
                                    ? "保存失败，请重试" : json.optString("message"));
                        } catch (JSONException e) {
                            ToastUtils.showShort(activity, "保存失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loading.dismiss();
                        // Network errors leave the draft and the screen as they were, so saving
                        // can be retried.
                        ToastUtils.showShort(activity, "保存失败，请检查网络后重试");
                    }
                });
    }

    private static void goHome(Activity activity, boolean formEndMa) {
        // formEndMa tells MainActivity whether the task has just been uploaded; this screen is
        // finished either way.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("formEndMa", formEndMa);
        activity.startActivity(intent);
        activity.finish();
    }

    // ------------------------------------------------------------------ helpers

    private static int indexOf(String biaoshi) {
        // A null biaoshi never matches, so it falls through to 0.
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(biaoshi)) {
                return i;
            }
        }
        return 0;
    }

    static boolean isWeight(String s) {
        // Accepts "12", "12.", "12.5" and ".5"; rejects "", ".", and "1,5". Zero passes here, so
        // callers that need a positive value check it themselves.
        return s != null && s.matches("[0-9]+(\\.[0-9]*)?|\\.[0-9]+");
    }

    static String nn(String s) {
        // Turns null into "" so header text and JSON values never show the word null.
        return s == null ? "" : s;
    }
}
