/*
 * Lists plain date strings, one per row in a single text view, and reuses rows by keeping a
 * DateHolder in each view's tag. Both the count and the row text come from the list passed to the
 * constructor, and item ids are simply positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldatia.R;

import java.util.ArrayList;

public class DateListAdapter extends ArrayAdapter<String> {

    int resourceId;
    ArrayList<String> items;
    LayoutInflater inflater;
    DateHolder holder;

    public DateListAdapter(Context context, int resourceId, ArrayList<String> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
    }

    public String getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Ids are positions, so the row at position 4 has id 4, and ids follow the order of the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new DateHolder();
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.dateText = convertView.findViewById(R.id.date);
            convertView.setTag(this.holder);
        }
        else {
            this.holder = (DateHolder) convertView.getTag();
        }

        // The string at this position goes straight into the row with no formatting.
        holder.dateText.setText(items.get(position));

        return convertView;
    }

    public int getCount() {
        // Counts the constructor's list, which is also the list handed to the superclass.
        return this.items.size();
    }

    static class DateHolder {
        public TextView dateText;
    }

}
