/*
 * Lists repair type records in a table panel, with a localized title set before populate is called
 * from the constructor. getCollection fetches RepairType rows through the scan manager's generic
 * fetch, and deleteRecord removes one by id through the same manager. createDataEntryDialog opens
 * an edit dialog bound to this panel's table model, and initTableColumnModel fixes the width of
 * each of the five columns.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.RepairType;
import obvatia.models.scan.RepairTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RepairTypeTable extends JABSTablePanel{
    
  ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");
  
  
  public RepairTypeTable(Frame f){
    super(true,111);
    setTitle(res.getString("titleRepair_Types"));
    populate();
  }
  
  /**
   * A null argument is replaced with a fresh SelectionCriteria, so genericGetAll always receives a
   * criteria object, never null.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception{
    if (conditions == null)
      conditions = new SelectionCriteria();
    return ProxyAppServer.getInstance().getScanMgr().genericGetAll(conditions,RepairType.class);
  }
    
  public void deleteRecord(long id) throws Exception{
    ProxyAppServer.getInstance().getScanMgr().genericDelete(id,RepairType.class);
  }  
    
  /**
   * The dialog gets the panel's current access level and the same tableModel instance that backs
   * the grid.
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception{
    return new RepairTypeDialog(getAccessLevel(),tableModel);
  }
  
  /**
   * The edit dialog's form content is a JRepairType, returned from createPresentationObject; the
   * dialog keeps its own bundle field for its title.
   */
  private class RepairTypeDialog extends JDataEntryDialog{
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");
    
    public RepairTypeDialog(int accessLevel,IABSTableModel myModel) throws Exception
    {
      super(accessLevel,myModel,true);
      setTitleForm(res.getString("titleRepair_Type"));
    }
      
    protected JABSPresentationObject createPresentationObject(){
      return new JRepairType();
    }
  }
  
   
  protected IABSTableModel initTableModel(){
    return new RepairTypeTableModel();
  }

  /**
   * Model columns 0 to 4 are added in model order, with widths 75, 200, 60, 100 and 50.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 60));  
    tcm.addColumn(new TableColumn(3, 100));
    tcm.addColumn(new TableColumn(4, 50));
    return tcm;
  }
    
}
