/*
 * Shows the defined sort batches in a modeless dialog, read once from the delivery manager into a
 * table panel. The table uses SortBatchDefinitionTableModel for its columns. The constructor
 * builds and sizes the dialog but does not show it, so the caller makes it visible.
 */
package obvatia.forms.scan;

import obvatia.bl.delivery.SortBatch;
import obvatia.models.delivery.SortBatchDefinitionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JDialog;

/**
 * Control of the sort batches at the inscan: the sort batches defined are listed with their
 * colours, so the operator can see where items are sorted.
 */
public class SortBatchControlDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public SortBatchControlDialog(Frame parentFrame) {
		// The false makes the dialog modeless, so the inscan window stays usable while it is open.
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleSortBatchControl"), false);
		JABSTablePanel table = new JABSTablePanel(false, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public Collection getCollection(SelectionCriteria conditions) throws Exception {
				// Null criteria are replaced by empty ones, so every sort batch is read.
				return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(
						conditions == null ? new SelectionCriteria() : conditions, SortBatch.class);
			}

			@Override
			protected IABSTableModel initTableModel() {
				return new SortBatchDefinitionTableModel();
			}
		};
		// The rows are read before pack, so the dialog is sized with the table already filled.
		table.populate();
		getContentPane().add(table, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(parentFrame);
	}

	/**
	 * Disposes the dialog and always reports it as closed.
	 */
	public boolean actionClose() {
		dispose();
		return true;
	}
}
