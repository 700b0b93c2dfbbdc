/*
 * Serializable description of an app version whose identity rests only on its numeric code.
 */
package com.nornelix.tvpartner.module.update.entry;

import java.io.Serializable;

public class Version implements Serializable {
	
	private static final long serialVersionUID = -30003296118537089L;
	public int code;
	public String name;
	public String url;
	public boolean force;

	/**
	 * Code 5 with different names or urls still counts as equal; hashCode returns the code so
	 * equal versions hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else {
			if (!(o instanceof Version)) {
				return false;
			} else if (this.code != ((Version) o).code) {
				return false;
			}
			return true;
		}
	}

	@Override
	public int hashCode() {
		return code;
	}
}
