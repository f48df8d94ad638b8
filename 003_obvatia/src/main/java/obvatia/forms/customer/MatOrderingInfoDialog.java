package obvatia.forms.customer;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * Edits the mat ordering info of a product list entry. A new mat info of an entry that is not
 * stored yet is kept here (getMatInfo) to be saved together with the entry.
 */
public class MatOrderingInfoDialog extends JDataEntryDialog {

	private MatOrderingInfo matInfo;

	public MatOrderingInfoDialog(int accessLevel, ProductListPerCustomer plpc) throws Exception {
		super(accessLevel, null, true);
		setTitleForm(ABSResourceBundle.getBundle("ProductListPerCustomer_Res").getString("titleMatOrderingInfo"));
		((JMatOrderingInfo) getPresentationObject()).setProdListPerCustomer(plpc);
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JMatOrderingInfo();
	}

	public MatOrderingInfo getMatInfo() {
		return matInfo;
	}

	public void setMatInfo(MatOrderingInfo matInfo) {
		this.matInfo = matInfo;
	}
}
