/*
 * Shows a purchase requisition read-only. jbInit builds eleven redisplay fields, each beside a
 * label taken from PurchaseRequisition_Res; mapObjectToScreen fills them from the requisition and
 * mapScreenToObject writes nothing back. Referenced objects are shown by code or by name,
 * quantities and dates as text. The calledFromDlg flag is only stored and exposed through its
 * accessors.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;

/**
 * What one purchase requisition is made up of: stockroom, product, size, grade, supplier,
 * customer, the quantities and the delivery dates. Shown read-only.
 */
public class JMakeUpPurchaseRequisition extends JABSPresentationObject {
	transient ABSResourceBundle res;
	/**
	 * Nothing in this class reads it apart from isCalledFromDlg.
	 */
	private boolean calledFromDlg;
	JABSRedisplayField txtStockRoom, txtProduct, txtSize, txtGrade, txtSupplier, txtCustomer;
	JABSRedisplayField txtQtyRequested, txtQtyCalculated, txtQtyToOrder, txtRequestedDeliveryDate,
			txtExpectedDeliveryDate;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
		// Codes of stockroom and product and the names of supplier and customer get long fields;
		// size, grade, quantities and dates short ones.
		txtStockRoom = field(ABSGridBagPanel.LONG_FIELD);
		txtProduct = field(ABSGridBagPanel.LONG_FIELD);
		txtSize = field(ABSGridBagPanel.SHORT_FIELD);
		txtGrade = field(ABSGridBagPanel.SHORT_FIELD);
		txtSupplier = field(ABSGridBagPanel.LONG_FIELD);
		txtCustomer = field(ABSGridBagPanel.LONG_FIELD);
		txtQtyRequested = field(ABSGridBagPanel.SHORT_FIELD);
		txtQtyCalculated = field(ABSGridBagPanel.SHORT_FIELD);
		txtQtyToOrder = field(ABSGridBagPanel.SHORT_FIELD);
		txtRequestedDeliveryDate = field(ABSGridBagPanel.SHORT_FIELD);
		txtExpectedDeliveryDate = field(ABSGridBagPanel.SHORT_FIELD);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		addRow(grid, 1, "lblStockRoom", txtStockRoom);
		addRow(grid, 2, "lblProductCode", txtProduct);
		addRow(grid, 3, "lblSizeCode", txtSize);
		addRow(grid, 4, "lblGradeCode", txtGrade);
		addRow(grid, 5, "lblSupplierName", txtSupplier);
		addRow(grid, 6, "colCustomerName", txtCustomer);
		addRow(grid, 7, "lblQtyRequested", txtQtyRequested);
		addRow(grid, 8, "colQtyCalculated", txtQtyCalculated);
		addRow(grid, 9, "colQtyToOrder", txtQtyToOrder);
		addRow(grid, 10, "colRequestedDeliveryDate", txtRequestedDeliveryDate);
		addRow(grid, 11, "colExpectedDeliveryDate", txtExpectedDeliveryDate);
		setLayout(new java.awt.BorderLayout());
		add(grid, java.awt.BorderLayout.NORTH);
	}

	/**
	 * Every field on this screen is a redisplay field, so this only has to set its width.
	 */
	private JABSRedisplayField field(java.awt.Dimension size) {
		JABSRedisplayField f = new JABSRedisplayField();
		f.setPreferredSize(size);
		return f;
	}

	/**
	 * key is a resource key, so res must be loaded before the first call, as the first line of
	 * jbInit does; the label goes in column 1 and the field in column 2 of the given row.
	 */
	private void addRow(ABSGridBagPanel grid, int row, String key, JABSRedisplayField field) {
		grid.addComponent(new JLabel(res.getString(key)), row, 1);
		grid.addComponent(field, row, 2);
	}

	/** Tells the presentation it runs inside MakeUpPurchaseRequisitionDialog. */
	public void setCalledFromDlg(boolean calledFromDlg) {
		this.calledFromDlg = calledFromDlg;
	}

	public boolean isCalledFromDlg() {
		return calledFromDlg;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PurchaseRequisition pr = (PurchaseRequisition) po;
		// A null requisition leaves every field with its old text instead of clearing it.
		if (pr == null)
			return;
		// Each missing reference shows as empty text rather than failing on a null.
		txtStockRoom.setText(pr.getStockRoom() == null ? "" : pr.getStockRoom().getCode());
		txtProduct.setText(pr.getProduct() == null ? "" : pr.getProduct().getCode());
		txtSize.setText(pr.getSizeDefinition() == null ? "" : pr.getSizeDefinition().getCode());
		txtGrade.setText(pr.getRequestedGrade() == null ? "" : pr.getRequestedGrade().getCode());
		txtSupplier.setText(pr.getSupplier() == null ? "" : pr.getSupplier().getName());
		txtCustomer.setText(pr.getCustomer() == null ? "" : pr.getCustomer().getName());
		// The quantities have no null check, unlike the references above; each is written with
		// String.valueOf.
		txtQtyRequested.setText(String.valueOf(pr.getQtyRequested()));
		txtQtyCalculated.setText(String.valueOf(pr.getQtyCalculated()));
		txtQtyToOrder.setText(String.valueOf(pr.getQtyToOrder()));
		// Dates are shown in their own toString form, with no formatting on this screen.
		txtRequestedDeliveryDate.setText(pr.getRequestedDeliveryDate() == null ? "" : pr.getRequestedDeliveryDate().toString());
		txtExpectedDeliveryDate.setText(pr.getExpectedDeliveryDate() == null ? "" : pr.getExpectedDeliveryDate().toString());
	}

	/** The requisition is only shown, so nothing is written back. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
