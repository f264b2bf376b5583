/*
 * Plain holder for one edition's name, date and publication name.
 */
package com.sollario.readersdkv3.xml.editions;

public class PS_Edition {
	
	public String name;
	public String date;
	public String pubName;
	
}
