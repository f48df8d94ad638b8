/*
 * Shows the products stored at one stockroom location, with a footer for the location's volume,
 * used volume and available volume, and toolbar buttons to move stock or disconnect products.
 * Callers hand over the location through populate(srl, used, nonUnique), which stores it, reloads
 * the rows through getCollection and then fills the footer. getCollection and refreshBtn share one
 * rule for the disconnect button: it is enabled only at access level 0, only when the location has
 * the make-empty flag, and only when every loaded or selected row has zero quantity. Move stock
 * opens one of two dialogs, chosen by a system setting read when the toolbar is built. Opening a
 * row shows a quantities dialog fixed at access level 1.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ProductPerLocation;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.models.garment.ProductsInLocationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.BooleanColorRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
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
 * The table for show the products on the Stockroom Location Form
 */
public abstract class ProductsInLocationTable extends JABSTablePanel
            implements ListSelectionListener {

    /**
     * Use unique identifier for serialized objects.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Assigned only in getButtonsToolBarSpecial and createFooterPanel. The constructor,
     * createAddToolPanel, getHeaderForPrint and the inner dialog all read it.
     */
    private transient ABSResourceBundle res;
    /**
     * Must be set before getCollection runs, because that method reads its ID and make-empty flag.
     */
    private StockRoomLocation srl;                      // The current stock room location to show
    private JLabel lblLocationVolume;
    private JLabel lblInUseBy;
    private JLabel lblAvailable;
    private JABSRedisplayField txtLocationVolume;
    private JABSRedisplayField txtInUseBy;
    private JABSRedisplayField txtAvailable;
    private JABSButton btnMoveStock;
    private Frame f;
    /**
     * Each move action creates only one of these two dialogs. Both are disposed before a new one
     * is made and again in actionDestroy.
     */
    private MoveStockForm dialogMove;
    private MoveStockWithinStockroomForm dialogMove2;
    private JABSTablePanel tablePanel;
    private JCheckBox cbShowZeroQty;
    private JABSButton btnDisconnect;
    /**
     * Set by configureTable. It keeps its default of false if the module lookup fails, so the
     * out-of-stock renderers are then not installed.
     */
    private boolean hasPSPOOS;
    /**
     * A value of 1 selects MoveStockWithinStockroomForm. It stays 0 if the setting cannot be read,
     * which selects MoveStockForm.
     */
    private int useNewDialogInt;

    public ProductsInLocationTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 98);
        // This call needs res to be set already, so getButtonsToolBarSpecial or createFooterPanel
        // must have run before it.
        setTitle(res.getString("titleProducts"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnModify.setText(res.getString("btnModify_Text"));
        btnModify.setToolTipText(res.getString("btnModify_ToolTipText"));
        if(ABSSettings.isShowToolbarText()){
            btnModify.setABSText();
        }
        getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Casts the parent form's own parent to Frame. That Frame becomes the owner of the
        // move-stock dialogs.
        this.f = (Frame) parentDataEntryForm.getParentDataEntryForm();
        this.tablePanel = this;
        // Each selection change calls refreshBtn, so the disconnect button follows the rows the
        // user has picked.
        this.table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
        ArrayList listToolBar;

        listToolBar = new ArrayList<>();
        this.btnMoveStock = new JABSButton(true);
        this.btnDisconnect = new JABSButton(true);
        
        try {
            // The setting is read once, when the toolbar is built. A failure is only logged, and
            // the older dialog is then used.
            useNewDialogInt = ProxyAppServer.getInstance().getIntegerSettingValue("USEMOVESTOCKDIALOGEXT");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting USEMOVESTOCKDIALOGEXT!");
        }
        
        btnMoveStock.setText(res.getString("btnMoveStock_Text"));
        btnMoveStock.setTABTraverseable(false);
        btnMoveStock.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnMoveStock.setToolTipText(res.getString("btnMoveStock_Text"));
        btnMoveStock.addActionListener((ActionEvent ev)
                -> {
            actionMoveStock();
        });
        listToolBar.add(btnMoveStock);

        btnDisconnect.setText(res.getString("btnDisconnect"));
        btnDisconnect.setTABTraverseable(false);
        btnDisconnect.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnDisconnect.setToolTipText(res.getString("btnDisconnect"));
        btnDisconnect.addActionListener((ActionEvent ev)
                -> {
            actionDisconnect();
        });
        listToolBar.add(btnDisconnect);

        return listToolBar;
    }

    @Override
    protected void createFooterPanel() {
        this.res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
        footerPanel = new JPanel();
        lblLocationVolume = new JLabel();
        lblLocationVolume.setText(res.getString("lblLocationVolume_Text"));
        txtLocationVolume = new JABSRedisplayField();
        txtLocationVolume.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblInUseBy = new JLabel();
        lblInUseBy.setText(res.getString("lblInUseBy_Text"));
        txtInUseBy = new JABSRedisplayField();
        txtInUseBy.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblAvailable = new JLabel();
        lblAvailable.setText(res.getString("lblAvailable_Text"));
        txtAvailable = new JABSRedisplayField();
        txtAvailable.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        footerPanel.add(lblLocationVolume);
        footerPanel.add(txtLocationVolume);
        footerPanel.add(lblInUseBy);
        footerPanel.add(txtInUseBy);
        footerPanel.add(lblAvailable);
        footerPanel.add(txtAvailable);
    }

    /**
     * Init the ABSForm, the products which are in this row/column/level
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Access level 1 is passed here, and the dialog's setAccessLevel override forces 1 anyway.
        return new InquiryQuantitiesDialog(1,
                tableModel);
    }

    /**
     * Not use.
     */
    @Override
    public void deleteRecord(long id) throws Exception {

    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ProductsInLocationTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm;
        //: Col width
        tcm = new DefaultTableColumnModel();
        // Model column 3 gets no view column and so is not shown. Neither are any model columns
        // above 6.
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(5, 80));
        tcm.addColumn(new TableColumn(6, 80));

        return tcm;
    }

    /**
     * Show all products that are in this location.
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) {
        Collection arrayTable;
        try {
            // Disconnect is switched off first, so the no-ID branch and the exception path both
            // leave it disabled.
            btnDisconnect.setEnabled(false);
            // A location ID of 0 or less loads no rows, disables move stock and returns null.
            if (srl.getID() > 0) {
                // The checkbox decides whether products with zero quantity are requested as well.
                arrayTable = ProxyAppServer.getInstance().getStockRoomMgr().getAllProductsPerStockRoomLocation(srl.getID(), cbShowZeroQty.isSelected());
                if (arrayTable == null || arrayTable.size() == 0) {
                    btnMoveStock.setEnabled(false);
                    btnDisconnect.setEnabled(false);
                } else {
                    // Only access level 0 counts as full access for both buttons.
                    boolean fullAccess = getAccessLevel() == 0;
                    btnMoveStock.setEnabled(fullAccess);
                    // Example: a make-empty location whose loaded rows all sum to 0 enables
                    // disconnect. If a single row holds 2 units, it stays disabled.
                    btnDisconnect.setEnabled(fullAccess && srl.isMakeEmpty() && allZeroQty((ArrayList) arrayTable));
                }
                return arrayTable;
            } else {
                btnMoveStock.setEnabled(false);
                return null;
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshBtn();
    }

    /**
     * Enables the disconnect button when all selected products have quantity zero
     */
    public void refreshBtn() {
        // Any access level other than full (0) leaves the buttons as getCollection set them.
        if (getAccessLevel() != 0) {
            return;
        }
        // With no rows selected, the button state that getCollection last set is kept.
        int[] selected = this.table.getSelectedRows();
        if (selected.length == 0) {
            return;
        }

        ArrayList<ProductPerLocation> selectedItemsList = new ArrayList<>();

        for (int i = 0; i < selected.length; i++) {
            // Selected indexes are view rows. Each is mapped to its model row before the
            // ProductPerLocation is fetched.
            selectedItemsList.add((ProductPerLocation) getTableModel().getObjectAt(this.table.convertViewRowToModelRow(selected[i])));
        }
        // The same rule as in getCollection, applied to the selected rows only. For example,
        // selecting one row with 0 unique and 3 non-unique units disables disconnect.
        btnDisconnect.setEnabled(srl.isMakeEmpty() && allZeroQty(selectedItemsList));
    }

    /**
     * true if all products are with quantity zero
     *
     * @param productPerLocationList
     * @return
     */
    public boolean allZeroQty(ArrayList productPerLocationList) {
        boolean ret = true;
        Iterator it = productPerLocationList.iterator();
        ProductPerLocation productPerLocation = null;
        while (it.hasNext()) {
            productPerLocation = (ProductPerLocation) it.next();
            // Unique and non-unique quantities are added together. The first positive sum ends the
            // loop with false.
            if (productPerLocation.getQuantity() + productPerLocation.getQuantityNonUnique() > 0) {
                ret = false;
                break;
            }

        }
        // An empty list gives false, so disconnect stays disabled when there is nothing to
        // disconnect.
        return ret && productPerLocationList.size() > 0;
    }

    /**
     * Fill the Header info The Stockroom Location
     */
    public void populate(StockRoomLocation srl, long usedVolume,
            long nonUniqueUsedVolume) {
        // The location is stored before populate(), because getCollection reads it while
        // reloading.
        this.srl = srl;
        populate();
        txtLocationVolume.setText(String.valueOf(srl.getVolume()));
        // Example: volume 100, usedVolume 30 and nonUniqueUsedVolume 20 show 50 in use and 50
        // available. Available goes negative if usage exceeds the volume.
        txtInUseBy.setText(String.valueOf(usedVolume + nonUniqueUsedVolume));
        txtAvailable.setText(String.valueOf(srl.getVolume()
                - (usedVolume + nonUniqueUsedVolume)));
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The printed header carries the title with the location's row code and location code.
        header.add(new ABSPrintGridHeaderRow(res.getString("titleStockroom_location"), srl.getRowCode(), srl.getLocationCode()));
        return header;
    }

    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbShowZeroQty = new JCheckBox(res.getString("cbShowZeroQty_Text"));
        addToolPanel.add(cbShowZeroQty);
        // ItemEvent fires on both checking and unchecking, so either change reloads the rows with
        // the new zero-quantity choice.
        cbShowZeroQty.addItemListener((ItemEvent ev)
                -> {
            populate();
        });
    }

    public void setStockRoomLocation(StockRoomLocation srl) {
        this.srl = srl;
    }

    public StockRoomLocation getStockRoomLocation() {
        return srl;
    }

    /**
     * Hide / Show buttons of this panel
     *
     * @param btnMoveVisible
     * @param btnDisconnectVisible
     */
    protected void setButtonsToolBarVisibility(boolean btnMoveVisible, boolean btnDisconnectVisible) {
        btnMoveStock.setVisible(btnMoveVisible);
        btnDisconnect.setVisible(btnDisconnectVisible);

    }

    @Override
    protected void configureTable() {

        try {
            // The module is looked up by the current plant's code. A failure only prints the stack
            // trace, and configureTable then returns without custom renderers.
            hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!hasPSPOOS) {
            return;
        }

        // Model columns 0, 2 and 4 are painted red when the row's model column 9 flag is true.
        table.setCellRenderer(0, new OOSCellRenderer());
        table.setCellRenderer(2, new OOSCellRenderer());
        table.setCellRenderer(4, new OOSCellRenderer());
        table.setCellRenderer(9, new BooleanColorRenderer());
    }

    private class OOSCellRenderer extends DefaultTableCellRenderer {

        /**
         * Use unique identifier for serialized objects.
         */
        private static final long serialVersionUID = 1L;

        public OOSCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

            // Clearing the background makes DefaultTableCellRenderer fall back to the table's
            // background. Without this, a red set for one row would carry over to later rows that
            // reuse the same component.
            setBackground(null);
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            JABSTable absTable = (table instanceof JABSTable) ? (JABSTable) table : null;

            try {
                // The flag is read from model column 9 of the model row that matches this view
                // row.
                Boolean isOOS = (Boolean) tableModel.getValueAt(absTable.convertViewRowToModelRow(row), 9);
                // Empty cells are never painted red, even on a flagged row.
                if (value != null && isOOS.booleanValue()) {
                    comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                }

            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                ex.printStackTrace();
            }

            return comp;
        }
    }

    private void actionDisconnect() {
        try {
            // Disconnects all products from the location by its ID. The reload afterwards also
            // recomputes both buttons.
            ProxyAppServer.getInstance().getStockRoomMgr().disconnectProductsFromLocation(srl.getID());
            populate();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    private void actionMoveStock() {
        // Any dialog from an earlier move is disposed, so at most one move dialog is open at a
        // time.
        if (this.dialogMove != null)
            this.dialogMove.dispose();
        if (this.dialogMove2 != null)
           this.dialogMove2.dispose();
        
        try {
            // Only the value 1 picks the newer dialog; every other value, including the default 0,
            // picks MoveStockForm.
            boolean useNewDialog = useNewDialogInt == 1;
            
            int[] selectedRows = this.table.getSelectedRows();
            
            if (!useNewDialog) {
                dialogMove = new MoveStockForm(f, tablePanel);
                dialogMove.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
            } else {
                dialogMove2 = new MoveStockWithinStockroomForm(f, tablePanel);
                dialogMove2.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
            }

            StockReservationPerGrade srg = null;
            //check if we have to send the selected products to the dialog. Works only for one product
            if (selectedRows.length == 1) {
                ProductPerLocation ppl = (ProductPerLocation) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
                // The reservation is looked up by stockroom ID, product ID, size definition,
                // customer, the customer-owned flag and quality.
                srg = ProxyAppServer.getInstance().getStockRoomMgr().getStockReservationPerGrade(srl.getStockRoom().getID(), ppl.getID(), ppl.getSizeDefinitionID(), ppl.getCustomerID(), ppl.isCustomerOwned(), ppl.getQualityID());
            }
            
            if (!useNewDialog)
                dialogMove.setCallParameters(srl, srg, false);
            else
                dialogMove2.setCallParameters(srl, srg, false, false);
            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // Open move dialogs are disposed before the superclass tears the panel down.
        if (dialogMove != null) {
            dialogMove.dispose();
        }
        if (dialogMove2 != null) {
            dialogMove2.dispose();
        }
        return super.actionDestroy(poolJPO);
    }

    private class InquiryQuantitiesDialog extends JDataEntryDialog {

        public InquiryQuantitiesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            // Uses the outer panel's bundle for the dialog title.
            setTitleForm(ProductsInLocationTable.this.res.getString("titleStock_Quantities_Per"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JStockQuantitiesPerProduct(true) {
                @Override
                public PersistentObject load(long id) throws Exception {
                    // The stockroom is taken from the current location, so the location must be
                    // set before a row is opened.
                    stockroom = ProductsInLocationTable.this.srl.getStockRoom();
                    PersistentObject obj;
                    // The product is read from the dialog's current model row, not from the id
                    // parameter.
                    ProductPerLocation ppl = (ProductPerLocation) InquiryQuantitiesDialog.this.tableModel.getObjectAt(InquiryQuantitiesDialog.this.getCurrentRowInModel());
                    // The second argument is the inverse of isCustomerOwned, and the id argument
                    // goes last.
                    obj = ProxyAppServer.getInstance().getStockRoomMgr().getProductPerStockRoom(stockroom.getID(), ((ppl.isCustomerOwned() ? false : true)), ppl.getCustomerID(), id);
                    return obj;
                }
            };
        }

        @Override
        public void setAccessLevel(int accessLevel) {
            // Whatever level is requested, the quantities dialog is always set to access level 1.
            super.setAccessLevel(1);
        }

    }
}
