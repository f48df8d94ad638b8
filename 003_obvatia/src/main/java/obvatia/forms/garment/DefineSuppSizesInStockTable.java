package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The sizes of the product of the parent form, each with the stock definition the stockroom has
 * for it (for the form's owner) and its default supplier. A row is a list of 26 values laid out
 * as IStockRoomMgr.getSizesPerStockRoomDefineSupp returns them.
 */
public class DefineSuppSizesInStockTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

	private JDefineStockroomSuppPerProdSize parentForm;

	/** True when, for a product already in stock, the last load found sizes without a stock definition. */
	public boolean existSizesNotInStockForExistingProduct;

	public DefineSuppSizesInStockTable(JDefineStockroomSuppPerProdSize parentForm) {
		super(false, 98);
		this.parentForm = parentForm;
		setParentPresentationObject(parentForm);
		setAccessLevel(parentForm.getAccessLevel());
		setTitle(res.getString("Sizes_in_Stock"));
	}

	/** A size opens in the stock definition form with its supplier. */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SizeSupplierDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new DefineSuppSizesInStockModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(8, 70));
		tcm.addColumn(new TableColumn(9, 70));
		tcm.addColumn(new TableColumn(4, 70));
		tcm.addColumn(new TableColumn(5, 70));
		tcm.addColumn(new TableColumn(6, 70));
		tcm.addColumn(new TableColumn(7, 70));
		tcm.addColumn(new TableColumn(17, 80));
		tcm.addColumn(new TableColumn(10, 200));
		tcm.addColumn(new TableColumn(11, 80));
		return tcm;
	}

	/**
	 * The sizes of the form's product in the form's stockroom; none until both are known. In
	 * modify mode it also records whether some sizes have no stock definition yet.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		existSizesNotInStockForExistingProduct = false;
		if (parentForm == null || parentForm.stockroom == null || parentForm.getCurrentObject() == null)
			return null;
		long productID = ((obvatia.bl.garment.ProductPerStock) parentForm.getCurrentObject()).getProductID();
		ArrayList rows = ProxyAppServer.getInstance().getStockRoomMgr().getSizesPerStockRoomDefineSupp(
				parentForm.stockroom.getID(), productID, parentForm.laundryOwned, parentForm.customerRelatedID);
		if (getMode() == 2 && rows != null) {
			for (Iterator it = rows.iterator(); it.hasNext();) {
				if (!((Boolean) ((ArrayList) it.next()).get(1)).booleanValue())
					existSizesNotInStockForExistingProduct = true;
			}
		}
		return rows;
	}

	private class SizeSupplierDialog extends JDataEntryDialog {
		SizeSupplierDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleStock_Quantities_Per"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JStockQtyProdSizeSupplier();
		}

		/**
		 * The rows are lists of values: the sizes are read again. A definition not stored yet stays
		 * with the parent form, which stores it with the product.
		 */
		protected void updateChildFlagsAfterAction(boolean parentInModifyMode, boolean savFlagParent, PersistentObject po) {
			if (po.getID() <= 0)
				parentForm.setSomethingChanged(true);
			populate();
		}
	}

	/** The 26 columns of a row, all in the model; the column model picks the ones shown. */
	public class DefineSuppSizesInStockModel extends ABSDefaultTableModel {

		public DefineSuppSizesInStockModel() {
			if (res == null)
				res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
			addColumn("COLUMN_0", "productId", Long.class, true, null);
			addColumn("COLUMN_1", res.getString("colDefinedInStock"), Boolean.class, true, null);
			addColumn("COLUMN_2", res.getString("Size_Code"), String.class, true, null);
			addColumn("COLUMN_3", res.getString("colSequence"), Long.class, true, null);
			addColumn("COLUMN_4", res.getString("colMinQtyNew"), Long.class, true, null);
			addColumn("COLUMN_5", res.getString("colMaxQtyNew"), Long.class, true, null);
			addColumn("COLUMN_6", res.getString("colMinQtyUsed"), Long.class, true, null);
			addColumn("COLUMN_7", res.getString("colMaxQtyUsed"), Long.class, true, null);
			addColumn("COLUMN_8", res.getString("In_Stock"), Long.class, true, null);
			addColumn("COLUMN_9", res.getString("Reserved_Qty"), Long.class, true, null);
			addColumn("COLUMN_10", res.getString("Supplier"), String.class, true, null);
			addColumn("COLUMN_11", res.getString("colSupplierType"), String.class, true, null);
			addColumn("COLUMN_12", "customerOwned", String.class, true, null);
			addColumn("COLUMN_13", "customerId", Long.class, true, null);
			addColumn("COLUMN_14", "supplyChainDefinition", Long.class, true, null);
			addColumn("COLUMN_15", "consumptionType", Long.class, true, null);
			addColumn("COLUMN_16", "consumptionRanking", Long.class, true, null);
			addColumn("COLUMN_17", res.getString("colSupplierNumber"), Long.class, true, null);
			addColumn("COLUMN_18", res.getString("colLength"), String.class, true, null);
			addColumn("COLUMN_19", res.getString("colWidth"), String.class, true, null);
			addColumn("COLUMN_20", res.getString("colStandardLength"), Boolean.class, true, null);
			addColumn("COLUMN_21", "stockroomProductId", Long.class, true, null);
			addColumn("COLUMN_22", "sizeDefinitionId", Long.class, true, null);
			addColumn("COLUMN_23", "supplierId", Long.class, true, null);
			addColumn("COLUMN_24", "stockDefinitionPerItemId", Long.class, true, null);
			addColumn("COLUMN_25", "stockDefinitionPerItemId2", Long.class, true, null);
			// a row is opened by its size, as the size's form finds its definition
			setIdColumn(22);
		}

		/** The server already delivers each row as a list. */
		protected ArrayList mapObjectToRow(Object obj) {
			return (ArrayList) obj;
		}

		/** The supplier type is shown as external or internal, and a size without supplier shows no number. */
		public Object getValueAt(int row, int column) {
			ArrayList data = getRowData(row);
			if (column == 11) {
				Object type = data.get(11);
				if (type == null)
					return null;
				return res.getString(((Integer) type).intValue() == 0 ? "SupplierExternal" : "SupplierInternal");
			}
			if (column == 17 && Long.valueOf(0).equals(data.get(17)))
				return null;
			return data.get(column);
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
}
