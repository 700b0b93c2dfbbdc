/*
 * Holds an int result code that SuggestActivity gets from Parser.getRet and compares with
 * G.ERROR_SUCCESS.
 */
package com.nornelix.tvpartner.module.personal.entry;

//返回结果实例类
public class Ret {
    public int ret;
}
