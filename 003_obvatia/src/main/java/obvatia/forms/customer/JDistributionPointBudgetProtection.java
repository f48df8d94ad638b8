/*
 * Shows which budget protections apply to one distribution point record and copies the checkbox
 * states back into it. mapObjectToScreen loads the department customer's CustomerBudgetProtection
 * and CustomerExtraInfo and enables each box only when the customer side offers that protection. A
 * box the customer does not offer is both disabled and unticked. The merchandise buyout box exists
 * only when hasMerchandiseBuyoutCharge is true, and initialize, jbInit and both mapping methods
 * check that same flag. load reads through the customer manager, while create, remove and store
 * have empty bodies.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

public class JDistributionPointBudgetProtection extends JABSPresentationObject {
  private ABSResourceBundle res;
  private JABSCheckBox cbMaterialMaintenanceProtection;
  private JABSCheckBox cbGarmentSetupProtection;
  private JABSCheckBox cbGarmentMaintenanceProtection;
  private JABSCheckBox cbGarmentLossProtection;
  private JABSCheckBox cbGarmentRepairProtection;

  /**
   * Carries a license module annotation and is not assigned in this class. cbMbyoProtection stays
   * null whenever this is false, so each use of that box is guarded by this flag.
   */
  @LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
  private boolean hasMerchandiseBuyoutCharge;
  private JABSCheckBox cbMbyoProtection;

  public JDistributionPointBudgetProtection() {
    setCurrentObject(new DistribPointBgProtection());
  }

  /**
   * Uses the given record as the current object instead of a new empty one.
   */
  public JDistributionPointBudgetProtection(DistribPointBgProtection distributionPointBgProtection){
    setCurrentObject(distributionPointBgProtection);
  }

  /**
   * Writes the selection of every box, including disabled ones, which mapObjectToScreen left
   * unticked, so those protections are stored as false. When the flag is false the buyout value is
   * left untouched.
   */
  @Override
  protected void mapScreenToObject(PersistentObject po) {
    DistribPointBgProtection distributionPointBgProtection = (DistribPointBgProtection)po;
    distributionPointBgProtection.setMaterialMaintenance(cbMaterialMaintenanceProtection.isSelected());
    distributionPointBgProtection.setGarmentSetup(cbGarmentSetupProtection.isSelected());
    distributionPointBgProtection.setGarmentMaintenance(cbGarmentMaintenanceProtection.isSelected());
    distributionPointBgProtection.setGarmentLoss(cbGarmentLossProtection.isSelected());
    distributionPointBgProtection.setGarmentRepair(cbGarmentRepairProtection.isSelected());
	  if(hasMerchandiseBuyoutCharge){
		  distributionPointBgProtection.setMBYOProtection(cbMbyoProtection.isSelected());
	  }
  }

  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    DistribPointBgProtection distributionPointBgProtection = (DistribPointBgProtection)po;
    Department department = distributionPointBgProtection.getDepartment();
    // Without a department there is no customer to look up, so every box keeps its previous state.
    if (department == null) {
      return;
    }
    CustomerBudgetProtection customerBudgetProtection = null;
    // A failed load is passed to ExceptionHandler and leaves the object null, which disables each
    // of the five boxes that depend on it and the buyout box.
    try {
      customerBudgetProtection = (CustomerBudgetProtection)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
        department.getCustomer().getID(),CustomerBudgetProtection.class
      );
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }

	  // Only the buyout box uses this. A failed load leaves it null and that box disabled.
	  CustomerExtraInfo customerExtraInfo = null;
	  try {
		  customerExtraInfo = (CustomerExtraInfo)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
			  department.getCustomer().getID(),CustomerExtraInfo.class
		  );
	  }
	  catch (Exception e) {
		  ExceptionHandler.handle(e);
	  }

    // Material maintenance needs a percentage above zero, and the garment boxes below need a
    // customer flag. A box is ticked only when it is enabled and the record has that protection
    // set. For example, a customer percentage of 0 gives a disabled, unticked box even when the
    // record says true.
    cbMaterialMaintenanceProtection.setEnabled(
      customerBudgetProtection != null &&
      customerBudgetProtection.getMaterialMaintenacePercentage()>0
    );
    cbMaterialMaintenanceProtection.setSelected(
      cbMaterialMaintenanceProtection.isEnabled() &&
      (distributionPointBgProtection == null || distributionPointBgProtection.isMaterialMaintenance())
    );

    cbGarmentSetupProtection.setEnabled(
      customerBudgetProtection != null && customerBudgetProtection.isGarmentSetup()
    );
    cbGarmentSetupProtection.setSelected(
      cbGarmentSetupProtection.isEnabled() && (distributionPointBgProtection == null || distributionPointBgProtection.isGarmentSetup())
    );

    cbGarmentMaintenanceProtection.setEnabled(customerBudgetProtection != null && customerBudgetProtection.isGarmentMaintenance());
    cbGarmentMaintenanceProtection.setSelected(
      cbGarmentMaintenanceProtection.isEnabled() && (distributionPointBgProtection == null || distributionPointBgProtection.isGarmentMaintenance())
    );

    cbGarmentLossProtection.setEnabled(customerBudgetProtection != null && customerBudgetProtection.isGarmentLoss());
    cbGarmentLossProtection.setSelected(
      cbGarmentLossProtection.isEnabled() && (distributionPointBgProtection == null || distributionPointBgProtection.isGarmentLoss())
    );

    cbGarmentRepairProtection.setEnabled(customerBudgetProtection != null && customerBudgetProtection.isGarmentRepair());
    cbGarmentRepairProtection.setSelected(
      cbGarmentRepairProtection.isEnabled() && (distributionPointBgProtection == null || distributionPointBgProtection.isGarmentRepair())
    );

	  if(hasMerchandiseBuyoutCharge){
		  // Needs extra info loaded with its buyout charge flag set, budget protection loaded, and
		  // a buyout percentage other than zero, so a negative percentage also enables the box.
		  cbMbyoProtection.setEnabled(
				  customerExtraInfo != null && customerExtraInfo.isMerchandiseBuyoutCharge() && customerBudgetProtection != null && customerBudgetProtection.getMBYOPercentage() != 0
		  );
		  cbMbyoProtection.setSelected(
				  cbMbyoProtection.isEnabled() && (distributionPointBgProtection == null || distributionPointBgProtection.isMBYOProtection())
		  );
	  }
  }

  public void create() throws Exception {}
  public PersistentObject load(long id) throws Exception {
    return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, DistribPointBgProtection.class);
  }
  public void remove() throws Exception {}
  public void store() throws Exception {}

  protected void initialize(){
    res = ABSResourceBundle.getBundle("BudgetProtection_Res");
    cbMaterialMaintenanceProtection = new JABSCheckBox();
    cbMaterialMaintenanceProtection.setText(res.getString("cbMaterialMaintenanceProtection"));
    cbGarmentSetupProtection = new JABSCheckBox();
    cbGarmentSetupProtection.setText(res.getString("cbGarmentSetupProtection"));
    cbGarmentMaintenanceProtection = new JABSCheckBox();
    cbGarmentMaintenanceProtection.setText(res.getString("cbGarmentMaintenanceProtection"));
    cbGarmentLossProtection = new JABSCheckBox();
    cbGarmentLossProtection.setText(res.getString("cbGarmentLossProtection"));
    cbGarmentRepairProtection = new JABSCheckBox();
    cbGarmentRepairProtection.setText(res.getString("cbGarmentRepairProtection"));
	  if(hasMerchandiseBuyoutCharge){
		  cbMbyoProtection = new JABSCheckBox();
		  cbMbyoProtection.setText(res.getString("cbMbyoProtection"));
	  }
  }

  /**
   * The boxes are stacked one per row in column 1, and only the first is set to fill horizontally.
   * The buyout box takes row 6 when it exists.
   */
  protected void jbInit() {
    initialize();
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
    gridBagPanel.addFilledComponent(cbMaterialMaintenanceProtection,1,1,1,1, GridBagConstraints.HORIZONTAL);
    gridBagPanel.addComponent(cbGarmentSetupProtection,2,1);
    gridBagPanel.addComponent(cbGarmentMaintenanceProtection,3,1);
    gridBagPanel.addComponent(cbGarmentLossProtection,4,1);
    gridBagPanel.addComponent(cbGarmentRepairProtection, 5, 1);
	  if(hasMerchandiseBuyoutCharge){
		  gridBagPanel.addComponent(cbMbyoProtection, 6, 1);
	  }
    setLayout(new BorderLayout());
    add(gridBagPanel,BorderLayout.CENTER);
  }
}
