/*
 * Lists the supplier products of one product, narrowed to one size when a size is given, and
 * filters them by supplier type. The caller's populate(int, Product, SizeDefinition) stores the
 * product and size and then runs the inherited populate(). getCollection queries the server with
 * the stored product and size and keeps only the rows that match the radio button filter in the
 * header panel. A change of the filter runs populate() again, so the query reruns with the same
 * product and size and the newly selected type.
 */
package obvatia.forms.garment;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The supplier products of one product and size, to choose a supplier from; the filter shows the
 * external suppliers (1), the internal ones (2) or all (3).
 */
public class SearchSupplierTable extends JABSTablePanel {

	/** the filter; made in createHeaderPanel, which runs inside the super constructor */
	ABSRBBtnGroup rbShowFilter;
	/**
	 * Null until populate(int, Product, SizeDefinition) is called; while it is null, getCollection
	 * returns null and makes no server call.
	 */
	private Product product;
	/**
	 * Optional; when it is null, the query covers every size of the product.
	 */
	private SizeDefinition sizeDefinition;

	public SearchSupplierTable(JABSPresentationObject parentDataEntryForm) {
		super(false, CONFIG_SHOW_COLUMNS);
		setParentPresentationObject(parentDataEntryForm);
	}

	protected void createHeaderPanel() {
		rbShowFilter = new SupplierTypeRBBtnGroup().createABSRBBtnGroup();
		// Starting on 3 shows every supplier type until the user picks another.
		rbShowFilter.setSelectedValue(3);
		// The listener is added after the initial value is set, so that first value does not
		// trigger a reload while the panel is still being built.
		rbShowFilter.addPropertyChangeListener("selectedValue", e -> populate());
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(rbShowFilter);
	}

	/** Shows the supplier products of the product and size. */
	public void populate(int requestedSupplierType, Product product, SizeDefinition sizeDefinition) {
		// These are stored before populate() because getCollection reads these fields, not the
		// criteria it is passed.
		this.product = product;
		this.sizeDefinition = sizeDefinition;
		populate();
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (product == null) {
			return null;
		}
		// The query conditions come only from the stored product and, when present, the stored
		// size.
		SelectionCriteria conditions = new SelectionCriteria();
		conditions.addCondition("selectForProductID", 1, Long.valueOf(product.getID()), 9);
		if (sizeDefinition != null) {
			conditions.addCondition("selectForSizeDefinitionID", 1, Long.valueOf(sizeDefinition.getID()), 9);
		}
		// The type filter is applied here in the client after the query. Value 3 keeps every row,
		// and 1 or 2 keeps only rows whose supplier has that type; rows without a supplier are
		// dropped unless the filter is 3. For example, filter 2 over suppliers of type 1, type 2
		// and none keeps only the type 2 row.
		int filter = rbShowFilter.getSelectedValue();
		ArrayList shown = new ArrayList();
		for (Object obj : ProxyAppServer.getInstance().getStockRoomMgr().getSupplierProduct(conditions)) {
			SupplierProduct sp = (SupplierProduct) obj;
			if (filter == 3 || (sp.getSupplier() != null && sp.getSupplier().getSupplierType() == filter)) {
				shown.add(sp);
			}
		}
		return shown;
	}

	protected IABSTableModel initTableModel() {
		return new SupplierProductTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// The model indices 0 to 4 follow the order of COLUMNS in the table model; the second
		// argument is the column width.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 200));
		tcm.addColumn(new TableColumn(4, 80));
		return tcm;
	}

	/** Supplier number and name, and the supplier's code, description and size of the product. */
	private static class SupplierProductTableModel extends ABSPOTableModel {

		/**
		 * The bundle is transient, so it is left out when the model is serialized.
		 */
		private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");
		private static final String[] COLUMNS = { "colSupplierNumber", "colSupplierName", "colSupplierProductCode",
				"colSupplierProductDescription", "colSupplierSizeCode" };

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int col) {
			return res.getString(COLUMNS[col]);
		}

		public Class getColumnClass(int col) {
			// Column 0 holds the supplier number as an Integer, so the table can render it as a
			// number; every other column is text.
			return col == 0 ? Integer.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			SupplierProduct sp = (SupplierProduct) getObjectAt(row);
			switch (col) {
				// A supplier product without a supplier gives empty number and name cells.
				case 0: return sp.getSupplier() == null ? null : Integer.valueOf(sp.getSupplier().getSupplierNumber());
				case 1: return sp.getSupplier() == null ? null : sp.getSupplier().getName();
				case 2: return sp.getSupplierProductCode();
				case 3: return sp.getSupplierProductDescription();
				// The default branch serves column 4, the supplier size code.
				default: return sp.getSupplierSizeCode();
			}
		}
	}

	/** The kinds of supplier shown: external, internal or all. */
	private static class SupplierTypeRBBtnGroup extends ABSRBBtnGroupModel {
		SupplierTypeRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Purchasing_Res");
			// These are the values getSelectedValue returns and getCollection compares with the
			// supplier type; the texts are in the same order.
			optionValues = new int[] { 1, 2, 3 };
			optionText = new String[] { res.getString("lblExternalSupplier"), res.getString("lblInternalSupplier"),
					res.getString("lblAllTypes") };
		}
	}
}
