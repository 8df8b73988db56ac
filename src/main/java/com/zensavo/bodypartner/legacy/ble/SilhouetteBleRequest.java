/*
 * Builds byte frames for the appliance as hex strings and writes them to its write characteristic.
 * Each builder lays out a command byte, a length byte counting every byte after it, a sub-command
 * byte and then the payload, and returns ByteUtils.convertByteToHex of that array. Nothing is
 * written until such a string is passed to sendRequestNoCRCToAppliance. Profile frames take their
 * values from local settings and measures through SettingsRequest and MeasureRequest. The static
 * helpers getSexAndUnitSystem and getOnBoardingStatus are shared by the create and update frames.
 */
package com.zensavo.bodypartner.legacy.ble;

import android.content.Context;
import android.util.Log;

import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.modble.beans.GSBleAppliance;
import com.zensavo.modble.components.ByteUtils;
import com.zensavo.modble.managers.GSBleManager;
import com.zensavo.modble.managers.GSRequestCallback;
import com.zensavo.modble.requests.GSBleRequest;

import java.util.Calendar;
import java.util.UUID;

public class SilhouetteBleRequest extends GSBleRequest {

	private final static String	TAG 	= "SIL_BLE";

	/**
	 * First byte of each frame: CC_SYS_REQUEST for most requests, CC_AFTER_SALE_REQUEST for
	 * askInfoSoftware and CC_ERASE_MID for the two erase requests.
	 */
	private final static byte CC_SYS_REQUEST			= (byte)0;
	private final static byte CC_AFTER_SALE_REQUEST		= (byte)5;
	private final static byte CC_ERASE_MID 			= (byte)51;

	/**
	 * Sub-command bytes, placed third in each frame right after the length byte.
	 */
	private final static byte CT_PRODUCT_TYPE_MID		= (byte)0;
	private final static byte CT_PRODUCT_STATUS_MID		= (byte)1;
	private final static byte CT_ASK_INFO_SW			= (byte)7;
	private final static byte CT_ASK_USER_HISTORY		= (byte)24;
	private final static byte CT_SEND_CLOCK 			= (byte)49;
	private final static byte CT_CREATE_USER_PROFILE	= (byte)50;
	private final static byte CT_ASK_USER_PROFILE		= (byte)51;
	private final static byte CT_UPDATE_USER_PROFILE	= (byte)52;
	private final static byte CT_ACTIVE_USER_PROFILE	= (byte)53;
	private final static byte CT_MID_CLEAR_USER_PROFILE	= (byte)54;
	private final static byte CT_MID_CLEAR_USER_HISTORY = (byte)55;

	/**
	 * Public field selectors for updateUserProfile; the chosen value is also written into the
	 * frame just before that field's data.
	 */
	public final static byte PP_USER_PSEUDO				= (byte)1;
	public final static byte PP_BIRTHDATE 				= (byte)2;
	public final static byte PP_HEIGHT 					= (byte)3;
	public final static byte PP_SEX_UNIT_SYST 			= (byte)4;
	public final static byte PP_REFERENCE_WEIGHT 		= (byte)5;
	public final static byte PP_ONBOARDING_STATUS		= (byte)6;

	private final static byte FS_BIRTHDATE 				= (byte)13;
	private final static byte FS_USER_PSEUDO 			= (byte)14;
	private final static byte FS_ONBOARDING_STATUS		= (byte)11;
	private final static byte FS_SEX_UNIT_SYST 			= (byte)11;
	private final static byte FS_TARGET_WEIGHT 			= (byte)12;
	private final static byte FS_HEIGHT 				= (byte)11;

	/**
	 * getSexAndUnitSystem adds one unit value to the sex value, so a single byte carries both.
	 */
	private final static byte SEX_MALE 					= (byte)0;
	private final static byte SEX_FEMALE 				= (byte)16;

	private final static byte UNIT_KG_CM 				= (byte) 1;
	private final static byte UNIT_LBS_CM 				= (byte) 2;
	private final static byte UNIT_LBS_INCH 			= (byte) 3;
	private final static byte UNIT_ST_LB_CM 			= (byte) 4;
	private final static byte UNIT_ST_LB_INCH 			= (byte) 5;

	/**
	 * Only sendRequestNoCRCToAppliance uses it; the frame builders work without an appliance.
	 */
	private GSBleAppliance 		mAppliance 		= null;

	public SilhouetteBleRequest(Context context, GSBleAppliance appliance){
		super(context);
		mAppliance = appliance;
	}

	/**
	 * Returns the sex value plus a unit value chosen from the profile's settings; with no settings
	 * row, the units of a new Settings object are used. For example, a female profile with height
	 * unit 1 and weight unit 2 gives 16 + 5 = 21, and a male profile with height unit 0 and weight
	 * unit 1 gives 0 + 2 = 2.
	 */
	public static byte getSexAndUnitSystem(BodyPartnerProfile profile) {
        /* Sex & Unity System: 1°: Sex (Male->0/Female->16) */
        byte sexUnitSys = (profile.getGender().equals(BodyPartnerProfile.GENDER.MALE.getValue())) ? SEX_MALE : SEX_FEMALE;

		Settings settings = new SettingsRequest().getSettings(profile.getFunctionalId());
		if(settings == null) {
			settings = new Settings();
		}

        /* Select the good unit system */
		if(settings.getHeightUnit() == 1) {
			switch (settings.getWeightUnit()) {
				case 0:
					sexUnitSys += 6;
					break;
				case 2:
					sexUnitSys += UNIT_ST_LB_INCH;
					break;
				default:
					sexUnitSys += UNIT_LBS_INCH;
					break;
			}
		} else {
			switch (settings.getWeightUnit()) {
				case 1:
					sexUnitSys += UNIT_LBS_CM;
					break;
				case 2:
					sexUnitSys += UNIT_ST_LB_CM;
					break;
				default:
					sexUnitSys += UNIT_KG_CM;
					break;
			}
		}

		return sexUnitSys;
	}

	/**
	 * Returns 1 while onboarding is unfinished and 0 otherwise. The checks are the objective step
	 * (adults only), then the first weighing, then the first measure. A profile with no settings
	 * row always gets 0.
	 */
	public static byte getOnBoardingStatus(BodyPartnerProfile profile) {
		Settings 		settings = new SettingsRequest().getSettings(profile.getFunctionalId());

		if(settings != null) {
			if(!profile.isChild() && !settings.isFirstObjectiveDefineDone()) {
				return 1;
			} else if (!settings.isFirstWeighingDone()) {
				return 1;
			} else if (!settings.isFirstMeasureDone()) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Writes a built frame to the write characteristic named by the appliance's protocol, passing
	 * false as the fourth argument. Success does nothing and failure only logs the frame, so
	 * callers get no result back.
	 */
	public void sendRequestNoCRCToAppliance(final String frameToSend) {
		// Without an appliance the frame is dropped after a log line.
		if(mAppliance == null) {
			Log.e(TAG, "#sendRequestNoCRCToAppliance : the BLE appliance is not set !");
			return;
		}

		// Write on write characteristic
		GSRequestCallback writeCallback = new GSRequestCallback() {

			@Override
			public void onSuccess(GSBleAppliance appliance, long requestid, UUID characteristicUUID, int status) {
				// Nothing to do
			}

			@Override
			public void onFail(GSBleAppliance appliance, long requestid, UUID characteristicUUID) {
				Log.e(TAG, "#sendRequestNoCRCToAppliance: Malformed frame " + frameToSend);
			}
		};

		GSBleManager.getInstance().write(mAppliance, mAppliance.getBleProtocol().getWriteCharacteristicUuid(), frameToSend, false, writeCallback);
	}

	/**
	 * Request product informations
	 */
	public String askProductInfo() {
		// Length 1 counts only the sub-command byte, so the frame has no payload.
		final byte[] THridValue	= {CC_SYS_REQUEST, (byte)0x1, CT_PRODUCT_TYPE_MID};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Request product status
	 */
	public String askProductStatus() {
		// Same three-byte layout as askProductInfo with a different sub-command.
		final byte[] THridValue	= {CC_SYS_REQUEST, (byte)0x1, CT_PRODUCT_STATUS_MID};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Send sync time
	 */
	public String sendSyncTime(Calendar calendar) {
		// Convert int to 4 bytes
		byte[] fctIdBytes = ByteUtils.convertIntToBytesArray(calendar.get(Calendar.YEAR));

		// The year's four-byte form supplies two bytes: element 3 is sent as year and element 2 as
		// century. Month gets +1 because Calendar months start at 0, and the hour uses the 24-hour
		// field. Length 7 counts the sub-command and these six bytes.
		byte year = fctIdBytes[3];
		byte century = fctIdBytes[2];
		byte month = (byte)(calendar.get(Calendar.MONTH) + 1);
		byte day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
		byte min = (byte)calendar.get(Calendar.MINUTE);

		final byte[] THridValue	= {CC_SYS_REQUEST, (byte)0x7, CT_SEND_CLOCK, year, century, month, day, hour, min};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Ask the software informations
	 * @param softwareType the software type
	 */
	public String askInfoSoftware(byte softwareType) {
		// softwareType is the only payload byte and is passed through unchanged, giving length 2.
		final byte[] GPval		= {CC_AFTER_SALE_REQUEST, (byte)0x2, CT_ASK_INFO_SW, softwareType};
		return ByteUtils.convertByteToHex(GPval);
	}



	/****************/
	/* User methods */
	/****************/

	/**
	 * Send create user profile request
	 */
	public String createUserProfile(BodyPartnerProfile profile) {

		// The functional id must parse as an int, or Integer.parseInt throws
		// NumberFormatException; the same parsed id also selects the last measures below.
		byte[] 		fctIdBytes 		= ByteUtils.convertIntToBytesArray(Integer.parseInt(profile.getFunctionalId()));
		byte[]		prfPseudoBytes  = getPseudoAsByteArray(profile.getPseudo());
        Calendar    calendar        = Calendar.getInstance();

        // With no birth date the calendar keeps its current date, so today's date is sent.
        if(profile.getBirthDate() != null) {
            calendar.setTime(profile.getBirthDate());
        }

        /* Get Weight */
        Measure measure = (new MeasureRequest().getLastMeasure(Measure.MEASURE_TYPE.WEIGHTING, Integer.parseInt(profile.getFunctionalId())));
        // With no weighing, zeros are sent. Otherwise the last weight is multiplied by ten and
        // truncated (72.56 gives 725), and only elements 2 and 3 of its four-byte form go into the
        // frame.
        byte[] weightBytes = {0, 0, 0, 0};
		if (measure != null) {
			weightBytes = ByteUtils.convertIntToBytesArray((int) (measure.getValue() * 10f));
		}

        /* Get Height */
		measure = (new MeasureRequest().getLastMeasure(Measure.MEASURE_TYPE.HEIGHT, Integer.parseInt(profile.getFunctionalId())));
		// The height is truncated to an int (175.9 gives 175); 0 is sent when no height measure
		// exists.
		int height = 0;
		if (measure != null) {
			height = (int)measure.getValue();
		}

		// Create frame
		// Mandatory fields
		byte[]		messageHexa  		= {CC_SYS_REQUEST, (byte)0x11, CT_CREATE_USER_PROFILE,
				fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
				prfPseudoBytes[0], prfPseudoBytes[1], prfPseudoBytes[2], prfPseudoBytes[3],
                ByteUtils.intToUnsignedByte(calendar.get(Calendar.YEAR) - 1900),
                (byte)(calendar.get(Calendar.MONTH)+1),
                (byte)calendar.get(Calendar.DAY_OF_MONTH),
				ByteUtils.intToUnsignedByte(height),
                getSexAndUnitSystem(profile),
                weightBytes[2], weightBytes[3],
                getOnBoardingStatus(profile),
		};
		// Length 0x11 (17) counts sub-command 1 + functional id 4 + pseudo 4 + birth year, month
		// and day 3 + height 1 + sex/unit 1 + weight 2 + onboarding 1. The year byte is years
		// since 1900, so 1985 gives 85.
		return ByteUtils.convertByteToHex(messageHexa);
	}

	/**
	 * Send ask user profile data request
	 */
	public String askUserProfileData(long prfKey, int functionalId) {

		// Only elements 4 to 7 of the key's eight bytes are sent, followed by the four id bytes;
		// length 9 counts the sub-command plus these eight.
		byte[] 		prfKeyBytes 	= ByteUtils.convertLongToBytesArray(prfKey);
		byte[] 		fctIdBytes 		= ByteUtils.convertIntToBytesArray(functionalId);

		byte[] 		THridValue = {CC_SYS_REQUEST, (byte)0x09, CT_ASK_USER_PROFILE,
				prfKeyBytes[4],prfKeyBytes[5],prfKeyBytes[6], prfKeyBytes[7],
				fctIdBytes[0],fctIdBytes[1],fctIdBytes[2],fctIdBytes[3],
		};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Send update user profile request
	 */
	public String updateUserProfile(long prfKey, BodyPartnerProfile profile, byte profileField) {
		// Each case builds a whole frame with the key and id laid out as in askUserProfileData,
		// then the selector and its data. The length byte matches that data: 12 for weight (2
		// bytes), 13 for birth date (3), 11 for one-byte fields and 14 for pseudo (4).
		byte[]		THridValue;

		// Convert long to 8 bytes
		byte[] 		profileKey 		= ByteUtils.convertLongToBytesArray(prfKey);
		byte[] 		fctIdBytes 		= ByteUtils.convertIntToBytesArray(Integer.parseInt(profile.getFunctionalId()));

		// Create frame for each field to modify
		switch(profileField) {
			case PP_REFERENCE_WEIGHT: {
                // Same weight encoding as in createUserProfile: zeros with no weighing, otherwise
                // the value times ten with elements 2 and 3 kept.
                Measure weighttMeasure = new MeasureRequest().getLastMeasure(profile.getFunctionalId(), Measure.MEASURE_TYPE.WEIGHTING);
                byte[] 		weightBytes 	= {0, 0, 0, 0};

                if (weighttMeasure != null) {
                    weightBytes = ByteUtils.convertIntToBytesArray((int) (weighttMeasure.getValue() * 10f));
                }

                byte weight1 = weightBytes[2]; // Weight tenth of a kilo decimal (6.5 kilos -> 65)
                byte weight2 = weightBytes[3];

                THridValue = new byte[]{CC_SYS_REQUEST, (byte) 0x0c, CT_UPDATE_USER_PROFILE,
                                        profileKey[4], profileKey[5], profileKey[6], profileKey[7],
                                        fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
                                        PP_REFERENCE_WEIGHT, weight1, weight2,
                };
                break;
            }
            case PP_BIRTHDATE: {
                /* Get Birthdate */
                Calendar calendar = Calendar.getInstance();
                // A null birth date falls back to today, as in createUserProfile, with the year
                // sent as years since 1900.
                if (profile.getBirthDate() != null) {
                    calendar.setTime(profile.getBirthDate());
                }

                THridValue = new byte[]{CC_SYS_REQUEST, (byte) 0x0d, CT_UPDATE_USER_PROFILE,
                                        profileKey[4], profileKey[5], profileKey[6], profileKey[7],
                                        fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
                                        PP_BIRTHDATE, ByteUtils.intToUnsignedByte(calendar.get(Calendar.YEAR) - 1900),
                                        (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                };
                break;
            }
            case PP_HEIGHT: {
			/* Get Height */
				Measure measure = new MeasureRequest().getLastMeasure(profile.getFunctionalId(), Measure.MEASURE_TYPE.HEIGHT);
                int height = 0;

				if (measure != null) {
					height = (int) measure.getValue();
				}

                THridValue = new byte[]{CC_SYS_REQUEST, (byte) 0x0b, CT_UPDATE_USER_PROFILE,
                                        profileKey[4], profileKey[5], profileKey[6], profileKey[7],
                                        fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
                                        PP_HEIGHT, ByteUtils.intToUnsignedByte(height),
                };
                break;
            }
            case PP_SEX_UNIT_SYST:
                THridValue = new byte[]{CC_SYS_REQUEST, (byte) 0x0b, CT_UPDATE_USER_PROFILE,
                        profileKey[4], profileKey[5], profileKey[6], profileKey[7],
                        fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
                        PP_SEX_UNIT_SYST, getSexAndUnitSystem(profile)
                };
                break;
            case PP_ONBOARDING_STATUS:
                THridValue = new byte[]{CC_SYS_REQUEST, (byte) 0x0b, CT_UPDATE_USER_PROFILE,
                        profileKey[4], profileKey[5], profileKey[6], profileKey[7],
                        fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
                        PP_ONBOARDING_STATUS, getOnBoardingStatus(profile),
                };
                break;
            // Any selector not handled above, including unknown bytes, builds the pseudo update.
            case PP_USER_PSEUDO:
            default:
                byte[] prfPseudoBytes = getPseudoAsByteArray(profile.getPseudo());

                THridValue = new byte[]{CC_SYS_REQUEST, (byte) 0x0e, CT_UPDATE_USER_PROFILE,
                                        profileKey[4], profileKey[5], profileKey[6], profileKey[7],
                                        fctIdBytes[0], fctIdBytes[1], fctIdBytes[2], fctIdBytes[3],
                                        PP_USER_PSEUDO, prfPseudoBytes[0], prfPseudoBytes[1], prfPseudoBytes[2], prfPseudoBytes[3],
                };
                break;
        }

		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Send active user profile request
	 */
	public String activeUserProfile(long prfKey, int functionalId, int isActive) {

		// isActive goes through intToUnsignedByte as the last payload byte; length 10 counts the
		// sub-command, the eight key and id bytes and this flag.
		byte[] 		prfKeyBytes 	= ByteUtils.convertLongToBytesArray(prfKey);
		byte[] 		fctIdBytes 		= ByteUtils.convertIntToBytesArray(functionalId);

		byte[] 		THridValue = {CC_SYS_REQUEST, (byte)0x0a, CT_ACTIVE_USER_PROFILE,
				prfKeyBytes[4],prfKeyBytes[5],prfKeyBytes[6], prfKeyBytes[7],
				fctIdBytes[0],fctIdBytes[1],fctIdBytes[2],fctIdBytes[3],
				ByteUtils.intToUnsignedByte(isActive),
		};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Send erase user profile request
	 */
	public String eraseUserProfile(long prfKey, int functionalId) {

		byte[] 		prfKeyBytes 	= ByteUtils.convertLongToBytesArray(prfKey);
		byte[] 		fctIdBytes 		= ByteUtils.convertIntToBytesArray(functionalId);

		// Same layout as askUserProfileData, but CC_ERASE_MID is the command byte.
		byte[] 		THridValue = {CC_ERASE_MID, (byte)0x09, CT_MID_CLEAR_USER_PROFILE,
				prfKeyBytes[4],prfKeyBytes[5],prfKeyBytes[6], prfKeyBytes[7],
				fctIdBytes[0],fctIdBytes[1],fctIdBytes[2],fctIdBytes[3],
		};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Send ask user history request
	 */
	public String askUserHistory(int nbrMeasures) {

		// All four bytes of the count are sent and no key or id is included, giving length 5.
		byte[] 		nbrMeasuresBytes 	= ByteUtils.convertIntToBytesArray(nbrMeasures);

		byte[] 		THridValue = {CC_SYS_REQUEST, (byte)0x05, CT_ASK_USER_HISTORY,
				nbrMeasuresBytes[0],nbrMeasuresBytes[1],nbrMeasuresBytes[2], nbrMeasuresBytes[3],
		};
		return ByteUtils.convertByteToHex(THridValue);
	}

	/**
	 * Send erase user history request
	 */
	public String eraseUserHistory(long prfKey, int functionalId) {

		byte[] 		prfKeyBytes 	= ByteUtils.convertLongToBytesArray(prfKey);
		byte[] 		fctIdBytes 		= ByteUtils.convertIntToBytesArray(functionalId);

		// Same layout as eraseUserProfile, with the history-clearing sub-command.
		byte[] 		THridValue = {CC_ERASE_MID, (byte)0x09, CT_MID_CLEAR_USER_HISTORY,
				prfKeyBytes[4],prfKeyBytes[5],prfKeyBytes[6], prfKeyBytes[7],
				fctIdBytes[0],fctIdBytes[1],fctIdBytes[2],fctIdBytes[3],
		};
		return ByteUtils.convertByteToHex(THridValue);
	}

	//***************************************************************************//

	/**
	 *  Convert a 4 characters string into 4 bytes array
	 * @param s the pseudo to convert
	 * @return the 4 bytes, padded with spaces
	 */
	private byte[] getPseudoAsByteArray(String s)
	{
		// Copies at most the first four characters, each through intToUnsignedByte, and fills the
		// rest with 32. For example, "Al" gives A, l, 32, 32. Extra characters are dropped, and a
		// null string throws on length().
		byte[] newArray	= new byte[4];
		int charCounter	= 0;
		for (int i = 0; i < 4; i++) {
			if(charCounter < s.length()) {
				newArray[i]	= ByteUtils.intToUnsignedByte(s.charAt(charCounter));
				charCounter++;
			}else{
				newArray[i]	= (byte)32;
			}
		}
		return newArray;
	}
}
