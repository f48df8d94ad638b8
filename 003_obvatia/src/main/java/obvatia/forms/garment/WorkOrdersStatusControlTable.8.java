package obvatia.forms.garment;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionListener;

public class WorkOrdersStatusControlTable extends JABSTablePanel
  implements ListSelectionListener, IWorkOrderIssuerParentTable {
  transient ABSResourceBundle res;
  private Status statusCanceled;
  private Status statusInProgress;
  private boolean isLST = false;


private void actionLabels() {
    WorkOrder wo;
    int nRet;
    if (table.getSelectedRowCount() > 0) {
        int selectedRows[] = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            // Assignment inside the condition: the dialog is shown only for already-printed
            // labels, and only an explicit "no" skips the work order; closing the dialog still
            // prints.
            if (wo.isLabelsPrinted() &&
                (nRet = JOptionPane.showConfirmDialog(this,
                                                      res.getString("msgWork_order1")
                                + wo.getWorkOrderNumber()
                                + res.getString("msg_labels_are_already"),
                                                      res.getString("msgPrint_labels"),
                                                      JOptionPane.YES_NO_OPTION))
                == JOptionPane.NO_OPTION) {
                continue;
            }
            try {
                // Reloaded from the server so the lines, customer and wearer are current rather
                // than the table's copy.
                WorkOrder w = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr()
                    .getWorkOrder(wo.getID());
                ArrayList lines = w.getAllWorkOrderLines();
                Customer c = w.getCustomer();
                // -1 stands for no customer or no wearer function when looking up the configured
                // layouts.
                long custId = -1;
                if (c != null) {
                    custId = c.getID();
                }
                long funcId = -1;
                // Without a wearer employment no labels are printed for this work order.
                if (w.getWearerEmployment() != null) {
                    WearerFunction wf = w.getWearerEmployment().getWearerFunction();
                    if (wf != null) {
                        funcId = wf.getID();
                    }
                    LabelLayout llCode = ProxyAppServer.getInstance().getScanMgr()
                        .getConfiguredLabelLayout(custId, funcId, 1);
                    LabelLayout llName = ProxyAppServer.getInstance().getScanMgr()
                        .getConfiguredLabelLayout(custId, funcId, 2);
                    LabelPrinter lpCode = null;
                    LabelPrinter lpName = new LabelPrinter();
                    if (llName != null) {
                        lpName = ProxyAppServer.getInstance().getScanMgr()
                            .getConfiguredLabelPrinter(llName.getID(),
                                             ABSSettings.getWorkstationSettings()
                                             .getID());
                    }

                    for (int idx = 0; idx < lines.size(); idx++) {
                        WorkOrderLine woLine = (WorkOrderLine) lines.get(idx);
                        // Links each line back to the reloaded work order before it is passed to
                        // the preview dialog.
                        woLine.setWorkOrder(w);
                        new PrintLabelPreviewDialog(getParentFrame(), woLine, 1,
                                                    lpCode, llCode,
                                                    woLine.getQuantityOrdered());

                        // The invoice business unit is needed only for the name label, looked up
                        // per line from the wearer's customer and the line's product.
                        BusinessUnit invoiceBU = (BusinessUnit) ProxyAppServer.getInstance()
                            .getProductMgr().getInvoiceBusinessUnitForProduct(
                                w.getWearerEmployment().getWearer()
                                .getCustomer().getID(),
                                                      woLine.getProduct().getID(),
                                                      false, null);

                        if (llName != null) {
                            new PrintLabelPreviewDialog(getParentFrame(),
                                                        w.getWearerEmployment(),
                                                        2, lpName, llName,
                                                        woLine.getQuantityOrdered(),
                                                        invoiceBU);
                        }

                    }
                }
            } catch (Exception e) {
                // An error skips only this work order; the rest of the selection is still
                // processed.
                ExceptionHandler.handle(e);
            }
        }
    }
}

private void actionEmblemPickList() {
    ReportEngineNew ren;
    if (table.getSelectedRowCount() > 0) {
        try {
            int selectedRows[] = table.getSelectedRows();
            Language language;
            // Descriptions use the user's language only when it is marked for translation;
            // otherwise the plant's language is used. It is reloaded to get its code.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language =
                (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.
                getID(), Language.class);
            ren = new ReportEngineNew("EmblemPickList.rpt");
            ren.setParameter("{?PARAM_LANGUAGECODE}",
                             String.valueOf(language.getCode()));
            ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;

            WorkOrder wo;
            int nRet;
            boolean hasData = false;

            for (int i = 0; i < selectedRows.length; i++) {
                wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));

                if (wo.isEmblemPickListPrinted()) {
                    Object[] options = {res.getString("btnYes"),
                        res.getString("btnNo")};
                    nRet = JOptionPane.showOptionDialog(this,
                        res.getString("msgWork_order1")
                        + wo.getWorkOrderNumber()
                        + res.getString("msg_already_printed_on"),
                        res.getString("msgPrint_emblem_picklist"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);

                    // Closing the dialog counts as "no", and "no" is the default button.
                    if (nRet == JOptionPane.NO_OPTION || nRet == JOptionPane.CLOSED_OPTION) {
                        continue;
                    }
                }
                hasData = true;
                rp = new ReportParam(wo.getWorkOrderNumber());
                parameters.add(rp);
                // Marked printed and stored before the report is shown, so a later preview failure
                // still leaves the flag set.
                wo.setEmblemPickListPrinted(true);
                try {
                    ProxyAppServer.getInstance().getGarmentMgr().updatePickListPrinted(wo.getID(), true, true);
                } catch (Exception e) {
                    // A failed flag update is reported but the work order stays in the report.
                    ExceptionHandler.handle(e);
                }
            }

            // With every work order skipped, no report is built or shown.
            if (hasData) {
                boolean perSupplier = false;
                // The per-supplier choice is asked only when isLST is false; otherwise it stays
                // false.
                if (!isLST) {
                    Object[] options = {res.getString("btnYes"),
                        res.getString("btnNo")};
                    nRet =
                        JOptionPane.showOptionDialog(this,
                            res.getString("msgPrintPerSupplier"),
                            res.getString("msgPrint_emblem_picklist"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, options, options[1]);
                    if (nRet == JOptionPane.YES_OPTION) {
                        perSupplier = true;
                    }
                }
                // The selected work order numbers are stored on the server, and the report reads
                // them through this run ID.
                long reportRunID = ProxyAppServer.getInstance()
                    .getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                                 String.valueOf(reportRunID));
                ren.setParameter("{?PARAM_PER_SUPPLIER}",
                                 String.valueOf(perSupplier));
                PrintingEngineManager.getInstance().printPreview(ren);
            }
        }
        catch (Exception e) {
        ExceptionHandler.handle(e);
       }
    }
}

private void actionCancelled() {
    // 0 is JOptionPane.YES_OPTION; any other answer or closing the dialog cancels nothing.
    if (0 == JOptionPane.showConfirmDialog(this,
                                           res.getString(
                                                             "msgAre_you_sure_you_want"),
                                           res.getString("msgConfirmation"),
                                           JOptionPane.YES_NO_OPTION)) {
        if (table.getSelectedRowCount() > 0) {
            boolean showSubstituteMsg = false;
            int selectedRows[] = table.getSelectedRows();
            ArrayList l = null;
            long woID;
            List woIDs = new ArrayList();
            Map IDToNumber = new HashMap();
            Map IDToNumberPerWo;
            ArrayList toBeCancelled = new ArrayList();
            ArrayList linesToUpdate = new ArrayList();
            WorkOrder wo;
            boolean doCancel;
            for (int i = 0; i < selectedRows.length; i++) {
                IDToNumberPerWo = new HashMap();
                wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                woID = wo.getID();
                try {
                    // Pick lists that are neither confirmed nor issued block the cancellation,
                    // unless the work order is already picked.
                    doCancel = true;
                    ArrayList pickLists = ProxyAppServer.getInstance().getGarmentMgr().getPickListsForWorkOrder(woID);
                    if (pickLists != null) {
                        if (pickLists.size() > 0) {
                            // Pick lists in status "PL"/"30" or "PL"/"60" count as settled; every
                            // other status is listed in the blocking message, e.g. "12, 15".
                            long confirmedStatusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "30", Locale.getDefault());
                            long issuedStatusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "60", Locale.getDefault());
                            StringBuffer notConfirmedPL = new StringBuffer();
                            for (int j=0;j< pickLists.size();j++) {
                                PickList pl = (PickList) pickLists.get(j);
                                if (pl.getStatus().getID() != confirmedStatusID
                                    && pl.getStatus().getID() !=
                                    issuedStatusID) {
                                    if (notConfirmedPL.length() > 0) {
                                        notConfirmedPL.append(", ");
                                    }
                                    notConfirmedPL.append(Long.toString(pl.getPicklistNumber()));
                                } else {
                                    IDToNumberPerWo.put(pl.getID(), pl.getPicklistNumber());
                                }
                            }
                            // Once any pick list exists, a work order that is not yet picked is
                            // held back even when every pick list is confirmed or issued; the
                            // message is shown only when some are not, otherwise it is cancelled
                            // without warning.
                            doCancel = wo.isWorkOrderPicked();
                            if (!doCancel && notConfirmedPL.length() > 0) {
                                JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this, res.getString("msgPickList") + " < " + notConfirmedPL + " > " +
                                                              res.getString("msgPickListCreated") + " < " + wo.getWorkOrderNumber() + " > " + res.getString("msgPickListNotConfirmed"));
                                // The skipped work order adds nothing to woIDs or IDToNumber, so
                                // it gets no return-to-stock lines and is not cancelled.
                                IDToNumberPerWo.clear();
                                continue;
                            }
                        }
                    }
                    woIDs.add(Long.valueOf(woID));
                    // Merged only after the checks pass, so the return-to-stock dialog never names
                    // pick lists of blocked work orders.
                    IDToNumber.putAll(IDToNumberPerWo);
                    // Only an in-progress work order whose reason code has invoice trigger 6 is
                    // checked for a replacement; all others fall to the substitute check.
                    if (wo.getDTOReasonCode() != null &&
                        wo.getDTOReasonCode().getInvTrigger() == 6 &&
                        statusInProgress.getID() == wo.getDTOStatus().getID()) {
                        ArrayList info = ProxyAppServer.getInstance().
                                         getGarmentMgr().getInfoAboutReplacementWO(
                                woID);
                        // The replacement dialog reads exactly three entries: old invoice,
                        // returned value and new invoice.
                        if (info != null && info.size() == 3) {
                            //we have a replacement work order
                            int answer = JOptionPane.showConfirmDialog(WorkOrdersStatusControlTable.this,
                                res.getString("msgReplacementWO") + "\n" +
                                res.getString("msgOldInv") + " " +
                                info.get(0) + ", " +
                                res.getString("msgReturned") + " " + info.get(1) +
                                ".\n" +
                                res.getString("msgNewInv") + " " + info.get(2) +
                                ".\n" +
                                res.getString("msgCancelRepl"),
                                res.getString("msgConfirmation"),
                                JOptionPane.YES_NO_OPTION);
                            if (answer != JOptionPane.YES_OPTION) {
                                refreshButtons();
                                // Declining stops the whole batch, including work orders already
                                // accepted earlier in the loop.
                                return;
                            }
                        }
                    }
                    else if (!showSubstituteMsg) {
                        boolean showMsg = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderSubstitutes(woID);
                        if (showMsg) {
                            int answer = JOptionPane.
                                         showConfirmDialog(WorkOrdersStatusControlTable.this,
                                                           res.getString(
                                                                   "msgCancellingThisWorkOrder"),
                                                           res.getString(
                                                                   "msgConfirmation"),
                                                           JOptionPane.YES_NO_OPTION);
                            if (answer != JOptionPane.YES_OPTION) {
                                refreshButtons();
                                return;
                            }
                            showSubstituteMsg = true;
                        }
                    }

                    toBeCancelled.add(wo);
                    // linesToUpdate is kept in step with toBeCancelled; the two are walked
                    // together below.
                    linesToUpdate.add(Integer.valueOf(i));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            try {
                // Errors here are dropped so the filled-quantity warning never stops the
                // cancellation.
                long qtyFilled = ProxyAppServer.getInstance().getGarmentMgr().getQuantityFilledForWO(woIDs);
                if (qtyFilled > 0) {
                      JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this, res.getString("msgWork_order_items_issued"));
                  }
            } catch (Exception ex) {}

            Iterator itIDs = woIDs.iterator();
            StringBuffer IDs = new StringBuffer();
            // Builds a comma-separated ID list, e.g. 101,205,309; with no work orders left the
            // lines query is skipped.
            while (itIDs.hasNext()) {
                Long id = (Long) itIDs.next();
                if (IDs.length() == 0) {
                    IDs.append(id + "");
                } else {
                    IDs.append("," + id);
                }
            }
            try {
                if (IDs.length() > 0) {
                    l = ProxyAppServer.getInstance().getGarmentMgr().getLinesBeforeCancelWorkOrder(IDs.toString());
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if (l != null && l.size() > 0) {
                // show the items returned to stock, per pick list, one dialog per work order

                JPanel messagePanel = new JPanel();
                JTextPane textArea = new JTextPane();
                textArea.setContentType("text/html");
                textArea.setBounds(0, 0, 500, 150);
                JScrollPane scrollPane=new JScrollPane(textArea);
                scrollPane.setPreferredSize( new Dimension( 500,150));
                messagePanel.setLayout(new BorderLayout());
                messagePanel.add(scrollPane, BorderLayout.CENTER);
                Iterator it = l.iterator();
                ArrayList line;
                StringBuilder stringLines = new StringBuilder();
                StringBuilder stringDetailLines = new StringBuilder();
                long prevPickListID = -1;
                long prevWoID = -1;
                while (it.hasNext()) {
                     line = (ArrayList) it.next();
                    // Rows arrive grouped by work order (index 6) and, within it, by pick list
                    // (index 0); a change of work order closes the current pick-list table and
                    // shows one dialog for the finished work order before the new one starts.
                    if ((Long) line.get(6) != prevWoID && prevWoID !=
                        -1) {
                        if (stringDetailLines.length() > 0) {
                            stringLines.append(" <b>" +
                                res.getString("msgReturnToStock_1") + " " +
                                IDToNumber.get(Long.valueOf(prevPickListID)) +
                                " " + res.getString("msgReturnToStock_2") +
                                "</b> <br>\n");
                            stringLines.append("<table>\n");
                            stringLines.append(
                                "<tr><td>" + res.getString("colProductCode") +
                                "</td><td>&nbsp;</td><td>" + res.getString("colSizeCode") +
                                "</td><td>&nbsp;</td><td>" + res.getString("colGrade") +
                                "</td><td>&nbsp;</td><td>" + res.getString("colStockType") +
                                "</td><td>&nbsp;</td><td>" + res.getString("colQuantity") +
                                "</td></tr>\n" +
                                stringDetailLines.toString());
                            stringLines.append("</table>\n");
                         }
                        textArea.setText(stringLines.toString());
                        JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this,
                                                      messagePanel,
                                                      res.getString(
                                                                "titleReturnToStock"),
                                                      JOptionPane.
                                                      WARNING_MESSAGE);
                        stringLines = new StringBuilder();

                        stringDetailLines = new StringBuilder();
                        prevPickListID = -1;
                    }

                    // A change of pick list within the same work order closes the table for the
                    // previous pick list; the first row of each work order skips this because
                    // prevPickListID was reset to -1.
                    if ((Long) line.get(0) != prevPickListID && prevPickListID != -1) {
                        stringLines.append(" <b>" +
                                           res.getString("msgReturnToStock_1") +
                                           " " +
                                           IDToNumber.get(Long.valueOf(
                                prevPickListID)) + " " + res.getString("msgReturnToStock_2") +
                                           "</b> <br>\n");
                        stringLines.append("<table>\n");
                        stringLines.append("<tr><td>" +
                                           res.getString("colProductCode") +
                                           "</td><td>&nbsp;</td><td>" +
                                           res.getString("colSizeCode") +
                                           "</td><td>&nbsp;</td><td>" +
                                           res.getString("colGrade") +
                                           "</td><td>&nbsp;</td><td>" +
                                           res.getString("colStockType") +
                                           "</td><td>&nbsp;</td><td>" +
                                           res.getString("colQuantity") +
                                           "</td></tr>\n" +
                                           stringDetailLines.toString());
                        stringLines.append("</table>\n");
                        stringDetailLines = new StringBuilder();

                     }
                    // Row layout: 0 pick list ID, 1 to 5 the displayed product, size, grade, stock
                    // type and quantity, 6 work order ID.
                    prevPickListID = (Long) line.get(0);
                    stringDetailLines.append("<tr><td>" + line.get(1) +
                                             "</td><td>&nbsp;</td><td>");
                    stringDetailLines.append(line.get(2) +
                                             "</td><td>&nbsp;</td><td>");
                    stringDetailLines.append(line.get(3) +
                                             "</td><td>&nbsp;</td><td>");
                    stringDetailLines.append(line.get(4) +
                                             "</td><td>&nbsp;</td><td>");
                    stringDetailLines.append(line.get(5) + "</td><td>\n");
                    prevWoID = (Long) line.get(6);

                }
                // The loop leaves the last pick list of the last work order unflushed, so it is
                // closed here before the final dialog.
                if (stringDetailLines.length() > 0) {
                    stringLines.append(" <b>" +
                            res.getString("msgReturnToStock_1") + " " +
                            IDToNumber.get(Long.valueOf(prevPickListID)) + " " +
                            res.getString("msgReturnToStock_2") + "</b> <br>\n");
                    stringLines.append("<table>\n");
                    stringLines.append(
                            "<tr><td>" + res.getString("colProductCode") +
                            "</td><td>&nbsp;</td><td>" + res.getString("colSizeCode") +
                            "</td><td>&nbsp;</td><td>" + res.getString("colGrade") +
                            "</td><td>&nbsp;</td><td>" +
                            res.getString("colStockType") +
                            "</td><td>&nbsp;</td><td>" + res.getString("colQuantity") +
                            "</td></tr>\n" + stringDetailLines.toString());
                    stringLines.append("</table>\n");
                  }
                textArea.setText(stringLines.toString());
                JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this,
                                              messagePanel,
                                              res.getString(
                                                          "titleReturnToStock"),
                                              JOptionPane.
                                              WARNING_MESSAGE);
            }

            // now we cancel the work orders by status
            if (!toBeCancelled.isEmpty() &&
                !linesToUpdate.isEmpty()) {
                Iterator toBeCancelledIterator = toBeCancelled.iterator();
                Iterator linesToUpdateIt = linesToUpdate.iterator();
                while (toBeCancelledIterator.hasNext() &&
                       linesToUpdateIt.hasNext()) {
                    try {
                        WorkOrder current = (WorkOrder)
                                            toBeCancelledIterator.next();
                        // With the advanced purchasing module, levels 1 and 3 stop the remaining
                        // cancellations, level 2 needs a yes, and any other level goes ahead. Work
                        // orders already cancelled in earlier rounds stay cancelled.
                        if (ProxyAppServer.getInstance().hasModule(ABSSettings.
                                                               getCurrentBusinessUnit().getPlant().getCode(),
                                                               "ADVANCEDPURCHASING")) { //if module advanced purchasing
                            int backOrderExecProcessingLevel = ProxyAppServer.getInstance().getGarmentMgr().
                                    getBackOrderExecutionProcessingLevelForWO(current.getID());
                            if (backOrderExecProcessingLevel == 1) {
                                 //error that we cannot cancel because the requisition are already linked to the back orders.
                                JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this,
                                                              res.getString(
                                        "msgLinkedBackOrdersToRequisitions"),
                                                              res.getString("msgError"),
                                                              JOptionPane.
                                        ERROR_MESSAGE);
                                return;
                            } else if (backOrderExecProcessingLevel == 2) {
                                //the corresponding purchase order is already approved.
                                if (JOptionPane.showConfirmDialog(WorkOrdersStatusControlTable.this,
                                                                  res.getString(
                                        "msgLinkedBackOrdersToApprovedPurchaseOrder"),
                                                                  res.getString(
                                        "msgConfirmation"),
                                                                  JOptionPane.
                                        YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                    return;
                                }
                            } else if (backOrderExecProcessingLevel == 3) {
                                //error that the back order has linked purchase orders
                                //that are waiting for approval.
                                JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this,
                                                              res.getString(
                                        "msgLinkedBackOrdersToPOWaitingForApproval"),
                                                              res.getString("msgError"),
                                                              JOptionPane.
                                        ERROR_MESSAGE);
                                return;
                            }

                        }

                        // The flag is true only when getDeliverFrom() is 1.
                        ProxyAppServer.getInstance().getGarmentMgr().
                            updateWorkOrderStatusToCancel(current.getID(),
                                                          current.
                                                          getDeliverFrom() ==
                                                          1L);
                        current.setStatus(statusCanceled);
                        // Reloads the table after each cancellation, so the cached WorkOrder
                        // objects and selection may be replaced while the loop runs.
                        populateLastSelectionCriteriaFromDB();
                    } catch (Exception e1) {
                        ExceptionHandler.handleWithDialog(e1, res.getString(
                                "msgWork_Order_cannot_be"));
                    }
                }
            }
            refreshButtons();
        }
    }
}

private void refreshWorkOrderStatuses() {
    try {
        // The selection is read again on every pass; its row is converted to a model index, which
        // is then used both to read and to update the model.
        for (int i=0;i<table.getSelectedRows().length; i++) {
            int viewRow = table.convertViewRowToModelRow(table.getSelectedRows()[i]);
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(viewRow);
            Status newWOStatus = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderStatus(wo.getID());
            wo.setStatus(newWOStatus);
            tableModel.updateObject(viewRow, wo);
        }
    }catch (Exception e) {
         // The first failure ends the refresh, so later selected rows keep their old status.
         ExceptionHandler.handleWithDialog(e, res.getString("msgCannot1"));
    }
  }

  @Override
  protected void setHeaderControlsEnabled(boolean enabled) {
    super.setHeaderControlsEnabled(enabled);

    // The load-more state is saved before all toolbar buttons are switched, then restored to both
    // load buttons, so they follow load-more rather than the enabled flag.
    boolean loadAllLoadMoreEnabled = btnLoadMore.isEnabled();
    toolBar.setEnableAllButtons(enabled);
    btnLoadMore.setEnabled(loadAllLoadMoreEnabled);
    btnLoadAll.setEnabled(loadAllLoadMoreEnabled);
  }


}
