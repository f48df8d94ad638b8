/*
 * Builds a container inquiry screen with four result tables. The in-laundry tab holds active and
 * inactive containers, filtered by the unit that holds them and by the owning unit. The
 * at-customer tab holds active and inactive containers, filtered by customer and by owning unit.
 * Each radio group picks option 1 (all) or option 2 (a specific unit or customer); a change to a
 * group, a combo, the customer field or a tab builds a SelectionCriteria and has the matching
 * ContainerInqTable requery and show its counter. The populatedTab flags mark which laundry tables
 * already hold results, so a tab switch does not requery them; filter changes clear the flags. The
 * stay IDs from loadStatuses feed the stay conditions, and nothing on this screen is ever saved.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JInquiryContainers extends JABSPresentationObject  {
    
    private static final long serialVersionUID = 1L;
    
	private transient ABSResourceBundle res;

	protected JLabel lblStayAtLaundry;
	protected JLabel lblOwnedByLaundry;
	protected ABSRBBtnGroup btnStayAtLaundry;
	protected ABSRBBtnGroup btnOwnedByLaundry;	
	protected BusinessUnitComboBox cmbBUStayAtLaundry;
	protected BusinessUnitComboBox cmbBUOwnedByLaundry;
	protected ContainerInqTable containerTableActive;
	protected ContainerInqTable containerTableInactive;
	protected ContainerInqTable containerTableAtCustomer;
	protected ContainerInqTable containerTableInactiveAtCustomer;
	
	protected JLabel lblStayAtCust;
	protected JLabel lblOwnedByCust;
	protected ABSRBBtnGroup btnStayAtCust;
	protected ABSRBBtnGroup btnOwnedByCust;
	protected JLabel lblCustomer;
	protected JABSCustomerSearchField srfCustomer;
	protected BusinessUnitComboBox cmbBUOwnedByCust;
		
	protected JTabbedPane mainPanel;
	protected JTabbedPane inLaundryPanel;
	protected JTabbedPane customerPanel;
	
	/**
	 * Stay IDs looked up once in loadStatuses and reused by every query that filters on stay; each
	 * stays 0 if its lookup fails.
	 */
	protected long stayOutScanID;
	protected long stayOnSiteAtCustID;
	protected long stayDesinfectionID;
	/**
	 * Cache flags: true means the matching table already holds results for the current filters.
	 * populateLaundryOwned skips the query while its flag is true, and filter changes set the
	 * flags back to false.
	 */
	boolean populatedTabActive;
	boolean populatedTabInactive;
	boolean populatedTabCustomer;
	boolean populatedTabCustInactive;
	/**
	 * Chooses which business-unit filter initialize puts on the customer search field.
	 */
	private boolean hasInternalCalc;
	/**
	 * Reference date for the date conditions; every query method resets it to the current time
	 * before use.
	 */
	Date today = new Date(System.currentTimeMillis());

/**
 * attachListeners registers on components created in initialize, so they must exist before this
 * body runs, or the first call on them throws NullPointerException.
 */
public JInquiryContainers() {

	loadStatuses();
	populatedTabActive = false;
	populatedTabInactive = false;
	populatedTabCustomer = false;
	populatedTabCustInactive = false;
    attachListeners();
	setCurrentObject(new Container());	
    
}

protected void loadStatuses() {
	try {
		// All three lookups share one try, so if one throws, it and the lookups after it keep the
		// default 0. The handler reports the error and the screen still opens.
		stayOutScanID = ProxyAppServer.getInstance().getAppServerMgr().getStayID(2, 20 ,Locale.getDefault());
		stayOnSiteAtCustID = ProxyAppServer.getInstance().getAppServerMgr().getStayID(2, 21 ,Locale.getDefault());
		stayDesinfectionID = ProxyAppServer.getInstance().getAppServerMgr().getStayID(2, 30 ,Locale.getDefault());
	} catch (Exception e) {
			ExceptionHandler.handle(e);
	} 
}

/**
 * Wires the four radio groups to this object's propertyChange, each tab pane to a requery plus
 * counter refresh, and the three combos and the customer field to one shared MyActionListener that
 * tells them apart by event source.
 */
protected void attachListeners() {
    btnStayAtLaundry.addPropertyChangeListener(this);
    btnOwnedByLaundry.addPropertyChangeListener(this);
    // Runs on every at-customer tab switch. populateCustomer checks no flag, so each switch
    // queries again.
    customerPanel.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            populateCustomer();
            displayCounter();
        }
    });
    // Runs on every in-laundry tab switch. The populated flags let populateLaundryOwned skip tabs
    // that already hold results.
    inLaundryPanel.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            populateLaundryOwned();
            displayCounter();
        }
    });
    btnStayAtCust.addPropertyChangeListener(this);
    btnOwnedByCust.addPropertyChangeListener(this);
    MyActionListener myActionListener = new MyActionListener();
    cmbBUStayAtLaundry.addActionListener(myActionListener);
    cmbBUOwnedByLaundry.addActionListener(myActionListener);    
    cmbBUOwnedByCust.addActionListener(myActionListener);       
    srfCustomer.addActionListener(myActionListener);
}


/**
 * Resets every filter to its starting choice and, in mode 2, fills the active laundry table right
 * away. Only the current object's presence is used; its contents are not read.
 */
protected void mapObjectToScreen(PersistentObject po) {
    if (po == null) return;
    
    boolean plantHasMoreBU = false;
	try {
		// On failure the error is reported and the plant is treated as having one unit, so the
		// combos below stay disabled.
		plantHasMoreBU = ProxyAppServer.getInstance().getDeliveryMgr().hasMoreBU();
	}		
	catch (Exception e) { ExceptionHandler.handle(e); plantHasMoreBU = false; }    
	
    btnStayAtLaundry.setSelectedValue(2);
    btnOwnedByLaundry.setSelectedValue(1);    
    btnOwnedByCust.setSelectedValue(1); 
    cmbBUStayAtLaundry.setEnabled(false);
    cmbBUOwnedByLaundry.setEnabled(false);
    cmbBUOwnedByCust.setEnabled(false);    
    inLaundryPanel.setSelectedIndex(0);
    
    btnStayAtCust.setSelectedValue(1);
    srfCustomer.setEnabled(false);
    srfCustomer.setText(null);
	    
    

    // Even when plantHasMoreBU is true, the combo's own setEnabled override keeps it disabled
    // unless its list has more than one entry.
    if (btnStayAtLaundry.getSelectedValue() == 2) {    
	    cmbBUStayAtLaundry.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		if(plantHasMoreBU)
			cmbBUStayAtLaundry.setEnabled(true);
		else 
			cmbBUStayAtLaundry.setEnabled(false);
    }
    if (btnOwnedByLaundry.getSelectedValue() == 2) {    
	    cmbBUOwnedByLaundry.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		if(plantHasMoreBU)
			cmbBUOwnedByLaundry.setEnabled(true);
		else 
			cmbBUOwnedByLaundry.setEnabled(false);
    }
    if (btnOwnedByCust.getSelectedValue() == 2) {    
	    cmbBUOwnedByCust.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		if(plantHasMoreBU)
			cmbBUOwnedByCust.setEnabled(true);
		else 
			cmbBUOwnedByCust.setEnabled(false);
    }    
	if (getMode() == 2) {	
        
        // Same stay list, date conditions and holding-unit condition as the active case in
        // populateLaundryOwned, but without the owning-unit condition.
        ArrayList<Long> stayIDs = new ArrayList<Long>(2);
        stayIDs.add(new Long(stayOnSiteAtCustID));
        stayIDs.add(new Long(stayOutScanID));
        SelectionCriteria sc = new SelectionCriteria();
		// These two conditions keep containers whose active/inactive dates bracket today. The date
		// is refreshed before each query.
		today = new Date(System.currentTimeMillis());
		sc.addCondition("dateActive", 5, today, 9);
		sc.addCondition("dateInactive", 3, today, 9);
		sc.addCondition("stay", 18, stayIDs, 9);
		if (cmbBUStayAtLaundry.getSelectedItem() != null) {
			sc.addCondition("businessUnit", 1, new Long(((BusinessUnit)cmbBUStayAtLaundry.getSelectedItem()).getID()) , 9);
		}
		
		containerTableActive.setExtraSelectionCriteria(sc);
		containerTableActive.populateLastSelectionCriteriaFromDB();
		containerTableActive.displayCounter();
		// Marks the active tab as loaded, so the first tab change does not query it again.
		populatedTabActive = true;    
    }
 
}
/**
 * 
 * Method mapScreenToObject. Currently not implemented
 */
protected void mapScreenToObject(PersistentObject po) {
}

	/**
	 * Returns null. 
	 */
	public PersistentObject load(long oID) {
		return null;
	}
	
	public void store() {
	}	
	
	public void create() {
		// Do nothing
	}			
	
	public void remove() {
	}

	/**
	 * Always false, in keeping with the empty store and mapScreenToObject: the screen only reads
	 * data.
	 */
	public boolean isSomethingChanged() {
		return false;
	}
	
	
	/**
	 * Creates and initializes all components.
	 */
	protected void initialize() {
		// The bundle is loaded first because every label, tab title and radio text below reads
		// from it.
		res = ABSResourceBundle.getBundle("Container_Res");
	    
		try {
	        // Needs a current business unit with a plant. A failed check is reported and treated
	        // as no INTERNALCALC module.
	        hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INTERNALCALC");
	    } catch (Exception ex) {
	    	ExceptionHandler.handle(ex);
	    	hasInternalCalc = false;
	    }	    
	    
	    lblStayAtLaundry = new JLabel();
	    lblStayAtLaundry.setText(res.getString("rbStayAt"));
	    btnStayAtLaundry = new ShowBURBBtnGroupModel().createABSRBBtnGroup();    
	    // The override enables the combo only when it is asked to and its model lists more than
	    // one unit. With a single unit, setEnabled(true) still leaves it disabled, since there is
	    // nothing to choose.
	    cmbBUStayAtLaundry = new BusinessUnitComboBox() {
	        public void setEnabled(boolean enabled) {
	            super.setEnabled(enabled && dataModel.getSize() > 1 );
	        }
	    };	
	    btnStayAtLaundry.setSelectedValue(2);
	    cmbBUStayAtLaundry.refreshForCurrentUserGroup(-1L);
	    cmbBUStayAtLaundry.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

	    // Same single-entry rule as the stay-at-laundry combo.
	    cmbBUOwnedByLaundry = new BusinessUnitComboBox() {
	        public void setEnabled(boolean enabled) {
	            super.setEnabled(enabled && dataModel.getSize() > 1);
	        }
	    };    
	    cmbBUOwnedByLaundry.refreshForCurrentUserGroup(-1L);
	    cmbBUOwnedByLaundry.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
	    
	    lblOwnedByLaundry = new JLabel();
	    lblOwnedByLaundry.setText(res.getString("rbOwnedBy"));
		btnOwnedByLaundry = new ShowBURBBtnGroupModel().createABSRBBtnGroup();    	    
	    
	    // Both laundry tables print a header built from the stay-at-laundry selection.
	    containerTableActive = new ContainerInqTable(this) {
	        public ArrayList getHeaderForPrint() {
	            return getHeaderForPrintBU();
	        }        
	    };
	    containerTableActive.setTitle(res.getString("tabActive") + " " + res.getString("titleContainer"));
	   
	    containerTableInactive = new ContainerInqTable(this) {
	        public ArrayList getHeaderForPrint() {
	            return getHeaderForPrintBU();
	        }        
	    };
	    containerTableInactive.setTitle(res.getString("titleInactive") + " " + res.getString("titleContainer"));
	    
	    
	    lblStayAtCust = new JLabel();
	    lblStayAtCust.setText(res.getString("rbStayAt"));
	    btnStayAtCust = new ShowCustRBBtnGroupModel().createABSRBBtnGroup();    
		btnOwnedByCust = new ShowBURBBtnGroupModel().createABSRBBtnGroup();    	    
	    lblOwnedByCust = new JLabel();
	    lblOwnedByCust.setText(res.getString("rbOwnedBy"));
	    // Unlike the two laundry combos, this one is filled with refresh(null) rather than the
	    // user-group refresh.
	    cmbBUOwnedByCust = new BusinessUnitComboBox() {
	        public void setEnabled(boolean enabled) {
	            super.setEnabled(enabled && dataModel.getSize() > 1);
	        }
	    };    
	    cmbBUOwnedByCust.refresh(null);
	    cmbBUOwnedByCust.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

	    lblCustomer = new JLabel();
	    lblCustomer.setText(res.getString("lblCustomer"));
	    srfCustomer = new JABSCustomerSearchField();
	    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    
	    // Runs outside the try above, so a missing current business unit fails here.
	    long buID = ABSSettings.getCurrentBusinessUnit().getID();
		// With the INTERNALCALC module, customers whose internal business unit matches are offered
		// as well as those matched through the default, processing or invoicing unit.
		if (hasInternalCalc) {
			srfCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(buID);
		}
	    else {
	    	srfCustomer.setFilterForDefaultOrProcessingOrInvoicingBusinessUnitId(buID);
		}
	    	    
	    // Both customer tables print a header built from the stay-at-customer selection.
	    containerTableAtCustomer = new ContainerInqTable(this) {
	        public ArrayList getHeaderForPrint() {
	            return getHeaderForPrintCustomer();
	        }        
	    };
	    containerTableInactiveAtCustomer = new ContainerInqTable(this) {
	        public ArrayList getHeaderForPrint() {
	            return getHeaderForPrintCustomer();
	        }        
	    };
	    containerTableInactiveAtCustomer.setTitle(res.getString("titleInactive") + " " + res.getString("titleContainer"));	    

	}
	
	
	/**
	 * Getter for getHeaderForPrint
	 * @return list of headers
	 */
	public ArrayList getHeaderForPrintBU() {
	    ArrayList header = new ArrayList(); 
		// The print header reflects the stay-at-laundry selection. An empty list results when
		// "specific" is chosen with no unit.
		if (btnStayAtLaundry.getSelectedValue() == 1) 
		    header.add(new ABSPrintGridHeaderRow(res.getString("lblBusinessUnit"), res.getString("rbAllBU")));  
		else {
			BusinessUnit bu = (BusinessUnit)cmbBUStayAtLaundry.getSelectedItem();
			if (bu != null) {
			    header.add(new ABSPrintGridHeaderRow(res.getString("lblBusinessUnit"), bu.getCode() + " " +bu.getDescription()));    			    
			}
				
		}
	    return header;
	}	
	
	/**
	 * Getter for getHeaderForPrint
	 * @return list of headers
	 */
	public ArrayList getHeaderForPrintCustomer() {
	    // Option 1 prints the all-customers text. Option 2 prints the selected customer's number
	    // and name, or nothing if the field is empty. For example, customer 1042 named Kern gives
	    // the value "1042 Kern".
	    ArrayList header = new ArrayList(); 
		if (btnStayAtCust.getSelectedValue() == 1) 
		    header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), res.getString("rbAllCust")));  
		else {
			Customer cust = srfCustomer.getSelectedCustomer();
			if (cust != null) {
			    header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), cust.getNumber() + " " + cust.getName()));    			    
			}
				
		}
	    return header;
	}	
	
	/**
	 * initialize must run first, because the panels below place the components it creates.
	 */
	protected void jbInit() {
		initialize();

      inLaundryPanel = new JTabbedPane();
      // Tab order matters: index 0 is the active table and 1 the inactive one, and
      // populateLaundryOwned and displayCounter switch on these indices.
      inLaundryPanel.addTab(res.getString("tabActive"), containerTableActive);
	  inLaundryPanel.addTab(res.getString("titleInactive"), containerTableInactive);
      
	  JPanel buPanel = new JPanel(new BorderLayout());
	  JPanel upperBUPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  ABSGridBagPanel panelLaundry = new ABSGridBagPanel();
	  upperBUPanel.add(panelLaundry);
	  // Each grid row reads label, option 1, option 2 and combo, given by row and column.
	  panelLaundry.addComponent(lblStayAtLaundry, 1, 1);
	  panelLaundry.addComponent(btnStayAtLaundry.getRBButton(1), 1, 2);
	  panelLaundry.addComponent(btnStayAtLaundry.getRBButton(2), 1, 3);
	  panelLaundry.addComponent(cmbBUStayAtLaundry, 1, 4);
	  panelLaundry.addComponent(lblOwnedByLaundry, 2, 1);
	  panelLaundry.addComponent(btnOwnedByLaundry.getRBButton(1), 2, 2);
	  panelLaundry.addComponent(btnOwnedByLaundry.getRBButton(2), 2, 3);
	  panelLaundry.addComponent(cmbBUOwnedByLaundry, 2, 4);
	  buPanel.add(upperBUPanel, BorderLayout.NORTH);
	  buPanel.add(inLaundryPanel, BorderLayout.CENTER);
	  
	  
	  customerPanel = new JTabbedPane();
	  // Same index order as the laundry tabs: 0 active, 1 inactive. populateCustomer and
	  // displayCounter rely on it.
	  customerPanel.addTab(res.getString("tabActive"), containerTableAtCustomer);
	  customerPanel.addTab(res.getString("titleInactive"), containerTableInactiveAtCustomer);

	  JPanel custPanel = new JPanel(new BorderLayout());
	  JPanel upperCustomerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  ABSGridBagPanel panelCust = new ABSGridBagPanel();
	  upperCustomerPanel.add(panelCust);
	  panelCust.addComponent(lblStayAtCust, 1, 1);
	  panelCust.addComponent(btnStayAtCust.getRBButton(1), 1, 2);
	  panelCust.addComponent(btnStayAtCust.getRBButton(2), 1, 3);
	  panelCust.addComponent(srfCustomer, 1, 4);
	
	  panelCust.addComponent(lblOwnedByCust, 2, 1);
	  panelCust.addComponent(btnOwnedByCust.getRBButton(1), 2, 2);
	  panelCust.addComponent(btnOwnedByCust.getRBButton(2), 2, 3);
      panelCust.addComponent(cmbBUOwnedByCust, 2, 4);

	  custPanel.add(upperCustomerPanel, BorderLayout.NORTH);
	  custPanel.add(customerPanel, BorderLayout.CENTER);
      
		// Index 0 is the in-laundry side; displayCounter treats any other index as the at-customer
		// side.
		mainPanel = new javax.swing.JTabbedPane();
		mainPanel.addTab(res.getString("titleInLaundry"), buPanel);
		mainPanel.addTab(res.getString("titleAtCustomer"), custPanel);    
		
		setLayout(new BorderLayout ());
		add(mainPanel, BorderLayout.CENTER);
				
	 	
	}
	
	/**
	 * Queries only the visible customer tab and, unlike populateLaundryOwned, checks no flag, so
	 * each call goes to the database.
	 */
	private void populateCustomer() {
		today = new Date(System.currentTimeMillis());
		Customer cust = srfCustomer.getSelectedCustomer();
		// With option 2 chosen but no customer, a query would match every customer. Instead, both
		// tables are emptied, their criteria dropped and their counters refreshed.
		if ( (btnStayAtCust.getSelectedValue() == 2) && (cust == null) ) {
			containerTableAtCustomer.getTableModel().removeAllRows();
			containerTableAtCustomer.setExtraSelectionCriteria(null);
			containerTableAtCustomer.displayCounter();
			populatedTabCustomer = false;
			containerTableInactiveAtCustomer.getTableModel().removeAllRows();
			containerTableInactiveAtCustomer.setExtraSelectionCriteria(null);
			containerTableInactiveAtCustomer.displayCounter();
			populatedTabCustInactive = false;
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		if (srfCustomer.getSelectedCustomer() != null) {		 
			sc.addCondition("customer", 1, new Long(cust.getID()) , 9);
		}
		if (cmbBUOwnedByCust.getSelectedItem() != null) {
			sc.addCondition("ownerBusinessUnit", 1, new Long(((BusinessUnit)cmbBUOwnedByCust.getSelectedItem()).getID()) , 9);
		}
		ArrayList<Long> stayIDs = new ArrayList<Long>(2);
		stayIDs.add(new Long(stayOnSiteAtCustID));
	    stayIDs.add(new Long(stayOutScanID));
		// Uses the same two stay IDs as the laundry queries, but with condition code 17 where
		// those use 18.
		sc.addCondition("stay", 17, stayIDs, 9);
		
		int index = customerPanel.getSelectedIndex();
		switch(index) {
			case 0: //Active containers
				sc.addCondition("dateActive", 5, today, 9);
				sc.addCondition("dateInactive", 3, today, 9);
				containerTableAtCustomer.setExtraSelectionCriteria(sc);
				containerTableAtCustomer.populateLastSelectionCriteriaFromDB();
				containerTableAtCustomer.displayCounter();
				break;				
			case 1:	//Inactive containers				
				// The inactive tab keeps only the dateInactive condition, with the operator code
				// the active tab applies to dateActive.
				sc.addCondition("dateInactive", 5, today, 9);
				containerTableInactiveAtCustomer.setExtraSelectionCriteria(sc);
				containerTableInactiveAtCustomer.populateLastSelectionCriteriaFromDB();
				containerTableInactiveAtCustomer.displayCounter();
				break;						
			default: //Something went wrong
		}	
		// Set after either tab is queried, and nothing in this method reads it.
		populatedTabCustomer = true;
	}
	
	
	/**
	 * One handler for the customer field and the three business-unit combos. It is told apart by
	 * event source, not by action command.
	 */
	private class MyActionListener extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			// A new customer changes only the customer tables, so just those are requeried.
			if (e.getSource() == srfCustomer) {
				populatedTabCustomer = false;
				populateCustomer();
				return;
			}
			
			if ((e.getSource() == cmbBUStayAtLaundry) ||(e.getSource() == cmbBUOwnedByLaundry) ||(e.getSource() == cmbBUOwnedByCust)) {				
				
				// If any of the three combos is empty, the laundry tables are wiped, unless the
				// source was the customer-owner combo.
				if ( (e.getSource() != cmbBUOwnedByCust) && ((cmbBUStayAtLaundry.getSelectedItem() == null) || (cmbBUOwnedByLaundry.getSelectedItem() == null) || (cmbBUOwnedByCust.getSelectedItem() == null))) {
					containerTableActive.getTableModel().removeAllRows();
					containerTableInactive.getTableModel().removeAllRows();
					containerTableActive.setExtraSelectionCriteria(null);
					containerTableInactive.setExtraSelectionCriteria(null);
				}			
				// All four flags are cleared even when only one side's filter changed, so the
				// other side requeries on its next tab switch.
				populatedTabActive = false;
				populatedTabInactive = false;
				populatedTabCustomer = false;
				populatedTabCustInactive = false;
	
				// When all three combos are empty, nothing is requeried and the tables keep
				// whatever the step above left. For example, picking a unit in the
				// owned-by-laundry combo while the customer-owner combo is empty first wipes both
				// laundry tables, then refills the visible one.
				if ( (cmbBUStayAtLaundry.getSelectedItem() != null) || (cmbBUOwnedByLaundry.getSelectedItem() != null) || (cmbBUOwnedByCust.getSelectedItem() != null))	{
					if ((e.getSource() == cmbBUStayAtLaundry)||(e.getSource() == cmbBUOwnedByLaundry))
						populateLaundryOwned();
					if (e.getSource() == cmbBUOwnedByCust)
						populateCustomer();
					displayCounter();
				}
			}
		}      // END OF actionPerformed(ActionEvent e)
	}
	
	
	/**
	 * Fills only the visible laundry tab, and only once until a filter change clears its flag. For
	 * example, going to tab 1 and back to 0 queries the inactive table once and leaves the loaded
	 * active table alone.
	 */
	protected void populateLaundryOwned() {
		today = new Date(System.currentTimeMillis());
		
		// Option 2 with no unit chosen would match every unit, so the method returns and leaves
		// the tables as they are.
		if ( (btnStayAtLaundry.getSelectedValue() == 2) && (cmbBUStayAtLaundry.getSelectedItem() == null) ) 
			return;
		
		int index = inLaundryPanel.getSelectedIndex();
		
		switch(index) {
			case 0: //Active containers
				
				if(!populatedTabActive) {
					ArrayList<Long> stayIDs = new ArrayList<Long>(2);
					stayIDs.add(new Long(stayOnSiteAtCustID));
				    stayIDs.add(new Long(stayOutScanID));
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("dateActive", 5, today, 9);
					sc.addCondition("dateInactive", 3, today, 9);
					// An empty combo, as after choosing option 1, adds no unit condition, so all
					// units match.
					if (cmbBUStayAtLaundry.getSelectedItem() != null) {
						sc.addCondition("businessUnit", 1, new Long(((BusinessUnit)cmbBUStayAtLaundry.getSelectedItem()).getID()) , 9);
					}
					if (cmbBUOwnedByLaundry.getSelectedItem() != null) {
						sc.addCondition("ownerBusinessUnit", 1, new Long(((BusinessUnit)cmbBUOwnedByLaundry.getSelectedItem()).getID()) , 9);
					}	
					
					// The inactive case below adds no stay condition; only active containers are
					// limited to the two stay IDs.
					sc.addCondition("stay", 18, stayIDs, 9);					
					containerTableActive.setExtraSelectionCriteria(sc);
					containerTableActive.populateLastSelectionCriteriaFromDB();
					populatedTabActive = true;
				}
				break;				
			case 1:	//Inactive containers				
				if (!populatedTabInactive) {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("dateInactive", 5, today, 9);
					if (cmbBUStayAtLaundry.getSelectedItem() != null) {
						sc.addCondition("businessUnit", 1, new Long(((BusinessUnit)cmbBUStayAtLaundry.getSelectedItem()).getID()) , 9);
					}
					if (cmbBUOwnedByLaundry.getSelectedItem() != null) {
						sc.addCondition("ownerBusinessUnit", 1, new Long(((BusinessUnit)cmbBUOwnedByLaundry.getSelectedItem()).getID()) , 9);
					}	
					
					containerTableInactive.setExtraSelectionCriteria(sc);
					containerTableInactive.populateLastSelectionCriteriaFromDB();
					populatedTabInactive = true;
				}	
				break;						
			// Reached for index -1, when the pane has no selected tab. Nothing is queried.
			default: //Something went wrong
		}	
	}
	
	/**
	 * Refreshes the counter of the one visible table only. The hidden tables' counters are left
	 * unchanged.
	 */
	protected void displayCounter() {	
		
			int mainIndex = mainPanel.getSelectedIndex();
			int inLaundryIndex = inLaundryPanel.getSelectedIndex();
			int atCustomerIndex = customerPanel.getSelectedIndex();
			
			if (mainIndex == 0) { // in laundry
				switch(inLaundryIndex) {
					case 0: //Active containers
						containerTableActive.displayCounter();
						break;				
					case 1:	//Inactive containers				
						containerTableInactive.displayCounter();
						break;						
					default: //Something went wrong
				}
				
			}
			else { //at customer
				switch(atCustomerIndex) {
					case 0: //Active containers
						containerTableAtCustomer.displayCounter();
						break;				
					case 1:	//Inactive containers				
						containerTableInactiveAtCustomer.displayCounter();
						break;						
					default: //Something went wrong							
				}
			}	
				
	}	
	
	/**
	 * Fills the inherited parallel arrays: position 0 is value 1 with the all-units text, position
	 * 1 is value 2 with the specific-unit text. Callers test for value 2 to mean a single unit.
	 * The res field shadows the outer one and is set by its initializer before the constructor
	 * body reads it.
	 */
	public class ShowBURBBtnGroupModel extends ABSRBBtnGroupModel {
	    
	    ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");
	    
		public ShowBURBBtnGroupModel() {
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbAllBU");
		
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSpecificBU");
		}      
	}

	/**
	 * Same layout as ShowBURBBtnGroupModel: value 1 is all customers, value 2 is a single customer
	 * with the customer caption.
	 */
	public class ShowCustRBBtnGroupModel extends ABSRBBtnGroupModel {
	    
	    ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");
	    
		public ShowCustRBBtnGroupModel() {
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("rbAllCust");
		
			optionValues[1] = 2;
			optionText[1] = res.getString("lblCustomer_Text");
		}      
	}

	/**
	 * Each combo is enabled only when the screen is enabled and its group is on option 2. The
	 * combos' own override also requires more than one entry.
	 */
	public void setEnabled (boolean enabled) {
	    super.setEnabled(enabled);
	    
	    cmbBUStayAtLaundry.setEnabled(enabled && (btnStayAtLaundry.getSelectedValue() == 2));
	    cmbBUOwnedByLaundry.setEnabled(enabled && (btnOwnedByLaundry.getSelectedValue() == 2));
	    cmbBUOwnedByCust.setEnabled(enabled && (btnOwnedByCust.getSelectedValue() == 2));
	    // The customer field is enabled only when its group is on "specific customer"; otherwise
	    // it is cleared.
	    srfCustomer.setEnabled (enabled && (btnStayAtCust.getSelectedValue() == 2)) ;
	    if (btnStayAtCust.getSelectedValue() != 2)
	        srfCustomer.setText(null);	     
	}

	
	public void propertyChange(PropertyChangeEvent evt) {
	    super.propertyChange(evt);
	    // Option 1 clears the combo so the queries add no holding-unit condition; option 2
	    // preselects the current business unit. Both laundry tables are then emptied and their
	    // flags cleared before the visible tab is refilled, so stale rows never stay beside the
	    // new filter.
	    if (evt.getSource() == btnStayAtLaundry) {
	        if (btnStayAtLaundry.getSelectedValue() == 1) {                
	            cmbBUStayAtLaundry.setSelectedItem(null);
	            cmbBUStayAtLaundry.setEnabled(false);
	        }
	        else {
	        	cmbBUStayAtLaundry.setEnabled(true);
	            cmbBUStayAtLaundry.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
	        }
	        containerTableActive.getTableModel().removeAllRows();
	        containerTableInactive.getTableModel().removeAllRows();
	        containerTableActive.setExtraSelectionCriteria(null);
	        containerTableInactive.setExtraSelectionCriteria(null);
	        populatedTabActive = false;
	        populatedTabInactive = false;	        
	        populateLaundryOwned();
	        displayCounter();
	    }
	    else if (evt.getSource() == btnOwnedByLaundry) {
	        // Same handling as the stay-at-laundry group, applied to the owning-unit combo. The
	        // setSelectedItem(null) call runs both before and after the combo is disabled.
	        if (btnOwnedByLaundry.getSelectedValue() == 1) {                
	            cmbBUOwnedByLaundry.setSelectedItem(null);
	            cmbBUOwnedByLaundry.setEnabled(false);
	  			cmbBUOwnedByLaundry.setSelectedItem(null);
	        }
	        else {
	        	cmbBUOwnedByLaundry.setEnabled(true);
                cmbBUOwnedByLaundry.setSelectedItem(ABSSettings.getCurrentBusinessUnit());	            
	        }
	        containerTableActive.getTableModel().removeAllRows();
	        containerTableInactive.getTableModel().removeAllRows();
	        containerTableActive.setExtraSelectionCriteria(null);
	        containerTableInactive.setExtraSelectionCriteria(null);
	        populatedTabActive = false;
	        populatedTabInactive = false;	        
	        populateLaundryOwned();
	        displayCounter();
	    }

	    else if (evt.getSource() == btnOwnedByCust) {
	        // Only the customer side depends on this combo, so only the customer flags are cleared
	        // and the customer tables requeried.
	        if (btnOwnedByCust.getSelectedValue() == 1) {                
	            cmbBUOwnedByCust.setSelectedItem(null);
	            cmbBUOwnedByCust.setEnabled(false);
	  			cmbBUOwnedByCust.setSelectedItem(null);
	        }
	        else {
	        	cmbBUOwnedByCust.setEnabled(true);
                cmbBUOwnedByCust.setSelectedItem(ABSSettings.getCurrentBusinessUnit());	            
	        }
	        populatedTabCustomer = false;
	        populatedTabCustInactive = false;	        	        
	        populateCustomer();
	    }	    
	    else if (evt.getSource() == btnStayAtCust) {
	        // Option 1 clears both the selected customer and the typed text, so populateCustomer
	        // adds no customer condition.
	        if (btnStayAtCust.getSelectedValue() == 1) {                
	            srfCustomer.setPersistentObject(null);
	            srfCustomer.setEnabled(false);
	            srfCustomer.setText(null);
	        }
	        else {
	            // Focus is requested after the field is enabled. Selecting the default customer
	            // may fire the field's action listener, which also repopulates.
	            srfCustomer.selectDefaultValue();
	            srfCustomer.setEnabled(true);
	            srfCustomer.getEditor().getEditorComponent().requestFocus();
	        }
	        // Requeries even when option 2 has no customer yet; populateCustomer then empties both
	        // customer tables.
	        populatedTabCustomer = false;
	        populatedTabCustInactive = false;	        	        
	        populateCustomer();
	    }
	}
	
}
