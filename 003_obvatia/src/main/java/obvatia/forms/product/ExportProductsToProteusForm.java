/*
 * Dialog that collects options for a product and weighing-category export and then starts the
 * export on a background thread. initializeMainPanel builds every widget, wires the check box
 * listeners that enable or clear the range fields, lays them out and applies fillDefaults, so it
 * must run before any other member is used. When OK is pressed, actionOk validates the choices and
 * turns each range into a pair of codes, with null for both when the matching "all" box is ticked.
 * It then hands everything to MyThread, which opens a progress dialog with a callback channel and
 * calls the billing manager's exportProducts remotely, closing the dialog on cancellation or
 * failure.
 */
package obvatia.forms.product;

import obvatia.bl.product.WeighingCategory;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportProductsToProteusForm extends ABSSelectionDialog {

    /**
     * Loaded in initializeMainPanel; SelectRBBtnGroup and MyThread also read texts from it, so
     * both may only be built after that call.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblShowLevels;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblExport;
    private JABSCheckBox cbProducts;
    private JABSCheckBox cbWeighingCategories;
    private JLabel lblFromWeighingCategory;
    private JLabel lblToWeighingCategory;
    private WeighingCategoryComboBox cmbFromWeighingCategory;
    private WeighingCategoryComboBox cmbToWeighingCategory;
    private JABSCheckBox cbAllWeighingCategories;
    
   private JLabel lblFromProduct;
   private JLabel lblToProduct;
   private JABSProductSearchField srfFromProduct;
   private JABSProductSearchField srfToProduct;
   private JABSCheckBox cbAllProducts;
    
   private JLabel lblSelect;
   private ABSRBBtnGroup btnGroupSelect;
   private JABSCheckBox cbActive;
   /**
    * Assigned by each MyThread constructor and read back by that thread's run method for the
    * callback object and to end or dispose the dialog.
    */
   private JGenerationProgress progressDlg;
    
    /**
     * Creates a new instance of ExportProductsToProteusForm
     */
    
    public ExportProductsToProteusForm(Frame f) throws Exception {
        super(f);
    }
    
    /**
     * Sets the starting state: both export kinds ticked, both ranges on "all" with their fields
     * cleared and disabled, the first radio option (value 1) selected and the active filter off.
     * The enable helpers are called explicitly because setSelected on a Swing check box does not
     * fire its ActionListeners.
     */
    private void fillDefaults() {
        cbProducts.setSelected(true);
        cbWeighingCategories.setSelected(true);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbAllWeighingCategories.setSelected(true);
        cbAllWeighingCategories.setEnabled(true);
        setWeighingCategorySelectionEnabled(false);
        btnGroupSelect.setSelectedValue(1);
        cbActive.setSelected(false);
    }
    
    /**
     * Disabling also clears both product search fields so no old range is left behind, while
     * enabling leaves them empty for the user to fill.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
        else if (enabled)  {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        }
    }
    
    /**
     * Works like the product variant, but enabling also selects the first entry of each combo so
     * both bounds start with a value instead of nothing.
     */
    private void setWeighingCategorySelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromWeighingCategory.clearField();
            cmbToWeighingCategory.clearField();
        }
        cmbFromWeighingCategory.setEnabled(enabled);
        cmbToWeighingCategory.setEnabled(enabled);
        if (enabled) {
            cmbFromWeighingCategory.setSelectedIndex(0);
            cmbToWeighingCategory.setSelectedIndex(0);
        }
    }
    
    @Override
    public void initializeMainPanel() throws Exception {
        // The bundle must be loaded first, because every label below and the SelectRBBtnGroup
        // constructor read their texts from it.
        res = ABSResourceBundle.getBundle("ExportToProteus_Res");
        
        lblExport = new JLabel();
        lblExport.setText(res.getString("lblExport_Text"));
        
        cbProducts = new JABSCheckBox();
        cbProducts.setText(res.getString("lblProducts_Text"));
        cbProducts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unticking only disables the range widgets without clearing them or changing the
                // "all" box; re-ticking re-enables the "all" box and sets the range fields from
                // it, which clears them when "all" is ticked.
                if(cbProducts.isSelected() == false) {
                    srfFromProduct.setEnabled(false);
                    srfToProduct.setEnabled(false);
                    cbAllProducts.setEnabled(false);
                }
                else {
                    cbAllProducts.setEnabled(true);
                    setProductSelectionEnabled(!cbAllProducts.isSelected());
                }
            }
        });
        
        cbWeighingCategories = new JABSCheckBox();
        cbWeighingCategories.setText(res.getString("lblWeighingCategories_Text"));
        cbWeighingCategories.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Mirrors the product listener; on re-ticking with "all" unticked,
                // setWeighingCategorySelectionEnabled resets both combos to their first entry.
                if(cbWeighingCategories.isSelected() == false) {
                    cmbFromWeighingCategory.setEnabled(false);
                    cmbToWeighingCategory.setEnabled(false);
                    cbAllWeighingCategories.setEnabled(false);
                }
                else {
                    cbAllWeighingCategories.setEnabled(true);
                    setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
                }
            }
        });
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfFromProduct.setNotNull(true);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo_Text"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 3);
        srfToProduct.setNotNull(true);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ticking "all" disables and clears the product range; unticking enables it for
                // input.
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        
        SelectionCriteria sc2 = new SelectionCriteria();
        sc2.addCondition("isPayByCustomer", 1, Integer.valueOf(1), 9);
        sc2.addCondition("paymenttype", 1, Integer.valueOf(4), 9);


        lblFromWeighingCategory = new JLabel();
        lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
        cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToWeighingCategory = new JLabel();
        lblToWeighingCategory.setText(res.getString("lblTo_Text"));
        cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);
        
        cbAllWeighingCategories = new JABSCheckBox();
        cbAllWeighingCategories.setText(res.getString("lblAll"));
        cbAllWeighingCategories.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
            }
        });
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        lblSelect = new JLabel();
        lblSelect.setText(res.getString("lblSelect_Text"));
        
        // The group's values 1, 2 and 3 come from SelectRBBtnGroup, and getRBButton below is
        // called with those same values.
        btnGroupSelect = new SelectRBBtnGroup().createABSRBBtnGroup();
        
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("lblActive"));
        
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblExport, 1, 1, 1, 1);
        mainPanel.addComponent(cbProducts, 1, 2, 1, 1);
        mainPanel.addComponent(cbWeighingCategories, 1, 6, 1, 1);
        mainPanel.addComponent(lblFromProduct, 2, 1);
        mainPanel.addComponent(srfFromProduct, 2, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 2, 5);
        mainPanel.addComponent(srfToProduct, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 2,9, 1 ,1);
        
        mainPanel.addComponent(lblFromWeighingCategory, 4, 1);
        mainPanel.addComponent(cmbFromWeighingCategory, 4, 2, 3, 1);
        mainPanel.addComponent(lblToWeighingCategory, 4, 5);
        mainPanel.addComponent(cmbToWeighingCategory, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllWeighingCategories, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 5, 1, 9, 1, 2);
        
        mainPanel.addComponent(lblSelect, 6, 1, 1, 1);
        mainPanel.addComponent(btnGroupSelect.getRBButton(1), 6, 2, 2, 1);
        mainPanel.addComponent(btnGroupSelect.getRBButton(2), 7, 2, 2, 1);
        mainPanel.addComponent(btnGroupSelect.getRBButton(3), 8, 2, 2, 1);
        mainPanel.addComponent(cbActive, 6, 9, 1, 1);
        
        // Applied last because it touches widgets created above, including the radio group.
        fillDefaults();
    }
    
    @Override
    public boolean actionOk() {
        // At least one export kind is required; otherwise an error is shown and false is returned
        // without starting anything.
        if (!cbProducts.isSelected() && !cbWeighingCategories.isSelected()) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgExport_Error"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        boolean exportProduct = cbProducts.isSelected();
        boolean exportWeighingCat = cbWeighingCategories.isSelected();

        String minProduct;
        String maxProduct;
        
        // Both bounds must be chosen when "all" is unticked. The from bound is checked first, so
        // with neither chosen only the minimum message appears; the codes of the selected products
        // become the range.
        if(!cbAllProducts.isSelected()) {
            if(srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMin_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = (srfFromProduct.getSelectedProduct()).getCode();
                    
            if(srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMax_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = (srfToProduct.getSelectedProduct()).getCode();
        }
        else {
            // Null for both bounds is how "no limit" is passed on to exportProducts.
            minProduct = null;
            maxProduct = null;
        }
        
        String minWeighingCategory;
        String maxWeighingCategory;
        
        // Same pattern for weighing categories; the combo items are WeighingCategory objects whose
        // codes form the range.
        if(!cbAllWeighingCategories.isSelected()) {
            if(cmbFromWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWeighingCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWeighingCategory = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();
            
            if(cmbToWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighingCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWeighingCategory = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
        }
        else {
            minWeighingCategory = null;
            maxWeighingCategory = null;
        }
        
        boolean active  = cbActive.isSelected();
        
        // The MyThread constructor opens the progress dialog on this thread before start is
        // called, and any exception there is reported while the form returns false.
        try {
            MyThread act = new MyThread(exportProduct, exportWeighingCat, minProduct, maxProduct,
                    minWeighingCategory, maxWeighingCategory, btnGroupSelect.getSelectedValue(),  active);
            act.start();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        // True only means the export was launched; its outcome is shown by the progress dialog or
        // by the error handler in MyThread.run.
        return true;
    }
    
    /**
     * Radio model with three options. Value 1 is the default chosen in fillDefaults, and the
     * selected value is passed unchanged as the select argument of exportProducts.
     */
    private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
        SelectRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbAllProducts");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbOnlyNewProducts");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbNewAndChanged");
        }
    }
    
    /**
     * Holds a snapshot of the validated options so the remote call runs off the calling thread; as
     * a daemon thread it does not keep the JVM alive.
     */
    private class MyThread extends Thread {
        boolean exportProduct;
        boolean exportWeighingCat;
        String minProduct;
        String maxProduct;
        String minWeighingCategory;
        String maxWeighingCategory;
        int select;
        boolean active;
        
        MyThread(boolean exportProduct, boolean exportWeighingCat,
                String minProduct, String maxProduct, String minWeighingCategory, String maxWeighingCategory, int select,
                boolean active) throws RemoteException {
            super();
            this.setDaemon(true);
            this.exportProduct  = exportProduct;
            this.exportWeighingCat  = exportWeighingCat;
            this.minProduct  = minProduct;
            this.maxProduct  = maxProduct;
            this.minWeighingCategory = minWeighingCategory;
            this.maxWeighingCategory = maxWeighingCategory;
            this.select  = select;
            this.active  = active;
            // The progress dialog and its callback listener are set up here in the constructor, on
            // the thread that calls actionOk, before run starts.
            progressDlg = new JGenerationProgress(res.getString("titleProcess"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            
            // The callback object is keyed by this thread's hash code. The same object goes to the
            // dialog and to the CallbackThread, and run passes it to the server through
            // progressDlg.getCallbackObject().
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        public void processStarted() {
        }
        
        public void processFinished() {
        }
        
        @Override
        public void run() {
            try {
                // Blocking remote call. The argument order must match exportProducts exactly,
                // since the four range bounds are all strings and a swap would not be caught by
                // the compiler.
                ProxyAppServer.getInstance().getBillingMgr().exportProducts(progressDlg.getCallbackObject(), exportProduct,
                        exportWeighingCat, minProduct, maxProduct, minWeighingCategory, maxWeighingCategory,  select, active);
            }
            catch (ProcessCancelledException pce) {
                // On cancellation the dialog is ended normally; if that itself throws, the dialog
                // is simply disposed.
                try {
                    progressDlg.endProcess();
                }
                catch (Exception e) {
                    progressDlg.dispose();
                }
            }
            catch (Exception ex) {
                // Any other failure closes the progress dialog and then shows the error with an
                // export-specific message.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgExportErr"));
            }
        }
    }
}
