/*
 * Binds ReportItem objects to rows of the single_capture_report layout, showing each item's title
 * and description. Rows are recycled: a new row is inflated only when no old one is offered, and
 * its two TextViews are cached in a ViewHolder stored as the row's tag.
 */
package com.pelvodor.scope_app.PopUpReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvodor.scope_app.R;

import java.util.List;

public class ReportAdapter extends ArrayAdapter<ReportItem> {

    public ReportAdapter(Context context, List<ReportItem> item) {
        super(context, R.layout.single_capture_report, item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.single_capture_report, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.reportHeader = convertView.findViewById(R.id.reportHeading);
            viewHolder.reportContent = convertView.findViewById(R.id.reportContent);

            convertView.setTag(viewHolder);
        } else {
            // On a recycled row, the holder is read back from the tag, so no findViewById lookups
            // are repeated per bind.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both texts are always overwritten, so a recycled row never keeps a previous item's data.
        ReportItem item = getItem(position);
        viewHolder.reportHeader.setText(item.title);
        viewHolder.reportContent.setText(item.description);

        return convertView;
    }

    private static class ViewHolder {
        TextView reportHeader;
        TextView reportContent;
    }
}
