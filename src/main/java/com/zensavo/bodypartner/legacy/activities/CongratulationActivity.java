/*
 * Runs the profile form that collects a first name, last name, identifier, birthdate, height,
 * gender and an optional photo, then saves the profile remotely and moves on. The launching intent
 * picks the route: "key_initiation_route" pre-fills the form from the household's current profile,
 * and "start_from_navigation_drawer" creates a new household member instead of updating the edited
 * profile. Every successful save ends by starting a DCPSynchronization with the EDIT_PROFILES
 * request code. The broadcastReceiver, registered only between onResume and onPause, waits for
 * that synchronization's end broadcast, rebuilds the household from it, stores a height measure
 * and opens the next screen. The photo flow runs from a choice dialog through the permission
 * request and onActivityResult to the crop view, whose crop button stores the image path in
 * settings.
 */
package com.zensavo.bodypartner.legacy.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.fixgoal.utils.GoalUtils;
import com.zensavo.bodypartner.fixgoal.utils.MeasureUtils;
import com.zensavo.bodypartner.legacy.activities.ble.BleActivity;
import com.zensavo.bodypartner.legacy.beans.PhotoProfile;
import com.zensavo.bodypartner.legacy.databases.requests.AccountRequest;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Account;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.fragments.CustomDialogFragment;
import com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences;
import com.zensavo.bodypartner.legacy.utils.Constant;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.views.CustomTextInputLayout;
import com.zensavo.mod.user.api.GSUserManager;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.HouseHoldMemberBody;
import com.zensavo.mod.user.beans.User;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.CoupleID;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;
import com.zensavo.moddatatracking.api.DataTrackingApi;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

public class CongratulationActivity extends BleActivity implements View.OnClickListener, CustomTextInputLayout.OnCustomActionListener {
    /**
     * Household unparcelled from the "current_household" extra. It is changed after member
     * creation and again when the synchronization ends, and that changed copy is handed to the
     * next screen.
     */
    private BodyPartnerHousehold mHousehold;
    /**
     * Profile the form writes into. Focus changes, the gender radio buttons, the birthdate picker
     * and isValidData each copy their values here before saveUser sends it.
     */
    private BodyPartnerProfile editedProfile;
    /**
     * Height unit code given to the picker and to Utils.Conversion.formatHeight. It starts from
     * the preference default and is replaced by whatever unit the height picker returns.
     */
    private int sizeUnit;
    /**
     * Settings row for the edited profile. It collects the picture path, the height and weight
     * units and the modification date, and it is written through SettingsRequest only in saveUser
     * or after a new member is created.
     */
    private Settings settings;
    /**
     * Created only when a network request starts. displayUserError dismisses it directly, so it is
     * only reached from callbacks of requests started after this dialog exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Height value shown and saved as a HEIGHT measure. It starts at the preference default, is
     * replaced by the last stored height on the initiation route or by the picker, and is
     * truncated to int for the picker and formatting (175.6 becomes 175).
     */
    private float userSize;
    private CustomTextInputLayout mCustomSize;
    /**
     * Disabled while a save is in flight so a second tap cannot start another request. The error
     * and no-network paths enable it again.
     */
    private Button btnContinue;

    /**
     * Launching intent. It is kept so the route extras can be read again later, in the click
     * handler, the receiver and onBackPressed.
     */
    private Intent receivedIntent;

    /**
     * Resolved through Koin only on the first getValue(), which happens after a new member has
     * been created.
     */
    private Lazy<DataTrackingApi> mDataTrackingApi = KoinJavaComponent.inject(DataTrackingApi.class);

    //Variables profile photo
    private Intent takePhotoIntent;
    /**
     * At most one of the camera intent and the gallery intent is non-null at a time. Each dialog
     * choice clears the other, so that the permission result can tell which one to start.
     */
    private Intent imageCaptureIntent;
    /**
     * Profile picture view. It opens the photo choice dialog when tapped and shows the cropped
     * bitmap afterwards.
     */
    private ImageView photoProfile = null;

    //Variables profile view
    private CustomTextInputLayout mCustomFirstName, mCustomLastName, mCustomID, mCustomBirthday;
    private RadioButton btnMan = null;

    /**
     * Cropper placed inside the crop_ll layout. It receives the picked or captured bitmap in
     * onActivityResult and produces the cropped image when the crop button is pressed.
     */
    private CropImageView cropImageView = null;

    //Variables birthdate
    private DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    /**
     * Last accepted birthdate. It stays null until a date is loaded in onCreate or accepted by
     * setBirthdate, and it is passed to the date picker as the starting value.
     */
    private Calendar birthDate = null;

    /**
     * True only when the logged account's first profile id equals the edited profile's id. It
     * selects whether the title shows and which subtitle text is used.
     */
    private boolean isFirstProfile = false;

    /**
     * Acts only on the button that becomes checked. The event fired by the other radio button
     * being unchecked is ignored, so the gender is set exactly once per switch.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.buttonMan:
                        editedProfile.setGender(BodyPartnerProfile.GENDER.MALE.getValue());
                        break;
                    case R.id.buttonWoman:
                        editedProfile.setGender(BodyPartnerProfile.GENDER.FEMALE.getValue());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing request code reads as 0. That value matches EDIT_PROFILES only if that
            // constant is 0.
            int requestCode = intent.getIntExtra("key_request_code", 0);

            // Only the synchronization end carrying EDIT_PROFILES, the code this screen passes
            // to DCPSynchronization.start, is handled; any other request code on the same action
            // is ignored.
            if (Constant.Synchronization.EDIT_PROFILES == requestCode) {

                // The list is read as the main profile at index 0 followed by the household
                // members. subList(1, size) therefore keeps every entry after the first; with 3
                // entries, entries 1 and 2 become the members.
                ArrayList<BodyPartnerProfile> profileList = intent.getParcelableArrayListExtra("key_dcp_profile_list");
                mHousehold.setMembers(profileList.subList(1, profileList.size()));
                // A member added from the drawer is the last one and becomes the current profile;
                // a profile completed on the initiation route stays current. The height measure
                // below is linked to the current profile.
                if (receivedIntent.getBooleanExtra("start_from_navigation_drawer", false)) {
                    // The index is computed after setMembers, so it is taken from the synchronized
                    // list rather than the one held before.
                    mHousehold.setCurrentProfileIndex(mHousehold.getSize() - 1);
                }
                mHousehold.setMainProfile(profileList.get(0));

                // Link the height of the current profile to the created goal
                MeasureUtils.createMeasureAndUpdateGoal(
                        new Measure(Measure.MEASURE_TYPE.HEIGHT, userSize, new Date(),
                                mHousehold.getCurrentProfile().getFunctionalId(), "from_body_partner"),
                        new GoalRequest(), new MeasureRequest(), mHousehold.getCurrentProfile().getFunctionalId());

                // Dismisses any progress dialog, opens the next screen for the rebuilt household
                // and finishes this one.
                goToNextActivity(mHousehold);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is only live while the screen is resumed. An end broadcast sent while it is
        // paused is not received, so no navigation happens for that synchronization.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("key_dcp_synchronization_end"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume. LocalBroadcastManager keeps the receiver
        // until it is unregistered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Checks all five fields without stopping at the first empty one, so every empty field is
     * marked at once. Non-empty name, last name and identifier are copied into editedProfile.
     * Birthdate and height are only checked for text, because their values are stored by their
     * pickers. Returns false if any field is empty.
     */
    private boolean isValidData() {
        String firstName = mCustomFirstName.getText();
        String lastName = mCustomLastName.getText();
        String userId = mCustomID.getText();
        String birthdate = mCustomBirthday.getText();
        String size = mCustomSize.getText();
        boolean isValidData = true;

        //check if data is correct
        if (firstName.isEmpty()) {
            mCustomFirstName.setError(true);
            isValidData = false;
        } else {
            mCustomFirstName.setError(false);
            editedProfile.setFirstName(firstName);
        }

        if (lastName.isEmpty()) {
            mCustomLastName.setError(true);
            isValidData = false;
        } else {
            mCustomLastName.setError(false);
            editedProfile.setLastName(lastName);
        }

        if (userId.isEmpty()) {
            mCustomID.setError(true);
            isValidData = false;
        } else {
            mCustomID.setError(false);
            editedProfile.setPseudo(userId);
        }

        if (birthdate.isEmpty()) {
            // The birthday error text is reset here because setBirthdate may have replaced it with
            // the age alert message.
            mCustomBirthday.setCustomErrorText(getString(R.string.congratulation_error_mandatory_fields_message));
            mCustomBirthday.setError(true);
            isValidData = false;
        } else {
            mCustomBirthday.setError(false);
        }

        if (size.isEmpty()) {
            mCustomSize.setError(true);
            isValidData = false;
        } else {
            mCustomSize.setError(false);
        }

        // Set the gender according to the choice of the user
        String gender = (btnMan.isChecked() ?
                BodyPartnerProfile.GENDER.MALE :
                BodyPartnerProfile.GENDER.FEMALE).getValue();
        editedProfile.setGender(gender);

        return isValidData;
    }

    @Override
    public void onClick(View v) {

        // Dispatches taps by view id. Ids not listed fall through to the default and do nothing.
        switch (v.getId()) {
            case R.id.photo_profile:
                // Photo choice dialog: the validate action takes a picture with the camera and the
                // cancel action picks one from the gallery.
                final CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(this,
                        CustomDialogFragment.Style.PHOTO_DIALOG,
                        getString(R.string.dialog_title_photo_label),
                        getString(R.string.dialog_message_photo_label), 0);
                dialogFragment.setValidateDialogFragmentListener(() -> {
                    // Clears the gallery intent so the permission result starts the camera.
                    imageCaptureIntent = null;
                    takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    //file available for camera app to use (state MEDIA_MOUNTED)
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        File storageDir = Utils.Photo.getAlbumStorageDir();
                        // A fixed file name, so each capture overwrites the previous one in the
                        // album directory.
                        File cameraFile = new File(storageDir, "capture.jpg");
                        // The directory is created before the camera app is asked to write into
                        // it.
                        storageDir.mkdirs();

                        // get File Uri with FileProvider
                        // Temporary uri
                        Uri tempUri = FileProvider.getUriForFile(getApplicationContext(), "com.zensavo.bodypartner.provider", cameraFile);
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                    }

                    // When permission is missing the request uses REQUEST_CODE_STORAGE_PERMISSION, and the
                    // result handler starts whichever intent is still non-null.
                    if (Utils.Connectivity.isWriteExternalStoragePermissionGranted()) {
                        startActivityForResult(takePhotoIntent, Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO);
                    } else {
                        Utils.Connectivity.requestWriteExternalStoragePermission(this, Constant.RequestCode.REQUEST_CODE_STORAGE_PERMISSION);
                    }
                });
                dialogFragment.setCancelDialogFragmentListener(() -> {
                    // Clears the camera intent so the permission result starts the gallery.
                    takePhotoIntent = null;
                    imageCaptureIntent = new Intent(Intent.ACTION_PICK);
                    imageCaptureIntent.setType("image/*");

                    //Verify the permission
                    if (Utils.Connectivity.isWriteExternalStoragePermissionGranted()) {
                        startActivityForResult(imageCaptureIntent, Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE);
                    } else {
                        Utils.Connectivity.requestWriteExternalStoragePermission(this, Constant.RequestCode.REQUEST_CODE_STORAGE_PERMISSION);
                    }
                });
                // The tag identifies the shown fragment in the fragment manager.
                dialogFragment.show(getSupportFragmentManager(), "profile_photo_dialog");
                break;
            case R.id.congratulation_btn_continue:
                // Continue does nothing beyond marking fields while any field is empty.
                if (isValidData()) {
                    // Check to add a new member and update the main profile
                    boolean startFromNavigationDrawer = receivedIntent.getBooleanExtra("start_from_navigation_drawer", false);

                    if (startFromNavigationDrawer) {
                        // Disable button until saving is complete
                        btnContinue.setEnabled(false);

                        // The network is checked before any remote call. Offline, the button is
                        // enabled again and an information popup is shown.
                        if (Utils.Connectivity.isNetworkConnected()) {
                            // Get current user
                            progressDialog = new ProgressDialog(CongratulationActivity.this);
                            progressDialog.setMessage(CongratulationActivity.this.getString(R.string.login_dialog_loading));
                            progressDialog.show();

                            GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
                                @Override
                                public void onProfileLoaded(Profile gsProfile) {
                                    // The new member is built from the field texts rather than
                                    // from editedProfile. The nickname is stored through
                                    // PreferenceHelper under the given keys.
                                    HouseHoldMember houseHoldMember = new HouseHoldMember();
                                    houseHoldMember.setFirstName(mCustomFirstName.getText());
                                    houseHoldMember.setLastName(mCustomLastName.getText());
                                    PreferenceHelper.load(houseHoldMember).setStringValue("SIL_DEVICE_NICKNAME",
                                            "SIL_DN_PARAMETER", mCustomID.getText());
                                    // birthDate is non-null here: validation passed, the birthday
                                    // field is disabled, and its text is only ever set together
                                    // with birthDate.
                                    houseHoldMember.setBirthdate(birthDate.getTime());
                                    houseHoldMember.setGender(btnMan.isChecked() ? User.GENDER.MALE : User.GENDER.FEMALE);
                                    HouseHoldMemberBody memberBody = new HouseHoldMemberBody();
                                    List<HouseHoldMember> memberBodyCollection = new ArrayList<>();
                                    memberBodyCollection.add(houseHoldMember);
                                    memberBody.setCollection(memberBodyCollection);
                                    // The household id comes from the authenticated profile, so
                                    // the member is created in that account's household.
                                    String householdId = gsProfile.getHousehold().getIdentifier().getFunctionalId();
                                    // Create new member
                                    GSUserManager.getInstance()
                                            .getHouseholdApi().createMember(householdId, memberBody, true, new MemberDataSource.GetAllMembersCallback() {
                                        @Override
                                        public void onAllMembersLoaded(List<HouseHoldMember> members) {
                                            // The goal and measure below use the current profile
                                            // at this index: the member just created.
                                            mHousehold.addProfile(new BodyPartnerProfile(members.get(0)));
                                            mHousehold.setCurrentProfileIndex(mHousehold.getSize() - 1);
                                            // The settings row is re-keyed to the new member's id
                                            // and stamped with its modification date before
                                            // saving.
                                            settings.setSebUserId(members.get(0).getIdentifier().getFunctionalId());
                                            settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
                                            new SettingsRequest().saveSettings(settings);

                                            // Goals are built for the new member before the height
                                            // measure, so createMeasureAndUpdateGoal finds the
                                            // goal to update.
                                            GoalUtils goalUtils = new GoalUtils(mHousehold);
                                            goalUtils.buildGoalsForNewMember();

                                            // Link the height of the current profile to the created goal
                                            MeasureUtils.createMeasureAndUpdateGoal(
                                                    new Measure(Measure.MEASURE_TYPE.HEIGHT, userSize, new Date(),
                                                            members.get(0).getIdentifier().getFunctionalId(), "from_body_partner"),
                                                    new GoalRequest(), new MeasureRequest(),
                                                    mHousehold.getCurrentProfile().getFunctionalId());

                                            // Reports a connection for the new member's id
                                            // together with the account id from the RCU API.
                                            mDataTrackingApi.getValue().getConfigService().onUserConnectionChanged(true,
                                                    members.get(0).getIdentifier().getFunctionalId(),
                                                    GSUserManager.getInstance().getRcuApi().getAccountId());

                                            // Synchronize new list of members with BodyPartner
                                            DCPSynchronization.resetActualSync();
                                            // EDIT_PROFILES is the request code the
                                            // broadcastReceiver accepts, so this synchronization's
                                            // end leads to the next screen.
                                            DCPSynchronization.start(CongratulationActivity.this, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL, Constant.Synchronization.EDIT_PROFILES);
                                        }

                                        @Override
                                        public void onAllMembersLoadedError(UserError error, int statusCode) {
                                            // Enables the button again, closes the dialog and
                                            // shows the error popup if the screen is visible.
                                            displayUserError(error, statusCode);
                                            // Page load event for a failed member creation.
                                            Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Profile_KO", mEventCollector);
                                        }
                                    });
                                }

                                @Override
                                public void onProfileLoadedError(UserError error, int statusCode) {
                                    displayUserError(error, statusCode);
                                    // Page load event for a failed fetch of the authenticated
                                    // profile.
                                    Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Connection_KO", mEventCollector);
                                }
                            });
                        } else {
                            // No internet message
                            CustomDialogFragment networkRequiredPopupDialog = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                                    getString(R.string.popup_network_error_title),
                                    getString(R.string.popup_network_error_message), 0);
                            // Offline on the drawer route: nothing is saved and the user stays on
                            // the form.
                            networkRequiredPopupDialog.show(getSupportFragmentManager(), "network_required_popup_dialog");
                            // "Common_Popup_Internet_KO" popup
                            Utils.Navigation.generatePageLoadEvent("COMMON", "Common_Popup_Internet_KO", mEventCollector);
                            // Enable button again
                            btnContinue.setEnabled(true);
                        }
                    } else {
                        // Standard behaviour - update the current profile
                        saveUser(editedProfile);
                    }
                }
                break;
            case R.id.info_id:
                // Information popup explaining the identifier field, logged as a help page load.
                CustomDialogFragment identifierDialog = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.popup_identifier_title_label),
                        getString(R.string.popup_identifier_message_label), 0);
                identifierDialog.show(getSupportFragmentManager(), "profile_id_dialog");
                // Help_Popup_Info_Identifier
                Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Info_Identifier", mEventCollector);
                break;
            case R.id.info_height:
                // Information popup for the height field, logged as a help page load.
                CustomDialogFragment profileHeightDialog = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                        getString(R.string.popup_imc_title_label),
                        getString(R.string.popup_imc_message_label), 0);
                profileHeightDialog.show(getSupportFragmentManager(), "profile_popup_dialog");
                // "Help_Popup_Info_Size"
                Utils.Navigation.generatePageLoadEvent("HELP", "Help_Popup_Info_Size", mEventCollector);
                break;
            case R.id.btn_back:
                // Goes through onBackPressed, so the back button follows the same route-dependent
                // behaviour as the system back key.
                onBackPressed();
                break;
            case R.id.crop_btn_rotate:
                // Each tap turns the image by a further 90 degrees.
                cropImageView.rotateImage(90);
                break;
            case R.id.crop_btn_crop:
                // The cropped bitmap is written to internal storage. Its path goes into settings
                // and is persisted only when settings are next saved on continue.
                Bitmap croppedImg = cropImageView.getCroppedImage();
                String imgPath = PhotoProfile.saveToInternalStorage(this, croppedImg);

                photoProfile.setImageBitmap(croppedImg);
                // Clears the placeholder background so the cropped picture shows without a colored
                // backdrop.
                photoProfile.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                photoProfile.setScaleType(ImageView.ScaleType.FIT_CENTER);
                settings.setPicturePath(imgPath);
                // Hides the crop panel and returns to the form.
                findViewById(R.id.crop_ll).setVisibility(View.GONE);
                break;
            case R.id.crop_btn_cancel:
                // Cancel discards the crop: the previous picture and path are kept.
                findViewById(R.id.crop_ll).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditTextFocusChange(View v, Editable editable) {
        // Copies the text when a name or identifier field's focus changes. Empty text leaves the
        // previous value in editedProfile, and isValidData flags emptiness later.
        switch (v.getId()) {
            case R.id.custom_first_name:
                String firstName = mCustomFirstName.getText();
                if (!firstName.isEmpty())
                    editedProfile.setFirstName(firstName);
                break;
            case R.id.custom_last_name:
                String lastName = mCustomLastName.getText();
                if (!lastName.isEmpty())
                    editedProfile.setLastName(lastName);
                break;
            case R.id.custom_id:
                String userId = mCustomID.getText();
                if (!userId.isEmpty())
                    editedProfile.setPseudo(userId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCustomClick(View v) {
        switch (v.getId()) {
            case R.id.custom_birthdate:

                // Opens the date picker at the current birthDate, which may be null.
                CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(this, birthDate);
                dialogFragment.setDateDialogFragmentListener(calendar -> {
                    // The chosen date still goes through the age rule in setBirthdate before it is
                    // stored.
                    setBirthdate(calendar);
                });

                dialogFragment.show(getSupportFragmentManager(), "profile_date_picker");

                break;
            case R.id.custom_size:

                // Opens the height picker with the current unit and the height truncated to int.
                CustomDialogFragment dialogFragmentHeight = CustomDialogFragment.newInstance(this, sizeUnit, (int) userSize);
                dialogFragmentHeight.setHeightDialogFragmentListener(new CustomDialogFragment.HeightDialogFragmentListener() {
                    @Override
                    public void setHeightDialogFragmentHeight(int value, int selectedUnit) {
                        // The picked value and unit replace the current ones, and clearing the
                        // error lets a previously empty height pass validation once text is set.
                        userSize = value;
                        sizeUnit = selectedUnit;
                        mCustomSize.setError(false);

                        // Unit 0 is kept as 0 and any other code is stored and formatted as 1.
                        if (selectedUnit == 0) {
                            mCustomSize.setText(Utils.Conversion.formatHeight(value, 0));
                            settings.setHeightUnit(0);
                        } else {
                            mCustomSize.setText(Utils.Conversion.formatHeight(value, 1));
                            settings.setHeightUnit(1);
                        }
                    }
                });
                dialogFragmentHeight.show(getSupportFragmentManager(), "profile_height_picker");
                break;
            default:
                break;
        }
    }

    /**
     * Checks that the main profile is at least 18 years old
     * and sets the birthdate if it is ok
     *
     * @param calendar the birthdate set by the user
     */
    private void setBirthdate(Calendar calendar) {
        boolean errorBirthdate = false;
        boolean isMainProfile = editedProfile.isMainProfile();
        // The cutoff is now minus 18 years; a birthdate after it means the person is younger than
        // 18.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -18);

        errorBirthdate = calendar.after(cal);

        // The age rule applies only to the main profile. Other members accept any date.
        if (isMainProfile && errorBirthdate) {
            // Rejecting a date leaves birthDate, the field text and editedProfile unchanged.
            mCustomBirthday.setCustomErrorText(CongratulationActivity.this.getString(R.string.profile_age_alert_message));
            mCustomBirthday.setError(true);
        } else {
            this.birthDate = calendar;
            mCustomBirthday.setError(false);
            // The field shows the date in the medium format for the default locale.
            mCustomBirthday.setText(dateFormatter.format(calendar.getTime()));
            editedProfile.setBirthDate(calendar.getTime());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulation);
        // Kept so the route extras can be read after onCreate.
        receivedIntent = getIntent();
        BodyPartnerPreferences preferences = BodyPartnerPreferences.getInstance();
        mHousehold = receivedIntent.getParcelableExtra("current_household");
        // Defaults for height, height unit and weight unit come from the preferences singleton.
        userSize = preferences.getSettingsDefaultUserSize();
        sizeUnit = preferences.getSettingsDefaultHeightUnitToInt();
        int weightUnit = preferences.getSettingsDefaultWeightUnitToInt();

        //View profile header title
        TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
        // Typefaces are set per view from the fonts provided by the base activity.
        headerTitle.setTypeface(mTfBold);

        //View first level of title
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setTypeface(mTfLight);

        //View title subtitle
        TextView tvSubtitle = (TextView) findViewById(R.id.subtitle);
        tvSubtitle.setTypeface(mTfLight);

        //Edit area title
        TextView editAreaTitle = (TextView) findViewById(R.id.edit_area_title);
        editAreaTitle.setTypeface(mTfLight);

        TextView backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setTypeface(mTfLight);
        backButton.setOnClickListener(CongratulationActivity.this);

        // Set to visible if the user wants to add a new member
        boolean isStartFromNavigationDrawer = receivedIntent.getBooleanExtra("start_from_navigation_drawer", false);
        // Back is only offered on the drawer route, where onBackPressed returns to the drawer
        // screen.
        backButton.setVisibility(isStartFromNavigationDrawer ? View.VISIBLE : View.GONE);

        //ProfilePhoto
        photoProfile = (ImageView) findViewById(R.id.photo_profile);
        photoProfile.setOnClickListener(this);

        //First Name
        mCustomFirstName = (CustomTextInputLayout) findViewById(R.id.custom_first_name);
        mCustomFirstName.setTypeface(mTfReg);
        mCustomFirstName.setListener(this);

        //Last Name
        mCustomLastName = (CustomTextInputLayout) findViewById(R.id.custom_last_name);
        mCustomLastName.setTypeface(mTfReg);
        mCustomLastName.setListener(this);

        //ID
        mCustomID = (CustomTextInputLayout) findViewById(R.id.custom_id);
        mCustomID.setCustomErrorText(getString(R.string.congratulation_error_european_characters_message));
        mCustomID.setTypeface(mTfReg);
        mCustomID.setListener(this);
        // Limits which characters the identifier field accepts.
        mCustomID.setEditTextFilter(Utils.Text.getCustomIdInputFilter());

        //Birthday
        mCustomBirthday = (CustomTextInputLayout) findViewById(R.id.custom_birthdate);
        mCustomBirthday.setTypeface(mTfReg);
        // Birthday and height fields are disabled, so their text is only set by code and by the
        // pickers opened through onCustomClick.
        mCustomBirthday.setEnabled(false);
        mCustomBirthday.setListener(this);

        //Size
        mCustomSize = (CustomTextInputLayout) findViewById(R.id.custom_size);
        mCustomSize.setTypeface(mTfReg);
        mCustomSize.setEnabled(false);
        mCustomSize.setListener(this);

        //Gender
        btnMan = (RadioButton) findViewById(R.id.buttonMan);
        btnMan.setTypeface(mTfReg);
        // Man is checked by default, so the gender is male until the user or the stored profile
        // changes it.
        btnMan.setChecked(true);
        btnMan.setOnCheckedChangeListener(onCheckedChangeListener);

        RadioButton btnWoman = (RadioButton) findViewById(R.id.buttonWoman);
        btnWoman.setTypeface(mTfReg);
        btnWoman.setChecked(false);
        btnWoman.setOnCheckedChangeListener(onCheckedChangeListener);

        //Errors
        TextView errorPass = (TextView) findViewById(R.id.error_pass);
        errorPass.setTypeface(mTfReg);

        // Initiation route: fill the form from the household's current profile and its stored
        // settings.
        if (receivedIntent.getBooleanExtra("key_initiation_route", false)) {
            // Fills view with current profile
            editedProfile = ((BodyPartnerHousehold) receivedIntent.getParcelableExtra("current_household")).getCurrentProfile();
            // The settings row is looked up by the profile's functional id.
            settings = new SettingsRequest().getSettings(editedProfile.getFunctionalId());

            String pathImage = settings.getPicturePath();

            // A missing picture path leaves the default image in place.
            if (pathImage != null) {
                photoProfile.setImageBitmap(Utils.Photo.getBitmapFromPath(pathImage));
            }

            mCustomFirstName.setText(editedProfile.getFirstName());
            mCustomLastName.setText(editedProfile.getLastName());
            mCustomID.setText(editedProfile.getPseudo());

            // Without a stored birthdate the field stays empty and birthDate stays null, so
            // validation fails until a date is picked.
            if (editedProfile.getBirthDate() != null) {
                mCustomBirthday.setText(dateFormatter.format(editedProfile.getBirthDate()));
                birthDate = Calendar.getInstance();
                birthDate.setTime(editedProfile.getBirthDate());
            }

            MeasureRequest measureRequest = new MeasureRequest();
            // Without a stored height measure the height field stays empty and validation requires
            // the picker, even though userSize keeps its default.
            Measure measure = measureRequest.getLastMeasure(editedProfile.getFunctionalId(), Measure.MEASURE_TYPE.HEIGHT);
            if (measure != null) {
                userSize = measure.getValue();
                mCustomSize.setText(Utils.Conversion.formatHeight((int) userSize, settings.getHeightUnit()));
            }

            // The default case also covers MALE and every value that is not FEMALE.
            switch (BodyPartnerProfile.GENDER.findByValue(editedProfile.getGender())) {
                default:
                    btnMan.setChecked(true);
                    btnWoman.setChecked(false);
                    break;
                case FEMALE:
                    btnMan.setChecked(false);
                    btnWoman.setChecked(true);
                    break;
            }
        } else {
            // Fills body partner object for the first time
            editedProfile = new BodyPartnerProfile();
            settings = new Settings();
            settings.setSebUserId(editedProfile.getFunctionalId());
        }

        //text subtitle
        Account account = new AccountRequest().getAccount(preferences.getLastAccountIdLogged());

        // With no account, or a different first profile id, the screen keeps the member wording.
        if (account != null && account.getFirstProfileSebUserID().equals(editedProfile.getFunctionalId())) {
            isFirstProfile = true;
        }

        //visibility of title
        tvTitle.setVisibility(isFirstProfile ? View.VISIBLE : View.GONE);

        //title
        tvSubtitle.setText(getString(isFirstProfile ?
                R.string.congratulation_subtitle_label :
                R.string.congratulation_subtitle_label_member));

        //default unit to save
        settings.setWeightUnit(weightUnit);

        // The continue button is enabled at start; saving disables it until a result or an error.
        btnContinue = (Button) findViewById(R.id.congratulation_btn_continue);
        btnContinue.setTypeface(mTfReg);
        btnContinue.setOnClickListener(this);
        btnContinue.setEnabled(true);

        // The crop view and its buttons live in the crop_ll panel, which is hidden until a photo
        // is obtained.
        cropImageView = (CropImageView) findViewById(R.id.crop_Iv);
        Button cropBtn = (Button) findViewById(R.id.crop_btn_crop);
        cropBtn.setTypeface(mTfReg);
        Button rotateBtn = (Button) findViewById(R.id.crop_btn_rotate);
        rotateBtn.setTypeface(mTfReg);
    }

    @Override
    public void onBackPressed() {
        LinearLayout linearLayoutCrop = (LinearLayout) findViewById(R.id.crop_ll);
        if (linearLayoutCrop != null && linearLayoutCrop.getVisibility() == View.VISIBLE) {
            linearLayoutCrop.setVisibility(View.GONE);
        } else if (receivedIntent.getBooleanExtra("start_from_navigation_drawer", false)) {
            // The household passed back is the one originally received, not mHousehold, so changes
            // made on this screen are not carried back.
            Intent intent = new Intent(this, NavigationDrawerBaseActivity.class)
                    .putExtra("current_household",
                            (Parcelable) receivedIntent.getParcelableExtra("current_household"));
            startActivity(intent);
            // Finishing removes this screen so back from the drawer screen does not return to it.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Verify result is ok
        if (Activity.RESULT_OK == resultCode) {

            Bitmap bitmap = null;

            //Manage profile photo
            PhotoProfile mPhotoProfile = new PhotoProfile(this);
            // Request codes other than the camera and the gallery show the error toast and return
            // without touching the crop view.
            switch (requestCode) {
                case Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO:
                    // A camera result is read from the album storage file the camera wrote.
                    bitmap = mPhotoProfile.getScaledAndRotatedPictureFromAlbum();
                    break;
                case Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE:
                    // A gallery result is read from the Uri in the returned data.
                    bitmap = mPhotoProfile.getPictureFromGallery(data);
                    break;
                default:
                    Toast.makeText(this, R.string.congratulation_error_getting_photo, Toast.LENGTH_LONG).show();
                    return;
            }

            if (bitmap != null) {

                LinearLayout linearLayoutCrop = (LinearLayout) findViewById(R.id.crop_ll);
                // If the crop panel is missing, the bitmap is still loaded but no panel is shown
                // and no page event is sent.
                if (linearLayoutCrop != null) {
                    linearLayoutCrop.setVisibility(View.VISIBLE);
                    Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Picture", mEventCollector);
                }

                cropImageView.setImageBitmap(bitmap);
            } else {
                // A null bitmap from either source shows the same error toast.
                Toast.makeText(this, R.string.congratulation_error_getting_photo, Toast.LENGTH_LONG).show();
            }
        } else {
            //Notify error
            Toast.makeText(this, R.string.congratulation_error_getting_photo, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled here. A denied or empty result starts nothing.
        if (requestCode == Constant.RequestCode.REQUEST_CODE_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                // The camera intent is checked first. The dialog actions keep only one of the two
                // intents non-null.
                if (takePhotoIntent != null) {
                    startActivityForResult(takePhotoIntent, Constant.RequestCode.REQUEST_CODE_TAKE_PHOTO);
                } else if (imageCaptureIntent != null) {
                    startActivityForResult(imageCaptureIntent, Constant.RequestCode.REQUEST_CODE_IMAGE_CAPTURE);
                }
            }
        }
    }

    /**
     * Shared error path for every remote call: enables the button again, closes the dialog, and
     * shows the popup only while the screen is visible.
     */
    private void displayUserError(UserError error, int statusCode) {
        // Enable button again
        btnContinue.setEnabled(true);
        progressDialog.dismiss();
        if (isActivityVisible()) {
            // Display error popup
            Utils.Popup.buildErrorPopup(CongratulationActivity.this, error, statusCode).show(getSupportFragmentManager(), "connection_error_popup_dialog");
        }
    }

    /**
     * Settings are saved locally before the network check, so the picture path and units are kept
     * even when offline.
     */
    private void saveUser(BodyPartnerProfile bodyPartnerProfile) {
        settings.setModificationDate(mHousehold.getCurrentProfile().getModificationDate());
        new SettingsRequest().saveSettings(settings);

        btnContinue.setEnabled(false);
        if (Utils.Connectivity.isNetworkConnected()) {
            // Get current user
            progressDialog = new ProgressDialog(CongratulationActivity.this);
            progressDialog.setMessage(CongratulationActivity.this.getString(R.string.login_dialog_loading));
            progressDialog.show();

            GSUserManager.getInstance().getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
                @Override
                public void onProfileLoaded(final Profile profile) {
                    // The main profile updates the authenticated profile itself. Any other profile
                    // is sent as a household member.
                    if (bodyPartnerProfile.isMainProfile()) {
                        profile.setFirstName(bodyPartnerProfile.getFirstName());
                        profile.setLastName(bodyPartnerProfile.getLastName());
                        PreferenceHelper.load(profile).setStringValue("SIL_DEVICE_NICKNAME",
                                "SIL_DN_PARAMETER", bodyPartnerProfile.getPseudo());
                        profile.setGender(bodyPartnerProfile.getGender());
                        profile.setBirthdate(bodyPartnerProfile.getBirthDate());
                        GSUserManager.getInstance().updateProfile(profile, new UserDataSource.GetProfileCallback() {
                            @Override
                            public void onProfileLoaded(Profile gsUser) {
                                // The main profile is replaced with the server's answer before the
                                // synchronization starts.
                                mHousehold.setMainProfile(new BodyPartnerProfile(gsUser));
                                // Synchronize new list of members with BodyPartner
                                DCPSynchronization.resetActualSync();
                                DCPSynchronization.start(CongratulationActivity.this, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL, Constant.Synchronization.EDIT_PROFILES);
                            }

                            @Override
                            public void onProfileLoadedError(UserError error, int statusCode) {
                                displayUserError(error, statusCode);
                                Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Updating_KO", mEventCollector);
                            }
                        });
                    } else {
                        HouseHoldMember currentProfile = new HouseHoldMember();
                        currentProfile.setFirstName(bodyPartnerProfile.getFirstName());
                        currentProfile.setLastName(bodyPartnerProfile.getLastName());
                        PreferenceHelper.load(currentProfile).setStringValue("SIL_DEVICE_NICKNAME",
                                "SIL_DN_PARAMETER", bodyPartnerProfile.getPseudo());
                        currentProfile.setBirthdate(bodyPartnerProfile.getBirthDate());
                        // A gender value that User.GENDER does not recognise is sent as UNDEFINED.
                        User.GENDER gender = User.GENDER.findByValue(bodyPartnerProfile.getGender());
                        currentProfile.setGender(gender != null ? gender : User.GENDER.UNDEFINED);
                        // The member is stamped with the current time as its modification date.
                        currentProfile.setModificationDate(new Date());
                        // An empty functional id means the profile has no remote identity yet, so
                        // it is created. Otherwise it is updated by id.
                        if (bodyPartnerProfile.getFunctionalId().isEmpty()) {
                            HouseHoldMemberBody memberBody = new HouseHoldMemberBody();
                            List<HouseHoldMember> memberBodyCollection = new ArrayList<>();
                            memberBodyCollection.add(currentProfile);
                            memberBody.setCollection(memberBodyCollection);
                            String householdId = profile.getHousehold().getIdentifier().getFunctionalId();
                            GSUserManager.getInstance().getHouseholdApi()
                                    .createMember(householdId, memberBody, true, new MemberDataSource.GetAllMembersCallback() {
                                        @Override
                                        public void onAllMembersLoaded(List<HouseHoldMember> members) {
                                            // Synchronize new list of members with BodyPartner
                                            DCPSynchronization.resetActualSync();
                                            DCPSynchronization.start(CongratulationActivity.this, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL, Constant.Synchronization.EDIT_PROFILES);
                                        }

                                        @Override
                                        public void onAllMembersLoadedError(UserError error, int statusCode) {
                                            displayUserError(error, statusCode);
                                            Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Profile_KO", mEventCollector);
                                        }
                                    });
                        } else {
                            // The member is addressed by a "PRO" couple id built from the
                            // profile's functional id.
                            currentProfile.setIdentifier(new CoupleID("PRO", bodyPartnerProfile.getFunctionalId()));

                            GSUserManager.getInstance()
                                    .getHouseholdApi().updateMember(currentProfile, new MemberDataSource.MemberGenericCallback() {
                                @Override
                                public void onSuccess() {
                                    // Synchronize new list of members with BodyPartner
                                    DCPSynchronization.resetActualSync();
                                    DCPSynchronization.start(CongratulationActivity.this, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL,
                                            Constant.Synchronization.EDIT_PROFILES);
                                }

                                @Override
                                public void onError(UserError error, int statusCode) {
                                    displayUserError(error, statusCode);
                                    // Page load event for a failed member update.
                                    Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Updating_KO", mEventCollector);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProfileLoadedError(UserError error, int statusCode) {
                    // Page load event for a failed fetch of the authenticated profile.
                    displayUserError(error, statusCode);
                    //Establishing a connection has failed.
                    Utils.Navigation.generatePageLoadEvent("ACCOUNT", "Account_Popup_Connection_KO", mEventCollector);
                }
            });
        } else {
            // No internet message
            CustomDialogFragment networkRequiredPopupDialog = CustomDialogFragment.newInstance(this, CustomDialogFragment.Style.POPUP_INFO,
                    getString(R.string.popup_network_error_title),
                    getString(R.string.popup_network_error_message), 0);
            // Offline: settings are already saved locally, but no profile is sent and the user
            // stays on the form.
            networkRequiredPopupDialog.show(getSupportFragmentManager(), "network_required_popup_dialog");
            // "Common_Popup_Internet_KO" popup
            Utils.Navigation.generatePageLoadEvent("COMMON", "Common_Popup_Internet_KO", mEventCollector);
            // Enable button again
            btnContinue.setEnabled(true);
        }
    }

    private void goToNextActivity(BodyPartnerHousehold modifiedHousehold) {
        // The dialog exists only when a network request was started. The check keeps the dismiss
        // from running on a null reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The next screen is chosen by Utils.Navigation.getInitiationRouteState from the
        // household. Finishing removes this form from the back stack.
        startActivity(Utils.Navigation.getInitiationRouteState(this, modifiedHousehold));
        finish();
    }

    /**
     * Fixed section label for this screen, the same "ACCOUNT" section used in its account page
     * load events.
     */
    @Override
    public String getSebAnaSectionLabel() {
        return "ACCOUNT";
    }

    @Override
    public String getSebAnaElementType() {
        // Fixed element type label reported for this screen.
        return "Create_Profile";
    }
}
