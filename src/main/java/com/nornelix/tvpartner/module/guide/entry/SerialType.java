/*
 * Serializable series category with id, name and icon.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;

public class SerialType implements Serializable {
	public int id;
	public String name;
	public String icon;
}
