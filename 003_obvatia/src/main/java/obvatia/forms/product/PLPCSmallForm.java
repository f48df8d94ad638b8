/*
 * Modal dialog for choosing a product that has a COG price and getting a product-list-per-customer
 * entry for the dialog's customer. A row selection in the product table calls refreshSizeCombobox,
 * which reloads the size combo and then the finishing-method combo. Choosing a size reloads only
 * the finishing methods. actionSave validates the choice and checks the wearer's inventory for a
 * conflicting finishing method. It then reuses an active entry or creates one through saveChanges,
 * storing the entry id in newPLPCID so that getNewPLPCID can read it after the modal dialog
 * closes. The size and finishing-method fields are laid out only when the COGSELECTSIZEFM boolean
 * setting is true.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PLPCSmallForm extends ABSSimpleDialog implements
        ListSelectionListener {

    ABSResourceBundle res2;

    ABSResourceBundle res;

    protected JABSButton btnSaveAndExit;

    protected ProductSmallTable productTable;

    private javax.swing.JLabel lblSizeDefinition;

    private SizeDefinitionComboBox cmbSizeDefinition;

    private javax.swing.JLabel lblFinishingMethod;

    private FinishingMethodComboBox cmbFinishingMethod;

    /**
     * Captured once at construction and used both for the active-entry lookup and for the isActive
     * check, so a dialog left open past midnight still uses the old date.
     */
    protected Date today = new Date(System.currentTimeMillis());

    protected JABSTablePanel tablePane;

    protected Customer customer;

    /**
     * Stays 0 unless setWearer_id is called, and 0 passes the > -1 test in actionSave.
     */
    protected long wearer_id;

    protected long wearerEmployment_id;

    protected boolean ssCOGSELECTSIZEFM;

    protected long newPLPCID;

    /**
     * Uses the main frame with no customer and no table panel, and does not show the dialog.
     */
    public PLPCSmallForm() {
        this(obvatia.forms.MainFrame.getInstance(), null, null, false);
    }

    public PLPCSmallForm(java.awt.Frame frame, Customer customer,
            JABSTablePanel tablePane) {
        this(frame, customer, tablePane, true);
    }

    /**
     * If jbInit fails, the stack trace is printed and construction continues. newPLPCID is reset
     * to -1 before setVisible because a modal dialog blocks there until it is disposed, and
     * callers read the id afterwards.
     */
    public PLPCSmallForm(java.awt.Frame frame, Customer customer,
            JABSTablePanel tablePane, boolean showDialog) {
        super(frame);
        this.customer = customer;
        this.tablePane = tablePane;
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.setTitleDialog(res.getString("titleChooseProduct"));

        productTable.populate();
        // Changing the size only reloads finishing methods. A product change goes through
        // valueChanged, which reloads both combos.
        cmbSizeDefinition.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshFMCombobox();
            }
        });
        this.pack();
        this.centerDialog();
        this.setModal(true);
        this.newPLPCID = -1;
        if (showDialog)
            this.setVisible(true);
    }

    protected JABSScrollableToolBar buildToolBar() {
        AbstractAction saveAction = new AbstractAction("save") {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };
        btnSaveAndExit = new JABSSaveAndExitButton(true);
        btnSaveAndExit.setTABTraverseable(false);
        // F10 fires on key release anywhere in the focused window and runs the same actionSave as
        // a click on the button.
        btnSaveAndExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSaveAndExit.getActionMap().put(saveAction.getValue(Action.NAME),
                saveAction);

        btnSaveAndExit.setTABTraverseable(false);
        btnSaveAndExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        res2 = ABSResourceBundle.getBundle("Buttons_Res");
        // The inherited exit button is relabelled as Cancel and closes without saving, so
        // newPLPCID stays -1.
        btnExit.setText(res2.getString("btn_Cancel"));
        btnExit.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnSaveAndExit);
        listToolBar.add(btnExit);
        return new JABSScrollableToolBar(listToolBar);
    }

    public void jbInit() throws Exception {
        super.jbInit();

        res = ABSResourceBundle.getBundle("MakeUniqueCustomerOwnedItems_Res");
        this.ssCOGSELECTSIZEFM = false;
        // If the setting cannot be read, the error is reported and the dialog falls back to the
        // product-only layout.
        try {
            this.ssCOGSELECTSIZEFM = ProxyAppServer.getInstance()
                    .getBooleanSettingValue("COGSELECTSIZEFM");
        }
        catch (Exception e) {
            this.ssCOGSELECTSIZEFM = false;
            ExceptionHandler.handle(e);
        }

        // Size Definition
        this.lblSizeDefinition = new JLabel();
        this.lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
        this.cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
        this.cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblSizeDefinition.setLabelFor(cmbSizeDefinition);
        this.cmbSizeDefinition.setOptimiseCombo(false);

        // Finishing method
        this.lblFinishingMethod = new JLabel();
        this.lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
        this.cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        this.cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.lblFinishingMethod.setLabelFor(cmbFinishingMethod);
        this.cmbFinishingMethod.setOptimiseCombo(false);

        // Create product selection table
        productTable = new MyProductSmallTable();
        productTable.setTitle(res.getString("titleChooseProduct"));
        productTable.setPreferredSize(new Dimension(500, 200));
        // This dialog listens to the table's selection, so every row change reaches valueChanged.
        productTable.getTable().getSelectionModel().addListSelectionListener(this);

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addFilledComponent(productTable, 1, 1, 2, 2, 1);
        // When the setting is off, the combos are still built and refreshed but not laid out, and
        // the size/method checks in actionSave are skipped.
        if (ssCOGSELECTSIZEFM) {
            gridBagPanel.addComponent(lblSizeDefinition, 3, 1);
            gridBagPanel.addFilledComponent(cmbSizeDefinition, 3, 2, 1, 1,
                    2);

            gridBagPanel.addComponent(lblFinishingMethod, 4, 1);
            gridBagPanel.addFilledComponent(cmbFinishingMethod, 4, 2, 1, 1,
                    2);
        }
        this.getContentPane().add(gridBagPanel, BorderLayout.CENTER);
    }

    /**
     * Returns true only when the dialog is disposed with a usable newPLPCID. Every false return
     * leaves the dialog open. Checks run in this order: product selected, then size and method
     * when the setting requires them, then the wearer inventory conflict, then whether an active
     * entry already exists.
     */
    public boolean actionSave() {
        try {
            if (this.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgProductMustBeS"), res
                        .getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (this.ssCOGSELECTSIZEFM && cmbSizeDefinition.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgNotFilledS"), res
                        .getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (this.ssCOGSELECTSIZEFM && cmbFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgNotFilledF"), res
                        .getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // The conflict check needs both wearer ids. The server returns the finishing code
            // already in the wearer's inventory when it differs from the one chosen, and null when
            // there is no conflict.
            if (wearer_id > -1 && wearerEmployment_id > -1) {
                Product prod = getSelectedProduct();
                // Check whether the wearer already has inventory with a
                // different finishing method
                String finfishingCode = ProxyAppServer.getInstance().getGarmentMgr()
                        .existsWearerInventoryWithDifferentFinishMethod(this.customer.getID(),
                        wearer_id, wearerEmployment_id, prod.getID(),
                        ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                        ((FinishingMethod) cmbFinishingMethod.getSelectedItem()).getID());

                if (finfishingCode != null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgFinishMethod1") + " " +
                            finfishingCode + " " + res.getString("msgFinishMethod2"),
                            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // getActivePlpc returns null unless a customer, product, size and method are all set,
            // so an incomplete choice falls through to saveChanges.
            ProductListPerCustomer plpc = getActivePlpc();
            if (plpc != null && plpc.isActive(today)) {
                // An active entry whose billing method is neither 3 nor 4 produces a warning. Its
                // id is still recorded, but false keeps the dialog open.
                if (plpc.getBillingMethod() != 4 &&
                    plpc.getBillingMethod() != 3) {
                    JOptionPane.showMessageDialog(this, res
                        .getString("msgPLPCNotChargedWash")+"\n"+res.getString("msgPLPCNotChargedWash2"), res
                        .getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                        newPLPCID = plpc.getID();
                        return false;
                }
                newPLPCID = plpc.getID();
                dispose();
                return true;
            }
            else if (saveChanges()) {
                dispose();
                return true;
            }
            return false;
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Looks up the entry on the server for this customer, product, size and method on today's
     * date. A lookup error is reported and treated like no match.
     */
    protected ProductListPerCustomer getActivePlpc() {
        Product selectedProduct = getSelectedProduct();
        if (this.customer != null &&
            selectedProduct != null &&
            cmbSizeDefinition.getSelectedItem() != null &&
            cmbFinishingMethod.getSelectedItem() != null) {
            try {
                return ProxyAppServer.getInstance().getScanMgr()
                    .getProductListPerCustomer(this.customer.getID(),
                        selectedProduct.getID(), ((SizeDefinition)
                            cmbSizeDefinition.getSelectedItem()).getID(),
                            ((FinishingMethod)
                            cmbFinishingMethod.getSelectedItem()).getID(),
                            ABSUtil.fromDateToLong(today));
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the entry on the server and adds it to the panel's table model, so it appears
     * without a reload. A null result means nothing was created and leaves newPLPCID unchanged.
     */
    protected boolean saveChanges() {
        try {
            ProductListPerCustomer newPLPC = ProxyAppServer.getInstance()
                    .getContractMgr().createPLPC(this.customer.getID(),
                            getSelectedProduct().getID(),
                            ((SizeDefinition) cmbSizeDefinition
                                    .getSelectedItem()).getID(),
                            ((FinishingMethod) cmbFinishingMethod
                                    .getSelectedItem()).getID());
            if (newPLPC == null)
                return false;
            tablePane.getTableModel().addObject(newPLPC);
            this.newPLPCID = newPLPC.getID();
            return true;
        }
        catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res
                    .getString("msgFailAddPLPC"));
            return false;
        }
    }

    /**
     * With no product selected, both combos are emptied and their selections are cleared.
     * Otherwise the size list is reloaded from that product's COG wash prices, and the finishing
     * methods follow the size that ends up selected.
     */
    protected void refreshSizeCombobox() {
        final Product selectedProduct = getSelectedProduct();
        if (selectedProduct == null) {
            this.cmbFinishingMethod.removeAllItems();
            this.cmbFinishingMethod.setSelectedItem(null);
            this.cmbSizeDefinition.removeAllItems();
            this.cmbSizeDefinition.setSelectedItem(null);
            return;
        }
        this.cmbSizeDefinition.refreshForCogWashPrices(selectedProduct
                .getID());
        refreshFMCombobox();

    }

    /**
     * Finishing methods depend on both the product and the size. If either is missing, the combo
     * is emptied rather than left holding options for an earlier choice.
     */
    protected void refreshFMCombobox() {
        final Product selectedProduct = getSelectedProduct();
        final SizeDefinition selectedSize = (SizeDefinition) cmbSizeDefinition
                .getSelectedItem();
        if (selectedProduct == null || selectedSize == null) {
            this.cmbFinishingMethod.removeAllItems();
            this.cmbFinishingMethod.setSelectedItem(null);
            return;
        }
        this.cmbFinishingMethod.refreshForCogWashPrices(selectedProduct
                .getID(), selectedSize.getID());
    }

    /**
     * The view row is mapped to the model row so that sorting the table does not pick the wrong
     * product. Callers treat null as no selection.
     */
    protected Product getSelectedProduct() {
        int row = productTable.getTable().convertViewRowToModelRow(productTable.getTable().getSelectedRow());
        return (Product) productTable.getTableModel().getObjectAt(row);
    }

    public void valueChanged(ListSelectionEvent e) {
        refreshSizeCombobox();
    }

    protected long getNewPLPCID() {
        return newPLPCID;
    }

    public void setWearer_id(long wearer_id) {
        this.wearer_id = wearer_id;
    }

    public long getWearer_id() {
        return wearer_id;
    }

    public void setWearerEmployment_id(long wearerEmployment_id) {
        this.wearerEmployment_id = wearerEmployment_id;
    }

    public long getWearerEmployment_id() {
        return wearerEmployment_id;
    }

     class MyProductSmallTable extends ProductSmallTable {
        public MyProductSmallTable() {
        }

        /**
         * On failure the error is shown with an empty message and null is returned instead of
         * throwing.
         */
        public Collection getCollection(SelectionCriteria conditions) throws Exception {
            try {
                return ProxyAppServer.getInstance().getContractMgr()
                    .getAllProductsWithCOGPrice();
            }
            catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, "");
                return null;
            }
        }
    }

}
