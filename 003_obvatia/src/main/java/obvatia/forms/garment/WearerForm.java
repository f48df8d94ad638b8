/*
 * Runs the wearer maintenance panel around a JWearers presentation and the customer search field
 * it holds. createPresentationObject builds that presentation and wires the customer field so that
 * every action event on it runs actionEnterPressed. actionEnterPressed loads the chosen customer,
 * or a blank one, and empties the wearer and inventory tables. Other windows use the
 * setSelectedCustomer overloads and openWearerEmployment to push a customer or employment in. Most
 * public methods use presentation without a null check, so they must run only after
 * createPresentationObject has set it.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * <p>Description: Wearer form</p>
 *
 */

public class WearerForm extends JDataEntryPanel {

  /**
   * Bundle that supplies the window title and the error text shown when loading a customer fails.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

  protected JWearers presentation;

  /**
   * Static, so one value is shared by every WearerForm; it is read only when a presentation is
   * created.
   */
  public static boolean fromMainFrame = true;

  public WearerForm(Frame f) {
    // Delegates with access type 0.
    this(0, f);
  }

  public WearerForm(int accessType, Frame f) {
    super(accessType, f, "", false);

    ABSSettings.debugUserAction("-WearerForm.accessType=" + accessType);

    setTitle(res.getString("Title"));
  }

  protected void actionEnterPressed() {
    // Events in any mode other than 3 are ignored, so typing in the customer field only loads a
    // record in that mode.
    if (presentation.getMode() != 3) {
      return;
    }
    try {
      PersistentObject po = presentation.srfCustomer.
          getSelectedCustomer();

      // With no customer selected, a fresh Customer with default values becomes the current object
      // and the modifying buttons are disabled.
      if (po == null) {
        presentation.setCurrentObject(new Customer());
        presentation.fillDefaultValues();
        disableModifyingButtons();
        return;
      }

      presentation.setCurrentObject(po);
      actionAfterLoad();

      // Both tables are emptied and their populate flags set to false, so no rows from the
      // previously shown customer remain.
      presentation.wearerTable.clearTable();
      presentation.inventoryTable.clearTable();
      presentation.populateInventoryTable = false;
      presentation.populateWearerTable = false;
    }
    catch (Exception e) {
      // Any failure here, including one thrown by actionAfterLoad, is reported with the
      // Customer_does_not message and the presentation is reset to its default values.
      ExceptionHandler.handle(e,res.getString("Customer_does_not"), true);
      presentation.fillDefaultValues();
    }
  }

  protected void prepareSrfCustomer() {
    presentation.srfCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionEnterPressed();
      }
    });

    presentation.srfCustomer.setCalledFromMainFrame(true);
  }

  protected JABSPresentationObject createPresentationObject() {
    // JWearers.master is static, so clearing it affects every JWearers created afterwards, not
    // only this one.
    if (! fromMainFrame)
      JWearers.master = false;
    presentation = new JWearers();
    // The presentation must be assigned before prepareSrfCustomer, which reads it to reach the
    // customer field.
    presentation.setParentPresentationObject(this);
    prepareSrfCustomer();
    return presentation;
  }

  public void firstKeyFieldGetFocus() {
    // Both null checks let this run before createPresentationObject or before the field exists.
    if (presentation != null && presentation.srfCustomer != null)
      presentation.srfCustomer.selectDefaultValue();
  }

  public void enableKeyFields() {
    if (presentation == null)
      return;
    if (presentation.srfCustomer == null)
      return;
    presentation.srfCustomer.setEnabled(true);
  }

  public void firstModifiableFieldGetFocus() {
  }

  public void setSelectedCustomer(Customer cust) {
    presentation.srfCustomer.setPersistentObject(cust);
    // The form's current access level is copied to both tables before actionSetCustomer runs.
    presentation.wearerTable.setAccessLevel(this.getAccessLevel());
    presentation.inventoryTable.setAccessLevel(this.getAccessLevel());
    presentation.actionSetCustomer();
  }

  public void setSelectedCustomer(Customer cust, int modeacces) {
    presentation.srfCustomer.setPersistentObject(cust);
    presentation.wearerTable.setAccessLevel(this.getAccessLevel());
    presentation.inventoryTable.setAccessLevel(this.getAccessLevel());
    presentation.actionSetCustomer();
    // Mode is applied last, after the customer has been set.
    presentation.setMode(modeacces);
  }

  public boolean setSelectedCustomer(Customer cust, boolean enabled, int modeacces) {
    // The main-frame flag stays false even when this method returns false.
    presentation.srfCustomer.setCalledFromMainFrame(false);
    
    // The customer's number is looked up as a code; when the lookup finds nothing, false is
    // returned and the selection is left unchanged.
    if (presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(
        cust.getNumber())) == null) {
      return false;
    }
    
    presentation.srfCustomer.setPersistentObject(cust);
    presentation.srfCustomer.setEnabled(enabled);
    presentation.actionCustomerSelected(true);
    presentation.setMode(modeacces);
    presentation.afterSelectingCustomer(cust);
    return true;
  }

  public void openWearerEmployment(long wearerEmplID) {
    presentation.actionSetWearerEmployment(wearerEmplID);
  }

  public void setAccessLevel(int accessLevel) {
    // Before the presentation exists only the panel keeps the level; once it exists, the level
    // also becomes its default.
    super.setAccessLevel(accessLevel);
    if (presentation != null) {
      presentation.setDefaultAccessLevel(accessLevel);
    }
  }
  
  
}
