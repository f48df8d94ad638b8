/*
 * An abstract Swing action that moves selected unique items. Subclasses supply the parent frame,
 * the selected items and a refresh hook. actionPerformed runs actionMoveItems, which requires
 * every selected item to be a UniqueItemNonPool from one wearer inventory, with no item charged
 * for loss and none holding a replacement work order line. The first failed check shows a message
 * and stops. If the current plant has the CLEANROOMBATCHES module, the scan manager must also
 * report that none of the items is in a batch. Only then is a new MoveUniqueItemsDialog built, and
 * its refresh calls back into refreshAfterMove.
 */
package obvatia.swing.button;

import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.forms.scan.MoveUniqueItemsDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class MoveUniqueItemsAction extends AbstractAction {

	ABSResourceBundle res = ABSResourceBundle
			.getBundle("MoveUniqueItemsAction_Res");

	/**
	 * Keeps the last dialog so that a new move disposes the old one before building another.
	 */
	MoveUniqueItemsDialog dialogMoveUniqueItems;

	/**
	 * Used as the parent of every message box and of the move dialog.
	 */
	public abstract Frame getCurrentFr();

	protected void actionMoveItems() {
		// A null or empty selection returns quietly, with no message.
		ArrayList list = getItemsToMove();
		if (list == null || list.isEmpty())
			return;

		boolean ok = true;
		String errMsg = "";
		int i = 0;
		ArrayList uiForReplacement = new ArrayList(); // item code with wo
														// replacement line
		ArrayList uiForLOSS = new ArrayList(); // items with work order loss
												// line
		long prevWearerInventory = -1;
		// Holds the last accepted item; after the loop it supplies the wearer employment for the
		// dialog.
		UniqueItemNonPool uinp = null;
		ArrayList<UniqueItemNonPool> allUniqueItems = new ArrayList<>(); // all selected unique items
		// Stops at the first item that fails a check, so only that item's error message is shown.
		while (ok && i < list.size()) {
			Object obj = list.get(i++);

			// The classes are compared exactly, so a subclass of either class would not be caught
			// here.
			if ((obj.getClass() == NonUniqueItem.class)
					|| (obj.getClass() == RaggedItem.class)) {
				ok = false;
				errMsg = res.getString("msgMoveNonUniqueSelected");
			}
			if (ok) {
				uinp = (UniqueItemNonPool) obj;
				allUniqueItems.add(uinp);

			}
			// The first accepted item sets the reference inventory ID; -1 means it is not set yet.
			if (ok && prevWearerInventory == -1)
				prevWearerInventory = uinp.getWearerInventory().getID();
			// For example, items from inventories 7, 7 and 9 fail on the third item.
			if (prevWearerInventory != -1
					&& prevWearerInventory != uinp.getWearerInventory().getID()) {
				ok = false;
				errMsg = res.getString("msgMoveMoreWearerInventories");
			}
			if (ok && uinp.getReplacementWorkOrderLine() != null) {
				uiForReplacement.add(uinp.getPrimaryID());
			}
			if (ok && ((UniqueItemNonPool) obj).isChargedForLoss())
				uiForLOSS.add(uinp.getPrimaryID());

		}
		if (!ok) {
			JOptionPane.showMessageDialog(getCurrentFr(), errMsg);
			return;
		}
		// items charged for loss cannot be moved
		if (uiForLOSS != null && uiForLOSS.size() > 0) {
			StringBuffer hlp = new StringBuffer("");
			for (int k = 0; k < uiForLOSS.size(); k++)
				hlp.append((String) uiForLOSS.get(k)).append(
						(k < uiForLOSS.size() - 1) ? ", " : "");
			// The prefix key is chosen by count: one ID or several.
			errMsg = (uiForLOSS.size() == 1 ? res
					.getString("msgMoveReplacement1") : res
					.getString("msgMoveReplacement2"))
					+ " "
					+ hlp.toString()
					+ " "
					+ res.getString("msgMoveLoss3");
			JOptionPane.showMessageDialog(getCurrentFr(), errMsg);
			return;
		}

		// items with a replacement work order line cannot be moved
		if (uiForReplacement != null && uiForReplacement.size() > 0) {
			StringBuffer hlp = new StringBuffer("");
			for (int k = 0; k < uiForReplacement.size(); k++)
				hlp.append((String) uiForReplacement.get(k)).append(
						(k < uiForReplacement.size() - 1) ? ", " : "");
			// Works like the loss message, but ends with the replacement text.
			errMsg = (uiForReplacement.size() == 1 ? res
					.getString("msgMoveReplacement1") : res
					.getString("msgMoveReplacement2"))
					+ " "
					+ hlp.toString()
					+ " "
					+ res.getString("msgMoveReplacement3");
			JOptionPane.showMessageDialog(getCurrentFr(), errMsg);
			return;
		}
		
		try {

			// The batch check runs only when the current business unit's plant has this module.
			if (ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"CLEANROOMBATCHES")) {

				long[] searchIDs = allUniqueItems.stream()
						.map(el -> el.getID()).mapToLong(Long::longValue)
						.toArray();

				// A single server call checks all the IDs; a match on any one of them blocks the
				// whole move.
				if (ProxyAppServer.getInstance().getScanMgr()
						.isWearerInventoryInBatch("UNIQUEITEM_ID", searchIDs)) {
					JOptionPane.showMessageDialog(getCurrentFr(), res
							.getString("msgWearerInventoryInBatch"), res
							.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return;
				}

			}

			if (dialogMoveUniqueItems != null)
				dialogMoveUniqueItems.dispose();

			// The anonymous subclass sends the dialog's refresh to the subclass hook.
			dialogMoveUniqueItems = new MoveUniqueItemsDialog(getCurrentFr(),
					uinp.getWearerEmployment(), allUniqueItems) {
				@Override
				protected void refresh() {
					MoveUniqueItemsAction.this.refreshAfterMove();
				}
			};
		}

		catch (Exception e) {
			// Any exception from the server calls or from building the dialog goes to
			// ExceptionHandler, and no dialog is created.
			ExceptionHandler.handle(e);
		}

	}

	/**
	 * To be filled out after the move in order to refresh the selected tree.
	 */
	protected abstract void refreshAfterMove();

	/**
	 * Returns the selected items to be moved.
	 * 
	 * @return The items to be moved.
	 */
	protected abstract ArrayList<Object> getItemsToMove();

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event itself is not used.
		actionMoveItems();

	}

}
