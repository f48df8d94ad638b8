/*
 * Shows sorting import definitions in four columns: location, next location, the system user's
 * name and the timestamp, with headers from the SortingDefinition_Res bundle. The user name is
 * resolved from the stored ID through the app server proxy each time a cell is read. Only the two
 * location columns report a property name. Two static helpers work on transaction codes: one looks
 * up a code's localized text, and the other decides from the code's range whether it is offered
 * for the installed modules.
 */
package obvatia.models.garment;

import obvatia.bl.garment.SortingImportDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of SortingImportDefinition rows: location, next location, system user, timestamp.
 */
public class SortingImportDefinitionTableModel extends ABSPOTableModel {

	/**
	 * Transient, so the bundle is skipped when the model is serialized; it supplies the localized
	 * header texts.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingDefinition_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colLocation");
		case 1:
			return res.getString("colNextLocation");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are null or not a SortingImportDefinition show empty cells instead of failing
		// the cast below.
		if (!(getObjectAt(row) instanceof SortingImportDefinition)) {
			return null;
		}
		SortingImportDefinition sortingImportDefinition = (SortingImportDefinition) getObjectAt(row);
		switch (col) {
		case 0:
			return sortingImportDefinition.getLocation();
		case 1:
			return sortingImportDefinition.getNextLocation();
		case 2:
			// The name is resolved through the proxy on every call; nothing is cached here.
			return ProxyAppServer.getInstance().getSysUserName(sortingImportDefinition.getSystemUserID());
		case 3:
			return sortingImportDefinition.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 2 and 3 (user, timestamp) have no property name and return null.
		switch (col) {
		case 0:
			return "location";
		case 1:
			return "nextLocation";
		default:
			return null;
		}
	}

	/**
	 * Text of a transaction code (1 to 13) of a sorting import definition.
	 */
	public static String getTransactionName(int transaction) {
		// The key is built from the code, e.g. 7 gives "transaction_7"; no range check is made
		// here.
		return ABSResourceBundle.getBundle("SortingDefinition_Res").getString("transaction_" + transaction);
	}

	/**
	 * Codes 1 to 6 are always offered, 7 to 10 need the sorting system module and 11 to 13 the PWB sorting module.
	 */
	public static boolean isTransactionVisible(int transaction, boolean hasSortingSystem, boolean hasPWBSort) {
		// Ranges are tested from the top down: 12 returns hasPWBSort, 8 returns hasSortingSystem,
		// and 3, 0 or a negative code fall through to true.
		if (transaction >= 11) {
			return hasPWBSort;
		}
		if (transaction >= 7) {
			return hasSortingSystem;
		}
		return true;
	}
}
