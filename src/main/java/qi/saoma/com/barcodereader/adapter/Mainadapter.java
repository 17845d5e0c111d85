/*
 * Binds task rows to a horizontally scrolling layout and carries out their deletion, restoring and
 * destroying. Every removal first passes through confirm(). A draft or offline task is then cut at
 * once from its SharedPreferences JSON and from the list. Server tasks go through post(), which
 * drops them from the list only when the server answers code "200", then runs a follow-up that
 * notifies the host and, for bin actions, posts two EventBus messages. The list, isShow and the
 * RecyclerView captured on attach are the state shared by binding and these actions.
 */
package qi.saoma.com.barcodereader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.EventMessage;
import qi.saoma.com.barcodereader.bean.Mainbean;
import qi.saoma.com.barcodereader.utils.BaseDialog;
import qi.saoma.com.barcodereader.utils.JsonUtils;
import qi.saoma.com.barcodereader.utils.MyContants;
import qi.saoma.com.barcodereader.utils.SpUtils;
import qi.saoma.com.barcodereader.utils.ToastUtils;

/**
 * The task rows of home (mode 1) and of the recycle bin (mode 2). The list is the activity's own
 * and is changed by it in place. In selection mode (setIsshow(true)) every row shows a check that
 * follows DataBean.checked; the activity toggles it from OnItemClickListener.
 * On home a row slides sideways to reveal its delete: an unsaved or paused draft is removed from
 * <uid>srmdatelist, an offline task from <uid>dataList (both by m_id), a server task goes to the
 * recycle bin. The dialogs move the checked server tasks to the bin (home), restore them or
 * delete them for good (recycle bin).
 */
public class Mainadapter extends RecyclerView.Adapter<Mainadapter.ViewHolder> {

    public interface OnClickDeleteCallback {
        void onCallBack();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, RelativeLayout itemRoot);
    }

    public interface OnItemLongPressListener {
        void onItemLongPress(View view, int position, RelativeLayout itemRoot);
    }

    /**
     * Any other mode hides the delete that the swipe reveals.
     */
    private static final int MODE_HOME = 1;

    private final Context context;
    /**
     * Not copied: the removals below change the caller's list directly.
     */
    private final List<Mainbean.DataBean> data;
    private final int mode;
    private boolean isShow;
    /**
     * Captured on attach so fitRowWidth can measure the list; until then it is null and the screen
     * width is used.
     */
    private RecyclerView recyclerView;
    private OnClickDeleteCallback onClickDeleteCallback;
    private OnItemClickListener onItemClickListener;
    private OnItemLongPressListener onItemLongPressListener;

    public Mainadapter(Context context, List<Mainbean.DataBean> data, int mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
    }

    public void setOnClickDeleteCallback(OnClickDeleteCallback callback) {
        this.onClickDeleteCallback = callback;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setmOnItemLongPressListener(OnItemLongPressListener listener) {
        this.onItemLongPressListener = listener;
    }

    /** Selection mode on or off: the rows show or hide their checks. */
    public void setIsshow(boolean show) {
        this.isShow = show;
        // Full rebind, because every visible row must show or hide its check.
        notifyDataSetChanged();
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Mainbean.DataBean bean = data.get(position);
        // Background and scroll are reset on each bind because a recycled holder may come from a
        // row left swiped open.
        holder.itemRoot.setBackgroundResource(R.drawable.shape_radioline);
        fitRowWidth(holder);
        holder.swipe.scrollTo(0, 0);
        holder.delete.setVisibility(mode == MODE_HOME ? View.VISIBLE : View.GONE);

        holder.check.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The check state is set even while hidden, so turning selection mode on shows the stored
        // state.
        holder.check.setChecked(bean.isChecked());

        holder.customer.setText("客户：" + text(bean.getCustomer()));
        String goods = "商品：" + text(bean.getShop_name());
        if (!TextUtils.isEmpty(bean.getNumber())) {
            goods += "    厂号：" + bean.getNumber();
        }
        holder.goods.setText(goods);
        holder.amount.setText(text(bean.getTotal()) + "件    " + text(bean.getTotal_weight()) + text(bean.getUnit()));
        // created_at is preferred; add_time is the fallback when it is empty or null.
        String date = !TextUtils.isEmpty(bean.getCreated_at()) ? bean.getCreated_at() : text(bean.getAdd_time());
        // Longer text is cut to 16 characters, so a "yyyy-MM-dd HH:mm:ss" value loses its seconds.
        holder.date.setText(date.length() > 16 ? date.substring(0, 16) : date);

        // Only one label shows, checked in this order: a row that is unsaved and also paused is
        // marked unsaved.
        if (bean.isNoSave()) {
            mark(holder, "未保存", R.color.home_red);
        } else if (bean.isPause()) {
            mark(holder, "已暂停", R.color.home_orange);
        } else if (bean.isNoUpload()) {
            mark(holder, "未上传", R.color.home_purple);
        } else {
            holder.mark.setVisibility(View.GONE);
        }
    }

    private void mark(ViewHolder holder, String label, int color) {
        holder.mark.setText(label);
        holder.mark.setTextColor(context.getResources().getColor(color));
        holder.mark.setVisibility(View.VISIBLE);
    }

    private static String text(String s) {
        // Both null and the literal text "null" show as empty, so a missing field never prints
        // "null".
        return s == null || "null".equals(s) ? "" : s;
    }

    /** The row fills the list's width, so its delete starts just off the right edge. */
    private void fitRowWidth(ViewHolder holder) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.swipe.getLayoutParams();
        // Example: a list 1080 px wide with no padding and margins of 16 on each side gives a 1048
        // px row, with the delete lying beyond it inside the horizontal scroll.
        int width = recyclerView != null && recyclerView.getWidth() > 0
                ? recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()
                : context.getResources().getDisplayMetrics().widthPixels;
        width -= lp.leftMargin + lp.rightMargin;
        ViewGroup.LayoutParams rootLp = holder.itemRoot.getLayoutParams();
        // Layout params are set only when the width changed, avoiding a new layout request on
        // every bind.
        if (rootLp.width != width) {
            rootLp.width = width;
            holder.itemRoot.setLayoutParams(rootLp);
        }
    }

    // ------------------------------------------------------------------ swipe delete

    /** The delete revealed by swiping the row at position. */
    private void swipeDelete(final int position) {
        // Guards NO_POSITION (-1) from a holder whose row is gone, and a stale index after the
        // list shrank.
        if (position < 0 || position >= data.size()) {
            return;
        }
        final Mainbean.DataBean bean = data.get(position);
        // Unsaved and paused rows share the draft key and wording; not-uploaded rows use the other
        // key; rows of neither kind are server tasks.
        final boolean draft = bean.isNoSave() || bean.isPause();
        if (draft || bean.isNoUpload()) {
            confirm(android.view.Gravity.CENTER, draft ? "确定删除该未完成的任务吗？删除后无法恢复" : "确定删除该未上传的任务吗？删除后无法恢复", new Runnable() {
                @Override
                public void run() {
                    // The key is the user id followed by the list name. When nothing is stored
                    // under it, only the in-memory row is removed.
                    String key = SpUtils.getString(context, "user_id", "") + (draft ? "srmdatelist" : "dataList");
                    String saved = SpUtils.getString(context, key, "");
                    if (!TextUtils.isEmpty(saved)) {
                        SpUtils.putString(context, key, JsonUtils.deleteItem(saved, bean.getMid()));
                    }
                    for (int i = 0; i < data.size(); i++) {
                        // The row is found by identity rather than by the old index, because the
                        // list may have changed while the dialog was open.
                        if (data.get(i) == bean) {
                            data.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                    ToastUtils.showShort(context, "删除成功");
                }
            });
        } else {
            final List<Mainbean.DataBean> rows = new ArrayList<>();
            rows.add(bean);
            confirm(android.view.Gravity.CENTER, "确定将该任务移入回收站吗？", new Runnable() {
                @Override
                public void run() {
                    // No follow-up is passed, so the host callback is not invoked, though post()
                    // still drops the row from the list on success.
                    post("user/task-delete", rows, "已移入回收站", null);
                }
            });
        }
    }

    // ------------------------------------------------------------------ dialogs

    /**
     * Home's "删除选中": moves the checked server tasks to the recycle bin. Unfinished rows stay
     * (they are swiped away). allChecked only words the question.
     */
    public void deleteDialog(int gravity, boolean allChecked) {
        final List<Mainbean.DataBean> rows = new ArrayList<>();
        boolean unfinished = false;
        // Checked rows are split: server tasks are collected, while unfinished ones only set a
        // flag so the message can point to swiping.
        for (Mainbean.DataBean bean : data) {
            if (!bean.isChecked()) {
                continue;
            }
            if (bean.isNoSave() || bean.isPause() || bean.isNoUpload()) {
                unfinished = true;
            } else {
                rows.add(bean);
            }
        }
        if (rows.isEmpty()) {
            // With nothing to send, the toast tells whether only unfinished rows were checked or
            // none at all.
            ToastUtils.showShort(context, unfinished ? "未完成的任务请侧滑删除" : "请先选择要删除的任务");
            return;
        }
        // Example: three checked server tasks without allChecked ask about "3个任务".
        String question = allChecked ? "确定将全部任务移入回收站吗？" : "确定将选中的" + rows.size() + "个任务移入回收站吗？";
        if (unfinished) {
            question += "\n（未完成的任务请侧滑删除）";
        }
        confirm(gravity, question, new Runnable() {
            @Override
            public void run() {
                post("user/task-delete", rows, "已移入回收站", new Runnable() {
                    @Override
                    public void run() {
                        callBack();
                    }
                });
            }
        });
    }

    /** Recycle bin: restores the checked tasks to the home list. */
    public void restoreRecycleBinDialog(int gravity, boolean allChecked) {
        binDialog(gravity, "user/task-restore", "恢复", "确定恢复选中的%d个任务吗？", "恢复成功");
    }

    /** Recycle bin: deletes the checked tasks for good. */
    public void deleteRecycleBinDialog(int gravity, boolean allChecked) {
        binDialog(gravity, "user/task-destroy", "删除", "确定彻底删除选中的%d个任务吗？删除后无法恢复", "删除成功");
    }

    private void binDialog(int gravity, String path, String verb, String question, String done) {
        // Every checked row is sent, with no filtering by draft state as on home.
        final List<Mainbean.DataBean> rows = new ArrayList<>();
        for (Mainbean.DataBean bean : data) {
            if (bean.isChecked()) {
                rows.add(bean);
            }
        }
        if (rows.isEmpty()) {
            ToastUtils.showShort(context, "请先选择要" + verb + "的任务");
            return;
        }
        // The %d receives the row count, so 2 checked rows give "选中的2个任务".
        confirm(gravity, String.format(question, rows.size()), new Runnable() {
            @Override
            public void run() {
                post(path, rows, done, new Runnable() {
                    @Override
                    public void run() {
                        // Home reloads on the first, the recycle bin on the second.
                        EventBus.getDefault().post(new EventMessage("回收站刷新"));
                        EventBus.getDefault().post(new EventMessage("回收站删除"));
                        callBack();
                    }
                });
            }
        });
    }

    private void callBack() {
        if (onClickDeleteCallback != null) {
            onClickDeleteCallback.onCallBack();
        }
    }

    private void confirm(int gravity, String question, final Runnable onOk) {
        // Dialog 290 dp wide and as tall as its content; a touch outside dismisses it without
        // running the action.
        final BaseDialog dialog = new BaseDialog.Builder(context)
                .setViewId(R.layout.home_dialog_confirm)
                .setGravity(gravity)
                .setAnimation(R.style.Alpah_aniamtion)
                .setWidthHeightpx(BaseDialog.dip2px(context, 290), ViewGroup.LayoutParams.WRAP_CONTENT)
                .isOnTouchCanceled(true)
                .builder();
        ((TextView) dialog.getView(R.id.home_dialog_content)).setText(question);
        dialog.getView(R.id.home_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getView(R.id.home_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the action runs, so a slow request leaves no dialog open.
                dialog.dismiss();
                onOk.run();
            }
        });
        dialog.show();
    }

    /**
     * Posts the rows' ids, comma-joined, with the token. On success the rows leave the list and
     * then onDone runs; otherwise the server's message is shown and nothing changes.
     */
    private void post(String path, final List<Mainbean.DataBean> rows, final String done, final Runnable onDone) {
        StringBuilder ids = new StringBuilder();
        // Ids are joined by commas in list order: rows with ids 3 and 7 send "3,7".
        for (Mainbean.DataBean bean : rows) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(bean.getId());
        }
        HttpParams params = new HttpParams();
        params.put("ids", ids.toString(), true);
        params.put("token", SpUtils.getString(context, "token", ""), true);
        params.put("version", 841, true);
        OkGo.<String>post(MyContants.BASEURL + path)
                .tag(context)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json = null;
                        try {
                            // A body that is not JSON leaves json null and falls to the failure
                            // branch.
                            json = JSON.parseObject(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // code is read as a string, so both a number and a string 200 match "200".
                        if (json != null && "200".equals(json.getString("code"))) {
                            for (Mainbean.DataBean bean : rows) {
                                // Checks are cleared before removal so the beans leave unchecked,
                                // in case the caller still holds them.
                                bean.setChecked(false);
                            }
                            // removeAll matches by equals. Removal and notify happen before
                            // onDone, so the host's callback sees the updated list.
                            data.removeAll(rows);
                            notifyDataSetChanged();
                            ToastUtils.showShort(context, done);
                            if (onDone != null) {
                                onDone.run();
                            }
                        } else {
                            String message = json == null ? null : json.getString("message");
                            // Fallback text when the server sent no message.
                            ToastUtils.showShort(context, TextUtils.isEmpty(message) ? "操作失败，请重试" : message);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On a network failure nothing changes: the rows stay in the list and keep
                        // their checks.
                        ToastUtils.showShort(context, "网络连接失败，请检查网络！");
                    }
                });
    }

    // ------------------------------------------------------------------ rows

    class ViewHolder extends RecyclerView.ViewHolder {
        final HorizontalScrollView swipe;
        final RelativeLayout itemRoot;
        final CheckBox check;
        final TextView customer;
        final TextView mark;
        final TextView goods;
        final TextView amount;
        final TextView date;
        final TextView delete;

        ViewHolder(View view) {
            super(view);
            // The inflated root is itself the horizontal scroll view; itemRoot is the content
            // inside it that fitRowWidth sizes.
            swipe = (HorizontalScrollView) view;
            itemRoot = view.findViewById(R.id.aaaaaaaaa);
            check = view.findViewById(R.id.home_check);
            customer = view.findViewById(R.id.home_customer);
            mark = view.findViewById(R.id.home_mark);
            goods = view.findViewById(R.id.home_goods);
            amount = view.findViewById(R.id.home_amount);
            date = view.findViewById(R.id.home_date);
            delete = view.findViewById(R.id.home_delete);

            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a row swiped open closes it instead.
                    if (swipe.getScrollX() > 0) {
                        swipe.smoothScrollTo(0, 0);
                        return;
                    }
                    int position = getAdapterPosition();
                    // The position is checked because a tap may land while the row is being
                    // removed.
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, position, itemRoot);
                    }
                }
            });
            itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (onItemLongPressListener == null || position == RecyclerView.NO_POSITION) {
                        // Returning false with no listener leaves the long press unhandled.
                        return false;
                    }
                    onItemLongPressListener.onItemLongPress(v, position, itemRoot);
                    return true;
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes before deletion so its holder is not reused while open;
                    // swipeDelete ignores -1.
                    swipe.smoothScrollTo(0, 0);
                    swipeDelete(getAdapterPosition());
                }
            });
            // On release the row settles open (delete shown) or closed, whichever is nearer.
            swipe.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Posted so the snap runs after the scroll view has handled the release
                        // itself, which could otherwise override the position.
                        swipe.post(new Runnable() {
                            @Override
                            public void run() {
                                int open = delete.getWidth();
                                // Example: with a delete 200 px wide, release at 120 snaps open to
                                // 200, and release at 80 snaps shut.
                                swipe.smoothScrollTo(swipe.getScrollX() > open / 2 ? open : 0, 0);
                            }
                        });
                    }
                    // Returning false lets the scroll view keep handling the drag.
                    return false;
                }
            });
        }
    }
}
