/*
 * A base data-entry dialog that lists a transport unit's contents for a shipment list line table.
 * Subclasses supply populateParentTable, which runs both on Cancel and on a close from the window
 * control, so the parent table is refilled either way. This class only ever disables the save and
 * exit buttons, and closing clears the changed flag so no save prompt appears.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.event.WindowEvent;

public abstract class TransportUnitContentDialog extends JDataEntryDialog {
  protected ABSResourceBundle res;
  protected final JABSTablePanel shipmentListLineTable;

  public TransportUnitContentDialog(JABSTablePanel shipmentListLineTable, int accessLevel,
      IABSTableModel myModel) throws Exception {
    super(1, myModel, false);
    this.shipmentListLineTable = shipmentListLineTable;

    res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
    setSize(new Dimension(720, 600));
  }

  protected abstract void populateParentTable();

  /**
   * A true argument is ignored here. Only a false argument reaches the superclass.
   */
  public void enableSaveExitButtons(boolean enable) {
    // Save and exit buttons will be enabled by other functionalities
    if (!enable) {
      super.enableSaveExitButtons(enable);
    }
  }

  public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
      JABSPresentationObjectGeneric parentPresentationObject) {
    // The toolbar is refreshed before the base class opens the dialog.
    refreshToolbar(1);

    return super.actionOpen(mode, tablePanel, parentPresentationObject);
  }

  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      populateParentTable();
    }
    super.processWindowEvent(e);
  }

  public void actionCancel() {
    // The parent table is refilled before the base cancel runs.
    populateParentTable();
    super.actionCancel();
  }

  public synchronized boolean actionClose() {
    // Set changed to false so when the system closes the save dialog will not appear
    absPresentationObject.setSomethingChanged(false);
    return super.actionClose();
  }
}
