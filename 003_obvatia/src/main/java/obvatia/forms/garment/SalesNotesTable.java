/*
 * Shows a grid of work orders that the garment manager loads under the current selection criteria,
 * and runs actions on the selected rows: cancel, print sales notes, invoice, issue, return credit,
 * change priority and determine availability. Each selection change runs refreshButtons, which
 * stores the selected DTOs in selectedDTOs and enables each button from the rows' status codes,
 * origins, business units and the user's access level; the actions then read selectedDTOs or the
 * table selection. Opening a row builds a WorkOrderDialog whose presentation object depends on the
 * TRADE module, and a successful save repopulates the grid. Invoicing and availability run on
 * their own threads behind progress dialogs fed by callback threads, and repopulate or reselect
 * rows when done. Issue and return-credit forms sit in non-modal dialogs, created on first use,
 * that disable the grid while shown and reload the row status when hidden.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.billing.PrintInvoiceReportNew;
import obvatia.forms.scan.IssueSalesItemsForm;
import obvatia.forms.scan.JIssueGarments;
import obvatia.forms.scan.ReturnCreditItemsForm;
import obvatia.models.garment.SalesNotesTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSMenuBar;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is its own list-selection listener and process listener. The constructor copies the
 * access level from the parent presentation object. setSelectionCriteria must be called before
 * populate can return any rows.
 */
public class SalesNotesTable extends JABSTablePanel implements ListSelectionListener, ABSProcessListener{
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Tab numbers that getTabNumber passes to JSalesOrder when TRADE is present; the one-argument
	 * constructor uses TAB_ALL.
	 */
	public static final int TAB_CUSTOMER = 1;
	public static final int TAB_ALL = 2;
	
	/**
	 * These bundles are transient, so they are null after deserialization.
	 * getButtonsToolBarSpecial assigns res again before building its buttons, and refreshButtons
	 * reloads resButtons when it is null.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");
	transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
	transient ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
		
	/**
	 * refreshButtons replaces this with a new list on every call instead of clearing it, so a list
	 * already handed to MyInvoiceThread does not change when the selection changes later. Read by
	 * enableInvoiceBtn, invoiceSelectedNotes and openDialogFromExistingRow.
	 */
	ArrayList<DTOWorkOrderSalesNotesTable> selectedDTOs = null;
		
	JABSButton btnCancel;
	JABSButton btnSalesNotes;
	JABSButton btnInvoice;
	
	JABSButton btnIssue;
	JABSButton btnReturnCredit;
	JABSButton btnDetermineAvailability;
	private JButton btnToPriority;
	
	private SelectionCriteria currentSelectionCriteria;

	private JDialog salesIssueDialog;
	private IssueSalesItemsForm salesIssueForm;
	/**
	 * issueType values for IssueCreditDialog: each one selects which outer form field the dialog
	 * constructor fills and whose COM ports the dialog opens and closes.
	 */
	private final static int ISSUE_SALES_DIALOG = 1;
	private final static int RETURN_CREDIT_DIALOG = 2;
	/**
	 * Set to this panel in the constructor and attached to the invoice progress dialog; this
	 * panel's processStarted and processFinished do nothing.
	 */
	private transient ABSProcessListener processListener;
	
	private JDialog returnCreditDialog;
	private ReturnCreditItemsForm returnCreditForm;
	
	private boolean hasFakt;
	private boolean hasRas;
	private boolean hasStockRoomManagement;
	private boolean hasStockRoomManagementRead;
	
	/**
	 * Holds the AVAILABILITYCALCULATION setting. At 0, actionDetermineAvailability sends the
	 * selected orders. Any other value sends an empty list and lets refreshButtons enable the
	 * button with nothing selected.
	 */
	private int availabilityCalculation;		
	/**
	 * IDs sent by the last availability run, kept so reselectWorkOrders can select the same orders
	 * after the grid is refreshed.
	 */
	private ArrayList<Long> selectedIds;
	/**
	 * Cached TRADE flag. hasTradeRead marks that hasTrade() has done the lookup. salesAction
	 * rewrites hasTrade on every print without touching hasTradeRead.
	 */
	private boolean hasTrade;
	private boolean hasTradeRead;
	/**
	 * Loaded as WO status 40; actionCancelled copies its code into each DTO it cancels.
	 */
	private Status statusCanceled;
	/**
	 * Every status of type WO, used by MyColorCellRenderer to turn a status code into a
	 * description.
	 */
	private ArrayList<Status> woStatuses;
	/**
	 * View row remembered before the issue, credit or edit dialogs open. populate and the issue
	 * dialog select it again only when it is above 0; openDialog in mode 1 sets it to -1.
	 */
	private int lastSelectedRowNumber;
	
	protected AbstractAction actionUserInstruction = null;
	protected  JABSUserInstructionButton btnUserInstruction;
	int decimals;
	private String formName;
	private JABSButton splitBtn;

	/**
	 * Holds the SALESNOTERESERVATION setting. At 1, refreshButtons disables sales note printing
	 * when a selected non-driver-sales order has statusWaitApprove's code.
	 */
	int salesNoteReservationSetting;

	/**
	 * WO status 05, compared by code in refreshButtons.
	 */
	Status statusWaitApprove;

	private SetOrderPriorityDialog dlgChangeOrderPriority;
	/**
	 * Read from the user profile; refreshButtons enables the priority button only when this is
	 * true.
	 */
	private boolean authUserToChangePriority;
	private int tabNumber;
	
	public SalesNotesTable(JABSPresentationObject parentDataEntryForm){
		this(parentDataEntryForm, TAB_ALL);		
	}

	public SalesNotesTable(JABSPresentationObject parentDataEntryForm, int tabNumber) {
		this(parentDataEntryForm, 115, tabNumber);
	}
	/**
	 * Each group of server lookups sits in its own try block, so a failure in one block is
	 * reported without skipping the other blocks. Inside the first block, a failure leaves the
	 * remaining fields of that block at null or 0.
	 */
	public SalesNotesTable(JABSPresentationObject parentDataEntryForm, int config, int tabNumber){
		super(false, config, false, true, false);
		this.setTitle(res.getString("titleSalesNotes"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);		
		// Multiple intervals are allowed because cancel, print, invoice, priority and availability
		// act on every selected row.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		processListener = this;
		formName = getFormName();
		this.tabNumber = tabNumber;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Limits the status list to statuses of type WO.
			sc.addCondition("type", 1, "WO", 9);
			woStatuses = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Status.class);
			statusCanceled = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "40");
			salesNoteReservationSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SALESNOTERESERVATION");
			statusWaitApprove = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "05");

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

        try
        {
            availabilityCalculation = ProxyAppServer.getInstance().getIntegerSettingValue("AVAILABILITYCALCULATION");
        }
        catch(Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        
		try {
			
			this.authUserToChangePriority = ProxyAppServer.getInstance().getSysUserProfile().isMayChangePriorityForWO();
			
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}		
	}
	
	public void processFinished(){
	}
	
	public void processStarted(){
	}			
	
	/**
	 * Stores the criteria that getCollection merges into each later load. Until this is called,
	 * getCollection returns null and the grid stays empty.
	 */
	public void setSelectionCriteria(SelectionCriteria conditions) {
		currentSelectionCriteria = conditions;
	}
	
	/**
	 * Builds the query for the grid. With no conditions it starts from an empty set, or from the
	 * criteria saved in the database if there are any. It merges currentSelectionCriteria in when
	 * the text of the two differs, then restores the visible-column list taken from the incoming
	 * conditions. The fromsalesnote condition is added on every call before the garment manager is
	 * asked.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {

		if (conditions == null){
			conditions = new SelectionCriteria();
			if(getSelectionCriteriaFromDB() != null){
				conditions = getSelectionCriteriaFromDB();
			}
		}
		
		if (currentSelectionCriteria == null){				
			return null;
		}
		
		// The comparison uses toString, so criteria with equal text are not merged a second time.
		if(!currentSelectionCriteria.toString().equals(conditions.toString())){
			
			ArrayList visColList = conditions.getVisibleColumns();
			conditions = conditions.concatWithSC(currentSelectionCriteria);
			conditions.setVisibleColumns(visColList);
		}		
		conditions.addCondition("fromsalesnote", 1, "", 9);
		return ProxyAppServer.getInstance().getGarmentMgr().getAllWorkordersForMaintainSalesNotes(conditions);
	}

	/**
	 * Left empty; the constructor turns off deleting from the database.
	 */
	public void deleteRecord(long iID) throws Exception {

	}
	
	private DataEntryFormIC workOrderDialogworkDlg;
	/**
	 * The dialog is kept in a field so that actionDestroy can destroy it.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		workOrderDialogworkDlg = new WorkOrderDialog(getAccessLevel(),tableModel);
		return workOrderDialogworkDlg;
	}

	/**
	 * Looks up the MAG module once per panel. A failed lookup is only logged, and false stays
	 * cached because the read flag is set anyway.
	 */
	private boolean hasStockRoomManagement()
	{
		if(hasStockRoomManagementRead)
			return hasStockRoomManagement;
		try {
			hasStockRoomManagement = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MAG");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
		}
		hasStockRoomManagementRead = true;
		return hasStockRoomManagement;
	}

	/**
	 * Looks up the TRADE module once per panel, the same way as hasStockRoomManagement: a failed
	 * lookup is logged and false stays cached.
	 */
	private boolean hasTrade()
	{
		if(hasTradeRead)
			return hasTrade;
		try {
			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"TRADE");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,"");
		}
		hasTradeRead = true;
		return hasTrade;
	}
	
	protected void configureTable()
	{
		// Renderers are keyed by model column index. Column 39 gets one only with MAG, and column
		// 15 only once getButtonsToolBarSpecial has created the instruction button.
		table.setCellRenderer(1, new MyColorCellRenderer());
        table.setCellRenderer(58, new MyPickListCellRenderer());
        table.setCellRenderer(61, new MyPickListCellRenderer());
        if(hasStockRoomManagement())
            table.setCellRenderer(39, new AvailabilityColorCellRenderer());
        if (btnUserInstruction != null)
        {
        	renderer = new UserInstructionsColorCellRenderer();
            table.setCellRenderer(15, renderer);
                         
        }
		table.setDefaultRenderer(Color.class, new JABSTablePanel.MyColorCellRenderer());
        //add Tip
        JABSTablePanel.MyMouseAdapter aMouseAda = new JABSTablePanel.MyMouseAdapter();
        table.addMouseMotionListener (aMouseAda);
	}    
    
	/**
	 * For columns 58 and 61, a value with a comma after its first character shows the "multiple"
	 * text. The full list appears only while the mouse is over that cell; hoveredRow and
	 * hoveredColumn are compared with view indices. Example: "120,121" shows "multiple" until
	 * hovered, while "120" or ",120" is shown as it is. The value is cast to String, so these
	 * cells must hold strings or null.
	 */
	class MyPickListCellRenderer extends DefaultTableCellRenderer 
	{
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
			if (!(table instanceof JABSTable))
				throw new RuntimeException("Conversion cannot be done between type received and JABSTable");

			JABSTable absTable = (JABSTable) table;
			int column = absTable.convertColumnIndexToModel(col);
			String newVal = (String)value;
			int modelRow  = ((JABSTable)table).convertViewRowToModelRow(row);
			DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)((ABSPOTableModel)getTableModel()).getObjectAt(modelRow);
		    if (column == 58 && wo != null && wo.getActivePickListNumbers() != null && wo.getActivePickListNumbers().indexOf(",")>0){
	            if(row == hoveredRow && col==hoveredColumn){
	            	newVal = wo.getActivePickListNumbers();
	            }else{
	                newVal = res.getString("multiple");
	            }
		    }
	        if (column == 61 && wo != null && wo.getHistoryPickListNumbers() != null && wo.getHistoryPickListNumbers().indexOf(",")>0){
	            if(row == hoveredRow && col==hoveredColumn){
	            	newVal = wo.getHistoryPickListNumbers();
	            }else{
	                newVal = res.getString("multiple");
	            }
	        }
			Component comp = super.getTableCellRendererComponent(table,newVal, isSelected, hasFocus,row, col);
			return comp;
		}
	}
	
	public int getTabNumber()
	{
		return tabNumber;
	}
	
	/**
	 * Replaces a status code with its description in the current language and colours the text by
	 * the original code: 30 green, 10 red, 40 gray, 15, 20 or 25 blue, anything else black.
	 * Example: code "20" found in woStatuses shows its description in blue.
	 */
	private class MyColorCellRenderer extends DefaultTableCellRenderer 
	{
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
			if (!(table instanceof JABSTable))
				throw new RuntimeException("Conversion cannot be done between type received and JABSTable");

			JABSTable absTable = (JABSTable) table;
			int column = absTable.convertColumnIndexToModel(col);

			Color color = getForeground();

			if (value!=null)
			{
				// Captured before value is replaced by the description, so the colour choice below
				// still sees the code.
				String status = (String) value.toString();

				for (int i = 0; i < woStatuses.size(); i++) {
					Status s = (Status)woStatuses.get(i);
					if (value.equals(s.getCode())) {
						value = (s.getDescription(ABSSettings.getCurrentLanguage()) != null) ? s.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;
						// When the language has no description, or the description text is null,
						// the factory description is used.
						if (value == null) {
							value = s.getFactoryDescription();
						}
						break;
					}
				}

				if(status.equals("30"))
					color = ABSStyleProperties.NEW_GREEN_COLOR;
				else if (status.equals("10"))
					color = ABSStyleProperties.NEW_RED_COLOR;
				else if (status.equals("40"))
					color = Color.gray;
				else if (status.equals("20") ||
						status.equals("15") ||
						status.equals("25"))
					color = Color.blue;
				else
					color = Color.BLACK;
				// The foreground is set only when the value is not null; a null cell keeps
				// whatever foreground the renderer last had.
				setForeground(color);
			}
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return comp;
		}
	}

	/**
	 * Edit dialog for one order. Its presentation object is a JSalesOrder with this panel's tab
	 * number when TRADE is present, otherwise a JWorkOrder. It repopulates the outer grid after a
	 * successful save and refreshes the outer buttons after closing.
	 */
	public class WorkOrderDialog extends JDataEntryDialog
	{		
		private JWorkOrder jwo;
		private JABSButton btnGenerateDeliveryNotes;
		private obvatia.forms.scan.GenerateDeliveryNotesAction generateDeliveryNotesAction;
		
		public WorkOrderDialog(int iAccessLevel, IABSTableModel myModel) throws Exception
		{
			super(iAccessLevel, myModel);
			if(hasTrade())
			{
				setTitleForm(SalesNotesTable.this.res.getString("titleSales_Order") );
			}
			else
			{
				setTitleForm(SalesNotesTable.this.res.getString("msgWork_Order") );
			}
			pack();
			this.setSize(new Dimension( 800, 730 ) );
			this.setLocationRelativeTo(SalesNotesTable.this.getParentFrame());
		}
	
		public boolean isRootParentInModifyMode(){
			return true;
		}		
		
		/**
		 * In mode 2, unblocking calls JSalesOrder.updateIssueAtWorkstation with true for the
		 * current order.
		 */
		public void actionRecordUnblock()
		{
			WorkOrder wo = (WorkOrder)absPresentationObject.getCurrentObject();
			if(getMode() == 2)			
				JSalesOrder.updateIssueAtWorkstation(wo, true);
		}			
	
		/**
		 * Destroys the presentation object first, then lets the superclass finish.
		 */
		public boolean actionDestroy()
		{
	    	if(jwo != null)
	    		jwo.actionDestroy();
			
			return super.actionDestroy();
		}
		
		protected JABSPresentationObject createPresentationObject()
		{
			if(hasTrade())
				{
				
				jwo = new JSalesOrder(2, getTabNumber());
				}
			else
			{
				jwo = new JWorkOrder(2);
			}
			return jwo;
		}
		
	    /**
	     * Repopulates the outer grid only when the save succeeded.
	     */
	    public boolean actionSave() {
	    	boolean ret = super.actionSave();
	    	if(ret)
	    		SalesNotesTable.this.populate();
	    	return ret;
	    }
	    
	    public synchronized boolean actionClose() {
	    	boolean b =  super.actionClose();
	    	SalesNotesTable.this.refreshButtons();
	    	return b;
	    }
	    /**
	     * Runs checkCompletedLines once the superclass check passes. If checkCompletedLines
	     * throws, the error is shown with a WorkOrder_Res message and the record cannot be
	     * changed.
	     */
	    protected boolean canChangeRecord() {
			ABSResourceBundle res2 = ABSResourceBundle.getBundle("WorkOrder_Res");
			boolean ret = super.canChangeRecord();

			if (!ret) {
				return false;
			}

			WorkOrder wo = (WorkOrder)jwo.getCurrentObject();
		
			try {
				checkCompletedLines(wo);
			} catch (Exception e) {
		        ExceptionHandler.handleWithDialog(e, res2.getString("msgWork_Order_cannot_be"));
				return false;
			}		
			return true;
	    }
	    

		/**
		 * Offers to complete an order whose lines are all done. Nothing happens for a null order,
		 * an order without status, status 30 or 40, or an order with no lines. An origin 7 line
		 * counts as done when its credited quantity equals its returned quantity; any other line
		 * when ordered does not exceed filled plus cancelled. Example: ordered 10, filled 7,
		 * cancelled 3 is done; filled 6 is not, and the scan stops there.
		 */
		public void checkCompletedLines(WorkOrder wo) throws Exception
		{
			ABSResourceBundle res2 = ABSResourceBundle.getBundle("WorkOrder_Res");
			if ( wo==null || wo.getStatus() == null )
				return;
		
			if( "30".equals(wo.getStatus().getCode()) || "40".equals(wo.getStatus().getCode()))
				return;
			
			boolean credit = (wo.getOrigin() == 7);
		
			@SuppressWarnings("unchecked")
			ArrayList<WorkOrderLine> lines = (ArrayList<WorkOrderLine>)jwo.linesTable.getTableModel().getDataArray();
		
			if (lines==null || lines.size()==0)
				return;
		
			Iterator<WorkOrderLine> it = lines.iterator();
			boolean allCompleted = true;
			while (it.hasNext() && allCompleted)
			{
				WorkOrderLine wol = (WorkOrderLine)it.next();

				if (!credit)
				{
					if ( wol.getQuantityOrdered()>(wol.getQuantityFilled() + wol.getQuantityCancelled()))
						allCompleted = false;
				}
				else
				{
					if (wol.getQuantityToBeCredited() != wol.getQuantityReturned())
						allCompleted = false;
				}
			}
		
			if (allCompleted) {
				int op = JOptionPane.showConfirmDialog(this, res2.getString("msgAllLinesCompleted"), res2.getString("Question"), JOptionPane.YES_NO_OPTION);
				// 0 is JOptionPane.YES_OPTION.
				if (op==0)
				{
					// If substitutes exist, a second confirmation is needed; declining it leaves
					// the status unchanged.
					boolean hasSubstitutes = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderSubstitutes(wo.getID());
					if (hasSubstitutes){
						if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res2.getString("msgCompletingThisWorkOrder"),res2.getString("msgConfirmation"),JOptionPane.YES_NO_OPTION))
							return;
					}
					ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderStatusToCompleted(wo.getID());
					SalesNotesTable.this.populate();
				}
			}
		}
		
		/**
		 * Creates both the split button and the delivery-notes button but adds only one to the
		 * toolbar: the delivery-notes button with TRADE, the split button without it. splitBtn is
		 * the outer panel's field, so refreshButtons also sets its visibility.
		 */
		protected void createFormToolBar() 
		{ 
			super.createFormToolBar(); 
			ABSResourceBundle res2 = ABSResourceBundle.getBundle("WorkOrder_Res");
			splitBtn = new JABSButton();
			splitBtn.setText(res2.getString("lblSplitSalesNote"));

			Border border = BorderFactory.createEmptyBorder(4, 2, 3, 4);

			splitBtn.setBorder(border);
			splitBtn.setWithinToolBar(true);
			splitBtn.setTABTraverseable(false);
			splitBtn.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif"));
			splitBtn.addActionListener(	new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionSplitSalesNote();
				}
			});
			// Starts hidden and disabled; the setGenerateDeliveryNotesBtn methods below set both
			// states from the current order.
			btnGenerateDeliveryNotes = new JABSButton(true) ;
			btnGenerateDeliveryNotes.setText("F8 " + SalesNotesTable.this.res.getString("btnGenerateDeliveryNotes"));
			btnGenerateDeliveryNotes.setABSText();
			btnGenerateDeliveryNotes.setToolTipText("F8 " + SalesNotesTable.this.res.getString("btnGenerateDeliveryNotes"));
			btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif"));
			btnGenerateDeliveryNotes.setEnabled(false);
			btnGenerateDeliveryNotes.setWithinToolBar(true);
			btnGenerateDeliveryNotes.setTABTraverseable(false);
			btnGenerateDeliveryNotes.setVisible(false);
			
			// Generates delivery notes for the dialog's current order on F8 or a click; nothing
			// happens while there is no presentation object.
			generateDeliveryNotesAction = new obvatia.forms.scan.GenerateDeliveryNotesAction(SalesNotesTable.this.getParentFrame()){
				public void actionPerformed(ActionEvent e){
					if(WorkOrderDialog.this.getPresentationObject() != null){
						generateDeliveryNotes((WorkOrder)WorkOrderDialog.this.getPresentationObject().getCurrentObject());
					}
				}
			};		
			// The true argument makes the key stroke fire on release.
			JABSTablePanel.linkActionToButton(generateDeliveryNotesAction,btnGenerateDeliveryNotes,KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
			if(hasTrade())
				toolBar.add(btnGenerateDeliveryNotes, BorderLayout.EAST);
			else
				toolBar.add(splitBtn, BorderLayout.EAST);

		} 

		public void setSplitButtonVisible(boolean visible)
		{
			splitBtn.setVisible(visible);
		}
		
		public void setSplitButtonEnabled(boolean enabled)
		{
			splitBtn.setEnabled(enabled);
		}
		
		/**
		 * Shows the button only when the hasTrade field is true, the status is not WO 05, 40 or
		 * 10, and the order is either origin 6 without driver sales or origin 7. The field has
		 * been filled by the hasTrade() call in this dialog's constructor. Example: origin 6,
		 * status 20, no driver sales, TRADE present shows the button; the same order in status 10
		 * hides it.
		 */
		public void setGenerateDeliveryNotesBtnVisible(){
			if(getPresentationObject() == null){
				btnGenerateDeliveryNotes.setVisible(false);
				return;			
			}	
			
			WorkOrder wo = (WorkOrder)getPresentationObject().getCurrentObject();
			
			if(wo == null){
				btnGenerateDeliveryNotes.setVisible(false);
				return;								
			}
			boolean isWoStatusWaitingForApproval = wo.getStatus() != null && "05".equals(wo.getStatus().getCode()) && "WO".equals(wo.getStatus().getStatusType());
			boolean isWoStatusCancelled = wo.getStatus() != null && "40".equals(wo.getStatus().getCode()) && "WO".equals(wo.getStatus().getStatusType());
			boolean isSalesWo = wo.getOrigin() == 6 && ! wo.isDriverSales();
			boolean isWoStatusNew = wo.getStatus() != null && "10".equals(wo.getStatus().getCode()) && "WO".equals(wo.getStatus().getStatusType());
			btnGenerateDeliveryNotes.setVisible(hasTrade && !isWoStatusWaitingForApproval && !isWoStatusCancelled && !isWoStatusNew && (isSalesWo || wo.getOrigin() == 7));
		}
		
		/**
		 * Enables the button only outside mode 1 and only when delivery scans exist for the
		 * current order; the check runs again on each call.
		 */
		public void setGenerateDeliveryNotesBtnEnabled(){
			if(getPresentationObject() == null){
				btnGenerateDeliveryNotes.setEnabled(false);
				return;			
			}	
			
			WorkOrder wo = (WorkOrder)getPresentationObject().getCurrentObject();

			if(wo == null){
				btnGenerateDeliveryNotes.setEnabled(false);
				return;								
			}
			
			btnGenerateDeliveryNotes.setEnabled(	
					getMode() != 1  && 
					generateDeliveryNotesAction.existsDeliveryScans(wo.getID()) 
				);
		}
		
		public void actionSplitSalesNote()
		{	
			WorkOrder wo= (WorkOrder) getPresentationObject().getCurrentObject();
			try
			{
				// After the split, the original order is reloaded and saved, so the dialog shows
				// the reduced order. If the load fails, the error is shown and nothing is
				// saved.
				SplitSalesNoteForm dialogSplit= new SplitSalesNoteForm(this,true,true){
					public void actionAfterSplit(){
						WorkOrder wo1 = (WorkOrder)WorkOrderDialog.this.getPresentationObject().getCurrentObject();
						try{
							wo1 = (WorkOrder)WorkOrderDialog.this.getPresentationObject().load(wo.getID());
						}catch(Exception ex){
							ExceptionHandler.handle(ex);
							return;
						}
						WorkOrderDialog.this.getPresentationObject().setCurrentObject(wo1);
						WorkOrderDialog.this.saveCurrentRecord();
					}												
				};	
				dialogSplit.setCallParameters(wo);
				dialogSplit.setVisible(true);
			}catch(Exception ex){
				ExceptionHandler.handle(ex);
			}
					
		}
		/**
		 * These overloads take the state from the caller. Unlike the no-argument version, the
		 * enabled form also accepts garment sales history in place of delivery scans. Example:
		 * enabled true, no scans, but sales history for woID gives an enabled button.
		 */
		void setGenerateDeliveryNotesBtnVisible(boolean visible) {
			btnGenerateDeliveryNotes.setVisible(visible);
		}

		void setGenerateDeliveryNotesBtnEnabled(boolean enabled, long woID) {
			btnGenerateDeliveryNotes.setEnabled(	
				enabled && 
				(generateDeliveryNotesAction.existsDeliveryScans(woID) || 
				generateDeliveryNotesAction.existsGarmentSalesHistory(woID))
			);			
		}

	    /**
	     * Mode 3 is switched to mode 2 before the superclass save. actionAfterSplit calls this
	     * method to save the reloaded order whatever mode the dialog was opened in.
	     */
	    public boolean saveCurrentRecord(){
	    	if (getMode() == 3)
				setMode(2);
												
			return super.saveCurrentRecord();

	    }
	}
	
	protected IABSTableModel initTableModel(){
		return new SalesNotesTableModel();
	}
	
	/**
	 * Builds the extra toolbar buttons in order: cancel, sales note print, user instructions, and
	 * the invoice button only with FAKT or RAS and without TRADE. The invoice button is created in
	 * every case, because refreshButtons enables and disables it whether or not it is on the
	 * toolbar.
	 */
	protected ArrayList getButtonsToolBarSpecial() {
		
		// Assigns the transient bundle again before it is used below.
		res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");
		
		ArrayList listToolBar = new ArrayList();
		
		btnCancel = new JABSButton(true);
		btnCancel.setText(res.getString("btnCancel_Text"));
		btnCancel.setToolTipText(res.getString("btnCancel_Text"));
		btnCancel.setTABTraverseable(false);
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		btnCancel.addActionListener(	new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancelled();
			}
		});
		listToolBar.add(btnCancel);

		btnSalesNotes = new JABSButton(true);
		btnSalesNotes.setText(res.getString("btnSalesNotes_Text"));
		btnSalesNotes.setToolTipText(res.getString("btnSalesNotes_Text"));		
		btnSalesNotes.setTABTraverseable(false);
		btnSalesNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
		btnSalesNotes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				salesAction();
			}
		});
		listToolBar.add(btnSalesNotes);		
		
		btnInvoice = new JABSButton(true);
		btnInvoice.setText(res.getString("btnInvoice_Text"));
		btnInvoice.setToolTipText(res.getString("btnInvoice_Text"));
		btnInvoice.setTABTraverseable(false);
		btnInvoice.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnInvoice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invoiceSelectedNotes();
			}
		});

		btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "MaintainSalesNotes");
		actionUserInstruction = new UserInstructionAction();
        linkActionToButton(actionUserInstruction,this.btnUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK,true));
        linkActionToTable(actionUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK,false));
		listToolBar.add(btnUserInstruction);
		
		// If this lookup fails, both flags stay false and the invoice button is not added.
		try {
			hasFakt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"FAKT");
 			hasRas = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"RAS");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		
		if ((hasFakt || hasRas) && !hasTrade()) {
			listToolBar.add(btnInvoice);
		}
			
		return listToolBar;
	}

	/**
	 * Previews every selected order in one report run. The IDs go to the server as report
	 * parameters, and the returned run ID is passed to the report. The report file depends on a
	 * TRADE check made fresh here; a failed check is only logged and keeps the previous hasTrade
	 * value.
	 */
	private void salesAction() {
		if (table.getSelectedRowCount() > 0){
			try {
				int[] selectedRows = table.getSelectedRows();
							
				// Uses the current language when it translates descriptions, otherwise the plant's
				// language, and reloads it by ID before reading its code.
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				
				ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
				ReportParam rp = null;
				for (int i=0; i<selectedRows.length; i++) {
					DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
	    			rp = new ReportParam(wo.getID());
	    			parameters.add(rp);
				}
				try{
					hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"TRADE");
				}catch(Exception ex){
					ExceptionHandler.handleWithLogOnly(ex, "Fail to check TRADE module!");
				}
				ReportEngineNew ren = null;
				if(hasTrade == true)
					
					ren = new ReportEngineNew("SalesOrder.rpt");
				else
				{
					ren = new ReportEngineNew("SalesNote.rpt");
				}
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
					
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));				
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());				
				parameters = new ArrayList<ReportParam>();
				rp = null;
				for (int i=0; i<selectedRows.length; i++) {
					DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
	    			rp = new ReportParam(wo.getID());
	    			parameters.add(rp);
				}
				
				if(parameters.size() > 0){
					// The server stores the parameter list and returns the ID that is passed as
					// {?PARAM_REPORT_RUN_ID}.
					long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
					
	                    PrintingEngineManager.getInstance().printPreview(ren);
				}
			}catch (Exception e){
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Cancels every selected order after one question. The question is a plain yes/no, or a
	 * stronger warning once a selected origin 6 order has filled quantity or a selected origin 7
	 * order has returned quantity; the scan stops at the first such order. Declining the warning
	 * refreshes the buttons; declining the plain question does not.
	 */
	private void actionCancelled() {
		boolean showQuestion = false;
		if (table.getSelectedRowCount() > 0){			
			int[] selectedRows = table.getSelectedRows();
			for(int i=0;i<selectedRows.length && !showQuestion;i++){
				try {					
					DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
					long woID = wo.getID();
					if(wo.getOrigin() == 6) 
						showQuestion = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderQtyFilled(woID);
					if(!showQuestion && wo.getOrigin() == 7)
						showQuestion = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderQytReturned(woID);
				}catch(Exception ex){
					ExceptionHandler.handle(ex);
				}
			}	
			}
		if(!showQuestion)
		{
			if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want"), 
				res.getString("msgConfirmation"), 
				JOptionPane.YES_NO_OPTION))
			return;
		}
		else
		{
			String[] option = new String[]{res.getString("lblyes"),res.getString("lblno")};		
			int answer =JOptionPane.showOptionDialog(this, res.getString("msgCancellingThisWorkOrder")+"\n"+res.getString("msgCancellingThisWorkOrder1"), 
					res.getString("msgWarning"),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,option,option[0]);
			if(answer != JOptionPane.YES_OPTION){
				refreshButtons();
				return;
			}			
		}
		if (table.getSelectedRowCount() > 0){			
			int[] selectedRows = table.getSelectedRows();
			// Each order is handled on its own: an exception is reported and the loop continues
			// with the next order.
			for (int i=0; i<selectedRows.length; i++) {				
				
				
		    	DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
				try {
	        		long woID = wo.getID();
	        		boolean doCancel = true;
	        		ArrayList<PickList> pickLists = null;
	        		pickLists = ProxyAppServer.getInstance().getGarmentMgr().getPickListsForWorkOrder(woID);
	        		// When the order has pick lists, it is cancelled only if isWorkOrderPicked is
	        		// true. Otherwise the numbers of its pick lists whose status is not PL 30 are
	        		// shown, joined with ", " (for example "12, 15"), and the order is left
	        		// unchanged.
	        		if((pickLists != null) && (pickLists.size() > 0))
	        		{
	        			doCancel = wo.isWorkOrderPicked();
	        			if(!doCancel)
	        			{
	    	        		long confirmedStatusID = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("PL", "30", Locale.getDefault());
	    	        		StringBuffer notConfirmedPL = new StringBuffer("");
	    	        		for(int j=0;j<pickLists.size();j++)
	    					{
	    	        			PickList pl = (PickList)pickLists.get(j);
	    	        			if(pl.getStatus().getID() != confirmedStatusID)
	    	        			{
	    	        				if(!notConfirmedPL.toString().equals(""))
	    	        					notConfirmedPL.append(", ");
	    	        				notConfirmedPL.append(Long.toString(pl.getPicklistNumber()));
	    	        			}
	    					}
	    	        		JOptionPane.showMessageDialog(this, res2.getString("msgPickList") + " < " + notConfirmedPL.toString() + " > "+ 
	    	        												res2.getString("msgPickListCreated") +" < " + wo.getWorkOrderNumber() + " > " + 
	    	        												res2.getString("msgPickListNotConfirmed") );

	        			}
	        		}
	        		
	        		if(doCancel)
	        		{
	        			// With ADVANCEDPURCHASING, back-order level 1 or 3 shows an error and
	        			// level 2 asks for confirmation. An error or a declined confirmation
	        			// returns from the whole method, so later rows are not cancelled and the
	        			// grid is neither refreshed nor repopulated.
	        			if(ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING"))
	        			{
	    					int backOrderExecProcessingLevel = ProxyAppServer.getInstance().getGarmentMgr().getBackOrderExecutionProcessingLevelForWO(wo.getID());
	    					if(backOrderExecProcessingLevel == 1)
	    					{
	    						JOptionPane.showMessageDialog(this, res.getString("msgLinkedBackOrdersToRequisitions"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    						return;
	    					}
	    					else if(backOrderExecProcessingLevel == 2)
	    					{
	    						if(JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgLinkedBackOrdersToApprovedPurchaseOrder"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION))
	    						return;
	    					}	
	    					else if(backOrderExecProcessingLevel == 3)
	    					{
	    						JOptionPane.showMessageDialog(this, res.getString("msgLinkedBackOrdersToPOWaitingForApproval"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    						return;
	    					}
	        			}
	    				// The DTO is updated locally and written back to its model row before the
	    				// full populate at the end. The server call gets true when deliverFrom is
	    				// 1.
	    				wo.setStatusCode(statusCanceled.getCode());
	    				ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderStatusToCancel(woID, wo.getDeliverFrom() == 1 ? true : false);
	    				tableModel.updateObject(table.convertViewRowToModelRow(selectedRows[i]), wo);
	        		}
				
				
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
			refreshButtons();
			populate();
		}
	}

	/**
	 * Recomputes every button from the selection. It first disables the selection-dependent
	 * buttons, then scans all selected rows: any status 30 or 40 blocks cancel, and with
	 * SALESNOTERESERVATION at 1, any non-driver-sales row at statusWaitApprove's code blocks sales
	 * note printing. Access level 0 counts as full access.
	 */
	public void refreshButtons(){
		selectedDTOs = new ArrayList<DTOWorkOrderSalesNotesTable>();
		int[] selected = table.getSelectedRows();
		boolean cancelState = true;
		boolean enablePrintSalesBtn = true;
		btnIssue.setEnabled(false);
		if (this.btnDetermineAvailability != null)
			btnDetermineAvailability.setEnabled(false);
		btnToPriority.setEnabled(false);
		btnReturnCredit.setEnabled(false);
		btnInvoice.setEnabled(false);
		btnSalesNotes.setEnabled(true);
		for (int i=0; i<selected.length; i++) {
			DTOWorkOrderSalesNotesTable wo = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i])));
			if (wo!=null){
				String statuscode = wo.getStatusCode();
				if(statuscode.equals("30") ||
				   statuscode.equals("40"))
					cancelState = false;
				
				if(salesNoteReservationSetting == 1 &&
					wo.getStatusCode().equals(statusWaitApprove.getCode()) && !wo.isDriverSales()){
					enablePrintSalesBtn = false;
				}
				
				selectedDTOs.add(wo);
			}
		}

		boolean isFullAccess = (getAccessLevel() == 0);
		
		// With nothing selected, availability can still be enabled when availabilityCalculation is
		// not 0, because actionDetermineAvailability then sends no selected orders.
		if(selectedDTOs.size() <=0){
			btnModify.setEnabled(false);
			btnCancel.setEnabled(false);
			btnSalesNotes.setEnabled(false);
			btnInvoice.setEnabled(false);
			btnReturnCredit.setEnabled(false);

			if(btnDetermineAvailability != null){
				if(availabilityCalculation == 0)
					btnDetermineAvailability.setEnabled(false);
				else
					btnDetermineAvailability.setEnabled(isFullAccess);
			}
			
			btnUserInstruction.setEnabled(false);
			
		} else {
			// The Modify/View label follows the first selected row only: full access with status
			// 10, 15, 20, 25 or 05 shows Modify, anything else shows View.
			// openDialogFromExistingRow uses the same status list.
			DTOWorkOrderSalesNotesTable wo = selectedDTOs.get(0);
			if(resButtons == null)
				resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			
			btnModify.setEnabled(true);
			
			
			if(isFullAccess && 
				(wo.getStatusCode().equals("10") 	|| 
				wo.getStatusCode().equals("15") 	|| 
				wo.getStatusCode().equals("20") 	|| 
				wo.getStatusCode().equals("25") 	||
				wo.getStatusCode().equals("05"))){
					btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
					btnModify.setText(resButtons.getString("btnModify"));
					btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
					if(ABSSettings.isShowToolbarText())
						btnModify.setABSText();
			}else{
				btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
				btnModify.setText(resButtons.getString("btnView"));
				btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
				if(ABSSettings.isShowToolbarText())
					btnModify.setABSText();
			}
			
			btnCancel.setEnabled(isFullAccess && cancelState);

			btnIssue.setEnabled(false);
			btnReturnCredit.setEnabled(false);
			btnSalesNotes.setEnabled(enablePrintSalesBtn);

			// Issue and return credit need exactly one selected row. Issue needs origin 6, status
			// 10, 15, 20 or 25, a processing stock room of the current business unit, no block,
			// full access, and no other workstation processing the order. Return credit needs
			// origin 7, status 10 or 20 and the same business unit check, with no access-level
			// check.
			if(selectedDTOs.size() == 1){
				wo = selectedDTOs.get(0);
				if(wo.getOrigin() == 6 	&& 
				  (wo.getStatusCode().equals("10") 	|| 
				   wo.getStatusCode().equals("15") 	|| 
				   wo.getStatusCode().equals("20") 	|| 
				   wo.getStatusCode().equals("25"))	&& 
				   (wo.getProcessingStockRoomManagedByBUID() == ABSSettings.getCurrentBusinessUnit().getID()) && !wo.isBlocked())
				{
					btnIssue.setEnabled(isFullAccess && !JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo));
				}
				
				if(wo.getOrigin() == 7 &&
				   (wo.getStatusCode().equals("10") 	|| 
				    wo.getStatusCode().equals("20"))	&& 
				   (wo.getProcessingStockRoomManagedByBUID() == ABSSettings.getCurrentBusinessUnit().getID()))
				{
					btnReturnCredit.setEnabled(true);
				}
			}
			
			if(splitBtn != null)
				splitBtn.setVisible(!hasTrade());
			
			btnInvoice.setEnabled(enableInvoiceBtn() && !hasTrade());
			btnToPriority.setEnabled(authUserToChangePriority && isFullAccess && areRowsSelectedForPriority(selectedDTOs));
			if(btnDetermineAvailability != null)
				btnDetermineAvailability.setEnabled(isFullAccess && areRowsSelectedForAvailability(selectedDTOs));
			
			if(btnUserInstruction != null)
				btnUserInstruction.setEnabled(btnUserInstruction.hasUserInstruction(getSelectedCustomer()));
		}
		
		// Adding depends only on the access level, not on the selection.
		btnAdd.setEnabled(isFullAccess);
	}

	/**
	 * True only if every selected order has status 10, 15, 20 or 25 and is not an origin 6
	 * driver-sales order; the loop stops at the first failure. Example: codes 10 and 30 give
	 * false.
	 */
	private boolean areRowsSelectedForPriority(ArrayList<DTOWorkOrderSalesNotesTable> selectedWorkOrders) {
		if (selectedWorkOrders == null || selectedWorkOrders.size() == 0)
			return false;
			
		boolean ok = true;

		DTOWorkOrderSalesNotesTable wo = null;
		String statuscode = "";
		Iterator<DTOWorkOrderSalesNotesTable> it = selectedWorkOrders.iterator();
		while (ok && it.hasNext()) {
			wo = (DTOWorkOrderSalesNotesTable)it.next();
			statuscode = wo.getStatusCode();
			if (ok && (!statuscode.equals("10") &&
					   !statuscode.equals("15") &&
					   !statuscode.equals("20") &&
					   !statuscode.equals("25"))) //Check status
				ok = false;

			if (ok && (wo.getOrigin() == 6 && wo.isDriverSales())) //Check driversales
				ok = false;

		}		
		
		return ok;
	}	
	
	/**
	 * True only if no selected order has status 30 or 40, has origin 7, is an origin 6
	 * driver-sales order, or has its processing stock room managed by another business unit. A
	 * null or empty list gives false.
	 */
	private boolean areRowsSelectedForAvailability(ArrayList<DTOWorkOrderSalesNotesTable> selectedWorkOrders) {
		if (selectedWorkOrders == null || selectedWorkOrders.size() == 0)
			return false;
			
		boolean ok = true;

		DTOWorkOrderSalesNotesTable wo = null;
		String statuscode = "";
		Iterator<DTOWorkOrderSalesNotesTable> it = selectedWorkOrders.iterator();
		while (ok && it.hasNext()) {
			wo = (DTOWorkOrderSalesNotesTable)it.next();
			statuscode = wo.getStatusCode();

			if (ok && (statuscode.equals("30") ||
					   statuscode.equals("40"))) //Check status
				ok = false;

			if (ok && (wo.getOrigin() == 7)) //Check Credit
				ok = false;
			
			if (ok && (wo.getOrigin() == 6 && wo.isDriverSales())) //Check driversales
				ok = false;
			
			if (ok && (wo.getProcessingStockRoomManagedByBUID() != ABSSettings.getCurrentBusinessUnit().getID())) //Check BU
				ok = false;
		}		
		
		return ok;
	}	
	/**
	 * True only when at least one row is selected and every selected order has status 30, no
	 * invoice number above 0, and direct invoicing, with the current business unit as its invoice
	 * or its own business unit. Example: two orders in status 30 with invoice numbers 0 and 514
	 * give false because of the second.
	 */
	protected boolean enableInvoiceBtn()
	{	
		if(selectedDTOs != null && selectedDTOs.size()>0)
		{
			Iterator<DTOWorkOrderSalesNotesTable> it = selectedDTOs.iterator();
			while(it.hasNext())
			{
				DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)it.next();
				String statusCode = wo.getStatusCode();
				if(	!statusCode.equals("30") ||
					wo.getInvoiceHeaderNumber() > 0 ||
					!wo.isDirectInvoice() ||
					(wo.getInvoiceBusinessUnitID() != ABSSettings.getCurrentBusinessUnit().getID() && wo.getBusinessUnitID() != ABSSettings.getCurrentBusinessUnit().getID()))
					return false;
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Initial column model with model columns 0 to 7 and their preferred widths in pixels.
	 */
	protected TableColumnModel initTableColumnModel(){
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 70));
		tcm.addColumn(new TableColumn(5,80));
		tcm.addColumn(new TableColumn(6, 180));
		tcm.addColumn(new TableColumn(7, 125));
		return tcm;
	}

	/**
	 * Runs on every selection event, including those fired while the selection is still being
	 * adjusted.
	 */
	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();			
	}
	
	public	void isGridPopulated(boolean populate){
	}

	
	protected void refreshToolbar() {
		super.refreshToolbar();
	}	
	
	/**
	 * Decides whether the current business unit may issue this order. A null order, an order
	 * without a customer name, or one processed by the current business unit passes at once.
	 * Otherwise the customer must be processed by this business unit and have it as default
	 * business unit; each refusal shows a message. If loading the customer info fails, the error
	 * is shown, the default business unit check is skipped and the order passes.
	 */
	private boolean isValidCust_WO(DTOWorkOrderSalesNotesTable wo) 
	{
		if(wo == null)
			return true;
		
		if(wo.getCustomerName() == null)
			return true;

		if(wo.getProcessingStockRoomManagedByBUID() == ABSSettings.getCurrentBusinessUnit().getID())
			return true;
		
		boolean hasActivities = false;
		try {
			// If the lookup throws, the error is shown and the issue is refused.
			hasActivities = ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedByBusinessUnit(wo.getCustomerID(), ABSSettings.getCurrentBusinessUnit().getID());			
		} catch (Exception e) {			
			ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
			return false;
		}
		
		if(!hasActivities)
		{
			String msg = res.getString("titleWork_Order")+" "+String.valueOf(wo.getWorkOrderNumber())+" "+res.getString("msgInvalidCustomer_NoActBU");
			JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);				
			return false;
		}

		Customer cust = null;
		try {
			cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerMinimalInfo(wo.getCustomerID());
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e , res.getString("msgError"));
		}
		if(cust!=null && cust.getDefaultBU().getID() != ABSSettings.getCurrentBusinessUnit().getID())		
		{
			String msg = res.getString("titleWork_Order")+" "+String.valueOf(wo.getWorkOrderNumber())+" "+res.getString("msgInvalidCustomer_NoBU");
			JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);				
			return false;
		}
				
		return true;
	}
	
	private void actionIssue(){
		DTOWorkOrderSalesNotesTable dto = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow())));		
		// getSelectedRow is the first selected view row; it is kept so the row can be selected
		// again after the dialog closes.
		lastSelectedRowNumber = table.getSelectedRow();
		
		if (!isValidCust_WO(dto)){			
			return;
		}
		
		// Only origin 6 orders open the issue dialog. It is built once and reused, and building it
		// also sets salesIssueForm, which is used right below.
		if (dto.getOrigin() == 6){			
			if (salesIssueDialog == null)
				salesIssueDialog = createIssueCreditDialog(ISSUE_SALES_DIALOG);

			salesIssueForm.setWorkOrder(DTOWorkOrderSalesNotesTable.toWO(dto));			
			boolean canOpen = true;
			// Reads the hasTrade field as last stored. Without TRADE, an order that is already
			// being issued keeps the dialog closed; in every case the dialog opens only if the
			// form accepts the order for issue.
			if(!hasTrade)
				canOpen = !salesIssueForm.isWorkOrderAlreadyBeeingIssued();
			salesIssueDialog.setVisible(canOpen && salesIssueForm.isWorkOrderForIssue());
		}
	}

	/**
	 * Opens the return-credit dialog for the first selected row with no further checks here;
	 * refreshButtons enables the button only for a single origin 7 row. The dialog is built once,
	 * which also sets returnCreditForm.
	 */
	private void actionReturnCredit() {					

		DTOWorkOrderSalesNotesTable dto = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow())));		
		lastSelectedRowNumber = table.getSelectedRow(); 
		
		if (returnCreditDialog == null)
			returnCreditDialog = createIssueCreditDialog(RETURN_CREDIT_DIALOG);
		
		returnCreditForm.setWorkOrder(DTOWorkOrderSalesNotesTable.toWO(dto));
		returnCreditDialog.setVisible(true);	
	}		
	
	/**
	 * Sends orders to the server availability job on a daemon thread. When availabilityCalculation
	 * is not 0, both the order list and selectedIds stay empty. selectedIds is replaced before the
	 * thread starts, so reselectWorkOrders sees this run's IDs.
	 */
	private void actionDetermineAvailability() {
		try{
			int[] selectedRows = table.getSelectedRows();
			
			selectedIds = new ArrayList<Long>();
			ArrayList<WorkOrder> workorders = new ArrayList<WorkOrder>();		
			
			if(availabilityCalculation == 0)
			{
				for (int i=0; i<selectedRows.length; i++){
					DTOWorkOrderSalesNotesTable dto = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i])));
					WorkOrder wo = DTOWorkOrderSalesNotesTable.toWO(dto);
					workorders.add(wo);
					selectedIds.add(dto.getID());
		        }
		    }
			
		    new DetermineAvailabilityThread(workorders).start();
		}catch(Exception ex){
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}
	
	/**
	 * Adds a south panel with the issue, return credit and priority buttons (priority on F8 key
	 * release), plus the availability button on F11 only with MAG, placed in that order at
	 * positions 1 to 4.
	 */
	protected void jbInit(){
		super.jbInit();
		
		int buttonWidth = 160;
		int buttonHeight = 30;
		
		btnIssue = new JABSButton();
		btnIssue.setText(res.getString("btnIssue_Text")); 
		btnIssue.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		btnIssue.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionIssue();
			}
		});
		
		btnReturnCredit = new JABSButton();
		btnReturnCredit.setText(res.getString("btnReturnCredit_Text")); 
		btnReturnCredit.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		btnReturnCredit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionReturnCredit();
			}
		});
		
		btnToPriority =  new JABSButton();
		btnToPriority.setText(res.getString("btnToPriority_Text")); 
		btnToPriority.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		btnToPriority.setEnabled(false);
		
		AbstractAction toPrioAction = new AbstractAction("toPriorityAction") {
			public void actionPerformed(ActionEvent e) {
				actionToPriorityWorkOrder();
			}
		};
		linkActionToButton(toPrioAction, this.btnToPriority, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0,true));		

		if(hasStockRoomManagement())
		{
			btnDetermineAvailability = new JABSButton();
			btnDetermineAvailability.setText(Toolkit.getProperty("AWT.f11", "F11") + " " + res.getString("btnDetAvailability_Text"));
			btnDetermineAvailability.setPreferredSize(new Dimension(buttonWidth,buttonHeight));
			
			AbstractAction detAvailability = new AbstractAction("detAvailability") {
				public void actionPerformed(ActionEvent e) {
					actionDetermineAvailability();
				}
			};
			linkActionToButton(detAvailability, this.btnDetermineAvailability, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0,true));
		}
		ABSGridBagPanel southPanel = new ABSGridBagPanel();		
		southPanel.addComponent(this.btnIssue		   	 	, 2,1, 1, 1, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 5, 5, 5));
		southPanel.addComponent(this.btnReturnCredit   	 	, 2,2, 1, 1, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 0, 5, 5));
		southPanel.addComponent(this.btnToPriority   	 	, 2,3, 1, 1, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 0, 5, 5));
		if(btnDetermineAvailability!=null)
			southPanel.addComponent(this.btnDetermineAvailability	, 2,4, 1, 1, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5, 0, 5, 5));
		this.add(southPanel, BorderLayout.SOUTH);
		
	}
	

	/**
	 * Collects the IDs of the selected orders, disposes any earlier priority dialog and creates a
	 * new one. It then refreshes the grid and selects again each row whose ID was sent: the first
	 * match replaces the selection and later matches are toggled into it. Example: IDs 5 and 9 end
	 * as the only two selected rows, in the column that was selected.
	 */
	private void actionToPriorityWorkOrder() {

		if(dlgChangeOrderPriority != null)
			dlgChangeOrderPriority.dispose();
		
		int[] selectedRows =  table.getSelectedRows();		
		long[] objectIds = new long[selectedRows.length];
		
		for(int i=0; i < selectedRows.length; i++)
		{
			DTOWorkOrderSalesNotesTable wo = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i])));
			objectIds[i] = wo.getID();
		}
		
		dlgChangeOrderPriority = new SetOrderPriorityDialog(this.getParentFrame(), true, OrderPriority.OrderType.WORKORDER, objectIds);
		

		actionRefreshGrid();
		
		int column = table.getSelectedColumn();
		
		boolean first = true;
		for(int i=0; i < getTableModel().getRowCount(); i++)
		{
			DTOWorkOrderSalesNotesTable wo = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(i)));
			
			if(found(objectIds, wo.getID()))
			{		
				table.changeSelection(i, column, !first, false);
				first = false;
			}
		}
		refreshButtons();
	}
	
	/**
	 * Linear search that returns true at the first equal ID.
	 */
	private boolean found(long[] objectIds, long woId) 
	{
		boolean f = false;
		
		for(int i=0; i < objectIds.length; i++)
		{
			if(woId == objectIds[i])
				return true; 
		}
		
		return f;
	}

	public void populate(SelectionCriteria sc){
		super.populate(sc);
	}
	
	/**
	 * After the reload, the remembered view row is selected again, but only when it is above 0.
	 */
	public void populate(){
		super.populate();
		if(lastSelectedRowNumber > 0)
			table.setRowSelectionInterval(lastSelectedRowNumber, lastSelectedRowNumber);	
	}
	
	/**
	 * Disposes every dialog and form this panel created before the superclass teardown; any of
	 * them may still be null if it was never opened.
	 */
	public boolean actionDestroy(boolean poolJPO){
		if(salesIssueDialog != null)
			salesIssueDialog.dispose();
		if(salesIssueForm != null)
			salesIssueForm.actionDestroy();
		if(returnCreditDialog != null)
			returnCreditDialog.dispose();
		if(returnCreditForm != null)
			returnCreditForm.actionDestroy();
		if(dlgChangeOrderPriority != null)
			dlgChangeOrderPriority.dispose();
		if(workOrderDialogworkDlg != null)
			workOrderDialogworkDlg.actionDestroy();		
		return super.actionDestroy(poolJPO);
	}
	
	/**
	 * Reloads the status of the first selected order from the server, writes its code into the DTO
	 * and the model row, then repopulates. A null DTO returns without a server call; a failure
	 * shows the msgCannot1 message.
	 */
	private void refreshWorkOrderStatus(){
		DTOWorkOrderSalesNotesTable wo = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow())));
		if(wo == null)
			return;
		
		try {
			Status newWOStatus = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderStatus(wo.getID());
			wo.setStatusCode(newWOStatus.getCode());
			tableModel.updateObject(table.convertViewRowToModelRow(table.getSelectedRow()), wo);
			populate();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e,res.getString("msgCannot1"));
		}
	}
	
	/**
	 * refreshButtons runs after the toolbar change so that the selection-based states are applied
	 * last.
	 */
	protected void setHeaderControlsEnabled(boolean enabled) {
		super.setHeaderControlsEnabled(enabled);
		toolBar.setEnableAllButtons(enabled);
		refreshButtons();
	}
	
	/**
	 * Shows a wait cursor while the dialog and its form are built.
	 */
	private JDialog createIssueCreditDialog(int issueType) {

		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		IssueCreditDialog dlg = new IssueCreditDialog(issueType);
			
		this.setCursor(Cursor.getDefaultCursor());
		return (JDialog)dlg;
	}
	
	/**
	 * Non-modal dialog holding either the issue form or the return-credit form, chosen by
	 * issueType. The constructor stores the new form in the outer panel's field. The issue form's
	 * actionExit hides the outer salesIssueDialog, which actionIssue assigns once this constructor
	 * returns.
	 */
	public class IssueCreditDialog extends JDialog
	{
			ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");
			private int issueType;
			
			public IssueCreditDialog(int issueType){
				super(getParentFrame(), "", false);	
				this.getContentPane().setLayout(new BorderLayout());
				this.issueType = issueType;
				String titleIssue = "";
				switch(issueType) {
				case ISSUE_SALES_DIALOG:	
					salesIssueForm = new IssueSalesItemsForm(getParentFrame(), true){										
										public void actionExit(boolean stopIssue) {
											super.actionExit(stopIssue);
											salesIssueDialog.setVisible(false);
										}
									};
					((JIssueGarments)salesIssueForm.getPresentationObject()).srfCustomer.setShowInstructions(true, this, false, "Issue");
					titleIssue = res.getString("titleIssue");
					this.getContentPane().add(salesIssueForm, BorderLayout.CENTER);
					break;
				case RETURN_CREDIT_DIALOG:
					returnCreditForm = new ReturnCreditItemsForm(getParentFrame(), true);	
					returnCreditForm.setParentDialog(this);
					titleIssue = res.getString("titleReturnCredit");
					returnCreditForm.setTitle(titleIssue);
					this.getContentPane().add(returnCreditForm, BorderLayout.CENTER);
					break;
				}	
				this.setTitle(titleIssue);
				this.pack();				
				this.setSize(new Dimension( 750, 550 ) );
				this.setLocationRelativeTo(getParentFrame());				
			}
			
			/**
			 * Showing disables the grid and opens the form's COM ports. Hiding reloads the order
			 * status, selects the remembered row again when it is above 0, recomputes the buttons,
			 * enables the grid and closes the ports. Because the dialog is not modal, the disabled
			 * grid keeps the selection from moving while the dialog is open.
			 */
			public void setVisible(boolean visible) {
				if (!visible) {
					dialogClosed();
					refreshWorkOrderStatus();
					
					if (lastSelectedRowNumber>0) {
						table.setRowSelectionInterval(lastSelectedRowNumber, lastSelectedRowNumber);					
					}
					refreshButtons();
					getTable().setEnabled(true);
					
					switch(issueType) {
						case ISSUE_SALES_DIALOG:
							salesIssueForm.closeCOMPorts();
							break;
						case RETURN_CREDIT_DIALOG:					
							returnCreditForm.closeCOMPorts();
							break;
					}	
				}  else {
					dialogOpened();
					getTable().setEnabled(false);
					
					switch(issueType) {
					case ISSUE_SALES_DIALOG:
						salesIssueForm.openCOMPorts();
						break;
					case RETURN_CREDIT_DIALOG:
						returnCreditForm.openCOMPorts();
						break;
					}	
				}
				super.setVisible(visible);
			}
		}	

	/**
	 * Mode 1 clears the remembered row so that a populate after this dialog selects nothing.
	 */
	protected void openDialog(int mode) throws Exception {
		if (mode == 1){
			lastSelectedRowNumber = -1;				
		}
				
		super.openDialog(mode);
	}
	/**
	 * Chooses the dialog mode from the first selected DTO: mode 3 when another workstation
	 * processes it or its status is outside 10, 15, 20, 25 and 05, the requested mode otherwise,
	 * and mode 1 when nothing is selected.
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception{		
		lastSelectedRowNumber = table.getSelectedRow();
		
		if(selectedDTOs != null && selectedDTOs.size() != 0){
			DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)selectedDTOs.get(0);
			if(JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo))
				super.openDialogFromExistingRow(3);
			else if(wo.getStatusCode().equals("10") 	|| 
			   wo.getStatusCode().equals("15") 	|| 
			   wo.getStatusCode().equals("20") 	|| 
			   wo.getStatusCode().equals("25") 	||
			   wo.getStatusCode().equals("05"))
		    	super.openDialogFromExistingRow(mode);
		    else
			  	super.openDialogFromExistingRow(3);
		}else{
		  	super.openDialogFromExistingRow(1);			
		}
	}
	/**
	 * Asks for the invoice date in a dialog with a date field set to today, editable only with the
	 * INVOICESALESNOTEONDATE setting, then invoices the selected orders on a MyInvoiceThread. An
	 * explicit cancel stops here; errors in this method are only logged.
	 */
	protected void invoiceSelectedNotes() 
	 {
	  if(selectedDTOs != null && selectedDTOs.size() >0)
	  {
	  try {
			boolean invoiceSalesNoteOnDate = ProxyAppServer.getInstance().getBooleanSettingValue("INVOICESALESNOTEONDATE");
			JABSDateField date = new JABSDateField();
			
			date.setDate(new java.sql.Date(System.currentTimeMillis()));
			
			if(invoiceSalesNoteOnDate)
				date.setEnabled(true);
			else
				date.setEnabled(false);
			
			JOptionPane pane = new JOptionPane(date, javax.swing.JOptionPane.QUESTION_MESSAGE, javax.swing.JOptionPane.OK_CANCEL_OPTION, null, null, null);				
			JDialog dialog = pane.createDialog(pane, res.getString("msgInvoiceDate"));
			dialog.setVisible(true);	 
			
			// pane.getValue holds the pressed option as an Integer.
			int op = ((Integer)pane.getValue()).intValue();
		    if(op == JOptionPane.CANCEL_OPTION)
		    	return;
	  
		    MyInvoiceThread invoiceThread = new MyInvoiceThread(selectedDTOs, date.getSQLDate());
			invoiceThread.start();
			
		  } catch (Exception ex) {
		  	ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
		  }
	  }      
	 }

	/**
	 * Sorts the new invoices into three groups and prints each group that is not empty. With
	 * settlement active, frequency number 0 or 200 goes to directInvoicesUS; without settlement, 0
	 * goes to directInvoicesEU; everything else, including 200 without settlement, goes to
	 * notDirectInvoices. Null headers are skipped, and a failed language lookup stops before any
	 * printing.
	 */
	protected void printInvoices(ArrayList<InvoiceHeader> invoices)
	{		
		Language language = null;
		boolean isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();
		
		try {
			if (ABSSettings.getCurrentLanguage().isTranslateDescription())
				language = ABSSettings.getCurrentLanguage();
			else {
				language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} 
	
		ArrayList<InvoiceHeader> directInvoicesUS = new ArrayList<InvoiceHeader>();
		ArrayList<InvoiceHeader> directInvoicesEU = new ArrayList<InvoiceHeader>();
		ArrayList<InvoiceHeader> notDirectInvoices = new ArrayList<InvoiceHeader>();
		InvoiceHeader invoiceHeader;
		Iterator<InvoiceHeader> it = invoices.iterator();
		while(it.hasNext())
		{
			invoiceHeader = (InvoiceHeader)it.next();
			if(invoiceHeader == null)
				continue;
			boolean printDirect = isSettlementActive && (invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0 || invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 200); 
			if (printDirect)
				directInvoicesUS.add(invoiceHeader);
			else if((!isSettlementActive) && invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber() == 0)
				directInvoicesEU.add(invoiceHeader);				
			else
				notDirectInvoices.add(invoiceHeader);			
		}	
		
		try {
			ReportEngineNew ren = new ReportEngineNew(null);
			if(!directInvoicesUS.isEmpty()){				
					new PrintInvoiceReportNew(formName, 1).printInvoice(ren, 2, directInvoicesUS, language, getParentFrame());
			}
			if(!directInvoicesEU.isEmpty()){
				printDirectInvoicesEU(directInvoicesEU);
			}
			if(!notDirectInvoices.isEmpty()){
				new PrintInvoiceReportNew(formName, 1).printInvoice(ren, 3, notDirectInvoices, language, getParentFrame());
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	/**
	 * Handles each invoice in turn. It reloads the invoice with its appendixes and reads the plant
	 * PDF export path; a failed read leaves the path null and goes on. It e-mails only when the
	 * debtor's send-invoice-by value is above 0 and direct e-mail is set, and after e-mailing
	 * updates the invoice's EMAILSTATUS column. An exception from the loads or the printing ends
	 * the loop and reaches printInvoices.
	 */
	private void printDirectInvoicesEU(ArrayList<InvoiceHeader> directInvoicesEU) throws Exception
	{
		for(InvoiceHeader ih:directInvoicesEU){
			ih = ProxyAppServer.getInstance().getBillingMgr().getInvoiceInfoAppendixForExport(new InvoiceHeader(ih.getID()));
			
			String pdfExportPath = null;
			try {
				pdfExportPath = (String)ProxyAppServer.getInstance().getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "PDFEXPORTPATH");
			}catch(Exception e) {
				ExceptionHandler.handle(e);
			}
			
			boolean sendDirectInvoiceByEmail = false;
			if(ih.getDebtor().getCustomerBillingInfo().getSendInvoiceBy() > 0)
				sendDirectInvoiceByEmail = ih.getDebtor().getCustomerBillingInfo().isSendDirectInvoiceByEmail();
			
			ReportEngineNew ren = new ReportEngineNew(null);
			if(sendDirectInvoiceByEmail)
			{
				new PrintInvoiceReportNew(formName, 1).printDirectInvoiceEURptWithAppendixes(
							ren, true, ih, true, ih.getAllAppendixes(), -1L, pdfExportPath);
				ProxyAppServer.getInstance().getBillingMgr().updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), 1, 4);
			}else{
				new PrintInvoiceReportNew(formName, 1).printDirectInvoiceEURptWithAppendixes(
						ren, ih, true, ih.getAllAppendixes(), -1L);
			}
		}
	}
	
	/**
	 * Generates invoices on a worker thread while a progress dialog shows the server's callbacks.
	 * The thread listens to that dialog's window events: when the dialog closes and invoices were
	 * produced, they are printed. The constructor already shows the progress dialog, before start
	 * is called.
	 */
	private class MyInvoiceThread extends Thread implements WindowListener {

		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");
		private ArrayList<DTOWorkOrderSalesNotesTable> workOrders;
		private ArrayList<InvoiceHeader> invoices;
		private JGenerationProgress progressDlg = new JGenerationProgress(res.getString("titleInvoicingSalesNotes"), false, true, true);
		private Date date;
		
		MyInvoiceThread(ArrayList<DTOWorkOrderSalesNotesTable> workOrders, Date myDate) throws RemoteException{
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addWindowListener(this);
			
			if (processListener != null) {
				progressDlg.addABSProcessListener(processListener);
			}
			
			this.workOrders = workOrders;
			date = myDate;			
			// The callback object is named by this thread's hash code, and CallbackThread feeds
			// its updates into the progress dialog.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();			
		}
		
		public void windowClosed(WindowEvent e) {
			if (invoices != null && invoices.size() > 0) {
				printInvoices(invoices);
			}
		}
		public void windowOpened(WindowEvent e) {}
		public void windowClosing(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowActivated(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {}
		
		public void run(){
			try {
				ArrayList<WorkOrder> wo = new ArrayList<WorkOrder>();
				for(int i = 0; i < workOrders.size(); i++)
					wo.add(DTOWorkOrderSalesNotesTable.toWO(((DTOWorkOrderSalesNotesTable) workOrders.get(i))));
				// The invoice date is sent as the long value from ABSUtil.fromDateToLong.
				invoices = ProxyAppServer.getInstance().getBillingMgr().generateSalesNotesInvoices(progressDlg.getCallbackObject(), wo, ABSUtil.fromDateToLong(date), "MaintainSalesNotes");
			} catch(ProcessCancelledException pce) {
			} catch(Exception ex) {
			  	ex.printStackTrace();
			  	progressDlg.dispose();
			  	ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_generate"));
			} catch(Throwable thr) {
				thr.printStackTrace();
			  	progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr, res.getString("Cannot_generate"));
			} finally {
				// The grid is repopulated after success, cancel or failure.
				populate();
			}
		}
	}

	/**
	 * Hiding goes through IssueCreditDialog.setVisible(false), which also closes the forms' COM
	 * ports and reloads the row status.
	 */
	public void closeComports() {
		if(salesIssueDialog != null)
			salesIssueDialog.setVisible(false);
		if(returnCreditDialog != null)
			returnCreditDialog.setVisible(false);
	}

	/**
	 * Deselects row 0, then adds to the selection each row whose ID is in selectedIds, converting
	 * model rows to view rows. When selectedIds is null, nothing is added.
	 */
	public void reselectWorkOrders() {
		table.removeRowSelectionInterval(0,0);
		int rows = tableModel.getRowCount();
		for(int i=0;i<rows;i++){
			DTOWorkOrderSalesNotesTable wo = ((DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(i));
			if(selectedIds != null && selectedIds.contains(wo.getID())){
				table.addRowSelectionInterval(table.convertModelRowToViewRow(i),table.convertModelRowToViewRow(i));
			}
		}
		table.repaint();
	}

	/**
	 * Daemon thread that runs the server availability job behind a progress dialog. It registers
	 * as that dialog's process listener so processFinished can refresh the grid and select the
	 * sent orders again. A failed job disposes the dialog and shows the error.
	 */
	public class DetermineAvailabilityThread extends Thread implements ABSProcessListener {

		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
		JGenerationProgress progressDlg;
		ArrayList<WorkOrder> workorders;

		DetermineAvailabilityThread(ArrayList<WorkOrder> workorders) throws RemoteException{
			this.setDaemon(true);
			this.workorders = workorders;
			progressDlg = new JGenerationProgress(res.getString("titleDetermineAvailability"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run(){
			try {
				ProxyAppServer.getInstance().getGarmentMgr().determineAvailability(progressDlg.getCallbackObject(), workorders, null);
			} catch(Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
			}
		}
		
		public void processFinished() {		
            
            // Nothing is refreshed once the table or its model is gone.
            if (table==null || tableModel==null)
                return;
            
            actionRefreshGrid();
			reselectWorkOrders();
			
		}
		
		public void processStarted() {}
	}
	
	protected class UserInstructionAction extends AbstractAction
    {
    	public void actionPerformed(ActionEvent e)
        {
    		JABSMenuBar.getInstance().actionUserInstructions();
        }
    }
	
	/**
	 * Returns a customer only when every selected row shares one customer ID that is not negative;
	 * otherwise returns null. The Customer is built locally from the ID, number and name in the
	 * DTOs, without loading it from the server. Example: customer IDs 8, 8, 8 give customer 8; 8
	 * and 9 give null.
	 */
	protected Customer getSelectedCustomer()
	{
		int no = table.getSelectedRowCount();
		if (no < 1)
			return null;
		
		int[] rows = table.getSelectedRows();
		
		int modelRow = table.convertViewRowToModelRow(rows[0]);
		DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)getTableModel().getObjectAt(modelRow);
		if (wo.getCustomerID() < 0)
			return null;

		long custID = wo.getCustomerID();
		for (int i=1; i<no; i++)
		{
			modelRow = table.convertViewRowToModelRow(rows[i]);
			// A later selected row that maps to a negative model row also returns null.
			if (modelRow < 0)
				return null;
			
			wo = (DTOWorkOrderSalesNotesTable)getTableModel().getObjectAt(modelRow); 
			if (wo.getCustomerID() != custID)
				return null;
		}
		
		Customer cust = new Customer(custID);
		cust.setNumber(wo.getCustomerNumber());
		cust.setName(wo.getCustomerName());
		
		return cust; 
	}
	
	private UserInstructionsColorCellRenderer renderer;
	/**
	 * Asks the instruction button about a customer built from the ID; returns false while
	 * getButtonsToolBarSpecial has not yet created the button.
	 */
	public boolean hasUserInstructions(long custId)
	{
		boolean b = false;
		if(btnUserInstruction != null)
		{	
			b = btnUserInstruction.hasUserInstruction(new Customer(custId));
		}
			
		return b;
	}
	
	/**
	 * Gives a cell the COLOR_USERINFO background when its row's customer ID is above 0 and that
	 * customer has user instructions, otherwise the table background. The first super call only
	 * serves the table-type check; the background is set before the second call, whose component
	 * is returned.
	 */
	public class UserInstructionsColorCellRenderer extends DefaultTableCellRenderer
    {
	    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
		    IABSTableModel model = getTableModel();        	

		    if (model!=null)
			{
	            Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
	            if(!(table instanceof JABSTable))
	            	return comp;
	            
				int modelRow  = ((JABSTable)table).convertViewRowToModelRow(row);				
				DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable) model.getObjectAt(modelRow);				
				Color color = table.getBackground();
				
				long custId = (wo != null ? wo.getCustomerID() : -1);
				if (custId > 0 && btnUserInstruction.hasUserInstruction(wo.getCustomerID()))
		        	color = ABSSettings.COLOR_USERINFO;				

	            setBackground(color);
			}
	        Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,col);
	        return comp;
		}
    }

	/**
	 * Accepts a model index unless the order at that index is being processed by another
	 * workstation.
	 */
	private class LocalIndexValidator implements IndexValidator
    {
    	public boolean validate(int index) {
    		DTOWorkOrderSalesNotesTable wo = (DTOWorkOrderSalesNotesTable)tableModel.getObjectAt(index);
    		return ! JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo);
    	}
    }
}
