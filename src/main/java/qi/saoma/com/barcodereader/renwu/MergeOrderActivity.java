/*
 * Shows a merged bill as a web page and prints the same bill on a Bluetooth receipt printer.
 * onCreate binds the printer service, whose binder lands in the static field binder, fetches the
 * merged-bill data through RequestMerge and loads the page with the ids and date Base64-encoded
 * into the query string. The share icon opens a popup offering link sharing or printing. Printing
 * goes through CheckBlueTool, which enables Bluetooth, checks permissions and picks a device; once
 * connected it shows a dialog asking whether the code sheets should also print. writeTest then
 * turns the cached bill fields into byte chunks sent through the binder, and the page can open a
 * single task's detail screen through the H5Manager JavaScript bridge.
 */
package qi.saoma.com.barcodereader.renwu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.just.agentweb.AgentWeb;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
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

import org.json.JSONException;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.UMShareActivity;
import qi.saoma.com.barcodereader.bean.MergeOrderBean;
import qi.saoma.com.barcodereader.bean.Xiangqingbean;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.PermissionsUtils;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.StringUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * Gets shareWebUrl2 from UMShareActivity and handles the back and share icons itself through
 * onClick.
 */
public class MergeOrderActivity extends UMShareActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_share;
    private TextView tv_title;
    private String title;
    private AgentWeb mAgentWeb;
    private String id_base;
    private String date_base;
    private String url;
    private DecimalFormat df;
    @BindView(R.id.web_view)
    WebView webView;

    private String uuid_service = "0000feea-0000-1000-8000-00805f9b34fb";
    private String uuid_characteristic_indicate = "00002aa1-0000-1000-8000-00805f9b34fb";

    /******** 蓝牙打印机  **********/
    @SuppressLint("MissingPermission")
    private BluetoothAdapter bluetoothAdapter;
    private String macAddress;
    private boolean isconnected;
    private BluetoothClient mClient;
    @SuppressLint("MissingPermission")
    private boolean ISCONNECT;
    /**
     * Assigned in conn.onServiceConnected once the PosprinterService binding completes. It is
     * static, so every instance of this activity shares the last binder received. connetBle and
     * writeTest both call it, so they rely on the bind started in onCreate having finished.
     */
    public static IMyBinder binder;
    private BaseDialog.Builder mBuilder;
    private BaseDialog mDialog;
    /**
     * Sent as the type parameter of the page URL. The shared link leaves it out.
     */
    private String urlType = "1";
    private BaseDialog dialog;
    /**
     * Whether the code sheets in print_list follow the bill when writeTest runs. Only the
     * confirmation dialog's check box changes it.
     */
    private boolean checked;
    private PermissionsUtils permissionsUtils = new PermissionsUtils();

    private String kehu;
    private String des;
    private PopupWindow basePopupWindow;
    private String urlshare;
    private MergeOrderBean.DataBean dataBean;
    /**
     * Stays null until RequestMerge succeeds, which is why the print entry tests it before
     * connecting.
     */
    private List<MergeOrderBean.DataBean.ListBean> Mergelist;
    private String company1;
    private List<MergeOrderBean.DataBean.PrintListBean> print_list;
    private int mergelistSize;
    /**
     * Fields from type through GgString are scratch values that writeTest overwrites for each item
     * or sheet. jehj is the exception that matters: the footer reads the value left by the last
     * item iteration.
     */
    private String type;
    private String hj;
    private String zzl;
    private boolean flagje;
    private String jehj;
    private String remark;
    private String substring;
    private String unit;
    private String dymd;
    private String xh;
    private String company;
    private String djprice;
    private String msg;
    private String kg = "";
    private String GgString = "";

    /**
     * Separator printed after the header and after each item block.
     */
    private String line = "----------------------------------------------";
    private LinearLayout linearLayout;

    /**
     * Weight grid of the sheet being printed. It is emptied and rebuilt for each sheet in
     * writeTest.
     */
    String contentmsg = "";

    /**
     * Today's date as yyyy-MM-dd, set when the bill data arrives and printed in the footer.
     */
    private String format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_order);
        ButterKnife.bind(this);
        linearLayout = findViewById(R.id.linearLayout);
        // Binding is asynchronous; binder becomes usable only after onServiceConnected runs.
        // onDestroy undoes it.
        Intent intentService = new Intent(this, PosprinterService.class);
        this.bindService(intentService, conn, BIND_AUTO_CREATE);

        iv_back = findViewById(R.id.iv_back);
        iv_share = findViewById(R.id.iv_share);
        tv_title = findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        // The id extra may end in a comma, which StringIdBuffer strips before both the request and
        // the page URL use it.
        String id = getIntent().getStringExtra("id");
        String date = getIntent().getStringExtra("date");
        // Two decimals with at least one integer digit, so 12.5 prints as 12.50 and 0.5 as 0.50.
        df = new DecimalFormat("#0.00");


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);           //打开js支持
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //获取id
        String idString = StringIdBuffer(id);
        // The request runs in the background; the page load below does not wait for it.
        RequestMerge(idString);

        try {
            // NO_WRAP keeps the encoded text on one line so it can go straight into the query
            // string, for example "12,13" becomes "MTIsMTM=".
            id_base = new String(Base64.encode(idString.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            date_base = new String(Base64.encode(date.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The finally block builds both URLs whether or not encoding threw. UTF-8 is always
            // supported on Android, so the catch is not expected to run.
            url = MyContants.IMGURL + "/newMergeTask.html?id=" + id_base
                    + "&date=" + date_base + "&type=" + urlType;
            // Same page as url but without the type parameter; this is the link that gets shared.
            urlshare = MyContants.IMGURL + "/newMergeTask.html?id=" + id_base
                    + "&date=" + date_base;
            Log.i("ice", "onCreate: " + url);
            webView.loadUrl(url);
            kehu = TextUtils.isEmpty(getIntent().getStringExtra("customer")) ? "" : getIntent().getStringExtra("customer");
            // A present goods name gets 等 appended to show there are more goods; a missing one
            // becomes empty.
            String goodname = TextUtils.isEmpty(getIntent().getStringExtra("goodname")) ? "" : (getIntent().getStringExtra("goodname") + "等");
            String timeHou = TextUtils.isEmpty(date) ? "" : date;
            String count = getIntent().getStringExtra("count");
            // Description text for the shared link, built only from the intent extras, not from
            // the fetched bill.
            des = "客户名称:" + kehu + "  商品名称:" + goodname + "  总件数:" + count + "  日期:" + timeHou;

        }

        // Exposes a Manager object to the page's script as window.H5Manager, so the page can call
        // lookDetials with a task id.
        webView.addJavascriptInterface(new Manager(), "H5Manager");


        // Popup content with two entries: tv_fx shares the link and tv_print starts printing.
        LinearLayout mergeorder_share = (LinearLayout) getLayoutInflater().inflate(R.layout.mergeorder_share, null);

        mergeorder_share.findViewById(R.id.tv_fx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePopupWindow.dismiss();
                //直接分享链接
                shareWebUrl2(urlshare, "抄码器(合并)", des, MergeOrderActivity.this, SHARE_MEDIA.WEIXIN);
            }
        });
        mergeorder_share.findViewById(R.id.tv_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                basePopupWindow.dismiss();
                // Without the merged bill's data there is nothing to print.
                if (Mergelist == null) {
                    ToastUtils.showShort(MergeOrderActivity.this, "合并账单加载失败，请检查网络");
                    return;
                }
                //连接蓝牙打印机
                CheckBlueTool();
            }
        });

        // The last argument makes the popup focusable, so the back key and outside touches close
        // it.
        basePopupWindow = new PopupWindow(mergeorder_share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        basePopupWindow.setTouchable(true);
        basePopupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        basePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 关闭时恢复窗口亮度
        basePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 alpha and the dim flag that onClick sets when the share icon
                // opens the popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Fetches one task's detail by id with the stored token in the query string. Only when the
     * response code is "200" does it open LookmadanActivity with the id, shop name, add time and
     * customer from the response. Any other code does nothing visible, and a JSONException is only
     * logged.
     */
    private void network(int shopeid) {
        HttpParams params = new HttpParams();
        params.put("id", shopeid, new boolean[0]);
        params.put("version", 841, new boolean[0]);
        OkGo.<String>post(MyContants.BASEURL + "user/task-detail-simple?token=" + SpUtils.getString(MergeOrderActivity.this, "token", null))
                .params(params).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);

                    // getString also converts a numeric code to text, so both 200 and "200" from
                    // the server match.
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        //成功
                        Gson gson = new Gson();
                        // The body is parsed a second time, now with Gson into the detail bean
                        // that supplies the extras.
                        Xiangqingbean xiangqingbean = gson.fromJson(body, Xiangqingbean.class);
                        String add_time = xiangqingbean.getData().getAdd_time();
                        Intent intent = new Intent(MergeOrderActivity.this, LookmadanActivity.class);
                        intent.putExtra("shopeid", shopeid);
                        intent.putExtra("type", "抄码");
                        intent.putExtra("shopname", xiangqingbean.getData().getShop_name());
                        intent.putExtra("addtime", add_time);
                        intent.putExtra("customerName", xiangqingbean.getData().getCustomer());
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the input with one trailing comma removed, for example "12,13," becomes "12,13"; any
     * other input comes back unchanged. Only the last character is checked, so "12,," becomes
     * "12,".
     */
    private String StringIdBuffer(String string) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(string);
        String lastChar = String.valueOf(stringBuffer.charAt(stringBuffer.length() - 1));
        if (lastChar.equals(",")) {
            stringBuffer = stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
            return stringBuffer.substring(0, stringBuffer.length());
        }
        return string;
    }

    /***
     * 合并单数据请求
     */
    private void RequestMerge(String idString) {
        HttpParams params = new HttpParams();
        params.put("version", 841, new boolean[0]);
        params.put("string", idString, new boolean[0]);
        // Fills dataBean, Mergelist, print_list, company1, substring and format. writeTest reads
        // them (each sheet prints its own created_at), so printing relies on this response having
        // arrived.
        OkGo.<MergeOrderBean>get(MyContants.BASEURL + "merge-bill").tag(this).params(params).execute(new JsonCallback<MergeOrderBean>(MergeOrderBean.class) {
            @Override
            public void onSuccess(Response<MergeOrderBean> response) {
                // JsonCallback has already turned the body into a MergeOrderBean; the bill and the
                // sheet list are taken from its data.
                dataBean = response.body().getData();
                Mergelist = dataBean.getList();
                print_list = dataBean.getPrint_list();
                Date m = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The footer date is the date on which the response arrived, not a date from the
                // bill.
                format = sdf.format(m);
                // Stops at the first sheet with a non-empty company, so company1 is that company
                // and substring holds the first 11 characters of that sheet's created_at. If no
                // sheet has a company, company1 ends as "" and substring comes from the last
                // sheet.
                for (int i = 0; i < print_list.size(); i++) {  //获取打印合并单据的数据,长度
                    String created_at = print_list.get(i).getCreated_at();
                    StringBuffer stringBuffer = new StringBuffer().append(created_at);
                    substring = stringBuffer.substring(0, 11);

                    if (!"".equals(print_list.get(i).getCompany())) {
                        company1 = print_list.get(i).getCompany();
                        break;
                    } else {
                        company1 = "";
                    }
                }

            }

            @Override
            public void onError(Response<MergeOrderBean> response) {
                super.onError(response);
                // Fields keep their earlier values, which on first load means Mergelist stays null
                // and the print entry refuses to print.
                ToastUtils.showShort(MergeOrderActivity.this, "合并账单加载失败，请检查网络");
            }
        });
    }

    //蓝牙连接
    @SuppressLint("MissingPermission")
    private void CheckBlueTool() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);  //开启蓝牙
        } else {   //开启过了
            if (ISCONNECT) {
                showInquiryDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
            } else {
                basePopupWindow.dismiss();
                //跳到连接页面
                String[] permissions;
                String[] permissions2 = {Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION};
                // API 31 and later need the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT
                // permissions; API 23 to 30 need location for scanning; earlier versions grant at
                // install time and go straight to the device list.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        permissions = new String[]{
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                        };
                    } else {
                        permissions = permissions2;
                    }
                    // PermissionsUtils calls passPermissions or forbidPermissions once the user
                    // answers; the answer reaches it through onRequestPermissionsResult.
                    permissionsUtils.checkPermissions(this, permissions, new PermissionsUtils.IPermissionsResult() {
                        @Override
                        public void passPermissions() {
                            Intent intent = new Intent(MergeOrderActivity.this, BlueToosListActivity.class);
                            startActivityForResult(intent, 100);
                        }

                        @Override
                        public void forbidPermissions() {
                            ToastUtils.showShort(MergeOrderActivity.this, "请开启蓝牙权限");
                        }
                    });

                } else {
                    Intent intent = new Intent(MergeOrderActivity.this, BlueToosListActivity.class);
                    startActivityForResult(intent, 100);
                    //直接扫描
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets the callbacks passed in CheckBlueTool run after the permission
        // prompt.
        permissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Print confirmation shown only while a printer is connected. 是 prints and closes, 否 just
     * closes. The dialog goes into the shared dialog field, which showConnectDialog also
     * overwrites.
     */
    private void showInquiryDialog(int center, int alpah_aniamtion) {
        dialog = new BaseDialog.Builder(this).setViewId(R.layout.dialog_merge)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(center)
                .setAnimation(alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        //init view
        TextView title_alert1 = dialog.getView(R.id.title_alert1);
        TextView tv_canel_weg = dialog.getView(R.id.tv_canel_weg);
        TextView dydymd = dialog.getView(R.id.dydymd);
        CheckBox check_box = dialog.getView(R.id.check_box);
        // Each dialog starts unticked, as its box shows.
        checked = false;
        dydymd.setText("打印对应的码单");
        tv_canel_weg.setText("否");
        title_alert1.setText("您确定要打印合并任务吗?");
        tv_canel_weg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tv_yes_weg = dialog.getView(R.id.tv_yes_weg);
        tv_yes_weg.setText("是");
        tv_yes_weg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing is started before dismissing, and writeTest reads checked, so the box
                // state chosen in this dialog applies.
                writeTest();
                dialog.dismiss();
            }
        });

        //监听点击
        check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked is a field that outlives the dialog. It is reset when a dialog opens and
                // changes when the box is clicked.
                checked = check_box.isChecked();
            }
        });

    }

    /**
     * The branch tests the result code 100, not the request code; the device list is expected to
     * finish with 100 and the chosen address in the "mac" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            ToastUtils.showShort(this, "蓝牙连接中...");
            macAddress = data.getStringExtra("mac");
            connetBle(macAddress);
            //处理返回的数据
        }
    }


    /**
     * A null or empty address only shows a hint. Otherwise the binder opens a Bluetooth port, and
     * the outcome is stored in ISCONNECT; a failure also shows the help dialog.
     */
    private void connetBle(String macAddress) {
        if (macAddress != null && !macAddress.equals("")) {
            binder.connectBtPort(macAddress, new UiExecute() {
                @SuppressLint("MissingPermission")
                @Override
                public void onsucess() {
                    ISCONNECT = true;
                    ToastUtils.showShort(MergeOrderActivity.this, "连接成功");
                }

                @Override
                public void onfailed() {
                    ISCONNECT = false;
                    //弹窗提示
                    showConnectDialog(Gravity.CENTER, R.style.Alpah_aniamtion);
                }
            });
        } else {
            ToastUtils.showShort(this, "请选择您要连接的打印设备...");
        }

    }

    /**
     * Failure dialog. tv_qx closes it, and tv_yes opens Bangzhu2Activity on the PrintHelp.html
     * help page and closes it.
     */
    private void showConnectDialog(int center, int alpah_aniamtion) {
        dialog = new BaseDialog.Builder(this).setViewId(R.layout.dialog_connectqiang)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(center)
                .setAnimation(alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        //init view
        final TextView hint_Count = dialog.getView(R.id.hint_Count);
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
                //进入帮助
                Intent intent = new Intent(MergeOrderActivity.this, Bangzhu2Activity.class);
                intent.putExtra("title", "使用帮助");
                intent.putExtra("url", "PrintHelp.html");
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    //蓝牙连接成功,写的数据
    private void writeTest() {
        binder.writeDataByYouself(new UiExecute() {
            @Override
            public void onsucess() {
            }

            @Override
            public void onfailed() {
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<byte[]>();
                // Initialize command, sent before any text.
                list.add(DataForSendToPrinterPos58.initializePrinter());  //初始化
                //打印头部
                list.add(StringUtils.strTobytes("\t\t" + company1 + "\n客户名称:" + Mergelist.get(0).getCustomer() + "\n" + line));

                //打印中间的中括号里面的东西利用for
                for (int a = 0; a < Mergelist.size(); a++) {
                    mergelistSize = a;

                    //判断是定装还是抄码,商品的定价是否为0, 商品是否有备注
                    if (Mergelist.get(a).getSpecification_type() == 1) {
                        type = "抄码";

                    } else {
                        type = "定装";
                    }
                    // Price is compared as text, so only exactly "0.00" counts as unpriced and
                    // drops the 合计 line. For example, weight 10, unit kg, price 12.50 and total
                    // 125 print as 合计:10kg*12.50元/kg=125.00元.
                    if (Mergelist.get(a).getPrice().equals("0.00")) {
                        hj = "";
                        zzl = "";
                    } else {
                        hj = "合计:" + Mergelist.get(a).getTotal_weight() + Mergelist.get(a).getUnit()
                                + "*" + Mergelist.get(a).getPrice() + "元/" + Mergelist.get(a).getUnit() + "="
                                + df.format(Mergelist.get(a).getTotal_price()) + "元" + "\n";
                        zzl = "总计:" + Mergelist.get(a).getTotal_weight() + Mergelist.get(a).getUnit()
                                + "*" + Mergelist.get(a).getPrice() + "元/" + Mergelist.get(a).getUnit()
                                + "=" + df.format(Mergelist.get(a).getTotal_price()) + "元";
                    }
                    // Scans every item on each pass, so flagje is true only when no item has price
                    // "0.00". For example, prices 5.00 and 0.00 give false, and the 以上合计金额 line is
                    // left out of the footer.
                    for (int b = 0; b < Mergelist.size(); b++) {
                        if (Mergelist.get(b).getPrice().equals("0.00")) {
                            flagje = false;
                            break;
                        } else {
                            flagje = true;
                        }
                    }
                    if (flagje) {
                        jehj = "以上合计金额:" + df.format(dataBean.getSum_price()) + "元" + "\n";
                    } else {
                        jehj = "";
                    }

                    // The remark line is added only when the item's remark is non-empty.
                    if (!Mergelist.get(a).getRemark().isEmpty()) {
                        remark = "备注:" + Mergelist.get(a).getRemark() + "\n";
                    } else {
                        remark = "";
                    }

                    //打印中括号里面的东西
                    if (Mergelist.get(a).getSpecification_type() != 1) {  //定装会显示单件重量

                        // The a == 0 and other branches build identical text here and in the 抄码
                        // case below, so a format change must go into both.
                        if (a == 0) {
                            list.add(StringUtils.strTobytes("\n" + (a + 1) + ". " + " 商品名称:" + Mergelist.get(a).getShop_name() + "\t规格:" + type + "\n" +
                                    "厂号/批号:" + Mergelist.get(a).getNumber() + "  ,件数:" + Mergelist.get(a).getTotal() + "件" + "\n" +
                                    "单件重量:" + Mergelist.get(a).getSingleton_weight() + Mergelist.get(a).getUnit() + "\n" +
                                    "总重量:" + Mergelist.get(a).getTotal() + "件" + " * " + Mergelist.get(a).getSingleton_weight() + Mergelist.get(a).getUnit() + "/" + "件" +
                                    " = " + Mergelist.get(a).getTotal_weight() + Mergelist.get(a).getUnit() + "\n" + hj + remark + line)
                            );
                        } else {
                            list.add(StringUtils.strTobytes("\n" + (a + 1) + ".  " + "商品名称:" + Mergelist.get(a).getShop_name() + "\t规格:" + type + "\n" + "厂号/批号:" +
                                    Mergelist.get(a).getNumber() + "  ,件数:" + Mergelist.get(a).getTotal() + "件" + "\n" + "单件重量:" +
                                    Mergelist.get(a).getSingleton_weight() + Mergelist.get(a).getUnit() + "\n" + "总重量:" +
                                    Mergelist.get(a).getTotal() + "件" + " * " + Mergelist.get(a).getSingleton_weight() +
                                    Mergelist.get(a).getUnit() + "/" + "件" + " = " + Mergelist.get(a).getTotal_weight() + Mergelist.get(a).getUnit() + "\n" +
                                    hj + remark + line)
                            );

                        }
                    } else { //抄码没有单件重量
                        if (a == 0) {
                            list.add(StringUtils.strTobytes("\n" + (a + 1) + ". " + " 商品名称:" + Mergelist.get(a).getShop_name() + "\t规格:" + type + "\n" +
                                    "厂号/批号:" + Mergelist.get(a).getNumber() + "  ,件数:" + Mergelist.get(a).getTotal() + "件" + "\n" +
                                    "总重量:" + Mergelist.get(a).getTotal_weight() + Mergelist.get(a).getUnit() + "\n" + hj + remark + line)
                            );
                        } else {
                            list.add(StringUtils.strTobytes("\n" + (a + 1) + ". " + " 商品名称:" + Mergelist.get(a).getShop_name() + "\t规格:" + type + "\n" +
                                    "厂号/批号:" + Mergelist.get(a).getNumber() + "  ,件数:" + Mergelist.get(a).getTotal() + "件" + "\n" +
                                    "总重量:" + Mergelist.get(a).getTotal_weight() + Mergelist.get(a).getUnit() + "\n" + hj + remark + line)
                            );

                        }
                    }
                    unit = Mergelist.get(a).getUnit();

                }

                //打印尾部
                list.add(StringUtils.strTobytes("\n以上货物总计件数:" + dataBean.getSum_count() + "件" + "\n合计重量:" + dataBean.getSum_weight_str() + "\n" + jehj
                        + format + "\n\n感谢您对我们公司的支持!\n迅捷抄码器,手机抄码新体验" + "\n\n\n"));


                //开始打印码单
                if (checked) {

                    for (int b = 0; b < print_list.size(); b++) {
                        if (print_list.get(b).getSpecification_type() == 1) {
                            // Column header for the five weights per grid row.
                            xh = "\n序号\t 1 \t 2 \t 3 \t 4 \t 5 " + "\n";
                            List<String> stringList = new ArrayList<>();
                            List<String> content = print_list.get(b).getContent();
                            contentmsg = "";
                            // Puts a row number before every fifth value and pads each value with
                            // spaces to 8 characters; values of 8 or more characters get no
                            // padding. For example, six values give row 1 with five values, then "
                            // 2\t " and the sixth. No line break is added between rows.
                            for (int a = 0; a < content.size(); a++) { //第一个码单子内容的 大小 循环;

                                if (a % 5 == 0) {
                                    if (a == 0) {
                                        contentmsg += "  " + (a / 5 + 1) + "\t ";

                                    } else {
                                        contentmsg += " " + (a / 5 + 1) + "\t ";
                                    }
                                }
                                kg = "";
                                if (String.valueOf(content.get(a)).length() < 8) {  //补齐到8位
                                    for (int k = 0; k < (8 - String.valueOf(content.get(a)).length()); k++) {
                                        kg += " ";
                                    }
                                }
                                contentmsg += content.get(a) + kg;
                            }
                            type = "抄码";
                        } else {
                            contentmsg = "";
                            xh = "";
                            type = "定装";
                        }

                        //加工厂
                        if (!"".equals(print_list.get(b).getCompany())) {
                            company = "." + print_list.get(b).getCompany();
                        } else {
                            company = "";
                        }
                        //单价
                        if (!print_list.get(b).getPrice().equals("0.00")) {
                            // The sheet's total is that of the merged item with the same id.
                            double totalPrice = 0;
                            for (MergeOrderBean.DataBean.ListBean item : Mergelist) {
                                if (item.getId() == print_list.get(b).getId()) {
                                    totalPrice = item.getTotal_price();
                                }
                            }
                            djprice = "\n单价:" + print_list.get(b).getPrice() + "元/" + print_list.get(b).getUnit() + "，合计:" +
                                    df.format(totalPrice) + "元" + "\n";
                            // When a price is printed, xh loses its leading newline because
                            // djprice already ends with one; for 定装 sheets this also adds the
                            // column header with no grid under it.
                            xh = "序号\t 1 \t 2 \t 3 \t 4 \t 5 " + "\n";
                        } else {
                            djprice = "";
                        }
                        // Only the last sheet gets two extra line feeds after the closing line.
                        if (b == print_list.size() - 1) {
                            GgString = "";
                            GgString = "迅捷抄码器,手机抄码新体验" + "\n\n";
                        } else {
                            GgString = "";
                            GgString = "迅捷抄码器,手机抄码新体验";
                        }
                        //------------------下面是对应码单---------------------//
                        if (b == 0) {
                            dymd = "-----------------下面是对应码单-----------------";
                        } else {
                            dymd = "";
                        }
                        //备注
                        if (!print_list.get(b).getRemark().isEmpty()) {
                            remark = "\n备注:" + print_list.get(b).getRemark();
                        } else {
                            remark = "";
                        }

                        // 抄码 sheets carry the weight grid; 定装 sheets show the single-piece weight
                        // and the pieces-times-weight line instead.
                        if (print_list.get(b).getSpecification_type() == 1) {
                            msg = dymd + "\n" + (b + 1) + company + "，规格: " + type + "\n" +
                                    "厂号/批号:" + print_list.get(b).getNumber() + "\n" +
                                    "商品名称:" + print_list.get(b).getShop_name() + "\n" +
                                    "客户名称:" + print_list.get(b).getCustomer() + "\n" +
                                    "创建日期:" + print_list.get(b).getCreated_at().substring(0, 11) + "\n" +
                                    "总件数:" + print_list.get(b).getTotal() + "件, " + "总重量:" +
                                    print_list.get(b).getTotal_weight() + print_list.get(b).getUnit() + remark +
                                    djprice + xh + contentmsg + "\n\n" + GgString + "\n";
                        } else {

                            msg = dymd + "\n" + (b + 1) + "." + company + "，规格: " + type + "\n" +
                                    "厂号/批号:" + print_list.get(b).getNumber() + "\n" +
                                    "商品名称:" + print_list.get(b).getShop_name() + "\n" +
                                    "客户名称:" + print_list.get(b).getCustomer() + "\n" +
                                    "创建日期:" + print_list.get(b).getCreated_at().substring(0, 11) + "\n" +
                                    "总件数:" + print_list.get(b).getTotal() + "件，" +
                                    "单件重量:" + print_list.get(b).getSingleton_weight() + print_list.get(b).getUnit() + "\n" +
                                    "总重量:" + print_list.get(b).getTotal() + "件*" +
                                    print_list.get(b).getSingleton_weight() + print_list.get(b).getUnit() + "=" +
                                    print_list.get(b).getTotal_weight() + print_list.get(b).getUnit() + djprice + "\n\n" + GgString + "\n";
                        }

                        list.add(StringUtils.strTobytes(msg));

                    }
                }
                // Feed command sent last so the printed text moves out of the printer.
                list.add(DataForSendToPrinterPos80.printAndFeedLine()); //这行是出纸
                return list;
                }

            });
    }

    /**
     * Keeps the printer binder from the service. A disconnect does nothing here, so binder keeps
     * the old reference.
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

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate.
        unbindService(conn);
    }

    /**
     * The share icon shows the popup below itself and dims the window to half alpha; the popup's
     * dismiss listener restores it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                basePopupWindow.showAsDropDown(v);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                break;
        }
    }

    /**
     * Bridge object for the page's script. JavascriptInterface methods are called on a WebView
     * background thread, and lookDetials only starts the detail request through network.
     */
    public class Manager {
        @JavascriptInterface
        public void lookDetials(int shopeid) {
            network(shopeid);
        }

    }
}
