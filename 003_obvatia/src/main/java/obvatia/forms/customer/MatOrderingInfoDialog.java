package obvatia.forms.customer;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * Edits the mat ordering info of a product list entry. A new mat info of an entry that is not
 * stored yet is kept here (getMatInfo) to be saved together with the entry.
 */
public class MatOrderingInfoDialog extends JDataEntryDialog {

	private final ProductListPerCustomer plpc;
	private MatOrderingInfo matInfo;

	public MatOrderingInfoDialog(int accessLevel, ProductListPerCustomer plpc) throws Exception {
		super(accessLevel, null, true);
		this.plpc = plpc;
		setTitleForm(ABSResourceBundle.getBundle("ProductListPerCustomer_Res").getString("titleMatOrderingInfo"));
		((JMatOrderingInfo) getPresentationObject()).setProdListPerCustomer(plpc);
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JMatOrderingInfo();
	}

	/**
	 * Shows the entry's mat info: its stored one to change, else a new one (for an entry not stored yet the one kept
	 * here).
	 */
	public void showMatInfo(int accessLevel) throws Exception {
		MatOrderingInfo stored = null;
		if (plpc.getID() > 0) {
			try {
				stored = (MatOrderingInfo) absPresentationObject.load(plpc.getID());
			} catch (NoDataFoundException e) {
				// the entry has no mat info yet
			}
		}
		absPresentationObject.setMode(stored != null ? 2 : 1);
		absPresentationObject.setAccessLevel(accessLevel);
		if (stored != null || matInfo != null) {
			absPresentationObject.setCurrentObject(stored != null ? stored : matInfo);
		} else {
			absPresentationObject.fillDefaultValues();
		}
		absPresentationObject.setSomethingChanged(false);
		setVisible(true);
	}

	/**
	 * The mat info stores itself, a new one too (JMatOrderingInfo.store), or is kept here for an entry not stored yet;
	 * the dialog has no grid. A new mat info that was stored is changed from then on.
	 */
	@Override
	public boolean saveCurrentRecord() {
		if (!validatePresentationObject()) {
			return false;
		}
		try {
			absPresentationObject.store();
			if (absPresentationObject.getMode() == 1 && matInfo == null) {
				absPresentationObject.setMode(2);
			}
			absPresentationObject.setSomethingChanged(false);
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ABSResourceBundle.getBundle("ProductListPerCustomer_Res").getString("msgCannot_save_changes_1"), this);
			return false;
		}
	}

	public MatOrderingInfo getMatInfo() {
		return matInfo;
	}

	public void setMatInfo(MatOrderingInfo matInfo) {
		this.matInfo = matInfo;
	}
}
