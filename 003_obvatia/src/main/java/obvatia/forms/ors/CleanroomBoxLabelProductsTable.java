/*
 * Shows and edits, for one cleanroom batch and one box number, how much of each product goes into
 * the box of the chosen distribution point. The batch is fixed at construction. Setting the
 * distribution point or changing the box number reloads the rows from the server, and the grid
 * stays empty until a distribution point is set. Quantities are edited in the third column of the
 * nested model, which flags the model as edited. Save sends every row to the server and then
 * reloads the rows.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The products of a cleanroom batch that go into one box of a distribution point, with the
 * quantity of each in the box; the quantities are saved with the Save button.
 */
public class CleanroomBoxLabelProductsTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private final long batchID;
	/**
	 * Not final, unlike batchID, because refreshBoxNumber switches the panel to another box of the
	 * same batch.
	 */
	private int boxNumber;
	private DistributionPoint distributionPoint;
	private JABSButton btnSave;

	public CleanroomBoxLabelProductsTable(CleanroomBoxLabelPrintingDialog dialog, long batchID, int boxNumber) {
		// Only the print option is configured, and there is no modify dialog (see
		// createDataEntryDialog).
		super(false, CONFIG_PRINT);
		this.batchID = batchID;
		this.boxNumber = boxNumber;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
		// Reloads the grid so it shows the box for the newly set distribution point.
		populate();
	}

	public void refreshBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
		populate();
	}

	/** @return the ID of the stored box shown, -1 for a box not stored yet */
	public long getCleanroomBatchBoxID() {
		// Returns the first row whose box has an ID above 0. Rows without a box, or with an ID of
		// 0 or less, count as not stored. With an empty grid the loop ends at once and -1 is
		// returned.
		for (Object row : getTableModel().getDataArray()) {
			CleanroomBatchPKBoxQty qty = (CleanroomBatchPKBoxQty) row;
			if (qty.getCleanroomBatchPKBox() != null && qty.getCleanroomBatchPKBox().getID() > 0) {
				return qty.getCleanroomBatchPKBox().getID();
			}
		}
		return -1;
	}

	/** @return whether quantities were changed and not saved */
	public boolean isEnableSaveButton() {
		return getTableModel().isAnythingEdited();
	}

	protected IABSTableModel initTableModel() {
		return new BoxQuantitiesTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// No data entry dialog: quantities are edited directly in the grid.
		return null;
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// With no distribution point there are no rows and no server call, which covers the time
		// before setDistributionPoint is first called.
		if (distributionPoint == null) {
			return new ArrayList();
		}
		return ProxyAppServer.getInstance().getOrsMgr().getProductsForBoxLabel(batchID, distributionPoint.getID(), boxNumber, false);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList<JABSButton> list = new ArrayList<JABSButton>();
		// Built when the base panel asks for its extra toolbar buttons, and kept in a field.
		btnSave = new JABSButton(true);
		btnSave.setText(ABSResourceBundle.getBundle("Buttons_Res").getString("btnSave"));
		btnSave.addActionListener(e -> actionSaveBox());
		list.add(btnSave);
		return list;
	}

	/** Stores the quantities of the box and shows it again as stored. */
	public void actionSaveBox() {
		// Ends an open cell edit first, so a quantity still being typed reaches the model before
		// the rows are sent; without this, that last edit would be left out.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		try {
			// All rows are sent, edited or not, in a new list copied from the model's data array.
			ProxyAppServer.getInstance().getOrsMgr().createOrUpdateBoxLabel(new ArrayList<CleanroomBatchPKBoxQty>(getTableModel().getDataArray()));
			// Reloading after the store shows the rows as the server now holds them; if the store
			// fails, the grid keeps the unsaved values.
			populate();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/** Product code and description, and the quantity in the box (editable). */
	private static class BoxQuantitiesTableModel extends ABSPOTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * transient: the bundle is not serialized with the model.
		 */
		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0: return res.getString("colProductCode");
			case 1: return res.getString("colProductDescription");
			case 2: return res.getString("colQuantity");
			default: return "";
			}
		}

		public Class getColumnClass(int col) {
			// Integer for the quantity column lets the grid edit and render it as a number; code
			// and description are text.
			return col == 2 ? Integer.class : String.class;
		}

		public boolean isCellEditable(int row, int col) {
			return col == 2;
		}

		public Object getValueAt(int row, int col) {
			CleanroomBatchPKBoxQty qty = (CleanroomBatchPKBoxQty) getObjectAt(row);
			switch (col) {
			// A row without a product shows an empty code and description instead of failing.
			case 0: return qty.getProduct() != null ? qty.getProduct().getCode() : null;
			case 1: return qty.getProduct() != null ? qty.getProduct().getDescription() : null;
			case 2: return qty.getQuantity();
			default: return null;
			}
		}

		public void setValueAt(Object value, int row, int col) {
			// Only a Number in the quantity column is taken, truncated to int (3.7 would become
			// 3). Other values are ignored and do not flag the model as edited.
			if (col == 2 && value instanceof Number) {
				((CleanroomBatchPKBoxQty) getObjectAt(row)).setQuantity(((Number) value).intValue());
				// This flag is what isEnableSaveButton reports.
				isAnythingEdited = true;
				// Refreshes only the changed row.
				fireTableRowsUpdated(row, row);
			}
		}
	}
}
