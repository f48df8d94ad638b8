/*
 * Edit form for the single data warehouse settings record, loaded with ID 1. setInitialMode
 * switches straight to modify mode and loads the record into a JDWHSettings presentation object. A
 * successful save and a cancel both reload it from the server. When loading fails or finds
 * nothing, an empty Dwh_Settings is shown instead. The focus and key-field hooks are empty, since
 * there is no key to enter.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Dwh_Settings;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class DWHSettingsForm extends JDataEntryPanel {

  ABSResourceBundle res = ABSResourceBundle.getBundle("DataWarehouseSettings_Res");
  
  public DWHSettingsForm(Frame f) {
    this (0, f);
  }
  
  public DWHSettingsForm(int accessType, Frame f) {
    super(accessType, f, "", 2);
    this.setTitle(res.getString("titleGeneralLoadSettings"));
    this.titleLabel.setFont(UIManager.getFont("FaddingLabel.font"));
    this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    
  }
  
  public void setInitialMode() {
    // Modify mode is set before the data is loaded, so the form opens ready for editing.
    this.actionModify();
    this.fillDWHSettings();
  }
  
  protected void fillDWHSettings() {
    Dwh_Settings dwh_Settings = null;
    try {
      // Errors are passed to ExceptionHandler and not rethrown, leaving dwh_Settings null.
      dwh_Settings = (Dwh_Settings)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(1L, Dwh_Settings.class);
    }
    catch(Exception ex) {
      ExceptionHandler.handle(ex);
    }
    // Covers both a failed load and a load that returned null.
    if(dwh_Settings == null) {
      dwh_Settings = new Dwh_Settings();
    }
    absPresentationObject.setCurrentObject(dwh_Settings);
  }
   
  protected void actionEnterPressed() {
    //EMPTY
  }
  
  protected JABSPresentationObject createPresentationObject() {
    JDWHSettings presentation = new JDWHSettings();
    presentation.setParentPresentationObject(this);
    return presentation;
  }

  public void firstKeyFieldGetFocus() {
  }

  public void enableKeyFields() {
  }
  
  public void firstModifiableFieldGetFocus() {
  }
  
  public boolean actionSave() {
    // Refuses to save while a child dialog cannot be closed.
    if (!absPresentationObject.canCloseChildDialogs()) {
      return false;
    }
    if (saveCurrentRecord()) {
      // Reloads after a successful save so the form shows the stored state, then clears the
      // changed flag.
      fillDWHSettings();
      absPresentationObject.setSomethingChanged(false);
      return true;
    }
    return false;
  }
  
  public void actionCancel() {
    // The flag is cleared before reloading, so edits are discarded without asking.
    absPresentationObject.setSomethingChanged(false);
    fillDWHSettings();
  }
  
  public void enableSaveExitButtons(boolean enabled) {
    this.btnSave.setEnabled(enabled);
    this.btnCancel.setEnabled(enabled);
  }
  
  /**
   * Asks whether to keep unsaved changes. It returns silently when there is no presentation
   * object, a child dialog cannot close, nothing changed, access level is 1 or mode is 3.
   */
  protected void canChangeRecordYESNO() {
    ABSResourceBundle resForm = ABSResourceBundle.getBundle("Form_Res");
    if (this.absPresentationObject == null) {
      return;
    } else if (!this.absPresentationObject.canCloseChildDialogs()) {
      return;
    } else if (!this.absPresentationObject.isSomethingChanged()) {
      return;
    } else if (this.getAccessLevel() == 1) {
      return;
    } else if (this.getMode() == 3) {
      return;
    }
    int option = JOptionPane.showConfirmDialog(this, resForm.getString("msgSave"),
                                               resForm.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
    if (option == JOptionPane.YES_OPTION) {
      // The changed flag is cleared only when saveCurrentRecord succeeds. Closing the prompt without
      // an answer leaves the flag set.
      if (this.saveCurrentRecord()) {
        absPresentationObject.setSomethingChanged(false);
      }
    }
    // Answering No only clears the flag; the edited values stay on screen until the next reload.
    if (option == JOptionPane.NO_OPTION) {
      absPresentationObject.setSomethingChanged(false);
    }
  }
}
