/*
 * A FrameLayout that shows an image in a child ImageView, with an optional indeterminate progress
 * spinner on top, and loads bitmaps for a RequestSource through ImageRequestService. loadImage
 * first tries a direct cache read; on a miss it marks the view LOADING and registers the shared
 * requestListener, whose callbacks post results through updateWithDelay to a Handler. Each visible
 * change ends in update, which bumps updateId, records status, image and source, detaches any
 * pending request, applies the mask processor, toggles the spinner and notifies the status
 * listener. Detaching from the window while loading marks the view INTERRUPTED, and reattaching
 * reloads that source.
 */
package com.pelderix.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.pelderix.android.graphics.Size;
import com.pelderix.android.image.ImageCache;
import com.pelderix.android.service.BaseRequestService;
import com.pelderix.android.service.ImageRequestService;
import com.pelderix.android.service.RequestSource;
import com.pelderix.android.service.UrlRequestSource;
import com.pelderix.android.util.Logger;

/**
 * LoaderImageView supports setting image on a separate thread as well
 * spinner and activity indicator.
 */
public class LoaderImageView extends FrameLayout {
    private static final String LOG_TAG = "LoaderImageView";

    /**
     * Static and shared by every instance; filled once by the first instance built outside edit
     * mode, then read for the bounds fallback, sized cache lookups and drawable density.
     */
    protected static DisplayMetrics metrics;

    /**
     * Drives the reload decisions in setImageUrl and setImageSource, the attach and detach
     * handling, and spinner visibility.
     */
    private ImageStatus imageStatus = ImageStatus.INITIAL;

    private ImageView imageView;

    private Drawable image;

    private RequestSource imageSource;

    /**
     * The pending service request, if any; it is cleared with its listener removed on success,
     * error, detach and every update, so a replaced request no longer calls back into this view.
     */
    private BaseRequestService.Request<ImageRequestService.ImageRequestListener> imageRequest;

    private ImageStatusChangeListener statusChangeListener;

    private ImageRequestService imageRequestService;

    /**
     * Incremented in update; updateWithDelay stamps each message with the current value in arg1,
     * and the handler drops messages whose stamp no longer matches.
     */
    private int updateId; // used to skip stale delayed updates

    /**
     * When true, requests use the measured size, falling back per dimension to the screen size
     * while the view is unmeasured.
     */
    private boolean optimizeImageSize = true;

    /**
     * Milliseconds; when above zero, cached or directly set images first show LOADING and are
     * applied only after this delay.
     */
    private long updateDelay = 0;

    private boolean showSpinner = true;

    private View spinnerView;

    /**
     * When true, loadImage checks the cache synchronously before queuing a request with the
     * service.
     */
    private boolean directCacheAccess = true;

    private boolean directCacheMemoryOnly = true;

    private boolean directCacheAnyScale = false;

    private ImageMaskProcessor imageMaskProcessor;

    /**
     * One listener instance serves every request, so removeListener(requestListener) detaches
     * exactly this view from a request.
     */
    private final ImageRequestService.ImageRequestListener requestListener = new ImageRequestService.ImageRequestListener() {

        @Override
        public boolean isRequestAccepted(RequestSource source) {
            // Results for a source other than the current imageSource are rejected, for example
            // after the URL was changed mid-load.
            return source.equals(imageSource);
        }
        @Override
        public void onRequestSuccess(RequestSource source, Bitmap bitmap) {
            imageRequest = null;
            Drawable newImage = createDrawable(bitmap);
            // prepare is false because the status is already LOADING; the result still goes
            // through the handler, so it is applied from the handler's message queue and can be
            // dropped if a newer update comes first.
            updateWithDelay(ImageStatus.COMPLETE, newImage, source, false);
        }

        @Override
        public void onRequestError(RequestSource source, Exception e) {
            imageRequest = null;
            Logger.error(LOG_TAG, "Failed to load image: " + source.getUrl(), e);
            updateWithDelay(ImageStatus.FAILED, null, source, false);
        }

        // Example: an unmeasured width with a measured height of 300 on a 1080x1920 screen gives
        // bounds of 1080x300.
        @Override public Size getImageViewBounds() {
            Size size;
            if (optimizeImageSize) {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (width <= 0) width = metrics.widthPixels;
                if (height <= 0) height = metrics.heightPixels;
                size = new Size(width, height);
            } else {
                size = new Size(metrics.widthPixels, metrics.heightPixels);
            }
            return size;
        }

        @Override public boolean isPreferLowerScaleSample() {
            // A lower scale sample is preferred only for CENTER_CROP.
            return imageView.getScaleType() == ScaleType.CENTER_CROP;
        }
    };

    /**
     * Constants travel inside Handler messages by ordinal and are recovered with values().
     */
    public static enum ImageStatus {
        INITIAL,
        LOADING,
        COMPLETE,
        FAILED,
        NO_IMAGE,
        INTERRUPTED
    };

    /**
     * Listener interface which allows to respond to image status change event.
     */
    public static interface ImageStatusChangeListener {
        public void onImageStatusChanged(LoaderImageView view, ImageStatus imageStatus);
    }

    /**
     * Applied in update to each non-null drawable; the image field keeps the unmasked drawable.
     */
    public static interface ImageMaskProcessor {
        public Drawable processWithMask(LoaderImageView view, Drawable image);
    }

    private final static int MESSAGE_ID_UPDATE = 100;

    private final Handler imageLoadedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A mismatch means update ran after this message was posted, so this older result is
            // discarded.
            if (msg.arg1 == updateId) {
                final Object[] array = (Object[]) msg.obj;
                // Index 0 holds the source and index 1 the drawable, matching the array built in
                // updateWithDelay.
                update(ImageStatus.values()[msg.arg2], (Drawable) array[1], (RequestSource) array[0]);
            } else if (Logger.isVerboseEnabled()) {
                Logger.verbose(LOG_TAG,
                        "Seems like image updated while waiting for handler, so skipping updating image");
            }
            return true;
        }
    });

    public LoaderImageView(Context context) {
        super(context);
        instantiate(context, null, null);
    }

    /**
     * Attributes are read without a namespace; scaleType must be an exact constant name such as
     * CENTER_CROP, since ScaleType.valueOf throws on any other string.
     */
    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String scaleType = null;
        String imageUrl = null;

        imageUrl = attrs.getAttributeValue(null, "url");
        scaleType = attrs.getAttributeValue(null, "scaleType");
        // The current field values serve as defaults, and all flags must be read before
        // instantiate, which uses showSpinner and may start the initial load.
        optimizeImageSize = attrs.getAttributeBooleanValue(null, "optimizeImageSize", optimizeImageSize);
        updateDelay = attrs.getAttributeIntValue(null, "updateDelay", (int)updateDelay);
        showSpinner = attrs.getAttributeBooleanValue(null, "showSpinner", showSpinner);
        directCacheAccess = attrs.getAttributeBooleanValue(null, "directCacheAccess", directCacheAccess);
        directCacheMemoryOnly = attrs.getAttributeBooleanValue(null, "directCacheMemoryOnly", directCacheMemoryOnly);
        directCacheAnyScale = attrs.getAttributeBooleanValue(null, "directCacheAnyScale", directCacheAnyScale);

        instantiate(context, imageUrl, scaleType == null ? null : ScaleType.valueOf(scaleType));
    }

    public LoaderImageView(Context context, String imageUrl) {
        super(context);
        instantiate(context, imageUrl, null);
    }

    public LoaderImageView(Context context, String imageUrl, ImageMaskProcessor imageMaskProcessor) {
        super(context);
        // Set before instantiate because an initial cache hit can reach update, which applies the
        // mask, during construction.
        this.imageMaskProcessor = imageMaskProcessor;
        instantiate(context, imageUrl, null);
    }

    protected void instantiate(Context context, String imageUrl, ScaleType scaleType) {
        boolean editMode = isInEditMode();

        if (!editMode) {
            // Metrics are fetched once from the default display; all later instances reuse them.
            if (metrics == null) {
                metrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                        metrics);
            }
            // In edit mode no service is obtained, which is why the initial load below is also
            // skipped there.
            imageRequestService = ImageRequestService.getInstance(context);
        }

        imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Defaults to CENTER when no scale type is given.
        imageView.setScaleType(scaleType == null ? ScaleType.CENTER : scaleType);
        // A subclass may return null from instantiateSpinner, which forces showSpinner to false
        // below so a later setShowSpinner(true) throws.
        spinnerView = showSpinner ? instantiateSpinner(context) : null;
        addView(imageView);
        if (spinnerView != null) {
            spinnerView.setVisibility(GONE);
            addView(spinnerView);
        } else {
            showSpinner = false;
        }
        if (imageUrl != null && imageUrl.length() != 0 && !editMode) {
            loadImage(new UrlRequestSource(imageUrl));
        }
    }

    protected View instantiateSpinner(Context context) {
        ProgressBar spinner = new ProgressBar(context);
        LayoutParams spinnerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinnerParams.gravity = Gravity.CENTER;
        spinner.setLayoutParams(spinnerParams);
        spinner.setIndeterminate(true);
        return spinner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a load cut short by onDetachedFromWindow, reusing the remembered source.
        if (imageStatus.equals(ImageStatus.INTERRUPTED)) {
            if (Logger.isDebugEnabled()) Logger.verbose(LOG_TAG, "Restore image loading since view attached again: " +
                    imageSource);
            loadImage(imageSource);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener keeps a result that arrives after detach from updating this view.
        if (imageRequest != null) {
            imageRequest.removeListener(requestListener);
            imageRequest = null;
        }
        // Only an in-progress load becomes INTERRUPTED; completed, failed or empty states stay
        // unchanged.
        if (imageStatus.equals(ImageStatus.LOADING)) {
            imageStatus = ImageStatus.INTERRUPTED;
            if (Logger.isDebugEnabled()) Logger.verbose(LOG_TAG, "Image loading interrupted since view detached: " +
                    imageSource);
        }
    }

    public boolean isShowSpinner() {
        return showSpinner;
    }

    public void setShowSpinner(boolean showSpinner) {
        if (showSpinner && spinnerView == null) {
            throw new IllegalArgumentException("Spinner view wasn't created");
        }
        if (this.showSpinner != showSpinner) {
            this.showSpinner = showSpinner;
            if (spinnerView != null) {
                // The spinner is shown only while a load is in progress.
                spinnerView.setVisibility(showSpinner && imageStatus.equals(ImageStatus.LOADING) ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Takes effect on the next load only; an image already shown is not re-requested.
     */
    public void setOptimizeImageSize(boolean optimizeImageSize) {
        this.optimizeImageSize = optimizeImageSize;
    }

    public ScaleType getScaleType() {
        return imageView.getScaleType();
    }

    public void setScaleType(ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setAlpha(int alpha) {
        imageView.setAlpha(alpha);
    }

    public void setUpdateDelay(long updateDelay) {
        this.updateDelay = updateDelay;
    }

    public void setDirectCacheAccess(boolean directCacheAccess) {
        this.directCacheAccess = directCacheAccess;
    }

    public void setDirectCacheMemoryOnly(boolean directCacheMemoryOnly) {
        this.directCacheMemoryOnly = directCacheMemoryOnly;
    }

    public void setDirectCacheAnyScale(boolean directCacheAnyScale) {
        this.directCacheAnyScale = directCacheAnyScale;
    }

    public void setImageMaskProcessor(ImageMaskProcessor imageMaskProcessor) {
        this.imageMaskProcessor = imageMaskProcessor;
    }

    public String getImageUrl() {
        return imageSource != null ? imageSource.getUrl() : null;
    }

    public void setImageUrl(String imageUrl) {
        // Reloads if the view was never set, if the URL appeared, if the last load failed, or if
        // the URL changed. URLs are compared case-sensitively. Setting null over a non-null source
        // also counts as a change and shows NO_IMAGE.
        boolean imageChanged = imageStatus.equals(ImageStatus.INITIAL) ||
                (imageSource == null && imageUrl != null) ||
                (imageSource != null && imageStatus.equals(ImageStatus.FAILED)) ||
                (imageSource != null && !imageSource.getUrl().equals(imageUrl));
        if (imageChanged) {
            loadImage(imageUrl != null ? new UrlRequestSource(imageUrl) : null);
        }
    }

    public void setImageUrl(String imageUrl, boolean forceUpdate) {
        // forceUpdate skips the change check and reloads even an unchanged URL.
        if (forceUpdate) {
            loadImage(imageUrl != null ? new UrlRequestSource(imageUrl) : null);
        } else {
            setImageUrl(imageUrl);
        }
    }

    public void setImageSource(RequestSource imageSource) {
        // Same reload rules as setImageUrl, but compares whole sources with equals rather than
        // their URLs.
        boolean imageChanged = imageStatus.equals(ImageStatus.INITIAL) ||
                (this.imageSource == null && imageSource != null) ||
                (this.imageSource != null && imageStatus.equals(ImageStatus.FAILED)) ||
                (this.imageSource != null && !this.imageSource.equals(imageSource));
        if (imageChanged) {
            loadImage(imageSource);
        }
    }

    public void setImageSource(RequestSource imageSource, boolean forceUpdate) {
        if (forceUpdate) {
            loadImage(imageSource);
        } else {
            setImageSource(imageSource);
        }
    }

    private void loadImage(RequestSource source) {
        // A null source or a null or empty URL shows NO_IMAGE and clears imageSource.
        if (source == null || source.getUrl() == null || source.getUrl().length() == 0) {
            update(ImageStatus.NO_IMAGE, null, null);
        } else {
            if (directCacheAccess) {
                Bitmap bitmap = null;
                // With both flags set, the lookup asks for any scale held in memory, using
                // ImageCache.SCALE_UNKNOWN instead of a target size.
                if (directCacheMemoryOnly && directCacheAnyScale) {
                    bitmap =  imageRequestService.getImage(source, ImageCache.SCALE_UNKNOWN, true);
                } else {
                    // Example: an unmeasured view on a 720x1280 screen asks for 720x1280, with
                    // directCacheMemoryOnly passed through.
                    bitmap = imageRequestService.getImage(source,
                            optimizeImageSize && getMeasuredWidth() > 0 ? getMeasuredWidth() : metrics.widthPixels,
                            optimizeImageSize && getMeasuredHeight() > 0 ? getMeasuredHeight() : metrics.heightPixels,
                            directCacheMemoryOnly,
                            requestListener.isPreferLowerScaleSample());
                }
                // A cache hit is applied directly and no service request is made.
                if (bitmap != null) { // just update and skip request service
                    if (updateDelay > 0) {
                        // prepare is true so the view shows LOADING, and the spinner, for the
                        // length of the delay.
                        updateWithDelay(ImageStatus.COMPLETE, createDrawable(bitmap), source, true);
                    } else {
                        update(ImageStatus.COMPLETE, createDrawable(bitmap), source);
                    }
                    return;
                }
            }
            // LOADING must be set before addRequest because update clears imageRequest and would
            // detach the listener from the new request.
            update(ImageStatus.LOADING, null, source);
            imageRequest = imageRequestService.addRequest(source, requestListener);
        }
    }

    public void setImageDrawable(Drawable newImage) {
        // Drawables are compared with equals; passing null while LOADING counts as a change so the
        // pending load is stopped and NO_IMAGE shown.
        boolean imageChanged = (image != null && !image.equals(newImage)) ||
                (newImage != null && !newImage.equals(image)) ||
                (newImage == null && imageStatus.equals(ImageStatus.LOADING));
        if (imageChanged) {
            if (newImage != null) {
                if (updateDelay > 0) {
                    // The source is null, so a direct drawable clears imageSource and any later
                    // setImageUrl with a URL counts as a change.
                    updateWithDelay(ImageStatus.COMPLETE, newImage, null, true);
                } else {
                    update(ImageStatus.COMPLETE, newImage, null);
                }
            } else {
                update(ImageStatus.NO_IMAGE, newImage, null);
            }
        }
    }

    public Drawable getImageDrawable() {
        return image;
    }

    public void setImageBitmap(Bitmap newImage) {
        // A null bitmap becomes a null drawable, which shows NO_IMAGE.
        setImageDrawable(newImage != null ? createDrawable(newImage) : null);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setStatusChangeListener(ImageStatusChangeListener statusChangeListener) {
        this.statusChangeListener = statusChangeListener;
    }

    private void updateWithDelay(
            ImageStatus status, Drawable newImage, RequestSource source, boolean prepare) {
        if (prepare) {
            update(ImageStatus.LOADING, null, source);
        }
        // Removing earlier pending messages leaves at most one queued update, so the last call
        // wins.
        imageLoadedHandler.removeMessages(MESSAGE_ID_UPDATE);
        // The message is built after the optional prepare update, so it carries the already
        // incremented updateId and is not discarded as stale.
        final Message msg = imageLoadedHandler.obtainMessage(
                MESSAGE_ID_UPDATE, updateId, status.ordinal(), new Object[] {source, newImage});
        if (updateDelay > 0) {
            synchronized (this) {
                // The image to show is already known, so any outstanding request is detached
                // rather than left to deliver during the delay.
                if (imageRequest != null) { // let see if we can cancel request to improve performance
                    imageRequest.removeListener(requestListener);
                    imageRequest = null;
                }
            }
            imageLoadedHandler.sendMessageDelayed(msg, updateDelay);
        } else {
            imageLoadedHandler.sendMessage(msg);
        }
    }

    private void update(ImageStatus status, Drawable newImage, RequestSource source) {
        synchronized (this) {
            // Incrementing invalidates any message posted earlier, including delayed ones still
            // waiting.
            updateId++;
            imageStatus = status;
            image = newImage;
            imageSource = source;
            // Every state change detaches the current request; loadImage therefore registers a new
            // request only after its LOADING update.
            if (imageRequest != null) {
                // let see if we can cancel request to improve performance
                imageRequest.removeListener(requestListener);
                imageRequest = null;
            }
            if (newImage != null && imageMaskProcessor != null) {
                // The mask result is only displayed; getImageDrawable still returns the original
                // image.
                imageView.setImageDrawable(imageMaskProcessor.processWithMask(this, newImage));
            } else {
                imageView.setImageDrawable(newImage);
            }
            if (spinnerView != null) {
                spinnerView.setVisibility(showSpinner && status.equals(ImageStatus.LOADING) ? VISIBLE : GONE);
            }
            if (statusChangeListener != null) {
                // Called inside the synchronized block on every update, including LOADING and
                // NO_IMAGE.
                statusChangeListener.onImageStatusChanged(this, status);
            }
        }
    }

    private BitmapDrawable createDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        // Setting the target density to the screen density makes the bitmap scale for this
        // display.
        drawable.setTargetDensity(metrics.densityDpi);
        return drawable;
    }
}
