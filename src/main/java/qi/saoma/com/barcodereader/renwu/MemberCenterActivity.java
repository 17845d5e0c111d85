/*
 * Runs the member-center screen: it shows the cached user and VIP state, loads up to three VIP
 * plans, the rule text and the current VIP expiry from the server, and lets the user pick a plan
 * and a payment option. The pay button goes through checkWx, which may first ask the server
 * whether the WeChat account has a bound mobile, and then placeOrder. placeOrder posts the order
 * and routes the returned payload by the mPayType/mPayTMode pair to a QR dialog, the WeChat app or
 * the Alipay app. A WeChat result arriving through EventBus, or an Alipay result arriving through
 * mHandler, starts startTimer, which polls getVipInfo until the cached expiry time changes and
 * isPaySuccess is set. The selected plan id, the payment pair, isPaySuccess, the timer and the
 * dialogs are shared state between these paths.
 */
package qi.saoma.com.barcodereader.renwu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.AliPayResult;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.bean.EventMessage;
import qi.saoma.com.barcodereader.bean.VipCardBean;
import qi.saoma.com.barcodereader.bean.WXPayResultBean;
import qi.saoma.com.barcodereader.login.BindMobileActivity;
import qi.saoma.com.barcodereader.qr.Utils;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.MyUtils;
import qi.saoma.com.barcodereader.utils.RetrofitClient;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.TimeFormatUtil;
import qi.saoma.com.barcodereader.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MemberCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tv_month_1;
    private TextView tv_money_1;
    private TextView tv_month_2;
    private TextView tv_money_2;
    private TextView tv_month_3;
    private TextView tv_money_3;
    private ImageView iv_check_1;
    private ImageView iv_check_2;
    private ImageView iv_check_3;
    private Button btn_pay;
    private LinearLayout ll_pay_1;
    private LinearLayout ll_1;
    private LinearLayout ll_pay_2;
    private LinearLayout ll_2;
    private LinearLayout ll_pay_3;
    private LinearLayout ll_3;
    private ZLoadingDialog jzdialog;
    private ZLoadingDialog resultDialog;
    private IWXAPI api;
    private BaseDialog mCodeDialog;
    private Timer timer;
    private TextView tv_expire;
    private TextView tv_vip;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_rule;
    private ImageView iv_vip;
    /**
     * Label pairs in slot order: index i here matches row ll_(i+1), and loadData writes card i
     * into index i, so this order must stay aligned with the rows.
     */
    private List<TextView> tvMonths = new ArrayList<>();
    private List<TextView> tvMoneys = new ArrayList<>();
    /**
     * Plans returned by getVipCards; null until loadData succeeds, and onClick indexes it at 0, 1
     * and 2.
     */
    private List<VipCardBean.DataBean> mCardBeans;
    /**
     * Sent as vip_id in placeOrder; it stays null until plans load, then defaults to the first
     * plan's id.
     */
    private String mCardId = null;
    /**
     * Per the routing in placeOrder, "1" is WeChat and "2" is Alipay; mPayTMode "1" means scan a
     * QR code and "2" means launch the app. The defaults (1, 2) match the first payment row, which
     * initData shows as checked.
     */
    private String mPayType = "1";
    private String mPayTMode = "2";

    /**
     * Set by getVipInfo once polling sees a new expiry time; while true, getVipInfo returns at
     * once, so the remaining timer ticks do nothing. placeOrder resets it.
     */
    boolean isPaySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        // initView must run first because the listener and data steps dereference the view and
        // dialog fields it assigns.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // The first plan row and first payment check are marked to match the defaults of mCardId
        // and the payment pair.
        ll_1.setSelected(true);
        iv_check_1.setImageResource(R.mipmap.ic_checked);

        String userName = SpUtils.getString(this, "user_name", null);
        tv_name.setText("Hi," + userName);
        String userMobile = SpUtils.getString(this, "user_mobile", null);
        tv_phone.setText(userMobile);

        // Shows the cached VIP state at once; getVipInfo(false) then refreshes it from the server
        // without the purchase-success handling used during polling.
        setVip();

        getVipInfo(false);

        loadData();

        getRuleInfo();
    }

    private void loadData() {
        jzdialog.show();

        // Results are observed on the main thread, so the callbacks can update the views and the
        // dialog directly.
        RetrofitClient.getInstance().getCommonApi()
                .getVipCards(841)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VipCardBean>() {
                    @Override
                    public void onCompleted() {
                        jzdialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        jzdialog.dismiss();
                        ToastUtils.showShort(MemberCenterActivity.this, "网络链接失败，请稍后重试");
                    }

                    @Override
                    public void onNext(VipCardBean bean) {
                        jzdialog.dismiss();
                        // A null bean and a non-"200" code both get the same network-failure
                        // toast, and the labels keep their layout text.
                        if (bean == null || !"200".equals(bean.getCode())) {
                            ToastUtils.showShort(MemberCenterActivity.this, "网络链接失败，请稍后重试");
                            return;
                        }

                        mCardBeans = bean.getData();
                        if (mCardBeans != null && mCardBeans.size() > 0) {
                            mCardId = mCardBeans.get(0).getId();
                        }

                        // Card i fills label pair i; tvMonths holds three entries, so three cards
                        // is the most this screen can show.
                        for (int i = 0; mCardBeans != null && i < mCardBeans.size(); i++) {
                            tvMonths.get(i).setText(mCardBeans.get(i).getName());
                            tvMoneys.get(i).setText(mCardBeans.get(i).getMoney());
                        }
                    }
                });
    }

    private void setVip() {
        int isVip = SpUtils.getInt(this, "is_vip", 0);
        String vipTime = SpUtils.getString(this, "vip_time", "");
        // The stored expiry uses the pattern "yyyy-MM-dd HH:mm:ss" and is shown as "yyyy.MM.dd
        // HH:mm"; an is_vip of 0 shows the not-opened text instead.
        tv_expire.setText(isVip == 0 ? "会员未开通" : String.format("会员%s 到期", TimeFormatUtil.formatDate(vipTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm")));
        iv_vip.setVisibility(isVip == 0 ? View.GONE : View.VISIBLE);
        tv_vip.setText(isVip == 0 ? "选择会员套餐" : "您如果要延长会员时间，可以选择下面支付续费");
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);

        ll_pay_1.setOnClickListener(this);
        ll_pay_2.setOnClickListener(this);
        ll_pay_3.setOnClickListener(this);

    }

    private void initView() {

        findViewById(R.id.title_imgright).setVisibility(View.GONE);
        tvTitle = findViewById(R.id.title_zhong);
        ivBack = findViewById(R.id.title_callback);
        tvTitle.setText("会员中心");

        iv_vip = findViewById(R.id.iv_vip);
        btn_pay = findViewById(R.id.btn_pay);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_expire = findViewById(R.id.tv_expire);
        tv_vip = findViewById(R.id.tv_vip);
        tv_month_1 = findViewById(R.id.tv_month_1);
        tv_month_2 = findViewById(R.id.tv_month_2);
        tv_month_3 = findViewById(R.id.tv_month_3);
        tv_money_1 = findViewById(R.id.tv_money_1);
        tv_money_2 = findViewById(R.id.tv_money_2);
        tv_money_3 = findViewById(R.id.tv_money_3);
        iv_check_1 = findViewById(R.id.iv_check_1);
        iv_check_2 = findViewById(R.id.iv_check_2);
        iv_check_3 = findViewById(R.id.iv_check_3);
        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        ll_pay_1 = findViewById(R.id.ll_pay_1);
        ll_pay_2 = findViewById(R.id.ll_pay_2);
        ll_pay_3 = findViewById(R.id.ll_pay_3);
        tv_rule = findViewById(R.id.tv_rule);

        jzdialog = new ZLoadingDialog(this)
                .setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                .setLoadingColor(Color.BLACK)
                .setCanceledOnTouchOutside(true);

        resultDialog = new ZLoadingDialog(this)
                .setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
                .setLoadingColor(Color.BLACK)
                .setHintText("支付结果查询中")
                .setHintTextSize(14)
                .setCanceledOnTouchOutside(false);

        tvMonths.add(tv_month_1);
        tvMonths.add(tv_month_2);
        tvMonths.add(tv_month_3);

        tvMoneys.add(tv_money_1);
        tvMoneys.add(tv_money_2);
        tvMoneys.add(tv_money_3);
    }

    @Override
    public void onClick(View v) {
        // Plan rows set mCardId and a single selected row; payment rows set the type and mode pair
        // and a single checkmark.
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.btn_pay:
                checkWx();
                break;
            case R.id.ll_1:
                // When plans have not loaded yet, only the highlight changes and mCardId stays
                // null.
                if (mCardBeans != null)
                    mCardId = mCardBeans.get(0).getId();
                ll_1.setSelected(true);
                ll_2.setSelected(false);
                ll_3.setSelected(false);
                break;
            case R.id.ll_2:
                if (mCardBeans != null)
                    mCardId = mCardBeans.get(1).getId();
                ll_1.setSelected(false);
                ll_2.setSelected(true);
                ll_3.setSelected(false);
                break;
            case R.id.ll_3:
                if (mCardBeans != null)
                    mCardId = mCardBeans.get(2).getId();
                ll_1.setSelected(false);
                ll_2.setSelected(false);
                ll_3.setSelected(true);
                break;
            case R.id.ll_pay_1:
                // Row 1 gives the pair (1, 2), WeChat app payment.
                mPayType = "1";
                mPayTMode = "2";
                iv_check_1.setImageResource(R.mipmap.ic_checked);
                iv_check_2.setImageResource(R.mipmap.ic_uncheck);
                iv_check_3.setImageResource(R.mipmap.ic_uncheck);
                break;
            case R.id.ll_pay_2:
                // Row 2 gives the pair (2, 2), Alipay app payment.
                mPayType = "2";
                mPayTMode = "2";
                iv_check_1.setImageResource(R.mipmap.ic_uncheck);
                iv_check_2.setImageResource(R.mipmap.ic_checked);
                iv_check_3.setImageResource(R.mipmap.ic_uncheck);
                break;
            case R.id.ll_pay_3:
                // Row 3 gives the pair (1, 1), WeChat QR-code payment.
                mPayType = "1";
                mPayTMode = "1";
                iv_check_1.setImageResource(R.mipmap.ic_uncheck);
                iv_check_2.setImageResource(R.mipmap.ic_uncheck);
                iv_check_3.setImageResource(R.mipmap.ic_checked);
                break;
        }
    }

    private void checkWx() {
        // With no cached unionid, or the WX flag false, the order goes straight out; otherwise the
        // server is first asked whether that WeChat account has a mobile bound.
        String unionId = SpUtils.getString(this, "unionid", null);
        Boolean isBindWx = SpUtils.getBoolean(this, "WX", false);
        if(TextUtils.isEmpty(unionId) || !isBindWx){
            placeOrder();
        }else{
            checkWxIsBind(unionId);
        }
    }

    private void placeOrder() {
        // Reset before each order so that polling after this payment can mark success again.
        isPaySuccess = false;
        jzdialog.show();
        HttpHeaders headers = new HttpHeaders();
        // Bearer token from SpUtils; an empty string is sent when none is stored.
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
        HttpParams params = new HttpParams();
        params.put("vip_id", mCardId);
        params.put("pay_type", mPayType);
        params.put("pay_mode", mPayTMode);
        params.put("version", 841);


        PostRequest<String> stringPostRequest = OkGo.<String>post(MyContants.BASEURL + "place_order").headers(headers).params(params).tag(this);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // On a "200" code the message field carries the payment payload (a QR content
                // string, an order string or nested JSON); otherwise it carries the error text
                // shown in the toast.
                BaseBean bean = JSON.parseObject(response.body(), BaseBean.class);
                if (bean != null) {
                    if ("200".equals(bean.getCode())) {
                        if ("1".equals(mPayType) && "1".equals(mPayTMode)) {
                            //微信扫码支付
                            wxScan(bean.getMessage());
                        } else if ("1".equals(mPayType) && "2".equals(mPayTMode)) {
                            //微信APP拉起
                            WXPayResultBean wxPayResultBean = JSON.parseObject(bean.getMessage(), WXPayResultBean.class);
                            // For WeChat app payment the message is itself JSON, parsed a second
                            // time into the bean that wxPay reads.
                            wxPay(wxPayResultBean);
                        } else if ("2".equals(mPayType) && "1".equals(mPayTMode)) {
                            //支付宝扫码支付
                            aliScan(bean.getMessage());

                        } else if ("2".equals(mPayType) && "2".equals(mPayTMode)) {
                            //支付宝拉起
                            aliPay(bean.getMessage());
                        }
                    } else {
                        ToastUtils.showCenterToast(MemberCenterActivity.this, bean.getMessage(), 3000);
                    }
                } else {
                    ToastUtils.showCenterToast(MemberCenterActivity.this, "网络错误，请稍后重试", 1000);
                }
                // The loading dialog closes after dispatch; any QR dialog opened above is a
                // separate window and stays up.
                jzdialog.dismiss();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.show(MemberCenterActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT);
                Log.e("TAG", "网络提交onError===" + response.getException().getMessage());
                jzdialog.dismiss();
            }
        });
    }

    //微信扫码支付
    private void wxScan(String result) {
        // The QR dialog stays visible while polling runs without the result dialog (false);
        // getVipInfo dismisses the QR dialog once the expiry changes.
        showCodeDialog(result);
        startTimer(false);
    }

    //微信拉起支付
    private void wxPay(WXPayResultBean bean) {
        if (bean == null) {
            ToastUtils.showShort(this, "支付失败");
            return;
        }

        // The API instance is created with the appid the server returned, and the request fields
        // come from the same bean.
        api = WXAPIFactory.createWXAPI(this, bean.getAppid());
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getMch_id();
        request.prepayId = bean.getPrepay_id();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = bean.getNonce_str();
        // Epoch seconds from milliseconds by integer division, e.g. 12345678 ms gives "12345".
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        request.sign = "MD5";
        // The outcome comes back later as a "wxpay_result" EventBus message handled by myEvent.
        api.sendReq(request);
    }

    //支付宝扫码支付
    private void aliScan(String result) {
        // Unlike wxScan, no polling timer is started here, so only the QR dialog is shown.
        showCodeDialog(result);
    }

    //支付宝拉起支付
    private void aliPay(final String orderInfo) {
        // payV2 runs the Alipay flow and blocks until it ends, so it runs on a new thread and
        // posts its result map to mHandler to get back to the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberCenterActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * SDK_AUTH_FLAG has a case in mHandler but nothing sends it here, and its case does nothing.
     */
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the map returned by payV2; a status of "9000" starts polling with the
                    // result dialog, and any other status shows a failure toast.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 轮询服务端确认会员是否开通
                        startTimer(true);
                    } else {
                        ToastUtils.showShort(MemberCenterActivity.this, "支付失败");
                    }
                    jzdialog.dismiss();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void showCodeDialog(String codeurl) {
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        // The QR bitmap is 512 px; if it cannot be created the user gets a toast and no dialog
        // opens.
        Bitmap bitmap = Utils.createQRCode(codeurl, 512);
        if (bitmap == null) {
            ToastUtils.showShort(MemberCenterActivity.this, "二维码解析失败，请重试");
            return;
        }
        // The dialog is as wide as the screen minus 100 px and does not cancel on outside touches,
        // so only the close button or a detected success removes it.
        mCodeDialog = builder
                .setViewId(R.layout.dialog_qrcode)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity.CENTER)
                .setAnimation(R.style.Alpah_aniamtion)
                .setWidthHeightpx(MyUtils.getScreenWidth(this) - 100, ViewGroup.LayoutParams.WRAP_CONTENT).isOnTouchCanceled(false)
                .builder();
        mCodeDialog.show();
        ImageView imageView = mCodeDialog.findViewById(R.id.iv_qr_code);

        RequestOptions requestOptions = new RequestOptions()
                .error(R.mipmap.icon_ad_dialog_default_img)
                .placeholder(R.mipmap.icon_ad_dialog_default_img);

        // Glide loads the in-memory bitmap, using the default ad image as its placeholder and its
        // error image.
        Glide.with(this)
                .load(bitmap)
                .apply(requestOptions)
                .into(imageView);
        mCodeDialog.findViewById(R.id.iv_qr_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeDialog.dismiss();
            }
        });
    }


    /**
     * Delivered on the main thread. msg2 "0" means paid and starts polling with the result dialog,
     * "-2" means cancelled, and any other value is reported as a failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(EventMessage message) {
        if ("wxpay_result".equals(message.getMsg())) {
            if ("0".equals(message.getMsg2())) {
                //已支付
                startTimer(true);
            } else if ("-2".equals(message.getMsg2())) {
                ToastUtils.showShort(MemberCenterActivity.this, "支付取消");
            } else {
                ToastUtils.showShort(MemberCenterActivity.this, "支付失败");
            }
        }
    }

    private void getVipInfo(boolean isPayMode) {
        // Once a successful payment has been seen, later calls, including the remaining timer
        // ticks, return without a request.
        if (isPaySuccess) return;

        HttpParams params = new HttpParams();
        params.put("version", 841);
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
        GetRequest<String> stringGetRequest = OkGo.<String>get(MyContants.BASEURL + "user/get-use-vip-time").headers(headers).tag(this);

        stringGetRequest.params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    BaseBean bean = JSON.parseObject(response.body(), BaseBean.class);
                    if (bean != null && "200".equals(bean.getCode())) {
                        // Empty data means no active VIP: the cached flag and time are cleared and
                        // the screen shows the not-opened state.
                        String message = bean.getData();
                        if (TextUtils.isEmpty(message)) {
                            isPaySuccess = false;
                            SpUtils.putInt(MemberCenterActivity.this, "is_vip", 0);
                            SpUtils.putString(MemberCenterActivity.this, "vip_time", "");
                        } else {
                            // During polling, success is inferred from the expiry differing from
                            // the cache. For a first purchase the cache holds "" and the server
                            // returns a non-empty time, so the two differ.
                            String time = SpUtils.getString(MemberCenterActivity.this, "vip_time", null);
                            // 到期时间有变化说明本次支付已生效
                            if (isPayMode && !message.equals(time)) {
                                isPaySuccess = true;
                                if (resultDialog != null) resultDialog.dismiss();
                                if (mCodeDialog != null && mCodeDialog.isShowing())
                                    mCodeDialog.dismiss();
                                ToastUtils.showShort(MemberCenterActivity.this, String.format("购买成功，您的会员到期日为%s，感谢您的购买！", TimeFormatUtil.formatDate(message, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm")));
                            }

                            // The cache is updated after the comparison, so the next comparison
                            // would see equal values, though isPaySuccess already stops further
                            // polling.
                            SpUtils.putInt(MemberCenterActivity.this, "is_vip", 1);
                            SpUtils.putString(MemberCenterActivity.this, "vip_time", message);
                        }

                        // Re-renders from the just-written cache in both branches.
                        setVip();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    private void getRuleInfo() {
        HttpParams params = new HttpParams();
        params.put("version", 841);
        // Unlike the other requests, this one sends no Authorization header; the returned data is
        // HTML rendered into tv_rule.
        GetRequest<String> stringGetRequest = OkGo.<String>get(MyContants.BASEURL + "rule").tag(this);

        stringGetRequest.params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseBean bean = JSON.parseObject(response.body(), BaseBean.class);
                if (bean != null && "200".equals(bean.getCode())) {
                    tv_rule.setText(Html.fromHtml(bean.getData()));
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    /**
     * When is is true the blocking result dialog is shown, unless success was already recorded.
     * Ticks run at once and then every 1500 ms; counter values 100 down to 1 each trigger a poll,
     * and at 0 the dialog closes and the timer stops, giving about 100 polls over roughly 150 s.
     */
    private void startTimer(boolean is) {
        if (is && !isPaySuccess) resultDialog.show();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private int counter = 100;

            @Override
            public void run() {
                // Every tick hops to the UI thread because getVipInfo and the dialog calls touch
                // views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (counter > 0) {
                            getVipInfo(true);
                        } else {
                            if (resultDialog != null) resultDialog.dismiss();
                            //停止定时器，清空
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        // Decremented after the check, so the stop branch runs on the 101st tick.
                        counter--;
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1500);
    }

    @Override
    public void finish() {
        // Closes both loading dialogs before the activity goes away so their windows do not
        // outlive it.
        if (jzdialog != null) jzdialog.dismiss();
        if (resultDialog != null) resultDialog.dismiss();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so no more getVipInfo calls run after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Posts the unionid and reads the response's message field as an int: 1 proceeds to
     * placeOrder, and any other number opens the bind prompt. A JSONException, such as a missing
     * or non-numeric message, is printed and nothing else happens.
     */
    private void checkWxIsBind(String unionId){
        HttpParams params = new HttpParams();
        params.put("wx_unionid",unionId);
        params.put("version",841);

        PostRequest<String> headersParams = OkGo.<String>post(MyContants.BASEURL + "is-bind-mobile").params(params);
        headersParams.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("message");
                    if(code==1){
                        placeOrder();
                    }else{
                        showBindDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showBindDialog(){
        // The prompt is 300 dp wide and cancels on outside touch; confirming opens
        // BindMobileActivity and cancelling just closes it, and neither choice places an order.
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_bind_1)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity.CENTER)
                .setAnimation(R.style.Alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(MemberCenterActivity.this,300), ViewGroup.LayoutParams.WRAP_CONTENT).isOnTouchCanceled(true)
                .builder();
        dialog.show();
        dialog.getView(R.id.tv_yes_jd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberCenterActivity.this, BindMobileActivity.class));
                dialog.dismiss();
            }
        });
        dialog.getView(R.id.tv_canel_jd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
