/*
 * Builds a ViewPager whose pages are ImageViews made by ImageAdapter from the URL array in
 * EXTRA_IMAGES, and moves to EXTRA_IMAGE_INDEX on a first creation only. Each page loads its image
 * through Universal Image Loader at the Constant size and shows a toast when loading fails. A
 * ScaleGestureDetector on every page scales the view between 1x and MAX_ZOOM and hides the zoom
 * hint as soon as a pinch starts. PropertiesService decides whether the hint appears and is
 * updated at the moment it is shown.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelderix.android.support.widget.BasePagerItemAdapter;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.service.PropertiesService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The product's images at full size in a pager, opened at the tapped image; a pinch zooms the
 * shown image. The zoom hint is shown on the first two openings only.
 */
public class ImageActivity extends BaseActivity {

    /**
     * Key of the String array of image URLs; the pager gets one page per entry, in array order.
     */
    public static final String EXTRA_IMAGES = "paramImages";

    /**
     * Key of the page to open first; 0 when the extra is absent.
     */
    public static final String EXTRA_IMAGE_INDEX = "paramImageIndex";

    /**
     * Upper bound of the pinch scale; the lower bound is 1, so an image never shrinks below its
     * fitted size.
     */
    private static final float MAX_ZOOM = 3f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);

        ImageAdapter adapter = new ImageAdapter();
        adapter.addAll(getIntent().getStringArrayExtra(EXTRA_IMAGES));
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(adapter);

        // Skipped on recreation so the pager keeps the page the user was on and the hint is not
        // shown again.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0));
            PropertiesService properties = PropertiesService.getInstance();
            if (properties.shouldShowImageZoomHelp()) {
                // The preference is updated when the hint appears, not when the user zooms.
                properties.disableShowImageZoomHelp();
                findViewById(R.id.image_zoom_help).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);

        super.onConfigureActionBar(actionBar);
    }

    private class ImageAdapter extends BasePagerItemAdapter<String> {

        @Override
        protected View createItemView(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(ImageActivity.this);
            // FIT_CENTER makes scale 1 the whole image fitted into the page; the zoom scales the
            // view about its centre, the default pivot.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final ScaleGestureDetector zoomDetector = new ScaleGestureDetector(ImageActivity.this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // The pager does not page while the image is being zoomed.
                    imageView.getParent().requestDisallowInterceptTouchEvent(true);
                    findViewById(R.id.image_zoom_help).setVisibility(View.GONE);
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The new scale is the current scale times the gesture's step factor, clamped
                    // to 1..MAX_ZOOM: at 2.5 a factor of 1.4 gives 3.5, kept at 3; at 1.2 a factor
                    // of 0.5 gives 0.6, kept at 1.
                    float scale = Math.max(1f, Math.min(MAX_ZOOM, imageView.getScaleX() * detector.getScaleFactor()));
                    imageView.setScaleX(scale);
                    imageView.setScaleY(scale);
                    return true;
                }
            });
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    zoomDetector.onTouchEvent(event);
                    // Returning true makes the image consume each touch, so the detector receives
                    // the whole gesture stream from its first event.
                    return true;
                }
            });

            // Decoded to the Constant target size rather than the view's size; null display
            // options and null progress listener leave those to the loader's defaults.
            ImageLoader.getInstance().displayImage(getItem(position), new ImageViewAware(imageView), null,
                    new ImageSize(Constant.IMAGE_WIDTH, Constant.IMAGE_HEIGHT), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Pages are built as the pager needs them, so each failed page shows
                            // its own toast.
                            showToast(R.string.image_load_failed, Toast.LENGTH_SHORT);
                        }
                    }, null);
            return imageView;
        }
    }
}
