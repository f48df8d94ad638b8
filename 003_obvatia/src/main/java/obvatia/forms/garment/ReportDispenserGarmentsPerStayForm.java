/*
 * Builds a dialog that collects a customer, dispenser and product code ranges, garment kinds, an
 * optional move date and print options, then produces a report of garments per dispenser for that
 * customer. initializeMainPanel loads the resource bundle, creates and lays out every widget, and
 * ends with fillDefaults. Listeners on the customer box, the two All boxes and the radio group
 * clear, reload or enable the dependent fields. actionOk validates the widgets on the event
 * thread, turns them into plain values and starts a MyThread. MyThread fills the report parameters
 * and prints or previews, so the dialog returns true before the report is produced.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.product.Product;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.CustomerComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportDispenserGarmentsPerStayForm extends ABSReportFormSelectionDialog {

    /**
     * Assigned in initializeMainPanel rather than here; the constructor reads it right after
     * super(f), so it is non-null there only if that method has already run by then.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblGarmentSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblCustomer;
    private CustomerComboBox cmbCustomer;
    private JLabel lblFromDispenser;
    private JLabel lblToDispenser;
    private GarmentDispenserComboBox cmbFromDispenser;
    private GarmentDispenserComboBox cmbToDispenser;
    private JABSCheckBox cbAllDispensers;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private ProductComboBox cmbFromProduct;
    private ProductComboBox cmbToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblShow;
    private JABSCheckBox cbPoolGarments;
    private JABSCheckBox cbPersonalizedGarments;
    private ABSRBBtnGroup btnGroupGarments;
    private JABSDateField dfMoveDate;
    private JABSCheckBox cbDispenserLevel;
    private JABSCheckBox cbPreview;
    /**
     * Serves both as the report file opened by ReportEngineNew and as the key for looking up this
     * form's stored print configuration.
     */
    private static final String reportName = "DispenserGarmentsPerStay.rpt";

    public ReportDispenserGarmentsPerStayForm(Frame f) throws Exception {
        super(f);
        // The title key is read from the bundle exactly as spelled.
        this.setTitle(res.getString("titleDispenserGarements"));
    }

    /**
     * Disabling clears both boxes so no stale range remains. Enabling reloads both lists with the
     * selected customer's ID and preselects the first entry in From and the last in To, so the
     * initial range covers every listed dispenser. With no customer the boxes are enabled but not
     * reloaded.
     */
    private void setDispenserSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromDispenser.clearField();
            cmbToDispenser.clearField();
        }
        cmbFromDispenser.setEnabled(enabled);
        cmbToDispenser.setEnabled(enabled);
        if (enabled) {
            if (cmbCustomer.getSelectedItem() == null) {
                return;
            }
            cmbFromDispenser.refresh(((Customer) cmbCustomer.getSelectedItem()).getID());
            cmbToDispenser.refresh(((Customer) cmbCustomer.getSelectedItem()).getID());
            cmbFromDispenser.setSelectedIndex(0);
            cmbToDispenser.setSelectedIndex(cmbToDispenser.getModel().getSize() - 1);
        }
    }

    /**
     * Same pattern as the dispenser range, but the lists come from refreshMerchandiseGarments. The
     * customer is read without a null check; the All box that leads here is enabled only while a
     * customer is selected.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromProduct.clearField();
            cmbToProduct.clearField();
        }
        cmbFromProduct.setEnabled(enabled);
        cmbToProduct.setEnabled(enabled);
        if (enabled) {
            cmbFromProduct.refreshMerchandiseGarments(((Customer) cmbCustomer.getSelectedItem()).getID());
            cmbToProduct.refreshMerchandiseGarments(((Customer) cmbCustomer.getSelectedItem()).getID());
            cmbFromProduct.setSelectedIndex(0);
            cmbToProduct.setSelectedIndex(cmbToProduct.getModel().getSize() - 1);
        }
    }

    /**
     * Clearing on disable keeps an old date from lingering once the all-garments option is chosen
     * again.
     */
    private void setDateSelectionEnabled(boolean enabled) {
        if (!enabled) {
            dfMoveDate.clearField();
        }
        dfMoveDate.setEnabled(enabled);
    }

    /**
     * Resets every criterion: both ranges to All with their boxes cleared, both garment kinds
     * ticked, the all-garments option with the date disabled. The All boxes stay disabled until a
     * customer exists, because unticking them needs a customer to load lists for.
     */
    private void fillDefaults() {
        cbAllDispensers.setSelected(true);
        cbAllDispensers.setEnabled(cmbCustomer.getSelectedItem() != null);
        setDispenserSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(cmbCustomer.getSelectedItem() != null);
        setProductSelectionEnabled(false);
        cbPoolGarments.setSelected(true);
        cbPersonalizedGarments.setSelected(true);
        btnGroupGarments.setSelectedValue(1);
        setDateSelectionEnabled(false);
        // When no stored configuration matches this form, report and workstation, preview defaults
        // to on.
        FormPrintConfiguration fpc =
            PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDispenserGarmentsPerStay", reportName,
                                                                      ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    @Override
    public void initializeMainPanel() throws Exception {
        // Loaded first because every label and checkbox text below reads from it.
        res = ABSResourceBundle.getBundle("ReportDispenserGarmentsPerStayForm_Res");
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomer_Selection"));

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        cmbCustomer = new CustomerComboBox();
        cmbCustomer.refreshForGD();
        cmbCustomer.setNotNull(true);
        cmbCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(cmbCustomer);
        // Dispenser and product lists depend on the customer, so any customer change puts both
        // ranges back to All and clears them instead of keeping codes from the previous customer.
        cmbCustomer.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    cbAllDispensers.setSelected(true);
                    cbAllDispensers.setEnabled(cmbCustomer.getSelectedItem() != null);
                    setDispenserSelectionEnabled(false);
                    cbAllProducts.setSelected(true);
                    cbAllProducts.setEnabled(cmbCustomer.getSelectedItem() != null);
                    setProductSelectionEnabled(false);
                }
            });

        lblFromDispenser = new JLabel();
        lblFromDispenser.setText(res.getString("lblFromDispenser_Text"));
        cmbFromDispenser = GarmentDispenserComboBox.createComboBox();
        cmbFromDispenser.setNotNull(true);
        cmbFromDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDispenser = new JLabel();
        lblToDispenser.setText(res.getString("lblTo"));
        cmbToDispenser = GarmentDispenserComboBox.createComboBox();
        cmbToDispenser.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDispenser.setNotNull(true);
        // Couples the From and To dispenser boxes through the base dialog's helper; the same is
        // done for products below.
        linkFromToField(cmbFromDispenser, cmbToDispenser);
        cbAllDispensers = new JABSCheckBox();
        cbAllDispensers.setText(res.getString("cbAll"));
        cbAllDispensers.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Unticking All enables and loads the range; ticking it again clears and
                    // disables both boxes.
                    setDispenserSelectionEnabled(!cbAllDispensers.isSelected());
                }
            });

        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("Product_Selection"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        cmbFromProduct = ProductComboBox.createComboBox();
        cmbFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProduct.setNotNull(true);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        cmbToProduct = ProductComboBox.createComboBox();
        cmbToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProduct.setNotNull(true);
        linkFromToField(cmbFromProduct, cmbToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    setProductSelectionEnabled(!cbAllProducts.isSelected());
                }
            });

        lblGarmentSelection = new JABSFaddingLabel();
        lblGarmentSelection.setText(res.getString("lblGarmentSelection_Text"));
        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
        cbPoolGarments = new JABSCheckBox();
        cbPoolGarments.setText(res.getString("cbPoolGarments_Text"));
        cbPersonalizedGarments = new JABSCheckBox();
        cbPersonalizedGarments.setText(res.getString("cbPersonalizedGarments_Text"));
        // Two options, all garments and only stored garments; the listener enables the date field
        // only for the second.
        btnGroupGarments = (new GarmentRBBtnGroup()).createABSRBBtnGroup();
        btnGroupGarments.addPropertyChangeListener(new MyRBChangeListener());
        dfMoveDate = new JABSDateField();
        dfMoveDate.setNotNull(true);

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
        cbDispenserLevel = new JABSCheckBox();
        cbDispenserLevel.setText(res.getString("cbDispenserLevel_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Before_Print"));

        // Four sections, each headed by a full-width fading label: customer and dispensers,
        // products, garment selection, miscellaneous.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblCustomer, 2, 1);
        mainPanel.addComponent(cmbCustomer, 2, 2, 3, 1);
        mainPanel.addComponent(lblFromDispenser, 3, 1);
        mainPanel.addComponent(cmbFromDispenser, 3, 2, 3, 1);
        mainPanel.addComponent(lblToDispenser, 3, 5);
        mainPanel.addComponent(cmbToDispenser, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllDispensers, 3, 9);

        mainPanel.addFilledComponent(lblProductSelection, 4, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromProduct, 5, 1);
        mainPanel.addComponent(cmbFromProduct, 5, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 5, 5);
        mainPanel.addComponent(cmbToProduct, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 5, 9);

        mainPanel.addFilledComponent(lblGarmentSelection, 6, 1, 9, 1, 2);
        mainPanel.addComponent(lblShow, 7, 1);
        mainPanel.addComponent(cbPoolGarments, 7, 2, 3, 1);
        mainPanel.addComponent(btnGroupGarments.getRBButton(1), 7, 6, 2, 1);
        mainPanel.addComponent(cbPersonalizedGarments, 8, 2, 3, 1);
        mainPanel.addComponent(btnGroupGarments.getRBButton(2), 8, 6, 2, 1);
        // The date field shares a row with the second radio button.
        mainPanel.addComponent(dfMoveDate, 8, 8, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 9, 1, 9, 1, 2);
        mainPanel.addComponent(cbDispenserLevel, 10, 2, 3, 1);
        mainPanel.addComponent(cbPreview, 11, 2, 3, 1);

        // Runs last because it touches every widget created above.
        fillDefaults();
    }

    /**
     * Each check shows an error and returns false, leaving the dialog open. The order is customer,
     * dispenser range, product range, garment kind, date. Only after all pass are the language and
     * the worker thread handled.
     */
    @Override
    public boolean actionOk() {
        Date date = null;
        if (cmbCustomer.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The report gets the customer number, while the combo reloads use the customer ID.
        long customerNo = ((Customer) cmbCustomer.getSelectedItem()).getNumber();
        String minDispenser, maxDispenser;
        if (!cbAllDispensers.isSelected()) {
            if (cmbFromDispenser.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDispenser"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDispenser = ((GarmentDispenser) cmbFromDispenser.getSelectedItem()).getCode();
            if (cmbToDispenser.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDispenser"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDispenser = ((GarmentDispenser) cmbToDispenser.getSelectedItem()).getCode();
            // Codes are compared as strings, not numerically: From B10 To B9 is accepted because
            // '1' sorts before '9', whereas From B9 To B10 is rejected.
            if (minDispenser.compareTo(maxDispenser) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDispenser1"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // With All ticked, the bounds are a single space and six Z's. Under the same string
            // ordering a space sorts below digits and letters, and a longer code such as ZZZZZZA
            // sorts above the upper bound.
            minDispenser = " ";
            maxDispenser = "ZZZZZZ";
        }
        String minProduct, maxProduct;
        if (!cbAllProducts.isSelected()) {
            if (cmbFromProduct.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = ((Product) cmbFromProduct.getSelectedItem()).getCode();
            if (cmbToProduct.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = ((Product) cmbToProduct.getSelectedItem()).getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " ";
            // The product upper bound is twelve Z's, unlike the six used for dispensers.
            maxProduct = "ZZZZZZZZZZZZ";
        }
        boolean showPool = cbPoolGarments.isSelected();
        boolean showPersonalized = cbPersonalizedGarments.isSelected();
        // At least one garment kind must be shown; with both unticked the report would have
        // nothing to list.
        if ((!showPool) && (!showPersonalized)) {
            JOptionPane.showMessageDialog(this, res.getString("msgYouMustSelect"), res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A date is required and read only for the only-stored option. Otherwise date stays null,
        // and run later sends it as the text "null".
        int garmentSelectionType = btnGroupGarments.getSelectedValue();
        if (garmentSelectionType == GarmentRBBtnGroup.ONLY_STORED) {
            if (dfMoveDate.getDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            date = dfMoveDate.getSQLDate();
        }
        boolean dispenserLevel = cbDispenserLevel.isSelected();
        boolean preview = cbPreview.isSelected();
        // Use the user's language when descriptions are translated, otherwise the plant's language
        Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try {
            // Reloads the chosen language from the application server. If that fails the error is
            // handled and the Language already held is kept, so its code is still used below.
            language =
                    (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();
        // Any report failure happens on the worker thread and goes to ExceptionHandler there. This
        // catch covers only constructing and starting the thread, including the RemoteException
        // the constructor declares.
        try {
            (new MyThread(customerNo, minDispenser, maxDispenser, minProduct, maxProduct, showPool, showPersonalized,
                          garmentSelectionType, date, dispenserLevel, preview, languageCode)).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds copies of all criteria taken on the event thread, so run reads no Swing widget.
     */
    private class MyThread extends Thread {
        long customerNo;
        String minDispenser;
        String maxDispenser;
        String minProduct;
        String maxProduct;
        boolean showPool;
        boolean showPersonalized;
        int garmentSelectionType;
        Date date = null;
        boolean dispenserLevel;
        boolean preview;
        String languageCode;

        MyThread(long customerNo, String minDispenser, String maxDispenser, String minProduct, String maxProduct,
                 boolean showPool, boolean showPersonalized, int garmentSelectionType, Date date, boolean dispenserLevel,
                 boolean preview, String languageCode) throws RemoteException {
            // As a daemon it does not keep the JVM alive if the application exits during printing.
            this.setDaemon(true);
            this.customerNo = customerNo;
            this.minDispenser = minDispenser;
            this.maxDispenser = maxDispenser;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.showPool = showPool;
            this.showPersonalized = showPersonalized;
            this.garmentSelectionType = garmentSelectionType;
            this.date = date;
            this.dispenserLevel = dispenserLevel;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Every parameter is sent as text: booleans as "true"/"false", the garment type as "1" or
         * "2", the date in java.sql.Date's yyyy-mm-dd form or "null". Unlike the other values, the
         * plant name is read from ABSSettings when the thread runs, not when OK is pressed.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNo));
                ren.setParameter("{?PARAM_MIN_DISPENSER}", String.valueOf(minDispenser));
                ren.setParameter("{?PARAM_MAX_DISPENSER}", String.valueOf(maxDispenser));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_SHOW_POOL}", String.valueOf(showPool));
                ren.setParameter("{?PARAM_SHOW_PERSONALIZED}", String.valueOf(showPersonalized));
                ren.setParameter("{?PARAM_GARMENT_TYPE}", String.valueOf(garmentSelectionType));
                ren.setParameter("{?PARAM_DATE}", String.valueOf(date));
                ren.setParameter("{?PARAM_SHOW_DISPENSER_LEVEL}", String.valueOf(dispenserLevel));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // The preview flag captured from the checkbox picks a direct print or a preview.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
    
    /**
     * Supplies the radio group's option values and texts as parallel arrays; index 0 is all
     * garments (1) and index 1 is only stored (2). actionOk and the listener compare the group's
     * selected value with these constants.
     */
    private class GarmentRBBtnGroup extends ABSRBBtnGroupModel {
        
        public final static int ALL_GARMENTS = 1;
        public final static int ONLY_STORED = 2;

        /**
         * Loads the same bundle as the dialog on its own and hides the outer res inside this
         * class.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportDispenserGarmentsPerStayForm_Res");
        
        GarmentRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = ALL_GARMENTS;
            optionText[0] = res.getString("rbAllGarments");
            optionValues[1] = ONLY_STORED;
            optionText[1] = res.getString("rbOnlyNotMoved");
        }
    }
    
    /**
     * Ignores events from any other source. It toggles the date field whenever the group reports a
     * change, so switching back to all garments clears the date.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupGarments)
                setDateSelectionEnabled(btnGroupGarments.getSelectedValue() == GarmentRBBtnGroup.ONLY_STORED);
        }
    }
}
