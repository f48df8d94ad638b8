/*
 * Data-entry dialog for supplier pricing terms on a JSupplierPricingTerms form that is told
 * whether prices are per item or per product/size. A successful save marks the stored parent form
 * as changed, and opening in mode 1 marks the dialog's own form as changed.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class AggSupplierPricingTermsDialog extends JDataEntryDialog {
	
	//parent object - AggSuppProdList
	JABSPresentationObjectGeneric parentPresentationObject;
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
		
	public AggSupplierPricingTermsDialog(int accessLevel, IABSTableModel myModel, boolean pricesPerItem)
		throws Exception {   
		super(accessLevel, myModel, false);
		//set the object to indicate whether prices are per item or per Product/Size combination
		JSupplierPricingTerms presObj = (JSupplierPricingTerms) getPresentationObject(); 
		presObj.setPricesPerItem(pricesPerItem);
		
		this.setTitleForm(res.getString("titleSupplierPricingTerms"));
		 
	}
	
	protected JABSPresentationObjectGeneric createPresentationObject() {
	  JSupplierPricingTerms presObj =  new JSupplierPricingTerms();
	  return presObj;
	}

	public boolean saveCurrentRecord() {
		// True only when the save succeeds and a parent is set; without a parent a successful save
		// still returns false.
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
	
	public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, 
		    		JABSPresentationObjectGeneric parentPresentationObject){
		        
				// Only mode 1 marks the form changed here, where the ordering terms dialog also
				// does so for mode 4.
				boolean result = super.actionOpen(mode, tablePanel, parentPresentationObject);      
				
				//if mode is MODE_ADD the value for parentPresentationObject 
				// SomethingChanged is set true
				if (absPresentationObject.getMode() == 1){
					absPresentationObject.setSomethingChanged(true);
				}   
				
				return result;
			}	
	
	
}
