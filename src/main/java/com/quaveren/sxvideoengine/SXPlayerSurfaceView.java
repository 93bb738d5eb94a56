/*
 * Hosts a template player on a SurfaceView and sizes the view to the template's aspect ratio.
 * setTemplate records the template size, fixes the surface buffer to it, and stops and replaces
 * any earlier player. The player is bound to the surface only in surfaceCreated, through
 * openVideo. When the surface is destroyed, the playing state is saved and the player paused, so a
 * recreated surface resumes playback. The listener from setPlayCallback is reapplied to every new
 * player.
 */
package com.quaveren.sxvideoengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class SXPlayerSurfaceView extends SurfaceView {

    public SXTemplatePlayer mTemplatePlayer;
    public SXTemplatePlayer.PlayStateListener mListener;
    public SurfaceHolder mSurfaceHolder;
    public int mTemplateWidth;
    public int mTemplateHeight;
    /**
     * Set only while a player exists; it holds whether playback was running when the surface was
     * destroyed.
     */
    public boolean mPlaying;
    public static final String TAG = "SXSurfaceView";

    public SXPlayerSurfaceView(Context context) {
        this(context, null);
    }

    public SXPlayerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SXPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registering here, in the constructor the other two delegate to, gives every inflation
        // path the surface lifecycle hooks.
        getHolder().addCallback(mSHCallback);
    }

    public SXTemplatePlayer getPlayer() {
        return mTemplatePlayer;
    }

    public SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        }

        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            openVideo();
            if (mPlaying) {
                mTemplatePlayer.start();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mTemplatePlayer != null) {
                mPlaying = mTemplatePlayer.isPlaying();
                // Pausing here and restarting in surfaceCreated keeps the player from rendering
                // while no surface exists.
                mTemplatePlayer.pause();
            }
        }
    };

    private void openVideo() {
        if (mTemplatePlayer != null && mSurfaceHolder != null) {
            mTemplatePlayer.setDisplay(mSurfaceHolder);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Fit the template's aspect ratio inside the available bounds
        if (mTemplateWidth > 0 && mTemplateHeight > 0) {
            // Compares aspect ratios by cross-multiplying. A 1080x1920 template in 1000x1000 gives
            // 1,080,000 < 1,920,000, so width becomes 1000*1080/1920 = 562; a 1920x1080 template
            // takes the else branch and gets height 562.
            if (mTemplateWidth * heightSize < widthSize * mTemplateHeight) {
                widthSize = heightSize * mTemplateWidth / mTemplateHeight;
            } else {
                heightSize = widthSize * mTemplateHeight / mTemplateWidth;
            }
            setMeasuredDimension(widthSize, heightSize);
        } else {
            // Until a template with a nonzero size is set, measurement falls back to SurfaceView's
            // default.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setPlayCallback(SXTemplatePlayer.PlayStateListener listener) {
        mListener = listener;
        if (mTemplatePlayer != null) {
            mTemplatePlayer.setPlayCallback(listener);
        }
    }

    public SXTemplatePlayer setTemplate(SXTemplate template) {
        if (template.mainCompWidth() != mTemplateWidth || template.mainCompHeight() != mTemplateHeight) {
            mTemplateWidth = template.mainCompWidth();
            mTemplateHeight = template.mainCompHeight();
            if (mTemplateWidth != 0 && mTemplateHeight != 0) {
                // Fixes the surface buffer at the template's pixel size, apart from the measured
                // view size.
                getHolder().setFixedSize(mTemplateWidth, mTemplateHeight);
            }
        }
        if (mTemplatePlayer != null) {
            mTemplatePlayer.stop();
            // The previous player is stopped before the field is replaced.
            mTemplatePlayer = new SXTemplatePlayer(template, null);

        } else {
            mTemplatePlayer = new SXTemplatePlayer(template, null);
        }

        // Reapplies the stored listener, so a callback set before setTemplate still reaches the
        // new player.
        mTemplatePlayer.setPlayCallback(mListener);
        // The new player gets its display only through surfaceCreated, and this hide-then-show is
        // the step this method takes toward that.
        setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);

        return mTemplatePlayer;
    }

}
