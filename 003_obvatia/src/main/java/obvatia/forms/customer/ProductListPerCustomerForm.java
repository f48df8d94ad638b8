/*
 * Shows a customer's product lists in a tabbed Swing form: picking a customer in the search field
 * loads that customer from the application server and hands it to the inner presentation, which
 * fills only the visible tab and marks the others for loading when they are first selected. Which
 * tabs exist (residential items, loans, delivery history, residential rent) is decided once from
 * module and system settings before the tables are built, so tab positions shift with the enabled
 * modules. The form remembers the last loaded customer ID to skip repeat loads, and under the BDE
 * company setting adds buttons that open the customer's contracts and price lists in separate
 * windows.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.UnrelatedLoanTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProductListPerCustomerForm extends JDataEntryPanel {

	private ABSResourceBundle res;
	protected MyPresentation presentation;

	// Set when the customer is filled in from an adjust invoice header
	private boolean isCalledFromAdjustIH = false;

	private Date today = new Date(System.currentTimeMillis());

	/**
	 * Opens the form with access type 0.
	 */
	public ProductListPerCustomerForm(java.awt.Frame f) {
		this(0, f);
	}
	
	public ProductListPerCustomerForm(int accessType, java.awt.Frame f) {
		super(accessType, f, "", false);
		// The bundle must be loaded before the title is set, because the title text comes from it.
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		setTitle(res.getString("titleProduct_Lists_Per"));
	}

	
	public void fillCustomerFromAdjustInvoiceHeader(Customer customer) {
		fillCustomerFromAdjustInvoiceHeader(customer, true);
	}

	/**
	 * The order matters: the load in actionEnterPressed reads the customer back from the search
	 * field, so the field is filled first, and the field is only locked after the load so the user
	 * cannot change the customer that was handed in.
	 */
	public void fillCustomerFromAdjustInvoiceHeader(Customer customer,
			boolean bCallFromAdjustIH) {
		isCalledFromAdjustIH = bCallFromAdjustIH;

		// first: fill customer in the presentation
		presentation.srfCustomer.setPersistentObject(customer);

		// second: run query and fill table with found lines
		actionEnterPressed(false);

		// third: disable the customer selection
		presentation.srfCustomer.setEnabled(false);
	}

	/**
	 * Returns false when the search field finds no object for the customer's number turned into
	 * text, for example number 1042 is looked up as "1042".
	 */
	public boolean isValidCust(Customer customer) {
		if (presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(customer.getNumber())) == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * @see obvatia.swing.JDataEntryPanel#actionEnterPressed()
	 */
	protected void actionEnterPressed() {
		actionEnterPressed( /* called from search field = */true);
	}

	/**
	 * ID of the customer whose data is currently shown, or -1 when none is; comparing it with the
	 * selected customer's ID stops the same customer from being fetched twice.
	 */
	long prevCustID = -1;

	/**
	 * Loads the selected customer from the server with currency and, if needed, budget data,
	 * passes it to the presentation and then adjusts which residential tabs may be used. A null
	 * selection clears the view and resets prevCustID; selecting the customer already loaded
	 * returns at once. Any failure resets prevCustID to -1 and shows an error dialog, so picking
	 * the same customer again retries the whole load.
	 */
	protected void actionEnterPressed(boolean calledOnSearchField) {
		boolean isResidentialCustomer = false;
		boolean hasRentForClients = false;
		
		try {
			JABSCustomerSearchField debitorSearchField = presentation.srfCustomer;
			Customer po = (Customer) debitorSearchField.getSelectedCustomer();
			if (po == null) {
				presentation.setCurrentObject(null);
				disableModifyingButtons();

				prevCustID = -1;
				return;
			} else if (prevCustID == po.getID()) {
				return; // same customer is already loaded
			}
			// The search field's customer is replaced by the full record from the server, and all
			// later steps work on that record.
			po = (Customer) ProxyAppServer.getInstance().getCustomerMgr()
					.getCustomerInfoWithRestrict(po.getID());
			// Stored before the remaining loads and reset if a later call throws, so choosing the
			// same customer again retries.
			prevCustID = po.getID();
			// The currency is loaded separately by its ID so that mapObjectToScreen can show its
			// code in the currency label.
			po.setCurrency(((Currency) ProxyAppServer.getInstance()
					.getCustomerMgr().genericLoad(
							po.getCurrency().getID(), Currency.class)));
			
			
			// The flag is true when either the textile controlling or the budget invoicing module
			// is on; the lookup asks whether a budget definition exists for this customer between
			// now and the maximum date.
			if (presentation.hasTextileControlling) {
				po.setCustomerBudgetDef(ProxyAppServer.getInstance()
						.getCustomerMgr().existsCustomerBudgetDefForCust(
								po.getID(),
								ABSUtil.fromDateToLong(new Date(System
										.currentTimeMillis())),
								ABSUtil.fromDateToLong(ABSUtil
										.getABSMaxDate())));
			} // if

			presentation.setCurrentObject(po);

			CustomerResidentialSettings customerResidentialSettings = null;
			// A customer with no residential settings may surface as NoDataFoundException; the
			// settings then stay null, which marks the customer as not residential and leaves rent
			// for clients off.
			try {
				customerResidentialSettings = ProxyAppServer.getInstance()
						.getPWBMgr().getCustomerResidentialSettings(po.getID());
				if (customerResidentialSettings != null) {
					hasRentForClients = customerResidentialSettings.getRentForClients() == 1;
				} else {
					hasRentForClients = false;
				}
			} catch (NoDataFoundException ex) {
				// do nothing
			}

			isResidentialCustomer = (customerResidentialSettings != null);

			// With residential items on, tab 1 is always the residential products tab, so a
			// non-residential customer is moved back to the first tab before the load is shown.
			if (presentation.mainPanel.getSelectedIndex() == 1
					&& presentation.useResidentialItems && !isResidentialCustomer) {
				presentation.mainPanel.setSelectedIndex(0);
			}

			// The rent tab needs both a residential customer and rent for clients set to 1;
			// otherwise the view falls back to the first tab.
			if ((presentation.mainPanel.getSelectedComponent() instanceof ProductListPerCustomerResidentialRentTable) && presentation.useResidentialItems 
					&& (!isResidentialCustomer || !hasRentForClients)) {
				presentation.mainPanel.setSelectedIndex(0);
			}
			
			// enable the residential tabs only for residential customers
	        for (int i = 0 ; i < presentation.mainPanel.getComponentCount() ; i++ ) {
	            Component comp = presentation.mainPanel.getComponentAt(i);
	
	            // Each residential tab is disabled rather than removed, so tab positions stay
	            // fixed; for example a residential customer without rent for clients gets the
	            // residential products tab enabled and the rent tab disabled.
	            if ((comp instanceof ProductListPerCustomerResidentialRentTable) && presentation.useResidentialRent) {
	                presentation.mainPanel.setEnabledAt(i, (isResidentialCustomer && hasRentForClients));
	            }
	            else if (comp instanceof ProductListPerCustomerResidentialTable && presentation.useResidentialItems) {
	                presentation.mainPanel.setEnabledAt(i, isResidentialCustomer);
	            }
	        }
			
			// Reached only after a full load; a failure in any earlier step skips it and goes to
			// the catch block.
			actionAfterLoad();
		} catch (Exception ex) {
			prevCustID = -1;

			ExceptionHandler.handleWithDialog(ex, ex.getMessage());
		}

	}

	/**
	 * Also wires the search field so each action on it starts a customer load; until this runs,
	 * presentation is null, which the null checks in the methods below guard against.
	 */
	protected JABSPresentationObject createPresentationObject() {
		presentation = new MyPresentation();
		presentation.setParentPresentationObject(this);
		presentation.srfCustomer
				.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(ActionEvent e) {
						actionEnterPressed( /* called from search field = */true);
					}
				});
		return presentation;
	}

	public void firstKeyFieldGetFocus() {
		if (presentation != null)
			presentation.srfCustomer.selectDefaultValue();
	}

	public void enableKeyFields() {
		if (presentation != null && presentation.srfCustomer != null)
			presentation.srfCustomer.setEnabled(true);
	}

	public void firstModifiableFieldGetFocus() {
		// disabled, this field is not modifiable
	}

	/**
	 * Maps the selected tab to its table, depending on which modules added tabs, since tabs are
	 * added in the order main list, residential products, loans, delivery history, rent. For
	 * example, with residential items off and loans on, index 1 is the loan tab; with both on,
	 * loans sit at index 2. Rent and delivery history tabs are matched by type because their index
	 * varies. Returns null when no rule matches.
	 */
	public JABSTablePanel getTableToExport() {
		if (presentation.mainPanel.getSelectedIndex() == 0) {
			return ((ProductListPerCustomerForm.MyPresentation) presentation).plpcTable;
		} else if (presentation.mainPanel.getSelectedIndex() == 1
				&& presentation.useResidentialItems) {
			return ((ProductListPerCustomerForm.MyPresentation) presentation).plpcResidentialTable;
		} else if (presentation.mainPanel.getSelectedIndex() == 1
				&& !presentation.useResidentialItems
				&& presentation.useLoans) {
			return ((ProductListPerCustomerForm.MyPresentation) presentation).loanTable;
		} else if (presentation.mainPanel.getSelectedIndex() == 2
				&& presentation.useResidentialItems && presentation.useLoans) {
			return ((ProductListPerCustomerForm.MyPresentation) presentation).loanTable;
		} else if (presentation.mainPanel.getSelectedComponent() instanceof ProductListPerCustomerResidentialRentTable && presentation.useResidentialRent) {	
			return ((ProductListPerCustomerForm.MyPresentation) presentation).plpcResidentialRentTable;
		} else if (presentation.mainPanel.getSelectedComponent() instanceof PLPCDeliveryHistoryTable) {
			return ((ProductListPerCustomerForm.MyPresentation) presentation).plpcDelHistoryTable;
		}
		
		return null;
	}

	public void setCustomerSelectionEnabled(boolean enabled) {
		if (presentation != null)
			presentation.srfCustomer.setEnabled(enabled);
	}

	/**
	 * Holds the search field, currency label, optional contract and price list buttons and the
	 * tabbed tables, and tracks the customer they show so each tab is filled at most once per
	 * customer.
	 */
	protected class MyPresentation extends JABSPresentationObject {
		private ABSResourceBundle res;
		protected JLabel lblCustomer;

		protected JABSCustomerSearchField srfCustomer;

		protected JLabel lblCurrencyCode;

		// Table objects; mustPopulate marks tabs that still need loading
		protected boolean[] mustPopulate = new boolean[5];

		/**
		 * These indices are fixed per table type in mustPopulate and do not follow the tab
		 * positions, which change with the enabled modules.
		 */
		protected static final int idxPlpcTable = 0;

		protected static final int idxPlpcResidentialTable = 1;

		protected static final int idxLoanTable = 2;

		protected static final int idxPlpcDelHistoryTable = 3;      
        protected static final int idxPlpcResidentialRentTable = 4;

		protected JTabbedPane mainPanel;

		protected ProductListPerCustomersTable plpcTable;

		protected UnrelatedLoanTable loanTable;

		protected ProductListPerCustomerResidentialTable plpcResidentialTable;

		protected ProductListPerCustomerResidentialRentTable plpcResidentialRentTable;

		protected PLPCDeliveryHistoryTable plpcDelHistoryTable;

		private JABSButton btnContracts;
		private JABSButton btnPriceLists;
		
		private boolean allowContract;
		private boolean contractSettingRead;
		private boolean allowPriceLists;
		private boolean priceListSettingRead;
		
		private boolean isBDECustomer;
		private boolean bdeSettingRead;
		
		
		/**
		 * Customer currently shown in the tables; compared by ID in mapObjectToScreen to avoid
		 * refilling the same customer.
		 */
		private Customer customer;
        public boolean useResidentialItems;
        public boolean useLoans;
        public boolean usePlpcDelHistory;
        public boolean useResidentialRent;
        private boolean hasTextileControlling;
        private boolean hasBUDGETMGMTINVOICING;
        private int showDeliveryHistory;

		/**
		 * Starts with an empty Customer so the presentation has a current object before any
		 * selection.
		 */
		public MyPresentation() {
			Customer cust = new Customer();
			setCurrentObject(cust);
		}

		public void setAddEnabled() {
			plpcTable.setAddEnabled();
			plpcResidentialTable.setAddEnabled();
            plpcResidentialRentTable.setAddEnabled();
		}

		/**
		 * Re-applies button state on every call, even for the same customer, and then returns
		 * early when the customer ID has not changed so the tables keep their data. For a new
		 * customer every tab is marked for loading, and only the selected tab is filled and marked
		 * done; the rest are filled by the tab change listener.
		 */
		protected void mapObjectToScreen(PersistentObject po) {
			setContractAndPriceListButtonsEnabled(po != null);
			
			if (this.customer != null && po != null && this.customer.getID() == po.getID())
				return;
			
			customer = (Customer) po;
			for (int i = 0; i < mustPopulate.length; i++)
				mustPopulate[i] = true;

			if (customer != null && customer.getID() > 0) {
				lblCurrencyCode.setText(customer.getCurrency().getCode());
				if (mainPanel.getSelectedComponent() instanceof ProductListPerCustomersTable) {
					plpcTable.populate(customer);
					plpcTable.displayCounter();
					mustPopulate[idxPlpcTable] = false;
				} else if (mainPanel.getSelectedComponent() instanceof ProductListPerCustomerResidentialTable) {
					plpcResidentialTable.populate(customer);
					plpcResidentialTable.displayCounter();
					mustPopulate[idxPlpcResidentialTable] = false;
				} else if (mainPanel.getSelectedComponent() instanceof UnrelatedLoanTable) {
					loanTable.populate(customer);
					loanTable.displayCounter();
					mustPopulate[idxLoanTable] = false;
				} else if (mainPanel.getSelectedComponent() instanceof PLPCDeliveryHistoryTable) {
					plpcDelHistoryTable.populate(customer);
					plpcDelHistoryTable.displayCounter();
					mustPopulate[idxPlpcDelHistoryTable] = false;
				} else if (mainPanel.getSelectedComponent() instanceof ProductListPerCustomerResidentialRentTable) {
                    // If the customer has no rent for clients, the tab is marked done without
                    // loading and its table is set to access level 1.
                    if (customer.getCustomerResidentialSettings() != null && customer.getCustomerResidentialSettings().getRentForClients() == 1) {
                        plpcResidentialRentTable.populate(customer);
                        plpcResidentialRentTable.selectShowActiveCheckbox();
                        plpcResidentialRentTable.displayCounter();
                        mustPopulate[idxPlpcResidentialRentTable] = false;                       
                    } else {
                        mustPopulate[idxPlpcResidentialRentTable] = false;
                        plpcResidentialRentTable.setAccessLevel(1);
                    }
				}
			} else {
				lblCurrencyCode.setText("");
				plpcTable.populate((Customer) null);
				
				// check for modules before populating
				if (useResidentialItems)
					plpcResidentialTable.populate((Customer) null);
				
				if (useLoans)
					loanTable.populate((Customer) null);
				
				if (usePlpcDelHistory || showDeliveryHistory ==1)
					plpcDelHistoryTable.populate((Customer) null);
				
				if (useResidentialRent)
					plpcResidentialRentTable.populate((Customer) null);
			}

			if (getRootPane() != null)
				getRootPane().setCursor(Cursor.getDefaultCursor());
		}

		protected void mapScreenToObject(PersistentObject po) {
		}
		
		public PersistentObject load(long oid) { return null; }

		/**
		 * Only the loan table keeps edits, so saving writes its lines and does nothing when loans
		 * are off.
		 */
		public void store() {
			if (useLoans)
				loanTable.saveAllLines();
		}

		public void create() {
		}

		public void remove() {
		}

		/**
		 * Reports changes from the loan table only; with loans off nothing counts as changed.
		 */
		public boolean isSomethingChanged() {
			if (useLoans)
				return loanTable.isSomethingChanged();
			
			return false;
		}

		protected void buFilter() {

			srfCustomer
					.setFilterForProcessedOrInvoicedBUOrDefaultandNotExistsCustomerActivities(true);

		}

		/**
		 * Module flags are read first because they decide which tables are created and which tabs
		 * are added, and in what order. The label, search field and, for BDE, both buttons are
		 * built before the tables; the buttons start disabled until a customer is shown.
		 */
		protected void initialize() {
			setModules_SystemSettings();
			res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

			lblCustomer = new JLabel();
			lblCustomer.setText(res.getString("lblCustomer_Text"));

			// Search field to search for customers.
			srfCustomer = new JABSCustomerSearchField();
			srfCustomer.setNotNull(true);
			buFilter();
			
			// Inactive customers can still be chosen; the field marks them with a changed
			// background and warnings instead.
			srfCustomer.setFilterForActive(false);

			if (isBDE()) {
				srfCustomer.setPreferredSize(new Dimension(325, 19));
			} else {
				srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			}
			lblCustomer.setLabelFor(srfCustomer);

			srfCustomer.setShowInstructions(true, getParentFrame(), true,
					"ProductListPerCustomer");
			srfCustomer
					.setChangeBackgroundColorOnInactive(true);
			srfCustomer.setShowInactiveWarnings(true);

			if (isBDE()) {
				btnContracts = new JABSButton();
				btnContracts.setText(res.getString("btnShowContract_Text"));
				btnContracts
						.setToolTipText(res.getString("btnShowContract_ToolTipText"));
				btnContracts.setTABTraverseable(false);
				btnContracts.setIcon(ABSIconProvider.getInstance()
						.getImageIcon("/obvatia/icons/contract4.gif"));
				btnContracts.setEnabled(false);
				btnContracts.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionShowCustomerContracts();
					}
				});
				btnPriceLists = new JABSButton();
				btnPriceLists
						.setText(res.getString("btnShowPriceLists_Text"));
				btnPriceLists.setToolTipText(res
						.getString("btnShowPriceLists_ToolTipText"));
				btnPriceLists.setTABTraverseable(false);
				btnPriceLists.setIcon(ABSIconProvider.getInstance()
						.getImageIcon("/obvatia/icons/customerpricelist4.gif"));
				btnPriceLists.setEnabled(false);
				btnPriceLists.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionShowCustomerPriceLists();
					}
				});
			}
			
			lblCurrencyCode = new JLabel();

			plpcTable = new ProductListPerCustomersTable(this);
			if (useResidentialItems) {
				plpcResidentialTable = new ProductListPerCustomerResidentialTable(this);
			}
			if (useLoans) {
				loanTable = new UnrelatedLoanTable(this);
			}
			if (usePlpcDelHistory || showDeliveryHistory ==1)
				plpcDelHistoryTable = new PLPCDeliveryHistoryTable(this);
            if (useResidentialRent) {
                plpcResidentialRentTable = new ProductListPerCustomerResidentialRentTable(this);
            }
            
			mainPanel = new JTabbedPane();
			mainPanel.addTab(res.getString("titlePLPCTable"), plpcTable);
			if (useResidentialItems) {
				mainPanel.addTab(res
						.getString("titleResidentialProducts"),
						plpcResidentialTable);
			}
			
			if (useLoans) {
				mainPanel.addTab(res.getString("titleLoansTable"), loanTable);				
			}
			
			if (usePlpcDelHistory || showDeliveryHistory == 1)
				mainPanel.addTab(res.getString("titleDelHistoryTable"), plpcDelHistoryTable);
			
            if (useResidentialRent) {
                mainPanel.addTab(res.getString("titleResidentialRentTable"), plpcResidentialRentTable);
            }
            
			// populate a tab lazily when it is selected
			ChangeListener changeListener = new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					Component comp = ((JTabbedPane) e.getSource()).getSelectedComponent();

					if (comp instanceof ProductListPerCustomersTable) {
						if (mustPopulate[idxPlpcTable]) {
							plpcTable.populate(customer);
							mustPopulate[idxPlpcTable] = false;
						}
						plpcTable.displayCounter();
					} else if (comp instanceof ProductListPerCustomerResidentialTable) {
						if (mustPopulate[idxPlpcResidentialTable]) {
							plpcResidentialTable.populate(customer);
							mustPopulate[idxPlpcResidentialTable] = false;
						}
						plpcResidentialTable.displayCounter();
					} else if (comp instanceof UnrelatedLoanTable) {
						if (mustPopulate[idxLoanTable]) {
							loanTable.populate(customer);
							mustPopulate[idxLoanTable] = false;
						}
						loanTable.displayCounter();
					} else if (comp instanceof PLPCDeliveryHistoryTable) {
						if (mustPopulate[idxPlpcDelHistoryTable]) {
							plpcDelHistoryTable.populate(customer);
							mustPopulate[idxPlpcDelHistoryTable] = false;
						}
						plpcDelHistoryTable.displayCounter();
					} else if (comp instanceof ProductListPerCustomerResidentialRentTable) {
                        if (mustPopulate[idxPlpcResidentialRentTable]) {
                            plpcResidentialRentTable.populate(customer);
                            // The rent table also gets its show active checkbox selected on its
                            // first fill, as in mapObjectToScreen.
                            plpcResidentialRentTable.selectShowActiveCheckbox();
                            mustPopulate[idxPlpcResidentialRentTable] = false;
                        }
                        plpcResidentialRentTable.displayCounter();
                    }
					
					getRootPane().setCursor(Cursor.getDefaultCursor());
				}
			};
			mainPanel.addChangeListener(changeListener);
		}

        /**
         * Any module check that throws leaves its feature off; only the delivery history check
         * also reports the error. Delivery history is additionally shown when the integer setting
         * SHOWDELIVERYHISTORY equals 1, which is why later checks test both.
         */
        protected void setModules_SystemSettings() {
			useLoans = ProxyAppServer
					.getInstance()
					.getBooleanSettingValue("USELOANS");
			try {
				useResidentialItems = ProxyAppServer.getInstance().hasModule(
						ABSSettings.getCurrentBusinessUnit().getPlant()
								.getCode(), "PWBBASIS");
			} catch (Exception ex) {
				useResidentialItems = false;
			}

			try {
				usePlpcDelHistory = ProxyAppServer.getInstance().hasModule(
						ABSSettings.getCurrentBusinessUnit().getPlant()
								.getCode(), "PLPCDELHISTORY");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				usePlpcDelHistory = false;
			}
			
			showDeliveryHistory = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWDELIVERYHISTORY");
						
            try {
                useResidentialRent = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant()
                                .getCode(), "PWBRENT");
            } catch (Exception ex) {
                useResidentialRent = false;
            }
			
			try {
				hasTextileControlling = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()
						, "TEXTILECONTROLLING");
			} catch (Exception ex) {
				hasTextileControlling = false;
			}
			
			try {
				hasBUDGETMGMTINVOICING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()
						, "BUDGETMGMTINVOICING");
			} catch (Exception ex) {
				hasBUDGETMGMTINVOICING = false;
			}
			
			// Either module turns on the budget definition lookup in actionEnterPressed, so they
			// share one flag from here on.
			hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;
		}

		/**
		 * Has effect only for BDE, where the buttons exist. The contract button follows the same
		 * rule in both branches: contract access for the user group, a selected customer and a
		 * non-zero contract usage. The price list button is on only when enabled is true and the
		 * user group may open price lists.
		 */
		private void setContractAndPriceListButtonsEnabled(boolean enabled) {
			if (isBDE()) {
				if (!enabled) {
					// With no customer the price list button is off, while the contract button
					// still follows the selected customer's contract usage and the user group's access.
					btnContracts.setEnabled(isAllowContracts() && srfCustomer.getSelectedCustomer() != null && srfCustomer.getSelectedCustomer().getContractUsage() != 0);
					btnPriceLists.setEnabled(enabled);
				} else {
					btnContracts.setEnabled(isAllowContracts()
							&& srfCustomer.getSelectedCustomer() != null
							&& srfCustomer.getSelectedCustomer()
									.getContractUsage() != 0);
					btnPriceLists.setEnabled(isAllowPriceLists());
				}
			}
		}

        /**
         * initialize must run first because the layout adds the label, field and tab pane it
         * creates.
         */
        protected void jbInit() {
			initialize();

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			JPanel northPanel = new JPanel();
			northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			northPanel.add(lblCustomer);
			northPanel.add(srfCustomer);
			JLabel lblCurrency = new JLabel();
			lblCurrency.setText(res.getString("lblCurrency_Text"));
			northPanel.add(lblCurrency);
			northPanel.add(lblCurrencyCode);
			if (isBDE()) {
				northPanel.add(btnContracts);
				northPanel.add(btnPriceLists);
			}
			panel.add(northPanel, BorderLayout.NORTH);

			panel.add(mainPanel, BorderLayout.CENTER);

			// A zero-size text field is placed at the bottom; it takes no visible space but is
			// still part of the panel.
			JTextField txtDummy = new JTextField();
			txtDummy.setPreferredSize(new Dimension(0, 0));
			panel.add(txtDummy, BorderLayout.SOUTH);

			setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}

		// Contracts and customer price lists (BDE only)
		private boolean isAllowContracts() {
			if (!contractSettingRead) {
				try {
					allowContract = ProxyAppServer
							.getInstance()
							.getApplicationAccessMgr()
							.isDialogDefinedForUserGroup("Customer");
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}

				contractSettingRead = true;
			}
			return allowContract;
		}

		/**
		 * Cached like isAllowContracts, for the price list dialog.
		 */
		private boolean isAllowPriceLists() {
			if (!priceListSettingRead) {
				try {
					allowPriceLists = ProxyAppServer
							.getInstance()
							.getApplicationAccessMgr()
							.isDialogDefinedForUserGroup("PriceListPerCustomer");
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}

				priceListSettingRead = true;
			}
			return allowPriceLists;
		}

		/**
		 * Returns true if this is a BDE customer
		 * 
		 * @return true if this is a BDE customer, false otherwise
		 */
		private boolean isBDE() {
			// Compares the company short name with the BDE code ignoring case; read once and
			// cached, and a failure is logged and leaves the result false.
			if (!bdeSettingRead) {
				try {
					isBDECustomer = CustomerCode.BDE.getCode().equalsIgnoreCase(
									ProxyAppServer.getInstance()
											.getCompanyShortName());
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}

				bdeSettingRead = true;
			}
			return isBDECustomer;
		}

		/**
		 * Buttons become active only when the panel is enabled and a customer is selected.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			setContractAndPriceListButtonsEnabled(enabled
					&& srfCustomer != null
					&& srfCustomer.getSelectedCustomer() != null);
		}

        /**
         * Dialog opened by the contract button; contracts are shown read-only.
         */
		private obvatia.forms.customer.ContractCustomerDialog contractCustDialog;

		/**
		 * Opens a read-only contracts dialog for the selected customer and does nothing without
		 * one. An earlier dialog is destroyed and disposed first, so at most one stays open. If
		 * loading contracts fails the error is only logged and the dialog receives a null list.
		 */
		private void actionShowCustomerContracts() {
			if (!(presentation != null
					&& presentation.srfCustomer != null && presentation.srfCustomer
							.getSelectedCustomer() != null)) {
				return;
			}
			Customer c = presentation.srfCustomer
					.getSelectedCustomer();

			if (contractCustDialog != null) {
				contractCustDialog.actionDestroy();
				contractCustDialog.dispose();
			}
			
			ArrayList contracts = null;
			try {
				contracts = ProxyAppServer.getInstance().getContractMgr().getAllContractsPerCustomers(c.getID());
				
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			
			contractCustDialog = new ContractCustomerDialog(MainFrame
					.getInstance(), c, presentation,contracts, 1, true);

			// Access level 1 keeps the contracts read-only, and the toolbar is refreshed so its
			// buttons follow that level.
			contractCustDialog.contractsTable
					.setAccessLevel(1);
			contractCustDialog.contractsTable.refreshToolbar();
			contractCustDialog.setVisible(true);
			contractCustDialog.requestFocus();

		}

		/**
		 * Frame opened by the price list button.
		 */
		private JFrame priceFrame;

		private PriceListPerCustomerForm priceForm;

		/**
		 * Opens the selected customer's price lists in a new window, closing any earlier window
		 * first so at most one is open.
		 */
		private void actionShowCustomerPriceLists() {
			if (!(presentation != null
					&& presentation.srfCustomer != null && presentation.srfCustomer
							.getSelectedCustomer() != null)) {
				return;
			}
			Customer c = presentation.srfCustomer
					.getSelectedCustomer();
			if (priceForm != null) {
				priceForm.actionDestroy();
				priceForm = null;
				priceFrame.dispose();
				priceFrame = null;
			}
			priceFrame = new JFrame(res
					.getString("btnShowPriceLists_ToolTipText")) {
				// Closing is handled here because the frame ignores the close button by itself; if
				// the form refuses to be destroyed the window stays open, otherwise it is hidden,
				// disposed and the form reference cleared.
				protected void processWindowEvent(WindowEvent e) {
					super.processWindowEvent(e);
					if (e.getID() == WindowEvent.WINDOW_CLOSING) {
						if (priceForm != null
								&& !priceForm.actionDestroy())
							return;
						setVisible(false);
						dispose();
						priceForm = null;
					}
				}
			};
			priceFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			priceFrame.setIconImage(MainFrame.getInstance()
					.getIconImage());
			JPanel contentPane = (JPanel) priceFrame
					.getContentPane();
			contentPane.setBorder(javax.swing.BorderFactory
					.createEmptyBorder(0, 2, 2, 2));
			contentPane.setLayout(new java.awt.BorderLayout());
			// The form opens with access level 1 for the selected customer, and actionEnterPressed
			// loads its data before the frame is packed and shown.
			priceForm = new PriceListPerCustomerForm(
					1, priceFrame, true);
			priceForm.setCustomer(false, c);
			priceForm.actionEnterPressed();
			priceForm.setVisible(true);
			contentPane.add(priceForm);

			priceFrame.pack();
			priceFrame.setLocationRelativeTo(MainFrame.getInstance());
			priceFrame.setVisible(true);

		}

	}
}
