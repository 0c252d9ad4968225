/*
 * Renders country entries as list rows: a rounded, center-cropped logo plus text views for id,
 * name, link, country and language. Views are looked up only on a row's first inflation, and the
 * CountryHolder is stored in the view's tag. When the list hands in a recycled row, the holder is
 * read back and all six views are refilled from the item at the given position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import model.CountryItem;

public class CountryListAdapter extends ArrayAdapter<CountryItem> {

    int resourceId;
    ArrayList<CountryItem> items;
    LayoutInflater inflater;
    /**
     * Shared field reused across calls; each getView sets it before use, so no value carries over
     * from one row to the next.
     */
    CountryHolder holder;

    public CountryListAdapter(Context context, int resourceId, ArrayList<CountryItem> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new CountryHolder();
            // Passing null as the root means the row is not attached here; the list adds the
            // returned view.
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.idText = convertView.findViewById(R.id.id);
            this.holder.logoImage = convertView.findViewById(R.id.logo);
            this.holder.nameText = convertView.findViewById(R.id.name);
            this.holder.linkText = convertView.findViewById(R.id.link);
            this.holder.countryText = convertView.findViewById(R.id.country);
            this.holder.languageText = convertView.findViewById(R.id.language);
            convertView.setTag(this.holder);
        }
        else {
            this.holder = (CountryHolder) convertView.getTag();
        }

        // The logo is cropped to fill its view and then rounded with a 50 pixel corner radius.
        // Until it loads, the app logo drawable is shown.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(50))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this.holder.logoImage);

        // Every text view is set on every call, since a recycled row would otherwise keep the
        // previous country's text.
        this.holder.idText.setText(items.get(position).getId());
        this.holder.nameText.setText(items.get(position).getName());
        this.holder.linkText.setText(items.get(position).getLink());
        this.holder.countryText.setText(items.get(position).getCountry());
        this.holder.languageText.setText(items.get(position).getLanguage());

        return convertView;
    }

    static class CountryHolder {
        public TextView nameText;
        public TextView countryText;
        public TextView idText;
        public TextView languageText;
        public TextView linkText;
        public ImageView logoImage;
    }
}
