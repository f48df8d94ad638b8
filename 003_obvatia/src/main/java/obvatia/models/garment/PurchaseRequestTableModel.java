/*
 * Shows PurchaseRequest rows in a 20-column table in which only column 3, the order quantity, can
 * be edited. getColumnName, getColumnClass and getValueAt switch on the same column indexes.
 * Column 18 has no case in any of them, so it gets an empty name, the String class and a null
 * value, and isColumnSuposeToShow hides it. Editing the quantity stores it on the request, marks
 * the model as edited and adds the change in value to diffQty, which callers read and reset
 * through its getter and setter. getColumnProperty gives bean property names for the numeric and
 * date columns only.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseRequest;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of PurchaseRequest rows: customer name and number, supplier name, quantity order (the one the user
 * edits), requested stock, requested direct issue, request type, requested date, calculated order, supplier number,
 * supplier product code, system user, stock room code, product code, size code, requested grade code, timestamp,
 * purchase price and (19) the priority, which the table colours. Column 18 is none.
 */
public class PurchaseRequestTableModel extends ABSPOTableModel {

	/**
	 * Resource bundle that supplies every column heading by key.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
	/** the REPLPURCHREQPRIORITY setting the table read: above 0 the priority column is coloured */
	private int useReplPurchreqPriority;
	/** the change of the total amount from the last edited quantity, read and reset by the table */
	private double diffQty;

	public PurchaseRequestTableModel(int useReplPurchreqPriority) {
		this.useReplPurchreqPriority = useReplPurchreqPriority;
	}

	public double getDiffQty() {
		return diffQty;
	}

	public void setDiffQty(double diffQty) {
		this.diffQty = diffQty;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the quantity column is editable, which matches the column guard at the top of
		// setValueAt.
		return col == 3;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// A call for another column, a value that is not a Number (null included) or a row not
		// holding a PurchaseRequest changes nothing: no state change and no event.
		if (col != 3 || !(value instanceof Number) || !(getObjectAt(row) instanceof PurchaseRequest)) {
			return;
		}
		PurchaseRequest pr = (PurchaseRequest) getObjectAt(row);
		// longValue drops any fraction, so an entered 2.7 is stored as 2.
		long qty = ((Number) value).longValue();
		// The rate is 0 when the supplier or its currency is missing, so for such rows diffQty
		// does not move, although the quantity is still stored.
		double rate = pr.getSupplier() != null && pr.getSupplier().getCurrency() != null ? pr.getSupplier().getCurrency().getExchangeRate() : 0.;
		// This must run before setQuantityOrder because it reads the old quantity. For example,
		// going from 10 to 15 at price 4 and rate 1.5 adds (15 - 10) * 4 * 1.5 = 30, and going
		// back to 10 subtracts 30 again.
		diffQty += (qty - pr.getQuantityOrder()) * pr.getPurchasePrice() * rate;
		pr.setQuantityOrder(qty);
		// Sets the flag inherited from ABSPOTableModel that records the model has unsaved edits.
		isAnythingEdited = true;
		// Tells the table listeners to repaint just this cell.
		fireTableCellUpdated(row, col);
	}


	@Override
	public int getColumnCount() {
		return 20;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col != 18;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerName");
		case 1:
			return res.getString("colCustomerNumber");
		case 2:
			return res.getString("colSupplierName");
		case 3:
			return res.getString("colQuantityOrder");
		case 4:
			return res.getString("colRequestedStock");
		case 5:
			return res.getString("colRequestedDirectIssue");
		case 6:
			return res.getString("colRequestType");
		case 7:
			return res.getString("colRequestedDate");
		case 8:
			return res.getString("colCalculatedOrder");
		case 9:
			return res.getString("colSupplierNumber");
		case 10:
			return res.getString("colSupplierProductCode");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colStockRoomCode");
		case 13:
			return res.getString("colProductCode");
		case 14:
			return res.getString("colSizeDefinitionCode");
		case 15:
			return res.getString("colRequestedGradeCode");
		case 16:
			return res.getString("colTimestamp");
		case 17:
			return res.getString("colPurchasePrice");
		case 19:
			return res.getString("colPriority");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Any column not listed here falls to String, including 0, 2, 10 to 15 and the hidden
		// column 18.
		switch (col) {
		case 1:
			return Long.class;
		case 3:
			return Long.class;
		case 4:
			return Long.class;
		case 5:
			return Long.class;
		case 6:
			return Integer.class;
		case 7:
			return Date.class;
		case 8:
			return Long.class;
		case 9:
			return Integer.class;
		case 16:
			return Timestamp.class;
		case 17:
			return Long.class;
		case 19:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a PurchaseRequest, null included, shows null in every column.
		if (!(getObjectAt(row) instanceof PurchaseRequest)) {
			return null;
		}
		PurchaseRequest purchaseRequest = (PurchaseRequest) getObjectAt(row);
		switch (col) {
		case 0:
			// Each linked object is null-checked, so a request with no customer shows an empty
			// cell rather than failing.
			return purchaseRequest.getCustomer() == null ? null : purchaseRequest.getCustomer().getName();
		case 1:
			return purchaseRequest.getCustomer() == null ? null : purchaseRequest.getCustomer().getNumber();
		case 2:
			return purchaseRequest.getSupplier() == null ? null : purchaseRequest.getSupplier().getName();
		case 3:
			return purchaseRequest.getQuantityOrder();
		case 4:
			return purchaseRequest.getRequestedStock();
		case 5:
			return purchaseRequest.getRequestedDirectIssue();
		case 6:
			return purchaseRequest.getRequestType();
		case 7:
			return purchaseRequest.getRequestedDate();
		case 8:
			return purchaseRequest.getCalculatedOrder();
		case 9:
			return purchaseRequest.getSupplier() == null ? null : purchaseRequest.getSupplier().getSupplierNumber();
		case 10:
			return purchaseRequest.getSupplierProduct() == null ? null : purchaseRequest.getSupplierProduct().getSupplierProductCode();
		case 11:
			// The user ID is resolved to a name through the ProxyAppServer singleton each time
			// this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(purchaseRequest.getSystemUserID());
		case 12:
			return purchaseRequest.getStockRoom() == null ? null : purchaseRequest.getStockRoom().getCode();
		case 13:
			return purchaseRequest.getProduct() == null ? null : purchaseRequest.getProduct().getCode();
		case 14:
			return purchaseRequest.getSizeDefinition() == null ? null : purchaseRequest.getSizeDefinition().getCode();
		case 15:
			return purchaseRequest.getRequestedGrade() == null ? null : purchaseRequest.getRequestedGrade().getCode();
		case 16:
			return purchaseRequest.getTimestamp();
		case 17:
			return purchaseRequest.getPurchasePrice();
		case 19:
			return purchaseRequest.getPriority();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only columns 3 to 8 and 17 have a property name; every other column returns null.
		switch (col) {
		case 3:
			return "quantityOrder";
		case 4:
			return "requestedStock";
		case 5:
			return "requestedDirectIssue";
		case 6:
			return "requestType";
		case 7:
			return "requestedDate";
		case 8:
			return "calculatedOrder";
		case 17:
			return "purchasePrice";
		default:
			return null;
		}
	}
}
