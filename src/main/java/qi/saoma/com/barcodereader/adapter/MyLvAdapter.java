/*
 * Feeds a ListView one text row per string in the given list. Each row view is inflated from the
 * row-number layout once, reused after that, and given the string at its position. The list
 * reference is kept as passed, so the host must notify the adapter after it changes the list.
 */
package qi.saoma.com.barcodereader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import qi.saoma.com.barcodereader.R;

/**
 * The row numbers beside the weight grid, one per row of four weights.
 */
public class MyLvAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> rows;

    public MyLvAdapter(Context context, List<String> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. The cast below assumes
            // the layout's root view is a TextView.
            convertView = LayoutInflater.from(context).inflate(R.layout.detail_item_row_number, parent, false);
        }
        ((TextView) convertView).setText(rows.get(position));
        return convertView;
    }
}
