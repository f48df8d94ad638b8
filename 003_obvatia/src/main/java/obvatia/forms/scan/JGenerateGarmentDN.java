/*
 * Builds the input form for generating garment delivery notes, and shows the route, customer,
 * department, consumption point and delivery point of the selected scans. initialize reads server
 * and workstation settings first, because those flags decide which date field, employee field,
 * colli spinner and container checkbox are created and laid out. The owning table then calls
 * setRedisplayFields to fill the form for its current selection. Before generating, it calls
 * validateFields, which checks the date and the employee and stores employeeID. The inherited
 * persistence hooks do nothing, so the form is read through its getters and the employeeID field.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.DeliveryScan;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JGenerateGarmentDN extends JABSPresentationObject {
    /**
     * Returns null, and the map, store, create and remove hooks below are empty, so this form
     * never loads or saves an object of its own.
     */
    public PersistentObject load(long oID) {
        return null;
    }

    protected void mapObjectToScreen(PersistentObject po) {
    }

    protected void mapScreenToObject(PersistentObject po) {
    }

    public void store() {
    }

    public void create() {
    }

    public boolean isSomethingChanged() {
        return false;
    }

    public void remove() {
    }

    private ABSResourceBundle res;
    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtDepartment;
    private JABSRedisplayField txtConsumptionPoint;
    private JABSRedisplayField txtDeliveryPoint;
    private JABSRedisplayField txtRoute;
    private JLabel lblRoute;
    private JLabel lblCustomer;
    private JLabel lblEmployee;
    protected JABSDateField dfDate;
    protected JABSDateFieldDelivery dfDateDelivery;
    private JABSRedisplayDate txtRedisplayDate;

    JABSEmployeeSearchField srfEmployee;



    private JLabel lblColli;
    private JLabel lblScanContainers;
    private JABSSpinField sfNoOfColi;
    /**
     * Read from the SCANBYROUTE server setting. When true, the date field is disabled and the
     * route row stays visible even without a single route.
     */
    private boolean isScanByRoute;
    /**
     * Set by validateFields: the selected employee's ID, or -1 when none is selected. Callers read
     * it after a successful validation.
     */
    protected long employeeID = -1;
    protected boolean recordEmployee;
    /**
     * Table whose selected rows drive the container checkbox and the past-date check for multi-row
     * selections. It may be null, and both uses check for that.
     */
    protected GarmentDeliveryNoteAbstractTable parentTable;

    private JABSCustomerSearchField srfCustomer;
    private boolean useDeliveryCalendar;
    private boolean allowSecretEmplyeeNumber;
    private Employee systemUserEmployee;

    /**
     * True only when the server reports the plant of the current business unit has the KNT module.
     * Any exception while asking leaves it false.
     */
    private boolean hasContainerRecording;
    private boolean isRouteObligated;
    /**
     * Needs the module, the workstation's scan-containers permission and at least one unique id
     * configuration. The checkbox exists only when all three hold.
     */
    private boolean allowContainerRecording;
    private JABSCheckBox cbScanContainer;

    private boolean printContainerSticker;
    /**
     * Passed to the delivery calendar date field so its day checks use this business unit. Set it
     * before initialize and before setRedisplayFields.
     */
    private long processingBusinessUnitID;


    /**
     * Settings are read before any component is built because each flag decides whether a
     * component exists. A component that is not created stays null, and later methods check the
     * same flags before touching it.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
        try {
            // If the setting cannot be read, the error is shown and isScanByRoute keeps its
            // default false.
            isScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("SCANBYROUTE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex, res.getString("msgErrorGettingSystemSetting") + " " + "SCANBYROUTE" + "!");
        }
        recordEmployee = ABSSettings.getWorkstationSettings().isDelNoteReqEmployeeNumber();
        printContainerSticker = ABSSettings.getWorkstationSettings().isPrintContainerSticker();

        hasContainerRecording = false;

        try {
            hasContainerRecording = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
        } catch (Exception ex) {
            hasContainerRecording = false;
        }

        isRouteObligated = false;
        try {
            isRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
        }
        catch (Exception e) {
            // A failure here is only logged, and the route is then treated as optional.
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            isRouteObligated = false;
        }

        ArrayList idCodeRangeList = null;
        allowContainerRecording = hasContainerRecording && ABSSettings.getWorkstationSettings().isAllowScanContainers();

        // Container scanning also requires at least one configured unique id range
        if (allowContainerRecording){
            try{
                // A null or empty result, including one caused by an exception caught here, turns
                // container recording off below.
                idCodeRangeList = ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(-1, 3);
            }
            catch (Exception e){
                ExceptionHandler.handle(e);
            }
            allowContainerRecording = (idCodeRangeList != null && idCodeRangeList.size() > 0);
        }


        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute_Text"));

        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblRoute.setLabelFor(txtRoute);

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        // Starts disabled and shares the customer row with txtCustomer; switchToOneCustomer makes
        // exactly one of the two visible.
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        srfCustomer.setEnabled(false);
        srfCustomer.setShowInstructions(true, "GarmentDeliveryNote");

        JLabel lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));

        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDepartment.setLabelFor(txtDepartment);

        JLabel lblConsumptionPoint = new JLabel();
        lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text"));

        txtConsumptionPoint = new JABSRedisplayField();
        txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblConsumptionPoint.setLabelFor(txtConsumptionPoint);

        JLabel lblDeliveryPoint = new JLabel();
        lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));

        txtDeliveryPoint = new JABSRedisplayField();
        txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDeliveryPoint.setLabelFor(txtDeliveryPoint);

        //... DispatchInfo Label ...
        JABSFaddingLabel lblDispatchInfo = new JABSFaddingLabel();
        lblDispatchInfo.setText(res.getString("lblDispatchInfo_Text"));

        JLabel lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate_Text"));

        // Two date widgets exist as alternatives: the calendar-aware dfDateDelivery or the plain
        // dfDate. Only one is created, and every later use branches on isUseDeliveryCalendar to
        // pick it.
        if (isUseDeliveryCalendar()) {
            dfDateDelivery = new JABSDateFieldDelivery();

            if (!isScanByRoute) {
                // If the chosen day is neither a delivery/visit day nor a move-in day, the user is
                // asked to confirm. Answering No clears the date, and validation then rejects the
                // empty date.
                dfDateDelivery.addDateChangeListener(
                        new obvatia.swing.calendar.DateChangeListener() {
                            public void dateChanged(DateChangeEvent e) {
                                if (dfDateDelivery.isNotNull() &&
                                        !dfDateDelivery.isDeliveryAndVisitDay() && !dfDateDelivery.isDayWithMoveIn(dfDateDelivery.getSQLDate())) {
                                    int userResponse = JOptionPane.showConfirmDialog(JGenerateGarmentDN.this.getParentFrame(), res.getString("msgNotDeliveryDate"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                                    if (userResponse == JOptionPane.NO_OPTION) {
                                        dfDateDelivery.setDate(null);
                                    }
                                }
                            }
                        });
                dfDateDelivery.setProcessingBusinessUnitID(getProcessingBusinessUnitID());
                dfDateDelivery.setOnlyDepartmentDays(true);
                dfDateDelivery.setCheckStops(true);

            } else {
                // With scan by route the date comes from the selection via setRedisplayFields and
                // cannot be edited here.
                dfDateDelivery.setEnabled(false);
                dfDateDelivery.setAccessRight(1);
            }

        } else {
            dfDate = new JABSDateField();
            lblDate.setLabelFor(dfDate);
            dfDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            if (isScanByRoute) {
                dfDate.setEnabled(false);
                dfDate.setAccessRight(1);
            }
        }

        // A read-only companion that mirrors whichever date field was created.
        txtRedisplayDate = new JABSRedisplayDate();

        if (isUseDeliveryCalendar()) {
            txtRedisplayDate.setRedisplayFor(dfDateDelivery);
        } else {
            txtRedisplayDate.setRedisplayFor(dfDate);
        }
        txtRedisplayDate.setEnabled(false);
        txtRedisplayDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // The employee field and its settings are loaded only when the workstation requires an
        // employee number on delivery notes. Otherwise srfEmployee stays null and validateFields
        // skips the employee check.
        if (recordEmployee == true) {
            lblEmployee = new JLabel();
            lblEmployee.setText(res.getString("lblEmployee_Text"));

            try {
                allowSecretEmplyeeNumber = ProxyAppServer.getInstance().getBooleanSettingValue("SECRETEMPLOYEENUMBER");
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            try {
                systemUserEmployee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            srfEmployee = new JABSEmployeeSearchField("GarmentDeliveryNote");
            // With secret employee numbers, searching is turned off and asterisks are accepted, so
            // the number can be typed without being revealed.
            if (allowSecretEmplyeeNumber) {
                srfEmployee.setSearchable(false);
                srfEmployee.setAllowAsterix(true);

            }
            srfEmployee.setNotNull(true);
            srfEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            srfEmployee.setFilterForActivePlantAndDialog(true);
            lblEmployee.setLabelFor(srfEmployee);

            // Preselect the employee of the logged-in user when it is selectable
            if (systemUserEmployee != null) {
                // The logged-in user's employee is preselected only if the field can resolve that
                // employee's number. This keeps it from preselecting someone the field's
                // active-plant filter would exclude.
                if (srfEmployee.getPersistentObjectForCode(String.valueOf(systemUserEmployee.getEmployeeNumber()), false) != null) {
                    srfEmployee.setPersistentObject(systemUserEmployee);

                    if (allowSecretEmplyeeNumber) {
                        JABSStringTextField emplEditorAccessor = (JABSStringTextField) srfEmployee.getEditor().getEditorComponent();
                        // In secret mode the editor shows a masked value, so the real number is
                        // also stored as its saved secret value for later resolution.
                        emplEditorAccessor.setSavedSecretValue(String.valueOf(systemUserEmployee.getEmployeeNumber()));
                    }

                }
            }
        }


        if (printContainerSticker) {
            lblColli = new JLabel();
            lblColli.setText(res.getString("lblColli_Text"));

            sfNoOfColi = new JABSSpinField();
            // The number of colli ranges from 0 to 99 and starts at 1.
            sfNoOfColi.setMinMaxValues(0, 99);
            sfNoOfColi.setIntValue(1);

            lblColli.setLabelFor(sfNoOfColi);
        }

        if (allowContainerRecording) {
            lblScanContainers = new JLabel();
            lblScanContainers.setText(res.getString("lbl_ScanContainer"));

            cbScanContainer = new JABSCheckBox();
            lblScanContainers.setLabelFor(cbScanContainer);
        }


        //main panel
        ABSGridBagPanel mainPanel = new ABSGridBagPanel();

        // line is the grid row. It advances only after the last component of a row, so a label and
        // its field share the same row. The fixed rows are 1 customer, 2 department, 3 consumption
        // point, 4 delivery point, 5 dispatch info, 6 route, 7 date. Colli, containers and
        // employee then take rows 8 onward, only as their flags allow.
        int line = 1;
        mainPanel.addComponent(lblCustomer, line, 1);
        // srfCustomer and txtCustomer occupy the same cells. Only one of them is visible at a
        // time.
        mainPanel.addComponent(srfCustomer, line, 2, 3, 1);
        mainPanel.addComponent(txtCustomer, line++, 2, 3, 1);

        mainPanel.addComponent(lblDepartment, line, 1);
        mainPanel.addComponent(txtDepartment, line++, 2, 3, 1);
        mainPanel.addComponent(lblConsumptionPoint, line, 1);
        mainPanel.addComponent(txtConsumptionPoint, line++, 2, 4, 1);
        mainPanel.addComponent(lblDeliveryPoint, line, 1);
        mainPanel.addComponent(txtDeliveryPoint, line++, 2, 4, 1);

        mainPanel.addFilledComponent(lblDispatchInfo, line++, 1, 5, 1, 2);
        mainPanel.addComponent(lblRoute, line, 1);

        mainPanel.addComponent(txtRoute, line++, 2, 3, 1);
        mainPanel.addComponent(lblDate, line, 1);

        if (isUseDeliveryCalendar()) {
            mainPanel.addComponent(dfDateDelivery, line, 2);

        } else {
            mainPanel.addComponent(dfDate, line, 2);
        }

        mainPanel.addComponent(txtRedisplayDate, line++, 3);
        if (printContainerSticker) {
            mainPanel.addComponent(lblColli, line, 1);

            mainPanel.addComponent(sfNoOfColi, line++, 2);
        }

        if (allowContainerRecording) {
            mainPanel.addComponent(lblScanContainers, line, 1);

            mainPanel.addComponent(cbScanContainer, line++, 2);
        }
        if (recordEmployee == true) {
            mainPanel.addComponent(lblEmployee, line, 1);
            mainPanel.addComponent(srfEmployee, line++, 2, 4, 1);
        }
        //adding subpanels
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    protected void jbInit() {
        initialize();
    }

    /**
     * Runs three checks in order and stops at the first failure after showing its message: the
     * date must be set, the date must not be in the past, and an employee must be selected.
     * Returns true when all of them pass.
     */
    protected boolean validateFields() {
        // Only the plain date field is required here. The calendar field's own confirmation may
        // already have cleared it.
        if (!isUseDeliveryCalendar() && dfDate.isVisible()) {
            if (dfDate.getSQLDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgDelivery_Date_cannot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // Reject past delivery dates depending on the workstation's delivery note history setting
        int delHist = ABSSettings.getWorkstationSettings().getDelNoteHistoryConsult();
        // Workstation history setting: 1 rejects delivery dates before today, and 2 rejects dates
        // before the first day of last week. Other values below 3 reject nothing, and 3 or more
        // skips the check. For example, with setting 2 a date in the current or previous week
        // passes, but a date two weeks back fails.
        if (delHist < 3 && dfDate != null) {
            Date deliveryDate = null;
            Date currentDate = ABSUtil.getTruncSysdate();
            Date firstDayLastWeek = ABSUtil.getDateABSFirstDayOfWeek(ABSUtil.getDatePlusWeeks(currentDate, -1));

            // When no date is entered and several table rows are selected, each selected scan's
            // planned delivery date is checked instead. A single selected row with no date is not
            // checked here.
            if (dfDate.getSQLDate() == null) {
                if (parentTable != null && parentTable.getTable().getSelectedRows().length > 1) {
                    int selectedRows[] = parentTable.getTable().getSelectedRows();
                    // The index is advanced inside the row lookup, so the continue for a null scan
                    // still moves to the next row.
                    for (int i = 0; i < selectedRows.length; ) {
                        DeliveryScan currentDeliveryScan = (DeliveryScan) parentTable.getTableModel().getObjectAt(parentTable.getTable().convertViewRowToModelRow(selectedRows[i++]));
                        if (currentDeliveryScan == null) {
                            continue;
                        }
                        deliveryDate = currentDeliveryScan.getCalculatedPlannedDeliveryDate();
                        if (delHist == 1 && ABSUtil.compareSQLDates(deliveryDate, currentDate) < 0
                                || delHist == 2 && ABSUtil.compareSQLDates(deliveryDate, firstDayLastWeek) < 0) {
                            JOptionPane.showMessageDialog(this, res.getString("msgNotAllowedDeliveryNoteForPastWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
            } else {
                deliveryDate = dfDate.getSQLDate();
                if (delHist == 1 && ABSUtil.compareSQLDates(deliveryDate, currentDate) < 0
                        || delHist == 2 && ABSUtil.compareSQLDates(deliveryDate, firstDayLastWeek) < 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgNotAllowedDeliveryNoteForPastWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // The employee ID is refreshed on every call, so an earlier valid selection cannot survive
        // a later clearing of the field.
        if (recordEmployee == true) {
            if (srfEmployee.getSelectedEmployee() != null) {
                employeeID = srfEmployee.getSelectedEmployee().getID();
            } else {
                employeeID = -1;
            }

            if (recordEmployee == true && employeeID == -1) {
                JOptionPane.showMessageDialog(this, res.getString("msgEmployee_mandatory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                srfEmployee.grabFocus();
                return false;

            }
        }


        return true;

    }

    /**
     * True shows the text field, which holds the "multiple" text, and hides the customer search
     * field. False does the opposite.
     */
    private void switchToOneCustomer(boolean oneCust) {
        txtCustomer.setVisible(oneCust);
        srfCustomer.setVisible(!oneCust);
        repaint();
    }


    /**
     * Each list is reduced to its single element when it has exactly one. Otherwise the field
     * shows the "multiple" text, even when the list is null or empty. The date is always applied,
     * including null, which clears the field.
     */
    protected void setRedisplayFields(ArrayList routes,
                                      ArrayList customers,
                                      ArrayList departments,
                                      ArrayList distributionPoints,
                                      ArrayList deliveryPoints,
                                      Date date) {
        //  Route
        Route r = null;
        // Route row: one route shows its number and description. Under scan by route it stays
        // visible with "multiple" for several routes or blank for none. Otherwise it is hidden.
        if (routes != null && routes.size() == 1) r = (Route) routes.get(0);
        if (r != null) {
            txtRoute.setVisible(true);
            lblRoute.setVisible(true);
            txtRoute.setText(String.valueOf(r.getRouteNumber()), r.getDescription());
        } else if (isScanByRoute) {
            txtRoute.setVisible(true);
            lblRoute.setVisible(true);
            txtRoute.setText((routes != null && routes.size() > 1) ? res.getString("txt_Multiple") : "");
        } else {
            txtRoute.setVisible(false);
            lblRoute.setVisible(false);
        }

        //  Customer
        CustomerLink customer = null;
        if (customers != null && customers.size() == 1) customer = (CustomerLink) customers.get(0);
        if (customer != null) {
            // A single customer is shown in the disabled search field through a Customer object
            // built from the link's ID, number and name.
            switchToOneCustomer(false);
            Customer cust = new Customer(customer.getID());
            cust.setNumber(customer.getCustomerNumber());
            cust.setName(customer.getName());
            srfCustomer.setPersistentObject(cust);
            srfCustomer.setEnabled(false);
        } else {
            switchToOneCustomer(true);
            txtCustomer.setText(res.getString("txt_Multiple"));
        }

        //  Date
        if (isUseDeliveryCalendar()) {
            dfDateDelivery.setDate(date);
        } else {
            dfDate.setDate(date);
        }


        //  Department
        DepartmentLink department = null;
        if (departments != null && departments.size() == 1) department = (DepartmentLink) departments.get(0);
        if (department != null) {
            txtDepartment.setText(String.valueOf(department.getDepartmentNumber()), department.getDescription());
        } else {
            txtDepartment.setText(res.getString("txt_Multiple"));
        }

        //  Consumption point (distribution point)
        DistributionPointLink distributionPoint = null;
        if (distributionPoints != null && distributionPoints.size() == 1)
            distributionPoint = (DistributionPointLink) distributionPoints.get(0);
        if (distributionPoint != null) {
            txtConsumptionPoint.setText(String.valueOf(distributionPoint.getDistributionPointNumber()), distributionPoint.getDescription());
        } else {
            txtConsumptionPoint.setText(res.getString("txt_Multiple"));

        }

        //  Delivery Point
        DeliveryPointLink deliveryPoint = null;
        if (deliveryPoints != null && deliveryPoints.size() == 1) deliveryPoint = (DeliveryPointLink) deliveryPoints.get(0);
        if (deliveryPoint != null) {
            txtDeliveryPoint.setText(String.valueOf(deliveryPoint.getCode()), deliveryPoint.getDescription());
        }
        else{
            txtDeliveryPoint.setText(res.getString("txt_Multiple"));
        }

        // The delivery calendar is narrowed to the customer, plus the department and consumption
        // point when they are unique. This happens only when the customer is unique, so its day
        // checks apply to the right stops. The date is set again after these IDs change.
        if (isUseDeliveryCalendar()) {
            if (customer != null) {
                dfDateDelivery.setCustomerID(customer.getID());

                if (department != null) {
                    dfDateDelivery.setDepartmentID(department.getID());
                }
                if (distributionPoint != null) {
                    dfDateDelivery.setDistributionPointID(distributionPoint.getID());
                }

                dfDateDelivery.setProcessingBusinessUnitID(getProcessingBusinessUnitID());
                dfDateDelivery.setCheckStops(isRouteObligated);
            }
            if (date != null) {
                dfDateDelivery.setDate(date);
            }
        }


        // For table types 1 and 2 the container checkbox is cleared and disabled when more than
        // one row is selected. In every other case it is checked and enabled.
        if (allowContainerRecording) {
            if (parentTable != null && (parentTable.getTableType() == 1 || parentTable.getTableType() == 2)) {
                if (parentTable.getTable().getSelectedRows().length > 1) {
                    cbScanContainer.setSelected(false);
                    cbScanContainer.setEnabled(false);
                } else {
                    cbScanContainer.setSelected(true);
                    cbScanContainer.setEnabled(true);
                }
            } else {
                cbScanContainer.setSelected(true);
                cbScanContainer.setEnabled(true);
            }
        }

    }


    protected boolean printAlsoLSTStickers() {
        return false;
    }


    /**
     * Returns 1 unless the workstation prints container stickers, in which case the spinner value
     * is returned. The spinner exists only if that setting was already on when initialize ran.
     */
    public int getNumberOfColli() {
        int result = 1;
        if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
            result = sfNoOfColi.getIntValue();
        }
        return result;
    }

    public void setParentTable(GarmentDeliveryNoteAbstractTable table) {
        parentTable = table;
    }

    public boolean isRecordEmployee() {
        return recordEmployee;
    }

    /**
     * False when container recording is not allowed, because the checkbox is then never created.
     */
    public boolean isScanContainers() {
        return (cbScanContainer != null && cbScanContainer.isSelected());
    }

    public void setProcessingBusinessUnitID(long processingBusinessUnitID) {
        this.processingBusinessUnitID = processingBusinessUnitID;
    }

    public long getProcessingBusinessUnitID() {
        return processingBusinessUnitID;
    }

    protected boolean isUseDeliveryCalendar() {
        return useDeliveryCalendar;
    }
}
