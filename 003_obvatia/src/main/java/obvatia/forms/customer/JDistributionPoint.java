/*
 * Edits one distribution point of a department and, where the plant has the BUDGETPROTECTION
 * module, its budget protection on a second tab. jbInit decides once whether that tab exists;
 * budgetProtection stays null without it, and both mapping methods test for that.
 * mapObjectToScreen finds the department from the parent or the point, fills the delivery point
 * and cost center combos from that department's customer, and finds or creates the protection.
 * mapScreenToObject copies the fields back and attaches the protection only when one was shown.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.exceptions.NoDataFoundException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;

/**
 * One distribution (consumption) point of a department: number, description, legacy number,
 * proof of visit barcode, active flag, driver instruction and the remarks for the packing and
 * delivery notes; its delivery point and cost center are the department customer's. With the
 * BUDGETPROTECTION module its budget protections are chosen on a tab of their own
 * (JDistributionPointBudgetProtection), saved with it.
 */
public class JDistributionPoint extends JABSPresentationObject {

  private JABSNumberTextField txtNumber;
  private JABSTextField txtDescription;
  private JABSTextField txtLegacyNumber;
  private JABSTextField txtProofOfVisitBarcode;
  private JABSCheckBox cbActive;
  private JABSTextField txtDriverInstruction;
  private JABSTextField txtRemarkOnPackingNote;
  private JABSTextField txtRemarkOnDeliveryNote;
  /**
   * Both combos are mandatory and list the entries of the department's customer; mapObjectToScreen
   * refills them before it selects anything.
   */
  private DeliveryPointComboBox cmbDeliveryPoint;
  private CostCenterComboBox cmbCostCenter;
  /**
   * Null unless the BUDGETPROTECTION module was found in jbInit; every budget step in the mapping
   * methods checks it first.
   */
  private JDistributionPointBudgetProtection budgetProtection;

  public JDistributionPoint() {
    // A fresh DistributionPoint gives the form an object to map before any record is loaded.
    setCurrentObject(new DistributionPoint());
  }

  protected void jbInit() {
    ABSResourceBundle res = ABSResourceBundle.getBundle("DistributionPoint_Res");
    txtNumber = new JABSNumberTextField(10);
    txtDescription = new JABSTextField(40);
    txtLegacyNumber = new JABSTextField(20);
    txtProofOfVisitBarcode = new JABSTextField(20);
    cbActive = new JABSCheckBox();
    txtDriverInstruction = new JABSTextField(40);
    txtRemarkOnPackingNote = new JABSTextField(40);
    txtRemarkOnDeliveryNote = new JABSTextField(40);
    cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
    cmbDeliveryPoint.setNotNull(true);
    cmbCostCenter = CostCenterComboBox.createComboBox();
    cmbCostCenter.setNotNull(true);
    ABSGridBagPanel panel = new ABSGridBagPanel();
    // labels and fields are parallel: entry i becomes row i + 1, with the label in column 1 and
    // the field in column 2, so both arrays must keep the same length and order.
    String[] labels = {"lblNumber", "lblDescription", "lblLegacyNumber", "lblProofOfVisitBarcode", "lblActive",
        "lblDriverInstruction", "lblRemarkOnPackingNote", "lblRemarkOnDeliveryNote", "lblDeliveryPoint", "lblCostCenter"};
    java.awt.Component[] fields = {txtNumber, txtDescription, txtLegacyNumber, txtProofOfVisitBarcode, cbActive,
        txtDriverInstruction, txtRemarkOnPackingNote, txtRemarkOnDeliveryNote, cmbDeliveryPoint, cmbCostCenter};
    for (int i = 0; i < labels.length; i++) {
      JLabel label = new JLabel(res.getString(labels[i]));
      // the label names the field in the warning about an empty mandatory field
      label.setLabelFor(fields[i]);
      panel.addComponent(label, i + 1, 1);
      panel.addComponent(fields[i], i + 1, 2);
    }
    setLayout(new BorderLayout());
    try {
      // The module is looked up for the plant of the current business unit; if the lookup throws,
      // the exception is reported and the plain panel below is used.
      if (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION")) {
        budgetProtection = new JDistributionPointBudgetProtection();
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(res.getString("tabGeneral"), panel);
        tabs.addTab(res.getString("tabBudgetProtection"), budgetProtection);
        add(tabs, BorderLayout.CENTER);
        // Returning here keeps the general panel from being added a second time outside the tabs.
        return;
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    add(panel, BorderLayout.CENTER);
  }

  protected void mapObjectToScreen(PersistentObject po) {
    DistributionPoint dp = (DistributionPoint) po;
    txtNumber.setValue(dp.getDistributionPointNumber());
    txtDescription.setText(dp.getDescription());
    txtLegacyNumber.setText(dp.getLegacyDistributionPointNumber());
    txtProofOfVisitBarcode.setText(dp.getProofOfVisitBarcode());
    cbActive.setSelected(dp.isActive());
    txtDriverInstruction.setText(dp.getDriverInstruction());
    txtRemarkOnPackingNote.setText(dp.getRemarkOnPackingNote());
    txtRemarkOnDeliveryNote.setText(dp.getRemarkOnDeliveryNote());
    // A Department parent takes precedence; otherwise the department stored on the point itself is
    // used.
    Department dep = getParentObject() instanceof Department ? (Department) getParentObject() : dp.getDepartment();
    // Without a department or a customer the combos are not refilled and keep their earlier
    // entries.
    if (dep != null && dep.getCustomer() != null) {
      cmbDeliveryPoint.refresh(dep.getCustomer().getID());
      cmbCostCenter.refresh(dep.getCustomer().getID());
    }
    // Selection runs after the refresh so the stored delivery point and cost center are looked up
    // among the customer's entries.
    cmbDeliveryPoint.setSelectedItem(dp.getDeliveryPoint());
    cmbCostCenter.setSelectedItem(dp.getCostCenter());
    if (budgetProtection != null) {
      DistribPointBgProtection protection = dp.getDistribPointBgProtection();
      // Only a stored point (ID above 0) can have a saved protection; a new point without one gets
      // a fresh protection below.
      if (protection == null && dp.getID() > 0) {
        try {
          protection = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(dp.getID(), DistribPointBgProtection.class);
        } catch (NoDataFoundException e) {
          // none stored yet
        } catch (Exception e) {
          // the stored protection could not be loaded: keep it out of the save
          ExceptionHandler.handle(e);
          // A null current object makes mapScreenToObject skip the protection, and the return
          // skips the screen update for it.
          budgetProtection.setCurrentObject(null);
          return;
        }
      }
      if (protection == null)
        protection = new DistribPointBgProtection();
      // The protection is tied to the same department that fed the combos.
      protection.setDepartment(dep);
      budgetProtection.setCurrentObject(protection);
      budgetProtection.mapObjectToScreen(protection);
    }
  }

  protected void mapScreenToObject(PersistentObject po) {
    DistributionPoint dp = (DistributionPoint) po;
    dp.setDistributionPointNumber(txtNumber.getValue());
    dp.setDescription(txtDescription.getText());
    dp.setLegacyDistributionPointNumber(txtLegacyNumber.getText());
    dp.setProofOfVisitBarcode(txtProofOfVisitBarcode.getText());
    dp.setActive(cbActive.isSelected());
    dp.setDriverInstruction(txtDriverInstruction.getText());
    dp.setRemarkOnPackingNote(txtRemarkOnPackingNote.getText());
    dp.setRemarkOnDeliveryNote(txtRemarkOnDeliveryNote.getText());
    dp.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
    dp.setCostCenter((CostCenter) cmbCostCenter.getSelectedItem());
    // With any other parent the point keeps the department it already has.
    if (getParentObject() instanceof Department)
      dp.setDepartment((Department) getParentObject());
    // Skipped when there is no budget tab or when loading the stored protection failed in
    // mapObjectToScreen.
    if (budgetProtection != null && budgetProtection.getCurrentObject() != null) {
      DistribPointBgProtection protection = (DistribPointBgProtection) budgetProtection.getCurrentObject();
      budgetProtection.mapScreenToObject(protection);
      dp.setDistributionPointBgProtection(protection);
    }
  }
}
