/*
 * VideoView that measures itself to keep the video's aspect ratio. The video's pixel size comes
 * from setVideoSize or, in setVideoURI, from the file's metadata. onMeasure then shrinks one side
 * of the default measured size so the box matches that ratio.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private int videoWidth;
    private int videoHeight;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    /**
     * Does not request a new layout, so the size applies at the next measure pass.
     */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // When either dimension is unknown (0), the default size is used unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            // Comparing cross products avoids division. For a 1920x1080 video in a 1080x1920
            // space, 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 and width stays
            // 1080.
            if ( videoWidth * height > width * videoHeight ) {
                height = width * videoHeight / videoWidth;
            } else if ( videoWidth * height < width * videoHeight ) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // If the metadata lacks a dimension, parseInt throws. The retriever is still released,
            // but super.setVideoURI is not reached.
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing more to free.
            }
        }
        super.setVideoURI(uri);
    }
}
