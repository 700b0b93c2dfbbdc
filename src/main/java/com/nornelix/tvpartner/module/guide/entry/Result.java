/*
 * Serializable holder of a single integer field, positive.
 */
package com.nornelix.tvpartner.module.guide.entry;

import java.io.Serializable;

public class Result implements Serializable {
	public int positive;
}
