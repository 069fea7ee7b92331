/*
 * Binds a list of Item rows to a list view. Each row view is inflated from the layout given to the
 * constructor, or reused when the list passes one back. It is then filled with the item's name,
 * data and date texts and an icon found by name among the app's drawables.
 */
package FileOperations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodor.scope_app.R;

import java.util.List;

/**
 * Shows each Item with its name, data, date and the drawable named by its image.
 */
public class FileArrayAdapter extends ArrayAdapter<Item> {
    private int layoutId;

    public FileArrayAdapter(Context context, int layoutId, List<Item> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old views, but every field is set again below, so no value from
        // its previous item survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        Item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.fileItemName)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.fileItemData)).setText(item.getData());
        ((TextView) convertView.findViewById(R.id.fileItemDate)).setText(item.getDate());
        // getIdentifier finds the drawable by name within this package; a name with no matching
        // drawable yields 0.
        int icon = getContext().getResources().getIdentifier(item.getImage(), "drawable",
                getContext().getPackageName());
        ((ImageView) convertView.findViewById(R.id.fileItemIcon)).setImageResource(icon);
        return convertView;
    }
}
