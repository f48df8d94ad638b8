/*
 * Feeds a two-column combo list of regions, showing each region's code and its description in the
 * user's current language.
 */
package obvatia.models.plant;

import obvatia.bl.plant.Region;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.StringAsNumber;

public class RegionComboModel extends ABSPOTableModel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("Region_Res");


  public RegionComboModel()
  {
    super();
  }


  public int getColumnCount()
  {
    return 2;
  }


  public String getColumnName(int col)
  {

    switch (col)
    {
      case 0:
        return res.getString("Code");

      case 1:
        return res.getString("Description");
      
      default:
        return null;
    }
  }


  public Object getValueAt(int row, int col)
  {

    // The placeholder nullValue entry yields null in every column instead of being cast to Region.
    if (getObjectAt(row).equals(nullValue))
    {
      return null;
    }

    switch (col)
    {
      case 0:
        // Wrapping the code in StringAsNumber lets it be handled as a number where the code is
        // numeric.
        return new StringAsNumber(((Region) getObjectAt(row)).getCode());

      case 1:
        // The description is looked up for the current language each time a cell is read.
        return ((Region) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage());
      
      default:
        return null;
    }
  }


}
