package obvatia.forms.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.awt.Cursor;
import java.util.Collection;
import java.util.Date;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener, IWorkOrderIssuerParentTable {
    transient ABSResourceBundle res = null;

    JABSButton btnWorkOrder;  // work order

    public JABSOptionsComboBox cmbDateSelection = null;
    public JABSDateField txtDateFrom = null;
    public JABSDateField txtDateTo = null;

    private boolean custTable;                              // tabel filtrat pe customer-ul selectat
    private boolean poolTable;                              // tabel pentru pool

    public JABSCustomerSearchField srfCustomer = null;      // search field pentru customer


    // se foloseste pt. a adauga un where suplimentar din
    // acest filtru pe queries-ul care se executa
    SelectionCriteria saveSelectionCriteria = null;

    private boolean bstatusNew;                                  // salvez statusul "new" selectat
    private boolean bstatusInProgress;                           // salvez statusul "in progress" selectat
    private boolean bstatusInProgressWithPriority;               // salvez statusul "in progress  with priority" selectat
    private boolean bstatusCompleted;                            // salvez statusul "completed" selectat
    private boolean bstatusCancelled;                            // salvez statusul "cancelled" selectat

    private PlantDepartment pld;                                 // salvez departamentul selectat
    private StockRoom sr;                                        // salvez stock-room-ul selectat

    private Date dateFrom;                                        // salvez intervalul de date selectat
    private Date dateTo;

    private int dateSelection;                                   // salvez date selection-ul selectat
    private Customer customer;                                   // salvez customer-ul selectat

    boolean stockDelTable;

    private byte retrieveDataOption = 0;
    private byte lastRetrieveDataOption = 0;

    private boolean hasTrade;
    private boolean hasTradeRead;
    private boolean openSalesOrder = false;

    private JABSNumberTextField woPO;
    private long linkedToPO = -1;

    private boolean stockReplenishmentTable;

    public class WOSCWorkOrderDialog extends WorkOrderDialog {


        public WOSCWorkOrderDialog(int accessLevel, IABSTableModel myModel, int startedFrom, int workOrderStatusControlTabNo) throws Exception {
            super(accessLevel, myModel, startedFrom, workOrderStatusControlTabNo);
            if (res == null) {
                res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
            }
            WorkOrder wo = WorkOrdersStatusControlTable.this.getSelectedRow();
            // Same tab and origin test as in createPresentationObject, limited to origin 6; the
            // split button is hidden for sales orders.
            if (WorkOrdersStatusControlTable.this.hasTrade() && wo != null && wo.getOrigin() == 6 && (workOrderStatusControlTabNo == 2
                    || workOrderStatusControlTabNo == 3)) {
                this.setTitleForm(res.getString("titleSales_Order"));
                splitBtn.setVisible(false);
            }
        }

        public boolean saveCurrentRecord() {
            // comanda al carei stock room de procesare e gestionat de alt business unit nu mai ramane in tabel
            boolean returnValue = super.saveCurrentRecord();
            WorkOrder wo = (WorkOrder)absPresentationObject.getCurrentObject();
            // With retrieve option 1, an order whose processing stock room is managed by another
            // business unit no longer belongs here, so its row is removed right after the save.
            // The null checks skip orders with no stock room or no managing unit.
            if (WorkOrdersStatusControlTable.this.retrieveDataOption == 1 && wo.getProcessingStockRoom() != null && wo.getProcessingStockRoom().getManagedByBU() != null &&
                    wo.getProcessingStockRoom().getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
                //se sterge linia din tabel
                tableModel.removeRow(tableModel.getIndexOf(wo.getID()));
            }
            return returnValue;
        }

        protected JABSPresentationObject createPresentationObject() {
            WorkOrder wo = WorkOrdersStatusControlTable.this.getSelectedRow();
            int woStatusControlTabNo = ((WorkOrderStatusControlTableModel)getTableModel()).getTabNo();
            // With the TRADE module, origins 6 and 7 on tabs 2 and 3 open as a sales order; origin
            // 7 keeps the work order title set in the constructor, which renames only origin 6.
            if (WorkOrdersStatusControlTable.this.hasTrade() && wo != null && (wo.getOrigin() == 6 || wo.getOrigin() == 7) &&
                    (woStatusControlTabNo == 2 ||
                            woStatusControlTabNo == 3)) {
                // The flag records which kind of form was last opened from this table.
                WorkOrdersStatusControlTable.this.openSalesOrder = true;
                return new JSalesOrder(startedFrom);
            } else {
                WorkOrdersStatusControlTable.this.openSalesOrder = false;
                return new JWorkOrder(startedFrom, workOrderStatusControlTabNo);
            }
        }

        /**
         * Inchide dialogul si reimprospateaza butoanele tabelului
         */
        public synchronized boolean actionClose() {
            // Buttons are refreshed after closing, since the dialog may have changed the selected
            // order.
            boolean b = super.actionClose();
            WorkOrdersStatusControlTable.this.refreshButtons();
            return b;
        }
    }

    /**
     * The TRADE module lookup runs once per table. If it fails, the error is only logged, hasTrade
     * stays false and no retry is made.
     */
    private boolean hasTrade() {
        if (hasTradeRead) {
            return hasTrade;
        }
        try {
            hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        hasTradeRead = true;
        return hasTrade;
    }

    /**
     * Stergerea nu foloseste acest mecanism in acest tabel
     */
    public void deleteRecord(long id) throws Exception {
    }

    protected IABSTableModel initTableModel() {
        return new WorkOrderStatusControlTableModel(0);
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // The first argument is the model column index; model columns 5, 8, 10 to 12 and 14 to 29
        // are not shown.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(9, 100));
        tcm.addColumn(new TableColumn(13, 60));
        tcm.addColumn(new TableColumn(30, 90));
        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // cursor de asteptare cat timp se citesc datele
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A null criteria is replaced by an empty one, so the removals and concatenations
            // below never run on null.
            if (sc == null) {
                sc = new SelectionCriteria();
            }
            // Orders with origin 10 or 11 are excluded from every tab, whatever the other filters
            // say; the "2" operator code is used here as the exclusion.
            if (saveSelectionCriteria == null) {
                return null;
            }
            // The per-table flags (custsel, poolselection, allgarmsel) are cleared first so a
            // criteria object reused across tables does not carry another tab's selection.
            if (sc != null) {
                sc.removeCondition(sc.getConditionForField("custsel"));
                sc.removeCondition(sc.getConditionForField("poolselection"));
                sc.removeCondition(sc.getConditionForField("allgarmsel"));
            }

            SelectionCriteria newSelectionCriteria = null;
            if (getSelectionCriteriaFromDB() != null) {
                newSelectionCriteria = new SelectionCriteria();
                newSelectionCriteria = sc.concatWithSC(getSelectionCriteriaFromDB());
            }
            // Criteria read from the database are merged in before the saved filter, so the saved
            // filter is applied on top of them.
            sc.concatWithSC(newSelectionCriteria, true);

            if (saveSelectionCriteria != null) {
                // am merge pe tot pe selectie
                sc = sc.concatWithSC(saveSelectionCriteria, true);
            }

            String woColumnForCondition = null;
            // Only options 2 to 6 select a date column; any other option adds no date range at
            // all.
            switch (cmbDateSelection.getSelectedOption()) {
                case 2:
                    woColumnForCondition = "entryDate";                // entry date
                    break;
                case 3:
                    woColumnForCondition = "neededDate";
                    break;
                case 4:
                    woColumnForCondition = "requestDate";              // request date
                    break;
                case 5:
                    woColumnForCondition = "INTERNALSHIPPINGDATE";
                    break;
                case 6:
                    woColumnForCondition = "expectedCompleteDate";
                    break;
                default:
                    break;

            }


            if (woColumnForCondition != null) {
                sc.addCondition(woColumnForCondition, 4, txtDateFrom.getSQLDate(), 9);
                // Customer tables filter only by the start date; the end date is ignored there.
                if (!custTable) {
                    sc.addCondition(woColumnForCondition, 5, txtDateTo.getSQLDate(), 9);
                }
            }
            // aici se pune filtrarea de la customer .....
            // adica sa se vada doar comenzile la customer-ul selectat

            if (srfCustomer != null) {
                if (custTable && srfCustomer.getSelectedCustomer() != null) {

                    sc.addConditionWithDeletePrevious("custsel",
                            1,
                            srfCustomer.getSelectedCustomer().getID(),
                            9);
                }
                // A customer table with no customer chosen returns no rows rather than every
                // order.
                if (custTable && srfCustomer.getSelectedCustomer() == null) {
                    return null;
                }
            }

            if (poolTable) {
                sc.addConditionWithDeletePrevious("poolselection",
                        1,
                        Boolean.TRUE,
                        9);
            }
            // Every table except the stock delivery one excludes stock deliveries; the stock
            // delivery table instead gets "stockdeliv" below, unless it is also a pool table.
            if (!stockDelTable) {
                sc.addConditionWithDeletePrevious("nostockdeliv",
                        1,
                        Boolean.TRUE,
                        9);
            }
            if (!poolTable) {
                if (stockDelTable) {
                    sc.addConditionWithDeletePrevious("stockdeliv",
                            1,
                            Boolean.TRUE,
                            9);
                } else if (!stockReplenishmentTable) {
                    // The generic "allgarmsel" flag is used only when the table is none of pool,
                    // stock delivery or stock replenishment.
                    sc.addConditionWithDeletePrevious("allgarmsel",
                            1,
                            Boolean.TRUE,
                            9);
                }
            }

            if (stockReplenishmentTable) {
                sc.addConditionWithDeletePrevious("stockReplenishmentSelection",
                        1,
                        Boolean.TRUE,
                        9);
            }

            // se exclud comenzile cu originea 10 si 11
            sc.addCondition("origin", 2, 10, 9);
            sc.addCondition("origin", 2, 11, 9);

            // The retrieve option travels to the server as a condition; option 1 is also the case
            // in which saving drops rows from the table.
            sc.addCondition("retrieveDataOption", 1, retrieveDataOption, 9);


            // A PO number of zero or less means "no PO filter".
            if (woPO != null && woPO.getValue() > 0) {
                sc.addCondition("PONumber", 1, woPO.getValue(), 9);
            }
            int tabNr = ((WorkOrderStatusControlTableModel)getTableModel()).getTabNo();
            return ProxyAppServer.getInstance().getGarmentMgr().getDetailsWorkOrders(sc, true, tabNr);
        } finally {
            // The wait cursor is reset in finally so it is cleared on early null returns and on
            // exceptions too.
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Stores the filter that produced the current rows, so isSelectionChanged can tell whether a
     * new query is needed.
     */
    public void setPreviousSelection(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, int dateSelection, Date dateFrom, Date dateTo, Customer customer, byte retrieveDataOption, long linkedToPO) {
        bstatusNew = statusNew;
        bstatusInProgress = statusInProgress;
        bstatusInProgressWithPriority = statusInProgressWithPriority;
        bstatusCompleted = statusCompleted;
        bstatusCancelled = statusCancelled;

        this.pld = pld;

        this.sr = sr;

        this.dateSelection = dateSelection;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;

        this.customer = customer;

        this.lastRetrieveDataOption = retrieveDataOption;

        this.linkedToPO = linkedToPO;

    }

    private boolean isSelectionChanged(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, boolean bCustTable, boolean bPoolTable, int dateSelection, Date dateFrom, Date dateTo, Customer customer, byte retrieveDataOption, long linkedToPO) {
        // A null stored department, stock room or incoming start date counts as a match, so those
        // values alone never mark the selection as changed.
        if (statusNew == bstatusNew && bstatusInProgress == statusInProgress && bstatusInProgressWithPriority == statusInProgressWithPriority && bstatusCompleted == statusCompleted && bstatusCancelled == statusCancelled && (this.pld == null || this.pld.equals(pld)) && (this.sr == null || this.sr.equals(sr)) && this.dateSelection == dateSelection && (dateFrom == null || ABSUtil.compareSQLDates(this.dateFrom, dateFrom) == 0) && this.lastRetrieveDataOption == retrieveDataOption && this.linkedToPO == linkedToPO) {
            // In customer tables a missing customer on either side always forces a reload; the end
            // date is not compared, matching getCollection, which ignores it there.
            if (bCustTable) {
                if (this.customer == null || customer == null) {
                    return true;
                } else {
                    // Customers are compared by number, and only when a customer search field
                    // exists.
                    if (srfCustomer != null && customer.getNumber() != this.customer.getNumber()) {
                        return true;
                    }
                }
            } else {
                if (dateTo == null || ABSUtil.compareSQLDates(this.dateTo, dateTo) == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
        // Reached only for a customer table whose customers are equal, or when srfCustomer is
        // null.
        return false;
    }


    // metoda asta va face refresh la butoane
    // de ex. pune conditia de enable pe buton

    protected void refreshToolbar() {
        super.refreshToolbar();
        // The buttons are refreshed only once the work order button has been created.
        if (btnWorkOrder != null) {
            refreshButtons();
        }
    }

    public void populate(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, boolean bCustTable, boolean bPoolTable, byte retieveDataOption) {
        // Zero stands for "not linked to a PO".
        populate(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted, statusCancelled, pld, sr, bCustTable, bPoolTable, retieveDataOption, 0L);
    }
    public void populate(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, boolean bCustTable, boolean bPoolTable, byte retieveDataOption, long linkedToPO) {
        // The linkedToPO argument is not passed on; the call always sends 0 and false.
        populate(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted, statusCancelled, pld, sr, bCustTable, bPoolTable,  retieveDataOption, 0L, false);
    }

}
