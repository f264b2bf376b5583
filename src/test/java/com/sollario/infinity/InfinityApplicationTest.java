/*
 * Robolectric tests that start the real application and check the tracking definition it loads at
 * start. They then fire one shipped trigger and read the tracking line logged under the tag Robin.
 */
package com.sollario.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.thirdparty.omniture.objectified.OmnitureConfig;
import com.sollario.thirdparty.omniture.objectified.OmnitureEventDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InfinityApplicationTest {
	
	@Test
	public void startLoadsTheShippedDefinition() {
		InfinityApplication app = (InfinityApplication) RuntimeEnvironment.getApplication();
		// No definition is set in this test, so this is what onCreate loaded.
		OmnitureConfig config = app.mOmniture.mOmnitureConfig;
		
		assertEquals(Arrays.asList("event2"), config.mEvents.get("editionOpened"));
		OmnitureEventDefinition definition = config.mEventDefinitions.get("event2");
		assertEquals("pageName,prop1,prop3,eVar1,eVar2", definition.props);
		assertTrue(definition.shouldSerialize);
		assertEquals("int,editionDate", definition.serializeRule);
	}
	
	@Test
	public void triggerEventTracksAShippedTrigger() {
		InfinityApplication app = (InfinityApplication) RuntimeEnvironment.getApplication();
		PS_Edition edition = new PS_Edition();
		edition.name = "Daily";
		// The date carries dashes, and the expected suffix below shows them dropped: 2026-12-16
		// becomes 20261216.
		edition.date = "2026-12-16";
		edition.pubName = "Globe";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("edition", edition);
		
		app.mOmniture.triggerEvent(app, "editionOpened", params);
		
		// Both the key suffix and eVar2 come from the edition date. Props appear in HashMap
		// iteration order, not the definition's order, so this string is tied to HashMap's
		// ordering.
		assertEquals("Tracking: [event2:20261216] {prop1=Infinity Reader, eVar2=20261216, eVar1=Logged Out, pageName=edition, prop3=Globe Daily}",
				ShadowLog.getLogsForTag("Robin").get(0).msg);
	}
	
}
