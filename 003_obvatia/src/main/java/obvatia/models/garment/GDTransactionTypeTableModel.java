package obvatia.models.garment;

import obvatia.bl.garment.GDTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GDTransaction rows: status code, priority, accept date, admin nr, batch date,
 * batch number, business unit code, card number, changes per week, cost center code, creation
 * date, credit, customer name, department number, export date, field index, function code, garment
 * dispenser code, gd transaction type, grade code, last issue date, number of washings, old admin
 * number, system user, timestamp.
 */
public class GDTransactionTypeTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");

	@Override
	public int getColumnCount() {
		return 25;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStatusCode");
		case 1:
			return res.getString("colPriority");
		case 2:
			return res.getString("colAcceptDate");
		case 3:
			return res.getString("colAdminNr");
		case 4:
			return res.getString("colBatchDate");
		case 5:
			return res.getString("colBatchNumber");
		case 6:
			return res.getString("colBusinessUnitCode");
		case 7:
			return res.getString("colCardNumber");
		case 8:
			return res.getString("colChangesPerWeek");
		case 9:
			return res.getString("colCostCenterCode");
		case 10:
			return res.getString("colCreationDate");
		case 11:
			return res.getString("colCredit");
		case 12:
			return res.getString("colCustomerName");
		case 13:
			return res.getString("colDepartmentNumber");
		case 14:
			return res.getString("colExportDate");
		case 15:
			return res.getString("colFieldIndex");
		case 16:
			return res.getString("colFunctionCode");
		case 17:
			return res.getString("colGarmentDispenserCode");
		case 18:
			return res.getString("colGdTransactionType");
		case 19:
			return res.getString("colGradeCode");
		case 20:
			return res.getString("colLastIssueDate");
		case 21:
			return res.getString("colNumberOfWashings");
		case 22:
			return res.getString("colOldAdminNumber");
		case 23:
			return res.getString("colSystemUser");
		case 24:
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
			return Integer.class;
		case 2:
			return Date.class;
		case 3:
			return String.class;
		case 4:
			return Date.class;
		case 5:
			return Long.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Integer.class;
		case 9:
			return String.class;
		case 10:
			return Timestamp.class;
		case 11:
			return Integer.class;
		case 12:
			return String.class;
		case 13:
			return Long.class;
		case 14:
			return Date.class;
		case 15:
			return Integer.class;
		case 16:
			return String.class;
		case 17:
			return String.class;
		case 18:
			return Integer.class;
		case 19:
			return String.class;
		case 20:
			return Date.class;
		case 21:
			return Long.class;
		case 22:
			return String.class;
		case 23:
			return String.class;
		case 24:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof GDTransaction)) {
			return null;
		}
		GDTransaction gdTransaction = (GDTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return gdTransaction.getStatus() == null ? null : gdTransaction.getStatus().getCode();
		case 1:
			return gdTransaction.getPriority();
		case 2:
			return gdTransaction.getAcceptDate();
		case 3:
			return gdTransaction.getAdminNr();
		case 4:
			return gdTransaction.getBatchDate();
		case 5:
			return gdTransaction.getBatchNumber();
		case 6:
			return gdTransaction.getBusinessUnit() == null ? null : gdTransaction.getBusinessUnit().getCode();
		case 7:
			return gdTransaction.getCardNumber();
		case 8:
			return gdTransaction.getChangesPerWeek();
		case 9:
			return gdTransaction.getCostCenterCode();
		case 10:
			return gdTransaction.getCreationDate();
		case 11:
			return gdTransaction.getCredit();
		case 12:
			return gdTransaction.getCustomer() == null ? null : gdTransaction.getCustomer().getName();
		case 13:
			return gdTransaction.getDepartmentNumber();
		case 14:
			return gdTransaction.getExportDate();
		case 15:
			return gdTransaction.getFieldIndex();
		case 16:
			return gdTransaction.getFunctionCode();
		case 17:
			return gdTransaction.getGarmentDispenserCode();
		case 18:
			return gdTransaction.getGdTransactionType();
		case 19:
			return gdTransaction.getGradeCode();
		case 20:
			return gdTransaction.getLastIssueDate();
		case 21:
			return gdTransaction.getNumberOfWashings();
		case 22:
			return gdTransaction.getOldAdminNumber();
		case 23:
			return ProxyAppServer.getInstance().getSysUserName(gdTransaction.getSystemUserID());
		case 24:
			return gdTransaction.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "status.code";
		case 1:
			return "priority";
		case 2:
			return "acceptDate";
		case 3:
			return "adminNr";
		case 4:
			return "batchDate";
		case 5:
			return "batchNumber";
		case 6:
			return "businessUnit.code";
		case 7:
			return "cardNumber";
		case 8:
			return "changesPerWeek";
		case 9:
			return "costCenterCode";
		case 10:
			return "creationDate";
		case 11:
			return "credit";
		case 12:
			return "customer.name";
		case 13:
			return "departmentNumber";
		case 14:
			return "exportDate";
		case 15:
			return "fieldIndex";
		case 16:
			return "functionCode";
		case 17:
			return "garmentDispenserCode";
		case 18:
			return "gdTransactionType";
		case 19:
			return "gradeCode";
		case 20:
			return "lastIssueDate";
		case 21:
			return "numberOfWashings";
		case 22:
			return "oldAdminNumber";
		default:
			return null;
		}
	}
}
