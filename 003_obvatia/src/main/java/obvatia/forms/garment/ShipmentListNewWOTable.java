/*
 * Lists ShipmentList records through getShipmentListsDynamic and adds the statusNewOrInProgress
 * condition to every load. Before a delete it asks the server how many lines the list holds. Any
 * non-zero count shows an error and stops the delete; otherwise genericDelete removes the record
 * as a ShipmentList.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentList;
import obvatia.models.garment.ShipmentListTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

public class ShipmentListNewWOTable extends ShipmentListTable {

  public ShipmentListNewWOTable(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm);
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new ShipmentListTableModel();
  }

  @Override
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    ArrayList data = ProxyAppServer.getInstance().getGarmentMgr().getShipmentListsDynamic(conditions);
    return data;
  }

  @Override
  protected void addConditionsForPopulate(SelectionCriteria sc) {
    // Called by ShipmentListTable.populate right before the inherited load, so the condition is
    // present on every refresh.
    sc.addConditionWithDeletePrevious("statusNewOrInProgress", 1, Boolean.valueOf(true), 9);
  }

  protected boolean actionsBeforeDelete(Object obj) throws Exception {
    if (!super.actionsBeforeDelete(obj)) {
      return false;
    }

    // The count comes from the server, not from rows shown in the grid.
    int noOfSLLs = ProxyAppServer.getInstance().getGarmentMgr().getNumberOfLinesOnShipmentList(((PersistentObject)obj).getID());
    if  (noOfSLLs != 0) {
      JOptionPane.showConfirmDialog(this, res.getString("msgSLNotEmpty"), res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  @Override
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, ShipmentList.class);
  }

}
