/*
 * Combo box of residual value schemes, backed by a POCodeMLDescriptionTableModel and filled from
 * the server's contract manager. The factories either build the box and load it at once,
 * optionally filtered by selection criteria, or leave it empty for the caller to fill through
 * setModelData or a refresh. Each refresh replaces the whole list. A failed load is reported
 * through ExceptionHandler and clears the rows, so the box does not keep showing the old entries.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/*
 * a combo box that displays a list of ResidualValueScheme objects
 */
public class ResidualValueSchemeComboBox extends JABSComboBox {
  
  public Object setFilter;
  private POCodeMLDescriptionTableModel model;
 
  /**
   * Package-private, so code in other packages builds boxes only through the static factories.
   */
  ResidualValueSchemeComboBox(POCodeMLDescriptionTableModel model) {
    super(model);
    
    this.model = model;
  }
  
  public static ResidualValueSchemeComboBox createComboBox() {
    return createComboBox(null);
  }
  
  /**
   * The criteria are passed on to refresh, which loads only the matching schemes.
   */
  public static ResidualValueSchemeComboBox createComboBox(SelectionCriteria sc) {
    POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
    ResidualValueSchemeComboBox cmb = new ResidualValueSchemeComboBox(myModel);
    cmb.refresh(sc);
    return cmb;
  }
 
  /**
   * Loads every scheme with null criteria, the same as calling refresh(sc) with a null argument.
   */
  public void refresh() {
    try {
      model.setDataArray(
        ProxyAppServer.getInstance().getContractMgr().genericGetAll(null, ResidualValueScheme.class));
    } catch(Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  } 
   
  public void refresh(SelectionCriteria sc) {
    try {
      model.setDataArray(
        ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, ResidualValueScheme.class));
    } catch(Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  } 
  
  public static ResidualValueSchemeComboBox createEmptyComboBox() {
    // No server call is made here, so the box stays empty until data is set or a refresh runs.
    POCodeMLDescriptionTableModel myModel = new POCodeMLDescriptionTableModel(true);
    ResidualValueSchemeComboBox cmb = new ResidualValueSchemeComboBox(myModel);
    return cmb;
  }
  
  public ArrayList getModelData() {
    return model.getDataArray();
  }
  
  public void setModelData(ArrayList data) {
    model.setDataArray(data);
  }
  
  /**
   * Fills the box from the residual pool items report for the given customer instead of the
   * generic scheme list. No further criteria are applied, and a failure clears the rows as in the
   * other refreshes.
   */
  public void refresh(Long customer_ID) {
    try {
      model.setDataArray(
        ProxyAppServer.getInstance().getContractMgr().getCollectionForReportResidualPoolItems(null, customer_ID));
    } catch(Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  } 
}
