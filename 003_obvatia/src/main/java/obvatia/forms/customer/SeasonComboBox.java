/*
 * Combo box of seasons whose list is reloaded from the contract manager for a customer, product,
 * size and finishing method. The private constructor keeps the model in a field so both refresh
 * methods can replace its data. The static factory supplies a fresh model.
 */
package obvatia.forms.customer;

import obvatia.models.customer.SeasonComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class SeasonComboBox extends JABSComboBox {

  private SeasonComboModel seasonTableModel;
  
  private SeasonComboBox(SeasonComboModel stm) {
    super(stm);
    seasonTableModel = stm;
    // Stores itself in the inherited comboBox field.
    comboBox = this;
  }
  
  public static SeasonComboBox createComboBox() {
    SeasonComboModel seasonTableModel = new SeasonComboModel();
    return new SeasonComboBox(seasonTableModel);
  }

  public void refresh(long customerID, long productID, long sizeID, long finishingMethodID) {
    ArrayList seasons = null;

    try {
      seasons = ProxyAppServer.getInstance().getContractMgr().
                getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      seasonTableModel.setDataArray(seasons);
    }
  }

  public void refreshNoSize(long customerID, long productID, long fmID) {
    ArrayList seasons = null;

    try {
      // Same as refresh but without a size: -1 goes in the size slot of the six-argument overload.
      seasons = ProxyAppServer.getInstance().getContractMgr().
                getSeasonsForProductSizeFM(customerID, productID, -1, fmID, true, false);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      seasonTableModel.setDataArray(seasons);
    }
  }
}
