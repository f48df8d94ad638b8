/*
 * Combo box over every Region, loaded once from the plant manager when it is created through
 * createComboBox.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Region;
import obvatia.models.plant.RegionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Region ComboBox.
 */
public class RegionComboBox extends JABSComboBox {

  private RegionComboModel regionCmbModel;
  private long prevPlant = 0;

  /**
   * Private, so instances come only from createComboBox, which fills the model first.
   */
  private RegionComboBox(RegionComboModel regionCmbModel) {
    super(regionCmbModel);
    this.regionCmbModel = regionCmbModel;
  }

  /**
   * Creates the Region combobox.
   */
  public static RegionComboBox createComboBox() {

    // create the model
    RegionComboModel regionCmbModel = new RegionComboModel();
    // All regions are loaded without criteria; on failure the error is handled and the box is
    // still returned with the model's data left unset.
    try {
        ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Region.class); 
        regionCmbModel.setDataArray(dataArray);
    } catch (Exception ex) {
        ExceptionHandler.handle(ex);
    }
    return (new RegionComboBox(regionCmbModel));
  }

 
}
