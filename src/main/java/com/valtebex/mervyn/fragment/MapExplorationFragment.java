/*
 * Shows an osmdroid map where the user browses places, taps arbitrary points and follows their GPS
 * position. A bottom sheet describes the current selection, and a button lets the user contribute
 * data about it. Places come from the fragment arguments, from saved instance state, or from a
 * background nearest-places task started by a button, and each load rebuilds a single focusable
 * places overlay. The tapped-point marker, placeSelected and the focus on the two item overlays
 * form shared selection state, and selecting one kind of item clears the others. onCreate converts
 * the arguments, onCreateView binds the views, and onActivityCreated configures the map and
 * restores state, so the map helpers depend on that call order.
 */
package com.valtebex.mervyn.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtebex.mervyn.application.AnalyticsApplication;
import com.valtebex.mervyn.constant.Constant;
import com.valtebex.mervyn.doualaplacesquizz.R;
import com.valtebex.mervyn.task.NearestPlacesLoadingTask;
import com.valtebex.mervyn.tools.ContributionData;
import com.valtebex.mervyn.tools.LocalityData;
import com.valtebex.mervyn.tools.MapTutorialProcess;
import com.valtebex.mervyn.tools.OverlayPlace;
import com.valtebex.mervyn.tools.PlaceData;
import com.valtebex.mervyn.tools.ProgressBarHandler;
import com.valtebex.mervyn.tools.SearchBox;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements MapEventsReceiver so that taps on empty map space arrive in singleTapConfirmedHelper;
 * the receiver is registered as an overlay in onActivityCreated.
 */
public class MapExplorationFragment extends Fragment implements MapEventsReceiver {
    public static final String TAG = "MapExplorationFragment";
    /**
     * Used only on first display; onActivityCreated overwrites it from saved state, and onPause
     * overwrites it with the live zoom.
     */
    int zoomLevel = 13;
    TextView bottom_sheet_Title;
    TextView neighborhood_value;
    TextView locality_value;
    TextView info_value;
    LinearLayout neighborhood_layout;
    LinearLayout locality_layout;
    LinearLayout info_layout;
    FloatingActionButton fab_get_places;
    FloatingActionButton fab_contribute;
    FloatingActionButton mTrackingModeButton;
    /**
     * When true, every GPS fix animates the map to the user and the tracking button keeps the
     * screen on.
     */
    protected boolean mTrackingMode;
    /**
     * Marker for the last tapped point, or null when none is on the map; its position is written
     * to saved state.
     */
    Marker tappedPointMarker = null;
    /**
     * Places currently drawn. Restored state replaces this list, and the loading task clears and
     * refills it.
     */
    ArrayList<PlaceData> places = new ArrayList<>();
    /**
     * Place whose details fill the bottom sheet; set to null as soon as an arbitrary point is
     * tapped.
     */
    PlaceData placeSelected = null;
    Drawable iconActualPosition;
    ProgressBarHandler progressHandler;
    BottomSheetBehavior bottomSheetBehavior;
    ItemizedOverlayWithFocus<OverlayPlace> mOverlayForPlaces;
    NearestPlacesLoadingTaskImpl placesLoadingTask;
    /**
     * Null until the first fix arrives from the location provider.
     */
    private GeoPoint myGPSLocation;
    /**
     * Map centre to apply in onActivityCreated; it is refreshed in onPause so that a recreated
     * view returns to the same spot.
     */
    private GeoPoint center;
    private ItemizedOverlayWithFocus<OverlayItem> mMyLocationOverlay;
    private OnFragmentInteractionListener mListener;
    private MapTutorialProcess tuto;
    private MaterialTapTargetPrompt matPropmpt;
    /**
     * False while a tap-target prompt is on screen, so a second prompt is never stacked on top of
     * it.
     */
    boolean isMatPropmptHidden = true;
    /**
     * Set to false in onStop and not set back anywhere in this class, so no further prompts appear
     * for this instance after it stops.
     */
    boolean isMatPropmptCanBeShown = true;
    private int searchRadiusInKm;
    private GpsMyLocationProvider mGpsMyLocationProvider;
    private MapView map;

    /**
     * placesToSend must not be null because isEmpty is called on it. An empty list leaves the
     * arguments unset, and onActivityCreated then falls back to its default centre.
     */
    public static MapExplorationFragment newInstance(List<LocalityData> placesToSend) {
        MapExplorationFragment fragment = new MapExplorationFragment();
        if (!placesToSend.isEmpty()) {
            Bundle args = new Bundle();
            // Copied into an ArrayList because putParcelableArrayList accepts only that type.
            args.putParcelableArrayList(Constant.LOCALITIES_TO_SEND, new ArrayList<LocalityData>(placesToSend));
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(Constant.LOCALITIES_TO_SEND)) {
            ArrayList<LocalityData> extras = getArguments().getParcelableArrayList(Constant.LOCALITIES_TO_SEND);

            for (LocalityData localityData : extras) {
                // Each locality becomes a PlaceData with an empty info string, so fillBottomSheet
                // hides the info row for these places.
                PlaceData placeData = new PlaceData(localityData.getIdInDatabase(), localityData.getNeighborhood(), localityData.getLocality(), "", localityData.getPosition());
                places.add(placeData);
            }

        }

        searchRadiusInKm = 5;
        // Tracks the screen view only on first creation, not when the fragment is recreated after
        // a configuration change.
        if (savedInstanceState == null) {
            ((AnalyticsApplication) getActivity().getApplication()).trackScreenView(TAG);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.map_exploration_layout, container, false);

        bottom_sheet_Title = view.findViewById(R.id.bottom_sheet_Title);
        neighborhood_value = view.findViewById(R.id.neighborhood_value);
        locality_value = view.findViewById(R.id.locality_value);
        info_value = view.findViewById(R.id.info_value);

        neighborhood_layout = view.findViewById(R.id.neighborhood_layout);
        locality_layout = view.findViewById(R.id.locality_layout);
        info_layout = view.findViewById(R.id.info_layout);

        fab_get_places = view.findViewById(R.id.fab_get_places);
        fab_get_places.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search area is built around the map centre at click time, not around the
                // user's GPS position.
                SearchBox searchBox = new SearchBox(map.getMapCenter(), searchRadiusInKm);

                // The null check only guarantees that getStatus can be called below; a new task is
                // created again before executing.
                if (placesLoadingTask == null) {
                    placesLoadingTask = new NearestPlacesLoadingTaskImpl();
                }

                // A click while a load is RUNNING is ignored. Otherwise a fresh task is created,
                // because an AsyncTask instance can be executed only once. The progress bar shown
                // here is hidden in onPostExecute.
                if (!placesLoadingTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    progressHandler.showProgress();
                    placesLoadingTask = new NearestPlacesLoadingTaskImpl();
                    placesLoadingTask.execute("cloud", searchBox, getContext());
                }

            }
        });

        mTrackingModeButton = view.findViewById(R.id.buttonTrackingMode);
        mTrackingModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrackingMode = !mTrackingMode;
                updateUIWithTrackingMode();
                // Asks the host for a location-permission dialog; the host activity must also
                // implement PermissionDialogFragment.OnFragmentInteractionListener, or the cast
                // throws ClassCastException.
                if (mTrackingMode && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ((PermissionDialogFragment.OnFragmentInteractionListener) getActivity()).showPermissionDialog(getString(R.string.permission_location_title), getString(R.string.permission_location_message));
                }
                // Jumps to the last known fix right away. Without a fix, the next
                // onLocationChanged performs the jump.
                if (mTrackingMode && myGPSLocation != null) {
                    map.getController().animateTo(myGPSLocation);
                }
            }
        });
        // Sets the initial icon from the current mTrackingMode before any click.
        updateUIWithTrackingMode();

        fab_contribute = view.findViewById(R.id.fab_contribute);

        // Stays hidden until a point, the user's location or a place is selected; those handlers
        // make it visible and rebind its click action.
        fab_contribute.setVisibility(View.GONE);

        NestedScrollView nestedScrollView = view.findViewById(R.id.bottom_sheet1);

        bottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);

        // The sheet starts hidden and is revealed only when fillBottomSheet receives a non-empty
        // title.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        // Bound here, but the tile source, overlays and position are set in onActivityCreated.
        map = view.findViewById(R.id.map);
        ProgressBar progressBar = view.findViewById(R.id.progressBar_map);
        progressHandler = new ProgressBarHandler(progressBar);
        return view;
    }

    /**
     * Swaps the button icon between the crosshairs and explore images and ties keep-screen-on to
     * tracking mode.
     */
    void updateUIWithTrackingMode() {
        if (mTrackingMode) {
            mTrackingModeButton.setImageResource(R.drawable.ic_crosshairs_gps_white_24dp);
            mTrackingModeButton.setKeepScreenOn(true);
        } else {
            mTrackingModeButton.setImageResource(R.drawable.ic_explore_white_24dp);
            mTrackingModeButton.setKeepScreenOn(false);
        }
    }

    /**
     * Called from both onActivityCreated and onResume. Stopping the previous provider first
     * prevents two providers from feeding fixes at the same time.
     */
    protected void addMyLocationOverlay() {
        if (mGpsMyLocationProvider != null) {
            mGpsMyLocationProvider.stopLocationProvider();
        }

        mGpsMyLocationProvider = new GpsMyLocationProvider(getActivity());
        mGpsMyLocationProvider.startLocationProvider(new IMyLocationConsumer() {
            @Override
            public void onLocationChanged(Location location, final IMyLocationProvider provider) {
                // Every fix replaces myGPSLocation and refreshes the my-location overlay before
                // any tracking animation.
                myGPSLocation = new GeoPoint(location);
                putActualLocationOnMap();
                if (mTrackingMode && myGPSLocation != null) {
                    map.getController().animateTo(myGPSLocation);
                }
            }
        });
    }

    /**
     * Shared by tapped points and the user's location. The title is the raw "lat,lon" string, for
     * example 12.5,-3.25 gives "12.5,-3.25".
     */
    private void onTappedPointOrMyLocationPointClick(final IGeoPoint point) {
        fillBottomSheet(point.getLatitude() + "," + point.getLongitude());
        fab_contribute.setVisibility(View.VISIBLE);
        fab_contribute.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_map_marker_plus_white_24dp));
        fab_contribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When both exist, a tapped marker takes precedence over the GPS location. Tapping
                // the location item removes the marker first, so the GPS point is used in that
                // case.
                if (tappedPointMarker!= null) {
                    mListener.contributeLocationInfo(tappedPointMarker.getPosition());
                } else if(myGPSLocation!= null){
                    mListener.contributeLocationInfo(myGPSLocation);
                }

            }
        });
    }

    /**
     * A null place is ignored and leaves the sheet unchanged. Otherwise the locality serves as
     * both the title and the locality row.
     */
    private void fillBottomSheet(PlaceData placeinfo) {
        if (placeinfo != null) {
            placeSelected = placeinfo;

            removeTappedPointMarkerOnMap();
            unfocusMyLocation();

            fillBottomSheet(placeinfo.getLocality(),
                    placeinfo.getNeighborhood(),
                    placeinfo.getLocality(),
                    placeinfo.getInfo());
        }
    }

    private void fillBottomSheet(String title) {
        fillBottomSheet(title, null, null, null);
    }

    /**
     * Each detail row is shown only for a non-null, non-empty value. An empty title hides the
     * title but does not change the sheet state, so a hidden sheet stays hidden.
     */
    private void fillBottomSheet(String title, String neighborhoodValue, String localityValue, String infoValue) {
        if (neighborhoodValue != null && !neighborhoodValue.isEmpty()) {
            neighborhood_layout.setVisibility(View.VISIBLE);
            neighborhood_value.setText(neighborhoodValue);
        } else {
            neighborhood_layout.setVisibility(View.GONE);
        }

        if (localityValue != null && !localityValue.isEmpty()) {
            locality_layout.setVisibility(View.VISIBLE);
            locality_value.setText(localityValue);
        } else {
            locality_layout.setVisibility(View.GONE);
        }

        if (infoValue != null && !infoValue.isEmpty()) {
            info_layout.setVisibility(View.VISIBLE);
            info_value.setText(infoValue);
        } else {
            info_layout.setVisibility(View.GONE);
        }

        if (title != null && !title.isEmpty()) {
            // Moving to STATE_COLLAPSED is what reveals the sheet after it starts in STATE_HIDDEN.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottom_sheet_Title.setVisibility(View.VISIBLE);
            bottom_sheet_Title.setText(title);
        } else {
            bottom_sheet_Title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With neither a centre nor places, the map starts at a fixed default coordinate.
        if (center == null && places.isEmpty()) {
            center = new GeoPoint(4.0427, 9.7383);
        }

        // Centres on the bounding box of all places. For example, places at (0,0) and (2,4) give a
        // centre of (1,2).
        if (center == null && !places.isEmpty()) {
            ArrayList<GeoPoint> geoPointsForZoom = new ArrayList<GeoPoint>();
            for (PlaceData placeItem : places) {
                geoPointsForZoom.add(placeItem.getPosition());
            }
            BoundingBox boundingBox = BoundingBox.fromGeoPoints(geoPointsForZoom);

            center = boundingBox.getCenter();
        }

        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);

        // Bind tap event on the map.
        MapEventsOverlay overlayEvents = new MapEventsOverlay(getActivity(), this);
        // Placed at index 0 because osmdroid passes touch events from the last overlay to the
        // first. Markers and item overlays therefore handle their taps before this catch-all
        // receiver.
        map.getOverlays().add(0, overlayEvents);

        GeoPoint tappedPoint = null;
        // A marker kept on a retained instance whose view is recreated is carried over here.
        if (tappedPointMarker != null) {
            tappedPoint = tappedPointMarker.getPosition();
        }

        // Saved state overrides the centre computed above and the default zoom.
        if (savedInstanceState != null) {
            this.center = new GeoPoint(savedInstanceState.getDouble(Constant.CENTER_LOCATION_LATITUDE), savedInstanceState.getDouble(Constant.CENTER_LOCATION_LONGITUDE));
            this.zoomLevel = savedInstanceState.getInt(Constant.ZOOM_LEVEL);

            if (savedInstanceState.containsKey(Constant.TAPPED_POINT_LOCATION_LATITUDE)) {
                tappedPoint = new GeoPoint(savedInstanceState.getDouble(Constant.TAPPED_POINT_LOCATION_LATITUDE), savedInstanceState.getDouble(Constant.TAPPED_POINT_LOCATION_LONGITUDE));
            }

            if (savedInstanceState.containsKey(Constant.PLACE_TO_SEND_USING_PARCEL_FORMAT)) {
                this.placeSelected = savedInstanceState.getParcelable(Constant.PLACE_TO_SEND_USING_PARCEL_FORMAT);
            }

            if (savedInstanceState.containsKey(Constant.PLACES_TO_SEND_USING_PARCEL_FORMAT)) {
                // Restored places replace the list that onCreate rebuilt from the arguments.
                this.places = savedInstanceState.getParcelableArrayList(Constant.PLACES_TO_SEND_USING_PARCEL_FORMAT);
            }
        }


        // Order matters. Places are drawn first so the selected one can be refocused. The tapped
        // marker comes next, and it clears placeSelected when a point exists. The sheet is filled
        // last from whatever selection remains.
        updateUIWithPlaces(places);
        // Returns null when no tapped point exists, so tappedPointMarker stays null.
        tappedPointMarker = putTappedPointMarkerOnMap(tappedPoint);
        fillBottomSheet(placeSelected);

        putActualLocationOnMap();
        // Starts GPS updates; each fix then calls putActualLocationOnMap, which does nothing until
        // a fix exists.
        addMyLocationOverlay();

        map.getController().setZoom(zoomLevel);
        centerMapOnPosition(center);
        // Runs after the views are configured, because prompts target the buttons and check their
        // visibility.
        tutorialProcess();

    }

    /**
     * A null position is ignored, and the stored centre is left unchanged.
     */
    public void centerMapOnPosition(GeoPoint position) {
        if (position != null) {
            this.center = position;
            map.getController().setCenter(center);
        }
    }

    /**
     * Clears the field only if the marker is actually on the map.
     */
    private void removeTappedPointMarkerOnMap() {
        if (map.getOverlays().contains(tappedPointMarker)) {
            map.getOverlays().remove(tappedPointMarker);
            tappedPointMarker = null;
        }
    }

    private void unfocusPlaces() {
        if (mOverlayForPlaces != null) {
            mOverlayForPlaces.unSetFocusedItem();
        }
    }

    private void unfocusMyLocation() {
        if (mMyLocationOverlay != null) {
            mMyLocationOverlay.unSetFocusedItem();
        }
    }

    /**
     * Tapping a point deselects any place and removes focus from both item overlays. Any previous
     * marker is removed before the new one is added, so at most one tapped marker exists. For a
     * null point, nothing is added and null is returned.
     */
    private Marker putTappedPointMarkerOnMap(GeoPoint tappedPoint) {
        Marker placeMarker = null;
        if (tappedPoint != null) {
            placeSelected = null;
            unfocusMyLocation();
            unfocusPlaces();
            placeMarker = new Marker(map);
            placeMarker.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_location_searching_black_18dp));
            final String title = tappedPoint.getLatitude() + "," + tappedPoint.getLongitude();

            placeMarker.setTitle(title);
            placeMarker.setPosition(tappedPoint);

            removeTappedPointMarkerOnMap();

            map.getOverlays().add(placeMarker);

            // Tapping the marker shows only its coordinates; the default handler then centres the
            // map on it.
            placeMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    fillBottomSheet(title, null, null, null);
                    tutorialProcess();
                    return onMarkerClickDefault(marker, mapView);

                }
            });

            // Makes the contribute button add data for this point.
            onTappedPointOrMyLocationPointClick(tappedPoint);

            tutorialProcess();

        }

        map.invalidate();
        return placeMarker;
    }

    /**
     * Does nothing before the first fix or while the fragment is not visible. The first call
     * creates the overlay, and later calls replace its single item in place.
     */
    private void putActualLocationOnMap() {
        if (myGPSLocation != null) {
            if (isVisible()) {
                ArrayList<OverlayItem> overlayArray = new ArrayList<OverlayItem>();
                overlayArray.add(new OverlayItem(getString(R.string.your_location), "", myGPSLocation));

                if (iconActualPosition == null) {
                    // Loaded once and reused for every refresh.
                    iconActualPosition = ContextCompat.getDrawable(getActivity(), org.osmdroid.bonuspack.R.drawable.person);
                }
                if (mMyLocationOverlay == null) {
                    ItemizedIconOverlay.OnItemGestureListener<OverlayItem> myLocationOnGestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(final int index, final OverlayItem item) {

                            removeTappedPointMarkerOnMap();
                            unfocusPlaces();

                            IMapController mapController = map.getController();
                            // Stores a fresh copy of the item's point before animating and handing
                            // it to the contribute button.
                            myGPSLocation = new GeoPoint(item.getPoint().getLatitude(), item.getPoint().getLongitude());
                            mapController.animateTo(myGPSLocation);

                            onTappedPointOrMyLocationPointClick(myGPSLocation);
                            tutorialProcess();
                            return true;
                        }

                        @Override
                        public boolean onItemLongPress(final int index, final OverlayItem item) {
                            return false;
                        }
                    };

                    mMyLocationOverlay = new ItemizedOverlayWithFocus<OverlayItem>(overlayArray, iconActualPosition, null, Integer.MIN_VALUE, myLocationOnGestureListener, getContext());
                    mMyLocationOverlay.setFocusItemsOnTap(true);
                    map.getOverlays().add(mMyLocationOverlay);
                } else {

                    // Removing and re-adding items keeps a single overlay instance on the map
                    // instead of stacking new ones.
                    mMyLocationOverlay.removeAllItems();

                    mMyLocationOverlay.addItems(overlayArray);

                }
                map.invalidate();
            }
        }

    }

    /**
     * Centres on the marker and returns true to consume the click.
     */
    protected boolean onMarkerClickDefault(Marker item, MapView view) {
        view.getController().animateTo(item.getPosition());
        return true;
    }

    /**
     * Does nothing unless the fragment is visible and the list is non-null. The old places overlay
     * is removed first so repeated loads do not stack. If placeSelected equals the third item,
     * selectedIndex becomes 2 and that item is focused again.
     */
    private void updateUIWithPlaces(List<PlaceData> placeItems) {
        if (isVisible() && placeItems != null) {

            if (mOverlayForPlaces != null) map.getOverlays().remove(mOverlayForPlaces);

            ArrayList<OverlayPlace> overlayArray = new ArrayList<OverlayPlace>();
            int selectedIndex = -1;
            for (PlaceData placeItem : placeItems) {
                overlayArray.add(new OverlayPlace(placeItem));
                // The match uses PlaceData.equals. If several items are equal, the last one wins.
                if (placeSelected != null && placeSelected.equals(placeItem)) {
                    selectedIndex = overlayArray.size() - 1;
                }
            }

            ItemizedIconOverlay.OnItemGestureListener<OverlayPlace> gestureListener = new ItemizedIconOverlay.OnItemGestureListener<OverlayPlace>() {

                @Override
                public boolean onItemLongPress(final int index, final OverlayPlace item) {

                    return false;

                }

                @Override
                public boolean onItemSingleTapUp(final int index, final OverlayPlace item) {
                    // Rebinds the contribute button to edit this place, passing the PlaceData
                    // itself as the listener's ContributionData.
                    final PlaceData placeData = item.getPlace();
                    fab_contribute.setVisibility(View.VISIBLE);
                    fab_contribute.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit_white_24dp));
                    fab_contribute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.contributeLocationInfo(placeData);
                        }
                    });
                    // Also removes the tapped marker and unfocuses the user's location, so only
                    // this place stays selected.
                    fillBottomSheet(placeData);
                    map.getController().animateTo(placeData.getPosition());
                    tutorialProcess();

                    return true;
                }

            };

            Drawable iconPlaces = ContextCompat.getDrawable(getActivity(), R.drawable.ic_place_black_24dp);

            mOverlayForPlaces = new ItemizedOverlayWithFocus<OverlayPlace>(overlayArray, iconPlaces, null, Integer.MIN_VALUE, gestureListener, getContext());
            mOverlayForPlaces.setFocusItemsOnTap(true);


            map.getOverlays().add(mOverlayForPlaces);

            if (selectedIndex != -1) {
                mOverlayForPlaces.setFocusedItem(selectedIndex);
            }

            map.invalidate();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails immediately with a
        // RuntimeException.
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
        // Dropped so that the activity is not held after detach.
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The centre and zoom are captured here because the map view may be recreated before the
        // fragment is shown again.
        center = new GeoPoint(map.getMapCenter().getLatitude(), map.getMapCenter().getLongitude());
        zoomLevel = map.getZoomLevel();
        // GPS updates stop while paused, and onResume starts a new provider.
        mGpsMyLocationProvider.stopLocationProvider();
        map.getOverlays().remove(mMyLocationOverlay);
        // Cleared so that the next fix builds a fresh overlay on the map.
        mMyLocationOverlay = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        addMyLocationOverlay();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The centre and zoom are always saved. The tapped point is saved only when a marker
        // exists, and places only when the list is non-empty.
        savedInstanceState.putDouble(Constant.CENTER_LOCATION_LATITUDE, map.getMapCenter().getLatitude());
        savedInstanceState.putDouble(Constant.CENTER_LOCATION_LONGITUDE, map.getMapCenter().getLongitude());
        savedInstanceState.putInt(Constant.ZOOM_LEVEL, map.getZoomLevel());

        if (tappedPointMarker != null) {
            savedInstanceState.putDouble(Constant.TAPPED_POINT_LOCATION_LATITUDE, tappedPointMarker.getPosition().getLatitude());
            savedInstanceState.putDouble(Constant.TAPPED_POINT_LOCATION_LONGITUDE, tappedPointMarker.getPosition().getLongitude());
        }


        if (places != null && !places.isEmpty()) {
            savedInstanceState.putParcelableArrayList(Constant.PLACES_TO_SEND_USING_PARCEL_FORMAT, places);
        }

        if (placeSelected != null) {
            savedInstanceState.putParcelable(Constant.PLACE_TO_SEND_USING_PARCEL_FORMAT, placeSelected);
        }
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public boolean singleTapConfirmedHelper(GeoPoint geoTappedPoint) {
        // Returning false leaves the tap unconsumed for other receivers.
        tappedPointMarker = putTappedPointMarkerOnMap(geoTappedPoint);
        return false;
    }

    @Override
    public boolean longPressHelper(GeoPoint geoTappedPoint) {
        return false;
    }

    /**
     * Offers one-time prompts in a fixed order: nearest places, tracking mode, add a new place
     * when nothing is selected, and update a place when one is selected. A prompt runs only if its
     * stored flag is false. noPromptShown limits each call to a single prompt; for example, with
     * places already seen and tracking unseen, only the tracking prompt appears.
     */
    private void tutorialProcess() {

        if (isMatPropmptCanBeShown && isVisible()) {

            // true as long as no prompt has been shown during this pass
            boolean noPromptShown;
            boolean myLocationTuto;
            boolean contributeToAddPlaceTuto;
            boolean contributeToUpdatePlaceTuto;
            // Created lazily, because the activity is needed to load stored tutorial states.
            if (tuto == null) tuto = new MapTutorialProcess(getActivity());

            boolean placesTuto = tuto.loadTutorialState(Constant.SHOW_NEAREST_PLACES_TUTORIAL_KEY);

            if (!placesTuto && isMatPropmptHidden) {
                materialTapTargetPromptHandler(getString(R.string.primary_text_showNearestPlacesTutorialKey),
                        getString(R.string.secondary_text_showNearestPlacesTutorialKey),
                        Constant.SHOW_NEAREST_PLACES_TUTORIAL_KEY, fab_get_places);
                noPromptShown = false;
            } else {
                noPromptShown = true;
            }

            myLocationTuto = tuto.loadTutorialState(Constant.TRACKING_MODE_TUTORIAL_KEY);

            if (noPromptShown && !myLocationTuto && isMatPropmptHidden) {
                materialTapTargetPromptHandler(getString(R.string.primary_text_TrackingModeTutorialKey),
                        getString(R.string.secondary_text_TrackingModeTutorialKey),
                        Constant.TRACKING_MODE_TUTORIAL_KEY, mTrackingModeButton);
                noPromptShown = false;
            }

            contributeToAddPlaceTuto = tuto.loadTutorialState(Constant.ADD_NEW_PLACE_TUTORIAL_KEY);
            if (!contributeToAddPlaceTuto && placeSelected == null && isMatPropmptHidden && noPromptShown) {
                materialTapTargetPromptHandler(getString(R.string.primary_text_addNewPlaceTutorialKey),
                        getString(R.string.secondary_text_addNewPlaceTutorialKey),
                        Constant.ADD_NEW_PLACE_TUTORIAL_KEY, fab_contribute);
                noPromptShown = false;
            }

            contributeToUpdatePlaceTuto = tuto.loadTutorialState(Constant.UPDATE_PLACE_TUTORIAL_KEY);
            if (!contributeToUpdatePlaceTuto && placeSelected != null && isMatPropmptHidden && noPromptShown) {
                materialTapTargetPromptHandler(getString(R.string.primary_text_updatePlaceTutorialKey),
                        getString(R.string.secondary_text_updatePlaceTutorialKey),
                        Constant.UPDATE_PLACE_TUTORIAL_KEY, fab_contribute);
            }
        }

    }

    private void materialTapTargetPromptHandler(String primaryText, String secondaryText, final String tutoKey, View target) {
        // Prompts wait until the target is visible. fab_contribute stays GONE until something is
        // selected, so the add and update prompts appear only after a selection.
        if (target.getVisibility() == View.VISIBLE) {
            // An empty secondary text becomes null, so the prompt shows only the primary line.
            if (secondaryText != null && secondaryText.isEmpty()) {
                secondaryText = null;
            }
            isMatPropmptHidden = false;
            matPropmpt = new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(target)
                    .setPrimaryText(primaryText)
                    .setSecondaryText(secondaryText)
                    .setBackgroundColour(getResources().getColor(R.color.colorAccent))
                    .setPromptStateChangeListener((prompt, state) -> {

                        // On finish or dismiss, the key is stored as seen and the next prompt in
                        // the chain is offered. This happens only when the key was unseen before,
                        // which stops a repeat dismiss from starting the chain again.
                        if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                            boolean tutoKeyState = tuto.loadTutorialState(tutoKey);
                            tuto.updateTutorialState(tutoKey, true);
                            isMatPropmptHidden = true;
                            if (!tutoKeyState) {
                                tutorialProcess();
                            }
                        }
                    })

                    .show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (matPropmpt != null) {
            // The flag is cleared before dismissing, so the tutorialProcess call made from the
            // dismiss callback shows nothing.
            isMatPropmptCanBeShown = false;
            matPropmpt.dismiss();
        }
    }

    /**
     * One overload receives an existing place to edit; the other receives a bare coordinate for a
     * new contribution.
     */
    public interface OnFragmentInteractionListener {
        void contributeLocationInfo(ContributionData locationToOpen);
        void contributeLocationInfo(GeoPoint location);
    }

    private class NearestPlacesLoadingTaskImpl extends NearestPlacesLoadingTask {
        @Override
        protected void onPostExecute(final List<PlaceData> returnedPlaces) {
            // Results are applied only while the fragment is added and mFeatureTag is non-empty. A
            // null result keeps the current places. The progress bar is hidden in every case.
            if (mFeatureTag != null && !mFeatureTag.equals("") && isAdded()) {
                if (returnedPlaces != null) {
                    places.clear();
                    places.addAll(returnedPlaces);
                    updateUIWithPlaces(returnedPlaces);

                }
            }
            progressHandler.hideProgress();
        }
    }

}
