package app.model;

import android.graphics.Bitmap;

import lib.filter.base.ImageFilter;

/**
 * One cell of a filter strip: a bitmap and the filter shown on it.
 */
public class PipLayer {
    /**
     * Both fields are null until assigned.
     */
    public Bitmap bitmap;
    public ImageFilter filter;
}
