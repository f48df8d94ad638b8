/*
 * Shows the StandardLocationPerProduct rows of a stockroom location; nothing is loaded from the
 * server, since getCollection returns null. actionRefreshGrid reloads the rows from the parent
 * object's products when that parent is a StockRoomLocation. Opening a row shows a
 * StandardLocationPerProductDialog with a JStandardLocationPerProduct form, and that dialog is
 * given this table's model. The model derives display text from each row: the stock type from its
 * customer, the grade text from a letter and the per-size flag from whether it has sizes.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The products that have a stockroom location as their standard location. Rows are added and
 * changed in the standard location dialog and kept with the location.
 */
public class StandardLocationProductsTable extends JABSTablePanel implements ListSelectionListener {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	public StandardLocationProductsTable(JABSPresentationObject parentDataEntryForm) {
		super(true, 103);
		setParentPresentationObject(parentDataEntryForm);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setTitle(res.getString("tabStandard_Location"));
		table.getSelectionModel().addListSelectionListener(this);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog is given this table's model.
		return new StandardLocationPerProductDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new StandardLocationProductsModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Eight columns, matching getColumnCount; the second argument is the column width.
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 110));
		tcm.addColumn(new TableColumn(3, 180));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 90));
		tcm.addColumn(new TableColumn(6, 60));
		tcm.addColumn(new TableColumn(7, 60));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	/** The rows come from the location, not from getCollection. */
	public void actionRefreshGrid() {
		// When the parent object is not a StockRoomLocation, for example when it is null, the rows
		// are left unchanged.
		if (getParentObject() instanceof StockRoomLocation)
			populate(((StockRoomLocation) getParentObject()).getAllProducts());
	}

	public void populate(ArrayList data) {
		((ABSPOChildTableModel) tableModel).populate(data);
	}

	public void valueChanged(ListSelectionEvent e) {
	}

	/** Product, stock type, customer, priority, allowed grade, active and per size. */
	public class StandardLocationProductsModel extends ABSPOChildTableModel {

		public int getColumnCount() {
			return 8;
		}

		public String getColumnName(int col) {
			// As in the size table, res may still be null while the super constructor runs,
			// because it is set by a field initializer; it is loaded here in that case.
			if (StandardLocationProductsTable.this.res == null)
				StandardLocationProductsTable.this.res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
			ABSResourceBundle r = StandardLocationProductsTable.this.res;
			switch (col) {
			case 0: return r.getString("colProductCode");
			case 1: return r.getString("colProductDescription");
			case 2: return r.getString("colStockType");
			case 3: return r.getString("colCustomer");
			case 4: return r.getString("colPriority");
			case 5: return r.getString("colAllowedGrade");
			case 6: return r.getString("colActive");
			case 7: return r.getString("colDefinePerSize");
			default: return null;
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			// Column 4 is an Integer and columns 6 and 7 are Boolean; every other column is text.
			case 4: return Integer.class;
			case 6:
			case 7: return Boolean.class;
			default: return String.class;
			}
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			StandardLocationPerProduct slp = (StandardLocationPerProduct) poChild;
			ABSResourceBundle r = StandardLocationProductsTable.this.res;
			switch (col) {
			case 0: return slp.getProduct() != null ? slp.getProduct().getCode() : null;
			case 1: return slp.getProduct() != null ? slp.getProduct().getDescription() : null;
			case 2:
				// A row without a customer is laundry stock; a row with a customer is
				// customer-owned or customer-related stock, depending on isCustomerOwned.
				if (slp.getCustomer() == null)
					return r.getString("LaundryStock");
				return r.getString(slp.isCustomerOwned() ? "CustomerOwnedStock" : "CustomerRelatedStock");
			// The customer cell shows number and name, so customer 1005 named North shows "1005
			// North".
			case 3: return slp.getCustomer() != null ? slp.getCustomer().getNumber() + " " + slp.getCustomer().getName() : null;
			case 4: return slp.getPriority();
			case 5:
				// N new, U used, B both; any other letter is defect, as the dialog stores it.
				String grade = slp.getAllowedGrade();
				// A null grade matches none of the letters, so it also shows as defect.
				return r.getString("N".equals(grade) ? "GradeNew" : "U".equals(grade) ? "GradeUsed"
						: "B".equals(grade) ? "GradeBoth" : "GradeDefect");
			case 6: return slp.isActive();
			// True when the product has at least one size; a null or empty size list gives false.
			case 7: return slp.getAllSizes() != null && !slp.getAllSizes().isEmpty();
			default: return null;
			}
		}

		public boolean isCellEditable(int row, int col) {
			// Cells are read-only; rows are changed through the dialog.
			return false;
		}
	}

	public class StandardLocationPerProductDialog extends JDataEntryDialog {

		public StandardLocationPerProductDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model);
			setTitleForm(StandardLocationProductsTable.this.res.getString("titleStandard_Location_per1"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JStandardLocationPerProduct();
		}
	}
}
