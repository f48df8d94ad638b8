package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.customer.CustomerRentPricesTableModel;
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
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * It is a JTable to set all the field values in a Grid mode.
 *
 */
public final class CustomerRentPricesTable extends JABSEditableTablePanel
	implements ListSelectionListener {

	/** Resource Bundle. */
	ABSResourceBundle res;// package level for usage in inner classes

	/** Renderer to format the Price */
	protected AmountCellRenderer renderer;
	/** checkbx to display only active customer price */
	protected JCheckBox cbOnlyShowActive;
	/** Number of decimal digits shown. */
	int decimals;

	/** checkbx to display only customer specific prices */
	protected JCheckBox cbOnlyCustomerSpecific;
	/** states if jtable content should be populated when option/state change */
	private boolean shouldPopulate = true;
	/** Listener to listen checkbox only show active */
	private MyItemListener itemListener;
	/** should use MASTERACCOUNTMANAGEMENT specific data? */
	private boolean hasMASTERACCOUNTMANAGEMENT;
	/** has the useMASTERACCOUNTMANAGEMENT setting been read? */
	private boolean settingRead;

	/** General Price List Button */
	private JABSButton btnShowPriceList;
	/** Contract */
	private JABSButton btnShowContract;
	/** Missing prices button */
	private JABSButton btnShowMissingPrices;

	/** General Price List Dialog */
	private CustomGeneralPriceListDialog dlgPriceList;
	/** Contract dialog*/
	private CustomContractDialog dlgContract;
	/** missing prices dialog*/
	private MissingPricesDialog dlgMissingPrices;

	/** ACLs to use Contracts: Allowed? */
	private boolean allowContract;
	/** ACLs to use Contracts: setting for Contract read? */
	private boolean contractSettingRead;
	/** ACLs to use PriceLists: Allowed? */
	private boolean allowPriceLists;
	/** ACLs to use PriceLists: setting for PriceList read? */
	private boolean priceListSettingRead;

	/**
	 * Constructor
	 *
	 * @param parentDataEntryForm
	 *            parent form
	 */
	public CustomerRentPricesTable(JABSPresentationObject parentDataEntryForm) {
		// The resource bundle is loaded in createAddToolPanel; res is used here, so that method is
		// expected to run during the super constructor.
		super("" /* title */, true /* refreshButton */,
			96);

		setTitleFont(UIManager.getFont("FaddingLabel.font"));
		setTitle(res.getString("titlePrice_List_Rent"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);

		setParentPresentationObject(parentDataEntryForm);
		table.getSelectionModel().addListSelectionListener(this);
	}

	// are Contracts allowed?
	private boolean isAllowContracts() {
		// Read once and cached; if the lookup fails, allowContract keeps false and is not asked
		// again.
		if (!contractSettingRead) {
			try {
				allowContract =
					ProxyAppServer.getInstance().getApplicationAccessMgr()
						.isDialogDefinedForUserGroup("Contract");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			contractSettingRead = true;
		}
		return allowContract;
	}

	// are PriceLists allowed?
	private boolean isAllowPriceLists() {
		// Read once and cached; a failed lookup leaves price lists disallowed for the lifetime of
		// this table.
		if (!priceListSettingRead) {
			try {
				allowPriceLists =
					ProxyAppServer.getInstance().getApplicationAccessMgr()
						.isDialogDefinedForUserGroup("GeneralPriceList");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
			}
			priceListSettingRead = true;
		}
		return allowPriceLists;
	}

	// return if MASTERACCOUNTMANAGEMENT setting is on or not
	private boolean
		isUseMasterAccManagement() {
		// Cached after the first call; any failure counts as the module being absent.
		if (!settingRead) {
			try {
				hasMASTERACCOUNTMANAGEMENT =
					ProxyAppServer.getInstance()
						.hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant()
								.getCode(), "MASTERACCOUNTMANAGEMENT");
			} catch (Exception e) {
				hasMASTERACCOUNTMANAGEMENT = false;
			}
			settingRead = true;
		}
		return hasMASTERACCOUNTMANAGEMENT;
	}

	/** Create the panel with the checkboxes. */
	@Override
	 protected void createAddToolPanel() {
		// Loaded here because this method runs before the constructor body and the fields needing
		// res are built here.
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
		itemListener = new MyItemListener();
		addToolPanel = new JPanel();
		// Build the "only show active" checkbox.
		cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
		cbOnlyShowActive.addItemListener(itemListener);
		// If Master AM we consider only customer specific checkbox
		if (isUseMasterAccManagement()) {
			// build the "only Customer Specif" checkbox
			cbOnlyCustomerSpecific =
				new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
			// this check will be disabled when product selection option 3 is chosen
			cbOnlyCustomerSpecific.setSelected(true);
			cbOnlyCustomerSpecific.addItemListener(itemListener);
			// add only for Master AM
			addToolPanel.add(cbOnlyCustomerSpecific);
		}
		addToolPanel.add(cbOnlyShowActive);
	}

	/**
	 * Method to set the variables to be populated / populate
	 *
	 */
	@SuppressWarnings("javadoc")
	public void selectionChanged(int productSelectionOption) {
		// Without master account management cbOnlyCustomerSpecific is never created, so it must
		// not be touched.
		if (!isUseMasterAccManagement()) {
			populate();
			return;
		}
		/*
		 * if NoPrices option is chosen (3) then Disable the
		 * cbOnlyCustomerSpecific It will be enabled again when DBDefinedPrices
		 * or PriceList(1)
		 */

		if (productSelectionOption == 3) {
			// Disabled with option 3 because getCollection then ignores the checkbox anyway.
			cbOnlyCustomerSpecific.setEnabled(false);
		} else {
			cbOnlyCustomerSpecific.setEnabled(true);
		}

		populate();
	}

	/** Return the header to be used for printing. */
	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		Customer c = (Customer) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long
			.valueOf(c.getNumber()), c.getName()));
		return header;
	}

	/** Here we have to override a method that is for a singleRecord: ignore it. */
	@Override
	public void deleteRecord(long id) throws Exception {
	}

	/**
	 * Since we build the table in this class and not in BL, we cannot have
	 * controls of the initialization of all values (dbFlag, ContractID,...)
	 * Parse the retrieved list of prices and do some cleaning on it. We want to
	 * have only the last of multiple update of a price in the table. If we are
	 * currently not interested in the active (passed) prices, remove them (no
	 * need to show them) If we haven't passed the validity date, we want to be
	 * disabled and shown as "to be possibly deleted"
	 *
	 */
	private ArrayList retrieveOnlyActive(ArrayList products) {
		// Null or empty input is returned as is, so callers may get null back.
		if (products == null || products.size() == 0)
			return products;

		// Every row's dbFlag is rewritten here even when the caller ends up showing the unfiltered
		// list; isRowShowInBold relies on those flags.
		ArrayList data = new ArrayList();

		String product = "";
		String size = "";
		String finish = "";
		int renttype = -1;
		int changes = -1;
		Date currentDate = new Date(System.currentTimeMillis());
		CustomerRentPrice crp = null;
		GeneralRentPrice grp = null;
		GenericRentPrice gr = null;
		ProductListPerCustomer plpc = null;
		Product p = null;
		SizeDefinition s = null;
		FinishingMethod f = null;
		Iterator it = products.iterator();
		while (it.hasNext()) {
			gr = (GenericRentPrice) it.next();
			if (gr instanceof CustomerRentPrice) {
				crp = (CustomerRentPrice) gr;
				grp = null;
				plpc = crp.getProductListPerCustomer();
				p = plpc.getProduct();
				s = plpc.getSizeDefinition();
				f = plpc.getFinishingMethod();
			} else {
				crp = null;
				grp = (GeneralRentPrice) gr;
				plpc = null;
				p = grp.getProduct();
				s = grp.getSizeDefinition();
				f = grp.getFinishingMethod();
			}
			// Rows are assumed to arrive grouped by product, size, finish, rent type and changes
			// per week with the wanted price first; only the first started price of each group is
			// kept as 'A', and later duplicates are flagged 'B'.
			if (p.getCode().equals(product) && s.getCode().equals(size)
				&& f.getCode().equals(finish) && gr.getTypeOfRent() == renttype
				&& gr.getChangesPerWeek() == changes) {
				// same price
				gr.setDbFlag('B');
				continue;
			} else if (gr.getStartDate().toString().compareTo(
				currentDate.toString()) <= 0) {
				data.add(gr);
				product = p.getCode();
				size = s.getCode();
				finish = f.getCode();
				renttype = gr.getTypeOfRent();
				changes = gr.getChangesPerWeek();
				gr.setDbFlag('A');
			} else {
				// A price whose start date is still in the future is flagged 'B' and not kept, and
				// it does not become the group key, so a later row of the same group can still be
				// kept.
				gr.setDbFlag('B');
			}
		}
		return data;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			boolean onlyCustSpecific = false;
			ArrayList productSelection = new ArrayList(2);
			int productSelOption = 1; // set the product selection option
			if (getParentPresentationObject() != null
				&& (getParentPresentationObject() instanceof JPriceListPerCustomer)) {
				productSelection =
					((JPriceListPerCustomer) getParentPresentationObject())
						.getProductSelection(1);
				// Element 0 of the selection is the product selection option; 3 means no prices,
				// and then the customer specific filter is ignored.
				productSelOption = ((Integer) productSelection.get(0));
			}
			if (isUseMasterAccManagement() && productSelOption != 3) {
				onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
			}
			ArrayList data =
				ProxyAppServer.getInstance().getContractMgr().genericGetAll(
					conditions, CustomerRentPrice.class);
			// The customer specific filter can turn an empty list into null, and
			// retrieveOnlyActive passes null through.
			if(onlyCustSpecific) data = retrieveOnlyCustomerSpecific(data);
			// This runs even when all prices are shown, because it sets the 'A'/'B' flags used for
			// the bold rows.
			ArrayList onlyActive = retrieveOnlyActive(data);
			if (!cbOnlyShowActive.isSelected()) {
				return data;
			} else {
				return onlyActive;
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// Reached only after the exception has been handled, so callers must accept a null
		// collection.
		return null;
	}

	/**
	 * parse the collection from the master: keep only CustomerPrice
	 * Rent prices.
	 * @param data
	 * @return
	 */
	private ArrayList<CustomerRentPrice> retrieveOnlyCustomerSpecific(ArrayList<GenericRentPrice> data) {
		// Returns null rather than an empty list for empty input.
		if(data == null || data.isEmpty()) return null;

		// The cast depends on Collectors.toList returning an ArrayList, which the stream API does
		// not promise.
		return  (ArrayList<CustomerRentPrice>) data.stream().
				filter(x->x instanceof CustomerRentPrice).
				map(x->(CustomerRentPrice)x).
				collect(Collectors.toList());

	}

	/** populate the table with prices. */
	@Override
	public void populate() {
		Customer customer = (Customer) getParentObject();
		((CustomerRentPricesTableModel) tableModel).setCust(customer);
		tableModel.removeAllRows();
		if (customer != null) {
			long customerID = customer.getID();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer",
				1,
				Long.valueOf(customerID), 9);
			JABSPresentationObject parent = getParentPresentationObject();
			if (parent != null && (parent instanceof JPriceListPerCustomer)) {
				ArrayList sel =
					((JPriceListPerCustomer) parent).getProductSelection(1);
				sc.addCondition("showOnlyProducts", 1,
					(Integer) sel.get(0), 9);
				sc.addCondition("showOnlyProductsOwnedByContract",
					1, (Boolean) sel.get(1),
					9);
			}
			// Nothing is loaded without a customer, yet the price editor is still reset to the
			// default decimals.
			populate(sc);
		}
		setPriceEditor();
	}

	// show an entry in bold
	@Override
	protected boolean isRowShowInBold(int viewRow) {
		// meaning that we are showing the non-active prices (the ones that have
		// to be possibly deleted)
		if (!cbOnlyShowActive.isSelected()) {
			// Guards against a view row beyond the model after a repopulate.
			if (viewRow < tableModel.getRowCount()) {
				int modelRow = table.convertViewRowToModelRow(viewRow);
				String dbFlag =
					(String) ((ABSDefaultTableModel) tableModel)
						.getValueAtForNotVisibleColumn(modelRow,
							13);
				// Hidden column 13 holds the dbFlag set in retrieveOnlyActive; kept 'A' rows are
				// shown in bold.
				return "A".equals(dbFlag);
			}
		}
		return false;
	}

	/**
	 * Action performed when Destroy button is clicked
	 *
	 * @see DataEntryFormIC
	 * @return boolean indicates if the operation succeeded
	 */
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		if (dlgPriceList != null)
			dlgPriceList.dispose();
		if (dlgContract != null)
			dlgContract.dispose();
		if (dlgMissingPrices != null)
			dlgMissingPrices.dispose();
		return super.actionDestroy(poolJPO);
	}

	private class MyItemListener implements ItemListener {
		/**
		 * Listens to item state changed and checks the selection state
		 */
		@Override
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getSource() == cbOnlyShowActive) {
				populate();
			}
			// cbOnlyCustomerSpecific exists only with master account management, so the check
			// comes before comparing the source.
			if (isUseMasterAccManagement()
				&& ie.getSource() == cbOnlyCustomerSpecific
				&& shouldPopulate) {
				populate();
			}
		}
	}

	@Override
	protected DataEntryFormIC
		createDataEntryDialog()
			throws Exception {
		return null;
	}

	/** initialize custom table model. */
	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerRentPricesTableModel() {
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				Customer cust = (Customer) CustomerRentPricesTable.this.getParentObject();
				// Nothing is editable for a customer that is not active today, nor any row without
				// a stored id.
				if (cust.isActiveAlsoConsideringDates(new java.sql.Date(System
					.currentTimeMillis())) == true) {
					long id = getRowID(rowIndex);
					return ((id > 0) && super.isCellEditable(rowIndex,
						columnIndex));
				} else {
					return false;
				}
			}
		};
	}

	/** create table column model. */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0,
			75));
		tcm
			.addColumn(new TableColumn(
				1, 150));
		tcm.addColumn(new TableColumn(
			3, 75));
		tcm.addColumn(new TableColumn(
			5, 75));
		tcm.addColumn(new TableColumn(
			6, 75));
		tcm.addColumn(new TableColumn(7,
			75));
		tcm.addColumn(new TableColumn(
			8, 75));
		tcm.addColumn(new TableColumn(
			9, 75));

		return tcm;
	}

	/** We want to set the price editor to match the customer currency. */
	public void setPriceEditor() {
		Customer customer = (Customer) getParentObject();
		if (customer != null && customer.getCurrency() != null) {
			// The price editor and renderer use the customer currency's decimals, 2 by default.
			decimals = customer.getCurrency().getDecimals();
		} else {
			decimals = 2;
		}
		// Column 8 is the price and column 9 the start date, matching mapRowToObject.
		table.setCellEditor(8,
			RealCellEditor.createRealCellEditor(10, decimals));
		renderer.setFractionDigits(decimals);
	}

	/** Set the cell editors and renderers for the JTable */
	@Override
	protected void configureTable() {
		/* don't move to the next row when Enter is pressed */
		table.setNextRowOnEnter(false);
		/* don't terminate editing when the table loses focus */
		table.putClientProperty("terminateEditOnFocusLost",
			Boolean.FALSE);
		/* Set the renderer to format the price */
		renderer = new AmountCellRenderer();
		table.setCellEditor(8,
			RealCellEditor.createRealCellEditor(10, 2));
		table.setCellRenderer(8, renderer);
		
		DateCellEditor dce = DateCellEditor.createDateCellEditor();
		table.setCellEditor(9,dce);
	}

	/** save a record from the table. */
	@Override
	public void saveRecord(int row) throws Exception {
		long id = tableModel.getRowID(row);
		// Rows without a stored id are skipped; the stored price is loaded and only price and
		// start date are overwritten.
		if (id <= 0)
			return;
		CustomerRentPrice cp =
			(CustomerRentPrice) ProxyAppServer.getInstance().getContractMgr()
				.genericLoad(id, CustomerRentPrice.class);
		cp = (CustomerRentPrice) mapRowToObject(row, cp);
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(cp);
	}

	/** Override the original method to needed reload the table */
	@Override
	public boolean actionSave() {
		boolean ret = super.actionSave();
		if (ret) {
			populate();
			// The form is marked clean only after a successful save and reload.
			getParentPresentationObject().setSomethingChanged(false);
		}
		return ret;
	}

	/**
	 * Converts the row at <code>row</code> into a <code>GenericRentPrice</code>.
	 * The logic to map each attribute is placed here because of the specific
	 * behaviour this method has on the current class which differs from that
	 * one implemented by the parent class.
	 */
	@Override
	public PersistentObject mapRowToObject(int row, PersistentObject obj) {
		GenericRentPrice cp = (GenericRentPrice) obj;
		// The cell value is parsed through its string form, so any Number or text the editor
		// leaves works.
		cp.setPrice((Double.valueOf(tableModel.getValueAt(row, 8).toString())));
		cp.setStartDate((java.sql.Date) tableModel.getValueAt(row,
			9));
		return cp;
	}

	// ListSelectionListener methods
	@Override
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	// I override this method to add the new buttons and not the panel
	@SuppressWarnings("serial")
	@Override
	protected ArrayList getButtonsToolBarOthers() {
		ArrayList originalToolbar = super.getButtonsToolBarOthers();

		// Loaded again here as this may run before createAddToolPanel has set res.
		res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res"); // NOI18N

		// ---General Price List button
		btnShowPriceList = new JABSButton(true);
		btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
		btnShowPriceList.setToolTipText(res
			.getString("btnShowPriceList_ToolTipText"));
		btnShowPriceList.setTABTraverseable(false);
		btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon(
			"/obvatia/icons/generalpricelist4.gif"));
		btnShowPriceList.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionShowPriceList();
			}
		});
		// Starts disabled; refreshButtons enables it once a row with a price list id is selected.
		btnShowPriceList.setEnabled(false);

		if (isUseMasterAccManagement()) {
			// ---Show Contract button
			btnShowContract = new JABSButton(true);
			btnShowContract.setText(res.getString("btnShowContract_Text"));
			btnShowContract.setToolTipText(res
				.getString("btnShowContract_ToolTipText"));
			btnShowContract.setTABTraverseable(false);
			btnShowContract.setIcon(ABSIconProvider.getInstance()
				.getImageIcon("/obvatia/icons/contract4.gif"));
			btnShowContract.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionShowContract();
				}
			});
			btnShowContract.setEnabled(false);

			// ---Show Missing prices button
			btnShowMissingPrices = new JABSButton(true);
			btnShowMissingPrices.setText(res
				.getString("btnShowMissingPrices_Text"));
			btnShowMissingPrices.setToolTipText(res
				.getString("btnShowMissingPrices_ToolTipText"));
			btnShowMissingPrices.setTABTraverseable(false);
			btnShowMissingPrices.setIcon(ABSIconProvider.getInstance()
				.getImageIcon("/obvatia/icons/missingprices.gif"));
			btnShowMissingPrices.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionShowMissingPrices();
				}
			});
			btnShowMissingPrices.setEnabled(false);
		}

		ArrayList listToolBar = new ArrayList();
		if (originalToolbar != null && originalToolbar.size() > 0) {
			listToolBar.addAll(originalToolbar);
		}
		listToolBar.add(btnShowPriceList);
		if (isUseMasterAccManagement()) {
			listToolBar.add(btnShowContract);
			listToolBar.add(btnShowMissingPrices);
		}
		return listToolBar;
	}

	/** set if the missing price button is enabled. */
	public void setMissingPriceButtonEnabled(boolean enabled) {
		if (isUseMasterAccManagement()) {
			btnShowMissingPrices.setEnabled(enabled);
		}
	}

	// updates the buttons which need it
	private void refreshButtons() {
		long gplID = getGeneralPriceListIDFromSelectedRow();
		btnShowPriceList.setEnabled(isAllowPriceLists() && (gplID > 0));
		if (isUseMasterAccManagement()) {
			long contractID = getContractIDFromSelectedRow();
			// The contract button also needs the customer's contract usage to be 1.
			btnShowContract.setEnabled(isAllowContracts() && (contractID > 0)
				&& ((Customer) getParentObject()).getContractUsage() == 1);
		}
	}

	private long getGeneralPriceListIDFromSelectedRow() {
		int viewRow = getTable().getSelectedRow();
		if (viewRow < 0)
			return -1;
		int modelRow = table.convertViewRowToModelRow(viewRow);
		Long id =
			(Long) ((ABSDefaultTableModel) tableModel).getValueAtForNotVisibleColumn(
				modelRow, 14);
		long gplID = (id != null) ? id.longValue() : -1;
		return gplID;
	}

	private long getContractIDFromSelectedRow() {
		if (!isUseMasterAccManagement()) {
			return -1;
		}
		int viewRow = getTable().getSelectedRow();
		if (viewRow < 0)
			return -1;
		int modelRow = table.convertViewRowToModelRow(viewRow);
		Long id =
			(Long) ((ABSDefaultTableModel) tableModel).getValueAtForNotVisibleColumn(
				modelRow, 15);
		long contractID = (id != null) ? id.longValue() : -1;
		return contractID;
	}

	private void actionShowPriceList() {
		long gplID = getGeneralPriceListIDFromSelectedRow();
		if (gplID <= 0) {
			btnShowPriceList.setEnabled(false); // should not be possible anyway
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing(); // we might have an open edit row
			// The dialogs are made once and reused; actionDestroy disposes them.
			if (dlgPriceList == null) {
				dlgPriceList = new GPLDialog(1);
				dlgPriceList.setTitleForm(res
					.getString("titleGeneral_Price_ListRent"));
				dlgPriceList.setMode(3);
				dlgPriceList.enableSaveExitButtons(true);
			}
			GeneralPriceList gpl =
				(GeneralPriceList) dlgPriceList.loadObject(gplID);
			Customer customer = (Customer) getParentObject();
			if (customer != null) {
				// reload the customer before taking its chain
				try {
					// The customer is reloaded so the price list gets its current chain; if
					// reloading fails the cached customer is used.
					customer =
						(Customer) ProxyAppServer.getInstance().getHelperMgr()
							.genericLoad(customer.getID(), Customer.class);
				} catch (Exception e) {
					ExceptionHandler.addToLog(e.getMessage());
				}
				gpl.setChain(customer.getChain());
			}
			dlgPriceList.setObjectToShow(gpl);
			dlgPriceList.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(),
				getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// local class for presentation
	@SuppressWarnings("serial")
	private class GPLDialog extends CustomGeneralPriceListDialog {
		public GPLDialog(int accessLevel) throws Exception {
			super(accessLevel);
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JGeneralPriceListRent();
		}
	}

	// shows the missing rent prices for the current customer
	private void actionShowMissingPrices() {
		if (!isUseMasterAccManagement()) {
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing(); // we might have an open edit row
			Customer customer = (Customer) getParentObject();
			if (customer == null) {
				btnShowMissingPrices.setEnabled(false);
				return;
			}
			if (dlgMissingPrices == null)
				dlgMissingPrices = new MissingPricesDialog(getParentFrame());
			dlgMissingPrices.setParameters(customer, new java.sql.Date(System
				.currentTimeMillis()), 2);
			dlgMissingPrices.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(),
				getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	// shows the contract for the selected price
	private void actionShowContract() {
		if (!isUseMasterAccManagement()) {
			return;
		}
		long contractID = getContractIDFromSelectedRow();
		if (contractID <= 0) {
			btnShowContract.setEnabled(false); // should not be possible anyway
			return;
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			cancelEditing(); // we might have an open edit row
			if (dlgContract == null) {
				dlgContract = new CustomContractDialog(1);
				dlgContract.setTitleForm(res.getString("titleContract"));
				dlgContract.setMode(3);
				dlgContract.enableSaveExitButtons(true);
			}
			Contract c = (Contract) dlgContract.loadObject(contractID);
			dlgContract.setObjectToShow(c);
			dlgContract.setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, ex.toString(),
				getParentFrame());
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
}
