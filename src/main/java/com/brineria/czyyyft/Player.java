/*
 * Wraps one MediaPlayer and reports playback progress through two periodic timer tasks. playUrl
 * schedules the first every 100 ms, and it asks handleProgress to refresh a SeekBar, a time
 * TextView and the time callback. playUrl2 schedules the second every 200 ms, and it asks
 * handleProgress2 only to call the callback. The tasks run on Timer threads and pass their work to
 * Handlers, so the views are touched on the thread whose Looper built the Player. stop() releases
 * the player and cancels both timers for good.
 */
package com.brineria.czyyyft;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener {
    public MediaPlayer mediaPlayer; // 媒体播放器
    private SeekBar seekbar;//播放进度条

    private TextView time_view;//播放时间显示

    /**
     * Receives the position and duration in milliseconds as MediaPlayer returns them, and is
     * called on the Handler's thread.
     */
    public interface OnMediaPlayTimeUpdater {
        void timeUpdater(int time, int duration);//播放器时长回调
    }

    /**
     * Set once a task has been scheduled, because Timer refuses to schedule the same TimerTask
     * twice; stop() also sets both flags.
     */
    private boolean is_timer = false;//计时器是否已启动
    private boolean is_timer2 = false;//计时器2是否已启动
    private Timer mTimer2;//计时器2
    private Timer mTimer;//计时器
    private OnMediaPlayTimeUpdater onMediaPlayTimeUpdater;


    /**
     * Creates mTimer, the timer playUrl schedules on. If MediaPlayer construction throws, the
     * exception is logged and mediaPlayer stays null, which the other methods check.
     */
    public Player() {
        try {
            mTimer = new Timer();
            mediaPlayer = new MediaPlayer(); // 初始化
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    /**
     * Sets the seek bar and the player only; this constructor creates no timer.
     */
    public Player(SeekBar seekbar) {
        this.seekbar = seekbar;
        try {
            mediaPlayer = new MediaPlayer(); // 初始化
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }

    /**
     * The argument is never read. This constructor differs from the no-argument one only in
     * creating mTimer2, which playUrl2 schedules on, in place of mTimer.
     */
    public Player(Boolean timeupdater) {
        try {
            mTimer2 = new Timer();
            mediaPlayer = new MediaPlayer(); // 初始化
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
    }


    public void setSkbProgress(SeekBar skbProgress) {
        this.seekbar = skbProgress;
    }
    public void setTimeView(TextView time_view) {
        this.time_view = time_view;
    }

    public void setOnMediaPlayTimeUpdater(OnMediaPlayTimeUpdater onMediaPlayTimeUpdater) {
        this.onMediaPlayTimeUpdater = onMediaPlayTimeUpdater;
    }

    /**
     * Polls every 100 ms on the timer thread and skips while the user holds the seek bar, so a
     * drag is not overwritten by playback progress.
     */
    TimerTask mTimerTask = new TimerTask() {
        public void run() {
            // stop() takes the same lock, so it cannot null or release the player between the
            // check and the use.
            synchronized (Player.this) {
                MediaPlayer player = mediaPlayer;
                if (player == null)
                    return;
                if (player.isPlaying() && seekbar.isPressed() == false) {
                    handleProgress.sendEmptyMessage(0);
                }
            }
        }
    };
    /**
     * Polls like mTimerTask but every 200 ms and with no seek bar check, so it works when no
     * SeekBar is set.
     */
    TimerTask mTimerTask2 = new TimerTask() {
        public void run() {
            synchronized (Player.this) {
                MediaPlayer player = mediaPlayer;
                if (player == null)
                    return;
                if (player.isPlaying()) {
                    handleProgress2.sendEmptyMessage(0);
                }
            }
        }
    };

    /**
     * Built during field initialisation with the no-argument Handler constructor, so it is bound
     * to the Looper of the thread that constructs the Player; it only forwards position and
     * duration.
     */
    Handler handleProgress2 = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (onMediaPlayTimeUpdater != null) {
                onMediaPlayTimeUpdater.timeUpdater(position, duration);
            }
        }
    };
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (onMediaPlayTimeUpdater != null) {
                onMediaPlayTimeUpdater.timeUpdater(position, duration);
            }

            // The text and bar wait until the duration is known and positive, which also keeps the
            // division below from being by zero.
            if (duration > 0) {
                // Milliseconds are cut to whole seconds first: 30500 ms and 120000 ms give
                // "00:30/02:00".
                String positionS=secToTime(position/1000),durationS=secToTime(duration/1000);
                time_view.setText(positionS + "/" + durationS);

                // The product is taken as a long so that max times position cannot overflow an
                // int; with max 100, position 30000 and duration 120000, the bar is set to 25.
                long pos = (long) seekbar.getMax() * position / duration;
                seekbar.setProgress((int) pos);
            }
        }
    };

    /**
     * reset() lets the same player take a new URL from whatever state it was in. prepare() is
     * synchronous, so this call blocks until the source is ready. Errors are printed, and playback
     * then does not start.
     */
    public  void playUrl(String url) {
        if (!is_timer) {
            mTimer.schedule(mTimerTask, 0, 100);
            is_timer = true;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();// 准备
                mediaPlayer.start();
            } catch (IllegalArgumentException | IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Works like playUrl but on the 200 ms timer, and it prepares without calling start(), so
     * starting playback is left to the caller.
     */
    public  void playUrl2(String url) {
        if (!is_timer2) {
            mTimer2.schedule(mTimerTask2, 0, 200);
            is_timer2 = true;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();// 准备
            } catch (IllegalArgumentException | IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    /**
     * After this, mediaPlayer is released and null, the timers are cancelled, and the playUrl
     * methods do nothing.
     */
    public synchronized void stop() {
        // Playback is stopped before release(). Setting the field to null afterwards is what every
        // null check in this class relies on.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTimer != null)
            mTimer.cancel();
        if (mTimer2 != null)
            mTimer2.cancel();
        // A cancelled timer takes no task, so playUrl must not schedule again.
        is_timer = is_timer2 = true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        seekbar.setSecondaryProgress(percent);
        int currentProgress = seekbar.getMax()
                * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
        Log.e(currentProgress + "% play", percent + "% buffer");
    }

    /**
     * Restarts playback whenever a seek finishes, even if the player was paused before the seek.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mediaPlayer.start();
    }

    /**
     * Takes whole seconds. Under one hour the result is mm:ss, for example 125 gives "02:05".
     * Otherwise it is hh:mm:ss: 3725 gives 62 minutes, then hour 1, minute 2, second 5, so
     * "01:02:05". Zero or negative input gives "00:00".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // From 360000 seconds (100 hours) on, the result is capped.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }
    /**
     * Pads 0 to 9 to two digits; negative values and values of 10 or more come back unpadded.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }
}
