package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.WebUserPerWebDialogTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel used in JWebMenuDialog PO, to display
 * the web users of a web menu dialog.
 *
 */
public class WebUserPerWebDialogTable extends JABSTablePanel {

    /**
     * Transient, so it is null after deserialization; createAddToolPanel() reloads it in that
     * case.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
    /**
     * Null until createAddToolPanel() runs; populate() reads it and throws NullPointerException
     * before then.
     */
    protected JCheckBox cbOnlyShowActive;
    /**
     * Stays 0 until setWebMenuDialogID() is called.
     */
    protected long webMenuDialogID;

    /**
     * Constructor
     * @param parentDataEntryForm the parent screen of this table panel
     */
    public WebUserPerWebDialogTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 96, true);
        setTitle(res.getString("WebUsers"));
        setParentPresentationObject(parentDataEntryForm);
    }

    /** 
     * This table is read only,
     *  @return null
     *  @throws Exception */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * No needed implementaion of this method, table is not refreshed
     * on the button (btnRefresh).
     */
    @Override
    public void actionRefreshGrid() {
    }

    /**
     * Reloads the web users of webMenuDialogID, limited to active ones while the check box is
     * ticked. Errors are handled here and leave the rows as they were.
     */
    @Override
    public void populate() {
        try {
            tableModel.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().getWebUsersPerWebDialog(webMenuDialogID, cbOnlyShowActive.isSelected()));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Creates add tool panel which contains
     * check box: 'Show only active'.
     * Override the method from JTablePanel.
     */
    @Override
    protected void createAddToolPanel() {
        // res can also be null if this runs from the superclass constructor, because field
        // initializers have not run yet at that point.
        if (res == null) {
            res = ABSResourceBundle.getBundle("WebMenuDialogDlg_Res");
        }
        //add tool panel with check box
        cbOnlyShowActive = new JCheckBox(res.getString("Only_active"));
        // Each toggle of the check box reloads the table at once.
        cbOnlyShowActive.addItemListener(new MyItemListener());

        addToolPanel = new JPanel();
        addToolPanel.add(cbOnlyShowActive);
    }

    /**
     * This method will not be used in this JTablePanel, but it had
     * to be implemented because IABSTablePanel interface demands it.
     * @param id
     * @throws Exception
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        //Nothing to delete this is read only table
    }

    /**
     * Method that initiates the table model for this JTablePanel
     * @return WebUserPerWebDialogTableModel, the table model for this panel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new WebUserPerWebDialogTableModel();
    }

    /**
     * Initializes the table column model of this JTablePanel
     * @return table column model of this panel
     */
    @Override
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 200));
        tcm.addColumn(new TableColumn(1, 200));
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
     * ItemListener used internaly to listen for changes on the cbOnlyShowActive checkbox
     */
    private class MyItemListener implements ItemListener {

        /**
         * Reload table when change happen on the cbOnlyShowActive
         * @param ie
         */
        @Override
        public void itemStateChanged(ItemEvent ie) {
            populate();
        }
    }

    /**
     * Only stores the ID; call populate() afterwards to load the matching users.
     */
    public void setWebMenuDialogID(long webMenuDialogID) {
        this.webMenuDialogID = webMenuDialogID;
    }
}
