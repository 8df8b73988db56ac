/*
 * Shows the current profile of a household and lets the user edit names, pseudo, birth date,
 * gender, height, units and picture. Edits go into a temporary profile and temporary settings.
 * Each change recomputes whether the save button shows, by comparing them with the household
 * profile and the settings in the database. Saving loads the authenticated profile, updates the
 * main profile or a member remotely and starts a synchronization tagged EDIT_PROFILES. The
 * broadcast receiver catches the end of that synchronization, as it does after a member deletion,
 * then refreshes the members and hands the household to the activity.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.beans.PhotoProfile;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.User;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.CoupleID;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Allows the user to set his profile.
 */
public class ProfileFragment extends BleFragment implements CompoundButton.OnCheckedChangeListener, TextWatcher {

    /** The key used to pass the household in the bundle. */
    private static final String BUNDLE_HOUSEHOLD_KEY = "arg_household";

    /**
     * Created anew for each save or deletion and shown non-cancelable. It is dismissed by the
     * success callbacks, by displayUserError or by the broadcast receiver, and it stays null until
     * one of those flows first starts.
     */
    private ProgressDialog progressDialog;
    private View rootView;

    /**
     * Medium-length date style in the device's default locale, used for the birth date both when
     * the screen opens and after a date is picked.
     */
    private DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

    private TextView profilePseudo;
    private TextInputEditText mFirstNameValue;
    private TextInputEditText mLastNameValue;
    private TextInputEditText mIdValue;
    private TextView dateOfBirthValue;
    private CircleImageView mProfilePicture;
    private TextView heightValue;
    private TextView weightValue;
    private RadioButton cmButton;
    private RadioButton inButton;

    /** The temporary user profile, used to record the updates made into the screen. */
    private BodyPartnerProfile mTemporaryProfile;
    /** The temporary user settings, used to record the updates made into the screen. */
    private Settings mTemporarySettings;

    private AppCompatButton mSaveButton;

    /**
     * Read from the fragment arguments in onCreateView. Its current profile is the baseline that
     * edits are compared with, and it is updated in place after a successful save or
     * synchronization.
     */
    private BodyPartnerHousehold mHousehold;
    /**
     * Height in whole units, shown in the height field and given to the picker. It starts as the
     * last stored height measure, or the default user size from preferences when there is none,
     * and changes as soon as a new height is picked.
     */
    private int lastHeightValue;

    /**
     * Bound in initCropLayout. onActivityResult loads a new picture into it, and the crop button
     * reads the cropped bitmap back.
     */
    private CropImageView cropImageView = null;
    /**
     * Registered only between onResume and onPause, so it handles synchronization end broadcasts
     * only while the fragment is resumed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EDIT_PROFILES is the request code passed to DCPSynchronization.start after a save or
            // a delete. Only those synchronizations close the progress dialog and notify the
            // activity, which happens through onUserRemoved in both cases.
            if (Constant.Synchronization.EDIT_PROFILES == intent.getIntExtra("key_request_code", 0)) {
                // The profile list is read from the broadcast extras. The code uses every entry
                // from index 1 on as household members.
                ArrayList<BodyPartnerProfile> profiles = intent.getParcelableArrayListExtra("key_dcp_profile_list");
                // subList(1, size) skips the first profile. With a list of three profiles, the
                // members become entries 1 and 2.
                mHousehold.setMembers(profiles.subList(1, profiles.size()));

                // The stored index is reset when it no longer fits the received list. With index 3
                // and a list of three profiles, 3 >= 3, so the index goes back to 0.
                if (mHousehold.getCurrentProfileIndex() >= profiles.size()) {
                    mHousehold.setCurrentProfileIndex(0);
                }

                progressDialog.dismiss();
                ((NavigationDrawerBaseActivity) getActivity()).onUserRemoved(mHousehold);
            }
        }
    };

    /**
     * Allows to build a new profile fragment instance.
     *
     * @param household the household whose current profile will be displayed
     * @return a new profile fragment instance
     */
    public static ProfileFragment newInstance(BodyPartnerHousehold household) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_HOUSEHOLD_KEY, household);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        ((NavigationDrawerBaseActivity) getActivity()).setHeaderTitle(getString(R.string.profile_title));

        // The household must be in the arguments, as newInstance puts it there. The settings of
        // its current profile are loaded from the database and then edited in place as
        // mTemporarySettings.
        mHousehold = getArguments().getParcelable(BUNDLE_HOUSEHOLD_KEY);
        mTemporarySettings = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());

        // The temporary profile is built before any view is set up, because the listeners attached
        // in the init methods and getValidateButtonVisibility read it.
        buildTempProfile();
        // Only the last height measure of the current profile is read. If none is stored, the
        // default size from preferences is used instead.
        Measure measure = new MeasureRequest().getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.HEIGHT);
        if (measure == null) {
            lastHeightValue = BodyPartnerPreferences.getInstance().getSettingsDefaultUserSize();
        } else {
            // The cast drops the fraction, so a stored 172.6 becomes 172.
            lastHeightValue = (int) measure.getValue();
        }

        // Picture and pseudo come first, then the editable fields, then the unit radio buttons.
        // Each init reads mTemporarySettings or mHousehold, and both are already set above.
        initTopBloc();
        initUserData();
        initUnitBloc();

        Button deleteProfileButton = rootView.findViewById(R.id.delete_profile_button);
        deleteProfileButton.setTypeface(tfReg);
        // The main profile cannot be deleted from here, so its button is hidden. For members the
        // button shows and leads to a confirmation popup.
        deleteProfileButton.setVisibility(mHousehold.getCurrentProfile().isMainProfile() ? View.GONE : View.VISIBLE);
        deleteProfileButton.setOnClickListener(view -> askToConfirmMemberDeletion());

        // Bound after the init blocks. That order works because their listeners are attached after
        // the initial values are set, so nothing calls displayValidateButton before this line.
        mSaveButton = rootView.findViewById(R.id.fab_profil_btn);
        mSaveButton.setOnClickListener(view -> actionOnSaveUserClick());

        initCropLayout();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens for the end of any DCP synchronization on the local broadcast bus. The receiver
        // itself filters on the request code.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("key_dcp_synchronization_end"));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs each registration made in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    private void initTopBloc() {
        initProfilePicture();

        profilePseudo = rootView.findViewById(R.id.profileID);
        profilePseudo.setTypeface(tfReg);
        // Header pseudo. updateEditTextField replaces it live when a non-empty pseudo is typed.
        profilePseudo.setText(mHousehold.getCurrentProfile().getPseudo());

        TextView textProfilePrincipal = rootView.findViewById(R.id.text_profile_principal);
        textProfilePrincipal.setTypeface(tfReg);
        // The principal label shows only for the main profile, the reverse of the delete button.
        textProfilePrincipal.setVisibility(mHousehold.getCurrentProfile().isMainProfile() ? View.VISIBLE : View.GONE);
    }

    private void initUserData() {
        // On the keyboard Done action, the field's value is copied into the temporary profile.
        // Returning false leaves the event unconsumed, so the default handling of the action still
        // runs.
        TextView.OnEditorActionListener keyboardListener = (textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateEditTextField(textView);
            }
            return false;
        };

        TextInputLayout firstNameLabel = rootView.findViewById(R.id.first_name_label);
        firstNameLabel.setTypeface(tfReg);
        mFirstNameValue = rootView.findViewById(R.id.first_name_value);
        mFirstNameValue.setTypeface(tfReg);
        mFirstNameValue.setText(mHousehold.getCurrentProfile().getFirstName());
        mFirstNameValue.setOnEditorActionListener(keyboardListener);
        // The text watcher is added after setText, so filling in the stored value does not trigger
        // afterTextChanged.
        mFirstNameValue.addTextChangedListener(this);

        TextInputLayout lastNameLabel = rootView.findViewById(R.id.last_name_label);
        lastNameLabel.setTypeface(tfReg);
        mLastNameValue = rootView.findViewById(R.id.last_name_value);
        mLastNameValue.setTypeface(tfReg);
        mLastNameValue.setText(mHousehold.getCurrentProfile().getLastName());
        mLastNameValue.setOnEditorActionListener(keyboardListener);
        mLastNameValue.addTextChangedListener(this);

        TextInputLayout idLabel = rootView.findViewById(R.id.id_label);
        idLabel.setTypeface(tfReg);
        mIdValue = rootView.findViewById(R.id.id_value);
        mIdValue.setTypeface(tfReg);
        // The id field edits the same pseudo that is shown in the header.
        mIdValue.setText(mHousehold.getCurrentProfile().getPseudo());
        mIdValue.setOnEditorActionListener(keyboardListener);
        mIdValue.addTextChangedListener(this);
        // Typed characters in the id pass through the custom id input filter.
        mIdValue.setFilters(Utils.Text.getCustomIdInputFilter());

        TextView birthdayDateLabel = rootView.findViewById(R.id.birth_date_label);
        birthdayDateLabel.setTypeface(tfReg);
        dateOfBirthValue = rootView.findViewById(R.id.birth_date_value);
        dateOfBirthValue.setTypeface(tfReg);
        // With no stored birth date, the field keeps the text set by its layout.
        if (mHousehold.getCurrentProfile().getBirthDate() != null) {
            dateOfBirthValue.setText(dateFormatter.format(mHousehold.getCurrentProfile().getBirthDate()));
        }
        dateOfBirthValue.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the birth date being edited, or on today when none is set.
            Date possibleBirthday = mTemporaryProfile.getBirthDate();
            if (possibleBirthday != null) {
                calendar.setTime(possibleBirthday);
            }

            CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(getActivity(), calendar);
            // The picked date goes through setBirthdate, which can refuse it for the main profile.
            dialogFragment.setDateDialogFragmentListener(newBirthdayDate -> setBirthdate(newBirthdayDate));
            dialogFragment.show(getChildFragmentManager(), "profile_date_picker");
        });

        TextView gender = rootView.findViewById(R.id.sexe_label);
        gender.setTypeface(tfReg);
        RadioButton buttonMan = rootView.findViewById(R.id.buttonMan);
        RadioButton buttonWoman = rootView.findViewById(R.id.buttonWoman);
        buttonMan.setTypeface(tfReg);
        buttonWoman.setTypeface(tfReg);
        // Any gender value other than female checks the man button, including a value that
        // findByValue does not match.
        if (BodyPartnerProfile.GENDER.findByValue(mHousehold.getCurrentProfile().getGender()) == BodyPartnerProfile.GENDER.FEMALE) {
            buttonWoman.setChecked(true);
        } else {
            buttonMan.setChecked(true);
        }
        // As with the text fields, listeners come after setChecked, so the initial state does not
        // mark the profile as changed.
        buttonMan.setOnCheckedChangeListener(this);
        buttonWoman.setOnCheckedChangeListener(this);

        TextView height = rootView.findViewById(R.id.height_label);
        height.setTypeface(tfReg);
        heightValue = rootView.findViewById(R.id.height_value);
        heightValue.setTypeface(tfReg);
        heightValue.setOnClickListener(view -> showHeightSelectionFragment());
        // Writes lastHeightValue in the current height unit.
        formatHeight();

        TextView weight = rootView.findViewById(R.id.weight_label);
        weight.setTypeface(tfReg);
        weightValue = rootView.findViewById(R.id.weight_value);
        weightValue.setTypeface(tfReg);
        // Shows the last stored weight in the current weight unit, or nothing when no weight is
        // stored.
        displayWeightValue();
    }

    /**
     * Accepts a picked birth date into the temporary profile. If the profile is the main one and
     * the date is less than 18 years before now, only an alert is shown and nothing changes.
     */
    private void setBirthdate(Calendar newBirthdayDate) {
        boolean isMainProfile = mHousehold.getCurrentProfile().isMainProfile();
        Calendar minimumAgeCalendar = Calendar.getInstance();
        minimumAgeCalendar.add(Calendar.YEAR, -18);
        // The cutoff is today minus 18 years. A date 17 years ago is after it, so it is not of
        // age. A date exactly 18 years ago is not after the cutoff, so it counts as of age.
        boolean isMainProfileOfAge = !newBirthdayDate.after(minimumAgeCalendar);

        if (isMainProfile && !isMainProfileOfAge) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.profile_age_alert_title)
                    .setMessage(R.string.profile_age_alert_message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .create().show();
        } else {
            displayValidateButton(getValidateButtonVisibility());
            dateOfBirthValue.setText(dateFormatter.format(newBirthdayDate.getTime()));
            // Only the temporary profile changes here; the birth date is sent on save.
            mTemporaryProfile.setBirthDate(newBirthdayDate.getTime());
            displayValidateButton(getValidateButtonVisibility());
        }
    }

    private void initProfilePicture() {
        mProfilePicture = rootView.findViewById(R.id.profilePicture);
        // A stored picture path hides the camera placeholder. With no path, the placeholder stays
        // visible.
        String picturePath = mTemporarySettings.getPicturePath();
        if (picturePath != null) {
            mProfilePicture.setImageBitmap(Utils.Photo.getBitmapFromPath(picturePath));
            rootView.findViewById(R.id.cameraPicture).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.cameraPicture).setVisibility(View.VISIBLE);
        }

        // The photo dialog offers two choices: its validate action opens the camera and its cancel
        // action opens the gallery.
        mProfilePicture.setOnClickListener(view -> {
            Activity callerActivity = getActivity();
            if (callerActivity == null) {
                Timber.w("Current fragment is not associated to an activity -> abort displaying popup to get profile picture");
                return;
            }

            CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(callerActivity, CustomDialogFragment.Style.PHOTO_DIALOG,
                    getString(R.string.dialog_title_photo_label), getString(R.string.dialog_message_photo_label), 0);
            dialogFragment.setValidateDialogFragmentListener(() -> {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The output file is set only when external storage is mounted. Otherwise the
                // camera intent is started without EXTRA_OUTPUT.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    File captureDir = Utils.Photo.getAlbumStorageDir();
                    File out = new File(captureDir, "capture.jpg");

                    // The album directory is created before the content Uri for the capture file
                    // is built through the FileProvider authority.
                    captureDir.mkdirs();
                    Uri uri = FileProvider.getUriForFile(BodyPartnerApp.bodyPartnerAppContext, "com.zensavo.bodypartner.provider", out);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                if (Utils.Connectivity.isWriteExternalStoragePermissionGranted()) {
                    // REQUEST_CODE_TAKE_PHOTO marks a camera capture and REQUEST_CODE_IMAGE_CAPTURE
                    // a gallery pick. onActivityResult dispatches on these codes.
                    startActivityForResult(cameraIntent, Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO);
                } else {
                    // Without storage permission, the intent is stored in the activity with its
                    // request code. Permission is requested with REQUEST_CODE_STORAGE_PERMISSION.
                    Utils.Connectivity.requestWriteExternalStoragePermission(callerActivity, Constant.RequestCode.REQUEST_CODE_STORAGE_PERMISSION);
                    ((NavigationDrawerBaseActivity) callerActivity).setPhotoIntent(cameraIntent, Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO);
                }
            });
            // The gallery pick accepts any image type and goes through the same permission check
            // as the camera.
            dialogFragment.setCancelDialogFragmentListener(() -> {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                if (Utils.Connectivity.isWriteExternalStoragePermissionGranted()) {
                    startActivityForResult(galleryIntent, Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE);
                } else {
                    Utils.Connectivity.requestWriteExternalStoragePermission(callerActivity, Constant.RequestCode.REQUEST_CODE_STORAGE_PERMISSION);
                    ((NavigationDrawerBaseActivity) callerActivity).setPhotoIntent(galleryIntent, Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE);
                }
            });
            // Shown through the child fragment manager, so the dialog belongs to this fragment.
            dialogFragment.show(getChildFragmentManager(), "profile_photo_dialog");
        });
    }

    private void initUnitBloc() {
        TextView units = rootView.findViewById(R.id.units_label);
        units.setTypeface(tfReg);
        TextView unitsWeight = rootView.findViewById(R.id.units_weight_label);
        unitsWeight.setTypeface(tfReg);
        RadioButton buttonKg = rootView.findViewById(R.id.buttonKg);
        RadioButton buttonLb = rootView.findViewById(R.id.buttonLb);
        RadioButton buttonStLb = rootView.findViewById(R.id.buttonStLb);
        buttonKg.setTypeface(tfReg);
        buttonLb.setTypeface(tfReg);
        buttonStLb.setTypeface(tfReg);
        // Weight units: 0 = kg, 1 = lb, 2 = st/lb
        switch (mTemporarySettings.getWeightUnit()) {
            // Unknown weight unit values fall through to default and check kilograms.
            case 0:
            default:
                buttonKg.setChecked(true);
                break;

            case 1:
                buttonLb.setChecked(true);
                break;

            case 2:
                buttonStLb.setChecked(true);
                break;
        }
        buttonKg.setOnCheckedChangeListener(this);
        buttonLb.setOnCheckedChangeListener(this);
        buttonStLb.setOnCheckedChangeListener(this);

        TextView unitsHeight = rootView.findViewById(R.id.units_height_label);
        unitsHeight.setTypeface(tfReg);
        cmButton = rootView.findViewById(R.id.buttonCm);
        inButton = rootView.findViewById(R.id.buttonIn);
        cmButton.setTypeface(tfReg);
        inButton.setTypeface(tfReg);
        // Height units: 0 = cm, 1 = in
        boolean isHeightUnitCm = mTemporarySettings.getHeightUnit() == 0;
        // Any height unit other than 0 checks the inch button.
        if (isHeightUnitCm) {
            cmButton.setChecked(true);
        } else {
            inButton.setChecked(true);
        }
        // Listeners come after the initial check, so loading the settings does not fire
        // onCheckedChanged.
        cmButton.setOnCheckedChangeListener(this);
        inButton.setOnCheckedChangeListener(this);
    }

    private void showHeightSelectionFragment() {
        // The picker starts from the current height unit and lastHeightValue. Its listener
        // receives the new value and the unit it was picked in.
        CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(getActivity(), mTemporarySettings.getHeightUnit(), lastHeightValue);
        dialogFragment.setHeightDialogFragmentListener((newHeightValue, unitId) -> {
            // A different value forces the save button visible. An unchanged value falls back to
            // the usual comparison.
            if (lastHeightValue != newHeightValue) {
                displayValidateButton(true);
            } else {
                displayValidateButton(getValidateButtonVisibility());
            }

            // Stored before the unit radio button is checked. Checking a different unit calls
            // onCheckedChanged, which runs formatHeight, and it must see this new value.
            lastHeightValue = newHeightValue;

            // Unit 0 is centimeters and any other value is inches, as in initUnitBloc.
            if (unitId == 0) {
                cmButton.setChecked(true);
            } else {
                inButton.setChecked(true);
            }

            // Needed when the unit did not change. In that case setChecked fires no listener, and
            // the text would keep the old height.
            formatHeight();

            // The height measure is stored and the goal is updated right away, dated now and tied
            // to the current profile's functional id. It does not wait for the save button.
            MeasureUtils.createMeasureAndUpdateGoal(new Measure(Measure.MEASURE_TYPE.HEIGHT, newHeightValue, new Date(),
                            mHousehold.getCurrentProfile().getFunctionalId(), "from_body_partner"),
                    new GoalRequest(),
                    new MeasureRequest(),
                    mHousehold.getCurrentProfile().getFunctionalId());
        });
        dialogFragment.show(getChildFragmentManager(), "profile_height_picker");
    }

    private void initCropLayout() {
        // The crop layout holding this view is shown by onActivityResult once a picture is
        // received.
        cropImageView = rootView.findViewById(R.id.crop_Iv);

        Button cancelButton = rootView.findViewById(R.id.crop_btn_cancel);
        // Cancel only hides the crop layout; the previous picture and settings stay as they were.
        cancelButton.setOnClickListener(view -> rootView.findViewById(R.id.crop_ll).setVisibility(View.GONE));

        Button cropButton = rootView.findViewById(R.id.crop_btn_crop);
        cropButton.setOnClickListener(view -> {
            Activity currentActivity = getActivity();
            if (currentActivity == null) {
                Timber.w("Current fragment is not associated to an activity -> abort displaying layout to crop profile picture");
                return;
            }

            // Reads the current crop area, saves the bitmap to internal storage and shows it in
            // place of the placeholder.
            Bitmap croppedImage = cropImageView.getCroppedImage();
            String imagePath = PhotoProfile.saveToInternalStorage(currentActivity, croppedImage);
            mProfilePicture.setImageBitmap(croppedImage);
            rootView.findViewById(R.id.cameraPicture).setVisibility(View.GONE);
            // The new path goes into the temporary settings and the activity header is updated.
            // The settings are then written to the database at once, so the picture does not
            // depend on the save button.
            mTemporarySettings.setPicturePath(imagePath);

            NavigationDrawerBaseActivity mainActivity = (NavigationDrawerBaseActivity) currentActivity;
            mainActivity.updateCurrentPicture(imagePath);
            mainActivity.setHeaderPicture(imagePath);

            new SettingsRequest().saveSettings(mTemporarySettings);
            rootView.findViewById(R.id.crop_ll).setVisibility(View.GONE);
        });

        Button rotateButton = rootView.findViewById(R.id.crop_btn_rotate);
        // Each press turns the image 90 degrees.
        rotateButton.setOnClickListener(view -> cropImageView.rotateImage(90));

        cropButton.setTypeface(tfReg);
        rotateButton.setTypeface(tfReg);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only a button becoming checked updates the temporary data. An unchecking event changes
        // nothing, but it still reaches the visibility check below.
        if (isChecked) {
            switch (compoundButton.getId()) {
                case R.id.buttonCm:
                    mTemporarySettings.setHeightUnit(0);
                    formatHeight();
                    break;
                case R.id.buttonIn:
                    mTemporarySettings.setHeightUnit(1);
                    formatHeight();
                    break;
                case R.id.buttonKg:
                    mTemporarySettings.setWeightUnit(0);
                    // Changing the weight unit re-reads the last stored weight and formats it in
                    // the new unit.
                    weightValue.setText(getLastWeightFromDatabase(mTemporarySettings.getWeightUnit()));
                    break;
                case R.id.buttonLb:
                    mTemporarySettings.setWeightUnit(1);
                    weightValue.setText(getLastWeightFromDatabase(mTemporarySettings.getWeightUnit()));
                    break;
                case R.id.buttonMan:
                    // Gender is stored in the temporary profile as the enum's value.
                    mTemporaryProfile.setGender(BodyPartnerProfile.GENDER.MALE.getValue());
                    break;
                case R.id.buttonStLb:
                    mTemporarySettings.setWeightUnit(2);
                    weightValue.setText(getLastWeightFromDatabase(mTemporarySettings.getWeightUnit()));
                    break;
                case R.id.buttonWoman:
                    mTemporaryProfile.setGender(BodyPartnerProfile.GENDER.FEMALE.getValue());
                    break;
                default:
                    Timber.w("Unknown radio button checked");
                    break;
            }
        }

        // Runs for checked and unchecked events alike.
        displayValidateButton(getValidateButtonVisibility());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Nothing to do
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The edited field is found by comparing the Editable's hash code with each field's
        // current text. The first match wins, and with no match the code goes straight to the
        // visibility check.
        if (editable.hashCode() == mFirstNameValue.getText().hashCode()) {
            if (editable.length() == 0) {
                // An emptied first or last name shows the mandatory field error.
                setTextInputLayoutError(rootView.findViewById(R.id.first_name_label), rootView.findViewById(R.id.first_name_layout), false);
            }
            updateEditTextField(mFirstNameValue);
        } else if (editable.hashCode() == mLastNameValue.getText().hashCode()) {
            if (editable.length() == 0) {
                setTextInputLayoutError(rootView.findViewById(R.id.last_name_label), rootView.findViewById(R.id.last_name_layout), false);
            }
            updateEditTextField(mLastNameValue);
        } else if (editable.hashCode() == mIdValue.getText().hashCode()) {
            if (editable.length() == 0) {
                // An emptied id uses the character message, since isCharacterIssue is true here.
                setTextInputLayoutError(rootView.findViewById(R.id.id_label), rootView.findViewById(R.id.id_layout), true);
            }
            updateEditTextField(mIdValue);
        }

        // Any empty field makes the check return false, which hides the save button.
        displayValidateButton(getValidateButtonVisibility());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK shows the same error toast and leaves the picture unchanged.
        // This includes the user backing out of the camera or gallery.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), R.string.congratulation_error_getting_photo, Toast.LENGTH_LONG).show();
            return;
        }

        PhotoProfile photoProfile = new PhotoProfile(getActivity());

        Bitmap newPicture;
        // The request code set in initProfilePicture tells gallery results from camera results.
        // Any other code is treated as an error.
        switch (requestCode) {
            case Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE:
                newPicture = photoProfile.getPictureFromGallery(data);
                break;
            case Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO:
                newPicture = photoProfile.getScaledAndRotatedPictureFromAlbum();
                break;
            default:
                Toast.makeText(getActivity(), R.string.congratulation_error_getting_photo, Toast.LENGTH_LONG).show();
                return;
        }
        // A received picture is not applied directly; it opens the crop layout first.
        if (newPicture != null) {
            rootView.findViewById(R.id.crop_ll).setVisibility(View.VISIBLE);
            cropImageView.setImageBitmap(newPicture);
        } else {
            Toast.makeText(getActivity(), R.string.congratulation_error_getting_photo, Toast.LENGTH_LONG).show();
        }
    }

    private void actionOnSaveUserClick() {
        // Without network nothing is saved. An info popup shows, any progress dialog still open is
        // dismissed, and an analytics page event is sent.
        if (!Utils.Connectivity.isNetworkConnected()) {
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(getActivity(),
                    CustomDialogFragment.Style.POPUP_INFO, getString(R.string.popup_network_error_title),
                    getString(R.string.popup_network_error_message), 0);
            dialog.show(getChildFragmentManager(), "network_required_popup_dialog");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Utils.Navigation.generatePageLoadEvent("COMMON", "Common_Popup_Internet_KO", mEventCollector);
            return;
        }

        // Changes to the main profile need a confirmation. The progress dialog and the save start
        // only from its validate action, and cancelling leaves the edits unsaved.
        if (mHousehold.getCurrentProfile().isMainProfile()) {
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(getActivity(), CustomDialogFragment.Style.POPUP_GENERIC,
                    BodyPartnerApp.bodyPartnerAppContext.getString(R.string.popup_update_master_profile_title),
                    getString(R.string.popup_update_master_profile_message),
                    1, BodyPartnerApp.bodyPartnerAppContext.getString(R.string.next),
                    BodyPartnerApp.bodyPartnerAppContext.getString(R.string.cancel));

            dialog.show(getChildFragmentManager(), "connection_error_popup_dialog");
            dialog.setValidateDialogFragmentListener(() -> {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.login_dialog_loading));
                progressDialog.show();
                saveUserProfile();
            });
            Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Master_Profile", mEventCollector);
        } else {
            // Members are saved without a confirmation step.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.login_dialog_loading));
            progressDialog.show();
            saveUserProfile();
        }
    }

    private String getLastWeightFromDatabase(int weightUnit) {
        // Returns an empty string when no weight measure exists, so the field is left blank.
        Measure lastWeightMeasure = new MeasureRequest().getLastMeasure(mHousehold.getCurrentProfile().getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING);
        return (lastWeightMeasure != null) ? Utils.Conversion.formatWeight(getContext(), lastWeightMeasure.getValue(), weightUnit) : "";
    }

    private void updateEditTextField(View view) {
        // Values are trimmed, so a value made only of spaces counts as empty.
        String newValue = ((EditText) view).getText().toString().trim();
        switch (view.getId()) {
            case R.id.first_name_value:
                // A non-empty value clears the field's error state. An empty one leaves whatever
                // error afterTextChanged set.
                if (!newValue.equals("")) {
                    resetTextInputLayoutError(rootView.findViewById(R.id.first_name_label), rootView.findViewById(R.id.first_name_layout));
                }
                mTemporaryProfile.setFirstName(newValue);
                break;

            case R.id.last_name_value:
                if (!newValue.equals("")) {
                    resetTextInputLayoutError(rootView.findViewById(R.id.last_name_label), rootView.findViewById(R.id.last_name_layout));
                }
                mTemporaryProfile.setLastName(newValue);
                break;

            case R.id.id_value:
                if (!newValue.equals("")) {
                    resetTextInputLayoutError(rootView.findViewById(R.id.id_label), rootView.findViewById(R.id.id_layout));
                    // The header pseudo follows the field only while the field is non-empty.
                    profilePseudo.setText(newValue);
                }
                // Empty values are still stored, which keeps the save button hidden through
                // getValidateButtonVisibility.
                mTemporaryProfile.setPseudo(newValue);
                break;

            default:
                Timber.w("Unknown edited text field");
                break;
        }
    }

    private boolean getValidateButtonVisibility() {
        // Unit changes are compared with the settings as stored in the database, read again on
        // each call.
        Settings currentSettingsOnDatabase = new SettingsRequest().getSettings(mHousehold.getCurrentProfile().getFunctionalId());
        // True only when first name, last name and pseudo are all non-empty and at least one value
        // differs from the stored profile or stored units, or when the stored birth date is null.
        // For example, changing the first name from A to B returns true. Clearing the last name
        // returns false even if other values changed.
        return !mTemporaryProfile.getFirstName().equals("")
                && !mTemporaryProfile.getLastName().equals("")
                && !mTemporaryProfile.getPseudo().equals("")
                && (mTemporaryProfile.getFirstName().equals("") || !mTemporaryProfile.getFirstName().equals(mHousehold.getCurrentProfile().getFirstName())
                || mTemporaryProfile.getLastName().equals("") || !mTemporaryProfile.getLastName().equals(mHousehold.getCurrentProfile().getLastName())
                || mTemporaryProfile.getPseudo().equals("") || !mTemporaryProfile.getPseudo().equals(mHousehold.getCurrentProfile().getPseudo())
                || mHousehold.getCurrentProfile().getBirthDate() == null || !mTemporaryProfile.getBirthDate().equals(mHousehold.getCurrentProfile().getBirthDate())
                || !mTemporaryProfile.getGender().equals(mHousehold.getCurrentProfile().getGender()) || mTemporarySettings.getWeightUnit() != currentSettingsOnDatabase.getWeightUnit()
                || mTemporarySettings.getHeightUnit() != currentSettingsOnDatabase.getHeightUnit());
    }

    private void setTextInputLayoutError(TextInputLayout inputLayout, LinearLayout linearLayout, boolean isCharacterIssue) {
        inputLayout.setErrorEnabled(true);
        // The error state shows a colored background and a message. isCharacterIssue picks the
        // character message instead of the mandatory fields one.
        linearLayout.setBackground(getResources().getDrawable(R.drawable.pruple_background_square));
        String text = getString(R.string.congratulation_error_mandatory_fields_message);
        if (isCharacterIssue) {
            text = getString(R.string.congratulation_error_european_characters_message);
        }
        inputLayout.setError(text);
    }

    private void resetTextInputLayoutError(TextInputLayout inputLayout, LinearLayout linearLayout) {
        // Undoes setTextInputLayoutError: neutral background, no message and error display turned
        // off.
        linearLayout.setBackgroundColor(getResources().getColor(R.color.color_0_08p));
        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }

    private void formatHeight() {
        // Converts and formats lastHeightValue for the selected height unit.
        heightValue.setText(Utils.Conversion.formatHeight(lastHeightValue, mTemporarySettings.getHeightUnit()));
    }

    private void displayWeightValue() {
        weightValue.setText(getLastWeightFromDatabase(mTemporarySettings.getWeightUnit()));
    }

    /**
     * The progress dialog is dismissed in every case, but the error popup is shown only while the
     * fragment is visible.
     */
    private void displayUserError(UserError userError, int statusCode) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (isFragmentVisible()) {
            Utils.Popup.buildErrorPopup(getActivity(), userError, statusCode).show(getChildFragmentManager(), "connection_error_popup_dialog");
        }
    }

    private void displayValidateButton(boolean display) {
        mSaveButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void buildTempProfile() {
        // Copies the shown values of the current profile into a fresh object, so edits do not
        // touch the household profile until a save succeeds.
        mTemporaryProfile = new BodyPartnerProfile();
        mTemporaryProfile.setFirstName(mHousehold.getCurrentProfile().getFirstName());
        mTemporaryProfile.setLastName(mHousehold.getCurrentProfile().getLastName());
        mTemporaryProfile.setPseudo(mHousehold.getCurrentProfile().getPseudo());
        mTemporaryProfile.setBirthDate(mHousehold.getCurrentProfile().getBirthDate());
        mTemporaryProfile.setGender(mHousehold.getCurrentProfile().getGender());
    }

    private void saveUserProfile() {
        // The authenticated profile is needed first, because the main profile is updated from it.
        // A failure here ends the save with an error popup and an analytics event.
        GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                // The main profile and members go through different remote APIs.
                if (mHousehold.getCurrentProfile().isMainProfile()) {
                    updateMainProfile(profile);
                } else {
                    updateMember();
                }
            }

            @Override
            public void onProfileLoadedError(UserError userError, int errorCode) {
                displayUserError(userError, errorCode);
                Timber.e("Update data to DCP failed: %s (%d)", userError.name(), errorCode);
                Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Connection_KO", mEventCollector);
            }
        });
    }

    private void updateMainProfile(Profile profile) {
        // A preference helper for this profile receives the pseudo and the units. The temporary
        // settings are also saved locally in saveUserPreference, before the remote update is sent.
        PreferenceHelper preferenceHelper = PreferenceHelper.load(profile);
        saveUserPreference(preferenceHelper);
        profile.setFirstName(mTemporaryProfile.getFirstName());
        profile.setLastName(mTemporaryProfile.getLastName());
        profile.setGender(mTemporaryProfile.getGender());
        // The pseudo is not set on the profile through a setter here; it goes only through
        // saveUserPreference.
        profile.setBirthdate(mTemporaryProfile.getBirthDate());
        // The modification date is the current date, as for members.
        profile.setModificationDate(new Date());

        GSUserManager.getInstance().updateProfile(profile, new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                mSaveButton.setVisibility(View.GONE);
                // On success the household's main profile is replaced with one built from the
                // profile returned by the update.
                mHousehold.setMainProfile(new BodyPartnerProfile(profile));

                Activity callerActivity = getActivity();
                if (callerActivity != null) {
                    NavigationDrawerBaseActivity mainActivity = (NavigationDrawerBaseActivity) callerActivity;
                    mainActivity.setHeaderProfilePseudo(mTemporaryProfile.getPseudo());
                    mainActivity.updateCurrentPseudo(mTemporaryProfile.getPseudo());

                    // EDIT_PROFILES makes the broadcast receiver handle the end of this
                    // synchronization.
                    DCPSynchronization.start(callerActivity, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL, Constant.Synchronization.EDIT_PROFILES);
                } else {
                    Timber.w("Current fragment is not associated to an activity -> enable to update header and start synchronization");
                }

                // Dismissed here as soon as the update succeeds, without waiting for the
                // synchronization to end.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProfileLoadedError(UserError userError, int errorCode) {
                displayUserError(userError, errorCode);
                Timber.e("Update profile error from DCP: %s (%d)", userError.name(), errorCode);
                Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Updating_KO", mEventCollector);
            }
        });
    }

    private void updateMember() {
        HouseHoldMember member = new HouseHoldMember();
        // The member is identified by the type "PRO" and the current profile's functional id.
        member.setIdentifier(new CoupleID("PRO", mHousehold.getCurrentProfile().getFunctionalId()));

        PreferenceHelper preferenceHelper = PreferenceHelper.load(member);
        saveUserPreference(preferenceHelper);
        member.setFirstName(mTemporaryProfile.getFirstName());
        member.setLastName(mTemporaryProfile.getLastName());
        member.setBirthdate(mTemporaryProfile.getBirthDate());
        User.GENDER gender = User.GENDER.findByValue(mTemporaryProfile.getGender());
        // A gender value that User.GENDER does not recognize is sent as UNDEFINED.
        member.setGender(gender != null ? gender : User.GENDER.UNDEFINED);
        member.setModificationDate(new Date());

        GSUserManager.getInstance().getHouseholdApi().updateMember(member, new MemberDataSource.MemberGenericCallback() {
            @Override
            public void onSuccess() {
                mSaveButton.setVisibility(View.GONE);
                // The household's current entry is replaced with a profile built from the member
                // that was sent.
                mHousehold.updateCurrentProfile(new BodyPartnerProfile(member));

                Activity callerActivity = getActivity();
                // Without an attached activity, the header update and the synchronization are
                // skipped, and only the progress dialog is dismissed.
                if (callerActivity != null) {
                    NavigationDrawerBaseActivity mainActivity = (NavigationDrawerBaseActivity) callerActivity;
                    mainActivity.setHeaderProfilePseudo(mTemporaryProfile.getPseudo());
                    mainActivity.updateCurrentPseudo(mTemporaryProfile.getPseudo());

                    DCPSynchronization.start(callerActivity, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL, Constant.Synchronization.EDIT_PROFILES);
                } else {
                    Timber.w("Current fragment is not associated to an activity -> enable to update header and start synchronization");
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(UserError error, int code) {
                displayUserError(error, code);
                Timber.e("Update member error from DCP: %s (%d)", error.name(), code);
                Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Updating_KO", mEventCollector);
            }
        });
    }

    private void saveUserPreference(PreferenceHelper preferenceHelper) {
        // The pseudo is written as the nickname preference.
        preferenceHelper.setStringValue("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER", mTemporaryProfile.getPseudo());

        // Each weight unit maps to a unit code string. Any value other than 1 or 2 uses the same
        // code as 0.
        switch (mTemporarySettings.getWeightUnit()) {
            case 0:
                preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_56");
                break;
            case 1:
                preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_34");
                break;
            case 2:
                preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_112");
                break;
            default:
                preferenceHelper.setStringValue("SIL_WEIGHT_UNIT", "SIL_WU_PARAMETER", "UNIT_56");
                break;
        }

        // Height unit 1 has its own code; 0 and any other value share the default one.
        switch (mTemporarySettings.getHeightUnit()) {
            case 0:
            default:
                preferenceHelper.setStringValue("SIL_LENGTH_UNIT", "SIL_LU_PARAMETER", "UNIT_57");
                break;

            case 1:
                preferenceHelper.setStringValue("SIL_LENGTH_UNIT", "SIL_LU_PARAMETER", "UNIT_113");
                break;
        }

        // The settings are written to the local database here, before the remote update call is
        // made.
        new SettingsRequest().saveSettings(mTemporarySettings);
    }


    @Override
    protected void onReceiveBleData(Intent intent) {

    }

    @Override
    public void onReceivedBleApplianceDataChanged(Constant.Ble.FRAME_TYPE receivedType, Constant.Ble.DEVICE_TYPE appliance) {
        // Only a current measure frame refreshes the weight text, which is read back from the
        // database.
        if (receivedType != null && receivedType == Constant.Ble.FRAME_TYPE.CURRENT_MEASURE) {
            displayWeightValue();
        }
    }

    /**
     * Display the actual member deletion confirm popup.
     */
    private void askToConfirmMemberDeletion() {
        // Without an activity no popup can be built, so the deletion stops here.
        Activity activity = getActivity();
        if (activity == null) {
            Timber.w("Current fragment is not associated to an activity -> member delete aborted");
            return;
        }

        // Deletion needs the network. When offline, an info popup is shown, but only while the
        // fragment is visible.
        if (Utils.Connectivity.isNetworkConnected()) {
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(activity, CustomDialogFragment.Style.POPUP_GENERIC,
                getString(R.string.popup_delete_member_title), getString(R.string.popup_delete_member_message),
                0, getString(R.string.popup_generic_btn_yes), getString(R.string.cancel));

            // Deletion starts only from the popup's yes action.
            dialog.setValidateDialogFragmentListener(this::deleteMember);
            dialog.show(getChildFragmentManager(), "delete_profile_popup_dialog");
            Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Delete_Profile", mEventCollector);
        } else {
            if (isFragmentVisible()) {
                CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(activity,
                    CustomDialogFragment.Style.POPUP_INFO, getString(R.string.settings_popup_delete_account_network_disconnected_title),
                    getString(R.string.settings_popup_delete_account_network_disconnected_message), 0);
                dialogFragment.show(getChildFragmentManager(), "network_required_popup_dialog");

                Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Delete_KO", mEventCollector);
            }
        }
    }

    /**
     * Delete the selected household member.
     */
    private void deleteMember() {
        // Stays on screen until the receiver gets the EDIT_PROFILES synchronization end, or until
        // an error callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.login_dialog_loading));
        progressDialog.show();

        GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                // The household id comes from the authenticated profile, and the member removed is
                // the current profile.
                String householdId = profile.getHousehold().getIdentifier().getFunctionalId();

                GSUserManager.getInstance().getHouseholdApi().deleteMember(householdId, mHousehold.getCurrentProfile().getFunctionalId(),
                    new MemberDataSource.MemberGenericCallback() {
                        @Override
                        public void onSuccess() {
                            // After the remote deletion, the local settings and the current goal
                            // of the member are removed. Then synchronization is reset and
                            // restarted with EDIT_PROFILES.
                            new SettingsRequest().deleteSettings(mTemporarySettings);
                            GoalRequest goalRequest = new GoalRequest();
                            goalRequest.deleteGoal(goalRequest.getCurrentGoal(mHousehold.getCurrentProfile().getFunctionalId()));
                            DCPSynchronization.resetActualSync();

                            DCPSynchronization.start(getContext(),
                                DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL, Constant.Synchronization.EDIT_PROFILES);
                        }

                        @Override
                        public void onError(UserError error, int code) {
                            displayUserError(error, code);
                            Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Profile_KO", mEventCollector);
                        }
                    });
            }

            @Override
            public void onProfileLoadedError(UserError userError, int errorCode) {
                displayUserError(userError, errorCode);
                Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Connection_KO", mEventCollector);
            }
        });
    }

    @Override
    public String getSebAnaElementType() {
        // Element type and section label reported for analytics on this screen.
        return "Profile";
    }

    @Override
    public String getSebAnaSectionLabel() {
        return "ACCOUNT";
    }
}
