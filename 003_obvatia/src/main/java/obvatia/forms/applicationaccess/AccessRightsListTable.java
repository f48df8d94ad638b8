/*
 * Lists the access rights lists that belong to a parent UserGroup or SysUserProfile and lets the
 * user add one. Rows come from the parent object's general access rights list, not from
 * getCollection. actionRefreshGrid reloads the parent by ID from the application access manager
 * when that list is empty. Mode 1 opens AccessRightsListDialog, which loads the chosen list,
 * rejects a second list for the same dialog, and appends the new entry to this grid's data array.
 * Other modes open SecurityAccessRightsListDialog. Every table model change marks the parent form
 * as changed.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupAccessRightsList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AccessRightsListTable extends JABSTablePanel {
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res"); 

  /**
   * Holds the same object that is registered as the parent presentation object.
   */
  JABSPresentationObject parentFrame;
  
  /**
   * Constructor
   */
  public AccessRightsListTable(JABSPresentationObject parentDataEntryForm) {
    super(false, 39);

    this.setTitle(res.getString("AccessRightsList"));

    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
    setReportTitle("AccessRightsList");

    parentFrame = parentDataEntryForm;

    //modify button
    btnModify.setText(res.getString("View"));
    btnModify.setToolTipText(res.getString("View"));
    btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
    btnModify.setABSText();
  }
  
  
  
  /**
   * Overrides abstract method.
   * Creates and returns data entry dialog that manipulates details of object.
   *
   * @return DataEntryFormIC
   * @throws Exception
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new AccessRightsListDialog(getAccessLevel(), this.tableModel);
  }
  /**
   * Only builds the dialog; openDialog sets its parent object and opens it.
   */
  protected DataEntryFormIC showSecurityAccessRightsListDialog() throws Exception {
    return new SecurityAccessRightsListDialog(getAccessLevel(), this.tableModel);
  }

  /**
   * Overrides abstract method.
   * Initializes table model for current object.
   *
   * @return IABSTableModel
   */
  protected IABSTableModel initTableModel() {
    return new AccessRightsListTableModel();
  }

  /**
   * Overrides abstract method.
   * Returns table column model for current object.
   *
   * @return TableColumnModel
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 150));
    tcm.addColumn(new TableColumn(1, 150));
    tcm.addColumn(new TableColumn(2, 200));

    return tcm;
  }

  public void populate(ArrayList data) {
    // The panel's model is cast to ABSPOChildTableModel and given the list, which replaces the
    // displayed rows.
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)this.tableModel;
    poChildTM.populate(data);
  }

  /**
   * Override parent method.
   * If the parent user group or user profile has no access lists yet, loads it from db first
   * to get its access lists.
   */
  public void actionRefreshGrid() {
    // The refresh stops when actionsBeforeRefresh returns false, and actionsAfterRefresh is then
    // not called.
    if ( ! actionsBeforeRefresh())
      return;

    // Gets the parent object of this table
    if (getParentObject() instanceof obvatia.bl.applicationaccess.UserGroup) {

      UserGroup userGroup = (UserGroup) getParentObject();

      // An empty list triggers a full reload by ID. If that load throws, the exception is handled
      // and the original object with its empty list is still shown.
      if ( userGroup.getGeneralAccessRightsList().size() == 0) {
        try {
          userGroup = (UserGroup) (ProxyAppServer.getInstance().getApplicationAccessMgr().
                                         genericLoad(getParentObject().getID(), UserGroup.class) );
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
      }
      // Only the local variable is replaced by the reloaded group; the parent object itself keeps
      // its empty list.
      this.populate(userGroup.getGeneralAccessRightsList());
    }

    // This check runs separately from the UserGroup check, and each matching branch populates the
    // grid.
    if (getParentObject() instanceof SysUserProfile) {

      SysUserProfile sysUserProfile = (SysUserProfile) getParentObject();

      if ( sysUserProfile.getGeneralAccessRightsList().size() == 0) {
        try {
          sysUserProfile = (SysUserProfile) (ProxyAppServer.getInstance().getApplicationAccessMgr().
                                         genericLoad(getParentObject().getID(), SysUserProfile.class) );
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
        }
      }
      this.populate(sysUserProfile.getGeneralAccessRightsList());
    }

    actionsAfterRefresh();
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // Returning an empty set means the base loading path never supplies rows, so the grid is
    // filled only through actionRefreshGrid.
    return Collections.emptySet();
  }

  public void deleteRecord(long id) throws Exception {
  }

  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    // Any model change, including a repopulate, marks the parent form as changed.
    this.getParentPresentationObject().setSomethingChanged(true);
  }

  protected void openDialog(int mode) throws Exception {
    // Mode 1 goes through the base class and createDataEntryDialog. Any other mode opens the
    // security dialog in mode 3 with this panel's parent object.
    if (mode == 1) {
      super.openDialog(mode);
    } else {
      DataEntryFormIC dataEntryDialog = showSecurityAccessRightsListDialog();
      dataEntryDialog.setParentObject(this.getParentObject());
      dataEntryDialog.actionOpen(3, this, null);
    }
  }

  // ---------------------------------------------------------------------------------
  //private inner class
 private class AccessRightsListDialog extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");

    public AccessRightsListDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true, false);
      setTitleForm(res.getString("Title")); // Add new access rights list
    }
  
    public void enableSaveExitButtons(boolean value) {
      super.enableSaveExitButtons(value);
      // The save button stays enabled whatever value the base class was given.
      btnSave.setEnabled(true);
    }
    
    protected JABSPresentationObject createPresentationObject() {
        return new JMaintainAccessRightsList(1);
    }
   
    /** 
     * Adds the selected access rights list to the grid unless one for the same
     * dialog is already there.
     * @return boolean
     */
    public boolean saveCurrentRecord() {
      // An empty picker table shows an error and returns false, which tells the dialog that saving
      // failed.
      if ( ((JMaintainAccessRightsList) getPresentationObject()).isTableEmpty()) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgNoAccListSel"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }

      try {

        // get id from related table
        ArrayList selectedArl = (ArrayList) ( (JMaintainAccessRightsList) getPresentationObject()).
            getSarlTable().getSelectedObject();
        // The first element of the selected row is taken as the list's ID, as a Long.
        Long arl_id = (Long) selectedArl.get(0);

        // This is the grid's live data array, so the new entry is added to it in place.
        ArrayList arls = ( (AccessRightsListTable) AccessRightsListTable.this).getTableModel().getDataArray();
        // The wrapper type follows the parent: a SysUserProfile parent gets a
        // UserAccessRightsList, any other parent gets a UserGroupAccessRightsList.
        Object o = (getParentObject() instanceof SysUserProfile) ?
            new UserAccessRightsList() : (Object) new UserGroupAccessRightsList();
        // Replaced by the full load below; if that load fails, nothing is added.
        AccessRightsList arl = new AccessRightsList(arl_id.longValue());
        try {
          arl = (AccessRightsList) ( (JMaintainAccessRightsList) getPresentationObject()).load(
              arl_id.longValue());
        }
        catch (Exception ex) {
          ExceptionHandler.handle(ex);
          return false;
        }

        Iterator<obvatia.bl.applicationaccess.UserAccessRightsList> it = arls.iterator();
        UserAccessRightsList obj;
        while (it.hasNext()) {
          obj = it.next();

          // Only one list per dialog is allowed. Example: if an existing row's list has dialog ID
          // 7 and the chosen list also has dialog ID 7, an error naming that dialog's code is
          // shown and nothing is added.
          if (obj.getArl().getDialog().getID() == arl.getDialog().getID()) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgAlreadySelectedForDialog")
                                          + " " + arl.getDialog().getCode(),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }

        ( (UserAccessRightsList) o).setArl(arl);
        // After the append, the whole array is passed back to populate so the grid redraws with
        // the new row.
        arls.add(o);
        ( (AccessRightsListTable) AccessRightsListTable.this).populate(arls);

      }
      catch (Exception ex) {
        ExceptionHandler.handle(ex);
        return false;
      }
      // true is returned only after the entry has been added to the grid.
      return true;
      
       
    } // end saveCurrentRecord
    
  }

}
