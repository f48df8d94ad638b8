package obvatia.forms.applicationaccess;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.dto.customer.DTOWebUserDialog;
import obvatia.forms.customer.AvailableWebUserDialogs;
import obvatia.models.customer.WebUserMenuTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel used in by JWebUser PO, to display
 * web user menu dialogs.
 */
public class WebUserMenuTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

    /**
     * Constructor
     * @param parentDataEntryForm the parent screen of this table panel
     */
    public WebUserMenuTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 101, true, false);
        setTitle(res.getString("Menu1"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }

    /**
     * Creates and initializes the ABS grid for this class
     */
    @Override
    protected void createGrid() {
        // super.createGrid() must run first so the table is built. The grid model is then cast to
        // ABSTableSorter; any other model type throws ClassCastException.
        super.createGrid();
        //sortierung deaktivieren..
        table.setSortingAllowed(false);

        //sortierung deaktivieren..
        ((ABSTableSorter) table.getModel()).removeSortingColumn(0);
    }

    /**
     * This method will not be used in this JTablePanel, but it had
     * to be implemented because IABSTablePanel interface demands it.
     * @return null
     * @throws Exception
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * Opens the matching dialog
     * @param mode the mode for opening
     * @throws Exception
     */
    @Override
    protected void openDialog(int mode) throws Exception {

        // A new AvailableWebUserDialogs is built on every call, and it must be a JFrame for the
        // size cast to work. Parent object and access level are set before actionOpen so the
        // dialog opens with them in place.
        dataEntryDialog = new AvailableWebUserDialogs(getAccessLevel(), this);
        dataEntryDialog.setParentObject(getParentObject());
        ((JFrame) dataEntryDialog).setSize(1030, 550);
        ((AvailableWebUserDialogs) dataEntryDialog).centerDialog();

        dataEntryDialog.setAccessLevel(getAccessLevel());

        dataEntryDialog.actionOpen(mode, this, this.getParentPresentationObject());
    }

    /**
     * Override the actionRefreshGrid() method of ABSTablePanel class to
     * call populate method instead of doing the determination whether the
     * table gets populated programatically or not (with getCollection()
     * method of ABSTablePanel.java class)
     * This is done because when table's objects are set separately
     * from the model query, then instead of dataArray instance variable
     * from JABSPOTableModel we need to use dataArray from JABSPOChildTableModel
     */
    @Override
    public void actionRefreshGrid() {
        // When actionsBeforeRefresh() vetoes, neither the reload nor actionsAfterRefresh() runs.
        if (!actionsBeforeRefresh()) {
            return;
        }

        populate();

        actionsAfterRefresh();
    }

    /**
     * Populates table with corresponding data
     */
    @Override
    public void populate() {
        // The parent object must be a WEBUser, or this cast fails.
        WEBUser webuser = (WEBUser) getParentObject();
        // An ID of -1 marks a web user that is not stored yet, so the table is emptied without
        // asking the server.
        if (webuser.getID() == -1) {
            ((ABSPOChildTableModel) tableModel).populate(new ArrayList());
            return;
        }
        try {
            // The fetched DTOs are stored on the parent, then turned into WebUserDialog objects in
            // the same order for the table.
            webuser.setMenuDialogs(ProxyAppServer.getInstance().getApplicationAccessMgr().getAllWebDialogs(webuser.getID()));
            ArrayList webUserDialogs = new ArrayList();
            Iterator it = webuser.getMenuDialogs().iterator();
            while (it.hasNext()) {
                DTOWebUserDialog dto = (DTOWebUserDialog) it.next();
                webUserDialogs.add(DTOWebUserDialog.createWebUserDialog(dto));
            }
            ((ABSPOChildTableModel) tableModel).populate(webUserDialogs);
        } catch (Exception e) {
            // On failure the table model is not repopulated and keeps its previous rows.
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Deletes a record with given ID, in background
     * @param id the ID of PO that we want to delete
     * @throws Exception
     */
    @Override
    public void deleteRecord(long id) throws Exception {

        // The dialog to remove comes from the selected row, not from the id argument, so a row
        // must be selected.
        WEBUser webuser = (WEBUser) getParentObjectSimple();

        ProxyAppServer.getInstance().getApplicationAccessMgr().deleteWebUserDialog(webuser.getID(), ((WebUserDialog) this.getSelectedObject()).getWebMenuDialog().getID());

        // After the delete, the parent's timestamp and system user ID are read back from the
        // server, so the web user in memory matches the record the server updated.
        POUpdateInfo poi = ProxyAppServer.getInstance().getCustomerMgr().getPOUpdateInfo("WEBUSER", webuser.getID());
        webuser.setTimestamp(poi.getTimestamp());
        webuser.setSystemUserID(poi.getSystemUserID());
    }

    /**
     * Method that initiates the table model for this JTablePanel
     * @return WebUserMenuTableModel, the table model for this panel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WebUserMenuTableModel();
    }

    /**
     * Initializes the table column model of this JTablePanel
     * @return table column model of this panel
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 and 1 are shown, 150 and 300 pixels wide.
        tcm.addColumn(new TableColumn(0, 150));
        tcm.addColumn(new TableColumn(1, 300));
        return tcm;
    }

    /**
     * Not used, the table is filled by populate()
     * @param conditions condition used to filter data that is loaded from the database
     * @return null
     * @throws java.lang.Exception
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    /**
     * WebMenuDialogScreen - custom JDataEntryDialog for web user menu dialogs
     */
    public class WebMenuDialogScreen extends JDataEntryDialog {

        /**
         * Creates new instance of  WebMenuDialogScreen
         * @param accessLevel level of user right
         * @param myModel of table
         * @exception Exception if anything unexpected happens while initilizing the dialog
         */
        public WebMenuDialogScreen(int accessLevel, IABSTableModel myModel) throws Exception {
            // Non-static inner class: it reads the enclosing table's res bundle, so it needs a
            // WebUserMenuTable instance.
            super(accessLevel, myModel);
            this.setTitleForm(res.getString("titleWebReportLayoutParameter"));
        }

        /**
         * Implement the abstract method from JDataEntryDialog
         */
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JWebUserMenuDialog();
        }
    }
}
