/*
 * Combo box that lists one customer's packing notes with origin 6 and status code 40, 30 or 60;
 * the list is reloaded from the delivery manager on each refreshBulkNotes call.
 */
package obvatia.forms.delivery;

import obvatia.models.delivery.PackingNoteComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class PackingNoteComboBox extends JABSComboBox
{
  private PackingNoteComboModel cmbModel;

  /**
   * The constructor is private; createComboBox builds the model so that the superclass and
   * cmbModel share the same instance.
   */
  private PackingNoteComboBox(PackingNoteComboModel cmbModel)
  {
      super(cmbModel);
      this.cmbModel = cmbModel;
  }

  public static PackingNoteComboBox createComboBox()
  {
    PackingNoteComboModel cmbModel = new PackingNoteComboModel();
    return new PackingNoteComboBox(cmbModel);
  }

  public void refreshBulkNotes(long customerID)
  {
      try
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customerid",  1, Long.valueOf(customerID), 9);
        sc.addCondition("origin",      1, Integer.valueOf(6), 9);
        sc.addCondition("statuscode",  2, "40", 9);
        sc.addCondition("statuscode",  2, "30", 9);
        sc.addCondition("statuscode",  2, "60", 9);

        ArrayList dataArray = ProxyAppServer.getInstance().getDeliveryMgr().getAllPackingNotesForCombo(sc);
        cmbModel.setDataArray(dataArray);
      }
      catch (Exception ex)
      {
          // When the query fails, setDataArray is skipped and the model keeps its previous
          // entries.
          ExceptionHandler.handle(ex);
      }
  }


}
