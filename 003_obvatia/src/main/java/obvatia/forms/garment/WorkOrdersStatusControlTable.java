/*
 * Shows work orders in a Swing table panel and runs actions on them. populate(...) turns status
 * flags, department, stock room, retrieve option and linked PO into saveSelectionCriteria and
 * records them for isSelectionChanged, so rows are reloaded only when the filter changed;
 * getCollection then merges that filter with the header's date and PO fields and the table-kind
 * conditions before querying the application server. Each selection change runs refreshButtons,
 * which enables the action buttons from the access level, the tab number, and each selected
 * order's status, origin and processing stock room business unit. The actions print reports
 * through the printing engine, update flags on the server, or start daemon threads with progress
 * dialogs whose completion reloads the grid and reselects the affected orders by ID. One instance
 * backs one tab of the parent JWorkOrderStatusControl form, chosen by its kind flags and the
 * model's tab number, and several actions read the parent's sibling tables.
 */
package obvatia.forms.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import obvatia.bl.garment.WorkOrder;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSUtil;
import java.awt.Cursor;
import java.util.Collection;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.JGenerationProgress;
import java.rmi.RemoteException;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.JABSFaddingLabel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import java.util.Iterator;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.applicationaccess.PrintLabelPreviewDialog;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import obvatia.bl.garment.Wearer;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.IndexValidator;
import java.awt.Color;
import java.awt.Component;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import obvatia.bl.garment.OrderPriority;
import obvatia.forms.ABSSelectionDialog;
import java.awt.Frame;
import javax.swing.UIManager;

/**
 * Acts as its own ListSelectionListener, so every selection change calls refreshButtons, and as
 * the IWorkOrderIssuerParentTable handed twice to the WorkOrderIssuer created below. The boolean
 * kind flags and the table model's tab number decide which rows are queried and which buttons are
 * offered.
 */
public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener,
		IWorkOrderIssuerParentTable
{
    /**
     * Bundle for captions and messages. Each method that builds UI checks it for null and loads
     * WorkOrderStatusControl_Res first, so whichever of them runs first fills it, regardless of
     * call order.
     */
    transient ABSResourceBundle res;
	
	transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	
	/**
	 * Name of the calling dialog, handed to GeneratePOThread and from there to the server's PO
	 * generation call.
	 */
	String callingDlg = "WorkOrderStatusControl";
	
    JABSButton btnMarkAll, btnUnMarkAll, btnExportToAxapta, btnPickOrder;
	
	JABSButton btnWorkOrder;
	
	JABSButton btnGarmentPickList;
	
	JABSButton btnLabels;
	
	JABSButton btnEmblemPickList;
	
	JABSButton btnCancelled;
	
	JABSButton btnPriority;
	
	JABSButton btnShowPO;
	
	JABSButton btnIssue;
	
	JABSButton btnDetAvailability;
	
	JABSButton btnRecalculate;
	
	protected JABSButton btnPrintContainerSticker;
	
	/**
	 * Table kind codes. The value stored through setTableType is returned by getTableType, which
	 * the focus listener passes to the parent form's populateTableForSelectedType.
	 */
	public static final int TABLE_TYPE_ALL_GARMENT = 0;
	
	public static final int TABLE_TYPE_CUSTOMER_GARMENT = 1;
	
	public static final int TABLE_TYPE_POOL = 2;
	
	public static final int TABLE_TYPE_STOCK_DEL = 3;
	
	public static final int TABLE_TYPE_STOCK_REP = 4;
	
	public static final int ISSUE_DIALOG_GARMENTS_DIRECT = 0;
	
	public static final int ISSUE_DIALOG_GARMENTS_STOCK = 1;
	
	public static final int ISSUE_DIALOG_POOL_DIRECT = 2;
	
	public static final int ISSUE_DIALOG_POOL_STOCK = 3;
	
	public static final int ISSUE_DIALOG_SALES = 4;
	
	public static final int ISSUE_DIALOG_STOCK_DELIVERY = 5;
	
	public static final int ISSUE_DIALOG_WORK_ORDER_SINGLE_FORM = 6;
	
	public static final int ISSUE_DIALOG_ISSUE_ITEMS_SDO = 7;
	
	/**
	 * Values of the RECALCRESERVATIONSALLOWED setting. jbInit places the Recalculate button in the
	 * south panel only for the YES value, and only when work order picking is off.
	 */
	public static final int RECALC_RESERVATIONS_ALLOWED_NO = 0;
	
	public static final int RECALC_RESERVATIONS_ALLOWED_YES = 1;
	
	/**
	 * Work order statuses fetched once in the constructor by code: 30 completed, 10 new, 40
	 * cancelled, 20 in progress, 25 in progress with priority, 15 picked. MyColorCellRenderer
	 * turns the integer status column into coloured descriptions by comparing against these codes.
	 * actionCancelled uses statusCanceled and statusInProgress.
	 */
	private Status statusCompleted;
	
	private Status statusNew;
	
	private Status statusCanceled;
	
	private Status statusInProgress;
	
	private Status statusInProgressWithPriority;
	
	private Status statusPicked;
	
	/**
	 * True when the plant has the APPARELINTERFACE module. Together with useWorkOrderPicking it
	 * turns the PO button from showing existing purchase orders into generating them.
	 */
	private boolean useApparelInterface;
	
	/**
	 * At most one purchase orders dialog is kept. A new one disposes the previous one, and
	 * closeComports and actionDestroy dispose it too.
	 */
	private PurchaseOrdersPerWorkOrderDialog purchaseOrdersDialog;
	
	/**
	 * Read in the constructor for this workstation; the labels button stays disabled unless it is
	 * true.
	 */
	private boolean isPrinterDefinedPerWorkStation;
	
	/**
	 * IDs, as Long, of the work orders to select again after a background job refreshes the grid.
	 * Filled by the export, PO and availability actions; consumed and reset to null by
	 * reselectWorkOrders.
	 */
	ArrayList selected;
	
	/**
	 * refreshAll resets this flag and linesToRefresh to their initial values.
	 */
	boolean refreshAll = false;
	
	int linesToRefresh = 0;
	
	// True when a ERP work order is used with AXAPTA interface
	public boolean useAxaptaWorkOrder;
	
	// True when a pick order may be printed from WO Status Control
	public boolean hasPrintPickOrder;
	
	public boolean hasPOSPLIT;
	
    /**
     * Date filter combo with option values 1 to 6 from SelectDateRBBtnGroup. getCollection maps
     * the selected value to the work order date column it filters on.
     */
    public JABSOptionsComboBox cmbDateSelection;
	
	public JLabel lblDateSelection;
	
	public JLabel lblDateFrom;
	
    public JABSDateField txtDateFrom, txtDateTo;
	
    /**
     * Kind flags read by getCollection. populate overwrites both with the values it receives,
     * while the constructor only sets custTable.
     */
    private boolean custTable, poolTable;
	
    /**
     * When non-null and the table is a customer table, getCollection filters on its selected
     * customer and loads nothing while no customer is chosen.
     */
    public JABSCustomerSearchField srfCustomer;	
	public JLabel lblTo;
	
	public JLabel lblCustomer;
	
    // acest filtru pe queries-ul care se executa
    SelectionCriteria saveSelectionCriteria = null;
	
	/**
	 * Value of UPDATEWORKORDERPRINTED. With 1, printing work orders marks them printed without
	 * asking; with 2, the user is asked for each unprinted order; any other value leaves the flag
	 * alone. It stays 0 if the setting cannot be read.
	 */
	int updateWOPrinted;
	
	/**
	 * Status flags from the last populate call that reloaded rows. isSelectionChanged compares a
	 * new request against these and the stored department, stock room, dates, customer, retrieve
	 * option and linked PO, so a reload is skipped when nothing changed.
	 */
	private boolean bstatusNew;
	
	private boolean bstatusInProgress;
	
	private boolean bstatusInProgressWithPriority;
	
	private boolean bstatusCompleted;
	
	private boolean bstatusCancelled;
	
	// Members to hold current WO selection criteria
	private PlantDepartment pld;
	
	private StockRoom sr;
	
	/**
	 * Stored by setPreviousSelection. actionGarmentPickList reads dateFrom and dateTo of the
	 * sibling table matching this table's kind to fill the pick list's date parameters.
	 */
	private Date dateFrom;
	
	private Date dateTo;
	
	/**
	 * Date option recorded with the last reload. It starts at 0, which no combo option uses, so
	 * the first populate call always counts as a changed selection.
	 */
	private int dateSelection;
	
	/**
	 * Customer recorded with the last reload of a customer table; isSelectionChanged compares it
	 * by customer number.
	 */
	private Customer customer;
	
	/**
	 * Row to select again when populate finds the selection unchanged. populate stores it only for
	 * rows above 0, while openDialogFromExistingRow and refreshAll store any row.
	 */
	private int saveRowSelected = 0; 
	
	// Module LEANLIFT
	private boolean hasLeanliftModule = false;
	
	/**
	 * Module flag read at construction. With hasLeanliftModule and exportToIssueFromWO2Kardex it
	 * decides whether the pick list button first opens J3ButtonDialog. It is also passed to the
	 * server export call and chooses that dialog's export caption.
	 */
	protected boolean hasKARDEXSHUTTLE = false;
	
	/**
	 * Setting read at construction. With 0, either storage module flag makes the pick list button
	 * open J3ButtonDialog; with 1, only hasLeanliftModule does.
	 */
	private int exportToIssueFromWO2Kardex;
	
	/**
	 * Date of construction as java.sql.Date, not refreshed afterwards. It is the default date
	 * range of a pick list and the reference date for the wearer-inactive check in
	 * MyColorCellRenderer3.
	 */
	public java.sql.Date currentDate;
	
	boolean stockDelTable;
	
	/**
	 * Read from USEWORKORDERPICKING in jbInit. It keeps the Recalculate button out of the panel
	 * and, with the apparel interface, switches the PO button to generation.
	 */
	private boolean useWorkOrderPicking;
	
	private int recalcReservationsAllowed;
	
	/**
	 * Enables the optimized pick list button. When several rows are selected, it also narrows the
	 * pick list button to sets that pass areSimilarWorkOrders. A failed read leaves it false.
	 */
	private boolean registerPickingFromStock = false;// true when the material are register as picked/received from stock
	
	/**
	 * WORKORDERPRINTVIAWOSC: 1 prints work orders split per line, 2 asks the user, other values
	 * print without splitting. Every work order print in this class follows it.
	 */
	private int workOrderPrintViaWOSC;
	
	/**
	 * WORKORDERACCESSRIGHTS, -1 until read. With 2 together with retrieveDataOption 2, acceptWO
	 * and the Modify button refuse work orders whose processing stock room belongs to another
	 * business unit. With 0, cancelling such orders stays allowed.
	 */
	private int workOrderAccessRights = -1;
	
	/**
	 * AVAILABILITYCALCULATION. With 0, the availability and PO generation actions send the
	 * selected work orders. Any other value sends an empty list and keeps the availability button
	 * usable with nothing selected.
	 */
	private int availabilityCalculation;
	
	public JLabel lblRanking;
	
	public JABSRedisplayField txtRanking;
	
	/**
	 * A value of 1 makes a saved work order drop out of the grid when another business unit
	 * manages its stock room; 2 disables most per-row actions for such orders. The value is also
	 * sent to the server as a selection condition.
	 */
	private byte retrieveDataOption = 0; // 0=default as ever defined (linked to cmbDateSelection)
	 
	/**
	 * Retrieve option recorded with the last reload. It is kept apart from the current
	 * retrieveDataOption, so changing the option forces a reload.
	 */
	private byte lastRetrieveDataOption = 0; 
	
	/**
	 * These flags compare the server's database code with the CustomerCode constants, ignoring
	 * case. isAMM adds a question to the pick list print, isLST suppresses the per-supplier
	 * question of the emblem pick list, and isBDE decides whether the container sticker button is
	 * considered.
	 */
	private boolean isAMM = false;
	
	private boolean isLST = false;
	
	private boolean isBDE = false;
	
	/**
	 * Issues work orders on behalf of this panel. Its issued flag makes the next populate reload
	 * even when the filter is unchanged; populate then clears the flag.
	 */
	private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, this);
	
	/**
	 * Priority dialog kept so that a new one, or actionDestroy, can dispose it.
	 */
	private SetOrderPriorityDialog dlgChangeOrderPriority = null;
	
    /*
     * True if current user is authorized to change the priority of work orders.
     */
    private boolean authUserToChangePriority;
	
	/**
	 * Dialog name used to look up a configured print form for WorkOrder.rpt. Without a
	 * configuration, the report opens in preview.
	 */
	private String dialogNameForReport;
	
	/**
	 * Cached value of the TRADE module. hasTrade() fills it once, guarded by hasTradeRead.
	 */
	private boolean hasTrade;
	
	private boolean hasTradeRead;
	
	/**
	 * Kind of the entry dialog last created: true for JSalesOrder, false for JWorkOrder.
	 * openDialogFromExistingRow and checkSalesOrderWorkOrder compare it with the kind the selected
	 * row needs.
	 */
	private boolean openSalesOrder = false;
	
	private boolean hasAdvancedPicking = false;
	
	private boolean hasAdvancedPurchasing = false;
	
	/**
	 * Created only with advanced picking outside tab 6, so it may be null; refreshButtons checks
	 * for null before use.
	 */
	JABSButton btnOptimizedPickList;
	
	private OptimizedPickListDialog dlgOptimizedPickList = null;
	
	/**
	 * USESTOCKROOMLOCATIONAREA, 0 when unreadable. The optimized pick list dialog receives true
	 * for the value 1.
	 */
	private int useStockRoomLocationArea;
	
    // adds a work order to the picking pool
    JABSButton btnAddToPickingPool;
	
	JABSButton btnDelFromPickingPool;
	
	/**
	 * INTERNALCALC module. When it is set, isValidCust_WO skips the check that the customer is
	 * processed by the current business unit.
	 */
	boolean hasINTERNALCALC = false;
	
	/**
	 * Report parameter text, True or False, refreshed from USESTOCKROOMLOCATIONAREA on every pick
	 * list print.
	 */
	String paramShowArea = "False";
	
	// Work Order linked to PO     
	private JABSNumberTextField woPO;
	
	private JLabel lblWoPO;
	
	/**
	 * PO number of the last reload, -1 before any reload. populate adds a PONumber condition only
	 * for positive values.
	 */
	private long linkedToPO = -1; // holder for the PO for linked Work Orders 
	 
	/**
	 * PRINTONESTEPPICKLISTANDWO. A non-zero value prints a combined report after a regular pick
	 * list: 1 always uses WorkOrder_PL.rpt, 2 uses it only for rows whose origin is not 6.
	 */
	private int settingPrintOneStepPickListAndWo;
	
	private boolean stockReplenishmentTable;
	
	private int tableType;
	
	/**
	 * Whether the WorkOrderApproval dialog is defined for the user's group. It is required for
	 * enabling PO generation on unordered work orders.
	 */
	private boolean dialogWODefined = false;
	
	/**
	 * Builds a panel that is neither a customer table nor a stock delivery table, with an empty
	 * title.
	 */
	public WorkOrdersStatusControlTable(JABSPresentationObject parentDataEntryForm)
	{
		this(parentDataEntryForm, false, false, "");
	}
	
	/**
	 * Reads statuses, module flags and settings from the application server. Most lookups have
	 * their own try block, so a failing lookup leaves only its own field at the default. The first
	 * block is larger, and a failure inside it skips all its remaining reads.
	 */
	public WorkOrdersStatusControlTable(JABSPresentationObject parentDataEntryForm, boolean custTable,
			boolean stockDelTable, String title)
	{
		super(true, 115, false, true, false, true);
		
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		
		setParentPresentationObject(parentDataEntryForm);
		
		// boolean parameter to choose between "Customer-owned Garment" and "Garmemts In Pool" tables
		this.custTable = custTable;
		
		this.stockDelTable = stockDelTable;
		
		setAccessLevel(getAccessLevel());
		
		setTitle(title);
		
		// Several rows can be selected at once; the bulk actions iterate table.getSelectedRows().
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		
		// F5 anywhere in the window refreshes the grid; the trailing true binds it to key release.
		table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true), "refreshGrid");
		table.getActionMap().put("refreshGrid", new AbstractAction("refreshGrid")
		{
			public void actionPerformed(ActionEvent evt)
			{
				actionRefreshGrid();
			}
		});
		
		// Set before the try, so a failed settings read leaves printing without marking.
		updateWOPrinted = 0;
		
		try
		{
			statusCompleted = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "30");
			statusNew = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "10");
			statusCanceled = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "40");
			statusInProgress = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "20");
			statusInProgressWithPriority = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "25");
			
			useApparelInterface = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
			
			statusPicked = (Status) ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "15");
			isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
					.isAnyPrinterDefinedPerWorkStation(ABSSettings.getWorkstationSettings().getID());
			
			updateWOPrinted = ProxyAppServer.getInstance().getIntegerSettingValue("UPDATEWORKORDERPRINTED");
			
			hasLeanliftModule = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LEANLIFT");
			
			hasKARDEXSHUTTLE = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KARDEXSHUTTLE");
			
			exportToIssueFromWO2Kardex = ProxyAppServer.getInstance().getIntegerSettingValue(
					"EXPTOISSUEFROMWO2KARDEX");
			
			workOrderPrintViaWOSC = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERPRINTVIAWOSC");
			
			availabilityCalculation = ProxyAppServer.getInstance().getIntegerSettingValue("AVAILABILITYCALCULATION");
			workOrderAccessRights = ProxyAppServer.getInstance().getIntegerSettingValue("WORKORDERACCESSRIGHTS");
			
			hasAdvancedPicking = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
			
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
			
			hasINTERNALCALC = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
			
			settingPrintOneStepPickListAndWo = ProxyAppServer.getInstance().getIntegerSettingValue(
					"PRINTONESTEPPICKLISTANDWO");
			
			saveSelectionCriteria = null;
			saveRowSelected = 0;
			
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// The setting is read as a Boolean object. Any failure, including a cast or null problem,
		// leaves picking registration off.
		try
		{
			registerPickingFromStock = ((Boolean) ProxyAppServer.getInstance().getSettingValue(
					ABSSettings.getCurrentBusinessUnit().getPlant(), "REGISTERPICKINGFROMSTOCK")).booleanValue();
		}
		catch (Exception e)
		{
			registerPickingFromStock = false;
			ExceptionHandler.handle(e);
		}
		try
		{
			// Each database code comparison has its own handler, so a failure leaves that flag
			// false without touching the others.
			isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		try
		{
			isLST = CustomerCode.LST.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		try
		{
			isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		try
		{
			authUserToChangePriority = ProxyAppServer.getInstance().getSysUserProfile().isMayChangePriorityForWO();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		try
		{
			useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		}
		catch (Exception e)
		{
			useStockRoomLocationArea = 0;
			ExceptionHandler.handle(e);
		}
		
		setOneFaddingLabel();
		
		currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		
		((WorkOrderStatusControlTableModel) tableModel).setParent(this);
		
		// On every focus gain, the parent form repopulates the tab matching this table's type and
		// the rows are sorted again. The cast requires the parent to be a JWorkOrderStatusControl.
		table.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				((JWorkOrderStatusControl) parentDataEntryForm)
						.populateTableForSelectedType(getTableType());
				table.sort();
			}
		});
		try
		{
			// A failure is only logged and leaves the flag false.
			dialogWODefined = ProxyAppServer.getInstance().getApplicationAccessMgr()
				.isDialogDefinedForUserGroup("WorkOrderApproval");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}
	
	public void setTableType(int tableType)
	{
		this.tableType = tableType;
	}
	
	/**
	 * Builds the filter strip: date option combo, from and to dates, and the linked PO number.
	 * Both date fields start disabled because option 1, the all-dates option, is selected; setRB
	 * enables them when another option is picked.
	 */
	protected void createHeaderPanel()
	{
		headerPanel = null;
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
		}
		
		lblDateSelection = new JLabel(res.getString("lblDateSelection"));
		cmbDateSelection = new SelectDateRBBtnGroup().createComboBox();
		cmbDateSelection.setSelectedOption(1);
		cmbDateSelection.addActionListener(new DateSelectionListener());
		cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblDateFrom = new JLabel(res.getString("lblFrom"));
		
		txtDateFrom = new JABSDateField();
		txtDateFrom.setEnabled(false);
		
		txtDateTo = new JABSDateField();
		txtDateTo.setEnabled(false);
		
		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));

		// Entering a number and pressing Enter reloads the rows at once with the database
		// criteria. getCollection then adds the PONumber condition for values above zero.
		woPO = new JABSNumberTextField(16);
		woPO.setSize(10, 3);
		woPO.setEnabled(true);
		woPO.setEditable(true);
		woPO.addActionListener(new ActionListener()
			{
					public void actionPerformed(ActionEvent e)
					{
						populate(getSelectionCriteriaFromDB());
					}
			});
		
		lblWoPO = new JLabel();
		lblWoPO.setText(res.getString("woLinkedPo"));
		
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(lblDateSelection);
		headerPanel.add(cmbDateSelection);
		headerPanel.add(lblDateFrom);
		headerPanel.add(txtDateFrom);
		headerPanel.add(lblTo);
		headerPanel.add(txtDateTo);
		headerPanel.add(lblWoPO);
		headerPanel.add(woPO);
	}
	
	public void setRetrieveDataOption(byte retrieveDataOption)
	{
		this.retrieveDataOption = retrieveDataOption;
	}
	
	public byte getRetrieveDataOption()
	{
		return retrieveDataOption;
	}
	
	public int getWorkOrderAccessRights()
	{
		return workOrderAccessRights;
	}
	
	public void setDialogNameForReport(String dialogNameForReport)
	{
		this.dialogNameForReport = dialogNameForReport;
	}
	
	public String getDialogNameForReport()
	{
		return dialogNameForReport;
	}
	
	/**
	 * Options for date selection combo: All, from creation date, from CO expected date, from CO date. Adds up to two options for WOSC but not in case of work order approval
	 * 
	 */
	public static class SelectDateRBBtnGroup extends ABSRBBtnGroupModel
	{
		transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
		
		/**
		 * Without arguments, the options are built for the status control form, not for work order
		 * approval.
		 */
		SelectDateRBBtnGroup()
		{
			this(false);
		}
		
		/**
		 * Sizes the arrays before filling them. Approval gives 4 options (values 1 to 4).
		 * Otherwise there are 5 options (1 to 4 and 6), or 6 options (1 to 6) when
		 * EXTENDEDCUSTOMERSERVICE is present. Without that module value 5 is skipped, so option
		 * values are not always contiguous.
		 */
		SelectDateRBBtnGroup(boolean fromWorkOrderApproval)
		{
			boolean hasExtendedCustomerService = false;
			try
			{
				hasExtendedCustomerService = ProxyAppServer.getInstance().hasModule(
						ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
			}
			catch (Exception e)
			{
				// A failed module read is only logged and treated as absent.
				ExceptionHandler.handleWithLogOnly(e, "Error reading module EXTENDEDCUSTOMERSERVICE");
			}
			int numberOfOptions = 4;
			if (!fromWorkOrderApproval)
			{
				numberOfOptions++; 
				if (hasExtendedCustomerService)
					numberOfOptions++;
			}
			optionValues = new int[numberOfOptions];
			optionText = new String[numberOfOptions];
			int i = 0;
			optionValues[i] = 1;
			optionText[i++] = res.getString("lblAll");
			optionValues[i] = 2;
			optionText[i++] = res.getString("All_FromCreationDate");
			optionValues[i] = 3;
			optionText[i++] = res.getString("All_FromExpectedDeliveryDate");
			optionValues[i] = 4;
			optionText[i++] = res.getString("All_FromCustOrderDate");
			if (!fromWorkOrderApproval)
			{
				if (hasExtendedCustomerService)
				{
					optionValues[i] = 5;
					optionText[i++] = res.getString("All_FromInternalShippingDate");
				}
				optionValues[i] = 6;
				optionText[i++] = res.getString("optionExpectedDeliveryDate");
			}
		}
	}
	
	/**
	 * Option 1 means all dates, so both fields are disabled for it. In a customer table the
	 * to-date field is never enabled here, matching getCollection, which filters such tables only
	 * by the from date.
	 */
	private void setRB()
	{
		txtDateFrom.setEnabled(cmbDateSelection.getSelectedOption() == 1 ? false : true);
		if (!custTable)
		{
			txtDateTo.setEnabled(cmbDateSelection.getSelectedOption() == 1 ? false : true);
		}
	}
	
	/**
	 * Reloads rows with the criteria the superclass currently holds, not with a freshly built
	 * filter.
	 */
	public void actionsAfterShowColumns()
	{
		populate(getCurrentSelectionCriteria());
	}
	
	/**
	 * Only enables or disables the date fields. The rows are not reloaded until populate runs or
	 * Enter is pressed in the PO field.
	 */
	public class DateSelectionListener implements ActionListener
	{
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			setRB();
		}
		
	}
	
	/**
	 * The dialog receives the table model and the tab number. The 1 is the startedFrom value that
	 * WOSCWorkOrderDialog later passes to JWorkOrder or JSalesOrder.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		int woStatusControlTabNo = ((WorkOrderStatusControlTableModel) getTableModel()).getTabNo();
		return new WOSCWorkOrderDialog(getAccessLevel(), tableModel, 1, woStatusControlTabNo);
	}

    /**
     * Work order entry dialog opened from the grid. It switches to a sales order form for sales
     * rows and keeps the grid in step after save and close.
     */
    public class WOSCWorkOrderDialog extends WorkOrderDialog {


        /**
         * res here is the enclosing panel's field, loaded if still null. With the trade module, a
         * selected row of origin 6 on tab 2 or 3 gets the sales order title, and the split button
         * is hidden.
         */
        public WOSCWorkOrderDialog(int accessLevel, IABSTableModel myModel, int startedFrom, int workOrderStatusControlTabNo) throws Exception {
            super(accessLevel, myModel, startedFrom, workOrderStatusControlTabNo);
            if (res == null) {
                res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
            }
            WorkOrder wo = WorkOrdersStatusControlTable.this.getSelectedRow();
            if (WorkOrdersStatusControlTable.this.hasTrade() && wo != null && wo.getOrigin() == 6 && (workOrderStatusControlTabNo == 2
                    || workOrderStatusControlTabNo == 3)) {
                this.setTitleForm(res.getString("titleSales_Order"));
                splitBtn.setVisible(false);
            }
        }

        /**
         * After the superclass save, when retrieveDataOption is 1 and the saved order's processing
         * stock room is managed by another business unit, its row is removed, regardless of
         * returnValue. A null stock room or managing unit keeps the row.
         */
        public boolean saveCurrentRecord() {
            // comanda al carei stock room de procesare e gestionat de alt business unit nu mai ramane in tabel
            boolean returnValue = super.saveCurrentRecord();
            WorkOrder wo = (WorkOrder)absPresentationObject.getCurrentObject();
            if (WorkOrdersStatusControlTable.this.retrieveDataOption == 1 && wo.getProcessingStockRoom() != null && wo.getProcessingStockRoom().getManagedByBU() != null &&
                    wo.getProcessingStockRoom().getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID()) {
                //se sterge linia din tabel
                tableModel.removeRow(tableModel.getIndexOf(wo.getID()));
            }
            return returnValue;
        }

        /**
         * Decides the form kind before the dialog shows it. With the trade module on, a row of
         * origin 7 on tab 3 gives a JSalesOrder and openSalesOrder true; the same row on tab 4
         * gives a JWorkOrder and false.
         */
        protected JABSPresentationObject createPresentationObject() {
            WorkOrder wo = WorkOrdersStatusControlTable.this.getSelectedRow();
            int woStatusControlTabNo = ((WorkOrderStatusControlTableModel)getTableModel()).getTabNo();
            if (WorkOrdersStatusControlTable.this.hasTrade() && wo != null && (wo.getOrigin() == 6 || wo.getOrigin() == 7) &&
                    (woStatusControlTabNo == 2 ||
                            woStatusControlTabNo == 3)) {
                WorkOrdersStatusControlTable.this.openSalesOrder = true;
                return new JSalesOrder(startedFrom);
            } else {
                WorkOrdersStatusControlTable.this.openSalesOrder = false;
                return new JWorkOrder(startedFrom, workOrderStatusControlTabNo);
            }
        }

        /**
         * Inchide dialogul si reimprospateaza butoanele tabelului
         */
        public synchronized boolean actionClose() {
            // Closing may have changed the order, so the buttons are evaluated again for the
            // current selection.
            boolean b = super.actionClose();
            WorkOrdersStatusControlTable.this.refreshButtons();
            return b;
        }
    }

    /**
     * Reads the TRADE module once. A failed read is logged and still marks the value as read, so
     * false is kept for the rest of the panel's life.
     */
    private boolean hasTrade() {
        if (hasTradeRead) {
            return hasTrade;
        }
        try {
            hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
        hasTradeRead = true;
        return hasTrade;
    }

    /**
     * Stergerea nu foloseste acest mecanism in acest tabel
     */
    public void deleteRecord(long id) throws Exception {
    }

    /**
     * getButtonsToolBarSpecial, refreshButtons, getCollection and the dialogs all read the tab
     * number from this model instance.
     */
    protected IABSTableModel initTableModel() {
        return new WorkOrderStatusControlTableModel(0);
    }

    /**
     * Initial visible columns, each created with a model index and a preferred width. Model
     * indices not listed here, such as 5 and 8, are not displayed at first.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 100));
        tcm.addColumn(new TableColumn(9, 100));
        tcm.addColumn(new TableColumn(13, 60));
        tcm.addColumn(new TableColumn(30, 90));
        return tcm;
    }

    /**
     * Builds the full server query for a reload. It removes kind flags copied from other tabs,
     * merges the database criteria and the stored populate filter, and adds date, customer,
     * table-kind, origin, retrieve option and PO conditions. The table model's tab number is sent
     * along. The wait cursor is restored in finally, even when the query fails.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // cursor de asteptare cat timp se citesc datele
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (sc == null) {
                sc = new SelectionCriteria();
            }
            // Nothing is loaded until populate has stored a filter, so any reload requested
            // earlier yields null.
            if (saveSelectionCriteria == null) {
                return null;
            }
            // Strips the kind-selection flags another table may have left in the criteria. This
            // table's own flags are added again below with delete-previous semantics.
            if (sc != null) {
                sc.removeCondition(sc.getConditionForField("custsel"));
                sc.removeCondition(sc.getConditionForField("poolselection"));
                sc.removeCondition(sc.getConditionForField("allgarmsel"));
            }

            SelectionCriteria newSelectionCriteria = null;
            // getSelectionCriteriaFromDB is called twice; when it returns null, the merge below
            // receives null.
            if (getSelectionCriteriaFromDB() != null) {
                newSelectionCriteria = new SelectionCriteria();
                newSelectionCriteria = sc.concatWithSC(getSelectionCriteriaFromDB());
            }
            sc.concatWithSC(newSelectionCriteria, true);

            // The stored status, department, stock room and PO conditions from populate are merged
            // in before the date conditions.
            if (saveSelectionCriteria != null) {
                // am merge pe tot pe selectie
                sc = sc.concatWithSC(saveSelectionCriteria, true);
            }

            // Maps the combo value to a work order column: 2 entryDate, 3 neededDate, 4
            // requestDate, 5 INTERNALSHIPPINGDATE, 6 expectedCompleteDate. Option 1, all dates,
            // and any other value add no date condition.
            String woColumnForCondition = null;
            switch (cmbDateSelection.getSelectedOption()) {
                case 2:
                    woColumnForCondition = "entryDate";                // entry date
                    break;
                case 3:
                    woColumnForCondition = "neededDate";
                    break;
                case 4:
                    woColumnForCondition = "requestDate";              // request date
                    break;
                case 5:
                    woColumnForCondition = "INTERNALSHIPPINGDATE";
                    break;
                case 6:
                    woColumnForCondition = "expectedCompleteDate";
                    break;
                default:
                    break;

            }


            if (woColumnForCondition != null) {
                // The from date is always applied to the chosen column. The to date is applied
                // only for tables other than customer tables, whose to-date field stays disabled.
                sc.addCondition(woColumnForCondition, 4, txtDateFrom.getSQLDate(), 9);
                if (!custTable) {
                    sc.addCondition(woColumnForCondition, 5, txtDateTo.getSQLDate(), 9);
                }
            }
            // aici se pune filtrarea de la customer .....
            // adica sa se vada doar comenzile la customer-ul selectat

            if (srfCustomer != null) {
                if (custTable && srfCustomer.getSelectedCustomer() != null) {

                    sc.addConditionWithDeletePrevious("custsel",
                            1,
                            srfCustomer.getSelectedCustomer().getID(),
                            9);
                }
                // A customer table with no customer chosen returns null, leaving it empty rather
                // than listing every customer's orders.
                if (custTable && srfCustomer.getSelectedCustomer() == null) {
                    return null;
                }
            }

            // Table-kind flags, as traced through these branches: a pool table gets poolselection
            // and nostockdeliv; a stock delivery table gets stockdeliv only; a stock replenishment
            // table gets nostockdeliv and stockReplenishmentSelection; every other table,
            // including customer tables, gets nostockdeliv and allgarmsel.
            if (poolTable) {
                sc.addConditionWithDeletePrevious("poolselection",
                        1,
                        Boolean.TRUE,
                        9);
            }
            if (!stockDelTable) {
                sc.addConditionWithDeletePrevious("nostockdeliv",
                        1,
                        Boolean.TRUE,
                        9);
            }
            if (!poolTable) {
                if (stockDelTable) {
                    sc.addConditionWithDeletePrevious("stockdeliv",
                            1,
                            Boolean.TRUE,
                            9);
                } else if (!stockReplenishmentTable) {
                    sc.addConditionWithDeletePrevious("allgarmsel",
                            1,
                            Boolean.TRUE,
                            9);
                }
            }

            if (stockReplenishmentTable) {
                sc.addConditionWithDeletePrevious("stockReplenishmentSelection",
                        1,
                        Boolean.TRUE,
                        9);
            }

            // se exclud comenzile cu originea 10 si 11
            sc.addCondition("origin", 2, 10, 9);
            sc.addCondition("origin", 2, 11, 9);

            // The retrieve option travels as a plain condition named retrieveDataOption; the tab
            // number goes to the server as a separate argument.
            sc.addCondition("retrieveDataOption", 1, retrieveDataOption, 9);


            // A positive number typed in the header PO field restricts the rows to work orders
            // linked to that purchase order.
            if (woPO != null && woPO.getValue() > 0) {
                sc.addCondition("PONumber", 1, woPO.getValue(), 9);
            }
            int tabNr = ((WorkOrderStatusControlTableModel)getTableModel()).getTabNo();
            return ProxyAppServer.getInstance().getGarmentMgr().getDetailsWorkOrders(sc, true, tabNr);
        } finally {
            this.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Snapshot of the filter last used to reload, read back by isSelectionChanged. The retrieve
     * option goes into lastRetrieveDataOption, so the current retrieveDataOption is not
     * overwritten.
     */
    public void setPreviousSelection(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, int dateSelection, Date dateFrom, Date dateTo, Customer customer, byte retrieveDataOption, long linkedToPO) {
        bstatusNew = statusNew;
        bstatusInProgress = statusInProgress;
        bstatusInProgressWithPriority = statusInProgressWithPriority;
        bstatusCompleted = statusCompleted;
        bstatusCancelled = statusCancelled;

        this.pld = pld;

        this.sr = sr;

        this.dateSelection = dateSelection;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;

        this.customer = customer;

        this.lastRetrieveDataOption = retrieveDataOption;

        this.linkedToPO = linkedToPO;

    }

    /**
     * Returns false, meaning no reload is needed, only when all stored values match. A stored null
     * department or stock room, and a null incoming from date, count as matches. For customer
     * tables both customers must be non-null, and differing numbers count as a change only while
     * srfCustomer exists. For other tables a null or equal to date means unchanged. After
     * construction the stored date option is 0 while the combo starts at 1, so the first call
     * returns true.
     */
    private boolean isSelectionChanged(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, boolean bCustTable, boolean bPoolTable, int dateSelection, Date dateFrom, Date dateTo, Customer customer, byte retrieveDataOption, long linkedToPO) {
        if (statusNew == bstatusNew && bstatusInProgress == statusInProgress && bstatusInProgressWithPriority == statusInProgressWithPriority && bstatusCompleted == statusCompleted && bstatusCancelled == statusCancelled && (this.pld == null || this.pld.equals(pld)) && (this.sr == null || this.sr.equals(sr)) && this.dateSelection == dateSelection && (dateFrom == null || ABSUtil.compareSQLDates(this.dateFrom, dateFrom) == 0) && this.lastRetrieveDataOption == retrieveDataOption && this.linkedToPO == linkedToPO) {
            if (bCustTable) {
                if (this.customer == null || customer == null) {
                    return true;
                } else {
                    if (srfCustomer != null && customer.getNumber() != this.customer.getNumber()) {
                        return true;
                    }
                }
            } else {
                if (dateTo == null || ABSUtil.compareSQLDates(this.dateTo, dateTo) == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The guard skips refreshButtons until jbInit has created the south panel buttons.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        if (btnWorkOrder != null) {
            refreshButtons();
        }
    }

    /**
     * Overload with no linked purchase order: 0 adds no PONumber condition.
     */
    public void populate(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, boolean bCustTable, boolean bPoolTable, byte retieveDataOption) {
        populate(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted, statusCancelled, pld, sr, bCustTable, bPoolTable, retieveDataOption, 0L);
    }

    public void populate(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority, boolean statusCompleted, boolean statusCancelled, PlantDepartment pld, StockRoom sr, boolean bCustTable, boolean bPoolTable, byte retieveDataOption, long linkedToPO) {
        // The linkedToPO argument is passed on; the stock replenishment flag is always false.
        populate(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted, statusCancelled, pld, sr, bCustTable, bPoolTable,  retieveDataOption, linkedToPO, false);
    }


    /**
     * Reloads the rows only when the filter differs from the last one or the issuer has issued
     * since; otherwise it just restores the saved row selection. On reload it records the new
     * filter, rebuilds saveSelectionCriteria, updates the kind flags and reloads through the
     * superclass. It also gives the parent's matching sibling table a current criteria if that
     * table has none.
     */
    public void populate(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority,
                         boolean statusCompleted, boolean statusCancelled, PlantDepartment pld,
                         StockRoom sr, boolean bCustTable, boolean bPoolTable, byte retieveDataOption, long linkedToPO,
                         boolean bStockReplenishmentTable) {
        // Refreshing first keeps the button states in line with the current selection before any
        // reload.
        refreshToolbar();
        Customer cust = null;
        Date dateTo = null;
        // Customer tables compare the selected customer instead of the to date, which they do not
        // use.
        if (!bCustTable) {
            dateTo = txtDateTo.getSQLDate();
        } else {
            cust = srfCustomer == null ? null : srfCustomer.getSelectedCustomer();
        }
        if (isSelectionChanged(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted, statusCancelled, pld, sr, bCustTable,
                bPoolTable, cmbDateSelection.getSelectedOption(), txtDateFrom.getSQLDate(), dateTo, cust, retieveDataOption, linkedToPO) || workOrderIssuer.isIssued()) {

            setPreviousSelection(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted,
                    statusCancelled, pld, sr,
                    cmbDateSelection.getSelectedOption(), txtDateFrom.getSQLDate(),
                    dateTo, cust, retieveDataOption, linkedToPO);

            // The kind flags are set before the reload so that getCollection builds the query for
            // the new kind.
            custTable = bCustTable;
            poolTable = bPoolTable;
            stockReplenishmentTable = bStockReplenishmentTable;
            // A fresh criteria is built each time, and the status booleans become conditions. A
            // department or stock room whose code is <All> adds no condition.
            saveSelectionCriteria = new SelectionCriteria();
            saveSelectionCriteria.addConditionWithDeletePrevious("statusnew", 1, statusNew, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statusinprogress", 1, statusInProgress, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statuswithpriority", 1, statusInProgressWithPriority, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statuscomplete", 1, statusCompleted, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statuscancelled", 1, statusCancelled, 9);
            if ((pld != null) && (!pld.getCode().equals("<All>"))) {
                saveSelectionCriteria.addConditionWithDeletePrevious("plantdeptcode", 1, pld.getID(), 9);
            }
            if ((sr != null) && (!sr.getCode().equals("<All>"))) {
                saveSelectionCriteria.addConditionWithDeletePrevious("stockroomsel", 1, sr.getID(), 9);
            }
            if (linkedToPO > 0) {
                saveSelectionCriteria.addCondition("PONumber", 1, Long.valueOf(linkedToPO), 9);
            }
            // The row is captured before the reload so the same position is selected afterwards.
            int row = table.getSelectedRow();
            // The all-dates option stays visible only when neither cancelled nor completed orders
            // are requested, or on a customer table. For example, requesting completed orders on
            // the all-garment tab hides it.
            cmbDateSelection.setOptionVisible(1, (!statusCancelled) && (!statusCompleted) || custTable);
            setRB();
            // Reloads through the superclass with the database criteria; getCollection merges
            // saveSelectionCriteria into them.
            populate(getSelectionCriteriaFromDB());
            // Only the sibling whose kind matches this table's flags is touched, and only when its
            // currentSelectionCriteria is still null; an existing criteria is kept.
            JWorkOrderStatusControl parent = (JWorkOrderStatusControl) getParentPresentationObject();
            if (custTable) {
                SelectionCriteria saveSelectionCriteriaCustomer = ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria = (saveSelectionCriteriaCustomer != null) ?
                        saveSelectionCriteriaCustomer : getSelectionCriteriaFromDB();
            } else if (poolTable) {
                SelectionCriteria saveSelectionCriteriaPool = ((WorkOrdersStatusControlTable) parent.poolTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.poolTable).currentSelectionCriteria = (saveSelectionCriteriaPool != null) ?
                        saveSelectionCriteriaPool : getSelectionCriteriaFromDB();
            } else if (stockDelTable) {
                SelectionCriteria saveSelectionCriteriaStockDelivery = ((WorkOrdersStatusControlTable) parent.stockDeliveryTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.stockDeliveryTable).currentSelectionCriteria = (saveSelectionCriteriaStockDelivery != null) ?
                        saveSelectionCriteriaStockDelivery : getSelectionCriteriaFromDB();
            } else if (stockReplenishmentTable) {
                SelectionCriteria saveSelectionCriteriaStockReplenishment = ((WorkOrdersStatusControlTable) parent.stockReplenishmentTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.stockReplenishmentTable).currentSelectionCriteria = (saveSelectionCriteriaStockReplenishment != null) ?
                        saveSelectionCriteriaStockReplenishment : getSelectionCriteriaFromDB();
            } else {
                SelectionCriteria saveSelectionCriteriaAll = ((WorkOrdersStatusControlTable) parent.allGarmTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.allGarmTable).currentSelectionCriteria = (saveSelectionCriteriaAll != null) ?
                        saveSelectionCriteriaAll : getSelectionCriteriaFromDB();
            }
            // Selects the row index held before the reload; if the rows changed, that index may
            // now hold another work order.
            table.setRowSelectionInterval(row, row);
            // Row 0 is never stored, so a later unchanged populate does not move the selection to
            // the first row.
            if (row > 0) {
                saveRowSelected = row;
            }
            // Clearing the flag means the next unchanged populate restores the selection instead
            // of reloading.
            workOrderIssuer.setIssued(false);
        } else {
            // Nothing changed, so the saved row is selected again if it differs from the current
            // one.
            int row = table.getSelectedRow();
            if ((saveRowSelected > 0) && (row != saveRowSelected)) {
                table.setRowSelectionInterval(saveRowSelected, saveRowSelected);
            }
        }

    }

    /**
     * Builds the top toolbar: the mark and unmark buttons always, then the module-dependent
     * buttons. Module flags are read again here, and tab 6 never gets the export, pick order or
     * optimized pick list buttons.
     */
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }
        ArrayList listToolBar = new ArrayList();
        btnMarkAll = new JABSButton(true);
        btnMarkAll.setText(res.getString("btnMark_all"));
        btnMarkAll.setToolTipText(res.getString("btnMark_all_Ctrl_A_"));
        btnMarkAll.setTABTraverseable(false);
        btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
        // The Ctrl+A shortcut, bound on key release for the whole window, and a button click both
        // run actionMarkAll.
        AbstractAction markAllAction = new AbstractAction("markall") {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }

        };
        btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true), "markall");
        btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
        btnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        });
        listToolBar.add(btnMarkAll);
        btnUnMarkAll = new JABSButton(true);
        btnUnMarkAll.setText(res.getString("btnUnmark_all"));
        btnUnMarkAll.setToolTipText(res.getString("btnUnmark_all_Ctrl_U_"));
        btnUnMarkAll.setTABTraverseable(false);
        btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
        final AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {

            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        };
        btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK, true), "unmarkall");
        btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
        btnUnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        });
        listToolBar.add(btnUnMarkAll);
        // Reset before the reads, so a failure leaves both modules off.
        useAxaptaWorkOrder = false;
        hasPOSPLIT = false;
        try {
            useAxaptaWorkOrder = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AXAPTAWORKORDER");
            hasPOSPLIT = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POSPLIT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        // The export button is created even when it is not placed in the toolbar, because
        // refreshButtons calls setEnabled on it unconditionally.
        btnExportToAxapta = new JABSButton(true);
        btnExportToAxapta.setText(res.getString("btnExportToAxapta"));
        btnExportToAxapta.setToolTipText(res.getString("btnExportToAxapta"));
        btnExportToAxapta.setTABTraverseable(false);
        btnExportToAxapta.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
        btnExportToAxapta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionExportToAxapta();
            }
        });
        if (useAxaptaWorkOrder && (((WorkOrderStatusControlTableModel) tableModel).getTabNo() != 6)) {
            listToolBar.add(btnExportToAxapta);
        }
        hasPrintPickOrder = false;
        try {
            hasPrintPickOrder = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTPICKORDER");
        } catch (Exception ex7) {
            ExceptionHandler.handle(ex7);
        }
        if (hasPrintPickOrder && (((WorkOrderStatusControlTableModel) tableModel).getTabNo() != 6)) {
            // Created only with the PRINTPICKORDER module outside tab 6; otherwise btnPickOrder
            // stays null and refreshButtons skips it.
            btnPickOrder = new JABSButton(true);
            btnPickOrder.setText(res.getString("btnPickOrder_order"));
            btnPickOrder.setToolTipText(res.getString("btnPickOrder_order"));
            btnPickOrder.setTABTraverseable(false);
            btnPickOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
            btnPickOrder.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionPickOrder();
                }
            });
            listToolBar.add(btnPickOrder);
        }
        // Reads the module again, overwriting the constructor's value; jbInit reads it once more.
        try {
            hasAdvancedPicking = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
        } catch (Exception ex3) {
            ExceptionHandler.handle(ex3);
        }
        if (hasAdvancedPicking && (((WorkOrderStatusControlTableModel) tableModel).getTabNo() != 6)) {
            btnOptimizedPickList = new JABSButton(true);
            btnOptimizedPickList.setText(res.getString("btnOptimizedPickList"));
            btnOptimizedPickList.setToolTipText(res.getString("btnOptimizedPickList"));
            btnOptimizedPickList.setTABTraverseable(false);
            btnOptimizedPickList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));
            btnOptimizedPickList.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionOptimizedPickList();
                }
            });
            listToolBar.add(btnOptimizedPickList);
        }
        try {
            isBDE = (CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
        } catch (Exception ex4) {
            ExceptionHandler.handle(ex4);
        }
        // isPrintContainerStickerAvailable yields false in this class, so the sticker button is
        // built only when an override returns true on the BDE database.
        if (isBDE && isPrintContainerStickerAvailable()) {
            btnPrintContainerSticker = new JABSButton(true);
            btnPrintContainerSticker.setText(res.getString("btnPrintContainerSticker"));
            btnPrintContainerSticker.setToolTipText(res.getString("btnPrintContainerSticker"));
            btnPrintContainerSticker.setTABTraverseable(false);
            btnPrintContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printcontainerlabel.gif"));
            btnPrintContainerSticker.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionPrintContainerSticker();
                }
            });
            listToolBar.add(btnPrintContainerSticker);
        }
        return listToolBar;
    }

    /**
     * Selects every row, from 0 to the row count minus 1, then updates the buttons.
     */
    public void actionMarkAll() {
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        refreshButtons();
    }

    public void actionUnMarkAll() {
        // Clears the selection, so the selection-dependent buttons are disabled.
        table.clearSelection();
        refreshButtons();
    }

    /**
     * Confirms, reads the export directory setting, then collects the selected work orders and
     * their IDs before starting the export thread. Declining the confirmation returns quietly. A
     * missing setting, or a failure while reading it, leaves the directory null and shows an error
     * instead.
     */
    public void actionExportToAxapta() {
        String exportDirAxapta = null;
        try {
            int selectedOption = JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want_to_Export"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION != selectedOption) {
                return;
            }
            Object result = ProxyAppServer.getInstance().getSettingValue(
                    ABSSettings.getCurrentBusinessUnit().getPlant(), "EXPDIRAXAPTA");
            exportDirAxapta = result.toString();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        if (exportDirAxapta == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgDefine_Export_Axapta_Dir"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            int[] selectedRows = table.getSelectedRows();
            // The IDs go into selected so that refreshAll can select the same work orders again
            // after the export.
            selected = new ArrayList();
            ArrayList workorders = new ArrayList();
            for (int i = 0; i < selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                workorders.add(wo);
                selected.add(Long.valueOf(wo.getID()));
            }
            new ExportWorkOrdersToAxapta(workorders).start();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }

    /**
     * Background ERP export with a progress dialog. The constructor runs on the calling thread and
     * shows the dialog. A CallbackObject named after the thread's hash code, together with a
     * CallbackThread, relays the server's progress to it. When the dialog reports the process
     * finished, the grid is refreshed.
     */
    private class ExportWorkOrdersToAxapta extends Thread
            implements ABSProcessListener {

        JGenerationProgress progressDlg;
        ArrayList workorders;

        ExportWorkOrdersToAxapta(ArrayList workorders) throws RemoteException {
            setDaemon(true);
            this.workorders = workorders;
            // create progress report
            progressDlg = new JGenerationProgress(res.getString("titleExportToAxapta"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // create callback object
            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        /**
         * Runs on this daemon thread. On failure the progress dialog is disposed and the error
         * shown, and no refresh follows.
         */
        public void run() {
            try {
                ProxyAppServer.getInstance().getGarmentMgr().exportWorkOrdersToAxapta(
                        progressDlg.getCallbackObject(), workorders, "WorkOrderStatusControl");
            } catch (Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            }
        }

        /**
         * Refreshes the grid and buttons only while some row is selected.
         */
        public void updateExportedStatus() {
            if (table.getSelectedRowCount() > 0) {
                // refresh the list
                actionRefreshGrid();
                refreshButtons();
            }
        }

        public void processStarted() {
        }

        public void processFinished() {
            // refresh in a separate thread after a short delay
            new Thread() {
                public void run() {
                    try {
                        // The refresh waits half a second on its own thread before updating the
                        // grid and reselecting the exported orders.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                    updateExportedStatus();
                    refreshAll();
                }
            }.start();
        }
    }


    @Override
    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }
    /**
     * Disables the selection-dependent south panel buttons; the pick order, export, container
     * sticker and Modify buttons are not touched here. All twelve buttons must already have been
     * created by jbInit.
     */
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

    // stock rooms with the same picking registration as the first one, depending on tab and origin
    public boolean areSimilarWorkOrders() {
        // Needs at least one selected row, because the first selected row sets the reference stock
        // room. Returns true only when every selected order is delivered from stock (deliverFrom
        // 2), has a processing stock room, and the registration flags relevant to the tab agree
        // with the first order's.
        int[] selectedRows = table.getSelectedRows();
        int tabNo = ((WorkOrderStatusControlTableModel) tableModel).getTabNo();
        
        WorkOrder wo = (WorkOrder) tableModel.getObjectAt(
                table.convertViewRowToModelRow(selectedRows[0]));
        StockRoom firstStockRoom = wo.getProcessingStockRoom();
        if (firstStockRoom == null)
            return false;

        boolean sameRegPickingForWO = true;
        boolean sameRegPickingForSN = true;
        boolean sameRegPickingForGP = true;
        boolean sameRegPickingForCP = true;
        boolean sameRegPickingForSD = true;
        // origin134 stays true only if every order has origin 1, 3 or 4; origin6 only if every
        // order has origin 6.
        boolean origin134 = true;
        boolean origin6 = true;
        int origin;
        StockRoom procStockRoom;
        for (int i = 0; i < selectedRows.length; i++) {
            wo = (WorkOrder) tableModel.getObjectAt(
                    table.convertViewRowToModelRow(selectedRows[i]));
            if (wo == null)
                return false;
            // Any row without deliverFrom 2 or without a processing stock room ends the check with
            // false.
            if (wo.getDeliverFrom() != 2L
                    || (procStockRoom = wo.getProcessingStockRoom()) == null)
                return false;
            origin = wo.getOrigin();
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
        // Decision per tab. On tabs 2 and 3, orders all of origin 1, 3 or 4 need matching work
        // order flags, orders all of origin 6 need matching sales note flags, and a mix fails, so
        // origins 1 and 6 together return false. Tab 4 passes if either pool flag matches across
        // all orders. Tab 5 checks the stock delivery flag. Any other tab gives false.
        if (tabNo == 2 || tabNo == 3)
            if (origin134)
                return sameRegPickingForWO;
            else if (origin6)
                return sameRegPickingForSN;
            else
                return false;
        if (tabNo == 4)
            return (sameRegPickingForGP || sameRegPickingForCP);
        if (tabNo == 5)
            return sameRegPickingForSD;
        return false;
    }

    private boolean isRegisterPickingFromStock() {
        return registerPickingFromStock;
    }

    /**
     * Sets every action button from the access level, the table tab and the selected rows. With no
     * selection nearly everything is disabled. With one row, each button is checked against that
     * order's status, origin and stock room. With several rows, buttons are enabled broadly and
     * then narrowed by per-row loops.
     */
    @Override
    public void refreshButtons() {

        // Full access is access level 0, and most buttons require it.
        boolean isFullAccess = getAccessLevel() == 0 && getAccessLevel() != 1;
        // A form opened from the switchboard without full access gets every selection button
        // disabled, and nothing further is evaluated.
        if (getParentPresentationObject() != null
                && ((JWorkOrderStatusControl) getParentPresentationObject()).isOpenFromSwitchboard() && !isFullAccess) {
            disableButtons();
            return;
        }

        int tabNo = ((WorkOrderStatusControlTableModel) tableModel).getTabNo();

        // Independent of the selection: the optimized pick list is offered whenever picking is
        // registered from stock.
        if (btnOptimizedPickList != null)
            btnOptimizedPickList.setEnabled(isRegisterPickingFromStock());
        // Container stickers need full access and exactly one selected row.
        if (btnPrintContainerSticker != null) {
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
            // With no selection, the availability button is offered only when
            // availabilityCalculation is non-zero, since in that case the action sends no work
            // orders anyway.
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
                // Fills in a Status from the DTO so that the getStatus().getCode() checks below
                // have a status to read.
                setStatusWO(wo);
                // sales note work orders from driver sales may only be cancelled
                if (wo != null && wo.getOrigin() == 6 && wo.isDriverSales()) {
                    // Everything is disabled first. Cancelling stays possible with full access
                    // unless the order is already completed (30) or cancelled (40).
                    disableButtons();
                    btnCancelled.setEnabled(isFullAccess && !wo.getStatus().getCode().equalsIgnoreCase("30")
                            && !wo.getStatus().getCode().equalsIgnoreCase("40"));
                } else {

                    // The clause repeated across several buttons allows the action unless
                    // retrieveDataOption is 2 and the order's processing stock room is managed by
                    // a business unit other than the current one. A missing stock room or managing
                    // unit allows it. The pick list also needs full access, an open status and an
                    // origin other than 12.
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
                    // Labels depend on a printer being defined for the workstation instead of on
                    // full access.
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

                    // The emblem pick list has no full-access requirement.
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

                    // Availability ignores the status, so completed or cancelled orders can still
                    // be checked.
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

                    // For another unit's order, cancelling is allowed when workOrderAccessRights
                    // is 0 or retrieveDataOption is not 2. Otherwise the stock room and its
                    // managing unit must exist and be the current unit, so a missing stock room
                    // blocks cancelling here.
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

                    // Priority changes need the user right and a status of 10, 15, 20 or 25.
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

                    // Issuing also excludes origin 9 with sub type 1, blocked orders of origin 6,
                    // and orders that JWorkOrder reports as processed by another workstation.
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

                    // With the apparel interface and work order picking, the PO button generates
                    // orders. It is on for ordered orders with full access, or for unordered ones
                    // in status 10, 15, 20 or 25 when the approval dialog is defined; the second
                    // alternative is not combined with isFullAccess. Otherwise the button shows
                    // existing purchase orders, outside the stock delivery table.
                    if (useApparelInterface && useWorkOrderPicking) {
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

                    // Export needs full access and areRowsSelectedForExportToAxapta, which rejects
                    // exported orders and any status other than 10, 20 or 25.
                    btnExportToAxapta.setEnabled(isFullAccess && areRowsSelectedForExportToAxapta());
                }
                // Printing the pick order and the work order is allowed for any single selected
                // row, including driver-sales orders.
                if (btnPickOrder != null) {
                    btnPickOrder.setEnabled(true);
                }

                btnWorkOrder.setEnabled(true);
                // Recalculation is limited to stock-delivered orders (deliverFrom 2) in status 10,
                // 20 or 25.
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

                // btnModify is inherited. It is blocked only when workOrderAccessRights is 2
                // together with the other-business-unit case.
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
                // Picking pool actions need the business unit clause and eligibleForPickList for
                // this tab.
                if (wo != null) {
                    isForPickingPool = isForPickingPool && eligibleForPickList(wo, tabNo);
                }
                // Adding to the pool also needs an open status; removing, below, does not.
                btnAddToPickingPool.setEnabled(isForPickingPool
                        && !wo.getStatus().getCode().equalsIgnoreCase("30")
                        && !wo.getStatus().getCode().equalsIgnoreCase("40")
                        && wo.getOrigin() != 12);
                btnDelFromPickingPool.setEnabled(isForPickingPool && wo.getOrigin() != 12);

                // For completed or cancelled orders, adjustToolbarButtons receives access level 1;
                // otherwise it receives the menu access level of the enclosing
                // WorkOrderStatusControlForm. The add button follows menu access 0.
                boolean statusCancelOrCompleted = (
                        wo != null 
                        && wo.getStatus() != null 
                        && ("30".equals(wo.getStatus().getCode()) 
                        || "40".equals(wo.getStatus().getCode())));
                if (getParentPresentationObject() != null && getParentPresentationObject().getParentDataEntryForm() != null) {
                    adjustToolbarButtons(statusCancelOrCompleted, 
                            statusCancelOrCompleted ? 1 : ((WorkOrderStatusControlForm) getParentPresentationObject().getParentDataEntryForm()).getAccessLevelFromMenu());
                    setEnabledAddButton(((WorkOrderStatusControlForm) getParentPresentationObject().getParentDataEntryForm()).getAccessLevelFromMenu() == 0);
                }
            } else if (table.getSelectedRowCount() > 1) {
            // With several rows, if any is a driver-sales order of origin 6, all buttons are
            // disabled first and isDisable skips the later enabling block.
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
            // These stay enabled even after a driver-sales match; cancelling needs full access and
            // a tab other than 6.
            if (btnPickOrder != null) {
                btnPickOrder.setEnabled(true);
            }

            btnWorkOrder.setEnabled(true);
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
            // Provisional states: the loops below narrow them, and the final assignments replace
            // the recalculate value.
            btnRecalculate.setEnabled(tabNo != 6);
            btnAddToPickingPool.setEnabled(tabNo != 6);

            // Per-row narrowing. Any order of another business unit under retrieve option 2
            // disables the stock-dependent actions and keeps cancel only with access rights 0. Any
            // completed or cancelled order disables printing, cancel and adding to the pool.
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

                // A cancelled or completed order disables the status-dependent buttons; the
                // remaining rows are still checked by this loop.
                if ((wo != null) && (wo.getStatus().getCode().equalsIgnoreCase("30") || wo.getStatus().getCode().equalsIgnoreCase("40"))) {
                    btnGarmentPickList.setEnabled(false);
                    btnLabels.setEnabled(false);
                    btnEmblemPickList.setEnabled(false);
                    btnCancelled.setEnabled(false);
                    btnAddToPickingPool.setEnabled(false);
                }
            }
            if (!isDisable) {
                // When picking is registered from stock, several rows can print one pick list only
                // if areSimilarWorkOrders accepts them.
                if (btnGarmentPickList.isEnabled() && this.registerPickingFromStock)
                {
                    btnGarmentPickList.setEnabled(this.areSimilarWorkOrders());
                }
                // enable priority only if all selected are in specified states
                if (btnPriority.isEnabled()) {
                    // One order outside status 10, 15, 20 or 25 disables priority for the whole
                    // selection.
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
            // Checks over the whole selection. Two rows with deliverFrom 2 and 1 leave
            // enableRecalculate false. One ordered row turns enableShowPOs false. One row not
            // eligible for a pick list makes isForPickingPool false.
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

            // These assignments set the recalculate, PO and remove-from-pool buttons from the loop
            // results alone, replacing the earlier settings in this branch. The add button keeps
            // its earlier state because that state is combined into its condition.
            this.btnRecalculate.setEnabled((enableRecalculate) && (tabNo != 6));
            btnShowPO.setEnabled(enableShowPOs);
            this.btnAddToPickingPool.setEnabled((isForPickingPool) && (this.btnAddToPickingPool.isEnabled()) && (tabNo != 6));
            this.btnDelFromPickingPool.setEnabled(isForPickingPool && (tabNo != 6));
            }
        }
    }
    // Sets the caption of the pick list button depending on advanced picking
    public void setTextOnPickList() {
        // Called from jbInit right after the button is created, so the caption reflects
        // hasAdvancedPicking as the constructor read it.
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }
        if (hasAdvancedPicking) {
            btnGarmentPickList.setText(res.getString("btnManual_Picklist"));
        } else {
            btnGarmentPickList.setText(res.getString("btnGarment_Picklist"));
        }

    }

	/**
	 * Builds the south action panel in four captioned groups and binds each button's action to a
	 * key through linkActionToButton. It reads the picking and reservation settings that decide
	 * captions and placement, and starts with the selection buttons disabled. Keys: F2 work order,
	 * F3 pick list, F4 labels, F6 emblem, F7 cancel, F8 priority, F9 PO, F11 availability, F12
	 * issue, Ctrl+R recalculate, and Ctrl with keypad plus or minus for the picking pool.
	 */
	protected void jbInit(){
		super.jbInit();
		
		if(res == null)
			res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
		
		ABSGridBagPanel southPanel = new ABSGridBagPanel();
		JABSFaddingLabel titlePrint = new JABSFaddingLabel();
		titlePrint.setText(res.getString("btnPrint"));
		JABSFaddingLabel titleChangestatus = new JABSFaddingLabel();
		titleChangestatus.setText(res.getString("Change_status"));
		JABSFaddingLabel titleOrdering = new JABSFaddingLabel();
		titleOrdering.setText(res.getString("Ordering"));
		JABSFaddingLabel titleAssigning = new JABSFaddingLabel();
		titleAssigning.setText(res.getString("Assigning"));
		btnWorkOrder = new JABSButton();
		btnWorkOrder.setText(res.getString("btnWork_order"));
		btnWorkOrder.setPreferredSize(new Dimension(130, 30));
		AbstractAction workOrder = new AbstractAction("workOrder") {
			public void actionPerformed(ActionEvent e) {
				actionWorkOrder();
			}
		};
		linkActionToButton(workOrder, btnWorkOrder, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));
		btnGarmentPickList = new JABSButton();
		setTextOnPickList();
		btnGarmentPickList.setPreferredSize(new Dimension(130, 30));
		AbstractAction garmentPickList = new AbstractAction("garmentPickList") {
			// Setting 0 with either storage module flag opens J3ButtonDialog. Setting 1 opens it
			// only when hasLeanliftModule is set. Every other combination prints the pick list
			// directly.
			public void actionPerformed(ActionEvent e) {
				// with a Leanlift or Kardex shuttle the user chooses the pick list target first
				if((exportToIssueFromWO2Kardex==0 && (hasLeanliftModule || hasKARDEXSHUTTLE)) || (exportToIssueFromWO2Kardex==1 && hasLeanliftModule)){
					try{
						// The dialog's print button runs actionGarmentPickList; its extra button
						// calls exportLeanlift.
						J3ButtonDialog dialog = new J3ButtonDialog(getParentFrame());
					    dialog.setVisible(true);
					} catch (Exception e1) {
						ExceptionHandler.handle(e1);
					}
				}else{
					actionGarmentPickList();
				}
			}
		};
		linkActionToButton(garmentPickList, btnGarmentPickList, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0, true));
		btnLabels = new JABSButton();
		btnLabels.setText(res.getString("btnLabels"));
		btnLabels.setPreferredSize(new Dimension(130, 30));
		AbstractAction labels = new AbstractAction("labels")
		{
			public void actionPerformed(ActionEvent e)
			{
				actionLabels();
			}
		};
		linkActionToButton(labels, btnLabels, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
		btnEmblemPickList = new JABSButton();
		btnEmblemPickList.setText(res.getString("btnEmblem_Picklist"));
		btnEmblemPickList.setPreferredSize(new Dimension(130, 30));
		AbstractAction emblemPickList = new AbstractAction("emblemPickList")
		{
			public void actionPerformed(ActionEvent e)
			{
				actionEmblemPickList();
			}
		};
		linkActionToButton(emblemPickList, btnEmblemPickList, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));
		btnCancelled = new JABSButton();
		btnCancelled.setText(res.getString("btnTo_Cancelled_"));
		btnCancelled.setPreferredSize(new Dimension(130, 30));
		AbstractAction cancelled = new AbstractAction("cancelled") {
			public void actionPerformed(ActionEvent e) {
				actionCancelled();
			}
		};
		linkActionToButton(cancelled, btnCancelled, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, true));
		btnPriority = new JABSButton();
		btnPriority.setText(res.getString("btnTo_Priority_"));
		btnPriority.setPreferredSize(new Dimension(130, 30));
		AbstractAction priority = new AbstractAction("priority") {
			public void actionPerformed(ActionEvent e) {
				actionToPriorityWorkOrder();
			}
		};
		linkActionToButton(priority, btnPriority, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));

		// Read here because jbInit decides the PO caption and the placement of the recalculate and
		// picking pool buttons; a failure keeps the earlier values.
		try
		{
			hasAdvancedPicking = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
			useApparelInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "APPARELINTERFACE");
			useWorkOrderPicking = ProxyAppServer.getInstance().getBooleanSettingValue("USEWORKORDERPICKING");
			recalcReservationsAllowed = ProxyAppServer.getInstance().getIntegerSettingValue("RECALCRESERVATIONSALLOWED");
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		btnShowPO = new JABSButton();
		// The caption is chosen once: generate POs with the apparel interface and work order
		// picking, show POs otherwise.
		btnShowPO.setText(useApparelInterface && useWorkOrderPicking ? res.getString("btnGenerate_P_O_s") : res.getString("btnShow_P_O_s"));
		btnShowPO.setPreferredSize(new Dimension(130, 30));
		AbstractAction showPO = new AbstractAction("showPO") {
			public void actionPerformed(ActionEvent e) {
				actionShowGeneratePO();
			}
		};
		linkActionToButton(showPO, btnShowPO, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));
		btnIssue = new JABSButton();
		btnIssue.setText(res.getString("btnIssue"));
		btnIssue.setPreferredSize(new Dimension(130, 30));
		AbstractAction issue = new AbstractAction("issue")
		{
			public void actionPerformed(ActionEvent e)
			{
				actionIssue();
			}
		};
		linkActionToButton(issue, btnIssue, KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true));
		btnDetAvailability = new JABSButton();
		btnDetAvailability.setText(res.getString("btnDetAvailability"));
		btnDetAvailability.setPreferredSize(new Dimension(130, 30));
		AbstractAction detAvailability = new AbstractAction("detAvailability") {
			public void actionPerformed(ActionEvent e) {
				actionDetAvailability();
			}
		};
		linkActionToButton(detAvailability, btnDetAvailability, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0, true));
		
		btnRecalculate = new JABSButton();
		btnRecalculate.setText(res.getString("btnRecalculate"));
		btnRecalculate.setToolTipText(res.getString("btnRecalculate_Ctrl_R"));
		btnRecalculate.setPreferredSize(new Dimension(130, 30));
		AbstractAction recalculate = new AbstractAction("recalculate") {
			public void actionPerformed(ActionEvent e) {
			actionRecalculate();
			}
		};
		linkActionToButton(recalculate, btnRecalculate, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK, true));
		
		btnAddToPickingPool = new JABSButton();
		btnAddToPickingPool.setText(res.getString("btnAddToPickingPool"));
		btnAddToPickingPool.setToolTipText(res.getString("btnAddToPickingPool_Ctrl_Plus"));
		btnAddToPickingPool.setPreferredSize(new Dimension(130, 30));
		AbstractAction addToPickingPool = new AbstractAction("addToPickingPool")
		{
			public void actionPerformed(ActionEvent e)
			{
				// 1 adds the selected orders to the picking pool; the remove action below passes
				// 0.
				actionUpdateWOPickingPool(1);
			}
		};
		linkActionToButton(addToPickingPool, btnAddToPickingPool, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_MASK, true));
		
		btnDelFromPickingPool = new JABSButton();
		btnDelFromPickingPool.setText(res.getString("btnDelFromPickingPool"));
		btnDelFromPickingPool.setToolTipText(res.getString("btnDelFromPickingPool_Ctrl_Minus"));
		btnDelFromPickingPool.setPreferredSize(new Dimension(130, 30));
		AbstractAction delFromPickingPool = new AbstractAction("delFromPickingPool")
		{
			public void actionPerformed(ActionEvent e)
			{
				actionUpdateWOPickingPool(0);
			}
		};
		linkActionToButton(delFromPickingPool, btnDelFromPickingPool, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_MASK, true));

		// Grid row 1 holds the group captions, and rows 2 and 3 hold the buttons. Columns 1 and 2
		// are printing, 3 status change, 4 ordering, 5 assigning, and 6 the picking pool.
		southPanel.addComponent(titlePrint, 1, 1, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.4, 0.2);
		southPanel.addComponent(titleChangestatus, 1, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.4, 0.2);
		southPanel.addComponent(titleOrdering, 1, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.4, 0.2);
		southPanel.addComponent(titleAssigning, 1, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.4, 0.2);

		southPanel.addComponent(btnWorkOrder, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		southPanel.addComponent(btnLabels, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		southPanel.addComponent(btnGarmentPickList, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		southPanel.addComponent(btnEmblemPickList, 3, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);

		southPanel.addComponent(btnCancelled, 2, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		southPanel.addComponent(btnPriority, 3, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		
		southPanel.addComponent(btnShowPO, 2, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		southPanel.addComponent(btnDetAvailability, 3, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		southPanel.addComponent(btnIssue, 2, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);

		// The recalculate button is always created, and refreshButtons still enables it, but it is
		// placed only when recalculation is allowed and work order picking is off.
		if(recalcReservationsAllowed == 1 && !useWorkOrderPicking){			
		    southPanel.addComponent(btnRecalculate, 3, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		}
		
		if(hasAdvancedPicking){			
		    southPanel.addComponent(btnAddToPickingPool, 2, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		}	
		
		if(hasAdvancedPicking){			
		    southPanel.addComponent(btnDelFromPickingPool, 3, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		}

		add(southPanel, BorderLayout.SOUTH);
		
		// No row is selected yet, so the selection buttons start disabled.
		disableButtons();
	}

	/**
	 * Opens the entry dialog for the selected row after discarding a dialog of the wrong kind and
	 * checking access and customer validity, then keeps that row selected.
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception
	{
		int woStatusControlTabNo = ((WorkOrderStatusControlTableModel) getTableModel()).getTabNo();
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
		// An order processed by another workstation opens with mode 3 instead of the requested
		// mode.
		boolean isWorkOrderProcessByOtherWorkStation = JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo);
		
		// discard the previous entry dialog
		if(hasTrade() && (!openSalesOrder && wo != null && (wo.getOrigin() == 6 || wo.getOrigin() == 7) && (woStatusControlTabNo == 2 || woStatusControlTabNo == 3)
			|| !openSalesOrder || wo == null || wo.getOrigin() != 6 && wo.getOrigin() != 7 || woStatusControlTabNo != 2 && woStatusControlTabNo != 3))

		{
			// The test above reduces to this: with the trade module, discard the dialog unless the
			// previous one was a sales order and this row also needs one (origin 6 or 7 on tab 2
			// or 3). The next open then creates a new dialog through createPresentationObject.
			// Without the trade module, the dialog is reused.
			if(dataEntryDialog != null)
				dataEntryDialog.actionDestroy();
			dataEntryDialog = null;	
		}
		
		// A row refused by acceptWO returns before the reselect below. A row refused by
		// isValidCust_WO shows a message and opens nothing, but stays selected.
		if (!acceptWO(wo))
			return;
		if (isValidCust_WO(wo))
		{
			if (isWorkOrderProcessByOtherWorkStation)
			{
				super.openDialogFromExistingRow(3);
			} else
			{
				super.openDialogFromExistingRow(mode);
			}
		}
		
		// Reselects the row even when no dialog opened, and remembers it, row 0 included.
		table.setRowSelectionInterval(row, row);
		saveRowSelected = row;
	}

	/**
	 * Returns the work order of the lead selected row, converted to its model row, or null when
	 * nothing is selected.
	 */
	public WorkOrder getSelectedRow() {
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		return (WorkOrder) getTableModel().getObjectAt(
				table.convertViewRowToModelRow(row));				
	}

	/**
	 * Replaces any open optimized pick list dialog; the last argument tells it whether stock room
	 * location areas are used.
	 */
	private void actionOptimizedPickList()
	{
		if (dlgOptimizedPickList != null)
			dlgOptimizedPickList.dispose();
		dlgOptimizedPickList = new OptimizedPickListDialog(
				getParentFrame(),
				true,
				useStockRoomLocationArea == 1);
	}

	/**
	 * Collects the IDs of the selected work orders and prints their pick order report; an empty
	 * selection does nothing.
	 */
	private void actionPickOrder() {
		try {
			if (table.getSelectedRowCount() <= 0)
				return;
			int selectedRows[] = table.getSelectedRows();
			long[] workOrderIds = new long[selectedRows.length];
			for (int i = 0; i < selectedRows.length; i++)
			{
				WorkOrder wo = (WorkOrder) tableModel.getObjectAt(
									table.convertViewRowToModelRow(selectedRows[i]));
				workOrderIds[i] = wo.getID();
			}
			printPickOrderReport(workOrderIds);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Stores one report parameter per work order on the server and prints PickOrder.rpt with the
	 * run ID through the configured print path of the status control dialog. The language is the
	 * user's when descriptions are translated, otherwise the plant's, reloaded by ID. Null or
	 * empty input prints nothing.
	 */
	public static final void printPickOrderReport(long[] workOrderIds) throws Exception
	{
		if (workOrderIds == null || workOrderIds.length == 0)
			return;
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		language = (Language)ProxyAppServer.getInstance()
												.getCustomerMgr()
												.genericLoad(language.getID(), Language.class);
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>(workOrderIds.length);
		for (int i = 0; i < workOrderIds.length; i++) {
			parameters.add(new ReportParam(workOrderIds[i]));
		}
		
		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    ReportEngineNew ren = new ReportEngineNew("PickOrder.rpt");
	    ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
	    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));		
		// Each iteration sets the same parameter name, so after the loop it holds the last ID; the
		// full list is stored on the server under the run ID.
		for (int i = 0; i < workOrderIds.length; i++) 
	    	ren.setParameter("{?PARAM_WO_ID}", String.valueOf(workOrderIds[i]));
	    PrintingEngineManager.getInstance().doPrintConfigured(ren, 
	    													ren.getReportFileName(), 
	    													0, 
	    													"WorkOrderStatusControl", 
	    													true, 
	    													0, 
	    													ABSSettings.getWorkstationSettings());
	}

	/**
	 * Opens the container sticker form for the lead selected order with its distribution point and
	 * needed date. Origin 6 orders take the order's distribution point, or its DTO's. Other orders
	 * take the wearer employment's distribution point, or the DTO
	 * department-per-distribution-point ID. Only the ID is filled into the new DistributionPoint.
	 */
	protected void actionPrintContainerSticker() {
		try {
			WorkOrder selectedWO = (WorkOrder) tableModel.getObjectAt(
					table.convertViewRowToModelRow(table.getSelectedRow()));
			long ID = -1;
			PrintContainerStickersForConsumptionPointForm form = new PrintContainerStickersForConsumptionPointForm(getParentFrame());

			if (selectedWO.getOrigin() == 6) {
				if (selectedWO.getDistributionPoint() != null) {
					ID = selectedWO.getDistributionPoint().getID();
				} else {
					ID = selectedWO.getDTODistributionPoint().getID();
				}
			} else {
				if (selectedWO.getWearerEmployment() != null) {
					ID = selectedWO.getWearerEmployment()
							.getDistributionPoint().getID();
				} else {
					ID = selectedWO.getDTOWearerEmployment()
							.getDTODeptPerDistributionPoint().getID();
				}
			}

			DistributionPoint distributionPoint = new DistributionPoint(ID);
			form.setDistributionPoint(distributionPoint);
			form.setRequestedDeliveryDate(selectedWO.getNeededDate());
			form.launchDialog();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

	}


    /**
     * Prints the selected orders in up to two reports: WorkOrder.rpt for origins other than 6 and
     * 7, and a sales report for origin 6; origin 7 appears in neither. It then marks orders
     * printed according to updateWOPrinted. Nothing happens without a selection, and any failure
     * stops the remaining steps.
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
                // Read again here rather than through hasTrade(); a failure is logged and treated
                // as no trade module.
                try {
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
                    // 1 splits per line, 2 asks the user, 0 or any other value prints unsplit.
                    boolean printSplitPerLine = workOrderPrintViaWOSC == 1;
                    if (workOrderPrintViaWOSC == 2 && JOptionPane.YES_OPTION
                            == JOptionPane.showConfirmDialog(this, res.getString("msgPrintSplitPerLine"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION)) {
                        printSplitPerLine = true;
                    }

                    // The order IDs are stored on the server, and the report receives only the run
                    // ID.
                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

                    ren.setParameter("{?PARAM_SPLITWORKORDER}",
                            String.valueOf(printSplitPerLine));
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}",
                            String.valueOf(reportRunID));

                    // A print configuration for dialogNameForReport prints directly; otherwise a
                    // preview opens.
                    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(dialogNameForReport, reportName, ABSSettings.getWorkstationSettings());
                    if (fpc != null) {
                        PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, dialogNameForReport, true, 0, ABSSettings.getWorkstationSettings());
                    } else {
                        PrintingEngineManager.getInstance().printPreview(ren);
                    }

                }

                for (int i = 0; i < selectedRows.length; i++) {
                    WorkOrder wo = (WorkOrder) tableModel.getObjectAt(this.table.convertViewRowToModelRow(selectedRows[i]));

                    ExceptionHandler.addToLog("\nF2 print WOSC: setting updateWOPrinted=" + this.updateWOPrinted + ", WO.NUMBER=" + wo.getWorkOrderNumber() + ", WO.origin=" + wo.getOrigin() + ", WO.Printed=" + wo.isWorkOrderPrinted());

                    isSalesNote = wo.getOrigin() == 6;
                    boolean isWOPrinted = wo.isWorkOrderPrinted();
                    // Setting 2 asks once for each unprinted order. Non-sales orders are marked
                    // immediately on Yes; sales notes of origin 6 are marked after their report is
                    // printed.
                    if (this.updateWOPrinted == 2 && !isWOPrinted) {
                        int nRet = JOptionPane.showConfirmDialog(this, res.getString("msgMarkPrinted"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                        if (nRet == JOptionPane.YES_OPTION) {
                            if (!isSalesNote) {
                                updateWO(wo, isWOPrinted);
                            }
                            setPrint = true;
                        }
                    }

                    // Setting 1 marks without asking; updateWO itself skips orders already
                    // printed.
                    if (this.updateWOPrinted == 1 && !wo.isWorkOrderPrinted()) {
                        if (!isSalesNote) {
                            updateWO(wo, isWOPrinted);
                        }
                        setPrint = true;
                    }

                }

                // Sales notes use SalesOrder.rpt with the trade module and SalesNote.rpt without
                // it.
                if (hasTrade) {
                    ren = new ReportEngineNew("SalesOrder.rpt");
                } else {
                    ren = new ReportEngineNew("SalesNote.rpt");
                }
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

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

                // setPrint is set by any marked row, even a non-sales one; then every not yet
                // printed origin 6 row in the selection is marked.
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
        // Only settings 1 and 2 mark, and only unprinted orders. The local flag is set first and
        // reverted if the server update fails, so the row matches the server.
        if ((this.updateWOPrinted == 1 || this.updateWOPrinted == 2) && !isWorkOrderPrinted) {
            try {
                ExceptionHandler.addToLog("WOSC.updateWO() : ID=" + wo.getID() + ", number=" + wo.getWorkOrderNumber());
                wo.setWorkOrderPrinted(true);
                ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderPrinted(wo);
            } catch (Exception e) {
                wo.setWorkOrderPrinted(false);
                ExceptionHandler.handle(e);
            }
        }
    }


    /**
     * Prints garment or stockroom pick lists for the selection. The first selected row decides
     * whether a unique stock room pick list is used, and the server may generate pick lists first.
     * The user decides on reprints, extra work order printing and per-line printing. The pick list
     * report, and optionally a work order report, are then shown in preview.
     */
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
                // The origin and processing stock room of the first row decide for the whole
                // selection.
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
                    // On tabs 2 and 3, true when the stock room registers work order picking and
                    // the origin is 1, 3 or 4, or when the origin is 6 and it registers sales note
                    // picking. Tab 4 needs either pool flag, and tab 5 the stock delivery flag.
                    tab1or2UniqueRep &= stockRoom.isRegisterPickingForWorkorder() && (origin == 1 || origin == 3 || origin == 4) || origin == 6 && stockRoom.isRegisterPickingForSalesNote();
                    tab3UniqueRep &= stockRoom.isRegisterPickingForGeneralPool() || stockRoom.isRegisterPickingForCustomerPool();
                    tab4UniqueRep &= stockRoom.isRegisterPickingForStockDeliver();
                }
                // On tab 5, a stock room registering stock delivery picking and a first row with
                // deliverFrom 2 give a unique pick list; the same row with deliverFrom 1 gives the
                // regular report.
                boolean uniquePickList = (tab1or2UniqueRep || tab3UniqueRep || tab4UniqueRep) && wo.getDeliverFrom() == 2L;

                ReportEngineNew ren = null;
                // Unique pick lists use UniqueStockroomItemPickList.rpt on every table. Otherwise
                // the report is GarmentPickList.rpt, or StockroomItemPickList.rpt on the stock
                // delivery table.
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
                    // Setting 1 shows location areas; a failed read shows none.
                    paramShowArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA") == 1 ? "True" : "False";
                } catch (Exception ex) {
                    paramShowArea = "False";
                }
                ren.setParameter("{?PARAM_SHOW_AREA}", paramShowArea);

                // add language to print trad item name:
                Language language= null;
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

                // For each row, collect the numbers of orders whose pick list was already printed,
                // except, with advanced picking, phased-delivery orders not yet completely picked.
                // Also collect the orders that need a pick list generated.
                for (int i = 0; i < selectedRows.length; i++) {
                    wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                    selectedWO.add(wo);
                    boolean isWOCompletelyPicked = false;
                    if(hasAdvancedPicking){
                        isWOCompletelyPicked = ProxyAppServer.getInstance().getGarmentMgr().isWorkOrderCompletelyPicked(wo.getID());
                    }
                    if (wo.isPickListPrinted() && (!hasAdvancedPicking || !wo.isAllowPhasedDelivery() || isWOCompletelyPicked)) {
                        if (woNumbers.length() > 0)
                            woNumbers.append(", ");
                        woNumbers.append(wo.getWorkOrderNumber());
                        nr++;
                    }
                    // if unique pick list, generate picklist if it doesn't already exist
                    try{
                        // Generation applies only to unique pick lists. It happens when the order
                        // is not yet on a pick list or, with advanced picking, when it is
                        // unprinted and not phased, or phased and not completely picked. A failure
                        // here is reported, and the row is still considered for printing.
                        if(uniquePickList && (!ProxyAppServer.getInstance().getGarmentMgr().isWorkOrderOnPicklist(wo.getID())||hasAdvancedPicking && ((!wo.isPickListPrinted() && !wo.isAllowPhasedDelivery()) || (wo.isAllowPhasedDelivery() && !isWOCompletelyPicked)))){
                            doGeneratePickList = true;
                            generatePickListForWO.add(wo);
                        }
                    }
                    catch (Exception e){ExceptionHandler.handle(e);}
                }

                // With advanced picking, orders already in the picking pool are listed in a
                // question. Yes removes them from the pool (update with 0) and generates for all;
                // No generates only for the others.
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
                            if (nRet == JOptionPane.NO_OPTION) {
                                generatePickListForWO = notAddedToPickingPool;
                            } else {
                                updateWOinPool = true;
                            }
                        }
                    }

                    try{
                        if(updateWOinPool){
                            ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrdersPickingPool(addedToPickingPool, 0);
                        }
                        if (generatePickListForWO != null && generatePickListForWO.size() > 0)
                            ProxyAppServer.getInstance().getStockRoomMgr().processWOForPickList(generatePickListForWO);
                    }
                    catch (Exception e) {
                        // If removal or generation fails, the whole print is abandoned.
                        ExceptionHandler.handleWithDialog(e, "");
                        return;
                    }
                }

                // Up to 10 already printed orders are listed by number; more show a generic
                // message. Answering No keeps them out of the report.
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
                // On the AMM database, the user may add a work order report to the pick list
                // print.
                if (isAMM) {
                    int ret = JOptionPane.showConfirmDialog(this,
                            res.getString("msgPrintWOInPickList"),
                            res.getString("Question"), JOptionPane.YES_NO_OPTION);
                    printWOwithPickListForAMM = ret == JOptionPane.YES_OPTION;
                }

                for (int i = 0; i < selectedRows.length; i++) {
                    wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                    // Unprinted orders always go into the report by number; printed ones only if
                    // the user agreed to reprint.
                    if ((wo.isPickListPrinted() && includeAlreadyPrintedPickLists) || !wo.isPickListPrinted()) {
                        hasData = true;
                        rp = new ReportParam(wo.getWorkOrderNumber());
                        parameters.add(rp);
                    }
                    // Once hasData is set, each later row is marked printed on the server. This
                    // includes rows left out by a No answer, which already carry the printed flag.
                    if (hasData) {
                        wo.setPickListPrinted(true);
                        try {
                            ProxyAppServer.getInstance().getGarmentMgr().updatePickListPrinted(wo.getID(), false, true);
                        }
                        catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }

                // Department and stock room come from the parent's combos. The text null is passed
                // when no department is chosen, and a missing or blank stock room name also
                // reaches the report as null.
                JWorkOrderStatusControl parent = (JWorkOrderStatusControl) getParentPresentationObject();
                String plantDept = "";
                PlantDepartment plantDepartment = (PlantDepartment) parent.cmbPlantDepartment.getSelectedItem();
                plantDept = plantDepartment != null ? plantDepartment.getDescription() : "null";
                String stockRoomName= "";
                StockRoom sr = (StockRoom) parent.cmbStockroom.getSelectedItem();
                stockRoomName = sr != null && !sr.getName().equals("") ? sr.getName() : null;

                String selectionName = "";
                int dateSelection = 0;

                Date dateFrom = currentDate;
                Date dateTo = currentDate;
                // Date and criteria parameters come from the parent's sibling table of the same
                // kind, not necessarily this instance. The date option is the combo value minus 1,
                // so all dates gives 0. Customer tables use the maximum date as the upper bound;
                // others use the stored to date.
                if (custTable || poolTable || stockDelTable) {        // poolTable, custTable or stockDeliveryTable
                    if (custTable) {
                        selectionName = ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria == null ? "All" : ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria.getName();
                        dateSelection = parent.customerGarmTable.cmbDateSelection.getSelectedOption() - 1;
                        dateFrom = parent.customerGarmTable.dateFrom;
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

                // Filter parameters are set only for the regular pick list on tables other than
                // stock delivery.
                if (hasData) {
                    if (!stockDelTable) {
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

                // The per-line question is asked only when something prints; its answer is reused
                // by the one-step print below.
                int printWOPicklist = JOptionPane.NO_OPTION;
                if (hasData) {
                    printWOPicklist = JOptionPane.showConfirmDialog(this,
                            res.getString("msgPrintWorkOrderPicklistLine"),
                            res.getString("Question"), JOptionPane.YES_NO_OPTION);

                    long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                    ren.setParameter("{?PARAM_PRINTWORKORDERPICKLIST}", String.valueOf(printWOPicklist == JOptionPane.YES_OPTION));
                    PrintingEngineManager.getInstance().printPreview(ren);
                }

                // Follow-up for the AMM database: work order IDs come from the contract manager
                // for the first row's stock room, numbered from 1 and tagged GARMENT PICKLIST, and
                // are printed as WorkOrder.rpt.
                if (printWOwithPickListForAMM) {
                    ren = new ReportEngineNew("WorkOrder.rpt");
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                    // collect the work orders to print
                    parameters.clear();
                    int idx = 1;
                    ArrayList allWOs = ProxyAppServer.getInstance().getContractMgr().getWorkOrderIDsForReport(stockRoom.getID(), language.getCode(), selectedWO);

                    Iterator it2 = allWOs.iterator();
                    while (it2.hasNext()) {
                        Long woID = (Long) it2.next();
                        parameters.add(new ReportParam(woID.longValue(), idx++, "GARMENT PICKLIST"));
                    }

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
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
                else {
                    // For regular pick lists, a non-zero one-step setting prints a combined
                    // report. The engine is rebuilt for each row, so the report chosen for the
                    // last selected row is used for all IDs. With setting 2, the trade module and
                    // a last row of origin 6, SalesOrder_PL.rpt is used.
                    if (!uniquePickList) {
                        if (settingPrintOneStepPickListAndWo != 0) {
                            String reportName = null;
                            boolean hasTrade = false;
                            try {
                                hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
                            } catch (Exception ex) {
                                ExceptionHandler.handleWithLogOnly(ex, "Fail to check TRADE module!");
                            }

                            parameters.clear();
                            for (int i = 0; i < selectedRows.length; i++) {
                                wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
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


/**
 * Prints labels for each selected order, asking before reprinting; No skips that order. The full
 * order is reloaded first. Labels are built only when the order has a wearer employment: layout
 * kind 1 with no printer for every line, and layout kind 2 with the workstation's printer when
 * configured. Failures are reported per order, and the loop continues.
 */
private void actionLabels() {
    WorkOrder wo;
    int nRet;
    if (table.getSelectedRowCount() > 0) {
        int selectedRows[] = table.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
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
                WorkOrder w = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr()
                    .getWorkOrder(wo.getID());
                ArrayList lines = w.getAllWorkOrderLines();
                Customer c = w.getCustomer();
                // -1 stands for no customer, or no function, in the layout lookups.
                long custId = -1;
                if (c != null) {
                    custId = c.getID();
                }
                long funcId = -1;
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
                        woLine.setWorkOrder(w);
                        new PrintLabelPreviewDialog(getParentFrame(), woLine, 1,
                                                    lpCode, llCode,
                                                    woLine.getQuantityOrdered());

                        // The invoice business unit is looked up for each line through the
                        // wearer's customer and the line's product, and passed to the name label
                        // dialog.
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
                ExceptionHandler.handle(e);
            }
        }
    }
}

/**
 * Prints EmblemPickList.rpt for the selected orders. It asks before reprinting each already
 * printed order, marks each included order as emblem-printed on the server, and asks whether to
 * print per supplier. Nothing prints when every order is skipped.
 */
private void actionEmblemPickList() {
    ReportEngineNew ren;
    if (table.getSelectedRowCount() > 0) {
        try {
            int selectedRows[] = table.getSelectedRows();
            Language language;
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
                    // No is the default option; its index 1 equals NO_OPTION, and closing the
                    // dialog counts as No.
                    nRet = JOptionPane.showOptionDialog(this,
                        res.getString("msgWork_order1")
                        + wo.getWorkOrderNumber()
                        + res.getString("msg_already_printed_on"),
                        res.getString("msgPrint_emblem_picklist"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null, options, options[1]);

                    if (nRet == JOptionPane.NO_OPTION || nRet == JOptionPane.CLOSED_OPTION) {
                        continue;
                    }
                }
                hasData = true;
                rp = new ReportParam(wo.getWorkOrderNumber());
                parameters.add(rp);
                wo.setEmblemPickListPrinted(true);
                try {
                    ProxyAppServer.getInstance().getGarmentMgr().updatePickListPrinted(wo.getID(), true, true);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }

            if (hasData) {
                boolean perSupplier = false;
                // On the LST database the per-supplier question is skipped, leaving perSupplier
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

/**
 * Cancels the selected orders after confirmations. Each order is first screened for unconfirmed
 * pick lists and for replacement or substitute questions. The accepted orders are checked for
 * issued quantities, and the items returning to stock are shown per order. Each accepted order is
 * then cancelled on the server, subject to back order checks when advanced purchasing is active.
 */
private void actionCancelled() {
    // 0 is YES_OPTION; any other answer cancels nothing.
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
                    // Pick lists in status 30 (confirmed) or 60 (issued) are recorded with their
                    // numbers for the return-to-stock message; the others are listed as
                    // unconfirmed.
                    ArrayList pickLists = ProxyAppServer.getInstance().getGarmentMgr().getPickListsForWorkOrder(woID);
                    if (pickLists != null) {
                        if (pickLists.size() > 0) {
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
                            // An order marked picked proceeds regardless of its pick lists. An
                            // unpicked order proceeds only if all its pick lists are confirmed or
                            // issued; otherwise a message names them and the order is skipped.
                            doCancel = wo.isWorkOrderPicked();
                            if (!doCancel && notConfirmedPL.length() > 0) {
                                JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this, res.getString("msgPickList") + " < " + notConfirmedPL + " > " +
                                                              res.getString("msgPickListCreated") + " < " + wo.getWorkOrderNumber() + " > " + res.getString("msgPickListNotConfirmed"));
                                IDToNumberPerWo.clear();
                                continue;
                            }
                        }
                    }
                    woIDs.add(Long.valueOf(woID));
                    IDToNumber.putAll(IDToNumberPerWo);
                    // An in-progress order whose reason code has inventory trigger 6, and for
                    // which the server returns three info values, needs confirmation. No ends the
                    // whole action before any order is cancelled.
                    if (wo.getDTOReasonCode() != null &&
                        wo.getDTOReasonCode().getInventoryTrigger() == 6 &&
                        statusInProgress.getID() == wo.getDTOStatus().getID()) {
                        ArrayList info = ProxyAppServer.getInstance().
                                         getGarmentMgr().getInfoAboutReplacementWO(
                                woID);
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
                    // The loop index is stored only to pair with toBeCancelled in the cancel loop.
                    linesToUpdate.add(Integer.valueOf(i));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }
            }
            try {
                // Tells the user when any quantity was already issued for the accepted orders; a
                // failure here is ignored.
                long qtyFilled = ProxyAppServer.getInstance().getGarmentMgr().getQuantityFilledForWO(woIDs);
                if (qtyFilled > 0) {
                      JOptionPane.showMessageDialog(WorkOrdersStatusControlTable.this, res.getString("msgWork_order_items_issued"));
                  }
            } catch (Exception ex) {}

            // Builds a comma-separated ID list, such as 12,15, for the server query.
            Iterator itIDs = woIDs.iterator();
            StringBuffer IDs = new StringBuffer();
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
            // Each returned row holds the pick list ID at index 0, product code, size, grade,
            // stock type and quantity at 1 to 5, and the work order ID at 6. Rows are grouped into
            // one HTML table per pick list and one dialog per work order. Rows (list 5, order 1),
            // (list 5, order 1), (list 6, order 2) first show a dialog with a two-line table for
            // list 5, then, after the loop, one for list 6.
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

                    // A new pick list within the same order closes the table of the previous one.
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
                // Flushes the last pick list's table before the final dialog.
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
                // Cancels the accepted orders one by one. With advanced purchasing, back order
                // level 1 or 3 shows an error and level 2 asks. An error or a No returns at once,
                // leaving earlier orders cancelled and skipping the rest and the final button
                // refresh.
                Iterator toBeCancelledIterator = toBeCancelled.iterator();
                Iterator linesToUpdateIt = linesToUpdate.iterator();
                while (toBeCancelledIterator.hasNext() &&
                       linesToUpdateIt.hasNext()) {
                    try {
                        WorkOrder current = (WorkOrder)
                                            toBeCancelledIterator.next();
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

                        // The flag is true for orders delivered directly from the supplier
                        // (deliverFrom 1).
                        ProxyAppServer.getInstance().getGarmentMgr().
                            updateWorkOrderStatusToCancel(current.getID(),
                                                          current.
                                                          getDeliverFrom() ==
                                                          1L);
                        // After each cancelled order, the local status is updated and the grid is
                        // reloaded with the last criteria.
                        current.setStatus(statusCanceled);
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

/**
 * Fetches the current status of each selected order and writes the updated object back to its
 * model row; the first failure stops the loop and shows a dialog.
 */
private void refreshWorkOrderStatuses() {
    try {
        for (int i=0;i<table.getSelectedRows().length; i++) {
            int viewRow = table.convertViewRowToModelRow(table.getSelectedRows()[i]);
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(viewRow);
            Status newWOStatus = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderStatus(wo.getID());
            wo.setStatus(newWOStatus);
            tableModel.updateObject(viewRow, wo);
        }
    }catch (Exception e) {
         ExceptionHandler.handleWithDialog(e, res.getString("msgCannot1"));
    }
  }

  /**
   * Keeps the load-more and load-all buttons out of the toolbar-wide enable: both get the state
   * load-more had before.
   */
  @Override
  protected void setHeaderControlsEnabled(boolean enabled) {
    super.setHeaderControlsEnabled(enabled);

    boolean loadAllLoadMoreEnabled = btnLoadMore.isEnabled();
    toolBar.setEnableAllButtons(enabled);
    btnLoadMore.setEnabled(loadAllLoadMoreEnabled);
    btnLoadAll.setEnabled(loadAllLoadMoreEnabled);
  }


    /**
     * Row check installed in configureTable. A row passes when acceptWO accepts its order and
     * checkSalesOrderWorkOrder finds its kind matches the open entry dialog.
     */
    private class LocalIndexValidator implements IndexValidator {
        
        public boolean validate(int index) {
            WorkOrder wo = (WorkOrder)tableModel.getObjectAt(index);
            return acceptWO(wo) && checkSalesOrderWorkOrder(wo);
        }
        
    }

		/**
		 * Rejects, with an error message, an order on a customer table whose customer the current
		 * business unit does not process. Only orders with a customer, an origin other than 8, 9
		 * or 12, and no INTERNALCALC module are checked. The rejection applies when there is no
		 * wearer employment, or when the wearer belongs to the order's customer. A failed activity
		 * lookup counts as no activities, and the wearer is reloaded into the order first.
		 */
		private boolean isValidCust_WO(WorkOrder wo) {
			if (wo == null) return true;
			if (wo.getCustomer() != null && custTable) {
				if ((wo.getOrigin() != 9) && (wo.getOrigin() != 8) && (wo.getOrigin() != 12)){
					boolean hasActivities = false;
					try{
						hasActivities = ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedByBusinessUnit(wo.getCustomer().getID(), ABSSettings.getCurrentBusinessUnit().getID());
					} catch (Exception e) {/*do nothing*/}
	
					if (wo.getWearerEmployment()!= null && wo.getWearerEmployment().getWearer() != null){
						try{
							Wearer wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().genericLoad( wo.getWearerEmployment().getWearer().getID(), Wearer.class);
							wo.getWearerEmployment().setWearer(wearer);
						} catch (Exception e){/*do nothing*/}
					}
					
					if (!hasINTERNALCALC) {
						if (hasActivities == false && (wo.getWearerEmployment() == null || wo.getWearerEmployment() !=null && wo.getWearerEmployment().getWearer()!=null && wo.getWearerEmployment().getWearer().getCustomer()!= null && wo.getCustomer().getID() == wo.getWearerEmployment().getWearer().getCustomer().getID()))	{
							String msg = res.getString("titleWork_Order") + " " + wo.getWorkOrderNumber() + " " + res.getString("msgInvalidCustomer_NoActBU");
							JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
							return false;
						} else {
							return true;
						}
					}
				}
				
			}
			return true;
		}

		/**
		 * Asks whether to generate POs, then asks once more for the first selected order in status
		 * 10; No to either returns false. Closing a dialog returns CLOSED_OPTION, which is not
		 * NO_OPTION, so it counts as Yes.
		 */
		private boolean isValidGeneratePO() {
			int ret = 0;
			int[] selectedRows = table.getSelectedRows();
			ret = JOptionPane.showConfirmDialog(this, res.getString("msgGeneratePO"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
			if (ret == JOptionPane.NO_OPTION) {
				return false;
			} else {
				for (int i = 0; i < selectedRows.length; i++) {
					WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
					if (wo != null) {
						if (wo.getStatus().getCode().equals("10")) {
							ret = JOptionPane.showConfirmDialog(this, res.getString("msgWONotPicked"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
							if (ret == JOptionPane.NO_OPTION) {
								return false;
							} else break;
						}
					}
				}
			}
			return true;
		}

		/**
		 * Issues the selected orders that pass isValidCust_WO; rejected ones have already shown
		 * their message. The stop flag is cleared first, so an earlier stop does not halt this
		 * run.
		 */
		private void actionIssue() {
			workOrderIssuer.setIssueStopped(false);
			int[] selectedRows = table.getSelectedRows();
			ArrayList workOrdersToIssue = new ArrayList();
			for (int i = 0; i < selectedRows.length; i++) {
				WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				if (wo!= null && isValidCust_WO(wo)) {
					workOrdersToIssue.add(wo);
				}
			}
			if (workOrdersToIssue.size() <= 0) return;
			workOrderIssuer.issueAllWorkOrders(workOrdersToIssue);
		}

		@Override
		public void openComports() throws Exception {/*do nothing*/}

		/**
		 * Disposes the PO dialog and lets the issuer close its ports.
		 */
		@Override
		public void closeComports() {
			if (purchaseOrdersDialog != null){
				purchaseOrdersDialog.dispose();
			}
			workOrderIssuer.closeComports();
		}

		/**
		 * Disposes the issuer and every dialog this panel keeps before the superclass teardown.
		 */
		@Override
		public boolean actionDestroy(boolean poolJPO) {
			workOrderIssuer.actionDestroy();
			if (dlgChangeOrderPriority != null)
				dlgChangeOrderPriority.dispose();
			if (purchaseOrdersDialog != null)
				purchaseOrdersDialog.dispose();
			if (dlgOptimizedPickList != null)
				dlgOptimizedPickList.dispose();
			return super.actionDestroy(poolJPO);
		}

	    /**
	     * Installs renderers for column 1 (status colours), 28 (availability), 45 and 106 (pick
	     * list numbers) and 123 (deliver-from text), the row validator, and the mouse motion
	     * listener.
	     */
	    @Override
		protected void configureTable() {
	    	table.setCellRenderer(1, new MyColorCellRenderer());
	    	table.setCellRenderer(28, new AvailabilityColorCellRenderer());
	    	table.setCellRenderer(45, new MyPickListCellRenderer());
	    	table.setCellRenderer(106, new MyPickListCellRenderer());
	    	table.setCellRenderer(123, new DeliverFromCellRenderer());
	    	
	    	// Default renderer for Color cells that have no column-specific renderer.
	    	table.setDefaultRenderer(Color.class, new JABSTablePanel.MyColorCellRenderer());

			table.setIndexValidator(new LocalIndexValidator());
	    	
	    	// Registered for motion events; MyPickListCellRenderer compares the painted cell with
	    	// hoveredRow and hoveredColumn.
	    	MyMouseAdapter aMouseAda = new MyMouseAdapter();
	    	table.addMouseMotionListener(aMouseAda);
		}

		/**
		 * Replaces the Long deliver-from value with a caption: 0 to be determined, 1 direct order
		 * from supplier, 2 stock, 3 not applicable. Other values and null show an empty cell.
		 */
		public final class DeliverFromCellRenderer extends DefaultTableCellRenderer {
			private ABSResourceBundle res;
			public DeliverFromCellRenderer() {
				res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
			}
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				Color color = getForeground();
				String newVal = "";
				if (value != null){
					int deliverFrom = ((Long)value).intValue();
					switch (deliverFrom){
						case 0: newVal = res.getString("ToBeDetermined");
								break;
						case 1: newVal = res.getString("DirectOrderSupplier");
								break;
						case 2: newVal = res.getString("Stock");
								break;
						case 3: newVal = res.getString("NotApplicable");
								break;
					}
				}
	            Component comp = super.getTableCellRendererComponent(table, newVal, isSelected, hasFocus, row, col);
	            return comp;
			}
		}

		/**
		 * In model columns 45 (active) and 106 (history), shows the text multiple instead of a
		 * comma-separated list of pick list numbers, and the full list while the pointer is over
		 * the cell. 101,102 shows multiple unless hovered, and 101 shows as is. A comma at
		 * position 0 is not treated as a list.
		 */
		class MyPickListCellRenderer extends DefaultTableCellRenderer {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				// The row and column conversion needs a JABSTable; any other table raises a
				// RuntimeException.
				if (!(table instanceof JABSTable)) {
					throw new RuntimeException("Conversion cannot be done between type received and JABSTable");
				}				
				JABSTable absTable = (JABSTable) table;
				int column = absTable.convertColumnIndexToModel(col);		
				String newVal = (String) value;
				int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
				WorkOrder wo = (WorkOrder) ((ABSPOTableModel)getTableModel()).getObjectAt(modelRow);
				if (column == 45) {
					if (wo != null && wo.getActivePickListNumbers() != null && wo.getActivePickListNumbers().indexOf(",") > 0) {
						if (row == hoveredRow && col == hoveredColumn) {
							newVal = wo.getActivePickListNumbers();
						} else {
							newVal = res.getString("multiple");
						}
					}
				}
				if (column == 106) {
					if (wo != null && wo.getHistoryPickListNumbers() != null && wo.getHistoryPickListNumbers().indexOf(",") > 0) {
						if (row == hoveredRow && col == hoveredColumn) {
							newVal = wo.getHistoryPickListNumbers();
						} else {
							newVal = res.getString("multiple");
						}
					}
				}
					
		        Component comp = super.getTableCellRendererComponent(table, newVal, isSelected, hasFocus, row, col);
		        return comp;
			}
		}

	    /**
	     * Turns the integer status into its description in the current language, falling back to
	     * the factory description, and sets a colour: green completed, red new, gray cancelled,
	     * blue in progress, dark blue with priority, dark cyan picked. A value of 30, for example,
	     * matches the completed status code.
	     */
	    private class MyColorCellRenderer extends DefaultTableCellRenderer {
	    	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				
				if (!(table instanceof JABSTable)) {
					throw new RuntimeException("Conversion cannot be done between type received and JABSTable");
				}				
				
				JABSTable absTable = (JABSTable) table;
				
				Color color = getForeground();
				if (value != null) {
		    		int status = ((Integer)value).intValue();
		    		if (status == Integer.parseInt(statusCompleted.getCode())) {
		    			color = ABSStyleProperties.NEW_GREEN_COLOR;
		    			value = statusCompleted.getDescription(ABSSettings.getCurrentLanguage());
		    			if (value == null) value = statusCompleted.getFactoryDescription();
		    		}
		    		if (status == Integer.parseInt(statusNew.getCode())) {
		    			color = ABSStyleProperties.NEW_RED_COLOR;
		    			value = statusNew.getDescription(ABSSettings.getCurrentLanguage());
		    			if (value == null) value = statusNew.getFactoryDescription();
		    		}
		    		if (status == Integer.parseInt(statusCanceled.getCode())) {
		    			color = Color.gray;
		    			value = statusCanceled.getDescription(ABSSettings.getCurrentLanguage());
		    			if (value == null) value = statusCanceled.getFactoryDescription();
		    		}
		    		if (status == Integer.parseInt(statusInProgress.getCode())) {
		    			color = Color.blue;
		    			value = statusInProgress.getDescription(ABSSettings.getCurrentLanguage());
		    			if (value == null) value = statusInProgress.getFactoryDescription();
		    		}
		    		if (status == Integer.parseInt(statusInProgressWithPriority.getCode())) {
		    			color = Color.blue.darker().darker();
		    			value = statusInProgressWithPriority.getDescription(ABSSettings.getCurrentLanguage());
		    			if (value == null) value = statusInProgressWithPriority.getFactoryDescription();
		    		}
		    		if (status == Integer.parseInt(statusPicked.getCode())) {
		    			color = Color.cyan.darker();
		    			value = statusPicked.getDescription(ABSSettings.getCurrentLanguage());
		    			if (value == null) value = statusPicked.getFactoryDescription();
		    		}

		    		setForeground(color);
	    		}

	            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		        return comp;
			}
		}

		// Builds a Status from the DTO status code when the work order has none yet.
		private void setStatusWO(WorkOrder wo) {
			// Only the code is copied. Callers here test getStatus().getCode(), which then becomes
			// readable for rows that carry only a DTO status.
			if (wo != null && wo.getStatus() == null && wo.getDTOStatus() != null) {
				wo.setStatus(new Status());
				wo.getStatus().setCode(wo.getDTOStatus().getCode());
			}
		}

		/**
		 * True when no selected order has been exported and every one is in status 10, 20 or 25;
		 * an empty selection returns true.
		 */
		private boolean areRowsSelectedForExportToAxapta(){
			int[] selectedRows = table.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				setStatusWO(wo);
				if (wo != null && (wo.isExported() || !(wo.getStatus().getCode().equalsIgnoreCase("10") || wo.getStatus().getCode().equalsIgnoreCase("20") || wo.getStatus().getCode().equalsIgnoreCase("25")))){
					return false;
				}
			}
			return true;
		}

		/**
		 * With the apparel interface and work order picking, one ordered row opens its purchase
		 * orders. Otherwise, after isValidGeneratePO, a thread generates POs for the selection,
		 * sending an empty list when availabilityCalculation is non-zero. Without those settings,
		 * it shows the purchase orders of the lead selected row.
		 */
		protected void actionShowGeneratePO() {
			boolean showPO = false;
			try{
				if (useApparelInterface == true && useWorkOrderPicking == true){
					if (table.getSelectedRows().length ==1 && ((WorkOrder)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()))).isOrdered())
					{
						showPO = true;
					}
					else
					if (isValidGeneratePO() == false) {
						return;
					} else 	{
						int[] selectedRows = table.getSelectedRows();
						selected = new ArrayList();
						ArrayList workorders = new ArrayList();
						if (availabilityCalculation == 0) {
							for (int i = 0; i < selectedRows.length; i++) {
								WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
								workorders.add(wo);
								selected.add(Long.valueOf(wo.getID()));
							}
						}
						new GeneratePOThread(workorders, callingDlg).start();
					}
				}
				else {
					showPO = true;
				}
				
				if (showPO)
				{
					if(purchaseOrdersDialog != null)
						purchaseOrdersDialog.dispose();
					WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
					purchaseOrdersDialog = new PurchaseOrdersPerWorkOrderDialog(getParentFrame(), wo); 
					purchaseOrdersDialog.setVisible(true);
				}
			} catch (RemoteException e){
				ExceptionHandler.handleWithDialog(e, res.getString("msgErrorGeneratingPO"));
			}
		}

		/**
		 * Starts availability determination in the background. The selected orders are sent only
		 * when availabilityCalculation is 0; otherwise an empty list goes to the server.
		 */
		protected void actionDetAvailability() {
			try {
				int[] selectedRows = table.getSelectedRows();
				selected = new ArrayList();
				ArrayList workorders = new ArrayList();
				if (availabilityCalculation == 0) {
					for (int i = 0; i < selectedRows.length; i++) {
						WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
						workorders.add(wo);
						selected.add(Long.valueOf(wo.getID()));
					}
				}
				new DetermineAvailabilityThread(workorders).start();
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
			}
		}

		/**
		 * Uses the same progress and callback setup as the export thread. When the dialog reports
		 * completion, the grid is refreshed and the orders sent are selected again.
		 */
		private class DetermineAvailabilityThread extends Thread implements
				ABSProcessListener {
			JGenerationProgress progressDlg;
			ArrayList workorders;

			DetermineAvailabilityThread(ArrayList workorders)
					throws RemoteException {
				this.setDaemon(true);
				this.workorders = workorders;
				progressDlg = new JGenerationProgress(res
						.getString("titleDetermineAvailability"), false,
						true, true);
				progressDlg.setSize(600, 300);
				progressDlg.setVisible(true);
				progressDlg.addABSProcessListener(this);
				CallbackObject callbackObj = new CallbackObject(this.hashCode()
						+ "");
				progressDlg.setCallbackObject(callbackObj);
				CallbackThread callbackThread = new CallbackThread(progressDlg,
						callbackObj);
				callbackThread.start();
			}

			public void run() {
				try {
					ProxyAppServer.getInstance()
							.getGarmentMgr()
							.determineAvailability(
									progressDlg.getCallbackObject(), workorders, "WorkOrderStatusControl");
				} catch (Exception ex) {
					progressDlg.dispose();
					ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
				}
			}

			public void processFinished() {
				actionRefreshGrid();
		    	refreshAll();
				
			}

			public void processStarted() {/*do nothing*/}
		}

		/**
		 * Reselects the orders stored in selected, falling back to the previously selected row. A
		 * selection at row 0, or no selection, gives sav 0, so with nothing to reselect row 0 is
		 * selected.
		 */
		public void refreshAll()
		{
        	int sav = 0;
        	if (table.getSelectedRow() > 0) // gets the previous selection line before refresh
				sav = table.getSelectedRow();

        	linesToRefresh = 0;
        	refreshAll = false;
        	reselectWorkOrders();
        	if(table != null && (selected == null || selected.size() == 0))
        	table.setRowSelectionInterval(sav, sav);	
        	if (table.getSelectedRow() < 0)
				table.setRowSelectionInterval(sav, sav);
			saveRowSelected = sav;
        	refreshButtons();
		}

		/**
		 * Drops row 0 from the selection, selects again every row whose work order ID is in
		 * selected, and clears selected. The IDs are stored as Long, so contains matches the boxed
		 * getID value.
		 */
		public void reselectWorkOrders(){
			
			table.removeRowSelectionInterval(0, 0);
			if(selected != null && !selected.isEmpty()){
				int rows = tableModel.getRowCount();
				for (int i = 0; i<rows;i++){
					WorkOrder wo = (WorkOrder) tableModel.getObjectAt(i);
					if(selected.contains(wo.getID())){
						table.addRowSelectionInterval(table.convertModelRowToViewRow(i), table.convertModelRowToViewRow(i));
					}
				}
			}
			selected = null;
			table.repaint();
		}

		/**
		 * Returns false as soon as one selected order is completed or cancelled, has origin 9 with
		 * sub type 1, or is a blocked origin 6 order. Otherwise it returns true, also for an empty
		 * selection.
		 */
		private boolean areRowsSelectedForIssue() {
			int[] selectedRows = table.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++) {
				WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table
						.convertViewRowToModelRow(selectedRows[i]));
				setStatusWO(wo);
				if (wo != null && (wo.getStatus().getCode()
						.equalsIgnoreCase("30")
						|| wo.getStatus().getCode().equalsIgnoreCase("40")
						|| wo.getOrigin() == 9
						&& wo.getSubType() == 1
						|| (wo.getOrigin() == 6 && wo
								.isBlocked()))) {
					return false;
				}
			}
			return true;
		}


    /**
     * Choice dialog shown before the garment pick list. OK prints it; the added button exports the
     * selection and then closes the dialog through its cancel button.
     */
    class J3ButtonDialog extends ABSSelectionDialog {
        
        private JABSButton btnExportLeanlift;
        
        public J3ButtonDialog(Frame f) {
            super(f);
        }
        
        public boolean actionOk() {
            actionGarmentPickList();
            return true;
        }
        
        public void initializeMainPanel() throws Exception {
            ABSResourceBundle res1 = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
            
            mainPanel = new ABSGridBagPanel();
            
            setTitle(res1.getString("titleGarmentPicklist"));
            
            btnOk.setText(res1.getString("btnPrint"));
            
            btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
            btnOk.setToolTipText(res1.getString("btnPrint"));
            
            btnExportLeanlift = new JABSButton(false);
            // The condition reduces to hasKARDEXSHUTTLE with setting 0, whatever hasLeanliftModule
            // holds; every other case gets the other caption.
            if ((hasKARDEXSHUTTLE && hasLeanliftModule && exportToIssueFromWO2Kardex == 0)||( hasKARDEXSHUTTLE && ! hasLeanliftModule && exportToIssueFromWO2Kardex == 0)){
                btnExportLeanlift.setText(res1.getString("btnExportKardexshuttle"));
            }else{
                btnExportLeanlift.setText(res1.getString("txtExportLeanlift"));
            }
            btnExportLeanlift.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));

            getButtonPanel().add(btnExportLeanlift, 0);
            btnExportLeanlift.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exportLeanlift();
                    btnCancel.doClick();
                }
            });
            
        }
        
    }

    /**
     * Sends the selected work order IDs to the server export and reports the result: 11 file
     * appended, 10 file created, 1 invalid export directory, 2 file not found, 3 and 4 a generic
     * error. Other values show nothing.
     */
    private void exportLeanlift() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }
        
        try {
            int[] selRows = table.getSelectedRows();
            long[] selIDs = new long[selRows.length];
            
            for (int i=0; i<table.getSelectedRowCount(); i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selRows[i]));
                selIDs[i] = wo.getID();
            }
            
            byte result = ProxyAppServer.getInstance().getGarmentMgr().exportGarmentPickList(selIDs, hasKARDEXSHUTTLE);
            
            if (result == 11) {
                JOptionPane.showMessageDialog(getParent(), res.getString("exportFileAppended"), res.getString("txtInformation"), JOptionPane.INFORMATION_MESSAGE);
            } else if (result == 10) {
                JOptionPane.showMessageDialog(getParent(), res.getString("exportFileCreated"), res.getString("txtInformation"), JOptionPane.INFORMATION_MESSAGE);
            } else if (result == 1) {
                JOptionPane.showMessageDialog(getParent(), res.getString("expDirNotValid"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 2) {
                JOptionPane.showMessageDialog(getParent(), res.getString("expFileNotFound"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 3) {
                JOptionPane.showMessageDialog(getParent(), res.getString("msgError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 4) {
                JOptionPane.showMessageDialog(getParent(), res.getString("msgError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            }
        } catch(Exception e) { ExceptionHandler.handleWithDialog(e, res.getString("msgError")); }
    }

    /**
     * Sets the row background to red when compareSQLDates(currentDate, the wearer's inactive date)
     * is zero or more. Otherwise it applies alternating stripes, even rows using
     * ABSTable.alternateBackground, but only when the current background is white or the stripe
     * colour. The text is black.
     */
    protected class MyColorCellRenderer3 extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            if (!(table instanceof JABSTable)) {
                throw new RuntimeException("Conversion cannot be done between type received and JABSTable");
            }

            JABSTable absTable = (JABSTable) table;
            
            Color color = getBackground();
            
            if(value != null){

                WorkOrder wo = (WorkOrder)tableModel.getObjectAt(absTable.convertViewRowToModelRow(row));
                
                java.util.Date wearerDateInActive = null;
                if(wo.getDTOWearerEmployment()!= null && wo.getDTOWearerEmployment().getDTOWearer()!=null){
                    wearerDateInActive = wo.getDTOWearerEmployment().getDTOWearer().getDateInactive();
                }
                
                if(wearerDateInActive!= null && ABSUtil.compareSQLDates(currentDate, wearerDateInActive)>=0){
                    color = ABSStyleProperties.NEW_RED_COLOR;
                }else { 
                    if(color.equals(Color.white) || color.equals(UIManager.getColor("ABSTable.alternateBackground"))){
                        if (row % 2 == 0) {
                            color = UIManager.getColor("ABSTable.alternateBackground");
                        } else {
                            color = Color.white;
                        }
                    }
                }

            }
            
            setForeground(Color.black);
            setBackground(color);
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
    }

    /**
     * Adds (1) or removes (0) the selected orders from the picking pool on the server, then
     * reloads; an empty selection does nothing.
     */
    public void actionUpdateWOPickingPool(int added) {
        try {
            ArrayList woList = new ArrayList();
            int[] selectedRows = table.getSelectedRows();
            for(int i=0; i<selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                woList.add(wo);
            }
            if(woList.size() == 0) return;
            
            ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrdersPickingPool(woList, added);
            actionRefreshGrid();
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }

    /**
     * Replaces the selection with the server's list of orders and their pick lists, and asks about
     * orders that do not allow recalculation. Under advanced purchasing it removes the orders the
     * server marks invalid, if the user agrees. It then starts the recalculation thread.
     */
    public void actionRecalculate() {
        try {
            ArrayList woList = new ArrayList();
            int[] selectedRows = table.getSelectedRows();
            for(int i=0; i<selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                woList.add(wo);
            }
            if(woList.size() == 0) return;
            
            woList = ProxyAppServer.getInstance().getGarmentMgr().getPickListsForWorkOrders(woList);
            
            String woListNotPossibleRecalculate = "";
            woListNotPossibleRecalculate = buildString(woList, woListNotPossibleRecalculate, true);
            
            if(!woListNotPossibleRecalculate.equals("")) {
                
                int option = JOptionPane.showConfirmDialog(this, 
                        res.getString("msgRecalculateReservations1") + " " + woListNotPossibleRecalculate +  " " + res.getString("msgRecalculateReservations2"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                
                // Only No stops; closing the dialog continues.
                if (option == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            
            ArrayList<WorkOrder> invalidwolist =  getInvalidWOList(woList);
            if (invalidwolist != null && !invalidwolist.isEmpty()){
                String invalidWoListStr = buildString(invalidwolist, "", false);

                int opt = JOptionPane.showConfirmDialog(this,
                        res.getString("msgRecalcReservationCannotBeDone") + " " + invalidWoListStr +  " " + res.getString("msgRecalcReservationCannotBeDone2"), res.getString("msgError"), JOptionPane.YES_NO_OPTION);
                
                if (opt == JOptionPane.NO_OPTION) {
                    return;
                }else{
                    woList.removeAll(invalidwolist);
                }
            }
            
            new RecalculateThread(woList).start();
            
            
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }

    /**
     * Appends work order numbers separated by commas. With checkforRecalc, only orders whose
     * recalculate flag is off are listed: orders 100 (on), 101 and 102 (off) give 101, 102.
     */
    private String buildString(ArrayList woList, String str, boolean checkforRecalc) {
        StringBuilder result = new StringBuilder(str);
        for (int i=0; i<woList.size(); i++) {
            WorkOrder wo = (WorkOrder)woList.get(i);

            if (checkforRecalc && !wo.isRecalculateReservations() || !checkforRecalc) {
                if (result.length()>0) {
                    ABSUtil.concatenateStringsToStringBuilder(result, new String[] {", "});
                }
                ABSUtil.concatenateStringsToStringBuilder(result, new String[] {String.valueOf(wo.getWorkOrderNumber())});
            }
        }
        return result.toString();
    }

    /**
     * Returns null unless advanced purchasing is active and the list has entries; a server failure
     * is reported and also gives null.
     */
    private ArrayList<WorkOrder> getInvalidWOList(ArrayList<WorkOrder> woList) {
        if (woList != null && !woList.isEmpty() && hasAdvancedPurchasing) {
            try{
               return ProxyAppServer.getInstance().getGarmentMgr().getInvalidWoForRecalculation(woList);
            }catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return null;
    }

   @Override
    public boolean isColumnSuposeToShow(int column) {
         return tableModel.isColumnSuposeToShow(column);
    }

    /**
     * Opens the priority dialog for the selected orders and reloads the grid. Every row with one
     * of those IDs is then selected again, the first replacing the selection and later ones
     * toggled into it.
     */
    private void actionToPriorityWorkOrder() {

        if(dlgChangeOrderPriority != null) {
            dlgChangeOrderPriority.dispose();
        }

        int[] selectedRows = table.getSelectedRows();
        long[] objectIds = new long[selectedRows.length];
        for(int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            objectIds[i] = wo.getID();
        }

        dlgChangeOrderPriority = new SetOrderPriorityDialog(getParentFrame(), true, OrderPriority.OrderType.WORKORDER, objectIds, true);
        actionRefreshGrid();
       
        // Selection is restored through changeSelection, keeping the previously selected column:
        // toggle false clears and selects the first match, toggle true adds later matches.
        int column = table.getSelectedColumn();
        boolean first = true;
        for(int i = 0; i < getTableModel().getRowCount(); i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(i));
                if(found(objectIds, wo.getID())) {
                     table.changeSelection(i, column, ! first, false);
                     first = false;
                }    
        }
        refreshButtons();
    }

    /**
     * Linear search that returns at the first match.
     */
    private boolean found(long[] objectIds, long woId) {
        boolean f = false;
        for(int i = 0; i < objectIds.length; i++) {
            if(woId == objectIds[i]) {
                return true;
            }
        }
        return f;
    }

    /**
     * True when the row's kind matches the open dialog's kind: a sales-order row (trade module,
     * origin 6 or 7, tab 2 or 3) with openSalesOrder true, or any other row with it false.
     */
    private boolean checkSalesOrderWorkOrder(WorkOrder wo) {
        
        int woStatusControlTabNo = ((WorkOrderStatusControlTableModel)getTableModel()).getTabNo();
        
        boolean ok = false;
        
        boolean checkOpenDialog = hasTrade() && wo != null && (wo.getOrigin() == 6||wo.getOrigin() == 7) && (woStatusControlTabNo == 2 || woStatusControlTabNo == 3);

        ok = (checkOpenDialog && openSalesOrder) || ((!openSalesOrder) && (!checkOpenDialog));
        
        return ok;
    }

    /*
     * With the restricted access rights and retrieve option set, only work orders whose
     * processing stock room is managed by the current business unit are accepted.
     */
    private boolean acceptWO(WorkOrder wo) {
        // A null wo passes only when one of the first two tests already succeeds; otherwise its
        // stock room is read.
        return workOrderAccessRights != 2 || retrieveDataOption != 2 || wo.getProcessingStockRoom() == null
            || wo.getProcessingStockRoom().getManagedByBU() == null || wo.getProcessingStockRoom().getManagedByBU().getID() == ABSSettings.getCurrentBusinessUnit().getID();
    }

    /**
     * A subclass may override this to offer the container sticker button on the BDE database; here
     * it gives false.
     */
    protected boolean isPrintContainerStickerAvailable(){
        return Boolean.FALSE;
    }

    /**
     * Background reservation recalculation, set up like the other progress threads; its callback
     * object is named progressDlg plus the hash code. When it finishes, the grid is reloaded and
     * the orders in selected are reselected.
     */
    private class RecalculateThread extends Thread implements ABSProcessListener {
        
        JGenerationProgress progressDlg;
        
        ArrayList woList;
        
        RecalculateThread(ArrayList woList) throws RemoteException {
            setDaemon(true);
            
            this.woList = woList;
            
            // create progress dialog
            this.progressDlg = new JGenerationProgress(res.getString("titleRecalculateWOR"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            
            // create callback object and callback thread
            CallbackObject callbackObj = new CallbackObject("progressDlg" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
    
    
        public void run() {
            try{
                ProxyAppServer.getInstance().getGarmentMgr().recalculateReservations(progressDlg.getCallbackObject(), woList, false, "WorkOrderStatusControl");
            } catch(Exception ex) {
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            }
        }
        
        public void processFinished() {
            actionRefreshGrid();
            refreshAll();
        }
        
        public void processStarted() {}

    }

    /**
     * Background PO generation. run shows a wait cursor, calls the server and refreshes the grid
     * itself, and errors are only logged. The progress listener methods do nothing.
     */
    private class GeneratePOThread extends Thread implements ABSProcessListener {
        
        ArrayList workOrders;
        String callingDlg;
        JGenerationProgress progressDlg;
        
        GeneratePOThread(ArrayList workOrders, String callingDlg) throws RemoteException {
            setDaemon(true);
            
            this.workOrders = workOrders;
            this.callingDlg = callingDlg;
            
            // create progress dialog
            this.progressDlg = new JGenerationProgress(res.getString("titleGeneratePO"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            
            // create callback object and callback thread
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        public void run() {
            try {
                table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ProxyAppServer.getInstance().getGarmentMgr().generatePOForPickedOrders(progressDlg.getCallbackObject(), workOrders, callingDlg);
                actionRefreshGrid();
            } catch(Exception e) {
                ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrorGeneratingPO"));
            } finally {
                table.setCursor(Cursor.getDefaultCursor());
            }
        }
        
        public void processFinished() {}
        
        public void processStarted() {}
        
    }

    /**
     * Applies the same unique pick list rule as actionGarmentPickList, except that driver-sales
     * orders of origin 6 never qualify. On tab 2, an origin 6 order that is not driver sales, with
     * a stock room registering sales note picking and deliverFrom 2, gives true; a null stock room
     * gives false.
     */
    private boolean eligibleForPickList(WorkOrder wo, int tabNo) {
        
        int origin = wo.getOrigin();
        StockRoom stockRoom = wo.getProcessingStockRoom();
        
        boolean tab1or2UniqueRep = tabNo == 2 || tabNo == 3;
        boolean tab3UniqueRep = tabNo == 4;
        boolean tab4UniqueRep = tabNo == 5;
        
        if (stockRoom == null) {
            tab1or2UniqueRep = tab3UniqueRep = tab4UniqueRep = false;
        } else {
            tab1or2UniqueRep &= stockRoom.isRegisterPickingForWorkorder() && (origin == 1 || origin == 3 || origin == 4)
                || (origin == 6 && !wo.isDriverSales()) && stockRoom.isRegisterPickingForSalesNote();
            tab3UniqueRep &= stockRoom.isRegisterPickingForGeneralPool() || stockRoom.isRegisterPickingForCustomerPool();
            tab4UniqueRep &= stockRoom.isRegisterPickingForStockDeliver();
        }
        
        boolean uniquePickList = (tab1or2UniqueRep || tab3UniqueRep || tab4UniqueRep) && wo.getDeliverFrom() == 2L;
        
        return uniquePickList;
    }

    public int getTableType() {
        return tableType;
    }

}
