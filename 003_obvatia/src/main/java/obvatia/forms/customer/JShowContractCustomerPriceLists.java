/*
 * Shows, read-only, the price lists of one customer under one contract: a customer line and a
 * contract line at the top and a price-list table below. Callers use fillValues, which records the
 * customer before mapping the contract customer. mapObjectToScreen needs that customer to fill the
 * customer line and the table. store, create and remove do nothing and load returns null, so
 * nothing is written back.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.forms.contract.ContractCustomerPricelistsTable;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * This form shows all pricelists for a given contractcustomer
 */
public class JShowContractCustomerPriceLists extends JABSPresentationObject {

	ABSResourceBundle res;
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private ContractCustomerPricelistsTable contractCustomerPricelistsTable;
	Customer customer;
	ContractCustomer contractCust;

	public JShowContractCustomerPriceLists() {
		super();
		setCurrentObject(new ContractCustomer());

	}

	public void fillValues(Customer customer, ContractCustomer contractC) {
		this.customer = customer;
		this.contractCust = contractC;
		// The customer is assigned before mapping; otherwise the customer line and the table would
		// be skipped.
		mapObjectToScreen(contractC);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {

		// A null object leaves the screen unchanged.
		if (po == null) {
			return;
		}
		this.contractCust = (ContractCustomer) po;
		// Without a customer, only the contract line is filled and the table stays unpopulated.
		if (customer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
		txtContract.setText(contractCust.getCode(), contractCust.getDescription());

		if (customer != null) {
			// The table is loaded by the customer's ID and the contract ID taken from the contract
			// customer.
			contractCustomerPricelistsTable.populate(customer.getID(), contractCust.getContractID());

		}

	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// we only show data
		if (po == null) {
			return;
		}
		// Nothing is copied from the screen; only the reference to the object is kept.
		this.contractCust = (ContractCustomer) po;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("Contract_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));

		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract_Text"));

		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
		lblContract.setLabelFor(txtContract);

		contractCustomerPricelistsTable = new ContractCustomerPricelistsTable(this);
		contractCustomerPricelistsTable.setPreferredSize(new Dimension(400, 300));

	}

	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		// Both display fields span two grid columns and stretch horizontally.
		gridBagPanel.addFilledComponent(txtCustomer, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblContract, 2, 1);
		gridBagPanel.addFilledComponent(txtContract, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		this.setLayout(new BorderLayout());
		// The header sits at the top, and the table takes the remaining centre space.
		this.add(gridBagPanel, BorderLayout.NORTH);
		this.add(contractCustomerPricelistsTable, BorderLayout.CENTER);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {

	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		return null;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
	}

}
