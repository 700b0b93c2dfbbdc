/*
 * Serializable vote section as parsed for the list, with its name, picture, vote window, status
 * and view flags, its options and its content record.
 */
package com.nornelix.tvpartner.module.vote.entry;

import java.io.Serializable;
import java.util.List;

//投票信息
public class VoteSection implements Serializable
{
    public int id;
    public String secname;
    public String secpic;
    public long subtime;
    public long votestart;
    public long voteend;
    public int votestatus;//0:已投票，1可投票
    public int viewtype;//0:显示为投票区，1:显示为详情区
    public int viewmode;
    public List<VoteObject> voteobjects;
    public VoteContent content;
}
