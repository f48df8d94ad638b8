/*
 * Builds a Swing table of Status records: the constructor declares seven columns with localized
 * headers, and mapObjectToRow turns one Status into a row whose values follow that same order. The
 * static getStatusTypeRenderer turns a two-letter status type into its localized label and can run
 * without a model, loading the bundle itself.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.Status;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class StatusTableModel extends ABSDefaultTableModel
{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Status_Res");
  public StatusTableModel()
  {
    super();
    // The ID column is added with false as its fourth argument, unlike the six columns after it.
    addColumn("COLUMN_0", "ID", Long.class, false, null);
    addColumn("COLUMN_1", res.getString("Type"),String.class, true, null);
    addColumn("COLUMN_2", res.getString("Code"),String.class, true, null);
    addColumn("COLUMN_3", res.getString("FactoryDescription"),String.class, true, null);
    addColumn("COLUMN_4", res.getString("Description"),String.class, true, null);
    addColumn("COLUMN_5", res.getString("System_user"),String.class, true, null);
    addColumn("COLUMN_6", res.getString("Timestamp"),Timestamp.class, true, null);
  }

  protected ArrayList mapObjectToRow(Object obj)
  {
    Status s = (Status)obj;
    ArrayList row = new ArrayList();
    // Values are positional: each add must match the column declared at the same index.
    row.add(new Long(s.getID()));
    row.add(getStatusTypeRenderer(res, s.getStatusType())); 
    row.add(s.getCode());
    row.add(s.getFactoryDescription());
    // A status with no description in the current language throws NullPointerException here, which
    // becomes an empty cell so the row keeps seven entries.
    try{
       row.add(s.getDescription(ABSSettings.getCurrentLanguage()).getDescription()); }
    catch (NullPointerException e){
      row.add("");
    }
    row.add(ProxyAppServer.getInstance().getSysUserName(s.getSystemUserID()));
    row.add(s.getTimestamp());
    return row;
  }
  
  public static String getStatusTypeRenderer(ABSResourceBundle ress, String statusType)
  {
    // Loads Status_Res when the caller passes no bundle.
    ABSResourceBundle res = ress != null ? ress : ABSResourceBundle.getBundle("Status_Res");
    // statusType must not be null, since equals is called on it; a known code maps to a resource
    // key, e.g. "WO" gives the WorkOrder text.
    if(statusType.equals("PN"))
      return res.getString("Packing_note");
    if(statusType.equals("WN"))
        return res.getString("Weighing_ticket");
    if(statusType.equals("IN"))
        return res.getString("Invoice");
    if(statusType.equals("ST"))
        return res.getString("Statement");
    if(statusType.equals("RB"))
        return res.getString("Remit_Batch");
    if(statusType.equals("WO"))
        return res.getString("WorkOrder");
    if(statusType.equals("WL"))
        return res.getString("WorkOrderLine");
    if(statusType.equals("UI"))
        return res.getString("Unique_Item");
    if(statusType.equals("GD"))
        return res.getString("Garment_Dispenser");
    if(statusType.equals("SR"))
        return res.getString("Straight_even_return");
    if(statusType.equals("PO"))
        return res.getString("Purchase_order");
    if(statusType.equals("BN"))
        return res.getString("Bundle");
    if(statusType.equals("UR"))
        return res.getString("Unique_Residential_Item");
    if(statusType.equals("MO"))
        return res.getString("Mounting_Order");
    if(statusType.equals("CA"))
        return res.getString("Cart");
    if(statusType.equals("PL"))
        return res.getString("Pick_List");
    if(statusType.equals("OR"))
        return res.getString("OR_Pack");
    if(statusType.equals("SL"))
        return res.getString("Shipment_List");
    // Unknown codes are returned unchanged, e.g. "XX" shows as "XX".
    return statusType;
    
  }
}
