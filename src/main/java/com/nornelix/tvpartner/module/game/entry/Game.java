/*
 * Holds one game's catalogue details as public serializable fields. Equality and hashing use the
 * id alone, so any copy of a game with the same id finds the same entries in hash maps keyed by
 * Game.
 */
package com.nornelix.tvpartner.module.game.entry;

import java.io.Serializable;
import java.util.Date;

/**
 * 游戏
 */
public class Game implements Serializable {

    public long id;             //id
    public String url;          //地址
    public String category;     //分类
    public String name;         //名称
    public String description;  //简介
    public int grade;           //评分
    public String version;      //版本号
    public String packageName;  //包名
    public String icon;         //图标
    public Date updateTime;     //更新时间
    public int importance;      //权重
    public String imgAd;        //宣传图片
    public int download;        //点击下载量
    public String language;     //语言
    public int size;            //大小
    public String author;       //作者

    /**
     * Only id is compared, so two instances with different names or urls but the same id are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Game)) return false;
        if (id != ((Game) o).id)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; for example, id 5
        // hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

}
