/*
 * Combo box of season types backed by a code and description table model. The factories fill that
 * model from the contract manager, either with all types or only with those whose active field
 * matches Y, or leave it empty. setModelData replaces the list later through the same model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SeasonType;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class SeasonTypeComboBox extends JABSComboBox {

  private POCodeMLDescriptionTableModel model;
  
  private SeasonTypeComboBox(POCodeMLDescriptionTableModel model) {
    super(model);
    this.model = model;
  }
  
  public static SeasonTypeComboBox createComboBox() {
    // Without an argument, inactive types are included.
    return createComboBox(false);
  }

  public static SeasonTypeComboBox createComboBox(boolean onlyActive) {
    ArrayList seasonTypes = null;
    try {
      if (onlyActive) {
        SelectionCriteria sc = new SelectionCriteria();
        // Restricts the fetch to types whose active column matches Y.
        sc.addCondition("active", 1, "Y", 9);
        seasonTypes = ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, SeasonType.class);
      } else {
        seasonTypes = ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, SeasonType.class);
      }
    }
    catch (Exception ex) {
      // A failed fetch is handled here and the box is still built, with null as its data.
      ExceptionHandler.handle(ex);
    }
    POCodeMLDescriptionTableModel seasonTypeTM = new POCodeMLDescriptionTableModel();
    seasonTypeTM.setDataArray(seasonTypes);
    return new SeasonTypeComboBox(seasonTypeTM);
  }

  public static SeasonTypeComboBox createEmptyComboBox() {
    POCodeMLDescriptionTableModel seasonTypeTM = new POCodeMLDescriptionTableModel();
    return new SeasonTypeComboBox(seasonTypeTM);
  }

  public void setModelData(ArrayList data) {
    model.setDataArray(data);
  }  
}
