/*
 * Collects the selection criteria for an age analysis report and starts it: ranges of business
 * units, product groups and products, one customer or all customers, and how item age is grouped.
 * initializeMainPanel creates every widget, lays them out and applies fillDefaults, so it must run
 * before any other method touches a field. The All checkboxes and the radio group have listeners
 * that enable, disable or reset the matching fields. actionOk checks the input, reads it into
 * plain values and hands them to a daemon thread. That thread stores them on the application
 * server as a ReportParam, receives a run id and sends the report to print or preview.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form to select criteria for the Age Analysis Pool Items Report.
 */
public class ReportAgeAnalysisPoolItemsForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message. It is assigned only in initializeMainPanel, so
     * any text lookup depends on that method having run first.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;

    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;

    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    JLabel lblCustomer;
    SelectionCriteria scCustomer;
    JABSCustomerSearchField srfCustomer;
    JABSCheckBox cbAllCustomers;

    private JLabel lblShowLessThan;
    private JLabel lblShowAge;
    private JABSSpinField sfShowLessThanDays;
    private JABSSpinField sfWeeksPerColumn;
    private JABSSpinField sfWashesPerColumn;

    private JLabel lblDaysAgo;
    private JLabel lblWeeksPerColumn;
    private JLabel lblWashesPerColumn;

    /**
     * Holds the option value 0 for grouping by weeks in use and 1 for grouping by number of
     * washes; actionOk and the worker thread both test for 0 to mean weeks.
     */
    private ABSRBBtnGroup rbShowAgeBy;

    private JABSCheckBox cbSizeLevel;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    // Constants
    private static final String reportName = "AgeAnalysisPoolItems.rpt";    // Crystal file

    /**
     * Constructor
     */
    public ReportAgeAnalysisPoolItemsForm(Frame f) throws Exception
    {
        super(f);
        // res is null until initializeMainPanel has assigned it, so that method must already have
        // run by this point or getString fails.
        setTitle(res.getString("AgeAnalysisPoolItems"));
    }

    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        // When the range is switched off, both combos are cleared before being disabled so that no
        // stale selection lingers behind the All checkbox.
        if (!enabled)
        {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);

        // Re-enabling preselects the widest range, the first and last entries of the list. With
        // five units, for example, From gets index 0 and To gets index 4. This runs after
        // setEnabled, so the selection is made on live combos.
        if (enabled)
        {
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    private void setProductGroupSelectionEnabled(boolean enabled)
    {
        // Same pattern as the business unit range, except that disabling also calls
        // refreshForActivity(-1) on both combos after clearing them.
        if (!enabled)
        {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();

            cmbFromProductGroup.refreshForActivity(-1);
            cmbToProductGroup.refreshForActivity(-1);
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);

        if (enabled)
        {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    private void setProductSelectionEnabled(boolean enabled)
    {
        // Unlike the combo ranges, enabling the product fields selects nothing, so the user must
        // search for both ends before OK will accept them.
        if (enabled)
        {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        }
        else
        {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    /**
     * Puts every widget into its starting state: all ranges set to All and disabled, all
     * customers, 365 days, grouping by washes, size level off, and both print selections and
     * preview on.
     */
    private void fillDefaults()
    {
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        srfCustomer.setPersistentObject(null);
        srfCustomer.setEnabled(false);
        cbAllCustomers.setSelected(true);
        sfShowLessThanDays.setIntValue(365);
        // Option 1 selects grouping by washes. The weeks field is then disabled explicitly, and
        // both spin values are set afterwards, so they end at 13 and 15 whatever the radio
        // listener did.
        rbShowAgeBy.setSelectedValue(1);
        sfWeeksPerColumn.setEnabled(false);
        sfWeeksPerColumn.setIntValue(13);
        sfWashesPerColumn.setIntValue(15);
        cbSizeLevel.setSelected(false);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
    }

    /**
     * Initialize the main panel.
     */
    public void initializeMainPanel() throws Exception
    {
        // Loaded first because every setText below and the constructor's title read from this
        // bundle.
        res = ABSResourceBundle.getBundle("ReportAgeAnalysisPoolItemsForm_Res");

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("to"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("All"));
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The checkbox drives the range inversely: ticking All disables and clears the
                // range, and unticking enables it with the full span preselected.
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("From_Product_Group"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.setNotNull(true);
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.setNotNull(true);
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("All"));
        cbAllProductGroups.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        // Both product search fields get identical settings, so the From and To searches offer the
        // same set of products.
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct
                .setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct
                .setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setNotNull(true);
        srfCustomer.setFilterForCustomerRelated(1);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        // Customer handling lives in actionAllCustomerSelected rather than a private helper like
        // the other ranges, because it has a single field instead of a From/To pair.
        cbAllCustomers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionAllCustomerSelected();
            }
        });

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        lblShowLessThan = new JLabel();
        lblShowLessThan.setText(res.getString("lblShowLessThan_Text"));
        sfShowLessThanDays = new JABSSpinField();
        // The days limit is kept between 1 and 999; fillDefaults starts it at 365.
        sfShowLessThanDays.setMinMaxValues(1, 999);
        lblDaysAgo = new JLabel();
        lblDaysAgo.setText(res.getString("lblDaysAgo_Text"));
        lblShowAge = new JLabel();
        lblShowAge.setText(res.getString("lblShowAge_Text"));
        rbShowAgeBy = new ShowAgeByRBBtnGroup().createABSRBBtnGroup();
        // This listener swaps which of the two spin fields is editable whenever the selected
        // grouping changes.
        rbShowAgeBy.addPropertyChangeListener(new MyRBChangeListener());
        sfWeeksPerColumn = new JABSSpinField();
        // The weeks per column field allows 1 to 53 and the washes field 1 to 99; their defaults
        // are 13 and 15.
        sfWeeksPerColumn.setMinMaxValues(1, 53);
        lblWeeksPerColumn = new JLabel();
        lblWeeksPerColumn.setText(res.getString("lblWeeks_Text"));
        sfWashesPerColumn = new JABSSpinField();
        sfWashesPerColumn.setMinMaxValues(1, 99);
        lblWashesPerColumn = new JLabel();
        lblWashesPerColumn.setText(res.getString("lblWashes_Text"));

        cbSizeLevel = new JABSCheckBox();
        cbSizeLevel.setText(res.getString("lblShowSizeLevel"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("Preview_Before_Print"));

        mainPanel = new ABSGridBagPanel();
        // Each row ends with line++ on its last component, which moves the next group down one
        // row. Rows run: business units 1, product groups 2, products 3, customer 4, heading 5,
        // days limit 6, weeks option 7, washes option 8, size level and preview 9, print
        // selections 10.
        int line = 1;
        mainPanel.addComponent(lblFromBusinessUnit, line, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, line, 5);
        mainPanel.addComponent(cmbToBusinessUnit, line, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromProductGroup, line, 1);
        mainPanel.addComponent(cmbFromProductGroup, line, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, line, 5);
        mainPanel.addComponent(cmbToProductGroup, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, line++, 9);

        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, line, 5);
        mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, line++, 9);

        mainPanel.addComponent(lblCustomer, line, 1);
        mainPanel.addComponent(srfCustomer, line, 2, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 5, 2, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);

        mainPanel.addComponent(lblShowLessThan, line, 1, 2, 1);
        mainPanel.addComponent(sfShowLessThanDays, line, 3, 1, 1);
        mainPanel.addComponent(lblDaysAgo, line++, 4, 3, 1);
        mainPanel.addComponent(lblShowAge, line, 1, 2, 1);
        // Radio button 0 (weeks) sits in the weeks row beside its spin field, and button 1
        // (washes) sits in the row below beside the washes field.
        mainPanel.addComponent(rbShowAgeBy.getRBButton(0), line, 2, 1, 1);
        mainPanel.addComponent(sfWeeksPerColumn, line, 3, 1, 1);
        mainPanel.addComponent(lblWeeksPerColumn, line++, 4, 3, 1);
        mainPanel.addComponent(rbShowAgeBy.getRBButton(1), line, 2, 1, 1);
        mainPanel.addComponent(sfWashesPerColumn, line, 3, 1, 1);
        mainPanel.addComponent(lblWashesPerColumn, line++, 4, 3, 1);
        mainPanel.addComponent(cbSizeLevel, line, 1, 2, 1);
        mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
        mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
        // Called last because it sets state on every widget created above.
        fillDefaults();
    }

    /**
     * Handles the selection of the All Customers checkbox. Clears the field when this is selected
     */
    protected void actionAllCustomerSelected()
    {
        // Ticking All clears the chosen customer and locks the field, so actionOk never sees a
        // leftover selection. Unticking re-enables the field and reapplies scCustomer as the extra
        // search criteria.
        if (cbAllCustomers.isSelected())
        {
            srfCustomer.setPersistentObject(null);
            srfCustomer.setEnabled(false);
        }
        else
        {
            srfCustomer.setEnabled(true);
            srfCustomer.setAdditionalSelectionCriteria(scCustomer);
        }
    }

    /**
     * Action when the OK button is pushed.
     */
    public boolean actionOk()
    {
        // Returns false after showing an error for the first invalid range it finds. It returns
        // true only once the report thread has been started. Each range is checked in order:
        // business units, product groups, products, customer.
        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        if (!cbAllBusinessUnits.isSelected())
        {
            if (cmbFromBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_BusinessUnit"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_BusinessUnit"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            // Codes are compared as strings, so the order is lexical. For example, "B10" sorts
            // before "B9" because '1' < '9'. A From code that sorts after the To code is rejected.
            if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_BusinessUnit1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            // With All ticked, the range becomes the literals " " to "ZZZZZZ" instead of a
            // selected pair. Products use a longer upper literal.
            minBusinessUnitCode = " ";
            maxBusinessUnitCode = "ZZZZZZ";
        }
        String minProductGroup;
        String maxProductGroup;

        if (!cbAllProductGroups.isSelected())
        {
            if (cmbFromProductGroup.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product_Group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
            if (cmbToProductGroup.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
            if (minProductGroup.compareTo(maxProductGroup) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product_Group1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }

        String minProduct;
        String maxProduct;

        if (!cbAllProducts.isSelected())
        {
            if (srfFromProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("Maximum_Product1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // -1 stands for all customers. It reaches the report both as the string "-1" and as the
        // ReportParam number.
        long customerNr = 0;
        if (!cbAllCustomers.isSelected())
        {
            if (srfCustomer.getSelectedCustomer() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            customerNr = srfCustomer.getSelectedCustomer().getNumber();
        }
        else
        {
            customerNr = -1;
        }

        // All widget values are read here on the calling thread, so the worker receives plain
        // strings and primitives and never touches a Swing component.
        int showLessThanDays = sfShowLessThanDays.getIntValue();
        int showAgeBy = rbShowAgeBy.getSelectedValue();
        int weeksPerColumn = sfWeeksPerColumn.getIntValue();
        int washesPerColumn = sfWashesPerColumn.getIntValue();

        boolean sizeLevel = cbSizeLevel.isSelected();
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try
        {
            // The constructor declares RemoteException, so a failure while creating the thread is
            // caught below: it is reported and false is returned.
            new MyThread(minBusinessUnitCode, maxBusinessUnitCode, minProductGroup, maxProductGroup, minProduct, maxProduct, customerNr, showLessThanDays, showAgeBy, weeksPerColumn, washesPerColumn, sizeLevel, selections, preview).start();

            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        return false;
    }

    private class ShowAgeByRBBtnGroup extends ABSRBBtnGroupModel
    {
        /**
         * This class loads the same bundle into its own field. Inside the class, that field hides
         * the outer res.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportAgeAnalysisPoolItemsForm_Res");

        ShowAgeByRBBtnGroup()
        {
            // Two options: value 0 with the weeks-in-use text and value 1 with the
            // number-of-washes text. Their positions match the getRBButton(0) and getRBButton(1)
            // rows in the layout.
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 0;
            optionText[0] = res.getString("rbWeeksInUse");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbNumberOfWashes");
        }
    }

    private class MyThread extends Thread
    {
        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        long customerNr;
        int showLessThanDays;
        int showAgeBy;
        int weeksPerColumn;
        int washesPerColumn;
        boolean sizeLevel;
        boolean selections;
        boolean preview;

        MyThread(String minBusinessUnitCode, String maxBusinessUnitCode, String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, long customerNr, int showLessThanDays, int showAgeBy, int weeksPerColumn, int washesPerColumn, boolean sizeLevel, boolean selections, boolean preview) throws RemoteException
        {
            // A daemon thread does not keep the JVM alive after the application closes. setDaemon
            // must be called before start, or Thread throws IllegalThreadStateException.
            setDaemon(true);
            this.minBusinessUnitCode = minBusinessUnitCode;
            this.maxBusinessUnitCode = maxBusinessUnitCode;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.customerNr = customerNr;
            this.showLessThanDays = showLessThanDays;
            this.showAgeBy = showAgeBy;
            this.weeksPerColumn = weeksPerColumn;
            this.washesPerColumn = washesPerColumn;
            this.sizeLevel = sizeLevel;
            this.selections = selections;
            this.preview = preview;
        }

        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew("AgeAnalysisPoolItems.rpt");

                ren.setDialogCode("ReportAgeAnalysisPoolItems");

                // Language
                Language language = null;
                // Uses the current language when that language translates descriptions. Otherwise
                // it falls back to the language of the current business unit's plant.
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
                    // The language is reloaded from the server by its ID. If that load fails, the
                    // error is reported and the object picked above is kept, so languageCode still
                    // comes from it.
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();


                // Set params
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBusinessUnitCode);
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_CUSTOMER}", String.valueOf(customerNr));
                // The report engine gets every value as text. Booleans become "true" or "false"
                // through String.valueOf, while the ReportParam below stores the flags as Y or N.
                ren.setParameter("{?PARAM_SHOW_ONLYITEMS}", String.valueOf(showLessThanDays));
                ren.setParameter("{?PARAM_SHOW_AGE_BY}", String.valueOf(showAgeBy));
                ren.setParameter("{?PARAM_CALCULATE_BASEDONWEEKS}", String.valueOf(weeksPerColumn));
                ren.setParameter("{?PARAM_CALCULATE_BASEDONWASHES}", String.valueOf(washesPerColumn));
                ren.setParameter("{?PARAM_SHOW_SIZES}", String.valueOf(sizeLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                // The same user id is passed to the report and used to construct the ReportParam
                // stored on the server.
                long systemUserId = ProxyAppServer.getInstance().getCurrentSysUserID();
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(systemUserId));

                ArrayList parameters = new ArrayList();
                ReportParam rp = null;
                rp = new ReportParam(systemUserId);

                // Number3 holds whichever per-column size matches the chosen grouping. For
                // example, with showAgeBy 0 and 13 weeks, Number3 is 13 and StringValue8 is "Y";
                // with washes at 15, Number3 is 15 and StringValue8 is "N".
                if (showAgeBy == 0)
                    rp.setNumber3Value(weeksPerColumn);
                else
                    rp.setNumber3Value(washesPerColumn);
                rp.setNumber4Value(showLessThanDays);
                rp.setStringValue1(minBusinessUnitCode);
                rp.setStringValue2(maxBusinessUnitCode);
                rp.setStringValue3(minProductGroup);
                rp.setStringValue4(maxProductGroup);
                rp.setStringValue5(minProduct);
                rp.setStringValue6(maxProduct);
                rp.setNumber5Value(customerNr);
                // The size-level flag is stored as "Y" or "N".
                rp.setStringValue7(sizeLevel ? String.valueOf('Y') : String.valueOf('N'));
                rp.setStringValue8(showAgeBy == 0 ? String.valueOf('Y') : String.valueOf('N'));
                parameters.add(rp);

                // Stays -1 when createReportParams fails; the error is reported and the report
                // is not run.
                long reportRunID = -1;
                try
                {
                    // The list holds exactly one ReportParam. The returned run id is then passed
                    // to the report as PARAM_REPORT_RUN_ID, which links the stored row to this
                    // report run.
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                }
                catch (Exception e)
                {
                    ExceptionHandler.handle(e);
                    // Returning here skips printing entirely, so the report never runs with run id
                    // -1.
                    return;
                }

                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // Preview opens the report for viewing first; otherwise it goes straight to the
                // printer.
                if (!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e)
            {
                // Any other failure in the run is reported through ExceptionHandler, since a
                // background thread has no caller to receive the exception.
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Enables the spin field that belongs to the selected "show age by" option.
     */
    private class MyRBChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Reacts only to events from the show-age group; other property change events on it
            // are ignored.
            if ((evt.getSource() == rbShowAgeBy))
            {
                // Every switch resets both spin fields to their defaults of 13 weeks and 15
                // washes, so a value the user edited is lost when the option changes, even for the
                // field being enabled.
                if (rbShowAgeBy.getSelectedValue() == 0)
                {
                    sfWeeksPerColumn.setEnabled(true);
                    sfWeeksPerColumn.setIntValue(13);
                    sfWashesPerColumn.setEnabled(false);
                    sfWashesPerColumn.setIntValue(15);
                }
                else
                {
                    sfWashesPerColumn.setEnabled(true);
                    sfWashesPerColumn.setIntValue(15);
                    sfWeeksPerColumn.setEnabled(false);
                    sfWeeksPerColumn.setIntValue(13);
                }
            }
        }
    }
}
