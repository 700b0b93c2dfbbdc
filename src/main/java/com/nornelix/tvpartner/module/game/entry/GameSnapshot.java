/*
 * One screenshot of a game: the owning game's id and the image address.
 */
package com.nornelix.tvpartner.module.game.entry;

import java.io.Serializable;

/**
 * 游戏截屏
 */
public class GameSnapshot implements Serializable {

    public long gid;        //游戏ID
    public String url;      //图片地址
}
