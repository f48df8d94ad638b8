/*
 * Split-detail dialog that passes false as the third superclass argument and supplies a
 * JFirstDeliverySchemeSplit. An optional parent presentation object, set through
 * setParentPresentationObject, is flagged as changed after each successful save.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Data entry dialog form for the detail <b>First Delivery Scheme Split</b>.
 * @see JFirstDeliverySchemeSplit
 */

public class FirstDeliverySchemeSplitDialog extends JDataEntryDialog {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("FirstDeliveryScheme_Res");
	private JABSPresentationObjectGeneric parentPresentationObject;

	public FirstDeliverySchemeSplitDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, false);
		setTitleForm(res.getString("titleFirstDeliverySchemeSplit"));
	}
	
	protected JABSPresentationObject createPresentationObject() {
		return new JFirstDeliverySchemeSplit();
	}
	
    /**
     * Returns true only when the superclass save succeeds and a parent is attached, in which case
     * the parent is marked changed; with no parent the result is false even after a successful
     * save.
     */
    public boolean saveCurrentRecord() {
    	if (super.saveCurrentRecord() && parentPresentationObject != null) {
			parentPresentationObject.setSomethingChanged(true);
			return true;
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
}
