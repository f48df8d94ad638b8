/*
 * Shows packing notes as a 24-column table in which only column 23, the parcel trace code, can be
 * edited. getValueAt casts each row object to PackingNote and maps the column index to one of its
 * values, resolving customer, department and distribution point through null-checked chains.
 * getColumnName, getColumnClass and getColumnCount use the same index scheme, so a column added or
 * moved must be changed in all four places. An edit to column 23 reloads the note from the
 * delivery manager, sets the new code, saves it with genericUpdate and then puts the saved copy
 * back into the row.
 */
package obvatia.models.garment;

import obvatia.bl.delivery.PackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class DeliveriesTableModel extends ABSPOTableModel {

    private static final long serialVersionUID = 1L;
	/**
	 * Supplies the text for column 0, the column headers and the save error message; being
	 * transient, it is not written out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Deliveries_Res");
	
	public Object getValueAt(int row, int col) {
	
		PackingNote packingNote = (PackingNote) getObjectAt(row);
		
		switch(col) {
		
			// An origin of 11 shows the SalesOrder text, and any other origin value shows the
			// CreditNote text.
			case 0 : 	return packingNote.getOrigin() == 11 ? res.getString("SalesOrder") : res.getString("CreditNote");
			case 1 : 	return packingNote.getNoteNumber();
			// Columns 2 to 4 fall back to 0 when the distribution point chain is incomplete, and
			// columns 9 to 11 fall back to an empty cell.
			case 2 : 	if (packingNote.getDistributionPoint() != null && packingNote.getDistributionPoint().getDepartment() != null && packingNote.getDistributionPoint().getDepartment().getCustomer() != null) { 
							return packingNote.getDistributionPoint().getDepartment().getCustomer().getNumber(); } 
						else {
							return 0; }

			case 3 :	if (packingNote.getDistributionPoint() != null && packingNote.getDistributionPoint().getDepartment() != null) {
							return packingNote.getDistributionPoint().getDepartment().getNumber(); }
						else {
							return 0;}
			case 4 :	if (packingNote.getDistributionPoint() != null) {
							return packingNote.getDistributionPoint().getDistributionPointNumber();
						} else {
							return 0;}
			case 5 :	return packingNote.getDeliveryDate();
			case 6 :	return packingNote.getProductionDate();
			// The status itself is used unchecked; only a missing description for the current
			// language gives a null cell.
			case 7 :	return packingNote.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null ?
						  			packingNote.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
			// The invoice number is boxed as a Long to match the Long class declared for column 8,
			// and the cell is null when the note has no invoice header.
			case 8 :	return packingNote.getInvoiceHeaderShortCut() != null ? 
					                                 new Long(packingNote.getInvoiceHeaderShortCut().getInvoiceNumber()):
					                                 null;
			case 9 :	return packingNote.getDistributionPoint() != null && packingNote.getDistributionPoint().getDepartment() != null && packingNote.getDistributionPoint().getDepartment().getCustomer() != null ? packingNote.getDistributionPoint().getDepartment().getCustomer().getName() : null;
			case 10 :   return packingNote.getDistributionPoint() != null && packingNote.getDistributionPoint().getDepartment() != null ? packingNote.getDistributionPoint().getDepartment().getDescription() : null;
			case 11 :	return packingNote.getDistributionPoint() != null ? packingNote.getDistributionPoint().getDescription() : null;
			// Columns 12 to 15 read the delivery point and plant department without a null check,
			// so every note shown is expected to have both set.
			case 12 :	return packingNote.getDeliveryPoint().getCode();
			case 13 :   return packingNote.getDeliveryPoint().getDescription();
			case 14 :	return packingNote.getPlantDepartment().getCode();
			case 15 : 	return packingNote.getPlantDepartment().getDescription();
			case 16 :   return packingNote.getEmployee() != null ? packingNote.getEmployee().getName(): null;
			
			case 17 : 	return packingNote.getTimestamp();
			case 18 : 	return packingNote.getCreationTimestamp();
			// Each time this cell is read, the user ID is resolved to a name through the
			// application server.
			case 19 :	return ProxyAppServer.getInstance().getSysUserName(packingNote.getSystemUserID());
			case 20 :   return packingNote.getInvoiceStatus();
			case 21 :   return packingNote.isEmailMayBeSent();
			case 22 :   return packingNote.getEmailStatus();
			case 23 : return packingNote.getParcelTraceCode();
			}
		
		
	// Any column index outside 0 to 23 gives an empty cell.
	return null;
	}
	

    public void setValueAt(Object value, int row, int col) {
    	
      PackingNote pn = null;	
	  // A fresh copy is fetched for every packing-note row before the column or the value is
	  // checked, and a row holding any other type is ignored.
	  if(getObjectAt(row) instanceof PackingNote){
	      try{
	          // If the reload throws, an error dialog is shown and pn stays null, so no update
	          // happens.
	          pn = (PackingNote)ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(((PackingNote)getObjectAt(row)).getID(), false, false, false);
	      }catch(Exception e)        {
	          ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
	      }
	  }else{
	      return;
	  }

	  // A null value never clears a stored trace code; it is ignored.
	  if(value == null){
	      return;
	  }
      // store a changed ParcelTraceCode
	  if (col==23){
	      // The note is saved only when the code changes: a stored "ABC" edited to "ABC" makes no
	      // server call, while a stored null always leads to a save.
	      if(pn != null && (pn.getParcelTraceCode() == null || !pn.getParcelTraceCode().equals(value.toString()))){
	          pn.setParcelTraceCode(value.toString());
	          try{
	              ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(pn);
	              // Replacing the row object with the saved copy makes later reads show what was
	              // stored.
	              updateObject(row,pn);
	          }catch(Exception e){
	              ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
	          }
	      }
	      return;
	  }

  }


	/**
	 * Column 23 is editable because it is the only column that setValueAt handles.
	 */
	public boolean isCellEditable(int row, int col) {
      if (col==23)
          return true;
      return false;
  }


	public int getColumnCount() {
		// This count must equal the number of cases, 0 to 23, in the switches of getValueAt,
		// getColumnName and getColumnClass.
		return 24;
	}
	
	public String getColumnName(int col) {
		
		switch(col) {
		
			case 0 : 	return res.getString("TypeOfNote");
			case 1 : 	return res.getString("NoteNumber");
			case 2 : 	return res.getString("Customer");					
			case 3 :	return res.getString("Department");
			case 4 :	return res.getString("ConsumptionPoint");
			case 5 :	return res.getString("DeliveryDate");
			case 6 :	return res.getString("ProductionDate");
			case 7 :	return res.getString("Status"); 
			case 8 :	return res.getString("InvoiceNumber");
			case 9 :	return res.getString("CustomerName");
			case 10 :   return res.getString("DepartmentDescription");
			case 11 : 	return res.getString("ConsumptionPointDescription");
			case 12 :	return res.getString("DeliveryPoint");
			case 13 :   return res.getString("DeliveryPointDescription");
			case 14 :   return res.getString("PackingDepartment");
			case 15 :   return res.getString("PackingDepartmentDescription");
			case 16 :   return res.getString("Employee");
			
			case 17 :	return res.getString("Timestamp");
			case 18 :	return res.getString("CreationTimestamp");
			case 19 :	return res.getString("SystemUser");
			case 20 : 	return res.getString("InvoiceStatus");
			case 21 :   return res.getString("EmailMayBeSent");
			case 22 :   return res.getString("EmailStatus");
      case 23 :
          return res.getString("ParcelTraceNumber");
      }
	
		
		// An unknown column index gets an empty header rather than null.
		return "";
	}
	
	public Class getColumnClass(int col) {
		
		switch(col) {
		
			case 0 : 	return String.class;
			case 1 : 	return Long.class;
			case 2 : 	return Long.class;					
			case 3 :	return Long.class;
			case 4 : 	return Long.class;
			case 5 :	return Date.class;
			case 6 :	return Date.class;
			case 7 :	return String.class; 
			case 8 :	return Long.class;
			case 9 :	return String.class;
			case 10 :   return String.class;
			case 11 : 	return String.class;
			case 12 : 	return String.class;
			case 13 :   return String.class;
			case 14 : 	return String.class;
			case 15 :   return String.class;
			case 16 :   return String.class;
			
			case 17 : 	return Timestamp.class;
			case 18 : 	return Timestamp.class;
			case 19 :	return String.class;
			case 20 :	return String.class;
			case 21 :   return Boolean.class;
			case 22 :   return String.class;
      case 23 : 	return String.class;
		}
		
		// Column indexes outside 0 to 23 fall back to String.
		return String.class;
	}

}
