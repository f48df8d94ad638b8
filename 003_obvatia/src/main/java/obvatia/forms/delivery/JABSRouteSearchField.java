/*
 * Provides a search field for routes, showing the route number as the code and the description as
 * the text. A typed code is resolved in getPersistentObjectForCode by a server query for that
 * number in the current business unit's plant. When that finds nothing, the query is repeated
 * across all plants. Dialog searches load every route matching the dialog's criteria into the
 * result table. The code lookup and addRowsInTableModelForCondition both add the ACTIVE condition
 * when active filtering is on. The result table takes a saved grid layout when one can be read,
 * and six default columns otherwise.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.callback.CallbackObject;
import obvatia.models.delivery.RouteTableModelForSearch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTable;
import obvatia.swing.table.ABSTableSorter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSRouteSearchField extends JABSExclusiveSearchField {
		
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");
	
	public JABSRouteSearchField() {
		super();
		setErrorMessageNotFound(res.getString("msgRouteNotFound"));
		setTitle(res.getString("lblFindRoute"));
		setFaddingLabelText(getTitle());
		setInnerFaddingLabelText(res.getString("lblFoundRoutes"));
	}	

	/**
	 * Always updates the display. A null po clears the code and description and returns before the
	 * editor focus-lost step; a non-Route po throws ClassCastException.
	 */
	public void setPersistentObject(PersistentObject po) {
		this.po = po;
		if (po == null) {		
			setDisplayedCode(null);
			setDisplayedDescription(null);
			return;
		}
		Route route = (Route) po;
		setDisplayedCode(String.valueOf(route.getRouteNumber()));
		setDisplayedDescription(route.getDescription());
		((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();		
	}
	
	public void initTableModel() {
		tblSearchResultsModel = new RouteTableModelForSearch();	
	}
	
	/**
	 * Here the active filter compares with Boolean.TRUE, as the dialog and the code lookup do.
	 */
	public void addRowsInTableModelForCondition(CallbackObject pl, SelectionCriteria sc) throws Exception {
		// A null criteria is replaced so the active condition always has an object to add to.
		if (sc == null) {
			sc = new SelectionCriteria();
		}		
		
		if (isFilterForActive()) {
			sc.addCondition("ACTIVE", 1, Boolean.TRUE, 9);
		}
		
		setDataArrayNoRemoteDataContainer(ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Route.class));
	}
		
	
	/**
	 * Six columns for model indexes 0 to 5. Columns 1 and 5 are 120 pixels wide, column 3 is 90,
	 * and the others keep TableColumn's default width.
	 */
	private TableColumnModel getDefaultColumns() {		
		DefaultTableColumnModel tcmDefault = new DefaultTableColumnModel();		
		tcmDefault.addColumn(new TableColumn(0));
		tcmDefault.addColumn(new TableColumn(1, 120));
		tcmDefault.addColumn(new TableColumn(2));
		tcmDefault.addColumn(new TableColumn(3, 90));	
		tcmDefault.addColumn(new TableColumn(4));
		tcmDefault.addColumn(new TableColumn(5, 120));			
		return tcmDefault;
	}
	
	public void installDefaultforDialog() {
		if (tblSearchResultsModel != null) {	
			tblSearchResults.setModel(tblSearchResultsModel);
			tableSorter = (ABSTableSorter)tblSearchResults.getModel();
			// With no saved layout the defaults are used. A saved layout that fails to build is
			// deleted and replaced by the defaults.
			if (dialog.getGridInfo() == null) {			
				tableColumnModel = getDefaultColumns();
				tblSearchResults.setColumnModel(tableColumnModel);				
			}
			else {				
				try {
					tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());	
					tblSearchResults.setColumnModel(tableColumnModel);
				}
				catch (Exception e) {
					tableColumnModel =	getDefaultColumns();
					tblSearchResults.setColumnModel(tableColumnModel);
					dialog.deleteSavedGridInfo();
				}
			}
		}
		tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);	
		tableSorter = (ABSTableSorter)tblSearchResults.getModel();
	}
	
	public PersistentObject getPersistentObjectForCode(String routeNumber) {
		ArrayList collection;
		// Only non-blank, all-digit codes are looked up; anything else returns null without a
		// server call.
		if (routeNumber != null && !routeNumber.trim().equals("") && ABSUtil.containsJustDigits(routeNumber)) {
			SelectionCriteria sc = new SelectionCriteria();
			
			if (isFilterForActive()) {
				sc.addCondition("ACTIVE", 1, Boolean.TRUE, 9);
			}
			// The route number is passed as the typed string, not parsed into a number.
			sc.addCondition("ROUTENUMBER", 1, routeNumber, 9);			
			sc.addCondition("PLANT", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
			collection = null;

			try {
				collection = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Route.class);
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			// nothing found in the current plant: search all plants, ordered by route id
			if (collection == null || collection.size() == 0) {
				// The plant condition is removed with the same arguments it was added with; the
				// active and route-number conditions stay.
				sc.removeCondition("PLANT", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
				sc.addCondition("orderByRouteId", 1, null, 9);
				try {
					collection = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Route.class);
				}
				catch (Exception e) {
					ExceptionHandler.handle(e);
				}	
				// Whether the second call fails or finds nothing, the result is null.
				if (collection == null) {
					return null;
				}
				if (collection.size() == 0) {
					return null;
				}
			
			}

			// The first route is taken even when several share the number.
			return (Route) collection.get(0);		
		}
		return null;
	}
		
	public JABSSearchDialog createDialog() {
		// The field is disabled before its dialog is created.
		setEnabled(false);
		return new JABSRouteSearchDialog(this, createDummyFrame());
	}

	public void addRowsInListModel() {
	}
	
	public String getPropertyNameForListIndex(int selectionCriteriaRow) {		
		return null;
	}
	
}
