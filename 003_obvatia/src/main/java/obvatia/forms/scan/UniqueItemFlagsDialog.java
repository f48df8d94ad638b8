package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Dialog of the maintain unique form that maintains the flags of one unique item, or adds flags to several items at
 * once (no parent item, the items given with setUiArray).
 */
public class UniqueItemFlagsDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	public UniqueItemFlagsDialog(int accessLevel) throws Exception {
		super(accessLevel, null, true, false);
		setTitleForm(ABSResourceBundle.getBundle("MaintainUnique_Res").getString("titleChoose_Flag"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JUniqueItemFlags(this);
	}

	/** Shows the item with its flags as stored; null shows the several items of setUiArray. */
	public void setParentObject(PersistentObject parentObject) {
		super.setParentObject(parentObject);
		try {
			UniqueItem item = (UniqueItem) parentObject;
			if (item != null) {
				item.setAllUniqueItemFlags(ProxyAppServer.getInstance().getScanMgr().getAllUniqueItemFlags(item.getID(), false));
			}
			absPresentationObject.setMode(getAccessLevel() == 0 ? 2 : 3);
			absPresentationObject.setCurrentObject(item);
			absPresentationObject.setSomethingChanged(false);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Stores the flags of the item shown; with several items the flags were stored when they were chosen. */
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
		((JUniqueItemFlags) absPresentationObject).setUiArray(uiArray);
	}
}
