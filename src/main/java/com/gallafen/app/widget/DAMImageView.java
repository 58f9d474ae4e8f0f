package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * ImageView showing a server image through the app's image loader, decoded for the requested
 * width and height.
 */
public class DAMImageView extends ImageView {

    public DAMImageView(Context context) {
        super(context);
    }

    public DAMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DAMImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses the loader's default display options.
     */
    public void loadImage(String url, int width, int height) {
        loadImage(url, width, height, null);
    }

    /**
     * A load started before for this view is replaced by this one.
     */
    public void loadImage(String url, int width, int height, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options, new ImageSize(width, height), null, null);
    }

    public void clearImage() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageDrawable(null);
    }
}
