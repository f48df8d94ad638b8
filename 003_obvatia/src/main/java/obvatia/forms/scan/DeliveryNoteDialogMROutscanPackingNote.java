/*
 * Shows one packing note in a JDeliveryNote form marked as opened from the outscan multi-read
 * path. createPresentationObject supplies that form and keeps it, so actionOpen can later load a
 * packing note into it and fill its lines table. The dialog starts always-on-top and visible.
 * Opening a note drops the always-on-top flag and requests focus.
 */
package obvatia.forms.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.forms.delivery.JDeliveryNote;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class DeliveryNoteDialogMROutscanPackingNote extends JDataEntryDialog{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle(
        "MaintainDeliveryNotes_Res");

  private JDeliveryNote jDeliveryNote;

  public DeliveryNoteDialogMROutscanPackingNote(
      int accessLevel, IABSTableModel myModel) throws Exception{
    super(accessLevel, myModel, true, false);
    titleLabel.setText(res.getString("Delivery_Note"));
    setTitleForm(res.getString("Delivery_Note"));
    setAlwaysOnTop(true);
    setVisible(true);
  }

  protected JABSPresentationObject createPresentationObject(){
    jDeliveryNote = new JDeliveryNote();
    jDeliveryNote.setCalledFromOutscanMultiRead(true);
    return jDeliveryNote;
  }

  public void actionOpen(PackingNote pn){
      jDeliveryNote.setCurrentObject(pn);
      jDeliveryNote.populateDeliveryNoteLinesTable();
      setAlwaysOnTop(false);
      requestFocus();
  }

  /**
   * A dialog that is already hidden returns true without doing anything. Otherwise the record is
   * unblocked and the dialog disposed, and false is returned. Exceptions go to ExceptionHandler
   * and also give false.
   */
  public synchronized boolean actionClose() {
    try {
      if (!isVisible()) {
        return true;
      }
      actionRecordUnblock();
      dispose();
    } catch(Exception ex){
      ExceptionHandler.handle(ex);
      return false;
    }
    return false;
  }

  /**
   * Nothing is done if child dialogs refuse to close. The record is unblocked before the save is
   * tried, whatever the save's outcome. A successful save clears the changed flag, refreshes the
   * grid row, hides the dialog and runs the after-save hook.
   */
  public boolean actionSave() {
    if (!absPresentationObject.canCloseChildDialogs())
      return false;
    actionRecordUnblock();
    if (saveCurrentRecord()) {
      absPresentationObject.setSomethingChanged(false);
      updateCurrentRecordGrid();
      setVisible(false);
      actionAfterSave();
      return true;
    }
    return false;
  }
}
