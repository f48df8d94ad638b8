/*
 * Edits a web user's link to one customer and that link's department limits; this form has no
 * work-order approval fields. initialize reads the NEWWEBAPPLICATION setting, builds the widgets
 * and fixes the customer filter to internet-ordering customers; jbInit calls it and then lays the
 * widgets out. mapObjectToScreen and mapScreenToObject copy between the WEBUserCustomer, its
 * parent WEBUser and the widgets. Unlike store, the all-departments listener in mode 2 deletes
 * department rows on the server as soon as the box is ticked. validateObject requires departments
 * unless all is ticked, and may show a warning about plant processing.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WEBUserDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * <p>Title: JWebUserMenu</p>
 * <p>Description: Screen to enter data for the WebUser Customer </p>
 * @see  obvatia.forms.customer.JWebUser
 */
public class JWebUserMenu extends JABSPresentationObject {
  /**
   * Loaded in initialize; label and message texts come from it.
   */
  private ABSResourceBundle res;
  // attributes
  //
  // Login Name
  private JLabel lblLoginName;
  private JABSRedisplayField txtLoginName;
  // Customer
  private JLabel lblCustomer;
  /**
   * Customer chooser whose search is limited once, in initialize, to internet-ordering customers.
   */
  private JABSCustomerSearchField srfCustomer;
  // All Departments
  private JABSCheckBox cbAllDepartments;

  /** The table with the departments */
  private WebUserDepartmentsTable departmentsTable;

  /**
   * Read from the server setting in initialize; false if that read fails. It turns on the plant
   * warning in validateObject.
   */
  boolean useNewWebApplication;
  //------------------------------------------
  /**
   * JWebUserMenu - constructor
   */
  public JWebUserMenu() {
    // Starts from an empty WEBUserCustomer so there is always a current object.
    setCurrentObject(new obvatia.bl.customer.WEBUserCustomer());
  }

  //-----------------------------------------------------------------------------
  /**
   * Creates the persistent object
   * @throws Exception
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The server-assigned ID is written back so the listener's department delete can use it later.
    po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
  }

  //-----------------------------------------------------------------------------
  /**
   * Loads the persistent object
   * @param id
   * @throws Exception
   */
  public PersistentObject load(long id) throws Exception {
    // Returns the loaded link without making it the current object.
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
    // Only updates the object; department rows removed by ticking all departments in mode 2 were
    // already deleted by the listener.
    ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
  }

  //-----------------------------------------------------------------------------
  /**
   * Copies the screen values into the persistent object
   * @param po
   */
  protected void mapScreenToObject(PersistentObject po) {
    WEBUserCustomer obj = (WEBUserCustomer) po;
    // Returns without changes when there is no object.
    if (obj == null)
      return;
    WEBUser webuser = (WEBUser) getParentObject();
    obj.setWebUserID(webuser.getID());
    obj.setCustomer(srfCustomer.getSelectedCustomer());
    // The checkbox flag and the table rows are stored through two setAllDepartments calls that
    // take different argument types.
    obj.setAllDepartments(cbAllDepartments.isSelected());
    obj.setAllDepartments(departmentsTable.getTableModel().getDataArray());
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
    txtLoginName.setText(webuser.getLoginName());
    srfCustomer.setPersistentObject(obj.getCustomer());
    // Unlike the customer screen, the checkbox follows the stored flag rather than whether
    // departments exist.
    cbAllDepartments.setSelected(obj.isAllDepartments());
    departmentsTable.populate(obj.getAllDepartments());
    // The customer can be changed only in mode 1.
    if (getMode() == 1) {
      srfCustomer.setEnabled(true);
    } else {
      srfCustomer.setEnabled(false);
    }
  }

  //-----------------------------------------------------------------------------
  /**
   * Initialize the screen
   */
  protected void initialize() {
    try {
      // A failed read is only logged, and the plant warning stays off.
      useNewWebApplication = ProxyAppServer.getInstance().getBooleanSettingValue("NEWWEBAPPLICATION");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Error");
      useNewWebApplication = false;
    }
    res = ABSResourceBundle.getBundle("WebUser_Res");
    // attributes
    //
    // Login Name
    lblLoginName = new JLabel();
    lblLoginName.setText(res.getString("lblLoginName_Text"));
    txtLoginName = new JABSRedisplayField();
    txtLoginName.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblLoginName.setLabelFor(txtLoginName);
    // Customer
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setNotNull(true);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblCustomer.setLabelFor(srfCustomer);
    srfCustomer.getAccessibleContext().setAccessibleName(lblCustomer.getText());

    //we shall show only the customers with internet ordering
    SelectionCriteria sc = new SelectionCriteria();
    // The filter is set once here and is not rebuilt on display.
    sc.addCondition("internet_ordering", 1, "Y", 9);
    srfCustomer.setAdditionalSelectionCriteria(sc);

    //All Departments
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbAllDepartments_Text"));
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Ticking empties the table; in mode 2 it also deletes the saved rows on the server at
        // once, and a server error is shown but the table stays empty. Unticking only refreshes
        // the toolbar and does not reload any rows.
        if (cbAllDepartments.isSelected()) {
          departmentsTable.getTableModel().setDataArray(null);
          if (getMode() == 2) {
            //update the database
            try {
              ProxyAppServer.getInstance().getCustomerMgr().
                  deleteAllWEBUserDepartments(getCurrentObject().getID());
            } catch (Exception ex) {
              ExceptionHandler.handle(ex);
            }
          }
        } else {
          departmentsTable.refreshToolbar();
        }
      }
    });
    //departments table
    departmentsTable = new WebUserDepartmentsTable(this);
    departmentsTable.setPreferredSize(new Dimension(300, 200));
  }

  //-----------------------------------------------------------------------------
  /**
   * Initialize the visual panel with the attributes and arranges them.
   */
  protected void jbInit() {
    // Must run first, because the layout uses the widgets that initialize creates.
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    // Fixed rows: login name on row 1, customer on row 2, all departments on row 3.
    gridBagPanel.addComponent(lblLoginName, 1, 1);
    gridBagPanel.addComponent(txtLoginName, 1, 2);
    gridBagPanel.addComponent(lblCustomer, 2, 1);
    gridBagPanel.addComponent(srfCustomer, 2, 2);
    gridBagPanel.addComponent(cbAllDepartments, 3, 2);
    JPanel panel1 = new JPanel(new BorderLayout());
    // Placed WEST so the grid keeps its preferred width.
    panel1.add(gridBagPanel, BorderLayout.WEST);

    JTabbedPane panel2 = new JTabbedPane();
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
  public boolean thereAreDepartmentsDefined() {
    // With no data array there are no departments.
    if (departmentsTable.getTableModel().getDataArray() == null) {
      return false;
    }
    // Rows flagged 'D' do not count, so a table whose rows are all flagged 'D' gives false.
    Iterator it = departmentsTable.getTableModel().getDataArray().iterator();
    WEBUserDepartment dep;
    while (it.hasNext()) {
      dep = (WEBUserDepartment) it.next();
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
  public boolean isWebUserCustDefaultInvoicedProcessedbyBU() {
    // Asks the server about the selected customer and the parent web user's plant; any exception
    // is reported and counts as false.
    WEBUserCustomer obj = ( (WEBUserCustomer) getCurrentObject());
    WEBUser webuser = (WEBUser) getParentObject();
    try {
      if (!ProxyAppServer.getInstance().getCustomerMgr().
          isWebUserCustDefaultInvoicedProcessedbyBU(obj.getCustomer().getID(),
          webuser.getPlant().getID())) {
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
    // Fails on base validation, then on missing departments; the plant check after that only
    // warns.
    boolean ret = super.validateObject();
    if (!ret)
      return false;
    if (!cbAllDepartments.isSelected()) {
      if (!thereAreDepartmentsDefined()) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("You_should_define_at"));
        return false;
      }
    }
    // The warning does not stop saving.
    if (useNewWebApplication) {
      if (!isWebUserCustDefaultInvoicedProcessedbyBU()) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgWarningBU"));
      }
    }
    return true;
  }
}
