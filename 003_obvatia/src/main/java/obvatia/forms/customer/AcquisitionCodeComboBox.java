/*
 * Combo box listing every AcquisitionCode record fetched from the customer manager of the
 * application server proxy. The constructor is private, so instances come from createComboBox,
 * which loads the list at once, or createEmptyComboBox, which leaves it empty until refresh or
 * setModelData fills the same model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.AcquisitionCode;
import obvatia.models.customer.AcquisitionCodeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class AcquisitionCodeComboBox extends JABSComboBox {
  private AcquisitionCodeComboModel model;
 private AcquisitionCodeComboBox(AcquisitionCodeComboModel model){
    super(model);
    this.model = model;
  }

  public static AcquisitionCodeComboBox createComboBox() {
 AcquisitionCodeComboModel ccTableModel = new AcquisitionCodeComboModel();
    AcquisitionCodeComboBox cmb = new AcquisitionCodeComboBox(ccTableModel);
    cmb.refresh();
    return cmb;
  }

  public static AcquisitionCodeComboBox createEmptyComboBox(){
    AcquisitionCodeComboModel ccTableModel = new AcquisitionCodeComboModel();
    AcquisitionCodeComboBox cmb = new AcquisitionCodeComboBox(ccTableModel);
return cmb;
  }

  public void refresh() {
    try {
      model.setDataArray(ProxyAppServer.getInstance().getCustomerMgr()
                         .genericGetAll(null, AcquisitionCode.class));
    }
    catch (Exception ex) {
      // On any failure the error goes to ExceptionHandler and the list is emptied rather than left
      // holding its earlier entries.
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void setModelData(ArrayList list){
    model.setDataArray(list);
  }
}
