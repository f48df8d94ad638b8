/*
 * Modal dialog that adds a chosen customer to an existing contract by copying that contract's
 * products for them, all or a picked subset, optionally with prices. The constructor shows the
 * contract's code, owner and type read-only. Picking a customer, or switching to the selection
 * option, asks the app server which contract products are available for that customer and loads
 * them into a multi-select field. On OK, actionOk checks the customer, the currency when prices
 * are copied, and that at least one product ID was collected. It then hands the IDs to a daemon
 * thread that shows a progress dialog, runs the server-side copy and refreshes the caller's
 * products table.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.contract.ContractProductsTable;
import obvatia.forms.contract.CopyContractProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSMultiSelectField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AddCustomerToContractBasicForm extends ABSSelectionDialog {

	/**
	 * Values of the two radio options; the chosen value is also passed unchanged to the server
	 * call as the copy mode.
	 */
	private static final int COPY_ALL = 0;
	private static final int COPY_SELECTION = 1;

	private ABSResourceBundle res;

	private JLabel lblContract;
	private JABSRedisplayField txtContract;

	private JLabel lblContractOwner;
	private JABSRedisplayField txtContractOwner;

	private JLabel lblContractType;
	private JABSRedisplayField txtContractType;

	private JLabel lblContractCustomer;
	private JABSCustomerSearchField srfContractCustomer;

	private JLabel lblCopyProducts;
	private ABSRBBtnGroup btnGroupCopyProducts;
	private JABSMultiSelectField<ContractProduct> txtContractProducts;

	private JABSCheckBox cbCopyPrices;

	private Contract contract;
	private ContractProductsTable contractProductsTable;

	public AddCustomerToContractBasicForm(Frame frame) {
		this(new Contract(), null);
	}

	/**
	 * mapObjectToScreen fills the components, so initializeMainPanel, which creates them, must
	 * already have run when this line is reached.
	 */
	public AddCustomerToContractBasicForm(Contract contract, ContractProductsTable contractProductsTable) {
	    super(MainFrame.getInstance(), true);
		this.contract = contract;
		this.contractProductsTable = contractProductsTable;
		mapObjectToScreen(this.contract);
	}
	
	protected void jbInitComponents(){
		res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
		this.setTitle(res.getString("titleCreateContractProducts"));
		
		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));

		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContract.setLabelFor(txtContract);

		lblContractOwner = new JLabel();
		lblContractOwner.setText(res.getString("lblContractOwner"));
		txtContractOwner = new JABSRedisplayField();
		txtContractOwner.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContractOwner.setLabelFor(txtContractOwner);

		lblContractType = new JLabel();
		lblContractType.setText(res.getString("lblContractType"));
		txtContractType = new JABSRedisplayField();
		txtContractType.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblContractType.setLabelFor(txtContractType);
		
		lblContractCustomer = new JLabel();
		lblContractCustomer.setText(res.getString("lblCustomer"));
		srfContractCustomer = new JABSCustomerSearchField();
		srfContractCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfContractCustomer.setFilterForBUOfCurrentUserGroup(true);
		srfContractCustomer.setNotNull(true);
		// Products are reloaded only when a customer is actually chosen; clearing the search field
		// leaves the loaded list as it was.
		srfContractCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(srfContractCustomer.getPersistentObject() != null)
					setInitialCollectionForContractProducts();
			}
		});
		lblContractCustomer.setLabelFor(srfContractCustomer);
		
		lblCopyProducts = new JLabel();
		lblCopyProducts.setText(res.getString("lblCopyProducts"));
		btnGroupCopyProducts = new CopyProductsBtnGroup().createABSRBBtnGroup();
		// Choosing the selection option enables the picker and reloads its list; going back to
		// copy-all disables it and clears any picked items, while actionOk still uses the full
		// loaded list.
		btnGroupCopyProducts.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION){
					txtContractProducts.setEnabled(true);
					setInitialCollectionForContractProducts();
				}else {
					txtContractProducts.setEnabled(false);
					txtContractProducts.clearField();
				}
			}
		});
		lblCopyProducts.setLabelFor(btnGroupCopyProducts);
		
		txtContractProducts = new JABSMultiSelectField<ContractProduct>(this, res.getString("txtContractProducts")) {
			@Override
			protected String getPersistentObjectAsString(ContractProduct cp) {
				// Display text is the product description in the current language (empty when
				// none), then the size definition code and finishing method code; for example
				// "Box", "S1", "F2" gives "Box, S1, F2".
				return (cp.getProduct().getDescription(ABSSettings.getCurrentLanguage())!=null ? cp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "")+", "
						+((ContractProduct)cp).getSizeDefinition().getCode()+", "+((ContractProduct)cp).getFinishingMethod().getCode();
			}
			@Override
			protected IABSTableModel initTableModel() {
				return new CopyContractProductsTableModel();
			}
			@Override
			protected TableColumnModel initTableColumnModel() {
				// Shows model column 4 first at width 75, then model columns 0 (width 125), 1, 2
				// and 3 (width 75 each).
				TableColumnModel tcm = new DefaultTableColumnModel();
				TableColumn tc = new TableColumn(4, 75);
				tcm.addColumn(tc);
				tc = new TableColumn(0, 125); 
				tcm.addColumn(tc);
				tc = new TableColumn(1, 75); 
				tcm.addColumn(tc);
				tc = new TableColumn(2, 75); 
				tcm.addColumn(tc);
				tc = new TableColumn(3, 75);
				tcm.addColumn(tc);
				return tcm;
			}
			@Override
			protected void setDialogPrefferedSize(){
				// The popup dialog may not exist yet, so sizing is skipped until it does.
				if(dialog!=null){
					dialog.setPreferredSize(new Dimension(910,400));
					dialog.pack();
				}
			}
		};
		txtContractProducts.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cbCopyPrices = new JABSCheckBox();
		cbCopyPrices.setText(res.getString("cbCopyPricesText"));
	}

	/**
	 * The error message does not stop the method: with no customer, or when the server call fails,
	 * the empty list is still set, which resets the picker to no products.
	 */
	public void setInitialCollectionForContractProducts(){
		ArrayList<ContractProduct> contractProducts = new ArrayList<ContractProduct>();
		if(srfContractCustomer.getPersistentObject() == null){
			JOptionPane.showMessageDialog(null, res.getString("msgCustomerNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
		try {
			if(contract != null && srfContractCustomer.getPersistentObject() != null)
				contractProducts = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractProductsForCustomer(srfContractCustomer.getPersistentObject().getID(), contract.getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		txtContractProducts.setInitialCollection(contractProducts);
	}

	/**
	 * The owner field uses the first present source: the master agreement, then the owner text,
	 * then the customer's number and name. The method also resets the dialog to copy-all, with the
	 * picker disabled and prices unchecked.
	 */
	protected void mapObjectToScreen(Contract contract) {
		txtContract.setText(contract.getCode(), contract.getDescription());
		if(contract.getMasterAgreement() != null)
			txtContractOwner.setText(contract.getMasterAgreement().getCode(), contract.getMasterAgreement().getDescription());
		else if(contract.getOwner() != null)
			txtContractOwner.setText(contract.getOwner());
		else if(contract.getCustomer() != null)
			txtContractOwner.setText(contract.getCustomer().getNumber() + "", contract.getCustomer().getName());
		
		if(contract.getContractType() != null)
			txtContractType.setText(contract.getContractType().getCode(), contract.getContractType().getDescription());
		
		btnGroupCopyProducts.setSelectedValue(COPY_ALL);
		txtContractProducts.setEnabled(false);


		cbCopyPrices.setSelected(false);
	}
	
	@Override
	public boolean actionOk() {
		// Returning false rejects OK, keeping the user's input so the problem can be corrected.
		Customer customer = ((Customer)srfContractCustomer.getPersistentObject());
		if(customer == null){
			JOptionPane.showMessageDialog(null, res.getString("msgCustomerNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long customerCurrencyID = -1;

		// Reads the customer's CURRENCY_ID from the CUSTOMER table by CUSTOMER_ID. A
		// ServerArchipelException leaves -1, so the check below rejects price copying unless the
		// contract's currency ID is also -1.
		try{
			customerCurrencyID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("CUSTOMER", "CUSTOMER_ID", 
					"CURRENCY_ID", customer.getID());
		}catch(ServerArchipelException saEx){
			customerCurrencyID = -1;
		}
		// Currency only matters when prices are copied and the contract has a currency; in that
		// case the customer must share it.
		if(cbCopyPrices.isSelected() && contract.getCurrency() != null && customerCurrencyID != contract.getCurrency().getID()){
			JOptionPane.showMessageDialog(null, res.getString("msgCustomerCurrency"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {
			ArrayList<Long> plpcIDs = null;
			// Copy-all sends every product loaded for the customer; selection sends only the
			// picked items. Either list is empty when no products were loaded, which the check
			// below rejects.
			ArrayList<ContractProduct> cpCollection = txtContractProducts.getInitialCollection(); 
			if(btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION){
				cpCollection = txtContractProducts.getSelectedItems();
			}
			if(cpCollection != null && cpCollection.size() > 0){
				plpcIDs = new ArrayList<Long>();
				Iterator<ContractProduct> it = cpCollection.iterator();
				while(it.hasNext())
					plpcIDs.add(it.next().getID());
			}

			if(plpcIDs == null || plpcIDs.isEmpty()){
				JOptionPane.showMessageDialog(null, res.getString("msgNoProducts"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}


			// Use of threads here for time-consuming processes.
			new ContractCustomerAddThread(contract, cbCopyPrices.isSelected(), contractProductsTable, btnGroupCopyProducts.getSelectedValue(), plpcIDs).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// True is returned once the thread has been started, and also after an exception here was
		// passed to ExceptionHandler.
		return true;
	}

	/**
	 * Components are built first, then placed row by row; line advances after each row's field,
	 * giving rows 1 to 6 from contract down to the copy-products row.
	 */
	@Override
    public void initializeMainPanel() throws Exception {
		jbInitComponents();
    	int line = 1;
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblContract, line, 1);
		mainPanel.addComponent(txtContract, line++, 2, 5, 1);

		mainPanel.addComponent(lblContractOwner, line, 1);
		mainPanel.addComponent(txtContractOwner, line++, 2, 5, 1);

		mainPanel.addComponent(lblContractType, line, 1);
		mainPanel.addComponent(txtContractType, line++, 2, 5, 1);
		
		mainPanel.addComponent(lblContractCustomer, line, 1);
		mainPanel.addComponent(srfContractCustomer, line++, 2, 5, 1);
		
		mainPanel.addComponent(cbCopyPrices, line++, 2, 5, 1);
		
		mainPanel.addComponent(lblCopyProducts, line, 1);
		// A nested grid holds the two radio buttons in columns 1 and 2 and the product picker in
		// column 4, all on one row.
		ABSGridBagPanel mainPanelCopyProducts = new ABSGridBagPanel();
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(0), 1, 1);
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(1), 1, 2);
		mainPanelCopyProducts.addComponent(txtContractProducts, 1, 4);
		mainPanel.addComponent(mainPanelCopyProducts, line++, 2, 5, 1);
    }
	
	/**
	 * Option indexes 0 and 1 match the getRBButton(0) and getRBButton(1) calls used for the
	 * layout.
	 */
	private class CopyProductsBtnGroup extends ABSRBBtnGroupModel{
		public CopyProductsBtnGroup(){
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = COPY_ALL;
			optionText[0] = res.getString("rbAll");
			optionValues[1] = COPY_SELECTION;
			optionText[1] = res.getString("rbSelection");
		}
	}

	/**
	 * Runs as a daemon so the JVM can exit while it runs. Its constructor executes on the calling
	 * thread: it opens the progress dialog, registers as its process listener (both callbacks do
	 * nothing) and starts a CallbackThread tied to a CallbackObject named after this thread's hash
	 * code. run later passes that same object to the server through
	 * progressDlg.getCallbackObject().
	 */
	private class ContractCustomerAddThread extends Thread implements ABSProcessListener{
		private Contract contract = null;
		private boolean cbCopyPrices = false;
		JGenerationProgress progressDlg;
		private ContractProductsTable contractProductsTable;
		private int rbCopyProductSelected = -1;
		private ArrayList<Long> contractProductIDs = null;

		ContractCustomerAddThread(Contract contract, boolean cbCopyPrices, ContractProductsTable contractProductsTable, 
				int rbCopyProductSelected, ArrayList<Long> contractProductIDs) throws RemoteException{
			this.setDaemon(true);
			this.contract = contract;
			this.cbCopyPrices = cbCopyPrices;
			this.contractProductsTable = contractProductsTable;
			this.rbCopyProductSelected = rbCopyProductSelected;
			this.contractProductIDs = contractProductIDs;
	        progressDlg = new JGenerationProgress(res.getString("titleAddNewCustomerToContract"), false, true,true);
	        progressDlg.setSize(600, 300);
	        progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);	        
	        
	        CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg,callbackObj);
			callbackThread.start();
		}
		@Override
		public void run() {
			try{
			   ProxyAppServer.getInstance().getContractMgr().processAddProductsToContract(progressDlg.getCallbackObject(), contract, cbCopyPrices, rbCopyProductSelected, contractProductIDs);
			}catch(Exception ex){
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
			}
			contractProductsTable.actionRefreshGrid();
		}
		@Override
		public void processFinished() { }
		@Override
		public void processStarted() { }
		
	}
}
