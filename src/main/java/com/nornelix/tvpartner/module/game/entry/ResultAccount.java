/*
 * A serializable reply that carries a ret code and the returned game Account.
 */
package com.nornelix.tvpartner.module.game.entry;

import com.nornelix.tvpartner.common.utils.Account;

import java.io.Serializable;

/**
 * 返回的游戏账户信息
 */
public class ResultAccount implements Serializable {

    public int ret;
    public Account account;
}
