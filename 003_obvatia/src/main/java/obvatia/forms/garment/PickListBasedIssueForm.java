/*
 * Lets a workstation issue goods against a pick list while keeping the pick list's in-process mark
 * in step with what is shown. Entering a pick list in srfPickList triggers actionEnterPressed,
 * which releases the previously shown pick list if this workstation holds it and marks the new one
 * unless another workstation already has it. actionExit and actionDestroy release the current
 * pickList with the same call used for releasing there. In dialog mode an exit button, also bound
 * to Escape, is placed first in the toolbar.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PickList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class PickListBasedIssueForm extends JDataEntryPanel {

  JPickListBasedIssue presentation;
  private boolean openedAsDialog = false;
  private JABSExitButton btnExit;
  ABSResourceBundle res = ABSResourceBundle.getBundle("PickList_Res");
  /**
   * The pick list currently loaded; replaced on each lookup in actionEnterPressed and released on
   * exit or destroy when not null.
   */
  private PickList pickList;

  public PickListBasedIssueForm(Frame f) {
    // Access type 0, not a dialog and no pick list, so no exit button is added and nothing is
    // released until a pick list is entered.
    this(0, f, false, null);
  }

  public PickListBasedIssueForm(int accessType, Frame f, boolean openedAsDialog, PickList pickList) {
    super(accessType, f, "", 0);
    this.openedAsDialog = openedAsDialog;
    this.pickList = pickList;
    // Buttons are added only after openedAsDialog is assigned, because getButtonsToolBar reads it
    // to decide on the exit button.
    toolBar.addButtonsToolBar(getButtonsToolBar());
  }

  protected ArrayList getButtonsToolBar() {
    // Returns null while absPresentationObject is still null, so no toolbar buttons are built
    // before a presentation object exists.
    if (absPresentationObject == null) {
      return null;
    }
    ArrayList toolBarBtns = new ArrayList();
    if (openedAsDialog) {
      btnExit = new JABSExitButton(true);
      btnExit.setTABTraverseable(false);
      btnExit.setVisible(true);
      btnExit.setEnabled(true);

      // attaches action exit to key ESC on whatever component on form
      AbstractAction exitAction = new AbstractAction("exit") {
        public void actionPerformed(ActionEvent e) {
          actionExit();
        }
      };
      // WHEN_IN_FOCUSED_WINDOW makes the Escape release fire from any component in the window, not
      // only when the button has focus.
      btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
          put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "exit");
      // The action is stored under its own name, "exit", which is the key the input map binding
      // above looks up.
      btnExit.getActionMap().put(exitAction.getValue(Action.NAME), exitAction);

      btnExit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionExit();
        }
      });
      toolBarBtns.add(0, btnExit);
    }
    return toolBarBtns;
  }

  /**
   * Errors from the release are reported through ExceptionHandler and not rethrown.
   */
  public void actionExit() {  
    try {
      if (pickList != null) {
        ProxyAppServer.getInstance().getStockRoomMgr().
            updateInProcessAtWorkstation(pickList, true, true);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  public boolean actionDestroy() {
    // The release runs only when the superclass agrees to destroy; a refusal leaves the pick list
    // marked.
    if (!super.actionDestroy()) {
      return false;
    }
    try {
      if (pickList != null) {
        ProxyAppServer.getInstance().getStockRoomMgr().
            updateInProcessAtWorkstation(pickList, true, true);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // Returns true even if the release failed, since that error is only reported.
    return true;
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new JPickListBasedIssue(pickList);
    presentation.setParentPresentationObject(this);
    // An action event from the pick list field, such as pressing Enter, starts the lookup.
    presentation.srfPickList.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionEnterPressed();
      }
    });
    return presentation;
  }

  /**
   * Resets the presentation to its default values
   */
  public void enableKeyFields() {
    if (presentation != null) {
      presentation.fillDefaultValues();
    }
  }

  public void firstKeyFieldGetFocus() {
  }

  public void firstModifiableFieldGetFocus() {
  }

  /**
   * Loads the Pick List entered in the pick list field. A previously shown
   * Pick List held by this workstation is released, and the new one is marked
   * as in process here unless another workstation already processes it.
   * If no Pick List is found the form is reset; on error a message informs the user.
   */
  protected void actionEnterPressed() {

    // Lookups are ignored unless the presentation is in mode 3.
    if (presentation.getMode() != 3) {
      return;
    }
    try {
      // The field is overwritten first; the previously shown pick list is read back from the
      // presentation.
      pickList = (PickList) presentation.srfPickList.getPersistentObject();
      if (presentation.getCurrentObject() != null) {
        PickList oldPL = (PickList) presentation.getCurrentObject();
        // Example: pick list 10 is shown and held by this workstation; entering 12, or nothing
        // found, releases 10, while re-entering 10 leaves it held.
        if ( (pickList == null || oldPL.getID() != pickList.getID()) &&
            oldPL.getinprocessatWorkstation() != null &&
            oldPL.getinprocessatWorkstation().getID() == ABSSettings.getWorkstationSettings().getID()) {
          ProxyAppServer.getInstance().getStockRoomMgr().updateInProcessAtWorkstation(oldPL, true, true);
        }
      }

      if (pickList != null) {
        presentation.setCurrentObject(pickList);
        // Checked after setCurrentObject; a failure to mark is reported here without resetting the
        // form.
        if (!presentation.ploTable.isPLinProcessAtAnotherWS) {
          try {
            ProxyAppServer.getInstance().getStockRoomMgr().updateInProcessAtWorkstation(pickList, false, true);
          }
          catch (Exception e) {
            ExceptionHandler.handle(e);
          }
        }

      }
      else {
        // pickList is now null, so a later exit or destroy releases nothing.
        presentation.fillDefaultValues();
        disableModifyingButtons();
      }
    }
    catch (Exception e) {
      // Any failure in the lookup or the release shows the not-found message and resets the form,
      // while pickList keeps the value read above.
      ExceptionHandler.handle(e, res.getString("msgPick_List_not_found"), true);
      presentation.fillDefaultValues();
    }
  }

}
