/*
 * Shows how many unique items were given, lets the user choose a wearer employment, and on OK
 * moves all those items to it through the scan manager with the flag false. The wearer search is
 * limited to the customer of the given wearer employment when it has a wearer. The constructor
 * ends by showing the dialog.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Moves unique items of a wearer employment to another wearer employment of the customer; the
 * caller's view is refreshed afterwards through refresh().
 */
public class MoveUniqueItemsDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * A raw list. actionOk casts each element to UniqueItem, so any other element type throws a
	 * ClassCastException.
	 */
	private final ArrayList uniqueItems;
	private final JABSWearerEmploymentSearchField srfWearer = new JABSWearerEmploymentSearchField();

	public MoveUniqueItemsDialog(Frame parentFrame, WearerEmployment wearerEmployment, ArrayList uniqueItems) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleMoveUniqueItems"));
		this.uniqueItems = uniqueItems;
		ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
		// Without an employment or a wearer, the search is not limited to one customer.
		if (wearerEmployment != null && wearerEmployment.getWearer() != null) {
			srfWearer.setCustomerToFilterFor(wearerEmployment.getWearer().getCustomer());
		}
		srfWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The list must be non-null, because its size is read here.
		fieldsPanel.addComponent(new JLabel(res.getString("lblItems") + " " + uniqueItems.size()), 1, 1);
		fieldsPanel.addComponent(new JLabel(res.getString("lblNewWearer")), 2, 1);
		fieldsPanel.addComponent(srfWearer, 2, 2);
		// Shown from the constructor, after all fields are set.
		showDialog();
	}

	/** Hook: refreshes the caller's view after the move. */
	protected void refresh() {
	}

	/**
	 * Returns false when no target is chosen. Otherwise it sends the primary IDs of all the items
	 * in list order.
	 */
	@Override
	public boolean actionOk() {
		WearerEmployment target = (WearerEmployment) srfWearer.getPersistentObject();
		if (target == null) {
			return false;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (Object o : uniqueItems) {
			ids.add(((UniqueItem) o).getPrimaryID());
		}
		try {
			ProxyAppServer.getInstance().getScanMgr().moveUniqueItems(ids, target.getID(), false);
			// Called only after the server call returns without an exception. The result is true
			// either way once it runs.
			refresh();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
