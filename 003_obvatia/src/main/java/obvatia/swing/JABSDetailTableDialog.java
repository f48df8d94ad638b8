package obvatia.swing;

import obvatia.swing.table.IABSTableModel;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.table.TableColumnModel;

/**
 * Dialog with an editable table of detail rows, as {@link JABSDetailTablePanel} shows them: a
 * subclass gives the model, the columns, a new row and what deleting, saving and closing do.
 */
public abstract class JABSDetailTableDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected JABSTable table;
	protected IABSTableModel tableModel;
	private final JABSDetailTablePanel panel;

	public JABSDetailTableDialog(Frame owner) {
		super(owner, true);
		panel = new JABSDetailTablePanel(this, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			protected IABSTableModel initTableModel(int type) {
				return JABSDetailTableDialog.this.initTableModel();
			}

			@Override
			protected TableColumnModel initTableColumnModel() {
				return JABSDetailTableDialog.this.initTableColumnModel();
			}

			@Override
			protected void configureTable() {
				JABSDetailTableDialog.this.table = table;
				JABSDetailTableDialog.this.tableModel = tableModel;
				JABSDetailTableDialog.this.configureTable();
			}

			@Override
			protected Object createNewRow() {
				return JABSDetailTableDialog.this.createNewRow();
			}

			@Override
			protected void deleteRow(int modelIndex) throws Exception {
				JABSDetailTableDialog.this.deleteRow(modelIndex);
			}

			@Override
			protected void saveChanges() throws Exception {
				JABSDetailTableDialog.this.saveChanges();
			}

			@Override
			protected boolean validateRows() {
				return JABSDetailTableDialog.this.validateRows();
			}

			@Override
			protected void closeWindow() {
				closeDialog();
			}
		};
		setSize(900, 300);
	}

	protected abstract IABSTableModel initTableModel();

	protected abstract TableColumnModel initTableColumnModel();

	/** Hook: sets the editors and renderers of {@link #table}. */
	protected void configureTable() {
	}

	/** @return a new row, null when none may be added */
	protected abstract Object createNewRow();

	protected abstract void deleteRow(int modelIndex) throws Exception;

	protected abstract void saveChanges() throws Exception;

	protected abstract boolean validateRows();

	/** Hook: hides the dialog after save and exit or cancel. */
	protected void closeDialog() {
		setVisible(false);
	}

	public void setTitleLabel(String title) {
		panel.setTitleLabel(title);
	}

	public void setAccessLevel(int accessLevel) {
		panel.setAccessLevel(accessLevel);
	}

	public void setDataArray(java.util.ArrayList dataArray) {
		panel.setDataArray(dataArray);
	}
}
