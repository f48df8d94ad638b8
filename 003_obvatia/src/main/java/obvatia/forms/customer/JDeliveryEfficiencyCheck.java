/*
 * Shows a customer's delivery efficiency check and lets the user switch it on or off and set the
 * least number of items a delivery should hold. mapObjectToScreen fills the read-only customer
 * field, the check box and the spin field from the CustomerEfficiencyCheck. mapScreenToObject
 * writes back only the active flag and the minimum, so the check's customer is never changed by
 * this form.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEfficiencyCheck;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * A customer's delivery efficiency check: whether its deliveries are checked and the least number
 * of items a delivery should hold. CustomerDeliveryEfficiencyCheckDialog saves it.
 */
public class JDeliveryEfficiencyCheck extends JABSPresentationObject {

	private ABSResourceBundle res;

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JABSCheckBox cbCheckActive;
	private JLabel lblMinimumItems;
	private JABSSpinField spMinimumItems;

	/** The object may still be null here; the dialog sets it afterwards. */
	public JDeliveryEfficiencyCheck(CustomerEfficiencyCheck customerEfficiencyCheck) {
		super();
		// A null argument leaves setCurrentObject uncalled.
		if (customerEfficiencyCheck != null) {
			setCurrentObject(customerEfficiencyCheck);
		}
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Customer_Res");

		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbCheckActive = new JABSCheckBox(res.getString("cbEfficiencyCheckActive_Text"));

		lblMinimumItems = new JLabel(res.getString("lblMinItemsPerDelivery_Text"));
		spMinimumItems = new JABSSpinField();
		// The minimum is kept between 0 and 99999 items; 0 is allowed.
		spMinimumItems.setMinMaxValues(0, 99999);
		lblMinimumItems.setLabelFor(spMinimumItems);

		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(lblCustomer, 1, 1);
		grid.addFilledComponent(txtCustomer, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		// The check box sits in the field column of row 2 without a label, below the customer.
		grid.addComponent(cbCheckActive, 2, 2);
		grid.addComponent(lblMinimumItems, 3, 1);
		grid.addComponent(spMinimumItems, 3, 2);

		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerEfficiencyCheck check = (CustomerEfficiencyCheck) po;
		Customer cust = check.getCustomer();
		// A check without a customer leaves the customer field as it was.
		if (cust != null) {
			txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName(), cust.isDisplayInactive());
		}
		cbCheckActive.setSelected(check.isCheckActive());
		spMinimumItems.setIntValue(check.getMinimumItemsPerDelivery());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		CustomerEfficiencyCheck check = (CustomerEfficiencyCheck) po;
		check.setCheckActive(cbCheckActive.isSelected());
		check.setMinimumItemsPerDelivery(spMinimumItems.getIntValue());
	}
}
