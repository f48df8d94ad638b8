/*
 * Lists work orders handed in by the caller, with the modify button relabelled as a view button
 * that opens a WorkOrderDialog on the selected order. Data enters only through
 * populate(ArrayList), which passes the list straight to the inner WorkOrderSplitTableModel.
 * getCollection returns null, so the panel has no loading of its own. The model maps each
 * WorkOrder to eight columns through the IND_ constants, while the column model shows only the
 * first six. A selection listener keeps the view button enabled only while a row is selected.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class WorkOrderSplitTable extends JABSTablePanel implements ListSelectionListener
{
   /**
    * This bundle serves only the panel title. The table model loads its own copy.
    */
   ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");  
   ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
   /**
    * Holds the dialog most recently created by createDataEntryDialog.
    */
   DataEntryFormIC workDlg;
    
    public WorkOrderSplitTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 98);
        setAccessLevel(getAccessLevel());
        setMode(3);
        setTitle(res.getString("titleSplitOrders"));

        setParentPresentationObject(parentDataEntryForm);
        // The modify button is reused as a read-only view action, with a find icon and the view
        // texts from Buttons_Res.
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        btnModify.setText(resButtons.getString("btnView"));
        btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
        if (ABSSettings.isShowToolbarText()) btnModify.setABSText();
        // Registration makes valueChanged run on every selection change, which keeps the view
        // button's state in step.
        table.getSelectionModel().addListSelectionListener(this);
    }

    protected IABSTableModel initTableModel()
    {
        return new WorkOrderSplitTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Only six columns are shown. IND_TIMESTAMP and IND_USERNAME exist in the model but get no
        // column here.
        tcm.addColumn(new TableColumn(WorkOrderSplitTableModel.IND_WORK_ORDER_NUMBER, 90));
        tcm.addColumn(new TableColumn(WorkOrderSplitTableModel.IND_IS_BOM, 80));
        tcm.addColumn(new TableColumn(WorkOrderSplitTableModel.IND_NEEDED_DATE, 80));
        tcm.addColumn(new TableColumn(WorkOrderSplitTableModel.IND_STATUS, 170));
        tcm.addColumn(new TableColumn(WorkOrderSplitTableModel.IND_EXPECTED_COMPLETE_DATE, 80));
        tcm.addColumn(new TableColumn(WorkOrderSplitTableModel.IND_REMARK, 170));
        return tcm;
    }

    /** Return <CODE>JDataEntryDialog</CODE> form. */
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // Each call builds a new dialog with access level 1 over this panel's table model and
        // keeps it in workDlg.
        workDlg = new WorkOrderDialog(1, tableModel);
        return workDlg;
    }

    /**
     * Data-entry dialog that shows one work order through a JWorkOrder presentation, titled from
     * the WorkOrder_Res bundle.
     */
    public class WorkOrderDialog extends JDataEntryDialog
    {
        public WorkOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
            setTitleForm(res.getString("lblSalesNote"));
            setDbAccessEnabled(true);            
            pack();
            // The fixed 730x500 size is set after pack(), so it overrides the packed size.
            setSize(new Dimension(730, 500));
            setLocationRelativeTo(WorkOrderSplitTable.this.getParentFrame());
        }
        
        protected JABSPresentationObject createPresentationObject()
        {
            JWorkOrder jwo = new JWorkOrder(6);
            return jwo;
        }
        
        /**
         * Acts only in mode 2, where it passes the current WorkOrder to
         * JSalesOrder.updateIssueAtWorkstation with true. In any other mode nothing happens.
         */
        public void actionRecordUnblock() 
        {
            WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
            if (getMode() == 2)
            {
                JSalesOrder.updateIssueAtWorkstation(wo, true);
            }
        }
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    public Collection getCollection(SelectionCriteria sc)
    {
        return null;
    }

    public void populate(ArrayList data)
    {
        // The list goes to the model as is. getValueAt casts each row to WorkOrder, so any other
        // element type throws ClassCastException when rendered.
        tableModel.populate(data);
    }

    @SuppressWarnings("serial")
    public class WorkOrderSplitTableModel extends ABSPOTableModel
    {
        /**
         * The bundle is loaded here and again in the constructor. The constructor's assignment is
         * the one that stays.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        /**
         * These indexes drive getValueAt, getColumnName and getColumnClass, and
         * initTableColumnModel picks its visible columns from them. getColumnCount's 8 matches
         * indexes 0 to 7.
         */
        static final int IND_WORK_ORDER_NUMBER = 0;
        static final int IND_IS_BOM = 1;
        static final int IND_NEEDED_DATE = 2;
        static final int IND_STATUS = 3;
        static final int IND_EXPECTED_COMPLETE_DATE = 4;
        static final int IND_REMARK = 5;
        static final int IND_TIMESTAMP = 6;
        static final int IND_USERNAME = 7;
        
        public WorkOrderSplitTableModel()
        {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }

        public int getColumnCount()
        {
            return 8;
        }

        public Object getValueAt(int row, int col)
        {
            WorkOrder wo = (WorkOrder)getObjectAt(row);

            // A null row yields null for every column.
            if (wo == null)
            {
                return null;
            }

            switch (col)
            {
            case IND_WORK_ORDER_NUMBER:
                return wo.getWorkOrderNumber();
            case IND_IS_BOM:
                return wo.isDirectInvoice();
                
            case IND_NEEDED_DATE:
                return wo.getNeededDate();
            case IND_STATUS:
                // A missing status or language description raises NullPointerException here, which
                // is turned into an empty string.
                try
                {
                    return wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }
                catch(NullPointerException e)
                {
                    return "";
                }
            case IND_EXPECTED_COMPLETE_DATE:
                return wo.getExpectedCompleteDate();
            case IND_REMARK:
                return wo.getRemark();
            case IND_TIMESTAMP:
                return wo.getTimestamp();
            case IND_USERNAME:
                // The user name is fetched from the application server on every getValueAt call
                // for this column. Any exception gives null.
                try
                {
                    return ProxyAppServer.getInstance().getSysUserName(wo.getSystemUserID());
                }
                catch (Exception e)
                {
                    return null;
                }
                default:
                    return null;
            }            
        }

        public String getColumnName(int col)
        {
            switch (col)
            {
            case IND_WORK_ORDER_NUMBER:
                return res.getString("colNumber");
            case IND_IS_BOM:
                return res.getString("colIsParent");            
            case IND_NEEDED_DATE:
                return res.getString("colNeeded_Date");
            case IND_STATUS:
                return res.getString("colStatus");
            case IND_EXPECTED_COMPLETE_DATE:
                return res.getString("colExpected_FulFill_Date");
            case IND_REMARK:
                return res.getString("colRemark");
            case IND_TIMESTAMP:
                return res.getString("colTimestamp");
            case IND_USERNAME:
                return res.getString("colSystem_User");
                default:
                    // Unknown column indexes get an empty header.
                    return "";
            }
        }

        public Class getColumnClass(int col)
        {
            switch (col)
            {
            case IND_WORK_ORDER_NUMBER:
                return Long.class;
            case IND_IS_BOM:
                return Boolean.class;
            case IND_NEEDED_DATE:
                // The date columns report java.sql.Date and the timestamp column
                // java.sql.Timestamp, so renderers are chosen for those types.
                return Date.class;
            case IND_STATUS:
                return String.class;
            case IND_EXPECTED_COMPLETE_DATE:
                return Date.class;
            case IND_REMARK:
                return String.class;
            case IND_TIMESTAMP:
                return Timestamp.class;
            case IND_USERNAME:
                return String.class;
                default:
                    return String.class;
            }
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // The view button is enabled exactly when some row is selected. getSelectedRow returns -1
        // otherwise.
        btnModify.setEnabled(table.getSelectedRow() != -1);
    }
}
