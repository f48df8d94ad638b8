package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WebPortalEvent rows: session number, web user lastin log timestamp, web user
 * login name, web event type description, timestamp.
 */
public class WebPortalEventByWebUserTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WEBPortalUsage_Res");

	/** @param initialRows the number of rows to make room for */
	public WebPortalEventByWebUserTableModel(int initialRows) {
		super(new java.util.ArrayList(initialRows));
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSessionNumber");
		case 1:
			return res.getString("colWebUserLastinLogTimestamp");
		case 2:
			return res.getString("colWebUserLoginName");
		case 3:
			return res.getString("colWebEventTypeDescription");
		case 4:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Timestamp.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof WebPortalEvent)) {
			return null;
		}
		WebPortalEvent webPortalEvent = (WebPortalEvent) getObjectAt(row);
		switch (col) {
		case 0:
			return webPortalEvent.getSessionNumber();
		case 1:
			return webPortalEvent.getWebUser() == null
					? null : webPortalEvent.getWebUser().getLastinLogTimestamp();
		case 2:
			return webPortalEvent.getWebUser() == null ? null : webPortalEvent.getWebUser().getLoginName();
		case 3:
			return webPortalEvent.getWebEventType() == null
					? null : webPortalEvent.getWebEventType().getDescription();
		case 4:
			return webPortalEvent.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "sessionNumber";
		case 1:
			return "webUser.lastinLogTimestamp";
		case 2:
			return "webUser.loginName";
		case 3:
			return "webEventType.description";
		default:
			return null;
		}
	}
}
