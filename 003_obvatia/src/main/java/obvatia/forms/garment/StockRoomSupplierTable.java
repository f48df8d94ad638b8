/*
 * Keeps a stockroom's supplier links in a grid whose rows come from the parent stockroom and are
 * written back when the stockroom is saved. Each row carries a database flag: rows added here get
 * 'I' and edited rows that were not new get 'U', which tells the save what to insert or update.
 * The inner model reads every shown value through the row's Supplier, so a row without one shows
 * empty cells. Only the buyer code can be typed into the grid.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.forms.product.SupplierComboBox;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The suppliers of a stockroom, kept in the grid and saved with the stockroom. Adding picks a
 * supplier; every change fires the "suppliers" property so the form refreshes its supplier combos.
 */
public class StockRoomSupplierTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	/**
	 * The access level is copied from the parent form, so the grid's edit rights follow that form.
	 */
	public StockRoomSupplierTable(JABSPresentationObject parentDataEntryForm) {
		super(true, 97);
		setParentPresentationObject(parentDataEntryForm);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setTitle(res.getString("Suppliers"));
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new StockRoomSupplierModel();
	}

	/**
	 * Widths by model column: supplier number 90, name 250, type 90, buyer code 100.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 100));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/** The rows come from the stockroom, not from getCollection. */
	public void actionRefreshGrid() {
		// With no parent stockroom set, the grid keeps its current rows.
		if (getParentObject() != null)
			populate(((StockRoom) getParentObject()).getAllSuppliers());
	}

	public void populate(ArrayList data) {
		((ABSPOChildTableModel) tableModel).populate(data);
		// The old value is null, so listeners get the event even when the list is unchanged,
		// because property change support only skips events whose old and new values are equal and
		// non-null.
		firePropertyChange("suppliers", null, tableModel.getDataArray());
	}

	/** Asks for a supplier and adds it as a new row, once per supplier. */
	protected void addAction() {
		SupplierComboBox cmbSupplier = SupplierComboBox.createComboBox();
		cmbSupplier.refresh(true);
		int option = JOptionPane.showConfirmDialog(this, cmbSupplier, res.getString("msgSelectSupplier"),
				JOptionPane.OK_CANCEL_OPTION);
		// The selection is read before the cancel check but is used only after OK; an empty combo
		// gives null and nothing is added.
		Supplier supplier = (Supplier) cmbSupplier.getSelectedItem();
		if (option != JOptionPane.OK_OPTION || supplier == null)
			return;
		ArrayList rows = tableModel.getDataArray();
		if (rows != null) {
			// Suppliers are matched by ID; rows flagged 'D' do not count, so a supplier whose row
			// carries that flag can be picked again.
			for (Iterator it = rows.iterator(); it.hasNext();) {
				StockRoomSupplier srs = (StockRoomSupplier) it.next();
				if (srs.getDbFlag() != 'D' && srs.getSupplier() != null && srs.getSupplier().getID() == supplier.getID()) {
					JOptionPane.showMessageDialog(this, res.getString("msgSupplierAlreadyAdded"));
					return;
				}
			}
		}
		StockRoomSupplier srs = new StockRoomSupplier();
		srs.setSupplier(supplier);
		srs.setStockroom((StockRoom) getParentObject());
		// 'I' marks the row as new; setValueAt keeps this flag, so editing the buyer code of a new
		// row still inserts it.
		srs.setDbFlag('I');
		// If the model rejects the row, the parent form is not marked changed and no event fires.
		try {
			tableModel.addObject(srs);
		} catch (Exception ex) {
			obvatia.util.ExceptionHandler.handle(ex);
			return;
		}
		if (getParentPresentationObject() != null)
			getParentPresentationObject().setSomethingChanged(true);
		firePropertyChange("suppliers", null, tableModel.getDataArray());
		// The toolbar and the record counter are refreshed to match the new row count.
		refreshToolbar();
		displayCounter();
	}

	protected void actionsAfterDelete() {
		firePropertyChange("suppliers", null, tableModel.getDataArray());
	}

	/** Supplier number, name, type and buyer code; only the buyer code is edited in the grid. */
	public class StockRoomSupplierModel extends ABSPOChildTableModel {

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			// res is null while the superclass constructor runs, because field initializers run
			// only after super(...) returns; this check covers any header lookup made during that
			// time.
			if (StockRoomSupplierTable.this.res == null)
				StockRoomSupplierTable.this.res = ABSResourceBundle.getBundle("StockRoom_Res");
			switch (col) {
			case 0: return StockRoomSupplierTable.this.res.getString("colSupplierNumber");
			case 1: return StockRoomSupplierTable.this.res.getString("colSupplierName");
			case 2: return StockRoomSupplierTable.this.res.getString("colSupplierType");
			case 3: return StockRoomSupplierTable.this.res.getString("colBuyerCode");
			default: return null;
			}
		}

		public Class getColumnClass(int col) {
			// Column 0 is Integer so it renders and sorts as a number, while the other columns are
			// text.
			return col == 0 ? Integer.class : String.class;
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			StockRoomSupplier srs = (StockRoomSupplier) poChild;
			Supplier supplier = srs.getSupplier();
			switch (col) {
			case 0: return supplier != null ? Integer.valueOf(supplier.getSupplierNumber()) : null;
			case 1: return supplier != null ? supplier.getName() : null;
			case 2:
				if (supplier == null)
					return null;
				// Supplier type 0 shows the "External" label and any other value shows "Internal".
				return StockRoomSupplierTable.this.res.getString(supplier.getSupplierType() == 0 ? "External" : "Internal");
			case 3: return srs.getBuyercode();
			default: return null;
			}
		}

		public boolean isCellEditable(int row, int col) {
			// Only the buyer code column is editable, and only when getAccessLevel() returns 0.
			return col == 3 && getAccessLevel() == 0;
		}

		public void setValueAt(Object value, int row, int col) {
			if (col != 3)
				return;
			StockRoomSupplier srs = (StockRoomSupplier) getObjectAt(row);
			// A null value clears the buyer code; any other value is stored as its toString().
			srs.setBuyercode(value == null ? null : value.toString());
			// A new row keeps 'I' and any other row becomes 'U'.
			if (srs.getDbFlag() != 'I')
				srs.setDbFlag('U');
			isAnythingEdited = true;
			if (getParentPresentationObject() != null)
				getParentPresentationObject().setSomethingChanged(true);
			// Only the edited row is repainted.
			fireTableRowsUpdated(row, row);
		}
	}
}
