/*
 * Lets the user choose which user groups have access to a user-defined report. The available list
 * is built from the user groups of the current business unit's plant. Each group is wrapped in a
 * UserGroupPerUserDefinedRpt flagged 'I', so picking one needs no further conversion. The selected
 * side is the parent table's rows minus those flagged 'D', and the header shows the parent
 * report's description. Table display comes from UserGroupPerUserDefinedReportTableModel.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;
import obvatia.models.applicationaccess.UserGroupPerUserDefinedReportTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AvailableUserGroupPerUserDefinedReport extends JABSAvailableOptions {
    
    /**
     * Has no initializer, so a bundle assigned by createHeaderPanel during superclass construction
     * is kept; the constructor and createHeaderPanel each load it only when it is still null.
     */
    ABSResourceBundle res;
    
    /** Creates new form AvailableUserGroupPerUserDefinedReport */
    
    public AvailableUserGroupPerUserDefinedReport(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
        super(accessLevel, tablePanel, dbAccessEnabled);
        if (res==null) {
            res = ABSResourceBundle.getBundle("UserDefinedReport_Res");
        }
        setTitleForm(res.getString("titleMaintain_User_Defined"));
        setTitleAvailable(res.getString("titleAvailable_User_Groups"));
        setTitleSelected(res.getString("titleSelected_User_Groups"));
    }
    
    protected IABSTableModel initTableModel() {
        return new UserGroupPerUserDefinedReportTableModel();
    }
    
    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {
            // The plant comes from the current business unit in ABSSettings, not from the parent
            // report.
            ArrayList userGroups = ProxyAppServer.getInstance().getApplicationAccessMgr().
                getUserGroupsForPlant(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            if (userGroups == null) {
                // A null result from the server is passed on as null, as is a failure, which
                // is also reported to the user.
                return null;
            }
            Iterator it = userGroups.iterator();
            while (it.hasNext()) {
                UserGroup userGroup = (UserGroup)it.next();
                // The wrapper takes the group's ID, name and description.
                UserGroupPerUserDefinedRpt userGroupPerReport = new UserGroupPerUserDefinedRpt(userGroup.getID());
                userGroupPerReport.setGroupName(userGroup.getGroupName());
                userGroupPerReport.setDescription(userGroup.getDescription());
                // a group chosen here is added to the report when the report is saved
                userGroupPerReport.setDbFlag('I');
                allData.add(userGroupPerReport);
            }
            return allData;
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString(),
                res.getString("titleAvailable_User_Groups"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
    
    public ArrayList getCollectionSelected() {
        ArrayList selectedArray = new ArrayList();
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            UserGroupPerUserDefinedRpt ug = (UserGroupPerUserDefinedRpt)it.next();
            // Rows flagged 'D' are not counted as selected.
            if (ug.getDbFlag() != 'D') {
                selectedArray.add(ug);
            }
        }
        return selectedArray;
    }


    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Available rows are already UserGroupPerUserDefinedRpt objects, so the picked object is
        // returned unchanged after the cast.
        return (UserGroupPerUserDefinedRpt) po;
    }

    public void fillHeaderPanelControls() {
        UserDefinedReport report = (UserDefinedReport)getParentObject();
        try {
            // A null parent makes this call throw inside the try; the exception is printed and the
            // field keeps its text.
            txtUserDefinedReport.setText(report.getDescription());            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void createHeaderPanel() {
        if (res==null) res = ABSResourceBundle.getBundle("UserDefinedReport_Res");
        headerPanel = new ABSGridBagPanel();
        lblUserDefinedReport = new JLabel();
        lblUserDefinedReport.setText(res.getString("lblUserDefinedReport_Text"));
        txtUserDefinedReport = new JABSRedisplayField();
        txtUserDefinedReport.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblUserDefinedReport.setLabelFor(txtUserDefinedReport);
        // Filled before the components are added, so the description shows as soon as the header
        // is built if a parent report is set by then.
        fillHeaderPanelControls();
        ((ABSGridBagPanel)headerPanel).addComponent(lblUserDefinedReport,1,1);
        ((ABSGridBagPanel)headerPanel).addComponent(txtUserDefinedReport,1,2);
    }

    /**
     * Declared without initializers, so components created by createHeaderPanel during superclass
     * construction are not cleared afterwards.
     */
    private javax.swing.JLabel lblUserDefinedReport;
    private obvatia.swing.JABSRedisplayField txtUserDefinedReport;

}
