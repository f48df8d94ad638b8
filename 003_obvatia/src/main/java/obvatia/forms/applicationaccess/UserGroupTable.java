/*
 * Top-level table of user groups with an edit dialog. getCollection fetches the groups and hides
 * the ABS system user's group from anyone outside that group. initTableColumnModel shows four
 * fixed columns plus optional ones that depend on a plant setting, the database code and an
 * installed module. Rows open in UserGroupDialog, which edits them through a JUserGroup form.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.CustomerCode;
import obvatia.models.applicationaccess.UserGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UserGroupTable extends JABSTablePanel {
    private ABSResourceBundle res;
    
    public UserGroupTable(Frame parent) {
        super(true, 111);
        
        // This is the only assignment to res, and it starts null, so the bundle is loaded here on
        // every construction.
        if (res == null)
            res = ABSResourceBundle.getBundle("UserGroup_Res"); 
        
        setTitle(res.getString("titleUserGroups")); 
        
        populate();
    }
    
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        Collection c = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(
                sc, UserGroup.class); 
        
        SysUserProfile absUser = ProxyAppServer.getInstance().getApplicationAccessMgr().getABSSysUser();
        // With no ABS system user, nothing is hidden.
        if(absUser != null) {
            // The group is hidden unless the logged-in user is in it; the removal relies on
            // UserGroup equality.
            if (!ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().equals(absUser.getUserGroup())) {
                c.remove(absUser.getUserGroup());
            }
        }
        return c;
    }
    
    /**
     * Instantiates the data entry dialog
     * @return instance of the data entry dialog, used when creating the data entry form for a record
     * @throws Exception
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new UserGroupDialog(getAccessLevel(), tableModel);
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(
                id, UserGroup.class);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new UserGroupTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,350));
        tcm.addColumn(new TableColumn(2,75));
        tcm.addColumn(new TableColumn(3,50));
        // optional columns start at model index 7
        byte index=7;
        boolean isBill5Lease=false;
        try {
            // A missing or non-Boolean setting ends in the handler and leaves the column off.
            isBill5Lease=((Boolean)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "BILL5LEASE")).booleanValue();
        }catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        boolean bnl=false;
        try {
            // Any failure here is ignored and counts as not BNL.
            bnl = (CustomerCode.BNL.getCode().equalsIgnoreCase(
                    ProxyAppServer.getInstance().getDatabaseCode()));
        }catch (Exception e) {            
        }
        //---------------------------------------------
        boolean hasMasterAccountManagement = false;
        try {
            // Failures are ignored and count as the module being absent.
            hasMasterAccountManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.
                    getCurrentBusinessUnit().getPlant().getCode(),"MASTERACCOUNTMANAGEMENT");
        }catch (Exception e) {
            // no handling
        }
        
        
        if (isBill5Lease)
            tcm.addColumn(new TableColumn(index++,85));
        // For BNL, one model index is skipped without adding a column, which shifts the module
        // columns one place to the right.
        if (bnl)
            index++;
        if (hasMasterAccountManagement){
            tcm.addColumn(new TableColumn(index++,85));
            tcm.addColumn(new TableColumn(index++,85));
        } 
        return tcm;
    }

    //--------------------------------------------------------------------------
    //------------------------- Inner Class DLG Definition ---------------------
    //--------------------------------------------------------------------------
    protected class UserGroupDialog extends JDataEntryDialog {
        public UserGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);

            // res is the outer table's bundle, loaded in its constructor.
            setTitleForm(res.getString("titleUserGroup")); 
            // Sizes the dialog to its contents once the title is set.
            pack();
        }

        //abstract method implementation
        protected JABSPresentationObject createPresentationObject() {
            return new JUserGroup();
        }
    }
}
