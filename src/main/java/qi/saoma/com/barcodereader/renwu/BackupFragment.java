/*
 * Lets the user ask the server to email a backup of records in a date range. The form is prefilled
 * from the saved address and TimeUtils dates, the suffix buttons complete the address, and
 * tv_confirm runs checkMail. checkMail validates the address, both dates, their order and a
 * three-month span before calling showConfirmDialog, whose confirm button calls sendEmail.
 * sendEmail saves the address and posts to user/bak-mail; on a 200 code it shows a success dialog
 * and posts an "onBackUpSuccess" EventBean, which BackupRecordFragment uses to reload its list.
 * Touching the email field shows the suggestion strip ll_mail, and every other handled click
 * except the suffix buttons hides it.
 */
package qi.saoma.com.barcodereader.renwu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseFragment;
import qi.saoma.com.barcodereader.bean.BaseBean;
import qi.saoma.com.barcodereader.bean.EventBean;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SelectDateUtil;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.TimeUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;
import qi.saoma.com.barcodereader.widget.CommonDialog;

/**
 * 数据备份
 */
public class BackupFragment extends BaseFragment {

    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.tv_start)
    TextView mTvStart;
    @BindView(R.id.tv_end)
    TextView mTvEnd;
    @BindView(R.id.ll_mail)
    LinearLayout ll_mail;

    /**
     * setMailAddress indexes these 0 to 3, matching tv_mail1 to tv_mail4 in onClick.
     */
    private String[] mails = {"@163.com", "@126.com", "@sina.com", "@qq.com"};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backup;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // checkMail later parses both date texts with java.sql.Date.valueOf, so these prefilled
        // strings must be in its year-month-day form.
        mTvEnd.setText(TimeUtils.getCurrentDateStr());
        mTvStart.setText(TimeUtils.getPassMonth(-3));
        // Prefills the address that sendEmail last saved under the same "user-email" key.
        mEtEmail.setText(SpUtils.getString("user-email", ""));
        // Returning false lets the EditText still handle the touch, so focus and the cursor work
        // while the suffix strip appears.
        mEtEmail.setOnTouchListener((v, event) -> {
            ll_mail.setVisibility(View.VISIBLE);
            return false;
        });
    }

    @OnClick({R.id.rl_content, R.id.tv_start, R.id.tv_end, R.id.tv_confirm, R.id.tv_mail1, R.id.tv_mail2, R.id.tv_mail3, R.id.tv_mail4})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_content:
                ll_mail.setVisibility(View.GONE);
                break;
            case R.id.tv_confirm:
                ll_mail.setVisibility(View.GONE);
                checkMail();
                break;
            case R.id.tv_start:
                ll_mail.setVisibility(View.GONE);
                // Passing the current text lets the dialog open on the date already shown.
                SelectDateUtil.showDatePickDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence month + 1, so a picked month
                        // value of 2 is written as 3. The output is unpadded, which valueOf's
                        // yyyy-[m]m-[d]d form still accepts.
                        mTvStart.setText(String.format("%d-%d-%d", year, month + 1,
                                dayOfMonth));
                    }
                }, mTvStart.getText().toString());
                break;
            case R.id.tv_end:
                ll_mail.setVisibility(View.GONE);
                SelectDateUtil.showDatePickDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mTvEnd.setText(String.format("%d-%d-%d", year, month + 1,
                                dayOfMonth));
                    }
                }, mTvEnd.getText().toString());
                break;
            case R.id.tv_mail1:
                setMailAddress(0);
                break;
            case R.id.tv_mail2:
                setMailAddress(1);
                break;
            case R.id.tv_mail3:
                setMailAddress(2);
                break;
            case R.id.tv_mail4:
                setMailAddress(3);
                break;
            default:
                break;
        }
    }

    private void setMailAddress(int mailPosition) {
        String mail = mails[mailPosition];
        String text = mEtEmail.getText().toString();
        if (TextUtils.isEmpty(text)) {
            mEtEmail.setText(mail);
        } else {
            if (text.contains("@")) {
                // Only the text before the first "@" is kept, so everything typed after it is
                // discarded.
                mEtEmail.setText(text.substring(0, text.indexOf("@")) + mail);
            } else {
                mEtEmail.setText(text + mail);
            }
        }
        // Moves the cursor to the end so typing continues after the suffix.
        mEtEmail.setSelection(mEtEmail.getText().length());
    }

    /**
     * 格式校验
     */
    private void checkMail() {
        if (TextUtils.isEmpty(mEtEmail.getText())) {
            ToastUtils.showShort(getActivity(), "请输入邮箱");
            return;
        }
        if (!mEtEmail.getText().toString().matches("^(\\w+([-.][A-Za-z0-9]+)*){1,18}@\\w+([-.][A-Za-z0-9]+)*\\.\\w+([-.][A-Za-z0-9]+)*$")) {
            ToastUtils.showShort(getActivity(), "请检查邮箱格式");
            return;
        }
        if (TextUtils.isEmpty(mTvStart.getText())) {
            ToastUtils.showShort(getActivity(), "请选择开始日期");
            return;
        }
        if (TextUtils.isEmpty(mTvEnd.getText())) {
            ToastUtils.showShort(getActivity(), "请选择结束日期");
            return;
        }
        // valueOf accepts yyyy-[m]m-[d]d, so both padded text and the picker's unpadded output
        // parse; any other text makes it throw IllegalArgumentException.
        java.sql.Date mStartDate = java.sql.Date.valueOf(mTvStart.getText().toString());
        java.sql.Date mEndDate = java.sql.Date.valueOf(mTvEnd.getText().toString());
        // Equal start and end dates pass, since after() is false for the same day.
        if (mStartDate.after(mEndDate)) {
            ToastUtils.showShort(getActivity(), "开始日期不能晚于结束日期");
            return;
        }

        // The latest allowed end is computed by TimeUtils.getPassMonth from the start text and 3.
        // An end equal to that limit passes, because only after() rejects.
        String endDate = TimeUtils.getPassMonth(mTvStart.getText().toString(), 3);
        java.sql.Date mLastEndDate = java.sql.Date.valueOf(endDate);
        if (mEndDate.after(mLastEndDate)) {
            ToastUtils.showShort(getActivity(), "一次最多可以备份三个月内的数据，请重新选择日期");
            return;
        }
        showConfirmDialog();
    }

    /**
     * Shows the typed address back to the user. Either button dismisses the dialog, and only
     * confirm leads to sendEmail.
     */
    private void showConfirmDialog() {
        new CommonDialog.Builder(getActivity())
                .setTitle("提示")
                .setDesc("请您确认您输入的邮箱是否正确" + mEtEmail.getText().toString())
                .setButton("取消", "确定")
                .setOnClickListener((dialog, confirm) -> {
                    dialog.dismiss();
                    if (confirm) {
                        sendEmail();
                    }
                }).show();
    }

    /**
     * 发送邮件，请求 备份接口
     */
    private void sendEmail() {
        // The address is saved before the request, so it is prefilled next time even if the backup
        // fails.
        SpUtils.putString("user-email", mEtEmail.getText().toString());
        HttpParams params = new HttpParams();
        params.put("email", mEtEmail.getText().toString());
        params.put("begin_time", mTvStart.getText().toString());
        params.put("end_time", mTvEnd.getText().toString());
        params.put("version", 841);
        // The stored token goes in the query string and the form fields go in the body; tag(this)
        // lets pending requests be cancelled by this fragment as their tag.
        OkGo.<String>post(MyContants.BASEURL + "user/bak-mail?token=" + SpUtils.getString(getActivity(), "token", null))
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("OkGo-suc", response.body());
                        String json = response.body();
                        try {
                            BaseBean base = JSON.parseObject(json, BaseBean.class);
                            // The code is compared as the string "200"; a null parse result or any
                            // other code gets the failure toast.
                            if (base != null && "200".equals(base.getCode())) {
                                new CommonDialog.Builder(getActivity())
                                        .setTitle("提示")
                                        .setDesc("已备份成功，邮件将在10分钟之内发到您的邮箱里，若未收到，请联系客服，客服微信号:example_wechat")
                                        .setButton(null, "确定")
                                        .setOnClickListener(new CommonDialog.OnClickListener() {
                                            @Override
                                            public void onConfirm(Dialog dialog, boolean confirm) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                // BackupRecordFragment reloads its list when its onMessage
                                // receives this exact message text.
                                EventBus.getDefault().post(new EventBean("onBackUpSuccess"));
                            } else {
                                ToastUtils.showShort(getActivity(), "备份失败");
                            }
                        } catch (Exception e) {
                            // A body that fastjson cannot parse ends up here and is reported the
                            // same way as a rejected backup.
                            e.printStackTrace();
                            ToastUtils.showShort(getActivity(), "备份失败");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network and HTTP errors only show a toast; the form keeps its values so
                        // the user can retry.
                        ToastUtils.showShort(getActivity(), "网络连接失败，请重试");
                    }
                });
    }
}
