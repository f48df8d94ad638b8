/*
 * Collects a date range, an optional market-segment code range and print options in a dialog. When
 * OK is pressed it checks them and hands them to a background thread. That thread fills the
 * parameters of PoundsAndDollarVolume.rpt and then previews or prints the report.
 * initializeMainPanel builds and lays out the components, assigns res and ends by calling
 * fillDefaults, so it has to run before the constructor's setTitle and before actionOk. actionOk
 * reads every widget on the calling thread and resolves a language code, then passes plain values
 * to MyThread, whose run reads no dialog component.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
*  Pounds/Dollar Volume Form
*  Form for generating an Pounds/Dollar Volume Report.
**/
public class  ReportPoundsAndDollarVolumeForm extends ABSReportFormSelectionDialog
{
	//  resource bundle for internationalization
	ABSResourceBundle res;
	//  graphical components for date range selection
	JABSFaddingLabel lblDateSelection;
	//  graphical components for market segment selection
	JABSFaddingLabel lblMarketSegmentSelection;
	//  graphical components for miscellaneous selections
	JABSFaddingLabel lblMiscellaneousSelections;
	//  graphical components for date range selection
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	//  graphical components for Market Segment selection
	private JLabel lblFromMarketSegment;
	private JLabel lblToMarketSegment;
	private MarketSegmentComboBox cmbFromMarketSegment;
	private MarketSegmentComboBox cmbToMarketSegment;
	private JABSCheckBox cbAllMarketSegments;
	//  graphical components for miscellaneous selections
	private JABSCheckBox cbPrintSelections;
	private JABSCheckBox cbPreview;
	/**
	*  Constructor
	*
	*  @param f - Frame that is the owner of this Dialog.
	**/
	public ReportPoundsAndDollarVolumeForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run during
		// super(f); otherwise res is still null here.
		setTitle(res.getString("titlePoundsAndDollarVolume"));
	}
	/**
	*  Method called to initialize fields.
	**/
	private void fillDefaults() {
		// The dialog starts with All checked and the segment combos disabled, so the checkbox and
		// the combos agree from the start; the call below also clears both combos.
		cbAllMarketSegments.setSelected(true);
		setMarketSegmentSelectionEnabled(false);
		cbPreview.setSelected(true);
		cbPrintSelections.setSelected(true);
		// The to-date defaults to the current day, and the from-date is derived from that field by
		// stepping back one month with ABSUtil.getDatePlusMonths and -1.
		dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		dfFromDate.setDate(ABSUtil.getDatePlusMonths(dfToDate.getSQLDate(), -1));
	}
	/**
	*  Method to enable or disable from and to Market segment combo box.
	*  @param enabled - boolean to set the combo box to enabled or disabled.
	**/
	private void setMarketSegmentSelectionEnabled(boolean enabled) {
		// Disabling clears both combos first, so a range picked earlier is not left showing once
		// All is checked.
		if (!enabled) {
			cmbFromMarketSegment.clearField();
			cmbToMarketSegment.clearField();
		}
		cmbFromMarketSegment.setEnabled(enabled);
		cmbToMarketSegment.setEnabled(enabled);
		// Enabling selects the full list: the first entry in the from-combo and the last in the
		// to-combo, so with five segments the from-combo gets index 0 and the to-combo index 4.
		if (enabled) {
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize()-1);
		}
	}
	/**
	*  Method to initialize the mainPanel of the Dialog.
	**/
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportPoundsAndDollarVolumeForm_Res");
		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection"));
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		dfFromDate = new JABSDateField();
		// Both date fields are marked not-null, yet actionOk still checks each for null before
		// reading it.
		dfFromDate.setNotNull(true);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFromMarketSegment"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromMarketSegment.setNotNull(true);
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblTo"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToMarketSegment.setNotNull(true);
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("lblAll"));
		// Clearing All enables the segment combos with the full range, and setting it disables and
		// clears them.
		cbAllMarketSegments.addActionListener( new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
			}});
		lblMarketSegmentSelection = new JABSFaddingLabel();
		lblMarketSegmentSelection.setText(res.getString("lblMarketSegmentSelection"));
		lblMiscellaneousSelections = new JABSFaddingLabel();
		lblMiscellaneousSelections.setText(res.getString("lblMiscellaneousSelections"));
		cbPrintSelections = new JABSCheckBox();
		cbPrintSelections.setText(res.getString("cbPrintSelections"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview"));
		mainPanel = new ABSGridBagPanel();
		mainPanel.addFilledComponent(lblDateSelection, 1, 1, 9, 1, java.awt.GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblFromDate, 2, 1);
		mainPanel.addComponent(dfFromDate, 2, 2, 3, 1);
		mainPanel.addComponent(lblToDate, 2, 5);
		mainPanel.addComponent(dfToDate, 2, 6, 3, 1);

		mainPanel.addFilledComponent(lblMarketSegmentSelection, 3, 1, 9, 1, java.awt.GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromMarketSegment, 4, 1);
		mainPanel.addComponent(cmbFromMarketSegment, 4, 2, 3, 1);
		mainPanel.addComponent(lblToMarketSegment, 4, 5);
		mainPanel.addComponent(cmbToMarketSegment, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllMarketSegments, 4, 9, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelections, 5, 1, 9, 1, java.awt.GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbPrintSelections, 6, 1, 3, 1);
		mainPanel.addComponent(cbPreview, 7, 1, 3, 1);

		// fillDefaults comes last because it sets values on components created above.
		fillDefaults();
	}
	/**
	*  Method called when the OK button is clicked.
	**/
	public boolean actionOk() {
		//  validation edit
		if (dfFromDate.getDate() == null) {
			// Each failed check shows a localized error and returns false, so no report starts;
			// checks run in the order from-date, to-date, date order, then segments.
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date maxDate = dfToDate.getSQLDate();
		//  validation edit
		if (minDate.compareTo(maxDate) > 0) {
			// Only a from-date later than the to-date is rejected; equal dates pass, giving a
			// one-day range.
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String minMarketSegmentCode;
		String maxMarketSegmentCode;
		// Segment codes are compared with String.compareTo, so from code B with to code A fails,
		// while A to A passes.
		if (!cbAllMarketSegments.isSelected()) {
			if (cmbFromMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegmentCode = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
			if (cmbToMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxMarketSegmentCode = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
			//  validation edit
			if (minMarketSegmentCode.compareTo(maxMarketSegmentCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			//  all market segments: a code range covering every segment
			minMarketSegmentCode = " ";
			// With All checked the combos are ignored and these fixed bounds are sent instead: a
			// single space sorts before digits and letters, and the string of Zs sorts at or after
			// any code of up to six uppercase letters or digits.
			maxMarketSegmentCode = "ZZZZZZ";
		}
		boolean printSelections = cbPrintSelections.isSelected();
		boolean printPreview = cbPreview.isSelected();

		//Use the user's language when descriptions are translated,
		//otherwise the language of the plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		try {
			// The chosen language is reloaded by its ID through the customer manager, so getCode
			// reads the loaded object; if the load throws, the error is reported and the
			// unreloaded language is used.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		String languageCode = language.getCode();

		try {
			// The thread constructor only copies values, so actionOk returns true as soon as the
			// thread starts. Any failure inside run goes to ExceptionHandler, not to this return
			// value, and false comes back only if construction or start throws.
			new MyThread(minDate, maxDate, minMarketSegmentCode, maxMarketSegmentCode, printSelections, printPreview, languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}
	/**
	*  Thread to perform the print operation
	**/
	private class MyThread extends Thread {

		java.sql.Date minDate;
		java.sql.Date maxDate;
		String minMarketSegmentCode;
		String maxMarketSegmentCode;
		boolean printSelections;
		boolean printPreview;
		String languageCode;

		MyThread(java.sql.Date minDate, java.sql.Date maxDate, String minMarketSegmentCode, String maxMarketSegmentCode, boolean printSelections, boolean printPreview, String languageCode) throws RemoteException {
			// A daemon thread does not keep the JVM alive, so a report still being produced does
			// not hold up exit.
			this.setDaemon(true);
			// Values are captured here, so run works from a fixed snapshot that later edits to the
			// dialog cannot change.
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minMarketSegmentCode = minMarketSegmentCode;
			this.maxMarketSegmentCode = maxMarketSegmentCode;
			this.printSelections = printSelections;
			this.printPreview = printPreview;
			this.languageCode = languageCode;
		}

		public void run() {
			try {
				//  get an instance of ReportEngineNew using the name of the RPT file.
				ReportEngineNew ren = new ReportEngineNew("PoundsAndDollarVolume.rpt");
				//  set the values for the Params
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, so both dates reach
				// the report as text in that form.
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegmentCode));
				ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegmentCode));
				// The business unit ID and plant name are read from ABSSettings when the thread
				// runs, not captured when OK is pressed.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(printSelections));
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				// Preview and print both go through the PrintingEngineManager singleton with the
				// same parameterised engine.
				if (printPreview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);
			} catch (Exception e) {
				// Any failure while building, previewing or printing the report is reported here;
				// nothing is passed back to the dialog.
				ExceptionHandler.handle(e);
			}
		}
	}
}
