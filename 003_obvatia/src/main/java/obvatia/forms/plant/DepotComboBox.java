/*
 * Combo box of depots whose list is reloaded from the server's plant manager by one of several
 * filters: the depots of a plant, the depots for a day of the current business unit's plant,
 * depots per system user, depots per business unit, or depots for a managed stock plant. Each
 * loader replaces the whole DepotComboModel list, and server errors go to ExceptionHandler.
 */
package obvatia.forms.plant;

import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;
import obvatia.models.plant.DepotComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class DepotComboBox extends JABSComboBox {
    private DepotComboModel depotCmbModel;
    private long prevPlant = 0;

    private DepotComboBox(DepotComboModel depotCmbModel) {
        super(depotCmbModel);
        this.depotCmbModel = depotCmbModel;
    }

    /**
     * The only way to build one, since the constructor is private. The model is created here and
     * kept for the loaders.
     */
    public static DepotComboBox createComboBox() {
        DepotComboModel depotCmbModel = new DepotComboModel();
        return new DepotComboBox(depotCmbModel);
    }

    public void refresh(long plant_id) {

        // A plant ID of -1 empties the list. Any other ID loads that plant and its depots, and on
        // failure the previous list stays.
        if (plant_id != -1) {
            try {
                Plant plant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(plant_id, Plant.class);
                depotCmbModel.setDataArray(plant.getAllDepots());
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        } else {
          depotCmbModel.setDataArray(null);
        }
    }

    public void refresh(Day day, boolean isPackingDay) {
        // A null day empties the list. Otherwise the plant comes from the current business unit in
        // the settings, and on failure the list is emptied instead of being left as it was.
        if (day == null) {
          depotCmbModel.removeAllRows();
          return;
        }
        long plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();

        try {
          depotCmbModel.setDataArray(ProxyAppServer.getInstance().getPlantMgr().getAllDepotsForDay(day.getID(), plantID, isPackingDay));
        } catch (Exception ex) {
          ExceptionHandler.handle(ex);
          depotCmbModel.removeAllRows();
        }
    }

    public void populateWithDepotsOfBusinessUnitsPerSystemUser() {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance()
                   .getPlantMgr().getAllDepotsPerSystemUser();

            depotCmbModel.setDataArray(dataArray);
       } catch (Exception ex) {
           ExceptionHandler.handle(ex);
       }
    }
    
    public void populateWithDepotsOfSelectedBusinessUnit(long selectedBusinessUnit_ID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance()
                   .getPlantMgr().getAllDepotsPerBU(selectedBusinessUnit_ID);

            depotCmbModel.setDataArray(dataArray);
       } catch (Exception ex) {
           ExceptionHandler.handle(ex);
       }
    }

    public void populateWithDepotsForManagedStockPlant(long plantID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance()
                   .getPlantMgr().getAllDepotsForManagedStockPlant(plantID);

            depotCmbModel.setDataArray(dataArray);
       } catch (Exception ex) {
           ExceptionHandler.handle(ex);
       }
    }
}
