package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * The delivery instructions (amount details) of one day of a standard delivery line, in a
 * StandardDeliveryAmntDetailsTable.
 */
public class JStandardDeliveryProductDetails extends JABSPresentationObject {

  private StandardDeliveryAmntDetailsTable detailsTable;

  protected void jbInit() {
    detailsTable = new StandardDeliveryAmntDetailsTable(null);
    setLayout(new BorderLayout());
    add(detailsTable, BorderLayout.CENTER);
  }

  protected void mapObjectToScreen(PersistentObject po) {
    detailsTable.setParentObject((StandardDeliveryLine) po);
    detailsTable.populate();
  }

  protected void mapScreenToObject(PersistentObject po) {
  }

  public StandardDeliveryAmntDetailsTable getStandardDeliveryAmntDetailsTable() {
    return detailsTable;
  }

  /** @return the instructions now in the table (edited and added ones included) */
  public ArrayList getDeliveryAmntDetails() {
    return new ArrayList(detailsTable.getTableModel().getDataArray());
  }
}
