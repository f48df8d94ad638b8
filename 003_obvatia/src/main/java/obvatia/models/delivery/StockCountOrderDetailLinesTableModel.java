/*
 * Presents InternetOrderLine objects from the inherited object list as a fourteen-column table,
 * with getValueAt, getColumnName and getColumnClass all keyed by the same column index. Text is
 * localized through StockCountOrderStatus_Res and the current language from ABSSettings.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.InternetOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class StockCountOrderDetailLinesTableModel extends ABSPOTableModel
{
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");


  public int getColumnCount()
  {
    return 14;
  }


  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Every column reads through this cast, so the row objects must be InternetOrderLine.
    InternetOrderLine iol = (InternetOrderLine) getObjectAt(rowIndex);

    switch (columnIndex)
    {
      case 0:
        return iol.getProduct().getCode();
      case 1:
        // A product without a description in the current language raises NullPointerException in
        // the chain; it is caught and the cell shows null.
        try
        {
          return iol.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        } catch (NullPointerException npe)
        {
          return null;
        }

      case 2:
        return iol.getSizeDefinition().getCode();
      case 3:
        return iol.getFinishingMethod().getCode();
      case 4:
        return iol.getQuantity();
      case 5:
        // Type 1 is labelled as a stock count; any other value, including 0, is labelled as an
        // order.
        return (iol.getType() == 1) ? res.getString("typeStockCount") : res.getString("typeOrder");
      case 6:
        return iol.isFixedAmount();
      case 7:
        return iol.getProduct().getABCCode();
      case 8:
        try
        {
          // Size and finishing method descriptions below get the same null handling.
          return iol.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        } catch (NullPointerException npe)
        {
          return null;
        }
      case 9:
        try
        {
          return iol.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        } catch (NullPointerException npe)
        {
          return null;
        }
      case 10:
        return iol.getNormStockAmount();
      case 11:
        return iol.getStandardDeliveryAmount();
      case 12:
        // Looks up the user name on the application server on each read.
        return ProxyAppServer.getInstance().getSysUserName(iol.getSystemUserID());
      case 13:
        return iol.getTimestamp();
    }
    // Indexes outside 0-13 return an empty string rather than null.
    return "";
  }


  public String getColumnName(int col)
  {
    switch (col)
    {
      case 0:
        return res.getString("colProductCode");
      case 1:
        return res.getString("colProductDesc");
      case 2:
        return res.getString("colSizeCode");
      case 3:
        return res.getString("colFinMethodCode");
      case 4:
        return res.getString("colQuantity");
      case 5:
        return res.getString("colType");
      case 6:
        return res.getString("colFixed");
      case 7:
        return res.getString("colReference");
      case 8:
        return res.getString("colSizeDesc");
      case 9:
        return res.getString("colFinMethodDesc");
      case 10:
        return res.getString("colNormStockAmount");
      case 11:
        return res.getString("colStandardDeliveryAmount");
      case 12:
        return res.getString("colSysUserId");
      case 13:
        return res.getString("colTimestamp");
    }
    return "";
  }


  public Class getColumnClass(int col)
  {
    // Only quantity, the fixed flag, both amounts and the timestamp have their own classes; every
    // other column, codes included, is treated as String.
    switch (col)
    {
      case 4:
        return Integer.class;
      case 6:
        return Boolean.class;
      case 10:
        return Integer.class;
      case 11:
        return Integer.class;
      case 13:
        return Timestamp.class;
    }
    return String.class;
  }


  public String getColumnProperty(int col)
  {
    // No column has a property name.
    return null;
  }
}
