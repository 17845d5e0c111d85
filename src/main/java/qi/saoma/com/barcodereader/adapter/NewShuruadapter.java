package qi.saoma.com.barcodereader.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.Numberbean;

/**
 * The weights of a task in a grid (the host lays it out 5 a row). The newest weight is at
 * position 0 and is marked; each cell shows its entry number and the weight, which can be edited
 * in place. A long press on a cell asks the host to delete it.
 */
public class NewShuruadapter extends RecyclerView.Adapter<NewShuruadapter.ViewHolder> {

    public interface YCClickListener {
        /** A cell was tapped. */
        void otherClick();

        /** Editing a cell ended with the keyboard's done key: the host hides the keyboard. */
        void OnYCClickListener();

        /** A cell's weight field got the focus (view = the field). */
        void OnSXListener(View view);

        /** A weight was changed in place: the host recomputes count and total weight. */
        void onWeightChangeListener();

        /** A cell was long-pressed: the host asks whether to delete it. */
        void onLongClickListener(int position);
    }

    private final List<Numberbean> list;
    private final Context context;
    private YCClickListener listener;
    /** Position of the newest weight, marked in the grid; -1 = none. */
    private int newest = -1;

    public NewShuruadapter(List<Numberbean> list, Context context) {
        this.list = list;
        this.context = context;
        SetupWZ();
    }

    public void setOnYCClickListener(YCClickListener l) {
        this.listener = l;
    }

    /** Marks the newest weight (position 0) after the list changed; call before notifying. */
    public void SetupWZ() {
        newest = list.isEmpty() ? -1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.newtask_item_weight, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Numberbean bean = list.get(position);
        holder.binding = true;
        holder.tvNo.setText(String.valueOf(list.size() - position));
        holder.etWeight.setText(bean.getMunber());
        holder.binding = false;
        holder.itemView.setBackgroundResource(position == newest
                ? R.drawable.newtask_cell_new : R.drawable.newtask_cell);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNo;
        final EditText etWeight;
        /** True while onBind fills the field, so the watcher ignores it. */
        boolean binding;

        ViewHolder(View itemView) {
            super(itemView);
            tvNo = itemView.findViewById(R.id.newtask_item_no);
            etWeight = itemView.findViewById(R.id.newtask_item_weight);
            etWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    if (binding || position == RecyclerView.NO_POSITION || position >= list.size()) {
                        return;
                    }
                    list.get(position).setMunber(s.toString().trim());
                    if (listener != null) {
                        listener.onWeightChangeListener();
                    }
                }
            });
            etWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && listener != null) {
                        listener.OnSXListener(v);
                    }
                }
            });
            etWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                        v.clearFocus();
                        listener.OnYCClickListener();
                        return true;
                    }
                    return false;
                }
            });
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.otherClick();
                    }
                }
            };
            View.OnLongClickListener longClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onLongClickListener(position);
                    }
                    return true;
                }
            };
            itemView.setOnClickListener(click);
            itemView.setOnLongClickListener(longClick);
            etWeight.setOnLongClickListener(longClick);
        }
    }
}
