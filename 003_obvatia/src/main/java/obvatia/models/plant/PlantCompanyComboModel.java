package obvatia.models.plant;

import obvatia.bl.plant.PlantCompany;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * <p>Title: PlantCompanyComboModel</p>
 *
 * <p>Description: TableModel to use to display PlantCompany descriptions in a JAbsCodeDescription Combobox </p>
 *
 * @see ABSPOTableModel
 */
public class PlantCompanyComboModel extends ABSPOTableModel {
  /**
   * Indicates the ABSResourceBundle to load translateable Strings from
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

  /**
   * Empty constructor
   */
  public PlantCompanyComboModel() {
  }

  /**
   * Returns the column count
   */
  public int getColumnCount() {
    // Two columns: code and name, both declared as String.
    return 2;
  }

  /**
   * Determines the data types of this columns.
   * @param col column number
   */
  public Class getColumnClass(int col) {
    switch (col) {
      case 0:  return String.class;
      case 1:  return String.class;
    }
    return null;
  }

  /**
   * Returns the column name of the header.
   * @param col is column number.
   */
  public String getColumnName(int col) {
    switch (col) {
      case 0:  return res.getString("lblCode_Text");
      case 1:  return res.getString("Name");
    }
    return null;
  }

  /**
   * Returns the value at row, col.
   */
  public Object getValueAt(int row, int col) {
    // The placeholder row that equals nullValue shows empty cells.
    if (getObjectAt(row).equals(nullValue)) return null;

    switch (col) {
      // Unlike the plant model, the code is returned as a plain String, matching the String class
      // declared for column 0.
      case 0:  return ((PlantCompany)getObjectAt(row)).getCode();
      case 1:  return ((PlantCompany)getObjectAt(row)).getName();
    }
    return null;
  }

}
