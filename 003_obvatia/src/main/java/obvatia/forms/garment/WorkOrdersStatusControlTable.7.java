package obvatia.forms.garment;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.PlantDepartment;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionListener;

public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener, IWorkOrderIssuerParentTable {
    transient ABSResourceBundle res;

    public JABSOptionsComboBox cmbDateSelection;
    private boolean custTable;
    private boolean poolTable;
    private StockRoom sr;
    private Date dateFrom;
    private Date dateTo;
    private int dateSelection;
    public java.sql.Date currentDate;

    boolean stockDelTable;
    private int workOrderPrintViaWOSC;
    private boolean isAMM = false;
    private boolean hasTrade;
    private boolean hasAdvancedPicking= false;
    String paramShowArea = "False";
    private int settingPrintOneStepPickListAndWo;


    private void actionGarmentPickList()
    {
        ArrayList selectedWO = new ArrayList();
        if (table.getSelectedRowCount() > 0) {
            try {
                int[] selectedRows = table.getSelectedRows();
                boolean hasData = false;
                int tabNo = ((WorkOrderStatusControlTableModel)tableModel).getTabNo();
                // if we process selection of WorkOrders from all the rows, - take parameters from the first row
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[0]));
                int origin = wo.getOrigin();
                StockRoom stockRoom = wo.getProcessingStockRoom();
                boolean tab1or2UniqueRep = tabNo == 2 || tabNo == 3;
                boolean tab3UniqueRep = tabNo == 4;
                boolean tab4UniqueRep = tabNo == 5;

                if (stockRoom == null) {
                    tab1or2UniqueRep = false;
                    tab3UniqueRep = false;
                    tab4UniqueRep = false;
                }
                else {
                    // Without a stockroom none of the tab flags can hold, so a unique pick list is
                    // never chosen. With one, tabs 2 and 3 qualify for origins 1, 3 or 4 when
                    // work-order picking is registered, or for origin 6 when sales-note picking is
                    // registered. The && binds tighter than ||, so the origin 6 branch does not
                    // depend on the work-order flag.
                    tab1or2UniqueRep &= stockRoom.isRegisterPickingForWorkorder() && (origin == 1 || origin == 3 || origin == 4) || origin == 6 && stockRoom.isRegisterPickingForSalesNote();
                    tab3UniqueRep &= stockRoom.isRegisterPickingForGeneralPool() || stockRoom.isRegisterPickingForCustomerPool();
                    tab4UniqueRep &= stockRoom.isRegisterPickingForStockDeliver();
                }
                // A unique pick list also needs the first row to deliver from source 2. Every
                // selected row is printed with the report chosen here, even if later rows would
                // not qualify.
                boolean uniquePickList = (tab1or2UniqueRep || tab3UniqueRep || tab4UniqueRep) && wo.getDeliverFrom() == 2L;

                ReportEngineNew ren = null;
                if (!stockDelTable) {
                    if (uniquePickList)
                        ren = new ReportEngineNew("UniqueStockroomItemPickList.rpt");
                    else
                        ren = new ReportEngineNew("GarmentPickList.rpt");
                }
                else {
                    if (uniquePickList)
                        ren = new ReportEngineNew("UniqueStockroomItemPickList.rpt");
                    else
                        ren = new ReportEngineNew("StockroomItemPickList.rpt");
                }

                try {
                    // If the setting cannot be read, the report falls back to hiding the area
                    // column instead of aborting the print.
                    paramShowArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA") == 1 ? "True" : "False";
                } catch (Exception ex) {
                    paramShowArea = "False";
                }
                ren.setParameter("{?PARAM_SHOW_AREA}", paramShowArea);

                // add language to print trad item name:
                Language language= null;
                // Item names are printed in the user's language when it translates descriptions,
                // otherwise in the plant's language. The language is reloaded so its code is
                // current.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription())
                    language = ABSSettings.getCurrentLanguage();
                else
                    language =ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                ArrayList parameters = new ArrayList();
                ReportParam rp = null;

                // check if there are some selected work orders for which pick list was already printed. If so - ask if we want to print them again.
                boolean includeAlreadyPrintedPickLists = true;
                StringBuffer woNumbers = new StringBuffer();
                int nr = 0;

                ArrayList generatePickListForWO = new ArrayList();
                boolean doGeneratePickList = false;

                for (int i = 0; i < selectedRows.length; i++) {
                    wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                    selectedWO.add(wo);
                    boolean isWOCompletelyPicked = false;
                    if(hasAdvancedPicking){
                        isWOCompletelyPicked = ProxyAppServer.getInstance().getGarmentMgr().isWorkOrderCompletelyPicked(wo.getID());
                    }
                    // Here a row counts as already printed only when it is fully done. With
                    // advanced picking and phased delivery, a partly picked order is not reported
                    // as a reprint.
                    if (wo.isPickListPrinted() && (!hasAdvancedPicking || !wo.isAllowPhasedDelivery() || isWOCompletelyPicked)) {
                        if (woNumbers.length() > 0)
                            woNumbers.append(", ");
                        woNumbers.append(wo.getWorkOrderNumber());
                        nr++;
                    }
                    // if unique pick list, generate picklist if it doesn't already exist
                    try{
                        // A server error for one row is reported and the row skipped, so the rest
                        // of the selection is still processed. Advanced picking also regenerates
                        // for unprinted non-phased orders and for phased orders that are still
                        // partly picked.
                        if(uniquePickList && (!ProxyAppServer.getInstance().getGarmentMgr().isWorkOrderOnPicklist(wo.getID())||hasAdvancedPicking && ((!wo.isPickListPrinted() && !wo.isAllowPhasedDelivery()) || (wo.isAllowPhasedDelivery() && !isWOCompletelyPicked)))){
                            doGeneratePickList = true;
                            generatePickListForWO.add(wo);
                        }
                    }
                    catch (Exception e){ExceptionHandler.handle(e);}
                }

                if(doGeneratePickList){
                    /*
                    check, if any of the selected work orders was already added to pickingPool before
                    */
                    boolean updateWOinPool = false;
                    ArrayList addedToPickingPool = new ArrayList();
                    if(hasAdvancedPicking){
                        ArrayList notAddedToPickingPool = new ArrayList();
                        StringBuffer woInPoolNum = new StringBuffer();
                        for(int i = 0; i < generatePickListForWO.size(); i++){
                            WorkOrder woNotPL = (WorkOrder) generatePickListForWO.get(i);
                            if(woNotPL.getAddedToItemPickingPool() == 1){
                                addedToPickingPool.add(woNotPL);
                                if(woInPoolNum.length() > 0)
                                    woInPoolNum.append(", ");
                                woInPoolNum.append(woNotPL.getWorkOrderNumber());
                            } else {
                                notAddedToPickingPool.add(woNotPL);
                            }
                        }
                        if(addedToPickingPool != null && addedToPickingPool.size() > 0){
                            int nRet = JOptionPane.showConfirmDialog(this,
                                    res.getString("msgWork_order3")+" " +woInPoolNum+res.getString("msg_already_added_to_pool"),
                                    res.getString("msgPrint_stock_picklist"),
                                    JOptionPane.YES_NO_OPTION
                            );
                            // Answering No drops orders already in the picking pool and keeps only
                            // the others. Yes first removes them from the pool (flag 0), then
                            // generates pick lists for all of them.
                            if (nRet == JOptionPane.NO_OPTION) {
                                generatePickListForWO = notAddedToPickingPool;
                            } else {
                                updateWOinPool = true;
                            }
                        }
                    }

                    try{
                        // The pool must be updated before generation so that the regenerated
                        // orders start from a cleared pool state.
                        if(updateWOinPool){
                            ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrdersPickingPool(addedToPickingPool, 0);
                        }
                        if (generatePickListForWO != null && generatePickListForWO.size() > 0)
                            ProxyAppServer.getInstance().getStockRoomMgr().processWOForPickList(generatePickListForWO);
                    }
                    catch (Exception e) {
                        // If generation fails, nothing is printed and no order is marked printed.
                        ExceptionHandler.handleWithDialog(e, "");
                        return;
                    }
                }

                if (woNumbers.length() > 0) {
                    int nRet = JOptionPane.showConfirmDialog(this,
                            (nr <= 10 ? res.getString("msgWork_order3")+" " + woNumbers : res.getString("msgMoreThan10"))+ res.getString("msg_already_printed_on_a"),
                            res.getString("msgPrint_stock_picklist"),
                            JOptionPane.YES_NO_OPTION);
                    if (nRet == JOptionPane.NO_OPTION) {
                        includeAlreadyPrintedPickLists = false;
                    }
                }
                boolean printWOwithPickListForAMM = false;
                if (isAMM) {
                    int ret = JOptionPane.showConfirmDialog(this,
                            res.getString("msgPrintWOInPickList"),
                            res.getString("Question"), JOptionPane.YES_NO_OPTION);
                    printWOwithPickListForAMM = ret == JOptionPane.YES_OPTION;
                }

                for (int i = 0; i < selectedRows.length; i++) {
                    wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                    // Rows not printed before are always included. Already printed rows are
                    // included only if the user agreed to reprint them.
                    if ((wo.isPickListPrinted() && includeAlreadyPrintedPickLists) || !wo.isPickListPrinted()) {
                        hasData = true;
                        rp = new ReportParam(wo.getWorkOrderNumber());
                        parameters.add(rp);
                    }
                    if (hasData) {
                        // Orders are marked printed before the preview opens. A failed server
                        // update is only reported and does not stop printing.
                        wo.setPickListPrinted(true);
                        try {
                            ProxyAppServer.getInstance().getGarmentMgr().updatePickListPrinted(wo.getID(), false, true);
                        }
                        catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }

                JWorkOrderStatusControl parent = (JWorkOrderStatusControl) getParentPresentationObject();
                String plantDept = "";
                PlantDepartment plantDepartment = (PlantDepartment) parent.cmbPlantDepartment.getSelectedItem();
                // A missing department is passed as the literal text "null", while a missing or
                // blank stockroom is passed as null.
                plantDept = plantDepartment != null ? plantDepartment.getDescription() : "null";
                String stockRoomName= "";
                StockRoom sr = (StockRoom) parent.cmbStockroom.getSelectedItem();
                stockRoomName = sr != null && !sr.getName().equals("") ? sr.getName() : null;

                String selectionName = "";
                int dateSelection = 0;

                Date dateFrom = currentDate;
                Date dateTo = currentDate;
                if (custTable || poolTable || stockDelTable) {        // poolTable, custTable or stockDeliveryTable
                    if (custTable) {
                        // The criteria and dates come from the parent's tab that matches this
                        // table, not from this instance's own fields. A missing criterion is shown
                        // as "All".
                        selectionName = ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria == null ? "All" : ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria.getName();
                        // The option index is shifted down by one because the report expects a
                        // zero-based selection. For example, option 1 is sent as 0.
                        dateSelection = parent.customerGarmTable.cmbDateSelection.getSelectedOption() - 1;
                        dateFrom = parent.customerGarmTable.dateFrom;
                        // The customer tab has no upper date limit, so it uses the maximum
                        // application date instead of a date-to value.
                        dateTo = ABSUtil.getABSMaxDate();
                    }
                    else if (poolTable) {
                        selectionName = ((WorkOrdersStatusControlTable) parent.poolTable).currentSelectionCriteria == null ? "All" : ((WorkOrdersStatusControlTable) parent.poolTable).currentSelectionCriteria.getName();
                        dateSelection = parent.poolTable.cmbDateSelection.getSelectedOption() - 1;
                        dateFrom = parent.poolTable.dateFrom;
                        dateTo = parent.poolTable.dateTo;
                    }
                    else // stockDeliveryTable
                    {
                        selectionName = ((WorkOrdersStatusControlTable) parent.stockDeliveryTable).currentSelectionCriteria == null ? "All" : ((WorkOrdersStatusControlTable) parent.stockDeliveryTable).currentSelectionCriteria.getName();
                        dateSelection = parent.stockDeliveryTable.cmbDateSelection.getSelectedOption() - 1;
                        dateFrom = parent.stockDeliveryTable.dateFrom;
                        dateTo = parent.stockDeliveryTable.dateTo;
                    }
                }
                else {// all garment table
                    selectionName = ((WorkOrdersStatusControlTable) parent.allGarmTable).currentSelectionCriteria == null ? "All" : ((WorkOrdersStatusControlTable) parent.allGarmTable).currentSelectionCriteria.getName();
                    dateSelection = parent.allGarmTable.cmbDateSelection.getSelectedOption() - 1;
                    dateFrom = parent.allGarmTable.dateFrom;
                    dateTo = parent.allGarmTable.dateTo;
                }

                if (hasData) {
                    if (!stockDelTable) {
                        // Only the generic garment pick list takes the filter parameters. The
                        // unique and stockroom-delivery reports are filtered by the report run ID
                        // alone.
                        if (!uniquePickList) {
                            ren.setParameter("{?PARAM_PLANTDEPARTMENT}", String.valueOf(plantDept));
                            ren.setParameter("{?PARAM_STOCKROOM}", String.valueOf(stockRoomName));
                            ren.setParameter("{?PARAM_DATESELECTION}", String.valueOf(dateSelection));
                            ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(dateFrom));
                            ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(dateTo));
                            ren.setParameter("{?PARAM_SELECTIONCRITERIA}", String.valueOf(selectionName));
                        }
                    }
                }

                int printWOPicklist = JOptionPane.NO_OPTION;
                if (hasData) {
                    printWOPicklist = JOptionPane.showConfirmDialog(this,
                            res.getString("msgPrintWorkOrderPicklistLine"),
                            res.getString("Question"), JOptionPane.YES_NO_OPTION);

                    // The selected work order numbers are stored on the server under one run ID,
                    // which the report uses to find its rows.
                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                    ren.setParameter("{?PARAM_PRINTWORKORDERPICKLIST}", String.valueOf(printWOPicklist == JOptionPane.YES_OPTION));
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

                // For AMM, the work order report replaces the one-step pick-list print, so the two
                // branches never both run.
                if (printWOwithPickListForAMM) {
                    ren = new ReportEngineNew("WorkOrder.rpt");
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                    // collect the work orders to print
                    parameters.clear();
                    int idx = 1;
                    // This uses the first row's stockroom. A null stockroom there makes this call
                    // fail, and the error is caught by the outer handler.
                    ArrayList allWOs = ProxyAppServer.getInstance().getContractMgr().getWorkOrderIDsForReport(stockRoom.getID(), language.getCode(), selectedWO);

                    Iterator it2 = allWOs.iterator();
                    while (it2.hasNext()) {
                        Long woID = (Long) it2.next();
                        // The sequence number starts at 1 and keeps the server's order of IDs in
                        // the printout.
                        parameters.add(new ReportParam(woID.longValue(), idx++, "GARMENT PICKLIST"));
                    }

                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                    // Setting 1 always splits per line and setting 2 asks the user. Any other
                    // value prints without splitting.
                    boolean printSplitPerLine = workOrderPrintViaWOSC == 1;
                    if (workOrderPrintViaWOSC == 2) {
                        int ret = JOptionPane.showConfirmDialog(this,
                                res.getString("msgPrintSplitPerLine"),
                                res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                        printSplitPerLine = ret == JOptionPane.YES_OPTION;
                    }
                    ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(printSplitPerLine));
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
                else {
                    if (!uniquePickList) {
                        // Setting 1 prints the work order layout for every row, and setting 2 does
                        // so only for rows whose origin is not 6. Other rows use the sales order
                        // layout when the TRADE module exists, otherwise the sales note layout.
                        if (settingPrintOneStepPickListAndWo != 0) {
                            String reportName = null;
                            boolean hasTrade = false;
                            try {
                                // If the module check fails, TRADE is treated as absent, so the
                                // sales note layout is used.
                                hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
                            } catch (Exception ex) {
                                ExceptionHandler.handleWithLogOnly(ex, "Fail to check TRADE module!");
                            }

                            parameters.clear();
                            for (int i = 0; i < selectedRows.length; i++) {
                                wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                                // The engine is rebuilt for each row, so the last selected row's
                                // layout prints the whole run.
                                if ((settingPrintOneStepPickListAndWo == 1) || (settingPrintOneStepPickListAndWo == 2 && wo.getOrigin() != 6)) {
                                    reportName = "WorkOrder_PL.rpt";
                                } else {
                                    if (hasTrade) {
                                        reportName = "SalesOrder_PL.rpt";
                                    } else {
                                        reportName = "SalesNote_PL.rpt";
                                    }
                                }
                                rp = new ReportParam(wo.getID());
                                parameters.add(rp);
                                ren = new ReportEngineNew(reportName);
                            }

                            // add language to print trad item name:
                            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                            boolean printSplitPerLine = workOrderPrintViaWOSC == 1;
                            if (workOrderPrintViaWOSC == 2) {
                                int ret = JOptionPane.showConfirmDialog(this,
                                        res.getString("msgPrintSplitPerLine"),
                                        res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                                printSplitPerLine = ret == JOptionPane.YES_OPTION;
                            }
                            ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(printSplitPerLine));
                            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                            ren.setParameter("{?PARAM_PRINTWORKORDERPICKLIST}", String.valueOf(printWOPicklist == JOptionPane.YES_OPTION));
                            PrintingEngineManager.getInstance().printPreview(ren);
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }


}
