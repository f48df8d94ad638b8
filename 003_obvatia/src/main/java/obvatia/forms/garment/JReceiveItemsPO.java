/*
 * Receives the lines of a chosen purchase order into stock on the first tab, or issues them
 * straight to work orders on the second. Choosing a purchase order runs
 * actionPurchaseOrderSelected, which reloads and validates the header and fills both line tables
 * through mapObjectToScreen. Picking a receive line runs actionProductSelected, which primes the
 * scan panel, reason code and default stockroom locations. MyAssignIDCodesPanel then validates
 * each scan or quantity and calls receiveItemsInStock, which posts to the server and reloads the
 * order through afterAssignProducts. On the issue tab, actionIssue queues the selected work order
 * lines in selectedWOLs and actionIssueWO opens one non-modal issue dialog per line, whose exit
 * callback pulls the next line. The constructor and initialize read the settings and modules that
 * decide which fields exist, so both must run before jbInit lays the screen out.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.DTONumber;
import obvatia.dto.DTOPrintQueue;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleFrame;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.scan.AssignIDCodesPanelExtended;
import obvatia.forms.scan.ConfirmPrintLabelDialog;
import obvatia.forms.scan.IssueGarmentsWODirectForm;
import obvatia.forms.scan.IssueGarmentsWOFromStockForm;
import obvatia.forms.scan.IssuePoolGarmentsDirectForm;
import obvatia.forms.scan.IssuePoolGarmentsFromStockForm;
import obvatia.forms.scan.IssueSalesItemsForm;
import obvatia.forms.scan.IssueStockDeliveryForm;
import obvatia.forms.scan.IssueWorkOrderForm;
import obvatia.forms.scan.JIssueGarments;
import obvatia.forms.scan.JIssuePoolItem;
import obvatia.forms.scan.JIssueStockDelivery;
import obvatia.forms.scan.JIssueWorkOrder;
import obvatia.forms.scan.JReturnToStock;
import obvatia.forms.scan.JSNIssueGarments;
import obvatia.forms.scan.JWOIssueGarments;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSRemarkExternalField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Screen state is held in fields rather than passed between methods: po, pol, product, size,
 * stockroom and the location lists are overwritten by the selection listeners and read later by
 * validation and receiving. Most fields are package-visible so the anonymous table and dialog
 * subclasses created in initialize and IssueDialog can reach them.
 */
public class JReceiveItemsPO extends JABSPresentationObject {

	private transient ABSResourceBundle res;
	/**
	 * Bundle used by validateLotNumber and by the workstation-lock message in actionIssueWO;
	 * MyAssignIDCodesPanel.validateIDCodeForTransferStock declares its own local res2 from a
	 * different bundle.
	 */
	private transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	private static String SPACE=" ";
 
	JLabel lblPurchaseOrder;
	JABSPurchaseOrderSearchField srfPurchaseOrder;

	JLabel lblSupplier;
	JABSCheckBox cbInternalOrder;
	JABSRedisplayField txtSupplier;

	JLabel lblStockroom;
	JABSRedisplayField txtStockroom;

	JLabel lblStatus;
	JABSRedisplayField txtStatus;
	
	JLabel lblCustomer;
	JABSRedisplayField txtCustomer;
	
	JABSTextArea txtRemark;	
	private JABSRemarkExternalField efRemark;

	PurchaseOrderLinesForReceiveTable productsTable;

	JLabel lblReasoncode;
	ReasonCodeComboBox cmbReasoncode;
	JABSCheckBox cbCustomerOwned;
	JABSCustomerSearchField srfCustomer;

	JLabel lblReference;
	JABSStringTextField txtReference;
	
	JLabel lblReferenceImmediateIssue;
	JABSStringTextField txtReferenceImmediateIssue;
	
	JLabel lblRow;
	JABSRedisplayField txtRow;

	JLabel lblLocation;
	JABSRedisplayField txtLocation;

	JLabel lblArea;
	JABSRedisplayField txtArea;
	
	RowLocationButton btnRowLocation;

	JABSCheckBox cbTemporaryID;

	protected MyAssignIDCodesPanel idCodesPanel;

	PurchaseOrderLinesForIssueTable productsIssueTable;
	WorkOrderLinesIssueTable workOrdersTable;
	JABSButton btnIssue;
	
	/**
	 * Quality grade with priority 1, loaded once in the constructor; receiveItemsInStock falls
	 * back to it when neither the combo nor the line supplies a grade, and refreshRowLocationInfo
	 * passes it to the location button.
	 */
	QualityGrade gradeNew;
	StockRoom stockroom;
	/**
	 * The previous* fields hold the parameters of the last default-location lookup;
	 * refreshRowLocationInfo compares them with the current ones and skips the server round trip
	 * when stockroom, product, size, customer and the customer-owned flag all match.
	 */
	StockRoom previousStockRoom;
	Product product;
	Product previousProduct;
	SizeDefinition size;
	SizeDefinition previousSize;
	Customer customer;
	Customer previousCustomer;
	boolean previousCustomerOwned;
	/**
	 * quantities and stockRoomLocationIDs are parallel lists filled by checkToFitInLocation: entry
	 * i of quantities is received into location ID i. They are set to null when the order is
	 * cleared or the product keeps no passive stock, so readers must allow for null.
	 */
	ArrayList<Integer> quantities=new ArrayList<Integer>();;
	ArrayList<Long> stockRoomLocationIDs=new ArrayList<Long>();
	/**
	 * Candidate locations for the current line, from the default lookup or from the row/location
	 * dialog via propertyChange; checkToFitInLocation splits the received quantity over them in
	 * list order.
	 */
	ArrayList<StockRoomLocation> stockRoomLocations=new ArrayList<StockRoomLocation>();
	int previousQty;

	UniqueItem scannedUniqueItem;

	protected String scannedCode;
	
	boolean hasPRINTSTOCKRECEPTIONSTICKERS;

	PurchaseOrderHeader po;
	PurchaseOrderLine pol;
	boolean forUnique;

	/**
	 * Read from PRINTLABELRECEIVEONSTOCK; getLabelLayoutReceiveOnStock asks the user for value 1,
	 * uses the server layout directly for 2, and prints with no layout for any other value.
	 */
	int printLabels=0;

	/**
	 * Purchase order line selected on the issue tab; actionIssueWO passes its ID to the issue
	 * forms, so it must be set before Issue is pressed.
	 */
	PurchaseOrderLine polIssue;

	private JTabbedPane tabbedPanel;
	/**
	 * Last tab index seen by actionPurchaseOrderSelected; when the current index differs, that
	 * method captures the selected line of both tables before mapObjectToScreen repopulates them.
	 */
	private int prevSelTabIndex = -1;
	
	/**
	 * The lines last selected in each table, kept so actionTabSelectionChanged can select the same
	 * line in the other table after a tab switch or reload.
	 */
	private PurchaseOrderLine polSelInProdTable;
	private PurchaseOrderLine polSelInProdIssueTable;

	IssueGarmentsWODirectForm nonPoolDirectIssueForm;
	IssuePoolGarmentsDirectForm poolDirectIssueForm;
	IssueGarmentsWOFromStockForm nonPoolStockIssueForm;
	IssuePoolGarmentsFromStockForm poolStockIssueForm;
	private IssueStockDeliveryForm stockDeliveryForm;
	private IssueSalesItemsForm salesItemsForm;

	JDialog nonPoolDirectIssueDialog;
	JDialog poolDirectIssueDialog;
	JDialog nonPoolStockIssueDialog;
	JDialog poolStockIssueDialog;
	private JDialog stockDeliveryDialog;
	private JDialog salesItemsDialog;

	private IssueWorkOrderForm issueWorkOrderForm;
	private JDialog issueWorkOrderDialog;
	
	protected boolean isPrinterDefinedPerWorkStation;
	
	// Issue Dialogs
	static final int ISSUE_DIALOG_GARMENTS_DIRECT = 0;
	/**
	 * Keys passed to createIssueDialog; IssueDialog switches on them to choose which form it
	 * builds and whose COM ports it opens and closes.
	 */
	static final int ISSUE_DIALOG_GARMENTS_STOCK = 1;
	static final int ISSUE_DIALOG_POOL_DIRECT = 2;
	static final int ISSUE_DIALOG_POOL_STOCK = 3;
	static final int ISSUE_DIALOG_STOCK_DELIVERY = 4;
	static final int ISSUE_DIALOG_SALES_ITEMS = 5;
	
	private static final int ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM= 6;

	/**
	 * Work order last marked as in process at this workstation; actionIssue,
	 * IssueDialog.setVisible(false) and actionDestroy release that mark through
	 * updateIssueAtWorkstation(lastWorkOrder, true).
	 */
	WorkOrder lastWorkOrder;
	
	boolean hasTransferStock;

	//imported from system settings - for managing the combo box status
	boolean fixedSystemSettingInternalPO;
	/**
	 * True when the matching reason-code setting is not used as a default; actionProductSelected
	 * then forces the configured reason code into the combo on every line selection.
	 */
	boolean fixedSystemSettingExternalPO;

	/**
	 * Value 0 lets validateInternalPurchaseOrder accept only status code 30, value 1 also accepts
	 * 20 and 25; any other value skips both checks.
	 */
	int allowPartlyIssueIntPo;

	boolean useWorkOrderPicking;

	JDialog parentDialog;

	protected JLabel lblQualityGrade;
	protected QualityGradeComboBox cmbQualityGrade;
	//imported from system settings
	int settingSUPPLDELNOENTRYRECEIVEPO;

    /**
     * Set in initialize: SHOWPOREMARKUPONRECEIPT 1 shows the remark in a read-only text area, 2 in
     * an external field opened with Ctrl+R; SHOWWORESERVEDUPONRECEIPT 1 adds the reservations
     * button to the receive table toolbar.
     */
    int settingSHOWPOREMARKUPONRECEIPT;
    int settingSHOWWORESERVEDUPONRECEIPT;

	protected int selectedRow = Integer.MIN_VALUE;
	
	/**
	 * ID of the order shown last; actionPurchaseOrderSelected resets the reference fields and the
	 * default reason code only when a different order is loaded, so a reload after each receipt
	 * keeps the user's entries.
	 */
	long prevPOID = -1;

	boolean hasPSPOOS;
	
	private ArrayList<StockLabels> stockLabels;
	/**
	 * Per-stockroom cache for getStockLabels, keyed by stockroom ID, so the auto-print settings
	 * are fetched once per stockroom while the form lives.
	 */
	private HashMap<Long,ArrayList<StockLabels>> cachedStockLabels=new HashMap<Long, ArrayList<StockLabels>>();
	
	// counts how often each ID code was scanned ("S" + code) and processed ("P" + code)
	private HashMap<String, Long> scannedItems = new HashMap<String, Long>();
	
	/**
	 * True when the database code equals the SMG customer code; mapObjectToScreen then limits the
	 * reference fields to 16 characters instead of 20.
	 */
	boolean isCustomerSMG;

	/**
	 * Reason code IDs resolved from the settings in the constructor; -1 means the setting was
	 * empty or could not be resolved, and actionProductSelected then selects no default.
	 */
	long reasonCodeIntID = -1;
	long reasonCodeExtID = -1;
	ReasonCode rCodeInt, rCodeExt;
	String reasonCodeInt = null;
	String reasonCodeExt = null;
	final Dimension DIM3 = new Dimension(200, 38);
	JABSButton btnShowWorkOrderReservations;
	StockRoomWorkorderReservationsForm formWorkOrders;
	
	boolean hasKardexShuttle;
	
	/**
	 * With the KARDEXSHUTTLE module, value 1 makes actionPurchaseOrderSelected enable the
	 * transfer-to-storage button only when export transactions exist for the order.
	 */
	int settingExpToReceiveFromPO2Kardex;
	
	/**
	 * Value 1 adds the area field and shifts the scan panel layout; every use of lblArea and
	 * txtArea is guarded by this value because they are created only then.
	 */
	int useStockRoomLocationArea;
	
	public PurchaseOrdersInProgressStatusControlTable poInProgressTable;
	
	/**
	 * Set by the issue table's selection listener after it has run actionProductIssueSelected;
	 * actionPurchaseOrderSelected reads it to avoid a second call and then resets it.
	 */
	private boolean actionProductIssueSelected = false;

	/**
	 * Queue of work order lines to issue, filled by actionIssue; actionIssueWO handles the head
	 * and removes it, and each issue form's actionExit either clears the queue or calls
	 * actionIssueWO for the next entry.
	 */
	ArrayList selectedWOLs =null;
	
	public JReceiveItemsPO() {
		// Each setting and module is read in its own try block, so one failed read leaves only
		// that field at its default while the others still load.
		try {
			// The grade of priority 1 becomes gradeNew, the fallback grade for receipts.
			gradeNew = ProxyAppServer.getInstance().getGarmentMgr().getQualityGradeForPriority(1);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			printLabels =  ProxyAppServer.getInstance().getIntegerSettingValue("PRINTLABELRECEIVEONSTOCK");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, ""); 
		}

		isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr().isAnyPrinterDefinedPerWorkStation(ABSSettings.getWorkstationSettings().getID());

		try {
			allowPartlyIssueIntPo = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWPARTLYISSUEINTPO");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		useWorkOrderPicking = false;
		try {
			useWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, ""); 
		}
		
		hasPRINTSTOCKRECEPTIONSTICKERS=false;
		try {
			hasPRINTSTOCKRECEPTIONSTICKERS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PRINTSTOCKRECEPTIONSTICKERS");
		}catch(Exception ex){
			hasPRINTSTOCKRECEPTIONSTICKERS =false; 
		}
		
		hasPSPOOS = false;
		try {
			hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
		}catch(Exception ex){ 
			hasPSPOOS =false; 
		}
		
		try{
			reasonCodeInt = ProxyAppServer.getInstance().getStringSettingValue("REASONCODEFORINTERNALPO");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,res.getString("errReasonCodeForInternalPO"));
		}


		// The reason code setting holds a code; it is turned into a REASONCODE_ID by a lookup on
		// the CODE column, and the ReasonCode object is built from that ID alone for later combo
		// selection.
		if(reasonCodeInt != null){
		try {
			reasonCodeIntID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCodeInt);
			rCodeInt = new ReasonCode(reasonCodeIntID);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex,res.getString("errFindingReasonCode")+" "+reasonCodeInt+ " !");
		}
		}
		
		try{
			reasonCodeExt = ProxyAppServer.getInstance().getStringSettingValue("DEFAULTRCRECEIVEEXTPO");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,res.getString("errReadingSysSetting") +" "+"DEFAULTRCRECEIVEEXTPO");
		}

		// Same resolution for the external-order default reason code; a failed lookup shows a
		// dialog and leaves reasonCodeExtID at -1.
		if(reasonCodeExt != null){
		try {
			reasonCodeExtID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCodeExt);
			rCodeExt = new ReasonCode(reasonCodeExtID);
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex,res.getString("errFindingReasonCodeExt")+" "+reasonCodeExt+ " !");
		}
		}
		// KARDEXSHUTTLE together with EXPTORECEIVEFROMPO2KARDEX = 1 controls the storage-system
		// transfer button in actionPurchaseOrderSelected.
		try {
			hasKardexShuttle = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KARDEXSHUTTLE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"Fail to check KARDEXSHUTTLE module!");
		}

		try {
			settingExpToReceiveFromPO2Kardex = ProxyAppServer.getInstance().getIntegerSettingValue("EXPTORECEIVEFROMPO2KARDEX");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,res.getString("errSettingExpToReceiveFromPO2Kardex"));
		}
		
	}
    
    @Override
    protected void setSistemSettings_Modules()throws RuntimeException{
        // load sys setting
		settingSUPPLDELNOENTRYRECEIVEPO = 0;
		// 0 means no delivery reference fields; a value above 0 makes initialize create them and
		// createScanPanel place them; 2 also makes them mandatory for suppliers of type 0, as
		// applied in mapObjectToScreen and enableDisableIssueButton.
		try {
			settingSUPPLDELNOENTRYRECEIVEPO = ProxyAppServer.getInstance().getIntegerSettingValue("SUPPLDELNOENTRYRECEIVEPO");
		}catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
    }
	public void openComports() throws Exception {
		// Ports are opened only while the receive tab (index 0) is selected, because the issue
		// tab's dialogs open their own scanners.
		if (tabbedPanel.getSelectedIndex() == 0 && idCodesPanel != null)
            idCodesPanel.openCOMPorts();
	}
	
	public void closeComports() {
		// Each issue dialog is disposed and its form destroyed, then both fields are nulled so the
		// next actionIssueWO builds them again through createIssueDialog instead of reusing a dead
		// form.
		if (idCodesPanel != null)
            idCodesPanel.closeCOMPorts();
		if (nonPoolDirectIssueDialog != null)
            nonPoolDirectIssueDialog.dispose();
		if (nonPoolDirectIssueForm != null)
            nonPoolDirectIssueForm.actionDestroy();
		nonPoolDirectIssueDialog = null;
		nonPoolDirectIssueForm = null;
		if (nonPoolStockIssueDialog != null) 
            nonPoolStockIssueDialog.dispose();
		if (nonPoolStockIssueForm != null) 
            nonPoolStockIssueForm.actionDestroy();
		nonPoolStockIssueDialog = null;
		nonPoolStockIssueForm = null;
		if (poolDirectIssueDialog != null) 
            poolDirectIssueDialog.dispose();
		if (poolDirectIssueForm != null) 
            poolDirectIssueForm.actionDestroy();
		poolDirectIssueDialog = null;
		poolDirectIssueForm = null;
		if (poolStockIssueDialog != null) 
            poolStockIssueDialog.dispose();
		if (poolStockIssueForm != null) 
            poolStockIssueForm.actionDestroy();
		poolStockIssueDialog = null;
		poolStockIssueForm = null;
		if (stockDeliveryDialog != null) 
            stockDeliveryDialog.dispose();
		if (stockDeliveryForm != null) 
            stockDeliveryForm.actionDestroy();
		stockDeliveryDialog = null;
		stockDeliveryForm = null;
		if (salesItemsDialog != null) 
            salesItemsDialog.dispose();
		if (salesItemsForm != null) 
            salesItemsForm.actionDestroy();
		salesItemsDialog = null;
		salesItemsForm = null;
		if(issueWorkOrderDialog !=null)
            issueWorkOrderDialog.dispose();
		if(issueWorkOrderForm !=null)
            issueWorkOrderForm.actionDestroy();
		issueWorkOrderDialog=null;
		issueWorkOrderForm=null;
	}

	protected void mapObjectToScreen(PersistentObject obj) {
		// Fills the header fields and both line tables from the reloaded order and sets which
		// grade and reference controls are visible or editable; it ends with actionsAfterInit for
		// the remark and issue tab state.
		boolean isQualityGradeEnabled = false;
		
		isCustomerSMG=false;
		try {
			isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			isCustomerSMG=false;
		}
		
		po = (PurchaseOrderHeader)obj;
		stockroom = po.getStockRoom();
		customer = po.getCustomer();
		txtSupplier.setText(po.getSupplier().getSupplierNumber()+"", po.getSupplier().getName());
		txtStockroom.setText(po.getStockRoom().getCode(), po.getStockRoom().getName());

		// Falls back to the factory description when the status has no text in the current
		// language.
		if(po.getStatus().getDescription(ABSSettings.getCurrentLanguage()) != null){
		txtStatus.setText(po.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}else txtStatus.setText(po.getStatus().getFactoryDescription());

		// Purchase order type 1 ticks the internal-order box; the box is display-only.
		cbInternalOrder.setSelected(po.getPurchaseorderType() == 1);
		cbInternalOrder.setEnabled(false);

		// A customer on the order fixes the receipt as customer-owned for that customer; the box
		// and search field are then disabled so the user cannot change ownership.
		if (po.getCustomer() != null) {
			txtCustomer.setText(po.getCustomer().getNumber()+"", po.getCustomer().getName());
			cbCustomerOwned.setSelected(true);
			srfCustomer
					.setPersistentObject(po.getCustomer());
		}
		else {
			txtCustomer.setText("");
			cbCustomerOwned.setSelected(false);
			srfCustomer.setPersistentObject(null);
		}	

		// The remark components exist only under the same setting value checked here, since jbInit
		// creates them conditionally.
		if(settingSHOWPOREMARKUPONRECEIPT == 1) {
			txtRemark.setText(po.getRemark());
			txtRemark.setCaretPosition(0);
		} else if(settingSHOWPOREMARKUPONRECEIPT == 2) {
			efRemark.setText(po.getRemark());
			efRemark.setToolTipText(po.getRemark());
			efRemark.setCaretPosition(0);
		}
		cbCustomerOwned.setEnabled(false);
		srfCustomer.setEnabled(false);

		// Both tabs show the same order lines, which lets actionTabSelectionChanged find a line of
		// one table in the other with indexOf.
		productsTable.populate(po.getAllPurchaseOrderLines());
		productsIssueTable.populate(po.getAllPurchaseOrderLines());
		
		// show or hide the comboboxes
		lblQualityGrade.setVisible(po.getPurchaseorderType() == 1);
		cmbQualityGrade.setVisible(po.getPurchaseorderType() == 1);

		isQualityGradeEnabled = cmbQualityGrade.isVisible() && !useWorkOrderPicking && hasTransferStock;
		cmbQualityGrade.setEnabled(isQualityGradeEnabled);
		
        idCodesPanel.enableOrDisableLotNumber(false);
        
        // Reference fields are editable only for suppliers of type 0 and mandatory only when the
        // setting is 2. A mandatory empty field gets the not-null placeholder text in its warning
        // colour; a field no longer mandatory but still showing the placeholder is cleared, so the
        // placeholder is never sent as a reference.
        if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
            
        	txtReference.setEnabled(po.getSupplier().getSupplierType()==0);
        	txtReference.setNotNull(po.getSupplier().getSupplierType()==0 && settingSUPPLDELNOENTRYRECEIVEPO == 2);
        	if(txtReference.isNotNull()){
        		if(txtReference.getText() == null || txtReference.getText().isEmpty()){
        			txtReference.setText(txtReference.getNotNullText());
        			txtReference.setForeground(txtReference.getNotNullColor());
        		} 
        	} else 
	   			 if(txtReference.getNotNullText().equals(txtReference.getText())){
	   				 txtReference.clearField();
	 			 }
        	
        	// Reference length is 16 characters for the SMG database and 20 otherwise.
        	txtReference.setNoOfChars(isCustomerSMG ? 16 : 20);
        	
        	txtReferenceImmediateIssue.setEnabled(po.getSupplier().getSupplierType()==0);
        	txtReferenceImmediateIssue.setNotNull(po.getSupplier().getSupplierType()==0 && settingSUPPLDELNOENTRYRECEIVEPO == 2);
        	if(txtReferenceImmediateIssue.isNotNull()){
        		if(txtReferenceImmediateIssue.getText() == null || txtReferenceImmediateIssue.getText().isEmpty()){
        			txtReferenceImmediateIssue.setText(txtReferenceImmediateIssue.getNotNullText());
        			txtReferenceImmediateIssue.setForeground(txtReferenceImmediateIssue.getNotNullColor());
        		} 
        	} else 
	   			 if(txtReferenceImmediateIssue.getNotNullText().equals(txtReferenceImmediateIssue.getText())){
	   				txtReferenceImmediateIssue.clearField();
	 			 }
        	txtReferenceImmediateIssue.setNoOfChars(isCustomerSMG ? 16 : 20);
        }
        
		// Auto-print label settings are fetched per stockroom here so receiveItemsInStock can
		// decide on stickers without another server call.
		stockLabels = getStockLabels(po.getStockRoom().getID());
		actionsAfterInit();
	}
	
	// auto print label settings per stockroom, cached by stockroom id
    private ArrayList<StockLabels> getStockLabels(long stockroomId) {
    	// Returns null for a non-positive stockroom ID. A server failure or a null reply is stored
    	// as an empty list, so the server is asked at most once per stockroom; for example, two
    	// orders on stockroom 12 share one cached list.
    	ArrayList<StockLabels> value = null;
    	if (stockroomId <= 0) {
    		return value;
    	}
    	if (cachedStockLabels == null) {
    		cachedStockLabels = new HashMap<Long, ArrayList<StockLabels>>();
    	}
    	Long key = stockroomId;
    	value = cachedStockLabels.get(key); 
    	if (value != null) {
    		return value;
    	}
    	
    	try {
    		value = ProxyAppServer.getInstance().getStockRoomMgr().getAutoPrintPerStockroom(stockroomId, "ReceiveItemsFromPO");
    	} catch (Exception e) {
    		ExceptionHandler.handle(e);
    	}
    	if (value == null) {
    		value = new ArrayList<StockLabels>();
    	}
    	cachedStockLabels.put(key, value);

    	return value;
    }

	/**
	 * The form saves nothing through the standard persistence hooks; receipts go to the server
	 * directly in receiveItemsInStock.
	 */
	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject load(long id) throws Exception {
		return null;
	}

	public void store() throws Exception {
	}

	public void create() throws Exception {
	}

	public void remove() throws Exception {
	}
	
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// Ctrl+R opens the external remark dialog only when the remark is shown that way (setting
		// 2). The method returns false in every case, so it reports the key as unhandled.
		int code = e.getKeyCode();
		if (KeyEvent.VK_R == code && e.isControlDown() && settingSHOWPOREMARKUPONRECEIPT == 2) {
			efRemark.openDialog();
		} 
	
		return false;
	}

	protected void initialize() {
		// Builds every component and reads the settings that decide which of them exist; jbInit
		// calls it before laying out the screen, and res is first assigned here.
		try {
			hasTransferStock = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRANSFERSTOCK");
		} catch (Exception e) {
			hasTransferStock = false;
		}
		// load sys setting
		settingSHOWPOREMARKUPONRECEIPT = 0;
		try {
			settingSHOWPOREMARKUPONRECEIPT = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWPOREMARKUPONRECEIPT");
		}catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error retrieving system setting: SHOWPOREMARKUPONRECEIPT");
		}
		
		settingSHOWWORESERVEDUPONRECEIPT = 0;
		try {
			settingSHOWWORESERVEDUPONRECEIPT = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWWORESERVEDUPONRECEIPT");
		}catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error retrieving system setting: SHOWWORESERVEDUPONRECEIPT");
		}
		
		fixedSystemSettingInternalPO =false;
		try {
			fixedSystemSettingInternalPO =!ProxyAppServer.getInstance().isSettingUsedAsDefault("REASONCODEFORINTERNALPO");
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error retrieving system setting: REASONCODEFORINTERNALPO");
		}
		fixedSystemSettingExternalPO  =false;
		try {
			fixedSystemSettingExternalPO =!ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTRCRECEIVEEXTPO");
		} catch(Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error retrieving system setting: DEFAULTRCRECEIVEEXTPO");
		}
        res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
		try { 
			useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		} catch (Exception ex){
			ExceptionHandler.handleWithLogOnly(ex,res.getString("Error"));
			useStockRoomLocationArea = 0;
		}  
        res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");

		lblPurchaseOrder = new JLabel();
		lblPurchaseOrder.setText(res.getString("lblPurchaseOrder_Text"));
		// A typed purchase order number of "0" resolves to no order instead of being looked up on
		// the server.
		srfPurchaseOrder = new JABSPurchaseOrderSearchField() {
		@Override
		public PersistentObject getPersistentObjectForCode(String purchaseOrderNumber) {
		  if (purchaseOrderNumber.equals("0")) return null;
		  return super.getPersistentObjectForCode(purchaseOrderNumber);
		}
	};
		previousStockRoom = null;
		previousProduct = null;
		previousSize = null;
		previousCustomer = null;
		previousCustomerOwned = false;
		srfPurchaseOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Choosing an order in the search field drives the whole screen through
		// actionPurchaseOrderSelected.
		srfPurchaseOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPurchaseOrderSelected();
			}
		});
		lblPurchaseOrder.setLabelFor(srfPurchaseOrder);

		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier_Text"));
		txtSupplier = new JABSRedisplayField();
		txtSupplier.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom_Text"));
		txtStockroom = new JABSRedisplayField();
		txtStockroom.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));
		txtStatus = new JABSRedisplayField();
		txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		cbInternalOrder = new JABSCheckBox();
		cbInternalOrder.setText(res.getString("cbInternalOrder_Text"));

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		productsTable = new PurchaseOrderLinesForReceiveTable(this) {

			// Refreshing either grid reloads the full order through actionPurchaseOrderSelected,
			// so both tables and the header stay consistent.
			public void actionRefreshGrid() {
				if (!actionsBeforeRefresh()) {
					return;
				}
				actionPurchaseOrderSelected();
				actionsAfterRefresh();

			}
			
			public void actionAfterPressingShowOnlyInactive(){
				actionAfterPressingShowOnlyInactiveInGrid();
			}
			
            protected void refreshToolbar() {
                super.refreshToolbar();
                // The reservations view works on a single line, so its button is enabled only when
                // exactly one row is selected.
                if (btnShowWorkOrderReservations != null)
                    btnShowWorkOrderReservations.setEnabled(getTable().getSelectedRowCount() == 1);
            }

			protected ArrayList getButtonsToolBarOthers() {
                // The reservations button is added only when SHOWWORESERVEDUPONRECEIPT is 1; res
                // may still be null when the toolbar is built, so it is loaded here if needed.
                if(settingSHOWWORESERVEDUPONRECEIPT != 1)
	    		     return super.getButtonsToolBarOthers();
                if (res == null)
					res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
                
				ArrayList listToolBar = super.getButtonsToolBarOthers();
				// the button showing the work order reservations of the selected line
                btnShowWorkOrderReservations = new JABSButton(true);
                btnShowWorkOrderReservations.setText(res.getString("btnShowWorkOrderReservations"));
                btnShowWorkOrderReservations.setToolTipText(res.getString("btnShowWorkOrderReservations"));
                btnShowWorkOrderReservations.setTABTraverseable(false);
				btnShowWorkOrderReservations.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/reportstockroomtransactions4.gif"));
				btnShowWorkOrderReservations.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						actionShowWorkOrderReservations();
					}
                });
				
				listToolBar.add(btnShowWorkOrderReservations);

				return listToolBar;
			}
			
		};
		productsTable.setPreferredSize(new Dimension(300, 220));
		productsTable.getTable().getSelectionModel().
			addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// After actionProductSelected has prepared the line, the grade combo's choices
					// are rebuilt for that line; when no row is selected the combo is emptied.
					boolean ok = actionProductSelected();
					if (ok) {
						// refresh the quality grade comboboxes
						if (cmbQualityGrade.isVisible()) {
							if (productsTable.getTable().getSelectedRow() >= 0) {
								SelectionCriteria sc = new SelectionCriteria();

								// display only stock delivery priorities and
								// higher
								if (((StockRoom) stockroom).isRegisterPickingForStockDeliver()) {
									// When the stockroom registers picking for stock delivery, a
									// priority condition tied to the selected line's grade
									// priority is added to the grade list.
									sc.addCondition("priority", 5, Integer.valueOf(((PurchaseOrderLine)productsTable.getSelectedObject()).getQualityGrade().getPriority()), 9);
								}
								
								// The defectItem condition is added unless both the stockroom and
								// the line's product use the grade category defect.
								if (!stockroom.isUseGradecategoryDefect() || !((PurchaseOrderLine)productsTable.getSelectedObject()).getProduct().isUseGradeCategoryDefect()) {
									sc.addCondition(
											"defectItem",
											2, "Y", // hide if we have defect corresponding items
											9);
								}
								
								cmbQualityGrade.refreshForSelectionCiteria(sc);

								// The row index is converted from view to model so a sorted table
								// still yields the line the user clicked; that line's grade is
								// preselected.
								pol = (PurchaseOrderLine) productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
								if (pol!=null)
									cmbQualityGrade.setSelectedItem(pol.getQualityGrade());
							} else {
								cmbQualityGrade.removeAllItems();
							}
						}
					}
				}

			});
		
		productsTable.setParentPresentationObject(this);
		lblReasoncode = new JLabel();
		lblReasoncode.setText(res.getString("lblReasoncode_Text"));
		// Reason codes are limited by an invoiceAdjustment condition on value 0; the combo is
		// mandatory and validateObject rejects an empty choice.
		cmbReasoncode = ReasonCodeComboBox.createComboBox(true, "ReceiveItemsFromPO");
		cmbReasoncode.setNotNull(true);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceAdjustment", 1, Integer.valueOf(0), 9);
		cmbReasoncode.refresh(sc);
		cmbReasoncode.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblReasoncode.setLabelFor(cmbReasoncode);

		cbCustomerOwned = new JABSCheckBox();
		cbCustomerOwned.setText(res.getString("cbCustomerOwned_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(new Dimension(120, 19));

		// Both reference fields are created only when the setting is above 0; every later use of
		// txtReference or txtReferenceImmediateIssue checks the same setting first because they
		// are null otherwise.
		if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
			lblReference = new JLabel();
			lblReference.setText(res.getString("lblReference_Text"));
			txtReference = new JABSStringTextField(){
				public void setEnabled(boolean enabled) {
					super.setEnabled(enabled);
				}
			};
			lblReference.setLabelFor(txtReference);
			txtReference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			
			lblReferenceImmediateIssue = new JLabel();
			lblReferenceImmediateIssue.setText(res.getString("lblReference_Text"));
			txtReferenceImmediateIssue = new JABSStringTextField(){
				public void setEnabled(boolean enabled) {
					super.setEnabled(enabled);
				}
			};
			lblReferenceImmediateIssue.setLabelFor(txtReferenceImmediateIssue);
			txtReferenceImmediateIssue.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			// Every edit of the immediate-issue reference re-evaluates the Issue button, since
			// setting 2 requires that reference before issuing.
			txtReferenceImmediateIssue.getDocument().addDocumentListener(new DocumentListener(){

				@Override
				public void changedUpdate(DocumentEvent e) {
					enableDisableIssueButton();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					enableDisableIssueButton();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					enableDisableIssueButton();
				}
			});
		} 

        // The area field exists only with USESTOCKROOMLOCATIONAREA = 1.
        if (useStockRoomLocationArea == 1) {
            lblArea = new JLabel();
            lblArea.setText(res.getString("lblArea_Text"));
            txtArea = new JABSRedisplayField();
            lblArea.setLabelFor(txtArea);
            txtArea.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        }
        
		lblRow = new JLabel();
		lblRow.setText(res.getString("lblRow_Text")); 
		txtRow = new JABSRedisplayField();
		lblRow.setLabelFor(txtRow);
		txtRow.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		lblLocation = new JLabel();
		lblLocation.setText(res.getString("lblLocation_Text"));
		txtLocation = new JABSRedisplayField();
		lblLocation.setLabelFor(txtLocation);
		txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		lblQualityGrade = new JLabel();
		lblQualityGrade.setText(res.getString("lblReservationGrade"));

		// Before the row/location dialog opens, the quantity currently entered in the scan panel
		// becomes the quantity the chosen locations must hold.
		btnRowLocation = new RowLocationButton(this, MainFrame.getInstance()) {

			protected void actionsBeforeOpenDlg() {
				int qty = getQuantityEntered();
				setQuantityRequired(qty);
			}

		};

		
		cbTemporaryID = new JABSCheckBox();
		cbTemporaryID.setText(res.getString("cbTemporaryID_Text"));

		cmbQualityGrade = QualityGradeComboBox.createComboBox();
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Changing the grade can enable or disable the Issue button, because a visible grade combo
		// needs a selection.
		cmbQualityGrade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableIssueButton();
			}
		});

		// The scan panel is created through an overridable hook, so a subclass can provide its own
		// panel before the default quantity is set.
		initializeIDCodesPanel();
		idCodesPanel.setDefaultQuantity(1);
		
		// Issue panel
		productsIssueTable = new PurchaseOrderLinesForIssueTable(this) {

			public void actionRefreshGrid() {
				if (!actionsBeforeRefresh()) {
					return;
				}
				actionPurchaseOrderSelected();
				actionsAfterRefresh();
			}
			
			// Receive option 1 works by work order: the work order table is emptied and the line
			// table locked, and selection happens through the work order search field. Option 0
			// unlocks the line table and reloads the work order lines for the selected line.
			public void actionPoReceiveOptionSelected(ActionEvent e){
				super.actionPoReceiveOptionSelected( e);
				if(rbPoReceiveOption.getSelectedValue() == 1){
					workOrdersTable.setSelectedShowWorkOrderValue(1, false);
			    	workOrdersTable.getTableModel().removeAllRows();
					productsIssueTable.getTable().setEnabledCompletely(false);    
				} else 
			    if(rbPoReceiveOption.getSelectedValue() == 0){
					workOrdersTable.setSelectedShowWorkOrderValue(1, true);
					productsIssueTable.getTable().setEnabledCompletely(true);
					actionProductIssueSelected();
				}
			}
			
			// Loads the work order chosen in the search field and lets it be issued only if its
			// status is one of the field's possible status codes and, once reloaded for this
			// order, it has lines, at least one line whose purchase order line is not yet
			// received, and at least one line still open. A line with ordered 5, cancelled 1 and
			// filled 4 has 5 - 1 - 4 = 0 open and counts as complete. Any rejection clears the
			// search field.
			protected void actionWorkOrderSelected() {
				super.actionWorkOrderSelected();
				boolean allPolReceived=true;
				boolean allWolComplete = true;

				PurchaseOrderHeader po = (PurchaseOrderHeader) srfPurchaseOrder.getPersistentObject();
				WorkOrder wo = (WorkOrder) srfWO.getPersistentObject();
				workOrdersTable.getTableModel().removeAllRows();
				if (wo == null) 
                    return;
				
				String status = wo.getStatus().getCode();
			
				if (!srfWO.getPossibleStatusCodes().contains(status)) {
					JOptionPane.showMessageDialog(this, res.getString("msgStatusWO")+" " +
							wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription() + " " +
							res.getString("msgIssueNotAllowed"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					srfWO.setPersistentObject(null);
					return;
				}
			
				try {
					// The server returns the work order restricted to this purchase order and
					// receive option; a failure is treated like a work order without lines.
					wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().
                            getWorkOrderForIssue(wo.getID(), false, -1, po.getID(), rbPoReceiveOption.getSelectedValue());
				} catch (Exception e) {
					wo = null;
				}
                if (wo == null || wo.getAllWorkOrderLines() == null || wo.getAllWorkOrderLines().size() == 0) {
					JOptionPane.showMessageDialog(this, res.getString("msgWONotLinked") + " " +
							res.getString("msgIssueNotAllowed"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);	
					srfWO.setPersistentObject(null);
					return;
				}else{
					
					// check whether all purchase order lines of the work order are already received
					Iterator<WorkOrderLine> it = wo.getAllWorkOrderLines().iterator();
					while(it.hasNext()){
						WorkOrderLine wol=it.next();
						allPolReceived=allPolReceived && wol.getPurchaseOrderLine().isReceived();
						allWolComplete = allWolComplete && (wol.getQuantityOrdered() - wol.getQuantityCancelled() - wol.getQuantityFilled() <= 0);
					}
					
					if(allPolReceived){
						JOptionPane.showMessageDialog(this, res.getString("msgPOLComplete") + " " +
								wo.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription() + " " +
								res.getString("msgIssueNotAllowed"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						
						srfWO.setPersistentObject(null);
						return;							
					}
					
					if (allWolComplete) {
						JOptionPane.showMessageDialog(this, res.getString("msgWOLComplete") + " " +
								res.getString("msgIssueNotAllowed"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
						
						srfWO.setPersistentObject(null);
						return;
					}
					
					// On success the lines are listed and the first one is selected so the Issue
					// button has a target.
					workOrdersTable.populate(po.getID(), wo.getID());
					workOrdersTable.getTable().setRowSelectionInterval(0, 0);
					if (workOrdersTable.getTable().getSelectedRow() < 0)
						workOrdersTable.btnPrintWO.setWorkOrder(null);
				}
               
			}					
				
		};
		productsIssueTable.setPreferredSize(new Dimension(300, 180));
		productsIssueTable.getTable().getSelectionModel().
			addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Handles the new selection, then flags it so actionPurchaseOrderSelected does
					// not repeat the same work when a reload changes the selection.
					actionProductIssueSelected();
                    actionProductIssueSelected = true;	
	 		}

			});
		
		
		workOrdersTable = new WorkOrderLinesIssueTable(this) {

			public void actionRefreshGrid() {
				if (!actionsBeforeRefresh()) {
					return;
				}
				actionPurchaseOrderSelected();
				actionsAfterRefresh();
			}
		};
		workOrdersTable.setPreferredSize(new Dimension(300, 180));
		workOrdersTable.getTable().getSelectionModel().
			addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// A work order line selection records its work order on the table and
					// re-evaluates the Issue button.
					actionWOIssueSelected();
	 		}

			});

		btnIssue = new JABSButton();
		btnIssue.setText(res.getString("btnIssue_Text"));
		btnIssue.setFont(ABSScanSettings.IDCODE_FONT);
		btnIssue.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnIssue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionIssue();
			}
		});
		
	}	

	protected void initializeIDCodesPanel(){
		idCodesPanel = new MyAssignIDCodesPanel();	
	
	}

	private void enableDisableIssueButton() {
		// Issue is enabled only when: a grade is chosen if the combo is visible; the print
		// button's work order has origin below 10; the immediate-issue reference holds real text
		// when the setting is 2; and all selected work order lines share one origin. For origins
		// 3, 3 and 6 the third line disables the button.
		if (btnIssue == null) 
            return;
		boolean enable = true;
		if (cmbQualityGrade.isVisible()) {
			enable = enable && cmbQualityGrade.getSelectedItem() != null;
		}
		if ((workOrdersTable != null) && (workOrdersTable.btnPrintWO != null)
				&& (workOrdersTable.btnPrintWO.getWorkOrder() != null))
			enable = enable && workOrdersTable.btnPrintWO.getWorkOrder().getOrigin() < 10 ;

		if(settingSUPPLDELNOENTRYRECEIVEPO==2)
			enable = enable && txtReferenceImmediateIssue.getText() != null && !txtReferenceImmediateIssue.getText().isEmpty() && !txtReferenceImmediateIssue.getText().equals(txtReferenceImmediateIssue.getNotNullText());

		// all selected work orders must have the same origin
		
		if (enable) {
			int prevOrigin = -1;
			
			int[] selectedRows = workOrdersTable.getTable().getSelectedRows();
			
			for (int index=0 ; index<selectedRows.length ; index++) {
				WorkOrderLine wol = 	(WorkOrderLine) workOrdersTable.getTableModel().getObjectAt(workOrdersTable.getTable().convertViewRowToModelRow(selectedRows[index]));
				
				WorkOrder wo = wol.getWorkOrder();
				if ((wo != null) && (prevOrigin > -1) && (wo.getOrigin() != prevOrigin)) {
					enable = false;
				}
				prevOrigin = wo.getOrigin();
			}
		}
		
		btnIssue.setEnabled(enable);
	}
	
	protected void jbInit() {

		// initialize must run first because the layout below places components it creates.
		initialize();
		
		
		JPanel headerPanel = new JPanel(new BorderLayout());
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addFilledComponent(lblPurchaseOrder, 1, 1, 2);
		gridBagPanel.addFilledComponent(srfPurchaseOrder, 1, 2, 2);
		gridBagPanel.addFilledComponent(lblSupplier, 1, 3, 2);
		gridBagPanel.addFilledComponent(txtSupplier, 1, 4, 2);

		gridBagPanel.addFilledComponent(cbInternalOrder, 2, 2, 2);
		gridBagPanel.addFilledComponent(lblStockroom, 2, 3, 2);
		gridBagPanel.addFilledComponent(txtStockroom, 2, 4, 2);

		gridBagPanel.addFilledComponent(lblStatus, 1, 5, 2);
		gridBagPanel.addFilledComponent(txtStatus, 1, 6, 2);

		gridBagPanel.addFilledComponent(lblCustomer, 2, 5, 2);
		gridBagPanel.addFilledComponent(txtCustomer, 2, 6, 2);

		// The remark component is created here and only for its setting value; mapObjectToScreen
		// and actionsAfterInit rely on the same value to know which one exists.
		if(settingSHOWPOREMARKUPONRECEIPT == 1) {
			txtRemark = new JABSTextArea(3,13);
			txtRemark.setNoOfChars(300);
			txtRemark.setEditable(false);
			JScrollPane scrollPaneMessage = new JScrollPane(txtRemark);
			scrollPaneMessage.setPreferredSize(ABSGridBagPanel.DIMENSION_318);
			gridBagPanel.addFilledComponent(scrollPaneMessage, 1,7, 2, 2, GridBagConstraints.HORIZONTAL);
		}
		else if(settingSHOWPOREMARKUPONRECEIPT == 2) {
			// remarks shown in an external window -> CTRL R
			efRemark = new JABSRemarkExternalField(this) {
				// Confirming the remark dialog marks the form as changed.
				public void actionOk() {
					super.actionOk();
					JReceiveItemsPO.this.setSomethingChanged(true);
				}
			};
			efRemark.setNotNull(false);
			efRemark.setPreferredSize(ABSGridBagPanel.DIMENSION_318);
			gridBagPanel.addFilledComponent(efRemark, 1, 7, 2, 1, GridBagConstraints.HORIZONTAL);
		}

		ABSGridBagPanel gridBagPanel2 = createScanPanel();

		tabbedPanel = new JTabbedPane();
		tabbedPanel.addChangeListener(new ChangeListener() {
			// Captures the selected line of both tables before the switch so
			// actionTabSelectionChanged can select the same line on the newly shown tab.
			public void stateChanged(ChangeEvent e) {
				if (productsTable.getTable().getSelectedRow() != -1) {
					polSelInProdTable = (PurchaseOrderLine)(productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow())));
				}
				if (productsIssueTable.getTable().getSelectedRow() != -1) {
					polSelInProdIssueTable = (PurchaseOrderLine)(productsIssueTable.getTableModel().getObjectAt(productsIssueTable.getTable().convertViewRowToModelRow(productsIssueTable.getTable().getSelectedRow())));
				}
				actionTabSelectionChanged(polSelInProdTable, polSelInProdIssueTable);
			}});
		JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(productsTable, BorderLayout.CENTER);
		
		JPanel panel4 = new JPanel(new BorderLayout());
		panel4.add(gridBagPanel2, BorderLayout.WEST);
		panel1.add(panel4, BorderLayout.SOUTH);
		// Tab 0 is receive-into-stock and tab 1 is direct issue; openComports,
		// actionTabSelectionChanged and actionsAfterInit test these indexes.
		tabbedPanel.addTab(res.getString("tabReceive_In_Stock"), panel1);

		ABSGridBagPanel panel2 = new ABSGridBagPanel();
		panel2.addFilledComponent(productsIssueTable, 1, 1, 2, 2, GridBagConstraints.BOTH);
		panel2.addFilledComponent(workOrdersTable, 3, 1, 2, 2, GridBagConstraints.BOTH);
		if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
			panel2.addComponent(lblReferenceImmediateIssue, 5, 1);
			panel2.addComponent(txtReferenceImmediateIssue, 5, 2);
		}
		
		panel2.addAnchoredComponent(btnIssue, 6, 2, GridBagConstraints.CENTER);
		// Empty label used as a spacer below the Issue button.
		panel2.addComponent(new JLabel("              "), 7, 1);
		tabbedPanel.addTab(res.getString("tabDirect_Issue"), panel2);
		setLayout(new BorderLayout());

		headerPanel.add(gridBagPanel, BorderLayout.WEST);

		add(headerPanel, BorderLayout.NORTH);
		add(tabbedPanel, BorderLayout.CENTER);
	}
	
	protected ABSGridBagPanel createScanPanel(){
		// Two grid layouts: with the area setting on, the area field takes the first columns of
		// row 2 and the reason code, customer and reference controls move right. In both layouts
		// the scan panel spans eight columns on row 4.
		ABSGridBagPanel gridBagPanel2 = new ABSGridBagPanel();
		if (useStockRoomLocationArea == 0) {
            gridBagPanel2.addComponent(lblReasoncode, 1, 1); 
            gridBagPanel2.addComponent(cmbReasoncode, 1, 2, 2, 1);

            gridBagPanel2.addComponent(cbCustomerOwned, 1, 4);
            gridBagPanel2.addComponent(srfCustomer, 1, 5);
            if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
	            gridBagPanel2.addComponent(lblReference, 1, 6);
	            gridBagPanel2.addComponent(txtReference, 1, 7);
            }
         
            gridBagPanel2.addComponent(lblRow, 2, 1);
            gridBagPanel2.addComponent(txtRow, 2, 2);
    
            gridBagPanel2.addComponent(lblLocation, 2, 3);
            gridBagPanel2.addComponent(txtLocation, 2, 4);
         
            gridBagPanel2.addFilledComponent(btnRowLocation, 2, 5, 1, 1, GridBagConstraints.HORIZONTAL);
            gridBagPanel2.addComponent(cbTemporaryID, 2, 6, 2, 1);
        } else { 
            gridBagPanel2.addComponent(lblReasoncode, 1, 1); 
            gridBagPanel2.addComponent(cmbReasoncode, 1, 2, 3, 1);

            gridBagPanel2.addComponent(cbCustomerOwned, 1, 5, 2, 1);
            gridBagPanel2.addComponent(srfCustomer, 1, 7);
            if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
	            gridBagPanel2.addComponent(lblReference, 1, 8);
	            gridBagPanel2.addComponent(txtReference, 1, 9);
            }
         
            gridBagPanel2.addComponent(lblArea, 2, 1);
            gridBagPanel2.addComponent(txtArea, 2, 2);
    
            gridBagPanel2.addComponent(lblRow, 2, 3);
            gridBagPanel2.addComponent(txtRow, 2, 4);
            
            gridBagPanel2.addComponent(lblLocation, 2, 5);
            gridBagPanel2.addComponent(txtLocation, 2, 6);
    
            gridBagPanel2.addFilledComponent(btnRowLocation, 2, 7, 1, 1, GridBagConstraints.HORIZONTAL);
            gridBagPanel2.addComponent(cbTemporaryID, 2, 8, 1, 1);
        }
        gridBagPanel2.addComponent(lblQualityGrade, 3, 1);
		gridBagPanel2.addComponent(cmbQualityGrade, 3, 2);
		gridBagPanel2.addComponent(idCodesPanel, 4, 1, 8, 1);
		return gridBagPanel2;
		
	}

	public PurchaseOrderHeader getPurchaseOrder() {
		return po;
	}

    public void setPoInProgressTable(PurchaseOrdersInProgressStatusControlTable poInProgressTable) {
        this.poInProgressTable = poInProgressTable;
    }
    
    public PurchaseOrdersInProgressStatusControlTable getPoInProgressTable() {
        return poInProgressTable;
    }
	
	/**
	 * Connects the generic ID-code panel to this form: its validation hooks check the selected
	 * line and stockroom locations, and processAssign performs the receipt. Scan mode values used
	 * here are 1 for scan, 2 for generate and 3 for non-unique quantities.
	 */
	class MyAssignIDCodesPanel extends AssignIDCodesPanelExtended implements PropertyChangeListener {
		ABSResourceBundle res;
		boolean scanInProgress;

		public MyAssignIDCodesPanel(){
			res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
			// The panel listens to its own mode buttons and Assign button, so mode changes reach
			// propertyChange below.
			btnAssign.setText(res.getString("btnAssign_Text")); 

			rbScanOrGenerate.addPropertyChangeListener(this);
			btnAssign.addActionListener(this);
		}
		
		public void setEnabled(boolean enabled) {
			// Multiread stays disabled in mode 3 even when the panel is enabled.
			super.setEnabled(enabled);
			btnMultiread.setEnabled(rbScanOrGenerate.getSelectedValue() != 3);
		}

		protected boolean validateQuantity(long quantity) {
			// Runs in this order: form validation, a non-zero quantity, the required quantity on
			// the location button, the fit check that fills the location split, the out-of-service
			// check, and the check against other lines of the same product and size.
			if (!validateObject()) {
				return false;
			}
			if (quantity == 0) {
				// quantity should be larger than zero
				JOptionPane.showMessageDialog(this, res
						.getString("msgQuantity_should_be"), //$NON-NLS-1$
						res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return false;
			}
			
			
			btnRowLocation.setQuantityRequired((int)quantity);
			
			if(!checkToFitInLocation((int)quantity))
                return false;

            if (purchaseOrderLineOutOfService(true))
                return false;
			
            if (!checkDistributeQuantityOnMoreOrderlines(quantity))
                return false;
      
            return true;
		}
		
		public void enableMultireadButton(boolean enabled){
			btnMultiread.setEnabled(enabled);
		}

		protected boolean validateIDCode(ScanEvent event) {
			// information should be completed
			if (!(validateObject() &&
					checkToFitInLocation(getQuantityEntered())))
                return false;

            if (purchaseOrderLineOutOfService(true))
                return false;
            
			PurchaseOrderLine pol = (PurchaseOrderLine)productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
			if (pol == null) {
				// there is no row
                return showInvalidate(res.getString("msgThere_is_no_row"));
			}
			// validate ID Code
			String idCode = event.getIDCode();
			
			int purchaseOrderType = ((PurchaseOrderHeader)srfPurchaseOrder.getPersistentObject()).getPurchaseorderType();
			boolean isInternalPurchaseOrderType = purchaseOrderType == 1;
			boolean isUpdatingTransferStock = false;
			boolean isValidForTransferStock = false;

			scannedUniqueItem = null;
			try {
				// if purchase order for internal task and nonuniqueitem then uniqueitem must not already exist
				scannedCode = idCode;
				// The scanned code is stored in scannedCode for the receipt log. A lookup failure
				// rejects the code only on internal orders; on external orders an error just means
				// no existing item.
				scannedUniqueItem = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForIssue(idCode, isInternalPurchaseOrderType);
			}  catch (Exception ex) {
				if (isInternalPurchaseOrderType) {
                    return showInvalidate(ex.getMessage());
				}
			}
			
			// An existing item is rejected unless this is an internal order with a unique line,
			// the one case where an existing item is expected.
			if (scannedUniqueItem != null &&
					(!isInternalPurchaseOrderType || !pol.isUniqueitem())) {
				// uniqueItem already exists and is NOT poolitem in internal po

				JOptionPane.showMessageDialog(idCodesPanel, 
						res.getString("ID_Code") + " " + idCode + "  " + //$NON-NLS-1$ //$NON-NLS-2$
						res.getString("msgalready_exist_"), //$NON-NLS-1$
						res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return false;
			}
			
			// On an internal order with a unique line the item must exist and match the line's
			// product and size; it is then checked against the stock transfer.
			if (isInternalPurchaseOrderType && pol.isUniqueitem()) { // for internal po and uniques
				if (scannedUniqueItem == null) {
                    return showInvalidate(res.getString("ID_Code_does_not"));
				}
				// require match between PO Line and scannedUniqueItem characteristics in internal po
				if (pol.getProduct().getID() != scannedUniqueItem.getProduct().getID() || pol.getSizeDefinition().getID() != scannedUniqueItem.getSizeDefinition().getID()) {
					JOptionPane.showMessageDialog(idCodesPanel, res.getString("msgPSNotMatch"), res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return false;
				} else { 
					isUpdatingTransferStock = hasTransferStock && isInternalPurchaseOrderType;
					long internalPurchaseOrderHeaderId = ((PurchaseOrderHeader)srfPurchaseOrder.getPersistentObject()).getID();
					isValidForTransferStock = validateIDCodeForTransferStock(idCode, scannedUniqueItem, internalPurchaseOrderHeaderId, pol.isUniqueitem());
				}
			}
			
			// An existing item reaches the second branch only on an internal unique line without
			// TRANSFERSTOCK, where it is rejected either by the transfer check or by the
			// already-exists message. A new code instead rebuilds the location split for one item.
			if (isUpdatingTransferStock) {
				if (!isValidForTransferStock) {
					return false;
				}
			} else if (scannedUniqueItem != null) {
				if (!isValidForTransferStock) {
					return false;
				}
				
				JOptionPane.showMessageDialog(idCodesPanel, res.getString("ID_Code") + " " + idCode + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ res.getString("msgalready_exist_"), res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				txtIDCode.requestFocus();
				return false;
			} else if (!checkToFitInLocation(1)) {
                return false;
			}

			try{
				// Counts scans per code under the key "S" plus the code, for example "SABC" going
				// from 1 to 2 on a second scan; processAssign compares it with the processed
				// count. A failure here is only logged and never blocks the scan.
				if(scannedItems == null)
                    scannedItems = new HashMap<String, Long>();
				String keyScan = "S"+idCode;
				Long valueScan= scannedItems.get(keyScan);
				scannedItems.put(keyScan, valueScan == null ? 1L : valueScan + 1);
			}catch(Exception e){
				ExceptionHandler.addToLog("JReceiveItemsPO-scannedItems error: "+e.getMessage());
			}
			return true;
			
		}

        private boolean showInvalidate(String msgShowInvalidate) {
            // The error panel is shown while the modal message is open and the normal panel is
            // restored afterwards.
            idCodesPanel.showErrorPanel();
            JOptionPane.showMessageDialog(idCodesPanel, msgShowInvalidate,
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            idCodesPanel.showNormalPanel();
            return false;
        }

		protected boolean validateIDCodeForTransferStock(String idCode, UniqueItem scannedUniqueItem, long internalPurchaseOrderHeaderId, boolean isPOLunique) {
			// Returns true when there is no item or it has no status. For a unique line the item's
			// status must have code 35, it must not already be created on the stock transfer of
			// this internal order, and a grade priority different from the combo's needs user
			// confirmation. The transfer header is used only when exactly one matches the order;
			// otherwise -1 is passed. Any exception rejects the code.
			ABSResourceBundle res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");
			
			try {
			    if (scannedUniqueItem == null || scannedUniqueItem.getStatus() == null) {
					return true;
			    }
				Status status = (Status) ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(scannedUniqueItem.getStatus().getID(), Status.class);

				if (!"35".equals(status.getCode()) && isPOLunique) {
					// item not accepted in internal purchase order
					JOptionPane.showMessageDialog(this,
							res2.getString("msgUniqueItemNotAccepted") + SPACE
									+ res2.getString("msgStatusIs") + SPACE
									+ (status.getDescription(ABSSettings.getCurrentLanguage()) != null ? status.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : ""),
							res2.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}

				long stockTransferHeaderId = -1;
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("INTERNALPURCHASEORDERHEADER_ID", 1, Long.valueOf(internalPurchaseOrderHeaderId), 9);
				ArrayList sthList = ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockTransferHeader.class);
				if (sthList != null && sthList.size() == 1) {
					stockTransferHeaderId = ((StockTransferHeader)sthList.get(0)).getID();
				}
				boolean isCreatedStockTransferUniqueItem = ProxyAppServer.getInstance().getScanMgr().isCreatedStockTransferUniqueItem(stockTransferHeaderId, idCode, true);
				if (isCreatedStockTransferUniqueItem && isPOLunique) {
					// item already received in this internal purchase order
					JOptionPane.showMessageDialog(this,
							res2.getString("msgUniqueItemNotAccepted") + SPACE
									+ res2.getString("msgItemReceivedEarlier")
									+ SPACE, res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}

				if (cmbQualityGrade!=null && isPOLunique) {
					QualityGrade scannedUiQg = scannedUniqueItem.getUniqueItemFixedInfo().getQualityGrade();
					QualityGrade cmbQg = (QualityGrade) cmbQualityGrade.getSelectedItem();
					
					if (scannedUiQg.getPriority() == cmbQg.getPriority()) {
						return true;
					} else {
						// the requested quality grade does not match that of the unique item
						int confirmOption = JOptionPane.showConfirmDialog(
								this,
								res2.getString("msgWarningItemDifferentReservedGrade01")+SPACE+scannedUiQg.getCode()
								+SPACE+res2.getString("msgWarningItemDifferentReservedGrade02")+SPACE+cmbQg.getCode()+"."
								+res2.getString("msgWarningItemDifferentReservedGrade03")
								+res2.getString("msgWarningItemDifferentReservedGrade04"),
								res2.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
						if (confirmOption==JOptionPane.NO_OPTION)
							return false;
					}
				}

			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
			
			return true;
		}

		protected boolean validateLotNumber(String lotNumber)
		{
			// Lot numbers are checked only while the lot field is editable, which
			// enableOrDisableLotNumber allows only in mode 3 for products that require a lot.
			if (txtLotNumber.isEditable())
			{
				if (lotNumber == null || lotNumber.length() <= 0)
				{
                    JOptionPane.showMessageDialog(this, res2.getString("msgCompleteLotNumber"),
                            res2.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				boolean isAlreadyReceived = false;
				try
				{
					PurchaseOrderLine crtpol = (PurchaseOrderLine) productsTable
							.getTableModel().getObjectAt(
									productsTable.getTable().convertViewRowToModelRow(
											productsTable.getTable().getSelectedRow()));
					Product crtproduct = crtpol.getProduct();
					SizeDefinition crtsize = crtpol.getSizeDefinition();
					// A lot already received for this business unit, product and size is refused;
					// if the server check fails the error is shown and the lot is treated as not
					// yet received.
					isAlreadyReceived = ProxyAppServer.getInstance().getStockRoomMgr().isLotReceived(ABSSettings.
							getCurrentBusinessUnit().getID(), crtproduct.getID(), crtsize.getID(), lotNumber);
				}
				catch(Exception ex)
				{
					ExceptionHandler.handle(ex);
				}
				if (isAlreadyReceived)
				{

                    JOptionPane.showMessageDialog(this, res2.getString("msgLotAlreadyReceived"),
                            res2.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			return true;
		}
		
		public void closeCOMPorts() {
			// Leaves the ports open while scanInProgress is set.
			if (scanInProgress) return;
			
			super.closeCOMPorts();
		}
		
        protected boolean processAssign() {
			// Generate mode uses the entered quantity with no code, scan mode receives one item
			// under the typed code, and non-unique mode uses the entered quantity. The grade is
			// passed only when the combo is visible and the lot only when its field is editable.
			String primaryID = null;
			int qty = 1;
			boolean isGenerate = (rbScanOrGenerate.getSelectedValue() == 2);
			if (isGenerate) {
				qty = getQuantityEntered();
			} else if (rbScanOrGenerate.getSelectedValue() == 1) {
				primaryID = txtIDCode.getText();
			} else { // NonUniqueButton
				qty = getQuantityEntered();
			}
			
			boolean b = false;
			
			b = receiveItemsInStock(primaryID, qty, isGenerate, 
					cmbQualityGrade.isVisible() ? (QualityGrade)cmbQualityGrade.getSelectedItem() : null,
							txtLotNumber.isEditable() ? txtLotNumber.getText() : null
						    );
			
			// Counts processing per code under "P" plus the code. If the scan and processed counts
			// are already equal, the code is processed again without a new scan; this is logged
			// with a short stack trace. For example, one scan gives S=1, the first processing P=0
			// becomes 1, and a second processing finds S=1, P=1 and logs.
			try {
				if (scannedItems == null) scannedItems = new HashMap<String, Long>();
				String keyScan = "S"+primaryID;
				String keyScanAndProcessed = "P"+primaryID;
				Long valueScan = scannedItems.get(keyScan);
				Long valueScanAndProcessed = scannedItems.get(keyScanAndProcessed);

				if (valueScan!= null && valueScanAndProcessed!=null && valueScan.equals(valueScanAndProcessed)) {
					String stackTrace = ABSUtil.getPrintStackTrace(0, 5, true);
					ExceptionHandler.addToLog("\nJReceiveItemsPO---this is not an error, only a debug message... scanning ID: "+primaryID+" "+stackTrace);
				}
				scannedItems.put(keyScanAndProcessed,  ((valueScanAndProcessed== null) ? 1L : valueScanAndProcessed + 1));
			} catch (Exception e) { // should not cause any problems in case an error occurs here
				ExceptionHandler.addToLog("JReceiveItemsPO--scannedItems error: "+e.getMessage());
			}
			
			return b;

		}

		void enableOrDisableLotNumber(boolean isProductLotRequired)
		{
			// The lot field is editable only for a product that requires a lot while the panel is
			// in non-unique mode; in every other case it is cleared and locked.
			if (isProductLotRequired && rbScanOrGenerate.getSelectedValue() == 3)
            {
                txtLotNumber.setEditable(true);
				txtLotNumber.setEnabled(true);
            }
            else
            {
                txtLotNumber.setText(null);
				txtLotNumber.setEditable(false);
				txtLotNumber.setEnabled(false);
				
            }
		}
        
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Switching to mode 3 disables multiread and opens the lot field according to the
			// selected line's product, returning early. Any other mode re-enables multiread. The
			// final lines, also reached in mode 3 with no row selected, clear and lock the lot
			// field.
			if (evt.getSource() == rbScanOrGenerate && rbScanOrGenerate.getSelectedValue() == 3)
			{
				btnMultiread.setEnabled(false);
				if (productsTable != null && productsTable.getTable() != null
						&& productsTable.getTable().getSelectedRow() >= 0)
				{
					PurchaseOrderLine crtpol = (PurchaseOrderLine) productsTable
							.getTableModel().getObjectAt(
									productsTable.getTable().convertViewRowToModelRow(
											productsTable.getTable().getSelectedRow()));
					Product crtproduct = crtpol.getProduct();
					boolean edit = crtproduct.isLotNumberRequired();
					if (!edit)
					{
						txtLotNumber.setText(null);
					}
					txtLotNumber.setEditable(edit);
					txtLotNumber.setEnabled(edit);
					return;
				}
			}
			else if (rbScanOrGenerate.getSelectedValue() != 3)
			{
				btnMultiread.setEnabled(true);
			}
			txtLotNumber.setText(null);
			txtLotNumber.setEditable(false);
			txtLotNumber.setEnabled(false);
		}
		
	}

	public JPanel getCOMDevicesPanel()
	{
		return idCodesPanel.getCOMDevicesPanel();
	}

	public void actionDestroy() {
		// Unlike closeComports, this disposes the dialogs without nulling their fields, also
		// destroys the row/location button, and releases the workstation mark of the last work
		// order.
		super.actionDestroy();

        if (nonPoolDirectIssueDialog != null)
            nonPoolDirectIssueDialog.dispose();
        if (nonPoolDirectIssueForm != null)
            nonPoolDirectIssueForm.actionDestroy();
        if (nonPoolStockIssueDialog != null)
           nonPoolStockIssueDialog.dispose();
        if (nonPoolStockIssueForm != null)
            nonPoolStockIssueForm.actionDestroy();
        if (poolDirectIssueDialog != null)
            poolDirectIssueDialog.dispose();
        if (poolDirectIssueForm != null)
            poolDirectIssueForm.actionDestroy();
        if (poolStockIssueDialog != null)
            poolStockIssueDialog.dispose();
        if (poolStockIssueForm != null)
            poolStockIssueForm.actionDestroy();
        if (stockDeliveryDialog != null)
        	stockDeliveryDialog.dispose();
      	if (stockDeliveryForm != null)
      		stockDeliveryForm.actionDestroy();
        if (salesItemsDialog != null)
        	salesItemsDialog.dispose();
        if (salesItemsForm != null)
        	salesItemsForm.actionDestroy();
      	
        if (issueWorkOrderDialog != null)
        	issueWorkOrderDialog.dispose();
        if (issueWorkOrderForm != null)
        	issueWorkOrderForm.actionDestroy();
        
        if (btnRowLocation != null)
        	btnRowLocation.actionDestroy();
        if (idCodesPanel != null)
	        idCodesPanel.closeCOMPorts();
		try {
			if(lastWorkOrder !=null)
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
		}catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected int getQuantityEntered() {
		// Scan mode counts as 1 item; generate and non-unique modes use their quantity fields. A
		// value of 0 or less becomes 1, so a non-unique entry of 0 is taken as 1.
		int qty = 1;
		if (idCodesPanel.isGenerateSelected())
		    qty = (int)idCodesPanel.getQuantity();
		if (idCodesPanel.isNonUniqueSelected())
			qty = (int)idCodesPanel.getQuantityNonUnique();
		
		if (qty <= 0)
			qty = 1;
		 
		return qty;
	}
	
	public void actionPurchaseOrderSelected() { 

		po = null;
		selectedRow=Integer.MIN_VALUE;
		if (srfPurchaseOrder.getPersistentObject() != null) {
			po = (PurchaseOrderHeader) srfPurchaseOrder.getPersistentObject();
			try {
				po = (PurchaseOrderHeader) ProxyAppServer.getInstance()
						.getGarmentMgr().genericLoad(po.getID(), PurchaseOrderHeader.class);
                if (getPoInProgressTable() != null) {
                    getPoInProgressTable().actionRefreshGrid();
                }

				// Either check failing leaves po null and clears the search field, so later
				// handlers see no order.
				if (!validatePurchaseOrderStatus(this, res, getParentFrame(), po.getStatus(), po.getPurchaseOrderNumber())) {
					po = null;
					srfPurchaseOrder.setPersistentObject(null);
					return;
				}
				if (!validateInternalPurchaseOrder(this,res,allowPartlyIssueIntPo,po)) {
					po = null;
					srfPurchaseOrder.setPersistentObject(null);
					return;
				}

				// Selections are captured before mapObjectToScreen repopulates the tables, which
				// would otherwise lose them.
				if (tabbedPanel.getSelectedIndex() !=prevSelTabIndex) {
					prevSelTabIndex = tabbedPanel.getSelectedIndex();
					if (productsTable.getTable().getSelectedRow() != -1) {
						polSelInProdTable = (PurchaseOrderLine)(productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow())));
					}
					if (productsIssueTable.getTable().getSelectedRow() != -1) {
						polSelInProdIssueTable = (PurchaseOrderLine)(productsIssueTable.getTableModel().getObjectAt(productsIssueTable.getTable().convertViewRowToModelRow(productsIssueTable.getTable().getSelectedRow())));
					}
				}			
				

				mapObjectToScreen(po);
	            boolean existTransForExportShuttle = false;
				// References and the default reason code (internal or external by order type) are
				// reset only when a different order is loaded.
				if(prevPOID != po.getID()){
					if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
						txtReference.clearField();
						txtReferenceImmediateIssue.clearField();
					}
					cmbReasoncode.setSelectedItem(po.getPurchaseorderType()==1 ?  rCodeInt : rCodeExt);
				}
				// With the shuttle module and setting, the transfer-to-storage button reflects
				// whether export transactions exist for this order.
				if(hasKardexShuttle && settingExpToReceiveFromPO2Kardex == 1){
						existTransForExportShuttle = ProxyAppServer.getInstance().getStockRoomMgr().existTransForExportKardexShuttle(po.getID());
			        	productsTable.getBtnTransferToStorageSystem().setEnabled(existTransForExportShuttle);
				}
				prevPOID=po.getID();
				productsTable.setSelectedPONumber(po.getPurchaseOrderNumber());
				// For receive options other than 0 focus goes to the work order search field, the
				// entry point in that mode.
				if(productsIssueTable.rbPoReceiveOption.getSelectedValue() !=0 ){
					productsIssueTable.srfWO.grabFocus();
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		} else {
			clearAllFields();
			productsTable.clearTable();
			productsIssueTable.clearTable();
			txtRow.setText("");
		    txtLocation.setText("");
		    if (useStockRoomLocationArea == 1) {
		        txtArea.setText("");
		    }
			stockRoomLocations=null;
			stockRoomLocationIDs=null;
			quantities = null;
		}
		if (po!=null) {
			productsIssueTable.srfWO.setReceivePoID(po.getID());
		}


		// In line mode (option 0), the work order table is rebuilt for the remembered issue line
		// after the reload.
		if(polIssue != null && polIssue.getID() > 0 && productsIssueTable.rbPoReceiveOption.getSelectedValue() == 0){
			workOrdersTable.clearTable();
			workOrdersTable.populate(polIssue.getID(),workOrdersTable.getSelectedShowWorkOrderValue());
		}
 
		// Skips the call when the issue table's listener has already handled the new selection
		// during this reload; the flag is cleared for the next reload.
		if (!actionProductIssueSelected) {
			actionProductIssueSelected();
		}
		actionProductIssueSelected = false;
		
		actionTabSelectionChanged(polSelInProdTable, polSelInProdIssueTable);
			
	}

	public static boolean validatePurchaseOrderStatus(Component comp, ABSResourceBundle res, Frame parentFrame, Status st, long purchaseOrderNumber) {
		// Status code 20 or 10 shows an error and returns false. Code 40 shows a warning and
		// closes the parent frame when it is an ABSSimpleFrame, yet still returns true. Any other
		// code returns true. Static so other screens can reuse it with their own component and
		// bundle.
		if (st.getCode().equals("20")) {
			JOptionPane.showMessageDialog(comp, res.getString("msgStatus1")+ //$NON-NLS-1$
					" "+purchaseOrderNumber+" "+res.getString("msgStatus2"), //$NON-NLS-1$ //$NON-NLS-2$
					res.getString("Error"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		} else if (st.getCode().equals("40")) {
			JOptionPane.showMessageDialog(comp,
					res.getString("msgPurchase_order_completed"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
			if (parentFrame instanceof ABSSimpleFrame) {
				((ABSSimpleFrame)parentFrame).actionClose();
			}
		}
		if (st.getCode().equals("10")) {
			JOptionPane.showMessageDialog(comp, res.getString("msgStatus1")+ //$NON-NLS-1$
					" "+purchaseOrderNumber+" "+res.getString("msgStatus3"), //$NON-NLS-1$ //$NON-NLS-2$
					res.getString("Error"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		return true;
	}	
	
	public static boolean validateInternalPurchaseOrder(Component comp, ABSResourceBundle res, int ssAllowPartlyIssueIntPo,
			PurchaseOrderHeader poh) throws ServerArchipelException {
		Status st = null;
		if (poh.getPurchaseorderType() == 1) {// internal purchase order
        
			if (poh.getSupplyingStockroom()!=null) {
				st = (Status) ProxyAppServer.getInstance().getStockRoomMgr()
						.getWOStatusPerNoOrigin(poh.getPurchaseOrderNumber(), 8, poh.getSupplyingStockroom().getID());
			}
        
			String supplyingStockroomCode = " ";
			String workorderNr="";;
			if (st!=null)  {
				supplyingStockroomCode = st.getFactoryDescription();
				workorderNr = st.getLegacyStatusCode();
			}
			if (st==null || workorderNr == null) {
				JOptionPane.showMessageDialog(comp, res.getString("msgNoInternalStockDelivery1")+ //$NON-NLS-1$
						" "+poh.getPurchaseOrderNumber()+" "+res.getString("msgNoInternalStockDelivery2")+ //$NON-NLS-1$ //$NON-NLS-2$
						res.getString("msgNoInternalStockDelivery3")+" "+supplyingStockroomCode
						, res.getString("Error"),JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return false;
			}
			// Setting 0 accepts only code 30.
			if (ssAllowPartlyIssueIntPo == 0 && !st.getCode().equals("30")) {
				JOptionPane.showMessageDialog(comp, res.getString("msgNoInternalStockDelivery1")+ //$NON-NLS-1$
						" "+poh.getPurchaseOrderNumber()+" "+res.getString("msgNoInternalStockDelivery2")+ //$NON-NLS-1$ //$NON-NLS-2$
						res.getString("msgNoWOCompleted1")+" "+workorderNr+" "+res.getString("msgNoWOCompleted2")+" "+supplyingStockroomCode
						,res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
				
			// Setting 1 accepts codes 30, 20 and 25.
			boolean isStatusComplOrInProgOrInProgPrio = st.getCode().equals("30")	||
				st.getCode().equals("20") ||
				st.getCode().equals("25");
			if (ssAllowPartlyIssueIntPo == 1 &&
					!isStatusComplOrInProgOrInProgPrio) {
				JOptionPane.showMessageDialog(comp, res.getString("msgNoInternalStockDelivery1")+ //$NON-NLS-1$
						" "+poh.getPurchaseOrderNumber()+" "+res.getString("msgNoInternalStockDelivery2")+ //$NON-NLS-1$ //$NON-NLS-2$
						res.getString("msgNoWOCompleted1")+" "+workorderNr+" "+res.getString("msgNoWOCompleted3")+" "+supplyingStockroomCode
						,res.getString("Error"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
        return true;
	}
	
	public boolean actionProductSelected() {
		// Prepares the receive panel for the selected line: the default quantity is the open stock
		// quantity, the scan modes allowed follow the order type, line and product, and the reason
		// code, out-of-service restriction and default locations are set.
		if (productsTable.getTable().getSelectedRow() < 0) {
			return false;
		}
		pol = (PurchaseOrderLine)productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
		try {
			// The header is reloaded so later checks read its current stockroom; if that fails the
			// line keeps its old header.
			PurchaseOrderHeader poh = (PurchaseOrderHeader) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(pol.getPurchaseOrderHeader().getID(), PurchaseOrderHeader.class);
			pol.setPurchaseOrderHeader(poh);
		} catch (Exception ex) {
			
		} 
		product = pol.getProduct();
		size = pol.getSizeDefinition();
		// Open quantity subtracts what is still reserved for direct issue. For ordered 10,
		// direct-issue ordered 4 and received 1 (3 still pending), received 2 and cancelled 1: 10
		// - 3 - 2 - 1 = 4. A negative result becomes 0.
		int quantity = pol.getQuantityOrdered() -
				Math.max(0, pol.getQuantityOrderedDirrectIssue() - pol.getQuantityReceivedDirectIssue()) -
				pol.getQuantityReceived() - pol.getQuantityCancelled();
		if (quantity <=0) {
			quantity = 0;
		}
		
		// Products of merchandise type 4 are always received as non-unique quantities, and their
		// scan and generate buttons are disabled.
		if (pol.isUniqueitem()  && product.getTypeOfMerchandise() != 4) {
			idCodesPanel.setDefaultUnique(quantity);
		} else {
			idCodesPanel.setDefaultNonUnique(quantity);
		}	
		
		if (product.getTypeOfMerchandise() == 4) {
			idCodesPanel.rbScanOrGenerate.getRBButton(1).setEnabled(false);
			idCodesPanel.rbScanOrGenerate.getRBButton(2).setEnabled(false);
		} else {
			idCodesPanel.rbScanOrGenerate.getRBButton(1).setEnabled(true);
			// On internal orders a unique line can be received only by scanning existing items, so
			// generate and non-unique are disabled for it.
			idCodesPanel.rbScanOrGenerate.getRBButton(2).setEnabled(po.getPurchaseorderType() != 1 || !pol.isUniqueitem());
		}
		idCodesPanel.rbScanOrGenerate.getRBButton(3).setEnabled(po.getPurchaseorderType() != 1 || !pol.isUniqueitem());
		
		idCodesPanel.setDefaultQuantity(quantity);
		forUnique = pol.isUniqueitem();
		if (forUnique) {
			idCodesPanel.rbScanOrGenerate.setSelectedValue(1);
		} else {
			idCodesPanel.rbScanOrGenerate.setSelectedValue(3);
		}
		//it is added, for setting the LotNumber field, depending on the flag
		idCodesPanel.enableOrDisableLotNumber(product.isLotNumberRequired());
		ReasonCode rcode = null;
		// External orders (type 0) default to the external reason code when its ID is positive,
		// internal orders (type 1) to the internal one when it was resolved; the default is
		// applied only when the matching setting is fixed.
		switch(po.getPurchaseorderType()){
			case 0:{
				if(reasonCodeExtID > 0){
					// select the reason code for external
					rcode = new ReasonCode(reasonCodeExtID);
				}
				break;
			}
			case 1:{
				if(reasonCodeIntID != -1){
					// select the reason code for internal
					rcode = new ReasonCode(reasonCodeIntID);
				}
				break;
			}
			default: rcode = null;
		
		}
		if(po.getPurchaseorderType()==1){
			if(rcode!=null && fixedSystemSettingInternalPO){
				cmbReasoncode.setSelectedItem(rcode);
			}
			
		} else if (rcode != null && fixedSystemSettingExternalPO){
				cmbReasoncode.setSelectedItem(rcode);
		}
		
        // With the out-of-service module and an out-of-service line, the stockroom's restriction
        // for receiving is passed to the location button and dialog; restriction 2 disables the
        // scan panel. Otherwise all restrictions are lifted with -1.
        if(hasPSPOOS && purchaseOrderLineOutOfService(false)) {
            OOSRestriction oosRestriction = getStockRoomOOSRestriction(pol.getPurchaseOrderHeader().getStockRoom().getID(),
                    OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
            int restriction = oosRestriction != null ? (int)oosRestriction.getID() : -1;
            btnRowLocation.setOosRestriction(restriction);
            btnRowLocation.selectLocationDlg.setOosRestriction(restriction);
            idCodesPanel.setEnabled(restriction != 2);
        } else {
            idCodesPanel.setEnabled(true);
            btnRowLocation.setOosRestriction(-1);
            btnRowLocation.selectLocationDlg.setOosRestriction(-1);
        }

        // Only products that record passive stock are put on locations; for others the location
        // fields and lists are cleared.
        if (product.isRecordPassiveStock()) {
			btnRowLocation.setEnabled(true);
			refreshRowLocationInfo();
		} else {
			btnRowLocation.setEnabled(false);
			txtRow.setText("");
			txtLocation.setText("");
	        if (useStockRoomLocationArea == 1) {
	            txtArea.setText("");
	        }
			stockRoomLocations=null;
			stockRoomLocationIDs=null;
			quantities = null;
		}

		return true;
	}
	
	protected void refreshRowLocationInfo() {
		refreshRowLocationInfo(getQuantityEntered());
	}

	protected void refreshRowLocationInfo(int qty) {
		// Sends the current parameters to the location button, then fetches default locations only
		// if a parameter other than quantity changed; for the same stockroom, product, size,
		// customer and ownership only previousQty is updated.
		if (btnRowLocation == null || 
			!product.isRecordPassiveStock()) return;

		btnRowLocation.setFields(stockroom, product, size, customer, cbCustomerOwned.isSelected(), gradeNew, qty);
		
		// try to optimise the retrieval of the strockroom location, 
		// do not execute the whole operation if the reception parameters are the same
		if (previousStockRoom != null && stockroom != null && previousStockRoom.equals(stockroom) &&
				previousProduct != null && product!=null && previousProduct.equals(product) &&
				previousSize !=null && size!=null &&  previousSize.equals(size) &&
				((previousCustomer != null && customer!=null && previousCustomer.equals(customer)) || (previousCustomer == null && customer == null)) &&
				previousCustomerOwned==cbCustomerOwned.isSelected()) {
			previousQty = qty;
			return;
		}
		
		previousStockRoom = stockroom;
		previousProduct = product;
		previousSize = size;
		previousCustomer = customer;
		previousCustomerOwned = cbCustomerOwned.isSelected();
		previousQty = qty;
		
		// Clearing the chosen location makes the button compute its defaults for the new
		// parameters.
		btnRowLocation.selectLocation(null);
		stockRoomLocations=btnRowLocation.getDefaultLocations();
		displayRowLocationInfo();
		
	}

	protected void displayRowLocationInfo() {
		// With several locations each field shows a placeholder text in angle brackets; with one
		// it shows that location's codes; with none the fields stay empty.
		txtRow.setText(""); 
		txtLocation.setText("");
		if (useStockRoomLocationArea == 1) {
            txtArea.setText("");
        }
		if (stockRoomLocations!=null && stockRoomLocations.size() > 0) {
			if (stockRoomLocations.size() > 1) {
				txtRow.setText("<" + res.getString(" txtRow_Text1")+">");
				txtLocation.setText("<" + res.getString(" txtRow_Text1")+">");
                if (useStockRoomLocationArea == 1) {
                    txtArea.setText("<" + res.getString(" txtRow_Text1")+">");
                }
			} else {
				StockRoomLocation srl = (StockRoomLocation) stockRoomLocations.get(0);
				txtRow.setText(srl.getRowCode());
				txtLocation.setText(srl.getLocationCode());
                if (useStockRoomLocationArea == 1) {
                    txtArea.setText(srl.getAreaCode());
                }
			}
		}
	}

	protected long getEmptyVolumeAvailable(long srlID) {
		// Free volume is the location's volume minus the used volume, both fetched fresh; a
		// failure shows a dialog and returns 0, so the location counts as full.
		StockRoomLocation srlUpdated;
		try {
			srlUpdated = (StockRoomLocation) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srlID, StockRoomLocation.class);
			long usedVolume = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolume(srlID, true);
			return srlUpdated.getVolume() - usedVolume;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex,"");
		}
		return 0;
	}
	

	protected boolean checkToFitInLocation(int quantity) {
		// Rebuilds the location split from scratch on every call. A product without passive stock
		// gets only the quantity and no location IDs. With volume checks, locations are filled in
		// list order: for 10 items of 2 volume units, location A with 8 free takes 4 and location
		// B with 20 free takes the remaining 6, giving IDs [A, B] and quantities [4, 6]. Without
		// volume checks the first location takes everything.
		quantities = new ArrayList<Integer>();
		stockRoomLocationIDs=new ArrayList<Long>();
		if (product != null && !product.isRecordPassiveStock()) {
			quantities.add(quantity);
			return true;
		}
		
		if (product == null) {
			JOptionPane.showMessageDialog(idCodesPanel,
					res.getString("msgProduct_not_selected_"), //$NON-NLS-1$
					res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;			
		}
		
		if (stockRoomLocations!=null && stockRoomLocations.size()  > 0) {
			if (stockroom.isVolumeCheck()) {
				long qtysStillToReceive = quantity;
				Iterator<StockRoomLocation> it = stockRoomLocations.iterator();
				while (it.hasNext() && qtysStillToReceive > 0) {
					StockRoomLocation srl = it.next();

					long emptyVolumeAvailable = getEmptyVolumeAvailable(srl.getID());
					// Integer division rounds down, so a location with 7 free units holds 3 items
					// of 2 units.
					long howManyItemsWouldFit = (long)(emptyVolumeAvailable / product.getVolumeUnits());
					
					if (howManyItemsWouldFit > 0 ) {
						// put as many of the remaining items as fit into this location
						long howManyItemsWePutOnThisLocation = Math.min(qtysStillToReceive, howManyItemsWouldFit);
						qtysStillToReceive -= howManyItemsWePutOnThisLocation;

						stockRoomLocationIDs.add(srl.getID());
						quantities.add((int)howManyItemsWePutOnThisLocation);
					}
				}
				// Items that still do not fit after all locations fail the check with a message.
				if (qtysStillToReceive > 0) {
					JOptionPane.showMessageDialog(idCodesPanel,
							res.getString("msgThere_is_not_enough"), //$NON-NLS-1$
							res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return false;
				}
			} else {
				StockRoomLocation srl = (StockRoomLocation) stockRoomLocations.get(0);
				stockRoomLocationIDs.add(srl.getID());
				quantities.add(quantity);
			}
		} else {
			JOptionPane.showMessageDialog(idCodesPanel,
					res.getString("msgNo_stockroom_location"), //$NON-NLS-1$
					res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	protected boolean validatePurchaseOrderLine(int quantity) {
		// Without TRANSFERSTOCK an internal order may not exceed the open quantity: ordered 10,
		// received 8, cancelled 0 allows at most 2. On an external order (type 0) exceeding it
		// only asks for confirmation, and No cancels. Other order types pass.
		if (!hasTransferStock && po.getPurchaseorderType() == 1) {
			ABSResourceBundle ress = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res");
			if (pol.getQuantityOrdered() - pol.getQuantityReceived()
					- pol.getQuantityCancelled() < quantity) {
				JOptionPane.showMessageDialog(this, 
						ress.getString("msgLargerQuantity")
								+ " "
								+ (pol.getQuantityOrdered() - pol
										.getQuantityReceived() - pol
										.getQuantityCancelled()), res
								.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (po.getPurchaseorderType() == 0){
			if(pol.getQuantityOrdered() - pol.getQuantityReceived() - pol.getQuantityCancelled() < quantity){
				int i = JOptionPane.showConfirmDialog(this,
						res.getString("msgReceive_more"), res //$NON-NLS-1$ 
								.getString("Warning"), //$NON-NLS-1$
						JOptionPane.YES_NO_OPTION);
				if (i == JOptionPane.NO_OPTION) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	protected boolean receiveItemsInStock(String idCode, int quantity, boolean isGenerate, QualityGrade selectedQualityGrade, String lotNumber) {
		
		boolean scanOK = false;
		try {
	        setCursor(new Cursor(Cursor.WAIT_CURSOR));

	        long customerID = -1;
			if (srfCustomer.getSelectedCustomer() != null) {
				customerID = srfCustomer.getSelectedCustomer().getID();
			}
			
			// Products without passive stock are received with a single pseudo-location -1 holding
			// the whole quantity.
			if (!product.isRecordPassiveStock()) {
				quantities = new ArrayList<Integer>();
				quantities.add(quantity);
				stockRoomLocationIDs=new ArrayList<Long>();
				stockRoomLocationIDs.add(-1L);
			}

			// default is true
			forUnique = !idCodesPanel.isNonUniqueSelected();
			
			LabelLayout labelLayout = null;
			if (isPrinterDefinedPerWorkStation) {
				labelLayout = getLabelLayoutReceiveOnStock();
			}
			
			// Internal orders use the grade chosen in the combo when one is given; external orders
			// use the line's grade; when neither exists gradeNew is sent.
			QualityGrade requestedGrade = null;
			if (productsTable.getTable().getSelectedRow() >= 0) {
				pol = (PurchaseOrderLine)productsTable.getTableModel().getObjectAt(productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
				product = pol.getProduct();
				size = pol.getSizeDefinition();
				if (po.getPurchaseorderType() != 0 && selectedQualityGrade != null) {
					requestedGrade = selectedQualityGrade;
				} else {
					requestedGrade = pol.getQualityGrade();
				}
				
			
                boolean polOK = validatePurchaseOrderLine(quantity);
                if (!polOK) {
                    return false;
                }
				
			}

			int type = ((PurchaseOrderHeader)srfPurchaseOrder.getPersistentObject()).getPurchaseorderType();
			boolean isUpdatingTransferStock = hasTransferStock && type == 1;
			String reference = null;
			if(settingSUPPLDELNOENTRYRECEIVEPO  > 0){
				reference = txtReference.isFilled()? txtReference.getText() : null;
			}
			
				// If no split exists yet, for example after a reload cleared it, it is computed
				// here for the entered quantity.
				if(quantities == null || quantities.size() == 0){
					checkToFitInLocation(getQuantityEntered());
				}
			
			// The two parallel location and quantity lists go to the server together; the
			// temporary ID flag applies to unique receipts only.
			ArrayList printQueues = ProxyAppServer.getInstance().getStockRoomMgr().receiveItemIntoStockPO(
							forUnique, isGenerate,
							idCode, -1, 
							stockroom.getID(), product.getID(), 
							size.getID(), ((requestedGrade!=null) ? requestedGrade.getID() : gradeNew.getID()),
							((ReasonCode)cmbReasoncode.getSelectedItem()).getID(),
							cbCustomerOwned.isSelected(), customerID, 
							stockRoomLocationIDs, quantities, forUnique ? cbTemporaryID.isSelected() : false, labelLayout,
							po.getSupplier().getID(), product.isRecordPassiveStock(),
							po.getID(), pol.getID(), isUpdatingTransferStock, lotNumber, reference);
			
			ProxyAppServer.getInstance().printLabelDirectly(printQueues);
				
				// Non-unique receipts confirm with a dialog; unique ones set scanOK so the finally
				// block colours the scan panel as successful.
				if (!forUnique) {
					JOptionPane.showMessageDialog(this, res.getString("msgItem_s_successfully"), //$NON-NLS-1$ //$NON-NLS-2$
							res.getString("Receive_item_s_in"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					scanOK = true;	
				}

		        boolean isAutoPrint =false;
		        
		        // With the sticker module, each print queue is matched against the stockroom's
		        // label rows with the same new-garment flag, and merchandise types 1 to 4 pick the
		        // general, garment, emblem or sales flag; when several rows match, the last one
		        // decides. Every queue is logged with the scanned code.
		        if(hasPRINTSTOCKRECEPTIONSTICKERS){
		        	Iterator it = printQueues.iterator();
		        	while(it.hasNext()){
		        		DTOPrintQueue pq = (DTOPrintQueue) it.next();
		        	if(stockLabels != null && stockLabels.size() > 0){
		        		Iterator itL = stockLabels.iterator();
		                while(itL.hasNext()){
		                	StockLabels sl = (StockLabels) itL.next();
		                	if(sl.isNew() ==  pq.isQualityGradeNewGarment()){
		                		switch(pq.getProductTypeOfMerchandise()){
		                		case 1: isAutoPrint = sl.isGeneral(); break;
		                		case 2: isAutoPrint = sl.isGarments(); break;
		                		case 3: isAutoPrint = sl.isEmblems(); break;
		                		case 4: isAutoPrint = sl.isSales(); break;
		                		}
		                	}
		                }
		        	}

					ABSSettings.addToLog(scannedCode+"/"+pq.getPrimaryID(),
							pq.getUnqueItemId()+"","ReceiveItemsInStockPO");
		                
		             if(isAutoPrint){
		            	 JReturnToStock.printStockReceptionSticker(true,pq.getUnqueItemId(),"ReceiveItemsFromPO",null);	            		 
	            	}
		        }	
		       }
		        return true;
			} catch (RecordChangedException rce) {
				// A record changed by someone else is reported with that user's name and the
				// change time from the exception.
				ExceptionHandler.handleWithDialog(rce,
						res.getString("CannotSaveRecord") + "\n" +
						res.getString("msgRecord_changed_by") +" "+ //$NON-NLS-1$ //$NON-NLS-2$
						ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID()) +
						" "+res.getString("at")+" "+rce.getPOUpdateInfo().getTimestamp(),
						getParentFrame());
				return false;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgCannot_receive_item_s") + " " + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
					res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				ExceptionHandler.handleWithLogOnly(e,
					res.getString("msgCannot_receive_item_s")); //$NON-NLS-1$
				return false;
			}finally{
				afterAssignProducts();
				setCursor(Cursor.getDefaultCursor());
				if(scanOK) {
					idCodesPanel.setBackground(ABSScanSettings.COLOR_OK);
				}
			}
	}
	
	protected void afterAssignProducts() {
			// Reselects the same order through actionPurchaseOrderSelected to show updated
			// quantities, then restores the selected row and scan mode when the row still exists,
			// else selects row 0, and puts the last typed ID code back.
			PurchaseOrderHeader prevObj = (PurchaseOrderHeader) srfPurchaseOrder.getPersistentObject();

			int prevRow = productsTable.getTable().getSelectedRow();
			int prevRB = 0;
			String prevIDCode = idCodesPanel.txtIDCode.getText();

			if (idCodesPanel != null)
				prevRB = idCodesPanel.rbScanOrGenerate.getSelectedValue();

			srfPurchaseOrder.setPersistentObject(prevObj);
			// An order fixed through setPurchaseOrder disables the search field; if it can no
			// longer be selected (for example, after receiving it completely), the dialog hosting
			// this form is closed.
			if (srfPurchaseOrder.getPersistentObject() == null && !srfPurchaseOrder.isEnabled() && parentDialog != null) {
				parentDialog.dispose();
			}

			actionPurchaseOrderSelected();

			if (srfPurchaseOrder.getPersistentObject() != null &&
					srfPurchaseOrder.getPersistentObject().equals(prevObj) &&
					productsTable.getTableModel().getRowCount() > prevRow) {
				productsTable.getTable().setRowSelectionInterval(prevRow, prevRow);
				if (idCodesPanel != null)
					idCodesPanel.rbScanOrGenerate.setSelectedValue(prevRB);
			} else if (productsTable.getTableModel().getRowCount() > 0){
				
					productsTable.getTable().setRowSelectionInterval(0, 0);
			}
			idCodesPanel.txtIDCode.setText(prevIDCode);
	}

	protected boolean validateObject() {
		return validateObject(true, false);
	}

	protected boolean validateObject(boolean checkQuantities, boolean checkStockroomLocations) {
		if(settingSUPPLDELNOENTRYRECEIVEPO > 0){
			// The immediate-issue reference belongs to the other tab, so its not-null rule is
			// lifted during the base validation. The finally block restores its previous state.
			boolean wasNotNull = txtReferenceImmediateIssue.isNotNull();
			try{
				if(txtReferenceImmediateIssue.isNotNull())
					txtReferenceImmediateIssue.setNotNull(false);
				boolean ret = super.validateObject();
				if(!ret)
					return false;
			}finally{
				txtReferenceImmediateIssue.setNotNull(wasNotNull);
			}
		}
		// Checks run in order: order chosen, row selected, reason code chosen, the stock part of
		// the line not exceeded while direct issue is pending, and stockroom locations present if
		// requested.
		if (srfPurchaseOrder.getPersistentObject() == null) {
			// you should select a purchase order
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a")); //$NON-NLS-1$
			return false;
		}
		if (productsTable.getTable().getSelectedRow() < 0){
			// you should select a row
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a1")); //$NON-NLS-1$
			return false;
		}
		if (cmbReasoncode.getSelectedItem() == null) {
			// you should select a reason code
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a2"), res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}

		// For received 6 of which 1 was direct issue, 5 went to stock; entering 3 gives 8, which
		// exceeds an ordered stock quantity of 7 while direct issue ordered 3 minus received 1
		// leaves 2 pending, so the user must confirm. OK_OPTION has the value of YES_OPTION, so
		// only Yes continues.
		if (checkQuantities &&
				pol.getQuantityReceived() - pol.getQuantityReceivedDirectIssue()
				+ getQuantityEntered() > pol.getQuantityOrderedStock() && 
				pol.getQuantityOrderedDirrectIssue() - pol.getQuantityReceivedDirectIssue() > 0 ) {
			int i = JOptionPane.showConfirmDialog(this,
					res.getString("msgYou_are_about_to"), res.getString("Warning"),  //$NON-NLS-1$ //$NON-NLS-2$
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (i != JOptionPane.OK_OPTION) {
				return false;
			}
		}
		
		if (checkStockroomLocations && (stockRoomLocations==null || stockRoomLocations.size()  <= 0)) {
			JOptionPane.showMessageDialog(idCodesPanel,
					res.getString("msgNo_stockroom_location"), //$NON-NLS-1$
					res.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}

	protected LabelLayout getLabelLayoutReceiveOnStock() { 
		// printLabels 1 lets the user confirm or change the layout, 2 uses the server's layout,
		// and other values or a missing layout return null, meaning no label layout.
		if (printLabels <= 0 || printLabels > 2)
		    return null;
		
		LabelLayout ll = null; 
		try	{
			ll = ProxyAppServer.getInstance().getGarmentMgr().getLabelLayoutForReceiveOnStock(-1);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return null;
		}
		
		if (ll ==  null)
		{
			return null;
		}
		
		if (printLabels == 2) {
			return ll;
		}
		
		ConfirmPrintLabelDialog confirmPrintLabels = new ConfirmPrintLabelDialog(MainFrame.getInstance(), ll);
		return confirmPrintLabels.getSelectedLabelLayout();

	}

	protected void actionProductIssueSelected() {
		// In work order mode (option 1) the line table does not drive the work order table. With
		// no line selected the print button loses its work order. Otherwise the selected line
		// becomes polIssue, its work order lines are listed with the current show filter, and the
		// first is selected.
		if (productsIssueTable.rbPoReceiveOption.getSelectedValue() == 1) {
			return;
        }
		if (productsIssueTable.getTable().getSelectedRow() < 0) {
			workOrdersTable.btnPrintWO.setWorkOrder(null);
			return;
		}
		polIssue = (PurchaseOrderLine) productsIssueTable.getTableModel().getObjectAt(
					productsIssueTable.getTable().convertViewRowToModelRow(productsIssueTable.getTable().getSelectedRow()));
		workOrdersTable.populate(polIssue.getID(), workOrdersTable.getSelectedShowWorkOrderValue());
		workOrdersTable.getTable().setRowSelectionInterval(0, 0);
		if (workOrdersTable.getTable().getSelectedRow() < 0)
			workOrdersTable.btnPrintWO.setWorkOrder(null);
	}

	protected void actionWOIssueSelected() {
		// Records the work order of the selected line on the table. In work order mode the
		// matching purchase order line is found and selected in the line table and becomes
		// polIssue, or polIssue stays null when no line matches.
		if (workOrdersTable.getTable().getSelectedRow() < 0) {
			return;
		}
		WorkOrderLine wol = (WorkOrderLine) workOrdersTable.getTableModel().getObjectAt(
				workOrdersTable.getTable().convertViewRowToModelRow(workOrdersTable.getTable().getSelectedRow()));
		WorkOrder wo = ((WorkOrderLine) workOrdersTable.getTableModel().getObjectAt(
				workOrdersTable.getTable().convertViewRowToModelRow(workOrdersTable.getTable().getSelectedRow()))).getWorkOrder();
		workOrdersTable.setWorkOrder(wo);
		if (productsIssueTable.rbPoReceiveOption.getSelectedValue() == 1) {
			polIssue = null;
			for (int i = 0 ; i < productsIssueTable.getTable().getRowCount(); i++) {
				PurchaseOrderLine l = (PurchaseOrderLine) productsIssueTable.getTableModel().getObjectAt(productsIssueTable.getTable().convertViewRowToModelRow(i));
				if (wol.getPurchaseOrderLine().getID() == l.getID()) {
					productsIssueTable.getTable().setRowSelectionInterval(i, i);
					polIssue = l;
					break;
				} 
			}
		}
        
		enableDisableIssueButton();
	}
	
	// issues the first of the selected work order lines; the issue dialogs call it again for the remaining ones
	protected void actionIssueWO() {
		// The setting is read on every issue, so a change applies without reopening the form.
		try {
			 boolean linked =true;		        
             boolean improvedIssueFromWOSC = ProxyAppServer.getInstance().getBooleanSettingValue("IMPROVEDISSUEFROMWOSC");
			 boolean isWorkOrderLinkedToPurchaseOrder=false;
			 WorkOrderLine wol = (WorkOrderLine) selectedWOLs.get(0);

			WorkOrder wo = wol != null ? wol.getWorkOrder() : null;

			 WorkOrderLine crtWol=null;
			 isWorkOrderLinkedToPurchaseOrder=false;
			 // In work order mode the work order comes from the search field, counts as linked to
			 // the order, and is reloaded for the whole order.
			 if (productsIssueTable.rbPoReceiveOption.getSelectedValue() == 1 ) { //All Work Orders

				wo = (WorkOrder) productsIssueTable.srfWO.getPersistentObject();
				if (wo == null) {
					return;
				} 
				isWorkOrderLinkedToPurchaseOrder=true;
				long poID = srfPurchaseOrder.getPersistentObject().getID();
				wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().
						getWorkOrderForIssue(wo.getID(), false, -1, poID, 0);  //to retrieve garment issued by WO
			 } else {
					if (wo == null) {
						return;
					} 
					// A line is linked when its purchase order line equals its purchase request.
					// For an unlinked line, if any other listed line is linked the user must
					// confirm; a No answer (value 1) cancels the issue.
					linked = wol.getPurchaseOrderLine() != null
							&& wol.getPurchaseRequestID() != null
							&& wol.getPurchaseOrderLine().getID() == wol
							.getPurchaseRequestID().getID();
					
					if (!linked) {
						for (int crtLine=0; crtLine < workOrdersTable.getTableModel().getRowCount();crtLine++) {
							 crtWol = (WorkOrderLine) workOrdersTable.getTableModel().getObjectAt(
										workOrdersTable.getTable().convertViewRowToModelRow(crtLine));
							if (crtWol.getPurchaseOrderLine() != null 
									&& crtWol.getPurchaseRequestID() != null
									&& crtWol.getPurchaseOrderLine().getID() == crtWol.getPurchaseRequestID().getID()) {
								int option=JOptionPane.showConfirmDialog(this,
										res.getString("msgPONotMadeForThisWO"), res.getString("Warning"),
										JOptionPane.YES_NO_OPTION);
								if (option == 1) {
									return;
								}
								break;
							}
							
						}
					} 
					// Reloaded for the selected issue line; the work order counts as linked to the
					// order if any of its lines has a purchase order line.
					wo = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().
							getWorkOrderForIssue(wo.getID(), linked, polIssue.getID(),-1, productsIssueTable.rbPoReceiveOption.getSelectedValue());
					for(WorkOrderLine workOrderLine : wo.getAllWorkOrderLines()){
						if(workOrderLine.getPurchaseOrderLine() != null)
							isWorkOrderLinkedToPurchaseOrder=true;
					}
					
				} 

			Workstation wsProcessing = wo.getInProcessAtWorkStation();
			// A work order being processed at another workstation cannot be issued here; otherwise
			// it is marked as processed here and remembered in lastWorkOrder so the mark can be
			// released later.
			if (wsProcessing != null &&
											wsProcessing.getID() != ABSSettings.getWorkstationSettings().getID()) {
										JOptionPane.showMessageDialog(this, res2.getString("lblWorkOrder_Text")+" "+wo.getWorkOrderNumber()+" "+
												res2.getString("msgWork_order_is21")+ //$NON-NLS-1$
												" "+wsProcessing.getCode()+" "+wsProcessing.getDescription()+"."+
												res2.getString("msgWork_order_is31"), res2.getString("msgError1"), ////$NON-NLS-1$
												JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
										wo = null;
										return;
									}		
	 
			lastWorkOrder = wo;
			ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(wo, false);
			String referenceImmediateIssue = null;
			if(settingSUPPLDELNOENTRYRECEIVEPO  > 0){
				referenceImmediateIssue = txtReferenceImmediateIssue.isFilled()? txtReferenceImmediateIssue.getText() : null;
			}
			// The immediate-issue reference travels on the work order to the issue form.
			wo.setReferenceImmediateIssue(referenceImmediateIssue);
			
			// deliverFrom 1 uses the direct form classes, any other value the from-stock ones.
			// Within each, a work order with a wearer employment goes to the garment or single
			// form, origins 8 and 9 to the stock delivery form, origin 6 to the sales items form,
			// and the rest to the pool or single form.
			if (wo.getDeliverFrom() == 1) {
				idCodesPanel.closeCOMPorts();
				// Dialogs are created once and reused; the form is reconfigured and its own ports
				// closed before the dialog is shown.
				if (wo.getWearerEmployment() != null) { //employee issue
					if(improvedIssueFromWOSC){
						if (issueWorkOrderDialog == null) 
                            issueWorkOrderDialog = createIssueDialog(ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM);
						issueWorkOrderForm.closeCOMPorts();
						issueWorkOrderForm.setCalledFromReceiveItemsFromPO(true);
						issueWorkOrderForm.setPurchaseOrderLineID(polIssue.getID());
						issueWorkOrderForm.setAssignedToPurchaseOrder(isWorkOrderLinkedToPurchaseOrder);
						issueWorkOrderForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
						issueWorkOrderForm.setWorkOrder(wo);
						issueWorkOrderDialog.setVisible(true);
						((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
						((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).setWOIssueParams(linked, 0);
					} else {
					if (nonPoolDirectIssueDialog == null) 
                        nonPoolDirectIssueDialog = createIssueDialog(ISSUE_DIALOG_GARMENTS_DIRECT);
					nonPoolDirectIssueForm.closeCOMPorts();
					nonPoolDirectIssueForm.setCalledFromReceiveItemsFromPO(true);
					nonPoolDirectIssueForm.setExternalPO(po.getPurchaseorderType()==0);
					nonPoolDirectIssueForm.setWorkOrder(wo);
					nonPoolDirectIssueDialog.setVisible(true);
	
					((JWOIssueGarments)nonPoolDirectIssueForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
					((JWOIssueGarments)nonPoolDirectIssueForm.getPresentationObject()).setWOIssueParams(linked, 0);
					}
			
				} else if (wo.getOrigin() == 8 || wo.getOrigin() == 9) {// stock delivery
					// For stock deliveries the work order line being issued is preselected in the
					// form.
					if (stockDeliveryDialog == null) 
                        stockDeliveryDialog = createIssueDialog(ISSUE_DIALOG_STOCK_DELIVERY);
					stockDeliveryForm.closeCOMPorts();
					stockDeliveryForm.setCalledFromReceiveItemsFromPO(true);
					((JIssueGarments)stockDeliveryForm.getPresentationObject()).setSelectOnlyActiveManual(true);
					stockDeliveryForm.setWorkOrder(wo);
					stockDeliveryForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
					stockDeliveryDialog.setVisible(true);
					if(wol != null){
						((JIssueGarments)stockDeliveryForm.getPresentationObject()).setSelectedWorkOrderLine(wol);
					}
					stockDeliveryDialog.setVisible(true);
					((JIssueGarments)stockDeliveryForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
				}else {
					
					if (wo.getOrigin() == 6) {
						if (salesItemsDialog == null) 
                            salesItemsDialog = createIssueDialog(ISSUE_DIALOG_SALES_ITEMS);
						salesItemsForm.closeCOMPorts();
						salesItemsForm.setCalledFromReceiveItemsFromPO(true);
						salesItemsForm.setPurchaseOrderLineID(polIssue.getID());
						salesItemsForm.setAssignedToPurchaseOrder(isWorkOrderLinkedToPurchaseOrder);
						salesItemsForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
						((JSNIssueGarments)salesItemsForm.getPresentationObject()).setWOIssueParams(linked, 0);
						salesItemsForm.setWorkOrder(wo);
						salesItemsDialog.setVisible(true);	
					} else {
					// With the single form enabled the pool path removes the head here and returns
					// before the shared removal at the end.
					if(improvedIssueFromWOSC){
						if (issueWorkOrderDialog == null) 
                            issueWorkOrderDialog = createIssueDialog(ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM);
						issueWorkOrderForm.closeCOMPorts();
						issueWorkOrderForm.setCalledFromReceiveItemsFromPO(true);
						issueWorkOrderForm.setPurchaseOrderLineID(polIssue.getID());
						issueWorkOrderForm.setAssignedToPurchaseOrder(isWorkOrderLinkedToPurchaseOrder);
						issueWorkOrderForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
						issueWorkOrderForm.setWorkOrder(wo);
						issueWorkOrderDialog.setVisible(true);
						((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
						// The single-form pool path removes the processed line from selectedWOLs
						// before returning.
						selectedWOLs.remove(0);
						return;
					}else{
					if (poolDirectIssueDialog == null) 
                        poolDirectIssueDialog = createIssueDialog(ISSUE_DIALOG_POOL_DIRECT);
					poolDirectIssueForm.closeCOMPorts();
					poolDirectIssueForm.setCalledFromReceiveItemsFromPO(true, polIssue.getQualityGrade().getID());
					poolDirectIssueForm.setWorkOrder(wo);
					poolDirectIssueDialog.setVisible(true);
					}
					}
				}
			} else {
				idCodesPanel.closeCOMPorts();
				if (wo.getWearerEmployment() != null) { //employee issue
					if(improvedIssueFromWOSC){
						if (issueWorkOrderDialog == null) 
                            issueWorkOrderDialog = createIssueDialog(ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM);
						issueWorkOrderForm.closeCOMPorts();
						issueWorkOrderForm.setCalledFromReceiveItemsFromPO(true);
						// to preselect the PO id and POL id in the issue form
						issueWorkOrderForm.setPurchaseOrderLineID(polIssue.getID());
						issueWorkOrderForm.setAssignedToPurchaseOrder(polIssue.getID()>0);
						issueWorkOrderForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
						issueWorkOrderForm.setWorkOrder(wo);
						issueWorkOrderDialog.setVisible(true);
						((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
						((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).setWOIssueParams(linked, 0);
					}else{
					// The from-stock garment dialog is disposed and built again on every issue
					// instead of being reused.
					if (nonPoolStockIssueDialog != null) 
						nonPoolStockIssueDialog.dispose();
					nonPoolStockIssueDialog = createIssueDialog(ISSUE_DIALOG_GARMENTS_STOCK);
					nonPoolStockIssueForm.closeCOMPorts();
					nonPoolStockIssueForm.setCalledFromReceiveItemsFromPO(true);
					nonPoolStockIssueForm.setExternalPO(po.getPurchaseorderType()==0);
					nonPoolStockIssueForm.setPurchaseOrderLineID(polIssue.getID());
					nonPoolStockIssueForm.setAssignedToPurchaseOrder(polIssue.getID()>0);
					nonPoolStockIssueForm.setWorkOrder(wo);
					nonPoolStockIssueDialog.setVisible(true);

					((JWOIssueGarments)nonPoolStockIssueForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
					((JWOIssueGarments)nonPoolStockIssueForm.getPresentationObject()).setWOIssueParams(linked, productsIssueTable.rbPoReceiveOption.getSelectedValue());	
					}
				} else if (wo.getOrigin() == 8 || wo.getOrigin() == 9) {// stock delivery
					// start the stock delivery process
					if (stockDeliveryDialog == null) 
                        stockDeliveryDialog = createIssueDialog(ISSUE_DIALOG_STOCK_DELIVERY);
					stockDeliveryForm.closeCOMPorts();
					stockDeliveryForm.setCalledFromReceiveItemsFromPO(true);
					((JIssueGarments)stockDeliveryForm.getPresentationObject()).setSelectOnlyActiveManual(true);
					stockDeliveryForm.setWorkOrder(wo);
					stockDeliveryForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
					stockDeliveryDialog.setVisible(true);
					if(wol != null){
						((JIssueGarments)stockDeliveryForm.getPresentationObject()).setSelectedWorkOrderLine(wol);
					}
					((JIssueGarments)stockDeliveryForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
				} else {
					// WO Stock
					if (wo.getOrigin() == 6) {
						if (salesItemsDialog == null) 
                            salesItemsDialog = createIssueDialog(ISSUE_DIALOG_SALES_ITEMS);
						salesItemsForm.closeCOMPorts();
						salesItemsForm.setCalledFromReceiveItemsFromPO(true);
						salesItemsForm.setPurchaseOrderLineID(polIssue.getID());
						salesItemsForm.setAssignedToPurchaseOrder(isWorkOrderLinkedToPurchaseOrder);
						salesItemsForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
						((JSNIssueGarments)salesItemsForm.getPresentationObject()).setWOIssueParams(linked, 0);
						salesItemsForm.setWorkOrder(wo);
						salesItemsDialog.setVisible(true);	
					}
					else{
					if(improvedIssueFromWOSC){
						if (issueWorkOrderDialog == null) 
                            issueWorkOrderDialog = createIssueDialog(ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM);
						issueWorkOrderForm.closeCOMPorts();
						issueWorkOrderForm.setCalledFromReceiveItemsFromPO(true);
						// to preselect the PO id and POL id in the issue form
						issueWorkOrderForm.setPurchaseOrderLineID(polIssue.getID());
						issueWorkOrderForm.setAssignedToPurchaseOrder(isWorkOrderLinkedToPurchaseOrder);
						issueWorkOrderForm.setReceiveByOption(productsIssueTable.rbPoReceiveOption.getSelectedValue());
						issueWorkOrderForm.setWorkOrder(wo);
						issueWorkOrderDialog.setVisible(true);
						((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).bringToFrontInstructionsScreenDialog();
						selectedWOLs.remove(0);
						return;
					}else{
					if (poolStockIssueDialog == null) 
                        poolStockIssueDialog = createIssueDialog(ISSUE_DIALOG_POOL_STOCK);
					poolStockIssueForm.closeCOMPorts();
					poolStockIssueForm.setCalledFromReceiveItemsFromPO(true,-1);
					poolStockIssueForm.setWorkOrder(wo);
					poolStockIssueDialog.setVisible(true);
					}
				}
				}

			}
			// The dialogs are non-modal, so setVisible returns at once and the head is removed
			// while the dialog is still open; the form's actionExit then calls actionIssueWO for
			// the next line.
			selectedWOLs.remove(0);
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_issue_"));
		} 
	}
	protected void actionIssue() {
		// Releases the workstation mark of the previous work order first, then requires a selected
		// issue line and work order line before queuing the selected work order lines in view
		// order and issuing the first.
		try {
			if(lastWorkOrder !=null)
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
			
			if (polIssue == null || productsIssueTable.getTable().getSelectedRow() < 0  || 
					workOrdersTable.getTable().getSelectedRow() < 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgSelect_first_a"));
				return;
			}
			selectedWOLs =new ArrayList<WorkOrderLine>();
			// several work order lines may be selected in the table
			int[] selectedRows = workOrdersTable.getTable().getSelectedRows();
			
			for (int index=0 ; index<selectedRows.length ; index++) {
				WorkOrderLine wol = 	(WorkOrderLine) workOrdersTable.getTableModel().getObjectAt(workOrdersTable.getTable().convertViewRowToModelRow(selectedRows[index]));

				selectedWOLs.add(wol);

			}
			actionIssueWO();	
		
		}catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_issue_"));
		} 
	}

	
	private JDialog createIssueDialog(int issueType) {

		// Shows a wait cursor while the issue form is being built.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		IssueDialog dlg = new IssueDialog(issueType);
		setCursor(Cursor.getDefaultCursor());
		return dlg;
	}
	
	/**
	 * Non-modal dialog hosting one issue form, chosen by issueType. The constructor creates the
	 * form and stores it in this form's matching field. The form's actionExit hides the dialog and
	 * either clears the queue when the issue is stopped or continues with the next queued work
	 * order line.
	 */
	public class IssueDialog extends JDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
		private int issueType;
		
		/**
		 * Scanning ports of the receive panel are closed before an issue form is built, so only
		 * one screen uses the scanner.
		 */
		public IssueDialog(int issueType){
			super(JReceiveItemsPO.this.getParentFrame(), "", false);
			getContentPane().setLayout(new BorderLayout());
			this.issueType = issueType;
			String titleIssue = "";
			idCodesPanel.closeCOMPorts();
			switch (issueType) {
			case ISSUE_DIALOG_GARMENTS_DIRECT:
				titleIssue = res.getString("title1");
				nonPoolDirectIssueForm = new IssueGarmentsWODirectForm(getParentFrame(), true) {
					public void actionExit(boolean stopIssue) {
						nonPoolDirectIssueDialog.setVisible(false);
						if(stopIssue){
							selectedWOLs.clear();
						}else{
							if(!selectedWOLs.isEmpty()){
								actionIssueWO();
							}
						}
					}
				};
				getContentPane().add(nonPoolDirectIssueForm,BorderLayout.CENTER);
				((JIssueGarments)nonPoolDirectIssueForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
				break;
			case ISSUE_DIALOG_GARMENTS_STOCK:
				titleIssue = res.getString("title2");
				nonPoolStockIssueForm = new IssueGarmentsWOFromStockForm(getParentFrame(), true) {
					public void actionExit(boolean stopIssue) {
						nonPoolStockIssueDialog.setVisible(false);
						if(stopIssue){
							selectedWOLs.clear();
						}else{
							if(!selectedWOLs.isEmpty()){
								actionIssueWO();
							}
						}
					}
				};
				getContentPane().add(nonPoolStockIssueForm, BorderLayout.CENTER);
				((JIssueGarments)nonPoolStockIssueForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
				break;
			case ISSUE_DIALOG_POOL_DIRECT:
				titleIssue = res.getString("title3");
				poolDirectIssueForm = new IssuePoolGarmentsDirectForm(getParentFrame(), true) {
					public void actionExit(boolean stopIssue) {
						poolDirectIssueDialog.setVisible(false);
						if(stopIssue){
							selectedWOLs.clear();
						}else{
							if(!selectedWOLs.isEmpty()){
								actionIssueWO();
							}
						}
					}
				};
				getContentPane().add(poolDirectIssueForm, BorderLayout.CENTER);
				((JIssuePoolItem)poolDirectIssueForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
				break;
			case ISSUE_DIALOG_POOL_STOCK:
				titleIssue = res.getString("title4");
				poolStockIssueForm = new IssuePoolGarmentsFromStockForm(getParentFrame(), true) {
					public void actionExit(boolean stopIssue) {
						poolStockIssueDialog.setVisible(false);
						if(stopIssue){
							selectedWOLs.clear();
						}else{
							if(!selectedWOLs.isEmpty()){
								actionIssueWO();
							}
						}
					}
				};
				poolStockIssueForm.setPurchaseOrderLine(pol); 
				((JIssuePoolItem)poolStockIssueForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
				getContentPane().add(poolStockIssueForm, BorderLayout.CENTER);
				break;
			case ISSUE_DIALOG_STOCK_DELIVERY:
				titleIssue = res.getString("title6");
				stockDeliveryForm = new IssueStockDeliveryForm(getParentFrame(), true) {
					public void actionExit(boolean stopIssue) {
						stockDeliveryDialog.setVisible(false);
						if(stopIssue){
							selectedWOLs.clear();
						}else{
							if(!selectedWOLs.isEmpty()){
								actionIssueWO();
							}
						}
					}
				};
				((JIssueStockDelivery)stockDeliveryForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
				getContentPane().add(stockDeliveryForm, BorderLayout.CENTER);
				break;
			case ISSUE_DIALOG_SALES_ITEMS:
				titleIssue = res.getString("title5");
				salesItemsForm = new IssueSalesItemsForm(getParentFrame(), true) {
					public void actionExit(boolean stopIssue) {
						salesItemsDialog.setVisible(false);
						if(stopIssue){
							selectedWOLs.clear();
						}else{
							if(!selectedWOLs.isEmpty()){
								actionIssueWO();
							}
						}
					}
				};
				getContentPane().add(salesItemsForm, BorderLayout.CENTER);
				break;
			case ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM:
                titleIssue = res.getString("title7");
				issueWorkOrderForm = new IssueWorkOrderForm(getParentFrame(), true) {
                    public void actionExit(boolean stopIssue) {
                        issueWorkOrderDialog.setVisible(false);
                        if (stopIssue) {
                            selectedWOLs.clear();
                        } else {
                            if (!selectedWOLs.isEmpty()) {
                                actionIssueWO();
                            }
                        }
                    }
                };
				((JIssueWorkOrder)issueWorkOrderForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
				getContentPane().add(issueWorkOrderForm, BorderLayout.CENTER);
				break;
			}
			setTitle(titleIssue);
			pack();
			setSize(new Dimension(750, 550));
			setLocationRelativeTo(getParentFrame());
		}
			
		/**
		 * Hiding re-enables this form, reloads the order, releases the work order mark, closes the
		 * issue form's ports and reopens the receive panel's ports. Showing does the reverse.
		 * Stock delivery and sales item dialogs have no port case here.
		 */
		public void setVisible(boolean visible){
			
				if(!visible){
					setEnabledPresObj(true);
					actionPurchaseOrderSelected();
					try {
						if(lastWorkOrder !=null)
							ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
						}
					catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
					switch (issueType) {
						case ISSUE_DIALOG_GARMENTS_DIRECT:
							nonPoolDirectIssueForm.closeCOMPorts();
							break;
						case ISSUE_DIALOG_GARMENTS_STOCK:
							nonPoolStockIssueForm.closeCOMPorts();
							break;
						case ISSUE_DIALOG_POOL_DIRECT:
							poolDirectIssueForm.closeCOMPorts();
							break;
						case ISSUE_DIALOG_POOL_STOCK:
							poolStockIssueForm.closeCOMPorts();
							break;
						case ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM:
							issueWorkOrderForm.closeCOMPorts();
							break;
					}
					idCodesPanel.openCOMPorts();
					
				}
				else {
					setEnabledPresObj(false);
					idCodesPanel.closeCOMPorts();
					switch (issueType) {
						case ISSUE_DIALOG_GARMENTS_DIRECT:
							nonPoolDirectIssueForm.openCOMPorts();
							break;
						case ISSUE_DIALOG_GARMENTS_STOCK:
							nonPoolStockIssueForm.openCOMPorts();
							break;
						case ISSUE_DIALOG_POOL_DIRECT:
							poolDirectIssueForm.openCOMPorts();
							break;
						case ISSUE_DIALOG_POOL_STOCK:
							poolStockIssueForm.openCOMPorts();
							break;
						case ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM:
							issueWorkOrderForm.openCOMPorts();
							break;
					}
				}
			super.setVisible(visible);
		}
	
	}
	
	public void setEnabledPresObj(boolean enabled){
		
		setEnabled(enabled);
	}

	public void setPurchaseOrder(PurchaseOrderHeader po) {
		// Fixes the screen on one order: the search field is disabled, which afterAssignProducts
		// uses to close the parent dialog once the order can no longer be selected.
		srfPurchaseOrder.setPersistentObject(po);
		srfPurchaseOrder.setEnabled(false);
		actionPurchaseOrderSelected();
		cmbReasoncode.setEnabled(true);
	}
	
	public void setParentDialog(JDialog parentDialog) {
		this.parentDialog = parentDialog;
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// The row/location dialog reports a new choice as "locationschanged"; the chosen locations
		// replace the defaults and the split is recomputed for the required quantity.
		super.propertyChange(evt);
		if (evt.getPropertyName().equals("locationschanged")) {
			stockRoomLocations=btnRowLocation.getSelectedLocations();
			displayRowLocationInfo();
			checkToFitInLocation(btnRowLocation.getQuantityRequired());
		}
	}
	
	private void actionTabSelectionChanged(PurchaseOrderLine polSelInProdTable, PurchaseOrderLine polSelInProdIssueTable) {
		// Selects the same order line on the newly shown tab. Tab 0 re-enables the scan panel and
		// opens ports only in scan mode 1; tab 1 closes the ports and disables the panel.
		int  index = tabbedPanel.getSelectedIndex();
		if (index == 0) {
			if (polSelInProdIssueTable == null) {
				return;
			}
			int selectedRowModel = productsTable.getTableModel().getDataArray().indexOf(polSelInProdIssueTable);
			int selectedRowTable = productsTable.getTable().convertModelRowToViewRow(selectedRowModel);
			productsTable.getTable().setRowSelectionInterval(selectedRowTable, selectedRowTable);
			idCodesPanel.setEnabled(true);
			if (idCodesPanel.rbScanOrGenerate.getSelectedValue() == 1) {
				idCodesPanel.openCOMPorts();
			}
		} else if (index ==1 ) {
			idCodesPanel.closeCOMPorts();
			idCodesPanel.setEnabled(false);
			if (polSelInProdTable == null) {
				return;
			}
			int selectedRowModel = productsIssueTable.getTableModel().getDataArray().indexOf(polSelInProdTable);
			int selectedRowTable = productsIssueTable.getTable().convertModelRowToViewRow(selectedRowModel);
			productsIssueTable.getTable().setRowSelectionInterval(selectedRowTable, selectedRowTable);
		}
	}

	/**
	 * Empty hook called from the receive table's show-only-inactive action; a subclass can
	 * override it.
	 */
	protected void actionAfterPressingShowOnlyInactiveInGrid(){
	}
	
	public void actionsAfterInit() {
		// The external remark field is enabled only when the order has a remark, and then it is
		// read-only.
		if(settingSHOWPOREMARKUPONRECEIPT == 2) {
			efRemark.setEnabled(po != null && po.getRemark() != null);
			if (po != null && po.getRemark() != null) {
				efRemark.setRemarkReadOnly(true);
			}
		}		        

		// On the issue tab the receive option's table state is applied again after each reload; in
		// work order mode the selected work order is reloaded too.
		if (tabbedPanel.getSelectedIndex() == 1) {
			if (productsIssueTable.rbPoReceiveOption.getSelectedValue() == 1) {
				workOrdersTable.setSelectedShowWorkOrderValue(1, false);
				productsIssueTable.getTable().setEnabledCompletely(false);
				productsIssueTable.actionWorkOrderSelected();
			} else if (productsIssueTable.rbPoReceiveOption.getSelectedValue() == 0) {
				workOrdersTable.setSelectedShowWorkOrderValue(1, true);
				productsIssueTable.getTable().setEnabledCompletely(true);
			}
		}
	}

    protected void actionShowWorkOrderReservations() {
        // Closes any open reservations window, then loads the stock definition of the selected
        // line's stockroom, product and size, customer-owned when the order has a customer, and
        // opens a new window with the reserved totals. Failures are only logged.
        if (formWorkOrders != null) {
            formWorkOrders.actionClose();
        }

        PurchaseOrderLine pol = productsTable.getPOL();

        DTONumber reservedDTO = null;
        long poNumber = -1;
        try {
            Customer c = pol.getPurchaseOrderHeader().getCustomer();
            StockDefinitionPerItem sdi = (StockDefinitionPerItem) ProxyAppServer.getInstance().getStockRoomMgr()
                    .getStockDefinitionPerItem(stockroom.getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(), c!=null, c!=null ? c.getID() : -1, true);
            reservedDTO = calculateReservedStockQuantities(sdi);
            poNumber = pol.getPurchaseOrderHeader() != null ? pol.getPurchaseOrderHeader().getPurchaseOrderNumber() : -1;
            formWorkOrders = new StockRoomWorkorderReservationsForm(sdi, reservedDTO.getID(), reservedDTO.getNumber(), poNumber);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "Error on actionShowWorkOrderReservations(): " + e.getMessage());
            formWorkOrders = null;
        }
        // If building the form failed, no form is shown.
        if (formWorkOrders != null)
            formWorkOrders.setVisible(true);
    }
    
    protected DTONumber calculateReservedStockQuantities(StockDefinitionPerItem sdi) {
        // Sums the non-unique, unique and unique-with-modification reservations per grade:
        // new-garment grades into the first total, other grades into the second, and defect grades
        // are skipped. Reservations of 2+1+0 on a new grade and 3+0+0 on a used grade give 3 and
        // 3.
        long reservedNew = 0;
        long reservedUsed = 0;

        ArrayList reservations = sdi.getAllStockReservationsPerGrade();
        if (reservations != null) {
            StockReservationPerGrade srg;
            Iterator it = reservations.iterator();
            while(it.hasNext()) {
                srg = (StockReservationPerGrade)it.next();
                if (srg.getQualityGrade().isNewGarment())
                    reservedNew += srg.getQtyNonUniqueReserved() + srg.getQtyUniqueReserved() + srg.getQtyUniqueWithModifReserved();
                else  if (!srg.getQualityGrade().isDefectItem())
                    reservedUsed += srg.getQtyNonUniqueReserved() + srg.getQtyUniqueReserved() + srg.getQtyUniqueWithModifReserved();
            }
        }
        return new DTONumber(reservedNew, reservedUsed);
    }
   
   protected boolean purchaseOrderLineOutOfService(boolean displayMessage) {
       // Returns false when the out-of-service module is absent. Otherwise asks the server whether
       // the selected line's stockroom, product, size and grade are out of service. With
       // displayMessage, an out-of-service line is then checked against the receive restriction
       // and the current locations; when there is no location list it stays out of service. A
       // server error counts as out of service.
       boolean oos = false;

       if(!hasPSPOOS)
           return false;

       try {
               PurchaseOrderLine crtpol = (PurchaseOrderLine) productsTable.getTableModel().getObjectAt(
                                               productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
               long stockRoomID= crtpol.getPurchaseOrderHeader().getStockRoom().getID();
               long prodID= crtpol.getProduct().getID();
               long sizeID = crtpol.getSizeDefinition().getID();
               long gradeID = crtpol.getQualityGrade().getID();
               oos = ProxyAppServer.getInstance().getStockRoomMgr().checkOutOfService(stockRoomID, prodID, sizeID, gradeID, null, -1);    
               if(displayMessage && oos) {
           		OOSRestriction oosRestriction = getStockRoomOOSRestriction(pol.getPurchaseOrderHeader().getStockRoom().getID(),
                       OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
           		int restriction = oosRestriction != null ? (int)oosRestriction.getID() : -1;
           		
           		if (stockRoomLocations!=null){
                   for (Iterator<StockRoomLocation> it = stockRoomLocations.iterator(); it.hasNext();) {
                       StockRoomLocation srl = it.next();
                       // Locations without a loaded type are loaded from the server before their
                       // type is tested.
                       if (srl.getLocationType() == null)
                           srl = (StockRoomLocation) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(srl.getID(), StockRoomLocation.class);
                       
                       // Restriction 3 allows only location type 11. Restriction 4 also allows
                       // picking locations. The first disallowed location ends the loop with oos
                       // set; if all are allowed, oos is cleared.
                       if (restriction == 3 && srl.getLocationType().getID() != 11L) {
                           JOptionPane.showMessageDialog(this, res.getString("msgOOSOnlyBlockedLocations"), 
                        	res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                           oos = true;
                           break;
                       }
                       else {
                           if (restriction == 4 && !(srl.getLocationType().getID() == 11L ||
                               srl.getLocationType().isPickingLocation())) {
                                   JOptionPane.showMessageDialog(this, res.getString("msgOOSOnlyPickOrBlockedLocations"),
                                	res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                               oos = true;
                               break;
                           }
                           else 
                               oos = false;
                       }
                   }
           		}
               }
       } catch (ServerArchipelException ex) {
           ExceptionHandler.handle(ex);
           oos = true;
       }
       return oos;
   }
   
   
	public OOSRestriction getStockRoomOOSRestriction(long stockroomID, long oosActionID){
        // Returns the restriction of the first stockroom action with the given ID, or null when
        // none matches or the lookup fails.
        try {
            ArrayList list = ProxyAppServer.getInstance().getStockRoomMgr().getAllStockroomOOSActions(stockroomID);
            StockroomOOSActions sooa;
            for(Iterator iterator = list.iterator(); iterator.hasNext();){
                sooa = (StockroomOOSActions)iterator.next();
                if (sooa.getOOSAction().getID() == oosActionID)
                    return sooa.getOOSRestriction();
            }
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return null;
     }

    // if the receive quantity is larger than the number of ordered items for one PO line, then check that there are no other receptions to be made,
    // otherwise the product go to pool and can lost their identity
    public boolean checkDistributeQuantityOnMoreOrderlines(long inputQuantity){
        PurchaseOrderLine selectedPol = (PurchaseOrderLine)productsTable.getTableModel().getObjectAt
                (productsTable.getTable().convertViewRowToModelRow(productsTable.getTable().getSelectedRow()));
        Product productSelectedPol = selectedPol.getProduct();
        SizeDefinition sizeSelectedPol = selectedPol.getSizeDefinition();
        // Open quantity of the selected line is ordered minus received minus cancelled.
        long qtySelectedPol = selectedPol.getQuantityOrdered() - selectedPol.getQuantityReceived() - selectedPol.getQuantityCancelled();

        // Only when more than that is entered, each other line with the same product and size asks
        // for confirmation; for open 3, input 5 and one such line, one question appears.
        if (inputQuantity > qtySelectedPol)
            for (PurchaseOrderLine polIt: (ArrayList<PurchaseOrderLine>)productsTable.getTableModel().getDataArray())
                if (polIt.getProduct().equals(productSelectedPol) && polIt.getSizeDefinition().equals(sizeSelectedPol) && (polIt.getID()!= selectedPol.getID()))
                    {
                        int confirmOption = JOptionPane.showConfirmDialog(this, res.getString("msgCheckDistributeQuantityOnMoreOrderlines01")+SPACE+inputQuantity+SPACE
                                                                                +res.getString("msgCheckDistributeQuantityOnMoreOrderlines02")+SPACE+qtySelectedPol+SPACE
                                                                                +res.getString("msgCheckDistributeQuantityOnMoreOrderlines03")
                                                                                +res.getString("msgCheckDistributeQuantityOnMoreOrderlines04")
                                                                                +res.getString("msgCheckDistributeQuantityOnMoreOrderlines05"),
                                                                                res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);

                        // Yes stops the receipt; No moves on to the next matching line, and the
                        // check passes when none is left.
                        if (confirmOption == JOptionPane.YES_OPTION)
                            return false;
                    }

        return true;
    }
}
