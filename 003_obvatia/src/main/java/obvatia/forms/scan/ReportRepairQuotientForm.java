/*
 * Collects the filters for a repair report: a date range, ranges for chain, national account,
 * customer, wearer, product and repair type, four charge-status boxes, an ownership choice and a
 * show level. It then starts the report on a background thread. initializeMainPanel loads the
 * resource bundle, builds and wires every widget, lays them out on a grid and ends with
 * fillDefaults, which sets every range to "All". Each "All" checkbox drives a matching
 * setXSelectionEnabled method that enables or clears its from/to pair. The customer pair also
 * decides whether a wearer range may be chosen, using the shared minCustomer and maxCustomer
 * fields and checkCustomerSelection. actionOk validates the widgets in a fixed order and turns
 * each "All" into wide sentinel bounds. It resolves the report language and passes a snapshot of
 * the values to MyThread. MyThread sets the engine parameters, stores a ReportParam row to get a
 * run id, then prints or previews.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.RepairType;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.NationalAccountComboBox;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.product.JABSProductSearchField;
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each range filter uses three widgets on one grid row: a "from" control, a "to" control and an
 * "All" checkbox. While the "All" box is ticked, the pair is cleared and disabled, and actionOk
 * sends sentinel bounds instead of the widget values.
 */
public class ReportRepairQuotientForm extends ABSReportFormSelectionDialog {
    /**
     * Loaded at the start of initializeMainPanel and read for every label, error message and radio
     * option text. The radio-button models and the constructor's setTitle call also read it, so it
     * must be loaded before any of them runs.
     */
    ABSResourceBundle res;

    /**
     * Section headers. Each spans the full nine grid columns above the rows of its group.
     */
    JABSFaddingLabel lblCustomerSelection;
    JABSFaddingLabel lblRepairTypeSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblFromDate;
    private JLabel lblToDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    private JLabel lblFromChain;
    private JLabel lblToChain;
    private ChainComboBox cmbFromChain;
    private ChainComboBox cmbToChain;
    private JABSCheckBox cbAllChains;
    private JLabel lblFromNationalAccount;
    private JLabel lblToNationalAccount;
    private NationalAccountComboBox cmbFromNationalAccount;
    private NationalAccountComboBox cmbToNationalAccount;
    private JABSCheckBox cbAllNationalAccounts;
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromWearer;
    private JLabel lblToWearer;
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromRepairType;
    private JLabel lblToRepairType;
    private RepairTypeComboBox cmbFromRepairType;
    private RepairTypeComboBox cmbToRepairType;
    private JABSCheckBox cbAllRepairTypes;
    private JLabel lblStatus;
    private JABSCheckBox cbStatusCharged;
    private JABSCheckBox cbStatusFreeOfCharge;
    private JABSCheckBox cbStatusChargeCancelled;
    private JABSCheckBox cbStatusNoRepairCharge;
    private JLabel lblSelect;
    private JLabel lblShow;
    private ABSRBBtnGroup btnGroupSelect;
    private ABSRBBtnGroup btnGroupShowLevel;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    /**
     * Customer pair that setCustomerSelectionEnabled writes into the customer search fields when
     * the customer range is enabled. fillDefaults and setCustomerSelectionEnabled also compare the
     * two: the wearer "All" box is enabled only when both are non-null and equal.
     */
    Customer minCustomer;
    Customer maxCustomer;

    /**
     * The same name builds the ReportEngineNew in MyThread and is the key for the workstation
     * print configuration in fillDefaults, so the preview default and the printed report refer to
     * the same report.
     */
    private static final String reportName =
        "RepairQuotient.rpt";

    /**
     * setTitle reads res after super(f) returns. initializeMainPanel, which loads res, must
     * therefore have run during the base-class construction, or this line fails with a null
     * bundle.
     */
    public ReportRepairQuotientForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleRepairs"));
    }

    /**
     * Resets the whole form to its starting state. Every range is set to "All" with its fields
     * cleared and disabled, both dates are set to today, and all four statuses are ticked. Both
     * radio groups are set to value 0, printing of selections is turned on, and preview comes from
     * the stored print configuration. It runs last in initializeMainPanel because it touches every
     * widget built there.
     */
    private void fillDefaults() {
        cbAllCustomers.setSelected(false);
        // A failure while setting the customer-side boxes is passed to ExceptionHandler. The
        // remaining defaults (dates, products, repair types, statuses, radios, preview) are still
        // applied after it.
        try {
            cbAllChains.setSelected(true);
            cbAllNationalAccounts.setSelected(true);
            cbAllCustomers.setSelected(true);
            cbAllWearers.setSelected(true);
            // The wearer range only makes sense for a single customer, so the box stays disabled
            // unless minCustomer and maxCustomer are the same non-null customer. With either one
            // null, wearers are locked to "All".
            cbAllWearers.setEnabled(minCustomer != null &&
                                    maxCustomer != null &&
                                    minCustomer.equals(maxCustomer));
            // Each call with false clears and disables its from/to pair to match the ticked "All"
            // box. setCustomerSelectionEnabled(false) also re-ticks and locks the wearer "All"
            // box.
            setChainSelectionEnabled(false);
            setNationalAccountSelectionEnabled(false);
            setCustomerSelectionEnabled(false);
            setWearerSelectionEnabled(false);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Today as a java.sql.Date built from the current millisecond time. Both ends get the same
        // day, so the default range covers one day, which actionOk accepts because equal dates
        // pass its order check.
        Date cDate =
            new Date(Calendar.getInstance().getTime().getTime());
        dfFromDate.setDate(cDate);
        dfToDate.setDate(cDate);

        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(true);
        setProductSelectionEnabled(false);

        cbAllRepairTypes.setSelected(true);
        cbAllRepairTypes.setEnabled(true);
        setRepairTypeSelectionEnabled(false);

        cbStatusCharged.setSelected(true);
        cbStatusFreeOfCharge.setSelected(true);
        cbStatusChargeCancelled.setSelected(true);
        cbStatusNoRepairCharge.setSelected(true);

        // Selects by option value, not by position. Value 0 is "both" in SelectRBBtnGroup (its
        // third option) and "customer" in ShowLevelRBBtnGroup (its first option).
        btnGroupSelect.setSelectedValue(0);
        btnGroupShowLevel.setSelectedValue(0);
        cbSelections.setSelected(true);

        // Looks up a stored configuration for this form key, report name and workstation. When
        // none exists (null), the preview box defaults to ticked, so an unconfigured workstation
        // previews rather than printing straight away.
        FormPrintConfiguration fpc =
            PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRepairQuotient",
                                                                      reportName,
                                                                      ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Disabling clears both chain combos before disabling them, so no stale chain survives into a
     * later enable. Enabling reloads the lists and preselects the first entry as "from" and the
     * last as "to", so the range starts out covering every loaded chain. With five chains, the
     * indexes are 0 and 5 - 1 = 4.
     */
    private void setChainSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromChain.clearField();
            cmbToChain.clearField();
        }
        cmbFromChain.setEnabled(enabled);
        cmbToChain.setEnabled(enabled);
        if (enabled) {
            cmbFromChain.refresh();
            cmbToChain.refresh();
            cmbFromChain.setSelectedIndex(0);
            cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
        }
    }

    /**
     * The national-account combos are created empty by createEmptyComboBox, so the refresh here on
     * each enable is what fills them. Disabling drops the selection with setSelectedItem(null)
     * instead of clearField. Enabling preselects the first and last entries, as for chains.
     */
    private void setNationalAccountSelectionEnabled(boolean enabled) {
        cmbFromNationalAccount.setEnabled(enabled);
        cmbToNationalAccount.setEnabled(enabled);
        if (!enabled) {
            cmbFromNationalAccount.setSelectedItem(null);
            cmbToNationalAccount.setSelectedItem(null);
        }
        if (enabled) {
            cmbFromNationalAccount.refresh();
            cmbToNationalAccount.refresh();
            cmbFromNationalAccount.setSelectedIndex(0);
            cmbToNationalAccount.setSelectedIndex(cmbToNationalAccount.getModel().getSize() -
                                                  1);
        }
    }

    /**
     * Runs whenever either customer search field fires an action. Nothing changes until both ends
     * hold a customer. After that, the wearer range is reset to "All" with its fields cleared. Its
     * "All" box is enabled only when both ends are the same customer, because the wearer search is
     * filtered by one customer.
     */
    public void checkCustomerSelection() {
        if ((srfFromCustomer.getSelectedCustomer() == null) ||
            (srfToCustomer.getSelectedCustomer() == null))
            return;
        // so apparently I have a selection
        cbAllWearers.setSelected(true);
        // Both branches clear and disable the wearer fields. They differ only in whether the user
        // may untick "All" to pick wearers.
        if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
            cbAllWearers.setEnabled(true);
            setWearerSelectionEnabled(false);
        } else {
            cbAllWearers.setEnabled(false);
            setWearerSelectionEnabled(false);
        }
    }

    /**
     * Disabling clears both customer fields and forces wearers to a locked "All", since a wearer
     * range without a customer has no filter. Enabling pre-fills the fields with minCustomer and
     * maxCustomer. The wearer "All" box becomes usable only if those two are the same non-null
     * customer.
     */
    private void setCustomerSelectionEnabled(boolean enabled) {
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
            cbAllWearers.setSelected(true);
            cbAllWearers.setEnabled(false);
            setWearerSelectionEnabled(false);
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
        if (enabled) {
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            cbAllWearers.setSelected(true);
            cbAllWearers.setEnabled(minCustomer != null &&
                                    maxCustomer != null &&
                                    minCustomer.equals(maxCustomer));
            setWearerSelectionEnabled(false);
        }
    }

    /**
     * The wearer fields are enabled only through the wearer "All" box, which is enabled in the
     * cases where the from and to customers compare equal. Both wearer searches are therefore
     * filtered by the "from" customer, which stands for both ends. Disabling clears both fields.
     */
    private void setWearerSelectionEnabled(boolean enabled) {
        srfFromWearer.setEnabled(enabled);
        srfToWearer.setEnabled(enabled);
        if (!enabled) {
            srfFromWearer.clearField();
            srfToWearer.clearField();
        }
        if (enabled) {
            srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
            srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
        }
    }

    /**
     * Disabling clears the product fields and then disables them. Enabling only re-enables them,
     * so they reappear empty after an earlier clear, with no default range.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        if (enabled) {
            srfFromProduct.setEnabled(true);
            srfToProduct.setEnabled(true);
        } else {
            srfFromProduct.clearField();
            srfToProduct.clearField();
            srfFromProduct.setEnabled(false);
            srfToProduct.setEnabled(false);
        }
    }

    /**
     * Unlike the chain and national-account methods, enabling does not refresh the combos. It only
     * preselects the first and last entries of the lists loaded when the combos were created.
     */
    private void setRepairTypeSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromRepairType.clearField();
            cmbToRepairType.clearField();
        }
        cmbFromRepairType.setEnabled(enabled);
        cmbToRepairType.setEnabled(enabled);
        if (enabled) {
            cmbFromRepairType.setSelectedIndex(0);
            cmbToRepairType.setSelectedIndex(cmbToRepairType.getModel().getSize() -
                                             1);
        }
    }

    /**
     * Builds all widgets in group order, attaches the "All" and customer listeners, and places
     * everything on a grid. It ends with fillDefaults, which needs every widget to exist.
     */
    public void initializeMainPanel() throws Exception {

        // Must come first: every setText below, and the two radio-group models, read their text
        // from this bundle.
        res = ABSResourceBundle.getBundle("ReportRepairQuotientForm_Res");
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("to"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);

        lblCustomerSelection = new JABSFaddingLabel();
        lblCustomerSelection.setText(res.getString("Customer_Selection"));
        lblFromChain = new JLabel();
        lblFromChain.setText(res.getString("lblFromChain_Text"));
        cmbFromChain = ChainComboBox.createComboBox();
        cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromChain.setNotNull(true);
        lblToChain = new JLabel();
        lblToChain.setText(res.getString("to"));
        cmbToChain = ChainComboBox.createComboBox();
        cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToChain.setNotNull(true);
        linkFromToField(cmbFromChain, cmbToChain);
        cbAllChains = new JABSCheckBox();
        cbAllChains.setText(res.getString("All"));
        // Ticking "All" passes false and clears and disables the chain pair; unticking passes true
        // and enables it with the full range preselected. The same pattern repeats for every group
        // below.
        cbAllChains.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setChainSelectionEnabled(!cbAllChains.isSelected());
                }
        });

        lblFromNationalAccount = new JLabel();
        lblFromNationalAccount.setText(res.getString("lblFromNationalAccount_Text"));
        // Created empty; setNationalAccountSelectionEnabled(true) loads them through refresh.
        cmbFromNationalAccount =  NationalAccountComboBox.createEmptyComboBox();
        cmbFromNationalAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromNationalAccount.setNotNull(true);
        lblToNationalAccount = new JLabel();
        lblToNationalAccount.setText(res.getString("to"));
        cmbToNationalAccount = NationalAccountComboBox.createEmptyComboBox();
        cmbToNationalAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToNationalAccount.setNotNull(true);
        linkFromToField(cmbFromNationalAccount, cmbToNationalAccount);
        cbAllNationalAccounts = new JABSCheckBox();
        cbAllNationalAccounts.setText(res.getString("All"));
        cbAllNationalAccounts.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setNationalAccountSelectionEnabled(!cbAllNationalAccounts.isSelected());
                }
        });

        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        // Any change to either customer end re-checks whether a wearer range is allowed. This
        // keeps the wearer filter tied to the current customer choice.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkCustomerSelection();
            }
        });
        linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("All"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
                }
            });

        lblFromWearer = new JLabel();
        lblFromWearer.setText(res.getString("lblFromWearer_Text"));
        srfFromWearer = new JABSWearerEmploymentSearchField();
        srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromWearer.setNotNull(true);
        srfFromWearer.setFilterForActive(false);

        lblToWearer = new JLabel();
        lblToWearer.setText(res.getString("to"));
        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToWearer.setNotNull(true);
        srfToWearer.setFilterForActive(false);
        linkFromToField(srfFromWearer, srfToWearer);
        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("All"));
        // The only way to enable the wearer fields. Since this box is enabled only for a single
        // customer, wearer searches always have a customer to filter on when they are active.
        cbAllWearers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });

        lblRepairTypeSelection = new JABSFaddingLabel();
        lblRepairTypeSelection.setText(res.getString("RepairType_Selection"));

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);
        linkFromToField(srfFromProduct, srfToProduct);
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

        lblFromRepairType = new JLabel();
        lblFromRepairType.setText(res.getString("lblFromRepairType_Text"));
        cmbFromRepairType = RepairTypeComboBox.createComboBox();
        cmbFromRepairType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToRepairType = new JLabel();
        lblToRepairType.setText(res.getString("to"));
        cmbToRepairType = RepairTypeComboBox.createComboBox();
        cmbToRepairType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromRepairType, cmbToRepairType);
        cbAllRepairTypes = new JABSCheckBox();
        cbAllRepairTypes.setText(res.getString("All"));
        cbAllRepairTypes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setRepairTypeSelectionEnabled(!cbAllRepairTypes.isSelected());
            }
        });

        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));
        cbStatusCharged = new JABSCheckBox();
        cbStatusCharged.setText(res.getString("cbStatusCharged_Text"));
        cbStatusFreeOfCharge = new JABSCheckBox();
        cbStatusFreeOfCharge.setText(res.getString("cbStatusFreeOfCharge_Text"));
        cbStatusChargeCancelled = new JABSCheckBox();
        cbStatusChargeCancelled.setText(res.getString("cbStatusChargeCancelled_Text"));
        cbStatusNoRepairCharge = new JABSCheckBox();
        cbStatusNoRepairCharge.setText(res.getString("cbStatusNoRepairCharge_Text"));

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));

        lblSelect = new JLabel();
        lblSelect.setText(res.getString("lblSelect_Text"));
        // The models are built here, after res is loaded, because their constructors read option
        // texts from it.
        btnGroupSelect = (new SelectRBBtnGroup()).createABSRBBtnGroup();
        lblShow = new JLabel();
        lblShow.setText(res.getString("lblShow_Text"));
        btnGroupShowLevel = (new ShowLevelRBBtnGroup()).createABSRBBtnGroup();
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        // lay out the components on the main panel
        mainPanel = new ABSGridBagPanel();

        // Grid layout. The row counter advances through the line++ on the last component of each
        // row. Column 1 holds the label, columns 2 to 4 the "from" control, column 5 the "to"
        // label, columns 6 to 8 the "to" control and column 9 the "All" box.
        int line = 1;
        mainPanel.addComponent(lblFromDate, line, 1);
        mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
        mainPanel.addComponent(lblToDate, line, 5);
        mainPanel.addComponent(dfToDate, line++, 6, 1, 1);

        // A section header spanning columns 1 to 9 on its own row, with the following group
        // starting on the next row.
        mainPanel.addFilledComponent(lblCustomerSelection,line++,1,9,1,2);
        mainPanel.addComponent(lblFromChain, line, 1);
        mainPanel.addComponent(cmbFromChain, line, 2, 3, 1);
        mainPanel.addComponent(lblToChain, line, 5);
        mainPanel.addComponent(cmbToChain, line, 6, 3, 1);
        mainPanel.addComponent(cbAllChains, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromNationalAccount, line, 1);
        mainPanel.addComponent(cmbFromNationalAccount, line, 2, 3, 1);
        mainPanel.addComponent(lblToNationalAccount, line, 5);
        mainPanel.addComponent(cmbToNationalAccount, line, 6, 3, 1);
        mainPanel.addComponent(cbAllNationalAccounts, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);

        mainPanel.addComponent(lblFromWearer, line, 1);
        mainPanel.addComponent(srfFromWearer, line, 2, 3, 1);
        mainPanel.addComponent(lblToWearer, line, 5);
        mainPanel.addComponent(srfToWearer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllWearers, line++, 9, 1, 1);

        mainPanel.addFilledComponent(lblRepairTypeSelection, line++, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, line, 5);
        mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, line++, 9);

        mainPanel.addComponent(lblFromRepairType, line, 1);
        mainPanel.addComponent(cmbFromRepairType, line, 2, 3, 1);
        mainPanel.addComponent(lblToRepairType, line, 5);
        mainPanel.addComponent(cmbToRepairType, line, 6, 3, 1);
        mainPanel.addComponent(cbAllRepairTypes, line++, 9, 1, 1);

        // The four status boxes share one row, in columns 2, 4, 6 and 7.
        mainPanel.addComponent(lblStatus, line, 1);
        mainPanel.addComponent(cbStatusCharged, line, 2, 1, 1);
        mainPanel.addComponent(cbStatusFreeOfCharge, line, 4, 1, 1);
        mainPanel.addComponent(cbStatusChargeCancelled, line, 6, 1, 1);
        mainPanel.addComponent(cbStatusNoRepairCharge, line++, 7, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1,9, 1, 2);
        // The ownership buttons go into column 2 on three rows, fetched in the order 1, 2, 0. The
        // show-level buttons go into column 6 beside them, in the order 0, 1, 2. The "Show" label
        // is anchored east so it sits against the show-level column.
        mainPanel.addComponent(lblSelect, line, 1, 1, 1);
        mainPanel.addComponent(btnGroupSelect.getRBButton(1), line, 2);
        mainPanel.addAnchoredComponent(lblShow, line, 4, 1, 1,
                                       GridBagConstraints.EAST);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), line++, 6);
        mainPanel.addComponent(btnGroupSelect.getRBButton(2), line, 2);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), line++, 6);
        mainPanel.addComponent(btnGroupSelect.getRBButton(0), line, 2);
        mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), line++, 6);
        // The selections and preview boxes stack under the show-level buttons in column 6, each
        // spanning three columns.
        mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
        mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
        // Called last so that the defaults, including the enabled/disabled state driven by the
        // "All" boxes, apply to fully built widgets.
        fillDefaults();
    }

    /**
     * Validates in a fixed order: dates, chain, national account, customer, wearer, product,
     * repair type, status. The first failure shows an error dialog and returns false. After all
     * checks pass, it resolves the language and starts MyThread. It returns true only if the
     * thread was created and started without an exception.
     */
    public boolean actionOk() {
        // check whether a startdate is entered
        if (dfFromDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // then check whether a enddate is entered
        if (dfToDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // get java.sql.Date values
        Date minDate = dfFromDate.getSQLDate();
        Date maxDate = dfToDate.getSQLDate();
        // check whether start is before end
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }


        // # chain
        String minChainCode;
        String maxChainCode;

        // When a chain range is given, both ends must be chosen and the codes compared as strings.
        // The order is character by character: "B10" sorts before "B9" because '1' is less than
        // '9', so from B9 to B10 is rejected.
        if (!cbAllChains.isSelected()) {


            // check whether a startlevel chain is selected
            if (cmbFromChain.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinChain"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all chain entry values
            minChainCode = ((Chain)cmbFromChain.getSelectedItem()).getCode();
            // then check whether a endlevel chain is entered
            if (cmbToChain.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxChain"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all chain entry values
            maxChainCode = ((Chain)cmbToChain.getSelectedItem()).getCode();
            // check whether start  level chain is before end level chain
            if (minChainCode.compareTo(maxChainCode) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxChain1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // "All" becomes a range from a single space to six Z's. A space sorts before digits
            // and upper-case letters in String.compareTo, so the range still works as a range on
            // the report side.
            minChainCode = " "; // lowest bound
            maxChainCode = "ZZZZZZ";

        }

        // # start level customer national account
        String minNationalAccount;
        String maxNationalAccount;
        if (!cbAllNationalAccounts.isSelected()) {
            // check whether a startlevel NationalAccount is selected
            if (cmbFromNationalAccount.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinNationalAccount"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all national account entry values
            minNationalAccount = ((NationalAccount)cmbFromNationalAccount.getSelectedItem()).getCode();
            // then check whether a endlevel NationalAccount is selected
            if (cmbToNationalAccount.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxNationalAccount"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all national account entry values
            maxNationalAccount = ((NationalAccount)cmbToNationalAccount.getSelectedItem()).getCode();
            // check whether start level NationalAccount is before end level NationalAccount
            if (minNationalAccount.compareTo(maxNationalAccount) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxNationalAccount1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // The same sentinel pair as for chains.
            minNationalAccount = " "; // lowest bound
            maxNationalAccount = "ZZZZZZ";
        }



        // # start level customer
        long minCustomerNo;
        long maxCustomerNo;
        // Customers are compared by numeric customer number, not by code. For example, from 120 to
        // 45 fails the check below, while equal numbers pass.
        if (!cbAllCustomers.isSelected()) {
            // check whether a startlevel customer is selected
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all customer entry values
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            // then check whether a endlevel customer is selected
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all customer entry values
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

            // check whether start level customer is before end level customer
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else { // all customers
            minCustomerNo = 0;
            // "All" becomes 0 to twelve nines. The L suffix is required because the value exceeds
            // the int range.
            maxCustomerNo = 999999999999L;
        }

        // # start wearer
        long minWearerNo;
        long maxWearerNo;
        if (!cbAllWearers.isSelected()) {
            // check whether a startwearer is selected
            if (srfFromWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all wearer entry values
            minWearerNo = ((WearerEmployment)
                           srfFromWearer.getPersistentObject()).
                getWearer().getWearerNumber();
            // then check whether an end wearer is entered
            if (srfToWearer.getPersistentObject() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all wearer entry values
            maxWearerNo = ((WearerEmployment)
                           srfToWearer.getPersistentObject()).
                getWearer().getWearerNumber();

            // check whether start level wearer is before end level wearer
            if (maxWearerNo < minWearerNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else { // all wearer
            minWearerNo = 0;
            // The same numeric sentinels as for customers.
            maxWearerNo = 999999999999L;
        }

        // # product
        String minProduct;
        String maxProduct;
        if (!cbAllProducts.isSelected()) {
            // check whether a startlevel Product is selected
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all ProductCode entry values
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            // then check whether a endlevel Product is selected
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);

                return false;
            }
            // get all ProductCode entry values
            maxProduct = srfToProduct.getSelectedProduct().getCode();
            // check whether start level Product is before end level Product
            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " "; // lowest bound
            // The product upper sentinel is twelve Z's, longer than the six used for chain,
            // national account and repair type.
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // # repairtype
        String minRepairType;
        String maxRepairType;

        // Repair types follow the chain pattern: both ends required, codes compared as strings,
        // and " " to six Z's when "All" is ticked.
        if (!cbAllRepairTypes.isSelected()) {


            // check whether a startlevel repairtype is selected
            if (cmbFromRepairType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinRepairType"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all repairtype entry values
            minRepairType = ((RepairType)cmbFromRepairType.getSelectedItem()).getCode();
            // then check whether a endlevel repairtype is entered
            if (cmbToRepairType.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxRepairType"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // get all repairtype entry values
            maxRepairType =  ((RepairType)cmbToRepairType.getSelectedItem()).getCode();
            // check whether start  level repairtype is before end level repairtype
            if (minRepairType.compareTo(maxRepairType) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxRepairType1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minRepairType = " "; // lowest bound
            maxRepairType = "ZZZZZZ";
        }

        boolean statusCharged = cbStatusCharged.isSelected();
        boolean statusFreeOfCharge = cbStatusFreeOfCharge.isSelected();
        boolean statusChargeCancelled = cbStatusChargeCancelled.isSelected();
        boolean statusNoRepairCharge = cbStatusNoRepairCharge.isSelected();

        // At least one status must be ticked. Otherwise every status is excluded and the form
        // rejects the request.
        if (!statusCharged && !statusFreeOfCharge &&
            !statusChargeCancelled && !statusNoRepairCharge) {
            JOptionPane.showMessageDialog(this, res.getString("msgStatus"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Option values, not button positions. owned is 1 for laundry-owned, 2 for customer-owned
        // and 0 for both; showLevel is 0 for customer, 1 for chain and 2 for national account.
        long owned = btnGroupSelect.getSelectedValue();
        long showLevel = btnGroupShowLevel.getSelectedValue();
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();
        Language language=null;
        // Uses the user's current language when that language translates descriptions. Otherwise
        // it uses the language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        // Reloads the language by id through the app server. Any exception is swallowed and the
        // object chosen above is kept, so language.getCode() below still has a language to read.
        try {
            language =
                (Language)ProxyAppServer.getInstance().getCustomerMgr().
                genericLoad(language.getID(), Language.class);
        } catch (Exception e) {
        }
        String languageCode = language.getCode();
        // create and start the report thread
        try {
            // Report generation runs on the new thread, so actionOk returns without waiting for
            // the report. Only a failure while creating or starting the thread makes it return
            // false after ExceptionHandler has been called.
            new MyThread(minDate, maxDate, minChainCode, maxChainCode,
                         minNationalAccount, maxNationalAccount,
                         minCustomerNo, maxCustomerNo, minWearerNo,
                         maxWearerNo, minProduct, maxProduct,
                         minRepairType, maxRepairType,
                         statusCharged, statusFreeOfCharge,
                         statusChargeCancelled, statusNoRepairCharge,
                         owned, showLevel, preview, selections, languageCode).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds a snapshot of the validated values, so the report run never reads the dialog's widgets
     * from a background thread.
     */
    private class MyThread extends Thread {
        Date minDate;
        Date maxDate;
        String minChainCode;
        String maxChainCode;
        String minNationalAccount;
        String maxNationalAccount;
        long minCustomerNo;
        long maxCustomerNo;
        long minWearerNo;
        long maxWearerNo;
        String minProduct;
        String maxProduct;
        String minRepairType;
        String maxRepairType;
        boolean statusCharged;
        boolean statusFreeOfCharge;
        boolean statusChargeCancelled;
        boolean statusNoRepairCharge;
        long owned;
        long showLevel;
        boolean preview;
        boolean selections;
        String languageCode;


        MyThread(Date minDate, Date maxDate, String minChainCode,
                 String maxChainCode, String minNationalAccount,
                 String maxNationalAccount, long minCustomerNo,
                 long maxCustomerNo, long minWearerNo, long maxWearerNo,
                 String minProduct, String maxProduct,
                 String minRepairType, String maxRepairType, boolean statusCharged,
                 boolean statusFreeOfCharge, boolean statusChargeCancelled,
                 boolean statusNoRepairCharge, long owned, long showLevel,
                 boolean preview, boolean selections, String languageCode)
            throws RemoteException {
            // As a daemon thread, it does not keep the JVM alive if the application exits while a
            // report is running.
            setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minChainCode = minChainCode;
            this.maxChainCode = maxChainCode;
            this.minNationalAccount = minNationalAccount;
            this.maxNationalAccount = maxNationalAccount;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.minWearerNo = minWearerNo;
            this.maxWearerNo = maxWearerNo;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minRepairType = minRepairType;
            this.maxRepairType = maxRepairType;
            this.statusCharged = statusCharged;
            this.statusFreeOfCharge = statusFreeOfCharge;
            this.statusChargeCancelled = statusChargeCancelled;
            this.statusNoRepairCharge = statusNoRepairCharge;
            this.owned = owned;
            this.showLevel = showLevel;
            this.preview = preview;
            this.selections = selections;
            this.languageCode = languageCode;
        }

        /**
         * Sets every engine parameter as a string. The java.sql.Date values become yyyy-mm-dd,
         * longs become decimal digits and booleans become "true" or "false". It then stores a
         * parameter row, sets the run id and prints or previews.
         */
        public void run() {
            try {
                ReportEngineNew ren =
                    new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_DATE}",
                                 String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}",
                                 String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_CHAINCODE}",
                                 String.valueOf(minChainCode));
                ren.setParameter("{?PARAM_MAX_CHAINCODE}",
                                 String.valueOf(maxChainCode));
                ren. setParameter("{?PARAM_MIN_NATACCOUNTCODE}",
                                  String.valueOf(minNationalAccount));
                ren.setParameter("{?PARAM_MAX_NATACCOUNTCODE}",
                                 String.valueOf(maxNationalAccount));
                ren.setParameter("{?PARAM_MIN_CUSTOMER}",
                                 String.valueOf(minCustomerNo));
                ren.setParameter("{?PARAM_MAX_CUSTOMER}",
                                 String.valueOf(maxCustomerNo));
                ren.setParameter("{?PARAM_MIN_WEARER}",
                                 String.valueOf(minWearerNo));
                ren.setParameter("{?PARAM_MAX_WEARER}",
                                 String.valueOf(maxWearerNo));
                ren.setParameter("{?PARAM_MIN_PRODUCTCODE}",
                                 String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCTCODE}",
                                 String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_REPAIRTYPE}",
                                 String.valueOf(minRepairType));
                ren.setParameter("{?PARAM_MAX_REPAIRTYPE}",
                                 String.valueOf(maxRepairType));
                ren.setParameter("{?PARAM_CHARGED}",
                                 String.valueOf(statusCharged));
                ren.setParameter("{?PARAM_FREEOFCHARGE}",
                                 String.valueOf(statusFreeOfCharge));
                ren.setParameter("{?PARAM_CANCELLEDCHARGE}",
                                 String.valueOf(statusChargeCancelled));
                ren.setParameter("{?PARAM_NOCHARGE}",
                                 String.valueOf(statusNoRepairCharge));
                ren.setParameter("{?PARAM_OWNED}",
                                 String.valueOf(owned));
                ren.setParameter("{?PARAM_SHOWLEVEL}",
                                 String.valueOf(showLevel));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}",
                                 String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",
                                 String.valueOf(languageCode));
                // The business unit is read from the current settings at run time, not captured
                // when the user pressed OK.
                ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
                                  String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                // Copies the ranges, dates, language and business unit into the numbered slots of
                // one ReportParam. The statuses, ownership, show level and selections flag are not
                // stored there; they go only to the engine as parameters.
                ReportParam rp = new ReportParam();
                rp.setDateValue1(minDate);
                rp.setDateValue2(maxDate);
                rp.setStringValue(languageCode);
                rp.setStringValue1(minChainCode);
                rp.setStringValue2(maxChainCode);
                rp.setStringValue3(minNationalAccount);
                rp.setStringValue4(maxNationalAccount);
                rp.setNumberValue(ABSSettings.getCurrentBusinessUnit().getID());
                rp.setNumber1Value(minCustomerNo);
                rp.setNumber2Value(maxCustomerNo);
                rp.setNumber3Value(minWearerNo);
                rp.setNumber4Value(maxWearerNo);
                rp.setStringValue5(minProduct);
                rp.setStringValue6(maxProduct);
                rp.setStringValue7(minRepairType);
                rp.setStringValue8(maxRepairType);
                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                // Stores the parameter list through the app server and receives a run id. The row
                // must be saved before the engine runs, because the id is handed to the report as
                // PARAM_REPORT_RUN_ID.
                long reportRunID =
                    ProxyAppServer.getInstance().getApplicationAccessMgr().
                        createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                                 String.valueOf(reportRunID));
                // The preview flag captured from the dialog chooses between sending the report to
                // the printer and opening a preview.
                if (!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Any failure, from the engine, the app server or printing, goes to
                // ExceptionHandler. The dialog already returned true, so the error cannot be
                // reported through actionOk.
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * The option values differ from the positions: index 0 holds 1 (laundry owned), index 1 holds
     * 2 (customer owned) and index 2 holds 0 (both). So setSelectedValue(0) in fillDefaults picks
     * "both", and actionOk receives these values as owned.
     */
    private class SelectRBBtnGroup extends ABSRBBtnGroupModel {
        SelectRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1; // laundry owned
            optionText[0] = res.getString("rbLaundryOwned_Text");
            optionValues[1] = 2; // customer owned
            optionText[1] = res.getString("rbCustomerOwned_Text");
            optionValues[2] = 0; // both
            optionText[2] = res.getString("rbBoth_Text");
        }
    }

    /**
     * Here the values equal the positions: 0 for customer, 1 for chain and 2 for national account.
     * fillDefaults' setSelectedValue(0) therefore picks the customer level.
     */
    private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
           ShowLevelRBBtnGroup() {
               optionValues = new int[3];
               optionText = new String[3];
               optionValues[0] = 0; // customer
               optionText[0] = res.getString("rbCustomer_Text");
               optionValues[1] = 1; // chain
               optionText[1] = res.getString("rbChainCustomer_Text");
               optionValues[2] = 2; // national account
               optionText[2] = res.getString("rbNationalAccountCustomer_Text");
           }
       }


}
