/*
 * Lists the authorization definitions belonging to one employee-function authorization. The parent
 * presentation object must be a JEmployeeFunction. populate remembers the authorization and loads
 * its definitions by its ID. Opening an existing row records whether that parent is in add or
 * duplicate mode, in addMode. An edit outside those modes becomes read-only. The dialog reads
 * addMode after a save: in add mode it marks the parent changed and puts the saved definition into
 * the list of each order-type-1 authorization of the parent EmployeeFunction. Deleting the last
 * row of a level-1 authorization also marks the parent changed.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmployeeFunctionAuthorizationDefTable extends JABSTablePanel
{
  private ABSResourceBundle res;
  private EmployeeFunctionAuth efa;
  /**
   * Set only in openDialogFromExistingRow and read by the dialog's actionAfterSave. A dialog
   * opened another way sees the value from the last existing row opened, which is false if none
   * has been opened yet.
   */
  boolean addMode;

  /* Constructor */
  public EmployeeFunctionAuthorizationDefTable(JABSPresentationObject parentPresentationObject)
  {
    super(false, 103);
    setAccessLevel(parentPresentationObject.getAccessLevel());
    setParentPresentationObject(parentPresentationObject);
    setDelFromDatabase(true);
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    AuthorizationRulePerEmployeeFunctionDlg dlg = new AuthorizationRulePerEmployeeFunctionDlg(getAccessLevel(), getTableModel());
    return dlg;
  }

  @Override
  protected IABSTableModel initTableModel()
  {
    return new EmployeeFunctionAuthorizationDefTableModel();
  }

  @Override
  protected TableColumnModel initTableColumnModel()
  {
    final TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 110));
    tcm.addColumn(new TableColumn(2, 130));
    return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, EmployeeFunctionAuthDef.class);
  }

  /* openDialogFromExistingRow(int):
   * Checks first if the parent is in add or duplicate mode; otherwise an edit
   * request opens the row read-only.
   */
  protected void openDialogFromExistingRow(int accessRights) throws Exception
  {
    addMode = ((JEmployeeFunction) getParentPresentationObject()).isAddMode() ||
            ((JEmployeeFunction) getParentPresentationObject()).isDuplicateMode();
    // For example, with the parent neither adding nor duplicating, an edit request (access 2) is
    // changed to 3 and opened read-only. Any other access value, or any parent in add or duplicate
    // mode, goes to the normal dialog.
    if (!addMode && accessRights == 2)
    {
      accessRights = 3;
      super.openDialogReadOnly(false, accessRights);
    }
    else
    {
      super.openDialogFromExistingRow(accessRights);
    }
  }



  public void populate(EmployeeFunctionAuth aefa)
  {
    this.efa = aefa;

    // A null or unsaved authorization is still stored for actionsAfterDelete, but the rows are
    // left as they were.
    if (aefa != null && aefa.getID() > 0)
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("employeefunctionauth", 1, new Long(aefa.getID()), 9);
      populate(sc);
    }
  }

  public void deleteRecord(long ID) throws Exception
  {
    //delete EmployeeFunctionAuthorization
    ProxyAppServer.getInstance().getPlantMgr().genericDelete(ID, EmployeeFunctionAuthDef.class);
  }

    protected void actionsAfterDelete()
    {
        // The parent is marked changed only when this delete has left no rows and the
        // authorization's level is 1.
        if (tableModel.getRowCount() == 0 &&
                efa != null && efa.getAuthorizationLevel() == 1)
        {
            getParentPresentationObject().setSomethingChanged(true);
        }
    }

  private class AuthorizationRulePerEmployeeFunctionDlg extends JDataEntryDialog
  {

    public AuthorizationRulePerEmployeeFunctionDlg(int _iFormAccessType, IABSTableModel tmTableModel) throws Exception
    {
      super(_iFormAccessType, tmTableModel, true);
      // The panel's res field is first set here, when a dialog is built, and it is shared with the
      // panel.
      res = ABSResourceBundle.getBundle("Employee_Res");
      String solved = res.getString("titleAuthorizationRulePerEmployeeFunction");
      setTitleForm(solved);
    }

    @Override
    protected JABSPresentationObject createPresentationObject()
    {
      JAuthorizationRulePerEmployeeFunction screen = new JAuthorizationRulePerEmployeeFunction();
      return screen;
    }

    /* AuthorizationRulePerEmployeeFunctionDlg::actionAfterSave():
     *   if on addMode when you click in Save, set the
     *   proper info in current instances.
     */
    public void actionAfterSave()
    {
      ((JEmployeeFunction) EmployeeFunctionAuthorizationDefTable.this.getParentPresentationObject()).setSomethingChanged(addMode);

      // Outside add mode the definition lists are left alone.
      if (addMode)
      {
        // The dialog's parent object is taken to be an EmployeeFunction; another type fails this
        // cast.
        EmployeeFunction ef = (EmployeeFunction) getParentObject();
        Iterator<EmployeeFunctionAuth> it = ef.getEmployeeFunctionAuthorizations().iterator();
        while (it.hasNext())
        {
          EmployeeFunctionAuth efa = it.next();
          // In add mode the saved definition is added to the list of every authorization with order
          // type 1, once, beside the definitions saved before it.
          if (efa.getOrderType() == 1)
          {
            // An authorization with no list gets a new one that starts with room for one entry.
            ArrayList<EmployeeFunctionAuthDef> efadList = efa.getEmployeeFunctionAuthorizationsDef() != null
                ? efa.getEmployeeFunctionAuthorizationsDef() : new ArrayList<EmployeeFunctionAuthDef>(1);
            if (!efadList.contains(absPresentationObject.getCurrentObject()))
              efadList.add((EmployeeFunctionAuthDef) absPresentationObject.getCurrentObject());
            // Setting the list back matters when it was newly created; otherwise the authorization
            // would never hold it.
            efa.setEmployeeFunctionAuthorizationsDef(efadList);
          }
        }
      }
    }

    public void actionCancel()
    {
      // Cancel drops the shown rule: only a save attaches it to the authorization.
      super.actionCancel();
    }
  }
}
