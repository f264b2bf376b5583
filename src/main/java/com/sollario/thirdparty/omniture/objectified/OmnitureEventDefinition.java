/*
 * One event definition: the props it sends and its serialization rule.
 */
package com.sollario.thirdparty.omniture.objectified;

public class OmnitureEventDefinition {
	
	//Comma-separated prop names
	public String props;
	
	/**
	 * False when the JSON leaves it out.
	 */
	public boolean shouldSerialize;
	
	//Rules separated by '#', each "instruction,mapping" or "length,mapping"
	public String serializeRule;
	
}
