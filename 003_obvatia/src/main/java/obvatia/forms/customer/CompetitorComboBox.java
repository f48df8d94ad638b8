/*
 * Shows competitors in a combo box backed by an ABSCodeDescriptionTableModel, which the private
 * constructor keeps so refresh and setDataArray can replace its rows. Factories fill it from a
 * caller's list, from the contract manager, or leave it unloaded when refresh is false.
 */
package obvatia.forms.customer;

import obvatia.bl.contract.Competitor;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class CompetitorComboBox extends JABSComboBox
{
  /**
   * Read only in the constructor, where it is passed to the popup, so changing it afterwards does
   * not affect an existing combo.
   */
  private int FIRST_COLUMN_WIDTH = 50;

  private ABSCodeDescriptionTableModel model;

  private CompetitorComboBox(ABSCodeDescriptionTableModel model)
  {
    super(model);
    this.model = model;
    popup.setFirstColumnWidth(FIRST_COLUMN_WIDTH);
  }

  public static CompetitorComboBox createComboBox(ArrayList dataList)
  {
    ABSCodeDescriptionTableModel ccTableModel = new ABSCodeDescriptionTableModel();
    CompetitorComboBox cmb = new CompetitorComboBox(ccTableModel);
    ccTableModel.setDataArray(dataList);
    return cmb;
  }

  public static CompetitorComboBox createComboBox(boolean refresh)
  {
    ABSCodeDescriptionTableModel ccTableModel = new ABSCodeDescriptionTableModel();
    CompetitorComboBox cmb = new CompetitorComboBox(ccTableModel);

    if (refresh)
      cmb.refresh();

    return cmb;
  }

  public static CompetitorComboBox createComboBox()
  { return createComboBox(true); }

  public void refresh()
  {
    // On any failure the error is reported and all rows are removed, so rows from an earlier load
    // are not left behind.
    try { model.setDataArray(ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, Competitor.class)); }
    catch (Exception ex) { ExceptionHandler.handle(ex); model.removeAllRows(); }
  }

  public void setDataArray(ArrayList cmbList)
  {
    try { model.setDataArray(cmbList); }
    catch (Exception ex) { ExceptionHandler.handle(ex); model.removeAllRows(); }
  }

  public ArrayList getDataArray()
  { return model.getDataArray(); }
}
