/*
 * Lets the operator pick one of the open cleanroom batches of the current plant department, or
 * open AddTreatmentBatchJobDialog from a New button. The list holds the lightweight DTOs from the
 * search field. On OK the full CleanroomBatch is loaded by ID and stored in
 * LastTreatmentBatchContainer as the current batch. The dialog shows itself at the end of the
 * constructor, so when it is modal the constructor blocks until the dialog closes.
 */
package obvatia.forms.scan;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Chooses the treatment batch to scan into among the open batches of the plant department, or
 * starts a new one (AddTreatmentBatchJobDialog); the batch chosen becomes the current one.
 */
public class SelectTreatmentBatchJobDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	/** the status of an open treatment batch */
	private static final int STATUS_OPEN = 0;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final DefaultListModel<DTOCleanroomBatch> batches = new DefaultListModel<DTOCleanroomBatch>();
	private final JList<DTOCleanroomBatch> lstBatches = new JList<DTOCleanroomBatch>(batches);

	public SelectTreatmentBatchJobDialog(Component parent, boolean modal) {
		// A null parent gives a dialog with no owner; otherwise the owner is the window that holds
		// the parent component.
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent),
				ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleSelectTreatmentBatch"));
		// This overrides the application modality set by the base dialog: false makes the dialog
		// modeless and true makes it modal again.
		setModal(modal);
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("status", 1, Integer.valueOf(STATUS_OPEN), 9);
			sc.addCondition("plantDepartment", 1, Long.valueOf(ABSSettings.getCurrentPlantDepartment().getID()), 9);
			ArrayList<DTOCleanroomBatch> open = ProxyAppServer.getInstance().getOrsMgr().getCollectionForCleanroomBatchSearchField(sc);
			for (DTOCleanroomBatch b : open) {
				batches.addElement(b);
			}
		} catch (Exception e) {
			// A failed read is reported and the dialog still opens with an empty list.
			ExceptionHandler.handle(e);
		}
		lstBatches.setCellRenderer((list, value, index, selected, focus) -> new javax.swing.JLabel(
				value.getBatchNumber() + (value.getBatchCart() == null ? "" : " " + value.getBatchCart())));
		JABSButton btnNew = new JABSButton(res.getString("btnNewTreatmentBatch"));
		btnNew.addActionListener(e -> {
			// This dialog is disposed before AddTreatmentBatchJobDialog is created with it as
			// parent.
			dispose();
			new AddTreatmentBatchJobDialog(this);
		});
		fieldsPanel.addComponent(new JScrollPane(lstBatches), 1, 1);
		fieldsPanel.addComponent(btnNew, 2, 1);
		showDialog();
	}

	@Override
	public boolean actionOk() {
		// With no row selected, OK does nothing and the dialog stays open.
		DTOCleanroomBatch chosen = lstBatches.getSelectedValue();
		if (chosen == null) {
			return false;
		}
		try {
			// The DTO in the list is not the batch itself, so the full CleanroomBatch is loaded by
			// its ID before it becomes the current batch.
			LastTreatmentBatchContainer.getInstance().setBatch(
					ProxyAppServer.getInstance().getOrsMgr().genericLoad(chosen.getID(), CleanroomBatch.class));
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
