/*
 * Container panel that shows RagReason tables in tabs. RagReasonTable is always shown, and a
 * CustomersForRagReasonTable tab is added only when the current plant has the CUSTOMERRAGREASON
 * module. It keeps no object of its own, so its mapping and persistence methods do nothing and
 * load returns null.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class JRagReasons extends JABSPresentationObject {
  private JTabbedPane tab;
  private ABSResourceBundle res;
  private RagReasonTable tabRagReasonTable;
  private CustomersForRagReasonTable tabCustomerRagReasonTable;

  protected void initialize() {
    res = ABSResourceBundle.getBundle("RagReason_Res");
    tab = new JTabbedPane();
    tabRagReasonTable = new RagReasonTable(this);
    boolean hasCustomerRagReason = false;
    try {
      // If the module lookup fails, the error is handled and the flag stays false, so the customer
      // tab is simply left out.
      hasCustomerRagReason = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CUSTOMERRAGREASON");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    tab.add(res.getString("titleRag_Reason"), tabRagReasonTable);
    if ( hasCustomerRagReason ) {
      tabCustomerRagReasonTable =new CustomersForRagReasonTable();
      tab.add(res.getString("titleCustomerRag_Reasons"), tabCustomerRagReasonTable);        
    }

    this.setLayout(new BorderLayout());
    this.add(tab, BorderLayout.CENTER);
  }


  protected void jbInit() {
    initialize();
  }

  protected void mapObjectToScreen(PersistentObject po) {
  }

  protected void mapScreenToObject(PersistentObject po) {
  }

  /**
   * No single object is loaded by this panel, so callers get null.
   */
  public PersistentObject load(long oID) throws Exception{
    return null;
  }

  public void store() throws Exception{
  }

  public void create() throws Exception{
  }

  public void remove() throws Exception{
  }

  public JRagReasons() {
    super(null);
  }

  public JRagReasons(DataEntryFormIC dataEntryFormIC) {
    super(dataEntryFormIC);
    // The form passed in is both handed to the superclass and recorded as the parent presentation
    // object.
    this.setParentPresentationObject(dataEntryFormIC);
  }

  public RagReasonTable getTabRagReasonTable() {
    return tabRagReasonTable;
  }

  public void setTabRagReasonTable(RagReasonTable tabRagReasonTable) {
    this.tabRagReasonTable = tabRagReasonTable;
  }


  /**
   * Returns null when the CUSTOMERRAGREASON module was not found, since the table is only created
   * in that case.
   */
  public CustomersForRagReasonTable getTabCustomerRagReasonTable() {
    return tabCustomerRagReasonTable;
  }

  public void setTabCustomerRagReasonTable(CustomersForRagReasonTable tabCustomerRagReasonTable) {
    this.tabCustomerRagReasonTable = tabCustomerRagReasonTable;
  }
}
