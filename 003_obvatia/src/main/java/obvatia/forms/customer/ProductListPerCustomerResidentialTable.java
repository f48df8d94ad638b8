/*
 * Shows one customer's product list entries in a table panel and lets the user add, modify, view,
 * delete or copy them from a price list. populate(Customer) drives the panel: it stores the
 * customer and sets the toolbar. It then reloads rows through getCollection, which reads the two
 * checkboxes and asks the contract manager on the application server. Finally it loads the
 * customer's residential settings, which actionsBeforeDelete reads later. Button states and dialog
 * modes depend on isCustomerActive, so an inactive customer gets read-only access. While the entry
 * dialog or copy form is open, customer selection in the parent form stays disabled until
 * dialogClosed.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.customer.ProductListPerCustomerResidentialTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSColourCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductListPerCustomerResidentialTable extends JABSTablePanel implements ListSelectionListener {
    
    /**
     * Not assigned here; createHeaderPanel and getButtonsToolBarSpecial assign it, so one of them
     * must have run before the constructor's setTitle reads it.
     */
    ABSResourceBundle res;
    ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
    protected JCheckBox cbOnlyShowActive;
    protected JCheckBox cbShowPrices;
    private Customer customer;
    private JABSPresentationObject parentPresentation;
    private JABSButton btnCopyFromPriceList;
    private CopyFromPriceListForm copyFromPriceListForm;
    /**
     * Kept as a field so getCollection can set its decimal count to the customer's currency when
     * prices are shown.
     */
    private GenericPriceCellRenderer gpCellRenderer;
    Date sysDate = new Date(System.currentTimeMillis());
    
    
    
    
    public ProductListPerCustomerResidentialTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 127, false, true, false, true);
        setTitle(res.getString("titleProduct_Lists_Per"));
        parentPresentation = parentDataEntryForm;
        setParentPresentationObject(parentPresentation);
    }
    
    @Override
    protected void configureTable() {
        // Column 4 of the model holds the finishing method text, which may carry a colour after a
        // comma; the same index is what the renderer checks.
        RentFinishingMethodCellRenderer finishingMethodCellRenderer = new RentFinishingMethodCellRenderer(4);
        
        gpCellRenderer = new GenericPriceCellRenderer();
        table.setDefaultRenderer(GenericPrice.class, gpCellRenderer);
        table.setDefaultRenderer(GenericDiscount.class, new GenericDiscountCellRenderer());
        table.setCellRenderer(4, finishingMethodCellRenderer);
        
    }
    
    public void setAddEnabled() {
        // Add needs a customer, access level 0 and an active customer; the null check covers calls
        // made before the toolbar buttons exist.
        if (btnAdd != null)
            btnAdd.setEnabled(this.customer != null && this.getAccessLevel() == 0 &&
                    isCustomerActive());
    }
    
    @Override
    public ArrayList<?> getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Assumes the parent object is a Customer, which populate sets after loading.
        Customer cust = (Customer)getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text"), cust.getNumber(), cust.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblOnly_active"), cbOnlyShowActive.isSelected()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Show_Prices"), cbShowPrices.isSelected()));
        return header;
    }
    
    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_active"));
        // Each checkbox change reloads the whole list through populate, since both flags are
        // passed to the server query.
        cbOnlyShowActive.addItemListener(new MyItemListener());
        addToolPanel.add(cbOnlyShowActive);
        cbShowPrices = new JCheckBox(res.getString("Show_Prices"));
        cbShowPrices.addItemListener(new MyItemListener());
        addToolPanel.add(cbShowPrices);
    }
    
    @Override
    protected void createHeaderPanel() {
        // Loaded before the base header is built so that res is ready for any lookups made during
        // header creation.
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        super.createHeaderPanel();
    }
    
    @Override
    protected void setHeaderControlsEnabled(boolean enabled) {
        super.setHeaderControlsEnabled(enabled);
    }
    
    @Override
    public Collection getCollection(SelectionCriteria sc) {
        // Without a customer nothing can be queried, so Add is disabled and no rows are returned.
        if (this.customer == null) {
            this.btnAdd.setEnabled(false);
            return null;
        }
        try {
            // Prices are rendered with the customer's currency precision; for example, a currency
            // with 2 decimals shows a price as 12.50.
            if (cbShowPrices.isSelected())
                gpCellRenderer.setNoOfDecimals(customer.getCurrency().getDecimals());
            
            if (sc == null){
                sc = new SelectionCriteria();
            }
            
            // The merchandise-type filter is added only when the caller has not set one, so an
            // explicit condition in sc is kept.
            if (sc!=null && sc.getConditionForField("productTypeOfMerchandise")==null){
                sc.addConditionWithDeletePrevious("productTypeOfMerchandise", 1, 5, 9);
            }
            
            // The flags pass the active-only and show-prices choices; the last three arguments are
            // always false, false and an empty string here.
            return ProxyAppServer.getInstance().getContractMgr().getDetailsAllProductListsPerCustomer(
                    sc, customer.getID(), cbOnlyShowActive.isSelected(), cbShowPrices.isSelected(),false,false,"");
        } catch (Exception ex) {
            // On any failure Add is disabled, the error is reported and null is returned instead
            // of throwing.
            this.btnAdd.setEnabled(false);
            ExceptionHandler.handle(ex);
            return null;
        }
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getContractMgr().deleteProductListPerCustomer(id);
    }
    
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ProductListPerCustomerResidentialDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new ProductListPerCustomerResidentialTableModel();
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex)
    {
        return tableModel.isColumnSuposeToShow(columnIndex);
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 3 and 5 get no view column, so they stay hidden; the view order follows
        // the model order.
        tcm.addColumn(new TableColumn(0, 75));//Product number
        tcm.addColumn(new TableColumn(1, 210));//Product name
        tcm.addColumn(new TableColumn(2, 90));//Date of effectiveness
        tcm.addColumn(new TableColumn(4, 90));//Finishing method
        tcm.addColumn(new TableColumn(6, 90));//Pricelist - Fixed price valid from
        tcm.addColumn(new TableColumn(7,90));
        return tcm;
    }
    
    public void populate(Customer customer){
        this.customer = customer;
        // An ID of zero or less is treated like no customer: rows are cleared and the load and Add
        // buttons are disabled.
        if (customer == null || customer.getID() <= 0) {
            this.tableModel.removeAllRows();
            this.enableLoadButtons(false);
            this.btnAdd.setEnabled(false);
        }else{
            if (resButtons == null)
                resButtons = ABSResourceBundle.getBundle("Buttons_Res");
            // The same button acts as Modify for an active customer with access level 0, and as
            // View otherwise, with a matching icon, text and tooltip.
            if (getAccessLevel() == 0 &&
                    isCustomerActive()) {
                btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
                btnModify.setText(resButtons.getString("btnModify"));
                btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
                if (ABSSettings.isShowToolbarText()) {
                    btnModify.setABSText();
                }
            } else {
                btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
                btnModify.setText(resButtons.getString("btnView"));
                btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
                if (ABSSettings.isShowToolbarText()) {
                    btnModify.setABSText();
                }
            }
            btnAdd.setEnabled(getAccessLevel() == 0 &&
                    isCustomerActive());
            SelectionCriteria sc = this.getCurrentSelectionCriteria();
            if (sc == null) {
                sc = new SelectionCriteria();
            }
            // Unlike getCollection, this always replaces any existing merchandise-type condition
            // with the fixed set.
            sc.addConditionWithDeletePrevious("productTypeOfMerchandise", 1, 5, 9);
            this.populate(sc);
            //load customer residential settings
            loadCustomerResidentialSettings(customer);
            // The parent object is set only after loading, so MyItemListener ignores checkbox
            // changes until the first populate has finished.
            setParentObject(customer);
        }
    }
    
    private void loadCustomerResidentialSettings(Customer customer) {
        try {
            ProxyAppServer.getInstance().getCustomerMgr().loadCustomerResidentialSettings(customer);
        } catch (ServerArchipelException e) {
            // A failure is only logged; the table stays usable, but residential settings may then
            // be missing for the delete check.
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }
    }
    
    
    @Override
    public void dialogOpened() {
        super.dialogOpened();
        // Customer selection is locked while a dialog is open, so the customer cannot change
        // underneath an edit.
        if (parentPresentation != null) {
            ((ProductListPerCustomerForm) parentPresentation.getParentDataEntryForm()).setCustomerSelectionEnabled(false);
        }
    }
    
    @Override
    public void dialogClosed() {
        super.dialogClosed();
        if (parentPresentation != null) {
            ((ProductListPerCustomerForm) parentPresentation.getParentDataEntryForm()).setCustomerSelectionEnabled(true);
        }
        // Clearing the field lets actionCopyFromPriceList open a new copy form next time.
        copyFromPriceListForm = null;
    }
    
    @Override
    protected void openDialog(int mode) throws Exception {
        if (dataEntryDialog == null) {
            dataEntryDialog = createDataEntryDialog();
        }
        
        boolean custActive = isCustomerActive();
        dataEntryDialog.setParentObject(getParentObject());
        // An inactive customer forces access level 1 and mode 3, whatever mode was requested, so
        // the dialog opens read-only.
        dataEntryDialog.setAccessLevel(custActive ? getAccessLevel() : 1);
        dataEntryDialog.actionOpen(custActive ? mode : 3, this, getParentPresentationObject());
    }
    
    @Override
    public boolean actionDestroy(boolean poolJPO) {
        if (copyFromPriceListForm != null) {
            copyFromPriceListForm.dispose();
        }
        return super.actionDestroy(poolJPO);
    }
    
    @Override
    protected void refreshToolbar() {
        // Read before the base refresh; the base class decides the enabled state first, and the
        // active check can only disable buttons further.
        boolean fullAccess = (getAccessLevel() == 0);
        super.refreshToolbar();
        btnAdd.setEnabled(btnAdd.isEnabled() && isCustomerActive());
        btnDuplicate.setEnabled(btnDuplicate.isEnabled() && isCustomerActive());
        btnDelete.setEnabled(btnDelete.isEnabled() && isCustomerActive());
        if (fullAccess && isCustomerActive()) {
            btnCopyFromPriceList.setEnabled(true);
        } else {
            btnCopyFromPriceList.setEnabled(false);
        }
    }
    
    private boolean isCustomerActive() {
        // A null customer counts as active: custNotActive is then false, so the method returns
        // true and leaves other checks to decide.
        boolean custNotActive = customer != null && !customer.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis()));
        return !custNotActive;
    }
    
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        btnCopyFromPriceList = new JABSButton(true);
        btnCopyFromPriceList.setText(res.getString("titleCopyFromPriceList"));
        btnCopyFromPriceList.setToolTipText(res.getString("titleCopyFromPriceList"));
        btnCopyFromPriceList.setTABTraverseable(false);
        btnCopyFromPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddWizard.gif"));
        btnCopyFromPriceList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                actionCopyFromPriceList();
            }
        });
        listToolBar.add(btnCopyFromPriceList);
        // Starts disabled; refreshToolbar enables it only for access level 0 and an active
        // customer.
        btnCopyFromPriceList.setEnabled(false);
        return listToolBar;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        int selectedRow = table.getSelectedRow();
        // Only a lost selection changes anything here: the copy button is disabled, and
        // refreshToolbar handles enabling.
        if (selectedRow == -1) {
            btnCopyFromPriceList.setEnabled(false);
            return;
        }
    }
    
    private void actionCopyFromPriceList(){
        // Allows only one copy form at a time; dialogClosed resets the field.
        if (copyFromPriceListForm != null) {
            return;
        }
        copyFromPriceListForm = new CopyFromPriceListForm(getParentFrame(), customer, this);
        // Called by hand, because the copy form is not opened through openDialog but must still
        // lock customer selection.
        dialogOpened();
        copyFromPriceListForm.setVisible(true);
    }
    
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            // Skips reloading before the first populate has set a parent object.
            if(getParentObject() != null)
                populate(customer);
        }
    }
    
    /**
     * Cell text of the form "code,colour" is shown as the code alone, with a background taken from
     * the colour part when the row's checked column is set.
     */
    private class RentFinishingMethodCellRenderer extends DefaultTableCellRenderer implements IABSColourCellRenderer
    {
        private int colToCheck;
        
        public RentFinishingMethodCellRenderer(int colToCheck)
        {
            this.colToCheck = colToCheck;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col) {
            if (value != null)
            {
                int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                // Converts the view row to a model row first, so sorting or filtering does not
                // read another row's data.
                Object rowData = getTableModel().getValueAt(modelRow, colToCheck);
                
                if (rowData != null && ((String)value).contains(","))
                {//have color
                    Component comp = (Component) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    String codeColor[] = ((String)value).split(",");
                    // For "A1," the split yields only ["A1"], because Java drops trailing empty
                    // strings, so the fixed FFFFFF value is used; for "A1,C0C0C0" the background
                    // is parsed from C0C0C0.
                    comp.setBackground(codeColor.length > 1 && !codeColor[1].equals("") ? ABSUtil.getColorFromHexaValue(codeColor[1]): ABSUtil.getColorFromHexaValue("FFFFFF"));
                    if (isSelected)
                    {
                        // Keeps the text readable on the custom background when the row is
                        // selected.
                        comp.setForeground(Color.BLACK);
                    }
                    setOpaque(true);
                    //show only the code part as the cell text
                    super.getTableCellRendererComponent(table, codeColor[0], isSelected, hasFocus, row, col);
                    return comp;
                }
            }
            
            // This path runs when there is no value, the checked column is empty, or the text has
            // no comma; a comma is still stripped off with its colour.
            Component comp = null;
            if (value !=null && ((String)value).contains(","))
            {
                //have colour
               comp = super.getTableCellRendererComponent(table, ((String)value).split(",")[0], isSelected, hasFocus, row, col);
            }
            else
            {
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            }
            // The renderer instance is reused for every cell, so a colour set for an earlier cell
            // must be reset here.
            comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            return comp;
        }
    }
    
    
    private class ProductListPerCustomerResidentialDialog extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        
        public ProductListPerCustomerResidentialDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleProduct_List_Per"));
        }
        
        protected JABSPresentationObject createPresentationObject() {
            return new JProductListPerCustomerResidential();
        }
        
        public void actionAfterSave() {
            // After a save, the table reloads so the saved entry appears.
            ProductListPerCustomerResidentialTable.this.actionRefresh();
        }
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {

        // The extra check runs only if the base class approves and the customer's residential
        // settings assign client filters with value 2.
        boolean result=super.actionsBeforeDelete(obj);
        //ask for confirmation when client product finishing method filters are assigned

        if (result && customer.getCustomerResidentialSettings()!= null && customer.getCustomerResidentialSettings().getClientFilterAssignProduct()==2){
            int noOfClientProdFMFilters = 0;
            try{
                ProductListPerCustomer plpc = (ProductListPerCustomer)obj;
                // Counts the client finishing-method filters that match this customer and the
                // entry's product and finishing method.
                noOfClientProdFMFilters = ProxyAppServer.getInstance().getPWBMgr().getNumberOfClientProductFinishingMethodsForPLPC(customer.getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
                if (noOfClientProdFMFilters > 0) {
                    String pattern = res.getString("msgExistsClientProdFMFiltersForDelete");
                    MessageFormat messageForm = new MessageFormat("");
                    messageForm.applyPattern(pattern);
                    // The count is passed as the first format argument, so the message can show
                    // how many filters exist.
                    String messageFilter = messageForm.format(new String[] {String.valueOf(noOfClientProdFMFilters)});

                    int userAnswer = JOptionPane.showConfirmDialog(this, messageFilter, res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);

                    // Any answer other than Yes, including closing the dialog, cancels the delete.
                    if (userAnswer != JOptionPane.YES_OPTION){
                        return false;
                    }

                }
            }catch(ServerArchipelException e){
                ExceptionHandler.handle(e);
                // A server error blocks the delete instead of letting it go ahead unchecked.
                result = false;
            }
        }

        return result;
    }

    
    
}
