/*
 * Application subclass that, on start, gives the Adobe Mobile SDK its context and then builds the
 * PS_Omniture holding the tracking definition. Screens and tests reach tracking through mOmniture
 * and the reader id through mBostonGlobeUserId.
 */
package com.sollario.infinity;

import android.app.Application;
import android.content.res.Configuration;

import com.adobe.mobile.Config;
import com.sollario.thirdparty.omniture.PS_Omniture;

/**
 * The app's Application: connects the Adobe Mobile SDK and loads the tracking definition that the
 * app's screens reach through mOmniture.
 */
public class InfinityApplication extends Application {
	
	public PS_Omniture mOmniture;
	
	//The logged-in reader's id, empty when logged out
	public String mBostonGlobeUserId = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//Connect the Adobe Mobile SDK
		Config.setContext(this);
		
		//Load the tracking definition
		mOmniture = new PS_Omniture();
		mOmniture.loadOmnitureConfig(this);
	}
	
	public String getName() {
		return getString(R.string.app_name);
	}
	
	public boolean isTablet() {
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Large and xlarge layouts count as tablets, while small and normal ones do not.
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
}
