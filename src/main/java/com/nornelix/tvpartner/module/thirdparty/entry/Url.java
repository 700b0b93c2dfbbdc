/*
 * Serializable record pairing an id and note with a URL string.
 */
package com.nornelix.tvpartner.module.thirdparty.entry;

import java.io.Serializable;

public class Url implements Serializable{
    public int id;
    public String note;
    public String url;
}
