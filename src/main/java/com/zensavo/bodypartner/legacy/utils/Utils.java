/*
 * Static helpers for the app's legacy screens, grouped into nested classes by area. The areas are
 * BMI and date arithmetic, photo loading, unit formatting, popups and snack bars, notifications,
 * navigation intents, consent flags, and Bluetooth scanning, pairing and connection. Most helpers
 * read the shared application context in BodyPartnerApp.bodyPartnerAppContext and keep no state of
 * their own. The Bluetooth flow works together through shared flags. Connectivity.startBleScan
 * clears the app's device-detected flag and picks scan filters from the BFA and DTM ready flags.
 * Connectivity.connectToDevice then either connects a scan result or calls
 * displaySnackBarIfMultiDevicesDetected. That path reaches SnackBar.getSnackBar, which sets the
 * detected flag, so only one switch offer appears per scan.
 */
package com.zensavo.bodypartner.legacy.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.snackbar.Snackbar;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.application.helpers.BatchHelper;
import com.zensavo.bodypartner.event.bean.DisplayElement;
import com.zensavo.bodypartner.legacy.activities.CongratulationActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.ble.appliances.BFAAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DTMAppliance;
import com.zensavo.bodypartner.legacy.ble.appliances.DefaultAppliance;
import com.zensavo.bodypartner.legacy.databases.requests.DeviceRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.fragments.feedback.BodyPartnerFeedbackFragment;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton;
import com.zensavo.bodypartner.onboarding.MyDevicesActivity;
import com.zensavo.mod.content.api.ContentApi;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.GSDcpError;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.modappfeedback.ui.fragments.FeedbackDialogBuilder;
import com.zensavo.modappfeedback.utils.FeedbackConstants;
import com.zensavo.modble.components.GSBleUtils;
import com.zensavo.modble.components.GSPermissionUtils;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.zensavo.moddatatracking.api.utils.DataTrackingPrefHelper;
import com.zensavo.modeventcollector.GSEventCollector;
import com.zensavo.modeventcollector.events.GSPageLoadEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Holder of static helpers only; nothing here keeps per-instance state, and every nested class is
 * a static group of functions.
 */
public class Utils {
    /**
     * Weight arrives in tenths of a kilogram and height in centimetres, so the factor 1000 turns
     * tenths-of-kg per square centimetre into kg per square metre. Example: 700 (70.0 kg) at 175
     * cm gives 700 / 30625 * 1000 ≈ 22.86.
     */
    public static float getBmi(int heightInCentimeter, int weightInTenthsOfKilogram) {
        // A zero height would divide by zero, and a zero weight means no value, so both cases
        // return 0 instead of a BMI.
        if (heightInCentimeter == 0 || weightInTenthsOfKilogram == 0) {
            return 0f;
        }
        // Casting to float before multiplying keeps the division fractional; with ints, 700 /
        // 30625 would truncate to 0.
        return weightInTenthsOfKilogram / ((float) heightInCentimeter * (float) heightInCentimeter) * 1000;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Makes a ListView as tall as all of its rows plus dividers, so it does not scroll on its own
     * inside another scrolling parent. Each row is inflated through the adapter and measured, and
     * the sum is written into the list's layout params.
     */
    public static void setListViewHeight(final ListView listView, final BaseAdapter adapter) {
        int totalHeight;
        int desiredWidth;
        View listItem = null;
        // UNSPECIFIED mode lets rows report their natural size; the list's current width is passed
        // as the size hint.
        desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse
            // one view for every position while measuring.
            listItem = adapter.getView(i, listItem, listView);
            // This next line is needed before you call measure or else you won't get measured height at all. The listitem needs to be drawn first to know the height.
            if (i == 0) {
                // Hack to fix width allocation problem, param under MATCH_PARENT will force to reflow and
                // trigger onLayout in the view item
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Each row is measured with no height limit, so getMeasuredHeight returns the height
            // the row wants.
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight(); // Calculate height of all items together

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list of n rows has n - 1 dividers between them. Example: 3 rows of 100 px with a 2 px
        // divider give 300 + 2 * 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)); // Get total height of all items including the dividers.
        listView.setLayoutParams(params);
    }

    /**
     * Returns the screen size in density-independent pixels, with height at index 0 and width at
     * index 1. Example: 1080 x 1920 px at density 3.0 gives {640, 360}.
     */
    public static float[] getScreenSize() {
        float[] screenSize;
        DisplayMetrics dMetrics = BodyPartnerApp.bodyPartnerAppContext.getResources().getDisplayMetrics();
        screenSize = new float[2];
        screenSize[0] = dMetrics.heightPixels / dMetrics.density;
        screenSize[1] = dMetrics.widthPixels / dMetrics.density;
        return screenSize;
    }

    private static float getScreenDensity() {
        return BodyPartnerApp.bodyPartnerAppContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds a label such as "3" plus the plural weeks string. Exactly one week takes the singular
     * string, and zero takes the plural. When either date is null the -1 sentinel from
     * getWeeksBetweenDates turns into an empty string.
     */
    public static String getTimeInWeekBetweenDates(Date beginDate, Date endDate) {
        long week = getWeeksBetweenDates(beginDate, endDate);
        if (week != -1) {
            return week + " " + (week == 1 ? BodyPartnerApp.bodyPartnerAppContext.getString(R.string.tracking_goal_ideal_weight_subtitle_explain3) : BodyPartnerApp.bodyPartnerAppContext.getString(R.string.tracking_goal_ideal_weight_subtitle_explain3_plural));
        } else {
            return "";
        }
    }

    /**
     * Counts whole weeks between two dates; 604800000 ms is 7 * 24 * 60 * 60 * 1000. Returns -1
     * when either date is null, which callers must treat as "no value", not as a count.
     */
    public static long getWeeksBetweenDates(Date beginDate, Date endDate) {
        if (beginDate != null && endDate != null) {
            final long MILLIS_WEEK = 604800000;
            // The absolute difference makes the order of the two dates irrelevant.
            long diff = Math.abs(beginDate.getTime() - endDate.getTime());
            // Integer division drops partial weeks. For example, 13 days apart gives 1 and 6 days
            // apart gives 0.
            return diff / MILLIS_WEEK;
        } else {
            return -1;
        }
    }

    /**
     * Anyone under 18 counts as a child; age 18 and above does not.
     */
    public static boolean isChild(int age) {
        return age < 18;
    }

    /**
     * Derives the age in full years from the birth date at the device's current time. A null birth
     * date leaves the age at 0, which counts as a child.
     */
    public static boolean isChild(Date birthDate) {
        boolean response = false;
        int age = 0;
        if (birthDate != null) {
            GregorianCalendar nowCal = new GregorianCalendar();
            GregorianCalendar birthDateCal = new GregorianCalendar();

            birthDateCal.setTime(birthDate);

            age = nowCal.get(Calendar.YEAR) - birthDateCal.get(Calendar.YEAR);
            // The year difference alone overcounts when this year's birthday is still ahead. The
            // birthday is therefore moved into the current year, and if it still lies after now,
            // one year is subtracted. Example: for someone born in the tenth month, checking in
            // the third month gives a year difference of 30, which drops to 29.
            birthDateCal.add(Calendar.YEAR, age);

            if (nowCal.before(birthDateCal)) {
                age--;
            }
        }

        if (isChild(age)) {
            response = true;
        }
        return response;
    }

    /**
     * @class Utils.User
     * @brief A class to manage the user session
     */
    public static class User {
        /**
         * Starts an asynchronous sign-out; a failure is only logged and not reported to the
         * caller.
         */
        public static void logOutUser() {
            GSUserManager.getInstance().logout(new GSUserManager.UserCallback() {
                @Override
                public void onError(UserError userError, int errorCode) {
                    Timber.w("Failed sign out : %s", userError.toString());
                }

                @Override
                public void onSuccess() {
                    // Nothing to do
                }
            });
            // These local resets run right after the logout request is sent, without waiting for
            // its callback, so local state is cleared even if the remote sign-out fails.
            BodyPartnerPreferences.getInstance().setLastAccountIdLogged(-1);
            DCPSynchronization.resetActualSync();
        }
    }

    /**
     * Date helpers that use the device's default locale and time zone at each call.
     */
    public static class BodyPartnerDate {

        /**
         * 60 * 1000 ms, the unit used by isSoonerThanMinutes.
         */
        private static final int ONE_MINUTE = 1000 * 60;

        private static String DATE_FORMAT_FR_RU = "dd MMMM yyyy";
        private static String DATE_FORMAT_WORLD = "yyyy MMMM dd";
        private static String SHORT_DATE_FORMAT_FR_RU = "dd MMMM";
        private static String SHORT_DATE_FORMAT_WORLD = "MMMM dd";

        public static SimpleDateFormat getSimpleDateFormat() {
            SimpleDateFormat sdFormat;
            Locale locale = Locale.getDefault();

            // Day-first order is used for the exact locale fr_FR or for any locale whose country
            // is RU; only the country code is compared in the second test. Every other locale,
            // fr_CA included, gets year-first order. A new formatter is created per call, so
            // callers never share a SimpleDateFormat instance.
            if (locale.equals(Locale.FRANCE) || locale.getCountry().equals(new Locale("ru", "RU").getCountry())) {
                sdFormat = new SimpleDateFormat(DATE_FORMAT_FR_RU, locale);
            } else {
                sdFormat = new SimpleDateFormat(DATE_FORMAT_WORLD, locale);
            }

            return sdFormat;
        }

        /**
         * Same locale choice as getSimpleDateFormat, but without the year, so day-first becomes
         * "dd MMMM" and the other order "MMMM dd".
         */
        public static SimpleDateFormat getShortDateFormat() {
            SimpleDateFormat sdFormat;
            Locale locale = Locale.getDefault();

            if (locale.equals(Locale.FRANCE) || locale.getCountry().equals(new Locale("ru", "RU").getCountry())) {
                sdFormat = new SimpleDateFormat(SHORT_DATE_FORMAT_FR_RU, locale);
            } else {
                sdFormat = new SimpleDateFormat(SHORT_DATE_FORMAT_WORLD, locale);
            }

            return sdFormat;
        }

        /**
         * Clears the time fields in the default time zone, giving midnight at the start of that
         * local day. The date must not be null.
         */
        public static Date getStartOfDay(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }

        /**
         * Sets the last millisecond of the same local day, so a range from getStartOfDay to this
         * value covers the whole day inclusively.
         */
        public static Date getEndOfDay(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);

            return calendar.getTime();
        }

        /**
         * Returns false for null; otherwise compares the calendar day in the default time zone.
         */
        public static boolean isToday(Date date) {
            boolean result = false;
            if (date == null) {
                return result;
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar today = Calendar.getInstance();
            // Both year and day-of-year must match; day-of-year alone would also match the same
            // day in another year.
            if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                result = true;
            }
            return result;
        }

        public static String fromDateToString(Date date) {
            SimpleDateFormat simpleDateFormat = getSimpleDateFormat();

            // A null date gives an empty string instead of an exception from format.
            return date != null ? simpleDateFormat.format(date) : "";
        }

        public static String fromDateToShortStringFormat(Date date) {
            SimpleDateFormat shortDate = getShortDateFormat();
            return date != null ? shortDate.format(date) : "";
        }

        /**
         * Produces the lower-cased "today" string for today's date, otherwise the "since" string
         * followed by the long-form date.
         */
        public static String fromDateToPeriod(Date date) {
            if (isToday(date)) {
                return BodyPartnerApp.bodyPartnerAppContext.getString(R.string.dashboard_goal_beginning_today)
                        .toLowerCase(Locale.getDefault());
            }

            // A null date is not today, so it falls through here and yields the "since" label
            // followed by an empty date string.
            return "" + BodyPartnerApp.bodyPartnerAppContext.getString(R.string.tracking_goal_since) + " " + fromDateToString(date);
        }

        /**
         * True when the date lies no more than the given number of minutes before now, and also
         * for any future date. Example: with unit 5 the window is 300000 ms, so a date 4 minutes
         * ago returns true and one 6 minutes ago returns false. Null returns false.
         */
        public static boolean isSoonerThanMinutes(int unit, Date date) {
            if (date == null) {
                return false;
            }

            boolean result = false;
            long msDate = date.getTime();
            long msNow = System.currentTimeMillis();
            long msInterval = unit * ONE_MINUTE;
            long msDelta = msNow - msInterval;

            // The boundary is inclusive: a date exactly unit minutes old still returns true.
            if (msDate >= msDelta) {
                result = true;
            }
            return result;
        }
    }

    public static class Photo {

        /**
         * Builds a subfolder path under the app-specific external Pictures directory; the
         * directory is not created here.
         */
        public static File getAlbumStorageDir() {
            // Get the pictures directory inside the app-specific external files directory.
            return new File(BodyPartnerApp.bodyPartnerAppContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BodyPartner/Pictures");
        }

        /**
         * Loads a photo scaled down to about the screen size and rotated upright according to its
         * EXIF orientation. A file that cannot be decoded gives null.
         */
        public static Bitmap getBitmapFromPath(String mCurrentPhotoPath) {
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // In the first pass only the bounds are read, so no pixel memory is allocated while
            // the image's width and height are learned.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            int photoHeight = bmOptions.outHeight;
            int photoWidth = bmOptions.outWidth;

            // Determine how much to scale down the image
            Display display = ((WindowManager) BodyPartnerApp.bodyPartnerAppContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;

            int scaleFactor = 1;
            // The factor doubles while both scaled dimensions still exceed the screen, and stops
            // once either fits. Example: a 4000 x 3000 photo on a 1080 x 1920 screen goes to 2
            // (2000 x 1500, where 1500 is no longer above 1920) and stops there.
            while (photoWidth / scaleFactor > screenWidth && photoHeight / scaleFactor > screenHeight) {
                scaleFactor *= 2;
            }

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            // RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, halving memory
            // at the cost of alpha and some colour depth.
            bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

            try {
                ExifInterface exif = new ExifInterface(mCurrentPhotoPath);
                // Rotate the bitmap according to the EXIF orientation
                Matrix matrix = new Matrix();
                // A missing orientation tag reads as normal, which leaves the matrix as identity
                // so the bitmap is only copied.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
                }
                if (bitmap != null) {
                    // The rotated copy replaces the decoded bitmap; filtering is enabled for
                    // smoother results when the matrix is not a plain copy.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            } catch (IOException ex) {
                // If EXIF cannot be read, the error is logged and the scaled but unrotated bitmap
                // is returned.
                Timber.e(ex, "#Photo.getBitmapFromPath");
            }
            return bitmap;
        }
    }

    /**
     * @class Utils.Layout
     * @brief A class of static utils functions
     */
    public static class Layout {

        /**
         * @param numberPicker
         * @fn public static void setDividerColor(NumberPicker numberPicker)
         * @brief Set the divider of the numberPicker to the application color
         */
        public static void setDividerColor(NumberPicker numberPicker) {
            // A null picker is ignored so callers can pass an optional view.
            if (numberPicker == null) {
                return;
            }

            final int count = numberPicker.getChildCount();

            // Each pass sets the same private field on the picker itself; the child count only
            // decides how many times this runs.
            for (int i = 0; i < count; i++) {
                try {
                    // Reads a private framework field by reflection. Any exception, such as the
                    // field not existing in the picker's class, is caught, logged as a warning and
                    // skipped, leaving the default divider.
                    Field selectionDivider = numberPicker.getClass().getDeclaredField("mSelectionDivider"); // Field name according your Android framework version
                    selectionDivider.setAccessible(true);
                    ColorDrawable colorDrawable = new ColorDrawable(numberPicker.getResources().getColor(R.color.color_1));
                    selectionDivider.set(numberPicker, colorDrawable); // Apply drawable to selectionDivider object
                    numberPicker.invalidate();

                } catch (Exception e) {
                    Timber.w(e, "setDividerColor");
                }
            }
        }

        /**
         * Checks on the silhouette each body area that the goal actively measures and returns the
         * same layout instance it was given. It only sets areas to checked and never clears areas
         * that were checked before.
         */
        public static SilhouetteLayout buildViewFromGoal(Goal goal, SilhouetteLayout silhouetteLayout) {
            // Checked body part for Goal
            List<Measure.MEASURE_TYPE> measureTypes = goal.getGetActiveMeasureList();
            for (Measure.MEASURE_TYPE type : measureTypes) {
                // Measure types with no matching area fall through the switch and are ignored.
                switch (type) {
                case ARM:
                    silhouetteLayout.setCheckArea(SilhouetteLayout.Area.ARM, true);
                    break;
                case HIP:
                    silhouetteLayout.setCheckArea(SilhouetteLayout.Area.HIPS, true);
                    break;
                case WAIST:
                    silhouetteLayout.setCheckArea(SilhouetteLayout.Area.WAIST, true);
                    break;
                case CHEST:
                    silhouetteLayout.setCheckArea(SilhouetteLayout.Area.CHEST, true);
                    break;
                case CALF:
                    silhouetteLayout.setCheckArea(SilhouetteLayout.Area.CALF, true);
                    break;
                case THIGH:
                    silhouetteLayout.setCheckArea(SilhouetteLayout.Area.THIGH, true);
                    break;
                }
            }
            return silhouetteLayout;
        }

        // Sets the drawable resource at the end of the text view
        public static void setVectorForPreLollipop(TextView textView, int resource, Context context) {
            // Passing null for left, top and bottom removes any drawables there, so the text view
            // keeps only the one on the right side.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(resource, context.getTheme()), null);
        }
    }

    /**
     * @class Utils.Popup
     * @brief A class of static utils functions
     */
    public static class Popup {
        /**
         * Builds an info popup whose message is the generic connection error, a new line, the
         * "unknown" label, and the error's enum name.
         */
        public static CustomDialogFragment buildErrorPopup(Context context, UserError userError, int errorCode) {
            String messageError;
            String userErrorCode;
            userErrorCode = userError.name();
            if (errorCode != 0) {
                // A nonzero code is appended in parentheses, so a UserError named X with code 503
                // shows as "X (503)"; a code of 0 shows the name alone.
                userErrorCode += " (" + errorCode + ")";
            }
            messageError = context.getString(R.string.popup_connection_error_message) + "\n" + context.getString(R.string.popup_connection_error_unknown) + " " + userErrorCode;
            // The title comes from the application context, while the message strings come from
            // the passed context.
            return CustomDialogFragment.newInstance(context, CustomDialogFragment.Style.POPUP_INFO, BodyPartnerApp.bodyPartnerAppContext.getString(R.string.popup_connection_error_title), messageError, 0);
        }

        /**
         * Info popup telling the user a network connection is required; both strings come from the
         * passed context.
         */
        public static CustomDialogFragment buildPopupNetworkRequired(Context context) {
            String messageError;
            messageError = context.getString(R.string.popup_network_error_message);
            return CustomDialogFragment.newInstance(context, CustomDialogFragment.Style.POPUP_INFO, context.getString(R.string.popup_network_error_title), messageError, 0);
        }
    }

    /**
     * @class Utils.DataTracking
     * @brief A class to manage data tracking
     */
    public static class DataTracking {
        private static final String AUDIENCE_FLAG = "audience";
        private static final String ADVERTISING_FLAG = "advertising";
        private static final String CUSTOM_FLAG = "custom";

        /**
         * Applies the consent flags received from the legal API. Each known flag is forwarded to
         * the data-tracking API only when it differs from the stored preference, so unchanged
         * flags cause no calls. Unknown keys are ignored.
         */
        public static void handleLegalApiFlag(Map<String, Boolean> flagMap, Activity activity, DataTrackingApi dataTrackingApi,
                        DataTrackingPrefHelper dataTrackingPrefHelper) {
            for (Map.Entry<String, Boolean> entry : flagMap.entrySet()) {
                switch (entry.getKey()) {
                case AUDIENCE_FLAG:
                    // The stored value is compared with the incoming one before calling, so
                    // repeated identical maps do not re-send acceptance.
                    if (dataTrackingPrefHelper.getUserFlagAudience() != entry.getValue()) {
                        dataTrackingApi.userDidAcceptFlagAudience(entry.getValue());
                    }
                    break;
                case ADVERTISING_FLAG:
                    if (dataTrackingPrefHelper.getUserFlagAdvertising() != entry.getValue()) {
                        dataTrackingApi.userDidAcceptFlagAdvertising(entry.getValue());
                    }
                    break;
                // Unlike the API call above, the batch helper runs whenever the custom key is
                // present, even if its value has not changed.
                case CUSTOM_FLAG:
                    if (dataTrackingPrefHelper.getUserFlagCustom() != entry.getValue()) {
                        dataTrackingApi.userDidAcceptFlagCustom(entry.getValue());
                    }

                    // Enable batch only for custom acceptance
                    BatchHelper.enableBatch(activity, activity.getApplicationContext(), entry.getValue());

                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * @class Utils.Conversion
     * @brief A class to manage the data unit conversion
     */
    public static class Conversion {
        /**
         * Values below 127 are kept as they are. Larger values have 256 subtracted before the
         * narrowing cast, so the byte holds the same low eight bits. Example: 200 becomes -56,
         * which is 0xC8 as an unsigned byte.
         */
        public static byte intToUnsignedByte(int signedInt) {
            int unsignedInt = signedInt < 127 ? signedInt : signedInt + (-1 << 8);
            return (byte) unsignedInt;
        }

        /**
         * Integer overload: unit system 0 gives centimetres, 1 gives feet and inches, and any
         * other value returns an empty string.
         */
        public static String formatHeight(int heightCm, int unitSystem) {
            String height = "";

            switch (unitSystem) {
            case 0: // metric system
                // The number and the cm label are joined with no space between them, unlike the
                // float overload.
                height += heightCm + BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_cm_label);
                break;
            case 1: // imperial system
                // The total inches are rounded first, then split into feet and inches. Example:
                // 180 cm is 70.87 in, so 71 in: 5' 11", and 182 cm is 71.65 in, so 72 in: 6' 0".
                int heightInch = Math.round(heightCm / Constant.Global.CONVERSION_CM_TO_INCHES);
                int heightFeet = heightInch / 12;
                int inches = heightInch % 12;
                height += heightFeet + "' " + inches + "\"";
                break;
            default:
                break;
            }

            return height;
        }

        /**
         * Float overload: metric shows one decimal, a space and the cm label using the default
         * locale's decimal separator. Imperial rounds to whole inches exactly like the integer
         * overload; any other unit system returns an empty string.
         */
        public static String formatHeight(float heightCm, int unitSystem) {
            String height = "";

            switch (unitSystem) {
            case 0: // metric system
                height = String.format(Locale.getDefault(), "%.1f %s", heightCm, BodyPartnerApp.bodyPartnerAppContext.getString(R.string.profile_unit_cm_label));
                break;
            case 1: // imperial system
                int heightInch = Math.round(heightCm / Constant.Global.CONVERSION_CM_TO_INCHES);
                int heightFeet = heightInch / 12;
                int inches = heightInch % 12;
                height = heightFeet + "' " + inches + "\"";
                break;
            default:
                break;
            }

            return height;
        }

        /**
         * Display variant: imperial is shown as decimal inches instead of feet and inches, and it
         * takes its labels from the passed context.
         */
        public static String formatHeightAsDisplay(Context context, float heightCm, int unitSystem) {
            String height = "";

            switch (unitSystem) {
            case 0: // metric system
                height = String.format(Locale.getDefault(), "%.1f %s", heightCm, context.getString(R.string.profile_unit_cm_label));
                break;
            case 1: // imperial system
                // No rounding to whole inches here. Example: 180 cm is about 70.87 in, which
                // prints as 70.9 followed by the inch label.
                float heightInch = heightCm / Constant.Global.CONVERSION_CM_TO_INCHES;
                height = String.format(Locale.getDefault(), "%.1f %s", heightInch, context.getString(R.string.profile_unit_in_label));
                break;
            default:
                break;
            }

            return height;
        }

        /**
         * Formats a weight for the unit system. Systems 1 (lb) and 2 (st) share the pound
         * conversion, 3 prints the value with the gram label, and 0 or any other value falls to
         * kilograms, each with one decimal.
         */
        public static String formatWeight(Context context, float weightKg, int unitSystem) {
            String weightStr = "";

            switch (unitSystem) {
            case 1: // lb system
            case 2: // st system
                float weightLb = weightKg * Constant.Global.CONVERSION_KG_TO_LBS; // more precise multiplier: 2.2046226

                // Keep only even tenths of a pound
                if (Math.round(weightLb * 10) % 2 == 1) {
                    weightLb -= 0.1; // round to the inferior 0.1 value in an odd case
                }

                if (unitSystem == 1) {
                    weightStr = String.format(Locale.getDefault(), "%.1f %s", weightLb, context.getString(R.string.profile_unit_lb_label));
                } else {
                    // The whole stones come from truncating division and the rest stays in pounds.
                    // Example: 154.2 lb gives 11 st and a remainder of 0.2 lb.
                    int weightSt = (int) (weightLb / 14);
                    String weightLbStr = String.format(Locale.getDefault(), "%.1f", weightLb % 14);
                    // A remainder just under 14 is shown as 14.0, so carry it to the next stone
                    if (weightLbStr.equals(String.format(Locale.getDefault(), "%.1f", 14.0))) { // 13.96 case --> 14.0 rounding
                        weightLbStr = String.format(Locale.getDefault(), "%.1f", 0.0);
                        ++weightSt;
                    }

                    // The combined resource is expected to hold the stone label and the pound
                    // label separated by a space; fewer than two parts falls back to the fixed
                    // labels below.
                    String[] weightLabels = context.getString(R.string.profile_unit_st_lb_label).split(" ");
                    if (weightLabels.length >= 2) {
                        weightStr = String.format(Locale.getDefault(), "%d %s %s %s", weightSt, weightLabels[0], weightLbStr, weightLabels[1]);
                    } else {
                        // Fallback if resources are not complete then keep basic English
                        weightStr = String.format(Locale.getDefault(), "%d st %s lb", weightSt, weightLbStr);
                    }
                }

                break;
            // The given value is printed as it is, with one decimal and the gram label.
            case 3: // g system
                weightStr = String.format(Locale.getDefault(), "%.1f %s", weightKg, context.getString(R.string.profile_unit_g_label));
                break;
            // Unit system 0 and any unrecognised value both land here and print kilograms.
            default:
                weightStr = String.format(Locale.getDefault(), "%.1f %s", weightKg, context.getString(R.string.profile_unit_kg_label));
                break;
            }

            return weightStr;
        }

        /**
         * Convert screen independent pixels value (dp value) to raw pixels value (px value).
         *
         * @param screenPixels Screen independent pixels value (dp value).
         * @return Raw pixels value (px value).
         */
        public static float pxFromDp(float screenPixels) {
            // Multiplies by the display density. Example: 16 dp at density 2.0 gives 32 px.
            return screenPixels * getScreenDensity();
        }

        /**
         * Convert screen dependent pixels value (raw pixels, px value) to screen independent pixels value (dp value).
         *
         * @param rawPixels Screen dependent pixels value (raw pixels, px value).
         * @return Screen independent pixels value (dp value)
         */
        public static float dpFromPx(float rawPixels) {
            // Inverse of pxFromDp: 32 px at density 2.0 gives 16 dp.
            return rawPixels / getScreenDensity();
        }

        /**
         * Format DCP error message.
         *
         * @param error Raw message.
         * @return Formatted {@code String} containing error message and its detail.
         */
        public static String formatDCPErrorForLog(GSNetworkError error) {
            // Builds a one-line log string. When a DCP error is attached it reads "HTTP Status:
            // 404 | Error code: … | Message: … | Details: …", with the values taken from that
            // error.
            String errorMessageAndStatus;

            GSDcpError dcpError = error.getDcpError();

            if (dcpError != null) {
                StringBuilder stringBuilder = new StringBuilder();

                // HTTP message
                stringBuilder.append("HTTP Status: " + dcpError.getHttpStatusCode() + " | ");
                // DCP error code
                stringBuilder.append("Error code: " + dcpError.getErrorCode() + " | ");
                // DCP message
                stringBuilder.append("Message: " + dcpError.getMessage() + " | ");
                // DCP error detail
                stringBuilder.append("Details: " + dcpError.getDetails());

                errorMessageAndStatus = stringBuilder.toString();
            } else {
                // Without a DCP error the network error's own message is used, which may be null.
                errorMessageAndStatus = error.getMessage();
            }

            return errorMessageAndStatus;
        }

        public static String formatDCPError(Call call) {
            return "";
        }
    }

    /**
     * @class Utils.Notification
     * @brief A class to manage the notifications by setting helpers
     */
    public static class Notification {

        //Return the BLE notification with the appropriate channel if needed
        //null in case of notifications are blocked
        public static android.app.Notification getBleNotification(Context context, String title, String content) {
            // Builds the notification used for the Bluetooth connection. It returns null when the
            // notification service is missing or the user has disabled the app's notifications, so
            // callers must check before posting it.
            android.app.Notification notification = null;
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

            // Both checks must pass; a null manager also guards the channel creation below.
            if (notificationManager != null && notificationManagerCompat.areNotificationsEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is created on every call. Re-creating a channel with an existing
                    // id leaves its user settings intact, so this only ensures it exists before
                    // the builder uses its id.
                    createNotificationChannel(context, notificationManager);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getBleChannelId(context));
                    notification = builder.setContentTitle(title)
                            .setContentText(content)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setSmallIcon(R.mipmap.ic_status_bar)
                            .build();
                } else {
                    // Before Android O there are no channels, so the builder takes no channel id
                    // and importance is expressed through the notification priority instead.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    notification = builder.setContentTitle(title)
                            .setContentText(content)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setSmallIcon(R.mipmap.ic_status_bar)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .build();
                }
            } else {
                Timber.w("#getBleNotification: notifications are blocked");
            }

            return notification;
        }

        /**
         * Registers a channel with default importance, named from a string resource and identified
         * by getBleChannelId, so the id always matches the one used by the builder.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        private static void createNotificationChannel(Context context, NotificationManager notificationManager) {
            // The id of the channel.
            String notificationChannelId = getBleChannelId(context);
            // The user-visible name of the channel.
            CharSequence notificationChannelName = context.getString(R.string.notification_bluetooth_channel_name_android);
            int importance = NotificationManager.IMPORTANCE_DEFAULT; // NotificationManager.IMPORTANCE_MAX to create a heads up notification
            NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelName, importance);
            notificationManager.createNotificationChannel(channel);
        }

        /**
         * Suffix appended to the package name to build a channel id unique to this app.
         */
        private static final String BLE_CHANNEL_ID = ".channel.bluetooth_connection";

        private static String getBleChannelId(Context context) {
            return context.getPackageName() + BLE_CHANNEL_ID;
        }

        public static void updateBleNotification(Context context, String title, String content) {
            android.app.Notification notification = getBleNotification(context, title, content);
            if (notification != null) {
                // A fixed id of 1 means each update replaces the previous Bluetooth notification
                // instead of adding a new one.
                int notificationId = 1;
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                notificationManagerCompat.notify(notificationId, notification);
            } else {
                Timber.w("#updateBleNotification: fail to update BLE notification");
            }
        }
    }

    /**
     * @class Utils.Connectivity
     * @brief A class to manage the connection state
     */
    public static class Connectivity {

        /**
         * Returns true as soon as any network is connected and is of Wi-Fi or mobile type. Other
         * transport types are not counted, and a missing connectivity service gives false.
         */
        public static boolean isNetworkConnected() {
            ConnectivityManager connectivityManager = (ConnectivityManager) BodyPartnerApp.bodyPartnerAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                for (Network network : connectivityManager.getAllNetworks()) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null &&
                                    networkInfo.isConnected() &&
                                    (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                                    networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        return true;
                    }
                }
            }

            return false;
        }

        public static boolean isBluetoothLowEnergyCompliant() {
            // Reports whether the device hardware supports Bluetooth Low Energy, not whether
            // Bluetooth is currently on.
            if (BodyPartnerApp.bodyPartnerAppContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return true;
            } else {
                return false;
            }
        }

        @SuppressLint("MissingPermission")
        public static void enableBluetooth() {
            // A null adapter means the device has no Bluetooth, in which case nothing happens. The
            // caller must already hold the Bluetooth permission; the annotation only silences the
            // lint check.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.enable();
            }
        }

        @SuppressLint("MissingPermission")
        public static void disableBluetooth() {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                bluetoothAdapter.disable();
            }
        }

        public static boolean isLocationEnabledAndPermissionGranted() {
            return GSPermissionUtils.isLocationPermissionGranted(BodyPartnerApp.bodyPartnerAppContext) && GSBleUtils.isLocationEnabled(BodyPartnerApp.bodyPartnerAppContext);
        }

        public static boolean isBleEnabledAndPermissionGranted() {
            return GSPermissionUtils.isBlePermissionGranted(BodyPartnerApp.bodyPartnerAppContext) && GSBleUtils.isBluetoothEnabled();
        }

        public static boolean isWriteExternalStoragePermissionGranted() {
            // Before Marshmallow, permissions are granted at install time, so the runtime check is
            // only needed from that version on.
            if (GSBleUtils.isMarshmallowOrNewer()) {
                return (ContextCompat.checkSelfPermission(BodyPartnerApp.bodyPartnerAppContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            } else {
                return true;
            }
        }

        public static void requestWriteExternalStoragePermission(Activity activity, int requestId) {
            // The user's answer arrives in the activity's onRequestPermissionsResult with the same
            // requestId.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestId);
        }

        @SuppressLint("MissingPermission")
        public static boolean isDeviceAlreadyPaired(BluetoothDevice device) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Membership in the bonded set decides pairing. A null device or a null bonded set
            // returns false.
            Set<BluetoothDevice> pairedDeviceSet = bluetoothAdapter.getBondedDevices();
            if (device != null && pairedDeviceSet != null) {
                return pairedDeviceSet.contains(device);
            }
            return false;
        }

        public static void displaySnackBarIfMultiDevicesDetected(Activity activity, GSEventCollector eventCollector, BluetoothDevice device, byte[] scanRecord) {
            // Nothing happens unless the device has a name and an address, a scan record is
            // present, and the device is already bonded.
            if (device.getName() != null && device.getAddress() != null && scanRecord != null && isDeviceAlreadyPaired(device)) {
                List<UUID> currentUuidList = GSBleUtils.parseUUIDs(scanRecord);
                String messageInSnackbar;

                // Every UUID advertised in the scan record is checked, but getSnackBar returns
                // null once a device has been detected, so at most one snack bar is shown per
                // scan.
                for (UUID uuid : currentUuidList) {
                    Snackbar snackbar = null;
                    BFAAppliance bfaAppliance = ConnectedAppliancesSingleton.getInstance().getBFAAppliance();
                    DTMAppliance dtmAppliance = ConnectedAppliancesSingleton.getInstance().getDTMAppliance();

                    // An advertised BFA service while the DTM is ready offers to drop the DTM and
                    // connect the BFA. An advertised DTM service while the BFA is ready does the
                    // reverse. The appliance to disconnect is always passed first to getSnackBar.
                    if (BFAAppliance.APPLIANCE_SERVICE_UUID.equals(uuid) && BodyPartnerApp.isDtmReady()) {
                        messageInSnackbar = BodyPartnerApp.bodyPartnerAppContext.getString(R.string.new_scale_detected);
                        snackbar = SnackBar.getSnackBar(activity, dtmAppliance, bfaAppliance, device, messageInSnackbar);
                    } else if (DTMAppliance.APPLIANCE_SERVICE_UUID.equals(uuid) && BodyPartnerApp.isBfaReady()) {
                        messageInSnackbar = BodyPartnerApp.bodyPartnerAppContext.getString(R.string.new_measurer_detected);
                        snackbar = SnackBar.getSnackBar(activity, bfaAppliance, dtmAppliance, device, messageInSnackbar);
                    }
                    // The display event is only collected when a snack bar was actually shown.
                    if (snackbar != null) {
                        snackbar.show();

                        DisplayElement displayElement = new DisplayElement("snackbar");
                        displayElement.setParamDisplayCondition("sync_other_appliance_proposal");
                        eventCollector.collectEvent(displayElement);
                    }
                }
            }
        }

        /* Refresh the cache database on bonded devices */
        @SuppressLint("MissingPermission")
        public static void refreshBondedDeviceCache() {
            DeviceRequest deviceRequest = new DeviceRequest();

            // Nothing is refreshed unless Bluetooth is on and the BLE permission is granted.
            if (GSBleUtils.isBluetoothEnabled() && isBleEnabledAndPermissionGranted()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                    String bluetoothName = bluetoothDevice.getName();
                    // Only bonded devices whose name equals one of the four known device-type
                    // names are considered.
                    if (bluetoothName != null &&
                                    (bluetoothName.equals(Constant.Ble.DEVICE_TYPE.BFA_DEVICE.getNameValue()) ||
                                                    bluetoothName.equals(Constant.Ble.DEVICE_TYPE.DTM_DEVICE.getNameValue())
                                                    || bluetoothName.equals(Constant.Ble.DEVICE_TYPE.ACCESS_DEVICE.getNameValue())
                                                    || bluetoothName.equals(Constant.Ble.DEVICE_TYPE.CONTROL_DEVICE.getNameValue()))) {
                        // findDevice matches names against its own literal strings; a name
                        // accepted above but not matched there yields null, and that device is
                        // skipped.
                        Device device = findDevice(bluetoothDevice);
                        //No need to decrement/increment paired in case of the device is already paired
                        if (device != null && !device.isPaired()) {
                            // The local record is only switched from unpaired to paired; devices
                            // missing from the bonded set are never marked unpaired here.
                            device.setPaired(true);
                            deviceRequest.createOrUpdateDeviceAndPair(device);
                        }
                    }
                }
            }
        }

        /**
         * Starts a timed BLE scan limited to the appliance types that are not yet ready. When
         * neither appliance is ready, both are set to rescan automatically after a disconnect.
         */
        public static void startBleScan(Context context) {
            BFAAppliance bfAppliance = ConnectedAppliancesSingleton.getInstance().getBFAAppliance();
            DTMAppliance dTMAppliance = ConnectedAppliancesSingleton.getInstance().getDTMAppliance();

            if (!BodyPartnerApp.isBfaReady() && !BodyPartnerApp.isDtmReady()) {
                bfAppliance.setIsAutoScanOnDisconnect(true);
                dTMAppliance.setIsAutoScanOnDisconnect(true);
            }

            // Clearing the detected flag lets getSnackBar offer one new switch proposal during
            // this scan.
            BodyPartnerApp.Companion.setBluetoothDevicesDetected(false);

            UUID[] scanFilters;

            // With the BFA ready only the DTM service is scanned, and with the DTM ready only the
            // BFA service. If both are ready the BFA test wins, so the scan looks for DTM devices.
            if (BodyPartnerApp.isBfaReady()) {
                scanFilters = new UUID[]{dTMAppliance.getBleProtocol().getApplianceServiceUuid()};
            } else if (BodyPartnerApp.isDtmReady()) {
                scanFilters = new UUID[]{bfAppliance.getBleProtocol().getApplianceServiceUuid()};
            } else {
                scanFilters = new UUID[]{bfAppliance.getBleProtocol().getApplianceServiceUuid(), dTMAppliance.getBleProtocol().getApplianceServiceUuid()};
            }

            // The scan duration is read in seconds from an integer resource.
            GSBleManager.getInstance().scan(context.getResources().getInteger(R.integer.default_scan_duration_sec), scanFilters);
        }

        /**
         * Handles a scan result. If the paired appliance of the other kind is already ready, it
         * offers a switch through the snack bar; otherwise it connects the matching appliance
         * directly.
         */
        @SuppressLint("MissingPermission")
        public static void connectToDevice(Activity activity, BluetoothDevice device, GSEventCollector eventCollector, byte[] scanRecord) {
            List<UUID> currentUuidList;
            currentUuidList = GSBleUtils.parseUUIDs(scanRecord);
            if (!currentUuidList.isEmpty()) {
                BFAAppliance bfaAppliance = ConnectedAppliancesSingleton.getInstance().getBFAAppliance();
                DTMAppliance dtmAppliance = ConnectedAppliancesSingleton.getInstance().getDTMAppliance();

                // Only the first advertised UUID decides the appliance type. An empty list or an
                // unknown first UUID does nothing.
                if (BFAAppliance.APPLIANCE_SERVICE_UUID.equals(currentUuidList.get(0))) {
                    if (BodyPartnerApp.isDtmReady()) {
                        displaySnackBarIfMultiDevicesDetected(activity, eventCollector, device, scanRecord);
                    } else {
                        GSBleManager.getInstance().connect(bfaAppliance, device);
                    }
                } else if (DTMAppliance.APPLIANCE_SERVICE_UUID.equals(currentUuidList.get(0))) {
                    if (BodyPartnerApp.isBfaReady()) {
                        displaySnackBarIfMultiDevicesDetected(activity, eventCollector, device, scanRecord);
                    } else {
                        GSBleManager.getInstance().connect(dtmAppliance, device);
                    }
                }
            }
        }

        public static void stopBleScan() {
            GSBleManager.getInstance().scanStop();
        }

        /**
         * Maps a bonded device's name to the stored device record by type number: BFA is 1, DTM is
         * 0, Access is 2 and Control is 3. An unknown name is logged and gives null.
         */
        @SuppressLint("MissingPermission")
        private static Device findDevice(BluetoothDevice bluetoothDevice) {
            DeviceRequest deviceRequest = new DeviceRequest();
            Device device = null;
            switch (bluetoothDevice.getName()) {
            case "BFA_Bodypartner":
                device = deviceRequest.getDeviceFromType(1);
                break;
            case "DTM_Bodypartner":
                device = deviceRequest.getDeviceFromType(0);
                break;
            case "Bodypartner_Access":
                device = deviceRequest.getDeviceFromType(2);
                break;
            case "Bodypartner_Control":
                device = deviceRequest.getDeviceFromType(3);
                break;
            default:
                Timber.d("#refreshBondedDeviceCache : device not known");
                break;
            }

            return device;
        }
    }

    /**
     * @class Utils.Mapper
     * @brief A class of static utils functions
     */
    public static class Mapper {

        public static Uri getGoalTypeFromDeeplink(Uri.Builder dbUriBuilder, Uri deeplinkUri) {
            // Rewrites a deeplink into a page on the builder's base URI by substring match on the
            // whole URI text, tested in this order. For example, any deeplink containing
            // "nutrition" becomes the builder's path plus "coaching/nutrition.html". appendPath
            // changes the caller's builder itself.
            if (deeplinkUri.toString().contains("no_objective")) {
                return dbUriBuilder.appendPath("no_objective.html").build();
            } else if (deeplinkUri.toString().contains("nutrition")) {
                return dbUriBuilder.appendPath("coaching").appendPath("nutrition.html").build();
            } else if (deeplinkUri.toString().contains("all_sport_articles")) {
                return dbUriBuilder.appendPath("all_sport_articles.html").build();
            } else {
                // An unmatched deeplink is returned unchanged, not the builder's URI.
                return deeplinkUri;
            }
        }

        /**
         * Opens the navigation drawer activity on fragment index 5, carrying the goal URI and the
         * current household as extras.
         */
        public static Intent getIntentFromDeeplink(Context context, Uri uri, BodyPartnerHousehold currentHousehold) {
            Intent intent = new Intent(context, NavigationDrawerBaseActivity.class)
                            .putExtra("base_activity_fragment_selected", 5)
                            .putExtra("key_light_coaching_goal_uri", uri)
                            .putExtra("current_household", currentHousehold);
            return intent;
        }
    }

    /**
     * @class Utils.Text
     * @brief Create utility methods related to Text format
     */
    public static class Text {
        /**
         * Filters run in array order: input is first upper-cased, then cut to at most 4
         * characters.
         */
        public static InputFilter[] getCustomIdInputFilter() {
            return new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(4)};
        }
    }

    /**
     * @class Utils.Navigation
     * @brief A class to manage the navigation in the application according to user's behavior
     */
    public static class Navigation {
        /**
         * @fn public static void closeApplication(Activity activity)
         * @brief Close the application
         */
        public static void closeApplication(Activity activity) {
            // killProcess ends the whole app process, not only this activity, so any unsaved state
            // in other components is lost.
            android.os.Process.killProcess(android.os.Process.myPid());
            activity.finish();
        }

        /**
         * Builds the intent that returns the user to where pairing began. By default it opens the
         * navigation drawer activity with no fragment extra.
         */
        public static Intent goBackFromWherePairingStarted(Context context, Intent intent) {
            Intent intentGoBackFromWherePairingStarted = new Intent(context, NavigationDrawerBaseActivity.class);

            // Known origins map to fragment indices 0, 8 and 10; an unknown origin keeps the
            // default intent.
            if (intent.getStringExtra("key_pairing_started_from") != null) {
                String pairingStartedFrom = intent.getStringExtra("key_pairing_started_from");
                switch (pairingStartedFrom) {
                case "pairing_started_from_my_devices_activity":
                    intentGoBackFromWherePairingStarted = new Intent(context, NavigationDrawerBaseActivity.class)
                                    .putExtra("base_activity_fragment_selected", 0);
                    break;
                case "pairing_started_from_devices_fragment":
                    intentGoBackFromWherePairingStarted = new Intent(context, NavigationDrawerBaseActivity.class)
                                    .putExtra("base_activity_fragment_selected", 8);
                    break;
                case "pairing_started_from_guide_fragment":
                    intentGoBackFromWherePairingStarted = new Intent(context, NavigationDrawerBaseActivity.class)
                                    .putExtra("base_activity_fragment_selected", 10);
                    break;
                default:
                    break;
                }
            }

            // The household is copied to the new intent only when the incoming intent carries it.
            if (intent.hasExtra("current_household")) {
                // Put the current household
                intentGoBackFromWherePairingStarted.putExtra("current_household",
                                (Parcelable) intent.getParcelableExtra("current_household"));
            }

            return intentGoBackFromWherePairingStarted;
        }

        /**
         * @fn public static Intent getInitiationRouteState(Context context, BodyPartnerHousehold bodyPartnerHousehold)
         * @brief Return the intent adapted to the user state and navigation in the application
         * @param: context is the actual context
         * @param: bodyPartnerHousehold: the instance of the current household
         * @return an intent which directs to the initiation route or the menu activity
         */
        public static Intent getInitiationRouteState(Context context, BodyPartnerHousehold bodyPartnerHousehold) {
            // Chooses the first screen for the household's current profile. A complete profile has
            // first name, last name, pseudo, birth date, a stored height measure and a defined
            // gender. An incomplete profile goes to the congratulation screen with the initiation
            // flag true. A complete main profile whose initiation route is not done goes to the
            // devices screen. Every other complete profile goes to the navigation drawer.
            BodyPartnerProfile currentProfile = bodyPartnerHousehold.getCurrentProfile();
            Settings currentProfileSettings = new SettingsRequest().getSettings(currentProfile.getFunctionalId());

            // A profile without settings gets default settings, saved right away, so the later
            // checks and updates always have a row to work on.
            if (currentProfileSettings == null) {
                currentProfileSettings = new Settings();
                currentProfileSettings.setSebUserId(currentProfile.getFunctionalId());
                currentProfileSettings.setModificationDate(currentProfile.getModificationDate());
                new SettingsRequest().saveSettings(currentProfileSettings);
            }

            // Checking that all required fields are present
            if (!Utils.isNullOrEmpty(currentProfile.getFirstName()) &&
                            !Utils.isNullOrEmpty(currentProfile.getLastName()) &&
                            !Utils.isNullOrEmpty(currentProfile.getPseudo()) &&
                            currentProfile.getBirthDate() != null &&
                            new MeasureRequest().getLastMeasure(currentProfile.getFunctionalId(), Measure.MEASURE_TYPE.HEIGHT) != null &&
                            !Utils.isNullOrEmpty(currentProfile.getGender()) &&
                            !currentProfile.getGender().equals(BodyPartnerProfile.GENDER.UNDEFINED.getValue())) {

                // If the user is the main profile and the init route is not done
                if (currentProfile.isMainProfile() && !currentProfileSettings.isInitiationRouteDone()) {
                    // The route is marked done and saved before returning, so the next call for
                    // this profile goes to the navigation drawer instead.
                    Intent intent = new Intent(context, MyDevicesActivity.class).putExtra("key_initiation_route", false)
                            .putExtra("current_household", bodyPartnerHousehold);
                    currentProfileSettings.setInitiationRouteDone(true);
                    currentProfileSettings.setModificationDate(currentProfile.getModificationDate());
                    new SettingsRequest().saveSettings(currentProfileSettings);
                    return intent;
                } else {
                    // If the init route was not done yet, it has to be set to true
                    if (!currentProfileSettings.isInitiationRouteDone()) {
                        // A complete profile reaching this branch has its route marked done, so it
                        // is never sent to the devices screen later.
                        currentProfileSettings.setInitiationRouteDone(true);
                        currentProfileSettings.setModificationDate(currentProfile.getModificationDate());
                        new SettingsRequest().saveSettings(currentProfileSettings);
                    }
                    return new Intent(context, NavigationDrawerBaseActivity.class)
                            .putExtra("current_household", bodyPartnerHousehold);
                }
            } else {
                // An incomplete profile does not change its settings, so this branch repeats until
                // all required fields are filled in.
                Intent intent = new Intent(context, CongratulationActivity.class).putExtra("key_initiation_route", true)
                        .putExtra("current_household", bodyPartnerHousehold);
                return intent;
            }
        }

        /**
         * The event constructor takes the page title before the identifier, the reverse of this
         * method's parameter order.
         */
        public static void generatePageLoadEvent(String trackingIdentifier, String trackingPageTitle, String trackingPageSection, String trackingPageCategory,
                GSEventCollector eventCollector) {
            GSPageLoadEvent gsPageLoadEvent = new GSPageLoadEvent(trackingPageTitle, trackingIdentifier, trackingPageSection, trackingPageCategory);
            eventCollector.collectPageLoad(gsPageLoadEvent);
        }

        /**
         * Short form with only the title and identifier, passed to the event constructor in the
         * same swapped order.
         */
        public static void generatePageLoadEvent(String trackingIdentifier, String trackingPageTitle, GSEventCollector eventCollector) {
            GSPageLoadEvent gsPageLoadEvent = new GSPageLoadEvent(trackingPageTitle, trackingIdentifier);
            eventCollector.collectPageLoad(gsPageLoadEvent);
        }
    }

    /**
     * @class Utils.Feedback
     * @brief A class of static utils functions
     */
    public static class Feedback {

        /**
         * @param activity
         * @return a {@link FeedbackDialogBuilder}
         * @fn public static FeedbackDialogBuilder createFeedbackDialog(Activity activity)
         */
        public static FeedbackDialogBuilder createFeedbackDialog(Activity activity) {
            // 1. Retrieve needed params
            String market = ContentApi.getInstance().getModuleConfiguration().getMarket();
            // Market and language come from the content module's configuration. The returned
            // builder is configured but not built or shown; the caller does that.
            String lang = ContentApi.getInstance().getModuleConfiguration().getLang();
            // TextUtils.isEmpty treats both null and an empty string as missing, so either leads
            // to the resource address below.
            String emailAddress = BodyPartnerPreferences.getInstance().getFeedbackEmail();

            // Fall back to the default feedback address
            if (TextUtils.isEmpty(emailAddress)) {
                emailAddress = activity.getString(R.string.feedback_email);
            }
            // 2. Construct Dialog
            return new FeedbackDialogBuilder()
                            .withCustomFeedbackFragment(new BodyPartnerFeedbackFragment())
                            .withFeedbackType(FeedbackConstants.FeedbackType.APP_FEEDBACK)
                            .withUserMarket(market)
                            .withUserLocale(lang)
                            .withEmailAddress(emailAddress);
        }
    }

    /**
     * @class Utils.SnackBar
     * @brief A class to manage the snack bar
     */
    public static class SnackBar {
        /**
         * @param view the view to find a parent from
         * @param messageString the text to show
         * @fn private static Snackbar buildSnackBar(View view, String messageString)
         * @brief Return the object needed to display a snack bar
         */
        private static Snackbar buildSnackBar(View view, String messageString) {
            // The display time comes from the preferences. Snackbar.make walks up from the given
            // view to find a parent for the bar.
            final Snackbar snackbar = Snackbar.make(view, messageString, BodyPartnerPreferences.getInstance().getSnackBarDisplayTime());
            View snackbarView = snackbar.getView();
            TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
            Button snackbarButton = snackbarView.findViewById(R.id.snackbar_action);
            // The font is loaded from assets on every call.
            Typeface typeface = Typeface.createFromAsset(BodyPartnerApp.bodyPartnerAppContext.getAssets(), "fonts/Montserrat-Regular.otf");
            snackbarView.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_27));
            // The text and action views are found by the Material library's ids; each is styled
            // only if it was found.
            if (snackbarTextView != null) {
                snackbarTextView.setTypeface(typeface);
                snackbarTextView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.color_3));
                snackbarTextView.setLineSpacing(0, 1.2f);
            }
            snackbar.setActionTextColor(ContextCompat.getColor(view.getContext(), R.color.color_4));

            if (snackbarButton != null) {
                snackbarButton.setTypeface(typeface);
            }

            return snackbar;
        }

        /**
         * @fn public static Snackbar getSnackBar(final Activity activity, final DefaultAppliance disconnectAppliance, final DefaultAppliance connectAppliance, final BluetoothDevice device, final String messageString)
         * @brief Return the object needed to display a snack bar, or null if a device was already detected
         */
        public static Snackbar getSnackBar(final Activity activity, final DefaultAppliance disconnectAppliance,
                        final DefaultAppliance connectAppliance, final BluetoothDevice device,
                        final String messageString) {
            // Returns null when a device was already detected since the last scan start; otherwise
            // it sets the flag and returns a bar with a connect action. The flag is set before the
            // bar is built, so later calls during the same scan get null.
            Snackbar snackbar = null;
            if (!BodyPartnerApp.isDeviceAlreadyDetected()) {
                BodyPartnerApp.Companion.setBluetoothDevicesDetected(true);
                // The activity must contain a view with the content_frame id, which anchors the
                // bar.
                snackbar = buildSnackBar(activity.findViewById(R.id.content_frame), messageString);
                snackbar.setAction(BodyPartnerApp.bodyPartnerAppContext.getString(R.string.connect_to_new_device), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Auto-scan and auto-connect are turned off on the appliance being dropped
                        // before it is disconnected, so they are already off when the disconnect
                        // runs. The new appliance is then set to rescan after any later disconnect
                        // and connected to the detected device.
                        disconnectAppliance.setIsAutoScanOnDisconnect(false);
                        disconnectAppliance.setIsAutoConnectOnScan(false);
                        GSBleManager.getInstance().disconnect(disconnectAppliance);
                        connectAppliance.setIsAutoScanOnDisconnect(true);
                        GSBleManager.getInstance().connect(connectAppliance, device);
                    }
                });
            }
            return snackbar;
        }
    }
}
