/*
 * A Swing table panel that lists accounts receivable debit transactions for one export status (0,
 * 1 or 2) and date range, and lets the user process, export or reset them. populate asks
 * getCollection, which has updateSC filter the query by status, dates, business unit and any
 * extended criteria from a parent JMaintainARInvoices form. The toolbar buttons built in
 * getButtonsToolBarSpecial call the action methods. refreshToolbar and valueChanged decide which
 * buttons are visible and enabled from the status, the row selection, the access level and the BNL
 * flag. Processing and AccPac export run on worker threads that share the progressDlg field with
 * doProcess and doExportAccPac, and each worker reloads the table when its process finishes.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.CustomerCode;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.billing.ARTransactionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSMarkAllButton;
import obvatia.swing.button.JABSUnmarkAllButton;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ARTransactionTable extends JABSTablePanel
                                implements ListSelectionListener, ABSProcessListener
{
    /**
     * Resource bundle for all labels and messages. It is assigned only in
     * getButtonsToolBarSpecial, and the constructor, refreshToolbar and the action methods read it
     * from there.
     */
    ABSResourceBundle res;
    private JABSMarkAllButton btnMarkAll;
    private JABSUnmarkAllButton btnUnmarkAll;
    private JABSButton btnExportInvoices;
    private JABSButton btnResetExportFlag;
    private JABSButton btnProcessInvoices;
    private JABSButton btnResetProcessedFlag;

    /**
     * Selects which invoices are listed and which toolbar buttons show. updateSC, refreshToolbar,
     * createDataEntryDialog and doProcess all read it.
     */
    public int transactionStatus; //0, 1 or 2
    /**
     * Bounds of the transaction date filter. updateSC reads them each time the table is populated.
     */
    public Date dateFrom;
    public Date dateTo;

    /**
     * Progress dialog of the running worker thread. Each worker constructor replaces it, and
     * doProcess and doExportAccPac take their callback object from it, so a worker must be
     * constructed before either method runs.
     */
    private JGenerationProgress progressDlg;
    private AmountCellRenderer amountRenderer;
    /**
     * Setting read once in the constructor. Its numeric value chooses between the AccPac export
     * thread, the file-overwrite check and the way selected rows are passed to the export dialog.
     */
    private int bookKeepingSystem;

    /**
     * True when the database code equals the BNL customer code, ignoring case. While true, the
     * export button is kept disabled.
     */
    private boolean useBNL ;

    public ARTransactionTable(JABSPresentationObject parentDataEntryForm)
    {
        // Defaults to status 1.
        this(parentDataEntryForm, 1); //1-exported invoices
    }

    /**
     * 0-invoices not yet processed;
     * 1-processed invoices, ready for export;
     * 2-exported invoices
     */
    public ARTransactionTable(JABSPresentationObject parentDataEntryForm,
                             int transactionStatus)
    {
        super(false,
              114,
              true,
              true,
              false);

        this.transactionStatus = transactionStatus;
        // Read once here, so a later change to the setting takes effect only in a newly built
        // table.
        this.bookKeepingSystem = ProxyAppServer.getInstance().getIntegerSettingValue("BOOKKEEPINGSYSTEM");
        this.setParentPresentationObject(parentDataEntryForm);
        setOneFaddingLabel();
        // Needs res to be set, and so depends on getButtonsToolBarSpecial having run before this
        // line.
        setTitle(res.getString("titleExported_Transactions"));

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // valueChanged recomputes the enabled state of the action buttons on each selection
        // change.
        table.getSelectionModel().addListSelectionListener(this);

        // Nothing is selected yet, so the action buttons start disabled. The null checks allow for
        // buttons that getButtonsToolBarSpecial has not created.
        if (btnProcessInvoices != null)
            btnProcessInvoices.setEnabled(false);

        if (btnExportInvoices != null)
            btnExportInvoices.setEnabled(false);

        if (btnResetExportFlag != null)
            btnResetExportFlag.setEnabled(false);

        if (btnResetProcessedFlag != null)
            btnResetProcessedFlag.setEnabled(false);

        useBNL = false;
        try
        {
        	// Any failure while reading the database code leaves useBNL false after the exception
        	// is handled.
        	useBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        }
        catch (Exception e)
        {
        	ExceptionHandler.handle(e);
        }
    }

    /**
     * Only stores the values. The new status and dates take effect at the next populate, when
     * updateSC reads them.
     */
    public void setParams(int transactionStatus, Date dateFrom, Date dateTo)
    {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.transactionStatus = transactionStatus;
    }

    protected ArrayList getButtonsToolBarSpecial()
    {
        // The bundle is loaded here, before any button label is read.
        res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");
        ArrayList listToolBar = new ArrayList();

        btnMarkAll = new JABSMarkAllButton(true);
        AbstractAction markAllAction = new AbstractAction("markall")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionMarkAll();
            }
        };
        // Ctrl+A selects every row.
        linkActionToButton(markAllAction, btnMarkAll, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnMarkAll);

        btnUnmarkAll = new JABSUnmarkAllButton(true);
        AbstractAction unmarkAllAction = new AbstractAction("unmarkall")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionUnmarkAll();
            }
        };
        // Ctrl+U clears the selection.
        linkActionToButton(unmarkAllAction, btnUnmarkAll, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnUnmarkAll);

        btnProcessInvoices = new JABSButton(true);
        btnProcessInvoices.setText(res.getString("btnProcessInv"));
        btnProcessInvoices.setToolTipText(res.getString("btnProcessInv"));
        btnProcessInvoices.setTABTraverseable(false);
        btnProcessInvoices.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/systemsetting4.gif"));
        AbstractAction processInvoicesAction = new AbstractAction("processinvoices")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionProcessInvoices();
            }
        };

        // Ctrl+P starts invoice processing for the selected rows.
        linkActionToButton(processInvoicesAction, btnProcessInvoices, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnProcessInvoices);

        btnResetProcessedFlag = new JABSButton(true);
        btnResetProcessedFlag.setText(res.getString("btnResetProcessFlag"));
        btnResetProcessedFlag.setToolTipText(res.getString("btnResetProcessFlag"));
        btnResetProcessedFlag.setTABTraverseable(false);
        btnResetProcessedFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CancelExport.gif"));
        AbstractAction resetProcessedFlagAction = new AbstractAction("resetprocessedflag")
         {
             public void actionPerformed(ActionEvent e)
             {
                 actionResetProcessedFlag();

             }
         };
         // This shares Ctrl+R with the reset-export button below. refreshToolbar makes this one
         // visible only for status 1 and the other only for status 2.
         linkActionToButton(resetProcessedFlagAction, btnResetProcessedFlag, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, true));
         listToolBar.add(btnResetProcessedFlag);


        btnExportInvoices = new JABSButton(true);
        btnExportInvoices.setText(res.getString("btnExportInvoices_Text"));
        btnExportInvoices.setToolTipText(res.getString("btnExportInvoices_Text"));
        btnExportInvoices.setTABTraverseable(false);
        btnExportInvoices.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
        AbstractAction exportInvoicesAction = new AbstractAction("exportinvoices")
         {
             public void actionPerformed(ActionEvent e)
             {
                 actionExportInvoices();

             }
         };
         linkActionToButton(exportInvoicesAction, btnExportInvoices, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK, true));
         listToolBar.add(btnExportInvoices);
         // Initial visibility only. refreshToolbar sets it again from bookKeepingSystem and the
         // status.
         if (bookKeepingSystem == 4)
            btnExportInvoices.setVisible(false);
         else
            btnExportInvoices.setVisible(true);


        btnResetExportFlag = new JABSButton(true);
        btnResetExportFlag.setText(res.getString("btnResetExportFlag_Text"));
        btnResetExportFlag.setToolTipText(res.getString("btnResetExportFlag_Text"));
        btnResetExportFlag.setTABTraverseable(false);
        btnResetExportFlag.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CancelExport.gif"));
        AbstractAction resetExportFlagAction = new AbstractAction("resetexportflag")
         {
             public void actionPerformed(ActionEvent e)
             {
                 actionResetExportFlag();
             }
         };
         linkActionToButton(resetExportFlagAction, btnResetExportFlag, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, true));
         listToolBar.add(btnResetExportFlag);

        return listToolBar;
    }

    protected void refreshToolbar()
    {
        super.refreshToolbar();
        if (btnMarkAll != null)
            btnMarkAll.setVisible(true);

        if (btnUnmarkAll != null)
            btnUnmarkAll.setVisible(true);

        //display toolbar buttons - make visible by status
        if (btnProcessInvoices != null)
        {
            // Visibility follows the status. Process shows for 0, export and reset processed for
            // 1, reset export for 2. Every button is enabled only while at least one row is
            // selected at access level 0.
            btnProcessInvoices.setVisible(transactionStatus == 0);
            btnProcessInvoices.setEnabled(table.getSelectedRowCount() > 0 && getAccessLevel() == 0);
        }
        if (btnExportInvoices != null)
        {
            // With bookkeeping system 4 the export button is hidden for every status.
            if (bookKeepingSystem == 4)
                btnExportInvoices.setVisible(false);
            else
                btnExportInvoices.setVisible(transactionStatus == 1);

            btnExportInvoices.setEnabled(table.getSelectedRowCount() > 0 && getAccessLevel() == 0);
            // Applied after the normal enable rule, so BNL turns the button off even when rows are
            // selected.
            if ( useBNL  )
            	btnExportInvoices.setEnabled(false);
        }
        if (btnResetExportFlag != null)
        {
            btnResetExportFlag.setVisible(transactionStatus == 2);
            btnResetExportFlag.setEnabled(table.getSelectedRowCount() > 0 && getAccessLevel() == 0);
        }
        if (btnResetProcessedFlag != null)
        {
            btnResetProcessedFlag.setVisible(transactionStatus == 1);
            btnResetProcessedFlag.setEnabled(table.getSelectedRowCount() > 0 && getAccessLevel() == 0);
        }

        //change name of MODIFY button
        if (transactionStatus != 0)
        {
            btnModify.setText(res.getString("btnModify_Text"));
            btnModify.setABSText();
            btnModify.setToolTipText(res.getString("btnModify_Text") + "(F2)");
        }
    }

    public void actionMarkAll()
    {
        // The guard matters because an empty table would give the interval 0 to -1, which is out
        // of range.
        if (tableModel.getRowCount() > 0)
            table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
    }

    public void actionUnmarkAll()
    {
        // Clears the whole selection.
        table.clearSelection();
        table.repaint(); //TODO find a more efficient way
    }

    /**
     * Exports the selected rows. Without a selection it returns at once, and errors are only
     * logged, with no dialog shown.
     */
    public void actionExportInvoices()
    {
        //check
        if (table.getSelectedRowCount() <= 0)
            return;

        try
        {
            //get export directory from system settings
            if( this.bookKeepingSystem == 4 )
        		new MyThreadExportInvoicesAccPac(this).start();
        	else {
				String exportDir = ProxyAppServer.getInstance().getStringSettingValue("FINEXPORTDIRECTORY");
				String exportFile = ProxyAppServer.getInstance().getStringSettingValue("FINEXPORTFILENAME");

				//ask question if file with the same name already exists
				if (ABSUtil.fileExist(exportDir, exportFile) && bookKeepingSystem != 5)
				{
				    if (JOptionPane.showConfirmDialog(this, res.getString("msgFile") + " " +
				                                            exportDir + File.separator + exportFile + " " + res.getString("msgAlready"),
				                                            res.getString("msgExport"),
				                                            JOptionPane.YES_NO_OPTION,
				                                            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				        return;
				    }
				}
				// The dialog gets the selected transactions built by getSelectedARTransactions and
				// the export path read from the settings.
				new ExportToBookkeepingDialog(getParentFrame(), getSelectedARTransactions(), this, exportDir, exportFile);
        	}
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrorInv"));
        }
    }

    /**
     * Export driven by selection criteria. Unlike the no-argument version, it runs even when no
     * row is selected.
     */
    public void actionExportInvoices(SelectionCriteria sc)
    {
        try
        {
            //get export directory from system settings
            if( this.bookKeepingSystem == 4 )
        		new MyThreadExportInvoicesAccPac(this).start();
            else {
            	String exportDir = ProxyAppServer.getInstance().getStringSettingValue("FINEXPORTDIRECTORY");
            	String exportFile = ProxyAppServer.getInstance().getStringSettingValue("FINEXPORTFILENAME");

            	//ask question if file with the same name already exists
            	if (ABSUtil.fileExist(exportDir, exportFile) && bookKeepingSystem != 5)
            	{
            	    if (JOptionPane.showConfirmDialog(this, res.getString("msgFile") + " " +
            	                                            exportDir + File.separator + exportFile + " " + res.getString("msgAlready"),
            	                                            res.getString("msgExport"),
            	                                            JOptionPane.YES_NO_OPTION,
            	                                            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            	        return;
            	    }
            	}

            	ArrayList selectedTrans = null;

            	// Selected IDs are collected only for systems 7, 8, 10 and 11, and only when rows
            	// are selected. In every other case null is passed with the criteria.
            	if(table.getSelectedRowCount() > 0 && (bookKeepingSystem == 7 || bookKeepingSystem == 8 || bookKeepingSystem == 10 || bookKeepingSystem == 11))
            	{
            		selectedTrans = new ArrayList();
            		int[] selectedRows = table.getSelectedRows();

            		for (int i = 0; i < selectedRows.length; i++)
            		{
            			// Selected indices are view rows, and the table can be sorted, so each one
            			// is mapped to a model row first. The first element of the row data is
            			// parsed as the transaction ID.
            			ArrayList rowData = (ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            			ARTransaction trans = new ARTransaction(Long.parseLong( rowData.get(0).toString() ));
            			selectedTrans.add(trans);
            		}
            	}
            	new ExportToBookkeepingDialog(getParentFrame(), selectedTrans, this, exportDir, exportFile, sc);
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrorInv"));
        }
    }

    /**
     * Requires a selection. MyThread shows the progress dialog at once and then calls
     * doProcess(null) off the calling thread.
     */
    public void actionProcessInvoices()
    {
        //check
        if (table.getSelectedRowCount() <= 0)
            return;

        try
        {
            new MyThread(this).start();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrorInv"));
        }
    }

    /**
     * Criteria variant with no selection check. MyThread passes sc to doProcess, which calls
     * processInvoicesAll.
     */
    public void actionProcessInvoices(SelectionCriteria sc)
    {
        try
        {
            new MyThread(this, sc).start();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgErrorInv"));
        }
    }

    /**
     * The wait cursor covers the server call. The cursor is restored and the table reloaded even
     * when nothing was selected or the call failed.
     */
    public void actionResetProcessedFlag()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if(table.getSelectedRowCount() > 0)
        {
            ArrayList selectedTrans = new ArrayList();
            int[] selectedRows = table.getSelectedRows();

            for (int i = 0; i < selectedRows.length; i++)
            {
                ArrayList rowData = (ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                ARTransaction trans = new ARTransaction(Long.parseLong( rowData.get(0).toString() ));
                selectedTrans.add(trans);
            }

            try
            {
                // Errors go to ExceptionHandler.handle, and the rest of the method still runs.
                ProxyAppServer.getInstance().getBillingMgr().resetProcessedFlag(selectedTrans);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

        setCursor(Cursor.getDefaultCursor());
        populate(getCurrentSelectionCriteria());
    }



    public void actionResetExportFlag(SelectionCriteria sc)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ArrayList result;
        try
        {
            // On an exception result becomes null, so no warning is shown and only the reload
            // follows.
            result = ProxyAppServer.getInstance().getBillingMgr().resetExportedFlag(sc);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            result = null;
        }

        setCursor(Cursor.getDefaultCursor());
        boolean giveNotProcessedChilds = false;
        boolean giveNotProcessedConsolidated = false;
        // Each returned Long is classified by sign: positive values set the consolidated warning,
        // zero or negative ones set the child warning. For example, a result of [5, 0] sets both
        // flags.
        if (result!=null && result.size()>0)
        {
            Iterator it = result.iterator();
            while (it.hasNext())
            {
                long l = ((Long) it.next()).longValue();
                if (l>0) giveNotProcessedConsolidated=true;
                else giveNotProcessedChilds=true;
            }
        }

        // Each warning is shown at most once, however many IDs triggered it.
        if (giveNotProcessedConsolidated)
        {
            JOptionPane.showMessageDialog(this,res.getString("warnMsgConsolidate"),res.getString("warning"),JOptionPane.WARNING_MESSAGE );
        }
        if (giveNotProcessedChilds)
        {
            JOptionPane.showMessageDialog(this,res.getString("warnMsgChildInvoices"),res.getString("warning"),JOptionPane.WARNING_MESSAGE );
        }
        populate(getCurrentSelectionCriteria());
    }

    public void actionResetExportFlag()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if(table.getSelectedRowCount() > 0)
        {
            ArrayList selectedTrans = new ArrayList();
            int[] selectedRows = table.getSelectedRows();

            for (int i = 0; i < selectedRows.length; i++)
            {
                ArrayList rowData = (ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                ARTransaction trans = new ARTransaction(Long.parseLong( rowData.get(0).toString() ));
                selectedTrans.add(trans);
            }

            //reset export flag
            ArrayList result = new ArrayList();

            try
            {
                result = ProxyAppServer.getInstance().getBillingMgr().resetExportedFlag(selectedTrans);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
                result = null;
            }

            boolean giveNotProcessedChilds = false;
            boolean giveNotProcessedConsolidated = false;
            if (result!=null && result.size()>0)
            {
                Iterator it = result.iterator();
                while (it.hasNext())
                {
                    long l = ((Long) it.next()).longValue();
                    if (l>0) giveNotProcessedConsolidated=true;
                    else giveNotProcessedChilds=true;
                }
            }

            if (giveNotProcessedConsolidated)
            {
                JOptionPane.showMessageDialog(this,res.getString("warnMsgConsolidate"),res.getString("warning"),JOptionPane.WARNING_MESSAGE );
            }
            if (giveNotProcessedChilds)
            {
                JOptionPane.showMessageDialog(this,res.getString("warnMsgChildInvoices"),res.getString("warning"),JOptionPane.WARNING_MESSAGE );
            }

        }

        setCursor(Cursor.getDefaultCursor());
        populate(getCurrentSelectionCriteria());
    }

    /**
     * Runs updateSC on the result of makeCopy instead of on the caller's criteria object. A null
     * argument leads to fresh criteria inside updateSC.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        SelectionCriteria sc = null;
        if (conditions!=null)
            sc = (SelectionCriteria)conditions.makeCopy();

        addFooter();
        return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(updateSC(sc), ARTransaction.class);
    }

    public void deleteRecord(long lID) throws Exception
    {
        //TODO delete
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // Status 0 opens the editable invoice dialog, and statuses 1 and 2 open the ledger-account
        // view. Any other status returns null.
        if (transactionStatus == 0)
            return new ARTransactionDialog(getAccessLevel(), tableModel);

        if (transactionStatus == 1 || transactionStatus == 2)
            return new ARTransactionLedgerAccDialog(getAccessLevel(), tableModel);

        return null;
    }

    private class ARTransactionDialog extends JDataEntryDialog
    {
        /**
         * This bundle is loaded separately from the outer res, so the dialog does not depend on
         * the table's toolbar having been built.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

        public ARTransactionDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleAR_Invoice"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JARTransaction(this);
        }
    }

    private class ARTransactionLedgerAccDialog extends JDataEntryDialog
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

        public ARTransactionLedgerAccDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleView_Invoice"));
        }

        /**
         * After the superclass changes mode, the title label is set back to the form title chosen
         * in the constructor.
         */
        public void setMode(int dialogMode)
        {
            super.setMode(dialogMode);

            //change dialog title
            titleLabel.setText(getTitleForm());

        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JARTransactionLedgerAccount(this);
        }
    }

    protected IABSTableModel initTableModel()
    {
        return new ARTransactionTableModel();
    }

    protected void configureTable()
    {
        amountRenderer = new AmountCellRenderer();
        // Amounts in column index 1 are drawn with AmountCellRenderer.
        table.setCellRenderer(1, amountRenderer);

        // Initial sort on column 0.
        table.addSortCriteria(0, false, false);
    }

    protected TableColumnModel initTableColumnModel()
    {
        // The view shows model columns in the order 0, 3, 2, 4, 5, 1. Each TableColumn takes a
        // model index and a width in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(5, 200));
        tcm.addColumn(new TableColumn(1, 75));
        return tcm;
    }

    /**
     * Adds the fixed filters to sc, creating it when null, and returns that same object.
     */
    public SelectionCriteria updateSC(SelectionCriteria sc)
    {
        if (sc == null)
            sc = new SelectionCriteria();

        //show only ArTransactions with the current export status
        sc.addCondition("exportStatus", 1, Integer.valueOf(transactionStatus), 9);
        // These two conditions bound the truncated transaction date by dateFrom and dateTo.
        sc.addCondition("ArtransactionDate_trunc", 4, dateFrom, 9);
        sc.addCondition("ArtransactionDate_trunc", 5, dateTo, 9);

        sc.addCondition("DebitCredit", 1, "D", 9); //on debit only
        // Limits the rows to the current business unit, read at query time.
        sc.addCondition("BusinessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        // Restricts the list to ARTransactionType 1.
        sc.addCondition("ARTransactionType", 1, Integer.valueOf(1), 9);

        if (transactionStatus == 2 && bookKeepingSystem == 1) //make not visible the "Child" and consolidated invoices that have been reset
            sc.addCondition("not_child_consolid", 1, "null", 9);

        //add extended selection criteria from parent form
        JABSPresentationObject parent = getParentPresentationObject();
        if (parent != null && parent instanceof JMaintainARInvoices)
        {
            // The parent supplies extra conditions for the current status. Empty or null criteria
            // add nothing.
            SelectionCriteria sc2 = ((JMaintainARInvoices)parent).getExtendedSelectionCriteria(transactionStatus);
            if (sc2 != null && sc2.getConditions()!=null && sc2.getConditions().size() > 0)
            {
                Iterator it = sc2.getConditions().iterator();
                SelectionCriteria.ConditionObject co = null;
                while (it.hasNext())
                {
                    co = (SelectionCriteria.ConditionObject)it.next();
                    // Each condition is appended to the same criteria, next to the fixed filters
                    // above.
                    sc.addCondition(co); //add each condition separately
                }
            }
        }

        return sc;
    }

    /**
     * Process invoices in a separate thread
     */
    private class MyThread extends Thread implements ABSProcessListener
    {
        /**
         * Worker that processes invoices. A null sc means the selected rows are processed, and a
         * non-null sc means every invoice matching it.
         */
        ARTransactionTable transTable;
        SelectionCriteria sc;

        MyThread(ARTransactionTable transTable) throws RemoteException
        {
            this(transTable, null);
        }

        /**
         * Runs on the calling thread before start. It shows the progress dialog, registers this
         * worker as its listener and starts the CallbackThread that feeds the dialog.
         */
        MyThread(ARTransactionTable transTable, SelectionCriteria sc) throws RemoteException
        {
            progressDlg = new JGenerationProgress(res.getString("msgTitleGenerate"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            this.transTable = transTable;
            this.sc = sc;

            // The callback object is keyed by this thread's hash code as a string, and doProcess
            // passes it to the server.
            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void processStarted()
        {}

        /**
         * Closes the dialog and reloads the table so processed rows leave the status 0 list.
         */
        public void processFinished()
        {
            progressDlg.dispose();
            transTable.populate(transTable.getCurrentSelectionCriteria());
        }

        /**
         * Work runs here, off the thread that built the dialog. Cancellation ends the process
         * through the dialog, and it falls back to dispose if endProcess fails.
         */
        public void run()
        {
            try
            {
                doProcess(sc);
            }
            catch (ProcessCancelledException pce)
            {
                try
                {
                    progressDlg.endProcess();
                }
                catch (Exception e)
                {
                    progressDlg.dispose();
                }
            }
            catch (Exception ex)
            {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorInv"));
            }
        }
    }

    /**
     * Returns null, not an empty list, when nothing is selected. Unlike the other loops, it takes
     * each ID from tableModel.getRowID rather than parsing row data.
     */
    public ArrayList getSelectedARTransactions()
    {
        if (table.getSelectedRowCount() <= 0)
            return null;

        int[] selectedRows = table.getSelectedRows();
        ArrayList selectedTrans = new ArrayList(selectedRows.length);

        for (int i = 0; i < selectedRows.length; i++)
        {
            long ID = tableModel.getRowID(table.convertViewRowToModelRow(selectedRows[i]));
            selectedTrans.add(new ARTransaction(ID));
        }
        return selectedTrans;
    }

    /**
     * process on all selected invoices
     */
    public void doProcess() throws Exception
    {
        // Same as doProcess with null criteria: it works on the selected rows.
        doProcess(null);
    }

    /**
     * Process invoices by given selection criteria
     */
    public void doProcess(SelectionCriteria sc) throws Exception
    {
        // With no criteria, the selected rows are processed, and an empty selection does nothing.
        // With criteria, the selection is ignored.
        if (sc==null)
        {
            if (table.getSelectedRowCount() > 0)
            {
                ArrayList selectedTrans = new ArrayList();
                int[] selectedRows = table.getSelectedRows();

                for (int i = 0; i < selectedRows.length; i++)
                {
                    ArrayList rowData = (ArrayList)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                    ARTransaction trans = new ARTransaction(Long.parseLong( rowData.get(0).toString() ));
                    selectedTrans.add(trans);
                }

                // Only status 0 reaches the server. For statuses 1 and 2 the IDs are collected and
                // then dropped.
                if (transactionStatus == 0)
                    ProxyAppServer.getInstance().getBillingMgr().processInvoices(progressDlg.getCallbackObject(), selectedTrans);
            }
        }
        else
        {
            // Also only for status 0, using the callback object of the current progressDlg.
            if (transactionStatus == 0)
                ProxyAppServer.getInstance().getBillingMgr().processInvoicesAll(progressDlg.getCallbackObject(), sc);
        }
    }

    /**
     * Mirrors the enable rules of refreshToolbar: rows must be selected and the access level must
     * be 0, and BNL always disables export.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        boolean enable = (table.getSelectedRowCount() != 0) && (getAccessLevel() == 0);

        if (btnProcessInvoices != null)
            btnProcessInvoices.setEnabled(enable);

        if (btnExportInvoices != null){
        	if ( useBNL  )
	        	btnExportInvoices.setEnabled( false );
	        else	
        		btnExportInvoices.setEnabled(enable);
        }

        if (btnResetExportFlag != null)
            btnResetExportFlag.setEnabled(enable);

        if (btnResetProcessedFlag != null)
            btnResetProcessedFlag.setEnabled(enable);
    }

    /**
     * Reloads the table with the current criteria when a process it listens to finishes.
     */
    public void processFinished()
    {
        populate(getCurrentSelectionCriteria());
    }

    public void processStarted()
    {}

    /**
     * Export invoices to AccPac in a separate thread
     */
    private class MyThreadExportInvoicesAccPac extends Thread implements ABSProcessListener
    {
        ARTransactionTable transTable;

        /**
         * Replaces the shared progressDlg, so doExportAccPac uses this worker's callback object.
         */
        MyThreadExportInvoicesAccPac(ARTransactionTable transTable) throws RemoteException
        {
            progressDlg = new JGenerationProgress( res.getString("Export_to_Bookkeeping"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            this.transTable = transTable;

            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void processStarted()
        {}

        /**
         * Closes the dialog and reloads the table so exported rows move out of the current status.
         */
        public void processFinished()
        {
            progressDlg.dispose();
            transTable.populate(transTable.getCurrentSelectionCriteria());
        }

        public void run()
        {
            try
            {
                doExportAccPac();
            }
            catch (ProcessCancelledException pce)
            {
                try
                {
                    progressDlg.endProcess();
                }
                catch (Exception e)
                {
                    progressDlg.dispose();
                }
            }
            catch (Exception ex)
            {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgErrorInv"));
            }
        }
    }

    /**
     * Sends no row IDs or criteria, only the callback object of the current progress dialog. It
     * therefore must run after a worker constructor has set progressDlg.
     */
    public void doExportAccPac() throws Exception
    {
        ProxyAppServer.getInstance().getBillingMgr().exportAccPac(progressDlg.getCallbackObject());
    }
}
