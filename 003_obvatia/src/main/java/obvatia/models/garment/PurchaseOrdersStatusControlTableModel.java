/*
 * Shows PurchaseOrderHeader objects held by ABSPOTableModel over 58 column indexes.
 * isColumnSuposeToShow hides index 39 and 52 to 56, leaving 52 visible columns. The remark sits at
 * index 57 instead of 39. getColumnName, getColumnClass, getValueAt and getColumnProperty all
 * switch on the same indexes, so a column must be changed in all four together. Linked objects are
 * reduced to a code or name with a null check, and only the system user column is resolved through
 * the proxy.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of PurchaseOrderHeader rows: supplier name, status code, sdo number, sdo status
 * code, allow phased delivery, approval date, approval employee name, approval user_id, bill to
 * company, business unit code, cancel date, cancel user_id, confirm date, confirmed user_id,
 * creation business unit code, currency code, customer name, delivery point link id code, executed
 * by, export batchnumber, export date, export user_id, fin exp date, first receiving date,
 * internal remark, last receiving date, legal entity code, order amount, order date, order
 * priority code, order user_id, ordertype, origin, plant company code, po split additional info,
 * priority, purchase order number, purchaseorder type, reason code code, requested date,
 * ship to, ship to stockroom code, split customer link name, stock room code, supplying stockroom
 * code, total order amount, customer owned, erp export, processed to work order, system user,
 * timestamp; the remark at 57. Columns 39 and 52 to 56 are none.
 */
public class PurchaseOrdersStatusControlTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	@Override
	public int getColumnCount() {
		// 58 counts indexes 0 to 57, including the six that are never shown.
		return 58;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// Worked cases: 39 gives false; 45 gives true because it is below 52; 53 gives false; 57
		// gives true through the explicit exception.
		return col != 39 && (col < 52 || col == 57);
	}

	@Override
	public String getColumnName(int col) {
		// Hidden indexes 39 and 52 to 56 reach the default and get an empty header.
		switch (col) {
		case 0:
			return res.getString("colSupplierName");
		case 1:
			return res.getString("colStatusCode");
		case 2:
			return res.getString("colSDONumber");
		case 3:
			return res.getString("colSDOStatusCode");
		case 4:
			return res.getString("colAllowPhasedDelivery");
		case 5:
			return res.getString("colApprovalDate");
		case 6:
			return res.getString("colApprovalEmployeeName");
		case 7:
			return res.getString("colApprovalUser_id");
		case 8:
			return res.getString("colBillToCompany");
		case 9:
			return res.getString("colBusinessUnitCode");
		case 10:
			return res.getString("colCancelDate");
		case 11:
			return res.getString("colCancelUser_id");
		case 12:
			return res.getString("colConfirmDate");
		case 13:
			return res.getString("colConfirmedUser_id");
		case 14:
			return res.getString("colCreationBusinessUnitCode");
		case 15:
			return res.getString("colCurrencyCode");
		case 16:
			return res.getString("colCustomerName");
		case 17:
			return res.getString("colDeliveryPointLinkIdCode");
		case 18:
			return res.getString("colExecutedBy");
		case 19:
			return res.getString("colExportBatchnumber");
		case 20:
			return res.getString("colExportDate");
		case 21:
			return res.getString("colExportUser_id");
		case 22:
			return res.getString("colFinExpDate");
		case 23:
			return res.getString("colFirstReceivingDate");
		case 24:
			return res.getString("colInternalRemark");
		case 25:
			return res.getString("colLastReceivingDate");
		case 26:
			return res.getString("colLegalEntityCode");
		case 27:
			return res.getString("colOrderAmount");
		case 28:
			return res.getString("colOrderDate");
		case 29:
			return res.getString("colOrderPriorityCode");
		case 30:
			return res.getString("colOrderUser_id");
		case 31:
			return res.getString("colOrdertype");
		case 32:
			return res.getString("colOrigin");
		case 33:
			return res.getString("colPlantCompanyCode");
		case 34:
			return res.getString("colPoSplitAdditionalInfo");
		case 35:
			return res.getString("colPriority");
		case 36:
			return res.getString("colPurchaseOrderNumber");
		case 37:
			return res.getString("colPurchaseorderType");
		case 38:
			return res.getString("colReasonCodeCode");
		// Case 57 stands where 39 would be. The order of case labels in a Java switch does not
		// affect matching, so this works the same anywhere in the switch.
		case 57:
			return res.getString("colRemark");
		case 40:
			return res.getString("colRequestedDate");
		case 41:
			return res.getString("colShipTo");
		case 42:
			return res.getString("colShipToStockroomCode");
		case 43:
			return res.getString("colSplitCustomerLinkName");
		case 44:
			return res.getString("colStockRoomCode");
		case 45:
			return res.getString("colSupplyingStockroomCode");
		case 46:
			return res.getString("colTotalOrderAmount");
		case 47:
			return res.getString("colCustomerOwned");
		case 48:
			return res.getString("colErpExport");
		case 49:
			return res.getString("colProcessedToWorkOrder");
		case 50:
			return res.getString("colSystemUser");
		case 51:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The class of each index must match the object returned by getValueAt for the same index.
		// Hidden indexes fall to the String default.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			// The SDO number in column 2 is declared Integer, unlike the Long purchase order
			// number in column 36.
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Date.class;
		case 6:
			return String.class;
		case 7:
			// The user ID columns 7, 11, 13, 21 and 30 are declared Long and show the raw ID. Only
			// column 50 is resolved to a name.
			return Long.class;
		case 8:
			return Integer.class;
		case 9:
			return String.class;
		case 10:
			return Date.class;
		case 11:
			return Long.class;
		case 12:
			return Date.class;
		case 13:
			return Long.class;
		case 14:
			return String.class;
		case 15:
			return String.class;
		case 16:
			return String.class;
		case 17:
			return String.class;
		case 18:
			return Integer.class;
		case 19:
			return Integer.class;
		case 20:
			return Date.class;
		case 21:
			return Long.class;
		case 22:
			return Date.class;
		case 23:
			return Date.class;
		case 24:
			return String.class;
		case 25:
			return Date.class;
		case 26:
			return String.class;
		case 27:
			// Column 27, the order amount, and column 46, the total order amount, are the only
			// Double columns.
			return Double.class;
		case 28:
			return Date.class;
		case 29:
			return String.class;
		case 30:
			return Long.class;
		case 31:
			return Integer.class;
		case 32:
			return Integer.class;
		case 33:
			return String.class;
		case 34:
			return Long.class;
		case 35:
			return Integer.class;
		case 36:
			return Long.class;
		case 37:
			return Integer.class;
		case 38:
			return String.class;
		case 57:
			return String.class;
		case 40:
			return Date.class;
		case 41:
			return Integer.class;
		case 42:
			return String.class;
		case 43:
			return String.class;
		case 44:
			return String.class;
		case 45:
			return String.class;
		case 46:
			return Double.class;
		case 47:
			// Columns 47 to 49 are Boolean and are fed by the is-getters of the header.
			return Boolean.class;
		case 48:
			return Boolean.class;
		case 49:
			return Boolean.class;
		case 50:
			return String.class;
		case 51:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row object of another type, or a null one, leaves every cell of the row blank.
		if (!(getObjectAt(row) instanceof PurchaseOrderHeader)) {
			return null;
		}
		PurchaseOrderHeader purchaseOrderHeader = (PurchaseOrderHeader) getObjectAt(row);
		switch (col) {
		case 0:
			// Each linked object is tested for null before its name or code is read. A header
			// without a supplier shows an empty cell instead of throwing.
			return purchaseOrderHeader.getSupplier() == null
					? null : purchaseOrderHeader.getSupplier().getName();
		case 1:
			return purchaseOrderHeader.getStatus() == null ? null : purchaseOrderHeader.getStatus().getCode();
		case 2:
			return purchaseOrderHeader.getSDONumber();
		case 3:
			return purchaseOrderHeader.getSDOStatus() == null
					? null : purchaseOrderHeader.getSDOStatus().getCode();
		case 4:
			return purchaseOrderHeader.getAllowPhasedDelivery();
		case 5:
			return purchaseOrderHeader.getApprovalDate();
		case 6:
			return purchaseOrderHeader.getApprovalEmployee() == null
					? null : purchaseOrderHeader.getApprovalEmployee().getName();
		case 7:
			// Returned as stored, with no proxy lookup, matching the Long class declared for
			// column 7.
			return purchaseOrderHeader.getApprovalUser_id();
		case 8:
			return purchaseOrderHeader.getBillToCompany();
		case 9:
			return purchaseOrderHeader.getBusinessUnit() == null
					? null : purchaseOrderHeader.getBusinessUnit().getCode();
		case 10:
			return purchaseOrderHeader.getCancelDate();
		case 11:
			return purchaseOrderHeader.getCancelUser_id();
		case 12:
			return purchaseOrderHeader.getConfirmDate();
		case 13:
			return purchaseOrderHeader.getConfirmedUser_id();
		case 14:
			return purchaseOrderHeader.getCreationBusinessUnit() == null
					? null : purchaseOrderHeader.getCreationBusinessUnit().getCode();
		case 15:
			return purchaseOrderHeader.getCurrency() == null
					? null : purchaseOrderHeader.getCurrency().getCode();
		case 16:
			return purchaseOrderHeader.getCustomer() == null
					? null : purchaseOrderHeader.getCustomer().getName();
		case 17:
			return purchaseOrderHeader.getDeliveryPointLinkId() == null
					? null : purchaseOrderHeader.getDeliveryPointLinkId().getCode();
		case 18:
			return purchaseOrderHeader.getExecutedBy();
		case 19:
			return purchaseOrderHeader.getExportBatchnumber();
		case 20:
			return purchaseOrderHeader.getExportDate();
		case 21:
			return purchaseOrderHeader.getExportUser_id();
		case 22:
			return purchaseOrderHeader.getFinExpDate();
		case 23:
			return purchaseOrderHeader.getFirstReceivingDate();
		case 24:
			return purchaseOrderHeader.getInternalRemark();
		case 25:
			return purchaseOrderHeader.getLastReceivingDate();
		case 26:
			return purchaseOrderHeader.getLegalEntity() == null
					? null : purchaseOrderHeader.getLegalEntity().getCode();
		case 27:
			return purchaseOrderHeader.getOrderAmount();
		case 28:
			return purchaseOrderHeader.getOrderDate();
		case 29:
			return purchaseOrderHeader.getOrderPriority() == null
					? null : purchaseOrderHeader.getOrderPriority().getCode();
		case 30:
			return purchaseOrderHeader.getOrderUser_id();
		case 31:
			return purchaseOrderHeader.getOrdertype();
		case 32:
			return purchaseOrderHeader.getOrigin();
		case 33:
			return purchaseOrderHeader.getPlantCompany() == null
					? null : purchaseOrderHeader.getPlantCompany().getCode();
		case 34:
			return purchaseOrderHeader.getPoSplitAdditionalInfo();
		case 35:
			return purchaseOrderHeader.getPriority();
		case 36:
			return purchaseOrderHeader.getPurchaseOrderNumber();
		case 37:
			return purchaseOrderHeader.getPurchaseorderType();
		case 38:
			return purchaseOrderHeader.getReasonCode() == null
					? null : purchaseOrderHeader.getReasonCode().getCode();
		case 57:
			return purchaseOrderHeader.getRemark();
		case 40:
			return purchaseOrderHeader.getRequestedDate();
		case 41:
			return purchaseOrderHeader.getShipTo();
		case 42:
			return purchaseOrderHeader.getShipToStockroom() == null
					? null : purchaseOrderHeader.getShipToStockroom().getCode();
		case 43:
			return purchaseOrderHeader.getSplitCustomerLink() == null
					? null : purchaseOrderHeader.getSplitCustomerLink().getName();
		case 44:
			return purchaseOrderHeader.getStockRoom() == null
					? null : purchaseOrderHeader.getStockRoom().getCode();
		case 45:
			return purchaseOrderHeader.getSupplyingStockroom() == null
					? null : purchaseOrderHeader.getSupplyingStockroom().getCode();
		case 46:
			return purchaseOrderHeader.getTotalOrderAmount();
		case 47:
			return purchaseOrderHeader.isCustomerOwned();
		case 48:
			return purchaseOrderHeader.isErpExport();
		case 49:
			return purchaseOrderHeader.isProcessedToWorkOrder();
		case 50:
			// This is the only column resolved through the proxy, and the lookup runs on every
			// read of the cell.
			return ProxyAppServer.getInstance().getSysUserName(purchaseOrderHeader.getSystemUserID());
		case 51:
			return purchaseOrderHeader.getTimestamp();
		// Hidden indexes 39 and 52 to 56, and any index out of range, give null.
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Each path mirrors what getValueAt reads for the same index. For example, column 9 maps
		// to "businessUnit.code" because the cell shows the business unit's code.
		switch (col) {
		case 0:
			return "supplier.name";
		case 1:
			return "status.code";
		case 2:
			// The path is written "sDONumber" with a lower-case s, and is kept in exactly that
			// spelling.
			return "sDONumber";
		case 3:
			return "sDOStatus.code";
		case 4:
			return "allowPhasedDelivery";
		case 5:
			return "approvalDate";
		case 6:
			return "approvalEmployee.name";
		case 7:
			return "approvalUser_id";
		case 8:
			return "billToCompany";
		case 9:
			return "businessUnit.code";
		case 10:
			return "cancelDate";
		case 11:
			return "cancelUser_id";
		case 12:
			return "confirmDate";
		case 13:
			return "confirmedUser_id";
		case 14:
			return "creationBusinessUnit.code";
		case 15:
			return "currency.code";
		case 16:
			return "customer.name";
		case 17:
			return "deliveryPointLinkId.code";
		case 18:
			return "executedBy";
		case 19:
			return "exportBatchnumber";
		case 20:
			return "exportDate";
		case 21:
			return "exportUser_id";
		case 22:
			return "finExpDate";
		case 23:
			return "firstReceivingDate";
		case 24:
			return "internalRemark";
		case 25:
			return "lastReceivingDate";
		case 26:
			return "legalEntity.code";
		case 27:
			return "orderAmount";
		case 28:
			return "orderDate";
		case 29:
			return "orderPriority.code";
		case 30:
			return "orderUser_id";
		case 31:
			return "ordertype";
		case 32:
			return "origin";
		case 33:
			return "plantCompany.code";
		case 34:
			return "poSplitAdditionalInfo";
		case 35:
			return "priority";
		case 36:
			return "purchaseOrderNumber";
		case 37:
			return "purchaseorderType";
		case 38:
			return "reasonCode.code";
		case 57:
			return "remark";
		case 40:
			return "requestedDate";
		case 41:
			return "shipTo";
		case 42:
			return "shipToStockroom.code";
		case 43:
			return "splitCustomerLink.name";
		case 44:
			return "stockRoom.code";
		case 45:
			return "supplyingStockroom.code";
		case 46:
			return "totalOrderAmount";
		case 47:
			return "customerOwned";
		case 48:
			return "erpExport";
		case 49:
			return "processedToWorkOrder";
		// Columns 50 and 51 (system user and timestamp), and the hidden indexes, have no property
		// path.
		default:
			return null;
		}
	}
}
