/*
 * Application singleton that other code reaches through static getters. instance is set in the
 * constructor and again in onCreate. It serves as the application context and as the source of
 * display metrics for the screen-size helpers. It holds the open properties screen, which that
 * screen sets and clears in its own lifecycle, and forwards markModified to it. onCreate updates
 * the security provider through Google Play services and builds a TLSv1.2 context, only printing
 * any failure.
 */
package com.pridarix.pridarix;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SuppApplication extends Application {

    private static SuppApplication instance;

    private PropsActivity propsActivity;

    /**
     * Starts false in each process, and only markAccepted sets it.
     */
    private static boolean accepted = false;

    public SuppApplication() {
        instance = this;
    }

    /**
     * Reads fresh metrics from the default display on each call. instance must already be set.
     */
    private static DisplayMetrics getDisplayMetrics()
    {
    	Display display = ((WindowManager) instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        return metrics;
    }
    
    public static float getScreenHeight() {
    	return getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidth() {
    	return getDisplayMetrics().widthPixels; 
    }
    
    public static double getAverageScreenSize(){
      // Mean of width and height in pixels. 1080 x 2340 gives 1710.
      return (getDisplayMetrics().widthPixels + getDisplayMetrics().heightPixels) / 2.0;
    }
    
    /**
     * Finger travel in pixels that doubles the zoom of a pinch: a quarter of the mean screen
     * size, so 1080 x 2340 gives 427.5.
     */
    public static double getPinchScale() {
        return getAverageScreenSize() / 4.0;
    }

    public static SuppApplication getInstance() {
    	return instance;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();	
		
		instance = this;
				
        try {
            // Any of the four caught exceptions, such as Play services being unavailable, is
            // printed and startup continues.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
	}
	
	public static Context getAppContext() {
        return instance;
    }

	public PropsActivity getPropsActivity() {
		return propsActivity;
	}

	public void setPropsActivity(PropsActivity propsActivity) {
		this.propsActivity = propsActivity;
	}

	/**
	 * The activity shown over the panel: the open properties screen, or null.
	 */
	public PropsActivity getCurrentActivity() {
		return propsActivity;
	}

	/**
	 * Tells the open properties screen that a value was changed.
	 */
	public void markModified() {
		if (propsActivity != null) propsActivity.markModified();
	}

	public static boolean isAccepted() {
		return accepted;
	}

	public static void markAccepted() {
		accepted = true;
	}
}
