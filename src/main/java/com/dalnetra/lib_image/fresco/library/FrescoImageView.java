/*
 * A SimpleDraweeView whose four constructors pass straight to the parent, plus a helper that shows
 * a local file or only the placeholder.
 */
package com.dalnetra.lib_image.fresco.library;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Fresco 图片控件
 */
public class FrescoImageView extends SimpleDraweeView {

    public FrescoImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the file at the path over the default image, or the default image alone when the path
     * is empty.
     */
    public void loadLocalImage(String path, int defaultRes) {
        // The placeholder is set before the Uri, so it is in place while the file decodes or when
        // there is no file.
        getHierarchy().setPlaceholderImage(defaultRes);
        if (TextUtils.isEmpty(path)) {
            // The cast selects the Uri overload of setImageURI; a bare null would be ambiguous
            // with the String overload.
            setImageURI((Uri) null);
        } else {
            // Builds a file Uri from the path; the file's existence is not checked here.
            setImageURI(Uri.fromFile(new File(path)));
        }
    }
}
