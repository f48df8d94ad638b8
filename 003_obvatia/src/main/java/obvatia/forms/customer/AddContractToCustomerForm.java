/*
 * Shows a modal dialog that attaches an existing contract to a customer for a chosen date range
 * and lets the user pick what to copy: purchase orders, price lists and products. The user chooses
 * a contract in the search field, and that choice fills the owner, type and end date, then reloads
 * the candidate lists from the customer manager on the application server. Each of the three copy
 * rows has its own radio group, and a multi-select field in that row is enabled only when
 * "selection" is picked. actionOk validates the dates against the contract and the customer,
 * rejects overlapping active contracts, and then hands every choice to a daemon thread that runs
 * the server-side add while a progress dialog is shown.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.contract.CopyContractProductsTableModel;
import obvatia.models.customer.ContractPricelistTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSMultiSelectField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Builds its widgets in jbInitComponents and lays them out in initializeMainPanel. The purchase
 * order widgets exist only when the CONTRACTMANAGEMENT or CONTRACTPO module is active for the
 * current plant.
 */
public class AddContractToCustomerForm extends ABSSelectionDialog {

	// ----- CONSTANTS
	private static final int COPY_ALL = 0;

	/**
	 * COPY_ALL, COPY_NONE and COPY_SELECTION are used both as radio option values and as indices
	 * into the option arrays and button lookups, so they must stay 0, 1 and 2. For example,
	 * optionValues[2] holds 2 and getRBButton(2) returns the "selection" button.
	 */
	private static final int COPY_NONE = 1;

	private static final int COPY_SELECTION = 2;

	// ----- RESOURCES
	private ABSResourceBundle res;

	// ----- SWING COMPONENTS
	private JLabel lblCustomer;

	private JABSRedisplayField txtCustomer;

	private JLabel lblContract;

	private JABSContractSearchField srfContract;

	private JLabel lblContractOwner;

	private JABSRedisplayField txtContractOwner;

	private JLabel lblContractType;

	private JABSRedisplayField txtContractType;

	private JLabel lblStartDate;

	private JABSDateField dfStartDate;

	private JLabel lblEndDate;

	private JABSDateField dfEndDate;

	private JLabel lblCopyPO;

	private ABSRBBtnGroup btnGroupCopyPO;

	/**
	 * Stays null unless one of the two contract modules is active, so every use of it has to check
	 * the module flags or test it for null.
	 */
	private JABSMultiSelectField<ContractPurchaseOrder> txtContractPurchaseOrders;

	private JLabel lblCopyPriceLists;

	private ABSRBBtnGroup btnGroupCopyPriceLists;

	private JABSMultiSelectField<ContractPriceList> txtContractPriceLists;

	private JLabel lblCopyProducts;

	private ABSRBBtnGroup btnGroupCopyProducts;

	private JABSMultiSelectField<ContractProduct>  txtContractProducts;
	
	// ----- VALUE-OBJECTS
	private Customer customer;

	// ----- FIELDS
	private boolean hasContractManagement;

	/**
	 * Like hasContractManagement, this flag stays false when the module lookup throws, which hides
	 * the purchase order row.
	 */
	private boolean hasContractPO;

	// ----- METHODS
	/**
	 * Constructor. 
	 */
	public AddContractToCustomerForm(Frame frame) {
		// Uses a fresh Customer, so the customer display and search filter come from that empty
		// object's number, name and ID.
		this(frame, new Customer());
	}

	/**
	 * Constructor. 
	 */
	public AddContractToCustomerForm(Customer customer) {
		this(MainFrame.getInstance(), customer);
	}

	/**
	 * Constructor. 
	 */
	public AddContractToCustomerForm(Frame frame, Customer customer) {
		// mapObjectToScreen dereferences txtCustomer, srfContract and the button groups, so those
		// components must already exist by the time the constructor body runs.
		super(frame, true);
		this.customer = customer;
		mapObjectToScreen(this.customer);
	}

	/**
	 * Resolves both module flags first, because they decide whether the purchase order components
	 * are created at all. The later null checks and layout branches depend on them.
	 */
	protected void jbInitComponents() {
		res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");

		setTitle(res.getString("titleContractCustomerAdd"));

		this.hasContractManagement = false;
		try {
			// Asks the application server whether the current business unit's plant has the
			// module. A failure is logged only, and the flag keeps its false default.
			this.hasContractManagement = 
				ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		this.hasContractPO = false;
		try {
			this.hasContractPO = 
				ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		
		/*************************************************
		 * Customer Information
		 *************************************************/
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblContractCustomer"));

		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));

		srfContract = new JABSContractSearchField();
		srfContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfContract.setNotNull(false);
		srfContract.setUppercase(true);
		// Runs when a contract is picked or cleared. It refreshes the read-only owner and type
		// fields and the end date, then reloads the candidate lists. Purchase orders and price
		// lists are always reloaded. Products are reloaded only in selection mode, because in the
		// other modes their field is disabled and empty.
		srfContract.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Contract contract = (Contract)srfContract.getPersistentObject();
				if(contract != null) {
					// Owner display order: master agreement code and description first, then the
					// plain owner text, then the contract's customer number and name. If none is
					// set, the previous owner text stays.
					if(contract.getMasterAgreement() != null) {
						txtContractOwner.setText(contract.getMasterAgreement().getCode(), contract.getMasterAgreement().getDescription());	
					} else if (contract.getOwner() != null) {
						txtContractOwner.setText(contract.getOwner());
					} else if (contract.getCustomer() != null) {
						txtContractOwner.setText(contract.getCustomer().getNumber() + "", contract.getCustomer().getName());
					}

					if(contract.getContractType() != null) {
						txtContractType.setText(contract.getContractType().getCode(), contract.getContractType().getDescription());
					}
					
					refreshEndDate();
				} else {
					txtContractOwner.clearField();
					txtContractType.clearField();
				}
				// This reload also runs when the contract was cleared. In that case each loader
				// finds no contract and installs an empty list.
				setInitialCollectionForContractPurchaseOrders();
				setInitialCollectionForContractPriceLists();
				if(btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION) {
					setInitialCollectionForContractProducts();
				}
			}
			
			// Overwrites the user's end date only when the contract has an end date of its own.
			// Otherwise the current value is kept. It is called only from the non-null contract
			// branch above.
			private void refreshEndDate() {
				//set the dfEndDate with the ContractEndDate if it has value
				Contract contract = (Contract)srfContract.getPersistentObject();
				Date endDate = contract.getEndDate();
				if(endDate != null) {
					dfEndDate.setDate(endDate);
				}
			}
		});
		lblContract.setLabelFor(srfContract);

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

		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate"));

		dfStartDate = new JABSDateField();
		dfStartDate.setNotNull(true);
		// A change to the start date clears any chosen products and reloads them. Purchase orders
		// and price lists are not reloaded on a date change, only on a contract change or a radio
		// switch.
		dfStartDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("selectedItem")) {
					setInitialCollectionForContractProducts();
				}
			}
		});
		lblStartDate.setLabelFor(dfStartDate);

		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));

		dfEndDate = new JABSDateField();
		dfEndDate.setNotNull(true);
		dfEndDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("selectedItem")) {
					setInitialCollectionForContractProducts();
				}
			}
		});
		lblEndDate.setLabelFor(dfEndDate);
		
		// Purchase order components are created only under either module flag. Otherwise
		// btnGroupCopyPO and txtContractPurchaseOrders remain null.
		if(this.hasContractManagement || this.hasContractPO) {
			lblCopyPO = new JLabel();
			lblCopyPO.setText(res.getString("lblCopyPO"));

			// create Copy PO's button group
			btnGroupCopyPO = new CopyPOBtnGroup().createABSRBBtnGroup();
			// Choosing "selection" enables the field and fetches the candidates. "All" or "none"
			// disables it and clears whatever was picked, so a stale selection is never sent.
			btnGroupCopyPO.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(btnGroupCopyPO.getSelectedValue() == COPY_SELECTION) {
						txtContractPurchaseOrders.setEnabled(true);
						setInitialCollectionForContractPurchaseOrders();
					}else {
						txtContractPurchaseOrders.setEnabled(false);
						txtContractPurchaseOrders.clearField();
					}
				}
			});
			
			lblCopyPO.setLabelFor(btnGroupCopyPO);
			
			// Each purchase order is shown in the field by its purchase order number alone, and
			// the chooser table has a single 150-pixel column bound to model column 0.
			txtContractPurchaseOrders = new JABSMultiSelectField<ContractPurchaseOrder>(this, res.getString("txtContractPurchaseOrders")) {
				protected String getPersistentObjectAsString(ContractPurchaseOrder contractPurchaseOrder) {
					return contractPurchaseOrder.getPurchaseOrderNumber();
				}
				
				protected TableColumnModel initTableColumnModel() {
					TableColumnModel tcm = new DefaultTableColumnModel();
					tcm.addColumn(new TableColumn(0, 150));
					return tcm;
				}
				
				protected IABSTableModel initTableModel() {
					return new ContractPurchaseOrdersTableModel();
				}
			};
			
			txtContractPurchaseOrders.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
		
		/*************************************************
		 * Copy Price Lists
		 *************************************************/
		lblCopyPriceLists = new JLabel();
		lblCopyPriceLists.setText(res.getString("lblCopyPriceLists"));

		btnGroupCopyPriceLists = new CopyPriceListsBtnGroup().createABSRBBtnGroup();
		// Same enable-and-load or disable-and-clear switch as the purchase order group, applied to
		// the price list field.
		btnGroupCopyPriceLists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(btnGroupCopyPriceLists.getSelectedValue() == COPY_SELECTION) {
					txtContractPriceLists.setEnabled(true);
					setInitialCollectionForContractPriceLists();
				}else {
					txtContractPriceLists.setEnabled(false);
					txtContractPriceLists.clearField();
				}
			}
		});
		
		lblCopyPriceLists.setLabelFor(btnGroupCopyPriceLists);
		
		txtContractPriceLists = new JABSMultiSelectField<ContractPriceList>(this, res.getString("txtContractPriceLists")) {
			protected String getPersistentObjectAsString(ContractPriceList cpl) {
				// A price list is shown by the code of its general price list.
				return cpl.getGeneralPriceList().getCode();
			}
			
			protected IABSTableModel initTableModel() {
				return new ContractPriceListsTableModel();
			}
		};
		
		txtContractPriceLists.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		/*************************************************
		 * Copy Products
		 *************************************************/
		lblCopyProducts = new JLabel();
		lblCopyProducts.setText(res.getString("lblCopyProducts"));

		btnGroupCopyProducts = new CopyProductsBtnGroup().createABSRBBtnGroup();
		// Same switch for products. Entering selection mode also clears any earlier picks, through
		// setInitialCollectionForContractProducts.
		btnGroupCopyProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION) {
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
			protected String getPersistentObjectAsString(ContractProduct cp) {
				// Builds "description, size code, finishing code" in the current language. With no
				// description in that language the text starts with ", ". For example, size L and
				// finishing OAK with no description give ", L, OAK".
				return (cp.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null 
						? cp.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "" ) 
						+ ", " + cp.getSizeDefinition().getCode() + ", " + cp.getFinishingMethod().getCode();
			}
			
			protected IABSTableModel initTableModel() {
				return new CopyContractProductsTableModel();
			}
			
			protected TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				// Column order differs from model order: model column 4 is shown first at 75
				// pixels, then model columns 0 to 3, with column 0 at 125 pixels.
				tcm.addColumn(new TableColumn(4, 75));
				tcm.addColumn(new TableColumn(0, 125));
				tcm.addColumn(new TableColumn(1, 75));
				tcm.addColumn(new TableColumn(2, 75));
				tcm.addColumn(new TableColumn(3, 75));
				return tcm;
			}
			
			// The product chooser needs a wider dialog for its five columns. The size is applied
			// only after the chooser dialog has been created.
			protected void setDialogPrefferedSize() {
				if(dialog != null) {
					dialog.setPreferredSize(new Dimension(910, 400));
					dialog.pack();
				}
			}
		};
		
		txtContractProducts.setPreferredSize(ABSGridBagPanel.LONG_FIELD);                                   
	}

	/**
	 * Loads the purchase orders that can be copied. The query needs a contract, both dates and a
	 * customer, and it is limited to a one-element list holding the customer's default business
	 * unit ID. If a precondition is missing or the server throws, the field still receives an
	 * empty list, so old candidates never linger.
	 */
	public void setInitialCollectionForContractPurchaseOrders() {
		// the purchase order field only exists when a contract module is available
		if (txtContractPurchaseOrders == null) {
			return;
		}
		ArrayList<ContractPurchaseOrder> contractPurchaseOrders = new ArrayList<ContractPurchaseOrder>();
		try {
			if (srfContract.getPersistentObject() != null && dfStartDate.getDate() != null 
					&& dfEndDate.getDate() != null 
					&& this.customer != null) {
				// Both dates are converted to long values with ABSUtil.fromDateToLong before they
				// go to the server, the same way as in the other two loaders and in actionOk.
				contractPurchaseOrders = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractPurchaseOrders(srfContract.getPersistentObject().getID(), 
						ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), 
						ABSUtil.fromDateToLong(dfEndDate.getSQLDate()),
						Arrays.asList(new Long[] {this.customer.getDefaultBU().getID()}));
			}
		} catch (ServerArchipelException exception) {
			ExceptionHandler.handle(exception);
		}
		txtContractPurchaseOrders.setInitialCollection(contractPurchaseOrders);
	}
	
	/**
	 * Fetches the price lists available for the contract between the two dates. Unlike the other
	 * loaders, a server exception here is only printed, and the field then gets an empty list.
	 */
	public void setInitialCollectionForContractPriceLists() {
		ArrayList<ContractPriceList> contractPriceLists = new ArrayList<ContractPriceList>();
		try{
			if (srfContract.getPersistentObject() != null 
					&& dfStartDate.getDate() != null 
					&& dfEndDate.getDate() != null) {
				contractPriceLists = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractPriceLists(srfContract.getPersistentObject().getID(), 
						ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), 
						ABSUtil.fromDateToLong(dfEndDate.getSQLDate()));
			}
		}catch(ServerArchipelException e){
			e.printStackTrace();
		}
		txtContractPriceLists.setInitialCollection(contractPriceLists);
	}

	/**
	 * Clears the current selection and display before querying, so any contract or date change
	 * discards products the user had picked. The server query uses only the contract ID. The dates
	 * act as a guard here and are not passed to the server.
	 */
	public void setInitialCollectionForContractProducts() {
		ArrayList<ContractProduct> contractProducts = new ArrayList<ContractProduct>();
		txtContractProducts.clearSelectedItems();
		txtContractProducts.clearField();
		try {
			if (srfContract.getPersistentObject() != null 
					&& dfStartDate.getDate() != null 
					&& dfEndDate.getDate() != null ) {
				contractProducts = ProxyAppServer.getInstance().getCustomerMgr().getAvailableContractProducts(srfContract.getPersistentObject().getID());
			}
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		txtContractProducts.setInitialCollection(contractProducts);
	}	

	/**
	 * Shows the customer, limits the contract search to criteria keyed on this customer's ID, and
	 * resets every copy group to "all" with its multi-select disabled. This matches the disabled
	 * state that the radio listeners give to "all".
	 */
	protected void mapObjectToScreen(Customer customer) {
		txtCustomer.setText(customer.getNumber() + "", customer.getName());
		
		// restrict the contract search based on the customer
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("masterAgreementFilterForAddContractToCustomer", 1, Long.valueOf(customer.getID()), 9);
		srfContract.setAdditionalSelectionCriteria(sc);
		
		// The purchase order group is touched only when it was created, under the same flags used
		// in jbInitComponents.
		if(this.hasContractManagement || this.hasContractPO) {
			btnGroupCopyPO.setSelectedValue(COPY_ALL);
			txtContractPurchaseOrders.setEnabled(false);
		}
		
		btnGroupCopyPriceLists.setSelectedValue(COPY_ALL);
		txtContractPriceLists.setEnabled(false);
		
		btnGroupCopyProducts.setSelectedValue(COPY_ALL);
		txtContractProducts.setEnabled(false);
	}

	/* 
	 * @see obvatia.forms.ABSSelectionDialog#actionOk()
	 */
	public boolean actionOk() {
		if (srfContract.getPersistentObject() != null) {
			// Checks in order: the start date is not before the contract start or the customer's
			// active date, and the end date lies between the contract start and the contract end
			// and is not after the customer's inactive date. For example, with a contract starting
			// on day 10, a start date on day 5 compares below zero and shows msgStartDate.
			if(ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), ((Contract)srfContract.getPersistentObject()).getStartDate()) >= 0) {
				if(ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), customer.getDateActive()) >= 0) {
					if(ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), ((Contract)srfContract.getPersistentObject()).getStartDate()) >= 0
							&& ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), ((Contract)srfContract.getPersistentObject()).getEndDate()) <= 0
							&& ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), customer.getDateInactive()) <= 0) {
						//check if the customer already has an active contract in the given date interval
						try{
							Contract contract = (Contract)srfContract.getPersistentObject(); 
							
							// Asks for the customer's active contracts overlapping the chosen
							// interval, passing the chosen contract's ID as well. Any non-empty
							// result blocks the add. A server exception here is only printed, and
							// processing goes on to the add.
							ArrayList<Contract> contracts = ProxyAppServer.getInstance().getCustomerMgr().getAllActiveContractAs(customer.getID(),
									ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()), contract.getID());
							if (contracts != null && contracts.size()>0) {
								JOptionPane.showMessageDialog(null, res.getString("msgCustomerHasAlreadyAContract"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
						}catch(ServerArchipelException e){
							e.printStackTrace();
						}
						/********************************************************************************
						 * Execute the Add Contract to the Customer
						 ********************************************************************************/
						try{
							// Product IDs are sent only in selection mode with at least one
							// product picked. Otherwise null is passed and the radio value alone
							// tells the server what to copy.
							ArrayList<Long> contractProductIDs = null;
							
							if(this.btnGroupCopyProducts.getSelectedValue() == COPY_SELECTION 
									&& txtContractProducts.getSelectedItems() != null
									&& txtContractProducts.getSelectedItems().size() > 0) {
									contractProductIDs = new ArrayList<Long>();
									for(Iterator it = txtContractProducts.getSelectedItems().iterator(); it.hasNext(); ) {
										contractProductIDs.add(((ContractProduct)it.next()).getID());
									}
							}
							
							// The constructor opens the progress dialog on the calling thread.
							// start() then runs the server call in the background, so this method
							// returns true without waiting for the result.
							new ContractCustomerAddThread((Contract)srfContract.getPersistentObject(), customer, 
									ABSUtil.fromDateToLong(dfStartDate.getSQLDate()), ABSUtil.fromDateToLong(dfEndDate.getSQLDate()),
									btnGroupCopyPO.getSelectedValue(), 
									txtContractPurchaseOrders.getSelectedItems(),
									btnGroupCopyPriceLists.getSelectedValue(),
									txtContractPriceLists.getSelectedItems(),
									btnGroupCopyProducts.getSelectedValue(),
									contractProductIDs
							).start();
						}catch(Exception e){
							ExceptionHandler.handle(e);
						}
						return true;
					}else{																					
						JOptionPane.showMessageDialog(null, res.getString("msgEndDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}else{
					JOptionPane.showMessageDialog(null, res.getString("msgStartDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				
			}else{
				JOptionPane.showMessageDialog(null, res.getString("msgStartDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			JOptionPane.showMessageDialog(null, res.getString("msgContractNotFilled"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * jbInitComponents must run before any layout, because every component placed below is created
	 * there. Each row puts a label in column 1 and its editor from column 2, spanning 5 columns.
	 * The post-increment in "line++" moves to the next row only after the second component of a
	 * row is placed.
	 */
	public void initializeMainPanel() throws Exception {
		jbInitComponents();

		int line = 1;

		mainPanel = new ABSGridBagPanel();
		
		/*************************************************
		 * Customer Information
		 *************************************************/
		mainPanel.addComponent(lblCustomer, line, 1);
		mainPanel.addComponent(txtCustomer, line++, 2, 5, 1);

		mainPanel.addComponent(lblContract, line, 1);
		mainPanel.addComponent(srfContract, line++, 2, 5, 1);

		mainPanel.addComponent(lblContractOwner, line, 1);
		mainPanel.addComponent(txtContractOwner, line++, 2, 5, 1);

		mainPanel.addComponent(lblContractType, line, 1);
		mainPanel.addComponent(txtContractType, line++, 2, 5, 1);

		mainPanel.addComponent(lblStartDate, line, 1);
		// Start and end dates share one row. The start field spans columns 2 and 3, and the end
		// label and field sit in columns 4 to 6.
		mainPanel.addComponent(dfStartDate, line, 2, 2, 1);

		mainPanel.addComponent(lblEndDate, line, 4);
		mainPanel.addComponent(dfEndDate, line++, 5, 2, 1);

		// The purchase order row is added only when its components exist. Without it, the price
		// list row moves up by one.
		if(this.hasContractManagement || this.hasContractPO) {	
			mainPanel.addComponent(lblCopyPO, line, 1);
			// Nested panel with the three radio buttons, placed by constant, followed by the
			// multi-select field, all on a single row.
			ABSGridBagPanel mainPanelCopyPO = new ABSGridBagPanel();
			mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(COPY_ALL), 	 1, 1);
			mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(COPY_NONE),  1, 2);
			mainPanelCopyPO.addComponent(btnGroupCopyPO.getRBButton(COPY_SELECTION), 1, 3);
			mainPanelCopyPO.addComponent(txtContractPurchaseOrders, 1, 4);
			mainPanel.addComponent(mainPanelCopyPO, line++, 2, 5, 1);
		}
		
		mainPanel.addComponent(lblCopyPriceLists, line, 1);
		ABSGridBagPanel mainPanelCopyPriceLists = new ABSGridBagPanel();
		mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(COPY_ALL), 	 1, 1);
		mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(COPY_NONE),  1, 2);
		mainPanelCopyPriceLists.addComponent(btnGroupCopyPriceLists.getRBButton(COPY_SELECTION), 1, 3);
		mainPanelCopyPriceLists.addComponent(txtContractPriceLists, 1, 4);
		mainPanel.addComponent(mainPanelCopyPriceLists, line++, 2, 5, 1);
		
		mainPanel.addComponent(lblCopyProducts, line, 1);
		ABSGridBagPanel mainPanelCopyProducts = new ABSGridBagPanel();
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(COPY_ALL), 	   1, 1);
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(COPY_NONE),    1, 2);
		mainPanelCopyProducts.addComponent(btnGroupCopyProducts.getRBButton(COPY_SELECTION), 1, 3);
		mainPanelCopyProducts.addComponent(txtContractProducts, 1, 4);
		mainPanel.addComponent(mainPanelCopyProducts, line++, 2, 5, 1);
	}

	// ----- INNER-CLASSES

	private class CopyPOBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Constructor. 
		 */
		public CopyPOBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			// The arrays are sized to the three COPY constants, which index them directly. Adding
			// an option requires a new constant and larger arrays.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[COPY_ALL] 		= COPY_ALL;
			optionValues[COPY_NONE] 	= COPY_NONE;
			optionValues[COPY_SELECTION] 		= COPY_SELECTION;

			optionText[COPY_ALL] 	= res.getString("rbAll");
			optionText[COPY_NONE] 	= res.getString("rbNone");
			optionText[COPY_SELECTION]	= res.getString("rbSelection");
		}
	}

	private class CopyPriceListsBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Constructor. 
		 */
		public CopyPriceListsBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[COPY_ALL] 		= COPY_ALL;
			optionValues[COPY_NONE] 	= COPY_NONE;
			optionValues[COPY_SELECTION] 		= COPY_SELECTION;

			optionText[COPY_ALL] 	= res.getString("rbAll");
			optionText[COPY_NONE] 	= res.getString("rbNone");
			optionText[COPY_SELECTION]	= res.getString("rbSelection");
		}
	}

	private class CopyProductsBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Constructor. 
		 */
		public CopyProductsBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[COPY_ALL] 		= COPY_ALL;
			optionValues[COPY_NONE] 	= COPY_NONE;
			optionValues[COPY_SELECTION] 		= COPY_SELECTION;

			optionText[COPY_ALL] 	= res.getString("rbAll");
			optionText[COPY_NONE] 	= res.getString("rbNone");
			optionText[COPY_SELECTION]	= res.getString("rbSelection");
		}
	}

	/*************************************************
	 * Progress Bar Dialog Class
	 *************************************************/
	private class ContractCustomerAddThread extends Thread implements ABSProcessListener {

		// ----- VALUE-OBJECTS
		private Contract contract = null;

		private Customer customer = null;

		// ----- FIELDS
		private long    dfStartDateLong  	= -1l;

		private long    dfEndDateLong    	= -1l;

		private int 	    rbCopyPOSelected     = -1;
		
		private ArrayList<ContractPurchaseOrder> contractPurchaseOrders = null;
		
		private int 	    rbCopyPriceListSelected = -1;
		
		private ArrayList<ContractPriceList> contractPriceLists = null;
		
		private int 	    rbCopyProductSelected = -1;
		
		private ArrayList<Long> contractProductIDs = null;
		
		/**
		 * The progress dialog also carries the callback object that run() passes to the server, so
		 * it must be set up in the constructor before start().
		 */
		JGenerationProgress	progressDlg;
		
		/**
		 * Constructor
		 * @throws RemoteException
		 */
		ContractCustomerAddThread(Contract contract, Customer customer, long dfStartDateLong, long dfEndDateLong, int rbCopyPOSelected,
				ArrayList<ContractPurchaseOrder> contractPurchaseOrders,
				int rbCopyPriceListSelected,
				ArrayList<ContractPriceList> contractPriceLists,
				int rbCopyProductSelected,
				ArrayList<Long> contractProductIDs) throws RemoteException{
			// Being a daemon, this thread does not keep the JVM alive if the application exits
			// while the add is still running.
			setDaemon(true);
			this.contract = contract;
			this.customer = customer;
			this.dfStartDateLong = dfStartDateLong;
			this.dfEndDateLong = dfEndDateLong;
			this.rbCopyPOSelected = rbCopyPOSelected;
			this.contractPurchaseOrders = contractPurchaseOrders;
			this.rbCopyPriceListSelected = rbCopyPriceListSelected;
			this.contractPriceLists = contractPriceLists;
			this.rbCopyProductSelected = rbCopyProductSelected;
			this.contractProductIDs = contractProductIDs;
			
			progressDlg = new JGenerationProgress(res.getString("titleAddNewCustomerToContract"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);

			// The callback object is named from this thread's hash code as text. A separate
			// CallbackThread is started for it together with the progress dialog.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		/**
		 * run
		 */
		public void run(){
			try {
				// A single server call receives every choice. Each radio value tells it whether to
				// copy all, none or the given selection for that kind of data.
				ProxyAppServer.getInstance().getContractMgr().processAddCustomerToContract(
						progressDlg.getCallbackObject(), this.contract, this.customer, 
						this.dfStartDateLong, this.dfEndDateLong, 
						this.rbCopyPOSelected, this.contractPurchaseOrders, 
						this.rbCopyPriceListSelected, this.contractPriceLists,
						this.rbCopyProductSelected, this.contractProductIDs);
			}catch(Exception ex){
				// Any failure, including a remote one, is shown to the user in a dialog with the
				// localized failure text.
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_terminate"));
			}	      			
		}

		/**
		 * Registered with the progress dialog in the constructor. Both start and finish hooks take
		 * no action.
		 */
		public void processFinished(){
		}
		
		public void processStarted(){
		}
	}
	
	/* ===============================================================
	 * 
	 * ContractPurchaseOrdersTableModel
	 * 
	 * =============================================================== */
	
	private class ContractPurchaseOrdersTableModel extends ABSPOTableModel {

		/**
		 * Constructor.
		 */
		public ContractPurchaseOrdersTableModel() {}

		/* 
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return 1;
		}

		/* 
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int row, int col) {
			// Rows hold ContractPurchaseOrder objects. Any column other than 0 yields null.
			ContractPurchaseOrder sc = (ContractPurchaseOrder) getObjectAt(row);

			switch (col) {
			case 0 : {
				return sc.getPurchaseOrderNumber();
			}
			default :
				return null;
			}
		}

		/* 
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int col) {
			switch (col) {
			case 0 : {
				return res.getString("colPurchaseOrderNumber");
			}
			default :
				return null;
			}
		}

		/* 
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int col) {
			return String.class;
		}
	}
	
	/* ===============================================================
	 * 
	 * ContractPriceListsTableModel
	 * 
	 * =============================================================== */
	
	private class ContractPriceListsTableModel extends ABSPOTableModel {

		/**
		 * Constructor.
		 */
		public ContractPriceListsTableModel() {}

		/* 
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return 2;
		}
		
		/* 
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int row, int col) {
			ContractPriceList cpl = (ContractPriceList) getObjectAt(row);

			switch (col) {
				case 0 : {
					return cpl.getGeneralPriceList().getCode();
				}
				case 1: {
					// The price type is narrowed to int for display. The column class below
					// decides how that value is rendered.
					return (int) cpl.getPriceType();
				}
				default : return null;
			}
		}

		/* 
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int col) {
			switch (col) {
				case 0 : {
					return res.getString("colPriceList");
				}
				case 1: {
					return res.getString("colPriceType");
				}
				default: return null;
			}
		}

		/* 
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int col) {
			switch(col) {
				case 0 : return String.class;
				// Swing tables pick a default renderer by column class, so a renderer registered
				// for this class, not one for Integer, draws the price type cell.
				case 1 : return ContractPricelistTableModel.PriceTypeRBBtnGroup.class;
				default : return String.class;
			}
		}
	}
}
