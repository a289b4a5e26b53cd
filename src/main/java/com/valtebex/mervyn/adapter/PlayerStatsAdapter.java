/*
 * Fills one row per player entry with its rank, name and score, reusing a recycled row view when
 * the list offers one.
 */
package com.valtebex.mervyn.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.tools.PlayerStats;

import java.util.List;

/**
 * Rows of the top scores: rank, name and score.
 */
public class PlayerStatsAdapter extends ArrayAdapter<PlayerStats> {
    private final int resource;

    public PlayerStatsAdapter(FragmentActivity context, int resource, List<PlayerStats> playerStats) {
        super(context, resource, playerStats);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row needs inflating; a recycled row already has the three text views, which
        // are looked up again on each bind.
        if (convertView == null) {
            convertView = View.inflate(getContext(), resource, null);
        }
        // String.valueOf turns the numbers into text, because TextView.setText given a bare int
        // looks it up as a string resource.
        PlayerStats playerStats = getItem(position);
        ((TextView) convertView.findViewById(R.id.player_rank_value)).setText(String.valueOf(playerStats.getValue_rank()));
        ((TextView) convertView.findViewById(R.id.player_name_value)).setText(playerStats.getName());
        // The top scores carry the score in the longest-sequence slot.
        ((TextView) convertView.findViewById(R.id.player_score_value)).setText(String.valueOf(playerStats.getValue_longuest_sequence()));
        return convertView;
    }
}
