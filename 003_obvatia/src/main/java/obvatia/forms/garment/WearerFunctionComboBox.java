/*
 * Lists wearer functions in a combo box whose model is filled from the garment manager on the
 * server. refresh loads all wearer functions, either as full objects or as a short list, while
 * refresh with a customer id loads only that customer's functions. customerID remembers the last
 * customer loaded, so a repeat call with the same id skips the server; removeAllItems and
 * setCustomerID change that remembered id. Clearing the selection also fires the action listeners.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerFunction;
import obvatia.models.garment.WearerFunctionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;

/**
 *
 * <p>Description: Combobox for Wearer Function</p>
 */
public class WearerFunctionComboBox extends JABSComboBox {

  private WearerFunctionComboModel model;
  /**
   * -1 means no customer loaded; refresh(-1) while this is still -1 returns without loading
   * anything.
   */
  private long customerID = -1;

  public WearerFunctionComboBox(WearerFunctionComboModel model) {
    super(model);
    this.model = model;
  }

  public static WearerFunctionComboBox createComboBox() {
    WearerFunctionComboModel model = new WearerFunctionComboModel();
    return new WearerFunctionComboBox(model);
  }

  public void refresh() {
    refresh(true);
  }

  public void refresh(boolean bGetAdditionalInfo) {

    ArrayList lines = null;
    try {
      if(bGetAdditionalInfo){
          lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll((SelectionCriteria) null,
                                                    WearerFunction.class);
      }else{
          lines = ProxyAppServer.getInstance().getGarmentMgr().getAllWearerFunctionsShort(null);
      }
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      // The finally block also runs after the catch returns, so on failure the model is given a
      // null list.
      model.setDataArray(lines);
    }

  }

  public void refresh(long customerID) {

    // Example: refresh(42) loads, a second refresh(42) returns at once, and after removeAllItems a
    // refresh(42) loads again.
    if (this.customerID == customerID)
      return;

    this.customerID = customerID;

    ArrayList lines = null;
    try {
      SelectionCriteria sc = new SelectionCriteria();
      // Filters the wearer functions on the customer_id column with the given id.
      sc.addCondition("customer_id", 1,
          Long.valueOf(customerID), 9);
      lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,
                                                WearerFunction.class);
    }
    catch (Exception ex) {
      // Resetting the cache lets a later call with the same id try the server again.
      this.customerID = -1;
      ExceptionHandler.handle(ex);
      return;
    }
    finally {
      model.setDataArray(lines);
    }
  }
  
    @Override
    public void removeAllItems() {
        super.removeAllItems();
        // Reset so that the next refresh with any customer id reloads the list.
        customerID = -1;
    }

  public void setCustomerID(long customerID){
    // Sets the cache only; no data is loaded, so a later refresh with this id will skip the
    // server.
    this.customerID = customerID;
  }

  // Clearing the selection still notifies the action listeners
  public void setSelectedItem(Object anObject){
    super.setSelectedItem(anObject);
    if (anObject == null){
          // Listeners are read from the inherited mylistenerList, and each one registered as an
          // ActionListener gets an event with id ACTION_FIRST and an empty command.
          EventListener[] el = mylistenerList.getListeners(
          ActionListener.class);
      if (el == null)
        return;
      for (int i = 0; i < el.length; i++) {
        ((ActionListener) el[i]).actionPerformed(new ActionEvent(this,
            ActionEvent.ACTION_FIRST,""));
      }
    }
  }
}
