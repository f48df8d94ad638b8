/*
 * Edits one ContractProduct: the parent contract and its owner are shown read-only, while the
 * product, size definition, finishing method and validity dates can be edited. jbInit calls
 * initialize to create the fields and then lays them out in a grid. mapObjectToScreen fills the
 * fields from the object and from the contract of the parent object (cast to ContractProduct).
 * mapScreenToObject writes them back, and validateObject checks the dates against that contract.
 * Whenever a product is set, either by the user through MyProductListener or while mapping,
 * productChange reloads both combo boxes for that product.
 */
package obvatia.forms.contract;

import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCompliancyLabel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JAbsPresentationObjectForCompliency;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Class JContractProductGeneral.
 */
public class JContractProductGeneral extends
		JAbsPresentationObjectForCompliency<ContractProduct> implements
		DateChangeListener {

	/** The res. */
	private ABSResourceBundle res;

	/** The lbl contract. */
	public JLabel lblContract;

	/** The txt contract. */
	public JABSRedisplayField txtContract;

	/** The lbl owner. */
	public JLabel lblOwner;

	/** The txt owner. */
	public JABSRedisplayField txtOwner;

	/** The general contract product info label. */
	private JABSFaddingLabel flGeneralContractProductInfo;

	/** The lbl product. */
	private JLabel lblProduct;

	/** The srf product. */
	private JABSProductSearchField srfProduct;

	/** The lbl size definition. */
	private JLabel lblSizeDefinition;

	/** The cmb size definition. */
	private SizeDefinitionComboBox cmbSizeDefinition;

	/** The lbl finishing method. */
	private JLabel lblFinishingMethod;

	/** The cmb finishing method. */
	private FinishingMethodComboBox cmbFinishingMethod;

	/** The lbl valid from. */
	private JABSCompliancyLabel lblValidFrom;

	/** The df start date. */
	private JABSDateField dfStartDate;

	/** The lbl to. */
	private JLabel lblTo;

	/** The df end date. */
	private JABSDateField dfEndDate;

	/** The has catalogue sales. */
	@LicenseModuleAvailable(moduleCode = "CATALOGUESALES")
	private boolean hasCatalogueSales;

	/** The ss direct sale products allowed. */
	@SystemSettingValue(settingCode = "DIRECTSALEPRODUCTSALLOWED")
	private int ssDirectSaleProductsAllowed;

	/**
	 * Instantiates a new j contract product general.
	 */
	public JContractProductGeneral() {
		// Starts with an empty ContractProduct as the current object, so the form has something to
		// map before real data is supplied.
		super();
		setCurrentObject(new ContractProduct());
	}

	/*
	 * Creates the form for a data entry form.
	 * 
	 * @param dataEntryFormIC the data entry form ic to add as observer/DE form
	 */
	public JContractProductGeneral(DataEntryFormIC dataEntryFormIC) {
		// Unlike the default constructor, this one sets no current object here.
		super(dataEntryFormIC);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obvatia.swing.JABSPresentationObject#jbInit()
	 */
	@Override
	protected void jbInit() {
		// The bundle is loaded only if it is not set yet, so a repeated jbInit reuses it; it must
		// exist before initialize reads the texts.
		if (res == null) {
			res = ABSResourceBundle.getBundle("ContractComponents_Res");
		}
		// Must run before the layout below, because it creates every component that the grid adds;
		// without it, null fields would be placed.
		initialize();
		// Create the main panel
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

		// index is the grid row and is post-incremented on the last component of each row. Traced
		// through: contract/owner on row 1, info label 2, product 3, size 4, finishing method 5,
		// dates 6.
		int index = 1;
		gridBagPanel.addComponent(lblContract, index, 1, 1, 1);
		gridBagPanel.addComponent(txtContract, index, 2, 2, 1);
		gridBagPanel.addComponent(lblOwner, index, 3, 1, 1);
		gridBagPanel.addComponent(txtOwner, index++, 4, 1, 1);
		gridBagPanel.addFilledComponent(flGeneralContractProductInfo,
				index++, 1, 4, 1, 2);
		gridBagPanel.addComponent(lblProduct, index, 1);
		gridBagPanel.addFilledComponent(srfProduct, index++, 2, 4, 1, 2);
		gridBagPanel.addComponent(lblSizeDefinition, index, 1);
		gridBagPanel.addFilledComponent(cmbSizeDefinition, index++, 2, 4, 1, 2);
		gridBagPanel.addComponent(lblFinishingMethod, index, 1);
		gridBagPanel.addFilledComponent(cmbFinishingMethod, index++, 2, 4, 1,
				2);
		// Nests the start date, the "to" label and the end date in their own panel, so all three
		// share column 2 of row 6.
		ABSGridBagPanel gridBagPanelDates = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblValidFrom, index, 1);
		gridBagPanelDates.addComponent(dfStartDate, 1, 1);
		gridBagPanelDates.addComponent(lblTo, 1, 2);
		gridBagPanelDates.addComponent(dfEndDate, 1, 3);
		gridBagPanel.addComponent(gridBagPanelDates, index, 2);

		// Placing the grid at NORTH keeps it at its preferred height instead of stretching it over
		// the whole form.
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.NORTH);

	}

	/**
	 * Sets up the match ups (labels and their respective data screen
	 * components).
	 */
	private void initialize() {
		// Contract + Description
		flGeneralContractProductInfo = new JABSFaddingLabel(
				res.getString("flGeneralContractProductInfo"),
				UIManager.getFont("FaddingLabel.font"));
		lblContract = new JLabel();
		lblContract.setText(res.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblContract.setLabelFor(txtContract);
		// Owner (Master Agreement) / or ...
		lblOwner = new JLabel();
		lblOwner.setText(res.getString("lblOwner"));
		txtOwner = new JABSRedisplayField();
		txtOwner.setPreferredSize(ABSGridBagPanel.MEDIUM_4_FIELD);
		lblOwner.setLabelFor(txtOwner);
		// Product
		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct"));
		srfProduct = new JABSProductSearchField();
		srfProduct.setType('B');
		srfProduct.setAllowedTypesOfMerchandize(1, 2, 3);
		srfProduct.setNotNull(true);
		srfProduct.setDisplayOneColumn(false);
		srfProduct.setFilterForBusinessUnit(true);
		srfProduct.setFilterForActive(true);
		srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfProduct.setChangeBackgroundColorOnInactive(true, false);
		lblProduct.setLabelFor(srfProduct);
		srfProduct.getAccessibleContext().setAccessibleName(
				res.getString("lblProduct"));
		srfProduct.setFilterForMultiPlantSetting();
		srfProduct.setResetAfterCalendarClose(false);
		// Passes 0L only when the catalogue-sales licence flag is set and the direct-sale setting
		// is 0; every other combination passes -1L.
		srfProduct
				.setFilterForSalesOnly(hasCatalogueSales
						&& ssDirectSaleProductsAllowed == 0 ? 0L : -1L);

		// Any product picked in the search field reloads the size and finishing-method choices
		// through productChange.
		MyProductListener myProductListener = new MyProductListener();
		srfProduct.addPropertyChangeListener(myProductListener);
		// Size Definition
		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSize"));
		cmbSizeDefinition = SizeDefinitionComboBox
				.createComboBox(true);
		cmbSizeDefinition.setNotNull(true);
		cmbSizeDefinition.setHighlightUnavailableObject(true, false);
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);
		// Finishing Method
		lblFinishingMethod = new JLabel();
		lblFinishingMethod.setText(res.getString("lblFinishingMethod"));
		cmbFinishingMethod = FinishingMethodComboBox
				.createComboBox(true);
		cmbFinishingMethod.setNotNull(true);
		cmbFinishingMethod.setHighlightUnavailableObject(true, false);
		cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		lblFinishingMethod.setLabelFor(cmbFinishingMethod);
		// Valid From
		lblValidFrom = new JABSCompliancyLabel();
		lblValidFrom.setText(res.getString("colStartDate"));
		dfStartDate = new JABSDateField();
		// The form registers itself for start-date changes, but its dateChanged does nothing.
		dfStartDate.addDateChangeListener(this);
		lblValidFrom.setLabelFor(dfStartDate);
		dfStartDate.setNotNull(true);
		// Until
		lblTo = new JLabel();
		lblTo.setText(res.getString("colEndDate"));
		dfEndDate = new JABSDateField();
		lblTo.setLabelFor(dfEndDate);
		dfEndDate.setNotNull(true);
	}

	@Override
	protected void mapObjectToScreen(final ContractProduct cp) {
		// Nothing is mapped without both a current object and a parent, because the contract is
		// read from the parent cast to ContractProduct.
		if (cp == null || getParentObject() == null) {
			return;
		}
		Contract contract = ((ContractProduct) getParentObject()).getContract();
		if (contract != null) {
			txtContract.setText(contract.getCode(), contract.getDescription());
			// Owner precedence: master agreement code and description, else the owner value, else
			// the customer number and name; if none is set, txtOwner keeps whatever text it
			// already had.
			if (contract.getMasterAgreement() != null) {
				txtOwner.setText(contract.getMasterAgreement().getCode(),
						contract.getMasterAgreement().getDescription());
			} else if (contract.getOwner() != null) {
				txtOwner.setText(contract.getOwner());
			} else if (contract.getCustomer() != null) {
				txtOwner.setText(contract.getCustomer().getNumber() + "",
						contract.getCustomer().getName());
			}
		}
		if (cp.getProduct() != null) {
			// A new Product carrying only the ID, code and description is handed to the search
			// field instead of the object's own product.
			Product prod = new Product(cp.getProduct().getID());
			prod.setCode(cp.getProduct().getCode());
			prod.setDescription(cp.getProduct().getDescription());
			srfProduct.setPersistentObject(prod);
			// productChange clears and reloads both combos, so the saved size and finishing method
			// can only be selected after it, as done below.
			productChange();
		}
		// For a new object the combos are emptied again, discarding any items productChange just
		// loaded. An ID of exactly 0 takes the else branch.
		if (cp.getID() < 0) { // New ContractProduct, don't set the
			// sizedefinition and the finishing method to "*"
			cmbSizeDefinition.removeAllItems();
			cmbFinishingMethod.removeAllItems();
		} else {
			cmbSizeDefinition.setSelectedItem(cp.getSizeDefinition());
			cmbFinishingMethod.setSelectedItem(cp.getFinishingMethod());

		}
		// Dates are copied only for stored objects (ID > 0) whose start and end dates are both
		// set. A new object takes the contract's dates instead, and an ID of 0 takes neither
		// branch.
		if (cp.getID() > 0 && cp.getStartDate() != null
				&& cp.getEndDate() != null) {
			dfStartDate.setDate(cp.getStartDate());
			dfEndDate.setDate(cp.getEndDate());
			Date currentDate = new Date(System.currentTimeMillis());
			// Outside mode 3, a date stays editable only while it lies after today. Example: a
			// start date of yesterday compares today against it as > 0, so the start field is
			// disabled. In mode 3 the enabled state is left unchanged.
			if (getMode() != 3) {
				// only dates still in the future stay editable
				dfStartDate.setEnabled(ABSUtil.compareSQLDates(currentDate, cp
						.getStartDate()) < 0);
				dfEndDate.setEnabled(ABSUtil.compareSQLDates(currentDate, cp
						.getEndDate()) < 0);
			}
		} else if (cp.getID() < 0 && contract != null) {
			dfStartDate.setDate(contract.getStartDate());
			dfEndDate.setDate(contract.getEndDate());
			dfStartDate.setEnabled(true);
			dfEndDate.setEnabled(true);
		}
		// Product, size and finishing method can be changed only on a new object (ID < 0); after
		// that these key fields are locked.
		srfProduct.setEnabled(cp.getID() < 0);
		cmbSizeDefinition.setEnabled(cp.getID() < 0);
		cmbFinishingMethod.setEnabled(cp.getID() < 0);
	}

	@Override
	protected void mapScreenToObject(final ContractProduct cp) {
		if ( cp == null ) {
			return;
		}
		// The contract always comes from the parent object, not from a screen field.
		cp.setContract(((ContractProduct) getParentObject()).getContract());
		cp.setProduct((Product) srfProduct.getPersistentObject());
		cp.setSizeDefinition((SizeDefinition) cmbSizeDefinition.getSelectedItem());
		cp.setFinishingMethod((FinishingMethod) cmbFinishingMethod.getSelectedItem());
		// An empty date field is stored as ABSUtil.getABSMaxDate() rather than null, for both
		// start and end.
		cp.setStartDate(dfStartDate.getSQLDate() != null ? dfStartDate.getSQLDate() : ABSUtil.getABSMaxDate());
		cp.setEndDate(dfEndDate.getSQLDate() != null ? dfEndDate.getSQLDate() : ABSUtil.getABSMaxDate());
	}

	/**
	 * Date changes need no handling here.
	 * 
	 * @param e
	 *            the date change oriented source event
	 */
	@Override
	public void dateChanged(DateChangeEvent e) {
	}

	/**
	 * Class MyProductListener.
	 */
	private class MyProductListener implements PropertyChangeListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
		 * )
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only "selectedItem" changes trigger a reload; every other property change fired by
			// the search field is ignored.
			if (!evt.getPropertyName().equals("selectedItem")) { //$NON-NLS-1$
				return;
			}
			productChange();
		}
	}

	/**
	 * Product change.
	 */
	private void productChange() {
		// Both combos are cleared first so no entries from the previous product remain; with no
		// product selected they stay empty.
		Product prod = (Product) srfProduct.getPersistentObject();
		cmbSizeDefinition.removeAllItems();
		cmbFinishingMethod.removeAllItems();
		// The second refresh flag is true only for type-of-merchandise 2 outside mode 1.
		if (prod != null) {
			// the second flag depends on the type of merchandise and the mode
			cmbSizeDefinition.refresh(prod.getID(),
					(prod.getTypeOfMerchandise() == 2 && getMode() != 1),
							false, true);
			// When the first loaded size has code "*", it is selected as the default; this reads
			// index 0 of the data array, so an empty list is skipped.
			if (cmbSizeDefinition.getDataArray() != null
					&& !cmbSizeDefinition.getDataArray().isEmpty()
					&& "*"
					.equals(((SizeDefinition) cmbSizeDefinition.getDataArray()
							.get(0)).getCode())) {
				// A "*" size that comes first in the list becomes the default selection, so the
				// user need not pick one.
				cmbSizeDefinition.setSelectedIndex(0);
			}
			// The finishing methods are reloaded with both flags false, and no default is selected
			// for them.
			cmbFinishingMethod.refresh(
					prod.getID(),
					false, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see obvatia.swing.JAbsPresentationObjectForCompliency#validateObject()
	 */
	@Override
	protected boolean validateObject() {
		// The base class checks run first; if they fail, no date dialog is shown.
		if ( ! super.validateObject() ) {
			return false;
		}
		// The date rules apply only when both dates are filled in; an empty date passes here and
		// is later stored as the max date.
		if (dfStartDate.getSQLDate() != null && dfEndDate.getSQLDate() != null) {
			// Date Validations
			Contract contract = ((ContractProduct) getParentObject())
					.getContract();
			if (contract != null) {
				// The start date must fall before the contract end date. Example: a start date
				// equal to the contract end compares as 0 and is rejected.
				if (ABSUtil.compareSQLDates(dfStartDate.getSQLDate(), contract
						.getEndDate()) >= 0) {
					JOptionPane.showMessageDialog(null, res.getString("startDateNotValid"), //$NON-NLS-1$
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return false;
				} else {
					// The end date must be strictly after the contract start, after today and
					// after the start date, and no later than the contract end. An end date equal
					// to the contract end compares as 0 and passes.
					if (ABSUtil.compareSQLDates(dfEndDate.getSQLDate(),
							contract.getStartDate()) <= 0
							|| ABSUtil.compareSQLDates(dfEndDate.getSQLDate(),
									new Date(System.currentTimeMillis())) <= 0
									|| ABSUtil.compareSQLDates(
											dfEndDate.getSQLDate(),
											dfStartDate.getSQLDate()) <= 0
											|| ABSUtil.compareSQLDates(
													dfEndDate.getSQLDate(), contract
													.getEndDate()) > 0) {
						// The dialog has a null parent, so it appears centred on the screen rather
						// than over this form.
						JOptionPane.showMessageDialog(null, res.getString("endDateNotValid"), //$NON-NLS-1$
								res.getString("msgError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
						return false;
					}
				}
			}
		}
		return true;
	}
}
