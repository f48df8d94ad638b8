/*
 * Builds a combo box of UHF reader configurations whose two columns show each configuration's IP
 * address and description. createComboBox starts it with no data. refresh loads, from the
 * application access manager, the configurations that match a single/multi value, the current
 * business unit's plant and a workstation id, and then clears the selection.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * this class describe combo box with all UHF reader configurations
 */
public class UHFReaderConfigurationComboBox extends JABSComboBox
{
  private ABSCodeDescriptionTableModel comboModel;

  private UHFReaderConfigurationComboBox(ABSCodeDescriptionTableModel comboModel)
  {
    super(comboModel);
    this.comboModel = comboModel;
  }
  
  /**
   * create UHF reader configuration combo box  
   */  
  public static UHFReaderConfigurationComboBox createComboBox()
  {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
	  
    ABSCodeDescriptionTableModel comboModel = 
      new ABSCodeDescriptionTableModel(null, res.getString("txtAddress"), res.getString("txtDescription"))
      {
        public Object getValueAt(int row, int col)
        {
          // Column 0 gives the IP address, column 1 the description, and any other column yields
          // null. Rows are cast to UhfReaderConfiguration, so the model must hold only those
          // objects.
          switch(col)
          {
            case 0:
              return ((UhfReaderConfiguration)getObjectAt(row)).getIpAddress();
            case 1:
              return ((UhfReaderConfiguration)getObjectAt(row)).getDescription();            
            default:
              return null;
          }
        }
      };
      
    return new UHFReaderConfigurationComboBox(comboModel);

  }
  /** refresh combo box conditionally
   * 
   * @param singleMulti
   * @param workstationID
   */
  public void refresh(int singleMulti, long workstationID)
  {
	ArrayList data = null;
	
    try
    {
    	SelectionCriteria sc = new SelectionCriteria();
		// The single/multi value is sent as a String, while the plant and workstation ids are sent
		// as Long objects.
		sc.addCondition("SINGLEMULTI", 1, String.valueOf(singleMulti), 9);
		sc.addCondition("PLANT_ID", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		sc.addCondition("workstationFilter", 1, Long.valueOf(workstationID), 9);
	    data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(
	        sc, UhfReaderConfiguration.class);
    }
    catch(Exception ex)
    {
        ExceptionHandler.handle(ex);
    }
    // If the lookup throws, data is still null here and is passed on as it is; the null item is
    // selected in either case.
    comboModel.setDataArray(data);
    setSelectedNullItem();
  }
}
