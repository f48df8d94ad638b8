/*
 * Shows StockCountOrder status rows in a Swing table whose column visibility depends on settings
 * passed to the constructor. The constructor stores the PDA module flag and the settings values,
 * then declares 28 columns; mapObjectToRow turns each order into a row in the same positional
 * order, translating numeric codes into localized text and appending four raw values at the end.
 * isColumnSuposeToShow reads the stored settings and finds optional columns by their localized
 * header text, so changing a header's resource key changes which column it hides.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.StockCountOrder;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class StockCountOrderStatusTableModel extends ABSDefaultTableModel
{

  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

  /**
   * Only affects the status text: with it, status 3 shows the literal "Confirmed".
   */
  boolean hasPDAPERLInterfaceModule;
  boolean ssOrderStatusShowSoiled;
  /**
   * Compared with 1 to decide whether the compulsory-order and contact columns show.
   */
  int ssReplenishmentCompulsory;
  int ssWebOrderGraceTime;
  int ssAllowWebOrderPastDeadline;
  int ssStockCountSkipOrder;


  public StockCountOrderStatusTableModel(boolean hasPDAPERLInterfaceModule, boolean ssOrderStatusShowSoiled, int ssReplenishmentCompulsory, int ssWebOrderGraceTime,
      int ssAllowWebOrderPastDeadline, int ssStockCountSkipOrder)
  {
    super();

    this.hasPDAPERLInterfaceModule = hasPDAPERLInterfaceModule;
    this.ssOrderStatusShowSoiled = ssOrderStatusShowSoiled;
    this.ssReplenishmentCompulsory = ssReplenishmentCompulsory;
    this.ssWebOrderGraceTime = ssWebOrderGraceTime;
    this.ssAllowWebOrderPastDeadline = ssAllowWebOrderPastDeadline;
    this.ssStockCountSkipOrder = ssStockCountSkipOrder;

    // The order here defines the positions mapObjectToRow must fill; a new column needs its value
    // added at the same index there.
    addColumn("COLUMN_0", "ID", Long.class, false, null);
    addColumn("COLUMN_1", res.getString("Customer_Number"), Long.class, true, null);
    addColumn("COLUMN_2", res.getString("Customer_Name"), String.class, true, null);
    addColumn("COLUMN_3", res.getString("Department_Number"), Long.class, true, null);
    addColumn("COLUMN_4", res.getString("Department"), String.class, true, null);
    addColumn("COLUMN_5", res.getString("Consumption_point"), Long.class, true, null);
    addColumn("COLUMN_6", res.getString("Consumption_point1"), String.class, true, null);

    addColumn("COLUMN_7", res.getString("Status"), String.class, true, null);
    addColumn("COLUMN_8", res.getString("Time"), Timestamp.class, true, null);
    addColumn("COLUMN_9", res.getString("Pack"), Boolean.class, true, null);

    addColumn("COLUMN_10", res.getString("MobDeviceCode"), String.class, true, null);
    addColumn("COLUMN_11", res.getString("MobDeviceDesc"), String.class, true, null);

    addColumn("COLUMN_12", res.getString("OrderingDeadline"), Time.class, true, null);
    addColumn("COLUMN_13", res.getString("lblPDAExportStatus"), String.class, true, null);
    addColumn("COLUMN_14", res.getString("DeliveryDay"), String.class, true, null);
    addColumn("COLUMN_15", res.getString("DeliveryDate"), Date.class, true, null);
    addColumn("COLUMN_16", res.getString("StockCountScheduleCode"), String.class, true, null);
    addColumn("COLUMN_17", res.getString("StockCountScheduleDescr"), String.class, true, null);

    addColumn("COLUMN_18", res.getString("Soiled"), Boolean.class, true, null);
    addColumn("COLUMN_19", res.getString("Reject"), Boolean.class, true, null);
    addColumn("COLUMN_20", res.getString("Shortage"), Boolean.class, true, null);
    addColumn("COLUMN_21", res.getString("Abused"), Boolean.class, true, null);

    addColumn("COLUMN_22", res.getString("Type"), String.class, true, null);
    addColumn("COLUMN_23", res.getString("CompulsoryOrderDate"), Boolean.class, true, null);
    addColumn("COLUMN_24", res.getString("ContactPersonName"), String.class, true, null);
    addColumn("COLUMN_25", res.getString("ContactPersonPhone"), String.class, true, null);
    addColumn("COLUMN_26", res.getString("ExtendedOrderDeadline"), Time.class, true, null);
    addColumn("COLUMN_27", res.getString("skipped"), Boolean.class, true, null);
  }


  protected ArrayList mapObjectToRow(Object obj)
  {
    StockCountOrder sco = (StockCountOrder) obj;
    // The 14 is only an initial capacity; the list grows to 32 entries.
    ArrayList row = new ArrayList(14);
    row.add(new Long(sco.getID()));

    row.add(new Long(sco.getCustomerNumber()));
    row.add(sco.getCustomerName());
    row.add(new Long(sco.getDepartmentNumber()));
    row.add(sco.getDepartmentDescription());
    row.add(new Long(sco.getDpointNumber()));
    row.add(sco.getDpointDescription());
    // Statuses 1, 2, 4 and 5 have fixed labels, and 3 shows "Confirmed" only with the PDA module;
    // any other value, or 3 without the module, shows the Not_Expected text.
    if (sco.getStatus() == 1)
    {
      row.add(res.getString("Expected"));
    } else if (sco.getStatus() == 2)
    {
      row.add(res.getString("Received"));
    } else if (sco.getStatus() == 4)
    {
      row.add(res.getString("TooLate"));
    } else if (sco.getStatus() == 5)
    {
      row.add(res.getString("ReceivedLate"));
    } else if (hasPDAPERLInterfaceModule)
    {
      if (sco.getStatus() == 3)
      {
        row.add("Confirmed");
      } else
      {
        row.add(res.getString("Not_Expected"));
      }
    } else
    {
      row.add(res.getString("Not_Expected"));
    }
    row.add(sco.getTime());
    row.add(sco.isPackOnCountDay());
    // Each branch fills two cells so later columns keep their positions; a device with ID 0 shows
    // the lblMultiple text in both.
    if (sco.getMobileDeviceInfo() == null)
    {
      row.add("");
      row.add("");
    } else if (sco.getMobileDeviceInfo().getID() == 0)
    {
      row.add(res.getString("lblMultiple"));
      row.add(res.getString("lblMultiple"));
    } else
    {
      row.add(sco.getMobileDeviceInfo().getCode());
      row.add(sco.getMobileDeviceInfo().getDescription());
    }
    row.add(sco.getOrderingDeadline());

    // Export statuses 0-3 map to labels and anything else to an empty cell; 2 and 3 reuse the
    // Expected and Received texts.
    if (sco.getPDAExportStatus() == 0)
    {
      row.add(res.getString("New"));
    } else if (sco.getPDAExportStatus() == 1)
    {
      row.add(res.getString("PendingRequest"));
    } else if (sco.getPDAExportStatus() == 2)
    {
      row.add(res.getString("Expected"));
    } else if (sco.getPDAExportStatus() == 3)
    {
      row.add(res.getString("Received"));
    } else
    {
      row.add("");
    }

    row.add(sco.getDeliveryDay());
    row.add(sco.getDeliveryDate());
    row.add(sco.getScheduleCode());
    row.add(sco.getScheduleDescription());

    row.add(sco.isSoiled());
    row.add(sco.isReject());
    row.add(sco.isShortage());
    row.add(sco.isAbused());

    // Types other than 0 and 1 show an empty cell; keep one add per branch.
    if (sco.getType() == 0)
    {
      row.add(res.getString("StockCount"));
    } else if (sco.getType() == 1)
    {
      row.add(res.getString("SoilCount"));
    } else
    {
      row.add("");
    }

    row.add(sco.isCompulsoryOrderDate());
    row.add(sco.getContactPersonName());
    row.add(sco.getContactPersonPhone());

    // The extended deadline is rewrapped as a Timestamp from its millisecond value; a missing
    // deadline stays null.
    row.add(sco.getExtendedOrderDeadline() != null ? new Timestamp(sco.getExtendedOrderDeadline().getTime()) : null);
    // Any positive skipped count marks the row as skipped; zero or negative does not.
    if (sco.getSkippedOrder() > 0)
      row.add(true);
    else
      row.add(false);
    // ======== Columns below are hidden columns
    row.add(sco.getDpointID());
    row.add(sco.getCustomerID());
    row.add(sco.getStatus());
    // Without a mobile device this value is -1, distinct from 0, which the visible cells treat as
    // multiple devices.
    row.add(sco.getMobileDeviceInfo() == null ? -1L : sco.getMobileDeviceInfo().getID());
    return row;
  }


  /**
   * Return a flag to indicate if this column is suppose to be shown to the user
   * 
   * @return true if column is suppose to be shown to the user
   */
  public boolean isColumnSuposeToShow(int columnIndex)
  {
    // Column positions come from findColumn on the localized headers, so these texts must match
    // the ones used in the constructor; with soiled display off, the soiled, reject, abused, type
    // and shortage columns are hidden.
    if (!ssOrderStatusShowSoiled && (columnIndex == findColumn(res.getString("Soiled")) || columnIndex == findColumn(res.getString("Reject"))
        || columnIndex == findColumn(res.getString("Abused")) || columnIndex == findColumn(res.getString("Type")) || columnIndex == findColumn(res.getString("Shortage"))))
    {
      return false;
    }
    // Any value other than 1 hides the compulsory order date and both contact person columns.
    if (ssReplenishmentCompulsory != 1 && (columnIndex == findColumn(res.getString("CompulsoryOrderDate")) || columnIndex == findColumn(res.getString("ContactPersonName")) || columnIndex == findColumn(res
        .getString("ContactPersonPhone"))))
    {
      return false;
    }
    // The extended deadline column shows only when a grace time is set and past-deadline ordering
    // is 2; e.g. grace 15 with allow 1 hides it, as does grace 0 with allow 2.
    if (ssWebOrderGraceTime == 0 || ssAllowWebOrderPastDeadline != 2)
    {
      if (columnIndex == findColumn(res.getString("ExtendedOrderDeadline")))
      {
        return false;
      }
    }
    // The skipped column shows only when skip ordering is set to 1.
    if (ssStockCountSkipOrder != 1)
    {
      if (columnIndex == findColumn(res.getString("skipped")))
      {
        return false;
      }
    }
    return true;
  }

}
