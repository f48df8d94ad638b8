/*
 * Lists settled credit card transactions in a table panel, filtered by a required date range and,
 * optionally, by a range of customer numbers chosen in a two-row header. Changing either date,
 * either customer field or the All checkbox calls populate. getCollection turns those filters into
 * selection criteria and fetches matching CreditCardTransaction objects from the billing manager,
 * or returns null when the filters are incomplete or inconsistent. Table selection keeps
 * selectedRows up to date, and the View, Print receipt and Refund buttons read that list. Refund
 * first checks that AR transaction types for usages 2 and 3 exist, then opens a refund dialog and
 * reloads; Print receipt stores the selected transaction IDs as report parameters and shows a
 * receipt report preview.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CreditCardTransaction;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.billing.CreditCardTransactionsTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel listens to its own table's selection; configureTable registers it, and valueChanged
 * then drives button states and selectedRows.
 */
public class CreditCardTransactionsSettledTable extends JABSTablePanel implements ListSelectionListener
{
    ABSResourceBundle res;

    JLabel lblFromDate;
    JLabel lblToDate;

    JLabel lblCustomer;
    JLabel lblToCustomer;
    JLabel lblAll;

    JABSCustomerSearchField srfCustomer;
    JABSCustomerSearchField srfToCustomer;

    JABSCheckBox cbAllCustomers;

    JABSDateField dfFromDate;
    JABSDateField dfToDate;

    JABSButton btnPrintReceipt;
    JABSButton btnRefund;

    /**
     * Holds the CreditCardTransaction objects behind the currently selected rows, rebuilt on every
     * selection change; it stays null until the first selection event, which
     * actionRefundTransaction checks for.
     */
    ArrayList selectedRows;
    protected AbstractAction actionPrintReceipt = null;
    protected AbstractAction actionRefund = null;

    /**
     * Replaced with a fresh dialog on each refund, so no state carries over between refunds.
     */
    private RefundCreditCardTransactionDialog refundCreditCardTransactionDlg;

    /**
     * Passed on to the refund dialog; the one-argument constructor supplies
     * "CreditCardTransaction".
     */
    private String dialogName;

    public CreditCardTransactionsSettledTable(JABSPresentationObject parent)
    {
        this(parent, "CreditCardTransaction");
    }

    public CreditCardTransactionsSettledTable(JABSPresentationObject parent, String dialogName)
    {
        super(false, 114);
        setTitle(res.getString("titleSettled_Credit_Card"));
        setParentPresentationObject(parent);
        setOneFaddingLabel();

        this.dialogName = dialogName;
        // The inherited modify button is reused as a read-only View button: its icon, text and
        // tooltip are swapped, and the text is shown on the toolbar only when the global setting
        // asks for it.
        if (btnModify != null)
        {
            ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");

            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
            btnModify.setText(resButtons.getString("btnView"));
            btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
            if (ABSSettings.isShowToolbarText()) btnModify.setABSText();
        }
    }

    /**
     * Method used to configure various parameters of the table.
     * Gateway type 1 allows only a single selected row.
     */
    protected void configureTable()
    {
        // Any failure to read the gateway setting is only logged and falls back to 0, which gives
        // multiple interval selection.
        int creditcardgatewayType = 0;
        try
        {
            creditcardgatewayType = ProxyAppServer.getInstance().getIntegerSettingValue("CREDITCARDGATEWAY");
        } catch (Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            creditcardgatewayType = 0;
        }
        if(creditcardgatewayType == 1){
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        // The table is sorted by the criteria added below, so view rows differ from model rows;
        // valueChanged converts each one before reading the model.
        table.getSelectionModel().addListSelectionListener(this);
        table.addSortCriteria(0, false, false);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // A new list is built on each event instead of being updated, so rows that are deselected
        // drop out and nothing is counted twice.
        selectedRows = new ArrayList();

        //get the array with the selected rows into a list
        int[] selected = table.getSelectedRows();
        for( int i =0; i<selected.length; i++)
        {
            CreditCardTransaction obj = (CreditCardTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
            // Null objects are skipped, so selectedRows can be shorter than the selected index
            // array; Refund uses the list size while View and Print use the raw count.
            if (obj != null) selectedRows.add(obj);
        }

        // View and Print receipt need exactly one selected row, so selecting two rows disables
        // both, even if the gateway setting allows multiple selection.
        btnModify.setEnabled(selected.length == 1);

        btnPrintReceipt.setEnabled(selected.length == 1);

        if(btnRefund != null){
            btnRefund.setEnabled((selectedRows.size() >= 1) && (getAccessLevel() == 0));
        }
    }

    /**
     * Refreshes the toolbar; the refund button is enabled only
     * with access level 0 and when the grid contains rows.
     */
    protected void refreshToolbar(){
        super.refreshToolbar();
        boolean fullAccess = getAccessLevel() == 0;
        // Unlike valueChanged, this enables Refund whenever the grid has rows and access level is
        // 0, even with nothing selected; actionRefundTransaction then does nothing beyond its
        // setup checks if selectedRows is null or empty.
        boolean gridFilled = tableModel.getRowCount() != 0;
        if(btnRefund != null){
            btnRefund.setEnabled(fullAccess && gridFilled);
        }
    }

    protected void createHeaderPanel()
    {
        // The resource bundle is loaded here because the header labels, the date listeners'
        // messages and later methods all read res.
        res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ABSGridBagPanel myHeaderPanel = new ABSGridBagPanel();
        headerPanel.add(myHeaderPanel);

        lblAll = new JLabel(res.getString("txtAll"));

        cbAllCustomers = new JABSCheckBox();
        // All customers starts checked, so the customer search fields start disabled and the first
        // load is limited only by dates.
        cbAllCustomers.setSelected(true);
        cbAllCustomers.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent ev) {
                        actionAllCustomers();
                  }
        });

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setSearchForDebtor(true);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // reload table when customer changed
        srfCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Selecting a customer reloads right away; until both customer fields hold a
                // value, getCollection returns null instead of querying.
                populate();
            }
        });
        lblCustomer.setLabelFor(srfCustomer);
        srfCustomer.setEnabled(false);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setSearchForDebtor(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // reload table when customer changed
        srfToCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                populate();
            }
        });
        srfToCustomer.setEnabled(false);

        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        // reload table when the date changed
        dfFromDate.addDateChangeListener(new DateChangeListener()
        {
            public void dateChanged(DateChangeEvent e)
            {
                // A reload needs both dates; Date.after is strict, so equal dates are accepted,
                // while a From date of the 10th with a To date of the 5th shows a message and
                // keeps the old rows.
                if ((dfFromDate.getDate() != null) && (dfToDate.getDate() != null))
                {
                    if (dfFromDate.getDate().after(dfToDate.getDate()))
                    {
                        JOptionPane.showMessageDialog(dfToDate.getParent(), res.getString("msgTo_date_OF_COURSE"));
                        return;
                    }
                    populate();
                }
                else JOptionPane.showMessageDialog(dfToDate.getParent(), res.getString("msgBoth_dates_should_be"));
            }
        });

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToDate_Text"));
        dfToDate = new JABSDateField();
            // reload table when the date changed
        dfToDate.addDateChangeListener(new DateChangeListener()
        {
            public void dateChanged(DateChangeEvent e)
            {
                // Same check as the From date listener, so editing either end of the range
                // validates the pair before populate runs.
                if ((dfFromDate.getDate() != null) && (dfToDate.getDate() != null))
                {
                    if (dfFromDate.getDate().after(dfToDate.getDate()))
                    {
                        JOptionPane.showMessageDialog(dfToDate.getParent(), res.getString("msgTo_date_OF_COURSE"));
                        return;
                    }
                populate();
                }
                else JOptionPane.showMessageDialog(dfToDate.getParent(), res.getString("msgBoth_dates_should_be"));
            }
        });

        // indexRow++ is post-increment: the All label still goes on row 0 and the date controls
        // then go on row 1.
        int indexRow = 0;

        myHeaderPanel.addComponent(lblCustomer, indexRow, 1);
        myHeaderPanel.addComponent(srfCustomer, indexRow, 2, 2, 1);
        myHeaderPanel.addComponent(lblToCustomer, indexRow, 5);
        myHeaderPanel.addComponent(srfToCustomer, indexRow, 6, 2, 1);
        myHeaderPanel.addComponent(cbAllCustomers, indexRow, 8, 1, 1);
        myHeaderPanel.addComponent(lblAll, indexRow++, 9, 1, 1);
        // second row: date range
        myHeaderPanel.addComponent(lblFromDate, indexRow, 1);
        myHeaderPanel.addComponent(dfFromDate, indexRow, 2, 1, 1);
        myHeaderPanel.addComponent(lblToDate, indexRow, 5);
        myHeaderPanel.addComponent(dfToDate, indexRow++, 6, 2, 1);

      }
    
    public void actionAllCustomers()
    {
        // Unchecking All only enables the customer fields and does not reload; the reload happens
        // when a customer is picked.
        srfCustomer.setEnabled(!cbAllCustomers.isSelected());
        srfToCustomer.setEnabled(!cbAllCustomers.isSelected());

        if (cbAllCustomers.isSelected())
        {
            // Clearing both customers when All is checked keeps stale customer values from being
            // reused if the box is unchecked again.
            srfCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
            populate();
        }
    }

    protected ArrayList getButtonsToolBarSpecial()
    {
        // res may still be null when the toolbar is built, so it is loaded on demand here as well.
        if (res == null) res = ABSResourceBundle.getBundle("CreditCardTransaction_Res");

        ArrayList listToolBar = new ArrayList();

        btnPrintReceipt = new JABSButton(true);
        btnPrintReceipt.setText(res.getString("btnPrintReceipt_Text"));
        btnPrintReceipt.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));

        actionPrintReceipt = new PrintReceiptAction();
        linkActionToButton(actionPrintReceipt, btnPrintReceipt, KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true));
        listToolBar.add(btnPrintReceipt);
        // Print receipt starts disabled and is enabled only by valueChanged when exactly one row
        // is selected.
        btnPrintReceipt.setEnabled(false);


        btnRefund = new JABSButton(true);
        btnRefund.setText(res.getString("titleRefund_Transactions"));
        btnRefund.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));

        // Refund is bound to the Delete key; its enabled state is set by refreshToolbar and
        // valueChanged instead of here.
        actionRefund = new RefundAction();
        linkActionToButton(actionRefund, btnRefund, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true));
        listToolBar.add(btnRefund);

        return listToolBar;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog is given the same table model and the panel's access level.
        return new CreditCardTransactionsDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new CreditCardTransactionsTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        // Each TableColumn takes a model column index and a preferred width, so the view shows
        // seven model columns in this order.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(25, 100));
        tcm.addColumn(new TableColumn(22, 100));
        tcm.addColumn(new TableColumn(23, 80));
        tcm.addColumn(new TableColumn(21, 100));
        tcm.addColumn(new TableColumn(20, 120));
        tcm.addColumn(new TableColumn(15, 100));
        tcm.addColumn(new TableColumn(3, 80));
        return tcm;
    }

    /**
     * Returns the settled credit card transactions within the selected date range
     * and, unless all customers are selected, within the selected customer range.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {

        // Both dates are required; without either one the method returns null without querying the
        // server.
        if ((dfFromDate.getSQLDate() != null)&&(dfToDate.getSQLDate() != null))
        {
            if (!cbAllCustomers.isSelected() && ((srfCustomer.getSelectedCustomer() == null) || (srfToCustomer.getSelectedCustomer() == null))) return null;
            // The customer range must run from the lower customer number to the higher one; for
            // example, From customer 500 with To customer 200 shows a message, clears both fields
            // and returns null.
            if (!cbAllCustomers.isSelected() && srfCustomer.getSelectedCustomer().getNumber() > srfToCustomer.getSelectedCustomer().getNumber())
            {
                JOptionPane.showMessageDialog(null, res.getString("msgCustomerOrderWrong"));
                srfCustomer.setPersistentObject(null);
                srfToCustomer.setPersistentObject(null);
                return null;
            }
            // Conditions from an earlier call are removed before new ones are added, so repeated
            // reloads with the same criteria object do not pile up duplicate or conflicting
            // settled, customer or date filters.
            if (sc == null) sc = new SelectionCriteria();
            while (sc.getConditionForField("settled") != null) sc.removeCondition(sc.getConditionForField("settled"));
            while (sc.getConditionForField("customerNumber") != null) sc.removeCondition(sc.getConditionForField("customerNumber"));
            sc.addCondition("settled", 1, "", 9);

            if (!cbAllCustomers.isSelected())
            {
                // The From customer number is added with code 4 and the To number with code 5, the
                // same pair used below for the date range.
                sc.addCondition("customerNumber", 4, srfCustomer.getSelectedCustomer().getNumber(), 9);
                sc.addCondition("customerNumber", 5, srfToCustomer.getSelectedCustomer().getNumber(), 9);
            }
            while (sc.getConditionForField("transactiondate") != null) sc.removeCondition(sc.getConditionForField("transactiondate"));
            sc.addCondition("transactiondate", 4, dfFromDate.getSQLDate(), 9);
            sc.addCondition("transactiondate", 5, dfToDate.getSQLDate(), 9);

            // The server query runs only after every check above passes, filtered by the settled
            // condition plus the date range and, when All is unchecked, the customer range.
            return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, CreditCardTransaction.class);
        } else
            return null;

    }

    public void deleteRecord(long id)
    {
    }

    protected class RefundAction extends AbstractAction
    {

        /**
         * Any exception from the refund flow is shown in a dialog instead of propagating out of
         * the Swing event handler.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                actionRefundTransaction();
            } catch (Exception ex)
            {
                ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            }
        }
    }//end class RefundAction extends AbstractAction


    protected class PrintReceiptAction extends AbstractAction
    {

        /**
         * Exceptions from printing are reported in a dialog over the parent frame.
         */
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                actionPrintReceipt();
            } catch (Exception ex)
            {
                ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
            }
        }
    }//end class PrintReceiptAction extends AbstractAction

    protected void actionRefundTransaction()
    {
        // A wait cursor is set first, so each early return below must restore the default cursor
        // itself.
        getParentFrame().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));

        // both AR transaction types used by a refund (usages 2 and 3) must be set up
        ARTransactionType arTransType = null;
        try
        {
            // A lookup failure is handled and leaves arTransType null, which then shows the setup
            // message and stops.
            arTransType = ProxyAppServer.getInstance().getBillingMgr().getARTransactionTypeForUsage(2, false);
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        if(arTransType == null){
            getParentFrame().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, res.getString("msgSetUpARTransTypeForRefund"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        };
        try
        {
           // The variable is reused for the second usage, so a null here is caught even when usage
           // 2 was found.
           arTransType  = ProxyAppServer.getInstance().getBillingMgr().getARTransactionTypeForUsage(3, false);
        } catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        if(arTransType == null){
            getParentFrame().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(this, res.getString("msgSetUpARTransTypeForRefund"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        };

        // The refund dialog works on selectedRows; with no selection nothing is refunded, but the
        // cursor is still reset at the end.
        if (selectedRows != null && selectedRows.size() >= 1)
        {
            try
            {
                if (refundCreditCardTransactionDlg != null) refundCreditCardTransactionDlg = null;
    
                // A separate CreditCardTransactionsTable is created only to call
                // checkAccountSettingPerBU, and its result is passed to the refund dialog together
                // with the selected transactions and dialogName.
                refundCreditCardTransactionDlg = new RefundCreditCardTransactionDialog(getParentFrame(), selectedRows, (new CreditCardTransactionsTable(this.getParentPresentationObject())).checkAccountSettingPerBU(), dialogName);
                refundCreditCardTransactionDlg.setTitle(res.getString("titleRefundCreditCardTransactions"));
                refundCreditCardTransactionDlg.setVisible(true);

                // populate is called once setVisible returns, to reload the list after the refund
                // dialog has run.
                populate(); //--refresh the window
            } catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }

        // Reached after a refund attempt or when nothing is selected, including after a handled
        // exception, so the wait cursor does not stay.
        getParentFrame().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }


    protected void actionPrintReceipt()
    {
        try
        {
            // The report gets its data through one report run ID instead of separate parameters:
            // each selected transaction ID is stored server side, and only the returned run ID is
            // passed to the report.
            ReportEngineNew ren = new ReportEngineNew("CreditCardReceipt.rpt");
            ArrayList parameters = new ArrayList();

            ReportParam rp = null;
            boolean atLeastOne = false;
            // One ReportParam is built per selected transaction, keyed by its ID; since Print is
            // enabled only for a single selection, there is usually one parameter.
            for (Iterator it = selectedRows.iterator(); it.hasNext();)
            {
                CreditCardTransaction cct = (CreditCardTransaction)(it.next());
                rp = new ReportParam( cct.getID() );
                
                String text = "";
                String displayText = "";
                
                if ( text != null && text.length() > 4)
                {
                    displayText = text.substring(text.length() - 4, text.length());
                    rp.setStringValue(displayText);
                }
                
                
                
                parameters.add( rp );
                atLeastOne = true;
            }

            // With an empty selection no report run is created and no preview opens.
            if ( atLeastOne )
            {
                // createReportParams stores the list and returns the run ID that the report's
                // PARAM_REPORT_RUN_ID parameter uses to find it.
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                PrintingEngineManager.getInstance().printPreview(ren);
            }
        } catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
        }
    }


}
