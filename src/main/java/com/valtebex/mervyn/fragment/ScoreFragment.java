package com.valtebex.mervyn.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.mervyn.adapter.PlayerStatsAdapter;
import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.PlayerStatsSendingTask;
import com.valtebex.mervyn.task.RankLoadingTask;
import com.valtebex.mervyn.task.TopScoresLoadingTask;
import com.valtebex.mervyn.tools.PlayerStats;
import com.valtebex.mervyn.tools.ProgressBarHandler;
import com.valtebex.mervyn.tools.StatsToolBox;

import java.util.List;

/**
 * Fragment which shows the Player statistics of the current game and also shows the top players
 * ranks loaded in the background.
 *<p/>
 * The Activity which uses the {@link ScoreFragment} has to implement
 * {@link ScoreFragmentCallBack}.
 */
public class ScoreFragment extends Fragment {
    public static final String TAG = "ScoreFragment";
    /**
     * To manage the visibility of the ProgressBar during the leaderboard loading
     */
    private ProgressBarHandler progressHandler;

    /**
     * Displays the longest sequence of the user
     */
    TextView stat_value_longuest_sequence;

    /**
     * Displays the number of right answers of the user
     */
    TextView stat_value_counter_right_question;

    /**
     * Displays currentRank of player
     */
    TextView stat_value_rank;

    /**
     * Represents the button which makes appear the leaderboard
     */
    Button btn_go_to_leaderboard;

    /**
     * Represents the user name
     */
    EditText user_name_valueEditText;

    /**
     * Represents the top Ranking Result
     */
    ListView top_rank_listView;

    /**
     * Interactions call back for the leaderboard fragment
     */
    private ScoreFragmentCallBack mListener;

    public interface ScoreFragmentCallBack {
        void goToLeaderBoardFragment();
    }

    public ScoreFragment(){
        //Required empty constructor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view is tracked only on first creation, not when the fragment is re-created
        // with saved state.
        if (savedInstanceState == null){
            ((AnalyticsApplication) getActivity().getApplication()).trackScreenView(TAG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.score_layout, container, false);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar_leaderboard);
        progressHandler = new ProgressBarHandler(progressBar);

        //load text statistic values
        stat_value_longuest_sequence =
                rootView.findViewById(R.id.stat_value_longuest_sequence);
        stat_value_counter_right_question =
                rootView.findViewById(R.id.stat_value_counter_right_question);
        stat_value_rank =
                rootView.findViewById(R.id.stat_value_rank);

        btn_go_to_leaderboard = rootView.findViewById(R.id.btn_go_to_leaderboard);

        user_name_valueEditText = rootView.findViewById(R.id.user_name_value);

        top_rank_listView = rootView.findViewById(R.id.top_rank_listView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The locally stored stats are shown and sent first. The rank task later repeats this with
        // the loaded rank, and the top scores load separately behind the progress bar.
        StatsToolBox tb = new StatsToolBox(getActivity());

        PlayerStats playerStats =  tb.loadGameStatsOnSharedPreference();
        updateUIWithPlayerStats(playerStats);

        new RankLoadingTaskImpl().execute(playerStats);

        progressHandler.showProgress();
        new TopScoresLoadingTaskImpl().execute();

    }

    private void updateUIWithPlayerStats(PlayerStats playerStats){
        // on ne modifie l'UI que si le fragment est visible par l'utilisateur
        if (isVisible()){
            // Concatenating with "" turns the numbers into text. setText(int) would instead treat
            // the number as a string resource id.
            stat_value_counter_right_question.setText(""+ playerStats.getValue_counter_right_question());
            stat_value_longuest_sequence.setText(""+
                    playerStats.getValue_longuest_sequence());

            stat_value_rank.setText(""+
                    playerStats.getValue_rank());

            //we get the user
            String userName = user_name_valueEditText.getText().toString().trim();
            // A non-empty typed name, trimmed, replaces the stored one. An empty field keeps the
            // stored name.
            if (!userName.isEmpty() && !userName.equals(playerStats.getName())){
                playerStats.setName(userName);
            }
            user_name_valueEditText.setText(playerStats.getName());

            StatsToolBox tb = new StatsToolBox(getActivity());

            // This runs once for the local stats and again for each non-null rank result, so the
            // stats are saved and sent each time.
            tb.saveGameStatsOnSharedPreference(playerStats);

            //envoi des statistiques aussi
            new PlayerStatsSendingTask().execute(playerStats);
        }
    }

    private void updateUITopScores(List<PlayerStats> topStats){
        // on ne modifie l'UI que si le fragment est visible par l'utilisateur
        if (isVisible()){
            // A null or empty list shows the placeholder text instead of the ranking.
            if (topStats==null || topStats.isEmpty()){
                String array_text[] = getResources().getStringArray(R.array.array_top_score_not_loaded);
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, array_text);
                top_rank_listView.setAdapter(adapter);
            }else {
                PlayerStatsAdapter adapter = new PlayerStatsAdapter(getActivity(), R.layout.player_stats_row,topStats);
                top_rank_listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        StatsToolBox tb = new StatsToolBox(getActivity());

        PlayerStats playerStats =  tb.loadGameStatsOnSharedPreference();

        //we get the user
        String userName = user_name_valueEditText.getText().toString();
        // Unlike updateUIWithPlayerStats, the name is not trimmed here before it is compared and
        // saved.
        if (!userName.isEmpty() && !userName.equals(playerStats.getName())){
            playerStats.setName(userName);
        }
        tb.saveGameStatsOnSharedPreference(playerStats);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScoreFragmentCallBack) {
            mListener = (ScoreFragmentCallBack) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ScoreFragmentCallBack");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Utilisé pour mettre à jour le PlayerStat et le montrer à l'utilisateur lorsque le rang
     * a été chargé
     */
    private class RankLoadingTaskImpl extends RankLoadingTask{

        @Override
        protected void onPostExecute(PlayerStats data) {
            // A null rank result is ignored, so the locally loaded stats stay on screen.
            if (data != null){
                updateUIWithPlayerStats(data);
            }
        }
    }

    /**
     * Représente la tache qui va charger les scores en arrière plan et réactualiser la liste
     * des top ranking
     */
    private class TopScoresLoadingTaskImpl extends TopScoresLoadingTask{

        @Override
        protected void onPostExecute(List<PlayerStats> topPlayerStats) {
            //Disable the leaderboard symbol to show that it is finished
            progressHandler.hideProgress();

            // Only a null result triggers the connection toast. An empty list shows the
            // placeholder through updateUITopScores.
            if (topPlayerStats==null) {
                //We sent a message to user that top scores are not available at the moment
                Toast.makeText(getContext(), R.string.problem_connection_internet, Toast.LENGTH_SHORT).show();
            }else{
                updateUITopScores(topPlayerStats);
            }
        }
    }
}
