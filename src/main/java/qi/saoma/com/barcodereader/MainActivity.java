/*
 * Main task screen. It loads the user's task list from the server one page at a time, adds tasks
 * that exist only in local preferences, and shows them in a RecyclerView. The adapter is bound to
 * datall, and that list is only ever cleared and refilled in place. network is the hub of the
 * screen. onCreate reaches it through refreshToken. Pull-to-refresh, load-more, search results,
 * EventBus messages and onNewIntent each reset page, isLoadMore, isSearch and the search fields
 * before calling it. Row taps are routed by the row's flags and by isClickable, which is false
 * while the merge or multi-delete bar is open. Side requests cover token refresh, version checks,
 * ads, membership, free-task counts, mobile binding, account removal and backup notices.
 */
package qi.saoma.com.barcodereader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.adapter.Mainadapter;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.AdBean;
import qi.saoma.com.barcodereader.bean.AdReflushEvent;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.bean.EventBean;
import qi.saoma.com.barcodereader.bean.EventMessage;
import qi.saoma.com.barcodereader.bean.IsPayBean;
import qi.saoma.com.barcodereader.bean.MainShareInfoBean;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.bean.RecordBean;
import qi.saoma.com.barcodereader.bean.RefreshToken;
import qi.saoma.com.barcodereader.bean.ReflushEvent;
import qi.saoma.com.barcodereader.bean.SaveSrmBean;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.login.AlterActivity;
import qi.saoma.com.barcodereader.login.BindMobileActivity;
import qi.saoma.com.barcodereader.login.JieShaoActivity;
import qi.saoma.com.barcodereader.login.LoginActivity;
import qi.saoma.com.barcodereader.login.ModifyPhoneActivity;
import qi.saoma.com.barcodereader.login.ShareAdverWebActivity;
import qi.saoma.com.barcodereader.renwu.BackupActivity;
import qi.saoma.com.barcodereader.renwu.Bangzhu2Activity;
import qi.saoma.com.barcodereader.renwu.DianShuQiActivity;
import qi.saoma.com.barcodereader.renwu.MemberCenterActivity;
import qi.saoma.com.barcodereader.renwu.MergeOrderActivity;
import qi.saoma.com.barcodereader.renwu.RenwuActivity;
import qi.saoma.com.barcodereader.renwu.RenwudetailActivity;
import qi.saoma.com.barcodereader.renwu.ShurumaActivity;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.ClickFilter;
import qi.saoma.com.barcodereader.utils.JsonUtils;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.MyUtils;
import qi.saoma.com.barcodereader.utils.NetUtil;
import qi.saoma.com.barcodereader.utils.RetrofitClient;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.TimeFormatUtil;
import qi.saoma.com.barcodereader.utils.ToastUtils;
import qi.saoma.com.barcodereader.utils.UMUtils;
import qi.saoma.com.barcodereader.utils.VersionUtil;
import qi.saoma.com.barcodereader.widget.AdDialog;
import qi.saoma.com.barcodereader.widget.BackupNoticeDialog;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import util.UpdateAppUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first load that reaches the UI, whether it succeeded or failed, over datall.
     * Later loads only notify it, so datall must keep its identity for the adapter to see new
     * rows.
     */
    private Mainadapter mainadapter;

    /**
     * Last server response. onNext replaces it. onError keeps it and reuses its rows as the
     * offline fallback, and creates an empty one when no load has succeeded yet.
     */
    private Mainbean mainbean;

    private LinearLayout rl_gc;
    private TextView text_jianjie;
    private TextView text_date;
    private TextView text_name;
    /**
     * Entries of the dropdown menu. They are found on the separately inflated popup layout, not on
     * the activity layout.
     */
    private TextView tv_intro, tv_paixu, tv_change_phone, tv_cancel_user, tv_yinsi, tv_xieyi, tv_tuichu, tv_update, tv_bak;
    private TextView item_messagePrivate_hint;
    /**
     * Dot in the popup menu. networkBB shows it when the server's version number is greater than
     * the 841 this client sends.
     */
    private View bg_update_hint;
    private TextView text_title;
    private TextView login_sso;
    /**
     * Dropdown opened from text_name. While it shows, the window is dimmed to alpha 0.5, and its
     * dismiss listener sets the alpha back to 1.0.
     */
    private PopupWindow basePopupWindow;
    private RecyclerView recy_view;
    LinearLayoutManager linearLayoutManager;
    private SpringView spring_view;
    /**
     * Rows of the page just loaded: server rows plus any prepended local rows. They are copied
     * into datall afterwards.
     */
    private List<Mainbean.DataBean> data;
    /**
     * Backing list of the adapter. A refresh clears and refills it and a load-more appends to it.
     * The selection flags live on its beans, which is why every selection helper scans this list.
     */
    private List<Mainbean.DataBean> datall = new ArrayList<>();

    /**
     * 1-based page number sent to getTaskList. Load-more increments it before the request, and
     * network steps it back when that page fails or comes back empty.
     */
    private int page = 1;
    /**
     * True while browsing normally. False while merge or delete selection is open: taps then
     * toggle checks instead of opening rows, and long press does nothing.
     */
    private boolean isClickable = true;
    private String loadfLAG = "1";
    private TextView edsousuo;


    private String beginTime = "";
    private String endTime = "";
    /**
     * null until a search or a reset sets it. It is sent as the search text together with type,
     * beginTime and endTime.
     */
    private String searchKey = null;
    /**
     * Index of the paused or unsaved row tapped last. It is passed to ShurumaActivity once the pay
     * and membership checks allow that screen to open.
     */
    private int pausePosition = 0;
    /**
     * Root view of the row opened last. onActivityResult flashes its background when the detail
     * screen returns.
     */
    private RelativeLayout adapterRe;
    private String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.REQUEST_INSTALL_PACKAGES"
    };
    private TextView tv_ts;
    private TextView tv_cancel;
    private RelativeLayout tv_next;
    private LinearLayout linerss;
    private LinearLayout ll_cancel;//合并
    private boolean isResultCode;
    /**
     * When true, the next successful refresh with an existing adapter flashes the first server
     * row. onNewIntent sets it from the caller's extra; the pull handlers and the blink listener
     * clear it.
     */
    private boolean formEndMa = false;
    /**
     * Raised when a list request starts and lowered when it answers. It is only read by the
     * refresh log line.
     */
    private boolean isRunning = false;
    private TextView tvCombinationCount;
    private TextView img_cancel_search;
    /**
     * Search field type sent to the server. It stays "0" without a key search. SearchActivity
     * supplies it otherwise: "3" labels the banner 商品名称, "2" labels it 客户名称, and any other value
     * 厂号.
     */
    private String type = "0";
    private TextView tv_search_key;
    private View lltDeleteEdit;
    /**
     * Select-all box of the delete bar. Toggling it checks or clears every row in datall.
     */
    private CheckBox cbb;
    private TextView tvDeleteMore;
    private boolean isCreate = false;
    private LinearLayout llRecycleBin;
    private LinearLayout llTaskChoice;
    private LinearLayout llRecycleChoice;
    private TextView tvRestore;
    private TextView tvDelete;
    private TextView tvDsq;
    /**
     * Index of the row to flash after a return with formEndMa. -1 means no row is pending.
     */
    private int blinkPosition = - 1;
    private ImageView iv_top;
    private NestedScrollView nested_view;
    private TextView text_vip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reports this build's version to the server. The reply is ignored.
        pushVersion();


        // df must exist before initView, because initView writes today's date with it.
        df = new SimpleDateFormat("yyyy-MM-dd");

        // initView has to run first: initListener attaches to basePopupWindow and to the menu
        // entries that initView creates.
        initView();
        initListener();

        // The first list load starts inside refreshToken rather than here. That way it can wait
        // for a token refresh when one is due.
        refreshToken();


        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


        UMUtils.getDeviceInfo(this);

        networkShareUser();

        // A silent version check (isShow false) followed, because btnClose is true, by an ad
        // request.
        networkBB(true, false);

        // Both checks run on the main thread after a delay: the backup notice is requested after
        // 800 ms and the mobile-binding check after 1200 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkWxIsBind();
            }
        }, 1200);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBackupNotice();
            }
        }, 800);

    }

    /**
     * Sends the version code to user-apply-version and ignores the answer.
     */
    private void pushVersion() {
        HttpParams h = new HttpParams();
        h.put("version", 841, true);

        h.put("version", VersionUtil.getVersionCode(this), true);

        OkGo.<String>get(MyContants.BASEURL + "user/user-apply-version")//
                .tag(this)//
                .params(h).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }

        });
    }

    /**
     * Fetches share info. The hint badge shows only when share_status is "1". The data is kept in
     * shareData for the share menu entry and RequestData. An error leaves shareData as it was.
     */
    private void networkShareUser() {
        RetrofitClient.getInstance().getCommonApi()
                .ShareInfo("Bearer " + SpUtils.getString(this, "token", ""), 841)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MainShareInfoBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(MainShareInfoBean mainShareInfoBean) {
                if (mainShareInfoBean != null && mainShareInfoBean.getData() != null) {
                    String share_status = mainShareInfoBean.getData().getShare_status();
                    item_messagePrivate_hint.setVisibility("1".equals(share_status) ? View.VISIBLE : View.GONE);
                }
                 shareData = mainShareInfoBean.getData();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The caller decides through the formEndMa extra, which defaults to false, whether the
        // next successful refresh flashes a row. isReflushEvent makes a failed reload drop the old
        // server rows so only local rows remain.
        formEndMa = intent.getBooleanExtra("formEndMa", false);
        isLoadMore = false;
        isSearch = false;
        // The search is cleared with it, as the cancel-search button does.
        img_cancel_search.setVisibility(View.GONE);
        edsousuo.setText("");
        searchKey = "";
        type = "0";
        tv_search_key.setVisibility(View.GONE);
        beginTime = "";
        endTime = "";
        page = 1;
        isReflushEvent = true;
        network();
    }

    /**
     * The automatic check (isShow false) passes only once. It sets first_notice_update, and every
     * later automatic call returns at once. A manual check (isShow true) always passes and leaves
     * the flag alone. Example: first launch with the flag false runs the check; the next launch
     * with the flag true and isShow false skips it.
     */
    private void update(int version, String versionName, String versionContent, String MyUrl, boolean isShow) {

        boolean skipCheck = SpUtils.getBoolean(this, "first_notice_update", false) && !isShow;

        if (skipCheck) {
            return;
        }
        if (!isShow) {
            SpUtils.putBoolean(this, "first_notice_update", true);
        }


        // Hands the server's version number, name, notes and full apk URL to UpdateAppUtils.
        // isShowDialog follows isShow, and isForce is set to false.
        UpdateAppUtils.from(this)
                .checkBy(1002)
                .serverVersionCode(version)
                .serverVersionName(versionName)
                .serverVersionContent(versionContent)
                .isShowDialog(isShow)
                .apkPath(MyUrl)
                .showNotification(true)
                .downloadBy(1003)
                .isForce(false)
                .update();


    }

    /**
     * Fetches the latest version info from get-version. When btnClose is true an ad request is
     * also started right away, without waiting for the version reply. isShow is passed through to
     * update.
     */
    private void networkBB(boolean btnClose, boolean isShow) {

        HttpParams h = new HttpParams();
        h.put("version", 841, true);
        OkGo.<String>get(MyContants.BASEURL + "get-version")//
                .tag(this)//
                .params(h).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String res = response.body();

                Log.d("TAG", "版本" + res);
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                    int code = json.getInt("code");
                    // data is read before the code check. A reply without a data object therefore
                    // ends in the JSONException catch, whatever its code.
                    JSONObject data = json.getJSONObject("data");

                    if (code == 200) {
                        int version = data.getInt("version");

                        String versionName = data.getString("name");
                        String url = data.getString("url");
                        String versionContent = data.getString("content");

                        // The server returns a relative path, so IMGURL is prefixed to build the
                        // download URL.
                        String myUrl = MyContants.IMGURL + url;
                        update(version, versionName, versionContent, myUrl, isShow);

                        if (bg_update_hint != null) {

                            // Example: a server version of 842 against the 841 sent shows the dot;
                            // 841 hides it.
                            bg_update_hint.setVisibility(version > 841 ? View.VISIBLE : View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        if (btnClose) {
            getAdInfo();
        }

    }


    /**
     * Each AdReflushEvent requests the ad and adds one to the AD_INDEX counter in preferences.
     * getAdInfo's reply reads that counter to decide whether to show the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReflushAdEvent(AdReflushEvent event) {
        getAdInfo();
        int adIndex = SpUtils.getInt(getApplicationContext(), "AD_INDEX", 0);
        adIndex = adIndex + 1;
        SpUtils.putInt(getApplicationContext(), "AD_INDEX", adIndex);
    }


    /**
     * Asks the server for the ad of the stored user_id. The reply is compared with the local event
     * counter. Errors are only printed.
     */
    private void getAdInfo() {
        RetrofitClient.getInstance().getCommonApi()
                .getAd(SpUtils.getString(this, "user_id", ""), 841)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AdBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(AdBean adBean) {
                int adIndex = SpUtils.getInt(getApplicationContext(), "AD_INDEX", 0);
                // A counter of 0 shows the ad at once and leaves the counter at 0.
                if (adIndex == 0) {
                    showAdDialog(adBean, adIndex);
                } else {
                    // 服务器与本地的记录
                    if (adBean != null && adBean.getData() != null) {
                        int interval = adBean.getData().getInterval();
                        // Otherwise the ad waits until the counter passes the server's interval,
                        // then the counter restarts. Example: with interval 3, counts 1, 2 and 3
                        // show nothing, and count 4 shows the ad and resets the counter to 0.
                        if (adIndex > interval) {
                            showAdDialog(adBean, 0);
                            SpUtils.putInt(getApplicationContext(), "AD_INDEX", 0);
                        }
                    }
                }

            }
        });
    }

    /**
     * Shows the ad dialog only when the reply carries data. The index argument isn't read.
     */
    private void showAdDialog(AdBean adBean, int i) {
        if (adBean != null && adBean.getData() != null) {
            AdDialog adDialog = new AdDialog(this, adBean);
            adDialog.show(null);
        }
    }

    /**
     * totalMs holds the token's expiry as epoch milliseconds. With less than a day left, or the
     * expiry already passed, the token is refreshed before the list loads. With more time left, or
     * no stored expiry, the list loads straight away.
     */
    private void refreshToken() {
        String totalMs = SpUtils.getString(this, "totalMs", "");
        String token = SpUtils.getString(this, "token", "");

        if (!TextUtils.isEmpty(totalMs)) {

            long currentTimeMillis = System.currentTimeMillis();
            long sub = Long.parseLong(totalMs) - currentTimeMillis;

            // sub is the time left. The limit is 1000*60*60*24 = 86,400,000 ms. Example: an expiry
            // 3 hours away gives sub of about 10,800,000, which is below the limit, so a refresh
            // is sent. A negative sub (expired) also refreshes.
            if (sub < 1000 * 60 * 60 * 24) {
                HttpParams h = new HttpParams();
                h.put("version", 841, true);
                h.put("token", token, true);

                OkGo.<RefreshToken>post(MyContants.BASEURL + "tokens-refresh").tag(this)
                        .params(h)
                        .execute(new JsonCallback<RefreshToken>(RefreshToken.class) {
                            @Override
                            public void onSuccess(Response<RefreshToken> response) {
                                RefreshToken refreshToken = response.body();

                                // Only a reply code from 200 to 204 stores the new token and
                                // expiry and then loads the list.
                                if (response.code() >= 200 && response.code() <= 204) {
                                    String newtoken = refreshToken.getToken();

                                    SpUtils.putString(MainActivity.this, "token", newtoken);

                                    int ttl = refreshToken.getTtl();
                                    // ttl is in minutes. Example: ttl 120 gives 120*60*1000 =
                                    // 7,200,000 ms added to now, stored as text for the next
                                    // launch.
                                    long totalMsUp = ttl * 60 * 1000L + System.currentTimeMillis();
                                    SpUtils.putString(MainActivity.this, "totalMs", totalMsUp + "");
                                    network();
                                }
                            }

                            @Override
                            public void onError(Response<RefreshToken> response) {
                                super.onError(response);
                                // A failed refresh still loads the list, using the stored token.
                                network();
                            }
                        });
            } else {
                network();
            }
        } else {
            network();
        }
    }

    /**
     * Builds rows that exist only on the device. The srmdatelist rows from loadSaveDate come
     * first, then the rows of the per-user dataList JSON array. While searching it returns an
     * empty list, so local rows never appear among search results.
     */
    private List<Mainbean.DataBean> loadLocationData() {
        if (isSearch) {
            return new ArrayList<>();
        }

        List<Mainbean.DataBean> dataBeans = loadSaveDate();
        // Keys are prefixed with user_id, so each user only sees the tasks saved under their own
        // id.
        String savedata = SpUtils.getString(this, SpUtils.getString(this, "user_id", "") + "dataList", "");

        Log.i("ice", "loadLocationData: " + savedata);

        try {
            if (savedata.equals("")) return dataBeans;

            // Every getString here throws when its field is missing. That exception lands in the
            // outer catch, which keeps the rows parsed before it and drops the rest.
            JSONArray jsonarray = new JSONArray(savedata);
            for (int i = 0; i < jsonarray.length(); i++) {
                Mainbean.DataBean listBean = new Mainbean.DataBean();

                listBean.setAdd_time(jsonarray.getJSONObject(i).getString("add_time"));
                listBean.setCompany(jsonarray.getJSONObject(i).getString("company"));
                listBean.setCreated_at(jsonarray.getJSONObject(i).getString("created_at"));
                listBean.setCustomer(jsonarray.getJSONObject(i).getString("customer"));
                listBean.setNumber(jsonarray.getJSONObject(i).getString("number"));
                listBean.setShop_name(jsonarray.getJSONObject(i).getString("shop_name"));
                listBean.setTotal(jsonarray.getJSONObject(i).getString("total"));
                listBean.setTotal_weight(jsonarray.getJSONObject(i).getString("total_weight"));
                listBean.setUnit(jsonarray.getJSONObject(i).getString("unit"));
                listBean.setSpecification_type(jsonarray.getJSONObject(i).getInt("specification_type"));
                listBean.setPrice(jsonarray.getJSONObject(i).getString("price"));
                listBean.setRemark(jsonarray.getJSONObject(i).getString("remark"));
                listBean.setMid(jsonarray.getJSONObject(i).getString("m_id"));
                // address is optional and becomes null when absent; content and guige below fall
                // back to "1" and 定装.
                listBean.setAddress(jsonarray.getJSONObject(i).has("address") ? jsonarray.getJSONObject(i).getString("address") : null);


                try {
                    listBean.setContent(jsonarray.getJSONObject(i).getString("content"));
                } catch (JSONException e) {
                    listBean.setContent("1");
                }

                try {
                    listBean.setGuige(jsonarray.getJSONObject(i).getString("guige"));
                } catch (JSONException e) {
                    listBean.setGuige("定装");
                }

                // Marks the row as pending upload, which routes a tap on it to uploadLocalTask.
                listBean.setNoUpload(true);

                dataBeans.add(listBean);

            }
        } catch (JSONException e) {
            Log.i("ice", "loadLocationData: " + e.getMessage());
            e.printStackTrace();
        }

        return dataBeans;
    }


    private int count;
    private String coustomername, goodname;

    /**
     * Loads one page of tasks for the current search key, type, page and date range. onNext merges
     * local unsynced rows into the server page. onError falls back to whatever mainbean last held
     * plus the local rows, so the list still shows offline; a failed load-more only steps the page
     * back. Both paths refill datall and create the adapter on first use.
     */
    private void network() {
        // getTaskList is sent with the stored token, search text, type, page, version code and
        // date range. Both callbacks lower isRunning.
        isRunning = true;
        RetrofitClient.getInstance().getCommonApi()
                .getTaskList(SpUtils.getString(this, "token", ""),searchKey, type, page + "", "0", VersionUtil.getVersionCode(this), beginTime, endTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Mainbean>() {
            @Override
            public void onCompleted() {
                isFinishing();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                isRunning = false;

                // A failed load-more has no new page to add: the page steps back so the next pull
                // asks for it again, and the rows shown stay as they are.
                if (isLoadMore) {
                    page--;
                    Toast.makeText(MainActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With no earlier success there is nothing to fall back on. An empty shell still
                // lets the local rows show offline.
                if (mainbean == null) {
                    mainbean = new Mainbean();
                    mainbean.setData(new ArrayList<>());
                }

                // isReflushEvent is set by onNewIntent and by ReflushEvent. A failed reload then
                // drops the old server rows, so only local rows remain.
                if (isReflushEvent) {
                    if (mainbean.getData() != null) {
                        mainbean.getData().clear();
                    }
                    isReflushEvent = false;
                }


                // loadLocationData returns nothing while searching, so a failed search shows only
                // what mainbean still held.
                List<Mainbean.DataBean> dataBeans = loadLocationData();
                if (dataBeans != null && dataBeans.size() > 0) {
                    for (Mainbean.DataBean bean : dataBeans) {
                        // mainbean survives from one failure to the next. Each local row is
                        // therefore prepended only when the list doesn't already contain it.
                        if (!mainbean.getData().contains(bean)) {
                            mainbean.getData().add(0, bean);
                        }
                    }
                }

                data = mainbean.getData();
                if (isLoadMore) {
                    if (data == null || data.size() == 0) {
                        page--;

                        Toast.makeText(MainActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        tv_ts.setVisibility(View.GONE);
                        recy_view.setVisibility(View.VISIBLE);
                    }
                    if (datall != null) {
                        datall.addAll(data);
                        if (mainadapter == null) {
                            mainadapter = new Mainadapter(MainActivity.this, datall, 1);

                            // Called by the adapter after a delete. It returns the screen to
                            // normal browsing, setting the same views the delete-cancel button
                            // does.
                            mainadapter.setOnClickDeleteCallback(new Mainadapter.OnClickDeleteCallback() {
                                @Override
                                public void onCallBack() {
                                    if (mainadapter != null) {
                                        mainadapter.setIsshow(false);
                                    }
                                    lltDeleteEdit.setVisibility(View.GONE);
                                    llRecycleBin.setVisibility(View.VISIBLE);
                                    tvDsq.setVisibility(View.VISIBLE);
                                    isClickable = true;
                                    cbb.setChecked(false);
                                    tvDeleteMore.setText("删除多个");
                                }
                            });

                            recy_view.setAdapter(mainadapter);
                        } else {
                            mainadapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty refresh shows a toast during a search. Otherwise the empty hint
                    // replaces the list. datall is cleared in both cases, so stale rows vanish.
                    if (data == null || data.size() == 0) {
                        if (isSearch) {
                            ToastUtils.show(MainActivity.this, "没有搜索结果", Toast.LENGTH_SHORT);
                        } else {
                            tv_ts.setVisibility(View.VISIBLE);
                            recy_view.setVisibility(View.GONE);
                        }
                    } else {
                        tv_ts.setVisibility(View.GONE);
                        recy_view.setVisibility(View.VISIBLE);
                    }
                    // datall is cleared and refilled rather than replaced, because the adapter
                    // holds this same list object.
                    datall.clear();
                    datall.addAll(data);
                    if (mainadapter == null) {

                        mainadapter = new Mainadapter(MainActivity.this, datall, 1);
                        mainadapter.setOnClickDeleteCallback(new Mainadapter.OnClickDeleteCallback() {
                            @Override
                            public void onCallBack() {
                                if (mainadapter != null) {
                                    mainadapter.setIsshow(false);
                                }
                                lltDeleteEdit.setVisibility(View.GONE);
                                llRecycleBin.setVisibility(View.VISIBLE);
                                tvDsq.setVisibility(View.VISIBLE);
                                isClickable = true;
                                cbb.setChecked(false);
                                tvDeleteMore.setText("删除多个");
                            }
                        });
                        recy_view.setAdapter(mainadapter);

                    } else {
                        mainadapter.notifyDataSetChanged();
                    }
                }


                if (mainadapter != null) {

                    // The listeners are set again after every load, each one replacing the last.
                    // They read datall at tap time, so positions always match the rows shown.
                    mainadapter.setOnItemClickListener(new Mainadapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, RelativeLayout itemRoot) {
                            // When ClickFilter.isFastClick returns false, the tap is dropped.
                            if (!ClickFilter.isFastClick()) {
                                return;
                            }


                            if (isClickable) {
                                // Tap order: a row not yet uploaded uploads (or opens offline); a
                                // paused or unsaved row goes through the pay and membership
                                // checks; any other row opens the detail screen unless it sits in
                                // the recycle bin.
                                if (datall.get(position).isNoUpload()) {
                                    uploadLocalTask(datall.get(position), position, itemRoot);
                                } else if (datall.get(position).isNoSave() || datall.get(position).isPause()) {
                                    pausePosition = position;
                                    if (NetUtil.checkNet(MainActivity.this)) {
                                        isPay(true);
                                    } else {
                                        Toast.makeText(MainActivity.this, "当前无网络连接，请检查网络！", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // 回收站任务
                                    if ("1".equals(datall.get(position).getState())) {
                                        ToastUtils.show(MainActivity.this, "该任务在回收站，如需查看详情请先恢复该任务！", 1000);
                                    } else {
                                        adapterRe = itemRoot;
                                        Intent intent = new Intent(MainActivity.this, RenwudetailActivity.class);
                                        intent.putExtra("shopeid", datall.get(position).getId());
                                        intent.putExtra("dataItem", datall.get(position));
                                        intent.putExtra("position", position);
                                        // A specification type of 1 is labelled 抄码; every other
                                        // value is labelled 定装.
                                        intent.putExtra("type", datall.get(position).getSpecification_type() == 1 ? "抄码" : "定装");
                                        // Request code 0. onActivityResult reads the result code
                                        // to remove, flash or update this row.
                                        startActivityForResult(intent, 0);
                                    }
                                }
                            } else {
                                // In selection mode, unsaved, paused and not-uploaded rows can't
                                // be checked. The message differs between the merge bar and the
                                // delete bar.
                                if (mainadapter.isShow()) {
                                    if (ll_cancel.getVisibility() == View.VISIBLE) {
                                        if (datall.get(position).isNoSave() || datall.get(position).isPause() || datall.get(position).isNoUpload()) {
                                            ToastUtils.showShort(MainActivity.this, "该数据未完成，不可合并");
                                            return;
                                        }
                                    } else {
                                        if (datall.get(position).isNoSave() || datall.get(position).isPause() || datall.get(position).isNoUpload()) {
                                            ToastUtils.showShort(MainActivity.this, "该数据未完成，请侧滑删除");
                                            return;
                                        }
                                    }

                                    // The check is toggled first and validated afterwards. In
                                    // merge mode the checked rows must share one customer and
                                    // number at most 50, or the toggle is undone. Example: with 50
                                    // rows checked, checking a 51st makes isCountYes count 51,
                                    // show the limit toast and revert that row.
                                    datall.get(position).setChecked(!datall.get(position).isChecked());
                                    if (ll_cancel.getVisibility() == View.VISIBLE) {
                                        if (isOnecustmer() && isCountYes()) {
                                            mainadapter.notifyItemChanged(position);
                                            tvCombinationCount.setText("(" + selectedCount() + ")");
                                        } else {
                                            datall.get(position).setChecked(!datall.get(position).isChecked());
                                        }
                                    } else {
                                        mainadapter.notifyItemChanged(position);
                                    }
                                }
                            }


                        }
                    });


                    // Long press opens RenwuActivity seeded with the row, and only during normal
                    // browsing.
                    mainadapter.setmOnItemLongPressListener(new Mainadapter.OnItemLongPressListener() {
                        @Override
                        public void onItemLongPress(View view, int position, RelativeLayout itemRoot) {

                            if (isClickable) {

                                Intent intent = new Intent(MainActivity.this, RenwuActivity.class);
                                intent.putExtra("protoBean", datall.get(position));
                                startActivity(intent);

                            }
                        }
                    });

                }
            }

            @Override
            public void onNext(Mainbean mainbeans) {
                mainbean = mainbeans;
                isRunning = false;
                // Local rows are read before the code check, so they are merged into mainbean even
                // if the reply is later rejected.
                List<Mainbean.DataBean> dataBeans = loadLocationData();

                if (dataBeans != null && dataBeans.size() > 0) {
                    // A refresh puts all local rows ahead of the server page. Load-more prepends
                    // only local rows whose id isn't already in datall. loadSaveDate gives all its
                    // rows id -1, so once one of them is shown, none of them is added again.
                    if (!isLoadMore) {
                        if (mainbean.getData() != null) {
                            mainbean.getData().addAll(0, dataBeans);
                        }
                    } else {
                        for (Mainbean.DataBean bean : dataBeans) {
                            if (datall != null && isNotInList(datall, bean)) {
                                mainbean.getData().add(0, bean);

                            }
                        }
                    }
                }

                try {
                    // Only code "200" updates the list. Any other code leaves the screen as it
                    // was.
                    if (mainbeans != null && "200".equals(mainbeans.getCode())) {
                        data = mainbeans.getData();

                        if (isLoadMore) {
                            // An empty load-more page means nothing is left. The page steps back
                            // so the next pull asks for that same page again.
                            if (data == null || data.size() == 0) {
                                page--;

                                Toast.makeText(MainActivity.this, "数据已全部加载", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                tv_ts.setVisibility(View.GONE);
                                recy_view.setVisibility(View.VISIBLE);
                            }
                            if (datall != null) {
                                datall.addAll(data);
                                if (mainadapter == null) {
                                    mainadapter = new Mainadapter(MainActivity.this, datall, 1);
                                    mainadapter.setOnClickDeleteCallback(new Mainadapter.OnClickDeleteCallback() {
                                        @Override
                                        public void onCallBack() {
                                            if (mainadapter != null) {
                                                mainadapter.setIsshow(false);
                                            }
                                            lltDeleteEdit.setVisibility(View.GONE);
                                            llRecycleBin.setVisibility(View.VISIBLE);
                                            tvDsq.setVisibility(View.VISIBLE);
                                            isClickable = true;
                                            cbb.setChecked(false);
                                            tvDeleteMore.setText("删除多个");
                                        }
                                    });
                                    recy_view.setAdapter(mainadapter);
                                } else {
                                    mainadapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (data == null || data.size() == 0) {
                                if (isSearch) {
                                    ToastUtils.show(MainActivity.this, "没有搜索结果", Toast.LENGTH_SHORT);
                                } else {
                                    tv_ts.setVisibility(View.VISIBLE);
                                    recy_view.setVisibility(View.GONE);
                                }
                            } else {
                                tv_ts.setVisibility(View.GONE);
                                recy_view.setVisibility(View.VISIBLE);
                            }
                            datall.clear();
                            // A null page leaves datall empty but still visible through the
                            // existing adapter.
                            if (data != null) {
                                datall.addAll(data);
                            }

                            if (mainadapter == null) {
                                mainadapter = new Mainadapter(MainActivity.this, datall, 1);

                                mainadapter.setOnClickDeleteCallback(new Mainadapter.OnClickDeleteCallback() {
                                    @Override
                                    public void onCallBack() {
                                        if (mainadapter != null) {
                                            mainadapter.setIsshow(false);
                                        }
                                        lltDeleteEdit.setVisibility(View.GONE);
                                        llRecycleBin.setVisibility(View.VISIBLE);
                                        tvDsq.setVisibility(View.VISIBLE);
                                        isClickable = true;
                                        cbb.setChecked(false);
                                        tvDeleteMore.setText("删除多个");
                                    }
                                });
                                recy_view.setAdapter(mainadapter);
                            } else {
                                // The blink listener is added only when the adapter already
                                // exists. It fires after the refreshed rows are laid out.
                                // Only a return with formEndMa arms it; the listener removes itself
                                // once it has flashed the row.
                                if (formEndMa) {
                                    ViewTreeObserver observer = recy_view.getViewTreeObserver();
                                    observer.addOnGlobalLayoutListener(new MyOnGlobalLayoutListener());
                                }
                                mainadapter.notifyDataSetChanged();
                            }


                            // Local rows sit at the top, so the first server row is at index
                            // dataBeans.size(). Example: 2 local rows put the flash on row 2; with
                            // no local rows it goes to row 0.
                            if (formEndMa) {
                                blinkPosition = 0;
                                if (dataBeans != null && dataBeans.size() > 0) {
                                    blinkPosition = dataBeans.size();
                                }
                            }


                        }


                        if (mainadapter != null) {

                            // Same tap routing as the listener set on the offline path. Both must
                            // change together.
                            mainadapter.setOnItemClickListener(new Mainadapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position, RelativeLayout itemRoot) {

                                    if (!ClickFilter.isFastClick()) {
                                        return;
                                    }
                                    if (isClickable) {
                                        if (datall.get(position).isNoUpload()) {
                                            uploadLocalTask(datall.get(position), position, itemRoot);
                                        } else if (datall.get(position).isNoSave() || datall.get(position).isPause()) {
                                            pausePosition = position;
                                            if (NetUtil.checkNet(MainActivity.this)) {
                                                isPay(true);
                                            } else {
                                                Toast.makeText(MainActivity.this, "当前无网络连接，请检查网络！", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // 回收站任务
                                            if ("1".equals(datall.get(position).getState())) {
                                                ToastUtils.show(MainActivity.this, "该任务在回收站，如需查看详情请先恢复该任务！", 1000);
                                            } else {
                                                adapterRe = itemRoot;
                                                Intent intent = new Intent(MainActivity.this, RenwudetailActivity.class);
                                                intent.putExtra("shopeid", datall.get(position).getId());
                                                intent.putExtra("dataItem", datall.get(position));
                                                intent.putExtra("position", position);
                                                intent.putExtra("type", datall.get(position).getSpecification_type() == 1 ? "抄码" : "定装");
                                                startActivityForResult(intent, 0);
                                            }

                                        }
                                    } else {
                                        if (mainadapter.isShow()) {
                                            if (ll_cancel.getVisibility() == View.VISIBLE) {
                                                if (datall.get(position).isNoSave() || datall.get(position).isPause() || datall.get(position).isNoUpload()) {
                                                    ToastUtils.showShort(MainActivity.this, "该数据未完成，不可合并");
                                                    return;
                                                }
                                            } else {
                                                if (datall.get(position).isNoSave() || datall.get(position).isPause() || datall.get(position).isNoUpload()) {
                                                    ToastUtils.showShort(MainActivity.this, "该数据未完成，请侧滑删除");
                                                    return;
                                                }
                                            }


                                            datall.get(position).setChecked(!datall.get(position).isChecked());
                                            if (ll_cancel.getVisibility() == View.VISIBLE) {
                                                if (isOnecustmer() && isCountYes()) {
                                                    mainadapter.notifyItemChanged(position);
                                                    tvCombinationCount.setText("(" + selectedCount() + ")");
                                                } else {
                                                    datall.get(position).setChecked(!datall.get(position).isChecked());
                                                }
                                            } else {
                                                Log.i("ice", "onItemClick: " + position);
                                                mainadapter.notifyItemChanged(position);
                                            }

                                        }

                                    }


                                }
                            });


                            mainadapter.setmOnItemLongPressListener(new Mainadapter.OnItemLongPressListener() {
                                @Override
                                public void onItemLongPress(View view, int position, RelativeLayout itemRoot) {

                                    // The long-press rule is the same as on the offline path.
                                    if (isClickable) {
                                        Intent intent = new Intent(MainActivity.this, RenwuActivity.class);
                                        intent.putExtra("protoBean", datall.get(position));
                                        startActivity(intent);

                                    }


                                }
                            });

                        }


                    }
                } catch (Exception e) {
                    // Any exception while applying the reply is printed. The list then stays as
                    // far as it got.
                    e.printStackTrace();
                }

            }
        });
    }


    private boolean isLoadMore;
    private boolean isSearch;
    private boolean isReflushEvent;

    /**
     * Returns true when no row of the list carries bean's id. Load-more uses it to keep local rows
     * from repeating.
     */
    private boolean isNotInList(List<Mainbean.DataBean> datall, Mainbean.DataBean bean) {
        for (Mainbean.DataBean dataBean : datall) {
            if (dataBean.getId() == bean.getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Online, it posts the local task to new-task-add with pause and noNet set to "1". A 200 reply
     * removes the local copy and reloads the list. Offline, it opens the detail screen for the
     * local row and passes its mid so that screen can find the saved copy.
     */
    private void uploadLocalTask(Mainbean.DataBean dataBean, int position, RelativeLayout itemRoot) {

        String userId = SpUtils.getString(this, "user_id", "");

        if (NetUtil.checkNet(MainActivity.this)) {
            HttpHeaders headers = new HttpHeaders();
            // The upload sends the token as a Bearer header, built from the same stored value that
            // the list request sends unprefixed.
            headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
            HttpParams h = new HttpParams();


            h.put("shop_name", dataBean.getShop_name() + "", true);
            h.put("unit", dataBean.getUnit() + "", true);
            h.put("company", dataBean.getCompany() + "", true);
            h.put("number", dataBean.getNumber() + "", true);
            h.put("customer", dataBean.getCustomer() + "", true);
            h.put("price", dataBean.getPrice() + "", true);
            h.put("remark", dataBean.getRemark() + "", true);
            h.put("address", dataBean.getAddress() + "", true);
            h.put("pause", "1", true);

            // 定装 rows send type 2 together with singleton_weight and total saved in the user's
            // preferences. Any other value sends type 1 without those two fields.
            if (dataBean.getGuige().equals("定装")) {
                h.put("specification_type", "2", true);
                h.put("singleton_weight", SpUtils.getString(this, userId + "singleton_weight", ""), true);
                h.put("total", SpUtils.getString(this, userId + "total", ""), true);
            } else {
                h.put("specification_type", "1", true);
            }
            h.put("content", dataBean.getContent(), true);
            h.put("noNet", "1", true);


            h.put("version", 841, true);

            OkGo.<String>post(MyContants.BASEURL + "user/new-task-add")//
                    .tag(this)//
                    .headers(headers)//
                    .params(h).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String res = response.body();

                    try {
                        JSONObject json = new JSONObject(res);

                        String code = json.getString("code");
                        String userId = SpUtils.getString(MainActivity.this, "user_id", "");
                        String key = userId + "dataList";
                        String savedata = SpUtils.getString(MainActivity.this, key, "");

                        if (code.equals("200")) {
                            // The local copy is deleted by m_id only once the server has taken
                            // the task; after a failure it stays for the next try.
                            SpUtils.putString(MainActivity.this, key, JsonUtils.deleteItem(savedata, dataBean.getMid()));
                            ToastUtils.show(MainActivity.this, "上传完成", Toast.LENGTH_SHORT);
                            EventMessage eventMessage = new EventMessage("刷新");
                            // Calling myEvent with "刷新" reloads page 1, so the uploaded task
                            // reappears as a server row.
                            myEvent(eventMessage);
                        } else {
                            ToastUtils.show(MainActivity.this, "上传失败", Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);

                    Log.e("TAG", "网络提交onError===" + response.getException().getMessage());
                }
            });
        } else {
            // Offline, the row still opens so the user can keep working on the local copy.
            Toast.makeText(this, "无网络，请检查或重试", Toast.LENGTH_SHORT).show();
            adapterRe = itemRoot;
            Log.i("ice", "uploadLocalTask: " + dataBean.getMid());
            Intent intent = new Intent(MainActivity.this, RenwudetailActivity.class);
            intent.putExtra("shopeid", dataBean.getId());
            intent.putExtra("mid", dataBean.getMid() + "");
            intent.putExtra("dataItem", dataBean);
            intent.putExtra("position", position);
            intent.putExtra("type", dataBean.getSpecification_type() == 1 ? "抄码" : "定装");
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Result codes from the detail screen are tested before the request code. The search
        // return (request 100) is therefore reached only with a result code other than 1, 0 and
        // 234.
        if (resultCode == 1) {
            // 1: the task is gone, and the row at the returned position is removed. A missing
            // position extra removes row 0.
            datall.remove(data.getIntExtra("position", 0));
            mainadapter.notifyDataSetChanged();
        } else if (resultCode == 0) {
            // 0: the row shows the highlight drawable for one second, then returns to normal.
            if (adapterRe != null) {
                adapterRe.setBackground(getResources().getDrawable(R.drawable.shape_radioline1));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (adapterRe != null) {
                        adapterRe.setBackground(getResources().getDrawable(R.drawable.shape_radioline));
                    }
                }
            }, 1000);


        } else if (resultCode == 234) {
            // 234: the row was edited. After the same one-second flash, the returned values
            // replace the row's fields, as long as the position is still inside datall.
            isResultCode = true;
            if (adapterRe != null) {
                adapterRe.setBackground(getResources().getDrawable(R.drawable.shape_radioline1));
            }


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapterRe != null) {
                        adapterRe.setBackground(getResources().getDrawable(R.drawable.shape_radioline));
                    }

                    int pos = data.getIntExtra("position", 0);


                    // The size check protects against the list having shrunk during the one-second
                    // delay.
                    if (datall.size() > pos) {
                        String customer = data.getStringExtra("111");
                        String shop_name = data.getStringExtra("222");
                        String number = data.getStringExtra("333");
                        String unit = data.getStringExtra("444");

                        String total = data.getStringExtra("555");
                        String total_weight = data.getStringExtra("666");
                        String company = data.getStringExtra("777");

                        datall.get(pos).setCustomer(customer);
                        datall.get(pos).setShop_name(shop_name);
                        datall.get(pos).setNumber(number);
                        datall.get(pos).setUnit(unit);

                        datall.get(pos).setCompany(company);
                        datall.get(pos).setTotal(total);
                        datall.get(pos).setTotal_weight(total_weight);

                        mainadapter.notifyDataSetChanged();
                    }


                }
            }, 1000);


        } else if (requestCode == 100) {// 搜索返回
            // RESULT_CLEAR resets every search field and loads page 1 unfiltered, like the
            // cancel-search button.
            if (resultCode == SearchActivity.RESULT_CLEAR) {
                beginTime = "";
                endTime = "";
                edsousuo.setText("");
                searchKey = "";
                type = "0";
                tv_search_key.setVisibility(View.GONE);
                isSearch = false;
                isLoadMore = false;
                page = 1;
                network();
            } else {
                beginTime = data.getStringExtra("begin_time");
                endTime = data.getStringExtra("end_time");
                img_cancel_search.setVisibility(View.VISIBLE);

                // type falls back to 3 when SearchActivity sends none.
                type = String.valueOf(data.getIntExtra("type", 3));
                searchKey = data.getStringExtra("searchText");
                String text = searchKey;

                isSearch = true;
                isLoadMore = false;
                page = 1;
                tv_search_key.setVisibility(View.VISIBLE);

                // Long keys are shortened for display only. A key longer than 4 characters shows
                // its first 3 plus "...": "ABCDEFG" shows "ABC...", while a 4-character key shows
                // in full. The server still gets the full key.
                if (searchKey != null && searchKey.length() > 4) {

                    text = searchKey.substring(0, 3) + "...";
                }

                if (!TextUtils.isEmpty(searchKey)) {
                    if (!TextUtils.isEmpty(beginTime)) {

                        // Key and dates: the banner and the search box show the shortened key and
                        // both dates as yyyy.MM.dd.
                        tv_search_key.setText(String.format("以下是%s为“%s”，起止时间为“%s”的搜索结果", "3".equals(type) ? "商品名称" : "2".equals(type) ? "客户名称" : "厂号",
                                text, TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")));
                        edsousuo.setText(text + "," + TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));

                    } else {

                        // Key only: the banner and the box show the full key.
                        tv_search_key.setText(String.format("以下是%s为“%s”的搜索结果", "3".equals(type) ? "商品名称" : "2".equals(type) ? "客户名称" : "厂号", searchKey));
                        edsousuo.setText(searchKey);
                    }
                } else {

                    // Dates only: the banner names 起止时间. type is forced back to "0" so the request
                    // filters by date alone.
                    edsousuo.setText(TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
                    tv_search_key.setText(String.format("以下是%s为“%s”的搜索结果", "起止时间", TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd") + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")));

                    type = "0";

                }
                network();
            }
        }
    }


    private void initView() {


        linearLayoutManager = new LinearLayoutManager(this);
        text_title = findViewById(R.id.text_title);
        tv_search_key = findViewById(R.id.tv_search_key);
        rl_gc = findViewById(R.id.rl_gc);
        nested_view = findViewById(R.id.nested_view);
        text_date = findViewById(R.id.text_date);
        text_name = findViewById(R.id.text_name);
        tvCombinationCount = findViewById(R.id.tvCombinationCount);
        recy_view = findViewById(R.id.recy_view);

        spring_view = findViewById(R.id.spring_view);
        edsousuo = findViewById(R.id.edsousao);
        login_sso = findViewById(R.id.login_sso);
        tv_ts = findViewById(R.id.tv_ts);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_next = findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        linerss = findViewById(R.id.linerss);
        ll_cancel = findViewById(R.id.ll_cancel);

        spring_view.setType(SpringView.Type.FOLLOW);
        login_sso.setOnClickListener(this);

        text_jianjie = findViewById(R.id.text_jianjie);
        text_jianjie.setOnClickListener(this);

        text_name.setOnClickListener(this);

        recy_view.setLayoutManager(linearLayoutManager);

        // The list sits inside nested_view. Its own nested scrolling is off, so nested_view does
        // the scrolling that initRecyclerViewListener watches.
        recy_view.setNestedScrollingEnabled(false);

        initRecyclerViewListener();

        ((SimpleItemAnimator) recy_view.getItemAnimator()).setSupportsChangeAnimations(false);


        // The menu layout is inflated on its own. Its entries are looked up on layoutView, not on
        // the activity.
        LinearLayout layoutView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_mainpopuwindow, null);

        tv_intro = layoutView.findViewById(R.id.tv_intro);
        tv_paixu = layoutView.findViewById(R.id.tv_paixu);
        tv_change_phone = layoutView.findViewById(R.id.tv_change_phone);
        tv_cancel_user = layoutView.findViewById(R.id.tv_cancel_user);
        tv_yinsi = layoutView.findViewById(R.id.tv_yinsi);
        tv_xieyi = layoutView.findViewById(R.id.tv_xieyi);
        tv_tuichu = layoutView.findViewById(R.id.tv_tuichu);
        tv_update = layoutView.findViewById(R.id.tv_update);
        tv_bak = layoutView.findViewById(R.id.tv_bak);
        bg_update_hint = layoutView.findViewById(R.id.bg_update_hint);

        img_cancel_search = findViewById(R.id.img_cancel_search);
        item_messagePrivate_hint = findViewById(R.id.item_messagePrivate_hint);

        llRecycleBin = findViewById(R.id.llRecycleBin);
        llTaskChoice = findViewById(R.id.llTaskChoice);
        llRecycleChoice = findViewById(R.id.llRecycleChoice);
        tvRestore = findViewById(R.id.tvRestore);
        tvDelete = findViewById(R.id.tvDelete);
        tvDsq = findViewById(R.id.tv_dsq);
        iv_top = findViewById(R.id.iv_top);
        text_vip = findViewById(R.id.text_vip);

        text_vip.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvDsq.setOnClickListener(this);
        iv_top.setOnClickListener(this);
        llRecycleBin.setOnClickListener(this);

        // The fourth argument makes the popup focusable, so back presses close it too.
        basePopupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        basePopupWindow.setTouchable(true);
        basePopupWindow.setOutsideTouchable(true);
        //  点击其他地方消失
        basePopupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));


        //获取当前系统的日期
        text_date.setText(df.format(System.currentTimeMillis()));
        //判断是否存在登录名字的
        String user_name = SpUtils.getString(this, "user_name", null);
        // The greeting is only set when a user name was stored at login.
        if (user_name != null) {
            text_name.setText("Hi," + user_name);
        }

        text_title.setText("迅捷抄码器V8.4.1");

        findViewById(R.id.llt_delete_more).setOnClickListener(this);
        findViewById(R.id.llt_delete_cancel).setOnClickListener(this);
        img_cancel_search.setOnClickListener(this);
        lltDeleteEdit = findViewById(R.id.llt_delete_edit);
        cbb = findViewById(R.id.cbb);
        // Select-all only flips the flags, so the whole adapter is redrawn afterwards.
        cbb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    allChecked();
                } else {
                    resetChecked();
                }

                if (mainadapter != null) {
                    mainadapter.notifyDataSetChanged();
                }
            }
        });
        tvDeleteMore = findViewById(R.id.tv_delete_more);


        // Clears isZX in BBconfig, then runs a manual check. isShow true shows the dialog whatever
        // first_notice_update holds, and btnClose false skips the ad request.
        tv_update.setOnClickListener(v -> {

            // commit writes synchronously, so the flag is stored before networkBB runs.
            getSharedPreferences("BBconfig", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("isZX", false)
                    .commit();
            networkBB(false, true);
        });

        tv_bak.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, BackupActivity.class));
            basePopupWindow.dismiss();
        });
    }

    private void initListener() {

        // Undoes the dimming applied when text_name opens the popup.
        basePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //  设置背景颜色变化
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        // Records the click, closes the popup and opens the share page. Without shareData the page
        // opens without url, title or id extras.
        rl_gc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestData();//记录统计
                basePopupWindow.dismiss();
                Intent intent = new Intent(MainActivity.this, ShareAdverWebActivity.class);
                if (shareData != null) {
                    intent.putExtra("url", shareData.getShare_url());
                    intent.putExtra("title", shareData.getShare_title());
                    intent.putExtra("share_id", shareData.getShare_id());
                }
                startActivity(intent);
            }
        });

        tv_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, JieShaoActivity.class);
                startActivity(intent);
            }
        });
        tv_paixu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password needs a bound mobile. Without user_mobile a toast and the
                // binding dialog appear, and the popup stays open.
                String user_mobile = SpUtils.getString(MainActivity.this, "user_mobile", null);
                if (!TextUtils.isEmpty(user_mobile)) {
                    Intent intent = new Intent(MainActivity.this, AlterActivity.class);
                    startActivity(intent);
                    basePopupWindow.dismiss();
                } else {
                    ToastUtils.showShort(MainActivity.this, "您未绑定手机号，无法修改密码");
                    showBindDialog();
                }

            }
        });
        tv_change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the phone number has the same bound-mobile requirement as changing the
                // password.
                String user_mobile = SpUtils.getString(MainActivity.this, "user_mobile", null);
                if (!TextUtils.isEmpty(user_mobile)) {
                    //更换手机号
                    Intent intent = new Intent(MainActivity.this, ModifyPhoneActivity.class);
                    startActivity(intent);
                    basePopupWindow.dismiss();
                } else {
                    ToastUtils.showShort(MainActivity.this, "您未绑定手机号，无法更换手机号");
                    showBindDialog();
                }
            }
        });

        tv_cancel_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelUserDialog();
                basePopupWindow.dismiss();
            }
        });
        tv_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Bangzhu2Activity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", "privacyAgreement.html");
                startActivity(intent);
            }
        });
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Bangzhu2Activity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", "userAgreement.html");
                startActivity(intent);
            }
        });

        tv_tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout resets the login preferences and restores the window alpha itself. It
                // then opens the login screen, finishes this activity and calls
                // removeAllActivitys.
                SpUtils.putBoolean(MainActivity.this, "WX", false);
                SpUtils.putString(MainActivity.this, "renwu", "0");
                SpUtils.putString(MainActivity.this, "UID", "");
                SpUtils.putString(MainActivity.this, "wx_name", "");
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                SpUtils.putBoolean(MainActivity.this, "bool", false);
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

                removeAllActivitys();


            }
        });
        edsousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The search screen receives the current key and answers under request code 100.
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("searchText", searchKey);
                startActivityForResult(intent, 100);

            }
        });

        spring_view.setFooter(new DefaultFooter(this));
        spring_view.setHeader(new DefaultHeader(this));
        spring_view.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                KLog.i("----------isRunning:" + isRunning);
                // A refresh goes back to page 1 and clears formEndMa so no row flashes. Offline it
                // only shows a centred toast, and the list stays as it is.
                page = 1;
                isLoadMore = false;
                if (NetUtil.checkNet(MainActivity.this)) {
                    formEndMa = false;
                    network();
                    tvCombinationCount.setText("(0)");
                } else {
                    Toast toast = Toast.makeText(MainActivity.this, "网络连接失败，请检查网络！",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // Called right away in both handlers, so the spinner stops before the request
                // answers.
                spring_view.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                if (NetUtil.checkNet(MainActivity.this)) {
                    formEndMa = false;
                    // The page is advanced before the request. network steps it back when that
                    // page fails or comes back empty.
                    page += 1;
                    isLoadMore = true;
                    network();

                } else {
                    Toast toast = Toast.makeText(MainActivity.this, "网络连接失败，请检查网络！",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                spring_view.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Records a share click, but only when share id, status and update time aren't empty strings;
     * null values pass this test. The reply is ignored.
     */
    private void RequestData() {
        if (shareData == null) return;

        if (!"".equals(shareData.getShare_id()) && !"".equals(shareData.getShare_status()) && !"".equals(shareData.getShare_updated())) {
            RetrofitClient.getInstance().getCommonApi()
                    .Record("Bearer " + SpUtils.getString(this, "token", ""), shareData.getUser_id(), shareData.getShare_id(), shareData.getShare_updated(), 841)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RecordBean>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(RecordBean recordBean) {
                }
            });
        }

    }

    //刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(EventMessage msg) {
        // Both messages reload page 1 in the same way, and search filters are left unchanged. Any
        // other message is ignored.
        String message = msg.getMsg();
        if ("回收站刷新".equals(message)){

            page = 1;
            isLoadMore = false;
            network();
        }else if ("刷新".equals(message)) {
            page = 1;
            isLoadMore = false;
            network();
        }

    }

    /** The weights editor saved: page 1 again; offline, the local rows are read afresh, as after onNewIntent. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(ReflushEvent msg) {
        page = 1;
        isLoadMore = false;
        isReflushEvent = true;
        network();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(EventBean msg) {
        // Only "clickhomekey" has an effect: it sets isEvent.
        if (msg.getMsg().equals("clickhomekey")) {
            isEvent = true;
        }
    }

    SimpleDateFormat df;


    private MainShareInfoBean.DataBean shareData;


    /**
     * Checks that every checked row has the same customer as the first checked row, and leaves
     * that name in coustomername for the merge screen. It returns true when nothing is checked
     * (coustomername is then ""). A mismatch shows a toast and returns false.
     */
    private boolean isOnecustmer() {


        boolean isOne = false;
        coustomername = "";
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {

                if (datall.get(i).isChecked()) {


                    if (!isOne && TextUtils.isEmpty(coustomername)) {
                        isOne = true;
                        coustomername = datall.get(i).getCustomer();
                    } else {
                        if (coustomername.equals(datall.get(i).getCustomer())) {

                        } else {
                            ToastUtils.showShort(this, "不是同一客户，不能合并");
                            return false;
                        }
                    }
                }
            }
        }


        return true;
    }

    /**
     * Returns the company of the first checked row that has one, or "" when none does. The value
     * is also kept in the company field.
     */
    private String getOneCompanyName() {
        company = "";
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked() && (!TextUtils.isEmpty(datall.get(i).getCompany()))) {
                    company = datall.get(i).getCompany();
                    break;
                }
            }
        }
        return company;
    }


    /**
     * Only the upper limit is enforced here, so a single check is allowed while toggling.
     * checkcount enforces the lower limit when the merge starts.
     */
    private boolean isCountYes() {

        int count = 0;

        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {
                    count++;
                }
            }
        }
        if (count > 50) {
            ToastUtils.showShort(this, "最多只可合并50个任务");
            return false;
        }

        return true;
    }

    /**
     * Final merge check: between 2 and 50 rows checked, none paused or unsaved. Example: 0 checked
     * shows the select-first toast; 1 checked shows the at-least-2 toast; 51 checked shows the
     * limit toast.
     */
    private boolean checkcount() {
        int count = 0;

        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {
                    count++;
                    if (datall.get(i).isPause() || datall.get(i).isNoSave()) {
                        ToastUtils.showShort(this, "该数据未完成，不可合并");
                        return false;
                    }
                }
            }
        }


        if (count <= 0) {
            ToastUtils.showShort(this, "请先选择账单");
            return false;
        } else if (count < 2) {
            ToastUtils.showShort(this, "无法合并，至少2个任务才能合并");
            return false;
        } else if (count > 50) {
            ToastUtils.showShort(this, "最多只可合并50个任务");
            return false;
        }


        return true;
    }

    private int selectedCount() {
        int count = 0;

        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }



    private String company;

    /**
     * Walks datall once. It collects checked ids, sums their total fields into count and takes the
     * first checked shop name as goodname. A comma follows each id except one at the list's last
     * position: ids 5 and 9, with 9 as the last row, give "5,9". Totals "3" and "4" make count 7.
     * Integer.parseInt throws on a non-numeric total.
     */
    private String getCheckedIds() {
        count = 0;
        goodname = null;
        StringBuilder ids = new StringBuilder();
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {

                    if (TextUtils.isEmpty(goodname)) {
                        goodname = datall.get(i).getShop_name();
                    }

                    String total = datall.get(i).getTotal();
                    count += Integer.parseInt(total);

                    if (i != (datall.size() - 1)) {
                        ids.append(datall.get(i).getId() + ",");
                    } else {
                        ids.append("" + datall.get(i).getId());
                    }
                }
            }
        }


        return ids.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Merge mode is refused while the delete bar is open. Entering it shows checkboxes and
            // turns taps into check toggles.
            case R.id.text_jianjie:
                if (lltDeleteEdit.getVisibility() == View.VISIBLE){
                    Toast.makeText(this, "删除中不能合并", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mainadapter != null) {
                    mainadapter.setIsshow(true);
                }

                linerss.setVisibility(View.GONE);
                ll_cancel.setVisibility(View.VISIBLE);
                lltDeleteEdit.setVisibility(View.GONE);
                isClickable = false;
                break;
            // Leaving merge mode clears every check and the counter.
            case R.id.tv_cancel:

                if (mainadapter != null) {
                    mainadapter.setIsshow(false);
                }

                linerss.setVisibility(View.VISIBLE);
                ll_cancel.setVisibility(View.GONE);
                isClickable = true;
                tvCombinationCount.setText("(0)");
                resetChecked();
                break;
            // isOnecustmer runs first, and && skips checkcount when customers differ.
            // getCheckedIds is called in the id extra before count and goodname are read, so those
            // extras carry values filled by that same call.
            case R.id.tv_next:
                //判断是否同一客户，相同公司名字
                if (isOnecustmer() && checkcount()) {
                    //跳转到另一个界面
                    Intent intent = new Intent(MainActivity.this, MergeOrderActivity.class);
                    intent.putExtra("title", getOneCompanyName());
                    intent.putExtra("id", getCheckedIds());
                    intent.putExtra("date", MyUtils.getCurrentDate());
                    intent.putExtra("customer", coustomername);
                    intent.putExtra("goodname", goodname);
                    intent.putExtra("count", count + "件");
                    startActivity(intent);

                    // Analytics event for a merge that passed both checks.
                    MobclickAgent.onEvent(this, "click_merge");

                }

                break;
            case R.id.text_name:
                // Opens the menu below the name and dims the window; the dismiss listener restores
                // it.
                basePopupWindow.showAsDropDown(v);
                //设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                break;
            case R.id.login_sso:
                startActivity(new Intent(MainActivity.this, RenwuActivity.class));

                break;
            case R.id.llRecycleBin:
                startActivity(new Intent(this, RecycleBinActivity.class));
                break;
            // Cancel-search: clears the key, type, dates and banner, then reloads page 1
            // unfiltered.
            case R.id.img_cancel_search:
                img_cancel_search.setVisibility(View.GONE);
                edsousuo.setText("");
                searchKey = "";
                type = "0";
                tv_search_key.setVisibility(View.GONE);
                tv_search_key.setText("");
                isSearch = false;
                isLoadMore = false;
                page = 1;
                beginTime = "";
                endTime = "";
                network();
                break;

            case R.id.tv_dsq:
                startActivity(new Intent(this, DianShuQiActivity.class));
                break;
            // The first tap enters delete selection. A second tap, while checkboxes show, asks the
            // adapter for its delete dialog and passes whether select-all is on.
            case R.id.llt_delete_more:
                tvDeleteMore.setText("删除选中");
                llRecycleBin.setVisibility(View.INVISIBLE);
                tvDsq.setVisibility(View.GONE);
                if (mainadapter != null) {
                    if (mainadapter.isShow()) {
                        mainadapter.deleteDialog(Gravity.CENTER, cbb.isChecked());
                    } else {
                        if (mainadapter != null) {
                            mainadapter.setIsshow(true);
                        }
                        isClickable = false;
                        lltDeleteEdit.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Leaves delete mode, restores the hidden buttons and clears every check.
            case R.id.llt_delete_cancel:
                if (mainadapter != null) {
                    mainadapter.setIsshow(false);
                }
                lltDeleteEdit.setVisibility(View.GONE);
                llRecycleBin.setVisibility(View.VISIBLE);
                tvDsq.setVisibility(View.VISIBLE);
                isClickable = true;
                cbb.setChecked(false);
                tvDeleteMore.setText("删除多个");
                resetChecked();
                break;
            case R.id.iv_top:
                // Scrolls the outer scroll view, not the list; the scroll listener would hide the
                // button as well.
                nested_view.smoothScrollTo(0,0);
                iv_top.setVisibility(View.GONE);
                break;
            case R.id.text_vip:
                startActivity(new Intent(this, MemberCenterActivity.class));
                break;
        }

    }

    /**
     * Only the flags change. Callers redraw the adapter themselves.
     */
    private void resetChecked() {
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                datall.get(i).setChecked(false);
            }
        }
    }

    private void allChecked() {
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                datall.get(i).setChecked(true);
            }
        }
    }


    @Override
    protected void onRestart() {

        // Share info is fetched again each time the activity comes back after being stopped.
        networkShareUser();

        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume refreshes the pay switch, membership and free-task count with isPaused
        // false, so no screen opens from here.
        isPay(false);
        getVipInfo(false);

        getFreeTaskList();
    }


    // App Indexing API client
    private GoogleApiClient client;

    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client connects before the page view is started, and the view is ended before it
        // disconnects.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());

    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    private long preTime;

    @Override
    public void onBackPressed() {

        EventMessage eventMessage = new EventMessage("back");
        // Every back press posts a sticky "back" message, including a press that doesn't exit.
        EventBus.getDefault().postSticky(eventMessage);


        // A second press within 2000 ms exits. preTime starts at 0, so the first press always
        // shows the toast. Example: a press at t and another at t+1500 exits; a press at t+2500
        // shows the toast again and restarts the window.
        if (System.currentTimeMillis() > preTime + 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            preTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();

            realBack();

        }

    }


    /**
     * Turns the per-user srmdatelist JSON into rows. Each row gets id -1, type 1 and its title as
     * shop name. State 0 marks it unsaved and state 1 paused; any other state sets neither flag.
     * Missing or empty JSON gives an empty list.
     */
    private List<Mainbean.DataBean> loadSaveDate() {

        List<Mainbean.DataBean> dataBeans = new ArrayList<>();
        String savedJson = SpUtils.getString(this, SpUtils.getString(this, "user_id", "") + "srmdatelist", null);
        if (TextUtils.isEmpty(savedJson)){
            return dataBeans;
        }
        List<SaveSrmBean> saveSrmBeans = JSON.parseArray(savedJson, SaveSrmBean.class);
        if (saveSrmBeans != null && saveSrmBeans.size() != 0) {

            for (SaveSrmBean bean : saveSrmBeans) {

                Mainbean.DataBean listBean = new Mainbean.DataBean();

                listBean.setAdd_time(bean.getAdd_time());
                listBean.setCompany(bean.getCompany());
                listBean.setCreated_at(bean.getCreated_at());
                listBean.setCustomer(bean.getCustomer());
                listBean.setNumber(bean.getNumber());
                listBean.setShop_name(bean.getTitle());
                listBean.setTotal(String.valueOf(bean.getTotal()));
                listBean.setTotal_weight(bean.getTotal_weight());
                listBean.setUnit(bean.getUnit());
                listBean.setSpecification_type(1);
                listBean.setPrice(bean.getPrice());
                listBean.setId(-1);
                listBean.setMid(bean.getM_id());

                if (bean.getState() == 0) {
                    listBean.setNoSave(true);
                }
                if (bean.getState() == 1) {
                    listBean.setPause(true);
                }

                dataBeans.add(listBean);
            }

        }
        return dataBeans;
    }

    /**
     * Flashes the row at blinkPosition twice: highlight at 300 ms, normal at 1000 ms, highlight
     * again at 1700 ms and normal at 2400 ms.
     */
    private class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            if (formEndMa && blinkPosition > - 1) {

                View itemView = recy_view.getLayoutManager().findViewByPosition(blinkPosition);

                // A row that isn't laid out, such as one off screen, leaves the listener
                // registered. It tries again on the next layout pass.
                if (itemView == null) {
                    return;
                }

                RelativeLayout itemRoot = itemView.findViewById(R.id.aaaaaaaaa);

                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemRoot != null) {

                            itemRoot.setBackground(getResources().getDrawable(R.drawable.shape_radioline1));
                        }
                    }
                }, 300);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemRoot != null) {

                            itemRoot.setBackground(getResources().getDrawable(R.drawable.shape_radioline));
                        }
                    }
                }, 1000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemRoot != null) {

                            itemRoot.setBackground(getResources().getDrawable(R.drawable.shape_radioline1));
                        }
                    }
                }, 1700);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (itemRoot != null) {

                            itemRoot.setBackground(getResources().getDrawable(R.drawable.shape_radioline));
                        }
                    }
                }, 2400);

                // The reset and removal happen only after the flashes are scheduled, so each
                // return flashes the row once.
                blinkPosition = - 1;
                formEndMa = false;
                recy_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    private void initRecyclerViewListener() {

        nested_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The back-to-top button shows once nested_view has scrolled 250 px or more.
                iv_top.setVisibility(scrollY < 250 ? View.GONE : View.VISIBLE);

            }
        });
    }


    /**
     * Reads the server's pay switch (apply) and stores it as is_pay. With apply 1 the membership
     * label replaces the date; otherwise the date shows. isPaused true comes from a tap on a
     * paused row: with pay on it continues to getVipInfo(true), with pay off it opens
     * ShurumaActivity directly. Errors change nothing.
     */
    private void isPay(Boolean isPaused) {
        RetrofitClient.getInstance().getCommonApi()
                .isPay(841)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<IsPayBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(IsPayBean isPayBean) {

                if (isPayBean != null && "200".equals(isPayBean.getCode())) {
                    if (isPayBean.getData() != null) {
                        SpUtils.putInt(MainActivity.this, "is_pay", isPayBean.getData().getApply());

                        // 1 为开启收费
                        if (isPayBean.getData().getApply() == 1) {
                            int is_vip = SpUtils.getInt(MainActivity.this, "is_vip", 0);
                            if (is_vip == 0) {
                                text_vip.setText("请购买会员");
                            } else {
                                text_vip.setText("我的会员");
                            }
                            text_vip.setVisibility(View.VISIBLE);
                            text_date.setVisibility(View.GONE);
                            if (isPaused) {
                                getVipInfo(true);
                            }
                        } else {
                            text_date.setVisibility(View.VISIBLE);
                            text_vip.setVisibility(View.GONE);

                            if (isPaused) {
                                Intent intent = new Intent(MainActivity.this, ShurumaActivity.class);
                                intent.putExtra("position", pausePosition);
                                startActivity(intent);
                            }

                        }

                    }

                }
            }
        });

    }

    /**
     * Stores has_free as true when the returned count is above 0. Code 402 forces false. A count
     * that doesn't parse leaves the stored value unchanged.
     */
    private void getFreeTaskList() {

        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
        HttpParams h = new HttpParams();
        h.put("version", 841, true);

        OkGo.<String>get(MyContants.BASEURL + "user/user-free-num")//
                .tag(this)//
                .headers(headers)//
                .params(h).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String res = response.body();
                    BaseBean bean = JSON.parseObject(res, BaseBean.class);
                    if ("200".equals(bean.getCode())) {
                        if (bean.getData() != null) {
                            try {
                                int i = Integer.parseInt(bean.getData());
                                SpUtils.putBoolean(MainActivity.this, "has_free", i > 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    } else if ("402".equals(bean.getCode())) {
                        SpUtils.putBoolean(MainActivity.this, "has_free", false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
            }

        });


    }

    /**
     * Empty data means no membership: is_vip becomes 0 and vip_time is cleared. Non-empty data is
     * stored as vip_time with is_vip 1. With isPaused, a member, or any user while pay is off,
     * moves on to ShurumaActivity; a non-member with pay on gets the membership dialog instead.
     */
    private void getVipInfo(boolean isPaused) {
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));

        HttpParams h = new HttpParams();
        h.put("version", 841, true);


        OkGo.<String>get(MyContants.BASEURL + "user/get-use-vip-time")//
                .tag(this)//
                .headers(headers)//
                .params(h).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String res = response.body();
                    BaseBean bean = JSON.parseObject(res, BaseBean.class);
                    if (bean != null && "200".equals(bean.getCode())) {
                        // is_pay is read from preferences, so it reflects whichever isPay reply
                        // was stored last.
                        int is_pay = SpUtils.getInt(MainActivity.this, "is_pay", 0);
                        String data = bean.getData();

                        if (TextUtils.isEmpty(data)) {
                            SpUtils.putInt(MainActivity.this, "is_vip", 0);
                            SpUtils.putString(MainActivity.this, "vip_time", "");
                            if (isPaused) {
                                if (is_pay == 1) {
                                    vipDialog();
                                } else {
                                    Intent intent = new Intent(MainActivity.this, ShurumaActivity.class);
                                    intent.putExtra("position", pausePosition);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            SpUtils.putInt(MainActivity.this, "is_vip", 1);
                            SpUtils.putString(MainActivity.this, "vip_time", data);
                            if (isPaused) {
                                Intent intent = new Intent(MainActivity.this, ShurumaActivity.class);
                                intent.putExtra("position", pausePosition);
                                startActivity(intent);
                            }
                        }

                        // The label is refreshed only when pay is on; this code never hides it.
                        if (is_pay == 1) {
                            int is_vip = SpUtils.getInt(MainActivity.this, "is_vip", 0);
                            if (is_vip == 0) {
                                text_vip.setText("请购买会员");
                            } else {
                                text_vip.setText("我的会员");
                            }
                            text_vip.setVisibility(View.VISIBLE);
                        }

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


    /**
     * Runs only when a unionid is stored and the WX flag is set. A message other than 1 opens the
     * mobile-binding dialog.
     */
    private void checkWxIsBind() {
        String unionId = SpUtils.getString(this, "unionid", null);
        Boolean isWxLogin = SpUtils.getBoolean(this, "WX", false);

        if (TextUtils.isEmpty(unionId) || !isWxLogin) {
            return;
        }
        HttpParams h = new HttpParams();
        h.put("wx_unionid", unionId, true);
        h.put("version", 841, true);

        OkGo.<String>post(MyContants.BASEURL + "is-bind-mobile")//
                .tag(this)//
                .params(h).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String res = response.body();

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int message = jsonObject.getInt("message");
                    if (message != 1) {
                        //未绑定手机
                        showBindDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }
        });
    }

    private void showBindDialog() {
        // Centred, 300 dp wide and cancelable by an outside touch. Only the confirm button is
        // wired, and it opens BindMobileActivity.
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_bind)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity.CENTER)
                .setAnimation(R.style.Alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        dialog.getView(R.id.tv_yes_jd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //去绑定手机号
                startActivity(new Intent(MainActivity.this, BindMobileActivity.class));
                dialog.dismiss();
            }
        });

    }


    /**
     * Full-screen membership prompt that can't be cancelled by back or an outside touch. ok opens
     * the member center; no just closes it.
     */
    private void vipDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_vip, null);
        ButterKnife.bind(this, view);
        final Dialog mDialog = new Dialog(this, R.style.MyDialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = MyUtils.getScreenWidth(this);
        lp.height = MyUtils.getScreenHeight(this);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);


        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                startActivity(new Intent(MainActivity.this, MemberCenterActivity.class));
            }
        });

        mDialog.show();
    }

    /**
     * First of two confirmations. Its ok opens the second, whose ok calls cancelUser.
     */
    private void showCancelUserDialog() {


        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancle_user, null);
        ButterKnife.bind(this, view);
        final Dialog mDialog = new Dialog(this, R.style.MyDialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = MyUtils.getScreenWidth(this);
        lp.height = MyUtils.getScreenHeight(this);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);


        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showCancelUserDialog2();
            }
        });

        mDialog.show();
    }

    private void showCancelUserDialog2() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancle_user, null);
        ButterKnife.bind(this, view);
        TextView tvContent = view.findViewById(R.id.tv_content);
        // Reuses the same layout and only changes the text, asking for a second confirmation.
        tvContent.setText("请您再次确定，是否注销该账号");
        final Dialog mDialog = new Dialog(this, R.style.MyDialog);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = MyUtils.getScreenWidth(this);
        lp.height = MyUtils.getScreenHeight(this);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);


        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                cancelUser();
            }
        });
        mDialog.show();
    }

    /**
     * On code 200 it shows a toast, clears the login preferences as logout does and returns to
     * login. Any other code, a parse failure or a network error shows the failure toast.
     */
    private void cancelUser() {
        HttpParams params = new HttpParams();
        params.put("version", 841, true);
        params.put("token", SpUtils.getString("token", ""), true);

        OkGo.<String>get(MyContants.BASEURL + "user/clear-user")//
                .params(params).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String res = response.body();

                        try {
                            BaseBean bean = JSON.parseObject(res, BaseBean.class);
                            if ("200".equals(bean.getCode())) {
                                ToastUtils.showShort(MainActivity.this, "注销成功");
                                SpUtils.putBoolean(MainActivity.this, "WX", false);
                                SpUtils.putString(MainActivity.this, "renwu", "0");
                                SpUtils.putString(MainActivity.this, "UID", "");
                                SpUtils.putString(MainActivity.this, "wx_name", "");

                                SpUtils.putBoolean(MainActivity.this, "bool", false);
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();

                                removeAllActivitys();
                            } else {
                                ToastUtils.showShort(MainActivity.this, "注销失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort(MainActivity.this, "注销失败，请重试");
                        }


                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showShort(MainActivity.this, "注销失败，请重试");
                    }
                });

    }

    /**
     * 检索是否有未读的备份邮件通知
     */
    private void getBackupNotice(){
        HttpParams h = new HttpParams();
        h.put("version", 841, true);

        // The token is sent in the query string, with version as a parameter.
        OkGo.<String>get(MyContants.BASEURL + "user/bak-mail-notice?token=" + SpUtils.getString(this,"token",null))//
                .tag(this)
                .params(h)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try {
                            Log.e("OkGo-suc",response.body());
                            String body = response.body();
                            com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(body);
                            if(obj!=null && "200".equals(obj.getString("code"))){
                                com.alibaba.fastjson.JSONObject data = obj.getJSONObject("data");
                                // show must be 1 for the dialog. A reply without show fails on
                                // unboxing and is caught below. ok in the dialog opens the backup
                                // screen.
                                boolean show = data.getInteger("show") == 1;
                                if(show){
                                    new BackupNoticeDialog.Builder(MainActivity.this)
                                            .setDesc(data.getString("msg"))
                                            .setOnClickListener((dialog, ok) -> {
                                                dialog.dismiss();
                                                if(ok){
                                                    startActivity(new Intent(MainActivity.this,BackupActivity.class));
                                                }
                                            })
                                            .show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }
}
