/*
 * Swing form that shows one contract compliancy record and edits only its compliancy rule. jbInit
 * calls initialize to build the components and then lays them out in a grid above a customers
 * table. mapObjectToScreen fills the screen from a ContractCompliancy and sets the enforce buttons
 * according to the rule and the user's rights. mapScreenToObject writes back only the selected
 * rule. setLabelForList adds read-only copies of the attribute's value components and passes each
 * value to the table. The two methods share state: contract, cached by mapObjectToScreen, is used
 * by setLabelForList, and emptyAttributeValue, set by setLabelForList, only affects
 * mapObjectToScreen if setLabelForList ran first.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.garment.IPOPrice;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.JABSCompliancyGrmChargesBudgetProtectionField;
import obvatia.forms.garment.JABSCompliancyPlpcBudgetProtectionField;
import obvatia.forms.garment.JABSCompliancyPriceField;
import obvatia.forms.garment.JABSPriceTable;
import obvatia.forms.garment.PricePrepChargeTable;
import obvatia.models.customer.CompliancyRuleCustomersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSCompliancyRBBtnGroup;
import obvatia.swing.ABSCompliancyRBBtnGroupModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSGridBagPanelCompliancy;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.ICompliancyField;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSCompliancyCheckBox;
import obvatia.swing.JABSCompliancyComboBox;
import obvatia.swing.JABSCompliancyComment;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.JABSTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JContractCompliancyRule extends JABSPresentationObject {

	/**
	 * Static bundle shared by every instance; initialize assigns it, and the radio group model
	 * loads it itself if it is still null.
	 */
	private static ABSResourceBundle res;
	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	private JABSRedisplayField txtFactoryName;
	private JLabel lblSection;
	private JABSRedisplayField txtContractAttribute;
	private JLabel lblCompliancyRule;
	/**
	 * Option values are 999, 0, 1 and 2, as defined by CompliancyRuleRadioBtnGroup; the selected
	 * value is what mapScreenToObject stores as the compliancy rule.
	 */
	protected ABSRBBtnGroup rbCompliancyRule;
	private JLabel lblCompliancy;
	private JLabel lblCompliancyStatus;
	/**
	 * Filled by setLabelForList with disabled or read-only copies of the attribute's value
	 * components, one grid row each, and two rows for a comment.
	 */
	private ABSGridBagPanel gridBagPanelContractAttributeValues;

	private CompliancyRuleCustomersTable customersTable;
	/**
	 * Set by the price, comment and plain-value branches of setLabelForList; the other branches
	 * leave the previous value, which starts as false. mapObjectToScreen reads it together with
	 * the attribute's noValueRule.
	 */
	private boolean emptyAttributeValue;

	/**
	 * Codes for setCompliancyStatus. Only UNKNOWN, COMPLIANT and NOT_COMPLIANT change the label's
	 * colours and text, and NOT_IN_CONTRACT hides it.
	 */
	public static final int COMPLIANCY_STATUS_UNKNOWN = 0;
	public static final int COMPLIANCY_STATUS_COMPLIANT = 1;
	public static final int COMPLIANCY_STATUS_NOT_COMPLIANT = 2;
	public static final int COMPLIANCY_STATUS_NOT_IN_CONTRACT = 3;
	public static final int COMPLIANCY_STATUS_OVERRULED = 4;

	public static final int COMPLIANCY_STATUS_CONTRACT_SUGGESTED = 5;

	/**
	 * Supplies the customer list in mapObjectToScreen and is handed to the table model through
	 * getCompliancyDelegate. The no-argument constructor leaves it null, so mapObjectToScreen
	 * needs an instance built with a delegate.
	 */
	private CompliancyDelegate delegate;

	/**
	 * Cached by mapObjectToScreen; setLabelForList only sets contract data on contract-attribute
	 * fields when this is not null.
	 */
	private Contract contract;

	/**
	 * Never assigned in this class; its value comes from whatever processes the
	 * LicenseModuleAvailable annotation, and it is only read when building the garment charges
	 * budget protection field.
	 */
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMERCHANDISEBUYOUTCHARGE;

	/**
	 * Uses mode 2, access level 0 and no delegate.
	 */
	public JContractCompliancyRule() {
		this(2, 0, null);
	}

	public JContractCompliancyRule(int mode, int accessLevel, CompliancyDelegate delegate) {
		super(mode, accessLevel);

		this.delegate = delegate;
	}

	/**
	 * Loads the attribute for unsaved records and fills the fields. It then shows the matching
	 * section label and populates the table with only the customers that have a value for this
	 * attribute. Finally it sets the enforce button captions and enabled state and clears the
	 * changed flag.
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		if (po == null) {
			return;
		}

		final ContractCompliancy cc = (ContractCompliancy) po;

		// not yet stored: reload the contract attribute by its internal name
		if (cc.getID() < 0) {
			// Only the first match is used; an empty result or a server error leaves the unsaved
			// attribute as it was.
			final SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("internalName", 7, cc.getContractAttribute().getInternalName(), 9);
			try {
				final List<ContractAttribute> caList = ProxyAppServer.getInstance().getApplicationAccessMgr()
						.genericGetAll(sc, ContractAttribute.class);
				if (caList.size() > 0) {
					cc.setContractAttribute(caList.get(0));
				}
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
		}
		// Kept for setLabelForList, which needs the contract ID for contract-attribute fields.
		contract = cc.getContract();

		txtContract.setText(cc.getContract().getCode(), cc.getContract().getDescription());
		rbCompliancyRule.setSelectedValue(cc.getCompliancyRule());
		// The status label and caption are hidden for rule 999, the option labelled as not in
		// contract, and shown for rules 0, 1 and 2.
		lblCompliancyStatus.setVisible(cc.getCompliancyRule() != 999);
		lblCompliancy.setVisible(cc.getCompliancyRule() != 999);
		// Sequence number 0 or the plpc budget protection field shows the generic section label;
		// any other attribute shows its field label. For example, sequence 5 with another name
		// shows txtFactoryName and hides lblSection, because the two visibility calls below use
		// opposite conditions.
		if (cc.getContractAttribute().getSequenceNumber() != 0 && !cc.getContractAttribute().getInternalName()
				.equals(IContractFields.FIELDS.plpcBudgetProtectionField.getName())) {
			txtFactoryName.setText(IContractFields.getFieldLabel(cc.getContractAttribute().getInternalName()));
		} else {
			lblSection.setText(res.getString("lblSection"));
		}

		lblSection.setVisible(cc.getContractAttribute().getSequenceNumber() == 0 || cc.getContractAttribute()
				.getInternalName().equals(IContractFields.FIELDS.plpcBudgetProtectionField.getName()));
		txtFactoryName.setVisible(cc.getContractAttribute().getSequenceNumber() != 0 && !cc.getContractAttribute()
				.getInternalName().equals(IContractFields.FIELDS.plpcBudgetProtectionField.getName()));

		customersTable.setAccessLevel(this.getAccessLevel());
		customersTable.setMode(this.getMode());
		// Customers without a value for the current attribute's internal name are left out of the
		// table.
		customersTable.populate(delegate.getAllCustomers().stream()
				.filter(c -> c.existsValueForAttribute(cc.getContractAttribute().getInternalName()))
				.collect(Collectors.toList()));
		customersTable.setContract(cc.getContract());
		customersTable.setCurrentFieldName(cc.getContractAttribute().getInternalName());
		// For rule 1 the enforce buttons are disabled unless the current system user is in the
		// contract's maintenance group. If the server check fails, disable stays false and the
		// buttons are left as they were.
		if (cc.getCompliancyRule() == 1) {
			boolean disable = false;
			try {
				disable = !ProxyAppServer.getInstance().getContractMgr()
						.isSystemUserInMaintenanceGroup(cc.getContract().getID(),
								ProxyAppServer.getInstance().getCurrentSysUserID());
			} catch (ServerArchipelException e) {
				ExceptionHandler.handle(e);
			}
			if (disable) {
				customersTable.setDisabledEnforceButtons();
			}

		}

		// The same caption choice as actionSelectCompliancyRule: rule 2 gets the enforce captions
		// and every other rule the update captions. Here setABSText runs whatever the toolbar text
		// setting is.
		if (cc.getCompliancyRule() == 2) {
			customersTable.btnEnforceAll.setText(res.getString("btnEnforceAll"));
			customersTable.btnEnforceSelected.setText(res.getString("btnEnforceSelected"));
			customersTable.updateUI();
		} else {
			customersTable.btnEnforceAll.setText(res.getString("btnUpdateAll"));
			customersTable.btnEnforceSelected.setText(res.getString("btnUpdateSelected"));
		}

		customersTable.btnEnforceAll.setABSText();
		customersTable.btnEnforceSelected.setABSText();

		// Editable only at access level 0 outside mode 3. The option with value 1 also needs the
		// contract to have a user group.
		boolean enabled = getAccessLevel() == 0 && getMode() != 3;

		rbCompliancyRule.setEnabled(enabled);
		rbCompliancyRule.getRBButton(1)
				.setEnabled(enabled && cc.getContract().getUserGroup() != null);

		// This only has an effect if setLabelForList already set emptyAttributeValue. An empty
		// value with noValueRule 0 disables the enforce buttons even where the permission check
		// allowed them.
		if (emptyAttributeValue
				&& cc.getContractAttribute().getNoValueRule() == 0) {
			customersTable.setDisabledEnforceButtons();
		}

		// Done last, so the field updates above do not leave the form marked as changed.
		setSomethingChanged(false);
	}

	/**
	 * Only the rule is written back; everything else on the screen is display only.
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		if (po == null) {
			return;
		}

		final ContractCompliancy cc = (ContractCompliancy) po;
		cc.setCompliancyRule(rbCompliancyRule.getSelectedValue());
	}

	/**
	 * Called first in jbInit. It loads the bundle before creating the radio group model, so the
	 * model's own null check finds it already set.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");

		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblContract.setLabelFor(txtContract);

		txtFactoryName = new JABSRedisplayField();
		txtFactoryName.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSection = new JLabel();
		lblSection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		txtContractAttribute = new JABSRedisplayField();

		txtContractAttribute.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblCompliancyRule = new JLabel();
		lblCompliancyRule.setText(res.getString("lblCompliancyRule"));
		rbCompliancyRule = new CompliancyRuleRadioBtnGroup().createABSRBBtnGroup();
		// Switching the rule only relabels the enforce buttons; the record changes in
		// mapScreenToObject.
		rbCompliancyRule.addActionListener(ev -> actionSelectCompliancyRule());

		lblCompliancyRule.setLabelFor(rbCompliancyRule);

		lblCompliancy = new JLabel();
		lblCompliancy.setText(res.getString("lblCompliancy"));

		lblCompliancyStatus = new JLabel();
		lblCompliancyStatus.setOpaque(true);
		lblCompliancyStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCompliancyStatus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

		gridBagPanelContractAttributeValues = new ABSGridBagPanel();
		// The table's model calls back into this panel for its field name, radio button text and
		// delegate, so a subclass that overrides getInternalName or getRadioButtonText changes
		// what the model sees.
		customersTable = new CompliancyRuleCustomersTable(this) {

			@Override
			protected IABSTableModel initTableModel() {
				return new CompliancyRuleCustomersTableModel() {

					@Override
					public String getFieldName() {
						return JContractCompliancyRule.this.getInternalName();
					}

					@Override
					public String getRadioButton(int value) {
						return JContractCompliancyRule.this.getRadioButtonText(value);
					}

					@Override
					public CompliancyDelegate getDelegate() {
						return JContractCompliancyRule.this.getCompliancyDelegate();
					}
				};
			}

		};
	}

	/**
	 * Runs on a user selection with the same caption rule as mapObjectToScreen: value 2 gives the
	 * enforce captions, any other value the update captions. The toolbar text is refreshed only
	 * when the settings show toolbar text.
	 */
	private void actionSelectCompliancyRule() {

		if (rbCompliancyRule.getSelectedValue() == 2) {
			customersTable.btnEnforceAll.setText(res.getString("btnEnforceAll"));
			customersTable.btnEnforceSelected.setText(res.getString("btnEnforceSelected"));
		} else {
			customersTable.btnEnforceAll.setText(res.getString("btnUpdateAll"));
			customersTable.btnEnforceSelected.setText(res.getString("btnUpdateSelected"));
		}
		customersTable.updateUI();
		if(ABSSettings.isShowToolbarText()) {
			customersTable.btnEnforceAll.setABSText();
			customersTable.btnEnforceSelected.setABSText();			
		}

	}

	/**
	 * Returns an empty string here; the table model uses the value as its field name, and
	 * subclasses can override it.
	 */
	public String getInternalName() {
		return "";

	}

	/**
	 * Returns null here; the table model's getRadioButton forwards to this method.
	 */
	public String getRadioButtonText(int value) {
		return null;

	}

	public CompliancyDelegate getCompliancyDelegate() {
		return delegate;

	}

	/**
	 * Grid rows are advanced by index++ on the last component of each row. Row 1 holds the
	 * contract, row 2 the attribute caption and values, and rows 3 to 6 the rule options with gray
	 * icons (999 not in contract, 2 compliant, 1 overrulable, 0 suggested). Row 7 holds the
	 * status.
	 */
	@Override
	protected void jbInit() {
		initialize();

		final ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int index = 1;

		gridBagPanel.addComponent(lblContract, index, 1);
		gridBagPanel.addFilledComponent(txtContract, index++, 2, 3, 1, 2);

		// Both components share one cell; mapObjectToScreen keeps exactly one of them visible.
		gridBagPanel.addAnchoredComponent(txtFactoryName, index, 1, 11);
		gridBagPanel.addAnchoredComponent(lblSection, index, 1, 11);
		gridBagPanel.addFilledComponent(gridBagPanelContractAttributeValues, index++, 2, 2, 1, 2);

		gridBagPanel.addComponent(lblCompliancyRule, index, 1);
		gridBagPanel.addComponent(
				new JLabel(
						CompliancyDelegate.getGrayIcon(CompliancyDelegate.COMPLIANCY.NOT_IN_CONTRACT)),
				index, 2);
		// The buttons are placed one by one by option value, so their order here, not the model's
		// array order, sets the order on screen.
		gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(999),
				index++, 3, 2, 1, 2);
		gridBagPanel.addComponent(
				new JLabel(
						CompliancyDelegate.getGrayIcon(CompliancyDelegate.COMPLIANCY.COMPLIANT)),
				index, 2);
		gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(2),
				index++, 3, 2, 1, 2);

		gridBagPanel.addComponent(
				new JLabel(CompliancyDelegate.getGrayIcon(
						CompliancyDelegate.COMPLIANCY.OVERRULABLE)),
				index, 2);
		gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(1),
				index++, 3, 2, 1, 2);

		gridBagPanel.addComponent(
				new JLabel(CompliancyDelegate.getGrayIcon(
						CompliancyDelegate.COMPLIANCY.SUGGESTED)),
				index, 2);
		gridBagPanel.addFilledComponent(rbCompliancyRule.getRBButton(0),
				index++, 3, 2, 1, 2);

		gridBagPanel.addComponent(lblCompliancy, index, 1);
		gridBagPanel.addComponent(lblCompliancyStatus, index++, 2, 2, 1);

		// The grid keeps its preferred height at the top, and the customers table takes the
		// remaining space.
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.NORTH);
		this.add(customersTable, BorderLayout.CENTER);
	}

	/**
	 * Checks each field's type in order, so a field that matches several types takes the first
	 * matching branch. Each branch adds a copy that cannot be edited, starting at row 1, and
	 * passes the field's value to the customers table through setFieldValue.
	 */
	public void setLabelForList(List<ICompliancyField> labelForList) {

		int index = 1;
		for (final ICompliancyField comp : labelForList) {
			if (comp instanceof JABSCheckBox) {
				final JABSCheckBox c = new JABSCheckBox();
				c.setEnabled(false);
				c.setText(((JABSCompliancyCheckBox) comp).getText());
				c.setSelected(((JABSCompliancyCheckBox) comp).isSelected());
				gridBagPanelContractAttributeValues.addFilledComponent(c, index++, 1, 2, 1, 2);
				customersTable.setFieldValue(((JABSCompliancyCheckBox) comp).isSelected());
			} else if (comp instanceof JABSAllowChargeCBWrapper) {
				// The value is moved through mapComponentsToValue into a new wrapper, which is
				// then disabled so it only shows the value.
				final JABSAllowChargeCBWrapper c = new JABSAllowChargeCBWrapper();
				final AllowChargeCBWrapperPanel p = new AllowChargeCBWrapperPanel(c);
				c.mapValueToComponents(((JABSCompliancyAllowChargeCBWrapper) comp).mapComponentsToValue());
				c.setEnabled(false);
				gridBagPanelContractAttributeValues.addFilledComponent(p, index++, 1, 2, 1, 2);
				customersTable.setFieldValue(((JABSCompliancyAllowChargeCBWrapper) comp).mapComponentsToValue());
			} else if (comp instanceof JABSCompliancyPriceField) {
				// This price field copy opens its price table in a separate frame and takes this
				// form's contract as its parent. It only loads stored prices once that contract
				// has an ID.
				final JABSCompliancyPriceField field = new JABSCompliancyPriceField(
						((JABSCompliancyPriceField) comp).getParentDataEntryForm(),
						((JABSCompliancyPriceField) comp).getName()) {
					@Override
					public JABSPriceTable createDialog() {
						myFrame = createDummyFrame();
						// TOOLKIT_EXCLUDE keeps the frame usable while other modal dialogs are
						// open.
						myFrame.setModalExclusionType(java.awt.Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
						dialog = new PricePrepChargeTable(parentDataEntryForm, this);
						final JPanel panel = new JPanel(new BorderLayout());
						panel.add(dialog, BorderLayout.CENTER);
						myFrame.getContentPane().add(panel);
						panel.setPreferredSize(new Dimension(620, 180));
						myFrame.pack();
						centerDialog(myFrame);
						myFrame.setVisible(true);
						dialog.setVisible(true);
						// When the search button loses focus, focus goes back to the open price
						// table.
						btnStartSearch.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								if (dialog != null) {
									dialog.requestFocus();
								}
							}
						});
						return dialog;
					}

					@Override
					public void refresh(IPOPrice currentPrice, ArrayList prices) {
						setPersistentObject(currentPrice);
						setAllPrices(getAllDefinedPrices());
					}

					@Override
					protected ArrayList<?> getAllDefinedPrices() {
						// Returns null for an unsaved contract; for example, a contract ID of -1
						// or 0 gives null instead of the stored prices.
						if (parentDataEntryForm != null && getParentPO() != null && getParentPO().getID() >= 1) {
							return super.getAllDefinedPrices();
						}
						return null;
					};

					@Override
					public PersistentObject getParentPO() {
						// Before returning the contract, this sets access level 1 on any open
						// dialog.
						if (JContractCompliancyRule.this.getObject() != null) {
							if (getDialog() != null) {
								getDialog().setAccessLevel(1);
							}
							return ((ContractCompliancy) JContractCompliancyRule.this.getObject()).getContract();
						}
						return null;
					}

				};
				field.setOptimizePriceField(false);
				field.setPriceType(((JABSCompliancyPriceField) comp).getPriceType());
				field.setAllPrices(((JABSCompliancyPriceField) comp).getAllPrices());
				field.setFractionDigits(((JABSCompliancyPriceField) comp).getFractionDigits());
				field.refresh();
				// Empty when there is no current price or it has no start date.
				emptyAttributeValue = field.getActualPrice() == null || field.getActualPrice().getStartDate() == null;
				final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p.add(field, 0);
				// The price, charges, contract-attribute and label-only branches all set this
				// background on the value panel.
				gridBagPanelContractAttributeValues.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				gridBagPanelContractAttributeValues.addFilledComponent(p, index++, 1, 2, 1, 2,
						new Insets(0, 0, 0, 0));
				customersTable.setFieldValue(((JABSCompliancyPriceField) comp).getValue());
				customersTable
						.setContractHistory((((JABSCompliancyPriceField) comp).getContractCompliancyPrices()));
			} else if (comp instanceof JABSCompliancyComment) {
				final JABSTextArea txtComment = new JABSTextArea();
				txtComment.setText(((JABSCompliancyComment) comp).getText());
				txtComment.setEditable(false);
				txtComment.setRows(3);
				final JABSDateField dfStartDate = new JABSDateField();
				dfStartDate.setDate(((JABSCompliancyComment) comp).getDfStartDate().getSQLDate());
				dfStartDate.setEnabled(false);
				final JABSDateField dfEndDate = new JABSDateField();
				dfEndDate.setDate(((JABSCompliancyComment) comp).getDfEndDate().getSQLDate());
				dfEndDate.setEnabled(false);
				// Empty when either the start or the end date is missing.
				emptyAttributeValue = dfStartDate.getSQLDate() == null || dfEndDate.getSQLDate() == null;

				// Both dates share one row and the comment takes the next, so this branch uses two
				// rows.
				gridBagPanelContractAttributeValues.addComponent(dfStartDate, index, 1);
				gridBagPanelContractAttributeValues.addComponent(dfEndDate, index++, 2);
				gridBagPanelContractAttributeValues.addFilledComponent(txtComment, index++, 1, 2, 1,
						2);
				customersTable.setFieldValue(((JABSCompliancyComment) comp).getComment());
			} else if (comp instanceof JABSCompliancyGrmChargesBudgetProtectionField) {
				// After the charges dialog opens, its budget protection checkbox and fields are
				// disabled, so the copy can only be viewed.
				final JABSCompliancyGrmChargesBudgetProtectionField field = new JABSCompliancyGrmChargesBudgetProtectionField(
						((JABSCompliancyGrmChargesBudgetProtectionField) comp).getParentDataEntryForm(),
						((JABSCompliancyGrmChargesBudgetProtectionField) comp).getName(), hasMERCHANDISEBUYOUTCHARGE) {
					public void openDialog() {
						super.openDialog();
						cbBudgetProtection.setEnabled(false);
						super.enableFields(false);
					};

				};

				// The original field's parent form must be a
				// JContractComponentsProductSettingsCharges; its object provides the charges shown
				// here.
				field.setContractComponentGrmCharges(
						((JContractComponentsProductSettingsCharges) ((JABSCompliancyGrmChargesBudgetProtectionField) comp)
								.getParentDataEntryForm()).getObject());
				field.setValue();
				field.setScreenFields();
				field.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
				final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p.add(field, 0);
				gridBagPanelContractAttributeValues.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				gridBagPanelContractAttributeValues.addFilledComponent(p, index++, 1, 2, 1, 2,
						new Insets(0, 0, 0, 0));
				customersTable.setFieldValue(field.getContractComponentGrmCharges().getBudgetProtectionComponent());
			} else if (comp instanceof JABSCompliancyContractAttributes) {
				final JABSCompliancyContractAttributes compliancyControl = (JABSCompliancyContractAttributes) comp;
				final JABSCompliancyContractAttributes field = new JABSCompliancyContractAttributes(
						compliancyControl.getName());
				field.setContractAttributeGroupNumber(compliancyControl.getContractAttributeGroupNumber());

				field.setLabelText(compliancyControl.getLabelText());
				// The contract ID and the selected and available texts can only be set once
				// mapObjectToScreen has cached the contract.
				if (contract != null) {
					field.setContractID(contract.getID());
					field.setCompliancyText(
							((JABSCompliancyContractAttributes.AvailableCompliancyContractAttributes) field.getDialog())
									.getCollectionSelected(),
							((JABSCompliancyContractAttributes.AvailableCompliancyContractAttributes) field.getDialog())
									.getInitialCollectionAvailable());
					field.setCompliancyLabel(compliancyControl.getCompliancyLabel());
				}

				field.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
				final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p.add(field, 0);
				gridBagPanelContractAttributeValues.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				gridBagPanelContractAttributeValues.addFilledComponent(p, index++, 1, 2, 1, 2,
						new Insets(0, 0, 0, 0));

				customersTable.setFieldValue(field.getComponentName());
				// Only the emblem template group keeps the enforce buttons, and its field is
				// disabled instead; every other contract-attribute field hides the buttons.
				if (!comp.getComponentName().equals(IContractFields.FIELDS.emblemTemplateGroup.getName())) {
					hideEnforceButtons();
				} else {
					field.setEnabled(false);
				}
			} else if ((comp instanceof ABSGridBagPanelCompliancy)
					|| (comp instanceof BudgetProtectionContractControls)
					|| (comp instanceof JABSCompliancyImageCare)
					|| (comp instanceof JABSCompliancyPlpcBudgetProtectionField)) {
				// These four types are shown as their label text only, and the enforce buttons are
				// hidden for them.
				final JABSRedisplayField field = new JABSRedisplayField();
				field.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
				final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p.add(field, 0);
				if (comp instanceof ABSGridBagPanelCompliancy) {
					field.setText(((ABSGridBagPanelCompliancy) comp).getLabelText());
				} else if (comp instanceof BudgetProtectionContractControls) {
					field.setText(((BudgetProtectionContractControls) comp).getLabelText());
				} else if (comp instanceof JABSCompliancyImageCare) {
					field.setText(((JABSCompliancyImageCare) comp).getLabelText());
				} else {
					field.setText(((JABSCompliancyPlpcBudgetProtectionField) comp).getLabelText());
				}
				gridBagPanelContractAttributeValues.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				gridBagPanelContractAttributeValues.addFilledComponent(p, index++, 1, 2, 1, 2,
						new Insets(0, 0, 0, 0));
				customersTable.setFieldValue(field.getText());
				hideEnforceButtons();
			} else {
				// Plain values are shown as text. An empty text marks the attribute value as
				// empty.
				final JABSRedisplayField txtContractAttributeValue = new JABSRedisplayField();
				if (comp instanceof JABSRadioButton) {
					txtContractAttributeValue.setText(((JABSRadioButton) comp).getSelectedValue());
					customersTable.setFieldValue(((JABSRadioButton) comp).getSelectedValue());
				} else if (comp instanceof JABSComboBox) {
					// The shown text comes from the combo box editor and is used only when an item
					// is selected. A combo box of another subclass leaves the text empty.
					final String text = ((JTextField) ((JABSComboBox<?>) comp).getEditor().getEditorComponent())
							.getText();
					if (comp instanceof JABSCompliancyComboBox) {
						txtContractAttributeValue.setText(
								((JABSCompliancyComboBox) comp).getSelectedItem() != null ? text : "");
						customersTable.setFieldValue(((JABSCompliancyComboBox) comp).getSelectedItem());
					} else if (comp instanceof ABSCompliancyRBBtnGroupModel.MyCompliancyComboBox) {
						txtContractAttributeValue.setText(
								((ABSCompliancyRBBtnGroupModel.MyCompliancyComboBox) comp).getSelectedItem() != null
										? text : "");
						customersTable
								.setFieldValue(((ABSCompliancyRBBtnGroupModel.MyCompliancyComboBox) comp)
										.getSelectedItem());
					}
				} else if (comp instanceof JABSTextField) {
					txtContractAttributeValue.setText(((JABSTextField) comp).getText());
					customersTable.setFieldValue(((JABSTextField) comp).getText());
				} else if (comp instanceof JABSSpinField) {
					txtContractAttributeValue.setText(((JABSSpinField) comp).getValue() + "");
					customersTable.setFieldValue(((JABSSpinField) comp).getValue());
				} else if (comp instanceof ABSCompliancyRBBtnGroup) {
					// The button's text is shown only if the button for the selected value is
					// actually selected; otherwise the text stays empty.
					if (((ABSCompliancyRBBtnGroup) comp)
							.getRBButton(((ABSCompliancyRBBtnGroup) comp).getSelectedValue()).isSelected()) {
						txtContractAttributeValue.setText(((ABSCompliancyRBBtnGroup) comp)
								.getRBButton(((ABSCompliancyRBBtnGroup) comp).getSelectedValue()).getText());
					}
					customersTable.setFieldValue(((ABSCompliancyRBBtnGroup) comp).getSelectedValue());
				}
				// For example, a text field holding "" gives true, and "A1" gives false.
				emptyAttributeValue = ("").equals(txtContractAttributeValue.getText());
				gridBagPanelContractAttributeValues.addFilledComponent(txtContractAttributeValue, index++, 1, 2, 1,
						2);
			}
		}

		// Refreshes the panel after the rows have been added.
		updateUI();
	}

	/**
	 * Used by the contract-attribute and label-only branches of setLabelForList, where the values
	 * are not enforced from the table.
	 */
	private void hideEnforceButtons() {
		customersTable.btnEnforceAll.setVisible(false);
		customersTable.btnEnforceSelected.setVisible(false);
	}

	/**
	 * Four options, each value paired with the text at the same array index: 999 with not in
	 * contract, 0 with suggested, and 1 and 2 with the two enforced texts.
	 */
	private class CompliancyRuleRadioBtnGroup extends ABSRBBtnGroupModel {

		CompliancyRuleRadioBtnGroup() {
			// Loads the bundle itself in case this model is built before initialize has run.
			if (res == null) {
				res = ABSResourceBundle.getBundle("CompliancyTemplate_Res");
			}

			optionValues = new int[4];
			optionText = new String[4];

			optionValues[0] = 999;
			optionText[0] = (res.getString("lblContractNotInContract"));
			optionValues[1] = 0;
			optionText[1] = (res.getString("lblContractSugested"));
			optionValues[2] = 1;
			optionText[2] = (res.getString("lblContractEnforced1"));
			optionValues[3] = 2;
			optionText[3] = (res.getString("lblContractEnforced2"));
		}

	}

	/**
	 * Makes the label font bold on every call. For example, status 2 gives a red background with
	 * white "not compliant" text, and status 3 hides the caption and label. Statuses 4 and 5 keep
	 * the previous colours and text and leave the label visible.
	 */
	public void setCompliancyStatus(int compliancyStatus) {
		lblCompliancyStatus.setFont(new Font(lblCompliancyStatus.getFont().getFontName(), Font.BOLD,
				lblCompliancyStatus.getFont().getSize()));

		switch (compliancyStatus) {
			case COMPLIANCY_STATUS_COMPLIANT:
				lblCompliancyStatus.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
				lblCompliancyStatus.setForeground(Color.white);
				lblCompliancyStatus.setText(res.getString("lblCompliant"));
				break;
			case COMPLIANCY_STATUS_NOT_COMPLIANT:
				lblCompliancyStatus.setBackground(ABSStyleProperties.NEW_RED_COLOR);
				lblCompliancyStatus.setForeground(Color.white);
				lblCompliancyStatus.setText(res.getString("lblNotCompliant"));
				break;
			case COMPLIANCY_STATUS_UNKNOWN:
				lblCompliancyStatus.setBackground(Color.gray);
				lblCompliancyStatus.setForeground(Color.black);
				lblCompliancyStatus.setText(res.getString("lblUnknown"));
				break;

		}
		lblCompliancy.setVisible(compliancyStatus != COMPLIANCY_STATUS_NOT_IN_CONTRACT);
		lblCompliancyStatus.setVisible(compliancyStatus != COMPLIANCY_STATUS_NOT_IN_CONTRACT);
	}

	/**
	 * Forwarded to the customers table.
	 */
	public void setCompliancyLabel(JABSCompliancyLabel label) {
		customersTable.setCompliancyyLabel(label);
	}

	/**
	 * Replaces the table rows with the given list as is, without the attribute filter used in
	 * mapObjectToScreen.
	 */
	public void refreshCustomersTable(List<DTOCustomerContractCompliancy> customersList) {
		customersTable.populate(customersList);
	}

}
