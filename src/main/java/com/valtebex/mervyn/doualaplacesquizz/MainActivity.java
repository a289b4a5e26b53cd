package com.valtebex.mervyn.doualaplacesquizz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.database_questions.OptionValue;
import com.valtebex.mervyn.database_questions.Question;
import com.valtebex.mervyn.fragment.ContributeFragment;
import com.valtebex.mervyn.fragment.GameFragment;
import com.valtebex.mervyn.fragment.GameModeDialogFragment;
import com.valtebex.mervyn.fragment.InfoDialogFragment;
import com.valtebex.mervyn.fragment.MainMenuFragment;
import com.valtebex.mervyn.fragment.MapExplorationFragment;
import com.valtebex.mervyn.fragment.PermissionDialogFragment;
import com.valtebex.mervyn.fragment.SavedLocationsFragment;
import com.valtebex.mervyn.fragment.ScoreFragment;
import com.valtebex.mervyn.fragment_onboarding.OnboardingFragmentPager;
import com.valtebex.mervyn.fragmentcallback.MainMenuFragmentCallBack;
import com.valtebex.mervyn.fragmentcallback.QuestionFragmentCallBack;
import com.valtebex.mervyn.parameters.Installation;
import com.valtebex.mervyn.task.QuestionSavingIntentService;
import com.valtebex.mervyn.task.SaveOrUpdateLocalityDataIntentService;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

/**
 * Single-activity host. Every screen is a fragment in R.id.fragment_container, looked up by a tag
 * equal to its class name. The activity implements each fragment's callback interface to switch
 * screens, start background services and open dialogs.
 */
public class MainActivity extends AppCompatActivity implements MainMenuFragmentCallBack, QuestionFragmentCallBack,
        ScoreFragment.ScoreFragmentCallBack, ContributeFragment.OnFragmentInteractionListener,
        GameFragment.OnFragmentInteractionListener, MapExplorationFragment.OnFragmentInteractionListener,
        SavedLocationsFragment.OnFragmentInteractionListener, PermissionDialogFragment.OnFragmentInteractionListener,
        GameModeDialogFragment.GameModeDialogListener, OnboardingFragmentPager.OnFragmentInteractionListener
{

    AdView mAdView;
    /**
     * Tag of the fragment most recently requested for R.id.fragment_container. It is saved in
     * onSaveInstanceState and read back in onCreate. It is not updated when the back stack is
     * popped.
     */
    private String tagOfVisibleFragment = "";
    /**
     * Starts as an empty string, not null, so getLastNeighborhood never returns null unless a
     * caller sets it to null.
     */
    private String lastNeighborhood="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Missing key or a failed read gives false, which means onboarding is shown.
        // getPreferences is private to this activity, so the flag must be written through the same
        // activity's preferences.
        boolean isOnboardingToBeDone=!loadIsOnboardingDoneOnSharedPreference();
        InitialisationParametres();

        //Initialize AdMob
        MobileAds.initialize(this, getString(R.string.production_banner_app_unit_id));
        mAdView=findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        //recover the visible fregbment if one before
        if (savedInstanceState!=null){
            tagOfVisibleFragment=savedInstanceState.getString(Constant.TAG_OF_VISIBLE_FRAGMENT);
        }
        //show the intro onboarding
        if (isOnboardingToBeDone && savedInstanceState==null){
            showOnboardingFragmentPager();
        }
        //show mainmenu
        else if (tagOfVisibleFragment==null || tagOfVisibleFragment.equals("")){
            showMainMenuFragment();
        }
    }

    private boolean loadIsOnboardingDoneOnSharedPreference(){
        boolean isOnboardingDone=false;
        try{
            SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
            isOnboardingDone= sharedPref.getBoolean(Constant.IS_ONBOARDING_DONE, false);
        }catch(Exception e){
            e.printStackTrace();
        }
        return isOnboardingDone;
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The ad is paused before the superclass pause and resumed after the superclass resume, so
        // it only runs while the activity is in the foreground.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // The ad view is destroyed before the superclass tears down the activity.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void InitialisationParametres() {
        //Install the application
        boolean alreadyInstalled=Installation.isAlreadyInstalled(getBaseContext());
        // This check runs before Installation.id, so the new-installation event depends on the
        // state before that call.
        if (!alreadyInstalled){
            ((AnalyticsApplication) getApplication()).trackEvent("Apk", "Installation", "New Installation on phone;"+"versionCode="+10);
        }
        Installation.id(getBaseContext());
    }

    //method who show the main menu fragment
    private void showMainMenuFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        MainMenuFragment fragment=(MainMenuFragment)fragmentManager.findFragmentByTag(MainMenuFragment.TAG);
        tagOfVisibleFragment=MainMenuFragment.TAG;
        if (fragment==null) {
            fragment=new MainMenuFragment();
            transaction.replace(R.id.fragment_container,fragment,MainMenuFragment.TAG);
        }else{
            //show the fragment
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction.replace(R.id.fragment_container,fragment,MainMenuFragment.TAG);
            transaction.show(fragment);
        }
        transaction.commit();
    }

    private void showOnboardingFragmentPager(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        OnboardingFragmentPager fragment=(OnboardingFragmentPager) fragmentManager.findFragmentByTag(OnboardingFragmentPager.TAG);
        tagOfVisibleFragment=OnboardingFragmentPager.TAG;
        if (fragment==null) {
            fragment=OnboardingFragmentPager.newInstance();
            transaction.replace(R.id.fragment_container,fragment,OnboardingFragmentPager.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        transaction.commit();
    }

    //method who show the game fragment
    private void showGameFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        GameFragment fragment=(GameFragment) fragmentManager.findFragmentByTag(GameFragment.TAG);
        tagOfVisibleFragment=GameFragment.TAG;
        if (fragment==null) {
            fragment=new GameFragment();
            transaction.replace(R.id.fragment_container,fragment,GameFragment.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        //cache this transaction on the back-stack,this way clicking Back does the reverse of the transaction
        transaction.addToBackStack("start_game");
        transaction.commit();
    }

    @Override
    public void startGame() {
        //start to play
        this.showGameFragment();
    }

    @Override
    public void showScore() {
        //show score
        this.showScoreFragment();
    }

    /**
     * The map is opened with an empty locality list, so no saved localities are passed in.
     */
    @Override
    public void goToContribution() {
        //show Map
        this.showMapExplorationFragment(new ArrayList<LocalityData>());
    }

    //method who show the Score fragment
    private void showScoreFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        ScoreFragment fragment=(ScoreFragment)fragmentManager.findFragmentByTag(ScoreFragment.TAG);
        tagOfVisibleFragment=ScoreFragment.TAG;
        if (fragment==null) {
            fragment=new ScoreFragment();
            transaction.replace(R.id.fragment_container,fragment,ScoreFragment.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        //cache this transaction on the back-stack,this way clicking Back does the reverse of the transaction
        transaction.addToBackStack("show_score");
        transaction.commit();
    }

    //method who show the Contribution fragment
    private void showContributeFragment(ContributionData data){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        ContributeFragment fragment=(ContributeFragment) fragmentManager.findFragmentByTag(ContributeFragment.TAG);
        tagOfVisibleFragment=ContributeFragment.TAG;
        if (fragment==null || !fragment.isAdded()) {
            // The data argument is used only when no ContributeFragment is shown yet. A shown
            // instance stays unchanged; one left on the back stack is replaced by a new one.
            fragment=ContributeFragment.newInstance(data);
            transaction.replace(R.id.fragment_container,fragment,ContributeFragment.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        //cache this transaction on the back-stack,this way clicking Back does the reverse of the transaction
        transaction.addToBackStack("show_contribution");
        transaction.commit();
    }

    //method who show the Contribution fragment
    private void showContributeFragment(GeoPoint point){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        ContributeFragment fragment=(ContributeFragment) fragmentManager.findFragmentByTag(ContributeFragment.TAG);
        tagOfVisibleFragment=ContributeFragment.TAG;
        if (fragment==null || !fragment.isAdded()) {
            // The point argument is used only when no ContributeFragment is shown yet. This overload
            // shares the back-stack name "show_contribution" with the ContributionData one.
            fragment=ContributeFragment.newInstance(point);
            transaction.replace(R.id.fragment_container,fragment,ContributeFragment.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        //cache this transaction on the back-stack,this way clicking Back does the reverse of the transaction
        transaction.addToBackStack("show_contribution");
        transaction.commit();
    }

    private void showMapExplorationFragment(List<LocalityData> listLocalities){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        MapExplorationFragment fragment=(MapExplorationFragment) fragmentManager.findFragmentByTag(MapExplorationFragment.TAG);
        tagOfVisibleFragment=MapExplorationFragment.TAG;
        if (fragment==null || !fragment.isAdded()) {
            // The list is used only when no MapExplorationFragment is shown yet. A shown instance
            // keeps its localities; one left on the back stack is replaced by a new one.
            fragment=MapExplorationFragment.newInstance(listLocalities);
            transaction.replace(R.id.fragment_container,fragment,MapExplorationFragment.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        //cache this transaction on the backstack,this way clicking Back does the reverse of the transaction
        transaction.addToBackStack("show_map");
        transaction.commit();
    }

    @Override
    public void notifyActivityWhichChosenOptionValue(OptionValue optionValue) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        GameFragment fragment=(GameFragment) fragmentManager.findFragmentByTag(GameFragment.TAG);
        // A GameFragment with the tag "GameFragment" must already be added when an option value is
        // reported.
        fragment.updateUIwithAnswerOptionSelected(optionValue);
    }


    @Override
    public void showInfoDialogFragment(String message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialogFragment = InfoDialogFragment.newInstance(message);
        // Show DialogFragment
        dialogFragment.show(fragmentManager, dialogFragment.getTag());
    }

    @Override
    public void showGameModeDialogFragment() {
        // Create an instance of the dialog fragment and show it
        FragmentManager fragmentManager = getSupportFragmentManager();

        DialogFragment dialogFragment = GameModeDialogFragment.newInstance();
        // Show DialogFragment
        dialogFragment.show(fragmentManager, dialogFragment.getTag());
    }

    @Override
    public void onGameModeDialogPositiveClick() {
        //we have to play in offline mode
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The dialog can outlive the game screen, so offline play is only started if the
        // GameFragment is still present.
        GameFragment gameFragment =(GameFragment) fragmentManager.findFragmentByTag(GameFragment.TAG);
        if(gameFragment!=null){
            gameFragment.playInOfflineMode();
        }
    }

    @Override
    public void showPermissionDialog(String title,String message) {
        DialogFragment newFragment=PermissionDialogFragment.newInstance(title,message);
        // The fixed tag "permissionDialog" lets the dialog be found again through the support
        // fragment manager.
        newFragment.show(getSupportFragmentManager(), "permissionDialog");
    }

    @Override
    public void contributeLocationInfo(GeoPoint geoPoint) {
        this.showContributeFragment(geoPoint);
    }

    @Override
    public void contributeLocationInfo(ContributionData data) {
        this.showContributeFragment(data);
    }

    @Override
    public void saveQuestionsInBdd(List<Question> questions) {
        // Construct an intent that will start the question saving service
        Intent intent = new Intent(this, QuestionSavingIntentService.class);

        // putParcelableArrayListExtra needs an ArrayList of Parcelable, so the list is copied into
        // one. This compiles only because Question is Parcelable. The key must match the one
        // QuestionSavingIntentService reads.
        intent.putParcelableArrayListExtra(Constant.QUESTIONS_TO_SEND_USING_PARCEL_FORMAT, new ArrayList<Parcelable>(questions));

        startService(intent);

    }

    @Override
    public void goBackToHome() {
        //change the fragment to - mainmenufragment
        this.showMainMenuFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must stay identical to the one read in onCreate, or the restored tag is lost and
        // the main menu is added over the restored fragments.
        outState.putString(Constant.TAG_OF_VISIBLE_FRAGMENT, tagOfVisibleFragment);
    }


    @Override
    public void showSavedLocalities() {
        //go to the saved locations page
        this.showSavedLocationsFragment();
    }

    private void showSavedLocationsFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        //search if the fragment was instantiated
        SavedLocationsFragment fragment=(SavedLocationsFragment) fragmentManager.findFragmentByTag(SavedLocationsFragment.TAG);
        tagOfVisibleFragment=SavedLocationsFragment.TAG;
        if (fragment==null) {
            fragment=SavedLocationsFragment.newInstance();
            transaction.replace(R.id.fragment_container,fragment,SavedLocationsFragment.TAG);
        }else{
            //show the fragment
            transaction.show(fragment);
        }
        //cache this transaction on the back-stack,this way clicking Back does the reverse of the transaction
        transaction.addToBackStack("show_Saved_Locations");
        transaction.commit();
    }

    @Override
    public void goToLeaderBoardFragment() {
    }

    @Override
    public void goToMap(List<LocalityData> localityDataToShow) {
        this.showMapExplorationFragment(localityDataToShow);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return this.startSupportActionMode(callback);
    }

    @Override
    public void saveOrUpdateLocalityData(LocalityData localityData) {
        // Construct an intent that will start the locality saving service
        Intent intent = new Intent(this, SaveOrUpdateLocalityDataIntentService.class);

        // The database id is sent as its own extra next to the parcelled locality. Both keys must
        // match those read by SaveOrUpdateLocalityDataIntentService.
        intent.putExtra(Constant.LOCALITY_ID_IN_DATABASE, localityData.getIdInDatabase());
        intent.putExtra(Constant.LOCALITY_TO_SEND_USING_PARCEL_FORMAT, localityData);

        startService(intent);
    }

    @Override
    public void popBackStack() {
        // The keyboard is hidden before the pop, while the focused view and its window token still
        // belong to the outgoing screen.
        hideKeyboard();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);
        // popBackStack is asynchronous, so the previous fragment is back only after the manager
        // runs its pending operations.
        fragmentManager.popBackStack();
        transaction.commit();
    }

    @Override
    public String getLastNeighborhood() {
        return lastNeighborhood;
    }

    @Override
    public void setLastNeighborhood(String lastNeighborhood) {
        this.lastNeighborhood=lastNeighborhood;
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so there is nothing to hide.
        if (view == null)
            return;

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
