/*
 * Puts one of two child tables in the centre of a panel for a ProductListPerDistributionPoint and
 * moves that table's rows to and from the object. jbInit builds both tables but adds only the
 * adjustments table, and setType swaps the visible one. The type field selects which table and
 * which list mapObjectToScreen and mapScreenToObject use, so setType should come before an object
 * is mapped.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.forms.delivery.OnSiteInventoryTable;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Shows one ProductListPerDistributionPoint with its rental quantity adjustments (type 1) or its
 * on-site inventories (type 2) in a child table.
 */
public class JRentalQuantityAdjustments extends JABSPresentationObject {

	protected RentalQuantityAdjustmentTable adjustmentsTable;
	protected OnSiteInventoryTable inventoryTable;
	/**
	 * Without a call to setType the adjustments table and the rental quantity list are used.
	 */
	private int type = JABSRentalQtysField.TYPE_RENTALQTY;
	private int returnedQuantity;
	private boolean showReturnedQuantity;
	private JABSRentalQtysField rentalQtysField;

	public JRentalQuantityAdjustments() {
		super();
	}

	public JRentalQuantityAdjustments(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	protected void jbInit() {
		adjustmentsTable = new RentalQuantityAdjustmentTable(this);
		// Built now but not added, so setType can place it later without creating it again.
		inventoryTable = new OnSiteInventoryTable(this);
		setLayout(new BorderLayout());
		add(adjustmentsTable, BorderLayout.CENTER);
	}

	/** type 1 shows the rental quantity adjustments, type 2 the on-site inventories */
	public void setType(int type) {
		this.type = type;
		// Removing every child first keeps exactly one table in the centre; revalidate then lays
		// the panel out again.
		removeAll();
		add(type == JABSRentalQtysField.TYPE_ONSITEINVENTORY ? inventoryTable : adjustmentsTable, BorderLayout.CENTER);
		revalidate();
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) po;
		if (type == JABSRentalQtysField.TYPE_ONSITEINVENTORY) {
			inventoryTable.setProductListPerDistributionPoint(plpdp);
		} else {
			// A missing object or a missing list gives an empty list, so the table is emptied
			// instead of keeping the rows of the previous object.
			adjustmentsTable.getTableModel().setDataArray(plpdp == null || plpdp.getAllRentalQuantitiesAdjustment() == null
					? new ArrayList() : plpdp.getAllRentalQuantitiesAdjustment());
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) po;
		// With no object there is nothing to write into.
		if (plpdp == null) return;
		if (type == JABSRentalQtysField.TYPE_ONSITEINVENTORY) {
			// Only the list of the current type is written; the other list of the object is left
			// as it was.
			plpdp.setAllOnSiteInventories(getAllInventories());
		} else {
			plpdp.setAllRentalQuantitiesAdjustment(getAllAdjustments());
		}
	}

	public ArrayList getAllAdjustments() {
		return adjustmentsTable.getTableModel().getDataArray();
	}

	public ArrayList getAllInventories() {
		return inventoryTable.getTableModel().getDataArray();
	}

	public void setReturnedQuantity(int returnedQuantity) {
		this.returnedQuantity = returnedQuantity;
	}

	public void setShowReturnedQuantity(boolean showReturnedQuantity) {
		this.showReturnedQuantity = showReturnedQuantity;
	}

	public void setRentalQtysField(JABSRentalQtysField rentalQtysField) {
		this.rentalQtysField = rentalQtysField;
	}
}
