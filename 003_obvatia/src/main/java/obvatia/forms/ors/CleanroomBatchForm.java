/*
 * Drives a data-entry panel for cleanroom batches: the user picks a batch in the search field,
 * pressing Enter reloads it from the ORS manager, and the batch status decides which presentation
 * buttons stay enabled. Before other actions, saveBeforeActions saves pending edits and copies the
 * server's user ID and timestamp back onto the object, or, for a loaded batch with status 0,
 * checks that the database status still matches. Leaving or cancelling a new record with unsaved
 * changes can instead store it as a cancelled batch with status 10 once the user confirms. The
 * panel and its JCleanroomBatch share state through the presentation field set in
 * createPresentationObject.
 */
package obvatia.forms.ors;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.Employee;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.JOptionPane;

public class CleanroomBatchForm extends JDataEntryPanel<CleanroomBatch> {

  private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
  /**
   * Assigned only in createPresentationObject, so methods that can run earlier check it for null.
   */
  private JCleanroomBatch presentation;


  public CleanroomBatchForm(Frame f) {
    // Uses access type 0, the only level at which enableKeyFields unlocks the search field.
    this(0, f);
  }

  public CleanroomBatchForm(int accessType, Frame f) {
    super(accessType, f, "", 2);
  }

  @Override
  protected JABSPresentationObjectGeneric<CleanroomBatch> createPresentationObject() {
    presentation = new JCleanroomBatch();
    presentation.setParentPresentationObject(this);
    // Enter in the batch search field runs the same load as the form's own Enter action.
    presentation.addActionListenerForBatchSearchField(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        actionEnterPressed();
      }

    });
    return presentation;
  }

  @Override
  public void enableKeyFields() {
    // At any access level other than 0 the key fields are left as they are.
    if (getAccessLevel() == 0 && presentation != null) {
      if (presentation.srfBatch != null) {
        presentation.srfBatch.setEnabled(true);
        presentation.srfBatch.setMode(1);
      }
      presentation.enableButtons(false, true);
      if (presentation.btnNewBatch != null) {
        presentation.btnNewBatch.setEnabled(true);
      }
    }
  }

  @Override
  public void firstKeyFieldGetFocus() {
    if (presentation != null && presentation.srfBatch != null) {
      presentation.srfBatch.grabFocus();
    }
  }

  @Override
  public void firstModifiableFieldGetFocus() {}

  @Override
  protected void actionEnterPressed() {
    // Loading only happens while the presentation is in mode 3; in any other mode Enter is
    // ignored.
    if (presentation.getMode() != 3) {
      return;
    }
    try {
      CleanroomBatch batch = presentation.getCleanroomBatch();
      // An empty search field clears the form and disables both button groups.
      if (batch == null) {
        presentation.clearAllFields();
        presentation.enableButtons(false, false);
        return;
      }
      // The batch is reloaded by its ID, so the form shows the server's copy rather than the
      // search result.
      batch = (CleanroomBatch)
              ProxyAppServer.getInstance().getOrsMgr().genericLoad(batch.getID(),
              CleanroomBatch.class);
      if (batch != null) {
        presentation.setCurrentObject(batch);
        actionAfterLoad();
        // button state depends on the loaded batch status
        if (batch.getBatchStatus() == 0) {
          presentation.enableButtons(true, true);
        } else if (batch.getBatchStatus() == 1) {
          presentation.enableButtons(false, true);
        } else {
          // Any status other than 0 or 1, for example the cancelled status 10 set by
          // createNewCancelledCleanroomBatch, also disables Modify.
          btnModify.setEnabled(false);
          presentation.enableButtons(false, false);
        }
      } else {
        // No batch on the server for that ID: the form shows a fresh batch with default values and
        // no modifying actions.
        presentation.setCurrentObject(new CleanroomBatch());
        presentation.fillDefaultValues();
        disableModifyingButtons();
        presentation.enableButtons(false, false);
      }
    } catch (Exception e) {
      // Any failure during the load reports the not-found message and resets the fields to
      // defaults.
      ExceptionHandler.handle(e, res.getString("msgBatch_not_found"), true);
      presentation.fillDefaultValues();
    }
  }

  @Override
  public void actionModify() {
    // The presentation can veto modifying, in which case the form keeps its current mode and
    // buttons.
    if (!presentation.openBatchAction()) {
      return;
    }
    super.actionModify();
    presentation.enableButtons(true, true);
  }

  @Override
  public boolean actionAdd() {
    boolean result = super.actionAdd();
    presentation.enableButtons(true, false);
    presentation.btnNewBatch.setEnabled(false);
    return result;
  }

  /**
   * Returns whether a following action may go ahead. Access level 1 or a missing presentation
   * always allows it; in an edit mode with changes, child dialogs must close and the save must
   * succeed; in mode 3 a status-0 batch must still have status 0 in the database.
   */
  public boolean saveBeforeActions() {
    if (getAccessLevel() == 1 || presentation == null) {
      return true;
    }
    POUpdateInfo poUpdateInfo;
    if (getMode() != 3 && presentation.isSomethingChanged()) {
      if (!presentation.canCloseChildDialogs()) {
        return false;
      }
      if (saveCurrentRecord()) {
        try {
          // A server error here is only reported; the method still switches to mode 3 and returns
          // true.
          poUpdateInfo = ProxyAppServer.getInstance().getConfigurationMgr().
                  getPOUpdateInfo("CLEANROOMBATCH", presentation.getObject().getID());
          presentation.getObject().setSystemUserID(poUpdateInfo.getSystemUserID());
          presentation.getObject().setTimestamp(poUpdateInfo.getTimestamp());
        } catch (ServerArchipelException e) {
          ExceptionHandler.handle(e);
        }
        presentation.setMode(3);
        presentation.enableButtons(true, false);
        return true;
      } else {
        return false;
      }
    } else if (getMode() == 3 &&
            presentation.getObject() != null &&
            presentation.getObject().getBatchStatus() == 0) {
      return checkStatusIsNew();
    }
    return true;
  }

  /**
   * Compares the form's status with the one read from the server; on a mismatch it shows an error,
   * reloads the batch through actionEnterPressed and returns false. A server error is only
   * reported and leaves the result true.
   */
  public boolean checkStatusIsNew() {
    boolean result = true;
    try {
      int batchStatusInDatabase =
              ProxyAppServer.getInstance().getOrsMgr().
              getCleanroomBatchStatus(presentation.getObject().getID());
      if (batchStatusInDatabase != presentation.getObject().getBatchStatus()) {
        JOptionPane.showMessageDialog(
                this, res.getString("msgBatchStatusWasChanged"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        actionEnterPressed();
        result = false;
      }
    } catch (ServerArchipelException e) {
      ExceptionHandler.handle(e);
    }
    return result;
  }

  public void enableModify(boolean enabled) {
    btnModify.setEnabled(enabled);
  }

  @Override
  public void actionCancel() {
    // Only mode 1 is handled here: if canChangeRecord allows it, the record is dropped, the
    // presentation goes back to mode 3 and the fields are cleared.
    if (getMode() != 1) {
      super.actionCancel();
    } else if (canChangeRecord(true)) {
      absPresentationObject.setCurrentObject(null);
      absPresentationObject.setMode(3);
      clearAllFields();
    }
  }

  /**
   * Returns true without asking when there is no presentation, nothing changed, access level is 1
   * or the mode is 3; child dialogs that refuse to close block the change. Otherwise Yes stores
   * the batch as cancelled, while No, closing the dialog or a failed save returns false.
   */
  protected boolean canChangeRecord(boolean createCancelledBatch) {
    if (absPresentationObject == null) {
      return true;
    }
    if (!absPresentationObject.canCloseChildDialogs()) {
      return false;
    }
    if (!absPresentationObject.isSomethingChanged()) {
      return true;
    }
    if (getAccessLevel() == 1) {
      return true;
    }
    if (getMode() == 3) {
      return true;
    }
    // unsaved changes are stored as a cancelled batch if the user confirms
    int option = JOptionPane.showConfirmDialog(this, res.getString("msgBatchWillBeCancelled"),
            res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
    if (option == JOptionPane.YES_OPTION) {
      try {
        // The current batch is turned into its cancelled form and then created through the
        // presentation.
        presentation.setCurrentObject(createNewCancelledCleanroomBatch());
        presentation.create();
        return true;
      } catch (Exception e) {
        ExceptionHandler.handle(e, res.getString("msgErrorSavingCancelledBatch"), true);
      }
      return false;
    } else if (option == JOptionPane.NO_OPTION) {
      return false;
    } else {
      return false;
    }
  }

  
  /**
   * Works on the batch returned by getCurrentObject: cart, machine compartment and washing process
   * are cleared, the current user's employee and the current time are recorded, and the status
   * becomes 10.
   */
  private CleanroomBatch createNewCancelledCleanroomBatch() {
    CleanroomBatch cleanroomBatch = presentation.getCurrentObject();
    cleanroomBatch.setInternalCart(null);
    cleanroomBatch.setMachineCompartment(null);
    cleanroomBatch.setWashingProcess(null);
    cleanroomBatch.setCancelledEmployee(getSystemUserEmployee());
    cleanroomBatch.setCancelledDate(new Timestamp(System.currentTimeMillis()));
    cleanroomBatch.setBatchStatus(10);
    return cleanroomBatch;
  }

  private Employee getSystemUserEmployee() {
    Employee systemUserEmployee = null;
    try {
      // If the profile can't be read, the error is reported and null is returned, so the cancelled
      // batch carries no employee.
      systemUserEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return systemUserEmployee;
  }

}
