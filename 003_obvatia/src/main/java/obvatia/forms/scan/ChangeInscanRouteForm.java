/*
 * Shows a dialog in which the user enters a route number and gets back the latest date, today or
 * up to six days earlier, on which that route is driven at the current business unit's plant.
 * actionRouteSelected asks the scan manager for the route's driven weekdays, chooses one and
 * passes the date to setInscanDate, which shows it with its weekday name. OK stays disabled until
 * a lookup succeeds. actionOk repeats the lookup, tells the scan manager whether the date differs
 * from today and hands it to an owning InScanForm; Cancel is recorded in a flag the caller can
 * read.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Day;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ChangeInscanRouteForm extends ABSSelectionDialog { 

	ABSResourceBundle res;

	JABSNumberTextField txtRouteNumber;
	JABSRedisplayField txtDay;
	JABSRedisplayField txtInscanDate;
	JABSRedisplayField txtRouteDescription;

	JLabel lblRoute;
	JLabel lblDay;


	Date inscanDate;
	Date currentDate;
	/**
	 * Weekday entries indexed by getABSDayOfWeek minus one; the list is raw, so setInscanDate
	 * casts each entry to Day.
	 */
	ArrayList days;
	Frame frame;	
	
	JPanel parentPanel;
	/**
	 * Cleared by init and set by actionCancel, so a caller can tell a cancel from an OK.
	 */
	private boolean wasCancelled;
	
	public ChangeInscanRouteForm() {
		this(MainFrame.getInstance(), null, null, "", false, false);
	}	
	

	public ChangeInscanRouteForm(Frame f, JPanel parentPanel, Date inscanDate, String title, boolean callFromTS, boolean modal) {
		super(f, !modal, modal, title, callFromTS);
		frame = f;
		this.inscanDate = inscanDate;
		this.parentPanel = parentPanel;
		// res is assigned only in initializeMainPanel, so that method must have run by the time
		// super returns.
		setTitle(res.getString("titleChangeInscanRoute"));
		init();
		pack();
	}	

	private void init() {
		if (inscanDate != null) {
			setInscanDate(inscanDate);
		}
		// OK waits for a route lookup that succeeds.
		btnOk.setEnabled(false);
		setWasCancelled(false);
	}

	public void setInscanDate(Date inscanDate) {
		this.inscanDate = inscanDate;
		DateFormat df = DateFormat.getDateInstance();			
		txtInscanDate.setText(df.format(inscanDate));		
		Day day = (Day) days.get(ABSUtil.getABSDayOfWeek(inscanDate) - 1);
		if (day.getDescription(ABSSettings.getCurrentLanguage()) != null) {
			txtDay.setText(day.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		} else {
			txtDay.setText("");
		}
	}

	/**
	 * Resolves the route without the several-driven-days warning; a route with no driven days
	 * still shows the not-found error and disables OK.
	 */
	public void setRoute(int routeNumber) {
		txtRouteNumber.setValue(routeNumber);
		actionRouteSelected(false);
	}
	
	public long getRoute() {
		return txtRouteNumber.getValue();
	}
	
	private void actionRouteSelected(boolean showWarnings) {
		// getValue returns a long, which is narrowed here to int for the lookup.
		int routeNo = (int) txtRouteNumber.getValue();
		Date calculatedDate = new Date(System.currentTimeMillis());
		int dayNo = ABSUtil.getABSDayOfWeek(calculatedDate);
		int mostRecentDay = -1;
		int maxDayIdx = -1;
		ArrayList allDays = null;
		try {
			allDays = ProxyAppServer.getInstance().getScanMgr().getAllDrivenDaysForRouteNoAndPlant(routeNo, ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		if (allDays == null || allDays.size() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("lblRoute_Text") + " " + routeNo + " " + res.getString("msgNotFound"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			btnOk.setEnabled(false);
			return;
		}
		// The several-days warning appears only when the user pressed Enter in the number field,
		// and the choice below still proceeds after it.
		if (showWarnings && allDays.size() > 1) {
			JOptionPane.showMessageDialog(this, res.getString("msgDriven"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
		// pick the driven day that lies closest before or on today
		Iterator it = allDays.iterator();
		while (it.hasNext()) {
			int currentDay = (Integer) it.next();
			// The index ranks a weekday by how recently it last occurred: today maps to 6,
			// yesterday to 5 and tomorrow to 0, so the largest index is the latest driven day on
			// or before today. Example with today as day 3: days 2 and 4 give 5 and 0, so day 2
			// wins. On equal indexes the first is kept.
			int currentDayIdx = ((currentDay - 1) + (7 - dayNo)) % 7;
			if (currentDayIdx > maxDayIdx) {
				maxDayIdx = currentDayIdx;
				mostRecentDay = currentDay;
			}			
		}
		// A day number above today's lies in the previous week, so seven more days are subtracted.
		// With today 3, day 4 gives 4-3-7 = -6 and day 2 gives -1. For weekdays numbered 1 to 7
		// the result is today or up to six days back.
		if (mostRecentDay > dayNo) {
			calculatedDate = ABSUtil.getDatePlusDays(calculatedDate, mostRecentDay - dayNo - 7);
		} else {
			calculatedDate = ABSUtil.getDatePlusDays(calculatedDate, mostRecentDay - dayNo);
		}
		btnOk.setEnabled(true);
		setInscanDate(calculatedDate);
	}

	@Override
	public void initializeMainPanel() throws Exception {	
		res = ABSResourceBundle.getBundle("Inscan_Res");
		lblRoute = new JLabel();
		lblRoute.setFont(lblRoute.getFont().deriveFont(Font.BOLD, 18f));
		lblRoute.setText(res.getString("lblRoute_Text"));
		lblDay = new JLabel();
		lblDay.setFont(lblRoute.getFont());
		lblDay.setText(res.getString("lblDay_Text"));

		txtRouteNumber = new JABSNumberTextField();
		txtRouteNumber.setPreferredSize(new Dimension(140, 30));
		txtRouteNumber.setFont(lblRoute.getFont());
		txtRouteNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				actionRouteSelected(true);
			}			
		});		
		txtDay = new JABSRedisplayField();
		txtDay.setPreferredSize(new Dimension(140, 30));
		txtDay.setFont(lblRoute.getFont());
		txtRouteDescription = new JABSRedisplayField();
		txtRouteDescription.setPreferredSize(new Dimension(140, 30));
		txtRouteDescription.setFont(lblRoute.getFont());
		txtInscanDate = new JABSRedisplayField();
		txtInscanDate.setPreferredSize(new Dimension(140, 30));
		txtInscanDate.setFont(lblRoute.getFont());
		btnOk.setFont(lblRoute.getFont());
		btnOk.setPreferredSize(new Dimension(140, 50));
		btnCancel.setFont(lblRoute.getFont());
		btnCancel.setPreferredSize(new Dimension(140, 50));

		ABSGridBagPanel gridPanel = new ABSGridBagPanel();
		mainPanel = gridPanel;
		int idx = 1;
		mainPanel.addComponent(lblRoute, idx, 1);
		mainPanel.addComponent(txtRouteNumber, idx, 3, 2, 1);
		// The idx++ in the last call of a group advances idx, so the route group is placed with 1
		// and the day group with 2.
		mainPanel.addComponent(txtRouteDescription, idx++, 5, 2, 1);
		mainPanel.addComponent(lblDay, idx, 1);
		mainPanel.addComponent(txtDay, idx, 3, 2, 1);
		mainPanel.addComponent(txtInscanDate, idx++, 5, 2, 1);
				
		days = new ArrayList();
		try {				
			// If this lookup fails, the error is reported and days stays empty, leaving
			// setInscanDate no entry to read.
			days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);		
		}


		currentDate = new Date(System.currentTimeMillis());
		inscanDate = currentDate;
		setInscanDate(currentDate);
	}

	public Date getInscanDate() {
		return inscanDate;
	}

	@Override
	public boolean actionOk() {
		// Repeats the lookup so the date matches the number now in the field, even when Enter was
		// never pressed. If the lookup fails, OK is disabled and the dialog stays open.
		actionRouteSelected(false);
		if (!btnOk.isEnabled()) return false;
		try {
			// On failure the error is reported and the dialog stays open.
			ProxyAppServer.getInstance().getScanMgr().setIsInscanDate(ABSUtil.compareSQLDates(inscanDate, currentDate) != 0);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return false;
		}
		if (!getCallFromTS()) MainFrame.getInstance().setCurrentOpenForm();
		// parentPanel must be an InScanForm for this cast.
		if (parentPanel != null) {
			((InScanForm) parentPanel).setInscanDate(inscanDate);
		}
		return true;
	}

	@Override
	public void actionCancel() {
		super.actionCancel();
		// The flag is set after the superclass handling has run.
		setWasCancelled(true);
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}


	public void setWasCancelled(boolean wasCancelled) {
		this.wasCancelled = wasCancelled;
	}

}
