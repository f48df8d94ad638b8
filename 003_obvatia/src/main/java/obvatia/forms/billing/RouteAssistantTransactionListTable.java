/*
 * Lists the route assistant transactions of the RouteControl that is the parent object, and lets
 * the user cancel them in bulk or approve them one at a time. getCollection and the pending-only
 * checkbox build SelectionCriteria that always pin the query to the parent's ID. Approving opens
 * one of the nested data-entry dialogs. Each successful save sets the transaction's status on the
 * delivery manager, reloads the grid, and often calls actionApproveTransaction(true) again. That
 * re-entry uses selectedRAT_ID to find the same transaction and open the next dialog in the chain.
 * At most one dialog of each kind is kept in the protected dialog fields, and actionDestroy closes
 * them before the panel is destroyed.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.customer.JProductListPerCustomer;
import obvatia.forms.customer.JRentalQuantityAdjustment;
import obvatia.forms.customer.JStandardDeliveryHistory;
import obvatia.models.billing.RouteAssistantTransactionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Also listens to the table's selection model, so every selection change re-evaluates which
 * toolbar buttons are enabled.
 */
public class RouteAssistantTransactionListTable extends JABSTablePanel implements ListSelectionListener{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
    private JABSButton btnCancel;
    private JABSButton btnApprove;
    private JCheckBox cbShowPendingOnly;

    /**
     * Each field holds the latest dialog of its kind, or null. The create and add methods destroy
     * and dispose the previous instance before replacing it, and actionDestroy clears all five.
     */
    protected ProductListPerCustomerNewDialog plpcDialog;
    protected StandardDeliveryNewDialog sdlDialog;
    protected RentalQtyAdjustmentNewDialog rentalQtyAdjDialog;
    protected TemporaryDeliveryStopNewDialog tempDelStopDialog;
    protected PermanentStopChangeDialog permanentStopChangeDialog;

    /**
     * Maps an integer status to its display text. MyColorCellRenderer uses it to replace the raw
     * status value with a label.
     */
    RouteAssistantTransactionTableModel.StatusRBBtnGroupModel statusRBB =
                          new RouteAssistantTransactionTableModel.StatusRBBtnGroupModel();

    /**
     * ID of the transaction that was last approved, or -1 before the first approval. When a dialog
     * save re-enters actionApproveTransaction(true), this ID locates the transaction in the
     * reloaded model instead of relying on the current row selection.
     */
    private long selectedRAT_ID;
    private Color color2;

    public RouteAssistantTransactionListTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 114);

        setTitle("RouteAssistantTransactions");
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);

        // The inherited modify button is only relabelled when the base panel created it. The icon
        // and resource texts turn it into a Details button, and toolbar text is applied only when
        // the global setting asks for it.
        if(btnModify != null){
            ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
            btnModify.setText(resButtons.getString("btnDetails_Text"));
            btnModify.setToolTipText(resButtons.getString("btnDetails_ToolTipText"));
            if (ABSSettings.isShowToolbarText())
                btnModify.setABSText();
        }

        // Multiple-interval selection is what lets actionCancelTransaction cancel several
        // transactions at once. Approve and Details still need exactly one selected row.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);

        // With nothing selected yet, refreshButtons leaves Approve, Cancel and Details disabled.
        selectedRAT_ID = -1;
        refreshButtons();
    }

   /**
    * Builds the query in stages. Null or empty criteria are replaced by a fresh object. Stored
    * criteria from the database, when present, replace that. The current criteria are then
    * appended unless their text form is identical, so the same conditions are not added twice.
    */
   public Collection getCollection(SelectionCriteria conditions) throws Exception{
     if(conditions == null || conditions.getConditions().size() == 0)
       conditions = new SelectionCriteria();
   if (getSelectionCriteriaFromDB() != null)
      conditions = getSelectionCriteriaFromDB();
    if(currentSelectionCriteria != null && (!currentSelectionCriteria.toString().equals(conditions.toString())))
      conditions = conditions.concatWithSC(currentSelectionCriteria);

    SelectionCriteria.ConditionObject co = null;
    // Removes every existing routeControl condition, not just the first, so a stale route ID from
    // stored or concatenated criteria cannot survive. For example, criteria holding routeControl 5
    // under a parent with ID 7 end up filtered on 7 only.
    while((co = conditions.getConditionForField("routeControl")) != null)
      conditions.removeCondition(co);
    // Without a parent RouteControl no route condition is added, so the query runs on whatever
    // conditions remain.
    if((RouteControl)getParentObject() != null)
      conditions.addCondition("routeControl", 1, ((RouteControl)getParentObject()).getID(), 9);
    return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions,RouteAssistantTransaction.class);
    }

    /**
     * A false result from actionsBeforeRefresh cancels the reload, and actionsAfterRefresh is then
     * skipped too.
     */
    public void actionRefreshGrid(){
        if(!actionsBeforeRefresh())
            return;

        populate();

        actionsAfterRefresh();
    }

    public void deleteRecord(long id)throws Exception{
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new RouteAssistantTransactionDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel(){
        return (IABSTableModel)(new RouteAssistantTransactionTableModel());
    }

    protected TableColumnModel initTableColumnModel()
    {
        // Each TableColumn pairs a model index with a preferred width, so the view shows model
        // columns 23, 21, 22, 0, 1, 24, 25, 6 and 7 in that order. The other model columns stay
        // hidden.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(23, 75));
        tcm.addColumn(new TableColumn(21, 75));
        tcm.addColumn(new TableColumn(22, 90));
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(24, 90));
        tcm.addColumn(new TableColumn(25, 90));
        tcm.addColumn(new TableColumn(6,90));
        tcm.addColumn(new TableColumn(7, 90));

        return tcm;
    }

    protected java.util.ArrayList getButtonsToolBarOthers() {
        // If this override runs while the superclass constructor is still executing, the res field
        // initializer has not run yet, so the bundle is loaded here when res is null.
        if (res == null)
        res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");

        // Cancel and Approve are created fresh on each call. refreshButtons and the action methods
        // use whichever instances were created last.
        btnCancel = new JABSButton(true);
        btnCancel.setText(res.getString("btnCancel_Text"));
        btnCancel.setToolTipText(res.getString("btnCancel_ToolTipText"));
        btnCancel.setTABTraverseable(false);
        btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                actionCancelTransaction();
            }
        });

        btnApprove = new JABSButton(true);
        btnApprove.setText(res.getString("btnApprove_Text"));
        btnApprove.setToolTipText(res.getString("btnApprove_ToolTipText"));
        btnApprove.setTABTraverseable(false);
        btnApprove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnApprove.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                actionApproveTransaction();
            }
        });

        // The custom buttons are appended after the inherited toolbar buttons, so they appear to
        // the right of them.
        ArrayList listToolBar = super.getButtonsToolBarOthers();
        listToolBar.add(btnCancel);
        listToolBar.add(btnApprove);

        return listToolBar;
    }

    protected void createAddToolPanel(){
        addToolPanel = new JPanel();
        // Checking or unchecking the box fires MyItemListener, which reloads the grid through
        // getCurrentSellectionCriteria.
        cbShowPendingOnly = new JCheckBox(res.getString("lblShowPendingOnly"));
        cbShowPendingOnly.addItemListener(new RouteAssistantTransactionListTable.MyItemListener());
        addToolPanel.add(cbShowPendingOnly);
    }

    /**
     * Each open dialog may veto destruction. If its actionClose returns false, this method returns
     * false immediately, and neither the remaining dialogs nor the panel are destroyed. The
     * dialogs are checked in a fixed order: product list, standard delivery, rental quantity,
     * temporary stop, permanent stop change.
     */
    public boolean actionDestroy(boolean poolJPO)
    {
        if(plpcDialog != null){
            if(!plpcDialog.actionClose())
                return false;
            plpcDialog.actionDestroy();
        }
        if(sdlDialog != null){
            if(!sdlDialog.actionClose())
                return false;
            sdlDialog.actionDestroy();
        }
        if(rentalQtyAdjDialog != null){
            if(!rentalQtyAdjDialog.actionClose())
                return false;
            rentalQtyAdjDialog.actionDestroy();
        }
        if(tempDelStopDialog != null){
            if(!tempDelStopDialog.actionClose())
                return false;
            tempDelStopDialog.actionDestroy();
        }
        if(permanentStopChangeDialog != null){
            if(!permanentStopChangeDialog.actionClose())
                return false;
            permanentStopChangeDialog.actionDestroy();
        }

        // The fields are cleared only after every dialog agreed to close, so the next approval
        // builds new dialogs.
        plpcDialog = null;
        sdlDialog = null;
        rentalQtyAdjDialog = null;
        tempDelStopDialog = null;
        permanentStopChangeDialog = null;

        return super.actionDestroy(poolJPO);
    }

    /**
     * Returns null when there is no parent RouteControl. Otherwise the criteria always contain the
     * parent's routeControl condition.
     */
    private SelectionCriteria getCurrentSellectionCriteria()
    {
        if(getParentObject() != null){
            SelectionCriteria sc = new SelectionCriteria();
            RouteControl rc = (RouteControl)getParentObject();

            // Pending-only adds two status conditions, for the values 2 and 4 with the same
            // operator code. The route condition is added in both branches.
            if(cbShowPendingOnly.isSelected()){
                sc.addCondition("status", 2, 2, 9);
                sc.addCondition("status", 2, 4, 9);
                sc.addCondition("routeControl", 1, rc.getID(), 9);
            } else{
                sc.addCondition("routeControl", 1, rc.getID(), 9);
            }
            return sc;
        }
        return null;
    }

    /**
     * Any change of the checkbox state reloads the table with criteria built from the new state.
     */
    private class MyItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            if(getParentObject() != null){
                // The parent check keeps getCurrentSellectionCriteria from returning null into
                // populate.
                populate(getCurrentSellectionCriteria());
            }
        }
    }

    /**
     * Returns the transaction whose ID matches. If none matches, or the model list is empty or
     * null, null is returned.
     */
    private RouteAssistantTransaction findSelectedTransaction(long selectedRAT_ID)
    {
        ArrayList transactions = tableModel.getDataArray();
        RouteAssistantTransaction rat = null;
        if(transactions == null || transactions.size() <= 0)
            return rat;

        Iterator it = transactions.iterator();
        while(it.hasNext())
        {
            rat = (RouteAssistantTransaction)it.next();
            // Matches by ID instead of by object identity, so the transaction is found even when
            // the model holds newly loaded objects after populate.
            if(rat.getID() == selectedRAT_ID)
                return rat;
        }
        return null;
    }

    /**
     * Collects the IDs of all selected rows, converting each view row to its model row first
     * because the table is sorted.
     */
    private void actionCancelTransaction()
    {
        int noOfSelectedRows = table.getSelectedRowCount();
        ArrayList selectedTrans = null;

        if(noOfSelectedRows > 0){
            selectedTrans = new ArrayList();
            int[] selectedRows = table.getSelectedRows();
            boolean statusOK = true;
            for(int i = 0; i < selectedRows.length; i++){
                RouteAssistantTransaction rat = (RouteAssistantTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                // A single selected transaction with status 2 or 4 discards the whole list, so
                // nothing at all is cancelled. refreshButtons already keeps Cancel disabled in
                // that case.
                if(rat.getStatus() == 2 || rat.getStatus() == 4){
                    statusOK = false;
                    selectedTrans = null;
                    break;
                }
                selectedTrans.add(rat.getID());
            }
        }
        // The server call receives the list of IDs, and the grid is reloaded with the current
        // filter even when the call fails and the error is handed to ExceptionHandler.
        if(selectedTrans != null && selectedTrans.size() > 0){
            try{
                ProxyAppServer.getInstance().getDeliveryMgr().cancelRouteAssistantTransactions(selectedTrans);
            }catch(Exception e){
                ExceptionHandler.handle(e);
            }
            populate(getCurrentSellectionCriteria());
        }
    }

    /**
     * The toolbar Approve always starts from the selected row, not from selectedRAT_ID.
     */
    private void actionApproveTransaction()
    {
        actionApproveTransaction(false);
    }

    /**
     * Entry point for the approval chain. With processInProgress set and an ID remembered, the
     * transaction is looked up in the reloaded model by ID. Otherwise the selected row is used. If
     * the lookup finds nothing, the method returns without doing anything.
     */
    private void actionApproveTransaction(boolean processInProgress)
    {
        RouteAssistantTransaction rat = null;
        if(selectedRAT_ID != -1 && processInProgress){
            rat = findSelectedTransaction(selectedRAT_ID);
        } else {
            rat = ((RouteAssistantTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow())));
        }

        if(rat == null)
            return;

        // Remembering the ID here lets each dialog's save return to this same transaction. The
        // parent RouteControl is attached before any dialog sees the transaction.
        selectedRAT_ID = rat.getID();
        rat.setRouteControl((RouteControl)getParentObject());
        // Type 1 walks a sequence: product list per customer, then standard delivery, then rental
        // quantity adjustment, and only marks the transaction complete when every record it needs
        // exists. Types 2, 4 and 5 each open one dialog, and only while the status is 0. Any other
        // type or status does nothing.
        if(rat.getTransactionType() == 1){
            if(rat.getPlpc() != null && (rat.getPlpc() == null || rat.getPlpc().getID() != -1L)){
                // For merchandise type 3 the transaction is completed as soon as a product list
                // exists, with no delivery or rental step.
                if(rat.getPlpc().getProduct().getTypeOfMerchandise() != 3){
                    // A delayed even exchange value other than 0 skips the standard delivery step.
                    // The rental adjustment is then opened if absent, otherwise the transaction is
                    // completed.
                    if(rat.getPlpc().getDelayedEvenExchange() == 0){
                        if(rat.getSdl() != null && (rat.getSdl() == null || rat.getSdl().getID() != -1L)){
                            if(rat.getRentalQtyAdjustment() != null && (rat.getRentalQtyAdjustment() == null || rat.getRentalQtyAdjustment().getID() != -1L)){
                                completeRouteAssistantTransaction(rat.getID());
                            } else{
                                createRentalQtyAdjustment(rat);
                            }
                        } else{
                            createConsumptionPointProduct(rat);
                        }
                    } else{
                        if(rat.getRentalQtyAdjustment() == null){
                            createRentalQtyAdjustment(rat);
                        } else{
                             completeRouteAssistantTransaction(rat.getID());
                        }
                    }
                } else{
                    completeRouteAssistantTransaction(rat.getID());
                }
            } else{
                createProductListPerCustomer(rat);
            }
        } else if(rat.getTransactionType() == 2
                  && rat.getStatus() == 0){
            createProductListPerCustomer(rat);
        } else if(rat.getTransactionType() == 4
                  && rat.getStatus() == 0){
            addTemporaryDeliveryStop(rat);
        } else if(rat.getTransactionType() == 5
                  && rat.getStatus() == 0){
            addPermanentStopChange(rat);
        }
    }

    /**
     * Completes without re-entering the approval chain. The temporary and permanent stop dialogs
     * use this, so their save ends the chain.
     */
    private void completeRouteAssistantTransaction(long rat_ID)
    {
        completeRouteAssistantTransaction(rat_ID, false);
    }

    /**
     * Sets status 2 on the server, reloads the grid, and optionally re-enters approval. A server
     * failure is reported but the reload and re-entry still run. For example, after a rental
     * adjustment save on a type 1 transaction, re-entry finds the product list, delivery and
     * adjustment present and completes again without a next step.
     */
    private void completeRouteAssistantTransaction(long rat_ID, boolean goToNextStep)
    {
        try{
            ProxyAppServer.getInstance().getDeliveryMgr().changeStatusOfRouteAssistantTransaction(rat_ID, 2);
        } catch(Exception e){
            ExceptionHandler.handle(e);
        }
        populate();
        if(goToNextStep){
            actionApproveTransaction(true);
        }
    }

    /**
     * Same sequence as completeRouteAssistantTransaction, but with status 1. The product list and
     * standard delivery saves of type 1 use it, so the re-entry can open the next missing step.
     */
    private void setStatusOfRatInProgress(long rat_ID, boolean goToNextStep)
    {
        try{
            ProxyAppServer.getInstance().getDeliveryMgr().changeStatusOfRouteAssistantTransaction(rat_ID, 1);
        } catch(Exception e){
            ExceptionHandler.handle(e);
        }
        populate();
        if(goToNextStep){
            actionApproveTransaction(true);
        }
    }

    /**
     * The dialog is built with access level 0 regardless of the panel's own access level.
     * Construction errors are shown in a dialog over the parent frame.
     */
    private void createProductListPerCustomer(RouteAssistantTransaction rat)
    {
        if(plpcDialog != null){
            plpcDialog.actionDestroy();
            plpcDialog.dispose();
        }

        try{
            plpcDialog = new ProductListPerCustomerNewDialog(0, tableModel, rat);
            plpcDialog.setVisible(true);
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, e.toString(), getParentFrame());
        }
    }

    private void createConsumptionPointProduct(RouteAssistantTransaction rat)
    {
        // The final copy lets the anonymous subclass below capture the transaction.
        final RouteAssistantTransaction rat_sdl = rat;
        if(sdlDialog != null){
            sdlDialog.actionDestroy();
            sdlDialog.dispose();
        }

        try{
            // The anonymous subclass overrides createPresentationObject so the delivery history
            // form is built with this transaction, instead of the no-argument form
            // StandardDeliveryNewDialog creates on its own.
            sdlDialog = new StandardDeliveryNewDialog(getAccessLevel(), tableModel, rat_sdl)
            {
               protected JABSPresentationObject createPresentationObject()
               {
                 return new JStandardDeliveryHistory(null, rat_sdl);
               }
            };
            sdlDialog.setVisible(true);
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, e.toString(), getParentFrame());
        }
    }

    /**
     * Like the other create methods, any earlier rental dialog is destroyed and disposed first, so
     * only one stays open.
     */
    private void createRentalQtyAdjustment(RouteAssistantTransaction rat)
    {
        if(rentalQtyAdjDialog != null){
            rentalQtyAdjDialog.actionDestroy();
            rentalQtyAdjDialog.dispose();
        }

        try{
            rentalQtyAdjDialog = new RentalQtyAdjustmentNewDialog(getAccessLevel(), tableModel, rat);
            rentalQtyAdjDialog.setVisible(true);
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, e.toString(), getParentFrame());
        }
    }

    /**
     * Used for type 4 transactions with status 0. Its save completes the transaction without
     * opening another step.
     */
    private void addTemporaryDeliveryStop(RouteAssistantTransaction rat)
    {
        if(tempDelStopDialog != null){
            tempDelStopDialog.actionDestroy();
            tempDelStopDialog.dispose();
        }

        try{
            tempDelStopDialog = new TemporaryDeliveryStopNewDialog(getAccessLevel(), tableModel, rat);
            tempDelStopDialog.setVisible(true);
        } catch(Exception e){
            ExceptionHandler.handleWithDialog(e, e.toString(), getParentFrame());
        }
    }

    /**
     * Used for type 5 transactions with status 0.
     */
    private void addPermanentStopChange(RouteAssistantTransaction rat)
    {
        if(permanentStopChangeDialog != null){
            permanentStopChangeDialog.actionDestroy();
            permanentStopChangeDialog.dispose();
        }
        try{
            permanentStopChangeDialog = new PermanentStopChangeDialog(getAccessLevel(), tableModel, rat);
            permanentStopChangeDialog.setVisible(true);
            // The label text is set after setVisible returns, using the title string from this
            // panel's bundle.
            permanentStopChangeDialog.setTextLabel(res.getString("titlePermanentStopChange"));
        } catch(Exception e){
            ExceptionHandler.handleWithDialog(e, e.toString(), getParentFrame());
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }

    /**
     * Every button is disabled first, and only the rules below enable them. With several rows
     * selected only Cancel can be enabled, and only with access level 0 and when no row has
     * status 2 or 4. With one row,
     * all three buttons need access level 0; Cancel is then disabled for status 2 or 4, and
     * Approve for any status other than 0 or 1.
     */
    private void refreshButtons()
    {
        btnApprove.setEnabled(false);
        btnCancel.setEnabled(false);
        btnModify.setEnabled(false);

        int noOfSelectedRows = table.getSelectedRowCount();
        int[] selectedRows = table.getSelectedRows();
        // With several rows selected, one row with status 2 or 4 is enough to keep Cancel
        // disabled. The early return keeps Approve and Details disabled.
        if(noOfSelectedRows > 1){
            boolean statusOK = true;
            for(int i = 0; i < selectedRows.length; i++){
                RouteAssistantTransaction rat = (RouteAssistantTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                if(rat.getStatus() == 2 || rat.getStatus() == 4){
                    statusOK = false;
                    break;
                }
            }
            btnCancel.setEnabled(statusOK && getAccessLevel() == 0);
            return;
        } else if(noOfSelectedRows == 1){
            btnApprove.setEnabled(getAccessLevel() == 0);
            btnModify.setEnabled(getAccessLevel() == 0);
            btnCancel.setEnabled(getAccessLevel() == 0);
            // The single-row checks run after the access-level enabling, so they can only disable
            // buttons, never enable them.
            RouteAssistantTransaction rat = (RouteAssistantTransaction)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[0]));
            if(rat.getStatus() == 2 || rat.getStatus() == 4)
                btnCancel.setEnabled(false);
            if(rat.getStatus() != 0 && rat.getStatus() != 1)
                btnApprove.setEnabled(false);
        }
    }

    /**
     * Sorting is set on two criteria before the first sort. The status renderer is attached to
     * column 1.
     */
    protected void configureTable(){
        table.addSortCriteria(0, true, false);
        table.addSortCriteria(1, true, false);
        table.sort();
        table.setCellRenderer(1,new MyColorCellRenderer());
        color2 = this.getForeground();
    }

    /**
     * Colours status cells: 0 and 1 are drawn in the green style colour and 3 and 4 in the red
     * one. Any other status uses the table's normal or selection foreground. For example, status 4
     * is shown as statusRBB's text for 4, in red, even when the row is selected.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");

        public MyColorCellRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col) {
            // The renderer only works on JABSTable. For any other JTable it returns null.
            JABSTable tbl = table instanceof JABSTable ? (JABSTable) table : null;
            if(tbl == null)
                return null;
            tbl.convertColumnIndexToModel(col);
            Color color = getForeground();
            if(value != null) {
                boolean useDefault = false;
                // The cell value is cast to Integer, so any non-null value in this column must be
                // an Integer, or a ClassCastException is thrown.
                int status = (Integer)value;
                switch(status) {
                    case 0: case 1: {
                        color = ABSStyleProperties.NEW_GREEN_COLOR;
                        break;
                    }
                    case 3: case 4: {
                        color = ABSStyleProperties.NEW_RED_COLOR;
                        break;
                    }
                    default:{
                        useDefault = true;
                        break;
                    }
                }
                // The value is replaced by its option text for every non-null status, including
                // those drawn with default colours.
                value = statusRBB.getOptionText(status);
                if(!useDefault) {
                    Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
                    comp.setForeground(color);
                    return comp;
                }
            }
            // Reached for null values and for statuses without a special colour. The foreground
            // follows selection, unlike the coloured case above.
            Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
            comp.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            return comp;
        }
    }

    /**
     * Read-only style detail dialog built for the table's model. It always passes 1 to the base
     * constructor and sets mode 3.
     */
    private class RouteAssistantTransactionDialog extends JDataEntryDialog
    {
        public RouteAssistantTransactionDialog(int accessLevel, IABSTableModel  myModel) throws Exception
        {
            super(1, myModel, false);
            this.setTitleForm("RouteAssistantTransaction");
            setMode(3);
        }
        protected JABSPresentationObject createPresentationObject()
        {
            return new JRouteAssistantTransaction();
        }
    }

    /**
     * Edits the product list per customer for a type 1 or type 2 transaction. Its save either
     * advances the type 1 chain or completes a type 2 transaction.
     */
    public class ProductListPerCustomerNewDialog extends JDataEntryDialog
    {
        ABSResourceBundle res1 = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        private RouteAssistantTransaction rat;
        private boolean createdPLPC;

        public ProductListPerCustomerNewDialog(int accessLevel, IABSTableModel  myModel, RouteAssistantTransaction rat) throws Exception
        {
            // Unlike the other dialogs, it is created without the table model.
            super(accessLevel, null, true, false);
            this.setTitleForm(res1.getString("titleProduct_Lists_Per"));
            setMode(1);
            setRouteAssistantTransaction(rat);
            createdPLPC = false;
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JProductListPerCustomer();
        }

        /**
         * Counts as modifying the parent only while the transaction has no product list yet.
         */
        protected boolean isParentInModifyMode()
        {
            return (rat != null && rat.getPlpc() == null);
        }

        /**
         * Type 1 saves through the base class, and type 2 through the override below, which stores
         * the presentation object. For any other type nothing is saved, but the dialog still
         * closes and reports success.
         */
        public boolean actionSave()
        {
            if(rat.getTransactionType() == 1){
                if(!super.saveCurrentRecord())
                    return false;
            } else if(rat.getTransactionType() == 2) {
                if(!saveCurrentRecord())
                    return false;
            }
            // Only set once a save did not fail, so isPLPCcreated reports whether this dialog ever
            // saved.
            createdPLPC = true;
            setVisible(false);
            // The dialog is hidden and the panel notified before the status change, so the
            // follow-up dialog opened by the re-entry is not stacked on this one.
            RouteAssistantTransactionListTable.this.dialogClosed();
            // Type 1 only moves to status 1 and re-enters to open the next step. Type 2 is
            // completed right away, and after it reads status 2 its re-entry matches no branch.
            if(rat.getTransactionType() == 1){
                setStatusOfRatInProgress(rat.getID(), true);
            } else if(rat.getTransactionType() == 2){
                completeRouteAssistantTransaction(rat.getID(), true);
            }
            return true;
        }

        /**
         * Any failure while storing is shown with the bundle's cannot-save message, and false is
         * returned so actionSave stops.
         */
        public boolean saveCurrentRecord()
        {
            try{
                ((JProductListPerCustomer)absPresentationObject).store();
                return true;
            }catch(Exception e){
                ExceptionHandler.handleWithDialog(e, res1.getString("msgCannot_save_changes_1"));
            }
            return false;
        }

        /**
         * Hides the dialog only when the base close succeeds. The false result lets the panel's
         * actionDestroy abort.
         */
        public synchronized boolean actionClose()
        {
            if(super.actionClose() == true){
                setVisible(false);
                return true;
            }
            return false;
        }

        /**
         * Fills the form from the transaction and must run after the base constructor has created
         * absPresentationObject. The end date field is always enabled.
         */
        public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
        {
            this.rat = rat;
            ((JProductListPerCustomer)absPresentationObject).setRouteAssistantTransaction(rat);

            ((JProductListPerCustomer)absPresentationObject).dfEndDate.setEnabled(true);

            // The finishing method and size combos are reloaded for the transaction's product
            // before its stored value is selected, so the value can be found among the items.
            if(((JProductListPerCustomer)absPresentationObject).getFinishingMethodComboBox() != null){
                ((JProductListPerCustomer)absPresentationObject).getFinishingMethodComboBox().refresh(rat.getProduct().getID());
                ((JProductListPerCustomer)absPresentationObject).getFinishingMethodComboBox().setSelectedItem(rat.getFinishingMethod());
                ((JProductListPerCustomer)absPresentationObject).getFinishingMethodComboBox().setEnabled(true);
            }
            if(((JProductListPerCustomer)absPresentationObject).getSizeDefinitionComboBox() != null){
                ((JProductListPerCustomer)absPresentationObject).getSizeDefinitionComboBox().refresh(rat.getProduct().getID());
                ((JProductListPerCustomer)absPresentationObject).getSizeDefinitionComboBox().setSelectedItem(rat.getSizeDefinition());
                ((JProductListPerCustomer)absPresentationObject).getSizeDefinitionComboBox().setEnabled(true);
            }

            // For a pending type 2 transaction, the four circulating inventory fields are enabled
            // only if at least one rental quantity is positive. For example, quantities 0, 0, 3
            // and 0 enable them, while all zeros disable them.
            if(rat.getTransactionType() == 2 && rat.getStatus() == 0){
                if(((JProductListPerCustomer)absPresentationObject).getDfCircInventory1().getRentalQuantity() <= 0
                   && ((JProductListPerCustomer)absPresentationObject).getDfCircInventory2().getRentalQuantity() <= 0
                   && ((JProductListPerCustomer)absPresentationObject).getDfCircInventory3().getRentalQuantity() <= 0
                   && ((JProductListPerCustomer)absPresentationObject).getDfCircInventory4().getRentalQuantity() <= 0){
                    ((JProductListPerCustomer)absPresentationObject).setEnabledDfCircInventory(false);
                } else {
                    ((JProductListPerCustomer)absPresentationObject).setEnabledDfCircInventory(true);
                }
                // Only an existing product list, one with a positive ID, is checked for a standard
                // delivery on the billing manager. A failed check is only logged, and existsSDL
                // stays false, so the define-quantity fields are disabled.
                if(rat.getPlpc() != null && rat.getPlpc().getID() > 0){
                    boolean existsSDL = false;
                    try{
                        existsSDL = ProxyAppServer.getInstance().getBillingMgr().existsSDLForPLPC(rat.getPlpc().getID());
                    } catch(Exception ex){
                        ExceptionHandler.handleWithLogOnly(ex, "");
                    }
                    if(existsSDL){
                        ((JProductListPerCustomer)absPresentationObject).setEnabledDefineDelQty(true);
                    } else {
                        ((JProductListPerCustomer)absPresentationObject).setEnabledDefineDelQty(false);
                    }
                }
            }
            ((JProductListPerCustomer)absPresentationObject).setMode((rat.getPlpc() != null && rat.getPlpc().getID() > 0)
                                                                     ? 3
                                                                     : 1);
            // The form mode is 3 for an existing product list and 1 otherwise. The toolbar is
            // refreshed last so it matches that mode.
            refreshToolbar();
        }

        /**
         * True once actionSave succeeded in this dialog.
         */
        public boolean isPLPCcreated()
        {
            return createdPLPC;
        }
    }

    /**
     * Edits the standard delivery record of a type 1 transaction. Saving sets status 1 and
     * re-enters the chain, usually opening the rental adjustment next.
     */
    protected class StandardDeliveryNewDialog extends JDataEntryDialog
    {
        ABSResourceBundle res1 = ABSResourceBundle.getBundle("StandardDelivery_Res");
        private RouteAssistantTransaction rat;
        private boolean createdCPL;

        public StandardDeliveryNewDialog(int accessLevel ,  IABSTableModel myModel, RouteAssistantTransaction rat) throws Exception
        {
            super(accessLevel, myModel, true);
            if (res1 == null)
                res1 = ABSResourceBundle.getBundle("StandardDelivery_Res");
            this.setTitleForm(res1.getString("Consumption_Point"));
            setRouteAssistantTransaction(rat);
            createdCPL = false;
            // Navigation buttons are hidden because the dialog handles only the one transaction it
            // was given.
            btnFirst.setVisible(false);
            btnNext.setVisible(false);
            btnPrevious.setVisible(false);
            btnLast.setVisible(false);
        }

        /**
         * Counts as modifying the parent only while the transaction has no standard delivery
         * record.
         */
        protected boolean isParentInModifyMode()
        {
            return (rat != null && rat.getSdl() == null);
        }

        /**
         * Always false, so no saved record is ever treated as matching the dialog's criteria.
         */
        public boolean corespondsWithSelectionCriteria(PersistentObject po)
        {
            return false;
        }

        public boolean actionSave()
        {
            if(!saveCurrentRecord())
                return false;
            createdCPL = true;
            setVisible(false);
            RouteAssistantTransactionListTable.this.dialogClosed();
            setStatusOfRatInProgress(rat.getID(), true);
            return true;
        }

        public synchronized boolean actionClose()
        {
            if(super.actionClose() == true){
                setVisible(false);
                return true;
            }

            return false;
        }

        /**
         * Cancel does not close the dialog directly. It opens the modal CancelOptionPane with this
         * transaction's ID, or -1 when there is none.
         */
        public void actionCancel()
        {
            new CancelOptionPane(this, RouteAssistantTransactionListTable.this.res.getString("msgTransaction"), RouteAssistantTransactionListTable.this.res.getString("msgCancel"), rat != null ? rat.getID() : -1);
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JStandardDeliveryHistory();
        }

        /**
         * The form and the dialog both use mode 3 when the delivery record exists with a positive
         * ID, and mode 1 to create one.
         */
        public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
        {
            this.rat = rat;
            ((JStandardDeliveryHistory)absPresentationObject).setMode((rat.getSdl() != null && rat.getSdl().getID() > 0) ? 3 : 1);
            ((JStandardDeliveryHistory)absPresentationObject).setRouteAssistantTransaction(rat);
            setMode((rat.getSdl() != null && rat.getSdl().getID() > 0) ? 3 : 1);
        }

        /**
         * Returns createdCPL, which only a successful actionSave sets.
         */
        public boolean isPLPCcreated()
        {
            return createdCPL;
        }

    }

    /**
     * Edits the rental quantity adjustment, the last step of the type 1 chain. Saving completes
     * the transaction and re-enters approval once more.
     */
    public class RentalQtyAdjustmentNewDialog extends JDataEntryDialog
    {
        ABSResourceBundle res1 = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        private RouteAssistantTransaction rat;

        public RentalQtyAdjustmentNewDialog(int accessLevel , IABSTableModel myModel, RouteAssistantTransaction rat) throws Exception
        {
            super(accessLevel, myModel, true);
            this.setTitleForm(res1.getString("titleRental_Quantity"));
            setRouteAssistantTransaction(rat);
            btnFirst.setVisible(false);
            btnNext.setVisible(false);
            btnPrevious.setVisible(false);
            btnLast.setVisible(false);
        }

        /**
         * Counts as modifying the parent only while no adjustment exists.
         */
        protected boolean isParentInModifyMode()
        {
            return (rat != null && rat.getRentalQtyAdjustment() == null);
        }

        public boolean corespondsWithSelectionCriteria(PersistentObject po)
        {
            return false;
        }

        public boolean actionSave()
        {
            if(!saveCurrentRecord())
                return false;
            setVisible(false);
            RouteAssistantTransactionListTable.this.dialogClosed();
            // Completion re-enters approval. With all records present, the type 1 branch then
            // completes again without a further step.
            completeRouteAssistantTransaction(rat.getID(), true);
            return true;
        }

        public synchronized boolean actionClose()
        {
            if(super.actionClose() == true){
                setVisible(false);
                return true;
            }
            return false;
        }

        /**
         * Offers the same continue-later, mark-complete or continue-now choice as the standard
         * delivery dialog.
         */
        public void actionCancel()
        {
            new CancelOptionPane(this, RouteAssistantTransactionListTable.this.res.getString("msgTransaction"), RouteAssistantTransactionListTable.this.res.getString("msgCancel"), rat != null ? rat.getID() : -1);
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JRentalQuantityAdjustment();
        }

        public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
        {
            this.rat = rat;
            ((JRentalQuantityAdjustment)absPresentationObject).setRouteAssistantTransaction(rat);
            // Mode 3 edits an existing adjustment with a positive ID. Mode 1 creates one.
            setMode((rat.getRentalQtyAdjustment() != null && rat.getRentalQtyAdjustment().getID() > 0) ? 3 : 1);
        }
    }

    /**
     * Adds a temporary delivery stop for a type 4 transaction. Saving completes the transaction
     * without opening a further step.
     */
    public class TemporaryDeliveryStopNewDialog extends JDataEntryDialog
    {
        ABSResourceBundle res1 = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
        private RouteAssistantTransaction rat;

        public TemporaryDeliveryStopNewDialog(int accessLevel, IABSTableModel  myModel, RouteAssistantTransaction rat) throws Exception
        {
            super(accessLevel, myModel, true, false);
            this.setTitleForm(res1.getString("titleTemporaryDeliveryStop"));
            setRouteAssistantTransaction(rat);
        }

        /**
         * Any transaction makes it count as modifying the parent, since the stop is always new.
         */
        protected boolean isParentInModifyMode()
        {
            return rat != null;
        }

        public boolean corespondsWithSelectionCriteria(PersistentObject po)
        {
            return false;
        }

        public boolean actionSave()
        {
            if(!saveCurrentRecord())
                return false;
            setVisible(false);
            RouteAssistantTransactionListTable.this.dialogClosed();
            completeRouteAssistantTransaction(rat.getID());
            return true;
        }

        public synchronized boolean actionClose()
        {
            if(super.actionClose() == true){
                setVisible(false);
                return true;
            }
            return false;
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JTempDelStopForRouteAssistantTransactions();
        }

        public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
        {
            this.rat = rat;
            ((JTempDelStopForRouteAssistantTransactions)absPresentationObject).setRouteAssistantTransaction(rat);
            // Mode 1 is always used, so the dialog only ever creates a stop.
            setMode(1);
        }
    }

    /**
     * Modal choice shown when a standard delivery or rental adjustment dialog is cancelled.
     * Because it becomes modal before setVisible(true), the constructor blocks until the pane is
     * hidden, which is why callers just create it with new.
     */
    class CancelOptionPane extends JDialog
    {
        private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
        private JABSOKButton btnContinueLater;
        private JABSOKButton btnMarkAsCompleted;
        private JABSOKButton btnContinueNow;
        private JLabel lblMessage;
        private JDataEntryDialog parentDlg;
        long routeAssistantTransaction_id;

        public CancelOptionPane(JDataEntryDialog parentDialog, String message, String title, long rat_id)
        {
            // Created non-modal and switched to modal only after packing and positioning.
            super(parentDialog, title, false);
            parentDlg = parentDialog;
            routeAssistantTransaction_id = rat_id;

            btnContinueLater = new JABSOKButton(false);
            // Continue later closes the parent dialog without changing the status. It only knows
            // the standard delivery and rental adjustment dialogs, and does nothing for any other
            // parent.
            btnContinueLater.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    if(parentDlg instanceof StandardDeliveryNewDialog)
                        ((StandardDeliveryNewDialog)parentDlg).actionClose();
                    else if(parentDlg instanceof RentalQtyAdjustmentNewDialog)
                        ((RentalQtyAdjustmentNewDialog)parentDlg).actionClose();
                }
            });
            btnContinueLater.setText(res.getString("btnContinueLater"));

            btnMarkAsCompleted = new JABSOKButton(false);
            // Marks the transaction with status 2 on the server, but only for a positive ID, so -1
            // skips the call. It then closes the parent dialog. An error is shown over the panel's
            // parent frame, and the parent dialog then stays open.
            btnMarkAsCompleted.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    try{
                        if(routeAssistantTransaction_id > 0){
                            ProxyAppServer.getInstance().getDeliveryMgr().changeStatusOfRouteAssistantTransaction(routeAssistantTransaction_id, 2);
                        }
                        if(parentDlg instanceof StandardDeliveryNewDialog)
                            ((StandardDeliveryNewDialog)parentDlg).actionClose();
                        else if(parentDlg instanceof RentalQtyAdjustmentNewDialog)
                            ((RentalQtyAdjustmentNewDialog)parentDlg).actionClose();
                    } catch(Exception ex){
                        ExceptionHandler.handleWithDialog(ex, ex.toString(), RouteAssistantTransactionListTable.this.getParentFrame());
                    }
                }
            });
            btnMarkAsCompleted.setText(res.getString("btnMarkAsCompleted"));

            // Continue now only disposes this pane, returning the user to the still-open parent
            // dialog.
            btnContinueNow = new JABSOKButton(false);
            btnContinueNow.setText(res.getString("btnContinueNow"));
            btnContinueNow.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            lblMessage = new JLabel(message);
            getContentPane().setLayout(new BorderLayout());
            JPanel textPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            textPanel.add(lblMessage);
            getContentPane().add(textPanel, BorderLayout.NORTH);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.add(btnContinueLater);
            buttonPanel.add(btnMarkAsCompleted);
            buttonPanel.add(btnContinueNow);
            getContentPane().add(buttonPanel, BorderLayout.CENTER);
            validate();
            pack();
            setModal(true);
            setLocationRelativeTo(parentDialog);
            setVisible(true);
        }
    }

    /**
     * Records a permanent stop change for a type 5 transaction. Like the temporary stop dialog, it
     * always creates (mode 1), and its save completes the transaction without a next step.
     */
    public class PermanentStopChangeDialog extends JDataEntryDialog
    {
        ABSResourceBundle res1 = ABSResourceBundle.getBundle("RouteAssistantTransaction_Res");
        private RouteAssistantTransaction rat;

        public PermanentStopChangeDialog(int accessLevel, IABSTableModel  myModel, RouteAssistantTransaction rat) throws Exception
        {
            super(accessLevel, myModel, true, false);
            this.setTitleForm(res1.getString("titleRATStopChange"));
            setRouteAssistantTransaction(rat);
        }

        protected boolean isParentInModifyMode()
        {
            // Any transaction makes it count as modifying the parent.
            return rat != null;
        }

        public boolean corespondsWithSelectionCriteria(PersistentObject po)
        {
            return false;
        }

        /**
         * Saving hides the dialog, notifies the panel, then completes the transaction. A failed
         * save leaves the dialog open and the status unchanged.
         */
        public boolean actionSave()
        {
            if(!saveCurrentRecord())
                return false;
            setVisible(false);
            RouteAssistantTransactionListTable.this.dialogClosed();
            completeRouteAssistantTransaction(rat.getID());
            return true;
        }

        public synchronized boolean actionClose()
        {
            if(super.actionClose() == true){
                setVisible(false);
                return true;
            }
            return false;
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JPermanentStopChange();
        }

        public void setRouteAssistantTransaction(RouteAssistantTransaction rat)
        {
            this.rat = rat;
            ((JPermanentStopChange)absPresentationObject).setRouteAssistantTransaction(rat);
            setMode(1);
        }
    }

}
