/*
 * Builds and drives the validity tab of a contract form: sign, start, end, termination and
 * renegotiation dates, duration, term of notice, automatic extension, and the gain and lost reason
 * and competitor pickers. The constructor reads integer system settings through ProxyAppServer.
 * initialize then creates the components and wires their listeners, and jbInitTabValidity places
 * them, so initialize must run first. mapObjectToScreen fills the fields from a Contract and sets
 * enabled states by the parent's mode; mapScreenToObject writes them back. synchronizeListener
 * keeps duration, end date, term of notice and renegotiation date consistent, with the
 * listenerBarrier flag stopping re-entry when one update fires another field's listener.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.forms.customer.CompetitorComboBox;
import obvatia.forms.customer.GainLostReasonComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("javadoc")
public class ContractValidityPanel extends JPanel {
	private JABSFaddingLabel  flStartOfContract;
	private JLabel		      lblSignDate;
	private JABSDateField	  dfSignDate;
	private JLabel		      lblStartDate;
	private JABSDateField	  dfStartDate;
	private JLabel		      lblDuration;
	private JABSSpinField	  spDuration;
	private JLabel		      lblMonths;
	private JLabel            lblGainReason;
	private GainLostReasonComboBox cmbGainReason;
	private JLabel		      lblGainCompetitor;
	private CompetitorComboBox cmbGainCompetitor;
	private JABSFaddingLabel  flEndOfContract;
	private JLabel		      lblEndDate;
	private JABSDateField	  dfEndDate;
	private JLabel		      lblRenegotiationDate;
	private JABSDateField	  dfRenegotiationDate;
	private JLabel		      lblTermOfNotice;
	private JABSSpinField	  spTermOfNotice;
	private JLabel		      lblTerminationDate;
	private JABSDateField	  dfTerminationDate;
	private JLabel		      lblAutExtensionPeriod;
	private JABSSpinField	  spAutExtensionPeriod;
	private JLabel		      lblMonths2;
	private JLabel		      lblMonths3;
	private JABSCheckBox	  cbAutomaticAfter;
	private JLabel		      lblLostReason;
	private GainLostReasonComboBox cmbLostReason;
	private JLabel		      lblLostCompetitor;
	private CompetitorComboBox cmbLostCompetitor;
	private static final int  DEFAULT_TERM_NOTICE = 12;
	/**
	 * Extension period in months put into the spinner by the mode 1 defaults and by
	 * refreshFieldValuesToDefault; 0 also leaves the automatic extension checkbox unticked through
	 * the spinner's change listener.
	 */
	private static final int  DEFAULT_EXTENSION   = 0;
	private int               defaultContractDuration;
	/**
	 * Value of the CHGCONTRACTFIELD setting; in mode 2, mapObjectToScreen uses 1 and 2 to pick
	 * which of duration, term of notice and termination date stay editable, and any other value
	 * locks all three.
	 */
	private int               changeContractField;
	/**
	 * When false, the default duration is still filled in but the duration spinner is disabled,
	 * both in mode 1 and in refreshFieldValuesToDefault.
	 */
	private boolean  isDefaultSSdefaultContractDuration;
	/**
	 * Stays 0 if its setting cannot be read, and 0 is the value that makes mode 1 put today into
	 * the sign date.
	 */
	private int               ssContractSignAndStartDates;
	/**
	 * Read by the end date focus listener: 0, which is also the value left after a failed read,
	 * moves the end date when the field loses focus.
	 */
	private int               ssContractEndDateControl;
	/**
	 * Number of months subtracted from the end date by synchronizeListener to get the
	 * renegotiation date.
	 */
	private int               ssDefaultRenegotiatePeriod;
	/**
	 * Loaded lazily in initialize on first use, so every method that reads texts relies on
	 * initialize having run.
	 */
	private transient ABSResourceBundle res;
	/**
	 * Source of the mode; validateTabFields and mapObjectToScreen also cast it to JContract, so
	 * those paths need a JContract instance.
	 */
	private JABSPresentationObject presentationObject;
	private boolean           isCurrentUserSysadm = Boolean.FALSE;
	/**
	 * True only while synchronizeListener is writing fields, so the listeners those writes fire do
	 * not start a second synchronization.
	 */
	private boolean           listenerBarrier;
	/** <HR>
	 * Description:Constructs a ContractValidityPanel.
	 */
	public ContractValidityPanel(LayoutManager layout, JABSPresentationObject presentationObject) {
		// The layout is given by the caller; jbInitTabValidity adds its grid to
		// BorderLayout.NORTH, so a BorderLayout is what makes that placement work.
		super(layout);
		this.presentationObject = presentationObject;
		// Settings are loaded before any component exists, so the listeners created later in
		// initialize can read them.
		getSystemSetting();
	}
	/** <HR>
	 * Description:Loads the system settings used by this panel.
	 */
	protected void getSystemSetting() {
		/** Gets data of ChgContractFields.
		 * Used values in modify mode are:<br>
		 * 1     = Duration and term of notice can be modified<br>
		 * 2     = Term of notice and termination date can be modified<BR>
		 * other = None of them can be modified
		 */
		try {
			// Each setting sits in its own try block, so a failed read only logs and leaves that
			// one field at 0 while the others still load.
			changeContractField = ProxyAppServer.getInstance().getIntegerSettingValue("CHGCONTRACTFIELD");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		/** Gets the default contract duration. */
		try {
			// If this read throws, the default duration stays 0, below the spinner minimum of 1
			// set in initialize.
			defaultContractDuration = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTCONTRACTDURATION");
			isDefaultSSdefaultContractDuration = ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULTCONTRACTDURATION");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		/**
		Gets data of ContractSignAndStartDates.
		0 = The Sign Date is set to the current date in insert mode
		 */
		try {
			ssContractSignAndStartDates = ProxyAppServer.getInstance().getIntegerSettingValue("CONTRACTSIGNANDSTARTDATES");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		/** Gets data of ContractEndDateControl
		 0 = End Date is moved to the end of month<br>
		 */
		try {
			ssContractEndDateControl = ProxyAppServer.getInstance().getIntegerSettingValue("CONTRACTENDDATECONTROL");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		/** Gets data of DefaultRenegotiatePeriod (months) */
		try {
			ssDefaultRenegotiatePeriod = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULTRENEGOTIATEPERIOD");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}
	/** Lays out the components of the validity tab. */
	public void jbInitTabValidity() {
		// Row counter: each row's last call uses line++, so the next row starts one line lower.
		int line = 1;
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// The grid is a child panel, so the rows below are laid out inside it rather than directly
		// in this panel.
		add(gridBagPanel, BorderLayout.NORTH);
		// line 1
		gridBagPanel.addFilledComponent(flStartOfContract, line, 1, 5, 1, 2);
		gridBagPanel.addFilledComponent(flEndOfContract, line++, 6, 4, 1, 2);
		// line 2
		gridBagPanel.addComponent(lblSignDate, line, 1);
		gridBagPanel.addComponent(dfSignDate, line, 2, 2, 1);
		gridBagPanel.addComponent(lblEndDate, line, 6);
		gridBagPanel.addComponent(dfEndDate, line++, 7);
		// line 3
		gridBagPanel.addComponent(lblStartDate, line, 1);
		gridBagPanel.addComponent(dfStartDate, line, 2, 2, 1);
		gridBagPanel.addComponent(lblRenegotiationDate, line, 6);
		gridBagPanel.addComponent(dfRenegotiationDate, line++, 7);
		// line 4
		gridBagPanel.addComponent(lblDuration, line, 1);
		gridBagPanel.addComponent(spDuration, line, 2);
		gridBagPanel.addComponent(lblMonths, line, 3);
		gridBagPanel.addComponent(lblTerminationDate, line, 6);
		gridBagPanel.addComponent(dfTerminationDate, line++, 7);
		// line 5
		gridBagPanel.addComponent(lblTermOfNotice, line, 1);
		gridBagPanel.addComponent(spTermOfNotice, line, 2);
		gridBagPanel.addComponent(lblMonths2, line, 3);
		gridBagPanel.addComponent(lblLostReason, line, 6);
		gridBagPanel.addComponent(cmbLostReason, line++, 7);
		// line 6
		gridBagPanel.addComponent(lblAutExtensionPeriod, line, 1);
		// The checkbox spans two columns, so the extension spinner and its months label move to
		// columns 4 and 5.
		gridBagPanel.addComponent(cbAutomaticAfter, line, 2, 2, 1);
		gridBagPanel.addComponent(spAutExtensionPeriod, line, 4);
		gridBagPanel.addComponent(lblMonths3, line, 5);
		gridBagPanel.addComponent(lblLostCompetitor, line, 6);
		gridBagPanel.addComponent(cmbLostCompetitor, line++, 7);
		// line 7
		gridBagPanel.addComponent(lblGainReason, line, 1);
		// Gain reason and competitor rows span five columns starting at column 2, below both
		// blocks.
		gridBagPanel.addComponent(cmbGainReason, line++, 2, 5, 1);
		// line 8
		gridBagPanel.addComponent(lblGainCompetitor, line, 1);
		gridBagPanel.addComponent(cmbGainCompetitor, line++, 2, 5, 1);
	}
	/**
	 * <HR>
	 * Description:Initializes the components.
	 * 
	 * @param fixInfoComBo ArrayList with the data of GainLostReason and Competitor
	 *            comboboxes
	 */
	protected void initialize(ArrayList<?> fixInfoComBo) {
		// The bundle is fetched once and kept for later calls.
		if (res == null)
			res = ABSResourceBundle.getBundle("Contract_Res");
		flStartOfContract = new JABSFaddingLabel();
		flStartOfContract.setText(res.getString("lblStartOfContract"));
		flEndOfContract = new JABSFaddingLabel();
		flEndOfContract.setText(res.getString("lblEndOfContract"));
		lblSignDate = new JLabel();
		lblSignDate.setText(res.getString("lblSignDate"));
		dfSignDate = new JABSDateField();
		dfSignDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Sign and start date are marked not null; end, termination and renegotiation date are
		// not.
		dfSignDate.setNotNull(true);
		lblSignDate.setLabelFor(dfSignDate);
		// Each date field gets its own DateChangeListener instance, which checks the event source
		// to decide what to update.
		dfSignDate.addPropertyChangeListener(new ContractValidityPanel.DateChangeListener());
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate"));
		dfStartDate = new JABSDateField();
		dfStartDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		dfStartDate.setNotNull(true);
		lblStartDate.setLabelFor(dfStartDate);
		dfStartDate.addPropertyChangeListener(new ContractValidityPanel.DateChangeListener());
		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate"));
		dfEndDate = new JABSDateField();
		dfEndDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblEndDate.setLabelFor(dfEndDate);
		dfEndDate.addPropertyChangeListener(new ContractValidityPanel.DateChangeListener());
		dfEndDate.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				// The boolean result is not used here; only the move to the month end happens, and
				// only when the setting is 0.
				checkContractEndDate(ContractValidityPanel.this.ssContractEndDateControl == 0);
			}
		});
		lblRenegotiationDate = new JLabel(res.getString("lblRenegotiationDate"));
		dfRenegotiationDate = new JABSDateField();
		dfRenegotiationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblRenegotiationDate.setLabelFor(dfRenegotiationDate);
		lblDuration = new JLabel();
		lblDuration.setText(res.getString("lblDuration"));
		spDuration = new JABSSpinField();
		// The duration ranges from 1 to 999 months; clearSpDuration resets it to this minimum.
		spDuration.setMinMaxValues(1, 999);
		spDuration.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		spDuration.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Every duration change goes through synchronizeListener, which recomputes the end
				// date, term of notice and renegotiation date.
				synchronizeListener(e.getSource());
			}
		});
		lblDuration.setLabelFor(spDuration);
		lblMonths = new JLabel();
		lblMonths.setText(res.getString("lblMonths"));
		lblMonths2 = new JLabel();
		lblMonths2.setText(res.getString("lblMonths"));
		lblMonths3 = new JLabel();
		lblMonths3.setText(res.getString("lblMonths"));
		lblTermOfNotice = new JLabel();
		lblTermOfNotice.setText(res.getString("lblTermOfNotice"));
		// Minimum term of notice set to 0
		spTermOfNotice = new JABSSpinField();
		// The term of notice may go up to the duration maximum of 999; that it does not exceed the
		// current duration is checked only in validateTabFields.
		spTermOfNotice.setMinMaxValues(0, spDuration.getMaxValue());
		spTermOfNotice.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblTermOfNotice.setLabelFor(spTermOfNotice);
		lblTerminationDate = new JLabel();
		lblTerminationDate.setText(res.getString("lblTerminationDate"));
		dfTerminationDate = new JABSDateField();
		dfTerminationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblTerminationDate.setLabelFor(dfTerminationDate);
		dfTerminationDate.addPropertyChangeListener(new ContractValidityPanel.DateChangeListener());
		lblAutExtensionPeriod = new JLabel();
		lblAutExtensionPeriod.setText(res.getString("lblAutExtensionPeriod"));
		spAutExtensionPeriod = new JABSSpinField();
		spAutExtensionPeriod.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblAutExtensionPeriod.setLabelFor(spAutExtensionPeriod);
		cbAutomaticAfter = new JABSCheckBox(res.getString("cbAutomaticAfter"));
		// Ticking the box sets a 12 month extension and unticking sets 0; the spinner listener
		// below keeps the box in step when the number is typed instead.
		cbAutomaticAfter.addActionListener(ev -> spAutExtensionPeriod.setIntValue(cbAutomaticAfter.isSelected() ? 12 : 0));
		// Maximum extension interval set to 999 months
		spAutExtensionPeriod.setMinMaxValues(0, 999);
		spAutExtensionPeriod.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Any value above 0 ticks the box, so 0 is the only value meaning no automatic
				// extension.
				cbAutomaticAfter.setSelected(spAutExtensionPeriod.getIntValue() > 0);
			}
		});
		lblGainReason = new JLabel();
		lblGainReason.setText(res.getString("lblGainReason"));
		// Indices 3, 4 and 5 of fixInfoComBo hold the gain reasons, competitors and lost reasons;
		// the caller must supply a list with at least six entries.
		cmbGainReason = GainLostReasonComboBox.createComboBox((ArrayList) fixInfoComBo.get(3));
		cmbGainReason.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblGainReason.setLabelFor(cmbGainReason);
		lblGainCompetitor = new JLabel();
		lblGainCompetitor.setText(res.getString("lblGainCompetitor"));
		cmbGainCompetitor = CompetitorComboBox.createComboBox((ArrayList) fixInfoComBo.get(4));
		cmbGainCompetitor.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblGainCompetitor.setLabelFor(cmbGainCompetitor);
		lblLostReason = new JLabel();
		lblLostReason.setText(res.getString("lblLostReason"));
		cmbLostReason = GainLostReasonComboBox.createComboBox((ArrayList) fixInfoComBo.get(5));
		cmbLostReason.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblLostReason.setLabelFor(cmbLostReason);
		lblLostCompetitor = new JLabel();
		lblLostCompetitor.setText(res.getString("lblLostCompetitor"));
		cmbLostCompetitor = CompetitorComboBox.createComboBox(false);
		// The lost competitor list reuses the gain competitor data, so cmbGainCompetitor must be
		// created before this line.
		cmbLostCompetitor.setDataArray(cmbGainCompetitor.getDataArray());
		cmbLostCompetitor.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		lblLostCompetitor.setLabelFor(cmbLostCompetitor);
	}
	/** <HR>
	 * Description:Copies the contract data to the fields and sets their enabled state.
	 */
	protected void mapObjectToScreen(Contract contract) {
		try {
			SysUserProfile user = null;
			// Loads the current user's profile to decide whether the start date may be edited in
			// mode 2.
			user = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
					ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
			// If the load or group lookup throws, the handler runs and isCurrentUserSysadm keeps
			// its previous value, false on first use.
			isCurrentUserSysadm = user.getUserGroup().getGroupName().equals("ABSADM") || ProxyAppServer.getInstance().getSysUserProfile().isSysadmin();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Sign date
		dfSignDate.setDate(contract.getSignDate());
		dfStartDate.setDate(contract.getStartDate());
		// Mode 2 enables the start date only for a sysadmin or an allowed user group, mode 3
		// disables it, and every other mode enables it.
		dfStartDate.setEnabled((getMode() == 2) ? (isCurrentUserSysadm || ((JContract) presentationObject).isUserGroupAllowed())
				: (getMode() == 3) ? false : true);
		dfEndDate.setDate(contract.getEndDate());
		spDuration.setIntValue(contract.getDuration());
		// Set after the duration, so the contract value is what remains even when the duration
		// change has run synchronizeListener.
		spTermOfNotice.setIntValue(contract.getTermOfNotice());
		dfTerminationDate.setDate(contract.getTerminationDate());
		// Duration and term of notice are editable outside modes 2 and 3; for mode 2 the block
		// below overrides this from changeContractField.
		spDuration.setEnabled((getMode() == 2) || (getMode() == 3) ? false : true);
		spTermOfNotice.setEnabled((getMode() == 2) || (getMode() == 3) ? false : true);
		spAutExtensionPeriod.setIntValue(contract.getAutExtensionPeriod());
		cbAutomaticAfter.setSelected(spAutExtensionPeriod.getIntValue() > 0);
		cmbGainReason.setSelectedItem(contract.getGainReason());
		cmbGainCompetitor.setSelectedItem(contract.getGainCompetitor());
		cmbLostReason.setSelectedItem(contract.getLostReason());
		cmbLostCompetitor.setSelectedItem(contract.getLostCompetitor());
		// Lost reason and competitor start disabled; the termination date listener or
		// enableTermination turns them on later.
		cmbLostReason.setEnabled(false);
		cmbLostCompetitor.setEnabled(false);
		// Assigned last so the stored renegotiation date replaces any value derived while the
		// other fields were being filled.
		dfRenegotiationDate.setDate(contract.getRenegotiationDate());
		if (getMode() == 2) {
			// For example, with setting 2 the duration is locked but term of notice and
			// termination date can be edited.
			if (changeContractField == 1) {
				spDuration.setEnabled(true);
				spTermOfNotice.setEnabled(true);
				dfTerminationDate.setEnabled(false);
			} else if (changeContractField == 2) {
				spDuration.setEnabled(false);
				spTermOfNotice.setEnabled(true);
				dfTerminationDate.setEnabled(true);
			} else {
				spDuration.setEnabled(false);
				spTermOfNotice.setEnabled(false);
				dfTerminationDate.setEnabled(false);
			}
		}
		// Mode 1 replaces the loaded values with defaults; the dates computed here depend on the
		// start date, so the order of the steps matters.
		if (getMode() == 1) {
			// Sign date defaults to the current date for category 4 or when setting is 0
			if (contract.getCategory() == 4 || ssContractSignAndStartDates == 0)
				dfSignDate.setDate(new Date(System.currentTimeMillis()));
			// The start date copies the sign date, which is either today or the value loaded
			// above.
			dfStartDate.setDate(dfSignDate.getSQLDate());
			spDuration.setIntValue(defaultContractDuration);
			if (!isDefaultSSdefaultContractDuration)
				spDuration.setEnabled(false);
			// Durations under 12 months get no term of notice, others 12; a default of 6 gives 0,
			// a default of 24 gives 12.
			spTermOfNotice.setIntValue(spDuration.getIntValue() < 12 ? 0 : 12);
			// The termination field is reset around today and then set to the ABS max date, the
			// value that isTerminateable and the date listener treat as open.
			dfTerminationDate.reinit(new Date(System.currentTimeMillis()));
			dfTerminationDate.setDate(ABSUtil.getABSMaxDate());
			// Set default endDate = last day of EndMonth
			dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
			spAutExtensionPeriod.setIntValue(DEFAULT_EXTENSION);
			// Inside this block the mode is 1, so the end date is editable when the termination
			// date, just set to the max date, lies after today.
			dfEndDate.setEnabled((getMode() == 1 || getMode() == 2)
					&& ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) > 0);
			// Renegotiation is editable only while the termination date equals the max date, which
			// the lines above have just ensured.
			dfRenegotiationDate.setEnabled((ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0)
					&& (getMode() == 1 || getMode() == 2));
		}
	}
	/**
	 * <HR>
	 * Description:Copies the field values to the contract.
	 * 
	 * @param contract
	 */
	protected void mapScreenToObject(Contract contract) {
		contract.setSignDate(dfSignDate.getSQLDate());
		contract.setStartDate(dfStartDate.getSQLDate());
		contract.setEndDate(dfEndDate.getSQLDate());
		contract.setDuration((short) spDuration.getIntValue());
		// A term of notice below 3 is stored as 0
		contract.setTermOfNotice((short) spTermOfNotice.getIntValue() < 3 ? (short) 0 : (short) spTermOfNotice.getIntValue());
		contract.setTerminationDate(dfTerminationDate.getSQLDate());
		contract.setAutExtensionPeriod((short) spAutExtensionPeriod.getIntValue());
		contract.setGainReason((GainLostReason) cmbGainReason.getSelectedItem());
		contract.setGainCompetitor((Competitor) cmbGainCompetitor.getSelectedItem());
		contract.setLostReason((GainLostReason) cmbLostReason.getSelectedItem());
		contract.setLostCompetitor((Competitor) cmbLostCompetitor.getSelectedItem());
		contract.setRenegotiationDate(dfRenegotiationDate.getSQLDate());
	}
	/**
	 * Resets the date and period fields to their default values.
	 */
	public void refreshFieldValuesToDefault() {
		// Unlike the mode 1 branch in mapObjectToScreen, the sign date is always set to today
		// here, whatever the category or setting.
		dfSignDate.setDate(new Date(System.currentTimeMillis()));
		dfStartDate.setDate(dfSignDate.getSQLDate());
		spDuration.setIntValue(defaultContractDuration);
		// The spinner is only ever disabled here, never re-enabled.
		if (!isDefaultSSdefaultContractDuration)
			spDuration.setEnabled(false);
		spTermOfNotice.setIntValue(spDuration.getIntValue() < 12 ? 0 : 12);
		spAutExtensionPeriod.setIntValue(DEFAULT_EXTENSION);
	}
	/**
	 * Copies the validity data of the master agreement to the fields.
	 */
	public void updateFields(MasterAgreement ma) {
		dfSignDate.setDate(ma.getSignDate());
		dfStartDate.setDate(ma.getStartDate());
		spDuration.setValue(ma.getDuration());
		spTermOfNotice.setValue(ma.getTermOfNotice());
		// The checkbox is set before the spinner, and the spinner's change listener sets it again
		// from the new value.
		cbAutomaticAfter.setSelected(ma.getAutExtensionPeriod() > 0);
		spAutExtensionPeriod.setValue(ma.getAutExtensionPeriod());
	}
	/**
	 * <HR>
	 * Description:Validates all the fields of the tab sheet and returns an error message if
	 * the data is not correct.
	 * 
	 * @return true if all the data of the tab sheet is valid, false otherwise
	 */
	public boolean validateTabFields() {
		// Checks run in a fixed order and stop at the first error, so only one error dialog
		// appears per call.
		if (spTermOfNotice.getIntValue() > spDuration.getIntValue()) {
			JOptionPane.showMessageDialog(this, res.getString("msgTermOfNoticeGTDuration"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (!"".equals(dfStartDate.getText()) && dfStartDate.getDate().getTime() >= dfSignDate.getDate().getTime()) {
			// compareSQLDates below 1 means the termination date is on or before the start date,
			// which is rejected.
			if (ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), dfStartDate.getSQLDate()) < 1) {
				JOptionPane.showMessageDialog(this, res.getString("invalidTerminationDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				if (getMode() == 1) {
					Date startDate = dfStartDate.getSQLDate();
					Date today = new Date(System.currentTimeMillis());
					// Only in mode 1: a start date before today needs the user to confirm, and
					// answering No fails validation.
					if ((ABSUtil.compareSQLDates(startDate, today) < 0)
							&& (JOptionPane.showConfirmDialog(this, res.getString("msgQuestionEndDateLessThanToday"), res.getString("msgConfirm"),
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)) {
						return false;
					}
				}
				// Only a warning: a termination date before the end date does not stop validation.
				if (ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), dfEndDate.getSQLDate()) < 0) {
					JOptionPane.showMessageDialog(this, res.getString("terminationDateBeforeEndDate"), res.getString("msgWarning"),
							JOptionPane.WARNING_MESSAGE);
				}
				// The renegotiation date must lie from the start date to the end date inclusive.
				if (ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), dfStartDate.getSQLDate()) < 0
						|| ABSUtil.compareSQLDates(dfRenegotiationDate.getSQLDate(), dfEndDate.getSQLDate()) > 0) {
					JOptionPane.showMessageDialog(this, res.getString("msgInvalidRenegotiationDate"), res.getString("msgError"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				/* Validation of duration and endDate fields */
				if ("".equals(spDuration.getText())) {
					JOptionPane.showMessageDialog(this, res.getString("fillDuration"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				} else if (((JContract) presentationObject).notAgreedEndDate(dfEndDate, "EndDate")) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			JOptionPane.showMessageDialog(this, res.getString("fillStartDateGreaterThanSignDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	/**
	 * <HR>
	 * Description:Checks if the date is the last of month
	 * 
	 * @param changeToLastDay indicating whether to change the date to the last of the month
	 *            (if exists)
	 * @return boolean indicating whether endDate is the last day of month
	 */
	public boolean checkContractEndDate(boolean changeToLastDay) {
		boolean bCheckedStatus = false;
		Calendar cSelectedDate = Calendar.getInstance();
		Calendar cMonthLastDate = Calendar.getInstance();
		// An empty end date is treated as the ABS max date, so the check also runs on a blank
		// field.
		Date endDate = dfEndDate.getSQLDate() == null ? ABSUtil.getABSMaxDate() : dfEndDate.getSQLDate();
		// The original date is captured before any change, so the result describes the end date as
		// it was on entry.
		cSelectedDate.setTime(endDate);
		cMonthLastDate.setTime(ABSUtil.getLastMonthDate(endDate));
		if (changeToLastDay) {
			dfEndDate.setDate(new java.sql.Date(cMonthLastDate.getTime().getTime()));
		}
		// Compares only the day of month of the original date and of the getLastMonthDate result.
		bCheckedStatus = cSelectedDate.get(Calendar.DAY_OF_MONTH) == cMonthLastDate.get(Calendar.DAY_OF_MONTH);
		return bCheckedStatus;
	}
	/**
	 * <HR>
	 * Description:Reacts to changes of the date fields.
	 * 
	 */
	private class DateChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			/* The end date follows the start date only while the termination date is the open date */
			if (e.getSource() == dfStartDate && e.getPropertyName().equals("selectedItem")) {
				// The end date is recomputed from start plus duration only while the termination
				// date equals the max date; otherwise a start change leaves it alone.
				if (dfTerminationDate.getSQLDate() != null
						&& ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
					dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
				}
			}
			if (e.getSource() == dfSignDate && e.getPropertyName().equals("selectedItem")) {
			}
			if (e.getSource() == dfEndDate && e.getPropertyName().equals("selectedItem")) {
				// A user edit of the end date recomputes the duration; while synchronizeListener
				// itself writes the end date, the barrier makes this call do nothing.
				synchronizeListener(e.getSource());
			}
			if (e.getSource() == dfTerminationDate && e.getPropertyName().equals("selectedItem")) {
				// Lost reason and competitor become editable only when the termination field is
				// enabled and holds a date other than the max date.
				cmbLostReason.setEnabled(dfTerminationDate.isEnabled() && !isTerminateable());
				cmbLostCompetitor.setEnabled(dfTerminationDate.isEnabled() && !isTerminateable());
				dfRenegotiationDate
						.setEnabled((ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0)
								&& (getMode() == 1 || getMode() == 2));
			}
		}
	}
	/**
	 * @return the mode of the parent presentation object
	 */
	public int getMode() {
		return presentationObject.getMode();
	}
	/**
	 * Enables or disables the termination fields.
	 * 
	 * @param enable
	 */
	public void enableTermination(boolean enable) {
		dfTerminationDate.setEnabled(enable);
		cmbLostReason.setEnabled(enable);
		cmbLostCompetitor.setEnabled(enable);
	}
	/**
	 * @return true if the termination date is set to the open date
	 */
	public boolean isTerminateable() {
		// True only for the max date value; an empty field also gives false.
		return dfTerminationDate.getSQLDate() != null && ABSUtil.compareSQLDates(dfTerminationDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0;
	}
	/**
	 * Sets the duration to its minimum value.
	 */
	public void clearSpDuration() {
		// Sets the duration to 1, the minimum set in initialize.
		spDuration.setIntValue(spDuration.getMinValue());
	}
	/**
	 * @return Returns the dfStartDate.
	 */
	public JABSDateField getDfStartDate() {
		return dfStartDate;
	}
	/**
	 * @param dfStartDate The dfStartDate to set.
	 */
	public void setDfStartDate(JABSDateField dfStartDate) {
		// Only the reference is replaced; the listeners and grid position set up in initialize and
		// jbInitTabValidity stay with the old component.
		this.dfStartDate = dfStartDate;
	}
	/**
	 * @return Returns the dfEndDate.
	 */
	public JABSDateField getDfEndDate() {
		return dfEndDate;
	}
	/**
	 * @param dfEndDate The dfEndDate to set.
	 */
	public void setDfEndDate(JABSDateField dfEndDate) {
		this.dfEndDate = dfEndDate;
	}
	/**
	 * @return Returns the dfSignDate.
	 */
	public JABSDateField getDfSignDate() {
		return dfSignDate;
	}
	/**
	 * @param dfSignDate The dfSignDate to set.
	 */
	public void setDfSignDate(JABSDateField dfSignDate) {
		this.dfSignDate = dfSignDate;
	}
	/**
	 * <HR>
	 * Description:Keeps end date and duration in sync and updates the dependent fields.
	 * 
	 * @param source
	 */
	public void synchronizeListener(Object source) {
		// While the barrier is set the call returns without changes, which ends the chain spinner
		// to end date to spinner.
		if (isListenerBarrier()) {
			// do nothing !
		} else {
			if (source.equals(spDuration)) {
				setListenerBarrier(true);
				// The barrier is raised before writing the end date, so the end date listener that
				// this write triggers returns at once.
				dfEndDate.setDate(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(dfStartDate.getSQLDate(), spDuration.getIntValue())));
			} else if (source.equals(dfEndDate)) {
				setListenerBarrier(true);
				// Counts whole months between start and end: starting on the 15th and ending on
				// the 14th five months later gives 4.
				spDuration.setIntValue(
						(int) ChronoUnit.MONTHS.between(dfStartDate.getSQLDate().toLocalDate(), dfEndDate.getSQLDate().toLocalDate()));
			}
			// Runs for every source, also one that is neither spinner nor end date, so term of
			// notice and renegotiation date always follow the current duration and end date.
			spTermOfNotice.setIntValue(spDuration.getIntValue() < 12 ? 0 : 12);
			// With a renegotiation period of 3 the renegotiation date is set three months before
			// the end date.
			dfRenegotiationDate.setDate(ABSUtil.getDatePlusMonths(dfEndDate.getSQLDate(), -ssDefaultRenegotiatePeriod));
			// The barrier is lowered at the end so later user edits synchronize again.
			setListenerBarrier(false);
		}
	}
	/**
	 * @return true while a synchronization is in progress
	 */
	public boolean isListenerBarrier() {
		return listenerBarrier;
	}
	/**
	 * @param listenerBarrier
	 */
	public void setListenerBarrier(boolean listenerBarrier) {
		this.listenerBarrier = listenerBarrier;
	}
}
