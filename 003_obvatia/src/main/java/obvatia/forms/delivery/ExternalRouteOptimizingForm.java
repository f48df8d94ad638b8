package obvatia.forms.delivery;

import obvatia.bl.delivery.Route;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog that starts an export of routes to, or an import of route stop changes from, external
 * route optimization; the work runs on a background thread with a progress dialog.
 */
public class ExternalRouteOptimizingForm extends ABSSelectionDialog
{


	ABSResourceBundle res;

	private JLabel lblAction;
	private ABSRBBtnGroup btnGroupAction;

	private JABSFaddingLabel lblExportRouteSelections;

	private JLabel lblDrivingDate;
	private JABSDateField dfDrivingDate;

	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;

	private JABSCheckBox cbAllRoutes;

	private JABSFaddingLabel lblImportSettings;
	private JABSCheckBox cbTestRun;

	private JGenerationProgress progressDlg;

	Date currentDate;
	Date paramDrivingDate = null;
	long paramRouteId = -1;

	public ExternalRouteOptimizingForm(Frame f)
	{
		super(f);
		// res is read here, after super(f) returns, so the base constructor must have run
		// initializeMainPanel to assign it, or this line throws.
		setTitle(res.getString("titleExternalRouteOptimizing"));
		currentDate = new Date(Calendar.getInstance().getTimeInMillis());
	}

	private void fillDefaults()
	{
		currentDate = new Date(Calendar.getInstance().getTimeInMillis());

		// 1 = export routes
		btnGroupAction.setSelectedValue(1);
		dfDrivingDate.setEnabled(true);

		// Default driving date is four days after today, e.g. a dialog opened on the 10th proposes
		// the 14th.
		Date defaultDrivingDate = ABSUtil.getDatePlusDays(currentDate, 4);
		dfDrivingDate.setDate(defaultDrivingDate);

		cmbFromRoute.setEnabled(false);
		cmbToRoute.setEnabled(false);
	}

	/**
	 * Presets a driving date and optionally a single route; a route id above zero locks both route
	 * boxes to that route, and a non-null date locks the date field.
	 */
	public void setParameters(Date paramDrivingDate, long paramRouteId)
	{
		this.paramDrivingDate = paramDrivingDate;
		this.paramRouteId = paramRouteId;
		// Setting the date fires the date listener, which ticks "all routes" and reloads the route
		// lists for that date.
		dfDrivingDate.setDate(paramDrivingDate);

		refreshRoutes();

		// doClick rather than setSelected so the checkbox listener runs and clears and disables
		// the route boxes.
		if (!cbAllRoutes.isSelected())
			cbAllRoutes.doClick();

		if (paramRouteId > 0)
		{
			// setSelected does not fire the action listener, so the boxes stay disabled while the
			// single preset route is selected in both.
			cbAllRoutes.setSelected(false);
			cbAllRoutes.setEnabled(false);
			cmbFromRoute.setEnabled(false);
			cmbToRoute.setEnabled(false);

			dfDrivingDate.setEnabled(false);

			cmbFromRoute.setSelectedItemByID(paramRouteId);
			cmbToRoute.setSelectedItemByID(paramRouteId);
		}

		if (paramDrivingDate != null)
			dfDrivingDate.setEnabled(false);
	}

	private void refreshRoutes()
	{
		// Both lists are reloaded for the date in the field, so a route picked for another date is
		// no longer offered.
		cmbFromRoute.refreshForPutUpPrintedRouteControls(dfDrivingDate.getSQLDate());
		cmbToRoute.refreshForPutUpPrintedRouteControls(dfDrivingDate.getSQLDate());
	}

	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ExternalRouteOptimizingForm_Res");

		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction")); //$NON-NLS-1$

		btnGroupAction = (new ActionRBBtnGroup()).createABSRBBtnGroup();
		btnGroupAction.addPropertyChangeListener(new MyRBChangeListener());

		lblExportRouteSelections = new JABSFaddingLabel();
		lblExportRouteSelections.setText(res.getString("lblExportRouteSelections")); //$NON-NLS-1$

		lblDrivingDate = new JLabel();
		lblDrivingDate.setText(res.getString("lblDrivingDate")); //$NON-NLS-1$
		dfDrivingDate = new JABSDateField();
		dfDrivingDate.setNotNull(true);
		lblDrivingDate.setLabelFor(dfDrivingDate);

		dfDrivingDate.addDateChangeListener(new DateChangeListener()
		{

			// A new date makes earlier route picks stale, so the form falls back to all routes
			// before reloading the lists.
			public void dateChanged(DateChangeEvent e)
			{
				if (!cbAllRoutes.isSelected())
					cbAllRoutes.doClick();

				refreshRoutes();
			}
		});

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute")); //$NON-NLS-1$
		cmbFromRoute = RouteComboBox.createComboBox();
		cmbFromRoute.setRouteActive(""); //$NON-NLS-1$
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRoute.setNotNull(true);

		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblToRoute")); //$NON-NLS-1$
		cmbToRoute = RouteComboBox.createComboBox();
		cmbToRoute.setRouteActive(""); //$NON-NLS-1$
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRoute.setNotNull(true);

		linkFromToField(cmbFromRoute, cmbToRoute);

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll")); //$NON-NLS-1$
		cbAllRoutes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (cbAllRoutes.isSelected())
				{
					// Cleared so that a hidden earlier pick is not read back later.
					cmbFromRoute.clearField();
					cmbToRoute.clearField();
					cmbFromRoute.setEnabled(false);
					cmbToRoute.setEnabled(false);
				}
				else
				{
					cmbFromRoute.setEnabled(true);
					cmbToRoute.setEnabled(true);
					// Unticking preselects the full range: the first route in From and the last
					// route in To.
					cmbFromRoute.setSelectedIndex(0);
					cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
				}
			}
		});

		lblImportSettings = new JABSFaddingLabel();
		lblImportSettings.setText(res.getString("lblImportSettings")); //$NON-NLS-1$

		cbTestRun = new JABSCheckBox();
		cbTestRun.setText(res.getString("cbTestRun")); //$NON-NLS-1$
		cbTestRun.setSelected(true);

		mainPanel = new ABSGridBagPanel();

		// idx is the grid row; each idx++ starts a new row of the layout.
		int idx = 1;

		mainPanel.addComponent(lblAction, idx, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(1), idx, 2, 3, 1);
		idx++;
		mainPanel.addComponent(btnGroupAction.getRBButton(2), idx, 2, 3, 1);
		idx++;
		mainPanel.addFilledComponent(lblExportRouteSelections, idx, 1, 9, 1, 2);

		idx++;
		mainPanel.addComponent(lblDrivingDate, idx, 1);
		mainPanel.addComponent(dfDrivingDate, idx, 2, 1, 1);
		idx++;
		mainPanel.addComponent(lblFromRoute, idx, 1);
		mainPanel.addComponent(cmbFromRoute, idx, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, idx, 5);
		mainPanel.addComponent(cmbToRoute, idx, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, idx, 9, 1, 1);

		idx++;
		mainPanel.addFilledComponent(lblImportSettings, idx, 1, 9, 1, 2);
		idx++;
		mainPanel.addComponent(cbTestRun, idx, 1);
		idx++;

		// Must run after every control exists, since it sets values on them.
		fillDefaults();
	}

	/**
	 * Validates the input for action 1 only and then starts the work thread; returns false and
	 * keeps the dialog open when a check fails.
	 */
	public boolean actionOk()
	{
		int actionType = -1;
		Date drivingDate = null;
		int minRouteNumber = -1;
		int maxRouteNumber = -1;
		boolean allRoutes = false;
		boolean testRun = true;

		actionType = btnGroupAction.getSelectedValue();

		// Actions 2 and 3 pass no date and leave both route numbers at -1.
		if (actionType == 1)
		{
			if (paramDrivingDate == null)
			{
				if (!dfDrivingDate.isFilled() || dfDrivingDate.getSQLDate() == null)
				{
					JOptionPane.showMessageDialog(ExternalRouteOptimizingForm.this, res.getString("msgDrivingDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}

				drivingDate = dfDrivingDate.getSQLDate();
			}
			else
				//driving date was predefined, use it
				drivingDate = paramDrivingDate;

			allRoutes = cbAllRoutes.isSelected();

			if (!cbAllRoutes.isSelected())
			{
				if (cmbFromRoute.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(ExternalRouteOptimizingForm.this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				minRouteNumber = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();

				if (cmbToRoute.getSelectedItem() == null)
				{
					JOptionPane.showMessageDialog(ExternalRouteOptimizingForm.this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
				maxRouteNumber = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();

				// From and To are compared by route number, not by their place in the list.
				if (minRouteNumber > maxRouteNumber)
				{
					JOptionPane.showMessageDialog(ExternalRouteOptimizingForm.this, res.getString("msgMaxRoute1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
			else
			{
				// With all routes the range 0 to 999999 is sent together with allRoutes = true.
				minRouteNumber = 0;
				maxRouteNumber = 999999;
			}
		}

		testRun = cbTestRun.isSelected();

		try
		{
			(new MyThread(actionType, drivingDate, minRouteNumber, maxRouteNumber, allRoutes, testRun)).start();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError")); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * Holds a snapshot of the inputs; progressDlg is the outer field, so a second run replaces the
	 * reference to the first dialog.
	 */
	private class MyThread extends Thread
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalRouteOptimizingForm_Res");

		int actionType;
		Date drivingDate;
		int minRouteNumber;
		int maxRouteNumber;
		boolean allRoutes;
		boolean testRun;

		MyThread(int actionType, Date drivingDate, int minRouteNumber, int maxRouteNumber, boolean allRoutes,
				boolean testRun) throws RemoteException
		{
			progressDlg = new JGenerationProgress(res.getString("titleExternalRouteOptimizing"), false, true, true); //$NON-NLS-1$
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);

			this.actionType = actionType;
			this.drivingDate = drivingDate;
			this.minRouteNumber = minRouteNumber;
			this.maxRouteNumber = maxRouteNumber;
			this.allRoutes = allRoutes;
			this.testRun = testRun;

			// The callback key is built from this thread's hash code, giving each run its own key.
			CallbackObject callbackObj = new CallbackObject("" + hashCode()); //$NON-NLS-1$
			progressDlg.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run()
		{
			try
			{
				switch (actionType)
				{
					// The driving date is sent as a long; with action 1 it is never null, because
					// actionOk has already checked it.
					case 1:
						ProxyAppServer.getInstance().getDeliveryMgr().exportToExternalRouteOptimization(progressDlg.getCallbackObject(),
								ABSUtil.fromDateToLong(drivingDate), minRouteNumber, maxRouteNumber, allRoutes, testRun);
						break;

					// Action 3 has no case here, so choosing it starts a thread that does nothing.
					case 2:
						ProxyAppServer.getInstance().getDeliveryMgr().importRouteStopChangesFromExternalRouteOptimization(progressDlg.getCallbackObject(), testRun);
						break;
				}
			}

			catch (ProcessCancelledException e)
			{

			}

			catch (Exception ex)
			{
				ex.printStackTrace();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgError")); //$NON-NLS-1$
			}
			catch (Throwable thr)
			{
				thr.printStackTrace();
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(thr, res.getString("msgError")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Option values 1, 2 and 3 are the action codes read in actionOk, MyThread.run and the change
	 * listener.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ExternalRouteOptimizingForm_Res"); //$NON-NLS-1$

		ActionRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbActionExportRoutes");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbActionImportPlannedRoutes");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbActionImportStandardDelivery");
		}
	}

	private class MyRBChangeListener implements PropertyChangeListener
	{

		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() == btnGroupAction)
				switch (btnGroupAction.getSelectedValue())
				{
					case 1:
						// Export always runs for real: the test run box is unticked and locked.
						cbTestRun.setEnabled(false);
						cbTestRun.setSelected(false);

						// Defaults are reapplied only when no date was preset; with a preset date,
						// the date and route locks from setParameters stay in place.
						if (paramDrivingDate == null)
						{
							dfDrivingDate.setEnabled(true);

							Date defaultDrivingDate = ABSUtil.getDatePlusDays(currentDate, 4);
							dfDrivingDate.setDate(defaultDrivingDate);

							cbAllRoutes.setEnabled(true);
							// setSelected here makes the doClick test below always false, so the
							// checkbox listener does not run and the boxes keep their earlier
							// enabled state.
							cbAllRoutes.setSelected(true);
							if (!cbAllRoutes.isSelected())
								cbAllRoutes.doClick();

							refreshRoutes();
							cbAllRoutes.setEnabled(true);
						}
						else
							dfDrivingDate.setDate(paramDrivingDate);

						if (paramRouteId > 0)
						{
							cmbFromRoute.setSelectedItemByID(paramRouteId);
							cmbToRoute.setSelectedItemByID(paramRouteId);
						}

						break;

					case 2:

						dfDrivingDate.clearField();
						dfDrivingDate.setEnabled(false);

						// doClick first clears and disables the boxes through the listener; the
						// checkbox itself is then unticked and locked, since the import takes no
						// routes.
						if (!cbAllRoutes.isSelected())
							cbAllRoutes.doClick();
						cmbFromRoute.setEnabled(false);
						cmbToRoute.setEnabled(false);
						cbAllRoutes.setSelected(false);
						cbAllRoutes.setEnabled(false);
						cbTestRun.setEnabled(true);
						cbTestRun.setSelected(true);
						cmbFromRoute.clearField();
						cmbToRoute.clearField();
						break;
					case 3:

						dfDrivingDate.clearField();
						dfDrivingDate.setEnabled(false);

						if (!cbAllRoutes.isSelected())
							cbAllRoutes.doClick();
						cmbFromRoute.clearField();
						cmbToRoute.clearField();
						cbAllRoutes.setSelected(false);
						cbAllRoutes.setEnabled(false);
						cbTestRun.setEnabled(true);
						cbTestRun.setSelected(true);

						break;

				}
		}
	}
}
