/*
 * Shows the districts linked to the plant that is this panel's parent object, and keeps those
 * links in step with it. A refresh reads the plant's district links and hands them straight to the
 * table model, so rows come from the loaded plant and not from a query. Deleting a row first asks
 * the plant manager whether a route still uses that district for this plant. If one does, the
 * delete is refused with a message; otherwise the link is removed by row ID and plant ID. Rows are
 * edited in a dialog holding a JDistrictPlant.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.models.plant.DistrictPlantTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DistrictPlantTable extends JABSTablePanel 
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("District_Res");

  public DistrictPlantTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false,111);
    setTitle(res.getString("Districts"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject( parentDataEntryForm );
    setDelFromDatabase(true);
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception
  {
    return null;
  }
  
  @Override
  public void actionRefreshGrid()
  {
    // A false result aborts the refresh before the model is touched, and actionsAfterRefresh is
    // then skipped as well.
    if( ! actionsBeforeRefresh() )
      return;
    
    Plant plant = (Plant) getParentObject();
    
    populate(plant);
    
    actionsAfterRefresh();
  }
  
  protected boolean actionsBeforeDelete(Object o) throws Exception
  {

    // A route found for this district and parent plant blocks the delete: the message is shown and
    // false stops it, so deleteRecord is not reached through this path.
    if( ProxyAppServer.getInstance().getPlantMgr().checkExistRoute(((PersistentObject)o).getID(), getParentObject().getID()) )
    {
      JOptionPane.showMessageDialog(this, res.getString("msgErrorDeleteDistrict"));
      return false;
    }

    return true;
  }

  public void deleteRecord(long ID) throws Exception
  {
    // The link is removed using both the row ID and the parent plant's ID, so the call depends on
    // the parent object being set.
    ProxyAppServer.getInstance().getPlantMgr().deleteDistrictPlant(ID, getParentObject().getID());
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return new DistrictPlantDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel() { return new DistrictPlantTableModel(); }

  protected TableColumnModel initTableColumnModel() 
  {
    final TableColumnModel tcm = new DefaultTableColumnModel();
    // Four columns, in model order 0 to 3, with preferred widths of 75, 175, 100 and 75 pixels.
    tcm.addColumn( new TableColumn(0,75) );
    tcm.addColumn( new TableColumn(1,175) );
    tcm.addColumn( new TableColumn(2,100) );
    tcm.addColumn( new TableColumn(3,75) );
    return tcm;
  }

  public void populate(PersistentObject parentObject)
  {
    Plant plant = (Plant)getParentObject();
    // The cast only holds if the model from initTableModel is an ABSPOChildTableModel.
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
    // The rows are whatever the plant object holds in memory at this moment.
    poChildTM.setDataArray(plant.getAllDistrictPlants());
  }

  private class DistrictPlantDialog extends JDataEntryDialog 
  {

    public DistrictPlantDialog(int _iFormAccessType, IABSTableModel tmTableModel) throws Exception {
      super(_iFormAccessType, tmTableModel, true);
      setTitleForm(res.getString("PlantDistrict"));
    }

    protected JABSPresentationObject createPresentationObject() {
      return new JDistrictPlant();
    }

  }

}
