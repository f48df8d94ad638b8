/*
 * Shows database scripts in a single-selection table, filtered by a usage combo box and an "only
 * active" check box, and lets a permitted user run the selected script. Changing either filter
 * rebuilds the selection criteria and repopulates the table. getCollection ignores the criteria it
 * is passed and builds the same ones from the two controls. Selection changes, data loads and
 * enable toggles all pass through refreshButtons, which decides from the selected script, the
 * cached user profile and the usage whether the execute button is usable. Running a script can
 * first show a modal form for reference and comment, then sends the script to the application
 * server while a progress dialog is fed through a callback thread.
 */
package obvatia.forms.database;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.database.DatabaseScript;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.applicationaccess.RunDBScriptForm;
import obvatia.models.database.DatabaseScriptsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class DatabaseScriptsTable extends JABSTablePanel implements ListSelectionListener {

    /**
     * Resource bundle for this panel's texts; it is assigned in createHeaderPanel, or in
     * getButtonsToolBarSpecial when it is still null.
     */
    ABSResourceBundle res;
    private JCheckBox cbOnlyShowActive;
    private JLabel lblUsage;
    private JABSOptionsComboBox cmbUsage;
    private JGenerationProgress progressDlg;
    JABSButton btnExecuteNow;
    /**
     * Profile of the current system user, loaded once by refreshButtons and then reused; it stays
     * null until loaded, or if loading failed.
     */
    private SysUserProfile currentUser;

    /**
     * Whether the current business unit's plant has the integration toolkit module; it stays false
     * if the server lookup throws.
     */
    private boolean hasIntegrationToolkit;
    /**
     * Form asking for reference and comment before a run; an earlier instance is disposed before a
     * new one is made, and actionDestroy disposes the last one.
     */
    private RunDBScriptForm frame;

    public DatabaseScriptsTable(Frame parent) {
        super(true, 99);

        // res must already be set here, and it is only assigned in createHeaderPanel and
        // getButtonsToolBarSpecial, so the title depends on one of them having run first.
        this.setTitle(res.getString("titleScripts"));
        // Single selection means refreshButtons and actionExecuteNow deal with at most one
        // selected script.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        // The table is filled before the module check below; the flag is read only when a script
        // is run, so the load does not depend on it.
        populate();

        hasIntegrationToolkit = false;
        try {
            // The module lookup uses the plant code of the current business unit; a failure is
            // only logged, and later runs then skip the reference form.
            hasIntegrationToolkit = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTEGRATIONTOOLKIT");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

    }

    @Override
    public void deleteRecord(long oID) throws Exception {
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) {
        Collection ret = null;

        // The incoming criteria are replaced: the active condition is added only while the check
        // box is ticked, and the usage condition is always added. With the box unticked and usage
        // option 2, the criteria hold a single usage condition.
        sc = new SelectionCriteria();
        if (cbOnlyShowActive.isSelected()) {
            sc.addCondition("active", 1, Boolean.valueOf(cbOnlyShowActive.isSelected()), 9);
        }
        sc.addCondition("usage", 1, Integer.valueOf(cmbUsage.getSelectedOption()), 9);

        try {
            ret = (Collection) ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, DatabaseScript.class);
        } catch (Exception ex) {
            // On a server error the error is handled and null is returned, but refreshButtons
            // below still runs.
            ExceptionHandler.handle(ex);
        }
        // Rechecks the execute button against the current selection after the load.
        refreshButtons();
        return ret;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        DataEntryFormIC dataDialog = new DatabaseScriptsDialog(getAccessLevel(), tableModel);
        return dataDialog;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new DatabaseScriptsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Five columns, bound to model indices 0 to 4, with preferred widths of 75, 200, 70, 80
        // and 100 pixels.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 200));
        tcm.addColumn(new TableColumn(2, 70));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 100));
        return tcm;
    }

    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));

        addToolPanel.add(cbOnlyShowActive);

        cbOnlyShowActive.addItemListener(new OnlyActiveItemListener());
    }

    /**
     * Creates the header panel with the combobox for the usage of the script;
     * changing the usage refreshes the table.
     */
    @Override
    protected void createHeaderPanel() {
        res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblUsage = new JLabel();
        lblUsage.setText(res.getString("lblUsage_Text"));

        // The options come from the table model's usage model, the same source getHeaderForPrint
        // uses to turn the selected option back into text.
        cmbUsage = DatabaseScriptsTableModel.createUsageModel().createComboBox();
        cmbUsage.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Every change of usage repopulates the table through checkSelections.
        cmbUsage.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkSelections();
            }
        });

        headerPanel.add(lblUsage);
        headerPanel.add(cmbUsage);
    }

    /**
     * Builds the same criteria as getCollection from the check box and the combo box and
     * repopulates with them, so both filters apply whenever either control changes.
     */
    private void checkSelections() {
        SelectionCriteria sc = new SelectionCriteria();
        if (cbOnlyShowActive.isSelected()) {
            sc.addCondition("active", 1, Boolean.valueOf(cbOnlyShowActive.isSelected()), 9);
        }
        sc.addCondition("usage", 1, Integer.valueOf(cmbUsage.getSelectedOption()), 9);
        populate(sc);
    }

    /**
     * Selected usage option number, the value used in the usage condition.
     */
    public int getUsage() {
        return cmbUsage.getSelectedOption();
    }

    private class OnlyActiveItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent ie) {
            checkSelections();
        }
    }

    /**
     * Data entry dialog for one script, titled from the same bundle and showing a JDatabaseScripts
     * presentation.
     */
    private class DatabaseScriptsDialog extends JDataEntryDialog {

        ABSResourceBundle res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

        public DatabaseScriptsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleDatabaseScripts"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            JDatabaseScripts presentation = new JDatabaseScripts();
            return presentation;
        }
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // The null check lets this method work whether or not createHeaderPanel has assigned the
        // bundle yet.
        if (res == null) {
            res = ABSResourceBundle.getBundle("DatabaseScripts_Res");
        }
        ArrayList listToolBar = new ArrayList();

        // The button is kept in a field because refreshButtons turns it on and off.
        this.btnExecuteNow = new JABSButton(true);
        this.btnExecuteNow.setText(res.getString("btnExecuteNow_Text"));
        this.btnExecuteNow.setTABTraverseable(false);
        this.btnExecuteNow.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
        this.btnExecuteNow.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionExecuteNow();
            }
        });
        listToolBar.add(this.btnExecuteNow);

        return listToolBar;
    }

    private void actionExecuteNow() {
        try {
            // The view row is converted to a model row, so the script comes from the model even
            // when view order and model order differ.
            final int selectedRow = getTable().getSelectedRow();
            final DatabaseScript databaseScript = (DatabaseScript) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selectedRow));

            // Any answer other than yes, including closing the dialog, stops here before any form
            // is shown or anything is sent.
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                    this,
                    res.getString("msgExecuteSure"),
                    res.getString("msgWarning"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE)) {
                return;
            }

            // The reference form is shown only when the plant has the integration toolkit and the
            // script keeps an execution history; otherwise execution follows the confirmation
            // directly.
            if (hasIntegrationToolkit && databaseScript.isExecutionHistory()) {
                if (frame != null) {
                    frame.dispose();
                    frame = null;
                }
                frame = new RunDBScriptForm(getParentFrame(), false, true, res.getString("txtRunScript"));

                frame.setTxtProcess(databaseScript.getCode() + " | " + databaseScript.getDescription());
                frame.setBtnOkText(res.getString("txtRun"));
                frame.setProcessLabel(res.getString("titleTabScript"));
                frame.setSize(new Dimension(400, 300));
                frame.setResizable(true);
                // Modal, so setVisible below blocks until the form closes, and the cancel check
                // then reads its final state.
                frame.setModal(true);
                frame.pack();
                frame.setFocus();
                frame.setVisible(true);

                if (frame.wasCanceled()) {
                    return;
                }
                // Reference and comment are copied onto the script object, so they are sent with
                // it to the server.
                databaseScript.setReference(frame.getReference());
                databaseScript.setComment(frame.getComment());
            }
            this.progressDlg = new JGenerationProgress(res.getString("titleExecuteScript"), false, true, true);
            this.progressDlg.setSize(600, 300);
            this.progressDlg.setVisible(true);
            // The callback object is named from this panel's hash code, and the callback thread
            // started below connects it to the progress dialog.
            CallbackObject callbackObj = new CallbackObject("progressDlg" + hashCode());
            this.progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(this.progressDlg, callbackObj);
            callbackThread.start();

            if (getTableModel().getDataArray().size() == 0) {
                btnExecuteNow.setEnabled(false);
                return;
            }

            // The server runs the script for the current business unit's plant ID and reports
            // through the progress dialog's callback object.
            ProxyAppServer.getInstance().getApplicationAccessMgr().
                    executeDatabaseScriptScript(progressDlg.getCallbackObject(), databaseScript, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 2);

            refreshButtons();

        } catch (ProcessCancelledException pce) {
            // A cancelled run ends the progress dialog; if ending it throws, the dialog is
            // disposed instead.
            try {
                this.progressDlg.endProcess();
            } catch (Exception e) {
                if (this.progressDlg != null) {
                    this.progressDlg.dispose();
                }
            }
        } catch (Exception ex) {
            // Other failures close the progress dialog the same way when it exists, then report
            // the error.
            if (this.progressDlg != null) {
                try {
                    this.progressDlg.endProcess();
                } catch (Exception e) {
                    this.progressDlg.dispose();
                }
            }
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();

        // The printed header has a single row: the usage label and the text of the selected usage
        // option.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblUsage_Text"), DatabaseScriptsTableModel.createUsageModel().getOptionText(cmbUsage.getSelectedOption())));

        return header;
    }

    @Override
    protected void setHeaderControlsEnabled(boolean enabled) {
        super.setHeaderControlsEnabled(enabled);
        // Enabling all toolbar buttons also enables the execute button, so refreshButtons then
        // reapplies its own rules to it.
        toolBar.setEnableAllButtons(enabled);
        refreshButtons();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }

    public void refreshButtons() {

        // Starts disabled, so no selection, or a null script, leaves the button off.
        this.btnExecuteNow.setEnabled(false);

        int[] selected = this.table.getSelectedRows();

        // The user profile is loaded once and cached. If loading fails it stays null, and the
        // button then stays disabled.
        if (this.currentUser == null) {
            try {
                this.currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().
                        genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString(""));
            }
        }

        // With single selection this loop sees at most one row; if it saw more, the last non-null
        // script would decide.
        for (int i = 0; i < selected.length; i++) {
            final DatabaseScript databaseScript = (DatabaseScript) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));

            if (databaseScript != null) {
                // Enabled only for an active script, a loaded profile that may run database
                // scripts, and a usage other than option 4. An active script under usage 4
                // therefore stays disabled.
                this.btnExecuteNow.setEnabled(databaseScript.isActive()
                        && this.currentUser != null
                        && this.currentUser.isMayRunDBScripts()
                        && cmbUsage.getSelectedOption() != 4);
            }
        }
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // Disposes the reference form so it does not outlive the panel.
        if (this.frame != null) {
            this.frame.dispose();
            this.frame = null;
        }
        return super.actionDestroy(poolJPO);
    }
}
