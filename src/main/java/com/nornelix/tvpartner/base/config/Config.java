/*
 * Two fixed integer constants, 5 and 10, held as static configuration.
 */
package com.nornelix.tvpartner.base.config;

public class Config {
	
	public static final int refreshLength_1 = 5;
	
	public static final int refreshLength_2 = 10;

}
