/*
 * Variant of the special charge grid used to correct a client delivery note.
 * actionCorrectionWizard copies the charges of the corrected note into the grid as new rows and
 * keeps them as a reference list. The quantity editor checks each entered quantity against the
 * quantity recorded for the same special charge in that list and refuses values that would make
 * the sum negative. setClientSpecChargesWizardList can also supply the reference list. When the
 * list is null or empty, no quantity check is made.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSValidator;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Special charge table used when correcting a client delivery note; the entered quantities
 *  are checked against the special charges of the corrected note. */
public class ClientDeliveryNoteSpecChargeTableForCorrection extends
		ClientDeliveryNoteSpecChargeTable {

	/**
	 * Charges of the corrected note, matched by special charge ID in the validator; null when
	 * loading failed or returned nothing.
	 */
	private ArrayList clientSpecChargesWizardList;
	
	public ClientDeliveryNoteSpecChargeTableForCorrection(
			JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}
	
	/**
	 * Uses model columns 0 to 4, 8 and 9. Model column 5 is left out here and is also reported
	 * hidden by isColumnSuposeToShow.
	 */
	protected TableColumnModel initTableColumnModel() {
	    TableColumnModel tcm = new DefaultTableColumnModel();

	    tcm.addColumn(new TableColumn(0,100));
	    tcm.addColumn(new TableColumn(1,150));
	    tcm.addColumn(new TableColumn(2,80));
	    tcm.addColumn(new TableColumn(3,150));
	    tcm.addColumn(new TableColumn(4,150));
	    tcm.addColumn(new TableColumn(8,150));
	    tcm.addColumn(new TableColumn(9,70));
	    
	    return tcm;
	  }
	
	public boolean isColumnSuposeToShow(int columnIndex){
		if(columnIndex == 5)
			return false;
		return true;
	}
	
	protected void configureTable() {
	    priceRenderer = new AmountCellRenderer();
	    table.setCellRenderer(3,
	        priceRenderer);

	    amountRenderer = new AmountCellRenderer();
	    table.setCellRenderer(4,
	        amountRenderer);

	    NumberCellEditor nceQuantity = NumberCellEditor.createNumberCellEditor(4,
					false,
					null,
					Long.valueOf(9999L),
					false);
	    
	    nceQuantity.setValidator(new ABSValidator() {
	    	public boolean validateObject(Object obj) {
	    		int rowSelected = table.convertViewRowToModelRow(table.getEditingRow());
	    		ClientDeliveryNoteSpecCharge currentSpecialCharge = (ClientDeliveryNoteSpecCharge) tableModel.getObjectAt(rowSelected);
				// The check runs only when a non-empty reference list exists; in every other case
				// the value is accepted.
				if(currentSpecialCharge != null && clientSpecChargesWizardList != null && clientSpecChargesWizardList.size() > 0){
					int originalQty = 0;
					try {
						originalQty = getOriginalQty(currentSpecialCharge.getSpecialCharge().getID(), clientSpecChargesWizardList);
						int value = 0;
			    		if(obj != null) value = (Integer)obj;
			    		// Rows with ID 0 are new and keep their flag, so only stored rows are
			    		// marked for update.
			    		if(currentSpecialCharge.getID() != 0)
			    			currentSpecialCharge.setDbFlag('U');
			    		// the corrected quantity must not go below zero
			    		if(value + originalQty >= 0)
		    				return true;
			    		else{
			    			// The sum is checked, not the entered value alone. Original 5 with
			    			// entered -3 gives 2 and is accepted. Entered -7 gives -2: the cell is
			    			// reset to 5, an error is shown and the edit is refused.
			    			tableModel.setValueAt(originalQty, rowSelected, 2);
			    			JOptionPane.showMessageDialog(table, 
		    		        		res.getString("msgQtySpecialChargePositive") , 
		    		                res.getString("msgError"), 
		    		                JOptionPane.ERROR_MESSAGE);
			    			return false;
			    		}
					}catch(Exception e){
						//this special charge is new which is not in the original List of the deliveryNoteWizard.
						//no original qty in that list.
						return true;
					}
	    		}
				return true;
	    	}
	    });
	    		
		table.setCellEditor(2, nceQuantity);
	  }
	
	/**
	 * If the server call fails, the error is reported and the reference list becomes null. Each
	 * copy gets ID 0 and flag 'I' so it is stored as a new row. A copy goes into the grid only
	 * when no row with the same special charge ID is there yet, but every copy goes into the
	 * reference list.
	 */
	public void actionCorrectionWizard(long correctedNoteID){
		ArrayList specialData = null;
		try {
			specialData = ProxyAppServer.getInstance().getPWBMgr().getAllClientDeliveryNoteSpecCharges(correctedNoteID);
		} catch (Exception e){
			ExceptionHandler.handle(e);
		}
		
		if (specialData != null) {
			clientSpecChargesWizardList = new ArrayList(specialData.size());
			for (Iterator it = specialData.iterator(); it.hasNext();) {
				ClientDeliveryNoteSpecCharge cdnsc = (ClientDeliveryNoteSpecCharge) it.next();
				cdnsc.setID(0);
				cdnsc.setDbFlag('I');
				int qty = cdnsc.getQuantity();
				cdnsc.setQuantity(qty);
				if(!isSpecialChargeModelContains(cdnsc.getSpecialCharge().getID())){
					try {
						getTableModel().addObject(cdnsc);
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
				
				clientSpecChargesWizardList.add(cdnsc);
			}
		}
		else
			clientSpecChargesWizardList = null;
	}
	
	/**
	 * Scans the grid rows for a matching special charge ID; a null or empty model gives false.
	 */
	private boolean isSpecialChargeModelContains(long specialChargeID){
		ArrayList data = getTableModel().getDataArray();
		if(data != null && data.size() != 0){
			for (Iterator it = data.iterator(); it.hasNext();) {
				ClientDeliveryNoteSpecCharge cdnsp = (ClientDeliveryNoteSpecCharge) it.next();
				if(cdnsp.getSpecialCharge().getID() == specialChargeID)
					return true;
			}
			return false;
		}else
			return false;
	}
	
	/**
	 * Returns the quantity of the first entry with that special charge ID. It throws when a
	 * non-empty list has no match and returns -1 for a null or empty list. The validator calls it
	 * only with a non-empty list and treats the exception as a charge that is new to the
	 * correction.
	 */
	protected int getOriginalQty(long specialChargeID, ArrayList data) throws Exception{
		if(data != null && data.size() != 0){
			for (Iterator it = data.iterator(); it.hasNext();) {
				ClientDeliveryNoteSpecCharge cdnsp = (ClientDeliveryNoteSpecCharge) it.next();
				if(cdnsp.getSpecialCharge().getID() == specialChargeID)
					return cdnsp.getQuantity();
			}
			throw new Exception("nothing found");
		}else
			return -1;
	}

	public void setClientSpecChargesWizardList(ArrayList clientSpecChargesWizardList) {
		this.clientSpecChargesWizardList = clientSpecChargesWizardList;
	}
	
}
