package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.models.applicationaccess.DialogComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Form for choosing a security dialog and maintaining the access rights list for that dialog.
 */
public class JMaintainAccessRightsList extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");
    private JLabel lblDialog;
    private DialogComboBox cmbDialog;
    protected SecurityAccessRightsListTable sarlTable;
    protected int accessLevel;
    private ArrayList<AccessRightFieldLists> listArfl;

    /**
     * Default constructor
     */
    public JMaintainAccessRightsList() {
        super();
        setCurrentObject(new AccessRightsList());
    }

    /**
     * Access level 1 makes the table read-only. This relies on sarlTable already existing once the
     * super constructor has run.
     */
    public JMaintainAccessRightsList(int accessLevel) {
        super(accessLevel);
        setCurrentObject(new AccessRightsList());

        // access level 1: the table is read-only
        if (accessLevel == 1) {
            sarlTable.setReadOnly();
        }
        this.accessLevel = accessLevel;
    }

    /**
     * Method from JABSPresentationObject class. Called by the JDialog or
     * JInternalFrame container to return the persistent object from the
     * application server.
     *
     * @param id object ID to be retrieved.
     * @return the retrieved persistent object
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(id, AccessRightsList.class);
    }

    /**
     * Method from JABSPresentationObject class. Called by the JDialog or
     * JInternalFrame container; this form stores nothing itself.
     */
    @Override
    public void store() throws Exception {
    }

    /**
     * Method from JABSPresentationObject class. Called by the JDialog or
     * JInternalFrame container; nothing is mapped back to the object.
     */
    @Override
    protected void mapScreenToObject(PersistentObject po) {
    }

    /**
     * Method from JABSPresentationObject class. Called by the JDialog or
     * JInternalFrame container. Clears the table and the dialog selection.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // Any loaded object is ignored: the screen always starts with an empty table and no dialog
        // selected.
        sarlTable.clearTable();
        cmbDialog.setSelectedItem(null);
    }

    /**
     * Creates and configures all presentation components of this form.
     */
    protected void initialize() {
        /**
         * Create components.
         */
        res = ABSResourceBundle.getBundle("AccessRightsList_Res");
        lblDialog = new JLabel();
        lblDialog.setText(res.getString("Dialog"));

        // The created combo box is discarded; cmbDialog comes from the factory method on the next
        // line.
        new DialogComboBox(new DialogComboModel());
        cmbDialog = DialogComboBox.createComboBox();
        cmbDialog.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Only dialogs relevant to security are offered.
        cmbDialog.refreshOnlySecurityDialogs();
        cmbDialog.setSelectedItem(null);
        cmbDialog.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Dialogs dlg = (Dialogs) cmbDialog.getSelectedItem();
                // The table may still be null, because listener events can fire before sarlTable
                // is created at the end of initialize.
                if (dlg != null && sarlTable != null) {
                    SelectionCriteria sc = new SelectionCriteria();
                    // The same criteria filter both the access rights table and the fields loaded
                    // below to the chosen dialog.
                    sc.addCondition("DIALOG_ID", 1, dlg.getID(), 9);

                    sarlTable.setSelectedDlg(dlg);
                    sarlTable.populate(sc);
                    sarlTable.setEnabledAddButton(dlg != null);

                    try {
                        ArrayList<FieldsPerDialog> allFpd = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, FieldsPerDialog.class);
                        // Builds one entry per field of the dialog, each starting with access
                        // right 0 and linked to the selected dialog.
                        listArfl = new ArrayList<AccessRightFieldLists>(allFpd.size());
                        for (Iterator<FieldsPerDialog> it = allFpd.iterator(); it.hasNext();) {
                            FieldsPerDialog fpd = it.next();
                            fpd.setDlg((Dialogs) cmbDialog.getSelectedItem());
                            AccessRightFieldLists arfl = new AccessRightFieldLists();
                            arfl.setAccessRight(0);
                            arfl.setFieldsPerDialog(fpd);
                            listArfl.add(arfl);
                        }

                    } catch (Exception ex) {
                        // When loading fails, listArfl is emptied, and that empty list is stored
                        // below.
                        ExceptionHandler.handle(ex);
                        listArfl = new ArrayList<AccessRightFieldLists>();
                    }
                    setListArfl(listArfl);
                } else {
                    sarlTable.clearTable();
                    sarlTable.setEnabledAddButton(false);
                }
            }
        });
        lblDialog.setLabelFor(cmbDialog);


        sarlTable = new SecurityAccessRightsListTable(this);
    }

    /**
     * Lays out the components on the panel.
     */
    @Override
    protected void jbInit() {
        // create components on the panel
        initialize();

        ABSGridBagPanel panel = new ABSGridBagPanel();

        int idx = 1;
        panel.addComponent(lblDialog, idx, 1);
        panel.addComponent(cmbDialog, idx, 2, 1, 1);

        idx++;
        // The table fills row 2 across four columns and stretches in both directions.
        panel.addFilledComponent(sarlTable, idx, 1, 4, 3, GridBagConstraints.BOTH);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);


    }

    /**
     * @param cmbDialog the cmbDialog to set
     */
    public void setCmbDialog(DialogComboBox cmbDialog) {
        this.cmbDialog = cmbDialog;
    }

    /**
     * @return the cmbDialog
     */
    public DialogComboBox getCmbDialog() {
        return cmbDialog;
    }

    /**
     * @param listArfl the listArfl to set
     */
    public void setListArfl(ArrayList<AccessRightFieldLists> listArfl) {
        this.listArfl = listArfl;
    }

    /**
     * @return the listArfl
     */
    public ArrayList<AccessRightFieldLists> getListArfl() {
        return listArfl;
    }

    @Override
    public boolean isSomethingChanged() {
        return false;
    }

    /**
     * True when the access rights table currently holds no rows.
     */
    public boolean isTableEmpty() {
        return sarlTable.getTableModel().getDataArray().size() == 0;
    }

    /**
     * @param sarlTable the sarlTable to set
     */
    public void setSarlTable(SecurityAccessRightsListTable sarlTable) {
        this.sarlTable = sarlTable;
    }

    /**
     * @return the sarlTable
     */
    public SecurityAccessRightsListTable getSarlTable() {
        return sarlTable;
    }
}
