/*
 * Binds each NewNumberBean of a shared list to an editable weight cell and writes edits straight
 * back into that list. Each holder has three listeners. The text watcher stores a valid weight and
 * asks the host to recount. The focus listener records the value before an edit, restores an
 * invalid entry on leaving and reports the change. The long-press listener passes the position on.
 * A per-holder binding flag keeps text set by the adapter itself from being taken as a user edit.
 */
package qi.saoma.com.barcodereader.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.bean.NewNumberBean;
import qi.saoma.com.barcodereader.utils.MoneyTextWatcher;

/**
 * The weights of the weight editor, four to a row. Each weight is edited in place; a long press
 * asks to delete it. Entries with an empty number only fill up the last row and stay blank.
 */
public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> {

    /**
     * Callbacks to the host, set through setOnListViewAdapter; every call is skipped while none is
     * set.
     */
    public interface WeightNumberLongListener {
        /** Focus on a weight changed (b = has focus); oldNumber is its value before this edit. */
        void onClickListener(int position, boolean b, Editable editable, String oldNumber);

        void onLongClickListener(int position);

        /** A weight was changed in place: count and total are to be worked out again. */
        void refreshCountAndWeights();
    }

    private final Context context;
    /**
     * The host's list, kept by reference: edits change its beans in place, and the host must
     * notify after adding or removing entries.
     */
    private final ArrayList<NewNumberBean> list;
    private WeightNumberLongListener listener;

    public ListViewAdapter(Context context, ArrayList<NewNumberBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnListViewAdapter(WeightNumberLongListener l) {
        this.listener = l;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.detail_item_weight_edit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String number = list.get(position).getNumber();
        boolean blank = number == null || number.isEmpty();
        // binding is raised around setText so the text watcher ignores the bound value instead of
        // writing it back and triggering a recount.
        holder.binding = true;
        holder.etWeight.setText(blank ? "" : number);
        holder.binding = false;
        // Gives the focus callback a previous value even if the cell never gains focus.
        holder.oldNumber = number;
        // Padding cells can be neither edited nor deleted.
        holder.etWeight.setEnabled(!blank);
        // The flags are set back to true for weight cells because a recycled holder may last have
        // shown a padding cell.
        holder.etWeight.setFocusable(!blank);
        holder.etWeight.setFocusableInTouchMode(!blank);
        holder.etWeight.setLongClickable(!blank);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final EditText etWeight;
        boolean binding;
        String oldNumber;

        ViewHolder(View itemView) {
            super(itemView);
            etWeight = itemView.findViewById(R.id.et_detail_weight);
            // Number keyboard with a decimal point; this input type offers no minus sign.
            etWeight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // Added before the listener below, so it sees each change first.
            etWeight.addTextChangedListener(new MoneyTextWatcher(etWeight).setDigits(3));
            etWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int pos = getAdapterPosition();
                    // Ignores three cases: text set while binding, a holder no longer at a
                    // position, and text that is not a non-negative number. So "1.5" is stored,
                    // but "-" or "." is not.
                    if (binding || pos == RecyclerView.NO_POSITION || !isWeight(s.toString())) {
                        return;
                    }
                    // Only a valid weight is taken; an emptied cell keeps its last weight.
                    list.get(pos).setNumber(s.toString().trim());
                    if (listener != null) {
                        listener.refreshCountAndWeights();
                    }
                }
            });
            etWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Gaining focus snapshots the stored weight, which serves as oldNumber for the
                    // whole edit.
                    if (hasFocus) {
                        oldNumber = list.get(pos).getNumber();
                    } else if (!isWeight(etWeight.getText().toString())) {
                        // Left empty or unreadable: the cell shows its weight again.
                        binding = true;
                        // binding guards this setText so restoring the weight is not reported as a
                        // new edit.
                        etWeight.setText(list.get(pos).getNumber());
                        binding = false;
                    }
                    if (listener != null) {
                        // Called both on gaining and on losing focus; on losing it, the host gets
                        // the final text and the value from before the edit to compare.
                        listener.onClickListener(pos, hasFocus, etWeight.getText(), oldNumber);
                    }
                }
            });
            etWeight.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION && listener != null) {
                        listener.onLongClickListener(pos);
                    }
                    // The press is consumed at every position, so the field's own long-press
                    // handling does not start.
                    return true;
                }
            });
        }
    }

    /**
     * Accepts text that trims to a double of at least 0: "0" and " 2.50 " pass, while "", "-1" and
     * "abc" fail.
     */
    private static boolean isWeight(String text) {
        try {
            return !text.trim().isEmpty() && Double.parseDouble(text.trim()) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
