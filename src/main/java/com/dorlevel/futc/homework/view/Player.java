/*
 * Wraps one MediaPlayer for in-page audio. playUrl resets the player and prepares it
 * asynchronously, and onPrepared then starts playback. A Timer posts a progress update to the main
 * thread every second, and the update moves the SeekBar only while the player is prepared, playing
 * and not being held by the user. Errors forget the loaded address so the next playUrl reloads it.
 * stop cancels the timer and releases the player, after which the object can't be reused.
 */
package com.dorlevel.futc.homework.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 资源详情里的内嵌音频播放器：播放 playUrl 给出的地址，并每秒把播放位置画到 SeekBar 上
 * （SeekBar 的拖动由调用者经 mediaPlayer.seekTo 处理）。
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public MediaPlayer mediaPlayer;

    private final SeekBar skbProgress;
    /**
     * Timer ticks run on the Timer's own thread, so they pass through this main-looper handler
     * before touching the SeekBar.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timer timer = new Timer();
    /** 当前加载的地址；再次 playUrl 同一地址时从暂停处继续 */
    private String currentUrl;
    /** currentUrl 是否已准备好（准备期间 onPrepared 会自动开始播放） */
    private boolean prepared;

    public Player(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Starts at once and keeps ticking, even with nothing loaded, until stop cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(updateProgress);
            }
        }, 0, 1000);
    }

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // Skipped while the user drags, so the thumb isn't pulled back under the finger.
            if (mediaPlayer == null || !prepared || skbProgress.isPressed()) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // Long arithmetic: with max 1000 and 3,000,000 ms played of 6,000,000, the
                    // result is 500, but the int product 3,000,000,000 would overflow.
                    skbProgress.setProgress((int) ((long) skbProgress.getMax()
                            * mediaPlayer.getCurrentPosition() / duration));
                }
            }
        }
    };

    /**
     * 播放 url（如 file:///…/a.mp3 或 http 地址）；若正是暂停中的同一地址则继续播放。
     */
    public void playUrl(String url) {
        // Same address: resumes only once prepared; while it is still preparing, onPrepared will
        // start it anyway.
        if (url.equals(currentUrl)) {
            if (prepared) {
                mediaPlayer.start();
            }
            return;
        }
        try {
            prepared = false;
            // Cleared before the calls that can throw, so a failed load is never taken as the
            // current address.
            currentUrl = null;
            // reset returns the player to the idle state, the only state in which setDataSource is
            // allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync has been accepted; a thrown exception is printed and
            // leaves currentUrl null.
            currentUrl = url;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /** 停止并释放播放器（之后此对象不再可用） */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacks(updateProgress);
        // release 在任何状态下都可调用，并同时停止播放
        mediaPlayer.release();
        prepared = false;
        currentUrl = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar at the end, since the timer only moves it while playing.
        skbProgress.setProgress(skbProgress.getMax());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        // bufferingProgress is a percentage; with max 1000 and 40% buffered, the secondary
        // progress is 400.
        skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
    }

    /** 出错后忘掉当前地址，下次 playUrl 重新加载 */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        currentUrl = null;
        // reset brings the player back to idle so a later setDataSource works; returning true
        // marks the error handled, so onCompletion is not called.
        mp.reset();
        return true;
    }
}
