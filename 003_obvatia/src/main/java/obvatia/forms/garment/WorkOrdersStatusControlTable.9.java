package obvatia.forms.garment;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener,IWorkOrderIssuerParentTable  {
		transient ABSResourceBundle res;
		String callingDlg = "WorkOrderStatusControl";
	    private Status statusCompleted;
	    private Status statusNew;
	    private Status statusCanceled;
	    private Status statusInProgress;
	    private Status statusInProgressWithPriority;
	    private Status statusPicked;
	    private boolean useApparelInterface;
	    private PurchaseOrdersPerWorkOrderDialog purchaseOrdersDialog;
	    ArrayList selected;
	    boolean refreshAll = false;
	    int linesToRefresh = 0;
	    private boolean custTable;
	    private int saveRowSelected = 0;
	    private boolean useWorkOrderPicking; 
	    private int availabilityCalculation;
	    
	    private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this,this);
	    private SetOrderPriorityDialog dlgChangeOrderPriority = null;
	    private OptimizedPickListDialog dlgOptimizedPickList = null;
	    boolean hasINTERNALCALC = false;

		private class LocalIndexValidator implements IndexValidator {
			public boolean validate(int index) {
				WorkOrder wo = (WorkOrder) tableModel.getObjectAt(index);
				return acceptWO(wo) && checkSalesOrderWorkOrder(wo);
			}
		}

		/**
		 * Returns false only when a customer table is in use, the origin is not 8, 9 or 12,
		 * internal calculation is off, and the customer is not processed by the current business
		 * unit while the wearer either is missing or belongs to the same customer. In that case an
		 * error dialog is shown before returning. A null order counts as valid.
		 */
		private boolean isValidCust_WO(WorkOrder wo) {
			if (wo == null) return true;
			if (wo.getCustomer() != null && custTable) {
				if ((wo.getOrigin() != 9) && (wo.getOrigin() != 8) && (wo.getOrigin() != 12)){
					boolean hasActivities = false;
					// A failed lookup leaves hasActivities false, so a remote error makes the
					// order invalid rather than blocking the check.
					try{
						hasActivities = ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedByBusinessUnit(wo.getCustomer().getID(), ABSSettings.getCurrentBusinessUnit().getID());
					} catch (Exception e) {/*do nothing*/}
	
					if (wo.getWearerEmployment()!= null && wo.getWearerEmployment().getWearer() != null){
						// Replaces the wearer on the order with the freshly loaded one, so the
						// customer comparison below uses server data. Load errors keep the
						// existing wearer.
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
		 * Asks once for confirmation, then at most once more: the second prompt appears on the
		 * first selected order with status code "10" and the loop stops there. Returns true if no
		 * such order is selected. A null order in the selection is skipped.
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
		 * Resets the stop flag before collecting orders, so a stop from an earlier run does not
		 * cancel this one. Orders that fail the customer check are left out, and nothing is issued
		 * when none remain.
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

		@Override
		public void closeComports() {
			if (purchaseOrdersDialog != null){
				purchaseOrdersDialog.dispose();
			}
			workOrderIssuer.closeComports();
		}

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

	    @Override
		protected void configureTable() {
	    	// Column numbers are model indexes: 1 status, 28 availability, 45 and 106 pick lists,
	    	// 123 deliver-from.
	    	table.setCellRenderer(1, new MyColorCellRenderer());
	    	table.setCellRenderer(28, new AvailabilityColorCellRenderer());
	    	table.setCellRenderer(45, new MyPickListCellRenderer());
	    	table.setCellRenderer(106, new MyPickListCellRenderer());
	    	table.setCellRenderer(123, new DeliverFromCellRenderer());
	    	
	    	// Default renderer for Color cells that have no column-specific renderer.
	    	table.setDefaultRenderer(Color.class, new JABSTablePanel.MyColorCellRenderer());

			// Row acceptance is delegated to acceptWO and checkSalesOrderWorkOrder.
			table.setIndexValidator(new LocalIndexValidator());
	    	
	    	MyMouseAdapter aMouseAda = new MyMouseAdapter();
	    	table.addMouseMotionListener(aMouseAda);
		}
		
		/**
		 * Turns the deliver-from code into text: 0 to be determined, 1 direct order supplier, 2
		 * stock, 3 not applicable. Any other code, or null, renders as empty text.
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
		 * For the active (45) and history (106) pick list columns, a comma-separated list
		 * collapses to the "multiple" text. The full list is shown only while the mouse is over
		 * that cell. An indexOf result greater than 0 means a comma that is not the first
		 * character.
		 */
		class MyPickListCellRenderer extends DefaultTableCellRenderer {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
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
	     * Maps an integer status code to its localized description and a status color. It parses
	     * each Status code on every call, so all six Status fields must be set and hold numeric
	     * codes before the table paints. The description falls back to the factory description
	     * when no text exists for the current language.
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
			if (wo != null && wo.getStatus() == null && wo.getDTOStatus() != null) {
				wo.setStatus(new Status());
				wo.getStatus().setCode(wo.getDTOStatus().getCode());
			}
		}

		/**
		 * Export is allowed only if no selected order is already exported and every order has
		 * status code 10, 20 or 25. An empty selection returns true.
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
		 * With both the apparel interface and work order picking enabled, a single already ordered
		 * order opens its purchase orders. Otherwise purchase order generation starts in the
		 * background. Without both settings, the dialog always opens for the selected row.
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
						// The work order list is only filled when availabilityCalculation is 0;
						// otherwise an empty list is passed on.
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

		protected void actionDetAvailability() {
			try {
				int[] selectedRows = table.getSelectedRows();
				selected = new ArrayList();
				ArrayList workorders = new ArrayList();
				// The work order list is only filled when availabilityCalculation is 0; otherwise
				// the thread gets an empty list.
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
		 * A daemon thread that runs the availability calculation on the server. Progress comes
		 * back through a callback object keyed by this thread's hash code. When the process
		 * finishes, the grid is reloaded and the selection restored.
		 */
		private class DetermineAvailabilityThread extends Thread implements
				ABSProcessListener {
			JGenerationProgress progressDlg;
			ArrayList workorders;

			DetermineAvailabilityThread(ArrayList workorders)
					throws RemoteException {
				// The progress dialog and callback thread are started in the constructor, so they
				// are already running before start is called.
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
		 * Restores the selection after a refresh. The previous row is only remembered when it is
		 * greater than 0, so row 0 and no selection both fall back to row 0.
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
		 * Clears row 0 and reselects rows whose IDs are in selected, then empties selected so a
		 * later refresh does not reuse it. IDs are stored as Long, so contains relies on getID
		 * boxing to Long.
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
		 * Issue is blocked by status 30 or 40, by origin 9 with sub type 1, or by origin 6 when
		 * the order is blocked.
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

}
