/*
 * Shows the routes picked for bulk put-up outscan as a table, one row per BulkPutUpRouteView,
 * backed by the selectedRoutes list, where row n of the table and entry n of the list name the
 * same route. setRoutes merges routes into the table and starts one background task that calls
 * populate every five minutes. getCollection reloads the listed routes from the server, reports
 * and releases routes that no longer come back, and restores the user's priority order. Priorities
 * set the row order and are swapped by moveUpRoute and moveDownRoute, while selection changes
 * switch buttons on the parent form.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.bl.scan.ScanException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OutscanBulkPutUpByRoutesTable extends JABSTablePanel implements ListSelectionListener {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");

	/**
	 * Routes currently shown, in row order, so a table row index is also an index into this list;
	 * null until setRoutes is first called.
	 */
	private ArrayList          selectedRoutes;
	/**
	 * Created on the first setRoutes call and stopped in actionDestroy; it runs
	 * RefreshRouteScreen.
	 */
	private ScheduledExecutorService executorService;
	/**
	 * True while the timed refresh runs; updateCurrentRoute returns at once while it is set.
	 */
	private boolean refreshing;
	
	private OutscanBulkPutUpByRouteForm parentForm; 
	
	public OutscanBulkPutUpByRoutesTable(OutscanBulkPutUpByRouteForm parent) {
		super(false, ListSelectionModel.SINGLE_SELECTION, false, false);
		table.setSortingAllowed(false);
		
		parentForm = parent;
		
		// Multiple interval selection lets removeSelectedRoute act on several rows, while the
		// single-row methods use the first selected row.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Selection changes go to valueChanged, which switches buttons on the parent form.
		table.getSelectionModel().addListSelectionListener(this);
		
	}


	public void changeSelectionMode(int selectionMode) {
		table.setSelectionMode(selectionMode);
	}
	
	protected DataEntryFormIC createDataEntryDialog() {
		return null;
	}

	protected TableColumnModel initTableColumnModel() {
	    TableColumnModel tcm = new DefaultTableColumnModel();
	    tcm.addColumn(new TableColumn(0,90));
	    tcm.addColumn(new TableColumn(1,100));
	    tcm.addColumn(new TableColumn(2,100));
	    tcm.addColumn(new TableColumn(3,120));
	    tcm.addColumn(new TableColumn(4,90));
	    tcm.addColumn(new TableColumn(5,90));
	    tcm.addColumn(new TableColumn(6,90));
	    tcm.addColumn(new TableColumn(7,90));
	    return tcm;
	}

	protected IABSTableModel initTableModel() {
		return new OutscanBulkPutUpByRouteTableModel();
	}

 
	/**
	 * With nothing listed it returns an empty set without a server call, which also keeps
	 * getRouteIdsList from returning null here. On any failure the error goes to ExceptionHandler
	 * and an empty set is returned, and selectedRoutes keeps its old contents.
	 */
	public Collection getCollection(SelectionCriteria conditions){
		if(this.selectedRoutes==null || this.selectedRoutes.size()==0) { 
			return Collections.emptySet();
			
		}
		try {
			ArrayList newRoutes = ProxyAppServer.getInstance().getScanMgr().loadRoutesForOutscanBulkByRoute(getRouteIdsList());
			
			//check for routes completed
			String completedRoutes = null;
			ArrayList completedRouteList = null; 
			for(int i=0;i<selectedRoutes.size();i++) {
				BulkPutUpRouteView routeView = (BulkPutUpRouteView)selectedRoutes.get(i);
				// A listed route missing from the server answer counts as completed; contains
				// relies on BulkPutUpRouteView equality.
				if(!newRoutes.contains(routeView)) {
					// Route numbers are joined with commas, e.g. missing routes 12 and 15 give
					// "12,15".
					if(completedRoutes==null) {
						completedRoutes = "";
						completedRoutes+= routeView.getRouteNumber();
					} else { 
						completedRoutes+= ","+routeView.getRouteNumber();
					}
					if(completedRouteList==null) {
						completedRouteList = new ArrayList();
					}
					completedRouteList.add(routeView);
				}
			}
			if(completedRoutes!=null) {
				if(completedRouteList!=null){
					// Completed routes are released with a false flag, the same call
					// removeSelectedRoute makes.
					ProxyAppServer.getInstance().getScanMgr().updateAllRouteControlsForOutscanBulk(completedRouteList,false);
				}
				// Two or more routes use the plural message pair and a single route uses the other
				// pair; the list is never null here because it is filled together with
				// completedRoutes.
				if(completedRouteList.size()>1) { 
					JOptionPane.showMessageDialog(this,res.getString("msgRoutesComp1")+" "+completedRoutes+" "+res.getString("msgRoutesComp2"),res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this,res.getString("msgRoutesComp3")+" "+completedRoutes+" "+res.getString("msgRoutesComp4"),res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
				}
			}
			// Priorities are carried over from the current rows and the server answer is sorted by
			// them so the rows come back in the order the user set.
			for(int i=0;i<newRoutes.size();i++) {
				BulkPutUpRouteView newView = (BulkPutUpRouteView)newRoutes.get(i);
				int oldIndex = selectedRoutes.indexOf(newView);
				if(oldIndex>-1) {
					newView.setPriority(((BulkPutUpRouteView)selectedRoutes.get(oldIndex)).getPriority());
				}
			}
			// Routes that had no old row keep the priority they arrived with.
			Collections.sort(newRoutes,new RoutePriorityComparator());
			// The reloaded list replaces the old one, so completed routes are gone from it.
			this.selectedRoutes=newRoutes;
	
			return this.selectedRoutes;
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		return Collections.emptySet();

	}
	
	/**
	 * updates the route if needed
	 * @param routeControlID
	 * @throws TableModelConstraintException
	 */
	public void updateCurrentRoute(long routeControlID)  throws TableModelConstraintException{
		// Skipped while the timed refresh runs, so the list is not changed while it is being
		// reloaded.
		if(refreshing)return;
		if(routeControlID>0 && (this.selectedRoutes!=null && this.selectedRoutes.size()!=0)) {
			// A probe view carrying only the ID finds the row, so this lookup relies on equals
			// matching by route control ID.
			BulkPutUpRouteView foundRoute = new BulkPutUpRouteView();
			foundRoute.setRouteControlID(routeControlID);
			int index = this.selectedRoutes.indexOf(foundRoute);
			if(index<0) {
				return;
			}
			foundRoute = (BulkPutUpRouteView)this.selectedRoutes.get(index);
			// The priority is read from the current row because the freshly loaded view gets it
			// below.
			int prio = foundRoute.getPriority();
			try {
				foundRoute = ProxyAppServer.getInstance().getScanMgr().loadRouteForOutscanBulkByRoute(routeControlID);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}	
			foundRoute.setPriority(prio);
			// A completed route is reported and removed from both the model and the list;
			// otherwise its row is replaced in place at the same index.
			if(foundRoute.isBulkPutUpCompleted()) {
					JOptionPane.showMessageDialog(this,res.getString("txtMessageAreaRoute")+" "+foundRoute.getRouteNumber()+" "+res.getString("msgWarningCompleted"),res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
					//remove completed routes from table
  				    removeRouteFromTable(index);
			} else {
				this.selectedRoutes.set(index, foundRoute);
				getTableModel().updateObject(index, foundRoute);
			}	
			
		} 
		
	}
	/**
	 * When routes are already listed, a route equal to a listed one replaces it in place and keeps
	 * its priority, and any other route is appended. Both paths start the refresh task only once.
	 */
	public void setRoutes(ArrayList routes)  throws TableModelConstraintException{
		
		int selectedRow = this.getTable().getSelectedRow();
		
		if(selectedRoutes!=null && selectedRoutes.size()>0) {
			// New routes get priorities counting up from the last row's priority plus one; e.g. a
			// last priority of 4 and two new routes give 5 and 6.
			int maxPrio = ((BulkPutUpRouteView)selectedRoutes.get(selectedRoutes.size()-1)).getPriority()+1;
			 
			 for(int i=0;i<routes.size();i++) {
				 BulkPutUpRouteView newObject = (BulkPutUpRouteView)routes.get(i);
				 int index = selectedRoutes.indexOf(newObject);
				 if(index>-1){ 
					 newObject.setPriority(((BulkPutUpRouteView)selectedRoutes.get(index)).getPriority());
					 selectedRoutes.set(index, newObject);
					 getTableModel().updateObject(index, newObject);
				 } else { 
					 newObject.setPriority(maxPrio++);
					 selectedRoutes.add(newObject);
					 getTableModel().addObject(newObject);
				 }		
			 }
			 // In-place updates keep indexes and appended rows go after them, so the row index
			 // read before the merge still names the same route.
			 if(selectedRow>-1) {
				 table.setRowSelectionInterval(selectedRow, selectedRow);
			 }
			 if(executorService==null) { 
				 executorService = Executors.newScheduledThreadPool(1);
				 // First run five minutes after creation, then every five minutes, on the pool's
				 // single thread.
				 executorService.scheduleAtFixedRate(new RefreshRouteScreen(), 5, 5, TimeUnit.MINUTES);
			 }
		} else {
			// The given list itself becomes the backing list, so later changes to it by the caller
			// reach this table's list.
			selectedRoutes = routes;
			getTableModel().addObjects(selectedRoutes);
			if(executorService==null) { 
				 executorService = Executors.newScheduledThreadPool(1);
				 executorService.scheduleAtFixedRate(new RefreshRouteScreen(), 5, 5, TimeUnit.MINUTES);
			}
		}
	}

	/**
	 * Releases every selected route on the server, then drops them from the list and rebuilds the
	 * model from it; if the server call fails, all rows stay.
	 */
	public void removeSelectedRoute(){
		
		int[] selectedRows = this.getTable().getSelectedRows();
		if(selectedRows==null || selectedRows.length==0) {
			return;
		}
		BulkPutUpRouteView newObject;
		ArrayList routes = new ArrayList();
		for(int i=0;i<selectedRows.length;i++) {
			 // Views are collected first, because removing by index inside this loop would shift
			 // the later indexes.
			 newObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRows[i]);
			 routes.add(newObject);	 
		}

//		update all routes for outscan bulk
		try {
			ProxyAppServer.getInstance().getScanMgr().updateAllRouteControlsForOutscanBulk(routes,false);
			
			
			for(int i=0;i<routes.size();i++) {
				// Removal is by object, so the order of removals does not matter.
				selectedRoutes.remove(routes.get(i));			  
			}
	
			// Rebuilding the rows from the list makes row indexes match list indexes again.
			getTableModel().populate(selectedRoutes);
			
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}	

		
	}
	
	/**
	 * Model row and list entry are removed at the same index so they stay aligned.
	 */
	public void removeRouteFromTable(int selectedRow){ 
		getTableModel().removeRow(selectedRow);
		selectedRoutes.remove(selectedRow);	
	}
	
	/**
	 * ScanException goes to the caller; any other failure is handled here and the row stays.
	 */
	public void completeSelectedRoute() throws ScanException {
		int selectedRow = this.getTable().getSelectedRow();
		if(selectedRow<0) {
			return;
		}
		BulkPutUpRouteView newObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRow);
//		 check if pu matches the completed status 
		 if(newObject.getDelivered()!=newObject.getRequested() && 
				newObject.getFillPercentage(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached())<100) { 
			 // Reached only when delivered differs from requested and the fill percentage is under
			 // 100; "No" (options[1]) is the preselected button.
			 Object[] options = {"Yes","No"};
			 int opt = 
			 JOptionPane.showOptionDialog(this,res.getString("msgErrorNotFilled"),res.getString("msgWarning"),
			  				                                  JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,options,options[1]);
			 // Only an explicit "Yes" goes on to complete the route; "No" or closing the dialog stops.
			 if(opt!=JOptionPane.YES_OPTION) {
				 return;
			 }
			 
		 }
		 
		// complete route 
		 try {
			ProxyAppServer.getInstance().getScanMgr().completeRouteForOutscanBulk(newObject.getRouteControlID());
			// Row and list entry are removed only after the server call returns without error.
			getTableModel().removeRow(selectedRow);
			selectedRoutes.remove(selectedRow);
		} catch (ScanException ex) {
			throw ex; 
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
	
	/**
	 * Returns the view at the first selected row, or null when nothing is selected.
	 */
	public BulkPutUpRouteView getSelectedRoute(){
		int selectedRow = this.getTable().getSelectedRow();

		if(selectedRow<0) {
			return null;
		}
		BulkPutUpRouteView newObject;
		
		newObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRow);
			
		return newObject;
	}
	
	/**
	 * Returns the route control IDs as Long in row order, or null when no route is listed.
	 */
	public ArrayList getRouteIdsList() { 
		if(this.selectedRoutes==null || this.selectedRoutes.size()==0) {
			return null;
		}
		ArrayList list = new ArrayList(this.selectedRoutes.size());
		for(int i=0;i<this.selectedRoutes.size();i++) {
			list.add(Long.valueOf(((BulkPutUpRouteView)this.selectedRoutes.get(i)).getRouteControlID()));
		}
	   return list;
	}
	
	/**
	 * Swaps priorities with the row above, re-sorts, rebuilds the model and keeps the moved route
	 * selected. Example: priorities 1, 2, 3 with row 1 selected become 2, 1, 3, the sort puts the
	 * moved route at row 0, and row 0 is selected. Row 0 cannot move up.
	 */
	public void moveUpRoute() {
		if(this.selectedRoutes==null) {
			return;
		}
		int selectedRow = this.getTable().getSelectedRow();
		if(selectedRow<=0) {
			return;
		}
		
		BulkPutUpRouteView beforeObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRow-1);
		BulkPutUpRouteView selectedObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRow);
		
		int beforePrio = beforeObject.getPriority();
		
		beforeObject.setPriority(selectedObject.getPriority());
		selectedObject.setPriority(beforePrio);
		Collections.sort(selectedRoutes,new RoutePriorityComparator());
		getTableModel().populate(selectedRoutes);
		table.setRowSelectionInterval(selectedRow-1, selectedRow-1);
	
	}
	
	/**
	 * Works like moveUpRoute with the row below; the last row cannot move down.
	 */
	public void moveDownRoute() {
		if(this.selectedRoutes==null) {
			return;
		}

		int selectedRow = this.getTable().getSelectedRow();
		if(selectedRow<0 || selectedRow==(this.selectedRoutes.size()-1)) {
			return;
		}
		
		BulkPutUpRouteView afterObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRow+1);
		BulkPutUpRouteView selectedObject = (BulkPutUpRouteView)selectedRoutes.get(selectedRow);
		
		int afterPrio = afterObject.getPriority();
		
		afterObject.setPriority(selectedObject.getPriority());
		selectedObject.setPriority(afterPrio);
		Collections.sort(selectedRoutes,new RoutePriorityComparator());
		getTableModel().populate(selectedRoutes);
		table.setRowSelectionInterval(selectedRow+1, selectedRow+1);
	
	}
	
	public void deleteRecord(long imID) {
	}

	public boolean actionDestroy() {
		if(this.executorService!=null){ 
			// shutdownNow also interrupts a refresh that is running at that moment.
			this.executorService.shutdownNow();
		}
		return actionDestroy(false);
	}
	
	
	/**
	 * Returns the backing list itself, not a copy.
	 */
	public ArrayList getSelectedRoutes() {
		return selectedRoutes;
	}
	public class OutscanBulkPutUpByRouteTableModel extends ABSDefaultTableModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanMats_Res");
		
		public OutscanBulkPutUpByRouteTableModel() {
			addColumn( null    , "routeControlID", Long.class   , false, null);
			addColumn( null    , res.getString("colRouteNo"), Integer.class   , true, null);
			addColumn( null    , res.getString("colDelDay"), String.class   , true, null);
			addColumn( null    , res.getString("colDate"), Date.class   , true, null);
			addColumn( null    , res.getString("colDepot"), String.class   , true, null);
			addColumn( null    , res.getString("colRequired"), Integer.class   , true, null);
			addColumn( null    , res.getString("colFilled"), Integer.class   , true, null);
			addColumn( null    , res.getString("colSubstitute"), Integer.class   , true, null);
			addColumn( null    , res.getString("colFill"), Long.class   , true, null);
		}

		
		/**
		 * Values are added in the order of the columns in the constructor, with the route control
		 * ID first. The fill percentage uses the workstation's multi-read scanner setting, as
		 * completeSelectedRoute does.
		 */
		protected ArrayList mapObjectToRow(Object obj) {
			BulkPutUpRouteView stockDelivery = (BulkPutUpRouteView) obj;
		
			 ArrayList row = new ArrayList();
			 row.add(Long.valueOf(stockDelivery.getRouteControlID()));
			 row.add(Long.valueOf(stockDelivery.getRouteNumber()));
			 row.add(stockDelivery.getRouteDayDescription());
			 row.add(stockDelivery.getDrivingDate());
			 row.add(stockDelivery.getDepotDescription());
			 row.add(Long.valueOf(stockDelivery.getRequested()));
			 row.add(Long.valueOf(stockDelivery.getDelivered()));
			 row.add(Long.valueOf(stockDelivery.getSubstitute()));
			 row.add(Long.valueOf(stockDelivery.getFillPercentage(ABSSettings.getWorkstationSettings().isMultiReadScannerAttached())));
			
			return row;
		}	
	}
	

	/**
	 * The report button needs at least one selected row, the substitute scan button exactly one.
	 */
	public void valueChanged(ListSelectionEvent e) {
		//enable /disable print route button
		if(this.getTable().getSelectedRowCount()<=0) {
			parentForm.enableRouteStatusReportButton(false);
		} else {
			parentForm.enableRouteStatusReportButton(true);
		}
		//enable disable substitute btn
		parentForm.enableSubstituteScanButton(getNoOfSelectedRoutes()==1);
		
	}
	
	 public int getNoOfSelectedRoutes() {
		return this.getTable().getSelectedRowCount();
	}
	 
	 /**
	  * Orders views by priority through ABSUtil.compareIntegers; objects that are not route views
	  * compare as equal.
	  */
	 private class RoutePriorityComparator implements Comparator {
	  		public int compare(Object o1, Object o2) { 
				try {
					BulkPutUpRouteView ob1 = (BulkPutUpRouteView)o1;
					BulkPutUpRouteView ob2 = (BulkPutUpRouteView)o2;
					return ABSUtil.compareIntegers(ob1.getPriority(),ob2.getPriority());
				} catch (ClassCastException cce) {
					return 0;
				}
	  	}
	
	 }

 	/**
 	 * Right-aligns the value in one chosen column and shows it with exactly two decimals in the
 	 * default locale, e.g. 87.5 as 87.50; other columns render as usual, and a null value shows
 	 * empty with no tooltip.
 	 */
 	public static class PercentageCellRenderer extends DefaultTableCellRenderer {
		private int column;

		public PercentageCellRenderer(int col) {
			column = col;
		}
 
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int currentrow, int col) {
			if (column != col) return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, currentrow, col);

			setHorizontalAlignment(SwingConstants.RIGHT);

			if (value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, currentrow, col);
				setToolTipText(null);
				return comp;
			}

			Double amount = (Double)value;
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(2);
			numberFormat.setMinimumFractionDigits(2);

			Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, currentrow, col);

			return comp;
		}

	}
 	
 	/**
 	 * The refreshing flag and the parent form's refresh info are set around populate and cleared
 	 * after it.
 	 */
 	private class RefreshRouteScreen implements Runnable {
		public void run() {
			refreshing=true;
			parentForm.addRefreshInfo(true);
			populate();
			refreshing=false;
			parentForm.addRefreshInfo(false);
		}
 	}
 
	

}
