package obvatia.forms.ors;

import obvatia.bl.product.PackContents;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The content lines of the OR pack being assembled, with the quantity each line asks for and the
 * quantity already assembled. The scan dialogs load it for one pack (product and unique item).
 */
public class OrPackContentsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private long productID = -1;
	private long uniqueItemID = -1;

	public OrPackContentsTable() {
		this(true);
	}

	/** @param populateOnOpen whether the grid loads its rows when it is first shown */
	public OrPackContentsTable(boolean populateOnOpen) {
		super(false, 0, false, true, populateOnOpen);
	}

	/** Sets the pack that populate() loads: its product and its unique item. */
	public void setFields(long productID, long uniqueItemID) {
		this.productID = productID;
		this.uniqueItemID = uniqueItemID;
	}

	@Override
	public void populate() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("productID", 1, Long.valueOf(productID), 9);
		sc.addCondition("uniqueItemID", 1, Long.valueOf(uniqueItemID), 9);
		populate(sc);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().getORPackContents(conditions);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ABSPOTableModel() {
			private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
			private final String[] names = { "colSequence", "colProductCode", "colProductDescription", "colSize", "colAmount",
					"colQtyAssembled" };

			public int getColumnCount() {
				return names.length;
			}

			public String getColumnName(int col) {
				return res.getString(names[col]);
			}

			public Class getColumnClass(int col) {
				return col == 0 || col >= 4 ? Integer.class : String.class;
			}

			public Object getValueAt(int row, int col) {
				PackContents pc = (PackContents) getObjectAt(row);
				if (pc == null) {
					return null;
				}
				switch (col) {
				case 0:
					return Integer.valueOf(pc.getSequenceNumber());
				case 1:
					return pc.getProduct() != null ? pc.getProduct().getCode() : null;
				case 2:
					return pc.getProduct() != null ? pc.getProduct().getDescription() : null;
				case 3:
					return pc.getSizeDefinition() != null ? pc.getSizeDefinition().getCode() : null;
				case 4:
					return Integer.valueOf(pc.getAmount());
				default:
					return Integer.valueOf(pc.getQtyAssembled());
				}
			}

			/** The scan dialogs set the quantities on the row's object; a set value redraws the row. */
			public void setValueAt(Object value, int row, int col) {
				fireTableRowsUpdated(row, row);
			}
		};
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 40));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 250));
		tcm.addColumn(new TableColumn(3, 60));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 60));
		return tcm;
	}

	@Override
	protected void configureTable() {
	}
}
