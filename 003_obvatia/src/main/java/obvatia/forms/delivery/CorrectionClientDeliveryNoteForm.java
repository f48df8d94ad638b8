/*
 * Data-entry panel for correcting and cancelling client delivery notes, with the note fields held
 * in a JCorrectionClientDeliveryNote presentation object. createPresentationObject wires the
 * note-number field to actionEnterPressed, which loads the chosen note and enables cancel and
 * modify only for open notes. The delete button is relabelled as cancel, and actionDelete asks for
 * confirmation before cancelling the loaded note on the server. The other actions run the
 * inherited behaviour and then adjust presentation fields such as the note number, customer,
 * weight and print button.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class CorrectionClientDeliveryNoteForm extends JDataEntryPanel {
  private transient ABSResourceBundle res = 
      ABSResourceBundle.getBundle("CorrectionTicket_Res");
  JCorrectionClientDeliveryNote presentation;

  public CorrectionClientDeliveryNoteForm(Frame f) {
    this(0, f);
  }

  public CorrectionClientDeliveryNoteForm(int accessType, 
                                          Frame f) {
    // The title and delete-button labels come from the correction resource bundle, and the button
    // text is shown only when toolbar text is turned on in settings.
    super(accessType, f, "", 7);
    setTitle(res.getString("tabClientDN_correction"));
    btnDelete.setText(res.getString("btnCancel_Text"));
    btnDelete.setToolTipText(res.getString("btnCancel_ToolTipText"));
    if (ABSSettings.isShowToolbarText())
      btnDelete.setABSText();
  }

  public void firstModifiableFieldGetFocus() {
  }

  public PersistentObject getParentObject() {
    return null;
  }

  /**
   * Focus goes to the note number only once the presentation and its customer field exist.
   */
  public void firstKeyFieldGetFocus() {
    if (presentation != null && 
        presentation.getSrfCustomer() != null) {
      presentation.getSrfNoteNumber().requestFocus();
    }
  }


  public boolean actionOpen() {
    return false;
  }

  public void actionModify() {
    super.actionModify();
    if (presentation != null) {
      // Access level 1 keeps the note number editable while modifying; other levels lock it.
      if (getAccessLevel() != 1) {
        presentation.getSrfNoteNumber().setEnabled(false);
      }
      // Once the note has lines, the customer can no longer be changed.
      if (presentation.getClientDeliveryNoteLineTable().getTableModel().
          getRowCount() > 0
          || presentation.getClientDeliveryNoteLineTable().getTableModel().
          getRowCount() > 0) {
          
        presentation.srfCustomer.setEnabled(false);
      }
      presentation.enableTxtWeight();
      presentation.enableComponents(false);
    }
  }

  protected void actionEnterPressed() {
    // Only reacts in mode 3, the same mode the form returns to after a note is cancelled.
    if (presentation.getMode() != 3) {
      return;
    }
    try {
      ClientDeliveryNote cdn = 
        presentation.getSrfNoteNumber().getSelectedNote();

      // With no selected note, the form is reset to a blank note and the modifying buttons stay
      // off.
      if (cdn == null) {
        presentation.setCurrentObject(new ClientDeliveryNote());
        presentation.getSrfNoteNumber().clearField();
        disableModifyingButtons();
        return;
      }
      cdn = (ClientDeliveryNote)presentation.load(cdn.getID());
      // The form passes through a blank note with the buttons off before the loaded note is set,
      // so nothing from the previous note remains shown.
      presentation.setCurrentObject(new ClientDeliveryNote());
      presentation.getSrfNoteNumber().clearField();
      disableModifyingButtons();
      presentation.setCurrentObject(cdn);
      presentation.setSomethingChanged(false);
      // Cancel and modify are allowed only when the note has no closing date and its status is not
      // 1.
      btnDelete.
              setEnabled(cdn.getClosingDate() == null && cdn.getStatus() != 1); 
      btnModify.
              setEnabled(cdn.getClosingDate() == null && cdn.getStatus() != 1);

      presentation.enableComponents(false);
    } catch (Exception e) {
      ExceptionHandler.handle(e, res.
          getString("msgCorrection_ticket_not"), true);
      presentation.fillDefaultValues();
    }
  }

  public void enableKeyFields() {
    presentation.getSrfNoteNumber().setEnabled(true);
  }

  protected JABSPresentationObject createPresentationObject() {
    presentation = new JCorrectionClientDeliveryNote();
    presentation.setParentPresentationObject(this);

    presentation.getSrfNoteNumber().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionEnterPressed();
      }
    });

    return presentation;
  }

  protected PersistentObject getPersistentObject() {
    return null;
  }

  public boolean actionDelete() {
    // Access level 1 cannot cancel notes.
    if (getAccessLevel() == 1) {
      return false;
    }
    try {
      // 0 is JOptionPane.YES_OPTION, so only Yes cancels; any other answer returns true without
      // changes.
      if (0 == JOptionPane.showConfirmDialog(this, 
                  res.getString("msgDo_you_want_to_cancel"), 
                  res.getString("msgWarning"), 
                  JOptionPane.YES_NO_OPTION)) {
        firstKeyFieldGetFocus();
        if (presentation != null) {
            try {
              ClientDeliveryNote cdn =
                      (ClientDeliveryNote)presentation.getObject();
              // A note with an id of 0 or less is not cancelled, and false is returned before the
              // fields are cleared.
              if (cdn != null && cdn.getID() > 0L) {
                ProxyAppServer.getInstance().getPWBMgr().cancelClientDeliveryNote(cdn.getID());
              } else {
                return false;
              }
            } catch (Exception e) {
              // A server failure is reported, but the form is still reset below and true is
              // returned.
              ExceptionHandler.handle(e, 
                                      res.getString("msgErrorCancelCDN"));
            }
        }

        if (presentation.
            getClientDeliveryNoteLineTable() != null) {
          presentation.
              getClientDeliveryNoteLineTable().getBtnPrintProcess().
              setEnabled(false);
        }

        // After a cancel the form is emptied and put back in mode 3.
        absPresentationObject.setCurrentObject(null);
        absPresentationObject.setMode(3);
        clearAllFields();
      }

      return true;
    } catch (Exception ex) {
      ExceptionHandler.handle(ex, 
                              res.getString("msgCancel_failed_"), true);
      absPresentationObject.setMode(3);
    }
    return false;
  }

  public void actionCancel() {
    // Cancelling also refreshes the print button and empties the client combo.
    super.actionCancel();
    if (presentation != null) {
      if (presentation.
          getClientDeliveryNoteLineTable() != null) {
        presentation.getClientDeliveryNoteLineTable().
            refreshPrintButton();
      }
      presentation.cmbClient.removeAllItems();
    }
  }

  protected boolean canChangeRecord() {
    boolean ret = super.canChangeRecord();
    if (!ret) {
      return false;
    }
    
    return true;
  }


  public boolean actionAdd() {
    boolean ret = super.actionAdd();
    if (presentation != null) {
      // A new note starts with the remembered customer reset, an empty note number and the form
      // marked as changed.
      presentation.srfCustomer.resetPreviousCustomer();
      presentation.getSrfNoteNumber().clearField();
      presentation.setSomethingChanged(true);
      presentation.enableTxtWeight();
    }
    return ret;
  }

  public boolean fillDataForCorrectedNote(ClientDeliveryNote cdnToCorrect) {
    // Delegates to the presentation, which must already have been created.
    return presentation.fillDataForCorrectedNote(cdnToCorrect);
  }
  
  public void setParentComponentForMessageDialog(Component component) {
    presentation.setParentComponentForMessageDialog(component);
  }
  
  
  public boolean actionSave() {
    return super.actionSave();
  }

  public void disableModifyingButtons() {
    btnDelete.setEnabled(false);
    btnModify.setEnabled(false);
    btnDuplicate.setEnabled(false);

  }

  public boolean actionDestroy() {
    if (presentation != null) {
      // The presentation is torn down before the inherited destroy runs.
      presentation.actionDestroy();
    }
    return super.actionDestroy();
  }

}
