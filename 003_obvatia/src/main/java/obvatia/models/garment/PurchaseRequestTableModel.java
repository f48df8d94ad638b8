package obvatia.models.garment;

import obvatia.bl.garment.PurchaseRequest;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of PurchaseRequest rows: quantity order, purchase price, supplier name, product
 * code, size definition code, requested direct issue, db flag, calculated order, customer name,
 * request type, requested date, requested grade code, requested stock, stock room code, system
 * user, timestamp.
 */
public class PurchaseRequestTableModel extends ABSPOTableModel {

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
		return col == 0;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col != 0 || !(value instanceof Number) || !(getObjectAt(row) instanceof PurchaseRequest)) {
			return;
		}
		PurchaseRequest pr = (PurchaseRequest) getObjectAt(row);
		long qty = ((Number) value).longValue();
		double rate = pr.getSupplier() != null ? pr.getSupplier().getCurrency().getExchangeRate() : 0.;
		diffQty += (qty - pr.getQuantityOrder()) * pr.getPurchasePrice() * rate;
		pr.setQuantityOrder(qty);
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	@Override
	public int getColumnCount() {
		return 16;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQuantityOrder");
		case 1:
			return res.getString("colPurchasePrice");
		case 2:
			return res.getString("colSupplierName");
		case 3:
			return res.getString("colProductCode");
		case 4:
			return res.getString("colSizeDefinitionCode");
		case 5:
			return res.getString("colRequestedDirectIssue");
		case 6:
			return res.getString("colDBFlag");
		case 7:
			return res.getString("colCalculatedOrder");
		case 8:
			return res.getString("colCustomerName");
		case 9:
			return res.getString("colRequestType");
		case 10:
			return res.getString("colRequestedDate");
		case 11:
			return res.getString("colRequestedGradeCode");
		case 12:
			return res.getString("colRequestedStock");
		case 13:
			return res.getString("colStockRoomCode");
		case 14:
			return res.getString("colSystemUser");
		case 15:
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
			return Long.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Long.class;
		case 6:
			return String.class;
		case 7:
			return Long.class;
		case 8:
			return String.class;
		case 9:
			return Integer.class;
		case 10:
			return Date.class;
		case 11:
			return String.class;
		case 12:
			return Long.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PurchaseRequest)) {
			return null;
		}
		PurchaseRequest purchaseRequest = (PurchaseRequest) getObjectAt(row);
		switch (col) {
		case 0:
			return purchaseRequest.getQuantityOrder();
		case 1:
			return purchaseRequest.getPurchasePrice();
		case 2:
			return purchaseRequest.getSupplier() == null ? null : purchaseRequest.getSupplier().getName();
		case 3:
			return purchaseRequest.getProduct() == null ? null : purchaseRequest.getProduct().getCode();
		case 4:
			return purchaseRequest.getSizeDefinition() == null
					? null : purchaseRequest.getSizeDefinition().getCode();
		case 5:
			return purchaseRequest.getRequestedDirectIssue();
		case 6:
			return String.valueOf(purchaseRequest.getDBFlag());
		case 7:
			return purchaseRequest.getCalculatedOrder();
		case 8:
			return purchaseRequest.getCustomer() == null ? null : purchaseRequest.getCustomer().getName();
		case 9:
			return purchaseRequest.getRequestType();
		case 10:
			return purchaseRequest.getRequestedDate();
		case 11:
			return purchaseRequest.getRequestedGrade() == null
					? null : purchaseRequest.getRequestedGrade().getCode();
		case 12:
			return purchaseRequest.getRequestedStock();
		case 13:
			return purchaseRequest.getStockRoom() == null ? null : purchaseRequest.getStockRoom().getCode();
		case 14:
			return ProxyAppServer.getInstance().getSysUserName(purchaseRequest.getSystemUserID());
		case 15:
			return purchaseRequest.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "quantityOrder";
		case 1:
			return "purchasePrice";
		case 2:
			return "supplier.name";
		case 3:
			return "product.code";
		case 4:
			return "sizeDefinition.code";
		case 5:
			return "requestedDirectIssue";
		case 6:
			return "dBFlag";
		case 7:
			return "calculatedOrder";
		case 8:
			return "customer.name";
		case 9:
			return "requestType";
		case 10:
			return "requestedDate";
		case 11:
			return "requestedGrade.code";
		case 12:
			return "requestedStock";
		case 13:
			return "stockRoom.code";
		default:
			return null;
		}
	}
}
