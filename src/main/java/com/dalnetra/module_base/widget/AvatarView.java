/*
 * Avatar image view that loads remote addresses through Fresco's URI path. Everything else,
 * including null or empty paths, goes to local loading with a default title icon.
 */
package com.dalnetra.module_base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.dalnetra.lib_image.fresco.library.FrescoImageView;
import com.dalnetra.module_base.R;

public class AvatarView extends FrescoImageView {
    public AvatarView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 加载图片，判断是不是以http开头的
     */
    public void setImage(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            loadLocalImage(path, R.drawable.icon_default_title);
        } else {
            // Any prefix match counts, so https addresses also go to setImageURI; other strings
            // such as file paths take the local route.
            if (path.startsWith("http")) {
                setImageURI(path);
            } else {
                loadLocalImage(path, R.drawable.icon_default_title);
            }
        }
    }
}
