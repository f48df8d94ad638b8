package obvatia.forms.customer;

import obvatia.bl.customer.WasteSite;
import obvatia.models.customer.WasteSiteComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo of waste sites; the constructor is private so instances come from the factory methods.
 */
public class WasteSiteComboBox extends JABSComboBox
{
  private WasteSiteComboModel model;

  private WasteSiteComboBox(WasteSiteComboModel model)
  {
    super(model);
    this.model = model;
  }

  /**
   * Creates a new instance of the WasteSiteComboBox
   * @return the created combo box
   */
  public static WasteSiteComboBox createComboBox()
  {
    WasteSiteComboModel ccTableModel = new WasteSiteComboModel();
    WasteSiteComboBox cmb = new WasteSiteComboBox(ccTableModel);
    // Loads from the server straight away; createEmptyComboBox skips this for callers that fill it
    // with setModelData.
    cmb.refresh();
    return cmb;
  }

  /**
   * Creates an empty waste site combo box
   * @return the created combo box
   */
  public static WasteSiteComboBox createEmptyComboBox()
  {
    WasteSiteComboModel ccTableModel = new WasteSiteComboModel();
    WasteSiteComboBox cmb = new WasteSiteComboBox(ccTableModel);
    return cmb;
  }

  /**
   * Refreshes the combo data - connects to the server
   */
  public void refresh()
  {
    try
    {
      model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, WasteSite.class));
    }
    catch (Exception ex)
    {
      // After a failed load the error is reported and the combo left empty rather than holding old
      // rows.
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }

  }

  /**
   * Sets the combo box data without connection
   * @param list - list of WasteSite objects
   */
  public void setModelData(ArrayList list)
  {
    model.setDataArray(list);
  }
}
