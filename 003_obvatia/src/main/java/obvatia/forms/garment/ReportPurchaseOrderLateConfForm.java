/*
 * Builds a Swing selection dialog for a report on late purchase-order confirmations, then runs
 * that report on a background thread. initializeMainPanel creates the widgets, lays them out and
 * ends with fillDefaults, which puts every filter into its "all" or "off" state. Checkbox
 * listeners then enable or clear the matching fields. When the user confirms, actionOk checks each
 * group in turn and turns the choices into lower and upper bounds, using fixed sentinel bounds
 * where "All" is ticked. It picks a language code and passes everything to MyThread, which sets
 * the report parameters and either prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Supplier;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SupplierComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportPurchaseOrderLateConfForm extends ABSReportFormSelectionDialog
{
    /**
     * Holds the texts for every label and message. It is assigned only in initializeMainPanel, and
     * both the constructor and actionOk read it.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMainSelection;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblDateSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    // Main selection
    private JLabel lblFromStockroom;
    private JLabel lblToStockroom;
    /**
     * The from/to pair bounds a range of stockroom codes. actionOk compares these codes as
     * strings, not as numbers.
     */
    private StockRoomComboBox cmbFromStockroom;
    private StockRoomComboBox cmbToStockroom;
    /**
     * When ticked, the stockroom range is cleared and disabled, and actionOk sends sentinel bounds
     * in place of a user range. The supplier and product "All" boxes work the same way.
     */
    private JABSCheckBox cbAllStockrooms;

    private JLabel lblFromSupplier;
    private JLabel lblToSupplier;
    private SupplierComboBox cmbFromSupplier;
    private SupplierComboBox cmbToSupplier;
    private JABSCheckBox cbAllSuppliers;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    // Customer selection
    private JLabel lblShowOnlyCustomer;
    /**
     * Each customer checkbox gates its own search field. An unticked box reaches the report as
     * customer number -1.
     */
    private JABSCheckBox cbCustomerOwned;
    private JABSCheckBox cbCustomerWork;

    private JABSCustomerSearchField srfCustomerOwned;
    private JABSCustomerSearchField srfCustomerWork;

    // Date selection
    private JLabel lblShowOnlyDate;
    /**
     * Despite its name, this box enables and clears both date fields, not only the "from" field.
     */
    private JABSCheckBox cbFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    /**
     * When ticked, the due-period spin field is enabled and preset to 7 days.
     */
    private JABSCheckBox cbDuePeriod;
    private JABSSpinField dfDuePeriod;
    private JLabel lblDays;

    // Miscelaneous
    private JABSCheckBox cbNewPagePerSupplier;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * The same report file name keys the stored print configuration in fillDefaults and is loaded
     * by the report engine in MyThread. Both uses must therefore stay in step.
     */
    private static final String reportName = "PurchaseOrderLateConfirmation.rpt";

    public ReportPurchaseOrderLateConfForm(Frame frame) throws Exception
    {
        // The next line reads res, which is assigned only in initializeMainPanel. It therefore
        // depends on that method having run during super(frame); otherwise res is still null here.
        super(frame);
        setTitle(res.getString("titlePurchaseOrderLateConfirmationReport"));
    }

    /**
     * Resets every group to its starting state. It must run after all widgets exist, which is why
     * initializeMainPanel calls it last. Stockroom and supplier lists are loaded before the "All"
     * boxes are ticked, so a later un-tick has entries to preselect.
     */
    private void fillDefaults()
    {
        // Stockrooms
        cmbFromStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
        cmbToStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit());
        cbAllStockrooms.setSelected(true);
        setStockroomSelectionEnabled(false);

        // Suppliers
        cmbFromSupplier.refresh();
        cmbToSupplier.refresh();
        cbAllSuppliers.setSelected(true);
        setSupplierSelectionEnabled(false);

        // Products
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);

        // Customer Group
        cbCustomerOwned.setSelected(false);
        srfCustomerOwned.setEnabled(false);
        cbCustomerWork.setSelected(false);
        srfCustomerWork.setEnabled(false);

        // Date Group
        cbFromDate.setSelected(false);
        setDateSelectionEnabled(false);
        cbDuePeriod.setSelected(false);
        dfDuePeriod.setEnabled(false);

        // Miscellaneous Group
        cbNewPagePerSupplier.setSelected(true);
        cbSelections.setSelected(true);

        // Looks up a saved print setup for this form, report and workstation. When none exists
        // (null), preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportPurchaseOrderLateConf", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);

    }

    /**
     * Disabling clears both combos so no hidden range is left behind. Enabling preselects the
     * first and last entries, so the widest range is ready. For example, with five stockrooms the
     * selected indexes become 0 and 4.
     */
    private void setStockroomSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromStockroom.clearField();
            cmbToStockroom.clearField();
        }

        cmbFromStockroom.setEnabled(enabled);
        cmbToStockroom.setEnabled(enabled);

        if (enabled)
        {
            cmbFromStockroom.setSelectedIndex(0);
            cmbToStockroom.setSelectedIndex(cmbToStockroom.getModel().getSize() - 1);
        }
    }

    private void setSupplierSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromSupplier.clearField();
            cmbToSupplier.clearField();
        }

        cmbFromSupplier.setEnabled(enabled);
        cmbToSupplier.setEnabled(enabled);

        if (enabled)
        {
            cmbFromSupplier.setSelectedIndex(0);
            cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize() - 1);
        }
    }

    /**
     * Unlike stockrooms and suppliers, enabling the product range preselects nothing. The user
     * must pick both ends, or actionOk rejects the selection.
     */
    private void setProductSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }

        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }


    /**
     * Both date fields are cleared on enable as well as disable, so each time the box is ticked
     * the user starts from empty dates.
     */
    private void setDateSelectionEnabled(boolean enabled)
    {
        dfFromDate.clearField();
        dfToDate.clearField();
        dfFromDate.setEnabled(enabled);
        dfToDate.setEnabled(enabled);
    }

    /**
     * Loads the resource bundle first, because every label and the constructor's title read it.
     * Widgets are created group by group, then placed on mainPanel, and defaults are applied at
     * the very end. The anonymous listeners read fields when they fire, not when they are created,
     * so a listener may refer to a field built further down.
     */
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportPurchaseOrderLateConfForm_Res");

        // Main Selection

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromStockroom = new JLabel();
        lblFromStockroom.setText(res.getString("lblFromStockroom_Text"));
        cmbFromStockroom = StockRoomComboBox.createComboBox();
        cmbFromStockroom.setNotNull(true);
        cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToStockroom = new JLabel();
        lblToStockroom.setText(res.getString("lblTo"));
        cmbToStockroom = StockRoomComboBox.createComboBox();
        cmbToStockroom.setNotNull(true);
        cmbToStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromStockroom, cmbToStockroom);

        cbAllStockrooms = new JABSCheckBox();
        cbAllStockrooms.setText(res.getString("cbAll_Text"));
        // The logic is inverted: ticking "All" disables the explicit range, and unticking it
        // enables and preselects the range.
        cbAllStockrooms.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setStockroomSelectionEnabled(!cbAllStockrooms.isSelected());
            }
        });

        lblFromSupplier = new JLabel();
        lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
        cmbFromSupplier = SupplierComboBox.createComboBox();
        cmbFromSupplier.setNotNull(true);
        cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToSupplier = new JLabel();
        lblToSupplier.setText(res.getString("lblTo"));
        cmbToSupplier = SupplierComboBox.createComboBox();
        cmbToSupplier.setNotNull(true);
        cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromSupplier, cmbToSupplier);

        cbAllSuppliers = new JABSCheckBox();
        cbAllSuppliers.setText(res.getString("cbAll_Text"));
        cbAllSuppliers.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // Both product fields get identical type and merchandise restrictions, so either end of
        // the range is picked from the same set of products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("cbAll_Text"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        // Customer Selection
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

        lblShowOnlyCustomer = new JLabel();
        lblShowOnlyCustomer.setText(res.getString("lblShowOnlyCustomer_Text"));

        cbCustomerOwned = new JABSCheckBox();
        cbCustomerOwned.setText(res.getString("cbCustomerOwned_Text"));
        cbCustomerOwned.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The field is cleared before it is disabled, so an unticked filter cannot keep a
                // stale customer.
                if (!cbCustomerOwned.isSelected())
                {
                    srfCustomerOwned.clearField();
                }
                
                srfCustomerOwned.setEnabled(cbCustomerOwned.isSelected());
            }
        });

        srfCustomerOwned = new JABSCustomerSearchField();
        srfCustomerOwned.setNotNull(true);
        srfCustomerOwned.setFilterForBusinessUnit(true);
        srfCustomerOwned.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Only the owned-customer field gets this extra filter; the work-order customer field
        // below does not.
        srfCustomerOwned.setFilterForCustomerRelated(1);

        cbCustomerWork = new JABSCheckBox();
        cbCustomerWork.setText(res.getString("cbCustomerWork_Text"));
        cbCustomerWork.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (!cbCustomerWork.isSelected())
                {
                    srfCustomerWork.clearField();
                }
                
                srfCustomerWork.setEnabled(cbCustomerWork.isSelected());
            }
        });

        srfCustomerWork = new JABSCustomerSearchField();
        srfCustomerWork.setNotNull(true);
        srfCustomerWork.setFilterForBusinessUnit(true);
        srfCustomerWork.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Date Selection
        lblDateSelection = new JABSFaddingLabel();
        lblDateSelection.setText(res.getString("lblDateSelection_Text"));

        lblShowOnlyDate = new JLabel();
        lblShowOnlyDate.setText(res.getString("lblShowOnlyDate_Text"));

        cbFromDate = new JABSCheckBox();
        cbFromDate.setText(res.getString("cbFromDate_Text"));
        cbFromDate.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setDateSelectionEnabled(cbFromDate.isSelected());
            }
        });

        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
        
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));

        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        cbDuePeriod = new JABSCheckBox();
        cbDuePeriod.setText(res.getString("cbDuePeriod_Text"));
        cbDuePeriod.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The order matters: clear when unticked, set the enabled state, then preset 7
                // when ticked. Re-ticking the box therefore always restarts at 7 rather than at
                // the last value entered.
                if (!cbDuePeriod.isSelected())
                {
                    dfDuePeriod.clearField();
                }
                
                dfDuePeriod.setEnabled(cbDuePeriod.isSelected());

                if (cbDuePeriod.isSelected())
                {
                    dfDuePeriod.setIntValue(7);
                }
            }
        });

        dfDuePeriod = new JABSSpinField();
        dfDuePeriod.setNotNull(true);
        // These limits match the range check in actionOk.
        dfDuePeriod.setMinMaxValues(0, 999);

        lblDays = new JLabel();
        lblDays.setText(res.getString("lblDays_Text"));

        // Miscelaneous
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbNewPagePerSupplier = new JABSCheckBox();
        cbNewPagePerSupplier.setText(res.getString("cbNewPagePerSupplier_Text"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));


        mainPanel = new ABSGridBagPanel();

        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromStockroom, 2, 1);
        mainPanel.addComponent(cmbFromStockroom, 2, 2, 3, 1);
        mainPanel.addComponent(lblToStockroom, 2, 5);
        mainPanel.addComponent(cmbToStockroom, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllStockrooms, 2, 9, 1, 1);
        mainPanel.addComponent(lblFromSupplier, 3, 1);
        mainPanel.addComponent(cmbFromSupplier, 3, 2, 3, 1);
        mainPanel.addComponent(lblToSupplier, 3, 5);
        mainPanel.addComponent(cmbToSupplier, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllSuppliers, 3, 9, 1, 1);
        mainPanel.addComponent(lblFromProduct, 4, 1);
        mainPanel.addComponent(srfFromProduct, 4, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 4, 5);
        mainPanel.addComponent(srfToProduct, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 4, 9, 1, 1);

        mainPanel.addFilledComponent(lblCustomerSelection, 5, 1, 9, 1, 2);
        mainPanel.addComponent(lblShowOnlyCustomer, 6, 1);
        mainPanel.addComponent(cbCustomerOwned, 6, 2, 3, 1);
        mainPanel.addComponent(srfCustomerOwned, 6, 6, 3, 1);
        mainPanel.addComponent(cbCustomerWork, 7, 2, 3, 1);
        mainPanel.addComponent(srfCustomerWork, 7, 6, 3, 1);

        mainPanel.addFilledComponent(lblDateSelection, 8, 1, 9, 1, 2);
        mainPanel.addComponent(lblShowOnlyDate, 9, 1);
        mainPanel.addComponent(cbFromDate, 9, 2, 2, 1);
        mainPanel.addComponent(dfFromDate, 9, 4, 1, 1);
        mainPanel.addComponent(lblToDate, 9, 5);
        mainPanel.addComponent(dfToDate, 9, 6, 1, 1);
        mainPanel.addComponent(cbDuePeriod, 10, 2, 1, 1);
        mainPanel.addComponent(dfDuePeriod, 10, 3, 1, 1);
        mainPanel.addComponent(lblDays, 10, 4, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1, 2);
        mainPanel.addComponent(cbNewPagePerSupplier, 12, 2, 3, 1);
        mainPanel.addComponent(cbSelections, 12, 6, 3, 1);
        mainPanel.addComponent(cbPreview, 13, 6, 3, 1);

        // Runs after layout so the defaults act on fully built and placed fields.
        fillDefaults();
    }

    /**
     * Validates the groups in order: stockrooms, suppliers, products, customers, dates, due
     * period. On the first problem it shows an error and returns false. On success it starts the
     * report thread and returns true straight away. Errors that happen while the report runs are
     * handled on that thread and do not affect this return value.
     */
    public boolean actionOk()
    {
        // Main Selection
        String minStockroom;
        String maxStockroom;

        if (!cbAllStockrooms.isSelected())
        {
            if (cmbFromStockroom.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinStockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minStockroom = ((StockRoom) cmbFromStockroom.getSelectedItem()).getCode();
            }

            if (cmbToStockroom.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxStockroom = ((StockRoom) cmbToStockroom.getSelectedItem()).getCode();
                // Codes are compared as strings, character by character. For example, "A2"
                // compared to "A10" is positive because '2' > '1', so A2..A10 is rejected even
                // though 2 < 10 numerically.
                if (minStockroom.compareTo(maxStockroom) > 0)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxStockroom1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else
        {
            // A single space sorts below digits and letters. Twelve Zs sort at or above any code
            // of up to twelve digits and uppercase letters. These bounds reach the report exactly
            // like a user-chosen range.
            minStockroom = " ";
            maxStockroom = "ZZZZZZZZZZZZ";
        }

        int minSupplierCode;
        int maxSupplierCode;

        if (!cbAllSuppliers.isSelected())
        {
            if (cmbFromSupplier.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinSupplier"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minSupplierCode = ((Supplier) cmbFromSupplier.getSelectedItem()).getSupplierNumber();
            }

            if (cmbToSupplier.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxSupplierCode = ((Supplier) cmbToSupplier.getSelectedItem()).getSupplierNumber();
                // Suppliers are compared by their numeric supplier number, unlike stockroom and
                // product codes. Equal ends are allowed and select a single supplier.
                if (minSupplierCode > maxSupplierCode)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxSupplier1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else
        {
            // Sentinel supplier range used when "All" is ticked; it covers numbers 0 through
            // 999999.
            minSupplierCode = 0;
            maxSupplierCode = 999999;
        }

        String minProduct;
        String maxProduct;

        if (!cbAllProducts.isSelected())
        {
            if (srfFromProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minProduct = srfFromProduct.getSelectedProduct().getCode();
            }

            if (srfToProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxProduct = srfToProduct.getSelectedProduct().getCode();
                // Same string ordering as for stockrooms. Equal codes pass and select a single
                // product.
                if (minProduct.compareTo(maxProduct) > 0)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        else
        {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // Customer Group
        long customerOwnedNumber = -1;
        boolean customerOwned = cbCustomerOwned.isSelected();

        if (customerOwned)
        {
            if (srfCustomerOwned.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                customerOwnedNumber = srfCustomerOwned.getSelectedCustomer().getNumber();
            }
        }

        long customerWorkNumber = -1;
        boolean customerWork = cbCustomerWork.isSelected();

        if (customerWork)
        {
            if (srfCustomerWork.getSelectedCustomer() == null)
            {
                // Both customer checks reuse the same message key, so the error does not say which
                // customer field is empty.
                JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                customerWorkNumber = srfCustomerWork.getSelectedCustomer().getNumber();
            }
        }

        // Date Group
        Date minDate = null;
        Date maxDate = null;
        boolean onlyOrderDate = cbFromDate.isSelected();

        if (onlyOrderDate)
        {
            if (dfFromDate.getDate() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                minDate = dfFromDate.getSQLDate();
            }

            if (dfToDate.getDate() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
            {
                maxDate = dfToDate.getSQLDate();
                // The range is rejected only when the start is after the end. Equal dates pass and
                // select a single day.
                if (minDate.compareTo(maxDate) > 0)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        int duePeriodNumber = -1;
        boolean duePeriod = cbDuePeriod.isSelected();

        if (duePeriod)
        {
            // The spin field already limits input to 0..999; this check repeats the same bounds
            // before the value is sent.
            duePeriodNumber = dfDuePeriod.getIntValue();
            if (duePeriodNumber < 0 || duePeriodNumber > 999)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgPeriod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Miscelaneous Group
        boolean newPagePerSupplier = cbNewPagePerSupplier.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        
        Language language = null;
        // Uses the user's current language when it translates descriptions. Otherwise it uses the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        {
            language = ABSSettings.getCurrentLanguage();
        }
        else 
        {
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try 
        {
			// Reloads the chosen language from the server by its ID. If the load fails, the error
			// is handled and the earlier, unreloaded language object is used for the code below.
			language= ((Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class));
		} 
        catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
        String languageCode = language.getCode();
        
        try
        {
            // The thread constructor declares RemoteException, hence the try block. start()
            // returns at once, so the dialog does not wait for printing.
            MyThread mt = new MyThread(minStockroom, maxStockroom, minSupplierCode, maxSupplierCode, minProduct, maxProduct,
                    customerOwned, customerOwnedNumber, customerWork, customerWorkNumber,
                    onlyOrderDate, minDate, maxDate, duePeriod, duePeriodNumber,
                    newPagePerSupplier, selections, preview, languageCode);
            mt.start();
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds a snapshot of the values validated at OK time and produces the report away from the
     * Swing event thread. The flags for the customer, date and due filters are accepted but not
     * stored, so only the numbers and dates reach the report.
     */
    private class MyThread extends Thread
    {
        String minStockroom;
        String maxStockroom;
        int minSupplierCode;
        int maxSupplierCode;
        String minProduct;
        String maxProduct;
        long customerOwnedNumber;
        long customerWorkNumber;
        Date minDate;
        Date maxDate;
        int duePeriodNumber;
        boolean newPagePerSupplier;
        boolean selections;
        boolean preview;
        String languageCode;

        MyThread(String minStockroom, String maxStockroom,
                int minSupplierCode, int maxSupplierCode,
                String minProduct, String maxProduct,
                boolean customerOwned, long customerOwnedNumber,
                boolean customerWork, long customerWorkNumber,
                boolean onlyOrderDate, Date minDate, Date maxDate,
                boolean duePeriod, int duePeriodNumber,
                boolean newPagePerSupplier, boolean selections, boolean preview,
                String languageCode) throws RemoteException
        {
            // Daemon status must be set before start(). A daemon thread does not keep the JVM
            // alive, so exiting the application can cut off a report still in progress.
            this.setDaemon(true);

            this.minStockroom = minStockroom;
            this.maxStockroom = maxStockroom;
            this.minSupplierCode = minSupplierCode;
            this.maxSupplierCode = maxSupplierCode;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.customerOwnedNumber = customerOwnedNumber;
            this.customerWorkNumber = customerWorkNumber;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.duePeriodNumber = duePeriodNumber;
            this.newPagePerSupplier = newPagePerSupplier;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        /**
         * Every parameter is passed as a string. String.valueOf on a null value yields "null", so
         * unset dates arrive as that text. Plant name and business-unit ID are read here, when the
         * thread runs, rather than captured at OK time. Any failure is handled on this thread.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_STOCKROOM}", String.valueOf(minStockroom));
                ren.setParameter("{?PARAM_MAX_STOCKROOM}", String.valueOf(maxStockroom));
                ren.setParameter("{?PARAM_MIN_SUPPLIER}", String.valueOf(minSupplierCode));
                ren.setParameter("{?PARAM_MAX_SUPPLIER}", String.valueOf(maxSupplierCode));
                ren.setParameter("{?PARAM_MIN_PRODUCTCODE}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCTCODE}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_CUSTOMER_OWNED}", String.valueOf(customerOwnedNumber));
                ren.setParameter("{?PARAM_CUSTOMER_WORKORDER}", String.valueOf(customerWorkNumber));
                // With the date filter off, minDate and maxDate are null, so both date parameters
                // become the text "null".
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_DAYS_DUE}", String.valueOf(duePeriodNumber));
                ren.setParameter("{?PARAM_NEW_PAGE_SUPPLIER}", String.valueOf(newPagePerSupplier));
                ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                
                // Prints directly when preview is off; otherwise opens the engine's preview, as
                // chosen by the checkbox.
                if (preview == false)
                {
                    PrintingEngineManager.getInstance().print(ren);
                }
                else
                {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }


            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }
    }
}
