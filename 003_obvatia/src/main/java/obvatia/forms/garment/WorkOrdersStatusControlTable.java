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

public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener,
		IWorkOrderIssuerParentTable
{
	transient ABSResourceBundle res;
	
	transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	
	String callingDlg = "WorkOrderStatusControl";
	
	JABSButton btnMarkAll;
	
	JABSButton btnUnMarkAll;
	
	JABSButton btnExportToAxapta;
	
	JABSButton btnPickOrder;
	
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
	
	public static final int RECALC_RESERVATIONS_ALLOWED_NO = 0;
	
	public static final int RECALC_RESERVATIONS_ALLOWED_YES = 1;
	
	private Status statusCompleted;
	
	private Status statusNew;
	
	private Status statusCanceled;
	
	private Status statusInProgress;
	
	private Status statusInProgressWithPriority;
	
	private Status statusPicked;
	
	private boolean useApparelInterface;
	
	private PurchaseOrdersPerWorkOrderDialog purchaseOrdersDialog;
	
	private boolean isPrinterDefinedPerWorkStation;
	
	ArrayList selected;
	
	boolean refreshAll = false;
	
	int linesToRefresh = 0;
	
	// True when a ERP work order is used with AXAPTA interface
	public boolean useAxaptaWorkOrder;
	
	// True when a pick order may be printed from WO Status Control
	public boolean hasPrintPickOrder;
	
	public boolean hasPOSPLIT;
	
	public JABSOptionsComboBox cmbDateSelection;
	
	public JLabel lblDateSelection;
	
	public JLabel lblDateFrom;
	
	public JABSDateField txtDateFrom;
	
	public JABSDateField txtDateTo;
	
	private boolean custTable;
	
	private boolean poolTable;
	
	public JABSCustomerSearchField srfCustomer;
	
	public JLabel lblTo;
	
	public JLabel lblCustomer;
	
	SelectionCriteria saveSelectionCriteria;
	
	int updateWOPrinted;
	
	private boolean bstatusNew;
	
	private boolean bstatusInProgress;
	
	private boolean bstatusInProgressWithPriority;
	
	private boolean bstatusCompleted;
	
	private boolean bstatusCancelled;
	
	// Members to hold current WO selection criteria
	private PlantDepartment pld;
	
	private StockRoom sr;
	
	private Date dateFrom;
	
	private Date dateTo;
	
	private int dateSelection;
	
	private Customer customer;
	
	private int saveRowSelected = 0;
	
	// Module LEANLIFT
	private boolean hasLeanliftModule = false;
	
	protected boolean hasKARDEXSHUTTLE = false;
	
	private int exportToIssueFromWO2Kardex;
	
	public java.sql.Date currentDate;
	
	boolean stockDelTable;
	
	private boolean useWorkOrderPicking;
	
	private int recalcReservationsAllowed;
	
	private boolean registerPickingFromStock = false;// true when the material are register as picked/received from stock
	
	private int workOrderPrintViaWOSC;
	
	private int workOrderAccessRights = -1;
	
	private int availabilityCalculation;
	
	public JLabel lblRanking;
	
	public JABSRedisplayField txtRanking;
	
	private byte retrieveDataOption = 0; // 0=default as ever defined (linked to cmbDateSelection)
	 
	private byte lastRetrieveDataOption = 0; 
	
	private boolean isAMM = false;
	
	private boolean isLST = false;
	
	private boolean isBDE = false;
	
	private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, this);
	
	private SetOrderPriorityDialog dlgChangeOrderPriority = null;
	
	private boolean authUserToChangePriority;
	
	private String dialogNameForReport;
	
	private boolean hasTrade;
	
	private boolean hasTradeRead;
	
	private boolean openSalesOrder = false;
	
	private boolean hasAdvancedPicking = false;
	
	private boolean hasAdvancedPurchasing = false;
	
	JABSButton btnOptimizedPickList;
	
	private OptimizedPickListDialog dlgOptimizedPickList = null;
	
	private int useStockRoomLocationArea;
	
	JABSButton btnAddToPickingPool;
	
	JABSButton btnDelFromPickingPool;
	
	boolean hasINTERNALCALC = false;
	
	String paramShowArea = "False";
	
	// Work Order linked to PO     
	private JABSNumberTextField woPO;
	
	private JLabel lblWoPO;
	
	private long linkedToPO = -1; // holder for the PO for linked Work Orders 
	 
	private int settingPrintOneStepPickListAndWo;
	
	private boolean stockReplenishmentTable;
	
	private int tableType;
	
	private boolean dialogWODefined = false;
	
	public WorkOrdersStatusControlTable(JABSPresentationObject parentDataEntryForm)
	{
		this(parentDataEntryForm, false, false, "");
	}
	
	public WorkOrdersStatusControlTable(JABSPresentationObject parentDataEntryForm, boolean custTable,
			boolean stockDelTable, String title)
	{
		// The super constructor builds the table and model. The table and tableModel fields used
		// below are only valid after this call.
		super(true, 115, false, true, false, true);
		
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		
		setParentPresentationObject(parentDataEntryForm);
		
		// boolean parameter to choose between "Customer-owned Garment" and "Garmemts In Pool" tables
		this.custTable = custTable;
		
		this.stockDelTable = stockDelTable;
		
		// This sets the same access level again, the one read back from the first setAccessLevel
		// call.
		setAccessLevel(getAccessLevel());
		
		setTitle(title);
		
		// Multiple selection is needed because the mark and unmark actions and the issuing actions
		// work on several work orders at once.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		
		// F5 works anywhere in the focused window, not only when the grid itself has focus, and
		// fires on key release because of the true flag.
		table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true), "refreshGrid");
		table.getActionMap().put("refreshGrid", new AbstractAction("refreshGrid")
		{
			public void actionPerformed(ActionEvent evt)
			{
				actionRefreshGrid();
			}
		});
		
		updateWOPrinted = 0;
		
		try
		{
			// Each status is looked up once by its "WO" code here. All of these share one try
			// block, so if an earlier lookup fails, the later ones and the module flags stay null,
			// false or 0.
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
			
			// The saved criteria and row are cleared so the first populate does not restore a
			// stale selection.
			saveSelectionCriteria = null;
			saveRowSelected = 0;
			
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		try
		{
			// Read separately, so a failure or a missing setting only forces this flag to false
			// and leaves the values above untouched.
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
			// Each customer check has its own try block, so one failed database code lookup does
			// not affect the others; on failure the flag stays false.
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
			// The location area setting falls back to 0 when it cannot be read.
			useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
		}
		catch (Exception e)
		{
			useStockRoomLocationArea = 0;
			ExceptionHandler.handle(e);
		}
		
		setOneFaddingLabel();
		
		// currentDate is taken once, when the table is built, and is not refreshed later, so it
		// can fall behind in a session that stays open past midnight.
		currentDate = new java.sql.Date(Calendar.getInstance().getTime().getTime());
		
		((WorkOrderStatusControlTableModel) tableModel).setParent(this);
		
		// Each time the grid gains focus, the parent form repopulates the data for this table's
		// type and the grid is sorted again. This only works if the parent is a
		// JWorkOrderStatusControl, otherwise the cast throws.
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
			dialogWODefined = ProxyAppServer.getInstance().getApplicationAccessMgr()
				.isDialogDefinedForUserGroup("WorkOrderApproval");
		}
		catch (Exception e)
		{
			// Here a failure is only logged, and dialogWODefined stays false.
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}
	
	public void setTableType(int tableType)
	{
		this.tableType = tableType;
	}
	
	protected void createHeaderPanel()
	{
		// The header is rebuilt from scratch on each call, so the public combo, label and date
		// fields point to new components afterwards.
		headerPanel = null;
		// The resource bundle is loaded here on first use. The res field has no initializer, and
		// this method can run before the constructor body.
		if (res == null)
		{
			res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
		}
		
		lblDateSelection = new JLabel(res.getString("lblDateSelection"));
		cmbDateSelection = new SelectDateRBBtnGroup().createComboBox();
		// Start on option 1 ("All") so the date fields match their disabled state set below.
		// DateSelectionListener is added after this call, so setRB is not run for the initial
		// choice.
		cmbDateSelection.setSelectedOption(1);
		cmbDateSelection.addActionListener(new DateSelectionListener());
		cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblDateFrom = new JLabel(res.getString("lblFrom"));
		
		txtDateFrom = new JABSDateField();
		// Disabled to match the initial "All" option; setRB enables it once another option is
		// chosen.
		txtDateFrom.setEnabled(false);
		
		txtDateTo = new JABSDateField();
		txtDateTo.setEnabled(false);
		
		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));

		woPO = new JABSNumberTextField(16);
		woPO.setSize(10, 3);
		woPO.setEnabled(true);
		woPO.setEditable(true);
		// Pressing Enter in the PO field reloads the grid at once, using criteria read from the
		// database instead of the saved ones.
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
		
		SelectDateRBBtnGroup()
		{
			this(false);
		}
		
		SelectDateRBBtnGroup(boolean fromWorkOrderApproval)
		{
			boolean hasExtendedCustomerService = false;
			try
			{
				// If the module lookup fails, the error is only logged and the internal shipping
				// date option is left out, so the combo still builds with 4 or 5 options.
				hasExtendedCustomerService = ProxyAppServer.getInstance().hasModule(
						ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
			}
			catch (Exception e)
			{
				ExceptionHandler.handleWithLogOnly(e, "Error reading module EXTENDEDCUSTOMERSERVICE");
			}
			int numberOfOptions = 4;
			if (!fromWorkOrderApproval)
			{
				// This extra slot is for the expected delivery date option (value 6), added only
				// outside work order approval.
				numberOfOptions++; 
				if (hasExtendedCustomerService)
					numberOfOptions++;
			}
			// Size the arrays before filling them: 4 base options, plus 1 outside work order
			// approval, plus 1 more when EXTENDEDCUSTOMERSERVICE is present (4, 5 or 6). The fill
			// below must add exactly as many entries, or the arrays overflow or end with an empty
			// slot.
			optionValues = new int[numberOfOptions];
			optionText = new String[numberOfOptions];
			int i = 0;
			// Option values are fixed codes, not array indexes. When option 5 is left out, value 6
			// sits at index 4, so callers must compare option values, never positions.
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
	
	private void setRB()
	{
		// Option 1 is "All", which needs no date range, so the date fields are enabled for every
		// option but 1.
		txtDateFrom.setEnabled(cmbDateSelection.getSelectedOption() == 1 ? false : true);
		// The customer table leaves the "to" date as it is; only the "from" date follows the
		// combo.
		if (!custTable)
		{
			txtDateTo.setEnabled(cmbDateSelection.getSelectedOption() == 1 ? false : true);
		}
	}
	
	public void actionsAfterShowColumns()
	{
		// After the columns change, the grid is reloaded with the criteria currently in use, not
		// with criteria read from the database.
		populate(getCurrentSelectionCriteria());
	}
	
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
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The tab number tells the dialog which status control tab opened it, so this method needs
		// the model to be a WorkOrderStatusControlTableModel.
		int woStatusControlTabNo = ((WorkOrderStatusControlTableModel) getTableModel()).getTabNo();
		return new WOSCWorkOrderDialog(getAccessLevel(), tableModel, 1, woStatusControlTabNo);
	}
}
