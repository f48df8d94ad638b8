package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo of the system users: name and full name.
 */
public class SystemUserComboBox extends JABSComboBox {

    private final SystemUserComboModel model;
    private boolean onlyActive = true;
    private boolean withoutABSUser = true;

    private SystemUserComboBox(SystemUserComboModel model) {
        super(model);
        this.model = model;
    }

    /** the active system users, the ABS system user left out */
    public static SystemUserComboBox createComboBox() {
        SystemUserComboBox cmb = new SystemUserComboBox(new SystemUserComboModel());
        cmb.refresh();
        return cmb;
    }

    /**
     * @param onlyActive whether only active users are listed
     * @param withoutABSUser whether the ABS system user is left out
     * @param showFullName whether the full name is shown beside the user name
     * @param systemUserSearch the SYSTEMUSERSEARCH setting: 1 lets the user type a name to find it
     */
    public static SystemUserComboBox createComboBox(boolean onlyActive, boolean withoutABSUser, boolean showFullName,
            int systemUserSearch) {
        SystemUserComboBox cmb = new SystemUserComboBox(new SystemUserComboModel());
        cmb.onlyActive = onlyActive;
        cmb.withoutABSUser = withoutABSUser;
        cmb.model.showFullName = showFullName;
        cmb.setEditable(systemUserSearch == 1);
        cmb.refresh();
        return cmb;
    }

    /** Loads the system users again. */
    public void refresh() {
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            if (onlyActive) {
                sc.addCondition("active", 1, "Y", 9);
            }
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, SysUserProfile.class);
            if (withoutABSUser && data != null) {
                data.remove(ProxyAppServer.getInstance().getApplicationAccessMgr().getABSSysUser());
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /** Loads the system users whose user group may work in the business unit. */
    public void refresh(long businessUnitID) {
        ArrayList data = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();
            if (onlyActive) {
                sc.addCondition("active", 1, "Y", 9);
            }
            sc.addCondition("businessunit", 1, businessUnitID, 9);
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, SysUserProfile.class);
            if (withoutABSUser && data != null) {
                data.remove(ProxyAppServer.getInstance().getApplicationAccessMgr().getABSSysUser());
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        model.setDataArray(data);
    }

    /** rows: user name and full name */
    private static class SystemUserComboModel extends ABSPOTableModel {
        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SystemUser_Res");
        private boolean showFullName = true;

        public int getColumnCount() {
            return showFullName ? 2 : 1;
        }

        public String getColumnName(int col) {
            return col == 0 ? res.getString("colName") : res.getString("colFullName");
        }

        public Object getValueAt(int row, int col) {
            Object o = getObjectAt(row);
            if (!(o instanceof SysUserProfile)) {
                return null;
            }
            return col == 0 ? ((SysUserProfile) o).getName() : ((SysUserProfile) o).getFullName();
        }
    }
}
