/*
 * Carries a single long result code, ret, and is Serializable.
 */
package com.nornelix.tvpartner.module.personal.entry;

import java.io.Serializable;

public class CollectCleanResult implements Serializable {
	public long ret;
}
