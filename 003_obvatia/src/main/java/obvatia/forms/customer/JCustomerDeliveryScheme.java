/*
 * Edits one customer's delivery scheme as a Swing form, with a scheme combo box, a year and week
 * picker, and seven day rows that each hold a delivery checkbox, a route field, a stop number
 * field and an active checkbox. mapObjectToScreen fills the rows from a
 * CustomerDeliverySchemePerWeek. validateObject checks routes, delivery points, stop numbers and
 * date overlaps, and writes stop numbers into the route stops as it goes. mapScreenToObject
 * rebuilds the per-day scheme list and deliveryDays, which create and store then send to the
 * customer manager. After that, a modal dialog may start a background thread that adds the
 * customer to future routes. All day arrays use index i for day number i + 1, and most steps read
 * the parent dialog's CustomerDeliverySchemeTable and its JCustomer.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.RouteStop;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSDataField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form whose current object is a CustomerDeliverySchemePerWeek. The numeric modes from getMode (1,
 * 2, 4) decide whether the record is handled as new or edited.
 */
public class JCustomerDeliveryScheme extends JABSPresentationObject {
	/**
	 * res supplies this form's texts; resServer supplies server message texts used in the delete
	 * confirmations.
	 */
	ABSResourceBundle res;
	ABSResourceBundle resServer;
	
	JPanel panelMain;
	JLabel lblCustomer;
	JABSRedisplayField txtCustomer;
	JLabel lblDeliveryScheme;
	DeliverySchemeComboBox cmbDeliveryScheme;
	/**
	 * Set when the combo's list has been narrowed to a year and week or stripped of schemes
	 * already in use. In the other modes, mapObjectToScreen then reloads the full list once and
	 * clears the flag.
	 */
	private boolean shouldRefreshDelivSchemes;

	JLabel lblDeliveryOn;
	JABSLabel lblRoute;
	JABSLabel lblStop;
	JABSLabel lblActive;
	/**
	 * The seven-element arrays below share one index: element i belongs to day number i + 1.
	 */
	JLabel lblDeliveryDay[];
	JABSCheckBox cbDeliveryDay[];
	JABSStringTextField txtDeliveryDay[];
	RouteForCustomerField txtRoute[];
	/**
	 * Stop numbers each day held when the screen was last filled. checkStopnrForRoutes skips these
	 * so unchanged numbers are not reported as clashes.
	 */
	List<Integer>[] initialRouteStopNRs;
	JABSNumberTextField txtStop[];
	
	/**
	 * Read from the STOPNRIMPORTANT and ROUTEOBLIGATED settings in initialize; both stay false if
	 * the first setting call throws.
	 */
	boolean settingStopnrImportant;
	boolean settingRouteObligated;
	
	/**
	 * Day objects from the server, read by position, so element i labels and configures the row
	 * for day number i + 1.
	 */
	ArrayList days;
	ABSDataField groupDeliveryDay;
	ABSDataField groupStops;
	ABSDataField groupRoutes;
	Customer customer;
	/**
	 * One CustomerDeliveryScheme per checked day, rebuilt by mapScreenToObject and sent to the
	 * server by create and store.
	 */
	ArrayList customerDeliverySchemes;
	ArrayList deliveryDays;
	/**
	 * Integer day numbers (1 to 7) the user unchecked; store deletes each one's scheme row and
	 * then empties the set.
	 */
	Set deleteSchemes;
	JABSSpinField sfWeek;
	JLabel lblStartWeek;
	JABSSpinField sfYear;
	JLabel lblYear;
	JABSCheckBox cbActive[];
	private boolean showOnlyActive;
	/**
	 * 0 or 1 from the STOPNRUNIQUE setting; it chooses which stop number clash
	 * checkStopnrForRoutes looks for.
	 */
	private int settingStopNrUnique;
	/**
	 * 0 lets the user choose routes; 2 hides the route and stop fields.
	 */
	private int accessRight = 0;
	ArrayList deliveryPoints;
	/**
	 * When nonzero, checkDeliveryPoint warns about route stops that have no delivery point.
	 */
	private int settingROUTESTOPDELIVERYPOINT;
	private JGenerationProgress myProgressDlg;
	
	/**
	 * The setting lookup falls back to 0 on any exception, so the form still opens without it.
	 */
	public JCustomerDeliveryScheme() {
		super();
		setCurrentObject(new CustomerDeliverySchemePerWeek());
		try {
			settingROUTESTOPDELIVERYPOINT = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTESTOPDELIVERYPOINT");
		} catch (Exception ex) {
			settingROUTESTOPDELIVERYPOINT = 0;
		}
		myProgressDlg = null;
	}

	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	public ArrayList getDeliveryPoints() {
		return deliveryPoints;
	}
	public void setDeliveryPoints(ArrayList deliveryPoints) {
		this.deliveryPoints = deliveryPoints;
	}
	
	/**
	 * Scans the built schemes for a route stop flagged 'I' and sets newRoutes only when the parent
	 * presentation object is not in mode 1. It then stores everything through the customer
	 * manager, which reports whether it created new route stops. Only when both are true is the
	 * future-routes dialog shown. mapScreenToObject must run first because it fills
	 * customerDeliverySchemes and deliveryDays.
	 */
	public void create() throws Exception {
		getCurrentObject();
		boolean newRoutes = false;
		
		for (int i = 0; i < customerDeliverySchemes.size(); i++) {
			CustomerDeliveryScheme cds1 = (CustomerDeliveryScheme) customerDeliverySchemes.get(i);
			if ((cds1.getAllRoutes() != null) && (cds1.getAllRoutes().size() > 0)) {
				for (int j = 0; j < cds1.getAllRoutes().size(); j++) {
					RouteStop rs = (RouteStop) cds1.getAllRoutes().get(j);
					if (rs.getDbFlag() == 'I') {
						CustomerDeliverySchemeTable cdsTable = (CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel();
						// The break ends only the inner loop; the value depends only on the parent
						// mode, so later schemes set the same result.
						newRoutes = (cdsTable.getParentPresentationObject()).getMode() != 1;
						break;
					}
				}
			}
		}
		
		// The customer's active date is passed as a long through ABSUtil.fromDateToLong.
		boolean isNewRSCreated = ProxyAppServer.getInstance().getCustomerMgr().storeCustomerDeliverySchemes(
				customer.getID(), 
				((DeliveryScheme) cmbDeliveryScheme.getSelectedItem()).getID(), customerDeliverySchemes, deliveryDays,
				ABSUtil.fromDateToLong(customer.getDateActive()));
		
		if (newRoutes && isNewRSCreated) {
			addFutureRoutes();
		}
		refreshCustomerDS();
	}

	/**
	 * Needs customer to be set, because the lookup is keyed by customer ID and scheme ID.
	 */
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getCustomerMgr().getCustomerDeliverySchemePerWeek(customer.getID(), id);
	}

	public void remove() throws Exception {
	}

	/**
	 * Runs in three stages. First it deletes the unchecked days, removing the customer from future
	 * stops where earlier routes exist and warning about return routes. Then it stores the current
	 * schemes. With stop numbers important, it copies the new stop numbers into the table rows so
	 * the grid shows them without a reload. Finally it may offer future routes and refreshes the
	 * customer data.
	 */
	public void store() throws Exception {
		CustomerDeliverySchemePerWeek cds = (CustomerDeliverySchemePerWeek) getCurrentObject();
		long cmbDeliverySchemeID = ((DeliveryScheme) cmbDeliveryScheme.getSelectedItem()).getID();
		if (deleteSchemes.size() > 0) {
			Iterator itDelSch = deleteSchemes.iterator();
			while (itDelSch.hasNext()) {
				// Set elements are day numbers, hence the iDay - 1 array index.
				int iDay = ((Integer) itDelSch.next()).intValue();
				// Future stops are removed only when the day had earlier routes and its choose
				// button is disabled.
				if ((txtRoute[iDay-1].getPrevRoutes() != null) && (!txtRoute[iDay-1].btnChoose.isEnabled())) {
					deleteFromFutureRoutes(txtRoute[iDay-1].getPrevRoutes());
				}
				try {
					Iterator itr = cds.getAllRoutes().iterator();
					while(itr.hasNext()) {
						RouteStop rs = (RouteStop)itr.next();
						// Only stops of this day number in the currently selected scheme are
						// checked for a linked return route.
						if ((rs.getRoute().getDrivingDay().getDayNumber()==iDay)&&(rs.getRoute().getDeliveryScheme().getID()==cmbDeliverySchemeID)) {
							RouteStop foundRS = null;
							foundRS = ProxyAppServer.getInstance().getDeliveryMgr().getRouteStopForReturnRoute(rs);
							if(foundRS != null) {
								// The warning does not stop the deletion below; it only tells the
								// user which route and stop number the return route uses.
								JOptionPane.showMessageDialog(this, 
										res.getString("msgReturnRoute4") + rs.getRoute().getRouteNumber()+ " " +
										res.getString("msgReturnRoute42")+ rs.getStopNumber() + " " +
										res.getString("msgReturnRoute43")+ foundRS.getRoute().getRouteNumber()+ " " + 
										res.getString("msgReturnRoute42")+ foundRS.getStopNumber()+ " " +
										res.getString("msgReturnRoute44") + "\n" + res.getString("msgReturnRoute5"),
										res.getString("msgWarning"),
										JOptionPane.WARNING_MESSAGE);
							}
						}
					}
					// Deletes the day from the scheme; -1L is passed as the last argument as it
					// stands.
					ProxyAppServer.getInstance().getDeliveryMgr().deleteDeliveryScheme(customer.getID(), cmbDeliverySchemeID, iDay, -1L);
				} catch (NoDataFoundException e) {
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, "Error", getParentFrame());
				}
			}
			// Emptied so that a second store does not repeat the deletions.
			deleteSchemes.clear();
		}
		boolean newRoutes = false;
		for (int i = 0; i < customerDeliverySchemes.size(); i++) {
			CustomerDeliveryScheme cds1 = (CustomerDeliveryScheme) customerDeliverySchemes.get(i);
			if ((cds1.getAllRoutes() != null) && (cds1.getAllRoutes().size() > 0)) {
				for (int j = 0; j < cds1.getAllRoutes().size(); j++) {
					RouteStop rs = (RouteStop) cds1.getAllRoutes().get(j);
					if (rs.getDbFlag() == 'I') {
						CustomerDeliverySchemeTable cdsTable = (CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel();
						newRoutes = (cdsTable.getParentPresentationObject()).getMode() != 1;
						break;
					}
				}
			}
		}
		boolean isNewRSCreated = ProxyAppServer.getInstance().getCustomerMgr().storeCustomerDeliverySchemes(
				customer.getID(), 
				cmbDeliverySchemeID, 
				customerDeliverySchemes, 
				deliveryDays,
				ABSUtil.fromDateToLong(customer.getDateActive()));
				
		// Table rows hold their own RouteStop objects; matching them by ID to the current object's
		// stops lets edited numbers show in the grid.
		if (settingStopnrImportant) {
			CustomerDeliverySchemePerWeek obj = (CustomerDeliverySchemePerWeek)cds;
			ArrayList prevData = ((CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getTableModel().getDataArray();
			if (prevData != null) {
				Iterator it = prevData.iterator();
				while (it.hasNext()) {
					CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) it.next();
					if (cdsw.getAllRoutes() != null) {
						Iterator it2 = cdsw.getAllRoutes().iterator();
						while (it2.hasNext()) {
							RouteStop rs = (RouteStop) it2.next();
							RouteStop currentRS = getCurrentRouteStop(obj.getAllRoutes(), rs);
							if (currentRS!=null) {
								if (rs.getStopNumber()!= currentRS.getStopNumber()) {
									rs.setStopNumber(currentRS.getStopNumber());
								}
							}
						}
					}
				}
				((CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getTableModel().setDataArray(prevData);
			}
		}
		// Same rule as in create: new stops were flagged 'I', the parent is not in mode 1, and the
		// server created stops.
		if (newRoutes && isNewRSCreated) {
			addFutureRoutes();
		}
		
		refreshCustomerDS();
		refreshCustomer();
	}
	
	/**
	 * Reloads every scheme of the table's customer from the server. Errors go to a dialog instead
	 * of being thrown, so create and store still finish.
	 */
	private void refreshCustomerDS() {
		try {
			CustomerDeliverySchemeTable cdsTable = ((CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()); 
			cdsTable.customer.setAllDeliverySchemes(
					ProxyAppServer.getInstance().getCustomerMgr().getCustomerDeliverySchemes(cdsTable.customer.getID()));
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, "Error");
		}
	}
	
	/**
	 * Asks the parent JCustomer to redraw its delivery grids, passing false and true as its two
	 * flags.
	 */
	private void refreshCustomer() {
		CustomerDeliverySchemeTable cdsTable = (CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel();
		((JCustomer) cdsTable.getParentPresentationObject()).refreshDeliveryGrids(false, true);
	}
	
	/**
	 * With no scheme selected it returns and leaves po untouched. Otherwise it copies the scheme
	 * identity into po and rebuilds the day list and customerDeliverySchemes from the checkboxes.
	 * Each checked day gets its active flag and the route stops whose route drives on a day with
	 * the same ID. For example, with Monday and Thursday checked and two Monday stops, Monday's
	 * entry gets both stops and Thursday's gets an empty list.
	 */
	protected void mapScreenToObject(PersistentObject po) {
		CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) po;
		if (cmbDeliveryScheme.getSelectedItem() == null)
			return;
		DeliveryScheme ds = (DeliveryScheme) cmbDeliveryScheme.getSelectedItem();
		cdsw.setID(ds.getID());
		cdsw.setCode(ds.getCode());
		cdsw.setAllDescriptions(ds.getAllDescriptions());
		cdsw.setFrequency(ds.getFrequency());
		cdsw.setOffsetWeek(ds.getOffsetWeek());
		customerDeliverySchemes = new ArrayList();
		calculateDeliveryDays();
		// Clears the days first so days from an earlier mapping are not kept alongside the new
		// ones.
		cdsw.setAllDays(null);
		if (deliveryDays != null && deliveryDays.size() > 0) {
			Iterator it = deliveryDays.iterator();
			while (it.hasNext()) {
				DeliveryDay day = (DeliveryDay) it.next();
				cdsw.addDay(day);
				CustomerDeliveryScheme cds = new CustomerDeliveryScheme(ds.getID());
				cds.setDay(day);
				cds.setCustomerID(customer.getID());
				cds.setActive(day.isActiveCustomerDeliveryDay());
				// When po has no routes, no route list is set on the per-day entries.
				if (cdsw.getAllRoutes() != null) {
					Iterator it2 = cdsw.getAllRoutes().iterator();
					ArrayList routes = new ArrayList();
					while (it2.hasNext()) {
						RouteStop rs = (RouteStop) it2.next();
						if (rs.getRoute().getDrivingDay().getID() == day.getID())
							routes.add(rs);
					}
					cds.setAllRoutes(routes);
				}
				customerDeliverySchemes.add(cds);
			}
		}
	}
	
	/**
	 * Fires when the week or the year changes. It sets the week's upper bound to the number of
	 * weeks in the chosen year (52 or 53) and clears the scheme selection, which depends on that
	 * week. If counting the weeks fails, the old range is kept.
	 */
	private class YearWeekChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			if (e == null) return;
			
			JABSSpinField spinField = (JABSSpinField)e.getSource();
			if (spinField == null) return;
			
			if (sfWeek == null) return;
			if (sfYear == null) return;

			try {

				int noWeeks = ABSUtil.getWeeksInYear(sfYear.getIntValue());
				sfWeek.setMinMaxValues(1, noWeeks);

			} catch (Exception e1) {
			}

			cmbDeliveryScheme.clearField();

		}
		
	}
	
	/**
	 * Returns an empty list after handling the error if the server call fails.
	 */
	protected ArrayList getAllDaysForPresentationObject() {
		ArrayList days = new ArrayList();
		try {
			days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return days;
	}

	/**
	 * Builds all controls and reads the settings. The days are loaded before the labels and route
	 * fields that read them by position. The checkbox listeners refer to txtRoute, txtStop and
	 * cbActive, which are created later in this method, so those listeners only work once
	 * initialize has finished.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("Customer_Res");
		resServer = ABSResourceBundle.getBundle("ServerMessages_Res");
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblStartWeek = new JLabel();
		lblStartWeek.setText(res.getString("lblStartWeek_Text"));
		sfWeek = new JABSSpinField();
		// Week starts at 1..53 until a year is chosen; the change listener then narrows it.
		sfWeek.setMinMaxValues(1, 53);
		sfWeek.setNotNull(false);		
		sfWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		sfWeek.getAccessibleContext().setAccessibleName(lblStartWeek.getText());
		sfWeek.addChangeListener(new YearWeekChangeListener());
		sfWeek.addChangeListener(new ChangeListener() {
		      public void stateChanged(ChangeEvent e) {
		        refreshDeliveryScheme();
		      }
		    });

		lblYear = new JLabel();
		lblYear.setText(res.getString("lblStartYear_Text"));
		sfYear = new JABSSpinField();
		sfYear.setMinMaxValues(1950, 2099);
		sfYear.setNotNull(false);		
		sfYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		sfYear.getAccessibleContext().setAccessibleName(lblYear.getText());
		sfYear.addChangeListener(new YearWeekChangeListener());
		sfYear.addChangeListener(new ChangeListener() {
		      public void stateChanged(ChangeEvent e) {
		        refreshDeliveryScheme();
		      }
		    });
		   
		lblDeliveryScheme = new JLabel();
		lblDeliveryScheme.setText(res.getString("lblDeliveryScheme_Text"));
		cmbDeliveryScheme = (DeliverySchemeComboBox) DeliverySchemeComboBox.createComboBox(true);
		cmbDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDeliveryScheme.setNotNull(true);
		shouldRefreshDelivSchemes = false;
		lblDeliveryScheme.setLabelFor(cmbDeliveryScheme);
		lblDeliveryOn = new JLabel();
		lblDeliveryOn.setText(res.getString("lblDeliveryOn_Text"));
		lblRoute = new JABSLabel();
		lblRoute.setText(res.getString("lblRoute_Text"));
		lblRoute.setPreferredSize(new Dimension(260, 19));
		lblStop = new JABSLabel();
		lblStop.setText(res.getString("lblStop_Text"));
		lblActive = new JABSLabel();
		lblActive.setText("Active");
		
		// A label whose Day or its code for the current language is missing throws a
		// NullPointerException. The label then falls back to resource key lblDay1 to lblDay7, so i
		// = 0 reads lblDay1.
		days = getAllDaysForPresentationObject();
		lblDeliveryDay = new JLabel[7];
		for (int i = 0; i < 7; i++) {
			lblDeliveryDay[i] = new JLabel();
			lblDeliveryDay[i].setPreferredSize(new Dimension(30, 19));
		}
		for (int i = 0; i < 7; i++) {
			try {
				lblDeliveryDay[i].setText(((Day) days.get(i)).getCode(ABSSettings.getCurrentLanguage()).getDescription());
			} catch (NullPointerException e) {
				lblDeliveryDay[i].setText(res.getString("lblDay" + (i+1)));
			}
		}
		try {
			settingStopnrImportant = ProxyAppServer.getInstance().getBooleanSettingValue("STOPNRIMPORTANT");
			settingRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
			settingStopNrUnique = ProxyAppServer.getInstance().getIntegerSettingValue("STOPNRUNIQUE");
		} catch (Exception e) {
			// Only the stop number rule is reset explicitly; the boolean settings keep whatever
			// was read before the failure.
			settingStopNrUnique = 0;
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_find_system"));
		}
		
		deleteSchemes = new HashSet();
		deliveryPoints = new ArrayList();
		initialRouteStopNRs = new List[7];
		cbDeliveryDay = new JABSCheckBox[7];
		for (int i = 0; i < 7; i++) {
			cbDeliveryDay[i] = new JABSCheckBox();
			cbDeliveryDay[i].setPreferredSize(new Dimension(30, 19));
			// Copied into a final variable so each listener keeps its own row index.
			final int j = i;
			cbDeliveryDay[i].addActionListener(new ActionListener() {
						public void actionPerformed (ActionEvent e) {
							// Checking a day re-enables its route field, restores routes cleared
							// on uncheck, and withdraws any pending deletion. The stop field is
							// enabled only when there is exactly one route. The row is forced
							// active and locked, and the chooser is enabled only for access right
							// 0.
							if (cbDeliveryDay[j].isSelected()) {
								txtRoute[j].setEnabled(true);
								txtRoute[j].undoClearRoutes();
								deleteSchemes.remove(new Integer(j+1));
								if (settingStopnrImportant) {
									txtStop[j].setEnabled(txtRoute[j].getRoutes() != null &&
											txtRoute[j].getRoutes().size()==1);
								}	
								cbActive[j].setSelected(true); // always true for new delivery scheme days
								cbActive[j].setEnabled(false);
								txtRoute[j].btnChoose.setEnabled(getAccessRight()== 0);
							} else {
								// canDelete may refuse, either because the user said no or because
								// of a server error; the box is then re-checked and the row stays
								// active.
								if (!canDelete(j + 1)) {
									cbDeliveryDay[j].setSelected(true);
									cbActive[j].setSelected(true);
									cbActive[j].setEnabled(false);
								} else {
									try {
										// A day is queued for deletion only when a scheme is
										// selected; the row is cleared either way.
										if (cmbDeliveryScheme.getSelectedItem() != null) {
											deleteSchemes.add(new Integer(j + 1));
										}
									} catch (Exception ex) {
										ExceptionHandler.handleWithDialog(ex, "Error", getParentFrame());
									}							
									txtRoute[j].setEnabled(false);
									txtRoute[j].clearRoutes();
									txtStop[j].setEnabled(false);
									txtStop[j].setText("");
									cbActive[j].setSelected(false);
									cbActive[j].setEnabled(false);
								}
							}
						}
				});
		}
		// Wraps the seven checkboxes so one tooltip call reaches them all.
		groupDeliveryDay = new GroupComponents((Component[]) cbDeliveryDay);

		txtRoute = new RouteForCustomerField[7];
		for (int i = 0; i < 7; i++) {
			// Each route field gets its own Day and the scheme combo box.
			txtRoute[i] = new RouteForCustomerField(this, (Day) days.get(i), cmbDeliveryScheme);
			txtRoute[i].setVisible(getAccessRight()!=2);
		}
		groupRoutes = new GroupComponents((Component[]) txtRoute);
		txtStop = new JABSNumberTextField[7];
		for (int i = 0; i < 7; i++) {
			final int m = i;
			// Enabling is refused while the row's route text is empty; disabling always goes
			// through.
			txtStop[i] = new JABSNumberTextField() {
				
				// The stop number can only be enabled once a route is filled in.
				public void setEnabled(boolean b) {
					if (b) {
						if (txtRoute[m].txtField.getText().equals(""))
							return;
					}
					super.setEnabled(b);
				}
				
			};
			txtStop[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
			txtStop[i].setNoOfChars(6);
			// When stop numbers matter, leaving the field writes its value into that day's route
			// stops at once.
			txtStop[i].addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					if (settingStopnrImportant) {
						putStopnrForRoute(m);
					}
				}
			});	
			txtStop[i].setVisible(getAccessRight()!=2);
		}
		groupStops = new GroupComponents((Component[]) txtStop);
		
		cbActive = new JABSCheckBox[7];
		for (int i = 0; i < 7; i++) {
			cbActive[i] = new JABSCheckBox();
			cbActive[i].setPreferredSize(new Dimension(30, 19));
			final int jj = i;
			// Ticking active re-enables the route chooser for access right 0; unticking changes
			// nothing here.
			cbActive[i].addActionListener(new ActionListener() {
						public void actionPerformed (ActionEvent e) {
							if (cbActive[jj].isSelected()) {
								txtRoute[jj].btnChoose.setEnabled(getAccessRight()==0);
							}
						}
				});
		}
	}

	/**
	 * Calls initialize and then lays out the header controls and seven day lines. Each day's
	 * label, checkbox, route, stop and active controls share the position value i + 5.
	 */
	protected void jbInit() {

		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.setPreferredSize(new Dimension(400, 400));
		gridBagPanel.addComponent(lblCustomer, 1, 1, 3, 1);
		gridBagPanel.addComponent(txtCustomer, 1, 4, 3, 1);
		gridBagPanel.addComponent(lblYear, 2, 1, 3, 1);
		gridBagPanel.addComponent(sfYear, 2, 4, 1, 1);
		
		gridBagPanel.addComponent(lblStartWeek, 2, 5, 1, 1);
		gridBagPanel.addComponent(sfWeek, 2, 6, 1, 1);
		gridBagPanel.addComponent(lblDeliveryScheme, 3, 1, 3, 1);
		gridBagPanel.addComponent(cmbDeliveryScheme, 3, 4, 3, 1);
		gridBagPanel.addComponent(lblDeliveryOn, 4, 1, 3, 1);
		gridBagPanel.addComponent(lblRoute, 4, 4, 3, 1);
		gridBagPanel.addComponent(lblStop, 4, 7);
		gridBagPanel.addComponent(lblActive, 4, 8);
		for (int i = 0; i < 7; i++) {
			gridBagPanel.addFilledComponent(lblDeliveryDay[i], i + 5, 2, 1, 1, 1);
			gridBagPanel.addComponent(cbDeliveryDay[i], i + 5, 3, 1, 1);
			gridBagPanel.addComponent(txtRoute[i], i + 5, 4, 3, 1);
			gridBagPanel.addComponent(txtStop[i], i + 5, 7, 1, 1);
			gridBagPanel.addComponent(cbActive[i], i + 5, 8, 1, 1);
		}
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
		invalidate();
	}

	/**
	 * Lets the seven controls of one column act as one ABSDataField for tooltips. Every element
	 * must be an ABSDataEntryField, or setting the tooltip throws ClassCastException.
	 */
	static class GroupComponents implements ABSDataField {
	
		Component[] vector;
		String toolTip;
		
		public GroupComponents(Component[] vector) {
			this.vector = vector;
		}
	
		public void setABSToolTipText (String toolTip) {
			this.toolTip = toolTip;
			for (int i = 0; i < vector.length; i++) {
				((ABSDataEntryField) vector[i]).setABSToolTipText(toolTip);
			}
		}
	
		public String getABSToolTipText () {
			return toolTip;
		}
	}

	/**
	 * Rebuilds deliveryDays from the checked boxes. The delivery type comes from the parent
	 * JCustomer for the 0-based day index: an empty string becomes 'B', and otherwise the first
	 * character is used, so "W" gives 'W'. The active flag is copied from cbActive.
	 */
	protected void calculateDeliveryDays() {
		deliveryDays = new ArrayList();
		for (int i = 0; i < 7; i++) {
			if (cbDeliveryDay[i].isSelected()) {
				DeliveryDay dd = new DeliveryDay((Day) days.get(i));
				String type = ((JCustomer) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel().getParentPresentationObject()).getDeliveryTypeForDay(i);
				if (type.equals(""))
					dd.setDeliveryType('B');
				else
					dd.setDeliveryType(type.charAt(0));
				dd.setActiveCustomerDeliveryDay(cbActive[i].isSelected());
				deliveryDays.add(dd);
			}
		}
	}
	
	/**
	 * Clears every box and then checks each listed day by day number. In mode 4 only active days
	 * are checked. Checked and enabled days get an enabled route field; the stop field is locked
	 * for multiple routes and otherwise follows the one-route rule. All other days are disabled.
	 * Route data must already be loaded, because the stop rules read it.
	 */
	private void putDeliveryDays(ArrayList linenDeliveryDays) {
		for (int i = 0; i < 7; i++) {
			cbDeliveryDay[i].setSelected(false);
		}
		if (linenDeliveryDays != null) {
			Iterator it1 = linenDeliveryDays.iterator();
			while (it1.hasNext()) {
				Day dd = (Day) it1.next();
				if (getMode()==4) {
					cbDeliveryDay[dd.getDayNumber()-1].setSelected(dd.isActiveCustomerDeliveryDay());
				} else
					cbDeliveryDay[dd.getDayNumber()-1].setSelected(true);
			}
		}
		for (int i = 0; i < 7; i++) {
			if (cbDeliveryDay[i].isSelected() && cbDeliveryDay[i].isEnabled()) {
				txtRoute[i].setEnabled(true);
				if (txtRoute[i].isMultipleRoute()) { 
					txtStop[i].setEnabled(false);
				} else {
					if (settingStopnrImportant) {
						txtStop[i].setEnabled(
								txtRoute[i].getRoutes() != null &&
								txtRoute[i].getRoutes().size()==1
						);	
					}	
				}
			} else {
				txtRoute[i].setEnabled(false);
				txtStop[i].setEnabled(false);
			}
		}
	}
	/**
	 * Resets all active boxes to unchecked and disabled. Active days are ticked; in mode 2
	 * inactive days stay editable so they can be reactivated. Each listed day's chooser is enabled
	 * only if the day is active and access right is 0.
	 */
	private void putActiveCustomerDeliverySchemes(CustomerDeliverySchemePerWeek c) {
		ArrayList linenDeliveryDays = c.getAllDays();
		for (int i = 0; i < 7; i++) {
			cbActive[i].setSelected(false);
			cbActive[i].setEnabled(false);
		}
		if (linenDeliveryDays != null) {
			Iterator it1 = linenDeliveryDays.iterator();
			while (it1.hasNext()) {
				Day dd = (Day) it1.next();
				if (dd.isActiveCustomerDeliveryDay()){
					cbActive[dd.getDayNumber()-1].setSelected(true);
				} else {
					if (getMode() == 2) {
						cbActive[dd.getDayNumber()-1].setEnabled(true);
					}
				}
				txtRoute[dd.getDayNumber()-1].btnChoose.setEnabled(dd.isActiveCustomerDeliveryDay() && getAccessRight()==0);
			}
		}
	}
	
	/**
	 * Copies each day's stop field value into all its route stops. It skips days with one route
	 * but several stops, and leaves numbers unchanged when the field is blank. For example, one
	 * route with one stop and a field of 12 sets that stop to 12.
	 */
	private void putStopnrForRoutes() {
		for (int i = 0; i < 7; i++) {
			ArrayList routesPerDay = txtRoute[i].getRoutes();
			if ((!txtRoute[i].isMultipleRoute()) && (txtRoute[i].isMultipleStop()))
				continue;
			if (routesPerDay != null) {
				Iterator it = routesPerDay.iterator();
				while (it.hasNext()) {
					RouteStop rs = (RouteStop) it.next();
					if ((txtStop[i].getText() == null) || (txtStop[i].getText().equals(""))) {
					}
					else {
						rs.setStopNumber((int) txtStop[i].getValue());
					}
				}
			}
		}
	}
	
	/**
	 * Single-day form of putStopnrForRoutes, run from the stop field's focus listener for row i.
	 */
	private void putStopnrForRoute(int i) {
		ArrayList routesPerDay = txtRoute[i].getRoutes();
		if ((!txtRoute[i].isMultipleRoute()) && (txtRoute[i].isMultipleStop()))
			return;
		if (routesPerDay != null) {
			Iterator it = routesPerDay.iterator();
			while (it.hasNext()) {
				RouteStop rs = (RouteStop) it.next();
				if ((txtStop[i].getText() == null) || (txtStop[i].getText().equals(""))) {
				}
				else {
					rs.setStopNumber((int) txtStop[i].getValue());
				}
			}
		}
	}

	/**
	 * Used when stop numbers are not important. Only stops numbered 0 get a number, taken from
	 * another scheme through getPreviousStopnr; nonzero numbers are kept.
	 */
	private void putStopnrForRoutesNoStopNrImportant() {
		for (int i = 0; i < 7; i++) {
			ArrayList routesPerDay = txtRoute[i].getRoutes();
			if (routesPerDay != null) {
				Iterator it = routesPerDay.iterator();
				while (it.hasNext()) {
					RouteStop rs = (RouteStop) it.next();
					if (rs.getStopNumber() == 0)
						rs.setStopNumber(
								getPreviousStopnr(rs.getRoute().getID(), rs.getDeliveryPoint()));
				}
			}			
		}
	}

	/**
	 * Returns the stops of the field's day, or null when routes is null. A stop counts as active
	 * when its active date is on or before today and today is before its inactive date. With
	 * showOnlyActive, inactive stops are dropped. The field's hasInitialOnlyInactiveRouteStops
	 * ends true only if the day had stops and all were inactive; with no matching stops it keeps
	 * its earlier value. For example, one ended stop plus one running stop gives false, and only
	 * the running stop is listed when filtering.
	 */
	private ArrayList getRoutesForDay(ArrayList routes, RouteForCustomerField txtRoute) {

		if (routes == null)
			return null;
		
		Day day = txtRoute.getDay();
		Date today = new Date(System.currentTimeMillis());
		boolean hastAtleastOneActiveRouteStop = false;
		ArrayList dayRoutes = new ArrayList();
		Iterator it = routes.iterator();
		while (it.hasNext()) {
			RouteStop rs = (RouteStop) it.next();
			boolean isActiveRouteStop = ABSUtil.compareSQLDates(rs.getActiveDate(), today) <= 0 &&
						ABSUtil.compareSQLDates(today, rs.getInactiveDate()) < 0;
			if (rs.getRoute().getDrivingDay().getID() == day.getID()) {
				if (showOnlyActive) {
					if (isActiveRouteStop) {
						dayRoutes.add(rs);
					}
				} else {
					dayRoutes.add(rs);
				}
				if (!isActiveRouteStop) {
					txtRoute.hasInitialOnlyInactiveRouteStops = true;
				} else {
					hastAtleastOneActiveRouteStop = true;
				}
			}
		}
		if (txtRoute.hasInitialOnlyInactiveRouteStops && hastAtleastOneActiveRouteStop) {
			txtRoute.hasInitialOnlyInactiveRouteStops = false;
		}
		
		
		return dayRoutes;
	}
	
	/**
	 * Fills each route field and stop text from the scheme; days not in the scheme's day list get
	 * an empty route list. With stop numbers important, a single route and single stop shows its
	 * number (-1 blank, 0 shown as 0), and other cases show the Multiple text. Without the setting
	 * the stop field is read-only. Access right 2 hides the route, chooser and stop controls.
	 */
	private void putRoutesForCustomer(CustomerDeliverySchemePerWeek c) {
		if (c == null)
			return;
		
		ArrayList routes = c.getAllRoutes();
		for (int i = 0; i < 7; i++) {
			
			// Empty unless the day belongs to the scheme
			ArrayList allRoutesForDay = new ArrayList();
			// The day is looked up with indexOf on a Day built from the day number i + 1.
			if ((c.getAllDays() != null) && (c.getAllDays().indexOf(new Day((i + 1))) >= 0))
				allRoutesForDay = getRoutesForDay(routes, txtRoute[i]);
			txtRoute[i].setRoutes(allRoutesForDay);
			if (settingStopnrImportant) {
				txtStop[i].setEditable(true);
				if (!txtRoute[i].isMultipleRoute() && !txtRoute[i].isMultipleStop()) {
					int stopnr = txtRoute[i].getStopNumber();
					if (stopnr == -1) {
						txtStop[i].setText("");
					} else if (stopnr == 0) {
						txtStop[i].setValue(0L);
					} else {
						txtStop[i].setText(String.valueOf(stopnr));
					}
				} else {
					txtStop[i].setText(res.getString("lblMultiple"));
				}
			} else {
				txtStop[i].setEditable(false);
			}
			txtRoute[i].setVisible(getAccessRight()!=2);
			txtRoute[i].btnChoose.setVisible(getAccessRight()!=2);
			txtStop[i].setVisible(getAccessRight()!=2);
		}
	}
	
	/**
	 * Does nothing unless stop numbers are important. Multiple-route days show Multiple and stay
	 * locked. Enabled route fields follow the one-route rule, show their stop number (blank for
	 * -1), and propose one from getPreviousStopnr when it is 0. Disabled routes are cleared, but
	 * at access level 1 a single-route number is still shown read-only.
	 */
	public void enableDisableStopnrFields() {
		if (!settingStopnrImportant)
			return;
		for (int i=0; i<7; i++){
			if (i==2) {
				txtRoute[i].isEnabled();
			}
			if (txtRoute[i].isMultipleRoute()) {
				txtStop[i].setEnabled(false);
				txtStop[i].setText(res.getString("lblMultiple"));
			}
			else {
				if ((txtRoute[i].isEnabled()) && settingStopnrImportant) {
					txtStop[i].setEnabled(
							txtRoute[i].getRoutes() != null &&
							txtRoute[i].getRoutes().size()==1);
					if (txtRoute[i].getStopNumber() != -1) {
						txtStop[i].setValue(txtRoute[i].getStopNumber());
					} else {
						txtStop[i].setText("");
					}							
					if (txtRoute[i].getStopNumber() == 0){
						RouteStop rs = ((RouteStop)txtRoute[i].getRoutes().get(0));
						txtStop[i].setValue(getPreviousStopnr(rs.getRoute().getID(), rs.getDeliveryPoint()));
					}
				} else {
					txtStop[i].setEnabled(false);
					txtStop[i].setText("");
					if (settingStopnrImportant && getAccessLevel()==1) {
						if (txtRoute[i].getRoutes() != null &&
								txtRoute[i].getRoutes().size()==1 && 
								txtRoute[i].getStopNumber() != -1
								) {
							txtStop[i].setValue(txtRoute[i].getStopNumber());
						} 
					}	
				}
			}
		}
	}
	
	/**
	 * Returns "stop for route number" for the first clash, or "" when there is none. Stops
	 * numbered 0 and numbers held at load time are skipped. With rule 0 it is a clash when another
	 * customer holds the number on that route; with rule 1 it is a clash when this customer
	 * already holds it. For example, with rule 0, if stop 5 on a route is found for customer 40
	 * while customer 41 is being edited, the result names stop 5 and that route's number.
	 */
	private String checkStopnrForRoutes() {
		for (int i = 0; i < 7; i++) {
			ArrayList routesPerDay = txtRoute[i].getRoutes();
			if (routesPerDay != null) {
				Iterator it = routesPerDay.iterator();
				while (it.hasNext()) {
					RouteStop rs = (RouteStop) it.next();
					int stop = rs.getStopNumber();
					if (stop == 0) 
						continue;
					if (initialRouteStopNRs[i] != null && 
							initialRouteStopNRs[i].contains(stop))
						continue;
					
					long route_id = rs.getRoute().getID();
					long id = 0;
					try {
						if (settingStopNrUnique == 1)
							id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
									"ROUTESTOP", "CUSTOMER_ID", "ROUTE_ID", Long.valueOf(route_id), 
									"STOPNUMBER", stop, "CUSTOMER_ID", Long.valueOf(customer.getID()));
						else
							id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode(
									"ROUTESTOP", "CUSTOMER_ID", "ROUTE_ID", Long.valueOf(route_id), 
									"STOPNUMBER", stop);
					} 
					catch (ExhaustedResultSetException ers) {}
					catch (Exception ex) {
							ExceptionHandler.handle(ex);
					}
					if ((id > 0) && (id != customer.getID()) && (settingStopNrUnique == 0)) {
						return String.valueOf(stop) + " " + res.getString("msgfor_route") + " " +
							rs.getRoute().getRouteNumber();
					} else if ((id > 0) && (id == customer.getID()) && (settingStopNrUnique == 1))	{
						return String.valueOf(stop) + " " + res.getString("msgfor_route") + " " +
								rs.getRoute().getRouteNumber();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Checks run in this order: the parent's validation, required routes, delivery points, stop
	 * numbers, date overlaps, and at least one delivery day. putStopnrForRoutes writes field
	 * values into the route stops before the stop number check, so these changes remain even when
	 * validation fails.
	 */
	protected boolean validateObject() {
		if(!super.validateObject()){
			return false;
		}
		if (settingRouteObligated) {
			for (int i = 0; i < 7; i++) {
				// A route is required for a day with an enabled chooser and no routes, unless only
				// active stops are shown and the day started with nothing but inactive ones. The
				// message gives day number i + 1.
				if ((txtRoute[i].getRoutes() == null) && (txtRoute[i].btnChoose.isEnabled()) && 
						((!(showOnlyActive)) || ((showOnlyActive) && (!(txtRoute[i].hasInitialOnlyInactiveRouteStops))))) {
					JOptionPane.showMessageDialog(this, res.getString("msgRoute_should_be") + ": " + (i + 1) + " !"
							, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		if (!checkDeliveryPoint()) {
			return false;
		}
		if (settingStopnrImportant) {
			putStopnrForRoutes();
			String check = checkStopnrForRoutes();
			if (!(check.equals(""))) {
				JOptionPane.showMessageDialog(this, res.getString("msgStopnumber") + " " + check  + " " +
						((settingStopNrUnique == 0) ? res.getString("msgalready_exist") : res.getString("msgalready_exist_cust")), 
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With the setting off, missing numbers are filled in instead of checked.
			putStopnrForRoutesNoStopNrImportant();
		}
		
		String msgErrorRouteStopOverlap = validateOverlapForAddedRouteStops();
		if (msgErrorRouteStopOverlap != null) {
			JOptionPane.showMessageDialog(this, msgErrorRouteStopOverlap, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Recomputed here so the empty-selection check uses the current checkboxes.
		calculateDeliveryDays();
		if (deliveryDays.size() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgSelectOneDeliveryDay")
					, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Maps each table row to its route stops. The selected scheme's row uses the on-screen routes,
	 * leaving out stops flagged 'D' and collecting those flagged 'I'. A new stop overlaps another
	 * with the same route ID, stop number and delivery point whose date range intersects its own.
	 * If the new stop starts inside the other range, the rest of that list is skipped, which also
	 * covers the stop meeting itself. Any other overlap returns the formatted error. The result is
	 * null when there is no selection or no clash. HashMap order decides which clash is reported.
	 */
	private String validateOverlapForAddedRouteStops() {
		String msgErrorRouteStopOverlap = null;
		
		ArrayList<CustomerDeliverySchemePerWeek> customerDeliverySchemes = 
				((CustomerDeliverySchemeTable)((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getTableModel().getDataArray();
		
		if (cmbDeliveryScheme.getSelectedItem() == null)
			return msgErrorRouteStopOverlap;
		
		DeliveryScheme selectedCdsw = ((DeliveryScheme) cmbDeliveryScheme.getSelectedItem());
		long selectedCdswId = selectedCdsw.getID();
		String selectedCdswCode = selectedCdsw.getCode();		

		Map<CustomerDeliverySchemePerWeek, List<RouteStop>> cdswMap = new HashMap<>();
		List<RouteStop> addedRouteStops = new ArrayList<>();
				
		for (CustomerDeliverySchemePerWeek cdsw : customerDeliverySchemes) {
			List<RouteStop> routeStopList = new ArrayList<>();			
			if (cdsw.getID() == selectedCdswId) {
				for (int d = 0; d < 7; d++) {
					List<RouteStop> routesPerDay = txtRoute[d].getRoutes();
					if (routesPerDay != null) {
						for (RouteStop rs : routesPerDay) {
							if (rs.getDbFlag() != 'D') {
								routeStopList.add(rs);								
							}							
							if (rs.getDbFlag() == 'I') {
								addedRouteStops.add(rs);
							}							
						}
					}
				}
			} else {
				if (cdsw.getAllRoutes() != null) {
					routeStopList.addAll(cdsw.getAllRoutes());
				}
			}
			cdswMap.put(cdsw, routeStopList);			
		}
		
		for (RouteStop addRs : addedRouteStops) {			
			
			Date addedRouteStopDate = addRs.getActiveDate();
			
			for (Map.Entry<CustomerDeliverySchemePerWeek, List<RouteStop>> cdswEntry : cdswMap.entrySet()) {
				CustomerDeliverySchemePerWeek iterCdsw = cdswEntry.getKey();
				List<RouteStop> routeStops = cdswEntry.getValue();
				
				for (RouteStop iterRs : routeStops) {
					boolean overlap = iterRs.getRoute().getID() == addRs.getRoute().getID() &&
							iterRs.getStopNumber() == addRs.getStopNumber() &&
							ABSUtil.equalsObjectByID(DeliveryPoint.class, iterRs.getDeliveryPoint(), addRs.getDeliveryPoint()) &&
							!(ABSUtil.compareSQLDates(addRs.getInactiveDate(), iterRs.getActiveDate()) <= 0 || 
							  ABSUtil.compareSQLDates(iterRs.getInactiveDate(), addRs.getActiveDate()) <= 0);
					
					if (overlap) {
						if (ABSUtil.compareSQLDates(iterRs.getActiveDate(), addedRouteStopDate) <= 0 && 
								ABSUtil.compareSQLDates(addedRouteStopDate, iterRs.getInactiveDate()) < 0) {
							break;
						}
						msgErrorRouteStopOverlap = String.format(
								res.getString("msgRouteStopOverlap"),
								addRs.getStopNumber(), selectedCdswCode, iterCdsw.getCode(),
								iterRs.getRoute().getRouteNumber(), iterRs.getStopNumber(),
								(iterRs.getDeliveryPoint()!=null) ? iterRs.getDeliveryPoint().getCode() : null);
						return msgErrorRouteStopOverlap;
					}
				}
			}
		}
		
		return msgErrorRouteStopOverlap;
	}

	/**
	 * The parent's check runs first; the first route field that refuses to close blocks closing.
	 */
	public boolean canCloseChildDialogs() {
		boolean retValue = super.canCloseChildDialogs();
		if (!retValue)
			return false;
		for (int i = 0; i < 7; i++) {
			if (!txtRoute[i].actionClose()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Route fields are destroyed before the base class tears down the form.
	 */
	public void actionDestroy() {
		for (int i = 0; i < txtRoute.length; i++)
			txtRoute[i].actionDestroy();
		super.actionDestroy();
	}

	/**
	 * Proposes a stop number for a route and delivery point. First it collects the numbers the
	 * selected scheme's row already uses for that pair. Among other schemes' stops for the same
	 * pair that have not ended (no inactive date, or one after today), it takes the number with
	 * the oldest active date, skipping 0 and numbers in use. It returns 0 if nothing fits or no
	 * scheme is selected. For example, with candidates 4 (older) and 9 and 4 already used, it
	 * returns 9.
	 */
	public int getPreviousStopnr(long routeID, DeliveryPoint dp) {
		// get the previous deliveries from previous delivery schemes
		ArrayList customerDeliverySchemes = ((CustomerDeliverySchemeTable)((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getTableModel().getDataArray();
		
		if (cmbDeliveryScheme.getSelectedItem() == null)
			return 0;
	
		
		long selectedCustomerDeliverySchemeId = ((DeliveryScheme) cmbDeliveryScheme.getSelectedItem()).getID();
		
		Set<Integer> existingStopNumbers = new HashSet<Integer>();
		int stopNumber = 0;
		Date oldestDateActive = null;
		Date today = new Date(System.currentTimeMillis());
		
		for (Object cdsw : customerDeliverySchemes) {
			if (((CustomerDeliverySchemePerWeek) cdsw).getID() != selectedCustomerDeliverySchemeId) {
				continue;
			}		
			
			if (((CustomerDeliverySchemePerWeek) cdsw).getAllRoutes() != null) {
				for (Object rs : ((CustomerDeliverySchemePerWeek) cdsw).getAllRoutes()) {					
					if (((RouteStop) rs).getRoute().getID() == routeID &&
							ABSUtil.equalsObjectByID(DeliveryPoint.class, ((RouteStop) rs).getDeliveryPoint(), dp)) {
						existingStopNumbers.add(((RouteStop) rs).getStopNumber());
					}
				}
			}
			// Only the first row with the selected ID is read.
			break;
		}

		if (customerDeliverySchemes.size() > 0) {
			Iterator it = customerDeliverySchemes.iterator();
			while (it.hasNext()) {
				CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) it.next();
				if (cdsw.getAllRoutes() == null) {
					continue;
				}
				if (cdsw.getID() == selectedCustomerDeliverySchemeId) {
					continue;
				}
				Iterator it2 = cdsw.getAllRoutes().iterator();
				while (it2.hasNext()) {
					RouteStop rs = (RouteStop) it2.next();
					if (rs.getRoute().getID() == routeID &&
							ABSUtil.equalsObjectByID(DeliveryPoint.class, rs.getDeliveryPoint(), dp) && 
							(rs.getInactiveDate() == null || ABSUtil.compareSQLDates(rs.getInactiveDate(), today) > 0)) {
						if ((oldestDateActive == null ||
								ABSUtil.compareSQLDates(oldestDateActive, rs.getActiveDate()) > 0) &&
								!existingStopNumbers.contains(rs.getStopNumber()) && 
								rs.getStopNumber() != 0) {
							oldestDateActive = rs.getActiveDate();
							stopNumber = rs.getStopNumber();
						}
					}
				}
			}
		}
		return stopNumber;
	}
	
	/**
	 * Takes a 1-based day number.
	 */
	public boolean isDayChecked(int daynr) {
		return cbDeliveryDay[daynr-1].isSelected();
	}
	
	/**
	 * Modal dialog that asks whether to add the customer to future routes and from which date. The
	 * constructor shows the dialog and blocks until it closes, so getDate can be read right after
	 * construction. Cancel is hidden.
	 */
	protected class AddCustomerToRouteDialog extends ABSSelectionDialog {
		protected JLabel lblNewDate;
		protected JABSDateField dfNewDate;
		JABSCheckBox cbAddCustomer;
		Date currentDate;
		
		public AddCustomerToRouteDialog(Frame frame) {
			super(frame, false, false, "");
			setTitle(res.getString("msgAddCustomerToFutureRoutes"));
			btnCancel.setVisible(false);
			setModal(true);
			setVisible(true);
		}
		
		/**
		 * Null when the box is unticked; addFutureRoutes then starts nothing.
		 */
		public Date getDate() {
			return (cbAddCustomer.isSelected() ? dfNewDate.getSQLDate() : null);
		}
		
		
		public void initializeMainPanel() throws Exception {
			currentDate = new Date(System.currentTimeMillis()); 
			/** dfNewDate label */
			lblNewDate = new JLabel();
			lblNewDate.setText(res.getString("dfStartOfServiceDate"));
			
			/** start of service date field */
			dfNewDate = new JABSDateField();
			// The default start is the later of the customer's active date and today.
			dfNewDate.setDate(ABSUtil.getMaxDate(customer.getDateActive(), currentDate));

			cbAddCustomer = new JABSCheckBox();
			cbAddCustomer.setText(res.getString("msgAddCustomerToFutureRoutes"));
			cbAddCustomer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unticking disables the date field; ticking again resets it to the default.
					dfNewDate.setEnabled(cbAddCustomer.isSelected());
					if (cbAddCustomer.isSelected()) {
						try {
							dfNewDate.setDate(ABSUtil.getMaxDate(customer.getDateActive(), currentDate));
						} catch (Exception ex) {
							ExceptionHandler.handleWithLogOnly(ex, "");
						}
					}
				}
			});
			
			mainPanel = new ABSGridBagPanel();
			mainPanel.addComponent(cbAddCustomer, 1, 1);
			mainPanel.addComponent(lblNewDate, 2, 1);
			mainPanel.addComponent(dfNewDate, 2, 2);
			cbAddCustomer.setSelected(true);
		}
		
		public boolean actionOk() {
			// Accepts only a date on or after both the customer's active date and today.
			if ((ABSUtil.compareSQLDates(dfNewDate.getSQLDate(), customer.getDateActive()) >= 0) &&
					(ABSUtil.compareSQLDates(dfNewDate.getSQLDate(), currentDate) >= 0))
				return true;
			JOptionPane.showMessageDialog(this, res.getString("msgEnteredDate"), 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		public void actionCancel() {
			super.actionCancel();
			dfNewDate.setDate(null);
		}
	}
	
	/**
	 * Shows the blocking dialog and, if a date was chosen, starts MyThread. A RemoteException from
	 * building the thread is only logged.
	 */
	private void addFutureRoutes() {
		AddCustomerToRouteDialog dialog = new AddCustomerToRouteDialog(getParentFrame());
		Date routeStartDate= dialog.getDate();
		if (routeStartDate != null) {
			try {
				new MyThread(routeStartDate).start();
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, res.getString("Error1"));
			}
		}
	}
	
	/**
	 * Removes the customer's stops on the given routes, counting from today's date. A
	 * ProcessCancelledException is ignored; other errors are shown in a dialog.
	 */
	private void deleteFromFutureRoutes(ArrayList Routes) {
		try {
			ProxyAppServer.getInstance().getCustomerMgr().deleteStopsForCustomer(ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), customer.getID(), Routes);
		} catch (ProcessCancelledException ex) {
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_perform"));
		}
	}

	public JGenerationProgress getMyProgressDlg() {
		return myProgressDlg;
	}

	/**
	 * The constructor runs on the calling thread. It opens a progress dialog that cannot be
	 * cancelled, records it in myProgressDlg, and starts a CallbackThread fed by a callback object
	 * named after this thread's hash code. run then creates the customer's stops on the server
	 * from routeStartDate, passing true and false as the last two flags.
	 */
	private class MyThread extends Thread implements ABSProcessListener {
		Date routeStartDate;
		private JGenerationProgress progressDlg;
		
		MyThread(Date routeStartDate) throws RemoteException {
			this.routeStartDate = routeStartDate;
			progressDlg = new JGenerationProgress(res.getString("msgAddCustomerToFutureRoutes"),
					false, true, true);
			myProgressDlg = progressDlg;
			progressDlg.setUserCanCancel(false);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}
		
		public void processFinished() {
			
		}
		
		public void processStarted() {
			
		}
		
		public void run() {
			try {
				ProxyAppServer.getInstance().getCustomerMgr().createStopForCustomer(
						progressDlg.getCallbackObject(), customer.getID(), ABSUtil.fromDateToLong(routeStartDate),
						customer.getNumber(), true, false);
			} catch (ProcessCancelledException ex) {
				// the process was cancelled
			} catch (Exception ex) {
				ex.printStackTrace();
				// On failure the progress dialog is closed before the error dialog appears.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_perform"));
			}
		}
	}
	
	/**
	 * Checks only when the setting is nonzero and schemes have been built. It shows a warning for
	 * the first route stop without a delivery point and stops scanning there.
	 */
	protected boolean checkDeliveryPoint() {
		boolean ret = true;
		if (!(settingROUTESTOPDELIVERYPOINT == 0))
			if (!(customerDeliverySchemes == null ||
					customerDeliverySchemes.size() == 0)) {
				for (int i = 0; i < customerDeliverySchemes.size(); i++) {
					CustomerDeliveryScheme cds = (CustomerDeliveryScheme) customerDeliverySchemes.get(i);
					if ((cds.getAllRoutes() != null) && (cds.getAllRoutes().size() > 0)) {
						for (int j = 0; j < cds.getAllRoutes().size(); j++) {
							RouteStop rs = (RouteStop) cds.getAllRoutes().get(j);
							if (rs.getDeliveryPoint() == null) {
								JOptionPane.showMessageDialog(this,  
										res.getString("msgNotAllDeliveryPointsAreFilled") 
										, res.getString("msgWarning")
										, JOptionPane.ERROR_MESSAGE
										);								
								return ret;
							}
						}
					}
				}
			} else {
				return ret;
			}
		return ret;
	}
	
	public int getAccessRight() {
		return accessRight;
	}
	/**
	 * Passes the right to the column labels and keeps them visible. Row visibility is applied
	 * again by putRoutesForCustomer when the screen is filled.
	 */
	public void setAccessRight(int accessRight) {
			this.accessRight = accessRight;
			lblRoute.setAccessRights(accessRight);
			lblRoute.setVisible(true);
			lblStop.setAccessRights(accessRight);
			lblStop.setVisible(true);
	}

	public void setShowOnlyActive(boolean showOnlyActive) {
		this.showOnlyActive = showOnlyActive;
	}
	public boolean isShowOnlyActive() {
		return showOnlyActive;
	}

	/**
	 * Linear search by ID; null when routes is null or no stop matches.
	 */
	private RouteStop getCurrentRouteStop(ArrayList routes, RouteStop rs) {
		if (routes == null)
			return null;
		Iterator it = routes.iterator(); 
		while (it.hasNext()) {
			RouteStop r = (RouteStop) it.next();
			if (r.getID() == rs.getID()) 
				return r;
		}
		return null;
	}
	
	/**
	 * Acts only while week and year are visible, which is only in mode 1. It reloads the combo for
	 * that year and week and marks the list as narrowed. In modes 1 and 4 it also drops schemes
	 * the customer already has.
	 */
	private void refreshDeliveryScheme() {
		
		if (sfWeek.isVisible() && sfYear.isVisible()) {
			int week = sfWeek.getIntValue();
			int year = sfYear.getIntValue();
			
			cmbDeliveryScheme.refresh(year, week);
			shouldRefreshDelivSchemes = true;
			
			if (getMode() == 1 || 
					getMode() == 4) {
				removeUsedDeliverySchemes();
			}
		}
	}
	
	
	/**
	 * Records each day's stop numbers in list order. Days with null routes keep any earlier entry.
	 */
	private void saveInitialRouteStopIDs() {
		for (int i = 0; i < 7; i++) {
			if (txtRoute[i].getRoutes() != null) {
				List<RouteStop> listRS = txtRoute[i].getRoutes();
				initialRouteStopNRs[i] = listRS.stream().map(RouteStop::getStopNumber).collect(Collectors.toList());
			}
		}
	}
	
	/**
	 * Modes 1 and 4 treat the record as new: it is marked active, flagged 'I' and the combo is
	 * editable. In mode 4 every route stop is also flagged 'I' so that it is stored as new. Other
	 * modes lock the combo and reload a narrowed list. Routes are filled before days because the
	 * day and stop rules read route counts. The stop numbers are recorded last, after all fields
	 * are set.
	 */
	protected void mapObjectToScreen(PersistentObject po) {

		CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) po;
		if (customer != null)
			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		deleteSchemes.clear();
		if (getMode() == 1 || getMode() == 4) {
			cdsw.setCustomerDeliverySchemeActive(true);
			cmbDeliveryScheme.setEnabled(true);
			cdsw.setDbFlag('I');
			if ((getMode() == 4) && (cdsw.getAllRoutes() != null)) {
				Iterator it2 = cdsw.getAllRoutes().iterator();
				while (it2.hasNext()) {
					RouteStop rs = (RouteStop) it2.next();
					rs.setDbFlag('I');
				}
			}
		} else {
			cmbDeliveryScheme.setEnabled(false);
			if (shouldRefreshDelivSchemes) {
				cmbDeliveryScheme.refresh();
				shouldRefreshDelivSchemes = false;
			}
		}
		cmbDeliveryScheme.setSelectedItem(cdsw);
		
		putRoutesForCustomer(cdsw);
		putDeliveryDays(cdsw.getAllDays());
		enableDisableStopnrFields();
		putActiveCustomerDeliverySchemes(cdsw);
		// Year and week are shown only in mode 1.
		sfWeek.setVisible(getMode() == 1);
		lblStartWeek.setVisible(getMode() == 1);
		sfYear.setVisible(getMode() == 1);
		lblYear.setVisible(getMode() == 1);

		if ((sfWeek != null) && sfWeek.isVisible()) {
			Date today = new Date(System.currentTimeMillis());
			Date weekDate = today;

			if (customer != null) {
				Date CustDateActive = customer.getDateActive();
				// A customer who becomes active in the future starts at the week of that
				// activation date instead of the current week.
				if (CustDateActive != null && CustDateActive.compareTo(today) > 0) {
					weekDate = CustDateActive; 
				}				
			}
			
			sfWeek.setIntValue(ABSUtil.getWeekNumber(weekDate));
			sfYear.setIntValue(ABSUtil.getYearNumber(weekDate));
			refreshDeliveryScheme();
		}
		saveInitialRouteStopIDs();
		requestFocus();
	}
	
	/**
	 * Keeps in the combo only the schemes whose ID is not already in the table, and marks the list
	 * for a later full reload.
	 */
	protected void removeUsedDeliverySchemes() {
		ArrayList prevData = ((CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel()).getTableModel().getDataArray();
		if (prevData != null) {
			Iterator it = ((POCodeMLDescriptionTableModel)cmbDeliveryScheme.getModel()).getDataArray().iterator();
			ArrayList newData = new ArrayList();
			while (it.hasNext()) {
				DeliveryScheme ds = (DeliveryScheme) it.next();
				if (!contains(prevData, ds)) {
					newData.add(ds);
				}
			}
			((POCodeMLDescriptionTableModel) cmbDeliveryScheme.getModel()).setDataArray(newData);
		}
		shouldRefreshDelivSchemes = true;
	}
	
	private boolean contains(ArrayList usedDeliverySchemes, DeliveryScheme ds) {
		Iterator it = usedDeliverySchemes.iterator();
		while (it.hasNext()) {
			CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) it.next();
			if (cdsw.getID() == ds.getID())
				return true;
		}
		return false;
	}
	
	/**
	 * Asks the server only in mode 2 while the parent JCustomer is in modify mode; otherwise
	 * deleting is always allowed. Code 1 and the two last-day codes each need a Yes (option 0) to
	 * proceed, and any other code allows it. A ServerArchipelException shows its message and
	 * refuses.
	 */
	private boolean canDelete(int daynr) {
		CustomerDeliverySchemeTable cdsTable = (CustomerDeliverySchemeTable) ((JDataEntryDialog) getParentDataEntryForm()).getTablePanel();
		JCustomer jCustomer = (JCustomer) cdsTable.getParentPresentationObject();
		if (getMode() == 2 && jCustomer.isModifyMode()) {
			try {
				int ret = ProxyAppServer.getInstance().getDeliveryMgr().canDeleteDeliveryDay(customer.getID(), 
						((DeliveryScheme) cmbDeliveryScheme.getSelectedItem()).getID(), daynr);
				if (ret == 1) {
					if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgCleanStandards"), "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						return false;
					}
					return true;
				} else if (ret == CustomerDeliveryScheme.LAST_DAY_FOR_GARMENTS) {
					if (0 != JOptionPane.showConfirmDialog(this, resServer.getString("msgThis_is_the_only2"), "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						return false;
					}
					return true;
				} else if (ret == CustomerDeliveryScheme.LAST_DAY_FOR_RESIDENTIAL) {
					if (0 != JOptionPane.showConfirmDialog(this, resServer.getString("msgThis_is_the_only4") + ". " + resServer.getString("msgContinue") + resServer.getString("msgAskMark"), "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
						return false;
					}
					return true;					
				}
				return true;
			} catch (ServerArchipelException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);				
				return false;
			} catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, "Error", getParentFrame());
				return false;
			}
		}
		return true;
	}

}
