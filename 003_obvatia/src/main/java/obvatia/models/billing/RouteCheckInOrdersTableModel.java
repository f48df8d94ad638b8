package obvatia.models.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.garment.ReasonCode;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table model of the orders of the route check-in (RouteTransaction rows of the types of category
 * 2, as PDRouteTransaction lists them) at the model columns that RouteCheckInOrdersTable shows,
 * renders and edits: 0 stop number, 1 approved and 2 rejected (the approval status, which the
 * table edits with check boxes), 3 customer number, 4 customer name, 5 the order's transaction type
 * (which the table colours red for the quitting and decreasing ones), 6 reason (edited with the
 * reason code combo), 7 wearer, 8 product, 9 quantity (number value 1) and 10 changes per week
 * (number value 2), both edited, 11 price (double value 1), 12 total price (quantity times price),
 * 13 user; 50 the quality grade asked for (double value 3), which the table marks yellow. Indexes
 * 14 to 49 hold nothing and are not offered to the user: 48 and 49, which the table gives an
 * amount renderer, hold no value of an order, which carries one price and its total (11, 12).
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

	/** Shows the reason code's description, an empty cell for none. */
	public TableCellRenderer createSpecificReasonCodeRenderer() {
		return new DefaultTableCellRenderer() {
			protected void setValue(Object value) {
				super.setValue(value instanceof ReasonCode ? ((ReasonCode) value).getDescription() : value == null ? "" : value);
			}
		};
	}

	@Override
	public int getColumnCount() {
		return 51;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStopNumber");
		case 1:
			return res.getString("colApproved");
		case 2:
			return res.getString("colRejected");
		case 3:
			return res.getString("colCustomerNumber");
		case 4:
			return res.getString("colCustomerName");
		case 5:
			return res.getString("colOrderType");
		case 6:
			return res.getString("colReasonCode");
		case 7:
			return res.getString("colWearer");
		case 8:
			return res.getString("colProductCode");
		case 9:
			return res.getString("colQuantity");
		case 10:
			return res.getString("colChangesPerWeek");
		case 11:
			return res.getString("colPrice");
		case 12:
			return res.getString("colTotalPrice");
		case 13:
			return res.getString("colSystemUser");
		case 50:
			return res.getString("colQualityGrade");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
		case 2:
			return Boolean.class;
		case 3:
		case 9:
		case 10:
			return Long.class;
		case 6:
			return ReasonCode.class;
		case 11:
		case 12:
			return Double.class;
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
			return routeTransaction.getStop() == null ? null : routeTransaction.getStop().getStopNumber();
		case 1:
			return routeTransaction.getApprovalStatus() == 1;
		case 2:
			return routeTransaction.getApprovalStatus() == 2;
		case 3:
			return routeTransaction.getCustomerLink() == null ? null : routeTransaction.getCustomerLink().getNumber();
		case 4:
			return routeTransaction.getCustomerLink() == null ? null : routeTransaction.getCustomerLink().getName();
		case 5:
			if (routeTransaction.getRouteTransactionType() == null)
				return null;
			DescriptionObject description = routeTransaction.getRouteTransactionType().getDescription(ABSSettings.getCurrentLanguage());
			return description != null ? description.getDescription() : routeTransaction.getRouteTransactionType().getFactoryDescription();
		case 6:
			return routeTransaction.getReasonCode();
		case 7:
			// a new wearer (type 300) is named by the handheld (string value 1) before he is stored
			return routeTransaction.getWearer() != null ? routeTransaction.getWearer().getFullName()
					: routeTransaction.getRouteTransactionType() != null && routeTransaction.getRouteTransactionType().getID() == 300L
							? routeTransaction.getStringValue1() : null;
		case 8:
			return routeTransaction.getProduct() == null ? null : routeTransaction.getProduct().getCode();
		case 9:
			return routeTransaction.getNumberValue1();
		case 10:
			return routeTransaction.getNumberValue2();
		case 11:
			return routeTransaction.getDoubleValue1();
		case 12:
			return routeTransaction.getNumberValue1() * routeTransaction.getDoubleValue1();
		case 13:
			return ProxyAppServer.getInstance().getSysUserName(routeTransaction.getSystemUserID());
		case 50:
			return routeTransaction.getQualityGrade() == null ? null : routeTransaction.getQualityGrade().getCode();
		default:
			return null;
		}
	}

	/** the approval (1, 2), the reason (6), the quantity (9) and the changes per week (10) are edited */
	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 1 || col == 2 || col == 6 || col == 9 || col == 10;
	}

	/** the edited value goes into the transaction, which is flagged changed ('U') for the table's save */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (!isCellEditable(row, col) || !(getObjectAt(row) instanceof RouteTransaction)) {
			return;
		}
		RouteTransaction routeTransaction = (RouteTransaction) getObjectAt(row);
		switch (col) {
		case 1:
		case 2:
			// approved (1) or rejected (2); taken back, the order waits for its approval again (0)
			if (Boolean.TRUE.equals(value))
				routeTransaction.setApprovalStatus(col);
			else if (routeTransaction.getApprovalStatus() == col)
				routeTransaction.setApprovalStatus(0);
			break;
		case 6:
			routeTransaction.setReasonCode(value instanceof ReasonCode ? (ReasonCode) value : null);
			break;
		case 9:
			routeTransaction.setNumberValue1(value instanceof Number ? ((Number) value).longValue() : 0);
			break;
		case 10:
			routeTransaction.setNumberValue2(value instanceof Number ? ((Number) value).longValue() : 0);
			break;
		}
		routeTransaction.setDbFlag('U');
		isAnythingEdited = true;
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 9:
			return "numberValue1";
		case 10:
			return "numberValue2";
		case 11:
			return "doubleValue1";
		default:
			return null;
		}
	}

	/** the indexes without a column of their own are not offered in the grid's column choice */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return !getColumnName(col).isEmpty();
	}
}
