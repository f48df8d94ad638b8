/*
 * Shows a customer's delivery-note remarks as child rows, with column headers taken from the
 * "Customer_Res" bundle. Each row is a CustomerClientDelNoteRemark. getRowID, getColumnName and
 * getValueAtColumn all work from that object, and the base class reads cells through
 * getValueAtColumn.
 */
package obvatia.models.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.CustomerClientDelNoteRemark;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;

public class CustomerClientDelNoteRemarkTableModel extends ABSPOChildTableModel
{
    ABSResourceBundle res= ABSResourceBundle.getBundle("Customer_Res");

    public CustomerClientDelNoteRemarkTableModel()
    {
        super();
    }

    /**
     * The row id is the remark's start date turned into a long by ABSUtil.fromDateToLong, so the
     * start date serves as the row's key.
     */
    public long getRowID(int row)
    {
        CustomerClientDelNoteRemark po=(CustomerClientDelNoteRemark) getObjectAt(row);
        long id = ABSUtil.fromDateToLong(po.getStartDate());
        return id;
    }

    public int getColumnCount()
    {
        return 5;
    }

    public String getColumnName(int col)
    {
        // If the field is null when a header is requested, the bundle is loaded again, so header
        // lookups always have a bundle to read from.
        if(res==null){ res=ABSResourceBundle.getBundle("Customer_Res"); }
        switch(col)
        {
            case 0: return res.getString("lblStartDate");
            case 1: return res.getString("lblEndDate");
            case 2: return res.getString("lblRemark");
            case 3: return res.getString("lblSystem_user");
            case 4: return res.getString("lblTimestamp");
            default: return ""; 
        }
    }

    protected Object getValueAtColumn(IPOChild poChild,int col)
    {
      CustomerClientDelNoteRemark cdn=(CustomerClientDelNoteRemark)poChild;
      // A NullPointerException raised while reading any column is caught, and that cell shows null
      // instead of breaking the table.
      try
      {
        switch(col)
        {
            case 0: return cdn.getStartDate();
            // An end date equal to ABSUtil.getABSMaxDate() is shown as an empty cell (null). Any
            // other end date is shown as stored.
            case 1: return (ABSUtil.compareSQLDates(cdn.getEndDate(),ABSUtil.getABSMaxDate())!=0) ? cdn.getEndDate() : null;
            case 2: return cdn.getRemark();
            // Shows the system user's name, looked up through the application server proxy, not
            // the raw user id.
            case 3: return ProxyAppServer.getInstance().getSysUserName(cdn.getSystemUserID());
            case 4: return cdn.getTimestamp();
            default: return null;
        }
      }
      catch(NullPointerException e)
      {
          //exception ignored
          return null;
      }
    }
}
