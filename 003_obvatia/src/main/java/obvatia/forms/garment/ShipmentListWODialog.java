/*
 * Edits a ShipmentList through a JShipmentList presentation object. When opened in mode 1 it sets
 * the supplying stock room from the status control's selection. Closing a shipment goes through
 * CloseShipmentDialog.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;

public class ShipmentListWODialog extends ShipmentListDialog {
  public ShipmentListWODialog(ShipmentListTable shipmentListTable, int accessLevel, IABSTableModel myModel) throws Exception {
    super(shipmentListTable, accessLevel, myModel);
    setTitleForm(res.getString("titleShipmentList"));
  }

  protected JABSPresentationObject createPresentationObject() {
    return new JShipmentList(this);
  }

  public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
    // The superclass opens first so the presentation object exists before it is filled.
    Boolean actionOpen = super.actionOpen(mode, tablePanel, parentPresentationObject);

    // The parent cast runs in every mode, though only mode 1 uses it.
    JShipmentListStatusControl slsc = (JShipmentListStatusControl)shipmentListTable.getParentPresentationObject();
    if (mode == 1) {
      ((JShipmentList)absPresentationObject).setSupplyingStockRoom(slsc.getSelectedStockRoom());
    }

    ((JShipmentList)absPresentationObject).refreshTablePermissions();
    return actionOpen;
  }

  @Override
  protected void showCloseShipmentDialog(long shipmentListId) {
    // Reset before the dialog shows, so an earlier success does not linger.
    setSuccessfullyClosed(false);
    CloseShipmentDialog dlg = new CloseShipmentDialog(this, CloseShipmentDialog.DLG_TYPE.CLOSE_SHIPMENT,
      res.getString("titleCloseShipmentList"), shipmentListId);
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    if (dlg != null) {
      dlg.dispose();
      dlg = null;
    }
  }
  
}
