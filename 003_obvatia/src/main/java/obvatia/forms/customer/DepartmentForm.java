/*
 * Data-entry panel for editing a customer's departments and cost centers. The constructor records
 * in usePwb whether the current plant has the PWBBASIS module. createPresentationObject builds the
 * JDepartments view and wires the customer field's action to actionEnterPressed.
 * actionEnterPressed loads the chosen customer with its billing data and switches the panel into
 * modify mode. The export, modify, cancel and save actions then act on the tables and fields of
 * that same presentation object.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

public class DepartmentForm extends JDataEntryPanel
{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");
  JDepartments presentation;
  boolean usePwb;

  public DepartmentForm(Frame f)
  {
    // Delegates with access type 0.
    this(0, f);
  }

  public DepartmentForm(int accessType, Frame f)
  {
    super(f, 2);
    setTitle(res.getString("titleDepartments1"));

    try
    {
      // If this lookup throws, the error is handled and usePwb keeps its default of false, so
      // residential settings are never loaded.
      usePwb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Reloads the customer and then its billing info, keyed by the debtor's ID. A present invoice
   * address is reloaded by its own ID; otherwise the billing info's invoice address is used.
   * Residential settings are fetched only when usePwb is true.
   */
  public static Customer loadCustomerInfoForDepartmentsDialog(long customerId, boolean usePwb) throws Exception
  {
    Customer po = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfoForCostCenter(customerId);
    CustomerBillingInfo cbi = (CustomerBillingInfo)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
      po.getDebtor().getID(), CustomerBillingInfo.class);
    po.setCustomerBillingInfo(cbi);
    if (po.getInvoiceAddress() != null)
      po.setInvoiceAddress((Address)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
        po.getInvoiceAddress().getID(), Address.class));
    else
      po.setInvoiceAddress(cbi.getInvoiceAddress());

    if (usePwb)
    {
      try
      {
        long id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
          "CUSTOMERRESIDENTIALSETTINGS", "CUSTOMER_ID", "CUSTOMERCLIENTS", po.getID());
        // The settings object is created only after the ID lookup returns, so a failed lookup
        // leaves none attached.
        po.setCustomerResidentialSettings(new CustomerResidentialSettings());
        po.getCustomerResidentialSettings().setCustomerClients((int)id);
      }
      catch (Exception ex)
      {
        // a failed lookup leaves the residential settings unset
      }

    }
    return po;
  }

  protected void actionEnterPressed()
  {
    try
    {
      Customer po = presentation.srfCustomer.getSelectedCustomer();
      // An empty selection clears the form and disables the modifying buttons instead of loading.
      if (po == null)
      {
        presentation.setCurrentObject(null);
        disableModifyingButtons();
        return;
      }
      po = loadCustomerInfoForDepartmentsDialog(po.getID(), usePwb);
      // Both tables are cleared before the new customer is set, so rows from the previous customer
      // cannot remain.
      presentation.departmentsTable.clearTable();
      presentation.costCentersTable.clearTable();
      presentation.setCurrentObject(po);
      actionAfterLoad();
      actionModify();
      // Resets the change flag so that loading and entering modify mode do not count as user
      // edits.
      presentation.setSomethingChanged(false);
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e, res.getString("msgCustomer_does_not"), true);
      // After a failed load, the form is reset to its default values.
      presentation.fillDefaultValues();
    }
  }

  protected JABSPresentationObject createPresentationObject()
  {
    presentation = new JDepartments();
    presentation.setParentPresentationObject(this);
    presentation.srfCustomer.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        actionEnterPressed();
      }
    });
    return presentation;
  }

  public void firstKeyFieldGetFocus()
  {
    try
    {
      presentation.srfCustomer.selectDefaultValue();
    }
    catch (NullPointerException e)
    {
    }
  }

  public void enableKeyFields()
  {
    presentation.srfCustomer.setEnabled(true);
  }

  public void firstModifiableFieldGetFocus()
  {
  }

  public JABSTablePanel getTableToExport()
  {
    // Tab 0 exports the departments table; any other tab exports the cost centers.
    if (presentation.mainPanel.getSelectedIndex() == 0)
      return presentation.departmentsTable;
    return presentation.costCentersTable;
  }

  public void actionModify()
  {
    super.actionModify();
    // Unless the access level is 1, the customer field is locked, so the customer cannot be
    // switched while editing.
    if (getAccessLevel() != 1)
      presentation.srfCustomer.setEnabled(false);
  }

  public void actionCancel()
  {
    super.actionCancel();
    presentation.getDepartemntsTable().enableLoadButtons(false);
  }

  public boolean actionSave()
  {
    if (super.actionSave())
    {
      // The load buttons are disabled only when the parent save succeeds.
      presentation.getDepartemntsTable().enableLoadButtons(false);
      return true;
    }
    else
      return false;
  }
}
