/*
 * Feeds a Swing table of sort batch definitions: each row is a SortBatchDefinition from the
 * inherited object list, and seven fixed columns are resolved by index in getValueAt,
 * getColumnName, getColumnClass and getColumnProperty, so those four switches must stay aligned.
 * The constructor asks the application server once for the current plant's sorting setup, and
 * isColumnSuposeToShow uses the two resulting flags to hide the DVT columns and the colour column.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Timestamp;

public class SortBatchDefinitionTableModel extends ABSPOTableModel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchDefinition_Res");  
  boolean useDVT = false;
  boolean useSortingSupport;


  /**
   * Table Model Constructor
   *
   */
  public SortBatchDefinitionTableModel()
  {
    
    try
    {
      // True only when the plant's SORTINGSYSTEM module value is exactly "DVT"; a null value
      // throws inside the try, goes to ExceptionHandler and leaves the field false.
      useDVT = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM").equals("DVT");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }    

    // Set before the call so that a failing hasModule leaves sorting support off.
    useSortingSupport = false;
    
    try
    {
      useSortingSupport = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSUPPORT");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
  }

  public Object getValueAt(int row, int col)
  {
    SortBatchDefinition sortbatch = (SortBatchDefinition)getObjectAt(row);
    
    switch(col)
    {
      case 0:  // Order
        return sortbatch.getBatchNumber();
      case 1:  // Description
        return sortbatch.getDescription();
      case 2: // Shared buffer rail for DVT 
        return sortbatch.isSharedBufferRail();
      case 3: //By pass sorting for DVT 
        return sortbatch.isByPasssorting();
      case 4: // System user name
        // Resolves the user name through a server call each time this cell is read.
        return ProxyAppServer.getInstance().getSysUserName(sortbatch.getSystemUserID());      
      case 5: // Timestamp
        return sortbatch.getTimestamp();
      case 6: // Colour
        // A null colour falls back to a fixed hex string, so this cell always holds a Color rather
        // than null.
        return ABSUtil.getColorFromHexaValue(sortbatch.getColor() != null ? sortbatch.getColor() : "ece9d8");
    }

    // Column indexes outside 0-6 give null.
    return null;
  }

  public int getColumnCount()
  {
    return 7;
  }

  /**
   * Check if this column is suppose to be shown to the user
   * 
   * @return true if column is suppose to be shown to the user
   */
  public boolean isColumnSuposeToShow(int col)
  {
    // Columns 2 and 3 follow the DVT flag and column 6 follows sorting support; every other index
    // is shown.
    switch (col)
    {      
      case 2:
        return useDVT;
      case 3:
        return useDVT;
      case 6:
        return useSortingSupport;
    }
    
    return true;
  }
  
  public String getColumnName(int col)
  {
    switch(col)
    {
      case 0:
        return res.getString("colBatchNumber");
      case 1:
        return res.getString("colDescription");
      case 2:
        return res.getString("colShare");  
      case 3:
        return res.getString("colBypassSort");
      case 4:
        return res.getString("lblSystem_User");
      case 5:
        return res.getString("lblTimestamp");
      case 6:
        return res.getString("lblColor_Text");  
    }

    return "";
  }
  
  public Class getColumnClass(int col)
  {
    switch(col)
    {
      case 0:
        return Integer.class;  
      case 1:
        return String.class;
      case 2:
        return Boolean.class;
      case 3:
        return Boolean.class;
      case 4:
        return String.class;
      case 5:
        return Timestamp.class;
      case 6:
        return Color.class;
    }

    return String.class;
  }
  
  public String getColumnProperty(int col)
  {
    switch(col)
    {
      case 0:
        return "BATCHNUMBER";
      case 1:
        return "DESCRIPTION";
      case 2:
        return "SHAREDBUFFERRAIL";
      case 3:
        return "BYPASSSORTING";
      case 4:
        // The user, timestamp and colour columns have no property name and return null.
        return null;
      case 5:
        return null;
    }

    return null;
  }
}
