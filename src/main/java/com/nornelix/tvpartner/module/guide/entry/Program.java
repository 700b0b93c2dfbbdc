/*
 * Serializable schedule entry tying an episode and a station to a begin and end time.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;
import java.util.Date;

public class Program implements Serializable {
	public int id;
	public String label;
	public Date begintime;
	public Date endtime;
	public Episode episode;
	public Station station;
}
