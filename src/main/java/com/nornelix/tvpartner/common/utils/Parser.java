/*
 * Turns JSON text into the app's entry objects and lists, with one static method per target type.
 * Each method follows the same steps: build a fallback value (an empty ArrayList or a new object),
 * build a Gson TypeToken for the target type, and pass the string and Type to
 * ApplicationUtil.fromJson. If that call throws, the exception is swallowed, a tag and the shared
 * message are logged through KJLoger, and the fallback is returned. The methods share nothing but
 * the message constant, so they can be called in any order.
 */
package com.nornelix.tvpartner.common.utils;

import cn.hzgames.utils.ApplicationUtil;
import cn.hzgames.utils.KJLoger;

import com.google.gson.reflect.TypeToken;
import com.nornelix.tvpartner.module.game.entry.Game;
import com.nornelix.tvpartner.module.game.entry.ResultAccount;
import com.nornelix.tvpartner.module.game.entry.ResultSnapshot;
import com.nornelix.tvpartner.module.guide.entry.CommentList;
import com.nornelix.tvpartner.module.guide.entry.Program;
import com.nornelix.tvpartner.module.guide.entry.Result;
import com.nornelix.tvpartner.module.hebeibar.entry.ResultForum;
import com.nornelix.tvpartner.module.hebeibar.entry.ResultPost;
import com.nornelix.tvpartner.module.hebeibar.entry.ResultTopic;
import com.nornelix.tvpartner.module.live.entry.Point;
import com.nornelix.tvpartner.module.live.entry.VideoDetail;
import com.nornelix.tvpartner.module.main.entry.BannerBean;
import com.nornelix.tvpartner.module.news.entry.News;
import com.nornelix.tvpartner.module.personal.entry.CollectCleanResult;
import com.nornelix.tvpartner.module.personal.entry.CollectEntry;
import com.nornelix.tvpartner.module.personal.entry.CollectSetEntry;
import com.nornelix.tvpartner.module.personal.entry.Ret;
import com.nornelix.tvpartner.module.personal.entry.UserInfo;
import com.nornelix.tvpartner.module.service.entry.Question;
import com.nornelix.tvpartner.module.service.entry.QuestionType;
import com.nornelix.tvpartner.module.thirdparty.entry.Url;
import com.nornelix.tvpartner.module.update.entry.Version;
import com.nornelix.tvpartner.module.vote.entry.VoteSection;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据解析类
 *
 */
public class Parser {
    /**
     * Log message shared by every parse failure; each method pairs it with a tag string passed to
     * KJLoger.log.
     */
    private static final String ParserError = "数据解析出错";

    /**
     * Starts from an empty ArrayList, so a caller that iterates the result sees zero items rather
     * than an exception when parsing throws; whatever fromJson returns, null included, replaces
     * that default.
     */
    public static List<Program> getListProgram(String data) {
        List<Program> list = new ArrayList<Program>();
        try {
            // The anonymous TypeToken subclass records List<Program> in its generic superclass, so
            // getType returns the full parameterized type that erasure would otherwise drop; a
            // plain List.class would carry no element type.
            Type type = new TypeToken<List<Program>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("program", ParserError);
        }
        return list;
    }

    /**
     * Single-object form of the same pattern: the default is a new ResultTopic from its
     * no-argument constructor, so on failure the caller gets that object's initial field values
     * rather than null.
     */
    public static ResultTopic getResultTopic(String data) {
        ResultTopic resultTopic = new ResultTopic();
        try {
            // For a non-generic class the token's Type is simply ResultTopic's class; the token
            // form only changes the result in the List methods.
            Type type = new TypeToken<ResultTopic>() {
            }.getType();
            resultTopic = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("ResultTopic", ParserError);
        }
        return resultTopic;
    }

    public static ResultPost getResultPost(String data) {
        ResultPost resultPost = new ResultPost();
        try {
            Type type = new TypeToken<ResultPost>() {
            }.getType();
            resultPost = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("ResultPost", ParserError);
        }
        return resultPost;
    }

    public static ResultForum getResultForum(String data) {
        ResultForum resultForum = new ResultForum();
        try {
            Type type = new TypeToken<ResultForum>() {
            }.getType();
            resultForum = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("ResultTopic", ParserError);
        }
        return resultForum;
    }


    /**
     * Despite the List in its name, this returns a single CommentList object and defaults to a new
     * CommentList.
     */
    public static CommentList getListComment(String data) {
        CommentList commentList = new CommentList();
        try {
            Type type = new TypeToken<CommentList>() {
            }.getType();
            commentList = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("comment", ParserError);
        }
        return commentList;
    }

    /**
     * Same list pattern as getListProgram; a null returned by fromJson without throwing is passed
     * through unchanged, so the empty-list default only covers the exception path.
     */
    public static List<News> getListNews(String data) {
        List<News> list = new ArrayList<News>();
        try {
            Type type = new TypeToken<List<News>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("News", ParserError);
        }
        return list;
    }

    public static List<QuestionType> getListQuestionType(String data) {
        List<QuestionType> list = new ArrayList<QuestionType>();
        try {
            Type type = new TypeToken<List<QuestionType>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("QuestionType", ParserError);
        }
        return list;
    }

    public static List<Question> getListQuestion(String data) {
        List<Question> list = new ArrayList<Question>();
        try {
            Type type = new TypeToken<List<Question>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("QuestionType", ParserError);
        }
        return list;
    }

    /**
     * The parameter name differs, but the flow matches the other list parsers.
     */
    public static List<Point> getListPoint(String dataPoint) {
        List<Point> list = new ArrayList<Point>();
        try {
            Type type = new TypeToken<List<Point>>() {
            }.getType();
            list = ApplicationUtil.fromJson(dataPoint, type);
        } catch (Exception e) {
            KJLoger.log("Point", ParserError);
        }
        return list;
    }

    public static VideoDetail getVideoDetail(String data) {
        VideoDetail videoDetail = new VideoDetail();
        try {
            Type type = new TypeToken<VideoDetail>() {
            }.getType();
            videoDetail = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("VideoDetail", ParserError);
        }
        return videoDetail;
    }

    /**
     * The assignment runs only after fromJson returns, so if it throws on truncated input such as
     * {"a": the catch runs first and result still holds the new Result() built above.
     */
    public static Result getResult(String data) {
        Result result = new Result();
        try {
            Type type = new TypeToken<Result>() {
            }.getType();
            result = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Company", ParserError);
        }
        return result;
    }

    /**
     * Account has no import, so it resolves to a class in this same package.
     */
    public static Account getAccount(String data) {
        Account account = new Account();
        try {
            Type type = new TypeToken<Account>() {
            }.getType();
            account = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Account", ParserError);
        }
        return account;
    }

    public static Url getUrl(String data) {
        Url url = new Url();
        try {
            Type type = new TypeToken<Url>() {
            }.getType();
            url = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Url", ParserError);
        }
        return url;
    }

    /**
     * The default UserInfo is built before parsing; a failed parse hands back that blank object,
     * so callers cannot tell an empty user from a failure by type alone.
     */
    public static UserInfo getUserInfo(String data) {
        UserInfo userInfo = new UserInfo();
        try {
            Type type = new TypeToken<UserInfo>() {
            }.getType();
            userInfo = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Company", ParserError);
        }
        return userInfo;
    }
    /**
     * Ret follows the single-object pattern; on an exception the caller receives a freshly
     * constructed Ret.
     */
    public static Ret getRet(String data) {
        Ret ret = new Ret();
        try {
            Type type = new TypeToken<Ret>() {
            }.getType();
            ret = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Company", ParserError);
        }
        return ret;
    }
    /**
     * List of BannerBean entries; same empty-list fallback and null pass-through as the other list
     * methods.
     */
    public static List<BannerBean> getListBarnner(String data) {
        List<BannerBean> list = new ArrayList<BannerBean>();
        try {
            Type type = new TypeToken<List<BannerBean>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Company", ParserError);
        }

        return list;
    }
    /**
     * CollectEntry, CollectCleanResult and CollectSetEntry below are parsed in exactly the same
     * way, each falling back to its own new instance.
     */
    public static CollectEntry getCollectEntry(String data) {
        CollectEntry collectEntry = new CollectEntry();
        try {
            Type type = new TypeToken<CollectEntry>() {
            }.getType();
            collectEntry = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Collect", ParserError);
        }
        return collectEntry;
    }
    public static CollectCleanResult getCollectClean(String data) {
        CollectCleanResult collectCleanResult = new CollectCleanResult();
        try {
            Type type = new TypeToken<CollectCleanResult>() {
            }.getType();
            collectCleanResult = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("CollectCleanResult", ParserError);
        }
        return collectCleanResult;
    }
    public static CollectSetEntry getCollectSet(String data) {
        CollectSetEntry collectSetEntry = new CollectSetEntry();
        try {
            Type type = new TypeToken<CollectSetEntry>() {
            }.getType();
            collectSetEntry = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("CollectSetEntryResult", ParserError);
        }
        return collectSetEntry;
    }

    /**
     * Version falls back to a new Version, so a failed parse yields whatever defaults that class's
     * constructor sets.
     */
    public static Version getVersion(String data) {
        Version version = new Version();
        try {
            Type type = new TypeToken<Version>() {
            }.getType();
            version = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("VersionResult", ParserError);
        }
        return version;
    }

    /**
     * The TypeToken keeps VoteSection as the element type, so the parsed list's elements are typed
     * to VoteSection.
     */
    public static List<VoteSection> getListVoteSection(String data) {
        List<VoteSection> list = new ArrayList<VoteSection>();
        try {
            Type type = new TypeToken<List<VoteSection>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Company", ParserError);
        }

        return list;
    }

    /**
     * ResultSnapshot and ResultAccount below share the single-object fallback; the local is named
     * result in both.
     */
    public static ResultSnapshot getResultSnapshot(String data) {
        ResultSnapshot result = new ResultSnapshot();
        try {
            Type type = new TypeToken<ResultSnapshot>() {
            }.getType();
            result = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("GameSnapshot", ParserError);
        }

        return result;
    }


    public static ResultAccount getResultAccount(String data) {
        ResultAccount result = new ResultAccount();
        try {
            Type type = new TypeToken<ResultAccount>() {
            }.getType();
            result = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("ResultAccount", ParserError);
        }

        return result;
    }

    /**
     * Last list parser; an empty ArrayList is returned whenever fromJson throws.
     */
    public static List<Game> getListGame(String data) {
        List<Game> list = new ArrayList<Game>();
        try {
            Type type = new TypeToken<List<Game>>() {
            }.getType();
            list = ApplicationUtil.fromJson(data, type);
        } catch (Exception e) {
            KJLoger.log("Game", ParserError);
        }
        return list;
    }
}
