/*
 * Edits one PurchaseOrderLineDetail through two number fields and two check boxes laid out in a
 * four-row grid. mapObjectToScreen fills them from the detail and does nothing for null.
 * mapScreenToObject writes them back, narrowing both numbers to int and storing prewash as 1 or 0.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * One detail of a purchase order line (ordered and cancelled quantity, customer owned, prewash);
 * the details are kept with their line, which is saved as a whole.
 */
public class JPurchaseOrderLineDetail extends JABSPresentationObject {
	/**
	 * transient: the bundle is not serialised with the form; jbInit sets it when it builds the
	 * fields.
	 */
	transient ABSResourceBundle res;
	JABSNumberTextField txtQuantityOrdered;
	JABSNumberTextField txtQuantityCancelled;
	JCheckBox cbCustomerOwned;
	JCheckBox cbPrewash;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		txtQuantityOrdered = new JABSNumberTextField();
		txtQuantityOrdered.setPositive(true);
		txtQuantityCancelled = new JABSNumberTextField();
		txtQuantityCancelled.setPositive(true);
		cbCustomerOwned = new JCheckBox(res.getString("colCustomerOwned"));
		cbPrewash = new JCheckBox(res.getString("colPrewash"));
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("colQuantityOrdered")), 1, 1);
		grid.addComponent(txtQuantityOrdered, 1, 2);
		grid.addComponent(new JLabel(res.getString("colQuantityCancelled")), 2, 1);
		grid.addComponent(txtQuantityCancelled, 2, 2);
		grid.addComponent(cbCustomerOwned, 3, 2);
		grid.addComponent(cbPrewash, 4, 2);
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PurchaseOrderLineDetail d = (PurchaseOrderLineDetail) po;
		if (d == null)
			return;
		txtQuantityOrdered.setValue(d.getQuantityOrdered());
		txtQuantityCancelled.setValue(d.getQuantityCancelled());
		cbCustomerOwned.setSelected(d.isCustomerOwned());
		// Prewash is an int: only 1 ticks the box, and any other value shows it unticked.
		cbPrewash.setSelected(d.getPrewash() == 1);
	}

	protected void mapScreenToObject(PersistentObject po) {
		PurchaseOrderLineDetail d = (PurchaseOrderLineDetail) po;
		// Both quantities are narrowed to int by a cast before they are stored.
		d.setQuantityOrdered((int) txtQuantityOrdered.getValue());
		d.setQuantityCancelled((int) txtQuantityCancelled.getValue());
		d.setCustomerOwned(cbCustomerOwned.isSelected());
		// Written back as 1 or 0, the same encoding that mapObjectToScreen reads.
		d.setPrewash(cbPrewash.isSelected() ? 1 : 0);
	}
}
