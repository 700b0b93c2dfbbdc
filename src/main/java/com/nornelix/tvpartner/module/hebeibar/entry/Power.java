/*
 * Holds two integer flags attached to each Post.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;

public class Power implements Serializable {

	public int delete;
	public int rate;
}
