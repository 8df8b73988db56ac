package com.zensavo.modnavigation.bean;

/**
 * A screen reachable through the navigation: its tag and the path of its deep link.
 */
public class NavigationPath {

    private final String tag;
    private final String path;

    private NavigationPath(Builder builder) {
        tag = builder.tag;
        path = builder.path;
    }

    public String getTag() {
        return tag;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private final String tag;
        private final String path;

        public Builder(String tag, String path) {
            this.tag = tag;
            this.path = path;
        }

        public NavigationPath build() {
            return new NavigationPath(this);
        }
    }
}
