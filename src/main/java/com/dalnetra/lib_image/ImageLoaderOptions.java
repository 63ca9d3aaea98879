/*
 * Holds the settings for one image request and hands them to the ImageLoaderManager singleton.
 * Callers fill a Builder through chained setters, starting from either a Context or a target View
 * plus resource, and then call build(). The private constructor copies each builder field into the
 * options. show() passes the finished object to showImage and load() passes it to loadImage. The
 * built options only expose getters, but the corner array is the same array the builder holds, not
 * a copy.
 */
package com.dalnetra.lib_image;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Dimension;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class ImageLoaderOptions {
    private Context context;
    private String url;
    private int holderDrawable;
    private String savePath;
    private int resource;
    private int errorDrawable;
    private ImageSize imageSize;
    /**
     * These field initializers never show through, because the only constructor overwrites every
     * one of them from the Builder.
     */
    private boolean asGif = false;
    private boolean isCircle = false;
    private boolean asFile = false;
    private boolean isCrossFade = true;
    private boolean isSkipMemoryCache = false;
    private boolean blurImage = false;
    private View viewContainer;
    private IResult iResult;

    private DiskCacheStrategy mDiskCacheStrategy = DiskCacheStrategy.DEFAULT;

    private int blurValue;
    private int imageRadius = 0;//=0 表示不设圆角
    private XScaleType actualScaleType;
    private XScaleType placeHolderScaleType;
    //单位PX
    private float[] cornerRadius;

    public XScaleType getActualScaleType() {
        return actualScaleType;
    }

    public XScaleType getPlaceHolderScaleType() {
        return placeHolderScaleType;
    }

    public IResult getListener() {
        return iResult;
    }

    public int getBlurValue() {
        return blurValue;
    }

    /**
     * Only a strictly positive radius counts, so zero and any negative value both mean no radius.
     */
    public boolean needImageRadius() {
        return imageRadius > 0;
    }

    public int getImageRadius() {
        return imageRadius;
    }

    /**
     * The four corner getters read the array in the order setCorner writes it: 0 top-left, 1
     * top-right, 2 bottom-right, 3 bottom-left. The builder starts the array as {0, 0, 0, 0}, so
     * it is never null after build().
     */
    public float getTopLeftCorner() {
        return cornerRadius[0];
    }

    public float getTopRightCorner() {
        return cornerRadius[1];
    }

    public float getBottomRightCorner() {
        return cornerRadius[2];
    }

    public float getBottomLeftCorner() {
        return cornerRadius[3];
    }

    public int getResource() {
        return resource;
    }

    public boolean isBlurImage() {
        return blurImage;
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCircle() {
        return isCircle;
    }

    public int getHolderDrawable() {
        return holderDrawable;
    }

    public ImageProgressListener getProgressListener() {
        return progressListener;
    }

    private ImageProgressListener progressListener;

    public ImageSize getImageSize() {
        return imageSize;
    }

    public int getErrorDrawable() {
        return errorDrawable;
    }

    public boolean isAsGif() {
        return asGif;
    }

    public boolean asFile() {
        return asFile;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isCrossFade() {
        return isCrossFade;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return mDiskCacheStrategy;
    }

    public static final class Builder {
        private Context context;
        private String url;
        /**
         * Drawable and resource ids start at -1 and keep that value in the built options when the
         * caller never sets them.
         */
        private int holderDrawable = -1;
        private int resource = -1;
        private int errorDrawable = -1;
        private String savePath;
        private ImageSize mImageSize;
        private boolean asGif = false;
        private boolean asFile = false;
        /**
         * Cross-fade is off by default here. Built options therefore report false unless
         * isCrossFade(true) is called, whatever the outer field's initializer says.
         */
        private boolean isCrossFade = false;
        private boolean isCircle = false;
        private boolean isSkipMemoryCache = false;
        private boolean blurImage = false;
        private View mViewContainer;
        private IResult iResult;
        private XScaleType actualScaleType;
        private XScaleType placeHolderScaleType;

        private DiskCacheStrategy mDiskCacheStrategy = DiskCacheStrategy.DEFAULT;

        /**
         * Default blur strength is 15. The value is used only when blurImage(true) is also set by
         * the caller.
         */
        private int blurValue = 15;//模糊度
        private int imageRadius = 0;
        //单位PX
        private float[] cornerRadius = {0, 0, 0, 0};
        private ImageProgressListener progressListener;

        /**
         * This constructor leaves context null, so imageRadiusPx and imageRadiusDp do nothing on a
         * builder made this way.
         */
        public Builder(@NonNull View container, @NonNull int res) {
            this.resource = res;
            mViewContainer = container;
        }

        /**
         * A builder made from a Context has no target and a resource of -1 until target() and
         * resource() are called.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder target(@NonNull View mViewContainer) {
            this.mViewContainer = mViewContainer;
            return this;
        }

        public Builder resource(int resource) {
            this.resource = resource;
            return this;
        }

        public Builder source(@NonNull String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置占位图
         */
        public Builder placeholder(@DrawableRes int holderDrawable) {
            this.holderDrawable = holderDrawable;
            return this;
        }

        /**
         * 设置图片缩放
         */
        public Builder actualScaleType(XScaleType scaleType) {
            this.actualScaleType = scaleType;
            return this;
        }

        public Builder placeHolderScaleType(XScaleType placeHolderScaleType) {
            this.placeHolderScaleType = placeHolderScaleType;
            return this;
        }

        /**
         * 是否启动淡入动画
         */
        public Builder isCrossFade(boolean flag) {
            this.isCrossFade = flag;
            return this;
        }

        /**
         * 图片是否需要模糊处理
         */
        public Builder blurImage(boolean blurImage) {
            this.blurImage = blurImage;
            return this;
        }

        /**
         * 图片圆角度处理：针对普通ImageView
         */
        public Builder setCorner(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            // The same array is written in place. Calling setCorner after build() also changes the
            // corners of options already built from this builder.
            cornerRadius[0] = topLeft;
            cornerRadius[1] = topRight;
            cornerRadius[2] = bottomRight;
            cornerRadius[3] = bottomLeft;
            return this;
        }

        /**
         * The flag only turns on; the builder has no call that turns it back off.
         */
        public Builder isCircle() {
            isCircle = true;
            return this;
        }

        //针对RoundedImageView
        public Builder imageRadiusPx(@Dimension(unit = Dimension.PX) int radius) {
            // Without a Context there are no display metrics to convert with, so the call returns
            // with imageRadius unchanged.
            if (context == null)
                return this;
            // Converting from pixels to pixels returns the value as given, so a radius of 12 stays
            // 12 before the int cast.
            this.imageRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, radius,
                    context.getApplicationContext().getResources().getDisplayMetrics());
            return this;
        }

        public Builder imageRadiusDp(@Dimension(unit = Dimension.DP) int radius) {
            if (context == null)
                return this;
            // Dips are multiplied by the display density and then truncated by the int cast. For
            // example, 5 dp at density 1.5 gives 7.5, which is stored as 7.
            this.imageRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius,
                    context.getApplicationContext().getResources().getDisplayMetrics());
            return this;
        }


        /**
         * 重置图片模糊度，值越大，越模糊，默认为15，建议不要超过30
         */
        public Builder blurValue(@IntRange(from = 0) int value) {
            // The IntRange annotation is only a lint hint; no runtime check rejects negative
            // values.
            this.blurValue = value;
            return this;
        }

        public Builder resize(int width, int height) {
            // Each call replaces the previous size with a new ImageSize. Width and height are
            // stored without checks.
            mImageSize = new ImageSize(width, height);
            return this;
        }

        /**
         * 加载gif
         */
        public Builder asGif(boolean asGif) {
            this.asGif = asGif;
            return this;
        }

        public Builder asFile() {
            // Like isCircle(), this only sets the flag to true.
            this.asFile = true;
            return this;
        }

        public Builder savePath(String path) {
            this.savePath = path;
            return this;
        }

        public Builder error(@DrawableRes int errorDrawable) {
            this.errorDrawable = errorDrawable;
            return this;
        }

        public Builder listener(IResult iResult) {
            this.iResult = iResult;
            return this;
        }

        public Builder diskCacheStrategy(DiskCacheStrategy strategy) {
            this.mDiskCacheStrategy = strategy;
            return this;
        }

        public ImageLoaderOptions build() {
            // Each call builds a new options object from the builder's current state, so one
            // builder can produce several requests.
            return new ImageLoaderOptions(this);
        }

        public Builder setProgressListener(ImageProgressListener listener) {
            this.progressListener = listener;
            return this;
        }
    }


    /**
     * The private constructor is the only way to create options. Each setting therefore passes
     * through the Builder and its defaults.
     */
    private ImageLoaderOptions(Builder builder) {
        this.context = builder.context;
        this.asGif = builder.asGif;
        this.asFile = builder.asFile;
        this.savePath = builder.savePath;
        this.errorDrawable = builder.errorDrawable;
        this.holderDrawable = builder.holderDrawable;
        this.actualScaleType = builder.actualScaleType;
        this.placeHolderScaleType = builder.placeHolderScaleType;
        this.imageSize = builder.mImageSize;
        this.isCrossFade = builder.isCrossFade;
        this.isSkipMemoryCache = builder.isSkipMemoryCache;
        this.mDiskCacheStrategy = builder.mDiskCacheStrategy;
        this.url = builder.url;
        this.resource = builder.resource;
        this.viewContainer = builder.mViewContainer;
        this.blurImage = builder.blurImage;
        this.iResult = builder.iResult;
        this.isCircle = builder.isCircle;
        this.blurValue = builder.blurValue;
        this.imageRadius = builder.imageRadius;
        // This copies the reference, not the values, so the options and the builder share one
        // corner array.
        this.cornerRadius = builder.cornerRadius;
        this.progressListener = builder.progressListener;
    }


    /**
     * Once constructed, width and height cannot change, because the fields are private and there
     * are no setters.
     */
    public static final class ImageSize {
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return this.height;
        }

        public int getWidth() {
            return this.width;
        }
    }

    public enum XScaleType {
        FIT_CENTER,
        FIT_XY,
        FIT_START,
        FIT_END,
        CENTER,
        CENTER_CROP,
        CENTER_INSIDE;
    }

    public enum DiskCacheStrategy {
        All,
        NONE,
        SOURCE,
        RESULT,
        DEFAULT;

    }

    public void show() {
        // Forwards this whole options object to the shared manager instance; the request is
        // carried out entirely there.
        ImageLoaderManager.getInstance().showImage(this);
    }

    public void load() {
        // Like show(), this passes the options to the manager, but through loadImage instead of
        // showImage.
        ImageLoaderManager.getInstance().loadImage(this);
    }

    /**
     * 简单构造器
     */
    public static Builder createImageOptions(@NonNull View container, @NonNull int resource) {
        // This shortcut goes through the View-and-resource constructor. Context stays null, so a
        // later imageRadiusPx or imageRadiusDp call on the result has no effect.
        return new Builder(container, resource);
    }
}
