package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.CustomerSpecialChargesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Dimension;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class/screen is used to display all Special Charges records linked to a
 * single customer.
 */
public class CustomerSpecialChargesTable extends JABSTablePanel {
	/** Resources. */
	ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
	/** Resource bundle of special charges, used for the frequency labels. */
	ABSResourceBundle resSC = ABSResourceBundle.getBundle("SpecialCharge_Res");
	
	int decimals;
	/** Constant for carriage return. */
	private final static String CRLF = "\n";
	
	protected DataEntryFormIC dataEntryDialogSC = null;
	private boolean hasInvoiceCurrency;
	
	/**
	 * Business units of the customer's activities; loaded in the constructor
	 * for customers that already exist.
	 */
	private ArrayList<BusinessUnit> processingBU = new ArrayList<BusinessUnit>();
	
	/**
	 * Constructor.
	 * @param parentDataEntryForm JABSObjectDataEntryFrame
	 */
	public CustomerSpecialChargesTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 39);
		this.setTitle(res.getString("titleSpecial_Charges"));

		if (parentDataEntryForm != null) {
			// A parent in mode 3 makes this panel access level 1; otherwise the parent's access
			// level is inherited. With no parent, the access level is left as it was.
			if (parentDataEntryForm.getMode() == 3) {
				this.setAccessLevel(1);
			} else {
				this.setAccessLevel(parentDataEntryForm.getAccessLevel());
			}
		}
		this.setDelFromDatabase(true);
		this.setParentPresentationObject(parentDataEntryForm);
		
		try {
			// If the lookup fails, hasInvoiceCurrency stays false, which changes how
			// refreshToolbar adjusts the buttons.
			this.hasInvoiceCurrency = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICECURRENCY");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try {
			// Customers that are not yet stored (ID 0 or less) have no activities, so processingBU
			// stays empty and no business unit is ever defaulted.
			if (this.getParentObject().getID() > 0) {
				processingBU = ProxyAppServer.getInstance().getPlantMgr().getBUsFromCustomerActivities(this.getParentObject().getID());
			}
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Create the dialog used to edit individual records in the table.
	 * @return the newly created dialog
	 * @throws Exception
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CustomerSpecialChargesDialog(this.getAccessLevel(), this.tableModel);
	}

	/**
	 * Delete the customer specific charge with the given Id in the database
	 * @param id long
	 * @throws Exception
	 */
	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().deleteCustomerSpecialCharge(getParentObject().getID(), id);
	}
	
	/**
	 * This method is called by the constructor to create the tablemodel.
	 * @return IABSTableModel
	 */
	@Override
	protected IABSTableModel initTableModel() {
		return new CustomerSpecialChargesTableModel();
	}
	
	/**
	 * This method is called by the constructor to create the tablecolumns.
	 * @return TableColumnModel
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Eight columns with indexes 0 to 7 must match the model's columns. configureTable renders
		// column 2 as an amount and columns 3 to 5 as percentages.
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 130));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 70));
		tcm.addColumn(new TableColumn(4, 60));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 80));
		return tcm;
	}

	@Override
	protected void configureTable() {
		table.setCellRenderer(2, new AmountCellRenderer());
		table.setCellRenderer(3, new PercentageCellRenderer());
		table.setCellRenderer(4, new PercentageCellRenderer());
		table.setCellRenderer(5, new PercentageCellRenderer());
	}
	
	/**
	 * Construct the error message displayed when trying to delete a record from
	 * the database.
	 * @return String
	 */
	@Override
	public String getDeleteErrorMessage() {
		// Charges with frequency "per registered weight" get a dedicated warning
		int[] selected = table.getSelectedRows();
		for(int i = 0; i < selected.length; i++) {
			// Selected rows are view indexes; they are converted so the right object is read when
			// the table is sorted.
			int row = table.convertViewRowToModelRow(selected[i]);
			CustomerSpecialCharge csp = (CustomerSpecialCharge)this.tableModel.getObjectAt(row);
			// If any selected row has frequency 10, the per-registered-weight warning replaces the
			// generic delete message. The first match wins.
			if(csp.getFrequency() == 10){
				return res.getString("msgThisSpecialCharge") + CRLF + res.getString("msgByDeleteingSpecial") + CRLF + res.getString("msgStillWantTo");
			}
		}
		return super.getDeleteErrorMessage();
	}

	@Override
	public void actionRefreshGrid() {
		if (!actionsBeforeRefresh()) return;
		populate();
		actionsAfterRefresh();
	}
	
	/**
	 * Customize the toolbar buttons
	 */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		
		this.adjustToolbarButtons(hasInvoiceCurrency);
	}
	
	/**
	 * Populate the table with all Customer Specific Special Prices Records
	 * which have the selected customer as parent
	 */
	@Override
	public void populate() {
		Customer customer = (Customer)getParentObject();
		// Amounts use the currency's decimals; without a customer or currency, 2 decimals are
		// used. For example, 3 decimals shows 12.5 as 12.500 in the amount column.
		if(customer != null && customer.getCurrency() != null){
			decimals = customer.getCurrency().getDecimals();
		} else {
			decimals = 2;
		}
		
		
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		// The model's data array is written back to the customer, so the customer and the table
		// share the same list.
		poChildTM.populate((customer ==  null) ? null : customer.getAllSpecialCharges());
		if (customer != null) {
			customer.setAllSpecialCharges(poChildTM.getDataArray());
		}
	}
		
	/**
	 * Not used; the table is populated from the parent customer.
	 * @param sc SelectionCriteria
	 * @return Collection - always null
	 * @throws Exception
	 */
	@Override
	public Collection<?> getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}
	
	/**
	 * Inner class: Dialog used to edit individual records from the table.
	 */
	private class CustomerSpecialChargesDialog extends JDataEntryDialog {
		
		/**
		 * Constructor: Create a dialog to edit individual table records.
		 * @param iAccessLevel int
		 * @param myModel IABSTableModel
		 * @throws Exception 
		 */
		public CustomerSpecialChargesDialog(int iAccessLevel, IABSTableModel myModel) throws Exception {
			super(iAccessLevel, myModel);
			this.setTitleForm(res.getString("titleCustomer_Special"));		
		}
		
		/**
		 * Create a new JCustomerSpecialCharge object with a PersistentObjectMgr.
		 * @return JABSPresentationObject
		 */
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JCustomerSpecialCharge(tableModel.getDataArray());
		}
	}

	/**
	 * Renderer used for showing amounts with the customer currency's decimals.
	 */
	class AmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col) {
			setHorizontalAlignment(RIGHT);
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);	
				setToolTipText(null);
				return comp;
			}

			Double amount = (Double) value;
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);
			
			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);	
			return comp;
		}
	}
	
	/**
	 * Renderer used for showing percentages in JABSTable.
	 */	
	class PercentageCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col) {
			setHorizontalAlignment(RIGHT);
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);	
				setToolTipText(null);
				return comp;
			}

			Double amount = (Double) value;
			NumberFormat numberFormat = NumberFormat.getInstance();
			// Percentages always show exactly 2 decimals, whatever the currency.
			numberFormat.setMaximumFractionDigits(2);
			numberFormat.setMinimumFractionDigits(2);
			
			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);	
			return comp;
		}
	}
	
	@Override
	protected void addAction() {
		defineDlgAddRemoveSpecialCharges();
	}
	
	/**
	 * defines the dataentry dialog 
	 */
	protected void defineDlgAddRemoveSpecialCharges() {
		Customer customer = (Customer) getParentObject();
		 
		try {
			// The dialog is created once and reused on every add; actionDestroy releases it.
			if (dataEntryDialogSC == null) {
				//create dataentry or add/remove dlg
				dataEntryDialogSC = createDataEntryDialogSC();
			}
			// The customer must be set before actionOpen, because opening the dialog loads the
			// available and selected charges for that customer.
			dataEntryDialogSC.setParentObject(customer); //must be set BEFORE actionOpen()
			dataEntryDialogSC.actionOpen(2, this);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
	
	
	/**
	 * Creates the dialog for assigning special charges to the customer.
	 * @return DataEntryFormIC
	 * @throws Exception
	 */
	protected DataEntryFormIC createDataEntryDialogSC() throws Exception {
		return new AvailableSpecialCharges(this.getAccessLevel(), this, true, false);
	}
	
	
	
	
	/**
	 * Customer number and name shown in the header of the assign dialog.
	 * @return ArrayList
	 */
	protected ArrayList<?> getTextValues() {
		ArrayList<String> data = new ArrayList<String>();
		Customer customer = (Customer) getParentObject();
		if (customer != null) {
			data.add(Long.toString(customer.getNumber())); 
			data.add(customer.getName()); 
		} else {
			data.add(""); 
			data.add(""); 
		}
		return data;
	}
	
	
	
	
	/**
	 * class AvailableSpecialCharges
	 * dialog for selecting the special charges of the customer
	 */
	private class AvailableSpecialCharges extends JABSAvailableOptions {
		private JLabel lblParentField;
		private JABSRedisplayField txtParentField;
		
		
		
		/**
		 * constructor
		 * @param iAccessLevel
		 * @param tablePanel
		 * @param dbAccessEnabled
		 * @param skipCheckModifyModeParent
		 */
		public AvailableSpecialCharges(int iAccessLevel, JABSTablePanel tablePanel,
				boolean dbAccessEnabled, boolean skipCheckModifyModeParent) {
			super(iAccessLevel, tablePanel, dbAccessEnabled, skipCheckModifyModeParent);
			this.setTitleForm(res.getString("Assign_Special"));
			this.setTitleAvailable(res.getString("Available_Special"));
			this.setTitleSelected(res.getString("Selected_Special"));
			this.setSize(new Dimension(850, 400));
			
			// In both tables, column 4 holds the amount and column 5 the percentage, matching the
			// column order of myTableModel.
			table.setCellRenderer(4, new AmountCellRenderer());
			table.setCellRenderer(5, new PercentageCellRenderer());
			table1.setCellRenderer(4, new AmountCellRenderer());
			table1.setCellRenderer(5, new PercentageCellRenderer());
		}
		
		
		
		
		
		


		/**
		 * initTableModel
		 * @return IABSTableModel
		 */
		
		protected IABSTableModel initTableModel() {
			return new myTableModel();
		}
		
		
		
		
		
		
		
		/**
		 * initTableColumnModel
		 * @return TableColumnModel
		 */
		@Override
		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			tcm.addColumn(new TableColumn(0, 50));
			tcm.addColumn(new TableColumn(1, 70));
			tcm.addColumn(new TableColumn(2, 70));
			tcm.addColumn(new TableColumn(3, 65));
			tcm.addColumn(new TableColumn(4, 50));
			tcm.addColumn(new TableColumn(5, 65));
			return tcm;	
		}
		
		
		
		
		
		
		/**
		 * populates the collection of all available special charges
		 * @return Collection
		 */
		public ArrayList getInitialCollectionAvailable() {
			ArrayList allData = new ArrayList();
			try {
				allData = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, SpecialCharge.class);
				Customer cust = (Customer) getParentObject();
				if(cust == null)
					return allData;
				//CHECK if we should show only the ones from the pricelists
				boolean hasMasterAccountManagement = false;
				try {
					// A failed module lookup is treated as the module being absent, so the
					// unfiltered list is used.
					hasMasterAccountManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
				} catch (Exception e) {
					hasMasterAccountManagement = false; 
					ExceptionHandler.handle(e);
				}
				boolean hasSpecialChargeControl = false;
				try {
					hasSpecialChargeControl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALCHARGECONTROL");
				} catch (Exception e) {
					hasSpecialChargeControl = false; 
					ExceptionHandler.handle(e);
				}
				// With master account management and a master account, the list can be cut down to
				// the special charges found on the master account's general price lists. This
				// happens only when the customer uses the master account (3), has contract usage
				// 1, and the relation is 1 or other price lists are not allowed. Otherwise the
				// full list from the first call is kept.
				if(hasMasterAccountManagement && cust.getMasterAccount() != null) {
					boolean allowOtherPriceLists = cust.getMasterAccount().allowNotCustomerContractPriceLists();
					if(hasMasterAccountManagement && cust.getUseMasterAccount() == 3 
							&& cust.getContractUsage() == 1 && (cust.getMasterAccount().getMasterAccountRelation() == 1 || !allowOtherPriceLists)){
							allData.clear();
							SelectionCriteria sc = new SelectionCriteria();
							sc.addCondition("masterAccountID", 1, cust.getMasterAccount().getID(), 9);
							sc.addCondition("contractUsage", 1, cust.getContractUsage(), 9);
							sc.addCondition("active", 1, "Y", 9);
							sc.addCondition("pricetype", 1, 10, 9);
							sc.addCondition("customerID", 1, cust.getID(), 9);
							sc.addCondition("custAllowsOtherPriceLists", 1, allowOtherPriceLists, 9);
							ArrayList generalPriceLists = ProxyAppServer.getInstance().getContractMgr().getAllGeneralPriceListsForCombo_MA(sc);
							if(generalPriceLists != null && generalPriceLists.size() > 0) {
								Iterator it = generalPriceLists.iterator();
								while(it.hasNext()) {
									GeneralPriceList gpl = (GeneralPriceList) it.next();
									ArrayList priceLGpl = ProxyAppServer.getInstance().getContractMgr().loadAllPriceLines(gpl, new SelectionCriteria()); 
										if(priceLGpl != null && priceLGpl.size() > 0) {
											Iterator itPriceLGpl = priceLGpl.iterator();
											while(itPriceLGpl.hasNext()) {
												GeneralSpecialChargePrice gscp = (GeneralSpecialChargePrice) itPriceLGpl.next();
												SpecialCharge specialCharge = gscp.getSpecialCharge();
												if(specialCharge !=null) {
													// A charge can appear on several price lists; the
													// contains check keeps each charge in the list once.
													if(!allData.contains(specialCharge))
														allData.add(specialCharge); 																
												}
											}
										}
									}
								}
						}
				} else if (hasSpecialChargeControl) {
					//getAllSpecialChargesForSpecialChargeControl
					allData = ProxyAppServer.getInstance().getBillingMgr().getAllSpecialChargesForSpecialChargeControl(cust.getID());
				}
				return allData;
			} catch (Exception ex) {
				// On failure, whatever allData held at that moment is returned, which may be the
				// unfiltered list or a partially rebuilt one.
				ExceptionHandler.handle(ex);
			return allData;
			}
		}
		
		
		
		
		
		/**
		 * is ok to deselect this item
		 * @param po PersistentObject
		 * @return boolean
		 */
		protected boolean actionsBeforeDeselect(PersistentObject po) {
			//Only ask if we are in modify-mode as it is no problem to
			//change the options in add mode. 
			if(getParentPresentationObject().getMode() != 2) {
				return true;
			}
			try {
				CustomerSpecialCharge csp = (CustomerSpecialCharge)po;
				// Only frequency 10 charges ask for confirmation. Answering yes (0) allows the
				// deselection, answering no blocks it, and an exception allows it.
				if(csp.getFrequency() != 10){
					return true;
				}
				int op = JOptionPane.showConfirmDialog(this,	
					res.getString("msgThisSpecialCharge")+CRLF+
					res.getString("msgByDeleteingSpecial")+CRLF+
					res.getString("msgStillWantTo"), 
					res.getString("msgQuestion"), 
					JOptionPane.YES_NO_OPTION);
				if(op == 0) {
					return true;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return true;
			}
			return false;
		}
		
		/**
		 * is ok to select this item
		 * @param obj PersistentObject
		 * @return boolean
		 */
		protected boolean isOkToSelect(PersistentObject obj) {
			SpecialCharge specialChageSelected = (SpecialCharge) obj;
			Customer cust = (Customer) getParentObject();
			boolean hasSpecialInvLineType = false;
			//if fixed amount, we have no problem
			if(!specialChageSelected.isFixedAmount() && model1.getDataArray() != null && model1.getDataArray().size() > 0) {
				//it is a invoice line type without tasks but with metadata - check if every one has equal invoice line type
				getParentObject().getID();
				try {
					hasSpecialInvLineType = ProxyAppServer.getInstance().getBillingMgr().hasSpecialInvoiceLineType(-1, specialChageSelected.getID()) ;
					if(hasSpecialInvLineType) {
						ArrayList selectedSC = model1.getDataArray();
						Iterator it = selectedSC.iterator();
						while (it.hasNext()) {
							SpecialCharge s = (SpecialCharge) it.next();
							hasSpecialInvLineType = ProxyAppServer.getInstance().getBillingMgr().hasSpecialInvoiceLineType(-1, s.getID());
							if(!s.isFixedAmount() && hasSpecialInvLineType) {
								JOptionPane.showMessageDialog(this, res.getString("msgOnlyOneSpecialCharge"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
								return false;
							}
						}
					}
				} catch(Exception ex) {	
					ExceptionHandler.handleWithLogOnly(ex, "");
					// If the lookup fails, the selection is allowed rather than blocked.
					return true;
				}
			}
			return true;
		}
		
		
		
		
		@Override
		protected void actionSelectOne() {
			// Counts non-fixed charges with a special invoice line type across the rows selected
			// together. A second one aborts the whole selection before super.actionSelectOne runs,
			// so nothing is moved.
			int noPercentageSC = 0;								
			boolean hasSpecialInvLineType = false;																					
			int[] selectedRows = table.getSelectedRows();									
			int rowCount = table.getSelectedRowCount();								
			for(int i = 0;i < rowCount;i++) {
				int row = table.convertViewRowToModelRow(selectedRows[i]);					
				if(row >= 0 && model.getRowCount() > 0) {	//check if it is possible to select the object				
					SpecialCharge specialChageSelected = (SpecialCharge)model.getObjectAt(row);
					try {
						hasSpecialInvLineType = ProxyAppServer.getInstance().getBillingMgr().hasSpecialInvoiceLineType(-1, specialChageSelected.getID()) ;											
					}catch(Exception ex) {
						ExceptionHandler.handleWithLogOnly(ex, "");
						hasSpecialInvLineType = false;														
					}		
					if (!specialChageSelected.isFixedAmount() && hasSpecialInvLineType) {
						noPercentageSC = noPercentageSC + 1;
					}									
					if(noPercentageSC > 1 ) {										
						JOptionPane.showMessageDialog(this, res.getString("msgOnlyOneSpecialCharge"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}																	
			}
			super.actionSelectOne();											
		}
		
		
		
		
		@Override
		protected boolean isOkToSelectAll() {
			// Selecting all is refused as soon as the available list holds two or more non-fixed
			// charges with a special invoice line type.
			boolean first = false;
			int noPercentageSP = 0;
			boolean hasSpecialInvLineType = false;
			if(model.getDataArray() != null && model.getDataArray().size() > 0 ) {
				ArrayList selectedSC = model.getDataArray();
				Iterator it = selectedSC.iterator();
				while(it.hasNext()) {
					SpecialCharge s = (SpecialCharge) it.next();
					try {
						hasSpecialInvLineType = ProxyAppServer.getInstance().getBillingMgr().hasSpecialInvoiceLineType(-1, s.getID()) ;
					}catch(Exception ex) {
						ExceptionHandler.handleWithLogOnly(ex, "");
						hasSpecialInvLineType = false;
					}
					if(!s.isFixedAmount() && hasSpecialInvLineType) {
						noPercentageSP = noPercentageSP + 1; 
					}
					if(noPercentageSP > 1) {
						JOptionPane.showMessageDialog(this, res.getString("msgOnlyOneSpecialCharge"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}
			return true;
		}
		
		
		/**
		 * Special charges of the parent table that are not marked as deleted.
		 * @return Collection
		 */
		public ArrayList getCollectionSelected() {
			ArrayList selectedArray = new ArrayList();
			Iterator it = this.parentTablePanel.getTableModel().getDataArray().iterator();
			while (it.hasNext()) {
				SpecialCharge sc = (SpecialCharge) it.next();
				// Rows flagged 'D' are pending deletion and are not shown as selected.
				if (sc.getDbFlag() != 'D') {
					selectedArray.add(sc);
				}
			}
			return selectedArray;
		}
		
		
		/**
		 * Converts a selected special charge into a customer special charge.
		 * @param po PersistentObject
		 * @return PersistentObject
		 */
		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			// Objects that are already customer special charges pass through unchanged, so
			// re-saving existing selections does not rebuild them.
			if(!(po instanceof CustomerSpecialCharge)) {
				SpecialCharge specialCharge = (SpecialCharge)po;
			
				CustomerSpecialCharge csc = new CustomerSpecialCharge(specialCharge.getID());
				csc.setCustomer((Customer)getParentObject());
				csc.setSpecialChargeTaxGroup(specialCharge.getTaxGroup());
				csc.setCode(specialCharge.getCode());
				// Only the description in the current language is copied; other languages of the
				// special charge are not carried over.
				if(specialCharge.getDescription(ABSSettings.getCurrentLanguage()) != null) {
					//only add the show dialog language description...
					csc.addDescription(new DescriptionObject('U', ABSSettings.getCurrentLanguage(), specialCharge.getDescription(ABSSettings.getCurrentLanguage()).getDescription()));
				}
				csc.setFixedAmount(specialCharge.isFixedAmount());
				csc.setNewAmount(specialCharge.getNewAmount());
				csc.setNewPercentage(specialCharge.getNewPercentage());
				csc.setFrequency(specialCharge.getFrequency());
				
				
				if(shouldDefaultBUOnAdd(specialCharge.getFrequency(), specialCharge.isFixedAmount())){
					// Reached only when shouldDefaultBUOnAdd has confirmed exactly one business
					// unit, so get(0) cannot go out of range.
					csc.setBusinessUnit(processingBU.get(0));
				}
				
				return csc;
			} else {
				return po;
			}
		}
		
		
		/**
		 * A business unit is defaulted only for fixed-amount charges, only when the customer's
		 * activities map to exactly one business unit, and only for frequencies other than 5, 6
		 * and 10. With zero or several units the choice is left open.
		 */
		private boolean shouldDefaultBUOnAdd(final int frequency, final boolean isFixedAmount) {
			if(!isFixedAmount) {
				return false;
			}
			if(CustomerSpecialChargesTable.this.processingBU.size() != 1) {
				return false;
			}
			if(	frequency != 5 &&
					frequency != 6 && 
					frequency != 10
			) {
				return true;
			}
			return false;
		}
		
		
		/**
		 * Fill all controls on the panel.
		 * @param labelValues - list of text values for labels 
		 * @param textValues - list of text values for text fields
		 */
	    public void fillHeaderPanelControls(ArrayList labelValues, ArrayList textValues) {
	    	if ((labelValues != null) && (this.lblParentField != null)){
	    		this.lblParentField.setText((String) labelValues.get(0));
	    	}
	    	if ((textValues != null) && (this.txtParentField != null)){
	    		this.txtParentField.setText((String) textValues.get(0), (String) textValues.get(1));
	    	}
	    }
	    
		/**
		 * 	use this to visualize modal dialog 
		 */    
		public void setVisible(boolean vis) {
			super.setVisible(vis);
			
			ArrayList data = new ArrayList();
			data.add("Customer");

			// The header controls exist only after createHeaderPanel; the label list holds a
			// single entry, and textValues supplies the number and name.
			if (this.txtParentField != null && this.lblParentField != null) {
				fillHeaderPanelControls(data, CustomerSpecialChargesTable.this.getTextValues());
			}

		}
	    
		/**
		 * Does nothing; the header is filled in setVisible.
		 */
	    @Override
	    public void fillHeaderPanelControls() {
	    }
	    
		@Override
		protected void createHeaderPanel() {
	        this.headerPanel = new ABSGridBagPanel();	
	        this.lblParentField = new JLabel();
	        this.txtParentField = new JABSRedisplayField();
	        this.txtParentField.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
	        this.lblParentField.setLabelFor(this.txtParentField);
	        
	        ((ABSGridBagPanel) this.headerPanel).addComponent(this.lblParentField, 1, 1);
	        ((ABSGridBagPanel) this.headerPanel).addComponent(this.txtParentField, 1, 2);
		}
		
	    /**
	     * Takes over the parent's mode and marks the parent as changed before saving.
	     */
	    @Override
		protected boolean saveSelectedItems() {
	    	// Takes the parent's mode before saving and flags the parent as changed, so the parent
	    	// form knows it has unsaved edits.
	    	this.setMode(getParentPresentationObject().getMode());
	    	getParentPresentationObject().setSomethingChanged(true);
	    	return super.saveSelectedItems();
	    }
	}
	
	/**
	 * Save all Customer Specific Charges in the database Use this also for
	 * existing newly created objects
	 */
	@Override
	public void saveAllLines() {
		ArrayList specialCharges = tableModel.getDataArray();
		ArrayList newSpecialCharges = new ArrayList();
		Iterator it;
		// The list is copied so the customer gets its own list. After storing, both the model and
		// the customer take the server's returned list.
		if (specialCharges != null) {
			for (it = specialCharges.iterator(); it.hasNext();) {
				CustomerSpecialCharge csc = (CustomerSpecialCharge) it.next();
				newSpecialCharges.add(csc);
			}
		}
		Customer customer = (Customer)getParentObject();
		if (customer != null) {
			customer.setAllSpecialCharges(newSpecialCharges);
		}

		try {
			ArrayList newCustomerSpecialCharges;
			newCustomerSpecialCharges = ProxyAppServer.getInstance().getCustomerMgr().storeAllCustomerSpecialCharges(
					getParentObject().getID(),
					newSpecialCharges);
			tableModel.setDataArray(newCustomerSpecialCharges);
			// This line assumes a customer is present. With no customer it throws, and the
			// exception goes to the dialog handler.
			customer.setAllSpecialCharges(newCustomerSpecialCharges);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
		//look for exisiting special charge pricelist per customer
		//if it is not existing, create one!
		try {
			// Only customers without a master account that do not use one (3) get their own price
			// list for special charges. One of price type 10 is created if none exists yet.
			if(customer.getUseMasterAccount()!=3 && customer.getMasterAccount()==null ){
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer_id",1,customer.getID(),9);
				ArrayList priceLists = ProxyAppServer.getInstance().getContractMgr().getAllPriceListPerCustomers(sc,true);
				
				boolean hasSpecialChargePriceList = false;
				Iterator itPL = priceLists.iterator();
				while(itPL.hasNext()){
					PriceListPerCustomer plpc = (PriceListPerCustomer)itPL.next();
					if(plpc.getPriceType()==10){
						hasSpecialChargePriceList=true;
						break;
					}
				}
				if(!hasSpecialChargePriceList){
					addCustomerSpecialPriceList();
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "");
		}
	}
	
	/* Add the needed Price list to the customer for the special charges */
	private void addCustomerSpecialPriceList() throws Exception{
		PriceListPerCustomer plpc = new PriceListPerCustomer();
		Customer customer = (Customer)getParentObject();
		plpc.setCustomer(customer);
		// Price type 10 is the type the check in saveAllLines looks for. The list runs from today
		// until the maximum date, with priority 1 and no general price list.
		plpc.setPriceType((short)10);
		plpc.setGeneralPriceList(null);
		plpc.setPriority((short)1);
		plpc.setDateActive(new Date(System.currentTimeMillis()));
		plpc.setDateInactive(ABSUtil.getABSMaxDate());
		ProxyAppServer.getInstance().getContractMgr().genericCreate(plpc);
	}
	
	/**
	 * class myTableModel
	 */
	private class myTableModel extends ABSPOTableModel {
		public myTableModel() {
			super();
		}
		
		
		/**
		 * getColumnCount
		 * @return int
		 */
		public int getColumnCount() {
			return 6;
		}
		
		/**
		 * getColumnName
		 * @param col int
		 * @return String
		 */
		public String getColumnName(int col) {
			switch(col) {
				case 0: return res.getString("lblCode");
				case 1: return res.getString("lblDescription");
				case 2: return res.getString("lblType_Text");
				case 3: return res.getString("lblFrequency_Text");
				case 4: return res.getString("lblAmount");
				case 5: return res.getString("lblPercentage");
			}
			return null;
		}
		
		/**
		 * getValueAt
		 * @param row int
		 * @param col int
		 * @return Object
		 */
		public Object getValueAt(int row, int col) {
			// Placeholder rows that equal nullValue render as empty cells and are never cast to
			// SpecialCharge.
			if(getObjectAt(row).equals(nullValue)) return null;
			SpecialCharge sc = (SpecialCharge) getObjectAt(row);
			switch(col) {
				case 0: //code
					return sc.getCode();
				case 1: //description - get it form the current language
					try {
						return (sc.getDescription(ABSSettings.getCurrentLanguage())).getDescription();
					} catch(NullPointerException e) {
						return "";
					}
				case 2: //type
					if(sc.isFixedAmount()) {
						return res.getString("lblFixed_Amount");
					} else {
						return res.getString("lblPercentage");
					}
				case 3: //frequency
					switch(sc.getFrequency()){
						case 1:
						return resSC.getString("Weekly");
						
						case 2:
						return resSC.getString("Every_Delivery");
						
						case 3:
						return resSC.getString("Every_Invoice");
						
						case 4:
						return resSC.getString("Every_DirectInvoice");
						
						case 5:
						return resSC.getString("PerDeliveredPiece");
								
						case 6:
						return resSC.getString("EveryPrintedDeliveryNote");
						
						case 7:
						return resSC.getString("everyNormalVisit");
						
						case 8:
						return resSC.getString("everySpecialVisit");
						
						case 9:
						return resSC.getString("everyActiveWearerForEveryInvoice");
						
						case 10:
						return resSC.getString("perRegisteredWeight");
					}
					// unknown frequency: falls through to the amount
				case 4: //amount
					if(sc.isFixedAmount()){
						// A start date still in the future means the new amount is not yet valid,
						// so the old amount is shown; from the start date on, the new amount is
						// shown. The percentage column follows the same rule.
						if(ABSUtil.compareSQLDates(sc.getStartDate(), new Date(System.currentTimeMillis())) > 0) {
							return sc.getOldAmount();
						} else {
							return sc.getNewAmount();
						}
					}
					return null;
				case 5: //percent
					if(!sc.isFixedAmount()){
						if(ABSUtil.compareSQLDates(sc.getStartDate(), new Date(System.currentTimeMillis())) > 0) {
							return sc.getOldPercentage();
						} else {
							return sc.getNewPercentage();
						}
					}
					return null;
			}
			return null;
		}
	}
	
	/**
	 * Destroys the special charge dialog before the panel itself.
	 */
	public boolean actionDestroy(boolean poolJPO){
		// The reused special charge dialog is destroyed before the panel, so it is not left open
		// after the panel is gone.
		if(this.dataEntryDialogSC!=null){
			dataEntryDialogSC.actionDestroy();
		}
		return super.actionDestroy(poolJPO);
	}
}
