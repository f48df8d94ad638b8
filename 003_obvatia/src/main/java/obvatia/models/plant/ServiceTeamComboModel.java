/*
 * Feeds a two-column combo list of service teams, with the code shown as the plant code and team
 * code joined by a slash.
 */
package obvatia.models.plant;

import obvatia.bl.plant.ServiceTeam;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The ComboBoxModel implemented as AbstractTableModel for displaying Code
 * and Description of ABSPOChild bo has been implemented. 
 */
public class ServiceTeamComboModel extends ABSPOTableModel
{
  /**
   * Stays null until the first call to getColumnName loads it.
   */
  ABSResourceBundle res;

  public ServiceTeamComboModel()
  {
    super();
  }

  /*(non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    return 2;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.AbstractTableModel#getColumnName(int)
   */
  public String getColumnName(int col)
  {
    // The bundle is loaded on first use rather than when the model is created.
    if (res == null)
    {
      res = ABSResourceBundle.getBundle("ABSPOChildCodeDescriptionTM_Res");
    }
    switch (col)
    {
      case 0:
        return res.getString("lblCode_Text");

      case 1:
        return res.getString("lblDescription_Text");

      default:
        return null;
    }
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int row, int col)
  {
    // The placeholder nullValue entry yields null in every column.
    if (getObjectAt(row).equals(nullValue))
    {
      return null;
    }

    switch (col)
    {
      case 0:
        // For example, plant code 10 and team code A show as 10/A, which tells apart teams with
        // the same code in different plants.
        return ((ServiceTeam) getObjectAt(row)).getPlant().getCode() + "/" + ((ServiceTeam) getObjectAt(row)).getCode();

      case 1:
        return ((ServiceTeam) getObjectAt(row)).getDescription();
      default:
        return null;
    }
  }
}
