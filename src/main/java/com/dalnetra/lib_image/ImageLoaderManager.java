/*
 * Shows and prefetches images through Fresco, driven by ImageLoaderOptions. init must run first,
 * because it initializes Fresco, and both showImage and loadImage use Fresco's image pipeline.
 * showImage turns the options into a Uri with uriOf. For a SimpleDraweeView it configures the
 * hierarchy (placeholder, scale type, fade and rounding) and then hands the view the Uri. For a
 * plain ImageView it fetches a decoded bitmap and sets a copy of it on the UI thread.
 * setDefaultOptions supplies a fallback scale type and cross-fade for drawee views.
 */
package com.dalnetra.lib_image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.logging.FLog;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 图片加载，基于 Fresco：DraweeView 直接显示，普通 ImageView 取位图后显示
 */
public class ImageLoaderManager {
    /**
     * Eager singleton, so defaultOptions is shared by every caller.
     */
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    /**
     * Null until setDefaultOptions is called; showImage checks it for null before reading it.
     */
    private ImageLoaderOptions defaultOptions;

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Verbose logging is switched on before Fresco.initialize runs.
     */
    public void init(Context context, ImageLoaderConfig config) {
        if (config.isDebug()) {
            FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        }
        Fresco.initialize(context);
    }

    public void setDefaultOptions(ImageLoaderOptions options) {
        this.defaultOptions = options;
    }

    public void showImage(ImageLoaderOptions options) {
        View view = options.getViewContainer();
        Uri uri = uriOf(options);
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            // Only a positive resource id counts; 0 sets no placeholder and keeps whatever the
            // hierarchy already had.
            if (options.getHolderDrawable() > 0) {
                hierarchy.setPlaceholderImage(options.getHolderDrawable());
            }
            // The per-call scale type wins, then the default's; if both are null, the hierarchy
            // keeps its current scale type.
            ImageLoaderOptions.XScaleType scaleType = options.getActualScaleType() != null
                    ? options.getActualScaleType()
                    : defaultOptions != null ? defaultOptions.getActualScaleType() : null;
            if (scaleType != null) {
                hierarchy.setActualImageScaleType(scaleTypeOf(scaleType));
            }
            // The fade is 300 ms if either the call or the defaults ask for cross-fade, otherwise
            // 0. Because && binds tighter than ||, the defaults are read only when they are
            // non-null.
            hierarchy.setFadeDuration(options.isCrossFade() || defaultOptions != null && defaultOptions.isCrossFade() ? 300 : 0);
            // Rounding is set on every call (roundingOf never returns null), so a reused view
            // takes this call's corners instead of keeping an earlier circle.
            hierarchy.setRoundingParams(roundingOf(options));
            draweeView.setImageURI(uri);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            // The same positive-id rule; this placeholder shows while the bitmap is being fetched.
            if (options.getHolderDrawable() > 0) {
                imageView.setImageResource(options.getHolderDrawable());
            }
            // With no url and no resource, only the placeholder is left.
            if (uri == null) return;
            // The decoded bitmap is delivered on the UI thread through
            // UiThreadImmediateExecutorService, as setImageBitmap requires.
            Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null)
                    .subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap bitmap) {
                            // The pipeline's bitmap is valid only until this callback returns, so
                            // an immutable copy with the same config is what the view keeps.
                            if (bitmap != null) imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                        }

                        // On failure nothing changes, so the placeholder set above stays.
                        @Override
                        protected void onFailureImpl(DataSource dataSource) {
                        }
                    }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * Fetches the image into the cache without showing it.
     */
    public void loadImage(ImageLoaderOptions options) {
        Uri uri = uriOf(options);
        // With no url and no resource, nothing is prefetched.
        if (uri != null) {
            // Decodes into Fresco's memory bitmap cache, so a later showImage with the same Uri
            // can be served from memory.
            Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(uri), null);
        }
    }

    /**
     * A non-empty url takes priority over the resource id. For example, url "" with resource 5
     * gives a resource Uri for id 5. With neither, the result is null.
     */
    private Uri uriOf(ImageLoaderOptions options) {
        if (!TextUtils.isEmpty(options.getUrl())) {
            return Uri.parse(options.getUrl());
        }
        if (options.getResource() > 0) {
            return UriUtil.getUriForResourceId(options.getResource());
        }
        return null;
    }

    /**
     * A circle beats a single radius, which beats per-corner radii. The last case is built even
     * when all four corners are 0, which gives square corners. Corners are passed in Fresco's
     * order: top-left, top-right, bottom-right, bottom-left.
     */
    private RoundingParams roundingOf(ImageLoaderOptions options) {
        if (options.isCircle()) {
            return RoundingParams.asCircle();
        }
        if (options.needImageRadius()) {
            return RoundingParams.fromCornersRadius(options.getImageRadius());
        }
        return RoundingParams.fromCornersRadii(options.getTopLeftCorner(), options.getTopRightCorner(),
                options.getBottomRightCorner(), options.getBottomLeftCorner());
    }

    /**
     * Called only with a non-null type, since a switch on a null enum throws; any constant not
     * listed here maps to FIT_CENTER.
     */
    private ScalingUtils.ScaleType scaleTypeOf(ImageLoaderOptions.XScaleType type) {
        switch (type) {
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case CENTER_CROP:
                return ScalingUtils.ScaleType.CENTER_CROP;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            default:
                return ScalingUtils.ScaleType.FIT_CENTER;
        }
    }
}
