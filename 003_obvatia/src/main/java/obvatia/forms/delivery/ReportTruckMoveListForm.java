/*
 * Collects a truck code range, a single date and page-break and preview choices for the truck move
 * list report, then prints it or previews it on a background thread. initializeMainPanel loads the
 * bundle, builds and places the widgets and applies fillDefaults. actionOk reads the user group,
 * validates the trucks and the date, and starts MyThread with the values it collected. MyThread
 * resolves the report language, sets the parameters on ReportEngineNew and either prints or
 * previews, depending on the preview checkbox.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Truck;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportTruckMoveListForm extends ABSReportFormSelectionDialog
{
	ABSResourceBundle res;
	JABSFaddingLabel  lblMainSelection;
	JABSFaddingLabel  lblMiscellaneousSelection;
	private JLabel lblFromTruck;
	private JLabel lblToTruck;
	private TruckComboBox cmbFromTruck;
	private TruckComboBox cmbToTruck;
	private JABSCheckBox	cbAllTrucks;
	private JLabel lblOnDate;
	private JABSDateField dfOnDate;
	private JABSCheckBox cbPageBreak;
	private JABSCheckBox cbPreview;

	/**
	 * The report file that MyThread opens for every run.
	 */
	private final static String reportName = "ReportTruckMoveList.rpt";

	/**
	 * setTitle reads res, which only initializeMainPanel assigns, so that method must have run by
	 * the time super(f) returns or this line fails.
	 */
	public ReportTruckMoveListForm (Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleReportTruckMoveList"));
	}

	/**
	 * Defaults: all trucks with the combos cleared and disabled, no page break per truck, and
	 * preview on.
	 */
	private void fillDefaults()
	{
		cbAllTrucks.setSelected(true);
		setTruckSelectionEnabled(false);
		cbPageBreak.setSelected(false);
		cbPreview.setSelected(true);		
	}

	/**
	 * Unlike a load-once approach, every enable reloads the current plant's trucks from the server
	 * and resets the range to the first and last entries.
	 */
	private void setTruckSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromTruck.clearField();
			cmbToTruck.clearField();
		}

		cmbFromTruck.setEnabled(enabled);
		cmbToTruck.setEnabled(enabled);

		if (enabled)
		{
			cmbFromTruck.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			cmbToTruck.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			cmbFromTruck.setSelectedIndex(0);
			cmbToTruck.setSelectedIndex(cmbToTruck.getModel().getSize() - 1);
		}
	}

	public void initializeMainPanel() throws Exception
	{
		// All labels, titles and error messages on this form come from this bundle.
		res = ABSResourceBundle.getBundle("ReportTruckStockManagementForm_Res");

		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));

		lblFromTruck = new JLabel();
		lblFromTruck.setText(res.getString("lblFromTruck_Text"));
		cmbFromTruck = TruckComboBox.createComboBox();
		cmbFromTruck.setNotNull(true);
		cmbFromTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToTruck = new JLabel();
		lblToTruck.setText(res.getString("lblTo"));
		cmbToTruck = TruckComboBox.createComboBox();
		cmbToTruck.setNotNull(true);
		cmbToTruck.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromTruck, cmbToTruck);

		cbAllTrucks = new JABSCheckBox();
		cbAllTrucks.setText(res.getString("lblAll"));
		cbAllTrucks.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setTruckSelectionEnabled(!cbAllTrucks.isSelected());
			}
		});

		lblOnDate = new JLabel();
		lblOnDate.setText(res.getString("lblOnDate_Text"));
		dfOnDate = new JABSDateField();
		dfOnDate.setNotNull(true);
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		cbPageBreak = new JABSCheckBox();
		cbPageBreak.setText(res.getString("cbPageBreakDest_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		
		mainPanel.addComponent(lblFromTruck, 2, 1);
		mainPanel.addComponent(cmbFromTruck, 2, 2, 2, 1);
		mainPanel.addComponent(lblToTruck, 2, 4);
		mainPanel.addComponent(cmbToTruck, 2, 5, 2, 1); 
		mainPanel.addComponent(cbAllTrucks, 2, 7, 1, 1);
		
		mainPanel.addComponent(lblOnDate, 3, 1, 2, 1);
		mainPanel.addComponent(dfOnDate, 3, 3, 1, 1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 4, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbPageBreak, 5, 5, 2, 1);
		mainPanel.addComponent(cbPreview, 6, 5, 2, 1);
		
		fillDefaults();
	}

	public boolean actionOk()
	{
		java.sql.Date Date = null;
		// Read on the event thread before validation, so this server lookup runs even when the
		// checks below end up rejecting the input.
		long userGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
		String minTruck,  maxTruck;

		// Truck codes are taken from the chosen Truck objects; unlike route numbers elsewhere,
		// From and To are not compared here.
		if (!cbAllTrucks.isSelected()) {
			if (cmbFromTruck.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(
					this,
					res.getString("msgMinTruck"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minTruck = ((Truck) cmbFromTruck.getSelectedItem()).getCode();
			if (cmbToTruck.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(
					this,
					res.getString("msgMaxTruck"),
					res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxTruck = ((Truck) cmbToTruck.getSelectedItem()).getCode();
		} else {
			// "All trucks" is sent as a string range: a space sorts before digits and letters, and
			// twelve Z's sort after any code of uppercase letters and digits up to that length.
			minTruck = " ";
			maxTruck = "ZZZZZZZZZZZZ";
		}
		// The date is checked after the trucks, so a missing truck is reported first even when the
		// date is also empty.
		if (dfOnDate.getDate() == null) {
			JOptionPane.showMessageDialog(
				this,
				res.getString("msgMinDate"),
				res.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			Date = dfOnDate.getSQLDate();
		}
		
		// Both flags are read here so that the worker thread only gets plain values.
		boolean pageBreak = cbPageBreak.isSelected();
		boolean preview = cbPreview.isSelected();

		try {
			// true only means the thread started; print or preview errors are handled inside run.
			new MyThread(minTruck, maxTruck, Date, userGroupID, pageBreak, preview).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		
	}

	private class MyThread extends Thread 
	{
		String minTruck, maxTruck;
		java.sql.Date Date;
		long userGroupID;
		boolean pageBreak;
		boolean preview;

		MyThread(
			String minTruck, 
			String maxTruck, 
			java.sql.Date Date,
			long userGroupID,
			boolean pageBreak,
			boolean preview)
				throws RemoteException {
			// As a daemon thread, a report still running does not hold the JVM open at exit.
			this.setDaemon(true);
			this.minTruck = minTruck;
			this.maxTruck = maxTruck;
			this.Date = Date;
			this.userGroupID = userGroupID;
			this.pageBreak = pageBreak;
			this.preview = preview;
		}

		public void run() 
		{
			try 
			{
				Language language = null;
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
					language =ABSSettings.getCurrentLanguage();
				}else{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
			
				// Unlike the soil weight form, a failed reload here goes to the outer catch and no
				// report is produced.
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				ReportEngineNew ren = new ReportEngineNew(reportName);
				ren.setParameter("{?PARAM_FROM_TRUCK}", String.valueOf(minTruck));
				ren.setParameter("{?PARAM_TO_TRUCK}", String.valueOf(maxTruck));
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_PROCESS_DATE}", String.valueOf(Date));
				ren.setParameter("{?PARAM_PAGEBREAK_PER_TRUCK}", String.valueOf(pageBreak));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(userGroupID));
				// An unchecked preview box sends the report straight to print; otherwise it opens
				// a print preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

}
