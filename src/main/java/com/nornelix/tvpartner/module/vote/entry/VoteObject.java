/*
 * Serializable vote option with its name, content id, vote count and display order.
 */
package com.nornelix.tvpartner.module.vote.entry;

import java.io.Serializable;

//投票关联的项目信息，投票结果
public class VoteObject implements Serializable
{
    public long id;
	public String name;
	public long contentid;
	public int votenum;
	public int order;
}
