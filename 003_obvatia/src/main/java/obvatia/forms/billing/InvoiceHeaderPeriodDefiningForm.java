/*
 * Builds a dialog for choosing the billing period of an invoice header in one of three ways: an
 * in-arrear date range that ends no later than the invoice date, an in-advance date range that
 * starts no earlier than it, or a year plus week or month range for customers invoiced weekly or
 * monthly. setInvoiceHeader reads the invoice date, the customer's rent period and the customer's
 * invoice frequency to decide which option rows are shown, then copies the stored period into the
 * fields. The radio group listener enables only the chosen row, and propertyChange keeps the dates
 * and the spinners in step. On OK the input is checked against the invoice date and the business
 * unit's invoice period close date, then written into the caller's InvoiceHeader and the caller is
 * marked as changed.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.time.LocalDate;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The dialog is itself the PropertyChangeListener for most date and spinner fields, so one
 * propertyChange method carries all field syncing.
 */
public class InvoiceHeaderPeriodDefiningForm extends ABSSelectionDialog implements PropertyChangeListener {

	//ResourceBundle
	private transient ABSResourceBundle res;
	//Components
    private JABSFaddingLabel lblDefineInvPeriod;
    private JLabel lblDefinePeriod;
    /**
     * Option values are 1 in arrear, 2 in advance and 3 in weeks or months; the selected value
     * decides which row is enabled, which sync blocks run and which validation applies.
     */
    private ABSRBBtnGroup rbDefinePeriod;
	private JLabel lblFromDate;
	/**
	 * In-arrear period bounds; in arrear mode they also drive the year and week/month spinners.
	 */
	private JABSDateField dfFromDate;
	private JLabel lblToDate;
	private JABSDateField dfToDate;
	private JLabel lblFromDateInAdvance;
	/**
	 * In-advance period bounds; they are reset to invoiceDate when option 2 is enabled and cleared
	 * when it is disabled.
	 */
	private JABSDateField dfFromDateInAdvance;
	private JLabel lblToDateInAdvance;
	private JABSDateField dfToDateInAdvance;
	private JLabel lblFromYear;
	/**
	 * The range is 1950–2099 at creation; mapObjectToDialog caps it at the week-based year of the
	 * invoice date.
	 */
	private JABSSpinField dfFromYear;
	private JLabel lblToYear;
	private JABSSpinField dfToYear;
	private JLabel lblFromWeekMonth;
	/**
	 * Each end has a single spinner that holds a week number for weekly customers or a month
	 * number for monthly ones, and its bounds change to match.
	 */
	private JABSSpinField dfFromWeekMonth;
	private JLabel lblToWeekMonth;
	private JABSSpinField dfToWeekMonth;
	//Objects/Data
	private InvoiceHeader invoiceHeader;
	/**
	 * Reference date for default dates and validation limits; it stays null until setInvoiceHeader
	 * runs.
	 */
	private Date invoiceDate;
	//Caller and state
	private JABSPresentationObject presObject;
	/**
	 * Taken from the customer's invoice frequency; when both are false the third option is hidden
	 * and the range values are saved as 0.
	 */
	private boolean weekly;
	private boolean monthly;
	/**
	 * The option to preselect when a header is set, normally the value the caller got back from an
	 * earlier actionOk.
	 */
	private int selectedRBBtnValue;

	public InvoiceHeaderPeriodDefiningForm() {
		// Without a header, setInvoiceHeader is skipped, so weekly and monthly stay false,
		// invoiceDate stays null and no option is preselected here.
		this(MainFrame.getInstance(), null, null, 1);
	}

	public InvoiceHeaderPeriodDefiningForm(JFrame dialog, JABSPresentationObject presObject,
			InvoiceHeader invoiceHeader, int selectedRBBtnValue) {
		// setTitle below reads res, which only initializeMainPanel assigns, so that method must
		// have run inside this super call. Values it assigns survive because no field of this
		// class has an initializer.
		super(dialog, false, false, "");

		//Set title
		setTitle(res.getString("titleDefineInvPeriod"));

		//Parameters
		this.presObject = presObject;
		// Must be stored before setInvoiceHeader, which passes it to the radio group.
		this.selectedRBBtnValue = selectedRBBtnValue;

		//Set invoice object and its fields
		if (invoiceHeader != null)
			setInvoiceHeader(invoiceHeader);

		//Set the possible week / month values
		setWeeklyOrMonthly();

		//Show dialog
		setVisible(true);
	}

	/**
	 * Initialize mainPanel object for caller dialog. Make resource bundle, add controls
	 */
	@Override
	public void initializeMainPanel() throws Exception{

		//ResourceBundles
		res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

        //Labels and text fields
        lblDefineInvPeriod = new JABSFaddingLabel();
        lblDefineInvPeriod.setText(res.getString("titleDefineInvPeriod"));
        lblDefineInvPeriod.setFont(UIManager.getFont("ABSTitleLabel.font"));

        setFont(UIManager.getFont("ABSTitleLabel.font"));

        lblDefinePeriod = new JLabel();
        lblDefinePeriod.setText(res.getString("lblDefinePeriod"));

        //Radiobutton group
        rbDefinePeriod = new DefinePeriodRBBtnGroup().createABSRBBtnGroup();
        rbDefinePeriod.addPropertyChangeListener(new PropertyChangeListener() {
        	@Override
            public void propertyChange(PropertyChangeEvent evt) {
        		// Any property change of the group, such as a new selection, enables the selected
        		// row, and that call disables the other two rows.
        		setControlsEnabledForRBBtn(rbDefinePeriod.getSelectedValue(), true);
            }
        });

        //Date fields
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        lblFromDate.setLabelFor(dfFromDate);
        // The dialog listens to the arrear dates so that, in arrear mode, the year and week/month
        // spinners follow them.
        dfFromDate.addPropertyChangeListener(this);

        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        lblToDate.setLabelFor(dfToDate);
        dfToDate.addPropertyChangeListener(this);

        // Both arrear dates start at invoiceDate, which is still null unless a header was already
        // set at this point.
        dfFromDate.setDate(invoiceDate);
        dfToDate.setDate(invoiceDate);

        //Date fields for advance period
        lblFromDateInAdvance = new JLabel();
        lblFromDateInAdvance.setText(res.getString("lblFromDate_Text"));
        dfFromDateInAdvance = new JABSDateField();
        lblFromDateInAdvance.setLabelFor(dfFromDateInAdvance);
        dfFromDateInAdvance.addPropertyChangeListener(this);

        lblToDateInAdvance = new JLabel();
        lblToDateInAdvance.setText(res.getString("lblTo"));
        dfToDateInAdvance = new JABSDateField();
        // Unlike the other date fields, the advance end date gets no listener, so editing it
        // updates no other field.
        lblToDateInAdvance.setLabelFor(dfToDateInAdvance);

        dfFromDateInAdvance.setDate(invoiceDate);
        dfToDateInAdvance.setDate(invoiceDate);

        //Range year and week fields
        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear"));
        dfFromYear = new JABSSpinField();
        // The wide year range only applies until mapObjectToDialog narrows it.
        dfFromYear.setMinMaxValues(1950, 2099);
        dfFromYear.addPropertyChangeListener(this);
        lblFromYear.setLabelFor(dfFromYear);

        lblFromWeekMonth = new JLabel();
        lblFromWeekMonth.setText(res.getString("lblweek"));
        dfFromWeekMonth = new JABSSpinField();
        // 53 is the largest week count; updateMaxWeekNumberFromYear later sizes it per year, and
        // setWeeklyOrMonthly narrows it to 12 for monthly customers.
        dfFromWeekMonth.setMinMaxValues(1, 53);
        dfFromWeekMonth.addPropertyChangeListener(this);
        lblFromWeekMonth.setLabelFor(dfFromWeekMonth);

        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblToYear"));
        dfToYear = new JABSSpinField();
        dfToYear.setMinMaxValues(1950, 2099);
        dfToYear.addPropertyChangeListener(this);
        lblToYear.setLabelFor(dfToYear);

        lblToWeekMonth = new JLabel();
        lblToWeekMonth.setText(res.getString("lblweek"));
        dfToWeekMonth = new JABSSpinField();
        dfToWeekMonth.setMinMaxValues(1, 53);
        dfToWeekMonth.addPropertyChangeListener(this);
        lblToWeekMonth.setLabelFor(dfToWeekMonth);

        //Create main panel
        mainPanel = new ABSGridBagPanel();

        //Add controls to dialog panel.
        int line = 1;

        // Row 1 holds the heading label. Each option then gets a grid row with its radio button in
        // column 1, the from label and field in columns 2–3, and the to label and field in columns
        // 4–5. line++ on the last component of a row moves on to the next row.
        mainPanel.addComponent(lblDefinePeriod, line++, 1, 2, 1);
        mainPanel.addComponent(rbDefinePeriod.getRBButton(1), line, 1);
        mainPanel.addComponent(lblFromDate, line, 2);
        mainPanel.addComponent(dfFromDate, line, 3);
        mainPanel.addComponent(lblToDate, line, 4);
        mainPanel.addComponent(dfToDate, line++, 5);

        mainPanel.addComponent(rbDefinePeriod.getRBButton(2), line, 1);
        mainPanel.addComponent(lblFromDateInAdvance, line, 2);
        mainPanel.addComponent(dfFromDateInAdvance, line, 3);
        mainPanel.addComponent(lblToDateInAdvance, line, 4);
        mainPanel.addComponent(dfToDateInAdvance, line++, 5);

        mainPanel.addComponent(rbDefinePeriod.getRBButton(3), line, 1);
        mainPanel.addComponent(lblFromYear, line, 2);
        mainPanel.addComponent(dfFromYear, line, 3);
        mainPanel.addComponent(lblFromWeekMonth, line, 4);
        mainPanel.addComponent(dfFromWeekMonth, line++, 5);

        // Option 3 needs a second row for its end year and end week/month, and that row has no
        // radio button.
        mainPanel.addComponent(lblToYear, line, 2);
        mainPanel.addComponent(dfToYear, line, 3);
        mainPanel.addComponent(lblToWeekMonth, line, 4);
        mainPanel.addComponent(dfToWeekMonth, line++, 5);
	}

	/**
	 * Enables/disables controls on form depending of radiobutton selection
	 * @param rbBtn - radiobutton value (1 in arrear, 2 in advance, 3 in weeks / months)
	 * @param enabled - true to enable, false to disable
	 */
	protected void setControlsEnabledForRBBtn(int rbBtn, boolean enabled){
		// Enabling one row calls this method again with false for the other two rows. Those calls
		// do not recurse further, so a single selection touches all three rows once. Values other
		// than 1–3 change nothing.
		switch (rbBtn) {
		case 1:
			lblFromDate.setEnabled(enabled);
			dfFromDate.setEnabled(enabled);
			lblToDate.setEnabled(enabled);
			dfToDate.setEnabled(enabled);
			if (enabled){
				//disable other
				setControlsEnabledForRBBtn(2, false);
				setControlsEnabledForRBBtn(3, false);
			}
			break;
		case 2:
			lblFromDateInAdvance.setEnabled(enabled);
			dfFromDateInAdvance.setEnabled(enabled);
			lblToDateInAdvance.setEnabled(enabled);
			dfToDateInAdvance.setEnabled(enabled);
			if (enabled){
				//disable other
				setControlsEnabledForRBBtn(1, false);
				setControlsEnabledForRBBtn(3, false);
				//set text fields to invoice's date
				dfFromDateInAdvance.setDate(invoiceDate);
				dfToDateInAdvance.setDate(invoiceDate);
			}
			else{
				//no default values
				dfFromDateInAdvance.setDate(null);
				dfToDateInAdvance.setDate(null);
			}
			break;
		case 3:
			lblFromYear.setEnabled(enabled);
			dfFromYear.setEnabled(enabled);
			lblToYear.setEnabled(enabled);
			dfToYear.setEnabled(enabled);
			lblFromWeekMonth.setEnabled(enabled);
			dfFromWeekMonth.setEnabled(enabled);
			lblToWeekMonth.setEnabled(enabled);
			dfToWeekMonth.setEnabled(enabled);
			if (enabled){
				//disable other
				setControlsEnabledForRBBtn(2, false);
				setControlsEnabledForRBBtn(1, false);
				//set text fields accordingly to week / month
				setWeeklyOrMonthly();
			}
		}

	}

	/**
	 * Shows labels and fields for selected radiobutton
	 * @param rbBtn -integer number, which control to show
	 * @param visible - true value to show, false to hide
	 */
	protected void setControlsVisibleForRBBtn(int rbBtn, boolean visible){
		// setInvoiceHeader uses this to drop an option the customer cannot use; the radio button
		// is hidden along with its fields.
		switch (rbBtn) {
		case 1:
			rbDefinePeriod.getRBButton(1).setVisible(visible);
			lblFromDate.setVisible(visible);
			dfFromDate.setVisible(visible);
			lblToDate.setVisible(visible);
			dfToDate.setVisible(visible);
			break;
		case 2:
			rbDefinePeriod.getRBButton(2).setVisible(visible);
			lblFromDateInAdvance.setVisible(visible);
			dfFromDateInAdvance.setVisible(visible);
			lblToDateInAdvance.setVisible(visible);
			dfToDateInAdvance.setVisible(visible);
			break;
		case 3:
			rbDefinePeriod.getRBButton(3).setVisible(visible);
			lblFromYear.setVisible(visible);
			dfFromYear.setVisible(visible);
			lblToYear.setVisible(visible);
			dfToYear.setVisible(visible);
			lblFromWeekMonth.setVisible(visible);
			dfFromWeekMonth.setVisible(visible);
			lblToWeekMonth.setVisible(visible);
			dfToWeekMonth.setVisible(visible);
		}

	}

	/**
 	 * Sets the invoice header.
	 * @param invoiceHeader (in): invoice header
	 */
	protected void setInvoiceHeader(InvoiceHeader invoiceHeader){
		//Set object and date
		this.invoiceHeader = invoiceHeader;
		invoiceDate = invoiceHeader.getInvoiceDate();

		//Make in advance RB visible or not
		if (invoiceHeader.getCustomer().getRentPeriod() == 0) {
			rbDefinePeriod.setSelectedValue(selectedRBBtnValue);
			setControlsVisibleForRBBtn(2, false);
		}
		else{
			rbDefinePeriod.setSelectedValue(selectedRBBtnValue);
			setControlsVisibleForRBBtn(2, true);
		}

		//Make week / month RB visible or not and creates fields accordingly
		weekly = invoiceHeader.getCustomer().getInvoiceFrequency().isWeekly();
		monthly = invoiceHeader.getCustomer().getInvoiceFrequency().isMonthly();
		// A customer invoiced neither weekly nor monthly gets no range option.
		if (!weekly && !monthly)
			setControlsVisibleForRBBtn(3, false);
		else{
			rbDefinePeriod.setSelectedValue(selectedRBBtnValue);
			setControlsVisibleForRBBtn(3, true);
		}

		//Map object to dialog
		mapObjectToDialog();

		//Pack dialog
		pack();
	}

	/**
	 * Sets text to labels and adjust weeks / months visible number if customer is weekly or monthly
	 */
	protected void setWeeklyOrMonthly(){

		// Week bounds depend on each spinner's year, because years differ in their number of
		// weeks.
		if (weekly){
			rbDefinePeriod.getRBButton(3).setText(res.getString("rbInWeeks"));
			lblFromWeekMonth.setText(res.getString("lblweek"));
			lblToWeekMonth.setText(res.getString("lblweek"));
			updateMaxWeekNumberFromYear();
		}
		else if (monthly){
			rbDefinePeriod.getRBButton(3).setText(res.getString("rbInMonths"));
			lblFromWeekMonth.setText(res.getString("lblmonth"));
			lblToWeekMonth.setText(res.getString("lblmonth"));
			// For monthly customers both spinners are bounded to 1–12, and a value carried over
			// from a week count is lowered, e.g. 30 becomes 12.
			dfFromWeekMonth.setMinMaxValues(1, 12);
			if (dfFromWeekMonth.getIntValue() > 12) dfFromWeekMonth.setIntValue(12);
			dfToWeekMonth.setMinMaxValues(1, 12);
			if (dfToWeekMonth.getIntValue() > 12) dfToWeekMonth.setIntValue(12);
		}
		pack();
	}

	/**
	 * Maps dialog data to InvoiceHeader object
	 */
	protected void mapDialogToObject(){
		//Utility vars
		int nextPeriodStartYear = 0;
		// The header written here is presObject.getObject(), not the invoiceHeader field that
		// filled the dialog. All four dates are written whatever option is selected, so the fields
		// of disabled rows are saved too.
		int nextPeriodStartWeek = 0;
		int nextPeriodEndWeek = 0;
		int nextEndWeek = 0;
		int nextEndYear = 0;
		// Range values that don't apply are saved as 0. For example, a monthly customer choosing
		// 2023/11 to 2024/2 saves start and end years 2023 and 2024, months 11 and 2, and weeks 0.
		int noOfWeeksInBetween = 0;

		//Set date's
		((InvoiceHeader)presObject.getObject()).setStartDate(dfFromDate.getSQLDate());
		((InvoiceHeader)presObject.getObject()).setEndDate(dfToDate.getSQLDate());
		((InvoiceHeader)presObject.getObject()).setNextPeriodStartDate(dfFromDateInAdvance.getSQLDate());
		((InvoiceHeader)presObject.getObject()).setNextPeriodEndDate(dfToDateInAdvance.getSQLDate());

		//Nextperiod week values
		nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(dfFromDateInAdvance.getSQLDate());
		// The start week and its week-based year come from the advance start date; the end week is
		// simply the week number of the advance end date.
		nextPeriodStartWeek = ABSUtil.getWeekNumber(dfFromDateInAdvance.getSQLDate());
		nextPeriodEndWeek = ABSUtil.getWeekNumber(dfToDateInAdvance.getSQLDate());
		((InvoiceHeader)presObject.getObject()).setNextPeriodStartWeek(nextPeriodStartWeek);
		((InvoiceHeader)presObject.getObject()).setNextPeriodEndWeek(nextPeriodEndWeek);
		//Nextperiod week number
		Date previousEndOfWeek = ABSUtil.getPrevEndOfWeekBeforeDate(dfToDateInAdvance.getSQLDate());
		// The week count runs from the start (year, week) to the week of the last end of week
		// before the advance end date. Using week-based years keeps periods that cross a year
		// boundary consistent.
		nextEndYear = ABSUtil.getYearNumberOfWeek(previousEndOfWeek);
		nextEndWeek = ABSUtil.getWeekNumber(previousEndOfWeek);
		noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextEndYear, nextEndWeek);
		((InvoiceHeader)presObject.getObject()).setNextPeriodNoWeeks(noOfWeeksInBetween);

		//Ranges
		((InvoiceHeader)presObject.getObject()).setStartYear((weekly || monthly) ? dfFromYear.getIntValue() : 0);
		((InvoiceHeader)presObject.getObject()).setEndYear((weekly || monthly) ? dfToYear.getIntValue() : 0);
		((InvoiceHeader)presObject.getObject()).setStartWeek(weekly ? dfFromWeekMonth.getIntValue() : 0);
		((InvoiceHeader)presObject.getObject()).setEndWeek(weekly ? dfToWeekMonth.getIntValue() : 0);
		((InvoiceHeader)presObject.getObject()).setStartMonth(monthly ? dfFromWeekMonth.getIntValue() : 0);
		((InvoiceHeader)presObject.getObject()).setEndMonth(monthly ? dfToWeekMonth.getIntValue() : 0);
	}

	/**
	 * Maps InvoiceHeader object to dialog
	 */
	protected void mapObjectToDialog(){
		//Utility vars
		int invoiceWeek = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());

		//Date fields
		dfFromDate.setDate(invoiceHeader.getStartDate());
		dfToDate.setDate(invoiceHeader.getEndDate());

		// Null next-period dates leave the advance fields empty.
		dfFromDateInAdvance.setDate(invoiceHeader.getNextPeriodStartDate());
		dfToDateInAdvance.setDate(invoiceHeader.getNextPeriodEndDate());

		//Default values of fields
		dfFromYear.setMinMaxValues(1950, invoiceWeek);
		// invoiceWeek holds getYearNumberOfWeek of the invoice date, so no range year can lie past
		// the invoice's week-based year.
		dfToYear.setMinMaxValues(1950, invoiceWeek);
		// The years are set first because updateMaxWeekNumberFromYear sizes the week bounds from
		// them.
		dfFromYear.setIntValue(invoiceHeader.getStartYear());
		dfToYear.setIntValue(invoiceHeader.getEndYear());

		if (weekly) {
			// The week bounds follow the years just set, and only then are the stored week numbers
			// applied.
			updateMaxWeekNumberFromYear();
			dfFromWeekMonth.setIntValue(invoiceHeader.getStartWeek());
			dfToWeekMonth.setIntValue(invoiceHeader.getEndWeek());
		}
		else if (monthly) {
			// Monthly customers get fixed month bounds before the stored months are applied.
			dfFromWeekMonth.setMinMaxValues(1, 12);
			dfToWeekMonth.setMinMaxValues(1,12);
			dfFromWeekMonth.setIntValue(invoiceHeader.getStartMonth());
			dfToWeekMonth.setIntValue(invoiceHeader.getEndMonth());
		}
	}

	@Override
	public void actionCancel(){
		// Cancel writes nothing and only re-enables the invoice period controls of a
		// JMaintainInvoiceHeader caller.
		super.actionCancel();
		if (presObject instanceof JMaintainInvoiceHeader)
			((JMaintainInvoiceHeader)presObject).enableControlsForInvoicePeriodDlg(true);
	}

	/**
	 * The order is validate, write into the caller's header, mark it changed, then hand the chosen
	 * option back to the caller. A false return means validation failed and nothing was written.
	 */
	@Override
	public boolean actionOk(){

		//Validate data
		if (!validateObject()) return false;

		//Map dialog data to object
		mapDialogToObject();

		//Set "somethingChanged" flag
		presObject.setSomethingChanged(true);

		//Enable JMaintainInvoiceHeader form again
		if (presObject instanceof JMaintainInvoiceHeader) {
			((JMaintainInvoiceHeader) presObject).enableControlsForInvoicePeriodDlg(true);
			((JMaintainInvoiceHeader)presObject).setDefaultSelectedRBBtnValue(rbDefinePeriod.getSelectedValue());
		}

		return true;
	}

	/**
	 * Only "selectedItem" and "text" events count. A new advance start date moves both non-empty
	 * arrear dates to the day before it, e.g. an advance start on the first of a month puts them
	 * on the last day of the previous month. With option 1, the from and to dates drive the year
	 * and week/month spinners. With option 3, the spinners drive the dates. Because the two
	 * directions require different options, a date set by a spinner block never sets the spinners
	 * back, and the other way round.
	 */
	@Override
    public void propertyChange(PropertyChangeEvent evt) {

        //Return if not "selectedItem" or not "text" property
		if (!evt.getPropertyName().equals("selectedItem") && !evt.getPropertyName().equals("text"))
        	return;

		//Advance start date changed: move the arrear dates to the day before it
        if (evt.getSource().equals(dfFromDateInAdvance) && dfFromDateInAdvance.getSQLDate() != null){
        	//From date
        	if (dfFromDate.getDate() != null && !dfFromDate.getDate().equals(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(),-1)))
        		dfFromDate.setDate(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(),-1));
        	//To date
        	if (dfToDate.getDate() != null && !dfToDate.getDate().equals(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(),-1)))
        		dfToDate.setDate(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(),-1));
        }

        //From Date changed while in arrear: update from year and week / month
        if (evt.getSource().equals(dfFromDate) && rbDefinePeriod.getSelectedValue() == 1
        		&& dfFromDate.getSQLDate() != null && (weekly || monthly)){

        	//Set year
        	dfFromYear.setIntValue(ABSUtil.getYearNumberOfWeek(dfFromDate.getSQLDate()));

        	//Set week or month
        	if (weekly)
        		dfFromWeekMonth.setIntValue(ABSUtil.getWeekNumber(dfFromDate.getSQLDate()));
        	else
        		dfFromWeekMonth.setIntValue(ABSUtil.getMonthNumber(dfFromDate.getSQLDate()));
        }

        //To Date changed while in arrear: update to year and week / month
        if (evt.getSource().equals(dfToDate) && rbDefinePeriod.getSelectedValue() == 1
        		&& dfToDate.getSQLDate() != null && (weekly || monthly)){

        	//Set year
        	dfToYear.setIntValue(ABSUtil.getYearNumberOfWeek(dfToDate.getSQLDate()));

        	//Set week or month
        	if (weekly)
        		dfToWeekMonth.setIntValue(ABSUtil.getWeekNumber(dfToDate.getSQLDate()));
        	else
        		dfToWeekMonth.setIntValue(ABSUtil.getMonthNumber(dfToDate.getSQLDate()));
        }

        //From year changed
        if (evt.getSource().equals(dfFromYear) && rbDefinePeriod.getSelectedValue() == 3
        		&& (dfFromDate.getSQLDate() == null ||
        				(dfFromDate.getSQLDate() != null && (ABSUtil.getYearNumber(dfFromDate.getDate()) != dfFromYear.getIntValue())))){

        	// An existing from date keeps its week number in the new year; otherwise the spinner's
        	// value is used as the week.
        	int week = dfFromDate.getSQLDate() != null ? ABSUtil.getWeekNumber(dfFromDate.getDate()) : dfFromWeekMonth.getIntValue();
        	Calendar cal = Calendar.getInstance();
        	// Calendar.getFirstDayOfWeek depends on the default locale, e.g. Sunday for the US and
        	// Monday for many European locales; the new from date falls on that day.
        	int dayOfWeek = cal.getFirstDayOfWeek();

        	// A monthly customer without a from date gets the first day of the spinner's month in
        	// the new year. With an existing date, the week-based branch is used instead.
        	if (monthly && dfFromDate.getSQLDate() == null)
        		dfFromDate.setDate(ABSUtil.getDateFromYearMonthDay(dfFromYear.getIntValue(), ABSUtil.fromABSToJavaMonth(dfFromWeekMonth.getIntValue()), 1));
        	else
        		dfFromDate.setDate(ABSUtil.getDateFromYearWeekDay(dfFromYear.getIntValue(), week, dayOfWeek));
        	// Week bounds are recomputed because the new year may have a different number of
        	// weeks.
        	updateMaxWeekNumberFromYear();
        }

        //To year changed
        if (evt.getSource().equals(dfToYear) && rbDefinePeriod.getSelectedValue() == 3
        		&& (dfToDate.getSQLDate() == null ||
        				(dfToDate.getSQLDate() != null && (ABSUtil.getYearNumber(dfToDate.getDate()) != dfToYear.getIntValue())))){
        	// The same rules apply to the end, with the end date's week or the spinner value as
        	// the week.
        	int week = dfToDate.getSQLDate() != null ? ABSUtil.getWeekNumber(dfToDate.getDate()) : dfToWeekMonth.getIntValue();
        	Calendar cal = Calendar.getInstance();
        	int dayOfWeek = cal.getFirstDayOfWeek();

        	// A monthly customer without a to date gets the last day of the chosen month, so the
        	// range covers the whole month.
        	if (monthly && dfToDate.getSQLDate() == null)
        		dfToDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDateFromYearMonthDay(dfToYear.getIntValue(), ABSUtil.fromABSToJavaMonth(dfToWeekMonth.getIntValue()), 1)));
        	else
        		dfToDate.setDate(ABSUtil.getDateFromYearWeekDay(dfToYear.getIntValue(), week, dayOfWeek));
        	updateMaxWeekNumberFromYear();
        }

        //From week / month changed
        if (evt.getSource().equals(dfFromWeekMonth) && rbDefinePeriod.getSelectedValue() == 3 &&
        		(dfFromDate.getSQLDate() == null ||
        				(dfFromDate.getSQLDate() != null && ((weekly && ABSUtil.getWeekNumber(dfFromDate.getDate())  != dfFromWeekMonth.getIntValue())
        						|| (monthly && ABSUtil.getMonthNumber(dfFromDate.getDate()) != dfFromWeekMonth.getIntValue()))))){

        	// This block only runs with option 3 selected, so the year comes from dfFromYear.
        	int year;

        	if (rbDefinePeriod.getSelectedValue() == 1) // InArrear
        		year =  ABSUtil.getYearNumber(dfFromDate.getDate());
        	else // InWeeks
        		year = dfFromYear.getIntValue();
        	Calendar cal = Calendar.getInstance();
        	int dayOfWeek = cal.getFirstDayOfWeek();

        	// Weekly customers start on the first day of the chosen week; monthly customers start
        	// on the first day of the chosen month, with the month number passed through
        	// fromABSToJavaMonth.
        	if (weekly)
        		dfFromDate.setDate(ABSUtil.getDateFromYearWeekDay(year, dfFromWeekMonth.getIntValue(), dayOfWeek));
        	else
        		dfFromDate.setDate(ABSUtil.getDateFromYearMonthDay(year, ABSUtil.fromABSToJavaMonth(dfFromWeekMonth.getIntValue()), 1));
        }

        //To week / month changed
        if (evt.getSource().equals(dfToWeekMonth) && rbDefinePeriod.getSelectedValue() == 3 &&
        		(dfToDate.getSQLDate() == null ||
        				(weekly && ABSUtil.getWeekNumber(dfToDate.getDate())  != dfToWeekMonth.getIntValue()) ||
        				(monthly && ABSUtil.getMonthNumber(dfToDate.getDate()) != dfToWeekMonth.getIntValue()))){
        	// The to date snaps to the end of the period: ABSUtil.getLastDayOfWeek for weeks, the
        	// last day of the month for months. The null check comes first in the condition, so
        	// the week or month of a missing date is never computed.
        	int year = dfToYear.getIntValue();
        	int dayOfWeek = ABSUtil.getLastDayOfWeek();

        	if (weekly)
        		dfToDate.setDate(ABSUtil.getDateFromYearWeekDay(year, dfToWeekMonth.getIntValue(), dayOfWeek));
        	else
        		dfToDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDateFromYearMonthDay(year, ABSUtil.fromABSToJavaMonth(dfToWeekMonth.getIntValue()), dayOfWeek)));
        }
	}

	/**
	 * Validates object - if selected period is not rational, is to late for invoice
	 * @return true if the selected period is valid
	 */
	protected boolean validateObject(){

		//Temp date
		LocalDate invocePeriodCloseDate = ABSSettings.getCurrentBusinessUnit().getInvoicePeriodCloseDate() == null? null:ABSSettings.getCurrentBusinessUnit().getInvoicePeriodCloseDate().toLocalDate();
		// Converted to LocalDate with null kept as null. A missing close date skips every
		// close-date check below.
		LocalDate fromDate  = dfFromDate.getSQLDate() == null ? null : dfFromDate.getSQLDate().toLocalDate();
		LocalDate toDate = dfToDate.getSQLDate() == null ? null : dfToDate.getSQLDate().toLocalDate();
		LocalDate fromDateInAdvance = dfFromDateInAdvance.getSQLDate() == null? null : dfFromDateInAdvance.getSQLDate().toLocalDate();
		LocalDate toDateInAdvance = dfToDateInAdvance.getSQLDate() == null ? null : dfToDateInAdvance.getSQLDate().toLocalDate();

		//Validate
		switch (rbDefinePeriod.getSelectedValue()) {
		// In arrear: both dates are required and the from date may not be after the to date.
		case 1:
			if (dfFromDate.getSQLDate() == null || dfToDate.getSQLDate() == null || ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), dfToDate.getSQLDate()) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgWrongDates") + " " + rbDefinePeriod.getAccessibbleText(0),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The arrear period may end on the invoice date but not after it.
			if (ABSUtil.compareSQLDates(dfToDate.getSQLDate(), invoiceDate) > 0){
				JOptionPane.showMessageDialog(this, res.getString("msgWrongDates2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			//Periods period close date
			if (invocePeriodCloseDate != null && toDate != null && fromDate != null && (toDate.isBefore(invocePeriodCloseDate) || fromDate.isBefore(invocePeriodCloseDate) || toDate.isEqual(invocePeriodCloseDate) || fromDate.isEqual(invocePeriodCloseDate))){
				// Reached when either date is on or before the close date. The period must lie
				// strictly after it, so with a month-end close date a period starting the next day
				// passes.
				JOptionPane.showMessageDialog(this, res.getString("msgSelectedPeriodCannotBeBeforeClosingDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			break;
		case 2:
			// In advance: both dates are required and the from date may not be after the to date.
			if (dfFromDateInAdvance.getSQLDate() == null || dfToDateInAdvance.getSQLDate() == null || ABSUtil.compareSQLDates(dfFromDateInAdvance.getSQLDate(), dfToDateInAdvance.getSQLDate()) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgWrongDates") + " " + rbDefinePeriod.getAccessibbleText(1),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The advance period may start on the invoice date but not before it.
			if (ABSUtil.compareSQLDates(dfFromDateInAdvance.getSQLDate(), invoiceDate) < 0){
				JOptionPane.showMessageDialog(this, res.getString("msgWrongDates3"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			//Periods period close date
			if (invocePeriodCloseDate != null && toDateInAdvance != null && fromDateInAdvance != null && (fromDateInAdvance.isBefore(invocePeriodCloseDate) || toDateInAdvance.isBefore(invocePeriodCloseDate) || fromDateInAdvance.isEqual(invocePeriodCloseDate) || toDateInAdvance.isEqual(invocePeriodCloseDate))){
				// The same strictly-after rule applies to both advance dates.
				JOptionPane.showMessageDialog(this, res.getString("msgSelectedPeriodCannotBeBeforeClosingDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			break;
		case 3:
			//Start must not be after end
			if (dfFromYear.getIntValue() > dfToYear.getIntValue() || (dfFromYear.getIntValue() == dfToYear.getIntValue() && dfFromWeekMonth.getIntValue() > dfToWeekMonth.getIntValue())){
				// Start and end are compared as (year, week/month) pairs, e.g. 2023/50 to 2024/2
				// passes and 2024/5 to 2024/3 fails. The message key is chosen from weekly, so any
				// non-weekly customer gets the monthly text.
				JOptionPane.showMessageDialog(this,res.getString(weekly ? "msgWrongSelW" : "msgWrongSelM"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			//End must not be after the invoice date's year and week / month
			int year = ABSUtil.getYearNumberOfWeek(invoiceDate);
			// The limit is the invoice date's week-based year together with its week number or,
			// through getMonthNumberOfWeek, its month.
			int week = ABSUtil.getWeekNumber(invoiceDate);
			int month = ABSUtil.getMonthNumberOfWeek(invoiceDate);
			if (dfToYear.getIntValue() > year || (dfToYear.getIntValue() == year && ((weekly && (dfToWeekMonth.getIntValue() > week)) || (monthly && (dfToWeekMonth.getIntValue() > month))))){
				// Reached when the range ends after the invoice's year and week or month.
				JOptionPane.showMessageDialog(this,res.getString("msgWrongDates2"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			//If the business unit has a period close date set
			if (invocePeriodCloseDate != null && ((monthly && (dfToYear.getIntValue() < invocePeriodCloseDate.getYear() || (dfToYear.getIntValue() == invocePeriodCloseDate.getYear() && dfToWeekMonth.getIntValue() < invocePeriodCloseDate.getMonthValue())))
					|| (weekly && (dfToYear.getIntValue() < ABSUtil.getYearNumberOfWeek(Date.valueOf(invocePeriodCloseDate)) || (dfToYear.getIntValue() == ABSUtil.getYearNumberOfWeek(Date.valueOf(invocePeriodCloseDate)) && dfToWeekMonth.getIntValue() < ABSUtil.getWeekNumber(Date.valueOf(invocePeriodCloseDate))))))){
				// Monthly ranges are compared with the close date's calendar year and month,
				// weekly ranges with its week-based year and week. Only an end strictly before the
				// close month or week is rejected, so ending in that month or week passes, unlike
				// options 1 and 2.
				JOptionPane.showMessageDialog(this, res.getString("msgSelectedPeriodCannotBeBeforeClosingDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			break;
		// Any other selected value passes without checks.
		default:
			break;
		}
		return true;
	}

	/**
	 * Sets the maximum week number of the week fields from the selected years
	 */
	private void updateMaxWeekNumberFromYear() {
		// Each spinner takes its maximum from its own year, so the from and to bounds can differ.
		dfFromWeekMonth.setMinMaxValues(1, ABSUtil.getWeeksInYear(dfFromYear.getIntValue()));
		dfToWeekMonth.setMinMaxValues(1, ABSUtil.getWeeksInYear(dfToYear.getIntValue()));
	}

	/**
	 * ABSRBBtnGroup model classs.
	 *
	 */
	@SuppressWarnings("serial")
	private class DefinePeriodRBBtnGroup extends ABSRBBtnGroupModel {

		/**
		 * Constructor.
		 */
		DefinePeriodRBBtnGroup(){

			// This inner class reads the enclosing res, so it must be created after
			// initializeMainPanel assigns res. Values 1–3 sit at indexes 0–2. The third label
			// starts as the weeks text, and setWeeklyOrMonthly relabels it for monthly customers.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbInArrear");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbInAdvance");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbInWeeks");
		}
	}
}
