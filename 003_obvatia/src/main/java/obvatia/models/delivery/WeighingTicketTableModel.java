/*
 * Holds weighing ticket search results as rows of plain value lists rather than ticket objects.
 * The constructor declares 14 columns, with localized headers for the displayed data and plain
 * labels, flagged false, for the ID and the status, customer, origin, soil flag and business unit
 * objects. It also creates a row helper that turns each source object into such a list.
 * getObjectAt reads a list back by position into a new WeighingTicket, so the column order here,
 * the helper's mapping and that reading must stay in step.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketSRCTableRowHelper;
import obvatia.bl.plant.BusinessUnit;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.util.ArrayList;

public class WeighingTicketTableModel extends ABSDefaultTableModel {

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WeighingTicket_Res");
  /**
   * Created with the current language in the constructor; mapObjectToRow and getRowHelper both use
   * this one instance.
   */
  private transient WeighingTicketSRCTableRowHelper tableRowHelper;

  public WeighingTicketTableModel() {
    addColumn("COLUMN_0", "ID", Long.class, false, null);
    addColumn("COLUMN_1", res.getString("Number"), Long.class, true, null);
    addColumn("COLUMN_2", res.getString("Customer"), String.class, true, null);
    addColumn("COLUMN_3", res.getString("Date"), java.sql.Date.class, true, null);
    addColumn("COLUMN_4", res.getString("Status"), String.class, true, null);
    addColumn("COLUMN_5", res.getString("ProcessingBU"), String.class, true, null);
    addColumn("COLUMN_6", res.getString("InternalBU"), String.class, true, null);
    addColumn("COLUMN_7", "status object", Status.class, false, null);
    addColumn("COLUMN_8", "customer object", DistributionPoint.class, false, null);
    addColumn("COLUMN_9", "origin", Integer.class, false, null);
    addColumn("COLUMN_10", "soilticket", Boolean.class, false, null);
    addColumn("COLUMN_11", "processing business unit object", BusinessUnit.class, false, null);
    addColumn("COLUMN_12", "internal processing business unit object", BusinessUnit.class, false, null);
    addColumn("COLUMN_13", "invoice processing business unit object", BusinessUnit.class, false, null);

    tableRowHelper = new WeighingTicketSRCTableRowHelper(ABSSettings.getCurrentLanguage());
  }

  @Override
  protected ArrayList mapObjectToRow(Object obj) {
    return tableRowHelper.mapObjectToRow(obj);
  }

  public Object getObjectAt(int row) {
    // Returns null when the base model has no list for the row.
    ArrayList arrayOnRow = (ArrayList) super.getObjectAt(row);
    if (arrayOnRow == null) {
      return null;
    }
    WeighingTicket weighingticket = new WeighingTicket();
    int i = 0;
    weighingticket.setID((Long) arrayOnRow.get(i++));
    weighingticket.setTicketNumber((Long) arrayOnRow.get(i++)); // TICKETNUMBER
    // Bare increments step over list entries that are not copied into the ticket.
    i++;
    try {
      // The date is stored in the row as a long and converted back; if the conversion fails the
      // exception is ignored and setWeighingDate is not called.
      Date date = ABSUtil.fromLongToDate((Long) arrayOnRow.get(i++));
      weighingticket.setWeighingDate(date);
    } catch (Exception e) {
    }
    i++;
    i++;
    i++;
    weighingticket.setStatus((Status) arrayOnRow.get(i++));
    weighingticket.setCustomer((Customer) arrayOnRow.get(i++));
    weighingticket.setOrigin((Integer) arrayOnRow.get(i++));
    weighingticket.setSoilTicket((Boolean) arrayOnRow.get(i++));
    i++;
    weighingticket.setProcessBU((BusinessUnit) arrayOnRow.get(i++));
    weighingticket.setInternalProcessingBu((BusinessUnit) arrayOnRow.get(i++));
    weighingticket.setInvoiceBU((BusinessUnit) arrayOnRow.get(i++));

    // The result is a fresh ticket built from the row's values, so setting fields on it does not
    // change the row.
    return weighingticket;

  }

  public ITableRowHelper getRowHelper() {
    return tableRowHelper;
  }
}
