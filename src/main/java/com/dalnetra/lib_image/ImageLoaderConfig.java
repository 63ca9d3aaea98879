/*
 * Immutable settings for the image library, built through the nested Builder and holding only a
 * debug flag, which ImageLoaderManager.init reads.
 */
package com.dalnetra.lib_image;

/**
 * 图片加载库配置
 */
public class ImageLoaderConfig {
    private final boolean debug;

    private ImageLoaderConfig(Builder builder) {
        this.debug = builder.debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        /**
         * Defaults to false, so a builder left unset gives a non-debug config.
         */
        private boolean debug;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
