/*
 * Plain JUnit test of OmnitureParser. A full definition fills every section, an absent section
 * leaves its map empty and dateFormat null, and text that is no JSON object returns null.
 */
package com.sollario.thirdparty.omniture.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.thirdparty.omniture.objectified.OmnitureConfig;

import org.junit.Test;

import java.util.Arrays;

public class OmnitureParserTest {
	
	@Test
	public void readsEverySectionLeavesMissingOnesEmptyAndRefusesNonJson() {
		OmnitureConfig config = OmnitureParser.parseConfig("""
			{"dateFormat": "yyyy", "events": {"open": ["event1", "event2"]},
			 "eventDefinitions": {"event1": {"props": "prop1,prop2"}},
			 "props": {"prop1": "a b"}, "internalValues": {"open": {"prop1": "x"}},
			 "customTypes": {"channel": "Reader", "limit": 3}}
			""");
		assertEquals("yyyy", config.dateFormat);
		assertEquals(Arrays.asList("event1", "event2"), config.mEvents.get("open"));
		assertEquals("prop1,prop2", config.mEventDefinitions.get("event1").props);
		// shouldSerialize was left out, so optBoolean gives false.
		assertFalse(config.mEventDefinitions.get("event1").shouldSerialize);
		assertEquals("a b", config.mProps.get("prop1"));
		assertEquals("x", config.mInternalValues.get("open").mValues.get("prop1"));
		// customTypes keeps the parsed Integer, which equals the boxed 3.
		assertEquals(3, config.mCustomTypes.get("limit"));
		
		// Only events is present, so every other section becomes an empty map.
		config = OmnitureParser.parseConfig("{\"events\": {}}");
		assertTrue(config.mEventDefinitions.isEmpty());
		assertTrue(config.mCustomTypes.isEmpty());
		assertNull(config.dateFormat);
		
		assertNull(OmnitureParser.parseConfig("not json"));
	}
	
}
