package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.TransactionType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This panel represents the screen parts to return non-unique items from a customer to a stockroom.
 * 
 */
public class ReturnNonUniqueFromCustomerToStockPanel extends JABSPresentationObject implements PropertyChangeListener {

	// resourcebundle
	/** The res. */
	private transient ABSResourceBundle res;

	// JLabels and their respective components
	/** The lbl stockroom. */
	private JLabel lblStockroom;

	/** The cmb stockroom. */
	private StockRoomComboBox cmbStockroom;

	/** The lbl product. */
	private JLabel lblProduct;

	/** The srf product. */
	private JABSProductSearchField srfProduct;

	/** The lbl size. */
	private JLabel lblSize;

	/** The cmb size. */
	private SizeDefinitionComboBox cmbSize;

	/** The lbl quality grade. */
	private JLabel lblQualityGrade;

	/** The cmb quality grade. */
	private QualityGradeComboBox cmbQualityGrade;

	/** The lbl customer. */
	private JLabel lblCustomer;

	/** The srf customer. */
	private JABSCustomerSearchField srfCustomer;

	/** The lbl transaction type. */
	private JLabel lblTransactionType;

	/** The txt transaction type. */
	private JABSRedisplayField txtTransactionType;

	/** The lbl reason. */
	private JLabel lblReason;

	/** The cmb reason. */
	private ReasonCodeComboBox cmbReason;

	/** The lbl row location. */
	private JLabel lblRowLocation;

	/** The txt row. */
	private JABSRedisplayField txtRow;

	/** The txt location. */
	private JABSRedisplayField txtLocation;

	/** The txt area. */
	private JABSRedisplayField txtArea;

	/** The btn row location. */
	private RowLocationButton btnRowLocation;

	/** The lbl quantity. */
	private JLabel lblQuantity;

	/** The txt quantity. */
	private JABSNumberTextField txtQuantity;

	/** The lbl remark. */
	private JLabel lblRemark;

	/** The txt remark. */
	private JABSTextArea txtRemark;

	// flag to indicate whether or not the location area is used
	/** The use stock room location area. */
	@SystemSettingValue(settingCode = "USESTOCKROOMLOCATIONAREA")
	private int useStockRoomLocationArea;

	// stockroomlocation object used to fill the row, location number
	/** The stock room locations. */
	private ArrayList<StockRoomLocation> stockRoomLocations;

	/** The parent dialog. */
	private ReturnNonUniqueFromCustomerToStockForm parentDialog;

	// reference to previous Stockroom
	/** The prev stockroom. */
	private StockRoom prevStockroom;

	/** The cb reduce inventory. */
	private JABSCheckBox cbReduceInventory;

	/** The lbl finishing method. */
	// Finishing Method fields
	private JLabel lblFinishingMethod;

	/** The cmb finishing method. */
	private FinishingMethodComboBox cmbFinishingMethod;

	/** The lbl department. */
	// Distribution Point fields
	private JLabel lblDepartment;

	/** The cmb department. */
	private DepartmentComboBox cmbDepartment;

	/** The lbl distribution point. */
	private JLabel lblDistributionPoint;

	/** The cmb distribution point. */
	private DistributionPointComboBox cmbDistributionPoint;

	/** The customer. */
	private Customer customer;

	/** The distribution point. */
	private DistributionPoint distributionPoint;

	/** The department. */
	private Department department;

	/** The product. */
	private Product product;

	/** The plpd. */
	private ProductListPerDistributionPoint plpd;

	/**
	 * Instantiates a new return non-unique from customer to stock panel.
	 * 
	 * @param f
	 *            the f
	 */
	public ReturnNonUniqueFromCustomerToStockPanel(Frame f) {
		super();
	}

	/**
	 *  
	 * Initializes the JPanel.
	 * 
	 * <hr>
	 */
	@Override
	protected void jbInit() {
		stockRoomLocations = new ArrayList<>();

		initControls();

		// Lay out all components on a grid bag panel

		ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		int row = 1; // current row

		mainPanel.addComponent(lblStockroom, row, 1, 1, 1);
		mainPanel.addFilledComponent(cmbStockroom, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblProduct, row, 1);
		mainPanel.addFilledComponent(srfProduct, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblSize, row, 1);
		mainPanel.addFilledComponent(cmbSize, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblReason, row, 1);
		mainPanel.addFilledComponent(cmbReason, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addFilledComponent(cbReduceInventory, row++, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFinishingMethod, row, 1);
		mainPanel.addFilledComponent(cmbFinishingMethod, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblQualityGrade, row, 1);
		mainPanel.addFilledComponent(cmbQualityGrade, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblCustomer, row, 1);
		mainPanel.addFilledComponent(srfCustomer, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblDepartment, row, 1);
		mainPanel.addFilledComponent(cmbDepartment, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblDistributionPoint, row, 1);
		mainPanel.addFilledComponent(cmbDistributionPoint, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblTransactionType, row, 1);
		mainPanel.addFilledComponent(txtTransactionType, row++, 2, 4, 1, GridBagConstraints.HORIZONTAL);

		int column = 1;
		mainPanel.addComponent(lblRowLocation, row, column++);
		// The area field exists only when the setting equals 1, and it is placed before row and
		// location. This shifts the button one column right.
		if (useStockRoomLocationArea == 1) {
			mainPanel.addFilledComponent(txtArea, row, column++);
		}
		mainPanel.addFilledComponent(txtRow, row, column++);
		mainPanel.addFilledComponent(txtLocation, row, column++);
		mainPanel.addFilledComponent(btnRowLocation, row++, column, 2);

		mainPanel.addComponent(lblQuantity, row, 1);
		mainPanel.addComponent(txtQuantity, row++, 2);

		mainPanel.addComponent(lblRemark, row, 1);
		mainPanel.addFilledComponent(txtRemark, row++, 2, 4, 10, GridBagConstraints.HORIZONTAL);

		// setting the main panel

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Initialize all necessary components. The components to initialize are the
	 * following:
	 * -create the stockroom combobox,
	 * -create the product search field,
	 * -create the combobox with all sizes available,
	 * -create the combobox with the quality grades,
	 * -create the customer, department and distribution point fields,
	 * -create the button to create the popup to filling the row, location number,
	 * -fill the defaults values,
	 * -change label depending on use or not of the locationarea flag
	 * <br>
	 *  
	 * Initializes the controls.
	 * 
	 * <hr>
	 */
	private void initControls() {
		res = ABSResourceBundle.getBundle("ReturnNonUniqueFromCustomerToStock_Res");
		// Stockroom
		lblStockroom = new JLabel();
		lblStockroom.setText(res.getString("lblStockroom"));

		cmbStockroom = StockRoomComboBox.createComboBox();
		cmbStockroom.setNotNull(true);
		cmbStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockroom.setMaximumSize(ABSGridBagPanel.LONG_FIELD);
		lblStockroom.setLabelFor(cmbStockroom); // set the component for this label (used for accessibility)

		// Product
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setDisplayOneColumn(false);
		// The field shows 12 characters initially.
		srfProduct.setNoOfChars(12); // Display 12 characters initially
		srfProduct.setNotNull(true);
		srfProduct.setUppercase(true);
		srfProduct.setFilterForBusinessUnit(false);
		srfProduct.setSearchForRecordPassiveStock(true);
		// Only merchandise types 1 to 4 can be searched.
		srfProduct.setAllowedTypesOfMerchandize(1, 3, 2, 4);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.addActionListener(ev -> actionProductSelected());
		lblProduct.setLabelFor(srfProduct);

		// Size
		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize"));
		cmbSize = SizeDefinitionComboBox.createComboBox();
		cmbSize.setNotNull(true);
		cmbSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbSize.setOptimiseCombo(false);
		cmbSize.addActionListener(ev -> refreshRowLocationInfo());
		lblSize.setLabelFor(cmbSize);

		// Finishing method
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFM"));
		cmbFinishingMethod = FinishingMethodComboBox.createComboBox(true);
		cmbFinishingMethod.setNotNull(false);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFinishingMethod.setOptimiseCombo(false);
		lblFinishingMethod.setLabelFor(cmbFinishingMethod);

		// QualityGrade
		lblQualityGrade = new JLabel();
		lblQualityGrade.setText(res.getString("lblQualityGrade"));
		cmbQualityGrade = QualityGradeComboBox.createComboBox();
		// QualityGrades are only loaded when a product is selected as they differ per type of product
		lblQualityGrade.setLabelFor(cmbQualityGrade);
		cmbQualityGrade.setNotNull(true);
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbQualityGrade.addActionListener(ev -> refreshRowLocationInfo());
		cmbQualityGrade.addPropertyChangeListener(this);

		// Customer
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setFilterForActive(true);
		// Customers are limited to active ones tied to the current business unit.
		srfCustomer.setFilterDefaultBUOrCustActivitiesProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
		srfCustomer.setNotNull(true);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfCustomer.setName("srfCustomer");
		lblCustomer.setLabelFor(srfCustomer);
		srfCustomer.addPropertyChangeListener(this);
		srfCustomer.addActionListener(ev -> afterSelectingCustomer());

		// Department fields
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setNotNull(true);
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbDepartment.addActionListener(ev -> afterSelectingDepartment());
		lblDepartment.setLabelFor(cmbDepartment);
		// Consumption point fields
		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblConsumptionPoint_Text"));
		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setNotNull(true);
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		// Transaction type
		lblTransactionType = new JLabel(); // description for transaction type
		lblTransactionType.setText(res.getString("lblTransactionType"));
		txtTransactionType = new JABSRedisplayField();
		txtTransactionType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblTransactionType.setLabelFor(txtTransactionType);

		// Reason Code
		lblReason = new JLabel();
		lblReason.setText(res.getString("lblReason"));
		cmbReason = ReasonCodeComboBox.createComboBox(false, "ReturnToStock");
		cmbReason.setNotNull(true);
		cmbReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblReason.setLabelFor(cmbReason);
		cmbReason.addPropertyChangeListener(this);

		cmbReason.addActionListener(ev -> refreshReduceInventoryInfo());
		cmbReason.addPropertyChangeListener(this);

		// Row / location
		if (useStockRoomLocationArea == 0) {
			lblRowLocation = new JLabel(res.getString("lblRowLocation"));
		} else {
			lblRowLocation = new JLabel(res.getString("lblAreaRowLocation"));
		}
		txtRow = new JABSRedisplayField();
		txtRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtLocation = new JABSRedisplayField();
		txtLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// txtArea stays null when the setting is off, so every later use checks for null.
		if (useStockRoomLocationArea == 1) {
			txtArea = new JABSRedisplayField();
			txtArea.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		}
		btnRowLocation = new RowLocationButton(this, MainFrame.getInstance());
		// Location choices come back through propertyChange under this property name.
		btnRowLocation.setFirePropertyName("rowLocation");
		btnRowLocation.setTableSelectionMode(0);
		btnRowLocation.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnRowLocation.addActionListener(ev -> refreshRowLocationInfo());

		// Quantity
		lblQuantity = new JLabel();
		lblQuantity.setText(res.getString("lblQuantity"));
		txtQuantity = new JABSNumberTextField(12);
		txtQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblQuantity.setLabelFor(txtQuantity);
		txtQuantity.addPropertyChangeListener(this);

		// Remark
		lblRemark = new JLabel();
		lblRemark.setText(res.getString("lblRemark"));
		txtRemark = new JABSTextArea(10, 20);
		txtRemark.setNoOfChars(80);
		txtRemark.setNotNull(false);
		txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRemark.addPropertyChangeListener(this);

		cbReduceInventory = new JABSCheckBox();
		cbReduceInventory.setText(res.getString("lblReduceInventory"));
		cbReduceInventory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		// Fill defaults (transaction type, quantity)
		fillDefaults();
	}

	/**
	 * Enables or disables the panel; the cbReduceInventory checkbox always stays
	 * disabled.
	 * 
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The checkbox only reflects the reason code, so enabling the panel must not make it
		// clickable.
		cbReduceInventory.setEnabled(false);
	}

	/**
	 * Method to put default values in fields:
	 * <ol>
	 * <li>Transaction type: The transaction type is read out of the database (see
	 * setTransactionType())</li>
	 * <li>Quantity: 1 items</li>
	 * </ol>
	 * <br>
	 *  
	 * Fill defaults.
	 * 
	 * <hr>
	 */
	public void fillDefaults() {
		setTransactionType();

		// set quantity default value: 1
		txtQuantity.setValue(1L);
	}

	/**
	 * Method to display the transaction type for "Return non-unique from Customer
	 * to stock".<br>
	 * <br>
	 * The transaction type is loaded through getTransactionType(); its description
	 * in the current language is shown, or the factory description if there is none.
	 * <br>
	 *  
	 * Sets the transaction type.
	 * 
	 * <hr>
	 */
	public void setTransactionType() {
		// Determine the description of the transaction type
		TransactionType transactionType = getTransactionType();
		if (transactionType == null) {
			return;
		}
		// The description in the current language is preferred; when there is none, the factory
		// description is shown.
		String transactionDescription = transactionType.getDescription(ABSSettings.getCurrentLanguage()) != null ? transactionType.getDescription(ABSSettings.getCurrentLanguage())
				.getDescription() : transactionType.getFactoryDescription();
				// put id and description value in txtTransactionType
				txtTransactionType.setText(String.valueOf(transactionType.getID()), transactionDescription);
	}

	/**
	 * Action Product Selected : This method is called when a product is selected. Here, the sizes, quality grades
	 * and reason codes are loaded for the selected product.
	 */
	private void actionProductSelected() {
		this.product = (Product) srfProduct.getPersistentObject();
		if (this.product == null) {
			return;
		}
		cmbSize.refreshWithoutStar(this.product.getID());
		populateQualityGradeCombo(this.product);
		populateReasonCodeCombo(this.product);
	}

	/**
	 * Populate reason code combo.
	 * 
	 * @param prod
	 *            the prod
	 */
	public void populateReasonCodeCombo(Product prod) {
		// Merchandise type 2 gets garment reasons; every other type gets linen reasons, both
		// filtered to the "ReturnToStock" context.
		if (prod.getTypeOfMerchandise() == 2) {
			cmbReason.refreshGarmentReason("ReturnToStock");
		} else {
			cmbReason.refreshLinenReason("ReturnToStock");
		}
	}

	/**
	 * This method overrides validateObject() from the super class. It checks if:
	 * <ul>
	 * <li>The items fit in the chosen location</li>
	 * <li>The quantity is bigger than 0</li>
	 * <li>A matching product list per distribution point exists when the inventory is reduced</li>
	 * </ul>
	 * <br>
	 *  
	 * Validate object.
	 * 
	 * @return true, if successful
	 * 
	 * <hr>
	 */
	@Override
	protected boolean validateObject() {
		// The checks run left to right and stop at the first failure, so the user sees at most one
		// error dialog per save attempt.
		return super.validateObject() && checkToFitInLocation() && checkQuantity() && checkReduceInventory();
	}

	/**
	 * This method clears all the entry fields including the ArrayList containing
	 * StockRoomLocation.<br>
	 * The fillDefaults() method is called to set and fill the default values.
	 * <br>
	 *  
	 * Clear all fields.
	 */
	@Override
	public void clearAllFields() {
		// The stockroom is remembered before the fields are cleared, so the next return keeps the
		// same stockroom. prevStockroom also tells setParentObject that a default stockroom list
		// was already loaded.
		prevStockroom = (StockRoom) cmbStockroom.getSelectedItem();
		super.clearAllFields();
		fillDefaults();
		cmbStockroom.setSelectedItem(prevStockroom);

		// The dependent combos are emptied because their contents were loaded for the previous
		// product or reason. They are filled again when the next product or reason is chosen.
		cmbSize.setDataArray(null);
		cmbFinishingMethod.setDataArray(null);
		cmbReason.setDataArray(null);
		cmbQualityGrade.setDataArray(null);
		// A fresh list, so locations chosen for the previous return are never sent with the next
		// one.
		stockRoomLocations = new ArrayList<>();
	}

	/**
	 * Method to check if the quantity is valid. In order to be valid, the quantity
	 * should be bigger than '0'.
	 * <span style=Arial,7>(If the quantity value is lower than 1, an error message
	 * is shown through a MessageDialog.)</span>
	 * <br>
	 *  
	 * Check quantity.
	 * 
	 * @return true, if valid
	 * 
	 * <hr>
	 */
	public boolean checkQuantity() {
		// Quantities of 0 or negative are refused, so at least one item is always returned.
		if (txtQuantity.getValue() < 1) {
			JOptionPane.showMessageDialog(null, res.getString("msgQtyShouldBeGreaterThanOne"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * This is the method to check if the items fit in the chosen locations.<br>
	 * The check is only done for stockrooms with volume check.<br>
	 * For every chosen location, the number of items that still fit is calculated
	 * from the empty volume of the location and the volume units of the product.<br>
	 * <span style=Arial,7>(If not all items fit, an error message is shown through
	 * a MessageDialog.)</span>
	 * <br>
	 *  
	 * Check to fit in location.
	 * 
	 * @return true, if successful
	 * 
	 * <hr>
	 */
	protected boolean checkToFitInLocation() {
		// Stockrooms without volume check accept any quantity, so no location capacity is checked
		// for them.
		if (!((StockRoom) cmbStockroom.getSelectedItem()).isVolumeCheck()) {
			return true;
		}
		// The quantity is spread over the chosen locations in list order, and each location takes
		// as many as still fit. For example, 10 items over locations with 30 and 20 empty volume
		// at 4 units per item: the first takes 7 and the second takes the remaining 3.
		long qtysStillToReturn = (long) txtQuantity.getValue();

		for (StockRoomLocation srl : stockRoomLocations) {
			long emptyVolumeAvailable = getEmptyVolumeAvailable(srl.getID());
			// Integer division rounds down, so only whole items count: an empty volume of 30 with
			// 4 volume units per item gives 7 items. A location whose result is 0 is skipped and
			// takes nothing.
			long howManyItemsWouldFit = (long) (emptyVolumeAvailable / srfProduct.getSelectedProduct().getVolumeUnits());
			if (howManyItemsWouldFit > 0) {
				long howManyItemsWePutOnThisLocation = Math.min(qtysStillToReturn, howManyItemsWouldFit);
				qtysStillToReturn -= howManyItemsWePutOnThisLocation;
			}
		}

		// Anything left after the last location means the chosen locations cannot hold the full
		// quantity. With no locations chosen, the whole quantity is left over.
		if (qtysStillToReturn > 0) { // there are problems with the location capacity
			JOptionPane.showMessageDialog(null, res.getString("msgItemsDontFit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Gets the empty volume available.
	 * 
	 * @param srlID
	 *            the stock room location id
	 * @return the empty volume available
	 */
	protected long getEmptyVolumeAvailable(long srlID) {
		// Defaults to 0 so a failed load counts as a full location.
		long emptyVolumeAvailable = 0;
		try {
			// The location is reloaded from the server to get its current volume

			StockRoomLocation srlUpdated = (StockRoomLocation) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srlID, StockRoomLocation.class);
			// Determine the allowed volume and left over volume for this location
			long usedVolume = ProxyAppServer.getInstance().getStockRoomMgr().getUsedVolume(srlID, true);
			// The used volume is fetched separately from the reloaded location, so the result
			// reflects what is stored at this moment rather than when the locations were picked.
			emptyVolumeAvailable = srlUpdated.getVolume() - usedVolume;
		} catch (Exception e) {
			// On any server failure the empty volume stays 0, so this location adds no capacity to
			// the fit check.
			ExceptionHandler.handleWithDialog(e, "");
		}
		return emptyVolumeAvailable;
	}

	/**
	 * Method to populate the quality grade combo box. This method is called by
	 * actionProductSelected
	 * <br>
	 *  
	 * Populate quality grade combo.
	 * 
	 * @param prod
	 *            the prod
	 * 
	 * <hr>
	 */
	public void populateQualityGradeCombo(Product prod) {
		SelectionCriteria sc = new SelectionCriteria();

		// Merchandise types 3 and 4 are treated differently from the others. For the other types,
		// new-garment and defect grades are filtered out with condition value 1 and flag false.
		// For types 3 and 4 the new-garment condition uses flag true, and the all-grades list is
		// reset first.
		if (prod.getTypeOfMerchandise() != 4 && prod.getTypeOfMerchandise() != 3) {
			sc.addCondition("newGarment", 1, false, 9);
			sc.addCondition("defectItem", 1, false, 9);
			cmbQualityGrade.refresh(sc);
		} else {
			sc.addCondition("newGarment", 1, true, 9);
			cmbQualityGrade.setDataArrayAllGrades(null);
			cmbQualityGrade.refresh(sc);
		}

		// A single available grade leaves nothing to choose, so the combo is locked.
		if (cmbQualityGrade.getDataArray().size() == 1) {
			cmbQualityGrade.setEnabled(false); // no quality grade selection required
		} else {
			cmbQualityGrade.setEnabled(true);
			selectIfProductHasDefaultReturnGrade(prod);
		}

		// Locations are only proposed once a grade is selected. Otherwise the user must first pick
		// a grade by hand.
		if (cmbQualityGrade.getSelectedItem() != null) {
			refreshRowLocationInfo();
		}
	}

	/**
	 * Checks if the current product has a default return quality grade set and if so, it select it.
	 * 
	 * @param p
	 *            current product
	 */
	private void selectIfProductHasDefaultReturnGrade(Product p) {
		// check if there's a included default quality grade in the list
		if (p.getDefaultQualityGrade() != null) {
			List<QualityGrade> list = cmbQualityGrade.getDataArray();
			// Grades are matched by ID rather than by object, because the product's default grade
			// is a separate instance from the entries loaded into the combo.
			boolean found = list.stream().mapToLong(g -> g.getID()).anyMatch(id -> id == p.getDefaultQualityGrade().getID());

			if (found) {
				// if found, we set it as the selected item
				cmbQualityGrade.setSelectedItem(p.getDefaultQualityGrade());
			} else {
				// if not found, we reset the quality grade to null
				cmbQualityGrade.setSelectedItem(null);
			}

		} else {
			// if none set: reset the quality grade (needed if the combo box data array has been refreshed for a new
			// type of merchandize)
			cmbQualityGrade.setSelectedItem(null);
		}
	}

	/**
	 * Method to determine the default locations when the attributes of the selected
	 * item have changed. Nothing is done as long as stockroom, product, size and
	 * quality grade are not all selected.
	 * <br>
	 *  
	 * Refresh row location info.
	 * 
	 * <hr>
	 */
	private void refreshRowLocationInfo() {

		// Locations can only be proposed once stockroom, product, size and quality grade are all
		// known. The null check on the button is needed because size and quality grade listeners
		// can fire while the controls are still being built, before the button exists.
		if (btnRowLocation == null || srfProduct.getSelectedProduct() == null || cmbStockroom.getSelectedItem() == null || cmbSize.getSelectedItem() == null || cmbQualityGrade.getSelectedItem() == null) {
			return;
		}

		// set all necessary fields on the button - RESET the location to null!
		btnRowLocation.setFields((StockRoom) cmbStockroom.getSelectedItem(), srfProduct.getSelectedProduct(), (SizeDefinition) cmbSize.getSelectedItem(),
				null, false, (QualityGrade) cmbQualityGrade.getSelectedItem(), (int) txtQuantity.getValue());

		// use the default locations
		stockRoomLocations = btnRowLocation.getDefaultLocations();

		displayRowLocationInfo();
	}

	private void refreshReduceInventoryInfo() {
		ReasonCode reasonCode = ((ReasonCode) cmbReason.getSelectedItem());

		// check the inventoryTrigger flag, if true -enable Finishing Method and Distribution Point combos
		if (reasonCode != null && reasonCode.getInventoryTrigger() == 1) {
			cbReduceInventory.setSelected(true);
			cmbFinishingMethod.setEnabled(true);
			cmbFinishingMethod.setNotNull(true);
			// When a product is known, finishing methods are limited to that product; otherwise
			// all methods are listed.
			if (product != null) {
				cmbFinishingMethod.refresh(product.getID());
			} else {
				cmbFinishingMethod.refresh();
			}
			cmbDepartment.setEnabled(true);
			cmbDepartment.setNotNull(true);
			cmbDistributionPoint.setEnabled(true);
			cmbDistributionPoint.setNotNull(true);

		} else {
			cbReduceInventory.setSelected(false);
			cmbFinishingMethod.setEnabled(false);
			cmbFinishingMethod.setNotNull(false);
			cmbDepartment.setEnabled(false);
			cmbDepartment.setNotNull(false);
			cmbDistributionPoint.setEnabled(false);
			cmbDistributionPoint.setNotNull(false);

		}
	}

	/**
	 * The property change listener interface is implemented to check if a field is
	 * changed.<br>
	 * When locations are chosen with the row location button, the selected
	 * locations are displayed.<br>
	 * On any change the "Exit"-button is changed to "Cancel".<br>
	 * <br>
	 *  
	 * Property change.
	 * 
	 * @param evt
	 *            the evt
	 * 
	 * <hr>
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt == null) {
			return;
		}

		if (evt.getPropertyName().equals("rowLocation")) {
			// The button fields are refreshed first, but the locations the user actually selected
			// then replace the defaults.
			refreshRowLocationInfo();
			// These selected locations are the ones validated in checkToFitInLocation and sent in
			// actionSave.
			stockRoomLocations = btnRowLocation.getSelectedLocations();
			displayRowLocationInfo();

			changeExitBtnToCancel();
		}

		// Any edit in a listened field marks the form as changed, so the user must save or cancel.
		if (evt.getPropertyName().equals("text") || evt.getPropertyName().equals("selectedItem")
				|| evt.getPropertyName().equals("tableModel")) {
			changeExitBtnToCancel();
		}
	}

	/**
	 * Change exit btn to cancel.
	 */
	private void changeExitBtnToCancel() {
		// change the button exit to cancel
		parentDialog.refreshToolbar(false);
		parentDialog.enableSaveButton(true);
	}

	/**
	 * This method fills the row, location and (if used) area text fields.
	 * If more than one location is chosen, the fields show "multiple"; if exactly
	 * one is chosen, its codes are shown; otherwise the fields stay empty.
	 * <br>
	 *  
	 * Display row location info.
	 * 
	 * <hr>
	 */
	protected void displayRowLocationInfo() {
		// All fields are cleared first, so an empty or null location list leaves them blank.
		txtRow.setText("");
		txtLocation.setText("");
		if (txtArea != null) {
			txtArea.setText("");
		}

		if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
			// With several locations no single code applies, so a "multiple" marker is shown
			// instead.
			if (stockRoomLocations.size() > 1) {
				txtRow.setText("<" + res.getString("txtMultiple") + ">");
				txtLocation.setText("<" + res.getString("txtMultiple") + ">");
				if (txtArea != null) {
					txtArea.setText("<" + res.getString("txtMultiple") + ">");
				}
			} else { // showcase 1 location
				StockRoomLocation srl = stockRoomLocations.get(0);
				txtRow.setText(srl.getRowCode());
				txtLocation.setText(srl.getLocationCode());
				if (txtArea != null) {
					txtArea.setText(srl.getAreaCode());
				}
			}
		}
	}

	/**
	 * Method to set the parent panel.
	 * 
	 * @param returnNonUniqueFromCustomerDialog
	 *            the new parent dialog
	 */
	public void setParentDialog(ReturnNonUniqueFromCustomerToStockForm returnNonUniqueFromCustomerDialog) {
		parentDialog = returnNonUniqueFromCustomerDialog;
	}

	/**
	 * Method to create a new object.<br>
	 * <span style=Arial,7>(Nothing is needed here for this class.)</span>
	 * <br>
	 *  
	 * Creates the.
	 * 
	 * @throws Exception
	 *             the exception
	 * 
	 * <hr>
	 */
	@Override
	public void create() throws Exception {
		// empty method
	}

	/**
	 * This method loads the transaction type for "Return non-unique from
	 * Customer to stock".
	 * <br>
	 *  
	 * Gets the transaction type.
	 * 
	 * @return the transaction type, or null if it could not be loaded
	 * 
	 * <hr>
	 */
	public TransactionType getTransactionType() {
		// load the transaction type (PK: 18)
		TransactionType transactionType;
		try {
			// Return from customer to stock always uses transaction type key 18. Errors are shown
			// in a dialog and null is returned.
			transactionType = (TransactionType) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(18L, TransactionType.class);
			return transactionType;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "Error to retrieve transaction type info");
			return null;
		}
	}

	/**
	 * Method to delete the data.<br>
	 * <span style=Arial,7>(Nothing is needed here for this class.)</span>
	 * <br>
	 *  
	 * Removes the.
	 * 
	 * @throws Exception
	 *             the exception
	 * 
	 * <hr>
	 */
	@Override
	public void remove() throws Exception {
		// empty method
	}

	/**
	 * Method to store data into the database.<br>
	 * <span style=Arial,7>(Nothing is needed here for this class; saving is done
	 * in actionSave().)</span>
	 * <br>
	 *  
	 * Stores the.
	 * 
	 * @throws Exception
	 *             the exception
	 * 
	 * <hr>
	 */
	@Override
	public void store() throws Exception {
		// empty method
	}

	/**
	 * Map object to screen: only disables the cbReduceInventory checkbox.
	 * 
	 * @param po
	 *            the po
	 */
	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		cbReduceInventory.setEnabled(false);

	}

	/**
	 * Map screen to object: nothing is mapped for this class.
	 * 
	 * @param po
	 *            the po
	 * 
	 * <hr>
	 */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
		// empty method
	}

	/**
	 * This method calls returnNonUniqueFromCustomerToStock on the scan manager of
	 * the application server.<br>
	 * <br>
	 * The following parameters are used as input:
	 * <ul>
	 * <li>product ID</li>
	 * <li>size definition (getID of selected item from combo box)</li>
	 * <li>customer ID <i>(from the selected customer)</i></li>
	 * <li>reason code</li>
	 * <li>quality grade ID</li>
	 * <li>quantity</li>
	 * <li>stockroom ID</li>
	 * <li>stockroom locations</li>
	 * <li>remark</li>
	 * <li>product list per distribution point ID, or -1 if none</li>
	 * </ul>
	 * Since we are returning NON-unique items we do NOT need a list of serial
	 * numbers.
	 * <br>
	 *  
	 * Returns true, if save.
	 * 
	 * @return true, if successful
	 * 
	 * <hr>
	 */
	public boolean actionSave() {
		try {
			ProxyAppServer.getInstance().getScanMgr().returnNonUniqueFromCustomerToStock(srfProduct.getPersistentObject().getID(), ((SizeDefinition) cmbSize.getSelectedItem()).getID(),
					srfCustomer.getPersistentObject().getID(),
					(ReasonCode) cmbReason.getSelectedItem(), ((QualityGrade) cmbQualityGrade.getSelectedItem()).getID(), (int) txtQuantity.getValue(),
					((StockRoom) cmbStockroom.getSelectedItem()).getID(), stockRoomLocations // new locations
					, txtRemark.getText(), (this.plpd != null) ? this.plpd.getID() : -1L);
		} catch (ServerArchipelException e) {
			// Only the server's business exception is reported here; the save returns false, so
			// the caller can keep the form open.
			ExceptionHandler.handleWithDialog(e, "Error: cannot save");
			return false;
		}
		return true;
	}

	/**
	 * Method to set a parent object to be displayed (a {@link Product} and {@link SizeDefinition}), also to refresh the
	 * toolbar and saveEnabled to context sensitive availability.
	 * <br>
	 *  
	 * Sets the parent object.
	 * 
	 * @param parentObject
	 *            the new parent object
	 * 
	 * <hr>
	 */
	public void setParentObject(StockDefinitionPerItem parentObject) {
		if (parentObject != null) {
			this.setEnabled(true);
			// Stockroom, product and size are fixed to the given stock definition, so the return
			// can only go to that one item.
			cmbStockroom.setDataArray(new ArrayList<>(Arrays.asList(parentObject.getStockRoom())));
			cmbStockroom.setEnabled(false);
			srfProduct.setPersistentObject(parentObject.getProduct());
			srfProduct.setEnabled(false);
			cmbSize.setDataArray(new ArrayList<>(Arrays.asList(parentObject.getSizeDefinition())));
			cmbSize.setEnabled(false);
			this.parentDialog.refreshToolbar(true);
			// Saving stays off until the user changes a field, because propertyChange then enables
			// it again.
			this.parentDialog.enableSaveButton(false); // Block new save on the same object

			populateReasonCodeCombo(parentObject.getProduct());
			populateQualityGradeCombo(parentObject.getProduct());
		} else {
			// The stockroom list is loaded only the first time. After a clear, the remembered
			// stockroom keeps its list, filtered to those managed by the current business unit.
			if (prevStockroom == null) { // Set initial default stockroom
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("managedByBU", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
				cmbStockroom.refresh(sc);
			}
			srfProduct.setPersistentObject(null);
		}
		if (srfCustomer.getPersistentObject() == null) {
			srfCustomer.setPersistentObject(null);
		}

		// The reduce inventory checkbox is never user-editable; only the reason code sets it. The
		// finishing method stays off until a triggering reason is chosen.
		cbReduceInventory.setEnabled(false);
		cmbFinishingMethod.setEnabled(false);

	}

	/**
	 *  
	 * Action destroy.
	 * 
	 * <hr>
	 */
	@Override
	public void actionDestroy() {

		if (btnRowLocation != null) {
			// The button is released before the panel itself is destroyed.
			btnRowLocation.actionDestroy();
		}

		super.actionDestroy();
	}

	/**
	 * Method to be called after selecting an customer.
	 * <br>
	 *  
	 * After selecting customer.
	 * 
	 * <hr>
	 */
	public void afterSelectingCustomer() {
		customer = srfCustomer.getSelectedCustomer();
		if (customer != null) {
			// Departments are reloaded for the newly chosen customer, within the current plant
			// department.
			cmbDepartment.refresh(customer.getID(), false, ABSSettings.getCurrentPlantDepartment().getID());
		}
	}

	/**
	 * Method to be called after selecting an department.
	 * <br>
	 *  
	 * After selecting department.
	 * 
	 * <hr>
	 */
	public void afterSelectingDepartment() {
		department = (Department) cmbDepartment.getSelectedItem();
		if (department != null) {
			// Distribution points depend on the department, so they are reloaded whenever a
			// department is chosen.
			cmbDistributionPoint.refresh(department.getID(), false, false);
		}
	}

	/**
	 * Check reduce inventory.
	 * 
	 * @return true, if successful
	 */
	public boolean checkReduceInventory() {
		try {
			plpd = null;
			// Without inventory reduction, no distribution point product list is needed.
			if (!cbReduceInventory.isSelected()) {
				return true;
			}
			distributionPoint = (DistributionPoint) cmbDistributionPoint.getSelectedItem();
			SizeDefinition size = (SizeDefinition) cmbSize.getSelectedItem();
			FinishingMethod fm = (FinishingMethod) cmbFinishingMethod.getSelectedItem();
			// The product field may not have been filled by the product listener, for example when
			// the product was set through setParentObject, so the search field is used as a
			// fallback.
			if (product == null) {
				product = srfProduct.getSelectedProduct();
			}
			// Reset on every check so a match from an earlier validation is never reused.
			// actionSave sends -1 when no match is held.
			plpd = null;
			if (distributionPoint != null && product != null && size != null && fm != null) {
				plpd = ProxyAppServer.getInstance().getScanMgr().getPLPD(distributionPoint.getID(), product.getID(), size.getID(), fm.getID());
			}
			// A match with an ID of 0 or less counts as not found. Saving is blocked because the
			// inventory reduction has no product list to book against.
			if (plpd != null && plpd.getID() > 0) {
				return true;
			} else {
				JOptionPane.showMessageDialog(null, res.getString("msgNoMatchingCPLP"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
			return false;
		}
	}
}
