/*
 * Provides a search field for picking a distribution point, showing its number as the code and its
 * description as the text. Dialog searches go through addRowsInTableModelForCondition. It adds the
 * filters from addToSelectionCriteriaFromFilters and loads the server's list into the result
 * table. Typed codes go through getPersistentObjectForCode, which fetches the list and matches the
 * number on the client. The cleanroom batch id and the customer-related flag are read on each
 * search, so their setters only affect searches that start after they are called. The result table
 * uses a saved grid layout when one can be read, and six default columns otherwise.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.delivery.DistributionPointsTableModelForSearchField;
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
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JABSDistributionPointSearchField extends JABSExclusiveSearchField{
	ABSResourceBundle res = ABSResourceBundle.getBundle("ABSDistributionPointSearchField_Res");
	/**
	 * Zero or less adds no condition; a positive id adds a filterOnCleanroomBatchId condition to
	 * every dialog search.
	 */
	private long cleanRoomBatchId;
	/**
	 * When true, every dialog search adds the filterOnCustomerRelated condition.
	 */
	private boolean filterForCustomerRelated;
	
	public JABSDistributionPointSearchField(){
		super();	
		setTitle(res.getString("srfMessagesFindConsumptionPoint")); 
		setFaddingLabelText(getTitle());
		setInnerFaddingLabelText(res.getString("srfMessagesFoundConsumptionPoints"));
		// Business-unit filtering is on from construction, so dialog searches start limited to the
		// current business unit.
		setFilterForBusinessUnit(true);
	}
	
	@Override
	public void addRowsInListModel() {		
	}

	@Override
	public String getPropertyNameForListIndex(int selectionCriteriaRow) {
		return null;
	}
	
	public void setPersistentObject(PersistentObject po) {
		setPersistentObject(po, true);
	}	

	/**
	 * Stores po even when display is false, so the value can change without touching the shown
	 * code and description. Casting null is legal, so a null po only clears the display (if asked)
	 * and returns before the editor focus-lost step. A non-null po that is not a DistributionPoint
	 * throws ClassCastException.
	 */
	public void setPersistentObject(PersistentObject po, boolean display) {
		this.po = po;
		DistributionPoint dp = (DistributionPoint) po;
		if (po == null) {
			if (display) {			
				setDisplayedCode(null);
				setDisplayedDescription(null);
			}
			return;
		}
		if (display) {		
			// The number is shown as its decimal string, which is the form
			// getPersistentObjectForCode compares a typed code against.
			setDisplayedCode(String.valueOf(dp.getDistributionPointNumber()));
			setDisplayedDescription(dp.getDescription());		
		}
		((JABSSearchField.ABSSearchControlEditor)editor).setItemFocusLost();		
	}
	
	@Override
	public void initTableModel() {
		    tblSearchResultsModel = new DistributionPointsTableModelForSearchField();	
	}
	
	@Override
	public void addRowsInTableModelForCondition(CallbackObject pl,
			SelectionCriteria sc) throws Exception {
		// A null criteria is replaced so that the filters below always have an object to add to.
		if(sc == null){
			sc = new SelectionCriteria();
		}
		
		sc = addToSelectionCriteriaFromFilters(sc);	
	
		List<DistributionPoint> distributionPoints =  getDistributionPointsList(sc);
		// Collecting into a new ArrayList gives the table its own list rather than the one
		// returned by the proxy.
		setDataArrayNoRemoteDataContainer(distributionPoints.stream().collect(Collectors.toCollection(ArrayList::new)));
			
	}
	
	public List<DistributionPoint> getDistributionPointsList(SelectionCriteria sc) throws ServerArchipelException{
		return  ProxyAppServer.getInstance().getDeliveryMgr().getCollectionForDistributionPointSearchField(sc);
	}
		
	/**
	 * Changes and returns the same criteria object. Example: with business-unit filtering on,
	 * cleanRoomBatchId 42 and filterForCustomerRelated false, two conditions are added:
	 * businessUnit with the current unit's id, and filterOnCleanroomBatchId with 42.
	 */
	public SelectionCriteria addToSelectionCriteriaFromFilters(SelectionCriteria sc){
		if(searchField.isFilterForBusinessUnit()){
			sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9 );
		}
		
		if(this.cleanRoomBatchId>0){
			sc.addCondition("filterOnCleanroomBatchId", 1, Long.valueOf(this.cleanRoomBatchId), 9 );
		}
		if(this.filterForCustomerRelated){
			sc.addCondition("filterOnCustomerRelated", 4, Integer.valueOf(2), 9 );
		}
		
		return sc;
	}
	
	@Override
	public void installDefaultforDialog() {
		// Defaults are assigned first, so tableColumnModel is filled even when there is no dialog
		// or saved layout.
		tableColumnModel = getDefaultColumns();
		if(dialog != null && dialog.getGridInfo() != null){
			try{
			tableColumnModel = dialog.getGridInfo().getTableColumnModel(tblSearchResultsModel.getColumnCount());
			}catch (Exception e){
				// A saved layout that cannot be built for the current column count is deleted and
				// replaced by the defaults.
				tableColumnModel =	getDefaultColumns();
				dialog.deleteSavedGridInfo();
			}
		}
		if(tblSearchResultsModel != null){
			tblSearchResults.setModel(tblSearchResultsModel);
			tblSearchResults.setColumnModel(tableColumnModel);
		}else{
		 tblSearchResults = new JABSTable(tblSearchResultsModel, tableColumnModel);
		}
		tableSorter   = (ABSTableSorter)tblSearchResults.getModel();
	}
	
	/**
	 * Six columns for model indexes 0 to 5: the first is 100 pixels wide and the rest are 80.
	 */
	private TableColumnModel getDefaultColumns() {		
		DefaultTableColumnModel tcmDefault    = new DefaultTableColumnModel();
		tcmDefault.addColumn(new TableColumn(0, 100));
		tcmDefault.addColumn(new TableColumn(1, 80));
		tcmDefault.addColumn(new TableColumn(2, 80));
		tcmDefault.addColumn(new TableColumn(3, 80));
		tcmDefault.addColumn(new TableColumn(4, 80));
		tcmDefault.addColumn(new TableColumn(5, 80));
		return tcmDefault;
	}
	
	@Override
	public PersistentObject getPersistentObjectForCode(String code) {
		// An empty code returns null.
		if (ABSUtil.isEmpty(code)) {
			return null;
		}
		
		// if same entry don't search
		if (po != null && code != null && code.equals(String.valueOf(((DistributionPoint)po).getDistributionPointNumber()))) {
			return po;
		}			
		SelectionCriteria sc = null;
		// The additional criteria are copied, and the typed number is not added to them. The
		// server therefore returns every point matching those criteria, and the number is matched
		// below.
		if(searchField.getAdditionalSelectionCriteria() != null) {
			sc = (SelectionCriteria)searchField.getAdditionalSelectionCriteria().makeCopy();	
		}
		if(sc == null) {
			sc = new SelectionCriteria();
		}
		
		long number;
		try {
		    // A code that is not a valid long, such as "12a", returns null without a server call.
		    number = Long.parseLong(code);
		} catch (NumberFormatException nfe) {
		    return null;
		}
		try {	
		    List<DistributionPoint> distributionPoints = getDistributionPointsList(sc);
		    
		    // Two or more points sharing the number count as ambiguous: an error dialog is shown
		    // and null is returned.
		    if(distributionPoints.stream().filter(e->number == e.getDistributionPointNumber()).count() > 1) {
		    	JOptionPane.showMessageDialog(this,res.getString("msgErrorConsumptionPointsWithSameCode"), res.getString("titleError"), JOptionPane.ERROR_MESSAGE);
				return null;
		    }
		    
		    Optional<DistributionPoint> foundDistributionPoint = distributionPoints.stream().filter(e->number == e.getDistributionPointNumber()).findFirst();
		    if(foundDistributionPoint.isPresent()) {
		    	return foundDistributionPoint.get();
		    }
		    
		} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
		}		
		// When no point matches, or the server call fails and is handed to ExceptionHandler, the
		// object currently held is returned.
		return  super.po;
	}
	
	@Override
	public JABSSearchDialog createDialog() {
		setEnabled(false);
		return new JABSDistributionPointDialog(this, createDummyFrame());
	}

	public void setCleanRoomBatchId(long cleanRoomBatchId) {
		this.cleanRoomBatchId = cleanRoomBatchId;
	}

	public long getCleanRoomBatchId() {
		return cleanRoomBatchId;
	}

	public void setFilterForCustomerRelated(boolean filterForCustomerRelated) {
		this.filterForCustomerRelated= filterForCustomerRelated;
	}
}
