/*
 * A serializable reply that pairs a ret result code with a list of game screenshots.
 */
package com.nornelix.tvpartner.module.game.entry;

import java.io.Serializable;
import java.util.List;

/**
 * 返回的游戏截屏信息
 */
public class ResultSnapshot implements Serializable {

    public int ret;                         // 返回结果
    public List<GameSnapshot> data;         // 数据
}
