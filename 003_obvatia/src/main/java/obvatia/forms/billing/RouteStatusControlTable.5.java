package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.MaintainDeliveryNotesForm;
import obvatia.forms.delivery.ProcessExportPDSForm;
import obvatia.forms.delivery.ReportPlantMerchandiseRequirementForm;
import obvatia.forms.delivery.StraightEvenReturnForm;
import obvatia.forms.garment.MaintainSalesNotesForm;
import obvatia.forms.garment.MountingOrderStatusControlForm;
import obvatia.forms.pwb.MaintainClientDeliveryNoteForm;
import obvatia.forms.scan.CompletnessCheckDialog;
import obvatia.maps.JABSMapsButton;
import obvatia.maps.MapsForm;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;

public class RouteStatusControlTable extends JABSTablePanel implements ABSProcessListener, ListSelectionListener
{
    public transient ABSResourceBundle res;
    
    MyABSButton                btnStartSoilCountEntry;
    MyABSButton                btnReasonabilityReport;
    MyABSButton                btnGeneratePutUpDoc;
    MyABSButton                btnCompletenessCheck;
    MyABSButton                btnRouteOptimization;
    MyABSButton                btnGenerateDelDocs;
    MyABSButton                btnStraightEvenReturnEntry;
    MyABSButton                btnStartSettlement;
    MyABSButton                btnRouteList;
    MyABSButton                btnMarkCompleted;
    MyABSButton                btnBagTagsPickUp;
    MyABSButton                btnPrintPutUpDoc;
    MyABSButton                btnMerchRequirement;
    MyABSButton                btnSummarySettlement;
    MyABSButton                btnReprintMatScanlist;
    MyABSButton                btnReprintScanPerRoute;
    MyABSButton                btnBagTagsReturn;
    MyABSButton                btnMarkReadyForTransferToPDA;
    MyABSButton                btnExportMatSortInfo;
    MyABSButton                btnExportMatSortInfoPositek;
    MyABSButton                btnRouteFollowUp;
    JABSMapsButton             btnMapRoute;
    Timer                      timer;
    
    private JFrame             settlementFrame;
    private JFrame             soilCountEntryFrame;
    private JFrame             straightEvenReturnEntryFrame;
    private JFrame             packingAndDeliveryNotesFrame;
    private JFrame             clientDeliveryNotesFrame;
    private JFrame             salesNoteFrame;
    private JFrame             mountingOrdersFrame;
    
    private SettlementForm               settlementForm;
    private MaintainDeliveryNotesForm    maintainDeliveryNotesForm;
    private MaintainClientDeliveryNoteForm    maintainClientDeliveryNotesForm;
    private MaintainSalesNotesForm       salesNoteForm;
    private MountingOrderStatusControlForm mountingOrderStatusControlForm;
    private StraightEvenReturnForm       straightEvenReturnEntryForm;
    private CompletnessCheckDialog       completnessCheckDialog;
    private GenerateRCInvoicesForm       dlgGenerateRCInvoices;
    private GeneratePutUpDocumentsForm   dlgGeneratePutUpDocuments;
    private PrintPutUpDocForm            dlgPrintPutUpDoc;
    private SoilCountEntryForm           soilCountEntryForm;
    ReportSoilReasonability              reasonabilityForm;
    ReportPlantMerchandiseRequirementForm plantMerchandiseForm;
    
    public boolean hasRouteAssistant;
    public boolean hasRouteAssistantEU;
    public boolean hasRouteAssistantPDS;
    transient ActionListener     timerActionListener;
    JFrame                       frameRouteAssistant    = null;
    RouteAssistantForm           rsa                    = null;
    boolean                      refreshAll             = false;
    
    MyABSButton                  btnViewPackingAndDeliveryNotes;
    MyABSButton                  btnViewClientDeliveryNotes;
    MyABSButton                  btnViewSalesNotes;
    MyABSButton                  btnViewMountingOrders;
    
    transient ActionListener buttonActionListener;

    
    private MarkReadyForTransferToPDAForm dlgMarkReadyForTransferToPDA;
    private ExportMatSortInfoForm         dlgExportMatSortInfo;
    private ExportMatSortInfoPositekForm  dlgExportMatSortInfoPositek;
    private boolean hasMatSortInterface;
    private boolean hasMatSortInterfacePositek;
  
    boolean hasWashRoom;
    
    private MarkReadyForTransferToMetricForm dlgMarkReadyForTransferToMetric;
    private ProcessExportPDSForm processExportPDSDlg;
    
    private boolean hasBagTags;
    private boolean hasPWBBASIS;
    
    private MapsForm                    routeMappingDlg;
    
    private SoilCountCommonView soilCountCommonOperations;
    
    
    /**
     * Opens a fresh settlement window for the first selected route. Any earlier settlement frame
     * and form are torn down first, so only one settlement session exists at a time. Throws if no
     * route is selected, since get(0) is called on the selection list.
     */
    public void actionStartSettlement()
    {
        if (settlementFrame != null)
        {
            settlementFrame.dispose();
        }
        if (settlementForm != null)
        {
            settlementForm.actionDestroy();
        }
        // The close handling is overridden so the window only closes once the settlement form
        // agrees to be destroyed. If actionDestroy() returns false, the frame stays open and the
        // table stays disabled.
        settlementFrame = new JFrame(res.getString("titleSettlement"))
        {
            @Override
            protected void processWindowEvent(WindowEvent e)
            {
                super.processWindowEvent(e);
                if (e.getID() == WindowEvent.WINDOW_CLOSING)
                {
                    // Returning here leaves the frame visible and skips the re-enable,
                    // processFinished() and refresh steps below.
                    if (settlementForm != null && !settlementForm.actionDestroy())
                    {
                        return;
                    }
                    setVisible(false);
                    // This re-enables the settlement button and the table that were disabled when
                    // the window opened. It must run before the refresh so the refreshed rows can
                    // be acted on.
                    setEnableControlsForStartSettlement(true);
                    dispose();
                    processFinished();

                    // Reloads every route after settlement, since settling can change route status
                    // shown in the table.
                    refreshAll();

                }
            }
        };
        // The table and toolbar stay disabled while settlement is open, so the selection cannot
        // change under the form. The close handler above restores them.
        setEnableControlsForStartSettlement(false);
        settlementFrame.setIconImage(MainFrame.getInstance().getIconImage());
        JPanel contentPane = (JPanel)settlementFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        
        settlementForm = new SettlementForm(this, getAccessLevel(), settlementFrame);
        // Only the first selected route is settled, even when several routes are selected.
        RouteControl rc = (RouteControl)getSelectedRoutes().get(0);
        // The form is marked as embedded in this panel's frame rather than standalone.
        settlementForm.setIndependentForm(false);
        settlementForm.fillRouteControl(rc);
        dialogOpened();
        contentPane.add(settlementForm);
        settlementFrame.pack();
        settlementFrame.setLocationRelativeTo(getParentFrame());
        settlementFrame.setVisible(true);
    }

    /**
     * Enables or disables both the toolbar buttons and the table panel together.
     */
    private void setEnableTable(boolean enable)
    {
        enableButtonsOnToolBar(enable);
        setEnabled(enable);
    }

    public void setEnableControlsForStartSettlement(boolean enable)
    {
        btnStartSettlement.setEnabled(enable);
        setEnableTable(enable);
    }
    
    public void setEnableControlsForStraightEvenReturn(boolean enable)
    {
        btnStraightEvenReturnEntry.setEnabled(enable);
        setEnableTable(enable);
    }

    /**
     * Tear-down of the panel and every window it opened. Returns false, leaving remaining windows
     * open, when the base class or a settlement or straight-even-return form refuses to close. The
     * route assistant is always disposed before that check, even if destruction is later refused.
     */
    @Override
    public boolean actionDestroy(boolean poolJPO)
    {
        if (frameRouteAssistant != null)
        {
            frameRouteAssistant.dispose();
            // Swapping in an empty content pane detaches the route assistant form from the frame
            // before the reference is dropped.
            frameRouteAssistant.setContentPane(new JPanel());
            frameRouteAssistant = null;
        }
        if (rsa != null)
        {
            rsa.actionDestroy();
            rsa = null;
        }
        
        if (super.actionDestroy(poolJPO))
        {
            // The timer is stopped and its listener removed so it can no longer fire against a
            // destroyed panel. The field is cleared even when no timer was created.
            if (timer != null)
            {
                timer.stop();
                timer.removeActionListener(timerActionListener);
            }
            timer = null;
            // The selection listener is detached before the child forms are destroyed, so
            // selection events fired during tear-down do not reach this panel.
            table.getSelectionModel().removeListSelectionListener(this);
            // These two checks can abort tear-down after the base class has already agreed to be
            // destroyed and the timer and selection listener are already gone.
            if (settlementForm != null && !settlementForm.actionDestroy())
            {
                return false;
            }
            if (settlementFrame != null)
            {
                settlementFrame.dispose();
            }
            if (straightEvenReturnEntryForm != null && !straightEvenReturnEntryForm.actionDestroy())
            {
                return false;
            }
            if (straightEvenReturnEntryFrame != null)
            {
                straightEvenReturnEntryFrame.dispose();
            }
            
            if (completnessCheckDialog != null)
            {
                completnessCheckDialog.dispose();
                // The products table is destroyed after the dialog is disposed but before the
                // reference is dropped, because it is reached through the dialog.
                completnessCheckDialog.getProductsTable().actionDestroy();
                completnessCheckDialog = null;
            }
            if (dlgGenerateRCInvoices != null)
            {
                dlgGenerateRCInvoices.dispose();
                dlgGenerateRCInvoices = null;
            }
            if (dlgGeneratePutUpDocuments != null)
            {
                dlgGeneratePutUpDocuments.dispose();
                dlgGeneratePutUpDocuments = null;
            }
            if (dlgPrintPutUpDoc != null)
            {
                dlgPrintPutUpDoc.dispose();
            }
            if (soilCountEntryFrame != null)
            {
                soilCountEntryFrame.dispose();
                soilCountEntryFrame = null;
            }
            if (soilCountEntryForm != null)
            {
                soilCountEntryForm.actionDestroy();
                soilCountEntryForm = null;
            }
            if (reasonabilityForm != null)
            {
                 reasonabilityForm.dispose();
                 reasonabilityForm = null;
            }
            // These fields were already nulled at the top of the method, so these blocks only act
            // if the route assistant was reopened in between.
            if (frameRouteAssistant != null)
            {
                frameRouteAssistant.dispose();
            }
            if (rsa != null)
            {
                rsa.actionDestroy();
            }
            
            if (plantMerchandiseForm != null)
            {
                // Any running merchandise requirement report is cancelled before its window is
                // disposed.
                plantMerchandiseForm.actionCancel();
                plantMerchandiseForm.dispose();
            }
            if (packingAndDeliveryNotesFrame != null)
            {
                packingAndDeliveryNotesFrame.dispose();
            }
            if (maintainDeliveryNotesForm != null)
            {
                maintainDeliveryNotesForm.actionDestroy();
            }
            if (salesNoteFrame != null)
            {
            	salesNoteFrame.dispose();
            }
            if (salesNoteForm != null)
            {
            	salesNoteForm.actionDestroy();
            }
            if (mountingOrdersFrame != null)
            {
            	mountingOrdersFrame.dispose();
            }
            if (mountingOrderStatusControlForm != null)
            {
            	mountingOrderStatusControlForm.actionDestroy();
            }
            
            // Listeners are removed only for buttons that exist under the current feature flags.
            // The flags must hold the same values they had when the buttons were built, or a null
            // button is dereferenced.
            removeActionListeners();
            if (btnMapRoute != null)
            {
                btnMapRoute.actionDestroy();
            }
            if (dlgMarkReadyForTransferToPDA != null)
            {
                dlgMarkReadyForTransferToPDA.dispose();
                dlgMarkReadyForTransferToPDA = null;
            }
            if (dlgExportMatSortInfo != null)
            {
                dlgExportMatSortInfo.dispose();
            }
            if (dlgExportMatSortInfoPositek != null) {
            	dlgExportMatSortInfoPositek.dispose();
            }
            if (dlgMarkReadyForTransferToMetric != null)
            {
                dlgMarkReadyForTransferToMetric.dispose();
            }
            if (processExportPDSDlg != null)
            {
                processExportPDSDlg.dispose();
            }
            if (btnViewClientDeliveryNotes != null)
            {
                btnViewClientDeliveryNotes.actionDestroy();
            }
            if (maintainClientDeliveryNotesForm != null)  
            {
                maintainClientDeliveryNotesForm.actionDestroy();
                maintainClientDeliveryNotesForm = null;
            }
            if (clientDeliveryNotesFrame != null)  
            {
                clientDeliveryNotesFrame.dispose();
                clientDeliveryNotesFrame = null;
            }

            if (dataEntryDialog != null)
            {
                dataEntryDialog.actionDestroy();
                dataEntryDialog = null;
            }
            if (routeMappingDlg != null)
            {
            	routeMappingDlg.dispose();
            }
            
            if (soilCountCommonOperations != null)
            {
            	// The soil count entry form held by the shared view is destroyed and unlinked
            	// before the view reference itself is dropped.
            	if (soilCountCommonOperations.getSoilCountEntryForm() != null)
            	{
            		soilCountCommonOperations.getSoilCountEntryForm().actionDestroy();
            		soilCountCommonOperations.setSoilCountEntryForm(null);
            	}
            	soilCountCommonOperations = null;
            }

            return true;
        }
        return false;
    }

    /**
     * Detaches the shared button listener from every toolbar button. Unconditional buttons are
     * assumed to be non-null. Optional buttons are touched only when the feature flag that
     * controls them is set: bag tags, PWB basis, route assistant variants, mat sort interfaces, or
     * wash room.
     */
    private void removeActionListeners()
    {
        btnStartSoilCountEntry.removeActionListener(buttonActionListener);
        btnReasonabilityReport.removeActionListener(buttonActionListener);
        btnMarkCompleted.removeActionListener(buttonActionListener);
        if (hasBagTags)
        {
        	btnBagTagsPickUp.removeActionListener(buttonActionListener);
        	btnBagTagsReturn.removeActionListener(buttonActionListener);
        }
        btnGeneratePutUpDoc.removeActionListener(buttonActionListener);
        btnCompletenessCheck.removeActionListener(buttonActionListener);
        btnRouteOptimization.removeActionListener(buttonActionListener);
        btnGenerateDelDocs.removeActionListener(buttonActionListener);
        btnStraightEvenReturnEntry.removeActionListener(buttonActionListener);
        btnStartSettlement.removeActionListener(buttonActionListener);
        btnPrintPutUpDoc.removeActionListener(buttonActionListener);
        btnMerchRequirement.removeActionListener(buttonActionListener);
        btnRouteList.removeActionListener(buttonActionListener);
        btnViewPackingAndDeliveryNotes.removeActionListener(buttonActionListener);
        if (hasPWBBASIS)
        {
            btnViewClientDeliveryNotes.removeActionListener(buttonActionListener);
        }
        btnSummarySettlement.removeActionListener(buttonActionListener);
        btnReprintMatScanlist.removeActionListener(buttonActionListener);
        btnReprintScanPerRoute.removeActionListener(buttonActionListener);
        // The PDA transfer and route follow-up buttons exist when any one of the three route
        // assistant flags is set.
        if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
        {
            btnMarkReadyForTransferToPDA.removeActionListener(buttonActionListener);
        }
        if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
        {
            btnRouteFollowUp.removeActionListener(buttonActionListener);
        }
        if (hasMatSortInterface)
        {
            btnExportMatSortInfo.removeActionListener(buttonActionListener);
        }
        if (hasMatSortInterfacePositek)
        {
        	btnExportMatSortInfoPositek.removeActionListener(buttonActionListener);
        }
        if (hasWashRoom)
        {
            btnViewSalesNotes.removeActionListener(buttonActionListener);
            btnViewMountingOrders.removeActionListener(buttonActionListener);
        }
    }



}
