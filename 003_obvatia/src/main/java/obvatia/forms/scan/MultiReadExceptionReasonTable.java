/*
 * Lets a user maintain exception reason records in a four-column grid. populate passes the
 * selection criteria to genericGetAll on the scan manager. Rows are edited in an inner
 * JDataEntryDialog that shares the table model and shows a JMultiReadExceptionReason form. When
 * that dialog closes, the grid is reloaded if the close succeeded, and the previously selected row
 * is selected again.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadExceptionReason;
import obvatia.models.scan.MultiReadExceptionReasonTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadExceptionReasonTable extends JABSTablePanel {
	/**
	 * Package-private so the inner dialog can read titles from it.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadExceptionReason_Res");

	public MultiReadExceptionReasonTable(Frame parent) {
		super(true, 98);
		setTitle(res.getString("Multi_Read_Exception_Reason1")); 
		// Loads the grid right away with null criteria, which are forwarded unchanged to
		// genericGetAll.
		populate(null);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr()
				.genericGetAll(conditions, MultiReadExceptionReason.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets the panel's access level and the same table model, so edits act on the
		// rows shown here.
		return new MultiReadExceptionReasonDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadExceptionReasonTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Widths for the four model columns, 0 through 3.
		tcm.addColumn(new TableColumn(0, 50));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 200));
		tcm.addColumn(new TableColumn(3, 210));
		return tcm;
	}
	/**
	 * An inner class, so it can reach the outer panel's res, table and tablePanel.
	 */
	private class MultiReadExceptionReasonDialog extends JDataEntryDialog {

		public MultiReadExceptionReasonDialog(int accessLevel,
				IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(MultiReadExceptionReasonTable.this.res.getString("Multi_Read_Exception_Reason"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JMultiReadExceptionReason();
		}

		@Override
		public boolean actionClose() {
			// The row is read before closing because the reload that follows can reset the
			// selection.
			int row = table.getSelectedRow();
			boolean ret = super.actionClose();
			if (ret)
				tablePanel.populate();
			// This runs even when closing fails. If no row was selected, row is -1, which the grid's
			// setRowSelectionInterval ignores.
			table.setRowSelectionInterval(row, row);
			return ret;
		}
	}
}
