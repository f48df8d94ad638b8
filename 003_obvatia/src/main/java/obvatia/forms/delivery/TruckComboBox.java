/*
 * Provides a truck drop-down whose list is loaded for a given plant. createComboBox builds the
 * model and the box together. refresh then asks the delivery manager, through the app server
 * proxy, for the trucks matching that plant and passes the list to the model the box displays.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.models.delivery.TruckComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class TruckComboBox extends JABSComboBox{
    private TruckComboModel truckCmbModel;
    private long prevPlant = 0;
    
    /**
     * Private, so the box can only be built through createComboBox, which keeps the box and
     * truckCmbModel on the same model instance.
     */
    private TruckComboBox(TruckComboModel truckCmbModel){
        super(truckCmbModel);
        this.truckCmbModel = truckCmbModel;
    }
    
    public static TruckComboBox createComboBox(){
        TruckComboModel truckCmbModel = new TruckComboModel();
        return new TruckComboBox(truckCmbModel);        
    }
    
    public void refresh(long plant_id){
        try{
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("plant", 1, Long.valueOf(plant_id), 9);
            ArrayList dataArray = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Truck.class);
            truckCmbModel.setDataArray(dataArray); 
        } catch (Exception e){
            ExceptionHandler.handle(e);
        }
    }

}
