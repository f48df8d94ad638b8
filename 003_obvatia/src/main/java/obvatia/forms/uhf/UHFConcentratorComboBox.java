package obvatia.forms.uhf;

import obvatia.bl.uhf.UHFConcentrator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.uhf.UHFConcentratorComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box listing UHF concentrators.
 */
public class UHFConcentratorComboBox extends JABSComboBox
{
  private UHFConcentratorComboModel model;

  private UHFConcentratorComboBox(UHFConcentratorComboModel iabsComboBoxModel)
  {
    super(iabsComboBoxModel);
    model = iabsComboBoxModel;
  }
  
  /**
   * This metohd can be called to create a UHFConcentratorComboBox.
   * The UHF Concentrator Combo Box can be used like other combo box.
   */  
  public static UHFConcentratorComboBox createComboBox()
  {
    UHFConcentratorComboModel concentratorCmbModel = new UHFConcentratorComboModel();
    
    try
	{
    	// get collection UHF concentrators from the server side
        ArrayList dataArray = ProxyAppServer.getInstance().getScanMgr().genericGetAll(null, UHFConcentrator.class);
        // set collection to the current model
        concentratorCmbModel.setDataArray(dataArray);
	}
    catch(ServerArchipelException ex)
	{
	    // On a server error the combo box is still created, with whatever the model holds from its
	    // constructor.
	    ExceptionHandler.handle(ex);
	}
     
    return new UHFConcentratorComboBox(concentratorCmbModel);
  }
  
  /**
   * method that refresh combo box model with UHF concentrators that are 
   * satisfying input selection criteria passed to this method
   * 
   * @param sc (SelectionCriteria) object that will be used for 
   * 							     searching a list of UHF concentrators 
   */  
  public void refresh(SelectionCriteria sc)
  {
	ArrayList lines = null;
    try
	{
      lines = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, UHFConcentrator.class);
	}
    catch(ServerArchipelException ex)
	{
	    ExceptionHandler.handle(ex);
	    // The finally block still runs after this return, so on a server error the model receives
	    // a null array.
	    return;
	}
    finally
	{
      model.setDataArray(lines);
	}  
  }
}
