/*
 * Robolectric tests of PS_Omniture's event path against a small inline definition that replaces
 * the loaded one before each test. Each test fires a trigger and compares the lines logged under
 * tag Robin. They cover how prop values are chosen, how serialize rules build an event key's
 * suffix, what an unmapped trigger or absent config does, and how convertParams reads stored
 * pairs.
 */
package com.sollario.thirdparty.omniture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.infinity.InfinityApplication;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.thirdparty.omniture.parser.OmnitureParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PS_OmnitureTest {
	
	private static final String DEFINITION = """
		{"dateFormat": "yyyy", "events": {"read": ["event7"], "open": ["event5", "event6"]},
		 "eventDefinitions": {"event7": {"props": "pageName,prop1,prop2,prop3,prop4"},
		  "event5": {"props": "eVar1", "shouldSerialize": true, "serializeRule": "4,id#int,page"},
		  "event6": {"props": "eVar1", "shouldSerialize": true, "serializeRule": "2,id#x,page"},
		  "event9": {"props": "prop5,prop6"}},
		 "props": {"pageName": "pageName", "prop1": "title", "prop2": "section page", "prop3": "EDITIONNAME|editionDate",
		  "prop4": "%PUBLICATIONNAME%", "eVar1": "id", "prop5": "regID", "prop6": "loginStatus"},
		 "internalValues": {"read": {"prop1": "headline"}, "open": {"eVar1": "serializedParams"}},
		 "customTypes": {"loginStatusIn": "in"}}
		""";
	
	private InfinityApplication app;
	private HashMap<String, Object> params = new HashMap<String, Object>();
	
	@Before
	public void loadDefinition() {
		app = (InfinityApplication) RuntimeEnvironment.getApplication();
		// Replacing the config keeps results independent of the shipped definition.
		app.mOmniture.mOmnitureConfig = OmnitureParser.parseConfig(DEFINITION);
	}
	
	private List<String> tracked() {
		return ShadowLog.getLogsForTag("Robin").stream().map(item -> item.msg).collect(Collectors.toList());
	}
	
	@Test
	public void propsTakeCallerValuesThenInternalValuesThenMappings() {
		PS_Edition edition = new PS_Edition();
		edition.name = "Daily";
		edition.date = "2026-12-16";
		edition.pubName = "Globe";
		params.put("edition", edition);
		params.put("pageName", "%title%(pipe)%EDITIONNAME%");
		params.put("title", "Sport");
		params.put("headline", "Big news");
		params.put("section", "News");
		params.put("page", "p.7");
		
		app.mOmniture.triggerEvent(app, "read", params);
		
		// pageName keeps the caller's own value, with %title%, (pipe) and %EDITIONNAME% expanded
		// to Sport|Daily. prop1's internal value headline beats its title mapping, and prop2 joins
		// section and page with a space. prop3 joins edition name and date with nothing between,
		// and prop4 takes the publication name.
		assertEquals(List.of("Tracking: [event7] {prop2=News p.7, prop1=Big news, pageName=Sport|Daily, prop4=Globe, prop3=Daily2026-12-16}"), tracked());
	}
	
	@Test
	public void eachSerializingKeyGetsOnlyItsOwnSuffix() {
		params.put("id", "ABC12345");
		params.put("page", "p.7");
		
		app.mOmniture.triggerEvent(app, "open", params);
		
		// Rule 4,id#int,page takes the last 4 characters of ABC12345, 2345, plus the digits of
		// p.7, 7, giving 23457. Rule 2,id#x,page gives 45 plus p.7 unchanged, so 45p.7. eVar1's
		// internal value serializedParams takes each event's own result.
		assertEquals(List.of("Tracking: [event5:23457] {eVar1=23457}", "Tracking: [event6:45p.7] {eVar1=45p.7}"), tracked());
	}
	
	@Test
	public void unmappedEventTriggerSendsTheReaderAndNoConfigSendsNothing() {
		// A fresh PS_Omniture has no config loaded, so nothing is logged.
		new PS_Omniture().triggerEvent(app, "event9", params);
		assertTrue(tracked().isEmpty());
		
		app.mBostonGlobeUserId = "u42";
		app.mOmniture.triggerEvent(app, "event9", params);
		
		// event9 has no entry in events yet is sent under its own definition. regID gives the user
		// id, and loginStatus gives the loginStatusIn custom value.
		assertEquals(List.of("Tracking: [event9] {prop6=in, prop5=u42}"), tracked());
	}
	
	@Test
	public void convertParamsCollectsPairsFromEveryValue() {
		HashMap<String, String> stored = new HashMap<String, String>();
		stored.put("a", "pageName=home,section");
		stored.put("b", "id=7");
		
		// Parts without '=' such as section are dropped, and pairs from all stored values merge
		// into one map.
		assertEquals("{id=7, pageName=home}", app.mOmniture.convertParams(stored).toString());
		
		stored.clear();
		stored.put("a", "nothing");
		// When no pair is found the result is null, not an empty map.
		assertNull(app.mOmniture.convertParams(stored));
	}
	
}
