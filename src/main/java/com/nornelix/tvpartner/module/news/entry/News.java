/*
 * Serializable news list item; refid, not id, is what the list passes to the detail screen.
 */
package com.nornelix.tvpartner.module.news.entry;

import java.io.Serializable;

/**
 * 资讯列表项实体
 * 
 *
 */
public class News implements Serializable {

	public int id;
	public String title;
	public String icon;
	public String brief;
	/**
	 * 详情索引
	 */
	public int refid;
}
