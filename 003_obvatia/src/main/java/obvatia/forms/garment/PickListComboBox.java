package obvatia.forms.garment;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * <p>Title: PickListComboBox.java</p>
 * <p>Description: Combo box that offers PickLists to be selected
 * from. It uses a combo box model providing an arraylist as data for the combo box</p>
 */

public class PickListComboBox extends JABSComboBox {

  private PickListComboBoxModel model;

  /**
   * Private; instances come from createComboBox().
   */
  private PickListComboBox(PickListComboBoxModel model) {
    super(model);
    this.model = model;
  }

  public static PickListComboBox createComboBox() {
    // The model starts with no data until refresh() is called.
    PickListComboBoxModel ccTableModel = new PickListComboBoxModel(null);
    PickListComboBox cmb = new PickListComboBox(ccTableModel);
    return cmb;
  }

  /**
   * Fills the combo box with the PickLists returned by getAllPickListsForCombo()
   * for the selection criteria provided. On error the combo box is emptied.
   */
  public void refresh(SelectionCriteria sc) {
    try {
      model.setDataArray(ProxyAppServer.getInstance().getStockRoomMgr().getAllPickListsForCombo(sc));
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
      // Clears the rows so entries from a previous load are not offered after a failure.
      model.removeAllRows();
    }
  }

  /**
   * Offers only the given PickList and selects it.
   */
  public void refresh(obvatia.bl.garment.PickList pickList) {
    java.util.ArrayList data = new java.util.ArrayList();
    data.add(pickList);
    model.setDataArray(data);
    setSelectedItem(pickList);
  }

}
