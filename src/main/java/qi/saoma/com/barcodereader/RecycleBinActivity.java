/*
 * Shows the user's recycled tasks as a paged list and lets them pick rows to restore or delete for
 * good. Startup runs refreshToken, which renews the stored token when it is close to expiry and
 * then, in most outcomes, calls network() to load the first page. network() sends the current
 * filters (searchKey, type, page, time range) and either appends the page to datall or replaces
 * its contents. The adapter holds that same list by reference. Pull-to-refresh, load-more, results
 * from SearchActivity and EventBus events all work the same way: they adjust the paging and filter
 * fields, then call network(). The restore and delete buttons switch the adapter into selection
 * mode; confirming hands the checked rows to one of the adapter's dialogs, and the adapter's
 * delete callback switches the screen back.
 */
package qi.saoma.com.barcodereader;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.socks.library.KLog;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.adapter.Mainadapter;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.EventMessage;
import qi.saoma.com.barcodereader.bean.MainShareInfoBean;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.bean.RecordBean;
import qi.saoma.com.barcodereader.bean.ReflushEvent;
import qi.saoma.com.barcodereader.bean.RefreshToken;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.NetUtil;
import qi.saoma.com.barcodereader.utils.RetrofitClient;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.TimeFormatUtil;
import qi.saoma.com.barcodereader.utils.ToastUtils;
import qi.saoma.com.barcodereader.utils.UMUtils;
import qi.saoma.com.barcodereader.utils.VersionUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecycleBinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same list instance handed to Mainadapter in initView, so it is only changed in place (clear,
     * addAll, remove) and followed by a notify call; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<Mainbean.DataBean> datall = new ArrayList<>();
    private Mainadapter mainadapter;

    private SpringView spring_view;
    private RecyclerView recy_view;
    private TextView edsousuo;
    private TextView tv_search_key;
    private LinearLayout liner_two;

    /**
     * Written by isOnecustmer with the customer of the first checked row.
     */
    private String coustomername;
    private String company;
    /**
     * Written by getCheckedIds as the sum of the checked rows' totals; goodname is written there
     * too.
     */
    private int count;
    private String goodname;

    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * Tells the next network() response whether to append to datall (true) or replace it (false);
     * set just before each request.
     */
    private boolean isLoadMore;
    private RelativeLayout adapterRe;
    /**
     * beginTime, endTime and searchKey are sent with every list request; all three go back to
     * empty strings when a search is cleared.
     */
    private String beginTime = "";
    private String endTime = "";
    private String searchKey = "";
    /**
     * The page most recently returned by the list request, before it is merged into datall.
     */
    private List<Mainbean.DataBean> data;
    SimpleDateFormat df;
    private int clickPosition;
    private TextView img_cancel_search;
    /**
     * Decides what an empty first page means: with a search active a toast is shown over an
     * emptied list, otherwise the empty-state view replaces the list.
     */
    private boolean isSearch;
    /**
     * Filled by networkShareUser and dereferenced by RequestData, so RequestData needs a
     * successful share-info response first.
     */
    private MainShareInfoBean.DataBean shareData;
    private long preTime;
    /**
     * Built in onCreate and connected in onStart, so it must exist before the first onStart.
     */
    private GoogleApiClient client;
    /**
     * True in browse mode, where tapping a row only shows a toast; false in selection mode, where
     * a tap toggles the row's checked flag.
     */
    private boolean isClickable = true;
    private TextView tvEmpty;
    private LinearLayout llRecycleChoice;
    private LinearLayout llConfirmChoice;
    private TextView tvRestore;
    private TextView tvDelete;
    private TextView tvConfirm;
    /**
     * Chooses which adapter dialog tvConfirm opens: the delete dialog when true, the restore
     * dialog when false.
     */
    private boolean mIsDeletion;
    /**
     * 正在进行网络访问
     */
    private boolean isRunning = false;

    /**
     * 默认搜索所有类型
     * 1 厂号  2 客户名称  3 商品名称
     */
    private String type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because the listener setup uses spring_view,
        // which initView looks up. refreshToken then starts the first load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        df = new SimpleDateFormat("yyyy-MM-dd");
        initView();
        initListener();

        refreshToken();//访问网络

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        UMUtils.getDeviceInfo(this);
    }

    /**
     * Requests share info with a "Bearer "-prefixed token and keeps only the data part; errors and
     * completion are ignored, so shareData stays null if the call fails.
     */
    private void networkShareUser() {
        Observable<MainShareInfoBean> observable = RetrofitClient.getInstance().getCommonApi().ShareInfo(
                "Bearer " + SpUtils.getString(this, "token", ""), 841);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MainShareInfoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MainShareInfoBean shareInfoBean) {
                        shareData = shareInfoBean.getData();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the first page as a non-search result; searchKey, type and the time range keep
        // their values and are still sent, while isSearch only changes how an empty page is shown.
        isLoadMore = false;
        isSearch = false;
        page = 1;
        network();
    }

    /**
     * Fetches version information, and when code is 200 reads four string fields from data without
     * storing them. The data object is read before code is checked, so a missing data key lands in
     * the JSONException catch, which only prints the trace.
     */
    private void networkBB() {
        HttpParams params = new HttpParams();
        params.put("version", 841);
        OkGo.<String>get(MyContants.BASEURL + "get-version")
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.d("TAG", "版本" + body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if (code == 200) {
                                jsonData.getString("version");
                                jsonData.getString("name");
                                jsonData.getString("url");
                                jsonData.getString("content");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 刷新token
     */
    private void refreshToken() {
        // totalMs holds the absolute expiry time in epoch milliseconds as a string. An empty value
        // skips the refresh and loads the list directly.
        String expireTotalms = SpUtils.getString(this, "totalMs", "");
        String token = SpUtils.getString(this, "token", "");
        if (!TextUtils.isEmpty(expireTotalms)) {
            long exp = Long.parseLong(expireTotalms);
            long remain = exp - System.currentTimeMillis();//毫秒数
            // 24*60*60*1000 = 86,400,000 ms. Any remaining time below that, including a negative
            // value for a token that has already expired, triggers a refresh.
            if (remain < 24L * 60 * 60 * 1000) { //一天
                HttpParams params = new HttpParams();
                params.put("version", 841);
                params.put("token", token);
                OkGo.<RefreshToken>post(MyContants.BASEURL + "tokens-refresh")
                        .tag(this)
                        .params(params)
                        .execute(new JsonCallback<RefreshToken>(RefreshToken.class) {
                            @Override
                            public void onSuccess(Response<RefreshToken> response) {
                                RefreshToken refreshToken = response.body();
                                // Only HTTP 200 to 204 stores the new token; any other status
                                // reaching onSuccess leaves the token alone and does not call
                                // network(), so the list is not loaded on that path.
                                if (response.code() >= 200 && response.code() <= 204) {
                                    String tokenstr = refreshToken.getToken();//新的token
                                    SpUtils.putString(RecycleBinActivity.this, "token", tokenstr);
                                    // ttl is treated as minutes: a ttl of 120 gives 120*60*1000 =
                                    // 7,200,000 ms added to the current time, and that sum is
                                    // stored as the new expiry.
                                    long total = refreshToken.getTtl() * 60 * 1000L + System.currentTimeMillis();
                                    SpUtils.putString(RecycleBinActivity.this, "totalMs", total + "");
                                    network();
                                }
                            }

                            @Override
                            public void onError(Response<RefreshToken> response) {
                                super.onError(response);
                                // A failed refresh still loads the list, using the token already
                                // stored.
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
     * 初始化数据
     */
    private void network() {
        // Stays true until onNext or onError runs; the refresh and load-more listeners read it to
        // drop pulls that overlap a running request.
        isRunning = true;
        // A new blocking dialog is created for each request; both onError and onNext dismiss it,
        // and onCompleted does nothing.
        final ZLoadingDialog jzdialog = new ZLoadingDialog(this);
        jzdialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setCanceledOnTouchOutside(false)
                .show();
        // Arguments in order: the raw token (no "Bearer " prefix, unlike the share-info call),
        // search key, type, page as a string, a constant "1", the app version code, then the begin
        // and end times.
        Observable<Mainbean> observable = RetrofitClient.getInstance().getCommonApi().getTaskList(
                SpUtils.getString(this, "token", ""),
                searchKey, type,
                "" + page, "1",
                VersionUtil.getVersionCode(this), beginTime, endTime);
        addSubscription(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Mainbean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        isRunning = false;
                        jzdialog.dismiss();
                    }

                    @Override
                    public void onNext(Mainbean mainbean) {
                        isRunning = false;
                        jzdialog.dismiss();
                        if (mainbean != null) {
                            try {
                                String code = mainbean.getCode();
                                if ("200".equals(code)) {
                                    data = mainbean.getData();
                                    // Load-more path: an empty page means the end was passed, so
                                    // page-- undoes the increment from onLoadmore. For example,
                                    // page 3 becomes 4 on the pull and goes back to 3 when the
                                    // page comes back empty, so the next pull asks for page 4
                                    // again.
                                    if (isLoadMore) {
                                        if (data == null || data.size() == 0) {
                                            page--;
                                            Toast.makeText(RecycleBinActivity.this,
                                                    "数据已全部加载", Toast.LENGTH_SHORT).show();
                                            // The early return also skips setting the item click
                                            // listener below, which stays as set by an earlier
                                            // response.
                                            return;
                                        } else {
                                            recy_view.setVisibility(View.VISIBLE);
                                            if (datall != null) {
                                                datall.addAll(data);
                                                mainadapter.notifyDataSetChanged();//刷新数据
                                            }
                                        }
                                    } else {
                                        // Refresh path: an empty result outside a search shows the
                                        // empty state and returns without clearing datall, so the
                                        // hidden list keeps its earlier rows.
                                        if (data == null || data.size() == 0) {
                                            if (!isSearch) {
                                                recy_view.setVisibility(View.GONE);
                                                tvEmpty.setVisibility(View.VISIBLE);
                                                liner_two.setVisibility(View.GONE);
                                                return;
                                            } else {
                                                // During a search, an empty result shows a toast and
                                                // then falls through, so datall is cleared and the
                                                // list is shown with no rows.
                                                ToastUtils.show(RecycleBinActivity.this, "没有搜索结果", Toast.LENGTH_SHORT);
                                            }
                                        }
                                        recy_view.setVisibility(View.VISIBLE);
                                        tvEmpty.setVisibility(View.GONE);
                                        liner_two.setVisibility(View.VISIBLE);
                                        // The list is refilled in place, as the adapter reads this
                                        // same list.
                                        datall.clear();
                                        if (data != null) {
                                            datall.addAll(data);
                                        }
                                        mainadapter.notifyDataSetChanged();
                                    }
                                    // The click listener is set again after every successful
                                    // response, replacing the previous one. The listener reads
                                    // isClickable and the adapter's show state at tap time.
                                    if (mainadapter != null) {
                                        mainadapter.setOnItemClickListener(new Mainadapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position, RelativeLayout adapterRelative) {
                                                if (isClickable) {
                                                    ToastUtils.show(RecycleBinActivity.this, "如果想查看详情,请先恢复该任务!", 1000);
                                                } else {
                                                    // isShow is true only while selection mode is on,
                                                    // after setIsshow(true) in the restore or delete
                                                    // branch of onClick.
                                                    if (mainadapter.isShow()) {
                                                        datall.get(position).setChecked(!datall.get(position).isChecked());
                                                        if (llConfirmChoice.getVisibility() == View.VISIBLE) {
                                                            // The confirm label shows the live selection size,
                                                            // so three checked rows produce a count of 3 in
                                                            // parentheses; it updates only while the confirm bar
                                                            // is visible.
                                                            tvConfirm.setText("确认(" + selectedCount() + ")");
                                                        }
                                                        // Only the tapped row is rebound; change animations
                                                        // are turned off in initView, so the toggle redraws
                                                        // without a crossfade.
                                                        mainadapter.notifyItemChanged(position);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.i("requestCode:" + requestCode + "   resultCode:" + resultCode);
        if (resultCode == 1) {
            // Result 1 removes the row at clickPosition from the shared list and redraws the whole
            // list.
            datall.remove(clickPosition);
            mainadapter.notifyDataSetChanged();
        } else if (resultCode == 0) {
            // Result 0 highlights the row background, and the Runnable posted below restores it
            // after 1000 ms; both steps check for null, since adapterRe may not be set.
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
        } else if (resultCode == 234) {//客户发生了修改
            if (adapterRe != null) {
                adapterRe.setBackground(getResources().getDrawable(R.drawable.shape_radioline1));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapterRe != null) {
                        adapterRe.setBackground(getResources().getDrawable(R.drawable.shape_radioline));
                    }
                    // data here is the Intent parameter, which shadows the field of the same name.
                    // The new customer name arrives under the extra key "111" and is written to
                    // the row at clickPosition once the highlight ends.
                    String customer = data.getStringExtra("111");
                    datall.get(clickPosition).setCustomer(customer);
                    mainadapter.notifyDataSetChanged();
                }
            }, 1000);
        } else if (requestCode == 100) { // 请求码（启动时）为 100
            // The clear result resets every filter to its empty or default value and reloads page
            // 1, as the cancel-search button does.
            if (resultCode == SearchActivity.RESULT_CLEAR) { //结果码为 100，搜索内容为空 重置数据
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
                // Reads the new filters from the result; a missing type extra falls back to 3.
                // isSearch is set so an empty result shows a toast instead of the empty-state
                // view.
                beginTime = data.getStringExtra("begin_time");
                endTime = data.getStringExtra("end_time");
                img_cancel_search.setVisibility(View.VISIBLE);
                type = String.valueOf(data.getIntExtra("type", 3));
                searchKey = data.getStringExtra("searchText");
                isSearch = true;
                page = 1;
                isLoadMore = false;
                tv_search_key.setVisibility(View.VISIBLE);

                String keyShow = searchKey;

                // Shortens keys longer than 4 characters to their first 3 plus "...": "abcdef" is
                // shown as "abc...", while "abcd" stays whole.
                if (searchKey != null) {
                    if (searchKey.length() > 4) {
                        keyShow = searchKey.substring(0, 3) + "...";
                    }
                }
                // Three label cases: key with a time range, key alone, and time range alone. Type
                // "3" and "2" each pick their own label, and any other value picks the third.
                // Times are converted from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd" for display.
                if (!TextUtils.isEmpty(searchKey)) {
                    if (!TextUtils.isEmpty(beginTime)) {
                        tv_search_key.setText(String.format("以下是%s为“%s”，起止时间为“%s”的搜索结果",
                                "3".equals(type) ? "商品名称" : ("2".equals(type) ? "客户名称" : "厂号"),
                                keyShow,
                                TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                                        + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                        ));
                        edsousuo.setText(keyShow + ","
                                + TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                                + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
                    } else {
                        // The key-only case shows the full searchKey in both the label and the
                        // search bar, not the shortened keyShow.
                        tv_search_key.setText(String.format("以下是%s为“%s”的搜索结果",
                                "3".equals(type) ? "商品名称" : ("2".equals(type) ? "客户名称" : "厂号"),
                                searchKey
                        ));
                        edsousuo.setText(searchKey);
                    }
                } else {// 仅根据时间搜索
                    edsousuo.setText(TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                            + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
                    tv_search_key.setText(String.format("以下是%s为“%s”的搜索结果",
                            "起止时间",
                            TimeFormatUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                                    + "~" + TimeFormatUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                    ));
                    // A search by time alone is sent with type "0", set after the label has been
                    // built.
                    type = "0";
                }
                network();
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // 获取RecyclerView
        recy_view = findViewById(R.id.recy_view);
        // FOLLOW makes the header and footer move along with the list while it is pulled.
        spring_view = findViewById(R.id.spring_view);
        //引用类型
        spring_view.setType(SpringView.Type.FOLLOW);

        // 设置RecyclerView的布局
        recy_view.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list does not pass its scroll to a nesting parent.
        recy_view.setNestedScrollingEnabled(false);

        // The adapter receives datall itself; later changes to the list reach it only through the
        // notify calls.
        mainadapter = new Mainadapter(this, datall, 2);
        recy_view.setAdapter(mainadapter);

        // The adapter calls this once it has run its delete: it leaves selection mode, brings back
        // the restore and delete bar, and shows the empty state if no rows remain. The views it
        // uses are looked up further down; that works because the callback only runs after a user
        // action.
        mainadapter.setOnClickDeleteCallback(new Mainadapter.OnClickDeleteCallback() {
            @Override
            public void onCallBack() {
                if (mainadapter != null) {
                    mainadapter.setIsshow(false);
                }
                isClickable = true;
                llConfirmChoice.setVisibility(View.GONE);
                llRecycleChoice.setVisibility(View.VISIBLE);
                if (datall == null || datall.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    liner_two.setVisibility(View.GONE);
                }
            }
        });
        // The cast assumes the default animator, which is a SimpleItemAnimator; turning off change
        // animations stops checked-state toggles from flashing.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recy_view.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        llRecycleChoice = findViewById(R.id.llRecycleChoice);
        llConfirmChoice = findViewById(R.id.llConfirmChoice);
        liner_two = findViewById(R.id.liner_two);
        tvRestore = findViewById(R.id.tvRestore);
        tvDelete = findViewById(R.id.tvDelete);
        tvEmpty = findViewById(R.id.tvEmpty);
        edsousuo = findViewById(R.id.edsousao);
        tv_search_key = findViewById(R.id.tv_search_key);
        img_cancel_search = findViewById(R.id.img_cancel_search);
        tvRestore.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        img_cancel_search.setOnClickListener(this);
        edsousuo.setOnClickListener(this);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);

        //标题栏的返回
        findViewById(R.id.title_callback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * 监听器
     */
    private void initListener() {
        // 设置刷新的样式和监听事件
        spring_view.setFooter(new DefaultFooter(this));
        // Header and footer give pull-down refresh and pull-up load-more.
        spring_view.setHeader(new DefaultHeader(this));
        // 设置刷新和加载的监听事件
        spring_view.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                if (isRunning) {
                    // A pull made while a request is running is dropped, and its header closed.
                    spring_view.onFinishFreshAndLoad();
                    return;
                }
                // Refresh always restarts at page 1 in replace mode, keeping the current filters.
                page = 1;
                isLoadMore = false;
                if (NetUtil.checkNet(RecycleBinActivity.this)) {
                    //数据请求
                    network();
                } else {
                    Toast toast = Toast.makeText(RecycleBinActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // The header is closed right away instead of on the response; the loading dialog
                // shown by network() covers the wait.
                spring_view.onFinishFreshAndLoad();
            }

            @Override
            public void onLoadmore() {
                if (isRunning) {
                    spring_view.onFinishFreshAndLoad();
                    return;
                }
                // page is increased only when the network check passes, so an offline pull does
                // not skip a page.
                if (NetUtil.checkNet(RecycleBinActivity.this)) {
                    page++;
                    isLoadMore = true;
                    //数据请求
                    network();
                } else {
                    Toast toast = Toast.makeText(RecycleBinActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // The footer is closed right away as well; a request already running makes the
                // pull return above without changing page.
                spring_view.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Needs shareData to be set, or the first access throws. Skips the request when any of the
     * three share fields equals an empty string, and ignores the response and any error.
     */
    private void RequestData() {
        if (!"".equals(shareData.getShare_id()) && !"".equals(shareData.getShare_status()) && !"".equals(shareData.getShare_updated())) {
            Observable<RecordBean> observable = RetrofitClient.getInstance().getCommonApi().Record(
                    "Bearer " + SpUtils.getString(this, "token", ""), shareData.getUser_id(), shareData.getShare_id(),
                    shareData.getShare_updated(), 841);

            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RecordBean>() {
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

    /**
     * EventBus接收方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(EventMessage msg) {
        // Both this method and recycleEvent take EventMessage, so EventBus delivers each posted
        // EventMessage to both.
        msg.getMsg();
    }

    /**
     * EventBus接收方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(ReflushEvent msg) {
        // Reloads page 1 in replace mode, keeping the current search filters.
        page = 1;
        isLoadMore = false;
        network();
    }

    /**
     * Builds a comma-joined list of checked row ids and sums their totals into count; for example,
     * ids 5 and 9 checked at positions 0 and 2 of a three-row list give "5,9". goodname is read
     * from row 0 of the list. Integer.parseInt throws if a total is not a whole number.
     */
    private String getCheckedIds() {
        count = 0;
        StringBuilder checkedIds = new StringBuilder();
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {
                    goodname = datall.get(0).getShop_name();
                    String total = datall.get(i).getTotal();
                    count += Integer.parseInt(total);
                    if (i == datall.size() - 1) {
                        checkedIds.append("" + datall.get(i).getId());
                    } else {
                        checkedIds.append(datall.get(i).getId() + ",");
                    }
                }
            }
        }
        return checkedIds.toString();
    }

    /**
     * 合并的任务有没有 是同一个客户的
     *
     * @return 是否有 是同一个客户
     */
    private boolean isOnecustmer() {
        // Takes the customer of the first checked row as the reference; any later checked row with
        // a different customer shows a toast and returns false. Returns true when nothing is
        // checked or when all checked rows match.
        coustomername = "";
        boolean isOneCustomer = false;
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {
                    if (!isOneCustomer && TextUtils.isEmpty(coustomername)) {
                        coustomername = datall.get(i).getCustomer();
                        isOneCustomer = true;
                    } else if (!coustomername.equals(datall.get(i).getCustomer())) {
                        ToastUtils.showShort(this, "不是同一客户，不能合并");
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * 获取第一个选中且有公司名的任务的公司名
     *
     * @return 公司名，没有则为空字符串
     */
    private String getOneCompanyName() {
        // The result is also kept in the company field.
        company = "";
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked() && !TextUtils.isEmpty(datall.get(i).getCompany())) {
                    company = datall.get(i).getCompany();
                    break;
                }
            }
        }
        return company;
    }

    /**
     * Only an upper bound: 12 checked rows pass and 13 fail with a toast; zero passes.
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
        if (count > 12) {
            ToastUtils.showShort(this, "最多只可合并12个任务");
            return false;
        }
        return true;
    }

    /**
     * 检查是否选择有账单
     */
    private boolean checkcount() {
        int count = 0;
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                if (datall.get(i).isChecked()) {
                    count++;
                }
            }
        }
        if (count <= 0) {
            ToastUtils.showShort(this, "请先选择账单");
            return false;
        }
        if (count < 2) {
            ToastUtils.showShort(this, "无法合并，至少2个任务才能合并");
            return false;
        }
        if (count > 12) {
            ToastUtils.showShort(this, "最多只可合并12个任务");
            return false;
        }
        return true;
    }

    /**
     * 获取选择的账单个数
     */
    private int selectedCount() {
        // Counts checked rows for the confirm label; it returns 0 for an empty list.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edsousao:
                //跳转到搜索页面,并传递搜索的text,直接跳转 界面上代码搜索栏
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("searchText", searchKey);
                // Request code 100 is the one the search branch of onActivityResult checks; the
                // current key is passed as the searchText extra.
                startActivityForResult(intent, 100);
                break;
            // Clears the search the same way as the clear result from SearchActivity, and also
            // hides this button and empties the label text.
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
            case R.id.tvRestore:
                // 若mainAdapter已初始化
                if (mainadapter != null) {
                    // Restore and delete enter the same selection mode; only mIsDeletion differs,
                    // and it decides which dialog Confirm opens.
                    mainadapter.setIsshow(true);
                    isClickable = false;
                    llRecycleChoice.setVisibility(View.GONE);
                    llConfirmChoice.setVisibility(View.VISIBLE);
                    mIsDeletion = false;
                }
                break;
            case R.id.tvDelete:
                if (mainadapter != null) {
                    mainadapter.setIsshow(true);
                    isClickable = false;
                    llRecycleChoice.setVisibility(View.GONE);
                    llConfirmChoice.setVisibility(View.VISIBLE);
                    mIsDeletion = true;
                }
                break;
            case R.id.tvCancel:
                if (mainadapter != null) {
                    mainadapter.setIsshow(false);
                }
                // Clearing every checked flag makes the next selection start empty; the confirm
                // label goes back to having no count.
                resetChecked();
                isClickable = true;
                llConfirmChoice.setVisibility(View.GONE);
                llRecycleChoice.setVisibility(View.VISIBLE);
                tvConfirm.setText("确认");
                break;
            case R.id.tvConfirm:
                // The adapter runs the chosen dialog; it reads the checked flags on the shared
                // list.
                if (mIsDeletion) {
                    mainadapter.deleteRecycleBinDialog(Gravity.CENTER, false);
                } else {
                    mainadapter.restoreRecycleBinDialog(Gravity.CENTER, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the checked flag on every row; it does nothing on an empty list.
     */
    private void resetChecked() {
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                datall.get(i).setChecked(false);
            }
        }
    }

    /**
     * Sets the checked flag on every row; it does nothing on an empty list.
     */
    private void allChecked() {
        if (datall != null && datall.size() > 0) {
            for (int i = 0; i < datall.size(); i++) {
                datall.get(i).setChecked(true);
            }
        }
    }

    /**
     * EventBus接收方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recycleEvent(EventMessage msg) {
        // Only the exact message string triggers a reload of page 1 in replace mode; any other
        // EventMessage is ignored here.
        if ("回收站删除".equals(msg.getMsg())) {
            page = 1;
            isLoadMore = false;
            network();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * App Indexing 的页面动作
     */
    public Action getIndexApiAction() {
        // Builds a completed view action around a named Thing; onStart and onStop pass it to the
        // App Indexing start and end calls.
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

        // The client connects before indexing starts; onStop ends indexing before disconnecting,
        // in the reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
