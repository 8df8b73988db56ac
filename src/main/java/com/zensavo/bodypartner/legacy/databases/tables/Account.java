/*
 * Maps one row of the ORMLite "accounts" table, holding the seb user id of the first profile, the
 * id of the last profile logged in, and whether the dashboard scrolling was seen. The public
 * column-name constants are the same strings used in the field annotations, so queries built on
 * them address these columns. Both id fields start at the "-1" markers until set.
 */
package com.zensavo.bodypartner.legacy.databases.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable( tableName = "accounts" )
public class Account {
  public static final String FIRST_PROFILE_SEB_USER_ID_FIELD_NAME = "first_profile_seb_user_id";
  public static final String LAST_PROFILE_LOGGED_FIELD_NAME = "last_profile_id_logged";
  public static final String DASHBOARD_SCROLLING_SEEN_FIELD_NAME = "dashboard_scrolling_seen";

  /**
   * "-1" marks the absence of a first profile or logged profile; new rows hold it unless the
   * two-argument constructor or a setter replaces it.
   */
  public static final String NO_FIRST_PROFILE = "-1";
  public static final String NO_PROFILE_LOGGED = "-1";

  /**
   * Filled in by ORMLite when the row is inserted, so it reads 0 on an object not yet created.
   */
  @DatabaseField( generatedId = true )
  private int id;

  @DatabaseField( columnName = FIRST_PROFILE_SEB_USER_ID_FIELD_NAME )
  private String firstProfileSebUserID = NO_FIRST_PROFILE;

  @DatabaseField( columnName = LAST_PROFILE_LOGGED_FIELD_NAME )
  private String lastProfileIDLogged = NO_PROFILE_LOGGED;

  @DatabaseField( columnName = DASHBOARD_SCROLLING_SEEN_FIELD_NAME )
  private boolean dashboardScrollingSeen = false;

  /**
   * ORMLite needs a no-argument constructor to build objects from query results.
   */
  public Account() {
  }

  /**
   * Leaves dashboardScrollingSeen false; a null argument replaces the "-1" marker with null rather
   * than keeping it.
   */
  public Account( String firstProfileSebUserID, String lastProfileIDLogged ) {
	this.firstProfileSebUserID = firstProfileSebUserID;
	this.lastProfileIDLogged = lastProfileIDLogged;
  }

  public int getId() {
	return id;
  }

  public String getFirstProfileSebUserID() {
	return firstProfileSebUserID;
  }

  public void setFirstProfileSebUserID( String firstProfileSebUserID ) {
	this.firstProfileSebUserID = firstProfileSebUserID;
  }

  public String getLastProfileIDLogged() {
	return lastProfileIDLogged;
  }

  public void setLastProfileIDLogged( String lastProfileIDLogged ) {
	this.lastProfileIDLogged = lastProfileIDLogged;
  }

  public boolean isDashboardScrollingSeen() {
	return dashboardScrollingSeen;
  }

  public void setDashboardScrollingSeen( boolean dashboardScrollingSeen ) {
	this.dashboardScrollingSeen = dashboardScrollingSeen;
  }
}
