/*
 * Serializable data holder for one carousel banner, with plain public fields and no logic of its
 * own.
 */
package com.nornelix.tvpartner.module.main.entry;

import java.io.Serializable;

/**
 * 轮播图
 * 
 *
 */
public class BannerBean implements Serializable {
	
	public int id;
	public String discribe;
	public String icon;
	public String scrollSite;
	public long createtime;
	public int siteid;
	public int creatorid;
	public int importance;
	
}
