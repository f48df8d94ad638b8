/*
 * Shows PurchaseRequisition rows in a 54-column table of which only columns 0 to 32 and 53 are
 * visible. Columns 33 to 52 have no case anywhere, so they get an empty name, the String class, a
 * null value and a null property. getColumnName, getColumnClass, getValueAt and getColumnProperty
 * all switch on the same indexes. A column change therefore means editing each switch and, where
 * the range moves, getColumnCount and isColumnSuposeToShow. Linked objects are shown by their code
 * or name, with null when the link is absent. getColumnProperty gives dotted paths for those
 * nested values.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of PurchaseRequisition rows: aggregate price, bill to company, code uniquely by
 * supplier, creation timestamp, creation user, customer name, delivery point code, expected
 * delivery date, legal entity code, modification1 code, modification2 code, modification3 code,
 * pre wash, pre wash by supplier, product code, purchase category, purchase price, qty calculated,
 * qty requested, qty to order, recalc needed, requested delivery date, requested grade code, ship
 * to, ship to stockroom code, size definition code, stock room code, supplier name,
 * supplierdeliverydays, code uniquely, customer owned, system user, timestamp; the linked work order lines at 53.
 * Columns 33 to 52 are none.
 */
public class PurchaseRequisitionsReplenishmentTableModel extends ABSPOTableModel {

	/**
	 * Resource bundle that supplies every column heading by key.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");

	@Override
	public int getColumnCount() {
		// The count includes the empty gap 33 to 52, so the linked work order lines sit at index
		// 53 and the last valid index is 53.
		return 54;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// For example, 32 is shown, 33 to 52 are hidden and 53 is shown again.
		return col < 33 || col == 53;
	}

	@Override
	public String getColumnName(int col) {
		// Indexes with no key, meaning the gap and anything out of range, get an empty heading.
		switch (col) {
		case 0:
			return res.getString("colAggregatePrice");
		case 1:
			return res.getString("colBillToCompany");
		case 2:
			return res.getString("colCodeUniquelyBySupplier");
		case 3:
			return res.getString("colCreationTimestamp");
		case 4:
			return res.getString("colCreationUser");
		case 5:
			return res.getString("colCustomerName");
		case 6:
			return res.getString("colDeliveryPointCode");
		case 7:
			return res.getString("colExpectedDeliveryDate");
		case 8:
			return res.getString("colLegalEntityCode");
		case 9:
			return res.getString("colModification1Code");
		case 10:
			return res.getString("colModification2Code");
		case 11:
			return res.getString("colModification3Code");
		case 12:
			return res.getString("colPreWash");
		case 13:
			return res.getString("colPreWashBySupplier");
		case 14:
			return res.getString("colProductCode");
		case 15:
			return res.getString("colPurchaseCategory");
		case 16:
			return res.getString("colPurchasePrice");
		case 17:
			return res.getString("colQtyCalculated");
		case 18:
			return res.getString("colQtyRequested");
		case 19:
			return res.getString("colQtyToOrder");
		case 20:
			return res.getString("colRecalcNeeded");
		case 21:
			return res.getString("colRequestedDeliveryDate");
		case 22:
			return res.getString("colRequestedGradeCode");
		case 23:
			return res.getString("colShipTo");
		case 24:
			return res.getString("colShipToStockroomCode");
		case 25:
			return res.getString("colSizeDefinitionCode");
		case 26:
			return res.getString("colStockRoomCode");
		case 27:
			return res.getString("colSupplierName");
		case 28:
			return res.getString("colSupplierdeliverydays");
		case 29:
			return res.getString("colCodeUniquely");
		case 30:
			return res.getString("colCustomerOwned");
		case 31:
			return res.getString("colSystemUser");
		case 32:
			return res.getString("colTimestamp");
		case 53:
			return res.getString("colLinkedWorkOrderLines");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 29 and 30 are Boolean because their values come from isCodeUniquely and
		// isCustomerOwned. Column 53 and the gap have no case and fall to String.
		switch (col) {
		case 0:
			return Double.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Timestamp.class;
		case 4:
			return Long.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Date.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return Integer.class;
		case 13:
			return Integer.class;
		case 14:
			return String.class;
		case 15:
			return Integer.class;
		case 16:
			return Double.class;
		case 17:
			return Integer.class;
		case 18:
			return Integer.class;
		case 19:
			return Integer.class;
		case 20:
			return Integer.class;
		case 21:
			return Date.class;
		case 22:
			return String.class;
		case 23:
			return Integer.class;
		case 24:
			return String.class;
		case 25:
			return String.class;
		case 26:
			return String.class;
		case 27:
			return String.class;
		case 28:
			return Integer.class;
		case 29:
			return Boolean.class;
		case 30:
			return Boolean.class;
		case 31:
			return String.class;
		case 32:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a PurchaseRequisition, null included, shows null in every column.
		if (!(getObjectAt(row) instanceof PurchaseRequisition)) {
			return null;
		}
		PurchaseRequisition purchaseRequisition = (PurchaseRequisition) getObjectAt(row);
		switch (col) {
		case 0:
			return purchaseRequisition.getAggregatePrice();
		case 1:
			return purchaseRequisition.getBillToCompany();
		case 2:
			return purchaseRequisition.getCodeUniquelyBySupplier();
		case 3:
			return purchaseRequisition.getCreationTimestamp();
		case 4:
			return purchaseRequisition.getCreationUser();
		case 5:
			// This null-safe step into a linked object repeats for each code or name column,
			// giving null when the link is absent.
			return purchaseRequisition.getCustomer() == null
					? null : purchaseRequisition.getCustomer().getName();
		case 6:
			return purchaseRequisition.getDeliveryPoint() == null
					? null : purchaseRequisition.getDeliveryPoint().getCode();
		case 7:
			return purchaseRequisition.getExpectedDeliveryDate();
		case 8:
			return purchaseRequisition.getLegalEntity() == null
					? null : purchaseRequisition.getLegalEntity().getCode();
		case 9:
			return purchaseRequisition.getModification1() == null
					? null : purchaseRequisition.getModification1().getCode();
		case 10:
			return purchaseRequisition.getModification2() == null
					? null : purchaseRequisition.getModification2().getCode();
		case 11:
			return purchaseRequisition.getModification3() == null
					? null : purchaseRequisition.getModification3().getCode();
		case 12:
			return purchaseRequisition.getPreWash();
		case 13:
			return purchaseRequisition.getPreWashBySupplier();
		case 14:
			return purchaseRequisition.getProduct() == null
					? null : purchaseRequisition.getProduct().getCode();
		case 15:
			return purchaseRequisition.getPurchaseCategory();
		case 16:
			return purchaseRequisition.getPurchasePrice();
		case 17:
			return purchaseRequisition.getQtyCalculated();
		case 18:
			return purchaseRequisition.getQtyRequested();
		case 19:
			return purchaseRequisition.getQtyToOrder();
		case 20:
			return purchaseRequisition.getRecalcNeeded();
		case 21:
			return purchaseRequisition.getRequestedDeliveryDate();
		case 22:
			return purchaseRequisition.getRequestedGrade() == null
					? null : purchaseRequisition.getRequestedGrade().getCode();
		case 23:
			return purchaseRequisition.getShipTo();
		case 24:
			return purchaseRequisition.getShipToStockroom() == null
					? null : purchaseRequisition.getShipToStockroom().getCode();
		case 25:
			return purchaseRequisition.getSizeDefinition() == null
					? null : purchaseRequisition.getSizeDefinition().getCode();
		case 26:
			return purchaseRequisition.getStockRoom() == null
					? null : purchaseRequisition.getStockRoom().getCode();
		case 27:
			return purchaseRequisition.getSupplier() == null
					? null : purchaseRequisition.getSupplier().getName();
		case 28:
			return purchaseRequisition.getSupplierdeliverydays();
		case 29:
			return purchaseRequisition.isCodeUniquely();
		case 30:
			return purchaseRequisition.isCustomerOwned();
		case 31:
			// Column 31 resolves the user ID to a name through the ProxyAppServer singleton each
			// time this cell is read.
			return ProxyAppServer.getInstance().getSysUserName(purchaseRequisition.getSystemUserID());
		case 32:
			return purchaseRequisition.getTimestamp();
		case 53:
			// Returns the linked work order line IDs exactly as the requisition holds them.
			return purchaseRequisition.getLinkedWOLIDs();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Covers columns 0 to 30 only. Column 31, the user name from the app server, column 32,
		// column 53 and the gap all return null.
		switch (col) {
		case 0:
			return "aggregatePrice";
		case 1:
			return "billToCompany";
		case 2:
			return "codeUniquelyBySupplier";
		case 3:
			return "creationTimestamp";
		case 4:
			return "creationUser";
		case 5:
			// The dotted path follows the same customer-then-name route that getValueAt takes for
			// column 5; the other dotted entries do the same for their columns.
			return "customer.name";
		case 6:
			return "deliveryPoint.code";
		case 7:
			return "expectedDeliveryDate";
		case 8:
			return "legalEntity.code";
		case 9:
			return "modification1.code";
		case 10:
			return "modification2.code";
		case 11:
			return "modification3.code";
		case 12:
			return "preWash";
		case 13:
			return "preWashBySupplier";
		case 14:
			return "product.code";
		case 15:
			return "purchaseCategory";
		case 16:
			return "purchasePrice";
		case 17:
			return "qtyCalculated";
		case 18:
			return "qtyRequested";
		case 19:
			return "qtyToOrder";
		case 20:
			return "recalcNeeded";
		case 21:
			return "requestedDeliveryDate";
		case 22:
			return "requestedGrade.code";
		case 23:
			return "shipTo";
		case 24:
			return "shipToStockroom.code";
		case 25:
			return "sizeDefinition.code";
		case 26:
			return "stockRoom.code";
		case 27:
			return "supplier.name";
		case 28:
			return "supplierdeliverydays";
		case 29:
			return "codeUniquely";
		case 30:
			return "customerOwned";
		default:
			return null;
		}
	}
}
