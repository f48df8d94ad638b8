package obvatia.forms.customer;
import obvatia.bl.plant.FormLayout;
import obvatia.forms.garment.JABSPriceField;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.forms.plant.FormLayoutComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.pwb.LTXSortingMethodComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class JCustomerAction extends JCustomerBasic {

	protected void initializeTabPWB() {
		// Without PWB none of these fields are created, so any code reading them must check usePWB
		// first.
		if (!usePWB)
			return;

		// Checks which settings are used
		try {
			// The flag is true only when the plant's SPECIALRESIDENTIALSCANS module value equals
			// "INV" exactly. Any other value, including null, leaves it false. If the lookup
			// throws, the field keeps its previous value and the invoice-special-scans checkbox
			// depends on it.
			hasSpecialResidentialScansWithInv = !"INV".equals(ProxyAppServer.getInstance().getModuleValue(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SPECIALRESIDENTIALSCANS")) ? false
					: true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Gets values for settings
		try {
			settingInscanBulkAllowed = ProxyAppServer.getInstance().getIntegerSettingValue("INSCANBULKALLOWED");
			// A setting counts as fixed when it is not using its default value. Each setting must
			// be read together with its fixed flag, because the layout uses both, as in the
			// allow-repair row below.
			fixedSettingInscanBulkAllowed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("INSCANBULKALLOWED");
			settingAcceptOtherClient = ProxyAppServer.getInstance().getIntegerSettingValue("ACCEPTOTHERCLIENT");
			fixedSettingAcceptOtherClient = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ACCEPTOTHERCLIENT");
			settingPresortAllowed = ProxyAppServer.getInstance().getBooleanSettingValue("PRESORTALLOWED");
			fixedSettingPresortAllowed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("PRESORTALLOWED");
			settingPWBScanByRoute = ProxyAppServer.getInstance().getBooleanSettingValue("PWBSCANBYROUTE");
			settingAcceptResProducts = ProxyAppServer.getInstance().getBooleanSettingValue("ACCEPTRESPRODUCTS");
			fixedSettingAcceptResProducts = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ACCEPTRESPRODUCTS");
			settingInactiveClientDates = ProxyAppServer.getInstance().getIntegerSettingValue("INACTIVECLIENTDATES");
			settingInactiveClientServiceDays = ProxyAppServer.getInstance().getIntegerSettingValue("INACTIVECLIENTDAYS");
			fixedSettingInactiveClientServiceDays = !ProxyAppServer.getInstance().isSettingUsedAsDefault(
					"INACTIVECLIENTDAYS");
			settingClientFilterAssignProducts = ProxyAppServer.getInstance()
					.getIntegerSettingValue("CLIENTFILTERASSIGNPRODUCT");
			fixedSettingClientFilterAssignProducts = !ProxyAppServer.getInstance().isSettingUsedAsDefault(
					"CLIENTFILTERASSIGNPRODUCT");
			settingAllowRepair = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWREPAIR");
			fixedSettingAllowRepair = !ProxyAppServer.getInstance().isSettingUsedAsDefault("ALLOWREPAIR");
		} catch (Exception e) {
			// A failure here leaves every remaining setting in this block at its prior value, and
			// the tab is still built from those values.
			ExceptionHandler.handleWithDialog(e, "Error");
		}

		this.titleServicesPwb = new JABSFaddingLabel();
		titleServicesPwb.setText(res.getString("titleServices_Text"));

		this.lblDeliveryOn = new JLabel();
		lblDeliveryOn.setText(res.getString("lblDeliveryOn_Text"));

		// Seven entries, one per weekday. Index i is used for the field, the day label and the
		// grid column, so the three arrays must stay aligned.
		Component[] deliveryDayComponents = new Component[7];
		pwbDeliveryDaysInputFields = new JCustomerBasic.DeliveryDayInputField[7];
		for (int i = 0; i < 7; i++) {
			pwbDeliveryDaysInputFields[i] = new DeliveryDayInputFieldPwb(settingDeliveryDays, i);
			deliveryDayComponents[i] = garmentDeliveryDaysInputFields[i].getComponent();
		}

		// Day labels are created only when delivery days are set per day. The layout loop below
		// reads lblDeliveryDay only under the same condition.
		if (settingDeliveryDays == true) {
			lblDeliveryDay = new JLabel[7];
			for (int i = 0; i < 7; i++)
				lblDeliveryDay[i] = new JLabel();
			for (int i = 0; i < 7; i++)
				lblDeliveryDay[i].setPreferredSize(new Dimension(20, 19));

			// Sets the text according to user language
			for (int i = 0; i < 7; i++) {
				try {
					lblDeliveryDay[i].setText(days.get(i).getCode(ABSSettings.getCurrentLanguage()).getDescription());
				} catch (NullPointerException npe) {
					// If the day list, the entry for this index, or its translation for the
					// current language is missing, the NullPointerException lands here. The label
					// then falls back to the resource keys lblDay1 through lblDay7, so index 0
					// maps to lblDay1.
					this.lblDeliveryDay[i].setText(res.getString("lblDay" + (i + 1)));
				}
			}
		}
		groupDeliveryDayPwb = new JCustomerInner.GroupComponents(deliveryDayComponents);

		this.lblCustomerClients = new JLabel();
		lblCustomerClients.setText(res.getString("lblCustomerClients"));

		this.rbClients = new JCustomerInner.CustomerClientRBBtnGroup().createABSRBBtnGroup();
		rbClients.setName("rbClients");
		rbClients.addPropertyChangeListener(new JCustomerBasic.CustomerClientChangeListener());

		this.lblAllowRepair = new JLabel();
		lblAllowRepair.setText(res.getString("lblAllowRepair"));

		this.rbAllowRepair = new JCustomerInner.AllowRepairRBBtnGroup().createABSRBBtnGroup();
		rbAllowRepair.setName("rbAllowRepair");

		this.lblAllowClients = new JLabel();
		lblAllowClients.setText(res.getString("lblAllowClients"));

		this.cbAllowUnknownClient = new JABSCheckBox();
		cbAllowUnknownClient.setText(res.getString("cbAllowUnknown"));
		// These client checkboxes start disabled. Other code is expected to enable them.
		cbAllowUnknownClient.setEnabled(false);

		this.cbAllowPoolClient = new JABSCheckBox();
		cbAllowPoolClient.setText(res.getString("cbAllowPoolPer"));
		// The pool combo follows the checkbox state before actionAllowClients runs, so that method
		// sees the combo already enabled or disabled.
		cbAllowPoolClient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cmbAllowPoolClient.setEnabled(cbAllowPoolClient.isSelected());
				actionAllowClients();
			}
		});
		cbAllowPoolClient.setEnabled(false);

		this.cmbAllowPoolClient = new JCustomerInner.PoolClientRBBtnGroup().createComboBox();
		cmbAllowPoolClient.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbAllowPoolClient.setName(res.getString("cbAllowPool"));
		lblAllowClients.setLabelFor(cmbAllowPoolClient);

		this.lblContinueServiceClients = new JLabel();
		lblContinueServiceClients.setText(res.getString("lblContinueServiceClients"));
		this.lblDaysAfterDateInactive = new JLabel();
		lblDaysAfterDateInactive.setText(res.getString("lblDaysAfterDateInactive"));
		this.sfInactiveClientsServiceDays = new JABSSpinField();
		// Service days after becoming inactive are limited to the range 0 to 999.
		sfInactiveClientsServiceDays.setMinMaxValues(0, 999);
		sfInactiveClientsServiceDays.setName("sfInactiveClientsServiceDays");

		cbAllowRentPWB = new JABSCheckBox();
		cbAllowRentPWB.setText(res.getString("cbAllowRentPWB"));

		// The one-time-charge controls exist only in this case. Later code tests cbOneTimeCharge
		// for null instead of repeating the condition, so these fields stay null when it is false.
		if (isSettingOneTimeChargeAsDefault || settingOneTimeCharge != 0) {
			lblOneTimeCharge = new JLabel(res.getString("lblOneTimeCharge"));
			srfOneTimeChargeProduct = new JABSProductSearchField();
			lblOneTimeCharge.setLabelFor(srfOneTimeChargeProduct);
			srfOneTimeChargeProduct.getAccessibleContext().setAccessibleName(res.getString("lblOneTimeCharge"));
			srfOneTimeChargeProduct.setFilterForActive(Boolean.TRUE);
			// Only active products of merchandise type 5 are offered in this search field.
			srfOneTimeChargeProduct.setAllowedTypesOfMerchandize(5);

			cbOneTimeCharge = new JABSCheckBox();
			cbOneTimeCharge.setText(res.getString("cbOneTimeCharge"));
			cbOneTimeCharge.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// The one-time-charge product can only be edited when the box is ticked, the
					// form is not in mode 3, and at least one PWB delivery day exists. Mandatory
					// status follows the checkbox alone, so a ticked box with no delivery days
					// makes a required field that is disabled.
					srfOneTimeChargeProduct.setEnabled(cbOneTimeCharge.isSelected() && getMode() != 3
							&& getPwbDeliveryDays() != null && getPwbDeliveryDays().size() > 0);
					srfOneTimeChargeProduct.setNotNull(cbOneTimeCharge.isSelected());
					// A disabled product field is emptied, so a value hidden by the rule above is
					// never kept on the customer.
					if (!srfOneTimeChargeProduct.isEnabled())
						srfOneTimeChargeProduct.setPersistentObject(null);
				}
			});

		}

		cbAllowClientInvoiceEmailing = new JABSCheckBox();
		cbAllowClientInvoiceEmailing.setText(res.getString("allowClientInvoiceEmailing"));
		// enabled only if an email setting exists for client invoices
		try {
			boolean existsEmailSettingClientInvoices = ProxyAppServer.getInstance().getApplicationAccessMgr()
					.existEmailSettingForDocType(ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 24);
			if (existsEmailSettingClientInvoices)
				cbAllowClientInvoiceEmailing.setEnabled(true);
			else
				cbAllowClientInvoiceEmailing.setEnabled(false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// This checkbox exists only with the INV module value, and it is added to the layout under
		// the same flag.
		if (hasSpecialResidentialScansWithInv) {
			cbInvoiceSpecialScans = new JABSCheckBox();
			cbInvoiceSpecialScans.setText(res.getString("cbInvoiceSpecialScans"));
		}

		this.titleSoilReceiving = new JABSFaddingLabel();
		titleSoilReceiving.setText(res.getString("titleSoilReceiving"));

		this.titleOutscanSorting = new JABSFaddingLabel();
		titleOutscanSorting.setText(res.getString("titleOutscanSorting"));
		this.lblInscan = new JLabel();
		lblInscan.setText(res.getString("lblInRegistration"));
		this.cbInscan = new JABSCheckBox();
		cbInscan.setText(res.getString("cbRegistered"));
		cbInscan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionInscan();
			}
		});
		rbInscan = new JCustomerInner.InscanPwbRBBtnGroup().createABSRBBtnGroup();
		rbInscan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionInscanRb();
			}
		});

		this.cbNotRegisteredOut = new JABSCheckBox();
		cbNotRegisteredOut.setText(res.getString("cbNotRegisteredOut"));
		cbNotRegisteredOut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actionNotRegisteredOut();
			}
		});

		this.lblInscanPerWash = new JLabel();
		lblInscanPerWash.setText(res.getString("lblInscanPerWash"));
		this.cbAcceptItems = new JABSCheckBox();
		cbAcceptItems.setText(res.getString("cbAcceptItems"));
		cbAcceptItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				actionAcceptItems();
			}
		});
		this.rbReturn = new JCustomerInner.ReturnRBBtnGroup().createABSRBBtnGroup();
		this.cbAcceptItemsInactive = new JABSCheckBox();
		cbAcceptItemsInactive.setText(res.getString("cbAcceptItemsInactive"));
		cbAcceptItemsInactive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Ticking "accept items when inactive" forces the return choice to at least 1. An
				// unset value of 0 or below becomes 1, while 1 or 2 is kept, so a usable option is
				// always selected before actionAcceptItemsInactive reads it.
				rbReturnInactive.setSelectedValue(rbReturnInactive.getSelectedValue() < 1 ? 1 : rbReturnInactive
						.getSelectedValue());
				actionAcceptItemsInactive();
			}
		});
		this.rbReturnInactive = new JCustomerInner.ReturnInactiveRBBtnGroup().createABSRBBtnGroup();

		this.lblProducts = new JLabel();
		lblProducts.setText(res.getString("lblProducts"));
		rbAcceptProducts = new JCustomerInner.AcceptProductsRBBtnGroup().createABSRBBtnGroup();
		this.lblReturnItems = new JLabel();
		lblReturnItems.setText(res.getString("lblReturnItems"));
		this.cmbReturnItems = new JCustomerInner.ReturnItemsRBBtnGroup().createComboBox();
		cmbReturnItems.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblReturnItems.setLabelFor(cmbReturnItems);
		this.lblSortPer = new JLabel();
		lblSortPer.setText(res.getString("lblSortPer"));
		this.cmbSortPer = new JCustomerInner.SortOrderRBBtnGroup().createComboBox();
		cmbSortPer.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblSortPer.setLabelFor(cmbSortPer);

		if (useLAUNDRYTECHNIX) {
			this.cbRejectOnDeviceFull = new JABSCheckBox();
			cbRejectOnDeviceFull.setText(res.getString("cbRejectOnDeviceFull"));
			this.lblLtxSortingMethod = new JLabel();
			lblLtxSortingMethod.setText(res.getString("lblSortingMethod"));
			this.cmbLtxSortingMethod = LTXSortingMethodComboBox.createComboBox();
			cmbLtxSortingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			this.lblSortGroup = new JLabel();
			lblSortGroup.setText(res.getString("lblSortGroup"));
			this.txtSortGroup = new JABSStringTextField();
			// The sort group is at most 12 characters and is forced to uppercase.
			txtSortGroup.setNoOfChars(12);
			txtSortGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtSortGroup.setUppercase(true);
		}

		this.lblOutScanSortForResidential = new JLabel();
		lblOutScanSortForResidential.setText(res.getString("lblOutScanSortForResidential"));
		this.cmbOutScanSortForResidential = new JCustomerInner.OutScanSortRBBtnGroup().createComboBox();
		cmbOutScanSortForResidential.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblOutScanSortForResidential.setLabelFor(cmbOutScanSortForResidential);

		this.titleClientDeliveryNoteLayout = new JABSFaddingLabel();
		this.titleClientDeliveryNoteLayout.setText(this.res.getString("titleClientDeliveryNoteLayout"));
		this.lblCustomerNameOnLabelPwb = new JLabel();
		this.lblCustomerNameOnLabelPwb.setText(this.res.getString("lblCustomerNameOnLabelPwb"));
		this.txtCustomerNameOnLabelPwb = new JABSStringTextField();
		// The customer name on the label is limited to 30 characters.
		this.txtCustomerNameOnLabelPwb.setNoOfChars(30);
		this.txtCustomerNameOnLabelPwb.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.txtCustomerNameOnLabelPwb.setName("txtCustomerNameOnLabelPwb");
		// Every edit to the label name, whether an insert, a removal or an attribute change, calls
		// corelateCustomerNameOnLabel with false.
		txtCustomerNameOnLabelPwb.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				corelateCustomerNameOnLabel(false);
			}

			public void removeUpdate(DocumentEvent e) {
				corelateCustomerNameOnLabel(false);
			}

			public void changedUpdate(DocumentEvent e) {
				corelateCustomerNameOnLabel(false);
			}
		});
		this.lblCustomerNameOnLabelPwb.setLabelFor(this.txtCustomerNameOnLabelPwb);
		this.cbPrintSticker = new JABSCheckBox();
		this.cbPrintSticker.setText(this.res.getString("cbPrintSticker"));
		this.cbPrintWashList = new JABSCheckBox();
		this.cbPrintWashList.setText(this.res.getString("cbPrintWashList"));
		this.cbPrintLatePieces = new JABSCheckBox();
		this.cbPrintLatePieces.setText(this.res.getString("cbPrintLatePieces"));

		this.titlePrintedLabels = new JABSFaddingLabel();
		this.titlePrintedLabels.setText(this.res.getString("titlePrintedLabels"));
		// Key 11 holds the label-layout lists, and entry 3 is passed to the combo. A missing map
		// gives the combo null model data.
		HashMap labelLayoutMap = (HashMap) comboFixedInfo.get(Integer.valueOf(11));
		this.lblLabelLayout = new JLabel();
		this.lblLabelLayout.setText(this.res.getString("lblLabelLayout"));
		this.cmbLabelLayout = LabelLayoutComboBox.createComboBox();
		this.cmbLabelLayout
				.setModelData((labelLayoutMap == null ? null : (ArrayList) labelLayoutMap.get(Integer.valueOf(3))));
		this.cmbLabelLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblLabelLayout.setLabelFor(cmbLabelLayout);
		this.lblLabelPrice = new JLabel();
		this.lblLabelPrice.setText(this.res.getString("lblLabelPrice"));
		this.txtLabelPrice = new JABSPriceField(this);
		this.txtLabelPrice.setOptimizePriceField(true);
		this.txtLabelPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		this.txtLabelPrice.setPriceType("CUSTOMERLABELLAYOUTPRICE_PWB");

		this.lblPatchPrice = new JLabel();
		this.lblPatchPrice.setText(this.res.getString("lblPatchPrice"));
		this.txtPatchPrice = new JABSPriceField(this);
		this.txtPatchPrice.setOptimizePriceField(true);
		this.txtPatchPrice.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		this.txtPatchPrice.setPriceType("CUSTOMERLABELLAYOUTPRICE_PWB_PATCHING");

		this.lblFirstTimeFreeOfCharge = new JLabel();
		this.lblFirstTimeFreeOfCharge.setText(this.res.getString("lblFirstTimeFreeOfCharge"));
		this.txtFirstTimeFreeOfCharge = new JABSSpinField();
		this.txtFirstTimeFreeOfCharge.setMinMaxValues(0, 999);
		this.lblFirstTimeFreeOfCharge.setLabelFor(this.txtFirstTimeFreeOfCharge);
		this.cbPresortCustomer = new JABSCheckBox();
		this.cbPresortCustomer.setText(this.res.getString("cbPresortCustomer"));
		this.cbOutscanBulk = new JABSCheckBox();
		// The checkbox text joins two resource strings with a space.
		this.cbOutscanBulk.setText(res.getString("cbOutscanBulk") + " " + res.getString("cbOutscanBulk2"));
		cbOutscanBulk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				outscanBulk();
			}
		});
		this.cbShowQtyReceived = new JABSCheckBox();
		this.cbShowQtyReceived.setText(this.res.getString("cbShowQtyReceived"));
		this.cbShowIDCodes = new JABSCheckBox();
		this.cbShowIDCodes.setText(this.res.getString("cbShowIDCodes"));
		this.btnRemarksOnClientDeliveryNote = new JButton();
		this.btnRemarksOnClientDeliveryNote.setText(this.res.getString("btnRemarksOnClientDeliveryNote"));
		this.btnRemarksOnClientDeliveryNote.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionRemarksOnClientDeliveryNote();
			}
		});
		this.cmbPrintClientDeliveryNote = new JCustomerInner.PrintClientDeliveryNoteBtnGroup().createComboBox();
		this.cmbPrintClientDeliveryNote.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblPrintCDN = new JLabel(res.getString("printCDNLabel"));

		try {
			hasCappedClientInvoices = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			hasResidentialFlatRate = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Key 8 holds the form-layout lists by code. IC is used for invoices, EX for excess
		// invoices, DC for client delivery notes, and DN for resident delivery notes. Each is null
		// when the map is missing.
		HashMap map = (HashMap) comboFixedInfo.get(Integer.valueOf(8));
		if (useFakt) {
			this.titleInvoicingPWB = new JABSFaddingLabel();
			this.titleInvoicingPWB.setText(this.res.getString("lblInvoicing"));
			this.lblInvoiceLayoutPWB = new JLabel();
			this.lblInvoiceLayoutPWB.setText(this.res.getString("lblInvoice_Layout"));
			this.cmbInvoiceLayoutPWB = FormLayoutComboBox.createComboBox();
			this.cmbInvoiceLayoutPWB.setModelData(map == null ? null : (ArrayList) map.get("IC"));
			this.lblInvoiceLayoutPWB.setLabelFor(this.cmbInvoiceLayoutPWB);

			// end user price list
			this.lblEndUserPriceList = new JLabel(this.res.getString("lblEndUserPriceList"));
			this.cmbEndUserPriceList = GeneralPriceListComboBox.createComboBox(true);
			cmbEndUserPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// The price list combo is loaded immediately with the arguments false and 1.
			cmbEndUserPriceList.refresh(Boolean.FALSE.booleanValue(), 1);
			lblEndUserPriceList.setLabelFor(cmbEndUserPriceList);
		}

		// One checkbox serves both the capped-invoices module and the client-ceiling-amount
		// module. It is built if either is present, and the layout uses the same condition.
		if (hasCappedClientInvoices || hasResidentialFlatRate) {
			this.cbCappedClientInvoicesPWB = new JABSCheckBox();
			this.cbCappedClientInvoicesPWB.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionExcessInvoices();
				}
			});
			this.cbCappedClientInvoicesPWB.setText(this.res.getString("cbCappedClientInvoices"));
			this.lblExcessInvoiceLayoutPWB = new JLabel();
			this.lblExcessInvoiceLayoutPWB.setText(this.res.getString("lblExcessInvoiceLayout"));
			this.cmbExcessInvoiceLayoutPWB = FormLayoutComboBox.createComboBox();
			this.cmbExcessInvoiceLayoutPWB.setModelData(map == null ? null : (ArrayList) map
					.get("EX"));
			this.lblExcessInvoiceLayoutPWB.setLabelFor(this.cmbExcessInvoiceLayoutPWB);
		}

		ArrayList mapC = (map == null ? null : (ArrayList) map.get("DC"));
		this.lblPricePWB = new JLabel();
		this.lblPricePWB.setText(this.res.getString("lblPrice"));
		this.cmbPricePWB = new JCustomerInner.PricePWBRBBtnGroup().createComboBox();
		this.cmbPricePWB.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		this.lblLayoutClient = new JLabel();
		this.lblLayoutClient.setText(this.res.getString("lblLayout"));
		this.cmbLayoutClient = FormLayoutComboBox.createComboBox();
		this.cmbLayoutClient.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		this.cmbLayoutClient.setModelData(mapC);
		this.lblLayoutClient.setLabelFor(this.cmbLayoutClient);

		if (useResidentDelNote) {
			ArrayList mapResDelNote = (map == null ? null : (ArrayList) map.get("DN"));
			this.lblResDeliveryNoteLayout = new JLabel();
			this.lblResDeliveryNoteLayout.setText(this.res.getString("lblResDeliveryNoteLayout"));
			this.cmbResDeliveryNoteLayout = FormLayoutComboBox.createComboBox();
			this.cmbResDeliveryNoteLayout.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			this.cmbResDeliveryNoteLayout.setModelData(mapResDelNote);
			this.lblResDeliveryNoteLayout.setLabelFor(this.cmbResDeliveryNoteLayout);
		}

		// The default client delivery-note layout is the first DC entry. It is null when the list
		// is missing or empty.
		this.defaultClientDelNoteLayout = (mapC != null && mapC.size() > 0 ? (FormLayout) mapC.get(0) : null);

		this.lblClientFilter = new JLabel();
		lblClientFilter.setText(res.getString("lblClientFilter"));
		rbClientFilter = new JCustomerInner.ClientFilterRBBtnGroup().createABSRBBtnGroup();

		// Panel where all the information relevant to a PWB client is grouped
		pwb1Tab = new ABSGridBagPanel();
		pwb1Tab.addFilledComponent(titleServicesPwb, 1, 1, 10, 1, GridBagConstraints.HORIZONTAL);
		pwb1Tab.addComponent(lblDeliveryOn, 2, 1);
		ABSGridBagPanel pwbDaysPanel = new ABSGridBagPanel();
		for (int i = 0; i < 7; i++) {
			if (settingDeliveryDays == true) {
				// With day labels, each day takes two columns: the label at 2+2i and the field at
				// 3+2i. For example, day 0 uses columns 2 and 3, and day 6 uses columns 14 and 15.
				// Without labels, the fields sit in columns 1 to 7.
				pwbDaysPanel.addComponent(lblDeliveryDay[i], 1, 2 + i * 2);
				pwbDaysPanel.addComponent(pwbDeliveryDaysInputFields[i].getComponent(), 1, 3 + i * 2);
			} else
				pwbDaysPanel.addComponent(pwbDeliveryDaysInputFields[i].getComponent(), 1, 1 + i);
		}
		pwb1Tab.addAnchoredComponent(pwbDaysPanel, 2, 2, 7, 1, GridBagConstraints.WEST);
		pwb1Tab.addComponent(lblCustomerClients, 3, 1);
		pwb1Tab.addComponent(rbClients.getRBButton(0), 3, 2, 4, 1);
		pwb1Tab.addComponent(rbClients.getRBButton(1), 3, 6, 4, 1);
		int idx = 4;
		// settingSpecialClients selects which client options appear. Any value above 0 shows the
		// label, 3 or more adds "unknown", and 1, 2, 4 or 5 add the pool option. With 4 or 5 both
		// options appear on consecutive rows, because idx advances after each one.
		if (settingSpecialClients > 0) {
			pwb1Tab.addComponent(lblAllowClients, idx, 1);
		}
		if (settingSpecialClients >= 3)
			pwb1Tab.addComponent(cbAllowUnknownClient, idx++, 2, 4, 1);
		if (settingSpecialClients == 1 || settingSpecialClients == 2 || settingSpecialClients == 4
				|| settingSpecialClients == 5) {
			pwb1Tab.addComponent(cbAllowPoolClient, idx, 2, 4, 1);
			pwb1Tab.addComponent(cmbAllowPoolClient, idx++, 6, 4, 1);
		}

		JPanel panelInactiveClientsServiceDays = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelInactiveClientsServiceDays.add(lblContinueServiceClients);
		panelInactiveClientsServiceDays.add(sfInactiveClientsServiceDays);
		panelInactiveClientsServiceDays.add(lblDaysAfterDateInactive);
		// The inactive-client service-days panel is placed at a fixed row 3, column 9, next to the
		// client radio buttons, regardless of idx.
		pwb1Tab.addComponent(panelInactiveClientsServiceDays, 3, 9, 2, 1);

		// This skips one row so the right-hand repair block and the section titles do not share
		// the last client-options row.
		idx++;

		// The repair options appear when the setting is non-zero or still at its default. They are
		// hidden only when the setting is fixed at 0. Each of the three buttons takes its own row
		// in column 10.
		if (settingAllowRepair != 0 || !fixedSettingAllowRepair) {
			pwb1Tab.addComponent(lblAllowRepair, idx, 9);
			pwb1Tab.addComponent(rbAllowRepair.getRBButton(0), idx++, 10, 4, 1);
			pwb1Tab.addComponent(rbAllowRepair.getRBButton(1), idx++, 10, 4, 1);
			pwb1Tab.addComponent(rbAllowRepair.getRBButton(2), idx++, 10, 4, 1);
		}

		pwb1Tab.addFilledComponent(titleSoilReceiving, idx, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		pwb1Tab.addFilledComponent(titleOutscanSorting, idx++, 9, 2, 1, GridBagConstraints.HORIZONTAL);
		// left column rows continue in idx, right column rows in idx1
		int idx1 = idx;
		pwb1Tab.addComponent(lblInscan, idx, 1);
		pwb1Tab.addComponent(cbInscan, idx, 2, 4, 1);
		pwb1Tab.addComponent(rbInscan.getRBButton(1), idx, 6, 3, 1);
		// The pre-increment puts the second inscan option on the row below the first. The
		// following idx++ then moves past it. The same pattern is used for the return options.
		pwb1Tab.addComponent(rbInscan.getRBButton(2), ++idx, 6, 3, 1);
		idx++;
		// The not-registered-out box is hidden only when out registration is fixed and set to 0.
		if (!settingOutRegistrationFixed || settingOutRegistration != 0)
			pwb1Tab.addComponent(cbNotRegisteredOut, idx++, 6, 3, 1);
		pwb1Tab.addComponent(cbPrintSticker, idx1++, 9, 2, 1);
		pwb1Tab.addComponent(cbPrintWashList, idx1++, 9, 2, 1);
		pwb1Tab.addComponent(cbPresortCustomer, idx1++, 9, 2, 1);
		pwb1Tab.addComponent(cbOutscanBulk, idx1++, 9, 2, 1);

		pwb1Tab.addComponent(lblInscanPerWash, idx, 1);
		pwb1Tab.addComponent(cbAcceptItems, idx, 2, 4, 1);
		pwb1Tab.addComponent(rbReturn.getRBButton(1), idx, 6, 3, 1);
		pwb1Tab.addComponent(rbReturn.getRBButton(2), ++idx, 6, 3, 1);
		idx++;
		pwb1Tab.addComponent(cbAcceptItemsInactive, idx, 2, 4, 1);
		pwb1Tab.addComponent(rbReturnInactive.getRBButton(1), idx, 6, 3, 1);
		pwb1Tab.addComponent(rbReturnInactive.getRBButton(2), ++idx, 6, 3, 1);

		pwb1Tab.addComponent(lblProducts, ++idx, 1);
		pwb1Tab.addComponent(rbAcceptProducts.getRBButton(1), idx, 2, 4, 1);
		// With LaundryTechnix, this checkbox is inserted into the right column before the
		// return-items row, shifting the rows below it down by one.
		if (useLAUNDRYTECHNIX)
			pwb1Tab.addFilledComponent(cbRejectOnDeviceFull, idx1++, 9, 2, 1, GridBagConstraints.HORIZONTAL);
		pwb1Tab.addComponent(rbAcceptProducts.getRBButton(2), ++idx, 2, 4, 1);
		pwb1Tab.addComponent(lblClientFilter, ++idx, 1);
		pwb1Tab.addComponent(rbClientFilter.getRBButton(0), idx, 2, 4, 1);
		pwb1Tab.addComponent(rbClientFilter.getRBButton(1), ++idx, 2, 4, 1);
		pwb1Tab.addComponent(rbClientFilter.getRBButton(2), ++idx, 2, 4, 1);
		pwb1Tab.addComponent(lblReturnItems, idx1, 9);
		pwb1Tab.addFilledComponent(cmbReturnItems, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		// LaundryTechnix replaces the plain sort order with its own sorting method combo on the
		// same row.
		if (useLAUNDRYTECHNIX) {
			pwb1Tab.addComponent(lblLtxSortingMethod, idx1, 9);
			pwb1Tab.addFilledComponent(cmbLtxSortingMethod, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		} else {
			pwb1Tab.addComponent(lblSortPer, idx1, 9);
			pwb1Tab.addFilledComponent(cmbSortPer, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		}
		pwb1Tab.addComponent(lblOutScanSortForResidential, idx1, 9);
		pwb1Tab.addFilledComponent(cmbOutScanSortForResidential, idx1++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		if (useLAUNDRYTECHNIX) {
			pwb1Tab.addComponent(lblSortGroup, idx1, 9);
			pwb1Tab.addComponent(txtSortGroup, idx1++, 10);
		}

		pwbPanel = new JPanel(new BorderLayout());
		pwbPanel.add(pwb1Tab, BorderLayout.NORTH);

		pwb2Tab = new ABSGridBagPanel();
		idx = 1;
		pwb2Tab.addFilledComponent(titlePrintedLabels, idx, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		pwb2Tab.addFilledComponent(titleClientDeliveryNoteLayout, idx++, 9, 2, 1, GridBagConstraints.HORIZONTAL);

		pwb2Tab.addComponent(lblLabelLayout, idx, 1);
		pwb2Tab.addComponent(cmbLabelLayout, idx, 2, 7, 1);

		pwb2Tab.addComponent(cbShowQtyReceived, idx++, 9, 2, 1);
		pwb2Tab.addComponent(lblCustomerNameOnLabelPwb, idx, 1);
		pwb2Tab.addComponent(txtCustomerNameOnLabelPwb, idx, 2, 7, 1);
		pwb2Tab.addComponent(cbShowIDCodes, idx++, 9, 2, 1);
		pwb2Tab.addComponent(lblLabelPrice, idx, 1);
		pwb2Tab.addComponent(txtLabelPrice, idx, 2, 7, 1);
		pwb2Tab.addComponent(cbPrintLatePieces, idx++, 9, 2, 1);
		pwb2Tab.addComponent(lblPatchPrice, idx, 1);
		pwb2Tab.addComponent(txtPatchPrice, idx, 2, 7, 1);
		pwb2Tab.addComponent(lblPricePWB, idx, 9);
		pwb2Tab.addFilledComponent(cmbPricePWB, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		pwb2Tab.addComponent(lblFirstTimeFreeOfCharge, idx, 1);
		pwb2Tab.addComponent(txtFirstTimeFreeOfCharge, idx, 2, 2, 1);

		pwb2Tab.addComponent(new JLabel(res.getString("lblLabels")), idx, 4, 5, 1);

		pwb2Tab.addComponent(lblLayoutClient, idx, 9);
		pwb2Tab.addFilledComponent(cmbLayoutClient, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		pwb2Tab.addComponent(lblPrintCDN, idx, 9);
		pwb2Tab.addFilledComponent(cmbPrintClientDeliveryNote, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);

		if (useResidentDelNote) {
			pwb2Tab.addComponent(lblResDeliveryNoteLayout, idx, 9);
			pwb2Tab.addFilledComponent(cmbResDeliveryNoteLayout, idx++, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		}

		pwb2Tab.addComponent(btnRemarksOnClientDeliveryNote, idx++, 9, 2, 1);

		if (useFakt) {
			// The invoicing title takes a full row. The invoice layout combo then shares the next
			// row with the excess-invoice controls on the right.
			pwb2Tab.addFilledComponent(this.titleInvoicingPWB, idx++, 1, 10, 1, GridBagConstraints.HORIZONTAL);
			pwb2Tab.addComponent(lblInvoiceLayoutPWB, idx, 1);
			pwb2Tab.addFilledComponent(cmbInvoiceLayoutPWB, idx, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		}

		// The excess-invoice controls share a row with the invoice layout. When they are absent,
		// idx still advances so the end-user price list stays on its own row.
		if (hasCappedClientInvoices || hasResidentialFlatRate) {
			pwb2Tab.addComponent(cbCappedClientInvoicesPWB, idx++, 9);
			pwb2Tab.addComponent(lblExcessInvoiceLayoutPWB, idx, 9);
			pwb2Tab.addFilledComponent(cmbExcessInvoiceLayoutPWB, idx, 10, 1, 1, GridBagConstraints.HORIZONTAL);
		} else
			idx++;

		if (useFakt) {
			pwb2Tab.addComponent(lblEndUserPriceList, idx, 1);
			pwb2Tab.addFilledComponent(cmbEndUserPriceList, idx++, 2, 7, 1, GridBagConstraints.HORIZONTAL);
		}

		if (usePwbRent)
			pwb2Tab.addComponent(cbAllowRentPWB, idx++, 2, 2, 1);

		// This checks for the object instead of repeating the one-time-charge condition, because
		// the controls were only created under that condition.
		if (cbOneTimeCharge != null) {
			pwb2Tab.addComponent(lblOneTimeCharge, idx, 1);
			pwb2Tab.addComponent(cbOneTimeCharge, idx, 2);
			pwb2Tab.addComponent(srfOneTimeChargeProduct, idx++, 3);
		}

		pwb2Tab.addComponent(cbAllowClientInvoiceEmailing, idx++, 2, 2, 1);

		if (hasSpecialResidentialScansWithInv)
			pwb2Tab.addComponent(cbInvoiceSpecialScans, idx++, 2, 2, 1);

		pwbLayoutsPanel = new JPanel(new BorderLayout());
		pwbLayoutsPanel.add(pwb2Tab, BorderLayout.NORTH);

		// Return-items option 3 is visible only when PWB scanning by route is enabled. This runs
		// last, after the combo is placed.
		cmbReturnItems.setOptionVisible(3, settingPWBScanByRoute);
	}

}
