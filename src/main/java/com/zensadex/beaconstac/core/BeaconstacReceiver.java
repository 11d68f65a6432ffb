/*
 * Dispatches the library's beacon, rule, region and geofence broadcasts to abstract callbacks that
 * a subclass implements, one callback per action. Beacon events pass only when the beacon's UUID
 * matches the stored filter UUID, and region events only when the region name matches the stored
 * region identifier, both compared ignoring case; rule and geofence events pass unfiltered. The
 * filter values are the ones setRegionParams stores, so no beacon or region callback fires until
 * that has been called.
 */
package com.zensadex.beaconstac.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import java.util.ArrayList;

public abstract class BeaconstacReceiver extends BroadcastReceiver {

    /**
     * Compares the beacon UUID's text with the stored filter UUID ignoring case, so a filter saved
     * in lower case still matches an upper-case UUID string; the length check means an unset
     * filter rejects every beacon.
     */
    private boolean isMyBeacon(Context context, MSBeacon beacon) {
        String filter_uuid = MSSharedPreference.getString(context, "filter_uuid", "");
        return (filter_uuid.length() > 0 && filter_uuid.equalsIgnoreCase(beacon.getBeaconUUID().toString()));
    }

    /**
     * Same rule for region names, checked against the stored region identifier.
     */
    private boolean isMyRegion(Context context, String region) {
        String region_id = MSSharedPreference.getString(context, "region_identifier", "");
        return (region_id.length() > 0 && region_id.equalsIgnoreCase(region));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.zensadex.beaconstac.intent.action.RANGED_BEACON":
                if(intent.hasExtra("beacons")) {
                    ArrayList<MSBeacon> beacons = intent.getParcelableArrayListExtra("beacons");
                    // Only the first beacon in the list is checked; if it matches, the whole list
                    // is passed on, so the other beacons in it are not filtered one by one.
                    if(isMyBeacon(context, beacons.get(0))) {
                        rangedBeacons(context, beacons);
                    }
                }
                break;
            case "com.zensadex.beaconstac.intent.action.EXITED_BEACON":
                MSBeacon beaconE = (MSBeacon) intent.getExtras().get("beacon");
                if(isMyBeacon(context, beaconE)) {
                    exitedBeacon(context, beaconE);
                }
                break;
            case "com.zensadex.beaconstac.intent.action.CAMPED_BEACON":
                MSBeacon beaconC = (MSBeacon) intent.getExtras().get("beacon");
                if(isMyBeacon(context, beaconC)) {
                    campedOnBeacon(context, beaconC);
                }
                break;
            // Rule triggers are not filtered by UUID or region; the rule name and its action list
            // are taken from the bundle as sent.
            case "com.zensadex.beaconstac.intent.action.TRIGGERED_RULE":
                Bundle b = intent.getExtras();
                String ruleName = b.getString("ruleName");
                ArrayList<MSAction> actions = b.getParcelableArrayList("actions");
                triggeredRule(context, ruleName, actions);
                break;
            case "com.zensadex.beaconstac.intent.action.ENTERED_REGION":
                String beaconRegion = intent.getExtras().getString("region");
                if(isMyRegion(context, beaconRegion)) {
                    enteredRegion(context, beaconRegion);
                }
                break;
            case "com.zensadex.beaconstac.intent.action.EXITED_REGION":
                String beaconRegionE = intent.getExtras().getString("region");
                if(isMyRegion(context, beaconRegionE)) {
                    exitedRegion(context, beaconRegionE);
                }
                break;
            // Geofence events carry a list of places and are passed on without any filter.
            case "com.zensadex.beaconstac.intent.action.ENTERED_GEOFENCE":
                ArrayList<MSPlace> placesEG = intent.getExtras().getParcelableArrayList("places");
                enteredGeofence(context, placesEG);
                break;
            case "com.zensadex.beaconstac.intent.action.EXITED_GEOFENCE":
                ArrayList<MSPlace> placesEE = intent.getExtras().getParcelableArrayList("places");
                exitedGeofence(context, placesEE);
                break;
            // Unknown actions are only logged at debug level; no callback runs.
            default:
                MSLogger.debug(BeaconstacReceiver.class.getName(), "Unrecognized action received");
        }
    }

    public abstract void rangedBeacons(Context context, ArrayList<MSBeacon> beacons);
    public abstract void exitedBeacon(Context context, MSBeacon beacon);
    public abstract void campedOnBeacon(Context context, MSBeacon beacon);
    public abstract void triggeredRule(Context context, String rule, ArrayList<MSAction> actionsList);
    public abstract void enteredRegion(Context context, String region);
    public abstract void exitedRegion(Context context, String region);
    public abstract void enteredGeofence(Context context, ArrayList<MSPlace> places);
    public abstract void exitedGeofence(Context context, ArrayList<MSPlace> places);
}
