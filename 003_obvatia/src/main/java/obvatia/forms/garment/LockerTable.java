/*
 * Shows the lockers of one customer in a table, optionally narrowed to a delivery point, and
 * drives the toolbar actions on them. A caller sets the customer and then calls
 * actionAfterSelectingCustomer, which refreshes the delivery point combo box and runs
 * actionAfterSelectingDeliveryPoint; that stores the chosen point, reloads the rows through
 * populate and getCollection, which queries the garment manager, and then refreshes the toolbar.
 * Button states are worked out in enableSomeButtons from the customer type, the access level, the
 * locker management flag and the selected row's status. The customer and delivery point held here
 * are also passed into the locker dialogs.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.models.garment.LockerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.StringOrNumberCellRenderer;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel whose rows come from getCollection and whose filter state is the customer and
 * deliveryPoint fields; it listens to its own row selection so button states follow the selected
 * row.
 */
public class LockerTable extends JABSTablePanel implements ListSelectionListener {

    private transient ABSResourceBundle res;
    private transient ABSResourceBundle res2;
    /**
     * Starts true so only the first access level passed to setAccessLevel is remembered in
     * saveAccesLevel; populate uses that value to restore the level when no customer is set.
     */
    private boolean settingAccesLevelFirstTime = true;
    private int saveAccesLevel;
    private JABSButton btnCopyBank;
    private Customer customer;
    /**
     * At most one copy dialog and one multiple create dialog are kept; opening a new one destroys
     * and disposes the previous one.
     */
    private CopyBankLockerDialog dialog;
    private MultipleCreateDialog multipleCreateDialog;
    /**
     * Shows the customer's locker management flag and is never enabled by the user; its selected
     * state gates most toolbar actions and the opening of dialogs on existing rows.
     */
    private JABSCheckBox cbLockerManagement;
    private JABSButton btnMakeAvailable;
    private JABSButton btnMultipleCreate;

    private Date my128BirthDay = HelperTools.doubleToSQLDate(20991231); // far-future date, compared against the wearer's inactive date
    private DeliveryPointComboBox cmbDeliveryPoint;
    private JLabel lblDeliveryPoint;
    /**
     * Delivery point currently used as filter and passed to child dialogs; null when the combo box
     * has no selection or filtering is switched off.
     */
    private DeliveryPoint deliveryPoint;
    private JCheckBox cbDeliveryPoint;
    private JLabel lblMainCustomerDeliveryPoint;
    private JABSRedisplayField txtMainCustomerDeliveryPoint;
    /**
     * Set once readSystemSettings has run, so the settings behind the three flags below are
     * fetched from the server only once per panel.
     */
    private boolean settingsRead;
    private boolean hasLockerSortGroups;
    private boolean allowCustLockerSharing;
    private boolean disableLockerBanksSS;

    public LockerTable() {
        super(false, 111, false, true, true, true);
        // res has no field initializer, so it is not reset after super() returns; it must already
        // have been loaded through createHeaderPanel or getButtonsToolBarSpecial, the only places
        // in this class that assign it, before this title lookup.
        setTitle(res.getString("titleBanks_Lockers"));
        table.getSelectionModel().addListSelectionListener(this);
        loadAllColumnsNoMatterVisibleOnes(true);
        setOneFaddingLabel();
    }

    @Override
    public ArrayList getHeaderForPrint() {
        // Builds two print header rows, customer then delivery point, each with a label, a code
        // and a name; an unset customer or delivery point prints empty strings instead of failing.
        ArrayList header = new ArrayList();

        header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), customer == null ? "" : "" + customer.getNumber(), customer == null ? "" : customer.getName()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDeliveryPoint_Text"), deliveryPoint == null ? "" : deliveryPoint.getCode(), deliveryPoint == null ? "" : deliveryPoint.getDescription()));
        return header;
    }

    /**
     * Loads the lockers of the current customer, filtered by the selected delivery point
     *
     * @return the lockers, or null when there is nothing to load
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) {
        // Without a customer nothing is loaded; returning null leaves it to the base panel to
        // handle an empty result.
        if (customer == null) {
            return null;
        }

        Collection data = null;

        try {
            long custelemcompgr_ID = customer.getID();

            if (conditions == null) {
                conditions = new SelectionCriteria();
            }

            // Each condition is added with delete-previous semantics, so criteria reused across
            // calls never carry a stale customer or delivery point filter.
            conditions.addConditionWithDeletePrevious("customer_id", 1, custelemcompgr_ID, 9);
            long deliveryPointId = -1L;
            if (customer.getMainCustomerType() == 3) { // sub customer
                if (deliveryPoint == null) { // a delivery point is mandatory here
                    return null;
                }
                // A sub customer's delivery point may point to a main customer's delivery point;
                // in that case both the delivery point and the customer filter are replaced by the
                // main customer's, so the lockers shown belong to the main customer.
                if (deliveryPoint.getMainCustomerDeliveryPoint() == null) {
                    deliveryPointId = deliveryPoint.getID();
                } else { // main customer delivery point
                    deliveryPointId = deliveryPoint.getMainCustomerDeliveryPoint().getID();
                    long mainCustomerId = deliveryPoint.getMainCustomerDeliveryPoint().getCustomer().getID();
                    conditions.addConditionWithDeletePrevious("customer_id", 1, mainCustomerId, 9);
                }
            } else { // normal customer
                deliveryPointId = deliveryPoint == null ? -1L : deliveryPoint.getID(); // without a delivery point all lockers of the customer are shown
            }
            // Ids of zero or less mean no filter; any delivery point condition left over from an
            // earlier call is removed so all lockers of the customer come back.
            if (deliveryPointId > 0) {
                conditions.addConditionWithDeletePrevious("deliveryPoint", 1, deliveryPointId, 9);
            } else { // delete previous value
                SelectionCriteria.ConditionObject co = conditions.getConditionForField("deliveryPoint");
                if (co != null) {
                    conditions.removeCondition(co);
                }
            }
            conditions.addConditionWithDeletePrevious("doNotLoadAllEmployments", 1, Boolean.TRUE, 9);
            // If this call or any step above throws, the handler reports it and data stays null,
            // so the method then returns null just as for a missing customer.
            data = ProxyAppServer.getInstance().getGarmentMgr().getDetailsAllLockers(conditions);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        return data;
    }

    @Override
    public void setAccessLevel(int accessLevel) {
        super.setAccessLevel(accessLevel);
        // Only the first call is saved; later calls still change the live access level but not the
        // saved one.
        if (settingAccesLevelFirstTime) {
            saveAccesLevel = accessLevel;
            settingAccesLevelFirstTime = false;
        }
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().deleteLocker(id);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets the current customer and delivery point at creation so a new or edited
        // locker is tied to the same filter the table shows.
        LockerDialog dlg = new LockerDialog(getAccessLevel(), tableModel);
        setCustomerInChildDialog((JLocker) dlg.getPresentationObject());
        return dlg;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new LockerTableModel();
    }

    protected void actionCopyBank() {
        // Reads the selected row; the row list holds the locker id at index 0 and the bank at
        // index 1, which are all the copy dialog is given here. The copy button is enabled only
        // while a row is selected.
        int row = table.convertViewRowToModelRow(table.getSelectedRow());
        ArrayList obj = (ArrayList) tableModel.getObjectAt(row);
        Locker locker = new Locker(((Long) obj.get(0)));
        locker.setBank(((String) obj.get(1)));

        // Any earlier copy dialog is destroyed and disposed first so only one is open and its
        // resources are released.
        if (dialog != null) {
            dialog.actionDestroy();
            dialog.dispose();
        }

        dialog = new CopyBankLockerDialog(getParentFrame(), locker, customer, this);
        dialog.setVisible(true);
    }

    protected void actionMakeAvailable() {
        int row = table.convertViewRowToModelRow(table.getSelectedRow());
        ArrayList obj = (ArrayList) tableModel.getObjectAt(row);
        Locker locker = new Locker(((Long) obj.get(0)));

        try {
            // Frees the locker on the server and reloads the table so the new status and button
            // states show at once; a failure is shown in a dialog and the table is left unchanged.
            ProxyAppServer.getInstance().getGarmentMgr().setLockerToFree(locker.getID());
            populate();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, " ");
        }
    }

    protected void actionMultipleCreate() {
        // The multiple create dialog is built with the current customer and delivery point; the
        // add logic only enables this button when a delivery point is set.
        if (multipleCreateDialog != null) {
            multipleCreateDialog.actionDestroy();
            multipleCreateDialog.dispose();
        }

        multipleCreateDialog = new MultipleCreateDialog(getParentFrame(), customer, deliveryPoint);
        multipleCreateDialog.setVisible(true);
        multipleCreateDialog.setParentTable(this);
    }

    @Override
    protected void createHeaderPanel() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("Locker_Res");
        }
        headerPanel = new JPanel(new BorderLayout());
        ABSGridBagPanel panel = new ABSGridBagPanel();

        // Overriding setEnabled to always pass false keeps this checkbox read-only even when the
        // base panel enables components in bulk.
        cbLockerManagement = new JABSCheckBox() {

            @Override
            public void setEnabled(boolean b) {
                super.setEnabled(false);
            }
        };
        cbLockerManagement.setText(res.getString("cbLockerManagement"));
        cbLockerManagement.setEnabled(false);

        cbDeliveryPoint = new JCheckBox();
        // Unchecking clears the combo box and the stored point and reloads every locker of the
        // customer; checking refills the combo box for the customer, after which a selection runs
        // actionAfterSelectingDeliveryPoint.
        cbDeliveryPoint.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                cmbDeliveryPoint.setEnabled(cbDeliveryPoint.isSelected());
                if (!cbDeliveryPoint.isSelected()) {
                    cmbDeliveryPoint.removeAllItems();
                    deliveryPoint = null;
                    setParentObject(deliveryPoint);
                    populate(customer, false);
                } else {
                    if (customer != null) {
                        cmbDeliveryPoint.refresh(customer.getID(), true);
                    }
                }
            }
        }
        );

        // A programmatic setSelected fires no ActionEvent, so the listener above does not run here
        // while cmbDeliveryPoint is still null.
        cbDeliveryPoint.setSelected(true);

        lblDeliveryPoint = new JLabel();
        lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));

        cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
        cmbDeliveryPoint.setEnabled(cbDeliveryPoint.isSelected());
        cmbDeliveryPoint.setPreferredSize(panel.MEDIUM_2_FIELD);
        // both a selection and leaving the editor trigger the same action
        cmbDeliveryPoint.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionAfterSelectingDeliveryPoint();
            }
        });
        // The duplicate guard in actionAfterSelectingDeliveryPoint stops the action listener and
        // the focus loss from loading the same delivery point twice.
        cmbDeliveryPoint.getEditor().getEditorComponent().addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                actionAfterSelectingDeliveryPoint();
            }
        });

        lblMainCustomerDeliveryPoint = new JLabel();
        lblMainCustomerDeliveryPoint.setText(res.getString("lblMainDeliveryPoint_Text"));

        txtMainCustomerDeliveryPoint = new JABSRedisplayField();
        txtMainCustomerDeliveryPoint.setPreferredSize(panel.MEDIUM_FIELD);
        lblMainCustomerDeliveryPoint.setLabelFor(txtMainCustomerDeliveryPoint);

        // All header components go in row 1, one per column from left to right in the order they
        // are added.
        int col = 1;
        panel.addComponent(cbDeliveryPoint, 1, col++);
        panel.addComponent(lblDeliveryPoint, 1, col++);
        panel.addComponent(cmbDeliveryPoint, 1, col++);
        panel.addComponent(cbLockerManagement, 1, col++);
        panel.addComponent(lblMainCustomerDeliveryPoint, 1, col++);
        panel.addComponent(txtMainCustomerDeliveryPoint, 1, col++);

        headerPanel.add(panel, BorderLayout.WEST);
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // The bundle is loaded here unconditionally, so it is available both to these buttons and
        // to the constructor's title lookup.
        res = ABSResourceBundle.getBundle("Locker_Res");

        ArrayList listToolBar = new ArrayList();
        btnCopyBank = new JABSButton(true);
        btnCopyBank.setText(res.getString("btnCopyBank_Text"));
        btnCopyBank.setTABTraverseable(false);
        btnCopyBank.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
        btnCopyBank.setToolTipText(res.getString("btnCopyBank_ToolTipText"));
        btnCopyBank.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionCopyBank();
            }
        });

        btnMakeAvailable = new JABSButton(true);
        btnMakeAvailable.setText(res.getString("btnMakeAvailable"));
        btnMakeAvailable.setTABTraverseable(false);
        btnMakeAvailable.setToolTipText(res.getString("btnMakeAvailable_ToolTipText"));
        btnMakeAvailable.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionMakeAvailable();
            }
        });

        btnMultipleCreate = new JABSButton(true);
        btnMultipleCreate.setText(res.getString("btnMultipleCreate_Text"));
        btnMultipleCreate.setTABTraverseable(false);
        btnMultipleCreate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/multipleCreate.png"));
        btnMultipleCreate.setToolTipText(res.getString("btnMultipleCreate_ToolTipText"));
        btnMultipleCreate.addActionListener(ev -> actionMultipleCreate());
        // The order of this list is the order the three extra buttons get in the toolbar.
        listToolBar.add(btnCopyBank);
        listToolBar.add(btnMakeAvailable);
        listToolBar.add(btnMultipleCreate);
        return listToolBar;
    }

    /**
     * Creates the TableColumnModel of this table
     *
     * @return The TableColumnModel for this table
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Only these six model columns are placed in the view; model index 10 comes sixth, right
        // after index 4, and the widths are in pixels.
        DefaultTableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 89));
        tcm.addColumn(new TableColumn(3, 137));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(10, 120));
        return tcm;
    }

    @Override
    protected void configureTable() {
        // Settings are read before the renderers are set so the column visibility flags used by
        // isColumnSuposeToShow hold their server values rather than their false defaults.
        readSystemSettings();
        // these columns may hold either numbers or alphanumeric values
        table.setCellRenderer(3, new StringOrNumberCellRenderer());
        table.setCellRenderer(11, new StringOrNumberCellRenderer());
        ((LockerTableModel) getTableModel()).setTable(table);
    }

    public void forceRefreshDeliveryPointComboBox() {
        if (customer == null) {
            return;
        }
        // Resetting the guard to -2 makes the call at the end reload the table even when the same
        // delivery point is selected again.
        prevDeliveryPointIdAction = -2;
        // The selected point is kept and set back after the reload, so the user's choice survives
        // a refresh of the list.
        DeliveryPoint dp = (DeliveryPoint) cmbDeliveryPoint.getSelectedItem();
        cmbDeliveryPoint.refresh(-1); //empty collection
        cmbDeliveryPoint.refresh(customer.getID()); //start with empty collection and then make a new search to do not have the older data in collection from some other customer
        cmbDeliveryPoint.setSelectedItem(dp);
        actionAfterSelectingDeliveryPoint();
    }

    public void actionAfterSelectingCustomer() {
        boolean mainDeliveryPointVisibile = false;
        // Reset so the delivery point action below always reloads for the new customer, even if
        // its point id matches the last one loaded.
        prevDeliveryPointIdAction = -2;
        if (customer != null) {
            // The main customer delivery point field is shown only for a sub customer with locker
            // management.
            mainDeliveryPointVisibile = customer.getMainCustomerType() == 3
                    && customer.isLockerManagement();
            cbLockerManagement.setSelected(customer.isLockerManagement());
            if (cbDeliveryPoint.isSelected()) {
                cmbDeliveryPoint.refresh(customer.getID(), true);
                actionAfterSelectingDeliveryPoint();
            } else {
                actionAfterSelectingDeliveryPoint();
            }
        } else {
            // With no customer only the combo box is emptied; the rows and toolbar are not
            // reloaded here.
            cmbDeliveryPoint.removeAllItems();
        }
        lblMainCustomerDeliveryPoint.setVisible(mainDeliveryPointVisibile);
        txtMainCustomerDeliveryPoint.setVisible(mainDeliveryPointVisibile);
    }

    /**
     * Id of the last delivery point the table was loaded for; -1 means loaded without a delivery
     * point and -2 never matches, so it forces the next load.
     */
    private long prevDeliveryPointIdAction = -2;

    protected void actionAfterSelectingDeliveryPoint() {
        deliveryPoint = (DeliveryPoint) cmbDeliveryPoint.getSelectedItem();
        // With filtering on and nothing chosen yet, the method stops early and the table keeps its
        // current rows.
        if (cbDeliveryPoint.isSelected() && deliveryPoint == null) {
            return;
        }
        long actualDeliveryPointId = -1;
        if (deliveryPoint != null) {
            actualDeliveryPointId = deliveryPoint.getID();
        }
        // Example: choosing point 42 loads it and stores 42; the focus loss that follows also sees
        // 42 and returns at once.
        if (actualDeliveryPointId == prevDeliveryPointIdAction) { // to not execute to much the same activity
            return;
        }
        prevDeliveryPointIdAction = actualDeliveryPointId;
        if (deliveryPoint != null) {
            // The chosen point is linked to the current customer before it goes to child dialogs
            // and getCollection.
            deliveryPoint.setCustomer(customer);
        }
        DeliveryPoint mdp = deliveryPoint == null ? null : deliveryPoint.getMainCustomerDeliveryPoint();
        if (mdp != null) {
            txtMainCustomerDeliveryPoint.setText(mdp.getCode(), mdp.getDescription());
        } else {
            txtMainCustomerDeliveryPoint.clearField();
        }
        // Sets the parent object, reloads the rows and then refreshes the buttons, so add and
        // multiple create reflect whether a delivery point is now set.
        setParentObject(deliveryPoint);
        populate(customer, false);
        refreshToolbar();
    }

    /**
     * onlyShowActive is not used; the fresh criteria are filled in getCollection from the customer
     * and delivery point fields.
     */
    protected void populate(Customer customer, boolean onlyShowActive) {
        if (customer != null) {
            customer.getID();
            SelectionCriteria sc = new SelectionCriteria();
            populate(sc); // see method getCollection
        } else {
            // With no customer the table is emptied and the first access level saved by
            // setAccessLevel is restored.
            tableModel.removeAllRows();
            setAccessLevel(saveAccesLevel);
        }
    }

    @Override
    public void populate() {
        populate(customer, false);
    }

    protected void enableSomeButtons() {
        int selectedRow = table.getSelectedRow();
        boolean subCustomer = false;
        if (customer != null) {
            if (customer.getMainCustomerType() == 3) {
                subCustomer = true;
            }
        }
        // Duplicating, copying a bank, adding and creating many all need a customer that is not a
        // sub customer, access level 0 and locker management; for sub customers lockers cannot be
        // moved between delivery points.
        boolean enableDuplicate = customer != null && !subCustomer
                && getAccessLevel() == 0
                && cbLockerManagement.isSelected(); // for sub customers not able to move lockers around (deliveryPoints)
        if (btnDuplicate != null) {
            btnDuplicate.setEnabled(enableDuplicate && selectedRow >= 0);
        }
        try {
            // The DISABLELOCKERBANKS setting is fetched on every call, so every selection change
            // asks the server; if that fails the setting counts as false and the copy button
            // follows the other rules.
            disableLockerBanksSS = ProxyAppServer.getInstance().getBooleanSettingValue("DISABLELOCKERBANKS");
        } catch (Exception e) {
            disableLockerBanksSS = false;
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        if (btnCopyBank != null) {
            btnCopyBank.setEnabled(!disableLockerBanksSS && enableDuplicate && selectedRow >= 0);
        }
        // Adding lockers also needs a delivery point, since new lockers are created for it.
        boolean enableAdd = enableDuplicate && deliveryPoint != null;
        if (btnAdd != null) {
            btnAdd.setEnabled(enableAdd);
        }

        if (btnMultipleCreate != null) {
            btnMultipleCreate.setEnabled(enableAdd);
        }

        if (btnModify == null) {
            return;
        }
        if (res2 == null) {
            res2 = ABSResourceBundle.getBundle("Buttons_Res");
        }
        // For a sub customer the modify button turns into a view button enabled whenever a row is
        // selected; otherwise its look goes back to modify and its enabled state is left unchanged
        // here.
        if (subCustomer) {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
            btnModify.setText(res2.getString("btnView"));
            btnModify.setToolTipText(res2.getString("btnView_ToolTipText"));
            btnModify.setEnabled(selectedRow >= 0);
        } else {
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
            btnModify.setText(res2.getString("btnModify"));
            btnModify.setToolTipText(res2.getString("btnModify_ToolTipText"));
        }
        if (ABSSettings.isShowToolbarText()) {
            btnModify.setABSText();
        }
        // Without access level 0 or without rows, delete and make available are turned off and the
        // row checks below are skipped.
        if ((getAccessLevel() != 0) || tableModel.getRowCount() == 0) {
            btnDelete.setEnabled(false);
            btnMakeAvailable.setEnabled(false);
            return;
        }
        int modelRow = table.convertViewRowToModelRow(selectedRow);
        if (modelRow == -1) {
            this.btnDelete.setEnabled(false);
            this.btnMakeAvailable.setEnabled(false);
            return;
        }
        try {
            ArrayList locker = (ArrayList) this.getTableModel().getObjectAt(modelRow);
            // Index 3 of the row list holds the status: delete needs status 1 and make available
            // needs status 2, both only for customers that are not sub customers.
            Integer status = (Integer) locker.get(3);
            this.btnDelete.setEnabled(status == 1 && subCustomer == false);
            if (cbLockerManagement.isSelected()) {
                Date wearerDateInactive = null;
                // The wearer's inactive date at index 10 may arrive as a long or as a Date; other
                // types leave it null.
                if (locker.get(10) instanceof Long) {
                    long lDate = (Long) locker.get(10);
                    wearerDateInactive = ABSUtil.fromLongToDate(lDate);
                }
                if (locker.get(10) instanceof Date) {
                    wearerDateInactive = (Date) locker.get(10);
                }
                // Without an inactive date the wearer counts as ending. Example: an inactive date
                // of 20991231 equals my128BirthDay, the comparison does not return 1, and make
                // available stays disabled.
                boolean wearerEndsSometimes = true;
                if (wearerDateInactive != null) {
                    wearerEndsSometimes = ABSUtil.compareSQLDates(my128BirthDay, wearerDateInactive) == 1; // 1 means first greater second, there is an end
                }
                this.btnMakeAvailable.setEnabled(status == 2
                        && wearerEndsSometimes == true && subCustomer == false);
            } else {
                this.btnMakeAvailable.setEnabled(false);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    @Override
    protected void refreshToolbar() {
        // Without locker management the six buttons are turned off first; enableSomeButtons then
        // keeps add, duplicate, copy, multiple create and make available off because each needs
        // the checkbox, but for a sub customer it can enable modify again as a view button.
        super.refreshToolbar();
        if (!cbLockerManagement.isSelected()) {
            btnAdd.setEnabled(false);
            btnModify.setEnabled(false);
            btnDuplicate.setEnabled(false);
            btnCopyBank.setEnabled(false);
            btnMakeAvailable.setEnabled(false);
            btnMultipleCreate.setEnabled(false);
        }
        enableSomeButtons();
    }

    protected boolean doEnableAddButton() {
        JBankLocker presentation;
        presentation = (JBankLocker) getParentPresentationObject();
        // Adding needs the parent locker bank panel to allow it and the customer to have locker
        // management.
        return presentation.doEnableAddButton() && cbLockerManagement.isSelected();
    }

    @Override
    protected boolean actionsBeforeAdd() throws Exception {
        // Editing is cancelled first, and the customer and delivery point are passed to any dialog
        // already built before the add runs; returning true lets the add go on.
        cancelEditing();
        // Set customer in child form
        JDataEntryDialog dlg = (JDataEntryDialog) dataEntryDialog;
        if (dlg != null) {
            setCustomerInChildDialog((JLocker) dlg.getPresentationObject());
        }
        return true;
    }

    @Override
    // Opens the Child from an existing row (previously selected)
    protected void openDialogFromExistingRow(int mode) throws Exception {
        // Set customer in child form
        JDataEntryDialog dlg = (JDataEntryDialog) dataEntryDialog;
        if (dlg != null) {
            setCustomerInChildDialog((JLocker) dlg.getPresentationObject());
        }

        // With locker management off nothing opens; a sub customer or a missing customer gets the
        // dialog read-only.
        if (cbLockerManagement.isSelected()) {
            if (customer != null && customer.getMainCustomerType() != 3) { // not a sub customer
                super.openDialogFromExistingRow(mode);
            } else { // open as read-only
                super.openDialogReadOnly(false, mode);
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        enableSomeButtons();
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // If the parent refuses to be destroyed, the copy and multiple create dialogs are kept as well.
        if (!super.actionDestroy(poolJPO)) {
            return false;
        }

        // The dialog fields are set to null after disposal so a later destroy or open does not
        // touch disposed dialogs.
        if (dialog != null) {
            dialog.actionDestroy();
            dialog.dispose();
            dialog = null;
        }

        if (multipleCreateDialog != null) {
            multipleCreateDialog.actionDestroy();
            multipleCreateDialog.dispose();
            multipleCreateDialog = null;
        }
        return true;
    }

    /**
     * Data entry dialog for one locker row; its presentation object is a JLocker, which the table
     * fills with the customer and delivery point.
     */
    private class LockerDialog extends JDataEntryDialog {

        private transient ABSResourceBundle res;

        public LockerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            res = ABSResourceBundle.getBundle("Locker_Res");
            setTitleForm(res.getString("titleLocker"));

        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JLocker();
        }

        @Override
        protected void restoreFocus() {
            // Focus is requested for the dialog only in mode 3; other modes leave focus where it
            // is.
            if (getMode() == 3) {
                requestFocus();
            }
        }
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Customer getCustomer() {
        return customer;
    }

    public DeliveryPointComboBox getDeliveryPointComboBox() {
        return cmbDeliveryPoint;
    }

    public JCheckBox getDeilveryPointCheckBox() {
        return cbDeliveryPoint;
    }

    @Override
    public boolean isColumnSuposeToShow(int columnModelIndex) {
        // Model columns 14 and 15 show only with locker sort groups, 16 to 19 only with customer
        // locker sharing, 21 never, and all others always.
        if (columnModelIndex >= 14 && columnModelIndex <= 15) {
            return hasLockerSortGroups;
        }

        if (columnModelIndex == 21) {
            return false; // never shown
        }

        if (columnModelIndex >= 16 && columnModelIndex <= 19) {
            return allowCustLockerSharing;
        }
        return true;
    }

    private void readSystemSettings() {
        // Sort groups need both the SORTINGSYSTEM module for the current plant and the
        // LOCKERSORTINGGROUPS setting equal to 1; each lookup that fails is logged and counts as
        // off.
        if (!settingsRead) {
            hasLockerSortGroups = false;
            try {
                hasLockerSortGroups = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                hasLockerSortGroups = false;
            }
            int lockersortgroupSS = 0;
            try {
                lockersortgroupSS = ProxyAppServer.getInstance().getIntegerSettingValue("LOCKERSORTINGGROUPS");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                lockersortgroupSS = 0;
            }
            hasLockerSortGroups = hasLockerSortGroups && lockersortgroupSS == 1;
            try {
                // Sharing is on only when ALLOWCUSTLOCKERSHARING is exactly 1; a failed lookup is
                // logged and leaves it off.
                allowCustLockerSharing = 1 == ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCUSTLOCKERSHARING");
            } catch (Exception ex) {
                ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
                allowCustLockerSharing = false;
            }
            settingsRead = true;
        }
    }

    private void setCustomerInChildDialog(JLocker jLocker) {
        // The delivery point may be null, for example when filtering is off, and is passed on as
        // it is.
        jLocker.setCustomer(customer);
        jLocker.setDeliveryPoint(deliveryPoint);
    }

    public DeliveryPoint getSelectedDeliveryPoint() {
        return deliveryPoint;
    }
}
