package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Dialog that maintains the flags of one unique residential item, or adds flags to several items
 * at once (no parent item, the items given with setUiArray).
 */
public class UniqueResidentialItemFlagsDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	private final JABSPresentationObject parentPresentation;

	public UniqueResidentialItemFlagsDialog(JABSPresentationObject parent, int accessLevel) throws Exception {
		super(accessLevel, null, true, false);
		this.parentPresentation = parent;
		setTitleForm(ABSResourceBundle.getBundle("MaintainUnique_Res").getString("titleChoose_Flag"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JUniqueResidentialItemFlags(this, true);
	}

	/** Shows the item with its flags as stored; null shows the several items of setUiArray. */
	public void setParentObject(PersistentObject parentObject) {
		super.setParentObject(parentObject);
		try {
			UniqueResidentialItem uri = (UniqueResidentialItem) parentObject;
			if (uri != null) {
				uri.setAllUniqueResidentialItemFlags(
						ProxyAppServer.getInstance().getPWBMgr().getAllUniqueResidentialItemFlags(uri.getID(), false));
			}
			absPresentationObject.setMode(getAccessLevel() == 0 ? 2 : 3);
			absPresentationObject.setCurrentObject(uri);
			absPresentationObject.setSomethingChanged(false);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * Stores the flags of the item shown; the dialog has no grid of its own to update. With
	 * several items the flags were stored when they were chosen.
	 */
	public boolean saveCurrentRecord() {
		try {
			if (getParentObject() != null) {
				absPresentationObject.store();
			}
			absPresentationObject.setSomethingChanged(false);
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ABSResourceBundle.getBundle("MaintainUnique_Res").getString("msgCannot_save_changes_"));
			return false;
		}
	}

	/** The items that get the chosen flags when the dialog shows several items. */
	public void setUiArray(ArrayList uiArray) {
		((JUniqueResidentialItemFlags) absPresentationObject).setUiArray(uiArray);
	}

	public JABSPresentationObject getParentPresentation() {
		return parentPresentation;
	}
}
