/*
 * Backs a stock-room-location combo box in which every refresh method empties the model, asks the
 * app server's stock-room manager for a list of locations, and installs that list as the model's
 * data. The refresh variants differ only in how they describe the wanted locations: conditions
 * built from IDs, caller-supplied criteria, a dedicated move-stock query, an SPL query, or a truck
 * lookup. Any exception goes to ExceptionHandler after the rows are already removed, so a failed
 * refresh leaves an empty list rather than the previous one. The model field is the same object
 * handed to the superclass, so its changes show directly in the combo.
 */
package obvatia.forms.garment;

import obvatia.models.garment.StockRoomLocationComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class StockRoomLocationComboBox extends JABSComboBox {
    /**
     * Kept with its concrete type so the refresh methods can call removeAllRows and setDataArray;
     * it is the same instance the superclass displays.
     */
    StockRoomLocationComboModel model;
    /**
     * Package-private, so code outside this package obtains instances through createComboBox.
     */
    StockRoomLocationComboBox(StockRoomLocationComboModel model) {
        super(model);        
        this.model = model;
    }


    /**
     * Each call builds a fresh, empty model, so combo boxes never share rows.
     */
    public static StockRoomLocationComboBox createComboBox(){
        StockRoomLocationComboModel cbModel = new StockRoomLocationComboModel();
        return new StockRoomLocationComboBox(cbModel);
    }

    public void refreshLocations(long stockRoomID, long locationTypeID) {
        // Cleared before the query so that a failing call cannot leave locations of a previously
        // chosen stock room selectable.
        model.removeAllRows();
        try {
            // Two conditions are added, one on stockRoom and one on locationType, both with the
            // same codes 1 and 9 that the other stock room filters in these files use.
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 
                            9);
            sc.addCondition("locationType", 1, Long.valueOf(locationTypeID), 
                            9);
            ArrayList allStockRoomLocations = 
                ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationLocations(sc);
            model.setDataArray(allStockRoomLocations);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }


    /**
     * Narrower variant with only the stockRoom condition, so locations of every type in that stock
     * room are listed.
     */
    protected void refreshLocations(long stockRoomID) {
        model.removeAllRows();
        try {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("stockRoom", 1, Long.valueOf(stockRoomID), 
                            9);
            ArrayList allStockRoomLocations = 
                ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationLocations(sc);
            model.setDataArray(allStockRoomLocations);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }


    /**
     * The caller's criteria are passed to the manager unchanged; this method adds no conditions of
     * its own.
     */
    public void refreshLocations(SelectionCriteria sc) {
        model.removeAllRows();
        try {
            ArrayList allStockRoomLocations =
                ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationLocations(sc);
            model.setDataArray(allStockRoomLocations);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }


    /**
     * All filtering for moving stock happens in the manager call; the arguments are forwarded in
     * the order received, and the list returned becomes the combo's contents.
     */
    public void refreshLocationsForMoveStockWithinStockRoom(long stockroomID, long locationTypeID,
                                                            String area,
                                                            boolean overflowLocations, long exceptingStockRoomLocationID,
                                                            ArrayList productIDs, boolean stockCustomerRelated,
                                                            boolean stockCustomerOwned,
                                                            long relatedCustomerID, long selectedSizeID) {


        model.removeAllRows();
        try {

            ArrayList allStockRoomLocations = 
                ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationsForMoveStockWithinStockRoom(stockroomID, 
                                                                                                                   locationTypeID, 
                                                                                                                   area, 
                                                                                                                   overflowLocations, 
                                                                                                                   exceptingStockRoomLocationID, 
                                                                                                                   productIDs, 
                                                                                                                   stockCustomerRelated, 
                                                                                                                   stockCustomerOwned, 
                                                                                                                   
                                                                                                                   relatedCustomerID, 
                                                                                                                   selectedSizeID);
            model.setDataArray(allStockRoomLocations);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
    /**
     * Same pattern as refreshLocations(SelectionCriteria), but uses the manager's SPL query
     * instead of the plain location query.
     */
    protected void refreshLocationswithSPL(SelectionCriteria sc) {
        model.removeAllRows();
        try {
            ArrayList allStockRoomLocations =
                ProxyAppServer.getInstance().getStockRoomMgr().getAllStockRoomLocationWithSPL(sc);
            model.setDataArray(allStockRoomLocations);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * Lists locations from the manager's truck lookup for the given stock room and truck IDs.
     */
    public void refreshTruckLocations(long stockroomID, long truckID) {
        model.removeAllRows();
        try {
            ArrayList allStockRoomLocations =
                ProxyAppServer.getInstance().getStockRoomMgr().getStockRoomLocationTruck(stockroomID, truckID);
            model.setDataArray(allStockRoomLocations);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }
}
