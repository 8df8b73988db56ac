package com.zensavo.modimageloader.bean;

/**
 * An image resolution of the size management of GSImageLoaderConfiguration.
 */
public class Resolution {

    /** The resolution kinds a configuration may ask for first. */
    public enum ResolutionType {
    }
}
