/*
 * Serializable episode record carrying its comment count and the Serial it belongs to.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;

public class Episode implements Serializable {
	public long id;
	public int importance;
	public String label;
	public String name;
	public int comments;
	public Serial serial;
}
