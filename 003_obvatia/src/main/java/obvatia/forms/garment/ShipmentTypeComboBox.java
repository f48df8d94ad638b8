/*
 * Builds combo boxes of shipment types loaded from the delivery manager. createComboBox can
 * restrict the query to active types and can return a subclass that highlights inactive entries.
 * refreshOnlyForActive reruns the query and swaps the rows into the same model.
 */
package obvatia.forms.garment;

import obvatia.bl.delivery.ShipmentType;
import obvatia.models.garment.ShipmentTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * This class is used for list of shipment types combo box
 */
public class ShipmentTypeComboBox extends JABSComboBox {
  
  private ShipmentTypeComboModel shipmentTypeTableModel;  //being hold for the purposes of refreshing the combo box data

  /**
   * Private, so instances come only from createComboBox.
   */
  private ShipmentTypeComboBox(ShipmentTypeComboModel shipmentTypeTableModel) {
    super(shipmentTypeTableModel);
    this.shipmentTypeTableModel = shipmentTypeTableModel;
  }
  
  public static ShipmentTypeComboBox createComboBox(boolean onlyActive, boolean displayInactiveHighlighted) {
    ArrayList data = null;
    SelectionCriteria sc = new SelectionCriteria();
    // With onlyActive false no condition is added and the criteria stay empty.
    if (onlyActive) {
      sc.addCondition("active", 1, Boolean.valueOf(true), 9);
    }
    try {
      data = ProxyAppServer.getInstance().getDeliveryMgr().getAllShipmentTypes(sc);
    } catch (Exception ex) {
      // After a failed load the error is handled and the model is built with null data.
      ExceptionHandler.handle(ex);
    }

    ShipmentTypeComboModel shipmentTypeTableModel = new ShipmentTypeComboModel(data);
    if (displayInactiveHighlighted) {
      return new ShipmentTypeComboBox(shipmentTypeTableModel) {
        // Only a ShipmentType that is not active is highlighted; null and other objects are not.
        protected boolean shouldAppearHightlighted(Object obj) {
          if (obj != null && obj instanceof ShipmentType) {
            return !((ShipmentType)obj).isActive();
          }
          return false;
        }
      };
    } else {
      return new ShipmentTypeComboBox(shipmentTypeTableModel);
    }

  }

  /**
   * Refills the existing model instead of building a new combo, so any highlighting set at
   * creation stays in effect.
   */
  public void refreshOnlyForActive(boolean onlyActive) {
    ArrayList data = null;
    SelectionCriteria sc = new SelectionCriteria();
    if (onlyActive) {
      sc.addCondition("active", 1, Boolean.valueOf(true), 9);
    }
    try {
      data = ProxyAppServer.getInstance().getDeliveryMgr().getAllShipmentTypes(sc);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }

    // After a failed load this passes null to the model.
    shipmentTypeTableModel.setDataArray(data);
  }

}
