/*
 * Shows a dialog in which the user moves an inscan date one day at a time with the Earlier and
 * Later buttons, within six days either side of the day the panel was built. initializeMainPanel
 * builds the controls, loads the weekday list and fixes today and the bounds. setInscanDate then
 * redraws the date, its weekday name and which buttons are enabled. On OK the scan manager is told
 * whether the chosen date differs from today, and an owning InScanForm receives the date; Cancel
 * puts the date back to today.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChangeInscanDateForm extends ABSSelectionDialog { 

	/**
	 * Assigned only in initializeMainPanel but read in the constructors right after super, so that
	 * method must have run by then. None of the fields set there has an initializer, which keeps
	 * their values from being reset once super returns.
	 */
	ABSResourceBundle res;

	JABSRedisplayField txtInscanDate;
	JABSRedisplayField txtDay;

	JButton btnEarlier;
	JButton btnLater;
	JLabel lblInscanDate;

	Date inscanDate;
	Date currentDate;
	ArrayList<Day> days;
	Frame frame;	
	/**
	 * Set to today minus and plus six days when initializeMainPanel runs. Earlier is enabled only
	 * while the date is after minDate, and Later only while it is before maxDate.
	 */
	Date minDate;
	Date maxDate;
	
	JPanel parentPanel;

	public ChangeInscanDateForm() {
		this(MainFrame.getInstance(), "", false, false);
	}

	public ChangeInscanDateForm(Frame f, String title, boolean callFromTS) {
		this(f, title, callFromTS, true);
	}

	public ChangeInscanDateForm(Frame f, String title, boolean callFromTS, boolean showDialog) {
		super(f, showDialog, true, title, callFromTS);
		frame = f;

		setTitle(res.getString("titleInscanDateDlg"));
		init();
		pack();
	}

	public ChangeInscanDateForm(Frame f, JPanel parentPanel, Date inscanDate, String title, boolean callFromTS) {
		super(f, true, false, title, callFromTS);
		frame = f;
		// Replaces the today value set by initializeMainPanel, and init then redraws the fields
		// and buttons for it. A date already outside the bounds is not clamped; it only leaves the
		// matching button disabled.
		this.inscanDate = inscanDate;
		this.parentPanel = parentPanel;
		setTitle(res.getString("titleInscanDateDlg"));
		init();
		pack();
	}	

	private void init() {
		if (inscanDate != null) {
			setInscanDate(inscanDate);
		}
	}

	/**
	 * Only redraws; the inscanDate field is not assigned here, so callers that move the date store
	 * it first, as actionEarlier and actionLater do.
	 */
	public void setInscanDate(Date inscanDate) {
		DateFormat df = DateFormat.getDateInstance();			
		txtInscanDate.setText(df.format(inscanDate));		
		// The weekday list is indexed by getABSDayOfWeek minus one, so it must hold one entry per
		// weekday in that order. A weekday with no description in the current language shows as
		// blank.
		Day day = days.get(ABSUtil.getABSDayOfWeek(inscanDate) - 1);
		DescriptionObject dObject = day.getDescription(ABSSettings.getCurrentLanguage());
		if (dObject != null) {
			txtDay.setText(dObject.getDescription());
		} else {
			txtDay.setText("");
		}
		btnEarlier.setEnabled(ABSUtil.compareSQLDates(inscanDate, minDate) > 0);
		btnLater.setEnabled(ABSUtil.compareSQLDates(inscanDate, maxDate) < 0);
	}


	private void actionEarlier() {
		// Example: starting from today with minDate six days back, six presses reach minDate and
		// the redraw disables this button.
		this.inscanDate = ABSUtil.getDatePlusDays(this.inscanDate, -1);
		setInscanDate(inscanDate);		
	}
	
	private void actionLater() {
		this.inscanDate = ABSUtil.getDatePlusDays(this.inscanDate, 1);
		setInscanDate(inscanDate);		
	}
	@Override
	public void initializeMainPanel() throws Exception {	
		res = ABSResourceBundle.getBundle("Inscan_Res");
		lblInscanDate = new JLabel();
		lblInscanDate.setFont(lblInscanDate.getFont().deriveFont(Font.BOLD, 18f));
		lblInscanDate.setText(res.getString("btnInscanDate"));
		btnEarlier = new JButton();
		btnEarlier.setFont(lblInscanDate.getFont());
		btnEarlier.setText(res.getString("btnEarlier_Text"));
		btnEarlier.setPreferredSize(new Dimension(100, 65));
		btnEarlier.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionEarlier();
			}
		});
		btnEarlier.setFocusPainted(false);
		btnEarlier.setRequestFocusEnabled(false);
		txtInscanDate = new JABSRedisplayField();
		txtInscanDate.setPreferredSize(new Dimension(140, 30));
		txtInscanDate.setFont(lblInscanDate.getFont());
		txtDay = new JABSRedisplayField();
		txtDay.setPreferredSize(new Dimension(140, 30));
		txtDay.setFont(lblInscanDate.getFont());
		btnLater = new JButton();
		btnLater.setFont(lblInscanDate.getFont());
		btnLater.setText(res.getString("btnLater_Text"));
		btnLater.setPreferredSize(new Dimension(100, 65));
		btnLater.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionLater();
			}
		});
		btnLater.setFocusPainted(false);
		btnLater.setRequestFocusEnabled(false);

		btnOk.setFont(lblInscanDate.getFont());
		btnOk.setPreferredSize(new Dimension(140, 50));
		btnCancel.setFont(lblInscanDate.getFont());
		btnCancel.setPreferredSize(new Dimension(140, 50));

		ABSGridBagPanel gridPanel = new ABSGridBagPanel();
		mainPanel = gridPanel;

		mainPanel.addComponent(lblInscanDate, 2, 1);
		mainPanel.addComponent(btnEarlier, 1, 2, 1, 4);
		mainPanel.addComponent(txtInscanDate, 2, 3, 2, 2);
		mainPanel.addComponent(txtDay, 3, 3, 2, 2);
		mainPanel.addComponent(btnLater, 1, 5, 1, 4);
				
		days = new ArrayList<Day>();
		try {				
			// On failure the error is reported and days stays the empty list, so the weekday
			// lookup in setInscanDate below has no entry to read.
			days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);		
		}


		// Today is captured once. The bounds, the reset on Cancel and the differs-from-today test
		// in actionOk all use this value, even if the dialog stays open past midnight.
		currentDate = new Date(System.currentTimeMillis());
		inscanDate = currentDate;
		minDate = ABSUtil.getDatePlusDays(currentDate, -6);
		maxDate = ABSUtil.getDatePlusDays(currentDate, 6);
		setInscanDate(currentDate);
		btnLater.setEnabled(ABSUtil.compareSQLDates(inscanDate, maxDate) < 0);
		btnEarlier.setEnabled(ABSUtil.compareSQLDates(inscanDate, minDate) > 0);
	}

	public Date getInscanDate() {
		return inscanDate;
	}

	@Override
	public boolean actionOk() {
		try {
			// Tells the scan manager whether a date other than today is in effect; on failure the
			// error is reported and the dialog stays open.
			ProxyAppServer.getInstance().getScanMgr().setIsInscanDate(ABSUtil.compareSQLDates(inscanDate, currentDate) != 0);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return false;
		}
		if (!getCallFromTS()) MainFrame.getInstance().setCurrentOpenForm();
		// The owner panel is cast to InScanForm, so only that type may be passed as parentPanel.
		// Without an owner, the date is reachable only through getInscanDate.
		if (parentPanel != null) {
			((InScanForm) parentPanel).setInscanDate(inscanDate);
		}
		return true;
	}

	@Override
	public void actionCancel() {
		// Resetting before delegating means getInscanDate returns today after a cancel, not the
		// date the user stepped to.
		inscanDate = currentDate;
		super.actionCancel();
	}


}
