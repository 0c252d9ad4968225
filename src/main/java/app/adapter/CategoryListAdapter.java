/*
 * Shows category items in a list, one row per position with the item's name and id in two text
 * views. Each row view is inflated once and then reused. getView stores a CategoryHolder in the
 * row's tag, so a recycled row skips the view lookups and only gets new text.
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

import model.CategoryItem;

public class CategoryListAdapter extends ArrayAdapter<CategoryItem> {

    int resourceId;
    ArrayList<CategoryItem> items;
    LayoutInflater inflater;
    /**
     * Holds the row being bound; it is reassigned on every getView call, so it only means anything
     * inside one call.
     */
    CategoryHolder holder;

    public CategoryListAdapter(Context context, int resourceId, ArrayList<CategoryItem> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new CategoryHolder();
            // Inflated without attaching to the parent; the list attaches the returned row itself.
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.idText = convertView.findViewById(R.id.id);
            this.holder.nameText = convertView.findViewById(R.id.name);
            convertView.setTag(this.holder);
        }
        else {
            this.holder = (CategoryHolder) convertView.getTag();
        }

        this.holder.nameText.setText(items.get(position).getName());
        this.holder.idText.setText(items.get(position).getId());

        return convertView;
    }

    static class CategoryHolder {
        public TextView nameText;
        public TextView idText;
    }
}
