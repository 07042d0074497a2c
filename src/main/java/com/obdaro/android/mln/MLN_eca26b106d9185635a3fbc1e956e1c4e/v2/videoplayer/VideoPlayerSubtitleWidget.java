/*
 * Shows subtitle text for a MediaPlayer video inside a TextView. setDefaultSubtitleStyle sets the
 * look. loadSubtitleTrack reads the player's track list and picks one timed-text track with
 * findBestSubtitleTrack. It then selects that track and installs a listener that writes each
 * incoming cue into this view. Track selection and the listener need API 16 (Jelly Bean); on older
 * devices nothing is loaded and false is returned.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.R;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.common.Logger;

import java.util.Locale;

public class VideoPlayerSubtitleWidget extends TextView {

    public VideoPlayerSubtitleWidget(Context context) {
        super(context);
    }

    public VideoPlayerSubtitleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerSubtitleWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call before showing subtitles. getDimension already returns pixels, so the size is set with
     * COMPLEX_UNIT_PX to avoid a second scaling. The padding is the same dimension cast down to
     * whole pixels on all four sides.
     */
    public void setDefaultSubtitleStyle() {
        setMaxLines(3);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.video_subtitles_textSize));
        setShadowLayer(2.0f, 2.0f, 2.0f, Color.BLACK);
        setGravity(Gravity.CENTER);
        final int subtitlesPadding = (int)getResources().getDimension(R.dimen.video_subtitles_padding);
        setPadding(subtitlesPadding, subtitlesPadding, subtitlesPadding, subtitlesPadding);
    }

    /**
     * @param mp - media player instance
     * @return true - when successfully load subtitle track
     */
    @SuppressLint("NewApi")
    public boolean loadSubtitleTrack(final MediaPlayer mp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // -1 means no track. It stays -1 if reading the track list throws, and the method then
            // returns false without selecting a track or installing a listener.
            int subtitleTrackIndex = -1;
            try {
                subtitleTrackIndex = findBestSubtitleTrack(mp.getTrackInfo());
            } catch (Exception e) {
                Logger.logDebug(e.getMessage());
            }
            if (subtitleTrackIndex >= 0) {
                Logger.logDebug("selected subtitle track[" + subtitleTrackIndex + "]");
                mp.selectTrack(subtitleTrackIndex);

                mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                    public void onTimedText(final MediaPlayer mp,final TimedText text) {
                        // A null cue or null text is shown as the empty string, which clears the
                        // previous subtitle rather than leaving it on screen.
                        String subtitles = "";
                        if (text != null && text.getText() != null) {
                            subtitles = text.getText();
                        }
                        Logger.logDebug("subtitle: " + subtitles);
                        setText(subtitles);
                    }
                });
            }
            return subtitleTrackIndex >= 0;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public boolean loadSubtitleTrackExoPlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }
        return false;
    }

    @SuppressLint("NewApi")
    private int findBestSubtitleTrack(final MediaPlayer.TrackInfo[] trackInfo) {
        // Scores each timed-text track: 4 if its language matches the default locale, plus 1 if it
        // is English. A later track needs a strictly higher score to replace the choice, so the
        // first of equal tracks wins. Example: locale French, tracks [0 English, 1 French, 2
        // French] score 1, 4, 4, so 1 is returned; with an English locale an English track scores
        // 5. Returns -1 when no timed-text track exists.
        int result = -1;
        int score, max = -1;

        final Locale preferredLocale = Locale.getDefault();
        for (int i = 0; i < trackInfo.length; i++) {
            logTrack(i, trackInfo[i]);
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                score = 0;
                String language = trackInfo[i].getLanguage();

                // Accepts either the two-letter or the three-letter language code. A locale with
                // an empty language lets every track match, so English then decides the choice.
                final boolean languageMatchesPreferredLocaleValue = (preferredLocale == null ||
                                                               preferredLocale.getLanguage().equals("") ||
                                                               preferredLocale.getISO3Language().equals(language) ||
                                                               preferredLocale.getLanguage().equals(language));
                final boolean englishLanguage = (Locale.ENGLISH.getISO3Language().equals(language) || Locale.ENGLISH.getLanguage().equals(language));

                if (languageMatchesPreferredLocaleValue) {
                    score += 4;
                }
                if (englishLanguage) {
                    score++;
                }
                if (score > max) {
                    max = score;
                    result = i;
                }
            }
        }

        return result;
    }

    @SuppressLint("NewApi")
    private void logTrack(final int trackIndex,final MediaPlayer.TrackInfo track) {
        // The log line is built only when debug logging is on, so scanning the tracks does no
        // extra string work otherwise.
        if (Logger.isDebugEnabled()) {
            final StringBuilder sbld = new StringBuilder();
            sbld.append("track[").append(trackIndex).append("]: ");
            switch (track.getTrackType()) {
                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    sbld.append("TYPE_AUDIO");
                    break;

                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                    sbld.append("TYPE_TIMEDTEXT");
                    break;

                case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    sbld.append("TYPE_VIDEO");
                    break;

                default:
                    sbld.append("TYPE_UNKNOWN");
            }
            sbld.append(" language:").append(track.getLanguage());
            Logger.logDebug(sbld.toString());
        }
    }
}
