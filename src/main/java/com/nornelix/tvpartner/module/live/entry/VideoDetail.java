/*
 * Detail reply for an entry: typeid 3 opens link in the video screen.
 */
package com.nornelix.tvpartner.module.live.entry;

import java.io.Serializable;

/**
 * 点播实体类
 */
public class VideoDetail implements Serializable {
  public int id;
  public String link;
  public String content;
  public int typeid;
}
