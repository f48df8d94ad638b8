/*
 * Ties the sort-field choice of a sorting definition to a customer. The owner comes from the
 * parent grid, which must be a SortingDefinitionPerCustomerTable. That owner is stored on the
 * definition through setOwner and shown in the header's owner field. Each call reads the customer
 * the grid shows at that moment.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.SortingDefinition;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

/**
 * Choice of the sort fields of a customer's sorting definition; the customer is the one the grid shows.
 */
public class AvailableSortFieldsPerCustomer extends AvailableSortFieldsGeneric {

	public AvailableSortFieldsPerCustomer(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
	}

	private Customer getCustomer() {
		// The cast throws ClassCastException if the parent panel is any other kind of table.
		return ((SortingDefinitionPerCustomerTable) parentTablePanel).getCurrentCustomer();
	}

	protected void setOwner(SortingDefinition sortingDefinition) {
		sortingDefinition.setCustomer(getCustomer());
	}

	protected String getOwnerLabel() {
		return ABSResourceBundle.getBundle("SortingDefinition_Res").getString("lblCustomer");
	}

	public void fillHeaderPanelControls() {
		Customer customer = getCustomer();
		if (customer != null) {
			// The header shows the customer's number as text together with its name.
			txtOwner.setText(String.valueOf(customer.getNumber()), customer.getName());
		} else {
			txtOwner.setText("");
		}
	}
}
