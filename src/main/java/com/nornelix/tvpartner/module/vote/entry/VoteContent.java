/*
 * Serializable record of a vote section's content, held in public fields with no behavior.
 */
package com.nornelix.tvpartner.module.vote.entry;

import java.io.Serializable;

//投票内容
public class VoteContent implements Serializable
{
    public long id;
    public long secid;
    public String name;
    public String contpic;
    public String selectmode;
}
