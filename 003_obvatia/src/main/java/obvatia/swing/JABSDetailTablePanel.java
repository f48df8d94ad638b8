package obvatia.swing;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSDeleteButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

/**
 * Editable table of the detail rows of one field (e.g. the discounts of a price), shown in its own
 * window: rows are added and deleted in the table, and kept with save and exit once they are
 * valid, or dropped with cancel. A subclass gives the model, the columns, a new row and what
 * deleting, saving and cancelling do.
 */
public abstract class JABSDetailTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	protected transient ABSResourceBundle resDialog = ABSResourceBundle.getBundle("Dialog_Res");

	protected JABSTable table;
	protected IABSTableModel tableModel;
	protected JABSButton btnAdd = new JABSAddButton(true);
	protected JABSButton btnDelete = new JABSDeleteButton(true);
	protected JABSButton btnSaveAndExit = new JABSSaveAndExitButton(true);
	protected JABSButton btnCancel = new JABSCancelButton(true);
	protected JABSFaddingLabel titleLabel = new JABSFaddingLabel();
	/** the logged on user */
	protected SysUserProfile currentUser;
	/** the window the table is shown in */
	protected Window parentFrame;
	private int accessLevel;

	/**
	 * Builds the table in the window; closing the window cancels.
	 *
	 * @param type the kind of rows, handed to {@link #initTableModel(int)}
	 */
	public JABSDetailTablePanel(JDialog parentFrame, int type) {
		super(new BorderLayout());
		this.parentFrame = parentFrame;
		currentUser = ProxyAppServer.getInstance().getSysUserProfile();
		tableModel = initTableModel(type);
		table = new JABSTable(tableModel, initTableColumnModel());
		configureTable();
		jbInit();
		if (parentFrame != null) {
			parentFrame.getContentPane().add(this, BorderLayout.CENTER);
			parentFrame.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			parentFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					actionCancel();
				}
			});
		}
		refreshToolbar();
	}

	private void jbInit() {
		btnAdd.addActionListener(e -> actionAdd());
		btnDelete.addActionListener(e -> actionDelete());
		btnSaveAndExit.addActionListener(e -> actionSaveAndExit());
		btnCancel.addActionListener(e -> actionCancel());
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				refreshToolbar();
			}
		});
		JPanel north = new JPanel(new BorderLayout());
		north.add(new JABSScrollableToolBar(Arrays.asList(btnSaveAndExit, btnCancel, btnAdd, btnDelete)),
				BorderLayout.NORTH);
		north.add(titleLabel, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** @return the model of the rows of this kind */
	protected abstract IABSTableModel initTableModel(int type);

	/** @return the columns shown */
	protected abstract TableColumnModel initTableColumnModel();

	/** Hook: sets the editors and renderers of the table. */
	protected void configureTable() {
	}

	/** @return a new row, null when none may be added */
	protected abstract Object createNewRow();

	/** Deletes the row at the model index; the subclass removes it from the model. */
	protected abstract void deleteRow(int modelIndex) throws Exception;

	/** Keeps the rows of the table. */
	protected abstract void saveChanges() throws Exception;

	/** Hook: the rows are dropped. */
	protected void cancelChanges() throws Exception {
	}

	/** @return whether all rows are valid; an invalid row has been shown to the user */
	protected abstract boolean validateRows();

	/** Enables the buttons after the access level and the selection. */
	protected void refreshToolbar() {
		boolean fullAccess = accessLevel == 0;
		btnAdd.setEnabled(fullAccess);
		btnDelete.setEnabled(fullAccess && table.getSelectedRow() >= 0);
		btnSaveAndExit.setEnabled(fullAccess);
	}

	/** Selects the cell and tells the user that it must be filled. */
	protected void handleMustBeFilledError(int viewRow, int viewColumn) {
		table.setRowSelectionInterval(viewRow, viewRow);
		table.setColumnSelectionInterval(viewColumn, viewColumn);
		JOptionPane.showMessageDialog(parentFrame, table.getColumnName(viewColumn) + " "
				+ resDialog.getString("msgShould_be_filled"), resDialog.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	}

	protected void actionAdd() {
		stopEditing();
		Object row = createNewRow();
		if (row == null) {
			return;
		}
		try {
			tableModel.addObject(row);
			int viewRow = table.convertModelRowToViewRow(tableModel.getRowCount() - 1);
			if (viewRow >= 0) {
				table.setRowSelectionInterval(viewRow, viewRow);
				table.editCellAt(viewRow, 0);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void actionDelete() {
		stopEditing();
		int viewRow = table.getSelectedRow();
		if (viewRow < 0) {
			return;
		}
		try {
			deleteRow(table.convertViewRowToModelRow(viewRow));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		refreshToolbar();
	}

	protected void actionSaveAndExit() {
		stopEditing();
		if (!validateRows()) {
			return;
		}
		try {
			saveChanges();
			closeWindow();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void actionCancel() {
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		try {
			cancelChanges();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		closeWindow();
	}

	/** Hook: hides the window. */
	protected void closeWindow() {
		if (parentFrame != null) {
			parentFrame.setVisible(false);
		}
	}

	private void stopEditing() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	/** Shows or hides the table with its window. */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (parentFrame != null) {
			parentFrame.setVisible(visible);
		}
	}

	public void setTitleLabel(String title) {
		titleLabel.setText(title);
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
		refreshToolbar();
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setDataArray(ArrayList dataArray) {
		tableModel.setDataArray(dataArray == null ? new ArrayList() : dataArray);
		refreshToolbar();
	}

	public IABSTableModel getTableModel() {
		return tableModel;
	}

	/** Releases the window. */
	public void actionDestroy() {
		if (table.isEditing()) {
			table.getCellEditor().cancelCellEditing();
		}
		if (parentFrame != null) {
			parentFrame.dispose();
		}
	}
}
