/*
 * Turns purchase order headers into rows of a 35-column table and decides which of those columns
 * are shown. The constructor defines the columns in a fixed order and asks the application server
 * once whether the current plant has the POSPLIT module. mapObjectToRow then adds one value per
 * column in that same order, so each position in a row must match the column list.
 * isColumnSuposeToShow hides export-related and POSPLIT-related columns, using the exported flag
 * and the module result saved at construction. The nested RBType and RBOrigin classes supply the
 * labelled choices for the order type and origin columns.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class PurchaseOrdersTableModel 
extends ABSDefaultTableModel{

	/**
	 * Header labels and the Internal/External texts in mapObjectToRow come from the
	 * ExportPurchaseOrders_Res bundle; transient keeps it out of Java serialization of the model.
	 */
	transient ABSResourceBundle res;
	/**
	 * Set only in the constructor; it stays false when the server call fails.
	 */
	private boolean hasPOSPLITmodule;

	/**
	 * When false, rows get null for export date, batch number and exporting user.
	 */
	boolean exported;
	
	public PurchaseOrdersTableModel(boolean exported){
		super();
		res = ABSResourceBundle.getBundle("ExportPurchaseOrders_Res");
		this.exported = exported;
		hasPOSPLITmodule = false;
		try{
			// Any exception here is only logged, so the module is then treated as absent.
			hasPOSPLITmodule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POSPLIT");
		}catch(Exception e){
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		// A column's position in this list is both the index tested in isColumnSuposeToShow and
		// the position of its value in mapObjectToRow, so adding or moving a column means changing
		// all three places.
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("Supplier_number"), Long.class, true, "supplierNumber");
		addColumn("COLUMN_2", res.getString("Supplier_name"), String.class, true, "name");
		addColumn("COLUMN_3", res.getString("Order_date"), Date.class, true, "orderDate");
		addColumn("COLUMN_4", res.getString("Type"), RBType.class, true, "purchaseordertype");
		addColumn("COLUMN_5", res.getString("Order_number"), Long.class, true, null);	
		addColumn("COLUMN_6", res.getString("Customer_number"), Long.class, true, null);	
		addColumn("COLUMN_7", res.getString("Customer_name"), String.class, true, null);	
		addColumn("COLUMN_8", res.getString("Business_unit"), String.class, true, null);
		addColumn("COLUMN_9", res.getString("Stockroom"), String.class, true, null);
		addColumn("COLUMN_10", res.getString("Requested_date"), Date.class, true, null);
		addColumn("COLUMN_11", res.getString("Status"), String.class, true, null);
		addColumn("COLUMN_12", res.getString("Confirmed_date"), Date.class, true, null);
		addColumn("COLUMN_13", res.getString("System_user"), String.class, true, null);
		addColumn("COLUMN_14", res.getString("Timestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_15", res.getString("Export_date"), Date.class, true, "exportDate");
		addColumn("COLUMN_16", res.getString("Batch_nr"), Integer.class, true, null);
		addColumn("COLUMN_17", res.getString("OrderAmount"), ABSDouble.class, true, null);
		addColumn("COLUMN_18", res.getString("CurrencyCode"), String.class, true, null);
		addColumn("COLUMN_19", res.getString("Exported_By"), String.class, true, null);
		// Holds the invoice amount decimals also used to build the amount in column 17.
		addColumn("COLUMN_20", "inv amt decimals", Integer.class, false, null);  			
		addColumn("COLUMN_21", res.getString("Origin"), RBOrigin.class, true, "origin");
		addColumn("COLUMN_22", res.getString("InternalOrder"), Boolean.class, true, "purchaseordertype_1");
		addColumn("COLUMN_23", res.getString("lblPriority"), Long.class,true, null);
		addColumn("COLUMN_24", res.getString("PriorityCode"), String.class,true, "PRIORITY_CODE");
		addColumn("COLUMN_25", res.getString("PriorityDesc"), String.class,true, null);
		addColumn("COLUMN_26", res.getString("PriorityColor"), Color.class,true, null);
		addColumn("COLUMN_27", res.getString("lblCreationBU"), String.class,true, "businessUnit.code");
		addColumn("COLUMN_28", res.getString("lblExecutedBy"), String.class,true, "executedby");
		addColumn("COLUMN_29", res.getString("SplitCust"), Long.class,true, "customernumber");
		addColumn("COLUMN_30", res.getString("SplitCustName"), String.class,true, "customer.name");
		addColumn("COLUMN_31", res.getString("lblRequestedDeliveryDate"), java.util.Date.class,true, "requesteddeliverydate");
		addColumn("COLUMN_32", res.getString("lblReasonCode"), String.class,true, "code");
		addColumn("COLUMN_33", res.getString("ReasonCodeDesc"), String.class,true, null);
		addColumn("COLUMN_34", res.getString("lblAllowPhasedDelivery"), Boolean.class,true, "allowphaseddelivery");
		
	}

	/**
	 * Ranges are inclusive. Columns 14, 15 and 18 follow exported, and 21 to 32 follow the POSPLIT
	 * module, so a non-exported list without the module hides all fifteen. Every other column,
	 * including 33 and 34, is decided by the superclass.
	 */
	@Override
	public boolean isColumnSuposeToShow(int columnIndex)
	{
	  if(columnIndex >= 14 && columnIndex <= 15)
		  return exported;
	  if(columnIndex == 18)
		  return exported;
	  
	  if(columnIndex >= 21 && columnIndex <= 32)
		  return hasPOSPLITmodule;
	  
	  return super.isColumnSuposeToShow(columnIndex);
	}

	
	
	/**
	 * Appends exactly one value per column, and each if/else below adds the same number of entries
	 * on both branches, so later values stay under the right headers.
	 */
	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		PurchaseOrderHeader po = (PurchaseOrderHeader)obj;
		ArrayList row = new ArrayList();
		row.add(po.getID());
		row.add(po.getSupplier().getSupplierNumber());
		row.add(po.getSupplier().getName());
		row.add(po.getOrderDate());
		row.add(po.getOrdertype());
		row.add(po.getPurchaseOrderNumber());
    // Without a customer, both customer cells get empty strings.
    if(po.getCustomer()!=null) 
    {
      row.add(po.getCustomer().getNumber());
      row.add(po.getCustomer().getName());
    } else 
    {
      row.add("");
      row.add("");
    }
		
		row.add(po.getBusinessUnit().getDescription());

		if (po.getStockRoom()!=null)
		{
			row.add(po.getStockRoom().getName());
		}
		else
		{
			row.add("");
		}
		row.add(po.getRequestedDate());
		row.add(po.getStatus().getDescription(ABSSettings.getCurrentLanguage()));
		row.add(po.getConfirmDate());
		// Resolves the user ID to a name with one server call for each row mapped.
		row.add(ProxyAppServer.getInstance().getSysUserName(po.getSystemUserID()));
		row.add(po.getTimestamp());
		
		if(exported)
		{
			row.add(po.getExportDate());
			// The value -999 marks a missing batch number and is shown as an empty cell.
			if (po.getExportBatchnumber()!=-999)
			{
				row.add(po.getExportBatchnumber());
			}
			else
			{
				row.add(null);
			}
		}
		else
		{
			row.add(null);//export date
			row.add(null);//export batchnumber
		}

		// With a currency that has 3 invoice decimals, the amount becomes a 3-decimal ABSDouble
		// and column 20 gets 3. Without a currency, both fall back to 2 and the currency code cell
		// is empty.
		if (po.getCurrency() != null)
		{
			row.add(new ABSDouble(po.getTotalOrderAmount(), po.getCurrency().getInvoiceAmountDecimals(), false));	
			row.add(po.getCurrency().getCode());
		}
		else
		{
			row.add(new ABSDouble(po.getTotalOrderAmount(),2,false));			
			row.add("");
		}

		// The exporting user is looked up only for exported orders.
		if(exported)
			row.add(ProxyAppServer.getInstance().getSysUserName(po.getExportUser_id()));
		else
			row.add(null);
		
		if (po.getCurrency() != null)
			row.add(po.getCurrency().getInvoiceAmountDecimals());
		else
			row.add(2);
		
		row.add(po.getOrigin());
		// supplier type 1 marks an internal order
		row.add(po.getSupplier() != null && po.getSupplier().getSupplierType() == 1);
		// Fills four priority cells: sequence, code, description and colour. The stored hex value
		// is turned into a Color, and a missing colour stays null.
		if(po.getOrderPriority() != null)
		{
		
			row.add(po.getOrderPriority().getSequenceNumber());
			row.add(po.getOrderPriority().getPriorityCode());
			row.add(po.getOrderPriority().getFactoryDescription());
			if (po.getOrderPriority().getPriorityColor() != null)
				row.add(ABSUtil.getColorFromHexaValue(po.getOrderPriority().getPriorityColor()));
			else
				row.add(null);
		}
		else
		{
			row.add(null);
			row.add(null);
			row.add(null);
			row.add(null);
		}

		// The creation business unit code is null when the order has none.
		row.add(po.getCreationBusinessUnit() != null ? po.getCreationBusinessUnit().getCode() : null);
		// executed by: 1 = internal, 2 = external
		if (po.getExecutedBy() == 1)
			row.add(res.getString("Internal"));
		else if (po.getExecutedBy() == 2)
			row.add(res.getString("External"));
		else
			row.add(null);
		// The split customer number and name are null when there is no link.
		if (po.getSplitCustomerLink() != null)
		{
			row.add(po.getSplitCustomerLink().getNumber());
			row.add(po.getSplitCustomerLink().getName());
		}
		else
		{
			row.add(null);
			row.add(null);
		}
		row.add(po.getRequestedDate());
		// The reason code and its description are null when the order has no reason code.
		if(po.getReasonCode()!=null)
		{
			row.add(po.getReasonCode().getCode());
			row.add(po.getReasonCode().getPriorityDescription());
		}else
		{
			row.add(null);
			row.add(null);
		}
		// Only the exact string Y gives true; null or any other value gives false.
		if (po.getAllowPhasedDelivery()!=null && po.getAllowPhasedDelivery().equals("Y"))
			row.add(true);
		else
			row.add(false);

		return row;
	}
	/*
	 * Types of PO: 0 = standard PO, 1 = sample order, 2 = employee order
	 */
	public static class RBType
	extends ABSRBBtnGroupModel{

		ABSResourceBundle res;

		public RBType() {
			super();
			res = ABSResourceBundle.getBundle("Purchasing_Res");
			// optionValues[i] pairs with optionText[i], and here each stored type value equals its
			// index, so type 2 uses TypePO2 at index 2.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("TypePO0");
			optionValues[1] =  1;
			optionText[1] = res.getString("TypePO1");
			optionValues[2] = 2;
			optionText[2] = res.getString("TypePO2");
		}
	}
	/*
	 * Origins of PO: 1 = auto PCP brand, 2 = auto PCP PO, 3 = manual from PCP,
	 * 4 = web, 5 = employee, 6 = other
	 */
	public static class RBOrigin
	extends ABSRBBtnGroupModel{

		ABSResourceBundle res;

		public RBOrigin() {
			super();
			res = ABSResourceBundle.getBundle("Purchasing_Res");
			// Origin values start at 1, so value n sits at index n-1; for example, origin 4 uses
			// OriginPO4 at index 3.
			optionValues = new int[6];
			optionText = new String[6];

			optionValues[0] = 1;
			optionText[0] = res.getString("OriginPO1");
			optionValues[1] =  2;
			optionText[1] = res.getString("OriginPO2");
			optionValues[2] = 3;
			optionText[2] = res.getString("OriginPO3");
			optionValues[3] = 4;
			optionText[3] = res.getString("OriginPO4");
			optionValues[4] = 5;
			optionText[4] = res.getString("OriginPO5");
			optionValues[5] = 6;
			optionText[5] = res.getString("OriginPO6");
		}
	}

}
