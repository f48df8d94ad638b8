/*
 * Swing panel for editing a customer's EDI settings: the EDI method, contact person, requisition
 * number, accounting string and, when the plant has the EDIFAKTOIO module, an EDI group code.
 * jbInit calls initialize, which reads the module flag and builds the widgets, and then lays them
 * out. The same flag decides whether the group-code row is shown and whether it is mapped.
 * mapObjectToScreen and mapScreenToObject copy values between a CustomerEDIInfo and the widgets,
 * and the second one also passes the chosen method and the info object to the parent form, which
 * it casts to JCustomer. load, store and create go through the app server proxy's customer
 * manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JCustomerEDISettings extends JABSPresentationObject {

  ABSResourceBundle res;
  JLabel lblEDIMethod;
  JABSOptionsComboBox cmbEdiMethod;
  JLabel lblRequisitionNumber;
  JABSStringTextField txtRequisitionNumber;
  JLabel lblAccountingString;
  JABSStringTextField txtAccountingString;
  JLabel lblContactPerson;
  JLabel lblEdiGroupCode;
  JABSStringTextField txtEdiGroupCode;
  private ContactPersonComboBox cmbContactPerson;
  Customer customer;
  private JABSPresentationObject parentDataEntryForm;
  /**
   * When ediMethod is nonzero it overrides the stored method in mapObjectToScreen, and this flag
   * decides whether the method combo stays editable.
   */
  boolean ediMethodIsEnabled;
  private boolean useEDIFAKTOIO;
  int ediMethod;

  public JCustomerEDISettings() {
    super();
  }

  public JCustomerEDISettings(JABSPresentationObject parentDataEntryForm, Customer customer, int ediMethod, boolean ediMethodIsEnabled) {
    super();
    this.customer = customer;
    this.parentDataEntryForm = parentDataEntryForm;
    this.ediMethodIsEnabled = ediMethodIsEnabled;
    this.ediMethod = ediMethod;
    // refresh returns at once while the contact-person combo has not been built yet.
    refresh();
  }

  protected void refresh() {
    // The combo only exists once initialize has run.
    if (this.cmbContactPerson == null) {
      return;
    }
    // modes 1 and 6: contact persons come from the parent form, not yet stored
    if (parentDataEntryForm != null && (parentDataEntryForm.getMode() == 1 || parentDataEntryForm.getMode() == 6)) {
      // In these modes the parent is cast to JCustomer, so it must be one.
      this.cmbContactPerson.refresh(((JCustomer)parentDataEntryForm).getContactPersons(), true);
    } else if (customer != null) {
      // Without a parent in those modes, contacts are loaded by customer ID. With neither a parent
      // nor a customer, the list is left unchanged.
      this.cmbContactPerson.refresh(customer.getID(), true);
    }
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    CustomerEDIInfo info = (CustomerEDIInfo)po;
    if (info == null) {
      return;
    }
    // For example, an ediMethod of 4 selects option 4 whatever the stored method is. With 0, the
    // stored method is shown and the combo's enabled state is left alone.
    if (ediMethod != 0) {
      cmbEdiMethod.setSelectedOption(ediMethod);
      cmbEdiMethod.setEnabled(ediMethodIsEnabled);
    } else {
      cmbEdiMethod.setSelectedOption(info.getEdiMethod());
    }
    this.txtRequisitionNumber.setText(info.getRequisitionNumber());
    this.txtAccountingString.setText(info.getAccountingString());
    if (info.getContactPerson() != null) {
      // The combo is enabled only outside mode 3 and access level 1.
      if (getMode() != 3 && getAccessLevel() != 1) {
        this.cmbContactPerson.setEnabled(true);
      }
      this.cmbContactPerson.refreshExtraObjectAndSelect(info.getContactPerson());
    } else {
      this.cmbContactPerson.setSelectedItem(null);
    }
    // An empty contact list disables the combo, even if it was enabled just above.
    if (this.cmbContactPerson.getItemCount() == 0) {
      this.cmbContactPerson.setEnabled(false);
    }
    // The group code is filled only when the module is present, matching the row that jbInit adds.
    if(useEDIFAKTOIO) {
      this.txtEdiGroupCode.setText(info.getEdiGroup());
    }
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    CustomerEDIInfo info = (CustomerEDIInfo)po;
    // Requires non-null customer and parentDataEntryForm, and the parent must be a JCustomer (used
    // in the last two lines).
    info.setCustomerID(customer.getID());
    info.setRequisitionNumber(this.txtRequisitionNumber.getText());
    info.setAccountingString(this.txtAccountingString.getText());
    info.setContactPerson((ContactPerson)this.cmbContactPerson.getSelectedItem());
    info.setEdiMethod(cmbEdiMethod.getSelectedOption());
    // Without the module, the object's EDI group keeps whatever value it already had.
    if(useEDIFAKTOIO) {
      info.setEdiGroup(this.txtEdiGroupCode.getText());
    }
    ((JCustomer)parentDataEntryForm).setEdiMethod(cmbEdiMethod.getSelectedOption());
    ((JCustomer)parentDataEntryForm).setCustomerEDIInfo(info);
  }

  /**
   * should be overriden in case of object loading outside setCurrentObject method
   *
   * @param oID
   * @return PersistentObject
   */
  @Override
  public PersistentObject load(long oID) throws Exception {
    return ProxyAppServer.getInstance().getCustomerMgr().getCustomerEDIInfo(oID);
  }

  /**
   * stores current object (being associated with the current screen)
   */
  @Override
  public void store() throws Exception {
    ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
  }

  /**
   * creates current object (being associated with the current screen)
   */
  @Override
  public void create() throws Exception {
    PersistentObject po = getCurrentObject();
    // The ID returned by genericCreate is written back, so the current object carries the ID
    // assigned on creation.
    po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
  }

  @Override
  public void remove() throws Exception {
  }

  private void fillDefaults() {
    cmbEdiMethod.setSelectedOption(3);
  }

  protected void initialize() {
    // The bundle must be loaded first, because EdiFaktMethodComboModel reads its option texts from
    // res.
    res = ABSResourceBundle.getBundle("Customer_Res");
    try {
      // If the module lookup throws, the exception is handled and the flag stays false, so the
      // group-code row is hidden and not mapped.
      this.useEDIFAKTOIO = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKTOIO");
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    lblEDIMethod = new JLabel();
    lblEDIMethod.setText(res.getString("lblEdiFaktMethod_Text"));
    cmbEdiMethod = new EdiFaktMethodComboModel().createComboBox();
    cmbEdiMethod.setNotNull(true);
    cmbEdiMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblEDIMethod.setLabelFor(cmbEdiMethod);

    lblContactPerson = new JLabel();
    lblContactPerson.setText(res.getString("lblContactPerson_Text"));
    this.cmbContactPerson = ContactPersonComboBox.createComboBox(true);
    this.cmbContactPerson.setPreferredSize(new Dimension(225, 21));
    this.cmbContactPerson.setNotNull(true);
    this.cmbContactPerson.setOptimiseCombo(true);
    this.cmbContactPerson.setHighlightUnavailableObject(true);
    lblContactPerson.setLabelFor(cmbContactPerson);

    lblRequisitionNumber = new JLabel();
    lblRequisitionNumber.setText(res.getString("lblRequisitionNumber"));
    this.txtRequisitionNumber = new JABSStringTextField();
    // Requisition number and accounting string are required and capped at 40 characters. The group
    // code below has the same cap but is not marked not-null.
    this.txtRequisitionNumber.setNoOfChars(40);
    this.txtRequisitionNumber.setNotNull(true);
    this.txtRequisitionNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblRequisitionNumber.setLabelFor(txtRequisitionNumber);
    lblAccountingString = new JLabel();
    lblAccountingString.setText(res.getString("lblAccountingString"));
    this.txtAccountingString = new JABSStringTextField();
    this.txtAccountingString.setNoOfChars(40);
    this.txtAccountingString.setNotNull(true);
    this.txtAccountingString.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblAccountingString.setLabelFor(txtAccountingString);

    lblEdiGroupCode = new JLabel();
    lblEdiGroupCode.setText(res.getString("lblEdiGroupCode"));
    this.txtEdiGroupCode = new JABSStringTextField();
    this.txtEdiGroupCode.setNoOfChars(40);
    this.txtEdiGroupCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblEdiGroupCode.setLabelFor(txtEdiGroupCode);
  }

  @Override
  protected void jbInit() {
    // Must run before layout, since it creates every component and sets useEDIFAKTOIO.
    initialize();
    ABSGridBagPanel pnl = new ABSGridBagPanel();
    pnl.addComponent(lblEDIMethod, 1, 1);
    pnl.addFilledComponent(cmbEdiMethod, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    pnl.addComponent(lblContactPerson, 2, 1);
    pnl.addFilledComponent(cmbContactPerson, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    pnl.addComponent(lblRequisitionNumber, 3, 1);
    pnl.addFilledComponent(txtRequisitionNumber, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    pnl.addComponent(lblAccountingString, 4, 1);
    pnl.addFilledComponent(txtAccountingString, 4, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    // This row exists only with the module, so txtEdiGroupCode is built but never shown otherwise.
    if (useEDIFAKTOIO) {
      pnl.addComponent(lblEdiGroupCode, 5, 1);
      pnl.addFilledComponent(txtEdiGroupCode, 5, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    }
    this.setLayout(new BorderLayout());
    this.add(pnl, BorderLayout.CENTER);
  }

  /**
   * Inner class, so it reads the outer panel's res. It offers three options with values 3, 4 and
   * 5, each labelled from the bundle. These values are what setSelectedOption and
   * getSelectedOption deal in on this panel.
   */
  private class EdiFaktMethodComboModel extends ABSRBBtnGroupModel {
    EdiFaktMethodComboModel() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 3;
      optionText[0] = res.getString("rbEdiMethodEDI");
      optionValues[1] = 4;
      optionText[1] = res.getString("rbEdiMethodOIO");
      optionValues[2] = 5;
      optionText[2] = res.getString("rbEdiMethodOIOCompact");
    }
  }

  @Override
  public boolean validateObject() {
    ContactPerson cp = (ContactPerson)cmbContactPerson.getSelectedItem();
    // An inactive contact person stops validation with an error dialog before the base checks run.
    // A null selection passes here and is left to the base validation of the not-null combo.
    if (cp != null && !cp.isActive()) {
      JOptionPane.showMessageDialog(this, res.getString("msgPersonInactive3"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return super.validateObject();
  }

}
