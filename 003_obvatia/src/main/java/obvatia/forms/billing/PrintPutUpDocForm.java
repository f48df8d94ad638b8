/*
 * Prints the put-up documents for a set of route controls: the dialog gathers a plant-department
 * range and a set of check boxes, and on OK a background thread loads the matching packing notes
 * from the application server and prints each selected report. Every report is built the same way:
 * ReportParam rows are registered with createReportParams, and the returned run ID goes to a
 * ReportEngineNew as PARAM_REPORT_RUN_ID before a preview or configured print. initializeMainPanel
 * derives company flags from the company short name and module flags from the plant, and these
 * decide which check boxes exist and which report variants the thread picks. Code that reads an
 * optional check box tests the same flags first, because the box is null when its flag was false.
 * A server setting chooses whether route controls print together or one at a time.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.PickList;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.PrintWiperSticker;
import obvatia.forms.garment.MountingOrdersStatusControlTable;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.PrintContainerStickersForm;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The constructor reads res and txtSelectedRoutes right after super(f) returns, so
 * initializeMainPanel, which creates both, must already have run by that point.
 */
public class PrintPutUpDocForm extends ABSReportFormSelectionDialog {

    /**
     * Bundle "GeneratePackingNote_Res", loaded in initializeMainPanel; all captions, the title and
     * the error messages come from it.
     */
    ABSResourceBundle res;

    private JABSFaddingLabel      titleProductionAt;
    private JLabel                lblSelectedRoutes;
    /**
     * Shows the route number and description when exactly one route control is selected, and a
     * fixed text from the bundle when there are several.
     */
    private JABSRedisplayField    txtSelectedRoutes;
    private JLabel                lblFromPlantDepartment;
    /**
     * Its selected PlantDepartment code becomes the lower packing-department bound passed to the
     * server; together with cmbToPlantDepartment it forms a range that linkFromToField couples.
     */
    private PlantDepartmentComboBox cmbFromPlantDepartment;
    private JLabel                lblToPlantDepartment;
    /**
     * Its selected code becomes the upper packing-department bound used when packing notes, bag
     * tags and route-stop lists are selected.
     */
    private PlantDepartmentComboBox cmbToPlantDepartment;
    private JLabel                lblPrint;
    /**
     * Created for every company but only placed on the panel and read in actionOk when isBNL or
     * isBDE is true.
     */
    private JCheckBox             cbPrintWiperStickers;
    /**
     * Selected by default; gates the per-customer report names in printPutUpDocs and the
     * MatDeliveryNote bulk copies.
     */
    private JABSCheckBox          cbPutUpReportPerCustomer;
    /**
     * Selected by default; gates both Bulkputup.rpt runs, per route and per depot.
     */
    private JABSCheckBox          cbBulkPutUpDocuments;
    /**
     * Selected by default; gates only the RouteStopPutUpList.rpt print, not the extra BNL
     * route-stop lists that reuse its run ID.
     */
    private JABSCheckBox          cbRouteStopPutUpDocument;
    
    
    private JGenerationProgress   progressDlg1;
    private JGenerationProgress   progressDlg2;
    int settingDefaultPackingnoteSort;
    boolean fixedSetting;

    /**
     * RouteControl elements chosen by the caller; null with the one-argument constructor, in which
     * case fillRouteInformation and the reprint helpers return without doing anything.
     */
    ArrayList routes;
    /**
     * Company flags, set once in initializeMainPanel by comparing the company short name with each
     * CustomerCode, ignoring case; all stay false when the name cannot be read.
     */
    private boolean               isBNL;
    private boolean               isBDE;
    private boolean               isBUB;
    private boolean               isSRD;
    /**
     * Plant module flag for "LOADOPTIMIZER"; when the lookup throws it keeps its default false,
     * which selects the plain packing-note path.
     */
    private boolean               hasLoadOptimizer;
    /**
     * Null unless hasWashRoom was true in initializeMainPanel; the same holds for the other three
     * washroom check boxes, which is why printWashRoomReports tests hasWashRoom first.
     */
    private JCheckBox             cbPrintTruckLoad;
    private JCheckBox             cbPrintMountingOrder;
    private JCheckBox             cbPrintDismountingOrder;
    private JCheckBox             cbPrintSalesNotes;
    /**
     * Module flags for the current plant; each is forced to false when its hasModule lookup
     * throws, so a failed lookup hides the related check boxes and skips their reports.
     */
    private boolean               hasWashRoom;
    private boolean               hasPacker;
    private boolean               hasPrintTransportLabelsInAdvance;
    /**
     * Both packer check boxes exist only when hasPacker is true, so every read of them sits behind
     * a hasPacker test.
     */
    private JABSCheckBox          cbPrintPackersLinen;
    private JABSCheckBox          cbPrintPackersLooseLinen;
    /**
     * Created only when the transport-labels module is present, the workstation prints container
     * stickers and isPrintAllowed holds; printContainerStickerAfterEachPN repeats exactly this
     * test before reading it.
     */
    private JCheckBox             cbPrintContainerStickers;
    /**
     * With hasBagTags, switches the packing-note report to one parameter row per bag tag instead
     * of one per packing note.
     */
    boolean isLLG;
    boolean hasBagTags;

    /**
     * Owner frame handed to the GeneratePutUpDocumentsForm instances used for sales-note and
     * truck-load prints.
     */
    private Frame parentFrame;
    
    /**
     * Opens the dialog without preselected route controls, so the route field stays empty.
     */
    public PrintPutUpDocForm(Frame f) throws Exception{
        this(f, null);
    }

    /**
     * Stores the route list before fillRouteInformation, which reads it; the list is kept by
     * reference, not copied.
     */
    public PrintPutUpDocForm(Frame f, ArrayList routes) throws Exception{
        super(f);
        this.parentFrame = f;
        this.routes = routes;        setTitle(res.getString("titlePrint_Put_Up_Documents"));
        
        fillRouteInformation();
    }

    /**
     * Fills txtSelectedRoutes from the routes field; with no routes the field is left untouched.
     */
    public void fillRouteInformation() {

        if (routes == null  ||  routes.size() == 0) {
            return;
        }

        // For two or more route controls no route is loaded; only the fixed bundle text is shown.
        if (routes.size() > 1) {
            txtSelectedRoutes.setText(res.getString("txtSelectedRoutes_Text"));
        }
        else {
            RouteControl rc = (RouteControl) routes.get(0);
            try {
                // Reloads the single route control from the billing manager so its route is fully
                // available; if loading throws, the error is handled and the element from the list
                // is displayed instead.
                rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);

            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            // Shows the route number as the field value and the route description beside it.
            txtSelectedRoutes.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
            
        }
    }

    private void processFinish(ArrayList packNotes){
    	try{
            if(packNotes.size()==0) {
                return;
            }
    		ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
    		
        	ArrayList parameters = new ArrayList();
        	ReportParam rp = null;
        	
        	
            Iterator it = packNotes.iterator();
            while (it.hasNext()){
                Long pnNo = (Long) it.next();
        		rp = new ReportParam(pnNo.longValue());
        		parameters.add(rp);
                   
        	}
            ren.setParameter("{?REPRINT}", "false");
            
            
            
            Language language = null;
            
            if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
                language = ABSSettings.getCurrentLanguage();
            }else{
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                    language.getID(), Language.class);
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
        	
        	
        	long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		
        	
        	PrintingEngineManager.getInstance().printPreview(ren);
        	
			
			//--Print SortingList for PCO
    		String compShortName = "";
    			compShortName = ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName();
    		if (compShortName == null ){
    			compShortName = "";
    		}	
			if (routes != null && routes.size() > 0 && CustomerCode.PCO.getCode().equalsIgnoreCase(compShortName) ){
				
				ren = new ReportEngineNew("SortingList.rpt");
					
				parameters = new ArrayList();
				rp = null;
				for (it=routes.iterator(); it.hasNext(); ){
					RouteControl rc = (RouteControl) it.next();
					rp = new ReportParam(rc.getID());
					parameters.add(rp);				
				}
		    	reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		    	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		    	parameters.clear();
		    	
		    	PrintingEngineManager.getInstance().print(ren, 2);
				
			}
			//--Print SortingList for PCO
	
    	}catch(Exception e){
			ExceptionHandler.handle(e);
		}

    }

    /**
     * Turns each RouteControl in routes into a Long of its ID, in list order; returns an empty
     * list when routes is null or empty.
     */
    private ArrayList getIds(){
        ArrayList ids = new ArrayList();
        if (routes != null  &&  routes.size() > 0) {

            for (Iterator it = routes.iterator(); it.hasNext(); ) {
                RouteControl rc = (RouteControl) it.next();
                ids.add (Long.valueOf (rc.getID()));
            }
        }
        return ids;
    }

    /**
     * Wraps each route control in a new PickList, one per route, as the input expected by
     * printTruckLoadReport.
     */
    private ArrayList getPickListsForReprint(){
        ArrayList ids = new ArrayList();
        PickList pickList = new PickList();
        if (routes != null  &&  routes.size() > 0) {
            

            for (Iterator it = routes.iterator(); it.hasNext(); ) {
            	pickList = new PickList();
            	pickList.setRouteControl((RouteControl) it.next());
                ids.add (pickList);
            }
        }
        return ids;
    }

    /**
     * Prints mounting orders, or dismounting orders when dismounting is true, for every selected
     * route control.
     */
    private void reprintMountingOrDismountingOrders(boolean dismounting){
        if(routes == null || routes.size() == 0) {
            return;
        }
        try {
            // The garment manager takes the route-control IDs and a numeric order-type code, 11
            // when dismounting and 10 otherwise, and returns the IDs of the orders to print.
            ArrayList mountingOrderIds = ProxyAppServer.getInstance().getGarmentMgr().getAllOrdersToPrintForRouteStatusControls(getIds(), dismounting ? 11 : 10);
            // A null or empty answer means nothing to print, so no report is started.
            if (mountingOrderIds == null || mountingOrderIds.size() == 0) { return; }          
            MountingOrdersStatusControlTable.actionPrintMountingDismountingOrderReport(mountingOrderIds, dismounting);
        }
        catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Prints the sales notes attached to the selected route controls by fetching them with code 6
     * and handing them to a GeneratePutUpDocumentsForm.
     */
    private void reprintSalesNotes(){
        if(routes == null || routes.size() == 0) {
            return;
        }
        try {
            ArrayList salesNoteIds = ProxyAppServer.getInstance().getGarmentMgr().getAllOrdersToPrintForRouteStatusControls(getIds(), 6);   
            if (salesNoteIds == null || salesNoteIds.size() == 0) { return; }
            // The anonymous subclass overrides getDialogName so the helper form reports this
            // dialog's name instead of its own while printing.
            GeneratePutUpDocumentsForm generateForm = new GeneratePutUpDocumentsForm(parentFrame, false, null, null) {
                public String getDialogName(){
                    return PrintPutUpDocForm.this.getDialogName();
                }            
            };
            generateForm.printSalesNotes(salesNoteIds);
        }
        catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Prints the truck-load list for the selected route controls through a helper form that
     * carries this dialog's name; errors go to ExceptionHandler rather than to the caller.
     */
    private void reprintTruckLoadList(){
        if(routes == null || routes.size() == 0) {
            return;
        }
        ArrayList pickLists = null;
        try {
            pickLists = getPickListsForReprint();
            GeneratePutUpDocumentsForm generateForm = new GeneratePutUpDocumentsForm(parentFrame, false, null, null) {
                public String getDialogName(){
                    return PrintPutUpDocForm.this.getDialogName();
                }            
            };
            generateForm.printTruckLoadReport(pickLists);
        }
        catch(Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Put-up printing is allowed only when the workstation's PutUpDocuments setting is 0 or 2; any
     * other value blocks packer reports and container stickers.
     */
    private boolean isPrintAllowed() {
        boolean allow = false;
        allow = ABSSettings.getWorkstationSettings().getPutUpDocuments() == 0 || ABSSettings.getWorkstationSettings().getPutUpDocuments() == 2;
        return allow;
    }
    
    /**
     * Prints the linen and loose-linen packer reports for the given packing notes, on condition
     * that the packer module exists, the list is non-empty and the workstation allows printing.
     */
    private void printPackerReports(ArrayList notes) {

        if (!hasPacker || notes == null || notes.size() == 0) {
            return;
        }
        
        if( !isPrintAllowed()) {
            return;
        }
        
        ArrayList packingNotes = null;
        try {
            // The server returns the PackingNote objects used for the packer reports; on failure
            // the error is handled and the null result ends the method at the next test.
            packingNotes = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNotesForPrintingPackers(notes);        
        }
        catch(Exception e) {
            ExceptionHandler.handle(e);
        }
        if (packingNotes == null) { return; }
        
        PackingNote pn = null;
        Iterator it = packingNotes.iterator();
        ArrayList flatwRoutes = new ArrayList();
        ArrayList garmRoutes = new ArrayList();
        boolean fOk = false;
        boolean gOk = false;
        while(it.hasNext()) {
            pn = (PackingNote) it.next();
            // A packing note qualifies when its route has a non-zero getBundleTagsFlatw value; its
            // ID is collected for the reports.
            fOk = pn.getRoute().getBundleTagsFlatw() != 0;
            gOk = pn.getRoute().getBundleTagsGarm() != 0;
            
            if (fOk) { flatwRoutes.add (Long.valueOf (pn.getID())); }
            if (gOk) { garmRoutes.add (Long.valueOf (pn.getID())); }
        }
        // Both packer reports share the same ID list; each is printed only when its own check box
        // is selected, so both, one or neither may run.
        if(flatwRoutes != null && flatwRoutes.size() > 0) {
            if (cbPrintPackersLinen.isSelected()) {printPackerReport(flatwRoutes, true, false, false);}
            if (cbPrintPackersLooseLinen.isSelected()) {printPackerReport(flatwRoutes, false, false, true);}
        }
}
    
    

    /**
     * Prints one packer report over the given packing-note IDs through the print configuration of
     * this dialog, converting each flag to a "true" or "false" report parameter.
     */
    private void printPackerReport(ArrayList packingNoteIds, boolean linnenPacker, boolean garmentPacker, boolean looseLinnenPacker){
        try{
            String path = "";
			try {
				path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			String companyCode = " ";
            try {
                // Company code for the report; when the setting cannot be read, a single space is
                // passed instead.
                companyCode = ProxyAppServer.getInstance().getStringSettingValue("COMPANYCODE");
            }
            catch(Exception e) {
                ExceptionHandler.handle(e);
                companyCode = " ";
            }
            
            // The report file follows the flags in order, so a later true flag overrides an
            // earlier one; with all three false no report is printed.
            String rptFileName = null;
            if (linnenPacker) {rptFileName = "PackerLinen.rpt";}
            if (looseLinnenPacker) {rptFileName = "PackerLooseLinen.rpt";}
            if (garmentPacker) {rptFileName = "PackerGarmentLinen.rpt";}
            if(rptFileName == null) {return;}
            
            ReportEngineNew ren = new ReportEngineNew(rptFileName);
			
            Language language = null;
            

            // Uses the user's current language when it translates descriptions, else the plant's
            // language, then reloads it by ID so the code sent to the report comes from the
            // server.
            if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
                language = ABSSettings.getCurrentLanguage();
            }else{
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                    language.getID(), Language.class);
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
            ren.setParameter("{?PARAM_COMPANYCODE}", companyCode);
            
            ren.setParameter("{?PARAM_LINENPACKER}", String.valueOf(linnenPacker));
            ren.setParameter("{?PARAM_GARMENTPACKER}", String.valueOf(garmentPacker));
            ren.setParameter("{?PARAM_LOOSELINENPACKER}", String.valueOf(looseLinnenPacker));
            
            ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            // Each list element must be a Long packing-note ID; it becomes one ReportParam row of
            // the run.
            for (int i=0; i<packingNoteIds.size(); i++){
                rp = new ReportParam(((Long) packingNoteIds.get(i)).longValue());
                parameters.add(rp);
            }
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            Workstation ws = ABSSettings.getWorkstationSettings();
            // Prints through the configuration stored for this dialog's name and the workstation,
            // with the report's own number of copies.
            PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, getDialogName(), true, ren.getNoOfCopies(), ws);
    	}catch(Exception ex){
            ExceptionHandler.handle(ex);
    	}

    }
    
    /**
     * Runs the four washroom reprints in a fixed order, each only if its check box is selected;
     * with no washroom module the boxes are null and nothing is read.
     */
    private void printWashRoomReports() {
        if(hasWashRoom) {
            if(cbPrintMountingOrder.isSelected()) {
                reprintMountingOrDismountingOrders(false);
            }
            if(cbPrintDismountingOrder.isSelected()) {
                reprintMountingOrDismountingOrders(true);
            }
            if(cbPrintSalesNotes.isSelected()) {
                reprintSalesNotes();
            }
            if(cbPrintTruckLoad.isSelected()) {
                reprintTruckLoadList();
            }
        }
    }
    
    /**
     * Builds the dialog's state and layout: loads the bundle, derives company and module flags,
     * creates only the check boxes those flags allow, lays them out and sets the department
     * defaults.
     */
    public void initializeMainPanel() throws Exception {
        // Must run before any other member reads res, including the constructor's setTitle and
        // fillRouteInformation.
        res = ABSResourceBundle.getBundle("GeneratePackingNote_Res");
        // A failure or a null result leaves an empty name, which matches no CustomerCode and turns
        // every company flag off.
        String dbName = ""; try { dbName = ProxyAppServer.getInstance().getCompanyShortName(); } catch(Exception ex) { ExceptionHandler.handleWithLogOnly(ex, ""); dbName = ""; }
 
        if(dbName == null) {
            dbName = "";
        }
        
        isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(dbName) ;
        isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(dbName) ;
        isLLG = CustomerCode.LLG.getCode().equalsIgnoreCase(dbName);
        isBUB = CustomerCode.BUB.getCode().equalsIgnoreCase(dbName);
        isSRD = CustomerCode.SRD.getCode().equalsIgnoreCase(dbName);
        
        try {
            // The module check is made per plant code of the current business unit; the same
            // pattern repeats for each module below.
            hasWashRoom =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            hasWashRoom = false;
        }
        
        try {
            hasPacker =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PACKERS");
        }
        catch (Exception e) {
         ExceptionHandler.handle(e);
         hasPacker = false;
        }
        
        try {
            hasPrintTransportLabelsInAdvance =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTTRANSPORTLABELSINADV");
        }
        catch (Exception e) {
         ExceptionHandler.handle(e);
         hasPrintTransportLabelsInAdvance = false;
        }
        
        try {
            hasLoadOptimizer =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
        }
        catch (Exception ex){
            ExceptionHandler.handle(ex);
        }
        
 
        try {            
            // On failure hasBagTags keeps its default false, so the bag-tag paths for LLG are
            // never taken.
            hasBagTags =  ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");            
	    }
	    catch(Exception e) {
	        ExceptionHandler.handle(e);
	    }
        
        
        
        
        titleProductionAt = new JABSFaddingLabel(); 
        titleProductionAt.setText(res.getString("titleProductionAt_Text"));
        lblSelectedRoutes = new JLabel();
        lblSelectedRoutes.setText(res.getString("lblSelectedRoutes_Text"));
            txtSelectedRoutes = new JABSRedisplayField();
            txtSelectedRoutes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromPlantDepartment = new JLabel();
        lblFromPlantDepartment.setText(res.getString("lblFromPlantDepartment_Text1"));
            cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();
            cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToPlantDepartment = new JLabel();
        lblToPlantDepartment.setText(res.getString("lblToPlantDepartment_Text"));
            cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
            cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField (cmbFromPlantDepartment, cmbToPlantDepartment);

			lblPrint = new JLabel();
			lblPrint.setText(res.getString("lblPrint_Text"));

				cbPrintWiperStickers = new JCheckBox();
				cbPrintWiperStickers.setText(res.getString("cbPrintWiperStickers_Text"));

        cbPutUpReportPerCustomer = new JABSCheckBox();
        cbPutUpReportPerCustomer.setSelected(true);
        cbPutUpReportPerCustomer.setText(res.getString("cbPutUpReportPerCustomer_Text"));

        cbBulkPutUpDocuments = new JABSCheckBox();
        cbBulkPutUpDocuments.setSelected(true);
        cbBulkPutUpDocuments.setText(res.getString("cbBulkPutUpDocuments_Text"));

        cbRouteStopPutUpDocument = new JABSCheckBox();
        cbRouteStopPutUpDocument.setSelected(true);
        cbRouteStopPutUpDocument.setText(res.getString("cbRouteStopPutUpDocument_Text"));
		
        // The four washroom boxes are created and preselected together, so hasWashRoom alone
        // decides whether any of them exists.
        if(hasWashRoom) {
                cbPrintTruckLoad = new JCheckBox();
                cbPrintTruckLoad.setSelected(true);
                cbPrintTruckLoad.setText(res.getString("cbPrintTruckLoad_Text"));
                
                cbPrintMountingOrder = new JCheckBox();
                cbPrintMountingOrder.setSelected(true);
                cbPrintMountingOrder.setText(res.getString("cbPrintMountingOrder_Text"));

                cbPrintDismountingOrder = new JCheckBox();
                cbPrintDismountingOrder.setSelected(true);
                cbPrintDismountingOrder.setText(res.getString("cbPrintDismountingOrder_Text"));

                cbPrintSalesNotes = new JCheckBox();
                cbPrintSalesNotes.setSelected(true);
                cbPrintSalesNotes.setText(res.getString("cbPrintSalesNotes_Text"));            
        }

        // Both packer boxes start selected, so with the packer module present both packer reports
        // print unless the user clears them.
        if(hasPacker)  {
            cbPrintPackersLinen = new JABSCheckBox();
            cbPrintPackersLinen.setSelected(true);
            cbPrintPackersLinen.setText(res.getString("cbPrintPackersLinen_Text"));
            
            cbPrintPackersLooseLinen = new JABSCheckBox();
            cbPrintPackersLooseLinen.setSelected(true);
            cbPrintPackersLooseLinen.setText(res.getString("cbPrintPackersLooseLinen_Text"));            
        }
        
        // The same three-part test is repeated when laying out and when printing, so the box
        // exists exactly when it is shown.
        if(hasPrintTransportLabelsInAdvance && ABSSettings.getWorkstationSettings().isPrintContainerSticker() && isPrintAllowed()) {
            cbPrintContainerStickers = new JABSCheckBox();
            cbPrintContainerStickers.setSelected(true);
            cbPrintContainerStickers.setText(res.getString("cbPrintTransportLabels_Text"));
        }
        

        // Rows are counted in line; a call with line++ finishes a row, and later components go to
        // the next row.
        mainPanel = new ABSGridBagPanel();
        int line = 1;
    
		mainPanel.addComponent(lblSelectedRoutes, line, 1);
		    mainPanel.addComponent(txtSelectedRoutes, line++, 2, 2, 1); 
		    mainPanel.addFilledComponent (titleProductionAt, line++, 1, 6, 1, 2);
		mainPanel.addComponent(lblFromPlantDepartment, line,1);
    		mainPanel.addComponent(cmbFromPlantDepartment, line, 2, 2, 1);
		mainPanel.addComponent(lblToPlantDepartment, line, 4, 1, 1);
    		mainPanel.addComponent(cmbToPlantDepartment, line++, 5, 2, 1);
		mainPanel.addComponent(lblPrint, line, 1);
            mainPanel.addComponent(cbPutUpReportPerCustomer, line, 2, 2, 1);
            // A packer box sits on the same row at column 5; without packers line is advanced by
            // hand so the check-box rows keep the same positions, e.g. row 4 for the per-customer
            // box and row 5 for the bulk box.
            if(hasPacker) { mainPanel.addComponent(cbPrintPackersLinen, line++, 5, 2, 1); } else { line = line + 1; }
            mainPanel.addComponent(cbBulkPutUpDocuments, line, 2, 2, 1);
            if(hasPacker) {mainPanel.addComponent(cbPrintPackersLooseLinen, line++, 5, 2, 1);} else { line = line + 1; }
            mainPanel.addComponent(cbRouteStopPutUpDocument, line++, 2, 2, 1);
            // Wiper-sticker row appears only for BNL or BDE, matching the test in actionOk that
            // reads the box.
            if (isBNL || isBDE) {		    mainPanel.addComponent(cbPrintWiperStickers, line++, 2, 5, 1);	}
            if(hasWashRoom) { 
		    mainPanel.addComponent(cbPrintTruckLoad, line++, 2, 2, 1);
		    mainPanel.addComponent(cbPrintSalesNotes, line++, 2, 2, 1);
		    mainPanel.addComponent(cbPrintMountingOrder, line++, 2, 2, 1);
		    mainPanel.addComponent(cbPrintDismountingOrder, line++, 2, 2, 1);
		}
            if(hasPrintTransportLabelsInAdvance && ABSSettings.getWorkstationSettings().isPrintContainerSticker() && isPrintAllowed()) {
                mainPanel.addComponent(cbPrintContainerStickers, line++, 2, 2, 1);
            }
            


        // Both combos load the departments of the current plant before any selection is made.
        cmbFromPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        
        // When this setting is 1, both bounds start at the workstation's own department instead of
        // the full range.
        int setDFWSPlant = ProxyAppServer.getInstance().getIntegerSettingValue("SETDFWSPLANTDEPALLDIALOGS");
        // A setting that is not taken from its default counts as fixed, and then the department
        // combos are disabled so the user cannot widen the range.
        boolean fixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("SETDFWSPLANTDEPALLDIALOGS");
        
        // Default selection covers every department from lowest to highest; the branch below may
        // narrow it.
        cmbFromPlantDepartment.setMinValueSelected();
        cmbToPlantDepartment.setMaxValueSelected();
        if (setDFWSPlant == 1){
            if(ABSSettings.getWorkstationSettings() != null &&  ABSSettings.getWorkstationSettings().getPlantDepartment() != null) { 
                cmbFromPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
                cmbToPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
            }
            if (fixed){ 
                cmbFromPlantDepartment.setEnabled(false);
                cmbToPlantDepartment.setEnabled(false);
            }
        }
    }

    /**
     * Reads the dialog's choices and hands them to a MyThread, returning true at once so the
     * dialog can close while printing goes on in the background; returns false only when the
     * thread cannot be created or started.
     */
    public boolean actionOk(){

        // With no department selected the bounds fall back to the empty string and "ZZZZZZ", so
        // the range is open at that end.
        String minPlantDep = "";
        String maxPlantDep = "ZZZZZZ";
        if ( cmbFromPlantDepartment.getSelectedItem() != null  ){ minPlantDep = ((PlantDepartment) cmbFromPlantDepartment.getSelectedItem()).getCode();}
        if ( cmbToPlantDepartment.getSelectedItem() != null  ){ maxPlantDep = ((PlantDepartment) cmbToPlantDepartment.getSelectedItem()).getCode();}
        boolean printStickers = false;
        // Only BNL and BDE read the wiper box, so for other companies printStickers is always
        // false and no wiper check is done.
        if ( isBNL || isBDE ){ printStickers = cbPrintWiperStickers.isSelected();}

        int ssRouteControlDocPrintOrder = 0;
        try {
	        // On failure the value stays 0, which prints all route controls in one batch.
	        ssRouteControlDocPrintOrder = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTECONTROLDOCPRINTORDER");
        }
        catch(Exception e) {ExceptionHandler.handle(e); }
        
        try {
            // The routes list is passed by reference; MyThread reads it during its run.
            new MyThread(routes, minPlantDep, maxPlantDep, printStickers, ssRouteControlDocPrintOrder).start();
            return true;
            
        } catch (Exception ex) {
            ex.printStackTrace();
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            return false;
        }
    }



    private class MyPrintBundleTagsGarmentsThread extends Thread implements ABSProcessListener{
        ArrayList routes;
        String minPackingDep;
        String maxPackingDep;

        MyPrintBundleTagsGarmentsThread(ArrayList routes, String minPackingDep, String maxPackingDep) throws RemoteException {
            this.routes = routes;
            this.minPackingDep = minPackingDep;
            this.maxPackingDep = maxPackingDep;
            
            progressDlg2 = new JGenerationProgress ( res.getString("titlePrintBundle1"), false, true, true);                
			progressDlg2.setSize(600,300);
			progressDlg2.setVisible(true);            
            progressDlg2.addABSProcessListener(this);
            
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg2.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg2, callbackObj);
            callbackThread.start();
        }
        
        public void processFinished() {
            
        }
        
        public void processStarted() {
        }        
            
        public void run() {
            try {
                ProxyAppServer.getInstance().getDeliveryMgr().printGarmentBundleTags(
                        progressDlg2.getCallbackObject(), routes, minPackingDep, maxPackingDep,
                        ABSSettings.getCurrentOpenedForm());
            }
            catch (ProcessCancelledException pce) {
                try {
                    progressDlg2.endProcess();
                }
                catch(Exception e) {
                    progressDlg2.dispose();
                }
            }
            catch (Exception ex) {
                progressDlg2.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgPrintBundle1"));
            }
        }
        
    }



    private class MyPrintBundleTagsThread extends Thread implements ABSProcessListener {
        ArrayList routes;
        String minPackingDep;
        String maxPackingDep;

        MyPrintBundleTagsThread(ArrayList routes, String minPackingDep, String maxPackingDep) throws RemoteException {
            this.routes = routes;
            this.minPackingDep = minPackingDep;
            this.maxPackingDep = maxPackingDep;
            
            progressDlg1 = new JGenerationProgress ( res.getString("titlePrintBundle"), false, true, true);                
			progressDlg1.setSize(600,300);
			progressDlg1.setVisible(true);            
            progressDlg1.addABSProcessListener(this);
            
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progressDlg1.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg1, callbackObj);
            callbackThread.start();
        }
        
        public void processFinished() {
            
        }
        
        public void processStarted() {
        }        
            
        public void run() {
            try {
                ProxyAppServer.getInstance().getDeliveryMgr().printBundleTags(
                        progressDlg1.getCallbackObject(), routes, minPackingDep, maxPackingDep,
                        ABSSettings.getCurrentOpenedForm());
            }
            catch (ProcessCancelledException pce) {
                try {
                    progressDlg1.endProcess();
                }
                catch(Exception e) {
                    progressDlg1.dispose();
                }
            }
            catch (Exception ex) {
                progressDlg1.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgPrintBundle"));
            }
        }
        
    }




    
    /**
     * Background job that prints every selected put-up document; printPutUpDocs handles one batch,
     * and the helper methods below choose report files and build parameter rows.
     */
    private class MyThread extends Thread {

        ArrayList aRoutes;
        String minPackingDep;
        String maxPackingDep;
        /**
         * Copy of ROUTECONTROLDOCPRINTORDER; 1 means one batch per route control, any other value
         * means a single batch.
         */
        int ssRouteControlDocPrintOrder = 0;
        boolean printStickers;
        /**
         * Route controls of the batch being printed; set at the start of printPutUpDocs and read
         * by printPackingNotesStandard to load bag tags for the same batch.
         */
        ArrayList batchRoutes;

        /**
         * Holds the choices made in actionOk so the thread does not read the combo boxes later.
         */
        MyThread(ArrayList aRoutes, String minPackingDep, String maxPackingDep, boolean printStickers, int ssRouteControlDocPrintOrder) throws RemoteException {
            this.aRoutes = aRoutes;
            this.minPackingDep = minPackingDep;
            this.maxPackingDep = maxPackingDep;
            this.printStickers = printStickers;
            this.ssRouteControlDocPrintOrder = ssRouteControlDocPrintOrder;
        }


        /**
         * Splits the work into batches according to ssRouteControlDocPrintOrder and runs
         * printPutUpDocs for each.
         */
        public void run() {

            if (ssRouteControlDocPrintOrder == 1) {
                // Print all documents route control by route control
                //-----------------------------------------------------------
                Iterator i = aRoutes.iterator();
                RouteControl rc;
                // One list is reused for every batch: it is cleared and refilled with the next
                // route control, and batchRoutes points at it while that batch prints.
                ArrayList dummyList = new ArrayList();
                while (i.hasNext()) {
                    rc = (RouteControl) i.next();
                    dummyList.clear();
                    dummyList.add(rc);
                    printPutUpDocs(dummyList);                    
                }
            } 
            else {
                // Print the documents for all route controls at once
                //-----------------------------------------------------------------------
                printPutUpDocs(aRoutes);
            }

        }


        /**
         * Prints one batch: per-customer packing or delivery notes, MatDeliveryNote bulk copies,
         * bulk put-up per route and per depot, route-stop lists, the PCO sorting list, washroom
         * reprints and packer reports, in that order. Any exception stops the rest of the batch
         * and shows a dialog.
         */
        public void printPutUpDocs(ArrayList routes) {
            batchRoutes = routes;

            try {
                // Packing notes of the batch, limited to the department range.
                ArrayList<PackingNote> notes = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNotesForRouteControls (routes, minPackingDep, maxPackingDep, false);
                if (notes == null  ||  notes.size() == 0) {
                    // The missing-notes message appears only if at least one of the three document
                    // boxes was asked for; otherwise nothing is reported.
                    if(cbPutUpReportPerCustomer.isSelected() || cbBulkPutUpDocuments.isSelected() || cbRouteStopPutUpDocument.isSelected()) {
                        JOptionPane.showMessageDialog (null, res.getString("msgFailed_to_find_packingnotes"));
                    }
                    // Washroom reprints do not need packing notes, so they still run before
                    // returning; packer reports do not.
                    printWashRoomReports();
                    return;
                }

// For BUB, notes whose origin is 2 are separated from the rest; printPackingNotesBUB prints the
// two groups with different reports.
ArrayList<PackingNote> generatedOutscanPackingNotes = new ArrayList<PackingNote>();
ArrayList<PackingNote> nonGeneratedOutscanPackingNotes = new ArrayList<PackingNote>();
if (isBUB){
    Iterator<PackingNote> packingNoteIterator = notes.iterator();
    while (packingNoteIterator.hasNext()){
        PackingNote packingNote= packingNoteIterator.next();
        if (packingNote.getOrigin() == 2){ 
            generatedOutscanPackingNotes.add(packingNote);
        }else{
            nonGeneratedOutscanPackingNotes.add(packingNote);
        }
    }

}

ArrayList<PackingNote> loadOptimizerCustomersPackingNotes = new ArrayList<PackingNote>();
ArrayList<PackingNote> nonloadOptimizerCustomersPackingNotes = new ArrayList<PackingNote>();
// For SRD, notes are split by whether the customer's getPrintLoadOptimizerDocument equals 1, and
// printPackingNotesSRD uses a different report per group.
if (isSRD){
    Iterator<PackingNote> packingNoteIterator = notes.iterator();
    while (packingNoteIterator.hasNext()){
        PackingNote packingNote= packingNoteIterator.next();
        if (packingNote.getCustomer().getPrintLoadOptimizerDocument() == 1){ 
            loadOptimizerCustomersPackingNotes.add(packingNote);
        }else{
            nonloadOptimizerCustomersPackingNotes.add(packingNote);
        }
    }

}

				String path = "";
				path = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");

		        Language language = null;

		        // Same language choice as in the packer report: the user's language if it
		        // translates descriptions, else the plant's, reloaded from the server.
		        if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
		            language = ABSSettings.getCurrentLanguage();
		        }else{
		            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		        }

                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
		                language.getID(), Language.class);

        		//--get company short name, for each customer different customer form check
        		String compShortName = "";
        			// Used further down to decide the BNL extra route-stop lists and the PCO
        			// sorting list.
        			compShortName = ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName();
        		if (compShortName == null ){
        			compShortName = "";
        		}				
        		
		        //--Set correct reportName
		        Iterator itRoutes = routes.iterator();
		        RouteControl rc = null;
                String reportName = "";
			     //-- Delivery Notes
     			ReportEngineNew ren;
                // Every route control whose route prints per customer sets reportName, so the last
                // matching one in the list decides it: DeliveryNote.rpt when its packing status is
                // 4, Packingnote.rpt otherwise. With the per-customer box cleared, or no matching
                // route, reportName stays empty.
                while ( itRoutes.hasNext() ) { 
                	rc = (RouteControl) itRoutes.next();
                	
                	if ( cbPutUpReportPerCustomer.isSelected() ){
                		if (rc.getRoute().getPutUpReportPerCustomer() != 0 ){
                			if (rc.getPackingstatus() == 4) {
			                    reportName = "DeliveryNote.rpt";
                			}
                			else{
        	                    reportName = "Packingnote.rpt";
                			}
                		}
                	}
                }
	            // Report routing by company: BUB and SRD get their own split printing, every other
	            // company the standard path.
	            if (isBUB || isSRD) {
                    if (isBUB) {
                        printPackingNotesBUB(reportName, path, language, notes, generatedOutscanPackingNotes, nonGeneratedOutscanPackingNotes);
                    }
                    if (isSRD) {
                        printPackingNotesSRD(reportName, path, language, notes, loadOptimizerCustomersPackingNotes, nonloadOptimizerCustomersPackingNotes);
                    }                
                } else {
                    printPackingNotesStandard(reportName, path, language, notes);
                }
                
                // With an empty reportName none of the three print methods prints notes, so
                // container stickers are printed here for each note instead.
                if(reportName.isEmpty() == true) {
                	for(PackingNote pn : notes) {
	                    printContainerStickerAfterEachPN(language, pn.getID());
                	}
                }                
                
                
                // Collects MatDeliveryNote rows: only for the per-customer box, a route printing
                // per customer and a customer with a positive getDelnoteForBulkputupItems.
                ArrayList parameters = new ArrayList();
                ReportParam rp = null;
                Iterator it = notes.iterator();
                PackingNote pn = null;
                boolean atLeastOne = false;
				String languageCode = "";
                while (it.hasNext( ) ) { 
                	pn = (PackingNote) it.next();
                	
                	if ( cbPutUpReportPerCustomer.isSelected() && pn.getRoute().getPutUpReportPerCustomer() > 0 && pn.getCustomer().getDelnoteForBulkputupItems() > 0 ){

                    	// The customer's language is used when it translates descriptions,
                    	// otherwise the resolved language; the last value is kept for the
                    	// single-note case below.
                    	if(pn.getCustomer().getLanguage().isTranslateDescription()){
                    		languageCode = pn.getCustomer().getLanguage().getCode();
                        }else{
                        	languageCode = language.getCode();
                        }
                    	
                        atLeastOne = true;
	                    // Each qualifying note gets rows with indexes 0 to n-1, where n is
	                    // getDelnoteForBulkputupItems; for n = 3 the rows are 0, 1 and 2, so three
	                    // copies print.
	                    rp = new ReportParam(pn.getNoteNumber(),0,languageCode);
						
						
	                    parameters.add(rp);
    					for (int k=2; k <= pn.getCustomer().getDelnoteForBulkputupItems(); k++){
		                    rp = new ReportParam(pn.getNoteNumber(),k-1, languageCode);
		                    parameters.add(rp);
    					}
                        
                	}
                }
                if (atLeastOne){
                	//--set language code to print the page with Bulkinformation
                    String lang = null;
                    // With exactly one note its customer language is used; with several notes the
                    // report falls back to the common language.
                    if(notes.size()==1){
                        lang = languageCode;
                    }
                    if(lang == null){
                        lang = language.getCode();
                    }
            		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            	
                
                    parameters.clear();
    				// All bulk copies of the batch print in one run of MatDeliveryNote.rpt, as a
    				// preview.
    				ren = new ReportEngineNew("MatDeliveryNote.rpt");
		        	ren.setParameter("{?PARAM_REPRINT}", "false");
		        	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		        	ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang));                
                
        	        PrintingEngineManager.getInstance().printPreview(ren);
				}

	    		// Weight unit for the bulk put-up reports; defaults to "Kg" when the setting
	    		// cannot be read.
	    		String weightUnit = "Kg";
	            try {
	                weightUnit = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
	            }
	            catch(Exception e) { 
			    ExceptionHandler.handleWithLogOnly(e, ""); 
			}                

			//--Bulk Putup documents

		        atLeastOne = false;
				parameters = new ArrayList();
				rp = null;
				for (it=notes.iterator(); it.hasNext( ); ){
                	pn = (PackingNote) it.next();
                	// Every note whose route prints put-up per route adds one row; the rows are
                	// built even when the bulk box is cleared, but only printed when it is
                	// selected.
                	if ( pn.getRoute().isPutUpReportPerRoute() ){
                        rp = new ReportParam( pn.getNoteNumber() );						
						parameters.add(rp);
						atLeastOne = true;
                	}
				}
				
                if ( cbBulkPutUpDocuments.isSelected() && atLeastOne ){
                
                	ren = new ReportEngineNew("Bulkputup.rpt");
            		ren.setParameter("{?PARAM_PERDEPOT}", "false");
    	            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
    	            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
    	            ren.setParameter("{?PARAM_WEIGHT_UNIT}", String.valueOf(weightUnit));
            			
            		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            		parameters.clear();
			        // Prints directly through the "RouteStatusControl" configuration if one exists
			        // for this report and workstation, otherwise falls back to a preview.
			        if (PrintingEngineManager.getInstance().hasPrintConfiguration("RouteStatusControl", "Bulkputup.rpt", ABSSettings.getWorkstationSettings()) != null){
			            PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "RouteStatusControl",true, 0, ABSSettings.getWorkstationSettings());
			        }else{
	        	        PrintingEngineManager.getInstance().printPreview(ren);
				    }
				}
			
		        atLeastOne = false;
				parameters = new ArrayList();
				rp = null;
				for (it=notes.iterator(); it.hasNext( ); ){
                	pn = (PackingNote) it.next();
                	// Second Bulkputup.rpt run for routes that print per depot, told apart by
                	// PARAM_PERDEPOT being "true"; this one is always previewed.
                	if ( pn.getRoute().isPutUpReportPerDepot() ){
                        rp = new ReportParam( pn.getNoteNumber() );						
						parameters.add(rp);
						atLeastOne = true;
                	}
				}
                if ( cbBulkPutUpDocuments.isSelected() && atLeastOne ){
                	ren = new ReportEngineNew("Bulkputup.rpt");
            		ren.setParameter("{?PARAM_PERDEPOT}", "true");
    	            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
    	            ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
    	            ren.setParameter("{?PARAM_WEIGHT_UNIT}", String.valueOf(weightUnit));
            			
            		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            		parameters.clear();
        	        PrintingEngineManager.getInstance().printPreview(ren);
				}
			
			//--Route stop Putup documents
		        atLeastOne = false;
				parameters = new ArrayList();
				rp = null;
				
				// One row per route control whose route prints per route stop.
				for ( it=routes.iterator(); it.hasNext( ); ){
					rc = (RouteControl)it.next();
					
					if (rc.getRoute().getPutUpReportPerRouteStop() != 0){
    					rp = new ReportParam(rc.getID());
						parameters.add(rp);
						atLeastOne = true;
					}
				}
				
				// A report run is prepared whenever any route control qualifies, even with the
				// route-stop box cleared, because the extra BNL lists reuse its run ID.
				if ( atLeastOne ){
					Route r = rc.getRoute(); // we just use the last in Route if mixed selection of routes then this won't take all of them
					ren = new ReportEngineNew("RouteStopPutUpList.rpt");
		            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
		            ren.setParameter("{?PARAM_SPLIT_PACK_DEPT}", String.valueOf(r.isSplitPerPackingDept()));
		            ren.setParameter("{?PARAM_MIN_PACK_DEPT}", String.valueOf(minPackingDep));
		            ren.setParameter("{?PARAM_MAX_PACK_DEPT}", String.valueOf(maxPackingDep));
	                
	        		// The department bounds are passed as text, so an open lower bound arrives as
	        		// an empty string.
	        		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	        		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	        		parameters.clear();
	        		
                	if( cbRouteStopPutUpDocument.isSelected() ){
				        if (PrintingEngineManager.getInstance().hasPrintConfiguration("RouteStatusControl", "RouteStopPutUpList.rpt", ABSSettings.getWorkstationSettings()) != null){
				            PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "RouteStatusControl", true, 0, ABSSettings.getWorkstationSettings());
				        }else{
		        	        PrintingEngineManager.getInstance().printPreview(ren);
					    }
                    }
	        		//--additional prints for BNL business unit 171
	        		boolean printAdditionalRpt = CustomerCode.BNL.getCode().equalsIgnoreCase(compShortName) && ABSSettings.getCurrentBusinessUnit().getCode().equals("171");
	        		// The two extra lists print as previews with the same run ID and do not depend
	        		// on the route-stop check box.
	        		if (printAdditionalRpt){
						ren = new ReportEngineNew("RouteStopPutUpListPackDpt.rpt");
			            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
			        	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		        		PrintingEngineManager.getInstance().printPreview(ren);
		        		
						ren = new ReportEngineNew("RouteStopPutUpListFinMeth.rpt");
			            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
			        	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		        		PrintingEngineManager.getInstance().printPreview(ren);	        		
	        		}
	        		//--additional prints for BNL business unit 171

				}
			//--Route stop Putup documents
				
			//--Print SortingList for PCO
			if (routes != null && routes.size() > 0 && CustomerCode.PCO.getCode().equalsIgnoreCase(compShortName) ){
				
				ren = new ReportEngineNew("SortingList.rpt");
					
				parameters = new ArrayList();
				rp = null;
				for (it=routes.iterator(); it.hasNext(); ){
					rc = (RouteControl) it.next();
					rp = new ReportParam(rc.getID());
					parameters.add(rp);				
				}
        		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	        	ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	        	parameters.clear();
	        	
	        	PrintingEngineManager.getInstance().printPreview(ren);
				
			}
			//--Print SortingList for PCO
			   
				printWashRoomReports();
				// Packer reports use the packing notes of this batch; the hasPacker test comes
				// first so the packer boxes are never read when they were not created.
				if (hasPacker &&  (cbPrintPackersLinen.isSelected() || cbPrintPackersLooseLinen.isSelected())) {printPackerReports(notes);}
				
			} catch (Exception e) {
				// Errors from any step above end the batch and are shown in a dialog with the
				// print-failed message.
				ExceptionHandler.handleWithDialog(e,res.getString("msgFailed_to_print"));
			}

        }

/**
 * Default printing of packing or delivery notes: bag-tag rows for LLG, an optional split for
 * load-optimized customers, or the whole list with reportName; an empty reportName prints nothing.
 */
void printPackingNotesStandard(String reportName, String path, Language language, ArrayList<PackingNote> notes) throws Exception
{              
    // With LLG and bag tags, one row is printed per bag instead of per packing note. The tags are
    // loaded for the batch passed to printPutUpDocs.
    if( (isLLG && hasBagTags) && reportName.equals("Packingnote.rpt")) {
        ArrayList bagTags = ProxyAppServer.getInstance().getDeliveryMgr().getBagTagsForRouteControls(batchRoutes, minPackingDep, maxPackingDep);
        printPackingNotesList(bagTags, reportName, path, language);
    } else {
        if (reportName.equals("")) 
        { 
        } else {// print according reportName
            // With the load optimizer and the packing-note report, notes of customers with auto
            // load packing and getPrintLoadOptimizerDocument 1 go to OptimizedLoadPackingDoc.rpt
            // when their first line's product has both a non-zero max cart quantity and packing
            // group; all others stay on the packing note.
            if(hasLoadOptimizer && reportName.equals("Packingnote.rpt")) {
                // Print according reportName and Route Optimizer settings
                
                Iterator it = notes.iterator();
                ArrayList packingNoteReportList = new ArrayList();
                ArrayList OptimizedLoadDocReportList = new ArrayList();
                            
                while ( it.hasNext( ) ) { 
                    PackingNote pn = (PackingNote) it.next();
                    if (pn.getCustomer().isAutoLoadPacking() && pn.getCustomer().getPrintLoadOptimizerDocument() == 1) {

                        if(pn.getAllPackingNoteLines() != null) {
                            PackingNoteLine pnl = (PackingNoteLine) ((pn.getAllPackingNoteLines()).get(0));
                            // A zero in either product value means the note cannot go on the
                            // optimized document and remains a plain packing note.
                            if(pnl.getProduct().getMaxCartQty() == 0 || pnl.getProduct().getPackingGroup() == 0){
                                packingNoteReportList.add(pn);
                            } else {
                                OptimizedLoadDocReportList.add(pn);
                            }
                        }
                        else {
                            packingNoteReportList.add(pn);
                        }
                    }
                    else {
                            packingNoteReportList.add(pn);
                    }
                }
                // The two groups print as two separate report runs; an empty group produces no run
                // because printPackingNotesList needs at least one row.
                printPackingNotesList(packingNoteReportList, reportName, path, language);
                printPackingNotesList(OptimizedLoadDocReportList, "OptimizedLoadPackingDoc.rpt", path, language);
            
            } else {
                printPackingNotesList(notes, reportName, path, language);
            }
        }               
        
    }
}   
    
/**
 * BUB variant: delivery notes for origin-2 notes and airplane tags for the others, with an
 * optional split to the optimized load document.
 */
void printPackingNotesBUB(
    String reportName, 
    String path, 
    Language language, 
    ArrayList<PackingNote> notes,
    ArrayList<PackingNote> generatedOutscanPackingNotes,
    ArrayList<PackingNote> nonGeneratedOutscanPackingNotes) throws Exception
{        
    if (reportName.equals("")) 
    { 
    } else {// print according reportName
        // Even though reportName is Packingnote.rpt here, the non-optimized notes are printed as
        // DeliveryNote.rpt or AirplaneTag.rpt by origin, not as packing notes.
        if(hasLoadOptimizer && reportName.equals("Packingnote.rpt")) {
            // Print according reportName and Route Optimizer settings
            
            Iterator it = notes.iterator();
            ArrayList OptimizedLoadDocReportList = new ArrayList();
            ArrayList<PackingNote>packingNoteReportListGeneratedOutscan = new ArrayList();
            ArrayList<PackingNote>packingNoteReportListNonGeneratedOutscan = new ArrayList();
            
            while ( it.hasNext( ) ) { 
                PackingNote pn = (PackingNote) it.next();
                // Same selection as the standard path: only auto-load customers with
                // getPrintLoadOptimizerDocument 1 and products with non-zero cart quantity and
                // packing group go to the optimized document.
                if (pn.getCustomer().isAutoLoadPacking() && pn.getCustomer().getPrintLoadOptimizerDocument() == 1) {

                    if(pn.getAllPackingNoteLines() != null) {
                        PackingNoteLine pnl = (PackingNoteLine) ((pn.getAllPackingNoteLines()).get(0));
                        if(pnl.getProduct().getMaxCartQty() == 0 || pnl.getProduct().getPackingGroup() == 0){
                            if (pn.getOrigin() == 2){ 
                                packingNoteReportListGeneratedOutscan.add(pn);
                            } else {
                                packingNoteReportListNonGeneratedOutscan.add(pn);
                            }
                        } else {
                            OptimizedLoadDocReportList.add(pn);
                        }
                    }
                    else {
                        if (pn.getOrigin() == 2){ 
                            packingNoteReportListGeneratedOutscan.add(pn);
                        } else {
                            packingNoteReportListNonGeneratedOutscan.add(pn);
                        }
                    }
                }
                else {
                    if (pn.getOrigin() == 2){ 
                        packingNoteReportListGeneratedOutscan.add(pn);
                    } else {
                        packingNoteReportListNonGeneratedOutscan.add(pn);
                    }
                }
            }
            
            String reportNameBUB = "DeliveryNote.rpt";
            printPackingNotesList(packingNoteReportListGeneratedOutscan, reportNameBUB, path, language);
            reportNameBUB = "AirplaneTag.rpt";
            printPackingNotesList(packingNoteReportListNonGeneratedOutscan, reportNameBUB, path, language);
            printPackingNotesList(OptimizedLoadDocReportList, "OptimizedLoadPackingDoc.rpt", path, language);
        
        } else {
            // Without the optimizer, a delivery-note batch uses the origin split made in
            // printPutUpDocs, while a packing-note batch prints every note with Packingnote.rpt.
            if (!"Packingnote.rpt".equals(reportName)) {
                String reportNameBUB = "DeliveryNote.rpt";
                printPackingNotesList(generatedOutscanPackingNotes, reportNameBUB, path, language);
                reportNameBUB = "AirplaneTag.rpt";
                printPackingNotesList(nonGeneratedOutscanPackingNotes, reportNameBUB, path, language);
            } else {
                printPackingNotesList(notes, reportName, path, language);
            }
        }               
        
    }
}      
    
/**
 * SRD variant: the lists split in printPutUpDocs by the customer's load-optimizer flag print with
 * two different reports.
 */
void printPackingNotesSRD(
    String reportName, 
    String path, 
    Language language, 
    ArrayList<PackingNote> notes,
    ArrayList<PackingNote> loadOptimizerCustomersPackingNotes,
    ArrayList<PackingNote> nonloadOptimizerCustomersPackingNotes) throws Exception
{   
    if (reportName.equals("")) 
    { 
    } else {// print according reportName
        // Delivery-note batch: customers without the flag get DeliveryNote.rpt, customers with it
        // get AirplaneTag.rpt.
        if (!"Packingnote.rpt".equals(reportName)) {
            String reportNameBUB = "DeliveryNote.rpt";
            printPackingNotesList(nonloadOptimizerCustomersPackingNotes, reportNameBUB, path, language);
            reportNameBUB = "AirplaneTag.rpt";
            printPackingNotesList(loadOptimizerCustomersPackingNotes, reportNameBUB, path, language);
        } else {
            // Packing-note batch: customers without the flag get Packingnote.rpt, customers with
            // it get AirplanePackTag.rpt.
            String reportNameSRD = "Packingnote.rpt";
            printPackingNotesList(nonloadOptimizerCustomersPackingNotes, reportNameSRD, path, language);
            reportNameSRD = "AirplanePackTag.rpt";
            printPackingNotesList(loadOptimizerCustomersPackingNotes, reportNameSRD, path, language);
        }
    }
}    
    
/**
 * Builds the parameter rows for one report over the given list and previews it; nothing prints
 * when no row was added or the report has no file name. The list holds BagTag objects in the LLG
 * bag-tag case and PackingNote objects otherwise.
 */
void printPackingNotesList(ArrayList notes, String reportName, String path, Language language) throws Exception
{
            ReportEngineNew ren = new ReportEngineNew(reportName);


			ArrayList parameters = new ArrayList();
            ReportParam rp = null;
            Iterator it = notes.iterator();
            boolean atLeastOne = false;
                            
            // With LLG and bag tags on the packing note report, the list holds BagTag objects, not
            // PackingNotes, as passed from printPackingNotesStandard. Each bag produces one
            // parameter row, keyed by the note number, with the bag's primary ID and an extra-bag
            // flag "Y" or "N".
            if(isLLG && hasBagTags && reportName.equals("Packingnote.rpt")) {
                BagTag bt = null;
                long prevDeliveryPointID = -1;
                int pos = 0;
                while ( it.hasNext( ) ) { 
                    atLeastOne = true;
                    bt = (BagTag) it.next();
                    if(prevDeliveryPointID != bt.getPackingNote().getDeliveryPoint().getID()) {
                        prevDeliveryPointID = bt.getPackingNote().getDeliveryPoint().getID();
                        pos = 1;
                    }
    
                    rp = new ReportParam(bt.getPackingNote().getNoteNumber());
                    parameters.add(rp);
                    rp.setStringValue(bt.getPrimaryID());
                    rp.setStringValue2(bt.isExtraBag() ? "Y" : "N");
                }
            }
            else {
                    
                PackingNote pn = null;
                
                // IDs of notes that contain a wiper box; these notes are left out of the report
                // and get wiper stickers instead.
                ArrayList wiperNotes = new ArrayList();
                
                
                //--tidyness number per plant department
                HashMap<Long, Integer> noteTotalPerDepartment = calculateSequencePerDepartment(notes);
                
                // Every note is visited; the filters below decide whether it adds a report row,
                // and container stickers are printed for every visited note of the listed report
                // names.
                while ( it.hasNext( ) ) { 
                    pn = (PackingNote) it.next();
                    // Only routes with put-up per customer give a row.
                    if (pn.getRoute().getPutUpReportPerCustomer() > 0) {
                        boolean notOnlyBulkLines = false;
                        // Asks the server whether the note has any line that is not bulk; this
                        // decides whether bulk customers still get this report.
                        notOnlyBulkLines = ProxyAppServer.getInstance().getDeliveryMgr().hasAnyLinesNotBulk(pn.getID());
                        
                        // Customers without bulk copies always qualify; customers with bulk copies
                        // qualify only if the note also has non-bulk lines.
                        if ((pn.getCustomer().getDelnoteForBulkputupItems() > 0 && notOnlyBulkLines) || (pn.getCustomer().getDelnoteForBulkputupItems() == 0)) {
                            boolean isWiper = false;
                            
                            // The wiper check is made only when stickers were asked for in
                            // actionOk; a failing check counts as no wiper box.
                            if ( printStickers ){
                                if ( pn != null ){
                                    try {
                                        isWiper = ProxyAppServer.getInstance().getDeliveryMgr().packingNoteContainsWiperBox(pn.getID());
                                    }
                                    catch (Exception ex) {
                                        ExceptionHandler.handleWithLogOnly(ex, "");
                                        isWiper = false;
                                    }
                                }
                            }
                            if (isWiper){
                                // Keeps each wiper note ID once, even if the same note is visited
                                // twice.
                                if (!wiperNotes.contains(pn.getID())){
                                    wiperNotes.add(Long.valueOf(pn.getID()));
                                }
                            } else {
                                // A row is added only when the customer does not suppress delivery
                                // notes and the workstation's getDelNotePrintAndProcessing value
                                // is 1.
                                if (pn != null && !pn.getCustomer().isSuppressPrintDelNote() && (ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() ==  1)) {
                                    // The row is keyed by note number and carries the common
                                    // language code as its string value.
                                    rp = new ReportParam(pn.getNoteNumber());
                                    rp.setStringValue(language.getCode());
                                    if (reportName == "Packingnote.rpt" || reportName == "AirplanePackTag.rpt") {
                                        // Number1 is the note's position within its department as
                                        // set by calculateSequencePerDepartment, Number2 that
                                        // department's total, e.g. 2 and 3 for the second of three
                                        // notes.
                                        rp.setNumber1Value(pn.getNoOfInvoiceHeaderIds());
                                        rp.setNumber2Value(((Integer) noteTotalPerDepartment.get(pn.getDepartment().getID())).intValue());
                                    }
                                    parameters.add(rp);
                                    atLeastOne = true;
                                }
                            }
                        }
                    }                
                    if (reportName == "Packingnote.rpt" || reportName == "DeliveryNote.rpt"){
                        printContainerStickerAfterEachPN(language, pn.getID());            
                    }
                            
                }
                // Wiper notes are printed as stickers in one call after the loop, apart from the
                // report.
                if (wiperNotes != null && wiperNotes.size() > 0){
                    PrintWiperSticker pws = new PrintWiperSticker();
                    pws.printStickers(wiperNotes, true);

                }               
                // These three parameters are set only for packing-note lists, not in the bag-tag
                // case.
                ren.setParameter("{?REPRINT}", "false");
                ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "true");
                ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", "false");
            }
            
            // The language parameter is set for both list kinds.
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
        			// A run is registered and previewed only with at least one row and a non-blank
        			// report file name.
        			if(atLeastOne && ren.getReportFileName() != null && !ren.getReportFileName().trim().equals("")){
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	        parameters.clear();
	        PrintingEngineManager.getInstance().printPreview(ren);
        }
        
    }

    /**
     * Prints transport-label container stickers in advance for one packing note, reloaded by ID so
     * its distribution point and route come from the server.
     */
    private void printContainerStickerAfterEachPN(Language language, long pnID) throws Exception{
        PackingNote pn = (PackingNote)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(pnID, PackingNote.class);
        
        // The first three tests repeat the condition under which cbPrintContainerStickers is
        // created, so && stops before the box is read when it does not exist; stickers also need a
        // distribution point with a positive label count and a route that prints transport labels.
        if(hasPrintTransportLabelsInAdvance && ABSSettings.getWorkstationSettings().isPrintContainerSticker() && isPrintAllowed() && cbPrintContainerStickers.isSelected() && 
                pn.getDistributionPoint() != null && pn.getDistributionPoint().getNoOfTransportLabels() > 0 && pn.getRoute().isPrintTransportLabels()) {
            // The number of stickers equals the distribution point's transport-label count.
            PrintContainerStickersForm.printContainerStickerInAdvance(true, pn.getDistributionPoint().getNoOfTransportLabels(), pn.getID(), language, getDialogName());
        }        

    }


/**
 * Numbers the notes within each department in list order and returns the total per department;
 * each note's running number is stored in its NoOfInvoiceHeaderIds, overwriting that value.
 */
private HashMap<Long, Integer> calculateSequencePerDepartment(ArrayList notes){
    HashMap<Long, Integer> map = new HashMap<Long, Integer>();
    PackingNote pn = null;
    int prio = 0;
    long departmentID = 0L;
    
    // Notes in departments A, B, A get numbers 1, 1 and 2, and the map ends as A = 2, B = 1.
    for (int i=0; i< notes.size(); i++){
        pn = (PackingNote) notes.get(i);
        departmentID = pn.getDepartment().getID();
        // A department already in the map gets the next number, which is also stored as its new
        // total.
        if (map.get(departmentID) != null){
            prio = map.get(departmentID).intValue();
            prio++;
            pn.setNoOfInvoiceHeaderIds(prio);
            map.put(departmentID, prio);
        }else{
            // First note of a department starts at 1.
            map.put(departmentID, 1);
            pn.setNoOfInvoiceHeaderIds(1);
        }
    }
    // Every department of the list is a key, so the lookup in printPackingNotesList finds a total
    // for each note it numbers.
    return map;
    
}


    } // end of thread class MyThread




}
