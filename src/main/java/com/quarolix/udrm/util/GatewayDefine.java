/*
 * Defines integer codes for the gateway conditional-access state. -1 means no prompt is shown, 0
 * means normal, and 1 to 23 mark chip, operator, signal, authorization, limit, PIN, server, DRM
 * and error-id states.
 */
package com.quarolix.udrm.util;

/**
 * The codes run without gaps from -1 to 23, so a new state needs a value outside that range to
 * stay distinct.
 */
public class GatewayDefine {
    // 不提示
    public static final int GATEWAY_CA_STATE_NOT_PROMPT = -1;

	/** 状态正常 */
	public final static int GATEWAY_CA_STATE_OK = 0;
	/** 模块错误 */
	public final static int GATEWAY_CA_STATE_UTI_SECURITY_CHIP_ERROR = 1;
	/** 模块无效 */
	public final static int GATEWAY_CA_STATE_UTI_SECURITY_CHIP_INVALID = 2;
	/** 没有服务商 */
	public final static int GATEWAY_CA_STATE_NOT_OPERATOR = 3;
	/** 非接收机错误 */
	public final static int GATEWAY_CA_STATE_NVRAM_ERROR = 4;
	/** 无信号 */
	public final static int GATEWAY_CA_STATE_NOT_SIGNAL = 5;
	/** 节目当前被阻断 */
	public final static int GATEWAY_CA_STATE_PROGRAM_EXCEPTION = 6;
	/** 节目未授权 */
	public final static int GATEWAY_CA_STATE_PROGRAM_NOT_AUTHORIZATION = 7;
	/** 节目可被解密 */
	public final static int GATEWAY_CA_STATE_PROGRAM_DDESCRAMBL_OK = 8;
	/** 节目的播出范围限制 */
	public final static int GATEWAY_CA_STATE_PROGRAM_BROADCAST_AREA_LIMITS = 9;
	/** 节目的级别限制 */
	public final static int GATEWAY_CA_STATE_PROGRAM_LEVEL_LIMITS = 10;
	/** 显示指纹 */
	public final static int GATEWAY_CA_STATE_FINGERPINT_SHOW = 11;
	/** 购买点限制 */
	public final static int GATEWAY_CA_STATE_BUY_CREDIT_LIMITED = 12;
	/** 节目预览 */
	public final static int GATEWAY_CA_STATE_PROGRAM_PREVIEW = 13;
	/** 已购买产品 */
	public final static int GATEWAY_CA_STATE_PRODUCTS_PURCHASED = 14;
	/** 授权记录已满 */
	public final static int GATEWAY_CA_STATE_AUTHORIZATION_RECORDS_MAX = 15;
	/** 未开通的用户账户 */
	public final static int GATEWAY_CA_STATE_NOT_OPEN_ACCOUNT = 16;
	/** 条件被禁止 */
	public final static int GATEWAY_CA_STATE_CONDITISON_ARE_BANNED = 17;
	/** PIN已重置 */
	public final static int GATEWAY_CA_STATE_PIN_RESTORED = 18;
	/** 连接服务器失败 */
	public final static int GATEWAY_CA_STATE_CONNECT_SERVER_FAILED = 19;

	/** 节目受DRM保护 */
	public final static int GATEWAY_CA_STATE_PROGRAM_PROTECTED_BY_DRM = 20;

    /* 安全芯片被锁定*/
    public final static int GATEWAY_CA_STATE_UTI_SECURITY_CHIP_LOCK = 21;
    /* 安全芯片被解锁*/
    public final static int GATEWAY_CA_STATE_UTI_SECURITY_CHIP_UNLOCK = 22;

    /* errorId出错*/
    public final static int GATEWAY_CA_STATE_ERRORID_ERROR = 23;
}
