package com.lanravo.util;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Image helpers, held in the application graph.
 */
@Singleton
public class ImageUtils {

    @Inject
    public ImageUtils() {
    }
}
