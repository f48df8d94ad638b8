package obvatia.models.plant;

import obvatia.bl.plant.Plant;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

/**
 * <p>Title: PlantComboModel</p>
 *
 * <p>Description: TableModel to use to display Plant descriptions in a JAbsCodeDescription Combobox </p>
 *
 * @see ABSCodeDescriptionTableModel
 */

public class PlantComboModel extends ABSCodeDescriptionTableModel {
  /**
   * Indicates the ABSResourceBundle to load translateable Strings from
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

  /**
   * Empty constructor
   */
  public PlantComboModel() {
  }

  /**
   * Returns the column name of the header.
   * @param col is column number.
   */
  public String getColumnName(int col) {
    // The column count comes from ABSCodeDescriptionTableModel; only columns 0 and 1 get names
    // here.
    switch (col) {
      case 0:  return res.getString("Code");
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
      // The plant code is wrapped in StringAsNumber, while the name is returned as plain text.
      case 0:  return new StringAsNumber(((Plant)getObjectAt(row)).getCode());
      case 1:  return ((Plant)getObjectAt(row)).getName();
    }
    return null;
  }

}
