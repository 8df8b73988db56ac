/*
 * Fills two fields with the loaded profile's names and, on save, writes the trimmed text back into
 * that same profile object before the base screen sends it.
 */
package com.zensavo.moduser.ui.view.legacy.account;

import android.widget.EditText;

import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.moduser.ui.R;

/**
 * The account holder's first and last name, edited and saved on the server.
 */
public class PersonalInformationActivity extends AccountActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_personal_information;
    }

    @Override
    protected void showProfile(Profile profile) {
        EditText firstName = findViewById(R.id.et_account_first_name);
        EditText lastName = findViewById(R.id.et_account_last_name);
        firstName.setText(profile.getFirstName());
        lastName.setText(profile.getLastName());
        findViewById(R.id.bt_account_save).setOnClickListener(v -> {
            // Trimming drops leading and trailing spaces, so a field holding only spaces is saved
            // as an empty name.
            profile.setFirstName(firstName.getText().toString().trim());
            profile.setLastName(lastName.getText().toString().trim());
            saveProfile(profile);
        });
    }
}
