/*
 * Dialog that takes a year and a from/to week range, defaulting to the current week, and asks the
 * server's billing manager to export route planning information for that range.
 * initializeMainPanel loads the resource bundle, builds the spin fields and sets their defaults,
 * and the year listener keeps the week limits matched to the chosen year. actionOk checks the
 * values and starts MyThread, which runs the export in the background while a progress window
 * receives callbacks.
 */
package obvatia.forms.delivery;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExportInformationToRoutePlanningSoftwareForm extends ABSSelectionDialog
{
	ABSResourceBundle res;
	JABSFaddingLabel lblWeekSelection;
	JLabel lblYear;
    private JABSSpinField dfYear;
    private JLabel lblFromWeek;
    private JLabel lblToWeek;
    private JABSSpinField dfFromWeek;
    private JABSSpinField dfToWeek;


	public ExportInformationToRoutePlanningSoftwareForm(Frame frame)
		{
		super(frame);
		setTitle(res.getString("titleExport_route_info"));
		}

	public void initializeMainPanel()
		{
		res = ABSResourceBundle.getBundle("ExportInformationToRoutePlanningSoftware_Res");
		Calendar cal = Calendar.getInstance();
		Date d2 = new Date(cal.getTime().getTime());
		// d2 is the reference date for both the week limits below and the default values set at
		// the end of this method.
		d2 = ABSUtil.getDatePlusWeeks(d2,0);

		lblWeekSelection = new JABSFaddingLabel();
		lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));

		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));

		dfYear = new JABSSpinField();
		dfYear.setMinMaxValues(2000, 2099);
		// Whenever the year changes, this listener resets the maximum of both week fields.
		dfYear.addChangeListener(new YearChangeListener());

		lblFromWeek = new JLabel();
		lblFromWeek.setText(res.getString("lblFromWeek_Text"));

		dfFromWeek = new JABSSpinField();
		// The first maximum is the number of weeks in the reference date's year.
		// YearChangeListener replaces it when another year is chosen.
		dfFromWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(d2));

		lblToWeek = new JLabel();
		lblToWeek.setText(res.getString("lblTo"));

		dfToWeek = new JABSSpinField();
		dfToWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(d2));


		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblWeekSelection,1,1,9,1,GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblYear,2,1);
		mainPanel.addComponent(dfYear,2,2,1,1);
		mainPanel.addComponent(lblFromWeek,3,1);
		mainPanel.addComponent(dfFromWeek,3,2,1,1);
		mainPanel.addComponent(lblToWeek,3,5);
		mainPanel.addComponent(dfToWeek,3,6,1,1);

		// Year and both week fields start at the reference date's week, so pressing OK straight
		// away exports just that one week.
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
		dfFromWeek.setIntValue(ABSUtil.getWeekNumber(d2));
		dfToWeek.setIntValue(ABSUtil.getWeekNumber(d2));
		}



	private class YearChangeListener implements ChangeListener
		{
		public void stateChanged(ChangeEvent e)
			{
			// Ignores a null event instead of failing on the cast below.
			if(e==null)return;
			JABSSpinField spinField = (JABSSpinField)e.getSource();
			// Only the upper limit changes; both week fields keep 1 as their minimum.
			dfFromWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spinField.getIntValue()));
			dfToWeek.setMinMaxValues(1, ABSUtil.getWeeksInYear(spinField.getIntValue()));
			}
		}


	/**
	 * Zero counts as an unset value. Each failed check shows its own message and returns false
	 * without starting the export. For example, weeks 10 to 8 fail the order check, while 8 to 10
	 * pass, and the three values are read from the fields again to build the thread.
	 */
	public boolean actionOk()
		{
		int year = dfYear.getIntValue();
		if (year==0)
			{
			JOptionPane.showMessageDialog(this
							,res.getString("msgYou_should_select_a")
							,res.getString("msgError")
							,JOptionPane.ERROR_MESSAGE);
			return false;
			}
		int minweek = dfFromWeek.getIntValue();
		if(minweek == 0)
			{
			JOptionPane.showMessageDialog(this
							,res.getString("msgMinWeek")
							,res.getString("msgError")
							,JOptionPane.ERROR_MESSAGE);
			return false;
			}
		int maxweek = dfToWeek.getIntValue();
		if(maxweek == 0)
			{
			JOptionPane.showMessageDialog(this
							,res.getString("msgMaxWeek")
							,res.getString("msgError")
							,JOptionPane.ERROR_MESSAGE);
			return false;
			}
		if(minweek > maxweek)
			{
			JOptionPane.showMessageDialog(this
							,res.getString("msgMaxWeek1")
							,res.getString("msgError")
							,JOptionPane.ERROR_MESSAGE);
			return false;
			}
		else
			{
			try
				{
                btnOk.setEnabled(false);
				new MyThread(dfYear.getIntValue(), dfFromWeek.getIntValue(), dfToWeek.getIntValue()).start();
				}
			catch(Exception e)
				{
				ExceptionHandler.handle(e);
				return false;
				}
			finally
				{
                // Re-enabled as soon as the thread has started; the export keeps running after
                // true is returned.
                btnOk.setEnabled(true); 
				}
			return true;
			}
		}

	private class MyThread extends Thread
		{
		int year;
		int minweek;
		int maxweek;

		JGenerationProgress progress;

		/**
		 * Builds the progress window and starts a CallbackThread tied to a callback object named
		 * after this thread's hash code, so server progress can be shown while run executes. A
		 * RemoteException here makes actionOk return false.
		 */
		MyThread(int year, int minweek, int maxweek)throws RemoteException
			{
			setDaemon(true);
			this.year = year;
			this.minweek = minweek;
			this.maxweek = maxweek;

			progress = new JGenerationProgress(res.getString("titleExport_route_info"));
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
			}

		public void run()
			{
			try
				{
				// Failures are reported only through ExceptionHandler, since actionOk has already
				// reported success.
				ProxyAppServer.getInstance().getBillingMgr().exportRoutePlanningInfo(
								progress.getCallbackObject(), year, minweek, maxweek);
				}
			catch(Exception ex)
				{ExceptionHandler.handle(ex);}
			}
		}
	}
