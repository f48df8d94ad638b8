package obvatia.forms.garment;

import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.models.garment.EmblemTemplateComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/************************************************************************************
 * This combo box allows the selection of an emblem template for a Wearer
 ***********************************************************************************/
public class EmblemTemplateComboBox extends JABSComboBox {

  private EmblemTemplateComboModel model;
  /**
   * The ID of the last customer loaded when optimiseCombo is on. -1 means nothing loaded yet;
   * Long.MIN_VALUE marks the "all templates" load.
   */
  private long previousCustomerID;

  /***************************************************************************
   * Constructor. 
   **************************************************************************/
  public EmblemTemplateComboBox(EmblemTemplateComboModel model){
    super(model);
    this.model = model;
    this.previousCustomerID = -1;
  }

  /***************************************************************************
   * This constructs the combo box.
   ***************************************************************************/
  public static EmblemTemplateComboBox createComboBox() {
    return createComboBox(false);
  }

  /***************************************************************************
   * This constructs the combo box.
   *
   * The inactive highlighted flag indicates if the inactive elements in the
   * combo box will have a different color from the active ones.
   ***************************************************************************/
  public static EmblemTemplateComboBox createComboBox(boolean displayInactiveHighlighted) {
    EmblemTemplateComboModel model = new EmblemTemplateComboModel();

    if (displayInactiveHighlighted){
      return new EmblemTemplateComboBox(model){
        protected boolean shouldAppearHightlighted(Object obj){
          // Only when this flag is set are inactive templates drawn highlighted.
          if ((obj != null) && (obj instanceof EmblemTemplate)){
            return !((EmblemTemplate)obj).isActive();
          }else{
            return false;
          }
        }
      };
    }else{
      return new EmblemTemplateComboBox(model);
    }
  }

  /***************************************************************************
   * This constructs the combo box, highlighting templates that are not in
   * the model's current data.
   ***************************************************************************/
  public static EmblemTemplateComboBox createComboBoxWithInvalidHightlight() {
    EmblemTemplateComboModel model = new EmblemTemplateComboModel();

    return new EmblemTemplateComboBox(model){
      protected boolean shouldAppearHightlighted(Object obj){
        if ((obj != null) && (obj instanceof EmblemTemplate)){
          // A template is highlighted when it is not in the data currently loaded, for example a
          // saved value that is no longer offered.
          return !((EmblemTemplateComboModel)getModel()).getDataArray().contains(obj);
        }else{
          return false;
        }
     }
   };
  }
  
  /**
   * Refreshes the combo box with all emblem templates.
   */
  public void refresh() {
    java.util.ArrayList lines=null;
    if (optimiseCombo){
      // With optimiseCombo on, a second load of all templates is skipped. Any customer load resets
      // the marker, so a later refresh() fetches again.
      if(previousCustomerID == Long.MIN_VALUE)
        return;
      previousCustomerID = Long.MIN_VALUE;
    }
    try{
      lines = ProxyAppServer.getInstance().getGarmentMgr().getAllEmblemTemplatesInfo((SelectionCriteria) null);
    }
    catch (Exception ex){
      previousCustomerID = -1;
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      // This runs in finally, even when the fetch fails, so after an error the model gets null
      // instead of keeping its old rows.
      model.setDataArray((ArrayList) lines);
    }
  }

  /***************************************************************************
   * Refreshes the combo box with the emblem templates available for the
   * given contract.
   * 
   * @param contractID
   */
  public void refreshForContract(long contractID){
    ArrayList<ContractEmbTemp> lines=null;
    previousCustomerID = -1;
    try{
      lines = ProxyAppServer.getInstance().getContractMgr().getAvailableContractEmblemTemplates(contractID);
    }
    catch (Exception ex){
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      // As in refresh, a failed fetch still passes null to the model.
      model.setDataArray(lines);
    }
  }

  /**
   * Refreshes the combo box with the active emblem templates of the given customer.
   */
  public void refresh(long customerID) {
    // Zero or negative IDs are ignored and the current list is kept. Unlike refresh(), this load
    // runs again even when the ID is unchanged.
    if(customerID <= 0){
      return;
    }
    java.util.ArrayList lines=null;
    if (optimiseCombo){
      this.previousCustomerID = customerID;
    }
    try{
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("customer_id", 1, customerID, 9);
      // Only active templates of the customer are returned.
      sc.addCondition("active", 1, true, 9);
      lines = ProxyAppServer.getInstance().getGarmentMgr().getAllEmblemTemplatesInfo(sc);
    }
    catch (Exception ex){
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      model.setDataArray((ArrayList) lines);
    }
  }
}
