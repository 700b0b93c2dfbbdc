/*
 * Holds one text string; SuggestActivity shows each instance as a list row.
 */
package com.nornelix.tvpartner.module.personal.entry;

public class Message {
    public String message;
}
