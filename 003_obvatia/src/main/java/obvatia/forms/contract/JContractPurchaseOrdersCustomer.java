/*
 * Shows the purchase-order numbers a customer holds under one contract customer. initialize builds
 * the fields and a tabbed table, and jbInit lays them out. load fetches the ContractPOCustomer
 * rows for the given ID, stores them on contractCustomer and fills the table from that same list.
 * mapObjectToScreen fills the header fields. setContractCustomer has to run before load, and
 * setCustomer after initialize, because both methods use those references directly. The create,
 * store, remove and mapScreenToObject bodies are empty, so the panel writes nothing back.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JContractPurchaseOrdersCustomer extends JABSPresentationObject
{
	private transient ABSResourceBundle			res;

	protected JLabel							lblContract;
	protected JABSRedisplayField				txtContract;
	protected JLabel							lblContractOwner;
	protected JABSRedisplayField				txtContractOwner;
	protected JLabel							lblCustomer;
	protected JABSRedisplayCustomer				txtCustomer;
	protected JTabbedPane						tabbedPanel;
	protected ContractPOCustomerTable			contractPOCustomerTable;
	protected Customer							customer;
	protected ContractCustomer					contractCustomer;

	
	
	public void create() throws Exception
	{	
	}
	
	/**
	 * Puts the loaded list on contractCustomer before the table sees it, so the table and the
	 * business object share one list. Returns null, so the result lives in contractCustomer and
	 * not in the return value.
	 */
	public PersistentObject load(long ID) throws Exception
	{
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the query to rows whose contractCustomerID equals the ID passed in.
		sc.addCondition("contractCustomerID", 1, ID, 9);
		contractCustomer.setContractPOCustomerList(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, ContractPOCustomer.class));
		// The table gets its contract customer before populate runs, so the rows are added with
		// that context already set.
		contractPOCustomerTable.setContractCustomer(contractCustomer);
		contractPOCustomerTable.populate(contractCustomer.getContractPOCustomerList());
		return null;
	}
	
	public void remove() throws Exception
	{ 
	}
	
	public void store() throws Exception
	{
	}
	
	protected void mapScreenToObject(PersistentObject po)
	{
	}
	
	protected void mapObjectToScreen(PersistentObject po)
	{
		// Nothing is shown unless both a contract customer and a parent object are present.
		// Otherwise the fields keep their old text.
		if (contractCustomer != null && getParentObject() != null)
		{
			// Picks a fallback when the owner is null or empty. A set customer with a non-empty
			// name wins. With no customer, the contract's own owner is used if it is non-empty. In
			// every other case the owner becomes "". For example, with no customer and a contract
			// owner "ACME", the owner becomes "ACME". A customer whose name is empty gives "", and
			// the contract owner is not checked.
			if (contractCustomer.getOwner() == null || contractCustomer.getOwner().equals(""))
			{
				String contractOwner = "";
				if (customer != null)
				{
					if (customer.getName() != null && !customer.getName().equals("")) contractOwner = customer.getName();
				} else if (contractCustomer != null && contractCustomer.getContract() != null && contractCustomer.getContract().getOwner() != null && !contractCustomer.getContract().getOwner().equals(""))
				{
					contractOwner = contractCustomer.getContract().getOwner();
				}
				// Writing the fallback back means the next call skips this branch, unless the
				// value is still empty.
				contractCustomer.setOwner(contractOwner);
			}
			txtContract.setText(contractCustomer.getCode(), contractCustomer.getDescription());
			txtContractOwner.setText(contractCustomer.getCode(), contractCustomer.getOwner());
			// The parent object must be a Customer. This field shows the parent's number and name,
			// not the customer field.
			txtCustomer.setText(String.valueOf(((Customer) getParentObject()).getNumber()), ((Customer) getParentObject()).getName());
		}
	}
	
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("ContractPurchaseOrder_Res");

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblContractOwner = new JLabel();
		lblContractOwner.setText(res.getString("lblContractOwner"));
		txtContractOwner = new JABSRedisplayField();
		txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayCustomer(getParentFrame(), "ContractPurchaseOrders");
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		// The table gets this panel so it can reach the panel's state.
		contractPOCustomerTable = new ContractPOCustomerTable(this);

		tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab(res.getString("tabPONumbers"), contractPOCustomerTable);
	}

	protected void jbInit()
	{
		// The components must exist before they are laid out.
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// The post-increment on each field call puts a label and its field on the same row, which
		// gives rows 1 to 3.
		int index = 1;
		gridBagPanel.addComponent(lblContract, index, 1);
		gridBagPanel.addFilledComponent(txtContract, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblContractOwner, index, 1);
		gridBagPanel.addFilledComponent(txtContractOwner, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblCustomer, index, 1);
		gridBagPanel.addFilledComponent(txtCustomer, index++, 2, 2, 1, GridBagConstraints.HORIZONTAL);

		JPanel innerPanel = new JPanel(new BorderLayout());
		innerPanel.add(gridBagPanel, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(innerPanel, BorderLayout.NORTH);
		add(tabbedPanel, BorderLayout.CENTER);
	}
	
	public void setContractCustomer(ContractCustomer contractCustomer)
	{
		this.contractCustomer = contractCustomer;
	}
	
	public ContractCustomer getContractCustomer()
	{
		return contractCustomer;
	}
	
	public void setCustomer(Customer customer)
	{
		this.customer = customer;
		// If the table is not built yet, the customer is kept only in this panel and is not passed
		// on later.
		if (contractPOCustomerTable != null) contractPOCustomerTable.setCustomer(customer);
	}
	
	public Customer getCustomer()
	{
		return customer;
	}
	
}
