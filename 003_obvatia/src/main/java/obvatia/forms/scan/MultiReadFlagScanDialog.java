/*
 * A multi-read scan dialog for flag scanning that passes scanned items through unchanged. It
 * clears the server's multi-read scan cache after validation and again on close. Before closing,
 * it copies the batch grid's rows into the owning FlagScanForm. A panel event with operation 2
 * closes it, and printing is disabled.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.UniqueItemScanInfoMultiRead;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JPanel;

public class MultiReadFlagScanDialog extends MultiReadScanDialog {	
	/**
	 * Kept so the batch rows can be passed back to the form on close; it must be a FlagScanForm
	 * for loadParentGrid to succeed.
	 */
	private JPanel presentation;
	
	public MultiReadFlagScanDialog(Frame f, JPanel presentation) {
		// Passes null and 20 as the base dialog's third and fourth arguments.
		super(f, presentation, null, 20);
		this.presentation = presentation;
	}	
	@Override
	protected	UniqueItemScanInfoMultiRead[] transformCollectionDlg(UniqueItemScanInfoMultiRead[] items) {
		return items;
	}

	@Override
	protected void actionAfterValidateMultipleItemsDlg(UniqueItemScanInfoMultiRead[] items,
			boolean processItemsDuringValidation) {
		try {
			// A failure to clear the cache is only logged and does not stop validation handling.
			ProxyAppServer.getInstance().getScanMgr().clearUniqueItemScanInfoMultiReadCache();
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}
	@Override
	public void actionClose() {
		// The parent grid is filled before super.actionClose, while the batch table's model still
		// holds the scanned rows.
		loadParentGrid();
		super.actionClose();
		try {
			ProxyAppServer.getInstance().getScanMgr().clearUniqueItemScanInfoMultiReadCache();
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}
	/**
	 * Casts the presentation to FlagScanForm and the batch table to
	 * MultiReadFlagScanBatchContentsTable; any other type throws ClassCastException.
	 */
	public void loadParentGrid() {
		((FlagScanForm) presentation).populateGridWithMultireadScans(((MultiReadFlagScanBatchContentsTable) multiReadPanel.getBatchContentsTable()).getTableModel().getDataArray());
	}
	@Override
	protected boolean shouldEnablePrintButton() {		
		return false;
	}
	@Override
	public void generalPanelActionPerformed(GeneralMultiReadPanelActionEvent e) {	
		// operation 2 closes the dialog
		if(e.getOperation() == 2)
			actionClose();		
	}
}
