/*
 * Provides the Swing form that creates, shows and changes correction delivery notes, which are
 * ClientDeliveryNote records stored with origin 8. mapObjectToScreen fills the fields from a note
 * and then runs the customer, department and client handlers in that order, because each handler
 * refreshes the next combo box from the current selection. mapScreenToObject writes the fields
 * back; create, store, load and remove then call the PWB manager through ProxyAppServer. Choosing
 * a corrected note checks it on the server, copies its customer, department, client, business
 * units and weighing category, and locks those fields. A correction batch for the business unit
 * and for the week of the correction date is found or built in memory, and create saves it first.
 * Fields shared across methods include the selected business units, weighCateg, correctionBatch
 * and the last checked note pair.
 */
package obvatia.forms.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.comm.WeighingScale;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.pwb.ClientComboBox;
import obvatia.forms.pwb.ClientDeliveryNoteLineTableForCorrection;
import obvatia.forms.pwb.ClientDeliveryNoteSpecChargeTableForCorrection;
import obvatia.forms.pwb.JABSClientDelNoteSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;

/**
 * Data-entry form for one correction note; the super class drives the mode (1 is treated as add, 2
 * as modify, 3 as inquiry), the access level and the current object, which every method here casts
 * to ClientDeliveryNote.
 */
public class JCorrectionClientDeliveryNote extends JABSPresentationObject {

  private static final long serialVersionUID = 1L;

  private transient ABSResourceBundle res;
  protected JLabel lblNoteNumber;
  protected JABSClientDelNoteSearchField srfNoteNumber;

  protected JLabel lblCorrectionDate;
  protected JABSDateField rdfCorrectionDate;

  protected JLabel lblClosingDate;
  protected JABSRedisplayDate rdfClosingDate;

  protected JLabel lblCustomer;
  protected JABSCustomerSearchField srfCustomer;

  protected JLabel lblYearWeek;
  protected JABSRedisplayField rdfYearWeek;

  protected JLabel lblDepartment;
  protected DepartmentComboBox cmbDepartment;

  protected JLabel lblBatch;
  protected JABSRedisplayField rdfBatch;

  protected JLabel lblClient;
  protected ClientComboBox cmbClient;

  protected JLabel lblRoom;
  protected JABSRedisplayField rdfRoom;

  protected JLabel lblRemark;
  protected JABSStringTextField txtRemark;

  protected JLabel lblCorrectionForNote;
  protected JABSClientDelNoteSearchField srfCorrectionForNote;

  protected JLabel lblWeightCategory;
  protected JABSRedisplayField rdfWeightCategory;

  protected JLabel lblWeightCorrection;
  protected JABSRealTextField txtWeightCorrection;
  protected JLabel lblKg;

  protected JTabbedPane tablesPanel;
  protected ABSGridBagPanel panelSpecialCharges;

  protected ClientDeliveryNoteLineTableForCorrection clientDeliveryNoteLineTable;
  protected ClientDeliveryNoteSpecChargeTableForCorrection clientDeliveryNoteSpecialChargesTable;

  /**
   * Fraction digits for the weight correction field, read once in initialize from
   * WEIGHTDECIMALSMANUALINPUT; 0 when the setting cannot be read.
   */
  private int weightDecimals;
  /**
   * BATCHCODEUSAGE setting; createBatchForCorrection uses it to decide how many leading characters
   * of batchCode become the batch code of a new correction batch.
   */
  private int batchCodeUsage;
  private String batchCode;
  /**
   * Set in initialize from the FAKT module check; when false, the special charges table is never
   * built, so every use of that table is guarded by this flag or by a null check.
   */
  private boolean hasFaktModule;
  /**
   * Batch number of correction batches for the current plant, read from the CORRECTIONBATCH plant
   * setting in getBatchForCorrection; 9999 is used when the setting is missing or fails.
   */
  private int correctionBatchnumber;
  /**
   * Weighing category shown on screen, set only by redisplayWeighingCategory; null disables the
   * weight correction field and makes getInvoiceBUForWeight fall back to the note lines.
   */
  private WeighingCategory weighCateg;
  /**
   * Correction batch for the current year, week and business unit, either found by
   * getBatchForCorrection or built by createBatchForCorrection with ID -1; create saves it when
   * its ID is still -1.
   */
  private Batch correctionBatch;
  /**
   * IDs of the correction and corrected note that checkCorrectedNote last accepted; -1 means no
   * remembered pair, and load, store and create reset both so the next check asks the server
   * again.
   */
  private long prevCorrectionNoteId = -1;
  private long prevCorrectedNoteId = -1;

  /**
   * Only the value 1 turns on the corrected-note checks in checkCorrectedNote and the date locking
   * in enableDisableDeliveryDate; any other value skips both.
   */
  @SystemSettingValue(settingCode = "CORRECTIONTICKETRESTRICT")
  private int correctionTicketRestricSysSetting;

  /**
   * Owner for the option panes; when null, getParentComponentForMessageDialog uses this form.
   */
  private Component parentComponentForMessageDialog;

  /**
   * INTERNALCALC module flag; when false, the business unit labels and combo boxes below stay
   * null, so each use of them is guarded by this flag.
   */
  private boolean hasINTERNALCALC;
  private JLabel lblProcessingBU;
  private JLabel lblInternalBU;
  private BusinessUnitComboBox cmbProcessingBU;
  private BusinessUnitComboBox cmbInternalBU;
  /**
   * The business units chosen for the note; setBusinessUnits and the two business unit handlers
   * write them, and those handlers compare the combo selection against them to skip repeated work.
   */
  private BusinessUnit internalBu = null;
  private BusinessUnit processBu = null;
  private BusinessUnit invoiceBu = null;
  /**
   * Set to true at the start of mapObjectToScreen and back to false at its end; while true,
   * actionCustomerSelected does not recompute business units from customer activities, so the
   * loaded note keeps its own.
   */
  private boolean fromMapObjectToScreen = false;
  /**
   * Filled only by refreshRoutes and read only in mapScreenToObject, where the route of its
   * selected stop is stored on the note.
   */
  private RouteComboBox cmbRoute;

  /**
   * Starts with a fresh note so the handlers, which cast getObject() to ClientDeliveryNote, have a
   * note before the first load.
   */
  public JCorrectionClientDeliveryNote() {
    super();
    setCurrentObject(new obvatia.bl.pwb.ClientDeliveryNote());
  }

  /**
   * Screen order matters here: the customer is shown before the department, and the department
   * before the client, because each handler refreshes the next combo box from the selection just
   * made.
   */
  protected void mapObjectToScreen(obvatia.bl.PersistentObject po) {
    fromMapObjectToScreen = true;
    ClientDeliveryNote cdn = (ClientDeliveryNote) po;

    // Mode values as used throughout this form: 1 for add, 2 for modify, 3 for inquiry; access
    // level 0 means full access.
    final boolean addMode = getMode() == 1;
    final boolean modifyMode = getMode() == 2;
    boolean inqMode = getMode() == 3;
    int accessLevel = getAccessLevel();
    boolean fullAccess = accessLevel == 0;

    // A null note leaves the screen as it was.
    if (cdn == null) {
      return;
    }

    // in inquiry mode, show the note this correction refers to
    if (inqMode) {
      PersistentObject objCorrectedNote = null;
      // The referenced note is loaded only for a positive ID; a failed load is reported and the
      // field is cleared by setting null.
      if (cdn.getCorrectionClientDelNote() != null && cdn.getCorrectionClientDelNote().getID() > 0) {
        try {
          objCorrectedNote = ProxyAppServer.getInstance().getPWBMgr()
            .genericLoad(cdn.getCorrectionClientDelNote().getID(), obvatia.bl.pwb.ClientDeliveryNote.class);

        } catch (Exception e) {
          ExceptionHandler.handle(e);
        }
      }
      srfCorrectionForNote.setPersistentObject(objCorrectedNote);
    }

    if (inqMode) {
      // An ID of -1 in inquiry mode means no stored note, so values from the previous note are
      // cleared.
      if (cdn.getID() == -1) {
        rdfYearWeek.clearField();
        rdfBatch.clearField();
        rdfRoom.clearField();
        txtWeightCorrection.clearField();
        rdfWeightCategory.clearField();
      }
    }

    // load client delivery note lines
    if (modifyMode) {
      // In modify mode the line and special-charge lists are loaded again from the server; the
      // finally blocks hand the list to the table even when the load failed, in which case it
      // receives null.
      ArrayList clientDnWizardList = null;
      try {
        clientDnWizardList = ProxyAppServer.getInstance().getPWBMgr().getAllClientDeliveryNoteLines(cdn.getID());

      } catch (Exception e) {
        ExceptionHandler.handle(e);
      } finally {
        clientDeliveryNoteLineTable.setClientDnWizardList(clientDnWizardList);
      }

      if (hasFaktModule) {
        ArrayList clientSpecChargesWizardList = null;
        try {
          clientSpecChargesWizardList = ProxyAppServer.getInstance().getPWBMgr().getAllClientDeliveryNoteSpecCharges(cdn.getID());

        } catch (Exception e) {
          ExceptionHandler.handle(e);
        } finally {
          clientDeliveryNoteSpecialChargesTable.setClientSpecChargesWizardList(clientSpecChargesWizardList);
        }
      }

      refreshWizardButton();
    }

    // Add mode starts a blank correction dated today with status 0 before anything is shown, so
    // the date field below shows today.
    if (addMode) {
      srfNoteNumber.setEnabled(false);
      srfNoteNumber.clearField();
      clearAllFields();
      cdn.setDeliveryDate(new Date(System.currentTimeMillis()));
      cdn.setStatus(0);
    }

    // Runs before the note number is shown, so the date field is locked or unlocked from the
    // corrected note already in its search field.
    enableDisableDeliveryDate();
    srfNoteNumber.setPersistentObject(cdn);

    // delivery note with status 1 - set background color of DN field to red
    if (cdn.getStatus() == 1) {
      srfNoteNumber.setEditorBackgroundColor(ABSStyleProperties.NEW_RED_COLOR);
    }
    else {
      srfNoteNumber.setEditorBackgroundColor(Color.WHITE);
    }

    rdfCorrectionDate.setDate(cdn.getDeliveryDate());
    rdfClosingDate.setDate(cdn.getClosingDate());
    // In add mode the customer of the note's batch takes priority over the note's own customer.
    if (cdn.getBatch() != null && cdn.getBatch().getCustomer() != null && addMode) {
      srfCustomer.setPersistentObject(cdn.getBatch().getCustomer());
    }
    else {
      srfCustomer.setPersistentObject(cdn.getCustomer());
    }

    // The customer can be chosen only in add mode with full access and when neither the note nor
    // its batch names a customer; for example, a note with a batch that has a customer keeps the
    // field disabled.
    boolean customerEnabled = fullAccess && addMode && ((cdn.getBatch() == null && cdn.getCustomer() == null)
        || (cdn.getBatch() != null && cdn.getBatch().getCustomer() == null && cdn.getCustomer() == null));
    srfCustomer.setEnabled(customerEnabled);

    // The customer's currency sets the price and amount fraction digits of the special charges
    // table; errors are only logged, so the table keeps its previous digits.
    if (srfCustomer.getPersistentObject() != null) {
      try {
        Currency cy = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(srfCustomer.getPersistentObject().getID());
        if (cy != null) {
          clientDeliveryNoteSpecialChargesTable.setPriceFractionDigits(cy.getDecimals());
          clientDeliveryNoteSpecialChargesTable.setAmountFractionDigits(cy.getInvoiceAmountDecimals());
        }
      } catch(Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, "");
      }
    }

    // refresh department combo box and client combo box
    actionCustomerSelected();

    // The residential settings are needed later for the room rules; when the customer does not
    // carry them they are fetched from the server, but they are not stored on the customer here.
    Customer cust = (Customer) srfCustomer.getPersistentObject();
    CustomerResidentialSettings crs = null;
    if (cust != null) {
      crs = cust.getCustomerResidentialSettings();
      if (crs == null) {
        crs = getResidentialSettingsForCustomer(cust);
      }
    }

    // The department of a resident client is taken from a freshly loaded department room. If the
    // load fails, the room already on the client is used, and a null room selects no department.
    if (cdn != null && cdn.getClient() != null && cdn.getClient() instanceof ClientResident) {
      DepartmentRoom dr = ((ClientResident) cdn.getClient()).getDepartmentRoom();
      try {
        if (dr != null) {
          dr = (DepartmentRoom) ProxyAppServer.getInstance().getPWBMgr().genericLoad(dr.getID(), DepartmentRoom.class);
          ((ClientResident) cdn.getClient()).setDepartmentRoom(dr);
        }

      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
      dr = ((ClientResident) cdn.getClient()).getDepartmentRoom();
      Department dep = dr != null ? dr.getDepartment() : null;
      cmbDepartment.refreshExtraObject(dep);
      cmbDepartment.setSelectedItem(dep);
    }
    else if (cdn != null && cdn.getClient() != null && cdn.getClient() instanceof ClientPrivatePerson) {
      Department dep = null;
      try {
        cdn.setClient((Client) ProxyAppServer.getInstance().getPWBMgr().getClient(cdn.getClient().getID()));
        // check if the client changed department
        dep = ((ClientPrivatePerson) cdn.getClient()).getDistributionPoint().getDepartment();

      } catch (Exception ex) {
        dep = null;
        ExceptionHandler.handle(ex);
      }

      cmbDepartment.refreshExtraObject(dep);
      cmbDepartment.setSelectedItem(dep);
    }
    // Refreshes the client list for the department just selected, so the client can be selected
    // next.
    actionDepartmentSelected();

    // refresh client combo box
    cmbClient.refreshExtraObject(cdn.getClient());
    cmbClient.setSelectedItem(cdn.getClient());
    actionClientSelected();

    // Outside add mode the batch fields show year, " / ", week and the batch number of the note's
    // batch.
    if (!addMode && cdn.getBatch() != null) {
      rdfYearWeek.setText(cdn.getBatch().getYear() + " / " + cdn.getBatch().getWeek());
      rdfBatch.setText(String.valueOf(cdn.getBatch().getBatchNumber()));
    }

    txtRemark.setText(cdn.getRemark());

    // Room rules: with customerClients 1 the room is blank; with 0 and a closing date the room
    // stored on the note is shown; with 0, no closing date and a resident client, the current room
    // of the resident's department room is shown; other values leave the field as it was.
    if (crs != null) {
      if ((crs.getCustomerClients() == 1)) {
        rdfRoom.setText("");
      }
      else if (crs.getCustomerClients() == 0
        && cdn.getClosingDate() != null) {
        rdfRoom.setText(cdn.getRoomNumber());
      }
      else if (crs.getCustomerClients() == 0
        && cdn.getClosingDate() == null
        && cdn.getClient() != null
        && cdn.getClient() instanceof ClientResident) {
        DepartmentRoom dr = ((ClientResident) cdn.getClient()).getDepartmentRoom();
        if (dr != null) {
          rdfRoom.setText(dr.getRoomNumber());
        }
      }
    }

    // The weighing category must be shown first, because redisplayGrossWeight reads the weighCateg
    // it sets.
    redisplayWeighingCategory(cdn);
    redisplayGrossWeight();

    // Lines are shown for stored notes; an ID of -1, or ID 0 in add mode, empties the table
    // instead.
    if (cdn.getID() != -1 && !(cdn.getID() == 0 && addMode)) {
      clientDeliveryNoteLineTable.populate(cdn.getClientDeliveryNoteLines());
    }
    else {
      clientDeliveryNoteLineTable.getTableModel().setDataArray(null);
    }

    clientDeliveryNoteLineTable.setCustomerAcceptsAllProducts(isCustomerAcceptAllProducts());
    clientDeliveryNoteLineTable.refreshPrintButton();

    if (hasFaktModule) {
      clientDeliveryNoteSpecialChargesTable.populate();
    }

    // Passes status and closing date to the line table so its correction rules follow the loaded
    // note.
    clientDeliveryNoteLineTable.setCorrectionParameters(cdn.getStatus(), cdn.getClosingDate());

    // The note's own business units are selected; with INTERNALCALC they are locked because they
    // came from the note.
    setBusinessUnits(cdn.getProcessBU(), cdn.getInternalProcessingBU(), cdn.getInvoiceBU());
    if (hasINTERNALCALC) {
      cmbProcessingBU.setEnabled(false);
      cmbInternalBU.setEnabled(false);
    }

    fromMapObjectToScreen = false;
  }

  /**
   * Passes the access level to the line table; the special charges table takes the parent form's
   * level when a parent form exists.
   */
  public void setAccessLevel(int accessLevel) {
    super.setAccessLevel(accessLevel);

    clientDeliveryNoteLineTable.setAccessLevel(accessLevel);
    if (hasFaktModule) {
      clientDeliveryNoteSpecialChargesTable.setAccessLevel(getParentDataEntryForm() != null ? getParentDataEntryForm().getAccessLevel() : accessLevel);
    }
    setDefaultControlsEnabled();
  }

  /**
   * Keeps the note number search usable after every access change, so notes can still be looked up
   * with limited access.
   */
  private void setDefaultControlsEnabled() {
    srfNoteNumber.setEnabled(true);
  }

  /**
   * Returns false without a customer or without residential settings; settings fetched from the
   * server are stored on the customer, so later calls skip the server.
   */
  private boolean isCustomerAcceptAllProducts() {
    Customer cust = (Customer) srfCustomer.getPersistentObject();
    if (cust == null) {
      return false;
    }
    CustomerResidentialSettings crs = cust.getCustomerResidentialSettings();
    if (crs == null) {
      crs = getResidentialSettingsForCustomer(cust);
      if (crs != null) {
        cust.setCustomerResidentialSettings(crs);
        return crs.isAcceptAllProducts();
      }
      else {
        return false;
      }
    }
    else {
      return crs.isAcceptAllProducts();
    }
  }

  /**
   * Writes the screen back into the note; creation data is filled only in add mode, while the
   * remark, route and lines are written in every mode.
   */
  protected void mapScreenToObject(obvatia.bl.PersistentObject po) {
    if (po == null) {
      return;
    }

    ClientDeliveryNote cdn = (ClientDeliveryNote) po;
    final boolean addMode = getMode() == 1;
    final boolean modifyMode = getMode() == 2;
    // The typed weight correction becomes the gross weight only in add or modify mode, and only
    // when the field is enabled and filled.
    if ((addMode || modifyMode) && txtWeightCorrection != null
      && txtWeightCorrection.isEnabled() && txtWeightCorrection.isFilled()) {
      cdn.setGrossWeight(Double.parseDouble(txtWeightCorrection.getText()));
    }

    // In add mode the fixed values of a correction are set: origin 8, status 0, tare 0, box 0 and
    // no invoice line; the invoice weight copies the gross weight set above, so that step must
    // come first.
    if (addMode) {
      cdn.setInvoiceBU(getInvoiceBUForWeight());
      cdn.setCreationDate(new Timestamp(System.currentTimeMillis()));
      cdn.setCreationUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
      if (rdfCorrectionDate.getSQLDate() != null) {
        cdn.setDeliveryDate(rdfCorrectionDate.getSQLDate());
      }
      if (srfCustomer.getSelectedCustomer() != null) {
        cdn.setCustomer(srfCustomer.getSelectedCustomer());
      }
      cdn.setClient((Client) cmbClient.getSelectedItem());
      cdn.setRoomNumber(rdfRoom.getText());
      cdn.setOrigin(8);
      cdn.setStatus(0);
      cdn.setWeighingCategory(weighCateg);
      cdn.setCorrectionClientDelNote((ClientDeliveryNote) srfCorrectionForNote.getPersistentObject());
      // With INTERNALCALC the processing business unit comes from the combo box; otherwise it is
      // taken from the corrected note or from the customer's activities.
      cdn.setProcessBU(hasINTERNALCALC ? (BusinessUnit) cmbProcessingBU.getSelectedItem() : findProcessingBusinessUnit());
      if (hasINTERNALCALC) {
        cdn.setInternalProcessingBU((BusinessUnit) cmbInternalBU.getSelectedItem());
      }
      cdn.setTareWeight(0.0);
      cdn.setWeightDecimals(getWeightDecimals());
      cdn.setBoxNumber(0);
      cdn.setInvoiceWeight(cdn.getGrossWeight());
      cdn.setInvoiceLine(null);
    }
    cdn.setRemark(txtRemark.getText());
    // Routes are refreshed from the current customer, date and client right before the route is
    // read, so the note gets the route of the first stop found.
    refreshRoutes();
    cdn.setRoute(cmbRoute.getSelectedItem() != null ? ((RouteStop) cmbRoute.getSelectedItem()).getRoute() : null);
    cdn.setClientDeliveryNoteLines(clientDeliveryNoteLineTable.getTableModel().getDataArray());
  }

  /**
   * Returns the processing business unit of the first customer activity whose processing,
   * invoicing or internal unit is the current business unit; for example, with current unit 5, an
   * activity with processing unit 3 and invoicing unit 5 yields unit 3. Returns null for no
   * customer, a failed load or no match.
   */
  private BusinessUnit getProcessingBusinessUnitFromCustomerActivities(Customer customer) {
    BusinessUnit processBu = null;
    if (customer == null) {
      return processBu;
    }

    ArrayList<CustomerActivities> custActivities = null;
    try {
      custActivities = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiesExtraInfo(customer.getID(), -1, true);
    }
    catch(Exception e) {
      // If loading fails, custActivities stays null and no process business unit is found.
      ExceptionHandler.handle(e);
    }
    if (custActivities == null) {
      return processBu;
    }

    for (Object activity : custActivities) {
      CustomerActivities ca = (CustomerActivities) activity;
      if (ca.getProcessBusinessUnit().getID() == ABSSettings.getCurrentBusinessUnit().getID()
          || ca.getInvoiceBusinessUnit().getID() == ABSSettings.getCurrentBusinessUnit().getID()
          || (ca.getInternalProcessingBU() != null && ca.getInternalProcessingBU().getID() == ABSSettings.getCurrentBusinessUnit().getID())) {
        processBu = ((CustomerActivities)activity).getProcessBusinessUnit();
        break;
      }
    }
    return processBu;
  }

  /**
   * Reloads the correction note from the server.
   *
   * @return PersistentObject reloaded from DB.
   */
  public obvatia.bl.PersistentObject load(long id) throws Exception {
    // Loads the note through the correction-specific server call and resets the remembered pair,
    // so the next corrected-note check goes to the server.
    ClientDeliveryNote cdn = ProxyAppServer.getInstance().getPWBMgr().getClientDeliveryNoteForCorrection(id);
    txtRemark.setText(cdn.getRemark());

    prevCorrectionNoteId = -1;
    prevCorrectedNoteId = -1;
    return cdn;
  }

  /**
   * Deletes the current note on the server by its ID.
   */
  public void remove() throws Exception {
    ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), obvatia.bl.pwb.ClientDeliveryNote.class);
  }

  /**
   * Updates the note first, then its special charges, which are sent only when the FAKT module is
   * present and the list is not empty; afterwards the client list is emptied, printing is disabled
   * and the remembered pair is reset.
   */
  public void store() throws Exception {
    ClientDeliveryNote po = (ClientDeliveryNote) getCurrentObject();

    ProxyAppServer.getInstance().getPWBMgr().updateClientDeliveryNote(po);

    if (hasFaktModule) {
      ArrayList specialCharges = clientDeliveryNoteSpecialChargesTable.getTableModel().getDataArray();
      if (specialCharges != null && specialCharges.size() > 0) {
        ProxyAppServer.getInstance().getPWBMgr().updateClientDeliveryNoteSpecCharge(po.getID(), specialCharges);
      }
    }

    cmbClient.removeAllItems();

    clientDeliveryNoteLineTable.getBtnPrintProcess().setEnabled(false);
    prevCorrectionNoteId = -1;
    prevCorrectedNoteId = -1;
  }

  /**
   * The batch must exist before the note that points to it, so an unsaved batch is created first;
   * then the note with its lines is added, its new ID is set, the special charges are added, and
   * the note is reloaded as the current object.
   */
  public void create() throws Exception {
    PersistentObject po = this.getCurrentObject();

    // A batch id of -1 means createBatchForCorrection built it but it has not been saved yet. If
    // saving fails, the error is shown and the note is not created.
    if (correctionBatch != null && correctionBatch.getID() == -1) {
      long correctionBatchID = -1;
      try {
        correctionBatchID = ProxyAppServer.getInstance().getPWBMgr().genericCreate(correctionBatch);
      } catch (Exception e) {
        ExceptionHandler.handle(e, res.getString("msgErrorCreatingBatch"));
        throw e;
      }
      correctionBatch.setID(correctionBatchID);
    }

    long id = ProxyAppServer.getInstance().getPWBMgr().addClientDeliveryNoteWithLines(po, true);
    po.setID(id);

    if (hasFaktModule && clientDeliveryNoteSpecialChargesTable != null) {
      ArrayList specialCharges = clientDeliveryNoteSpecialChargesTable.getTableModel().getDataArray();
      ProxyAppServer.getInstance().getPWBMgr().addClientDeliveryNoteSpecChargesList(specialCharges,(ClientDeliveryNote) po);
    }

    cmbClient.removeAllItems();

    clientDeliveryNoteLineTable.getBtnPrintProcess().setEnabled(false);
    prevCorrectionNoteId = -1;
    prevCorrectedNoteId = -1;

    currentObject = load(po.getID());
  }

  /**
   * Returns the WEIGHTDECIMALSMANUALINPUT setting, or 0 after a dialog when the setting cannot be
   * read.
   */
  private int getWeightDecimals() {
    int w = 0;
    try {
      w = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(" ").append("WEIGHTDECIMALSMANUALINPUT").toString());
      w = 0;
    }
    return w;
  }

  /**
   * Acts only when the restriction setting is 1: a chosen corrected note locks the correction date
   * to its delivery date; without one the date is editable only in add mode.
   */
  private void enableDisableDeliveryDate() {
    if (correctionTicketRestricSysSetting != 1) {
      return;
    }
    obvatia.bl.pwb.ClientDeliveryNote correctedNote = srfCorrectionForNote.getSelectedNote();
    if(correctedNote != null) {
      rdfCorrectionDate.setEnabled(false);
      rdfCorrectionDate.setDate(correctedNote.getDeliveryDate());
    }
    else {
      rdfCorrectionDate.setEnabled(getMode() == 1);
    }
  }

  /**
   * Returns true without asking the server in inquiry mode, when the restriction setting is not 1,
   * or when no corrected or correction note exists; otherwise the server's verification result
   * decides, and false means the corrected note field was cleared.
   */
  private boolean checkCorrectedNote() {
    if (getMode() == 3) {
      return true;
    }
    else if (correctionTicketRestricSysSetting != 1) {
      return true;
    }
    // retrieve currently selected correction and corrected notes
    obvatia.bl.pwb.ClientDeliveryNote correctedNote = srfCorrectionForNote.getSelectedNote();
    if (correctedNote == null) {
      return true;
    }
    ClientDeliveryNote correctionNote = (ClientDeliveryNote) getObject();
    if(correctionNote == null) {
      return true;
    }

    // check if we need to run verification
    long correctionNoteId = correctionNote.getID();
    long correctedNoteId = correctedNote.getID();
    // The same pair as the last check is accepted again without asking the server. The pair is
    // stored before the call; a server error clears the corrected note and the stored pair.
    if (correctionNoteId == prevCorrectionNoteId && correctedNoteId == prevCorrectedNoteId) {
      return true;
    }
    else {
      prevCorrectionNoteId = correctionNoteId;
      prevCorrectedNoteId = correctedNoteId;
    }

    // Result -2 asks for confirmation, -1 rejects a corrected note that is already invoiced, and
    // any other result accepts the pair.
    boolean clearCorrectedNoteNumber = false;
    try {
      int result = ProxyAppServer.getInstance().getPWBMgr().verifyCorrectedNote(correctionNoteId, correctedNoteId);
      switch(result)
      {
        default:
          break;

        case -2:
          int op = JOptionPane.showConfirmDialog(getParentComponentForMessageDialog(),
                                                 res.getString("msgCorrectedNote1") + "\n" + res.getString("msgCorrectedNote2"),
                                                 res.getString("msgWarning"),
                                                 JOptionPane.YES_NO_OPTION);

          // Choosing No, or closing the dialog, counts as a refusal and clears the corrected note.
          if (op != JOptionPane.YES_OPTION) {
            clearCorrectedNoteNumber = true;
          }
          break;

        case -1:
          JOptionPane.showMessageDialog(getParentComponentForMessageDialog(),
                                        res.getString("msgCorrectedNoteAlreadyInvoiced"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
          clearCorrectedNoteNumber = true;
          break;
      }
    }
    catch(Exception e) {
      // A failed verification is treated like a refusal, so the pair is not kept.
      ExceptionHandler.handle(e);
      clearCorrectedNoteNumber = true;
    }

    if (clearCorrectedNoteNumber) {
      srfCorrectionForNote.clearField();
      prevCorrectionNoteId = -1;
      prevCorrectedNoteId = -1;
    }
    return !clearCorrectedNoteNumber;
  }

  public void setParentComponentForMessageDialog(Component component) {
    parentComponentForMessageDialog = component;
  }

  /**
   * Falls back to this form when no owner was set.
   */
  protected Component getParentComponentForMessageDialog() {
    return (parentComponentForMessageDialog == null) ? this : parentComponentForMessageDialog;
  }

  /**
   * Entry point for callers that already hold the note to correct; runs the same steps as choosing
   * it in the search field and returns whether the check accepted it.
   */
  public boolean fillDataForCorrectedNote(ClientDeliveryNote cdnToCorrect) {
    srfCorrectionForNote.setPersistentObject(cdnToCorrect);
    return srfCorrectionForNoteAction();
  }

  /**
   * The check runs first because it may clear the field; the selection handler then reads the
   * field, so a rejected note in add mode leads to the branch that unlocks and clears the fields.
   */
  private boolean srfCorrectionForNoteAction() {
    boolean b = checkCorrectedNote();
    actionCorrectionClientDeliveryNoteNoteSelected();
    refreshWizardButton();
    enableDisableDeliveryDate();
    return b;
  }

  /**
   * Reads the settings and module flags, each with a fallback on failure, then builds the fields
   * and lays them out in rows; the business unit widgets and the special charges tab are created
   * only when their module is present.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");

    String weightUnit = "";
    try {
      weightUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(" ").append("WEIGHTUNIT").toString());
      weightUnit = "";
    }

    weightDecimals = getWeightDecimals();

    try {
      batchCodeUsage = ProxyAppServer.getInstance().getIntegerSettingValue("BATCHCODEUSAGE");
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(" ").append("BATCHCODEUSAGE").toString());
      batchCodeUsage = 0;
    }

    hasFaktModule = false;
    try {
      hasFaktModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAKT");
    } catch (Exception e) {
      hasFaktModule = false;
      ExceptionHandler.handleWithLogOnly(e, "FAKT");
    }

    batchCode = "";
    try {
      batchCode = ProxyAppServer.getInstance().getStringSettingValue("BATCHCODEALLOWED");
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(" ").append("BATCHCODEALLOWED").toString());
      batchCode = "";
    }

    // If the INTERNALCALC check fails, the flag keeps its previous value, which is false at first.
    try {
      hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    this.lblNoteNumber = new JLabel();
    lblNoteNumber.setText(res.getString("lblNoteNumber_Text"));

    this.srfNoteNumber = new JABSClientDelNoteSearchField();
    srfNoteNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // The note number search lists only origin 8 notes, the origin create stores, so only
    // corrections can be opened here.
    srfNoteNumber.setOriginToFilterFor(8);
    srfNoteNumber.setCustomerToFilterFor(null);
    // Limits the search to notes whose processing or invoicing business unit is the current one,
    // and also the internal unit when INTERNALCALC is present.
    if (hasINTERNALCALC) {
      srfNoteNumber.setFilterForProcessingOrInvoiceingOrInternalBU(ABSSettings.getCurrentBusinessUnit().getID());
    }
    else {
      srfNoteNumber.setFilterForProcessingOrInvoiceingBU(ABSSettings.getCurrentBusinessUnit().getID());
    }

    this.lblCorrectionDate = new JLabel();
    lblCorrectionDate.setText(res.getString("lblCorrectionForDate_Text"));

    this.rdfCorrectionDate = new JABSDateField();
    Dimension dim2 = ABSGridBagPanel.SHORT_FIELD;
    rdfCorrectionDate.setPreferredSize(dim2);
    rdfCorrectionDate.setNotNull(true);
    // Changing the date matters only in add mode, where it moves the correction batch and the
    // filters of the search fields.
    rdfCorrectionDate.addDateChangeListener(new DateChangeListener() {
        public void dateChanged(DateChangeEvent e) {
          if (getMode() == 1) {
            checkDeliveryDate();
          }
        }
      });
    lblCorrectionDate.setLabelFor(rdfCorrectionDate);

    this.lblClosingDate = new JLabel();
    lblClosingDate.setText(res.getString("lblClosingDate_Text"));

    this.rdfClosingDate = new JABSRedisplayDate(4);
    rdfClosingDate.setPreferredSize(dim2);
    lblClosingDate.setLabelFor(rdfClosingDate);

    this.lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));

    this.srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setNotNull(true);
    srfCustomer.setFilterForActive(Boolean.FALSE);
    srfCustomer.setFilterForActiveFlag(Boolean.FALSE);
    srfCustomer.setFilterForPWB(true);
    if (hasINTERNALCALC) {
      srfCustomer.setFilterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId(ABSSettings.getCurrentBusinessUnit().getID());
    }
    else {
      srfCustomer.setFilterForBusinessUnit(true);
    }
    srfCustomer.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          actionCustomerSelected();
          // actionCustomerSelected refreshes the department list and business units first;
          // checkCustomer then reloads the customer and updates the accept-all-products flag of
          // the line table.
          checkCustomer();  //need to preserve this order
        }
      });
    dim2 = ABSGridBagPanel.LONG_FIELD;
    srfCustomer.setPreferredSize(dim2);
    srfCustomer.getAccessibleContext().setAccessibleName(res.getString("lblCustomer_Text"));
    srfCustomer.setShowInstructions(true, getParentFrame(), false, "CorrectionTicket");

    this.lblYearWeek = new JLabel();
    lblYearWeek.setText(res.getString("lblYearWeek_Text"));

    this.rdfYearWeek = new JABSRedisplayField();
    rdfYearWeek.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblYearWeek.setLabelFor(rdfYearWeek);

    this.lblDepartment = new JLabel();
    lblDepartment.setText(res.getString("lblDepartment_Text"));

    this.cmbDepartment = DepartmentComboBox.createComboBox();
    cmbDepartment.setNotNull(true);
    cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbDepartment.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          actionDepartmentSelected();
        }
      });
    lblDepartment.setLabelFor(cmbDepartment);

    this.lblBatch = new JLabel();
    lblBatch.setText(res.getString("lblBatch_Text"));

    this.rdfBatch = new JABSRedisplayField();
    rdfBatch.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    this.lblClient = new JLabel();
    lblClient.setText(res.getString("lblClient_Text"));

    this.cmbClient = ClientComboBox.createComboBox();
    cmbClient.setNotNull(true);
    cmbClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbClient.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          actionClientSelected();
        }
      });
    lblClient.setLabelFor(cmbClient);

    this.lblRoom = new JLabel();
    lblRoom.setText(res.getString("lblRoom_Text"));

    this.rdfRoom = new JABSRedisplayField();
    rdfRoom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblRoom.setLabelFor(rdfRoom);

    this.lblRemark = new JLabel();
    lblRemark.setText(res.getString("lblRemark_Text"));

    this.txtRemark = new JABSStringTextField();
    txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // The remark is limited to 80 characters.
    txtRemark.setNoOfChars(80);
    lblRemark.setLabelFor(txtRemark);

    this.lblCorrectionForNote = new JLabel();
    lblCorrectionForNote.setText(res.getString("lblCorrectionForNote_Text"));

    this.srfCorrectionForNote = new JABSClientDelNoteSearchField();
    srfCorrectionForNote.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // The corrected note search excludes origin 8 notes and shows only notes with a closing date;
    // its delivery date filter starts from the date field and follows it through
    // checkDeliveryDate.
    srfCorrectionForNote.setNotOriginToFilterFor(8);
    srfCorrectionForNote.setClosingDateNotNullFilter(true);
    srfCorrectionForNote.setDeliveryDateFilter(this.rdfCorrectionDate.getSQLDate());
    srfCorrectionForNote.setNotNull(false);
    srfCorrectionForNote.setCustomerToFilterFor(null);
    if (hasINTERNALCALC) {
      srfCorrectionForNote.setFilterForProcessingOrInvoiceingOrInternalBU(ABSSettings.getCurrentBusinessUnit().getID());
    }
    else {
      srfCorrectionForNote.setFilterForProcessingOrInvoiceingBU(ABSSettings.getCurrentBusinessUnit().getID());
    }
    // Choosing a corrected note runs the check, copies its data, and updates the wizard button and
    // the date field.
    srfCorrectionForNote.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          srfCorrectionForNoteAction();
        }
      });

    this.lblWeightCategory = new JLabel();
    lblWeightCategory.setText(res.getString("lblWeighingCat_Text"));

    this.rdfWeightCategory = new JABSRedisplayField();
    rdfWeightCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblWeightCategory.setLabelFor(rdfWeightCategory);

    lblWeightCategory.setLabelFor(rdfWeightCategory);

    this.lblWeightCorrection = new JLabel();
    lblWeightCorrection.setText(res.getString("lblWeightCorrection_Text"));

    this.txtWeightCorrection = new JABSRealTextField(9, weightDecimals);
    txtWeightCorrection.setNotNull(false);
    txtWeightCorrection.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblWeightCorrection.setLabelFor(txtWeightCorrection);

    this.lblKg = new JLabel();
    lblKg.setText(weightUnit);

    this.cmbRoute = RouteComboBox.createComboBox(false);

    if (hasINTERNALCALC) {
      this.lblProcessingBU = new JLabel();
      lblProcessingBU.setText(res.getString("lblProcessingBU_Text"));
      this.lblInternalBU = new JLabel();
      lblInternalBU.setText(res.getString("lblInternalBU_Text"));
      this.cmbProcessingBU = new BusinessUnitComboBox();
      cmbProcessingBU.setNotNull(true);
      cmbProcessingBU.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
      cmbProcessingBU.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            actionProcessingBUSelected();
          }
        });
      lblProcessingBU.setLabelFor(cmbProcessingBU);
      this.cmbInternalBU = new BusinessUnitComboBox();
      cmbInternalBU.setNotNull(true);
      cmbInternalBU.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
      cmbInternalBU.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent e) {
            actionInternalBUSelected();
          }
        });
      lblInternalBU.setLabelFor(cmbInternalBU);
    }

    // Once the line table has rows, customer, department, client and the business unit combo boxes
    // are locked, so lines cannot be left on a note whose customer or client changed;
    // hasInternalCalc exposes the module flag to the table.
    this.clientDeliveryNoteLineTable = new ClientDeliveryNoteLineTableForCorrection(this) {
        public void tableChanged(TableModelEvent e) {
          super.tableChanged(e);
          if (tableModel.getRowCount() > 0) {
            srfCustomer.setEnabled(false);
            cmbDepartment.setEnabled(false);
            cmbClient.setEnabled(false);
            if (hasINTERNALCALC) {
              cmbProcessingBU.setEnabled(false);
              cmbInternalBU.setEnabled(false);
            }
          }
        }

        protected boolean hasInternalCalc() {
          return hasINTERNALCALC;
        }
      };
    clientDeliveryNoteLineTable.setPreferredSize(new Dimension(400, 250));

    if (hasFaktModule) {
      this.clientDeliveryNoteSpecialChargesTable = new ClientDeliveryNoteSpecChargeTableForCorrection(this);
      clientDeliveryNoteSpecialChargesTable.setPreferredSize(new Dimension(100, 200));
    }

    ABSGridBagPanel mainPanel = new ABSGridBagPanel();

    // idx is the current grid row; the idx++ on the last component of each row moves to the next
    // row, so the BU row lands below the weight row only when INTERNALCALC adds it.
    int idx = 1;
    mainPanel.addComponent(lblNoteNumber, idx, 1);
    mainPanel.addComponent(srfNoteNumber, idx, 2, 1, 1);
    mainPanel.addComponent(lblCorrectionDate, idx, 3, 1, 1);
    mainPanel.addComponent(rdfCorrectionDate, idx, 4, 1, 1);
    mainPanel.addComponent(lblClosingDate, idx, 5, 1, 1);
    mainPanel.addComponent(rdfClosingDate, idx++, 6, 1, 1);

    mainPanel.addComponent(lblCustomer, idx, 1, 1, 1);
    mainPanel.addFilledComponent(srfCustomer, idx, 2, 3, 1, 2);
    mainPanel.addComponent(lblYearWeek, idx, 5, 1, 1);
    mainPanel.addComponent(rdfYearWeek, idx++, 6, 1, 1);

    mainPanel.addComponent(lblDepartment, idx, 1, 1, 1);
    mainPanel.addFilledComponent(cmbDepartment, idx, 2, 3, 1, 2);
    mainPanel.addComponent(lblBatch, idx, 5, 1, 1);
    mainPanel.addComponent(rdfBatch, idx++, 6, 1, 1);

    mainPanel.addComponent(lblClient, idx, 1, 1, 1);
    mainPanel.addFilledComponent(cmbClient, idx, 2, 3, 1, 2);
    mainPanel.addComponent(lblRoom, idx, 5, 1, 1);
    mainPanel.addComponent(rdfRoom, idx++, 6, 1, 1);

    mainPanel.addComponent(lblRemark, idx, 1, 1, 1);
    mainPanel.addFilledComponent(txtRemark, idx, 2, 3, 1, 2);
    mainPanel.addComponent(lblCorrectionForNote, idx, 5, 1, 1);
    mainPanel.addComponent(srfCorrectionForNote, idx++, 6, 1, 1);

    mainPanel.addComponent(lblWeightCategory, idx, 1, 1, 1);
    mainPanel.addFilledComponent(rdfWeightCategory, idx, 2, 3, 1, 2);
    mainPanel.addComponent(lblWeightCorrection, idx, 5, 1, 1);
    mainPanel.addComponent(txtWeightCorrection, idx, 6, 1, 1);
    // The negative left inset pulls the weight unit label toward the weight field.
    mainPanel.addComponent(lblKg, idx++, 7, 1, 1, 17, 0, new Insets(0, -20, 0, 0));

    if (hasINTERNALCALC) {
      mainPanel.addComponent(lblProcessingBU, idx, 1, 1, 1);
      mainPanel.addComponent(cmbProcessingBU, idx, 2, 1, 1);
      mainPanel.addComponent(lblInternalBU, idx, 3, 1, 1);
      mainPanel.addComponent(cmbInternalBU, idx++, 4, 1, 1);
    }

    ABSGridBagPanel panelLines = new ABSGridBagPanel();
    panelLines.addFilledComponent(clientDeliveryNoteLineTable, 1, 1, 9, 3, 1);

    if (hasFaktModule) {
      panelSpecialCharges = new ABSGridBagPanel();
      panelSpecialCharges.addFilledComponent(clientDeliveryNoteSpecialChargesTable, 1, 1, 9, 3, 1);
    }

    // The products tab always exists; the special charges tab is added only with the FAKT module.
    tablesPanel= new JTabbedPane();
    tablesPanel.addTab(res.getString("tabProducts"), panelLines);
    if (hasFaktModule) {
      tablesPanel.addTab(res.getString("tabSpecialCharges"), panelSpecialCharges);
    }

    JPanel nPanel = new JPanel(new BorderLayout());
    nPanel.add(mainPanel, BorderLayout.WEST);

    this.setLayout(new BorderLayout());
    add(nPanel, BorderLayout.NORTH);
    add(tablesPanel, BorderLayout.CENTER);

    // The line table supplies the print button, which sits at the bottom right of the form.
    JPanel panelPrint = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton button = clientDeliveryNoteLineTable.createPrintButton();
    panelPrint.setPreferredSize(new Dimension(400, 40));
    panelPrint.add(button);
    this.add(panelPrint, BorderLayout.SOUTH);
  }

  /**
   * Building the form is left entirely to initialize.
   */
  protected void jbInit() {
    initialize();

  }

  /**
   * With a customer chosen, the correction batch is looked up again for the new year and week; the
   * customer and corrected note filters then follow the new date.
   */
  private void checkDeliveryDate() {
    Date dateSelected = rdfCorrectionDate.getSQLDate();
    if (srfCustomer != null && srfCustomer.getPersistentObject() != null) {
      refreshBatchYearWeek();
    }
    if (srfCustomer != null) {
      srfCustomer.setFilterForActiveOnSpecificDate(dateSelected);
    }
    if (srfCorrectionForNote != null) {
      srfCorrectionForNote.setDeliveryDateFilter(dateSelected);
    }
  }

  /**
   * Replaces the chosen customer with a freshly loaded copy, so residential settings and other
   * data come from the server, then updates the line table's accept-all-products flag.
   */
  private void checkCustomer() {
    // reload the selected customer from the server
    if(srfCustomer.getSelectedCustomer() != null) {
      try {
        srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(srfCustomer.getSelectedCustomer().getID(), Customer.class));

      } catch(Exception ex){
        ExceptionHandler.handle(ex);
      }
    }
    clientDeliveryNoteLineTable.setCustomerAcceptsAllProducts(isCustomerAcceptAllProducts());
  }

  /**
   * Returns null without a message when the customer has no residential settings; other errors
   * show a dialog and also return null.
   */
  private CustomerResidentialSettings getResidentialSettingsForCustomer(Customer c) {
    CustomerResidentialSettings crs = null;
    try {
      crs = ProxyAppServer.getInstance().getPWBMgr().getCustomerResidentialSettings(c.getID());
    } catch (NoDataFoundException e) {
      // CustomerResidentialSettings not found
    } catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
    }
    return crs;
  }

  /**
   * Beyond the base checks, the corrected note is reloaded and the correction must not make its
   * gross weight negative; for example, a corrected gross weight of 12.5 with a correction of -15
   * gives -2.5 and is rejected. If the reload fails, the note held in the search field is used.
   */
  protected boolean validateObject() {
    boolean ret = super.validateObject();
    if (!ret) {
      return false;
    }

    ClientDeliveryNote cdn = (ClientDeliveryNote) getObject();
    obvatia.bl.pwb.ClientDeliveryNote correctedDn = (obvatia.bl.pwb.ClientDeliveryNote) srfCorrectionForNote.getPersistentObject();
    // retrieve corrected note from database (for synchronization purposes)
    if (correctedDn == null) {
      return true;
    }

    try {
      correctedDn = (obvatia.bl.pwb.ClientDeliveryNote) ProxyAppServer.getInstance().getPWBMgr().genericLoad(correctedDn.getID(), obvatia.bl.pwb.ClientDeliveryNote.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    if (cdn != null &&
      txtWeightCorrection.isEnabled() &&
      correctedDn != null &&
      txtWeightCorrection.isFilled() &&
      Double.parseDouble(txtWeightCorrection.getText())+ correctedDn.getGrossWeight() < 0)
    {
      JOptionPane.showMessageDialog(getParentComponentForMessageDialog(),
                                    res.getString("msgGrossWeightPositive"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  /**
   * Without full access every listed field is disabled whatever the argument; the weighing
   * category field is always disabled, and the weight correction field is not touched here.
   */
  public void enableComponents(boolean enabled) {
    if (this.getAccessLevel() != 0) {
      enabled = false;
    }

    rdfWeightCategory.setEnabled(false);
    rdfCorrectionDate.setEnabled(enabled);
    srfCustomer.setEnabled(enabled);
    cmbDepartment.setEnabled(enabled);
    cmbClient.setEnabled(enabled);
    srfCorrectionForNote.setEnabled(enabled);

    if (hasINTERNALCALC) {
      cmbProcessingBU.setEnabled(enabled);
      cmbInternalBU.setEnabled(enabled);
    }
  }

  /**
   * Clears the category first, so without a customer weighCateg stays null; in add mode a note
   * without a category gets the customer's residential category for the correction date from the
   * server, otherwise the note's own category is used.
   */
  private void redisplayWeighingCategory(ClientDeliveryNote cdn) {
    final boolean addMode = getMode() == 1;
    rdfWeightCategory.clearField();
    weighCateg = null;
    if (srfCustomer.getPersistentObject() == null) {
      return;
    }

    Customer cust = (Customer) srfCustomer.getPersistentObject();
    WeighingCategory wc = null;
    if (addMode && cdn.getWeighingCategory() == null) {
      try {
        wc = ProxyAppServer.getInstance().getContractMgr().getResidentialWeighingCategory(cust.getID(), ABSUtil.fromDateToLong(rdfCorrectionDate.getSQLDate()));

      } catch (Exception ex) {
        ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorWeighingCategory"));
        wc = null;
      }

    }
    else {
      wc = cdn.getWeighingCategory();
    }

    weighCateg = wc;
    if (wc != null) {
      DescriptionObject dObj = wc.getDescription(ABSSettings.getCurrentLanguage());
      // Shows the category code with its description in the current language, or an empty
      // description when none exists for that language.
      rdfWeightCategory.setText(wc.getCode(), (dObj == null ? "" : dObj.getDescription()));
    }
    // This method only enables the weight field, in add mode with a category; disabling it is left
    // to redisplayGrossWeight.
    if (addMode && wc != null) {
      txtWeightCorrection.setEnabled(true);
    }
  }

  /**
   * With a customer, the department list is refreshed, and in add mode the weighing category is
   * looked up again through a blank note so the server is asked; without a customer, the
   * department and client chain is cleared and, with INTERNALCALC, the business units reset to the
   * current one for invoicing only.
   */
  private void actionCustomerSelected() {
    if (srfCustomer.getPersistentObject() != null) {
      cmbDepartment.refreshConsiderAllocationMethod(srfCustomer.getPersistentObject().getID(), true, false, true);
      if (getMode() == 1) {
        redisplayWeighingCategory(new ClientDeliveryNote());
      }
    }
    else {
      cmbDepartment.removeAllItems();
      cmbDepartment.setSelectedItem(null);
      actionDepartmentSelected();
      // no customer is selected, set default business unit
      if (hasINTERNALCALC) {
        cmbProcessingBU.removeAllItems();
        cmbInternalBU.removeAllItems();
        setBusinessUnits(null,null, ABSSettings.getCurrentBusinessUnit());
      }
    }
    Customer customer = srfCustomer.getSelectedCustomer();
    // Business units are derived from the customer only with INTERNALCALC, no corrected note and
    // outside mapObjectToScreen; the current business unit is the default, overridden by the first
    // customer activity, whose internal unit is used only when it has one.
    if (hasINTERNALCALC && customer != null && srfCorrectionForNote.getSelectedNote() == null && !fromMapObjectToScreen) {
      processBu = ABSSettings.getCurrentBusinessUnit();
      internalBu = ABSSettings.getCurrentBusinessUnit();
      invoiceBu = ABSSettings.getCurrentBusinessUnit();
      ArrayList<CustomerActivities> custActivities = null;
      try {
        custActivities = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiesExtraInfo(customer.getID(), -1, true);
      }
      catch(Exception e) {
        ExceptionHandler.handle(e);
      }
      if (custActivities != null && custActivities.size() > 0) {
        CustomerActivities ca = custActivities.get(0);
        processBu = ca.getProcessBusinessUnit();
        if (ca.getInternalProcessingBU() != null) {
          internalBu = ca.getInternalProcessingBU();
        }
        invoiceBu = ca.getInvoiceBusinessUnit();
      }
      ClientDeliveryNote cdn = (ClientDeliveryNote)getObject();
      cdn.setInternalProcessingBU(internalBu);
      cdn.setProcessBU(processBu);
      cdn.setInvoiceBU(invoiceBu);

      // With more than one activity each combo box is refilled and stays enabled only if it then
      // lists more than one entry; for example, three activities sharing one processing unit leave
      // the processing combo box disabled.
      if (custActivities != null && custActivities.size() > 1) {
        cmbProcessingBU.setEnabled(true);
        cmbProcessingBU.refreshProcessingBUsFromCustomerActivities(customer.getID(), -1, true);
        if (cmbProcessingBU.getDataArray() == null || cmbProcessingBU.getDataArray().size() <= 1) {
          cmbProcessingBU.setEnabled(false);
        }

        cmbInternalBU.setEnabled(true);
        cmbInternalBU.refreshInternalBUsFromCustomerActivities(customer.getID(), processBu.getID(), true);
        if (cmbInternalBU.getDataArray() == null || cmbInternalBU.getDataArray().size() <= 1) {
          cmbInternalBU.setEnabled(false);
        }
      }
      else {
        cmbProcessingBU.setEnabled(false);
        cmbInternalBU.setEnabled(false);
      }

      setBusinessUnits(processBu, internalBu, invoiceBu);
      // The correction batch depends on the processing business unit, so it is looked up again.
      refreshBatchYearWeek(); // because of processBu
    }
    else if (!hasINTERNALCALC && customer != null) {
      ClientDeliveryNote cdn = (ClientDeliveryNote)getObject();
      if (cdn.getProcessBU() == null) {
        tryToSetProcessingBusinessUnit(cdn);
        refreshBatchYearWeek(); // because of processBU
      }
    }
    // The line table receives the customer and, with INTERNALCALC, the business units, then
    // refreshes its toolbar.
    clientDeliveryNoteLineTable.setCustomerParam((Customer) srfCustomer.getPersistentObject());
    if (hasINTERNALCALC) {
      clientDeliveryNoteLineTable.setBUs(processBu, internalBu);
    }
    clientDeliveryNoteLineTable.refreshToolbar();
  }

  /**
   * Fills the client list for the chosen department; without residential settings it returns
   * before the line table's department is updated.
   */
  private void actionDepartmentSelected() {
    if (cmbDepartment.getSelectedItem() != null) {
      Customer cust = (Customer) srfCustomer.getPersistentObject();
      CustomerResidentialSettings crs = null;
      if (cust != null) {
        crs = cust.getCustomerResidentialSettings();
        if (crs == null) {
          crs = getResidentialSettingsForCustomer(cust);
        }
      }
      if (crs == null) {
        return;
      }
      // The client list depends on the department, the customerClients value of the residential
      // settings and the correction date.
      cmbClient.refreshForDepartment(((Department) cmbDepartment.getSelectedItem()).getID(), crs.getCustomerClients(), rdfCorrectionDate.getSQLDate());
    }
    else {
      // Without a department the client list is emptied and the client handler runs, which clears
      // the room field.
      cmbClient.removeAllItems();
      cmbClient.setSelectedItem(null);
      actionClientSelected();
    }
    clientDeliveryNoteLineTable.setDepartmentParam((Department) cmbDepartment.getSelectedItem());
    clientDeliveryNoteLineTable.refreshToolbar();
  }

  /**
   * In add mode, choosing a corrected note copies its customer, department, client, business units
   * and weighing category, then locks those fields. The note is reloaded first, so the copied
   * values match the server. If nothing is chosen in add mode, the reset branch below unlocks and
   * clears those fields.
   */
  private void actionCorrectionClientDeliveryNoteNoteSelected() {
    ClientDeliveryNote obj = (ClientDeliveryNote) srfCorrectionForNote.getPersistentObject();
    // Outside add mode an empty field means nothing to copy or reset.
    if (obj == null && getMode() != 1) {
      return;
    }

    // retrieve corrected note from database (for synchronization purposes)
    try {
      if (obj != null) {
        obj = (ClientDeliveryNote) ProxyAppServer.getInstance().getPWBMgr().genericLoad(obj.getID(), ClientDeliveryNote.class);
      }
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    CustomerResidentialSettings crs = null;
    if(obj != null && obj.getCustomer() != null) {
      crs = obj.getCustomer().getCustomerResidentialSettings();
      if (crs == null) {
        crs = getResidentialSettingsForCustomer(obj.getCustomer());
      }
      // The residential settings are stored on the corrected note's customer, so the handlers
      // below find them without asking the server.
      obj.getCustomer().setCustomerResidentialSettings(crs);
    }

    if (getMode() == 1 && obj != null) {
      srfCustomer.setPersistentObject(obj.getCustomer());
      srfCustomer.setEnabled(false);
      // Customer, department and client are set in the same order as in mapObjectToScreen, each
      // followed by its handler, because each refresh depends on the previous selection.
      actionCustomerSelected();

      updateDepartmentCombo(obj);
      cmbDepartment.setEnabled(false);
      actionDepartmentSelected();

      cmbClient.refreshExtraObject(obj.getClient());
      cmbClient.setSelectedItem(obj.getClient());
      actionClientSelected();
      cmbClient.setEnabled(false);

      ClientDeliveryNote cdn = (ClientDeliveryNote) getObject();
      cdn.setInvoiceBU(obj.getInvoiceBU());
      // When the corrected note has no internal business unit, the current one is used.
      cdn.setInternalProcessingBU((obj.getInternalProcessingBU() != null ? obj.getInternalProcessingBU() : ABSSettings.getCurrentBusinessUnit()));
      cdn.setProcessBU(obj.getProcessBU());

      setBusinessUnits(cdn.getProcessBU(), cdn.getInternalProcessingBU(), cdn.getInvoiceBU());
      if (hasINTERNALCALC) {
        cmbProcessingBU.setEnabled(false);
        cmbInternalBU.setEnabled(false);
      }

      // The category comes from the corrected note; in add mode a note without one makes
      // redisplayWeighingCategory ask the server.
      redisplayWeighingCategory(obj);
    }
    // Clearing the corrected note in add mode unlocks and empties the copied fields and resets the
    // correction date to today.
    if(getMode() == 1 && obj == null) {
      rdfClosingDate.setDate(null);
      srfCustomer.setEnabled(true);
      cmbDepartment.setEnabled(true);
      cmbDepartment.removeAllItems();
      cmbClient.setEnabled(true);
      cmbClient.removeAllItems();
      rdfYearWeek.setText("");
      rdfCorrectionDate.setDate(new Date(System.currentTimeMillis()));
      if (hasINTERNALCALC) {
        cmbProcessingBU.setEnabled(true);
        cmbInternalBU.setEnabled(true);
      }
    }
  }

  /**
   * Selects the department of the corrected note's client: for a resident, the department of the
   * reloaded department room; for a private person, the department of the reloaded client's
   * distribution point, or none if loading fails.
   */
  private void updateDepartmentCombo(ClientDeliveryNote obj) {
    if (obj != null && obj.getClient() != null && obj.getClient() instanceof ClientResident) {
      DepartmentRoom dr = ((ClientResident) obj.getClient()).getDepartmentRoom();
      try {
        dr = (DepartmentRoom) ProxyAppServer.getInstance().getPWBMgr().genericLoad(dr.getID(), DepartmentRoom.class);
        ((ClientResident) obj.getClient()).setDepartmentRoom(dr);

      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
      cmbDepartment.refreshExtraObject(((ClientResident) obj.getClient()).getDepartmentRoom().getDepartment());
      cmbDepartment.setSelectedItem(((ClientResident) obj.getClient()).getDepartmentRoom().getDepartment());
    }
    else if (obj != null && obj.getClient() != null && obj.getClient() instanceof ClientPrivatePerson) {
      Department dep = null;
      try {
        obj.setClient((Client) ProxyAppServer.getInstance().getPWBMgr().getClient(obj.getClient().getID()));
        // check if the client changed department
        dep = ((ClientPrivatePerson) obj.getClient()).getDistributionPoint().getDepartment();

      } catch (Exception ex) {
        dep = null;
        ExceptionHandler.handle(ex);
      }
      cmbDepartment.refreshExtraObject(dep);
      cmbDepartment.setSelectedItem(dep);
    }
  }

  /**
   * Does nothing when no note is in the number field; otherwise the weight correction is editable
   * only outside inquiry mode, with full access, without a closing date and when the category text
   * is neither null nor a single space.
   */
  public void enableTxtWeight() {
    ClientDeliveryNote obj = (ClientDeliveryNote) srfNoteNumber.getPersistentObject();
    boolean fullAccess = this.getAccessLevel() == 0;
    if (obj != null) {
      txtWeightCorrection.setEnabled(getMode() != 3 && fullAccess && obj.getClosingDate() == null && !(rdfWeightCategory.getText() == null) && !rdfWeightCategory.getText().equals(" "));
    }
  }

  /**
   * Cache keys for getBatchForCorrection: the plant decides when the CORRECTIONBATCH setting is
   * read again, and business unit, year and week decide when the batch query runs again.
   */
  private long previousPlantId = -1;
  private long prevBusinessUnitId = -1;
  private int prevWeek = -1;
  private int prevYear = -1;

  /**
   * A null business unit falls back to the current one; the unit and its plant are loaded when
   * incomplete. Because the cache returns the field, a batch built by createBatchForCorrection for
   * the same year, week and unit is returned by later calls until one of those keys changes.
   */
  protected Batch getBatchForCorrection(BusinessUnit businessUnit) {
    if (businessUnit == null) {
      return getBatchForCorrection(ABSSettings.getCurrentBusinessUnit());
    }
    System.out.println("businessUnit=" + businessUnit.getID());
    if (businessUnit.getPlant() == null) {
      try {
        businessUnit = (BusinessUnit)ProxyAppServer.getInstance().getPlantMgr().genericLoad(businessUnit.getID(), businessUnit.getClass());
      }
      catch(Exception e) {
        ExceptionHandler.handle(e);
      }
    }
    if (businessUnit.getPlant().getID() != previousPlantId) {
      if (businessUnit.getPlant().getCode() == null || "".equals(businessUnit.getPlant().getCode())) {
        try {
          businessUnit.setPlant((Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(businessUnit.getPlant().getID(), businessUnit.getPlant().getClass()));
        }
        catch(Exception e) {
          ExceptionHandler.handle(e);
        }
      }
      correctionBatchnumber = 9999;
      try {
        Object obj = ProxyAppServer.getInstance().getSettingValueNoMsg(businessUnit.getPlant(), "CORRECTIONBATCH");
        correctionBatchnumber = (obj != null) ? (Integer) obj : 9999;
      } catch (Exception e) {
        ExceptionHandler.handleWithDialog(e, new StringBuilder().append(res.getString("msgErrSystemSetting")).append(" ").append("CORRECTIONBATCH").toString());
        correctionBatchnumber = 9999;
      }
      previousPlantId = businessUnit.getPlant().getID();
    }
    // Year and week come from the week-based calendar of the correction date, so a date near the
    // turn of a year may belong to the week of the other year.
    int year = ABSUtil.getYearNumberOfWeek(rdfCorrectionDate.getSQLDate());
    int week = ABSUtil.getWeekNumber(rdfCorrectionDate.getSQLDate());

    // The batch is looked up by number, year, week, business unit and status 4, and the first
    // match is taken; a result of null is also kept for these keys.
    if (year != prevYear || week != prevWeek || businessUnit.getID() != prevBusinessUnitId) {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("batchNumber", 1, String.valueOf(correctionBatchnumber), 9);
      sc.addCondition("year", 1, Integer.valueOf(year), 9);
      sc.addCondition("week", 1, Integer.valueOf(week), 9);
      sc.addCondition("businessUnit", 1, Long.valueOf(businessUnit.getID()), 9);
      sc.addCondition("status", 1, Integer.valueOf(4), 9);

      ArrayList batches = null;
      try {
        batches = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, Batch.class);

      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
      Batch correctionBatch = null;
      if (batches != null && batches.size() > 0) {
        correctionBatch = (Batch) batches.get(0);
      }
      this.correctionBatch = correctionBatch;
      this.prevYear = year;
      this.prevWeek = week;
      this.prevBusinessUnitId = businessUnit.getID();
    }
    return this.correctionBatch;
  }

  /**
   * Builds an unsaved batch with ID -1 for the correction date, with origin 8, status 4, closed
   * now by the current user and with no customer; nothing happens when the date is empty.
   */
  protected void createBatchForCorrection(BusinessUnit businessUnit) {
    if(rdfCorrectionDate.getSQLDate() == null) {
      return;
    }

    int day = ABSUtil.getABSDayOfWeek(rdfCorrectionDate.getSQLDate());
    correctionBatch = new Batch(-1);
    correctionBatch.setBusinessUnit(businessUnit);
    correctionBatch.setYear(ABSUtil.getYearNumberOfWeek(rdfCorrectionDate.getSQLDate()));
    correctionBatch.setWeek(ABSUtil.getWeekNumber(rdfCorrectionDate.getSQLDate()));
    correctionBatch.setBatchNumber(correctionBatchnumber);

    // Batch code examples with batchCode "XY9": usage 0 gives null, usage 2 or -2 gives "XY", and
    // any other usage gives "X"; a code shorter than the length needed gives null.
    if (batchCodeUsage == 0) {
      correctionBatch.setBatchCode(null);
    }
    else if (batchCodeUsage == 2 || batchCodeUsage == -2) {
      correctionBatch.setBatchCode((batchCode.length() >= 2 ? batchCode.substring(0, 2) : null));
    }
    else {
      correctionBatch.setBatchCode((batchCode.length() >= 1 ? batchCode.substring(0, 1) : null));
    }

    correctionBatch.setDay(new Day(day));
    correctionBatch.setBatchDate(rdfCorrectionDate.getSQLDate());
    correctionBatch.setOrigin(8);
    correctionBatch.setStatus(4);
    correctionBatch.setExtrahandling(false);
    correctionBatch.setBulkMasterBatch(null);
    correctionBatch.setClosingDate(new Date(System.currentTimeMillis()));
    correctionBatch.setClosingUser(getCurrentSystemUser());
    correctionBatch.setCustomer(null);
    try {
      correctionBatch.setBatchColor(ProxyAppServer.getInstance().getPWBMgr().getNextBatchColor());
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    correctionBatch.setEmployee(null);
    correctionBatch.setRoute(null);
    correctionBatch.setDirectInvoiceTimestamp(null);
    correctionBatch.setSystemUserID(getCurrentSystemUser().getID());
    correctionBatch.setTimestamp(new Timestamp(System.currentTimeMillis()));
  }

  /**
   * Loads the profile of the logged-in user; returns null after reporting a failed load.
   */
  protected SysUserProfile getCurrentSystemUser() {
    SysUserProfile user = null;

    try {
      user = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    return user;
  }

  /**
   * Prefers the processing business unit of the corrected note and falls back to the customer's
   * activities; returns null when neither yields one.
   */
  private BusinessUnit findProcessingBusinessUnit() {
    BusinessUnit bu = null;
    ClientDeliveryNote correctedDn = (ClientDeliveryNote) srfCorrectionForNote.getPersistentObject();
    if (bu == null && correctedDn != null) {
      bu = correctedDn.getProcessBU();
    }
    Customer cust = srfCustomer.getSelectedCustomer();
    if (bu == null && cust != null) {
      bu = getProcessingBusinessUnitFromCustomerActivities(cust);
    }
    return bu;
  }

  /**
   * Keeps an existing processing business unit and otherwise stores the one found, which may be
   * null.
   */
  private void tryToSetProcessingBusinessUnit(ClientDeliveryNote cdn) {
    BusinessUnit bu = cdn.getProcessBU() == null ? findProcessingBusinessUnit() : cdn.getProcessBU();
    cdn.setProcessBU(bu);
  }

  /**
   * Makes sure the note has a processing business unit, finds the correction batch or builds one,
   * attaches it to the note and shows its year, week and number.
   */
  private void refreshBatchYearWeek() {
    ClientDeliveryNote cdn = (ClientDeliveryNote) getObject();
    if (cdn.getProcessBU() == null) {
      tryToSetProcessingBusinessUnit(cdn);
    }
    if (this.getBatchForCorrection(cdn.getProcessBU()) == null) {
      this.createBatchForCorrection(cdn.getProcessBU());
    }
    cdn.setBatch(this.correctionBatch);
    if (cdn.getBatch() != null) {
      rdfYearWeek.setText(cdn.getBatch().getYear() + " / " + cdn.getBatch().getWeek());
      rdfBatch.setText(String.valueOf(cdn.getBatch().getBatchNumber()));
    }
  }

  /**
   * Called when the note lines table changes; once lines exist, the corrected note
   * and the weight correction can no longer be edited.
   */
  public void clientDeliveryNoteLinesTableChanged() {
    int rec = clientDeliveryNoteLineTable.getTableModel().getRowCount();

    // Enter moves to the next row; once lines exist, finishing an edit no longer moves to the next
    // row.
    clientDeliveryNoteLineTable.getTable().setNextRowOnEnter(true);

    if (rec > 0) {
      srfCorrectionForNote.setEnabled(false);
      txtWeightCorrection.setEnabled(false);
      clientDeliveryNoteLineTable.getTable().setNextRowWhenStopEdit(false);
    }
    else {
      // With no lines the corrected note can be chosen again, but only outside inquiry mode and
      // with full access.
      srfCorrectionForNote.setEnabled(getMode() != 3 && this.getAccessLevel() == 0);
    }
  }

  /**
   * Shows the room for the selected client using the same rules as mapObjectToScreen, reading the
   * client from the combo box, then passes the client to the line table.
   */
  public void actionClientSelected() {
    Client client = (Client) cmbClient.getSelectedItem();
    Customer cust = (Customer) srfCustomer.getPersistentObject();
    ClientDeliveryNote cdn = (ClientDeliveryNote) getObject();

    if (client != null) {
      CustomerResidentialSettings crs = null;
      if (cust != null) {
        crs = cust.getCustomerResidentialSettings();
        if (crs == null) {
          crs = getResidentialSettingsForCustomer(cust);
        }
      }
      if (crs != null) {
        if (crs.getCustomerClients() == 1) {
          rdfRoom.setText("");
        }
        else if (crs.getCustomerClients() == 0 &&
                 cdn.getClosingDate() != null) {
          rdfRoom.setText(cdn.getRoomNumber());
        }
        else if (crs.getCustomerClients() == 0 &&
                 cdn.getClosingDate() == null && client instanceof ClientResident) {
          DepartmentRoom dr = ((ClientResident) client).getDepartmentRoom();
          if (dr != null) {
            rdfRoom.setText(dr.getRoomNumber());
          }
        }
      }
    }
    else {
      rdfRoom.clearField();
    }
    clientDeliveryNoteLineTable.setClientParam((Client) cmbClient.getSelectedItem());
    clientDeliveryNoteLineTable.refreshToolbar();
  }

  /**
   * Picks the invoice business unit in this order: from the weighing category on the server, else
   * from the first note line, else from customer, processing and internal unit on the server;
   * returns null when none applies or a lookup fails.
   */
  private BusinessUnit getInvoiceBUForWeight() {
    BusinessUnit bu = null;
    if(weighCateg != null) {
      // the weighing category on the note determines the invoice business unit
      try {
        bu = ProxyAppServer.getInstance().getPWBMgr().getInvoiceBusinessUnit(weighCateg);
      } catch (Exception ex) {
        ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorInvoiceBUWeighingCategory"));
        bu = null;
      }
    }
    else {
      ClientDeliveryNote cdn = (ClientDeliveryNote)getObject();
      if(cdn.getClientDeliveryNoteLines() != null && cdn.getClientDeliveryNoteLines().size() > 0){
        ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) cdn.getClientDeliveryNoteLines().get(0);
        bu = cdnl.getInvoiceBusinessUnit();
      }
      // if there are no lines, try to determine invoice BU
      else if (cdn.getCustomer() != null && processBu != null && internalBu != null) {
        try {
          bu = ProxyAppServer.getInstance().getPlantMgr().getInvoiceBusinessUnitByProcessingAndInternalBUs(cdn.getCustomer().getID(), processBu.getID(), internalBu.getID());
        } catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorInvoiceBUWeighingCategory"));
          bu = null;
        }
      }
    }
    return bu;
  }

  /**
   * The correction wizard is available only with full access to the line table and a corrected
   * note chosen.
   */
  public void refreshWizardButton() {
    clientDeliveryNoteLineTable.getBtnCorrectionWizard().setEnabled(clientDeliveryNoteLineTable.getAccessLevel() == 0 && srfCorrectionForNote.getPersistentObject() != null);
  }

  /**
   * Returns 0 when no corrected note is chosen.
   */
  public long getCorrectedNoteNumberID(){
    if (srfCorrectionForNote.getPersistentObject() != null){
      return srfCorrectionForNote.getPersistentObject().getID();
    }
    else{
      return 0;
    }
  }

  public ClientDeliveryNoteSpecChargeTableForCorrection getClientDeliveryNoteSpecialChargesTable() {
    return clientDeliveryNoteSpecialChargesTable;
  }

  public ClientDeliveryNoteLineTableForCorrection getClientDeliveryNoteLineTable() {
    return clientDeliveryNoteLineTable;
  }

  public JABSCustomerSearchField getSrfCustomer() {
    return srfCustomer;
  }

  public JABSClientDelNoteSearchField getSrfNoteNumber() {
    return srfNoteNumber;
  }

  public ClientComboBox getCmbClient() {
    return cmbClient;
  }

  /**
   * Without a category the weight is cleared, optional and disabled; with one it is required and
   * shows the gross weight. A note without a weighing timestamp is editable with full access, no
   * closing date and outside inquiry mode; a weighed note is editable only when no scale opens,
   * and a failed open counts as attached.
   */
  private void redisplayGrossWeight() {
    ClientDeliveryNote cdn = (ClientDeliveryNote) getObject();

    final boolean addMode = getMode() == 1;
    int accessLevel = getAccessLevel();
    boolean fullAccess = accessLevel == 0;

    if (weighCateg == null) {
      txtWeightCorrection.setNotNull(false);
      txtWeightCorrection.clearField();
      txtWeightCorrection.setEnabled(false);
    }
    else {
      txtWeightCorrection.setNotNull(true);
      txtWeightCorrection.setValue(((ClientDeliveryNote) getObject()).getGrossWeight());

      if (cdn.getWeighingTimestamp() == null) {
        txtWeightCorrection.setValue(cdn.getGrossWeight());
        txtWeightCorrection.setEnabled(fullAccess && ((ClientDeliveryNote) getObject()).getClosingDate() == null && getMode() != 3);
      }
      else {
        boolean weighingScaleAttached = true;
        try {
          WeighingScale ws = ABSSettings.getInstance().openWeighingScale();
          if (ws != null) {
            weighingScaleAttached = true;
          }
          else {
            weighingScaleAttached = false;
          }
        }
        catch (Exception ce) {
          weighingScaleAttached = true;
        }
        txtWeightCorrection.setEnabled(fullAccess && ((ClientDeliveryNote) getObject()).getClosingDate() == null && !weighingScaleAttached && getMode() != 3);
        // In add mode the weighing data copied from the corrected note is reset, so the correction
        // carries no tare, sequence number or timestamp of its own.
        if(addMode) {
          cdn.setTareWeight(0.0);
          cdn.setWeightDecimals(getWeightDecimals());
          cdn.setWeightSequenceNumber(null);
          cdn.setWeighingTimestamp(null);
        }
      }
    }
  }

  /**
   * Stores the three business units; the combo boxes exist and are updated only with INTERNALCALC,
   * where a null unit selects the empty item.
   */
  public void setBusinessUnits(BusinessUnit processBu, BusinessUnit internalBu, BusinessUnit invoiceBu) {
    this.processBu = processBu;
    this.internalBu = internalBu;
    this.invoiceBu = invoiceBu;

    if (hasINTERNALCALC) {
      if (cmbProcessingBU != null) {
        if(processBu == null) {
          cmbProcessingBU.setSelectedNullItem();
        }
        else {
          cmbProcessingBU.refreshExtraObjectAndSelect(processBu);
        }
      }
      if (cmbInternalBU != null) {
        if(internalBu == null) {
          cmbInternalBU.setSelectedNullItem();
        }
        else {
          cmbInternalBU.refreshExtraObjectAndSelect(internalBu);
        }
      }
    }
  }

  /**
   * Runs only when the selection differs from processBu, counting two nulls or equal units as no
   * change; it then stores the unit on the note, refills the internal list for the customer and
   * this unit, and selects its first entry.
   */
  private void actionProcessingBUSelected() {
    if (!(processBu != null && cmbProcessingBU.getSelectedItem() != null && processBu.equals(cmbProcessingBU.getSelectedItem())
           || (processBu == null && cmbProcessingBU.getSelectedItem() == null))) {
      processBu = (BusinessUnit) cmbProcessingBU.getSelectedItem();

      if (getObject() != null) {
        ((ClientDeliveryNote) getObject()).setProcessBU(processBu);
      }
      if (srfCustomer.getPersistentObject() != null && cmbProcessingBU.getSelectedItem() != null) {
        cmbInternalBU.refreshInternalBUsFromCustomerActivities(srfCustomer.getPersistentObject().getID(), ((BusinessUnit)cmbProcessingBU.getSelectedItem()).getID(), true);
        cmbInternalBU.setSelectedIndex(0);
        // This handler sets internalBu before the line table receives both units below.
        actionInternalBUSelected();

        // The internal unit can be changed only when the refilled list has more than one entry.
        if (cmbInternalBU.getDataArray() != null && cmbInternalBU.getDataArray().size() > 1) {
          cmbInternalBU.setEnabled(true);
        }
        else {
          cmbInternalBU.setEnabled(false);
        }
      }

      clientDeliveryNoteLineTable.setBUs(processBu, internalBu);
      clientDeliveryNoteLineTable.refreshToolbar();

      // The correction batch depends on the processing business unit, so it is looked up again.
      refreshBatchYearWeek(); // because of processBU
    }
  }

  /**
   * Same change test as the processing handler; a changed internal unit is stored on the note and
   * passed to the line table.
   */
  private void actionInternalBUSelected() {
    if (!(internalBu!= null && cmbInternalBU.getSelectedItem() != null && internalBu.equals(cmbInternalBU.getSelectedItem())
           || (internalBu == null && cmbInternalBU.getSelectedItem() == null))) {
      internalBu = (BusinessUnit) cmbInternalBU.getSelectedItem();
      if (getObject() != null) {
        ((ClientDeliveryNote) getObject()).setInternalProcessingBU((BusinessUnit) cmbInternalBU.getSelectedItem());
      }
      clientDeliveryNoteLineTable.setBUs(processBu, internalBu);
      clientDeliveryNoteLineTable.refreshToolbar();
    }
  }

  /**
   * Routes need a customer, a date, a client and, with INTERNALCALC, a processing unit; without
   * them the list is emptied.
   */
  private void refreshRoutes() {
    if(srfCustomer.getPersistentObject() == null || rdfCorrectionDate.getSQLDate() == null || cmbClient.getSelectedItem() == null || (hasINTERNALCALC && cmbProcessingBU.getSelectedItem() == null)) {
      cmbRoute.removeAllItems();
      return;
    }

    Customer cust = (Customer)srfCustomer.getPersistentObject();
    long dayNr = ABSUtil.getABSDayOfWeek(rdfCorrectionDate.getSQLDate());

    Client client = (Client)cmbClient.getSelectedItem();
    long deliveryPointID = -1;
    try {
      deliveryPointID = ProxyAppServer.getInstance().getPWBMgr().getCLientDeliveryPointForDeliveryNote(client.getID());
    }
    catch(Exception ex) {
      ExceptionHandler.handle(ex);
      deliveryPointID = -1;
    }

    //only show routes when the client has a delivery point
    //must be plant of current user
    long plantId = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
    // Routes are listed only for a client with a positive delivery point ID and a current plant
    // with a positive ID, and the first stop is selected.
    if (deliveryPointID > 0 && plantId > 0) {
      cmbRoute.refreshForClientDeliveryNoteWithRoute(cust.getID(), plantId, cust.getID(), dayNr, deliveryPointID, rdfCorrectionDate.getSQLDate());
      cmbRoute.setSelectedIndex(0);
    }
    else {
      cmbRoute.removeAllItems();
    }
  }

  /**
   * Releases the child tables before the form itself; the special charges table is null without
   * the FAKT module.
   */
  public void actionDestroy() {
    if(clientDeliveryNoteSpecialChargesTable != null ) 
      clientDeliveryNoteSpecialChargesTable.actionDestroy();
    
    if(clientDeliveryNoteLineTable != null ) 
      clientDeliveryNoteLineTable.actionDestroy();
    
    super.actionDestroy();
  }
}
