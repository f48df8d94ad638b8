/*
 * Links one web user to one web menu dialog, with a report layout parameter string and a db flag
 * for the link.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebUserDialog extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space, the same default WebMenuDialog and WorkflowStep use.
	 */
	private char dbFlag = ' ';
	private String reportLayoutParameter;
	private WebMenuDialog webMenuDialog;
	private WEBUser webUser;

	public WebUserDialog() {
	}

	/** the link of the web user and the web menu dialog of the IDs */
	public WebUserDialog(long webUserID, long webMenuDialogID) {
		// Builds both ends from IDs alone, so the WebMenuDialog has only its ID and default
		// fields; the link's own ID is left to the implicit no-argument PersistentObject
		// constructor.
		this.webUser = new WEBUser(webUserID);
		this.webMenuDialog = new WebMenuDialog(webMenuDialogID);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getReportLayoutParameter() {
		return reportLayoutParameter;
	}

	public void setReportLayoutParameter(String reportLayoutParameter) {
		this.reportLayoutParameter = reportLayoutParameter;
	}

	public WebMenuDialog getWebMenuDialog() {
		return webMenuDialog;
	}

	public void setWebMenuDialog(WebMenuDialog webMenuDialog) {
		this.webMenuDialog = webMenuDialog;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
