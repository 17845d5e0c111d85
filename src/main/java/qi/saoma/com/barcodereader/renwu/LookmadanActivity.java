/*
 * Shows one code sheet (码单) in a WebView and offers upload, link sharing, a long screenshot and
 * Bluetooth printing from a popup menu. The field shopeid drives the flow. At -1 the record exists
 * only locally: the bundled codeList.html is filled from the intent's DataBean. Otherwise the
 * server page is loaded by a Base64-encoded id, and the detail is fetched into body and content
 * for printing. A successful upload replaces -1 with the server id, restyles the menu and fetches
 * the detail. The bound printer service supplies the static binder. Printing runs in order:
 * Bluetooth on, device picked and connected, then confirmation.
 */
package qi.saoma.com.barcodereader.renwu;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import customview.ConfirmDialog;
import feature.Callback;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.DataForSendToPrinterPos58;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.UMShareActivity;
import qi.saoma.com.barcodereader.bean.DetailBean;
import qi.saoma.com.barcodereader.bean.EventMessage;
import qi.saoma.com.barcodereader.bean.MymaDanBean;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.ImageUtils;
import qi.saoma.com.barcodereader.utils.JsonUtils;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.NetUtil;
import qi.saoma.com.barcodereader.utils.PermissionsUtils;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.StringUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

public class LookmadanActivity extends UMShareActivity implements View.OnClickListener {
    private ImageView title_callback;
    private TextView title_zhong;
    private ImageView title_imgright;
    private TextView title_right;
    private RelativeLayout title_layout;
    private WebView web_view;
    /**
     * Page URL prefix; the record id is appended Base64-encoded, so shopeid 12 becomes "12" then
     * "MTI=", giving ".../codeList.html?id=MTI=".
     */
    private String url = MyContants.IMGURL + "/codeList.html?id=";

    private PopupWindow basePopupWindow;
    private TextView tv_fx;
    private TextView tv_save_img;
    private TextView tv_scsj;
    private View view_sjsc;
    private TextView tv_print;
    private LinearLayout ll_right;
    private String addtime;
    private String shopename;
    private String number;
    private String remark;
    private String customerName;
    private String customer;

    /**
     * Static, so it is shared by every instance of this screen; it is assigned only in
     * onServiceConnected and is null until the bind in onCreate completes.
     */
    public static IMyBinder binder;
    private String mac;
    private BluetoothAdapter bluetoothAdapter;
    private BaseDialog dialog;
    private List<String> content;

    private String type;

    private MymaDanBean body;
    private String total_price;

    /**
     * -1 means the sheet has not been uploaded; it is set from the intent in initView and replaced
     * by the server id after a successful upload.
     */
    private int shopeid = -1;

    /**
     * Padding spaces for one printed weight; writeTest resets it before each item.
     */
    private String kg = "";
    private String msg;
    private String djPrice;
    private String jsonString;
    /**
     * Byte chunks handed to the printer; writeTest rebuilds it on every print.
     */
    private List<byte[]> list;
    /**
     * Set only by the connectBtPort callbacks. CheckBlueTool reads it to choose between the print
     * confirmation and the device picker.
     */
    private boolean ISCONNECT;
    /**
     * Gates the save-image action; it is cleared before each loadUrl and set again only by
     * onPageFinished.
     */
    private boolean isLoadFinish;
    private NetworkChangeReceiver networkChangeReceiver;
    private String zjs;
    private String zzl;
    private String dj;
    private String bz;
    private String dw;
    private DetailBean.DataBean data;
    /**
     * Footer line appended to every printout after the sheet text.
     */
    private String ggString = "迅捷抄码器,手机抄码新体验";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21+ the WebView otherwise draws only the visible part; captureView needs the
        // whole document drawn. This call has to come before any WebView is created, so it
        // precedes setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.activity_lookmadan);
        //注册广播
        registerBroader();

        // Binding is asynchronous; binder stays unset until the connection callback runs, so
        // printing only works after that.
        bindService(new Intent(this, PosprinterService.class), conn, BIND_AUTO_CREATE);
        initView();

        // initView has already started loadUrl; page loading is asynchronous, so this client is
        // still in place before onPageFinished can fire.
        initListener();
        // shopeid is read from the intent inside initView, so this check must run after it.
        if (shopeid != -1) {
            RequestWeught();
        }
    }

    /**
     * Installs the client whose onPageFinished marks the page loaded; only then does tv_save_img
     * allow a screenshot.
     */
    private void initListener() {
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoadFinish = true;
            }
        });
    }

    /**
     * Fetches the uploaded sheet from share-detail using the plain numeric id (not Base64) plus
     * version 841. On success it keeps the whole response in body and the weight list in content;
     * writeTest reads both when printing. It then copies header fields through refreshData. If the
     * response has no data, content keeps its earlier value. The loading dialog cannot be
     * cancelled by touch and is dismissed in both callbacks.
     */
    private void RequestWeught() {
        final ZLoadingDialog dialog1 = new ZLoadingDialog(this);
        dialog1.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("加载中...")
                .setCanceledOnTouchOutside(false)
                .show();
        HttpParams params = new HttpParams();
        params.put("version", 841);
        params.put("id", String.valueOf(shopeid));
        GetRequest<MymaDanBean> request = OkGo.<MymaDanBean>get(MyContants.BASEURL + "share-detail")
                .tag(this)
                .params(params);
        request.execute(new JsonCallback<MymaDanBean>(MymaDanBean.class) {
            @Override
            public void onSuccess(Response<MymaDanBean> response) {
                body = response.body();
                if (body.getData() != null) {
                    content = body.getData().getContent();
                }
                refreshData();//界面数据加载
                Log.e("TAG", "写入参数获取====body===" + (body.getData() == null ? null : body.getData().getCompany()) + ",content==" + String.valueOf(content));
                dialog1.dismiss();
            }

            @Override
            public void onError(Response<MymaDanBean> response) {
                super.onError(response);
                dialog1.dismiss();
            }
        });

    }

    /**
     * 界面加载数据
     */
    private void refreshData() {
        // Overwrites the intent-supplied header fields only when the response carries data;
        // otherwise the intent values stay.
        MymaDanBean.DataBean data = body.getData();
        if (data != null) {
            addtime = data.getAdd_time();
            shopename = data.getShop_name();
            number = data.getNumber();
            customerName = data.getCustomer();
        }
    }

    /**
     * Binds the title views, then reads every intent extra into fields before configuring the
     * WebView. The local/remote branch below depends on shopeid and data being set first. Ends by
     * building the popup menu and its click handlers.
     */
    private void initView() {
        title_layout = findViewById(R.id.title_layout);
        title_callback = findViewById(R.id.title_callback);
        title_zhong = findViewById(R.id.title_zhong);
        title_imgright = findViewById(R.id.title_imgright);
        title_right = findViewById(R.id.title_right);
        web_view = findViewById(R.id.web_view);
        // The value "定装" selects the task-detail titles, the print label and dialog text, and
        // specification_type "2" on upload; any other value, including null, takes the other
        // branch.
        type = getIntent().getStringExtra("type");
        if ("定装".equals(type)) {
            title_zhong.setText("任务详情");
        } else {
            title_zhong.setText("我的码单");
        }
        title_callback.setOnClickListener(this);
        title_imgright.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
        title_imgright.setImageResource(R.drawable.img_whiteshare);
        Intent intent = getIntent();
        data = (DetailBean.DataBean) intent.getSerializableExtra("data");
        shopeid = intent.getIntExtra("shopeid", -1);
        addtime = intent.getStringExtra("addtime");
        shopename = intent.getStringExtra("shopname");
        number = intent.getStringExtra("number");
        total_price = intent.getStringExtra("total_price");
        customerName = intent.getStringExtra("customerName");
        zjs = intent.getStringExtra("zjs");
        zzl = intent.getStringExtra("zzl");
        dj = intent.getStringExtra("dj");
        bz = intent.getStringExtra("bz");
        dw = intent.getStringExtra("dw");
        // Cache is disabled so every load of the server page is fetched fresh after an upload or a
        // reconnect.
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);
        try {
            // Local case: the bundled page is loaded empty, and data is pushed into it through
            // JavaScript once loading reports 100%.
            if(shopeid==-1){
                isLoadFinish = false;

                web_view.loadUrl("file:///android_asset/codeList.html");
                web_view.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (newProgress == 100) {
                            // Builds a JSON object shaped like a server reply, {code:"200",
                            // message:"success", data:{...}}, with id "0" and created_at set to
                            // the current time. renderData in the page then receives the same
                            // structure it would get from the server.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("code", "200");
                                json.put("message", "success");
                                JSONObject json_data = new JSONObject();
                                json_data.put("id", "0");
                                Log.e("TAG","company="+data.getCompany());
                                json_data.put("company", data.getCompany());
                                json_data.put("number", data.getNumber());
                                json_data.put("shop_name", data.getShop_name());
                                json_data.put("customer", data.getCustomer());
                                json_data.put("unit", data.getUnit());
                                json_data.put("price", data.getPrice());
                                json_data.put("total", data.getTotal());
                                // JSONObject.put with a null value removes the key, so a null
                                // singleton_weight leaves the key out of data entirely.
                                if (data.getSingleton_weight() == null) {
                                    json_data.put("singleton_weight", null);
                                } else {
                                    json_data.put("singleton_weight", data.getSingleton_weight());
                                }
                                json_data.put("total_weight", data.getTotal_weight());
                                json_data.put("remark", data.getRemark());
                                json_data.put("specification_type", data.getSpecification_type());
                                json_data.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                                JSONArray content = new JSONArray();
                                // putOpt ignores a null value, so a missing list also leaves
                                // content out; otherwise each weight string is copied into the
                                // array in order.
                                if (data.getList() == null) {
                                    json_data.putOpt("content", null);
                                } else {
                                    for (int i = 0; i < data.getList().size(); i++) {
                                        content.put(data.getList().get(i));
                                    }
                                    json_data.putOpt("content", content);
                                }

                                json.putOpt("data", json_data);
                                Log.e("TAG","json===="+json.toString());
                                isLoadFinish = false;

                                // The JSONObject's string form is concatenated into the call, so
                                // it arrives in the page as an object literal argument to
                                // renderData.
                                web_view.loadUrl("javascript:renderData(" + json + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


            }else{
                Log.e("TAG","shopeid====" + shopeid);
                // NO_WRAP keeps a trailing newline out of the encoded id, so it can be appended to
                // the URL directly.
                String  result = new String(Base64.encode(("" + shopeid).getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                // Without a network nothing is loaded here; NetworkChangeReceiver loads the page
                // once connectivity returns.
                if (NetUtil.checkNet(this)) {
                    Log.e("TAG","url + result====" + url + result);
                    isLoadFinish = false;

                    web_view.loadUrl(url + result);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The popup holds four actions: upload (tv_scsj and its divider), share link, save image
        // and print. Share and print require an uploaded sheet.
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.mergeorder_share_2, null);
        tv_fx = view.findViewById(R.id.tv_fx);
        tv_save_img = view.findViewById(R.id.tv_save_img);
        tv_scsj = view.findViewById(R.id.tv_scsj);
        view_sjsc = view.findViewById(R.id.view_sjsc);
        ll_right = view.findViewById(R.id.ll_right);
        tv_scsj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown first and network runs 1000 ms later; the dialog is
                // passed in so the request callbacks can dismiss it.
                if (NetUtil.checkNet(LookmadanActivity.this)) {
                    final ZLoadingDialog jzdialog = new ZLoadingDialog(LookmadanActivity.this);
                    jzdialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                            .setLoadingColor(Color.BLACK)//颜色
                            .setCanceledOnTouchOutside(false)
                            .show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            network(jzdialog);
                        }
                    }, 1000);
                } else {
                    Toast toast = Toast.makeText(LookmadanActivity.this, "无法上传数据，您的手机网络有问题，请检查手机联网是否正常！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        tv_fx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing a link needs a server id; while shopeid is -1 only a toast is shown and
                // the popup stays open.
                if (shopeid != -1) {
                    basePopupWindow.dismiss();
                    goshare();
                } else {
                    Toast toast = Toast.makeText(LookmadanActivity.this, "您的数据没有保存至网络，请您先上传数据！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        tv_save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capturing before the page has finished loading would snapshot an incomplete
                // sheet, so the action is refused until onPageFinished has run.
                if (!isLoadFinish) {
                    ToastUtils.showShort(LookmadanActivity.this, "加载未完成，请稍后尝试");
                    return;
                }
                // Chooses a downsampling factor from the capture height: above 50000 px gives 4,
                // above 30000 gives 3, above 10000 gives 2, otherwise 1. For example, 35000 gives
                // 3 and 8000 gives 1. Only showShareDialog receives it; the saved file is the full
                // bitmap.
                int sampleSize = 1;
                Bitmap map = captureView(web_view);
                if (map.getHeight()>50000) {
                    sampleSize = 4;
                }else if (map.getHeight()>30000) {
                    sampleSize = 3;
                }else if (map.getHeight()>10000) {
                    sampleSize = 2;
                }
                // When saveBitmap returns an empty path the popup still closes, but no share
                // dialog appears.
                String imgpath = ImageUtils.saveBitmap(LookmadanActivity.this, map);
                basePopupWindow.dismiss();
                if (!TextUtils.isEmpty(imgpath)) {
                    showShareDialog(imgpath,sampleSize);
                }
            }
        });
        tv_print = view.findViewById(R.id.tv_print);
        if ("定装".equals(type)) {
            tv_print.setText("打印");
        } else {
            tv_print.setText("打印码单");
        }
        tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing uses the server detail in body, so it is allowed only after upload.
                if (shopeid != -1) {
                    basePopupWindow.dismiss();
                    CheckBlueTool();
                } else {
                    Toast toast = Toast.makeText(LookmadanActivity.this, "您的数据没有保存至网络，请您先上传数据！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // The same styling is applied again after an upload and by the network receiver. Uploaded
        // sheets hide the upload entry and use color_888 for share and print; local ones show it
        // and use color_ccc.
        if (shopeid != -1) {
            tv_scsj.setVisibility(View.GONE);
            view_sjsc.setVisibility(View.GONE);
            tv_fx.setTextColor(getResources().getColor(R.color.color_888));
            tv_print.setTextColor(getResources().getColor(R.color.color_888));
        } else {
            tv_scsj.setVisibility(View.VISIBLE);
            view_sjsc.setVisibility(View.VISIBLE);
            tv_fx.setTextColor(getResources().getColor(R.color.color_ccc));
            tv_print.setTextColor(getResources().getColor(R.color.color_ccc));
        }
        // The fourth argument makes the popup focusable, so it takes input while shown. Outside
        // touches are enabled too.
        basePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        basePopupWindow.setTouchable(true);
        basePopupWindow.setOutsideTouchable(true);
        basePopupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        // Undoes the 0.5 alpha and dim flag that onClick sets when the popup opens, so every way
        // of dismissing restores the window.
        basePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    //检查蓝牙工具
    private void CheckBlueTool() {
        //判断蓝牙是否开启
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off it only asks to enable it with request code 1. onActivityResult
        // acts only on resultCode 100, so the user must tap print again afterwards.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        } else {
            // Already connected: ask for confirmation and print. Otherwise pick a device first.
            if (ISCONNECT) {
                showInquiryDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
            } else {
                basePopupWindow.dismiss();
                // Location permissions apply from API 23 to 30. On API 31 and above they are
                // replaced by BLUETOOTH_SCAN and BLUETOOTH_CONNECT. Below API 23 the device list
                // opens with no check.
                String[] permission={
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 12 新增的权限
                    if (Build.VERSION.SDK_INT >= 31) {
                        permission = new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                        };
                    }
                    // The outcome arrives through onRequestPermissionsResult, which forwards to
                    // the same permissionsUtils instance that receives this callback.
                    permissionsUtils.checkPermissions(this, permission, new PermissionsUtils.IPermissionsResult() {
                        @Override
                        public void passPermissions() {
                            Intent intent = new Intent(LookmadanActivity.this, BlueToosListActivity.class);
                            // The device list is expected to finish with resultCode 100 and a
                            // "mac" extra; onActivityResult tests that result code, not this
                            // request code.
                            startActivityForResult(intent, 100);
                        }

                        @Override
                        public void forbidPermissions() {
                            ToastUtils.showShort(LookmadanActivity.this, "请开启蓝牙权限");
                        }
                    });
                }else{
                    Intent intent = new Intent(LookmadanActivity.this, BlueToosListActivity.class);
                    startActivityForResult(intent, 100);
                }

            }
        }

    }
    /**
     * One instance per screen, shared by CheckBlueTool and the permission result forwarding.
     */
    private PermissionsUtils permissionsUtils = new PermissionsUtils();
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets permissionsUtils call passPermissions or forbidPermissions on the
        // callback given in CheckBlueTool.
        permissionsUtils.onRequestPermissionsResult(this, requestCode,permissions, grantResults);
    }

    //确认是否打印
    private void showInquiryDialog(int centetr, int alpah_style) {

        // The dialog is stored in the shared dialog field, and the button listeners dismiss
        // whatever that field holds when they are clicked.
        dialog = new BaseDialog.Builder(this).setViewId(R.layout.dialog_connectqiang).setPaddingdp(5,
                10, 5, 10).setGravity(centetr).setAnimation(alpah_style).setWidthHeightpx(
                BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT
        ).isOnTouchCanceled(true).builder();
        dialog.show();
        TextView hint_Count = dialog.getView(R.id.hint_Count);
        TextView tv_qx = dialog.getView(R.id.tv_qx);

        if ("定装".equals(type)) {
            hint_Count.setText("您确定要打印任务详情吗？");
        } else {
            hint_Count.setText("您确定要打印对应码单吗？");
        }
        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_yes = dialog.getView(R.id.tv_yes);
        tv_yes.setText("确定");
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing is only queued through the binder here, so the dialog can close at
                // once.
                writeTest();
                dialog.dismiss();
            }
        });

    }

    /**
     * 结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 100 from the device list triggers a connection; the Bluetooth enable
        // request and cancellations fall through. A matching result must carry a "mac" extra.
        if (resultCode == 100) {
            ToastUtils.showShort(this, "蓝牙连接中...");
            mac = data.getStringExtra("mac");
            connetBle(mac);
        }
    }

    /***
     * 连接设备
     * @param mac
     */
    private void connetBle(String mac) {
        if (!mac.equals(null) && !mac.equals("")) {
            // The connection is asynchronous. Success sets ISCONNECT, so the next print tap goes
            // straight to the confirmation dialog. Failure clears it and offers the help page.
            binder.connectBtPort(mac, new UiExecute() {
                @Override
                public void onsucess() {
                    LookmadanActivity.this.ISCONNECT = true;
                    ToastUtils.showShort(LookmadanActivity.this, "连接成功");

                }

                @Override
                public void onfailed() {
                    showConnectDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
                    LookmadanActivity.this.ISCONNECT = false;
                }
            });

        } else {
            ToastUtils.showShort(this, "请选择您要连接的打印设备...");
        }
    }

    //打印机连接失败提示
    private void showConnectDialog(int centetr, int alpah_style) {

        dialog = new BaseDialog.Builder(this).setViewId(R.layout.dialog_connectqiang).setPaddingdp(5,
                10, 5, 10).setGravity(centetr).setAnimation(alpah_style).setWidthHeightpx(
                BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT
        ).isOnTouchCanceled(true).builder();
        // The failure callback can arrive while the activity is finishing, so the dialog is shown
        // only if it is not.
        if (!isFinishing()) {
            dialog.show();
        }
        TextView hint_Count = dialog.getView(R.id.hint_Count);
        TextView tv_qx = dialog.getView(R.id.tv_qx);

        hint_Count.setText("打印机连接失败,请查看帮助");

        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_yes = dialog.getView(R.id.tv_yes);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button opens the print help page in Bangzhu2Activity with the asset
                // name PrintHelp.html.
                Intent intent = new Intent(LookmadanActivity.this, Bangzhu2Activity.class);
                intent.putExtra("title", "使用帮助");
                intent.putExtra("url", "PrintHelp.html");
                startActivity(intent);
                dialog.dismiss();
            }
        });

    }

    /**
     * Shares a WeChat link to the server page for this id. The title is the customer name followed
     * by the type in parentheses. The description lists the product name, the factory number when
     * present, and the creation time, with missing values shown as "". For example, shopename "A",
     * an empty number and addtime "T" give "商品名称：A\n \n创建时间：T\n".
     */
    private void goshare() {
        String result = null;
        if (TextUtils.isEmpty(customerName)) {
            customer = "";
        }
        try {
            result = new String(Base64.encode(("" + shopeid).getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            String shopName = TextUtils.isEmpty(shopename) ? "" : shopename;
            String mdTitle = TextUtils.isEmpty(customerName) ? "" : customerName;
            String add_time = TextUtils.isEmpty(addtime) ? "" : addtime;
            if (TextUtils.isEmpty(number)) {
                shareWebUrl2(url + result, mdTitle + "(" + type + ")", "商品名称：" + shopName + "\n \n" + "创建时间：" + add_time + "\n", this, SHARE_MEDIA.WEIXIN);
            } else {
                shareWebUrl2(url + result, mdTitle + "(" + type + ")", "商品名称：" + shopName + "\n" + "厂号：" + number + "\n" + "创建时间：" + add_time + "\n", this, SHARE_MEDIA.WEIXIN);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    //获取字节数
    public int GetBytes(String s) {
        // Counts bytes in the platform default charset (UTF-8 on Android), so "ab" gives 2 and
        // each CJK character adds 3.
        return s.getBytes().length;
    }

    /***
     * 写入测试模块，自己制作字节数组，发送给打印机，打印机会执行打印操作
     */
    private void writeTest() {

        // The outcome of the write is ignored; both callbacks are empty.
        UiExecute uiExecute = new UiExecute() {
            @Override
            public void onsucess() {
            }

            @Override
            public void onfailed() {
            }
        };
        // The binder calls processDataBeforeSend to collect the byte chunks and then sends them in
        // list order.
        binder.writeDataByYouself(uiExecute, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                list = new ArrayList<>();
                // The printer-initialize command always goes first. Without a fetched body it is
                // the only chunk sent.
                byte[] init = DataForSendToPrinterPos58.initializePrinter();
                list.add(init);

                if (body!=null&&  body.getData() != null) {


                    // A price of exactly "0.00" omits the price line. Otherwise it prints unit
                    // price per unit and the total_price from the intent.
                    if (!"0.00".equals(body.getData().getPrice())) {
                        djPrice = "\n单价:" + body.getData().getPrice() + "元/" + body.getData().getUnit() + "，合计:" + total_price + "元";
                    } else {
                        djPrice = "";
                    }
                    // The company line is prefixed only when the company is non-empty. It reuses
                    // the customer field, which also starts the message.
                    if (!body.getData().getCompany().isEmpty()) {
                        customer = "公司名称:" + body.getData().getCompany() + "\t";
                    } else {
                        customer = "";
                    }
                    if (!body.getData().getRemark().isEmpty()) {
                        remark = "\n备注:" + body.getData().getRemark();
                    } else {
                        remark = "";
                    }


                    // Type "1" prints a weight grid after a header with columns 1 to 5. A row
                    // label is inserted before every fifth item: "  1\t " at i=0 and " 2\t " at
                    // i=5. Each weight is padded with spaces to 8 characters, so "12.5" gets 4
                    // spaces.
                    if ("1".equals(body.getData().getSpecification_type())) {
                        msg = customer + "规格:" + type + "\n" + "厂号/批号:" + body.getData().getNumber() + "\n"
                                + "商品名称:" + body.getData().getShop_name() + "\n" + "客户名称:" + body.getData().getCustomer() + "\n"
                                + "创建日期:" + body.getData().getAdd_time() + "\n" + "总件数:" + body.getData().getTotal() + "件" + ", " + "总重量:" + body.getData().getTotal_weight() + body.getData().getUnit()
                                + djPrice + remark
                                + "\n" + "序号\t 1 \t 2 \t 3 \t 4 \t 5 " + "\n";
                        for (int i = 0; i < content.size(); i++) {
                            if (i % 5 == 0) {
                                if (i == 0) {
                                    msg += "  " + (i / 5 + 1) + "\t ";
                                } else {
                                    msg += " " + (i / 5 + 1) + "\t ";
                                }
                            }
                            kg = "";
                            // Weights of 8 or more characters get no padding and are printed as
                            // they are.
                            if (String.valueOf(content.get(i)).length() < 8) {
                                for (int j = 0; j < 8 - String.valueOf(content.get(i)).length(); j++) {
                                    kg += " ";
                                }
                            }
                            msg += content.get(i) + kg;
                        }
                    } else {
                        // Other types print a single-weight line and the total as a product: total
                        // pieces * single weight = total weight, each followed by the unit.
                        msg = customer + "规格:" + type + "\n" + "厂号/批号:" + body.getData().getNumber() + "\n"
                                + "商品名称:" + body.getData().getShop_name() + "\n" + "客户名称:" + body.getData().getCustomer() + "\n"
                                + "创建日期:" + body.getData().getAdd_time() + "\n" + "总件数:" + body.getData().getTotal() + "件" + ", " + "单件重量:" + body.getData().getSingleton_weight() + body.getData().getUnit()
                                + "\n总重量:" + body.getData().getTotal() + "件" + "*" + body.getData().getSingleton_weight() + body.getData().getUnit() + "=" + body.getData().getTotal_weight() + body.getData().getUnit()
                                + djPrice + remark;
                    }
                    // The sheet text, then two blank lines, the footer and two more blank lines,
                    // converted to printer bytes by StringUtils. A feed command follows.
                    list.add(StringUtils.strTobytes(msg + "\n\n" + ggString + "\n\n"));
                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                }
                return list;
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.title_imgright:
                // Opening the menu dims the window to alpha 0.5; the popup's dismiss listener
                // restores it.
                basePopupWindow.showAsDropDown(v);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                break;
        }
    }

    /**
     * The binder is assigned on connect; on disconnect the static field keeps its last value.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (IMyBinder) service;

        }


    };

    //数据上传
    private void network(final ZLoadingDialog jzdialog) {
        if (NetUtil.checkNet(this)) {
            String user_id = SpUtils.getString(this, "user_id", "");
            String token = SpUtils.getString(this, "token", "");
            HttpHeaders headers = new HttpHeaders();
            headers.put("Authorization", "Bearer " + token);
            HttpParams params = new HttpParams();
            // With no DataBean only version is posted.
            if (data!=null) {
                if(data.getCompany()!=null){
                    params.put("company",data.getCompany());
                }
                if(data.getNumber()!=null){
                    params.put("number",data.getNumber());
                }
                if(data.getShop_name()!=null) {
                    params.put("shop_name", data.getShop_name());
                }
                if(data.getCustomer()!=null ){
                    params.put("customer", data.getCustomer());
                }
                if(data.getUnit()!=null){
                    params.put("unit", data.getUnit());
                }
                if(data.getPrice() !=null ){
                    params.put("price", data.getPrice());
                }
                if(data.getRemark() !=null ){
                    params.put("remark",data.getRemark());
                }
                // Local sheets take singleton_weight and total from the DataBean. Sheets that
                // already have an id take them from SpUtils keys prefixed with the user id. Type
                // "定装" sends specification_type "2"; anything else sends "1".
                if (shopeid == -1) {
                    if (type.equals("定装")) {
                        params.put("specification_type", "2");
                        params.put("singleton_weight", data.getSingleton_weight());
                        params.put("total", data.getTotal());
                    } else {
                        params.put("specification_type", "1");
                    }
                } else {
                    if (type.equals("定装")) {
                        params.put("specification_type", "2");
                        params.put("singleton_weight", SpUtils.getString(this, user_id + "singleton_weight", ""));
                        params.put("total", SpUtils.getString(this, user_id + "total", ""));
                    } else {
                        params.put("specification_type", "1");
                    }

                }
                if(data.getCreated_at() !=null &&  data.getCreated_at().length() > 0){
                    params.put("created_at", data.getCreated_at());
                }
                  // Joins the weights with commas and sends each blank entry as "0". For example,
                  // ["12.5", " ", "13"] becomes "12.5,0,13".
                  if(data.getList() != null){
                    StringBuffer stringBuffer=new StringBuffer();
                    for (int i= 0;i<data.getList().size();i++) {
                        if(stringBuffer.length()<=0){
                            if(data.getList().get(i).trim().length()>0){
                                stringBuffer.append(data.getList().get(i));
                            }else {
                                stringBuffer.append("0");
                            }

                        }else {
                            if(data.getList().get(i).trim().length()>0){
                                stringBuffer.append( "," + data.getList().get(i));
                            }else {
                                stringBuffer.append( ",0");
                            }
                        }
                    }
                    params.put("content",stringBuffer.toString() );
                }
            }

            params.put("version", 841);
            Log.e("TAG","parames===="+params.toString());
            PostRequest<String> request = OkGo.<String>post(MyContants.BASEURL + "user/new-task-add")
                    .headers(headers)
                    .params(params)
                    .tag(this);
            // The reply is parsed as JSON; its string code must equal "200", and data holds the
            // new record id as a decimal string.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String code = jsonObject.getString("code");
                        jzdialog.dismiss();
                        if (code.equals("200")) {
                            String userid = SpUtils.getString(LookmadanActivity.this, "user_id", "");
                            // Removes this sheet, by its mid, from the user's locally stored draft
                            // list under the key userid + "dataList".
                            String string = SpUtils.getString(LookmadanActivity.this, userid + "dataList", "");
                            string = JsonUtils.deleteItem(string, data.getMid());
                            SpUtils.putString(LookmadanActivity.this, userid + "dataList", string);
                            // shopeid为返回值回调中的商品的id
                            String data = jsonObject.getString("data");
                            // Posted sticky, so subscribers that register later still receive the
                            // refresh message.
                            EventMessage mesage = new EventMessage("刷新");
                            EventBus.getDefault().postSticky(mesage);
                            // Increments a stored counter kept as a decimal string, defaulting to
                            // "0".
                            String renwu = SpUtils.getString(LookmadanActivity.this, "renwu", "0");
                            int renwuCount = Integer.parseInt(renwu) + 1;
                            SpUtils.putString(LookmadanActivity.this, "renwu", "" + renwuCount);
                            shopeid = Integer.parseInt(data);
                            Intent intent = new Intent();
                            // Broadcasts RenwudetailActivity.DATA_SX carrying the new id.
                            intent.setAction(RenwudetailActivity.DATA_SX);
                            intent.putExtra("shopeid", shopeid);
                            sendBroadcast(intent);
                            if (shopeid != -1) {
                                tv_scsj.setVisibility(View.GONE);
                                view_sjsc.setVisibility(View.GONE);
                                tv_fx.setTextColor(getResources().getColor(R.color.color_888));
                                tv_print.setTextColor(getResources().getColor(R.color.color_888));

                            } else {
                                tv_scsj.setVisibility(View.VISIBLE);
                                view_sjsc.setVisibility(View.VISIBLE);
                                tv_fx.setTextColor(getResources().getColor(R.color.color_ccc));
                                tv_print.setTextColor(getResources().getColor(R.color.color_ccc));
                            }
                            // Loads the server detail so printing has body and content.
                            if (shopeid != -1) {
                                RequestWeught();
                            }
                        } else {
                            Toast toast = Toast.makeText(LookmadanActivity.this, "数据上传失败，请重试", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        jzdialog.dismiss();
                    } finally {
                        // Runs whether or not the reply parsed.
                        title_right.setEnabled(true);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    jzdialog.dismiss();
                    Toast toast = Toast.makeText(LookmadanActivity.this, "数据上传失败，请重试", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        } else {
            Toast.makeText(this, "无网络，请检查或重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reacts to connectivity changes. With a network and an uploaded sheet it applies the uploaded
     * styling and reloads the server page. Without a network it shows the upload entry and the
     * greyed colors. A local sheet on a live network is left unchanged.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                if (shopeid != -1) {
                    tv_scsj.setVisibility(View.GONE);
                    view_sjsc.setVisibility(View.GONE);
                    tv_fx.setTextColor(getResources().getColor(R.color.color_888));
                    tv_print.setTextColor(getResources().getColor(R.color.color_888));
                    String result = null;
                    try {
                        result = new String(Base64.encode(("" + shopeid).getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                        if (NetUtil.checkNet(LookmadanActivity.this)) {
                            // The reload clears isLoadFinish, so saving an image waits for the new
                            // page to finish.
                            isLoadFinish = false;
                            web_view.loadUrl(url + result);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                tv_scsj.setVisibility(View.VISIBLE);
                view_sjsc.setVisibility(View.VISIBLE);
                tv_fx.setTextColor(getResources().getColor(R.color.color_ccc));
                tv_print.setTextColor(getResources().getColor(R.color.color_ccc));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerBroader, which registers this receiver on every onCreate.
        unregisterReceiver(networkChangeReceiver);
        // Pairs with the bindService in onCreate.
        unbindService(conn);
    }

    private void registerBroader() {
        IntentFilter filter1 = new IntentFilter();
        // The action string is matched literally. The receiver is registered at runtime, so it
        // fires only while this activity lives.
        filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter1);
    }

    /**
     * webView长截图：原理是分别截取出来，最后把截取的View添加到Bitmap
     *
     * @param webView
     * @return
     */
    private Bitmap captureView(WebView webView) {
        webView.scrollTo(0, 0);
        webView.measure(View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        int contentHeight = webView.getMeasuredHeight();
        int webViewHeight = webView.getHeight();
        // When the content is an exact multiple, such as 2000 over 1000, cutCount is 3 but
        // cutHeight is 0. The loop then takes two full slices and no end slice.
        int cutCount = contentHeight / webViewHeight + 1;
        int cutHeight = contentHeight - webViewHeight * (cutCount - 1);
        List<Bitmap> bitmapList = new ArrayList<>();
        for (int i = 0; i < cutCount - 1; i++) {
            if (i > 0) {
                // The first slice is taken at the scroll set by scrollTo(0, 0) above; later slices
                // step down one viewport height each.
                webView.setScrollY(i * webViewHeight);
            }
            Bitmap bitmap = getScreenshot(webView);
            bitmapList.add(bitmap);
        }
        if (cutHeight > 0) {//表示有剩余部分
            webView.setScrollY(contentHeight);
            Bitmap endBitmap = getScreenshot(webView);
            bitmapList.add(endBitmap);
        }
        //** 添加标题栏，等内容都长截完后，接着截取标题部分 */
        Bitmap titleBitmap = captureTitleView(title_layout);
        // The title capture is inserted at index 0 so it is drawn first, above the page.
        bitmapList.add(0, titleBitmap);
        // The width is taken from the title bitmap. The height covers the content plus the title
        // bar, matching the sum of the drawn heights.
        Bitmap bitmap = Bitmap.createBitmap(bitmapList.get(0).getWidth(), contentHeight + title_layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        float top = 0;
        int count = bitmapList.size();
        for (int i = 0; i < count; i++) {
            Bitmap bm = bitmapList.get(i);
            if (i != 0) {
                // Each bitmap is placed directly below the previous one by adding the previous
                // bitmap's full height.
                top += bitmapList.get(i - 1).getHeight();
            }
            Rect src = null;
            RectF dst = null;
            // The final remainder slice is cropped to its bottom cutHeight rows so no part of the
            // page is drawn twice.
            if (i == count - 1 && cutHeight > 0) {
                src = new Rect(0, bm.getHeight() - cutHeight, bm.getWidth(), bm.getHeight());
                dst = new RectF(0, top, bm.getWidth(), cutHeight + top);
            } else {
                src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
                dst = new RectF(0, top, bm.getWidth(), bm.getHeight() + top);
            }
            canvas.drawBitmap(bm, src, dst, paint);
        }
        return bitmap;
    }

    /**
     * 获取WebView截图
     *
     * @param webView
     * @return
     */
    private Bitmap getScreenshot(WebView webView) {
        // The scrollbar is hidden while the cache is enabled so it does not appear in the slice,
        // and is restored afterwards.
        webView.setDrawingCacheEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        // The bitmap is taken before the cache is disabled again on the next line.
        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());
        webView.setDrawingCacheEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        return bitmap;
    }

    /**
     * 标题栏截图
     *
     * @param view
     * @return
     */
    private Bitmap captureTitleView(View view) {
        // RGB_565 matches the format of the composite bitmap in captureView.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        view.draw(canvas);
        return bmp;
    }

    /**
     * Asks whether to share the saved screenshot. Only callback type 1 calls shareImg with the
     * path and sample size; type 0 and other values do nothing.
     */
    private void showShareDialog(final String path, final int sampleSize) {
        ConfirmDialog dialog = new ConfirmDialog(this, new Callback() {
            @Override
            public void callback(int type) {
                switch (type) {
                    case 0:

                        break;
                    case 1:
                        shareImg(path, sampleSize);
                        break;
                    default:

                        break;
                }
            }
        });
        // Cancelable, so dismissing the dialog without choosing leaves the saved image in place.
        dialog.setContent("已截屏保存至本地相册，您是否要将图片分享给微信好友？");
        dialog.setCancelable(true);
        dialog.show();
    }

}
