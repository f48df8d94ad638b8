package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Timestamp;

import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;

/**
 * A web menu dialog of a web user as the server hands it to the client, turned into the
 * WebUserDialog of the web user's menu table by createWebUserDialog.
 */
public class DTOWebUserDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private WEBUser webUser;
	private WebMenuDialog webMenuDialog;
	private String reportLayoutParameter;
	private long systemUserID;
	private Timestamp timestamp;

	public DTOWebUserDialog() {
	}

	public DTOWebUserDialog(long id, WEBUser webUser, WebMenuDialog webMenuDialog, String reportLayoutParameter, long systemUserID,
			Timestamp timestamp) {
		this.id = id;
		this.webUser = webUser;
		this.webMenuDialog = webMenuDialog;
		this.reportLayoutParameter = reportLayoutParameter;
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
	}

	/** @return the web user dialog of the DTO's ID, web user, menu dialog, parameter, user and time */
	public static WebUserDialog createWebUserDialog(DTOWebUserDialog dtoWebUserDialog) {
		WebUserDialog wud = new WebUserDialog();
		wud.setID(dtoWebUserDialog.id);
		wud.setWebUser(dtoWebUserDialog.webUser);
		wud.setWebMenuDialog(dtoWebUserDialog.webMenuDialog);
		wud.setReportLayoutParameter(dtoWebUserDialog.reportLayoutParameter);
		wud.setSystemUserID(dtoWebUserDialog.systemUserID);
		wud.setTimestamp(dtoWebUserDialog.timestamp);
		return wud;
	}
}
