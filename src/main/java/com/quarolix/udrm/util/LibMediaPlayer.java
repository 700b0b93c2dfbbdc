/*
 * Wraps one Android MediaPlayer behind a small play-state machine for a single URL. The state
 * integer changes both through calls and through listener callbacks. UDRMAgentOTTStart resets the
 * player, registers every listener, sets the source and surface, and starts async preparation.
 * onPrepared then starts playback and applies any pending start offset. onInfo sets the buffering
 * and live flags, which change what the state, position and duration getters report. setDisplay
 * must come before UDRMAgentOTTStart, since the surface is handed over only there.
 */
package com.quarolix.udrm.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.SurfaceHolder;

public class LibMediaPlayer {
    /**
     * Read only in UDRMAgentOTTStart, so a surface set later takes effect on the next start.
     */
    SurfaceHolder mHolder;

    /**
     * BUFRRING is never stored in playState. UDRMAgentOTTGetPlayState reports it in place of
     * PLAYING while isBuffering is set.
     */
    public final static int PLAY_STATE_NoTHINGSPECIAL = 0;
    public final static int PLAY_STATE_OPENING = 1;
    public final static int PLAY_STATE_BUFRRING = 2;
    public final static int PLAY_STATE_PLAYING = 3;
    public final static int PLAY_STATE_PAUSED = 4;

    public final static int PLAY_STATE_STOPPED = 5;
    public final static int PLAY_STATE_ENDED = 6;
    public final static int PLAY_STATE_ERROR = 7;
    public final static int PLAY_STATE_FATAL_ERROR = 8;


    /**
     * isLive is set by MEDIA_INFO_NOT_SEEKABLE, and isBuffering by the buffering start and end
     * infos. UDRMAgentOTTStart clears both.
     */
    private boolean isLive = false;
    private boolean isBuffering = false;
    MediaPlayer mediaPlayer;
    private int playState = PLAY_STATE_NoTHINGSPECIAL;
    /**
     * A one-shot seek offset in milliseconds, applied and cleared in onPrepared.
     */
    private long initalPlayBackTime = 0;

    public LibMediaPlayer() {
    	mediaPlayer =new MediaPlayer();
        playState = PLAY_STATE_NoTHINGSPECIAL;
    }

    public void setDisplay(SurfaceHolder surfaceHolder) {
        mHolder = surfaceHolder;
    }

    /**
     * reset() clears any earlier source, so this can be called again for a new URL from any state.
     * OPENING is set before prepareAsync so that onPrepared will start playback. An exception
     * here, for example from setDataSource, leaves FATAL_ERROR and no preparation.
     */
    public void UDRMAgentOTTStart(final String pchAccountName, final String pchAccountPassword, final String pchMACAddr,
                                  final String pchDeviceName, final String pcOTTPlayUrl, final String pchAuthorizationURL,
                                  final int instance) {
        try {
            isLive = false;
            isBuffering = false;
            playState = PLAY_STATE_NoTHINGSPECIAL;
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setOnBufferingUpdateListener();
            setOnErrorListener();
            setOnVideoSizeChangedListener();
            setOnSeekCompleteListener();
            setOnCompletionListener();
            setOnPreparedListener();
            setOnInfoListener();
            playState = PLAY_STATE_OPENING;
            mediaPlayer.setDataSource(pcOTTPlayUrl);
            mediaPlayer.setDisplay(mHolder);
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
        	playState = PLAY_STATE_FATAL_ERROR;
            e.printStackTrace();
        }

    }

    /**
     * Toggles between PLAYING and PAUSED. In any other state, such as OPENING or ENDED, the call
     * does nothing.
     */
    public void UDRMAgentOTTPause() {
        if (playState == PLAY_STATE_PLAYING) {
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSED;
        } else if (playState == PLAY_STATE_PAUSED) {
            mediaPlayer.start();
            playState = PLAY_STATE_PLAYING;
        }
    }

    public void UDRMAgentOTTStop() {
        // MediaPlayer.stop() throws unless playback was prepared, so it is called only then;
        // reset() below works in any state.
        if (playState == PLAY_STATE_PLAYING || playState == PLAY_STATE_PAUSED || playState == PLAY_STATE_ENDED)
            mediaPlayer.stop();
        // After reset the player has no source, so only UDRMAgentOTTStart can play again.
        mediaPlayer.reset();
        playState = PLAY_STATE_STOPPED;
        isBuffering = false;
    }


    /**
     * A paused player that is also buffering reports PAUSED, because only PLAYING is swapped for
     * BUFRRING.
     */
    public int UDRMAgentOTTGetPlayState() {
        return (playState == PLAY_STATE_PLAYING && isBuffering) ? PLAY_STATE_BUFRRING : playState;
    }

    public long UDRMClientOTTGetCurrentPlaybackTime() {

        // Returns the position in milliseconds, or 0 for a stream flagged as not seekable.
        return isLive ? 0 : mediaPlayer.getCurrentPosition();
    }

    public long UDRMClientOTTGetDuration() {
    	return isLive ? 0 : mediaPlayer.getDuration();
    }

    /**
     * The cast to int keeps only the low 32 bits, so values past Integer.MAX_VALUE ms wrap. Calls
     * are ignored once isLive is set.
     */
    public void UDRMClientOTTSetCurrentPlaybackTime(long milisecCurrent) {
    	if (!isLive)
    		mediaPlayer.seekTo((int) milisecCurrent);
    }
    
    /**
     * The offset is used only by the next onPrepared. Setting it after preparation waits for the
     * following start. The method always returns 0.
     */
    public int UDRMClientOTTSetInitialPlaybackTime(long milisecOffset) {
        initalPlayBackTime = milisecOffset;
        return 0;
    }

    public void setOnBufferingUpdateListener() {
        mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
    }

    public void setOnErrorListener() {
        mediaPlayer.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	// An error after stop keeps STOPPED. Returning true keeps MediaPlayer from calling
            	// onCompletion next, which would set ENDED.
            	if (playState != PLAY_STATE_STOPPED)
            		playState = PLAY_STATE_ERROR;
                // This listener is registered on every start, and isLive, isBuffering and
                // playState are not changed here.
                return true;
            }
        });
    }

    public void setOnVideoSizeChangedListener() {
        mediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
    }

    public void setOnSeekCompleteListener() {
        mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });
    }

    public void setOnCompletionListener() {
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // From ENDED, UDRMAgentOTTStop still calls stop() before reset().
                playState = PLAY_STATE_ENDED;
            }
        });
    }

    public void setOnPreparedListener() {
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Acts only in OPENING, so a prepared callback that arrives after a stop, with
                // playState STOPPED, does not start playback.
                if (playState == PLAY_STATE_OPENING) {
                    mediaPlayer.start();
                    // The seek runs after start. An offset of 30000 seeks to 30 s and is then
                    // cleared, so later starts begin at 0 unless it is set again. The seek is
                    // skipped if isLive is already set.
                    if (initalPlayBackTime > 0) {
                    	UDRMClientOTTSetCurrentPlaybackTime(initalPlayBackTime);
                        initalPlayBackTime = 0;
                    }
                    playState = PLAY_STATE_PLAYING;
                }
            }
        });
    }

    public void setOnInfoListener() {
        mediaPlayer.setOnInfoListener(new OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        isBuffering = true;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        isBuffering = false;
                        break;
                    // Sets isLive until the next UDRMAgentOTTStart, which disables seeking,
                    // position and duration.
                    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        isLive = true;
                        break;
                    default:
                        break;
                }
                // Returning false marks the info as not handled.
                return false;
            }
        });
    }

    /**
     * MediaPlayer returns 0 for width and height until the video size is known, or when there is
     * no video track.
     */
    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }
}
