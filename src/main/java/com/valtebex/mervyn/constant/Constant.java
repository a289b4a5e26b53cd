/*
 * Gathers shared string keys, a web-service host name and a few integer settings in one place.
 * Code that writes a value under a key and code that reads it back refer to the same constant
 * here, so they always agree on the text. Most keys carry the package name as a prefix, and a few
 * carry a shorter prefix or none.
 */
package com.valtebex.mervyn.constant;

public class Constant {
    /**
     * Each key is only an identifier, so editing its text separates readers from values written
     * under the old text.
     */
    public static final String PLAYER_NAME = "com.valtebex.mervyn.playerName";

    public static final String TAG_OF_VISIBLE_FRAGMENT = "com.valtebex.mervyn.MainActivity.tagOfVisibleFragment";
    public static final String GAME_MODE = "com.valtebex.mervyn.GameMode";
    public static final String LOCALITY_ID_IN_DATABASE = "com.valtebex.mervyn.localityIdInDatatabase";

    public static final String ZOOM_LEVEL = "com.valtebex.mervyn.ZoomLevel";
    public static final String CENTER_LOCATION_LATITUDE = "com.valtebex.mervyn.CenterLocationLatitude";
    public static final String CENTER_LOCATION_LONGITUDE = "com.valtebex.mervyn.CenterLocationLongitude";

    public static final String TAPPED_POINT_LOCATION_LATITUDE = "com.valtebex.mervyn.TappedPointLocationLatitude";
    public static final String TAPPED_POINT_LOCATION_LONGITUDE = "com.valtebex.mervyn.TappedPointLocationLongitude";

    public static final String PLACE_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.placeToSendUsingParcelFormat";
    public static final String PLACES_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.placesToSendUsingParcelFormat";
    public static final String CONTRIBUTION_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.contributionToSendUsingParcelFormat";
    public static final String LOCALITY_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.localityToSendUsingParcelFormat";

    /**
     * Holds only a host name, with no scheme or path attached.
     */
    public static final String ADDRESS_WEB_SERVICE = "webservice.example";
    public static final String QUESTION_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.questionToSendUsingParcelFormat";
    public static final String QUESTIONS_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.questionsToSendUsingParcelFormat";
    public static final String NUMBER_AVAILABLE_QUESTION_CLOUD = "com.valtebex.mervyn.numberOfAvailableQuestionsInCloud";
    public static final String NUMBER_AVAILABLE_QUESTION_BDD = "com.valtebex.mervyn.numberOfAvailableQuestionsInBdd";
    public static final String INFO_ANSWER_TO_SHOW = "com.valtebex.mervyn.infoAnswerToShow";

    /**
     * An int count, not a key; it is the starting number of lives.
     */
    public static final int NUMBER_OF_LIFES_AT_START = 10;


    //Values for Tutorials
    public static final int VALUE_FOR_LIFE_TUTORIAL_OF_5 = 5;
    /**
     * These four keys use the prefix com.mervyn rather than com.valtebex.mervyn, so they cannot
     * clash with the other keys.
     */
    public static final String IS_ONBOARDING_DONE = "com.mervyn.OnboardingState.isOnboardingDone";
    public static final String ONBOARDING_STEP = "com.mervyn.OnBoardingFragment.onboardingStep";
    public static final String ONBOARDING_HEADLINE = "com.mervyn.OnBoardingTextualFragment.onboardingHeadline";
    public static final String ONBOARDING_SUBHEADER = "com.mervyn.OnBoardingTextualFragment.onboardingSubhead";

    public static final String ADD_NEW_PLACE_TUTORIAL_KEY = "com.valtebex.mervyn.addNewPlaceTutorialKey";
    public static final String UPDATE_PLACE_TUTORIAL_KEY = "com.valtebex.mervyn.updatePlaceTutorialKey";
    public static final String SHOW_NEAREST_PLACES_TUTORIAL_KEY = "com.valtebex.mervyn.showNearestPlacesTutorialKey";
    public static final String SHOW_NUMBER_LIFES_TUTORIAL_KEY = "com.valtebex.mervyn.showNumberOfLifesTutorialKey";
    public static final String TRACKING_MODE_TUTORIAL_KEY = "com.valtebex.mervyn.showTrackingModeTutorialKey";
    /**
     * These two keys carry no package prefix at all, unlike the rest.
     */
    public static final String LOCALITIES_TO_SEND = "LocalitiesToSend";
    public static final String SELECTED_LOCALITIES_SELECTED = "SelectedLocalities";
    public static final String RANK_STAT = "com.valtebex.mervyn.rankStat";
    public static final String LONGUEST_SEQUENCE_STAT = "com.valtebex.mervyn.longuestSequenceStat";
    /**
     * Request codes 1 and 2 (see MY_PERMISSIONS_REQUEST_LOCATION) are distinct, so code comparing
     * a returned code against them can tell the two requests apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final String GAME_STATS_TO_SEND_USING_PARCEL_FORMAT = "com.valtebex.mervyn.gameStatsToSendUsingParcelFormat";
    public static final String OFF_LINE_TIP_SHOWN_STATE = "com.mervyn.GameFragment.offLineTipShownState";
    /**
     * Keys 87 to 90 name saved game progress: the question id sequence, the index shown, a time
     * value and a count of right answers.
     */
    public static final String SAVED_QUESTIONS_ID_SEQUENCE = "com.valtebex.mervyn.SavedQuestionsIdSequence";
    public static final String SAVED_QUESTION_INDEX_SHOWN = "com.valtebex.mervyn.SavedQuestionIndexShown";
    public static final String SAVED_TIME_VALUE = "com.valtebex.mervyn.savedTimeValue";
    public static final String COUNTER_RIGHT_QUESTION = "com.valtebex.mervyn.counterRightQuestion";
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 2;
}
