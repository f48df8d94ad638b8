/*
 * Collects the selection ranges for a wash-rent revenue per customer report in a dialog and starts
 * the report on a background thread. initializeMainPanel builds and lays out the controls and then
 * calls fillDefaults. Each "All" check box turns its from/to pair on or off through one of the
 * set...SelectionEnabled helpers. The product group boxes and the customer mode buttons also reset
 * the product and customer ranges that depend on them. actionOk checks the fields in a fixed
 * order, turns unrestricted ranges into fixed bounds, works out the report language and hands
 * plain values to MyThread, which sets the engine parameters, registers a report run on the
 * application server and then previews or prints.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Chain;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Every widget field is created in initializeMainPanel, not in a field initializer, so each one is
 * null until that method has run.
 */
public class ReportWashRentRevenuePerCustomerForm extends ABSReportFormSelectionDialog {
    /**
     * Source of every label, title and error text. It is assigned at the top of
     * initializeMainPanel, so nothing may read it before that method has run.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    JABSFaddingLabel lblProductSelection;
    protected JLabel lblFromDate, lblToDate;
    /**
     * Both date fields are marked not-null, but actionOk still checks each for null and shows its
     * own message.
     */
    protected JABSDateField dfFromDate, dfToDate;
    protected JLabel lblFromBusinessUnit, lblToBusinessUnit;
    protected BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;
    /**
     * The date and business unit controls are protected, unlike the chain, customer and product
     * controls, so subclasses can reach them.
     */
    protected JABSCheckBox cbAllBusinessUnits;
    private JLabel lblFromChain, lblToChain;
    private ChainComboBox cmbFromChain, cmbToChain;
    private JABSCheckBox cbAllChains;
    private JLabel lblSelectCustomers;
    private ABSRBBtnGroup btnGroupSelectCustomers;
    private JLabel lblFromCustomer, lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer, srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromProductGroup, lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup, cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    private JLabel lblFromProduct, lblToProduct;
    private JABSProductSearchField srfFromProduct, srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    private JLabel lblShowLevel;
    /**
     * Show-level choice. It is built from the same SelectCustomersRBBtnGroup model as the customer
     * mode group, so it offers the same three values and texts. Its third button is enabled only
     * while the customer mode is 3.
     */
    private ABSRBBtnGroup btnGroupSelectCustomers2;
    /**
     * File name given to ReportEngineNew. It is also the key used to look up the stored print
     * configuration that sets the preview default.
     */
    private static final String reportName = "WashRentRevenuePerCustomer.rpt";

    /**
     * The title is read from res, which only initializeMainPanel assigns, so res must be set by
     * the time super(f) returns or this line throws a NullPointerException.
     */
    public ReportWashRentRevenuePerCustomerForm(java.awt.Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleReportWashRentRevenuePerCustomer"));
    }

    public void initializeMainPanel() throws Exception {
        // The bundle is loaded before any control is built because every text set below comes from
        // it.
        res = ABSResourceBundle.getBundle("ReportWashRentRevenuePerCustomer_Res");
        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBU"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Ticking All clears and disables the range. Unticking it enables the range again with the
        // first and last list entries selected.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBUSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });
        lblFromChain = new JLabel();
        lblFromChain.setText(res.getString("lblFromChain"));
        cmbFromChain = ChainComboBox.createComboBox();
        cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromChain.setNotNull(true);
        lblToChain = new JLabel();
        lblToChain.setText(res.getString("lblTo"));
        cmbToChain = ChainComboBox.createComboBox();
        cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToChain.setNotNull(true);
        cbAllChains = new JABSCheckBox();
        cbAllChains.setText(res.getString("lblAll"));
        linkFromToField(cmbFromChain, cmbToChain);
        cbAllChains.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setChainSelectionEnabled(!cbAllChains.isSelected());
            }
        });
        lblSelectCustomers = new JLabel();
        lblSelectCustomers.setText(res.getString("lblSelectCustomers_Text"));
        // Radio group for how customers are matched. Its listener resets the customer range and
        // the search filters whenever the choice changes.
        btnGroupSelectCustomers = new SelectCustomersRBBtnGroup().createABSRBBtnGroup();
        btnGroupSelectCustomers.addPropertyChangeListener(new MyRBChangeListener());
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForActive(false);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(false);
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("lblProductSelection"));
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup"));
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any action event from either product group box reruns checkProductGroupSelection. That
        // method resets the product range to All and adjusts the product group filter.
        cmbFromProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }
        });
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkProductGroupSelection();
            }
        });
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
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
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));
        lblShowLevel = new JLabel();
        lblShowLevel.setText(res.getString("lblShowLevel"));
        // Second group built from the same model and used as the show level. MyRBChangeListener is
        // attached to it as well, but it only acts on events whose source is
        // btnGroupSelectCustomers, so changes here trigger nothing.
        btnGroupSelectCustomers2 = new SelectCustomersRBBtnGroup().createABSRBBtnGroup();
        btnGroupSelectCustomers2.addPropertyChangeListener(new MyRBChangeListener());
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        // line counts grid rows. In each range row, column 1 holds the from label, column 2 the
        // from field, column 5 the to label, column 6 the to field and column 9 the All box.
        mainPanel = new ABSGridBagPanel();
        int line = 1;
        mainPanel.addComponent(lblFromDate, line, 1);
        mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
        mainPanel.addComponent(lblToDate, line, 5);
        mainPanel.addComponent(dfToDate, line, 6, 1, 1);
        line++;
        // Section headings span nine columns, the full width of the grid.
        mainPanel.addFilledComponent(lblCustomerSelection, line, 1, 9, 1, 2);
        line++;
        mainPanel.addComponent(lblFromBusinessUnit, line, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, line, 5);
        mainPanel.addComponent(cmbToBusinessUnit, line, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, line, 9, 1, 1);
        line++;
        mainPanel.addComponent(lblFromChain, line, 1);
        mainPanel.addComponent(cmbFromChain, line, 2, 3, 1);
        mainPanel.addComponent(lblToChain, line, 5, 1, 1);
        mainPanel.addComponent(cmbToChain, line, 6, 3, 1);
        // The post-increment here and the line++ after it together move down two rows, so one grid
        // row is left empty above the customer mode buttons.
        mainPanel.addComponent(cbAllChains, line++, 9, 1, 1);
        line++;
        // The three customer mode buttons are stacked in column 2, one per row.
        mainPanel.addComponent(lblSelectCustomers, line, 1, 1, 1);
        mainPanel.addComponent(btnGroupSelectCustomers.getRBButton(1), line, 2, 3, 1);
        line++;
        mainPanel.addComponent(btnGroupSelectCustomers.getRBButton(2), line, 2, 3, 1);
        line++;
        mainPanel.addComponent(btnGroupSelectCustomers.getRBButton(3), line, 2, 3, 1);
        line++;
        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line, 9, 1, 1);
        line++;
        mainPanel.addFilledComponent(lblProductSelection, line, 1, 9, 1, 2);
        line++;
        mainPanel.addComponent(lblFromProductGroup, line, 1);
        mainPanel.addComponent(cmbFromProductGroup, line, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, line, 5);
        mainPanel.addComponent(cmbToProductGroup, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, line, 9, 1, 1);
        line++;
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, line, 5);
        mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, line, 9, 1, 1);
        line++;
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line, 1, 9, 1, 2);
        line++;
        mainPanel.addComponent(lblShowLevel, line, 1, 1, 1);
        // The show-level buttons share their rows with the Selections and Preview check boxes in
        // column 6.
        mainPanel.addComponent(btnGroupSelectCustomers2.getRBButton(1), line, 2, 3, 1);
        mainPanel.addComponent(cbSelections, line, 6, 2, 1);
        line++;
        mainPanel.addComponent(btnGroupSelectCustomers2.getRBButton(2), line, 2, 3, 1);
        mainPanel.addComponent(cbPreview, line, 6, 2, 1);
        line++;
        mainPanel.addComponent(btnGroupSelectCustomers2.getRBButton(3), line, 2, 3, 1);
        //FILL DEFAULTS////////////////////////////////////////////////////////////////////
        fillDefaults();
    }

    /**
     * Puts every control into its starting state. The business unit range is enabled over the
     * user's full list, every other range is on All, both radio groups start at value 2,
     * selections are printed, and the preview default comes from the stored print configuration.
     */
    private void fillDefaults() {
        // The lists must be filled before setBUSelectionEnabled(true) runs, because it selects
        // index 0 and the last index of each list.
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        // Business units are the only range that starts restricted to explicit entries, and their
        // All box is explicitly enabled.
        cbAllBusinessUnits.setSelected(false);
        cbAllBusinessUnits.setEnabled(true);
        setBUSelectionEnabled(true);
        cbAllChains.setSelected(true);
        setChainSelectionEnabled(false);
        cbAllCustomers.setSelected(true);
        setCustomerSelectionEnabled(false);
        btnGroupSelectCustomers.setSelectedValue(2);
        btnGroupSelectCustomers2.setSelectedValue(2);
        cbAllProductGroups.setSelected(true);
        cbAllProductGroups.setEnabled(true);
        // Disabling the group range already forces products to All, so the two product lines below
        // repeat that state.
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);

        cbSelections.setSelected(true);
        // A configuration stored for this form and report on this workstation decides the preview
        // default. Without one, preview is on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportWashRentRevenuePerCustomer", reportName, ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Pattern shared by the range helpers. The fields are cleared before they are disabled, so a
     * hidden range holds no value. On enable, the first and last list entries are selected so the
     * range spans the whole list: with five units that is index 0 and index 5 - 1 = 4.
     */
    private void setBUSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if (enabled) {
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Search fields have no list to span, so enabling them starts both ends empty by setting a
     * null persistent object. The user must then pick customers before actionOk accepts the range.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled) {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
        }
    }

    /**
     * Same steps as setBUSelectionEnabled, applied to the chain lists.
     */
    private void setChainSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromChain.clearField();
            cmbToChain.clearField();
        }
        cmbFromChain.setEnabled(enabled);
        cmbToChain.setEnabled(enabled);
        if (enabled) {
            cmbFromChain.setSelectedIndex(0);
            cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
        }
    }

    /**
     * Unlike the other helpers, nothing is selected on enable, so fields cleared by an earlier
     * disable stay empty until the user searches.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
    }

    /**
     * The product search is filtered by product group. Switching groups to All therefore also
     * clears the product range and puts it on All, before the group boxes are disabled.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
            cbAllProducts.setSelected(true);
            setProductSelectionEnabled(false);
        }
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);
        if (enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
        }
    }

    /**
     * Keeps the product search in step with the group range. When both boxes hold the same group,
     * the product fields are filtered to that group's ID; any other pair replaces the filter with
     * -1L. In both cases the product range falls back to All, so a product chosen under an earlier
     * group is dropped.
     */
    public void checkProductGroupSelection() {
        // Either box can be empty while it is cleared or being filled. In that case nothing
        // changes.
        if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null) {
            return;
        }
        // equals compares the two selected ProductGroup objects. For example, G1 to G1 filters the
        // products, while G1 to G2 removes the filter.
        if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem())) {
            srfFromProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
            srfToProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(true);
            setProductSelectionEnabled(false);
        } else {
            srfFromProduct.setFilterForProductGroup(-1L);
            srfToProduct.setFilterForProductGroup(-1L);
            cbAllProducts.setSelected(true);
            setProductSelectionEnabled(false);
        }
    }

    /**
     * Checks dates, business units, customers, chains, product groups and products, in that order.
     * The first failure shows an error dialog and returns false. Ranges left on All keep their
     * fixed bounds. On success it works out the report language, starts MyThread and returns true
     * without waiting for the report.
     */
    public boolean actionOk() {

        // The business unit and chain bounds start as the unrestricted pair. They are overwritten
        // only when the matching All box is off.
        String minBusinessUnit = " ";
        String maxBusinessUnit = "ZZZZZZ";
        String minChain = " ";
        String maxChain = "ZZZZZZ";
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;


        Date minDate, maxDate;
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDate = dfFromDate.getSQLDate();
        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDate = dfToDate.getSQLDate();
        // Equal dates pass, so a one-day range is allowed.
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Skipped when All is ticked, which leaves the unrestricted bounds in place.
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            // Codes are compared with case-sensitive String.compareTo, character by character. For
            // example, A9 to A10 is rejected because "A10" sorts before "A9".
            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Read before the customer checks because it is passed on whatever the All box says.
        int customerSelection = btnGroupSelectCustomers.getSelectedValue();
        long minCustomerNumber, maxCustomerNumber;
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
            // Customer numbers are compared numerically, unlike the code ranges, so 9 to 10
            // passes.
            if (maxCustomerNumber < minCustomerNumber) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minCustomerNumber = 0L;
            // The unrestricted customer range is 0 to 999999999999.
            maxCustomerNumber = 999999999999L;
        }
        if (!cbAllChains.isSelected()) {
            if (cmbFromChain.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minChain = ((Chain) cmbFromChain.getSelectedItem()).getCode();
            if (cmbToChain.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxChain = ((Chain) cmbToChain.getSelectedItem()).getCode();
            if (minChain.compareTo(maxChain) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxChain1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        if (!cbAllProductGroups.isSelected()) {
            // A missing group selection falls back to the open bound instead of raising an error,
            // unlike the other ranges.
            minProductGroup = cmbFromProductGroup.getSelectedItem() != null ? ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode() : " ";
            maxProductGroup = cmbToProductGroup.getSelectedItem() != null ? ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode() : "ZZZZZZ";
        } else {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        // Group codes are compared ignoring case, so ab to AB passes. With All ticked, the fixed
        // pair always passes this check.
        if (maxProductGroup.compareToIgnoreCase(minProductGroup) < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgInvalidPg"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Products are checked the same way as customers, but by code. With All ticked, the fixed
        // bounds below are used.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " ";
            // The product upper bound is twelve Z characters, longer than the six used for the
            // other code ranges.
            maxProduct = "ZZZZZZZZZZZZ";
        }
        int showLevel = btnGroupSelectCustomers2.getSelectedValue();
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();
        Language language;
        // Use the user's current language when it translates descriptions; otherwise use the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        try {
            // The language is reloaded from the server by its ID. If that fails, the handler
            // reports it and the object chosen above is still used for its code.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
            // Only plain values reach the thread, so run reads no Swing component.
            new MyThread(
                minDate
                ,maxDate
                ,minBusinessUnit
                ,maxBusinessUnit
                ,minChain
                ,maxChain
                ,customerSelection
                ,minCustomerNumber
                ,maxCustomerNumber
                ,minProductGroup
                ,maxProductGroup
                ,minProduct
                ,maxProduct
                ,showLevel
                ,selections
                ,preview
                ,language.getCode()
                ).start();
            // true here only means the thread was started. Report errors are handled inside the
            // thread and never change this result.
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return false;
    }

    /**
     * Reacts to customer mode changes. Each change puts the customer range back on All and turns
     * off both debtor search and master account filtering, so only the flags set by the new mode's
     * case remain.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Events from btnGroupSelectCustomers2 also arrive here and fall through without
            // effect.
            if (evt.getSource() == btnGroupSelectCustomers) {
                cbAllCustomers.setSelected(true);
                setCustomerSelectionEnabled(false);
                srfFromCustomer.setSearchForDebtor(false);
                srfToCustomer.setSearchForDebtor(false);
                srfFromCustomer.setFilterForMasterAccount(false);
                srfToCustomer.setFilterForMasterAccount(false);
                // 1 = deliver-to customer, 2 = bill-to customer, 3 = master account
                switch (btnGroupSelectCustomers.getSelectedValue()) {
                    case 1:
                        // Show level 3 is only offered for master account selection. It is
                        // disabled for modes 1 and 2, and a value of 3 that is already selected is
                        // moved back to level 2 after the switch.
                        btnGroupSelectCustomers2.getRBButton(3).setEnabled(false);
                        break;
                    case 2:
                        srfFromCustomer.setSearchForDebtor(true);
                        srfToCustomer.setSearchForDebtor(true);
                        btnGroupSelectCustomers2.getRBButton(3).setEnabled(false);
                        break;
                    case 3:
                        srfFromCustomer.setFilterForMasterAccount(true);
                        srfToCustomer.setFilterForMasterAccount(true);
                        btnGroupSelectCustomers2.getRBButton(3).setEnabled(true);
                        break;
                }
                if (!btnGroupSelectCustomers2.getRBButton(3).isEnabled() && btnGroupSelectCustomers2.getSelectedValue() == 3) {
                    btnGroupSelectCustomers2.setSelectedValue(2);
                }
            }
        }
    }

    /**
     * Radio model with three options, values 1 to 3, each with a text from the form's bundle.
     * optionValues and optionText are matched by array index.
     */
    private class SelectCustomersRBBtnGroup extends ABSRBBtnGroupModel {

        /**
         * Its own copy of the bundle, loaded in the field initializer so it is ready when the
         * constructor body reads it.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportWashRentRevenuePerCustomer_Res");

        SelectCustomersRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDeliverToCustomer");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbBillToCustomer");
            optionValues[2] = 3;
            optionText[2] = res.getString("rbMasterAccount");
        }
    }

    /**
     * Background job for one report run. It holds a copy of every checked value and is started
     * once from actionOk.
     */
    private class MyThread extends Thread {

        Date minDate;
        Date maxDate;
        String minBusinessUnit;
        String maxBusinessUnit;
        String minChain;
        String maxChain;
        int customerSelection;
        long minCustomerNumber;
        long maxCustomerNumber;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        int showLevel;
        boolean selections;
        boolean preview;
        String languageCode;

        /**
         * The argument order must match the call in actionOk exactly. Several neighbouring
         * parameters share a type, so swapping minChain and maxChain, for example, would still
         * compile.
         */
        MyThread(
                Date minDate
                ,Date maxDate
                ,String minBusinessUnit
                ,String maxBusinessUnit
                ,String minChain
                ,String maxChain
                ,int customerSelection
                ,long minCustomerNumber
                ,long maxCustomerNumber
                ,String minProductGroup
                ,String maxProductGroup
                ,String minProduct
                ,String maxProduct
                ,int showLevel
                ,boolean selections
                ,boolean preview
                ,String languageCode
                )throws RemoteException {
            // Daemon, so an unfinished report thread does not keep the JVM running when the
            // application exits.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minBusinessUnit = minBusinessUnit;
            this.maxBusinessUnit = maxBusinessUnit;
            this.minChain = minChain;
            this.maxChain = maxChain;
            this.customerSelection = customerSelection;
            this.minCustomerNumber = minCustomerNumber;
            this.maxCustomerNumber = maxCustomerNumber;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.showLevel = showLevel;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
        }

        @Override
        public void run() {
            // Sets every report parameter from the copied values, registers a run on the server,
            // passes its ID to the report, then previews or prints depending on the preview flag.
            // Any exception is reported through ExceptionHandler and the thread ends.
            try {

                //Initialize engine
                ReportEngineNew ren = new ReportEngineNew(reportName);

                //Change parameters
                ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
                // Dates are passed as String.valueOf of a java.sql.Date, which gives the
                // yyyy-mm-dd form.
                ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
                ren.setParameter("{?PARAM_MIN_CHAIN}", minChain);
                ren.setParameter("{?PARAM_MAX_CHAIN}", maxChain);
                // customerSelection and showLevel are passed as the radio values 1 to 3.
                ren.setParameter("{?PARAM_CUSTOMERSELECTION}", String.valueOf(customerSelection));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNumber));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNumber));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
                // The booleans are passed as the text true or false.
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_PREVIREBEFOREPRINT}", String.valueOf(preview));
                ren.setParameter("{?PARAM_LANGUAGE}", String.valueOf(languageCode));
                // The system user's ID is read from the server profile when the thread runs, not
                // when OK was pressed.
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getID()));

                //Create report params
                ReportParam rp = new ReportParam(0L);
                // The only value stored is the current business unit's ID, in Number9Value.
                // createReportParams turns the one-element list into a report run and returns its
                // ID.
                rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
                ArrayList parameters = new ArrayList<>();
                parameters.add(rp);
                // Stays -1 if creating the report parameters fails. The handler reports the error
                // and the report is not run.
                long reportRunID = -1L;
                try {
                    reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    return;
                }

                //Set rpt report run id
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));


                // Preview and print both go through PrintingEngineManager with the same prepared
                // engine.
                if (preview) {
                    PrintingEngineManager.getInstance().printPreview(ren);
                } else {
                    PrintingEngineManager.getInstance().print(ren);
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
