/*
 * Edits in memory the sizes held by a standard location for its product. Rows arrive only through
 * populate: getCollection returns null, actionRefreshGrid does nothing and no data entry dialog is
 * made. addAction asks for one of the sizes of the product selected in the parent form. It rejects
 * a size already present in a row not flagged 'D', adds a new row flagged 'I' and marks the parent
 * form as changed. refreshToolbar enables Add only while the parent's define-per-size check box is
 * selected.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.StandardLocationPerSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The sizes a standard location holds for its product, when the location is defined per size.
 * Sizes are added from the product's sizes and kept with the standard location; deleted sizes stay
 * in the list flagged 'D' until it is saved.
 */
public class StandardLocationPerSizeTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	/**
	 * The parent form supplies the selected product and the define-per-size check box, and is told
	 * when a size was added.
	 */
	private JStandardLocationPerProduct parentForm;

	/** True for a service location (location type 8). */
	private boolean isService;

	public StandardLocationPerSizeTable(JStandardLocationPerProduct parentForm) {
		super(true, 100);
		this.parentForm = parentForm;
		setParentPresentationObject(parentForm);
		setAccessLevel(parentForm.getAccessLevel());
		setTitle(res.getString("titleSizes"));
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No dialog edits these rows; sizes are added only through addAction.
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new StandardLocationPerSizeModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 250));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/** The rows come only from populate. */
	public void actionRefreshGrid() {
	}

	public void setIsService(boolean isService) {
		this.isService = isService;
	}

	public void populate(ArrayList data) {
		((ABSPOChildTableModel) tableModel).populate(data);
		// The toolbar is refreshed after the rows are replaced, so Add follows the check box
		// again.
		refreshToolbar();
	}

	/** Sizes can be added only while the location is defined per size. */
	public void refreshToolbar() {
		super.refreshToolbar();
		// parentForm is assigned only after the super constructor returns, so these checks let the
		// method run before then. The and-condition never enables an Add button the super class
		// has disabled.
		if (btnAdd != null && parentForm != null && parentForm.cbDefinePerSize != null)
			btnAdd.setEnabled(btnAdd.isEnabled() && parentForm.cbDefinePerSize.isSelected());
	}

	/** Asks for one of the product's sizes and adds it, once per size. */
	protected void addAction() {
		// Without a product there are no sizes to offer, so the user is told and nothing is added.
		if (parentForm.srfProduct.getSelectedProduct() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgSelectProductFirst"));
			return;
		}
		ArrayList sizes = null;
		try {
			sizes = ProxyAppServer.getInstance().getProductMgr()
					.getAllSizeDefinitionsForProduct(parentForm.srfProduct.getSelectedProduct().getID());
		} catch (Exception ex) {
			// A failed size lookup is reported and nothing is added.
			ExceptionHandler.handle(ex);
			return;
		}
		// A null size list gives an empty combo box; its selection is then null, and the method
		// returns below.
		JComboBox cmbSize = new JComboBox(sizes == null ? new Object[0] : sizes.toArray());
		cmbSize.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Sizes are shown as code and description; code 42 with description Regular shows
				// "42 Regular".
				Object text = value instanceof SizeDefinition
						? ((SizeDefinition) value).getCode() + " " + ((SizeDefinition) value).getDescription() : value;
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		int option = JOptionPane.showConfirmDialog(this, cmbSize, res.getString("msgSelectSize"), JOptionPane.OK_CANCEL_OPTION);
		SizeDefinition size = (SizeDefinition) cmbSize.getSelectedItem();
		// Cancel, or no size chosen, adds nothing.
		if (option != JOptionPane.OK_OPTION || size == null)
			return;
		ArrayList rows = tableModel.getDataArray();
		if (rows != null) {
			for (Iterator it = rows.iterator(); it.hasNext();) {
				StandardLocationPerSize s = (StandardLocationPerSize) it.next();
				// Sizes are compared by ID. Rows flagged 'D' are skipped, so a size deleted
				// earlier can be added again as a new row, while a size in a row flagged 'I'
				// counts as present.
				if (s.getDbFlag() != 'D' && s.getSizeDefinition() != null && s.getSizeDefinition().getID() == size.getID()) {
					JOptionPane.showMessageDialog(this, res.getString("msgSizeAlreadyAdded"));
					return;
				}
			}
		}
		StandardLocationPerSize s = new StandardLocationPerSize();
		s.setSizeDefinition(size);
		// The new row gets flag 'I' and holds only its size; the duplicate check above treats it
		// as present.
		s.setDbFlag('I');
		try {
			tableModel.addObject(s);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		// The parent is marked as changed, and the toolbar and row counter are updated to include
		// the new row.
		parentForm.setSomethingChanged(true);
		refreshToolbar();
		displayCounter();
	}

	/** Size code and description. */
	public class StandardLocationPerSizeModel extends ABSPOChildTableModel {

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			// res is set by a field initializer, which runs only after the super constructor. If
			// column names are requested during that constructor, res is still null, so it is
			// loaded here.
			if (StandardLocationPerSizeTable.this.res == null)
				StandardLocationPerSizeTable.this.res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
			switch (col) {
			case 0: return StandardLocationPerSizeTable.this.res.getString("colSizeCode");
			case 1: return StandardLocationPerSizeTable.this.res.getString("colSizeDescription");
			default: return null;
			}
		}

		public Class getColumnClass(int col) {
			return String.class;
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			SizeDefinition size = ((StandardLocationPerSize) poChild).getSizeDefinition();
			// A row without a size shows empty cells.
			if (size == null)
				return null;
			switch (col) {
			case 0: return size.getCode();
			case 1: return size.getDescription();
			default: return null;
			}
		}

		public boolean isCellEditable(int row, int col) {
			// Cells are read-only; sizes change only by adding or deleting rows.
			return false;
		}
	}
}
