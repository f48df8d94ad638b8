/*
 * Builds a tabbed panel for reason-code maintenance. initialize always adds a ReasonCodeTable tab
 * and adds a customer reason-code tab only when the server reports the CUSTOMERRAGREASON module
 * for the current business unit's plant. jbInit is the entry point that runs initialize. The load,
 * store, create, remove and mapping hooks do no work, and load returns null.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.forms.garment.ReasonCodeTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class JReasonCodes extends JABSPresentationObject {
  private ABSGridBagPanel mainPanel;
  private JTabbedPane tab ;
  private ABSResourceBundle res;
  private ReasonCodeTable tabReasonCodeTable;
  private CustomersForReasonCodeTable tabCustomerReasonCodeTable; 

  public JReasonCodes() {
    super(null);
  }
  
  public JReasonCodes(DataEntryFormIC dataEntryFormIC) {
    super(dataEntryFormIC);
    this.setParentPresentationObject(dataEntryFormIC);
  }
  
  protected void initialize() {
    res = ABSResourceBundle.getBundle("ReasonCode_Res");
    mainPanel = new ABSGridBagPanel();
    tab = new JTabbedPane();
    // Both tables receive this object as their owner.
    tabReasonCodeTable = new ReasonCodeTable(this);
    boolean hasCustomerRagReason = false;
  	try {
  			// If the module lookup throws, the exception is handled, the flag stays false, and
  			// only the first tab is added.
  			hasCustomerRagReason = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERRAGREASON");
  		} catch (Exception e) {
  			ExceptionHandler.handle(e);
  		}
    tab.add(res.getString("title_Reasons"), tabReasonCodeTable);
    if(hasCustomerRagReason) {
		// The table is only built here, so getTabCustomerReasonCodeTable returns null when the
		// module is absent.
		tabCustomerReasonCodeTable = new CustomersForReasonCodeTable(this);
		tab.add(res.getString("titleCustomer_ReasonCodes"), tabCustomerReasonCodeTable);
	}
    
	this.setLayout(new BorderLayout());
    this.add(tab,BorderLayout.CENTER);
 }

  public PersistentObject load(long oID) throws Exception {
    return null;
  }

  public void store() throws Exception {
  }

  public void create() throws Exception {
  }

  public void remove() throws Exception {
  }

  protected void mapScreenToObject(PersistentObject po) {
    
  }
  protected void mapObjectToScreen(PersistentObject po) {
  }

  /**
   * The framework's init hook; this is what runs initialize.
   */
  protected void jbInit() {
    this.initialize();
  }

public ReasonCodeTable getTabReasonCodeTable() {
	return tabReasonCodeTable;
}

public void setTabReasonCodeTable(ReasonCodeTable tabRCT) {
	tabReasonCodeTable = tabRCT;
}

public CustomersForReasonCodeTable getTabCustomerReasonCodeTable() {
	return tabCustomerReasonCodeTable;
}

public void setTabCustomerReasonCodeTable(
		CustomersForReasonCodeTable tabCustomerReasonCodeTable) {
	this.tabCustomerReasonCodeTable = tabCustomerReasonCodeTable;
}
  
  
}
