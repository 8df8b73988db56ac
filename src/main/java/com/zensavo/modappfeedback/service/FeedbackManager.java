package com.zensavo.modappfeedback.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zensavo.modappfeedback.utils.FeedbackConstants;
import com.zensavo.modappfeedback.utils.PrefHelper;
import com.zensavo.modeventcollector.GSEventCollector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Decides when to ask the user for feedback. The user is asked once he has made the configured
 * number of measures, and no more once he has answered: rated the app in the feedback dialog or
 * dismissed the feedback item. The count and the answer are kept across launches.
 */
public class FeedbackManager {

    /** Number of measures the user made, read by the app's debug screen. */
    static final String KEY_USER_MADE_MEASURE = "UserMadeMeasure";
    /** What the user answered: a {@link FeedbackConstants.FeedbackType} name, or {@link #ANSWER_DISMISSED}. */
    static final String KEY_USER_ANSWER = "UserFeedbackAnswer";
    static final String ANSWER_DISMISSED = "DISMISSED";

    private static FeedbackManager sInstance;

    private final FeedbackModuleConfig mConfig;
    private final List<FeedbackListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Told, on the main thread, how the feedback item of the host screen must change.
     */
    public interface FeedbackListener {
        /** The feedback item is shown. */
        void onFeedbackItemTriggered();

        /** The user answered, the feedback item has no more use. */
        void onFeedbackItemHasToBeRemoved();

        /** The user made enough measures to be asked for feedback. */
        void onFeedbackItemHasToBeTriggered();

        /** The user dismissed the feedback item. */
        void onFeedbackDismissed();
    }

    private FeedbackManager(FeedbackModuleConfig config) {
        mConfig = config;
    }

    public static void init(Context context, FeedbackModuleConfig config) {
        PrefHelper.init(context.getApplicationContext());
        sInstance = new FeedbackManager(config);
    }

    /**
     * @return the manager made by {@link #init(Context, FeedbackModuleConfig)}, or null before it
     */
    public static FeedbackManager getInstance() {
        return sInstance;
    }

    public GSEventCollector getEventCollector() {
        return mConfig.getEventCollector();
    }

    public void addFeedBackListener(FeedbackListener listener) {
        mListeners.add(listener);
    }

    public void removeFeedBackListener(FeedbackListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Counts a user action. The measure that reaches the configured number shows the feedback
     * item, unless the user already answered.
     */
    public synchronized void logAction(FeedbackConstants.Scenario scenario) {
        if (scenario != FeedbackConstants.Scenario.USER_MEASURE_MADE) {
            return;
        }
        int madeMeasure = getMadeMeasure() + 1;
        PrefHelper.saveIntegerToPref(KEY_USER_MADE_MEASURE, madeMeasure);
        Timber.d("Measures made: %d of %d", madeMeasure, mConfig.getMinMeasureMade());
        if (madeMeasure == mConfig.getMinMeasureMade() && shouldTriggerCustomBehavior()) {
            notifyListeners(FeedbackListener::onFeedbackItemHasToBeTriggered);
            displayRatingThumb();
        }
    }

    /**
     * @return true when the user made enough measures and has not answered yet
     */
    public synchronized boolean shouldTriggerCustomBehavior() {
        return PrefHelper.getStringFromPref(KEY_USER_ANSWER) == null
                && getMadeMeasure() >= mConfig.getMinMeasureMade();
    }

    /**
     * Shows the feedback item, whatever the rule says.
     */
    public void displayRatingThumb() {
        notifyListeners(FeedbackListener::onFeedbackItemTriggered);
    }

    /**
     * The user dismissed the feedback item: he is not asked again.
     */
    public synchronized void dismissRatingThumb() {
        PrefHelper.saveStringToPref(KEY_USER_ANSWER, ANSWER_DISMISSED);
        notifyListeners(FeedbackListener::onFeedbackDismissed);
    }

    /**
     * The user rated the app in the feedback dialog: he is not asked again.
     *
     * @param answer the flow his rating opened
     */
    public synchronized void saveUserAnswer(FeedbackConstants.FeedbackType answer) {
        PrefHelper.saveStringToPref(KEY_USER_ANSWER, answer.name());
        notifyListeners(FeedbackListener::onFeedbackItemHasToBeRemoved);
    }

    /**
     * Forgets the measures counted and the user's answer.
     */
    public synchronized void resetUserPrefs() {
        PrefHelper.removeFromPref(KEY_USER_MADE_MEASURE);
        PrefHelper.removeFromPref(KEY_USER_ANSWER);
    }

    private int getMadeMeasure() {
        Integer madeMeasure = PrefHelper.getIntegerFromPref(KEY_USER_MADE_MEASURE);
        return madeMeasure == null ? 0 : madeMeasure;
    }

    private interface ListenerCall {
        void call(FeedbackListener listener);
    }

    private void notifyListeners(ListenerCall call) {
        Runnable notification = () -> {
            for (FeedbackListener listener : mListeners) {
                call.call(listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notification.run();
        } else {
            mMainHandler.post(notification);
        }
    }
}
