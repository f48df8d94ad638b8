/*
 * Top-level table of all plants, loaded from the plant manager with the given criteria. Each load
 * also fetches the licensed plants that are not yet defined. That list turns the Add button on or
 * off and is handed to the edit dialog. Loading also checks for the SCRUTINY module, which is
 * passed into the model before each dialog opens.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.Plant;
import obvatia.models.plant.PlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table controller of Plant.
 * 
 */
public class PlantTable extends JABSTablePanel {
  ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
  /**
   * Set in getCollection and copied to the table model in createDataEntryDialog.
   */
  boolean existsScrutinyModule = false;  
  /**
   * Filled on every getCollection call; null until the first load.
   */
  ArrayList allPlantsFromLicenseNotDefined;
  /**
   * Default constructor
   * 
   * @param parent
   */
  public PlantTable(Frame parent) {
    super(true, 119);
    setTitle(res.getString("titlePlants"));
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    ((PlantTableModel)tableModel).setScrutinyModule(existsScrutinyModule);
    // The scrutiny flag is pushed into the model just before the dialog is built, so it holds the
    // result of the latest load.
    return new PlantDialog(getAccessLevel(), tableModel);
  }

  @Override
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getPlantMgr().genericDelete(id,Plant.class);
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new PlantTableModel();
  }

  /**
   * Initiate the table columns model with width.
   */
  @Override
  protected TableColumnModel initTableColumnModel() {
    // Model columns 0, 1, 5, 7, 8 and 9 are shown; the rest get no view column.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(5, 100));
    tcm.addColumn(new TableColumn(7, 100));
    tcm.addColumn(new TableColumn(8, 200));
    tcm.addColumn(new TableColumn(9, 100));
    return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    allPlantsFromLicenseNotDefined = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPlantsFromLicenseNotDefined();
    ArrayList ret = new ArrayList();
    ret = ProxyAppServer.getInstance().getPlantMgr().getDetailsAllPlants(sc);
    Iterator it = ret.iterator();
    try{
      if(!it.hasNext()){
        return ret;
      }
      else if(ProxyAppServer.getInstance().hasModule(( (Plant)it.next() ).getCode(), "SCRUTINY")){
        // Only the first plant in the result is checked for the SCRUTINY module.
        existsScrutinyModule = true;
      }
    }catch(Exception e){
      // A failed module check is reported, and the loaded list is still returned.
      ExceptionHandler.handle(e);
    }
        return ret;
  }

  /**
   * Specific Plant ABSDataEntryDialog.
   * 
   */
  public class PlantDialog extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");
    
    public PlantDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel);
      setTitleForm(res.getString("titlePlant")); 
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
      return new JPlant(this);
    }
    
    /**
     * Gives the dialog's form the outer table's licensed-but-undefined plants from the latest
     * load.
     */
    public ArrayList getAllPlantsFromLicenseNotDefined(){
      return PlantTable.this.allPlantsFromLicenseNotDefined;
    }
    
  }

    @Override
    protected void enableDisableToolbarButtons() {
        super.enableDisableToolbarButtons();
        // Add is enabled only while at least one licensed plant is still undefined; before the
        // first load the list is null and Add stays off.
        btnAdd.setEnabled(allPlantsFromLicenseNotDefined != null && !allPlantsFromLicenseNotDefined.isEmpty());
    }
}
