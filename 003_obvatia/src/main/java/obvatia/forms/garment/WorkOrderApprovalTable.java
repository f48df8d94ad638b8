/*
 * Shows work orders in a multi-select grid and runs approval, cancellation, priority change and
 * report printing on the selected rows. Each selection change calls refreshButtons, which enables
 * or disables the action buttons. It decides from the selected rows' origin, driver-sales flags,
 * processing stockroom and the user's access, plus server settings and modules read once at
 * construction. The filter last loaded (data option, department, stockroom, date range) is cached,
 * so populate goes back to the server only when that filter changes. Approval runs on a daemon
 * ApproveThread with a progress dialog. When it finishes, the grid is refreshed and, if asked, a
 * wearer-sales report is previewed. The resource bundle res is assigned only in createHeaderPanel,
 * so that method must run before any code that reads labels.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionPanel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Grid panel of work orders that allows multi-row selection and listens to its own selection
 * model, so every selection change re-evaluates which action buttons are enabled.
 */
public class WorkOrderApprovalTable extends JABSTablePanel implements ListSelectionListener {
    /**
     * Label bundle, loaded in createHeaderPanel and read by the constructor, jbInit, the toolbar
     * builder and every dialog or message this class shows.
     */
    transient ABSResourceBundle res;
    JABSButton btnMarkAll;
    JABSButton btnUnMarkAll;
    JABSButton btnPrintWorkOrder;
    JABSButton btnReprintPickOrder;
    JABSButton btnDeliveryFromStock;
    JABSButton btnDirectPurchaseOrder;
    JABSButton btnCancelWorkOrder;
    JABSButton btnDriverSales;
    JABSButton btnGeneratePurchaseOrders;
    private JABSFaddingLabel titlePriority;
    private JABSButton btnToPriority;

    /**
     * One approval dialog shared by delivery from stock, direct purchase order, driver sales and
     * generate purchase orders. Each of those disposes the previous instance before creating a new
     * one, and actionDestroy disposes whatever is left.
     */
    ApproveDeliverFromStockDialog approveDialog;

    /**
     * Server settings read in initializeSystemSettings; each keeps its default when its read
     * fails, so automProcIntPO stays -1 in that case.
     */
    boolean isDriverSales = false;
    boolean hasApparelInterface = false;
    boolean useWorkOrderPicking = false;
    int automProcIntPO = -1;

    /**
     * Processing stockroom ID shared by every selected row, or -1 when rows differ or lack one;
     * refreshButtons recomputes it and the approval dialogs receive it.
     */
    long processingStockRoom = -1;

    /**
     * Kept so a new priority change disposes the previous dialog, and actionDestroy can dispose it
     * when the panel closes.
     */
    private SetOrderPriorityDialog dlgChangeOrderPriority = null;
    private boolean authUserToChangePriority;

    /**
     * Sent as the retrieveDataOption condition in getCollection and compared by
     * isSelectionChanged; starts at 0.
     */
    private byte retrieveDataOption = 0;

    /**
     * The department, stockroom and date filter last applied by populate, stored by
     * setPreviousSelection and compared against the next request in isSelectionChanged.
     */
    private PlantDepartment plantDepartment;
    private StockRoom stockroom;
    private int dateSelect;
    private Date dateFrom;
    private Date dateTo;

    private JLabel lblSelectDate;
    private JABSOptionsComboBox cmbSelectDate;
    private JLabel lblToDate;
    private JLabel lblFromDate;
    private JABSDateField dfFromDate;
    private JABSDateField dfToDate;
    /**
     * Set while the toolbar is built; actionPrintWorkOrder uses it to pick SalesOrder.rpt over
     * SalesNote.rpt for origins 6 and 7.
     */
    private boolean hasTrade;

    private boolean hasWEARERWEB;

    private boolean hasExtendedCustomerService;
    
    /**
     * Tab the panel was opened from; the value 1, together with the WEARERWEB module, turns on the
     * customer-approval check in approveWorkOrders.
     */
    private int calledFromTab;

    /**
     * These lines need btnGeneratePurchaseOrders (created in jbInit) and res (loaded in
     * createHeaderPanel) to exist already. setButtonsVisibility reads the flags filled by
     * initializeSystemSettings and initializeModules, so it must come after both. The
     * purchase-order button text is chosen by useWorkOrderPicking.
     */
    public WorkOrderApprovalTable(Frame parent, String title, int calledFromTab) {
        super(true, 114, false, true, true, true);

        setTitle(title);
        setOneFaddingLabel();

        // Multiple intervals let batch actions act on any set of rows; the listener registered
        // next routes each change to refreshButtons.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);

        this.calledFromTab = calledFromTab;

        initializeSystemSettings();
        initializeModules();
        initializeSystemUserData();
        setButtonsVisibility();
        btnGeneratePurchaseOrders.setText(useWorkOrderPicking ? res.getString("btnGeneratePurchaseOrders_PO_Text")
                : res.getString("btnGeneratePurchaseOrders_Text"));

        ((WorkOrderStatusControlTableModel) tableModel).setParent(this);

    }

    /**
     * If the profile cannot be read, the flag stays false and the priority button is never enabled
     * by refreshButtons.
     */
    private void initializeSystemUserData() {
        try {
            authUserToChangePriority = ProxyAppServer.getInstance().getSysUserProfile().isMayChangePriorityForWO();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Visibility goes through overridable predicates, so a subclass can change which approval
     * buttons appear without touching refreshButtons.
     */
    private void setButtonsVisibility() {
        btnDriverSales.setVisible(isDriverSalesButtonVisible());
        btnDirectPurchaseOrder.setVisible(isDirectPOButtonVisible());
        btnDeliveryFromStock.setVisible(isDeliveryFromStockButtonVisible());
        btnGeneratePurchaseOrders.setVisible(isGeneratePOButtonVisible());
    }

    /**
     * Each module is queried in its own try block, so one failed query does not skip the others; a
     * failed query leaves that flag false.
     */
    private void initializeModules() {
        hasApparelInterface = false;
        try {
            hasApparelInterface = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
        	hasWEARERWEB = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERWEB");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        
        try {
        	hasExtendedCustomerService = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
        } catch (Exception e) {
	        ExceptionHandler.handle(e);
        }
    }

    /**
     * The settings are read one by one, for the same reason as the module checks, so a missing
     * setting leaves only its own default in place.
     */
    private void initializeSystemSettings() {
        useWorkOrderPicking = false;
        isDriverSales = false;
        try {
            isDriverSales = ProxyAppServer.getInstance().getBooleanSettingValue("DRIVERSALES");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            useWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            automProcIntPO = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOMPROCINTPO");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Registers a renderer for columns whose class is Color, so those model values are drawn as
     * colour cells.
     */
    @Override
    protected void configureTable() {
        table.setDefaultRenderer(Color.class, new JABSTablePanel.MyColorCellRenderer());
    }

    /**
     * Called on every selection change, including intermediate adjusting events, each of which
     * recomputes all button states.
     */
    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }

    /**
     * Returns early until jbInit has created the buttons, because refreshToolbar can reach here
     * before that. Full access means access level 0; anything else leaves only the print buttons
     * usable once rows are selected.
     */
    public void refreshButtons() {
        if (btnDeliveryFromStock == null) {
            return;
        }

        boolean isFullAccess = (getAccessLevel() == 0);
        // No record is selected
        if (table.getSelectedRowCount() == 0) {

            btnDeliveryFromStock.setEnabled(false);
            btnDirectPurchaseOrder.setEnabled(false);
            btnCancelWorkOrder.setEnabled(false);
            btnToPriority.setEnabled(false);
            btnDriverSales.setEnabled(false);
            btnGeneratePurchaseOrders.setEnabled(false);
            enablePrintWOandReprindPickOrdersButtons(false);

        // There are records selected
        } else {

            // isOriginDiff returns true only when no selected row has origin 9, so one origin-9
            // order in the selection disables the direct purchase order button.
            ArrayList origins = new ArrayList();
            origins.add(Integer.valueOf(9));
            // Computed before the button rules below, because three of them require a single
            // shared stockroom (a value above -1).
            processingStockRoom = isTheSameProcessingStockroom();
            btnDeliveryFromStock.setEnabled(isFullAccess && noDriverSalesWoSelected() && processingStockRoom > -1);
            // This reads the state just set on btnDeliveryFromStock, so the two statements must
            // stay in this order.
            btnDirectPurchaseOrder.setEnabled(isFullAccess && btnDeliveryFromStock.isEnabled() && isOriginDiff(origins)
                    && processingStockRoom > -1 && noDriverSalesWoSelected());
            // Enabled only when both buttons above ended up disabled and every selected row is an
            // origin-6 driver-sales order. Example: two such orders with stockroom 12 make
            // noDriverSalesWoSelected false, which disables the delivery and direct PO buttons;
            // with DRIVERSALES on and full access, driver sales is then enabled.
            btnDriverSales.setEnabled(isDriverSales && isFullAccess && !btnDeliveryFromStock.isEnabled()
                    && !btnDirectPurchaseOrder.isEnabled() && driverSalesWo() && processingStockRoom > -1);
            btnCancelWorkOrder.setEnabled(isFullAccess);
            // Disabled only when every selected row has origin 10, or every one has origin 11; a
            // mix such as one of each makes both checks false and leaves the button enabled.
            btnGeneratePurchaseOrders.setEnabled(isFullAccess && !isOrigin(10)
                    && !isOrigin(11));
            btnToPriority.setEnabled(isFullAccess && authUserToChangePriority && noDriverSalesWoSelected());
            enablePrintWOandReprindPickOrdersButtons(true);
        }
    }

    /**
     * Null checks are needed because the reprint button exists only with the PRINTPICKORDER
     * module, and neither button exists before the toolbar is built.
     */
    private void enablePrintWOandReprindPickOrdersButtons(boolean enable) {
        if (btnPrintWorkOrder != null) {
            btnPrintWorkOrder.setEnabled(enable);
        }
        if (btnReprintPickOrder != null) {
            btnReprintPickOrder.setEnabled(enable);
        }
    }

    /**
     * Builds the extra toolbar buttons. As a side effect it sets hasTrade, which
     * actionPrintWorkOrder depends on. A failed module query leaves the matching flag false, so
     * the reprint button is not created and its field stays null.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();
        this.btnPrintWorkOrder = new JABSButton(true);
        btnPrintWorkOrder.setText(res.getString("btnPrintWorkOrder_Text"));
        btnPrintWorkOrder.setToolTipText(res.getString("btnPrintWorkOrder_Text"));
        btnPrintWorkOrder.setTABTraverseable(false);
        btnPrintWorkOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
        btnPrintWorkOrder.addActionListener((ActionEvent ev) -> {
            actionPrintWorkOrder();
        });
        listToolBar.add(btnPrintWorkOrder);

        boolean hasPrintPickOrder = false;
        try {
            hasPrintPickOrder = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTPICKORDER");
        } catch (Exception e) {
            hasPrintPickOrder = false;
            ExceptionHandler.handle(e);
        }

        try {
            hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                    "TRADE");
        } catch (Exception e) {
            hasTrade = false;
            ExceptionHandler.handle(e);
        }

        if (hasPrintPickOrder) {
            this.btnReprintPickOrder = new JABSButton(true);
            btnReprintPickOrder.setText(res.getString("btnReprintPickOrder_Text"));
            btnReprintPickOrder.setToolTipText(res.getString("btnReprintPickOrder_Text"));
            btnReprintPickOrder.setTABTraverseable(false);
            btnReprintPickOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
            btnReprintPickOrder.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionReprintPickOrder();
                }
            });

            listToolBar.add(btnReprintPickOrder);
        }

        this.btnMarkAll = new JABSButton(true);
        btnMarkAll.setText(res.getString("btnMarkAll_Text"));
        btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
        btnMarkAll.setTABTraverseable(false);
        btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
        // The action's name "markall" is the key used both in the input map for Ctrl+A (fired on
        // key release in the focused window) and in the action map, so the two strings must match.
        AbstractAction markAllAction = new AbstractAction("markall") {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        };
        btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true), "markall");
        btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);

        btnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        });
        listToolBar.add(btnMarkAll);

        this.btnUnMarkAll = new JABSButton(true);
        btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
        btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
        btnUnMarkAll.setTABTraverseable(false);
        btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
        // Same binding scheme as mark all, with Ctrl+U and the key "unmarkall".
        AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        };
        btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK, true), "unmarkall");
        btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);

        btnUnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        });
        listToolBar.add(btnUnMarkAll);
        return listToolBar;
    }

    public void actionMarkAll() {
        // On an empty table this calls setRowSelectionInterval(0, -1), which the grid ignores.
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        refreshButtons();
    }

    public void actionUnMarkAll() {
        // Clears the selection, so the selection-dependent buttons are disabled.
        table.clearSelection();
        refreshButtons();
    }

    /**
     * Selected view rows are converted to model rows before the lookup, because the grid's row
     * order can differ from the model's; only the work order IDs are passed on to the pick-order
     * report.
     */
    public void actionReprintPickOrder() {
        try {
            if (table.getSelectedRowCount() <= 0) {
                return;
            }

            int[] selectedRows = table.getSelectedRows();
            long workOrderIds[] = new long[selectedRows.length];

            for (int i = 0; i < selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                workOrderIds[i] = wo.getID();
            }

            WorkOrdersStatusControlTable.printPickOrderReport(workOrderIds);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * The report file is picked per row from its origin, but only the engine created for the last
     * selected row is kept, so that row decides the layout used for all selected IDs.
     * PARAM_SPLITWORKORDER is set only on engines created for rows whose origin is neither 6 nor
     * 7.
     */
    public void actionPrintWorkOrder() {
        if (table.getSelectedRowCount() <= 0) {
            return;
        }

        try {
            int[] selectedRows = table.getSelectedRows();

            ReportEngineNew ren = null;
            Language language = null;
            // The user's language is used when it translates descriptions; otherwise the plant's
            // language is used.
            if ( ABSSettings.getCurrentLanguage().isTranslateDescription() ) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            
            // Reload the current language
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            for (int i = 0; i < selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

                if ((wo.getOrigin() == 6)
                        || (wo.getOrigin() == 7)) {
                    if (hasTrade) {
                        ren = new ReportEngineNew("SalesOrder.rpt");
                    } else {
                        ren = new ReportEngineNew("SalesNote.rpt");
                    }
                } else {
                    ren = new ReportEngineNew("WorkOrder.rpt");
                    ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
                }
                rp = new ReportParam(wo.getID());
                parameters.add(rp);
            }
            // The IDs are stored on the server under one report run ID, which the report receives
            // as PARAM_REPORT_RUN_ID to find its rows.
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .createReportParams(parameters);

            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

            Workstation ws = ABSSettings.getWorkstationSettings();
            // A print configuration for this form, report and workstation makes the job print
            // directly with it; without one the report opens in preview.
            FormPrintConfiguration hasPrintConfiguration = PrintingEngineManager
                    .getInstance()
                    .hasPrintConfiguration("WorkOrderApproval",
                            ren.getReportFileName(), ws);


            if (hasPrintConfiguration != null) {
                PrintingEngineManager
                        .getInstance()
                        .doPrintConfigured(ren, ren.getReportFileName(), 0,
                                "WorkOrderApproval", true, ren.getNoOfCopies(), ws);
            } else {
                PrintingEngineManager.getInstance().printPreview(ren);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Builds the south panel: section titles on one grid line and buttons on the next, with the
     * approve title spanning the four approval buttons. btnGeneratePurchaseOrders gets no text
     * here, because the constructor sets it from useWorkOrderPicking.
     */
    @Override
    protected void jbInit() {
        super.jbInit();
        ABSGridBagPanel southPanel = new ABSGridBagPanel();

        JABSFaddingLabel titleApprove = new JABSFaddingLabel();
        titleApprove.setText(res.getString("titleApprove_Text"));

        JABSFaddingLabel titleCancel = new JABSFaddingLabel();
        titleCancel.setText(res.getString("titleCancel_Text"));

        titlePriority = new JABSFaddingLabel();
        titlePriority.setText(res.getString("titlePriority_Text"));

        btnDeliveryFromStock = new JABSButton();
        btnDeliveryFromStock.setText(res.getString("btnDeliveryFromStock_Text"));
        btnDeliveryFromStock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionDeliveryFromStock();
            }
        });

        btnDirectPurchaseOrder = new JABSButton();
        btnDirectPurchaseOrder.setText(res.getString("btnDirectPurchaseOrder_Text"));
        btnDirectPurchaseOrder.addActionListener(ev -> {
            actionDirectPurchaseOrder();
        });
        AbstractAction toPrioAction = new AbstractAction("toPriorityAction") {
            public void actionPerformed(ActionEvent e) {
                actionToPriorityWorkOrder();
            }
        };
        btnToPriority = new JABSButton();
        btnToPriority.setText(res.getString("btnToPriority_Text"));
        btnToPriority.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "toPriorityAction");
        btnToPriority.getActionMap().put(toPrioAction.getValue(Action.NAME), toPrioAction);
        btnToPriority.addActionListener(ev -> {
            actionToPriorityWorkOrder();
        });
        // Starts disabled until refreshButtons finds a suitable selection.
        btnToPriority.setEnabled(false);

        btnCancelWorkOrder = new JABSButton();
        btnCancelWorkOrder.setText(res.getString("btnCancelWorkOrder_Text"));
        btnCancelWorkOrder.addActionListener(ev -> {
            actionCancelWorkOrder();
        });

        btnDriverSales = new JABSButton();
        btnDriverSales.setText(res.getString("btnDriverSales_Text"));
        btnDriverSales.addActionListener(ev -> {
            actionDriverSales();
        });

        btnGeneratePurchaseOrders = new JABSButton();

        btnGeneratePurchaseOrders.addActionListener(ev -> {
            actionGeneratePurchaseOrders();
        });

        southPanel.addFilledComponent(titleApprove, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
        southPanel.addFilledComponent(titlePriority, 1, 5, 1, 1, GridBagConstraints.HORIZONTAL);
        southPanel.addFilledComponent(titleCancel, 1, 6, 1, 1, GridBagConstraints.HORIZONTAL);
        southPanel.addComponent(btnGeneratePurchaseOrders, 2, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5));
        southPanel.addComponent(btnDeliveryFromStock, 2, 2, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5));
        southPanel.addComponent(btnDirectPurchaseOrder, 2, 3, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5));
        southPanel.addComponent(btnDriverSales, 2, 4, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 5, 5));
        southPanel.addComponent(btnToPriority, 2, 5, 1, 1);
        southPanel.addComponent(btnCancelWorkOrder, 2, 6, 1, 1);

        this.add(southPanel, BorderLayout.SOUTH);
    }

    // a work order being processed at another workstation is opened in mode 3
    protected void openDialogFromExistingRow(int mode) throws Exception {
        // Only the lead selected row is checked; with no selection nothing opens.
        int row = table.getSelectedRow();
        if (row < 0) {
            return;
        }

        WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table
                .convertViewRowToModelRow(row));

        if (JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo)) {
            super.openDialogFromExistingRow(3);
        } else {
            super.openDialogFromExistingRow(mode);
        }
    }


    /**
     * The edit dialog shares this panel's table model and access level.
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new WorkOrderDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        // No delete used from this dialog
    }

    protected IABSTableModel initTableModel() {
        return new WorkOrderStatusControlTableModel(0);
    }

    /**
     * Each column maps a model index to a width, so the display order (0, 17, 2, 18, ...) is
     * independent of the model's column numbering.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(17, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(18, 100));
        tcm.addColumn(new TableColumn(5, 100));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(8, 100));
        tcm.addColumn(new TableColumn(10, 100));
        tcm.addColumn(new TableColumn(16, 100));
        return tcm;
    }


    /**
     * Works on the result of makeCopy rather than the passed criteria, and on a new object when
     * none is passed. A department or stockroom whose code is "<All>" adds no filter. The date
     * range is sent only when the date option is not 1, matching the option that disables the date
     * fields. The supervisor tab passes 7 instead of 0 as the last argument.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        if (sc == null) {
            sc = new SelectionCriteria();
        } else {
            sc = (SelectionCriteria) sc.makeCopy();
        }

        // Populate info
        sc.addCondition("retrieveDataOption", 1, retrieveDataOption, 9);

        if (plantDepartment != null && !plantDepartment.getCode().equals("<All>")) {
            sc.addConditionWithDeletePrevious("plantdeptcode", 1,
                    plantDepartment.getID(), 9);
        }

        if (stockroom != null && !stockroom.getCode().equals("<All>")) {
            sc.addConditionWithDeletePrevious("stockroomsel", 1,
                    stockroom.getID(), 9);
        }

        // Null in this class; a subclass can return origins, and each is added as a separate
        // origin condition.
        List particularConditions = getParticularOrigins();
        if (particularConditions != null) {
            for (Object origin : particularConditions) {
                sc.addCondition("origin", 1, origin, 9);
            }
        }

        sc.addCondition("selectDate", 1, Integer
                .valueOf(cmbSelectDate.getSelectedOption()), 9);
        if (cmbSelectDate.getSelectedOption() != 1) {
            sc.addCondition("selectDateFrom", 1, dfFromDate.getSQLDate(),
                    9);
            sc.addCondition("selectDateTo", 1, dfToDate.getSQLDate(),
                    9);
        }

        if (isSuperVisorTab()) {
            return ProxyAppServer.getInstance().getGarmentMgr().getDetailsWorkOrders(sc, false, 
            		7);
        }
        else {
            return ProxyAppServer.getInstance().getGarmentMgr()
                    .getDetailsWorkOrders(sc, false, 0);
        }
    }

    /**
     * The parameters shadow the cached fields of the same names. Dates become null under option 1,
     * so typing in the disabled fields cannot force a reload. The selected row index is restored
     * only if it still exists. Example: row 5 selected and a reload returning 3 rows leaves
     * nothing selected.
     */
    public void populate(byte retrieveDataOption, PlantDepartment plantDepartment,
            StockRoom stockroom) {
        int dateSelect = cmbSelectDate.getSelectedOption();
        Date dateFrom = dateSelect != 1 ? dfFromDate
                .getSQLDate() : null;
        Date dateTo = dateSelect != 1 ? dfToDate
                .getSQLDate() : null;

        if (isSelectionChanged(retrieveDataOption, plantDepartment, stockroom, dateSelect,
                dateFrom, dateTo)) {
            setPreviousSelection(retrieveDataOption, plantDepartment, stockroom, dateSelect,
                    dateFrom, dateTo);

            int row = table.getSelectedRow();
            populate(getSelectionCriteriaFromDB());
            if (row > -1 && row < table.getRowCount()) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }

    /**
     * A different data option or date option counts as a change at once. Departments and
     * stockrooms are compared by ID, with a null on one side only counting as a change, so a new
     * instance with the same ID is not a change. Dates are compared with compareSQLDates.
     */
    public boolean isSelectionChanged(byte retrieveDataOption, PlantDepartment plantDepartment,
            StockRoom stockroom, int dateSelect, Date dateFrom, Date dateTo) {
        if (this.retrieveDataOption == retrieveDataOption && this.dateSelect == dateSelect) {
            if ((this.plantDepartment == null && plantDepartment != null)
                    || (plantDepartment == null && this.plantDepartment != null)
                    || (this.plantDepartment != null && plantDepartment != null && this.plantDepartment
                            .getID() != plantDepartment.getID())) {
                return true;
            }
            if ((this.stockroom == null && stockroom != null)
                    || (stockroom == null && this.stockroom != null)
                    || (this.stockroom != null
                            && stockroom != null && this.stockroom.getID() != stockroom.getID())) {
                return true;
            }

            if (ABSUtil.compareSQLDates(this.dateFrom, dateFrom) != 0) {
                return true;
            }

            if (ABSUtil.compareSQLDates(this.dateTo, dateTo) != 0) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Must be called before reloading, so the next populate compares against this filter.
     */
    public void setPreviousSelection(byte retrieveDataOption, PlantDepartment plantDepartment,
            StockRoom stockroom, int dateSelect, Date dateFrom, Date dateTo) {
        this.retrieveDataOption = retrieveDataOption;
        this.plantDepartment = plantDepartment;
        this.stockroom = stockroom;

        this.dateSelect = dateSelect;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    /**
     * Hook for subclasses; a non-null list restricts the query to those origins.
     */
    protected List getParticularOrigins() {
        return null;
    }

    /**
     * Hook for subclasses; true switches getCollection to the variant that passes 7.
     */
    protected boolean isSuperVisorTab() {
        return false;
    }

    /**
     * Writing this field also changes the cached value that isSelectionChanged compares, so a
     * later populate with the same option will not reload.
     */
    public void setRetrieveDataOption(byte retrieveDataOption) {
        this.retrieveDataOption = retrieveDataOption;
    }

    public byte getRetrieveDataOption() {
        return retrieveDataOption;
    }

    protected boolean isDriverSalesButtonVisible() {
        return isDriverSales;
    }

    /**
     * Direct PO and delivery from stock are shown only without the apparel interface, and generate
     * purchase orders only with it, so the two groups never appear together.
     */
    protected boolean isDirectPOButtonVisible() {
        return !hasApparelInterface;
    }

    protected boolean isGeneratePOButtonVisible() {
        return hasApparelInterface;
    }

    protected boolean isDeliveryFromStockButtonVisible() {
        return !hasApparelInterface;
    }

    /**
     * Button states are recomputed after every toolbar refresh, not only on selection changes.
     */
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        refreshButtons();
    }

    /**
     * Edit dialog for one work order, titled from the bundle and sized 900 by 600.
     */
    class WorkOrderDialog extends JDataEntryDialog {
        public WorkOrderDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleWork_Order"));
            setSize(900, 600);
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JWorkOrder(3);
        }

        @Override
        public void actionRecordUnblock() {

            // Only in mode 2 is the current work order passed to
            // JSalesOrder.updateIssueAtWorkstation with true; other modes do nothing on unblock.
            WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();

            if (getMode() == 2) {
                JSalesOrder.updateIssueAtWorkstation(wo, true);
            }
        }
    }

    /**
     * Collects the IDs of the selected rows, opens the priority dialog for them, then refreshes
     * the grid. Because refreshing can reorder or replace rows, the same orders are reselected
     * afterwards by matching IDs.
     */
    private void actionToPriorityWorkOrder() {
        if (dlgChangeOrderPriority != null) {
            dlgChangeOrderPriority.dispose();
        }

        int[] selectedRows = table.getSelectedRows();
        long[] objectIds = new long[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            objectIds[i] = wo.getID();
        }

        dlgChangeOrderPriority = new SetOrderPriorityDialog((Frame) getParentFrame(), true,
                OrderPriority.OrderType.WORKORDER, objectIds);

        actionRefreshGrid();

        // after refresh the table we will set the selection
        // to the same records as before

        int column = table.getSelectedColumn();

        boolean first = true;
        for (int i = 0; i < getTableModel().getRowCount(); i++) {

            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(i));

            if (found(objectIds, wo.getID())) {
                // The first match uses toggle false, which replaces any selection; later matches
                // toggle rows in, so exactly the matching rows end up selected. The view index i
                // is passed here, while the model row was used only to read the order.
                table.changeSelection(i, column, !first, false);
                first = false;
            }
        }

        refreshButtons();

    }

    /**
     * Linear search, so reselecting costs rows times selected IDs.
     */
    private boolean found(long objectIds[], long woId) {
        for (int i = 0; i < objectIds.length; i++) {
            if (woId == objectIds[i]) {
                return true;
            }
        }

        return false;
    }


    /**
     * Asks once for overall confirmation, then handles each selected row. The substitute warning
     * is asked at most once: after a yes, later rows skip the check, and a no stops and refreshes.
     * With ADVANCEDPURCHASING, back-order levels 1 and 3 show an error and return, and a refused
     * confirmation at level 2 also returns. Those returns skip the refresh, so rows already
     * cancelled stay cancelled but the grid is not redrawn. A failure on one row is reported and
     * the loop continues.
     */
    private void actionCancelWorkOrder() {
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,
                res.getString("msgAre_you_sure_you_want"), res
                        .getString("msgConfirmation"), JOptionPane.YES_NO_OPTION)) {
            return;
        }

        if (table.getSelectedRowCount() > 0) {
            int[] selectedRows = table.getSelectedRows();
            boolean showSubstituteMsg = false;
            for (int i = 0; i < selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

                try {
                    if (!showSubstituteMsg) {
                        boolean hasSubstitutes = ProxyAppServer.getInstance().getGarmentMgr()
                                .hasWorkOrderSubstitutes(wo.getID());

                        if (hasSubstitutes) {
                            int answer = JOptionPane.showConfirmDialog(this,
                                    res.getString("msgCancellingThisWorkOrder"), res
                                            .getString("msgConfirmation"),
                                    JOptionPane.YES_NO_OPTION);
                            if (answer != JOptionPane.YES_OPTION) {
                                refreshButtons();
                                actionRefreshGrid();
                                return;
                            } else {
                                showSubstituteMsg = true;
                            }
                        }
                    }

                    // check back order connection
                    if (ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            "ADVANCEDPURCHASING")) {
                        int backOrderExecProcessingLevel = ProxyAppServer.getInstance()
                                .getGarmentMgr().getBackOrderExecutionProcessingLevelForWO(
                                        wo.getID());
                        if (backOrderExecProcessingLevel == 1) {
                            JOptionPane.showMessageDialog(this, res
                                    .getString("msgLinkedBackOrdersToRequisitions"), res
                                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            return;
                        } else if (backOrderExecProcessingLevel == 2) {
                            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this,
                                    res.getString("msgLinkedBackOrdersToApprovedPurchaseOrder"),
                                    res.getString("msgConfirmation"),
                                    JOptionPane.YES_NO_OPTION)) {
                                return;
                            }
                        } else if (backOrderExecProcessingLevel == 3) {
                            JOptionPane.showMessageDialog(this, res
                                    .getString("msgLinkedBackOrdersToPOWaitingForApproval"), res
                                    .getString("msgError"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }

                    // The second argument is true only when the order's deliverFrom is 1.
                    ProxyAppServer.getInstance().getGarmentMgr()
                            .updateWorkOrderStatusToCancel(wo.getID(), wo.getDeliverFrom() == 1);
                } catch (Exception e) {
                    ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_cancel")
                            + wo.getWorkOrderNumber());
                }
            }

            refreshButtons();
            actionRefreshGrid();
        }

    }

    /**
     * The dialog gets 2 and the stockroom from the last refreshButtons. The lead row's origin
     * adjusts its fields. The confirmed delivery date defaults to the request date, or, with
     * EXTENDEDCUSTOMERSERVICE, to the server's expected date, and is raised to today if earlier.
     * Example: a request date of last week shows as today. If the server call fails, the request
     * date is kept.
     */
    public void actionDeliveryFromStock() {
        if (approveDialog != null) {
            approveDialog.dispose();
        }

        approveDialog = new ApproveDeliverFromStockDialog((Frame) this.getParentFrame(), this, 2,processingStockRoom );
        int selectedRow = table.getSelectedRow();
        if (selectedRow > -1) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
            approveDialog.redisplayFields(wo.getOrigin());
            Date today = new Date(System.currentTimeMillis());
            Date defaultConfirmedDeliveryDate = wo.getRequestDate();
            if(hasExtendedCustomerService)
            {
            	try {
	            long expectedDeliveryDate = ProxyAppServer.getInstance().getStockRoomMgr().computeWorkOrderExpectedDeliveryDate(wo);
	            defaultConfirmedDeliveryDate = ABSUtil.fromLongToDate(expectedDeliveryDate);
            	} catch (ServerArchipelException e) {
            		ExceptionHandler.handle(e);
            	}
            }
            approveDialog.setConfirmedDeliveryDate((ABSUtil.compareSQLDates(defaultConfirmedDeliveryDate,
                    today) < 0 ? today : defaultConfirmedDeliveryDate));
        }
        approveDialog.setVisible(true);

    }

    /**
     * Same flow as delivery from stock but passing 1 and without a default confirmed delivery
     * date.
     */
    public void actionDirectPurchaseOrder() {

        if (approveDialog != null) {
            approveDialog.dispose();
        }

        approveDialog = new ApproveDeliverFromStockDialog((Frame) this.getParentFrame(), this,
                1L, processingStockRoom);

        int selectedRow = table.getSelectedRow();
        if (selectedRow > -1) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
            approveDialog.redisplayFields(wo.getOrigin());
        }
        approveDialog.setVisible(true);

    }



    /**
     * Disposes both owned dialogs before the base class tears the panel down, so neither outlives
     * it.
     */
    public boolean actionDestroy(boolean poolJPO) {
        if (approveDialog != null) {
            approveDialog.dispose();
        }
        if (dlgChangeOrderPriority != null) {
            dlgChangeOrderPriority.dispose();
        }

        return super.actionDestroy(poolJPO);
    }

    public void approveWorkOrders(long deliverFrom, int startRent, Date startRentDate,
            ReasonCode reasonCode, boolean salesPriceDefined, double discount,
            boolean print, Date confirmedDeliveryDate) {
        // -1 makes the overload below use the current table selection
        approveWorkOrders(deliverFrom, startRent, startRentDate, reasonCode, salesPriceDefined,
                discount, print, confirmedDeliveryDate, new int[] {-1});
    }


    /**
     * Rows are view indices. An empty array makes the [0] check throw, which ends in the failure
     * dialog. The customer-approval check runs inside the loop before the thread starts, so one
     * failing origin-3 order stops the whole batch and nothing is approved.
     */
    public void approveWorkOrders(long deliverFrom, int startRent, Date startRentDate,
            ReasonCode reasonCode, boolean salesPriceDefined, double discount,
            boolean print, Date confirmedDeliveryDate, int[] selectedRows) {
        try {
            // -1 means: use the rows currently selected in the table
            if (selectedRows[0] == -1) {
                selectedRows = table.getSelectedRows();
            }

            ArrayList<WorkOrder> workorders = new ArrayList();
            for (int i = 0; i < selectedRows.length; i++) {

                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                // A distribution point numbered 0 is cleared before sending, so the server
                // receives null for it.
                if (wo.getDistributionPoint() != null
                        && wo.getDistributionPoint().getDistributionPointNumber() == 0) {
                    wo.setDistributionPoint(null);
                }

                wo.setConfirmedDeliveryDateDummy(confirmedDeliveryDate);
                // Passing the date with Internal PO order to value Expected Complete Date field
                if ((wo.getOrigin() == 8)
                        && (automProcIntPO == 1 || automProcIntPO == 2)) {
                    wo.setExpectedCompleteDate(confirmedDeliveryDate);
                }
                // Check work order is approved by customer
                if(calledFromTab == 1
                		&& hasWEARERWEB && !(wo.isApprovedByCustomer()) 
                		&& wo.getOrigin() == 3) {
                	JABSOptionPanel.showMessageDialog(this, (Frame) this.getParentFrame()
                			, res.getString("msgWorkOrder") + " <" 
                			+ wo.getWorkOrderNumber() + "> " 
                			+ res.getString("msgNotApprovedByCustomer")
                			, res.getString("msgError")
                			, JOptionPane.ERROR_MESSAGE);
                	return;
                }
                workorders.add(wo);
                
            }

            String callingDlg = "WorkOrderApproval";

            // The thread's constructor runs here on the calling thread and shows the progress
            // dialog before run starts.
            new ApproveThread(workorders, deliverFrom, startRent, startRentDate, reasonCode,
                    Boolean.valueOf(salesPriceDefined), discount, print, callingDlg).start();

        } // end try
        catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_approve1"));
        }
    }

    // end approveWorkOrders

    private class ApproveThread extends Thread implements ABSProcessListener {
        /**
         * Daemon thread that sends the approval batch to the server while a progress dialog, fed
         * through a callback object named after this thread's hash code, shows progress.
         */
        ArrayList<WorkOrder> workOrders;
        long deliverFrom;
        int startRent;
        Date startRentDate;
        ReasonCode reasonCode;
        boolean salesPriceDefined;
        double discount;
        boolean print;
        String callingDlg;

        boolean printPreview;

        JGenerationProgress progressDlg;

        ApproveThread(ArrayList<WorkOrder> workOrders, long deliverFrom, int startRent, Date startRentDate,
                ReasonCode reasonCode, boolean salesPriceDefined, double discount, boolean print,
                String callingDlg) throws RemoteException {
            this.setDaemon(true);
            this.workOrders = workOrders;
            this.deliverFrom = deliverFrom;
            this.startRent = startRent;
            this.startRentDate = startRentDate;
            this.salesPriceDefined = salesPriceDefined;
            this.discount = discount;
            this.reasonCode = reasonCode;
            this.print = print;
            this.callingDlg = callingDlg;

            progressDlg = new JGenerationProgress(res.getString("titleApprove_Work_Orders"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            // The callback object is handed both to the progress dialog and to a started
            // CallbackThread, and the same object is passed to the server in run.
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());

            progressDlg.setCallbackObject(callbackObj);

            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();

        }

        /**
         * deliverFrom 99 goes to approveWorkOrderAndGeneratePO, the only variant that receives
         * callingDlg; any other value goes to approveWorkOrder. The wait cursor is reset in
         * finally, so it is cleared on failure too.
         */
        @Override
        public void run() {
            try {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                if (deliverFrom == 99L) {
                    ProxyAppServer
                            .getInstance()
                            .getGarmentMgr()
                            .approveWorkOrderAndGeneratePO(
                                    progressDlg.getCallbackObject(),
                                    workOrders,
                                    deliverFrom,
                                    startRent,
                                    ABSUtil.fromDateToLong(startRentDate),
                                    reasonCode,
                                    Boolean.valueOf(salesPriceDefined),
                                    discount,
                                    callingDlg);
                } else {
                    ProxyAppServer.getInstance().getGarmentMgr()
                            .approveWorkOrder(progressDlg.getCallbackObject(), workOrders, deliverFrom, startRent,
                                    ABSUtil.fromDateToLong(startRentDate), reasonCode, Boolean.valueOf(salesPriceDefined), discount);
                }
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_approve"));
            } finally {
                table.setCursor(Cursor.getDefaultCursor());
            }
        }

        public void processStarted() {

        }

        /**
         * Ignored while run is still executing. The printPreview flag makes the print and refresh
         * happen once, even if the listener is notified again. Example: a call during the server
         * request returns; the first call after run ends prints (when requested) and refreshes;
         * later calls return.
         */
        public void processFinished() {
            if (isAlive() || printPreview) {
                return;
            }
            printPreview = true;
            if (print) {
                new printThread(workOrders).start();
            }
            actionRefreshGrid();
        }

    }

    /**
     * Prints on its own thread, so the report does not hold up processFinished or the grid
     * refresh.
     */
    private class printThread extends Thread { // prints the report for the
        // approved work orders
        ArrayList wo;

        printThread(ArrayList wo) {
            this.wo = wo;
        }

        @Override
        public void run() {
            printReport(wo);
        }
    }

    /**
     * Always opens a preview of WearerSales.rpt for every approved work order, passing the
     * language and a report run ID that holds their IDs, without checking a print configuration.
     */
    public void printReport(ArrayList workOrders) {
        String wearerSalesReport = "WearerSales.rpt";

        try {
            ReportEngineNew ren = new ReportEngineNew(wearerSalesReport);

            Language language = null;
            if ( ABSSettings.getCurrentLanguage().isTranslateDescription() ) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            
            // Reload the current language
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
            
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));

            ArrayList parameters = new ArrayList();
            for (int i = 0; i < workOrders.size(); i++) {
                WorkOrder wo = (WorkOrder) workOrders.get(i);
                ReportParam rp = new ReportParam(wo.getID());
                parameters.add(rp);
            }

            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
                    .createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

            PrintingEngineManager.getInstance().printPreview(ren);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * True when no non-null selected order has any listed origin; an empty selection also yields
     * true.
     */
    private boolean isOriginDiff(ArrayList orig) {
        int[] selectedRows = table.getSelectedRows();

        for (int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

            if (wo != null) {
                for (int j = 0; j < orig.size(); j++) {
                    if (wo.getOrigin() == ((Integer) orig.get(j)).intValue()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * False as soon as one selected origin-6 order is driver sales, an offer or blocked; orders of
     * other origins never make it false.
     */
    private boolean noDriverSalesWoSelected() {

        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

            if ((wo.isDriverSales() || wo.isOffer() || wo.isBlocked())
                    && wo.getOrigin() == 6) {
                return false;
            }

        }
        return true;
    }

    /**
     * True only when every selected order is a driver-sales order with origin 6; one exception
     * makes it false.
     */
    private boolean driverSalesWo() {

        int[] selectedRows = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

            if (!wo.isDriverSales() || wo.getOrigin() != 6) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every non-null selected order has the given origin; null rows are skipped.
     */
    private boolean isOrigin(int orig) {
        int[] selectedRows = table.getSelectedRows();

        for (int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

            if (wo != null && wo.getOrigin() != orig) {
                return false;
            }
        }
        return true;
    }


    public void actionDriverSales() {
        if (approveDialog != null) {
            approveDialog.dispose();
        }

        int orgin = 1;
        // The result 8 is passed as the dialog's third argument, where delivery from stock passes
        // 2 and direct PO passes 1.
        orgin = orgin + 7;
        approveDialog = new ApproveDeliverFromStockDialog((Frame) this.getParentFrame(), this,
                orgin,processingStockRoom);

        int selectedRow = table.getSelectedRow();
        if (selectedRow > -1) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
            approveDialog.redisplayFields(wo.getOrigin());
        }
        approveDialog.setVisible(true);
    }

    /**
     * A missing apparel-center supplier shows a message and stops. If reading the setting throws,
     * the error is handled and the method goes on with determineStartRent 0, and it also goes on
     * when the supplier lookup throws. With 0, one confirmation leads to approval of the current
     * selection with deliverFrom 99 and no start rent, reason, date or printing. Otherwise a
     * dialog collects those values.
     */
    public void actionGeneratePurchaseOrders() {

        int determineStartRent = 0;
        try {
            determineStartRent = ProxyAppServer.getInstance().getIntegerSettingValue(
                    "DETERMINESTARTRENT");
            StockRoomSupplier stockRoomSupplier = ProxyAppServer.getInstance()
                    .getStockRoomMgr().getSupplierForApparelCenter();
            if (stockRoomSupplier == null) {
                JOptionPane.showMessageDialog(this, res
                        .getString("msgContactsFormNotFound"));
                return;
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        if (determineStartRent == 0) {
            int ret = JOptionPane.showConfirmDialog(this, res
                    .getString("msgApproveWOandGeneratePO")
                    + " ", res.getString("titleGeneratePurchaseOrders"),
                    JOptionPane.YES_NO_OPTION);
            if (ret != JOptionPane.YES_OPTION) {
                return;
            }

            approveWorkOrders(
                    99L,
                    0, null, null, false, 0, false, null);
            return;
        }

        if (approveDialog != null) {
            approveDialog.dispose();
        }

        approveDialog = new GeneratePurchaseOrdersApparelDialog((Frame) this.getParentFrame(), this,
                99L, useWorkOrderPicking);
        approveDialog.setVisible(true);
    }

    /**
     * Requires at least one selected row, which refreshButtons guarantees by calling this only in
     * its non-empty branch. Example: stockroom IDs 12, 12, 15 return -1, while 12, 12 return 12.
     * Any later row without a stockroom also returns -1.
     */
    private long isTheSameProcessingStockroom() {

        int selectedRows[] = table.getSelectedRows();

        WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[0]));
        if (wo == null) {
            return -1;
        }

        long processingStockRoom = wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom()
                .getID()
                : -1;
        for (int i = 1; i < selectedRows.length; i++) {

            wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            if (wo.getProcessingStockRoom() == null
                    || processingStockRoom != wo.getProcessingStockRoom().getID()) {

                return -1;
            }
        }
        return processingStockRoom;

    }

    /**
     * Besides building the date filter, this is where res is loaded, so it must run before
     * anything that reads labels. The listener is attached before option 1 is chosen, so the date
     * fields follow the combo from the start; both start disabled.
     */
    @Override
    protected void createHeaderPanel() {

        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        ABSGridBagPanel headerPanelInner = new ABSGridBagPanel();


        res = ABSResourceBundle.getBundle("WorkOrderApproval_Res");

        lblSelectDate = new JLabel(res.getString("lblSelectDate"));
        cmbSelectDate = new WorkOrdersStatusControlTable.SelectDateRBBtnGroup(true)
                .createComboBox();
        cmbSelectDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        lblFromDate = new JLabel(res.getString("lblFromDate"));
        dfFromDate = new JABSDateField();
        dfFromDate.setEnabled(false);
        lblToDate = new JLabel(res.getString("lblToDate"));
        dfToDate = new JABSDateField();
        dfToDate.setEnabled(false);

        cmbSelectDate.addPropertyChangeListener(new SelectDateRBChangeListener());

        cmbSelectDate.setSelectedOption(1);

        headerPanelInner.addComponent(lblSelectDate, 1, 1);
        headerPanelInner.addComponent(cmbSelectDate, 1, 2, 2, 1);
        headerPanelInner.addComponent(lblFromDate, 1, 4);
        headerPanelInner.addComponent(dfFromDate, 1, 5);
        headerPanelInner.addComponent(lblToDate, 1, 6);
        headerPanelInner.addComponent(dfToDate, 1, 7);

        headerPanel.add(headerPanelInner);
    }

    /**
     * Date fields are editable only when an option other than 1 is chosen, matching getCollection
     * and populate, which ignore the dates under option 1.
     */
    public class SelectDateRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            dfFromDate.setEnabled(cmbSelectDate.getSelectedOption() != 1);
            dfToDate.setEnabled(cmbSelectDate.getSelectedOption() != 1);
        }
    }

    private class LocalIndexValidator implements IndexValidator {

        /**
         * Takes a model index and rejects work orders that JSalesOrder reports as processed by
         * another workstation.
         */
        public boolean validate(int index) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(index);
            return !JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo);
        }

    }

    /**
     * Column visibility is decided entirely by the table model.
     */
    @Override
    public boolean isColumnSuposeToShow(int column) {
        return ((WorkOrderStatusControlTableModel) tableModel).isColumnSuposeToShow(column);
    }

    /**
     * Reloads the grid through the base populate once the shown columns change.
     */
    @Override
    public void actionsAfterShowColumns() {
        populate();
    }
}
