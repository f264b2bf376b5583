/*
 * Reads trigger lines from a file and fires each one through the app's tracking path. The text
 * after the trigger is turned into the params map via convertParams.
 */
package com.sollario.infinity;

import com.adobe.mobile.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * The README's start, not run by the plain "mvn test": Robolectric starts the app, then each line
 * "TRIGGER key=value,key=value" of the file named by -Dtriggers is fired at the app's PS_Omniture.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerExample {
	
	@Test
	public void fireTriggers() throws Exception {
		InfinityApplication app = (InfinityApplication) RuntimeEnvironment.getApplication();
		Config.setDebugLogging(true);
		
		// With no -Dtriggers set, getProperty gives null and Paths.get throws before any trigger
		// fires.
		for(String line : Files.readAllLines(Paths.get(System.getProperty("triggers")))) {
			// Splits once on the first whitespace run, so "open id=7,page=p.7" becomes the trigger
			// "open" and "id=7,page=p.7".
			String[] parts = line.trim().split("\\s+", 2);
			// A blank line trims to "" and splits to a single empty part, so it is skipped.
			if(parts[0].isEmpty()) {
				continue;
			}
			
			HashMap<String, String> stored = new HashMap<String, String>();
			stored.put("params", parts.length > 1 ? parts[1] : "");
			HashMap<String, Object> params = app.mOmniture.convertParams(stored);
			// convertParams returns null when the text holds no key=value pair, so an empty map is
			// passed instead.
			app.mOmniture.triggerEvent(app, parts[0], params != null ? params : new HashMap<String, Object>());
		}
		
		//Give the SDK time to queue its hits
		Thread.sleep(3000);
	}
	
}
