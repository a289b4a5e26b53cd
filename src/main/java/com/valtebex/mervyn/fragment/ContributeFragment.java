package com.valtebex.mervyn.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.ContributionSendingTask;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;
import com.valtebex.mervyn.tools.ProgressBarHandler;

import org.osmdroid.util.GeoPoint;

/**
 * Activities that contain this fragment must implement the
 * {@link ContributeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ContributeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContributeFragment extends Fragment {
    public static final String TAG = "ContributeFragment";
    Button btn_contribute;
    EditText neighborhood_editText;
    EditText locality_editText;
    EditText info_editText;
    ProgressBarHandler progressHandler;

    ContributionSendingTaskImpl taskImpl;
    GeoPoint point;

    ContributionData contributionToUpdate;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this constructor, so all input must travel in the
     * arguments.
     */
    public ContributeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for a tapped map position.
     *
     * @return A new instance of fragment ContributeFragment.
     */
    public static ContributeFragment newInstance(GeoPoint position) {
        // Values go into the arguments Bundle because the framework restores it when it recreates
        // the fragment. The point is stored as two doubles, e.g. latitude 4.05 and longitude 9.7.
        ContributeFragment fragment = new ContributeFragment();
        Bundle args = new Bundle();
        args.putDouble(Constant.TAPPED_POINT_LOCATION_LATITUDE, position.getLatitude());
        args.putDouble(Constant.TAPPED_POINT_LOCATION_LONGITUDE, position.getLongitude());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment for updating an existing contribution.
     *
     * @return A new instance of fragment ContributeFragment.
     */
    public static ContributeFragment newInstance(ContributionData contributionDataToUpdate) {
        ContributeFragment fragment = new ContributeFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constant.CONTRIBUTION_TO_SEND_USING_PARCEL_FORMAT, contributionDataToUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle!=null){
            // Only the latitude key is tested. If the longitude key were missing, Bundle.getDouble
            // would return 0.0 for it.
            if (bundle.containsKey(Constant.TAPPED_POINT_LOCATION_LATITUDE)) {
                double latitude = bundle.getDouble(Constant.TAPPED_POINT_LOCATION_LATITUDE);
                double longitude = bundle.getDouble(Constant.TAPPED_POINT_LOCATION_LONGITUDE);
                this.point = new GeoPoint(latitude, longitude);
            }

            // Checked after the tapped-point keys, so when both are present the position of the
            // contribution being updated replaces the tapped point.
            if (bundle.containsKey(Constant.CONTRIBUTION_TO_SEND_USING_PARCEL_FORMAT)) {
                this.contributionToUpdate = bundle.getParcelable(Constant.CONTRIBUTION_TO_SEND_USING_PARCEL_FORMAT);
                this.point = this.contributionToUpdate.getPosition();
            }
        }

        // A non-null saved state means the fragment is being recreated, so the screen view is
        // tracked only on first creation.
        if (savedInstanceState == null) {
            ((AnalyticsApplication) getActivity().getApplication()).trackScreenView(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.contribute_layout, container, false);

        //init progress bar
        ProgressBar progressBar_sendContribution = view.findViewById(R.id.progressBar_contribution);
        progressHandler = new ProgressBarHandler(progressBar_sendContribution);

        // init views
        neighborhood_editText = view.findViewById(R.id.neighborhood_editText);
        locality_editText = view.findViewById(R.id.locality_editText);
        info_editText = view.findViewById(R.id.info_editText);

        //bind button for send
        btn_contribute = view.findViewById(R.id.btn_contribute);
        btn_contribute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onButtonPressed();
            }
        });

        //update UI
        updateUIwithContribution(contributionToUpdate);

        return view;
    }

    private void updateUIwithContribution(ContributionData contributionToUpdate){
        //update UI if a result from a contribution
        if (contributionToUpdate!=null){
            neighborhood_editText.setText(contributionToUpdate.getNeighborhood());
            locality_editText.setText(contributionToUpdate.getLocality());
            info_editText.setText(contributionToUpdate.getInfo());
        }
        else {
            //update neighborhood if any
            String lastNeighborhood = mListener.getLastNeighborhood();
            // A previous neighborhood pre-fills the field only when it is non-null and non-empty.
            if (lastNeighborhood !=null && !lastNeighborhood.isEmpty()){
                neighborhood_editText.setText(mListener.getLastNeighborhood());
            }
        }
    }

    public void onButtonPressed() {
        // Values are trimmed, so whitespace-only input counts as empty. Info may stay empty.
        String neighborhood = neighborhood_editText.getText().toString().trim();
        String locality = locality_editText.getText().toString().trim();
        String info = info_editText.getText().toString().trim();

        if (neighborhood.isEmpty()||locality.isEmpty()){
            String text = getString(R.string.fill_neighborhood_locality);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
        else {
            //create contribution
            ContributionData contribution = new ContributionData(neighborhood, locality, info, point);

            //save neighborhood
            mListener.setLastNeighborhood(neighborhood);

            //send contribution
            if (taskImpl == null || taskImpl.getStatus().equals(AsyncTask.Status.FINISHED)) {
                // show progress bar
                progressHandler.showProgress();

                // An AsyncTask instance can execute only once, so each send needs a fresh task.
                taskImpl = new ContributionSendingTaskImpl();
                taskImpl.execute(contribution);

                //save/update contribution
                if (mListener != null) {
                    // The local save runs as soon as the send starts, whatever the send's outcome.
                    mListener.saveOrUpdateLocalityData(contribution);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise attaching fails, so mListener is set
        // from onAttach until onDetach.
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
        // Dropping the reference keeps the fragment from holding the detached activity.
        mListener = null;
    }

    private class ContributionSendingTaskImpl extends ContributionSendingTask {
        @Override
        protected void onPostExecute(final Boolean success) {

            super.onPostExecute(success);

            //hide progress
            progressHandler.hideProgress();

            // Clearing the reference lets the next press start a new send.
            ContributeFragment.this.taskImpl = null;
            // A screen left during the send has no activity to tell or leave any more.
            if (!isAdded()) return;

            if (success) {
                String text = getString(R.string.data_sent_successfully);
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();

                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                // Whether the event counts as an update depends only on which factory method
                // created the fragment.
                String updateOrCreation = contributionToUpdate!=null? "Update" : "Creation";
                String label = text + "_" + "versionCode=10";
                application.trackEvent("Map_Contribution",updateOrCreation, label);

            } else {
                String text = getString(R.string.data_not_sent);
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }

            //leave
            mListener.popBackStack();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void saveOrUpdateLocalityData(LocalityData localityData);

        void setLastNeighborhood(String neighborhoodToSave);

        String getLastNeighborhood();

        void popBackStack();
    }
}
