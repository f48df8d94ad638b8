/*
 * Shows the order route transactions of the parent RouteControl in an editable table where
 * approval flags, quantities, changes and reason codes are set inline and modified rows are stored
 * together. getCollection loads the rows through the billing manager, filtered by the route
 * control ID. The table model's overridden setValueAt marks the panel dirty through
 * setSomethingChanged, which enables save and cancel and passes the flag to the parent
 * presentation object. actionSave sends rows whose db flag is 'U' to the server in one call, then
 * reloads the grid and refreshes the parent overview toolbar. The cell renderers look up the
 * RouteTransaction behind each view row to choose text and background colours.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.models.billing.RouteCheckInOrdersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.AmountCellEditor;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.BooleanCellEditor;
import obvatia.swing.table.FooterAmountCellRenderer;
import obvatia.swing.table.IABSBackColoredRowTableModel;
import obvatia.swing.table.IABSBackColourCellTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel whose parent object must be a RouteControl; the constructor arguments are passed
 * unchanged to JABSTablePanel.
 */
public class RouteCheckInOrdersTable extends JABSTablePanel {
	/**
	 * Both bundles are loaded on first use inside getButtonsToolBarSpecial, and the button texts
	 * and messages are read from them.
	 */
	private ABSResourceBundle res;
	private ABSResourceBundle dialogRes;

	/**
	 * Created in getButtonsToolBarSpecial; setSomethingChanged dereferences btnSave and btnCancel
	 * without a null check, so the toolbar must be built before it is called.
	 */
	private	JABSButton					btnMarkAllForApproval;
	private JABSSaveButton				btnSave;
	private JABSCancelButton			btnCancel;
	/**
	 * Only cleared in actionDestroy; nothing in this panel assigns them.
	 */
	protected AmountCellEditor			priceAmountEditor;
	protected AmountCellEditor			amountCellEditor;
	/**
	 * Built once by the table model and reused on every later configureTable call.
	 */
	private JABSComboBox 				reasonCodeComboBox;

	/**
	 * Only stored by setParentTabPane.
	 */
	private JTabbedPane parentTabPane;
	private int parentTabIndex;

	/**
	 * priceDecimals follows the default currency's decimals, amountDecimals its invoice amount
	 * decimals; both are read here and again in configureTable.
	 */
	private int priceDecimals;
	private int amountDecimals;
	/**
	 * Result of the last getCollection call; it is null while a load is running, when there is no
	 * parent and when the load fails.
	 */
	private ArrayList ordersList;
	private boolean somethingChanged;


	/**
	 * Re-read from getParentObject on every load and toolbar refresh.
	 */
	private RouteControl rc;


	public RouteCheckInOrdersTable( JABSPresentationObject parentDataEntryForm) {
		super(true, 
				112, 
				true, true, false);

		setTitle(res.getString("titleOrderTransactions_Text"));
		setParentPresentationObject(parentDataEntryForm);

		amountDecimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
		priceDecimals  = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getDecimals();
		// Clears the dirty flag, which also disables save and cancel and clears the parent's flag.
		setSomethingChanged(false);

	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// Rows are edited inline in the grid, so no separate dialog is created.
		return null;
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial(){
		if (res==null){
			res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
		}
		if (dialogRes==null){
			dialogRes = ABSResourceBundle.getBundle("Dialog_Res");
		}
		ArrayList list = new ArrayList();

		// F10 (on key release, anywhere in the focused window) and a button click both run
		// actionSave.
		btnSave = new JABSSaveButton(true);
		btnSave.setFocusPainted(false);
		btnSave.setTABTraverseable(false);
		btnSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionSave();
			}
		});

		AbstractAction saveAction = new AbstractAction("save"){
			public void actionPerformed(ActionEvent e){
				actionSave();
			}
		};
		((JABSButton)btnSave).getInputMap(JComponent.
				WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
						getKeyStroke(KeyEvent.VK_F10,0,true),"save");
		((JABSButton) btnSave).getActionMap().put(saveAction.getValue(AbstractAction.NAME), saveAction);
		list.add(btnSave);

		// Escape and a click both run actionCancel, which asks before discarding.
		btnCancel = new JABSCancelButton(true);
		btnCancel.setFocusPainted(false);
		btnCancel.setTABTraverseable(false);
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionCancel();
			}
		});
		
		AbstractAction cancelAction = new AbstractAction("cancel"){
			public void actionPerformed(ActionEvent e){
				actionCancel();
			}
		};
		((JABSButton)btnCancel).getInputMap(JComponent.
				WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
						getKeyStroke(KeyEvent.VK_ESCAPE,0,true),"cancel");
		((JABSButton) btnCancel).getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
		list.add(btnCancel);

		// Approve all
		btnMarkAllForApproval = new JABSButton(true);
		btnMarkAllForApproval.setText(res.getString("btnApproveAll"));
		btnMarkAllForApproval.setToolTipText(res.getString("btnApproveAll"));
		btnMarkAllForApproval.setTABTraverseable(false);
		btnMarkAllForApproval.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		AbstractAction markAllAction = new AbstractAction("approveAll"){
			public void actionPerformed(ActionEvent e){
				actionMarkApproveAllOrderTransactions();
			}
		};
		((JABSButton)btnMarkAllForApproval).getInputMap(JComponent.
				WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
						getKeyStroke(KeyEvent.VK_B,KeyEvent.CTRL_MASK,true),"approveAll");
		((JABSButton) btnMarkAllForApproval).getActionMap().put(markAllAction.getValue(AbstractAction.NAME), markAllAction);
		btnMarkAllForApproval.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionMarkApproveAllOrderTransactions();
			}
		});
		list.add(btnMarkAllForApproval);

		return list;
	}

	protected void refreshToolbar() {
		// Access level 0 counts as full access; every other level leaves the buttons disabled.
		boolean fullAccess = this.getAccessLevel() == 0;
		
		rc = (RouteControl)getParentObject();
		// Without a RouteControl parent there is nothing to count, so the buttons keep their
		// state.
		if (rc==null){
			return;
		}

		setSomethingChanged(false);
		
		// enable save-button only if something changed AND fullAccess
		boolean enableBtn = isSomethingChanged() && fullAccess;
		if (btnSave!=null){
			btnSave.setEnabled(enableBtn);
		}
		if (btnCancel!=null){
			btnCancel.setEnabled(enableBtn);
		}

		// Refresh approve all button
		boolean hasOrderTransToApprove = false;
		try {
			// The approve-all button is shown only when the server counts at least one transaction
			// for this route control with the arguments shown; if the call fails, the exception is
			// handled and the button is hidden.
			hasOrderTransToApprove = ProxyAppServer.getInstance().getBillingMgr().countRouteTransPerCategory(
					new Long(rc.getID()), new Long(2L),true)>0;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (btnMarkAllForApproval!=null){
			btnMarkAllForApproval.setVisible(hasOrderTransToApprove);
		}
		// approve all stays disabled for settlement status 3
		btnMarkAllForApproval.setEnabled( fullAccess && rc.getSettlementstatus()!= 3);
	}

	public boolean isSomethingChanged() {
		return somethingChanged;
	}

	/**
	 * Every change of the flag also sets save and cancel enabled to the same value and forwards it
	 * to the parent presentation object.
	 */
	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;
		btnSave.setEnabled(somethingChanged);
		btnCancel.setEnabled(somethingChanged);
		if (this.getParentPresentationObject()!=null){
			this.getParentPresentationObject().setSomethingChanged(somethingChanged);
		}

	}
	
	// The table model knows about all Columns and settings
	protected IABSTableModel initTableModel() {
		return new RouteCheckInOrdersTableModel(){
			// Every write through the model, including approve-all, marks the panel dirty. While
			// an editor is open, focus moves to the table before the value is stored.
			public void setValueAt(Object value, int row, int col){
				if (RouteCheckInOrdersTable.this.getTable().isEditing()){
					RouteCheckInOrdersTable.this.getTable().requestFocus();
				}
				super.setValueAt(value, row, col);
				RouteCheckInOrdersTable.this.setSomethingChanged(true);
			}
		};
	}

	// Change column width etc. here.  
	protected TableColumnModel initTableColumnModel(){
		// Fourteen model columns, 0 to 13, each with its preferred width in pixels.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 60));
		tcm.addColumn(new TableColumn(2, 60));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(4, 160));
		tcm.addColumn(new TableColumn(5, 160));
		tcm.addColumn(new TableColumn(6, 150));
		tcm.addColumn(new TableColumn(7, 160));
		tcm.addColumn(new TableColumn(8, 80));
		tcm.addColumn(new TableColumn(9, 80));
		tcm.addColumn(new TableColumn(10, 80));
		tcm.addColumn(new TableColumn(11, 80));
		tcm.addColumn(new TableColumn(12, 80));
		tcm.addColumn(new TableColumn(13, 120));
		return tcm;
	}

	protected void configureTable() {
		// Enter does not move to the next row, so the user stays on the row being edited.
		table.setNextRowOnEnter(false); 
		table.setRequestFocusEnabled(true);

		priceDecimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getDecimals();
		amountDecimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();

		// Cell Renderers
		AmountCellRenderer priceCellRenderer = new AmountCellRenderer();
		AmountCellRenderer amountCellRenderer = new AmountCellRenderer();
		// Total price (model column 12) is drawn red when RouteTransaction.calculateRevenue gives
		// a negative value for the row's transaction; a selected cell uses the selection
		// foreground instead.
		AmountCellRenderer coloredAmountCellRenderer = new AmountCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, 
					boolean isSelected,
					boolean hasFocus,
					int row, 
					int col) {
				JABSTable absTable = null;
				if (table instanceof JABSTable)
					absTable = (JABSTable)table;
				// Renderer column indexes are view indexes, so they are converted to model indexes
				// before the switch.
				int column = absTable.convertColumnIndexToModel(col);

				Color textColor = absTable.getForeground();
				Color textColorSelection = absTable.getSelectionForeground();
				Component comp = super.getTableCellRendererComponent(
						table, value, isSelected, hasFocus, row,col);

				if (value!=null){
					// With sorting, the view row can differ from the model row, so the transaction
					// is fetched by model row.
					int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
					RouteTransaction rt = (RouteTransaction)((ABSPOTableModel) RouteCheckInOrdersTable.this.getTableModel()).getObjectAt(modelRow);

					switch (column){
					case 12: // totalprice
						if (RouteTransaction.calculateRevenue(rt)<0){
							textColor = ABSStyleProperties.NEW_RED_COLOR;
						} 
						break;
					}
					setForeground(textColor);
				} 
				if (isSelected){
					setForeground(textColorSelection);
				} 
				return comp;
			}
		};
		priceCellRenderer.setFractionDigits(priceDecimals);
		amountCellRenderer.setFractionDigits(amountDecimals);
		coloredAmountCellRenderer.setFractionDigits(amountDecimals);

		// Cell Editors
		// checkbox
		BooleanCellEditor booleanEditor = BooleanCellEditor.createBooleanCellEditor();
		table.setCellEditor(1, booleanEditor);
		table.setCellEditor(2, booleanEditor);

		// reasoncode combobox
		if (reasonCodeComboBox == null) {
			reasonCodeComboBox = ((RouteCheckInOrdersTableModel)getTableModel()).createSpecificReasonCodeCombo();
		}
		// The model receives the reason code column even when it is null; the editor, renderer and
		// 200-pixel minimum width are applied only when the column exists.
		TableColumn reasonCodeColumn = table.getDataModelColumn(6);
		((RouteCheckInOrdersTableModel)getTableModel()).setReasonCodeColumn(reasonCodeColumn);
		if (reasonCodeColumn!=null){
			reasonCodeColumn.setMinWidth(200);
			MyComboBoxCellEditor reasonCodeEditor = new MyComboBoxCellEditor(reasonCodeComboBox);
			reasonCodeColumn.setCellEditor(reasonCodeEditor);
			reasonCodeColumn.setCellRenderer(((RouteCheckInOrdersTableModel)getTableModel()).createSpecificReasonCodeRenderer());
		}

		// various editors
		table.setCellRenderer(5, new MyColorCellRenderer());

		// Quantity
		NumberCellEditor ncEditorQty = NumberCellEditor.createNumberCellEditor(5, false, null, new Long(9999), false);
		table.setCellEditor(9, ncEditorQty);
		table.setCellRenderer(9, new MyColorCellRenderer());

		// Changes
		NumberCellEditor ncEditorChanges = NumberCellEditor.createNumberCellEditor(5, true, null, new Long(9999), false);
		table.setCellEditor(10, ncEditorChanges);
		// Column 11 is shown with the price decimals, while columns 12, 48 and 49 use the invoice
		// amount decimals.
		table.setCellRenderer(11, priceCellRenderer);

		table.setCellRenderer(12, coloredAmountCellRenderer);
		table.setCellRenderer(48, amountCellRenderer);
		table.setCellRenderer(49, amountCellRenderer);

		table.setCellRenderer(50, new MyColorCellRenderer());

	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {

		// Cleared first, so a failed or parentless load leaves no stale list behind.
		ordersList=null;

		if (conditions == null){
			// A null criteria object is replaced so that the route control condition can always be
			// added.
			conditions = new SelectionCriteria();
		}

		rc = (RouteControl)getParentObject();
		if(rc == null) {
			return null;
		}

		// Limits the result to transactions of the current route control.
		conditions.addCondition( "ROUTECONTROL_ID", 1,new Long(rc.getID()),9);

		//Set up the labels for the totals footer
		addFooter(new FooterAmountCellRenderer(this, amountDecimals),true);

		try {
			ordersList = ProxyAppServer.getInstance()
					.getBillingMgr().getOrderTransactionsForCheckInScreen(conditions);
		} catch (Exception ex){
			// A failed load is handled here, and null is returned instead of the exception being
			// rethrown.
			ExceptionHandler.handle(ex);
		}
		return ordersList;
	}

	/**
	 * Has no body, so a delete request changes nothing.
	 */
	public void deleteRecord(long id) throws Exception {

	}


	public void setParentTabPane(JTabbedPane parentTabPane, int parentTabIndex) {
		this.parentTabPane = parentTabPane;
		this.parentTabIndex=parentTabIndex;

	}


	public void setOrdersList(ArrayList ordersList) {
		this.ordersList = ordersList;
	}

	public ArrayList getOrdersList() {
		return ordersList;
	}

	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// The active editor is removed before the superclass tears the panel down, so no editor
		// stays attached to the table.
		table.removeEditor();
		super.actionDestroy(poolJPO);
		priceAmountEditor = null;
		amountCellEditor = null;
		return true;
	}

	protected void actionCancel() {
		// Yes saves, No discards and reloads, and Cancel or closing the dialog keeps the edits.
		// OK_OPTION has the same value as YES_OPTION, so the Yes branch below catches it.
		int option=JOptionPane.showConfirmDialog(this, this.dialogRes.getString("msgSave"), this.dialogRes.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);

		// Cancel or dialog closed by x
		if (JOptionPane.CANCEL_OPTION==option || JOptionPane.CLOSED_OPTION==option) {
			return;
		} 

		// Save
		else if (JOptionPane.OK_OPTION==option){
			// The dirty flag is cleared only when the save succeeds; a failed save keeps the edits
			// marked.
			if (this.actionSave())
				setSomethingChanged(false);
		}

		// No
		else if (JOptionPane.NO_OPTION==option){
			// No ends editing, resets the toolbar and flag, then reloads the rows from the server,
			// which drops the unsaved values.
			cancelEditing();
			refreshToolbar();

			setSomethingChanged(false);
			actionRefresh();
		}

	}

	protected boolean actionSave() {

		try {
			// Any active cell edit is ended before the rows are read.
			cancelEditing();
			ArrayList<RouteTransaction> routeTransOrderList = new ArrayList<RouteTransaction>();


			// Only rows whose db flag is 'U' are sent; for example, 10 rows with 3 modified give a
			// list of 3, and with none modified the server call is skipped.
			for (int i =0; i<tableModel.getRowCount();i++){
				RouteTransaction rt = (RouteTransaction)tableModel.getObjectAt(i);
				if (rt.getDbFlag() == 'U'){
					routeTransOrderList.add(rt);
				}
			}

			if (routeTransOrderList!=null && routeTransOrderList.size()>0){
				ProxyAppServer.getInstance().getBillingMgr().storeAllRouteTransactions(routeTransOrderList);
			}

			// The flag is cleared and the grid reloaded even when nothing was stored.
			setSomethingChanged(false);
			actionRefreshGrid();

			// refresh the toolbar of the parent's overview table
			if (this.getParentPresentationObjectGeneric()!=null ){
				// The parent presentation object is cast to JRouteCheckIn, so this panel must be
				// placed inside that view.
				JRouteCheckIn parentView = (JRouteCheckIn) this.getParentPresentationObject();
				parentView.getRouteCheckInOverviewTable().refreshToolbar();
			}

			return true;
		} catch (Exception e){
			// On failure an error dialog is shown and false is returned, so actionCancel leaves
			// the dirty flag set.
			ExceptionHandler.handleWithDialog(e,res.getString("msgCannotSave"));
			return false;
		}
	}

	/**
	 * Text and background colours are chosen by model column from the row's RouteTransaction.
	 */
	private class MyColorCellRenderer extends DefaultTableCellRenderer{
		public MyColorCellRenderer() 
		{ 
			super();
		} 

		public Component getTableCellRendererComponent(JTable table,
				Object value, 
				boolean isSelected,
				boolean hasFocus,
				int row, 
				int col) {
			JABSTable absTable = null;
			if (table instanceof JABSTable)
				absTable = (JABSTable)table;
			int column = absTable.convertColumnIndexToModel(col);

			Color textColor = absTable.getForeground();
			Color backgroundColor = absTable.getBackground();
			// The renderer is one shared instance, so the background is reset first; otherwise the
			// yellow from an earlier column-50 cell would stay on later cells.
			setBackground(null);

			if (value!=null){
				int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
				RouteTransaction rt = (RouteTransaction)((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);

				switch (column){
				case 5: // orderStatus
					// Order status is drawn red for transaction type IDs 301, 303, 306 and 308.
					if (rt.getRouteTransactionType()!=null 
					&& (rt.getRouteTransactionType().getID()==301L 
					|| rt.getRouteTransactionType().getID()==303L
					|| rt.getRouteTransactionType().getID()==308L
					|| rt.getRouteTransactionType().getID()==306L)) {
						textColor = ABSStyleProperties.NEW_RED_COLOR;
					} 
					break;
				case 9:
					this.setHorizontalAlignment(SwingConstants.RIGHT);
					// Column 9 is right-aligned and drawn red when numberValue1 is negative.
					if (rt.getNumberValue1()<0){
						textColor = ABSStyleProperties.NEW_RED_COLOR;
					}
					break;
					
				case 50:
					// Column 50 gets a yellow background when doubleValue3 is positive.
					if (rt.getDoubleValue3() > 0) {
						backgroundColor = ABSStyleProperties.NEW_YELLOW_COLOR;
						setBackground(backgroundColor);
					}
					break;
				}
				setForeground(textColor);
			} 
			// The colours are set before the super call because DefaultTableCellRenderer keeps
			// them as its unselected colours and uses the table's selection colours for selected
			// cells.
			Component comp = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row,col);

			return comp;
		}
	}

	/**
	 * Checkbox renderer that is enabled in model columns 0 and 1 only when the row's transaction
	 * type allows manual approval.
	 */
	private class  BooleanCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
	{

		public BooleanCheckBoxCellRenderer()
		{
			super();
			setHorizontalAlignment( SwingConstants.CENTER );
		}
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int col)
		{
			JABSTable absTable = null;
			if (table instanceof JABSTable){
				absTable = (JABSTable)table;
			}

			int column = absTable.convertColumnIndexToModel(col);

			// For a row index at or beyond the table's row count, the table's default String
			// renderer is used instead of the checkbox.
			if (row>=absTable.getRowCount()) {
				absTable.setCellRenderer(col, null);
				absTable.getCellRenderer(row, column);
				return absTable.getDefaultRenderer(String.class).
						getTableCellRendererComponent(absTable, value, isSelected, hasFocus, row, column);
			}

			if(value !=null){
				int modelRow = ((JABSTable) table).convertViewRowToModelRow(row);
				RouteTransaction rt = (RouteTransaction)((ABSPOTableModel) getTableModel()).getObjectAt(modelRow);
				if (column==0	// checkbox approve
						|| column==1) {
					if (!rt.getRouteTransactionType().isApproveManually_YN()){
						setEnabled(false);
					} else {
						setEnabled(true);
					}
				}
			}

			if ( isSelected )
			{
				setForeground( table.getSelectionForeground() );
				setBackground( table.getSelectionBackground() );
			}
			else
			{
				setForeground( table.getForeground() );

				// When the table model is an ABSTableSorter wrapping a model that supplies row or
				// cell colours, the background comes from the wrapped model at the sorted model
				// row; otherwise it is the table background.
				if ( (table.getModel() instanceof ABSTableSorter
						&& ((ABSTableSorter)table.getModel()).getModel() instanceof IABSBackColoredRowTableModel)
						|| (table.getModel() instanceof ABSTableSorter
								&& ((ABSTableSorter)table.getModel()).getModel()  instanceof IABSBackColourCellTableModel)) {
					int modelRow = ((ABSTableSorter)table.getModel()).getModelRow(row);
					int modelColumn = table.convertColumnIndexToModel(column);
					if(((ABSTableSorter)table.getModel()).getModel() instanceof IABSBackColoredRowTableModel) {
						setBackground(((IABSBackColoredRowTableModel)((ABSTableSorter)table.getModel()).getModel()).getBackgroundColorForRow(modelRow));
					}
					if(((ABSTableSorter)table.getModel()).getModel() instanceof IABSBackColourCellTableModel) {
						setBackground(((IABSBackColourCellTableModel)((ABSTableSorter)table.getModel()).getModel()).getBackgroundColorForRowColumn(modelRow, modelColumn));
					}
				} else {
					setBackground( table.getBackground() );
				}
			}

			// A focused, editable cell takes the look-and-feel focus colours, which override the
			// colours set above.
			if(hasFocus && table.isCellEditable(row, column))
			{
				setForeground( UIManager.getColor("Table.focusCellForeground") );
				setBackground( UIManager.getColor("Table.focusCellBackground") );
			}

			// The box is checked only for a non-null Boolean true.
			setSelected((value!=null && ((Boolean)value).booleanValue()));
			return this;
		}
	}
	
	/**
	 * Sets model column 1 to true for every row through the model's setValueAt, so the panel is
	 * marked dirty; the values are stored only when the user saves.
	 */
	public void actionMarkApproveAllOrderTransactions() {
		for (int i=0; i<table.getRowCount(); i++) {
			((RouteCheckInOrdersTableModel)getTableModel()).setValueAt(true, i,1);
		}
	}

}
