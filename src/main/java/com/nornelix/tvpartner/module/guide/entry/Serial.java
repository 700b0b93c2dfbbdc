/*
 * Serializable series record with description, icon, comment and positive counts, and its
 * SerialType.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;

public class Serial implements Serializable {
	public long id;
	public String label;
	public String name;
	public long comments;
	public String desc;
	public String icon;
	public int importance;
	public int positive;
	public SerialType serialtype;
}
