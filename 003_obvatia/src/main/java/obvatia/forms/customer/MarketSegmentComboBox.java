/*
 * A combo box of market segments backed by a MarketSegmentComboModel. The constructor is private,
 * so instances come from the static factories. These load every segment, only segments with their
 * current description, or no data at all. refresh reloads the data from the customer manager,
 * filtered by whether segments are used for internal PO, and also stores the default segment the
 * server sends back. Server errors are handled, not thrown, and leave the model with null data.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.models.customer.MarketSegmentComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class MarketSegmentComboBox extends JABSComboBox {
    
    /**
     * The model is kept so that setModelData and refresh can replace its rows.
     */
    private MarketSegmentComboModel model;
    
    /**
     * the default market segment returned by the server on refresh
     */    
    private MarketSegment defaultSelectedPO;
    
    private MarketSegmentComboBox(MarketSegmentComboModel model) {
        super(model);
        this.model = model;
    }
    
    /**
     * getting all MarketSegments from DB
     * @return MarketSegmentComboBox
     */
    public static MarketSegmentComboBox createComboBox() {
        // This stays null when the call fails, so the model is then built with null data.
        ArrayList marketSegments = null;
        try {
            marketSegments = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, MarketSegment.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        MarketSegmentComboModel marketSegmentTM = new MarketSegmentComboModel(marketSegments);
        return new MarketSegmentComboBox(marketSegmentTM);
    }
    
    /**
     * getting all MarketSegments with the current description only
     * @return MarketSegmentComboBox
     */
    public static MarketSegmentComboBox createThinnerComboBox() {
        ArrayList marketSegments = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // The loadOnlyCurrentDescription condition is the only thing that sets this factory
            // apart from createComboBox.
            sc.addCondition("loadOnlyCurrentDescription", 1, Boolean.valueOf(true), 9);
            marketSegments = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, MarketSegment.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        MarketSegmentComboModel marketSegmentTM = new MarketSegmentComboModel(marketSegments);
        return new MarketSegmentComboBox(marketSegmentTM);
    }
    

    /**
     * Creates a combo box without data
     * @return MarketSegmentComboBox
     */
    public static MarketSegmentComboBox createEmptyComboBox() {
        MarketSegmentComboModel marketSegmentTM = new MarketSegmentComboModel(null);
        return new MarketSegmentComboBox(marketSegmentTM);
    }
    
    /**
     * The rows are swapped in place on the existing model, with no call to the server.
     */
    public void setModelData(ArrayList data) {
        model.setDataArray(data);
    }
    
    
    public void refresh(boolean selectOnlyUsedForInternalPO) {
        ArrayList marketSegments = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("selectOnlyUsedForInternalPO", 1, Boolean.valueOf(selectOnlyUsedForInternalPO), 9);
            ArrayList result = ProxyAppServer.getInstance().getCustomerMgr().getMarketSegmentCollectionForCombo(sc);
            // Element 0 of the result is read as the default segment and element 1 as the list of
            // segments. A null or empty result sets the model data to null but keeps the default
            // from an earlier refresh.
            if(result != null && result.size() > 0) {
                defaultSelectedPO = (MarketSegment) result.get(0);
                marketSegments = (ArrayList) result.get(1);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(marketSegments);
    }
    
    
    /**
     * This is null until a refresh has returned data, and it is not changed by the factories or by
     * setModelData.
     */
    public MarketSegment getDefaultSelectedPO() {
        return defaultSelectedPO;
    }

    
   
}
