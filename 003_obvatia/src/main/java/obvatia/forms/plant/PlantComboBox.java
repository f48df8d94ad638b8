/*
 * Combo box of plants whose refresh variants each fetch a differently chosen plant list from the
 * application server, filter some of them on the client, and hand the result to the combo model.
 * Every variant sets the model in a `finally` block. If the fetch throws, the model receives null,
 * or whatever list was built so far, after `ExceptionHandler` has handled the error. Instances
 * come only from the two factories, because the constructor is private.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.models.plant.PlantComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class PlantComboBox extends JABSComboBox {

    /**
     * Kept so that each refresh can replace the model's list directly.
     */
    private PlantComboModel plantCmbModel;
    /**
     * Switches `refresh` and `refreshWithDetails` to the head-office list. Only `createComboBox`
     * sets it.
     */
    private boolean headOfficeOnly = false;

    private PlantComboBox(PlantComboModel plantCmbModel) {
        super(plantCmbModel);
        this.plantCmbModel = plantCmbModel;
    }

    public static PlantComboBox createComboBox(boolean headOfficeOnly) {
        PlantComboModel plantCmbModel = new PlantComboModel();
        PlantComboBox cmbPlant = new PlantComboBox(plantCmbModel);
        // The flag must be set before the first `refresh` so that the initial load honours it.
        cmbPlant.headOfficeOnly = headOfficeOnly;
        cmbPlant.refresh(null);
        return cmbPlant;
    }

    public static PlantComboBox createEmptyComboBox() {
        PlantComboModel plantCmbModel = new PlantComboModel();
        PlantComboBox cmbPlant = new PlantComboBox(plantCmbModel);
        // No list is loaded and `headOfficeOnly` stays false, so the caller must run one of the
        // refresh methods.
        return cmbPlant;
    }

    public void refreshForOtherPlants(long plantID) {
        ArrayList dataArray = null;
        try {
            dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Plant.class);

            // Removal depends on `Plant.equals` matching a `Plant` built from the id alone.
            dataArray.remove(new Plant(plantID));

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            // Runs even after a failed fetch, in which case the model receives null.
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshForCopyPurgePlantConfiguration(long plantIdToBeExcluded) {
        ArrayList dataArray = null;
        try {
            // The excluded plant is filtered on the server side, not here.
            dataArray = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPlantsForCopyPurgeConfiguration(plantIdToBeExcluded);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refresh(Plant plant) {
        ArrayList dataArray = null;
        try {
            if (headOfficeOnly) {
                dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllHeadOffices();
                /*
                 * Exclude the plant itself when it is a head office.
                 */
                if (plant != null && plant.getHeadOffice() == null) {
                    dataArray.remove(plant);
                }
            } else {
                dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Plant.class);
            }

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshWithDetails(Plant plant) {
        ArrayList dataArray = null;
        try {
            if (headOfficeOnly) {
                dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllHeadOffices();
                /*
                 * Exclude the plant itself when it is a head office.
                 */
                if (plant != null && plant.getHeadOffice() == null) {
                    dataArray.remove(plant);
                }
            } else {
                // Same as `refresh`, except that the non-head-office case loads plants with their
                // details.
                dataArray = ProxyAppServer.getInstance().getPlantMgr().getDetailsAllPlants(null);
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshForWebUserDialog() {

        ArrayList dataArray = null;
        try {
            dataArray = ProxyAppServer.getInstance().getPlantMgr().getPlantsForWebUserDialog();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }

    }

    public void refreshForSystemUser(Plant plant) {
        ArrayList dataArray = null;
        try {
            dataArray = ProxyAppServer.getInstance().getPlantMgr().getCollectionPerSystemUser();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshForSystemUserAndServicingStockroom() {
        ArrayList dataArray = null;
        try {
            dataArray = ProxyAppServer.getInstance().getPlantMgr().getCollectionPerSystemUser(true);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshForSystemUserExceptPlant(long plantID) {
        ArrayList dataArray = null;
        try {
            dataArray = ProxyAppServer.getInstance().getPlantMgr().getCollectionPerSystemUser();
                        
            // A null result becomes an empty list, so the loop is safe and the combo gets an empty
            // list.
            if (dataArray==null) {
                dataArray = new ArrayList();
            }
            
            Iterator it = dataArray.iterator();
            boolean found = false;
            // `found` stays false, so the whole list is scanned and every entry with the given id
            // is removed.
            while (!found && it.hasNext()) {
                Plant p = (Plant) it.next();
                if (p != null && p.getID() == plantID) {
                    it.remove();
                }
            }

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshPlantsBasedOnModule(String module) {
        ArrayList dataArray = null;
        try {
            //get all plants
            dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Plant.class);
            if (dataArray==null){
                dataArray = new ArrayList();
            }
            //remove the plants that do not own the module
            Iterator it = dataArray.iterator();
            while (it.hasNext()){
                Plant p = (Plant) it.next();
                // Makes one server call per plant. An exception partway through leaves a partly
                // filtered list, which `finally` still hands to the model.
                boolean hasModule = ProxyAppServer.getInstance().hasModule(p.getCode(), module);
                if (!hasModule){
                    it.remove();
                }
                
            }
            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        } finally {
            plantCmbModel.setDataArray(dataArray);
        }
    }

    public void refreshPlantsNotInDB(ArrayList<Plant> dataArray) {
        // Replaces the model's list with the caller's list, without contacting the server.
        plantCmbModel.setDataArray(dataArray);
    }
}
