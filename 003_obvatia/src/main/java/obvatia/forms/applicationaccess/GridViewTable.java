/*
 * Lists the saved views of one grid, either the current user's own views or the shared ones, and
 * edits them in a JGridView dialog. The constructor finds the grid by className and reloads it by
 * id. syncWithModel maps the grid's columns onto the runtime table model, and the views are then
 * loaded. getCollection attaches each view's filters to those same mapped column objects. The
 * caller supplies the live table model, table and settings panel through the setters, and the
 * editor dialog reads them when it is created and opened. In shared mode the grid's default view
 * is shown in bold and refused by acceptLine.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Grid;
import obvatia.bl.applicationaccess.GridColumn;
import obvatia.bl.applicationaccess.GridView;
import obvatia.bl.applicationaccess.ViewFilter;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.applicationaccess.GridViewTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.IGridSettings;
import obvatia.swing.JABSGridSettingsCommon;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class GridViewTable extends JABSTablePanel implements ListSelectionListener {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");

	/**
	 * Model of the grid being customised; syncWithModel returns at once while this is null.
	 */
	private transient IABSTableModel actualTableModel;

	private boolean shared;

	private String className;

	/**
	 * Grid row found by className; it stays null if the first lookup throws, and getCollection
	 * then returns an empty list.
	 */
	private Grid actualGrid;

	private transient IGridSettings actualTablePanel;

	private JABSTable actualTable;

	protected JABSButton btnPersonalizeView;

	protected JABSButton btnShareView;

	/**
	 * Common methods for grids
	 */
	protected transient JABSGridSettingsCommon gridSettingsCommon;

	/**
	 * Constructor for grid view table
	 *
	 * @param gridSettingsCommon common methods for grids
	 * @param className the name of the grid
	 * @param shared true if shared view, false otherwise
	 */
	public GridViewTable(JABSGridSettingsCommon gridSettingsCommon, String className, boolean shared) {
		super(true, 79);

		this.gridSettingsCommon = gridSettingsCommon;
		setTitle(shared ? res.getString("titleSharedViews") : res.getString("titleMyViews"));
		this.shared = shared;
		this.className = className;

		try {
			// The result of the name lookup is reloaded by its id through genericLoad. A failure
			// in either call is handled here, and actualGrid keeps the last value that was
			// assigned.
			actualGrid = ProxyAppServer.getInstance().getApplicationAccessMgr().findGridByName(className);
			actualGrid = (Grid) ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericLoad(actualGrid.getID(), Grid.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// actualTableModel is set only through setActualTableModel, which repeats this sync, so
		// the mapping is completed once the caller supplies the model.
		syncWithModel();

		setParentObject(actualGrid);

		table.getSelectionModel().addListSelectionListener(this);

		populate();
		int row = table.getSelectedRow();
		int modelRow = table.convertViewRowToModelRow(row);

		// A negative model row means no row is selected. That gives a null view, which acceptLine
		// refuses, so the share button stays disabled.
		GridView gridView = (modelRow >= 0) ?
				(GridView) getTableModel().getObjectAt(modelRow) :
				null;

		boolean enableModify = getAccessLevel() == 0 && acceptLine(gridView);

		if (btnShareView != null) {
			// Sharing also needs a sysadmin user on top of level 0 access and an accepted row.
			btnShareView.setEnabled(enableModify && currentUser.isSysadmin());
		}
	}

	/**
	 * In shared mode, shows the default view of the grid in bold
	 */
	@Override
	protected boolean isRowShowInBold(int viewRow) {
		// A view row at or past the model's row count is never shown in bold.
		if (viewRow >= tableModel
				.getRowCount()) {
			return false;
		}

		if (shared && (actualGrid != null) && (actualGrid.getDefaultGridView() != null)) {
			int modelRow = table.convertViewRowToModelRow(viewRow);
			GridView gv = (GridView) tableModel.getObjectAt(modelRow);

			// The match is by id, so a separately loaded copy of the default view still counts as
			// the default.
			return gv != null && gv.getID() == actualGrid.getDefaultGridView().getID();
		}
		return false;
	}

	private void syncWithModel() {
		/*
		 * Synchronize the grid from database (Grid and GridColumns) with the
		 * runtime table model
		 */
		if (actualTableModel == null || actualGrid == null || actualGrid.getGridColumns() == null) {
			return;
		}

		int nrCol = actualTableModel.getColumnCount();

		for (int i = 0; i < nrCol; i++) {
			/*
			 * Try to find the column in the grid by property if exists else by
			 * name
			 */
			String colProperty = null;

			colProperty = actualTableModel.getColumnProperty(i);

			String dbColumnName = colProperty;

			// A column without a property falls back to its display name. For example, property ""
			// and name "Amount" look for a GridColumn named "Amount".
			if (dbColumnName == null || "".equalsIgnoreCase(dbColumnName.trim())) {
				dbColumnName = actualTableModel.getColumnName(i);
			}

			for (GridColumn gc : actualGrid.getGridColumns()) {
				// Only the first GridColumn with that name is linked; grid columns that match no
				// model column are left unchanged.
				if (gc.getName().equals(dbColumnName)) {
					gc.setTableModelColumnIndex(i);
					gc.setTableModelColumnName(actualTableModel.getColumnName(i));
					gc.setTableModelColumnProperty(colProperty);
					break;
				}
			}
		}
	}

	public void setActualTableModel(IABSTableModel actualTableModel) {
		this.actualTableModel = actualTableModel;
		syncWithModel();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (actualGrid != null && actualGrid.getID() > 0) {
			// The incoming criteria are discarded and rebuilt: views of this grid with the panel's
			// shared flag, owned by the current user in personal mode, loaded together with their
			// filters.
			conditions = new SelectionCriteria();

			conditions.addCondition("GRID_ID", 1, Long.valueOf(actualGrid.getID()), 9);

			if (!shared) {
				conditions.addCondition("OWNERUSER_ID", 1,
						Long.valueOf(ProxyAppServer.getInstance().getSysUserProfile().getID()),
						9);
			}

			conditions.addCondition("SHARED_YN", 1, Boolean.valueOf(shared), 9);
			conditions.addCondition("loadAlsoGridFilters", 1, Boolean.TRUE, 9);

			ArrayList<GridView> data = ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericGetAll(conditions, GridView.class);

			// attach the filters of each view to the columns of the loaded grid
			if (data != null && actualGrid.getGridColumns() != null) {
				for (GridView gv : data) {
					if (gv.getViewFilters() == null) {
						continue;
					}
					for (ViewFilter vf : gv.getViewFilters()) {
						for (GridColumn gc : actualGrid.getGridColumns()) {
							// The match is by id, so each filter points at the GridColumn instance
							// that syncWithModel filled with model indexes. A filter whose column
							// is not in the grid keeps the server's copy.
							if (gc.getID() == vf.getGridColumn().getID()) {
								vf.setGridColumn(gc);
								break;
							}
						}
					}
				}
			}

			return data;
		}
		return Collections.emptyList();
	}

	@Override
	public void deleteRecord(long id) throws Exception, ServerArchipelException {
		ProxyAppServer.getInstance().getApplicationAccessMgr().deleteGridView(id);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		GridViewDialog dlg = new GridViewDialog(getAccessLevel(), tableModel, shared);

		// APPLICATION_EXCLUDE keeps this dialog from being blocked by other application-modal
		// dialogs.
		dlg.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		// The loaded grid becomes the dialog's parent object.
		dlg.setParentObject(actualGrid);

		return dlg;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new GridViewTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		final TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 100));
		tcm.addColumn(new TableColumn(1, 360));

		return tcm;
	}

	public void setActualTablePanel(IGridSettings tablePanel) {
		this.actualTablePanel = tablePanel;
	}

	public void setActualTable(JABSTable actualTable) {
		this.actualTable = actualTable;
	}

	protected boolean acceptLine(GridView gridView) {
		if (shared) {
			// In shared mode the default view itself is refused: with a default id of 7, view 7 is
			// rejected and view 8 accepted.
			return gridView != null && actualGrid != null &&
					actualGrid.getDefaultGridView() != null &&
					gridView.getID() != actualGrid.getDefaultGridView().getID();
		}
		// Personal mode accepts any view once the grid has a default view.
		return gridView != null && actualGrid != null && actualGrid.getDefaultGridView() != null;

	}

	@Override
	protected void openDialog(int mode) throws Exception {
		// Modes 1 and 6 always open. Other modes open only when the selected row holds no view or
		// Modify is enabled.
		if (mode == 1 || mode == 6) {
			super.openDialog(mode);
		} else {
			int row = table.getSelectedRow();
			int modelRow = table.convertViewRowToModelRow(row);
			GridView gridView = (GridView) getTableModel().getObjectAt(modelRow);

			if (gridView == null || btnModify.isEnabled()) {
				super.openDialog(mode);
			}
		}
	}

	private class GridViewDialog extends JDataEntryDialog {
		public GridViewDialog(int accessLevel, IABSTableModel myModel, boolean shared) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(shared ? GridViewTable.this.res.getString("titleSharedView_Text")
					: GridViewTable.this.res.getString("titleMyView_Text"));
		}

		@Override
		public void actionCancel() {
			super.actionCancel();
			// Cancel reloads the view list from the server.
			GridViewTable.this.populate();
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// The editor reads the live table, the settings panel and the fetch mode through these
			// overrides. isFetchOnePage dereferences actualTablePanel, so setActualTablePanel must
			// have been called first.
			final JGridView gvd = new JGridView() {
				@Override
				public JABSTable getCurrentTable() {
					return GridViewTable.this.actualTable;
				}

				@Override
				public IGridSettings getActualTablePanel() {
					return GridViewTable.this.actualTablePanel;
				}

				@Override
				protected boolean isFetchOnePage() {
					return GridViewTable.this.actualTablePanel.isFetchOnePage();
				}
			};

			gvd.setParentPresentationObject(this);
			gvd.setActualTableModel(GridViewTable.this.actualTableModel);

			return gvd;
		}

		@Override
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
				JABSPresentationObjectGeneric parentPresentationObject) {
			((JGridView) absPresentationObject).setParentInformation(GridViewTable.this.shared);
			((JGridView) absPresentationObject).setActualTableModel(GridViewTable.this.actualTableModel);

			// The shared flag and table model are pushed into the editor on every open, so a model
			// set after the dialog was built is still used.
			return super.actionOpen(mode, tablePanel, parentPresentationObject);
		}
	}
}
