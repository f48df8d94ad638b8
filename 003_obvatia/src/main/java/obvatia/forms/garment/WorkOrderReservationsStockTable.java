/*
 * Shows the work-order reservations of one stock definition (stockroom, product and size) and,
 * when a system setting allows it, issues the selected work order. populate(stockdefinition,
 * poNumber) stores both values, and getCollection uses them to fetch rows from the stock room
 * manager and to pass the PO number to the table model. After a load, refreshButtons sets the
 * issue button and the shared WorkOrderIssuer's issued flag is cleared. Each selection change
 * re-runs refreshButtons. actionIssue, closeComports and actionDestroy all go through that issuer,
 * and dialogClosed reloads the rows and reselects the previous work order by ID.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.WorkOrder;
import obvatia.models.garment.WorkOrderReservationsStockTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderReservationsStockTable extends JABSTablePanel implements ListSelectionListener, IWorkOrderIssuerParentTable
{
    /**
     * getButtonsToolBarSpecial reloads this bundle when it is null. That is the case if that
     * method runs before this class's field initialisers, or after deserialisation, since the
     * field is transient.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
    /**
     * Set only by populate(StockDefinitionPerItem, long). getCollection and getHeaderForPrint
     * dereference it, so that populate must run before either of them.
     */
    StockDefinitionPerItem stockdefinition;
    long poNumber;

    private JABSButton btnIssue;
    /**
     * One issuer serves the whole panel: actionIssue, populate, closeComports and actionDestroy
     * all act on this instance.
     */
    private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, this);

    public WorkOrderReservationsStockTable()
    {
        super(false, 96);
        setTitle(res.getString("titleWorkorders"));
        // Registering here makes every selection change call valueChanged, which re-evaluates the
        // issue button.
        table.getSelectionModel().addListSelectionListener(this);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    public void deleteRecord(long id) throws Exception
    {

    }

    protected IABSTableModel initTableModel()
    {
        return new WorkOrderReservationsStockTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Adds 15 columns with model indexes 0 to 14 in order, each 80 pixels wide.
        int i = 0 , width = 80;
        for (i = 0; i < 15; i++)
        {
            tcm.addColumn(new TableColumn(i,width));
        }
        return tcm;
    }

    @SuppressWarnings("unchecked")
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // Each element of the returned list is itself an ArrayList holding one table row.
        ArrayList result = ProxyAppServer.getInstance().getStockRoomMgr()
                           .getWorkOrderReservationsPerStock(stockdefinition.getID(), sc);

        Iterator it = result.iterator();
        while (it.hasNext())
        {
            ArrayList row = (ArrayList)it.next();
            // A null at index 7 is skipped. Otherwise the value is cast to Long and passed to
            // ABSUtil.fromLongToDate.
            if (row.toArray()[7] != null)
            {
                row.toArray()[7] = ABSUtil.fromLongToDate((Long)row.toArray()[7]);
            }

        }
        
        ((WorkOrderReservationsStockTableModel)tableModel).setPoNumber(poNumber);
        
        return result;
    }

    public void populate(StockDefinitionPerItem stockdefinition, long poNumber)
    {
        // Both fields are assigned before super.populate() so that any getCollection call made
        // during the load sees the new stock definition and PO number.
        this.stockdefinition = stockdefinition;
        this.poNumber = poNumber;
        super.populate();
        // The button state is recomputed after the reload because the row set and selection may
        // have changed.
        refreshButtons();
        workOrderIssuer.setIssued(false);
    }

    public ArrayList<ABSPrintGridHeaderRow> getHeaderForPrint()
    {
        ArrayList<ABSPrintGridHeaderRow> header = new ArrayList<ABSPrintGridHeaderRow>();
        // Two print header rows: the stockroom's code and name, then the product code with the
        // size code.
        header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"), stockdefinition.getStockRoom().getCode(), stockdefinition.getStockRoom().getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Product_Size"), stockdefinition.getProduct().getCode(), stockdefinition.getSizeDefinition().getCode()));
        return header;
    }
    
    
    
	protected void configureTable()
	{
		// Column 20 gets a renderer that colours negative and positive numbers red and zero green,
		// and uses white as the background for flagged values.
		table.setCellRenderer(20, new MyColourIntegerCellRenderer(ABSStyleProperties.NEW_RED_COLOR, 
                ABSStyleProperties.NEW_GREEN_COLOR, ABSStyleProperties.NEW_RED_COLOR,
                Color.white));
		
	}

    /** Returns the special toolbar buttons; the issue button is only added when the INQUIRYSTOCKISSUE setting is 1. */
    protected ArrayList<JButton> getButtonsToolBarSpecial()
    {
        ArrayList<JButton> tbList = new ArrayList<JButton>();
        AbstractAction issue;

        // Starts at 0, so if reading the setting throws, the exception goes to ExceptionHandler
        // and no issue button is built.
        int systemSettingINQUIRYSTOCKISSUE = 0;

        try
        {
            systemSettingINQUIRYSTOCKISSUE = ProxyAppServer.getInstance().getIntegerSettingValue("INQUIRYSTOCKISSUE");
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }

        // The button is created only for a setting value of exactly 1. Otherwise btnIssue stays
        // null, which is why every other use of it checks for null first.
        if (systemSettingINQUIRYSTOCKISSUE == 1)
        {
            if (res == null)
            {
                res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
            }

            btnIssue = new JABSButton(true);
            btnIssue.setText("F12 " + res.getString("btnIssue"));
            btnIssue.setToolTipText(res.getString("btnIssue"));
            btnIssue.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/issueworkorder4.gif"));
            if (ABSSettings.isShowToolbarText())
            {
                btnIssue.setABSText();
            }
            issue = new AbstractAction("issue")
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionIssue();
                }
            };
            // The true argument binds the action to the release of F12 rather than to the press.
            linkActionToButton(issue, btnIssue, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));
            tbList.add(btnIssue);
        }

        return tbList;
    }

    /** Issues the work order of the selected row. */
    private void actionIssue()
    {
        // The stop flag is cleared before each attempt, so a stop from an earlier issue run does
        // not block this one.
        workOrderIssuer.setIssueStopped(false);
        int viewRow = table.getSelectedRow();
        if (viewRow < 0)
        {
            return;
        }
        // The view index is converted because sorting can make view and model order differ.
        int modelRow = table.convertViewRowToModelRow(viewRow);
        ArrayList<WorkOrder> workOrdersToIssue = new ArrayList<WorkOrder>();
        // The WorkOrder is built from the row ID alone and passed as a one-element list.
        workOrdersToIssue.add(new WorkOrder(tableModel.getRowID(modelRow)));
        workOrderIssuer.issueAllWorkOrders(workOrdersToIssue);

    }

    public void closeComports()
    {
        if (workOrderIssuer != null)
        {
            workOrderIssuer.closeComports();
        }
    }

    public boolean actionDestroy(boolean bPOBackToOriginalPool)
    {
        if (workOrderIssuer != null)
        {
            // The issuer is torn down before the base panel's destroy runs, and its result is
            // returned unchanged.
            workOrderIssuer.actionDestroy();
        }
        return super.actionDestroy(bPOBackToOriginalPool);
    }

    public void disableButtons()
    {

        if (btnIssue != null)
        {
            btnIssue.setEnabled(false);
        }

    }

    public void refreshButtons()
    {
        // True only when the access level is 0.
        boolean isFullAccess = (getAccessLevel() == 0) && (getAccessLevel() != 1);

        if (btnIssue != null)
        {
            // The button is disabled first, so it stays off unless there is full access and
            // exactly one row is selected.
            btnIssue.setEnabled(false);
        }

        if (isFullAccess && table.getSelectedRowCount() == 1)
        {
            int viewRow = table.getSelectedRow();
            int modelRow = table.convertViewRowToModelRow(viewRow);
            long workOrderId = tableModel.getRowID(modelRow);
            // With these fixed locals the status, origin and blocked tests all pass. Enablement
            // therefore rests on JWorkOrder.isWorkOrderProcessByOtherWorkStation for a WorkOrder
            // carrying only the ID and work-order number -1.
            String statusCode = "";
            int origin = -1;
            int subType = -1;
            boolean blocked = false;
            long workOrderNumber = -1;
            WorkOrder wo = new WorkOrder(workOrderId);
            wo.setWorkOrderNumber(workOrderNumber);
            
            if (btnIssue != null)
            {
                btnIssue.setEnabled(!"30".equalsIgnoreCase(statusCode) &&
                                    !"40".equalsIgnoreCase(statusCode) &&
                                    !(origin == 9 && subType == 1) &&
                                    !(origin == 6 && blocked) && // Not for blocked work orders
                                    !JWorkOrder.isWorkOrderProcessByOtherWorkStation(wo));
            }
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        refreshButtons();
    }

    public void dialogClosed()
    {
        super.dialogClosed();
        // The selected row's ID is captured before populate(), because the reload rebuilds the
        // rows and the old indexes no longer apply.
        int viewRow = table.getSelectedRow();
        int modelRow = viewRow >= 0 ? table.convertViewRowToModelRow(viewRow) : -1;
        long workOrderId = modelRow >= 0 ? tableModel.getRowID(modelRow) : -1;

        populate();

        // An ID of 0 or less, including -1 for no selection, skips reselection.
        if (workOrderId > 0)
        {
            viewRow = -1;
             // Scans every model row. If several rows carry the same ID, the last match wins, and
             // no selection is set when none matches.
             for (int mRow = 0; mRow < tableModel.getRowCount(); mRow++)
             {
                 if (tableModel.getRowID(mRow) == workOrderId)
                 {
                     viewRow = table.convertModelRowToViewRow(mRow);
                 }
             }
             if (viewRow >= 0)
             {
                 table.setRowSelectionInterval(viewRow, viewRow);
             }
        }

    }
    
    
    
    /**
     * Renders numeric cells with a black foreground when unselected. For MyColoredInteger values
     * flagged as default colour, it also replaces the background with defaultColor.
     */
    class MyColourIntegerCellRenderer extends ABSColourIntegerCellRenderer
    {
        /**
         * Background used only for MyColoredInteger values whose isDefaultColor() is true.
         */
        Color defaultColor;
        
        
        public MyColourIntegerCellRenderer(Color negativeColor, 
                Color zeroColor, Color positiveColor, Color newDefaultColor)
        {
            super(negativeColor, 
                    
                    zeroColor, positiveColor);
            defaultColor=newDefaultColor;
        }

        public Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, boolean hasFocus, 
                int row, int col)
        {
            if (value instanceof WorkOrderReservationsStockTableModel.MyColoredInteger)
            {
                boolean val = ((WorkOrderReservationsStockTableModel.MyColoredInteger) value).isDefaultColor();
                // The base renderer colours the cell first, then the foreground and background are
                // overridden on top of its result.
                Component comp = 
                    super.getTableCellRendererComponent(table, 
                        value, isSelected, hasFocus, row, col);
                if (!isSelected)
                    setForeground(Color.black);
                    
                if(val)
                {
                    setBackground(defaultColor);
                }    
                return comp;
            }
            else if (value instanceof Long || value instanceof Integer)
            {
                Component comp = 
                    super.getTableCellRendererComponent(table, 
                        value, isSelected, hasFocus, row, col);
                if (!isSelected)
                    setForeground(Color.black);
                   
                return comp;
            }
            else
            {
                return super.getTableCellRendererComponent(table, 
                        value, isSelected, hasFocus, row, col);
            }
        }
    }
    
}
