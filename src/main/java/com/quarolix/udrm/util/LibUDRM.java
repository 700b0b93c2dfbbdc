/*
 * Wraps one shared native playback and DRM engine, reached through LibUDRMPlayer, and a second
 * LibMediaPlayer backend behind a single facade. Two static settings steer most calls. PlayerMode
 * picks which backend gets playback, display and timing calls, and PlayMode decides whether a URL
 * is played as given or first handed to a local chunked agent, whose loopback address is then
 * played instead. Start records the caller's URL so that later seeks and recoveries can start it
 * again, and stop always tears the chunked agent down. Most other methods pass their arguments
 * unchanged to the shared engine.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Locale;

/**
 * The public default constructor allows instances besides the singleton. They all share sInstance,
 * PlayerMode and PlayMode, but each keeps its own URL and stall-tracking fields.
 */
public class LibUDRM {
    public static final int UDRM_ERROR_OK = 0;
    /**
     * Receives calls only while PlayerMode is PLAYER_MODE_MEDIAPLAYER. It is created for every
     * instance, so it exists whichever mode is chosen later.
     */
    private LibMediaPlayer libMediaPlayer = new LibMediaPlayer();
    /**
     * Shared engine used regardless of PlayerMode for DRM, account, search, EPG and chunked-agent
     * calls. It stays null if the lookup in the static block throws.
     */
    private static LibUDRMPlayer sInstance = null;
    private static LibUDRM sLibUdrmInstance = null;
    /**
     * Starts at 1, PLAYER_MODE_FFMPEG, so playback goes to sInstance until setPlayerMode(0)
     * selects libMediaPlayer. Because the field is static, one change affects every instance.
     */
    private static int PlayerMode = 1;
    /**
     * Starts at PLAY_MODE_DIRECT. Values 1 to 3 route the URL through the local chunked agent, and
     * 0 and 4 play it directly. Any other value matches no switch case, so the URL passes through
     * unchanged and UDRMClientOTTGetDuration returns -1.
     */
    private static int PlayMode = 0;
    private static final int PLAY_MODE_DIRECT = 0;
    private static final int PLAY_MODE_HTTP_CHUNK = 3;
    private static final int PLAY_MODE_M3U8_CHUNK = 2;
    private static final int PLAY_MODE_M3U8_NOCHUNK = 1;
    private static final int PLAY_MODE_PROXY = PLAY_MODE_HTTP_CHUNK + 1;
    private static final int PLAYER_MODE_MEDIAPLAYER = 0;
    private static final int PLAYER_MODE_FFMPEG = 1;
    /**
     * State codes count up from 0: OPENING is 1, BUFRRING 2, PLAYING 3, PAUSED 4, STOPPED 5, ENDED
     * 6 and ERROR 7. UDRMAgentOTTGetPlayState compares the backend's values against these.
     */
    private static final int PLAY_STATE_NoTHINGSPECIAL = 0;
    private static final int PLAY_STATE_OPENING = PLAY_STATE_NoTHINGSPECIAL + 1;
    private static final int PLAY_STATE_BUFRRING = PLAY_STATE_OPENING + 1;
    private static final int PLAY_STATE_PLAYING = PLAY_STATE_BUFRRING + 1;
    private static final int PLAY_STATE_PAUSED = PLAY_STATE_PLAYING + 1;
    private static final int PLAY_STATE_STOPPED = PLAY_STATE_PAUSED + 1;
    private static final int PLAY_STATE_ENDED = PLAY_STATE_STOPPED + 1;
    private static final int PLAY_STATE_ERROR = PLAY_STATE_ENDED + 1;
    /**
     * Margin before the end of a known duration inside which playback is treated as finished
     * rather than resumed. It is compared with duration minus position, so it uses their units.
     */
    private static final int END_OF_FILE_TIME = 5000;
    /**
     * How many milliseconds a position may stay frozen before replay mode steps in. It is compared
     * with a System.nanoTime difference divided by 1,000,000.
     */
    private static final int RETRY_TIMEOUT = 10000;
    public int mLibUDRMInstance = 0;

    /**
     * Position seen on the previous replay-mode poll. A stall is detected when the next poll
     * returns the same nonzero value.
     */
    private long lastPlayTime = 0;
    /**
     * nanoTime of the last position change, stop or start. The stall timer counts from here.
     */
    private long lastTimePlayTimeNoChange = 0;
    private String DRMURL = null;
    /**
     * The URL the caller passed to the last UDRMAgentOTTStart, before any loopback rewrite.
     * Chunked seeks and replay restarts start it again, so they need an earlier start.
     */
    private String lastURL = null;
    /**
     * The address actually handed to the backend, which is the loopback agent URL in the chunked
     * modes.
     */
    private String lastPlayerURL = null;
    /**
     * While 1, replay mode restarts after an ended or error state. Every start resets it to 1, and
     * a stall near the end sets it to 0.
     */
    private long needRestart = 1;
    /**
     * Turns on the recovery logic in UDRMAgentOTTGetPlayState. While false, the backend state is
     * returned unchanged.
     */
    private boolean replayMode = false;

    static {
        sInstance = null;
        sLibUdrmInstance = null;
        // The singleton is built before the engine lookup, so getInstance returns it even when
        // that lookup throws.
        sLibUdrmInstance = new LibUDRM();
        try {
            sInstance = LibUDRMPlayer.getInstance();
        } catch (LibUDRMException e) {
            // The trace is printed and the class still loads, with sInstance left null.
            e.printStackTrace();
        }
    }

    /**
     * Only the backend selected right now gets the surface. After a later PlayerMode change, the
     * other backend has a surface only if setDisplay2 gave it one.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            libMediaPlayer.setDisplay(sh);
        } else {
            sInstance.setDisplay(sh);
        }
    }

    /**
     * Gives each backend its own surface, ignoring PlayerMode, so either one can render after a
     * mode switch.
     */
    public void setDisplay2(SurfaceHolder sh, SurfaceHolder softsh) {
        libMediaPlayer.setDisplay(sh);
        sInstance.setDisplay(softsh);
    }

    public void init() throws LibUDRMException {
        sInstance.init();
    }

    /**
     * Returns the instance built in the static block. This method itself never throws, despite the
     * declaration.
     */
    public static LibUDRM getInstance() throws LibUDRMException {
        return sLibUdrmInstance;
    }

    public boolean useIOMX() {
        return sInstance.useIOMX();
    }

    synchronized public static void useIOMX(boolean enable) {
        LibUDRMPlayer.useIOMX(enable);
    }

    synchronized public static void useIOMX(Context context) {
        LibUDRMPlayer.useIOMX(context);
    }

    public int[] fetch_cpu_info() {
        return LibUDRMPlayer.fetch_cpu_info();
    }

    public boolean isPlaying() {
        return sInstance.isPlaying();
    }

    public void nativeInit(boolean needExtern) throws LibUDRMException {
        sInstance.nativeInit(needExtern);
    }

    public int UDRMAgentInit() {
        return sInstance.UDRMAgentInit();
    }

    public int UDRMAgentGetDRMVersion(byte[] pchDRMVersion,
            int[] u32DRMVersionLength) {
        return sInstance
                .UDRMAgentGetDRMVersion(pchDRMVersion, u32DRMVersionLength);
    }

    public int UDRMAgentSetEnv(String pchAccountName,
            String pchAccountPassword, String pchMACAddr, String pchDeviceName,
            String pchDRMURL) {
        // The URL is stored before forwarding, so DRMURL holds it even when the engine rejects the
        // environment.
        this.DRMURL = pchDRMURL;
        return sInstance.UDRMAgentSetEnv(pchAccountName, pchAccountPassword,
                pchMACAddr, pchDeviceName, pchDRMURL);
    }

    public int UDRMAgentGetDRMDeviceType() {
        return sInstance.UDRMAgentGetDRMDeviceType();
    }

    public int UDRMAgentGetCertCommonName(byte[] pchCommonName,
            int[] u32CommanNameLength) {
        return sInstance.UDRMAgentGetCertCommonName(pchCommonName,
                u32CommanNameLength);
    }

    public int UDRMAgentGetCertValidTime(byte[] pchValidFrom,
            int[] u32ValidFromLength, byte[] pchValidTo,
            int[] u32ValidToLength) {
        return sInstance.UDRMAgentGetCertValidTime(pchValidFrom,
                u32ValidFromLength, pchValidTo, u32ValidToLength);
    }

    public int UDRMAgentGetLastError(byte[] pchErrorMsg,
            int[] u32ErrorMsgLength) {
        return sInstance.UDRMAgentGetLastError(pchErrorMsg, u32ErrorMsgLength);
    }

    public int UDRMAgentGetDebugError(byte[] pchErrorMsgDebug,
            int[] u32ErrorMsgDebugLength) {
        return sInstance.UDRMAgentGetDebugError(pchErrorMsgDebug,
                u32ErrorMsgDebugLength);
    }

    public int UDRMAgentGetDRMStage(byte[] pchDRMStage, int[] u32DRMStageLength) {
        return sInstance.UDRMAgentGetDRMStage(pchDRMStage, u32DRMStageLength);
    }

    public int UDRMAgentDestroy() {
        return sInstance.UDRMAgentDestroy();
    }

    public int UDRMAgentCheckDeviceStatus() {
        return sInstance.UDRMAgentCheckDeviceStatus();
    }

    public void UDRMAgentOTTStop() {
        // Resetting the stall timer first keeps replay mode from counting the stop as a frozen
        // position. The chunked agent is deinitialized after the backend stops, even in direct or
        // proxy mode.
        lastTimePlayTimeNoChange = System.nanoTime();
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            libMediaPlayer.UDRMAgentOTTStop();
        } else {
            sInstance.UDRMAgentOTTStop();
        }
        StopM3u8ChunkAgent();
    }

    /**
     * Only pchPlayURL is used. The account, device, authorization and session arguments are not
     * passed on; the backend gets empty strings and session 0.
     */
    public int UDRMAgentOTTStart(String pchAccountName,
            String pchAccountPassword, String pchMACAddr, String pchDeviceName,
            String pchPlayURL, String pchAuthorizationURL, int session) {
        lastTimePlayTimeNoChange = System.nanoTime();
        int result = 0;
        // Saves the caller's URL, not the rewritten one, so later restarts create a fresh agent
        // for the same source. Setting needRestart re-arms replay recovery.
        lastURL = pchPlayURL;
        needRestart = 1;
        // Stopping first means a new agent is initialized only after the previous one is
        // deinitialized.
        UDRMAgentOTTStop();
        {
            Log.i("111", "PlayMode" + PlayMode);
            switch (PlayMode) {
            case PLAY_MODE_M3U8_NOCHUNK:
                result = StartM3u8ChunkAgent(pchPlayURL);
                if (result > 0) {
                    pchPlayURL = String.format(Locale.US, "http://127.0.0.1:%d/0.m3u8",
                            result);
                } else {
                    // A port of 0 or less, from an init failure or a poll timeout, ends the start
                    // here with PLAY_STATE_ERROR (7). Nothing is handed to a backend.
                    return PLAY_STATE_ERROR;
                }
                break;

            case PLAY_MODE_M3U8_CHUNK:
                result = StartM3u8ChunkAgent(pchPlayURL);
                if (result > 0) {
                    pchPlayURL = String.format(Locale.US, "http://127.0.0.1:%d/1.m3u8",
                            result);
                } else {
                    return PLAY_STATE_ERROR;
                }
                break;

            case PLAY_MODE_HTTP_CHUNK:
                result = StartM3u8ChunkAgent(pchPlayURL);
                if (result > 0) {
                    pchPlayURL = String.format(Locale.US, "http://127.0.0.1:%d/1.ts",
                            result);
                } else {
                    return PLAY_STATE_ERROR;
                }
                break;
            }

            // The media-player branch always reports 0, while the engine branch returns the
            // engine's own result.
            if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
                libMediaPlayer.UDRMAgentOTTStart("", "", "", "", pchPlayURL,
                        "", 0);
                lastPlayerURL = pchPlayURL;
                result = 0;
            } else {
                lastPlayerURL = pchPlayURL;
                result = sInstance.UDRMAgentOTTStart("", "", "", "", pchPlayURL, "", 0);
            }
        }

        return result;
    }

    /**
     * The raw state comes from the selected backend. Replay mode may override it, and may stop,
     * restart or seek as a side effect of the poll.
     */
    public int UDRMAgentOTTGetPlayState() {
        int State;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            State = libMediaPlayer.UDRMAgentOTTGetPlayState();
        } else {
            State = sInstance.UDRMAgentOTTGetPlayState();
        }
        if (replayMode) {

            switch (State) {
            case PLAY_STATE_BUFRRING:
            case PLAY_STATE_PLAYING:
                // A frozen position is one equal to the last poll and nonzero. Excluding zero
                // keeps a stream that has not yet started from counting as stalled.
                if (UDRMClientOTTGetCurrentPlaybackTime() == lastPlayTime
                        && UDRMClientOTTGetCurrentPlaybackTime() != 0) {
                    long curTime = System.nanoTime();
                    // Recovery acts only after more than 10000 ms frozen. For example, a position
                    // stuck since 12 s ago gives 12000 > 10000.
                    if ((curTime - lastTimePlayTimeNoChange) / 1000000 > RETRY_TIMEOUT) {
                        if (UDRMClientOTTGetDuration() > 0) {

                            // 判断是否播放结束
                            if ((UDRMClientOTTGetDuration() - UDRMClientOTTGetCurrentPlaybackTime()) < END_OF_FILE_TIME) {
                                // Within 5000 of the end, the stall counts as the finish. Playback
                                // stops and needRestart is cleared, so the later ENDED or ERROR
                                // state is passed on, not restarted. For example, duration 100000
                                // and position 97000 leave 3000.
                                UDRMAgentOTTStop();
                                needRestart = 0;
                            } else {

                                // Further from the end, seeking to the frozen position reopens the
                                // stream there. In chunked modes, that seek itself stops and
                                // restarts the agent.
                                UDRMClientOTTSetCurrentPlaybackTime(lastPlayTime);
                            }
                        } else {
                            // A duration of 0 or less is treated as live, so recovery starts the
                            // saved URL again from scratch.
                            UDRMAgentOTTStop();
                            this.UDRMAgentOTTStart("", "", "", "",
                                    this.lastURL, "", 0);
                        }

                    }

                    // While the position is frozen, the caller sees PLAYING whatever the backend
                    // reported.
                    State = PLAY_STATE_PLAYING;
                } else {
                    lastTimePlayTimeNoChange = System.nanoTime();
                }
                // Recorded on every buffering or playing poll, so it holds the last position seen
                // before an end or error.
                lastPlayTime = UDRMClientOTTGetCurrentPlaybackTime();
                break;
            case PLAY_STATE_ERROR:
            case PLAY_STATE_ENDED:
                // If a live stream ends or fails, it is reported as PLAYING and restarted from
                // lastURL.
                if (needRestart == 1) {
                    // 判断直播情况
                    if (UDRMClientOTTGetDuration() <= 0) {
                        State = PLAY_STATE_PLAYING;
                        UDRMAgentOTTStop();
                        this.UDRMAgentOTTStart("", "", "", "", this.lastURL,
                                "", 0);
                    } else {
                        // If the stream ended or failed more than 5000 before the end, it resumes
                        // from lastPlayTime. For example, duration 100000 and lastPlayTime 60000
                        // leave 40000, so playback resumes at 60000. With lastPlayTime at 97000
                        // only 3000 is left, so the backend's ended or error state is returned.
                        if ((UDRMClientOTTGetDuration() - lastPlayTime) > END_OF_FILE_TIME) {
                            State = PLAY_STATE_PLAYING;
                            UDRMClientOTTSetCurrentPlaybackTime(lastPlayTime);
                        }
                    }
                }
                break;
            default:
                // Opening, paused, stopped and other states keep the stall timer current, so time
                // spent in them never counts as a freeze.
                lastTimePlayTimeNoChange = System.nanoTime();
                break;
            }
        }
        return State;
    }

    public long UDRMClientOTTGetInitialPlaybackTime() {
        // Always 0. Offsets are applied inside UDRMClientOTTGetCurrentPlaybackTime instead.
        return 0;
    }

    public long UDRMClientOTTGetCurrentPlaybackTime() {
        long currentTime = 0;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            currentTime = libMediaPlayer.UDRMClientOTTGetCurrentPlaybackTime();
        } else {
            // Makes the engine's position relative to its own initial time. For example, 12000
            // reported with an initial time of 2000 gives 10000.
            currentTime = sInstance.UDRMClientOTTGetCurrentPlaybackTime()
                    - sInstance.UDRMClientOTTGetInitialPlaybackTime();
        }
        // In chunked modes, the agent's initial offset is added for either backend. This offset is
        // what seeks set before restarting, so 10000 plus an offset of 60000 reports 70000.
        switch (PlayMode) {
        case PLAY_MODE_M3U8_NOCHUNK:
        case PLAY_MODE_M3U8_CHUNK:
        case PLAY_MODE_HTTP_CHUNK:
            currentTime += sInstance.M3U8ChunkedAgentGetInitialPlaybackTime();
            break;
        }

        return currentTime;
    }

    public int UDRMClientOTTSetCurrentPlaybackTime(long position) {
        int result = 0;
        // Returns -1 without seeking when the duration is 0 or less, the case that replay mode
        // treats as live.
        if (this.UDRMClientOTTGetDuration() <= 0)
            return -1;
        switch (PlayMode) {
        case PLAY_MODE_M3U8_NOCHUNK:
        case PLAY_MODE_M3U8_CHUNK:
        case PLAY_MODE_HTTP_CHUNK:
            // Chunked modes seek by restarting: stop, store the position as the agent's initial
            // time, then start lastURL again. The result reflects only the offset call, and the
            // restart also re-arms needRestart and resets the stall timer.
            this.UDRMAgentOTTStop();
            result = sInstance.M3U8ChunkedAgentSetInitialPlaybackTime(position);
            UDRMAgentOTTStart("", "", "", "", this.lastURL,
                    "", 0);
            break;
        case PLAY_MODE_DIRECT:
        case PLAY_MODE_PROXY:
            // Direct and proxy seek in place. The media-player branch leaves result at 0.
            if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
                libMediaPlayer.UDRMClientOTTSetCurrentPlaybackTime(position);
            } else {
                result = sInstance.UDRMClientOTTSetCurrentPlaybackTime(position);
            }
            break;
        }
        return result;
    }

    /**
     * Unlike the seek above, this sets the starting offset without a duration check or a restart.
     * In chunked modes it takes effect at the next UDRMAgentOTTStart.
     */
    public int UDRMClientOTTSetInitialPlaybackTime(long position) {
        int result = 0;
        switch (PlayMode) {
        case PLAY_MODE_M3U8_NOCHUNK:
        case PLAY_MODE_M3U8_CHUNK:
        case PLAY_MODE_HTTP_CHUNK:
            result = sInstance.M3U8ChunkedAgentSetInitialPlaybackTime(position);
            break;
        case PLAY_MODE_DIRECT:
        case PLAY_MODE_PROXY:
            if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
                result = libMediaPlayer.UDRMClientOTTSetInitialPlaybackTime(position);
            } else {
                result = sInstance.UDRMClientOTTSetInitialPlaybackTime(position);
            }
            break;
        }

        return result;
    }

    public long UDRMClientOTTGetDuration() {
        // -1 stays as the result for any PlayMode outside 0 to 4. Chunked modes ask the agent,
        // whatever PlayerMode is.
        long result = -1;
        switch (PlayMode) {
        case PLAY_MODE_DIRECT:
        case PLAY_MODE_PROXY:
            if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
                result = libMediaPlayer.UDRMClientOTTGetDuration();
            } else {
                result = sInstance.UDRMClientOTTGetDuration();
            }
            break;
        case PLAY_MODE_M3U8_NOCHUNK:
        case PLAY_MODE_M3U8_CHUNK:
        case PLAY_MODE_HTTP_CHUNK:
            result = sInstance.M3U8ChunkedAgentGetDuration();
            break;

        }
        return result;
    }

    public int UDRMAgentDeviceLocalPath(String pchLocalPath) {
        return sInstance.UDRMAgentDeviceLocalPath(pchLocalPath);
    }

    public int UDRMAgentBindDevice(String pchAccountName,
            String pchAccountPassword, String pchMACAddr, String pchDeviceName) {
        return sInstance.UDRMAgentBindDevice(pchAccountName,
                pchAccountPassword, pchMACAddr, pchDeviceName);
    }

    public int UDRMAgentGetBindedDeviceList(String pchAccountName,
            byte[] devicelist) {
        return sInstance
                .UDRMAgentGetBindedDeviceList(pchAccountName, devicelist);
    }

    public int UDRMAgentUnbindDevice(String pchAccountName,
            String pchAccountPassword, String pchDRMID, String pchMACAddr,
            String pchDeviceName) {
        return sInstance.UDRMAgentUnbindDevice(pchAccountName,
                pchAccountPassword, pchDRMID, pchMACAddr, pchDeviceName);
    }

    public void UDRMAgentOTTPause() {
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            libMediaPlayer.UDRMAgentOTTPause();
        } else {
            // The engine path reads the engine's own duration, even in chunked modes, and skips
            // the pause when it is exactly 0. The media-player path always pauses.
            if (sInstance.UDRMClientOTTGetDuration() == 0L) {
                return;
            }
            sInstance.UDRMAgentOTTpause();
        }
    }

    /**
     * Video-output calls reach only the engine. In media-player mode they return -1 without
     * calling it.
     */
    public static int initVout() {
        int result = -1;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return result;
        } else {
            result = LibUDRMPlayer.initVout();
        }
        return result;
    }

    public static int resizeVout(int width, int height) {
        int result = -1;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return result;
        } else {
            result = LibUDRMPlayer.resizeVout(width, height);
        }
        return result;
    }

    /**
     * Unlike initVout and resizeVout, pause and resume forward whatever PlayerMode is.
     */
    public static int pauseVout(int width, int height) {
        return LibUDRMPlayer.pauseVout(width, height);
    }

    public static int resumeVout(int width, int height) {
        return LibUDRMPlayer.resumeVout(width, height);
    }

    public static int render() {
        int result = -1;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {

            return result;
        } else {
            result = LibUDRMPlayer.render();
        }
        return result;
    }

    public static int releaseVout() {
        int result = -1;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {

            return result;
        } else {
            result = LibUDRMPlayer.releaseVout();
        }
        return result;
    }

    /**
     * In media-player mode this returns -1 without calling the engine; the same pattern holds for
     * the backward-time, network-status, deinterlace and scale-mode setters below.
     */
    public int UDRMAgentOTTGetBufferingPostion() {
        int result = -1;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {

            return result;
        } else {
            result = sInstance.UDRMAgentOTTGetBufferingPostion();
        }
        return result;
    }

    public int getVideoWidth() {
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return libMediaPlayer.getVideoWidth();
        } else {
            return sInstance.getVideoWidth();
        }
    }

    public int getVideoHeight() {
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {

            return libMediaPlayer.getVideoHeight();
        } else {

            return sInstance.getVideoHeight();
        }
    }

    public int UDRMAgentGetDRMID(byte[] pchDRMID, int[] u32DRMID) {
        return sInstance.UDRMAgentGetDRMID(pchDRMID, u32DRMID);
    }

    public int UDRMAgentInitLog(int nLogType, int nLogLevel,
            String pchLogFileName) {
        return sInstance.UDRMAgentInitLog(nLogType, nLogLevel, pchLogFileName);
    }

    public int UDRMClientOTTSetBackwardTime(long BackwardTime_ms) {
        int result = -1;
        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return result;
        } else {
            result = sInstance.UDRMClientOTTSetBackwardTime(BackwardTime_ms);
        }
        return result;

    }

    public int UDRMClientOTTSetNetworkStatus(int bState) {
        int result = -1;

        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return result;
        } else {
            result = sInstance.UDRMAgentSetNetworkStatus(bState);
        }
        return result;
    }

    /**
     * Unlike UDRMClientOTTSetNetworkStatus, this forwards whatever PlayerMode is.
     */
    public int UDRMAgentSetNetworkStatus(int bState) {
        return sInstance.UDRMAgentSetNetworkStatus(bState);
    }

    public int UDRMClientOTTSetDeinterlace(int iState) {
        int result = -1;

        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return result;
        } else {
            result = sInstance.UDRMAgentSetDeinterlace(iState);
        }
        return result;
    }

    public static int UDRMClientOTTSetScaleMode(int iState) {
        int result = -1;

        if (PlayerMode == PLAYER_MODE_MEDIAPLAYER) {
            return result;
        } else {
            result = LibUDRMPlayer.SetScaleMode(iState);
        }
        return result;
    }

    public int UDRMClientUnbindAllDevice(String IPTVAssignedId,
            String IPTVPasswd) {
        return LibUDRMPlayer.UDRMClientUnbindAllDevice(IPTVAssignedId,
                IPTVPasswd);
    }

    public static int UDRMEPGSaveToFile(String file) {
        return LibUDRMPlayer.UDRMEPGSaveToFile(file);
    }

    public static int UDRMEPGLoadFromFile(String file) {
        return LibUDRMPlayer.UDRMEPGLoadFromFile(file);
    }

    public static int UDRMImageEnhancement(int nmode, int nde, int nsha, int nshm, double dstrength, int ncole, int nhist
            , double dbrightness, double dcontrast, double dhue, double dsaturation) {
        return LibUDRMPlayer.UDRMImageEnhancement(nmode, nde, nsha, nshm, dstrength, ncole, nhist, dbrightness
                , dcontrast, dhue, dsaturation);
    }

    public static void UDRMEPGGetPresentEventById(int iChan, byte[] buffer,
            int[] BufferLen) {
        LibUDRMPlayer.UDRMEPGGetPresentEventById(iChan, buffer, BufferLen);
    }

    public static void UDRMEPGGetFollowingEventById(int iChan, byte[] buffer,
            int[] BufferLen) {
        LibUDRMPlayer.UDRMEPGGetFollowingEventById(iChan, buffer, BufferLen);
    }

    public static void UDRMEPGFilePath(String url) {
        LibUDRMPlayer.UDRMEPGFilePath(url);
    }

    public static void nativeOnCreate() {
        LibUDRMPlayer.nativeOnCreate();
    }

    public static void nativeOnResume() {
        LibUDRMPlayer.nativeOnResume();
    }

    public static void nativeOnPause() {
        LibUDRMPlayer.nativeOnPause();
    }

    public static void nativeOnStop() {
        LibUDRMPlayer.nativeOnStop();
    }

    /**
     * Returns the agent's loopback port, or 0 or less on failure: -1 when init returns a negative
     * code, or else the last polled value if no port appears. The poll blocks the calling thread
     * for up to 50 retries of 50 ms, about 2.5 s.
     */
    private int StartM3u8ChunkAgent(String pchPlayURL) {
        int result = 0;
        int port = 0;
        int timeout = 50;
        result = sInstance.M3U8ChunkedAgentInit(pchPlayURL, 8098);
        if (result < 0) {
            return -1;
        }

        // poll for the local agent port, at most 50 times 50 ms
        port = sInstance.M3U8ChunkedAgentGetPort();
        while ((port <= 0) && (timeout > 0)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is printed and polling continues. The thread's interrupt status,
                // cleared by the exception, is not set again.
                e.printStackTrace();
            }
            port = sInstance.M3U8ChunkedAgentGetPort();
            timeout--;
        }
        return port;
    }

    /**
     * Called from every UDRMAgentOTTStop, so each stop also deinitializes the agent.
     */
    private int StopM3u8ChunkAgent() {
        return sInstance.M3U8ChunkedAgentDeinit();
    }

    public int UDRMPlayerGetLastError(byte[] pchErrorMsg, int[] u32ErrorMsgLength) {
        return sInstance.UDRMPlayerGetLastError(pchErrorMsg, u32ErrorMsgLength);
    }

    public static int StartM3u8TSSplitterServer(String originUrl, String mediaType, int nlocalServerPort, int ndata_inputsize, String infoPath) {
        return LibUDRMPlayer.StartM3u8TSSplitterServer(originUrl, mediaType, nlocalServerPort, ndata_inputsize, infoPath);
    }

    public static int StopM3u8TSSplitterServer() {
        return LibUDRMPlayer.StopM3u8TSSplitterServer();
    }

    public static int GetM3u8TSSplitterServerUriState() {
        return LibUDRMPlayer.GetM3u8TSSplitterServerUriState();
    }

    public int UDRMProgramSearchStartup(String szHost, int nPort,
            int nSearchThreadNumber, int nFreqMode, int nQAMMode,
            int nSymbolRate, int nTimeOut_s) {
        return sInstance.UDRMProgramSearchStartup(szHost, nPort,
                nSearchThreadNumber, nFreqMode, nQAMMode, nSymbolRate,
                nTimeOut_s);
    }

    public int UDRMProgramSearchShutdown(int nForceCloseServer) {
        return sInstance.UDRMProgramSearchShutdown(nForceCloseServer);
    }

    public int UDRMProgramSearchGetItemsJson(int nProgramBeginIndex,
            int nProgramEndIndex, byte[] pchProgramInfoJson,
            int[] u32ProgramInfoJsonLength, String pchQAMName) {
        return sInstance.UDRMProgramSearchGetItemsJson(nProgramBeginIndex,
                nProgramEndIndex, pchProgramInfoJson, u32ProgramInfoJsonLength,
                pchQAMName);
    }

    public int UDRMProgramSearchGetItemsJsonTotal(int nProgramBeginIndex,
            int nProgramEndIndex, byte[] pchProgramInfoJson,
            int[] u32ProgramInfoJsonLength, String pchQAMName) {
        return sInstance.UDRMProgramSearchGetItemsJsonTotal(nProgramBeginIndex,
                nProgramEndIndex, pchProgramInfoJson, u32ProgramInfoJsonLength,
                pchQAMName);
    }

    public int UDRMProgramSearchGetItemCount() {
        return sInstance.UDRMProgramSearchGetItemCount();
    }

    public int UDRMProgramSearchGetItemCountTotal() {
        return sInstance.UDRMProgramSearchGetItemCountTotal();
    }

    public float UDRMProgramSearchGetProcessingProgress() {
        return sInstance.UDRMProgramSearchGetProcessingProgress();
    }

    public void UDRMSearchLoadData(String file) {
        sInstance.UDRMSearchLoadData(file);
    }

    public void UDRMSearchSaveData(String file) {
        sInstance.UDRMSearchSaveData(file);
    }

    public static long GetNumberOfDataRecvFromWebServer() {
        return LibUDRMPlayer.GetNumberOfDataRecvFromWebServer();
    }

    /**
     * These static methods call instance methods on the shared sInstance.
     */
    public static int UDRMProgramSearchSetEnv(String pchAppName, String pchVersion, String machinSerial) {
        return sInstance.UDRMProgramSearchSetEnv(pchAppName, pchVersion, machinSerial);
    }

    public static int UDRMNetworkAdminConfigSave(String pchFileName) {
        return sInstance.UDRMNetworkAdminConfigSave(pchFileName);
    }

    public static int UDRMNetWorkAdminConfigRead(
            String pchFileName,
            byte[] pcCustomUri,
            int[] CustomUrilength,
            byte[] pcLocalUri,
            int[] LocalUrilength,
            byte[] pcMulticastUri,
            int[] MulticastUrilength,
            byte[] pcLinkMulticast, int[] LinkMulticastlength) {
        return sInstance.UDRMNetWorkAdminConfigRead(pchFileName, pcCustomUri, CustomUrilength, pcLocalUri, LocalUrilength,
                pcMulticastUri, MulticastUrilength, pcLinkMulticast, LinkMulticastlength);
    }

    public static int UDRMNetworkAdminLinkSet(int pchLinkMode, String pcConfigUri, String pcLinkUri) {
        return sInstance.UDRMNetworkAdminLinkSet(pchLinkMode, pcConfigUri, pcLinkUri);
    }

    public static int UDRMNetworkAmdinLinkIsMCReady() {
        return sInstance.UDRMNetworkAmdinLinkIsMCReady();
    }

    public static int UDRMNetworkAdminLinkGet(byte[] pchLinkUri, int[] u32Linklength) {
        return sInstance.UDRMNetworkAdminLinkGet(pchLinkUri, u32Linklength);
    }

    public static int UDRMNetworkAdminMulticastThreadExit() {
        return sInstance.UDRMNetworkAdminMulticastThreadExit();
    }

    public static int UDRMM3u8RecvDataFlag() {
        return sInstance.UDRMM3u8RecvDataFlag();
    }

    /**
     * Accepts any int, and applies to the next call on every instance. A change during playback
     * makes later position, duration and seek calls use the new routing while the current stream
     * was started under the old one.
     */
    public static void setPlayMode(int mode) {
        LibUDRM.PlayMode = mode;
    }

    /**
     * 0 routes playback to libMediaPlayer and 1 to the engine. It is shared by all instances, just
     * like PlayMode.
     */
    public static void setPlayerMode(int mode) {
        LibUDRM.PlayerMode = mode;
    }

    /**
     * The instance getters return the static values shared by all instances.
     */
    public int getPlayerMode() {
        return PlayerMode;
    }

    public int getPlayMode() {
        return PlayMode;
    }
}
