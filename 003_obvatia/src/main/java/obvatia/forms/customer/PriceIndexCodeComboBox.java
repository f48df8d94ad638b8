/*
 * Fills a combo box with the price index codes of one price type, fetched from the contract
 * manager and limited to active codes with automatic price update.
 */
package obvatia.forms.customer;

import obvatia.models.customer.PriceIndexCodeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * combobox for active price index codes with automatic price update
 */
public class PriceIndexCodeComboBox extends JABSComboBox{

  /**
   * Kept with its concrete type so refresh can call setDataArray on it.
   */
  PriceIndexCodeComboModel cmbTableModel;


  public PriceIndexCodeComboBox(PriceIndexCodeComboModel cmbTableModel) {
    super(cmbTableModel);
    this.cmbTableModel = cmbTableModel;
  }

  public static PriceIndexCodeComboBox createComboBox(){
    PriceIndexCodeComboModel cmbTableModel = new PriceIndexCodeComboModel();
    return new  PriceIndexCodeComboBox(cmbTableModel);
  }

  /**
   * Reloads the list for the given price type. The model is updated both on success and on
   * failure.
   */
  public void refresh(int pricetype) {
    ArrayList lines = null;

    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("pricetype",
                      1, Long.valueOf(pricetype),9);
      sc.addCondition("active",
                      1, "Y",9);
      sc.addCondition("AUTOPRICEUPDATE",
                      1, "Y",9);
      lines = ProxyAppServer.getInstance().
          getContractMgr().getPriceIndexCodes(sc);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    }
    finally{
      // The finally block runs even after the catch returns. On failure lines is still null, so
      // the model receives null.
      cmbTableModel.setDataArray(lines);
    }
  }
}
