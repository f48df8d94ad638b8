/*
 * Table panel listing the NonUniqueItem records of one wearer inventory, fetched through the scan
 * manager, with column 0 as a mark drawn as an icon. Rows are marked by Mark all (Ctrl+A), Unmark
 * all (Ctrl+U) or by SPACE, which toggles the selected rows. The SPACE handler raises
 * stopEditingForSpaceSelection so that the custom cell editor's stopCellEditing skips writing its
 * own value back once, then clears the flag. populate(wi) builds the selection criteria and hands
 * them to the inherited populate, which reaches getCollection.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.models.scan.NonUniqueItemsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDefaultCellEditor;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table containing the items that can be returned to stock.
 */
public class NonUniqueItemsTable extends JABSTablePanel {
	
	/**
	 * Only getButtonsToolBarSpecial and createAddToolPanel assign this bundle, yet the
	 * constructor's setTitle reads it. One of them must therefore have run before that line.
	 */
	private ABSResourceBundle res;
	
	private JABSButton btnMarkAll;
	private JABSButton btnUnMarkAll;
	
	/**
	 * Filled by createAddToolPanel through the setter and exposed by the getter for showing the
	 * count of marked items.
	 */
	private JABSRedisplayField txtNrItemsSelected;
	
	// when the SPACE key marks/unmarks all selected rows, the edited cell must not be
	// written again by setValueAt when the editing stops
	private boolean stopEditingForSpaceSelection = false;
	

	public NonUniqueItemsTable(JABSPresentationObject parentDataEntryForm) {
		
		super(false, 32);

		setTitle(res.getString("titleGarments_per_Wearer"));
		
		setAccessLevel(parentDataEntryForm.getAccessLevel());

		setParentPresentationObject(parentDataEntryForm);

		setDisplayCounterInStatusBar(false);
		
		// Multiple-interval selection lets SPACE toggle rows that are not adjacent.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		table.setNextRowWhenStopEdit(false);
		
		table.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				
				// The rows are toggled first; the flag then tells the next stopCellEditing not to
				// overwrite the cell being edited with the editor's stale value.
				if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					
					actionMarkAllSelected();
					stopEditingForSpaceSelection = true;
					
				}
				
			}
		});
		
	}

	protected void refreshToolbar() {
		
		super.refreshToolbar();

		// Mark all and Unmark all are enabled only when there are rows. The buttons must already
		// exist, so getButtonsToolBarSpecial has to have run before this method.
		boolean gridFilled = tableModel.getRowCount() != 0 ;
		btnMarkAll.setEnabled(gridFilled);
		btnUnMarkAll.setEnabled(gridFilled);
		
	}
	
	public void deleteRecord(long idObject) throws Exception {	}

	public void setCurrentSelectionCriteria(SelectionCriteria currentSelectionCriteria) {
		this.currentSelectionCriteria = currentSelectionCriteria;
	}

	/**
	 * The wearerInventory condition value is expected to be a Long. Without that condition, or
	 * with the id -1 that populate(null) passes, null is returned and the server is not called.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		long wiID = -1;
		if (conditions != null && conditions.getConditionForField("wearerInventory") != null)
			wiID = ((Long) conditions.getConditionForField("wearerInventory").value).longValue();
		Collection nuList = null;
		if (wiID != -1) {
			nuList = ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions, NonUniqueItem.class);
		}else 
			return null;
		return nuList;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}


	protected IABSTableModel initTableModel() {
		return new NonUniqueItemsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {

		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 150));
		tcm.addColumn(new TableColumn(5, 90));
		tcm.addColumn(new TableColumn(6, 90));

		return tcm;

	}
	
	public void populate(WearerInventory wi) {
		
		tableModel.removeAllRows();
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerInventory", 1, wi != null ? wi.getID() : -1L, 9);
		
		populate(sc);
		
	}
	
	
	/**
	 * Marks rows from the top for as long as their issue date is zero days from the first row's
	 * date, and stops at the first row that differs. With dates D1, D1, D2, D1, only rows 0 and 1
	 * are marked and the last row keeps its previous mark. Every row is written with a final
	 * argument of false, then the last marked row is written again with true, so whatever that
	 * flag triggers happens once per call rather than once per row.
	 */
	public void actionMarkAll() {
		
		int rows = tableModel.getRowCount();
		Date issueDate = null;
		
		if (rows > 0)
			// only the rows sharing the issue date of the first row are marked
			issueDate = ((NonUniqueItem) tableModel.getObjectAt(0)).getIssueDate();
		
		int lastRow = -1;
		
		for (int i = 0; i < rows; i++) {
			
			// If the first row has no issue date, nothing breaks the loop and every row is marked.
			if (issueDate != null && ABSUtil.getDaysBetween(issueDate, ((NonUniqueItem) tableModel.getObjectAt(i)).getIssueDate()) != 0)
				break;
			
			((NonUniqueItemsTableModel) tableModel).setValueAt(true, i, 0, false);
			
			lastRow = i;
			
		}
		
		if (lastRow > -1) {
			
			((NonUniqueItemsTableModel) tableModel).setValueAt(true, lastRow, 0, true);
			
		}
		
		table.repaint();
		
	}
	
	/**
	 * Clears every row without any date filter, using the same pattern of writing each row with
	 * false and then the last row again with true.
	 */
	public void actionUnMarkAll() {
		
		int rows = tableModel.getRowCount();
		
		int lastRow = -1;
		
		for (int i = 0; i < rows; i++) {
			
			((NonUniqueItemsTableModel) tableModel).setValueAt(false, i, 0, false);
			
			lastRow = i;
			
		}
		
		if (lastRow > -1) {
			
			((NonUniqueItemsTableModel) tableModel).setValueAt(false, lastRow, 0, true);
			
		}
		
		table.repaint();
		
	}

	
	/*
	 * Toggles the mark of the selected rows: if all of them are marked they get unmarked,
	 * otherwise all of them get marked.
	 */
	public void actionMarkAllSelected() {
	
		// The selected indices are view rows; each is converted to a model row before the model is
		// read or written.
		int[] selectedRows = table.getSelectedRows();
		int crtRow = 0;
		int nrItemsMarked = 0;
		boolean allSelectedMarked = false;
		
		for (int i = 0; i < selectedRows.length; i++) {
			
			NonUniqueItem nuItem = (NonUniqueItem) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
			
			if (nuItem.isSelected())
				nrItemsMarked++;
		
		}
		
		// For example, with 3 rows selected of which 2 are marked, all 3 get marked; with all 3
		// marked, all 3 get unmarked. With nothing selected the test is 0 == 0, but the loop below
		// does nothing.
		allSelectedMarked = (nrItemsMarked == selectedRows.length);
		
		for (int i = 0; i < selectedRows.length; i++) {

			crtRow = table.convertViewRowToModelRow(selectedRows[i]);

			tableModel.setValueAt(allSelectedMarked ? false : true, crtRow, 0);

		}
		
	}
	
	/**
	 * Also loads the bundle that the constructor's title needs. Each button works both by click
	 * and by a keystroke bound in the input map of the focused window.
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		
		res = ABSResourceBundle.getBundle("ReturnToStock_Res");
		
		ArrayList listToolBar = new ArrayList();

		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setToolTipText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("markall") {
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		};
		// The true argument makes Ctrl+A fire on key release, anywhere in the focused window.
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true), 
				"markall");
		// The action-map key is the action's name, "markall", which matches the input-map entry
		// above.
		btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
		btnMarkAll.addActionListener(ev -> actionMarkAll());
		listToolBar.add(btnMarkAll);

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setTABTraverseable(false);		
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		};
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true), 
				"unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(ev -> actionUnMarkAll());
		listToolBar.add(btnUnMarkAll);
		
		return listToolBar;
		
	}

	protected void configureTable() {
		
		// The same icon is used by the editor and the renderer, so a marked cell looks the same
		// whether or not it is being edited.
		ImageIcon selIcon = ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/ApplyHot.gif");
		
		JABSCheckBox editor = new JABSCheckBox() {
			
			// Keeps the icon in step with the checked state, since the editor shows the icon as
			// its mark.
			public void setSelected(boolean val) {
				
				super.setSelected(val);
				
				if(val) {
					
					this.setIcon(selIcon);
					
				} else {
					
					this.setIcon(null);
					
				}
				
			}
			
		};
		
		editor.setHorizontalAlignment(SwingConstants.CENTER);
		
		table.setCellEditor(0, new ABSDefaultCellEditor(editor) {

			// Writes the editor value back unless SPACE has just toggled the rows, clears that
			// flag, and removes the editor. A "text" property change is fired only when the value
			// differs from the one read before the write.
			public boolean stopCellEditing() {

				TableCellEditor editor = table.getCellEditor();

				if (editor != null) {

					Object value = editor.getCellEditorValue();
					
					int editingRow = table.getEditingRow();
					int editingColumn = table.getEditingColumn();

					// Read before the write so that the change test below compares against the
					// previous value.
					Object oldValue = table.getValueAt(editingRow, editingColumn);
					
					if (!stopEditingForSpaceSelection)
						table.setValueAt(value, editingRow, editingColumn);
					
					stopEditingForSpaceSelection = false;

					table.removeEditor();

					// An empty value replacing a null cell counts as no change, so no property
					// change is fired.
					if (value != null && oldValue == null && value.toString().equals("")) {

						return true;

					}

					if (value != null && !value.equals(oldValue)) {

						NonUniqueItemsTable.this.firePropertyChange("text", false, true);

					}

				}

				return true;

			}

		});

		table.setCellRenderer(0, new DefaultTableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int column) {

				// The renderer is given "" so it draws no text and only the icon shows the mark.
				DefaultTableCellRenderer comp = (DefaultTableCellRenderer) super.getTableCellRendererComponent(table, "", isSelected,
						hasFocus, row, column);

				comp.setHorizontalAlignment(SwingConstants.CENTER);

				if (value != null) {
					
					// A non-null value in column 0 must be a Boolean or the cast throws.
					boolean bSel = (Boolean)value;
					
					if (bSel) {
						
						comp.setIcon(selIcon);
						
					} else  {
						
						comp.setIcon(null);
						
					}

				} else {

					comp.setIcon(null);

				}

				return comp;

			}

		});

	}
	
	protected void createAddToolPanel() {
		
		// The guard lets this run whether or not getButtonsToolBarSpecial has already loaded the
		// same bundle.
		if (res == null)
			res = ABSResourceBundle.getBundle("ReturnToStock_Res");
		
		addToolPanel = new JPanel();
		
		JLabel lblNrItemsSelected = new JLabel();
		lblNrItemsSelected.setText(res.getString("lblNrItemsSelected_Text"));
		// This local shadows the field; the setter below stores it in the field.
		JABSRedisplayField txtNrItemsSelected = new JABSRedisplayField();
		txtNrItemsSelected.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		setTxtNrItemsSelected(txtNrItemsSelected);
		
		addToolPanel.add(lblNrItemsSelected);
		addToolPanel.add(txtNrItemsSelected);

	}

	public void setTxtNrItemsSelected(JABSRedisplayField txtNrItemsSelected) {
		this.txtNrItemsSelected = txtNrItemsSelected;
	}

	public JABSRedisplayField getTxtNrItemsSelected() {
		return txtNrItemsSelected;
	}

}
