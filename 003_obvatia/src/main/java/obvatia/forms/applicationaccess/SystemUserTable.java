package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.models.applicationaccess.SystemUserTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** 
 * This class manages the table for displaying the SystemUsers
 **/
 public class SystemUserTable extends JABSTablePanel {
     
    /** The resource bundle. */ 
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SystemUser_Res");
    
    /** First part of the filter for table. */
     private JABSCheckBox cbUserGroup;    
    
    /** Second part of the filter for table. */
     private JCheckBox cbOnlyShowActive;    
    
    /** Drop down list of all systemUserGroups. */
     private UserGroupComboBox cmbUserGroup; 
    
    /**  
     * Constructor
     * @param parent is the frame to which to attach contained windows
     */ 
     public SystemUserTable(Frame parent) {
        super(true, 127);
        setTitle(res.getString("title"));
     }
     
     /**  
         * Build the special panel which is to be included in the 
         * CENTER of the header pane.
         */ 
     @Override
     protected void createHeaderPanel() {
         // The bundle is loaded again here because the superclass constructor may call this method
         // before the field initializer has run, when res is still null.
         res = ABSResourceBundle.getBundle("SystemUser_Res");            
            
    headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    // The group filter starts switched on, so the table stays empty until a group is picked in the
    // combo box.
    cbUserGroup = new JABSCheckBox(res.getString("lblUserGroup_Text"));
    cbUserGroup.setSelected(true);
    cbUserGroup.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
             // Turning the group filter off clears the chosen group, so turning it back on needs a
             // new choice before any rows show.
             cmbUserGroup.setEnabled(cbUserGroup.isSelected());
             cmbUserGroup.setNotNull(cbUserGroup.isSelected());
             cmbUserGroup.setSelectedItem(null);
             actionRefresh();
            }
        });
        // The combo box is created after the check box listener is attached, and the listener
        // reads it only when clicked, so it is set by then.
        cmbUserGroup = UserGroupComboBox.createComboBox();
        cmbUserGroup.setNotNull(true);
        cmbUserGroup.setEnabled(true);
        cmbUserGroup.setSelectedItem(null);
        cmbUserGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbUserGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
             actionRefresh();
            }
        });
        headerPanel.add(cbUserGroup);
        headerPanel.add(cmbUserGroup);
     }
     
     /**  
     * Build the special panel which is to be included in the WEST of the 
     * add panel.
     */ 
     @Override
     protected void createAddToolPanel() {
      addToolPanel = new JPanel();     
      // This runs from the superclass set-up as well, but after createHeaderPanel has loaded res,
      // so res is already set here.
      cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
      // The item listener fires on both select and deselect, so every toggle reloads the table.
      cbOnlyShowActive.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent ie) {
              actionRefresh();
          }
      });        
      addToolPanel.add(cbOnlyShowActive);
     }
     
     /** 
      * Creates an instance of DataEntryFormIC class.
      * @return the instance of DataEntryFormIC based on dialog created 
      * @throws Exception 
      */
     @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {        
        return new SystemUserDialog(getAccessLevel(), tableModel);
    }
    
    /**
     * Delete the chosen system_user and all authorizations related to it
     * @param id is the id of system_user 
     * @throws Exception 
     */
    @Override
     public void deleteRecord(long id) throws Exception {
        // The user cache is reset before the delete, so later lookups of user names go back to the
        // server.
        ProxyAppServer.getInstance().resetSysUsersCache();
         ProxyAppServer.getInstance().getApplicationAccessMgr().deleteSystemUser(id);
     }
     
     /** 
      * Builds the model for the table
      * @return the model for the table 
      */
     @Override
     protected IABSTableModel initTableModel() {
        return new SystemUserTableModel();
    }
    
    /** 
      * Checks if column is necessary to be shown in table
      * @return true if it is necessary to be shown, otherwise false
      */
    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        return tableModel.isColumnSuposeToShow(columnIndex);
    }  
       
     /** 
      * Builds the column model for the table
      * @return the column model for the table 
      */
     @Override
     protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        // Model columns are shown in the order 0, 4, 5, 2; the other model columns are never
        // added, so they stay hidden.
        tcm.addColumn(new TableColumn(4, 350));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(2, 50));
        return tcm;
    }
     
      /**
      * Gets all SystemUsers that fulfill the set conditions
      * @param conditions is a SelectionCriteria
      * @throws Exception 
      * @return Collection of SysUserProfiles
      */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {        
         // Callers may pass null; an empty criteria object is used so the filters below can still
         // be added.
         if (conditions == null) {
            conditions = new SelectionCriteria();
         }
         // Earlier active and user group conditions are removed first, so repeated refreshes do
         // not pile up stale filters on the same criteria object.
         SelectionCriteria.ConditionObject co = conditions.getConditionForField("active");
         if (co != null) {
            conditions.removeCondition(co);
         }

         co = conditions.getConditionForField("usergroup.USERGROUP_ID");
         if (co != null) {
            conditions.removeCondition(co);
         }

         if (cbOnlyShowActive.isSelected()) {
               conditions.addCondition("active", 1, "Y", 9);
         }
         
         // The selected group is read before the check because it is only used when the filter is
         // on.
         UserGroup ug = (UserGroup)cmbUserGroup.getSelectedItem();
         if (cbUserGroup.isSelected()) {
            if (ug == null) {
                // A null result, not an empty collection, means the group filter is on but no
                // group is chosen yet.
                return null;
            }
            conditions.addCondition("usergroup.USERGROUP_ID", 1, ug.getID(), 9);

         }
        /* Searching:
         * When getting collection from database, its necessary to control if collection contains 
         * ABS System User and if current user is the one that is loged in.
         * If it contains ABS System User and currentLoged in user is not ABSSystemUser, filter collection,
         * othervise return full collection of system users */
        SysUserProfile absUser = ProxyAppServer.getInstance().getApplicationAccessMgr().getABSSysUser(); 
        Collection c = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, SysUserProfile.class); 
        if (absUser != null) {
            // The ABS system user is dropped from the list unless it is the logged-in user, so
            // only that account can see itself.
            if (!ProxyAppServer.getInstance().getSysUserProfile().equals(absUser)){
                c.remove(absUser);
            }
        }
        
        return c; 
    }
    
    /** 
     * Gets the chosen SystemUserGroup 
     * @return the systemUserGroup 
     */
     public UserGroup getSystemUserGroup() {
       return (UserGroup)cmbUserGroup.getSelectedItem();
     }     
     
    /**
     * This inner class manages  dialog for SystemUser
     */   
     protected class SystemUserDialog extends JDataEntryDialog {
     
      /** 
       * Constructor
       * @param accessLevel is the level of access
       * @param myModel is the SystemUserTableModel
       * @throws Exception 
       */
        public SystemUserDialog(int accessLevel, IABSTableModel myModel) throws Exception {
          super(accessLevel, myModel);          
          setTitleForm(res.getString("titleSystem_User"));
          setSuppressUniqueConstrainedExceptionWarning(true);
        }

             /**
              * Builds and return object container
              * @return Object Presentation Object container object
              */
              @Override
              protected JABSPresentationObject createPresentationObject() {
                 return new JSystemUser();     
              }

              /** 
               * Performs Save (ok) actions.
               * @return true if valid, otherwise false
               */
              @Override
              public boolean actionSave() {
                 JSystemUser presentation =  (JSystemUser)absPresentationObject;
                 // The saving flag is set only for the length of the base save, so the
                 // presentation object can tell save-time checks from normal editing; it is not
                 // reset if super.actionSave throws.
                 presentation.setSaving(true);
                 boolean b = super.actionSave();
                 presentation.setSaving(false);
                 return b;
              }
    }

}
