/*
 * Plain holder for the parsed tracking definition. A trigger names definition keys, each
 * definition lists props, and each prop is filled from internal values or its mapping expression.
 * All maps start empty, so an absent section reads as empty.
 */
package com.sollario.thirdparty.omniture.objectified;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tracking definition read from omnitureDefinition.json.
 */
public class OmnitureConfig {
	
	//Trigger -> definition keys
	public HashMap<String, ArrayList<String>> mEvents = new HashMap<String, ArrayList<String>>();
	
	//Definition key -> definition
	public HashMap<String, OmnitureEventDefinition> mEventDefinitions = new HashMap<String, OmnitureEventDefinition>();
	
	//Prop -> mapping expression
	public HashMap<String, String> mProps = new HashMap<String, String>();
	
	//Trigger -> internal values
	public HashMap<String, OmnitureInternalValue> mInternalValues = new HashMap<String, OmnitureInternalValue>();
	
	/**
	 * Values stay as org.json returned them; for example, a JSON 3 is an Integer.
	 */
	public HashMap<String, Object> mCustomTypes = new HashMap<String, Object>();
	
	//SimpleDateFormat pattern of currentDate
	public String dateFormat;
	
}
