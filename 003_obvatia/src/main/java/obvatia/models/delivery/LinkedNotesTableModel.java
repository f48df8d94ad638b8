/*
 * Shows packing notes linked to a note as a 16-column table with department, distribution point,
 * status, delivery point, plant department, origin, reference, user and timestamp. The constructor
 * reads the origin labels from the bundle once and keeps them in fields; getValueAt then maps each
 * note's numeric origin, and for unlisted origins its status code, onto one of those labels.
 * getColumnName and getColumnClass share the same column order.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class LinkedNotesTableModel extends ABSPOTableModel
{
    /*
     * bundle
     */
    transient ABSResourceBundle res;

    /**
     * Origin labels resolved once in the constructor, so a later change of the bundle's language
     * does not change them.
     */
    private String ORIGIN_BULK;
    private String ORIGIN_CUSTOMER_PACKING_NOTE;
    private String ORIGIN_TICKET;
    private String ORIGIN_DEL_NOTE;
    private String ORIGIN_PACK_NOTE;
	private String ORIGIN_SALES_NOTE;
	private String ORIGIN_CREDIT_NOTE;
	private String ORIGIN_MULTIREAD_SHIPMENT;

	public LinkedNotesTableModel()
	{
		// No initializer sets res, so on construction this always loads the bundle before the
		// labels are read.
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");
		}
		ORIGIN_BULK					= res.getString("BulkDeliveryNote");
		ORIGIN_TICKET				= res.getString("Correction_Ticket");
		ORIGIN_DEL_NOTE				= res.getString("Deliverynote1");
		ORIGIN_PACK_NOTE			= res.getString("Packingnote1");
		ORIGIN_SALES_NOTE           = res.getString("salesOrder");
		ORIGIN_CREDIT_NOTE			= res.getString("creditOrder");
		ORIGIN_CUSTOMER_PACKING_NOTE= res.getString("CustomerPackingnote");
		ORIGIN_MULTIREAD_SHIPMENT = res.getString("originMultiReadShipment");
	}

	public int getColumnCount()
	{
		return 16;
	}

	public Object getValueAt(int row, int col)
	{
		// Cells 1 to 12 read the note's related objects without null checks; each note needs
		// department, distribution point, status, delivery point and plant department set, or
		// these cells throw NullPointerException.
		PackingNote pn = (PackingNote)getObjectAt(row);

		switch (col)
		{
		case 0: return pn.getNoteNumber();
		case 1: return pn.getDepartment().getNumber(); //Long
		case 2: return pn.getDepartment().getDescription(); //String
		case 3: return pn.getDistributionPoint().getDistributionPointNumber(); //Long
		case 4: return pn.getDistributionPoint().getDescription(); //String
		case 5: return pn.getDeliveryDate();//Date
		case 6: return pn.getStatus().getCode(); //String
		case 7: return pn.getStatus().getDescription(); //String
		case 8: return pn.getDeliveryPoint().getCode(); //Long
		case 9: return pn.getDeliveryPoint().getDescription(); //String
		case 10: return pn.getPlantDepartment().getCode(); //Long
		case 11: return pn.getPlantDepartment().getDescription(); //String
		case 12: switch(pn.getOrigin())
							{
								case 3: return ORIGIN_TICKET; //Correction ticket
								case 11: return ORIGIN_SALES_NOTE; //Sales Order
								case 12: return ORIGIN_CREDIT_NOTE; //Credit Order
								case 16: return ORIGIN_CUSTOMER_PACKING_NOTE; //Customer packing note
								case 6: return ORIGIN_BULK; //BULK
								case 14: return ORIGIN_MULTIREAD_SHIPMENT; // multi read shipment
								// Origins not listed fall back on the status code: "30" or "20"
								// gives the delivery-note label, any other code the packing-note
								// label.
								default: if(pn.getStatus().getCode().equals("30") || pn.getStatus().getCode().equals("20"))
													 return ORIGIN_DEL_NOTE;
												 else
													 return ORIGIN_PACK_NOTE;
							}
		
		case 13: return pn.getReferenceNumber(); //String
		case 14: return getUserName(pn.getSystemUserID()); //String
		case 15: return pn.getTimestamp(); //Timestamp
	  default: return null;
		}
	}

	/**
	 * Returns an empty string for user ID 0 without calling the app server; any other ID is
	 * resolved by ProxyAppServer.
	 */
	private String getUserName(long systemUserID)
	{
		if (systemUserID == 0)
		{
			return "";
		}
		else
		{
			return ProxyAppServer.getInstance().getSysUserName(systemUserID);
		}
	}

	public String getColumnName(int col)
	{
		switch (col)
		{
		case 0: return res.getString("Notenumber");
		case 1: return res.getString("Department");
		case 2: return res.getString("DeptDesc");
		case 3: return res.getString("Distribution_Point");
		case 4: return res.getString("Distribution_Point_Desc");
		case 5: return res.getString("Delivery_date");
		case 6: return res.getString("Status");
		case 7: return res.getString("Status_Desc");
		case 8: return res.getString("Delivery_Point");
		case 9: return res.getString("Delivery_Point_Desc");
		case 10: return res.getString("Plant_Department");
		case 11: return res.getString("Plant_Department_Desc");
		case 12: return res.getString("Origin");
		case 13: return res.getString("Reference_Number");
		case 14: return res.getString("System_User");
		case 15: return res.getString("Timestamp");
	  default: return "";
		}
	}

	public Class<?> getColumnClass(int col)
	{
		switch (col)
		{
		case 0: return java.lang.Long.class;
		case 1: return java.lang.Long.class;
		case 3: return java.lang.Long.class;
		case 5: return Date.class;
		case 8: return java.lang.Long.class;
		case 10: return java.lang.Long.class;
		case 15: return Timestamp.class;
	  // Every column not listed, including descriptions, status codes and origin, is treated as
	  // String.
	  default: return String.class;
		}

	}
}
