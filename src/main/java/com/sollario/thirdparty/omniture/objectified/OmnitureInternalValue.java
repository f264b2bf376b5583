/*
 * Fixed prop sources for one trigger, which override the props' own mappings.
 */
package com.sollario.thirdparty.omniture.objectified;

import java.util.HashMap;

public class OmnitureInternalValue {
	
	//Prop -> value
	public HashMap<String, String> mValues = new HashMap<String, String>();
	
}
