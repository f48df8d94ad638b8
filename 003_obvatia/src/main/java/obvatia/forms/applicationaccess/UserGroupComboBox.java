/*
 * Builds combo boxes that list user groups, backed by a UserGroupComboModel that the box keeps so
 * refresh can replace its rows later. The no-argument and boolean factories load active groups
 * from the server, the list factory takes rows supplied by the caller, and refresh(long) reloads
 * the rows for one plant.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.models.applicationaccess.UserGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * User Group Combo Box
 */
public class UserGroupComboBox extends JABSComboBox {
    private UserGroupComboModel ugComboModel;

    /**
     * Private, so boxes are made only through the factories, which create the model first.
     */
    private UserGroupComboBox(UserGroupComboModel ugComboModel) {
        super(ugComboModel);
        this.ugComboModel = ugComboModel;
    }

    public static UserGroupComboBox createComboBox() {
        // Same as createComboBox(true), so the groups are loaded from the server.
        return createComboBox(true);
    }

    public static UserGroupComboBox createComboBox(ArrayList dataList) {
        UserGroupComboModel ugComboModel = new UserGroupComboModel();
        ugComboModel.setDataArray(dataList);
        UserGroupComboBox cmbUserGroup = new UserGroupComboBox(ugComboModel);
        return cmbUserGroup;
    }
    
    public static UserGroupComboBox createComboBox(boolean refresh) {
        UserGroupComboModel ugComboModel = new UserGroupComboModel();

        // Loads user group data
        ArrayList data = null;
        if (refresh) {
            try {
                SelectionCriteria sc = new SelectionCriteria();
                // Keeps only groups whose ACTIVE flag is "Y".
                sc.addCondition("ACTIVE", 1, "Y", 9);
                data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, UserGroup.class);
                SysUserProfile absUser = ProxyAppServer.getInstance().getApplicationAccessMgr().getABSSysUser();
                if(absUser != null) {
                    // The ABS system user's group is removed from the list unless the logged-in
                    // user belongs to that same group; the removal relies on UserGroup equality.
                    if (!ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().equals(absUser.getUserGroup())) {
                        data.remove(absUser.getUserGroup());
                    }
                }

            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            // Runs even after a failure, so the model gets whatever data holds at that point. When
            // refresh is false, no data array is set at all.
            ugComboModel.setDataArray(data);
        }
        UserGroupComboBox cmbUserGroup = new UserGroupComboBox(ugComboModel);
        return cmbUserGroup;
    }

    public void refresh(long plantID) {
        try {
            ugComboModel.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().getUserGroupsForPlant(plantID));
        }catch (Exception ex) {
            ExceptionHandler.handle(ex);
            // A failed plant lookup clears the list rather than leaving the previous rows in
            // place.
            ugComboModel.removeAllRows();
        }
    }
}
