/*
 * Maps garment dispenser transactions to a 31-column grid, with headings from
 * GarmentDispenserTransactions_Res and cell values read on demand from each GDTransaction row
 * object. The transaction type is shown as the option text of a GDTransactionTypeRBGroup taken
 * from GarmentDispenserTransactionsTable. Status and business unit are followed to their code and
 * description, and the user ID is resolved to a name. All four switch methods share one index
 * numbering; columns 5, 6, 23 to 26, 29 and 30 have no property path.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GDTransaction;
import obvatia.forms.garment.GarmentDispenserTransactionsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of a customer's GDTransaction rows, the garment dispenser transactions, in the order the server reads
 * them: transaction type, creation, export and accept date, priority (the table colours it by the status), status code
 * and description, garment dispenser code, wearer number, name and dates, department number, card number, sex,
 * function code, ID code, last issue date, product, size and grade code, number of washings, admin number, system user,
 * timestamp, business unit code and description, credit, changes per week, personalized item, dummy for pool (unset
 * for none).
 */
public class GDTransactionTypeTableModel extends ABSPOTableModel {

	/**
	 * Built once for the class and shared by every instance; only its getOptionText is used, to
	 * turn a transaction type into display text.
	 */
	private static final GarmentDispenserTransactionsTable.GDTransactionTypeRBGroup TRANSACTION_TYPES = new GarmentDispenserTransactionsTable.GDTransactionTypeRBGroup();

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");

	@Override
	public int getColumnCount() {
		// Must be the highest handled index plus one; indexes run from 0 to 30.
		return 31;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colGdTransactionType");
		case 1:
			return res.getString("colCreationDate");
		case 2:
			return res.getString("colExportDate");
		case 3:
			return res.getString("colAcceptDate");
		case 4:
			return res.getString("colPriority");
		case 5:
			return res.getString("colStatusCode");
		case 6:
			return res.getString("colStatus");
		case 7:
			return res.getString("colGarmentDispenserCode");
		case 8:
			return res.getString("colWearerNumber");
		case 9:
			return res.getString("colWearerName");
		case 10:
			return res.getString("colWearerDateActive");
		case 11:
			return res.getString("colWearerDateInactive");
		case 12:
			return res.getString("colDepartmentNumber");
		case 13:
			return res.getString("colCardNumber");
		case 14:
			return res.getString("colSex");
		case 15:
			return res.getString("colFunctionCode");
		case 16:
			return res.getString("colPrimaryID");
		case 17:
			return res.getString("colLastIssueDate");
		case 18:
			return res.getString("colProductCode");
		case 19:
			return res.getString("colSizeCode");
		case 20:
			return res.getString("colGradeCode");
		case 21:
			return res.getString("colNumberOfWashings");
		case 22:
			return res.getString("colAdminNr");
		case 23:
			return res.getString("colSystemUser");
		case 24:
			return res.getString("colTimestamp");
		case 25:
			return res.getString("colBusinessUnitCode");
		case 26:
			return res.getString("colBusinessUnitDescription");
		case 27:
			return res.getString("colCredit");
		case 28:
			return res.getString("colChangesPerWeek");
		case 29:
			return res.getString("colPersonalizedItem");
		case 30:
			return res.getString("colDummyForPool");
		default:
			// An out-of-range index gets an empty heading.
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only non-String columns are listed; every other index, including column 0 whose value is
		// option text, defaults to String. Creation date and timestamp are Timestamp, while the
		// export, accept, wearer and last issue dates are Date.
		switch (col) {
		case 1:
			return Timestamp.class;
		case 2:
			return Date.class;
		case 3:
			return Date.class;
		case 4:
			return Integer.class;
		// Wearer number, department number and number of washings are Long; priority, credit and
		// changes per week are Integer; the last two columns are Boolean.
		case 8:
			return Long.class;
		case 10:
			return Date.class;
		case 11:
			return Date.class;
		case 12:
			return Long.class;
		case 17:
			return Date.class;
		case 21:
			return Long.class;
		case 24:
			return Timestamp.class;
		case 27:
			return Integer.class;
		case 28:
			return Integer.class;
		case 29:
			return Boolean.class;
		case 30:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row object or one that is not a GDTransaction gives null in every column.
		if (!(getObjectAt(row) instanceof GDTransaction)) {
			return null;
		}
		GDTransaction gdTransaction = (GDTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			// The stored type value is shown as the text the shared group gives for it. Column 0
			// therefore holds display text, while its property, gdTransactionType, names the
			// underlying value.
			return TRANSACTION_TYPES.getOptionText(gdTransaction.getGdTransactionType());
		case 1:
			return gdTransaction.getCreationDate();
		case 2:
			return gdTransaction.getExportDate();
		case 3:
			return gdTransaction.getAcceptDate();
		case 4:
			return gdTransaction.getPriority();
		case 5:
			return gdTransaction.getStatus() == null ? null : gdTransaction.getStatus().getCode();
		case 6:
			// Both the status and its description for the current language must be present; either
			// one missing gives null.
			return gdTransaction.getStatus() == null || gdTransaction.getStatus().getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : gdTransaction.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 7:
			return gdTransaction.getGarmentDispenserCode();
		case 8:
			return gdTransaction.getWearerNumber();
		case 9:
			return gdTransaction.getWearerName();
		case 10:
			return gdTransaction.getWearerDateActive();
		case 11:
			return gdTransaction.getWearerDateInactive();
		case 12:
			return gdTransaction.getDepartmentNumber();
		case 13:
			return gdTransaction.getCardNumber();
		case 14:
			return gdTransaction.getSex();
		case 15:
			return gdTransaction.getFunctionCode();
		case 16:
			return gdTransaction.getPrimaryID();
		case 17:
			return gdTransaction.getLastIssueDate();
		case 18:
			return gdTransaction.getProductCode();
		case 19:
			return gdTransaction.getSizeCode();
		case 20:
			return gdTransaction.getGradeCode();
		case 21:
			return gdTransaction.getNumberOfWashings();
		case 22:
			return gdTransaction.getAdminNr();
		case 23:
			// The user ID is resolved to a name through the application server proxy on each call.
			return ProxyAppServer.getInstance().getSysUserName(gdTransaction.getSystemUserID());
		case 24:
			return gdTransaction.getTimestamp();
		case 25:
			// Columns 25 and 26 come from the same business unit, so a transaction without one
			// leaves both empty. The description here is read without a language argument.
			return gdTransaction.getBusinessUnit() == null ? null : gdTransaction.getBusinessUnit().getCode();
		case 26:
			return gdTransaction.getBusinessUnit() == null ? null : gdTransaction.getBusinessUnit().getDescription();
		case 27:
			return gdTransaction.getCredit();
		case 28:
			return gdTransaction.getChangesPerWeek();
		case 29:
			return gdTransaction.isPersonalizedItem();
		case 30:
			return gdTransaction.isDummyForPool();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Property names follow the getters used in getValueAt. The status, user, timestamp and
		// business unit columns and the two Boolean columns return null.
		switch (col) {
		case 0:
			return "gdTransactionType";
		case 1:
			return "creationDate";
		case 2:
			return "exportDate";
		case 3:
			return "acceptDate";
		case 4:
			return "priority";
		case 7:
			return "garmentDispenserCode";
		case 8:
			return "wearerNumber";
		case 9:
			return "wearerName";
		case 10:
			return "wearerDateActive";
		case 11:
			return "wearerDateInactive";
		case 12:
			return "departmentNumber";
		case 13:
			return "cardNumber";
		case 14:
			return "sex";
		case 15:
			return "functionCode";
		case 16:
			return "primaryID";
		case 17:
			return "lastIssueDate";
		case 18:
			return "productCode";
		case 19:
			return "sizeCode";
		case 20:
			return "gradeCode";
		case 21:
			return "numberOfWashings";
		case 22:
			return "adminNr";
		case 27:
			return "credit";
		case 28:
			return "changesPerWeek";
		default:
			return null;
		}
	}
}
