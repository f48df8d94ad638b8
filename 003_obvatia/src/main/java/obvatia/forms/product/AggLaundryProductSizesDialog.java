/*
 * Dialog for editing laundry product sizes that, when its parent is a JAggSupplierProduct, reloads
 * that parent's laundry product table after a save or on cancel. The parent must be set through
 * setParentPresentationObject before either action for the reload to happen.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class AggLaundryProductSizesDialog extends JDataEntryDialog {

	JABSPresentationObjectGeneric parentPresentationObject;
	JAggLaundryProductSizes laundryProductSizesScreen;
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

	public AggLaundryProductSizesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleLaundryProductSizes"));
	}

	public JABSPresentationObject createPresentationObject() {
		return new JAggLaundryProductSizes();
	}

	/**
	 * Returns true only when the save succeeds and a JAggSupplierProduct parent is set; a
	 * successful save without such a parent still returns false.
	 */
	public boolean saveCurrentRecord(){
		if (super.saveCurrentRecord()){
			if (parentPresentationObject != null){//refresh table of parent window
				if (parentPresentationObject instanceof JAggSupplierProduct){
					JAggSupplierProduct parent = (JAggSupplierProduct) parentPresentationObject;
					parent.laundryProductsTable.populate();
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}


	public JABSPresentationObjectGeneric getParentPresentationObject() {
		return parentPresentationObject;
	}

	public void setParentPresentationObject(JABSPresentationObjectGeneric parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}


	/**
	 * Cancel also reloads the parent's table, then closes through actionClose.
	 */
	public void actionCancel(){
		if (parentPresentationObject != null){
			if (parentPresentationObject instanceof JAggSupplierProduct){
				JAggSupplierProduct parent = (JAggSupplierProduct) parentPresentationObject;
				parent.laundryProductsTable.populate();
			}
		}
		super.actionClose();
	}

	
}
