package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.customer.CustomerReplacementPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/*******************************************************************************
 * Displays the replacement prices of a Customer in table form.
 * Use populate() to init the table with the replacement prices of a
 * customer.
 */
public final class CustomerReplacementPricesTable extends JABSEditableTablePanel
	implements ListSelectionListener
{

	ABSResourceBundle res;

	/** To show the correct no of floats */
	int decimals;

	/**
	 * The renderer for the PriceColumn
	 */
	AmountCellRenderer renderer;

	/**
	 * checkbox for deciding if only active ones should be displayed
	 */
	protected JCheckBox cbOnlyShowActive;

	/**
	 * checkbox for deciding if only a Customersspecific should be displayed
	 */
	protected JCheckBox cbOnlyCustomerSpecific;

	// allows repopulating when the customer specific checkbox changes
	private boolean shouldPopulate = true;

	/**
	 * listener for checkboxes value changed event
	 */
	private MyItemListener itemListener;

	/**
	 * <code>true</code> iff master-account management for Contract is profiled
	 */
	private boolean hasMASTERACCOUNTMANAGEMENT;

	/**
	 * <code>true</code> after the <code>modulesetting</code> was read
	 */
	private boolean settingRead;

	/**
	 * button for showing Price list of selected Customerprice
	 */
	private JABSButton btnShowPriceList;

	/**
	 * button for showing Contract of selected Customerprice
	 */
	private JABSButton btnShowContract;

	/**
	 * Dialog shown to display the selected <code>GeneralPriceList</code>
	 */
	private CustomGeneralPriceListDialog dlgPriceList;

	/**
	 * Dialog shown to display the selected <code>Contract</code>
	 */
	private CustomContractDialog dlgContract;

	/**
	 * <code>true</code> iff opening of <code>Contracts</code> is permitted by UserGroup
	 */
	private boolean allowContract;

	/**
	 * <code>true</code> after setting for permitted opening of <code>Contracts</code> by UserGroup was read
	 */
	private boolean contractSettingRead;

	/**
	 * <code>true</code> iff opening of <code>General Price Lists</code> is permitted by UserGroup
	 */
	private boolean allowPriceLists;

	/**
	 * <code>true</code> after setting for permitted opening of <code>General Price Lists</code> by UserGroup was read
	 */
	private boolean priceListSettingRead;


	/***************************************************************************
	 * Creates a panel for displaying a <code>JTable</code> that lists created
	 * Customerprices for a certain customer.
	 * 
	 * @param parentDataEntryForm
	 */
	public CustomerReplacementPricesTable(JABSPresentationObject parentDataEntryForm)
	{
		super("", true, 96);
		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titlePrice_List_Repl"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);

		setParentPresentationObject(parentDataEntryForm);

		table.getSelectionModel().addListSelectionListener(this);
	}


	/**
	 * The permission is read once and cached. If the read fails, the failure is logged, the flag
	 * is still marked as read, and the value stays false for the life of this panel.
	 */
	private boolean isAllowContracts()
	{
		if (!contractSettingRead)
			{
				try
					{
						allowContract = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
					}
				catch (Exception e)
					{
						ExceptionHandler.handleWithLogOnly(e, "");
					}
				contractSettingRead = true;
			}
		return allowContract;
	}


	/**
	 * The result is cached in the same way as the contract permission: it is read once, and a
	 * failed read leaves it false.
	 */
	private boolean isAllowPriceLists()
	{
		if (!priceListSettingRead)
			{
				try
					{
						allowPriceLists = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("GeneralPriceList");
					}
				catch (Exception e)
					{
						ExceptionHandler.handleWithLogOnly(e, "");
					}
				priceListSettingRead = true;
			}
		return allowPriceLists;
	}


	/**
	 * reads module setting <code>MASTERACCOUNTMANAGEMENT</code> from server
	 * 
	 * @return <code>true</code> iff master-account management for Contract is profiled
	 */
	private boolean isUseMasterAccManagement()
	{

		// A server failure counts as "module not present". The result is cached and not retried.
		if (!settingRead)
			{
				try
					{
						hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
					}
				catch (Exception e)
					{
						hasMASTERACCOUNTMANAGEMENT = false;
					}
				settingRead = true;
			}

		return hasMASTERACCOUNTMANAGEMENT;
	}


	/***************************************************************************
	 * Create a panel with checkboxes for displaying active prices only and,
	 * with master-account management, Customersspecific prices only.
	 */
	protected void createAddToolPanel()
	{
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res"); //$NON-NLS-1$

		itemListener = new MyItemListener();
		addToolPanel = new JPanel();

		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only")); //$NON-NLS-1$
		cbOnlyShowActive.addItemListener(itemListener);

		// The customer-specific box exists only when master-account management is on. Every other
		// use of it is guarded by the same check. It starts selected, so the first load shows
		// customer-specific prices only.
		if (isUseMasterAccManagement())
			{
				cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
				cbOnlyCustomerSpecific.setSelected(true);
				cbOnlyCustomerSpecific.addItemListener(itemListener);
				addToolPanel.add(cbOnlyCustomerSpecific);
			}

		addToolPanel.add(cbOnlyShowActive);

	}


	/**
	 * The checkbox is enabled or disabled before repopulating, so that getCollection sees the
	 * current option.
	 */
	public void selectionChanged(int productSelectionOption)
	{
		if (!isUseMasterAccManagement())
			{
				populate();
				return;
			}
		// option 3: products of a certain contract
		if (productSelectionOption == 3)
			{
				cbOnlyCustomerSpecific.setEnabled(false);
			}
		else
			{
				cbOnlyCustomerSpecific.setEnabled(true);
			}
		populate();
	}


	/**
	 *
	 * @return table header for using when printing out grid
	 */
	@Override
	public ArrayList getHeaderForPrint()
	{
		ArrayList header = new ArrayList();
		Customer c = (Customer) getParentObject();
		String custText = res.getString("Customer");
		header.add(new ABSPrintGridHeaderRow(custText, Long.valueOf(c.getNumber()), c.getName()));
		return header;
	}

	public void deleteRecord(long id) throws Exception
	{
	};

	/**
	 * Builds the active view and, as a side effect, flags every price: 'A' for the one shown per
	 * product and size, 'B' for all others. isRowShowInBold reads this flag, so the flags are
	 * needed even when the full list is displayed. An empty or null list is returned as it is.
	 */
	private ArrayList retrieveOnlyActive(ArrayList products)
	{

		if (products == null || products.size() == 0) return products;

		ArrayList data = new ArrayList();
		String product = "";
		String size = "";
		Date currentDate = new Date(System.currentTimeMillis());
		Iterator it = products.iterator();

		// this holds the current CustomerReplacementPrice
		CustomerReplacementPrice crp = null;
		// this holds the current GeneralReplacementPrice
		GeneralReplacementPrice grp = null;
		// the current price (either crp or grp)
		GenericPrice gp = null;
		// will point to the product of the current price (either crp's or grp's)
		Product p = null;
		// default Sizedefinition for current price (either crp's or grp's)
		SizeDefinition s = null;

		// Only the first usable entry for a product and size is kept, and it is compared only with
		// the last kept entry. The list must come grouped by product and size, in the order of
		// preference, or duplicates will slip through.
		while (it.hasNext())
			{
				gp = (GenericPrice) it.next();
				if (gp instanceof CustomerReplacementPrice)
					{
						crp = (CustomerReplacementPrice) gp;
						grp = null;
						p = crp.getProduct();
						s = crp.getSizeDefinition();
					}
				else
					{
						crp = null;
						grp = (GeneralReplacementPrice) gp;
						p = grp.getProduct();
						s = grp.getSizeDefinition();
					}
				// we already have this product with this size: skip this entry
				if (p.getCode()
					.equals(product) && s.getCode()
						.equals(size))
					{
						gp.setDbFlag('B');
						continue;
					}

				// the end date of a CustomerReplacementPrice is stored in the customer replacement price itself
				if (gp instanceof CustomerReplacementPrice)
					{

						java.util.Date endDate = gp.getEndDate();
						// so a null end date means we'll always consider any customer replacement as active!	
						if (endDate != null && endDate.toString()
								.compareTo(currentDate.toString()) <= 0)
							{
								gp.setDbFlag('B');
							}
					}

				// only active or not?
				if (gp.getDbFlag() == 'B' || gp.getStartDate().toString()
					.compareTo(currentDate.toString()) > 0)
					{
						gp.setDbFlag('B');
						continue;
					}

				data.add(gp);

				product = p.getCode();
				size = s.getCode();
				//set dbflag to ACTIVE
				gp.setDbFlag('A');
			}

		return data;
	}


	/***************************************************************************
	 * Retrieves the prices for the table
	 * 
	 * @return a collection of CustomerPrices
	 */
	public Collection getCollection(SelectionCriteria conditions)
	{
		try
			{
				boolean onlyCustSpecific = false;

				//receive selection
				ArrayList productSelection = new ArrayList(2);
				int productSelOption = 1;
				if (getParentPresentationObject() != null && getParentPresentationObject() instanceof JPriceListPerCustomer)
					{
						//receive current Selection
						productSelection = ((JPriceListPerCustomer) getParentPresentationObject()).getProductSelection(2);
						// Element 0 of the selection is the product selection option. It defaults
						// to 1 when this panel is not inside a JPriceListPerCustomer.
						productSelOption = ((Integer) productSelection.get(0)).intValue();
					}

				// With selection option 3 (products of a certain contract), the customer-specific
				// box is disabled and ignored, so all prices are fetched.
				if (isUseMasterAccManagement() && productSelOption != 3)
					{
						onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
					}
				if (onlyCustSpecific)
					{
						conditions.addCondition("CustomerReplacementPrice", 1, Long.valueOf(1),
							9);
					}
				ArrayList data = ProxyAppServer.getInstance()
					.getContractMgr()
					.genericGetAll(conditions, CustomerReplacementPrice.class);

				// This always runs, even when the active-only box is unchecked, so that every row
				// in the full list carries its 'A' or 'B' flag for bold rendering.
				ArrayList onlyActive = retrieveOnlyActive(data);

				//is the box checked
				if (!cbOnlyShowActive.isSelected())
					{
						return data;
					}

				return onlyActive;

			}
		catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
				return null;
			}

	}


	private ArrayList retrieveOnlyCustomerSpecific(ArrayList data)
	{

		if (data == null || data.size() == 0) return null;

		ArrayList d2 = new ArrayList();

		Iterator it = data.iterator();
		GenericPrice p = null;

		while (it.hasNext())
			{
				p = (GenericPrice) it.next();
				if (p instanceof CustomerReplacementPrice)
					{
						d2.add(p);
					}
			}

		return d2;
	}


	/***************************************************************************
	 * Retrieves the records from the DB.
	 * 
	 * @see obvatia.swing.JABSTablePanel#populate()
	 */
	public void populate()
	{

		Customer customer = (Customer) getParentObject();
		tableModel.removeAllRows(); //Remove all rows

		if (customer != null)
			{
				long customerID = customer.getID();
				SelectionCriteria sc = new SelectionCriteria();

				//aggiungo il parametro di ricerca dato dall'ID del cliente
				sc.addCondition("customer", 1, Long.valueOf(customerID), 9);
				JABSPresentationObject parent = getParentPresentationObject();
				if (parent != null && parent instanceof JPriceListPerCustomer)
					{
						ArrayList sel = ((JPriceListPerCustomer) parent).getProductSelection(2);
						// Element 0 of the selection is the option number and element 1 is the
						// contract-ownership flag.
						sc.addCondition("showOnlyProducts", 1, (Integer) sel.get(0), 9);
						sc.addCondition("showOnlyProductsOwnedByContract", 1, (Boolean) sel.get(1), 9);
					}

				populate(sc);

			}
		// This runs even without a customer, in which case 2 decimals are used.
		setPriceEditor();
	}


	protected boolean isRowShowInBold(int viewRow)
	{

		// Bold marks the active price of each product and size. It applies only while the full
		// list is shown, because in the active-only view every row is active. The flag is read
		// from the hidden model column 9.
		if (!cbOnlyShowActive.isSelected() && viewRow < tableModel.getRowCount())
			{
				int modelRow = table.convertViewRowToModelRow(viewRow);
				String dbFlag = (String) ((ABSDefaultTableModel) tableModel).getValueAtForNotVisibleColumn(modelRow, 9);
				return "A".equals(dbFlag);
			}
		return false;
	}


	public boolean actionDestroy(boolean poolJPO)
	{
		if (dlgPriceList != null)
			{
				dlgPriceList.dispose();
			}
		if (dlgContract != null)
			{
				dlgContract.dispose();
			}
		return super.actionDestroy(poolJPO);
	}

	/**
	 * Simple MyListener for checking checkbox state
	 */
	private class MyItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{

			// The active-only box reloads regardless of master-account management. The
			// customer-specific box only exists, and is only handled, when that module is on.
			if (ie.getSource() == cbOnlyShowActive)
				{
					populate(); //refresh table;
				}
			// refresh too!
			if (!isUseMasterAccManagement())
				{
					return;
				}
			// shouldPopulate lets the customer-specific box change state without triggering a
			// reload.
			if (ie.getSource() == cbOnlyCustomerSpecific && shouldPopulate)
				{
					populate();
				}
		}
	}


	/***************************************************************************
	 * No data entry dialog is used.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return null;
	}


	protected IABSTableModel initTableModel()
	{
		return
		// the master account specific prices are editable!
			new CustomerReplacementPriceTableModel()
				{
					// Rows become read-only once the customer is no longer active on today's date.
					// Rows without a positive ID are never editable.
					public boolean isCellEditable(int rowIndex, int columnIndex)
					{
						Customer cust = (Customer) CustomerReplacementPricesTable.this.getParentObject();
						if (!cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis())))
							return false;
						long id = getRowID(rowIndex);
						return id > 0 && super.isCellEditable(rowIndex, columnIndex);

					}

				};
	}


	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		//----------------------------------------------------
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		// Model column 2 is not shown. Columns 9 to 11 are hidden and hold the status flag, the
		// price list ID and the contract ID.
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75)); // price
		tcm.addColumn(new TableColumn(5, 75)); // start date
		return tcm;
	}


	public void setPriceEditor()
	{
		Customer customer = (Customer) getParentObject();
		if (customer != null && customer.getCurrency() != null)
			{
				// The price editor and renderer follow the currency's number of decimals. Without
				// a currency or customer, they fall back to 2.
				decimals = customer.getCurrency().getDecimals();
			}
		else
			{
				decimals = 2;
			}
		//prepare the price-column
		table.setCellEditor(4, RealCellEditor.createRealCellEditor(10, decimals));
		//set the decimals for rendering!
		renderer.setFractionDigits(decimals);
	}


	protected void configureTable()
	{
		//dont add a new row when user presses enter
		table.setNextRowOnEnter(false);

		table.putClientProperty("terminateEditOnFocusLost", false); //Makes it possible to click on a cell editor

		// The renderer must exist before setPriceEditor is called, because setPriceEditor changes
		// its fraction digits.
		renderer = new AmountCellRenderer();
		//set the editor and the renderer of the Price Column
		table.setCellEditor(4, RealCellEditor.createRealCellEditor(10, 2));
		table.setCellRenderer(4, renderer);

		DateCellEditor dce = DateCellEditor.createDateCellEditor();
		table.setCellEditor(5, dce);

	}


	/***************************************************************************
	 * Saves one changed record. Records are only edited, never added, hence only update.
	 * 
	 * @see obvatia.swing.JABSEditableTablePanel#saveRecord(int)
	 */
	public void saveRecord(int row) throws Exception
	{

		long id = tableModel.getRowID(row);

		// Rows without a positive ID have no stored record and are skipped; records are only ever
		// updated here.
		if (id <= 0)
			{
				return;
			}
		CustomerReplacementPrice cp = (CustomerReplacementPrice) ProxyAppServer.getInstance()
			.getContractMgr()
			.genericLoad(id, CustomerReplacementPrice.class);
		cp = (CustomerReplacementPrice) mapRowToObject(row, cp);
		ProxyAppServer.getInstance()
			.getContractMgr()
			.genericUpdate(cp);
	}


	public boolean actionSave()
	{
		// After a successful save, the table is reloaded so that the status flags and bold rows
		// match the stored data.
		boolean ret = super.actionSave();
		if (ret)
			{
				populate();
				getParentPresentationObject().setSomethingChanged(false);
			}
		return ret;
	}


	public PersistentObject mapRowToObject(int row, PersistentObject obj)
	{
		GenericPrice cp = (GenericPrice) obj;

		// The value is parsed from its text, so any numeric type held by the cell converts the
		// same way.
		cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 4)
			.toString())); // dont cast to Double
		cp.setStartDate((Date) tableModel.getValueAt(row, 5));
		return cp;
	}


	public void valueChanged(ListSelectionEvent e)
	{
		refreshButtons();
	}


	protected ArrayList getButtonsToolBarOthers()
	{
		ArrayList originalToolbar = super.getButtonsToolBarOthers();

		// The bundle is loaded here too, because the toolbar may be built independently of
		// createAddToolPanel.
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res"); //$NON-NLS-1$
		btnShowPriceList = new JABSButton(true);
		btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
		btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
		btnShowPriceList.setTABTraverseable(false);
		btnShowPriceList.setIcon(ABSIconProvider.getInstance()
			.getImageIcon("/obvatia/icons/generalpricelist4.gif"));
		btnShowPriceList.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					actionShowPriceList();
				}
			});
		btnShowPriceList.setEnabled(false);

		if (isUseMasterAccManagement())
			{
				btnShowContract = new JABSButton(true);
				btnShowContract.setText(res.getString("btnShowContract_Text"));
				btnShowContract.setToolTipText(res.getString("btnShowContract_ToolTipText"));
				btnShowContract.setTABTraverseable(false);
				btnShowContract.setIcon(ABSIconProvider.getInstance()
					.getImageIcon("/obvatia/icons/contract4.gif"));
				btnShowContract.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							actionShowContract();
						}
					});
				btnShowContract.setEnabled(false);
			}

		ArrayList listToolBar = new ArrayList();
		if (originalToolbar != null && originalToolbar.size() > 0)
			{
				listToolBar.addAll(originalToolbar);
			}
		listToolBar.add(btnShowPriceList);
		// The contract button exists only when master-account management is on, so it is added
		// under the same check.
		if (isUseMasterAccManagement())
			{
				listToolBar.add(btnShowContract);
			}

		return listToolBar;
	}


	private void refreshButtons()
	{
		long gplID = getGeneralPriceListIDFromSelectedRow();
		btnShowPriceList.setEnabled(isAllowPriceLists() && gplID > 0);

		if (isUseMasterAccManagement())
			{
				long contractID = getContractIDFromSelectedRow();
				// The contract button needs the permission, a contract ID on the selected row, and
				// a customer whose contract usage is 1.
				btnShowContract.setEnabled(isAllowContracts() && contractID > 0 && ((Customer) getParentObject()).getContractUsage() == 1);
			}
	}


	/**
	 * Determines the id of the corresponding <code>GeneralPriceList</code>
	 * 
	 * @return the id of the corresponding <code>GeneralPriceList</code> (or <code>-1</code>, if none)
	 */
	private long getGeneralPriceListIDFromSelectedRow()
	{
		int viewRow = getTable().getSelectedRow();
		if (viewRow < 0)
			{ return -1; }
		int modelRow = table.convertViewRowToModelRow(viewRow);
		// Hidden model column 10 holds the price list ID; a null value means there is no price
		// list.
		Long id = (Long) ((ABSDefaultTableModel) tableModel).getValueAtForNotVisibleColumn(modelRow, 10);
		long gplID = id != null ? id.longValue() : -1l;
		return gplID;
	}


	/**
	 * Determines the id of the corresponding <code>Contract</code>
	 * 
	 * @return the id of the corresponding <code>Contract</code> (or <code>-1</code>, if none)
	 */
	private long getContractIDFromSelectedRow()
	{
		if (!isUseMasterAccManagement()) { return -1; }
		int viewRow = getTable().getSelectedRow();
		if (viewRow < 0)
			{ return -1; }
		int modelRow = table.convertViewRowToModelRow(viewRow);
		// Hidden model column 11 holds the contract ID, which is only looked up when
		// master-account management is on.
		Long id = (Long) ((ABSDefaultTableModel) tableModel).getValueAtForNotVisibleColumn(modelRow, 11);
		long contractID = id != null ? id.longValue() : -1l;
		return contractID;
	}


	private void actionShowPriceList()
	{
		long gplID = getGeneralPriceListIDFromSelectedRow();
		// The selection may have changed since the button was enabled. Without an ID, the button
		// is switched off instead.
		if (gplID <= 0)
			{
				btnShowPriceList.setEnabled(false);
				return;
			}

		try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// stop editing
				cancelEditing();

				// The dialog is created once and reused; actionDestroy disposes of it.
				if (dlgPriceList == null)
					{
						dlgPriceList = new GPLDialog(1);
						dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListReplacement"));
						dlgPriceList.setMode(3);
						dlgPriceList.enableSaveExitButtons(true);
					}

				// load
				GeneralPriceList gpl = (GeneralPriceList) dlgPriceList.loadObject(gplID);

				// reload the customer to get its current chain
				Customer customer = (Customer) getParentObject();
				if (customer != null)
					{
						// If reloading the customer fails, the failure is only logged, and the
						// chain is taken from the customer already held by this panel.
						try
							{
								customer = (Customer) ProxyAppServer.getInstance()
									.getHelperMgr()
									.genericLoad(customer.getID(), Customer.class);
							}
						catch (Exception e)
							{
								ExceptionHandler.addToLog(e.getMessage());
							}
						gpl.setChain(customer.getChain());
					}

				// set
				dlgPriceList.setObjectToShow(gpl);

				// present
				dlgPriceList.setVisible(true);

			}
		catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
			}
		finally
			{
				setCursor(Cursor.getDefaultCursor());
			}

	}

	// overrule to get our instances
	private class GPLDialog extends CustomGeneralPriceListDialog
	{
		public GPLDialog(int accessLevel) throws Exception
		{
			super(accessLevel);
		}


		/**
		 * Method to create the corresponding Presentation Object
		 * 
		 * @return Presentation Object for this Dialog
		 */
		protected JABSPresentationObject createPresentationObject()
		{
			return new JGeneralPriceListReplacement();
		}

	}


	private void actionShowContract()
	{
		if (!isUseMasterAccManagement()) { return; }

		long contractID = getContractIDFromSelectedRow();
		if (contractID <= 0)
			{
				btnShowContract.setEnabled(false);
				return;
			}

		try
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// stop editing
				cancelEditing();

				// As with the price list dialog, this dialog is created once, reused and disposed
				// of in actionDestroy.
				if (dlgContract == null)
					{
						dlgContract = new CustomContractDialog(1);
						dlgContract.setTitleForm(res.getString("titleContract"));
						dlgContract.setMode(3);
						dlgContract.enableSaveExitButtons(true);
					}

				// load
				Contract c = (Contract) dlgContract.loadObject(contractID);

				// set
				dlgContract.setObjectToShow(c);

				// present
				dlgContract.setVisible(true);

			}
		catch (Exception ex)
			{
				ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
			}
		finally
			{
				setCursor(Cursor.getDefaultCursor());
			}

	}

}
