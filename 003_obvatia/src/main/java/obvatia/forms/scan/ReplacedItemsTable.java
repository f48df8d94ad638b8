/*
 * Displays the replaced items of a single work order. getCollection reads the work order id from
 * the WORKORDER_ID condition and asks the scan manager for that order's items.
 * createDataEntryDialog returns null and deleteRecord does nothing, so the panel offers no
 * editing. The column model places model column 5 before model column 4.
 */
package obvatia.forms.scan;

import obvatia.models.scan.ReplacedItemsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.Collections;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReplacedItemsTable extends JABSTablePanel{
  

  public ReplacedItemsTable(){
    super(false,0);
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception{
    return null;
  }
    
    
  protected IABSTableModel initTableModel(){
    return new ReplacedItemsTableModel();
  }

  /**
   * With a WORKORDER_ID condition of 42, this calls getReplacedItemsForWorkOrder(42), and the
   * condition's value must be a Long for the cast to succeed. Null criteria, or criteria without
   * that field, give an empty list without a server call.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception{
    if (conditions == null)
      return Collections.emptyList(); 
    SelectionCriteria.ConditionObject co = conditions.getConditionForField("WORKORDER_ID");
    if (co != null){
      return ProxyAppServer.getInstance().getScanMgr().getReplacedItemsForWorkOrder((Long)co.value);
    }  
    return Collections.emptyList(); 
  }    
    
  public void deleteRecord(long id) throws Exception{
  }  
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    
    tcm.addColumn(new TableColumn(0, 80));  
    tcm.addColumn(new TableColumn(1, 90));
    tcm.addColumn(new TableColumn(2, 80));
    tcm.addColumn(new TableColumn(3, 60));
    // Model column 5 is added before model column 4, so on screen those two appear in the reverse
    // of their model order.
    tcm.addColumn(new TableColumn(5, 60));
    tcm.addColumn(new TableColumn(4, 120));
   
    return tcm;
  }
  
}
