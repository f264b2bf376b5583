/*
 * Stateless helpers over a Context: reading an asset as UTF-8 text, the app's version name, and
 * the screen's pixel size and density bucket.
 */
package com.sollario.infinity.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StaticUtils {
	
	/**
	 * The asset's text, or null when the asset can't be read.
	 */
	public static String loadAssetTextAsString(Context context, String name) {
		// Try-with-resources closes the asset stream on success and on failure.
		try(InputStream stream = context.getAssets().open(name)) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		
		// Reached only after an IOException, such as an absent asset, so callers must handle null.
		return null;
	}
	
	public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException rather than returning null if the package lookup fails.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
	
	/**
	 * {width, height} in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] {metrics.widthPixels, metrics.heightPixels};
	}
	
	/**
	 * The name of the density bucket, e.g. "xhdpi".
	 */
	public static String getScreenDensity(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		
		// Each bucket's upper bound is inclusive. So 240 dpi is hdpi, 213 dpi also lands in hdpi,
		// and 400 dpi passes 320 and falls into xxhdpi at 480.
		if(dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		} else if(dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		} else if(dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		} else if(dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		} else if(dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			return "xxhdpi";
		}
		
		return "xxxhdpi";
	}
	
}
