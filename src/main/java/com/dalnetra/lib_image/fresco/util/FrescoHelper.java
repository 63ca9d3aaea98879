package com.dalnetra.lib_image.fresco.util;

import com.dalnetra.lib_image.fresco.library.FrescoImageView;
import com.facebook.drawee.generic.RoundingParams;

public class FrescoHelper {

    /**
     * Loads the url over the placeholder, with rounded corners of the radius, or as a circle.
     */
    public static void loadFrescoImage(FrescoImageView view, String url, int placeholder, int radius, boolean circle) {
        view.getHierarchy().setPlaceholderImage(placeholder);
        view.getHierarchy().setRoundingParams(circle ? RoundingParams.asCircle() : RoundingParams.fromCornersRadius(radius));
        view.setImageURI(url == null ? "" : url);
    }
}
