package com.sollario.infinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollario.thirdparty.omniture.objectified.OmnitureConfig;
import com.sollario.thirdparty.omniture.objectified.OmnitureEventDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfinityApplicationTest {
	
	@Test
	public void startLoadsTheShippedDefinition() {
		InfinityApplication app = (InfinityApplication) RuntimeEnvironment.getApplication();
		OmnitureConfig config = app.mOmniture.mOmnitureConfig;
		
		assertEquals(Arrays.asList("event2"), config.mEvents.get("editionOpened"));
		OmnitureEventDefinition definition = config.mEventDefinitions.get("event2");
		assertEquals("pageName,prop1,prop3,eVar1,eVar2", definition.props);
		assertTrue(definition.shouldSerialize);
		assertEquals("int,editionDate", definition.serializeRule);
	}
	
}
