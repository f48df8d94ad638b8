package obvatia.forms.garment;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WorkOrder;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;

/**
 * Work order status table with print, status change, ordering and assigning buttons in a panel
 * along the bottom.
 */
public class WorkOrdersStatusControlTable extends JABSTablePanel
	implements ListSelectionListener, IWorkOrderIssuerParentTable {

	
	transient ABSResourceBundle res;
	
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
	private boolean useApparelInterface;

	/**
	 * Row index of the last row opened in the entry dialog, in view coordinates.
	 */
	private int saveRowSelected = 0; 
	
	private boolean hasLeanliftModule = false;
	protected boolean hasKARDEXSHUTTLE = false;

	private int exportToIssueFromWO2Kardex;
	private boolean useWorkOrderPicking;
	private int recalcReservationsAllowed;
	private boolean hasTrade;
	private boolean openSalesOrder = false;
	private boolean hasAdvancedPicking = false;
	private OptimizedPickListDialog dlgOptimizedPickList = null;
	private int useStockRoomLocationArea;
    JABSButton btnAddToPickingPool;
    JABSButton btnDelFromPickingPool;
	
	protected void jbInit(){
		super.jbInit();
		
		// The bundle is loaded only if it has not been set yet, so a value set earlier is kept.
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
		// The final true binds the shortcut to the key release, not the key press.
		linkActionToButton(workOrder, btnWorkOrder, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true));
		btnGarmentPickList = new JABSButton();
		// The pick list button gets its text from setTextOnPickList rather than straight from the
		// resource bundle.
		setTextOnPickList();
		btnGarmentPickList.setPreferredSize(new Dimension(130, 30));
		AbstractAction garmentPickList = new AbstractAction("garmentPickList") {
			public void actionPerformed(ActionEvent e) {
				// with a Leanlift or Kardex shuttle the user chooses the pick list target first
				if((exportToIssueFromWO2Kardex==0 && (hasLeanliftModule || hasKARDEXSHUTTLE)) || (exportToIssueFromWO2Kardex==1 && hasLeanliftModule)){
					try{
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

		try
		{
			// These flags are read before the buttons that depend on them are built. If the server
			// call fails, the fields keep their defaults (false and 0), so the optional buttons
			// stay hidden.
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
		// The same button generates purchase orders when both the apparel interface and work order
		// picking are on, and only shows them otherwise. The action it calls decides which one
		// happens.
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
				// 1 means add the selected work orders to the picking pool; the delete action
				// passes 0.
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

		// The title labels sit in row 1 above their button columns. Print spans columns 1 and 2,
		// and the other titles each head one column.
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

		// Recalculate is shown only when reservation recalculation is set to 1 and work order
		// picking is off, so its Ctrl+R action can exist without a visible button.
		if(recalcReservationsAllowed == 1 && !useWorkOrderPicking){			
		    southPanel.addComponent(btnRecalculate, 3, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		}
		
		// Both picking pool buttons appear only with the ADVANCEDPICKING module and share column
		// 6, with add above and delete below.
		if(hasAdvancedPicking){			
		    southPanel.addComponent(btnAddToPickingPool, 2, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		}	
		
		if(hasAdvancedPicking){			
		    southPanel.addComponent(btnDelFromPickingPool, 3, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.2, 0.2);
		}

		add(southPanel, BorderLayout.SOUTH);
		
		// All buttons start disabled and are expected to be enabled once a row is selected.
		disableButtons();
	}
	
	protected void openDialogFromExistingRow(int mode) throws Exception
	{
		int woStatusControlTabNo = ((WorkOrderStatusControlTableModel) getTableModel()).getTabNo();
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		// The selected view row is mapped to its model row first, so sorting or filtering the
		// table never picks the wrong work order.
		WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
		boolean isWorkOrderProcessByOtherWorkStation = JSalesOrder.isWorkOrderProcessByOtherWorkStation(wo);
		
		// discard the previous entry dialog
		if(hasTrade() && (!openSalesOrder && wo != null && (wo.getOrigin() == 6 || wo.getOrigin() == 7) && (woStatusControlTabNo == 2 || woStatusControlTabNo == 3)
			|| !openSalesOrder || wo == null || wo.getOrigin() != 6 && wo.getOrigin() != 7 || woStatusControlTabNo != 2 && woStatusControlTabNo != 3))

		{
			if(dataEntryDialog != null)
				dataEntryDialog.actionDestroy();
			dataEntryDialog = null;	
		}
		
		// Rejected work orders return before anything opens, and the row selection is then left as
		// it was.
		if (!acceptWO(wo))
			return;
		if (isValidCust_WO(wo))
		{
			if (isWorkOrderProcessByOtherWorkStation)
			{
				// A work order already being processed by another workstation always opens in mode
				// 3, whatever mode the caller asked for.
				super.openDialogFromExistingRow(3);
			} else
			{
				super.openDialogFromExistingRow(mode);
			}
		}
		
		// The row is selected again and remembered in saveRowSelected, so the same row stays
		// highlighted after the dialog opens.
		table.setRowSelectionInterval(row, row);
		saveRowSelected = row;
	}

	/**
	 * Returns the work order at the selected row, mapped from view to model, or null when no row
	 * is selected.
	 */
	public WorkOrder getSelectedRow() {
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		return (WorkOrder) getTableModel().getObjectAt(
				table.convertViewRowToModelRow(row));				
	}
	
	/**
	 * Any earlier optimized pick list dialog is disposed before a new one is created, so at most
	 * one is held in the field.
	 */
	private void actionOptimizedPickList()
	{
		if (dlgOptimizedPickList != null)
			dlgOptimizedPickList.dispose();
		// The last argument is true only when useStockRoomLocationArea is exactly 1.
		dlgOptimizedPickList = new OptimizedPickListDialog(
				getParentFrame(),
				true,
				useStockRoomLocationArea == 1);
	}
	
	private void actionPickOrder() {
		try {
			// Nothing is printed when no row is selected. Otherwise each selected view row is
			// mapped to its model row before its ID is read.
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
	 * Static so the pick order report can be printed from elsewhere with a list of work order IDs,
	 * without this panel.
	 */
	public static final void printPickOrderReport(long[] workOrderIds) throws Exception
	{
		// A null or empty ID array prints nothing, so no empty report run is created on the
		// server.
		if (workOrderIds == null || workOrderIds.length == 0)
			return;
		Language language = null;
		// The user's language is used only when it translates descriptions; otherwise the plant's
		// language is used.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		// The language is reloaded from the server by its ID, so the report gets the stored
		// language code rather than the in-memory settings object.
		language = (Language)ProxyAppServer.getInstance()
												.getCustomerMgr()
												.genericLoad(language.getID(), Language.class);
		ArrayList<ReportParam> parameters = new ArrayList<ReportParam>(workOrderIds.length);
		for (int i = 0; i < workOrderIds.length; i++) {
			parameters.add(new ReportParam(workOrderIds[i]));
		}
		
		// All work order IDs go to the server as one parameter set, and the report receives only
		// the returned run ID. For example, three selected orders give one run ID covering three
		// ReportParam rows.
		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
	    ReportEngineNew ren = new ReportEngineNew("PickOrder.rpt");
	    ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
	    ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));		
		for (int i = 0; i < workOrderIds.length; i++) 
	    	ren.setParameter("{?PARAM_WO_ID}", String.valueOf(workOrderIds[i]));
	    // Printing goes through the configured printer for the WorkOrderStatusControl context and
	    // the current workstation settings.
	    PrintingEngineManager.getInstance().doPrintConfigured(ren, 
	    													ren.getReportFileName(), 
	    													0, 
	    													"WorkOrderStatusControl", 
	    													true, 
	    													0, 
	    													ABSSettings.getWorkstationSettings());
	}

	protected void actionPrintContainerSticker() {
		try {
			// This assumes a row is selected. With no selection the row index is -1, and the
			// exception that follows is passed to ExceptionHandler.
			WorkOrder selectedWO = (WorkOrder) tableModel.getObjectAt(
					table.convertViewRowToModelRow(table.getSelectedRow()));
			long ID = -1;
			PrintContainerStickersForConsumptionPointForm form = new PrintContainerStickersForConsumptionPointForm(getParentFrame());

			// Origin 6 takes the distribution point from the work order itself; every other origin
			// takes it from the wearer's employment. In each case the loaded object is preferred
			// and the DTO is used only when it is null.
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

			// The form is given a distribution point built from the ID alone, not a loaded object.
			DistributionPoint distributionPoint = new DistributionPoint(ID);
			form.setDistributionPoint(distributionPoint);
			form.setRequestedDeliveryDate(selectedWO.getNeededDate());
			form.launchDialog();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

	}

	
}
