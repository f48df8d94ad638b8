/*
 * Lists wearers in a read-only Swing table. The constructor registers 36 columns: a hidden ID
 * column, 34 labelled columns and a hidden Wearer_ID column. fromInscan only chooses which header
 * the customer-employee column shows. mapObjectToRow accepts either a ready-made row list or an
 * object it converts through the row helper. It then replaces the second-to-last cell, the
 * wearer-uses code, with a localized label.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearersTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class WearersTableModel extends ABSDefaultTableModel
{
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	/**
	 * Built during field initialization with the server proxy and current language; mapObjectToRow
	 * uses it for any input that is not already an ArrayList.
	 */
	transient WearersTableRowHelper tableRowHelper = new WearersTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage());

    private boolean hasEasyCare;

	public WearersTableModel()
	{
		// The default constructor is the non-inscan variant, so column 15 gets the
		// Customer_Employee header.
		this(false);
	}

	public WearersTableModel(boolean fromInscan)
	{
		res = ABSResourceBundle.getBundle("Wearer_Res");

		// Starts false so a failed EASYCARE lookup, which is only logged, leaves the gated column
		// hidden.
		this.hasEasyCare = false;
		try
		{
			this.hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"EASYCARE");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
		}


		addColumn("COLUMN_0", "ID", Long.class, false, null);

		addColumn("COLUMN_1", res.getString("Wearer_1"),  Long.class, true, "wearerNumber");
		addColumn("COLUMN_2", res.getString("Search_Name"),  String.class,  true, "searchName");
		addColumn("COLUMN_3", res.getString("Name1"),  String.class,  true, "fullName");
		addColumn("COLUMN_4", res.getString("Seq_1"),  Integer.class,  true, "sequenceNumber");
		addColumn("COLUMN_5", res.getString("Department"),  String.class,  true, "department.description");
		addColumn("COLUMN_6", res.getString("Bank"),  String.class,  true, "bank");
		addColumn("COLUMN_7", res.getString("Locker"),  String.class,  true, "locker");
		addColumn("COLUMN_8", res.getString("Function"),  String.class,  true, "wearerfunction.code");
		addColumn("COLUMN_9", res.getString("Function_Description"),  String.class,  true, "wearerfunction.description");
		addColumn("COLUMN_10", res.getString("Garment_Dispenser"),  String.class,  true, "garmentdispenser.code");
		addColumn("COLUMN_11", res.getString("Garment_Dispenser1"),  String.class,  true, "garmentdispenser.description");
		addColumn("COLUMN_12", res.getString("Delivery_Point") ,  String.class,  true, "deliverypoint.code");
		addColumn("COLUMN_13", res.getString("Delivery_Point1"),  String.class,  true, "deliverypoint.description");
		addColumn("COLUMN_14", res.getString("Emblem_Name"),  String.class, true, "emblemName");
		// Both branches bind the same property; only the header key differs.
		if(fromInscan)
			addColumn("COLUMN_15", res.getString("Customer_Employee1"),  String.class,  true, "wearer.customeremployeenumber");
		else
			addColumn("COLUMN_15", res.getString("Customer_Employee"),  String.class,  true, "wearer.customeremployeenumber");
		addColumn("COLUMN_16", res.getString("Sex"),  String.class,  true, "wearer.sex");
		addColumn("COLUMN_17", res.getString("Dummy_For_Pool"),  Boolean.class,  true, "wearer.dummyforpool");
		addColumn("COLUMN_18", res.getString("Date_Active1"),  java.sql.Date.class,  true, "dateActive");
		addColumn("COLUMN_19", res.getString("Date_Inactive1"),  java.sql.Date.class,  true, "dateInactive");
		addColumn("COLUMN_20", res.getString("Remark"),  String.class,  true, "wearer.remark");
		addColumn("COLUMN_21", res.getString("Flag"),  String.class,  true, "flag.code");
		addColumn("COLUMN_22", res.getString("Flag_Description"),  String.class,  true, null);
		addColumn("COLUMN_23", res.getString("Department_Code"),  Long.class,  true, "department.departmentnumber");
		addColumn("COLUMN_24", res.getString("System_User"),  String.class,  true, null);
		addColumn("COLUMN_25", res.getString("Timestamp") ,  Timestamp.class, true, null);
		addColumn("COLUMN_26", res.getString("lblFirstName_Text"),  String.class, true, null);
		addColumn("COLUMN_27", res.getString("lblCardNumber"),  String.class,  true, null);
		addColumn("COLUMN_28", res.getString("lblAccessibleDispenseCredit"),  Integer.class, true, "dispenseCredit");
		addColumn("COLUMN_29", res.getString("lblDistributionPoint_Text"), Long.class, true, null);		
		addColumn("COLUMN_30", res.getString("msgDistrib_Point_Desc"),  String.class,  true, null);
		addColumn("COLUMN_31", res.getString("CostCenterCode"),  String.class,  true, null);
		addColumn("COLUMN_32", res.getString("CostCenterDesc"),  String.class,  true, null);
		addColumn("COLUMN_33", res.getString("lblWearerUses"),  String.class,  true, null);
		// Like the ID column, Wearer_ID is registered with false and carries no property.
		addColumn("COLUMN_34", "Wearer_ID",  Long.class,  false, null);
		addColumn("COLUMN_35", res.getString("EasyCarePrice"), String.class,  true, null);

	}

    /**
     * Only index 33 depends on the EASYCARE module; every other index is shown.
     */
    public boolean isColumnSuposeToShow(int columnIndex)
	{
		if (columnIndex == 33)
		{
			return hasEasyCare;
		}
		return true;
	}

	protected ArrayList mapObjectToRow(Object obj)
	{
		// An ArrayList is used as the row without conversion, while any other object goes through
		// the helper's two conversion steps.
		ArrayList row = obj instanceof ArrayList ? (ArrayList) obj : tableRowHelper.mapObjectToRow(tableRowHelper.fromViewObjectToModelObject(obj));
		// the second-to-last value holds the wearer-uses code; replace it with its label
		if (row != null && row.size() > 0)
		{
			// Code "1" becomes the Cupboard_Locker label, "2" Garment_Dispenser, "3"
			// Delivery_Point2, and any other string External_Cupboard_Locker; empty rows are
			// returned unchanged.
			if (((String) row.get(row.size() - 2)).equals("1"))
			{
				// Insert-then-remove keeps the last cell in place: with 36 cells and the code at
				// 34, the add puts the label at 34 and shifts the code to 35 (size 37), and
				// remove(35) drops the old code.
				row.add(row.size() - 2 , res.getString("Cupboard_Locker"));
				row.remove(row.size() - 2);
			}
			else if (((String) row.get(row.size() - 2)).equals("2"))
			{
				row.add(row.size() - 2 , res.getString("Garment_Dispenser"));
				row.remove(row.size() - 2);
			}
			else if(((String) row.get(row.size() - 2)).equals("3"))
			{
				row.add(row.size() - 2 , res.getString("Delivery_Point2"));
				row.remove(row.size() - 2);
			}
			else
			{
				row.add(row.size() - 2 , res.getString("External_Cupboard_Locker"));
				row.remove(row.size() - 2);
			}
		}
		return row;
	}
 
	/**
	 * Every cell is read-only, whatever the row or column.
	 */
	public boolean isCellEditable(int row,int col)
	{
		 return false;
	 }

	/**
	 * Adds nothing to the inherited update and simply delegates it.
	 */
	public void updateObject(int row, Object obj)
	{
		super.updateObject(row, obj);
	}
}
