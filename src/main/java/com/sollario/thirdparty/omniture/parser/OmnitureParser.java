/*
 * Turns the tracking definition's JSON text into an OmnitureConfig in one pass. Each of the five
 * object sections is fetched through section(). That returns an empty object when the section is
 * absent or not an object, so its loop simply runs zero times. Any JSONException, whether from the
 * root or from a malformed entry in any section, abandons the whole parse. The result is then
 * null, never a partly filled config.
 */
package com.sollario.thirdparty.omniture.parser;

import com.sollario.thirdparty.omniture.objectified.OmnitureConfig;
import com.sollario.thirdparty.omniture.objectified.OmnitureEventDefinition;
import com.sollario.thirdparty.omniture.objectified.OmnitureInternalValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public class OmnitureParser {
	
	/**
	 * Returns null when the text is no JSON object. A section left out stays empty.
	 */
	public static OmnitureConfig parseConfig(String json) {
		try {
			
			// Text that is not a JSON object throws here and goes straight to the null return.
			JSONObject root = new JSONObject(json);
			OmnitureConfig config = new OmnitureConfig();
			
			// An absent key leaves dateFormat null, the given fallback, rather than empty.
			config.dateFormat = root.optString("dateFormat", null);
			
			//Trigger -> definition keys
			JSONObject section = section(root, "events");
			for(Iterator<String> it = section.keys(); it.hasNext();) {
				String trigger = it.next();
				// getJSONArray throws when a trigger's value is not an array, which ends the parse
				// with null.
				JSONArray keys = section.getJSONArray(trigger);
				ArrayList<String> list = new ArrayList<String>();
				for(int i = 0; i < keys.length(); i++) {
					list.add(keys.getString(i));
				}
				config.mEvents.put(trigger, list);
			}
			
			//Definition key -> definition
			section = section(root, "eventDefinitions");
			for(Iterator<String> it = section.keys(); it.hasNext();) {
				String key = it.next();
				JSONObject item = section.getJSONObject(key);
				OmnitureEventDefinition definition = new OmnitureEventDefinition();
				// The opt getters let a definition omit fields: props and serializeRule become
				// empty strings, and shouldSerialize becomes false.
				definition.props = item.optString("props");
				definition.shouldSerialize = item.optBoolean("shouldSerialize");
				definition.serializeRule = item.optString("serializeRule");
				config.mEventDefinitions.put(key, definition);
			}
			
			//Prop -> mapping expression
			section = section(root, "props");
			for(Iterator<String> it = section.keys(); it.hasNext();) {
				String prop = it.next();
				config.mProps.put(prop, section.getString(prop));
			}
			
			//Trigger -> prop values
			section = section(root, "internalValues");
			for(Iterator<String> it = section.keys(); it.hasNext();) {
				String trigger = it.next();
				JSONObject item = section.getJSONObject(trigger);
				OmnitureInternalValue internalValue = new OmnitureInternalValue();
				for(Iterator<String> props = item.keys(); props.hasNext();) {
					String prop = props.next();
					// Every value of a trigger's object is read as a string, so a nested object or
					// array here throws and ends the parse.
					internalValue.mValues.put(prop, item.getString(prop));
				}
				config.mInternalValues.put(trigger, internalValue);
			}
			
			//Custom types are kept as parsed
			section = section(root, "customTypes");
			for(Iterator<String> it = section.keys(); it.hasNext();) {
				String name = it.next();
				// get keeps the value's parsed type, so a number stays an Integer and a nested
				// object stays a JSONObject.
				config.mCustomTypes.put(name, section.get(name));
			}
			
			return config;
			
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	private static JSONObject section(JSONObject root, String name) {
		JSONObject section = root.optJSONObject(name);
		return section != null ? section : new JSONObject();
	}
	
}
