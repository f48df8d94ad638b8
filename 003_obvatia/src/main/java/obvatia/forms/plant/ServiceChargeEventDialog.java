/*
 * Data entry dialog for a service charge event, titled from BusinessUnit_Res and built around a
 * JServiceChargeEvent form.
 */
package obvatia.forms.plant;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ServiceChargeEventDialog extends JDataEntryDialog {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");

	public ServiceChargeEventDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleServiceChargeEvent"));
	}

	/**
	 * Supplies a fresh JServiceChargeEvent each time it is called.
	 */
	protected JABSPresentationObject createPresentationObject() {
		return new JServiceChargeEvent();
	}

	
}
