/*
 * Edits one customer contact record in a Swing data-entry form: the customer, a four-step status,
 * who created it and who follows it up, notes, department, an attachment path, priority, cause and
 * resolution. The framework builds the widgets through jbInit and initialize, loads a record with
 * load, pushes it into the widgets with mapObjectToScreen, reads them back with mapScreenToObject,
 * checks them with validateObject, and then calls create or store. A property listener on the
 * status group enables, requires and pre-fills the date and user fields of the selected status.
 * Edit rights depend on the current user's profile, the form's access level and the record's
 * creator; bDisableFields carries that decision from mapObjectToScreen to the status listener.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.garment.Sound;
import obvatia.forms.EmailHelper;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOpenButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class JContact extends JABSPresentationObject {
  ABSResourceBundle res;
  private JABSFaddingLabel titleStatus;
  private JABSFaddingLabel titleContactNotes;
  private JABSFaddingLabel titleFollowUpNotes;
  private JLabel lblCallNumber;
  private JABSRedisplayField txtCallNumber;
  private JLabel lblCustomer;
  private JABSCustomerSearchField srfCustomer;
  private JLabel lblPhone;
  private JABSRedisplayField txtPhone;

  /**
   * Status group with values 1 to 4; the selected value decides which date and user fields may be
   * edited and whether the route-list box is enabled.
   */
  private ABSRBBtnGroup rbStatus;

  private JABSDateField dfNewDate;
  private SystemUserComboBox cmbCreatedByUser;

  private JABSDateField dfFollowUpdate;
  private SystemUserComboBox cmbFollowUpByUser;

  private JLabel lblBy1;
  private JLabel lblBy2;
  private JABSDateField dfInprogressDate;
  private JABSDateField dfCloseDate;

  private JLabel lblContactPerson;
  private ContactPersonComboBox cmbContactPerson;
  private JABSButton btnLaunchEmailForContactPerson;
  private JLabel lblCategory;
  private ContactCategoryComboBox cmbContactCategory;
  private JLabel lblContactNotes;
  private JABSTextArea txtContactNotes;

  private JLabel lblDepartment;
  private DepartmentComboBox cmbDepartment;

  private JLabel lblAttachment;
  private JABSStringTextField txtAttachment;
  private ABSFileChooserButton btnChooseReport;
  private JABSOpenButton btnOpenReport;

  private JLabel lblFollowUpNotes;
  private JABSTextArea txtFollowUpNotes;
  private JABSCheckBox cbShowOnRouteList;

  /**
   * Customer last applied to the form; the search field listener compares against it so that
   * picking the same customer again does not refresh the department and contact person lists.
   */
  Customer prevCustomer;

  /**
   * Call number given to a new record by putDefaultValues; it must be set through
   * setNextCallNumber before the record is mapped in mode 1.
   */
  private long nextCallNumber;

  private JButton btnPlayVoiceMessageContactNotes;
  private JButton btnPlayVoiceMessageFollowUpNotes;

  /**
   * Module flags read in initialize; when either is set, jbInit adds the voice message buttons.
   * Both stay false if the module lookup fails.
   */
  boolean hasRouteAssistant;
  boolean hasRouteAssistantEU;
  private JLabel lblPriority;
  protected JABSOptionsComboBox cmbPriority;
  protected JABSTimeField txtFollowUpTime;

  /**
   * Profile of the logged-in user, reloaded in the constructor; null is treated as full rights by
   * mapObjectToScreen.
   */
  SysUserProfile currentUser;
  /**
   * Set by mapObjectToScreen when another user's record is opened without full rights; the status
   * listener checks it so that selecting status 1 cannot re-enable the creation date and creator
   * fields.
   */
  private boolean bDisableFields;

  private JLabel lblContactCause;
  private ContactCauseComboBox cmbContactCause;
  private JLabel lblContactResolution;
  private ContactResolutionComboBox cmbContactResolution;

  public JContact() {
    this(null);
  }

  /**
   * srfCustomer is used right after super returns, so the widgets must already exist by then. The
   * instructions are tied to the dialog when the form sits in a JDataEntryDialog, and to the
   * parent frame otherwise.
   */
  public JContact(DataEntryFormIC dataEntryFormIC) {
    super(dataEntryFormIC);
    setCurrentObject(new Contact());

    if (dataEntryFormIC != null && dataEntryFormIC instanceof JDataEntryDialog)
      srfCustomer.setShowInstructions(true, (JDataEntryDialog)dataEntryFormIC, true, "Contact");
    else
      srfCustomer.setShowInstructions(true, getParentFrame(), true, "Contact");

    // The session profile is loaded again by ID so that fields such as the full-rights flag are
    // current. If the load fails, currentUser keeps the session object.
    currentUser = ProxyAppServer.getInstance().getSysUserProfile();
    try {
      currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
        currentUser.getID(), SysUserProfile.class);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  protected void setNextCallNumber(long num) {
    nextCallNumber = num;
  }

  /**
   * Fills a new record only in mode 1: the next call number, the current business unit, status 1,
   * today as creation date, the session user as creator and priority 1. The follow-up timestamp is
   * set to the max date at time zero, the same placeholder that mapScreenToObject writes for a
   * follow-up date that was never enabled.
   */
  protected void putDefaultValues(Contact cnt) {
    if (getMode() == 1) {
      cnt.setCallNumber(nextCallNumber);
      cnt.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
      cnt.setStatus(1);
      cnt.setNewDate(new Date(Calendar.getInstance().getTime().getTime()));
      cnt.setCreatedByUser(ProxyAppServer.getInstance().getSysUserProfile());
      cnt.setPriority(1);

      cnt.setFollowUpdate(ABSUtil.getSQLTimestamp(ABSUtil.getABSMaxDate(),
        ABSUtil.fromLongToTime(0)));

    }
  }

  /**
   * Copies a record into the widgets and decides which fields may be edited. In modes 1 and 4
   * defaults are applied first, so the widgets show them rather than blank values.
   */
  protected void mapObjectToScreen(PersistentObject po) {
    Contact cnt = (Contact)po;

    // The form is enabled at access level 0 when there is no profile, the user has full rights,
    // the record has no creator, or the user created it. In any other case setEnabled is not
    // called here, and the later block locks only the creation and note fields.
    if (currentUser == null
        || currentUser.isContactManagerFullRights()
        || cnt.getCreatedByUser() == null
        || currentUser.getID() == cnt.getCreatedByUser().getID()) {
      if (getAccessLevel() == 0)
        setEnabled(true);
    }

    if (getMode() == 1 || getMode() == 4) {
      putDefaultValues(cnt);
      // A parent object fixes the customer; without one the search field picks its own default.
      if (getParentObject() != null)
        srfCustomer.setPersistentObject(getParentObject());
      else
        srfCustomer.selectDefaultValue();
    }

    txtCallNumber.setText(String.valueOf(cnt.getCallNumber()));
    // The link holds little more than the ID, so the full customer is fetched for the phone number
    // and to fill the contact person and department lists. If the fetch fails, cs stays the bare
    // object built from the link's ID.
    if (cnt.getCustomerLink() != null) {
      Customer cs = new Customer(cnt.getCustomerLink().getID());
      try {
        cs = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(cs.getID());
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      srfCustomer.setPersistentObject(cs);
      txtPhone.setText(cs.getPhoneNo());

      cmbContactPerson.refresh(cs.getID(), true);
      cmbDepartment.refresh(cs.getID());
      prevCustomer = cs;
    }
    // With a parent the customer cannot be changed, and actionCustomerSelected refreshes the
    // dependent lists and phone for it.
    if (getParentObject() != null) {
      srfCustomer.setEnabled(false);
      actionCustomerSelected();
    }

    rbStatus.setSelectedValue(cnt.getStatus());
    dfNewDate.setDate(cnt.getNewDate());
    cmbCreatedByUser.refreshExtraObjectAndSelect(cnt.getCreatedByUser());

    // The follow-up timestamp feeds both widgets: its date part goes to the date field and its
    // time of day to the time field.
    if (cnt.getFollowUpdate() != null) {
      Date dt = new Date(cnt.getFollowUpdate().getTime());
      dfFollowUpdate.setDate(dt);
      java.sql.Time t = new java.sql.Time(cnt.getFollowUpdate().getTime());
      txtFollowUpTime.setTime(t);
    }

    cmbFollowUpByUser.refreshExtraObjectAndSelect(cnt.getFollowUpByUser());
    dfInprogressDate.setDate(cnt.getInprogressDate());
    dfCloseDate.setDate(cnt.getCloseDate());
    cbShowOnRouteList.setSelected(cnt.isShowOnRouteList());

    // The contact person box is enabled in modes 1 and 2, then disabled again below if the
    // refreshed list has no entries, whatever the mode.
    if (getMode() == 1 || getMode() == 2)
       cmbContactPerson.setEnabled(true);
    // refreshExtraObjectAndSelect keeps a stored contact person selectable even when the refreshed
    // list does not contain it.
    if(cnt.getContactPerson() != null)
      cmbContactPerson.refreshExtraObjectAndSelect(cnt.getContactPerson());
    else
      cmbContactPerson.setSelectedItem(null);    
    
    if (cmbContactPerson.getItemCount() == 0)
      cmbContactPerson.setEnabled(false);

    cmbContactCategory.refresh();
    cmbContactCategory.setSelectedItem(cnt.getContactCategory());
    txtContactNotes.setText(cnt.getContactNotes());

    // A Department built from the link's ID is used as the selection key; with no link the
    // department box keeps whatever the refresh left selected.
    if (cnt.getDepartmentLink() != null) {
      cmbDepartment.setSelectedItem(new Department(cnt.getDepartmentLink().getID()));
    }

    txtAttachment.setText(cnt.getAttachment());
    // The file chooser opens at the stored attachment when there is one, and at the file-system
    // root set in initialize when there is not.
    if (cnt.getAttachment() != null && !cnt.getAttachment().equals(""))
      btnChooseReport.setStartedLocation(cnt.getAttachment());

    txtFollowUpNotes.setText(cnt.getFollowUpNotes());

    if (getMode() == 1)
      cmbContactCategory.setDefaultContactCategory();

    // Statuses 3 and 4 lock the route-list box; for statuses 1 and 2 it follows the access level.
    if (rbStatus.getSelectedValue() > 2) // disable if status inprogress or closed
      cbShowOnRouteList.setEnabled(false);
    else
      cbShowOnRouteList.setEnabled(getAccessLevel() == 0);

    // Voice buttons are enabled only outside mode 1 and only when the matching recording has at
    // least one byte; actionPlayVoiceMessage relies on this, since it reads the arrays without
    // null checks.
    if (getMode() != 1 && cnt.getContactWav() != null && cnt.getContactWav().getContactWav() != null && cnt.getContactWav().getContactWav().length != 0) {
      btnPlayVoiceMessageContactNotes.setEnabled(true);
    }
    else {
      btnPlayVoiceMessageContactNotes.setEnabled(false);
    }

    if (getMode() != 1 && cnt.getContactWav() != null && cnt.getContactWav().getFollowUpWav() != null && cnt.getContactWav().getFollowUpWav().length != 0) {
      btnPlayVoiceMessageFollowUpNotes.setEnabled(true);
    }
    else {
      btnPlayVoiceMessageFollowUpNotes.setEnabled(false);
    }

    cmbPriority.setSelectedOption(cnt.getPriority());

    // Reset for each record, so a lock left by one user's record does not carry over to the next
    // record shown.
    bDisableFields = false;
    // Other users may still edit follow-up and status fields, but not the creation details or the
    // notes. bDisableFields keeps the status listener from re-enabling these fields. Like the check
    // above, this check skips contacts that have no creator.
    if (currentUser != null && getAccessLevel() == 0
        && !currentUser.isContactManagerFullRights()
        && cnt.getCreatedByUser() != null
        && currentUser.getID() != cnt.getCreatedByUser().getID()) {
      dfNewDate.setEnabled(false);
      cmbCreatedByUser.setEnabled(false);
      cmbContactPerson.setEnabled(false);
      cmbContactCategory.setEnabled(false);
      txtContactNotes.setEnabled(false);
      bDisableFields = true;
    }

    cmbContactCause.refresh();
    cmbContactResolution.refresh();

    // Both cause and resolution rows are shown when either list has entries; a cause is required
    // only when causes exist, and the resolution box is enabled only when resolutions exist.
    lblContactCause.setVisible(cmbContactCause.getItemCount() > 0 || cmbContactResolution.getItemCount() > 0);
    cmbContactCause.setVisible(cmbContactCause.getItemCount() > 0 || cmbContactResolution.getItemCount() > 0);
    lblContactResolution.setVisible(lblContactCause.isVisible());
    cmbContactResolution.setVisible(cmbContactCause.isVisible());
    cmbContactCause.setNotNull(cmbContactCause.getItemCount() > 0);
    cmbContactResolution.setEnabled(cmbContactResolution.getItemCount() > 0);

    // For new records with exactly one cause, that cause is selected and locked. Existing records
    // show their stored cause and resolution.
    if (getMode() == 1 || getMode() == 4) {
      if (cmbContactCause.getItemCount() == 1) {
        cmbContactCause.setSelectedItem(cmbContactCause.getFirstContactCause());
        cmbContactCause.setEnabled(false);
      }
      cmbContactCause.setDefaultContactCause();
    }
    else {
      cmbContactCause.setSelectedItem(cnt.getContactCause());
      cmbContactResolution.setSelectedItem(cnt.getContactResolution());
    }
  }

  /**
   * Reads the widgets back into the record. Fields disabled by the status listener still have
   * their values copied, so their content is made consistent first.
   */
  protected void mapScreenToObject(PersistentObject po) {
    Contact cnt = (Contact)po;
    if (getMode() == 1) {
      // In mode 1 a date field that is disabled because its status was never selected gets the max
      // date, and the follow-up time gets zero, so the record stores the same placeholder that
      // putDefaultValues used.
      if (!dfFollowUpdate.isEnabled()) { // mean follow date is null -> set max date
        dfFollowUpdate.setDate(ABSUtil.getABSMaxDate());
        txtFollowUpTime.setTime(ABSUtil.fromLongToTime(0));
      }
      if (!dfInprogressDate.isEnabled())
        dfInprogressDate.setDate(ABSUtil.getABSMaxDate());
      if (!dfCloseDate.isEnabled())
        dfCloseDate.setDate(ABSUtil.getABSMaxDate());
    }

    // A customer that has been cleared leaves the previous link in place; it does not set it to
    // null. A cleared department sets its link to null.
    if (srfCustomer.getPersistentObject() != null) {
      CustomerLink cl = new CustomerLink(srfCustomer.getPersistentObject().getID());
      cl.setCustomerNumber( ( (Customer)srfCustomer.getPersistentObject()).getNumber());
      cl.setName( ( (Customer)srfCustomer.getPersistentObject()).getName());
      cnt.setCustomerLink(cl);
    }

    cnt.setStatus(rbStatus.getSelectedValue());
    cnt.setNewDate(dfNewDate.getSQLDate());
    Date upDate = dfFollowUpdate.getSQLDate();
    Time upTime = txtFollowUpTime.getTime();
    // Date and time are joined into one timestamp; for example a follow-up on a given day at 09:00
    // is stored as that day at 09:00.
    cnt.setFollowUpdate(ABSUtil.getSQLTimestamp(upDate, upTime));

    cnt.setInprogressDate(dfInprogressDate.getSQLDate());
    cnt.setCloseDate(dfCloseDate.getSQLDate());
    cnt.setCreatedByUser( (SysUserProfile)cmbCreatedByUser.getSelectedItem());
    cnt.setFollowUpByUser( (SysUserProfile)cmbFollowUpByUser.getSelectedItem());
    cnt.setContactPerson( (ContactPerson)cmbContactPerson.getSelectedItem());

    // The in-progress user and the closed user are set to the session user on every save while
    // status is 3 or 4, not only when the status is first changed.
    if (rbStatus.getSelectedValue() == 3)
      cnt.setInProgressByUser(ProxyAppServer.getInstance().getSysUserProfile());

    if (rbStatus.getSelectedValue() == 4)
      cnt.setClosedByUser(ProxyAppServer.getInstance().getSysUserProfile());

    cnt.setPriority(cmbPriority.getSelectedOption());

    // Name copies are written only when something is selected; a null selection leaves the name
    // stored earlier on the record.
    if (cmbContactPerson.getSelectedItem() != null) cnt.setContactPersonName( ( (ContactPerson)cmbContactPerson.getSelectedItem()).getName());

    if (cmbCreatedByUser.getSelectedItem() != null) cnt.setCreatedByUserName( ( (SysUserProfile)cmbCreatedByUser.getSelectedItem()).getName());

    if (cmbFollowUpByUser.getSelectedItem() != null) cnt.setFollowUpByUserName( ( (SysUserProfile)cmbFollowUpByUser.getSelectedItem()).getName());

    cnt.setShowOnRouteList(cbShowOnRouteList.isSelected());
    cnt.setContactCategory( (ContactCategory)cmbContactCategory.getSelectedItem());
    cnt.setContactNotes(txtContactNotes.getText());

    if (cmbDepartment.getSelectedItem() != null) {
      DepartmentLink dl = new DepartmentLink(((Department)cmbDepartment.getSelectedItem()).getID());
      dl.setDepartmentNumber(((Department)cmbDepartment.getSelectedItem()).getNumber());
      dl.setDescription(((Department)cmbDepartment.getSelectedItem()).getDescription());
      cnt.setDepartmentLink(dl);
    }
    else {
      cnt.setDepartmentLink(null);
    }

    cnt.setAttachment(txtAttachment.getText());
    cnt.setFollowUpNotes(txtFollowUpNotes.getText());
    
    cnt.setContactCause( (ContactCause)cmbContactCause.getSelectedItem());
    cnt.setContactResolution( (ContactResolution)cmbContactResolution.getSelectedItem());
  }

  /**
   * Loads the record by ID and fills its customer link with the customer's number and name. A
   * failure there is reported and the link is left as loaded. The category is replaced by a full
   * load; a failure there is thrown to the caller.
   */
  public PersistentObject load(long oID) throws Exception {
    PersistentObject obj = ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID,
        Contact.class);
    Contact c = (Contact)obj;

    if (c.getCustomerLink() != null) {
      try {
        Customer cc = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(
            c.getCustomerLink().getID());
        c.getCustomerLink().setCustomerNumber(cc.getNumber());
        c.getCustomerLink().setName(cc.getName());
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }

    if (c.getContactCategory() != null) {
      ContactCategory categ = (ContactCategory)ProxyAppServer.getInstance().
          getApplicationAccessMgr().genericLoad(c.getContactCategory().getID(),
          ContactCategory.class);
      c.setContactCategory(categ);
    }
    return obj;
  }

  public void store() throws Exception {
    ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(
        (Contact)getCurrentObject());
  }

  /**
   * The server returns the new ID, which is written into the current object so that later stores
   * update the same row.
   */
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate((Contact)po));
  }

  public void remove() {

  }

  // set prev customer for compare in case if cleared
  protected void actionCustomerSelected() {
    // prevCustomer is set at once so the listener ignores repeated events for this customer, then
    // replaced by the full customer further down.
    prevCustomer = (Customer)srfCustomer.getPersistentObject();
    cmbDepartment.refresh(srfCustomer.getPersistentObject().getID());
    cmbContactPerson.refresh(srfCustomer.getPersistentObject().getID(), true);
    // The contact person box is editable only when the customer has contact persons, the access
    // level is not 1 and the mode is not 3.
    if (cmbContactPerson.getItemCount() != 0) {
      if (getAccessLevel() != 1
          && getMode() != 3)
        cmbContactPerson.setEnabled(true);
      else
        cmbContactPerson.setEnabled(false);
    }
    else {
      cmbContactPerson.setEnabled(false);
    }

    // The full customer is fetched for the phone number; if the fetch fails, prevCustomer stays
    // the object taken from the search field.
    try {
      prevCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(
          prevCustomer.getID());
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    txtPhone.setText(prevCustomer.getPhoneNo());
  }

  /**
   * Creates and configures every widget and reads the module flags. res must be loaded first,
   * because the status and priority group models read their labels from it when they are built.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("ContactManager_Res");

    titleStatus = new JABSFaddingLabel();
    titleStatus.setText(res.getString("titleStatus_Text"));

    titleContactNotes = new JABSFaddingLabel();
    titleContactNotes.setText(res.getString("titleContactNotes_Text"));

    titleFollowUpNotes = new JABSFaddingLabel();
    titleFollowUpNotes.setText(res.getString("titleFollowUpNotes_Text"));

    lblCallNumber = new JLabel();
    lblCallNumber.setText(res.getString("lblCallNumber_Text"));
    txtCallNumber = new JABSRedisplayField();
    txtCallNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblCallNumber.setLabelFor(txtCallNumber);

    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setNotNull(true);
    srfCustomer.getAccessibleContext().setAccessibleName(res.getString("lblCustomer_Text"));
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfCustomer.setFilterForBusinessUnit(true);
    srfCustomer.setFilterForActive(false);

    // A cleared field (null) and the customer already applied are both ignored, so the department
    // and contact person lists are refreshed only when a different customer is chosen.
    srfCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (srfCustomer.getPersistentObject() == null)
          return;
        else if (prevCustomer != null
                 && srfCustomer.getPersistentObject().getID() == prevCustomer.getID())
          return;
        else
          actionCustomerSelected();
      }
    });
    lblCustomer.setLabelFor(srfCustomer);

    lblPhone = new JLabel();
    lblPhone.setText(res.getString("lblPhone_Text"));
    txtPhone = new JABSRedisplayField();
    txtPhone.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblPhone.setLabelFor(txtPhone);

    // radio buttons for status
    rbStatus = new StatusRBBtnGroup().createABSRBBtnGroup();
    rbStatus.addPropertyChangeListener(new StatusChangeListener());

    dfNewDate = new JABSDateField();

    // Search mode for the user combo boxes; it stays 0 if the setting cannot be read.
    int systemUserSearch = 0;
    try {
      systemUserSearch = ProxyAppServer.getInstance().getIntegerSettingValue("SYSTEMUSERSEARCH");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    
    cmbCreatedByUser = SystemUserComboBox.createComboBox(true, true, true, systemUserSearch);
    cmbCreatedByUser.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
    cmbCreatedByUser.setHighlightUnavailableObject(true, false);

    dfFollowUpdate = new JABSDateField();
    dfFollowUpdate.getAccessibleContext().setAccessibleName(res.getString("Follow_up_Needed_at"));
    cmbFollowUpByUser = SystemUserComboBox.createComboBox(true, true, true, systemUserSearch);
    cmbFollowUpByUser.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);
    cmbFollowUpByUser.setHighlightUnavailableObject(true, false);

    cmbFollowUpByUser.getAccessibleContext().setAccessibleName(res.getString("lblBy1_Text"));

    lblBy1 = new JLabel();
    lblBy1.setText(res.getString("lblBy1_Text"));
    lblBy2 = new JLabel();
    lblBy2.setText(res.getString("lblBy1_Text"));

    dfInprogressDate = new JABSDateField();
    dfInprogressDate.getAccessibleContext().setAccessibleName(res.getString("In_Progress_at"));

    dfCloseDate = new JABSDateField();
    dfCloseDate.getAccessibleContext().setAccessibleName(res.getString("Closed_at"));

    lblContactPerson = new JLabel();
    lblContactPerson.setText(res.getString("lblContactPerson_Text"));
    cmbContactPerson = ContactPersonComboBox.createComboBox(true);
    cmbContactPerson.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbContactPerson.setOptimiseCombo(false);
    cmbContactPerson.setHighlightUnavailableObject(true);
    lblContactPerson.setLabelFor(cmbContactPerson);

    btnLaunchEmailForContactPerson = new JABSButton();
    btnLaunchEmailForContactPerson.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
    btnLaunchEmailForContactPerson.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/mail.png"));
    btnLaunchEmailForContactPerson.setToolTipText(res.getString("btnLaunchEmailApp"));
    btnLaunchEmailForContactPerson.addActionListener(ev -> actionOpenMailForContactPerson());

    lblCategory = new JLabel();
    lblCategory.setText(res.getString("lblCategory_Text"));
    cmbContactCategory = ContactCategoryComboBox.createComboBox();
    cmbContactCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbContactCategory.setNotNull(true);
    lblCategory.setLabelFor(cmbContactCategory);

    lblContactNotes = new JLabel();
    lblContactNotes.setText(res.getString("titleContactNotes_Text"));
    // Counts any whitespace that is not a Unicode space character, such as a newline or tab, as a
    // line break. For "ab\ncd" the count ends at one break with a longest line of 2; the last line
    // is never compared against the maximum.
    txtContactNotes = new JABSTextArea() {
      // counts lines and line lengths, but always accepts the text
      public boolean checkText(String txt) {
        int nrlines = 0; // for lines counting

        int nrcharsperline = 0;
        int maxNrCharsPerLine = 0;
        for (int i = 0; i < txt.length(); i++) {
          char c = txt.charAt(i);
          if (Character.isWhitespace(c) && (!Character.isSpaceChar(c))) {
            nrlines++;
            if (maxNrCharsPerLine < nrcharsperline) maxNrCharsPerLine = nrcharsperline;
            nrcharsperline = 0;
          }
          else
            nrcharsperline++;
        }
        return true;
      }
    };
    txtContactNotes.setPreferredSize(new Dimension(500, 120));
    txtContactNotes.setNoOfChars(500);
    txtContactNotes.setNotNull(true);
    txtContactNotes.setMaxLines(200);
    lblContactNotes.setLabelFor(txtContactNotes);

    lblDepartment = new JLabel();
    lblDepartment.setText(res.getString("lblDepartment_Text"));
    cmbDepartment = DepartmentComboBox.createComboBox();
    cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDepartment.setLabelFor(cmbDepartment);
    
    lblAttachment = new JLabel();
    lblAttachment.setText(res.getString("lblAttachment_Text"));
    txtAttachment = new JABSStringTextField();
    txtAttachment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtAttachment.setNoOfChars(255);
    lblAttachment.setLabelFor(txtAttachment);

    // The chooser writes the chosen path into txtAttachment, and the open button reads the path
    // from the same field.
    btnChooseReport = new ABSFileChooserButton(true);
    btnChooseReport.setTitle(res.getString("btnChooseReport_Title"));
    btnChooseReport.setNoFilter();
    btnChooseReport.setStartedLocation("" + File.separatorChar);
    btnChooseReport.setSyncronizeTextField(txtAttachment);
    btnChooseReport.setPreferredSize(new Dimension(20, 20));
    btnOpenReport = new JABSOpenButton();
    btnOpenReport.setTextFieldForFile(txtAttachment);
    btnOpenReport.setPreferredSize(new Dimension(20, 20));

    lblFollowUpNotes = new JLabel();
    lblFollowUpNotes.setText(res.getString("titleFollowUpNotes_Text"));
    txtFollowUpNotes = new JABSTextArea();
    txtFollowUpNotes.setPreferredSize(new Dimension(500, 120));
    txtFollowUpNotes.setNoOfChars(500);
    txtFollowUpNotes.setMaxLines(10);
    lblFollowUpNotes.setLabelFor(txtFollowUpNotes);

    cbShowOnRouteList = new JABSCheckBox();
    cbShowOnRouteList.setText(res.getString("lblShowOnRouteList"));

    txtFollowUpTime = new JABSTimeField();
    txtFollowUpTime.setNotNull(false);
    txtFollowUpTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    // The time field steps in 15-minute increments.
    txtFollowUpTime.setStepMinute(15);

    lblPriority = new JLabel();
    lblPriority.setText(res.getString("lblPriority"));
    cmbPriority = new PriorityOptionsRBGroup().createComboBox();
    cmbPriority.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    lblPriority.setLabelFor(cmbPriority);

    btnPlayVoiceMessageContactNotes = new JButton();
    btnPlayVoiceMessageContactNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
    btnPlayVoiceMessageContactNotes.setText(res.getString("btnPlayVoiceMessage"));

    btnPlayVoiceMessageContactNotes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionPlayVoiceMessage("contact");
      }
    });

    btnPlayVoiceMessageFollowUpNotes = new JButton();
    btnPlayVoiceMessageFollowUpNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
    btnPlayVoiceMessageFollowUpNotes.setText(res.getString("btnPlayVoiceMessage"));

    btnPlayVoiceMessageFollowUpNotes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionPlayVoiceMessage("followUp");
      }
    });

    lblContactCause = new JLabel();
    lblContactCause.setText(res.getString("lblContactCause"));
    cmbContactCause = ContactCauseComboBox.createComboBox();
    cmbContactCause.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbContactCause.setNotNull(true);
    lblContactCause.setLabelFor(cmbContactCause);

    lblContactResolution = new JLabel();
    lblContactResolution.setText(res.getString("lblContactResolution"));
    cmbContactResolution = ContactResolutionComboBox.createComboBox();
    cmbContactResolution.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    cmbContactResolution.setAutoSelectFirstRow(false);
    lblContactResolution.setLabelFor(cmbContactResolution);

    // The voice buttons are shown when the plant has either route assistant module; a failed
    // lookup is reported and leaves the flag false.
    try {
      hasRouteAssistant = ProxyAppServer.getInstance().hasModule(
        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT") 
        || ProxyAppServer.getInstance().hasModule(
            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    
    try {
        hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(
      ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
  }
  catch (Exception e) {
      ExceptionHandler.handle(e);
  }
  }

  /**
   * initialize must run first so every widget exists before it is placed. Arguments to the grid
   * panel are row then column, followed where given by column span and row span; the status radio
   * buttons are placed one by one so each sits beside its own date and user fields.
   */
  protected void jbInit() {
    initialize();

    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addFilledComponent(lblCallNumber, 1, 1);
    gridBagPanel.addComponent(txtCallNumber, 1, 2, 1, 1);

    gridBagPanel.addFilledComponent(lblCustomer, 2, 1);
    gridBagPanel.addComponent(srfCustomer, 2, 2, 3, 1);
    gridBagPanel.addComponent(lblPhone, 2, 6, 1, 1);
    gridBagPanel.addComponent(txtPhone, 2, 7, 3, 1);

    gridBagPanel.addFilledComponent(titleStatus, 3, 1, 10, 1, 2);

    gridBagPanel.addFilledComponent(rbStatus.getRBButton(1), 4, 1);
    gridBagPanel.addComponent(dfNewDate, 4, 2, 1, 1);
    gridBagPanel.addComponent(lblBy1, 4, 4, 1, 1);
    gridBagPanel.addComponent(cmbCreatedByUser, 4, 5, 1, 1);
    gridBagPanel.addFilledComponent(rbStatus.getRBButton(2), 5, 1);
    gridBagPanel.addComponent(dfFollowUpdate, 5, 2, 1, 1);
    gridBagPanel.addComponent(txtFollowUpTime, 5, 3, 1, 1);
    gridBagPanel.addComponent(lblBy2, 5, 4, 1, 1);
    gridBagPanel.addComponent(cmbFollowUpByUser, 5, 5, 1, 1);
    gridBagPanel.addComponent(rbStatus.getRBButton(3), 4, 6, 1, 1);
    gridBagPanel.addComponent(dfInprogressDate, 4, 7, 3, 1);
    gridBagPanel.addComponent(rbStatus.getRBButton(4), 5, 6, 1, 1);
    gridBagPanel.addComponent(dfCloseDate, 5, 7, 3, 1);
    gridBagPanel.addComponent(cbShowOnRouteList, 6, 2, 3, 1);
    gridBagPanel.addComponent(lblPriority, 6, 6, 1, 1);
    gridBagPanel.addComponent(cmbPriority, 6, 7, 3, 1);

    gridBagPanel.addFilledComponent(lblContactCause, 7, 1);
    gridBagPanel.addComponent(cmbContactCause, 7, 2, 2, 1);
    gridBagPanel.addComponent(lblContactResolution, 7, 5, 1, 1);
    gridBagPanel.addComponent(cmbContactResolution, 7, 6, 3, 1, 17, 2, 1.0, 0.0);

    gridBagPanel.addFilledComponent(titleContactNotes, 8, 1, 9, 1, 2);

    gridBagPanel.addFilledComponent(lblContactPerson, 9, 1);
    // The e-mail button is enabled only while the selected contact person has an e-mail address.
    cmbContactPerson.addItemListener(ev -> enableOrDisableEmailBtn());
    gridBagPanel.addFilledComponent(cmbContactPerson, 9, 2, 2, 1, 2);
    gridBagPanel.addComponent(btnLaunchEmailForContactPerson, 9, 4, 1, 1);

    gridBagPanel.addComponent(lblCategory, 9, 6, 1, 1, 13, 2);
    gridBagPanel.addComponent(cmbContactCategory, 9, 7, 3, 1, 17, 2, 1.0, 0.0);

    gridBagPanel.addFilledComponent(lblContactNotes, 10, 1);
    if (hasRouteAssistant || hasRouteAssistantEU) {
    	gridBagPanel.addComponent(btnPlayVoiceMessageContactNotes, 12, 1);
    }
    
    JScrollPane scrollPane = new JScrollPane(txtContactNotes);
    scrollPane.setPreferredSize(new Dimension(500, 100));
    gridBagPanel.addComponent(scrollPane, 10, 2, 5, 3, 13, 2);

    gridBagPanel.addFilledComponent(lblDepartment, 13, 1);
    gridBagPanel.addComponent(cmbDepartment, 13, 2, 4, 1);
    gridBagPanel.addComponent(lblAttachment, 13, 6);    
    gridBagPanel.addComponent(txtAttachment, 13, 7, 1, 1);
    gridBagPanel.addAnchoredComponent(btnChooseReport, 13, 8, 1, 1, 13);
    // The open-attachment button is left out of the layout on Linux.
    if (! ABSUtil.isLinuxOS())
    gridBagPanel.addAnchoredComponent(btnOpenReport, 13, 9, 1, 1, 17);

    gridBagPanel.addFilledComponent(titleFollowUpNotes, 14, 1, 10, 1, 2);
    gridBagPanel.addFilledComponent(lblFollowUpNotes, 15, 1);
    
    if (hasRouteAssistant || hasRouteAssistantEU) {
        gridBagPanel.addComponent(btnPlayVoiceMessageFollowUpNotes, 17, 1);
    }
    
    gridBagPanel.addFilledComponent(txtFollowUpNotes, 15, 2, 5, 3, 2);

    this.setLayout(new BorderLayout());
    this.add(gridBagPanel, BorderLayout.NORTH);
  }

  /**
   * Index i of the parallel arrays holds option value i+1 and its label, giving the status values
   * 1 to 4 that the rest of the form tests.
   */
  public class StatusRBBtnGroup extends ABSRBBtnGroupModel {
    public StatusRBBtnGroup() {
      optionValues = new int[4];
      optionText = new String[4];

      optionValues[0] = 1;
      optionText[0] = res.getString("New");

      optionValues[1] = 2;
      optionText[1] = res.getString("Follow_up_Needed_at");

      optionValues[2] = 3;
      optionText[2] = res.getString("In_Progress_at");

      optionValues[3] = 4;
      optionText[3] = res.getString("Closed_at");
    }
  }

  /**
   * Each time the status changes, the date and user fields of the selected status become enabled
   * and required and all others are disabled and optional, at access level 0 only. At that level
   * an empty date field of the newly selected status is filled with today.
   */
  private class StatusChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == rbStatus) {
        // The creation fields also need bDisableFields to be false, so they stay locked on another
        // user's record even when status 1 is selected.
        dfNewDate.setEnabled(getAccessLevel() == 0
                             && rbStatus.getSelectedValue() == 1
                             && !bDisableFields);
        cmbCreatedByUser.setEnabled(getAccessLevel() == 0
                                    && rbStatus.getSelectedValue() == 1
                                    && !bDisableFields);
        dfFollowUpdate.setEnabled(getAccessLevel() == 0
                                  &&
                                  rbStatus.getSelectedValue() == 2);
        txtFollowUpTime.setEnabled(getAccessLevel() == 0
    	                        && rbStatus. getSelectedValue() == 2);
        cmbFollowUpByUser.setEnabled(getAccessLevel() == 0
                                     && rbStatus.getSelectedValue() ==
                                     2);
        dfInprogressDate.setEnabled(getAccessLevel() == 0
                                    &&
                                    rbStatus.getSelectedValue() ==
                                    3);
        dfCloseDate.setEnabled(getAccessLevel() == 0
                               && rbStatus.getSelectedValue() ==
                               4);

        dfNewDate.setNotNull(getAccessLevel() == 0
                             && rbStatus.getSelectedValue() == 1
                             && !bDisableFields);
        cmbCreatedByUser.setNotNull(getAccessLevel() == 0
                                    && rbStatus.getSelectedValue() == 1
                                    && !bDisableFields);
        dfFollowUpdate.setNotNull(getAccessLevel() == 0
                                  &&
                                  rbStatus.getSelectedValue() == 2);
        cmbFollowUpByUser.setNotNull(getAccessLevel() == 0
                                     && rbStatus.getSelectedValue() ==
                                     2);
        dfInprogressDate.setNotNull(getAccessLevel() == 0
                                    &&
                                    rbStatus.getSelectedValue() ==
                                    3);
        dfCloseDate.setNotNull(getAccessLevel() == 0
                               && rbStatus.getSelectedValue() ==
                               4);

        if (getAccessLevel() == 0) {
          switch (rbStatus.getSelectedValue()) {
            case 1:
              if (dfNewDate.getValue() == null) {
                dfNewDate.setValue(Calendar.getInstance());
              }
              break;

            case 2:
              if (dfFollowUpdate.getValue() == null) {
                dfFollowUpdate.setValue(Calendar.getInstance());
              }
              // An empty follow-up user defaults to the session user.
              if (cmbFollowUpByUser.getSelectedItem() == null) {
                cmbFollowUpByUser.setSelectedItem(ProxyAppServer.getInstance().getSysUserProfile());
              }
              // Time zero is the placeholder written by putDefaultValues and mapScreenToObject, so
              // a new record or an untouched time gets 09:00 instead; the date part of the
              // Calendar value is only needed to build the Time.
              if ( getMode() == 1 || ABSUtil.fromTimeToLong(txtFollowUpTime.getTime()) == 0) {
                Calendar c  = Calendar.getInstance();
                c.set(1900, 11, 31, 9, 0, 0);  //31-Dec-1900 09:00:00
                txtFollowUpTime.setTime(new Time(c.getTime().getTime()));
              }
              break;

            case 3:
              if (dfInprogressDate.getValue() == null) {
                dfInprogressDate.setValue(Calendar.getInstance());
              }
              break;

            case 4:
              if (dfCloseDate.getValue() == null) {
                dfCloseDate.setValue(Calendar.getInstance());
              }
              break;
          }
          // The route-list box follows the same rule as in mapObjectToScreen: locked for statuses
          // 3 and 4.
          if (rbStatus.getSelectedValue() > 2) // disable if status more follow up
            cbShowOnRouteList.setEnabled(false);
          else
            cbShowOnRouteList.setEnabled(getAccessLevel() == 0);

        }
      }
    }
  }

  /**
   * Plays one of the record's stored recordings. The audio format comes from the first stored
   * Sound row when one exists; otherwise a fallback format is built here, 16-bit stereo at 22050
   * Hz, with 4-byte frames and little-endian samples.
   */
  protected void actionPlayVoiceMessage(String notesType) {
    Contact contact = (Contact)getCurrentObject();
    try {
      Sound object = new Sound();
      long id = 0l;
      try {
        // A failed ID lookup leaves id at 0, which selects the fallback format.
        id = ProxyAppServer.getInstance().getHelperMgr().getFirstID("SOUND", "SOUND_ID", null, null);
      }
      catch (Exception e) {

      }
      if (id > 0) {
        object = (Sound)ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, Sound.class);
      }
      else {
        object.setEncoding(3);
        object.setSampleRate(22050f);
        object.setSampleSizeInBits(16);
        object.setChannels(2);
        object.setFrameSize(4);
        object.setFrameRate(22050f);
        object.setBigEndian(false);
      }

      if (notesType.equals("contact")) {
        // The frame length is half the byte count; for a 1000-byte recording it is 500.
        object.setFrameLength(contact.getContactWav().getContactWav().length / 2);
        object.setSound(contact.getContactWav().getContactWav());
      }
      else if (notesType.equals("followUp")) {
        object.setFrameLength(contact.getContactWav().getFollowUpWav().length / 2);
        object.setSound(contact.getContactWav().getFollowUpWav());
      }

      SoundPlayer.playSound(object);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * With a parent object the customer field is disabled, so focus is left alone.
   */
  public void setFocusOnFirstField() {
    if (getParentObject() == null){
      srfCustomer.getEditor().getEditorComponent().requestFocus();
    }
  }

  /**
   * Closing a contact (status 4) requires a resolution whenever resolutions are configured; this
   * check runs before the framework's validation. An inactive contact person only produces a
   * warning, and the save goes ahead.
   */
  protected boolean validateObject() {
    if (rbStatus.getSelectedValue() == 4 && cmbContactResolution.getItemCount() > 0) {
      if (cmbContactResolution.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("titleContactResolution") + " " + res.getString("msgShouldBeFilled"),
            res.getString("msgWarning"),
            JOptionPane.WARNING_MESSAGE);
        return false;
      } 
    }
    
    boolean ret = super.validateObject();
    if (ret == false) return false;
    
    ContactPerson cp = (ContactPerson)cmbContactPerson.getSelectedItem();
    if (cp != null && !cp.isActive()) {
      JOptionPane.showMessageDialog(this, res.getString("msgPersonInactive"),
             res.getString("msgWarning"),
             JOptionPane.WARNING_MESSAGE);      
    }

    return true;
  }

  /**
   * Parallel arrays as in the status group: priority values 1 to 3, with 1 being the default from
   * putDefaultValues.
   */
  public class PriorityOptionsRBGroup
      extends obvatia.swing.ABSRBBtnGroupModel {
    public PriorityOptionsRBGroup() {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("lblLow");

      optionValues[1] = 2;
      optionText[1] = res.getString("lblMedium");

      optionValues[2] = 3;
      optionText[2] = res.getString("lblHigh");
    }
  }

  /**
   * The search field's remembered customer is cleared along with the form, so the next record
   * starts without a previous customer.
   */
  public void reinitialize(){
    super.reinitialize();
    srfCustomer.resetPreviousCustomer();
  }
  
  /**
   * Uses the contact person's address, with the call number and follow-up notes as extra
   * arguments, when one is selected and has an address; otherwise mails the selected customer.
   */
  private void actionOpenMailForContactPerson(){
    ContactPerson currentContactPerson = (ContactPerson) cmbContactPerson.getSelectedItem();
    if(currentContactPerson != null && currentContactPerson.getEMail() != null){
      EmailHelper.launchDefaultMail(currentContactPerson.getEMail(), txtCallNumber.getText(), txtFollowUpNotes.getText());
    } else{
      EmailHelper.launchDefaultMail(srfCustomer.getSelectedCustomer().getEMail());
    }
  }
  
  private void enableOrDisableEmailBtn(){
    ContactPerson currentContactPerson = (ContactPerson) cmbContactPerson.getSelectedItem();
    btnLaunchEmailForContactPerson.setEnabled(currentContactPerson != null && currentContactPerson.getEMail() != null); 
  }
}
