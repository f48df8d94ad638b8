/*
 * Provides a Swing detail panel for editing one product-group entry of a parent Customer: the
 * product group, an invoice grouping code, a customer-specific code and description, an active
 * flag, and optional soil-receiving and default-stockroom sections. jbInit calls initialize to
 * build the widgets, then lays out only the sections whose server setting or module check
 * succeeded. mapObjectToScreen and mapScreenToObject copy values between the widgets and the
 * current ProductGroupPerCustomer. create, load, store and remove pass that object to the contract
 * manager on the app server. validateObject also makes sure the customer has a customer-activity
 * record for the product group's activity, creating one with derived business units and cut-off
 * date when none exists.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*
 * This object is used as subpanel, it is a detail of Customer
 */
public class JProductGroupPerCustomer extends JABSPresentationObject  {

  /**
   * Resource bundle loaded in initialize; the validation and check methods read their dialog texts
   * from it, so they depend on initialize having run.
   */
  ABSResourceBundle res1;

  protected JPanel panelMain;
  protected JLabel lblCustomer;
  protected JABSRedisplayField txtCustomer;
  protected JLabel lblProductGroup;
  protected ProductGroupComboBox cmbProductGroup;
  protected JLabel lblGroupingCode;
  protected JABSStringTextField txtGroupingCode;
  protected JABSFaddingLabel titleCustDefinition;
  protected JLabel lblCode;
  protected JABSStringTextField txtCode;
  protected JLabel lblDescription;
  protected JABSStringTextField txtDescription;
  protected JABSCheckBox cbActive;
  protected JABSFaddingLabel titleSoilReceiving;
  protected JLabel lblSoilReceivingDepartment;
  protected JABSRedisplayField txtSoilReceivingDepartment;
  protected JLabel lblNumberSoilTickets;
  protected JABSSpinField sfNumberSoilTickets;

  /**
   * Read from the SPLITSOILTICKETS setting in jbInit; it decides whether the soil-receiving rows
   * are laid out and whether validateObject checks the ticket count.
   */
  boolean splitSoilTickets;
  Customer customer;
  /**
   * Module flag set in jbInit; when true it can change the derived cut-off date of a newly created
   * customer activity.
   */
  boolean hasInvoicePerActivity;

  /**
   * Set in initialize; the stockroom widgets are created only when it is true, and every method
   * that touches them tests this flag first.
   */
  private boolean hasCentralStock;

  private JABSFaddingLabel lblStockroom;

  private JABSCheckBox cbStockroom;

  private JABSCheckBox cbFixedStockroom;

  private StockRoomComboBox cmbStockroom;

  private JLabel lblStockroomDef;

  /**
   * Module flag read once in the constructor; it selects the month-based fallback cut-off date in
   * validateObject.
   */
  private boolean hasBM2Excess;

  /*
   * Constructor
   */
  public JProductGroupPerCustomer() {
    //create the current Object
    setCurrentObject(new ProductGroupPerCustomer());
    // check if customer has module BM2EXCESS
    // get module from server
    try {
      // Asks the server whether the current business unit's plant has the module; any failure is
      // logged only and counts as not having it.
      hasBM2Excess = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BM2EXCESS");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BM2EXCESS");
      hasBM2Excess = false;
    }
  }



  public void create() throws Exception {
    ProductGroupPerCustomer po = (ProductGroupPerCustomer) getCurrentObject();
    // The server returns the new key, which is stored on the same object so later store or remove
    // calls address the created row.
    po.setID(ProxyAppServer.getInstance().getContractMgr().
             addProductGroupPerCustomer(po));
  }

  /**
   * Detail rows are keyed by the parent customer's id together with the given id, so a parent
   * object must be set before loading.
   */
  public PersistentObject load(long id) throws Exception {
    //need the id of the parent to load this detail
    long customer_id = getParentObject().getID();
    // load detail
    return ProxyAppServer.getInstance().getContractMgr().
            getProductGroupPerCustomer(customer_id, id);
    }

  public void remove() throws Exception {
    // Deletion is keyed by the customer id and product group id held in the current object, not by
    // the object's own id.
    ProductGroupPerCustomer pg = (ProductGroupPerCustomer) getCurrentObject();
    ProxyAppServer.getInstance().getContractMgr().deleteProductGroupPerCustomer(
      pg.getCustomer().getID(), pg.getProductGroup().getID());

  }

  public void store() throws Exception {
    // Sends the whole current object to the server as an update; the object must already have been
    // mapped from the screen.
    ProxyAppServer.getInstance().getContractMgr().updateProductGroupPerCustomer(
      (ProductGroupPerCustomer) getCurrentObject());
  }

  /**
   * @see JABSPresentationObject
   */
  protected void mapScreenToObject(PersistentObject po) {
    ProductGroupPerCustomer pg = (ProductGroupPerCustomer) po;
    // The customer field is refreshed here so that validateObject, which runs after mapping, sees
    // the current parent.
    customer = (Customer)getParentObject();

    // The stored customer reference is a new Customer built from the parent's id rather than the
    // parent object itself.
    pg.setCustomer(new Customer(customer.getID()));
    pg.setProductGroup((ProductGroup) cmbProductGroup.getSelectedItem());
    pg.setInvoiceGroupingCode(txtGroupingCode.getText());
    pg.setCustomCode(txtCode.getText());
    pg.setCustomDescription(txtDescription.getText());
    pg.setActive(cbActive.isSelected());
    // The spin field's range is 1 to 999 after initialize or a mapObjectToScreen call, so the
    // stored count normally falls within it.
    pg.setNumberSoilTickets(sfNumberSoilTickets.getIntValue());

    // The stockroom widgets are null when the module is absent, so the stockroom values are copied
    // only under this flag.
    if (hasCentralStock) {
      if (cbStockroom.isSelected()) {
        pg.setDefaultStockroom((StockRoom) cmbStockroom.getSelectedItem());
      }
      else {
        // An unticked stockroom box clears the default stockroom even if the combo still shows a
        // selection.
        pg.setDefaultStockroom(null);
      }
      pg.setFixedStockRoom(cbFixedStockroom.isSelected());
    }
  }

  /**
   * @see JABSPresentationObject
   */
  protected void mapObjectToScreen(PersistentObject po) {
    ProductGroupPerCustomer pg = (ProductGroupPerCustomer) po;
    //get the parent object from customerLabel panel
    customer = (Customer) getParentObject();

    // With no record or no parent there is nothing to display, so the fields keep their previous
    // contents.
    if (pg == null || customer == null) {
      return;
    }
    //set data in fields
    txtCustomer.setText(String.valueOf(customer.getNumber()),
                        customer.getName(),
                        cmbProductGroup);
    cmbProductGroup.setSelectedItem(pg.getProductGroup());
    txtGroupingCode.setText(pg.getInvoiceGroupingCode());
    txtCode.setText(pg.getCustomCode());
    txtDescription.setText(pg.getCustomDescription());
    // The product group combo is locked in modes 2 and 3 and editable in every other mode.
    if (getMode() == 2 || getMode() == 3) {
      cmbProductGroup.setEnabled(false);
    }
    else {
      cmbProductGroup.setEnabled(true);
    }
    cbActive.setSelected(pg.isActive());
    // The grouping code row is shown only when the customer's split-invoices value is exactly 1;
    // any other value hides both label and field.
    boolean showGroupingCode = customer.getSplitInvoices() == 1;
    txtGroupingCode.setVisible(showGroupingCode);
    lblGroupingCode.setVisible(showGroupingCode);

    // Shows the selected group's soil-receiving department as code plus description, or blank when
    // the group has none; the combo's action listener does the same when the user picks another
    // group.
    if (pg.getProductGroup().getSoilReceivingPlantDepartment() != null) {
      txtSoilReceivingDepartment.setText(pg.getProductGroup().
                                         getSoilReceivingPlantDepartment().
                                         getCode(),
                                         pg.getProductGroup().
                                         getSoilReceivingPlantDepartment().
                                         getDescription());
    }
    else {
      txtSoilReceivingDepartment.setText("");
    }

    // In mode 1 the record's ticket count is overwritten with 1 before display.
    if (getMode() == 1) {
      pg.setNumberSoilTickets(1);
    }
    // The range is widened to 0..999 only while the stored count is written, then set back to the
    // 1..999 range used in initialize; validateObject rejects values below 1 when soil tickets are
    // split.
    sfNumberSoilTickets.setMinMaxValues(0, 999);
    sfNumberSoilTickets.setIntValue(pg.getNumberSoilTickets());
    sfNumberSoilTickets.setMinMaxValues(1, 999);

    if (hasCentralStock) {
      if (pg.getDefaultStockroom() != null) {
        cbStockroom.setSelected(true);
        cmbStockroom.setSelectedItem(pg.getDefaultStockroom());
        // Writes back whatever the combo actually selected, so the record holds the same stockroom
        // that is displayed.
        pg.setDefaultStockroom((StockRoom)cmbStockroom.getSelectedItem());
        cbFixedStockroom.setSelected(pg.isFixedStockRoom());
      }
      else {
        // Unticking fires the checkbox listener only if the box was ticked before, so the combo
        // and fixed box are also cleared explicitly on the next two lines.
        cbStockroom.setSelected(false);
        cmbStockroom.setSelectedNullItem();
        cbFixedStockroom.setSelected(false);
      }
      // Final enabled state overrides what the listeners set: in mode 3 both stockroom inputs stay
      // disabled whatever the data.
      cmbStockroom.setEnabled(cbStockroom.isSelected()&& getMode()!=3);
      // The fixed flag can only be edited when a stockroom is chosen.
      cbFixedStockroom.setEnabled(cmbStockroom.getSelectedItem() != null &&
          getMode() != 3);
    }
  }

  public JComponent getFocusedComponent(int mode) {
    // in every mode the focus is on the group-combobox
    return cmbProductGroup;
  }

  protected void initialize() {
    // initialize components

    res1 = ABSResourceBundle.getBundle("ProductgroupPerCustomer_Res");
    // labels
    lblCustomer = new JLabel();
    lblCustomer.setText(res1.getString("lblCustomer_Text"));
    txtCustomer = new JABSRedisplayField();
    txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

    lblProductGroup = new JLabel();
    lblProductGroup.setText(res1.getString("lblProductGroup_Text"));
    // productgroup combo-box
    cmbProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbProductGroup.setNotNull(true);
    // Updates the soil-receiving department whenever the selection changes, and blanks it when the
    // selection is null or the group has no department.
    cmbProductGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cmbProductGroup.getSelectedItem() != null) {
          ProductGroup pg = (ProductGroup) cmbProductGroup.getSelectedItem();
         if (pg.getSoilReceivingPlantDepartment() != null) {
           txtSoilReceivingDepartment.setText(pg.
                                              getSoilReceivingPlantDepartment().
                                              getCode(),
                                              pg.
                                              getSoilReceivingPlantDepartment().
                                              getDescription());
         }
         else {
           txtSoilReceivingDepartment.setText("");
         }
        }
        else {
          txtSoilReceivingDepartment.setText("");
        }
      }
    });
    lblProductGroup.setLabelFor(cmbProductGroup);
    // Grouping Code
    lblGroupingCode = new JLabel();
    lblGroupingCode.setText(res1.getString("lblGroupingCode_Text"));
    txtGroupingCode = new JABSStringTextField();
    // The grouping code and custom code both accept 12 upper-cased characters and may be empty;
    // the description takes 30 characters in mixed case.
    txtGroupingCode.setNoOfChars(12);
    txtGroupingCode.setNotNull(false);
    txtGroupingCode.setUppercase(true);
    txtGroupingCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblGroupingCode.setLabelFor(txtGroupingCode);

    titleCustDefinition = new JABSFaddingLabel(res1.getString(
        "titleCustomer_Specific"), UIManager.getFont("FaddingLabel.font"));

    // Code
    lblCode = new JLabel();
    lblCode.setText(res1.getString("lblCode_Text"));
    txtCode = new JABSStringTextField();
    txtCode.setNotNull(false);
    txtCode.setNoOfChars(12);
    txtCode.setUppercase(true);
    txtCode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblCode.setLabelFor(txtCode);
    // description
    lblDescription = new JLabel();
    lblDescription.setText(res1.getString("lblDescription_Text"));
    txtDescription = new JABSStringTextField();
    txtDescription.setNoOfChars(30);
    txtDescription.setNotNull(false);
    txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDescription.setLabelFor(txtDescription);
    // active
    cbActive = new JABSCheckBox();
    cbActive.setText(res1.getString("lblActive_Text"));

    ////////////////
    // Soil Receiving

    // title
    titleSoilReceiving = new JABSFaddingLabel();
    titleSoilReceiving.setText(res1.getString("titleSoilReceiving"));

    // department name
    lblSoilReceivingDepartment = new JLabel();
    lblSoilReceivingDepartment.setText(res1.getString(
        "lblSoilReceivePackDepartment"));
    txtSoilReceivingDepartment = new JABSRedisplayField();
    txtSoilReceivingDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    lblNumberSoilTickets = new JLabel();
    lblNumberSoilTickets.setText(res1.getString("lblNumberSoilTickets"));

    sfNumberSoilTickets = new JABSSpinField();
    // The lower bound of 1 matches the check in validateObject; mapObjectToScreen relaxes it
    // briefly while loading a stored value.
    sfNumberSoilTickets.setMinMaxValues(1, 999);

    ///////////////
    // stockroom

    hasCentralStock = false;
    // Module check failures are only logged, leaving hasCentralStock false so the stockroom
    // section is neither built nor laid out.
    try {
      hasCentralStock = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().
          getPlant().getCode(), "CENTRALSTOCK");
    }
    catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }

    if (hasCentralStock) {
      lblStockroom = new JABSFaddingLabel();
      lblStockroom.setText(res1.getString("lblStockroom_Text"));
      cbStockroom = new JABSCheckBox();
      cbStockroom.setText(res1.getString("cbStockroom_Text"));
      // Ticking the box enables the combo, makes a choice mandatory and allows the fixed flag once
      // a stockroom is chosen; unticking clears the stockroom and the fixed flag.
      cbStockroom.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          cmbStockroom.setEnabled(cbStockroom.isSelected());
          cmbStockroom.setNotNull(cbStockroom.isSelected());
          cbFixedStockroom.setEnabled(cbStockroom.isSelected() &&
                                      cmbStockroom.getSelectedItem() !=
                                      null);
          if (!cbStockroom.isSelected()) {
            cmbStockroom.setSelectedNullItem();
            cbFixedStockroom.setSelected(false);
          }
        }
      });

      cmbStockroom = StockRoomComboBox.createComboBox();
      // Any change of stockroom unticks the fixed flag, so it must be set again after the
      // stockroom is chosen.
      cmbStockroom.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          cbFixedStockroom.setEnabled(cmbStockroom.getSelectedItem() != null);
          cbFixedStockroom.setSelected(false);
        }
      });
      cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      // Fills the stockroom list once, with a null argument, when the panel is built.
      cmbStockroom.refresh(null);
      lblStockroomDef = new JLabel();
      lblStockroomDef.setText(res1.getString("lblStockroom_Text"));
      lblStockroomDef.setLabelFor(cmbStockroom);
      cbFixedStockroom = new JABSCheckBox();
      cbFixedStockroom.setText(res1.getString("lblFixed_Text"));
    }
  }

  protected void jbInit() {
    // initialize must run first: it creates every component used below and sets hasCentralStock,
    // which the layout reads.
    initialize();
    // define layout with GridBagLayout
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addComponent(lblCustomer, 1, 1);
    gridBagPanel.addComponent(txtCustomer, 1, 2);
    gridBagPanel.addComponent(lblProductGroup, 2, 1);
    gridBagPanel.addComponent(cmbProductGroup, 2, 2);
    gridBagPanel.addComponent(lblGroupingCode, 3, 1);
    gridBagPanel.addComponent(txtGroupingCode, 3, 2);
    gridBagPanel.addComponent(cbActive, 4, 2);
    gridBagPanel.addFilledComponent(titleCustDefinition, 5, 1, 3, 1, 2);
    gridBagPanel.addComponent(lblCode, 6, 1);
    gridBagPanel.addComponent(txtCode, 6, 2);
    gridBagPanel.addComponent(lblDescription, 7, 1);
    gridBagPanel.addComponent(txtDescription, 7, 2);

    // A failure reading the setting goes through the full exception handler, unlike the module
    // checks, and leaves soil tickets unsplit.
    splitSoilTickets = false;
    try {
      splitSoilTickets = ProxyAppServer.getInstance().getBooleanSettingValue(
          "SPLITSOILTICKETS");
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    //Get module INVOICEPERACTIVITY
    try {
      hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
          "INVOICEPERACTIVITY");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex,
          "Cannot check module INVOICEPERACTIVITY");
      hasInvoicePerActivity = false;
    }

    // Rows 1 to 7 are fixed; optional sections start at row 8. For example, with both sections on,
    // soil receiving takes rows 8 to 10 and stockroom rows 11 to 13; with only stockroom, it takes
    // rows 8 to 10.
    byte lineIndex = 8;

    if (splitSoilTickets) {
      gridBagPanel.addFilledComponent(titleSoilReceiving, lineIndex++, 1, 3, 1,
                                      2);
      gridBagPanel.addComponent(lblSoilReceivingDepartment, lineIndex, 1);
      gridBagPanel.addComponent(txtSoilReceivingDepartment, lineIndex++, 2);

      gridBagPanel.addComponent(lblNumberSoilTickets, lineIndex, 1);
      gridBagPanel.addComponent(sfNumberSoilTickets, lineIndex++, 2);
    }
    // The stockroom combo and its fixed checkbox share one row: the combo spans columns 1 and 2
    // and the checkbox sits west-anchored in column 3.
    if (hasCentralStock) {
      gridBagPanel.addFilledComponent(lblStockroom, lineIndex++, 1, 3, 1, 2);
      gridBagPanel.addComponent(cbStockroom, lineIndex++, 1, 2, 1);
      gridBagPanel.addComponent(cmbStockroom, lineIndex, 1, 2, 1);
      gridBagPanel.addAnchoredComponent(cbFixedStockroom, lineIndex++, 3,
                                        GridBagConstraints.WEST);
    }
    // put main panel (==gridBagPanel) in this panel
    setLayout(new BorderLayout());
    add(gridBagPanel, BorderLayout.CENTER);

  }

  /**
   * Blocks saving on a bad ticket count, then outside mode 2 may create the customer activity as a
   * side effect; that creation uses the customer field set by mapping.
   */
  protected boolean validateObject() {
    if (!super.validateObject()) {
      return false;
    }
    // The ticket count is checked only when soil tickets are split, since the field is not laid
    // out otherwise.
    if (splitSoilTickets) {
      if (sfNumberSoilTickets.getIntValue() < 1) {
        JOptionPane.showMessageDialog(this, res1.getString("msgNumberSoilTickets"),
                                      res1.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    //-----------------------------------------------------------------------------------------
    //checks for customeractivities are skipped in mode 2
      if (getMode() == 2) {
        // In mode 2 the customer-activity checks and creation are skipped entirely.
        return true;
      }
      // The activity is taken from the product group of the current object, so the group and its
      // activity must be set.
      ProductGroupPerCustomer pgc = (ProductGroupPerCustomer) getCurrentObject();

      long activity_id = pgc.getProductGroup().getActivity().getID();
      long customer_id = pgc.getCustomer().getID();

      // The lookup throws ExhaustedResultSetException when no CUSTOMERACTIVITIES row matches this
      // customer and activity; that exception alone starts the creation path, and a successful
      // lookup changes nothing.
      try{

          //check if customeractivity allready exists, if it exists: do nothing
          ProxyAppServer.getInstance().getHelperMgr().
           getIDByCode("CUSTOMERACTIVITIES",
                       "CUSTOMER_ID", "CUSTOMER_ID",
                       new Long(customer_id), "ACTIVITY_ID",
                       new Long(activity_id));
      }
      catch (ExhaustedResultSetException e) {
        //customeractivity doesn't exist

        //maybe the businessunit doesnot contain the activity from the productgroup
        //=> recheck if current customer has to have the current activity in his businessunit
        BusinessUnit defaultBU = null;
        // Both business units are fetched with their activity lists; defaultBU becomes the process
        // unit and invoiceBU the invoicing unit of the new activity.
        BusinessUnit invoiceBU = null;
        ArrayList cutOffDateAndInvoicingBU = null;
        try{
         //get default and invoice business unit of the customer
          defaultBU = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().
                     getBusinessUnitInfoAndActivities(customer.getDefaultBU().
              getID());
          // Falls back to the current business unit when the customer's default unit yields no
          // data.
          if (defaultBU == null)
            defaultBU = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().
                     getBusinessUnitInfoAndActivities(ABSSettings.getCurrentBusinessUnit().getID());

          //check if customer is directInvoiceAll services. If yes, get Cutt Off date
          //and invoicing unit from customeractivities
          if (customer.isDirectInvAllServices())
             cutOffDateAndInvoicingBU = ProxyAppServer.getInstance().getContractMgr().getCutOffDateAndInvoicingBU(customer.getID());
          // The server list holds the cut-off date at index 0 and the invoicing unit id as a Long
          // at index 1; without it the customer's default invoice unit is used.
          if (cutOffDateAndInvoicingBU!= null)
              invoiceBU = new BusinessUnit(((Long)cutOffDateAndInvoicingBU.get(1)).longValue());
          else
              invoiceBU = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().
                     getBusinessUnitInfoAndActivities(customer.getDefaultInvoiceBU().getID());
                     }
        catch(Exception e1){
          ExceptionHandler.handle(e1);
          return false;
        }

        // The activity can be added only if the process business unit offers it; the loop stops at
        // the first activity whose id matches.
        ArrayList activities = defaultBU.getAllActivities();

        int nr = activities.size();
        boolean found = false;
        for (int i = 0; i < nr && !found; i++) {
          if (((BusinessUnitActivities) activities.get(i)).getID() == activity_id) {
            found = true;
          }
        }

        // Rejects the save and names the business unit whose activities lack the product group's
        // activity.
        if (!found) {
          //show error message: customer cannot have current activity,
          JOptionPane.showMessageDialog(this,
                                        res1.getString("msgProductgroup_per") +
                                        res1.getString(
              "msgCheckBusinessUnitActivities") +
                                        defaultBU.getDescription(), res1.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          return false;
        }
        // customer can have current activity because it's in businessunit

        //set values for CustomerActivity
        CustomerActivities custAct = new CustomerActivities();
        // The customer activity's id is set to the customer id; both check methods read the
        // customer back from getID, so they rely on this.
        custAct.setID(customer.getID());
        custAct.setCustomer(customer);
        custAct.setActivity( new Activity(activity_id));
        try{
          custAct.setInvoiceBusinessUnit(invoiceBU);
          custAct.setProcessBusinessUnit(defaultBU);
          //use the invoicing units and cutoffdate from the customer activities
          //if customer is directInvoiceAll services else use cutoffdate from the customer
          java.sql.Date dateActivitiesCombined=null;
          // For direct-invoice customers with server data the stored cut-off date is reused;
          // otherwise it is computed for the invoice unit and may be adjusted below.
          if (customer.isDirectInvAllServices() && cutOffDateAndInvoicingBU!= null)
            dateActivitiesCombined = (java.sql.Date)cutOffDateAndInvoicingBU.get(0);
          else{
              dateActivitiesCombined = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getCustomerMgr().getCutOffDate(customer.getID(),
                    invoiceBU.getID(), new Boolean(false), custAct.getInvoiceFrequency(), hasInvoicePerActivity));
              // Reloads the customer from the server into the shared field, so the rent period and
              // active date read below come from fresh data.
              customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
              // get customer invoice frequency
              InvoiceFrequency frequency = (InvoiceFrequency) ProxyAppServer.getInstance().
                  getCustomerMgr().
                  getCustomerDefaultFrequency(customer.getID());
              SelectionCriteria sc = new SelectionCriteria();
              sc.addCondition("customer_id", 1, new Long(customer.getID()), 9);
              sc.addCondition("invoicebusinessunit", 1, new Long(invoiceBU.getID()), 9);
              // Finds existing activities of this customer billed through the chosen invoice unit;
              // the per-activity adjustment applies only when there are none.
              ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc);
              //if hasInvoicePerActivity, correct financial to delivryment billing
              if (hasInvoicePerActivity && frequency.getID() != -1 && data.size() < 1) {
                // A financial-year start other than 1 marks the cluster as financial; the start
                // value is also passed on to the date calculation.
                int clusterFinacialYearStart;
                clusterFinacialYearStart = ProxyAppServer.getInstance().getCustomerMgr().getClusterFinancialYearStart(customer.getID(), frequency.getID());
                // it has an invoice frequency, so check if it's financial or delivery-billing
                boolean clusterFinancial = clusterFinacialYearStart != 1;
                dateActivitiesCombined = InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(dateActivitiesCombined,
                    frequency.getInvoiceFrequencyNumber(), clusterFinancial, clusterFinacialYearStart);
            }
          }
          // the activities don't have a cutoff date, so derive it from the customer's active date
          if (dateActivitiesCombined == null){
            // With no cut-off date yet, it is derived from the customer's active date: one month
            // earlier via getLastMonthDate under the BM2EXCESS module with a non-zero rent period,
            // otherwise one day earlier.
            if (hasBM2Excess && customer.getRentPeriod() != 0)
              dateActivitiesCombined = ABSUtil.getLastMonthDate(ABSUtil.getDatePlusMonths(customer.getDateActive(),-1));
            else
              dateActivitiesCombined = ABSUtil.getDatePlusDays(customer.getDateActive(), -1);
          }
          // The server calls in this block can raise only ServerArchipelException here; handling
          // it rejects the save.
          custAct.setCutOffDate(dateActivitiesCombined);
        }
        catch(ServerArchipelException e3){
          ExceptionHandler.handle(e3);
          return false;
        }
        //check if the customer activity is valid to add (bussiness unit, invoice units)

        if (!checkValidCustomerActivityForProcessing(custAct))
          return false;
        // Both checks show their own error dialog before returning false, so the caller only
        // aborts.
        if (!checkValidCustomerActivityForInvoicing(custAct))
          return false;

        //no problems for adding customer
        try{
          // A failed insert is reported and blocks the save.
          ProxyAppServer.getInstance().getCustomerMgr().addCustomerActivities(
            custAct);
        }
        catch(Exception e2){
          ExceptionHandler.handle(e2);
          return false;
        }
        // Runs after a successful insert and only warns, never blocking the save.
        checkCustomerActivityForInvoicing( custAct);
      }
      catch(Exception e3){
        // This clause covers only exceptions from the lookup itself, since exceptions thrown
        // inside the handler above are not caught by a sibling clause. NoDataFoundException is
        // ignored silently, any other is reported, and validation still returns true.
        if(e3.getClass() != NoDataFoundException.class)
        ExceptionHandler.handle(e3);
      }

 //---------------------------------------------------------------------------------------------
    return true;
  }

  //checks if acustommer can be saved with properties contained in the parameter
  public boolean checkValidCustomerActivityForProcessing(
      CustomerActivities custAct
      ){
      // Finds activity records of this customer and activity matched, with condition code 2,
      // against the process business unit. It returns false on a plant conflict or any exception
      // and true otherwise, including when there are no matches.
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("customer_id", 1, new Long(custAct.getID()), 9);
      sc.addCondition("activity_id", 1, new Long(custAct.getActivity().getID()), 9);
      sc.addCondition("processbusinessunit", 2, new Long(custAct.getProcessBusinessUnit().getID()), 9);
      try{
        ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc);
        if (data.size()>0){
          int nr = data.size();
          // The new process unit's plant is fetched once; each matching record's unit is fetched
          // inside the loop for comparison.
          BusinessUnit bu1 = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(
              custAct.getProcessBusinessUnit().getID());
          for (int i=0;i<nr;i++){
            // checks if activity is already processed in his bussiness unit of another plant.
            // the activity cannot be processed in more than one plant
            CustomerActivities customerActivity =(CustomerActivities)data.get(i);
            BusinessUnit bu2 = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(
                customerActivity.getProcessBusinessUnit().getID());
            // A record processed in a different business unit of the same plant as the new one
            // makes the activity invalid; the first such record stops the loop.
            if (customerActivity.getProcessBusinessUnit().getID() != custAct.getProcessBusinessUnit().getID() && bu2.getPlant().getID() == bu1.getPlant().getID()) {
              JOptionPane.showMessageDialog(this,
                  res1.getString("msgCustomerActivityProcessed")+res1.getString("msgActivity_cannot_be"), res1.getString("msgError"),
                  JOptionPane.ERROR_MESSAGE);
              return false;
            }
          }
          return true;
        }
        return true;
      }
      catch(Exception e){
        ExceptionHandler.handle(e);
        return false;
       }
  }

  public boolean checkValidCustomerActivityForInvoicing(
      CustomerActivities custAct
      ){
      // Queries this customer and activity matched, with condition code 2, against the invoice
      // business unit; any hit rejects the activity and names the invoice unit of the first record
      // returned.
      SelectionCriteria sc1 = new SelectionCriteria();
      sc1.addCondition("customer_id", 1, new Long(custAct.getID()), 9);
      sc1.addCondition("activity_id", 1, new Long(custAct.getActivity().getID()), 9);
      sc1.addCondition("invoicebusinessunit", 2, new Long(custAct.getInvoiceBusinessUnit().getID()), 9);
      try{
        ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc1);
        if (data.size()>0){
          CustomerActivities customerActivity =(CustomerActivities)data.get(0);
          String invoicedBU = customerActivity.getInvoiceBusinessUnit().getDescription();
          JOptionPane.showMessageDialog(this,
                    res1.getString("msgCustomerActivityInvoiced")+res1.getString("msgActivity_cannot_be1") + invoicedBU+" !", res1.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
      catch(Exception e){
        ExceptionHandler.handle(e);
        return false;
       }
    return true;
  }

  public void checkCustomerActivityForInvoicing(
      CustomerActivities custAct
      ){
    // Same customer query as above without the activity condition, so it looks at every activity
    // of the customer.
    SelectionCriteria sc1 = new SelectionCriteria();
    sc1.addCondition("customer_id", 1, new Long(custAct.getID()), 9);
    sc1.addCondition("invoicebusinessunit", 2, new Long(custAct.getInvoiceBusinessUnit().getID()), 9);
    try{
      ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(sc1);
      // Any match produces a warning dialog only; the method returns nothing, and query errors are
      // reported without stopping the caller.
      if (data.size()>0){
        JOptionPane.showMessageDialog(this,
                         res1.getString("msgCustomerActivityInvoiced1"), res1.getString("msgWarning"),
                         JOptionPane.WARNING_MESSAGE);
       }
    }
    catch(Exception e){
      ExceptionHandler.handle(e);
    }
  }


}
