/*
 * Swing data-entry form that edits one TaxGroup. jbInit calls initialize to build the fields and
 * then lays them out. mapObjectToScreen fills the fields from the current object, and
 * mapScreenToObject writes them back. load, store, create and remove hand the current object to
 * the billing manager through ProxyAppServer. Two system settings, read once in initialize, decide
 * whether the rate, start date, export code and turnover-group fields exist at all. The loaded
 * rate and start date, together with currentDate, are shared by the focus listener and by the
 * old-rate decision made on save.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.forms.customer.CountryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class JTaxGroup extends JPOCodeMLDescription {
	ABSResourceBundle res;

	private JLabel lblCountry;
	private CountryComboBox cmbCountry;

	private JLabel lblStartDateTaxRate;
	private JABSDateField
		dfStartDateTaxRate;
	/**
	 * Start date as loaded. The focus listener can overwrite the date field with today, so the
	 * loaded value is kept here for comparison with currentDate.
	 */
	private Date dfPrevStartDateTaxRate;
	private JLabel lblOld;
	private JLabel lblNew;
	private JLabel lblStartingFrom;
	private JLabel lblTaxRates;
	private JLabel lblPercent;
	private JLabel lblPercent2;
	private JABSRedisplayField txtOld;
	private JABSRealTextField txtNew;
	private JABSCheckBox cbActive;
	/**
	 * Tax rate as loaded. A rate change is detected by comparing this value with txtNew.
	 */
	private double previousTaxRate;

	private JLabel lblExportCode;
	private JABSStringTextField txtExportCode;

	/**
	 * True only when TAXDEFINITION equals "EU". When it is false, the rate, date, export and
	 * turnover fields are never created, so each use of them is guarded by this flag.
	 */
	private boolean isEUTaxDefinition;

	/**
	 * Turnover-group combos are created only when this flag and isEUTaxDefinition are both true.
	 */
	private boolean useTurnoverGroup;
	private JABSFaddingLabel titleTurnoverGroup;
	private JLabel lblTurnoverGroup;
	private TurnoverGroupComboBox cmbTurnoverGroup;
	private JLabel lblTurnoverGroupNotAllocatab;
	private TurnoverGroupComboBox cmbTurnoverGroupNotAllocatab;

	private static Dimension PERCENT_FIELD =
		new java.awt.Dimension(40, 19);
	private FocusListenerNew focusListenerNew;
	// Date the form was initialized, compared against the tax rate start date
	private Date currentDate;
	
	private boolean isForeignTaxGroup = false;
	private TaxGroupForeignCountryTable foreignTaxGroups;
	/**
	 * When set, the code shown comes from this parent and cannot be edited. For a foreign group,
	 * the turnover combos are also refreshed for the parent's ID.
	 */
	private TaxGroup parentTaxGroup = null;
	/**
	 * When set, the country combo is locked to this country.
	 */
	private Country parentCountry = null;
	
	private JTabbedPane tabbedPane;
	
	public JTaxGroup() {
		setCurrentObject(new TaxGroup());
		setDescriptionLength(30);
	}
	
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null)
			return;
		TaxGroup taxgroup = (TaxGroup) po;
		// Captured before the fields are filled, so that later code can tell whether the user
		// changed the rate.
		previousTaxRate = taxgroup.getTaxRate();
		// The parent country is also written into the object, so saving keeps it even though the
		// combo is disabled.
		if (parentCountry != null) {
			cmbCountry.refresh(parentCountry);
			cmbCountry.setSelectedItem(parentCountry);
			cmbCountry.setEnabled(false);
			taxgroup.setCountry(parentCountry);
		}
		else {
			cmbCountry.setSelectedItem(taxgroup.getCountry());
			cmbCountry.setEnabled(getAccessLevel() == 0);
		}
		txtCode.setText(parentTaxGroup != null ? parentTaxGroup.getCode() : taxgroup.getCode());
		// The code is editable only without a parent group, outside mode 2, and at access level 0.
		txtCode.setEnabled(parentTaxGroup != null ? false : (getMode() != 2 && getAccessLevel() == 0));
		txtDescription.setText(taxgroup.getDescription());
		txtDescription.setEnabled(getAccessLevel() == 0);
		cbActive.setSelected(taxgroup.isActive());
		if (isEUTaxDefinition) {
			txtOld.setText( "" + taxgroup.getOldTaxRate());
			txtNew.setValue(previousTaxRate);
			// A missing start date defaults to the current time, as a java.sql.Date.
			Date startDate = taxgroup.getStartDateTaxRate() != null ?
					taxgroup.getStartDateTaxRate() :
					new java.sql.Date(Calendar.getInstance().getTime().getTime());
			dfStartDateTaxRate.setDate(startDate);
			dfPrevStartDateTaxRate = startDate;
			// Reset the focusListener, dfPrevStartDateTaxRate has just been initialized for this Tax Group
			focusListenerNew.init();
			txtExportCode.setText(taxgroup.getExportCode());
			if (useTurnoverGroup) {
				if (isForeignTaxGroup) {
					// Combos are refreshed before anything is selected, so each selection is made
					// against the list for this group, or for its parent if it is foreign.
					refreshTurnoverGroupCombos(parentTaxGroup);
				}
				if (!isForeignTaxGroup) {
					refreshTurnoverGroupCombos(taxgroup);
				}
				cmbTurnoverGroup.setSelectedItem(taxgroup.getTurnoverGroup());
				cmbTurnoverGroupNotAllocatab.setSelectedItem(taxgroup.getNotAllocatableTurnoverGroup());
			}
		}
		// Foreign groups do not get the country table; setForeignTaxGroup also hides it for them.
		if (!isForeignTaxGroup)
			foreignTaxGroups.populateForTaxGroup(taxgroup);
	}

	protected void mapScreenToObject(PersistentObject po) {
		if (po == null)
			return;
		TaxGroup taxgroup = (TaxGroup) po;
		taxgroup.setCountry((Country)cmbCountry.getSelectedItem());
		taxgroup.setCode(txtCode.getText());
		taxgroup.setDescription(txtDescription.getText());
		taxgroup.setActive(cbActive.isSelected());
		if (isEUTaxDefinition) {
			double newTaxRate = txtNew.getValue();
			// if the effective date of the existing tax definition <= current date and the tax rate changes,
			// keep the previous tax rate as the old tax rate
			if (	previousTaxRate != newTaxRate
				&&	ABSUtil.compareSQLDates(dfPrevStartDateTaxRate, currentDate) <= 0
			) {
				if (getMode() == 2) {
					taxgroup.setOldTaxRate(previousTaxRate);
				} else if (getMode() == 1 || getMode() == 4) {
					taxgroup.setOldTaxRate(0);
				}
			} else {
				taxgroup.setOldTaxRate(taxgroup.getOldTaxRate());
			}
			taxgroup.setTaxRate(newTaxRate);
			taxgroup.setStartDateTaxRate(dfStartDateTaxRate.getSQLDate());
			taxgroup.setExportCode(txtExportCode.getText());
		}	
		else {
			taxgroup.setOldTaxRate(0);
			taxgroup.setTaxRate(0);
			taxgroup.setStartDateTaxRate(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
		}
		if (isEUTaxDefinition && useTurnoverGroup) {
			taxgroup.setTurnoverGroup((TurnoverGroup) cmbTurnoverGroup.getSelectedItem());
			taxgroup.setNotAllocatableTurnoverGroup((TurnoverGroup) cmbTurnoverGroupNotAllocatab.getSelectedItem());
		}
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, TaxGroup.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is stored on the current object, so later store and remove
		// calls address the created record.
		po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(getCurrentObject().getID(), TaxGroup.class);
	}

	protected void initialize() {
		super.initialize();
		res = ABSResourceBundle.getBundle("TaxGroup_Res");
		// Fixed when the form is initialized, not at each save. A form left open past midnight
		// therefore compares against the earlier day.
		currentDate = new Date(System.currentTimeMillis());
		txtCode.setNoOfChars(6);
		txtCode.setNotNull(true);
		txtCode.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtDescription.setNoOfChars(30);
		txtDescription.setNotNull(true);
		lblCountry = new JLabel();
		lblCountry.setText(res.getString("Country"));
		SelectionCriteria sc = new SelectionCriteria();
		// The country list is limited by a condition on definetax.
		sc.addCondition("definetax", 1, "N", 9);
		cmbCountry = CountryComboBox.createComboBox(sc);
		cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblCountry.setLabelFor(cmbCountry);
		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("Active"));

		previousTaxRate = 0;
		// Defaults to EU if reading the setting throws. The error is reported and the default is
		// kept.
		isEUTaxDefinition = true;
		try {
			isEUTaxDefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("Error_getting") + "TAXDEFINITION" + res.getString("systemsetting_"));
		}
		// Defaults to false if reading the setting throws.
		useTurnoverGroup = false;
		try {
			useTurnoverGroup = ProxyAppServer.getInstance().getBooleanSettingValue("USETURNOVERGROUP");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, res.getString("Error_getting") + "USETURNOVERGROUP" + res.getString("systemsetting_"));
		}
		if (isEUTaxDefinition) {
			lblOld = new JLabel(res.getString("Old"));
			lblNew = new JLabel(res.getString("New"));
			lblStartingFrom = new JLabel(res.getString("Starting_From"));
			lblTaxRates = new JLabel(res.getString("Tax_Rates"));
			lblPercent = new JLabel("%");
			lblPercent2 = new JLabel("%");
			txtOld = new JABSRedisplayField();
			txtOld.setPreferredSize(PERCENT_FIELD);
			lblTaxRates.setLabelFor(txtOld);
			txtNew = new JABSRealTextField(7, 3);
			txtNew.setPreferredSize(PERCENT_FIELD);
			// Created only in the EU branch, so the listener is null otherwise. mapObjectToScreen
			// calls init only in its EU branch.
			focusListenerNew = new FocusListenerNew();
			txtNew.addFocusListener(focusListenerNew);
			dfStartDateTaxRate = new JABSDateField();
			dfStartDateTaxRate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblExportCode = new JLabel();
			lblExportCode.setText(res.getString("lblExport_Code"));
			txtExportCode = new JABSStringTextField();
			txtExportCode.setNoOfChars(2);
			txtExportCode.setPreferredSize(PERCENT_FIELD);
			txtExportCode.setNotNull(true);
			lblExportCode.setLabelFor(txtExportCode);
			if (useTurnoverGroup) {
				titleTurnoverGroup = new JABSFaddingLabel();
				titleTurnoverGroup.setText(res.getString("titleTurnover_Groups"));
				lblTurnoverGroup = new JLabel();
				lblTurnoverGroup.setText(res.getString("Turnover_Group"));
				cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
				cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
				lblTurnoverGroupNotAllocatab = new JLabel();
				lblTurnoverGroupNotAllocatab.setText(res.getString("lblNot_Allocatable_TG"));
				cmbTurnoverGroupNotAllocatab = TurnoverGroupComboBox.createComboBox();
				cmbTurnoverGroupNotAllocatab.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
				lblTurnoverGroupNotAllocatab.setLabelFor(cmbTurnoverGroupNotAllocatab);
			}
		}
		// Created whatever the settings are, because mapObjectToScreen and setForeignTaxGroup use
		// it. It is added to the layout only under the EU definition.
		foreignTaxGroups = new TaxGroupForeignCountryTable(this);
		foreignTaxGroups.setPreferredSize(new Dimension(220,200));
	}
	
	protected void jbInit() {
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Row counter. Each row increments it, so optional rows that are absent do not leave gaps.
		int i = 1;
		gridBagPanel.addComponent(lblCountry, i, 1);
		gridBagPanel.addFilledComponent(cmbCountry, i, 2, 5, 1, 2);
		i++;
		gridBagPanel.addComponent(lblCode, i, 1);
		gridBagPanel.addComponent(txtCode, i, 2, 2, 1);
		i++;
		gridBagPanel.addComponent(lblDescription, i, 1);
		gridBagPanel.addFilledComponent(txtDescription, i, 2, 5, 1, 2);
		i++;
		gridBagPanel.addComponent(cbActive, i, 2, 4, 1);
		i++;
		if (isEUTaxDefinition) {
			gridBagPanel.addComponent(lblOld, i, 2, 1, 1);
			gridBagPanel.addComponent(lblNew, i, 4, 1, 1);
			gridBagPanel.addComponent(lblStartingFrom, i, 6, 1, 1);
			i++;
			gridBagPanel.addComponent(lblTaxRates, i, 1, 1, 1);
			gridBagPanel.addComponent(txtOld, i, 2, 1, 1);
			gridBagPanel.addComponent(lblPercent, i, 3, 1, 1);
			gridBagPanel.addComponent(txtNew, i, 4, 1, 1);
			gridBagPanel.addComponent(lblPercent2, i, 5, 1, 1);
			gridBagPanel.addComponent(dfStartDateTaxRate, i, 6, 1, 1);
			i++;
			gridBagPanel.addComponent(lblExportCode, i, 1);
			gridBagPanel.addComponent(txtExportCode, i, 2, 1, 1);
			i++;
			if (useTurnoverGroup) {
				gridBagPanel.addFilledComponent(titleTurnoverGroup, i, 1, 6, 1, 2);
				i++;
				gridBagPanel.addComponent(lblTurnoverGroup, i, 1, 1, 1);
				gridBagPanel.addFilledComponent(cmbTurnoverGroup, i, 2, 5, 1, 2);
				i++;
				gridBagPanel.addComponent(lblTurnoverGroupNotAllocatab, i, 1, 1, 1);
				gridBagPanel.addFilledComponent(cmbTurnoverGroupNotAllocatab, i, 2, 5, 1, 2);
				i++;
			}
			// The foreign-country table is placed last, spanning the full width.
			gridBagPanel.addFilledComponent(foreignTaxGroups, i, 1, 6, 2, 1);
		}
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);
	}

	private void refreshTurnoverGroupCombos(TaxGroup taxGroup) {
		if (!isEUTaxDefinition || !useTurnoverGroup)
			return;
		// A null group or an unsaved one (ID 0 or less) refreshes both combos with 0.
		if (taxGroup != null && taxGroup.getID() > 0) {
			cmbTurnoverGroup.refresh(taxGroup.getID());
			cmbTurnoverGroupNotAllocatab.refresh(taxGroup.getID());
		}
		else {
			cmbTurnoverGroup.refresh(0L);
			cmbTurnoverGroupNotAllocatab.refresh(0L);
		}
	}

	/**
	 * Needs initialize to have run, because the table is created there. It also needs the parent
	 * form to be a TaxGroupDialog, which is repacked after the table's visibility changes.
	 */
	public void setForeignTaxGroup(boolean isForeignTaxGroup) {
		this.isForeignTaxGroup = isForeignTaxGroup;
		foreignTaxGroups.setVisible(!isForeignTaxGroup);
		((TaxGroupDialog) getParentDataEntryForm()).pack();
	}

	public void setParentTaxGroup(TaxGroup parentTaxGroup) {
		this.parentTaxGroup = parentTaxGroup;
	}

	public void setParentCountry(Country parentCountry) {
		this.parentCountry = parentCountry;
	}

	/**
	 * Acts once per init, on the first focus loss that finds a changed rate. If the rate is
	 * unchanged, it returns without clearing firstTime, so a later change is still handled.
	 * Example: the loaded rate is 19 and the start date is in the past. Typing 21 and tabbing away
	 * shows 19 as the old rate and sets the date field to today.
	 */
	private class FocusListenerNew extends FocusAdapter {
		private boolean firstTime = true;

		public FocusListenerNew() {
			super();
		}

		public void init() {
			firstTime = true;
		}

		public void focusLost(FocusEvent e) {
			if (firstTime) {
				if (previousTaxRate == txtNew.getValue())
					return;	
				// The old rate is shown only if the loaded start date is not after currentDate,
				// matching the rule applied in mapScreenToObject.
				if (ABSUtil.compareSQLDates(dfPrevStartDateTaxRate, currentDate) <= 0) {
					txtOld.setText( "" + previousTaxRate);
				}
				dfStartDateTaxRate.setDate(new java.sql.Date(System.currentTimeMillis()));
				firstTime = false;
			}
		}
	}

	/**
	 * Rejects a save when both turnover combos hold groups with the same ID, showing a warning.
	 * Otherwise the superclass check decides.
	 */
	protected boolean validateObject() {
		if (	isEUTaxDefinition
			&&	useTurnoverGroup
			&&	cmbTurnoverGroup.getSelectedItem() != null
			&&	cmbTurnoverGroupNotAllocatab.getSelectedItem() != null	
			&&	((TurnoverGroup)cmbTurnoverGroup.getSelectedItem()).getID() == ((TurnoverGroup)cmbTurnoverGroupNotAllocatab.getSelectedItem()).getID()
		) {
			JOptionPane.showMessageDialog(this, res.getString("msgCheckturnovergroup"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return super.validateObject();
	}
}
