/*
 * Shows the shipment list lines of one shipment list and deletes them by work order rather than
 * one line at a time. Rows come either from the lines the parent ShipmentList already holds or
 * from the garment manager for a given shipment list and transport unit. Deletion depends on call
 * order. getDeleteErrorMessage collects the work orders of the selected rows into
 * selectedWOsForDelete and builds the confirmation text. deleteRecord then removes every loaded
 * line of those work orders, and actionsAfterDelete reloads the grid from sllForDelete. The kind
 * of parent presentation object decides both the entry dialog and the scope of that reload.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.models.garment.ShipmentListLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ShipmentListLineWOTable extends ShipmentListLineTable {

  /**
   * Filled by getDeleteErrorMessage and read by deleteRecord, so the confirmation text must be
   * built before any delete runs.
   */
  private Set<WorkOrder> selectedWOsForDelete;
  /**
   * Set by deleteRecord's scan to the last row it visited; actionsAfterDelete reads its shipment
   * list ID and transport unit number to reload the grid.
   */
  private ShipmentListLine sllForDelete;

  public ShipmentListLineWOTable(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm);
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new ShipmentListLineTableModel();
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // A JShipmentListLine parent gets the transport-unit content dialog; any other parent gets the
    // work order line dialog.
    if (getParentPresentationObject() instanceof JShipmentListLine) {
      return new TransportUnitWOContentDialog(this, getAccessLevel(), tableModel);
    } else {
      return new ShipmentListLineWODialog(this, getAccessLevel(), tableModel);
    }
  }

  // REFRESH GRID
  @Override
  public void actionRefreshGrid() {
    if (actionsBeforeRefresh() == false) {
      return;
    }

    // Refresh uses the lines the parent ShipmentList holds in memory instead of asking the server.
    ShipmentList sl = (ShipmentList) getParentObject();
    populate(sl.getShipmentListLines());

    actionsAfterRefresh();
    actionsAfterPopulate();
  }

  @Override
  public void populate(long shipmentListID, int transportUnitNumber) {
    // On any exception the failure is only logged and tableModel.populate is not reached, so the
    // table keeps its previous rows.
    ArrayList data = null;
    try {
      data = (ArrayList)ProxyAppServer.getInstance().getGarmentMgr().
        getShipmentListLinesWithWOExtraInfo(shipmentListID, transportUnitNumber);
      tableModel.populate(data);
      actionsAfterPopulate();
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "Error loading SLL for transportUnitNumber");
    }
  }

  @Override
  public void deleteRecord(long id) throws Exception {
    // The id argument is not used; nothing is deleted when none of the selected rows had a work
    // order.
    if (selectedWOsForDelete.size() == 0) {
      return;
    }
    ArrayList<Long> sllIds = new ArrayList<>();
    sllForDelete = null;
    // Scans every loaded row, not only the selected ones, so all lines of a chosen work order are
    // removed. For example, selecting one of three loaded lines of the same work order sends all
    // three IDs.
    for (Iterator it = tableModel.getDataArray().iterator(); it.hasNext(); ) {
      sllForDelete = (ShipmentListLine)it.next();
      if (sllForDelete.getWorkOrderLine() != null &&
          sllForDelete.getWorkOrderLine().getWorkOrder() != null &&
          selectedWOsForDelete.contains(sllForDelete.getWorkOrderLine().getWorkOrder())) {
        sllIds.add(sllForDelete.getID());
      }
    }
    // All collected IDs go to the server in a single call.
    ProxyAppServer.getInstance().getGarmentMgr().deleteShipmentListLines(sllIds);
  }

  @Override
  public String getDeleteErrorMessage() {
    // A fresh set on each call, so work orders from an earlier deletion do not carry over.
    selectedWOsForDelete = new HashSet<WorkOrder>();
    ShipmentListLine sll = null;
    StringBuilder woNumbers = new StringBuilder();
    int row;
    int[] selectedRows = getTable().getSelectedRows();
    for (int i = 0; i < selectedRows.length; i++) {
      // Selected indices are view rows; converting them keeps a sorted table from picking the
      // wrong line.
      row = getTable().convertViewRowToModelRow(selectedRows[i]);
      sll = (ShipmentListLine)tableModel.getObjectAt(row);
      // Lines without a work order are skipped: they are neither named in the message nor deleted.
      if (sll.getWorkOrderLine() == null || sll.getWorkOrderLine().getWorkOrder() == null) {
        continue;
      }
      selectedWOsForDelete.add(sll.getWorkOrderLine().getWorkOrder());
      // Numbers are appended once per row, so a work order with two selected lines is listed
      // twice, while the set holds it once.
      woNumbers.append(sll.getWorkOrderLine().getWorkOrder().getWorkOrderNumber()).append(", ");
    }
    // Drops the trailing separator, e.g. "12, 15, " becomes "12, 15".
    if (woNumbers.length() >= 2) {
      woNumbers.delete(woNumbers.length() - 2, woNumbers.length());
    }
    StringBuilder msg = new StringBuilder(res.getString("msgAllLinesForWO")).append(" ");
    // Singular or plural is chosen by the count of distinct work orders in the set.
    if (selectedWOsForDelete.size() == 1) {
      msg.append(res.getString("msgWO"));
    } else {
      msg.append(res.getString("msgWOs"));
    }
    msg.append(" ").append(woNumbers).append(" ").append(res.getString("msgWillBeDeleted")).append("\n");
    // Transport unit and shipment list number come from the last selected row.
    msg.append(res.getString("msgFromTransUnit")).append(" ").append(sll.getTransportUnitNumber()).append(" ");
    msg.append(res.getString("msgAndSL")).append(" ").append(sll.getShipmentList().getShipmentListNumber()).append(".\n");
    msg.append(res.getString("msgSure"));
    return msg.toString();
  }

  @Override
  protected void actionsAfterDelete() {
    if (getParentPresentationObject() != null) {
      getParentPresentationObject().setSomethingChanged(true);
      notifyChange();
    }

    if (sllForDelete != null) {
      JABSPresentationObject parentPO = getParentPresentationObject();
      // A JShipmentList parent reloads with transport unit -1; a JShipmentListLine parent reloads
      // the transport unit of sllForDelete.
      if (parentPO instanceof JShipmentList) {
        populate(sllForDelete.getShipmentList().getID(), -1);
      } else if (parentPO instanceof JShipmentListLine) {
        populate(sllForDelete.getShipmentList().getID(), sllForDelete.getTransportUnitNumber());
      }
    }
  }

}
