/*
 * Builds and drives a Swing data-entry form for an employee record that belongs to a plant,
 * filling hooks that the shared presentation-object base class calls. jbInit lays out the main
 * grid and a tabbed pane after initialize has created every component and read the server settings
 * and module flags; those flags decide which rows, tabs and fields exist. mapObjectToScreen fills
 * the widgets from an Employee and mapScreenToObject copies them back. validateObject checks the
 * employee number and workspot, the dates, the PDA number and the e-mail before create or store
 * persist the employee through the plant manager and then save its turnover-group lines.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ValidateEmailException;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.billing.EmployeeTurnoverGroupsTable;
import obvatia.forms.garment.MobileDeviceComboBox;
import obvatia.models.plant.EmployeeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPasswordField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JEmployee extends JABSPresentationObject {
    /**
     * Resource bundle for every label and message; initialize fetches it again before building the
     * components.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
    private JLabel lblPlant;

    private JABSRedisplayField txtPlant;
    private JLabel lblNumber;
    private JABSNumberTextField txtNumber;
    private JLabel lblName;
    private JABSStringTextField txtName;
    private JLabel lblSearchName;
    private JABSStringTextField txtSearchName;
    private JLabel lblEmployeeFunction;
    private EmployeeFunctionComboBox cmbEmployeeFunction;
    private JLabel lblWorkspot;
    private ABSRBBtnGroup btnWorkspot;
    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    private JLabel lblEndDate;
    private JABSDateField dfEndDate;
    private JLabel lblPDANumber;
    private JABSNumberTextField txtPDANumber;
    private EmployeeTurnoverGroupsTable turnoverGroupsTable;
    /**
     * Set in jbInit from the COMMISSION module of the current business unit's plant; only when
     * true is the turnover-groups tab added.
     */
    boolean commission;
    /**
     * Route-assistant flags are recomputed by mapObjectToScreen whenever a plant is known, and
     * keep their earlier value when no plant is known or a lookup fails. Either flag shows, fills,
     * enables and maps the mobile-device combo, while validateObject's PDA check uses
     * hasRouteAssistant alone.
     */
    boolean hasRouteAssistantEU;
    boolean hasRouteAssistant;
    private MobileDeviceComboBox cmbMobileDevice;
    private JLabel lblMobileDevice2;

    private JABSFaddingLabel titleContactInformation;
    private JLabel lblPhone;
    private JLabel lblMobile;
    private JLabel lblFax;
    private JLabel lblEmail;
    private JLabel lblRemark;
    private JABSStringTextField txtPhone;
    private JABSStringTextField txtMobile;
    private JABSStringTextField txtFax;
    private JABSStringTextField txtRemark;

    private JABSCheckBox cbReliefDriver;

    private JABSFaddingLabel titlePurchasingAuthorization;
    private JLabel lblPincode;
    private JABSPasswordField txtPincode;

    ABSGridBagPanel panel;
    JTabbedPane tabbedPane;

    /**
     * Grid row where jbInit placed the mobile-device combo; mapObjectToScreen adds the combo again
     * on this row, starting at column 2 with a span of 3 instead of column 3 with a span of 2.
     */
    int savMobileLine;

    /**
     * PHONEFAXLENGTH setting; only the value 1 selects the wider phone, mobile and fax fields, and
     * a failed read leaves 0.
     */
    private int phoneFaxLength;

    /**
     * POAPPROVALRULE setting; the purchasing-authorization tab with the pincode is added only when
     * it equals 1, and it stays 0 if the settings block in jbInit fails before reading it.
     */
    private int settingPOApprovalRule;

    /**
     * RELIEFDRIVER module flag; it decides whether the relief-driver checkbox gets its own grid
     * row and whether its state is written to and read from the employee.
     */
    private boolean hasReliefDriverModule;

    private transient GenericEmailAddressPanel emailAddressPanel;

    /**
     * Starts with a blank Employee as the current object.
     */
    public JEmployee() {
        setCurrentObject(new Employee());
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        // Fetches the employee by primary key through the plant manager's generic loader.
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, Employee.class);
    }

    @Override
    public void store() throws Exception {
        // The employee row is updated first and only then does the turnover-group table save its
        // changes, so an exception from the update leaves the lines unsaved.
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
        turnoverGroupsTable.actionSave();
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // genericCreate returns the new key, which is written back onto the object before the
        // turnover table is pointed at it, so the table's parent carries the assigned ID when all
        // its lines are saved.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
        turnoverGroupsTable.setParentObject(po);
        turnoverGroupsTable.saveAllLines();
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        // Copies the widgets back onto the Employee; relief-driver and mobile-device values are
        // written only when their module flag is set, otherwise the object keeps whatever it
        // already held.
        Employee employee = (Employee) po;

        employee.setEmployeeNumber(txtNumber.getValue());

        employee.setName(txtName.getText());
        employee.setSearchName(txtSearchName.getText());
        employee.setEmployeeFunction((EmployeeFunction) cmbEmployeeFunction.getSelectedItem());
        employee.setWorkspot(btnWorkspot.getSelectedValue());
        employee.setDateActive(HelperTools.util2SQLDate(dfStartDate.getDate()));
        employee.setDateInactive(HelperTools.util2SQLDate(dfEndDate.getDate()));
        if (hasReliefDriverModule) {
            employee.setReliefDriver(cbReliefDriver.isSelected());
        }
        if (hasRouteAssistant || hasRouteAssistantEU) {
            employee.setMobileDevice((MobileDevice) cmbMobileDevice.getSelectedItem());
        }
        employee.setPhoneNo(txtPhone.getText());
        employee.setMobileNo(txtMobile.getText());
        employee.setFaxNo(txtFax.getText());
        employee.setEmail(emailAddressPanel.getEmailAddress());
        employee.setRemark(txtRemark.getText());
        employee.setPoApprovalPincode(txtPincode.getText());

    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        Employee employee = (Employee) po;

        // The plant comes from the parent object except in mode 2, where the employee's own plant
        // is used; in every other mode the parent plant is also assigned to the employee, so this
        // display step changes the object.
        Plant plant = (Plant) getParentObject();
        if (getMode() == 2) {
            plant = employee.getPlant();
        } else {
            employee.setPlant(plant);
        }

        if (plant != null) {
            txtPlant.setText(plant.getCode(), plant.getName());
        } else {
            txtPlant.setText(null);
        }
        // The plant is always read-only here, fixed by the parent or by the stored employee.
        txtPlant.setEnabled(false);

        txtNumber.setValue(employee.getEmployeeNumber());

        // In mode 1 the number just set is blanked in the field text, leaving it empty for input.
        if (getMode() == 1) {
            txtNumber.setText("");
        }
        txtName.setText(employee.getName());
        txtSearchName.setText(employee.getSearchName());
        // The function list is refreshed before selecting, so the employee's function is matched
        // against the current entries.
        cmbEmployeeFunction.refresh(true);
        cmbEmployeeFunction.setSelectedItem(employee.getEmployeeFunction());
        btnWorkspot.setSelectedValue(employee.getWorkspot());
        dfStartDate.setDate(employee.getDateActive());
        dfEndDate.setDate(employee.getDateInactive());
        if (hasReliefDriverModule) {
            cbReliefDriver.setSelected(employee.isReliefDriver());
        }

        // Module checks run only with a known plant: ROUTEASSISTANT is looked up on the shown
        // plant, while ROUTEASSISTANTANDROID and ROUTEASSISTANTEU are looked up on the current
        // business unit's plant. Each failing lookup is only logged.
        if (plant != null) {
            try {
                hasRouteAssistant = ProxyAppServer.getInstance().hasModule(plant.getCode(), "ROUTEASSISTANT")
                        || ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            try {
                hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(
                        ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
            } catch (Exception e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
        }

        // The PDA number row is hidden in every mode, yet its value is still loaded and its
        // enabled state still follows the route-assistant flags.
        lblPDANumber.setVisible(false);
        txtPDANumber.setVisible(false);
        lblMobileDevice2.setVisible(hasRouteAssistantEU || hasRouteAssistant);
        cmbMobileDevice.setVisible(hasRouteAssistantEU || hasRouteAssistant);
        panel.addFilledComponent(cmbMobileDevice, savMobileLine, 2, 3, 1, 2);

        if (hasRouteAssistantEU || hasRouteAssistant) {
            if (getMode() == 4) {
                // set new ID, to refresh cmbMobileDevice
                employee.setID(-1L);
                // do not copy employee mobile device
                employee.setMobileDevice(null);
            }
            // The device list is reloaded for the employee's ID, which mode 4 has just replaced
            // with -1, before any selection is made.
            cmbMobileDevice.refresh(employee.getID());
        }
        txtPDANumber.setValue(employee.getPDANumber());
        if (hasRouteAssistantEU || hasRouteAssistant) {
            if (employee.getMobileDevice() == null) {
                cmbMobileDevice.setSelectedItem(null);
            } else {
                cmbMobileDevice.setSelectedItem(employee.getMobileDevice());
            }
        }
        // The device combo and the PDA field are editable only with a route-assistant module and
        // outside mode 3.
        cmbMobileDevice.setEnabled((hasRouteAssistant || hasRouteAssistantEU)
                && getMode() != 3);
        txtPDANumber.setEnabled((hasRouteAssistant || hasRouteAssistantEU)
                && getMode() != 3);

        txtPhone.setText(employee.getPhoneNo());
        txtMobile.setText(employee.getMobileNo());
        txtFax.setText(employee.getFaxNo());
        emailAddressPanel.setEmailAddress(employee.getEmail());
        emailAddressPanel.enableBtnOpenEmailClient();
        txtRemark.setText(employee.getRemark());

        // The turnover table is bound to this employee and filled by a condition on its ID, then
        // shows its line count; in mode 4 with a route-assistant module that ID is already -1.
        SelectionCriteria sc = new SelectionCriteria();
        turnoverGroupsTable.setParentObject(employee);
        sc.addCondition("employee", 1, Long.valueOf(employee.getID()), 9);
        turnoverGroupsTable.populate(sc);
        turnoverGroupsTable.displayCounter();

        txtPincode.setText(employee.getPoApprovalPincode());

        // Packs the enclosing dialog so it resizes to the rows just shown or hidden; the parent
        // form is cast to JDataEntryDialog.
        if (getParentDataEntryForm() != null) {
            ((JDataEntryDialog) getParentDataEntryForm()).pack();
        }
    }

    /**
     * Creates every component and reads the settings they depend on; jbInit calls it before any
     * layout, so the flags read here already decide the rows.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("Employee_Res");
        try {
            phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            phoneFaxLength = 0;
        }

        try {
            // A failure here goes through the full exception handler, unlike the log-only handling
            // of the phone setting, and leaves the relief-driver module off.
            hasReliefDriverModule = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RELIEFDRIVER");
        } catch (Exception ex) {
            hasReliefDriverModule = false;
            ExceptionHandler.handle(ex);
        }

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text1"));

        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        lblNumber = new JLabel();
        lblNumber.setText(res.getString("lblNumber_Text"));
        txtNumber = new JABSNumberTextField();
        // Not-null and character limits are set on the custom fields themselves: number up to 6
        // characters, name 40, search name 10.
        txtNumber.setNotNull(true);
        txtNumber.setNoOfChars(6);
        txtNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblNumber.setLabelFor(txtNumber);

        lblName = new JLabel();
        lblName.setText(res.getString("lblName_Text"));
        txtName = new JABSStringTextField();
        txtName.setNotNull(true);
        txtName.setNoOfChars(40);
        txtName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblName.setLabelFor(txtName);

        lblSearchName = new JLabel();
        lblSearchName.setText(res.getString("lblSearchName_Text"));
        txtSearchName = new JABSStringTextField();
        txtSearchName.setNotNull(true);
        txtSearchName.setNoOfChars(10);
        txtSearchName.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblSearchName.setLabelFor(txtSearchName);

        lblWorkspot = new JLabel();
        lblWorkspot.setText(res.getString("lblWorkspot_Text"));
        // The workspot group is built from the employee table model's option model; jbInit places
        // its first two buttons on the start-date and end-date rows.
        btnWorkspot = (new EmployeeTableModel.WorkspotRBBtnGroupModel()).createABSRBBtnGroup();

        lblEmployeeFunction = new JLabel();
        lblEmployeeFunction.setText(res.getString("lblEmployeeFunction_Text"));
        cmbEmployeeFunction = EmployeeFunctionComboBox.createComboBox();
        cmbEmployeeFunction.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbEmployeeFunction.setNotNull(true);
        lblEmployeeFunction.setLabelFor(cmbEmployeeFunction);

        lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);
        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("lblEndDate_Text"));
        dfEndDate = new JABSDateField();
        dfEndDate.setNotNull(true);
        dfEndDate.setEndDateField();
        lblEndDate.setLabelFor(dfEndDate);

        lblPDANumber = new JLabel();
        lblPDANumber.setText(res.getString("PDANumber"));
        txtPDANumber = new JABSNumberTextField();
        txtPDANumber.setNoOfChars(4);
        txtPDANumber.setPositive(true);
        txtPDANumber.setNotNull(true);
        txtPDANumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPDANumber.setLabelFor(txtPDANumber);

        lblMobileDevice2 = new JLabel();
        lblMobileDevice2.setText(res.getString("lblMobileDevice"));
        cmbMobileDevice = MobileDeviceComboBox.createComboBox();
        cmbMobileDevice.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        titleContactInformation = new JABSFaddingLabel();
        titleContactInformation.setText(res.getString("titleContactInformation"));

        lblPhone = new JLabel();
        lblPhone.setText(res.getString("lblPhone"));
        // With PHONEFAXLENGTH equal to 1 the phone, mobile and fax fields get the constructor
        // argument 30 and MEDIUM_2_FIELD size; any other value, including the fallback 0, gives 15
        // and MEDIUM_FIELD.
        txtPhone = new JABSStringTextField(phoneFaxLength == 1 ? 30 : 15);
        txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);

        lblMobile = new JLabel();
        lblMobile.setText(res.getString("lblMobile"));
        txtMobile = new JABSStringTextField(phoneFaxLength == 1 ? 30 : 15);
        txtMobile.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);

        lblFax = new JLabel();
        lblFax.setText(res.getString("lblFax"));
        txtFax = new JABSStringTextField(phoneFaxLength == 1 ? 30 : 15);
        txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);

        lblEmail = new JLabel();
        lblEmail.setText(res.getString("lblEmail"));
        emailAddressPanel = new GenericEmailAddressPanel();

        // The e-mail label is linked to the text field inside the composite panel, not to the
        // panel itself.
        lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());

        lblRemark = new JLabel();
        lblRemark.setText(res.getString("lblRemark"));
        txtRemark = new JABSStringTextField(40);
        txtRemark.setNoOfChars(80);
        txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // The turnover table receives this form as its owner and is built even when the commission
        // tab is not shown, because create, store and mapObjectToScreen use it in every case.
        turnoverGroupsTable = new EmployeeTurnoverGroupsTable(this);

        turnoverGroupsTable.setTitle(res.getString("tableTurnover_Groups"));

        titlePurchasingAuthorization = new JABSFaddingLabel();
        titlePurchasingAuthorization.setText(res.getString("titlePurchasingAuthorization"));

        lblPincode = new JLabel();
        lblPincode.setText(res.getString("lblPincode"));
        txtPincode = new JABSPasswordField();
        txtPincode.setNoOfChars(4);
        txtPincode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        cbReliefDriver = new JABSCheckBox(res.getString("lblReliefDriver"));
    }

    @Override
    protected void jbInit() {
        // initialize must run first: the layout below uses the components it creates and its
        // relief-driver flag.
        initialize();
        panel = new ABSGridBagPanel();
        commission = false;
        // Both values come from one try block with an empty catch; if the module check throws,
        // commission stays false and POAPPROVALRULE is not read, leaving it 0.
        try {
            commission = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
            settingPOApprovalRule = ProxyAppServer.getInstance().getIntegerSettingValue("POAPPROVALRULE");
        } catch (Exception e) {
        }

        // Worked rows without the relief-driver module: plant 1, number 2, name 3, search name 4,
        // function 5, start date with the workspot label and first option 6, end date with the
        // second option 7, row 8 left empty, PDA number 9, mobile device 10 and the tabbed pane
        // from 11; with the module the checkbox takes row 6 and everything after moves down one.
        int idx = 1;
        panel.addComponent(lblPlant, idx, 1);
        panel.addFilledComponent(txtPlant, idx, 2, 3, 1, 2);
        idx++;
        panel.addComponent(lblNumber, idx, 1);
        panel.addComponent(txtNumber, idx, 2, 1, 1);
        idx++;
        panel.addComponent(lblName, idx, 1);
        panel.addFilledComponent(txtName, idx, 2, 3, 1, 2);
        idx++;
        panel.addComponent(lblSearchName, idx, 1);
        panel.addComponent(txtSearchName, idx, 2, 1, 1);
        idx++;
        panel.addComponent(lblEmployeeFunction, idx, 1);
        panel.addFilledComponent(cmbEmployeeFunction, idx, 2, 3, 1, 2);
        idx++;
        if (hasReliefDriverModule) {
            panel.addComponent(cbReliefDriver, idx, 2);
            idx++;
        }
        panel.addComponent(lblStartDate, idx, 1);
        panel.addComponent(dfStartDate, idx, 2, 1, 1);
        panel.addComponent(lblWorkspot, idx, 3, 1, 1);
        panel.addComponent(btnWorkspot.getRBButton(0), idx, 4, 1, 1);
        idx++;
        panel.addComponent(lblEndDate, idx, 1);
        panel.addComponent(dfEndDate, idx, 2, 1, 1);
        panel.addComponent(btnWorkspot.getRBButton(1), idx, 4, 1, 1);
        idx++;
        idx++;
        panel.addComponent(lblPDANumber, idx, 2);
        panel.addComponent(txtPDANumber, idx, 3, 1, 1);
        idx++;
        panel.addComponent(lblMobileDevice2, idx, 1);
        savMobileLine = idx;
        panel.addFilledComponent(cmbMobileDevice, idx, 3, 2, 1, 2);
        idx++;

        // contact information
        ABSGridBagPanel panelContactInfo = new ABSGridBagPanel();
        int row = 1;
        panelContactInfo.addFilledComponent(titleContactInformation, row++, 1, 3, 1, 2);
        panelContactInfo.addComponent(lblPhone, row, 1);
        panelContactInfo.addComponent(txtPhone, row++, 2, 2, 1);
        panelContactInfo.addComponent(lblMobile, row, 1);
        panelContactInfo.addComponent(txtMobile, row++, 2, 2, 1);
        panelContactInfo.addComponent(lblFax, row, 1);
        panelContactInfo.addComponent(txtFax, row++, 2, 2, 1);
        panelContactInfo.addComponent(lblEmail, row, 1);
        // The e-mail panel places its own components starting at column 2 of this row.
        emailAddressPanel.setComponentsOnPanel(panelContactInfo, row++, 2);

        panelContactInfo.addComponent(lblRemark, row, 1);
        panelContactInfo.addComponent(txtRemark, row++, 2, 2, 1);

        // Placing the grid at BorderLayout.NORTH keeps the contact fields at their preferred
        // height at the top of the tab instead of stretching them.
        JPanel nPanel = new JPanel(new BorderLayout());
        nPanel.add(panelContactInfo, BorderLayout.NORTH);

        // Purchasing Authorization
        JPanel dummyPanelPurchasingAuthorization = new JPanel();
        ABSGridBagPanel panelPurchasingAuthorization = new ABSGridBagPanel();
        int rowPurchasing = 1;
        panelPurchasingAuthorization.addFilledComponent(titlePurchasingAuthorization, rowPurchasing++, 1, 3, 1, 2);
        panelPurchasingAuthorization.addComponent(lblPincode, rowPurchasing, 1);
        panelPurchasingAuthorization.addComponent(txtPincode, rowPurchasing++, 2, 2, 1);

        // Contact information is always the first tab; turnover groups and purchasing
        // authorization follow only when their flag or setting allows, in that order.
        tabbedPane = new JTabbedPane();
        tabbedPane.add(res.getString("titleTabContactInformation"), nPanel);

        if (commission) {
            // Turnover Groups
            ABSGridBagPanel panelTurnoverGroups = new ABSGridBagPanel();
            panelTurnoverGroups.addFilledComponent(turnoverGroupsTable, 1, 1, 4, 4, 2);
            turnoverGroupsTable.setPreferredSize(new Dimension(400, 300));
            tabbedPane.add(res.getString("titleTabTurnoverGroupsAndCommision"), panelTurnoverGroups);

        }
        if (settingPOApprovalRule == 1) {
            dummyPanelPurchasingAuthorization.setLayout(new BorderLayout());
            dummyPanelPurchasingAuthorization.add(panelPurchasingAuthorization, BorderLayout.NORTH);
            tabbedPane.add(res.getString("titlePurchasingAuthorization"), dummyPanelPurchasingAuthorization);
        }
        // The tabbed pane spans all four columns and four rows below the last form row.
        panel.addFilledComponent(tabbedPane, idx, 1, 4, 4, 1);
        idx += 4;

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    @Override
    protected boolean validateObject() {
        // The base checks run first, and any failure there stops before the server lookups and
        // dialogs below.
        if (!super.validateObject()) {
            return false;
        }

        Plant otherEmployeePlantWorkspot = null;
        try {
            // Asks the plant manager for a plant already holding this employee number and
            // workspot, with the current employee's ID passed along; a non-null plant rejects the
            // save. A failed lookup is reported and leaves the result null.
            otherEmployeePlantWorkspot = ProxyAppServer.getInstance().getPlantMgr()
                    .getPlantForEmployeeAndWorkspot(-1L, txtNumber.getValue(),
                            ((Employee) getCurrentObject()).getWorkspot(), ((Employee) getCurrentObject()).getID());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        if (otherEmployeePlantWorkspot != null) {
            JOptionPane.showMessageDialog(this, res.getString("msgEmployeeWorkspotExists"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Same plant choice as in mapObjectToScreen, the parent or in mode 2 the employee's stored
        // plant; it keys the PDA number lookup below.
        Plant plant = (Plant) getParentObject();
        if (getMode() == 2) {
            plant = ((Employee) getCurrentObject()).getPlant();
        }

        // A start date later than the end date is rejected; equal dates pass, since only a
        // positive compareTo fails.
        if (dfStartDate.getSQLDate().compareTo(dfEndDate.getSQLDate()) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgDate_end_should"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Applies only with hasRouteAssistant, not the EU flag, and a PDA number above 0. It looks
        // up the employee ID holding that PDA number in the same plant; an ID other than the
        // current one, or any result in mode 4, asks for confirmation, and only a No answer
        // aborts.
        if (hasRouteAssistant && (txtPDANumber.getValue() > 0L)) {
            try {
                long id = ProxyAppServer.getInstance().getHelperMgr()
                        .getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID", Long.valueOf(plant.getID()), "PDANUMBER",
                                Long.valueOf(txtPDANumber.getValue()));
                if ((id != getCurrentObject().getID()) || getMode() == 4) {
                    int ret = JOptionPane.showConfirmDialog(this, res.getString("msgSamePDANumber"),
                            res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
                    if (ret == JOptionPane.NO_OPTION) {
                        return false;
                    }
                }
            } catch (Exception ex) {
            }
        }

        // A null or blank e-mail is allowed; otherwise the whole string goes to the
        // multiple-address check, and on failure the address carried by the exception is shown in
        // the error.
        String emailAddresses = emailAddressPanel.getEmailAddress();
        if ((emailAddresses != null) && !emailAddresses.trim().equalsIgnoreCase("")) {
            try {
                ABSUtil.validateMultipleEmailAddresses(emailAddresses);
            } catch (ValidateEmailException ex) {
                String invalidEmail = ex.getInvalidEmailAddress();
                String msg = res.getString("msgInvalidEmailAddress") + "\n" + res.getString("lblEmail") + ": "
                        + invalidEmail + "";
                JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    private void checkCommunication() {
    }

    private class CommunicationRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");

        /**
         * Two parallel arrays pair, by index, option value 1 with the rbActiveSync text and value
         * 2 with rbWebService.
         */
        CommunicationRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbActiveSync");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbWebService");
        }

    }

    private class MyRBChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        }
    }

}
