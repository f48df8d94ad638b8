/*
 * Edits a ShipmentListOR through a JShipmentListOR presentation object. When opened in mode 1 it
 * pre-fills the ship-to business unit, loaded from the server, and the ship-by business unit from
 * the status control's selections. Closing a shipment goes through CloseShipmentORDialog.
 */
package obvatia.forms.garment;

import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

public class ShipmentListORDialog extends ShipmentListDialog {
  public ShipmentListORDialog(ShipmentListTable shipmentListTable, int accessLevel, IABSTableModel myModel) throws Exception {
    super(shipmentListTable, accessLevel, myModel);
    setTitleForm(res.getString("titleShipmentListOR"));
  }

  protected JABSPresentationObject createPresentationObject() {
    return new JShipmentListOR(this);
  }

  public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
    // The superclass opens first so the presentation object exists before fields are set on it.
    Boolean actionOpen = super.actionOpen(mode, tablePanel, parentPresentationObject);

    // Only mode 1 receives defaults; other modes keep the values already loaded.
    if (mode == 1) {
      JShipmentListStatusControl slsc = (JShipmentListStatusControl)shipmentListTable.getParentPresentationObject();
      try {
        // If the load throws, neither business unit is set, since both setters share this try; the
        // error is handled and the dialog still opens.
        BusinessUnit bu = ProxyAppServer.getInstance().getGarmentMgr().loadPlantAddresInfo(slsc.getSelectedShipToBUOR());
        ((JShipmentListOR)absPresentationObject).setShipToBU(bu);
        ((JShipmentListOR)absPresentationObject).setShipByBU(slsc.getSelectedShipByBU());
      } catch (ServerArchipelException e) {
        ExceptionHandler.handle(e);
      }
    }

    ((JShipmentListOR)absPresentationObject).refreshTablePermissions();
    return actionOpen;
  }

  @Override
  protected void showCloseShipmentDialog(long shipmentListORId) {
    // Reset before the dialog shows, so a true left from an earlier close does not remain.
    setSuccessfullyClosed(false);
    CloseShipmentORDialog dlg = new CloseShipmentORDialog(this, shipmentListORId,
      CloseShipmentORDialog.DLG_TYPE.CLOSE_SHIPMENT);
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    // The dialog is disposed once setVisible returns.
    if (dlg != null) {
      dlg.dispose();
      dlg = null;
    }
  }
  
}
