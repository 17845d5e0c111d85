/*
 * Shows backup records in a RecyclerView and switches to a single placeholder row when the list is
 * empty. getItemCount, getItemViewType and onCreateViewHolder all key on data.isEmpty(). The
 * placeholder is built in code as a centred TextView, while records inflate a layout into a
 * RecordHolder that onBindViewHolder fills from the bean.
 */
package qi.saoma.com.barcodereader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.BakRecordBean;

/**
 * Rows of the backup records: the e-mail, the date range and when the backup was asked for.
 * With no record the list shows a single "暂无备份记录" row.
 */
public class BakRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_RECORD = 1;

    private List<BakRecordBean.DataBean> data;
    private Context context;

    public BakRecordAdapter(List<BakRecordBean.DataBean> data, Context context) {
        // A null list becomes an empty one so the isEmpty() checks never meet null.
        this.data = data == null ? new ArrayList<>() : data;
        this.context = context;
    }

    /**
     * Replaces the rows (null: no rows).
     */
    public void setNewData(List<BakRecordBean.DataBean> data) {
        // The given list is kept as passed, not copied. notifyDataSetChanged rebinds every row
        // because the count may switch between placeholder and records.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type: the placeholder while the list is empty, records
        // otherwise.
        return data.isEmpty() ? TYPE_EMPTY : TYPE_RECORD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            TextView empty = new TextView(context);
            empty.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            empty.setGravity(Gravity.CENTER);
            // 120 px above and below give the placeholder room in an otherwise empty list.
            empty.setPadding(0, 120, 0, 120);
            empty.setText("暂无备份记录");
            empty.setTextColor(0xFF888888);
            // An anonymous holder is enough, because the placeholder has nothing to bind.
            return new RecyclerView.ViewHolder(empty) {
            };
        }
        View view = LayoutInflater.from(context).inflate(R.layout.account_item_bak_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder is left as built.
        if (!(holder instanceof RecordHolder)) {
            return;
        }
        BakRecordBean.DataBean bean = data.get(position);
        RecordHolder h = (RecordHolder) holder;
        h.tvEmail.setText("邮箱：" + bean.getEmail());
        h.tvRange.setText("备份时间：" + bean.getBegin_time() + " 至 " + bean.getEnd_time());
        h.tvTime.setText("申请时间：" + bean.getCreated_at());
    }

    @Override
    public int getItemCount() {
        // One row for the placeholder when empty; otherwise one per record, so 3 records give 3
        // rows.
        return data.isEmpty() ? 1 : data.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        TextView tvEmail;
        TextView tvRange;
        TextView tvTime;

        RecordHolder(View itemView) {
            super(itemView);
            tvEmail = itemView.findViewById(R.id.account_tv_bak_email);
            tvRange = itemView.findViewById(R.id.account_tv_bak_range);
            tvTime = itemView.findViewById(R.id.account_tv_bak_time);
        }
    }
}
