/*
 * Shows the lines of one work order that can be issued, in a read-only panel whose rows are pushed
 * in by callers and never loaded by a database refresh. A check box built in createAddToolPanel
 * limits the view to lines with quantity still to do, and each toggle calls checkSelections. That
 * method shows the line set through setSingleWorkOrderLine if its ID is positive. Otherwise it
 * reloads the work order from the application server, using the IDs, link flag and receive option
 * set beforehand. Results re-enter populate with fromCheckSelections true, which stops populate
 * from starting another reload.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.models.garment.WorkOrderLinesToIssueTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderLinesToIssueTable extends JABSTablePanel
{
    /**
     * Field initializers run only after the superclass constructor returns, so this bundle
     * replaces any bundle that createAddToolPanel loaded while res was still null.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
    //region VARIABLES
    private JCheckBox cbOnlyShowActive;

    /**
     * -1 means no work order is set; checkSelections loads from the server only when this is
     * positive.
     */
    long        workOrderID=-1;
    private long        purchaseOrderLineID=-1;
    private boolean     isAssignedToPurchaseOrder=false;
    private int         poReceiveOption=0;
    private boolean     poLinked=true;
    /**
     * When this line has a positive ID, both checkSelections methods show it alone and ignore the
     * work order and any list passed in.
     */
    WorkOrderLine singleWol;
    /**
     * Has no initializer, so the model that initTableModel creates during the superclass
     * constructor is not reset afterwards.
     */
    private      WorkOrderLinesToIssueTableModel workOrderLinesToIssueTableModel;
    //endregion

    //region CONSTRUCTOR

    public WorkOrderLinesToIssueTable(JABSPresentationObject parentDataEntryForm)
    {
        // The check box and the table model used below are assigned only in createAddToolPanel and
        // initTableModel, so this call must already have run them.
        super(false, 32);

        this.setTitle(res.getString("Ordered_Items"));
        this.setAccessLevel(parentDataEntryForm.getAccessLevel());
        this.setParentPresentationObject(parentDataEntryForm);
        setNoToolBar();
        // Sorting is off, so rows stay in the order given, such as the product-code order applied
        // by checkSelections(ArrayList).
        this.getTable().setSortingAllowed(false);
        // The check box goes into the inner title label when there is one, otherwise into the
        // outer title label.
        if (innerTitleLabel != null)
            innerTitleLabel.getEastPanel().add(cbOnlyShowActive, BorderLayout.WEST);
        else
            titleLabel.getEastPanel().add(cbOnlyShowActive, BorderLayout.CENTER);
        singleWol = new WorkOrderLine();
        workOrderLinesToIssueTableModel.setParentPanel(this);
    }
    //endregion

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception
    {
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        workOrderLinesToIssueTableModel = new WorkOrderLinesToIssueTableModel();
        return workOrderLinesToIssueTableModel;
    }

    @Override
    protected void createAddToolPanel()
    {
        // No add tool panel is built; this hook serves only to create the filter check box.
        addToolPanel = null;
        // Is null when the superclass constructor calls this, because the field initializer has
        // not run yet, so the IssueWorkOrder_Res bundle is used for the label.
        if (res == null)
            res = ABSResourceBundle.getBundle("IssueWorkOrder_Res");
        cbOnlyShowActive = new JCheckBox(res.getString("cbOnly_show_active"));
        cbOnlyShowActive.addItemListener(new OnlyActiveItemListener());
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        // Columns refer to model indexes and show in the order 0, 1, 3, 6, 21, 8, 9, 18, 12; index
        // 21 is the one that configureTable gives a colour renderer.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 70));
        tcm.addColumn(new TableColumn(3, 140));
        tcm.addColumn(new TableColumn(6, 70));
        tcm.addColumn(new TableColumn(21, 70));
        tcm.addColumn(new TableColumn(8, 70));
        tcm.addColumn(new TableColumn(9, 70));
        tcm.addColumn(new TableColumn(18, 70));
        tcm.addColumn(new TableColumn(12, 70));
        return tcm;
    }

    /**
     * Data is supplied only through populate and checkSelections.
     */
    @Override
    public void actionRefreshGrid()
    {
        //NO REFRESH FROM DATABASE HERE
    }

    public void populate(ArrayList data)
    {
        this.populate(data, false);
    }

    /**
     * Loads the rows and then passes the check box state to the model. An outside call with the
     * box ticked triggers checkSelections, which calls back here with true and so stops after one
     * round.
     */
    public void populate(ArrayList data, boolean fromCheckSelections) {
        ABSPOActiveChildTableModel poChildTM = (ABSPOActiveChildTableModel) tableModel;
        poChildTM.populate(data);
        poChildTM.setShowOnlyActive(cbOnlyShowActive.isSelected());

        if (!fromCheckSelections && cbOnlyShowActive.isSelected())
            checkSelections();
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return null;
    }

    @Override
    public ArrayList getHeaderForPrint()
    {
        return null;
    }

    @Override
    protected void configureTable()
    {
        // Renders model column 21 as a coloured integer using the issue colours from the scan
        // settings.
        table.setCellRenderer(21,
                new ABSColourIntegerCellRenderer(ABSScanSettings.COLOR_ISSUE_1,
                        ABSScanSettings.COLOR_ISSUE_0,
                        ABSScanSettings.COLOR_ISSUE_1));
    }

    public void setWorkOrderID(long workOrderID)
    {
        this.workOrderID = workOrderID;
    }

    public long getWorkOrderID()
    {
        return workOrderID;
    }

    public void setPurchaseOrderLineID(long purchaseOrderLineID)
    {
        this.purchaseOrderLineID = purchaseOrderLineID;
    }

    public void setAssignedToPurchaseOrder(boolean isAssignedToPurchaseOrder)
    {
        this.isAssignedToPurchaseOrder = isAssignedToPurchaseOrder;
    }

    public long getPurchaseOrderLineID()
    {
        return purchaseOrderLineID;
    }

    public boolean getAssignetToPurchaseOrder()
    {
        return isAssignedToPurchaseOrder;
    }

    public void setPoReceiveOption(int poReceiveOption) {
        this.poReceiveOption = poReceiveOption;
    }

    public int getPoReceiveOption() {
        return poReceiveOption;
    }

    public void setPoLinked(boolean poLinked) {
        this.poLinked = poLinked;
    }

    public boolean isPoLinked() {
        return poLinked;
    }

    //region EVENT LISTENERS
    private class OnlyActiveItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent ie)
        {
            checkSelections();
        }
    }

    public void checkSelections() {
        // The single-line path skips the server and the active filter, and shows only that line.
        if (singleWol != null && singleWol.getID() > 0) {
            ArrayList al = new ArrayList();
            al.add(singleWol);
            this.populate(al,true);
        }
        else {
            try {
                // With no work order set, nothing is loaded and the table keeps its rows.
                if(workOrderID > 0) {
                    WorkOrder wo = null;
                    // The five-argument server call is used only when the panel is assigned to a
                    // purchase order.
                    if (isAssignedToPurchaseOrder) {
                        wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(workOrderID, poLinked, purchaseOrderLineID, -1, poReceiveOption);
                    } else {
                        // This branch runs only when the flag is false, so the ternary always
                        // passes -1 as the purchase order line.
                        wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(workOrderID, isAssignedToPurchaseOrder ? purchaseOrderLineID : -1);
                    }
                    ArrayList wolList = wo.getAllWorkOrderLines();
                    // Removing through the iterator edits the list in place without a concurrent
                    // modification error; a line with 0 to do is dropped and one with 3 is kept.
                    if (cbOnlyShowActive.isSelected()) {
                        Iterator it = wolList.iterator();
                        while (it.hasNext()) {
                            WorkOrderLine wol = (WorkOrderLine) it.next();
                            if (wol.getQuantityTODO() <= 0)
                                it.remove();
                        }
                    }
                    this.populate(wolList, true);
                }
            } catch (Exception e) {
                // Failures are only logged, and the table keeps whatever it showed before.
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
        }
    }

    public void setSingleWorkOrderLine(WorkOrderLine wol) {
        this.singleWol = wol;
    }

    /**
     * Filters and sorts the caller's own list in place, so lines removed by the active filter are
     * gone from that list afterwards.
     */
    public void checkSelections(ArrayList wolList) {
        if (singleWol != null && singleWol.getID() > 0) {
            ArrayList al = new ArrayList();
            al.add(singleWol);
            this.populate(al,true);
        }
        else {
            if (cbOnlyShowActive.isSelected() && wolList != null) {
                Iterator it = wolList.iterator();
                while (it.hasNext()) {
                    WorkOrderLine wol = (WorkOrderLine) it.next();
                    if (wol.getQuantityTODO() <= 0)
                        it.remove();
                }
            }
            // Sorting by product code here makes up for sorting being switched off on the table.
            if (wolList != null && wolList.size() > 0)
                Collections.sort(wolList, new MyComparator());
            this.populate(wolList,true);
        }
    }

    public boolean isSelectOnlyActive() {
        return cbOnlyShowActive.isSelected();
    }

    /**
     * JCheckBox fires an item event when its state changes, so this can trigger checkSelections
     * through OnlyActiveItemListener.
     */
    public void setSelectOnlyActiveManual(boolean onlyActive) {
        cbOnlyShowActive.setSelected(onlyActive);
    }

    /**
     * Orders lines by product code through ABSUtil.compareStrings; checkSelections(ArrayList) uses
     * it to order rows.
     */
    public static class MyComparator implements Comparator<WorkOrderLine> {
        /**
         * Lines without a product sort after lines with one; two such lines compare as equal.
         */
        public int compare(WorkOrderLine po1, WorkOrderLine po2) {
            if (po1.getProduct() != null && po2.getProduct() != null)
                return ABSUtil.compareStrings(po1.getProduct().getCode(), po2.getProduct().getCode());
            else if (po1.getProduct() != null)
                return -1;
            else
                return po2.getProduct() == null ? 0 : 1;
        }
    }
    //endregion
}
