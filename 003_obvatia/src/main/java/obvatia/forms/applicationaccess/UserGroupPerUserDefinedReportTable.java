/*
 * Shows and saves the user groups linked to one user-defined report, as a child grid inside the
 * report's edit form. Rows come from the parent report object: actionRefreshGrid and populate fill
 * the child table model from it, while getCollection returns null. saveAllLines sends the selected
 * links to the application access manager. When the parent form is in mode 2, it first flags
 * stored links that are missing from the selection with 'D'. It then reloads the grid from the
 * server. Single-row deletes and the print header also use the parent report.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.UserDefinedReport;
import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;
import obvatia.models.applicationaccess.UserGroupPerUserDefinedReportTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UserGroupPerUserDefinedReportTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("UserDefinedReport_Res");

    public UserGroupPerUserDefinedReportTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 101);
        this.setTitle(res.getString("titleAvailable_User_Groups")); 
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setDelFromDatabase(true);
        this.setParentPresentationObject(parentDataEntryForm);
        this.setReportTitle(res.getString("titleAvailable_User_Groups1")); 
    }

    /**
     * Instantiates the data entry dialog
     * @return instance of the data entry dialog, used when creating the data entry form for a record
     * @throws Exception
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new AvailableUserGroupPerUserDefinedReport(getAccessLevel(), this, true);
    }
    
    /**
     * refreshes the User Group per User defined report TAble
     */
    @Override
    public void actionRefreshGrid(){
        // A false result from actionsBeforeRefresh cancels the refresh before any rows change.
        if (!actionsBeforeRefresh()) {
            return;
        }
        UserDefinedReport report = (UserDefinedReport)getParentObject();
        // Rows come from the parent report's user groups, not from a server query.
        populate(report.getUserGroups());
        actionsAfterRefresh();
        return;
    }

    /**
     * Saves the current per-entity settings to the database
     */
    @Override
    public void saveAllLines() {

        UserDefinedReport report = (UserDefinedReport)getParentObject();
        // Starts from the report's current user groups; in mode 2, stored links missing from this
        // list are added to it with flag 'D'.
        ArrayList selectedUserGroups = report.getUserGroups();
        if (getParentPresentationObject().getMode() == 2){
            ArrayList all = null;
            try{
                // If the fetch fails, the error is shown and the save stops, so no update is sent
                // without its 'D' rows.
                all = ProxyAppServer.getInstance().getApplicationAccessMgr()
                                    .getAllUserGroupPerUserDefinedReport(report.getID());
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "");
                return;
            }
          if (all != null && all.size() > 0){
            for (Iterator it = all.iterator(); it.hasNext();) {
              UserGroupPerUserDefinedRpt obj = (UserGroupPerUserDefinedRpt)it.next();
              // Membership uses UserGroupPerUserDefinedRpt equality. Example: with A, B and C
              // stored and A and C selected, the list becomes A, C, B, with B flagged 'D'.
              if (selectedUserGroups != null && selectedUserGroups.contains(obj))
                continue;
              else{
                // A report with no groups selected gets a new list, so every stored link is sent
                // flagged 'D'.
                if (selectedUserGroups == null)
                  selectedUserGroups = new ArrayList();
                obj.setDbFlag('D');
                selectedUserGroups.add(obj);
              }
            }
          }
        }
        ArrayList tableModelAfterSave = new ArrayList();
        try {
            // If the update fails, its error is shown, and the grid is still reloaded below from
            // what the server returns.
            ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .updateUserGroupPerUserDefinedReport(report.getID(), selectedUserGroups);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ""); 
        }
    
        try{
            // Reloads from the server instead of reusing the local list, so the grid shows the
            // links as stored after the update.
            tableModelAfterSave = ProxyAppServer.getInstance().getApplicationAccessMgr()
                                                                  .getAllUserGroupPerUserDefinedReport(report.getID());
            populate(tableModelAfterSave);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ""); 
        }
    }

    /**
     * Fills the table with data taken from the passed in array
     * @param data
     */
     public void populate(ArrayList data) {
         // Relies on the model from initTableModel being an ABSPOChildTableModel.
         ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
         poChildTM.populate(data);
     }

    /**
     * Deletes the user group assignment of the parent report
     */
    @Override
    public void deleteRecord(long id) throws Exception{
        UserDefinedReport ug = (UserDefinedReport)getParentObject();
        // The link to delete is identified by the parent report ID together with the row ID.
        ProxyAppServer.getInstance().getApplicationAccessMgr().deleteUserGroupPerUserDefinedReport(
                ug.getID(), id);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new UserGroupPerUserDefinedReportTableModel();
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75));
        tcm.addColumn(new TableColumn(1,400));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // No query-based loading here; rows arrive through populate from the parent report.
        return null;
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        
        UserDefinedReport report = (UserDefinedReport)getParentObject();
        // The printout gets one header row holding the label, the report's description and its
        // file name.
        header.add(new ABSPrintGridHeaderRow(res.getString("User_Defined_Report"),report.getDescription(),report.getRptFileName()));

        return header;
    }
}
