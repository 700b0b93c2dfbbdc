/*
 * Wraps the thread list held in ResultTopic's data field.
 */
package com.nornelix.tvpartner.module.hebeibar.entry;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {

	public List<Topic> threadlist;

}
