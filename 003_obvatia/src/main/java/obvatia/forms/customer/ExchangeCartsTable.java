/*
 * Shows the exchange carts of one distribution point in a sortable table and manages them from the
 * toolbar. The rows come from getCollection, which filters the selection criteria by the point set
 * through setDistributionPoint. refreshToolbar works out whether the point, its department and its
 * customer are all active, and enableDisableToolbarButtons uses that result to gate the edit
 * buttons. The details button opens a read-only container dialog for the selected cart. A cell
 * renderer colours rows that have a replacement id or a delivery stop covering today, and
 * actionsBeforeDelete can veto a delete.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.forms.delivery.ContainerDialog;
import obvatia.forms.delivery.ContainersPerConsumptionPointDialog;
import obvatia.models.customer.ExchangeCartsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ExchangeCartsTable extends JABSTablePanel {
    
    private ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
    
    /**
     * Null until setDistributionPoint is called; while null the table stays empty and the add
     * button stays disabled.
     */
    private DistributionPoint distributionPoint;
    private JABSButton btnDetails;
    private ContainerDialog containerDialog;
    private ContainersPerConsumptionPointDialog containerPerConsumptionPointDialog;
    /**
     * Recomputed on every refreshToolbar and read by enableDisableToolbarButtons; true only when a
     * point is set and isDistributionPointActive holds.
     */
    private boolean active;
    
    /**
     * 103 is 1 + 2 + 4 + 0x20 + 0x40, the same bits that enableDisableToolbarButtons tests for
     * add, modify, delete, show columns and print.
     */
    public ExchangeCartsTable() {
        // add, modify, delete, show columns and print buttons
        super(false, 103);
        setTitle(res.getString("titleExchangeCarts"));
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Only one entry dialog is kept; the previous one is disposed so that each new dialog gets
        // the current distribution point and the shared table model.
        if (containerPerConsumptionPointDialog != null) {
            containerPerConsumptionPointDialog.dispose();
            containerPerConsumptionPointDialog = null;
        }
        containerPerConsumptionPointDialog = new ContainersPerConsumptionPointDialog(getAccessLevel(), tableModel);
        containerPerConsumptionPointDialog.setDistributionPoint(distributionPoint);
        return containerPerConsumptionPointDialog;
    }
    
    protected void openDialog(int mode) throws Exception {
        // Any earlier entry dialog is destroyed and cleared before the base class opens a new one
        // in the requested mode.
        if (dataEntryDialog != null) {
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }
        super.openDialog(mode);
    }
    
    protected void refreshToolbar() {
        active = false;
        if (distributionPoint != null && isDistributionPointActive()) {
            active = true;
        }
        super.refreshToolbar();
        // Details needs a row to show, so it follows the row count; it is null until
        // createActionsAndButtons has run.
        if (btnDetails != null) {
            btnDetails.setEnabled(tableModel.getRowCount() != 0);
        }
        // The add button is then enabled only when the point is active and unique id
        // configurations exist.
        super.adjustToolbarButtons(!active);
        if(btnAdd != null){
            // Calls the server on every refresh. A null result, which comes back when the lookup
            // fails, also disables add.
            ArrayList<UniqueIdConfiguration> uniqueConfigurationList = getUniqueConfigurationList();
            btnAdd.setEnabled(active && uniqueConfigurationList != null && !uniqueConfigurationList.isEmpty());
        }
    }
    
    protected void enableDisableToolbarButtons() {
        // Example: with an active point, access level 0 and three rows, add, modify and delete are
        // enabled. With an inactive point only print (when there are rows) and show columns stay
        // enabled.
        boolean fullAccess;
        if (!active) {
            fullAccess = active;
        }
        else {
            fullAccess = getAccessLevel() == 0;
        }
        // Modify, delete and print need at least one row, while add does not.
        boolean gridFilled = tableModel.getRowCount() != 0;
        if ((currentConfig & 1) != 0) {
            btnAdd.setEnabled(fullAccess);
        }
        if ((currentConfig & 2) != 0) {
            btnModify.setEnabled(fullAccess && gridFilled);
        }
        if ((currentConfig & 4) != 0) {
            btnDelete.setEnabled(fullAccess && gridFilled);
        }
        if ((currentConfig & 0x40) != 0) {
            btnPrint.setEnabled(gridFilled);
        }
        if ((currentConfig & 0x20) != 0) {
            btnShowColumns.setEnabled(true);
        }
    }
    
    /**
     * Callers must check distributionPoint for null first; the chain also requires the department
     * and its customer to be non-null.
     */
    private boolean isDistributionPointActive() {
        return distributionPoint.isActive()
               && distributionPoint.getDepartment().isActive()
               && distributionPoint.getDepartment().getCustomer().isActive();
    }
    
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
        // The details button is added after the base toolbar buttons by getButtonsToolBarOthers,
        // and its enabled state is kept by refreshToolbar.
        btnDetails = new JABSButton(true);
        btnDetails.setText(res.getString("btnDetails"));
        btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnDetails.addActionListener(ev -> openContainerEditDialog());
    }
    
    public boolean actionDestroy(boolean poolJPO) {
        // Both dialogs are owned by this panel, so they are destroyed and cleared before the base
        // teardown.
        if (containerDialog != null) {
            containerDialog.actionDestroy();
            containerDialog = null;
        }
        if (containerPerConsumptionPointDialog != null) {
            containerPerConsumptionPointDialog.actionDestroy();
            containerPerConsumptionPointDialog = null;
        }
        return super.actionDestroy(poolJPO);
    }
    
    protected ArrayList<JABSButton> getButtonsToolBarOthers() {
        ArrayList<JABSButton> listToolBar = super.getButtonsToolBarOthers();
        listToolBar.add(btnDetails);
        return listToolBar;
    }
    
    protected IABSTableModel initTableModel() {
        return new ExchangeCartsTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        // Twelve columns are bound to model indexes 0 to 11 in order, and the second argument is
        // each column's width.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 90));
        tcm.addColumn(new TableColumn(2, 120));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 120));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 120));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(8, 100));
        tcm.addColumn(new TableColumn(9, 100));
        tcm.addColumn(new TableColumn(10, 100));
        tcm.addColumn(new TableColumn(11, 100));
        return tcm;
    }
    
    public List<ExchangeCart> getCollection(SelectionCriteria sc) throws Exception {
        // Without a point, an empty list is returned and the server is not called.
        if (distributionPoint != null) {
            sc.addCondition("distributionpoint", 1,
                    distributionPoint.getID(), 9);
            return ProxyAppServer.getInstance().getDeliveryMgr().getCollectionForExchangeCart(sc);
        }
        return Collections.EMPTY_LIST;
    }
    
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, ExchangeCart.class);
    }
    
    private void openContainerEditDialog() {
        // Only one details dialog is open at a time; the old one is disposed before the new one
        // replaces the field.
        if (containerDialog != null) {
            containerDialog.dispose();
        }
        // The view row is mapped through the sorter to the model row, so the right cart is read
        // even when the table is sorted.
        int selectedRow = ((ABSTableSorter)table.getModel()).getModelRow(table.getSelectedRow());
        ExchangeCart exchangeCart = (ExchangeCart) tableModel.getObjectAt(selectedRow);
        try {
            // The container is loaded with the exchange cart's own ID.
            PersistentObject containerPO = ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(exchangeCart.getID(), Container.class);
            containerDialog = new ContainerDialog(getAccessLevel(), tableModel) {
                protected void processWindowEvent(WindowEvent e) {
                    // On closing, the dialog disposes itself and notifies the panel through
                    // dialogClosed before the default window handling runs.
                    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                        dispose();
                        ExchangeCartsTable.this.dialogClosed();
                    }
                    super.processWindowEvent(e);
                }
            };
            containerDialog.getPresentationObject().setCurrentObject(containerPO);
            // read-only view
            containerDialog.getPresentationObject().setMode(3);
            // With its buttons hidden, the dialog can only be closed through the window.
            containerDialog.hideButtons();
            containerDialog.setVisible(true);
        }
        catch (Exception e) {
            // A failed load is only logged, and no dialog is shown.
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }
    
    public void setDistributionPoint(DistributionPoint distributionPoint) {
        this.distributionPoint = distributionPoint;
    }
    
    protected void configureTable() {
        // One renderer instance is shared by columns 0 and 1, so only those two cells are
        // coloured.
        ExchangeCartTableCellRenderer exchangeCartCellRenderer = new ExchangeCartTableCellRenderer();
        table.setCellRenderer(0, exchangeCartCellRenderer);
        table.setCellRenderer(1, exchangeCartCellRenderer);
    }
    
    /**
     * Background priority: yellow when the cart has a replacement primary id, otherwise red when
     * any delivery stop covers today, otherwise the table's default background.
     */
    public class ExchangeCartTableCellRenderer extends DefaultTableCellRenderer {
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // The starting colour is null, so a plain row falls back to the table's default
            // background instead of the colour of an earlier cell.
            Color color = null;
            
            if (value != null) {
                // The view row is converted to a model row, because the table may be sorted.
                int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
                ExchangeCart exchangeCart = (ExchangeCart) ((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);
                if(exchangeCart.getReplacementPrimaryID() != null && !(""
                        .equals(exchangeCart.getReplacementPrimaryID()))){
                    color = ABSStyleProperties.NEW_YELLOW_COLOR;
                }
                else
                if (exchangeCart.getExchangeCartDeliveryStopList() != null && !exchangeCart.getExchangeCartDeliveryStopList().isEmpty()) {
                    // The loop does not stop early, but any stop that covers today makes the row
                    // red.
                    for (ExchangeCartDeliveryStop deliveryStop : exchangeCart.getExchangeCartDeliveryStopList()) {
                        
                        if (isDeliveryStopToday(deliveryStop)) {
                            color = ABSStyleProperties.NEW_RED_COLOR;
                        }
                    }
                }
            }
            setBackground(color);
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
        
        /**
         * Both bounds are inclusive. A stop from yesterday to today matches; one that ended
         * yesterday or starts tomorrow does not.
         */
        private boolean isDeliveryStopToday(ExchangeCartDeliveryStop deliveryStop) {
            return ABSUtil.compareSQLDates(deliveryStop.getStartDate(), new java.sql.Date(System.currentTimeMillis())) <= 0
                   && ABSUtil.compareSQLDates(deliveryStop.getEndDate(), new java.sql.Date(System.currentTimeMillis())) >= 0;
        }
        
    }
    
    /**
     * Returns false; actionsBeforeDelete shows its own yes/no question.
     */
    public boolean isAskPermissionToDelete() {
        return false;
    }
    
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // The cart is taken from the selected row, not from obj.
        int selectedRow = ((ABSTableSorter)table.getModel()).getModelRow(table.getSelectedRow());
        ExchangeCart exchangeCart = (ExchangeCart) tableModel.getObjectAt(selectedRow);
        // A cart that still has a replacement primary id cannot be deleted; an error naming that
        // id is shown and false is returned.
        if(!ABSUtil.isEmpty(exchangeCart.getReplacementPrimaryID())){
            
            String message = res.getString("msgCannotDisconnect1") + "\n" 
                    + MessageFormat.format(res.getString("msgCannotDisconnect2"),
                    exchangeCart.getReplacementPrimaryID());
            
            JOptionPane.showMessageDialog(this, message, 
                res.getString("msgQuestion"), 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int op = JOptionPane.showConfirmDialog(this,
                res.getString("msgDeleteExchangeCart"), res.getString("msgQuestion"),
                JOptionPane.YES_NO_OPTION);
        // Only an explicit yes allows the delete; no or closing the dialog returns false.
        if (op == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The lookup uses the current business unit's ID and kind 3. It returns the list, or null
     * after the error has been handled.
     */
    private ArrayList<UniqueIdConfiguration> getUniqueConfigurationList() {
        try {
            ArrayList<UniqueIdConfiguration> uniqueConfigurationList = ProxyAppServer.getInstance()
                    .getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(),
                                                                              3);
            
            // fall back to the configurations not bound to a business unit
            if (uniqueConfigurationList == null || uniqueConfigurationList.isEmpty()) {
                uniqueConfigurationList = ProxyAppServer.getInstance()
                        .getConfigurationMgrHelper().getAllUniqueIdConfigurations(-1L, 3);
            }
            
            return uniqueConfigurationList;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        return null;
    }
    
}
