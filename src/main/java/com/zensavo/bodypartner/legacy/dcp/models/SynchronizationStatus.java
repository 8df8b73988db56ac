/*
 * Collects the outcome of one synchronization run as flags, with a summary error flag that isOk
 * reads. Each setter records its value. A failing network, DCP availability, DCP communication or
 * BLE result also sets that summary error, and no method clears it again, so one failure keeps
 * isOk false for the rest of the object's life.
 */
package com.zensavo.bodypartner.legacy.dcp.models;

import java.io.Serializable;

public class SynchronizationStatus implements Serializable {



	private boolean errorOccurred = false;
	private boolean networkAvailable;
	private boolean dcpAvailable;
	private boolean dcpCommunicationErrorOccurred;
	private String dcpError;
	private boolean bleSyncSuccessfullyPerformed;
	private boolean criticalBatteryLevelReached = false;

	public boolean isOk() {
		return !errorOccurred;
	}

	public boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public void setNetworkAvailable(boolean networkAvailable) {
		this.networkAvailable = networkAvailable;
		if (!networkAvailable) {
			errorOccurred = true;
		}
	}

	public boolean isDCPOnline() {
		return dcpAvailable;
	}

	public void setDcpAvailable(boolean dcpAvailable) {
		this.dcpAvailable = dcpAvailable;
		if (!dcpAvailable) {
			errorOccurred = true;
		}
	}

	public boolean isDcpCommunicationErrorOccurred() {
		return dcpCommunicationErrorOccurred;
	}

	/**
	 * The message is kept only when an error is flagged and the text is non-null; otherwise any
	 * earlier message stays.
	 */
	public void setDcpCommunicationErrorOccurred(boolean dcpCommunicationErrorOccurred, String dcpError) {
		this.dcpCommunicationErrorOccurred = dcpCommunicationErrorOccurred;
		if (dcpCommunicationErrorOccurred) {
			errorOccurred = true;
			if (dcpError != null) {
				this.dcpError = dcpError;
			}
		}
	}

	public String getDcpError() {
		return dcpError;
	}

	public boolean isBleSyncSuccessfullyPerformed() {
		return bleSyncSuccessfullyPerformed;
	}

	public void setBleSyncSuccessfullyPerformed(boolean bleSyncSuccessfullyPerformed) {
		this.bleSyncSuccessfullyPerformed = bleSyncSuccessfullyPerformed;
		if (!bleSyncSuccessfullyPerformed) {
			errorOccurred = true;
		}
	}

	public boolean isCriticalBatteryLevelReached() {
		return criticalBatteryLevelReached;
	}

	/**
	 * Does not touch the summary error, so a critical battery level alone leaves isOk true.
	 */
	public void setCriticalBatteryLevelReached(boolean criticalBatteryLevelReached) {
		this.criticalBatteryLevelReached = criticalBatteryLevelReached;
	}
}
