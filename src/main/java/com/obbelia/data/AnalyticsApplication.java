/*
 * Application subclass that initialises LoginManager at process start and stores itself as
 * DataManager's main-activity context. It also lazily creates one shared analytics Tracker.
 */
package com.obbelia.data;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
	  private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	  private Tracker mTracker;

	  @Override
	  public void onCreate() {
	    super.onCreate();
	    LoginManager.getInstance().init(this);
	    DataManager.getInstance().setMainActivityContext(this);
	  }

	  
	  /**
	   * Synchronized so that concurrent first calls create only one tracker. ctx is used only on
	   * that first call; later calls return the cached instance.
	   */
	  public synchronized Tracker getDefaultTracker(Context ctx) {
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
	      mTracker = analytics.newTracker(PROPERTY_ID);
	    }
	    return mTracker;
	  }
	

	
}
