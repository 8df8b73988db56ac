/*
 * Maps one row of the ORMLite "devices" table: identity, type code, serial number, firmware,
 * pairing state and appliance details, mostly through plain getters and setters. The list of
 * classifications is kept as one string joined by "|" and is split back into a list on each read.
 * copyFrom overwrites only the descriptive fields of this object from another device, leaving its
 * id, hardware and pairing fields as they were.
 */
package com.zensavo.bodypartner.legacy.databases.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@DatabaseTable( tableName = "devices" )
public class Device {

  public static final String NAME_FIELD_NAME = "name";
  public static final String TYPE_FIELD_NAME = "type";
  public static final String SERIAL_NUMBER_FIELD_NAME = "serial_number";
  public static final String FIRMWARE_VERSION_FIELD_NAME = "firmware_version";
  public static final String ACQUISITION_DATE_FIELD_NAME = "acquisition_date";
  public static final String ASSOCIATE_ACCOUNT_ID_FIELD_NAME = "associated_account_id";
  public static final String FUNCTIONAL_ID_FIELD_NAME = "functional_id";
  public static final String MAC_ADDRESS_FIELD_NAME = "mac_address";
  public static final String PAIRED_FIELD_NAME = "is_paired";
  public static final String GROUP_NAME_FIELD_NAME = "group_name";
  public static final String APPLIANCE_GROUP_ID_FIELD_NAME = "appliance_group_id";
  public static final String APPLIANCE_THUMBNAIL_URL_FIELD_NAME = "appliance_thumbnail_url";
  public static final String APPLIANCE_CLASSIFICATION_FIELD_NAME = "appliance_classification";

  /**
   * A functionalID of 0 means none has been set, and new rows start with it.
   */
  public static final int NO_FUNCTIONAL_ID = 0;

  public static final long SERIAL_NUMBER_DEFAULT_VALUE = 0L;
  public static final String FIRMWARE_VERSION_DEFAULT_VALUE = "0.0";

  /**
   * Codes stored in the type column; new devices default to DEVICE_TYPE_BFA (1).
   */
  public static final int DEVICE_TYPE_DTM = 0;
  public static final int DEVICE_TYPE_BFA = 1;
  public static final int DEVICE_TYPE_ACCESS = 2;
  public static final int DEVICE_TYPE_CONTROL = 3;

  /**
   * "|" is a regex metacharacter, so getClassifications escapes it before splitting.
   */
  private static final String CLASSIFICATION_SEPARATOR = "|";

  @DatabaseField( generatedId = true )
  private int id;

  @DatabaseField( columnName = NAME_FIELD_NAME )
  private String name = "";

  @DatabaseField( columnName = TYPE_FIELD_NAME )
  private int type = DEVICE_TYPE_BFA;

  @DatabaseField( columnName = SERIAL_NUMBER_FIELD_NAME )
  private long serialNumber = SERIAL_NUMBER_DEFAULT_VALUE;

  @DatabaseField( columnName = FIRMWARE_VERSION_FIELD_NAME )
  private String firmwareVersion = FIRMWARE_VERSION_DEFAULT_VALUE;

  @DatabaseField( columnName = ACQUISITION_DATE_FIELD_NAME )
  private Date acquisitionDate = null;

  /**
   * Stays 0 until an account id is set.
   */
  @DatabaseField( columnName = ASSOCIATE_ACCOUNT_ID_FIELD_NAME )
  private int associatedAccountID = 0;

  @DatabaseField( columnName = FUNCTIONAL_ID_FIELD_NAME )
  private int functionalID = NO_FUNCTIONAL_ID;

  @DatabaseField( columnName = MAC_ADDRESS_FIELD_NAME )
  private String macAddress = "";

  @DatabaseField( columnName = PAIRED_FIELD_NAME )
  private boolean isPaired = false;

  @DatabaseField( columnName = GROUP_NAME_FIELD_NAME )
  private String groupName = "";

  @DatabaseField( columnName = APPLIANCE_GROUP_ID_FIELD_NAME )
  private String applianceGroupId = "";

  @DatabaseField( columnName = APPLIANCE_THUMBNAIL_URL_FIELD_NAME )
  private String applianceThumbnailUrl = "";

  /**
   * Joined form of the list, e.g. ["a", "b"] is stored as "a|b".
   */
  @DatabaseField( columnName = APPLIANCE_CLASSIFICATION_FIELD_NAME )
  private String classifications = "";

  public Device() {
  }

  public int getId() {
	return id;
  }

  public String getName() {
	return name;
  }

  public void setName( String name ) {
	this.name = name;
  }

  public int getType() {
	return type;
  }

  public void setType( int type ) {
	this.type = type;
  }

  public long getSerialNumber() {
	return serialNumber;
  }

  public void setSerialNumber( long serialNumber ) {
	this.serialNumber = serialNumber;
  }

  public String getFirmwareVersion() {
	return firmwareVersion;
  }

  public void setFirmwareVersion( String firmwareVersion ) {
	this.firmwareVersion = firmwareVersion;
  }

  public Date getAcquisitionDate() {
	return acquisitionDate;
  }

  public void setAcquisitionDate( Date acquisitionDate ) {
	this.acquisitionDate = acquisitionDate;
  }

  public int getAssociatedAccountID() {
	return associatedAccountID;
  }

  public void setAssociatedAccountID( int associatedAccountID ) {
	this.associatedAccountID = associatedAccountID;
  }

  public int getFunctionalID() {
	return functionalID;
  }

  public void setFunctionalID( int functionalID ) {
	this.functionalID = functionalID;
  }

  public String getMacAddress() {
	return macAddress;
  }

  public void setMacAddress( String macAddress ) {
	this.macAddress = macAddress;
  }

  public boolean isPaired() {
	return isPaired;
  }

  public void setPaired( boolean paired ) {
	this.isPaired = paired;
  }

  public String getGroupName() {
	return groupName;
  }

  public void setGroupName( String groupName ) {
	this.groupName = groupName;
  }

  public void setApplianceGroupId( String applianceGroupId ) {
	this.applianceGroupId = applianceGroupId;
  }

  public String getApplianceGroupId() {
	return applianceGroupId;
  }

  public String getApplianceThumbnailUrl() {
	return applianceThumbnailUrl;
  }

  public void setApplianceThumbnailUrl( String applianceThumbnailUrl ) {
	this.applianceThumbnailUrl = applianceThumbnailUrl;
  }

  /**
   * Builds a new list on every call, so editing it does not change the stored value until
   * setClassifications is called. String.split drops trailing empty parts, so "a||" reads as
   * ["a"], but an empty stored string reads as [""], one empty element, not an empty list.
   */
  public List<String> getClassifications() {

	final List<String> classificationsList = new ArrayList<>();
	// The backslash turns the pattern into "\|", a literal pipe; unescaped, "|" would match the
	// empty string and split between every character.
	Collections.addAll( classificationsList, classifications.split( "\\" + CLASSIFICATION_SEPARATOR ) );
	return classificationsList;
  }

  /**
   * Appends a separator after each element and then removes the last one, e.g. ["a", "b"] becomes
   * "a|b|" and then "a|b". An element that itself contains "|" reads back as several elements, and
   * a null list throws NullPointerException in the loop.
   */
  public void setClassifications( List<String> classifications ) {

	final StringBuilder stringBuilder = new StringBuilder();
	for( String classification : classifications ) {
	  stringBuilder.append( classification );
	  stringBuilder.append(CLASSIFICATION_SEPARATOR);
	}

	// For an empty list the builder is empty, and deleteCharAt(-1) would throw, so the trim is
	// skipped and "" is stored.
	if ( stringBuilder.length() > 0 ) {
	  stringBuilder.deleteCharAt(stringBuilder.length() - 1);
	}

	this.classifications = stringBuilder.toString();
  }

  @Override
  public String toString() {
	return "Device{" +
		"id=" + id +
		", name='" + name + '\'' +
		", type=" + type +
		", serialNumber=" + serialNumber +
		", firmwareVersion='" + firmwareVersion + '\'' +
		", acquisitionDate=" + acquisitionDate +
		", associatedAccountID=" + associatedAccountID +
		", functionalID=" + functionalID +
		", macAddress='" + macAddress + '\'' +
		", isPaired=" + isPaired +
		", groupName='" + groupName + '\'' +
		", applianceGroupId='" + applianceGroupId + '\'' +
		", appliance_thumbnail_url='" + applianceThumbnailUrl + '\'' +
		", appliance_classification='" + classifications + '\'' +
		'}';
  }

	/**
	 * Copies only the appliance group id, thumbnail URL, classifications, group name and name.
	 * Classifications go through a split and rejoin, so "a|b" stays "a|b" and "" stays "". A null
	 * device throws NullPointerException.
	 */
	public void copyFrom( Device device ) {
		setApplianceGroupId( device.getApplianceGroupId() );
		setApplianceThumbnailUrl( device.getApplianceThumbnailUrl() );
		setClassifications( device.getClassifications() );
		setGroupName( device.getGroupName() );
		setName( device.getName() );
	}
}
