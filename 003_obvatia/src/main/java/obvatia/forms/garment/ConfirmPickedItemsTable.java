/*
 * Displays pick list items for confirmation in a read-only grid without a toolbar. Rows arrive
 * only through populate, which hands the list to the ABSPOTableModel. actionRefreshGrid is
 * overridden to do nothing, so a normal reload cannot replace the given rows. The inner model maps
 * each ConfirmPickedItems row to six columns: the location code, the product, size and grade
 * codes, and the quantities to pick and picked from the pick list line location.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ConfirmPickedItems;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Read-only table of the items of a pick list to confirm: location, product, size, grade and the
 * quantities to pick and picked. Rows come only through populate.
 */
public class ConfirmPickedItemsTable extends JABSTablePanel {

	/**
	 * Being transient, this is null after deserialization; getColumnName loads the bundle again in
	 * that case.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PickList_Res");

	public ConfirmPickedItemsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 102);
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		setNoToolBar();
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ConfirmPickedItemsTableModel();
	}

	@Override
	public void actionRefreshGrid() {
	}

	public void populate(ArrayList data) {
		((ABSPOTableModel) tableModel).populate(data);
	}

	public class ConfirmPickedItemsTableModel extends ABSPOTableModel {

		@Override
		public int getColumnCount() {
			return 6;
		}

		@Override
		public String getColumnName(int col) {
			if (res == null) {
				res = ABSResourceBundle.getBundle("PickList_Res");
			}
			switch (col) {
			case 0: return res.getString("location");
			case 1: return res.getString("product");
			case 2: return res.getString("size");
			case 3: return res.getString("grade");
			case 4: return res.getString("colQtyToPick");
			case 5: return res.getString("colQtyPicked");
			// Columns outside 0 to 5 have no name.
			default: return null;
			}
		}

		@Override
		public Class getColumnClass(int col) {
			// Columns 4 and 5 hold the quantities and are typed Integer; columns 0 to 3 are codes
			// shown as text.
			return col >= 4 ? Integer.class : String.class;
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Each step of a nested path is checked for null, so a missing location, product, size
			// or grade gives an empty cell instead of an exception; the row object itself must not
			// be null.
			ConfirmPickedItems cpi = (ConfirmPickedItems) getObjectAt(row);
			switch (col) {
			case 0: return cpi.getPickListLineLocation() == null || cpi.getPickListLineLocation().getStockRoomLocation() == null
					? null : cpi.getPickListLineLocation().getStockRoomLocation().getLocationCode();
			case 1: return cpi.getProduct() == null ? null : cpi.getProduct().getCode();
			case 2: return cpi.getSizeDefinition() == null ? null : cpi.getSizeDefinition().getCode();
			case 3: return cpi.getQualityGrade() == null ? null : cpi.getQualityGrade().getCode();
			case 4: return cpi.getPickListLineLocation() == null ? null : cpi.getPickListLineLocation().getQtyToPick();
			case 5: return cpi.getPickListLineLocation() == null ? null : cpi.getPickListLineLocation().getQtyPicked();
			default: return null;
			}
		}
	}
}
