/*
 * Shows the scanned delivery items of one route and date as a multi-select grid and lets the user
 * act on the selection: check the truck's completeness, build delivery notes, print container
 * stickers, show a customer's user instructions, and mark or unmark all rows.
 * getButtonsToolBarSpecial loads the resource bundle and builds the toolbar buttons and key
 * bindings. refreshToolbar recomputes which buttons are enabled from the access level, the grid
 * contents and the current selection. Each selected view row is turned into a model row with
 * convertViewRowToModelRow before its DeliveryScan is read from the table model. The open
 * completeness dialog is kept in a field, and its button stays disabled while that field is set.
 */
package obvatia.forms.scan;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dto.DTOBatchDeliveryNote;
import obvatia.forms.MainFrame;
import obvatia.models.scan.RouteDeliveryScanTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RouteDeliveryScanTableOld extends BatchDeliveryNoteAbstractTable {

    /**
     * Assigned only in getButtonsToolBarSpecial; every lookup, including the title in the
     * constructor and the print header, needs that method to have run first.
     */
    private transient ABSResourceBundle res;

    private JABSButton btnCompleteness;
    private JABSButton btnGenerateDeliveryNotes;
    private JABSButton btnMarkAll;
    private JABSButton btnUnMarkAll;
    private JABSUserInstructionButton btnUserInstruction;
    private JABSButton btnContainerSticker;

    private AbstractAction actionUserInstruction = null;
    private AbstractAction actionCompleteness = null;
    private AbstractAction actionGenerateDeliveryNotes = null;

    /**
     * Created in configureTable; setUserInstructionsRendererParent dereferences it, so
     * configureTable must have run before that call.
     */
    private AllDeliveryScanTableOld.MyColorCellRenderer renderer;

    /**
     * Non-null while a completeness dialog is open; refreshToolbar leaves the completeness button
     * untouched in that state, and the dialog's close handler resets the field to null.
     */
    private CompletnessCheckDialog completnessCheckDialog;

    /**
     * Creates the route delivery scan table.
     *
     * @param parentDataEntryForm the parent presentation object
     */
    public RouteDeliveryScanTableOld(JABSPresentationObject parentDataEntryForm) {
        super(parentDataEntryForm, 3, false, 98);
        // res is only assigned in getButtonsToolBarSpecial, so this lookup needs that method to
        // have run by the time the super constructor returns.
        setTitle(res.getString("msgOutscanned_items_not"));
        setDelFromDatabase(true);
        // Multiple intervals let several scans go to delivery note creation at once;
        // getSelectedCustomer then checks whether they all share one customer.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    public void setUserInstructionsRendererParent() {
        // Hands the renderer the parent form and the table model; renderer is null until
        // configureTable has run.
        renderer.setParentDialog((JBatchDeliveryNote) getParentPresentationObject(), getTableModel());
    }

    @Override
    public void deleteRecord(long objectID) throws Exception {
        // intentionally empty
    }

    protected ArrayList getButtonsToolBarSpecial() {
        // The bundle is loaded here, before any button text is read from it.
        res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");
        // The special buttons are appended to whatever the base table supplies, or to a new list
        // when it supplies none.
        ArrayList list = super.getButtonsToolBarSpecial();
        if (list == null) {
            list = new ArrayList();
        }
        btnCompleteness = new JABSButton(true);
        btnCompleteness.setText("F4 " + res.getString("btnCompleteness"));
        btnCompleteness.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/completeness.gif"));
        actionCompleteness = new CompletenessAction();
        linkActionToButton(actionCompleteness, btnCompleteness, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));

        list.add(btnCompleteness);

        btnGenerateDeliveryNotes = new JABSButton(true);
        btnGenerateDeliveryNotes.setTABTraverseable(false);
        btnGenerateDeliveryNotes.setText("F8 " + res.getString("btnMakeDelNote_Text"));
        btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
        btnGenerateDeliveryNotes.setToolTipText(res.getString("btnMakeDelNote_Text"));
        // Starts disabled; refreshToolbar enables it once at least one row is selected with full
        // access.
        btnGenerateDeliveryNotes.setEnabled(false);

        actionGenerateDeliveryNotes = new GenerateDeliveryNotes();
        linkActionToButton(actionGenerateDeliveryNotes, btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));

        list.add(btnGenerateDeliveryNotes);

        btnMarkAll = new JABSButton(true);
        btnMarkAll.setText(res.getString("btnMarkAll_Text"));
        btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
        btnMarkAll.setTABTraverseable(false);

        btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));

        AbstractAction markAllAction = new AbstractAction("markall") {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        };
        // Ctrl+A is bound for the whole focused window, and the click listener below calls the
        // same method, so both the key and the mouse end in actionMarkAll.
        btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
                .getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true), "markall");
        btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);

        btnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        });

        list.add(btnMarkAll);

        btnUnMarkAll = new JABSButton(true);
        btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
        btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
        btnUnMarkAll.setTABTraverseable(false);

        btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));

        AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        };
        // Ctrl+U mirrors the Ctrl+A binding above, and the click listener below leads to the same
        // actionUnMarkAll.
        btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke
                .getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true), "unmarkall");
        btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);

        btnUnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        });

        btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "BatchDeliveryNote");
        actionUserInstruction = new UserInstructionAction();
        linkActionToButton(actionUserInstruction, btnUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I,
                InputEvent.CTRL_MASK, true));
        linkActionToTable(actionUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, false));

        btnContainerSticker = new JABSButton(true);
        btnContainerSticker.setText("F6 " + res.getString("btnContainerSticker"));
        btnContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printgrid.gif"));

        AbstractAction actionContainerSticker = new AbstractAction("containerSticker") {
            public void actionPerformed(ActionEvent e) {

                // get the selected row
                int[] rows = table.getSelectedRows();
                // Only the first selected row is used; refreshToolbar enables this button only
                // when exactly one row is selected.
                int row = table.convertViewRowToModelRow(rows[0]);
                DeliveryScan ds = (DeliveryScan) ((DeliveryScan) getTableModel().getObjectAt(row));

                // Stickers are printed for the current route and the scan's distribution point,
                // delivery point and customer on the current date, with the sticker count taken
                // from the parent form.
                if (ds != null) {
                ((JBatchDeliveryNote) getParentPresentationObject()).printContainerStickers(getRoute().getID(), ds.getDistributionPointLink().getID(), ds.getDeliveryPointLink().getID(), ds.getCustomerLink().getID(), getDate(), ((JBatchDeliveryNote) getParentPresentationObject()).getContainerStickersNo());
            }
                
        }
        };
        linkActionToButton(actionContainerSticker, btnContainerSticker, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));

        // The resulting order after the inherited buttons is completeness, generate, mark all,
        // user instruction, unmark all, then container sticker only when the workstation setting
        // asks for it.
        list.add(btnUserInstruction);
        list.add(btnUnMarkAll);
        if (ABSSettings.getWorkstationSettings().isPrintContainerSticker()) {
            list.add(btnContainerSticker);
        }

        return list;
    }

    /**
     * Returns the customer of the selected scans, or null when nothing is selected or the rows
     * belong to different customers. For example, rows with customer IDs 7 and 7 yield a Customer
     * with ID 7, while 7 and 9 yield null.
     */
    protected Customer getSelectedCustomer() {
        int no = table.getSelectedRowCount();
        if (no < 1) {
            return null;
        }
        int[] rows = table.getSelectedRows();
        int row = table.convertViewRowToModelRow(rows[0]);
        DeliveryScan sd = (DeliveryScan) ((DeliveryScan) getTableModel().getObjectAt(row));
        long custID = sd.getCustomerLink().getID();
        // check if all delivery scans belong to the same customer
        for (int i = 1; i < no; i++) {
            row = table.convertViewRowToModelRow(rows[i]);
            sd = (DeliveryScan) ((DeliveryScan) getTableModel().getObjectAt(row));
            if (sd.getCustomerLink().getID() != custID) {
                return null;
            }
        }
        // The customer number is read from the last row checked, which by now has the same
        // customer ID as the first.
        Customer cust = new Customer(custID);
        cust.setNumber(sd.getCustomerLink().getCustomerNumber());
        return cust;
    }

    protected Date getSelectedDate() {
        return getDate();
    }

    /**
     * Passes whatever getSelectedCustomer returns, which is null for an empty or mixed selection;
     * refreshToolbar disables the button in those cases.
     */
    protected class UserInstructionAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            btnUserInstruction.showManualInfo(getSelectedCustomer());
        }
    }

    protected class CompletenessAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionCompletenessCheck();
        }
    }

    protected class GenerateDeliveryNotes extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            generateDeliveryNotes();
        }
    }

    /**
     * Opens the dialog that redisplays the selected details and creates the delivery notes
     */
    protected void generateDeliveryNotes() {
        // Nothing happens when no row is selected; the dialog is built only for a non-empty
        // selection.
        int[] selected = table.getSelectedRows();

        if (selected.length > 0) {
            MakeDeliveryNoteDialog makeDialog = new MakeDeliveryNoteDialog(MainFrame.getInstance(),
                    getParentPresentationObject(), 2, false) {
                protected boolean isFromBatchDeliveryNoteDialog() {
                    return true;
                }
            };
            makeDialog.setWithRoute(true); // set deliverynote creation to routesystem
            // set the calling tab
            makeDialog.setCalledFromTab(2);
            // set the presentation object to be redisplayed
            makeDialog.setParentTable(this, selected);
            ArrayList routecontrols = new ArrayList();
            ArrayList customers = new ArrayList();
            ArrayList deliveryScans = new ArrayList();
            DeliveryScan ds = null;
            // Every selected scan gets its own RouteControl with this same ID, route and date, but
            // only the first one is put into routecontrols for the dialog.
            long routeControlId = getRouteControlId();
            for (int i = 0; i < selected.length; i++) {
                ds = (DeliveryScan) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selected[i]));
                // Rows whose model object is null are skipped and never reach the sort or the
                // maps.
                if (ds != null) {
                    ds.setRouteControl(new RouteControl(routeControlId));
                    ds.getRouteControl().setRoute(getRoute());
                    ds.getRouteControl().setDrivingDate(getDate());
                    if (routecontrols.size() == 0) {
                        routecontrols.add(ds.getRouteControl());
                    }
                    deliveryScans.add(ds);
                }
            }
            // Sorting by delivery note adjustment, ascending, sets the order in which scans feed
            // the customer list and the per-customer lists below.
            Collections.sort(deliveryScans, new MyDeliveryScanComparator());

            HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId = new HashMap<Long,
                    HashMap<Long, ArrayList<Long>>>();
            HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = new HashMap<Long, ArrayList<Long>>();

            // Builds a map from customer ID to a list of system user IDs. A scan whose customer
            // link has no positive system user ID drops that customer's entry, and later positive
            // scans start a fresh list: for customer 5 with sorted scans carrying 11, 0, 12 the
            // final list is [12]. Repeated IDs are added again, so 11, 11 gives [11, 11].
            for (Iterator it = deliveryScans.iterator(); it.hasNext(); ) {
                ds = (DeliveryScan) it.next();
                // customers keeps each customer link once, in sorted scan order, as judged by
                // contains.
                if (!customers.contains(ds.getCustomerLink())) {
                    customers.add(ds.getCustomerLink());
                }
                Long key = ds.getCustomerLink().getID();

                if (ds.getCustomerLink().getSystemUserID() > 0) {

                    ArrayList<Long> delPoints = deliveryPointsPerCustomerId.get(key);
                    if (delPoints == null) {
                        delPoints = new ArrayList<Long>();
                    }
                    delPoints.add(ds.getCustomerLink().getSystemUserID());
                    deliveryPointsPerCustomerId.put(key, delPoints);
                }
                else {
                    deliveryPointsPerCustomerId.remove(key);
                }
            }

            // The outer map has the single key routeControlId, since every scan in this run was
            // given that route control.
            deliveryPointsPerCustomerAndRouteControlId.put(routeControlId, deliveryPointsPerCustomerId);
            makeDialog.setDeliveryPointsToBeProcessed(deliveryPointsPerCustomerAndRouteControlId);

            // Only route controls and customers are passed for redisplay; the other three fields
            // are null.
            makeDialog.setRedisplayFields(routecontrols, customers, null, null, null);
            makeDialog.setVisible(true);
        }
    }

    /**
     * Refreshes the specified toolbar buttons, regarding to their state: Enabled / Disabled
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        // Access level 0 counts as full access; every action button below requires it, apart from
        // user instructions.
        boolean fullAccess = getAccessLevel() == 0;
        int[] selected = table.getSelectedRows();
        // Mark and unmark need at least one row, because actionMarkAll would otherwise build the
        // interval 0 to -1.
        boolean gridFilled = tableModel.getRowCount() != 0;
        btnMarkAll.setEnabled(fullAccess && gridFilled);
        btnUnMarkAll.setEnabled(fullAccess && gridFilled);
        // when a single row is selected then we can modify the details.
        btnModify.setEnabled(selected.length == 1 && fullAccess);
        // Container stickers read only the first selected row, so exactly one row must be
        // selected.
        btnContainerSticker.setEnabled(selected.length == 1 && fullAccess);
        /*
         * Route and date are needed for the completeness check.
         * Not enabled while the completeness check dialog is open.
         */
        if (btnCompleteness != null && completnessCheckDialog == null) {
            btnCompleteness.setEnabled(getRoute() != null && getDate() != null && fullAccess);
        }

        // Delivery notes can be built for any non-empty selection with full access.
        btnGenerateDeliveryNotes.setEnabled(selected.length > 0 && fullAccess);
        if (btnUserInstruction != null) {
            // Enabled only for a filled grid whose selection resolves to a single customer that
            // the parent form reports as having user instructions.
            boolean b = gridFilled;
            if (b) {
                Customer c = getSelectedCustomer();
                if (c == null) {
                    b = false;
                }
                else {
                    b = ((JBatchDeliveryNote) getParentPresentationObject()).hasUserInstructions(c.getID());
                }
            }
            btnUserInstruction.setEnabled(b);
        }

    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The scan dialog shares this table's model and access level.
        return new DeliveryScanDialog(getAccessLevel(), tableModel);
    }

    public void cancelEditing() {
        // editCellAt is tried again on the cell being edited; when it returns false the method
        // returns early and editing is not cancelled.
        if (table.isEditing()) {
            // if we use abstract / numeric   single click editor the editedItem needs to be saved when clicked outside
            if (!table.editCellAt(table.getEditingRow(), table.getEditingColumn())) {
                return;
            }
            table.editingCanceled(null);
        }
    }

    protected void configureTable() {
        // The numeric editor is set only when column 4 exists, matching initTableColumnModel.
        if (hasDispatchCardsActive()) {
            // numeric cell editor for the dispatch card column
            NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4, false);
            table.setCellEditor(4, nce);
        }
        // the color renderer for the scangrid
        renderer = new AllDeliveryScanTableOld.MyColorCellRenderer();
        // Column 1 is painted by the shared colour renderer, the same object whose parent is set
        // in setUserInstructionsRendererParent.
        table.setCellRenderer(1, renderer);
    }

    /**
     * Column 4 depends on dispatch cards, column 5 shows when out-scans without delivery are
     * active or the customer is EUT, and column 12 only for EUT. All other columns defer to the
     * base table.
     */
    public boolean isColumnSuposeToShow(int col) {
        if (col == 4) {
            return hasDispatchCardsActive();
        }
        if (col == 5) {
            return hasOutScanNoDelivery() || isCustomerEUT();
        }
        if (col == 12) {
            return isCustomerEUT();
        }
        return super.isColumnSuposeToShow(col);
    }

    protected IABSTableModel initTableModel() {
        return new RouteDeliveryScanTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        // Columns 0 to 3 always appear, with widths 100, 110, 270 and 50; column 4 is added only
        // with dispatch cards, matching isColumnSuposeToShow and the editor in configureTable.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 110));
        tcm.addColumn(new TableColumn(2, 270));
        tcm.addColumn(new TableColumn(3, 50));
        if (hasDispatchCardsActive()) {
            tcm.addColumn(new TableColumn(4, 100));
        }
        return tcm;
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The date row is added unconditionally, whatever getDate returns.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblDate"), getDate()));
        // The route row is added only when a route is selected.
        Route route = getRoute();
        if (route != null) {
            header.add(new ABSPrintGridHeaderRow(res.getString("lblRoute_Text"), Integer.valueOf(route.getRouteNumber()),
                    route.getDescription()));
        }
        return header;
    }

    /**
     * Starts a new dialog, which checks the completeness of the truck
     */
    public void actionCompletenessCheck() {
        // The business unit and plant department IDs and the selection mode come from
        // determineCompletnessCheckParams and are passed to the dialog unchanged.
        DTOBatchDeliveryNote dto = determineCompletnessCheckParams();
        long processingBusinessUnitId = dto.getProcessingBusinessUnitId();
        long processingPlantDepartmentId = dto.getProcessingPlantDepartmentId();
        long internalBusinessUnitId = dto.getInternalBusinessUnitId();
        long internalPlantDepartmentId = dto.getInternalPlantDepartmentId();
        int plantDepartmentSelection = dto.getPlantDepartmentSelection();

        try {
            completnessCheckDialog = new CompletnessCheckDialog(MainFrame.getInstance(), // the parent frame
                    null, getSelectedCustomer(), // Customer customer,
                    null,
                    getRoute(), // Route route
                    false, false, true, getDate(), true,
                    true, null, 0, processingBusinessUnitId, processingPlantDepartmentId, internalBusinessUnitId, internalPlantDepartmentId, true, plantDepartmentSelection) {

                // On WINDOW_CLOSED the field is cleared before refreshToolbar runs, because
                // refreshToolbar leaves the completeness button alone while the field is set. The
                // font reset runs after every window event.
                protected void processWindowEvent(WindowEvent e) {
                    // window closed
                    if (e.getID() == WindowEvent.WINDOW_CLOSED) {
                        dialogClosed();
                        completnessCheckDialog = null;
                        refreshToolbar();
                    }
                    super.processWindowEvent(e);
                    ABSSettings.setDefaultFont();
                }
            };

            // dialogOpened pairs with the dialogClosed call in the close handler above.
            dialogOpened();
            // after CompletenessCheckForm is opened, disable the completeness check button to avoid opening it more than once
            btnCompleteness.setEnabled(false);
        }
        catch (Exception ex) {
            // If the dialog constructor throws, the field keeps its previous value and the button
            // is not disabled here.
            ExceptionHandler.handleWithDialog(ex, res.getString("cannotOpenComplCheck"));
        }
    }

    protected void setCurrentDeliveryScanInsideDialog(JDataEntryDialog dialog, DeliveryScan ds) {
        // A null scan leaves the dialog as it is.
        if (ds == null) {
            return;
        }
        Route route = getRoute();
        // With a route, the current route control ID is passed; without one, -1 is passed in its
        // place and the route is null.
        if (route != null) {
            ((JDeliveryScanOld) dialog.getPresentationObject()).setRedisplayFields(route, ds.getCustomerLink(),
                    ds.getDepartmentLink(), ds.getDistributionPointLink(), getRouteControlId(), getPlantDepartmentId(), null);
        }
        else {
            ((JDeliveryScanOld) dialog.getPresentationObject()).setRedisplayFields(null, ds.getCustomerLink(),
                    ds.getDepartmentLink(), ds.getDistributionPointLink(), -1, getPlantDepartmentId(), null);
        }
    }

    /**
     * Marks all items in the grid (select all)
     */
    public void actionMarkAll() {
        // this is the starting row in the table
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        // toolbar buttons status
        refreshToolbar();
    }

    /**
     * UnMarks all items in the grid, leaving no row selected
     */
    public void actionUnMarkAll() {
        table.clearSelection();
        // toolbar buttons status
        refreshToolbar();
    }

    /**
     * Compares two delivery scans by their delivery note adjustment attribute.
     */
    private static class MyDeliveryScanComparator implements Comparator {

        /**
         * Orders scans by ascending getDelNoteAdjustment, so 2 comes before 5; the int values are
         * widened to long for compareNumbers. Equal values return 0, and Collections.sort, being
         * stable, keeps such scans in their selection order.
         */
        public int compare(Object o1, Object o2) {
            DeliveryScan ds1 = (DeliveryScan) o1;
            DeliveryScan ds2 = (DeliveryScan) o2;
            int t1 = ds1.getDelNoteAdjustment();
            int t2 = ds2.getDelNoteAdjustment();

            int compValue = compareNumbers(t1, t2);
            if (compValue != 0) {
                return compValue;
            }
            return compareNumbers(t1, t2);
        }

        /**
         * Returns -1, 0 or 1 from direct comparison rather than a difference, so no subtraction
         * can overflow.
         */
        private int compareNumbers(long n1, long n2) {
            if (n1 == n2) {
                return 0;
            }
            else {
                return n1 < n2 ? -1 : 1;
            }
        }
    }


}
