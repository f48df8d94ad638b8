package obvatia.forms.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dto.DTONumber;
import obvatia.forms.MainFrame;
import obvatia.models.scan.AllDeliveryScanTableModel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AllDeliveryScanTableOld extends BatchDeliveryNoteAbstractTable {

    /**
     * Loaded in createHeaderPanel and again in getButtonsToolBarSpecial; AllRBBtnGroup and the
     * button labels both read it.
     */
    private transient ABSResourceBundle res;
    private JABSButton btnGenerateDeliveryNotes;
    private ABSRBBtnGroup rbAll;
    private JABSDateField txtRouteDate;
    private JABSUserInstructionButton btnUserInstruction;
    private AbstractAction actionUserInstruction = null;
    private JABSButton btnContainerSticker;
    /**
     * Created in configureTable; it only colours rows after setUserInstructionsRendererParent has
     * supplied its dialog and model.
     */
    private AllDeliveryScanTableOld.MyColorCellRenderer renderer;
    private AbstractAction actionGenerateDeliveryNotes = null;

    public AllDeliveryScanTableOld(final JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 1/* TABLE_SHOW_MODE_TABLE_ONLY */, false, 98);
        setTitle(this.res.getString("msgOutscanned_items_not"));
        setDelFromDatabase(true);
        setOneFaddingLabel();
        // Multiple selection lets generateDeliveryNotes gather several scans at once; modify and
        // container sticker are enabled only for a single selected row.
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setSelectFirstLineAfterPopulate(false);
    }

    @Override
    protected void configureTable() {
        this.renderer = new AllDeliveryScanTableOld.MyColorCellRenderer();
        this.table.setCellRenderer(0, this.renderer);
    }

    @Override
    protected void createHeaderPanel() {
        // Cleared first, so outside route mode there is no header, and rbAll and txtRouteDate stay
        // unset.
        headerPanel = null;
        if (!isScanByRoute()) {
            return;
        }
        this.res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");

        this.rbAll = new AllRBBtnGroup().createABSRBBtnGroup();
        // Chosen before the listener is attached, so this initial selection does not run
        // AllChangeListener.
        this.rbAll.setSelectedValue(2);
        this.rbAll.addPropertyChangeListener(new AllChangeListener());

        this.txtRouteDate = new JABSDateField();
        this.txtRouteDate.addDateChangeListener(new DateChangeListener() {
            @Override
            public void dateChanged(final DateChangeEvent event) {
                // Date edits refresh the selection only in "until date" mode.
                if (AllDeliveryScanTableOld.this.rbAll.getSelectedValue() == 2) {
                    fireSelectionChanged();
                }
            }

        });

        headerPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        this.headerPanel.add(this.rbAll.getRBButton(1));
        this.headerPanel.add(this.rbAll.getRBButton(2));
        this.headerPanel.add(this.txtRouteDate);
    }

    /**
     * Returns a Customer only when every selected row has the same customer ID, and null for no
     * selection or mixed customers. Example: IDs 7, 7, 7 give customer 7, while 7, 7, 9 return
     * null at the third row. Number and name come from the last row checked, which carries the
     * same ID.
     */
    protected Customer getSelectedCustomer() {
        int[] rows;
        int no = this.table.getSelectedRowCount();

        if (no < 1) {
            return null;
        }
        rows = this.table.getSelectedRows();
        // Selected rows are view indices and are converted before the model is read, because the
        // view order may differ from the model order.
        int modelRow = this.table.convertViewRowToModelRow(rows[0]);
        DeliveryScan sd = (DeliveryScan) ((DeliveryScan) getTableModel().getObjectAt(modelRow));
        long custID = sd.getCustomerLink().getID();
        for (int i = 1; i < no; i++) {
            modelRow = this.table.convertViewRowToModelRow(rows[i]);
            sd = (DeliveryScan) ((DeliveryScan) getTableModel().getObjectAt(modelRow));
            if (sd.getCustomerLink().getID() != custID) {
                return null;
            }
        }
        Customer cust = new Customer(custID);
        cust.setNumber(sd.getCustomerLink().getCustomerNumber());
        cust.setName(sd.getCustomerLink().getName());
        return cust;
    }

    protected class UserInstructionAction extends AbstractAction {
        /**
         * Makes the action to occur.
         *
         * @param e
         *            action event.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // getSelectedCustomer may pass null here, for no selection or mixed customers.
            AllDeliveryScanTableOld.this.btnUserInstruction.showManualInfo(getSelectedCustomer());

        }
    }

    @Override
    protected Date getSelectedDate() {
        Date untilRouteDate = null;
        // The isScanByRoute test runs first, so rbAll, which is created only in route mode, is
        // never read while null.
        if (isScanByRoute() && this.rbAll.getSelectedValue() == 2) {
            untilRouteDate = this.txtRouteDate.getSQLDate();
        }
        return untilRouteDate;
    }

    public void setUserInstructionsRendererParent() {
        // Needs configureTable to have created the renderer and the parent to be a
        // JBatchDeliveryNote, which the renderer then asks per row about user instructions.
        this.renderer.setParentDialog((JBatchDeliveryNote) getParentPresentationObject(), getTableModel());
    }

    /** {@inheritDoc} */
    @Override
    public void deleteRecord(final long id) throws Exception {
        // no implementation
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // Loaded here as well, so the button texts work even when createHeaderPanel returned early
        // without loading res outside route mode.
        this.res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
        ArrayList list = super.getButtonsToolBarSpecial();
        if (list == null) {
            list = new ArrayList();
        }

        this.btnGenerateDeliveryNotes = new JABSButton(true);
        this.btnGenerateDeliveryNotes.setTABTraverseable(false);
        this.btnGenerateDeliveryNotes.setText("F8 " + this.res.getString("btnMakeDelNote_Text"));
        this.btnGenerateDeliveryNotes.setToolTipText(this.res.getString("btnMakeDelNote_Text"));
        this.btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        // Starts disabled; refreshToolbar enables it when the table has rows and the access level
        // is not 1.
        this.btnGenerateDeliveryNotes.setEnabled(false);

        this.actionGenerateDeliveryNotes = new AllDeliveryScanTableOld.GenerateDeliveryNotes();
        // F8 on key release runs generateDeliveryNotes through the GenerateDeliveryNotes action.
        linkActionToButton(this.actionGenerateDeliveryNotes, this.btnGenerateDeliveryNotes,
                KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));

        this.btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "BatchDeliveryNote");
        this.actionUserInstruction = new AllDeliveryScanTableOld.UserInstructionAction();
        linkActionToButton(this.actionUserInstruction, this.btnUserInstruction,
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true));
        linkActionToTable(this.actionUserInstruction,
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, false));

        // container sticker
        this.btnContainerSticker = new JABSButton(true);
        this.btnContainerSticker.setText("F6 " + this.res.getString("btnContainerSticker"));
        this.btnContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));
        AbstractAction actionContainerSticker = new AbstractAction("containerSticker") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                int modelRow;
                // Uses the first selected row only; refreshToolbar enables this button just for a
                // single selected row. Without a route control, -1 and a null driving date are
                // passed as route ID and date.
                int[] rows = AllDeliveryScanTableOld.this.table.getSelectedRows();

                modelRow = AllDeliveryScanTableOld.this.table.convertViewRowToModelRow(rows[0]);
                DeliveryScan sd = ((DeliveryScan) AllDeliveryScanTableOld.this.getTableModel().getObjectAt(modelRow));
                if (sd != null) {
                    ((JBatchDeliveryNote) getParentPresentationObject()).printContainerStickers(
                            sd.getRouteControl() != null ? sd.getRouteControl().getRoute().getID() : -1L,
                            sd.getDistributionPointLink().getID(), sd.getDeliveryPointLink().getID(),
                            sd.getCustomerLink().getID(),
                            sd.getRouteControl() != null ? sd.getRouteControl().getDrivingDate() : null,
                            ((JBatchDeliveryNote) getParentPresentationObject()).getContainerStickersNo());
                }
            }

        };

        linkActionToButton(actionContainerSticker, this.btnContainerSticker,
                KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));

        list.add(this.btnGenerateDeliveryNotes);
        list.add(this.btnUserInstruction);
        // The sticker button is always created and bound, but it joins the toolbar only when the
        // workstation setting asks for it.
        if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
            list.add(this.btnContainerSticker);
        }
        return list;
    }

    /**
     * Makes two passes over the selected rows. The first collects departments and distribution
     * points; the second works out a shared delivery date, each customer's planned dates and the
     * route controls that prefill the dialog.
     */
    protected void generateDeliveryNotes() {
        int[] selected = this.table.getSelectedRows();
        ArrayList distributionPoints = new ArrayList();
        MakeDeliveryNoteDialog makeDialog;
        ArrayList departments = new ArrayList();
        // With nothing selected, no dialog opens.
        if (selected.length <= 0) {
            return;
        }

        for (int i = 0; i < selected.length; i++) {
            DeliveryScan ds = (DeliveryScan) getTableModel()
                    .getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
            if (ds != null) {
                if (ds.getDepartmentLink() != null) {
                    departments.add(ds.getDepartmentLink());
                }
                // The distribution point is added even when null; when present it is given the
                // row's department link.
                distributionPoints.add(ds.getDistributionPointLink());
                if (ds.getDistributionPointLink() != null) {
                    ds.getDistributionPointLink().setDepartmentLink(ds.getDepartmentLink());
                }
            }
        }
        makeDialog = new MakeDeliveryNoteDialog(MainFrame.getInstance(), getParentPresentationObject(), 0,
                distributionPoints) {
            @Override
            protected boolean isFromBatchDeliveryNoteDialog() {
                return true;
            }
        };
        makeDialog.setCalledFromTab(4);
        makeDialog.setWithRoute(isScanByRoute());
        makeDialog.setParentTable(this, this.table.getSelectedRows());

        Date deliveryDate;
        // Both dates start null; the reference date is set only in route mode with option 2.
        Date deliveryScansReferenceDate = deliveryDate = null;
        CustomerLink customer = null;
        Date dsPlannedDelDate = null;
        HashMap customers = new HashMap();
        ArrayList routecontrols = new ArrayList();
        if (isScanByRoute() && this.rbAll.getSelectedValue() == 2) {
            deliveryScansReferenceDate = this.txtRouteDate.getSQLDate();
        }
        for (int i = 0; i < selected.length; i++) {
            DeliveryScan ds = (DeliveryScan) getTableModel()
                    .getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
            if (ds != null) {
                customer = ds.getCustomerLink();
                dsPlannedDelDate = ds.getCalculatedPlannedDeliveryDate();
                // The first row seeds deliveryDate, and a later row whose planned date differs
                // from the current value clears it. Example: D1, D1 keeps D1, while D1, D2 gives
                // null.
                if (customers.size() == 0) {
                    deliveryDate = dsPlannedDelDate;
                } else if (ABSUtil.compareSQLDates(deliveryDate, dsPlannedDelDate) != 0) {
                    deliveryDate = null;
                }
                // Maps each customer link to the distinct planned dates of its selected rows, so
                // lookup relies on CustomerLink's equals and hashCode.
                if (customers.get(customer) == null) {
                    customers.put(customer, (ArrayList) java.util.stream.Stream.of(dsPlannedDelDate)
                            .collect(java.util.stream.Collectors.toList()));
                } else if (!((ArrayList) customers.get(customer)).contains(dsPlannedDelDate)) {
                    ((ArrayList) customers.get(customer)).add(dsPlannedDelDate);
                }
                RouteControl dsRC = ds.getRouteControl();
                // A stored route control (ID above 0) gets a DTONumber of (-1, customer ID). A
                // missing or unsaved one becomes RouteControl(-2) in route mode; otherwise it
                // stays as read, possibly null.
                if (ds.getRouteControl() != null && ds.getRouteControl().getID() > 0L) {
                    dsRC.setDTOPlant(new DTONumber(-1L, customer.getID()));
                } else if (isScanByRoute()) {
                    dsRC = new RouteControl(-2L);
                }
                // When the route control is already collected, the customer is added to the
                // matching collected entry and the scan is not added again; a null one is skipped.
                if (dsRC == null || routecontrols.contains(dsRC)) {
                    // add the customer to the first already collected route control that lacks it
                    for (Iterator iterator = routecontrols.iterator(); iterator.hasNext();) {
                        RouteControl crtRC = (RouteControl) iterator.next();
                        if (dsRC != null && crtRC.getID() == dsRC.getID()
                                && !crtRC.getCustomerIDList().contains(new CustomerLink(ds.getCustomerLink().getID()))) {
                            ArrayList custList = crtRC.getCustomerIDList();
                            custList.add(new CustomerLink(ds.getCustomerLink().getID()));
                            dsRC.setCustomerIDList(custList);
                            break;
                        }
                    }
                    continue;
                }
                // A newly collected route control gets the scan's customer added to its customer
                // list before it joins routecontrols.
                if (!dsRC.getCustomerIDList().contains(new CustomerLink(ds.getCustomerLink().getID()))) {
                    ArrayList custList = dsRC.getCustomerIDList();
                    custList.add(new CustomerLink(ds.getCustomerLink().getID()));
                    dsRC.setCustomerIDList(custList);
                }
                routecontrols.add(dsRC);
            }
        }
        // Duplicates are removed from the route controls, and empty department or distribution
        // point lists are passed as null.
        makeDialog.setRedisplayFields(ABSUtil.removeDuplicates(routecontrols), customers,
                departments != null && departments.size() > 0 ? departments : null,
                distributionPoints != null && distributionPoints.size() > 0 ? distributionPoints : null, deliveryDate);
        // Set only when option 2 supplied a date in route mode.
        if (deliveryScansReferenceDate != null) {
            makeDialog.setDeliveryScansReferenceDate(deliveryScansReferenceDate);
        }
        makeDialog.setVisible(true);
    }

    @Override
    protected void refreshToolbar() {
        // Later lines override earlier ones. Access level 1 disables modify and generate, but the
        // last lines set modify and container sticker from the selection alone, enabled for
        // exactly one row.
        super.refreshToolbar();
        if (getTableModel().getRowCount() > 0) {
            this.btnModify.setEnabled(true);
            this.btnGenerateDeliveryNotes.setEnabled(true);
        } else {
            this.btnGenerateDeliveryNotes.setEnabled(false);
        }

        if (getAccessLevel() == 1) {
            this.btnModify.setEnabled(false);
            this.btnGenerateDeliveryNotes.setEnabled(false);
        }

        boolean gridFilled = this.tableModel.getRowCount() != 0;
        // The button exists only after getButtonsToolBarSpecial. It is enabled when rows are
        // present and the customer that getSelectedCustomer returns has instructions.
        if (this.btnUserInstruction != null) {
            this.btnUserInstruction
                    .setEnabled(gridFilled && this.btnUserInstruction.hasUserInstruction(getSelectedCustomer()));
        }
        this.btnModify.setEnabled(this.table.getSelectedRowCount() == 1);
        this.btnContainerSticker.setEnabled(this.table.getSelectedRowCount() == 1);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new BatchDeliveryNoteAbstractTable.DeliveryScanDialog(getAccessLevel(), this.tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new AllDeliveryScanTableModel();
    }

    @Override
    public boolean isColumnSuposeToShow(final int columnIndex) {
        // Column 3 shows only in route mode, column 6 when hasOutScanNoDelivery or isCustomerEUT
        // holds, and column 13 only when isCustomerEUT holds; other columns use the base rule.
        if (columnIndex == 3) {
            return isScanByRoute();
        } else if (columnIndex == 6) {
            return (hasOutScanNoDelivery() || isCustomerEUT());
        } else if (columnIndex == 13) {
            return isCustomerEUT();
        }
        return super.isColumnSuposeToShow(columnIndex);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Only model columns 0, 1 and 2 get a TableColumn, with widths 110, 235 and 50.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 110));
        tcm.addColumn(new TableColumn(1, 235));
        tcm.addColumn(new TableColumn(2, 50));
        return tcm;
    }

    /**
     * has user instructions.
     *
     * @param custId
     *            long
     * @return boolean true if exist user instructions for that customer
     */
    public boolean hasUserInstructions(final long custId) {
        boolean b = false;
        // Returns false until getButtonsToolBarSpecial has created the button.
        if (this.btnUserInstruction != null) {
            b = this.btnUserInstruction.hasUserInstruction(new Customer(custId));
        }

        return b;
    }

    @Override
    protected void setCurrentDeliveryScanInsideDialog(final JDataEntryDialog dialog, final DeliveryScan ds) {
        if (ds == null) {
            return;
        }
        // In route mode the route control is read without a check, so the scan must have one. An
        // ID of 0 becomes -2, and the route itself is passed only for a positive ID.
        if (isScanByRoute()) {
            long routeControlID = ds.getRouteControl().getID();
            if (routeControlID == 0L) {
                routeControlID = -2L;
            }
            ((JDeliveryScanOld) dialog.getPresentationObject()).setRedisplayFields(
                    routeControlID > 0L ? ds.getRouteControl().getRoute() : null, ds.getCustomerLink(),
                    ds.getDepartmentLink(), ds.getDistributionPointLink(), routeControlID, getPlantDepartmentId(),
                    null);
        } else {
            ((JDeliveryScanOld) dialog.getPresentationObject()).setRedisplayFields(null, ds.getCustomerLink(),
                    ds.getDepartmentLink(), ds.getDistributionPointLink(),
                    -1L, getPlantDepartmentId(), null);
        }
    }

    private class AllRBBtnGroup extends ABSRBBtnGroupModel {

        AllRBBtnGroup() {
            super();
            super.optionValues = new int[2];
            super.optionText = new String[2];

            // Option values 1 and 2 are what getSelectedValue returns and what the outer class
            // tests, and the labels require res to be loaded.
            super.optionValues[0] = 1;
            super.optionText[0] = AllDeliveryScanTableOld.this.res.getString("lblAll");

            super.optionValues[1] = 2;
            super.optionText[1] = AllDeliveryScanTableOld.this.res.getString("All_UntilDate");

        }

    }

    private class AllChangeListener implements java.beans.PropertyChangeListener {

        @Override
        public void propertyChange(final java.beans.PropertyChangeEvent evt) {
            // Option 1 disables and clears the date, and option 2 enables it and resets it to
            // today; either way fireSelectionChanged runs once afterwards.
            if (AllDeliveryScanTableOld.this.rbAll.getSelectedValue() == 1) {
                AllDeliveryScanTableOld.this.txtRouteDate.setEnabled(false);
                AllDeliveryScanTableOld.this.txtRouteDate.setDate(null);
            } else {
                AllDeliveryScanTableOld.this.txtRouteDate.setEnabled(true);
                AllDeliveryScanTableOld.this.txtRouteDate.setDate(new java.sql.Date(System.currentTimeMillis()));
            }
            AllDeliveryScanTableOld.this.fireSelectionChanged();
        }

    }

    /*
     * Renders the cells for a diferent background color.
     */
    public static class MyColorCellRenderer extends DefaultTableCellRenderer {

        private JBatchDeliveryNote parentDialog;
        private IABSTableModel model;

        public void setParentDialog(final JBatchDeliveryNote parentDialog, final IABSTableModel model) {
            this.parentDialog = parentDialog;
            this.model = model;
        }

        @Override
        public java.awt.Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int col) {

            if (this.model != null) {
                // Without a model, background and alignment are left to the default renderer.
                int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
                DeliveryScan delivScan = (DeliveryScan) this.model.getObjectAt(modelRow);
                // Rows whose customer has user instructions get the highlight colour, and every
                // other row keeps the table's background. Cells are right-aligned only after the
                // parent dialog has been set.
                Color color = table.getBackground();
                // A row with no scan object gets -1, which fails the custId > 0 test, so it keeps
                // the table background.
                long custId = delivScan != null ? delivScan.getCustomerLink().getID() : -1;
                if (custId > 0 && this.parentDialog != null && this.parentDialog.hasUserInstructions(custId)) {
                    color = ABSSettings.COLOR_USERINFO;
                }
                setBackground(color);
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
            // The background set above is used by DefaultTableCellRenderer for unselected cells;
            // selected cells still get the table's selection colour.
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

            return comp;
        }
    }

    protected class GenerateDeliveryNotes extends AbstractAction {

        /**
         * Makes the action to occur.
         *
         * @param e
         *            action event.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Delegates to generateDeliveryNotes, which reads the current table selection itself.
            AllDeliveryScanTableOld.this.generateDeliveryNotes();
        }
    }
}
