/*
 * Shows a form with a required driving date and a preview box, and on OK runs the plant
 * merchandise requirement report on a background thread. actionOk checks the date, copies both
 * inputs and starts a daemon thread that calls printReport. printReport picks the language, sets
 * the plant, date and language parameters, then previews or prints. Errors in that thread go to
 * the exception handler and do not reach the dialog.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Language;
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
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog of the plant's merchandise requirement report: what the plant must produce for
 * the routes driving on one date, previewed or printed.
 */
public class ReportPlantMerchandiseRequirementForm extends ABSReportFormSelectionDialog {

	private static final String reportName = "PlantMerchandiseRequirement.rpt";

	private ABSResourceBundle res;
	private JABSFaddingLabel lblMainSelection;
	private JLabel lblDrivingDate;
	private JABSDateField dfDrivingDate;
	private JABSCheckBox cbPreview;

	/** @param date the driving date shown at first */
	public ReportPlantMerchandiseRequirementForm(Frame f, Date date) throws Exception {
		super(f);
		// res and dfDrivingDate are only set in initializeMainPanel, so that method must have run
		// before this line.
		setTitle(res.getString("titleReportPlantMerchandiseRequirement"));
		dfDrivingDate.setDate(date);
	}

	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportPlantMerchandiseRequirement_Res");
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		lblDrivingDate = new JLabel(res.getString("lblDrivingDate_Text"));
		dfDrivingDate = new JABSDateField();
		dfDrivingDate.setNotNull(true);
		lblDrivingDate.setLabelFor(dfDrivingDate);
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		// Preview is preselected.
		cbPreview.setSelected(true);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelection, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblDrivingDate, 2, 1);
		mainPanel.addComponent(dfDrivingDate, 2, 2);
		mainPanel.addComponent(cbPreview, 3, 2);
	}

	public boolean actionOk() {
		// Without a date no report is started and false is returned.
		if (dfDrivingDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgDrivingDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Both values are read here on the calling thread and handed to the worker as finals, so
		// the worker never reads the Swing components.
		final Date drivingDate = dfDrivingDate.getSQLDate();
		final boolean preview = cbPreview.isSelected();
		Thread thread = new Thread() {
			public void run() {
				printReport(drivingDate, preview);
			}
		};
		// Daemon, so an unfinished report does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/** The report of the current plant for the driving date, in the user's or the plant's language. */
	private void printReport(Date drivingDate, boolean preview) {
		try {
			// The user's language is used only when it translates descriptions; otherwise the
			// current plant's language is used.
			Language language = ABSSettings.getCurrentLanguage().isTranslateDescription() ? ABSSettings.getCurrentLanguage()
					: ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
			// Reloaded from the server by ID; only its code goes to the report.
			language = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			ReportEngineNew ren = new ReportEngineNew(reportName);
			ren.setParameter("{?PARAM_PLANT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()));
			// String.valueOf of a java.sql.Date gives the yyyy-mm-dd form.
			ren.setParameter("{?PARAM_DRIVING_DATE}", String.valueOf(drivingDate));
			ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
			if (preview)
				PrintingEngineManager.getInstance().printPreview(ren);
			else
				PrintingEngineManager.getInstance().print(ren);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
