package com.zensavo.bodypartner.legacy.databases.requests;

import android.util.Log;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;

import java.sql.SQLException;
import java.util.Date;

public class SettingsRequest {

  private static final String TAG = SettingsRequest.class.getSimpleName();

  public SettingsRequest() {
  }

  /**
   * The method is generic to create and update a settings
   * @param settings
   * @return settings ID, or -1 when settings is null
   */
  public int saveSettings( Settings settings ) {
	if( ( settings != null ) ) {

	  final Date currentDate = new Date();
	  // The date only moves forward. It is set to now when missing or older, and a date later than
	  // now is kept as it is.
	  if( ( settings.getModificationDate() == null ) || ( settings.getModificationDate().before( currentDate ) ) ) {
		settings.setModificationDate( currentDate );
	  }

	  BodyPartnerApp.Companion.getSettingsDao().createOrUpdate( settings );
	  return settings.getId();
	}
	return -1;
  }

  /**
   * Delete the settings of the local DB
   * @param settings
   * @return true if success
   */
  public boolean deleteSettings( Settings settings ) {

	if( settings != null ) {
	  int val = BodyPartnerApp.Companion.getSettingsDao().delete( settings );
	  // delete returns the number of rows removed, so 0 means no stored row matched this object.
	  return val != 0;
	}
	return false;
  }

  /**
   * The method get settings with given seb user id
   * @param sebUserId is seb user id
   * @return settings
   */
  public Settings getSettings( String sebUserId ) {
	if(sebUserId == null) {
	  return null;
	}

	Settings settings = null;
	try {
	  // Only the first row with this user id is returned. The result is null when no row matches
	  // or when the query fails; a failure is only logged.
	  settings = BodyPartnerApp.Companion.getSettingsDao().queryBuilder()
		      .where()
		      .eq( "seb_user_id", sebUserId )
		      .queryForFirst();
	} catch( SQLException e ) {
	  Log.e( TAG, e.getMessage(), e );
	}
	return settings;
  }

}
