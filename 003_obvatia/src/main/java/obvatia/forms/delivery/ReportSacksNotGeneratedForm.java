/*
 * Collects a business unit code range and a delivery date, then runs the
 * ReportSacksNotGenerated.rpt report on a background thread, either printed or previewed.
 * initializeMainPanel builds the widgets, lays them on a grid and then calls fillDefaults. That
 * ticks the all-units box, clears and disables both range combos, and takes the preview setting
 * from the stored print configuration. actionOk checks the inputs, picks the code bounds and hands
 * them to MyThread, whose run passes them to the report engine as string parameters.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSacksNotGeneratedForm extends ABSReportFormSelectionDialog {
	/**
	 * Loaded in initializeMainPanel; every label text and error message is read from it.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelections;
	JABSFaddingLabel lblMiscSelections;
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblDate;
	private JABSDateField dfDate;
	private JABSCheckBox cbPreview;
	Customer minCustomer;
	Customer maxCustomer;
	/**
	 * Shared by the print configuration lookup in fillDefaults and the engine created in MyThread,
	 * so both refer to the same report.
	 */
	private static final String reportName = "ReportSacksNotGenerated.rpt";

	public ReportSacksNotGeneratedForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run here
		// or getString is called on null.
		setTitle(res.getString("titleSacksNotGenerated"));
	}

	private void fillDefaults() {
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cbAllBusinessUnits.setSelected(true);
		setBusinessUnitSelectionEnabled(false);
		// A null result means no stored configuration for this report and workstation, so preview
		// then defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportSacksNotGenerated", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
	}

	/**
	 * Disabling clears both combos so no stale pick shows behind the all-units box. Enabling
	 * selects the first and last entries, so a list of five units starts as index 0 to index 4,
	 * the whole list.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromBusinessUnit.clearField();
			cmbToBusinessUnit.clearField();
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if(enabled){
			cmbFromBusinessUnit.setSelectedIndex(0);
			// On an empty list this index is -1.
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportSacksNotGeneratedForm_Res");
		lblMainSelections = new JABSFaddingLabel();
		lblMainSelections.setText(res.getString("lblMainSelections_Text"));
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDeliveryDate"));
		dfDate = new JABSDateField();
		dfDate.setNotNull(true);
		dfDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblMiscSelections = new JABSFaddingLabel();
		lblMiscSelections.setText(res.getString("lblMiscSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblMainSelections, 1, 1, 9, 1, 2);
		
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Ticking the box disables the range and unticking re-enables it with the full-list
		// default.
		cbAllBusinessUnits.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
		mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 3, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);
		mainPanel.addComponent(lblDate, 4, 1);
		mainPanel.addComponent(dfDate, 4, 2, 3, 1);
		mainPanel.addFilledComponent(lblMiscSelections, 5, 1, 9, 1, 2);
		mainPanel.addComponent(cbPreview, 6, 2, 9, 1);
		// Runs last because it needs the combos, the all-units box and the preview box created
		// above.
		fillDefaults();
	}

	@Override
	public boolean actionOk() {
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		if (!this.cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			// Codes compare as strings, character by character, so a range from B9 to B10 is
			// rejected because "B10" sorts before "B9".
			if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Range covering every business unit code
			minBusinessUnitCode = " ";
			// In string order a single space sorts below digits and letters, and six Z's sort at
			// or above any code of up to six digits or uppercase letters.
			maxBusinessUnitCode = "ZZZZZZ";
		}
		if (dfDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgDelivery_Date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// This date is later turned into text by String.valueOf, which gives the yyyy-mm-dd form
		// of java.sql.Date.
		Date DeliveryDate = dfDate.getSQLDate();
		boolean preview = cbPreview.isSelected();
		try {
			// start returns at once, so the dialog can close while the report runs. Failures
			// caught here come only from the constructor or from start.
			new MyThread(minBusinessUnitCode, maxBusinessUnitCode, DeliveryDate, preview).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}

	private class MyThread extends Thread {
		Date DeliveryDate;
		String minBusinessUnitCode;
		String maxBusinessUnitCode;
		boolean preview;

		MyThread(String minBusinessUnitCode, String maxBusinessUnitCode, Date DeliveryDate, boolean preview) throws RemoteException {
			// As a daemon thread, a running report does not keep the JVM alive on exit.
			setDaemon(true);
			this.minBusinessUnitCode = minBusinessUnitCode;
			this.maxBusinessUnitCode = maxBusinessUnitCode;
			this.DeliveryDate = DeliveryDate;
			this.preview = preview;
		}

		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// String.valueOf returns the code unchanged, or "null" if none was set.
				ren.setParameter("{?PARAM_MIN_BUCODE}", String.valueOf(minBusinessUnitCode));
				ren.setParameter("{?PARAM_MAX_BUCODE}", String.valueOf(maxBusinessUnitCode));
				ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(DeliveryDate));
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				// Errors are handled on this thread after actionOk has already returned true, so
				// the dialog itself never sees them.
				ExceptionHandler.handle(e);
			}
		}
	}
}
