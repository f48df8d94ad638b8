/*
 * Lists a customer's delivery schemes, one row per scheme, with a code column and weekday columns.
 * Each weekday cell shows a Boolean or a route/stop text. getCollection takes the customer's flat
 * scheme records, and transformCollection merges consecutive records with the same ID into
 * CustomerDeliverySchemePerWeek rows. The onlyActive flag, driven by a checkbox, filters the
 * grouping, the per-day route lookup and the cell text, and toggling it repopulates the table.
 * Deletion is checked against the server in actionsBeforeDelete, then done in deleteRecord, which
 * reloads the customer's schemes. The isAMM flag, taken from the server's database code, adds a
 * fallback to future-active stops.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.RouteStop;
import obvatia.exceptions.WarningException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSBackColourCellTableModel;
import obvatia.swing.table.IABSDynTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CustomerDeliverySchemeTable extends JABSTablePanel {

	// Define string resource
	ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	// refrence for the customer
	Customer customer;

	JABSButton btnShowInCalendar;
	protected JCheckBox cbOnlyShowActive;
	/**
	 * Filter flag read by transformCollection, getRoutesForDay and getTextForRoute; the checkbox
	 * listener keeps it in step with cbOnlyShowActive.
	 */
	private boolean onlyActive;
	private boolean isAMM;

	/**
	 * constructor with parent object set
	 * 
	 * @param parentDataEntryForm
	 */
	public CustomerDeliverySchemeTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setTitle(res.getString("titleDelivery_Schemes"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
		setDisplayCounterInStatusBar(false);
		// Relies on cbOnlyShowActive already existing, since createAddToolPanel builds it before
		// this line runs.
		cbOnlyShowActive.setSelected(true);
		deliveryPoints = new ArrayList();
		isAMM=false;
		try {
			// isAMM is true when the server's database code equals the AMM customer code, ignoring
			// case; any failure is reported and leaves it false.
			isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e){
			ExceptionHandler.handle(e);
			isAMM=false;
		}
	}// end of constructor

	/**
	 * create the right data entry form
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CustomerDeliverySchemeDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Validate if the delivery scheme can be deleted. If there are standards
	 * linked to this delivery scheme, ask the user before deleting.
	 */
	protected boolean actionsBeforeDelete(Object obj) throws Exception {

		// check if mode is update from customer data entry form
		if (getParentPresentationObject().getMode() != 2) {
			// The server-side checks below run only when the parent form is in mode 2; in any
			// other mode deletion proceeds at once.
			return true;
		}

		// ID of customer
		long customerID = customer.getID();

		// ID of delivery scheme to be deleted
		long deliverySchemeId = ((PersistentObject) obj).getID();

		// check if delivery scheme is not used in piece price changes from exc
		// params
		if (ProxyAppServer.getInstance().getDeliveryMgr().existsPLPCWithDeeSchemeDelivery(customerID, deliverySchemeId)) {

			// Deletion is refused outright when the customer has PLPC records tied to this scheme.
			JOptionPane
					.showMessageDialog(
							this,
							res
									.getString("msgErr_Existing_DeeDeliveryScheme_PLPC")
									+ "\n"
									+ res
											.getString("msgErr_Existing_DeeDeliveryScheme_PLPC2"),
							"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// check if delivery scheme is not used in exchange cart
		if (ProxyAppServer.getInstance().getDeliveryMgr()
				.isDeliverySchemeInUseForExchangeCart(deliverySchemeId,
						customerID)) {
			JOptionPane
					.showMessageDialog(
							this,
							res.getString("msgDeliverySchemeInUseForExchangeCart"),
							"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Any result other than 1 allows deletion without asking; 1 requires the user's
		// confirmation.
		int ret = ProxyAppServer.getInstance().getDeliveryMgr().canDeleteDeliveryScheme(customerID, deliverySchemeId);

		if (ret == 1) {
			// Only a Yes answer (0) continues; No or closing the dialog cancels the delete.
			if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgCleanStandards"), "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
				return false;
		}

		return true;
	}// end of actionsBeforeDelete

	/**
	 * use proxy by customer to delete the object
	 */
	public void deleteRecord(long id) throws Exception {
		// A WarningException is shown but not rethrown, so the customer's schemes are still
		// reloaded afterwards.
		try {
			ProxyAppServer.getInstance().getDeliveryMgr().deleteDeliveryScheme(customer.getID(), id, -1);
		} catch (WarningException we) {
			// show warning error message
			JOptionPane.showMessageDialog(this, we.getMessage(), "Warning",
					JOptionPane.WARNING_MESSAGE);
		}

		// refresh all delivery schemes
		customer.setAllDeliverySchemes(ProxyAppServer.getInstance().getCustomerMgr().getCustomerDeliverySchemes(customer.getID()));
	}

	protected IABSTableModel initTableModel() {
		return new CustomerDeliverySchemeTableModel();
	}

	/**
	 * return the columnModel
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Only model columns 0 to 7 get a view column, so the description column (model column 8)
		// is not displayed in the grid.
		tcm.addColumn(new TableColumn(0, 60));// code
		tcm.addColumn(new TableColumn(1, 55));// monday
		tcm.addColumn(new TableColumn(2, 55));// tuesday
		tcm.addColumn(new TableColumn(3, 55));// wednesday
		tcm.addColumn(new TableColumn(4, 55));// thursday
		tcm.addColumn(new TableColumn(5, 55));// friday
		tcm.addColumn(new TableColumn(6, 55));// saturday
		tcm.addColumn(new TableColumn(7, 55));// sunday
		return tcm;
	}

	/**
	 * 
	 * @param customer
	 */
	public void populate(Customer customer) {
		// The customer must be stored before populate, because getCollection reads it.
		this.customer = customer;
		populate();
	}

	/**
	 * create tableModel class
	 * 
	 */
	public class CustomerDeliverySchemeTableModel extends ABSPOTableModel
			implements IABSDynTableModel, IABSBackColourCellTableModel {

		// collection of days for table
		ArrayList alldays;

		public CustomerDeliverySchemeTableModel() {
			// The weekday list is fetched once per model and used for the column titles.
			alldays = getAllDays();
		}

		public int getColumnCount() {
			// return 9 columns
			return 9;
		}

		/** return the title of column */
		public String getColumnName(int col) {
			if (res == null)
				res = ABSResourceBundle.getBundle("Customer_Res");
			switch (col) {
			case 0:
				return res.getString("Code");

			case 8:
				return res.getString("Description");

			default:
				try {
					// Day columns 1 to 7 map to alldays index col-1; if a day has no description
					// for the current language, the column number itself becomes the title, e.g.
					// "3".
					return ((Day) alldays.get(col - 1)).getCode(
							ABSSettings.getCurrentLanguage()).getDescription();
				} catch (NullPointerException e) {
					return col + "";
				}

			}// end of switch

		}

		/** return the object at specified row and col */
		public Object getValueAt(int row, int col) {
			// For a day column, the scheme's day whose number equals the column is looked up. If
			// the scheme does not contain that day, the cell is false. If it does, the cell is
			// true when no route applies, or otherwise shows route/stop text. For example, a
			// single stop 3 on route 12 gives "12/3".
			CustomerDeliverySchemePerWeek obj = (CustomerDeliverySchemePerWeek)getObjectAt(row);
			try {
				switch (col) {
				case 0:
					return (obj).getCode();// code
				case 8:
					return (obj).getDescription(
							ABSSettings.getCurrentLanguage()).getDescription();// description
				default:
					// day fields
					// check if the delivery scheme  have this day as contained day
					
					ArrayList days = obj.getAllDays();
					Iterator it = days.iterator();
					while(it.hasNext()){
						Day day = (Day)it.next();
						if (day.getDayNumber() == col){
							// get routes that belongs to this day
							ArrayList routes = getRoutesForDay(obj.getAllRoutes(), day);
							if (routes == null || routes.size() == 0) {
								return Boolean.valueOf(true);
							} else {
								if (routes.size() > 1) {
									String t = getTextForRoute(routes);
									// Several routes that are all deleted or filtered out give
									// empty text, so the cell falls back to true.
									if (t.equals("")) {
										return Boolean.valueOf(true);
									}
									return t;
								} else if (routes.size() == 1){
									// A single stop flagged 'D' is treated the same as having no
									// route.
									if (((RouteStop)routes.get(0)).getDbFlag() == 'D') {
										return Boolean.valueOf(true);
									} else
										return ""
												+ ((RouteStop)routes.get(0)).getRoute().getRouteNumber()
												+ "/"
												+ ((RouteStop)routes.get(0)).getStopNumber();
								}
							}
						}
					}
					Boolean b = Boolean.FALSE;
					return b;
				}// end of switch
			} catch (NullPointerException e) {
				// Any null along the way makes the cell value null, which getCellClass then treats
				// as String.
				return null;
			}
		}// end of method getValueAt

		/**
		 * 
		 * @param routes
		 * @return text that presents route and stop numbers
		 */
		public String getTextForRoute(ArrayList routes) {

			// Counts the stops not flagged 'D' that pass the filter, and remembers the last one;
			// two or more give "Multiple", exactly one gives route/stop text, and none gives "".
			Iterator it = routes.iterator();
			int founded = 0;
			RouteStop route = null;
			while (it.hasNext()) {
				RouteStop rs = (RouteStop) it.next();
				if (rs.getDbFlag() == 'D')
					continue;
							
				// if the records has been active for all tab
				if ( (rs.isActive() || (isAMM && rs.isActiveFuture())) && onlyActive || !onlyActive) {
					founded++;
					route = rs;
				}
			}
			if (founded > 1) {
				return res.getString("Multiple");
			}
			if (founded == 0) {
				return "";
			}
			if (founded == 1) {
				return "" + route.getRoute().getRouteNumber() + "/"
						+ route.getStopNumber();
			}
			return "";
		}

		public Class getCellClass(int row, int col) {
			try {
				// The column class is decided cell by cell from the actual value, so one column
				// can mix checkboxes and text.
				if (getValueAt(row, col).getClass() == Boolean.class) {
					return Boolean.class;
				} else {
					return String.class;
				}// end if

			} catch (NullPointerException e) {
				return String.class;
			}
		}

		// set background
		public Color getBackgroundColorForRowColumn(int modelRow, int modelColumn) {
			return getBackgroundColorForRowColumn2(modelRow, modelColumn);
		}

	}// end of class

	
	/**
	 * Keeps the stops whose route's driving day has this day's ID; with the filter on, only active
	 * stops are kept. Returns null when the scheme has no route list.
	 */
	private ArrayList getRoutesForDay(ArrayList  routes, Day day){
		if (routes == null)
			return null;
		ArrayList dayRoutes = new ArrayList();
		Iterator it = routes.iterator();
		while(it.hasNext()){
			RouteStop rs = (RouteStop)it.next();
			if (rs.getRoute().getDrivingDay().getID() == day.getID() && (rs.isActive()&& onlyActive || !onlyActive))
				dayRoutes.add(rs);
		}
		
		//there are no records found, get the earliest future active stops for AMM
		if (isAMM && dayRoutes.size() == 0 && onlyActive ){
			Iterator it1 = routes.iterator();
			while(it1.hasNext()){
				RouteStop rs = (RouteStop)it1.next();
				if (rs.getRoute().getDrivingDay().getID() == day.getID() &&  rs.isActiveFuture() ){
					if (dayRoutes.size()>0){
						//compare activeDate with first record on the list
						if (ABSUtil.compareSQLDates(rs.getActiveDate(),((RouteStop)dayRoutes.get(0)).getActiveDate())<0){
							dayRoutes.clear();
							dayRoutes.add(rs);
						} else if (ABSUtil.compareSQLDates(rs.getActiveDate(),((RouteStop)dayRoutes.get(0)).getActiveDate())==0){
							//the stop has to show it two records
							dayRoutes.add(rs);
						}			
					}else
						dayRoutes.add(rs);
				}
				
			}			
		}
		
		
		return dayRoutes;
	}
		
		
		
	/**
	 * transform collection
	 * 
	 * @param data
	 * @return
	 */
	public ArrayList transformCollection(ArrayList data) {
		// Records with the same ID must be adjacent, because an ID that appears again later starts
		// a separate row. Any element that is not a CustomerDeliveryScheme makes the method return
		// the original list, discarding the rows built so far.
		if (data == null)
			return null;

		ArrayList newData = new ArrayList();
		Iterator it = data.iterator();
		CustomerDeliverySchemePerWeek cdsw = null;
		long prev_id = -1;
		boolean prev_active = false;

		while (it.hasNext()) {			
			try {
				CustomerDeliveryScheme cds = (CustomerDeliveryScheme) it.next();
				
				if (cds.getID() != prev_id) {
					// The previous group is emitted only when the filter is off or at least one of
					// its records was active.
					if (cdsw != null && (onlyActive && prev_active || !onlyActive)) {
						cdsw.setCustomerDeliverySchemeActive(prev_active);
						newData.add(cdsw);
					}
					prev_id = cds.getID();
					prev_active = cds.isActive();
					cdsw = new CustomerDeliverySchemePerWeek();
					cdsw.setID(cds.getID());
					cdsw.setCode(cds.getCode());
					cdsw.setAllDescriptions(cds.getAllDescriptions());
					cdsw.setFrequency(cds.getFrequency());
					cdsw.setOffsetWeek(cds.getOffsetWeek());
				} else
					prev_active = prev_active || cds.isActive();
				// Days and routes come only from records that pass the filter, so an active scheme
				// can still show inactive days as false.
				if (cdsw != null && (onlyActive && cds.isActive() || !onlyActive)) {
					cdsw.addDay(cds.getDay());
					cdsw.addRoutes(cds.getAllRoutes());
				}
			} catch (ClassCastException e) {
				return data;
			}
		}// end of while loop
				
		// Emits the last group, which no following ID change would flush.
		if (cdsw != null && (onlyActive && prev_active || !onlyActive)) {
			cdsw.setCustomerDeliverySchemeActive(prev_active);
			newData.add(cdsw);
		}

		return newData;
	}

	/**
	 * overrite collection
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The selection criteria are ignored; rows always come from the customer's cached schemes.
		return transformCollection(customer.getAllDeliverySchemes());
	}

	/**
	 * @return ArrayList of Day objects
	 */
	protected ArrayList getAllDays() {
		ArrayList days = new ArrayList();
		try {
			// On failure the list stays empty, so day column titles fall back to their column
			// numbers.
			days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return days;
	}

	// class that extends data entry form
	public class CustomerDeliverySchemeDialog extends JDataEntryDialog {

		public CustomerDeliverySchemeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(CustomerDeliverySchemeTable.this.res.getString("titleDelivery_Scheme_Per"));
			pack();

			setSize(new Dimension(500, 370));
			centerDialog();
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JCustomerDeliveryScheme() {
				// get all informations for days
				protected ArrayList getAllDaysForPresentationObject() {
					return CustomerDeliverySchemeTable.this.getAllDays();
				}
			};

		}

		/**
		 * The edit form gets the current customer, filter state and delivery points before
		 * super.actionOpen, so the opened form sees them. An access right is applied only if the
		 * parent form's controls map holds a deliverySchemesPerStopTable entry.
		 */
		public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
			((JCustomerDeliveryScheme) absPresentationObject).setCustomer(CustomerDeliverySchemeTable.this.customer);
			((JCustomerDeliveryScheme) absPresentationObject).setShowOnlyActive(CustomerDeliverySchemeTable.this.onlyActive);
			((JCustomerDeliveryScheme) absPresentationObject).setDeliveryPoints(CustomerDeliverySchemeTable.this.deliveryPoints);
			
			JABSPresentationObject parentForm = CustomerDeliverySchemeTable.this.getParentPresentationObject();
			if (parentForm != null && ((JCustomer)parentForm).getFormControls() != null && ((JCustomer)parentForm).getFormControls().get("deliverySchemesPerStopTable") != null)
				((JCustomerDeliveryScheme)absPresentationObject).setAccessRight((Integer)((JCustomer)parentForm).getFormControls().get("deliverySchemesPerStopTable"));
			
			return super.actionOpen(mode, tablePanel, parentPresentationObject);
		}

		public boolean actionSave() {
			boolean ok = super.actionSave();
			JGenerationProgress myProgressDlg = ((JCustomerDeliveryScheme) absPresentationObject).getMyProgressDlg();
			if (myProgressDlg != null)
				myProgressDlg.requestFocus();
			// After a successful save the grid is reloaded, except in modes 1 and 6.
			if (ok)
				if (getMode() != 1
						&& getMode() != 6)
					CustomerDeliverySchemeTable.this.populate();
			return ok;
		}
	}// end of class

	
	/**
	 * return arraylist of string for header
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The parent object must be a Customer; its number and name form the single print header
		// row.
		Customer cust = (Customer) getParentObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("titleCustomer"), Long.valueOf(cust.getNumber()), cust.getName()));
		return header;
	}

	/**
	 * refresh button according to access rights
	 */
	protected void refreshToolbar() {
		super.refreshToolbar();
		// In parent mode 3, an access level of 0 is raised to 1; the calendar button is enabled
		// only when the grid has rows.
		if (getParentPresentationObject() != null
				&& getParentPresentationObject().getMode() == 3
				&& getAccessLevel() == 0)
			setAccessLevel(1);
		btnShowInCalendar.setEnabled(tableModel.getRowCount() > 0);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		btnShowInCalendar = new JABSButton(true);
		btnShowInCalendar.setText(res.getString("btnShowInCalendar_Text"));
		btnShowInCalendar
				.setIcon(ABSIconProvider
						.getInstance()
						.getImageIcon(
								"/obvatia/icons/DATPICK.gif"));
		
		btnShowInCalendar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				((JCustomer)getParentPresentationObject()).actionShowInCalendar();
				
			}});		
		
		ArrayList butons = new ArrayList();
		butons.add(btnShowInCalendar);
		return butons;
	}
	
	protected void createAddToolPanel() {
		// res can still be null here if this runs during superclass construction, before this
		// class's field initializers, so the bundle is loaded on demand.
		if (res == null)
			res  = ABSResourceBundle.getBundle("Customer_Res");
		addToolPanel = new JPanel();
		cbOnlyShowActive = new JCheckBox(res.getString("Show_Only_Active"));
		cbOnlyShowActive.addItemListener(new MyItemListener());
		// Selecting the new, unselected box fires MyItemListener, which sets onlyActive to true.
		cbOnlyShowActive.setSelected(true);
		addToolPanel.add(cbOnlyShowActive);
	}

	private class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.SELECTED) {
				onlyActive = true;
			} else {
				onlyActive = false;
			}

			// The grid reloads only when there is a parent object to read schemes from.
			if (getParentObject() != null) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				populateLastSelectionCriteria();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

		}// end of method itemStateChanged

	}// end of class private
	
	

	
	public void populateLastSelectionCriteria() {
		if (getParentObject() != null) {
			// Bit 0x10 of currentConfig chooses the superclass reload over a plain populate.
			if ((currentConfig & 0x10)!= 0)
				super.populateLastSelectionCriteria();
			else
				populate();
		}
	}
	
	
	/**
	 * Additional color for route table on Customer Delivery Scheme
	 * @param modelRow
	 * @param modelCol
	 * @return
	 */
	protected Color getBackgroundColorForRowColumn2(int modelRow, int modelCol) {
		// Orange marks an active scheme whose shown stop for this day column either has started
		// with its inactive date already past, or has both dates still in the future. For example,
		// with today the 10th, an active date of the 1st and an inactive date of the 5th gives
		// orange. Otherwise inactive schemes are red, and active ones alternate colours on even
		// and odd rows.
		Object obj = tableModel.getObjectAt(modelRow);
		if (obj == null)
			return null;
		
		CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek)obj;
		
		boolean active = cdsw.isCustomerDeliverySchemeActive();		
		Color color = null;
			
		// get current date
		Date today = new Date(System.currentTimeMillis());
		
		ArrayList days = cdsw.getAllDays();
		Iterator it = days.iterator();
		while(it.hasNext()){
			Day day = (Day)it.next();
			if (day.getDayNumber() == modelCol){
				ArrayList routes = getRoutesForDay(cdsw.getAllRoutes(), day);
				if (routes != null && routes.size()>0){
					Iterator it2 = routes.iterator();
					while(it2.hasNext()){
						RouteStop rs = (RouteStop)it2.next();
						//check if active date is before any date and route stop is inactive
						if (active && ABSUtil.compareSQLDates(rs.getActiveDate(),today) <= 0 &&
								ABSUtil.compareSQLDates(rs.getInactiveDate(),today) < 0){
							return Color.orange;						
						} else if (active  && ABSUtil.compareSQLDates(rs.getActiveDate(),today) >0 && ABSUtil.compareSQLDates(rs.getInactiveDate(),today) > 0){
							return Color.orange;		
						}
					}
				}
			}
		}
		
		if (!active) {
			color = ABSStyleProperties.NEW_RED_COLOR;	
		} else {
			if (modelRow % 2 == 0)
				color = table.getBackgroundAlt();
			else
				color = table.getBackground();
		}
		return color;
	}

	/**
	 * Handed to the edit form in actionOpen; it starts as an empty list in the constructor until
	 * setDeliveryPoints replaces it.
	 */
	ArrayList deliveryPoints;

	public void setDeliveryPoints(ArrayList deliveryPoints) {
		this.deliveryPoints = deliveryPoints;
	}

	
}
