/*
 * Lists garment batches of the current business unit in a modal dialog and returns the one picked.
 * The constructor loads the batches with a status chosen from the type argument and builds the
 * list. showSelectionDialog blocks until the dialog closes and returns whatever actionOk stored
 * when OK was pressed.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.GarmentBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Chooses a garment batch of the business unit: for the inscan (type 0) an open batch, for the
 * outscan (type 1) a closed one.
 */
public class SelectGarmentBatchDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<GarmentBatch> batches = new DefaultListModel<GarmentBatch>();
	private final JList<GarmentBatch> lstBatches = new JList<GarmentBatch>(batches);
	/**
	 * Set only in actionOk, so it stays null when the dialog is closed with Cancel.
	 */
	private GarmentBatch selected;

	public SelectGarmentBatchDialog(Frame parentFrame, int accessLevel, int type) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleSelectGarmentBatch"));
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Type 0 asks for batch status 0; any other type, not just 1, asks for status 1.
			sc.addCondition("batchStatus", 1, Integer.valueOf(type == 0 ? 0 : 1), 9);
			sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
			for (Object o : ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, GarmentBatch.class)) {
				batches.addElement((GarmentBatch) o);
			}
		} catch (Exception e) {
			// When the read fails, the error is reported and the dialog still opens with an empty
			// list.
			ExceptionHandler.handle(e);
		}
		lstBatches.setCellRenderer((list, value, index, isSelected, focus) -> {
			// Shows the batch number, followed by the remark after a space when there is one.
			JLabel label = new JLabel(value.getGarmentBatchNumber() + (value.getRemark() == null ? "" : " " + value.getRemark()));
			// The label is opaque only when its row is selected, so the selection colour shows for
			// that row alone.
			label.setOpaque(isSelected);
			label.setBackground(list.getSelectionBackground());
			return label;
		});
		// The list is disabled only when the access level is 1 and there are no batches. For
		// example, level 1 with no batches gives false, level 1 with three batches gives true, and
		// level 2 with none also gives true.
		lstBatches.setEnabled(accessLevel != 1 || batches.size() > 0);
		fieldsPanel.addComponent(new JScrollPane(lstBatches), 1, 1);
	}

	/** Shows the dialog and returns the batch chosen; null when cancelled. */
	public GarmentBatch showSelectionDialog() {
		// The dialog is application-modal, so this returns only once it is disposed.
		showDialog();
		return selected;
	}

	@Override
	public boolean actionOk() {
		selected = lstBatches.getSelectedValue();
		// With no row selected, OK returns false and the dialog stays open.
		return selected != null;
	}
}
