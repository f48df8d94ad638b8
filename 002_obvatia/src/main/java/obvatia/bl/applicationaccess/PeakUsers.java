/*
 * Records user counts for one application server on one login date: the current and peak numbers
 * of full-task and single-task users, next to the number of licences of each kind. It is a plain
 * holder, and no method here compares peaks with licences, raises a peak from a current count or
 * keeps these numbers consistent, so callers must do that.
 */
package obvatia.bl.applicationaccess;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class PeakUsers extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ApplicationServer applicationServer;
	private long currentFullTaskUsers;
	private long currentSingleTaskUsers;
	private long fullTaskLicenses;
	/**
	 * The setter stores the given Date object itself, so a later change to that object by the
	 * caller shows through getLoginDate.
	 */
	private Date loginDate;
	private long peakFullTaskUsers;
	private long peakSingleTaskUsers;
	/**
	 * A long kept apart from the ID held by PersistentObject; nothing in this class sets one from
	 * the other.
	 */
	private long rowID;
	private long singleTaskLicenses;
	/**
	 * Free text, stored and returned unchanged.
	 */
	private String taskusers;

	public PeakUsers() {
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public long getCurrentFullTaskUsers() {
		return currentFullTaskUsers;
	}

	public void setCurrentFullTaskUsers(long currentFullTaskUsers) {
		this.currentFullTaskUsers = currentFullTaskUsers;
	}

	public long getCurrentSingleTaskUsers() {
		return currentSingleTaskUsers;
	}

	public void setCurrentSingleTaskUsers(long currentSingleTaskUsers) {
		this.currentSingleTaskUsers = currentSingleTaskUsers;
	}

	public long getFullTaskLicenses() {
		return fullTaskLicenses;
	}

	public void setFullTaskLicenses(long fullTaskLicenses) {
		this.fullTaskLicenses = fullTaskLicenses;
	}

	/** the day of the peak */
	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public long getPeakFullTaskUsers() {
		return peakFullTaskUsers;
	}

	public void setPeakFullTaskUsers(long peakFullTaskUsers) {
		this.peakFullTaskUsers = peakFullTaskUsers;
	}

	public long getPeakSingleTaskUsers() {
		return peakSingleTaskUsers;
	}

	public void setPeakSingleTaskUsers(long peakSingleTaskUsers) {
		this.peakSingleTaskUsers = peakSingleTaskUsers;
	}

	public long getRowID() {
		return rowID;
	}

	public void setRowID(long rowID) {
		this.rowID = rowID;
	}

	public long getSingleTaskLicenses() {
		return singleTaskLicenses;
	}

	public void setSingleTaskLicenses(long singleTaskLicenses) {
		this.singleTaskLicenses = singleTaskLicenses;
	}

	public String getTaskusers() {
		return taskusers;
	}

	public void setTaskusers(String taskusers) {
		this.taskusers = taskusers;
	}
}
