/*
 * Edits one web user's link to a customer: the customer it may order for, the departments it is
 * limited to, and its work-order approval rights. jbInit calls initialize to build the widgets,
 * then lays them out, and shows the approval fields only when the current plant has the approval
 * module. mapObjectToScreen fills the screen from the WEBUserCustomer and its parent WEBUser, and
 * copies the wearers-web and new-web-application flags from the parent JWebUser screen.
 * validateObject relies on those copied flags, so it assumes a display has already run.
 * mapScreenToObject writes the widgets back, and store clears server-side departments before
 * updating when all departments is ticked.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WEBUserDepartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayLargeField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>Title: JWebUserCustomer</p>
 * <p>Description: Screen to enter data for the WebUser Customer </p>
 * @see  obvatia.forms.customer.JWebUser
 */
public class JWebUserCustomer extends JABSPresentationObject {
  /**
   * Loaded first in initialize; every label and message on this screen is read from it, so it is
   * null until initialize runs.
   */
  ABSResourceBundle res;
  // attributes
  //
  // Login Name
  JLabel lblLoginName;
  /**
   * Shows the parent web user's login name, truncated to 45 visible characters, with the full name
   * kept in the tooltips.
   */
  JABSRedisplayLargeField txtLoginName;
  // Customer
  JLabel lblCustomer;
  /**
   * Customer chooser; mapObjectToScreen narrows its search to internet-ordering customers, and to
   * wearers-web customers as well when the parent screen asks for it.
   */
  JABSCustomerSearchField srfCustomer;
  // All Departments
  public JABSCheckBox cbAllDepartments;

  /** The table with the departments */
  WebUserDepartmentsTable departmentsTable;

  /**
   * Copied from the parent JWebUser screen on each display; it gates the plant warning and the
   * wearers-web checks in validateObject.
   */
  boolean useNewWebApplication;
  /**
   * Read only through isShowWebUsersForAllPlants; when true, validateObject skips the
   * default-invoice warning.
   */
  private boolean showWebUsersForAllPlants;
  
  /**
   * Snapshot of the parent's wearers-web checkbox; when true, department selection is disabled and
   * validateObject enforces one user per customer and a portal option.
   */
  boolean useForWearerWeb;
  /**
   * Kept as a field so mapObjectToScreen can disable its first tab, the departments, for wearers
   * web.
   */
  JTabbedPane panel2;

  /**
   * When ticked, the user approves work orders and rbApproveWOs picks the scope; the radio group
   * is enabled only while this is ticked.
   */
  public JABSCheckBox cbWOApprovalSupervisor;
  public JABSCheckBox cbWONeedApproving;
  protected ABSRBBtnGroup rbApproveWOs;

  /**
   * Radio model whose option values 1 and 2 are the same approver levels that mapScreenToObject
   * stores.
   */
  public static class ApproveWOsRBBtnGroup extends ABSRBBtnGroupModel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");
    public ApproveWOsRBBtnGroup() {
      // Values and texts share indexes, so index 0 pairs value 1 with its text and index 1 pairs
      // value 2 with its text.
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("Approve_own_WO");
      optionValues[1] = 2;
      optionText[1] = res.getString("Approve_any_WO");
    }
  } //class
  //------------------------------------------
  /**
   * JWebUserCustomer - constructor
   */
  public JWebUserCustomer() {
    // Starts from an empty WEBUserCustomer so the screen always has an object before any load.
    setCurrentObject(new obvatia.bl.customer.WEBUserCustomer());
  }

  //-----------------------------------------------------------------------------
  /**
   * Creates the persistent object
   * @throws Exception
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The server assigns the ID, and it is written back into the same object so later department
    // calls and updates can refer to it.
    po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
  }

  //-----------------------------------------------------------------------------
  /**
   * Loads the persistent object
   * @param id
   * @throws Exception
   */
  public PersistentObject load(long id) throws Exception {
    // Returns the loaded link without making it the current object; the caller decides what to do
    // with it.
    PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id,
        WEBUserCustomer.class);
    return po;
  }

  //-----------------------------------------------------------------------------
  /**
   *  Removes the persistent object
   * @throws Exception
   */
  public void remove() throws Exception {
  }

  //-----------------------------------------------------------------------------
  /**
   *  Stores the persistent object
   * @throws Exception
   */
  public void store() throws Exception {
    // Departments are deleted on the server before the update, so a ticked all-departments link is
    // saved with no department limits; if the deletion throws, the update is not reached.
    if (cbAllDepartments.isSelected ()) {
      // we have to delete all departments
      ProxyAppServer.getInstance().getCustomerMgr().deleteAllWEBUserDepartments(getCurrentObject().getID());
    }
    ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
  }

  //-----------------------------------------------------------------------------
  /**
   * Copies the screen values into the persistent object
   * @param po
   */
  protected void mapScreenToObject(PersistentObject po) {
    // Does nothing when there is no object or no parent web user, so nothing is half-written.
    WEBUserCustomer obj = (WEBUserCustomer) po;
    if (obj == null)
      return;
    WEBUser webuser = (WEBUser) getParentObject();
    if (webuser == null) return;
    obj.setWebUserID(webuser.getID());
    obj.setCustomer(srfCustomer.getSelectedCustomer());
    // The checkbox flag and the table rows are stored through two setAllDepartments calls that
    // take different argument types.
    obj.setAllDepartments(cbAllDepartments.isSelected());
    obj.setAllDepartments(departmentsTable.getTableModel().getDataArray());
    // 0 = no approver, 1 = approves own work orders, 2 = approves any work order
    if (cbWOApprovalSupervisor.isSelected()) {
      // For example, ticked with radio 2 stores 2; ticked with radio 1 or nothing chosen stores 1;
      // unticked stores 0 whatever the radio shows.
      if (rbApproveWOs.getSelectedValue() == 2)
        obj.setWorkOrderApprover(2);
      else
        obj.setWorkOrderApprover(1);

    } else
      obj.setWorkOrderApprover(0);
    // Stored separately from the supervisor choice, so a user can need approval without being an
    // approver.
    obj.setWorkOrderApprovalReq(cbWONeedApproving.isSelected());
  }

  //-----------------------------------------------------------------------------
  /**
   *  Displays the persistent object on the screen
   * @param po
   */
  protected void mapObjectToScreen(PersistentObject po) {
    WEBUserCustomer obj = (WEBUserCustomer) po;
    WEBUser webuser = (WEBUser) getParentObject();
    // Without a parent web user nothing is displayed.
    if (webuser == null) return;
    txtLoginName.setTruncatedText(webuser.getLoginName());
    txtLoginName.setABSToolTipText(webuser.getLoginName());
    txtLoginName.setToolTipText(webuser.getLoginName());
    srfCustomer.setPersistentObject(obj.getCustomer());
    // The customer can be changed only in mode 1; in any other mode it stays fixed.
    if (getMode() == 1) {
      srfCustomer.setEnabled(true);
    } else {
      srfCustomer.setEnabled(false);
    }
//if the webuser is linked to wearers and internet ordering is selected
//we shall show only the customers with internet ordering that uses wearers web
    JWebUser wb = (JWebUser) getParentPresObj();
    // The filter is rebuilt on every display so it follows the parent's current wearers-web
    // checkbox.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("internet_ordering", 1, "Y", 9);

    useForWearerWeb = wb.cbUseForWearerWeb.isSelected();
    if (useForWearerWeb)
      sc.addCondition("ALLOWWEBWEARERS", 1, "Y", 9);
    srfCustomer.setAdditionalSelectionCriteria(sc);

    // Read from the parent here so validateObject sees the value that was current at display time.
    useNewWebApplication = ( (JWebUser)getParentPresObj()).useNewWebApplication;
    // work order approval
    if (obj.getWorkOrderApprover() > 0) {
      // Reverses mapScreenToObject: level 2 selects the second option, and any other positive
      // level selects the first.
      cbWOApprovalSupervisor.setSelected(true);
      if (obj.getWorkOrderApprover() == 2)
        rbApproveWOs.setSelectedValue(2);
      else
        rbApproveWOs.setSelectedValue(1);
    } else
      cbWOApprovalSupervisor.setSelected(false);
    // Set here because the checkbox listener only reacts to clicks, not to setSelected.
    rbApproveWOs.setEnabled(cbWOApprovalSupervisor.isSelected());
    cbWONeedApproving.setSelected(obj.isWorkOrderApprovalReq());
    //show the departments table
    departmentsTable.populate(obj.getAllDepartments());
    //departments can not be chosen when the web user is used for wearers web
    cbAllDepartments.setEnabled(!useForWearerWeb);
    // In mode 1 all departments is ticked by default. In mode 2 the saved rows decide: for
    // example, three saved departments untick it and enable the toolbar, while null or none tick
    // it. Other modes leave the checkbox as it is.
    if (getMode() == 1) {
      //show all departments by default
      cbAllDepartments.setSelected(true);
      departmentsTable.enableToolbar(false);
    } else if (getMode() == 2) {
      //decide if all departments should be selected
      if ( (obj.getAllDepartments () != null) && (!obj.getAllDepartments().isEmpty())) {
        //there are departments defined, all departmetns option should be NOT selected
        cbAllDepartments.setSelected(false);
        departmentsTable.enableToolbar(true);
      } else {
        cbAllDepartments.setSelected(true);
        departmentsTable.enableToolbar(false);
      }
    }
    // Both the tab and the table are disabled for wearers web, to match the disabled checkbox.
    panel2.setEnabledAt(0,!useForWearerWeb);
    departmentsTable.setEnabled(!useForWearerWeb);
  } // mapObjectToScreen

  //-----------------------------------------------------------------------------
  /**
   * Initialize the screen
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("WebUser_Res");
    // attributes
    //
    // Login Name
    lblLoginName = new JLabel();
    lblLoginName.setText(res.getString("lblLoginName_Text"));
    txtLoginName = new JABSRedisplayLargeField();
    txtLoginName.setNoOfVisibleChars(45);
    txtLoginName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblLoginName.setLabelFor(txtLoginName);
    // Customer
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setNotNull(true);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(srfCustomer);
    srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());
    // filter on future active customers, not on active ones
    srfCustomer.setFilterForFutureActive(true);
    srfCustomer.setFilterForActive(false);
    //All Departments
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbAllDepartments_Text"));
    // Handled in actionSelectAllDepartments; a click changes only the table, and the server is not
    // changed until store runs.
    cbAllDepartments.addActionListener(event -> actionSelectAllDepartments ());
    //departments table
    departmentsTable = new WebUserDepartmentsTable(this);
    departmentsTable.setPreferredSize(new Dimension(300, 200));

    rbApproveWOs = new ApproveWOsRBBtnGroup().createABSRBBtnGroup();
    cbWOApprovalSupervisor = new JABSCheckBox();
    cbWOApprovalSupervisor.setText(res.getString("cbWOApprovalSupervisor_Text"));
    // Keeps the radio group usable only while the supervisor box is ticked.
    cbWOApprovalSupervisor.addActionListener(event -> rbApproveWOs.setEnabled(cbWOApprovalSupervisor.isSelected()));
    cbWONeedApproving = new JABSCheckBox();
    cbWONeedApproving.setText(res.getString("cbWONeedApproving_Text"));
  }
  
  /**
   * Ticking clears the table locally. Unticking reloads the saved departments for this link from
   * the server; on a server error the table keeps its old rows, and the toolbar is refreshed in
   * both cases.
   */
  private void actionSelectAllDepartments (){
    if (cbAllDepartments.isSelected()) {
      departmentsTable.getTableModel().setDataArray(null);
    } else {
      List<WEBUserDepartment> webUserDepartments = null;
      try {
        webUserDepartments = ProxyAppServer.getInstance().getCustomerMgr().getAllWebUserCustomerDepartments(getCurrentObject().getID());
        departmentsTable.populate((ArrayList<WEBUserDepartment>) webUserDepartments);
      } catch (ServerArchipelException e) {
        ExceptionHandler.handle(e);
      }
      departmentsTable.refreshToolbar();
    }
  }
  //-----------------------------------------------------------------------------
  /**
   * Initialize the visual panel with the attributes and arranges them.
   */
  protected void jbInit() {
    // Must run first, because the layout below adds the widgets that initialize creates.
    initialize();
    boolean hasWEBORDERSUPERVISORAPPROVAL = false;
    try {
      // Checks the module for the current business unit's plant code; any failure is only logged
      // and treated as absent, which hides the approval fields.
      hasWEBORDERSUPERVISORAPPROVAL = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().
          getCode (), "WEBORDERSUPERVISORAPPROVAL");
    } catch (Exception e) {
      hasWEBORDERSUPERVISORAPPROVAL = false;
      ExceptionHandler.handleWithLogOnly(e, "");
    }
    // Each label and its field share a row, and the index moves on after the field. For example,
    // the login name is on row 1 and the customer on row 2; with the module, the approval fields
    // take rows 3 to 5 and all departments row 6; without it, all departments is on row 3.
    int rowIndx = 1;
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblLoginName, rowIndx, 1);
    gridBagPanel.addComponent(txtLoginName, rowIndx++, 2);
    gridBagPanel.addComponent(lblCustomer, rowIndx, 1);
    gridBagPanel.addComponent(srfCustomer, rowIndx++, 2);
    // work order approval fields
    if (hasWEBORDERSUPERVISORAPPROVAL) {
      gridBagPanel.addComponent(cbWOApprovalSupervisor, rowIndx++,
                                2);
      ABSGridBagPanel agridBagPanel = new ABSGridBagPanel ();
      // An empty cell in column 1 pushes the two radio buttons into column 2, under the approval
      // checkbox.
      agridBagPanel.addComponent(new java.awt.Label (),1,1);
      agridBagPanel.addComponent(rbApproveWOs.getRBButton(1),
                                 1, 2);
      agridBagPanel.addComponent(rbApproveWOs.getRBButton(2),
                                 2, 2);
      gridBagPanel.addComponent(agridBagPanel, rowIndx++, 2);
      gridBagPanel.addComponent(cbWONeedApproving, rowIndx++,
                                2);
    }
    gridBagPanel.addComponent(cbAllDepartments, rowIndx++,
                              2);
    JPanel panel1 = new JPanel(new BorderLayout());
    // Placed WEST so the grid keeps its preferred width instead of stretching.
    panel1.add(gridBagPanel, BorderLayout.WEST);

    panel2 = new JTabbedPane ();
    panel2.addTab(res.getString("Departmens"), departmentsTable);

    setLayout(new BorderLayout());
    add(panel1, BorderLayout.NORTH);
    add(panel2, BorderLayout.CENTER);
  }

  // utility functions

  //----------------------------------------
  /**
   * Returns true if there are departments defined for this customer
   * @return boolean - returns true if there are departments defined for this customer
   */
  public boolean thereAreDepartmentsDefined () {
    // With no data array there are no departments.
    if ( departmentsTable.getTableModel().getDataArray() == null) {
      return false;
    }
    // Rows flagged 'D' do not count: two rows both flagged 'D' give false, while one 'D' row and
    // one other row give true.
    Iterator it = departmentsTable.getTableModel().getDataArray().iterator();
    WEBUserDepartment dep;
    while (it.hasNext()) {
      dep = (WEBUserDepartment) it.next ();
      if (dep.getDbFlag() != 'D') {
        return true;
      }
    }
    return false;
  }

  //-----------------------------------------------------------------------------
  /**
   * Returns true if there is WebUserCustomer updated for the BU with priceList or default invoice code
   * @return boolean t- returns true if there is WebUserCustomer updated for the BU
   */
  public boolean isWebUserCustDefaultInvoicedProcessedbyBU () {
    // Asks the server about the selected customer and the parent web user's plant; any exception
    // is reported and counts as false.
    WEBUserCustomer obj = ( (WEBUserCustomer) getCurrentObject());
    WEBUser webuser = (WEBUser) getParentObject();
    try {
      if (!ProxyAppServer.getInstance().getCustomerMgr().
          isWebUserCustDefaultInvoicedProcessedbyBU(obj.getCustomer().getID (),webuser.getPlant ().getID())) {
        return false;
      }
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }
  }

  //-----------------------------------------------------------
  /**
   * Validates the object for saving
   * @return true if valid
   */
  protected boolean validateObject() {
    // Checks run in this order: base validation, departments, the plant warning, then the
    // wearers-web checks; the first one that fails stops saving.
    boolean ret = super.validateObject();
    if (!ret) return false;

    if (!cbAllDepartments.isSelected()) {
      if (!thereAreDepartmentsDefined())  {
        JOptionPane.showMessageDialog(this,
                                      res.getString("You_should_define_at"));
        return false;
      }
    }

    // Only a warning; validation continues whatever the answer.
    if (useNewWebApplication && !isShowWebUsersForAllPlants()) {
      if (!isWebUserCustDefaultInvoicedProcessedbyBU()) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgWarningBU"));
      }
    }
    
    //if the web user is linked to wearers web, we can link it only to one customer
    try {
      // Both flags come from the last mapObjectToScreen call.
      if (useNewWebApplication && useForWearerWeb) {
        // Asks for a web user linked to the selected customer, passing this web user's ID; any
        // non-null result blocks saving, and the message names that user's login.
        WEBUser wb = ProxyAppServer.getInstance().getCustomerMgr().getWebUserCustomerLinked(srfCustomer.
            getSelectedCustomer().getID(), ( (WEBUser) getParentObject()).getID());
        if (wb != null) {
          JOptionPane.showMessageDialog(this, res.getString("errorCustomerLinked") +
                                        " " + wb.getLoginName() + ". " +
                                        res.getString("errorCustomerMayOnly"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
        }
        //customer has to have an option set for wearers portal
        CustomerInternetOptions cio = (CustomerInternetOptions)
            ProxyAppServer.getInstance().getCustomerMgr().
            getCustomerInternetOptionsForCustomer(srfCustomer.getSelectedCustomer().getID());
        boolean custHasDeliveryDays = (srfCustomer.getSelectedCustomer().getGarmentDeliveryDays() != null &&
                                       srfCustomer.getSelectedCustomer().getGarmentDeliveryDays().size() > 0);
        // Any one of these passes: the customer has internet ordering, its options have the
        // garments portal, its options have the wearer portal, or it has delivery days. For
        // example, with no options record and no delivery days, internet ordering alone is enough.
        if (! (srfCustomer.getSelectedCustomer().isInternetOrdering() || (cio != null && cio.isGarmentsWebPortal()) ||
               (cio != null && cio.isWearerWebPortal()) || custHasDeliveryDays)) {
          JOptionPane.showMessageDialog(this, res.getString("errorCustomerNoWearersPortalCheck"));
          return false;
        }
      }
    } catch (Exception e) {
      // Any server error fails validation, so nothing is saved.
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }
  
  public boolean isShowWebUsersForAllPlants() {
    return showWebUsersForAllPlants;
  }

}
