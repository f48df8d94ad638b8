/*
 * Swing panel for editing the miscellaneous data of one contract product: custom code and
 * description, EAN and NAN numbers, one or two sales employees, a commission flag, gain and loss
 * reasons and competitors, a remark, and an optional brandless flag. jbInit first reads combo
 * contents, module flags and settings from the application server, then builds the widgets and
 * lays them out. Those flags are shared state: later, mapObjectToScreen, mapScreenToObject and
 * validateObject use them to decide which fields are shown, copied and checked. mapObjectToScreen
 * also rebuilds the compliancy delegate and label for the miscellaneous group each time an object
 * is shown.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.CompetitorComboBox;
import obvatia.forms.customer.GainLostReasonComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSProductCompliancyLabel;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class JContractProductMiscellaneous extends JAbsPresentationObjectForCompliency<ContractProductMiscellaneous> implements DateChangeListener {

    private transient ABSResourceBundle res;

    private transient ContractProductPanel contractProductPanel;
    private Contract contract;
    private JABSFaddingLabel flMiscellaneous;
    private JLabel lblCustomCode;
    private JABSStringTextField txtCustomCode;
    private JLabel lblCustomDescription;
    private JABSStringTextField txtCustomDescription;
    private JLabel lblEANNumber;
    private JABSStringTextField txtEANNumber;
    private JLabel lblNANNumber;
    private JABSStringTextField txtNANNumber;
    private JLabel lblSalesPerson;
    private JABSEmployeeSearchField srfSalesPerson;
    private JABSCheckBox cbCommissionPayable;
    private JLabel lblSalesEmployee2;
    private JABSEmployeeSearchField srfSalesEmployee2;
    private JLabel lblGainReason;
    private GainLostReasonComboBox cmbGainReason;
    private JLabel lblGainedFrom;
    private CompetitorComboBox cmbGainCompetitor;
    private JLabel lblLostReason;
    private GainLostReasonComboBox cmbLostReason;
    private JLabel lblLostTo;
    private CompetitorComboBox cmbLostCompetitor;
    private JLabel lblRemark;
    private JABSTextArea txtRemark;
    /**
     * Raw list of combo lists from the server. Index 5 feeds the gain-reason combo, index 6 both
     * competitor combos, and index 7 the lost-reason combo.
     */
    private ArrayList comboFixedInfo = null;
    /**
     * Set in jbInit from the EDIFAKT module check. It controls whether the EAN and NAN fields are
     * shown, mapped and validated.
     */
    private boolean hasEdiFakt;
    private boolean hasZipSalesEmployee;
    private boolean allowDuplicateSalesPersonSysSetting;
    private boolean hasCommission;
    /**
     * Integer setting; only the value 1, together with hasCommission, shows the commission
     * checkbox and widens the sales person row.
     */
    private int commissionExtension;
    private boolean settingKeepSalesPerson;
    private JABSProductCompliancyLabel compliancyLabelMiscellaneous;
    private CompliancyDelegate compliancyDelegate;
    private List<ContractCompliancy> contractCompliancyList = null;
    private ABSGridBagPanelCompliancy miscellaneousGroup = null;
    /**
     * Compliancy rule used in mode 1. It is overwritten only by a successful server lookup in
     * calculateCompliancy; if the lookup fails, it keeps its previous value, which is 999 before
     * the first lookup.
     */
    private int commonProductCompliancy = 999;

    /**
     * Created in initialize only when hasCONTRACTMANAGEMENTBRAND is true. Every other use is
     * guarded by the same flag, so it stays null otherwise.
     */
    private JABSCheckBox cbBrandless;
    /**
     * Not assigned anywhere in this class; the annotation ties it to the module code it names.
     */
    @LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENTBRAND")
    private boolean hasCONTRACTMANAGEMENTBRAND;

    public JContractProductMiscellaneous() {
        setCurrentObject(new ContractProductMiscellaneous());
    }

    public JContractProductMiscellaneous(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        setCurrentObject(new ContractProductMiscellaneous());
    }

    protected void jbInit() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("ContractComponents_Res");
        }

        try {
            // Combo data is loaded before initialize, because initialize builds the reason and
            // competitor combos from this list.
            comboFixedInfo = ProxyAppServer.getInstance().getContractMgr().getFixedInfoForCombosInPLPCScreen();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            // Fallback of eight empty lists (indices 0 to 7), so that get(5), get(6) and get(7) in
            // initialize still succeed and the combos simply start empty.
            comboFixedInfo = new ArrayList();
            for (int i = 0; i <= 7; i++) {
                comboFixedInfo.add(new ArrayList());
            }
        }
        settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSON");
        try {
            hasEdiFakt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
        } catch (Exception ex) {
            // When the module check fails, the EAN and NAN fields are treated as absent: hidden,
            // not copied and not validated.
            hasEdiFakt = false;
        }
        // Reset to 0 first, so a failed setting lookup leaves the commission extension off instead
        // of keeping an older value.
        commissionExtension = 0;
        try {
            commissionExtension = ProxyAppServer.getInstance().getIntegerSettingValue("COMMISSIONEXTENSION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        try {
            hasZipSalesEmployee = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ZIPSALESEMPLOYEE");
        } catch (Exception ex) {
            // On failure the flag keeps its previous value, which is false on the first jbInit.
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        try {
            hasCommission = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        // The duplicate-sales-person setting matters only when the second sales employee field
        // exists; otherwise it stays false and validateObject never reads it.
        if (hasZipSalesEmployee) {
            try {
                allowDuplicateSalesPersonSysSetting = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWDUPLSALESPERSONPLPC");
            } catch (Exception ex) {
                ExceptionHandler.handle(ex, res.getString("msgErrorGettingSystemSetting") + " " + "ALLOWDUPLSALESPERSONPLPC");
                allowDuplicateSalesPersonSysSetting = false;
            }
        }
        // Must run after the flags above are read: initialize picks the sales person label text
        // from hasZipSalesEmployee and creates cbBrandless only when the brand flag is set.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        int index = 1;
        // first row Contract, Owner
        ABSGridBagPanel myPanel = new ABSGridBagPanel();
        myPanel.addComponent(contractProductPanel.lblContract, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtContract, index, 2, 2, 1);
        myPanel.addComponent(contractProductPanel.lblOwner, index, 4, 1, 1);
        // The post-increment moves to the next row only after the last column of that row has been
        // placed.
        myPanel.addComponent(contractProductPanel.txtOwner, index++, 5, 1, 1);
        // second row Product, StartDate
        myPanel.addComponent(contractProductPanel.lblProduct, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtProduct, index, 2, 2, 1);
        myPanel.addComponent(contractProductPanel.lblStartDate, index, 4, 1, 1);
        myPanel.addComponent(contractProductPanel.dfStartDate, index++, 5, 1, 1);
        // third row Size, Finishing method, EndDate
        myPanel.addComponent(contractProductPanel.lblSizeFinishingMethod, index, 1, 1, 1);
        myPanel.addComponent(contractProductPanel.txtSize, index, 2, 1, 1);
        myPanel.addComponent(contractProductPanel.txtFinishingMethod, index, 3, 1, 1);
        myPanel.addComponent(contractProductPanel.lblEndDate, index, 4, 1, 1);
        // The last header row does not advance index, because the counter is reset to 1 for the
        // outer panel right after.
        myPanel.addComponent(contractProductPanel.dfEndDate, index, 5, 1, 1);
        index = 1;
        gridBagPanel.addComponent(myPanel, index++, 1, 5, 1);
        // Miscellaneous data
        gridBagPanel.addFilledComponent(flMiscellaneous, index++, 1, 5, 1, 2);

        gridBagPanel.addComponent(lblCustomCode, index, 1);
        gridBagPanel.addComponent(txtCustomCode, index++, 2);

        gridBagPanel.addComponent(lblCustomDescription, index, 1);
        gridBagPanel.addFilledComponent(txtCustomDescription, index++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblEANNumber, index, 1);
        gridBagPanel.addComponent(txtEANNumber, index++, 2);

        gridBagPanel.addComponent(lblNANNumber, index, 1);
        gridBagPanel.addComponent(txtNANNumber, index++, 2);

        // Both branches below advance index exactly once, so later rows keep their positions
        // whichever layout is chosen.
        gridBagPanel.addFilledComponent(lblSalesPerson, index, 1);

        if (hasCommission && commissionExtension == 1) {
            // With commission extension 1, the search field shares its row with the commission
            // checkbox at column 4.
            gridBagPanel.addFilledComponent(srfSalesPerson, index, 2, 2, 1, 2);
            gridBagPanel.addFilledComponent(cbCommissionPayable, index++, 4, 2, 1, 2);
        } else {
            gridBagPanel.addFilledComponent(srfSalesPerson, index++, 2, 2, 1, 2);
        }

        gridBagPanel.addComponent(lblSalesEmployee2, index, 1);
        gridBagPanel.addFilledComponent(srfSalesEmployee2, index++, 2, 2, 1, 2);

        // The brandless checkbox gets its own row only when the module flag is set, which pushes
        // the gain and loss rows down by one.
        if (hasCONTRACTMANAGEMENTBRAND) {
            gridBagPanel.addComponent(cbBrandless, index++, 1);   
        }
        
        gridBagPanel.addComponent(lblGainReason, index, 1);
        gridBagPanel.addFilledComponent(cmbGainReason, index++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblGainedFrom, index, 1);
        gridBagPanel.addFilledComponent(cmbGainCompetitor, index++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblLostReason, index, 1);
        gridBagPanel.addFilledComponent(cmbLostReason, index++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblLostTo, index, 1);
        gridBagPanel.addFilledComponent(cmbLostCompetitor, index++, 2, 4, 1, 2);

        gridBagPanel.addComponent(lblRemark, index, 1);
        // Remark is the last row, so index is not advanced.
        gridBagPanel.addFilledComponent(txtRemark, index, 2, 4, 1, 2);

        setLayout(new BorderLayout());
        // Placing the grid at NORTH keeps the form at its preferred height at the top, instead of
        // stretching it over the whole panel.
        add(gridBagPanel, BorderLayout.NORTH);

    }

    private void initialize() {
        // Header panel whose labels and fields are placed by jbInit and filled by
        // mapObjectToScreen through mapObjectToPanel.
        contractProductPanel = new ContractProductPanel();

        flMiscellaneous = new JABSFaddingLabel(res.getString("titleMiscellaneous"), UIManager.getFont("FaddingLabel.font"));
        lblCustomCode = new JLabel(res.getString("lblCustomCode"));
        txtCustomCode = new JABSStringTextField();
        txtCustomCode.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        lblCustomCode.setLabelFor(txtCustomCode);
        lblCustomDescription = new JLabel(res.getString("lblCustomDescription"));
        txtCustomDescription = new JABSStringTextField();
        txtCustomDescription.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomDescription.setLabelFor(txtCustomDescription);
        lblEANNumber = new JLabel(res.getString("lblEANNumber"));
        txtEANNumber = new JABSStringTextField();
        // EAN input is limited to 5 digits, and NAN below to 13. mapObjectToScreen formats stored
        // numbers to the same fixed lengths.
        txtEANNumber.setNoOfChars(5);
        txtEANNumber.setAllowOnlyDigits(true);
        txtEANNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        lblEANNumber.setLabelFor(txtEANNumber);
        lblNANNumber = new JLabel(res.getString("lblNANNumber"));
        txtNANNumber = new JABSStringTextField();
        txtNANNumber.setNoOfChars(13);
        txtNANNumber.setAllowOnlyDigits(true);
        txtNANNumber.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
        lblNANNumber.setLabelFor(txtNANNumber);
        lblSalesPerson = new JLabel();
        // With the ZIPSALESEMPLOYEE module the first field is labelled as sales employee 1, to
        // pair with the second field. The same text is used as the accessible name below.
        String labelNameStr = hasZipSalesEmployee ? res.getString("lblSalesEmployee1") : res.getString("lblSalesPerson");
        lblSalesPerson.setText(labelNameStr);
        srfSalesPerson = new JABSEmployeeSearchField("Contract") {
            // Inactive employees are displayed only when an employee is given,
            // employeeNumberAllowed is positive and employeeDoesNotCorespond is set. For example,
            // with no stored employee, mapObjectToScreen sets -2, so -2 > 0 fails and the result
            // is false.
            protected boolean shouldDisplayInactive(Employee emp) {
                return emp != null && employeeNumberAllowed > 0 && employeeDoesNotCorespond;
            }
        };
        srfSalesPerson.setChangeBackgroundColorOnInactive(true);
        srfSalesPerson.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        srfSalesPerson.setFilterForActivePlantAndDialog(true);
        srfSalesPerson.getAccessibleContext().setAccessibleName(labelNameStr);
        cbCommissionPayable = new JABSCheckBox(res.getString("cbCommissionPayable"));
        lblSalesEmployee2 = new JLabel();
        lblSalesEmployee2.setText(res.getString("lblSalesEmployee2"));
        srfSalesEmployee2 = new JABSEmployeeSearchField("Contract") {
            // Same inactive-display rule as the first sales person field, driven by the employee
            // number that mapObjectToScreen sets for the second employee.
            protected boolean shouldDisplayInactive(Employee emp) {
                return emp != null && employeeNumberAllowed > 0 && employeeDoesNotCorespond;
            }
        };
        srfSalesEmployee2.setChangeBackgroundColorOnInactive(true);
        srfSalesEmployee2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        srfSalesEmployee2.setFilterForActivePlantAndDialog(true);
        srfSalesEmployee2.getAccessibleContext().setAccessibleName(res.getString("lblSalesEmployee2"));
        lblGainReason = new JLabel();
        lblGainReason.setText(res.getString("lblGainReason"));
        cmbGainReason = GainLostReasonComboBox.createComboBox((ArrayList) comboFixedInfo.get(5));
        cmbGainReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblGainReason.setLabelFor(cmbGainReason);
        lblGainedFrom = new JLabel();
        lblGainedFrom.setText(res.getString("lblGainedFrom"));
        // Both competitor combos are built from list index 6 but are separate instances, so the
        // gained-from and lost-to selections stay independent.
        cmbGainCompetitor = CompetitorComboBox.createComboBox((ArrayList) comboFixedInfo.get(6));
        cmbGainCompetitor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblGainedFrom.setLabelFor(cmbGainCompetitor);
        lblLostReason = new JLabel();
        lblLostReason.setText(res.getString("lblLostReason"));
        cmbLostReason = GainLostReasonComboBox.createComboBox((ArrayList) comboFixedInfo.get(7));
        cmbLostReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLostReason.setLabelFor(cmbLostReason);
        lblLostTo = new JLabel();
        lblLostTo.setText(res.getString("lblLostTo"));
        cmbLostCompetitor = CompetitorComboBox.createComboBox((ArrayList) comboFixedInfo.get(6));
        cmbLostCompetitor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLostTo.setLabelFor(cmbLostCompetitor);
        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark"));
        txtRemark = new JABSTextArea();
        txtRemark.setNoOfChars(80);
        txtRemark.setPreferredSize(new Dimension(350, 100));
        lblRemark.setLabelFor(txtRemark);
        
        if (hasCONTRACTMANAGEMENTBRAND) {
            cbBrandless = new JABSCheckBox();
            cbBrandless.setText(res.getString("cbBrandless"));
            cbBrandless.setName("cbBrandless");
        }

        // The compliancy label sits in the west panel of the miscellaneous title label and is
        // linked to a compliancy panel keyed by the miscellaneousGroup field name.
        // mapScreenToObject reads the rule back from it under that same name.
        compliancyLabelMiscellaneous = new JABSProductCompliancyLabel();
        compliancyLabelMiscellaneous.setOpaque(true);
        compliancyLabelMiscellaneous.setBackground(ABSStyleProperties.freshBlue);
        compliancyLabelMiscellaneous.setName("compliancyLabelMiscellaneous");
        miscellaneousGroup = new ABSGridBagPanelCompliancy(IContractFields.FIELDS.miscellaneousGroup.getName(), IContractFields.FIELDS.miscellaneousGroup.getName());
        miscellaneousGroup.setLabelText(res.getString("lblMiscellaneous"));
        compliancyLabelMiscellaneous.setCompliancyLabelFor(miscellaneousGroup);
        flMiscellaneous.getWestPanel().add(compliancyLabelMiscellaneous);
    }

    protected void mapObjectToScreen(ContractProductMiscellaneous cprms) {
        // The parent contract product supplies the header data, the contract, and the ID that
        // mapScreenToObject later copies.
        ContractProduct cp = (ContractProduct) getParentObject();
        // Without an object, a parent, or a parent with a non-negative ID, nothing is mapped and
        // the widgets keep whatever they showed before.
        if (cprms == null || cp == null || cp.getID() < 0) {
            return;
        }
        contractProductPanel.mapObjectToPanel(cp);
        contract = cp.getContract();
        txtCustomCode.setText(cprms.getCustomCode());
        txtCustomDescription.setText(cprms.getCustomDescription());
        if (hasEdiFakt) {
            // Both 0 and -999 are shown as an empty field. mapScreenToObject stores an empty field
            // as 0, so the empty state survives a round trip.
            if (cprms.getEanNumber() != 0 && cprms.getEanNumber() != -999) {
                txtEANNumber.setText(ABSUtil.getFixLengthLong(cprms.getEanNumber(), 5, true));
            } else {
                txtEANNumber.setText("");
            }
            if (cprms.getNanNumber() != 0 && cprms.getNanNumber() != -999) {
                txtNANNumber.setText(ABSUtil.getFixLengthLong(cprms.getNanNumber(), 13, true));
            } else {
                txtNANNumber.setText("");
            }
        }
        // Records the stored employee's number so that shouldDisplayInactive can still show that
        // employee if inactive; -2 is used when no employee is stored.
        srfSalesPerson.setEmployeeNumberAllowed(cprms.getSalesEmployee() == null ? -2 : cprms.getSalesEmployee().getEmployeeNumber());
        srfSalesPerson.setPersistentObject(cprms.getSalesEmployee());
        srfSalesEmployee2.setEmployeeNumberAllowed(cprms.getSalesEmployee2() == null ? -2 : cprms.getSalesEmployee2().getEmployeeNumber());
        srfSalesEmployee2.setPersistentObject(cprms.getSalesEmployee2());
        cbCommissionPayable.setSelected(cprms.isCommissionPayable());
        cmbGainReason.setSelectedItem(cprms.getGainReason());
        cmbGainCompetitor.setSelectedItem(cprms.getGainCompetitor());
        cmbLostReason.setSelectedItem(cprms.getLostReason());
        cmbLostCompetitor.setSelectedItem(cprms.getLostCompetitor());
        txtRemark.setText(cprms.getRemark());

        if (hasEdiFakt) {
            lblEANNumber.setVisible(true);
            txtEANNumber.setVisible(true);
            lblNANNumber.setVisible(true);
            txtNANNumber.setVisible(true);
        } else {
            lblEANNumber.setVisible(false);
            txtEANNumber.setVisible(false);
            lblNANNumber.setVisible(false);
            txtNANNumber.setVisible(false);
        }
        // The sales person row is shown when any one of three conditions holds: the
        // KEEPSALESPERSON setting, the zip module, or commission extension 1. Its checkbox needs
        // the last condition alone.
        lblSalesPerson.setVisible(settingKeepSalesPerson || hasZipSalesEmployee || (hasCommission && commissionExtension == 1));
        srfSalesPerson.setVisible(settingKeepSalesPerson || hasZipSalesEmployee || (hasCommission && commissionExtension == 1));
        cbCommissionPayable.setVisible(hasCommission && commissionExtension == 1);
        lblSalesEmployee2.setVisible(hasZipSalesEmployee);
        srfSalesEmployee2.setVisible(hasZipSalesEmployee);

        // Order matters: calculateCompliancy calls setData on the delegate created here, and the
        // label is refreshed only after the new delegate and list have been installed.
        initCompliancyDelegate(cp);
        calculateCompliancy(cp, cprms);
        compliancyDelegate.setContractCompliancyList(contractCompliancyList);
        setCompliancyDelegate(compliancyDelegate);
        compliancyLabelMiscellaneous.refreshCompliancy();
        compliancyLabelMiscellaneous.setContractProductGroup(cprms);
        compliancyLabelMiscellaneous.setMode(compliancyDelegate.getMode());
        
        // The brandless box is editable only for a branded contract whose product is not in a
        // brand, in a mode other than 3, and with access level 0. Otherwise it is disabled, but it
        // always shows the stored value.
        if (hasCONTRACTMANAGEMENTBRAND && contract != null) {
            if (contract.isBranded() == true && cprms.isProductInABrand() == false) {
                cbBrandless.setEnabled((getMode() != 3) && (getAccessLevel() == 0));   
            } else {
                cbBrandless.setEnabled(false);
            }
            cbBrandless.setSelected(cprms.isBrandless());
        } 

    }

    protected void mapScreenToObject(ContractProductMiscellaneous cprms) {
        if (cprms == null) {
            return;
        }



        // The miscellaneous record takes its ID from the parent contract product rather than
        // keeping an ID of its own.
        cprms.setID(getParentObject().getID());

        cprms.setCustomCode(txtCustomCode.getText());
        cprms.setCustomDescription(txtCustomDescription.getText());
        if (hasEdiFakt) {
            // The field accepts only digits and at most 13 characters, so the parsed value fits in
            // a long. An empty field is stored as 0.
            if (txtEANNumber.isFilled()) {
                cprms.setEanNumber(Long.parseLong(txtEANNumber.getText()));
            } else {
                cprms.setEanNumber(0);
            }
            if (txtNANNumber.isFilled()) {
                cprms.setNanNumber(Long.parseLong(txtNANNumber.getText()));
            } else {
                cprms.setNanNumber(0);
            }
        }
        // Copied even when the checkbox is hidden, so the stored commission flag keeps whatever
        // value mapObjectToScreen last put in it.
        cprms.setCommissionPayable(cbCommissionPayable.isSelected());
        cprms.setGainReason((GainLostReason) cmbGainReason.getSelectedItem());
        cprms.setGainCompetitor((Competitor) cmbGainCompetitor.getSelectedItem());
        cprms.setLostReason((GainLostReason) cmbLostReason.getSelectedItem());
        cprms.setLostCompetitor((Competitor) cmbLostCompetitor.getSelectedItem());
        cprms.setSalesEmployee(srfSalesPerson.getSelectedEmployee());
        cprms.setSalesEmployee2(srfSalesEmployee2.getSelectedEmployee());
        cprms.setRemark(txtRemark.getText());
        // The delegate is installed by setCompliancyDelegate during mapObjectToScreen. Until then,
        // the object's compliancy rule is left unchanged.
        if (delegate != null) {
            cprms.setCompliancyRule(compliancyLabelMiscellaneous.getCompliancyRule(IContractFields.FIELDS.miscellaneousGroup.getName()));
        }
        
        if (hasCONTRACTMANAGEMENTBRAND) {
           cprms.setBrandless(cbBrandless.isSelected());
        }
    }

    /**
     * Required by DateChangeListener; date changes do not affect any field of this panel.
     */
    public void dateChanged(DateChangeEvent e) {
    }

    protected boolean validateObject() {
        try {
            // The EAN number is checked for uniqueness within the parent's contract, excluding the
            // current record's ID. A duplicate only triggers a confirmation, not a hard error.
            if (hasEdiFakt && txtEANNumber.isFilled() && !ProxyAppServer.getInstance().getContractMgr().isEANNumberUnique(((ContractProduct) getParentObject()).getContract().getID(), currentObject.getID(), Long.parseLong(txtEANNumber.getText()))) {
                int option = JOptionPane.showConfirmDialog(this,
                        res.getString("msgEanExist"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                // 0 is JOptionPane.YES_OPTION, so choosing No or closing the dialog stops
                // validation and the save.
                if (option != 0) {
                    return false;
                }
            }
            // The NAN check also passes the product ID, so its uniqueness scope includes the
            // product as well as the contract.
            if (hasEdiFakt && txtNANNumber.isFilled() && !ProxyAppServer.getInstance().getContractMgr().isNANNumberUnique(((ContractProduct) getParentObject()).getContract().getID(), ((ContractProduct) getParentObject()).getProduct().getID(), currentObject.getID(), Long.parseLong(txtNANNumber.getText()))) {
                int option = JOptionPane.showConfirmDialog(this,
                        res.getString("msgNanExist"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (option != 0) {
                    return false;
                }
            }
        } catch (Exception ex) {
            // A server error in either check is reported, and validation then goes on to the sales
            // employee check instead of failing.
            ExceptionHandler.handle(ex);
        }

        // When the zip module is on and duplicates are not allowed, the same employee in both
        // fields, compared by ID, is a hard error. An empty field never counts as a duplicate.
        if (hasZipSalesEmployee && !allowDuplicateSalesPersonSysSetting) {
            Employee emp1 = srfSalesPerson.getSelectedEmployee();
            Employee emp2 = srfSalesEmployee2.getSelectedEmployee();
            if (emp1 != null && emp2 != null && emp1.getID() == emp2.getID()) {
                JOptionPane.showMessageDialog(this, res.getString("msgSameSalesEmployee") + "\n" + res.getString("msgPleaseSelectDifferentSalesEmployee"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    protected void initCompliancyDelegate(ContractProduct cp) {
        // A fresh delegate is created on each mapping, so its contract, access level and mode
        // always match the product currently shown.
        compliancyDelegate = new CompliancyDelegate();
        compliancyDelegate.setContract(cp.getContract());
        compliancyDelegate.setAccessLevel(getAccessLevel());
        compliancyDelegate.setMode(getMode());
    }

    /**
     * Builds a one-element compliancy list for the miscellaneous group and loads per-customer
     * compliancy data into the delegate. The delegate must already exist via
     * initCompliancyDelegate.
     */
    protected void calculateCompliancy(ContractProduct cp, ContractProductMiscellaneous po) {
        try {
            //set register contract compliancy list
            contractCompliancyList = new ArrayList<ContractCompliancy>(1);
            ContractCompliancy cc = new ContractCompliancy();
            cc.setContract(cp.getContract());
            // In mode 1 the rule comes from the contract-level setting for this attribute name. In
            // any other mode it comes from the stored object.
            if (getMode() == 1) {
                try {
                    commonProductCompliancy = ProxyAppServer.getInstance().getContractMgr().getContractCompliancyForContractAttributeName(cp.getContract().getID(), IContractFields.FIELDS.miscellaneousGroup.getName());
                } catch (ServerArchipelException e) {
                    ExceptionHandler.handle(e);
                }
                cc.setCompliancyRule(commonProductCompliancy);
            } else {
                cc.setCompliancyRule(po.getCompliancyRule());
            }
            SelectionCriteria sc = new SelectionCriteria();
            // Looks up the ContractAttribute whose internalName matches the miscellaneousGroup
            // field name. Only the first match is used, and with no match the attribute stays
            // unset.
            sc.addCondition("internalName", 7, IContractFields.FIELDS.miscellaneousGroup.getName(), 9);
            try {
                List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, ContractAttribute.class);
                if (caList.size() > 0) {
                    cc.setContractAttribute(caList.get(0));
                }
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }
            contractCompliancyList.add(cc);

            //set data customers with compliancy rules
            List<DTOCustomerContractCompliancy> customersList = ProxyAppServer.getInstance().getContractMgr().getCustomerMiscellaneousCompliancyForContractProduct(po.getID());
            compliancyDelegate.setData(customersList);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
    }

    public void setCompliancyDelegate(CompliancyDelegate delegate) {
        // Stores the delegate in the inherited field that mapScreenToObject checks, and
        // re-collects the registered labels from this panel so they follow the new delegate.
        this.delegate = delegate;
        this.registeredLabels = getRegisteredLabels(this);
    }
}
