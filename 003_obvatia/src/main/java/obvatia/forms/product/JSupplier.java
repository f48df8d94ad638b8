/*
 * Swing form for viewing and editing one Supplier. It copies values between its widgets and a
 * Supplier, validates them, and sends create, load, update and delete calls through the product
 * manager of ProxyAppServer. jbInit loads the resource bundle, then initialize reads module flags
 * and builds the widgets, and then the grid and tabs are laid out. Optional blocks exist only when
 * their flag is set, and the mapping and validation code checks the same flags. Mode 1 resets the
 * number and dates, mode 4 turns delivery days into new rows, and both clear the supplier type. A
 * PDF can be attached by path and reopened through a temporary file, and EDI settings keep an ILN
 * number plus a computed check digit.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierDocument;
import obvatia.bl.product.SupplierEDISettings;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.GenericEmailAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.garment.ShipmentTypeComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.plant.FormLayoutComboBox;
import obvatia.models.product.ConfirmFileFormatRBGroupModel;
import obvatia.models.product.ElectronicDataTransferRBGroupModel;
import obvatia.models.product.ExportFileFormatRBGroupModel;
import obvatia.models.product.SendOrderRBGroupModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSFileChooserButton;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSOpenButton;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel for input/output of Supplier data.
 */
@SuppressWarnings("serial")
public class JSupplier extends JABSPresentationObject {

	/**
	 * Bundle Supplier_Res, loaded by jbInit before initialize runs, because every label, title and
	 * message in this class is read from it.
	 */
	ABSResourceBundle res;

	JLabel lblNumber;
	JABSNumberTextField txtNumber;
	JLabel lblName;
	JABSStringTextField txtName;
	GenericAddressPanel addressPanel;
	JLabel lblPhone;
	JABSStringTextField txtPhone;
	JLabel lblFax;
	JABSStringTextField txtFax;
	JLabel lblEmail;
	JLabel lblWebSite;
	JABSStringTextField txtWebSite;
	JLabel lblCreditorNumber;
	JABSStringTextField txtCreditorNumber;
	JLabel lblCurrency;
	CurrencyComboBox cmbCurrency;
	JLabel lblCountry;
	CountryComboBox cmbCountry;
	JABSFaddingLabel titleFileLayout;
	JABSComboBox cmbFileLayout;
	JLabel lblFileLayout;
	JLabel lblDiscount;
	private JABSFaddingLabel lblSupplierTerms;
	JABSNumberTextField txtDiscount;
	JLabel lblWithin;
	JLabel lblOverall;
	JABSNumberTextField txtOverall;
	JLabel lblDays;
	JABSNumberTextField txtDays;
	JLabel lblPaymentTerms;
	JABSStringTextField txtPaymentTerms;
	JLabel lblDeliveryTerms;
	JABSStringTextField txtDeliveryTerms;
	JABSFaddingLabel titleReportLayout;
	JLabel lblLayout;
	FormLayoutComboBox cmbLayout;
	JLabel lblRemark;
	JABSTextArea txtRemark;
	JABSCheckBox cbPurchasePrice;
	JLabel lblPurchasePrice;
	JLabel lblSizeChart;

	private JABSStringTextField txtDocumentName;
	/**
	 * Absolute path of the last loaded document. The chooser button starts browsing there, and it
	 * stays empty until a file is loaded.
	 */
	private String documentPath;
	private File documentFile;
	private JABSCheckBox cbDocument;
	private ABSFileChooserButton btnChooseDocument;
	/**
	 * Document name as it stood after the last successful load. findDocument checks the file again
	 * only when the text differs from this value. resetDocument sets it to "x", so a later entry
	 * is treated as new.
	 */
	private String oldValueDocumentName = "";
	private JABSOpenButton btnOpenDocument;

	JTabbedPane tabPanel;

	private JABSFaddingLabel titleOrderForm;
	private JLabel lblSendOrder;
	private ABSRBBtnGroup rbSendOrder;
	private JLabel lblAverageShipmentCost;
	private JABSRealTextField txtAverageShipmentCost;
	/**
	 * Set by readSystemSettingsAndModules. When false, the purchasing, supplier terms, file layout
	 * and lead time widgets are never created and stay null, so the mapping and validation code
	 * checks this flag before touching them.
	 */
	private boolean hasStockRoomModuleDef;
	private SupplierContactPersonTable contactPersonTable;
	private SupplierLeadTimesTable leadTimesTable;
	/**
	 * True when the FININTERFACEPOS module is present. It controls whether the financial export
	 * checkbox is created, placed and mapped.
	 */
	private boolean moduleFININTERFACEPOS;

	private JABSFaddingLabel lblFinExport;
	private JABSCheckBox cbFinExport;
	private JLabel lblSupplierType;
	private JABSCheckBox cbSupplierType;
	private JLabel lblStockroom;
	private StockRoomComboBox cmbStockroom;
	private JABSDateField dateActive;
	private JLabel lblDateActive;
	private JABSDateField dateInactive;
	private JLabel lblDateInactive;
	/**
	 * Raised by mapScreenToObject in mode 1 or when either date changed. validateObject then runs
	 * the purchase order check once and clears it, and mapObjectToScreen clears it on every load.
	 */
	private boolean showDateMessage = false;
	/**
	 * Document attached to the supplier. mapObjectToScreen always leaves it non-null, while
	 * findDocument, resetDocument and failed loads can set it back to null.
	 */
	private SupplierDocument supplierDocument;
	/**
	 * Value of the PHONEFAXLENGTH setting. A value of 1 widens the phone and fax fields to 30
	 * characters; any other value, including the 0 stored on a read failure, gives 15.
	 */
	private int phoneFaxLength;
	private boolean hasPOSHIPMENT;
	private JLabel lblShipmentType;
	private ShipmentTypeComboBox cmbShipmentType;
	private boolean hasAdvancedPurchasing;
	private JABSCheckBox cbModificationsBySupplier;

	private transient GenericEmailAddressPanel emailAddressPanel;

	/**
	 * When true, initializeEDISettings creates the ILN and format widgets and the third data
	 * transfer button is enabled; otherwise those widgets stay null.
	 */
	private boolean hasEDIPurchasing;

	private JABSFaddingLabel titleElectronicDataTransfer;
	private JLabel lblDataTransfer;
	private ABSRBBtnGroup rbElectronicDataTransfer;
	private JABSFaddingLabel titleEDISettings;
	private JLabel lblILNNumber;
	private JABSStringTextField txtILNNumber;
	private JABSRedisplayField txtILNNumberCheckDigit;
	private JLabel lblImportFormat;
	private JABSOptionsComboBox cmbImportFormat;
	private JLabel lblExportFormat;
	private JABSOptionsComboBox cmbExportFormat;
	private SupplierDeliveryDaysPanel deliverydaysPanel;
	/**
	 * Kept in a field so actionDestroy can remove this same listener instance from tabPanel.
	 */
	private ChangeListener tabChangeListener;
		

	/**
	 * Starts with an empty Supplier as current object, so mapping and mode handling have a target
	 * before anything is loaded.
	 */
	public JSupplier() {
		super();
		setCurrentObject(new Supplier());
	}
	
	/**
	 * Checks if the stockroom module is defined for this installation and
	 * business unit.
	 * @return true, if the warehouse module is installed
	 */
	protected static boolean hasStockRoomModule() {
		// Asks the server whether the plant of the current business unit has the "MAG" module. Any
		// exception shows a dialog and is treated as not installed.
		try {
			return ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"MAG");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Cannot determine if stockroom module is installed");
			return false;
		}
	}
	

	@Override
	public void create() throws Exception {
		// The server's generic create returns the new ID. It is written back into the same object,
		// so later store and remove calls address the new row.
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getProductMgr().genericCreate(po));
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		// Returns a freshly loaded Supplier; the current object is not replaced here.
		return ProxyAppServer.getInstance().getProductMgr().genericLoad(id, Supplier.class);
	}

	@Override
	public void remove() throws Exception {
		// Deletes by the current object's ID, so the object must have been created or loaded
		// first.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(getCurrentObject().getID(), Supplier.class);
	}

	@Override
	public void store() throws Exception {
		ProxyAppServer.getInstance().getProductMgr().genericUpdate(getCurrentObject());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		// Optional blocks are written only when their module flag is set, so fields of modules
		// that are not present keep the values loaded with the supplier.
		Supplier supplier = (Supplier) po;
		supplier.setSupplierNumber((int) txtNumber.getValue());
		supplier.setName(txtName.getText());
		// Checkbox to int: selected gives supplier type 1 and cleared gives 0, matching the == 1
		// test in mapObjectToScreen.
		if (cbSupplierType.isSelected()) {
			supplier.setSupplierType(1);
		} else {
			supplier.setSupplierType(0);
		}
		supplier.setSupplyingStockroom((StockRoom) cmbStockroom.getSelectedItem());
		// Reuses the supplier's own Address object when there is one; a new Address is made only
		// for suppliers without one.
		Address address = supplier.getAddress() != null ? supplier.getAddress() : new Address();
		addressPanel.mapPanelToObject(address);
		supplier.setAddress(address);
		supplier.setFax(txtFax.getText());
		supplier.setPhone(txtPhone.getText());

		supplier.setEMail(emailAddressPanel.getEmailAddress());

		supplier.setWebSite(txtWebSite.getText());
		supplier.setCreditorNumber(txtCreditorNumber.getText());
		supplier.setCurrency((Currency) cmbCurrency.getSelectedItem());
		supplier.setCountry((Country) cmbCountry.getSelectedItem());
		supplier.setOrderFormRemark(txtRemark.getText());
		supplier.setFormLayout((FormLayout) cmbLayout.getSelectedItem());
		if (hasStockRoomModuleDef) {
			supplier.setSendPurchaseOrder(rbSendOrder.getSelectedValue());
			supplier.setElectronicDataTransfer(rbElectronicDataTransfer.getSelectedValue());
			if (hasEDIPurchasing) {
				mapScreenToObjectEDISettings(supplier);
			}
			supplier.setAverageShipmentCost(txtAverageShipmentCost.getValue());
			supplier.setPrintPriceOnPO(cbPurchasePrice.isSelected());
			supplier.setPaymentTerms(txtPaymentTerms.getText());
			supplier.setDeliveryTerms(txtDeliveryTerms.getText());
			supplier.setDiscountPercDays((int) txtDays.getValue());
			supplier.setDiscountOverall((int) txtOverall.getValue());
			supplier.setDiscountWithin((int) txtDiscount.getValue());
			// File layout is stored 1-based: combo index 0 becomes 1, index 1 becomes 2, and no
			// selection (-1) becomes 0, which mapObjectToScreen treats as unset.
			supplier.setFileLayout(cmbFileLayout.getSelectedIndex() + 1);
			SetEnableDiscount();
		}
		if (moduleFININTERFACEPOS) {
			supplier.setFinExport(cbFinExport.isSelected());
		}
		deliverydaysPanel.mapPanelToObject(supplier);
		Date dateAct = dateActive.getSQLDate();
		Date dateInact = dateInactive.getSQLDate();
		// Once raised, the flag stays set until validateObject clears it. The date comparison must
		// run before the two setters below, because it compares the screen dates with the values
		// the supplier held before this mapping.
		if (!showDateMessage) {
			if (getMode() == 1
					|| ABSUtil.compareSQLDates(dateAct, supplier.getDateactive()) != 0
					|| ABSUtil.compareSQLDates(dateInact, supplier.getDateinactive()) != 0) {
				showDateMessage = true;
			}
		}
		supplier.setDateactive(dateAct);
		supplier.setDateinactive(dateInact);

		// With the checkbox set, the pending document gets today's start date and the supplier ID
		// and is attached. With it cleared, a document already saved (ID above 0) is deleted on
		// the server right away, during mapping rather than on store. If that delete fails, the
		// error is reported and the supplier's document is still set to null.
		if (cbDocument.isSelected()) {
			if (supplierDocument != null) {
				supplierDocument.setStartDate(new Date(System.currentTimeMillis()));
				supplierDocument.setSupplierID(supplier.getID());
				supplier.setSupplierDocument(supplierDocument);
			}
		} else {
			if (supplierDocument != null && supplierDocument.getID() > 0) {
				// we need to delete additional record
				try {
					ProxyAppServer.getInstance().getProductMgr().genericDelete(supplierDocument.getID(),
							SupplierDocument.class);
					supplierDocument = null;
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				supplier.setSupplierDocument(null);
			}
		}

		// Written only while the combo is shown, which needs a shipment module and at least one
		// loaded shipment type.
		if (isShipmentTypeVisible()) {
			supplier.setShipmentType((ShipmentType) cmbShipmentType.getSelectedItem());
		}
		if (hasAdvancedPurchasing) {
			// Stored as 1 when ticked and 0 otherwise, the same encoding mapObjectToScreen tests.
			supplier.setModificationsBySupplier(cbModificationsBySupplier.isSelected() ? 1 : 0);
		}
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Freshly loaded values have not been edited yet, so any pending date warning is dropped.
		showDateMessage = false;
		Supplier supplier = (Supplier) po;
		contactPersonTable.populate(supplier);
		txtNumber.setValue(supplier.getSupplierNumber());
		// In mode 1 the number is blanked right after being set, and because txtNumber is not-null
		// the user has to enter a new one.
		if (getMode() == 1) {
			txtNumber.setText("");
		}
		txtName.setText(supplier.getName());
		cbSupplierType.setSelected(supplier.getSupplierType() == 1);
		setStockroomSelectionEnabled(cbSupplierType.isSelected());
		// Mode 1 starts with today as the active date and ABSUtil.getABSMaxDate() as the inactive
		// date, instead of the object's dates.
		if (getMode() == 1) {
			dateActive.setDate(new java.sql.Date(System.currentTimeMillis()));
			dateInactive.setDate(ABSUtil.getABSMaxDate());
		} else {
			dateActive.setDate(supplier.getDateactive());
			dateInactive.setDate(supplier.getDateinactive());
		}
		// Outside modes 1 and 4, type and stockroom are read-only, and all stockrooms are loaded
		// (null criteria) so the stored one can be selected. In modes 1 and 4, the list is limited
		// by refreshStockroom and the type is cleared. This overrides the value set from the
		// supplier above and leaves no stockroom chosen.
		if (getMode() != 1 && getMode() != 4) {
			cbSupplierType.setEnabled(false);
			cbSupplierType.setSelected(supplier.getSupplierType() == 1);
			cmbStockroom.refresh(null);
			cmbStockroom.setSelectedItem(supplier.getSupplyingStockroom());
			cmbStockroom.setEnabled(false);
		} else {
			cbSupplierType.setEnabled(true);
			refreshStockroom();
			cbSupplierType.setSelected(false);
			cmbStockroom.setEnabled(false);
			cmbStockroom.setSelectedNullItem();
		}
		Address address = supplier.getAddress() != null ? supplier.getAddress() : new Address();
		addressPanel.mapObjectToPanel(address);
		txtFax.setText(supplier.getFax());
		txtPhone.setText(supplier.getPhone());

		emailAddressPanel.setEmailAddress(supplier.getEMail());
		emailAddressPanel.enableBtnOpenEmailClient();
		
		txtWebSite.setText(supplier.getWebSite());
		txtCreditorNumber.setText(supplier.getCreditorNumber());
		cmbCurrency.setSelectedItem(supplier.getCurrency());
		cmbCountry.setSelectedItem(supplier.getCountry());
		txtRemark.setText(supplier.getOrderFormRemark());
		cmbLayout.setSelectedItem(supplier.getFormLayout());
		if (hasStockRoomModuleDef) {
			rbSendOrder.setSelectedValue(supplier.getSendPurchaseOrder());
			rbElectronicDataTransfer.setSelectedValue(supplier.getElectronicDataTransfer());
			// Transfer button index 2 can be chosen only when the EDIPURCHASING module is present.
			rbElectronicDataTransfer.getRBButton(2).setEnabled(hasEDIPurchasing);
			if (hasEDIPurchasing) {
				mapObjectToScreenEDISettings(supplier);
			}
			// Enabled at load only when the send purchase order value is 4.
			// actionElectronicDataTransfer sets the enabled state again whenever the transfer
			// option changes.
			cmbFileLayout.setEnabled(supplier.getSendPurchaseOrder() == 4);
			// Clearing first means a stored 0 leaves the combo empty, while a stored 2 selects
			// index 1.
			cmbFileLayout.setSelectedIndex(-1);
			if (supplier.getFileLayout() > 0) {
				cmbFileLayout.setSelectedIndex(supplier.getFileLayout() - 1);
			}
			// Decimal places of the average shipment cost follow the supplier's currency. The
			// cmbCurrency listener keeps them in step when the user picks another currency.
			if (supplier.getCurrency() != null) {
				txtAverageShipmentCost.setFractionDigits(supplier.getCurrency().getDecimals());
			}
			txtAverageShipmentCost.setValue(supplier.getAverageShipmentCost());
			cbPurchasePrice.setSelected(supplier.isPrintPriceOnPO());
			txtDays.setValue(supplier.getDiscountPercDays());
			txtOverall.setValue(supplier.getDiscountOverall());
			txtDiscount.setValue(supplier.getDiscountWithin());
			txtPaymentTerms.setText(supplier.getPaymentTerms());
			txtDeliveryTerms.setText(supplier.getDeliveryTerms());
			SetEnableDiscount();
			leadTimesTable.populate(supplier);
		}
		if (moduleFININTERFACEPOS) {
			cbFinExport.setSelected(supplier.isFinExport());
		}

		// In mode 4 the delivery days become new rows before the panel is filled from them.
		if (getMode() == 4) {
			resetInfoForAllDelDays(supplier);
		}

		deliverydaysPanel.mapObjectToPanel(supplier, getAccessLevel(), supplier.getDeliveryDay());

		// An inactive stored shipment type makes the combo refresh with false instead of true, so
		// the stored type can still be selected; the item listener then paints it orange.
		if (isShipmentTypeVisible()) {
			if (supplier.getShipmentType() != null && !supplier.getShipmentType().isActive()) {
				cmbShipmentType.refreshOnlyForActive(false);
			} else {
				cmbShipmentType.refreshOnlyForActive(true);
			}
			// Mode 1 preselects the type flagged as default, or nothing if none is flagged. Other
			// modes show the stored type or clear the field.
			if (getMode() == 1) {
				// set default shipment type
				cmbShipmentType.setSelectedItem(getDefaultShipmentType());
			} else {
				if (supplier.getShipmentType() != null) {
					cmbShipmentType.setSelectedItem(supplier.getShipmentType());
				} else {
					cmbShipmentType.clearField();
				}
			}
		}
		if (hasAdvancedPurchasing) {
			cbModificationsBySupplier.setSelected(supplier.getModificationsBySupplier() == 1);
		} else {
			cbModificationsBySupplier.setSelected(false);
		}

		// After this block supplierDocument is never null. A supplier without a document gets an
		// empty SupplierDocument, whose document type then decides the checkbox. The name field
		// stays disabled and is required only while the checkbox is set.
		if (supplier.getSupplierDocument() != null) {
			supplierDocument = supplier.getSupplierDocument();
			txtDocumentName.setText(supplierDocument.getDocumentName());
			btnOpenDocument.setEnabled(true);
		} else {
			supplierDocument = new SupplierDocument();
			txtDocumentName.setText("");
			btnOpenDocument.setEnabled(false);
		}
		cbDocument.setSelected(supplierDocument.getDocumentType() == 1);
		txtDocumentName.setEnabled(false);
		txtDocumentName.setNotNull(cbDocument.isSelected());
		btnChooseDocument.setEnabled(cbDocument.isSelected());

	}

	/*
	 * Used in copy mode to reset IDs and identification information for
	 * replicated information
	 */
	private void resetInfoForAllDelDays(Supplier supplier) {
		// Each delivery day is unlinked, given ID -1 and flag 'I', so it is inserted as a new row.
		// The index is taken before the loop. When the current day is not in the list (-1) or is
		// first, element 0 becomes the current delivery day.
		if (supplier.getAllDelDays() == null) {
			return;
		}
		int idx = supplier.getAllDelDays().indexOf(supplier.getDeliveryDay());

		supplier.getAllDelDays().forEach(e -> {
			e.setSupplier(null);
			e.setID(-1);
			e.setDbFlag('I');
		});

		supplier.setDeliveryDay(supplier.getAllDelDays().get(idx > 0 ? idx : 0));
	}

	/**
	 * Inits the graphical components of the <code>JSupplier</code> panel.
	 */
	protected void initialize() {
		// Must run first, because the module flags and the phone length decide which components
		// are created and how wide they are.
		readSystemSettingsAndModules();

		lblNumber = new JLabel();
		lblNumber.setText(res.getString( "lblNumber_Text"));
		txtNumber = new JABSNumberTextField();
		txtNumber.setNotNull(true);
		txtNumber.setNoOfChars(8);
		txtNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtNumber.setPositive(true);
		lblNumber.setLabelFor(txtNumber);
		lblName = new JLabel();
		lblName.setText(res.getString( "lblName_Text"));
		txtName = new JABSStringTextField();
		txtName.setNotNull(true);
		txtName.setNoOfChars(40);
		txtName.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		lblName.setLabelFor(txtName);
		lblSupplierType = new JLabel();
		lblSupplierType.setText(res.getString("lblSupplierType"));
		cbSupplierType = new JABSCheckBox();
		setSupplierTypeSelectionEnabled(true);
		// Ticking the supplier type enables the stockroom combo and makes it required; unticking
		// clears and disables it.
		cbSupplierType.addActionListener(ev -> setStockroomSelectionEnabled(cbSupplierType.isSelected()));
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom"));
		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(false);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.setSelectedNullItem();
		lblStockroom.setLabelFor(cmbStockroom);
		dateActive = new JABSDateField();
		lblDateActive = new JLabel();
		lblDateActive.setText(res.getString("dateActive"));
		dateInactive = new JABSDateField();
		dateInactive.setEndDateField();
		lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("dateInactive"));

		// The address panel is built with the country of the current plant.
		addressPanel = new GenericAddressPanel(ABSSettings.getCurrentBusinessUnit().getPlant().getCountry());
		lblFax = new JLabel();
		lblFax.setText(res.getString( "lblFax_Text"));
		txtFax = new JABSStringTextField();
		// A PHONEFAXLENGTH of 1 gives 30 characters and a wider field; any other value gives 15.
		txtFax.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
		txtFax.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblFax.setLabelFor(txtFax);
		lblPhone = new JLabel();
		lblPhone.setText(res.getString( "lblPhone_Text"));
		txtPhone = new JABSStringTextField();
		txtPhone.setNoOfChars(phoneFaxLength == 1 ? 30 : 15);
		txtPhone.setPreferredSize(phoneFaxLength == 1 ? ABSGridBagPanel.MEDIUM_2_FIELD : ABSGridBagPanel.MEDIUM_FIELD);
		lblPhone.setLabelFor(txtPhone);
		lblEmail = new JLabel();
		lblEmail.setText(res.getString( "lblEmail_Text"));
		emailAddressPanel = new GenericEmailAddressPanel();
		lblEmail.setLabelFor(emailAddressPanel.getTxtEmailAddress());
		lblWebSite = new JLabel();
		lblWebSite.setText(res.getString( "lblWebSite_Text"));
		txtWebSite = new JABSStringTextField();
		txtWebSite.setNoOfChars(40);
		txtWebSite.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblWebSite.setLabelFor(txtWebSite);
		lblCreditorNumber = new JLabel();
		lblCreditorNumber.setText(res.getString( "lblCreditorNumber_Text"));
		txtCreditorNumber = new JABSStringTextField();
		txtCreditorNumber.setNoOfChars(15);
		txtCreditorNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCreditorNumber.setLabelFor(txtCreditorNumber);
		lblCountry = new JLabel();
		lblCountry.setText(res.getString( "lblCountry_Text"));
		cmbCountry = CountryComboBox.createComboBox();
		cmbCountry.setNotNull(true);
		cmbCountry.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCountry.setLabelFor(cmbCountry);
		lblCurrency = new JLabel();
		lblCurrency.setText(res.getString( "lblCurrency_Text"));
		cmbCurrency = CurrencyComboBox.createComboBox();
		cmbCurrency.setNotNull(true);
		cmbCurrency.setPreferredSize(ABSGridBagPanel.DIMENSION_170);
		lblCurrency.setLabelFor(cmbCurrency);

		titleReportLayout = new JABSFaddingLabel();
		titleReportLayout.setText(res.getString("titleReportLayout"));
		lblLayout = new JLabel();
		lblLayout.setText(res.getString( "lblLayout_Text"));
		cmbLayout = FormLayoutComboBox.createComboBox();
		cmbLayout.setNotNull(false);
		cmbLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblLayout.setLabelFor(cmbLayout);
		// Only layouts matching the "PO" argument are loaded into the combo.
		cmbLayout.refresh("PO");
		lblRemark = new JLabel();
		lblRemark.setText(res.getString( "lblRemark_Text"));
		txtRemark = new JABSTextArea();
		txtRemark.setNoOfChars(80);
		txtRemark.setPreferredSize(ABSGridBagPanel.HUGE_9_FIELD);
		lblRemark.setLabelFor(txtRemark);

		documentPath = "";

		lblSizeChart = new JLabel();
		lblSizeChart.setText(res.getString("lblSizeChart"));
		txtDocumentName = new JABSStringTextField();
		lblSizeChart.setLabelFor(txtDocumentName);
		txtDocumentName.setEnabled(false);
		txtDocumentName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Leaving the name field runs the full findDocument check: the file must exist and end in
		// .pdf, and it is then loaded.
		txtDocumentName.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent evt) {
			}

			@Override
			public void focusLost(FocusEvent evt) {
				findDocument();
			}
		});

		// After the base class takes the chosen file, the file is loaded straight into a new
		// SupplierDocument, skipping the text field checks.
		btnChooseDocument = new ABSFileChooserButton() {
			@Override
			public void putSelectedFile() {
				super.putSelectedFile();
				loadDocument(file);
			}
		};
		btnChooseDocument.setTitle(res.getString("btnChooseSizeChart_Title"));
		// Both case forms of the extension are listed, so upper and lower case files are offered.
		ArrayList<String> filters = new ArrayList<>();
		filters.add("pdf");
		filters.add("PDF");
		btnChooseDocument.setFilters(filters, res.getString("btnChoosePDF_Filters"));
		// When the chooser button gains focus, only the quick findDocument(true) path runs, so no
		// file dialog error appears for a partly typed path.
		MyFocusAdapterChooserBtn faBtn = new MyFocusAdapterChooserBtn();
		btnChooseDocument.setStartedLocation(documentPath);
		btnChooseDocument.setSyncronizeTextField(txtDocumentName);
		btnChooseDocument.addFocusListener(faBtn);
		btnChooseDocument.setPreferredSize(new Dimension(20, 20));

		btnOpenDocument = new JABSOpenButton();
		btnOpenDocument.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/pdf.gif"));
		btnOpenDocument.setTextFieldForFile(txtDocumentName);
		btnOpenDocument.setPreferredSize(new Dimension(20, 20));
		btnOpenDocument.addActionListener(ev -> actionOpenDocument());

		cbDocument = new JABSCheckBox();
		// Unticking blanks the name and disables choosing. Ticking makes the name required again
		// and restores the pending document's name, if there is one.
		cbDocument.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!cbDocument.isSelected()) {
					txtDocumentName.setText("");
					btnChooseDocument.setEnabled(false);
					txtDocumentName.setNotNull(false);
				} else {
					txtDocumentName.setNotNull(true);
					txtDocumentName.setText(
							supplierDocument != null ? supplierDocument.getDocumentName() : "");
					btnChooseDocument.setEnabled(true);
				}
			}
		});

		if (hasStockRoomModuleDef) {
			lblPurchasePrice = new JLabel();
			lblPurchasePrice.setText(res.getString( "lblPurchase_Price"));
			lblSupplierTerms = new JABSFaddingLabel();
			lblSupplierTerms.setText(res.getString("lblSupplierTerms"));
			lblDiscount = new JLabel();
			lblDiscount.setText(res.getString( "lblDiscount"));
			txtDiscount = new JABSNumberTextField();
			txtDiscount.setNotNull(true);
			txtDiscount.setNoOfChars(3);
			txtDiscount.setPreferredSize(ABSGridBagPanel.DIMENSION_40);
			txtDiscount.setPositive(true);
			lblDiscount.setLabelFor(txtDiscount);
			lblWithin = new JLabel();
			lblWithin.setText(res.getString( "lblWithin"));
			lblOverall = new JLabel();
			lblOverall.setText(res.getString( "lblOverall"));
			txtOverall = new JABSNumberTextField();
			txtOverall.setNotNull(true);
			txtOverall.setNoOfChars(3);
			txtOverall.setPreferredSize(ABSGridBagPanel.DIMENSION_40);
			txtOverall.setPositive(true);
			lblOverall.setLabelFor(txtOverall);
			lblDays = new JLabel();
			lblDays.setText(res.getString( "lblDays"));
			txtDays = new JABSNumberTextField();
			txtDays.setNotNull(true);
			txtDays.setNoOfChars(3);
			txtDays.setPreferredSize(ABSGridBagPanel.DIMENSION_40);
			txtDays.setPositive(true);
			lblDays.setLabelFor(txtDays);
			lblPaymentTerms = new JLabel();
			lblPaymentTerms.setText(res.getString( "lblPaymentTerms"));
			txtPaymentTerms = new JABSStringTextField();
			txtPaymentTerms.setNoOfChars(80);
			txtPaymentTerms.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblPaymentTerms.setLabelFor(txtPaymentTerms);
			lblDeliveryTerms = new JLabel();
			lblDeliveryTerms.setText(res.getString( "lblDeliveryTerms"));
			txtDeliveryTerms = new JABSStringTextField();
			txtDeliveryTerms.setNoOfChars(80);
			txtDeliveryTerms.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblDeliveryTerms.setLabelFor(txtDeliveryTerms);
			cbPurchasePrice = new JABSCheckBox();
			cbPurchasePrice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			cbPurchasePrice.setNotNull(true);
			cbPurchasePrice.setText(res.getString( "lblPrintOnOrderForm"));
			// Registered only inside this block, because txtAverageShipmentCost exists only with
			// the stockroom module.
			cmbCurrency.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Currency currency = (Currency) cmbCurrency.getSelectedItem();
					if (currency != null) {
						txtAverageShipmentCost.setFractionDigits(currency.getDecimals());
					}
				}
			});

			titleOrderForm = new JABSFaddingLabel();
			titleOrderForm.setText(res.getString( "lblOrderForm_Text"));
			lblSendOrder = new JLabel();
			lblSendOrder.setText(res.getString( "btnSendOrder"));
			rbSendOrder = new SendOrderRBGroupModel().createABSRBBtnGroup();
			lblSendOrder.setLabelFor(rbSendOrder);

			titleElectronicDataTransfer = new JABSFaddingLabel();
			titleElectronicDataTransfer.setText(res.getString( "titleElectronicDataTransfer"));
			lblDataTransfer = new JLabel();
			lblDataTransfer.setText(res.getString( "lblDataTransfer"));
			rbElectronicDataTransfer = new ElectronicDataTransferRBGroupModel().createABSRBBtnGroup();
			// Any change of the transfer option updates the file layout combo and refills or
			// clears the EDI fields.
			rbElectronicDataTransfer.addActionListener(al -> actionElectronicDataTransfer());
			lblDataTransfer.setLabelFor(rbElectronicDataTransfer);

			lblAverageShipmentCost = new JLabel();
			lblAverageShipmentCost.setText(res.getString( "lblAverageShipmentCost_Text"));
			txtAverageShipmentCost = new JABSRealTextField();
			txtAverageShipmentCost.setPositive(true);
			txtAverageShipmentCost.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			lblAverageShipmentCost.setLabelFor(txtAverageShipmentCost);

			titleFileLayout = new JABSFaddingLabel();
			titleFileLayout.setText(res.getString( "titleFileLayout"));
			lblFileLayout = new JLabel();
			lblFileLayout.setText(res.getString( "lblLayout_Text"));
			// Two fixed entries from FileLayoutComboModel; mapScreenToObject stores the selected
			// index plus one.
			cmbFileLayout = new JABSComboBox(new FileLayoutComboModel());
			cmbFileLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblFileLayout.setLabelFor(cmbFileLayout);
		}

		if (moduleFININTERFACEPOS) {
			lblFinExport = new JABSFaddingLabel();
			lblFinExport.setText(res.getString("lblFinExport"));
			cbFinExport = new JABSCheckBox();
			cbFinExport.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			cbFinExport.setNotNull(true);
			cbFinExport.setText(res.getString("lblFinExport"));
		}

		// Built in every case and always mapped, but placed on screen only on the supplier terms
		// tab, which exists only with the stockroom module.
		deliverydaysPanel = new SupplierDeliveryDaysPanel(this);
		deliverydaysPanel.setPrefferedSizeForCombo(ABSGridBagPanel.DIMENSION_55);

		lblShipmentType = new JLabel();
		lblShipmentType.setText(res.getString("colShipmentType_Desc"));
		cmbShipmentType = ShipmentTypeComboBox.createComboBox(false, false);
		// Required only while the combo is shown. isShipmentTypeVisible reads the combo's loaded
		// data, so this call must follow createComboBox.
		cmbShipmentType.setNotNull(isShipmentTypeVisible());
		cmbShipmentType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Reacts only to events from this combo. The background reflects whether the selected type
		// is active, so an inactive stored type stands out.
		cmbShipmentType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				if (cmbShipmentType != null) {
					if (evt.getSource() == cmbShipmentType) {
						if (cmbShipmentType.getSelectedItem() != null) {
							if (((ShipmentType) cmbShipmentType.getSelectedItem()).isActive()) {
								cmbShipmentType.setBgColor(UIManager.getColor("TextField.background"));
							} else {
								// not active: marked with orange
								cmbShipmentType.setBgColor(Color.ORANGE);
							}
						} else {
							// no selection - consider as fine selection
							cmbShipmentType.setBgColor(UIManager.getColor("TextField.background"));
						}
					}
				}
			}
		});
		lblShipmentType.setLabelFor(cmbShipmentType);

		cbModificationsBySupplier = new JABSCheckBox();
		cbModificationsBySupplier.setText(res.getString("cbModificationsBySupplier"));
		cbModificationsBySupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Only unticking is checked, and that check may tick the box again.
		cbModificationsBySupplier.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!cbModificationsBySupplier.isSelected()) {
					actionUncheckModificationsBySupplier();
				}
			}
		});
		
		if (hasEDIPurchasing) {
			initializeEDISettings();	
		}
		
		tabPanel = new JTabbedPane();
		// On each tab switch, the selected tab is refilled from getObject().
		tabChangeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			    int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
			    PersistentObject po = getObject();
			    mapObjectToSelectedTab(index, po);
			}

		};
		
		// auxiliary the ChangeListener must be removed on destroy();
		tabPanel.addChangeListener(tabChangeListener);
	}
	

	/**
	 * Index 2 is the supplier terms tab, which holds the delivery days panel; the tab order with
	 * the stockroom module is order form, contact persons, supplier terms and lead times. The
	 * changed flag is saved and restored, so refilling the panel does not mark the form as edited.
	 */
	protected void mapObjectToSelectedTab(int index, PersistentObject po) {
		boolean saveSomethingChanged = isSomethingChanged();

		switch (index) {
		case 2:
			deliverydaysPanel.mapObjectToPanel((Supplier) po, getAccessLevel(), ((Supplier) po).getDeliveryDay());
			break;

		default:
			break;
		}

		setSomethingChanged(saveSomethingChanged);
	}


	private void readSystemSettingsAndModules() {
		// Failure handling differs per setting: FININTERFACEPOS and PHONEFAXLENGTH only log, while
		// the other modules show a dialog.
		hasStockRoomModuleDef = hasStockRoomModule();
		
		moduleFININTERFACEPOS = false;
		try {
			moduleFININTERFACEPOS = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FININTERFACEPOS");
		} catch (Exception e) {
			// OK - module not loaded
			ExceptionHandler.handleWithLogOnly(e, "FININTERFACEPOS module not loaded");
		}

		try {
			phoneFaxLength = ProxyAppServer.getInstance().getIntegerSettingValue("PHONEFAXLENGTH");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			phoneFaxLength = 0;
		}

		hasPOSHIPMENT = false;
		try {
			hasPOSHIPMENT = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POSHIPMENT");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Cannot determine if POSHIPMENT module is installed");
		}
		
		// Unlike the flags above, this one is not reset before the call, so a failure keeps its
		// previous value, which is false on the first call.
		try {
			hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Cannot determine if ADVANCEDPURCHASING module is installed");
		}
		
		try {
			hasEDIPurchasing = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIPURCHASING");
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Cannot determine if EDIPURCHASING module is installed");
		}
	}
	

	/**
	 * Enables the checkbox in modes 1 and 4 and clears it in mode 4; in other modes the checkbox
	 * is left as it is.
	 */
	private void setSupplierTypeSelectionEnabled(boolean enabled) {
		// only for add and copy mode
		if (getMode() == 1 || getMode() == 4) {
			cbSupplierType.setEnabled(true);	
			// in copy mode the supplier type is reset
			if (getMode() == 4) {
				cbSupplierType.setSelected(false);
			}
		}
	}
	
	
	/**
	 * Disabling also clears the selection. The combo is required exactly while enabled, so a
	 * supplier of type 1 cannot be saved without a stockroom.
	 */
	private void setStockroomSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbStockroom.clearField();
			cmbStockroom.setSelectedNullItem();
		}
		cmbStockroom.setEnabled(enabled);
		cmbStockroom.setNotNull(enabled);
	}
	
	/**
	 * Limits the stockroom list with the condition internalSupplier = 1.
	 */
	protected void refreshStockroom() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("internalSupplier", 1, true, 9);
		cmbStockroom.refresh(sc);
	}
	

	@Override
	protected void jbInit() {
		// The bundle must exist before initialize, which reads every label from it.
		res = ABSResourceBundle.getBundle("Supplier_Res");
		initialize();
		
		int line = 1;

		ABSGridBagPanel panelGeneral = new ABSGridBagPanel();
		panelGeneral.addComponent(lblNumber, line, 1);
		panelGeneral.addComponent(txtNumber, line, 2, 1, 1);
		panelGeneral.addComponent(lblName, line, 3);
		// The post-increment inside the last call of each row moves the counter to the next grid
		// row.
		panelGeneral.addFilledComponent(txtName, line++, 4, 4, 1, 2);

		if (hasStockRoomModuleDef) {
			panelGeneral.addComponent(lblSupplierType, line, 1);
			panelGeneral.addComponent(cbSupplierType, line++, 2);
			panelGeneral.addComponent(lblStockroom, line, 1);
			panelGeneral.addComponent(cmbStockroom, line++, 2, 3, 1);
		}

		panelGeneral.addComponent(lblDateActive, line, 1);
		panelGeneral.addComponent(dateActive, line, 2);
		panelGeneral.addComponent(lblDateInactive, line, 3);
		panelGeneral.addComponent(dateInactive, line++, 4);
		
		// The address panel places its own rows and returns the next free row.
		line = addressPanel.setComponentsOnPanel(panelGeneral, line, 1,4);
		panelGeneral.addComponent(lblCountry, line, 1);
		panelGeneral.addFilledComponent(cmbCountry, line++, 2, 3, 1, 2);
		panelGeneral.addComponent(lblPhone, line, 1);
		panelGeneral.addFilledComponent(txtPhone, line++, 2, 1, 1, 2);
		panelGeneral.addComponent(lblFax, line, 1);
		panelGeneral.addComponent(txtFax, line++, 2, 1, 1);
		panelGeneral.addComponent(lblEmail, line, 1);
		
		emailAddressPanel.setComponentsOnPanel(panelGeneral, line++, 2);
		
		panelGeneral.addComponent(lblWebSite, line, 1);
		panelGeneral.addFilledComponent(txtWebSite, line++, 2, 3, 1, 2);
		panelGeneral.addComponent(lblCreditorNumber, line, 1);
		panelGeneral.addFilledComponent(txtCreditorNumber, line, 2, 1, 1, 2);
		panelGeneral.addComponent(lblCurrency, line, 3);
		panelGeneral.addFilledComponent(cmbCurrency, line++, 4, 2, 1, 2);
		
		ABSGridBagPanel panelPurchasing = new ABSGridBagPanel();
		JPanel page1 = new JPanel();
		page1.setLayout(new BorderLayout());
		page1.add(panelPurchasing, BorderLayout.CENTER);
		// Only the first tab's title depends on the stockroom module; the panel itself is the
		// same.
		if (hasStockRoomModuleDef) {
			tabPanel.addTab(res.getString( "lblOrderForm_Text"), page1);
		} else {
			tabPanel.addTab(res.getString( "titlePurchasing"), page1);
		}
		
		contactPersonTable = new SupplierContactPersonTable(this, res.getString( "titleContactPersons"));
		contactPersonTable.setPreferredSize(new Dimension(500, 450));
		tabPanel.add(contactPersonTable, res.getString( "titleContactPersons"));
		
		// The supplier terms and lead time tabs exist only with the stockroom module. Without it,
		// the tab pane has just the two tabs created above.
		if (hasStockRoomModuleDef) {
			// Supplier terms
			ABSGridBagPanel panelSupplierTerms = new ABSGridBagPanel();
			int idx = 1;
			panelSupplierTerms.addFilledComponent(lblSupplierTerms, idx++, 1, 8, 1, 2);		
			panelSupplierTerms.addComponent(lblDiscount, idx, 1);
			panelSupplierTerms.addComponent(txtDays, idx, 2);
			panelSupplierTerms.addComponent(lblWithin, idx, 3);		
			panelSupplierTerms.addComponent(txtDiscount, idx, 4);
			panelSupplierTerms.addComponent(lblDays, idx++, 5);
			
			panelSupplierTerms.addComponent(txtOverall, idx, 2);
			panelSupplierTerms.addComponent(lblOverall, idx++, 3);		
			panelSupplierTerms.addComponent(lblPaymentTerms, idx, 1);		
			panelSupplierTerms.addFilledComponent(txtPaymentTerms, idx++, 2, 4, 1, 2);
			panelSupplierTerms.addComponent(lblDeliveryTerms, idx, 1);		
			panelSupplierTerms.addFilledComponent(txtDeliveryTerms, idx++, 2, 4, 1, 2);
			
			panelSupplierTerms.addComponent(lblAverageShipmentCost, idx, 1);
			panelSupplierTerms.addComponent(txtAverageShipmentCost, idx++, 2, 2, 1);
			
			// The delivery days panel adds its own rows here, after the shipment cost.
			deliverydaysPanel.addPanel(panelSupplierTerms, idx++);
			
			if (isShipmentTypeVisible()) {
				panelSupplierTerms.addFilledComponent(lblShipmentType, idx, 1, 8, 1, 2);
				panelSupplierTerms.addComponent(cmbShipmentType, idx++, 2);
			}
			
			if (hasAdvancedPurchasing) {
				panelSupplierTerms.addComponent(cbModificationsBySupplier, idx++, 2);
			}
						
			if (moduleFININTERFACEPOS) {
				panelSupplierTerms.addFilledComponent(lblFinExport, idx++, 1, 8, 1, 2);
				panelSupplierTerms.addComponent(cbFinExport, idx++, 2);
			}
			
			JPanel pageSupplierTerms = new JPanel();
			pageSupplierTerms.setLayout(new BorderLayout());
			pageSupplierTerms.add(panelSupplierTerms, BorderLayout.NORTH);
			tabPanel.addTab(res.getString( "lblSupplierTerms"), pageSupplierTerms);

			leadTimesTable = new SupplierLeadTimesTable(this, res.getString( "titleLeadTimes"));
			leadTimesTable.setPreferredSize(new Dimension(500, 450));
			tabPanel.add(leadTimesTable, res.getString( "titleLeadTimes"));
		}
		
		// The tab pane spans the full width below the general fields.
		panelGeneral.addFilledComponent(tabPanel, line, 1, 6, 10, 1);

		// The row counter restarts for the purchasing panel that backs the first tab.
		line = 1;

		if (hasStockRoomModuleDef) {
			panelPurchasing.addFilledComponent(titleOrderForm, line, 1, 2, 1, 2);
			panelPurchasing.addFilledComponent(titleElectronicDataTransfer, line++, 3, 6, 1, 2);

			panelPurchasing.addComponent(lblSendOrder, line, 1);
			JPanel sendOrderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Only send order buttons 0, 1, 2 and 5 are placed on screen.
			sendOrderPanel.add(rbSendOrder.getRBButton(0));
			sendOrderPanel.add(rbSendOrder.getRBButton(1));
			sendOrderPanel.add(rbSendOrder.getRBButton(2));
			sendOrderPanel.add(rbSendOrder.getRBButton(5));
			panelPurchasing.addComponent(sendOrderPanel, line, 2, 1, 1);
			panelPurchasing.addComponent(lblDataTransfer, line, 3);
			JPanel dataTransferPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			dataTransferPanel.add(rbElectronicDataTransfer.getRBButton(0));
			dataTransferPanel.add(rbElectronicDataTransfer.getRBButton(1));
			dataTransferPanel.add(rbElectronicDataTransfer.getRBButton(2));
			panelPurchasing.addComponent(dataTransferPanel, line++, 4, 1, 1);
		
			panelPurchasing.addFilledComponent(titleFileLayout, line++, 1, 8, 1, 2);
			panelPurchasing.addComponent(lblFileLayout, line, 1);
			panelPurchasing.addComponent(cmbFileLayout, line++, 2, 1, 1);

			if (hasEDIPurchasing) {
				panelPurchasing.addFilledComponent(titleEDISettings, line++, 1, 8, 1, 2);
				
				panelPurchasing.addComponent(lblILNNumber, line, 1);
				JPanel ilnNumberPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				ilnNumberPanel.add(txtILNNumber);
				ilnNumberPanel.add(txtILNNumberCheckDigit);
				panelPurchasing.addComponent(ilnNumberPanel, line++, 2, 1, 1);

				panelPurchasing.addComponent(lblImportFormat, line, 1);
				panelPurchasing.addComponent(cmbImportFormat, line++, 2, 1, 1);
				panelPurchasing.addComponent(lblExportFormat, line, 1);
				panelPurchasing.addComponent(cmbExportFormat, line++, 2, 1, 1);
			}
			
			// Three empty rows separate the purchasing block from the report layout block.
			line++;
			line++;
			line++;
		}

		panelPurchasing.addFilledComponent(titleReportLayout, line++, 1, 8, 1, 2);
		if (hasStockRoomModuleDef) {
			panelPurchasing.addComponent(lblPurchasePrice, line, 1);
			panelPurchasing.addComponent(cbPurchasePrice, line++, 2);
		}
		panelPurchasing.addComponent(lblLayout, line, 1);
		panelPurchasing.addComponent(cmbLayout, line, 2, 7, 1);
		line++;
		panelPurchasing.addComponent(lblRemark, line, 1);
		panelPurchasing.addFilledComponent(txtRemark, line, 2, 7, 2, 1);
		line++;
		line++;

		panelPurchasing.addComponent(lblSizeChart, line, 1);

		JPanel documentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		documentPanel.add(cbDocument);
		documentPanel.add(txtDocumentName);
		documentPanel.add(btnChooseDocument);
		documentPanel.add(btnOpenDocument);
		panelPurchasing.addComponent(documentPanel, line, 2);
		line++;
		line++;

		setLayout(new BorderLayout());

		// and put everything into panel
		add(panelGeneral, BorderLayout.CENTER);
	}

	/**
	 * Additional checking:<br/>
	 *
	 * - send order options, EDI settings and discount values<br/>
	 * - active date must not be after inactive date<br/>
	 * - e-mail address<br/>
	 */
	@Override
	protected boolean validateObject() {

		if (!super.validateObject()) {
			return false;
		}
		
		if (hasStockRoomModuleDef) {
			// if automatic sending then an email address must be filled
			if (rbSendOrder.getSelectedValue() == 2
					&& !emailAddressPanel.isEmailAddressFilled(this)) {
				return false;
			}

			if (rbSendOrder.getSelectedValue() == 5
					&& rbElectronicDataTransfer.getSelectedValue() == 0) {
				// this send order option can not be combined with no electronic data transfer
				JOptionPane.showMessageDialog(this, res.getString("msgIncorrectSendOrderCombination"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if (!validateEDISettings()) {
				return false;
			}
			
			// Checks run in order and stop at the first failure: txtDays must be 0 to 100,
			// txtOverall 0 to 100, and txtDiscount 1 to 99, but only when txtDays is not 0.
			// Example: txtDays 2 with txtDiscount 0 fails, while txtDays 0 with txtDiscount 0
			// passes.
			if (txtDays.getValue() > 100 || txtDays.getValue() < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgDiscDayPerc0_100"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (txtOverall.getValue() > 100 || txtOverall.getValue() < 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgDiscPercOverall0_100"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else if (txtDays.getValue() != 0 && (txtDiscount.getValue() > 99 || txtDiscount.getValue() < 1)) {
				JOptionPane.showMessageDialog(this, res.getString("msgDiscWithin1_99"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		Date dateAct = dateActive.getSQLDate();
		Date dateInact = dateInactive.getSQLDate();
		// A result of 1 means the active date lies after the inactive date, which blocks saving.
		if (ABSUtil.compareSQLDates(dateAct, dateInact) == 1) {
			JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			Supplier sup = (Supplier) getCurrentObject();
			// Runs only when mapScreenToObject raised the flag. It asks the server for purchase
			// orders of this supplier within the supplier object's active to inactive range, not
			// the screen values. A hit only warns, errors are only logged, and the flag is cleared
			// either way.
			if (showDateMessage) {
				try {
					boolean existLines = ProxyAppServer.getInstance().getGarmentMgr().checkPurchaseOrderForSupplier(
							sup.getID(), 
							ABSUtil.fromDateToLong(sup.getDateactive()),
							ABSUtil.fromDateToLong(sup.getDateinactive()));
					
					if (existLines) {
						JOptionPane.showMessageDialog(this, res.getString("messagePOH"), res.getString("msgWarning"),
								JOptionPane.WARNING_MESSAGE);
					}
				} catch (Exception e) {
					ExceptionHandler.handleWithLogOnly(e, "");
				}
				showDateMessage = false;
			}
		}

		// E-mail format is checked last, after the date warning has already been shown.
		if (!emailAddressPanel.validateEmailAddress(this)) {
			return false;
		}
		
		// ok
		return true;
	}

	/**
	 * A txtDays value of 0 forces txtDiscount to 0 and disables it; otherwise txtDiscount is
	 * editable only at access level 0. Example: txtDays 3 at access level 1 leaves txtDiscount
	 * disabled but keeps its value.
	 */
	private void SetEnableDiscount() {
		if (txtDays.getValue() == 0) {
			txtDiscount.setValue(0);
			txtDiscount.setEnabled(false);
		} else {
			txtDiscount.setEnabled(getAccessLevel() == 0);
		}
	}

	/**
	 * Aux. function called on property change (if something changes).
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Applies the discount rule again whenever the text of txtDays changes.
		super.propertyChange(evt);
		if (evt.getSource() == txtDays && evt.getPropertyName().equals("text")) {
			SetEnableDiscount();
		}
	}
	
	/**
	 * Checks the entered document without forcing an exit.
	 */
	private boolean findDocument() {
		return findDocument(false);
	}

	/**
	 * From the entered file name:
	 * - find the file;
	 * - load
	 */
	private boolean findDocument(boolean forceExit) {
		// Empty text, or the text from UIManager key ABSDataEntryField.notNullText, means no
		// document. The file and the document are dropped, the form is marked changed, and success
		// is returned.
		if (txtDocumentName == null || "".equals(txtDocumentName.getText())
				|| UIManager.getString("ABSDataEntryField.notNullText").equals(txtDocumentName.getText())) {
			documentFile = null;
			supplierDocument = null;
			setSomethingChanged(true);
			return true;
		}

		// forceExit skips the file checks entirely and reports success.
		if (forceExit) {
			return true;
		}

		// The file is checked only when the text changed since the last load. Example:
		// "C:\docs\Chart.PDF" exists and its lower-cased name ends in .pdf, so it passes and the
		// field then shows "Chart.PDF".
		if (!txtDocumentName.getText().equals(oldValueDocumentName)) {
			File f = new File(txtDocumentName.getText());
			if (!f.isFile()) {
				JOptionPane.showMessageDialog(this, res.getString("msgDocument_file_not_found_"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				resetDocument();
				return false;
			} else if (!f.getName().toLowerCase().endsWith(".pdf")) {
				JOptionPane.showMessageDialog(this, res.getString("msgDocument_type_not"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				resetDocument();
				return false;
			}

			// The bare name must be set before loadDocument, which reads the text field as the
			// document name.
			txtDocumentName.setText(f.getName());
			loadDocument(f);
		}
		setSomethingChanged(true);
		return true;
	}

	/**
	 * The document is typed 1, which mapObjectToScreen reads as a ticked checkbox. Any failure
	 * resets the document; file errors show the not-found message and other errors go to
	 * ExceptionHandler. documentPath is set before the try, so the chooser's start location moves
	 * even after a failure.
	 */
	private void loadDocument(File thisFile) {
		oldValueDocumentName = txtDocumentName.getText();
		documentFile = thisFile;
		documentPath = thisFile.getAbsolutePath();

		// try to load
		try {
			supplierDocument = new SupplierDocument();
			supplierDocument.setDocumentType(1);
			supplierDocument.setDocumentName(oldValueDocumentName);
			supplierDocument.buidDocumentFromFile(thisFile);
			btnOpenDocument.setEnabled(true);
		} catch (FileNotFoundException ex) {
			resetDocument();
			JOptionPane.showMessageDialog(this, res.getString("msgDocument_file_not_found_"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		} catch (IOException ex) {
			resetDocument();
			JOptionPane.showMessageDialog(this, res.getString("msgDocument_file_not_found_"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			resetDocument();
			ExceptionHandler.handle(ex);
		}

		btnChooseDocument.setStartedLocation(documentPath);
	}

	/**
	 * Leaves no document and a disabled open button.
	 */
	private void resetDocument() {
		txtDocumentName.setText("");
		oldValueDocumentName = "x";
		documentFile = null;
		supplierDocument = null;
		btnOpenDocument.setEnabled(false);
	}
	
	/**
	 * Combo model with the available file layouts.
	 */
	@SuppressWarnings("serial")
	private class FileLayoutComboModel extends ABSPOTableModel {
		public FileLayoutComboModel() {
			ArrayList<String> types = new ArrayList<>();
			types.add(res.getString( "lblFileLayout1"));
			types.add(res.getString( "lblFileLayout2"));
			setDataArray(types);
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString( "lblFileLayout");
			default:
				return null;
			}
		}

		@Override
		public Object getValueAt(int row, int col) {
			switch (row) {
			case 0:
				return res.getString( "lblFileLayout1");
			case 1:
				return res.getString( "lblFileLayout2");
			default:
				return null;
			}
		}
	}

	/**
	 * Gets default shipment type;
	 * 
	 * @return defined default shipment type item or null
	 */
	protected ShipmentType getDefaultShipmentType() {
		// Scans the combo's loaded model data and returns the first type flagged as default. It
		// returns null when there is no combo, no data or no flagged type.
		ArrayList<ShipmentType> array = null;
		if (cmbShipmentType != null) {
			array = (ArrayList<ShipmentType>) ((ABSCodeDescriptionTableModel<ShipmentType>) cmbShipmentType.getModel())
					.getDataArray();
		}

		if (array == null || array.size() == 0) {
			return null;
		}

		Iterator<ShipmentType> it = array.iterator();
		while (it.hasNext()) {
			ShipmentType shipmentType = (ShipmentType) it.next();
			if (shipmentType.isDefaultShipmentType()) {
				return shipmentType;
			}
		}
		return null;
	}

	/**
	 * True only when the combo exists and its model holds at least one shipment type.
	 */
	protected boolean isAnyShipmentTypeDefined() {
		ArrayList<ShipmentType> array = null;
		if (cmbShipmentType != null) {
			array = (ArrayList<ShipmentType>) ((ABSCodeDescriptionTableModel<ShipmentType>) cmbShipmentType.getModel())
					.getDataArray();
		}

		if (array == null || array.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Focus handling for the document chooser button.
	 */
	private class MyFocusAdapterChooserBtn extends FocusAdapter {
		/**
		 * Every focus gain runs the quick findDocument path and marks the form as changed, whether
		 * or not a file was chosen.
		 */
		@Override
		public void focusGained(FocusEvent e) {

			if (e.getSource() != txtDocumentName) {
				findDocument(true);
			}
			setSomethingChanged(true);
		}
	}

	/**
	 * Example: POSHIPMENT installed but no shipment types loaded gives false, so the combo is
	 * neither shown nor required.
	 */
	protected boolean isShipmentTypeVisible() {
		return (hasPOSHIPMENT || hasAdvancedPurchasing) && isAnyShipmentTypeDefined();
	}
	
	/*
	 * Only if the user tries to uncheck cbModificationsBySupplier.
	 */
	private void actionUncheckModificationsBySupplier() {	
		// An unsaved supplier (ID 0 or less) skips the server query and may be unticked freely.
		// For a saved supplier, active supplier products with modifications lead to an error
		// dialog and the box is ticked again. A failed query is only logged and leaves the box
		// unticked.
		long currenSupplierId = currentObject.getID();
		boolean existsActiveSuppProdWithModifications = false;
		try {
			if (currenSupplierId > 0) {
				existsActiveSuppProdWithModifications = ProxyAppServer.getInstance().getProductMgr().existsActiveSuppProdWithModificationsForSupplier(
						currenSupplierId);
			}
			if (existsActiveSuppProdWithModifications) {
				JOptionPane.showMessageDialog(this, res.getString("msgExistsActiveSuppProdWithModificationsForSupplier"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				cbModificationsBySupplier.setSelected(true);
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
	}

	private void initializeEDISettings() {
		titleEDISettings = new JABSFaddingLabel();
		titleEDISettings.setText(res.getString( "titleEDISettings"));
		lblILNNumber = new JLabel();
		lblILNNumber.setText(res.getString( "lblILNNumber"));
		// Up to twelve digits only; the check digit is shown in a separate field and appended on
		// save.
		txtILNNumber = new JABSStringTextField(12);
		txtILNNumber.setAllowOnlyDigits(true);
		txtILNNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblILNNumber.setLabelFor(txtILNNumber);
		// Every insert, removal or change in the text recomputes the check digit at once.
		txtILNNumber.getDocument().addDocumentListener(new DocumentListener() {
			 @Override 
			 public void changedUpdate(DocumentEvent e) { 
				 updateCheckDigit();
			 }
	 
			 @Override 
			 public void insertUpdate(DocumentEvent e) {
				 updateCheckDigit();
			 }
	 
			 @Override 
			 public void removeUpdate(DocumentEvent e) {
				 updateCheckDigit();
			 }
		});
		
		txtILNNumberCheckDigit = new JABSRedisplayField();	
		txtILNNumberCheckDigit.setPreferredSize(ABSGridBagPanel.TINY_3_FIELD);
		lblImportFormat = new JLabel();
		lblImportFormat.setText(res.getString( "lblImportFormat"));
		cmbImportFormat = new ConfirmFileFormatRBGroupModel().createComboBox(false);
		cmbImportFormat.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    lblImportFormat.setLabelFor(cmbImportFormat);
		lblExportFormat = new JLabel();
		lblExportFormat.setText(res.getString( "lblExportFormat"));
		cmbExportFormat = new ExportFileFormatRBGroupModel().createComboBox(false);
		cmbExportFormat.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
	    lblExportFormat.setLabelFor(cmbExportFormat);
	}
	
	/**
	 * Called on load and on every transfer option change. The fields are filled only when option 2
	 * is selected and the supplier has settings; otherwise they are cleared and both formats set
	 * to option 0. The null checks cover the case where initializeEDISettings never ran, and
	 * enableEDISettings is reached only when those widgets exist.
	 */
	private void mapObjectToScreenEDISettings(Supplier supplier) {	
		SupplierEDISettings ediSettings = supplier.getEdiSettings();
		
		if (rbElectronicDataTransfer == null) {
			return;
		} 
		
		if (rbElectronicDataTransfer.getSelectedValue() == 2 && ediSettings != null) {
			if (txtILNNumber == null) {
				return;
			}
			if (ediSettings.getIlnNumber() > 0) {
				if (txtILNNumber == null || txtILNNumberCheckDigit == null) {
					return;
				}
				// the last digit of the stored number is the check digit
				String ilnNumber = String.valueOf(ediSettings.getIlnNumber());
				// Example: a stored 1234567 is split into "123456", padded to "000000123456", and
				// the check digit "7". The padding puts back leading zeros that a long cannot
				// hold.
				txtILNNumber.setText(ABSUtil.LeftPad(ilnNumber.substring(0, ilnNumber.length() - 1), 12, '0'));
				txtILNNumberCheckDigit.setText(ilnNumber.substring(ilnNumber.length() - 1, ilnNumber.length()));
			} else {
				txtILNNumber.setText("");
				txtILNNumberCheckDigit.setText("");
			}
			
			if (cmbImportFormat == null || cmbExportFormat == null) {
				return;
			}
			cmbImportFormat.setSelectedOption(ediSettings.getPoConfirmFileFormat());
			cmbExportFormat.setSelectedOption(ediSettings.getPoExportFileFormat());
		} else {
			if (txtILNNumber == null || txtILNNumberCheckDigit == null 
					|| cmbImportFormat == null || cmbExportFormat == null) {
				return;
			}
			
			txtILNNumber.setText("");
			txtILNNumberCheckDigit.setText("");
			cmbImportFormat.setSelectedOption(0);
			cmbExportFormat.setSelectedOption(0);
		}
		
		enableEDISettings(rbElectronicDataTransfer.getSelectedValue() == 2);
	}
	
	/**
	 * Option 2 keeps the settings or creates them for the supplier ID; any other option removes
	 * them. Example: text "000000123456" with check digit "7" is parsed from "0000001234567" and
	 * stored as 1234567.
	 */
	private void mapScreenToObjectEDISettings(Supplier supplier) {	
		if (rbElectronicDataTransfer.getSelectedValue() == 2) {
			if (supplier.getEdiSettings() == null) {
				supplier.setEdiSettings(new SupplierEDISettings(supplier.getID()));
			}
			
			if (txtILNNumber.isFilled()) {
				// Recomputed just before joining, so the stored digit matches the current number
				// text.
				updateCheckDigit();
				supplier.getEdiSettings().setIlnNumber(Long.parseLong(txtILNNumber.getText() 
						+ txtILNNumberCheckDigit.getText()));
			} else {
				supplier.getEdiSettings().setIlnNumber(0);	
			}
			supplier.getEdiSettings().setPoConfirmFileFormat(cmbImportFormat.getSelectedOption());
			supplier.getEdiSettings().setPoExportFileFormat(cmbExportFormat.getSelectedOption());	
		} else {
			supplier.setEdiSettings(null);
		}
	}
	
	/**
	 * The three EDI inputs are required exactly while they are enabled.
	 */
	private void enableEDISettings(boolean enable) {
		txtILNNumber.setNotNull(enable);
		txtILNNumber.setEnabled(enable);
		cmbImportFormat.setNotNull(enable);
		cmbImportFormat.setEnabled(enable);
		cmbExportFormat.setNotNull(enable);
		cmbExportFormat.setEnabled(enable);
	}
	
	/**
	 * Transfer option 1 selects the first file layout and enables the combo; any other option
	 * clears and disables it. The EDI fields are then refilled from the current object.
	 */
	private void actionElectronicDataTransfer() {
		if (rbElectronicDataTransfer.getSelectedValue() == 1) {
			cmbFileLayout.setSelectedIndex(0);
			cmbFileLayout.setEditable(false);
		} else {
			cmbFileLayout.setSelectedIndex(-1);
			cmbFileLayout.setSelectedItem("");
		}
		cmbFileLayout.setEnabled(rbElectronicDataTransfer.getSelectedValue()
		 == 1);
		mapObjectToScreenEDISettings((Supplier) this.getCurrentObject());
	}
	
	/**
	 * Without the EDI module, nothing is checked. With option 2, the ILN and both format
	 * selections are required.
	 */
	private boolean validateEDISettings() {
		if (!hasEDIPurchasing) {
			return true;
		}
		
		if (rbElectronicDataTransfer.getSelectedValue() == 2
				&& (txtILNNumber.getText() == null || "".equals(txtILNNumber.getText()))) {
			JOptionPane.showMessageDialog(this, res.getString("msgEmptyILNNumber"), 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (rbElectronicDataTransfer.getSelectedValue() == 2
				&& cmbImportFormat.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgEmptyEDIImport"), 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (rbElectronicDataTransfer.getSelectedValue() == 2
				&& cmbExportFormat.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgEmptyEDIExport"), 
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Both formats at option 0 only warn; the method still returns true.
		if (rbElectronicDataTransfer.getSelectedValue() == 2
				&& cmbExportFormat.getSelectedOption() == 0 && cmbImportFormat.getSelectedOption() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgEmptyEDIImportExport"), 
					res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
		
		return true;
	}
	
	/**
	 * Empty text and the not-null placeholder give an empty check digit. The field accepts digits
	 * only and holds up to twelve, so the value fits in a long.
	 */
	private void updateCheckDigit() {
		if (txtILNNumber.getText() != null && !"".equals(txtILNNumber.getText()) 
				&& !txtILNNumber.getText().equals(txtILNNumber.getNotNullText())) {
			txtILNNumberCheckDigit.setText(String.valueOf(EDIFactNumber.calculateCheckDigit(
					Long.parseLong(txtILNNumber.getText()))));
		} else {	
			txtILNNumberCheckDigit.setText("");
		}
	}
	
	/**
	 * Writes the document bytes into the system temp folder under the shown name, overwriting any
	 * file of that name, and then gives the open button the folder path. With an empty name
	 * nothing is written, but the path is still set. Both streams are closed in finally, and close
	 * errors are only logged.
	 */
	private void actionOpenDocument() {
		String tempFolder = System.getProperty("java.io.tmpdir");
		FileOutputStream fos = null;    
		BufferedOutputStream bos = null;
		File exportFile = null;
		
		try {
			if (txtDocumentName.getText() != null && !txtDocumentName.getText().equals("")) {
				exportFile = new File(new File(tempFolder),txtDocumentName.getText());
				
				fos = new FileOutputStream(exportFile.getAbsolutePath(), false);
				bos = new BufferedOutputStream(fos);
				bos.write(supplierDocument.getDocument());
			}			
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		} finally {
			try {
				if (bos != null) {
					bos.close();	
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, "");
			}
		}
		btnOpenDocument.setPathForFile(tempFolder);
	}

	/**
	 * The listener is removed before the base class tears down the form.
	 */
	@Override
	public void actionDestroy() {
	    // MEMORY - remove the tabChangeListener at object destroy...
	    tabPanel.removeChangeListener(tabChangeListener);
	    super.actionDestroy();
	}
}
