/*
 * Shows a read-only view of one customer: a search field picks the customer, a header area shows
 * phone, fax, visit address, debtor, master account and a delivery summary, and five tabs show
 * contacts, contact persons, route information, internal employee and status data, and the delto
 * customers table. jbInit reads server settings and the weekday list, builds every component and
 * lays them out, and the constructors then select the customer last used in the search field. The
 * search field's action listener hands a new choice to setCurrentObject, and mapObjectToScreen,
 * given a customer, reloads it from the application server and fills the header and internal-info
 * fields. Tab contents are loaded lazily by refreshPanel, which remembers per tab the ID of the
 * customer it last loaded, so a tab reloads only when the shown customer changes. Nothing is
 * written back: mapScreenToObject is empty and the address, remark, date and active fields are
 * kept disabled.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.ServiceTeam;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.customer.ContactPersonTable;
import obvatia.forms.customer.DeltoCustomersForDebtorAndMasterAccountTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.DeliverySchemesPerStopTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayCustomerDeliveries;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JContactManager extends JABSPresentationObject {
	/**
	 * Resource bundle for every label and message text; it is loaded first in jbInit because every
	 * later res.getString call there depends on it.
	 */
	private transient ABSResourceBundle res = null;
	/**
	 * Weekdays as returned by the server; updateVisitingMask matches entry i against
	 * delivery-scheme days by ID for i from 0 to 6, so it needs at least seven entries. It stays
	 * empty if loading fails.
	 */
	private ArrayList<Day> days;

	/**
	 * The order in which tabs are added fixes the indexes used elsewhere: 0 contacts, 1 contact
	 * persons, 2 route info, 3 internal info, 4 customers.
	 */
	private JTabbedPane tPanel;
	// Panel1
	JLabel lblCustomer;
	JABSCustomerSearchField srfCustomer;
	JLabel lblPhone;
	JLabel lblFax;
	JABSRedisplayField txtPhone;
	JABSRedisplayField txtFax;

	JABSFaddingLabel lblCustomerInfo;
	GenericAddressPanel address;
	JLabel lblDebtor;
	JLabel lblMasterAccount;
	JABSRedisplayField txtDebtor;
	JABSRedisplayField txtMasterAccount;

	JABSFaddingLabel lblDeliveryInfo;
	JLabel lblVisitEvery1;
	JLabel lblVisitEvery2;
	JABSRedisplayField txtVisitEvery;
	JLabel lblVisitMask;
	/**
	 * Four week cells, each set to "X" for a week in which some delivery scheme visits; see
	 * updateVisitingMask.
	 */
	JABSRedisplayField[] txtVisitMask;
	JLabel lblRouteStop;
	JABSRedisplayCustomerDeliveries custDeliveries;

	// panel2
	JABSFaddingLabel lblContacts;
	ContactTable contactsTable;

	// panel3
	ContactPersonTable contactPersonsTable;

	// panel4
	DeliverySchemesPerStopTable deliverySchemesPerStopTable;

	// panel5
	JABSFaddingLabel lblEmployees;
	JLabel lblSalesPerson;
	JABSRedisplayField txtSalesPerson;	
	JLabel lblServiceTeam;
	JABSRedisplayField txtServiceTeam;
	JLabel lblAccountManager;
	JABSRedisplayField txtAccountManager;
	JLabel lblCollResp;
	JABSRedisplayField txtCollResp;
	JLabel lblServiceEmpl;
	JABSRedisplayField txtServiceEmpl;

	JABSFaddingLabel lblCustInfo;
	JLabel lblBusinessUnit;
	JABSRedisplayField txtBusinessUnit;
	JLabel lblDateActive;
	JABSDateField dfDateActive;
	JLabel lblDateInactive;
	JABSDateField dfDateInactive;
	JABSCheckBox cbActive;

	JABSFaddingLabel lblRemark;
	JABSTextArea txtRemark;

	// panel6
	DeltoCustomersForDebtorAndMasterAccountTable deltoCustomersTable;
	
	/**
	 * Customer currently shown; mapObjectToScreen replaces it with the copy reloaded from the
	 * server, and the search-field listener compares against it to decide whether the selection
	 * changed.
	 */
	Customer cust;
	/**
	 * These three flags are read once in jbInit and stay false if reading fails.
	 */
	private boolean settingKeepSalesPerson;
	private boolean hasMasterAccountManagement;
	private boolean settingDeliveryDays;
	// customer id last loaded per tab, -1 means nothing loaded
	private long[] prevCustID;
	/**
	 * ID of the last customer checked for inactivity, so the warning dialog appears once per newly
	 * chosen customer, not on every action event for the same one.
	 */
	private long lastCustomer = -1L;

	/**
	 * Both constructors call selectDefaultCustomer, which uses srfCustomer, so jbInit must already
	 * have created the components when their bodies run.
	 */
	public JContactManager() {
		selectDefaultCustomer();
	}

	public JContactManager(JFrame parentFrame) {
		selectDefaultCustomer();

		// Only this constructor turns on the search field's instructions, tied to the given frame,
		// after the default customer is selected.
		srfCustomer.setShowInstructions(true, parentFrame, true, "Contact");		
	}


	@Override
	public void reinitialize() {

		// Marks every tab as not loaded, so the next refreshPanel reloads the selected tab even
		// when the customer is the same.
		prevCustID = new long[tPanel.getTabCount()];
		for (int j = 0; j < tPanel.getTabCount(); j++) {
			prevCustID[j] = -1; 
		}

		if (contactsTable != null)
			contactsTable.setLoadingIntervalOnGrid();

	}

	/**
	 * Reopens the customer whose number the search field remembers as last used; when there is
	 * none, setCurrentObject(null) clears the screen.
	 */
	public void selectDefaultCustomer() {
		//Default last customer		
		String lastCust = JABSCustomerSearchField.getLastCustomerNumber();

		if (lastCust != null && !lastCust.equals("")) {
			// This local cust shadows the field; the method itself never assigns the field and
			// leaves that to setCurrentObject.
			Customer cust = (Customer) srfCustomer.getPersistentObjectForCode(lastCust);
			srfCustomer.setPersistentObject(cust);				
			setCurrentObject(cust);
		} else {
			setCurrentObject(null);
		}
	}

	
	/**
	 * Derives the header's delivery summary from the given CustomerDeliverySchemePerWeek items: it
	 * marks which of the seven weekdays are delivered, sets txtVisitEvery to the lowest frequency
	 * among schemes on marked days, and sets the four week cells from each scheme's frequency and
	 * week offset. The marker arrays are local, so txtVisitEvery and txtVisitMask are the only
	 * results shown.
	 */
	private void updateVisitingMask(ArrayList data) {
		// 99999 means no frequency was found; despite the name the value ends as a minimum.
		// Example: Monday in schemes with frequency 2 and 4 gives 2, Thursday in one scheme with
		// frequency 1 gives 1, so the field shows 1.
		int max_Freq = 99999;
		JABSStringTextField [] txtDeliveryDay = new JABSStringTextField[7];
		JABSCheckBox [] cbDeliveryDays = new JABSCheckBox[7];
		
		for (int i=0; i<7; i++) {
			cbDeliveryDays[i] = new JABSCheckBox();
			txtDeliveryDay[i] = new  JABSStringTextField();
		}
		// With the DELIVERYDAYS_US setting, days are marked by text: each linen delivery day
		// writes its delivery type at index dayNumber-1, so day numbers must run from 1 to 7.
		if (settingDeliveryDays) {			
			for (int i=0; i<7; i++) {
				txtDeliveryDay[i].setText("");
			}
			ArrayList linenDeliveryDays = cust.getLinenDeliveryDays();			
			if(linenDeliveryDays != null) {			
				Iterator it1 = linenDeliveryDays.iterator();
				while(it1.hasNext()) {
					DeliveryDay dd = (DeliveryDay)it1.next();
					txtDeliveryDay[dd.getDayNumber()-1].setText(""+dd.getDeliveryType());
				}
			}			
		}
		// A weekday stays marked only if some scheme contains it; an empty text then becomes "B",
		// and enablement needs access level 0 and a mode other than 3. Days in no scheme are
		// cleared, even when a linen delivery type was written above.
		if (settingDeliveryDays) {
			for (int i=0; i < 7; i++) {
				if (data != null) {
					Iterator it = data.iterator();
					boolean found = false;
					// found ends the scan over schemes at the first one containing the day, though
					// the inner loop still walks that scheme's remaining days.
					while (it.hasNext() && !found) {
						CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) it.next();
						if (cdsw.getAllDays() != null) {
							Iterator it2 = cdsw.getAllDays().iterator();
							while (it2.hasNext()) {
								Day day = (Day) it2.next();							
								if (day.getID() == days.get(i).getID()) {
									txtDeliveryDay[i].setEnabled(getAccessLevel() == 0 && getMode() != 3);
									if (txtDeliveryDay[i].getText().equals(""))
										txtDeliveryDay[i].setText("B");
									found = true;
								}
							}
						}
					}
					if (!found) {
						txtDeliveryDay[i].setText("");
						txtDeliveryDay[i].setEnabled(false);
					}
				} else {
					txtDeliveryDay[i].setText("");
					txtDeliveryDay[i].setEnabled(false);
				}
			}			
			
		} else {
			// Without the setting, a weekday's checkbox is selected when any scheme contains that
			// day; with null data none is selected.
			for (int i=0; i < 7; i++) {
				cbDeliveryDays[i].setSelected(false);
				cbDeliveryDays[i].setEnabled(false);
				if (data != null) {
					Iterator it = data.iterator();
					boolean found = false;
					while (it.hasNext() && !found) {
						CustomerDeliverySchemePerWeek cdsw =
								(CustomerDeliverySchemePerWeek) it.next();
						if (cdsw.getAllDays() != null) {
							Iterator it2 = cdsw.getAllDays().iterator();						
							while (it2.hasNext()) {
								Day day = (Day) it2.next();
								if (day.getID() == days.get(i).getID()) {
									cbDeliveryDays[i].setSelected(true);
									found = true;
								}
							}
						}
					}
				}
			}	
		}

		// Only marked weekdays count: for each one, freq is the lowest frequency of the schemes
		// containing it, and max_Freq keeps the lowest of those.
		for (int i=0; i < 7; i++) {
			if ((!settingDeliveryDays && cbDeliveryDays[i].isSelected())||
					(settingDeliveryDays && !txtDeliveryDay[i].getText().equals(""))) {
				int freq = 99999;
				if (data != null) {
					Iterator it = data.iterator();
					while (it.hasNext()) {
						CustomerDeliverySchemePerWeek cdsw =
								(CustomerDeliverySchemePerWeek) it.next();
						if (cdsw.getAllDays() != null) {
							Iterator it2 = cdsw.getAllDays().iterator();						
							while (it2.hasNext()) {
								Day day = (Day) it2.next();
								if (day.getID() == days.get(i).getID()  
										&& freq > cdsw.getFrequency()) {
									freq = cdsw.getFrequency();
								}
							}
						}
					}
				}
				if (max_Freq > freq) {
					max_Freq = freq;
				}
			}
		}

		// Left empty when no marked weekday belongs to a scheme, or when data is null.
		if (max_Freq < 99999) {
			txtVisitEvery.setText(max_Freq + "");
		} else {
			txtVisitEvery.setText("");
		}
		// All four cells are cleared first so marks from the previously shown customer do not
		// remain.
		txtVisitMask[0].setText("");
		txtVisitMask[1].setText("");
		txtVisitMask[2].setText("");
		txtVisitMask[3].setText("");
		// Marks are only ever added, so a cell shows X if any scheme selects it. Frequency 1 marks
		// all four weeks; otherwise offset n marks week n+1, frequency 2 with offset 0 or 1 also
		// marks week 3 or 4, and frequency 3 with offset 0 also marks week 4. Example: frequency 2
		// with offset 1 marks weeks 2 and 4.
		if (data != null) {
			Iterator it = data.iterator();
			while (it.hasNext()) {
				CustomerDeliverySchemePerWeek cdsw =
						(CustomerDeliverySchemePerWeek) it.next();
				if (cdsw.getFrequency() == 1 || cdsw.getOffsetWeek() == 0) {
					txtVisitMask[0].setText("X");
				}
				if (cdsw.getFrequency() == 1 || cdsw.getOffsetWeek() == 1) {
					txtVisitMask[1].setText("X");
				}


				if (cdsw.getFrequency() == 1 || cdsw.getOffsetWeek() == 2) {
					txtVisitMask[2].setText("X");
				}
				if (cdsw.getFrequency() == 2 && cdsw.getOffsetWeek() == 0) {
					txtVisitMask[2].setText("X");
				}

				if (cdsw.getFrequency() == 1 || cdsw.getOffsetWeek() == 3) {
					txtVisitMask[3].setText("X");
				}

				if (cdsw.getFrequency() == 2 && cdsw.getOffsetWeek() == 1) {
					txtVisitMask[3].setText("X");
				}
				if (cdsw.getFrequency() == 3 && cdsw.getOffsetWeek() == 0) {
					txtVisitMask[3].setText("X");
				}


			}
		}
	}

	//disable fields
	private void setFieldsEnabled() {
		// Called from jbInit and on every mapObjectToScreen, so these fields are disabled again
		// each time a customer, or none, is shown.
		address.setEnabled(false);
		txtRemark.setEnabled(false);
		dfDateActive.setEnabled(false);
		dfDateInactive.setEnabled(false);
		cbActive.setEnabled(false);
	}

	/**
	 * With null, it clears and disables the fields and refreshes the selected tab for no customer.
	 * Otherwise it reloads the full customer by ID and fills each field; if the reload fails, the
	 * error is handled and the passed-in object is used as it is.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			clearAllFields();
			setFieldsEnabled();
			refreshPanel();
			return;
		}
		cust = (Customer)po;
		try {
			cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(cust.getID(), Customer.class);
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		setFieldsEnabled();
		txtPhone.setText(cust.getPhoneNo());
		txtFax.setText(cust.getFaxNo());
		address.mapObjectToPanel(cust.getVisitAddress());
		// The master account shows only when one is set and the usage code is 2 or 3; any other
		// code clears the field.
		if (cust.getMasterAccount() != null &&
				(cust.getUseMasterAccount() == 3
				|| cust.getUseMasterAccount() == 2)) {
			txtMasterAccount.setText(cust.getMasterAccount().getNumber() + "",
					cust.getMasterAccount().getName());
		} else {
			txtMasterAccount.clearField();
		}
		// The debtor is read without a null check, so any customer shown here must have one.
		txtDebtor.setText(cust.getDebtor().getNumber() + "", cust.getDebtor().getName());
		ContractsPerCustomer contractspercust = null;
		try {
			// The active contract as of today is fetched for every customer and stays null if the
			// call fails.
			contractspercust = (ContractsPerCustomer) ProxyAppServer.getInstance().getContractMgr().getActiveContract(cust.getID(), ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		ContractCustomer contractcust = null;
		Date today = new Date(System.currentTimeMillis());			
		// The customer contract is fetched only when the plant has the MASTERACCOUNTMANAGEMENT
		// module.
		if (hasMasterAccountManagement) {
			try {
				contractcust = ProxyAppServer.getInstance().getContractMgr().getActiveCustomerContract(cust.getID(), ABSUtil.fromDateToLong(today));
			}
			catch(Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		// Cleared first so a customer without a matching contract shows empty names instead of the
		// previous customer's.
		txtAccountManager.setText("");
		txtSalesPerson.setText("");
		// Contract usage 1 under master account management takes names from the customer contract;
		// every other case uses the per-customer contract. The sales person is filled only with
		// KEEPSALESPERSON, the same setting under which jbInit lays out that row.
		if(hasMasterAccountManagement && cust.getContractUsage() == 1){	
			if(contractcust != null) {
				txtAccountManager.setText(contractcust.getAccountManager() == null ? "" : contractcust.getAccountManager().getName());
				if(settingKeepSalesPerson) {	
					txtSalesPerson.setText(contractcust.getSalesEmployee() == null ? "" : contractcust.getSalesEmployee().getName());		
				}
			}
		}
		else {
			if (contractspercust != null) {
				txtAccountManager.setText(contractspercust.getAccountManager() == null ? "" : contractspercust.getAccountManager().getName());
				if(settingKeepSalesPerson) {
					txtSalesPerson.setText( contractspercust.getSalesPerson() == null ? "" : contractspercust.getSalesPerson().getName());
				}
			}
		}	
		// Service team, collection responsible and service employee are each reloaded by ID; on
		// failure the team shows empty, while the two employees keep the references found on the
		// customer.
		ServiceTeam serviceTeam = null;
		if(cust.getServiceTeam()!=null) {
			try {
				serviceTeam = (ServiceTeam) ProxyAppServer.getInstance().getPlantMgr().genericLoad(cust.getServiceTeam().getID(), ServiceTeam.class);
			}
			catch(Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		txtServiceTeam.setText(serviceTeam == null ? "" : serviceTeam.getDescription());

		Employee ce = null;
		Employee se = null;
		if (cust.getCustomerBillingInfo() != null
				&& cust.getCustomerBillingInfo().getCollectionResponsible() != null) {
			ce = cust.getCustomerBillingInfo().getCollectionResponsible();
			try {
				ce = (Employee) ProxyAppServer.getInstance().getPlantMgr().genericLoad(ce.getID(), Employee.class);
			}
			catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		se =cust.getServiceEmployee();
		if (se != null) {
			try {
				se = (Employee) ProxyAppServer.getInstance().getPlantMgr().genericLoad(se.getID(), Employee.class);
			}
			catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		if (ce != null)
			txtCollResp.setText(ce.getEmployeeNumber() + "", ce.getName());
		else
			txtCollResp.setText("");
		if (se != null)
			txtServiceEmpl.setText(se.getEmployeeNumber() + "", se.getName());
		else
			txtServiceEmpl.setText("");

		txtBusinessUnit.setText(cust.getDefaultBU().getDescription());
		dfDateActive.setDate(cust.getDateActive());
		dfDateInactive.setDate(cust.getDateInactive());
		cbActive.setSelected(cust.isActive());
		txtRemark.setText(cust.getRemark());
		// The visit summary is computed from the values the delivery component reports back after
		// setting them, so both show the same schemes.
		custDeliveries.setSelectedValues(cust.getAllDeliverySchemes());
		updateVisitingMask(custDeliveries.getSelectedValues());
		// Refreshing last, once cust holds the reloaded customer, makes the selected tab load for
		// that customer.
		refreshPanel();
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {}

	/**
	 * Reads settings, builds components, then lays them out; settings come first because the
	 * internal-info layout depends on KEEPSALESPERSON. Each server call that fails is handled and
	 * leaves its default: false for the flags, an empty list for days.
	 */
	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ContactManager_Res");
		settingKeepSalesPerson = false;
		try {			
			settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}

		try {			
			settingDeliveryDays = ProxyAppServer.getInstance().getBooleanSettingValue("DELIVERYDAYS_US");
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		hasMasterAccountManagement = false;
		try {			
			hasMasterAccountManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		
		days = new ArrayList<Day>();    	
    	try {
			days = (ArrayList<Day>) ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// panel1
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		lblCustomer.setPreferredSize(new Dimension(103, 19));
		srfCustomer = new JABSCustomerSearchField();
		// The search is filtered by business unit but not by active state, so inactive customers
		// can be chosen; the listener then warns about them.
		srfCustomer.setFilterForBusinessUnit(true);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		// Runs on each search-field action. shownCustomer is kept so that a refused switch can put
		// the previous customer back into both cust and the field.
		srfCustomer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Customer po;
				Customer shownCustomer = cust;
				if (srfCustomer.getPersistentObject() == null) {
					cust = null;
				} else {
					//warn when a newly chosen customer is inactive
					po = (Customer)srfCustomer.getPersistentObject();
					// Inactivity is checked once per newly chosen ID using the fuller customer
					// info; if that fetch fails, it is only logged and the object from the search
					// field is checked instead.
					if (lastCustomer != po.getID()) {
						lastCustomer = po.getID();
						try {
							po = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(po.getID());
						} catch (Exception ex) {
							ExceptionHandler.handleWithLogOnly(ex,"");
						}												
						// Inactive means flagged inactive, or an inactive date for which
						// compareSQLDates against today returns a negative value; focus returns to
						// the search field before the warning opens.
						if (!po.isActive() ||
								ABSUtil.compareSQLDates(po.getDateInactive(), new Date(System.currentTimeMillis())) < 0) {
							srfCustomer.requestFocus();
							JOptionPane.showMessageDialog(getParent(), res.getString("msgCustInactive"),
									res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
						}
					}
				}
				//check if the current customer is filled
				if (cust == null ||
						srfCustomer.getPersistentObject() == null ||
						srfCustomer.getPersistentObject().getID() !=
						cust.getID()) {


					// Switching needs the open child dialogs to allow closing; otherwise the
					// previous customer is restored.
					if (canCloseChildDialogs()) {
						setCurrentObject(srfCustomer.getPersistentObject());
					} else {
						cust = shownCustomer;
						srfCustomer.setPersistentObject(cust);
					}
					//populating the delto customers tab
					deltoCustomersTable.populate(cust);
					// The customers tab (index 4) is enabled only when the table has rows; if it
					// is about to be disabled while selected, tab 0 is selected first so a
					// disabled tab is not left showing.
					if (deltoCustomersTable.getTableModel().getDataArray() != null && deltoCustomersTable.getTableModel().getDataArray().size() > 0) {
						tPanel.setEnabledAt(4, true); //The deltoCustomerTab must be enabled 
					}
					else { //must be disabled when customer does not have deltoCustomers
						if (tPanel.getSelectedIndex() == 4) { //if selected, select the first Tab
							tPanel.setSelectedIndex(0);
						}
						tPanel.setEnabledAt(4, false);
					}
					return;
				} else {
					// When the same customer is chosen again, only the customers table and the
					// state of tab 4 are refreshed.
					deltoCustomersTable.populate(cust);
					if (deltoCustomersTable.getTableModel().getDataArray() != null && deltoCustomersTable.getTableModel().getDataArray().size() > 0) {
						tPanel.setEnabledAt(4, true); //The deltoCustomerTab must be enabled 
					}
					else { //must be disabled when customer does not have deltoCustomers
						if (tPanel.getSelectedIndex() == 4) { //if selected, select the first Tab					
							tPanel.setSelectedIndex(0);
						}
						tPanel.setEnabledAt(4, false);
					}
				}
			}
		});
		lblPhone = new JLabel();
		lblPhone.setText(res.getString("lblPhone_Text"));
		txtPhone = new JABSRedisplayField();
		txtPhone.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblPhone.setLabelFor(txtPhone);
		lblFax = new JLabel();
		lblFax.setText(res.getString("lblFax_Text"));
		txtFax = new JABSRedisplayField();
		txtFax.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblFax.setLabelFor(txtFax);

		lblCustomerInfo = new JABSFaddingLabel();
		lblCustomerInfo.setText(res.getString("lblCustomerInfo_Text"));
		address = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
		lblDebtor = new JLabel();
		lblDebtor.setText(res.getString("lblDebtor_Text"));
		txtDebtor = new JABSRedisplayField();
		txtDebtor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblMasterAccount = new JLabel();
		lblMasterAccount.setText(res.getString("lblMasterAccount_Text"));
		txtMasterAccount = new JABSRedisplayField();
		txtMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblDeliveryInfo = new JABSFaddingLabel();
		lblDeliveryInfo.setText(res.getString("lblDeliveryInfo_Text"));
		lblVisitEvery1 = new JLabel();
		lblVisitEvery1.setText(res.getString("lblVisitEvery1_Text"));
		lblVisitEvery2 = new JLabel();
		lblVisitEvery2.setText(res.getString("lblVisitEvery2_Text"));
		txtVisitEvery = new JABSRedisplayField();
		txtVisitEvery.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		lblVisitMask = new JLabel();
		lblVisitMask.setText(res.getString("lblVisitMask_Text"));
		txtVisitMask = new JABSRedisplayField[4];
		for (int i=0; i < 4; i++) {
			txtVisitMask[i] = new JABSRedisplayField();
			txtVisitMask[i].setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		}
		lblRouteStop = new JLabel();
		lblRouteStop.setText(res.getString("lblRouteStop_Text"));
		custDeliveries = new JABSRedisplayCustomerDeliveries();

		// panel2
		lblContacts = new JABSFaddingLabel();
		lblContacts.setText(res.getString("lblContacts_Text"));
		// The table gets this screen as owner; refreshPanel later calls its populate and
		// checkCurrentUser for tab 0.
		contactsTable = new ContactTable(this);
		contactsTable.setPreferredSize(new Dimension(600, 300));

		// panel3
		contactPersonsTable = new ContactPersonTable(getParentFrame(), this) {
			@Override
			protected void createHeaderPanel() {
				// we don't want the header panel with search field and delete
				// buttton
				super.createHeaderPanel();
				headerPanel = null;
			}
		};
		contactPersonsTable.setPreferredSize(new Dimension(600, 300));

		// panel4
		deliverySchemesPerStopTable = new DeliverySchemesPerStopTable(
				null, 96) {
			// A custom column model: each TableColumn takes a model column index and a preferred
			// width, so nine model columns are shown in this order.
			@Override
			protected TableColumnModel initTableColumnModel() {
				TableColumnModel tcm = new DefaultTableColumnModel();
				tcm.addColumn(new TableColumn(1, 90));
				tcm.addColumn(new TableColumn(15, 100));
				tcm.addColumn(new TableColumn(2, 75));
				tcm.addColumn(new TableColumn(3, 75));
				tcm.addColumn(new TableColumn(4, 75));
				tcm.addColumn(new TableColumn(11, 100));
				tcm.addColumn(new TableColumn(13, 100));
				tcm.addColumn(new TableColumn(9, 75));
				tcm.addColumn(new TableColumn(16, 100));
				return tcm;
			}

			@Override
			public boolean isFromMasterAccount() {
				return true;			
			}
		};
		deliverySchemesPerStopTable.setTitle(res.getString("titleRouteInfo"));
		deliverySchemesPerStopTable.setPreferredSize(new Dimension(600, 300));

		// panel5
		lblEmployees = new JABSFaddingLabel();
		lblEmployees.setText(res.getString("lblEmployees_Text"));
		lblSalesPerson = new JLabel();
		lblSalesPerson.setText(res.getString("lblSalesPerson"));
		txtSalesPerson = new JABSRedisplayField();
		txtSalesPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblSalesPerson.setLabelFor(txtSalesPerson);
		
		lblServiceTeam = new JLabel();
		lblServiceTeam.setText(res.getString("lblServiceTeam"));
		txtServiceTeam = new JABSRedisplayField();
		txtServiceTeam.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblServiceTeam.setLabelFor(txtServiceTeam);
		lblAccountManager = new JLabel();
		lblAccountManager.setText(res.getString("lblAccountManager"));
		txtAccountManager = new JABSRedisplayField();
		txtAccountManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblAccountManager.setLabelFor(txtAccountManager);
		lblCollResp = new JLabel();
		lblCollResp.setText(res.getString("lblCollResp"));
		txtCollResp = new JABSRedisplayField();
		txtCollResp.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCollResp.setLabelFor(txtCollResp);
		lblServiceEmpl = new JLabel();
		lblServiceEmpl.setText(res.getString("lblServiceEmpl"));
		txtServiceEmpl = new JABSRedisplayField();
		txtServiceEmpl.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblServiceEmpl.setLabelFor(txtServiceEmpl);

		lblCustInfo = new JABSFaddingLabel();
		lblCustInfo.setText(res.getString("lblCustInfo_Text"));
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
		txtBusinessUnit = new JABSRedisplayField();
		txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblBusinessUnit.setLabelFor(txtBusinessUnit);
		lblDateActive = new JLabel();
		lblDateActive.setText(res.getString("lblDateActive"));
		dfDateActive = new JABSDateField();
		lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("lblDateInactive"));
		dfDateInactive = new JABSDateField();
		cbActive = new JABSCheckBox(res.getString("cbActive"));

		lblRemark = new JABSFaddingLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSTextArea(10, 20);
		txtRemark.setNoOfChars(80);
		txtRemark.setNotNull(false);
		txtRemark.setPreferredSize( new Dimension( 275, 80 ));

		//panel6
		deltoCustomersTable = new DeltoCustomersForDebtorAndMasterAccountTable();
		deltoCustomersTable.setPreferredSize(new Dimension(600, 300));


		// By their use here, the grid methods take row, then column, then column span and row span
		// where given; srfCustomer spans columns 2 to 10, so lblPhone starts at 11.
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int line = 1;

		gridBagPanel.addComponent(lblCustomer, line, 1);
		gridBagPanel.addComponent(srfCustomer, line, 2, 9, 1);
		gridBagPanel.addComponent(lblPhone, line, 11, 2, 1);
		gridBagPanel.addComponent(txtPhone, line, 13, 2, 1);
		gridBagPanel.addComponent(lblFax, line, 15, 1, 1);
		gridBagPanel.addComponent(txtFax, line, 16, 2, 1);

		line++;
		gridBagPanel.addFilledComponent(lblCustomerInfo, line, 1, 17, 1, 2);

		line++;
		gridBagPanel.addComponent(lblDebtor, line, 11, 2, 1);
		gridBagPanel.addFilledComponent(txtDebtor, line, 13, 5, 1, 2);
		gridBagPanel.addComponent(lblMasterAccount, line + 1, 12, 2, 1);
		gridBagPanel.addFilledComponent(txtMasterAccount, line + 1, 13, 5, 1, 2);
		// The address panel places its rows from the current line in the left columns and returns
		// the row where layout continues; debtor and master account sit beside its first rows.
		line = address.setComponentsOnPanel(gridBagPanel, line, 1, 10);

		// Delivery summary row: visit every N, a spacer, then the four week cells in columns 6 to
		// 9 and the route stop label anchored east in column 10.
		ABSGridBagPanel panelDelMask = new ABSGridBagPanel();
		panelDelMask.addFilledComponent(lblDeliveryInfo, 1, 1, 10, 1, 2);
		panelDelMask.addComponent(lblVisitEvery1, 2, 1, 1, 1);
		panelDelMask.addComponent(txtVisitEvery, 2, 2, 1, 1);
		panelDelMask.addComponent(lblVisitEvery2, 2, 3, 1, 1);
		JLabel lblDummy1 = new JLabel("   ");
		panelDelMask.addComponent(lblDummy1, 2, 4, 1, 1);		
		panelDelMask.addComponent(lblVisitMask, 2, 5, 1, 1);
		for (int i=0; i < 4; i++) {
			panelDelMask.addComponent(txtVisitMask[i], 2, 6 + i, 1, 1);
		}
		panelDelMask.addAnchoredComponent(lblRouteStop, 2, 10, 1, 1, GridBagConstraints.EAST);
		gridBagPanel.addFilledComponent(panelDelMask, line, 1, 10, 2, 1);
		gridBagPanel.addFilledComponent(custDeliveries, line, 11, 7, 2, 1);
		line = 1;
		ABSGridBagPanel panelContacts = new ABSGridBagPanel();
		panelContacts.addFilledComponent(contactsTable, 1, 1, 17, 3, 1);

		ABSGridBagPanel panelPersons = new ABSGridBagPanel();
		panelPersons.addFilledComponent(contactPersonsTable, 1, 1, 17, 3, 1);

		ABSGridBagPanel panelRouteInfo = new ABSGridBagPanel();
		panelRouteInfo.addFilledComponent(deliverySchemesPerStopTable, 1, 1, 17, 3, 1);

		ABSGridBagPanel panelInternalInfo = new ABSGridBagPanel();
		line = 1;
		// Internal info has two columns from row 2: employees on the left, one row longer with
		// KEEPSALESPERSON, and business unit and dates on the right in rows 2 to 4.
		panelInternalInfo.addFilledComponent(lblEmployees, line, 1, 5, 1, 2);
		panelInternalInfo.addFilledComponent(lblCustInfo, line, 6, 4, 1, 2);
		line++;
		if(settingKeepSalesPerson){
			panelInternalInfo.addComponent(lblSalesPerson, line, 1, 1, 1);
			panelInternalInfo.addComponent(txtSalesPerson, line, 2, 3, 1);
			line++;
		}
		panelInternalInfo.addComponent(lblServiceTeam, line, 1, 1, 1);
		panelInternalInfo.addComponent(txtServiceTeam, line, 2, 3, 1);
		line++;
		panelInternalInfo.addComponent(lblAccountManager, line, 1, 1, 1);
		panelInternalInfo.addComponent(txtAccountManager, line, 2, 3, 1);
		line++;
		panelInternalInfo.addComponent(lblCollResp, line, 1, 1, 1);
		panelInternalInfo.addComponent(txtCollResp, line, 2, 3, 1);
		line++;
		panelInternalInfo.addComponent(lblServiceEmpl, line, 1, 1, 1);
		panelInternalInfo.addComponent(txtServiceEmpl, line, 2, 3, 1);


		line++;
		// savLine is the row after the left column, at least 6, so the remark placed there is
		// always below both columns.
		int savLine = line;

		line = 2;
		panelInternalInfo.addComponent(lblBusinessUnit, line, 6, 1, 1);
		panelInternalInfo.addComponent(txtBusinessUnit, line, 7, 3, 1);
		line++;
		panelInternalInfo.addComponent(lblDateActive, line, 6, 1, 1);
		panelInternalInfo.addComponent(dfDateActive, line, 7, 1, 1);

		panelInternalInfo.addComponent(cbActive, line, 9, 1, 1);
		line++;
		panelInternalInfo.addComponent(lblDateInactive, line, 6, 1, 1);
		panelInternalInfo.addComponent(dfDateInactive, line, 7, 1, 1);

		line++;

		line = savLine;

		panelInternalInfo.addFilledComponent(lblRemark, line, 1, 9, 1, 2);
		line++;
		JScrollPane scrollPane = new JScrollPane(txtRemark);
		scrollPane.setPreferredSize( new Dimension( 275, 80 ));
		panelInternalInfo.addFilledComponent(scrollPane, line, 1, 9, 4, 1);
		line++;

		ABSGridBagPanel panelCustomers = new ABSGridBagPanel();
		panelCustomers.addFilledComponent(deltoCustomersTable, 1, 1, 17, 3, 1);

		// The order of the tabs added here fixes indexes 3 and 4, which both listeners use.
		tPanel = new JTabbedPane();
		tPanel.addTab(res.getString("titleContacts"), panelContacts);
		tPanel.addTab(res.getString("titleContactPersons"), panelPersons);
		tPanel.addTab(res.getString("titleRouteInfo"), panelRouteInfo);
		tPanel.addTab(res.getString("titleInternalInfo"), panelInternalInfo);
		tPanel.addTab(res.getString("titleCustomers"), panelCustomers);
		// Selecting any tab except internal info runs refreshPanel, which reloads that tab only if
		// it last loaded a different customer.
		tPanel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				//when pressing the internalInfo don't do anything
				if (tPanel.getSelectedIndex() == 3)
					return;
				refreshPanel();
			}
		});
		//-1 means nothing has been loaded
		prevCustID = new long[tPanel.getTabCount()];
		for (int j = 0; j < tPanel.getTabCount(); j++) {
			prevCustID[j] = -1; 
		}

		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
		add(tPanel, BorderLayout.CENTER);
		setFieldsEnabled();
	}

	@Override
	public boolean canCloseChildDialogs() {
		// Returns the base class result unchanged; the search-field listener relies on it before
		// switching customers.
		final boolean ret = super.canCloseChildDialogs();
		if (!ret) {
			return false;
		}
		return true;
	}

	/**
	 * Loads the selected tab for cust unless prevCustID shows it already holds that customer, with
	 * -1 for no customer. Example: showing customer 42 on tab 0 stores 42 in prevCustID[0]; going
	 * back to tab 0 while 42 is shown does nothing. For tabs 3 and 4 only the cache entry is
	 * updated.
	 */
	private void refreshPanel() {
		int idx = tPanel.getSelectedIndex();
		//Don't refresh anything when it is the same customer as the previous one
		if (cust == null && prevCustID[idx] == -1 ||
				cust != null && prevCustID[idx] == cust.getID() ) {
			return;
		}
		//reset cached customer id
		// if cust null prevCustId = -1 else cache ID
		prevCustID[idx] = (cust == null) ? -1 : cust.getID();

		switch (idx) {
		case 0:
			contactsTable.populate();
			contactsTable.checkCurrentUser();
			break;
		case 1:
			contactPersonsTable.setCustomer(cust);
			break;
		case 2:
			// With no customer, the table is populated with a new Customer built with ID -1 rather
			// than with null.
			deliverySchemesPerStopTable.populate(cust == null ? new Customer(-1) : cust);
			break;
		default:
		}
	}

	@Override
	protected boolean validateObject() {
		// Beyond the base checks, the address panel's required fields must be filled.
		boolean ret = super.validateObject();
		if (!ret) {
			return ret;
		}
		return address.checkNotNullFields(); 
	}
}
