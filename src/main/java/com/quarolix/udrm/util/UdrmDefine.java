/*
 * Holds only integer constants, grouped into logging settings, UDRM error codes, agent error
 * codes, DRM stage numbers and player error codes. The class has no methods or state, so other
 * code compares return values or status fields against these names. Success is 0 in each error
 * family and each failure is negative, so a caller can test result < 0 before looking for the
 * exact code. The families reuse the same numbers with different meanings, so a value can only be
 * read together with the call that produced it.
 */
package com.quarolix.udrm.util;

public class UdrmDefine {



	/**
	 * Log settings come in pairs that share a value: OFF and ERROR are both 0, WARN and PRINT both
	 * 1, INFO and FILE both 2, DEBUG and PRINT_FILE both 3. A level name and an output-mode name
	 * cannot be told apart by value, and two names of one pair in the same switch would be a
	 * duplicate case label that does not compile.
	 */
	public final static int UDRM_LOG_OFF           = 0;
	public final static int UDRM_LOG_ERROR         = 0;
	public final static int UDRM_LOG_WARN          = 1;
	public final static int UDRM_LOG_PRINT     	   = 1;
	public final static int UDRM_LOG_INFO          = 2;
	public final static int UDRM_LOG_FILE          = 2;
	public final static int UDRM_LOG_DEBUG         = 3;
	public final static int UDRM_LOG_PRINT_FILE    = 3;

	/**
	 * The UDRM error family is 0 for success, then a separate value for each failure from -1 down
	 * to -157, so a single int names one failure; a new code needs an unused value, such as -158,
	 * to keep that one-to-one mapping.
	 */
	public final static int UDRM_ERROR_OK = 0;				/*成功*/
	public final static int UDRM_ERROR_UNKNOWN_ERROR = 	-1;		/*未知错误*/
	public final static int UDRM_ERROR_ENCRYPT_FAILED = -2;			/*加密失败*/
	public final static int UDRM_ERROR_DECRYPT_FAILED = -3;			/*解密失败*/
	public final static int UDRM_ERROR_WAIT_TIMEOUT = -4;			/*超时*/
	public final static int UDRM_ERROR_INVALID_ARGUMENT = -5;		/*无效的参数*/
	public final static int UDRM_ERROR_NOT_ENOUGH_MEMORY = -6;		/*没有足够的内存*/
	public final static int UDRM_ERROR_NOT_ENOUGH_RESOURCE = -7;	/*没有足够的资源*/
	public final static int UDRM_ERROR_NOT_SUPPORT = -8;			/*未定义的操作*/
	public final static int UDRM_ERROR_DEVICE_NOT_PRESENT = -9;		/*无设备*/
	public final static int UDRM_ERROR_NOT_ENOUGH_BUFFER = -10;		/*缓冲区不足*/
	public final static int UDRM_ERROR_CONNNECT_FAILED = -11;		/*网络连接失败*/
	public final static int UDRM_ERROR_UDRMCLIENT_NOT_EXIST = -12;	/*UDRMClient对象未创建*/
	/**
	 * Several general codes in -1 to -20 reappear later in narrower forms with other values; for
	 * example CONTENT_NOT_EXIST is -13 while BOSS_CONTENT_NOT_EXIST is -56, so a check for -13
	 * does not catch the BOSS variant.
	 */
	public final static int UDRM_ERROR_CONTENT_NOT_EXIST = -13;		/*内容不存在*/
	public final static int UDRM_ERROR_CREDIT_NOT_ENOUGH = -14;		/*点数不足*/
	public final static int UDRM_ERROR_SYSTEM_BUSY = -15;			/*系统忙*/
	public final static int UDRM_ERROR_DEVICE_INVALID = -16;		/*设备失效*/
	public final static int UDRM_ERROR_HMAC_ERROR = -17;			/*HMAC格式错误*/
	public final static int UDRM_ERROR_DICTATE_INVALID = -18;		/*指令失效*/
	public final static int UDRM_ERROR_SYSTEM_ERROR = -19;
	public final static int UDRM_ERROR_TYPE_ERROR = -20;
	
	/**
	 * -21 to -34 concern messages, the protocol index and certificates, with -25 to -33 each
	 * naming a distinct certificate state.
	 */
	public final static int UDRM_ERROR_MESSAGE_ERROR = -21;			/*消息错误*/
	public final static int UDRM_ERROR_INDEX_ERROR = -22;			/*协议索引错误*/
	public final static int UDRM_ERROR_DEVICE_CERT_EXIST = -23;		/*设备证书已存在*/
	public final static int UDRM_ERROR_DEVICE_CERT_NOT_MATCH = -24;	/*证书未匹配*/
	public final static int UDRM_ERROR_CERT_OK = -25;				/*证书无效*/
	public final static int UDRM_ERROR_CERT_NOT_EXIST = -26;		/*证书不存在*/
	public final static int UDRM_ERROR_CERT_NOT_ISSUE = -27;		/*证书未发行*/
	public final static int UDRM_ERROR_CERT_SUSPEND = -28;			/*证书暂停*/
	public final static int UDRM_ERROR_CERT_FORBID = -29;			/*证书被终止*/
	public final static int UDRM_ERROR_CERT_UPDATE = -30;			/*证书需要更新*/
	public final static int UDRM_ERROR_CERT_REVOKE = -31;			/*证书无效*/
	public final static int UDRM_ERROR_CERT_EXPIRATION = -32;		/*证书过期*/
	public final static int UDRM_ERROR_CERT_VERIFY_ERROR = -33;	/*证书检验失败*/
	public final static int UDRM_ERROR_MANUAL_SETUP = -34;			/*需要手动开通*/	
	
	/**
	 * -35 to -38 are license states; more license codes follow at -104 to -110, so a range test
	 * for license failures has to cover both blocks.
	 */
	public final static int UDRM_ERROR_LICENSE_NOT_EXIST = -35;	/*LicenseID无效*/	
	public final static int UDRM_ERROR_LICENSE_INVALID = -36;
	public final static int UDRM_ERROR_LICENSE_UPDATE = -37;
	public final static int UDRM_ERROR_LICENSE_EXPIRATION = -38;
	
	/**
	 * -39 to -55 are server-side failures: database, root and own certificates and keys, SOAP
	 * request building and response parsing, HTTP, and key or request generation.
	 */
	public final static int UDRM_ERROR_CERTREQ_HAVE_NO_DEAL = -39;
	public final static int UDRM_ERROR_DB_CONNECT_ERROR = -40;
	public final static int UDRM_ERROR_DB_OPERATE_ERROR = -41;			/*数据库操作失败*/	
	public final static int UDRM_ERROR_ROOT_CERT_ERROR = -42;			/*Root证书错误*/	
	public final static int UDRM_ERROR_ROOT_PKEY_ERROR = -43;			/*Root证书私钥错误*/	
	public final static int UDRM_ERROR_GEN_CERT_ERROR = -44;		
	public final static int UDRM_ERROR_MALLOC_ERROR = -45;			
	public final static int UDRM_ERROR_DEVICE_OPERATE_ERROR = -46;		/*设备操作错误*/		
	public final static int UDRM_ERROR_MY_CERT_ERROT = -47;				/*服务器自己证书错误*/	
	public final static int UDRM_ERROR_SOAP_GEN_PAR_ERROR = -48;					
	public final static int UDRM_ERROR_SOAP_GEN_REQUEST_ERROR =-49;			
	public final static int UDRM_ERROR_SOAP_PARSE_RESPONSE_ERROR = -50;
	public final static int UDRM_ERROR_HTTP_REQUEST_ERROR = -51;
	public final static int UDRM_ERROR_GEN_PKEY_ERROR = -52;		/*生成密钥错误*/	
	public final static int UDRM_ERROR_GEN_CERTREQ_ERROR = -53;			/*生成证书请求错误*/
	public final static int UDRM_ERROR_DEVICE_NO_RIGHT = -54;	/*设备无权限*/	
	public final static int UDRM_ERROR_CERT_TYPE_INVALID = -55;
	/**
	 * BOSS-prefixed codes, -56 to -62, most of -82 to -103 and -144 to -146, stay distinct from
	 * same-meaning codes without the prefix; for example DEVICE_INVALID is -16 but
	 * BOSS_DEVICE_INVALID is -58.
	 */
	public final static int UDRM_ERROR_BOSS_CONTENT_NOT_EXIST = -56;
	public final static int UDRM_ERROR_BOSS_DEVICE_NOT_EXIST = -57;
	public final static int UDRM_ERROR_BOSS_DEVICE_INVALID = -58;
	public final static int UDRM_ERROR_BOSS_DEVICE_NO_RIGHT = -59;
	public final static int UDRM_ERROR_BOSS_CREDIT_NOT_ENOUGH = -60;
	public final static int UDRM_ERROR_BOSS_CONTENT_NO_RIGHT = -61;
	public final static int UDRM_ERROR_BOSS_OPERATE_ERROR = -62;
	/**
	 * -63 to -77 cover sending, receiving, SSL setup and connection, timestamps, signatures and
	 * certificate loading.
	 */
	public final static int UDRM_ERROR_SEND_ERROR = -63;			/*发送失败*/	
	public final static int UDRM_ERROR_RECV_ERROR = -64;			/*接收失败*/	
	public final static int UDRM_ERROR_SSL_NEW_ERROR = -65;			/*获取CA配置对象失败*/
	public final static int UDRM_ERROR_SSL_USE_CERT_ERROR = -66;	/*设置证书失败*/
	
	public final static int UDRM_ERROR_SSL_USE_PKEY_ERROR = -67;	/*设置密钥失败*/	
	public final static int UDRM_ERROR_SSL_CONNECT_ERROR = -68;		/*连接SSL服务器失败*/	
	public final static int UDRM_ERROR_SSL_SERVER_CERT_INVALID = -69;
	public final static int UDRM_ERROR_TIMESTAMP_ERROR = -70;
	public final static int UDRM_ERROR_SIGNATURE_CERT_NO_TRUST = -71;/*签名证书不可信*/	
	public final static int UDRM_ERROR_SIGNATURE_PROCESS_ERROR = -72;
	public final static int UDRM_ERROR_CERTNAME_EXIST = -73;		/*证书名称重复*/	
	public final static int UDRM_ERROR_MY_PKEY_ERROR = -74;			/*服务器私钥错误*/	
	public final static int UDRM_ERROR_LOAD_CERT_ERROR = -75;
	public final static int UDRM_ERROR_SSL_CERT_ERROR = -76;		/*服务器证书错误*/	
	public final static int UDRM_ERROR_SSL_PKEY_ERROR = -77;
	/**
	 * -78 to -81 together with -84 and -85 reject device data: ID, type, initialization, binding,
	 * user and MAC address.
	 */
	public final static int UDRM_ERROR_DEVICE_ID_ERROR = -78;		/*无效的设备ID*/	
	public final static int UDRM_ERROR_DEVICE_TYPE_ERROR = -79;		/*无效的设备类型*/	
	public final static int UDRM_ERROR_DEVICE_NO_INIT = -80;		/*设备未初始化*/	
	public final static int UDRM_ERROR_DEVICE_BIND_NOT_MATCH = -81;
	public final static int UDRM_ERROR_BOSS_USERID_ERROR = -82;			/*用户ID错误*/	
	public final static int UDRM_ERROR_BOSS_PASSWORD_ERROR = -83;		/*用户密码错误*/
	public final static int UDRM_ERROR_DEVICE_USER_ERROR = -84;
	public final static int UDRM_ERROR_DEVICE_MAC_ERROR = -85;			/*无效的MAC地址*/
	public final static int UDRM_ERROR_BOSS_USER_NO_RIGHT = -86;
	public final static int UDRM_ERROR_BOSS_BIND_NUM_OVER = -87;
	public final static int UDRM_ERROR_BOSS_NO_RIGHT = -88;				/*无权限*/ 
	public final static int UDRM_ERROR_BOSS_NOT_SUPPORT = -89;			/*不支持的操作*/
	public final static int UDRM_ERROR_BOSS_BIND_ERROR = -90;
	public final static int UDRM_ERROR_BOSS_USERID_ALREADY_EXIST = -91;     /*UserId重复*/
	public final static int UDRM_ERROR_BOSS_USER_DEVICE_NOT_MATCH = -92;
	public final static int UDRM_ERROR_BOSS_VALIDATION_ERROR = -93;		/*无效的数据*/
	public final static int UDRM_ERROR_BOSS_DEVICE_ID_ALREADY_EXIST = -94; /*设备ID已存在*/	
	public final static int UDRM_ERROR_BOSS_DEVICE_TYPE_ERROR = -95;	   /*无效的设备类型*/
	public final static int UDRM_ERROR_BOSS_DEVICE_ALREADY_REGISTER = -96; /*设备已注册*/
	public final static int UDRM_ERROR_BOSS_DEVICE_ALREADY_BIND = -97;     /*设备已绑定*/
	public final static int UDRM_ERROR_BOSS_CONTENT_ID_ALREADY_EXIST = -98; /*内容ID已存在*/	
	public final static int UDRM_ERROR_BOSS_DB_OPERATE_ERROR = -99;		    /*数据库操作错误*/	
	public final static int UDRM_ERROR_BOSS_SERVICE_CONNECT_ERROR = -100;   /*服务未找到*/
	public final static int UDRM_ERROR_BOSS_SERVICE_OPERATE_ERROR = -101;   /*调用操作失败*/	
	public final static int UDRM_ERROR_BOSS_LICENSE_ID_ERROR = -102;
	public final static int UDRM_ERROR_BOSS_USER_NOT_MATCH = -103;			/*用户无权限*/
	public final static int UDRM_ERROR_LICENSE_PLAYCOUNT_OVER = -104;		/*可播放次数为0*/
	public final static int UDRM_ERROR_LICENSE_PLAYTIME_OVER = -105;
	public final static int UDRM_ERROR_LICENSE_PLAYPERIOD_OVER = -106;
	public final static int UDRM_ERROR_LICENSE_HMAC_ERROR = -107;		/*Hmac错误、数据损坏*/	
	public final static int UDRM_ERROR_LICENSE_TIME_INVALID = -108;
	public final static int UDRM_ERROR_LICENSE_CHECK_TIME_OVER = -109;
	public final static int UDRM_ERROR_LICENSE_CONTENT_NOT_MATCH = -110;
	/**
	 * -111 to -118 cover URL, protocol, host name, bad requests, temporary unavailability, empty
	 * credentials and a client-server clock offset.
	 */
	public final static int UDRM_ERROR_URL_ERROR = -111;				
	public final static int UDRM_ERROR_PROTOCOL_ERROR = -112;			
	public final static int UDRM_ERROR_HOSTNAME_ERROR = -113;			/*主机名称错误*/
	public final static int UDRM_ERROR_BAD_REQUEST = -114;
	public final static int UDRM_ERROR_SERVICE_TEMP_UNAVAILABLE = -115;
	public final static int UDRM_ERROR_USERID_EMPTY = -116;
	public final static int UDRM_ERROR_PASSWORD_EMPTY = -117;
	public final static int UDRM_ERROR_AGENT_SERVER_TIME_ERROR = -118; /*系统时间与服务器时间误差太大*/
	/**
	 * -119 to -125 belong to groups: ID, existence, rights, count limit, and the group's
	 * certificate and private key.
	 */
	public final static int UDRM_ERROR_GROUP_ID_ERROR = -119;		
	public final static int UDRM_ERROR_GROUP_ID_NOT_EXIST = -120;		
	public final static int UDRM_ERROR_GROUP_ID_ALREADY_EXIST = -121;	/*ID重复*/
	public final static int UDRM_ERROR_GROUP_NO_RIGHT = -122;			/*无权限*/
	public final static int UDRM_ERROR_GROUP_NUM_OVER = -123;			
	public final static int UDRM_ERROR_GROUP_CERT_ERROR = -124;         /*分组证书错误*/
	public final static int UDRM_ERROR_GROUP_PKEY_ERROR = -125;			/*分组私钥错误*/
	/**
	 * -126 to -131 give one code per device file step (open, read, write, close), plus an occupied
	 * index and a wrong data type.
	 */
	public final static int  UDRM_ERROR_DEVICE_FILE_ERROR = -126;			 /*指定的索引位置已经存在文件*/
	public final static int  UDRM_ERROR_DEVICE_FILE_OPEN_ERROR = -127;		/*文件打开错误*/
	public final static int  UDRM_ERROR_DEVICE_FILE_READ_ERROR = -128;		/*读文件错误*/
	public final static int  UDRM_ERROR_DEVICE_FILE_WRITE_ERROR = -129;		/*写文件错误*/ 
	public final static int  UDRM_ERROR_DEVICE_FILE_CLOSE_ERROR = -130;		/*关闭文件失败*/
	public final static int  UDRM_ERROR_DEVICE_DATA_TYPE_ERROR = -131;		/*数据类型错误*/
	/**
	 * -132 to -136 repeat the license states for rules: missing, already existing, invalid,
	 * needing update, expired.
	 */
	public final static int  UDRM_ERROR_RULE_NOT_EXIST = -132;		/*无效的RULE信息*/
	public final static int  UDRM_ERROR_RULE_ALREADY_EXIST = -133;	/* RULE信息已经存在*/
	public final static int  UDRM_ERROR_RULE_INVALID = -134;		/*RULE 信息 失效*/
	public final static int  UDRM_ERROR_RULE_UPDATE = -135;			/*RULE 更新*/
	public final static int  UDRM_ERROR_RULE_EXPIRATION = -136;		/*RULE过期*/
	/**
	 * -137 to -143 cover compression, env key data, data mismatch, XML parsing and event sync.
	 */
	public final static int  UDRM_ERROR_GZIP_ERROR = -137;			/* GZIP压缩错误*/
	public final static int  UDRM_ERROR_GZIP_NOT_SUPPORT = -138;	/*GZIP不支持*/
    public final static int  UDRM_ERROR_ENV_ERROR = -139;			/* root key错误  通过特定的防拷贝方法*/
    public final static int  UDRM_ERROR_ENV_EMPTY = -140;			/* 获取对应key数据错误  */
	public final static int  UDRM_ERROR_NOT_MATCH = -141;			/*数据未匹配*/
	public final static int  UDRM_ERROR_PARSE_XML_ERROR = -142;		/*不能解析XML*/
	public final static int  UDRM_ERROR_SYNC_EVENT_ERROR = -143;     
	public final static int  UDRM_ERROR_BOSS_UNBIND_ERROR = -144;
	public final static int  UDRM_ERROR_BOSS_NOTBIND_ERROR = -145;
	public final static int  UDRM_ERROR_BOSS_URL_ERROR = -146;
	public final static int  UDRM_ERROR_TRANSFER_CERT_ERROR = -147;
	public final static int  UDRM_ERROR_REQUEST_CERT_ERROR = -148;
	public final static int  UDRM_ERROR_CONTENT_NO_RIGHT = -149;	 /*无权限获取key*/
	/**
	 * -150 to -152 are the counterparts without the prefix of BOSS bind -90, unbind -144 and
	 * not-bound -145.
	 */
	public final static int  UDRM_ERROR_BIND_ERROR = -150;
	public final static int  UDRM_ERROR_UNBIND_ERROR = -151;
	public final static int  UDRM_ERROR_NOT_BIND_ERROR = -152;
	/**
	 * -153 to -155 grade version problems: generic error, unsupported, update needed.
	 */
	public final static int  UDRM_ERROR_VERSION_ERROR = -153;
	public final static int  UDRM_ERROR_VERSION_NOT_SUPPORT = -154;
	public final static int  UDRM_ERROR_VERSION_NEED_UPDATE= -155;
	public final static int  UDRM_ERROR_TRANSFER_DCERT_NOT_MATCH = -156;
	public final static int  UDRM_ERROR_NEED_BIND = -157;



	/**
	 * Agent results form a smaller family, 0 to -4, that overlaps the UDRM codes: -1 is CERT_ERROR
	 * here but UNKNOWN_ERROR above, and -4 is SYSTEM_ERROR here but WAIT_TIMEOUT above.
	 */
	public final static int  UDRM_AGENT_ERROR_OK = 0; 
	public final static int  UDRM_AGENT_CERT_ERROR = -1;
	public final static int  UDRM_AGENT_NETWORK_ERROR = -2;
	public final static int  UDRM_AGENT_AUTHORIZATION_ERROR = -3;
	public final static int  UDRM_AGENT_SYSTEM_ERROR = -4;
	
	/**
	 * Stage numbers rise from 0 to 23 in the lifecycle order their names describe: certificate
	 * lookup and first initialization 1 to 5, certificate update 6 to 10, agent initialization 11
	 * to 13, content, session and license access 14 to 22, teardown 23.
	 */
	public final static int UDRM_STAGE_NONE  = 0;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_NOT_FOUND = 1;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_INIT_START = 2;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_INITINIZING = 3;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_INIT_SUCCESS = 4;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_INIT_FAILED = 5;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_INVALID_FOUND = 6;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_UPDATE_START = 7;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_UPDATING = 8;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_UPDATE_SUCCESS = 9;
	public final static int UDRM_STAGE_DRM_AGENT_CERT_UPDATE_FAILED  = 10;
	public final static int UDRM_STAGE_DRM_AGENT_INIT_START  = 11;	
	public final static int UDRM_STAGE_DRM_AGENT_INIT_SUCCESS  = 12;	
	public final static int UDRM_STAGE_DRM_AGENT_INIT_FAILED  = 13;	
	public final static int UDRM_STAGE_DRM_CONTENT_FOUND  = 14;	
	public final static int UDRM_STAGE_START_ACCESS_LICENSE = 15;	
	public final static int UDRM_STAGE_DRM_SESSION_CREATED  = 16;	
	public final static int UDRM_STAGE_DRM_SESSION_CREATE_FAILED = 17;	
	public final static int UDRM_STAGE_ACCESSING_LICENSE = 18;	
	public final static int UDRM_STAGE_ACCESS_LICENSE_FAILED_RETRY = 19;	
	public final static int UDRM_STAGE_ACCESS_LICENSE_SUCCESS = 20;
	public final static int UDRM_STAGE_ACCESS_LICENSE_FAILED = 21;
	public final static int UDRM_STAGE_DRM_SESSION_CLOSED = 22;
	public final static int UDRM_STAGE_DRM_AGENT_DESTORY = 23;

	/**
	 * Player codes are declared out of numeric order (-5, -7, -6, -4, -3, -2, -1), yet with OK
	 * they fill 0 to -7. Here -5 is UDRMERROR, while in the UDRM family -5 is INVALID_ARGUMENT.
	 */
	public static final int UDRMPLAY_ERROR_OK = 0;
    public static final int UDRMPLAY_ERROR_UDRMERROR = -5;
	public static final int UDRMPLAY_ERROR_CONNECT_LIMIT = -7;
	public static final int UDRMPLAY_ERROR_DRM_NOT_SUPPORT = -6;
	public static final int UDRMPLAY_ERROR_FORMAT_NOT_SUPPORT	 = -4;
	

	public static final int UDRMPLAY_ERROR_HTTP_ERROR = -3;
	public static final int UDRMPLAY_ERROR_CONNNECT_EXCEPTION	= -2;
	/**
	 * 在open/strart的时候发生网络连接失败（网络错误，服务器地址不存在，服务器不在线，服务器检测参数错误，等等导致的失败）
	 */
	public static final int UDRMPLAY_ERROR_CONNNECT_FAILED = -1;
}
