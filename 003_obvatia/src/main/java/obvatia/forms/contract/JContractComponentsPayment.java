/*
 * Provides the Swing tab for editing a ContractComponentPayment: a payment-terms combo, a
 * finance-charge checkbox with a days spin field, and a put-on radio group. jbInit reads the
 * aging-method and finance-charge-days server settings before initialize, because the spin range,
 * step and unit label depend on them. mapObjectToScreen loads values and, outside mode 3, sets
 * enabled states through enableDisableFields. mapScreenToObject writes the values back, and with
 * aging method 3 the days come from the server setting instead of the spin field. store and create
 * pass the current object to the contract manager.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractComponentPayment;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.customer.PaymentTerms;
import obvatia.forms.customer.JCustomerInner;
import obvatia.forms.customer.PaymentTermsComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSCompliancyRBBtnGroup;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSCompliancySpinField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JContractComponentsPayment extends JAbsPresentationObjectForCompliency<ContractComponentPayment> {

	private ABSResourceBundle res;

	// Payment Settings
	private JABSFaddingLabel flPaymentSettings;
	private JABSCompliancyLabel lblPaymentTerms;
	private PaymentTermsComboBox cmbPaymentTerms;
	private JABSCompliancyLabel lblFinancialCharge;
	private JABSCheckBox cbFinancialCharge;
	private JABSCompliancySpinField sfFinancialChargeDays;
	private JLabel lblFinancialChargeDays;
	private JABSCompliancyLabel lblPutOn;
	private ABSCompliancyRBBtnGroup rbPutOn;

	/**
	 * An aging method of 1 gives a 0–999 days field stepping by 15; 3 hides the field and uses the
	 * server days; any other value gives a 0–99 field stepping by 1 with a month caption.
	 */
	private int settingAragingMethod;
	/**
	 * True when FINANCECHARGEDAYS is not used as a default; with aging method 3 this disables the
	 * finance-charge checkbox.
	 */
	private boolean fixedSettingFinanceChargeDays;
	/**
	 * Read only by mapScreenToObject for aging method 3, where a 0 is stored as 1.
	 */
	private int settingFinanceChargeDays;

	/**
	 * Default constructor
	 */
	public JContractComponentsPayment() {
		super();
		this.setCurrentObject(new ContractComponentPayment());
	}

	/**
	 * Constructor with parent data entry form
	 * 
	 * @param dataEntryForm the data entry form which contains this JContractComponentsPayment
	 */
	public JContractComponentsPayment(final DataEntryFormIC dataEntryForm) {
		super(dataEntryForm);
		this.setCurrentObject(new ContractComponentPayment());
	}

	public void initSistemSettings_Modules() {
		// These lookups are not wrapped in try/catch, so an exception from them passes out of
		// jbInit.
		settingAragingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
		fixedSettingFinanceChargeDays = (!ProxyAppServer.getInstance()
				.isSettingUsedAsDefault("FINANCECHARGEDAYS"));
		settingFinanceChargeDays = ProxyAppServer.getInstance().getIntegerSettingValue("FINANCECHARGEDAYS");
	}
	/**
	 * Layout all components
	 */
	@Override
	protected void jbInit() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		// The settings must be loaded before initialize, which reads them to size and label the
		// spin field.
		initSistemSettings_Modules();
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		int line = 1;
		// ********************************** Payment Settings panel
		// ***********************************
		gridBagPanel.addFilledComponent(flPaymentSettings, line++, 1,
				4, 1, 2);
		gridBagPanel.addComponent(lblPaymentTerms, line, 1);
		gridBagPanel.addComponent(cmbPaymentTerms, line++, 2);
		gridBagPanel.addComponent(lblFinancialCharge, line, 1);

		// The flow panel keeps the checkbox, spin field and unit label together in one grid cell.
		JPanel panelFinancialCharge = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelFinancialCharge.add(cbFinancialCharge);
		panelFinancialCharge.add(sfFinancialChargeDays);
		panelFinancialCharge.add(lblFinancialChargeDays);

		gridBagPanel.addComponent(panelFinancialCharge, line++, 2);
		gridBagPanel.addComponent(lblPutOn, line, 1);
		// The two put-on buttons go on separate rows in column 2, and line moves down after each.
		gridBagPanel.addComponent(rbPutOn.getRBButton(1), line++,
				2);
		gridBagPanel.addComponent(rbPutOn.getRBButton(2), line++,
				2);

		setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.NORTH);
	}

	private void initialize() {
		// Payment Settings
		flPaymentSettings = new JABSFaddingLabel();
		flPaymentSettings.setText(res.getString("flPaymentSettings"));
		flPaymentSettings.setName("flPaymentSettings");

		lblPaymentTerms = new JABSCompliancyLabel();
		lblPaymentTerms.setName("lblPaymentTerms");
		lblPaymentTerms.setText(res.getString("lblPaymentTerms"));
		cmbPaymentTerms = PaymentTermsComboBox.createComboBox();
		cmbPaymentTerms.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbPaymentTerms.setNotNull(false);
		cmbPaymentTerms.setName(IContractFields.FIELDS.cmbPaymentTerms.getName());
		lblPaymentTerms.setCompliancyLabelFor(cmbPaymentTerms);

		lblFinancialCharge = new JABSCompliancyLabel();
		lblFinancialCharge.setName("lblFinancialCharge");
		cbFinancialCharge = new JABSCheckBox();
		cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text"));
		cbFinancialCharge.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Runs only on user action events, so ticking an enabled box enables days, except with
		// aging method 3, which disables and zeroes them; unticking disables the days and zeroes
		// them.
		cbFinancialCharge.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (cbFinancialCharge.isSelected() && cbFinancialCharge.isEnabled()) {
					// aging method 3 does not use the days field
					if (settingAragingMethod == 3) {
						sfFinancialChargeDays.setEnabled(false);
						sfFinancialChargeDays.setValue(0);
					} else {
						sfFinancialChargeDays.setEnabled(true);
					}
				} else {
					sfFinancialChargeDays.setEnabled(false);
					sfFinancialChargeDays.setIntValue(0);
				}
			}
		});

		sfFinancialChargeDays = new JABSCompliancySpinField(IContractFields.FIELDS.sfFinancialChargeDays.getName());
		// E.g. aging method 1 allows 0–999 in steps of 15, while aging method 2 allows 0–99 in
		// steps of 1.
		sfFinancialChargeDays.setMinMaxValues(0, (settingAragingMethod == 1)
				? 999
				: 99);
		sfFinancialChargeDays.setSpinStep(settingAragingMethod == 1
				? 15
				: 1);

		lblFinancialChargeDays = new JLabel();
		// Methods 1 and 3 use the days caption; every other method uses the month caption.
		lblFinancialChargeDays
				.setText((settingAragingMethod == 1) ||
						(settingAragingMethod == 3)
						? res.getString("lblFinancialChargeDays_Text")
						: res.getString("lblFinancialChargeMonth_Text"));
		lblFinancialChargeDays.setLabelFor(sfFinancialChargeDays);
		// The compliancy label is tied to the spin field, not the checkbox.
		lblFinancialCharge.setCompliancyLabelFor(sfFinancialChargeDays);
		lblPutOn = new JABSCompliancyLabel();
		lblPutOn.setName("lblPutOn");
		lblPutOn.setText(res.getString("lblPutOn_Text"));
		rbPutOn = new JCustomerInner.PutOnRBBtnGroup().createABSRBBtnGroup(IContractFields.FIELDS.rbPutOn.getName());
		lblPutOn.setCompliancyLabelFor(rbPutOn);
	}

	/**
	 * Map Bus. Object ContractComponentPayment to screen
	 * 
	 * @param ccp The object to be mapped
	 */
	@Override
	protected void mapObjectToScreen(final ContractComponentPayment ccp) {
		// A null object leaves the screen unchanged.
		if (ccp == null) {
			return;
		}
		cmbPaymentTerms.setSelectedItem(ccp.getPaymentTerms());
		// The box is ticked whenever days > 0, e.g. 30 ticks it and shows 30, while 0 leaves it
		// unticked.
		cbFinancialCharge.setSelected(ccp.getFinanceChargeDays() > 0);
		sfFinancialChargeDays.setIntValue(ccp.getFinanceChargeDays());
		rbPutOn.setSelectedValue(ccp.getPutFinanceChargeOn());
		// Mode 3 skips enableDisableFields, so the enabled states stay as they were.
		if (getMode() != 3) {
			enableDisableFields();
		}
	}

	/**
	 * Map contents from screen to Bus. Object ContractComponentPayment
	 * 
	 * @param ccp The object where the screen values will be mapped
	 */
	@Override
	protected void mapScreenToObject(final ContractComponentPayment ccp) {
		if (ccp == null) {
			return;
		}
		ccp.setPaymentTerms((PaymentTerms) cmbPaymentTerms.getSelectedItem());
		// With aging method 3 and a setting of 0, the value 1 is stored, so a ticked box still
		// saves a positive value and reloads as ticked.
		if (!cbFinancialCharge.isSelected()) {
			ccp.setFinanceChargeDays(0);
		} else if (settingAragingMethod == 3) {
			ccp.setFinanceChargeDays(((settingFinanceChargeDays == 0)
							? 1
							: settingFinanceChargeDays));
		} else {
			ccp.setFinanceChargeDays(sfFinancialChargeDays.getIntValue());
		}
		ccp.setPutFinanceChargeOn(rbPutOn.getSelectedValue());
	}

	private void enableDisableFields() {
		// For aging method 3 the checkbox is enabled only when the days setting is not fixed; it
		// gets the alternate caption, and the days field and its label are hidden.
		if (settingAragingMethod == 3) {
			cbFinancialCharge.setEnabled(!fixedSettingFinanceChargeDays);
			cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text2"));
			sfFinancialChargeDays.setVisible(false);
			lblFinancialChargeDays.setVisible(false);
		} else {
			cbFinancialCharge.setEnabled(true);
			cbFinancialCharge.setText(res.getString("cbFinancialCharge_Text"));
			sfFinancialChargeDays.setVisible(true);
			lblFinancialChargeDays.setVisible(true);
		}

		// Financial Charge days
		if (cbFinancialCharge.isSelected()) {
			if (settingAragingMethod == 3) {
				sfFinancialChargeDays.setEnabled(false);
			} else {
				sfFinancialChargeDays.setEnabled(true);
			}
		} else {
			sfFinancialChargeDays.setEnabled(false);
		}
		// Put on
		rbPutOn.setEnabled(true);
	}

	@Override
	public void store() throws Exception {
		// Sends the whole current object to the contract manager; exceptions go to the caller.
		ProxyAppServer.getInstance().getContractMgr().storeContractComponents(getCurrentObject());
	}

	@Override
	public void create() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().createContractComponents(getCurrentObject());
	}
}
