/*
 * Shows a department's rooms as child rows, each a DepartmentRoom with its distribution point,
 * with headers from "Department_Res". The constructor registers a constraint the base class can
 * apply to pairs of rooms. It also asks the application server once whether the current business
 * unit's plant has the LAUNDRYTECHNIX module. That flag decides whether the timestamp column is
 * shown, while the sequence-number column is always hidden.
 */
package obvatia.models.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.IABSTableModelConstraint;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class RoomsPerDepartmentTableModel extends POSequenceTableModel
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Department_Res");

    /**
     * Set only in the constructor. It stays false when the module check fails.
     */
    private boolean hasLaundryTechnix;

    public RoomsPerDepartmentTableModel()
    {
        super();
        addTableModelConstraint(new RoomsPerDepartmentTableModel.MyTableModelConstraint());

        hasLaundryTechnix=false;
        // Any exception from the module check is only logged, and the flag keeps false, so
        // building the model does not fail here.
        try
        {
            hasLaundryTechnix=ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"LAUNDRYTECHNIX");
        }
        catch(Exception ex)
        {
            //Logging
            ExceptionHandler.handleWithLogOnly(ex,"");
        }
    }

    public int getColumnCount()
    {
        return 8;
    }

    public String getColumnName(int col)
    {
        switch(col)
        {
            case 0: return res.getString("lblSequenceNumber");
            case 1: return res.getString("lblRoomNumber");
            case 2: return res.getString("lblConsPointNr");
            case 3: return res.getString("lblConsPointDescr");
            case 4: return res.getString("lblActive");
            case 5: return res.getString("lblSystem_user");
            case 6: return res.getString("lblTimestamp");
            case 7: return res.getString("lblSortCode");
            default: return null;
        }
    }

    public Class getColumnClass(int col)
    {
        switch(col)
        {
            case 0: return Short.class;
            case 1: return String.class;
            case 2: return Long.class;
            case 3: return String.class;
            case 4: return Boolean.class;
            case 5: return String.class;
            case 6: return Timestamp.class;
            case 7: return String.class;
            default: return null;
        }
    }

  public boolean isColumnSuposeToShow(int column)
  {
    // The sequence number (column 0) is never shown.
    if(column==0) { return false; }
    // The timestamp column (6) shows only when the plant has the module. Every other column is
    // shown.
    if(column==6) { return hasLaundryTechnix; }

    return true;
  }

  protected Object getValueAtColumn(IPOChild poChild,int col)
  {
      DepartmentRoom dp=(DepartmentRoom)poChild;
      // A NullPointerException while reading a cell, such as from a room with no distribution
      // point in columns 2 and 3, is caught, and the cell shows null.
      try
      {
          switch(col)
          {
              case 0: return dp.getSequenceNumber();
              case 1: return dp.getRoomNumber();
              case 2: return dp.getDistributionPoint().getDistributionPointNumber();
              case 3: return dp.getDistributionPoint().getDescription();
              // Wrapped as a Boolean to match the column class of column 4.
              case 4: return Boolean.valueOf(dp.isActive());
              case 5: return ProxyAppServer.getInstance().getSysUserName(dp.getSystemUserID());
              case 6: return dp.getTimestamp();
              // The sort order fills the column headed by "lblSortCode", typed as String.
              case 7: return dp.getSortOrder();
              default: return null;
          }
      }
      catch(NullPointerException npe)
      {
          //Exception ignored
          return null;
      }
  }

  /**
   * Rejects two rooms with the same room number: check returns false when the numbers are equal,
   * and getErrorMessage gives the localized text for that case.
   */
  private class MyTableModelConstraint implements IABSTableModelConstraint
  {
      public boolean check(Object po1, Object po2)
      {
              DepartmentRoom dp1 =(DepartmentRoom)po1;
              DepartmentRoom dp2 =(DepartmentRoom)po2;
              // Room numbers are compared with String.equals, so the comparison is case-sensitive.
              // A null room number on the first room makes this call throw.
              return !dp1.getRoomNumber().equals(dp2.getRoomNumber());
      }

      public String getErrorMessage()
      {
          return res.getString("There_is_another2");
      }

  }

}
