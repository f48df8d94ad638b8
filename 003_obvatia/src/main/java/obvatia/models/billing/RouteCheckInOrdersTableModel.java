package obvatia.models.billing;

import obvatia.bl.billing.RouteTransaction;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.swing.JABSComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table model of RouteTransaction rows: number value1, double value3, approval status, customer
 * link name, date value1, date value2, date value3, double value1, double value10, double value11,
 * double value12, double value13, system user, timestamp.
 */
public class RouteCheckInOrdersTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
	/** The grid column that edits the reason code, set by the table when it is configured. */
	private transient TableColumn reasonCodeColumn;

	/** The reason codes an order line can take on check-in. */
	public JABSComboBox createSpecificReasonCodeCombo() {
		return ReasonCodeComboBox.createComboBox();
	}

	public void setReasonCodeColumn(TableColumn reasonCodeColumn) {
		this.reasonCodeColumn = reasonCodeColumn;
	}

	/** Shows the reason code's own text, an empty cell for none. */
	public TableCellRenderer createSpecificReasonCodeRenderer() {
		return new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				super.setValue(value == null ? "" : value);
			}
		};
	}

	@Override
	public int getColumnCount() {
		return 14;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colNumberValue1");
		case 1:
			return res.getString("colDoubleValue3");
		case 2:
			return res.getString("colApprovalStatus");
		case 3:
			return res.getString("colCustomerLinkName");
		case 4:
			return res.getString("colDateValue1");
		case 5:
			return res.getString("colDateValue2");
		case 6:
			return res.getString("colDateValue3");
		case 7:
			return res.getString("colDoubleValue1");
		case 8:
			return res.getString("colDoubleValue10");
		case 9:
			return res.getString("colDoubleValue11");
		case 10:
			return res.getString("colDoubleValue12");
		case 11:
			return res.getString("colDoubleValue13");
		case 12:
			return res.getString("colSystemUser");
		case 13:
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
			return Double.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Date.class;
		case 5:
			return Date.class;
		case 6:
			return Date.class;
		case 7:
			return Double.class;
		case 8:
			return Double.class;
		case 9:
			return Double.class;
		case 10:
			return Double.class;
		case 11:
			return Double.class;
		case 12:
			return String.class;
		case 13:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof RouteTransaction)) {
			return null;
		}
		RouteTransaction routeTransaction = (RouteTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return routeTransaction.getNumberValue1();
		case 1:
			return routeTransaction.getDoubleValue3();
		case 2:
			return routeTransaction.getApprovalStatus();
		case 3:
			return routeTransaction.getCustomerLink() == null
					? null : routeTransaction.getCustomerLink().getName();
		case 4:
			return routeTransaction.getDateValue1();
		case 5:
			return routeTransaction.getDateValue2();
		case 6:
			return routeTransaction.getDateValue3();
		case 7:
			return routeTransaction.getDoubleValue1();
		case 8:
			return routeTransaction.getDoubleValue10();
		case 9:
			return routeTransaction.getDoubleValue11();
		case 10:
			return routeTransaction.getDoubleValue12();
		case 11:
			return routeTransaction.getDoubleValue13();
		case 12:
			return ProxyAppServer.getInstance().getSysUserName(routeTransaction.getSystemUserID());
		case 13:
			return routeTransaction.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "numberValue1";
		case 1:
			return "doubleValue3";
		case 2:
			return "approvalStatus";
		case 3:
			return "customerLink.name";
		case 4:
			return "dateValue1";
		case 5:
			return "dateValue2";
		case 6:
			return "dateValue3";
		case 7:
			return "doubleValue1";
		case 8:
			return "doubleValue10";
		case 9:
			return "doubleValue11";
		case 10:
			return "doubleValue12";
		case 11:
			return "doubleValue13";
		default:
			return null;
		}
	}
}
