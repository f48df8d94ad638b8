/*
 * Lists employees found by a search. EmployeeSRCTableRowHelper turns each result into a flat row
 * list, and getObjectAt reads that list back by position to rebuild an Employee with its plant,
 * dates and optional function. The nested models supply the choices for three radio-button groups:
 * which field to search, how to match, and which plants to include.
 */
package obvatia.models.plant;

import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeSRCTableRowHelper;
import obvatia.bl.plant.Plant;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.util.ArrayList;

/** 
 * Tablemodel for Employee selection.
 * @see obvatia.bl.plant.Employee
 */
public class SearchEmployeeTableModel extends ABSDefaultTableModel
{
  transient ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
  /**
   * Both mapObjectToRow and getObjectAt rely on this helper's value order matching the 11 columns
   * declared below.
   */
  transient EmployeeSRCTableRowHelper tableRowHelper;

  public SearchEmployeeTableModel()
  {
    // Columns 0, 1 and 8 hold the employee, plant and function IDs, which getObjectAt needs to
    // rebuild the employee.
    addColumn("COLUMN_0", "ID", Long.class, false, null);
    addColumn("COLUMN_1", "ID1", Long.class, false, null);
    addColumn("COLUMN_2", res.getString("colSrchPlantCode"), String.class, true, null);
    addColumn("COLUMN_3", res.getString("colSrchEmplNr"), Long.class, true, null);
    addColumn("COLUMN_4", res.getString("colSrchEmplSearchName"), String.class, true, null);
    addColumn("COLUMN_5", res.getString("colSrchEmplName"), String.class, true, null);
    addColumn("COLUMN_6", res.getString("colSrchDateActive"), Date.class, true, null);
    addColumn("COLUMN_7", res.getString("colSrchDateInactive"), Date.class, true, null);
    addColumn("COLUMN_8", "ID2", Long.class, false, null);
    addColumn("COLUMN_9", res.getString("colSrchFunction"), String.class, true, null);
    addColumn("COLUMN_10", res.getString("colSrchFunctionDesc"), String.class, true, null);

    tableRowHelper = new EmployeeSRCTableRowHelper();
  }
  
  public ITableRowHelper getRowHelper()
  {
    return tableRowHelper;
  }
  
  protected ArrayList mapObjectToRow(Object obj)
  {
    return tableRowHelper.mapObjectToRow(obj);
  }

  public Object getObjectAt(int row)
  {
    // The stored object is the row list itself, so a null entry means there is nothing to rebuild.
    ArrayList arrayOnRow = (ArrayList)super.getObjectAt(row);
    if (arrayOnRow == null)
    {
      return null;
    }
    // The index i moves forward in column order; for example, i is 6 when the active date is read
    // and 8 when the function ID is read.
    int i=0;

    Employee e = new Employee();
    e.setID((Long)arrayOnRow.get(i++));
    // The plant ID at index 1 is unboxed, so it must not be null.
    e.setPlant(new Plant(((Long)arrayOnRow.get(i++)).longValue()));
    e.getPlant().setCode((String)arrayOnRow.get(i++));
    e.setEmployeeNumber((Long)arrayOnRow.get(i++));
    e.setSearchName((String)arrayOnRow.get(i++));
    e.setName((String)arrayOnRow.get(i++));

    // following safeguards against data of type long in arraylist
    
    Object dateActive   = arrayOnRow.get(i++);
    Object dateInactive = arrayOnRow.get(i++);
    
    // if 'dates' are of type long, convert to Date, otherwise 
    //   assign those non long 'dates' themselves
    
    Date dateact = null; 
    Date dateinactive = null;
 
    try
    {
      // If a value is a Date rather than a Long, the cast throws ClassCastException and the catch
      // below takes both values as Dates.
      dateact = ABSUtil.fromLongToDate( (Long)dateActive );
      dateinactive = ABSUtil.fromLongToDate( (Long)dateInactive );
    }
    catch (Exception ex)
    {
      dateact = (Date)dateActive;
      dateinactive = (Date)dateInactive;       
    }    
           
    e.setDateActive(dateact);
    e.setDateInactive(dateinactive);

    // Unboxing requires a non-null function ID; a value of 0 or less means the employee has no
    // function.
    long id = (Long)arrayOnRow.get(i++);
  
    if (id > 0)
    {
      e.setEmployeeFunction(new EmployeeFunction());
      // Indices 9 and 10 are read only when a function exists.
      e.getEmployeeFunction().setCode((String)arrayOnRow.get(i++));
      e.getEmployeeFunction().setDescription((String)arrayOnRow.get(i++));    
    }
    else
    {
      e.setEmployeeFunction(null);
    }
    
    return e;
  }

  /**
   * Choices for which employee field the search uses, numbered 1 to 5 in this order: search name,
   * name, number, function code and function description.
   */
  public static class SearchEmployeeCmbModel extends ABSRBBtnGroupModel
  {
    public SearchEmployeeCmbModel()
    {
      ABSResourceBundle res2 = ABSResourceBundle.getBundle("Employee_Res");

      optionValues = new int[5];
      optionText = new String[5];

      optionValues[0] = 1;
      optionText[0] = res2.getString("srchForSearchName");

      optionValues[1] = 2;
      optionText[1] = res2.getString("srchForName");

      optionValues[2] = 3;
      optionText[2] = res2.getString("srchForNumber");
      
      optionValues[3] = 4;
      optionText[3] = res2.getString("srchForFunctionCode");

      optionValues[4] = 5;
      optionText[4] = res2.getString("srchForFunctionDesc");
    }
  }

  /**
   * Choices for how the search text is matched: begins with, equal to or contains. The values run
   * out of order, 11, 1 and 12.
   */
  public static class SearchOptionCmbModel extends ABSRBBtnGroupModel
  {
    public SearchOptionCmbModel()
    {
      ABSResourceBundle res2 = ABSResourceBundle.getBundle("Employee_Res");

      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 11;
      optionText[0] = res2.getString("lblBeginsWith");

      optionValues[1] = 1;
      optionText[1] = res2.getString("lblEqualTo");

      optionValues[2] = 12;
      optionText[2] = res2.getString("lblContains");
    }
  }
  
  /**
   * Choices for the plant scope of the search: current plant, all plants for workspot, or all
   * plants.
   */
  public static class SelectPlantCmbModel extends ABSRBBtnGroupModel
  {
    public SelectPlantCmbModel()
    {
      ABSResourceBundle res2 = ABSResourceBundle.getBundle("Employee_Res");

      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 0;
      optionText[0] = res2.getString("rbCurrentPlant");

      optionValues[1] = 1;
      optionText[1] = res2.getString("rbWorkspotAllPlants");

      optionValues[2] = 2;
      optionText[2] = res2.getString("rbAllPlants");
    }
  }
  
}
