/*
 * Lets the user edit a list of weights, taken either from a record stored on the device or from
 * the server, shown as a four-column grid with a row-number column, a piece count and a running
 * total. Loading goes through getData (a local JSON record found by mid when taskId is 0) or
 * RequestWeught (the server), and both end in showData, which fills list for the grid and
 * listEqusla as the unchanged baseline before calling SetData. SetData pads list with blank
 * entries to a multiple of four and rebuilds the adapters, so every edit path strips those blanks
 * first and then calls SetData again. refreshCountAndWeight keeps sum and df current for the two
 * save paths, one that rewrites the local record and one that posts to the server. Leaving
 * compares the stripped list with listEqusla to decide whether to ask before discarding, and each
 * added weight is read aloud, through the cloud synthesizer when online or Android TextToSpeech
 * otherwise.
 */
package qi.saoma.com.barcodereader.renwu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvent;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.adapter.ListViewAdapter;
import qi.saoma.com.barcodereader.adapter.MyLvAdapter;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.MymaDanBean;
import qi.saoma.com.barcodereader.bean.NewNumberBean;
import qi.saoma.com.barcodereader.bean.NewNumberBean2;
import qi.saoma.com.barcodereader.bean.Numberbean;
import qi.saoma.com.barcodereader.bean.ReflushEvent;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.utils.Arith;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.JsonUtils;
import qi.saoma.com.barcodereader.utils.MoneyTextWatcher;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.NetUtil;
import qi.saoma.com.barcodereader.utils.SoftKeyboardTool;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * Implements TextToSpeech.OnInitListener so the fallback engine created in initTTS reports back to
 * onInit on this activity.
 */
public class UpdateWeightActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    private static final String TAG = "UpdateWeight";
    @BindView(R.id.title_callback)
    ImageView titleCallback;
    @BindView(R.id.title_zhong)
    TextView titleZhong;
    @BindView(R.id.title_imgright)
    ImageView titleImgright;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.lv)
    ListView lv;
    @BindView(R.id.list_view)
    RecyclerView listView;
    @BindView(R.id.tv_total_weight)
    TextView tvTotalWeight;
    @BindView(R.id.new_number)
    TextView newNumber;
    @BindView(R.id.tv_content_js)
    TextView tvContentJs;
    @BindView(R.id.tv_goodsName)
    TextView tvGoodsName;
    @BindView(R.id.new_number_linear)
    LinearLayout newNumberLinear;
    /**
     * Three-decimal formatter created in refreshCountAndWeight, so it stays null until the first
     * SetData; both save paths format the total with it.
     */
    private DecimalFormat df;
    /**
     * Zero selects the locally stored record found by mid; any other value is the server id used
     * by RequestWeught and requestSave.
     */
    private int taskId = 0;
    private List<String> sizeList = new ArrayList<>();
    /**
     * Weights shown in the grid, with new ones inserted at the front, followed by the blank
     * padding entries that SetData appends; padding is recognised everywhere by its empty number
     * text.
     */
    private ArrayList<NewNumberBean> list = new ArrayList<>();
    /**
     * Snapshot of the weights as loaded, only filled in showData, and compared position by
     * position with list when leaving to tell whether anything changed.
     */
    private ArrayList<NewNumberBean2> listEqusla = new ArrayList<>();
    // 末行补齐的空位数
    private int paddingCount = 0;
    private MymaDanBean body;
    private List<String> content;
    /**
     * Callbacks from the grid adapter: a tap does nothing here, a long press asks to delete the
     * weight at that position, and refreshCountAndWeights lets the adapter have the total and
     * label recomputed.
     */
    private ListViewAdapter.WeightNumberLongListener weightNumberLongListener = new ListViewAdapter.WeightNumberLongListener() {
        @Override
        public void onClickListener(int position, boolean b, Editable editable, String oldNumber) {
        }

        @Override
        public void onLongClickListener(int position) {
            // 长按删除
            showDeleteDialog(Gravity.CENTER, R.style.Alpah_aniamtion, position);
        }

        @Override
        public void refreshCountAndWeights() {
            refreshCountAndWeight();
        }
    };
    private ListViewAdapter adapter;
    private Numberbean numberbean;
    private SharedPreferences mSharedPreferences;
    // 语音识别对话框
    private RecognizerDialog mIatDialog;
    // 语音识别对象
    private SpeechRecognizer mIat;
    private Toast mToast;
    /**
     * 在线的语音合成对象
     */
    private SpeechSynthesizer mTts;
    private TextToSpeech textToSpeech;
    /**
     * Total of all non-blank weights, recomputed by refreshCountAndWeight and read by both save
     * paths for total_weight.
     */
    private double sum;
    /**
     * Scratch reference reused by AddWeight, showData and SetData for each bean they create.
     */
    private NewNumberBean newNumberBean;
    private ZLoadingDialog loadingDialog;
    /**
     * Key of the local record inside the stored dataList, used both to load it and to write it
     * back.
     */
    private String mid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_weight);
        ButterKnife.bind(this);
        // The iFlytek utility is created before initData builds the recognizer and initTTS builds
        // the synthesizer.
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + MyContants.XUNFEI_APPID);
        initData();
        initTTS();
        sizeList.add("正常");
        sizeList.add("10倍");
        sizeList.add("100倍");
        sizeList.add("1000倍");

    }

    private void initData() {
        taskId = getIntent().getIntExtra("taskId", 0);
        mid = getIntent().getStringExtra("mid");
        titleImgright.setVisibility(View.GONE);
        titleRight.setVisibility(View.VISIBLE);
        titleZhong.setText("修改码单");
        titleRight.setText("结束保存");
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        if (null == mIat) {
            mIat = SpeechRecognizer.createRecognizer(UpdateWeightActivity.this, mInitListener);
        }
        mIatDialog = new RecognizerDialog(this, mInitListener);
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Local branch: the records live as one JSON string per user under the key user_id +
        // "dataList", and JsonUtils.queryItem picks the one matching mid.
        if (taskId == 0) {
            //读取本地得SharedPreferences
            String spId = SpUtils.getString(this, "user_id", "");
            String dataList = SpUtils.getString(this, spId + "dataList", "");
            String data = JsonUtils.queryItem(dataList, mid);
            getData(data, spId);
        } else {
            RequestWeught();
        }
        // The loading dialog is shown for a fixed second, not until the data arrives; the delayed
        // task skips dismissal when the activity is already finishing.
        loadingDialog = new ZLoadingDialog(this);
        loadingDialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("正在加载...")
                .setCanceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }, 1000);
    }

    private EditText ed_number;
    private Button but_sure;
    private Button but_cancle;

    /**
     * Opens the entry dialog for one new weight with the soft keyboard forced up; confirming with
     * any text adds it through AddWeight, while empty text only shows a toast and keeps the dialog
     * open.
     */
    private void tuichuDialog(int gravity, int animation) {
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_new_number)
                //设置dialogpadding
                .setPaddingdp(0, 10, 0, 10)
                //设置显示位置
                .setGravity(gravity)
                //设置动画
                .setAnimation(animation)
                //设置dialog的宽高
                .setWidthHeightpx(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                //设置触摸dialog外围是否关闭
                .isOnTouchCanceled(false)
                .builder();
        dialog.show();
        ed_number = dialog.getView(R.id.ed_newNumber);
        but_sure = dialog.getView(R.id.but_sure);
        but_cancle = dialog.getView(R.id.but_cancle);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing these flags lets the dialog window take focus and show the input method,
            // which the soft-input mode below then keeps visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            //显示软键盘:
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        ed_number.setFocusable(true);
        ed_number.setFocusableInTouchMode(true);
        ed_number.requestFocus();
        SoftKeyboardTool.showSoftKeyboard(ed_number);

        but_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ed_number.getText().toString().isEmpty()) {
                    AddWeight();
                    SoftKeyboardTool.closeKeyboard(ed_number);
                    dialog.dismiss();
                } else {
                    ToastUtils.showShort(UpdateWeightActivity.this, "重量不能为空");
                }
            }
        });
        but_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboardTool.closeKeyboard(ed_number);
                dialog.dismiss();
            }
        });
        final MoneyTextWatcher moneyTextWatcher = new MoneyTextWatcher(ed_number);
        moneyTextWatcher.setDigits(3);
        ed_number.addTextChangedListener(moneyTextWatcher);
    }

    /**
     * Inserts the typed weight at the top of list with flag "1" (loaded weights carry "2"), speaks
     * it, then strips padding so SetData can re-pad from a clean list. For example 6 weights plus
     * 2 blanks become 9 entries after the insert, 7 after stripping, and SetData adds 1 blank to
     * reach 8.
     */
    private void AddWeight() {
        newNumberBean = new NewNumberBean();
        newNumberBean.setNumber(ed_number.getText().toString().trim());
        newNumberBean.setFlag("1");
        list.add(0, newNumberBean);
        speak(ed_number.getText().toString().trim());
        // Stepping i back after each removal makes the element that slid into index i get checked
        // too.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNumber().equals("")) {
                list.remove(i);
                i--;
            }
        }
        SetData();
    }

    /**
     * Rebuilds a MymaDanBean from the local record, filling in code "200" so showData accepts it
     * as it would a server reply. Every field read with getString except singleton_weight is
     * required: a missing key throws JSONException, which is only logged, so nothing is shown.
     */
    private void getData(String result, String spId) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (body == null) {
                body = new MymaDanBean();
            }
            body.setCode("200");
            body.setMessage("成功");
            MymaDanBean.DataBean data = new MymaDanBean.DataBean();
            data.setAdd_time(jsonObject.getString("add_time"));
            data.setCompany(jsonObject.getString("company"));
            // Weights are kept under the key "content[]" as a JSON array of strings.
            JSONArray array1 = jsonObject.getJSONArray("content[]");
            List<String> list1 = new ArrayList<>();
            for (int j = 0; j < array1.length(); j++) {
                list1.add(array1.getString(j));
            }
            data.setContent(list1);
            data.setCreated_at(jsonObject.getString("created_at"));
            data.setCustomer(jsonObject.getString("customer"));
            data.setNumber(jsonObject.getString("number"));
            data.setPrice(jsonObject.getString("price"));
            data.setRemark(jsonObject.getString("remark"));
            data.setShop_name(jsonObject.getString("shop_name"));
            // singleton_weight may be absent; it then becomes null instead of aborting the whole
            // parse.
            try {
                data.setSingleton_weight(jsonObject.getString("singleton_weight"));
            } catch (JSONException e) {
                data.setSingleton_weight(null);
            }
            data.setSpecification_type(jsonObject.getString("specification_type"));
            data.setTotal(jsonObject.getString("total"));
            data.setTotal_price(jsonObject.getString("total_price"));
            data.setTotal_weight(jsonObject.getString("total_weight"));
            data.setUnit(jsonObject.getString("unit"));
            data.setUser_id(spId);
            body.setData(data);
            showData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each loaded weight twice: into list as an editable NewNumberBean with flag "2", and
     * into listEqusla as the baseline for the change check on exit. It appends without clearing
     * either list, so it expects to run once per screen.
     */
    private void showData() {
        if (body.getCode().equals("200")) {
            content = body.getData().getContent();
            Log.e("TAG", "content===" + content);
            for (int i = 0; i < content.size(); i++) {
                newNumberBean = new NewNumberBean();
                newNumberBean.setNumber(content.get(i));
                newNumberBean2 = new NewNumberBean2();
                newNumberBean2.setNumber(content.get(i));
                newNumberBean.setFlag("2");
                list.add(newNumberBean);
                listEqusla.add(newNumberBean2);
            }
            SetData();
        }
    }

    /**
     * Fetches the record from the share-detail endpoint by taskId; a non-null reply becomes body
     * and goes through showData, while errors only get the default JsonCallback handling.
     */
    private void RequestWeught() {
        HttpParams params = new HttpParams();
        params.put("version", 841);
        params.put("id", String.valueOf(taskId));
        OkGo.<MymaDanBean>get(MyContants.BASEURL + "share-detail")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<MymaDanBean>(MymaDanBean.class) {
                    @Override
                    public void onSuccess(Response<MymaDanBean> response) {
                        if (response.body() != null) {
                            body = response.body();
                            showData();
                        }
                    }

                    @Override
                    public void onError(Response<MymaDanBean> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Redraws the whole grid from list. It expects list to hold no padding on entry, because it
     * resets paddingCount and pads from list.size(); for example 6 weights give 6 % 4 = 2, so 2
     * blanks are added, paddingCount becomes 2, the label shows 6件 and the row column lists "1"
     * and "2".
     */
    private void SetData() {
        if (body != null && body.getData() != null) {
            tvGoodsName.setText(body.getData().getShop_name());
        }
        refreshCountAndWeight();
        List<String> sizeNumber = new ArrayList<>();
        int size = list.size();
        paddingCount = 0;
        int i = size % 4;
        if (i != 0) {
            for (int j = 0; j < 4 - i; j++) {
                paddingCount++;
                newNumberBean = new NewNumberBean();// 添加空号
                newNumberBean.setNumber("");// 空字符串只用于补齐行数
                list.add(newNumberBean);
            }
        }

        refreshCountAndWeight();
        // Padding is subtracted so the count shows only real weights.
        tvContentJs.setText(list.size() - paddingCount + "件");
        // One row label per group of four cells: indices 0, 4 and 8 give "1", "2" and "3".
        for (int j = 0; j < list.size(); j++) {
            if (j % 4 == 0) {
                sizeNumber.add(String.valueOf((j) / 4 + 1));
            }
        }
        MyLvAdapter myLvAdapter = new MyLvAdapter(this, sizeNumber);
        lv.setAdapter(myLvAdapter);
        // Four columns match the padding rule above, so every row is full; vertical scrolling is
        // turned off on the grid itself.
        listView.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                //禁止滑动
                return false;
            }
        });
        listView.setHasFixedSize(true);
        listView.setNestedScrollingEnabled(false);
        listView.setFocusable(false);
        // A new adapter over the same list object is set on each call, and the grid callbacks are
        // attached to it again.
        adapter = new ListViewAdapter(this, list);
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
        adapter.setOnListViewAdapter(weightNumberLongListener);
    }

    /**
     * Asks before deleting the weight at the given position. The padding is removed first, and
     * because it only sits at the tail, position still points to the same weight afterwards.
     */
    private void showDeleteDialog(int gravity, int animation, final int position) {
        final BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_delete_shuzi)
                //设置dialogpadding
                .setPaddingdp(5, 10, 5, 10)
                //设置显示位置
                .setGravity(gravity)
                //设置动画
                .setAnimation(animation)
                //设置dialog的宽高
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), WindowManager.LayoutParams.WRAP_CONTENT)
                //设置触摸dialog外围是否关闭
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        TextView tv_content = dialog.getView(R.id.tv_content);
        TextView tv_canel = dialog.getView(R.id.tv_canel);
        TextView tv_yes = dialog.getView(R.id.tv_yes);
        tv_content.setText("您确定要删除" + list.get(position).getNumber() + "这个数字吗？");
        tv_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getNumber().equals("")) {
                        list.remove(j);
                        j--;
                    }
                }
                list.remove(position);
                SetData();
            }
        });

    }

    /**
     * Sums every entry with non-empty text through Arith.add, which skips padding, and shows the
     * result with three decimals and the record's unit; weights 2.5 and 10 give "总重量:12.500"
     * followed by the unit. sum and df are set even before body is loaded, and only the label
     * waits for body.
     */
    private void refreshCountAndWeight() {
        sum = 0.00;
        for (int weightIndex = 0; weightIndex < list.size(); weightIndex++) {
            if (list.get(weightIndex).getNumber() != null
                    && list.get(weightIndex).getNumber().length() > 0) {
                sum = Arith.add(sum, Double.parseDouble(list.get(weightIndex).getNumber()));
            }
        }
        df = new DecimalFormat("#0.000");
        if (body != null && body.getData() != null) {
            tvTotalWeight.setText("总重量:" + df.format(sum) + body.getData().getUnit());
        }
    }

    private NewNumberBean2 newNumberBean2;

    /**
     * Handles the back arrow, the add-weight button and the save button of the title bar.
     */
    @OnClick({R.id.title_callback, R.id.new_number, R.id.title_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_callback:
                // Padding is stripped first so list and listEqusla can be compared by size and
                // position; the dismiss listener of callbackDialog puts it back if the user stays.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getNumber().equals("")) {
                        list.remove(i);
                        i--;
                    }
                }
                // Any difference in size or at any position clears isUpdate, so the same weights
                // in another order count as a change, and an emptied list counts as a change even
                // when nothing was loaded.
                if (listEqusla.size() != list.size()) {
                    isUpdate = false;
                } else {
                    if (list.size()!=0){
                        for (int i = 0; i < list.size(); i++) {
                            if (!listEqusla.get(i).getNumber().equals(list.get(i).getNumber())) {
                                isUpdate = false;
                            }
                        }
                    }else {
                        isUpdate = false;
                    }
                }
                if (!isUpdate) {
                    callbackDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
                } else {
                    finish();
                }
                break;
            case R.id.new_number:
                tuichuDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
                break;
            case R.id.title_right:
                // list still holds its padding here, but padding only appears next to at least one
                // real weight, so a non-empty list always has something to save.
                if (list.size() != 0) {
                    SavefinallDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
                } else {
                    ToastUtils.showShort(this, "保存的码单不能为空！");
                }
                break;
        }
    }

    /**
     * Starts true and is only ever set to false by a leave attempt that finds a difference;
     * nothing sets it back, so later leave attempts ask again.
     */
    private boolean isUpdate = true;

    //修改码单退出时的判断的dialog
    private void callbackDialog(int gravity, int animation) {
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_tcupdate)
                //设置dialogpadding
                .setPaddingdp(5, 10, 5, 10)
                //设置显示位置
                .setGravity(gravity)
                //设置动画
                .setAnimation(animation)
                //设置dialog的宽高
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), WindowManager.LayoutParams.WRAP_CONTENT)
                //设置触摸dialog外围是否关闭
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        TextView tv_content_tc = dialog.getView(R.id.tv_content_tc);
        TextView tv_canel_tc = dialog.getView(R.id.tv_canel_tc);
        TextView tv_yes_tc = dialog.getView(R.id.tv_yes_tc);
        tv_canel_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.close();
            }
        });
        // Staying on the screen puts back the padding stripped for the comparison, and its count.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!isFinishing()) {
                    SetData();
                }
            }
        });
        // finish() runs before dismiss(), so when the dismiss listener fires isFinishing() is
        // already true and the grid is not rebuilt on a closing activity.
        tv_yes_tc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirms the save: yes rewrites the local record when taskId is 0, otherwise hands over to
     * requestSave when the network check passes, and in both cases the confirmation dialog closes.
     */
    private void SavefinallDialog(int gravity, int animation) {
        final BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_save_shuzi)
                //设置dialogpadding
                .setPaddingdp(5, 10, 5, 10)
                //设置显示位置
                .setGravity(gravity)
                //设置动画
                .setAnimation(animation)
                //设置dialog的宽高
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), WindowManager.LayoutParams.WRAP_CONTENT)
                //设置触摸dialog外围是否关闭
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        TextView tv_canel = dialog.getView(R.id.tv_canel);
        TextView tv_yes = dialog.getView(R.id.tv_yes);
        tv_canel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskId == 0) {
                    String user_id = SpUtils.getString(UpdateWeightActivity.this, "user_id", "");
                    String dataList = SpUtils.getString(UpdateWeightActivity.this, user_id + "dataList", "");
                    String data = JsonUtils.queryItem(dataList, mid);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(data);
                        // total and total_weight come from paddingCount and the sum field kept by
                        // refreshCountAndWeight, so padding is excluded from the count.
                        object.put("total", list.size() - paddingCount);
                        object.put("total_weight", df.format(sum));
                        List<String> content = new ArrayList<>();
                        JSONArray arr_driver = new JSONArray();
                        // This local sum shadows the field and is recomputed from the non-blank
                        // weights for the price calculation only.
                        double sum = 0;
                        for (int i = 0; i < list.size(); i++) {
                            Log.i(TAG, "requestSave: "+list.get(i).getNumber());
                            if (list.get(i).getNumber().trim().length() > 0) {
                                content.add(list.get(i).getNumber());
                                sum = sum + Double.parseDouble(list.get(i).getNumber());
                                arr_driver.put(list.get(i).getNumber());
                            }
                        }
                        // getString throws when price is missing, which ends the save in the catch
                        // below before anything is written.
                        String price = object.getString("price");
                        double float_price = 0.0;
                        if (price != null) {
                            float_price = Double.parseDouble(price);
                        }
                        // 总重量*公斤单价=总金额
                        double sum_1_price = Arith.round(Arith.mul(float_price, sum), 1);
                        // For a price of 2.5 and weights totalling 12.5, Arith.mul gives 31.25,
                        // and Arith.round keeps one decimal place before the value is stored as
                        // text.
                        object.put("total_price", sum_1_price + "");
                        // Written back under the same "content[]" key that getData reads, with
                        // blank padding left out, and as the "content" text that home uploads.
                        object.putOpt("content[]", arr_driver);
                        object.put("content", TextUtils.join(",", content));
                        Log.e("TAG", "更新的某一条数据：：：" + object.toString());
                        // updateItem replaces the record matching mid inside the stored list, and
                        // the whole list is saved back under the same per-user key it was read
                        // from.
                        String result = JsonUtils.updateItem(dataList, mid, object);
                        SpUtils.putString(UpdateWeightActivity.this, user_id + "dataList", result);
                        final ZLoadingDialog loadingDialog = new ZLoadingDialog(UpdateWeightActivity.this);
                        loadingDialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                                .setLoadingColor(Color.BLACK)//颜色
                                .setHintText("正在保存...")
                                .setCanceledOnTouchOutside(false)
                                .show();
                        // The activity closes after one second and ReflushEvent tells EventBus
                        // subscribers to reload; this local path sets no activity result, unlike
                        // requestSave.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UpdateWeightActivity.this.finish();
                                EventBus.getDefault().post(new ReflushEvent());
                            }
                        }, 1000);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // requestSave checks the network again; when this check fails nothing is shown
                    // and only the confirmation dialog closes.
                    if (NetUtil.checkNet(UpdateWeightActivity.this)) {
                        requestSave();
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the edited record to user/edit-weight-memo with the stored token as a Bearer header.
     * The count excludes padding and total_weight is the formatted sum, so both rely on
     * refreshCountAndWeight having run.
     */
    private void requestSave() {
        if (NetUtil.checkNet(this)) {
            final ZLoadingDialog dialog = new ZLoadingDialog(this);
            dialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                    .setLoadingColor(Color.BLACK)//颜色
                    .setHintText("正在保存...")
                    .setCanceledOnTouchOutside(false)
                    .show();
            HttpHeaders headers = new HttpHeaders();
            headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
            HttpParams params = new HttpParams();
            params.put("id", taskId);
            params.put("total", list.size() - paddingCount);
            params.put("total_weight", df.format(sum));
            StringBuffer content = new StringBuffer();
            // 以逗号拼接非空的重量
            for (int i = 0; i < list.size(); i++) {
                // The first non-blank weight goes in without a comma and later ones with one, so
                // ["3.5", "2", "", ""] becomes "3.5,2".
                if (content.length() <= 0) {
                    if (list.get(i).getNumber().trim().length() > 0) {
                        content.append(list.get(i).getNumber());
                    }
                } else {
                    if (list.get(i).getNumber().trim().length() > 0) {
                        content.append("," + list.get(i).getNumber());
                    }
                }
            }
            params.put("content", content.toString());
            params.put("version", 841);
            OkGo.<String>post(MyContants.BASEURL + "user/edit-weight-memo")
                    .headers(headers)
                    .params(params)
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            String result = response.body();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                final String message = jsonObject.getString("message");
                                String code = jsonObject.getString("code");
                                // On code "200" the caller gets result code 222 with the count
                                // under "111" and the weight under "222", EventBus subscribers are
                                // told to reload, and the screen closes one second later after
                                // showing the server's message.
                                if (code.equals("200")) {
                                    Intent intent = new Intent();
                                    intent.putExtra("111", (list.size() - paddingCount) + "");
                                    intent.putExtra("222", df.format(sum));
                                    setResult(222, intent);
                                    EventBus.getDefault().post(new ReflushEvent());
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShort(UpdateWeightActivity.this, message);
                                            dialog.dismiss();
                                            UpdateWeightActivity.this.finish();
                                        }
                                    }, 1000);

                                } else {
                                    ToastUtils.showShort(UpdateWeightActivity.this, message);
                                    dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged, and the loading
                                // dialog closes.
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {
                            super.onError(response);
                            ToastUtils.showShort(UpdateWeightActivity.this, "保存失败，请稍后重试");
                            dialog.dismiss();
                        }
                    });
        } else {
            ToastUtils.showShort(this, "请检查网络");
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Shared by the recognizer and its dialog; only a failed initialisation is reported,
            // with the SDK error code.
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Reuses the single Toast made in initData, so a new tip replaces the previous text on that
     * one toast.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 初始化语音合成对象
     */
    private void initTTS() {
        // Cloud engine with a fixed voice and fixed speed, pitch and volume; it stays null when
        // creation fails, which speak checks for.
        mTts = SpeechSynthesizer.createSynthesizer(this, null);
        if (mTts != null) {
            mTts.setParameter(SpeechConstant.PARAMS, null);
            mTts.setParameter(SpeechConstant.ENGINE_TYPE,
                    SpeechConstant.TYPE_CLOUD);
            mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
            mTts.setParameter(SpeechConstant.SPEED, "50");
            mTts.setParameter(SpeechConstant.PITCH, "50");
            mTts.setParameter(SpeechConstant.VOLUME, "50");
            mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");
        }
        // The platform TextToSpeech is the engine speak falls back to when offline or when the
        // cloud synthesizer was not created; it reports readiness to onInit.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this, this);
            textToSpeech.setPitch(0.5f);
            textToSpeech.setSpeechRate(1.0f);
        }
    }

    @Override
    public void onInit(int status) {
        // Chinese is requested once the engine is ready, and only missing language data is
        // reported, with a toast.
        if (status == TextToSpeech.SUCCESS) {
            int result = textToSpeech.setLanguage(Locale.CHINA);
            if (result == TextToSpeech.LANG_MISSING_DATA) {
                Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops local speech when the screen is no longer visible; the cloud synthesizer is only
     * stopped in onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        textToSpeech.stop();
    }

    /**
     * Releases what initData and initTTS created: the loading dialog, the cloud synthesizer, the
     * local engine and the recognizer.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
        }
        super.onDestroy();
        textToSpeech.stop();
        textToSpeech.shutdown();
        if (mIat != null) {
            mIat.cancel();
            mIat.destroy();
        }
    }

    /**
     * 捕捉手机的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key strips the padding and compares; other keys go back to the system
        // with the grid as it is.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Same padding strip and comparison as the back arrow in onViewClicked, so both ways of
        // leaving behave alike.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getNumber().equals("")) {
                list.remove(i);
                i--;
            }
        }
        if (listEqusla.size() != list.size()) {
            isUpdate = false;
        } else {
            if (list.size()!=0){
                for (int i = 0; i < list.size(); i++) {
                    if (!listEqusla.get(i).getNumber().equals(list.get(i).getNumber())) {
                        isUpdate = false;
                    }
                }
            }else {
                isUpdate = false;
            }

        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isUpdate) {
                callbackDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
            } else {
                finish();
            }
            // Returning true consumes the back key, so the activity closes only through finish()
            // here or through the leave dialog.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads a weight aloud through the cloud synthesizer when the network check passes and the
     * synthesizer exists, otherwise through the local engine with QUEUE_FLUSH, which drops
     * anything it was still saying; empty text is ignored.
     */
    private void speak(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        boolean network = NetUtil.checkNet(this);
        if (network) {
            if (mTts != null) {
                mTts.startSpeaking(text, new MySynthesizerListener());
                return;
            }
        }
        //科大讯飞不可以则代用本地textToSpeech
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Synthesis callbacks for the cloud engine; none of them changes state in this activity.
     */
    class MySynthesizerListener implements SynthesizerListener {

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int p, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int progress, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            // 获取与云端的会话id，若使用本地能力，会话id为null
            if (SpeechEvent.EVENT_SESSION_ID == eventType) {
                // The session id is only read into a local variable.
                String sid = bundle.getString(SpeechEvent.KEY_EVENT_SESSION_ID);
            }
        }

    }
}
