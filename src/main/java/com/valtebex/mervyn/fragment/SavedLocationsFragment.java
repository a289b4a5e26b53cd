package com.valtebex.mervyn.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valtebex.mervyn.adapter.LocalityListAdapter;
import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.database_locality.FeedLocalityContract;
import com.valtebex.mervyn.database_locality.FeedLocalityHelper;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.ContributionSendingTask;
import com.valtebex.mervyn.task.LocalitiesLoadingTask;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;
import com.valtebex.mervyn.tools.ProgressBarHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of Saved Locality and the user can choose between viewing them on a map,
 * sending them or deleting them of the internal database.
 * The localities are fetched in the background by a task and the activity is reached through
 * the interface OnFragmentInteractionListener.
 */

public class SavedLocationsFragment extends Fragment {
    public static final String TAG = "SavedLocationsFragment";
    public interface OnFragmentInteractionListener{
        ActionMode startActionMode(ActionMode.Callback callback);
        void goToMap(List<LocalityData> data);
    }

    /** List which contains the loaded localities
     */
    ArrayList<LocalityData> localities = new ArrayList<>();

    /** List which contains the selected localities.*/
    ArrayList<LocalityData> localitiesSelected = new ArrayList<>();

    /**
     * ProgressBarHandler needed to handle the ProgressBar appearance during the asynchronous
     * task executed to get the localities
     */
    ProgressBarHandler progressHandler;

    /** AdapterView which contains all the saved localities
     */
    ListView listLocalityData;

    FloatingActionButton btn_add;

    /** The listener of the Fragment when it is attached to an activity
     */
    private OnFragmentInteractionListener mListener;

    /** The SearchView used to filter the localities
     */
    SearchView mSearchView;

    /** The adapter of the listLocalityData
     * @see SavedLocationsFragment#listLocalityData
     */
    LocalityListAdapter adapter;

    /** The current ActionMode of this Fragment, or null when none is active
     */
    ActionMode mActionMode;

    /** The ActionMode.Callback object which handles the ActionMode callbacks in this Fragment
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        /**
         * Called when action mode is first created. The menu supplied will be used to
         * generate action buttons for the action mode.
         * @param mode ActionMode being created
         * @param menu Menu used to populate action buttons
         * @return true if the action mode should be created, false if entering this
         * mode should be aborted.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.saved_localities_menu, menu);
            return true;
        }

        /**
         * Called to refresh an action mode's action menu whenever it is invalidated.
         * @param mode ActionMode being prepared
         * @param menu Menu used to populate action buttons
         * @return true if the menu or action mode was updated, false otherwise.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title shows how many localities are selected. Returning false tells the
            // framework the menu itself did not change. The click handler calls invalidate() after
            // each toggle so this title is recomputed.
            mode.setTitle(getResources().getText(R.string.selection)+ " "+localitiesSelected.size());
            return false;
        }

        /**
         * Called to report a user click on an action button.
         * @param mode The current ActionMode
         * @param item The item that was clicked
         * @return true if this callback handled the event, false if the standard MenuItem
         * invocation should continue.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.btn_deleteEltsFromDatabase:
                    // The mode is not finished here. The confirmation dialog finishes it only
                    // after a confirmed delete, so cancelling keeps the current selection.
                    deleteElts(mode);
                    return true;
                case R.id.btn_send:
                    // sendLocalities walks the list before mode.finish() runs. finish() triggers
                    // onDestroyActionMode, which clears this same list.
                    sendLocalities(localitiesSelected);
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                case R.id.btn_goToPosition:
                    // The list passed here is localitiesSelected itself, which onDestroyActionMode
                    // clears once mode.finish() runs.
                    getWriteExternalStoragePermissionBeforeGoingToMap(localitiesSelected);
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Called to notify the callback encapsulated by this ActionMode that it is
         * about to be destroyed.
         * @param mode The current ActionMode being destroyed
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode always drops the selection and resets mActionMode to null, so the
            // next item click starts a new action mode.
            localitiesSelected.clear();
            adapter.setLocalityDatasSelected(localitiesSelected);
            adapter.notifyDataSetChanged();
            mActionMode =null;
        }
    };


    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public SavedLocationsFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SavedLocationsFragment.
     */
    public static SavedLocationsFragment newInstance() {
        return new SavedLocationsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_saved_locations, container, false);

        //we load the localityData on the AdapterView which contains all user data.
        listLocalityData = rootView.findViewById(R.id.all_localities_view);
        listLocalityData.setTextFilterEnabled(true);

        mSearchView = rootView.findViewById(R.id.search);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar_localities);
        progressHandler = new ProgressBarHandler(progressBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /*If there is a savedInstanceState it means that the Activity or the Fragment was destroyed
         * and re-created but we still have the bundle which contains important data and variables*/
        if (savedInstanceState!=null){
            // Both lists fall back to empty when their bundle key is absent, so later code never
            // sees null. The keys must match the ones used when the lists were put in the bundle.
            listLocalityData.clearTextFilter();
            localities =
                    savedInstanceState.getParcelableArrayList(Constant.LOCALITIES_TO_SEND);
            if (localities==null){
                localities = new ArrayList<>();
            }
            localitiesSelected =
                    savedInstanceState.getParcelableArrayList(Constant.SELECTED_LOCALITIES_SELECTED);
            if (localitiesSelected ==null) localitiesSelected = new ArrayList<>();
        }

        // Loading runs even after a restore, and its result replaces the restored localities list.
        requestLocalities();
    }

    private void requestLocalities(){
        //we load the localityData on the AdapterView which contains all user data.
        progressHandler.showProgress();

        LocalitiesLoadingTask loadingTask =  new LocalitiesRequestTask();
        // The two arguments are handed to LocalitiesLoadingTask as given. The result comes back in
        // LocalitiesRequestTask.onPostExecute.
        loadingTask.execute("bdd", getContext());

    }

    private void updateAllAdapter(){
        // adapter stays null until a non-empty list has been shown once.
        if (adapter!=null){
            adapter.setLocalityDatasSelected(localitiesSelected);
            adapter.notifyDataSetChanged();
        }
    }

    /** Add the Locality list to the {@link SavedLocationsFragment#adapter
     * SavedLocationsFragment.this.adapter} via the {@link LocalityListAdapter LocalityListAdapter}
     * and associate it to {@link SavedLocationsFragment#listLocalityData the listLocalityData}
     * AdapterView
     *
     */
    private void updateUIWithLocalities(){
        // on ne modifie l'UI que si le fragment est attaché à l'activité
        if (isAdded()){
            // The adapter gets its own copy, so filtering inside the adapter never changes
            // localities.
            ArrayList<LocalityData> copyOfLocalities = new ArrayList<>(localities);
            //Prepare the Text to the listLocalityData
            if(copyOfLocalities.isEmpty()){
                String array_text[] = getResources().getStringArray(R.array.array_saved_localities_not_available);
                ArrayAdapter<String> placeholderAdapter =
                        new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, array_text);
                listLocalityData.setAdapter(placeholderAdapter);
                mSearchView.setVisibility(View.GONE);
            }else{
                //Associate the list adapter to the listLocalityDataView
                adapter =
                        new LocalityListAdapter(getActivity(),R.layout.localities_selection_layout,
                                copyOfLocalities, localitiesSelected);
                listLocalityData.setAdapter(adapter);

                listLocalityData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        // The item is read from the adapter, not from localities, because position
                        // refers to the filtered list when a search is active.
                        LocalityData localityData = adapter.getItem(position);
                        /* si c'est déjà checked, alors la méthode le déclare unchecked et c'est
                        comme ça qu'on gère la sélection*/
                        if (localitiesSelected.contains(localityData)){
                            localitiesSelected.remove(localityData);
                        }else{
                            localitiesSelected.add(localityData);
                        }


                        // The first selection starts the action mode. If the listener returns
                        // null, no mode is shown and the selection is still kept.
                        if (mActionMode==null){
                            mActionMode = mListener.startActionMode(mActionModeCallback);
                        }

                        if (mActionMode !=null){
                            // Unselecting the last item ends the mode, which also clears the
                            // selection via onDestroyActionMode.
                            if (localitiesSelected.isEmpty()) mActionMode.finish();
                            else mActionMode.invalidate(); //to change the number of data to send on menu
                        }

                        updateAllAdapter();
                    }
                });

                mSearchView.setVisibility(View.VISIBLE);
                //Add a text change listener to implement "filter in"
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String text) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {
                        // Filtering runs asynchronously. Returning false keeps the SearchView's
                        // default handling.
                        adapter.getFilter().filter(text);
                        return false;
                    }
                });
            }
        }
    }

    private void getWriteExternalStoragePermissionBeforeGoingToMap(
            final List<LocalityData> localityDataList){
        // Check if the Write Storage permission has been granted
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The rationale is shown only when the user denied the permission before without
            // choosing "Don't ask again". If there is no view, nothing is shown or requested in
            // this branch.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't click on the "Don't ask again" checkbox.
                View view = getView();
                if (view!=null){
                    Snackbar.make(view, R.string.diclaimer_permission_write_external_storage,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Request the permission
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            Constant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                                }
                            })
                            .show();
                }

            } else {
                // Write external storage permission has not been granted yet. Request it here.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constant.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }

        }else{
            //go to map
            mListener.goToMap(localityDataList);
            if (mActionMode !=null){
                mActionMode.finish();
            }
        }
    }

    /**
     * Each locality is sent by its own task, so each result shows its own toast. An existing
     * ContributionData is sent as a copy with the "from_saved_localities;" prefix, so the saved
     * one keeps its info.
     */
    public void sendLocalities(List<LocalityData> localitiesToSend){
        for (LocalityData data: localitiesToSend){
            ContributionData contributionData;
            if (data instanceof ContributionData){
                contributionData = new ContributionData(data, "from_saved_localities;"+((ContributionData) data).getInfo());
            }else{
                contributionData =
                    new ContributionData(data.getNeighborhood(),data.getLocality(),
                            "from_saved_localities;",data.getPosition());
            }
            new ContributionSendingTaskImpl().execute(contributionData);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the action mode, which discards the selection.
        if (mActionMode!=null){
            mActionMode.finish();
        }
    }

    private void deleteElts(ActionMode mode){
        // With nothing selected, no dialog appears and the action mode stays open.
        if (!localitiesSelected.isEmpty()){
            showControlBeforeDeleteAlertDialog(getContext(), mode);
        }

    }

    private void deleteEltFromDatabase(){
        /* Open the localities database to delete the selected localities from it*/
        FeedLocalityHelper localityDBHelper = new FeedLocalityHelper(getContext());
        SQLiteDatabase bdd = localityDBHelper.getReadableDatabase();
        // Execute the deletion
        for (LocalityData data: localitiesSelected){
            // One delete statement runs per selected locality, keyed by its database id.
            bdd.delete(FeedLocalityContract.FeedLocalityEntry.TABLE_NAME, // the table
                    "_id LIKE ?", // the columns for the WHERE clause
                    new String[]{String.valueOf(data.getIdInDatabase())}
                    /* the value for the WHERE clause is the id of the locality in the database*/);
        }
        bdd.close();
        localityDBHelper.close();
        // The in-memory list is updated directly instead of being reloaded from the database. The
        // UI is then rebuilt, which shows the placeholder if nothing is left.
        localities.removeAll(localitiesSelected);
        localitiesSelected.clear();
        updateUIWithLocalities();
    }


    private void showControlBeforeDeleteAlertDialog(Context context, final ActionMode mode){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //we prepare the Dialog we display with a confirmation question
        builder.setMessage(R.string.localitiesSupressionConfirmation)
                .setTitle(android.R.string.dialog_alert_title);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The deletion uses localitiesSelected, so it must run before mode.finish(), which
                // clears that list.
                deleteEltFromDatabase();

                if (mode!=null) {
                    mode.finish();
                }

            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        AlertDialog confirmationDialog = builder.create();
        confirmationDialog.show();//the way to present the dialog to the user
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the menu which has the button to refresh the localities
        inflater.inflate(R.menu.refresh_menu, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Implement the refresh action when the user clicks on the refresh button in the Activity
        switch (id){
            case R.id.btn_refresh:
                // Refresh reloads from the database and shows the progress bar again.
                requestLocalities();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface. Otherwise attaching fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mListener is null after detach. The item click and map paths call it without a null
        // check.
        mListener = null;
    }



    /**
     * Series of private Class which extends AsyncTask to connect to the BDD and the web
     * service
     */

    private class LocalitiesRequestTask extends LocalitiesLoadingTask {

        @Override
        protected void onPostExecute(List<LocalityData> data) {
            //Disable the progress symbol to show that it is finished
            progressHandler.hideProgress();

            //on associe la valeur des données récupérées à l'attribut
            localities = new ArrayList<>(data);
            updateUIWithLocalities();
        }

    }



    private class ContributionSendingTaskImpl extends ContributionSendingTask {

        @Override
        protected void onPostExecute(Boolean flagResultPost) {
            super.onPostExecute(flagResultPost);
            // A screen left during the send has no activity to tell any more.
            if (!isAdded()) return;

            //we create a message to tell to the user if his Data was successfully been sent
            String message;
            // The Boolean is unboxed here, so a null result would throw.
            if (flagResultPost){
                message= getString(R.string.data_sent_successfully);
                Toast.makeText(getActivity(),
                        message+": "+getContribution().getLocality(), Toast.LENGTH_SHORT).show();
                AnalyticsApplication application =
                        ((AnalyticsApplication)getActivity().getApplication());
                // The event label combines the success message with a fixed "_versionCode=10"
                // suffix.
                application.trackEvent(
                        "Saved_Locations_Contribution",
                        "Send",
                        message+"_versionCode=10");
            }else{
                message= getString(R.string.data_not_sent);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
