/*
 * Screen that offers four code-entry modes (hand, song, sm, smq), an advert banner and a VIP entry
 * point. onCreate binds the views and then requests the advert. Each onResume refreshes three
 * SharedPreferences flags: is_pay via isPay, is_vip via getVipInfo when payment applies, and
 * has_free via getFreeTaskList and checkNum. checkVip reads only those stored flags to decide
 * whether a mode opens ShurumaActivity or the VIP dialog. The requests are asynchronous, so a tap
 * made before they answer uses the values left by earlier responses. The EventBus handler closes
 * the screen on two messages.
 */
package qi.saoma.com.barcodereader.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zackratos.ultimatebar.UltimateBar;

import qi.saoma.com.barcodereader.MainActivity;
import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.AdvertBean2;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.bean.EventBean;
import qi.saoma.com.barcodereader.bean.IsPayBean;
import qi.saoma.com.barcodereader.bean.SaveSrmBean;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.renwu.MemberCenterActivity;
import qi.saoma.com.barcodereader.renwu.ShurumaActivity;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.MyUtils;
import qi.saoma.com.barcodereader.utils.RetrofitClient;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.TimeFormatUtil;
import qi.saoma.com.barcodereader.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FiristOneActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_shoudong;
    private TextView text_yuyin;
    private TextView text_saoma;
    private TextView text_saomaqiang;
    /**
     * title and bool come from the launching intent and are forwarded unchanged to ShurumaActivity
     * by checkVip.
     */
    private String title;
    private boolean bool;
    private ImageView callback;
    private FrameLayout fl_advert;
    private ImageView iv_advert;
    private ImageView iv_hide;
    /**
     * The advert fields are filled by the initData response and read when the banner is tapped.
     * advert_url stays null until then, so an early tap does nothing.
     */
    private int advert_id;
    private String advert_url;
    private String advert_title;
    private TextView tv_vip;
    private TextView tv_vip_exprid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new UltimateBar(this).setImmersionBar();
        setContentView(R.layout.activity_renwuone);
        // initView must run first: the advert callbacks touch fl_advert and iv_advert, which would
        // still be null otherwise.
        initView();
        initData();
    }

    /**
     * Requests the advert for type 3. State 1 shows the banner frame and any other state hides it.
     * A network error also hides it, while a non-200 or empty body leaves the frame as the layout
     * set it.
     */
    private void initData() {
        HttpParams params = new HttpParams();
        params.put("version", 841, false);
        params.put("type", 3, false);
        OkGo.<AdvertBean2>get(MyContants.BASEURL + "new-adver")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<AdvertBean2>(AdvertBean2.class) {
                    @Override
                    public void onSuccess(Response<AdvertBean2> response) {
                        AdvertBean2 body = response.body();
                        if (body != null && body.getCode().equals("200") && body.getData() != null) {
                            Log.i("devlog", "onSuccess: " + body.getData().getState());
                            if (body.getData().getState() == 1) {
                                fl_advert.setVisibility(View.VISIBLE);
                            } else {
                                fl_advert.setVisibility(View.GONE);
                            }
                            advert_id = body.getData().getId();
                            advert_url = body.getData().getUrl();
                            advert_title = body.getData().getWeb_title();

                            //圆角显示
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(15));//圆角图片，设置角度
                            Glide.with(FiristOneActivity.this)
                                    .load(MyContants.IMGURL + body.getData().getImage())
                                    .apply(options)
                                    .into(iv_advert);
                        }
                    }

                    @Override
                    public void onError(Response<AdvertBean2> response) {
                        super.onError(response);
                        fl_advert.setVisibility(View.GONE);
                    }
                });
    }

    private void initView() {
        text_shoudong = findViewById(R.id.text_shoudong);
        tv_vip_exprid = findViewById(R.id.tv_vip_exprid);
        tv_vip = findViewById(R.id.tv_vip);
        text_yuyin = findViewById(R.id.text_yuyin);
        callback = findViewById(R.id.callback);
        callback.setOnClickListener(this);
        iv_advert = findViewById(R.id.iv_advert);
        iv_advert.setOnClickListener(this);
        iv_hide = findViewById(R.id.iv_hide);
        iv_hide.setOnClickListener(this);
        text_saoma = findViewById(R.id.text_saoma);
        text_saomaqiang = findViewById(R.id.text_saomaqiang);
        title = getIntent().getStringExtra("title");
        bool = getIntent().getBooleanExtra("bool", false);

        text_shoudong.setOnClickListener(this);
        text_yuyin.setOnClickListener(this);
        text_saoma.setOnClickListener(this);
        text_saomaqiang.setOnClickListener(this);
        tv_vip.setOnClickListener(this);

        fl_advert = findViewById(R.id.fl_advert);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.callback:
                finish();
                break;
            case R.id.text_shoudong:
                checkVip("hand");
                break;
            case R.id.iv_hide:
                fl_advert.setVisibility(View.GONE);
                break;
            case R.id.iv_advert:
                // With no URL yet, the tap neither opens the web page nor reports a click.
                if (TextUtils.isEmpty(advert_url)) {
                    return;
                }
                intent = new Intent(this, AdvertWebActivity.class);
                intent.putExtra("url", advert_url);
                intent.putExtra("title", advert_title);
                intent.putExtra("back", "first");
                startActivity(intent);
                //请求点击事件
                clickAdvert();
                break;
            case R.id.text_yuyin:
                checkVip("song");
                break;
            case R.id.text_saoma:
                checkVip("sm");
                break;
            case R.id.text_saomaqiang:
                checkVip("smq");
                break;
            case R.id.tv_vip://开通会员
                intent = new Intent(FiristOneActivity.this, MemberCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fire-and-forget click report. The empty onSuccess means neither the result nor an error
     * changes any state.
     */
    private void clickAdvert() {
        HttpParams params = new HttpParams();
        params.put("version", 841, false);
        params.put("id", advert_id, false);
        OkGo.<BaseBean>get(MyContants.BASEURL + "click-adver")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {

                    }
                });
    }

    /**
     * Runs on every resume, so returning from MemberCenterActivity refreshes the pay, VIP and
     * free-use flags and the VIP labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPay();
        getFreeTaskList();
    }

    /**
     * Either message finishes this screen. Any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(EventBean event) {
        if ("onRenWuPurse".equals(event.getMsg())) {
            finish();
        } else if ("onShuRuMaStart".equals(event.getMsg())) {
            finish();
        }
    }

    /**
     * 是否可用
     */
    private void checkVip(String biaoshi) {
        // Defaults apply before any response has been stored. is_pay defaults to 0, which alone
        // lets every mode open.
        boolean hasFree = SpUtils.getBoolean(this, "has_free", false);
        int vip = SpUtils.getInt(this, "is_vip", 0);
        int isPay = SpUtils.getInt(this, "is_pay", 0);
        // Access is granted for a VIP, when payment is not required, or while free uses remain.
        // Example: is_pay 1, is_vip 0, has_free false leads to the dialog.
        if (vip == 1 || isPay == 0 || hasFree) {
            Intent intent = new Intent(this, ShurumaActivity.class);
            intent.putExtra("biaoshi", biaoshi);
            intent.putExtra("title", title);
            intent.putExtra("bool", bool);
            startActivity(intent);
        } else {
            //没有开通会员或者试用已经结束
            vipDialog();
        }
    }

    /**
     * Shows a dialog sized to the full screen that the back key and outside taps cannot dismiss.
     * The user must pick one of its two buttons.
     */
    private void vipDialog() {
        View view = LayoutInflater.from(FiristOneActivity.this).inflate(R.layout.dialog_vip, null);
        ButterKnife.bind(FiristOneActivity.this, view);
        //定义Dialog布局和参数
        Dialog dialog = new Dialog(FiristOneActivity.this, R.style.MyDialog);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; //设置x坐标
        lp.y = 0; //设置y坐标
        lp.width = MyUtils.getScreenWidth(FiristOneActivity.this); //设置宽度
        lp.height = MyUtils.getScreenHeight(FiristOneActivity.this);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Declining leaves for MainActivity and closes this screen. Accepting opens the member
        // center and keeps this screen, so its onResume re-checks status on return.
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(FiristOneActivity.this,MainActivity.class));
                finish();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(FiristOneActivity.this, MemberCenterActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 是否付费
     */
    private void isPay() {
        RetrofitClient.getInstance().getCommonApi()
                .isPay(841)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IsPayBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(IsPayBean result) {
                        if (result != null && "200".equals(result.getCode())
                                && result.getData() != null) {
                            SpUtils.putInt(FiristOneActivity.this, "is_pay", result.getData().getApply());
                            if (result.getData().getApply() == 1) {
                                getVipInfo();
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户是否有可使用次数
     */
    private void getFreeTaskList() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
        HttpParams params = new HttpParams();
        params.put("version", 841, false);
        OkGo.<String>get(MyContants.BASEURL + "user/user-free-num")
                .headers(headers)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            BaseBean baseBean = JSON.parseObject(response.body(), BaseBean.class);
                            if ("200".equals(baseBean.getCode())) {
                                if (baseBean.getData() != null) {
                                    try {
                                        int num = Integer.parseInt(baseBean.getData());
                                        if (num > 0) {
                                            //有试用次数
                                            checkNum(num);
                                        } else {
                                            //无试用次数
                                            SpUtils.putBoolean(FiristOneActivity.this, "has_free", false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                //需要付费
                                SpUtils.putBoolean(FiristOneActivity.this, "has_free", false);
                            }
                        } catch (Exception e) {
                            //需要付费
                            SpUtils.putBoolean(FiristOneActivity.this, "has_free", false);
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }

    /**
     * Counts the records stored for this user under two keys, each a JSON array that defaults to
     * "[]". has_free stays true only while the server count exceeds that total. Example: num 10
     * with 4 + 5 stored records gives true, and with 4 + 6 gives false.
     */
    private void checkNum(int num) {
        String id = SpUtils.getString("user_id", "");
        String srmListStr = SpUtils.getString(id + "srmdatelist", "[]");
        String excelListStr = SpUtils.getString(id + "dataList", "[]");
        //已经存储的条码条数
        List<SaveSrmBean> srmDataList = JSON.parseArray(srmListStr, SaveSrmBean.class);
        List<SaveSrmBean> excelDataList = JSON.parseArray(excelListStr, SaveSrmBean.class);
        srmDataList.addAll(excelDataList);
        SpUtils.putBoolean("has_free", num > srmDataList.size());
    }

    /**
     * 获取会员信息
     */
    private void getVipInfo() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
        HttpParams params = new HttpParams();
        params.put("version", 841, false);
        OkGo.<String>get(MyContants.BASEURL + "user/get-use-vip-time")
                .headers(headers)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            BaseBean baseBean = JSON.parseObject(response.body(), BaseBean.class);
                            if (baseBean != null) {
                                if ("200".equals(baseBean.getCode())) {
                                    String vipTime = baseBean.getData();
                                    if (TextUtils.isEmpty(vipTime)) {
                                        //非会员
                                        SpUtils.putInt(FiristOneActivity.this, "is_vip", 0);
                                        SpUtils.putString(FiristOneActivity.this, "vip_time", "");
                                        tv_vip_exprid.setVisibility(View.GONE);
                                        tv_vip.setVisibility(View.VISIBLE);
                                    } else {
                                        //会员
                                        SpUtils.putInt(FiristOneActivity.this, "is_vip", 1);
                                        SpUtils.putString(FiristOneActivity.this, "vip_time", vipTime);
                                        tv_vip_exprid.setText(String.format("软件到期时间：%s",
                                                TimeFormatUtil.formatDate(vipTime,
                                                        "yyyy-MM-dd HH:mm:ss",
                                                        "yyyy-MM-dd")));
                                        tv_vip_exprid.setVisibility(View.VISIBLE);
                                        tv_vip.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.show(FiristOneActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT);
                        Log.e("TAG", "网络提交onError===" + response.getException().getMessage());
                    }
                });
    }

}
