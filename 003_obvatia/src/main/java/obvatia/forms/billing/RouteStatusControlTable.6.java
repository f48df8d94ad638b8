package obvatia.forms.billing;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import java.awt.event.MouseEvent;

public class RouteStatusControlTable extends obvatia.swing.JABSTablePanel implements ABSProcessListener, javax.swing.event.ListSelectionListener
{
    public transient ABSResourceBundle res;
    MyABSButton btnStartSoilCountEntry;
    MyABSButton btnReasonabilityReport;
    MyABSButton btnGeneratePutUpDoc;
    MyABSButton btnCompletenessCheck;
    MyABSButton btnRouteOptimization;
    MyABSButton btnGenerateDelDocs;
    MyABSButton btnStraightEvenReturnEntry;
    MyABSButton btnStartSettlement;
    MyABSButton btnRouteList;
    MyABSButton btnMarkCompleted;
    MyABSButton btnContainersPickedUp;
    MyABSButton btnBagTagsPickUp;
    MyABSButton btnPrintPutUpDoc;
    MyABSButton btnMerchRequirement;
    MyABSButton btnSummarySettlement;
    MyABSButton btnReprintMatScanlist;
    MyABSButton btnReprintScanPerRoute;
    MyABSButton btnBagTagsReturn;
    MyABSButton btnMarkReadyForTransferToPDA;
    MyABSButton btnExportMatSortInfo;
    MyABSButton btnExportMatSortInfoPositek;
    MyABSButton btnRouteFollowUp;
    public boolean hasRouteAssistant; // RouteAssistant on the PDAs
    public boolean hasRouteAssistantEU; // RouteAssistantEU on the PDAs
    public boolean hasRouteAssistantPDS; // RouteAssistantPDS on the PDAs
    //Exists to support popup menus
    SpecialPopupButton btnSoilCount;
    SpecialPopupButton btnPacking;
    SpecialPopupButton btnRoutePreparation;
    SpecialPopupButton btnRouteClose;
    
    private MyABSButton btnSetAllDNToSigned;
    private MyABSButton btnSetAllDNToSigned_NOT;
    
    MyABSButton btnViewPackingAndDeliveryNotes;
    MyABSButton btnViewClientDeliveryNotes;
    MyABSButton btnViewSalesNotes;
    MyABSButton btnViewMountingOrders;
    
    JABSFaddingLabel lblSoilCount;
    JABSFaddingLabel lblPacking;
    JABSFaddingLabel lblRoutePreparation;
    JABSFaddingLabel lblRouteClose;
    
    boolean hasMat;
    
    transient java.awt.event.ActionListener buttonActionListener;
    
    boolean hasExtRouteOptimizing;
    
    private boolean hasMatSortInterface; // MATSORTINTERFACE module
    private boolean hasMatSortInterfacePositek; // MATSORTINTERFACEPOSITEK module
    
    boolean hasWashRoom;
  
    private boolean hasScrutinyModule;
    
    MyABSButton btnMarkReadyForTransferToMetric;
    
    boolean moduleSORTINGSYSTEM_Routebased;
    
    private int settingROSCALLOWDNSIGNATURERESET;
    
    private boolean hasBagTags;
    
    private boolean hasCleanroomBatches;
    
    private boolean hasPWBBASIS;
    
    //PWBSCANBYROUTE setting
    private boolean ssPWBSCANBYROUTE;
    
    private SoilCountCommonView soilCountCommonOperations;
    
    
    /**
     * Button whose enabled state is mirrored onto an optional menu item, so a disabled action also
     * shows as disabled in the popup that holds it.
     */
    private class MyABSButton extends obvatia.swing.button.JABSButton
    {
        javax.swing.JMenuItem menuItem;
        
        public MyABSButton()
        {
        }
        
        public void setMenuItem(javax.swing.JMenuItem mi)
        {
            menuItem = mi;
        }
        
        /**
         * The menu item follows every enable or disable; with no menu item set, only the button
         * itself changes.
         */
        public void setEnabled(boolean b)
        {
            super.setEnabled(b);
            if (menuItem != null)
            {
                menuItem.setEnabled(b);
            }
        }
    }
   
    /**
     * Reads module flags and settings first, then builds the buttons and the four popup groups
     * from them. The order matters: each button is created and added to a popup only when its flag
     * is true, so every flag must be set before the build steps below.
     */
    protected void jbInit()
    {
        super.jbInit();
        
        //Check modules
        try
        {
            // These three flags share one try, so a failure on the first leaves the later ones at
            // their previous values, which is false on first build.
            hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
            hasBagTags = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
            hasCleanroomBatches = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOMBATCHES");
           
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        try
        {
            // Either the ROUTEASSISTANT or the ROUTEASSISTANTANDROID module turns on the same
            // route assistant buttons.
            hasRouteAssistant = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANT") 
                                || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        try
        {
            hasRouteAssistantPDS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTPDS");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        try
        {
            hasExtRouteOptimizing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTROUTEOPTIMIZING");
        }
        catch (Exception e)
        {
            hasExtRouteOptimizing=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasMatSortInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSORTINTERFACE");
        }
        catch (Exception e)
        {
            hasMatSortInterface=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasMatSortInterfacePositek = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSORTINTERFACEPOSITEK");
        }
        catch (Exception e)
        {
            hasMatSortInterfacePositek=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasWashRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
        }
        catch (Exception e)
        {
            hasWashRoom=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            // Stays false when the SORTINGSYSTEM module is absent; it is true only when the module
            // value equals "Routebased", ignoring case.
            if (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM"))
            {
                moduleSORTINGSYSTEM_Routebased = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM").equalsIgnoreCase("Routebased");
            }
        }
        catch (Exception e)
        {
            moduleSORTINGSYSTEM_Routebased=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            hasScrutinyModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
        }
        catch (Exception e)
        {
            hasScrutinyModule=false;
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        try
        {
            // If this read fails, the field keeps its previous value, which is 0 on first build,
            // so the signature reset buttons are not built.
            settingROSCALLOWDNSIGNATURERESET = ProxyAppServer.getInstance().getIntegerSettingValue("ROSCALLOWDNSIGNATURERESET");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        
        //Get the PWBSCANBYROUTE setting, false if it cannot be read
        ssPWBSCANBYROUTE = false;
        // Any failure reading the setting leaves it false; unlike the module reads, this failure
        // is not passed to the exception handler.
        try
        {
            ssPWBSCANBYROUTE = ProxyAppServer.getInstance().getBooleanSettingValue("PWBSCANBYROUTE");
        }
        catch(Exception ex)
        {
            ssPWBSCANBYROUTE = false;
        }
        
        //Check if PWBBASIS module is present
        try
        {
            hasPWBBASIS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        }
        catch (Exception e)
        {
            hasPWBBASIS=false;
            obvatia.util.ExceptionHandler.handle(e);
        }

        
        // <editor-fold defaultstate="collapsed" desc=" Button Action Listener ">
        buttonActionListener = new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Only the first matching branch of this chain runs, and the three soil count
                // actions go to the shared soil count view.
                if (e.getSource() == btnStartSoilCountEntry)
                {
                    soilCountCommonOperations.actionSoilCountEntry(btnStartSoilCountEntry);
                }
                else if (e.getSource() == btnReasonabilityReport)
                {
                    soilCountCommonOperations.actionReasonabilityReport();
                }
                else if (e.getSource() == btnMarkCompleted)
                {
                    soilCountCommonOperations.actionMarkCompleted();
                }
                else if (e.getSource() == btnBagTagsPickUp)
                {
                    actionBagTagsPickUp();
                }
                else if (e.getSource() == btnBagTagsReturn)
                {
                    actionBagTagsReturn();
                }
                else if (e.getSource() == btnGeneratePutUpDoc)
                {
                    actionGeneratePutUpDoc();
                }
                else if (e.getSource() == btnCompletenessCheck)
                {
                    actionCompletenessCheck();
                }
                else if (e.getSource() == btnRouteOptimization)
                {
                    actionRouteOptimization();
                }
                else if (e.getSource() == btnGenerateDelDocs)
                {
                    actionGenerateDelDocs();
                }
                else if (e.getSource() == btnStraightEvenReturnEntry)
                {
                    actionStraightEvenReturnEntry();
                }
                else if (e.getSource() == btnStartSettlement)
                {
                    actionStartSettlement();
                }
                else if (e.getSource() == btnPrintPutUpDoc)
                {
                    actionPrintPutUpDoc();
                }
                else if (e.getSource() == btnMerchRequirement)
                {
                    actionMerchRequirementReport();
                }
                else if (e.getSource() == btnRouteList)
                {
                    actionRouteList();
                }
                else if (e.getSource() == btnViewPackingAndDeliveryNotes)
                {
                    actionViewPackingAndDeliveryNotes();
                }
                else if (e.getSource() == btnViewClientDeliveryNotes)
                {
                    actionViewClientDeliveryNotes();
                }
                else if (e.getSource() == btnSummarySettlement)
                {
                    actionSummarySettlement();
                }
                else if (e.getSource() == btnReprintMatScanlist)
                {
                    actionReprintMatScanlist();
                }
                else if (e.getSource() == btnReprintScanPerRoute)
                {
                    actionReprintScanPerRoute();
                }
                // These checks are separate ifs rather than part of the else-if chain, so each
                // runs on every event; each repeats the module flag that decided whether its
                // button was built, and a comparison against an unbuilt (null) button field never
                // matches because an event source is never null.
                if ((hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS) && e.getSource() == btnMarkReadyForTransferToPDA)
                {
  			// With the PDS module the same button exports instead of marking ready; this choice
  			// must stay in step with the button text chosen when the button is built.
  			if(hasRouteAssistantPDS)
  				actionExportToPDA();
  			else
  				actionMarkReadyForTransferToPDA();
                }
                if ((hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant) && e.getSource() == btnRouteFollowUp)
                {
                    actionRouteFollowUp();
                }
                if (hasMatSortInterface && e.getSource() == btnExportMatSortInfo)
                {
                    actionExportMatSortInfo();
                }
                
                if (hasMatSortInterfacePositek && e.getSource() == btnExportMatSortInfoPositek)
                {
                    actionExportMatSortInfoPositek();
                }
                
                if (hasWashRoom && e.getSource() == btnViewSalesNotes)
                {
                    actionViewSalesNotes();
                }
                
                if (hasWashRoom && e.getSource() == btnViewMountingOrders)
                {
                    actionViewMountingOrders();
                }
                if (moduleSORTINGSYSTEM_Routebased  && e.getSource() == btnMarkReadyForTransferToMetric)
                {
                    actionMarkReadyForTransferToMetric();
                }
                // The value 1 is the only one that enables these two actions; the same test
                // decides whether the buttons exist and whether they are added to the Route Close
                // menu.
                if (settingROSCALLOWDNSIGNATURERESET == 1)
                {
                    if (e.getSource() == btnSetAllDNToSigned)
                    {
                        actionSetAllDeiveryNotesToSigned(Boolean.TRUE);
                    }
                    if (e.getSource() == btnSetAllDNToSigned_NOT)
                    {
                        actionSetAllDeiveryNotesToSigned( Boolean.FALSE);
                    }
                }
            }
        };
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc=" Create panel ">
        javax.swing.JPanel southPanel = new javax.swing.JPanel(new java.awt.GridLayout(1, 4));
        
        //Labels
        JABSFaddingLabel titleSoilCount = new JABSFaddingLabel();
        titleSoilCount.setText(res.getString("titleSoilCount_Text"));
        
        JABSFaddingLabel titlePacking = new JABSFaddingLabel();
        titlePacking.setText(res.getString("titlePacking_Text"));
        
        JABSFaddingLabel titleRoutePreparation = new JABSFaddingLabel();
        titleRoutePreparation.setText(res.getString("titleRoutePreparation_Text"));
        
        JABSFaddingLabel titleRouteClose = new JABSFaddingLabel();
        titleRouteClose.setText(res.getString("titleRouteClose_Text"));
        
        //Buttons
        btnStartSoilCountEntry = new MyABSButton();
        btnStartSoilCountEntry.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnStartSoilCountEntry.setText(res.getString("btnStartSoilCountEntry_Text"));
        btnStartSoilCountEntry.setPreferredSize(new java.awt.Dimension(130, 30));
        btnStartSoilCountEntry.addActionListener(buttonActionListener);
        
        btnReasonabilityReport = new MyABSButton();
        btnReasonabilityReport.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnReasonabilityReport.setText(res.getString("btnReasonabilityReport_Text"));
        btnReasonabilityReport.setPreferredSize(new java.awt.Dimension(130, 30));
        btnReasonabilityReport.addActionListener(buttonActionListener);
        
        btnMarkCompleted = new MyABSButton();
        btnMarkCompleted.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnMarkCompleted.setText(res.getString("btnMarkCompleted_Text"));
        btnMarkCompleted.setPreferredSize(new java.awt.Dimension(130, 30));
        btnMarkCompleted.addActionListener(buttonActionListener);
        
        btnContainersPickedUp = new MyABSButton();
        btnContainersPickedUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnContainersPickedUp.setText(res.getString("btnContainersPickedUp"));
        btnContainersPickedUp.setPreferredSize(new java.awt.Dimension(130, 30));
        // This button uses its own listener and is not part of the shared dispatch above.
        btnContainersPickedUp.addActionListener(ev -> {
            actionContainersPickedUp();
        });
        
        
        // The bag tag buttons exist only with the BAGTAGS module; without it their fields stay
        // null and they are never added to a popup.
        if(hasBagTags)
        {
            btnBagTagsPickUp = new MyABSButton();
            btnBagTagsPickUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnBagTagsPickUp.setText(res.getString("btnBagTagsPickUp"));
            btnBagTagsPickUp.setPreferredSize(new java.awt.Dimension(130, 30));
            btnBagTagsPickUp.addActionListener(buttonActionListener);
            
            btnBagTagsReturn = new MyABSButton();
            btnBagTagsReturn.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnBagTagsReturn.setText(res.getString("btnBagTagsReturn"));
            btnBagTagsReturn.setPreferredSize(new java.awt.Dimension(130, 30));
            btnBagTagsReturn.addActionListener(buttonActionListener);
        }
        
        btnGeneratePutUpDoc = new MyABSButton();
        btnGeneratePutUpDoc.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnGeneratePutUpDoc.setText(res.getString("btnGeneratePutUpDoc_Text"));
        btnGeneratePutUpDoc.setPreferredSize(new java.awt.Dimension(130, 30));
        btnGeneratePutUpDoc.addActionListener(buttonActionListener);
        
        btnCompletenessCheck = new MyABSButton();
        btnCompletenessCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnCompletenessCheck.setText(res.getString("btnCompletenessCheck_Text"));
        btnCompletenessCheck.setPreferredSize(new java.awt.Dimension(130, 30));
        btnCompletenessCheck.addActionListener(buttonActionListener);
        
        // Built in every case, but added to the packing popup only when the external route
        // optimizing module is present.
        btnRouteOptimization = new MyABSButton();
        btnRouteOptimization.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnRouteOptimization.setText(res.getString("btnRouteOptimization_Text"));
        btnRouteOptimization.setPreferredSize(new java.awt.Dimension(130, 30));
        btnRouteOptimization.addActionListener(buttonActionListener);
        
        btnGenerateDelDocs = new MyABSButton();
        btnGenerateDelDocs.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnGenerateDelDocs.setText(res.getString("btnGenerateDelDocs_Text"));
        btnGenerateDelDocs.setPreferredSize(new java.awt.Dimension(130, 30));
        btnGenerateDelDocs.addActionListener(buttonActionListener);
        
        btnStraightEvenReturnEntry = new MyABSButton();
        btnStraightEvenReturnEntry.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnStraightEvenReturnEntry.setText(res.getString("btnStraightEvenReturn_Text"));
        btnStraightEvenReturnEntry.setPreferredSize(new java.awt.Dimension(130, 30));
        btnStraightEvenReturnEntry.addActionListener(buttonActionListener);
        // Both signature buttons are built only when the setting is 1, and are added to a popup
        // only under the same test, so the null fields are never added.
        if (settingROSCALLOWDNSIGNATURERESET == 1)
        {
            btnSetAllDNToSigned = new MyABSButton();
            btnSetAllDNToSigned.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnSetAllDNToSigned.setText(res.getString("btnSetAllDNToSigned_Text"));
            btnSetAllDNToSigned.setPreferredSize(new java.awt.Dimension(130, 30));
            btnSetAllDNToSigned.addActionListener(buttonActionListener);
            
            btnSetAllDNToSigned_NOT = new MyABSButton();
            btnSetAllDNToSigned_NOT.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnSetAllDNToSigned_NOT.setText(res.getString("bbtnSetAllDNToSigned_NOT_Text"));
            btnSetAllDNToSigned_NOT.setPreferredSize(new java.awt.Dimension(130, 30));
            btnSetAllDNToSigned_NOT.addActionListener(buttonActionListener);
        }
        
        btnStartSettlement = new MyABSButton();
        btnStartSettlement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnStartSettlement.setText(res.getString("btnStartSettlement_Text"));
        btnStartSettlement.setPreferredSize(new java.awt.Dimension(130, 30));
        btnStartSettlement.addActionListener(buttonActionListener);
        
        btnPrintPutUpDoc = new MyABSButton();
        btnPrintPutUpDoc.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnPrintPutUpDoc.setText(res.getString("btnPrintPutUpDoc_Text"));
        btnPrintPutUpDoc.setPreferredSize(new java.awt.Dimension(130, 30));
        btnPrintPutUpDoc.addActionListener(buttonActionListener);
        
        btnMerchRequirement = new MyABSButton();
        btnMerchRequirement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnMerchRequirement.setText(res.getString("btnMerchRequirement_Text"));
        btnMerchRequirement.setPreferredSize(new java.awt.Dimension(130, 30));
        btnMerchRequirement.addActionListener(buttonActionListener);
        
        btnRouteList = new MyABSButton();
        btnRouteList.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnRouteList.setText(res.getString("btnRouteList_Text"));
        btnRouteList.setPreferredSize(new java.awt.Dimension(130, 30));
        btnRouteList.addActionListener(buttonActionListener);
        
        btnViewPackingAndDeliveryNotes = new MyABSButton();
        btnViewPackingAndDeliveryNotes.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnViewPackingAndDeliveryNotes.setText(res.getString("btnViewPackingDeliveryNotes_Text"));
        btnViewPackingAndDeliveryNotes.setPreferredSize(new java.awt.Dimension(130, 30));
        btnViewPackingAndDeliveryNotes.addActionListener(buttonActionListener);
        
        // The client delivery notes button exists only with the PWBBASIS module and is added to
        // the packing popup under the same flag.
        if(hasPWBBASIS)
        {
            btnViewClientDeliveryNotes = new MyABSButton();
            btnViewClientDeliveryNotes.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnViewClientDeliveryNotes.setText(res.getString("btnViewClientDeliveryNotes_Text"));
            btnViewClientDeliveryNotes.setPreferredSize(new java.awt.Dimension(130, 30));
            btnViewClientDeliveryNotes.addActionListener(buttonActionListener);
        }
        
        if(hasWashRoom)
        {
            btnViewSalesNotes = new MyABSButton();
            btnViewSalesNotes.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnViewSalesNotes.setText(res.getString("btnViewSalesNotes_Text"));
            btnViewSalesNotes.setPreferredSize(new java.awt.Dimension(130, 30));
            btnViewSalesNotes.addActionListener(buttonActionListener);
            
            btnViewMountingOrders = new MyABSButton();
            btnViewMountingOrders.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnViewMountingOrders.setText(res.getString("btnViewMountingOrders_Text"));
            btnViewMountingOrders.setPreferredSize(new java.awt.Dimension(130, 30));
            btnViewMountingOrders.addActionListener(buttonActionListener);
        }
        if(moduleSORTINGSYSTEM_Routebased)
        {
            btnMarkReadyForTransferToMetric = new MyABSButton();
            btnMarkReadyForTransferToMetric.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnMarkReadyForTransferToMetric.setText(res.getString("btnMarkReadyForTransferToMetric"));
            btnMarkReadyForTransferToMetric.setPreferredSize(new java.awt.Dimension(130, 30));
            btnMarkReadyForTransferToMetric.addActionListener(buttonActionListener);
        }
        
        btnSummarySettlement = new MyABSButton();
        btnSummarySettlement.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnSummarySettlement.setText(res.getString("btnSummarySettlement_Text"));
        btnSummarySettlement.setPreferredSize(new java.awt.Dimension(130, 30));
        btnSummarySettlement.addActionListener(buttonActionListener);
        
        // The two reprint buttons are always built, but reach a popup only when the MATSTORAGE
        // module is found further down.
        btnReprintMatScanlist = new MyABSButton();
        btnReprintMatScanlist.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnReprintMatScanlist.setText(res.getString("btnReprintMatScanlist_Text"));
        btnReprintMatScanlist.setPreferredSize(new java.awt.Dimension(130, 30));
        btnReprintMatScanlist.addActionListener(buttonActionListener);
        
        btnReprintScanPerRoute = new MyABSButton();
        btnReprintScanPerRoute.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btnReprintScanPerRoute.setText(res.getString("btnReprintScanPerRoute_Text"));
        btnReprintScanPerRoute.setPreferredSize(new java.awt.Dimension(130, 30));
        btnReprintScanPerRoute.addActionListener(buttonActionListener);
        
        //Creating popup button
        btnSoilCount = new SpecialPopupButton(res.getString("titleSoilCount_Text"));
        btnSoilCount.addPopupMenuButton(btnStartSoilCountEntry);
        btnSoilCount.addPopupMenuButton(btnReasonabilityReport);
        btnSoilCount.addPopupMenuButton(btnMarkCompleted);
        // The containers picked up button is always built but shown only with the CLEANROOMBATCHES
        // module.
        if(hasCleanroomBatches) btnSoilCount.addPopupMenuButton(btnContainersPickedUp);

        if(hasBagTags)
        {
            btnSoilCount.addPopupMenuButton(btnBagTagsPickUp);
        }
        //Label that holds the popup button
        lblSoilCount = new JABSFaddingLabel();
        lblSoilCount.setText(res.getString("titleSoilCount_Text"));
        lblSoilCount.setBorder(javax.swing.BorderFactory.createMatteBorder(0,0,0,2,java.awt.Color.WHITE));
        lblSoilCount.setFont(lblSoilCount.getFont().deriveFont(14.0f));
        // A click anywhere on the label opens the same popup as the button inside it.
        lblSoilCount.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnSoilCount.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        //Creating popup button
        btnPacking = new SpecialPopupButton(res.getString("titlePacking_Text"));
        btnPacking.addPopupMenuButton(btnGeneratePutUpDoc);
        btnPacking.addPopupMenuButton(btnPrintPutUpDoc);
        btnPacking.addPopupMenuButton(btnMerchRequirement);
        btnPacking.addPopupMenuButton(btnViewPackingAndDeliveryNotes);
        if(hasPWBBASIS)
        {
            btnPacking.addPopupMenuButton(btnViewClientDeliveryNotes);
        }
        if(hasBagTags)
        {
            btnPacking.addPopupMenuButton(btnBagTagsReturn);
        }
        if(hasWashRoom)
        {
            btnPacking.addPopupMenuButton(btnViewSalesNotes);
            btnPacking.addPopupMenuButton(btnViewMountingOrders);
        }

        if(moduleSORTINGSYSTEM_Routebased)
            btnPacking.addPopupMenuButton(btnMarkReadyForTransferToMetric);
        //Label that holds the popup button
        lblPacking = new JABSFaddingLabel();
        lblPacking.setText(res.getString("titlePacking_Text"));
        lblPacking.setBorder(javax.swing.BorderFactory.createMatteBorder(0,0,0,2,java.awt.Color.WHITE));
        lblPacking.setFont(lblPacking.getFont().deriveFont(14.0f));
        lblPacking.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnPacking.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        // Added after the label is built, so it appears after the other packing entries.
        if(hasExtRouteOptimizing)
            btnPacking.addPopupMenuButton(btnRouteOptimization);
                
        if (hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
        {
            btnMarkReadyForTransferToPDA = new MyABSButton();
            btnMarkReadyForTransferToPDA.setMargin(new java.awt.Insets(0, 0, 0, 0));
            // With the PDS module the text switches to the export wording, matching the export
            // action chosen in the listener.
            if (hasRouteAssistantPDS)
            {
                btnMarkReadyForTransferToPDA.setText(res.getString("btnExportToPDA_Text"));
            }
            else
            {
                btnMarkReadyForTransferToPDA.setText(res.getString("btnMarkReadyForTransferToPDA_Text"));
            }
            btnMarkReadyForTransferToPDA.setPreferredSize(new java.awt.Dimension(130, 30));
            btnMarkReadyForTransferToPDA.addActionListener(buttonActionListener);
        }
        
        if (hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
        {
            btnRouteFollowUp = new MyABSButton();
            btnRouteFollowUp.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnRouteFollowUp.setText(res.getString("btnRouteFollowUp_Text"));
            btnRouteFollowUp.setPreferredSize(new java.awt.Dimension(130, 30));
            btnRouteFollowUp.addActionListener(buttonActionListener);
        }
        
        if (hasMatSortInterface)
        {
            btnExportMatSortInfo = new MyABSButton();
            btnExportMatSortInfo.setMargin(new java.awt.Insets(0, 0, 0, 0));
            btnExportMatSortInfo.setText(res.getString( "btnExportMatSortInfo_Text"));
            btnExportMatSortInfo.setPreferredSize(new java.awt.Dimension(130, 30));
            btnExportMatSortInfo.addActionListener(buttonActionListener);
        }
        
        if(hasMatSortInterfacePositek)
        {
            btnExportMatSortInfoPositek = new MyABSButton();
            btnExportMatSortInfoPositek.setMargin(new java.awt.Insets(0,0,0,0));
            btnExportMatSortInfoPositek.setText(res.getString("btnExportMatSortInfoPositek_Text"));
            btnExportMatSortInfoPositek.setPreferredSize(new java.awt.Dimension(130,30));
            btnExportMatSortInfoPositek.addActionListener(buttonActionListener);
        }
        
        //Creating popup button
        btnRoutePreparation = new SpecialPopupButton(res.getString("titleRoutePreparation_Text"));
        btnRoutePreparation.addPopupMenuButton(btnGenerateDelDocs);
        btnRoutePreparation.addPopupMenuButton(btnCompletenessCheck);
        btnRoutePreparation.addPopupMenuButton(btnRouteList);
        // The route assistant test is the same one used to build this button, so a null button is
        // never added.
        if(hasRouteAssistantEU || hasRouteAssistant || hasRouteAssistantPDS)
            btnRoutePreparation.addPopupMenuButton(btnMarkReadyForTransferToPDA);
        
        // Read here rather than with the other flags because only this group uses it; a failed
        // read leaves it false and hides the reprint entries.
        hasMat = false;
        try
        {
            hasMat = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MATSTORAGE");
        }
        catch (Exception e)
        {
            obvatia.util.ExceptionHandler.handle(e);
        }
        if(hasMat)
        {
            btnRoutePreparation.addPopupMenuButton(btnReprintMatScanlist);
            btnRoutePreparation.addPopupMenuButton(btnReprintScanPerRoute);
        }

        if(hasMatSortInterface)
        {
            btnRoutePreparation.addPopupMenuButton(btnExportMatSortInfo);
        }
        
        if(hasMatSortInterfacePositek)
        {
            btnRoutePreparation.addPopupMenuButton(btnExportMatSortInfoPositek);
        }
        
        //Label that holds the popup button
        lblRoutePreparation = new JABSFaddingLabel();
        lblRoutePreparation.setText(res.getString("titleRoutePreparation_Text"));
        lblRoutePreparation.setBorder(javax.swing.BorderFactory.createMatteBorder(0,0,0,2,java.awt.Color.WHITE));
        lblRoutePreparation.setFont(lblRoutePreparation.getFont().deriveFont(14.0f));
        lblRoutePreparation.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnRoutePreparation.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        //Creating popup button
        btnRouteClose = new SpecialPopupButton(res.getString("titleRouteClose_Text"));
        btnRouteClose.addPopupMenuButton(btnStartSettlement);
        btnRouteClose.addPopupMenuButton(btnStraightEvenReturnEntry);
        if(hasRouteAssistantEU || hasRouteAssistantPDS || hasRouteAssistant)
        {
            btnRouteClose.addPopupMenuButton(btnRouteFollowUp);
        }
        btnRouteClose.addPopupMenuButton(btnSummarySettlement);
        if (settingROSCALLOWDNSIGNATURERESET == 1)
        {
            btnRouteClose.addPopupMenuButton(btnSetAllDNToSigned);
            btnRouteClose.addPopupMenuButton(btnSetAllDNToSigned_NOT);
        }
        
        // This label gets no right border, unlike the other three, as it is the last column.
        lblRouteClose = new JABSFaddingLabel();
        lblRouteClose.setText(res.getString("titleRouteClose_Text"));
        // The font is derived from the route preparation label; both are 14 point.
        lblRouteClose.setFont(lblRoutePreparation.getFont().deriveFont(14.0f));
        lblRouteClose.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                btnRouteClose.doClick();
            }
            public void mousePressed(MouseEvent e)
            {
            }
            public void mouseReleased(MouseEvent e)
            {
            }
            public void mouseEntered(MouseEvent e)
            {
            }
            public void mouseExited(MouseEvent e)
            {
            }
        });
        
        // Each popup button is placed on the east side of its label, then the labels fill the grid
        // columns left to right in this order.
        lblSoilCount.add(btnSoilCount, java.awt.BorderLayout.EAST);
        southPanel.add(lblSoilCount);
        lblPacking.add(btnPacking, java.awt.BorderLayout.EAST);
        southPanel.add(lblPacking);
        lblRoutePreparation.add(btnRoutePreparation, java.awt.BorderLayout.EAST);
        southPanel.add(lblRoutePreparation);
        lblRouteClose.add(btnRouteClose, java.awt.BorderLayout.EAST);
        southPanel.add(lblRouteClose);
        
        // The whole action bar goes below the table in the south area of the panel.
        add(southPanel, java.awt.BorderLayout.SOUTH);
        // </editor-fold>
    }
}
