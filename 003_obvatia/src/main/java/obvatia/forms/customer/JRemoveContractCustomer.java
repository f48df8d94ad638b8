package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog that ends a customer's contract: it either deletes the customer contract or puts the
 * chosen end date on the customer's price lists.
 */
public class JRemoveContractCustomer extends JABSPresentationObject {

	ABSResourceBundle res; //resource bundle

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	JLabel lblEndDate;
	JABSDateField dfEndDate;
	
	JLabel lblPutEndDate;
	JABSCheckBox cbPutEndDate;
	
	boolean putEndDate = true; 
	
	Customer customer;
	ContractCustomer contractCust;
	
	private PropertyChangeListener endDateChangeListener;

	public JRemoveContractCustomer() {
		super();
		setCurrentObject(new ContractCustomer()); //create a new object
	}

	/*
	 *This method fill the field of the presentation
	 *with the values  
	 */
	public void fillValues(Customer customer, ContractCustomer contractC){
		this.customer=customer;
		this.contractCust=contractC;
		setCurrentObject(contractC);
		mapObjectToScreen(contractC);
	}

	/**
	 * Set all the contents of the screen with the values of an object
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null)
			return;
		
		contractCust = (ContractCustomer) po;

		if (customer != null) {
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		}
		cbPutEndDate.setEnabled(getAccessLevel() == 0 && enablePutPricelistEndDate());

		txtContract.setText(contractCust.getCode(), contractCust.getDescription());

		// The listener is detached while the date is loaded so setting it does not trigger the
		// checks and their messages.
		dfEndDate.removePropertyChangeListener(endDateChangeListener);
		dfEndDate.setDate(contractCust.getEndDateCustomerContract());
		dfEndDate.addPropertyChangeListener(endDateChangeListener);

	}

	/**
	 * Retrieve the contents of the screen and store them into the
	 * object which is passed as a parameter
	 */
	protected void mapScreenToObject(PersistentObject po) {
		if (po == null)
			return;

		contractCust = (ContractCustomer) po;
		contractCust.setEndDateCustomerContract(dfEndDate.getSQLDate());
		contractCust.setPutPricelistEndDate(cbPutEndDate.isSelected());
	}

	/**
	 * Instantiate and initialize every field in the screen.
	 * It also handles the dependencies between fields
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("Contract_Res");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblCustomer.setLabelFor(txtCustomer);

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract_Text"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblContract.setLabelFor(txtContract);

		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate_Text"));
		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		endDateChangeListener = new PropertyChangeListener(){

			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("selectedItem")){
					// Detached during the check so resetting the date does not call this listener
					// again.
					dfEndDate.removePropertyChangeListener(endDateChangeListener);
					// An end date before the contract start is refused and the previous end date
					// restored.
					if (ABSUtil.compareSQLDates(dfEndDate.getSQLDate(),contractCust.getStartDateCustomerContract()) < 0) {
						JOptionPane.showMessageDialog(null, res.getString("msgEndDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						dfEndDate.setDate(contractCust.getEndDateCustomerContract());
					} else if (ABSUtil.compareSQLDates(contractCust.getTerminationDate(), ABSUtil.getABSMaxDate()) != 0
								&& ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), contractCust.getEndDate()) > 0) {
						JOptionPane.showMessageDialog(null, res.getString("msgEndDate2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						dfEndDate.setDate(contractCust.getEndDateCustomerContract());
					}
					dfEndDate.addPropertyChangeListener(endDateChangeListener);
				}
			}
		};
		dfEndDate.addPropertyChangeListener(endDateChangeListener);
		lblEndDate.setLabelFor(dfEndDate);
		
		cbPutEndDate = new JABSCheckBox();
		cbPutEndDate.setText(res.getString("lblPutEndDate_Text"));
		cbPutEndDate.setSelected(true);
		// Evaluated in initialize, when customer is usually still null, and again in
		// mapObjectToScreen once the customer is known.
		cbPutEndDate.setEnabled(enablePutPricelistEndDate());
		cbPutEndDate.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(cbPutEndDate.isSelected())
					putEndDate=true;
				else
					putEndDate=false;
					
				
			}
		});
	
	}
	
	/**
	 * Returns true/false if the parent/customer who uses this contract uses 
	 * master account pricelists or individual pricelists.
	 * 
	 * @return true/false if pricelists assigned to master account/customer or to both
	 */
	private boolean enablePutPricelistEndDate(){

		// Disabled when the customer's price lists come from a master account: the customer does
		// not use the master account but the relation is 1, or the master account disallows other
		// price lists.
		if(customer != null 
				&& ((customer.getUseMasterAccount() != 1 && customer.getMasterAccount() != null
					&& customer.getMasterAccount().getMasterAccountRelation() == 1)
					|| (customer.getMasterAccount() != null 
					&& !customer.getMasterAccount().isAllowOtherPriceLists())))
				return false;
		
		return true;
	}

	/**
	 * Layout the GUI components
	 */
	protected void jbInit() {

		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
		gridBagPanel.addComponent(lblCustomer, 1, 1);
		gridBagPanel.addFilledComponent(txtCustomer, 1, 2, 2, 1, 2);

		gridBagPanel.addComponent(lblContract, 2, 1);
		gridBagPanel.addFilledComponent(txtContract, 2, 2, 2, 1, 2);

		gridBagPanel.addComponent(lblEndDate, 3, 1);
		gridBagPanel.addComponent(dfEndDate, 3, 2);
		
		gridBagPanel.addComponent(cbPutEndDate, 4, 2);

		setLayout(new java.awt.BorderLayout());
		add(gridBagPanel, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Load and create are empty; this dialog only works on the object given to fillValues.
	 */
	public PersistentObject load(long id) throws Exception {
		return null;
	}

	public void create() throws Exception {
	}
	
	/**
	 * This method attempts to store an object
	 */
	public void store() throws Exception {
		ContractCustomer cc = (ContractCustomer) getCurrentObject();
		
		//only try to delete if the end date is not after the current date and
		//if the customer contract is not assigned to price lists
		java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
		// Deletion is offered only when the end date is today or earlier and no price lists are
		// assigned to the customer; in every other case the end date is put on the price lists.
		if(ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), currentDate) <= 0 
				&& cc.getPricelistsAssignedToCustomer() == 0){
			
			int op = JOptionPane.showConfirmDialog(this, res.getString("askDeleteContractCustomer"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
			
			if(op == JOptionPane.YES_OPTION)
				ProxyAppServer.getInstance().getContractMgr().genericDelete(cc.getID(), ContractCustomer.class);
			else
				//put the end date on the customer's price lists
				ProxyAppServer.getInstance().getContractMgr().putEndDateOnCustPriceLists(cc,this.putEndDate);
		}else{
			//put the end date on the customer's price lists
			ProxyAppServer.getInstance().getContractMgr().putEndDateOnCustPriceLists(cc,this.putEndDate);
		}
	}

	public void remove() throws Exception {
	}
	
}
