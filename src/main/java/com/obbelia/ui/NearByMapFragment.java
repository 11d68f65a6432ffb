/*
 * Shows up to 25 locations from DataManager as magenta markers on a Google map and opens a
 * redemption screen for the one the user taps. onCreateView calls getdata, which copies the fields
 * of each non-entertainer location into parallel lists at matching indexes and, if any were
 * loaded, asks for the map asynchronously. onMapReady wires the marker, info window and adapter
 * callbacks and, when fine location permission is held, builds a GoogleApiClient whose onConnected
 * requests location updates. onLocationChanged places one marker per list index, stores that index
 * in the marker snippet, moves the camera and removes the update request. A marker tap copies that
 * index's fields into shared string fields, which the info window adapter and the info window
 * click handler then read.
 */
package com.obbelia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obbelia.R;
import com.obbelia.data.DataManager;
import com.obbelia.data.STAKLocation;
import com.obbelia.general.Constants;
import com.obbelia.general.Logger;
import com.obbelia.general.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own map, connection, connection-failure and location callback, so the map, the API
 * client and the fused location provider all call back into this one instance.
 */
public class NearByMapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code given to requestPermissions and matched in onRequestPermissionsResult; it only
     * has to be the same in both places.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
/*************************************************************************************************
 *                                     MEMBER VARIABLES                                          *
 *************************************************************************************************/
    private String mName = "HelpFragment";

    public Constants.MenuType mMenuType = Constants.MenuType.MAIN;
    public Constants.MenuID mMenuID = Constants.MenuID.HELPFRAGMENT;
    /**
     * Passed to RedeemFragment.setParent when an info window is tapped, so that fragment records
     * which menu opened it.
     */
    public Constants.MenuID mMenuIDMap = Constants.MenuID.NearByMapFragment;

    /**
     * Menu MainActivity.flipit is sent to when the fragment's button is pressed.
     */
    public Constants.MenuID mP_MenuID = Constants.MenuID.UTC;
    View mapView;
    private View mParent;
    Context context;
    private SupportMapFragment map;
    private GoogleMap mMap;
    /**
     * Parent container from onCreateView; hide and show change the visibility of its children.
     */
    private ViewGroup mContainer;

    /**
     * Location read on each pass of getdata's loop; after the loop it holds the last one read, and
     * the marker click handler reads DealAmount and MinimumSpend from it.
     */
    private STAKLocation utcLoc;
    /**
     * One-based position in DataManager's ID list; getdata resets it to 1 before each load.
     */
    private int mLocationIndex = 1;
    /**
     * Set true in onResume and false when an info window tap opens the redeem screen.
     */
    private boolean mFragmentActive = false;
    private Constants.MenuID mParentID;

    LocationRequest mLocationRequest;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    /**
     * Last marker added by onLocationChanged; it is removed at the start of the next call.
     */
    Marker mCurrLocationMarker;
    /**
     * Parallel lists: entry i of each of these and of the two coordinate lists describes the same
     * location, and a marker's snippet holds that i.
     */
    ArrayList<String> b_name = new ArrayList<String>();
    ArrayList<String> Image = new ArrayList<String>();
    ArrayList<String> address = new ArrayList<String>();
    ArrayList<String> food = new ArrayList<String>();
    ArrayList<String> disList = new ArrayList<String>();
    ArrayList<String> tagList = new ArrayList<String>();
    ArrayList<String> busGuidList = new ArrayList<String>();


    /**
     * Fields of the selected marker, set by the marker click handler and read by the info window
     * adapter and the info window click handler.
     */
    String popupmessage_str = "";
    private String tag_str;
    private String dis_str;
    private LinearLayout infowin;
    private RelativeLayout infoRl;
    private OnInfoWindowElemTouchListener infoButtonListener;
    private String busguid_str;
    private String food_loc = "";
    private String image_str;
    private String address_str;
    // The last info window image downloaded, and the URL it came from.
    private Bitmap image_bmp;
    /**
     * Only one image is cached; when another location is selected, its download replaces this
     * pair.
     */
    private String image_bmp_str;

    /**
     * Screen size in pixels, filled in onCreateView.
     */
    int device_height = 0;
    int devicewidth = 0;
/**************************************************************************************************/
    ArrayList<Double> latitude_arry_list;
    /**
     * With latitude_arry_list, the coordinates of the loaded locations, rebuilt by each getdata
     * call and walked by onLocationChanged.
     */
    ArrayList<Double> longitude_array_list;
    /**
     * Device position from the most recent location update.
     */
    Double latitude;
    Double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("location", "> > JSON_TAG_LONGITUDE   >");
        Log.e("view_earn", "Earn feedback   >>>  " + "Earnfeedback" + "  main" + "  0" + "  " + mMenuID);

        Logger.verbose(mName, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.nearby_view_fragment, container, false);
        mContainer = container;
        context = getContext();
        // Cleared here and set to 1 when an info window tap opens the redeem screen.
        MainActivity.reedem_fragment_count_from_map=0;
        // getdata finds the map through the child fragment manager, so it runs only after the
        // layout holding R.id.map has been inflated.
        getdata();
        // Network and disk use is permitted on the UI thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Button near_by_fragment_btn = (Button) mParent.findViewById(R.id.near_by_fragment_btn);
        near_by_fragment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).flipit(mP_MenuID, "antyclock");

            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        device_height = display.getHeight();
        devicewidth = display.getWidth();
        return mParent;
    }

    /**
     * Reads at most 25 positions: mLocationIndex starts at 1 and indexMax is 26, so positions 1 to
     * 25 are read. With 40 IDs, list entries 0 to 24 are read; with 10 IDs, all 10 are read.
     */
    private void getdata() {
        Log.e("location", "> > JSON_TAG_LONGITUDE   >");
        mLocationIndex = 1;
        DataManager dm = DataManager.getInstance();
        ArrayList<Integer> listID = dm.getIDs();

        int indexMax = mLocationIndex + 25;
        latitude_arry_list = new ArrayList<Double>();
        longitude_array_list = new ArrayList<Double>();
        b_name.clear();
        Image.clear();
        address.clear();
        food.clear();
        disList.clear();
        tagList.clear();
        busGuidList.clear();


        // The one-based counter is turned into a zero-based list index with minus one; with an
        // empty ID list the loop does not run and nothing is loaded.
        while (mLocationIndex <= listID.size() && mLocationIndex < indexMax) {
            Logger.verbose(mName, String.valueOf(mLocationIndex) + " adding location ID " + String.valueOf(listID.get(mLocationIndex - 1)));
            utcLoc = dm.getLocation(listID.get(mLocationIndex - 1));
            boolean entertainer = Utils.convertToBoolean(utcLoc.get("Entertainer"));
            // Entries with the Entertainer flag or without a LocId are skipped without leaving a
            // gap, so list index i need not match the position in DataManager's ID list.
            if (utcLoc.containsKey("LocId") && !entertainer) {
                Log.e("location", "> > JSON_TAG_LONGITUDE   >" + utcLoc.get("Longitude"));
                Log.e("location", "> > JSON_TAG_LATITUDE  >" + utcLoc.get("Latitude"));
                Log.e("location", "> > JSON_TAG_name  >" + utcLoc.get("Name"));
                System.out.println("Address============" + utcLoc.get("Address"));
                System.out.println("catname============" + utcLoc.get("CatName"));
                System.out.println("image============" + Constants.LOCATION_INFO_IMAGE + "/" + utcLoc.get("BusGuid") + "@2x.png");

                // A missing or non-numeric coordinate throws here and ends getdata before the map
                // is requested.
                latitude_arry_list.add(Double.parseDouble(utcLoc.get("Latitude")));
                longitude_array_list.add(Double.parseDouble(utcLoc.get("Longitude")));
                b_name.add(utcLoc.get("Name"));
                // Image URL is LOCATION_INFO_IMAGE, a slash, the BusGuid and "@2x.png";
                // getInfoWindow downloads from it.
                Image.add(Constants.LOCATION_INFO_IMAGE + "/" + utcLoc.get("BusGuid") + "@2x.png");
                address.add(utcLoc.get("Address"));
                disList.add(utcLoc.get("Distance"));
                food.add(utcLoc.get("CatName"));
                tagList.add(utcLoc.get("LocId"));
                busGuidList.add(utcLoc.get("BusGuid"));

             }
            mLocationIndex++;
        }


        // Asks for the permission when it is not held; getdata does not wait for the answer and
        // goes on to request the map.
        if (Build.VERSION.SDK_INT >= 23) {
            checkLocationPermission();
        }

        // The map is only requested when at least one location was loaded; otherwise onMapReady
        // never runs and no API client is built.
        if (latitude_arry_list.size() > 0) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(NearByMapFragment.this);
            // Kept so onMapReady can reach the map's own child views.
            mapView = mapFragment.getView();
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Permission check
     *
     * @return true if the fine location permission is already granted
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Map view show marker
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Sets up the map once it is ready; markers are added later by onLocationChanged, not
        // here.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Finds the view with id 1 in the map's view, then the view with id 2 under that view's
        // parent, and moves it to the bottom with 30 pixel right and bottom margins; its layout
        // params must be RelativeLayout params for the cast to work.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            // and next change the margin values of the button
            View locationButton =
                    ((View)
                            mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(
                            Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams)
                            locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
        }
        if (googleMap != null) {
            // From API 23 the client is built only if fine location is already granted; below 23
            // permissions are granted at install time, so it is built directly.
            if (Build.VERSION.SDK_INT >= 23) {
                // Only ask for these permissions on runtime when running Android 6.0 or higher
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    buildGoogleApiClient();
                    mMap.setMyLocationEnabled(true);
                }
            } else {
                buildGoogleApiClient();
                mMap.setMyLocationEnabled(true);
            }

        }
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @SuppressLint("LongLogTag")
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.e("maptrace", "clicked > " + marker.getSnippet());
                // The snippet holds the list index as text; any "m" is stripped and spaces trimmed
                // before parsing. Snippet "3" selects index 3, the fourth loaded location.
                String markerid = marker.getSnippet();
                if (markerid.contains("m"))
                    markerid = markerid.replaceAll("m", "");
                markerid = markerid.trim();
                Log.e("maptrace", "clicked after remove > " + markerid);
                // Both values come from utcLoc, the last location getdata read, not from the
                // tapped marker, and are only logged.
                String value_amount = utcLoc.get("DealAmount");
                String minimumspend = utcLoc.get("MinimumSpend");
                Log.e("value_amount and minimumspend", "value_amount " + value_amount + " minimumspend " + minimumspend);
                popupmessage_str = b_name.get(Integer.parseInt(markerid));
                food_loc = food.get(Integer.parseInt(markerid));
                address_str = address.get(Integer.parseInt(markerid));
                image_str = Image.get(Integer.parseInt(markerid));
                tag_str = tagList.get(Integer.parseInt(markerid));
                dis_str = disList.get(Integer.parseInt(markerid));
                busguid_str = busGuidList.get(Integer.parseInt(markerid));


                Log.e("maptrace", "clicked after remove name > " + popupmessage_str);

                marker.showInfoWindow();
                // Returning false leaves the map's default handling in place, which centres the
                // camera on the marker and shows its info window.
                return false;
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // Opening the redeem screen hides every view in this fragment's container and
                // passes the selected location's name, BusGuid, LocId and distance.
                MainActivity.reedem_fragment_count_from_map = 1;
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();

                mFragmentActive = false;
                hide();

                RedeemFragment fm = DataManager.getInstance().getRedeemFragment();
                Bundle mybundle = new Bundle();
                mybundle.putString("Name", popupmessage_str);
                mybundle.putString("BusGuid", busguid_str);
                mybundle.putString("LocId", tag_str);
                mybundle.putString("Distance", dis_str);

                fm.setParent(mMenuIDMap);
                fm.fragmentActive(true);

                // The bundle always holds four keys; if setArguments throws because the fragment's
                // state is already saved, the exception is swallowed and the fragment keeps its
                // earlier arguments.
                if (!mybundle.isEmpty()) {
                    try {
                        fm.setArguments(mybundle);
                    } catch (IllegalStateException e) {
                        // Carry on
                    }
                }

                // The same RedeemFragment instance from DataManager is added into
                // frameLayoutMiddle under the REDEEM tag, and REDEEM is pushed onto DataManager's
                // menu stack.
                t.add(R.id.frameLayoutMiddle, DataManager.getInstance().getRedeemFragment(), Constants.MenuID.REDEEM.toString());
                DataManager.getInstance().pushToMenuStack(Constants.MenuID.REDEEM);
                t.commit();
            }
        });
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                // The map uses getInfoContents only when getInfoWindow returns null, and
                // getInfoWindow always returns a view.
                return null;
            }

            @Override
            public View getInfoWindow(final Marker marker) {
                // A fresh view is inflated each time; the map draws the window as a still image,
                // so a later change to this view does not appear until showInfoWindow is called
                // again.
                View v = getActivity().getLayoutInflater().inflate(R.layout.custom_map_info_window, null);

                infowin = (LinearLayout) v.findViewById(R.id.infowinLv);
                infoRl = (RelativeLayout) v.findViewById(R.id.infoRl);
                LatLng latLng = marker.getPosition();
                TextView loc_name = (TextView) v.findViewById(R.id.locTitle);
                TextView food_tv = (TextView) v.findViewById(R.id.locFoodTv);
                TextView loc_add = (TextView) v.findViewById(R.id.locAddressTv);
                ImageView loc_img = (ImageView) v.findViewById(R.id.locImgIv);

                loc_name.setText(popupmessage_str);
                food_tv.setText(food_loc);
                loc_add.setText(address_str);
                // Cache hit: the image for this exact URL was downloaded before, so it is used
                // without another download.
                if (image_str != null && image_str.equals(image_bmp_str)) {
                    loc_img.setImageBitmap(image_bmp);
                } else {
                    // The image is fetched off the UI thread; once it is in, the window is drawn
                    // again with it. A bad URL or a network error leaves the image empty.
                    final String src = image_str;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputStream in = new URL(src).openConnection().getInputStream();
                                final Bitmap bmp = BitmapFactory.decodeStream(in);
                                in.close();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the main thread, so the cache fields are only
                                        // written there. The window is redrawn only if the same
                                        // URL is still selected; if another marker was tapped
                                        // during the download, the cache is updated but no window
                                        // is redrawn.
                                        image_bmp = bmp;
                                        image_bmp_str = src;
                                        if (src.equals(image_str)) {
                                            marker.showInfoWindow();
                                        }
                                    }
                                });
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("maptrace", "clicked >>> > > ");

                    }
                });
                return v;
            }
        });
    }

    /**
     * Sets every child of the container this fragment was inflated into to GONE, which hides this
     * fragment's view and any views beside it.
     */
    public void hide() {
        if (mContainer != null) {
            int childcount = mContainer.getChildCount();
            int i = 0;

            for (i = 0; i < childcount; i++) {
                mContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets every child of the container back to VISIBLE.
     */
    public void show() {
        if (mContainer != null) {
            int childcount = mContainer.getChildCount();
            int i = 0;

            for (i = 0; i < childcount; i++) {
                mContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Building and connecting here leads to onConnected once the client is connected; failure goes
     * to onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.verbose(mName, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the fragment active each time it resumes.
        mFragmentActive = true;
    }

    /**
     * Getter for the parent ID
     *
     * @return
     */
    public Constants.MenuID getParent(){
        return mParentID;
    }

    /**
     * returns the activity status
     * @return
     */
    public boolean isFragmentActive() {
        return mFragmentActive;
    }

    public void fragmentActive(boolean activeState) {
        Logger.verbose(mName, "fragmentActive before - " + mFragmentActive);
        // The state is only logged as changed when it really differs from the current one.
        if (activeState != mFragmentActive) {
            mFragmentActive = activeState;
            Logger.verbose(mName, "fragmentActive after - " + mFragmentActive);
        }
    }

    /**
     * This function is used to inform the fragment the ID of the fragment which pushed it
     * on the stack when something changes causing this fragment to be active
     * @param fID
     */
    public void setParent(Constants.MenuID fID) {

        Log.e("back_press", "Parent ID  >>  " + fID);
        // Records the menu that pushed this fragment; getParent returns it.
        mParentID = fID;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for updates every 1000 ms at balanced power accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates are only requested while fine location is granted, since the fused provider
        // needs it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }

        // Each call removes only the last marker kept in mCurrLocationMarker, then adds one marker
        // per loaded location again.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LatLng latLng = null;
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

        for (int i = 0; i < latitude_arry_list.size(); i++) {
            // Place a marker for each listed location; the snippet holds its list index
            latLng = new LatLng(latitude_arry_list.get(i),longitude_array_list.get(i));
            Log.e("latLng",latLng.toString());
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
            // The snippet is the list index i as text, which onMarkerClick parses to find the
            // location's fields.
            Marker marker = mMap.addMarker(markerOptions.position(latLng).snippet(i + ""));
            mCurrLocationMarker = marker;
            Log.e("maptrace", marker.getId());
        }
        // latLng holds the last marker placed, so the camera centres on the last loaded location
        // at zoom 10; with three locations it centres on index 2.
        if (latitude_arry_list.size() > 0) {
            //move map camera
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
        }
        if (latitude != null && longitude != null)
        try{

        }catch (Exception e){
            e.printStackTrace();
        }

        //stop location updates
        if (mGoogleApiClient != null) {
            // Updates are removed after one fix, so markers are placed once per connection instead
            // of on every update.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }

    /**
     * Result for permission
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the request code this fragment uses is handled; other codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        // The client is built only if onMapReady has not built it already.
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        mMap.setMyLocationEnabled(true);
                    }

                } else {
                    //permission denied
                    Toast.makeText(getActivity(), "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
