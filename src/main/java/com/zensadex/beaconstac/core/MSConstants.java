package com.zensadex.beaconstac.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Constants shared by the SDK.
 */
public class MSConstants {

    /**
     * Format of the dates the server sends and of the dates written to parcels.
     */
    public static final DateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
}
