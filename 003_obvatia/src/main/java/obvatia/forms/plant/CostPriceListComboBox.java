/*
 * Combo box of active cost price lists fetched through the plant manager, filtered by price type
 * and, when the service type is zero or more, also by service type.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.CostPriceList;
import obvatia.models.plant.CostPriceListComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class CostPriceListComboBox extends JABSComboBox {

    private CostPriceListComboModel tableModel;

    /**
     * Private, so instances come only from createEmptyComboBox.
     */
    private CostPriceListComboBox(CostPriceListComboModel tableModel) {
        super(tableModel);
        this.tableModel = tableModel;
    }

    public static CostPriceListComboBox createEmptyComboBox() {
        CostPriceListComboModel costPriceListCmbModel = new CostPriceListComboModel();
        // The combo starts with a null data array until refresh is called.
        costPriceListCmbModel.setDataArray(null);
        CostPriceListComboBox costPriceListCmb = new CostPriceListComboBox(costPriceListCmbModel);
        return costPriceListCmb;
    }
    
    /**
     * 
     * @param priceType
     */
    public void refresh(int priceType) {
        // -1 skips the service-type filter, so refresh(2) lists active price lists of price type 2
        // for any service type.
        refresh(priceType, -1);
    }

    
    /**
     * 
     * @param priceType
     * @param serviceType filter is skipped when negative
     */
    public void refresh(int priceType, int serviceType) {
        
        ArrayList data = null;

        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("active", 1,  Boolean.TRUE, 9);
            sc.addCondition("pricetype", 1, Integer.valueOf(priceType), 9);
            if(serviceType > -1) sc.addCondition("servicetype", 1, Integer.valueOf(serviceType), 9);

            data = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, CostPriceList.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // Runs even after a failure, when data is still null, so a failed load hands null to
            // the model instead of keeping the old list.
            tableModel.setDataArray(data);            
        }

    }

}
