/*
 * Panel for a contract component's garment charge settings: repairs, repairs COG, variable
 * services, residual value and loss charges. Construction first reads the variable services module
 * and the loss charge setting, then builds the components, then lays them out, and both the build
 * and layout steps depend on those two flags. The variable services row exists only when the
 * module is present. mapObjectToScreen and mapScreenToObject copy values between a
 * ContractComponentGrmCharges and the screen, skipping that row when it is absent.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.contract.IContractFields;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ContractComponentsProdSettingsGrmChargesPanel extends ABSGridBagPanel {

	private static final long serialVersionUID = 1L;

	private JABSCompliancyLabel lblChargeRepairs;
	private JABSCompliancyAllowChargeCBWrapper chargeRepairs;

	private JABSCompliancyLabel lblChargeRepairsCOG;
	private JABSCompliancyAllowChargeCBWrapper chargeRepairsCOG;

	private JABSCompliancyLabel lblVariableServices;
	private JABSCompliancyAllowChargeCBWrapper variableServices;

	private JABSCompliancyLabel lblChargeResidualValue;
	private JABSCompliancyCheckBox cbChargeResidualValue;

	private JABSCompliancyLabel lblChargeLoss;
	private JABSCompliancyCheckBox cbChargeLoss;

	/**
	 * Set once per panel; when false the variable services components stay null, so every use
	 * below checks it first.
	 */
	private boolean hasVariableServices;
	/**
	 * Default for the loss checkbox, read from the CHARGELOSSCHARGE system setting.
	 */
	private boolean isChargeLossSystemSetting;

	private ABSResourceBundle res;

	private AllowChargeCBWrapperPanel panelChargeRepairsCOG;
	private AllowChargeCBWrapperPanel panelChargeRepairs;
	private AllowChargeCBWrapperPanel panelVariableServices;

	public ContractComponentsProdSettingsGrmChargesPanel() {
		initialize();
		addComponents();
	}

	private void initialize() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}

		// Must run before the init steps, because initVariableServices and initChargeLoss read the
		// flags it sets.
		retrieveSystemSettingsAndModules();

		initChargeRepairs();
		initChargeRepairsCOG();
		initVariableServices();
		initChargeResidualValue();
		initChargeLoss();
	}

	private void retrieveSystemSettingsAndModules() {
		try {
			// The module check is scoped to the plant of the current business unit; any failure
			// while resolving it is reported and treated as no module.
			hasVariableServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");

		} catch (Exception e) {
			hasVariableServices = false;
			ExceptionHandler.handle(e);
		}

		isChargeLossSystemSetting = ProxyAppServer.getInstance().getBooleanSettingValue("CHARGELOSSCHARGE");
	}

	private void initChargeResidualValue() {
		lblChargeResidualValue = new JABSCompliancyLabel();
		lblChargeResidualValue.setName("lblChargeResidualValue");

		cbChargeResidualValue = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbChargeResidualValue.getName());
		cbChargeResidualValue.setText(res.getString("lblChargeResidualValue"));
		cbChargeResidualValue.setPreferredSize(MEDIUM_2_FIELD);
		lblChargeResidualValue.setCompliancyLabelFor(cbChargeResidualValue);
	}

	private void initChargeLoss() {
		lblChargeLoss = new JABSCompliancyLabel();
		lblChargeLoss.setName("lblChargeResidualValue");

		cbChargeLoss = new JABSCompliancyCheckBox(IContractFields.FIELDS.cbChargeLossCharge.getName());
		cbChargeLoss.setText(res.getString("lblChargeLoss"));
		cbChargeLoss.setPreferredSize(MEDIUM_2_FIELD);
		cbChargeLoss.setDefaultValue(isChargeLossSystemSetting);
		lblChargeLoss.setCompliancyLabelFor(cbChargeLoss);
	}

	private void initChargeRepairs() {
		lblChargeRepairs = new JABSCompliancyLabel();
		lblChargeRepairs.setName("lblChargeRepairs");
		lblChargeRepairs.setText(res.getString("lblChargeRepairs"));

		// The wrapper is keyed by the chargeRepairs field name; the layout receives the panel
		// built around it, while the label points at the wrapper itself.
		chargeRepairs = new JABSCompliancyAllowChargeCBWrapper(IContractFields.FIELDS.chargeRepairs.getName());
		panelChargeRepairs = new AllowChargeCBWrapperPanel(chargeRepairs);
		lblChargeRepairs.setCompliancyLabelFor(chargeRepairs);
	}

	private void initChargeRepairsCOG() {
		lblChargeRepairsCOG = new JABSCompliancyLabel();
		lblChargeRepairsCOG.setName("lblChargeRepairsCOG");
		lblChargeRepairsCOG.setText(res.getString("lblChargeRepairsCOG"));

		chargeRepairsCOG = new JABSCompliancyAllowChargeCBWrapper(IContractFields.FIELDS.chargeRepairsCOG.getName());
		panelChargeRepairsCOG = new AllowChargeCBWrapperPanel(chargeRepairsCOG);
		lblChargeRepairsCOG.setCompliancyLabelFor(chargeRepairsCOG);
	}

	private void initVariableServices() {
		// Without the module nothing is built, leaving these fields null.
		if (!hasVariableServices) {
			return;
		}

		lblVariableServices = new JABSCompliancyLabel();
		lblVariableServices.setName("lblVariableServices");
		lblVariableServices.setText(res.getString("lblVariableServices"));

		variableServices = new JABSCompliancyAllowChargeCBWrapper(IContractFields.FIELDS.variableServices.getName());
		panelVariableServices = new AllowChargeCBWrapperPanel(variableServices);
		lblVariableServices.setCompliancyLabelFor(variableServices);
	}

	private void addComponents() {
		// line advances after each row, so the rows are repairs, repairs COG, variable services
		// when present, residual value and loss, giving four or five rows.
		int line = 1;
		addComponent(lblChargeRepairs, line, 1);
		addComponent(panelChargeRepairs, line++, 2, 2, 1);
		addComponent(lblChargeRepairsCOG, line, 1);
		addComponent(panelChargeRepairsCOG, line++, 2, 2, 1);

		if (hasVariableServices) {
			addComponent(lblVariableServices, line, 1);
			addComponent(panelVariableServices, line++, 2, 2, 1);
		}

		// residual value
		JPanel panelResidualValue = new JPanel(new BorderLayout());
		panelResidualValue.add(lblChargeResidualValue, BorderLayout.WEST);
		panelResidualValue.add(cbChargeResidualValue, BorderLayout.CENTER);
		addComponent(panelResidualValue, line++, 1, 2, 1);

		// loss
		JPanel panelLoss = new JPanel(new BorderLayout());
		panelLoss.add(lblChargeLoss, BorderLayout.WEST);
		panelLoss.add(cbChargeLoss, BorderLayout.CENTER);
		addComponent(panelLoss, line++, 1, 2, 1);
	}

	/**
	 * Loads the stored values into the widgets; variable services is left untouched when the
	 * module is absent.
	 */
	public void mapObjectToScreen(ContractComponentGrmCharges ccgc) {
		chargeRepairs.mapValueToComponents(ccgc.getChargeRepairs());
		chargeRepairsCOG.mapValueToComponents(ccgc.getChargeRepairsCOG());

		if (hasVariableServices) {
			variableServices.mapValueToComponents(ccgc.getVariableServices());
		}

		cbChargeResidualValue.setSelected(ccgc.isChargeResidualValue());
		cbChargeLoss.setSelected(ccgc.isChargeLossCharge());
	}

	/**
	 * Reverse of mapObjectToScreen: without the module the object's variable services value is not
	 * written and keeps whatever it held.
	 */
	public void mapScreenToObject(ContractComponentGrmCharges ccgc) {
		ccgc.setChargeRepairs(chargeRepairs.mapComponentsToValue());
		ccgc.setChargeRepairsCOG(chargeRepairsCOG.mapComponentsToValue());

		if (hasVariableServices) {
			ccgc.setVariableServices(variableServices.mapComponentsToValue());
		}

		ccgc.setChargeResidualValue(cbChargeResidualValue.isSelected());
		ccgc.setChargeLossCharge(cbChargeLoss.isSelected());
	}
}
