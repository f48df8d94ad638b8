/*
 * Shows the credit card transactions that are still to be settled for the current business unit,
 * and offers toolbar actions to view, settle or cancel them. The gateway setting read in
 * configureTable drives most branches. Gateway 1 allows one selected row and may open a
 * rejected-transaction dialog after settling. Gateway 0 allows many rows and adds remit batch and
 * SFTP checks. Selection events rebuild selectedRows and the button states. Settling groups the
 * selected transaction IDs by remit batch and opens SettleTransactionsDialog, whose OK starts a
 * daemon SettleThread that calls the billing manager while a progress dialog follows it through a
 * callback object; completion refreshes the grid.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantCreditCardEBC;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.billing.CreditCardTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements ListSelectionListener itself; configureTable registers this instance on the table's
 * selection model.
 */
public class CreditCardTransactionsTable extends JABSTablePanel implements ListSelectionListener {

    ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");

    protected AbstractAction actionSettle = null;
    protected AbstractAction actionCancelTrans = null;

    JABSButton btnSettleTransactions;
    JABSButton btnCancelTrans;

    /**
     * Holds the CreditCardTransaction objects of the selected rows in view order. It starts null,
     * is replaced by an empty list in refreshToolbar and is filled only in valueChanged, so settle
     * and cancel act on the last selection event.
     */
    ArrayList selectedRows;

    private CancelCreditCardTransactionDialog cancelCreditCardTransactionDlg;
    private RejectedCreditCardTransactionDialog rejectedCreditCardTransactionDlg;
    private SettleTransactionsDialog settleTransactionsDlg;
    private LoginSettingsForSFTPDialog loginSettingsForSFTPDlg;

    /**
     * Read from the server in configureTable, falling back to 0 when the lookup fails.
     */
    private int creditcardgatewayType; // 0-xml, 1-EBC

    /**
     * Written by SettleThread on its own thread and read in actionRejectedCreditCardTransaction;
     * it stays -1 until a settle call has returned, and a result of 2 suppresses the
     * rejected-transaction dialog.
     */
    protected int settleResult = -1;
    /**
     * ID of the single selected row, captured in actionSettleTransactions for gateway 1 so the
     * same transaction can be found again after the grid is reloaded.
     */
    private long selectedCreditCardID;

    public CreditCardTransactionsTable(JABSPresentationObject parent) {
        super(false, 114);

        setTitle(res.getString("To_Be_settled_Credit"));
        setParentPresentationObject(parent);

        // btnModify is reused as a View button with the details icon; the null check covers a base
        // panel without that button.
        if (btnModify != null) {
            ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
            btnModify.setText(resButtons.getString("btnView"));
            btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));

            // The caption is applied only when the user setting asks for text on toolbar buttons.
            if (ABSSettings.isShowToolbarText()) {
                btnModify.setABSText();
            }
        }
    }

    @Override
    protected void configureTable() {
        // //////////////////////////////////////////////////////////////////////
        // EBC: the selection mode of the table is set only on single mode
		//
        // XML: the selection mode of the table is set on multiple mode (ctrl,
        // shift)
        // //////////////////////////////////////////////////////////////////////
        creditcardgatewayType = 0;
        // If the setting cannot be read the error is only logged and 0 is kept, so the table falls
        // back to multi-row selection.
        try {
            creditcardgatewayType = ProxyAppServer.getInstance().getIntegerSettingValue("CREDITCARDGATEWAY");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            creditcardgatewayType = 0;
        }
        if (creditcardgatewayType == 1) {
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        // This listener is what keeps selectedRows and the button states in step with the
        // selection.
        table.getSelectionModel().addListSelectionListener(this);
        table.addSortCriteria(0, false, false);
    }

    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();

        // Access level 0 counts as full access; View is enabled at any access level, while Cancel
        // and Settle also need full access.
        boolean fullAccess = (getAccessLevel() == 0);

        // selectedRows is emptied here but not refilled, so after a toolbar refresh the settle and
        // cancel actions see no rows until the next selection event.
        selectedRows = new ArrayList();
        int[] selected = table.getSelectedRows();

        btnModify.setEnabled((selected.length == 1));

        // Cancel handles exactly one transaction, Settle one or more; the null checks cover calls
        // made before getButtonsToolBarSpecial has created the buttons.
        if (btnCancelTrans != null) {
            btnCancelTrans.setEnabled((selected.length == 1) && fullAccess);
        }

        if (btnSettleTransactions != null) {
            btnSettleTransactions.setEnabled((selected.length > 0) && fullAccess);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        boolean fullAccess = (getAccessLevel() == 0);
        selectedRows = new ArrayList();

        CreditCardTransaction obj;

        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            // Selected indices are view rows, so each is converted to a model row before the
            // object is fetched; with a sorted table the two orders differ. Null objects are
            // skipped, so selectedRows can be shorter than selected.
            obj = (CreditCardTransaction) (tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
            if (obj != null) {
                selectedRows.add(obj);
            }
        }

        // These rules mirror refreshToolbar and must be changed together with it.
        btnModify.setEnabled((selected.length == 1));

        if (btnCancelTrans != null) {
            btnCancelTrans.setEnabled((selected.length == 1) && fullAccess);
        }

        if (btnSettleTransactions != null) {
            btnSettleTransactions.setEnabled((selected.length > 0) && fullAccess);
        }
    }

    // returns TRUE only if rows are selected and all of them have origin 4
    protected boolean areRowsSelectedForDelete() {

        // Needs selectedRows to be non-null, that is refreshToolbar or valueChanged must have run
        // first.
        if (selectedRows.size() == 0) {
            return false;
        }

        Iterator it = selectedRows.iterator();
        while (it.hasNext()) {
            CreditCardTransaction obj = (CreditCardTransaction) it.next();
            if (!(obj.getOrigin() == 4)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // res can still be null here when this method runs from the base constructor, before this
        // class's field initializers have executed, so it is loaded on demand.
        if (res == null) {
            res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
        }

        ArrayList listToolBar = new ArrayList();

        // Both buttons start disabled and are enabled later by the selection rules; F10 triggers
        // settle and Delete triggers cancel through the linked actions.
        btnSettleTransactions = new JABSButton(true);
        btnSettleTransactions.setText(res.getString("btnSettle_Transactions"));
        btnSettleTransactions.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnSettleTransactions.setEnabled(false);
        actionSettle = new SettleAction();
        linkActionToButton(actionSettle, btnSettleTransactions, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));
        listToolBar.add(btnSettleTransactions);

        btnCancelTrans = new JABSButton(true);
        btnCancelTrans.setText(res.getString("titleCancel_Transactions"));
        btnCancelTrans.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnCancelTrans.setEnabled(false);
        actionCancelTrans = new CancelTransAction();
        linkActionToButton(actionCancelTrans, btnCancelTrans, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
        listToolBar.add(btnCancelTrans);

        return listToolBar;
    }

    /**
     * Settle Credit Card Transactions
     */
    protected class SettleAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Any failure in the settle flow is shown in an error dialog over the parent frame
            // instead of escaping to the event thread.
            try {
                actionSettleTransactions();
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            }
        }
    }

    /**
     * Canceling the selected credit card transaction
     */
    protected class CancelTransAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Failures of the cancel flow are reported the same way, in an error dialog over the
            // parent frame.
            try {
                actionCancelTransactions();
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            }
        }
    }

    protected BusinessUnit checkAccountSettingPerBU() {
        return checkAccountSettingPerBU(null);
    }

    /**
     * Returns the business unit whose SFTP settings are used for settling; a null argument means
     * the current unit. Gateway 1 skips all checks. Gateway 0 probes the primary address, then the
     * secondary, and only when both fail a login dialog lets the user supply settings.
     */
    protected BusinessUnit checkAccountSettingPerBU(BusinessUnit bu) {
        if (bu == null) {
            bu = ABSSettings.getCurrentBusinessUnit();
        }

        if (creditcardgatewayType == 1) {
            return bu;
        }

        URL url = null;
        String str = "";
        boolean connectionSucceeded = true;

        // check the BU Setting "SFTP_PrimaryAddress" and "SFTP_SecondaryAddress",
        // "SFTP_UserName" and "SFTP_Password" into which is stored ABS account
        // settings for SFTP in case of the system is set for XML gateway
        // 1. FIRST probing the PrimaryAddress + username + password
        try {
            str = bu.getSftpPrimaryAddress();
            if (str != null && str.trim().toLowerCase().startsWith("s")) {
                str = str.substring(1, str.length());
            }
            url = new URL(str);

            // Any exception from this test other than a malformed URL counts as a failed
            // connection and leads to the secondary probe below.
            ProxyAppServer.getInstance().getConfigurationMgr().testSftpConnection(url.getHost(), url.getPort(),
                    bu.getSftpUsername(), bu.getSftpPassword());
        } catch (MalformedURLException e) {
            // Catch order matters: a malformed primary address is only logged and
            // connectionSucceeded stays true, so neither the secondary probe nor the login dialog
            // follows.
            ExceptionHandler.handleWithLogOnly(e, "");
        } // 2. If ERROR then, probing the SecondaryAddress + username + password
        catch (Exception ee) {
            try {
                str = bu.getSftpSecundaryAddress();
                if (str != null && str.trim().toLowerCase().startsWith("s")) {
                    str = str.substring(1, str.length());
                }
                url = new URL(str);

                ProxyAppServer.getInstance().getConfigurationMgr().testSftpConnection(url.getHost(), url.getPort(),
                        bu.getSftpUsername(), bu.getSftpPassword());
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, "");
                // Only a failure of the secondary probe clears the flag that opens the login
                // dialog.
                connectionSucceeded = false;
            }
        }

        // if the secondary address could not be connected either then the
        // LoginSettingsForSFTPDialog is going to be invoked
        if (!connectionSucceeded) {
            try {
                if (loginSettingsForSFTPDlg != null) {
                    loginSettingsForSFTPDlg = null;
                }
                // A new dialog is built each time; after setVisible returns, the unit it holds
                // replaces bu. If building or showing it throws, the error is handled and the unit
                // passed in is returned.
                loginSettingsForSFTPDlg = new LoginSettingsForSFTPDialog(getParentFrame(), bu);
                loginSettingsForSFTPDlg.setTitle(res.getString("titleLoginSettingsForSFTP"));
                loginSettingsForSFTPDlg.setVisible(true);

                bu = loginSettingsForSFTPDlg.getBusinessUnit();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return bu;
    }

    protected void actionSettleTransactions() {
        // The wait cursor set here is reset on each return path below, including both error
        // messages.
        getParentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        long batchStatusInProgress = -1;
        try {
            // If this lookup fails the value stays -1, so the in-progress test below can only
            // match a batch whose status ID is -1.
            batchStatusInProgress = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("RB", "1", Locale.getDefault());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        double totalAmount = 0;
        long errRemitBatchIsNotCompleted = -1;
        // noOfCCTPerRB counts selected transactions per remit batch and goes to the server check;
        // cctPerRB maps each batch to its list of selected transaction IDs and goes to the settle
        // dialog.
        HashMap noOfCCTPerRB = new HashMap();
        HashMap cctPerRB = new HashMap();
        // This empty RemitBatch instance is the one key under which all selected transactions
        // without a remit batch are grouped in cctPerRB; they are not counted in noOfCCTPerRB.
        RemitBatch rb = new RemitBatch();
        Iterator it = selectedRows.iterator();

        if (creditcardgatewayType == 1) {
            // Gateway 1 allows one selected row only; its ID is kept so getSelectedCreditCard can
            // find the row again after the settle refresh.
            int selected = table.getSelectedRow();
            int selectedRowModel = table.convertViewRowToModelRow(selected);
            selectedCreditCardID = ((CreditCardTransaction) (tableModel.getObjectAt(selectedRowModel))).getID();
        }

        ArrayList art = null;
        while (it.hasNext()) {
            art = null;
            CreditCardTransaction cct = (CreditCardTransaction) it.next();
            // The amount is added before the in-progress test, so after a break the total is
            // partial; that path returns before the total is used.
            totalAmount += cct.getArtransaction().getAmount();

            // in case that one of the selected candidates belongs to a remit batch whose status is -IN PROGRESS-
            // the process of settling should be aborted
            if (creditcardgatewayType == 0
                    && cct.getStatus() == 0
                    && cct.getArtransaction().getRemitBatch() != null
                    && cct.getArtransaction().getRemitBatch().getStatus().getID() == batchStatusInProgress) {
                errRemitBatchIsNotCompleted = cct.getArtransaction().getRemitBatch().getBatchNumber();
                break;
            }

            if (cct.getArtransaction().getRemitBatch() != null) {
                if (noOfCCTPerRB.containsKey(cct.getArtransaction().getRemitBatch())) {
                    // The net effect is the count plus one: a stored 1 gives -1 + 1 = 0, then two
                    // increments give 2.
                    long no = -1l + (Long) (noOfCCTPerRB.get(cct.getArtransaction().getRemitBatch()));
                    no++;
                    no++;
                    noOfCCTPerRB.put(cct.getArtransaction().getRemitBatch(), no);

                    // The list is changed in place, so putting it back under the same key leaves
                    // the map as it was.
                    art = (ArrayList) cctPerRB.get(cct.getArtransaction().getRemitBatch());
                    art.add(cct.getID());

                    cctPerRB.put(cct.getArtransaction().getRemitBatch(), art);
                } else {
                    noOfCCTPerRB.put(cct.getArtransaction().getRemitBatch(), 1L);

                    art = new ArrayList();
                    art.add(cct.getID());

                    cctPerRB.put(cct.getArtransaction().getRemitBatch(), art);
                }
            } else {
                if (cctPerRB.containsKey(rb)) {
                    art = (ArrayList) cctPerRB.get(rb);
                    art.add(cct.getID());
                    cctPerRB.put(rb, art);
                } else {
                    art = new ArrayList();
                    art.add(cct.getID());
                    cctPerRB.put(rb, art);
                }
            }
        }

        if (creditcardgatewayType == 0) {
            // in case that one of the selected candidates belongs to a remit batch whose status is -IN PROGRESS-
            // the process of settling should be aborted
            if (errRemitBatchIsNotCompleted != -1) {
                getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                JOptionPane.showMessageDialog(this, res.getString("msgErrRemitBatchIsNotCompleted1")
                        + " <" + errRemitBatchIsNotCompleted
                        + "> " + res.getString("msgErrRemitBatchIsNotCompleted2"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // check if the selected transactions can be settled
            if (!noOfCCTPerRB.isEmpty()) {
                RemitBatch remitBatch = null;

                try {
                    // The server receives the per-batch counts; if the call fails the error is
                    // handled, remitBatch stays null and settling continues.
                    remitBatch = ProxyAppServer.getInstance().getBillingMgr().checkRemitBatchContainingNewCCT(noOfCCTPerRB);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }

                // A returned batch with an ID above -1 blocks settling and its number is reported;
                // null or an ID of -1 lets the flow go on.
                if (remitBatch != null && remitBatch.getID() > -1) {
                    getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    JOptionPane.showMessageDialog(this, res.getString("msgErrRemitBatch1")
                            + " <" + remitBatch.getBatchNumber() + "> "
                            + res.getString("msgErrRemitBatch2"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        // An empty cctPerRB, for example when no rows are selected, skips the dialog and only
        // resets the cursor.
        if (!cctPerRB.isEmpty()) {
            try {
                if (settleTransactionsDlg != null) {
                    settleTransactionsDlg = null;
                }
                // checkAccountSettingPerBU runs while the constructor arguments are evaluated, so
                // the SFTP probe and any login dialog come before the settle dialog appears.
                settleTransactionsDlg = new SettleTransactionsDialog(getParentFrame(), cctPerRB, totalAmount,
                        this.checkAccountSettingPerBU());
                settleTransactionsDlg.setTitle(res.getString("titleSettleCreditCardTransactions"));
                settleTransactionsDlg.setVisible(true);
                // For gateway 0 the grid is reloaded as soon as setVisible returns; for gateway 1
                // the reload is left to SettleThread.processFinished.
                if (creditcardgatewayType == 0) {
                    populate();
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    protected void actionCancelTransactions() {
        getParentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // Cancel acts only when exactly one transaction is selected; otherwise the cursor is just
        // set and reset.
        if (selectedRows != null && selectedRows.size() == 1) {
            try {
                if (cancelCreditCardTransactionDlg != null) {
                    cancelCreditCardTransactionDlg = null;
                }
                CreditCardTransaction creditCardTrans = (CreditCardTransaction) selectedRows.get(0);
                cancelCreditCardTransactionDlg = new CancelCreditCardTransactionDialog(getParentFrame(), this, creditCardTrans);
                cancelCreditCardTransactionDlg.setTitle(res.getString("titleCancelCreditCardTransaction"));
                cancelCreditCardTransactionDlg.setVisible(true);

                // The list is reloaded after the cancel dialog's setVisible returns, so the table
                // reflects whatever that dialog did.
                populate();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }

        getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // A null criteria is replaced by a new one; a criteria passed in is changed in place by
        // the two added conditions.
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        sc.addCondition("unSettled", 1, "", 9);
        // The current business unit's ID is boxed to a Long as the buID condition value.
        sc.addCondition("buID", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, CreditCardTransaction.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        // nothing to be made
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The detail dialog gets the access level and shares this panel's table model.
        return new CreditCardTransactionsDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new CreditCardTransactionsTableModel() {
            @Override
            public boolean isColumnSuposeToShow(int columnIndex) {
                // Model column 28 is reported as not to be shown; every other column is.
                return (columnIndex != 28);
            }
        };
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Columns are added in display order by model index with preferred widths in pixels, so
        // the view starts with model column 2 at 100 and shows model columns 22, 23, 21 and 20 in
        // that order.
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(22, 130));
        tcm.addColumn(new TableColumn(23, 130));
        tcm.addColumn(new TableColumn(21, 130));
        tcm.addColumn(new TableColumn(20, 100));
        tcm.addColumn(new TableColumn(7, 100));

        return tcm;
    }

    /**
     * Confirmation dialog for a settle run that shows the formatted total; its own res and
     * creditcardgatewayType fields shadow the table's and are loaded again here.
     */
    class SettleTransactionsDialog extends ABSSelectionDialog {

        ABSResourceBundle res;
        private JLabel lblTotalAmount;
        private JABSRedisplayField txtTotalAmount;

        private JLabel lblWarning;

        HashMap cctsPerRB;

        BusinessUnit bu;
        NumberFormat format;

        private int creditcardgatewayType; // 0-xml, 1-EBC
        /**
         * Fields of this dialog have no initializers, so values assigned while the base
         * constructor runs are kept afterwards.
         */
        private boolean eBizChargeTestEnvironment;

        public SettleTransactionsDialog(Frame frame, HashMap cctsPerRB, double totalAmount, BusinessUnit bu) {
            super(frame, false, true, "");

            // The map and unit are kept for actionOk, which hands them to SettleThread.
            this.cctsPerRB = cctsPerRB;
            this.bu = bu;

            // Two fixed fraction digits, so 1234.5 is shown as 1,234.50 in an English locale.
            format = NumberFormat.getInstance();
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);

            // txtTotalAmount is created in initializeMainPanel, so that method must have run
            // before this line, during the base constructor.
            txtTotalAmount.setText(format.format(totalAmount));
        }

        @Override
        public boolean actionOk() {
            try {
                // The settle work runs on SettleThread, whose constructor opens the progress
                // dialog before start is called; OK returns true even if starting failed.
                new SettleThread(cctsPerRB, bu).start();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            return true;
        }

        @Override
        public void initAditionalObjects() {
            try {
                creditcardgatewayType = ProxyAppServer.getInstance().getIntegerSettingValue("CREDITCARDGATEWAY");
            } catch (Exception ex) {
                creditcardgatewayType = 0;
            }

            eBizChargeTestEnvironment = false;
            // The test-environment flag is loaded only for gateway 1, from the EBC settings of the
            // current unit's plant; initializeMainPanel reads it to decide on the warning.
            if (creditcardgatewayType == 1) {
                PlantCreditCardEBC plantCreditCardEBC;

                try {
                    plantCreditCardEBC = (PlantCreditCardEBC) ProxyAppServer.getInstance().getApplicationAccessMgr()
                            .genericLoad(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), PlantCreditCardEBC.class);
                    eBizChargeTestEnvironment = (plantCreditCardEBC.getEnvironment()
                            == PlantCreditCardEBC.ENVIRONMENT_TEST);
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handle(e);
                }
            }
        }

        @Override
        public void initializeMainPanel() {
            res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");

            lblTotalAmount = new JLabel();
            lblTotalAmount.setText(res.getString("lblTotalAmount_Text"));
            txtTotalAmount = new JABSRedisplayField();
            txtTotalAmount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

            // if the system is set for the eBizCharge gateway and it is set in
            // TEST environment then the specific warning will be shown
            if (eBizChargeTestEnvironment) {
                lblWarning = new JLabel();
                lblWarning.setText("<html>" + res.getString("lblWarningTestEnvironment1") + "<br>"
                        + res.getString("lblWarningTestEnvironment2") + "</html>");
                lblWarning.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Warning.gif"));
                lblWarning.setName("lblWarning");
            }

            mainPanel = new ABSGridBagPanel();
            // idx is the grid row: the total uses row 1, and the post-increment moves the warning
            // to row 2, where it spans two columns.
            int idx = 1;

            mainPanel.addComponent(lblTotalAmount, idx, 1, 1, 1);
            mainPanel.addFilledComponent(txtTotalAmount, idx++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

            if (eBizChargeTestEnvironment) {
                mainPanel.addFilledComponent(lblWarning, idx, 1, 2, 2, GridBagConstraints.HORIZONTAL);
            }
        }
    }

    /**
     * An inner class of the table, so creditcardgatewayType and settleResult here are the table's
     * fields, not the dialog's.
     */
    private class SettleThread extends Thread implements ABSProcessListener {

        HashMap cctsPerRB;
        BusinessUnit bu;

        JGenerationProgress progressDlg;

        SettleThread(HashMap cctsPerRB, BusinessUnit bu) throws RemoteException {
            // As a daemon thread it does not keep the JVM alive.
            this.setDaemon(true);
            this.cctsPerRB = cctsPerRB;
            this.bu = bu;

            // This thread is registered as listener on the progress dialog, and a CallbackThread
            // relays progress through a CallbackObject named after this thread's hash code; run
            // passes the same object to the server.
            if (!cctsPerRB.isEmpty()) {
                progressDlg = new JGenerationProgress(res.getString("titleSettle_Transactions"), false, true, true);
                progressDlg.setSize(600, 300);
                progressDlg.setVisible(true);
                progressDlg.addABSProcessListener(this);

                CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
                progressDlg.setCallbackObject(callbackObj);
                CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
                callbackThread.start();
            }
        }

        @Override
        public void run() {
            try {
                if (!cctsPerRB.isEmpty()) {
                    // If the map were empty progressDlg would be null, which is why this call sits
                    // behind the same check as in the constructor.
                    settleResult = ProxyAppServer.getInstance().getBillingMgr().settleCreditCardTransactions(progressDlg.getCallbackObject(), cctsPerRB, bu.getID(), "CreditCardTransaction");
                }
            } catch (Exception ex) {
                // Failures are only logged with the failed-to-settle text, and settleResult keeps
                // its earlier value.
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgFailed_to_settle"));
            }
        }

        @Override
        public void processFinished() {
            // Runs when the progress dialog reports completion: the grid is reloaded first, then
            // for gateway 1 the remembered transaction is looked up in the reloaded model and
            // handed on.
            refreshAfterSettle();
            if (creditcardgatewayType == 1) {
                CreditCardTransaction creditCardTransaction = getSelectedCreditCard();
                actionRejectedCreditCardTransaction(creditCardTransaction);
            }
        }

        @Override
        public void processStarted() {
            // nothing to be done
        }
    }

    /**
     * Refreshing the grid after the settling action
     */
    public void refreshAfterSettle() {
        super.actionRefreshGrid();
    }

    /**
     * calling -Rejected Credit Card Transaction- dialog for the given
     * transaction unless the settle result is 2
     *
     * @param creditCardTransaction a credit card transaction
     */
    public void actionRejectedCreditCardTransaction(CreditCardTransaction creditCardTransaction) {
        // A null transaction skips the dialog, and so does a settleResult of 2; the initial -1
        // still lets it open.
        if ((creditCardTransaction != null) && (settleResult != 2)) {
            rejectedCreditCardTransactionDlg = new RejectedCreditCardTransactionDialog(getParentFrame(), this, creditCardTransaction);
            rejectedCreditCardTransactionDlg.setTitle(res.getString("titleRejectedCreditCardTransaction"));
            rejectedCreditCardTransactionDlg.setVisible(true);
        }
    }

    protected CreditCardTransaction getSelectedCreditCard() {
        CreditCardTransaction creditCardTransaction;

        // Each model row up to the table's row count is compared with selectedCreditCardID, and
        // the match is selected by its model index.
        for (int row = 0; row < table.getRowCount(); row++) {
            creditCardTransaction = (CreditCardTransaction) (tableModel.getObjectAt(row));
            if (creditCardTransaction != null && creditCardTransaction.getID() == selectedCreditCardID) {
                setSelectedModelIndex(row);
                return creditCardTransaction;
            }
        }

        // Returned when the transaction is not in the reloaded list, which makes the caller skip
        // the rejected dialog.
        return null;
    }
}
