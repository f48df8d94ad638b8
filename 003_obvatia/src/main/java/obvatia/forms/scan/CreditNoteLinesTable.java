/*
 * Shows the lines of a work order in a five-column grid: product code, size code, quantity filled,
 * quantity to be credited and quantity returned. populate(WorkOrder) puts the order's lines
 * straight into the table model. getCollection hands back that same model data, so a reload
 * through the superclass shows what was last set and does not call the server.
 */
package obvatia.forms.scan;

import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The lines of the work order whose items are returned for credit.
 */
public class CreditNoteLinesTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the bundle is loaded once for the class and shared by every instance and by
	 * RowModel.
	 */
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnCreditItems_Res");

	public CreditNoteLinesTable(JReturnCreditItems parent) {
		super(false, 0);
		setParentPresentationObject(parent);
		setTitle(res.getString("titleLines"));
	}

	/** Shows the lines of the work order. */
	public void populate(WorkOrder workOrder) {
		// A null order or a null line list gives an empty grid. Otherwise the lines are copied
		// into a new ArrayList, so the model holds its own list, not the order's collection.
		tableModel.setDataArray(workOrder == null || workOrder.getAllWorkOrderLines() == null ? new ArrayList() : new ArrayList(workOrder.getAllWorkOrderLines()));
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return tableModel.getDataArray();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RowModel();
	}

	private class RowModel extends ABSPOTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 5;
		}

		public Object getValueAt(int row, int col) {
			WorkOrderLine r = (WorkOrderLine) getObjectAt(row);
			// Guards against an empty slot in the model data. A missing product or size also shows
			// as an empty cell.
			if (r == null) {
				return null;
			}
			switch (col) {
			case 0: return r.getProduct() == null ? null : r.getProduct().getCode();
			case 1: return r.getSizeDefinition() == null ? null : r.getSizeDefinition().getCode();
			case 2: return r.getQuantityFilled();
			case 3: return r.getQuantityToBeCredited();
			case 4: return r.getQuantityReturned();
			default: return null;
			}
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colProduct");
			case 1: return res.getString("colSize");
			case 2: return res.getString("colQuantity");
			case 3: return res.getString("colQuantityToCredit");
			case 4: return res.getString("colQuantityReturned");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			switch (col) {
			case 2: return Integer.class;
			case 3: return Integer.class;
			case 4: return Integer.class;
			default: return String.class;
			}
		}
	}
}
