/*
 * Drives the player's own control bar: play/pause, a seek bar with current and total times, full
 * screen, close and an optional CC toggle, all found in the controls view given to the
 * constructor. show makes the bar visible, starts a once-a-second update loop and schedules hiding
 * after HIDE_TIMEOUT; any use of a control calls show again, which restarts both. update reads
 * position, length, buffering and play state from the PlayerControlHandlerInterface set by
 * setPlayerControl and does nothing while none is set or while the user drags the seek bar. Seek
 * starts and ends go to the VideoSeekListener, and close, full screen and play toggles to the
 * VideoControlCallback.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;

import java.util.Locale;

/**
 * The player's own controls: play/pause, the seek bar with the times, full screen, close and the
 * CC button. They show on a tap and hide after a while.
 */
public class VideoPlayerControlHandler {

    public enum ControlsType {
        /** An ad plays: it can't be sought. */
        TYPE_AD_PLAYING,
        /** The full screen player. */
        TYPE_MIXED_MEDIA,
        /** The player over an article: it can go full screen and be closed. */
        TYPE_INLINED
    }

    public interface VideoControlCallback {
        void toggleFullScreen();

        void onTogglePlay();

        void onCloseVideo();
    }

    public interface OnCCButtonChangeListener {
        void onCCOn();

        void onCCOff();
    }

    /** What the controls drive. */
    public interface PlayerControlHandlerInterface extends MediaController.MediaPlayerControl {
    }

    /**
     * Milliseconds the controls stay up after the last show.
     */
    private static final long HIDE_TIMEOUT = 3000;
    /**
     * Milliseconds between updates while the controls are visible.
     */
    private static final long UPDATE_PERIOD = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View controls;
    private final View closeButton;
    private final View fullScreenButton;
    private final Button playButton;
    private final SeekBar seekBar;
    private final TextView timeCurrent;
    private final TextView timeDuration;
    private final ToggleButton ccButton;
    private PlayerControlHandlerInterface playerControl;
    private OnCCButtonChangeListener ccListener;
    /**
     * True while the user drags the seek bar, so update does not move the thumb back to the
     * player's position mid-drag.
     */
    private boolean seeking;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            if (controls.getVisibility() == View.VISIBLE) {
                // The loop reschedules itself only while the controls are visible; hide also
                // removes any pending run.
                handler.postDelayed(this, UPDATE_PERIOD);
            }
        }
    };

    /**
     * The play/pause button starts and pauses the player control; a player control that keeps
     * its own play state (the native player's view) needs no onTogglePlay, any other gets it.
     */
    public VideoPlayerControlHandler(View controlsView, final VideoSeekListener seekListener,
            final VideoControlCallback callback, final boolean playerKeepsPlayState) {
        // Every id looked up here must exist in controlsView, since each view found is used at
        // once without a null check.
        controls = controlsView;
        closeButton = controlsView.findViewById(R.id.close_video);
        fullScreenButton = controlsView.findViewById(R.id.toggleFullScreenButton);
        playButton = (Button) controlsView.findViewById(R.id.controlButton);
        seekBar = (SeekBar) controlsView.findViewById(R.id.seekBar);
        timeCurrent = (TextView) controlsView.findViewById(R.id.time_current);
        timeDuration = (TextView) controlsView.findViewById(R.id.time_duration);
        ccButton = (ToggleButton) controlsView.findViewById(R.id.toggleSubtitleButton);
        // The CC button starts hidden and shows only through setCCButtonVisibility.
        ccButton.setVisibility(View.GONE);

        // A tap anywhere on the controls view shows the controls and restarts the hide timer.
        controlsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloseVideo();
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.toggleFullScreen();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerControl != null) {
                    // The current isPlaying state picks the action, so a tap pauses a playing
                    // video and starts any other.
                    if (playerControl.isPlaying()) {
                        playerControl.pause();
                    } else {
                        playerControl.start();
                    }
                    if (!playerKeepsPlayState) {
                        callback.onTogglePlay();
                    }
                }
                // Called even without a player control, so a tap always keeps the controls up for
                // another HIDE_TIMEOUT.
                show();
            }
        });
        ccButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ccListener != null) {
                    if (isChecked) {
                        ccListener.onCCOn();
                    } else {
                        ccListener.onCCOff();
                    }
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, the current time follows the thumb; progress is in
                    // milliseconds because update sets the bar's maximum to the duration in
                    // milliseconds.
                    timeCurrent.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                // Hiding is cancelled for the whole drag; show in onStopTrackingTouch schedules it
                // again.
                handler.removeCallbacks(hideRunnable);
                seekListener.onSeekStart(bar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Cleared before seeking so the next update shows the player's position again.
                seeking = false;
                if (playerControl != null) {
                    playerControl.seekTo(bar.getProgress());
                }
                seekListener.onSeekEnd(bar.getProgress());
                show();
            }
        });
    }

    public void setPlayerControl(PlayerControlHandlerInterface playerControl) {
        this.playerControl = playerControl;
        // Refreshes the bar at once with the new control's values rather than waiting for the next
        // show.
        update();
    }

    /** Shows the controls for a while. */
    public void show() {
        controls.setVisibility(View.VISIBLE);
        // Removing before posting keeps a single update loop even when show is called many times
        // in a row.
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
        handler.removeCallbacks(hideRunnable);
        // Each show cancels the pending hide, so the controls disappear HIDE_TIMEOUT after the
        // last show.
        handler.postDelayed(hideRunnable, HIDE_TIMEOUT);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(updateRunnable);
        controls.setVisibility(View.GONE);
    }

    /** Shows the player's position, length and state. */
    public void update() {
        if (playerControl == null || seeking) {
            return;
        }
        // A negative duration is shown as 0, which also makes the seek bar's maximum 0.
        int duration = Math.max(playerControl.getDuration(), 0);
        int position = playerControl.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The buffered part is drawn in milliseconds: e.g. a 120,000 ms video 25% buffered gives
        // 120000 * 25 / 100 = 30,000.
        seekBar.setSecondaryProgress(duration * playerControl.getBufferPercentage() / 100);
        timeCurrent.setText(formatTime(position));
        timeDuration.setText(formatTime(duration));
        playButton.setText(playerControl.isPlaying() ? "Pause" : "Play");
    }

    public void setEnabled(boolean enabled) {
        // The close button is left as it is, so it stays usable when the others are turned off.
        playButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        fullScreenButton.setEnabled(enabled);
        ccButton.setEnabled(enabled);
    }

    public void showControls(ControlsType type) {
        boolean inlined = type == ControlsType.TYPE_INLINED;
        // Ad playing: close shown, full screen hidden, seek bar invisible but still taking its
        // space. Mixed media: close and full screen hidden, seek bar shown. Inlined: all three
        // shown.
        closeButton.setVisibility(inlined || type == ControlsType.TYPE_AD_PLAYING ? View.VISIBLE : View.GONE);
        fullScreenButton.setVisibility(inlined ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(type == ControlsType.TYPE_AD_PLAYING ? View.INVISIBLE : View.VISIBLE);
    }

    public void setCCButtonOn(boolean on) {
        // setChecked fires the checked-change listener when the state changes, so this also calls
        // onCCOn or onCCOff if a listener is set.
        ccButton.setChecked(on);
    }

    public void setCCButtonVisibility(int visibility) {
        ccButton.setVisibility(visibility);
    }

    public void setSubtitleChangeListener(OnCCButtonChangeListener listener) {
        this.ccListener = listener;
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        // Minutes are not wrapped into hours: 125,000 ms gives "2:05" and 3,725,000 ms gives
        // "62:05"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
