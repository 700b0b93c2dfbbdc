/*
 * Serializable reply to the vote check: a numeric ret code plus a message.
 */
package com.nornelix.tvpartner.module.vote.entry;

import java.io.Serializable;

public class VoteIsHavedObject implements Serializable
{
    public int ret;
    public String message;
}
