package com.sollario.thirdparty.omniture;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.sollario.infinity.InfinityApplication;
import com.sollario.infinity.utils.StaticUtils;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.thirdparty.omniture.objectified.OmnitureConfig;
import com.sollario.thirdparty.omniture.objectified.OmnitureEventDefinition;
import com.sollario.thirdparty.omniture.objectified.OmnitureInternalValue;
import com.sollario.thirdparty.omniture.parser.OmnitureParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps app triggers to Adobe Analytics states using a JSON config read from assets. Every public
 * method catches its own exceptions, so a tracking failure never reaches the caller.
 */
public class PS_Omniture {
	
	public OmnitureConfig mOmnitureConfig;
	protected InfinityApplication mApplication;
	
	/**
	 * A missing, empty or unparseable file keeps any earlier config. With no config at all,
	 * triggerEvent does nothing.
	 */
	public void loadOmnitureConfig(InfinityApplication app) {
		try {
			
			//Set app reference
			mApplication = app;
			
			//Load Json config
			String confString = StaticUtils.loadAssetTextAsString(app, "omnitureDefinition.json");
			
			//Parse omniture config
			if(!TextUtils.isEmpty(confString)) {
				OmnitureConfig omnitureConfig = OmnitureParser.parseConfig(confString);
				
				if(omnitureConfig != null) {
					mOmnitureConfig = omnitureConfig;
				}
				
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Tracks only when both the trigger map and the event definitions are non-empty; otherwise
	 * nothing happens.
	 */
	public void triggerEvent(Context context, String trigger, HashMap<String,Object> usageParams) {
		try {
			
			//Check the config has be load correctly before tracking
			if(mOmnitureConfig != null && mOmnitureConfig.mEvents != null && mOmnitureConfig.mEvents.size() > 0 && mOmnitureConfig.mEventDefinitions != null && mOmnitureConfig.mEventDefinitions.size() > 0) {
				
				//Get all mapping keys from the trigger
				ArrayList<String> keys = mOmnitureConfig.mEvents.get(trigger);
				
				// A trigger with no mapping whose name starts with "event" is used directly as its
				// own definition key, e.g. "event12" looks up definition "event12".
				if((keys == null || (keys != null && keys.size() == 0)) && trigger.startsWith("event")) {
					keys = new ArrayList<String>();
					keys.add(trigger);
					keys.trimToSize();
				}
				
				//Check the trigger contains items to track
				if(keys != null && keys.size() > 0) {
					trackEvent(context, trigger, keys, usageParams);
				}
				
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * For each key, builds params from the definition's props, may add a serialized suffix to the
	 * key, then sends one trackState. usageParams is changed: device details are merged into it
	 * and overwrite entries with the same name.
	 */
	protected void trackEvent(Context context, String trigger, ArrayList<String> keys, HashMap<String,Object> usageParams) {
		try {
			
			//Check all the key, definitions have been loaded correctly
			if(keys != null && keys.size() > 0 && mOmnitureConfig.mEventDefinitions != null && mOmnitureConfig.mEventDefinitions.size() > 0) {
				
				//Check the params are correct
				PS_Edition edition = null;
				// usageParams must not be null. A null map throws here and the event is dropped.
				Object editionObject = usageParams.get("edition");
				if(editionObject instanceof PS_Edition) {
					edition = (PS_Edition) editionObject;
				}
				
				//Add device params to track
				HashMap<String, String> defaultParams = generateDeviceDetails(context);
				if (defaultParams != null && defaultParams.size() > 0){
					// Merged before lookup so props can refer to device details like caller
					// params.
					usageParams.putAll(defaultParams);
				}
				
				//Get params to track
				for(String key : keys) {
					
					//Declare vars
					HashMap<String, Object> trackingParams = null;
					String serializeString = "";
					
					//Selection the current tracking item
					OmnitureEventDefinition record = mOmnitureConfig.mEventDefinitions.get(key);
					
					if(record != null) {
						
						//Check the trigger contains props to lookup
						if(!TextUtils.isEmpty(record.props)) {
							
							//Spit props by comma
							String[] propKeys = record.props.split(",");
							
							//Check by splitting, the props array has a length greater then 0 (some items in the list)
							if(propKeys.length > 0) {
								
								//Declare hash map of props + mappings
								HashMap<String, String> mappings = new HashMap<String, String>();
								
								//Loop through props
								for(String propKey : propKeys) {
									
									//Check if prop key is contained in the config
									String mapping = mOmnitureConfig.mProps.get(propKey);
									
									//Check if a real mapping was returned
									if(!TextUtils.isEmpty(mapping)) {
										
										//Add mapping to list
										mappings.put(propKey, mapping);
										
									}
									
								}
								
								//Check the mappings have been loaded up
								if(mappings.size() > 0) {
									
									//Instantiate the tracking bundle
									trackingParams = new HashMap<String, Object>();
									
									// Each prop is resolved in order: the caller's value (with
									// placeholders filled), then this trigger's internal value,
									// then the config mapping expression.
									for(Map.Entry<String, String> entry : mappings.entrySet()) {
										
										//Key = omniture key, Value = Infinity key
										String omnitureKey = entry.getKey();
										
										//Param Definition
										String param = "";
										Object paramObject;
										
										//Check to see if data contained in View params
										if(usageParams != null && usageParams.size() > 0) {
											
											//Get HashMap element
											if(entry.getValue().equals("pageName")) {
												paramObject = usageParams.get("pageName");
											} else {
												// Values read here must be Strings. Any other type
												// throws and the whole event is skipped.
												paramObject = usageParams.get(omnitureKey);
											}
											
											//Check object
											if(paramObject != null) {
												
												//Get string
												param = (String) paramObject;
												
												//Check for placeholders
												if(!TextUtils.isEmpty(param) && param.contains("%")) {
													//Parse string, replacing with dynamic values
													param = parsePlaceholders(param, usageParams, edition);
												}
										
											}
											
										}
										
										//Fall back to mapped field
										if(TextUtils.isEmpty(param)) {
											
											//Check mapping has been set
											if(mOmnitureConfig.mInternalValues != null && mOmnitureConfig.mInternalValues.size() > 0) {
												
												//Get key value
												OmnitureInternalValue internalValue = mOmnitureConfig.mInternalValues.get(trigger);
												
												//Check mapping has values
												if(internalValue != null) {
													
													//Check internal values have been loaded
													if(internalValue.mValues != null && internalValue.mValues.size() > 0) {
														
														//Get internal set value mapping
														param = internalValue.mValues.get(omnitureKey);

														// An empty internal value falls back to the mapping
														// expression. A non-empty one names a usageParams
														// entry; it is replaced only when that entry is a
														// String, otherwise the name itself is sent.
														if(TextUtils.isEmpty(param)) {
															param = parseMapping(entry.getValue(), usageParams, edition);
														} else {
															
															//Try and get real values from referenced key
															Object value = usageParams.get(param);
															if(value instanceof String) {
																param = (String) value;
															}
															
														}
														
													} else { //Internal values set be we don't have a mapping for the current trigger
														param = parseMapping(entry.getValue(), usageParams, edition);
													}
													
												} else {
													param = parseMapping(entry.getValue(), usageParams, edition);
												}
												
											} else {
												param = parseMapping(entry.getValue(), usageParams, edition);
											}
											
										}
										
										//Add to parameters
										if(!TextUtils.isEmpty(param)) {
											
											//Check some cleansing hasn't to be done (i.e. (pipe) = |
											param = cleanseMapping(param);
											
											//Add params
											trackingParams.put(omnitureKey, param);
										}
										
									}
									
								}
								
							}
							
						}
						
						// Rules are split on '#'. "N,mapping" keeps the last N characters,
						// "int,mapping" keeps only digits, and any other instruction appends the
						// mapping unchanged. With id "ABC12345" and page "p.7", the rule
						// "4,id#int,page" gives "2345" + "7" = "23457".
						if(record.shouldSerialize) {
							
							//Rules are separated by '#', each one being "instruction,mapping" or "length,mapping"
							
							String[] rules = record.serializeRule.split("#");
							
							if(rules != null) {
								
								for(String rule : rules) {
									
									// Rules without a comma are ignored.
									if(rule.contains(",")) {
										
										//Split rule by comma, producing rule param (whether it's instruction or priority)
										String[] ruleParams = rule.split(",");

										if(ruleParams.length > 0) {
											
											//Rule Param defines the instruction or how many trailing characters to keep (priority)
											if(TextUtils.isDigitsOnly(ruleParams[0])) {
												
												// A digit string too large for an int throws here,
												// which drops the event. A value of 0 adds nothing.
												int priority = Integer.parseInt(ruleParams[0]);
												
												if(priority > 0) {
													//Get mapping
													String mapping = parseMapping(ruleParams[1], usageParams, edition);
													
													if(!TextUtils.isEmpty(mapping)) {
														//Keep only the last characters
														if(mapping.length() > priority) {
															mapping = mapping.substring(mapping.length() - priority);
														}
														
														serializeString += mapping;
													}
												}
												
											} else {
												
												//Get value mapping
												String mapping = parseMapping(ruleParams[1], usageParams, edition);
												
												//Check instruction is "int", if so perform data cleaning
												if(ruleParams[0].equals("int")) {
													mapping = mapping.replaceAll("\\D+","");
												}
												
												serializeString += mapping;
												
											}
											
										}
										
									}
									
								}
								
								//Check serialize string contains value and whether we need to set anything
								if(!TextUtils.isEmpty(serializeString)) {
									
									// A tracking param whose resolved value is the literal
									// "serializedParams" is replaced by the serialized string. The
									// state name then becomes key + ":" + serialized, e.g.
									// "event5:23457".
									for(Map.Entry<String, Object> entry : trackingParams.entrySet()) {
										
										//Check entry is match
										Object currentParam = entry.getValue();
										
										if(currentParam instanceof String) {
											String strParam = (String) currentParam;
											if(strParam.equals("serializedParams")) {
												entry.setValue(serializeString);
											}
										}
										
									}
									
									//Assign key to current key + serialized outcome
									key += ":" + serializeString;
								}
								
							}
							
						}
						
						Log.w("Robin", "Tracking: [" + key + "] " + trackingParams);
						
						//Track
						trackingParams.put("events", key);
						// trackingParams exists only if at least one prop resolved to a mapping.
						// With none, this throws and the remaining keys for this trigger are not
						// sent.
						Analytics.trackState(key, trackingParams);
						
					}
					
				}
				
			}
		
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turns the literal "(pipe)" into '|', e.g. "a(pipe)b" becomes "a|b".
	 */
	protected String cleanseMapping(String mapping) {
		String cleanValue = mapping;
		
		try {
			
			//Cleanse (pipe) -> |
			cleanValue = mapping.replace("(pipe)", "|");
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return cleanValue;
	}
	
	/**
	 * Spaces take precedence over '|'. Space-separated tokens are each looked up, and empty
	 * results are dropped. Parts split on '|' are parsed recursively and joined with no separator,
	 * e.g. "a|b" with a=1 and b=2 gives "12". Returns null if an exception is caught.
	 */
	protected String parseMapping(String mapping, HashMap<String, Object> params, PS_Edition edition) {
		try {
			
			StringBuilder mappingString = new StringBuilder();
			
			//Check if white spaces are present
			if(mapping.contains(" ")) {
				
				//Split
				String[] splitMapping = mapping.split(" ");
				
				//Loop through each instruction
				for(String instruction : splitMapping) {
					
					//Check instruction is contained in props
					String includeString = parseMappingToParam(instruction, params, edition);
					
					//Check include string isn't blank (if so, it can be ignored)
					if(!TextUtils.isEmpty(includeString)) {
						//Add value to mapping string
						mappingString.append(includeString);
						// The trailing space is removed by the trim after the loop.
						mappingString.append(" ");
					}
					
				}
				
			} else if(mapping.contains("|")) {
				
				String[] splitMapping = mapping.split("\\|");
				
				int maxCount = splitMapping.length;
				
				StringBuilder formattedMapping = new StringBuilder();
				
				for(int i = 0; i < maxCount; i++) {
					
					String currentMapping = splitMapping[i];
					
					String transformedMapping = parseMapping(currentMapping.trim(), params, edition);
					
					formattedMapping.append(currentMapping.replace(currentMapping.trim(), transformedMapping));
					
				}
				
				return formattedMapping.toString();
				
			} else {
				
				String includeString;
				
				//Check for place holder values
				if(mapping.contains("%")) {
					
					//Parse and replace place holder values
					includeString = parsePlaceholders(mapping, params, edition);
					
				} else {
					//Check instruction is contained in props
					includeString = parseMappingToParam(mapping, params, edition);
				}
				
				//Check include string isn't blank (if so, it can be ignored)
				if(!TextUtils.isEmpty(includeString)) {
					mappingString.append(includeString);
				}
				
			}
			
			String mappedString = mappingString.toString().trim();
			
			// This second pass fills %name% placeholders that appeared inside looked-up values.
			if(mappedString.contains("%")) {
				mappedString = parsePlaceholders(mappedString, params, edition);
			}
			
			//Return results
			return mappedString;
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Each %name% is replaced by its resolved value, or removed when unresolved. For example,
	 * "Issue %EDITIONNAME%" with edition name "Daily" gives "Issue Daily". Literal text between
	 * placeholders is also looked up, but it only changes when wrapped in '%'.
	 */
	protected String parsePlaceholders(String mapping, HashMap<String,Object> params, PS_Edition edition) {
		
		//Declare split string
		String[] split = mapping.split("%");
		
		//Set the mapping as the parsed string
		String mappedString = mapping;
		
		//Loop through each item
		for(String key : split) {
			
			String dynamicValue = parseMappingToParam(key, params, edition);
			
			if(!TextUtils.isEmpty(dynamicValue)) {
				mappedString = mappedString.replace("%"+key+"%", dynamicValue);
			} else {
				mappedString = mappedString.replace("%"+key+"%", "");
			}
			
		}
			
		//Return mapped string
		return mappedString;
	}
	
	/**
	 * Edition keys match case-insensitively and come from the edition; a null edition gives null.
	 * Any other key must exactly match a usageParams entry holding a String.
	 */
	protected String parseMappingToParam(String key, HashMap<String, Object> params, PS_Edition edition) {
	
		try {
			
			//Check edition is present
			if(key.equalsIgnoreCase("EDITIONNAME")) {
				if(edition != null) {
					return edition.name;
				}
			} else if(key.equalsIgnoreCase("editionDate")) {
				if(edition != null) {
					return edition.date;
				}
			} else if(key.equalsIgnoreCase("PUBLICATIONNAME")) {
				if(edition != null) {
					return edition.pubName;
				}
			} else {
				
				//Check the params contains the required key
				if(params.containsKey(key)) {
					return (String) params.get(key);
				}
				
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns null if any step throws, e.g. when the config or application is not loaded. In that
	 * case no device details are merged.
	 */
	protected HashMap<String,String> generateDeviceDetails(Context context) {
		
		try {
			
			HashMap<String, String> deviceDetails = new HashMap<String, String>();
			
			//Application details
			String applicationName = mApplication.getName();
			
			deviceDetails.put("appName", applicationName);
			
			//Device Details
			int orientation = context.getResources().getConfiguration().orientation;
			
			deviceDetails.put("deviceOrientation", orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait": "landscape");
			
			deviceDetails.put("deviceIdentifier", Build.MODEL);
			
			//Get type of device (whether it's a tablet or not)
			String deviceType = mApplication.isTablet() ? "android tablet" : "android phone";
			
			//Get app version
			String appVersion = StaticUtils.getAppVersion(context);
			
			//Get OS version
			String osVersion = Build.VERSION.RELEASE;
			
			//Get Screen Size
			int[] screenSize = StaticUtils.getScreenSize(context);
			String readerWidth = Integer.toString(screenSize[0]);
			String readerHeight = Integer.toString(screenSize[1]);
			
			//Get Screen Density
			String screenDensity = StaticUtils.getScreenDensity(context);
			
			//Generate useragent
			String userAgent = deviceType + "#" + osVersion + "#" + applicationName + ":" + appVersion + "#width:" + readerWidth + "#height:" + readerHeight + "#density:" + screenDensity;
			
			// Example: "android phone#14#App:1.2#width:1080#height:1920#density:xhdpi".
			deviceDetails.put("userAgent", userAgent);
			
			//App Build Number
			deviceDetails.put("appVersionName", appVersion);
			deviceDetails.put("deviceScreenResolution", readerWidth + "x" + readerHeight);
			
			// These defaults are replaced by the config's custom types when those are Strings.
			deviceDetails.put("pageContentType", "infinity page");
			deviceDetails.put("channel", "SollaRio");
			
			if(mOmnitureConfig.mCustomTypes != null && mOmnitureConfig.mCustomTypes.size() > 0) {
				
				Object obj = mOmnitureConfig.mCustomTypes.get("channel");
				
				if(obj instanceof String) {
					deviceDetails.put("channel", (String) obj);
				}
				
				obj = mOmnitureConfig.mCustomTypes.get("infinityPageType");
				
				if(obj instanceof String) {
					deviceDetails.put("pageContentType", (String) obj);
				}
				
			}
			
			//Get and set current date (with configured format)
			SimpleDateFormat formatter = new SimpleDateFormat(mOmnitureConfig.dateFormat);
			
			// The pattern comes from the config. A null or invalid dateFormat throws, so the whole
			// method returns null.
			Calendar cal = Calendar.getInstance();
			formatter.setCalendar(cal);
			
			String currentDate = formatter.format(cal.getTime());
			
			deviceDetails.put("currentDate", currentDate);
			
			String loggedIn = "LoggedIn";
			String loggedOut = "LoggedOut";
			
			if(mOmnitureConfig.mCustomTypes != null && mOmnitureConfig.mCustomTypes.size() > 0) {
				Object obj = mOmnitureConfig.mCustomTypes.get("loginStatusIn");
				if(obj instanceof String) {
					loggedIn = (String) obj;
				}
				
				// This config key must be spelled exactly as written here to be found.
				obj = mOmnitureConfig.mCustomTypes.get("logginStatusOut");
				if(obj instanceof String) {
					loggedOut = (String) obj;
				}
			}
			
			//Check if user is logged in
			if(!TextUtils.isEmpty(mApplication.mBostonGlobeUserId)) {
				deviceDetails.put("regID", mApplication.mBostonGlobeUserId);
				deviceDetails.put("loginStatus", loggedIn);
			} else {
				deviceDetails.put("loginStatus", loggedOut);
			}
			
			return deviceDetails;
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Collects "k=v" pairs from every value, with pairs separated by commas. Map keys are ignored,
	 * later duplicates win, pairs without '=' are dropped, and text after a second '=' is lost.
	 * {"x":"a=1,b=2"} gives {a=1, b=2}. Returns null when nothing was parsed.
	 */
	public HashMap<String, Object> convertParams(HashMap<String, String> omnitureParams) {
		try {
			
			//Get param string values
			Collection<String> mapParams = omnitureParams.values();
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			for(String paramString : mapParams) {
				
				//The key/values may have been store as "key=value,key2=value"
				//Thus the string should be split by comma then by equals
				
				String[] values = paramString.split(",");
				
				//Loop through each value, splitting by equals, reading back 0 = key, 1 = value
				for(String value : values) {
					
					String[] splitValues = value.split("=");
					
					if(splitValues.length > 1) {
						params.put(splitValues[0], splitValues[1]);
					}
					
				}
				
			}
			
			if(params.size() > 0) {
				return params;
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
}
