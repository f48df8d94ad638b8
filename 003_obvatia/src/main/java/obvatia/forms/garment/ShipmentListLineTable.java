package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The lines of a shipment list, or of one transport unit on it. Subclasses load the lines of work
 * orders or of orders.
 */
public abstract class ShipmentListLineTable extends JABSTablePanel {

  protected ABSResourceBundle res;

  public ShipmentListLineTable(JABSPresentationObject parentDataEntryForm) {
    super(true, 103, false, true, false, true);
    setParentPresentationObject(parentDataEntryForm);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    if (res == null) {
      res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
    }
    setTitle(res.getString("titleShipmentListLines"));
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }

  /**
   * Loads the lines of the shipment list; a transport unit number of -1 loads the lines of every
   * transport unit.
   */
  public abstract void populate(long shipmentListID, int transportUnitNumber);

  /** Shows the given lines, for instance those of a shipment list held in memory. */
  public void populate(java.util.ArrayList lines) {
    tableModel.populate(lines);
    actionsAfterPopulate();
  }

  /** Runs after the lines were loaded: the toolbar follows the rows. */
  protected void actionsAfterPopulate() {
    refreshToolbar();
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    for (int i = 0; i < tableModel.getColumnCount(); i++) {
      tcm.addColumn(new TableColumn(i, 100));
    }
    return tcm;
  }
}
