/*
 * Lists ShipmentListOR records through getShipmentListsORDynamic and always adds the
 * statusNewOrInProgress condition. A list can be deleted only when the server reports no lines on
 * it. Add is enabled only with access level 0 and when the parent JShipmentListStatusControl
 * allows new ShipmentListOR entries.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.models.garment.ShipmentListORTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

public class ShipmentListNewORTable extends ShipmentListTable {

  public ShipmentListNewORTable(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm);
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new ShipmentListORTableModel();
  }

  @Override
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // Supplies the rows that the inherited populate loads into the table.
    ArrayList data = ProxyAppServer.getInstance().getGarmentMgr().getShipmentListsORDynamic(conditions);
    return data;
  }

  @Override
  protected void addConditionsForPopulate(SelectionCriteria sc) {
    // ShipmentListTable.populate calls this just before loading, so every load carries this
    // condition.
    sc.addConditionWithDeletePrevious("statusNewOrInProgress", 1, Boolean.valueOf(true), 9);
  }

  protected boolean actionsBeforeDelete(Object obj) throws Exception {
    if (!super.actionsBeforeDelete(obj)) {
      return false;
    }

    // The line count is asked of the server at delete time, not read from the table; any non-zero
    // count shows an error and cancels the delete.
    int noOfSLLs = ProxyAppServer.getInstance().getGarmentMgr().getNumberOfLinesOnShipmentListOR(((PersistentObject)obj).getID());
    if  (noOfSLLs != 0) {
      JOptionPane.showConfirmDialog(this, res.getString("msgSLNotEmpty"), res.getString("msgError"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }

  @Override
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, ShipmentListOR.class);
  }

  protected void refreshToolbar() {
    super.refreshToolbar();

    // Access level 0 counts as full access here; the parent is assumed to be a
    // JShipmentListStatusControl.
    boolean fullAccess = (getAccessLevel() == 0);
    JShipmentListStatusControl slsc = (JShipmentListStatusControl)getParentPresentationObject();
    if (slsc != null) {
      btnAdd.setEnabled(fullAccess && slsc.canAddShipmentListsOR());
    }
  }

}
