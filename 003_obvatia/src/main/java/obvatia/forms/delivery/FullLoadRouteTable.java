/*
 * Shows the full-load routes for the parent form's driving-date range and the chosen status in a
 * table with a read-only details dialog. The parent presentation supplies the from and to dates
 * and owns this panel. A status radio group in the header picks the option sent to the scan
 * manager, and changing it reloads the table. The table model turns each BulkPutUpRouteView into a
 * row and back. The details dialog takes its route from the row selected when it opens and passes
 * it to a FullLoadRouteProductsTable.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table tab for routes, built by the parent presentation and given that presentation so it can
 * read the driving-date fields when loading.
 */
public class FullLoadRouteTable extends JABSTablePanel implements
		ListSelectionListener {

	private ABSResourceBundle res;
	private FullLoadStatusControlForm.FullLoadStatusControlPresentation parentPresentation;
	private ABSRBBtnGroup rbStatus;
	private ABSResourceBundle resButtons;

	public FullLoadRouteTable(FullLoadStatusControlForm.FullLoadStatusControlPresentation parentPresentation) {
		super(false, 98, false, true, false, false);
		this.parentPresentation = parentPresentation;
		if (res == null)
			res = ABSResourceBundle.getBundle("FullLoadRequirementScan_Res");
		setTitle(res.getString("titleTab1"));
		setTitleVisible(false);
		setShowFaddingLabelBelowHeaderPanel(true);

		setParentPresentationObject(parentPresentation);

		// The modify button becomes a "View" button here because records are only looked at, not
		// edited.
		if (btnModify != null) {
			resButtons = ABSResourceBundle.getBundle("Buttons_Res");
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon(
					"/obvatia/icons/details.gif"));
			btnModify.setText(resButtons.getString("btnView"));
			btnModify.setToolTipText(resButtons
					.getString("btnView_ToolTipText"));
			if (ABSSettings.isShowToolbarText())
				btnModify.setABSText();
		}

	}

	protected void createHeaderPanel() {
		// The bundle must be loaded before StatusRBBtnGroup is built, because that inner class
		// reads its option texts from this outer field.
		res = ABSResourceBundle.getBundle("FullLoadRequirementScan_Res");
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rbStatus = new StatusRBBtnGroup().createABSRBBtnGroup();
		headerPanel.add(rbStatus.getRBButton(1));
		headerPanel.add(rbStatus.getRBButton(2));
		headerPanel.add(rbStatus.getRBButton(3));
		// Option 3 is preselected, so the first load uses status 3 until the user picks another
		// button.
		rbStatus.setSelectedValue(3);
		rbStatus.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				populate();
			}

		});

	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		RouteDetailsDialog detailsDialog = new RouteDetailsDialog(
				getAccessLevel(), tableModel);
		return detailsDialog;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new FullLoadRouteTableModel();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) {
		try {
			// Both dates are turned into long values before the call. The selected radio value, 1
			// to 3, is passed as the status filter.
			return ProxyAppServer.getInstance().getScanMgr()
					.loadAllRoutesForFullLoadStatusControl(
							ABSUtil.fromDateToLong(parentPresentation.txtFromDrivingDate.getSQLDate()),
							ABSUtil.fromDateToLong(parentPresentation.txtToDrivingDate.getSQLDate()),
							rbStatus.getSelectedValue());
		} catch (Exception ex) {
			// On any failure the error is reported and an empty set is returned, so the table is
			// cleared instead of keeping stale rows.
			ExceptionHandler.handle(ex);
			return Collections.emptySet();
		}
	}

	public void deleteRecord(long id) {
	}

	/**
	 * The View button is enabled only while a row is selected (a selected row index of 0 or more),
	 * so the details dialog can't open without a route.
	 */
	public void valueChanged(ListSelectionEvent e) {
		// this is called when table selection changes.
		int selectedRow = getTable().getSelectedRow();
		if (selectedRow < 0) {
			btnModify.setEnabled(false);
		} else {
			btnModify.setEnabled(true);
		}
	}

	/**
	 * Builds view columns for model indices 0 to 5 with their pixel widths. Model column 6
	 * (COL_FILL) gets no view column here.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(4, 90));
		tcm.addColumn(new TableColumn(5, 90));
		return tcm;
	}

	/**
	 * Returns null when no row is selected. Otherwise the view row is converted to a model row so
	 * the right record is read after sorting, and that row is rebuilt into a route object.
	 */
	public BulkPutUpRouteView getSelectedRoute() {
		int selectedRow = getTable().getSelectedRow();
		if (selectedRow < 0) {
			return null;
		}
		ArrayList list = (ArrayList) (getTableModel()
				.getObjectAt(getTable().convertViewRowToModelRow(selectedRow)));
		BulkPutUpRouteView newObject = (BulkPutUpRouteView) ((ABSDefaultTableModel) getTableModel())
				.mapRowToObject(list);
		return newObject;
	}

	/**
	 * The radio options carry the values 1, 2 and 3, matching the button indices added in
	 * createHeaderPanel.
	 */
	private class StatusRBBtnGroup extends ABSRBBtnGroupModel {
		StatusRBBtnGroup() {
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbStatus1");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbStatus2");
			optionValues[2] = 3;
			optionText[2] = res.getString("rbStatus3");
		}
	}
	
	/**
	 * Column keys COLUMN_0 to COLUMN_6 give the order in which mapObjectToRow must add the row
	 * values.
	 */
	private class FullLoadRouteTableModel extends ABSDefaultTableModel {

		public final static String COL_ID = "COLUMN_0";

		public final static String COL_DATE = "COLUMN_1";

		public final static String COL_ROUTE = "COLUMN_2";

		public final static String COL_QTY_NEEDED = "COLUMN_3";

		public final static String COL_QTY_FILLED = "COLUMN_4";

		public final static String COL_QTY_REMAINING = "COLUMN_5";

		public final static String COL_FILL = "COLUMN_6";

		ABSResourceBundle res = null;

		public FullLoadRouteTableModel() {

			res = ABSResourceBundle
					.getBundle("FullLoadRequirementScan_Res");
			// The ID column is added with its last-but-one flag false, unlike every other column,
			// and its caption comes from a literal, not from the bundle.
			addColumn(COL_ID, "routecontrolID",
					Long.class, false, null);
			addColumn(COL_DATE, res.getString("colDate"),
					Date.class, true, null);
			addColumn(COL_ROUTE, res.getString("colRoute"),
					String.class, true, null);
			addColumn(COL_QTY_NEEDED, res.getString("colQtyNeeded"),
					Integer.class, true, null);
			addColumn(COL_QTY_FILLED, res.getString("colQtyFilled"),
					Integer.class, true, null);
			addColumn(COL_QTY_REMAINING, res.getString("colQtyFRemaining"),
					Integer.class, true, null);
			addColumn(COL_FILL, res.getString("colFill"),
					Long.class, true, null);			
		}

		/**
		 * Returns null for a null input. Otherwise it builds the row in column order.
		 */
		protected ArrayList mapObjectToRow(Object obj) {

			if (obj == null)
				return null;

			BulkPutUpRouteView stockDelivery = (BulkPutUpRouteView) obj;
			ArrayList row = new ArrayList();
			row.add(new Long(stockDelivery.getRouteControlID())); // COL_ID
			row.add(stockDelivery.getDrivingDate()); // COL_DATE
			// Route number and description are joined into one text cell, for example number 12
			// and description North giving "12 | North".
			row.add(stockDelivery.getRouteNumber() + " | " + stockDelivery.getRouteDescription()); // COL_ROUTE
			row.add(new Long(stockDelivery.getRequested())); // COL_QTY_NEEDED			
			row.add(new Long(stockDelivery.getDelivered())); // COL_QTY_FILLED
			// Remaining is derived as requested minus delivered, for example 40 requested and 25
			// delivered giving 15.
			row.add(Long.valueOf(stockDelivery.getRequested()-stockDelivery.getDelivered())); // COL_QTY_REMAINING
			row.add(Long.valueOf(stockDelivery.getFillPercentage())); //COL_FILL
			return row;
		}

		/**
		 * Reads back only ID, date, requested and delivered, from indices 0, 1, 3 and 4. The
		 * joined route text and the derived cells are not turned back into fields.
		 */
		public Object mapRowToObject(ArrayList data) {

			if (data == null) {
				return null;
			}

			BulkPutUpRouteView stockDelivery = new BulkPutUpRouteView();
			stockDelivery.setRouteControlID(((Long) data.get(0)).longValue()); // COL_ID
			stockDelivery.setDrivingDate(((Date) data.get(1))); // COL_DATE
			stockDelivery.setRequested(((Long) data.get(3)).longValue()); // COL_QTY_NEEDED
			stockDelivery.setDelivered(((Long) data.get(4)).longValue()); // COL_QTY_FILLED
			return stockDelivery;
		}

	}

	/**
	 * Same mapping as mapRowToObject, but it also returns null for any input that isn't an
	 * ArrayList.
	 */
	public PersistentObject mapToPersistentObject(Object dataObj) {
		if (dataObj == null || !(dataObj instanceof ArrayList))
			return null;

		ArrayList data = (ArrayList) dataObj;

		BulkPutUpRouteView stockDelivery = new BulkPutUpRouteView();
		stockDelivery.setRouteControlID(((Long) data
				.get(0)).longValue());
		stockDelivery.setDrivingDate(((Date) data
				.get(1)));
		stockDelivery.setRequested(((Long) data
				.get(3)).longValue());
		stockDelivery.setDelivered(((Long) data
				.get(4)).longValue());
		return stockDelivery;
	}

	// Details dialog is always opened read-only, whatever mode or access level is requested
	protected class RouteDetailsDialog extends JDataEntryDialog {
		private ABSResourceBundle res = ABSResourceBundle
				.getBundle("FullLoadRequirementScan_Res");
		private FullLoadRouteProductsTable routeDetailTable;

		public RouteDetailsDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			// Access level 1 is passed whatever value the caller gave.
			super(1, myModel, false);
			setTitleForm(res.getString("titleRouteDetail"));
		}

		protected JABSPresentationObjectGeneric createPresentationObject() {
			return new JProductsOnRoute(this);
		}

		public void setMode(int dialogMode) {
			super.setMode(3);
		}

		public int getMode() {
			return 3;
		}

		public int getAccessLevel() {
			return 1;
		}

		public void setAccessLevel(int accessLevel) {
			super.setAccessLevel(1);
		}

		/**
		 * Presentation that fills the dialog with the products table for the route selected in the
		 * outer table.
		 */
		class JProductsOnRoute extends JABSPresentationObjectGeneric<BulkPutUpRouteView> {

			public JProductsOnRoute(DataEntryFormIC dataEntryFormIC) {
				super(dataEntryFormIC);
				// Starts with an empty route object, so the presentation has a current object
				// before any data is shown.
				setCurrentObject(new BulkPutUpRouteView());
			}

			protected void jbInit() {
				// Creates the dialog-level products table field that mapObjectToScreen later
				// fills, so jbInit must run first.
				routeDetailTable = new FullLoadRouteProductsTable();
				this.setLayout(new BorderLayout());
				this.add(routeDetailTable, BorderLayout.CENTER);
				this.setPreferredSize(new Dimension(600, 300));
			}

			protected void mapScreenToObject(BulkPutUpRouteView po) {
				
			}

			protected void mapObjectToScreen(BulkPutUpRouteView po) {
				// The object passed in is ignored. The outer table's current selection is used
				// instead, so the details follow whichever row is selected when the screen is
				// mapped.
				routeDetailTable.setCurrentObject(getSelectedRoute());
			}

			/**
			 * Returns null, so nothing is loaded by ID.
			 */
			public BulkPutUpRouteView load(long oID) throws Exception {
				return null;
			}
		}

	}
}
