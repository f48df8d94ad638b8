/*
 * Lists purchase orders in a Swing table where several rows can be selected, and lets the user
 * cancel or print the selected orders. The toolbar's delete button is relabelled and rewired to
 * actionCancelPurchaseOrders, which checks every selected order, asks for confirmation, cancels
 * them through the garment manager and then refreshes the grid. Each selection change calls
 * refreshButtons, so the cancel button is enabled only at access level 0 with at least one row
 * selected. Printing stores the chosen order IDs on the server under a report run ID, which the
 * report preview reads. Flags set once at construction from the database code change which print
 * questions are asked.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.PurchaseOrdersStatusControlTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * PurchaseOrdersStatusControlTable
 */
public class PurchaseOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
    /**
     * Set only through setStockroom and stays null until then; getHeaderForPrint prints its code
     * and name.
     */
    StockRoom stockroom;

    /**
     * Parent presentation object
     */
    JABSPresentationObject parentPresentationObject;

    /**
     * True when the database code matches the AMM customer code; actionPrintPurchaseOrder then
     * also offers a separate work order report.
     */
    private boolean isAMM = false;
    /**
     * True when the database code matches the LTS customer code; actionPrintPurchaseOrder then
     * skips the work order question.
     */
    private boolean isLTS = false;
    /**
     * True when the current plant has the module named ADVANCEDPURCHASING, and false if that
     * lookup fails.
     */
    protected boolean hasADVANCEDPURCHASING;

    public PurchaseOrdersStatusControlTable()
    {
        super(false, 118);

        // Several rows may be selected; the listener below runs valueChanged, and so
        // refreshButtons, on each selection change.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);

        setTitle(res.getString("titlePurchaseOrderStatusControl"));

        // The inherited delete button becomes the cancel button: its default actionDelete listener
        // is removed, so deleteRecord is never reached from here and clicks go to
        // actionCancelPurchaseOrders instead.
        btnDelete.setText(res.getString("btnCancel"));
        if (ABSSettings.isShowToolbarText())
            btnDelete.setABSText();
        btnDelete.removeActionListener(actionDelete);
        btnDelete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancelPurchaseOrders();
            }
        });

        // Runs after the UI is set up, so a lookup error reported by the handler happens on an
        // already built panel.
        initializeSystemSettingsAndModules();
    }

    // -----------------------------------------------------------------------

    /**
     * checks for system settings an modules
     */
    private void initializeSystemSettingsAndModules()
    {
        // Each check has its own try block, so a failed lookup leaves only that flag at false and
        // the later checks still run.
        try
        {
            isAMM =  CustomerCode.AMM.getCode().
                equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        try
        {
            isLTS =  CustomerCode.LTS.getCode().
                equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        // Reset before the lookup so a failure leaves the module flag false.
        hasADVANCEDPURCHASING = false;
        try
        {
          hasADVANCEDPURCHASING =
            ProxyAppServer.getInstance().
                hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                               "ADVANCEDPURCHASING");
        }
        catch (Exception ex)
        {
          ExceptionHandler.handle(ex);
        }
    }

  /**
   * Keeps the parent in this class's field and also hands it to the inherited setter.
   */
  public void setParent(JABSPresentationObject parentPresentationObject) {
    this.parentPresentationObject = parentPresentationObject;
    this.setParentPresentationObject(parentPresentationObject);
  }

    /**
     * Notifies this listener that the value of the selection in the table has changed.
     * Here it's used to maintain button states.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        refreshButtons();
    }


    /**
     * Refreshes the buttons in the toolbar
     */
    public void refreshButtons()
    {
        // Only access level 0 counts as full access; any other level disables cancelling.
        boolean fullAccess =
            (PurchaseOrdersStatusControlTable.this.getAccessLevel() == 0 ? true : false);

        btnDelete.setEnabled(fullAccess && table.getSelectedRowCount() > 0);

    }
    // ---------------------------------------------------------------------------
    /**
     * Create data entry dlg(must be implemented)
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // Uses the subclass below so that the grid is refreshed after the dialog's completed-lines
        // check succeeds.
        return new MyPurchaseOrderDialog(getAccessLevel(), tableModel);
    }

    /**
     * Not used; the delete button cancels purchase orders instead
     */
    public void deleteRecord(long id) throws Exception
    {

    }

    /**
     * Initialize the underlying table model(must be implemented)
     */
    protected IABSTableModel initTableModel()
    {
        return new PurchaseOrdersStatusControlTableModel();
    }

    /**
     * Initialize the table column model(must be implemented)
     */
    protected TableColumnModel initTableColumnModel()
    {
        // Each TableColumn maps a model column index to a view column with a preferred width, and
        // the order of the calls is the display order: model column 29 shows second, right after
        // 0, and model column 57 comes last at width 200.
        TableColumnModel tcm =  new DefaultTableColumnModel();
        tcm.addColumn(
            new TableColumn(0, 100));
        tcm.addColumn(
            new TableColumn(29, 100));
        tcm.addColumn(
            new TableColumn(1, 100));
        tcm.addColumn(
            new TableColumn(2, 100));
        tcm.addColumn(
            new TableColumn(3, 100));
        tcm.addColumn(
            new TableColumn(4, 100));
        tcm.addColumn(
            new TableColumn(5, 100));
        tcm.addColumn(
            new TableColumn(6, 100));
        tcm.addColumn(
            new TableColumn(7, 100));
        tcm.addColumn(
            new TableColumn(8, 100));
        tcm.addColumn(
            new TableColumn(9, 100));
        tcm.addColumn(
            new TableColumn(57, 200));

        return tcm;
    }

    /**
     * Returns a list of ABSPrintGridHeaderRow object for printing(must be implemented)
     */
    public ArrayList getHeaderForPrint()
    {
        ArrayList header = new ArrayList();
        header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"), stockroom.getCode(), stockroom.getName()));

        return header;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return null;
    }

    /**
     * gets the value of the stockroom field,
     * identifying the current Stockroom
     * @return the value of the stockroom field,
     * identifying the current Stockroom
     */
    public StockRoom getStockroom() {
        return stockroom;
    }

    /**
     * sets the value of the stockroom field,
     * identifying the current Stockroom
     * @param stockroom the Stockroom to be set
     */
    public void setStockroom(StockRoom stockroom) {
        this.stockroom = stockroom;
    }

    // -----------------------------------------------------------------------

    /**
     * PurchaseOrderDialog opens and populates a PurchaseOrderHeader object allowing to view and edit it
     */
    class MyPurchaseOrderDialog extends PurchaseOrderDialog
    {
        /**
         * Same dialog as its parent but opened at a fixed 875 by 700 size.
         */
        MyPurchaseOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            super.setSize(875, 700);
        }

        /**
         * When the parent check returns true, the enclosing table's grid is reloaded before the
         * true result is passed back; false is returned without a refresh.
         */
        public boolean checkCompletedLines(PurchaseOrderHeader po) throws Exception
        {
            if (super.checkCompletedLines(po))
            {
                PurchaseOrdersStatusControlTable.this.actionRefreshGrid();
                return true;
            }

            return false;
        }
    }

/**
 * @param excludePOForMail - excludes POs with send method by e-mail
 */
public void actionPrintPurchaseOrder(boolean excludePOforVFast, boolean excludePOForMail, int action)
{
    // Nothing selected means nothing to print.
    if (table.getSelectedRowCount() == 0)
        return;

    try
    {
        int[] selectedRows = table.getSelectedRows();
        ArrayList parameters = new ArrayList();
        ArrayList allPOs = new ArrayList();
        ReportParam rp = null;
       
        // Selected view rows are converted to model rows so sorting does not pick the wrong order.
        for (int i=0; i<selectedRows.length; i++)
        {
            PurchaseOrderHeader po = (PurchaseOrderHeader)
                tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            boolean bOk = true;
            // Orders are skipped by their supplier's send method code: 4 when excludePOforVFast is
            // set, 2 when excludePOForMail is set, and 5 whenever the action is not
            // ACTION_PRINT_PURCHASE_ORDER.
            if (excludePOforVFast && po.getSupplier().getSendPurchaseOrder() ==
                 4)
                 bOk = false;
            if (excludePOForMail && po.getSupplier().getSendPurchaseOrder() ==
                 2)
                 bOk = false;
            if (po.getSupplier().getSendPurchaseOrder() == 5 && action != ACTION_PRINT_PURCHASE_ORDER)
                 bOk = false;
            if (bOk)
            {
                // The sequence number is the selection position plus one, so skipped rows leave
                // gaps: if only the first and third selected rows pass, they get 1 and 3.
                rp = new ReportParam(po.getID(), i+1);
                parameters.add(rp);
                allPOs.add(Long.valueOf(po.getID()));
            }
        }

        // If the filters removed every order, nothing is printed and no questions are asked.
        if (parameters == null || parameters.isEmpty())
            return;

        boolean printWorkOrders = false;
        try
        {
            // Asks the server whether any of the kept orders have work orders; on failure the
            // error is handled and the flag stays false.
            printWorkOrders = ProxyAppServer.getInstance().getContractMgr().
                existsWOsForPurchaseOrderHeaders(allPOs);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        boolean printWOwithPO = false;
        // For LTS the server's answer is used as is, without asking the user; for others the
        // user's answer replaces it. AMM users get the second question even if they answered no to
        // the first.
        if (printWorkOrders && !isLTS)
        {
            int ret = JOptionPane.showConfirmDialog(this, res.getString("msgPrintWorkOrders"),
                res.getString("Question"), JOptionPane.YES_NO_OPTION);
            printWorkOrders = ret == JOptionPane.YES_OPTION;
            if (isAMM)
            {
                ret = JOptionPane.showConfirmDialog(this, res.getString("msgPrintWOwithPO"),
                    res.getString("Question"), JOptionPane.YES_NO_OPTION);
                printWOwithPO = ret == JOptionPane.YES_OPTION;
            }
        }

        ReportEngineNew ren = new ReportEngineNew("PurchaseOrder.rpt");

        Language language = null;
        // The user's language is used when it translates descriptions, otherwise the plant's
        // language; it is then reloaded by ID so its code can be passed to the report.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                    language.getID(), Language.class);
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
        ren.setParameter("{?PARAM_SHOW_WORKORDER}", String.valueOf(printWorkOrders));

        // The parameter list is stored on the server, and the returned run ID is the only link the
        // report has to the selected orders.
        long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

        PrintingEngineManager.getInstance().printPreview(ren);

        if (printWOwithPO)
        {
            // The second report runs only after the order preview call returns and reuses the
            // language loaded above.
            ren = new ReportEngineNew("WorkOrder.rpt");
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                        language.getID(), Language.class);
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            Iterator it = allPOs.iterator();
            // The list is reused, so it is cleared before the work order parameters are added.
            parameters.clear();
            int idx = 1;
            while(it.hasNext())
            {
                Long poID = (Long) it.next();
                ArrayList allWOs = ProxyAppServer.getInstance().getContractMgr().
                    getWorkOrderIDsPerPurchaseOrderIDs(poID);
                Iterator it2 = allWOs.iterator();
                while(it2.hasNext())
                {
                    Long woID = (Long) it2.next();
                    // idx runs across all orders, so for one order with two work orders followed
                    // by one with a single work order the numbers are 1, 2, 3; each entry also
                    // carries its order ID.
                    parameters.add(new ReportParam(woID.longValue(), idx++, poID.longValue()));
                }

            }
            reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            PrintingEngineManager.getInstance().printPreview(ren);
        }
    }
    catch (Exception e)
    {
        // Any failure in the flow is handled here; a preview already shown is not undone.
        ExceptionHandler.handle(e);
    }
}

/**
 * Validates every selected order before cancelling any: one order with status code 30 stops the
 * whole action, and linked SDO checks can block it. Only then does it ask for confirmation and
 * cancel all selected IDs in one server call.
 */
public void actionCancelPurchaseOrders()
{
  ArrayList selectedRows = new ArrayList();

  int[] selected = table.getSelectedRows();
  boolean foundSendOrConfirmed = false;
  ArrayList sdoIDs = new ArrayList();
  // Collects SDO numbers still new or waiting for approval, as a comma-separated text such as
  // "101, 205" for the message.
  String foundIntPONewOrApproval = "";
  long statusNewID = -1;
  long statusWaitingApprovalID = -1;
  try
    {
        // Looks up the status IDs for codes 10 and 05 of the WO status set; if this fails both
        // stay -1 and no SDO status matches them.
        statusNewID = ProxyAppServer.getInstance().getAppServerMgr()
            .getStatusID("WO", "10",
                         Locale.getDefault());
        statusWaitingApprovalID = ProxyAppServer.getInstance().getAppServerMgr()
            .getStatusID("WO", "05",
                          Locale.getDefault());
    }
    catch(Exception e1)
    {
        ExceptionHandler.handle(e1);
    }

  for(int i=0; i<selected.length; i++)
  {
    PurchaseOrderHeader po = (PurchaseOrderHeader)tableModel.getObjectAt(
        table.convertViewRowToModelRow(selected[i]));
    // An order with status code 30 aborts the cancel at once with a message, before any server
    // call.
    if (po != null
        && po.getStatus().getCode().equals("30"))
    {
      JOptionPane.showMessageDialog(this, res.getString("msgCancelPOInProgress") + "\n\t" +
                                    res.getString("msgCancelPOInProgress2"));
      return;
    }
    // Status codes 20 or 25 switch the later confirmation to the stronger message.
    if (po != null
        && (po.getStatus().getCode().equals("20")
            || po.getStatus().getCode().equals("25")))
      foundSendOrConfirmed = true;

    if (po != null && po.getSDONumber() > 0 &&
        (po.getSDOStatus().getID() == statusNewID ||
         po.getSDOStatus().getID() == statusWaitingApprovalID))
        foundIntPONewOrApproval = foundIntPONewOrApproval +
          (foundIntPONewOrApproval.isEmpty() ? po.getSDONumber() + "" : ", " + po.getSDONumber());

    if (po != null && po.getSDONumber() > 0)
        sdoIDs.add(Long.valueOf(po.getSDONumber()));
    selectedRows.add(Long.valueOf(po.getID()));
  }
  try
  {
    // The server check on the linked SDOs runs first and blocks the cancel when it returns true;
    // the list of new or waiting SDOs is reported only when that check passes. A server error also
    // aborts.
    if (sdoIDs.size() > 0 && ProxyAppServer.getInstance().getGarmentMgr().
        checkPurchaseOrderForCancel(sdoIDs))
    {
        JOptionPane.showMessageDialog(this, res.getString("msgCheckLingedSDO"));
        return;
    }
    else if (! foundIntPONewOrApproval.isEmpty())
    {
        JOptionPane.showMessageDialog(this, res.getString("msgIntPOALredyGenerated") + " " + foundIntPONewOrApproval);
        return;
    }
  }
  catch (Exception e)
  {
    ExceptionHandler.handle(e);
    return;
  }
  if (foundSendOrConfirmed)
  {
    int ret = JOptionPane.showConfirmDialog(this, res.getString("msgPOSendOrConfirmed"),
                                            res.getString("Question"), JOptionPane.YES_NO_OPTION);
    // JOptionPane.OK_OPTION has the same value as YES_OPTION, so only a yes answer continues.
    if (ret != JOptionPane.OK_OPTION)
      return;
  }
  else
  {
    int ret = JOptionPane.showConfirmDialog(this, res.getString("msgSureCancel"),
                                            res.getString("Question"), JOptionPane.YES_NO_OPTION);
    if (ret != JOptionPane.OK_OPTION)
      return;
  }

  try
  {
    // All selected IDs are cancelled in one call and the grid is reloaded; a failure is shown in a
    // dialog and the grid is left as it was.
    ProxyAppServer.getInstance().getGarmentMgr().cancelPurchaseOrders(selectedRows);
    actionRefreshGrid();
  }
  catch (Exception e)
  {
    ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_cancel"));
  }
}

/**
 * Action codes passed to actionPrintPurchaseOrder; only ACTION_PRINT_PURCHASE_ORDER is compared in
 * this class.
 */
public static final int ACTION_PRINT_PURCHASE_ORDER = 1;
public static final int ACTION_SEND_PURCHASE_ORDER = 2;
public static final int ACTION_RESEND_PURCHASE_ORDER = 3;
private static final String EMPTY_SPACE = " ";
/**
 * Gets the button text associated with the action
 * @return send if not po selected or po status is new and resend otherwise
 */
protected String getSendText()
{
    int[] currentSelectedRows = table.getSelectedRows();
    if (currentSelectedRows.length <= 0)
    {
        return res.getString("btnSendPurchaseOrder_Text");
    }
    int sendType = -1;
    int electronicDataTransfer = -1;
    StringBuilder msgForStatus = new StringBuilder(res.getString("btnReSendPurchaseOrder_Text"));
    msgForStatus.append(EMPTY_SPACE);
    for (int i=0; i<currentSelectedRows.length; i++)
    {
        PurchaseOrderHeader po = (PurchaseOrderHeader)
            tableModel.getObjectAt(table.convertViewRowToModelRow(currentSelectedRows[i]));
        if (po == null || po.getStatus() == null)
        {
            return msgForStatus.toString();
        }
        if (po.getStatus().getCode().equals("10") )
        {
            msgForStatus = new StringBuilder(res.getString("btnSendPurchaseOrder_Text"));
            msgForStatus.append(EMPTY_SPACE);
        }

        if ((sendType != -1 && electronicDataTransfer != -1) || po.getSupplier() == null)
        {
            if (po.getSupplier() != null && sendType != po.getSupplier().getSendPurchaseOrder() && electronicDataTransfer != po.getSupplier().getElectronicDataTransfer())
            {
                return msgForStatus.toString();
            }
        }
        else
        {
            sendType = po.getSupplier().getSendPurchaseOrder();
            electronicDataTransfer = po.getSupplier().getElectronicDataTransfer();
        }

    }
    if (sendType == 0)
    {
        msgForStatus.append(res.getString("rbByMail"));
        return appendTextElectronicDataTransfer(electronicDataTransfer, msgForStatus).toString();
    }
    else if (sendType == 1)
    {
        msgForStatus.append(res.getString("rbFax"));
        return appendTextElectronicDataTransfer(electronicDataTransfer, msgForStatus).toString();
    }
    else if (sendType == 2)
    {
        msgForStatus.append(res.getString("rbEmail"));
        return appendTextElectronicDataTransfer(electronicDataTransfer, msgForStatus).toString();
    }
    else if (sendType == 5)
    {
        if (electronicDataTransfer == 1)
            msgForStatus.append(res.getString("rbFile"));
        else if (electronicDataTransfer == 2)
            msgForStatus.append(res.getString("rbEDI"));
    }
    return msgForStatus.toString();
}

/**
 * Adds " and File" for code 1 or " and EDI" for code 2, and leaves other codes unchanged; it
 * changes the given builder and returns that same builder.
 */
private StringBuilder appendTextElectronicDataTransfer(int electronicDataTransfer, StringBuilder msgForStatus)
{
    if (electronicDataTransfer == 1)
    {
        msgForStatus.append(EMPTY_SPACE);
        msgForStatus.append(res.getString("rbAnd"));
        msgForStatus.append(EMPTY_SPACE);
        msgForStatus.append(res.getString("rbFile"));
    }
    else if (electronicDataTransfer == 2)
    {
        msgForStatus.append(EMPTY_SPACE);
        msgForStatus.append(res.getString("rbAnd"));
        msgForStatus.append(EMPTY_SPACE);
        msgForStatus.append(res.getString("rbEDI"));
    }
    return msgForStatus;
}
    /**
     * Cells whose column class is Color are drawn with the swatch renderer below.
     */
    protected void configureTable()
    {
      table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
    }

    /**
     * Paints the cell background with the cell's Color and passes an empty string so no text is
     * drawn. Because setBackground runs before the parent call, unselected cells show the colour
     * and selected cells show the table's selection colour.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer
    {
      public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int col)
      {
        setBackground((Color)value);
        Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);

        return comp;
      }
    }
}
