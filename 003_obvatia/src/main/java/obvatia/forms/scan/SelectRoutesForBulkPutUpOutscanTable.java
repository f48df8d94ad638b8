/*
 * A Swing table panel that lists delivery routes of one plant department for bulk put-up outscan
 * and opens a read-only detail dialog for a single selected route. The header panel holds status
 * check boxes and a date range. Pressing Load calls the inherited populate, and getCollection
 * turns the header controls into SelectionCriteria for the scan manager on the app server. The
 * nested model maps each BulkPutUpRouteView to a 13-value row and back. The detail dialog reads
 * its route through getSelectedRoute on the enclosing panel, so the table selection drives what it
 * shows.
 */
package obvatia.forms.scan;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSGridSettingsNew;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SelectRoutesForBulkPutUpOutscanTable extends JABSTablePanel
        implements ListSelectionListener, ActionListener {
	/**
	 * Field initializers run only after the superclass constructor returns, so this bundle is not
	 * yet set during any overridden method called from super().
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");
	ABSResourceBundle resButtons;

	private JLabel lblPlantDepartment;
	private JLabel lblStatus;

	private JABSRedisplayField txtPlantDepartment;
	
	private JABSCheckBox cbStatusNotStarted;
	private JABSCheckBox cbStatusInProgress;
	private JABSCheckBox cbStatusOpened;
	private JABSCheckBox cbStatusCompletedFromDate;
	
	private JABSDateField txtFromDate;
	private JABSDateField txtToDate;
	
	private JABSButton btnLoad;
	
	private PlantDepartment currentPlantDepartment;

	/**
	 * The department is kept for initControls, which writes its code and description into the
	 * header; a null department fails there.
	 */
	public SelectRoutesForBulkPutUpOutscanTable(PlantDepartment plantDep) {
		super(false, 98);
		currentPlantDepartment = plantDep;
		titleLabel.setText(res.getString("titleSelectRoutesDlg"));
		innerTitleLabel.setText(res.getString("tableTitleRoutes"));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
		// initControls dereferences the header fields, so createHeaderPanel must already have
		// built them by this point.
		initControls();
		// When the base panel has a modify button, it is turned into a View button that opens the
		// detail dialog; valueChanged keeps it enabled only for a single selected row.
		if (btnModify != null) {
			resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText(resButtons.getString("btnView"));
			btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
			if (ABSSettings.isShowToolbarText()) {
				btnModify.setABSText();
			}
		}
	}
	
	@Override
	public int getDefaultSortColumn() {
		return 2;
	}
	
	@Override
	protected void createHeaderPanel() {
		// If this runs from the superclass constructor, res is still null because field
		// initializers have not run yet, so the bundle is loaded here.
		if (res == null)
			res = ABSResourceBundle.getBundle("OutscanMats_Res");

		lblPlantDepartment = new JLabel(res.getString("lblPackingDepartment"));
		txtPlantDepartment = new JABSRedisplayField();
		txtPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblStatus = new JLabel(res.getString("lblStatus"));
		cbStatusNotStarted = new JABSCheckBox(res.getString("lblstatusNotStarted"));
		cbStatusInProgress = new JABSCheckBox(res.getString("lblstatusInProgress"));
		cbStatusOpened = new JABSCheckBox(res.getString("lblstatusOpened"));
		cbStatusCompletedFromDate = new JABSCheckBox(
				res.getString("lblstatusCompletedFrom"));
		txtFromDate = new JABSDateField();
		txtToDate = new JABSDateField();
		txtToDate.setEndDateField();
		btnLoad = new JABSButton(res.getString("btnLoad"));
		btnLoad.addActionListener(this);

		headerPanel = new ABSGridBagPanel();
		// Row 1 shows the department; row 2 holds the status filters, the date range and Load, at
		// grid columns 1 to 8.
		int lineNo = 1;
		((ABSGridBagPanel) headerPanel).addComponent(lblPlantDepartment, lineNo, 1);
		((ABSGridBagPanel) headerPanel).addFilledComponent(txtPlantDepartment, lineNo, 2, 8, 1, 2);
		lineNo++;
		((ABSGridBagPanel) headerPanel).addComponent(lblStatus, lineNo, 1);
		((ABSGridBagPanel) headerPanel).addComponent(cbStatusNotStarted, lineNo, 2);
		((ABSGridBagPanel) headerPanel).addComponent(cbStatusInProgress, lineNo, 3);
		((ABSGridBagPanel) headerPanel).addComponent(cbStatusOpened, lineNo, 4);
		((ABSGridBagPanel) headerPanel).addComponent(cbStatusCompletedFromDate, lineNo, 5);
		((ABSGridBagPanel) headerPanel).addComponent(txtFromDate, lineNo, 6);
		((ABSGridBagPanel) headerPanel).addComponent(txtToDate, lineNo, 7);
		((ABSGridBagPanel) headerPanel).addComponent(btnLoad, lineNo, 8, 1, 2);
		lineNo++;
	}

	/**
	 * Defaults select every open status and leave completed routes out, with both dates set to
	 * today.
	 */
	private void initControls() {
		txtPlantDepartment.setText(currentPlantDepartment.getCode() + " | "
				+ currentPlantDepartment.getDescription());
		cbStatusNotStarted.setSelected(true);
		cbStatusInProgress.setSelected(true);
		cbStatusOpened.setSelected(true);
		cbStatusCompletedFromDate.setSelected(false);
		// Built from the current millis, so the date fields start on today's date in the JVM's
		// time zone.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		txtFromDate.setDate(today);
		txtToDate.setDate(today);
	}

	@Override
	protected void configureTable() {
		// The renderers cast values to Date, so columns 2 and 5 must hold dates. Counting only the
		// seven model columns added with true, these are delivery date and production deadline.
		table.setCellRenderer(2, new SqlDateCellRenderer());
		table.setCellRenderer(5, new SqlTimestampRenderer());
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// accessLevel is passed, but the dialog's own getAccessLevel and setAccessLevel pin it to
		// 1.
		SelectRoutesForBulkPutUpOutscanDialog dlg = new SelectRoutesForBulkPutUpOutscanDialog(getAccessLevel(),
				tableModel);
		// TOOLKIT_EXCLUDE keeps the dialog from being blocked by toolkit-modal dialogs.
		dlg.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		return dlg;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SelectRoutesForBulkPutUpOutscanTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Seven columns with their widths, one for each model column added with true as the fourth
		// addColumn argument, from route number to production status.
		TableColumnModel tcm;
		tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 100));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 120));
		tcm.addColumn(new TableColumn(4, 50));
		tcm.addColumn(new TableColumn(5, 130));
		tcm.addColumn(new TableColumn(6, 100));
		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			// The incoming criteria are replaced, so the filter comes only from the header
			// controls.
			conditions = new SelectionCriteria();
			// Each checked status adds one condition. With the defaults, the criteria hold
			// statusNotStarted, statusInProgress and statusOpened, then the two dates: five
			// conditions.
			if (cbStatusNotStarted.isSelected())
				conditions.addCondition("statusNotStarted", 1, "true", 9);
			if (cbStatusInProgress.isSelected())
				conditions.addCondition("statusInProgress", 1, "true", 9);
			if (cbStatusOpened.isSelected())
				conditions.addCondition("statusOpened", 1, "true", 9);
			if (cbStatusCompletedFromDate.isSelected())
				conditions.addCondition("statusCompleted", 1, "true", 9);

			// Both date bounds are sent even when the completed box is unchecked.
			conditions.addCondition("statusCompletedFromDate", 1, txtFromDate.getSQLDate(), 9);
			
			conditions.addCondition("statusCompletedToDate", 1, txtToDate.getSQLDate(), 9);

			return ProxyAppServer.getInstance().getScanMgr().getAllForOutscanBulkByRoute(conditions);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return Collections.EMPTY_LIST;
		}
	}

	public BulkPutUpRouteView getSelectedRoute() {
		int selectedRow = getTable().getSelectedRow();
		// Returns null when nothing is selected. Under multiple selection, JTable's getSelectedRow
		// gives the lowest selected index.
		if (selectedRow < 0) {
			return null;
		}

		// The view row is converted to a model row because sorting reorders the view. Reading the
		// model at the view index would pick the wrong route.
		ArrayList list = (ArrayList) getTableModel().getObjectAt(getTable().convertViewRowToModelRow(selectedRow));
		// The view returned is rebuilt from the row values, not the object first loaded, so status
		// and fill percentage are not set on it.
		BulkPutUpRouteView newObject = (BulkPutUpRouteView) ((ABSDefaultTableModel) getTableModel())
				.mapRowToObject(list);
		return newObject;

	}

	@Override
	public void deleteRecord(long id) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Exactly one selected row enables View, because the detail dialog shows only one route.
		if ((table.getSelectedRowCount() > 1) || (table.getSelectedRowCount() == 0)) {
			btnModify.setEnabled(false);
		} else {
			btnModify.setEnabled(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Load button is wired to this listener; it reloads the table with the current
		// header filters.
		if (e.getSource() == btnLoad) {
			populate();
		}
	}

	/**
	 * Create all actions and buttons.
	 */
	@Override
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();

		// When the 0x20 bit of currentConfig is set, the base show-columns listener is removed
		// before this panel's own action is added, so one click opens one dialog.
		if ((currentConfig & 0x20) != 0) {
			btnShowColumns.removeActionListener(actionShowColumns);
			actionShowColumns = new ShowColumnsAction();
			btnShowColumns.addActionListener(actionShowColumns);
		}
	}

	/**
	 * Action class for the showing of customize the table dialog.
	 */
	protected class ShowColumnsAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The grid settings dialog is created on the first click and reused after that. It is
			// keyed by this panel's class name and passes whether the 0x10 bit of currentConfig is
			// set.
			if (customizeTableDialog == null) {
				customizeTableDialog = new JABSGridSettingsNew(SelectRoutesForBulkPutUpOutscanTable.this,
						res.getString("titleSelectRoutesDlg"),
						SelectRoutesForBulkPutUpOutscanTable.this.getClass().getName(), ((currentConfig & 0x10) != 0),
						getCurrentGridView());
			}
			customizeTableDialog.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
			customizeTableDialog.setVisible(true);
		}
	}
	
	/**
	 * Column order here must match the index positions used by mapObjectToRow and mapRowToObject.
	 * Columns added with false carry values that getSelectedRoute reads back.
	 */
	public class SelectRoutesForBulkPutUpOutscanTableModel extends ABSDefaultTableModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");
	
		@SuppressWarnings("unchecked")
		public SelectRoutesForBulkPutUpOutscanTableModel() {
			super();
			addColumn("COLUMN_0", "routeControlID", Long.class, false, null);
			addColumn("COLUMN_1", res.getString("colRouteNo"), Integer.class, true, null);
			addColumn("COLUMN_2", res.getString("colDeliveryDay"), String.class, true, null);
			addColumn("COLUMN_3", res.getString("colDeliveryDate"), Date.class, true, null);
			addColumn("COLUMN_4", res.getString("colDepot"), String.class, true, null);
			addColumn("COLUMN_5", res.getString("colFill"), Long.class, true, null);
			addColumn("COLUMN_6", res.getString("colProdDeadline"), Date.class, true, null);
			addColumn("COLUMN_7", res.getString("colProdStatus"), Integer.class, true, null);
			addColumn("COLUMN_8", "statusID", Integer.class, false, null);
			addColumn("COLUMN_9", "requested", Integer.class, false, null);
			addColumn("COLUMN_10", "delivered", Integer.class, false, null);
			addColumn("COLUMN_11", "activestock", Boolean.class, false, null);
			addColumn("COLUMN_12", "routeDesc", String.class, false, null);
		}
	
		@Override
		protected ArrayList mapObjectToRow(Object obj) {
			// Builds the 13 values in column order. Index 7 holds the status text for display, and
			// index 8 keeps the numeric status.
			BulkPutUpRouteView bulkView = (BulkPutUpRouteView) obj;
			ArrayList row = new ArrayList();
			row.add(Long.valueOf(bulkView.getRouteControlID()));
			row.add(Long.valueOf(bulkView.getRouteNumber()));
			row.add(bulkView.getRouteDayDescription());
			row.add(bulkView.getDrivingDate());
			row.add(bulkView.getDepotCode());
			// The fill percentage depends on whether this workstation has a multi-read scanner
			// attached, so the same route can show different fills on different workstations.
			row.add(Long.valueOf(bulkView.getFillPercentage(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached())));
			row.add(bulkView.getPackingDeadline());
			row.add(getDescriptionForRouteStatus(bulkView.getStatus()));
			row.add(Integer.valueOf(bulkView.getStatus()));
			row.add(Long.valueOf(bulkView.getRequested()));
			row.add(Long.valueOf(bulkView.getDelivered()));
			row.add(Boolean.valueOf(bulkView.isExistsActiveStock()));
			row.add(bulkView.getRouteDescription());
			return row;
		}
	
		@Override
		public Object mapRowToObject(ArrayList data) {
			// Reads values back by fixed index: 0 to 6 and 9 to 12. Status (7, 8) and fill (5) are
			// left unset.
			BulkPutUpRouteView bulkView = new BulkPutUpRouteView();
			bulkView.setRouteControlID((Long) data.get(0));
			bulkView.setRouteNumber((Long) data.get(1));
			bulkView.setRouteDayDescription((String) data.get(2));
			bulkView.setDrivingDate((Date)data.get(3));
			bulkView.setDepotCode((String)data.get(4));
			bulkView.setPackingDeadline((Date)data.get(6));
			bulkView.setRequested((Long) data.get(9));
			bulkView.setDelivered((Long) data.get(10));
			
			bulkView.setExistsActiveStock((Boolean) data.get(11));
			bulkView.setRouteDescription((String)data.get(12));
			
			return bulkView;
		}
	
		/**
		 * Reuses the check box labels. For example, status 4 shows the completed-from label, and
		 * any value outside 1 to 4 gives an empty cell.
		 */
		private String getDescriptionForRouteStatus(int status) {
			String statusName;
			switch (status) {
			case 1:			// not started
				statusName = res.getString("lblstatusNotStarted");
				break;
			case 2:		// in progress
				statusName = res.getString("lblstatusInProgress");
				break;
			case 3:		// opened				
				statusName = res.getString("lblstatusOpened");
				break;
			case 4: 	// completed	
				statusName = res.getString("lblstatusCompletedFrom");
				break;
			default:
				statusName = "";
			}
			return statusName;
		}
	}

	public class SelectRoutesForBulkPutUpOutscanDialog extends JDataEntryDialog {

		private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");
		
		/**
		 * Set in jbInit of the presentation object; mapObjectToScreen expects it to exist.
		 */
		private RouteDetailsForBulkPutUpOutscanTable routeDetailTable;
		
		public SelectRoutesForBulkPutUpOutscanDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(1, myModel, true);
			setTitleForm(res.getString("titleRouteDetail"));
		}
		
		@Override
		protected void createFormToolBar() {
			// The toolbar holds only the exit button.
			ArrayList listToolBar = new ArrayList();
			AbstractAction cancelAction = new AbstractAction("cancel") {
				@Override
				public void actionPerformed(ActionEvent e) {
					SelectRoutesForBulkPutUpOutscanDialog.this.dispose();
				}
			};
			this.btnExit.setTABTraverseable(false);
			// Escape on key release, anywhere in the focused window, runs the cancel action. That
			// only disposes the dialog, while clicking Exit also restores the header controls.
			this.btnExit.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
			this.btnExit.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
			this.btnExit.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// Header controls are re-enabled on exit. The date fields are enabled only
					// when the completed filter is checked, since the dates bound completed
					// routes.
					SelectRoutesForBulkPutUpOutscanTable.this.setHeaderControlsEnabled(true);
					if (cbStatusCompletedFromDate.isSelected()) {
						SelectRoutesForBulkPutUpOutscanTable.this.txtFromDate.setEnabled(true);
						SelectRoutesForBulkPutUpOutscanTable.this.txtToDate.setEnabled(true);
					} else {
						SelectRoutesForBulkPutUpOutscanTable.this.txtFromDate.setEnabled(false);
						SelectRoutesForBulkPutUpOutscanTable.this.txtToDate.setEnabled(false);
					}
					SelectRoutesForBulkPutUpOutscanDialog.this.dispose();
				}
			});
			listToolBar.add(this.btnExit);
			this.toolBar = new JABSScrollableToolBar(listToolBar);
			refreshToolbar();
			this.centerPanel2.add(this.toolBar, BorderLayout.NORTH);
		}
		
		@Override
		public void refreshToolbar(int currentAccessLevel) {
			// Guards calls made before createFormToolBar has built the toolbar.
			if (this.toolBar == null) {
				return;
			}
			this.btnExit.setVisible(true);
			this.btnExit.setEnabled(true);
			this.toolBar.repaint();
		}

		@Override
		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JRouteDetailsForBulkPutUp(this);
		}
		
		@Override
		public void setMode(int dialogMode) {
			// The mode is pinned to 3 whatever the caller passes, and getMode reports the same
			// value.
			super.setMode(3);
		}

		@Override
		public int getMode() {
			return 3;
		}

		@Override
		public int getAccessLevel() {
			return 1;
		}

		@Override
		public void setAccessLevel(int accessLevel) {
			super.setAccessLevel(1);
		}
		
		class JRouteDetailsForBulkPutUp extends JABSPresentationObjectGeneric<BulkPutUpRouteView> {

			public JRouteDetailsForBulkPutUp(DataEntryFormIC dataEntryFormIC) {
				super(dataEntryFormIC);
				// Starts with an empty view so the generic form always has a current object before
				// mapping.
				setCurrentObject(new BulkPutUpRouteView());
			}
			
			@Override
			protected void jbInit() {
				// The detail table is created here and stored in the dialog's field, so
				// mapObjectToScreen can use it.
				routeDetailTable = new RouteDetailsForBulkPutUpOutscanTable();
				setLayout(new BorderLayout());
				add(routeDetailTable, BorderLayout.CENTER);
			}
			
			@Override
			protected void mapObjectToScreen(BulkPutUpRouteView po) {
				// Ignores po and passes the enclosing panel's selected route, so the detail table
				// follows the table selection. It gets null when no row is selected.
				routeDetailTable.setCurrentObject(getSelectedRoute());
			}

			@Override
			protected void mapScreenToObject(BulkPutUpRouteView po) {
			}

			@Override
			public BulkPutUpRouteView load(long oID) throws Exception {
				return null;
			}
			
		}
		
	}
	
	/**
	 * Right-aligns each call, because the renderer component is reused for every cell. It formats
	 * java.sql.Date values with the default-locale date format.
	 */
	public static class SqlDateCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int currentrow, int col) {
			setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
			// A null value renders as an empty cell with no tooltip, so a tooltip left over from
			// an earlier cell does not carry over.
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, currentrow, col);
				setToolTipText(null);
				return comp;
			}
			String formattedDate = DateFormat.getDateInstance().format((Date) value);
			Component comp = super.getTableCellRendererComponent(table, formattedDate, isSelected, hasFocus,
					currentrow, col);
			return comp;
		}
	}

	/**
	 * Same as SqlDateCellRenderer but with date and time. The value must still cast to
	 * java.sql.Date.
	 */
	public static class SqlTimestampRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int currentrow, int col) {
			setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, currentrow, col);
				setToolTipText(null);
				return comp;
			}
			String formattedDate = DateFormat.getDateTimeInstance().format((Date) value);
			Component comp = super.getTableCellRendererComponent(table, formattedDate, isSelected, hasFocus,
					currentrow, col);
			return comp;
		}
	}
	
}
