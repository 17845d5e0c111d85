/*
 * Collects a new task's header, checks it, and stores it in SpUtils under keys prefixed with the
 * current user_id. The 规格 radio group sets the mode: showGuige shows or hides the piece-weight and
 * count rows and relabels the button, and next() branches on the same check. For 抄码 the header is
 * only stored, and FiristOneActivity opens with the shop name. For 定装 a SaveSrmBean is built and
 * passed to ShurumaActivity.saveTask with an empty weight list. myEvent closes this form once the
 * entry screen reports that it has started.
 */
package qi.saoma.com.barcodereader.renwu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.bean.EventBean;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.bean.SaveSrmBean;
import qi.saoma.com.barcodereader.login.FiristOneActivity;
import qi.saoma.com.barcodereader.utils.MyUtils;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * The new task's header, filled from the optional "protoBean" (a home row used as a template). The
 * header is stored under the per-user keys the other screens read; 抄码 then goes on to the
 * input-mode screen, 定装 (a piece weight times a count, no weight list) is saved from here.
 */
public class RenwuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order matters: the dialog's checked item is an index into this array, and the chosen string
     * itself is what gets stored as the unit.
     */
    private static final String[] UNITS = {"g", "斤", "Kg", "两", "磅"};

    private EditText ed_pername, ed_shopname, ed_money, ed_number, ed_companyname, ed_oneweight, ed_zongjianshu, et_bz;
    private TextView ed_shopedanwei, tv_next;
    private RadioGroup rg_guige;
    private View ll_oneweight, ll_zongjianshu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renwu);
        ((TextView) findViewById(R.id.title_zhong)).setText("新建任务");
        findViewById(R.id.title_callback).setOnClickListener(this);
        ed_pername = findViewById(R.id.ed_pername);
        ed_shopname = findViewById(R.id.ed_shopname);
        ed_shopedanwei = findViewById(R.id.ed_shopedanwei);
        ed_money = findViewById(R.id.ed_money);
        ed_number = findViewById(R.id.ed_number);
        ed_companyname = findViewById(R.id.ed_companyname);
        ed_oneweight = findViewById(R.id.ed_oneweight);
        ed_zongjianshu = findViewById(R.id.ed_zongjianshu);
        et_bz = findViewById(R.id.et_bz);
        ll_oneweight = findViewById(R.id.ll_oneweight);
        ll_zongjianshu = findViewById(R.id.ll_zongjianshu);
        rg_guige = findViewById(R.id.newtask_rg_guige);
        tv_next = findViewById(R.id.newtask_tv_next);
        ed_shopedanwei.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        rg_guige.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showGuige();
            }
        });

        // The template only fills the form; nothing is stored until next(). When its
        // specification_type is not 2, the radio group keeps its layout default and the piece
        // weight and count stay empty.
        Mainbean.DataBean proto = (Mainbean.DataBean) getIntent().getSerializableExtra("protoBean");
        if (proto != null) {
            ed_pername.setText(proto.getCustomer());
            ed_shopname.setText(proto.getShop_name());
            ed_shopedanwei.setText(proto.getUnit());
            ed_money.setText(proto.getPrice());
            ed_number.setText(proto.getNumber());
            ed_companyname.setText(proto.getCompany());
            et_bz.setText(proto.getRemark());
            if (proto.getSpecification_type() == 2) {
                rg_guige.check(R.id.newtask_rb_dingzhuang);
                ed_oneweight.setText(proto.getSingleton_weight());
                ed_zongjianshu.setText(proto.getTotal());
            }
        }
        // Runs after the template is applied, so the rows and the button label match the final
        // selection even if no check change fired.
        showGuige();
    }

    private boolean isDingzhuang() {
        return rg_guige.getCheckedRadioButtonId() == R.id.newtask_rb_dingzhuang;
    }

    private void showGuige() {
        int visibility = isDingzhuang() ? View.VISIBLE : View.GONE;
        ll_oneweight.setVisibility(visibility);
        ll_zongjianshu.setVisibility(visibility);
        // The label tells the user whether the button saves the task now (定装) or goes on to weight
        // entry (抄码).
        tv_next.setText(isDingzhuang() ? "保存" : "下一步");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_callback:
                finish();
                break;
            case R.id.ed_shopedanwei:
                // indexOf gives -1 for an empty field or a unit not in UNITS, and the dialog then
                // opens with nothing checked; "Kg", for example, gives 2.
                int checked = new ArrayList<>(Arrays.asList(UNITS)).indexOf(ed_shopedanwei.getText().toString());
                new AlertDialog.Builder(this)
                        .setTitle("选择商品单位")
                        .setSingleChoiceItems(UNITS, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ed_shopedanwei.setText(UNITS[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.newtask_tv_next:
                next();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows: shop
     * name, then unit, then for 定装 the piece weight and the count.
     */
    private void next() {
        String shopName = text(ed_shopname);
        String unit = ed_shopedanwei.getText().toString().trim();
        String oneWeight = text(ed_oneweight);
        String count = text(ed_zongjianshu);
        if (TextUtils.isEmpty(shopName)) {
            ToastUtils.showShort(this, "商品名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(unit)) {
            ToastUtils.showShort(this, "商品单位不能为空");
            return;
        }
        if (isDingzhuang()) {
            // Short-circuit order means parseDouble runs only when isWeight accepts the text; 0 or
            // a negative value gets the same toast as an empty field.
            if (!ShurumaActivity.isWeight(oneWeight) || Double.parseDouble(oneWeight) <= 0) {
                ToastUtils.showShort(this, "单件重量不能为空");
                return;
            }
            // Only plain digits pass, so "", "-3" and "2.5" are rejected before parseInt is
            // reached; "12" passes, while "0" fails the check that the count is above zero.
            if (!count.matches("[0-9]+") || Integer.parseInt(count) <= 0) {
                ToastUtils.showShort(this, "总件数不能为空");
                return;
            }
        }
        // An empty price is stored as "0", so the stored money value is never empty.
        String price = TextUtils.isEmpty(text(ed_money)) ? "0" : text(ed_money);
        // Every key below starts with user_id, so each account on the phone has its own set of
        // header values.
        String id = SpUtils.getString(this, "user_id", "");
        SpUtils.putString(this, id + "pername", text(ed_pername));
        SpUtils.putString(this, id + "shop_name", shopName);
        SpUtils.putString(this, id + "number", text(ed_number));
        SpUtils.putString(this, id + "companyname", text(ed_companyname));
        SpUtils.putString(this, id + "shopedanwei", unit);
        SpUtils.putString(this, id + "money", price);
        SpUtils.putString(this, id + "beizhu", text(et_bz));
        if (isDingzhuang()) {
            // Home's upload of an offline 定装 task reads these; a 抄码 form leaves them as they were.
            SpUtils.putString(this, id + "singleton_weight", oneWeight);
            SpUtils.putString(this, id + "total", count);
        }

        // 抄码 ends here: the header stays in SpUtils for the screens that follow, and this form
        // remains open until myEvent closes it.
        if (!isDingzhuang()) {
            Intent intent = new Intent(this, FiristOneActivity.class);
            intent.putExtra("title", shopName);
            intent.putExtra("bool", true);
            startActivity(intent);
            return;
        }
        SaveSrmBean head = new SaveSrmBean();
        String now = MyUtils.getCurrentDate();
        // The current time in milliseconds becomes the task's m_id; add_time and created_at share
        // the same timestamp.
        head.setM_id(String.valueOf(System.currentTimeMillis()));
        head.setAdd_time(now);
        head.setCreated_at(now);
        head.setCustomer(text(ed_pername));
        head.setTitle(shopName);
        head.setNumber(text(ed_number));
        head.setCompany(text(ed_companyname));
        head.setUnit(unit);
        head.setPrice(price);
        // count already passed the digits-only check, so parseInt receives a digit string; the
        // piece weight and count are the task's figures, and the weight list is left empty.
        ShurumaActivity.saveTask(this, ShurumaActivity.taskItem(head, text(et_bz), new ArrayList<String>(),
                oneWeight, Integer.parseInt(count)), null);
    }

    /** The entry screen has opened: this form is done. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void myEvent(EventBean event) {
        // Any other EventBean message, such as the home-key one, is ignored here.
        if ("onShuRuMaStart".equals(event.getMsg())) {
            finish();
        }
    }

    private static String text(TextView view) {
        // Trimmed, so a field that holds only spaces counts as empty in the checks in next().
        return view.getText().toString().trim();
    }
}
