/*
 * Combo box listing the active plant companies of the current business unit's plant, loaded once
 * when it is built. `cmbModel` is initialised from `getModel()` after the superclass constructor
 * runs, so it refers to the model passed to `super`. If loading fails, the error goes to
 * `ExceptionHandler` and the model keeps no list from this load.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.PlantCompany;
import obvatia.models.plant.PlantCompanyComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * This class view the Plant Company integrated to the current plant
 */
public class PlantCompanyComboBox extends JABSComboBox {

    /**
     * The comboBox model
     */
    private PlantCompanyComboModel cmbModel = (PlantCompanyComboModel) getModel();

    public PlantCompanyComboBox() {
        super(new PlantCompanyComboModel());

        try {

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1, "Y", 9);
            sc.addCondition("plant", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 9);

            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, PlantCompany.class);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
}
