/*
 * Shows districts in a combo box whose rows live in a DistrictComboModel. createComboBox builds
 * the box and loads every district at once. The three refresh variants each replace the model's
 * rows with a different server query: all districts, districts linked to one plant, or districts
 * for one business unit. If a query fails, the error is reported and the list is emptied, so no
 * stale rows stay selectable.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.District;
import obvatia.models.delivery.DistrictComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

public class DistrictComboBox extends JABSComboBox {

    private DistrictComboModel model;

    /**
     * Private, so instances come only from createComboBox; the field and the combo's own model are
     * the same object, which lets refresh swap the rows the box shows.
     */
    private DistrictComboBox(DistrictComboModel model) {
        super(model);
        this.model = model;
    }

    public static DistrictComboBox createComboBox() {
        DistrictComboModel ccTableModel = new DistrictComboModel();
        DistrictComboBox cmb = new DistrictComboBox(ccTableModel);
        cmb.refresh();
        return cmb;
    }

    public void refresh() {
        try {
            model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(null,District.class));
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }    

    public void refresh(long plant_id) {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Filters the district-plant records on the plant with the given id; the other
            // arguments are passed as they stand.
            sc.addCondition("plant",1,plant_id,9);
            model.setDataArray(ProxyAppServer.getInstance().getPlantMgr().getAllDistrictPlants(sc));
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            model.removeAllRows();
        }
    }
    
    public void refreshForBU(long buID) {
        try {
            model.setDataArray(ProxyAppServer.getInstance().getPlantMgr().getDistrictPlantsForBU(buID));
        } catch(Exception ex) {
            ExceptionHandler.handle(ex);
            // Clearing after a failure leaves an empty list rather than the rows of an earlier
            // business unit.
            model.removeAllRows();
        }
    }
}
