/*
 * Drives the Swing data-entry screen for packing notes. It builds a JDeliveryNote presentation,
 * wires buttons and keys to it, and routes add, modify, save, cancel and navigation through the
 * JDataEntryPanel superclass and the delivery manager reached via ProxyAppServer.
 * actionEnterPressed loads a chosen note from the server cache and decides whether it may be
 * edited. actionModify, actionSave, actionCancel and actionDestroy set or clear the note's
 * in-process mark for this workstation, which lets actionModify refuse a note held elsewhere.
 * Fields shared across calls hold the number for next-note stepping, the last loaded note for
 * cache eviction, and the plant departments that gate saving.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.PackingNote;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Screen where the delivery note information is entered
 *
 */

public class DeliveryNoteForm extends JDataEntryPanel {
  /**
   * initToolBar reloads this bundle when it is still null, which is the case if that method runs
   * before this class's field initializers.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
  /**
   * Assigned only in createPresentationObject; most methods dereference it without a null check,
   * except the comport methods and actionDestroy.
   */
  JDeliveryNote presentation;

  /** When a packing note is loaded, the number of the currently displayed note is saved */
  long currentNoteID = -1;

  /**
   * Set through setPrinting; while true, actionSave and actionCancel skip re-enabling the
   * presentation controls.
   */
  boolean isPrinting = false;

  boolean printed = false;

  /**
   * Loaded once in the constructor for the current business unit's plant; null or empty makes
   * actionSave refuse every save.
   */
  ArrayList plantDepartments = null;

  /**
   * Kept as fields so actionDestroy can remove the very same listener instances it added.
   */
  NextScreenAction nextScreenAction;
  NextNoteAction nextNoteAction;
  EnterPressedAction enterPressedAction;
  /**
   * This listener and the F4 action below are created only when the database code matches the NAF
   * customer code; otherwise they stay null.
   */
  ActionListener weighingCatListener;
  AbstractAction goToShowWeighingCatAction;
  public JABSButton btnShowWeighingCat;

  /** List of delivery variations set through setDeliveryVariation */
  ArrayList delVarList;

  /**
   * At most one dialog is kept; actionShowWeighingCat destroys and disposes the previous one
   * before opening another.
   */
  WeighingCategoryPerCustomerDialog weighingCatPerCustomerDialog;
  
  /**
   * Set in initToolBar from the plant's INTERNALCALC module; when true, save refuses empty notes
   * that have no note number yet.
   */
  private boolean hasInternalCalc;
  
  /**
   * ID of the note last loaded by actionEnterPressed, sent to the server so that note's cache
   * entry is dropped when another loads; 0 means nothing to drop, and actionDestroy resets it.
   */
  private long prevSelectedNoteID;

  public DeliveryNoteForm(Frame f) {
    // Delegates with access type 0.
    this(0, f);
  }

  public DeliveryNoteForm(int accessType, Frame f) {
    super(accessType, f, "", 3);
    setTitle(res.getString("titleTitle"));
    try {
      // The check is needed because presentation is assigned only in createPresentationObject;
      // when the ID code field exists, its COM device panel is placed at the right of the title.
      if((presentation!=null) && (presentation.IDCodeFieldBagTag!=null)) {
        titleLabel.add(presentation.IDCodeFieldBagTag.getCOMDevicesPanel(), BorderLayout.EAST);
      }
    } catch(Exception ex) {
      // A failure here is reported in a dialog but construction continues, so the form still opens
      // without the COM panel.
      ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports"));
    }

    try {
      // An exception leaves plantDepartments null, which the check below then reports to the user.
      plantDepartments = ProxyAppServer.getInstance().getPlantMgr().getAllPlantDepartments(
              ABSSettings.getCurrentBusinessUnit().getPlant().getID());
    } catch(Exception ex) {
      ExceptionHandler.handle(ex);
    }

    if(plantDepartments==null || plantDepartments.size()==0) {
      JOptionPane.showMessageDialog(this, res.getString("msgPlease_Define"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Compares case-insensitively; any server error is handled and yields false, so NAF-only
   * features are then hidden.
   */
  private boolean isDatabaseCodeNAF() {
    boolean isNAF = false;
    try {
      isNAF = CustomerCode.NAF.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    } catch(Exception e){
      ExceptionHandler.handle(e);
    }
    return isNAF;
  }

  protected void initToolBar(){
    super.initToolBar();

    if (res == null){
      res = ABSResourceBundle.getBundle("DeliveryNote_Res");
    }
    
    hasInternalCalc = false;
    try {
    	// A failing module lookup leaves hasInternalCalc false, so the default save behaviour is
    	// kept.
    	hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
    } catch(Exception e) {
    	ExceptionHandler.handle(e);
    }
    
    // For NAF databases adds a toolbar button that opens the weighing category dialog, reachable
    // by click or by F4.
    if(isDatabaseCodeNAF()) {
      weighingCatListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionShowWeighingCat();
        }
      };

      btnShowWeighingCat = new JABSButton(true);

      btnShowWeighingCat.addActionListener(weighingCatListener);

      goToShowWeighingCatAction = new AbstractAction("showWeighingCat") {
        public void actionPerformed(ActionEvent e) {
          actionShowWeighingCat();
        }
      };

      // The binding fires on release of F4 anywhere in the focused window and maps to the name
      // "showWeighingCat", which must match the action name registered on the next line.
      btnShowWeighingCat.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4,0,true),"showWeighingCat");
      btnShowWeighingCat.getActionMap().put(goToShowWeighingCatAction.getValue("Name"), goToShowWeighingCatAction);

      btnShowWeighingCat.setText("F4"+res.getString("btnShowWeighingCat_ToolTipText"));
      btnShowWeighingCat.setToolTipText("F4"+res.getString("btnShowWeighingCat_ToolTipText"));

      toolBar.addButton(btnShowWeighingCat);
    }
   
    // With INTERNALCALC, both the F10 key and the save button run the same guard: a note whose
    // number is 0 or less with no rows in either the delivery line table or the weights table is
    // refused with an error; anything else goes to actionSave.
    if (hasInternalCalc) {
    	AbstractAction saveAction = new AbstractAction("save") {
    		  public void actionPerformed(ActionEvent e) {
    		    if (hasInternalCalc && 
    		    		 ((PackingNote) absPresentationObject.getObject()).getNoteNumber() <= 0 &&
    		    		 presentation.deliveryNoteLinesTable.getTableModel().getRowCount() == 0 && presentation.weightsTable.getTableModel().getRowCount() == 0) {
    		      JOptionPane.showMessageDialog(DeliveryNoteForm.this.getParentFrame(), res.getString("msgCannot_Save") + " " + res.getString("msgEmptyNote"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    		    } else {
    		     actionSave();
    		    }
    		  }
    		};
          
    	
    	btnSave.removeActionListener(saveAction);
    	// Drops the button's first registered listener so the guarded listener added below takes
    	// its place; this requires the button to already have at least one listener.
    	btnSave.removeActionListener(btnSave.getActionListeners()[0]);
    	btnSave.setTABTraverseable(false);
        // F10 on release anywhere in the focused window triggers the "save" action, matched by
        // name in the action map on the next line.
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");  
        btnSave.getActionMap().put(saveAction.getValue("Name"),saveAction);
    	btnSave.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			if (hasInternalCalc && 
   		    		 ((PackingNote) absPresentationObject.getObject()).getNoteNumber() <= 0 &&
   		    		 presentation.deliveryNoteLinesTable.getTableModel().getRowCount() == 0 && presentation.weightsTable.getTableModel().getRowCount() == 0) {
   		    		      JOptionPane.showMessageDialog(DeliveryNoteForm.this.getParentFrame(), res.getString("msgCannot_Save") + " " + res.getString("msgEmptyNote"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
   		    		    } else {
   		    		     actionSave();
   		    		    }
    		}} );
    }
  }

  /**
   * Mode 2 makes the weighing category button visible; in every other mode it is enabled only when
   * a packing note is shown whose note number is above 0, so an unnumbered note leaves it
   * disabled.
   */
  public void setMode(int mode) {
    super.setMode(mode);
    switch(mode) {
      case 2:
        if(btnShowWeighingCat !=null) {
          btnShowWeighingCat.setVisible(true);
        }
        break;
      default :
        boolean presentationObjectFilled = absPresentationObject!=null && absPresentationObject.getObject()!=null;
        if(btnShowWeighingCat !=null) {
          btnShowWeighingCat.setEnabled(presentationObjectFilled && ((PackingNote)absPresentationObject.getObject()).getNoteNumber()>0);
        }
    }
  }

  public void closeComports() {
    if (presentation == null)
      return;
    presentation.closeComports();
  }

  public void openComports() throws Exception {
    if (presentation != null) {
      presentation.openComports();
    }
  }

  /**
   * Loads the note chosen in the number search field, and only does so while the presentation is
   * in mode 3.
   */
  public void actionEnterPressed() {
    if(presentation.getMode() != 3) return;
    try {
      PersistentObject po = presentation.srfNumber.getSelectedNote();
      if(po == null)
        return;
      String status = "";
      boolean isInvoiced = false;
      // Only notes with a positive ID are fetched from the server; otherwise the note is shown as
      // selected with an empty status, which later disables the modify button.
      if(po.getID() > 0) {
        // A note just created through actionNextScreenPressed takes precedence over a different
        // selection, so the newly saved note is the one loaded.
        if (presentation.createdObjectID > 0 && po.getID() != presentation.createdObjectID ) {
            ExceptionHandler.addToLog(" load presentation.createdObjectID "+presentation.createdObjectID +" po.getID() "+po.getID());
            // The second argument names the previously loaded note to evict from the server cache;
            // it is 0 when that note is the one being loaded, so it is not evicted while being
            // reloaded.
            po = ProxyAppServer.getInstance().getDeliveryMgr().getPNWithCacheAndRemovePrevPNFromCache(presentation.createdObjectID, (presentation.createdObjectID == prevSelectedNoteID ? 0: prevSelectedNoteID),true,false);
        } else {
            po = ProxyAppServer.getInstance().getDeliveryMgr().getPNWithCacheAndRemovePrevPNFromCache(po.getID(),(po.getID() == prevSelectedNoteID ? 0: prevSelectedNoteID),true,false);
        } 
        // Remembered so the next load can ask the server to evict this note.
        prevSelectedNoteID = po.getID();
        presentation.setInitialReasonCode(((PackingNote)po).getFreeOfChargeReason());
        status = ((PackingNote)po).getStatus().getCode();
        currentNoteID = ((PackingNote)po).getNoteNumber();
        isInvoiced = ((PackingNote)po).getInvoiceHeaderShortCut() != null;
        // Origin 5 with status 10 or 20 counts as not invoiced even if an invoice header is
        // linked, so such a note stays editable.
        if (((PackingNote)po).getOrigin() == 5
            && (status.equals("10") || status.equals("20")))
          isInvoiced = false;
      }
      // The no-default flag is on only while the loaded note is put into the presentation.
      presentation.setNoDefault(true);
      presentation.setCurrentObject(po);

      presentation.setNoDefault(false);

      actionAfterLoad();
      presentation.setTablePopulated(false);

      // Editing is opened only for status 10 or 20 on a note that is not invoiced, by clicking the
      // modify button; for example status 30, or status 10 with an invoice on origin 3, disables
      // modify instead.
      if(!(status.equals("10") || status.equals("20")) || isInvoiced) {
        btnModify.setEnabled(false);
      } else {
        btnModify.doClick();
      }
      // Cleared so a later Enter uses the search field selection again instead of the created
      // note.
      presentation.createdObjectID =-1;

      presentation.enableDisableButtons(((PackingNote)po));
      focusFirstEmptyField();
    } catch(Exception e) {
      // On failure the error is shown and the presentation is refilled with its default values.
      ExceptionHandler.handle(e, res.getString("msgDelivery_note_not1"), true);
      presentation.fillDefaultValues();
    }
  }

  /** The presentation this form shows; a correction ticket form shows a JCorrectionTicket. */
  protected JDeliveryNote newPresentation() {
    return new JDeliveryNote();
  }

  /**
   * Builds the presentation, restricts the number search to packing-department and pre-packing
   * notes, binds Page Down to the next screen and the Right arrow to the next note (both on
   * release, in the focused window), and starts with a new empty PackingNote.
   */
  protected JABSPresentationObject createPresentationObject(){
    presentation = newPresentation();
    presentation.restoreDefaultSelections();
    enterPressedAction = new EnterPressedAction();
    presentation.setShowInstructionsScreen(true);

    presentation.setParentPresentationObject(this);
    presentation.srfNumber.addActionListener(enterPressedAction);
    presentation.srfNumber.setFilterForPackingDepartment(true, true);
    presentation.srfNumber.setFilterForPrePackingNote(true);
    presentation.srfNumber.resetOrigins();
    nextScreenAction = new NextScreenAction();
    presentation.btnNextScreen.addActionListener(nextScreenAction);
    // The action's class name serves as both the input map key and the action map key, so the two
    // must stay identical.
    presentation.btnNextScreen.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, true), nextScreenAction.getClass().getName());
    presentation.btnNextScreen.getActionMap().put(nextScreenAction.getClass().getName(), nextScreenAction);

    nextNoteAction = new NextNoteAction();
    presentation.btnNextNote.addActionListener(nextNoteAction);
    presentation.btnNextNote.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,true),"nextnote");
    presentation.btnNextNote.getActionMap().put(nextNoteAction.getValue("Name"), nextNoteAction);
    presentation.initSignedField();
    presentation.setCurrentObject(new PackingNote());
    return presentation;
  }

  /**
   * Destroy the class
   *@return boolean
   */
  public boolean actionDestroy(){
    // Without a presentation nothing is released and the destroy is reported as failed.
    if(presentation != null) {
      presentation.saveDefaultSelections();
      // A note without a positive note number is deleted from the server before closing, so no
      // unnumbered draft is left behind.
      if (presentation.getPackingNoteNumber() < 0 && presentation.getCurrentObject() != null) {
        try {
          ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(presentation.getCurrentObject().getID(), PackingNote.class);
        } catch(Exception e) {
          ExceptionHandler.handle(e);
        }
      }
      // If the superclass refuses to close, the method returns early and listeners and the
      // in-process mark stay in place.
      if(!super.actionDestroy())
      return false;
      presentation.btnNextScreen.removeActionListener(nextScreenAction);
      presentation.btnNextNote.removeActionListener(nextNoteAction);
      presentation.srfNumber.removeActionListener(enterPressedAction);
      if(btnShowWeighingCat != null) {
        btnShowWeighingCat.removeActionListener(weighingCatListener);
        goToShowWeighingCatAction = null;
      }
      try {
        if(presentation.srfNumber.getSelectedNote()!=null) {
          // Clears this workstation's in-process mark on the selected note so other workstations
          // may modify it.
          ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(presentation.srfNumber.getSelectedNote().getID(), ABSSettings.getWorkstationSettings().getID(), false);
        }
      } catch(Exception e) {
        ExceptionHandler.handle(e);
      }
      prevSelectedNoteID =0;
      return true;
    } else {
      return false;
    }
  }

  /**
  *
  * @return PersistentObject
  */
  public PersistentObject getParentObject() {
    return null;
  }

  /**
   * Unused method.
   * @return PersistentObject
   */
  protected PersistentObject getPersistentObject() { return null; }

  /**
   *  Enable all fields in the data entry presentation.
   */
  public void enableAllFields() {
    super.enableAllFields();
    presentation.setEnabled(true);
  }

  /**
   * Implement this method to give the first key field the focus depending on the mode.
   */
  public void firstKeyFieldGetFocus() {
    // A missing editor component is tolerated; the focus request is then skipped.
    try{
      presentation.srfNumber.getEditor().getEditorComponent().requestFocus();
    }catch(NullPointerException e){}
  }

  /**
   * Enables only the key fields in the data entry presentation.
   * This method is called when a function is finished and the form returns to the search mode.
   */
  public void enableKeyFields() {
    presentation.srfNumber.setEnabled(true);
  }

  /**
   *  Implement this method to give first field ny default the focus
   */
  public void firstModifiableFieldGetFocus() {
    presentation.cmbTransportArticle.getEditor().getEditorComponent().requestFocus();
  }

  public boolean actionOpen(int row, JABSTable table, PersistentObject object) {
    // Always refuses, so no table row opens a record through this form.
    return false;
  }

  /**
   *  Calls the actionModify of JDataEntryPanel to change the mode to MODE_MODIFY.
   *  In the presentation the correct controls are set to enabled.
   */
  public void actionModify() {
    PackingNote pn = null;
    try {
      // Without a selected note there is nothing to modify; a note with a positive ID is reloaded
      // so the latest server state is edited.
      pn = presentation.srfNumber.getSelectedNote();
      if(pn==null) return;
      if(pn.getID()>0) {
        pn = (PackingNote)presentation.load(pn.getID());
      }
    } catch(Exception e) {
      ExceptionHandler.handle(e);
    }

    Workstation processingWorkstation = null;
    boolean pnIsInUse = false;
    try {
      // Passing true marks the note as in process here and returns the workstation that holds it;
      // a different workstation's ID means another user is busy with it.
      processingWorkstation = ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(pn.getID(), ABSSettings.getWorkstationSettings().getID(), true);
      pnIsInUse = processingWorkstation != null && ABSSettings.getWorkstationSettings().getID() != processingWorkstation.getID();
      if (pnIsInUse) {
        // The note is then shown read-only at access level 1, with a message naming the note
        // number and the holding workstation.
        presentation.setAccessLevel(1);
        String message = res.getString("msgPackingDeliveryNote") + " " + pn.getNoteNumber() + " " +
                         res.getString("msgIsProcessedByWorkstation") + " " + processingWorkstation.getCode() + " " +
                         processingWorkstation.getDescription() + ". " + res.getString("msgModifyNotAllowed");
        JOptionPane.showMessageDialog(this, message, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      } else {
        super.actionModify();
        // Notes of origin 11, 12 or 13 open at access level 1 even in modify mode; all others get
        // the form's own access level.
        boolean isSalesOrder = ((pn.getOrigin() == 11) || (pn.getOrigin() == 12) || (pn.getOrigin() == 13));
        pn.isCleanroomBatch();
        presentation.setAccessLevel(isSalesOrder ? 1 : getAccessLevel());
        presentation.enableControlsAfterActionModify();
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // The note is shown and its lines refreshed in both cases; when it is in use the search field
    // is re-enabled so another note can be picked.
    presentation.setCurrentObject(pn);
    presentation.populateDeliveryNoteLinesTable();
    if(pnIsInUse) {
      presentation.srfNumber.setEnabled(true);
    }
  }

  /**
   *  Calls the actionAdd of JDataEntryPanel to change the mode to MODE_ADD.
   *  In the presentation the correct controls are set to enabled.
   */
  public boolean actionAdd() {
    // The delivery calendar cache and the remembered customer department and distribution point
    // are reset before the superclass switches mode, so a new note starts without stale delivery
    // data.
    if (presentation.dfDeliveryDate != null) {
      presentation.dfDeliveryDate.initializeDeliveryCalendarCache();
      presentation.dfDeliveryDate.resetCustomerDepartmentAndDistributionPoint();
    }
    boolean b = super.actionAdd();
    presentation.setAccessLevel(getAccessLevel());
    presentation.enableControlsAfterActionAdd();
    return b;
  }

  public void setDeliveryVariation(ArrayList dvList) {
    delVarList = dvList;
  }

  /**
   *  Calls actionSave of JDataEntryPanel to save a new or modified Packing Note to the Database.
   *  In the presentation the correct controls are set to enabled.
   */
  public boolean actionSave() {
    // Saving is blocked while no plant departments are defined for the plant.
    if(plantDepartments==null || plantDepartments.size()==0) {
      JOptionPane.showMessageDialog(this, res.getString("msgCannot_Save")  + " " + res.getString("msgPlease_Define"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Captured before the superclass save so its in-process mark can be cleared once the save
    // succeeds.
    PackingNote pn = presentation.srfNumber.getSelectedNote();

    boolean check = super.actionSave();
    if (check) {
        // Delivery variations added in the presentation are applied after a successful save: the
        // saved note is reloaded by getpnID and passed to addToDeliveryNote, and even if that
        // fails the reloaded note is shown and the variation list restored.
        if (presentation.getDelVarAdded() != null && presentation.getDelVarAdded().size() > 0) {
            try {
                if (presentation.getpnID() > 0) {
                    PersistentObject po = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(presentation.getpnID(), false, false, false);
                    try {
                        ProxyAppServer.getInstance().getDeliveryMgr().addToDeliveryNote((PackingNote) po,
                                presentation.getDelVarAdded());
                    } catch (Exception ex) {
                        ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorDelOut"));
                    }

                    presentation.setCurrentObject(po);
                    presentation.populateDeliveryNoteLinesTable();
                    presentation.restoreDelVarAdded();
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        if (!isPrinting) { 
            presentation.enableControlsAfterSave();
        }
        presentation.srfNumber.getEditor().getEditorComponent().requestFocus();
        try {
          if (pn != null) {
            ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(pn.getID(), ABSSettings.getWorkstationSettings().getID(), false);
          }
        } catch(Exception e) {
          ExceptionHandler.handle(e);
        }
    }
    // Reading is stopped whether or not the save succeeded.
    presentation.stopReading();
    return check;
  }

  /**
   *  Calls actionCancel of JDataEntryPanel to cancel a new or modified Packing Note.
   *  In the presentation the correct controls are set to enabled.
   */
  public void actionCancel() {
    // Cancel is blocked while the free-of-charge reason check fails.
    if(!presentation.checkForReasonFreeOfCharge()) {
      return;
    }
    // A note without a positive note number is deleted on the server instead of being kept.
    if (presentation.getPackingNoteNumber() < 0) {
      try {
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(presentation.getCurrentObject().getID(), PackingNote.class);
      } catch(Exception e) {
        ExceptionHandler.handle(e);
      }
    } else if ((getMode() != 1)
    && (presentation.checkNoteEmptyForExit())) {
      // Deliverable lines are checked on the server only while the next-screen button is visible;
      // otherwise the note counts as having none.
      boolean hasNoDelLines = true;
      if (presentation.btnNextScreen.isVisible()) {
        try {
          hasNoDelLines = !ProxyAppServer.getInstance().getDeliveryMgr().packingNoteHasDeliverableLine(presentation.getCurrentObject().getID());
        }catch(Exception e) {
          ExceptionHandler.handle(e);
        }
      }
      if(hasNoDelLines) {
        Object[] options = {
        res.getString("lblCancel_Note"),res.getString("lblExit_LeaveInProgress")};
        // The default option is leaving the note in progress; only choice 0 cancels it, so closing
        // the dialog (result -1) keeps the note.
        int usersChoice = JOptionPane.showOptionDialog(this,
            res.getString("msgNo_products"),
            res.getString("msgWarning"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE,null,options,options[1]);
        if( usersChoice==0 ) {
          try {
            // The change flag is cleared first, and the note is sent as a one-element DTO list in
            // the current language to cancelPackingNotes.
            presentation.setSomethingChanged(false);
            PackingNote pn =(PackingNote)presentation.getObject();
            DTOPackingNote pnDto = DTOPackingNoteAssembler.createDTOPackingNote(pn, ABSSettings.getCurrentLanguage().getID());
            ArrayList<DTOPackingNote> pns = new ArrayList<DTOPackingNote>(1);
            pns.add(pnDto);
            ProxyAppServer.getInstance().getDeliveryMgr().cancelPackingNotes(null, pns, true, "DeliveryNote");
          } catch(Exception e) {
            ExceptionHandler.handle(e);
          }
        }
      }
    }
    try {
      if(presentation.srfNumber.getSelectedNote()!=null){
        // Clears this workstation's in-process mark on the selected note, as in actionSave and
        // actionDestroy.
        ProxyAppServer.getInstance().getDeliveryMgr().updateInProcessAtWorkstation(presentation.srfNumber.getSelectedNote().getID(), ABSSettings.getWorkstationSettings().getID(), false);
      }
    } catch(Exception e) {
      ExceptionHandler.handle(e);
    }
    super.actionCancel();

    if (!isPrinting) { 
        presentation.enableControlsAfterCancel();
    }
    presentation.initSignedField();
    presentation.srfNumber.getEditor().getEditorComponent().requestFocus();
    // The presentation returns to access level 1 and mode 3, the mode actionEnterPressed needs
    // before it loads a note.
    presentation.setAccessLevel(1);
    presentation.setMode(3);
    presentation.stopReading();
  }

  /**
   * In mode 1 the note is first saved with note number generation on; on success the created note
   * is selected and reloaded through actionEnterPressed before moving on.
   */
  public void actionNextScreenPressed() {
    boolean savedOK = false;
    boolean isAddMode = presentation.getMode() == 1;
    boolean isModifyMode = presentation.getMode() == 2;

    if (isAddMode) {
      presentation.setGenerateNoteNumber(true);
      savedOK = actionSave();
      if (savedOK) {
        presentation.srfNumber.setPersistentObject(new PackingNote(presentation.createdObjectID ));
        actionEnterPressed();
      }
      // If the presentation cleared its generate-number flag during a successful save, the form
      // switches to mode 2.
      if (!(presentation.isGenerateNoteNumber()) && savedOK)
        setMode(2);
    }
    // Outside mode 1, the workstation may be barred from adding or modifying weights for the
    // note's delivery date; then the next screen is not opened.
    if (!isAddMode && (presentation.isWorkstationNotAllowAddModifyWeigths(presentation.dfDeliveryDate.getDate()))) {
      JOptionPane.showMessageDialog(this, res.getString("msgYou_are_not_allowed"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The next screen opens outside mode 1, or in mode 1 only after a successful save.
    if (!isAddMode || savedOK) {
      presentation.populateDeliveryNoteLinesTable();
      presentation.actionGoToNextScreen();
    }
  }


  /**
   * -1 means no note has been loaded, so nothing happens; otherwise the server is asked for the
   * next note from currentNoteID + 1 in the workstation's plant department, or -1 when none is
   * set, so after note 120 the search starts at 121.
   */
  public void actionNextNotePressed() {
    if (currentNoteID != -1){
      currentNoteID++;
      try {
        PackingNote pn = (PackingNote) ProxyAppServer.getInstance().getDeliveryMgr().getNextNoteNumber(currentNoteID,
                ABSSettings.getWorkstationSettings().getPlantDepartment() == null ? -1 : ABSSettings.getWorkstationSettings().getPlantDepartment().getID());
        if (pn != null) {
          presentation.srfNumber.setPersistentObject(pn);
          // Loading through actionEnterPressed sets currentNoteID to the number of the note
          // actually found.
          actionEnterPressed();
        } else {
          JOptionPane.showMessageDialog(this, res.getString("There_is_no_next"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
      } catch (Exception e) {
        // On a server error the increment is undone so the next attempt starts from the same note.
        currentNoteID--;
        ExceptionHandler.handle(e);
      }
    }
  }

  /**
   * Runs actionNextScreenPressed for the button and for the Page Down binding.
   */
  private class NextScreenAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      actionNextScreenPressed();
    }
  }

  /**
   * Named "nextnote" to match the input map key set in createPresentationObject.
   */
  private class NextNoteAction extends AbstractAction {
    public NextNoteAction() {
      super("nextnote");
    }
    public void actionPerformed(ActionEvent e) {
      actionNextNotePressed();
    }
  }

  /**
   * Runs actionEnterPressed when the number search field fires an action.
   */
  private class EnterPressedAction extends AbstractAction {
    public EnterPressedAction(){
      super("enterPressed");
    }
    public void actionPerformed(ActionEvent e) {
      actionEnterPressed();
    }
  }

  public void setPrinting(boolean isPrinting) {
    this.isPrinting = isPrinting;
  }

  //Searches for the first empty field in the screen. For fields only.
  public void	focusFirstEmptyField(){
    // Walks the controls in order and stops at the first enabled, mandatory, unfilled data-entry
    // field; only text fields receive focus, other field kinds end the search without moving
    // focus, and if none is found the next-screen button gets focus.
    if(absPresentationObject==null) return;
    ArrayList controls = absPresentationObject.getControls();
    int nr = controls.size();
    for(int i=0; i< nr; i++){
      Component comp = (Component)controls.get(i);
      if(ABSDataEntryField.class.isAssignableFrom(comp.getClass())){
        ABSDataEntryField field = (ABSDataEntryField)comp;
        if(field.isNotNull() && !field.isFilled() && comp.isEnabled()){
          if(JTextField.class.isAssignableFrom(comp.getClass())){
            // focus the presentation first, then the field
            presentation.grabFocus();
            ((JTextField)comp).requestFocus();
            // request the field's focus again once pending focus events have been handled
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                comp.requestFocus();
              }
            });
          }
          return;
        }
      }
    }
    presentation.btnNextScreen.requestFocus();
  }

  /**
   * The free-of-charge reason check runs before the superclass decides whether another record may
   * be shown.
   */
  @Override
  protected boolean canChangeRecord() {
    if(!presentation.checkForReasonFreeOfCharge()) {
      return false;
    }
    return super.canChangeRecord();
  }

  /**
   * Any dialog still open is destroyed first; a new one opens only when a customer is selected in
   * the customer search field.
   */
  public void actionShowWeighingCat() {
    if(weighingCatPerCustomerDialog!=null) {
      weighingCatPerCustomerDialog.actionDestroy();
      weighingCatPerCustomerDialog.dispose();
    }
    Customer cust = presentation.srfCustomer.getSelectedCustomer();
    if ( cust != null){
      weighingCatPerCustomerDialog = new WeighingCategoryPerCustomerDialog(MainFrame.getInstance(), cust, presentation);
      weighingCatPerCustomerDialog.setVisible(true);
      weighingCatPerCustomerDialog.requestFocus();
     }
  }
  
  /**
   * Saves through the superclass and, only if that succeeds, reloads the note from the server so
   * the presentation shows the stored state; exceptions reach the caller.
   */
  public void updateCurrentObject() throws Exception {
    if (super.saveCurrentRecord()) {
      absPresentationObject.setCurrentObject(ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(absPresentationObject.getCurrentObject().getID(), false, false, false));
    } 
  }

/**
 * @return Returns the presentation.
 */
public JDeliveryNote getPresentation() {
    return presentation;
}
}
