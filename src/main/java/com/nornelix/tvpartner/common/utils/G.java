/*
 * Named integer result codes, running consecutively from 10000 for success up to 10020, with one
 * code per outcome.
 */
package com.nornelix.tvpartner.common.utils;

final public class G {

	/**
	 * The only success value; every code from 10001 upward names a distinct failure.
	 */
	public static final int ERROR_SUCCESS = 10000; //请求成功
	public static final int ERROR_SERVER_ERROR = 10001; //服务器异常
	public static final int ERROR_DUPLICATE_USERNAME = 10002; //用户名重复
	public static final int ERROR_DUPLICATE_NICKNAME = 10003; //昵称重复
	public static final int ERROR_INVALID_USERNAME_OR_PASSWORD = 10004; //用户名或密码错误
	public static final int ERROR_INVALID_PARAM = 10005; //参数验证失败
	public static final int ERROR_USERNAME_FORMAT_ERROR = 10006; //用户名格式错误
	/**
	 * Codes 10007 to 10009 separate the three token problems, so a caller can tell whether a token
	 * was present at all.
	 */
	public static final int ERROR_INVALID_TOKEN = 10007; //无效的token
	public static final int ERROR_EXPIRED_TOKEN = 10008; //过期token
	public static final int ERROR_TOKEN_MISSING = 10009; //缺失token
	public static final int ERROR_INVALID_INVITECODE = 10010; //邀请码无效
	public static final int ERROR_USER_NOT_FOUND = 10011; //用户不存在
	public static final int ERROR_NOT_INVITED = 10012; //没有邀请人
	public static final int ERROR_INVITED_NOTENOUTH = 10013; //被邀请人不足
	public static final int ERROR_ALREADY_RECEIVED = 10014; //已领取积分
	/**
	 * Codes 10015 and 10016 likewise split SMS verification failures into invalid and expired.
	 */
	public static final int ERROR_INVALID_SMSCODE = 10015; //短信验证码无效
	public static final int ERROR_SMSCODE_EXPIRED = 10016; //短信验证码过期
	public static final int ERROR_SCORE_NOTENOUGH = 10017; //积分不足
	public static final int ERROR_PRODUCT_EXPIRED = 10018; //商品已过期
	public static final int ERROR_PRODUCT_NOTENOUGH = 10019; //库存不足
	public static final int ERROR_EMPTY_ADDRESS = 10020; //地址未填写
}
