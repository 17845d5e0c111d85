/*
 * Shows the list of past backup requests. onViewCreated sets up a RecyclerView with
 * BakRecordAdapter and a pull-to-refresh SpringView, then loadData fetches user/bak-mail-list and
 * replaces the adapter's data when the code is 200. The list reloads on a pull and when onMessage
 * receives the "onBackUpSuccess" event that a successful backup posts.
 */
package qi.saoma.com.barcodereader.renwu;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.adapter.BakRecordAdapter;
import qi.saoma.com.barcodereader.base.BaseFragment;
import qi.saoma.com.barcodereader.bean.BakRecordBean;
import qi.saoma.com.barcodereader.bean.EventBean;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;

/**
 * 备份记录
 */
public class BackupRecordFragment extends BaseFragment {

    @BindView(R.id.spring_view)
    SpringView mSpringView;
    @BindView(R.id.recy_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_ts)
    TextView mTvNotice;

    private BakRecordAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backup_record;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // initView must run first, because loadData's callback writes into mAdapter.
        loadData();
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty, so the list shows nothing until the first successful response arrives.
        mAdapter = new BakRecordAdapter(new ArrayList<>(), getActivity());
        mRecyclerView.setAdapter(mAdapter);
        //刷新控件
        mSpringView.setType(SpringView.Type.FOLLOW);
        DefaultHeader header = new DefaultHeader(getActivity());
        mSpringView.setHeader(header);
        mSpringView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                // Stops the refresh animation after a fixed 1.5 seconds, whatever happens to the
                // request, so it can end before or after new data arrives.
                new Handler().postDelayed(() -> {
                    mSpringView.onFinishFreshAndLoad();
                }, 1500);
            }

            @Override
            public void onLoadmore() {

            }
        });
    }

    private void loadData() {
        HttpParams params = new HttpParams();
        params.put("version", 841);
        // Sends the stored token in the query string and tags the request with this fragment.
        OkGo.<String>get(MyContants.BASEURL + "user/bak-mail-list?token=" + SpUtils.getString(getActivity(), "token", null))
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("OkGo-suc", response.body());
                        String json = response.body();
                        try {
                            BakRecordBean base = JSON.parseObject(json, BakRecordBean.class);
                            // A non-200 code, a null parse result or an unparseable body leaves
                            // the current list as it is. Only onSuccess touches the adapter, so a
                            // failed request changes nothing either.
                            if (base != null && "200".equals(base.getCode())) {
                                mAdapter.setNewData(base.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onMessage(EventBean bean) {
        super.onMessage(bean);
        // Matches the exact text that BackupFragment.sendEmail posts; any other message only
        // reaches the base class handler.
        if ("onBackUpSuccess".equals(bean.getMsg())) {
            loadData();
        }
    }
}
