/*
 * Read-only table model listing PriceUpdateHistory records in 36 columns. Cell values come from a
 * PriceUpdateHistoryTabelRowHelper, while this class supplies the headers, the column classes and,
 * through getColumnProperty, a property string for some columns. The helper's column numbering
 * must therefore match the cases in getColumnName and getColumnClass. getRowID returns the ID of
 * the log process job part attached to a row.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceUpdateHistory;
import obvatia.bl.customer.PriceUpdateHistoryTabelRowHelper;
import obvatia.forms.product.SupplierComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class PriceUpdateHistoryTableModel extends ABSPOTableModel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("LogPriceUpdatePerChain_Res");

  Date today = new Date(System.currentTimeMillis());
  /**
   * Created once in the constructor and reused for every cell read.
   */
  private PriceUpdateHistoryTabelRowHelper tableRowHelper;
  long requestedQuantity=0;
  protected SupplierComboBox supplier;

  public PriceUpdateHistoryTableModel()
  {
    tableRowHelper = new PriceUpdateHistoryTabelRowHelper();
  }

  public Object getValueAt(int row, int col)
  {
    // The row is cast without a check and passed with the column number, so the helper decides the
    // value for every column from 0 to 35.
    PriceUpdateHistory puh = (PriceUpdateHistory) getObjectAt(row);
    return tableRowHelper.getValueAtColumn(puh, col);
  }

  /**
   * Only a ClassCastException is turned into -1, which callers can use to tell that the row object
   * is not a PriceUpdateHistory; any other exception from the lookup reaches the caller.
   */
  public long getRowID(int row)
  {
    try
    {
      PriceUpdateHistory puh = (PriceUpdateHistory) getObjectAt(row);
      return puh.getAbsLogProcessJobPart().getID();
    }
    catch (ClassCastException cce)
    {
      return -1;
    }
  }

  public boolean isCellEditable(int row, int col)
  {
    // Every cell is read-only, whatever the row or column.
    return false;
  }

  public int getColumnCount()
  {
    // Must match the cases 0 to 35 in getColumnName and the helper's column numbering.
    return 36;
  }

  public String getColumnName(int col)
  {
    switch (col)
    {
      case 0:
        return res.getString("colChain");
      case 1:
        return res.getString("colCustomer");
      case 2:
        return res.getString("colProduct");
      case 3:
        return res.getString("colSize");
      case 4:
        return res.getString("colFM");
      case 5:
        return res.getString("colOldPrice");
      case 6:
        return res.getString("colNewPrice");
      case 7:
        return res.getString("colPercentage");
      case 8:
        return res.getString("colAdjustmentType");
      case 9:
        return res.getString("colStartDatePriceUpdate");
      case 10:
        return res.getString("colOldPriceIndexCode");
      case 11:
        return res.getString("colNewPriceIndexCode");
      case 12:
        return res.getString("colOldLockdate");
      case 13:
        return res.getString("olcNewLockDate");
      case 14:
        return res.getString("colUndoPriceUpdateForDate");
      case 15:
        return res.getString("colPlant"); //PLANTCODE
      case 16:
        return res.getString("colWSCode");
      case 17:
        return res.getString("colWSDescription");
      case 18:
        return res.getString("colABSLogProcessJob_ID");
      case 19:
        return res.getString("colStartTimestamp");
      case 20:
        return res.getString("colEndTimestamp");
      case 21:
        return res.getString("colDuration");
      case 22:
        return res.getString("colChainName");
      case 23:
        return res.getString("colCustName");
      case 24:
        return res.getString("colProdDesc");
      case 25:
        return res.getString("colSizeDesc");
      case 26:
        return res.getString("colFMDesc");
      case 27:
        return res.getString("colWCCode");
      case 28:
        return res.getString("colSCCode");
      case 29:
        return res.getString("colRTCode");
      case 30:
        return res.getString("colWCDesc");
      case 31:
        return res.getString("colSPDesc");
      case 32:
        return res.getString("colRTDesc");
      case 33:
        return res.getString("colProcessName");      
      case 34:
        return res.getString("colTimestamp");        
      case 35:
        return res.getString("colSystemUser");   
    }
    return "";
  }


  public Class getColumnClass(int col)
  {
    // Long for columns 1, 7 and 18, Double for the old and new prices, Date for the price-update
    // and lock dates, and Timestamp for columns 19, 20 and 34. Every other column, such as 21 for
    // duration, is String.
    switch (col)
    {
      case 1:
        return Long.class;
      case 5:
        return Double.class;
      case 6:
        return Double.class;
      case 7:
        return Long.class;
      case 9:
        return Date.class;
      case 12:
        return Date.class;
      case 13:
        return Date.class;
      case 14:
        return Date.class;
      case 18:
        return Long.class;
      case 19:
        return Timestamp.class;
      case 20:
        return Timestamp.class;
      case 34:
        return Timestamp.class;
    }

    return String.class;
  }

  /**
   * Returns a property string only for columns 2, 5 to 14 and 18. Example: column 6 gives
   * "PUH.newprice" and column 3 gives null. The explicit null cases behave the same as columns
   * with no case at all, such as 16 and 22 to 35, which also return null.
   */
  public String getColumnProperty(int col)
  {
    String property = null;
    switch (col)
    {
      case 0:
        property = null;
        break;
      case 1:
        property = null;
        break;
      case 2:
        property = "PRODUCTCODE";
        break;
      case 3:
        property = null;
        break;
      case 4:
        property = null;
        break;

      case 5:
        property = "PUH.oldprice";
        break;
      case 6:
        property = "PUH.newprice";
        break;
      case 7:
        property = "PUH.Percentage";
        break;
      case 8:
        property = "PUH.adjustmenttype";
        break;
      case 9:
        property = "PUH.startdatepriceupdate";
        break;
      case 10:
        property = "PUH.oldpriceindexcode";
        break;
      case 11:
        property = "PUH.newpriceindexcode";
        break;
      case 12:
        property = "PUH.oldlockdate";
        break;
      case 13:
        property = "PUH.newlockdate";
        break;
      case 14:
        property = "PUH.undopriceupdatefordate";
        break;

      case 15:
        property = null;
        break; //PLANTCODE
      case 17:
        property = null;
        break;

      case 18:
        property = "PUH.ABSLOGPROCESSJOBPART_ID";
        break;

      case 19:
        property = null;
        break;
      case 20:
        property = null;
        break;
      case 21:
        property = null;
        break;

    }
    return property;
  }
}
