/*
 * Builds combo boxes listing communication methods, each wrapping a CommunicationMethodComboModel
 * that the private constructor keeps so setModelData can later replace its rows. The factories
 * differ only in what they load: every method from the customer manager, the same query narrowed
 * by one selection condition, or nothing at all.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CommunicationMethod;
import obvatia.models.customer.CommunicationMethodComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class CommunicationMethodComboBox extends JABSComboBox
{
  private CommunicationMethodComboModel model;

  private CommunicationMethodComboBox(CommunicationMethodComboModel model)
  {
    super(model);
    this.model = model;
  }

  public static CommunicationMethodComboBox createComboBox()
  {
    // Stays null when the fetch throws; the exception is only reported through ExceptionHandler
    // and the combo is still built, with a model given null.
    ArrayList data = null;

    try { data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, CommunicationMethod.class); }
    catch (Exception ex) { ExceptionHandler.handle(ex); }

    CommunicationMethodComboModel communicMethodTM = new CommunicationMethodComboModel(data);
    return new CommunicationMethodComboBox(communicMethodTM);
  }

  public static CommunicationMethodComboBox createThinnerComboBox()
  {
    ArrayList data = null;

    try
    {
      SelectionCriteria sc = new SelectionCriteria();
      // Adds one condition named loadOnlyCurrentDescription with value true; apart from that the
      // call matches createComboBox.
      sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
      data = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, CommunicationMethod.class);
    }
    catch (Exception ex) { ExceptionHandler.handle(ex); }

    CommunicationMethodComboModel communicMethodTM = new CommunicationMethodComboModel(data);
    return new CommunicationMethodComboBox(communicMethodTM);
  }

  public static CommunicationMethodComboBox createEmptyComboBox()
  {
    CommunicationMethodComboModel communicMethodTM = new CommunicationMethodComboModel(null);
    return new CommunicationMethodComboBox(communicMethodTM);
  }

  public void setModelData(ArrayList data)
  { model.setDataArray(data); }
}
