package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog of the wearers table showing one wearer employment in a JWearer.
 */
public class WearerDialog extends JDataEntryDialog {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	/** opened from a contract: the wearer is shown for that contract's customer only */
	boolean openFromContract;

	public WearerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("Wearer"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JWearer();
	}

	/** The customer whose wearers the dialog shows. */
	public void setRedisplayField(Customer customer) {
		((JWearer) getPresentationObject()).setCustomer(customer);
	}

	public void setOpenFromContract(boolean openFromContract) {
		this.openFromContract = openFromContract;
	}

	/** The employment tabs can be changed only when the dialog may change the wearer. */
	public void enableEmploymentButtons() {
		((JWearer) getPresentationObject()).employmentPanel.setEnabled(getAccessLevel() > 0);
	}
}
