/* Stand-in for the ExoPlayer v1 player, which no registry serves: it takes renderers and reports states and positions, and decodes nothing. */
package com.google.android.exoplayer;

import android.content.Context;
import android.view.SurfaceView;

/** A surface view that keeps the video's aspect ratio. */
public class VideoSurfaceView extends SurfaceView {
    private float videoAspectRatio;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public void setVideoWidthHeightRatio(float widthHeightRatio) {
        if (videoAspectRatio != widthHeightRatio) {
            videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoAspectRatio > 0 && width > 0 && height > 0) {
            if (width > height * videoAspectRatio) {
                width = (int) (height * videoAspectRatio);
            } else {
                height = (int) (width / videoAspectRatio);
            }
            setMeasuredDimension(width, height);
        }
    }
}
