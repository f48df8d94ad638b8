package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Control screen for work orders' processing.
 */
public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener, IWorkOrderIssuerParentTable {

    transient ABSResourceBundle res;

    JABSButton btnExportToAxapta;
    JABSButton btnPickOrder;
    JABSButton btnWorkOrder;
    JABSButton btnGarmentPickList; // Pick list

    JABSButton btnLabels;

    JABSButton btnEmblemPickList;
    JABSButton btnCancelled; // Cancelled
    JABSButton btnPriority; // Change priority
    JABSButton btnShowPO; // Show purchase orders
    JABSButton btnIssue; // Issue of goods
    JABSButton btnDetAvailability; // Recalculate availability
    JABSButton btnRecalculate;
    protected  JABSButton btnPrintContainerSticker;  // prints container stickers

    private boolean useApparelInterface;
    /*
     * If true, a printer for labels is defined for the work station and
     * the labels button may be enabled.
     */
    private boolean isPrinterDefinedPerWorkStation; //Label

    boolean stockDelTable;

    private boolean useWorkOrderPicking;
    private boolean registerPickingFromStock = false;
    private int workOrderAccessRights = -1;
    private int availabilityCalculation;
    private byte retrieveDataOption = 0;
    
    /*
     * True if current user is authorized to change the priority of work orders.
     */
    private boolean authUserToChangePriority;
    private boolean hasAdvancedPicking = false;
    JABSButton btnOptimizedPickList;
    // adds a work order to the picking pool
    JABSButton btnAddToPickingPool;
    JABSButton btnDelFromPickingPool;
    private boolean dialogWODefined = false;
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    } // end valueChanged

    @Override
    public void disableButtons() {

        btnWorkOrder.setEnabled(false);
        btnGarmentPickList.setEnabled(false);
        btnLabels.setEnabled(false);
        btnEmblemPickList.setEnabled(false);
        btnCancelled.setEnabled(false);
        btnPriority.setEnabled(false);
        btnShowPO.setEnabled(false);
        btnIssue.setEnabled(false);
        btnDetAvailability.setEnabled(false);
        btnRecalculate.setEnabled(false);
        btnAddToPickingPool.setEnabled(false);
        btnDelFromPickingPool.setEnabled(false);
    }

    // Checks that all selected work orders are delivered from stock and have processing
    // stock rooms with the same picking registration as the first one, depending on tab and origin
    public boolean areSimilarWorkOrders() {
        int[] selectedRows = table.getSelectedRows();
        // Only the first selected row is used as the reference; callers must ensure at least one
        // row is selected, otherwise selectedRows[0] throws.
        int tabNo = ((WorkOrderStatusControlTableModel) tableModel).getTabNo();
        
        WorkOrder wo = (WorkOrder) tableModel.getObjectAt(
                table.convertViewRowToModelRow(selectedRows[0]));
        StockRoom firstStockRoom = wo.getProcessingStockRoom();
        // Without a processing stock room for the first order there is nothing to compare against,
        // so the selection is rejected outright.
        if (firstStockRoom == null)
            return false;

        boolean sameRegPickingForWO = true;
        boolean sameRegPickingForSN = true;
        boolean sameRegPickingForGP = true;
        boolean sameRegPickingForCP = true;
        boolean sameRegPickingForSD = true;
        boolean origin134 = true;
        boolean origin6 = true;
        int origin;
        StockRoom procStockRoom;
        // Each flag starts true and is ANDed per row, so one mismatching order turns it false for
        // the whole selection; the first row is compared with itself and never clears a flag.
        for (int i = 0; i < selectedRows.length; i++) {
            wo = (WorkOrder) tableModel.getObjectAt(
                    table.convertViewRowToModelRow(selectedRows[i]));
            if (wo == null)
                return false;
            // Every selected order must have deliver-from 2 and a processing stock room; a single
            // exception rejects the whole selection before any tab rule is checked.
            if (wo.getDeliverFrom() != 2L
                    || (procStockRoom = wo.getProcessingStockRoom()) == null)
                return false;
            origin = wo.getOrigin();
            // origin134 stays true only if every order has origin 1, 3 or 4, and origin6 only if
            // every order has origin 6; a mix of both leaves both false.
            origin134 &= (origin == 1 || origin == 3
                    || origin == 4);
            origin6 &= (origin == 6);
            sameRegPickingForWO &= (procStockRoom.isRegisterPickingForWorkorder() 
                    == firstStockRoom.isRegisterPickingForWorkorder()
            );
            sameRegPickingForSN &= (procStockRoom.isRegisterPickingForSalesNote()
                    == firstStockRoom.isRegisterPickingForSalesNote()
            );
            sameRegPickingForGP &= (procStockRoom.isRegisterPickingForGeneralPool()
                    == firstStockRoom.isRegisterPickingForGeneralPool()
            );
            sameRegPickingForCP &= (procStockRoom.isRegisterPickingForCustomerPool()
                    == firstStockRoom.isRegisterPickingForCustomerPool()
            );
            sameRegPickingForSD &= (procStockRoom.isRegisterPickingForStockDeliver()
                    == firstStockRoom.isRegisterPickingForStockDeliver()
            );
        }
        // Tabs 2 and 3 compare work order registration for origins 1, 3 and 4 and sales note
        // registration for origin 6; a mixed selection of origins returns false.
        if (tabNo == 2 || tabNo == 3)
            if (origin134)
                return sameRegPickingForWO;
            else if (origin6)
                return sameRegPickingForSN;
            else
                return false;
        // On tab 4 it is enough that either general pool or customer pool registration matches for
        // all orders.
        if (tabNo == 4)
            return (sameRegPickingForGP || sameRegPickingForCP);
        if (tabNo == 5)
            return sameRegPickingForSD;
        // Any other tab number never counts as similar.
        return false;
    }
    
    private boolean isRegisterPickingFromStock() {
        return registerPickingFromStock;
    }

    @Override
    public void refreshButtons() {

        // isFullAccess is true only for access level 0; the second comparison adds nothing once
        // the first holds.
        boolean isFullAccess = getAccessLevel() == 0 && getAccessLevel() != 1;
        // Opened from the switchboard without full access, every button stays disabled and no
        // further rule is evaluated.
        if (getParentPresentationObject() != null
                && ((JWorkOrderStatusControl) getParentPresentationObject()).isOpenFromSwitchboard() && !isFullAccess) {
            disableButtons();
            return;
        }

        int tabNo = ((WorkOrderStatusControlTableModel) tableModel).getTabNo();

        // The optimized pick list button depends only on the picking-from-stock setting, not on
        // the selection.
        if (btnOptimizedPickList != null)
            btnOptimizedPickList.setEnabled(isRegisterPickingFromStock());
        if (btnPrintContainerSticker != null) {
            // Container stickers are printed for exactly one selected order and only with full
            // access.
            btnPrintContainerSticker.setEnabled(isFullAccess && table.getSelectedRowCount() == 1);
        }
        if (table.getSelectedRowCount() == 0) { // ****** nothing selected ****
            if (btnPickOrder != null) {
                btnPickOrder.setEnabled(false);
            }
            btnWorkOrder.setEnabled(false);
            btnGarmentPickList.setEnabled(false);
            btnLabels.setEnabled(false);
            btnEmblemPickList.setEnabled(false);
            btnCancelled.setEnabled(false);
            btnPriority.setEnabled(false);
            btnShowPO.setEnabled(false);
            btnIssue.setEnabled(false);
            // With nothing selected, availability can still be recalculated with full access
            // unless availabilityCalculation is 0.
            if (availabilityCalculation == 0)
                btnDetAvailability.setEnabled(false);
            else
                btnDetAvailability.setEnabled(isFullAccess);
            btnRecalculate.setEnabled(false);
            btnAddToPickingPool.setEnabled(false);
            btnDelFromPickingPool.setEnabled(false);
        } else {
            btnDetAvailability.setEnabled(isFullAccess);
            if (table.getSelectedRowCount() == 1) {
                // only one is selected
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
                setStatusWO(wo);
                // sales note work orders from driver sales may only be cancelled
                if (wo != null && wo.getOrigin() == 6 && wo.isDriverSales()) {
                    disableButtons();
                    btnCancelled.setEnabled(isFullAccess && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40"));
                } else {

                    // Status codes 30 and 40 are compared case-insensitively and block the pick
                    // list; so does origin 12. With retrieveDataOption 2 the stock room must be
                    // unmanaged or managed by the current business unit.
                    btnGarmentPickList.setEnabled(
                            isFullAccess
                            && wo != null
                            && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40")
                            && (
                            retrieveDataOption != 2 || wo.getProcessingStockRoom() == null || 
                            (((wo.getProcessingStockRoom().getManagedByBU() == null 
                            || wo.getProcessingStockRoom().getManagedByBU().getID() == ABSSettings.getCurrentBusinessUnit().getID())))
                            )
                            && wo.getOrigin() != 12
                    );
                    btnLabels.setEnabled(
                            isPrinterDefinedPerWorkStation
                            && wo != null
                            && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40")
                            && (
                            retrieveDataOption != 2
                            || wo.getProcessingStockRoom() == null
                            || (
                            ((wo.getProcessingStockRoom().getManagedByBU() == null
                            )
                            || wo.getProcessingStockRoom().getManagedByBU().getID() == ABSSettings.getCurrentBusinessUnit().getID())
                            )
                            )
                            && wo.getOrigin() != 12
                    );

                    btnEmblemPickList.setEnabled(
                            wo != null
                            && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40")
                            && (
                            retrieveDataOption != 2
                            || wo.getProcessingStockRoom() == null || ((wo.getProcessingStockRoom().getManagedByBU() == null
                            )
                            || wo.getProcessingStockRoom().getManagedByBU().getID() == ABSSettings.getCurrentBusinessUnit().getID())
                            )
                            && wo.getOrigin() != 12);

                    // This overrides the full-access value set above, adding the business unit
                    // check for a single selection.
                    btnDetAvailability.setEnabled(
                            isFullAccess
                            && wo != null
                            && (
                            retrieveDataOption != 2
                            || wo.getProcessingStockRoom() == null
                            || ((wo.getProcessingStockRoom().getManagedByBU() == null
                            )
                            || wo.getProcessingStockRoom().getManagedByBU().getID()
                            == ABSSettings.getCurrentBusinessUnit().getID())));

                    // Cancelling skips the business unit check when workOrderAccessRights is 0;
                    // otherwise with retrieveDataOption 2 the stock room must be managed by the
                    // current business unit, and an unmanaged stock room does not qualify here.
                    btnCancelled.setEnabled(
                            isFullAccess
                            && wo != null
                            && (workOrderAccessRights == 0
                            || retrieveDataOption != 2
                            || wo.getProcessingStockRoom() != null
                            && wo.getProcessingStockRoom().getManagedByBU() != null
                            && wo.getProcessingStockRoom().getManagedByBU().getID()
                            == ABSSettings.getCurrentBusinessUnit().getID())
                            && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40")
                            && wo.getOrigin() != 12
                    );

                    // Priority can change only for status codes 10, 15, 20 and 25 and only for
                    // users authorized to change priority.
                    btnPriority.setEnabled(
                            isFullAccess
                            && (
                            authUserToChangePriority)
                            && wo != null
                            && ((wo.getStatus().getCode().equalsIgnoreCase("10"))
                            || (wo.getStatus().getCode().equalsIgnoreCase("15"))
                            || (wo.getStatus().getCode().equalsIgnoreCase("20"))
                            || (wo.getStatus().getCode().equalsIgnoreCase("25")))
                    );

                    // Issue is also blocked for origin 9 with subtype 1, for blocked origin 6
                    // orders, and while another work station is processing the order.
                    btnIssue.setEnabled(
                            isFullAccess
                            && wo != null
                            && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40")
                            && (
                            retrieveDataOption != 2
                            || wo.getProcessingStockRoom() == null
                            || wo.getProcessingStockRoom().getManagedByBU() == null
                            || wo.getProcessingStockRoom().getManagedByBU().getID()
                            == ABSSettings.getCurrentBusinessUnit().getID())
                            && ((wo.getOrigin() != 9) || (wo.getSubType() != 1))
                            && (((wo.getOrigin() != 6) || (!wo.isBlocked())))
                            && !JWorkOrder.isWorkOrderProcessByOtherWorkStation(wo)
                            && wo.getOrigin() != 12
                    );

                    if (useApparelInterface && useWorkOrderPicking) {
                        // Because && binds tighter than ||, an ordered order enables this button
                        // only with full access, while an unordered order in status 10 to 25
                        // enables it whenever dialogWODefined is true, regardless of full access.
                        btnShowPO.setEnabled(
                                isFullAccess &&
                                (wo != null && (wo.isOrdered()))
                                || (wo != null && (!wo.isOrdered() && ((wo.getStatus().getCode().equalsIgnoreCase("10")) || (wo.getStatus().getCode().equalsIgnoreCase("15")) || (wo.getStatus().getCode().equalsIgnoreCase("20")) || (wo.getStatus().getCode().equalsIgnoreCase("25"))) && dialogWODefined))
                        );
                    } else {
                        btnShowPO.setEnabled(
                                wo != null
                                && wo.isExistPurchaseOrder() && !stockDelTable);
                    }

                    btnExportToAxapta.setEnabled(isFullAccess && areRowsSelectedForExportToAxapta());
                }
                // These two buttons are enabled for any single selection, including driver sales
                // orders.
                if (btnPickOrder != null) {
                    btnPickOrder.setEnabled(true);
                }

                btnWorkOrder.setEnabled(true);
                // Recalculation needs deliver-from 2 and status 10, 20 or 25; status 15 is not
                // accepted here, unlike the priority rule.
                btnRecalculate.setEnabled(
                        wo != null
                        && wo.getDeliverFrom() == 2L
                        && ((wo.getStatus().getCode().equalsIgnoreCase("10"))
                        || (wo.getStatus().getCode().equalsIgnoreCase("20"))
                        || (wo.getStatus().getCode().equalsIgnoreCase("25")))
                        && (
                        retrieveDataOption != 2
                        || wo.getProcessingStockRoom() == null || ((wo.getProcessingStockRoom().getManagedByBU() == null
                        )
                        || wo.getProcessingStockRoom().getManagedByBU().getID()
                        == ABSSettings.getCurrentBusinessUnit().getID()))
                        && wo.getOrigin() != 12
                );

                // The business unit check applies only when workOrderAccessRights is 2.
                btnModify.setEnabled(isFullAccess && (
                        workOrderAccessRights != 2
                        || retrieveDataOption != 2
                        || wo.getProcessingStockRoom() == null || ((wo.getProcessingStockRoom().getManagedByBU() == null
                        )
                        || wo.getProcessingStockRoom().getManagedByBU().getID()
                        == ABSSettings.getCurrentBusinessUnit().getID())));

                // the work order must be eligible for the pick list to be moved to or from the picking pool
                boolean isForPickingPool = wo != null
                        && (retrieveDataOption != 2
                        || wo.getProcessingStockRoom() == null
                        || wo.getProcessingStockRoom().getManagedByBU() == null
                        || wo.getProcessingStockRoom().getManagedByBU().getID()
                        == ABSSettings.getCurrentBusinessUnit().getID());
                // eligibleForPickList is only called with a non-null order; a null order leaves
                // isForPickingPool false.
                if (wo != null) {
                    isForPickingPool = isForPickingPool && eligibleForPickList(wo, tabNo);
                }
                // The status and origin calls run only when isForPickingPool is true, which
                // already implies a non-null order.
                btnAddToPickingPool.setEnabled(isForPickingPool
                        && !wo.getStatus().getCode().equalsIgnoreCase("30")
                        && !wo.getStatus().getCode().equalsIgnoreCase("40")
                        && wo.getOrigin() != 12);
                btnDelFromPickingPool.setEnabled(isForPickingPool && wo.getOrigin() != 12);

                boolean statusCancelOrCompleted = (
                        wo != null 
                        && wo.getStatus() != null 
                        && ("30".equals(wo.getStatus().getCode()) 
                        || "40".equals(wo.getStatus().getCode())));
                // Cancelled or completed orders force access level 1 for the toolbar; otherwise
                // the menu access level is used.
                if (getParentPresentationObject() != null && getParentPresentationObject().getParentDataEntryForm() != null) {
                    adjustToolbarButtons(statusCancelOrCompleted, 
                            statusCancelOrCompleted ? 1 : ((WorkOrderStatusControlForm) getParentPresentationObject().getParentDataEntryForm()).getAccessLevelFromMenu());
                    setEnabledAddButton(((WorkOrderStatusControlForm) getParentPresentationObject().getParentDataEntryForm()).getAccessLevelFromMenu() == 0);
                }
            } else if (table.getSelectedRowCount() > 1) {
            // Multi-selection first looks for driver sales orders; one such order disables the
            // selection-dependent buttons and suppresses the re-enabling block below.
            int[] selectedRows = table.getSelectedRows();
            // only more than one is selected
            boolean isDisable = false;
            for (int i = 0; i < selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                // sales note work orders from driver sales
                if (wo != null && wo.getOrigin() == 6 && wo.isDriverSales()) {
                    disableButtons();
                    isDisable = true;
                    break;
                }
            }
            if (btnPickOrder != null) {
                btnPickOrder.setEnabled(true);
            }

            btnWorkOrder.setEnabled(true);
            // Cancel is enabled even for driver sales selections; tab 6 disables most
            // multi-selection actions.
            btnCancelled.setEnabled(isFullAccess && tabNo != 6);
            if (!isDisable) {
                btnGarmentPickList.setEnabled(isFullAccess && tabNo != 6);
                btnLabels.setEnabled(isFullAccess && isPrinterDefinedPerWorkStation && tabNo != 6);
                btnEmblemPickList.setEnabled(isFullAccess && tabNo != 6);
                btnPriority.setEnabled(isFullAccess && authUserToChangePriority);

                btnIssue.setEnabled(isFullAccess && areRowsSelectedForIssue() && tabNo != 6);

                btnShowPO.setEnabled(false);
                btnExportToAxapta.setEnabled(isFullAccess && this.areRowsSelectedForExportToAxapta());

            }
            btnRecalculate.setEnabled(tabNo != 6);
            btnAddToPickingPool.setEnabled(tabNo != 6);

            // This loop can only narrow what was enabled above: a stock room managed by another
            // business unit disables the processing buttons for the whole selection.
            for (int i = 0; i < selectedRows.length; i++) {

                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                setStatusWO(wo);
                // stock room managed by another business unit
                if ((retrieveDataOption == 2) && (wo != null) && (wo.getProcessingStockRoom() != null) && (wo.getProcessingStockRoom().getManagedByBU() != null)
                        && (wo.getProcessingStockRoom().getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID())) {

                    btnLabels.setEnabled(false);
                    btnGarmentPickList.setEnabled(false);
                    btnEmblemPickList.setEnabled(false);
                    btnDetAvailability.setEnabled(false);
                    btnIssue.setEnabled(false);
                    btnRecalculate.setEnabled(false);
                    btnCancelled.setEnabled((workOrderAccessRights == 0) && (tabNo != 6));
                    btnAddToPickingPool.setEnabled(false);
                    btnDelFromPickingPool.setEnabled(false);
                }

                // Stopping at the first cancelled or completed order leaves the remaining rows
                // unchecked by this loop.
                if ((wo != null) && (wo.getStatus().getCode().equalsIgnoreCase("30") || wo.getStatus().getCode().equalsIgnoreCase("40"))) {
                    btnGarmentPickList.setEnabled(false);
                    btnLabels.setEnabled(false);
                    btnEmblemPickList.setEnabled(false);
                    btnCancelled.setEnabled(false);
                    btnAddToPickingPool.setEnabled(false);
                    break;
                }
            }
            if (!isDisable) {
                // With picking registered from stock, the pick list also requires all selected
                // orders to satisfy areSimilarWorkOrders.
                if (btnGarmentPickList.isEnabled() && this.registerPickingFromStock)
                {
                    btnGarmentPickList.setEnabled(this.areSimilarWorkOrders());
                }
                // enable priority only if all selected are in specified states
                if (btnPriority.isEnabled()) {
                    for (int i = 0; i < selectedRows.length; i++) {

                        WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                        setStatusWO(wo);
                        if (wo != null
                                && (!((wo.getStatus().getCode().equalsIgnoreCase("10")))
                                && !(wo.getStatus().getCode().equalsIgnoreCase("15"))
                                && !((wo.getStatus().getCode().equalsIgnoreCase("20")))
                                && !((wo.getStatus().getCode().equalsIgnoreCase("25"))))) {
                            btnPriority.setEnabled(false);
                            break;
                        }
                    }
                }
            }
            // Every selected order must pass these checks; a null row disables Show PO but leaves
            // the other flags untouched.
            boolean enableRecalculate = true;
            boolean enableShowPOs = isFullAccess && useApparelInterface && useWorkOrderPicking
                    && !stockDelTable;
            boolean isForPickingPool = true; // all selected work orders must be eligible for the pick list
            for (int i = 0; i < selectedRows.length; i++) {

                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                setStatusWO(wo);
                if ((wo != null) && ((wo.getDeliverFrom() != 2L)
                        || (wo.getStatus().getCode().equalsIgnoreCase("30")) || (wo.getStatus().getCode().equalsIgnoreCase("40")))) {
                    enableRecalculate = false;
                }
                if ((wo == null) || (wo.isOrdered()) || !(((wo.getStatus().getCode().equalsIgnoreCase("10")) || (wo.getStatus().getCode().equalsIgnoreCase("15"))
                        || (wo.getStatus().getCode().equalsIgnoreCase("20")) || (wo.getStatus().getCode().equalsIgnoreCase("25"))) && dialogWODefined)) {
                    enableShowPOs = false;
                }
                if (wo != null) {
                    isForPickingPool = isForPickingPool && eligibleForPickList(wo, tabNo);
                }
            }

            // These assignments override the earlier loop results, so the add-to-pool value is
            // kept only if it was still enabled.
            this.btnRecalculate.setEnabled((enableRecalculate) && (tabNo != 6));
            btnShowPO.setEnabled(enableShowPOs);
            this.btnAddToPickingPool.setEnabled((isForPickingPool) && (this.btnAddToPickingPool.isEnabled()) && (tabNo != 6));
            // Remove from pool is not narrowed by the earlier stock room loop because it is set
            // again here.
            this.btnDelFromPickingPool.setEnabled(isForPickingPool && (tabNo != 6));
            }
        }
    } // end refreshButtons()

    // Sets the caption of the pick list button depending on advanced picking
    public void setTextOnPickList() {
        // The resource bundle is loaded on first use, so this works before res is assigned
        // elsewhere.
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }
        if (hasAdvancedPicking) {
            btnGarmentPickList.setText(res.getString("btnManual_Picklist"));
        } else {
            btnGarmentPickList.setText(res.getString("btnGarment_Picklist"));
        }

    } // end setTextOnPickList
}
