/*
 * Pairs a boxed Long result code, null until set, with an Account payload.
 */
package com.nornelix.tvpartner.module.personal.entry;

import com.nornelix.tvpartner.common.utils.Account;

public class UserInfo {
    public Long ret;
    public Account data;
}
