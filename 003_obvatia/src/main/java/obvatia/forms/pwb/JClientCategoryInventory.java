/*
 * Swing form that edits one ClientCategoryInventory record under a parent ClientCategory. The
 * record links an inventory category to the client category with a minimum quantity. When the
 * plant has the capped-client-invoice or client-ceiling-amount module, it also holds an invoice-to
 * choice and a capped amount. initialize reads the module flags before building any widget,
 * because those flags decide whether the invoice-to widgets are created and laid out at all; every
 * later use of those widgets is guarded by the same flag test. mapObjectToScreen and
 * mapScreenToObject copy values between the record and the fields, validateObject checks them, and
 * create and store hand the current object to the PWB manager.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.ClientCategory;
import obvatia.bl.pwb.ClientCategoryInventory;
import obvatia.bl.pwb.InventoryCategory;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.models.pwb.ClientCategoryInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JClientCategoryInventory extends JABSPresentationObject {
    ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblClientCategory;
    private JABSRedisplayField txtClientCategory;
    private JLabel lblInventoryCategory;
    private InventoryCategoryComboBox cmbInventoryCategory;
    private JLabel lblMinQuantity;
    private JABSNumberTextField txtMinQuantity;
    
    private JLabel lblInvoiceTo;
    private JLabel lblExcessAmounts;
    private ABSRBBtnGroup btnInvoiceTo;
    private JABSRealTextField txtCappedAmount;
    private JABSRedisplayField txtCurrency;
    
    /**
     * Set once in initialize; if a module lookup throws, the error is passed to ExceptionHandler
     * and the flag keeps its default false, hiding the related widgets.
     */
    private boolean hasCappedClientInvoices;
    private boolean hasResidentialFlatRate;
    /**
     * Recomputed on every mapObjectToScreen from the customer's residential settings, where the
     * value 1 means capped; it then gates the split option and the capped amount on load and on
     * save.
     */
    private boolean cappedClient;
    private boolean hasEasyCare;
    /**
     * Cached by mapObjectToScreen; mapScreenToObject reads the parent into its own local variable
     * instead.
     */
    private ClientCategory cc;
    
    /**
     * Starts the form on a blank record, so a new entry has an object to map into.
     */
    public JClientCategoryInventory() {
        setCurrentObject(new ClientCategoryInventory());
    }

    /**
     * Returns without touching any field when no parent is set, so the form needs its parent
     * before it can show anything.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        cc = (ClientCategory)getParentObject();
        if (cc == null) {
            return;
        }
        cappedClient = cc.getCustomer().getCustomerResidentialSettings().getCappedClientInvoice() == 1;
        // The list is reloaded for this customer before the record's category is selected on the
        // next lines, so the selection is made among that customer's categories.
        cmbInventoryCategory.refresh(cc.getCustomer().getID(),-999);
        ClientCategoryInventory cci = (ClientCategoryInventory)po;
        txtCustomer.setText(String.valueOf(cc.getCustomer().getNumber()), cc.getCustomer().getName());
        txtClientCategory.setText(cc.getCategoryCode(), cc.getDescription());
        cmbInventoryCategory.setSelectedItem(cci.getInventoryCategory());
        txtMinQuantity.setValue(cci.getMinQuantity());
        
        // Minimum quantity is editable only when the selected category has useForInvoicing 0; with
        // no selection the field keeps its previous enabled state.
        if (cmbInventoryCategory.getSelectedItem() != null)
            txtMinQuantity.setEnabled(((InventoryCategory)cmbInventoryCategory.getSelectedItem()).getUseForInvoicing() == 0);

        if (hasCappedClientInvoices || hasResidentialFlatRate) {
            lblInvoiceTo.setVisible(true);
            
            btnInvoiceTo.getRBButton(0).setVisible(true);
            btnInvoiceTo.getRBButton(1).setVisible(true);
            btnInvoiceTo.getRBButton(2).setVisible(true);
            
            txtCappedAmount.setVisible(true);
            txtCurrency.setVisible(true);
            lblExcessAmounts.setVisible(true);
            
            btnInvoiceTo.setSelectedValue(cci.getInvoiceTo());
            // The split option (value 2) is enabled only for capped clients, and only they get the
            // amount, its currency code and decimal places filled; for other clients those fields
            // keep whatever they held before.
            btnInvoiceTo.getRBButton(2).setEnabled(cappedClient);
            if (cappedClient) {
                txtCappedAmount.setValue(cci.getCappedAmount());
                txtCappedAmount.setFractionDigits(cc.getCustomer().getCurrency().getInvoiceAmountDecimals());
                txtCurrency.setText(cc.getCustomer().getCurrency().getCode());
            }
        }    
    }

    protected void mapScreenToObject(PersistentObject po) {
        ClientCategory cc=(ClientCategory)getParentObject();
        if (cc == null) {
            return;
        }
        ClientCategoryInventory cci = (ClientCategoryInventory) po;
        cci.setClientCategory(cc);
        InventoryCategory ic=(InventoryCategory)cmbInventoryCategory.getSelectedItem();
        cci.setInventoryCategory(ic);
        // The field value is narrowed to an int through Long.intValue, so a value beyond int range
        // would wrap.
        cci.setMinQuantity(Long.valueOf(txtMinQuantity.getValue()).intValue());
        if (hasCappedClientInvoices  || hasResidentialFlatRate) {
            cci.setInvoiceTo(btnInvoiceTo.getSelectedValue());
            if (cappedClient) {
                // Mirrors mapObjectToScreen: the capped amount is written back only for capped
                // clients, so other clients keep the stored amount unchanged.
                cci.setCappedAmount(txtCappedAmount.getValue());
            }
        }    
    }

    /**
     * The server assigns the key; the returned id is stored on the current object so later calls
     * such as store act on the new row.
     */
    public void create() throws Exception {
        ClientCategoryInventory cci = (ClientCategoryInventory) this.getCurrentObject();
        try {
            long id = ProxyAppServer.getInstance().getPWBMgr().genericCreate(cci);
            cci.setID(id);
        } catch (UniqueConstrainedException ex) {
            // Only a unique-constraint failure whose message contains this constraint name after
            // its first character becomes the localized "already exists" message; any other such
            // failure is rethrown unchanged.
            if ((ex.getOriginalMessage() != null) && (ex.getOriginalMessage().indexOf("XAK1CLIENTCATEGORYINVENTORY") > 0)) {
                throw new Exception(res.getString("msgAlreadyExistsClientCategoryInventory"));
            }
            throw ex;
        }
        
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPWBMgr().genericLoad(id, ClientCategoryInventory.class);
    }

    public void remove() throws Exception {
    }

    /**
     * The whole current object is sent; it is expected to be filled by mapScreenToObject
     * beforehand.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().getPWBMgr().genericUpdate(this.getCurrentObject());
    }

    /**
     * Module flags must be read before any widget is built, because the invoice-to widgets and
     * their layout rows depend on them.
     */
    protected void initialize() {
        try {
            hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        try {
            hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        
        this.res = ABSResourceBundle.getBundle("ClientCategories_Res");
        
        this.lblCustomer = new JLabel();
        this.lblCustomer.setText(this.res.getString("lblCustomer_Text"));

        this.txtCustomer = new JABSRedisplayField();
        this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblCustomer.setLabelFor(this.txtCustomer);
        
        this.lblClientCategory = new JLabel();
        this.lblClientCategory.setText(this.res.getString("lblClientCategory_Text"));

        this.txtClientCategory = new JABSRedisplayField();
        this.txtClientCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        this.lblInventoryCategory = new JLabel();
        this.lblInventoryCategory.setText(this.res.getString("lblInventoryCategory_Text"));
        this.cmbInventoryCategory = InventoryCategoryComboBox.createComboBox();
        this.cmbInventoryCategory.setNotNull(true);
        this.cmbInventoryCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblInventoryCategory.setLabelFor(this.cmbInventoryCategory);
        // Reacts to each selection change so the minimum quantity follows the chosen category's
        // useForInvoicing setting.
        this.cmbInventoryCategory.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent e) {
                try {
                    // Here the enabled state is changed only when a module flag is set, whereas
                    // mapObjectToScreen changes it regardless of the flags.
                    if ((hasCappedClientInvoices || hasResidentialFlatRate) && (cmbInventoryCategory.getSelectedItem() != null))
                        txtMinQuantity.setEnabled(((InventoryCategory)cmbInventoryCategory.getSelectedItem()).getUseForInvoicing() == 0);
                    // default Min Quantity to 1 when adding a new record whose category is not used for invoicing
                    if ((getMode() == 1) && (cmbInventoryCategory.getSelectedItem() != null) && (((InventoryCategory)cmbInventoryCategory.getSelectedItem()).getUseForInvoicing() == 0)) {
                        txtMinQuantity.setValue(1L);
                        // this change does not go through mapScreenToObject, so the local change flag is set here
                        setSomethingChanged(true);
                    }
                     
                } catch (Exception ex) {
                    // Errors are reported rather than propagated, so a failing listener does not
                    // break the combo box event.
                    ExceptionHandler.handle(ex);
                }
            }
        });
        
        this.lblMinQuantity = new JLabel();
        this.lblMinQuantity.setText(this.res.getString("lblMinQuantity_Text"));
        
        this.txtMinQuantity = new JABSNumberTextField(5);
        // Rejects negative input; zero is still possible and is caught in validateObject for
        // non-invoicing categories.
        this.txtMinQuantity.setPositive(true);
        this.txtMinQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        if (hasCappedClientInvoices || hasResidentialFlatRate) {
            this.lblInvoiceTo = new JLabel();
            this.lblInvoiceTo.setText(this.res.getString("lblInvoiceTo"));
            // Builds the three radio buttons from InvoiceToRBBtnGroupModel, whose option values
            // are 0, 1 and 2.
            this.btnInvoiceTo = new InvoiceToRBBtnGroupModel().createABSRBBtnGroup();
            this.lblInvoiceTo.setLabelFor(this.btnInvoiceTo);
            // Keeps the capped amount field in step with the chosen option; see
            // MyRBChangeListener.
            btnInvoiceTo.addPropertyChangeListener(new MyRBChangeListener());

            this.txtCappedAmount = new JABSRealTextField(14,4);
            this.txtCappedAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            this.txtCappedAmount.setPositive(true);

            this.lblExcessAmounts = new JLabel();
            // The EasyCare module only changes the wording of the excess-amounts label, not its
            // behaviour.
            if (!hasEasyCare)
                this.lblExcessAmounts.setText(this.res.getString("lblExcessAmounts"));
            else
                this.lblExcessAmounts.setText(this.res.getString("lblExcessAmountsEasyCare"));
            this.lblExcessAmounts.setLabelFor(this.txtCappedAmount);

            this.txtCurrency = new JABSRedisplayField();
            this.txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        
        }

        // First argument is the row and second the column: rows 1 to 4 are always shown, rows 5 to
        // 8 only with a module flag, and row 7 places the split button, capped amount and currency
        // side by side.
        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        
        mainPanel.addComponent(lblCustomer, 1, 1);
        mainPanel.addComponent(txtCustomer, 1, 2, 3, 1);

        mainPanel.addComponent(lblClientCategory, 2, 1);
        mainPanel.addComponent(txtClientCategory, 2, 2, 3, 1);
                
        mainPanel.addComponent(lblInventoryCategory, 3, 1);
        mainPanel.addComponent(cmbInventoryCategory, 3, 2, 3, 1);
        
        mainPanel.addComponent(lblMinQuantity, 4, 1);
        mainPanel.addComponent(txtMinQuantity, 4, 2, 3, 1);
        
        if (hasCappedClientInvoices  || hasResidentialFlatRate) {
            mainPanel.addComponent(lblInvoiceTo, 5, 1);
            
            mainPanel.addComponent(btnInvoiceTo.getRBButton(0), 5, 2, 3, 1);
            mainPanel.addComponent(btnInvoiceTo.getRBButton(1), 6, 2, 3, 1);
            mainPanel.addComponent(btnInvoiceTo.getRBButton(2), 7, 2);
            mainPanel.addComponent(txtCappedAmount, 7, 3);
            mainPanel.addComponent(txtCurrency, 7, 4);
            mainPanel.addComponent(lblExcessAmounts, 8, 2, 3, 1);
        }
        
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Widget construction happens in initialize; this only delegates to it.
     */
    protected void jbInit() {
        this.initialize();
    }
    
    /**
     * Base checks run first; a failure there stops validation before the form's own checks.
     */
    protected boolean validateObject() {
        if (!super.validateObject())
            return false;
        
        //require positive minimum quantity if inventory category is not used for invoicing
        if (txtMinQuantity.getValue() == 0 && ((InventoryCategory)cmbInventoryCategory.getSelectedItem()).getUseForInvoicing() == 0) {
            // Example: a category with useForInvoicing 0 and a minimum quantity of 0 is rejected
            // here, and focus moves to the quantity field.
            JOptionPane.showMessageDialog(this, res.getString("msgPositiveValue"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            txtMinQuantity.requestFocus();
            return false;
        }

        // Choosing Split (value 2) requires a non-zero capped amount, so Split with 0.0 is
        // rejected and focus moves to the amount field.
        if ((hasCappedClientInvoices || hasResidentialFlatRate)
            && btnInvoiceTo.getSelectedValue() == 2 && txtCappedAmount.getValue() == 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgCappedAmountPositiveValue"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            txtCappedAmount.requestFocus();
            return false;
        }
    
        return true;
    }

    /**
     * Fixed three-option model used for the invoice-to radio group.
     */
    public static class InvoiceToRBBtnGroupModel extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
        public InvoiceToRBBtnGroupModel(){
            // Each option value equals its index, so 2 is Split, the value that validateObject and
            // MyRBChangeListener test for.
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 0;
            optionText[0] = res.getString("invoiceToCustomer");
            
            optionValues[1] = 1;
            optionText[1] = res.getString("invoiceToClient");
            
            optionValues[2] = 2;
            optionText[2] = res.getString("invoiceToSplit");
        }
    }
    
    /**
     * Only registered when a module flag is set, which is when btnInvoiceTo and txtCappedAmount
     * exist.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnInvoiceTo) {
                // Example: switching from Split to Customer disables the amount field and resets
                // it to 0.0, so a capped client's saved amount becomes 0.
                txtCappedAmount.setEnabled(btnInvoiceTo.getSelectedValue() == 2);
                if (btnInvoiceTo.getSelectedValue() != 2)
                    txtCappedAmount.setValue(0.0);
            }
        }
    }
}
