/*
 * Shows saved localities in a list, one recycled row per item, and highlights a row when its item
 * is in the caller's selection list. The ArrayAdapter holds the list currently shown, while
 * allLocalities keeps a copy taken at construction. Filtering therefore always starts again from
 * the full set, so a narrower search can widen again. The selection list is held by reference and
 * checked on each getView. Replacing it through setLocalityDatasSelected does not notify the
 * adapter, so rows only change when the list is next redrawn.
 */
package com.valtebex.mervyn.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.valtebex.mervyn.tools.LocalityData;
import com.valtebex.mervyn.viewholder.ViewHolderLocalityData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of saved localities, highlighted when selected. Its filter keeps the localities whose
 * neighborhood or locality name holds the typed text.
 */
public class LocalityListAdapter extends ArrayAdapter<LocalityData> {
    private final int resource;
    private final List<LocalityData> allLocalities;
    private ArrayList<LocalityData> localityDatasSelected;
    private Filter filter;

    public LocalityListAdapter(FragmentActivity context, int resource, ArrayList<LocalityData> localities,
                               ArrayList<LocalityData> localityDatasSelected) {
        super(context, resource, localities);
        this.resource = resource;
        // Copied because ArrayAdapter keeps the list it is given as its own, and publishResults
        // clears and refills it. Without this copy, every locality a filter removed would be lost
        // to later searches.
        this.allLocalities = new ArrayList<>(localities);
        this.localityDatasSelected = localityDatasSelected;
    }

    public void setLocalityDatasSelected(ArrayList<LocalityData> localityDatasSelected) {
        this.localityDatasSelected = localityDatasSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderLocalityData holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
            holder = new ViewHolderLocalityData(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderLocalityData) convertView.getTag();
        }
        LocalityData localityData = getItem(position);
        holder.fillViewHolder(localityData);
        // Set on every bind, since a recycled row may still carry the highlight of the item it
        // showed before.
        holder.setIsSelected(localityDatasSelected.contains(localityData));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter != null) return filter;
        return filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank query becomes the empty string, which any name contains, so
                // every locality is kept. For example, "  AKWA " becomes "akwa" and matches the
                // neighborhood "Akwa".
                String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<LocalityData> kept = new ArrayList<>();
                for (LocalityData localityData : allLocalities) {
                    if (localityData.getNeighborhood().toLowerCase(Locale.ROOT).contains(text)
                            || localityData.getLocality().toLowerCase(Locale.ROOT).contains(text)) {
                        kept.add(localityData);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Turned off so that clear and addAll do not each redraw the list; the single
                // notifyDataSetChanged below redraws once, with the new items.
                setNotifyOnChange(false);
                clear();
                addAll((List<LocalityData>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
