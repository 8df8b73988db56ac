package com.zensavo.modimageloader.api;

import com.zensavo.modimageloader.bean.Resolution;
import com.zensavo.modimageloader.contract.GSDefaultImageLoaderImpl;
import com.zensavo.modimageloader.contract.GSImageLoader;

/**
 * Class the hold a set of configuration to init the image loader
 * Use {@link GSImageLoaderConfiguration.Builder} to create a new configuration
 */
public final class GSImageLoaderConfiguration {

    private boolean mIsTablet;
    private String mSizePlaceholder;
    private Resolution mPhoneResolution;
    private Resolution mTabletResolution;
    private Resolution.ResolutionType mFirstDesiredResolution;

    private GSImageLoader mImageLoaderImpl;
    private LogLevel mLogLevel;

    /**
     * Only reachable through Builder.build(), so an image loader implementation is always set.
     */
    private GSImageLoaderConfiguration(final Builder builder) {
        mIsTablet = builder.isTablet;
        mImageLoaderImpl = builder.mImageLoaderImpl;

        mSizePlaceholder = builder.sizePlaceholder;
        mPhoneResolution = builder.phoneResolution;
        mTabletResolution = builder.tabletResolution;
        mFirstDesiredResolution = builder.firstDesiredResolution;

        mLogLevel = builder.mLogLevel;
    }

    public LogLevel getLogLevel() {
        return mLogLevel;
    }

    /**
     * Return true if the current device is a tablet
     * @return is a tablet ?
     */
    public boolean isTablet() {
        return mIsTablet;
    }

    /**
     * Return the given impl of the imageLoader
     * @return image loader default implementation or custom given Impl.
     */
    GSImageLoader getImageLoaderImpl() {
        return mImageLoaderImpl;
    }

    /**
     * Return the size Placeholder Name
     * @return size placeholder name
     */
    String getSizePlaceholder() {
        return mSizePlaceholder;
    }

    /**
     * Return the defined resolution depending on the device and configuration.
     * @return resolution
     */
    Resolution getResolution() {
        // Phone or tablet is decided once, at build time. The other resolution is never returned
        // here. It is null if withSizeManagement was never called.
        if(mIsTablet) {
            return getTabletResolution();
        } else {
            return getPhoneResolution();
        }
    }

    /**
     * Return the defined phone resolution.
     * @return phone resolution
     */
    Resolution getPhoneResolution() {
        return mPhoneResolution;
    }

    /**
     * Return the defined tablet resolution.
     * @return tablet resolution
     */
    public Resolution getTabletResolution() {
        return mTabletResolution;
    }

    /**
     * Return the first desired resolution regarding the configuration.
     * @return first desired resolution
     */
    Resolution.ResolutionType getFirstDesiredResolution() {
        return mFirstDesiredResolution;
    }

    /**
     * Builder class use to create a new instance of
     * {@link GSImageLoaderConfiguration}
     */
    public static class Builder {

        private GSImageLoader mImageLoaderImpl;
        /**
         * Logging stays off unless logLevel() is called.
         */
        private LogLevel mLogLevel = LogLevel.NONE;

        /**
         * Package-private so the outer constructor can read these directly. They stay false or
         * null when withSizeManagement is not called.
         */
        boolean isTablet;
        String sizePlaceholder;
        Resolution phoneResolution;
        Resolution tabletResolution;
        Resolution.ResolutionType firstDesiredResolution;

        /**
         * Init the Image loader with the default implementation.
         * @return the builder
         */
        public Builder useDefaultImpl() {
            // useDefaultImpl and useCustomImpl overwrite the same field, so whichever is called
            // last wins.
            mImageLoaderImpl = new GSDefaultImageLoaderImpl();
            return this;
        }

        /**
         * Init the Image Loader with a custom Impl. (Fresco, Glide ...)
         * @param imageLoaderImpl Custom implementation
         * @return the builder
         */
        public Builder useCustomImpl(final GSImageLoader imageLoaderImpl) {
            // Passing null here leaves the implementation unset, which makes build() throw.
            mImageLoaderImpl = imageLoaderImpl;
            return this;
        }

        /**
         * Allows you to set a logLevel
         * @param logLevel the logLevel
         * @return the builder
         */
        public Builder logLevel(final LogLevel logLevel) {
            // A null argument is accepted and replaces the NONE default.
            mLogLevel  = logLevel;
            return this;
        }

        /**
         * Stores all size settings together without checking them. Every argument, including the
         * resolutions, may be null.
         */
        public Builder withSizeManagement(boolean isTablet, String sizePlaceholder,
                                          final Resolution phoneResolution,
                                          final Resolution tabletResolution,
                                          final Resolution.ResolutionType firstDesiredResolution) {
            this.isTablet = isTablet;
            this.sizePlaceholder = sizePlaceholder;
            this.firstDesiredResolution = firstDesiredResolution;
            this.phoneResolution = phoneResolution;
            this.tabletResolution = tabletResolution;
            return this;
        }

        /**
         * Filnalizes this instance and return the GSImageLoaderConfiguration.
         * @return new GSImageLoaderConfiguration instance
         */
        public GSImageLoaderConfiguration build() {
            // The implementation is the only required setting. Building without it throws
            // IllegalStateException.
            if (mImageLoaderImpl == null) {
                throw new IllegalStateException("You have to provide ImageLoaderImpl (default or custom).");
            } else {
                return new GSImageLoaderConfiguration(this);
            }
        }
    }

    /**
     * Describe all the possible value for a LOG level
     */
    public enum LogLevel {
        /** Indicate that all logs will be displayed */
        ALL,
        /** Indicate debug logs are logged */
        DEBUG,
        /** Indicate only error logs are logged */
        ERROR,
        /** Indicate all logs are not logged */
        NONE
    }
}
