/*
 * Data-entry dialog for supplier ordering terms, built on a JSupplierOrderingTerms form. A
 * successful save marks the stored parent form as changed, and opening in mode 1 or 4 marks the
 * dialog's own form as changed.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class AggSupplierOrderingTermsDialog extends JDataEntryDialog {
	
	//parent object - aggSupplierProduct
	JABSPresentationObjectGeneric parentPresentationObject;
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res"); 
	
	public AggSupplierOrderingTermsDialog(int accessLevel, IABSTableModel myModel) 
	throws Exception { 
		super(accessLevel, myModel, false) ;
		this.setTitleForm(res.getString("titleSupplierOrderingTerms")); 
		 
	}
	
	public JABSPresentationObject createPresentationObject(){
	    return new JSupplierOrderingTerms();
	}

	public boolean saveCurrentRecord() {
		// Returns true only when the save succeeds and a parent is set; a successful save without
		// a parent still returns false.
		if (super.saveCurrentRecord() ) {			
			if (parentPresentationObject != null) {
				parentPresentationObject.setSomethingChanged(true);
				return true;
			}
		}
		
		return false;
	}

	public JABSPresentationObjectGeneric getParentPresentationObject() {
		return parentPresentationObject;
	}

	public void setParentPresentationObject(
			JABSPresentationObjectGeneric parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}
	
	public synchronized boolean actionOpen( int mode, JABSTablePanel tablePanel, 
    		JABSPresentationObjectGeneric parentPresentationObject){
        
        // The parent passed here goes only to the base class; saveCurrentRecord reads the field
        // set by setParentPresentationObject.
        boolean result = super.actionOpen(mode, tablePanel, parentPresentationObject);      
        
        //if mode is MODE_ADD or MODE_COPY the value for parentPresentationObject 
		// SomethingChanged is set true
		if ((absPresentationObject.getMode() == 1) || 
				(absPresentationObject.getMode() == 4)){
			absPresentationObject.setSomethingChanged(true);
		}   
		
		return result;
    }	
}
