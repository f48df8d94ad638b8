/*
 * Fills a business-unit combo box from several server-side sources through the proxy application
 * server. Every loader ends in setDataArray on the shared BusinessUnitComboModel held in cmbModel,
 * so whichever loader ran last decides the list, and none merges with earlier contents. Most
 * loaders pass a manager result straight to the model, while a few filter or reshape it on the
 * client first. Failures go to ExceptionHandler instead of being thrown, so callers learn nothing
 * beyond what the model ends up holding. setSplitPercentage only adjusts drop-down column widths
 * and leaves the data alone.
 */
package obvatia.forms.plant;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.models.plant.BusinessUnitComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

public class BusinessUnitComboBox extends JABSComboBox {

    /**
     * Same model object the superclass was built with; every loader writes through this reference
     * instead of casting getModel each time.
     */
    private BusinessUnitComboModel cmbModel;

    /**
     * Loaded only by refreshBURentForBillingMethod4, so it stays null until that method runs.
     */
    private ABSResourceBundle res;
    
    /**
     * Creates an empty combo box
     */
    public BusinessUnitComboBox() {
        super(new BusinessUnitComboModel());
        // The no-arg constructor builds its own model, so the cast back from getModel is always a
        // BusinessUnitComboModel.
        cmbModel = (BusinessUnitComboModel) getModel();
    }

    public BusinessUnitComboBox(BusinessUnitComboModel sdTableModel) {
        super(sdTableModel);
        cmbModel = sdTableModel;
    }

    /**
     * Creates empty combo box.
     * @return
     */
    public static BusinessUnitComboBox createComboBox() {
        BusinessUnitComboModel sdTableModel = new BusinessUnitComboModel();
        return new BusinessUnitComboBox(sdTableModel);
    }

    public void refresh(SelectionCriteria sc) {
        try {
            // Loads every BusinessUnit matching the criteria through the plant manager and
            // replaces the list; if the call throws, the model keeps its previous contents.
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, BusinessUnit.class);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Refresh with business units available to the current user group,
     * restricted to the given plant unless plantID is -1
     * @param plantID
     */
    public void refreshForCurrentUserGroup(long plantID) {
        // Created outside the try so the model is still set after a failure: it then holds the
        // units matched before the error, or nothing if the user-group lookup failed.
        ArrayList result = new ArrayList();
        try {
            

            UserGroup ug = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup();
            
            ArrayList<BusinessUnit> businessUnits = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllBusinessUnitPerUserGroup(ug.getID());
        
            for (Iterator it = businessUnits.iterator(); it.hasNext();) {
                BusinessUnit bu = (BusinessUnit) it.next();
                // A plantID of -1 means no plant filter: plantID 5 keeps only units whose plant
                // has ID 5, while -1 keeps every unit the user group may access.
                if(plantID != -1){
                    if(bu.getPlant().getID() == plantID){
                        result.add(bu);
                    }
                }
                else{
                    result.add(bu);
                }
                
            }

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        cmbModel.setDataArray(result);
    }
    
    /**
     * Filters on the client: all business units are fetched with null criteria and only those
     * whose plant ID equals plant_id are kept, so an unknown ID gives an empty list. As in
     * refreshForCurrentUserGroup, the model is set even after a failure, with whatever was matched
     * so far.
     */
    public void refresh(long plant_id) {
        ArrayList result = new ArrayList();
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, BusinessUnit.class);
            for (Iterator it = dataArray.iterator(); it.hasNext();) {
                BusinessUnit bu = (BusinessUnit) it.next();
                if(bu.getPlant().getID() == plant_id){
                    result.add(bu);
                }
            }
            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        cmbModel.setDataArray(result);
    }


    public void populateWithBusinessUnitsPerSystemUser() {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUser();
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void populateWithBusinessUnitsPerSystemUserCheckOR() {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUserCheckOR();
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void populateWithBusinessUnitsPerSystemUserAndPlant(long plantID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUserAndPlant(plantID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void populateWithBUDefinedAsInvoiceForPlant(long plantID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllBUDefinedAsInvoiceForPlant(plantID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void refresh() {
        try {
            SelectionCriteria sc = new SelectionCriteria();
            // Builds a single condition on the code field and hands it to
            // refresh(SelectionCriteria), which handles server errors itself; this catch only
            // covers building the criteria.
            sc.addCondition("code", 4, "", 9);
            refresh(sc);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void setModelData(ArrayList data) {
        cmbModel.setDataArray(data);
    }

    public void populateWithDefinedForActivity(long activityID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllBUDefinedForActivity(activityID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void refreshBUsManagingStockForSysUser(){
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllBUsManagingStockForSysUser();
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void requestFocus() {
        super.requestFocus();
    }

    public ArrayList<BusinessUnit> getDataArray() {
        return cmbModel.getDataArray();
    }

    public void setDataArray(ArrayList<BusinessUnit> businessUnits) {
        cmbModel.setDataArray(businessUnits);
    }
    
    public void refreshForRentBU(long customerID){
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getBUsFromCustomerActivities(customerID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void refreshForResidentialRentBU(long customerID, long productID){
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getBUsForResidentialRent(customerID, productID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void refreshBURentForBillingMethod4(){
        try {
            ArrayList dataArray = new ArrayList();
            res = ABSResourceBundle.getBundle("BusinessUnit_Res");
            // No server call: the list is replaced by one placeholder unit with ID 0, code N/A and
            // a localized description read from the BusinessUnit_Res bundle.
            BusinessUnit buNotApplicable = new BusinessUnit(0L);
            buNotApplicable.setCode("N/A");
            buNotApplicable.setDescription(res.getString("descriptionNotApplicable"));
            dataArray.add(buNotApplicable);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    
    public void populateWithBusinessUnitsServicedByStockroom(long stockroomID) {
        try {
            ArrayList<StockRoomServicingBU> dataArray = ProxyAppServer.getInstance().getStockRoomMgr().getAllBusinessUnits(stockroomID);
            // A null or empty result leaves the model unchanged, so the previous list stays
            // visible instead of being cleared.
            if(dataArray != null && dataArray.size() > 0){
                ArrayList<BusinessUnit> newDataArray =  new ArrayList<BusinessUnit>(dataArray.size());
                for (StockRoomServicingBU srbu : dataArray) {
                    // Servicing entries without a business unit are skipped, so the list can be
                    // shorter than dataArray.
                    if(srbu.getBusinessUnit() != null){
                        newDataArray.add(srbu.getBusinessUnit());
                    }
                }
                cmbModel.setDataArray(newDataArray);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Refreshes with processing business units taken from the customer's activities
     * @param customerID
     * @param checkDefault - says if we need to set default business units to processing activity
     */
    public void refreshProcessingBUsFromCustomerActivities(long customerID, long internalBUID, boolean checkDefault){
        try {
            // checkDefault is passed unchanged to the plant manager, which decides its effect.
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getProcessingBUsFromCustomerActivities(customerID, internalBUID, checkDefault);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Refreshes with internal business units taken from the customer's activities
     * @param customerID
     */
    public void refreshInternalBUsFromCustomerActivities(long customerID, long processingBUID, boolean checkDefault){
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getInternalBUsFromCustomerActivities(customerID, processingBUID, checkDefault);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void refreshBUForActivity(long activityID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllBUsForActivity(activityID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void refreshBUsManagingStockForPlant(long plantID){
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllBUsManagingStockForPlant(plantID);
            cmbModel.setDataArray(dataArray);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    public void populateWithBusinessUnitsORDeliverToBU(long orBUID, boolean removeItself){
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getOrsMgr().getAllBUORDeliverToBU(orBUID);

            // ArrayList.remove drops the first element equal to a BusinessUnit built from orBUID,
            // so whether the unit itself disappears depends on how BusinessUnit defines equals. A
            // null or empty list skips the removal.
            if(removeItself && !ABSUtil.isEmpty(dataArray)){
                dataArray.remove(new BusinessUnit(orBUID));
            }
            
            cmbModel.setDataArray(dataArray);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    public void populateWithBusinessUnitsORProducingBU(long orBUID) {
        try {
            ArrayList dataArray = ProxyAppServer.getInstance().getOrsMgr().getAllBUORProducingForBU(orBUID);

            cmbModel.setDataArray(dataArray);

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

	/**
	 * Divides the width of the drop-down list between the code and the description: the code
	 * column gets the percentage given, the description the rest.
	 */
	public void setSplitPercentage(int percentage) {
		// Does nothing until the drop-down table exists and has at least two columns.
		if (table != null && table.getColumnModel().getColumnCount() > 1) {
			// Widths come from the combo's own preferred width, clamped to at least 1, and use
			// integer arithmetic: width 300 with percentage 40 gives 120 for the code column and
			// 180 for the description column. Rounding down can leave the two widths a pixel short
			// of the total.
			int width = Math.max(getPreferredSize().width, 1);
			table.getColumnModel().getColumn(0).setPreferredWidth(width * percentage / 100);
			table.getColumnModel().getColumn(1).setPreferredWidth(width * (100 - percentage) / 100);
		}
	}
}
