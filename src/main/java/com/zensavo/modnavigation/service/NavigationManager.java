package com.zensavo.modnavigation.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zensavo.modnavigation.bean.NavigationDictionary;
import com.zensavo.modnavigation.bean.NavigationParameter;
import com.zensavo.modnavigation.bean.NavigationPath;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the screen registered for a tag's path through a VIEW intent on scheme://host/path, so
 * that a module opens the screens of another, or of the app, without knowing their classes.
 */
public class NavigationManager {

    private static NavigationManager sInstance;

    private final Map<String, NavigationPath> mPaths = new HashMap<>();
    private String mScheme;
    private String mHost;

    private NavigationManager() {
    }

    /** Sets the scheme and host of the app's deep links; the registered paths stay. */
    public static synchronized void init(String scheme, String host) {
        NavigationManager manager = getInstance();
        manager.mScheme = scheme;
        manager.mHost = host;
    }

    public static synchronized NavigationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationManager();
        }
        return sInstance;
    }

    public void addNavigationDictionary(NavigationDictionary dictionary) {
        for (NavigationPath path : dictionary.getNavigationPaths()) {
            mPaths.put(path.getTag(), path);
        }
    }

    public void replaceNavigationPath(String tag, NavigationPath path) {
        mPaths.put(tag, path);
    }

    public void goTo(Activity activity, String tag, NavigationParameter... parameters) {
        activity.startActivity(intent(activity, tag, parameters));
    }

    public void goToForResult(Activity activity, String tag, int requestCode, NavigationParameter... parameters) {
        activity.startActivityForResult(intent(activity, tag, parameters), requestCode);
    }

    private Intent intent(Activity activity, String tag, NavigationParameter[] parameters) {
        NavigationPath path = mPaths.get(tag);
        Uri uri = new Uri.Builder().scheme(mScheme).authority(mHost).path(path.getPath()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(activity.getPackageName());
        for (NavigationParameter parameter : parameters) {
            parameter.putIn(intent);
        }
        return intent;
    }
}
