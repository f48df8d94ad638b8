/*
 * Shows, for one contract and customer, the product lines and their compliancy status for the
 * attribute group chosen in the parent form, and opens a product-list-per-customer dialog for a
 * selected line. getCollection picks the server query from the parent's group attribute, and each
 * selection change passes the chosen line to the parent's attribute table through valueChanged. A
 * checkbox switches between all lines and only non-compliant ones by rebuilding the model, and a
 * renderer colours the status column green or red. The details dialog is created once and reused;
 * each opening fills in its customer and product-list entry from the parent and the selected row.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.forms.customer.JProductListPerCustomer;
import obvatia.models.customer.ProductAttributeCompliancyStatusTableModel;
import obvatia.models.customer.ProductCompliancyStatusTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own selection listener, so the attribute table follows every row change.
 */
public class ProductCompliancyStatusTable extends JABSTablePanel implements ListSelectionListener  {
    /**
     * Labels and messages; the status renderer also reads this bundle to recognise the compliant
     * text.
     */
    private transient ABSResourceBundle res;
    private JABSButton btnDetails;
    private JCheckBox cbShowCompliantLines;
    /**
     * Details dialog, created on first use in actionShowDetails and kept for later openings.
     */
    private ProductListPerCustomerDialog dataEntryDialogPLPC; 
    
    public ProductCompliancyStatusTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 98, false, true, false, true);
        this.res = ABSResourceBundle.getBundle("ContractComponents_Res");
        // Records are not removed from the database through this panel.
        this.setDelFromDatabase(false);
        this.setParentPresentationObject(parentDataEntryForm);
        this.setTitle(res.getString("titleProductCompliancyStatus"));
        this.setSelectFirstLineAfterPopulate(true);
        // A contiguous range may be selected, but only the first selected row is used for details.
        this.table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // A framework request for a data entry dialog opens the details dialog directly, so the
        // result is null when no row is selected.
        dataEntryDialog = actionShowDetails();
        return dataEntryDialog;
    }

    @Override
    protected IABSTableModel initTableModel() {   
        return new ProductCompliancyStatusTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
                
        // Model columns 3 and 5 get no view column, so they stay hidden; the view shows six
        // columns from model indexes 0, 1, 2, 4, 6 and 7.
        tcm.addColumn(new TableColumn(0, 100));
	tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(4, 150));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 300));
        
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The parent must be a JProductCompliancyStatus, which supplies the contract, the customer
        // DTO and the group attribute name.
        JProductCompliancyStatus parent = (JProductCompliancyStatus) getParentPresentationObject();
        if (parent != null) {          
            // Each of the six group names maps to its own server query, all keyed by contract ID
            // and customer ID; for example the pricing group name calls
            // getProductPricingCompliancyStatus.
            if (IContractFields.FIELDS.billingGroup.getName().equals(parent.getGroupAttribute())) {
                return ProxyAppServer.getInstance().getContractMgr().getProductBillingCompliancyStatus(parent.getContract().getID(), parent.getDtoCustomer().getID());
            } else if (IContractFields.FIELDS.logisticsGroup.getName().equals(parent.getGroupAttribute())) {
                return ProxyAppServer.getInstance().getContractMgr().getProductLogisticsCompliancyStatus(parent.getContract().getID(), parent.getDtoCustomer().getID());
            } else if (IContractFields.FIELDS.miscellaneousGroup.getName().equals(parent.getGroupAttribute())) {
                return ProxyAppServer.getInstance().getContractMgr().getProductMiscellaneousCompliancyStatus(parent.getContract().getID(), parent.getDtoCustomer().getID());
            } else if (IContractFields.FIELDS.pricingGroup.getName().equals(parent.getGroupAttribute())) {
                return ProxyAppServer.getInstance().getContractMgr().getProductPricingCompliancyStatus(parent.getContract().getID(), parent.getDtoCustomer().getID());
            } else if (IContractFields.FIELDS.budgetProtectionGroup.getName().equals(parent.getGroupAttribute())) {
                return ProxyAppServer.getInstance().getContractMgr().getProductBgProtectionCompliancyStatus(parent.getContract().getID(), parent.getDtoCustomer().getID());
            } else if (IContractFields.FIELDS.imageCareGroup.getName().equals(parent.getGroupAttribute())) {
                return ProxyAppServer.getInstance().getContractMgr().getProductImageCareCompliancyStatus(parent.getContract().getID(), parent.getDtoCustomer().getID());
            }
        }
        // Reached when there is no parent or its group attribute matches none of the six names.
        return null;
    }
    
    public void populate(List<DTOProductCompliancyStatus> lines) {
        // The stream copies the lines into a new ArrayList, so the model never holds the caller's
        // list.
        tableModel.setDataArray(lines.stream().collect(Collectors.toCollection(ArrayList::new)));
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    
    }
    
     @Override
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        // The bundle is loaded here if the field is still null when this method runs, so the
        // button text can be looked up.
        if (res == null){
           res = ABSResourceBundle.getBundle("ContractComponents_Res");
        }
        
        btnDetails = new JABSButton(true);
        btnDetails.setName("btnDetails");
        btnDetails.setText(res.getString("btnDetails"));
        btnDetails.setTABTraverseable(false);
        btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
        // The Details button runs the same opening as createDataEntryDialog and ignores the
        // returned dialog.
        btnDetails.addActionListener((ActionEvent ev) -> {
            actionShowDetails();
        });
    }
     
     @Override
    protected ArrayList<JABSButton> getButtonsToolBarStandard() {
        // The standard toolbar is replaced by a list holding only the Details button.
        ArrayList<JABSButton> tbList = new ArrayList<>();
        tbList.add(btnDetails);
        return tbList;
    }
    
    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();

        cbShowCompliantLines = new JCheckBox(res.getString("cbShowCompliantLines"));
        // The listener is attached before setSelected(true), so checking the new box fires an item
        // event and runs actionShowCompliantLines once with all lines.
        cbShowCompliantLines.addItemListener((ItemEvent il) -> {
            actionShowCompliantLines();
        });
        cbShowCompliantLines.setSelected(true);
        addToolPanel.add(cbShowCompliantLines);
    }
    
    private void actionShowCompliantLines() {
        // When checked, the inherited no-argument populate is used, because an earlier filter
        // replaced the model's data with fewer lines; when unchecked, the model's current lines
        // are filtered on isCompliant, so 10 lines with 3 non-compliant leave 3, and the first of
        // them is selected.
        if (cbShowCompliantLines.isSelected()) {
            // populate all the records
            populate();
        } else {
            // populate only non-compliant records
            ArrayList<DTOProductCompliancyStatus> lines = tableModel.getDataArray();
            List<DTOProductCompliancyStatus> nonCompliantLines = lines.stream().filter (line -> !line.isCompliant()).collect(Collectors.toList()); 
            populate(nonCompliantLines);
            // set selected row
            setSelectedModelIndex(0);
        }
    }
    
    public void selectShowCompliantLines(boolean select) {
       // Setting the state the box already has fires no item event, so the table changes only on
       // an actual toggle.
       cbShowCompliantLines.setSelected(select); 
    }
    
    /**
     * Opens the details dialog for the first selected row and returns it, also after a handled
     * exception; with no row selected it warns and returns null.
     */
    private JDataEntryDialog actionShowDetails() {
        int selected [] = this.getTable().getSelectedRows();
        if (selected != null && selected.length > 0) {
            try{
                // Created once; the anonymous subclass rebuilds the product-list entry whenever
                // the dialog moves to a model row holding a compliancy DTO, before the normal
                // update runs.
                if (dataEntryDialogPLPC == null){
                    dataEntryDialogPLPC = new ProductListPerCustomerDialog(1, this.getTableModel()){
                        @Override
                        protected void updatePresentationObject(int rowModel) throws Exception {
                            if (tableModel.getObjectAt(rowModel) instanceof DTOProductCompliancyStatus) {
                                setPLPCForPLPCScreen(rowModel);
                            }
                            super.updatePresentationObject(rowModel);
                        }
                    };
                }
                
                // CUSTOMER
                setCustomerForPLPCScreen();
                
                // PLPC
                setPLPCForPLPCScreen(getTable().convertViewRowToModelRow(selected[0]));
                
                // The customer and entry are filled in first so the form shows the selected line
                // when actionOpen runs, and the view row is converted to a model row because the
                // view order can differ; TOOLKIT_EXCLUDE keeps the window from being blocked by
                // other modal dialogs.
                dataEntryDialogPLPC.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
                dataEntryDialogPLPC.actionOpen(2, this);
            } catch (Exception ex) {
                // Errors while creating or opening are passed to ExceptionHandler, and the dialog
                // field is still returned below.
                ExceptionHandler.handle(ex);
            }
            return dataEntryDialogPLPC;
        } else {
            JOptionPane.showMessageDialog(this.getParentPresentationObject(), res.getString("msgThereNoRowSelected"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        }
        return null;
    }
    
    private void setPLPCForPLPCScreen(int rowModel) {
        // Builds the entry from the row's DTO, sets it as the current object of the dialog's
        // JProductListPerCustomer form and records its ID on the dialog.
        ProductListPerCustomer plpc = getSelectedPLPC(rowModel);
        JProductListPerCustomer presObject = ((JProductListPerCustomer) dataEntryDialogPLPC.getPresentationObject());  
        presObject.setCurrentObject(plpc);  
        dataEntryDialogPLPC.setPlpcID(plpc.getID());
    }
    
    /**
     * Builds a ProductListPerCustomer holding only data from the DTO: its own ID, the product, the
     * size with its code and the finishing method; null when the row has no object.
     */
    private ProductListPerCustomer getSelectedPLPC(int rowModel) {
        DTOProductCompliancyStatus dto = (DTOProductCompliancyStatus) getTableModel().getObjectAt(rowModel);
        if (dto == null) 
            return null;
        
        ProductListPerCustomer plpc = new ProductListPerCustomer(dto.getID());
        plpc.setProduct(new Product(dto.getProductID()));
        plpc.setSizeDefinition(new SizeDefinition(dto.getSizeID()));
        plpc.getSizeDefinition().setCode(dto.getSizeCode());
        plpc.setFinishingMethod(new FinishingMethod(dto.getFmID()));
        return plpc;
    }
    
    private void setCustomerForPLPCScreen() {
        // The customer is rebuilt from the parent's customer DTO with only ID, number and name.
        JProductCompliancyStatus parent = (JProductCompliancyStatus) getParentPresentationObject();
        dataEntryDialogPLPC.setCustomer(new Customer(parent.getDtoCustomer().getID()));
        dataEntryDialogPLPC.getCustomer().setNumber(parent.getDtoCustomer().getNumber());
        dataEntryDialogPLPC.getCustomer().setName(parent.getDtoCustomer().getName());
    }
   
    /**
     * Product List per customer dialog inner class
     */
    public class ProductListPerCustomerDialog extends JDataEntryDialog {
        private ABSResourceBundle res;
        /**
         * Customer shown by the dialog, set before each opening by setCustomerForPLPCScreen.
         */
        private Customer customer;
        /**
         * ID of the product-list entry last placed in the dialog by setPLPCForPLPCScreen.
         */
        private long plpcID;
        
        /** Creates new ProductListPerCustomerDialog
         * @param accessLevel
         * @param myModel
         * @throws java.lang.Exception
         */
        public ProductListPerCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            // Passes access level 0 and the compliancy table's model, the same model whose rows
            // updatePresentationObject reads.
            super(0, myModel,true);
            res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
            setTitleForm(res.getString("titleProduct_List_Per"));
            
            this.setSize(950, 700);
        }
        
        @Override
        protected JABSPresentationObject createPresentationObject() {
            // The dialog edits through a JProductListPerCustomer form, which actionShowDetails
            // casts back to fill in.
            return new JProductListPerCustomer();
        }

        public Customer getCustomer() {
            return customer;
        }

        public void setCustomer(Customer customer) {
            this.customer = customer;
        }

        public long getPlpcID() {
            return plpcID;
        }

        public void setPlpcID(long plpcID) {
            this.plpcID = plpcID;
        }

        @Override
        protected PersistentObject formObjectToTableObject(PersistentObject po) {
            // Returns null, so no table row object is derived from the edited form.
            return null;
        }

        @Override
        public void updateCurrentRecordGrid() {
            
        }

        @Override
        public boolean actionSave() {
            // After a successful save the owning table panel is refreshed, so the compliancy lines
            // can reflect the edited entry.
            boolean result = super.actionSave();
            if (result) {
                getTablePanel().actionRefresh();
            }
            return result;
        }
        
        @Override
        public synchronized boolean actionClose() {
            // A successful close refreshes the owning table panel the same way as a save.
            boolean result = super.actionClose();
            if (result) {
                getTablePanel().actionRefresh();
            }
            return result;
        }
    }
    
    @Override
    protected void configureTable() {
        // Column 6 gets the colour renderer for the compliancy status text.
        table.setCellRenderer(6, new MyColorCellRenderer());
    }
    
    /**
     * Centres the status text and paints it white on green when it equals the localized compliant
     * label, white on red otherwise.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        
        @Override
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row, final int col) {

            // Clearing the colours first makes the default renderer use its normal colours instead
            // of keeping the previous cell's green or red.
            setBackground(null);
            setForeground(null);
            final Component comp =
                super.getTableCellRendererComponent(table, value, isSelected,
                                                    hasFocus, row, col);

            if ((value != null) && (res != null)) {
                if (comp instanceof JLabel) {
                    ((JLabel) comp).setHorizontalAlignment(SwingConstants.CENTER);
                }
                
                // Any non-null value other than the compliant text counts as non-compliant and
                // gets red; a null value or bundle leaves the cell uncoloured.
                if (value.equals(res.getString("lblCompliant"))) {
                    comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                    comp.setForeground(Color.WHITE);
                } else {
                    comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    comp.setForeground(Color.WHITE);
                }
            }
                        
            return comp;
        }
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // on change, populate also the attributes table
        JProductCompliancyStatus parent = (JProductCompliancyStatus) getParentPresentationObject();
        // The group attribute name goes to the attribute model before it is loaded, so it knows
        // which group of attributes to show.
        ProductAttributeCompliancyStatusTable productAttributesTable = parent.getProductAttributesTable();
        
        // pass the group attribute to the table of attributes
        (((ProductAttributeCompliancyStatusTableModel) productAttributesTable.getTableModel())).setGroupAttributeName(parent.getGroupAttribute());
        
        // get and set the product record for which attributes should be displayed
        if (getSelectedObject() != null) {
            // The selected DTO is handed to the attribute table before populate, which loads the
            // attributes for that line.
            DTOProductCompliancyStatus dto = (DTOProductCompliancyStatus) getSelectedObject();
            productAttributesTable.setDtoProductCompliancyStatus(dto);
            productAttributesTable.populate();
        } else {
            // Cleared when no row is selected, for example after filtering leaves an empty table.
            productAttributesTable.clearTable();
        }
    }
    
    @Override
    protected void openDialogFromExistingRow(int mode) throws Exception{
        // The access level is reset to 0 and the mode argument is replaced by the parent form's
        // current mode.
        this.setAccessLevel(0);
        super.openDialogFromExistingRow(this.getParentPresentationObject().getMode());
    }
}
