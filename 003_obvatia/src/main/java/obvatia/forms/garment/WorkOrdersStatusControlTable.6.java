package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WorkOrder;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionListener;

public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener,
        IWorkOrderIssuerParentTable {

    transient ABSResourceBundle res;
    int updateWOPrinted;
    private int workOrderPrintViaWOSC;
    private String dialogNameForReport;
    private boolean hasTrade;

    /**
     * Prints the selected work orders. Rows of origin 6 go to a separate sales report, origins 6
     * and 7 are left out of the work order report, and the rows may then be marked as printed.
     * Nothing happens when no row is selected.
     */
    private void actionWorkOrder() {
        boolean setPrint = false;
        boolean isSalesNote = false;

        String reportName = "WorkOrder.rpt";

        if (table.getSelectedRowCount() > 0) {
            try {
                int[] selectedRows = table.getSelectedRows();

                // Check trade module
                boolean hasTrade = false;
                try {
                    // A failed module check is only logged, so printing still goes ahead.
                    hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
                } catch (Exception ex) {
                    ExceptionHandler.handleWithLogOnly(ex, "Fail to check TRADE module!");
                }

                // Load language
                Language language = null;
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                // The language is reloaded by its ID so that getCode comes from the server's copy.
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                ArrayList parameters = new ArrayList();
                ReportParam rp = null;

                for (int i = 0; i < selectedRows.length; i++) {
                    WorkOrder wo
                            = (WorkOrder) tableModel.getObjectAt(this.table.convertViewRowToModelRow(selectedRows[i]));

                    if ((wo.getOrigin() != 6)
                            && (wo.getOrigin() != 7)) {
                        rp = new ReportParam(wo.getID());
                        parameters.add(rp);
                    }
                }

                // split custom work order 
                // if workOrderPrintViaWOSC == 2 means we let the user decide to split per line
                if (parameters.size() > 0) {
                    // A value of 1 always splits per line and 2 asks the user. Any other value
                    // never splits.
                    boolean printSplitPerLine = workOrderPrintViaWOSC == 1;
                    if (workOrderPrintViaWOSC == 2 && JOptionPane.YES_OPTION
                            == JOptionPane.showConfirmDialog(this, res.getString("msgPrintSplitPerLine"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION)) {
                        printSplitPerLine = true;
                    }

                    // The selected IDs are stored on the server, so the report receives a single
                    // run ID instead of a list of IDs.
                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                    ren.setParameter("{?PARAM_SPLITWORKORDER}",
                            String.valueOf(printSplitPerLine));
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                            String.valueOf(reportRunID));

                    // A saved print configuration for this dialog and report sends the job
                    // straight to print. Otherwise a preview opens.
                    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(dialogNameForReport, reportName, ABSSettings.getWorkstationSettings());
                    if (fpc != null) {
                        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, dialogNameForReport, true, 0, ABSSettings.getWorkstationSettings());
                    } else {
                        PrintingEngineManager.getInstance().printPreview(ren);
                    }

                }

                for (int i = 0; i < selectedRows.length; i++) {
                    WorkOrder wo = (WorkOrder) tableModel.getObjectAt(this.table.convertViewRowToModelRow(selectedRows[i]));

                    // The mode and the printed state are logged for every selected row, before any
                    // change is made.
                    ExceptionHandler.addToLog("\nF2 print WOSC: setting updateWOPrinted=" + this.updateWOPrinted + ", WO.NUMBER=" + wo.getWorkOrderNumber() + ", WO.origin=" + wo.getOrigin() + ", WO.Printed=" + wo.isWorkOrderPrinted());

                    isSalesNote = wo.getOrigin() == 6;
                    boolean isWOPrinted = wo.isWorkOrderPrinted();
                    // Mode 2 asks once for each unprinted row, and mode 1 marks without asking.
                    // Any other value never marks a row. Origin 6 rows only set setPrint here, so
                    // they are marked later.
                    if (this.updateWOPrinted == 2 && !isWOPrinted) {
                        int nRet = JOptionPane.showConfirmDialog(this, res.getString("msgMarkPrinted"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                        if (nRet == JOptionPane.YES_OPTION) {
                            if (!isSalesNote) {
                                updateWO(wo, isWOPrinted);
                            }
                            setPrint = true;
                        }
                    }

                    if (this.updateWOPrinted == 1 && !wo.isWorkOrderPrinted()) {
                        if (!isSalesNote) {
                            updateWO(wo, isWOPrinted);
                        }
                        setPrint = true;
                    }

                }

                // If the TRADE check failed, hasTrade stays false and SalesNote.rpt is used.
                if (hasTrade) {
                    ren = new ReportEngineNew("SalesOrder.rpt");
                } else {
                    ren = new ReportEngineNew("SalesNote.rpt");
                }
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                // A new list is built, so the IDs already used for the work order report are not
                // sent again.
                parameters = new ArrayList();
                rp = null;

                for (int i = 0; i < selectedRows.length; i++) {
                    WorkOrder wo
                            = (WorkOrder) tableModel.getObjectAt(this.table.convertViewRowToModelRow(selectedRows[i]));
                    if (wo.getOrigin() == 6) {
                        rp = new ReportParam(wo.getID());
                        parameters.add(rp);
                    }
                }

                if (parameters.size() > 0) {

                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                    ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                            String.valueOf(reportRunID));
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

                // Origin 6 rows are marked only after their sales report preview has been opened,
                // and only if some row was accepted for marking above. One accepted row is enough
                // to mark every unprinted origin 6 row in the selection. Rows already printed are
                // skipped inside updateWO.
                if (setPrint) {
                    for (int i = 0; i < selectedRows.length; i++) {
                        WorkOrder wo
                                = (WorkOrder) tableModel.getObjectAt(this.table.convertViewRowToModelRow(selectedRows[i]));

                        if (wo.getOrigin() == 6) {
                            boolean isWOPrinted = wo.isWorkOrderPrinted();
                            updateWO(wo, isWOPrinted);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the remaining steps. Reports already shown and rows already
                // marked stay as they are.
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Mark work order as printed
     * @param wo the work order to mark
     * @param isWorkOrderPrinted whether the work order is already marked as printed
     */
    private void updateWO(WorkOrder wo, boolean isWorkOrderPrinted) {
        // The printed flag is set only in modes 1 and 2 and only while it is still unset, so
        // calling this again has no effect.
        if ((this.updateWOPrinted == 1 || this.updateWOPrinted == 2) && !isWorkOrderPrinted) {
            try {
                ExceptionHandler.addToLog("WOSC.updateWO() : ID=" + wo.getID() + ", number=" + wo.getWorkOrderNumber());
                wo.setWorkOrderPrinted(true);
                ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderPrinted(wo);
            } catch (Exception e) {
            }
        }
    }

}
