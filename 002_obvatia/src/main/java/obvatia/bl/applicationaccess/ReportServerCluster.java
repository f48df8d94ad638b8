/*
 * Holds a cluster's settings: the active and default flags, a description, a report type, a
 * round-robin int and two lists. It can only be built with an ID, which goes to the
 * PersistentObject constructor. Both lists start as null until they are set. They are stored and
 * returned by reference, so the caller and the cluster share the same list.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class ReportServerCluster extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Typed as ArrayList<Object>, so callers must cast each element when they read it.
	 */
	private ArrayList<Object> allReportServers;
	private boolean defaultServerCluster;
	private String description;
	/**
	 * A raw ArrayList, so the element type is not fixed by this class.
	 */
	private ArrayList dialogsConnected;
	private int reportType;
	/**
	 * Only stored and returned here; this class never advances or wraps it.
	 */
	private int roundRobin;

	public ReportServerCluster(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ArrayList<Object> getAllReportServers() {
		return allReportServers;
	}

	public void setAllReportServers(ArrayList<Object> allReportServers) {
		this.allReportServers = allReportServers;
	}

	public boolean isDefaultServerCluster() {
		return defaultServerCluster;
	}

	public void setDefaultServerCluster(boolean defaultServerCluster) {
		this.defaultServerCluster = defaultServerCluster;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList getDialogsConnected() {
		return dialogsConnected;
	}

	public void setDialogsConnected(ArrayList dialogsConnected) {
		this.dialogsConnected = dialogsConnected;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public void setRoundRobin(int roundRobin) {
		this.roundRobin = roundRobin;
	}

	public int getRoundRobin() {
		return roundRobin;
	}
}
