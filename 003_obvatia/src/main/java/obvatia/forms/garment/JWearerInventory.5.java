package obvatia.forms.garment;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.garment.WearerInventory;
import obvatia.forms.contract.ContractPurchaseOrderComboBox;
import obvatia.forms.contract.ContractPurchaseOrderLineComboBox;
import obvatia.forms.customer.SeasonComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.ModificationComboBox;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JWearerInventory extends JABSPresentationObject {

	private transient ABSResourceBundle res;
	private JABSRedisplayField txtCustomer;
	private JABSRedisplayField txtWearer;
	private JABSRedisplayField txtEmployment;
	private ProductComboBox cmbProduct;
	private SizeDefinitionComboBox cmbSizeDefinition;
	private FinishingMethodComboBox cmbFinishingMethod;
	private SeasonComboBox cmbSeason;
	private JLabel lblSeason;
	private JABSCheckBox cbSpecialGrade;
	private QualityGradeComboBox cmbQualityGrade;
	private ModificationComboBox[] cmbModification;
	private JABSRedisplayField[] txtModificationGroup;
	private EmblemTemplateComboBox cmbEmblem;
	private JABSButton btnViewEmblemTemplate;
	private JABSSpinField spMaxInventory;
	private JABSRedisplayField txtFreeOfChargerQty;
	private JABSRedisplayField txtCircInventory;
	private JABSSpinField spChangesPerWeek;
	private JABSSpinField spMaxFreeCharge;
	private JLabel lblPrice;
	private JABSPriceField txtPrice;
	private JABSDateField dfDateActive;
	private JABSDateField dfDateInactive;
	private JABSRedisplayField txtSwingSuitStatus;
	private JLabel lblSwingSuitStatus;
	private JLabel lblQtyReturnedDecrease;
	private JABSRedisplayField txtQtyReturnedDecrease;
	private JLabel lblTempRSStartDate;
	private JLabel lblTempRSEndDate;
	private JABSDateField dfTempRSStartDate;
	private JABSDateField dfTempRSEndDate;
	/**
	 * These flags are static, so every instance shares them and each call to initialize overwrites
	 * them. A failed settings read keeps the value from an earlier instance, or false if none
	 * succeeded.
	 */
	private static boolean allowFreeInv = false;
	private static boolean wearerInvPrice = false;
	private static boolean hasGARMENTDISPENSER = false;
	/**
	 * Display texts for the three swing suit states, indexed 0 to 2. They are loaded from the
	 * resource bundle in initialize, and the status field starts with state 0.
	 */
	private static String SWINGSUITSTATUS0 = null;
	private static String SWINGSUITSTATUS1 = null;
	private static String SWINGSUITSTATUS2 = null;
	private JLabel lblRemark;
	private JABSStringTextField txtRemark;
	private JLabel lblInvoiceCategory;
	private WearerInvoiceCategoryComboBox cmbInvoiceCategory;
	@LicenseModuleAvailable(moduleCode = "WEARERINVOICECATEGORY")
	private boolean hasWEARERINVOICECATEGORY;
	private JLabel lblCredit;
	private JABSSpinField sfCredit;
	private JLabel lblItemUsedAs;
	private ABSRBBtnGroup rbUsedAs;
	JTabbedPane tabbedPanel;
	private JLabel lblPiPProduct;
	JABSRedisplayField txtPiPProduct;
	private JLabel lblPiPSize;
	JABSRedisplayField txtPiPSize;
	private JLabel lblPiPEmblemTemplate;
	JABSRedisplayField txtPiPEmblemTemplate;
	private JLabel lblPiPStartDate;
	JABSDateField txtPiPStartDate;
	JABSFaddingLabel titleReplacement;
	JLabel lblQtyMarkedForReplacement;
	JLabel lblQtyFlagged;
	JLabel lblReplacementWo;
	JLabel lblReplacementDate;
	JABSRedisplayField txtQtyMarkedForReplacement;
	JABSRedisplayField txtQtyFlagged;
	JABSRedisplayField txtReplacementWo;
	JABSRedisplayDate txtReplacementDate;
	JABSRedisplayDate txtDateLoss;
	JPanel lossChargePanel;
	JPanel garmentDispenserPanel;
	int settingWeeksLossGracePeriod;
	boolean tabChanged = false;
	// when false, the next change of the changes per week skips recalculating the max inventory
	private boolean recalculateMaxInventory = true;
	private boolean temporaryRentDatesChanged = false;
	@LicenseModuleAvailable(moduleCode = "CONTRACTPO")
	private boolean hasContractPo;
	private JLabel lblPurchaseOrderNumber;
	private JABSCheckBox cbSpecificPurchaseOrderNumber;
	private ContractPurchaseOrderComboBox cmbPurchaseOrderNumber;
	private ContractPurchaseOrderLineComboBox cmbPurchaseOrderLine;
	/**
	 * Previous spinner values, kept so the change handlers can pass both the new and the old
	 * value.
	 */
	private int oldSpMaxInventory;
	private int oldChangesPerWeek;

	/**
	 * Radio options for how the item is used: value 0 is personalized and value 1 is not. The
	 * constructor reads res, so the bundle must be loaded before the group is created.
	 */
	private class UsedAsRBtnModel extends ABSRBBtnGroupModel {
		UsedAsRBtnModel() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 0;
			optionText[0] = res.getString("Personalized_garment");
			optionValues[1] = 1;
			optionText[1] = res.getString("Not_Personalized_garment");
		}
	}

	private class ActionShowEmblemTemplate extends AbstractAction {
		@Override
		public void actionPerformed(final ActionEvent e) {
			actionShowEmblemTemplate();
		}
	}

	/**
	 * Builds the whole form. The order matters: res must be set before any label text or the
	 * used-as model is created, and the settings flags must be read before the visibility checks
	 * that use them.
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("Wearer_Res");
		// If either setting cannot be read, the exception is reported and the form is still built.
		// The affected flag keeps its current static value.
		try {
			wearerInvPrice = ProxyAppServer.getInstance().getBooleanSettingValue("WEARERINVENTPRICE");
			allowFreeInv = ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWFREEINVENTORY");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		SWINGSUITSTATUS0 = res.getString("lblNot_yet_charged");
		SWINGSUITSTATUS1 = res.getString("lblCharged_on_next_invoice");
		SWINGSUITSTATUS2 = res.getString("lblSwing_suit_charged");

		final ABSGridBagPanel panel = new ABSGridBagPanel();

		final JLabel lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		final JLabel lblWearer = new JLabel();
		lblWearer.setText(res.getString("lblWearer_Text"));
		txtWearer = new JABSRedisplayField();
		txtWearer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblWearer.setLabelFor(txtWearer);

		final JLabel lblEmployment = new JLabel();
		lblEmployment.setText(res.getString("lblEmployment_Text"));
		txtEmployment = new JABSRedisplayField();
		txtEmployment.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		lblEmployment.setLabelFor(txtEmployment);

		final JLabel lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		cmbProduct = ProductComboBox.createComboBoxWithHightlightInactive();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbProduct.setNotNull(true);
		cmbProduct.setOptimiseCombo(true);
		// Product changes are handled through the item listener. Size, finishing method and
		// modifications use action listeners instead.
		cmbProduct.addItemListener(ev -> actionProductChanged());
		lblProduct.setLabelFor(cmbProduct);

		final JLabel lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSizeDefinition_Text"));
		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox(true);
		// A fixed width of 502 by 19 is used, unlike the shared size constants on the other
		// combos.
		cmbSizeDefinition.setPreferredSize(new Dimension(502, 19));
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setHighlightUnavailableObject(true, false);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		cmbSizeDefinition.setColoredStandardLength();
		cmbSizeDefinition.addActionListener(ev -> sizeSelected());

		final JLabel lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod_Text"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox(true);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbFinishingMethod.setNotNull(true);
		cmbFinishingMethod.setHighlightUnavailableObject(true, false);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		cmbFinishingMethod.addActionListener(ev -> finishingMethodSelected());

		lblSeason = new JLabel();
		lblSeason.setText(res.getString("lblSeason"));
		cmbSeason = SeasonComboBox.createComboBox();
		cmbSeason.setNotNull(false);
		cmbSeason.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblSeason.setLabelFor(cmbSeason);

		cbSpecialGrade = new JABSCheckBox();
		cbSpecialGrade.setText(res.getString("cbSpecialGrade_Text"));
		cbSpecialGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbSpecialGrade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Quality grade is editable only while special grade is checked, and never at
				// access level 1. Unchecking also clears the chosen grade, so no stale grade
				// remains.
				if (cbSpecialGrade.isSelected()) {
					cmbQualityGrade.setEnabled(getAccessLevel() != 1);
				}
				else {
					cmbQualityGrade.setEnabled(false);
					cmbQualityGrade.setSelectedItem(null);
				}

			}
		});

		cmbQualityGrade = QualityGradeComboBox.createComboBox(false, false);
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		cmbQualityGrade.refreshOnlyForNewAndUsed();
		cmbQualityGrade.setEnabled(false);

		final JLabel lblDateActive = new JLabel();
		lblDateActive.setText(res.getString("lblStart_Date"));
		dfDateActive = new JABSDateField();
		dfDateActive.setNotNull(true);
		lblDateActive.setLabelFor(dfDateActive);

		final JLabel lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("lblEnd_Date"));
		dfDateInactive = new JABSDateField();
		dfDateInactive.setEndDateField();
		dfDateInactive.addDateChangeListener(new DateChangeListener() {

			@Override
			public void dateChanged(final DateChangeEvent e) {
				// An empty end date, or one equal to the application maximum date, counts as
				// open-ended. In that case the loss date is cleared.
				if (dfDateInactive.getSQLDate() == null
						|| ABSUtil.compareSQLDates(dfDateInactive.getSQLDate(), ABSUtil.getABSMaxDate()) == 0) {
					txtDateLoss.setDate(null);
				}
			}

		});

		// Three modification slots. Labels are numbered from 1, so index 0 shows the label text
		// followed by "1".
		final JLabel lblModification[] = new JLabel[3];
		txtModificationGroup = new JABSRedisplayField[3];
		cmbModification = new ModificationComboBox[3];
		for (int i = 0; i < 3; i++) {
			lblModification[i] = new JLabel();
			lblModification[i].setText(res.getString("lblModification") + String.valueOf(i + 1));

			cmbModification[i] = ModificationComboBox.createComboBox();
			cmbModification[i].setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			cmbModification[i].setColoredStandard();
			lblModification[i].setLabelFor(cmbModification[i]);
		}
		// Each combo passes its own slot index, 0 to 2, so the handler knows which group field
		// belongs to it.
		cmbModification[0].addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				actionModificationChanged(0);
			}
		});
		cmbModification[1].addActionListener(ev -> actionModificationChanged(1));
		cmbModification[2].addActionListener(ev -> actionModificationChanged(2));

		txtModificationGroup[0] = new JABSRedisplayField();
		txtModificationGroup[0].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtModificationGroup[1] = new JABSRedisplayField();
		txtModificationGroup[1].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		txtModificationGroup[2] = new JABSRedisplayField();
		txtModificationGroup[2].setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		final JLabel lblEmblem = new JLabel();
		lblEmblem.setText(res.getString("lblEmblem_Text"));
		cmbEmblem = EmblemTemplateComboBox.createComboBoxWithInvalidHightlight();
		cmbEmblem.setHighlightUnavailableObject(true);
		cmbEmblem.setOptimiseCombo(true);
		cmbEmblem.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblEmblem.setLabelFor(cmbEmblem);
		cmbEmblem.addItemListener(ev -> emblemSelectionChanged());

		btnViewEmblemTemplate = new JABSButton();

		btnViewEmblemTemplate.setText(res.getString("btnViewEmblemTemplate"));
		btnViewEmblemTemplate.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/emblemtemplate4.gif"));
		btnViewEmblemTemplate.addActionListener(new ActionShowEmblemTemplate());

		final JLabel lblMax = new JLabel();
		lblMax.setText(res.getString("lblMax_Text"));
		final JLabel lblMax2 = new JLabel();
		lblMax2.setText(res.getString("lblMax_Text"));

		final JLabel lblFreeInventory = new JLabel();
		lblFreeInventory.setText(res.getString("lblFree_Inventory"));

		final JLabel lblCirc = new JLabel();
		lblCirc.setText(res.getString("lblCirc_Text"));
		final JLabel lblCirc2 = new JLabel();
		lblCirc2.setText(res.getString("lblCirc_Text"));

		// Free inventory widgets are shown only when the ALLOWFREEINVENTORY setting is on. Their
		// layout cells stay reserved either way.
		if (allowFreeInv) {
			lblFreeInventory.setVisible(true);
			lblMax2.setVisible(true);
			lblCirc2.setVisible(true);
		}
		else {
			lblFreeInventory.setVisible(false);
			lblMax2.setVisible(false);
			lblCirc2.setVisible(false);
		}

		lblSwingSuitStatus = new JLabel();
		lblSwingSuitStatus.setText(res.getString("lblSwing_Suit_Status"));

		txtSwingSuitStatus = new JABSRedisplayField();
		txtSwingSuitStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtSwingSuitStatus.setText(SWINGSUITSTATUS0);

		final JLabel lblInventory = new JLabel();
		lblInventory.setText(res.getString("lblInventory_Text"));
		spMaxInventory = new JABSSpinField();
		// Maximum inventory ranges from 0 to 99999.
		spMaxInventory.setMinMaxValues(0, 99999);
		// Capture the starting value before adding the listener, so the first change reports a
		// correct old value.
		oldSpMaxInventory = spMaxInventory.getIntValue();
		spMaxInventory.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final JABSSpinField spinField = (JABSSpinField) e.getSource();
				final int newValue = spinField.getIntValue();
				// The handler receives the old value before it is overwritten. Swapping these two
				// lines would pass the new value as both arguments.
				maxInventoryChanged(newValue, oldSpMaxInventory);
				oldSpMaxInventory = newValue;
			}
		});
		lblInventory.setLabelFor(spMaxInventory);

		txtFreeOfChargerQty = new JABSRedisplayField();
		txtFreeOfChargerQty.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		if (allowFreeInv) {
			txtFreeOfChargerQty.setVisible(true);
		}
		else {
			txtFreeOfChargerQty.setVisible(false);
		}

		txtCircInventory = new JABSRedisplayField();
		txtCircInventory.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		final JLabel lblChangesPerWeek = new JLabel();
		lblChangesPerWeek.setText(res.getString("lblChangesPerWeek_Text"));
		spChangesPerWeek = new JABSSpinField();
		// Changes per week and the free-of-charge maximum range from 0 to 9999. Credit ranges from
		// 0 to 99.
		spChangesPerWeek.setMinMaxValues(0, 9999);
		oldChangesPerWeek = spChangesPerWeek.getIntValue();
		spChangesPerWeek.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final JABSSpinField spinField = (JABSSpinField) e.getSource();
				final int newValue = spinField.getIntValue();
				// Maximum inventory is recalculated only when not suppressed. The old value is
				// updated in both cases, so the next change compares against the true previous
				// value.
				if (recalculateMaxInventory) {
					changesPerWeekChanged(newValue, oldChangesPerWeek);
				}
				// Re-arm the recalculation after each event, so a suppression cannot outlive one
				// change.
				recalculateMaxInventory = true;
				oldChangesPerWeek = newValue;
			}
		});
		lblChangesPerWeek.setLabelFor(spChangesPerWeek);

		spMaxFreeCharge = new JABSSpinField();
		spMaxFreeCharge.setMinMaxValues(0, 9999);
		if (allowFreeInv) {
			spMaxFreeCharge.setVisible(true);
		}
		else {
			spMaxFreeCharge.setVisible(false);
		}

		lblPrice = new JLabel();
		lblPrice.setText(res.getString("lblPrice_Text"));
		txtPrice = new JABSPriceField( this );
		txtPrice.setPriceType("WEARERINVPRICE");
		txtPrice.setPreferredSize(ABSGridBagPanel.DATE_FIELD);
		txtPrice.addPropertyChangeListener(new MyListener());

		// Price widgets are shown only when the WEARERINVENTPRICE setting is on.
		if (wearerInvPrice) {
			txtPrice.setVisible(true);
			lblPrice.setVisible(true);
		}
		else {
			txtPrice.setVisible(false);
			lblPrice.setVisible(false);
		}
		lblPrice.setLabelFor(txtPrice);

		lblQtyReturnedDecrease = new JLabel();
		lblQtyReturnedDecrease.setText(res.getString("lblQtyReturnedDecrease"));
		txtQtyReturnedDecrease = new JABSRedisplayField();
		txtQtyReturnedDecrease.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblTempRSStartDate = new JLabel();
		lblTempRSStartDate.setText(res.getString("lblStart_Date"));
		dfTempRSStartDate = new JABSDateField();
		dfTempRSStartDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(final DateChangeEvent e) {
				// Any edit of either temporary rent stop date marks the dates as changed.
				temporaryRentDatesChanged = true;
				// The end date is filled from the start date only while it is empty. An end date
				// the user already entered is never overwritten here. For example, entering a
				// start date of the 3rd with no end date also sets the end date to the 3rd.
				if (dfTempRSStartDate.getSQLDate() != null && dfTempRSEndDate.getSQLDate() == null) {
					dfTempRSEndDate.setDate(dfTempRSStartDate.getSQLDate());
				}
			}
		});

		lblTempRSEndDate = new JLabel();
		lblTempRSEndDate.setText(res.getString("lblEnd_Date"));
		dfTempRSEndDate = new JABSDateField();
		dfTempRSEndDate.addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(final DateChangeEvent e) {
				temporaryRentDatesChanged = true;
			}
		});

		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark_Text"));
		txtRemark = new JABSStringTextField();
		// Remarks are limited to 40 characters.
		txtRemark.setNoOfChars(40);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblRemark.setLabelFor(txtRemark);

		// Purchase order widgets exist only when the CONTRACTPO module is licensed. Every use of
		// them must check hasContractPo, or it will hit null fields.
		if (hasContractPo) {
			lblPurchaseOrderNumber = new JLabel(res.getString("lblPurchaseOrderNumber"));
			cbSpecificPurchaseOrderNumber = new JABSCheckBox(res.getString("cbSpecific"));
			cbSpecificPurchaseOrderNumber.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Order of handling: the specific flag is applied first, then the message is
					// shown, then the purchase order selection is processed.
					actionSpecificPurchaseOrder();
					actionSpecificPurchaseOrderShowMessage();
					actionPurchaseOrderNumber();
				}
			});

			cmbPurchaseOrderNumber = ContractPurchaseOrderComboBox.createEmptyComboBox(true);
			cmbPurchaseOrderNumber.setHighlightUnavailableObject(true);
			cmbPurchaseOrderNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblPurchaseOrderNumber.setLabelFor(cmbPurchaseOrderNumber);
			cmbPurchaseOrderNumber.addActionListener(ev -> actionPurchaseOrderNumber());

			cmbPurchaseOrderLine = ContractPurchaseOrderLineComboBox.createEmptyComboBox();
			cmbPurchaseOrderLine.setHighlightUnavailableObject(true);
			cmbPurchaseOrderLine.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		}

		// The invoice category widgets are created and laid out only when this flag is already
		// true at this point.
		if (hasWEARERINVOICECATEGORY) {
			lblInvoiceCategory = new JLabel();
			lblInvoiceCategory.setText(res.getString("lblInvoiceCategory"));
			cmbInvoiceCategory = WearerInvoiceCategoryComboBox.createComboBox();
			cmbInvoiceCategory.setHighlightUnavailableObject(true, false);
			cmbInvoiceCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblInvoiceCategory.setLabelFor(cmbInvoiceCategory);
			cmbInvoiceCategory.setOptimiseCombo(true);
		}

		lblCredit = new JLabel();
		lblCredit.setText(res.getString("lblCredit"));
		sfCredit = new JABSSpinField();
		sfCredit.setMinMaxValues(0, 99);
		sfCredit.setNotNull(true);
		sfCredit.getAccessibleContext().setAccessibleName(lblCredit.getText());
		lblCredit.setLabelFor(sfCredit);

		lblItemUsedAs = new JLabel();
		lblItemUsedAs.setText(res.getString("lblItemUsedAs"));

		rbUsedAs = new UsedAsRBtnModel().createABSRBBtnGroup();

		// ///////// PIP pannel
		lblPiPProduct = new JLabel();
		lblPiPProduct.setText(res.getString("Product"));
		txtPiPProduct = new JABSRedisplayField();
		txtPiPProduct.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblPiPSize = new JLabel();
		lblPiPSize.setText(res.getString("Size"));
		txtPiPSize = new JABSRedisplayField();
		txtPiPSize.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblPiPEmblemTemplate = new JLabel();
		lblPiPEmblemTemplate.setText(res.getString("EmblemTemplate"));
		txtPiPEmblemTemplate = new JABSRedisplayField();
		txtPiPEmblemTemplate.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		lblPiPStartDate = new JLabel();
		lblPiPStartDate.setText(res.getString("lblStartDate"));
		txtPiPStartDate = new JABSDateField();
		txtPiPStartDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPiPStartDate.setEnabled(false);

		// //// Replacement Panel /////////////////////////////////////////

		titleReplacement = new JABSFaddingLabel();
		titleReplacement.setText(res.getString("titleReplacement"));

		lblQtyMarkedForReplacement = new JLabel();
		lblQtyMarkedForReplacement.setText(res.getString("lblQtyMarkedForReplacement"));

		txtQtyMarkedForReplacement = new JABSRedisplayField();
		txtQtyMarkedForReplacement.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblQtyFlagged = new JLabel();
		lblQtyFlagged.setText(res.getString("lblQtyFlagged"));

		txtQtyFlagged = new JABSRedisplayField();
		txtQtyFlagged.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblReplacementWo = new JLabel();
		lblReplacementWo.setText(res.getString("lblReplacementWo"));

		txtReplacementWo = new JABSRedisplayField();
		txtReplacementWo.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblReplacementDate = new JLabel();
		lblReplacementDate.setText(res.getString("lblReplacementDate"));

		txtReplacementDate = new JABSRedisplayDate(4);
		txtReplacementDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		// Grid positions are given as row, then column, with optional width, height and fill.
		panel.addFilledComponent(lblCustomer, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtCustomer, 1, 2, 7, 1, GridBagConstraints.HORIZONTAL);

		panel.addFilledComponent(lblWearer, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(txtWearer, 2, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(txtEmployment, 2, 9, 1, 1);

		panel.addFilledComponent(lblProduct, 4, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbProduct, 4, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(lblSizeDefinition, 5, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbSizeDefinition, 5, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(lblFinishingMethod, 6, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbFinishingMethod, 6, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(lblSeason, 7, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addFilledComponent(cmbSeason, 7, 2, 7, 1, GridBagConstraints.HORIZONTAL);

		panel.addFilledComponent(lblChangesPerWeek, 8, 1, 1, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(spChangesPerWeek, 8, 2);
		panel.addComponent(lblPrice, 8, 6);
		panel.addFilledComponent(txtPrice, 8, 7, 2, 1, GridBagConstraints.HORIZONTAL);

		final JPanel panelInventory = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelInventory.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelInventory.add(lblInventory);
		panelInventory.add(lblMax);
		panel.addComponent(panelInventory, 10, 1);
		panel.addComponent(spMaxInventory, 10, 2);

		panel.addComponent(lblCirc, 10, 4);
		panel.addComponent(txtCircInventory, 10, 5, 1, 1);

		final JPanel panelInventory2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panelInventory2.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelInventory2.add(lblFreeInventory);
		panelInventory2.add(lblMax2);
		panel.addComponent(panelInventory2, 11, 1);
		panel.addComponent(spMaxFreeCharge, 11, 2);

		panel.addComponent(lblCirc2, 11, 4);
		panel.addComponent(txtFreeOfChargerQty, 11, 5, 1, 1);

		panel.addFilledComponent(lblDateActive, 12, 1, 2, 1, GridBagConstraints.HORIZONTAL);
		panel.addComponent(dfDateActive, 12, 2, 2, 1);
		panel.addComponent(lblDateInactive, 12, 6);
		panel.addFilledComponent(dfDateInactive, 12, 7, 2, 1, GridBagConstraints.HORIZONTAL);

		// The tab order is modifications, miscellaneous, replacement, garment dispenser, then loss
		// charges.
		tabbedPanel = new JTabbedPane();
		tabbedPanel.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				// Set on every tab selection change. This class only sets the flag.
				tabChanged = true;
			}
		});

		final ABSGridBagPanel panel1 = new ABSGridBagPanel();

		final JABSFaddingLabel titleModifications = new JABSFaddingLabel();
		titleModifications.setText(res.getString("titleModifications"));
		panel1.addFilledComponent(titleModifications, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);

		panel1.addComponent(lblEmblem, 2, 1, 2, 1);
		panel1.addComponent(cmbEmblem, 2, 3);
		panel1.addFilledComponent(btnViewEmblemTemplate, 2, 4, 1, 1, GridBagConstraints.BOTH);

		for (int i = 0; i < 3; i++) {
			panel1.addComponent(lblModification[i], 3 + i, 1);
			panel1.addComponent(txtModificationGroup[i], 3 + i, 2);

			panel1.addComponent(cmbModification[i], 3 + i, 3, 2, 1);
		}

		final JPanel panel0 = new JPanel(new BorderLayout());
		panel0.add(panel1, BorderLayout.NORTH);

		tabbedPanel.addTab(res.getString("tabModifications"), panel0);

		final ABSGridBagPanel panel2 = new ABSGridBagPanel();

		JABSFaddingLabel titleMiscellaneous = new JABSFaddingLabel();
		titleMiscellaneous.setText(res.getString("titleMiscellaneous"));
		final JABSFaddingLabel titleTemporaryRentStop = new JABSFaddingLabel();
		titleTemporaryRentStop.setText(res.getString("titleTemporaryRentStop"));

		panel2.addFilledComponent(titleMiscellaneous, 1, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		panel2.addFilledComponent(titleTemporaryRentStop, 1, 4, 2, 1, GridBagConstraints.HORIZONTAL);
		panel2.addComponent(cbSpecialGrade, 2, 1, 3, 1);
		panel2.addFilledComponent(cmbQualityGrade, 3, 1, 3, 1, GridBagConstraints.HORIZONTAL);
		panel2.addComponent(lblQtyReturnedDecrease, 4, 1, 2, 1);

		panel2.addComponent(txtQtyReturnedDecrease, 4, 3, 1, 1);

		panel2.addComponent(lblTempRSStartDate, 2, 4);
		panel2.addComponent(dfTempRSStartDate, 2, 5);

		panel2.addComponent(lblTempRSEndDate, 3, 4);
		panel2.addComponent(dfTempRSEndDate, 3, 5);

		panel2.addComponent(lblSwingSuitStatus, 4, 4, 2, 1);
		panel2.addComponent(txtSwingSuitStatus, 5, 4, 2, 1);

		panel2.addComponent(lblRemark, 6, 1);
		panel2.addFilledComponent(txtRemark, 6, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		if (hasContractPo) {
			panel2.addComponent(lblPurchaseOrderNumber, 7, 1, 1, 1);
			panel2.addComponent(cbSpecificPurchaseOrderNumber, 7, 2, 1, 1);
			panel2.addComponent(cmbPurchaseOrderNumber, 7, 3, 5, 1);
			panel2.addFilledComponent(cmbPurchaseOrderLine, 7, 5, 4, 1, GridBagConstraints.HORIZONTAL);
		}

		if (hasWEARERINVOICECATEGORY) {
			panel2.addComponent(lblInvoiceCategory, 7, 1);
			panel2.addFilledComponent(cmbInvoiceCategory, 7, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		}

		final JPanel panel3 = new JPanel(new BorderLayout());
		panel3.add(panel2, BorderLayout.NORTH);

		tabbedPanel.addTab(res.getString("tabMiscellaneous"), panel3);

		final ABSGridBagPanel panelRepl = new ABSGridBagPanel();

		panelRepl.addFilledComponent(titleReplacement, 1, 1, 4, 1, GridBagConstraints.HORIZONTAL);
		panelRepl.addComponent(lblQtyMarkedForReplacement, 2, 1);
		panelRepl.addComponent(txtQtyMarkedForReplacement, 2, 2);
		panelRepl.addComponent(lblReplacementWo, 2, 3);
		panelRepl.addComponent(txtReplacementWo, 2, 4);

		panelRepl.addComponent(lblQtyFlagged, 3, 1);
		panelRepl.addComponent(txtQtyFlagged, 3, 2);

		panelRepl.addComponent(lblReplacementDate, 3, 3);
		panelRepl.addComponent(txtReplacementDate, 3, 4);

		final JPanel panel5 = new JPanel(new BorderLayout());
		panel5.add(panelRepl, BorderLayout.NORTH);

		tabbedPanel.addTab(res.getString("tabReplacement"), panel5);

		// Reset before the query, so a failed lookup leaves the dispenser feature off rather than
		// keeping a value from an earlier instance.
		hasGARMENTDISPENSER = false;
		try {
			// The dispenser counts as available if the current plant has either the KUA or the
			// KUAADVANCED module.
			hasGARMENTDISPENSER = ProxyAppServer.getInstance().hasModule(
																			ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																			"KUA")
					|| ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																"KUAADVANCED");
			hasWEARERINVOICECATEGORY = ProxyAppServer.getInstance().hasModule(
																				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
																				"WEARERINVOICECATEGORY");
		}
		catch (final Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// The grace period is 0 while the tabs are initialized. It stays 0 if the setting cannot
		// be read afterward.
		settingWeeksLossGracePeriod = 0;
		// The dispenser and loss tabs must be built before they are added below, because addTab
		// receives the panels they create.
		initializeLossChargesTab();
		initializeGarmentDispenserTab();
		initializePhaseInProductTab();
		tabbedPanel.addTab(res.getString("tabGarmentDispenser"), garmentDispenserPanel);
		tabbedPanel.addTab(res.getString("tabLossCharges"), lossChargePanel);

		try {
			settingWeeksLossGracePeriod = ProxyAppServer.getInstance().getIntegerSettingValue("WEEKSLOSSGRACEPERIOD");
		}
		catch (final Exception e) {
			ExceptionHandler.handle(e);
		}

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		add(tabbedPanel, BorderLayout.CENTER);
	}

	@Override
	protected void jbInit() {
		initialize();
	}

	/**
	 * Returns true if any inventory entry has both this product ID and this size ID. Entries with
	 * no product or no size never match, and an empty list gives false. Every element must be a
	 * WearerInventory, or the cast fails.
	 */
	public boolean existsSimilarWearerInventory(final ArrayList allInventories, final long prodID,
			final long sizeID) {
		final Iterator it = allInventories.iterator();
		while (it.hasNext()) {
			final WearerInventory wi = (WearerInventory) it.next();
			if (wi.getProduct() != null && wi.getSizeDefinition() != null && wi.getProduct().getID() == prodID
					&& wi.getSizeDefinition().getID() == sizeID) { return true; }
		}
		return false;
	}

	@Override
	protected boolean validateObject() {
		// Validates with no argument passed, using null.
		return validateObject(null);
	}

}
