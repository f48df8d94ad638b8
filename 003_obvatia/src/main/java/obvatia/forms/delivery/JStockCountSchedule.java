/*
 * Edits one stock count schedule belonging to the parent customer: code, description,
 * replenishment type, how delivery days are chosen, a grid of seven weekday rows, and tabs holding
 * consumption-point and mobile-device tables. jbInit calls initialize to build the controls and
 * then lays them out. mapObjectToScreen fills them from the schedule and parent customer, and
 * mapScreenToObject writes them back. validateObject asks the stock counting manager to check the
 * result. Listeners on the two radio groups and on each weekday's check boxes keep the visibility,
 * enabled state and defaults of the controls in step with each other. Every per-day array is
 * indexed 0 to 6, matching day IDs 1 to 7.
 */
package obvatia.forms.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDay;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.DayComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Screen for a StockCountSchedule; persistence calls go to the stock counting manager of
 * ProxyAppServer.
 */
public class JStockCountSchedule extends JABSPresentationObject {

    private ABSResourceBundle res;
    private JLabel lblCustomer;
    private JABSRedisplayField txtCustomer;
    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JABSFaddingLabel titleCountDay, titleDeliveryDay, titleOrderingDeadline, titleCompulsaryOrderDay;
    /**
     * Each of the per-day arrays holds seven controls, one per weekday, at index day ID minus one.
     */
    private JABSCheckBox[] cbCountDays;
    private JABSTimeField[] tfOrderingDeadline;
    private DayComboBox[] cmbDeliveryDay;
    private JABSCheckBox cbPackOnCountDay;
    /**
     * When one of these is selected, the row keeps its ordering deadline; otherwise
     * mapScreenToObject stores a null deadline.
     */
    private JABSCheckBox[] cbSetOrderingDeadlineNull;
    private JABSCheckBox[] cbCompulsoryOrderDay;
    protected JTabbedPane routeDetailsPanel;
    private ConsumptionPointScheduleTable consumptionPointTable;
    private StockCountScheduleDevicesTable mobileDevicesTable;
    private ABSGridBagPanel daysPanel;
    /**
     * Days read from the server and sorted, indexed like the control arrays; it stays null if
     * loading fails, and then the day texts fall back to defaultDayCodes.
     */
    Day[] days;
    private static String[] defaultDayCodes = {"MO", "TU", "WE", "TH", "FR", "SA", "SU", };
    private JLabel lblReplenishmentType;
    private ABSRBBtnGroup rbReplenishmentType;
    private JLabel lblDeliveryDayDetermination;
    private ABSRBBtnGroup rbDeliveryDayDetermination;

    /**
     * Read from the REPLENISHMENTCOMPULSORY setting; only when it is 1 does the
     * compulsory-order-day column appear in the days grid.
     */
    private int replenishmentCompulsory = 0;

    /**
     * A new screen starts on an empty schedule until one is loaded.
     */
    public JStockCountSchedule() {
        setCurrentObject(new StockCountSchedule());
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getStockCountingMgr().genericLoad(id, StockCountSchedule.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getStockCountingMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server returns the new ID, which is stored on the object so later store or remove
        // calls address the created row.
        po.setID(ProxyAppServer.getInstance().getStockCountingMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getStockCountingMgr().genericDelete(getCurrentObject().getID(),
                StockCountSchedule.class);
    }

    /**
     * Builds the day list again from the check boxes rather than editing the existing one, so
     * unchecked weekdays simply drop out of the schedule.
     */
    protected void mapScreenToObject(PersistentObject po) {
        StockCountSchedule scs = (StockCountSchedule) po;
        Customer cust = scs.getCustomer();
        scs.setCode(txtCode.getText());
        scs.setDescription(txtDescription.getText());
        scs.setPackOnCountDay(cbPackOnCountDay.isSelected());
        ArrayList all = new ArrayList();
        // Index i maps to day number i + 1; for example, a checked third box (i = 2) becomes day
        // 3.
        for (int i = 0; i < 7; i++) {
            if (cbCountDays[i].isSelected()) {
                StockCountScheduleDay scsd = new StockCountScheduleDay();
                Day day = new Day(i + 1);
                day.setDayNumber((byte) (i + 1));
                scsd.setDay(day);
                // With determination 0, the delivery day is the count day itself, and the combo is
                // ignored even if it still holds a value.
                if (rbDeliveryDayDetermination.getSelectedValue() == 0) {
                    scsd.setDeliveryDay(day);
                } else {
                    scsd.setDeliveryDay((Day) cmbDeliveryDay[i].getSelectedItem());
                }

                // A deadline is saved only when the row's deadline check box is ticked; otherwise
                // it is saved as null.
                scsd.setOrderingDeadline(
                        cbSetOrderingDeadlineNull[i].isSelected() ? tfOrderingDeadline[i].getTime() : null);

                // Stored as 1 or 0 rather than a boolean. The box exists even when its column is
                // hidden, and then it stays unselected and yields 0.
                scsd.setCompulsoryorderday(cbCompulsoryOrderDay[i].isSelected() ? 1 : 0);

                all.add(scsd);

            }
        }
        // The whole day list is replaced, and the distribution and device lists are taken straight
        // from the two tables' data arrays.
        scs.setAllStockCountScheduleDays(all);
        scs.setAllStockCountScheduleDist(consumptionPointTable.getTableModel().getDataArray());
        scs.setAllStockCountScheduleDevices(mobileDevicesTable.getTableModel().getDataArray());
        scs.setReplenishmentType(rbReplenishmentType.getSelectedValue());
        scs.setDeliveryDayDetermination(rbDeliveryDayDetermination.getSelectedValue());
    }

    /**
     * Copies the parent customer onto the schedule first, so the customer link also holds for a
     * new schedule.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        StockCountSchedule scs = (StockCountSchedule) po;
        Customer cust = (Customer) getParentObject();
        scs.setCustomer(cust);
        int custAllocationMethod = 0;
        if (cust != null) {
            txtCustomer.setText(String.valueOf(cust.getNumber()), cust.getName());
            // Delivery-day combos are filled only when there is a customer; without one they keep
            // whatever they held before.
            populateDaysComboBoxes(cust.getID());
            custAllocationMethod = cust.getAllocationMethod();
        } else {
            txtCustomer.setText(null);
        }
        txtCustomer.setEnabled(false);
        txtCode.setText(scs.getCode());
        txtDescription.setText(scs.getDescription());
        // Set before the loop because the loop reads this value to show or hide each delivery-day
        // combo.
        rbDeliveryDayDetermination.setSelectedValue(scs.getDeliveryDayDetermination());
        // Clears every row to unchecked, with a 12:00 default deadline, so days left over from a
        // previously shown schedule do not remain.
        for (int i = 0; i < 7; i++) {
            cbCountDays[i].setSelected(false);
            Day day = new Day(i + 1);
            if (rbDeliveryDayDetermination.getSelectedValue() == 0) {
                cmbDeliveryDay[i].setVisible(false);
            } else {
                cmbDeliveryDay[i].setVisible(true);
            }
            cbSetOrderingDeadlineNull[i].setSelected(false);
            cbCompulsoryOrderDay[i].setSelected(false);
            tfOrderingDeadline[i].setTime(new Time(12, 0, 0));
        }
        if (scs.getAllStockCountScheduleDays() != null) {
            Iterator it = scs.getAllStockCountScheduleDays().iterator();
            while (it.hasNext()) {
                StockCountScheduleDay scsd = (StockCountScheduleDay) it.next();
                // The day ID minus one gives the row; for example, day ID 5 fills index 4. The
                // count box is selected before the deadline box, so the row's controls are already
                // enabled through actionCountDaySelected when the deadline box's listener checks
                // isEnabled.
                cbCountDays[(int) scsd.getDay().getID() - 1].setSelected(true);
                cbSetOrderingDeadlineNull[(int) scsd.getDay().getID() - 1]
                        .setSelected(scsd.getOrderingDeadline() != null);
                tfOrderingDeadline[(int) scsd.getDay().getID() - 1].setTime(
                        scsd.getOrderingDeadline() != null ? scsd.getOrderingDeadline() : new Time(12, 0, 0));
                // The stored delivery day is shown only in manual mode (1); in mode 0 the combos
                // are hidden.
                if (rbDeliveryDayDetermination.getSelectedValue() == 1) {
                    cmbDeliveryDay[(int) scsd.getDay().getID() - 1].setSelectedItem(scsd.getDeliveryDay());
                }
                cbCompulsoryOrderDay[(int) scsd.getDay().getID() - 1].setSelected(scsd.getCompulsoryorderday() == 1);
            }
        }
        cbPackOnCountDay.setSelected(scs.isPackOnCountDay());
        consumptionPointTable.populate(scs.getAllStockCountScheduleDist());
        mobileDevicesTable.populate(scs.getAllStockCountScheduleDevices());

        // Allocation method 0 hides the replenishment-type choice. With no customer, the previous
        // visibility is left as it is.
        if (cust != null && cust.getAllocationMethod() == 0) {
            lblReplenishmentType.setVisible(false);
            rbReplenishmentType.getRBButton(0).setVisible(false);
            rbReplenishmentType.getRBButton(1).setVisible(false);
        } else if (cust != null) {
            lblReplenishmentType.setVisible(true);
            rbReplenishmentType.getRBButton(0).setVisible(true);
            rbReplenishmentType.getRBButton(1).setVisible(true);
        }
        rbReplenishmentType.setSelectedValue(scs.getReplenishmentType());
        // Run last, because it reads the replenishment type just selected and may override the
        // delivery-day determination and the pack-on-count-day box.
        checkIfDeliveryDayIsEnabled();
    }

    protected void initialize() {
        try {
            // Failures are reported through ExceptionHandler, and the value stays 0, which hides
            // the compulsory column.
            replenishmentCompulsory = ProxyAppServer.getInstance().getIntegerSettingValue("REPLENISHMENTCOMPULSORY");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        // Days are loaded once per screen instance; later calls reuse the array.
        if (days == null) {
            try {
                ArrayList dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
                Collections.sort(dbdays);
                Iterator it = dbdays.iterator();
                int index = 0;
                // The array is created only after genericGetAll returns, so a failed load leaves
                // days null rather than empty.
                days = new Day[7];
                while (it.hasNext()) {
                    days[index] = (Day) it.next();
                    index++;
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
        res = ABSResourceBundle.getBundle("StockCountSchedule_Res");
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);
        lblCode = new JLabel();
        lblCode.setText(res.getString("lblCode_Text"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setNoOfChars(6);
        txtCode.setUppercase(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblCode.setLabelFor(txtCode);
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription_Text"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(30);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDescription.setLabelFor(txtDescription);
        titleCountDay = new JABSFaddingLabel();
        titleCountDay.setText(res.getString("titleCountDay"));
        Dimension size = titleCountDay.getPreferredSize();
        size.setSize(ABSGridBagPanel.SHORT_FIELD.getWidth(), size.getHeight());
        titleCountDay.setPreferredSize(size);
        titleOrderingDeadline = new JABSFaddingLabel();
        titleOrderingDeadline.setText(res.getString("titleOrderingDeadline"));
        titleCompulsaryOrderDay = new JABSFaddingLabel();
        titleCompulsaryOrderDay.setText(res.getString("titleCompulsoryOrderDay"));
        titleDeliveryDay = new JABSFaddingLabel();
        titleDeliveryDay.setText(res.getString("titleReallocateDay"));
        cbCountDays = new JABSCheckBox[7];
        cbSetOrderingDeadlineNull = new JABSCheckBox[7];
        cmbDeliveryDay = new DayComboBox[7];
        tfOrderingDeadline = new JABSTimeField[7];
        cbCompulsoryOrderDay = new JABSCheckBox[7];
        for (int i = 0; i < 7; i++) {
            cbCountDays[i] = new JABSCheckBox();
            DescriptionObject dObj = days == null ? null : days[i].getCode(ABSSettings.getCurrentLanguage());
            // Falls back to a fixed two-letter code when the day has no description in the current
            // language, or when the days could not be loaded.
            String text = dObj == null ? defaultDayCodes[i] : dObj.getDescription();
            cbCountDays[i].setText(text);
            // A final copy of the loop index lets each listener act on its own row.
            final int j = i;
            cbCountDays[i].addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent ie) {
                    actionCountDaySelected(j);
                }
            }
            );
            cmbDeliveryDay[i] = DayComboBox.createComboBox();
            cmbDeliveryDay[i].setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            // The accessible name combines the delivery-day label with the localized day text, so
            // screen readers can tell the seven combos apart.
            cmbDeliveryDay[i].getAccessibleContext().setAccessibleName(res.getString("lblDeliveryDay") + " " + text);
            tfOrderingDeadline[i] = new JABSTimeField();
            tfOrderingDeadline[i].setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
            tfOrderingDeadline[i].setFormat("HH:mm");
            tfOrderingDeadline[i].setStepMinute(1);
            // The index is appended so each of the seven time fields gets a distinct name.
            tfOrderingDeadline[i].setName(res.getString("titleOrderingDeadline") + i);
            cbCompulsoryOrderDay[i] = new JABSCheckBox();
        }
        for (int i = 0; i < 7; i++) {
            cbSetOrderingDeadlineNull[i] = new JABSCheckBox();
            final int j = i;
            cbSetOrderingDeadlineNull[i].addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent ie) {
                    // The time field is editable only while its deadline box is both selected and
                    // enabled, so disabling a row also locks its deadline.
                    tfOrderingDeadline[j].setEnabled(cbSetOrderingDeadlineNull[j].isSelected()
	                                && cbSetOrderingDeadlineNull[j].isEnabled());
                }
            }
            );

        }
        cbPackOnCountDay = new JABSCheckBox();
        cbPackOnCountDay.setText(res.getString("cbPackOnCountDay_Text"));
        daysPanel = new ABSGridBagPanel();
        // Row 1 holds the column titles; the ordering-deadline title spans two columns to cover
        // both the check box and the time field.
        daysPanel.addFilledComponent(titleCountDay, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
        daysPanel.addFilledComponent(titleOrderingDeadline, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
        daysPanel.addFilledComponent(titleDeliveryDay, 1, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        if (replenishmentCompulsory == 1) {
            daysPanel.addFilledComponent(titleCompulsaryOrderDay, 1, 5, 1, 1, GridBagConstraints.HORIZONTAL);
        }
        // Each weekday takes the row after the titles (2 + i), and the pack-on-count-day box goes
        // in row 9, below the seventh day.
        for (int i = 0; i < 7; i++) {
            daysPanel.addComponent(cbCountDays[i], 2 + i, 1);
            daysPanel.addComponent(cbSetOrderingDeadlineNull[i], 2 + i, 2);
            daysPanel.addComponent(tfOrderingDeadline[i], 2 + i, 3);
            daysPanel.addComponent(cmbDeliveryDay[i], 2 + i, 4);
            // The compulsory check boxes are created for every day but added only when the setting
            // is 1.
            if (replenishmentCompulsory == 1) {
                daysPanel.addComponent(cbCompulsoryOrderDay[i], 2 + i, 5);
            }
        }
        daysPanel.addComponent(cbPackOnCountDay, 9, 1);

        consumptionPointTable = new ConsumptionPointScheduleTable(this);
        consumptionPointTable.setPreferredSize(new Dimension(600, 150));
        mobileDevicesTable = new StockCountScheduleDevicesTable(this);
        mobileDevicesTable.setPreferredSize(new Dimension(300, 150));

        // The radio models read res in their constructors, so they can only be built after the
        // bundle is loaded above.
        lblReplenishmentType = new JLabel(res.getString("lblReplenishmentType"));
        rbReplenishmentType = new ReplenishmentTypeRBBtnGroup().createABSRBBtnGroup();
        // The default is selected before the listener is attached, so no handler runs while the
        // other controls are still missing.
        rbReplenishmentType.setSelectedValue(0);
        rbReplenishmentType.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A change of replenishment type updates the delivery-day section, the pack box
                // and the first column's title; in mode 1 it also resets which days are checked.
                checkIfDeliveryDayIsEnabled();
                setDaySectionLabelText();
            }
        });
        lblDeliveryDayDetermination = new JLabel(res.getString("lblDeliveryDayDetermination"));
        rbDeliveryDayDetermination = new DeliveryDayRBBtnGroup().createABSRBBtnGroup();
        rbDeliveryDayDetermination.setSelectedValue(0);
        rbDeliveryDayDetermination.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                checkDeliveryDaysVisible();
            }
        });

    }

    @Override
    protected void jbInit() {
        // All controls must exist before the panels below can place them.
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCustomer, 1, 1);
        panel.addFilledComponent(txtCustomer, 1, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblCode, 2, 1);
        panel.addFilledComponent(txtCode, 2, 2, 2, 1, GridBagConstraints.NONE);
        panel.addComponent(lblDescription, 3, 1);
        panel.addFilledComponent(txtDescription, 3, 2, 5, 1, GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblReplenishmentType, 4, 1);
        panel.addComponent(rbReplenishmentType.getRBButton(0), 4, 2);
        panel.addComponent(rbReplenishmentType.getRBButton(1), 4, 3);
        panel.addComponent(lblDeliveryDayDetermination, 5, 1);
        panel.addComponent(rbDeliveryDayDetermination.getRBButton(0), 5, 2);
        panel.addComponent(rbDeliveryDayDetermination.getRBButton(1), 5, 3);

        routeDetailsPanel = new JTabbedPane();
        JPanel panel1 = new JPanel(new BorderLayout());
        JPanel panel2 = new JPanel(new BorderLayout());
        panel1.add(panel2, BorderLayout.NORTH);
        panel2.add(daysPanel, BorderLayout.WEST);
        routeDetailsPanel.addTab(res.getString("Days"), panel1);
        routeDetailsPanel.addTab(res.getString("titleConsumptionPoints"), consumptionPointTable);
        routeDetailsPanel.addTab(res.getString("titleMobileDevices"), mobileDevicesTable);
        // The tabbed pane sits at row 7 and spans four columns and two rows, filling both
        // directions so the tables can grow.
        panel.addFilledComponent(routeDetailsPanel, 7, 1, 4, 2, GridBagConstraints.BOTH);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

    }

    /**
     * Succeeds at once when no day is checked or no consumption point is assigned; only otherwise
     * does it ask the server.
     */
    @Override
    protected boolean validateObject() {
        boolean ok = super.validateObject();
        if (!ok) {
            return false;
        }
        StockCountSchedule scs = (StockCountSchedule) getCurrentObject();
        long scsID = scs.getID();
        // Each checked day is sent as a new Day carrying the description for the current language,
        // taken from the loaded days.
        ArrayList<Day> checkedDays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if (cbCountDays[i].isSelected()) {
                Day d = new Day(i + 1);
                DescriptionObject dObj = days[i].getCode(ABSSettings.getCurrentLanguage());
                d.addCode(dObj);
                checkedDays.add(d);
            }
        }
        if (checkedDays.size() == 0) {
            return true;
        }
        ArrayList<StockCountScheduleDist> selectedDepartments = scs.getAllStockCountScheduleDist();
        if ((selectedDepartments == null) || (selectedDepartments.size() == 0)) {
            return true;
        }

        String msgError = "";
        // con modo = insert debo verificar si puedo hacer un insert
        if (getMode() == 1 || getMode() == 4) {
            // In modes 1 and 4 the ID is sent as -1, so the server does not exclude the schedule
            // itself from its check.
            scsID = -1;
        }
        try {
            msgError = ProxyAppServer.getInstance().getStockCountingMgr().validateStockCountSchedule(checkedDays, selectedDepartments, scs,
                    scsID, ABSSettings.getCurrentLanguage(), Locale.getDefault());
        } catch (ServerArchipelException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;

        }
        // A non-empty message from the server is shown as a warning and blocks the save; focus
        // moves to the consumption-point table both before and after the dialog.
        if (!msgError.equals("")) {
            consumptionPointTable.requestFocus();
            JOptionPane.showMessageDialog(this, msgError, res.getString("msgError"), JOptionPane.WARNING_MESSAGE);
            consumptionPointTable.requestFocus();
            return false;

        }
        return true;
    }

    /**
     * Merges the customer's delivery days from the calls with arguments 2 and 1, drops those of
     * delivery type 'P', sorts them, and gives the same list to all seven combos.
     */
    private void populateDaysComboBoxes(long customer_id) {

        ArrayList all = null;
        try {
            all = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(customer_id, 2);
            ArrayList all2 = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryDaysPerCustomer(customer_id, 1);
            if (all2 != null) {
                if (all == null) {
                    all = new ArrayList();
                }
                Iterator it = all2.iterator();
                while (it.hasNext()) {
                    Day day = (Day) it.next();
                    // contains relies on equals, so a day returned by both calls is kept only
                    // once, in the position it has in the first list.
                    if (!all.contains(day)) {
                        all.add(day);
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        ArrayList customerDays = new ArrayList();

        if (all != null) {
            Iterator it = all.iterator();
            while (it.hasNext()) {
                DeliveryDay d = (DeliveryDay) it.next();
                if (d.getDeliveryType() != 'P') {
                    customerDays.add(d);
                }
            }
        }

        Collections.sort(customerDays);
        for (int i = 0; i < 7; i++) {
            cmbDeliveryDay[i].populate(customerDays);
        }
    }

    /**
     * Radio model with value 0 and value 1. The value 0 shows the Count day title and, in mode 1,
     * unchecks all days; the value 1 switches to the allocation-day title.
     */
    public class ReplenishmentTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ReplenishmentTypeRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("ReplenishmentType0");
            optionValues[1] = 1;
            optionText[1] = res.getString("ReplenishmentType1");
        }
    }

    /**
     * Radio model for delivery-day determination: 0 takes the count day itself, and 1 uses the
     * per-day combo.
     */
    public class DeliveryDayRBBtnGroup extends ABSRBBtnGroupModel {

        DeliveryDayRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("DeliveryDayDetermination0");
            optionValues[1] = 1;
            optionText[1] = res.getString("DeliveryDayDetermination1");
        }
    }

    private class MyCBListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent ie) {
        }

    }

    /**
     * Runs on each state change of a count-day box. A row counts as active only when its box is
     * both selected and enabled; otherwise its combo is cleared and its deadline and compulsory
     * boxes are unchecked and disabled.
     */
    private void actionCountDaySelected(int j) {
        final boolean b = cbCountDays[j].isSelected() && cbCountDays[j].isEnabled();
        cmbDeliveryDay[j].setEnabled(b);
        // The combo is mandatory only when it is active and visible, so the hidden combos of mode
        // 0 never block validation.
        cmbDeliveryDay[j].setNotNull(b && cmbDeliveryDay[j].isVisible());
        if (!b) {
            cmbDeliveryDay[j].setSelectedItem(null);
        }
        if (b) {
            // A newly activated row defaults its delivery day to its own weekday, and to the first
            // entry when the customer's list lacks that day; an existing selection is kept.
            if (cmbDeliveryDay[j].getSelectedItem() == null) {
                cmbDeliveryDay[j].setSelectedItem(days[j]);
                if (cmbDeliveryDay[j].getSelectedItem() == null) {
                    cmbDeliveryDay[j].setSelectedIndex(0);
                }
            }
        }
        cbSetOrderingDeadlineNull[j].setEnabled(b);
        cbCompulsoryOrderDay[j].setEnabled(b);
        if (!b) {
            cbSetOrderingDeadlineNull[j].setSelected(false);
            cbCompulsoryOrderDay[j].setSelected(false);
        }
        // Re-syncs the time field, since unchecking the deadline box above may not pass through
        // its own listener when the box is already disabled.
        tfOrderingDeadline[j].setEnabled(cbSetOrderingDeadlineNull[j].isSelected());
    }

    /**
     * Replenishment type 1 together with customer allocation method 2 forces determination 0 and
     * hides that choice; any other combination shows it again.
     */
    private void checkIfDeliveryDayIsEnabled() {
        if (rbReplenishmentType != null && rbReplenishmentType.getSelectedValue() == 1
                && getParentObject() != null && ((Customer) getParentObject()).getAllocationMethod() == 2) {
            rbDeliveryDayDetermination.setSelectedValue(0);
            lblDeliveryDayDetermination.setVisible(false);
            rbDeliveryDayDetermination.getRBButton(0).setVisible(false);
            rbDeliveryDayDetermination.getRBButton(1).setVisible(false);
        } else {
            lblDeliveryDayDetermination.setVisible(true);
            rbDeliveryDayDetermination.getRBButton(0).setVisible(true);
            rbDeliveryDayDetermination.getRBButton(1).setVisible(true);
        }
        // The pack-on-count-day box is shown for type 0 or for the same type 1 with allocation
        // method 2 case, and hidden otherwise. Only in mode 1 is its value also set, to match the
        // visibility.
        if (rbReplenishmentType.getSelectedValue() == 0
                || (rbReplenishmentType.getSelectedValue() == 1 && getParentObject() != null
                && ((Customer) getParentObject()).getAllocationMethod() == 2)) {
            cbPackOnCountDay.setVisible(true);
            if (getMode() == 1) {
                cbPackOnCountDay.setSelected(true);
            }
        } else {
            cbPackOnCountDay.setVisible(false);
            if (getMode() == 1) {
                cbPackOnCountDay.setSelected(false);
            }
        }
    }

    private void setDaySectionLabelText() {
        if (rbReplenishmentType.getSelectedValue() == 0) {
            titleCountDay.setText(res.getString("titleCountDay"));
        } else {
            titleCountDay.setText(res.getString("titleAllocationDay"));
        }

        // Only in mode 1 does a type change reset the days: type 1 checks all seven and type 0
        // clears them. In other modes, the stored days are left alone.
        if (getMode() == 1) {
            for (JABSCheckBox cbBox : cbCountDays) {
                cbBox.setSelected(rbReplenishmentType.getSelectedValue() != 0);
            }
        }

    }

    /**
     * In mode 0 the combos are hidden and each is set to its own weekday, falling back to the
     * first day when that day is not in the list. In mode 1 they are shown, and disabled ones are
     * cleared.
     */
    private void checkDeliveryDaysVisible() {
        boolean isManually = rbDeliveryDayDetermination.getSelectedValue() == 1;
        titleDeliveryDay.setVisible(isManually);
        int i = 0;
        for (DayComboBox combo : cmbDeliveryDay) {
            combo.setVisible(isManually);
            if (!isManually) {
                combo.setSelectedItem(days[i]);
                if (combo.getSelectedItem() == null) {
                    combo.setSelectedItem(days[0]);
                }
                // The index advances only in mode 0, the only branch that reads it.
                i++;
            } else {
                if (!combo.isEnabled()) {
                    combo.setSelectedNullItem();
                }
            }
        }

    }
}
