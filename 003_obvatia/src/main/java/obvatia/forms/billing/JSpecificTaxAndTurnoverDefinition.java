/*
 * Shows a customer's tax and turnover settings in four tabbed tables: products, weighing
 * categories, special charges and invoice line types. A customer search field sits above the tabs.
 * When a customer is mapped to the screen, the form stores it and repopulates all four tables,
 * then asks the table on the selected tab to show its counter. Switching tabs shows the counter of
 * the newly selected table. Load, store, create and remove do nothing; load returns null.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JSpecificTaxAndTurnoverDefinition extends JABSPresentationObject {
	
	ABSResourceBundle res;
	/**
	 * The last customer mapped to the screen. mapObjectToScreen compares against it so that
	 * showing the same customer again does not reload the tables.
	 */
	Customer customer;
	JABSCustomerSearchField srfCustomer;
	JLabel lblCustomer;
	CustomerProductTaxTurnoverTable productsTable;
	CustomerWeighingCategTaxTable weighingsTable;
	CustomerSpecialChargeTaxTable specialChargesTable;
	CustomerInvLineTypeTaxTable invLineTypeTable;
	JTabbedPane mainPanel;
	
	/**
	 * Default constructor: Creates a JSpecificTaxAndTurnoverDefinition with
	 * an empty Customer as its current object.
	 */
	public JSpecificTaxAndTurnoverDefinition() {
		super();
		Customer cust = new Customer();
		setCurrentObject(cust);
	}
	
	protected void mapObjectToScreen(PersistentObject po) {
		// Skips the work when the incoming object has the same ID as the customer already shown;
		// for example, mapping customer 42 twice populates the tables only once. A null object or
		// no earlier customer falls through, so a null object sets customer to null and still
		// repopulates every table.
		if(customer != null && po != null && customer.getID() == po.getID()) {
			return;
		}
		// The customer is assigned before the four populate calls.
		customer = (Customer)po;

		productsTable.populate();
		weighingsTable.populate();
		specialChargesTable.populate();
		invLineTypeTable.populate();
		
		// The indexes follow the order in which initialize adds the tabs: 0 products, 1 weighing
		// categories, 2 special charges, 3 invoice line types. An index of -1 (no tab selected)
		// matches no case, so no counter is shown.
		switch(mainPanel.getSelectedIndex()) {
		case 0:
			productsTable.displayCounter();
			break;
		case 1:
			weighingsTable.displayCounter();
			break;
		case 2:
			specialChargesTable.displayCounter();
			break;
		case 3:
			invLineTypeTable.displayCounter();
			break;
		}
	}
	
	/**
	 * Only records the given object as the current customer; no field is read from the screen.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		customer = (Customer)po;
	}
	
	/**
	 * Always returns null, so no customer is loaded through this form.
	 */
	public PersistentObject load(long oID) {
		return null;
	}
	public void store() {}
	public void create() {}
	public void remove(){}
	
	protected void initialize() {
		// The bundle is fetched before any label or tab title is read from it.
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setNotNull(true);
		srfCustomer.setFilterForInvoicedOrDefaultBU2(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		northPanel.add(lblCustomer);
		northPanel.add(srfCustomer);

		productsTable = new CustomerProductTaxTurnoverTable(this);
		productsTable.setPreferredSize(new Dimension(400, 300));
		weighingsTable = new CustomerWeighingCategTaxTable(this);
		weighingsTable.setPreferredSize(new Dimension(400, 300));
		specialChargesTable = new CustomerSpecialChargeTaxTable(this);
		specialChargesTable.setPreferredSize(new Dimension(400, 300));
		invLineTypeTable = new CustomerInvLineTypeTaxTable(this);
		invLineTypeTable.setPreferredSize(new Dimension(400, 300));
		
		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("tabProducts"), productsTable);
		mainPanel.addTab(res.getString("tabWeighingCategories"), weighingsTable);
		mainPanel.addTab(res.getString("tabSpecialCharges"), specialChargesTable);
		mainPanel.addTab(res.getString("tabInvoiceLineTypes"), invLineTypeTable);
		
		// Keeps the displayed counter in step with the visible tab, using the same index-to-table
		// mapping as mapObjectToScreen.
		mainPanel.addChangeListener(new ChangeListener() { 
			public void stateChanged(ChangeEvent e) {
				switch(mainPanel.getSelectedIndex()) {
				case 0:
					productsTable.displayCounter();
					break;
				case 1:
					weighingsTable.displayCounter();
					break;
				case 2:
					specialChargesTable.displayCounter();
					break;
				case 3:
					invLineTypeTable.displayCounter();
					break;
				}
			}
		});				

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(northPanel, BorderLayout.NORTH);
		panel.add(mainPanel, BorderLayout.CENTER);

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);
	}

	/**
	 * All building happens in initialize, which also loads the resource bundle.
	 */
	protected void jbInit() {
		initialize();
	}
}
