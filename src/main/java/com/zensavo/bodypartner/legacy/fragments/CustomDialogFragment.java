/*
 * Builds the app's modal dialogs from one DialogFragment: a date picker, a height picker with
 * centimetre and feet/inch modes, a camera-or-gallery chooser, and several popups with custom
 * layouts. A factory stores the dialog's data (date, height, texts, image, labels) in static
 * fields, clears every listener, and puts only the Style into the arguments. Callers then attach
 * listeners through the setters, and onCreateDialog reads the Style to choose which dialog to
 * build from those static fields. Because the fields are static, the latest factory call and
 * setters decide what every instance shows and notifies. Button handlers call the validate or
 * cancel listener before dismissing, and onDismiss then calls the dismiss listener.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Only the Style travels in the fragment arguments, so the fragment machinery keeps it across
 * recreation. Everything else is read from the static fields below when the dialog is built.
 */
public class CustomDialogFragment extends DialogFragment {


    /**
     * Argument key under which each factory stores the Style enum as a Serializable;
     * onCreateDialog reads it back to choose the dialog.
     */
    public static final String KEY_STYLE = "style";

    /**
     * Values of the unit picker: 0 selects centimetres and 1 selects feet and inches. The same
     * value is passed as the unit to HeightDialogFragmentListener, and the height factory also
     * treats unit 0 as centimetres.
     */
    private static final int UNIT_PICKER_CM_POSITION = 0;
    private static final int UNIT_PICKER_INCH_POSITION = 1;

    /**
     * Set by every factory, then replaced by the fragment's own activity when the dialog is built,
     * so a dialog the system recreates (after a rotation, say) is not built on a destroyed one.
     */
    private static Context sContext;

    /**
     * Listener slots shared by all instances. Every factory clears them, so the setters must be
     * called after newInstance. A null validate, cancel or dismiss slot means the button only
     * closes the dialog. The date and height listeners are invoked directly, so they must be set
     * before the user confirms.
     */
    private static HeightDialogFragmentListener sHeightListener;
    private static DateDialogFragmentListener sDateListener;
    private static ValidateDialogFragmentListener sValidateListener;
    private static CancelDialogFragmentListener sCancelListener;
    private static OnDismissDialogFragmentListener sOnDismissListener;

    /**
     * Dialog inputs written by the factories: the date for DATE_PICKER, and the height in
     * centimetres with its unit for HEIGHT_PICKER.
     */
    private static Calendar sDate;
    private static int sHeight;
    private static int sHeightUnit;

    /**
     * Inputs for the photo and popup styles. A zero image id hides the image in POPUP_INFO, and
     * null button labels make POPUP_GENERIC fall back to its default strings.
     */
    private static int sImageId;
    private static String sTitle;
    private static String sMessage;
    private static String sButtonOK;
    private static String sButtonNOK;

    /**
     * Centimetre bounds are also the range every returned height is clamped to. The feet picker
     * spans 0 to 9 feet and the inch picker spans 0 to 11 inches.
     */
    private static final int CM_HEIGHT_MAX = 300;
    private static final int CM_HEIGHT_MIN = 50;
    private static final int FEET_HEIGHT_MAX = 9;
    private static final int INCH_HEIGHT_MAX = 11;

    public enum Style {
        DATE_PICKER,
        HEIGHT_PICKER,
        PHOTO_DIALOG,
        POPUP_OBJECTIVE,
        POPUP_INFO,
        POPUP_GENERIC,
        POPUP_NETWORK_REQUIRED
    }


    // <editor-fold desc="Factories">
    public static CustomDialogFragment newInstance(Context context, Calendar calendar) {
        // Date-picker factory: the calendar goes through setDate, so a null one becomes a default
        // date. Listeners are cleared before the Style is stored.
        CustomDialogFragment fragment = new CustomDialogFragment();

        sContext = context;
        setDate(calendar);

        resetListeners();

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_STYLE, Style.DATE_PICKER);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Height-picker factory: unit 0 opens the picker in centimetres and any other value opens it
     * in feet and inches. The height is always given in centimetres.
     */
    public static CustomDialogFragment newInstance(Context context, int unit, int height) {
        CustomDialogFragment fragment = new CustomDialogFragment();

        sContext = context;
        sHeightUnit = unit;
        sHeight = height;

        resetListeners();

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_STYLE, Style.HEIGHT_PICKER);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Popup without custom button labels; it passes null labels, so POPUP_GENERIC shows its
     * default texts.
     */
    public static CustomDialogFragment newInstance(Context context, Style style, String title, String message, int imageId) {
        return newInstance(context, style, title, message, imageId, null, null);
    }

    /**
     * This dialog has no title, message or image of its own: its network texts come from string
     * resources. Because it is not cancelable, back presses and outside taps do not close it. Only
     * its button does, and only once a connection is present.
     */
    public static CustomDialogFragment newNetworkRequiredInstance(Context context) {
        CustomDialogFragment fragment = newInstance(context, Style.POPUP_NETWORK_REQUIRED, null, null, 0);
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Common popup factory used by the two shorter ones. It overwrites the title, message, image
     * and label fields shared by all instances.
     */
    public static CustomDialogFragment newInstance(Context context, Style style, String title, String message, int imageId, String okLabel, String nokLabel) {
        CustomDialogFragment fragment = new CustomDialogFragment();

        sContext = context;
        sTitle = title;
        sMessage = message;
        sImageId = imageId;
        sButtonOK = okLabel;
        sButtonNOK = nokLabel;

        resetListeners();

        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_STYLE, style);
        fragment.setArguments(arguments);

        return fragment;
    }
    // </editor-fold>

    private static void resetListeners() {
        // Dropping the previous caller's listeners keeps a new dialog from notifying objects
        // registered for an earlier one.
        sDateListener = null;
        sHeightListener = null;
        sValidateListener = null;
        sCancelListener = null;
        sOnDismissListener = null;
    }

    private static void setDate(Calendar calendar) {
        // A null calendar becomes the current date with only its year changed to 1980, so the
        // month and day stay today's.
        if (calendar == null) {
            // Default date used when the selected date is null
            calendar = Calendar.getInstance(Locale.getDefault());
            calendar.set(Calendar.YEAR, 1980);
        }
        sDate = calendar;
    }

    /**
     * Rebuilds the picked date after clearing every field, so the time of day is zero. monthOfYear
     * is zero-based, like Calendar.MONTH. The result goes straight to the date listener.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, monthOfYear, dayOfMonth);

            sDateListener.setDateDialogFragmentDate(calendar);
        }
    };


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        sContext = getActivity();

        // The Montserrat faces are loaded from assets on every build and applied to the custom
        // popup layouts.
        final Typeface tfReg = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");
        final Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");
        // Only the Style comes from the arguments; the texts, date and height come from the static
        // fields set by the last factory call.
        Style style = (Style) getArguments().get(KEY_STYLE);
        switch (style) {
            case PHOTO_DIALOG:
                // Three-button chooser: the negative (gallery) button calls the cancel listener,
                // and the positive (camera) button calls the validate listener. The neutral button
                // only closes the dialog.
                dialog = new AlertDialog.Builder(sContext, R.style.GSDialogTheme_AlertDialog)
                        .setTitle(sTitle)
                        .setMessage(sMessage)
                        .setNegativeButton(sContext.getResources()
                                        .getString(R.string.gallery),
                                (dialog1, which) -> {
                                    if (sCancelListener != null) {
                                        sCancelListener.onCancelDialogFragment();
                                    }
                                    dismiss();
                                })
                        .setNeutralButton(sContext.getResources()
                                        .getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Just dismiss the dialog
                                    }
                                })
                        .setPositiveButton(sContext.getResources()
                                        .getString(R.string.camera),
                                (dialog12, which) -> {
                                    if (sValidateListener != null) {
                                        sValidateListener.validateDialogFragment();
                                    }
                                    dismiss();
                                })
                        .create();
                break;
            case DATE_PICKER:
                // The picker opens on sDate, which setDate never leaves null.
                DatePickerDialog dialogPicker = new DatePickerDialog(sContext, R.style.GSDialogTheme_DatePicker, dateSetListener, sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH), sDate.get(Calendar.DAY_OF_MONTH));

                // Dates after the present moment cannot be picked.
                dialogPicker.getDatePicker().setMaxDate(System.currentTimeMillis());

                dialog = dialogPicker;
                break;

            case HEIGHT_PICKER:
                LayoutInflater inflater = LayoutInflater.from(sContext);
                View dialogView = inflater.inflate(R.layout.dialog_fragment_height, null);

                // The primary picker holds centimetres or feet depending on the unit. The
                // secondary picker holds inches and is visible only in feet mode.
                final NumberPicker primaryValuePicker = (NumberPicker) dialogView.findViewById(R.id.picker_primary);
                final NumberPicker secondaryValuePicker = (NumberPicker) dialogView.findViewById(R.id.picker_secondary);
                secondaryValuePicker.setMinValue(0);
                secondaryValuePicker.setMaxValue(INCH_HEIGHT_MAX);
                // Inch labels run from 0" to 11". The minimum is 0, so label index i shows value
                // i.
                String[] pickerVals = new String[INCH_HEIGHT_MAX + 1];
                for (int i = 0; i <= INCH_HEIGHT_MAX; i++) {
                    pickerVals[i] = i + "\"";
                }
                secondaryValuePicker.setDisplayedValues(pickerVals);
                secondaryValuePicker.setWrapSelectorWheel(false);


                final NumberPicker unitPicker = (NumberPicker) dialogView.findViewById(R.id.picker_unit);
                unitPicker.setMinValue(UNIT_PICKER_CM_POSITION);
                unitPicker.setMaxValue(UNIT_PICKER_INCH_POSITION);
                unitPicker.setDisplayedValues(new String[]{sContext.getResources().getString(R.string.profile_unit_cm_label), sContext.getResources().getString(R.string.profile_unit_in_label)});
                unitPicker.setWrapSelectorWheel(false);


                // Set number picker divider color for API 22 and less
                if (Build.VERSION.SDK_INT <= 22) {
                    Utils.Layout.setDividerColor(unitPicker);
                    Utils.Layout.setDividerColor(secondaryValuePicker);
                    Utils.Layout.setDividerColor(primaryValuePicker);
                }

                // Unit 0 opens in centimetres with one label per value from 50 to 300, so label
                // index i shows i + 50.
                if (sHeightUnit == 0) {
                    unitPicker.setValue(UNIT_PICKER_CM_POSITION);

                    primaryValuePicker.setMinValue(CM_HEIGHT_MIN);
                    primaryValuePicker.setMaxValue(CM_HEIGHT_MAX);
                    String[] valuesCm = new String[CM_HEIGHT_MAX - CM_HEIGHT_MIN + 1];
                    for (int i = 0; i < CM_HEIGHT_MAX - CM_HEIGHT_MIN + 1; i++) {
                        valuesCm[i] = "" + (i + CM_HEIGHT_MIN);
                    }
                    primaryValuePicker.setDisplayedValues(valuesCm);
                    primaryValuePicker.setWrapSelectorWheel(false);

                    // sHeight is applied directly as a centimetre value.
                    primaryValuePicker.setValue(sHeight);
                    secondaryValuePicker.setVisibility(View.GONE);

                } else {
                    unitPicker.setValue(UNIT_PICKER_INCH_POSITION);

                    primaryValuePicker.setMinValue(0);
                    primaryValuePicker.setMaxValue(FEET_HEIGHT_MAX);
                    String[] valuesFeet = new String[FEET_HEIGHT_MAX + 1];
                    for (int i = 0; i < FEET_HEIGHT_MAX + 1; i++) {
                        valuesFeet[i] = i + "'";
                    }
                    primaryValuePicker.setDisplayedValues(valuesFeet);
                    primaryValuePicker.setWrapSelectorWheel(false);

                    // The height is rounded to whole inches first, then split into feet and
                    // inches. For example, 180 cm gives 70.87, so 71 inches: 5'11", and 182 cm
                    // gives 71.65, so 72 inches: 6'0".
                    int heightTotalInch = Math.round(sHeight / Constant.Global.CONVERSION_CM_TO_INCHES);
                    primaryValuePicker.setValue(heightTotalInch / 12);
                    secondaryValuePicker.setValue(heightTotalInch % 12);
                    secondaryValuePicker.setVisibility(View.VISIBLE);
                }

                // Switching unit converts whatever the pickers currently show, so the height
                // carries over instead of resetting.
                unitPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    // Get values
                    int primaryValue = primaryValuePicker.getValue();
                    int secondaryValue = secondaryValuePicker.getValue();

                    // newVal 0 means centimetres: feet and inches are combined into inches and
                    // converted back. For example, 5'11" is 71 inches, which gives about 180 cm.
                    if (newVal == 0) {
                        // Set cm unit
                        String[] valuesCm = new String[CM_HEIGHT_MAX - CM_HEIGHT_MIN + 1];
                        for (int i = 0; i < CM_HEIGHT_MAX - CM_HEIGHT_MIN + 1; i++) {
                            valuesCm[i] = "" + (i + CM_HEIGHT_MIN);
                        }

                        // Clearing the labels before changing the range keeps the picker from
                        // matching the old label array against the new bounds. The new labels are
                        // set once the range fits them.
                        primaryValuePicker.setDisplayedValues(null);
                        primaryValuePicker.setMinValue(CM_HEIGHT_MIN);
                        primaryValuePicker.setMaxValue(CM_HEIGHT_MAX);
                        primaryValuePicker.setDisplayedValues(valuesCm);

                        // Set height in cm
                        int height = Math.min(Math.round((primaryValue * 12 + secondaryValue) * Constant.Global.CONVERSION_CM_TO_INCHES), CM_HEIGHT_MAX);
                        height = Math.max(height, CM_HEIGHT_MIN);
                        primaryValuePicker.setValue(height);
                        secondaryValuePicker.setVisibility(View.GONE);

                    } else {
                        // Set feet/inches unit
                        int heightTotalInch = Math.round(primaryValue / Constant.Global.CONVERSION_CM_TO_INCHES);
                        String[] valuesFeet = new String[FEET_HEIGHT_MAX + 1];
                        for (int i = 0; i < FEET_HEIGHT_MAX + 1; i++) {
                            valuesFeet[i] = i + "'";
                        }

                        primaryValuePicker.setDisplayedValues(null);
                        primaryValuePicker.setMinValue(0);
                        primaryValuePicker.setMaxValue(FEET_HEIGHT_MAX);
                        primaryValuePicker.setDisplayedValues(valuesFeet);

                        primaryValuePicker.setValue(heightTotalInch / 12);
                        secondaryValuePicker.setValue(heightTotalInch % 12);
                        secondaryValuePicker.setVisibility(View.VISIBLE);
                    }

                    primaryValuePicker.setWrapSelectorWheel(false);

                });

                AlertDialog.Builder builder = new AlertDialog.Builder(sContext).
                        setView(dialogView).
                        setNegativeButton(sContext.getResources()
                                        .getString(R.string.cancel),
                                (dialog13, which) -> {
                                    // Do nothing, just close the dialog
                                }).
                        setPositiveButton(sContext.getResources()
                                        .getString(R.string.ok),
                                (dialog14, which) -> {
                                    // The result is always in centimetres: in cm mode it is the
                                    // picked value, otherwise feet times 12 plus inches, converted
                                    // back. It is clamped to 50 to 300 and sent with the unit
                                    // position, 0 or 1, so the caller knows which unit was shown.
                                    int height = (unitPicker.getValue() == UNIT_PICKER_CM_POSITION) ?
                                            primaryValuePicker.getValue() : Math.round((primaryValuePicker.getValue() * 12 + secondaryValuePicker.getValue()) * Constant.Global.CONVERSION_CM_TO_INCHES);
                                    sHeightListener.setHeightDialogFragmentHeight(Math.min(Math.max(height, CM_HEIGHT_MIN), CM_HEIGHT_MAX), unitPicker.getValue());
                                });
                dialog = builder.create();
                break;

            case POPUP_OBJECTIVE:
                // Goal popup: OK calls the validate listener, and the second button, always
                // labelled with the cancel string, calls the cancel listener. Both then dismiss.
                LayoutInflater layoutInflater = LayoutInflater.from(sContext);
                View customObjectiveView = layoutInflater.inflate(R.layout.dialog_fragment_popup_goal, null);

                TextView tvTitle = (TextView) customObjectiveView.findViewById(R.id.title);
                tvTitle.setText(sTitle);
                tvTitle.setTypeface(tfReg);

                TextView tvMessage = (TextView) customObjectiveView.findViewById(R.id.message);
                tvMessage.setText(sMessage);
                tvMessage.setTypeface(tfLight);

                Button btnOK = (Button) customObjectiveView.findViewById(R.id.button);
                btnOK.setTypeface(tfReg);
                btnOK.setOnClickListener(v -> {
                    if (sValidateListener != null) {
                        sValidateListener.validateDialogFragment();
                    }
                    dismiss();

                });

                Button btnNOK = (Button) customObjectiveView.findViewById(R.id.buttonNOK);
                btnNOK.setText(R.string.cancel);
                btnNOK.setTypeface(tfReg);
                btnNOK.setOnClickListener(v -> {
                    if (sCancelListener != null) {
                        sCancelListener.onCancelDialogFragment();
                    }
                    dismiss();
                });

                AlertDialog.Builder builderObjective = new AlertDialog.Builder(sContext).setView(customObjectiveView);
                dialog = builderObjective.create();
                break;

            case POPUP_INFO:
                LayoutInflater layoutInflaterPopup = LayoutInflater.from(sContext);
                View customInfoView = layoutInflaterPopup.inflate(R.layout.dialog_fragment_popup_info, null);
                AlertDialog.Builder builderGeneric = new AlertDialog.Builder(sContext).setView(customInfoView);

                TextView infoTitle = customInfoView.findViewById(R.id.title);
                infoTitle.setText(sTitle);
                infoTitle.setTypeface(tfReg);

                TextView infoMessage = customInfoView.findViewById(R.id.message);
                infoMessage.setText(sMessage);
                infoMessage.setTypeface(tfLight);

                ImageView infoImage = customInfoView.findViewById(R.id.image);
                // A zero image id hides the image view instead of loading a drawable.
                if (sImageId != 0) {
                    infoImage.setVisibility(View.VISIBLE);
                    infoImage.setImageDrawable(ResourcesCompat.getDrawable(sContext.getResources(), sImageId, null));
                } else {
                    infoImage.setVisibility(View.GONE);
                }

                Button btnPositiveInfo = customInfoView.findViewById(R.id.button);
                btnPositiveInfo.setTypeface(tfReg);
                btnPositiveInfo.setOnClickListener(v -> {
                    if (sValidateListener != null) {
                        sValidateListener.validateDialogFragment();
                    }
                    dismiss();

                });

                dialog = builderGeneric.create();
                break;

            case POPUP_GENERIC:
                LayoutInflater popupInflater = LayoutInflater.from(sContext);
                View popupView = popupInflater.inflate(R.layout.dialog_fragment_popup_generic, null);
                AlertDialog.Builder builderPopupGeneric = new AlertDialog.Builder(sContext).setView(popupView);

                TextView popupTitle = popupView.findViewById(R.id.title);
                popupTitle.setText(sTitle);
                popupTitle.setTypeface(tfReg);

                TextView popupMessage = popupView.findViewById(R.id.message);
                popupMessage.setText(sMessage);
                popupMessage.setTypeface(tfLight);

                Button btnNegativePopupGeneric = popupView.findViewById(R.id.buttonNOK);
                // Null labels, as passed by the shorter popup factory, fall back to the
                // popup_generic_btn_later and popup_generic_btn_yes strings.
                if (sButtonNOK != null) {
                    btnNegativePopupGeneric.setText(sButtonNOK);
                } else {
                    btnNegativePopupGeneric.setText(R.string.popup_generic_btn_later);
                }
                btnNegativePopupGeneric.setTypeface(tfReg);
                btnNegativePopupGeneric.setOnClickListener(v -> {
                    if (sCancelListener != null) {
                        sCancelListener.onCancelDialogFragment();
                    }
                    dismiss();
                });

                Button btnPositivePopupGeneric = popupView.findViewById(R.id.buttonOK);
                if (sButtonOK != null) {
                    btnPositivePopupGeneric.setText(sButtonOK);
                } else {
                    btnPositivePopupGeneric.setText(R.string.popup_generic_btn_yes);
                }
                btnPositivePopupGeneric.setTypeface(tfReg);
                btnPositivePopupGeneric.setOnClickListener(v -> {
                    if (sValidateListener != null) {
                        sValidateListener.validateDialogFragment();
                    }
                    dismiss();
                });

                dialog = builderPopupGeneric.create();
                break;


            case POPUP_NETWORK_REQUIRED:
                LayoutInflater popupLayoutInflater = LayoutInflater.from(sContext);
                // Reuses the info layout with fixed network texts; its image view is left as the
                // layout defines it.
                View popupNetworkView = popupLayoutInflater.inflate(R.layout.dialog_fragment_popup_info, null);
                AlertDialog.Builder builderPopupNetwork = new AlertDialog.Builder(sContext).setView(popupNetworkView);

                TextView popupNetworkTitle = popupNetworkView.findViewById(R.id.title);
                popupNetworkTitle.setText(getString(R.string.popup_blocking_network_error_title));
                popupNetworkTitle.setTypeface(tfReg);

                TextView popupNetworkMessage = popupNetworkView.findViewById(R.id.message);
                popupNetworkMessage.setText(getString(R.string.popup_blocking_network_error_message));
                popupNetworkMessage.setTypeface(tfLight);

                Button btnPositivePopupNetwork = popupNetworkView.findViewById(R.id.button);
                btnPositivePopupNetwork.setTypeface(tfReg);
                btnPositivePopupNetwork.setOnClickListener(v -> {
                    // The button closes the dialog only when a connection is present; otherwise
                    // tapping it does nothing. Together with the factory's setCancelable(false),
                    // this keeps the dialog up until the network returns.
                    if (Utils.Connectivity.isNetworkConnected()) {
                        dismiss();
                    }
                });

                dialog = builderPopupNetwork.create();

                break;
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether a button called dismiss() or the dialog closed itself.
        // It reports the dismissal to the dismiss listener after the base class has handled it.
        super.onDismiss(dialog);
        if (sOnDismissListener != null)
            sOnDismissListener.onDismissDialogFragment();
    }


    /**
     * Setters write the static slots, so a listener set here applies to whatever dialog is built
     * next. The next factory call clears it.
     */
    public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {
        sDateListener = listener;
    }

    public void setHeightDialogFragmentListener(HeightDialogFragmentListener listener) {
        sHeightListener = listener;
    }

    public void setValidateDialogFragmentListener(ValidateDialogFragmentListener listener) {
        sValidateListener = listener;
    }

    public void setCancelDialogFragmentListener(CancelDialogFragmentListener listener) {
        sCancelListener = listener;
    }

    public void setOnDismissDialogFragmentListener(OnDismissDialogFragmentListener listener) {
        sOnDismissListener = listener;
    }


    /**
     * Receives the picked date, with its time fields cleared.
     */
    public interface DateDialogFragmentListener {
        void setDateDialogFragmentDate(Calendar date);
    }

    /**
     * Receives the height in centimetres, between 50 and 300, and the unit shown when OK was
     * pressed: 0 for centimetres, 1 for feet and inches.
     */
    public interface HeightDialogFragmentListener {
        void setHeightDialogFragmentHeight(int height, int unit);
    }

    /**
     * Called by the confirming button of the photo chooser (camera) and of the goal, info and
     * generic popups.
     */
    public interface ValidateDialogFragmentListener {
        void validateDialogFragment();
    }

    /**
     * Called by the gallery button of the photo chooser and by the second button of the goal and
     * generic popups.
     */
    public interface CancelDialogFragmentListener {
        void onCancelDialogFragment();
    }

    /**
     * Called from onDismiss after any dismissal.
     */
    public interface OnDismissDialogFragmentListener {
        void onDismissDialogFragment();
    }
}
