/*
 * Constant server endpoint URLs for the remote features: accounts, the TV guide, stations and
 * search, comments, games, banners, questions, notices, feedback, praise, statistics, versions,
 * the forum, news, favorites, sights, buses and polls. All but the two forum entries share one
 * host, port and application path, so moving the server means editing each string.
 */
package com.nornelix.tvpartner.common.utils;

/**
 * Server link.
 */
public class Link {
	/**
	 * AccountLink and XJAccountLink hold the same URL, so either reaches the same account
	 * endpoint.
	 */
	public static final String AccountLink = "http://server.example:8080/tvpartner/account2";//账号系统
    public static final String GuideLink = "http://server.example:8080/tvpartner/tv/guide"; //电视节目&&收藏
	public static final String StationLink = "http://server.example:8080/tvpartner/tv/station"; //电视频道
	public static final String SearchLink = "http://server.example:8080/tvpartner/tv/search"; //电视节目搜索
	public static final String ComentLink = "http://server.example:8080/tvpartner/tv/episode/comment"; //评论列表&&发表评论
	public static final String XJAccountLink = "http://server.example:8080/tvpartner/account2";
	public static final String GameLink = "http://server.example:8080/tvpartner/game"; //游戏
	public static final String BannerLink = "http://server.example:8080/tvpartner/common/scrollsite/loadimgs"; //滚动图片列表
	public static final String QuestionLink = "http://server.example:8080/tvpartner/question/list"; //问答列表
	public static final String QuestionSearch = "http://server.example:8080/tvpartner/question/searchbytitle"; // 问答搜索
	public static final String ThirdParty = "http://server.example:8080/tvpartner/common/life/load"; //第三方图标
	public static final String NoticeDetilLink = "http://server.example:8080/tvpartner/common/notice/preview"; // 公告详情
	public static final String SuggestLink = "http://server.example:8080/tvpartner/global/feedback"; //意见反馈
	public static final String PraiseLink = "http://server.example:8080/tvpartner/tv/serial/addpraise"; //赞和踩
	public static final String DownloadLink = "http://server.example:8080/tvpartner/statistics/game"; //下载统计
	public static final String VersionLink = "http://server.example:8080/tvpartner/global/version/latest"; //最新版本号
	/**
	 * The two forum entries point to PHP scripts on a port separate from the other entries.
	 */
	public static final String ForumLink = "http://server.example:8091/upload/appapi/index.php"; //论坛 接口名+操作的模块名+操作+？...
	public static final String ForumLogin = "http://server.example:8091/upload/appapi/login.php"; //论坛 登录接口
	public static final String NewsList = "http://server.example:8080/tvpartner/common/news/list";// 新闻动态列表
	public static final String NewsDetail = "http://server.example:8080/tvpartner/common/introimg/detail";// 新闻动态详情
	public static final String CollectList = "http://server.example:8080/tvpartner/common/favorite/list"; // 收藏列表
	public static final String CancelCollect = "http://server.example:8080/tvpartner/common/favorite/close";// 取消收藏
	public static final String CollectClean = "http://server.example:8080/tvpartner/common/favorite/clean";// 清空收藏
	public static final String PointList = "http://server.example:8080/tvpartner/common/introimg/list";// 旅游景点列表
	/**
	 * PointDetail shares the introimg path with NewsDetail and PointList.
	 */
	public static final String PointDetail = "http://server.example:8080/tvpartner/common/introimg/detailjson";
	public static final String Bus_Content_Jump_Url = "http://server.example:8080/tvpartner/common/traffic/bus/list";// 车次列表
	
	
	/**
	 * The three poll endpoints form a group: the section list, then contents under votejudgetop
	 * and votejudge.
	 */
	public static final String Vote_Section_Url = "http://server.example:8080/tvpartner/poll/section/listall";// 投票专区url
	public static final String Vote_Content_Url = "http://server.example:8080/tvpartner/poll/content/votejudgetop";
	public static final String Vote_Content_Jump_Url = "http://server.example:8080/tvpartner/poll/content/votejudge";
	
}
