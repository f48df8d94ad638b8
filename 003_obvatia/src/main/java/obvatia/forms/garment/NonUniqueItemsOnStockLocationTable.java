package obvatia.forms.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The stock quantities per location of one non-unique item (stockroom, product, size, grade and
 * stock type), with the counted quantity edited in the grid as in the stock quantity table.
 */
public class NonUniqueItemsOnStockLocationTable extends StockQuantityTable implements ListSelectionListener {

	/** The stock quantity a correction was last booked on, or -1. */
	protected long stockQuantityIDAlreadyUpdated = -1;

	private long stockRoomID;
	private long productID = -1;
	private long sizeID;
	private long gradeID;
	/** 1 laundry stock, 2 customer related, 3 customer owned */
	private int stockType;
	private long customerID = -1;

	public NonUniqueItemsOnStockLocationTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, false);
		table.getSelectionModel().addListSelectionListener(this);
	}

	/** Sets the item whose quantities populate loads; customer -1 for none. */
	public void setFields(long stockRoomID, long productID, long sizeID, long gradeID, int stockType, long customerID) {
		this.stockRoomID = stockRoomID;
		this.productID = productID;
		this.sizeID = sizeID;
		this.gradeID = gradeID;
		this.stockType = stockType;
		this.customerID = customerID;
	}

	protected SelectionCriteria buildSelectionCriteria(SelectionCriteria sc) {
		SelectionCriteria conditions = sc == null ? new SelectionCriteria() : sc.makeCopy();
		conditions.addCondition("stockRoom", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), SelectionCriteria.AND);
		conditions.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
		conditions.addCondition("sizeDefinition", SelectionCriteria.EQUAL, Long.valueOf(sizeID), SelectionCriteria.AND);
		conditions.addCondition("Grade Code", SelectionCriteria.EQUAL, Long.valueOf(gradeID), SelectionCriteria.AND);
		conditions.addCondition("customerOwned", SelectionCriteria.EQUAL, stockType == 3 ? "Y" : "N", SelectionCriteria.AND);
		if (stockType == 1)
			conditions.addCondition("customer", SelectionCriteria.IS_NULL, "", SelectionCriteria.AND);
		else if (customerID > 0)
			conditions.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		return conditions;
	}

	/** Nothing is loaded until setFields has named a product. */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		if (productID <= 0)
			return null;
		return ProxyAppServer.getInstance().getStockRoomMgr().getStockQuantities(buildSelectionCriteria(sc));
	}

	public void populate() {
		if (productID > 0)
			populate(getCurrentSelectionCriteria());
		else
			getTableModel().removeAllRows();
	}

	/** @return true when every row has a counted quantity */
	public boolean areAllQtyCountedFilled() {
		for (int row = 0; row < tableModel.getRowCount(); row++) {
			if (((StockQuantity) tableModel.getObjectAt(row)).getQtyCounted() == null)
				return false;
		}
		return true;
	}

	/** @return the ID of the selected stock quantity, or -1 */
	public long getCurrentObjectID() {
		Object selected = getSelectedObject();
		return selected == null ? -1 : ((StockQuantity) selected).getID();
	}

	public long getStockQuantityIDAlreadyUpdated() {
		return stockQuantityIDAlreadyUpdated;
	}

	public void setStockQuantityIDAlreadyUpdated(long stockQuantityIDAlreadyUpdated) {
		this.stockQuantityIDAlreadyUpdated = stockQuantityIDAlreadyUpdated;
	}

	/** A new selection allows a new correction without the repeat warning. */
	public void valueChanged(ListSelectionEvent e) {
		stockQuantityIDAlreadyUpdated = -1;
	}
}
