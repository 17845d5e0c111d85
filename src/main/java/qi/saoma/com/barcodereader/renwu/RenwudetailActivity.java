/*
 * One task's state lives in dataItem, the weights list, and the mode fields shopeid, mid and type.
 * Each change follows the same steps: something updates the state, showData repaints it, and
 * updateResult rewrites the result that home will read. Data arrives through load, which uses
 * readLocal or readServer depending on isOffline, and through the results of the edit and weight
 * screens. The upload broadcast also delivers data, turning an offline task into a server task in
 * place. Because the result is kept current at every change, closing by back or by the title
 * button needs no extra work, and only a delete replaces it, with code 1.
 */
package qi.saoma.com.barcodereader.renwu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.DetailBean;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.bean.MymaDanBean;
import qi.saoma.com.barcodereader.callback.JsonCallback;
import qi.saoma.com.barcodereader.utils.Arith;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.JsonUtils;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * One task opened from home: its fields, count, total weight and weights, from the server
 * (share-detail) or, for a task kept on the phone (extra "mid"), from {@code <uid>dataList}.
 * Leads to editing the task, editing its weights, the code sheet, and deleting it. Home reads the
 * result: 1 + "position" after a delete, 234 + "position" and "111".."777" (customer, shop name,
 * number, unit, total, total weight, company) after an edit, 0 otherwise.
 */
public class RenwudetailActivity extends BaseActivity implements View.OnClickListener {
    /** Broadcast of LookmadanActivity after uploading an offline task, with the new "shopeid". */
    public static final String DATA_SX = "qi.saoma.com.barcodereader.DATA_SX";
    /**
     * Request codes that let onActivityResult tell an edit result from a weight-editor result.
     */
    private static final int REQ_EDIT = 10;
    private static final int REQ_WEIGHT = 11;

    @BindView(R.id.update_dan)
    TextView updateDan;
    /**
     * Hidden in showData for 定装, together with the weight list.
     */
    @BindView(R.id.relativer_update)
    RelativeLayout relativer_update;

    private TextView tvGuige, tvState, tvCustomer, tvShopName, tvNumber, tvCompany, tvPrice, tvRemark, tvTime;
    private TextView tvTotal, tvTotalWeight, tvTotalPrice, tvSingleton;
    private View llSingleton, llWeights;
    private WeightAdapter weightAdapter;

    /**
     * Never null after onCreate: when the extra is missing an empty bean is created, so readLocal,
     * readServer and showData always have an object to use.
     */
    private Mainbean.DataBean dataItem;
    /**
     * Server id; 0 when the extra is absent, and replaced by the broadcast's id after an upload.
     */
    private int shopeid;
    /**
     * The row index in home's list, sent back in every result.
     */
    private int position;
    /**
     * "定装" marks a 定装 task; any other value, null included, is treated as 抄码. Each successful read
     * sets it again from specification_type.
     */
    private String type;
    /** Key of the task in dataList; null for a task on the server. */
    private String mid;
    private final List<String> weights = new ArrayList<>();
    /** An edit was saved: home gets 234 with the new fields. */
    private boolean changed;
    /** Uploaded from the code sheet while open: home has reloaded its list, so it only gets 0. */
    private boolean uploaded;

    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the broadcast carried no id, and it is ignored.
            int id = intent.getIntExtra("shopeid", -1);
            // A server task already has an id, so only an offline task switches over.
            if (id != -1 && isOffline()) {
                shopeid = id;
                // Clearing mid makes isOffline false, so the load below fetches from the server
                // with the new id and showData drops the 未上传 label.
                mid = null;
                uploaded = true;
                dataItem.setId(id);
                dataItem.setMid(null);
                dataItem.setNoUpload(false);
                // With uploaded set, updateResult sends 0 even if an edit was saved earlier.
                updateResult();
                load();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renwudetail);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        shopeid = intent.getIntExtra("shopeid", 0);
        position = intent.getIntExtra("position", 0);
        type = intent.getStringExtra("type");
        mid = intent.getStringExtra("mid");
        // An empty mid and the literal text "null" both mean a server task.
        if (TextUtils.isEmpty(mid) || "null".equals(mid)) {
            mid = null;
        }
        dataItem = (Mainbean.DataBean) intent.getSerializableExtra("dataItem");
        if (dataItem == null) {
            dataItem = new Mainbean.DataBean();
        }
        // The views must exist before showData and the receiver can touch them.
        initView();
        IntentFilter filter = new IntentFilter(DATA_SX);
        // From API 33 the register call takes an export flag; RECEIVER_NOT_EXPORTED lets only
        // broadcasts from within the app reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter);
        }
        // The result is set before any loading, so leaving before the server answers still returns
        // 0 with the position.
        updateResult();
        // Paints the dataItem that came with the intent right away; load then refreshes it from
        // dataList or the server.
        showData();
        load();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_zhong)).setText("任务详情");
        findViewById(R.id.title_callback).setOnClickListener(this);
        findViewById(R.id.title_imgright).setVisibility(View.GONE);
        findViewById(R.id.title_right).setVisibility(View.GONE);
        tvGuige = findViewById(R.id.tv_detail_guige);
        tvState = findViewById(R.id.tv_detail_state);
        tvCustomer = findViewById(R.id.tv_detail_customer);
        tvShopName = findViewById(R.id.tv_detail_shop_name);
        tvNumber = findViewById(R.id.tv_detail_number);
        tvCompany = findViewById(R.id.tv_detail_company);
        tvPrice = findViewById(R.id.tv_detail_price);
        tvRemark = findViewById(R.id.tv_detail_remark);
        tvTime = findViewById(R.id.tv_detail_time);
        tvTotal = findViewById(R.id.tv_detail_total);
        tvTotalWeight = findViewById(R.id.tv_detail_total_weight);
        tvTotalPrice = findViewById(R.id.tv_detail_total_price);
        tvSingleton = findViewById(R.id.tv_detail_singleton);
        llSingleton = findViewById(R.id.ll_detail_singleton);
        llWeights = findViewById(R.id.ll_detail_weights);
        findViewById(R.id.tv_detail_edit).setOnClickListener(this);
        findViewById(R.id.tv_detail_look).setOnClickListener(this);
        findViewById(R.id.tv_detail_delete).setOnClickListener(this);
        RecyclerView rvWeights = findViewById(R.id.rv_detail_weights);
        // The grid never scrolls on its own; with nested scrolling also turned off, it does not
        // take scroll gestures either.
        rvWeights.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvWeights.setNestedScrollingEnabled(false);
        // The adapter holds this same list object, so readLocal and readServer must clear and
        // refill weights rather than replace it, and showData then notifies the adapter.
        weightAdapter = new WeightAdapter(weights);
        rvWeights.setAdapter(weightAdapter);
    }

    private boolean isOffline() {
        return mid != null;
    }

    private boolean isDingzhuang() {
        return "定装".equals(type);
    }

    /** Reads the task again: from dataList for an offline task, else from the server. */
    private void load() {
        if (isOffline()) {
            // The offline path reads synchronously, so when load returns, dataItem already holds
            // the stored values; onActivityResult relies on this.
            String uid = SpUtils.getString(this, "user_id", "");
            String item = JsonUtils.queryItem(SpUtils.getString(this, uid + "dataList", ""), mid);
            // A missing or malformed item throws, either from the JSONObject constructor or inside
            // readLocal. It ends in the catch, a toast shows, and the fields keep their previous
            // values.
            try {
                readLocal(new JSONObject(item));
            } catch (Exception e) {
                ToastUtils.showShort(this, "本地任务读取失败");
            }
            // Runs after a failure too, repainting whatever dataItem still holds.
            showData();
            return;
        }
        HttpParams params = new HttpParams();
        params.put("version", 841);
        params.put("id", String.valueOf(shopeid));
        // The request is tagged with the activity so that onDestroy can cancel it.
        OkGo.<MymaDanBean>get(MyContants.BASEURL + "share-detail")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<MymaDanBean>(MymaDanBean.class) {
                    @Override
                    public void onSuccess(Response<MymaDanBean> response) {
                        MymaDanBean body = response.body();
                        // A finishing screen, a missing body or data, or any code other than "200"
                        // leaves the current values untouched.
                        if (isFinishing() || body == null || !"200".equals(body.getCode()) || body.getData() == null) {
                            return;
                        }
                        readServer(body.getData());
                        showData();
                        // Refreshing the result after the read means a pending 234 result carries
                        // the server's totals.
                        updateResult();
                    }

                    @Override
                    public void onError(Response<MymaDanBean> response) {
                        super.onError(response);
                        if (!isFinishing()) {
                            ToastUtils.showShort(RenwudetailActivity.this, "任务详情加载失败，请检查网络");
                        }
                    }
                });
    }

    private void readServer(MymaDanBean.DataBean d) {
        dataItem.setCustomer(d.getCustomer());
        dataItem.setShop_name(d.getShop_name());
        dataItem.setNumber(d.getNumber());
        dataItem.setCompany(d.getCompany());
        dataItem.setUnit(d.getUnit());
        dataItem.setPrice(d.getPrice());
        dataItem.setRemark(d.getRemark());
        dataItem.setTotal(d.getTotal());
        dataItem.setTotal_weight(d.getTotal_weight());
        dataItem.setSingleton_weight(d.getSingleton_weight());
        dataItem.setAdd_time(d.getAdd_time());
        // A missing type keeps the value from the intent; "1" means 抄码 and any other value means
        // 定装.
        if (d.getSpecification_type() != null) {
            type = "1".equals(d.getSpecification_type()) ? "抄码" : "定装";
        }
        // The list is cleared and refilled in place because WeightAdapter holds this same list.
        weights.clear();
        if (d.getContent() != null) {
            weights.addAll(d.getContent());
        }
    }

    /** An item of dataList: the weights under "content[]" (as the weight editor writes them) or a "content" text. */
    private void readLocal(JSONObject o) {
        dataItem.setCustomer(o.optString("customer"));
        dataItem.setShop_name(o.optString("shop_name"));
        dataItem.setNumber(o.optString("number"));
        dataItem.setCompany(o.optString("company"));
        dataItem.setUnit(o.optString("unit"));
        dataItem.setPrice(o.optString("price"));
        dataItem.setRemark(o.optString("remark"));
        dataItem.setTotal(o.optString("total"));
        dataItem.setTotal_weight(o.optString("total_weight"));
        // has() keeps a missing piece weight as null, instead of the empty string optString would
        // return.
        dataItem.setSingleton_weight(o.has("singleton_weight") ? o.optString("singleton_weight") : null);
        dataItem.setAdd_time(o.optString("add_time"));
        dataItem.setCreated_at(o.optString("created_at"));
        if (o.has("specification_type")) {
            type = "1".equals(o.optString("specification_type")) ? "抄码" : "定装";
        }
        weights.clear();
        // content[] wins; the comma text is read only when that array is absent. For example,
        // content "1.2, 3.4,,5" gives 1.2, 3.4 and 5, because each part is trimmed and the blank
        // parts are dropped.
        JSONArray array = o.optJSONArray("content[]");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                weights.add(array.optString(i));
            }
        } else if (!TextUtils.isEmpty(o.optString("content"))) {
            for (String w : o.optString("content").split(",")) {
                if (w.trim().length() > 0) {
                    weights.add(w.trim());
                }
            }
        }
    }

    private void showData() {
        // null-safe, because the unit is appended to several lines below.
        String unit = text(dataItem.getUnit());
        tvGuige.setText(isDingzhuang() ? "定装" : "抄码");
        tvState.setText(isOffline() ? "未上传" : "");
        tvCustomer.setText(text(dataItem.getCustomer()));
        tvShopName.setText(text(dataItem.getShop_name()));
        tvNumber.setText(text(dataItem.getNumber()));
        tvCompany.setText(text(dataItem.getCompany()));
        // The price line appears only when a price exists; for example, 12 with unit 斤 shows
        // 12元/斤.
        tvPrice.setText(TextUtils.isEmpty(dataItem.getPrice()) ? "" : dataItem.getPrice() + "元/" + unit);
        tvRemark.setText(text(dataItem.getRemark()));
        // Falls back to created_at only when add_time is empty.
        tvTime.setText(TextUtils.isEmpty(dataItem.getAdd_time()) ? text(dataItem.getCreated_at()) : dataItem.getAdd_time());
        tvTotal.setText("总件数:" + text(dataItem.getTotal()) + "件");
        tvTotalWeight.setText("总重量:" + text(dataItem.getTotal_weight()) + unit);
        tvTotalPrice.setText("总金额:" + totalPrice() + "元");
        llSingleton.setVisibility(isDingzhuang() ? View.VISIBLE : View.GONE);
        tvSingleton.setText(text(dataItem.getSingleton_weight()) + unit);
        // A 定装 task has a piece weight and a count, no list of weights to edit.
        llWeights.setVisibility(isDingzhuang() ? View.GONE : View.VISIBLE);
        relativer_update.setVisibility(isDingzhuang() ? View.GONE : View.VISIBLE);
        // Every read path ends here, so this one notify covers each refill of weights.
        weightAdapter.notifyDataSetChanged();
    }

    /** total weight x unit price, two decimals. */
    private String totalPrice() {
        try {
            // A null or non-numeric weight or price throws inside and gives 0.00; for example,
            // total weight 12.5 and price 3.2 give 40.00.
            return new DecimalFormat("#0.00").format(Arith.round(Arith.mul(
                    Double.parseDouble(dataItem.getTotal_weight()), Double.parseDouble(dataItem.getPrice())), 2));
        } catch (Exception e) {
            return "0.00";
        }
    }

    private static String text(String s) {
        // Maps null to "", so concatenations such as 总件数: never print the word null.
        return s == null ? "" : s;
    }

    /** The result home reads whenever this screen closes (other than by a delete). */
    private void updateResult() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // uploaded takes precedence over changed, so once the task has been uploaded the result
        // stays 0.
        if (changed && !uploaded) {
            // MainActivity's meaning of the keys, not RenwuEditActivity's.
            intent.putExtra("111", dataItem.getCustomer());
            intent.putExtra("222", dataItem.getShop_name());
            intent.putExtra("333", dataItem.getNumber());
            intent.putExtra("444", dataItem.getUnit());
            intent.putExtra("555", dataItem.getTotal());
            intent.putExtra("666", dataItem.getTotal_weight());
            intent.putExtra("777", dataItem.getCompany());
            setResult(234, intent);
        } else {
            setResult(0, intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.tv_detail_edit:
                toEdit();
                break;
            case R.id.tv_detail_look:
                toCodeSheet();
                break;
            case R.id.tv_detail_delete:
                deleteDialog();
                break;
        }
    }

    /** update_dan: the weight editor, by task id or, for an offline task, by mid. */
    void onViewClicked() {
        Intent intent = new Intent(this, UpdateWeightActivity.class);
        if (isOffline()) {
            intent.putExtra("taskId", 0);
            intent.putExtra("mid", mid);
        } else {
            intent.putExtra("taskId", shopeid);
        }
        // The reply is handled in the REQ_WEIGHT branch of onActivityResult.
        startActivityForResult(intent, REQ_WEIGHT);
    }

    private void toEdit() {
        if (isOffline()) {
            // RenwuEditActivity saves to the server only.
            ToastUtils.showShort(this, "该任务未上传，请先在码单中上传后再编辑");
            return;
        }
        // RenwuEditActivity compares its fields with these values to tell an edit, so none may be null.
        Mainbean.DataBean item = new Mainbean.DataBean();
        // The id comes from shopeid, which after an upload holds the new server id.
        item.setId(shopeid);
        item.setCustomer(text(dataItem.getCustomer()));
        item.setShop_name(text(dataItem.getShop_name()));
        item.setNumber(text(dataItem.getNumber()));
        item.setCompany(text(dataItem.getCompany()));
        item.setUnit(text(dataItem.getUnit()));
        item.setPrice(text(dataItem.getPrice()));
        item.setRemark(text(dataItem.getRemark()));
        item.setTotal(text(dataItem.getTotal()));
        item.setTotal_weight(text(dataItem.getTotal_weight()));
        // 2 means 定装 and 1 means 抄码, the same codes that readServer and readLocal decode.
        item.setSpecification_type(isDingzhuang() ? 2 : 1);
        Intent intent = new Intent(this, RenwuEditActivity.class);
        intent.putExtra("dataItem", item);
        intent.putExtra("shopeid", shopeid);
        intent.putExtra("type", type);
        // The piece weight is passed only for 定装; 抄码 gets an empty string.
        intent.putExtra("oneweight", isDingzhuang() ? text(dataItem.getSingleton_weight()) : "");
        startActivityForResult(intent, REQ_EDIT);
    }

    private void toCodeSheet() {
        Intent intent = new Intent(this, LookmadanActivity.class);
        // -1 for an offline task, which has no server id; its full contents go along in "data"
        // below instead.
        intent.putExtra("shopeid", isOffline() ? -1 : shopeid);
        intent.putExtra("type", isDingzhuang() ? "定装" : "抄码");
        intent.putExtra("addtime", dataItem.getAdd_time());
        intent.putExtra("shopname", dataItem.getShop_name());
        intent.putExtra("number", dataItem.getNumber());
        intent.putExtra("customerName", dataItem.getCustomer());
        // The total price is computed here and passed as text, so the code sheet shows the same
        // rounding as this screen.
        intent.putExtra("total_price", totalPrice());
        intent.putExtra("zjs", dataItem.getTotal());
        intent.putExtra("zzl", dataItem.getTotal_weight());
        intent.putExtra("dj", dataItem.getPrice());
        intent.putExtra("bz", dataItem.getRemark());
        intent.putExtra("dw", dataItem.getUnit());
        // Only an offline task sends its fields and weights; a server task's sheet goes by
        // shopeid.
        if (isOffline()) {
            DetailBean.DataBean data = new DetailBean.DataBean();
            data.setCompany(dataItem.getCompany());
            data.setNumber(dataItem.getNumber());
            data.setShop_name(dataItem.getShop_name());
            data.setCustomer(dataItem.getCustomer());
            data.setUnit(dataItem.getUnit());
            data.setPrice(dataItem.getPrice());
            data.setTotal(dataItem.getTotal());
            data.setSingleton_weight(dataItem.getSingleton_weight());
            data.setTotal_weight(dataItem.getTotal_weight());
            data.setRemark(dataItem.getRemark());
            data.setSpecification_type(isDingzhuang() ? "2" : "1");
            data.setCreated_at(dataItem.getCreated_at());
            data.setList(new ArrayList<>(weights));
            data.setMid(mid);
            intent.putExtra("data", data);
        }
        startActivity(intent);
    }

    private void deleteDialog() {
        final BaseDialog dialog = new BaseDialog.Builder(this)
                .setViewId(R.layout.dialog_delete_shuzi)
                .setPaddingdp(5, 10, 5, 10)
                .setGravity(Gravity.CENTER)
                .setAnimation(R.style.Alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(this, 300), WindowManager.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        dialog.show();
        TextView tvContent = dialog.getView(R.id.tv_content);
        tvContent.setText(isOffline() ? "该任务未上传，删除后无法恢复，确定删除吗？" : "确定删除该任务吗？删除后可在回收站中恢复。");
        dialog.getView(R.id.tv_canel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getView(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before delete, because delete may finish the activity.
                dialog.dismiss();
                delete();
            }
        });
    }

    /** An offline task leaves dataList; a server task goes to the recycle bin. */
    private void delete() {
        if (isOffline()) {
            String key = SpUtils.getString(this, "user_id", "") + "dataList";
            // The item is read, removed by mid and written back in one step; the screen closes
            // right after, so nothing is repainted.
            SpUtils.putString(this, key, JsonUtils.deleteItem(SpUtils.getString(this, key, ""), mid));
            deleted();
            return;
        }
        HttpHeaders headers = new HttpHeaders();
        headers.put("Authorization", "Bearer " + SpUtils.getString(this, "token", ""));
        HttpParams params = new HttpParams();
        params.put("ids", String.valueOf(shopeid));
        params.put("version", 841);
        OkGo.<String>post(MyContants.BASEURL + "user/task-delete")
                .headers(headers)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            // optString turns a numeric 200 into "200" too, so both a string code
                            // and a numeric code match.
                            if ("200".equals(json.optString("code"))) {
                                ToastUtils.showShort(RenwudetailActivity.this, "已移入回收站");
                                deleted();
                            } else {
                                // Any other code shows the server's message, or the default text
                                // when the reply has none; the screen stays open.
                                ToastUtils.showShort(RenwudetailActivity.this, json.optString("message", "删除失败，请重试"));
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(RenwudetailActivity.this, "删除失败，请重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The screen stays open, so the user can try again.
                        ToastUtils.showShort(RenwudetailActivity.this, "删除失败，请检查网络");
                    }
                });
    }

    private void deleted() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // Code 1 replaces whatever result updateResult had set.
        setResult(1, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a saved edit (234 with data) is taken in; coming back from the editor any other way
        // changes nothing.
        if (requestCode == REQ_EDIT && resultCode == 234 && data != null) {
            // RenwuEditActivity's keys: 444 price, 555 remark, 666 company, 777 unit, 888 total, 999 piece weight.
            dataItem.setCustomer(data.getStringExtra("111"));
            dataItem.setShop_name(data.getStringExtra("222"));
            dataItem.setNumber(data.getStringExtra("333"));
            dataItem.setPrice(data.getStringExtra("444"));
            dataItem.setRemark(data.getStringExtra("555"));
            dataItem.setCompany(data.getStringExtra("666"));
            dataItem.setUnit(data.getStringExtra("777"));
            // The count and piece weight are taken only for 定装; for 抄码 they are not read from the
            // editor.
            if (isDingzhuang()) {
                dataItem.setTotal(data.getStringExtra("888"));
                dataItem.setSingleton_weight(data.getStringExtra("999"));
            }
            edited();
        } else if (requestCode == REQ_WEIGHT) {
            // 222 with data comes with the new count under "111" and the new total weight under
            // "222".
            if (resultCode == 222 && data != null) {
                dataItem.setTotal(data.getStringExtra("111"));
                dataItem.setTotal_weight(data.getStringExtra("222"));
                edited();
            } else if (isOffline()) {
                // The editor saves an offline task into dataList without a result.
                String total = dataItem.getTotal();
                String totalWeight = dataItem.getTotal_weight();
                load();
                if (!TextUtils.equals(total, dataItem.getTotal()) || !TextUtils.equals(totalWeight, dataItem.getTotal_weight())) {
                    changed = true;
                    updateResult();
                }
            }
        }
    }

    /** Shows the saved edit at once, then the server's figures (total weight, weights) when they arrive. */
    private void edited() {
        // changed must be set before updateResult so the result becomes 234.
        changed = true;
        updateResult();
        showData();
        load();
    }

    @Override
    protected void onDestroy() {
        // Cancels the share-detail and task-delete calls tagged with this activity, so their
        // callbacks do not run after the screen is gone.
        OkGo.getInstance().cancelTag(this);
        // Pairs with the registration in onCreate.
        unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    /** The weights, four to a row. */
    static class WeightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> weights;

        WeightAdapter(List<String> weights) {
            // Keeps the activity's own list; changes appear after notifyDataSetChanged.
            this.weights = weights;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item layout's root must be a TextView, because onBindViewHolder casts itemView
            // to one.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_item_weight, parent, false);
            // An empty anonymous holder is enough, since the row is just its root view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(weights.get(position));
        }

        @Override
        public int getItemCount() {
            return weights.size();
        }
    }
}
