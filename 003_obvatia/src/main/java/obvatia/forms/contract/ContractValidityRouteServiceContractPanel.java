/*
 * Edits a contract's validity: start and end dates plus a duration in months, and it also carries
 * sign, termination and renegotiation dates in fields that are never laid out. Calls must come in
 * order: the constructor reads the DEFAULTCONTRACTDURATION setting, initialize creates every
 * component, and jbInitTabValidity lays them out, since laying out before initialize would add
 * null components. mapObjectToScreen and mapScreenToObject copy values to and from a Contract. The
 * mode comes from the parent presentation object, and mode 1 fills in defaults and recomputes the
 * end date. DateChangeListener keeps the sign date equal to the start date and the renegotiation
 * date equal to the end date.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.MasterAgreement;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
* <p>Заглавие: ContractValidityRouteServiceContractPanel</p>
* <p>Описание: Дата, от дата до дата, продължителност, Дата на прекратяване, Дата на преговори</p>
*/

public class ContractValidityRouteServiceContractPanel extends JPanel {
	
	private JABSFaddingLabel flStartOfContract;
	private JABSDateField dfSignDate;
	private JLabel lblStartDate;
	private JABSDateField dfStartDate;
	private JLabel lblDuration;
	private JABSSpinField spDuration;
	private JABSFaddingLabel flEndOfContract;
	private JLabel lblEndDate;
	private JABSDateField dfEndDate;
	private JABSDateField dfTerminationDate;
	private JABSDateField dfRenegotiationDate;
	/**
	 * Default duration in months; it stays 0 if the setting cannot be read.
	 */
	private int defaultContractDuration;
	/**
	 * When false, the duration spinner is disabled each time the default is applied.
	 */
	private boolean isDefaultSSdefaultContractDuration;

	private transient ABSResourceBundle res;

	private JABSPresentationObject parentPresentationObject;

	/**
	 * Конструктор
	 */
	public ContractValidityRouteServiceContractPanel(LayoutManager layout, JABSPresentationObject parentPresentationObject) {
        super(layout);
        this.parentPresentationObject = parentPresentationObject;
        // Settings are read once here; a failure is only logged and leaves 0 and false.
        getSystemSetting();		
	}
	
	/**
	 * системна настройка
	 */
	protected void getSystemSetting() {
		try {
			defaultContractDuration  = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTCONTRACTDURATION");
			isDefaultSSdefaultContractDuration = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTCONTRACTDURATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	public void jbInitTabValidity() {
		// Grid row counter: line++ after the last call on a row moves the layout to the next row,
		// so both headings share row 1, the dates share row 2 and the duration sits on row 3.
		int line = 1;

		ABSGridBagPanel t1 = new ABSGridBagPanel();
		this.add(t1, BorderLayout.NORTH);
		t1.addFilledComponent(flStartOfContract, line, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		t1.addFilledComponent(flEndOfContract, line++, 6, 4, 1, GridBagConstraints.HORIZONTAL);
		
		t1.addComponent(lblStartDate, line, 1);
		t1.addComponent(dfStartDate, line, 2, 2, 1);
		t1.addComponent(lblEndDate, line, 6);
		t1.addComponent(dfEndDate, line++, 7);
		           
		t1.addComponent(lblDuration, line, 1);
		t1.addComponent(spDuration, line, 2);
	}

	protected void initialize() {
		// The bundle is loaded only once, even if initialize runs again.
		if (res == null) {
			res = ABSResourceBundle.getBundle("Contract_Res"); //$NON-NLS-1$
		}
		
		flStartOfContract = new JABSFaddingLabel();
		flStartOfContract.setText(res.getString("lblStartOfContract")); //$NON-NLS-1$
		flEndOfContract = new JABSFaddingLabel();
		flEndOfContract.setText(res.getString("lblEndOfContract")); //$NON-NLS-1$
		
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate")); //$NON-NLS-1$
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblStartDate.setLabelFor(dfStartDate);
		// This listener copies every new start date into the hidden sign-date field.
		dfStartDate.addPropertyChangeListener(new DateChangeListener()); 
		dfSignDate = new JABSDateField(); // Дата на подписване и начало е една и съща; това
											// поле вече не е на дизайна.
		
		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate")); //$NON-NLS-1$
		dfEndDate = new JABSDateField();
		dfEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblEndDate.setLabelFor(dfEndDate);
		dfEndDate.addPropertyChangeListener(new DateChangeListener()); 
		// Leaving the end-date field snaps it to the last day of its month.
		dfEndDate.addFocusListener(new FocusAdapter(){

			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				checkContractEndDate(true);
			}
		});
		
		lblDuration = new JLabel();
		lblDuration.setText(res.getString("lblDuration")); //$NON-NLS-1$
		spDuration = new JABSSpinField();
		// The duration is held to between 1 and 99 months.
		spDuration.setMinMaxValues(1, 99);
		spDuration.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Each spinner change may recompute the end date through actionDuration.
		spDuration.addChangeListener(cl -> actionDuration());
		lblDuration.setLabelFor(spDuration);

		// Полетата за прекратяване и преговори не са на дизайна.
		dfTerminationDate = new JABSDateField();
		
		dfRenegotiationDate = new JABSDateField();
	}
	
	private void actionDuration() {

			// Only in mode 1 the end date is recomputed as start plus duration, moved to the
			// month's last day; for example a start on the 10th with 3 months gives the last day
			// of the month three months later.
			if (getMode() == 1) {
				dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
			}
		
	}

	/**
	 * @param contract
	 *            Contract
	 */
	protected void mapObjectToScreen(Contract contract) {
		dfStartDate.setDate(contract.getStartDate());
		dfEndDate.setDate(contract.getEndDate());
		dfRenegotiationDate.setDate(contract.getRenegotiationDate());
		dfTerminationDate.setDate(contract.getTerminationDate());
		spDuration.setIntValue(contract.getDuration());
		// The duration can be edited in every mode except 2 and 3.
		spDuration.setEnabled(getMode() != 2
								&& getMode() != 3);
		// In mode 1 the defaults below overwrite the values just copied from the contract.
		if (getMode() == 1) {
			//termination date - maxDate
			dfTerminationDate.setDate(ABSUtil.getABSMaxDate());
			//sign date - today
			dfSignDate.setDate(new java.sql.Date(System.currentTimeMillis()));
			//coontract start date - today
			dfStartDate.setDate(dfSignDate.getSQLDate());
			//default contrac duration
			spDuration.setIntValue(defaultContractDuration);
			// When the setting is not used as a default, the spinner is locked at the default
			// value.
			if(!isDefaultSSdefaultContractDuration)
				spDuration.setEnabled(false);
			//end date - default contract duration + start date - last day in month
			dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
			//renegotia date - today
			dfRenegotiationDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		}
	}

	/**
	 * 
	 * @param contract Contract
	 */
	protected void mapScreenToObject(Contract contract) {
		// The sign date is written even though it is not shown; the listener keeps it equal to the
		// start date.
		contract.setSignDate(dfSignDate.getSQLDate());
		contract.setStartDate(dfStartDate.getSQLDate());
		contract.setEndDate(dfEndDate.getSQLDate());
		contract.setTerminationDate(dfTerminationDate.getSQLDate());
		contract.setRenegotiationDate(dfRenegotiationDate.getSQLDate());
		// The narrowing cast to short cannot overflow because the spinner stops at 99.
		contract.setDuration((short) spDuration.getIntValue());
	}	

	/**
	 * възстановяване на стойностите на полетата със стойности по подразбиране
	 */
	public void refreshFieldValuesToDefault(){
		// Applies the same default rule as a new contract, but this method does not itself set the
		// end date.
		spDuration.setIntValue(defaultContractDuration);
		if(!isDefaultSSdefaultContractDuration)
			spDuration.setEnabled(false);
	}

	public void updateFields(MasterAgreement ma) {
		// Takes the start date and duration from the master agreement; the end date is not set
		// here.
		dfStartDate.setDate(ma.getStartDate());
		spDuration.setValue(ma.getDuration());
	}
	public boolean validateTabFields(){

		// For a new contract only, a start date before today needs a Yes in the confirmation
		// dialog; any other answer fails validation.
		if(getMode() == 1) { //check for NEW contract only
			if ((ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) < 0) &&
					JOptionPane.showConfirmDialog(this, res.getString("msgQuestionEndDateLessThanToday"), res.getString("msgConfirm"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
				return false;
			}
		}

		// An empty duration field is rejected with an error message.
		if ("".equals(this.spDuration.getText())) {
			JOptionPane.showMessageDialog(this, res.getString("fillDuration"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
	
	/**
	 *<p>проверка дали крайната дата е последния ден на месеца</p>
	 */
	public boolean checkContractEndDate(boolean changeToLastDay) {
		Calendar cSelectedDate = Calendar.getInstance();
		Calendar cMonthLastDate = Calendar.getInstance();
		// An empty end date is read as the ABS maximum date so the calendar code always has a
		// value.
		Date endDate = dfEndDate.getSQLDate() == null ? ABSUtil.getABSMaxDate() : dfEndDate.getSQLDate();
	
		cSelectedDate.setTime(endDate);
		cMonthLastDate.setTime(ABSUtil.getLastMonthDate(endDate));
		// cSelectedDate was captured before this change, so the result still describes the date
		// the user entered, not the corrected one; an empty field is also filled in here.
		if (changeToLastDay)
			dfEndDate.setDate(new java.sql.Date(cMonthLastDate.getTime().getTime()));
			
		// True only when the entered day equals the last day of its month, for example the 30th in
		// a 30-day month.
		return cSelectedDate.get(Calendar.DAY_OF_MONTH) == cMonthLastDate.get(Calendar.DAY_OF_MONTH);
	}

	
	private class DateChangeListener implements java.beans.PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e){
			// Only "selectedItem" changes are copied; other property events from the same fields
			// are ignored.
			if ((e.getSource() == dfStartDate) && 	(e.getPropertyName().equals("selectedItem"))){
				dfSignDate.setDate(dfStartDate.getSQLDate());
			}
			if ((e.getSource() == dfEndDate) && 	(e.getPropertyName().equals("selectedItem"))){
				dfRenegotiationDate.setDate(dfEndDate.getSQLDate());
			}
		}
	}


	public int getMode() {
		// The parent presentation object must not be null, since every mode check goes through it.
		return parentPresentationObject.getMode();
	}

	public void clearSpDuration() {
		// Resets the spinner to its minimum, which is 1 given the range set in initialize.
		spDuration.setIntValue(spDuration.getMinValue());
	}

	public JABSDateField getDfStartDate() {
		return dfStartDate;
	}

	public void setDfStartDate(JABSDateField dfStartDate) {
		// Only replaces the reference; the component added to the layout and its listeners stay
		// attached to the previous instance.
		this.dfStartDate = dfStartDate;
	}

	public JABSDateField getDfEndDate() {
		return dfEndDate;
	}

	public void setDfEndDate(JABSDateField dfEndDate) {
		// Like the start-date setter, it replaces only the reference, so the laid-out field and
		// its focus and date listeners are not moved to the new one.
		this.dfEndDate = dfEndDate;
	}
}
