/*
 * One list entry: id is the paging cursor, while refid and brief feed the detail request.
 */
package com.nornelix.tvpartner.module.live.entry;

import java.io.Serializable;

public class Point implements Serializable {
  public int id;
  public int refid;
  public String icon;
  public String title;
  public String brief;
  public String contentDetail;
  public String afeild;
}
