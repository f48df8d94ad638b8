/*
 * Shows WebPortalEvent objects in eight columns whose header keys and property names sit in the
 * parallel arrays KEYS and PROPERTIES, so the column count follows KEYS. Cell values walk from
 * each event to its menu dialog, event type, customer and web user, and give null when a link is
 * missing. The constructor passes the base class an ArrayList created with capacity initialRows.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WebPortalEvent rows in the columns of PDWebPortalEvent's dynamic statement: session number, time
 * of the event, dialog, web event type, customer name and number, details and web user login name.
 */
public class WebPortalEventByWebUserTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WEBPortalUsage_Res");
	/**
	 * Index i of KEYS must line up with index i of PROPERTIES and with the cases in getColumnClass
	 * and getValueAt; adding a key adds a column.
	 */
	private static final String[] KEYS = { "colSessionNumber", "colTimestamp", "lblDialog", "colWebEventTypeDescription", "lblCustomer",
			"colCustomerNumber", "colDetails", "colWebUserLoginName" };
	/**
	 * The null entries mark the timestamp and dialog columns, which have no property name.
	 */
	private static final String[] PROPERTIES = { "sessionNumber", null, null, "webEventTypeDesc", "customerName", "customerNumber", "details",
			"loginName" };

	/** @param initialRows the number of rows to make room for */
	public WebPortalEventByWebUserTableModel(int initialRows) {
		// A negative initialRows makes the ArrayList constructor throw IllegalArgumentException;
		// zero is allowed.
		super(new java.util.ArrayList(initialRows));
	}

	@Override
	public int getColumnCount() {
		return KEYS.length;
	}

	@Override
	public String getColumnName(int col) {
		// An index at or past the end gives an empty header; only the upper bound is checked
		// before the array is read.
		return col < KEYS.length ? res.getString(KEYS[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 5:
			return Long.class;
		case 1:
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
			return webPortalEvent.getTimestamp();
		case 2:
			// Takes the first of the dialog's descriptions without choosing by language; a missing
			// dialog or an empty description list gives null.
			return webPortalEvent.getWebMenuDialog() == null || webPortalEvent.getWebMenuDialog().getAllDescriptions().isEmpty() ? null
					: webPortalEvent.getWebMenuDialog().getAllDescriptions().get(0).getDescription();
		case 3:
			return webPortalEvent.getWebEventType() == null ? null : webPortalEvent.getWebEventType().getDescription();
		case 4:
			return webPortalEvent.getCustomer() == null ? null : webPortalEvent.getCustomer().getName();
		case 5:
			return webPortalEvent.getCustomer() == null ? null : webPortalEvent.getCustomer().getNumber();
		case 6:
			return webPortalEvent.getDetails();
		case 7:
			return webPortalEvent.getWebUser() == null ? null : webPortalEvent.getWebUser().getLoginName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		return col < PROPERTIES.length ? PROPERTIES[col] : null;
	}
}
