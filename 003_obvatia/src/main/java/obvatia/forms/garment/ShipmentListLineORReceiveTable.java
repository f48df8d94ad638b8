/*
 * Loads the lines of one order shipment list from the server and, when a transport unit number is
 * given, keeps only that unit's lines before showing them. Opening a line shows the contents of
 * its transport unit in a TransportUnitORContentDialog that shares this table's model. Deleting a
 * line removes it on the server by id.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.models.garment.ShipmentListLineORTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * The lines of a shipment list of orders (OR), or of one transport unit on it; a line opens the
 * contents of its transport unit.
 */
public class ShipmentListLineORReceiveTable extends ShipmentListLineTable {

  public ShipmentListLineORReceiveTable(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm);
  }

  protected IABSTableModel initTableModel() {
    return new ShipmentListLineORTableModel();
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new TransportUnitORContentDialog(this, getAccessLevel(), tableModel);
  }

  /** Loads every line of the shipment list. */
  public void populate(long shipmentListORID) {
    // -1 is the value the two-argument overload treats as every transport unit.
    populate(shipmentListORID, -1);
  }

  public void populate(long shipmentListORID, int transportUnitNumber) {
    try {
      ArrayList<ShipmentListLineOR> data = new ArrayList<ShipmentListLineOR>();
      SelectionCriteria sc = new SelectionCriteria();
      // The server is asked only by shipment list id; the transport unit filter is applied below
      // in the client.
      sc.addCondition("shipmentListOR", 1, Long.valueOf(shipmentListORID), 9);
      for (ShipmentListLineOR sll : ProxyAppServer.getInstance().getGarmentMgr()
          .genericGetAll(sc, ShipmentListLineOR.class)) {
        // For example, unit 2 keeps only the lines whose transport unit number is 2.
        if (transportUnitNumber == -1 || sll.getTransportUnitNumber() == transportUnitNumber)
          data.add(sll);
      }
      populate(data);
    } catch (Exception e) {
      // A failure is only logged. The table keeps its previous rows, because populate(data) is not
      // reached.
      ExceptionHandler.handleWithLogOnly(e, "Error loading SLL OR for transportUnitNumber");
    }
  }

  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, ShipmentListLineOR.class);
  }
}
