/*
 * Client-side specialization that reads server settings and module flags through ProxyAppServer.
 * It builds the tables and details panel from factories keyed by screenType and decides which
 * screens preload their table or show virtual bundles. It also offers
 * doCompleteBundleAndUpPhaseProcessing for subclasses to run the server-side completion steps on
 * the current batch. isSensorControlled is left to subclasses.
 */
package obvatia.scan.multiread.view;

import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.view.factory.BatchContentsDetailsPanelFactory;
import obvatia.scan.multiread.view.table.factory.MultiReadExceptionReasonInfoTableFactory;
import obvatia.scan.multiread.view.table.factory.MultiReadScanBatchContentsTableFactory;
import obvatia.swing.ABSSettings;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public abstract class GeneralMultiReadPanelClient extends GeneralMultiReadPanel {

    /**
     * Field initializers run only after the super constructor returns, so the hooks called from
     * GeneralMultiReadPanel's constructor cannot see these settings.
     */
    private boolean isUhfPoolItemStartUpPhase = ProxyAppServer.getInstance().getBooleanSettingValue("UHFPOOLITEMSTARTUPPHASE");
    protected boolean hasModuleUHFCOMPLETEBUNDLEOUTSCAN;
    private boolean settingUHFOUTSCANTRACKINGONLY;
    private int systemSettingRECEIVESCANUSEVIRTBUNDLE;
    private int systemSettingUHFOUTSCANBUNDLEPERC = ProxyAppServer.getInstance().getIntegerSettingValue("UHFOUTSCANBUNDLEPERC");

    public GeneralMultiReadPanelClient(int screenType) {
        super(screenType);
        systemSettingRECEIVESCANUSEVIRTBUNDLE = ProxyAppServer.getInstance().getIntegerSettingValue("RECEIVESCANUSEVIRTBUNDLE");
        settingUHFOUTSCANTRACKINGONLY = ProxyAppServer.getInstance().getBooleanSettingValue("UHFOUTSCANTRACKINGONLY");
        try {
            // The module is looked up for the current business unit's plant code; any failure,
            // including a missing business unit, counts as not having the module.
            hasModuleUHFCOMPLETEBUNDLEOUTSCAN = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFCOMPLETEBUNDLEOUTSCAN");
        } catch (Exception e) {
            hasModuleUHFCOMPLETEBUNDLEOUTSCAN = false;
        }
    }

    @Override
    protected void initBatchContentTable() {
        // centerPanel already exists because the base constructor creates it before this hook
        // runs; a non-JPanel table is kept but not shown.
        batchContentsTable = MultiReadScanBatchContentsTableFactory.getTable(screenType);
        if (batchContentsTable instanceof JPanel) {
            centerPanel.add((JPanel) batchContentsTable, BorderLayout.CENTER);
        }
    }

    @Override
    protected void initRejectionReasonTable() {
        rejectionReasonsTable = MultiReadExceptionReasonInfoTableFactory.getTable(screenType);
    }

    @Override
    protected void initBatchContentsDetailsPanel() {
        batchContentsDetailsPanel = BatchContentsDetailsPanelFactory.getBatchContentsDetailsPanel(screenType);
        // The details panel sits above the batch table, in the north of the center panel.
        if (batchContentsDetailsPanel != null && batchContentsDetailsPanel instanceof JPanel) {
            centerPanel.add((JPanel) batchContentsDetailsPanel, BorderLayout.NORTH);
        }
    }

    /**
     * The three server steps share one try, so an exception in an earlier step skips the later
     * ones; nothing runs without a current batch.
     */
    protected void doCompleteBundleAndUpPhaseProcessing() {
        if (MultiReadScanBatchManager.getInstance().get() == null) {
            return;
        }
        try {
            // Complete-bundle outscan runs only with the module and on screens 3, 22 or 15.
            if (hasModuleUHFCOMPLETEBUNDLEOUTSCAN && (screenType == 3
                    || screenType == 22
                    || screenType == 15)) {
                ProxyAppServer.getInstance().getScanMgr().doCompleteBundleOutscan(MultiReadScanBatchManager.getInstance().get().getID());
            }
            // Receive-scan completion runs only on screen 11, and only when virtual bundles are
            // enabled and the bundle percentage setting is positive.
            if (systemSettingRECEIVESCANUSEVIRTBUNDLE == 1 && systemSettingUHFOUTSCANBUNDLEPERC > 0 && screenType == 11) {
                ProxyAppServer.getInstance().getScanMgr().doCompleteBundleReceiveScan(MultiReadScanBatchManager.getInstance().get().getID());
            }
            if (isUhfPoolItemStartUpPhase && !settingUHFOUTSCANTRACKINGONLY
                    && (screenType == 3
                    || screenType == 22
                    || screenType == 15)) {
                ProxyAppServer.getInstance().getScanMgr().doUpPhaseProcessing(MultiReadScanBatchManager.getInstance().get().getID());
            }
        } catch (Exception e) {
            ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    @Override
    protected boolean shouldPopulateTableAtInitialization() {
        // Same screen set that the outscan steps above target.
        return (screenType == 3
                || screenType == 15
                || screenType == 22);
    }

    @Override
    protected boolean shouldDisplayVirtualBundles() {
        // All three conditions must hold, so a zero or negative bundle percentage setting disables
        // the display even on supported screens.
        return isDialogSupportVirtualBundles() && hasModuleUHFCOMPLETEBUNDLEOUTSCAN && systemSettingUHFOUTSCANBUNDLEPERC > 0;
    }

    private boolean isDialogSupportVirtualBundles() {
        return screenType == 3
                || screenType == 22
                || screenType == 11
                || screenType == 15;
    }
}
