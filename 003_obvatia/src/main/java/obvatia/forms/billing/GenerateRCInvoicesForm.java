/*
 * Generates, reprints or cancels invoices for a list of route controls and prints the documents
 * that go with them: invoices, route lists or settlements, soil tickets, bag tags, garment control
 * lists, delivery notes and order forms. The constructor reads settings and customer codes after
 * initializeMainPanel has built the controls. actionOk copies the chosen options into a MyThread,
 * which does the server work off the event thread. For generation, most printing waits until the
 * generation progress dialog closes and windowClosed runs; for reprint, printing runs inline in
 * the thread. Each print helper picks between an ASCII export thread and report-engine printing,
 * based on settings.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.PrintDeliveryNoteReport;
import obvatia.forms.delivery.PrintWiperSticker;
import obvatia.newprintingengine.AbstractPrintBatch;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Inner thread classes read this dialog's flags, controls and resource bundle directly, so these
 * fields must be set before any of those threads start; the static nested classes instead share
 * the static progress dialog fields declared below.
 */
public class GenerateRCInvoicesForm extends ABSSelectionDialog
{	
	/** when we choose {@link #btnGroupAction} radio button */
	public static final int GENERATE_AND_PRINT = 1;
	/** when we choose {@link #btnGroupAction} radio button */
	public static final int REPRINT = 2;
	/** when we choose {@link #btnGroupAction} radio button */
	public static final int CANCEL = 3;
	
	/**
	 * Assigned only in initializeMainPanel, so the constructor's setTitle call needs that method
	 * to have run before it; transient, so the bundle is not serialized with the dialog.
	 */
	private transient ABSResourceBundle res;
	
	private JLabel lblSelectedRoutes;
	/**
	 * Shows the route number and description when one route is selected, or the shared multi-route
	 * text from the bundle when there are several.
	 */
	private JABSRedisplayField txtSelectedRoutes; 
	
	private JLabel lblOrigDeliveryDate;    
	/**
	 * Display only: fillRouteInformation always disables it, and for several routes it shows a
	 * date only when all routes share one.
	 */
	private JABSDateField dfOrigDeliveryDate;  
	private JABSRedisplayDate txtRedisplayOrigDeliveryDate;
	
	private JLabel lblDeliveryDate;    
	private JABSDateField dfDeliveryDate;  
	private JABSRedisplayDate txtRedisplayDeliveryDate;
		
	private JABSFaddingLabel titleActionsAndDocuments;
	private JLabel lblAction;
	private ABSRBBtnGroup btnGroupAction;
	private JLabel lblDocuments;
	private JABSCheckBox cbInvoices;
	private JLabel lblSortDocumentsOn;
	private ABSRBBtnGroup btnGroupSortOn;
	private JABSCheckBox cbRouteSheet;
	private JABSCheckBox cbSoilTickets;
	private JABSCheckBox cbExportSoilTickets;
	private JABSCheckBox cbGarmentControlList;
	/**
	 * True when the company short name matches the POS code; cbGarmentControlList is created only
	 * then, so every access to that checkbox is guarded by this flag.
	 */
	boolean isPOS;
	
	/**
	 * Set from the plant's SOILCOUNTINTERFACE module; cbExportSoilTickets exists only when this is
	 * true, which is why actionOk and the listeners check it before touching that checkbox.
	 */
	boolean moduleSOILCOUNTINTERFACEActive;

    /**
     * Progress dialog of the current MyThread for generate or cancel; run passes its callback
     * object to the server and disposes it when a call fails.
     */
    private JGenerationProgress progressDlg;
    /**
     * Progress dialogs for the invoice print thread and the route list thread; each thread's
     * constructor replaces the reference before its run method reads it.
     */
    private JGenerationProgress progressDlg1;
    private JGenerationProgress progressDlg5;
    /**
     * Static because the static nested print threads cannot reach instance fields; each new
     * instance of such a thread overwrites the shared reference, so run reads the dialog stored by
     * the most recent constructor.
     */
    private static JGenerationProgress progressDlg2;    
    private static JGenerationProgress progressDlg3;
    private static JGenerationProgress progressDlg4;
    private static JGenerationProgress progressDlg6;
    
    /**
     * Optional listener from the caller; it is attached to the generate or cancel progress dialog
     * only when it is not null.
     */
    private ABSProcessListener processListener;
    
    /**
     * RouteControl objects handed in by the caller; may be null or empty, in which case
     * fillRouteInformation and checkConditionsForCancel return early; actionOk passes this same
     * list to MyThread, which sorts it in place.
     */
    private ArrayList routes; 
    private JDialog thisDialog;
    private boolean printed = false;
    /**
     * Only the routes that pass the cancel status checks; stays null when none qualify, and it is
     * the only list given to cancelGeneratedInvoices.
     */
    private ArrayList cancelRoutes;
    
    /**
     * One listener instance serves the action radio group and the soil ticket, export and garment
     * checkboxes, telling them apart by event source.
     */
    ActionChangeListener propertyChangeListener;
    /**
     * ROUTELISTPRINTALLDELNOTES setting, passed to the route list report as
     * PARAM_PRINT_ALL_DELNOTES; false whenever the setting cannot be read.
     */
    private boolean allNotes = false;
    /**
     * When true, order forms for route lists are sent to the server's ASCII printing instead of
     * report printing.
     */
    private boolean settingASCIIOrderForm;
    
    /**
     * SETTLEMENTACTIVE setting; chooses between the settlement and direct invoice paths and
     * decides whether the CANCEL button and the soil ticket row are shown.
     */
    private boolean settlementActive;	
	
	private JABSCheckBox cbPrintDelNotes;
	private JLabel lblSortDelNotesOn;
	private ABSRBBtnGroup btnGroupDelNotesSortOn;
	private JABSCheckBox cbReprintDelNotes;
	
	/**
	 * Customer flags from the database code; BNL and BDE enable the wiper-box check on delivery
	 * notes, and AUS turns off the invoice appendices default.
	 */
	protected boolean isCustomerBNL;
	protected boolean isCustomerBDE;
	protected boolean isCustomerAUS;
	protected boolean isCustomerAMM;
	/**
	 * RCPRINTDELIVERYNOTES setting, used as the initial state of the print-delivery-notes
	 * checkbox.
	 */
	private boolean rcPrintDeliveryNotes;
	private JABSCheckBox cbInvoiceAppendices;
	/**
	 * Module flags for the current plant; either one shows the invoice appendices checkbox, and
	 * both are passed to the direct invoice report.
	 */
	private boolean moduleCUSTOMERAUDITREPORTS;
	private boolean moduleDPCOSTSPECIFICATION;
		
    /**
     * Constructor
     * @param f		frame
     * @throws Exception
     */
    public GenerateRCInvoicesForm(Frame f) throws Exception
    {
        // With null routes and listener, fillRouteInformation and checkConditionsForCancel return
        // early, so the dialog opens with no route data and the CANCEL button disabled.
        this(f, null, null);        
    }    
    /**
     * Constructor
     * @param f		frame 
     * @param routes		list of {@link RouteControl} objects for which should be generated and printed invoices, route list and soil tickets
     * @throws Exception
     */
    public GenerateRCInvoicesForm(Frame f, ArrayList routes, ABSProcessListener processListener) throws Exception
    {
        super(f);
        
        // Stored before fillRouteInformation and checkConditionsForCancel, which both read these
        // fields.
        this.routes = routes;
        this.processListener = processListener;
        
        // settlementActive and res are assigned only in initializeMainPanel, so that method must
        // have run by this point or the title lookup fails.
        if(settlementActive)
    		setTitle(res.getString("Generate_Delivery"));
    	else
    		setTitle(res.getString("titleEUInvoices"));
        
        fillRouteInformation();
        checkConditionsForCancel();
        
        // Kept so MyThread, which runs on another thread, can pass this dialog as the message
        // parent to doPrintSoilTickets.
        thisDialog = this;
        
        allNotes = false;
        try {
			// A failed read leaves the flag false instead of stopping construction; the same
			// fallback is used for each setting read below.
			allNotes = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTELISTPRINTALLDELNOTES");
		} catch (Exception e1) {
			allNotes = false;
		}
        
        settingASCIIOrderForm = false;
		try {
			settingASCIIOrderForm = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTORDERFORM");
		} catch (Exception e1) {
			settingASCIIOrderForm = false;
		}    
		
		isCustomerBNL = false;
		try
		{
			// BNL is compared without regard to case, while the BDE, AUS and AMM checks below use
			// exact case-sensitive equals.
			isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch(Exception e1)
		{
			isCustomerBNL = false;
		}
		
		isCustomerBDE = false;
		try
		{
			isCustomerBDE = ProxyAppServer.getInstance().getDatabaseCode().equals("BDE");
		}
		catch(Exception e1)
		{
			isCustomerBDE = false;
		}
		
		isCustomerAUS = false;
		try
		{
			// initializeMainPanel has already set isCustomerAUS from the company short name; this
			// replaces it with the database-code comparison, and ActionChangeListener later reads
			// this value.
			isCustomerAUS = ProxyAppServer.getInstance().getDatabaseCode().equals("AUS");
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		isCustomerAMM = false;
		try
		{
			isCustomerAMM = ProxyAppServer.getInstance().getDatabaseCode().equals("AMM");
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		rcPrintDeliveryNotes = false;
		try
		{
			// If reading the setting throws, the next line is skipped and the checkbox keeps the
			// unselected state given in initializeMainPanel.
			rcPrintDeliveryNotes = ProxyAppServer.getInstance().getBooleanSettingValue("RCPRINTDELIVERYNOTES");
			cbPrintDelNotes.setSelected(rcPrintDeliveryNotes);
		}
		catch(Exception e1)
		{
			rcPrintDeliveryNotes = false;
		}
		        
        ABSSettings.setOpenedFormForReportEngine("RouteStatusControl");
        getDialogName();
    }
    /**
     * Fill information for routes to panel
     */
    public void fillRouteInformation()
    {
		// Both date fields are always display only; the multi-route branch below may still fill
		// them with text.
		dfOrigDeliveryDate.setEnabled(false);
		dfDeliveryDate.setEnabled(false);
		
		if(routes == null || routes.size() == 0)
		{
			return;
		}
		
		// For several routes, the date fields show a date only when every route shares it;
		// otherwise they show the shared multi-route text.
		if(routes.size()>1)
		{
			txtSelectedRoutes.setText(res.getString("txtSelectedRoutes_Text"));
			setRealDeliveryDateFields();
			setOriginalDeliveryDateFields();
		}
		else
		{
			RouteControl rc = (RouteControl)routes.get(0);
			try {
				// Reloads the single route control from the server for current dates; if the load
				// throws, rc keeps the object passed in and that one is displayed.
				rc = (RouteControl)ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
			} catch (Exception e) {
					ExceptionHandler.handle(e);
			}
			txtSelectedRoutes.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
			dfOrigDeliveryDate.setDate(rc.getOriginalDrivingDate());
			dfDeliveryDate.setDate(rc.getDrivingDate());
		}
    }
    
    private void setOriginalDeliveryDateFields() {
    		
    	Date firstOrigDrivingDate = ((RouteControl)routes.get(0)).getOriginalDrivingDate();
		// Compares each route's original driving date with the first one; for dates D, D and E the
		// result is false, so the field shows the multi-route text and the redisplay field is
		// cleared.
		boolean sameOrigDrivingDate = routes.stream()
											.allMatch(route -> ((RouteControl) route).getOriginalDrivingDate().equals(firstOrigDrivingDate));    	
		if(sameOrigDrivingDate) {
			dfOrigDeliveryDate.setDate(firstOrigDrivingDate);
			txtRedisplayOrigDeliveryDate.setRedisplayFor(dfOrigDeliveryDate);
		}
		else {
			dfOrigDeliveryDate.setText(res.getString("txtSelectedRoutes_Text"));
    		txtRedisplayOrigDeliveryDate.setText("");
		}
	}
	private void setRealDeliveryDateFields() {
    	    	
    	Date firstDrivingDate = ((RouteControl)routes.get(0)).getDrivingDate();
		// Same check as for the original date, but on the real driving date; one differing route
		// is enough to blank the redisplay field.
		boolean sameDrivingDate = routes.stream()
											.allMatch(route -> ((RouteControl) route).getDrivingDate().equals(firstDrivingDate));    	
		if(sameDrivingDate) {
			dfDeliveryDate.setDate(firstDrivingDate);
			txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
		}
		else {
			dfDeliveryDate.setText(res.getString("txtSelectedRoutes_Text"));
    		txtRedisplayDeliveryDate.setText("");
		}
	}
	/**
	 * Enable or disable cancel button depending from some conditions
	 */
	private void checkConditionsForCancel()
	{
	    // Disabled first so that a list with no qualifying route leaves CANCEL off.
	    btnGroupAction.getRBButton(CANCEL).setEnabled(false);
	    
	    if(routes == null || routes.size() == 0)
	    {
	        return;
	    }
	    
	    Iterator it = routes.iterator();
	    while(it.hasNext())
	    {
	        RouteControl rc = (RouteControl)it.next();
	        // A route qualifies for cancel only when soil count status is 1, settlement status is
	        // 1, straight-even-return status is 0 and Pocket PC status is not 1; for three routes
	        // of which one passes, CANCEL is enabled and cancelRoutes holds only that one.
	        if(rc.getSoilcountstatus() == 1
	            && rc.getSettlementstatus() == 1
	            && rc.getStraightEvenReturnStatus() == 0
	            && rc.getPocketPCStatus() != 1)
	        {
	            btnGroupAction.getRBButton(CANCEL).setEnabled(true);
	            // Created lazily, so null means no route qualified.
	            if(cancelRoutes == null)
	                cancelRoutes = new ArrayList();
	            cancelRoutes.add(rc);
	        }
	    }	    	    
	}
		
	public void initializeMainPanel() throws Exception
	{
		//-------------------------------
		// Get resource bundle for labels
		//-------------------------------
		res = ABSResourceBundle.getBundle("RouteStatusControl_Res");	
		
		// Unlike the other setting reads, a failure here is not caught and propagates out of this
		// method.
		settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		
		moduleSOILCOUNTINTERFACEActive = false;
		try {
			// The module check uses the plant of the current business unit; on failure the flag
			// stays false and the export checkbox is never created.
			String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
			moduleSOILCOUNTINTERFACEActive = ProxyAppServer.getInstance().hasModule(plantCode, "SOILCOUNTINTERFACE");
		}catch(Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
				
		lblSelectedRoutes = new JLabel();
		lblSelectedRoutes.setText(res.getString("lblSelectedRoutes_Text"));
		txtSelectedRoutes = new JABSRedisplayField(); 
		txtSelectedRoutes.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				
		lblOrigDeliveryDate = new JLabel();
		lblOrigDeliveryDate.setText(res.getString("lblOrigDeliveryDate_Text"));
		dfOrigDeliveryDate = new JABSDateField();
		txtRedisplayOrigDeliveryDate = new JABSRedisplayDate();
		txtRedisplayOrigDeliveryDate.setRedisplayFor(dfOrigDeliveryDate);
		
		lblDeliveryDate = new JLabel();
		lblDeliveryDate.setText(res.getString("lblDeliveryDate_Text"));
		dfDeliveryDate = new JABSDateField();
		txtRedisplayDeliveryDate = new JABSRedisplayDate();
		txtRedisplayDeliveryDate.setRedisplayFor(dfDeliveryDate);
		
		titleActionsAndDocuments = new JABSFaddingLabel();
		titleActionsAndDocuments.setText(res.getString("titleActionsAndDocuments_Text"));		 
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
		// GENERATE_AND_PRINT is selected by default, and changes of the group go to
		// ActionChangeListener.
		btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();
		btnGroupAction.getRBButton(GENERATE_AND_PRINT).setSelected(true);
		propertyChangeListener = new ActionChangeListener();
		btnGroupAction.addPropertyChangeListener(propertyChangeListener);
		
		lblDocuments = new JLabel();
		lblDocuments.setText(res.getString("lblDocuments_Text"));
		cbInvoices = new JABSCheckBox();
		cbInvoices.setSelected(true);
		cbInvoices.setText(res.getString("cbInvoices_Text"));
		cbInvoices.addItemListener(new MyItemListener());
		lblSortDocumentsOn = new JLabel();
		lblSortDocumentsOn.setText(res.getString("lblSortOn_Text"));
		btnGroupSortOn = new SortOnRBBtnGroup().createABSRBBtnGroup();
		// Sort value 1 is stop-number order; callers turn it into an ascending flag with sortOn ==
		// 1.
		btnGroupSortOn.getRBButton(1).setSelected(true);
		cbRouteSheet = new JABSCheckBox();
		cbRouteSheet.setSelected(true);
		cbRouteSheet.setText(res.getString("cbRouteSheet_Text"));
		cbSoilTickets = new JABSCheckBox();
		cbSoilTickets.setSelected(true);
		cbSoilTickets.setText(res.getString("cbSoilTickets_Text"));
		cbSoilTickets.addPropertyChangeListener(propertyChangeListener);
		
		if(moduleSOILCOUNTINTERFACEActive)
		{
			cbExportSoilTickets = new JABSCheckBox();
			cbExportSoilTickets.setText(res.getString("cbExportSoilTickets_Text"));
			cbExportSoilTickets.addPropertyChangeListener(propertyChangeListener);
			// Applies the generate-mode default: export and soil tickets selected and export
			// locked.
			refreshExportSoilTicket();
		}
		
		
		isPOS = CustomerCode.POS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		if(isPOS)
		{
			cbGarmentControlList = new JABSCheckBox();
			cbGarmentControlList.setText(res.getString("cbGarmentControlList_Text"));
			cbGarmentControlList.addPropertyChangeListener(propertyChangeListener);
			cbGarmentControlList.setEnabled(true);
			cbGarmentControlList.setSelected(true);
		}
		
		moduleCUSTOMERAUDITREPORTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERAUDITREPORTS");
		moduleDPCOSTSPECIFICATION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DPCOSTSPECIFICATION");
		// Created in every case so that later code can call it, but it is labelled and placed on
		// the panel only when one of the two modules is active.
		cbInvoiceAppendices = new JABSCheckBox();
		if(moduleCUSTOMERAUDITREPORTS || moduleDPCOSTSPECIFICATION)
		{
			cbInvoiceAppendices.setText(res.getString("cbInvoiceAppendices"));
			cbInvoiceAppendices.setEnabled(true);
			cbInvoiceAppendices.setSelected(true);
			
			if(isCustomerAUS) 
			{
				cbInvoiceAppendices.setSelected(false);
			}
		}
		
		cbPrintDelNotes = new JABSCheckBox();
		cbPrintDelNotes.setText(res.getString("cbPrintDelNotes_Text"));
		cbPrintDelNotes.addItemListener(new MyItemListener());
		lblSortDelNotesOn = new JLabel();
		lblSortDelNotesOn.setText(res.getString("lblSortOn_Text"));
		btnGroupDelNotesSortOn = new SortOnRBBtnGroup().createABSRBBtnGroup();
		btnGroupDelNotesSortOn.getRBButton(1).setSelected(true);
		cbReprintDelNotes = new JABSCheckBox();
		// The reprint mention on delivery notes starts unselected; MyItemListener and
		// ActionChangeListener enable it only in REPRINT mode with delivery notes selected.
		cbReprintDelNotes.setSelected(false);
		cbReprintDelNotes.setText(res.getString("cbReprintDelNotes_Text"));
			
		//-------------------------
		// Register items to panel
		//-------------------------	
		mainPanel = new ABSGridBagPanel();
		((ABSGridBagPanel)mainPanel).addComponent(lblSelectedRoutes, 1, 1);
		((ABSGridBagPanel)mainPanel).addComponent(txtSelectedRoutes, 1, 2, 2, 1);		
		((ABSGridBagPanel)mainPanel).addComponent(lblOrigDeliveryDate, 2, 1);
		((ABSGridBagPanel)mainPanel).addComponent(dfOrigDeliveryDate,2, 2);
		((ABSGridBagPanel)mainPanel).addComponent(txtRedisplayOrigDeliveryDate,2, 3);
		((ABSGridBagPanel)mainPanel).addComponent(lblDeliveryDate, 3, 1);
		((ABSGridBagPanel)mainPanel).addComponent(dfDeliveryDate,3, 2);
		((ABSGridBagPanel)mainPanel).addComponent(txtRedisplayDeliveryDate,3, 3);
		((ABSGridBagPanel)mainPanel).addFilledComponent(titleActionsAndDocuments, 4, 1, 3, 1, 2);
		((ABSGridBagPanel)mainPanel).addComponent(lblAction, 5, 1);
		((ABSGridBagPanel)mainPanel).addComponent(btnGroupAction.getRBButton(GENERATE_AND_PRINT), 5, 2, 2, 1);
		((ABSGridBagPanel)mainPanel).addComponent(btnGroupAction.getRBButton(REPRINT), 6, 2, 2, 1);
		// The cancel action is offered only with settlement active; without it the button is
		// created but never placed.
		if(settlementActive)
			((ABSGridBagPanel)mainPanel).addComponent(btnGroupAction.getRBButton(CANCEL), 7, 2, 2, 1);
		((ABSGridBagPanel)mainPanel).addComponent(lblDocuments, 8, 1);
		((ABSGridBagPanel)mainPanel).addComponent(cbInvoices , 8, 2);
		((ABSGridBagPanel)mainPanel).addAnchoredComponent(lblSortDocumentsOn, 9, 2, GridBagConstraints.EAST);
		((ABSGridBagPanel)mainPanel).addComponent(btnGroupSortOn.getRBButton(1), 9, 3);
		((ABSGridBagPanel)mainPanel).addComponent(btnGroupSortOn.getRBButton(2), 10, 3);
		((ABSGridBagPanel)mainPanel).addComponent(cbPrintDelNotes, 11, 2);
		((ABSGridBagPanel)mainPanel).addAnchoredComponent(lblSortDelNotesOn, 12, 2, GridBagConstraints.EAST);
		((ABSGridBagPanel)mainPanel).addComponent(btnGroupDelNotesSortOn.getRBButton(1), 12, 3);
		((ABSGridBagPanel)mainPanel).addComponent(btnGroupDelNotesSortOn.getRBButton(2), 13, 3);
		((ABSGridBagPanel)mainPanel).addComponent(cbReprintDelNotes , 14, 3);
		((ABSGridBagPanel)mainPanel).addComponent(cbRouteSheet , 15, 2, 2, 1);
		// Optional checkboxes take consecutive rows from 16, so absent ones leave no gap; with
		// settlement, the soil module and POS active, soil tickets take row 16, export 17, garment
		// list 18 and appendices 19.
		int idx = 16;
		if(settlementActive)
			((ABSGridBagPanel)mainPanel).addComponent(cbSoilTickets , idx++, 2, 2, 1);
		
		if(moduleSOILCOUNTINTERFACEActive)
			((ABSGridBagPanel)mainPanel).addComponent(cbExportSoilTickets , idx++, 4, 2, 1);
		if(isPOS)
		{
			if(!settlementActive && !moduleSOILCOUNTINTERFACEActive)
				((ABSGridBagPanel)mainPanel).addComponent(cbGarmentControlList , idx++, 2, 2, 1);
			else
				((ABSGridBagPanel)mainPanel).addComponent(cbGarmentControlList , idx++, 2, 2, 1);
		}
			
		// Sets the AUS flag from the company short name so that the appendices default below can
		// use it; the constructor later overwrites it from the database code.
		isCustomerAUS = ProxyAppServer.getInstance().getCompanyShortName().equalsIgnoreCase("AUS");
		if(moduleCUSTOMERAUDITREPORTS || moduleDPCOSTSPECIFICATION)
		{
			((ABSGridBagPanel)mainPanel).addComponent(cbInvoiceAppendices , idx++, 2, 2, 1);
		}
		
		// Applies the AUS default now that isCustomerAUS has been set on the line above.
		if (isCustomerAUS && cbInvoiceAppendices != null) 
		{
			cbInvoiceAppendices.setSelected(false);
		}
	}
	
	/**
	 * Copies the current choices into a new MyThread and starts it, so the server work does not
	 * block the event thread; checkboxes that may not exist are read only when their module or
	 * customer flag is set, and false is passed otherwise.
	 */
	public boolean actionOk()
	{
	    try
	    {
	    	MyThread t = new MyThread(routes, btnGroupAction.getSelectedValue(), btnGroupSortOn.getSelectedValue(), cbInvoices.isSelected(), cbSoilTickets.isSelected(), cbRouteSheet.isSelected(),
			moduleSOILCOUNTINTERFACEActive ? cbExportSoilTickets.isSelected() : false, isPOS ? cbGarmentControlList.isSelected() : false, cbPrintDelNotes.isSelected(), btnGroupDelNotesSortOn.getSelectedValue(), cbReprintDelNotes.isSelected(), (moduleCUSTOMERAUDITREPORTS || moduleDPCOSTSPECIFICATION) ? cbInvoiceAppendices.isSelected() : false);
	    	t.start();
	    	return true;
	    }
	    catch(Exception ex)
	    {
	    	ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
	        // Reached when the MyThread constructor throws, for example while it builds its
	        // progress dialog; the error is logged only and false is returned.
	        return false;
	    }
	}
	
	
	
    private void doGenerate() throws Exception
    {
    }
	
	//this thread is opened if user presses OK
		//in this thread the billing hierarchy processes are called
		private class MyThread extends Thread implements WindowListener
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");			
		    private ArrayList routeControls;
		    private int action;
		    private int sortOn;
		    private boolean invoices;
		    private boolean soilTickets;
		    private boolean routeList;
		    private boolean exportSoilTickets;
		    private boolean GarmentControlList;
		    /**
		     * Filled by run for direct invoice generation and read by windowClosed, so only
		     * invoices from this run are printed there.
		     */
		    private ArrayList justGeneratedInvoices;
		    private boolean printDelNotes;
		    private int sortDelNotes;
		    private boolean reprintDelNotes;
		    private boolean directInvoiceAppendixesToPrint;
		    
		    MyThread(ArrayList routeControls, int action, int sortOn, boolean invoices, boolean soilTickets, boolean routeList, boolean exportSoilTickets, boolean GarmentControlList, boolean printDelNotes, int sortDelNotes, boolean reprintDelNotes, boolean directInvoiceAppendixesToPrint) throws RemoteException
		    {								
		    	// The progress dialog is built on the caller's thread before start; only the
		    	// generate dialog gets this thread as window listener, so closing the cancel
		    	// dialog triggers no printing.
		    	if(action == GENERATE_AND_PRINT)
		    	{
		    		progressDlg = new JGenerationProgress(res.getString("Generate_Delivery"), false, true, true);
		    		
		    		progressDlg.setSize(600, 300);
		    		progressDlg.setVisible(true);
		    		progressDlg.addWindowListener(this);
		    		
		    		if(processListener != null) {
		    			progressDlg.addABSProcessListener(processListener);
		    		}
		    	}
		    	else if(action == CANCEL)
		    	{
		    		progressDlg = new JGenerationProgress(res.getString("Cancel_invoices"), false, true, true);
		    		
		    		progressDlg.setSize(600, 300);
		    		progressDlg.setVisible(true);
		    		
		    		if(processListener != null) {
		    			progressDlg.addABSProcessListener(processListener);
		    		}
		    	}
				// Resets the outer printed flag at the start of every run.
				printed = false;
		    		    	
		        this.routeControls = routeControls;
		        this.action = action;
		        this.sortOn = sortOn;
		        this.invoices = invoices;
		        this.soilTickets = soilTickets;
		        this.routeList = routeList ;
		        this.exportSoilTickets = exportSoilTickets ;
		        this.GarmentControlList = GarmentControlList;
		        this.printDelNotes = printDelNotes;
		        this.sortDelNotes = sortDelNotes;
		        this.reprintDelNotes = reprintDelNotes;
		        this.directInvoiceAppendixesToPrint = directInvoiceAppendixesToPrint;
		        
		        if((action == GENERATE_AND_PRINT || action == CANCEL) && progressDlg != null)
		        {
		        	// The callback object, keyed by this thread's hash code, is what run passes to
		        	// the server calls; CallbackThread ties it to the progress dialog shown above.
		        	CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
		        	progressDlg.setCallbackObject(callbackObj);
		        	CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			        callbackThread.start();
		        }
		    }
		    
			@Override
			public void windowClosed(WindowEvent e)
			{
				// Runs after the generation progress dialog closes; sorts again by driving date
				// and route number before printing the selected documents in that order.
				Collections.sort(routeControls, new MyRouteControlComparator());
				
				// Without settlement, invoices print only if generation returned some; with
				// settlement they print whenever the invoices box is checked, and the isReprint
				// argument is false because this listener is only on the generate dialog.
				if((settlementActive == false && invoices && justGeneratedInvoices != null && justGeneratedInvoices.size() > 0) || (settlementActive == true && invoices))
	        		doPrintInvoices(routeControls, sortOn == 1, justGeneratedInvoices, directInvoiceAppendixesToPrint, action == REPRINT);
	    		// Soil tickets print only when settlement is active; the route list, export and
	    		// garment list follow in fixed order.
	    		if(soilTickets && settlementActive)
	        		doPrintSoilTickets(thisDialog, routeControls, sortOn == 1);        
	        	if(routeList)
	        		doPrintRouteList(routeControls, sortOn == 1);
	        	if(exportSoilTickets && settlementActive && action == REPRINT)
	        		doExportSoilTickets(routeControls, sortOn == 1);
	        	if(GarmentControlList)
	        		doPrintGarmentControlList(routeControls);
			}

			@Override
			public void windowOpened(WindowEvent arg0) {}

			@Override
			public void windowClosing(WindowEvent arg0) {}

			@Override
			public void windowIconified(WindowEvent arg0) {}

			@Override
			public void windowDeiconified(WindowEvent arg0) {}

			@Override
			public void windowActivated(WindowEvent arg0) {}

			@Override
			public void windowDeactivated(WindowEvent arg0) {}
		    public void run()
		    {	    	
		        try
		        {
		        	// Sorts in place; when started from actionOk this is the same list object as
		        	// the outer routes field, so routes is sorted too.
		        	Collections.sort(routeControls, new MyRouteControlComparator());
		        	if(action == GENERATE_AND_PRINT)
		            {
		        		// Removes not-visited stops before generation, and that method waits for
		        		// the removal thread, so the server sees the reduced stop list.
		        		deleteNotVisitedStop(routes);
		            	if(settlementActive)
		            	{
		            		// With settlement, the server generates invoices and the chosen
		            		// documents itself and returns nothing to keep.
		            		ProxyAppServer.getInstance().getBillingMgr().generateRCInvoices(progressDlg.getCallbackObject(), action, routeControls, invoices, soilTickets, routeList, exportSoilTickets, ABSSettings.getCurrentOpenedForm());
		            	}
		            	else
		            	{
		            		// Without settlement, direct invoices are generated and kept for
		            		// windowClosed to print.
		            		justGeneratedInvoices = ProxyAppServer.getInstance().getBillingMgr().generateDirectEUInvoices(progressDlg.getCallbackObject(), ABSSettings.getCurrentBusinessUnit(), routeControls, action, routeList, ABSSettings.getCurrentOpenedForm());
		            	} 
		            	
		            	// Delivery notes print here, in the worker thread, right after generation
		            	// and before the progress dialog closes.
		            	if(printDelNotes)
		            		doPrintDeliveryNotes(routes, reprintDelNotes, sortDelNotes == 1);
		            }
		    		else if(action == CANCEL)
		    		{
		    			// Only the routes collected by checkConditionsForCancel are cancelled; a
		    			// positive count of manual invoices produces an information message.
		    			int countManualInvoices = ProxyAppServer.getInstance().getBillingMgr().cancelGeneratedInvoices(progressDlg.getCallbackObject(), cancelRoutes, ABSSettings.getCurrentOpenedForm());
		    			if(countManualInvoices > 0)
		    			{
		    				String msg = res.getString("msgManualInvoicesFound");
		    				JOptionPane.showMessageDialog(MainFrame.getInstance(), msg,"", JOptionPane.INFORMATION_MESSAGE);
		    			}
		    			
		    		}
		    		else
		    		{
		                // Reprint runs all printing inline with no progress dialog; passing null
		                // makes doPrintInvoices fetch the invoices itself.
		                if(invoices) doPrintInvoices(routeControls, sortOn == 1, null, directInvoiceAppendixesToPrint, action == REPRINT);	                
		                if(soilTickets && settlementActive) doPrintSoilTickets(thisDialog, routes, sortOn == 1);	                
		                if(routeList) doPrintRouteList(routeControls, sortOn == 1);
		                if(exportSoilTickets && settlementActive) doExportSoilTickets(routeControls, sortOn == 1);
		                if(GarmentControlList) doPrintGarmentControlList(routeControls);
		                if(printDelNotes) doPrintDeliveryNotes(routes, reprintDelNotes, sortDelNotes == 1);
		    		}
		        }
		        catch(ProcessCancelledException e)
		        {
		        }
		        catch(Exception ex)
		        {
		        	ex.printStackTrace();
		        	// progressDlg is null for the reprint action, so it is disposed only when present.
		        	if(progressDlg != null)
		        		progressDlg.dispose();
		            // Generate failures get the Cannot_generate message; cancel and reprint
		            // failures get Cannot_cancel.
		            ExceptionHandler.handleWithDialog(ex, action == GENERATE_AND_PRINT? res.getString("Cannot_generate") : res.getString("Cannot_cancel"));
		        }
		        catch(Throwable thr)
		        {
		        	thr.printStackTrace();
		        	if(progressDlg != null)
		        		progressDlg.dispose();
		            ExceptionHandler.handleWithDialog(thr, action == GENERATE_AND_PRINT? res.getString("Cannot_generate") : res.getString("Cannot_cancel"));
		        }
		        
		    }
			
			private void deleteNotVisitedStop(ArrayList routes)
			{
				int deleteNotVisitedStops = 0;
				try {
					// If the setting cannot be read, the value stays 0 and no stops are removed.
					deleteNotVisitedStops = ProxyAppServer.getInstance().getIntegerSettingValue("DELETENOTVISITEDSTOPS");
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				
				try {
					// Only setting value 3 triggers removal; for every route the matching stops
					// are collected into one list first.
					if (deleteNotVisitedStops == 3) {
						ArrayList allStops = new ArrayList();

						Iterator it = routes.iterator();
						while (it.hasNext()) {
							RouteControl rc = (RouteControl) it.next();
							SelectionCriteria sc = new SelectionCriteria();
							sc.addCondition("routeControl", 1, Long.valueOf(rc.getID()), 9);
							sc.addCondition("routeStopType", 2, Integer.valueOf(1), 9);
							ArrayList stops = ProxyAppServer.getInstance().getBillingMgr().getAllStops(sc, true, rc.getID(), false);
							allStops.addAll(stops);
						}
						
						ThreadRemoveNotVisitedStops thread = new ThreadRemoveNotVisitedStops(allStops);
						thread.start();
						// join makes this thread wait for the removal to finish before generation
						// continues.
						thread.join();
						
					}

				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}

		}
		
		/**
		 * Prints invoices with no progress dialog and a null callback, then shows a completion
		 * message; it is a daemon thread, so it does not keep the program alive.
		 */
		private class MyPrintThread extends Thread
		{
		    private ArrayList myIDList;
		    private boolean sortOrder;
		    
		    MyPrintThread(ArrayList myIDList, boolean sortOrder) throws java.rmi.RemoteException
		    {
		        setDaemon(true);
		        this.myIDList = myIDList;
		        this.sortOrder = sortOrder;
		    }
		    
		    public void run()
		    {
		        try
		        {
		        	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		        	ProxyAppServer.getInstance().getBillingMgr().printInvoices(null, myIDList, sortOrder, false, ABSSettings.getCurrentOpenedForm());		        	
		        	// The list passed in is emptied after printing, so the caller's list object is
		        	// cleared as well.
		        	myIDList.clear();
		        	String msg = res.getString("msgDirectInvoicePrintJob");
		        	
		        	JOptionPane.showMessageDialog(MainFrame.getInstance(), msg,"", JOptionPane.INFORMATION_MESSAGE);
		        }
		        catch(Exception e)
		        {
		        	ExceptionHandler.handleWithDialog(e, res.getString("msgDirectInvoicePrintErr"));
		        }
		    }
		}
		
		/**
		 * Static, so it uses the static progressDlg4 rather than an outer instance field; the
		 * dialog is shown from the constructor, before start.
		 */
		private static class MyPrintSoilTicketsThread extends Thread implements ABSProcessListener
		{
		    private ArrayList myIDList;		    
		    private long languageID;
		    
		    
		    MyPrintSoilTicketsThread(ArrayList myIDList, long languageID) throws java.rmi.RemoteException
		    {
		        this.myIDList = myIDList;
		        this.languageID = languageID;
		        progressDlg4 = new JGenerationProgress("Printing Soil Tickets", false, true, true);
				
		        progressDlg4.setSize(600, 300);
		        progressDlg4.setVisible(true);
		        progressDlg4.addABSProcessListener(this);
				
		        CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
		        progressDlg4.setCallbackObject(callbackObj);
		        CallbackThread callbackThread = new CallbackThread(progressDlg4, callbackObj);
		        callbackThread.start();	
		    }
		    
		    public void run()
		    {
		        try
		        {
		        	ProxyAppServer.getInstance().getBillingMgr().printSoilTicket(progressDlg4.getCallbackObject(), myIDList, languageID, ABSSettings.getCurrentOpenedForm());
		        	myIDList.clear();
		        }
		        catch(ProcessCancelledException pce)
		        {
		        	try{
		        		progressDlg4.endProcess();
		        	}
		        	catch(Exception pe){
		        		progressDlg4.dispose();
		        	}
		        }
		        catch(Exception ex)
		        {		        	
		        	// Any other failure closes the dialog and shows an error with a fixed English
		        	// message.
		        	progressDlg4.dispose();
		        	ExceptionHandler.handleWithDialog(ex, "Printing of Soil Tickets has been made with errors!" );
		        }
		    }

			@Override
			public void processFinished() {				
				
			}

			@Override
			public void processStarted() {
				
			}
		}
		
		/**
		 * Invoice printing for the ASCII path with its own progress dialog; the invoice list is
		 * cleared after a successful print.
		 */
		private class MyPrintInvoicesThread extends Thread implements ABSProcessListener
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");			
		    private ArrayList myIDList;
		    private boolean sortOrder;
		    
		    
		    MyPrintInvoicesThread(ArrayList myIDList, boolean sortOrder) throws java.rmi.RemoteException
		    {
		    	this.myIDList = myIDList;
		    	this.sortOrder = sortOrder;
				
		    	progressDlg1 = new JGenerationProgress("Printing Invoices", false, true, true);
				
		    	progressDlg1.setSize(600, 300);
		    	progressDlg1.setVisible(true);
		    	progressDlg1.addABSProcessListener(this);
				
		    	CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
		    	progressDlg1.setCallbackObject(callbackObj);
		    	CallbackThread callbackThread = new CallbackThread(progressDlg1, callbackObj);
		    	callbackThread.start();
		    }
		    
		    public void run()
		    {
		        try
		        {
		        	
		        	ProxyAppServer.getInstance().getBillingMgr().printInvoices(progressDlg1.getCallbackObject(), myIDList, sortOrder, false, ABSSettings.getCurrentOpenedForm());		        	
		        	myIDList.clear();
		        }
		        
		        catch(ProcessCancelledException pce)
		        {
		        	try{
		        		progressDlg1.endProcess();
		        	}
		        	catch(Exception pe){
		        		progressDlg1.dispose();
		        	}
		        }
		        catch(Exception ex)
		        {
		        	progressDlg1.dispose();
		        	ExceptionHandler.handleWithDialog(ex, res.getString("msgDirectInvoicePrintErr"));
		        }
		    }

			@Override
			public void processFinished() {								
			}

			@Override
			public void processStarted() {
				
			}
		}

		 /**
		  * Daemon wrapper that runs printBagTagsWithinThread off the calling thread.
		  */
		 private static class MyBagTagsRptPrintThread extends Thread
			{
			    private ArrayList routecontrols;			    
			    
			    MyBagTagsRptPrintThread(ArrayList routecontrols) throws java.rmi.RemoteException
			    {			        
			        this.routecontrols = routecontrols;
			        setDaemon(true);
			    }			    
			    public void run()
			    {
			        printBagTagsWithinThread(routecontrols);
			    }
			}
		 
		 /**
		  * Prints the bag tags report for the given route controls on the calling thread; it does
		  * nothing unless the database code matches AMM.
		  */
		 private static void printBagTagsWithinThread(ArrayList routecontrols)
		 {
			 boolean isCustomerAMM = false;
				
				try
				{
					// If the database code cannot be read, the flag stays false and the method
					// returns without printing.
					isCustomerAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
				}
				catch (Exception e)
				{
					ExceptionHandler.handleWithLogOnly(e, "");
				}
				
				if(!isCustomerAMM)
					return;
				
				try {
					// An empty or null list prints nothing.
					if(routecontrols == null || routecontrols.size() == 0) return;
					ReportParam rp = null;
		        	ArrayList parameters = new ArrayList();		        	
		        	
			    	Iterator it = routecontrols.iterator();
			    	while(it.hasNext())
			    	{
			    		RouteControl rc = (RouteControl)it.next();
			    		rp = new ReportParam(rc.getID());
			    		parameters.add(rp);
			    	}					
					
					ReportEngineNew ren = new ReportEngineNew("Bagtags.rpt");
					Language language = null;
				    
				    // When the user's language translates descriptions, it is used; otherwise the
				    // plant's language is used.
				    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				    {	
				    	language = ABSSettings.getCurrentLanguage();
				    }
				    else
				    {
				    	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
				    }
				    
					// Reloaded by ID from the server so its code is available for the report
					// parameter.
					language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
					
					ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
					
					// Stores one parameter row per route control ID on the server and returns a
					// run ID, which the report uses to read those rows.
					long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
					
					Workstation ws = ABSSettings.getWorkstationSettings();					
					// Prints with the number of copies the report itself specifies.
					PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, null, true, ren.getNoOfCopies(), ws);
					
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
		 }
		
		/**
		 * Route settlement printing for the ASCII path, with the same progress and cancel handling
		 * as the other print threads.
		 */
		private class MyPrintRouteListThread extends Thread implements ABSProcessListener
		{
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");	
		    private ArrayList myIDList;
		    private boolean sortOrder;
		    
		    
		    MyPrintRouteListThread(ArrayList myIDList, boolean sortOrder) throws java.rmi.RemoteException
		    {
		    	this.myIDList = myIDList;
		    	this.sortOrder = sortOrder;
				
		    	progressDlg5 = new JGenerationProgress("Printing Route Settlements", false, true, true);
				
		    	progressDlg5.setSize(600, 300);
		    	progressDlg5.setVisible(true);
		    	progressDlg5.addABSProcessListener(this);
				
		    	CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
		    	progressDlg5.setCallbackObject(callbackObj);
		    	CallbackThread callbackThread = new CallbackThread(progressDlg5, callbackObj);
		    	callbackThread.start();
		    }
		    
		    public void run()
		    {
		        try
		        {
		        	
		        	ProxyAppServer.getInstance().getBillingMgr().printRouteSettlement(progressDlg5.getCallbackObject(), myIDList, sortOrder, ABSSettings.getCurrentOpenedForm());		        	
		        	myIDList.clear();
		        }
		        
		        catch(ProcessCancelledException pce)
		        {
		        	try{
		        		progressDlg5.endProcess();
		        	}
		        	catch(Exception pe){
		        		progressDlg5.dispose();
		        	}
		        }
		        catch(Exception ex)
		        {
		        	progressDlg5.dispose();
		        	ExceptionHandler.handleWithDialog(ex, res.getString("msgDirectInvoicePrintErr"));
		        }
		    }

			@Override
			public void processFinished() {				
				
			}

			@Override
			public void processStarted() {
				
			}
		}
		
		/**
		 * Without settlement, splits the invoices into periodical and direct groups and prints
		 * each its own way; with settlement, hands off to doPrintInvoicesUS.
		 */
		private void doPrintInvoices(ArrayList routeControls, boolean asc, ArrayList justGeneratedInvoices, boolean directInvoiceAppendixesToPrint, boolean isReprint)
	    {
			if(settlementActive == false)
			{
				try
				{
					if(justGeneratedInvoices == null) {
						// A null list, as in reprint, is loaded from the server for the route
						// controls in the requested order.
						justGeneratedInvoices = ProxyAppServer.getInstance().getBillingMgr().getInvoicesToPrintForRouteControls(routeControls, asc);
					}
					if(justGeneratedInvoices == null || justGeneratedInvoices.size() == 0)
					{
						JOptionPane.showMessageDialog(this, res.getString("There_are_no_Invoices"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
						return;
					}
						
					// Re-sorts by stop number so both groups keep the order that was asked for;
					// invoices without a stop come last.
					Collections.sort(justGeneratedInvoices, new MyInvoicesComparator(asc));
					
					Iterator it = justGeneratedInvoices.iterator();										
					ArrayList periodicalInvoices = new ArrayList();
					ArrayList directInvoices = new ArrayList();
					while(it.hasNext()) 
					{
						InvoiceHeader ih = (InvoiceHeader)it.next();
						// Invoices whose frequency ID is 5 go to the periodical group; all others,
						// including those with no frequency, go to the direct group.
						if(ih.getInvoiceFrequency() != null && ih.getInvoiceFrequency().getID() == 5L)
							periodicalInvoices.add(ih);
						else
							directInvoices.add(ih);
					}
					
					if(periodicalInvoices.size() > 0)
					{
						AbstractPrintBatch batch = null;
						boolean exportToPDF = false;
						long invNr = -1;
						long debtorNr = -1;					
						boolean sendInvoiceByEmail = false;
						boolean sendInvoiceByFax = false;
						boolean skipInvoice = false;
						
						String pdfExportPath = null;
						boolean useExportToCSV = false;
						long csvExportSessionNo = -1;
						try {
							
							Object pdfExportPathObject = ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
							pdfExportPath = (String)pdfExportPathObject;
						} catch (Exception e) {
							ExceptionHandler.handle(e);
							// Without the PDF export path the method returns, which also skips the
							// direct invoices handled further down.
							return;
						}
						
						try {
							useExportToCSV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTTOCSV");
						} catch (Exception e) {
							ExceptionHandler.handle(e);
						}
						
						// The CSV session number stays -1 when the EXPORTTOCSV module is absent or
						// cannot be read.
						if(useExportToCSV) {
							try {
								csvExportSessionNo = ProxyAppServer.getInstance().getBillingMgr().getCsvExportSessionNo();
							}catch(Exception ex) {
								ExceptionHandler.handle(ex);
							}
						}
						
						exportToPDF = false;
						int copies = 1;	
				    	Customer cust = null;
				    	ArrayList appendixes = null;
			 
						Iterator iterator = periodicalInvoices.iterator();
						InvoiceHeader iheader = null;
						String languageCode=null;
						
						while(iterator.hasNext())
						{
							InvoiceHeader currentInvoice = (InvoiceHeader)iterator.next();						
							// Loads the export view of each invoice for current debtor billing
							// settings.
							iheader = (InvoiceHeader)ProxyAppServer.getInstance().getBillingMgr().getInvoiceInfoForExport(new InvoiceHeader(currentInvoice.getID()));
							
							exportToPDF = (iheader.getDebtor().getCustomerBillingInfo().isSendInvoiceByEmail() || iheader.getDebtor().getCustomerBillingInfo().isSendInvoiceByFax());						
							sendInvoiceByEmail = iheader.getDebtor().getCustomerBillingInfo().isSendInvoiceByEmail();
							sendInvoiceByFax = iheader.getDebtor().getCustomerBillingInfo().isSendInvoiceByFax();
							currentInvoice.setDebtor(iheader.getDebtor());							
							// && binds tighter than ||, so the invoice is skipped when
							// print-invoice is 0 or 2, or when a pay-by customer exists whose type
							// is 1; for print-invoice 1 and a pay-by customer of type 1,
							// skipInvoice is true.
							skipInvoice = (currentInvoice.getDebtor().getCustomerBillingInfo().getPrintInvoice() == 0 ) || (currentInvoice.getDebtor().getCustomerBillingInfo().getPrintInvoice() == 2) || (currentInvoice.getDebtor().getCustomerBillingInfo().getPayByCustomer() != null) && (currentInvoice.getDebtor().getCustomerBillingInfo().getPayByCustomer().getCustomerBillingInfo().getPayByCustomerType() == 1);
							
							cust = (Customer)ProxyAppServer.getInstance().getBillingMgr().getCustomerInfoForPrint(new InvoiceHeader(iheader.getID()));
							
							// Reset for every invoice; a customer with 0 or negative copies prints
							// 1, and a customer without a language leaves the code null.
							copies = 1;
							languageCode = null;
							if(cust != null)
							{
								copies = cust.getInvoiceCopies();
								if( copies <= 0)
									copies = 1;
								
								if (cust.getLanguage() != null)
								{	
									languageCode = cust.getLanguage().getCode();										
								}
							}
							
							invNr = iheader.getInvoiceNumber();
							debtorNr = iheader.getDebtor().getNumber();
							
							ReportEngineNew ren = new ReportEngineNew(null);
							ren.setDialogCode(getDialogName());
							
							ren.setPrintBatch(batch);
							
							// Only invoices with a non-zero prebilled amount are printed, with
							// their appendices; print mode 3 is used when skipInvoice is true, 2
							// otherwise.
							if(currentInvoice.getPreBilledAmount() != 0)
							{
								appendixes = ProxyAppServer.getInstance().getBillingMgr().getAppendixesToPrintForInvoice(currentInvoice.getID(), false, false);
								new PrintInvoiceReportNew("RouteStatusControl", skipInvoice ? 3 : 2).printInvoiceRpt(ren, currentInvoice, languageCode, asc, copies, exportToPDF, invNr, debtorNr, pdfExportPath, appendixes, false, false, isReprint, true, csvExportSessionNo, false);							
							}
							
							if(exportToPDF)
							{
								// An invoice sent by email or fax with nothing to pay has both
								// statuses set to 0 and moves on; otherwise only the chosen
								// channels are set to 1.
								if(currentInvoice.getPayThisAmount()==0)
								{
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", iheader.getID(), 0, 4); 
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", iheader.getID(), 0, 4); 
									continue;
								}
								if (sendInvoiceByEmail)	
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", iheader.getID(), 1, 4); 
					
								if (sendInvoiceByFax)
									ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "FAXSTATUS", iheader.getID(), 1, 4); 																					
							}
						}
					}
					
					if(directInvoices.size() > 0)
					{
						// Direct invoices are passed on already sorted, so doPrintInvoicesEU does
						// not fetch them again.
						doPrintInvoicesEU(routeControls, asc, directInvoices);
					}
					
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
			else
			{
				doPrintInvoicesUS(routeControls, asc, directInvoiceAppendixesToPrint);
			}
	    }
		
		private void doPrintInvoicesUS(ArrayList routeControls, boolean asc, boolean directInvoiceAppendixesToPrint)
		{
			boolean exportToASCII = false;
			
			try {
	    		// If ASCIIPRINTDIRECTINVOICE cannot be read, report printing is used.
	    		exportToASCII = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTDIRECTINVOICE");
	    	}catch(Exception ex) {
	    		exportToASCII = false;
	    		ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
	    	}
			
	    	try
			{
				ArrayList invoices = ProxyAppServer.getInstance().getBillingMgr().getInvoiceNumbersForRouteControls(routeControls);
							
				if(invoices == null || invoices.size() == 0)
				{
					JOptionPane.showMessageDialog(this, res.getString("There_are_no_Invoices"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				if(exportToASCII)
				{
					// On the ASCII path, printing runs in a thread with a progress dialog, and the
					// list is cleared there after printing.
					new MyPrintInvoicesThread(invoices, asc).start();
				}
				else
				{
					Language language = null;
					
				    if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				    {	
				    	language = ABSSettings.getCurrentLanguage();
				    }
				    else
				    {
				    	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
				    }
				    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			        
			        ReportEngineNew ren = new ReportEngineNew(null);
			        // Prints the direct invoice report, passing both module flags and the user's
			        // appendices choice.
			        new PrintInvoiceReportNew(getDialogName(), true).printDirectInvoiceRptImprov(ren, invoices, language.getCode(), asc, true, true, moduleCUSTOMERAUDITREPORTS, directInvoiceAppendixesToPrint, false, moduleDPCOSTSPECIFICATION);
				}
				
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
		
		private void doPrintInvoicesEU(ArrayList routeControls, boolean asc, ArrayList justGeneratedInvoices)
		{
		    
			String pdfExportPath = null;
			try {
				
				// Without the PDF export path nothing is printed.
				Object pdfExportPathObject = ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
				pdfExportPath = (String)pdfExportPathObject;
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return;
			}
			
			try
			{
				ArrayList invoices = justGeneratedInvoices;
				if(justGeneratedInvoices == null) {
					invoices = ProxyAppServer.getInstance().getBillingMgr().getInvoicesToPrintForRouteControls(routeControls, asc);
				}
				
				if(invoices == null || invoices.size() == 0)
				{
					JOptionPane.showMessageDialog(this, res.getString("There_are_no_Invoices"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				
				// Sorted by stop number in the requested direction; invoices without a stop come
				// last.
				Collections.sort(invoices, new MyInvoicesComparator(asc));
				
				Iterator it = invoices.iterator();				
				InvoiceHeader ih = null;				
				boolean sendDirectInvoiceByEmail;
				ReportEngineNew ren = null;
				
				while(it.hasNext())
				{
					ih = (InvoiceHeader)it.next();
					// Reloaded with appendices and debtor billing info so the sending choice below
					// uses current data.
					ih = ProxyAppServer.getInstance().getBillingMgr().getInvoiceInfoAppendixForExport(new InvoiceHeader(ih.getID()));
					sendDirectInvoiceByEmail = false;
					
					// An invoice goes by email only when its send-by value is above 0 and its
					// direct-email flag is set; otherwise it is printed.
					if(ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() > 0)
					{
						sendDirectInvoiceByEmail = ih.getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByEmail();								
					}					
					ren = new ReportEngineNew(null);
					if(sendDirectInvoiceByEmail)
					{
						new PrintInvoiceReportNew(getDialogName(), false).printDirectInvoiceEURptWithAppendixes(ren, true, ih, asc, ih.getAllAppendixes(), -1, pdfExportPath);
						// Marks the invoice's email status as 1 after the email version has been
						// produced.
						ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), 1, 4); 						
					}
					else
					{
						new PrintInvoiceReportNew(getDialogName(), false).printDirectInvoiceEURptWithAppendixes(ren, ih, asc, ih.getAllAppendixes(), -1);					
					}					
				}

			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
	    
		}
				
		/**
		 * Static, so it needs no dialog instance; message boxes use parentDialogorFrame, and a
		 * parent that is neither a JDialog nor a Frame gets no message at all.
		 */
		public static void doPrintSoilTickets(Object parentDialogorFrame, ArrayList routeControls, boolean asc)
		{
			boolean exportToASCII = false;
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
			
			try {
	    		exportToASCII = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTSOILTICKET");
	    	}catch(Exception ex) {
	    		exportToASCII = false;
	    		ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
	    	}
					
			boolean printPickUpSlips = false;
			boolean isUNI = false;
			int soilTicketCopySystemSetting = 0;
			try {
				printPickUpSlips = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName());
				isUNI = CustomerCode.UNI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getConfigurationMgr().getCompanyShortName());
				// SOILTICKETCOPY decides below whether copies follow bag tag numbers; on any read
				// failure the setting is 0 and bag tags are not used.
				soilTicketCopySystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SOILTICKETCOPY");
			} catch (Exception e) {
				printPickUpSlips = false;
				soilTicketCopySystemSetting = 0;
				ExceptionHandler.handleWithLogOnly(e, res.getString("Error"));
			}		    
			
			if(isUNI) {
				try {
					// For UNI, bag tags are printed in their own thread; a RemoteException from
					// its constructor is ignored.
					new BagTagsUnitextThread(routeControls).start();
				} catch (RemoteException e) { }
			}
			
	    	// For UNI, the report path is used even when ASCII printing is set.
	    	if(exportToASCII && !isUNI)
	    	{
	    		try
				{
	    			ArrayList soilTickets = ProxyAppServer.getInstance().getBillingMgr().getSoilTicketIDsForRouteControls(routeControls);
					
					if(soilTickets == null || soilTickets.size() == 0)
					{
						if(parentDialogorFrame instanceof JDialog)
							JOptionPane.showMessageDialog((JDialog)parentDialogorFrame, res.getString("There_are_no_Soil"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
						else if(parentDialogorFrame instanceof Frame)
							JOptionPane.showMessageDialog((Frame)parentDialogorFrame, res.getString("There_are_no_Soil"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
						return;
					}
					Language language = null;
					
					if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				    {	
				    	language = ABSSettings.getCurrentLanguage();
				    }
				    else
				    {
				    	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
				    }
				    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
					
					// ASCII printing runs in a thread with its own progress dialog, in the
					// language chosen above.
					new MyPrintSoilTicketsThread(soilTickets, language.getID()).start();
					
				}
				catch(Exception e)
				{
					ExceptionHandler.handleWithLogOnly(e, "Printing of Soil Tickets has been made with errors!");					
				}
	    		// bag tags are printed only for AMM
	    		try {
	    			// Bag tags follow the soil tickets on both paths, but printBagTagsWithinThread
	    			// prints only for AMM.
	    			printBagTagsWithinThread(routeControls);
	    		} catch(Exception ex) {
	    			ExceptionHandler.handleWithDialog(ex, "Printing of BagTags has been made with errors!");
	    		}
	    	}
	    	else
	    	{
	    		ReportEngineNew ren = new ReportEngineNew("SoilTicket.rpt");
				try
				{	
				    ArrayList soilTickets = ProxyAppServer.getInstance().getBillingMgr().getSoilTicketsForRouteControls(routeControls);
	
				    if(soilTickets == null || soilTickets.size() == 0)
				    {
				        if(parentDialogorFrame instanceof JDialog)
							JOptionPane.showMessageDialog((JDialog)parentDialogorFrame, res.getString("There_are_no_Soil"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
						else if(parentDialogorFrame instanceof Frame)
							JOptionPane.showMessageDialog((Frame)parentDialogorFrame, res.getString("There_are_no_Soil"),  res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
				        return;
				    }
	
					ArrayList parameters = new ArrayList();
					ReportParam rp = null;
					ArrayList soilBagTagNumbers = null;
					
					Iterator it = soilTickets.iterator();
	                while(it.hasNext())
	                {
	                    SoilTicket st = (SoilTicket)it.next();
	                    
	                    // With setting 1, each ticket gets one parameter row per bag tag number,
	                    // numbered from 1; otherwise soilBagTagNumbers stays null and the copy
	                    // count is used.
	                    if(soilTicketCopySystemSetting == 1)
	                    	soilBagTagNumbers = ProxyAppServer.getInstance().getBillingMgr().getSoilBagTagNumbersForSoilTicket(st.getID());
	                    
	                    if(soilBagTagNumbers != null && soilBagTagNumbers.size() > 0)
	                    {
	                    	Iterator itSbt = soilBagTagNumbers.iterator();
	                    	int i = 1;
	                    	while(itSbt.hasNext())
	                		{
	                    		long soilBagTagNumber = ((Long)itSbt.next()).longValue();
	                    		// For ticket 1234 with bag tags 501 and 502, the rows are (1234,
	                    		// 1, 501) and (1234, 2, 502).
	                    		rp = new ReportParam(st.getSoilTicketNumber(), i);
			                    rp.setNumber2Value(soilBagTagNumber);
	                    		parameters.add(rp);
	                    		i++;
	                    	}                		
	                    }
	                    else
	                    {
		                    Long stNo = st.getSoilTicketNumber();
							int noOfSoilTickets = st.getNoSoilTicketsFromRS();
							// For ticket 1234 with 3 tickets from the route settlement, the rows
							// are (1234, 1), (1234, 2) and (1234, 3).
							for(int k = 1; k <= noOfSoilTickets; k++) {
								rp = new ReportParam(stNo.longValue(), k);
								parameters.add(rp);
							}
							
							// A count of 0 still adds one row, numbered 0, so the ticket is not
							// left out of the report.
							if (noOfSoilTickets == 0) {
								rp = new ReportParam(stNo.longValue(), noOfSoilTickets);
								parameters.add(rp);
							}
	                    }
	                }
					long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
	
					Language language = null;
					if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				    {	
				    	language = ABSSettings.getCurrentLanguage();
				    }
				    else
				    {
				    	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
				    }
	
				    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	
				    
				    ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
	
					// Prints directly when the workstation has a print configuration for this form
					// and report; otherwise the report opens in a print preview.
					if(PrintingEngineManager.getInstance().hasPrintConfiguration("RouteStatusControl", "SoilTicket.rpt", ABSSettings.getWorkstationSettings()) != null) {
						PrintingEngineManager.getInstance().doPrintConfigured(ren,  ren.getReportFileName(), 0, "RouteStatusControl", true, 0, ABSSettings.getWorkstationSettings());
					}
					else  {
						PrintingEngineManager.getInstance().printPreview(ren);
					}
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
				}
				// bag tags are printed only for AMM
	    		try {
	    			printBagTagsWithinThread(routeControls);
	    		} catch(Exception ex) {
	    			ExceptionHandler.handleWithDialog(ex, "Printing of BagTags has been made with errors!");
	    		}
	    	}
		}
		
		public static void doPrintGarmentControlList(ArrayList routeControls)
		{		    
	    	ReportEngineNew ren = null;	    	
		    try
	        {		    	
		    	ren = new ReportEngineNew("GarmentControlList.rpt");
	        	ArrayList parameters = new ArrayList();
	        	ReportParam rp = null;
	            
	        	// An empty route list prints nothing.
	        	boolean atLeastOne = false;
	        	Iterator it = routeControls.iterator();
	            while(it.hasNext())
	            {
	                RouteControl rc = (RouteControl)it.next();
	                rp = new ReportParam(rc.getID());
	                parameters.add(rp);
	                atLeastOne = true;                                                            
	            }
	            
	            if(atLeastOne)
	            {
		            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		                    
		            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		                                    
					Language language = null;				    
					if(ABSSettings.getCurrentLanguage().isTranslateDescription())
					{	
						language = ABSSettings.getCurrentLanguage();
					}
					else
					{
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
					}
				
					language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
					
					ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		
					
					// Always shown as a print preview, with one parameter row per route control.
					PrintingEngineManager.getInstance().printPreview(ren);
	            }	            
	        }
	        catch(Exception e)
	        {
	            ExceptionHandler.handle(e);
	        }
		}
		
		private void doPrintRouteList(ArrayList routeControls, boolean asc) {
			// With settlement, only the route settlement is printed; without it, the route list is
			// printed and every route control is then flagged and saved.
			if(settlementActive)
	    		doPrintRouteListUS(routeControls, asc);
	    	else {
	    		doPrintRouteListEU(routeControls);
    		    Iterator it = routeControls.iterator();
    		    while(it.hasNext()) 
    		    {
    		        RouteControl rc = (RouteControl)it.next();
    		        rc.setRouteListPrinted(true);
					
    		        try {
    		            // Saved without a timestamp check; a failure for one route is reported and
    		            // the loop goes on with the next.
    		            ProxyAppServer.getInstance().getBillingMgr().updateRouteControlNoTimeStampCheck(rc);
    		        }
    		        catch(Exception e) {
    		            ExceptionHandler.handle(e);
    		        }
    		    }
	    	}
	    		
		}
		
		private void doPrintRouteListEU(ArrayList routeControls) {

	        try
	        {
	        	String compName = ProxyAppServer.getInstance().getCompanyShortName();
	        	boolean isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(compName);
	        	boolean isNAF = CustomerCode.NAF.getCode().equalsIgnoreCase(compName);
	        	
	        	String plantCode = ABSSettings.getCurrentBusinessUnit().getPlant().getCode();
	        	
	        	boolean isEDE_BNL = false;
	        	// Plant code 161 under BNL uses the alternate EDE report file.
	        	if(plantCode.equals("161") && isBNL)
	        		isEDE_BNL = true;	        	
	        	
	        	Language language = null;				    
				if(ABSSettings.getCurrentLanguage().isTranslateDescription())
				{	
					language = ABSSettings.getCurrentLanguage();
				}
				else
				{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
				}
			
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			
		    	ReportEngineNew ren = new ReportEngineNew("RouteList.rpt");
		    	if(isEDE_BNL)
		    		ren.setReportFileName("RouteList.EDE.rpt");
		    	else
		    		ren.setReportFileName("RouteList.rpt");
	        	ArrayList parameters = new ArrayList();
	        	ReportParam rp = null;
	            
	        	boolean atLeastOne = false;
	        	
	        	ArrayList routeControlsForOrderForm = new ArrayList();
	        	
	        	Iterator it = routeControls.iterator();
	            while(it.hasNext())
	            {
	                RouteControl rc = (RouteControl)it.next();
	                // Only route controls with packing status 2 or higher go on the route list; of
	                // those, routes whose order-form flag is not 0 are also collected for order
	                // forms.
	                if(rc.getPackingstatus() >=  2)
	                {              
	                    rp = new ReportParam(rc.getID());
	                    parameters.add(rp);
	                    atLeastOne = true;                                                            
	                    if(rc.getRoute().getPrintOrderForm() != 0)
	                        routeControlsForOrderForm.add(rc);
	                }
	            }
	            
	            if(atLeastOne)
	            {
		            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		                    
		            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
					
		            ren.setParameter("{?PARAM_PRINT_ALL_DELNOTES}", String.valueOf(allNotes));
					Workstation ws = ABSSettings.getWorkstationSettings();
					PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "RouteStatusControl", true, 0, ws);
					
	            }
	            // if the route has to be printed for this workstation
	            Workstation ws = ABSSettings.getWorkstationSettings();
	            // Order forms print only when collected routes exist and the workstation's
	            // order-form setting is not 0.
	            if(routeControlsForOrderForm.size() > 0 && ws.getPrintOrderForm() != 0)
	            {	    
	                if(settingASCIIOrderForm)
	                	ProxyAppServer.getInstance().getCustomerMgr().printASCIIOrderForm(routeControlsForOrderForm);
	                else if(isNAF)
	                {	                	
	                	ren = new ReportEngineNew("OrderForm.rpt");
	                	String printerLocation = ren.getPrinterName();
	                	ProxyAppServer.getInstance().getCustomerMgr().printXMLOrderForm(routeControlsForOrderForm, printerLocation);
	                }
	                else
	                {
		                // Uses its own iterator because it is reassigned to the customer list
		                // inside this loop.
		                Iterator it2 = routeControlsForOrderForm.iterator();
		                while(it2.hasNext())
		                {
		                    RouteControl rc = (RouteControl)it2.next();
		                    
		                    ArrayList customers = null;
		                    customers = ProxyAppServer.getInstance().getCustomerMgr().getCustomersToPrintOrderForm(rc);
		
		                    if(customers != null && customers.size() != 0)
		                    {
		                        // This is for each customer to print the order form           
		                        ren = new ReportEngineNew("OrderForm.rpt");
		                        parameters = new ArrayList();	            
		                        
		                        rp = null;
		                        atLeastOne = false;
		                        it = customers.iterator();
		                        int k = 1;
		                        while(it.hasNext())
		                        {
		                            Customer c = (Customer)it.next();
		                            long id = c.getID();
		                            // Rows are numbered in customer order from 1; for customers A
		                            // and B on one route the rows are (A, 1) and (B, 2), each
		                            // carrying the route's driving date and route ID.
		                            rp = new ReportParam(id, k++);
		                            rp.setDateValue1(rc.getDrivingDate()); 
		                            rp.setNumber1Value(c.getTdcCode());
		                            rp.setNumber2Value(rc.getRoute().getID());
		                            rp.setNumber4Value(c.getIlnNumber());
									rp.setStringValue2(c.getExtraname1());
									rp.setNumber5Value(ABSSettings.getCurrentBusinessUnit().getID());
		                            parameters.add(rp);
		                            atLeastOne = true;                                                            
		                        }
		                        
		                        // if only one customer is involved in the order form,
		                        // use that customer's language
		                        String lang2 = null;
		                        // With exactly one customer, that customer's language is used;
		                        // otherwise, or when the lookup fails, the report falls back to
		                        // the general language.
		                        if(customers.size() == 1)
		                        {
		                        	Customer cu = (Customer)customers.get(0);
		                            long idOneCust = cu.getID();
		                            try
		                            {
		                                Language oneLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(idOneCust);
		                                if(oneLang != null)
		                                {
		                                    lang2 = oneLang.getCode();                                    
		                                }
		                            }
		                            catch(Exception ex)
		                            {
		                                ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
		                            }

		                        }
		                                                
		            			if(lang2 == null) lang2 = language.getCode();
		           			            						
		            			if(atLeastOne)
		                        {
		                            long reportRunID2 = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		                            
		                            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID2));
									
									Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
									
									ren.setParameter("{?PARAM_PLANT}", plant.getName());
									ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());
									ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode());
									ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());						
									// Null street, phone and fax values are passed as empty
									// strings.
									String hlpStr = "";
									if(plant.getAddress().getStreet() != null)
										hlpStr = plant.getAddress().getStreet();
									ren.setParameter("{?PARAM_PLANT_ADDRESS}", hlpStr);
									hlpStr = "";
									if(plant.getPhoneNo() != null)
										hlpStr = plant.getPhoneNo();
									ren.setParameter("{?PARAM_PLANT_PHONE}", hlpStr);
									hlpStr = "";
									if(plant.getFaxNo() != null)
										hlpStr = plant.getFaxNo();
									ren.setParameter("{?PARAM_PLANT_FAX}", hlpStr);

									
									// The department and distribution point bounds span 0 to
									// 999999, and distribution point -1 is passed, so the order
									// form is not narrowed to one department or point.
									ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(0));
									ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(999999));
									ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(0));
									ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(999999));
									ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
		            			            			
		                            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang2));
		                            ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}", String.valueOf(-1));
		                            ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));
		                            PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, "RouteStatusControl", true, 0, ws);
		                            
		                        }
		                    }
		                }
	                }
	            }
	        }
	        catch(Exception e)
	        {
	            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
	        }
		}
		
		private void doPrintRouteListUS(ArrayList routeControls, boolean asc) {
			
			boolean exportToASCII = false;
			
			try {
	    		exportToASCII = ProxyAppServer.getInstance().getBooleanSettingValue("ASCIIPRINTROUTESETTLEMNT");
	    	}catch(Exception ex) {
	    		exportToASCII = false;
	    		ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
	    	}
			
			// The ASCII choice applies only with settlement active.
			if(settlementActive == false)
			{
				exportToASCII = false;
			}
			
			if(exportToASCII)
			{
				try
				{
 					// The thread receives route control IDs as Long values, not the objects.
 					ArrayList routeControlIDs = new ArrayList();
 					Iterator it = routeControls.iterator();
 					while(it.hasNext()) {
 						RouteControl rc = (RouteControl)it.next();
 						routeControlIDs.add(Long.valueOf(rc.getID()));
 					}
 					
					new MyPrintRouteListThread(routeControlIDs, asc).start();
				}
				catch(Exception e)
				{
					ExceptionHandler.handleWithDialog(e, "Printing of Route Settlements has been made with errors!" );
				}
			}
			else
			{
				ReportEngineNew ren = new ReportEngineNew("RouteSettlement.rpt");
				try
				{
					ArrayList parameters = new ArrayList();
		            ReportParam rp = null;
		                        
		            Iterator it = routeControls.iterator();
		            while(it.hasNext())
		            {
		                RouteControl rc = (RouteControl)it.next();
		                rp = new ReportParam(rc.getID());
		                parameters.add(rp);
		            }
		            			   
					// Passes the sort direction as the text "true" or "false".
					ren.setParameter("{?PARAM_SORT_ON_ROUTE_STOP}", asc?"true":"false");
					
					String languageCode="";
					
					Language language = null;
					    	
					if(ABSSettings.getCurrentLanguage().isTranslateDescription())
					{	
						language = ABSSettings.getCurrentLanguage();
					}
					else
					{
						language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	    	
					}
				
					try {
						language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
					}catch(Exception ex) {
						// If the language reload fails, the code of the unloaded language object
						// is used.
						ExceptionHandler.handle(ex);
					}
					languageCode = language.getCode();
					ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf( languageCode));
					
					long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
					PrintingEngineManager.getInstance().printPreview(ren);
				}
				catch(Exception e)
				{
					ExceptionHandler.handle(e);
				}
			}
		}
		
		private void doExportSoilTickets(ArrayList routeControls, boolean asc)
		{
			try
			{
				ArrayList routeControlIDs = new ArrayList();
				Iterator it = routeControls.iterator();
				while(it.hasNext()) {
					RouteControl rc = (RouteControl)it.next();
					routeControlIDs.add(Long.valueOf(rc.getID()));
				}
				
			    // When the route controls have no soil tickets, nothing is exported and no message
			    // is shown.
			    ArrayList soilTickets = ProxyAppServer.getInstance().getBillingMgr().getSoilTicketIDsForRouteControls(routeControls);
				if(soilTickets == null || soilTickets.size() == 0)
				{
					return;
				}
				new MyExportSoilTicketsThread(routeControlIDs, asc).start();			
			    // The export thread copies the IDs in its constructor, so clearing the local list
			    // here does not empty the thread's copy.
			    routeControlIDs.clear();
			}
			catch(Exception e)
			{
				ExceptionHandler.handleWithDialog(e, "Exporting of Soil Tickets has been made with errors!");
			}
		}
		
		private class MyItemListener implements ItemListener
	    {
	        public void itemStateChanged(ItemEvent ie)
	        {
	            // The invoice sort group is usable only while invoices are selected.
	            if(ie.getSource() == cbInvoices)
	                btnGroupSortOn.setEnabled(cbInvoices.isSelected());
	            else if(ie.getSource() == cbPrintDelNotes)
	            {
	            	btnGroupDelNotesSortOn.setEnabled(cbPrintDelNotes.isSelected());
	            	// The reprint mention is enabled only in REPRINT mode with delivery notes
	            	// selected.
	            	cbReprintDelNotes.setEnabled(cbPrintDelNotes.isSelected() && btnGroupAction.getSelectedValue() == REPRINT);
	            }
	        }
	    }
	    
	    /**
	     * Option values are the action constants, so getSelectedValue returns GENERATE_AND_PRINT,
	     * REPRINT or CANCEL.
	     */
	    private class ActionRBBtnGroup extends ABSRBBtnGroupModel
	    {
	        ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
	        
	        ActionRBBtnGroup()
	        {
	            optionValues = new int[3];
	            optionText = new String[3];
	            
	            optionValues[0] = GENERATE_AND_PRINT;
	            optionText[0] = res.getString("Generate_and_Print");
	            
	            optionValues[1] = REPRINT;
	            optionText[1] = res.getString("Reprint_Only");
	            
	            optionValues[2] = CANCEL;
	            optionText[2] = res.getString("Cancel");
	        }
	    }
	    
	    private class SortOnRBBtnGroup extends ABSRBBtnGroupModel
	    {
	        ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
	        
	        SortOnRBBtnGroup()
	        {
	            optionValues = new int[2];
	            optionText = new String[2];
	            
	            // Value 1 means stop number and 2 reversed stop number; callers test for 1 to get
	            // ascending order.
	            optionValues[0] = 1;
	            optionText[0] = res.getString("Stop_Number");
	            
	            optionValues[1] = 2;
	            optionText[1] = res.getString("Reversed_Stop_Number");
	            
	        }
	    }
	    
	    public void setPrintOnlyMode()
	    {
	    	// Takes generate away and selects reprint, so only printing is possible.
	    	btnGroupAction.getRBButton(GENERATE_AND_PRINT).setEnabled(false);
	    	btnGroupAction.setSelectedValue(REPRINT);
	    }
	    
		void refreshExportSoilTicket() {
			if (moduleSOILCOUNTINTERFACEActive)
			{
				// Keeps soil tickets and their export selected together, with export locked in
				// generate mode.
				cbExportSoilTickets.setEnabled(false);
				cbExportSoilTickets.setSelected(true);
				cbSoilTickets.setSelected(true);
			}
		}
		
		private class ActionChangeListener implements PropertyChangeListener
	    {
	        public void propertyChange(PropertyChangeEvent evt)
	        {
	        	//if source is actions radio button, check if is selected invoices generation 
	        	if (evt.getSource()==btnGroupAction) {
					switch (btnGroupAction.getSelectedValue()) {
					
					case GENERATE_AND_PRINT:
						refreshExportSoilTicket();
						// Generate mode clears and locks the reprint mention on delivery notes.
						cbReprintDelNotes.setSelected(false);
						cbReprintDelNotes.setEnabled(false);
						break;

					case REPRINT:
						if(moduleSOILCOUNTINTERFACEActive)
						{
							// Reprint mode unlocks export and leaves it unselected.
							cbExportSoilTickets.setEnabled(true);
							cbExportSoilTickets.setSelected(false);
						}
						cbReprintDelNotes.setEnabled(cbPrintDelNotes.isSelected() && btnGroupAction.getSelectedValue() == REPRINT);
						break;

					case CANCEL:
						// Cancel mode locks invoices, route sheet and soil tickets in the selected
						// state, and locks the optional export, garment and appendices boxes
						// unselected; delivery note controls are not changed.
						cbInvoices.setEnabled(false);
						cbInvoices.setSelected(true);
						cbRouteSheet.setEnabled(false);
						cbRouteSheet.setSelected(true);
						cbSoilTickets.setEnabled(false);
						cbSoilTickets.setSelected(true);
						btnGroupSortOn.setEnabled(false);
						
						if(moduleSOILCOUNTINTERFACEActive)
						{
							cbExportSoilTickets.setEnabled(false);
							cbExportSoilTickets.setSelected(false);
						}
						
						if(isPOS)
						{
							cbGarmentControlList.setEnabled(false);
							cbGarmentControlList.setSelected(false);
						}
						
						if(moduleCUSTOMERAUDITREPORTS || moduleDPCOSTSPECIFICATION)
						{
							cbInvoiceAppendices.setEnabled(false);
							cbInvoiceAppendices.setSelected(false);
						}
						
						break;
					}
					
					// Leaving cancel unlocks the document checkboxes again; the garment list is
					// reselected and appendices default to off for AUS and on otherwise.
					if (btnGroupAction.getSelectedValue()!= CANCEL)
					{
						cbInvoices.setEnabled(true);
						cbRouteSheet.setEnabled(true);
						cbSoilTickets.setEnabled(true);
						btnGroupSortOn.setEnabled(cbInvoices.isSelected());
						
						if(isPOS)
						{
							cbGarmentControlList.setEnabled(true);
							cbGarmentControlList.setSelected(true);
						}
						
						if(moduleCUSTOMERAUDITREPORTS || moduleDPCOSTSPECIFICATION)
						{
							if(isCustomerAUS)
							{
								cbInvoiceAppendices.setEnabled(true);
								cbInvoiceAppendices.setSelected(false);
							}
							else
							{
								cbInvoiceAppendices.setEnabled(true);
								cbInvoiceAppendices.setSelected(true);
							}
						}
					}
	        	}
				else if(evt.getSource() == cbSoilTickets ) 
				{														
					// In generate mode, selecting soil tickets also selects the export;
					// deselecting soil tickets deselects the export in any mode.
					if (cbSoilTickets.isSelected() && cbExportSoilTickets!=null
							&& btnGroupAction.getSelectedValue()==GENERATE_AND_PRINT) 
					{
						cbExportSoilTickets.setSelected(true);
					}
					if (!cbSoilTickets.isSelected() && cbExportSoilTickets!=null) 
					{
						cbExportSoilTickets.setSelected(false);
					}
				}
				else if(evt.getSource() == cbExportSoilTickets ) 
				{										
					// Selecting the export forces soil tickets on, so export never runs without
					// them.
					if (cbExportSoilTickets!=null && cbExportSoilTickets.isSelected()) 
					{
						cbSoilTickets.setSelected(true);
					}
				}
			}
		}		
		private class MyExportSoilTicketsThread extends Thread
		{
			ArrayList routeControlIDs;
			boolean asc;
			JGenerationProgress progress;
			MyExportSoilTicketsThread(ArrayList routeControlIDs,boolean asc) throws java.rmi.RemoteException
			{
		        setDaemon(true);
		        // Works on its own copy of the IDs, so the caller may clear its list after start.
		        this.routeControlIDs = new ArrayList();
		        this.routeControlIDs.addAll(routeControlIDs);
		        this.asc = asc;
			    // The progress dialog is built with only a title, and the export receives its
			    // callback object.
			    progress = new JGenerationProgress("Export Soil Tickets");
			    CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
			    progress.setCallbackObject(callbackObj);
			    CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			    callbackThread.start();       
			}
		    public void run()
		    {
		        try
		        {				
					ProxyAppServer.getInstance().getBillingMgr().exportSoilTickets(progress.getCallbackObject(), routeControlIDs, asc, ABSSettings.getCurrentOpenedForm());
		        }
		        catch(Exception ex)
		        {
		        	ExceptionHandler.handle(ex);
		        }
		        
		    }
		}
		
		private static class BagTagsUnitextThread extends Thread implements ABSProcessListener
		{
			ArrayList routeControlIDs;
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
			BagTagsUnitextThread(ArrayList routeControlIDs) throws java.rmi.RemoteException
			{
		        setDaemon(true);
		        this.routeControlIDs = new ArrayList();
		        this.routeControlIDs.addAll(routeControlIDs);
		        
		        // Stored in the static progressDlg6 because this static class cannot reach
		        // instance fields.
		        progressDlg6 = new JGenerationProgress(res.getString("txtPrintBagTagForUNI"), false, true, true);
				
		        progressDlg6.setSize(600, 300);
		        progressDlg6.setVisible(true);
		        progressDlg6.addABSProcessListener(this);
				
		        CallbackObject callbackObj = new CallbackObject(String.valueOf(hashCode()));
		        progressDlg6.setCallbackObject(callbackObj);
		        CallbackThread callbackThread = new CallbackThread(progressDlg6, callbackObj);
		        callbackThread.start();	     
			}

			@Override
			public void processFinished() {				
				
			}

			@Override
			public void processStarted() {
				
			}

			@Override
			public void run() {
				
				try
				{				
					// Prints the UNI bag tags on the server for the copied route control IDs.
					ProxyAppServer.getInstance().getBillingMgr().printBagTagsUnitext(progressDlg6.getCallbackObject(), routeControlIDs, ABSSettings.getCurrentOpenedForm());
		        }
		        catch(Exception ex)
		        {
		        	// A cancellation is ended quietly through the progress dialog; any other
		        	// failure is reported.
		        	if(!(ex instanceof ProcessCancelledException))
		        	{
		        		progressDlg6.dispose();
		        		ExceptionHandler.handleWithDialog(ex, "Printing of BagTags has been made with errors!");
		        		return;
		        	}
		        	try{
		        		progressDlg6.endProcess();
		        	}
		        	catch(Exception pe){
		        		progressDlg6.dispose();
		        	}
		        }				
			}
			
		}
		/**
		 * Orders invoices by stop number, reversed when asc is false. Invoices without a stop
		 * come after those with one, and a stable sort keeps their order among themselves.
		 */
		protected static class MyInvoicesComparator implements Comparator
		{
			boolean asc;
			MyInvoicesComparator(boolean asc)
			{
				this.asc = asc;
			}
			@Override
			public int compare(Object o1, Object o2)
			{
				InvoiceHeader ih1 = (InvoiceHeader)o1;
				InvoiceHeader ih2 = (InvoiceHeader)o2;
				
				if(ih1.getStop() != null && ih2.getStop() != null)
					return Integer.compare(ih1.getStop().getStopNumber(), ih2.getStop().getStopNumber()) * (asc?1:-1);
				
				// Boolean.compare(false, true) is -1, so an invoice with a stop sorts before one
				// without, and two invoices without stops compare as 0.
				return Boolean.compare(ih1.getStop() == null, ih2.getStop() == null);
			}
		}

		/**
		 * Prints the order form that goes with one delivery note, and only for customers whose
		 * communication method is order.
		 */
		private void printOrderFormReport(PackingNote pn) 
		{
			boolean hasCommMethodOrder = false;
			try {
				ArrayList customers = new ArrayList();
				customers.add(Long.valueOf(pn.getCustomer().getID()));
				// If the check fails, hasCommMethodOrder stays false and nothing is printed.
				hasCommMethodOrder = ProxyAppServer.getInstance().getCustomerMgr().isCustomerCommMethodOrder(customers);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			
			if(!hasCommMethodOrder) return;
			
			try
			{
				Language language = null;	    	
				if(ABSSettings.getCurrentLanguage().isTranslateDescription() == true)
				{	
					language = ABSSettings.getCurrentLanguage();
				}
				else
				{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	
				}
			
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				
		        ReportEngineNew ren = new ReportEngineNew("OrderForm.rpt");
		        
		        // A stop loaded without its route stop is reloaded in full; if that fails, the
		        // stop is kept as it was.
		        if(pn.getStop()!= null && pn.getStop().getRouteStop() == null)
		        {
		        	try {
		        		Stop s = (Stop)ProxyAppServer.getInstance().getBillingMgr().genericLoad(pn.getStop().getID(), Stop.class);
		        		pn.setStop(s);
		        	}catch(Exception ex) {
		        		ExceptionHandler.handle(ex);
		        	}
		        }
		        		        
		        ArrayList parameters = new ArrayList();
		        // One parameter row for the note's customer, dated with the delivery date.
		        ReportParam rp = new ReportParam(pn.getCustomer().getID());
		            
		        rp.setDateValue1(pn.getDeliveryDate()); 
		        		
		        if(pn.getStop().getRouteStop()!=null && pn.getStop().getRouteStop().getRoute() == null)
		        {
		        	try {
		        		// Fills in the route of the route stop when it is missing; a failure is
		        		// logged and the route stays empty.
		        		pn.getStop().getRouteStop().setRoute(ProxyAppServer.getInstance().getDeliveryMgr().getRouteByRouteStop(pn.getStop().getRouteStop().getID()));
		        	}catch(Exception ex) {
		        		ExceptionHandler.handleWithLogOnly(ex, "Cannot obtain route of route stop");
		        	}
		        }
		        
		        if(pn.getStop() != null && pn.getStop().getRouteStop() != null) {
			        // Route stop ID always goes in; route ID and route text are filled only when
			        // the note has a route, with 0 and null otherwise.
			        rp.setNumber1Value(pn.getStop().getRouteStop().getID());
			        rp.setNumber2Value(pn.getRoute()!=null ? pn.getStop().getRouteStop().getRoute().getID() : 0);
			        rp.setStringValue2(pn.getRoute()!=null ? pn.getRoute().getRouteNumber()+" "+pn.getRoute().getDescription() : null);
		        }
		        
		        if(pn.getStop().getDeliveryPoint() != null) {
		        	rp.setNumber4Value(pn.getDeliveryPoint()!=null ? pn.getDeliveryPoint().getID() : 0);
		        }
		        
		        parameters.add(rp);
		        String lang2 = null;
                long idOneCust = pn.getCustomer().getID();
                try
                {
                    Language oneLang = ProxyAppServer.getInstance().getCustomerMgr().getLanguageForCustomer(idOneCust);
                    if(oneLang != null)
                    {
                        lang2 = oneLang.getCode();                                    
                    }
                }
                catch(Exception ex)
                {
                    ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
                }

                
    			// The customer's own language wins; the general language is the fallback.
    			if(lang2 == null) lang2 = language.getCode();
	
                // Minimum and maximum are both the note's own department and distribution point,
                // so the form covers only that one.
                ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(pn.getDepartment().getNumber()));
                ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(pn.getDepartment().getNumber()));
                ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(pn.getDistributionPoint().getDistributionPointNumber()));
                ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(pn.getDistributionPoint().getDistributionPointNumber()));  
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang2));
                	
					
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	                    
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
	
				ren.setParameter("{?PARAM_PLANT}", plant.getName());
				ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());
				ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode());
				ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());						
				String hlpStr = "";
				if(plant.getAddress().getStreet() != null)
					hlpStr = plant.getAddress().getStreet();
				ren.setParameter("{?PARAM_PLANT_ADDRESS}", hlpStr);
				hlpStr = "";
				if(plant.getPhoneNo() != null)
					hlpStr = plant.getPhoneNo();
				ren.setParameter("{?PARAM_PLANT_PHONE}", hlpStr);
				hlpStr = "";
				if(plant.getFaxNo() != null)
					hlpStr = plant.getFaxNo();
				ren.setParameter("{?PARAM_PLANT_FAX}", hlpStr);
				ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
				ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));
	
		        PrintingEngineManager.getInstance().print(ren, 2);		                           	                
	        }
	        catch(Exception e)
	        {
	        	ExceptionHandler.handle(e);
	        }
		}
		
		private boolean isWiperNote(long packingNoteID) 
		{
			// Only BNL and BDE databases check for wiper boxes; all others return false without a
			// server call.
			if(!isCustomerBNL && !isCustomerBDE) return false;
			
			boolean isWiper = false;
			try {
				isWiper = ProxyAppServer.getInstance().getDeliveryMgr().packingNoteContainsWiperBox(packingNoteID);
			}catch(Exception ex) {
				// A failed check is logged, and the note is treated as not a wiper note.
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
			
			return isWiper;
		}
		
		public void doPrintDeliveryNotes(ArrayList routes, boolean mentionReprint, boolean asc) 
		{
			// Converts the ascending flag to sort order 1, or 2 for descending, for the delivery
			// note report.
			int sortOrder = asc ? 1 : 2;
			ArrayList notes = null;
			ArrayList wiperNotes = null;
			
			ArrayList otherNotes = null;
			
			Iterator itroutes = routes.iterator();
			while(itroutes.hasNext())
			{
				// Local per-route flag, separate from the field of the same name; it decides
				// whether the route is marked as printed.
				boolean printed = false;
				otherNotes = null;
				wiperNotes = null;				
				RouteControl rc = (RouteControl)itroutes.next(); 
				long rcID = rc.getID();
					
				try {
					notes =  ProxyAppServer.getInstance().getDeliveryMgr().getDeliveryNotesPerRouteControl(rcID, asc);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
					// If the notes cannot be loaded, the route gets an empty list and prints
					// nothing.
					notes = new ArrayList();
				}
				
				Iterator itnotes = notes.iterator();
				while(itnotes.hasNext())
				{
					long id = ((Long)itnotes.next()).longValue();
					PackingNote pn = null;
					try {
						pn = ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(id, false, false, false);
					} catch (Exception e1) {
						ExceptionHandler.handle(e1);
					}
					
					if(pn != null)
					{
						if(isWiperNote(pn.getID())) {
							if(wiperNotes == null)
								wiperNotes = new ArrayList();
							
							// A note ID already in the wiper list is not added twice.
							if(!wiperNotes.contains(pn.getID())) {
								wiperNotes.add(Long.valueOf(pn.getID()));
							}
						} else {
							if(otherNotes == null)
								otherNotes = new ArrayList();	
							
							otherNotes.add(pn);
						}
					}
				}
				
				if(wiperNotes != null && wiperNotes.size() > 0)
				{
					PrintWiperSticker pws = new PrintWiperSticker();
					// Wiper notes print as stickers, not delivery notes.
					pws.printStickers(wiperNotes, true);
					printed = true;
				}
				
	            // A route with no other notes goes straight to the next route.
	            if(otherNotes == null || otherNotes.size() == 0)
						continue;
				
				Workstation ws = ABSSettings.getWorkstationSettings();
				// With workstation order-form setting 3, each delivery note is followed by its own
				// order form.
				if(ws.getPrintOrderForm() == 3)
				{
					PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport(getDialogName(), -1, sortOrder, false);
					try
					{
						Iterator it = otherNotes.iterator();
						while(it.hasNext())
						{
						    PackingNote pn = null;
						    try {
						        pn = (PackingNote)it.next();
						    } catch (Exception e) {
						        ExceptionHandler.handle(e);
						    }
						    
						    pdr.printDeliveryNote(null, pn, false);
						    
						    //the first report is the delivery note, and the second report is the order form corresponding to the delivery note
						    //the order form should be printed after the delivery note
							printOrderFormReport(pn);
							printed = true;
						}
					}
					catch(Exception e)
					{
						ExceptionHandler.handle(e);
					}
				}
				else
				{
					PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport(getDialogName(), -1, sortOrder, false);
					try
					{
						Iterator it = otherNotes.iterator();
						int prevOrigin = -1;
						ArrayList<PackingNote> prevList = new ArrayList<>();
						
						while(it.hasNext())
						{
						    PackingNote pn = (PackingNote)it.next();
						    // A batch prints when the origin changes; origins 1, 1, 3, 1 give
						    // three batches: [1, 1] and [1] as delivery notes and [3] as
						    // correction tickets.
						    if(prevList.size() > 0 && pn.getOrigin() != prevOrigin) {
						    	pdr.printDeliveryNotesRpt(null, prevList, false, mentionReprint, false, prevOrigin == 3 ? "CorrectionTicket.rpt" : "DeliveryNote.rpt");
						    	prevList = new ArrayList<>();
						    }
						    prevList.add(pn);
						    prevOrigin = pn.getOrigin();
						}
						
						// Consecutive notes with the same origin print together: origin 3 prints
						// correction tickets, and every other origin prints delivery notes.
						if(prevOrigin != -1 && prevList.size() > 0) {
							pdr.printDeliveryNotesRpt(null, prevList, false, mentionReprint, false, prevOrigin == 3 ? "CorrectionTicket.rpt" : "DeliveryNote.rpt");
						}
						printed = true;
					}
					catch(Exception e)
					{
						ExceptionHandler.handle(e);
					}
				}
				
				if(printed) {
					try {
						// Updates both the local object and the server record for this route.
						rc.setDeliveryNotesPrinted(true);
						ProxyAppServer.getInstance().getDeliveryMgr().updateRouteControlDeliveryNotesPrinted(rcID, true);
					} catch (Exception e) {
						ExceptionHandler.handle(e);
					}
				}
			}
		}
		
		 protected static class MyRouteControlComparator implements Comparator<RouteControl>
		    {
				@Override
				public int compare(RouteControl o1, RouteControl o2)
				{
					// Orders by driving date, then by route number: on the same date, routes 12
					// and 7 compare as 1, so route 7 comes first.
					if(o1.getDrivingDate().compareTo(o2.getDrivingDate()) == 0)
					{
						if(o1.getRoute().getRouteNumber() > o2.getRoute().getRouteNumber())
							return 1;
						else
							return -1;
					}
					else if(o1.getDrivingDate().compareTo(o2.getDrivingDate()) > 0)
					{
						return 1;
					}
					else
					{
						return -1;
					}
				}
		    }
}
