/*
 * Holds the locality and neighbourhood text views of one list row and fills them from a
 * LocalityData. It shows selection by painting the row's background.
 */
package com.valtebex.mervyn.viewholder;

import android.view.View;
import android.widget.TextView;

import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.tools.LocalityData;

public class ViewHolderLocalityData{

    public TextView locality;
    public TextView neighborhood;
    View convertView;
    boolean isSelected=false;


    public ViewHolderLocalityData(View convertView)
    {
        this.convertView=convertView;
        locality=convertView.findViewById(R.id.locality_value);
        neighborhood=convertView.findViewById(R.id.neighborhood_value);
    }

    public void fillViewHolder(LocalityData localityData)
    {

        neighborhood.setText(localityData.getNeighborhood());
        locality.setText(localityData.getLocality());
    }


    /**
     * The background changes at once, so this holder's selection state and the row's look stay in
     * step.
     */
    public void setIsSelected(boolean value)
    {
        isSelected=value;
        if (isSelected)
            convertView.setBackgroundColor(convertView.getContext().getResources().getColor(R.color.colorAccent));
        else
            convertView.setBackgroundColor(0);
    }
}
