package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableRoutesStatusControl extends JABSAvailableOptions {
	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
	private JLabel lblDrivingDate;
	private JABSDateField dfDrivingDate;
	private JABSRedisplayDate txtRedisplayDrivingDate;
	private ArrayList allDays;
	private boolean populatemodel = false;
	private long rowSelected = -1L;

public AvailableRoutesStatusControl(int accessLevel, JABSTablePanel tablePanel) {
	super(accessLevel,tablePanel);
	setTitleForm(res.getString("titleAdd_Routes"));
	setTitleAvailable(res.getString("titleAvailable_Routes"));
	setTitleSelected(res.getString("titleSelected_Routes"));
	allDays = new ArrayList();
	try {
		allDays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
	} catch (Exception e){
		ExceptionHandler.handle(e);
	}
}

	/**
	 * Create the ABSTableModel specific for this form.
	 */
	protected IABSTableModel initTableModel(){
		return new myTableModel();
	}
	
	/**
	 * Create the TableColumnModel specific for this form.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 150));
		return tcm;		
	}
	
	/**
	* This method has to be overwriten to return the initial Collection for the Available data.
	*/
	public ArrayList getInitialCollectionAvailable() {
		// While the header is being filled from stored criteria, no routes are fetched;
		// refreshAvailable clears the flag after the first repopulation.
		if(populatemodel)
			return null;
		// If the Day list could not be loaded in the constructor, the available list stays empty
		// instead of querying without a day.
		if (allDays.size() == 0)
			return null;
		Day day = null;
		// The driving date is mapped to the application's day numbering and matched against the
		// loaded Day records; if several share the number, the last one wins.
		int dayNr = ABSUtil.getABSDayOfWeek(dfDrivingDate.getDate());
		Iterator it = allDays.iterator();
		while (it.hasNext()){
			Day d = (Day)it.next();
			if (d.getDayNumber() == dayNr)
				day = d;
		}
		if (day == null)
			return null;
		
		ArrayList allData = new ArrayList();
		try {
			// Only routes of the current business unit's plant that are valid on the chosen day
			// and date are offered; a failed call leaves the list empty.
			allData = 
				ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesValidForDay(
					day.getID(),
					ABSSettings.getCurrentBusinessUnit().getPlant().getID(),
					"Y",
					ABSUtil.fromDateToLong(dfDrivingDate.getSQLDate()));
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return allData;
		}

	/**
	* This method has to be overwriten to return the Collection that is going to be populated in the Selectd list.
	*/
	public ArrayList getCollectionSelected() {
		return new ArrayList();
	}
	
		/**
	* This method has to be overwriten to return the Collection that is going to be populated in the Available list.
	*/
	public ArrayList getCollectionAvailable() {
		// Returns the cached result of the last refreshAvailable, not a fresh query, so the server
		// is hit only when the date changes.
		if (populatemodel)
			return null;
		return initialCollectionAvailable;
	}
	
	public void fillHeaderPanelControls(){
		// Setting the flag before the date is set keeps the DateChangeListener's refresh from
		// querying while the header is still being populated.
		populatemodel = true;
		mapSelectionCriteriaToScreen(getLastSelectionValues());
	} 

	protected void createHeaderPanel(){	
		ABSGridBagPanel panel = new ABSGridBagPanel();
		headerPanel = new JPanel();		
		lblDrivingDate = new JLabel();
		lblDrivingDate.setText(res.getString("lblDrivingDate_Text1"));
		dfDrivingDate = new JABSDateField();
		dfDrivingDate.addDateChangeListener(new DateChangeListener() {
			public void dateChanged(DateChangeEvent e){
				refreshAvailable();
			}
			
		}
		);
		txtRedisplayDrivingDate = new JABSRedisplayDate();
		txtRedisplayDrivingDate.setRedisplayFor(dfDrivingDate);
		
		int idx = 1;
		panel.addComponent(lblDrivingDate,idx,1,1,1);			
		panel.addComponent(dfDrivingDate,idx,2,1,1);
		// Only the last add increments idx, keeping label, field and redisplay text on row 1.
		panel.addComponent(txtRedisplayDrivingDate,idx++,3,1,1);

		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(panel,BorderLayout.WEST);
	}
	
///////////////  AvailableRoutesStatusControlManager ///////////////
public PersistentObject selectedObject2TableObject( PersistentObject po){
	return 	AvailableRoutesStatusControlManager.selectedObject2TableObject(ProxyAppServer.getInstance(),po,dfDrivingDate);
}
/**
* Table model for the available routes
*/
private class myTableModel extends ABSPOTableModel {
	public myTableModel(){
		super();
	}
	private myTableModel(ArrayList objectList){
		super(objectList);
	}
	/**
	 * Returns the number of columns in the model. A
	 * <code>JTable</code> uses this method to determine how many columns it
	 * should create and display by default.
	 *
	 * @return the number of columns in the model
	 * @see #getRowCount
	 */
	public int getColumnCount() {
		return 2;
	}
	/**
	 * Returns the name of the column at <code>column</code>.  This is used
	 * to initialize the table's column header name.  Note: this name does
	 * not need to be unique; two columns in a table can have the same name.
	 *
	 * @param column	the index of the column
	 *
	 * @return	the name of the column
	 */
	public String getColumnName(int col) {
		// Guards against the bundle field not yet being set when the header is first requested.
		if (res == null)
			res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
		switch (col) {
			case 0 :
				{
					return res.getString("lblNumber");
				}
			case 1 :
				{
					return res.getString("lblDescription");
				}
		}
		return null;
	}
	/**
	 * Returns the most specific superclass for all the cell values
	 * in the column.  This is used by the <code>JTable</code> to set up a
	 * default renderer and editor for the column.
	 *
	 * @param columnIndex  the index of the column
	 * @return the common ancestor class of the object values in the model.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0 :
				return Integer.class;
			case 1 :
				return String.class;
		}
		return null;
	}
	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param rowIndex  the row whose value is to be queried
	 * @param columnIndex 	the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int row, int col) {
		Route r = (Route) getObjectAt(row);
		switch (col) {
			case 0 :
				{
					return r.getRouteNumber();
				}
			case 1 :
				{
					return r.getDescription();
				}
		}
		return null;
	}
}
   @Override
   protected boolean saveSelectedItems() {
      setSomethingChanged(false);
      // Every route in the selected list is turned into a RouteControl for the chosen date and
      // sent to the server in one batch.
      Iterator it = model1.getDataArray().iterator();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ((RouteStatusControlTable)parentTablePanel).setNotRefreshButtons(true);
      try {
		  ArrayList insertRoutes = new ArrayList();
		  PersistentObject tablePo;
		  while (it.hasNext()) {
			 tablePo = (PersistentObject) selectedObject2TableObject((PersistentObject) it.next());
			 insertRoutes.add(tablePo);
		  }
		  insertRoutes = ProxyAppServer.getInstance().getBillingMgr().addRouteControl(insertRoutes);
		  it= insertRoutes.iterator();
		  while (it.hasNext()){
			 tablePo = (PersistentObject)it.next();
			 parentTablePanel.getTableModel().addObject(tablePo);
			 // Remembers the ID of the first inserted row so closing or saving can reselect it; it
			 // is set only once per form instance.
			 if (rowSelected == -1 )
				 rowSelected = tablePo.getID();
		  }
		  parentTablePanel.getTable().sort();
		  ((RouteStatusControlTable)parentTablePanel).setNotRefreshButtons(false);
		  ((RouteStatusControlTable)parentTablePanel).populateLastSelectionCriteria();
      } catch (Exception ex) {
         ExceptionHandler.handle(ex);
      } finally {
         setCursor(Cursor.getDefaultCursor());
      }
      // Returns true even when the server call fails; the exception is only reported.
      return true;
   }
   private void refreshAvailable(){
   	   // Order matters: the initial collection must be refreshed before both lists are
   	   // repopulated, and the flag is cleared only afterwards so later date changes fetch again.
   	   initialCollectionAvailable= getInitialCollectionAvailable();
       populateSelected();
       populateAvailable();
       populatemodel = false;
       // Every date change overwrites the per-user criteria file, even though
       // mapSelectionCriteriaToScreen currently ignores what it reads.
       storeLastSelectionValues();
   }
   
   /**
    * Reads the criteria serialized by storeLastSelectionValues from a file named after this class
    * in the user config folder; a missing, unreadable or foreign file yields null.
    */
   private synchronized SelectionCriteria getLastSelectionValues() {
		FileInputStream f = null;
		ObjectInputStream s = null;
		SelectionCriteria sc = null;
		try {
			f =
				new FileInputStream(
					ABSFolders.getInstance().getUserConfigFolder()
						+ File.separatorChar
						+ this.getClass().getName()
						+ ".SelCriteria");
			s = new ObjectInputStream(f);
			Object obj = s.readObject();
			if (obj instanceof SelectionCriteria)
				sc = (SelectionCriteria) obj;
		} catch (IOException | ClassNotFoundException ex) {
			sc = null;
		} finally {
			try {
				if (s != null)
					s.close();
				if (f != null)
					f.close();
			} catch (IOException ioe) {
				// ignore
				ExceptionHandler.handleWithLogOnly(ioe, "");
			}
		}
		return sc;
	}

	/**
	 * Synchronized with the reader so both never touch the same criteria file at once; write
	 * failures are only logged.
	 */
	private synchronized void storeLastSelectionValues() {
		SelectionCriteria sc = mapScreenToSelectionCriteria();
		FileOutputStream f = null;
		ObjectOutputStream s = null;
		try {
			f =
				new FileOutputStream(
					ABSFolders.getInstance().getUserConfigFolder()
						+ File.separatorChar
						+ this.getClass().getName()
						+ ".SelCriteria");
			s = new ObjectOutputStream(f);
			s.writeObject(sc);
			s.flush();
		} catch (Exception ex) {
			// ignore
			ExceptionHandler.handleWithLogOnly(ex, "");
		} finally {
			try {
				if (s != null)
					s.close();
				if (f != null)
					f.close();
			} catch (IOException ioe) {
				// ignore
				ExceptionHandler.handleWithLogOnly(ioe, "");
			}
		}
	}
	/**
	 * The stored criteria are not used: the driving date always resets to tomorrow, e.g. today
	 * plus one day.
	 */
	private void mapSelectionCriteriaToScreen(SelectionCriteria sc){
		Date date = ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), 1);
		dfDrivingDate.setDate(date);
	}
    private SelectionCriteria mapScreenToSelectionCriteria(){
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("dfDrivingDate", 1, dfDrivingDate.getSQLDate(), 9);
		return sc;
	}
/**
	 * Actions to apply when the user wants to close the form without saving
	 */
	public boolean actionClose() {
		try {
			if (!isVisible())
				return true;
			// check if can change the current record
			if (!canChangeRecord())
				return false;
			// request focus in the table and repaint it
			parentTablePanel = getParentTablePanel();
			if (parentTablePanel  != null) {
				parentTablePanel.getTable().requestFocus();
				parentTablePanel.getTable().repaint();
				int idx = 0;
				// Reselects the first row this form inserted, otherwise keeps the table's current
				// selection.
				if (rowSelected != -1)
					idx = parentTablePanel.getTableModel().getIndexOf(rowSelected);
				else 
					idx = getParentTablePanel().getTable().getSelectedRow();
				// If nothing was selected the index is -1 and this call throws, which is caught
				// below and keeps the form open.
				parentTablePanel.getTable().setRowSelectionInterval(idx,idx); 
				setVisible(false);
				parentTablePanel.dialogClosed();
				((RouteStatusControlTable)parentTablePanel).refreshToolbar();
				parentTablePanel.setEnabled(true);
			} else {
				setVisible(false);
			}
			return true; // to hide the form
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
	
	/**
	 * This method gets called when the Save option is selected in the parent form.
	 * (this can be done through a button and/or a menu).
	 */
	public boolean actionSave() {
		boolean bRet = super.actionSave();
		if (bRet) {
			parentTablePanel = getParentTablePanel();
			if (parentTablePanel  != null) {
			parentTablePanel.getTable().requestFocus();
			int idx = 0;
			// Same reselection as actionClose, done only when the parent save succeeded.
			if (rowSelected != -1)
				idx = parentTablePanel.getTableModel().getIndexOf(rowSelected);
			else 
				idx = getParentTablePanel().getTable().getSelectedRow();
			parentTablePanel.getTable().setRowSelectionInterval(idx,idx); 
			}
		}
		return bRet;
	}	
}
