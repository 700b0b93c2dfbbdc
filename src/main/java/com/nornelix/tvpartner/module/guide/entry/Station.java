/*
 * Serializable station record; WeekActivity shows its name as the title and passes its id to each
 * guide page.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;

public class Station implements Serializable {
	public int id;
	public String name;
	public String label;
	public int importance;
	public String icon;
}
