/*
 * Shows an editable task form and returns or saves the user's changes. initView chooses the data
 * source: with the boolean extra "formShuRuMa" the values come from SharedPreferences keys
 * prefixed by the stored user id; otherwise they come from a serialized Mainbean.DataBean plus the
 * "shopeid", "type" and "oneweight" extras. onResume copies the bean into the views and keeps each
 * value as a baseline string. checkBack and toDetailPage compare the current text against those
 * baselines. The next button either writes the values back to preferences and returns result 556,
 * or posts them through updateTask, which on code "200" calls toDetailPage to finish or return
 * result 234.
 */
package qi.saoma.com.barcodereader.renwu;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import customview.ConfirmDialog;
import feature.Callback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.UMShareActivity;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.utils.Arith;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SoftKeyboardTool;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

public class RenwuEditActivity extends UMShareActivity implements View.OnClickListener {
  @BindView(R.id.relative_next)
  RelativeLayout rlNext;
  private ImageView title_callback, title_imgright;
  private TextView title_zhong, tv_guige, tv_oneweight, text_zong,tv_bz_wz;
  private TextView text_num;
  private TextView ed_shopedanwei;
  private EditText et_bz;
  private ScrollView sv_xq;
  /**
   * Limit used by the remark counter, which shows 200 minus the trimmed length; a 15-character
   * remark shows "185/200".
   */
  private int content_num = 200;

  private TextView view_line;
  private EditText text_kehu, text_shopename, text_changhao, ed_companyname;
  private LinearLayout ll_oneweight, ll_zongjianshu;
  private EditText et_dj;
  private Mainbean.DataBean dataBean;
  /**
   * Baselines filled in onResume and compared by checkBack and toDetailPage. Only oneweight has an
   * initializer: it stays "" on the preference path and is otherwise replaced by the "oneweight"
   * extra.
   */
  private String customer, shop_name, number, price, remark, oneweight = ""; //定装专用

  private String unit;
  /**
   * type is read only on the intent path, so on the preference path it is null and no "定装" branch
   * runs.
   */
  private String type, company_name, total;
  /**
   * Task id sent as "id" in updateTask; it is 0 when the "shopeid" extra is absent.
   */
  private int shopeid1;
  /**
   * Set in onResume from the bean's total weight; the price watcher does nothing while it is null.
   */
  private String js;
  /**
   * True only after onRestoreInstanceState, because onSaveInstanceState always stores true; it
   * stops onResume from overwriting the restored price and remark.
   */
  private boolean isbyqq;
  /**
   * Unit options for the picker, filled by inindate before any click can open it.
   */
  private List<String> list;
  private OptionsPickerView pvCustomOptions;

  /**
   * Created with the activity, so it posts to the main thread; used to run the scroll after the
   * current click or focus event is handled.
   */
  private Handler handler = new Handler();
  private boolean isFormShuRuMa = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_renwu_edit);
    // Must run before initListener, which attaches a listener to the bound rlNext.
    ButterKnife.bind(this);
    // Fills the unit list first, then finds the views; initListener depends on both.
    inindate();
    initView();
    initListener();
  }

  private void initView() {
    title_callback = findViewById(R.id.title_callback);
    title_zhong = findViewById(R.id.title_zhong);
    tv_guige = findViewById(R.id.tv_guige);
    title_imgright = findViewById(R.id.title_imgright);

    et_dj = findViewById(R.id.ed_money);//单价
    ed_companyname = findViewById(R.id.ed_companyname);//公司名
    text_changhao = findViewById(R.id.ed_number);//长号
    text_kehu = findViewById(R.id.ed_pername);//客户
    tv_oneweight = findViewById(R.id.ed_oneweight);//单件重量
    text_num = findViewById(R.id.ed_zongjianshu); //总件数
    ed_shopedanwei = findViewById(R.id.ed_shopedanwei);//商品单位
    et_bz = findViewById(R.id.et_bz); //备注
    ll_oneweight = findViewById(R.id.ll_oneweight);
    ll_zongjianshu = findViewById(R.id.ll_zongjianshu);
    view_line = findViewById(R.id.view_line);
    tv_bz_wz = findViewById(R.id.tv_bz_wz);
    sv_xq = findViewById(R.id.sv_xq);

    title_callback.setOnClickListener(this);
    title_imgright.setVisibility(View.GONE);
    text_shopename = findViewById(R.id.ed_shopname);//商品名
    title_zhong.setText("编辑任务");
    Intent intent = getIntent();
    isFormShuRuMa = intent.getBooleanExtra("formShuRuMa", false);
    if (isFormShuRuMa) {
      // Every key is the user id followed by a field name; if no "user_id" is stored, the prefix
      // is empty.
      String id = SpUtils.getString(this, "user_id", "");
      String companyname = SpUtils.getString(this, id + "companyname", null);
      String numbervalue = SpUtils.getString(this, id + "number", null);
      String pername = SpUtils.getString(this, id + "pername", null);
      String shopedanwei = SpUtils.getString(this, id + "shopedanwei", null);
      String money = SpUtils.getString(this, id + "money", "0.0");
      String beizhu = SpUtils.getString(this, id + "beizhu", "");
      String total_weight = SpUtils.getString(this, id + "total", "");
      String shop_name = SpUtils.getString(this, id + "shop_name", "");
      String singleton_weight = SpUtils.getString(this, id + "singleton_weight", "");
      // A fresh bean is built from the stored strings, so onResume can treat both paths the same
      // way; money defaults to "0.0".
      dataBean = new Mainbean.DataBean();
      dataBean.setCompany(companyname);
      dataBean.setNumber(numbervalue);
      dataBean.setCustomer(pername);
      dataBean.setShop_name(shop_name);
      dataBean.setUnit(shopedanwei);
      dataBean.setRemark(beizhu);
      dataBean.setPrice(money);
      dataBean.setTotal(total_weight);

    } else {
      // Intent path: the bean comes from the caller, together with the id, the packing type and
      // the per-piece weight.
      dataBean = (Mainbean.DataBean) intent.getSerializableExtra("dataItem");
      shopeid1 = intent.getIntExtra("shopeid", 0);
      type = intent.getStringExtra("type");
      oneweight = intent.getStringExtra("oneweight");
    }

    // The weight and piece-count rows are shown only for this type; the literal-first equals also
    // handles a null type.
    if ("定装".equals(type)) {
      ll_oneweight.setVisibility(View.VISIBLE);
      ll_zongjianshu.setVisibility(View.VISIBLE);
      view_line.setVisibility(View.VISIBLE);
      tv_guige.setText("定装");
      tv_guige.setTextColor(getResources().getColor(R.color.gr_text_blue));
      tv_oneweight.setText(oneweight);
    }


  }


  private void initListener() {
    ed_shopedanwei.setOnClickListener(this);
    et_bz.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        String trim = s.toString().trim();
        // Counts the trimmed text, so leading and trailing spaces don't reduce the remaining
        // count.
        tv_bz_wz.setText(content_num-trim.length() + "/200");
      }
    });

    et_dj.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (js != null) {
          String price = s.toString().trim();
          // A lone decimal point, the first key of a price such as ".5", is read as 0.
          if (price != null && price.length() > 0 && !".".equals(price)) {
            double mul = Arith.mul(Double.parseDouble(price), Double.parseDouble(js));
          } else {
            double mul = Arith.mul(Double.parseDouble("0"), Double.parseDouble(js));
          }
        }

      }
    });

    et_bz.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Makes the remark field focusable again after the price handlers turn its focus off.
        et_bz.setFocusable(true);
        et_bz.setFocusableInTouchMode(true);
      }
    });
    et_dj.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Posting defers the scroll until the click has been handled; ScrollView clamps the 3000
        // px target to its maximum, so short content just scrolls to its end.
        handler.post(new Runnable() {
          @Override
          public void run() {
            et_bz.setFocusable(false);
            Log.e("TAG", "移动距离：：：=" + etBzTop);
            sv_xq.smoothScrollTo(0, 3000);
          }
        });

      }
    });
    et_dj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // Repeats the click behaviour when the price field gains focus without a click.
        if (hasFocus == true) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              et_bz.setFocusable(false);
              Log.e("TAG", "移动距离：：：=" + etBzTop);
              sv_xq.smoothScrollTo(0, 3000);
            }
          });

        }
      }
    });

    rlNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The checks run in order (name, unit, then weight and count for "定装"); the first empty
        // field shows a toast and stops the save.
        if (TextUtils.isEmpty(text_shopename.getText().toString().trim())) {
          ToastUtils.showShort(RenwuEditActivity.this, "商品名称不能为空");
          return;
        }
        if (TextUtils.isEmpty(ed_shopedanwei.getText().toString().trim())) {
          ToastUtils.showShort(RenwuEditActivity.this, "商品单位不能为空");
          return;
        }

        if ("定装".equals(type)) {
          if (TextUtils.isEmpty(tv_oneweight.getText().toString().trim())) {
            ToastUtils.showShort(RenwuEditActivity.this, "单件重量不能为空");
            return;
          }
          if (TextUtils.isEmpty(text_num.getText().toString().trim())) {
            ToastUtils.showShort(RenwuEditActivity.this, "总件数不能为空");
            return;
          }
        }

        // Preference path: the name, unit and price are returned with result 556, and the edited
        // fields are saved under the user-prefixed keys. An empty price becomes "0"; the price is
        // not trimmed.
        if (isFormShuRuMa) {
          Intent intent = new Intent();
          intent.putExtra("shop_name", text_shopename.getText().toString().trim());
          intent.putExtra("unit", ed_shopedanwei.getText().toString().trim());
          intent.putExtra("price", TextUtils.isEmpty(et_dj.getText().toString()) ? "0" : et_dj.getText().toString());
          String id = SpUtils.getString(RenwuEditActivity.this, "user_id", "");
          SpUtils.putString(RenwuEditActivity.this, id + "companyname", ed_companyname.getText().toString().trim());
          SpUtils.putString(RenwuEditActivity.this, id + "number", text_changhao.getText().toString().trim());
          SpUtils.putString(RenwuEditActivity.this, id + "pername", text_kehu.getText().toString().trim());

          SpUtils.putString(RenwuEditActivity.this, id + "shopedanwei", ed_shopedanwei.getText().toString().trim());
          SpUtils.putString(RenwuEditActivity.this, id + "money", TextUtils.isEmpty(et_dj.getText().toString()) ? "0" : et_dj.getText().toString());
          SpUtils.putString(RenwuEditActivity.this, id + "beizhu", et_bz.getText().toString().trim());
          SpUtils.putString(RenwuEditActivity.this, id + "shop_name", text_shopename.getText().toString().trim());
          setResult(556, intent);
          finish();
        } else {
          // Intent path: the edits go to the server, and only a successful response closes the
          // screen.
          updateTask();
        }

      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on each resume, so these views are set from dataBean again each time and the baselines
    // are taken at this point.
    unit = dataBean.getUnit();
    shop_name = dataBean.getShop_name();
    text_shopename.setText(shop_name);
    number = dataBean.getNumber();
    text_changhao.setText(number);
    customer = dataBean.getCustomer();
    text_kehu.setText(customer);
    company_name = dataBean.getCompany();
    ed_companyname.setText(company_name);
    ed_shopedanwei.setText(dataBean.getUnit());
    js = dataBean.getTotal_weight();
    total = dataBean.getTotal();
    text_num.setText(dataBean.getTotal());
    // onRestoreInstanceState runs before onResume and sets isbyqq. This keeps the restored price
    // and remark from being overwritten by dataBean; the baselines are dataBean's either way.
    price = dataBean.getPrice();
    remark = dataBean.getRemark();
    if (!isbyqq) {
      et_dj.setText(price);
      et_bz.setText(remark);
    }

  }

  /**
   * 返回时检查内容
   */
  private void checkBack() {
    // All nine current texts must equal their baselines exactly. The view text is untrimmed, and a
    // null baseline never matches because String.equals(null) is false, so in that case the dialog
    // is shown.
    if (et_dj.getText().toString().equals(price) && et_bz.getText().toString().equals(remark) &&
        text_changhao.getText().toString().equals(number) && text_shopename.getText().toString().equals(shop_name) &&
        ed_shopedanwei.getText().toString().equals(unit) && ed_companyname.getText().toString().equals(company_name) &&
        text_kehu.getText().toString().equals(customer) && text_num.getText().toString().equals(total)
        && tv_oneweight.getText().toString().equals(oneweight)) {
      finish();
    } else {
      ConfirmDialog confirmDialog = new ConfirmDialog(this, new Callback() {
        @Override
        public void callback(int i) {
          // Only the callback value 1 closes the screen; any other value leaves the user on the
          // form.
          if (i == 1) {
            finish();
          }
        }
      });
      confirmDialog.setContent("您还没保存修改，是否确认返回？");
      confirmDialog.setBtnText("确认", "取消");
      confirmDialog.setCancelable(false);
      confirmDialog.show();
    }
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the price, the remark and the counter text are saved; the other fields are rebuilt from
    // dataBean in onResume.
    outState.putString("et_dj", et_dj.getText().toString().trim());
    outState.putString("et_bz", et_bz.getText().toString().trim());
    outState.putString("tv_bz_wz", tv_bz_wz.getText().toString().trim());
    outState.putBoolean("isbyqq", true);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onStart and before onResume, so isbyqq is already set when onResume decides
    // whether to overwrite these two fields.
    isbyqq = savedInstanceState.getBoolean("isbyqq");
    et_dj.setText(savedInstanceState.getString("et_dj"));
    et_bz.setText(savedInstanceState.getString("et_bz"));
    tv_bz_wz.setText(savedInstanceState.getString("tv_bz_wz"));
  }

  int etBzTop;

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The view has been laid out by the time the window gains focus, so getTop returns a real
    // offset; the value is only logged.
    etBzTop = et_bz.getTop();
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The activity receives only touches no view has handled; while the keyboard is up, such a tap
    // hides it and consumes the event.
    if (isSoftShowing()) {
      //获取InputMethodManager，隐藏软键盘
      InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
      if (manager != null) {
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
      }
      return true;
    }
    return super.onTouchEvent(event);
  }

  private boolean isSoftShowing() {
    //获取当前屏幕的大小
    int screenHeight = getWindow().getDecorView().getHeight();
    //获取View可见区域的bottom
    Rect rect = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    // Treats the keyboard as shown when the visible frame ends above two thirds of the decor
    // height. With a 1920 px decor the limit is 1280, so a bottom of 1100 gives true and a bottom
    // of 1920 gives false.
    return screenHeight * 2 / 3 > rect.bottom;
  }


  public void updateTask() {
    HttpParams params = new HttpParams();
    params.put("id", shopeid1);
    // An empty price is sent as "0"; any other text is sent untrimmed.
    if (et_dj.getText().toString().length() > 0) {
      params.put("price", et_dj.getText().toString());
    } else {
      params.put("price", "0");
    }
    params.put("remark", et_bz.getText().toString().trim());
    params.put("customer", text_kehu.getText().toString().trim());
    params.put("number", text_changhao.getText().toString().trim());
    params.put("shop_name", text_shopename.getText().toString().trim());
    params.put("company", ed_companyname.getText().toString().trim());
    params.put("unit", ed_shopedanwei.getText().toString().trim());
    params.put("total", text_num.getText().toString().trim());
    params.put("singleton_weight", tv_oneweight.getText().toString().trim());
    params.put("version", 841);

    // The token is appended to the query string; if none is stored, string concatenation inserts
    // the text "null".
    OkGo.<String>post(MyContants.BASEURL+"user/task-edit-all?token="+SpUtils.getString(this, "token", null))
        .params(params)
        .tag(this)
        .execute(new StringCallback() {
          @Override
          public void onSuccess(Response<String> response) {
            try {
              // getString coerces a numeric code to text, so both 200 and "200" pass. A body that
              // is not JSON or has no "code" falls into the catch and shows the same failure
              // toast.
              String code = new JSONObject(response.body()).getString("code");
              if (code.equals("200")) {
                ToastUtils.showShort(RenwuEditActivity.this, "保存成功");
                toDetailPage();
              } else {
                ToastUtils.showShort(RenwuEditActivity.this, "保存失败，请重试");
              }
            } catch (Exception e) {
              ToastUtils.showShort(RenwuEditActivity.this, "保存失败，请重试");
            }
          }
        });

  }

  private void toDetailPage() {
    // After a successful save: if nothing differs from the baselines, the screen just finishes.
    // Otherwise it returns result 234 with the trimmed values under keys "111" to "999", in this
    // order: customer, name, number, price, remark, company, unit, total, weight.
    if (et_dj.getText().toString().equals(price) && ed_companyname.getText().toString().equals(company_name) &&
        et_bz.getText().toString().equals(remark) && text_changhao.getText().toString().equals(number) &&
        text_shopename.getText().toString().equals(shop_name) && ed_shopedanwei.getText().toString().equals(unit) &&
        text_kehu.getText().toString().equals(customer) && text_num.getText().toString().equals(total)
        && tv_oneweight.getText().toString().equals(oneweight)) {
      finish();
    } else {
      Intent intent = new Intent();
      Log.i("TaskEdit", "任务 " + text_kehu.getText().toString().trim());
      intent.putExtra("111", text_kehu.getText().toString().trim());
      intent.putExtra("222", text_shopename.getText().toString().trim());
      intent.putExtra("333", text_changhao.getText().toString().trim());
      intent.putExtra("444", et_dj.getText().toString().trim());
      intent.putExtra("555", et_bz.getText().toString().trim());
      intent.putExtra("666", ed_companyname.getText().toString().trim());
      intent.putExtra("777", ed_shopedanwei.getText().toString().trim());
      intent.putExtra("888", text_num.getText().toString().trim());
      intent.putExtra("999", tv_oneweight.getText().toString().trim());
      setResult(234, intent);
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_callback:
        checkBack();
        break;
      case R.id.ed_shopedanwei: //商品单位选择
        // Builds a new picker on every click, from the list filled in inindate.
        initCustomOptionPicker(list);
        pvCustomOptions.show();
        //关闭键盘
        SoftKeyboardTool.closeKeyboard(text_changhao);
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is routed through checkBack and consumed, so unsaved edits trigger the confirmation
    // dialog.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      checkBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The picker returns an index into this list, so the order of these five units decides what each
   * wheel position means.
   */
  public void inindate() {
    list = new ArrayList<>();
    list.add("g");
    list.add("斤");
    list.add("Kg");
    list.add("两");
    list.add("磅");

  }

  //选择商品单位  选择器
  private void initCustomOptionPicker(final List<String> data) {//条件选择器初始化，自定义布局
    pvCustomOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int option1, int options2, int options3, View v) {
        //返回的分别是三个级别的选中位置
        String selectedUnit = data.get(option1);
        ed_shopedanwei.setText(selectedUnit);
        String id = SpUtils.getString(RenwuEditActivity.this, "user_id", "");
        SpUtils.putString(RenwuEditActivity.this, id + "weight", selectedUnit);
      }
    })

        .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {

          @Override
          public void customLayout(View v) {
            final TextView tvSubmit = v.findViewById(R.id.tv_finish);
            TextView tvCancel = v.findViewById(R.id.tv_cancle);
            tvSubmit.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // returnData makes the picker call onOptionsSelect with the current wheel
                // position; cancel only dismisses, leaving the unit unchanged.
                pvCustomOptions.returnData();
                pvCustomOptions.dismiss();
              }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                pvCustomOptions.dismiss();
              }
            });
          }
        })
        .setSelectOptions(2)
        .setContentTextSize(20)
        .setBgColor(getResources().getColor(R.color.linecolor))
        .setTextColorOut(getResources().getColor(R.color.colortext))
        .setDividerColor(getResources().getColor(R.color.colortext))
        .setTextColorCenter(getResources().getColor(R.color.zicolor))
        .build();
    pvCustomOptions.setPicker(data);

  }
}
