/*
 * Collects rag-in-batch selection criteria in a modal dialog, checks them and sends them to the
 * server's scan manager on a background thread. Radio groups choose circulation or stock,
 * merchandise type, pool selection, stock ownership, uniqueness and flag type. Their changes run
 * through MyPropertyChangeListener, while MyActionListener reacts to the search fields and the
 * "all" checkboxes; both show, hide, lock and clear the dependent controls. initializeMainPanel
 * reads the server settings, builds and lays out the controls, then applies fillDefaults and
 * setControlsForMerchandiseType; the constructor attaches the shared listeners afterwards.
 * actionOk checks each range in a fixed order and turns "all" choices into full-range bounds, and
 * MyThread packs the result into a SelectionCriteria, opens a progress window and calls
 * ragItemsInBatch as a test run or, after confirmation, as a definitive run.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.Wearer;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.garment.LocationTypeComboBox;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.forms.garment.StockRoomLocationComboBox;
import obvatia.forms.garment.WearerComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Most logic keys off the integer values of the radio groups defined at the end of the class:
 * btnRagFrom is 1 for circulation and 2 for stock; btnRagTypeOfMerch is 1 for personalized
 * garments, 2 for pool items and 3 for none; btnSelection is 1 for general pool, 2 for customer
 * related and 3 for at customer. Code compares these values directly, so changing an option value
 * in a group model changes behavior everywhere.
 */
public class RagInBatchForm extends ABSSelectionDialog
{
	// Resource bundle
	ABSResourceBundle res;
	// Sections
	private JABSFaddingLabel lblCustomerSelection;
	private JABSFaddingLabel lblProductSelections;
	private JABSFaddingLabel lblMiscellaneousSelection;
	private JABSFaddingLabel lblReasonSelection;

	private JLabel lblRagFrom;

	/**
	 * Switching this group makes MyPropertyChangeListener call setStockVisible and reset the end
	 * contract, last scanned, flag and uniqueness filters, so no date or flag choice survives a
	 * change between circulation and stock.
	 */
	private ABSRBBtnGroup btnRagFrom;

	/**
	 * Only options 1 and 2 get buttons in the layout; option 3 is selected in code and locked
	 * while ragging from stock, and it is turned back into 1 when circulation is chosen again.
	 */
	private ABSRBBtnGroup btnRagTypeOfMerch;
	/**
	 * Visible only for pool items in circulation; value 2 enables srfCustomerRelated and value 3
	 * unlocks the from/to customer range, while value 1 keeps all customers.
	 */
	private ABSRBBtnGroup btnSelection;

	private JLabel lblSelection;

	// Selection
	private JABSCustomerSearchField srfCustomerRelated;

	/**
	 * Blank 5 by 23 spacer row under the employment row; it is shown when pool items are not
	 * chosen and hidden for pool items, which show the selection radio rows instead.
	 */
	JLabel dummyLbl;
	// From to Customer
	private JLabel lblFromCustomer;
	private JLabel lblCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * Hidden in single-customer mode; actionOk treats a hidden box the same as a ticked one when
	 * it works out the customer bounds.
	 */
	private JABSCheckBox cbAllCustomers;
	// From to Department
	private JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	// From to Wearer
	private JLabel lblFromWearer;
	private WearerComboBox cmbFromWearer;
	private JLabel lblToWearer;
	private WearerComboBox cmbToWearer;
	private JABSCheckBox cbAllWearers;
	// From to Employement
	private JLabel lblFromEmployment;
	private JLabel lblToEmployment;
	private JABSNumberTextField fromEmployment;
	private JABSNumberTextField toEmployment;
	private JABSCheckBox cbAllEmployments;

	/**
	 * Runs actionOk(true), which skips the confirmation question and sends the criteria with
	 * testRun set to true.
	 */
	private JABSOKButton btnTest;

	// From to Product
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	// From to Size Definition
	private JLabel lblFromSizeDefinition;
	private JLabel lblToSizeDefinition;
	private SizeDefinitionComboBox cmbFromSizeDefinition;
	private SizeDefinitionComboBox cmbToSizeDefinition;
	private JABSCheckBox cbAllSizeDefinitions;
	// From to Quality Grade
	private JLabel lblFromQualityGrade;
	private JLabel lblToQualityGrade;
	private QualityGradeComboBox cmbFromQualityGrade;
	private QualityGradeComboBox cmbToQualityGrade;
	private JABSCheckBox cbAllQualityGrades;

	// From to End Contract Date
	private JABSCheckBox cbAllEndContractDate;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	// Flag and start date
	private JLabel lblFlag;
	private JABSCheckBox cbAllDateFlag;
	private JLabel lblStarting;
	private JLabel lblToFlagDate;
	private FlagComboBox cmbFlag;
	private JABSDateField dfFromFlagStartDate;
	private JABSDateField dfToFlagStartDate;

	// Uniquely in garment file
	private JLabel lblUniquely;
	private ABSRBBtnGroup btnGroupUnique;
	private JABSCheckBox cbAllUniquely;
	// Rag only stays
	private JABSCheckBox cbOnlyStays;
	/**
	 * Its getStays() list goes to the server as a separate argument of ragItemsInBatch rather than
	 * inside the criteria; cbOnlyStays enables it and clears it when unticked.
	 */
	private StayField txtStay;
	// Today
	private Date today;

	// Adjustment reason
	private JLabel lblAdjustmentReason;
	/**
	 * Contents depend on whether personalized garments are chosen and, when exactly one customer
	 * with rag reasons is selected, on that customer; several handlers reload it.
	 */
	private ReasonCodeComboBox cmbAdjustmentReason;

	// Rag reason
	private JLabel lblRagReason;
	private RagReasonComboBox cmbRagReason;

	// Minimum and maximum customers used as defaults
	private Customer minCustomer;
	/**
	 * Together with minCustomer, filled by the server in fillDefaults to prefill the from/to
	 * customer fields; both stay null when that call fails.
	 */
	private Customer maxCustomer;

	/**
	 * Ten spaces put in front of the customer and department label text while pool items are
	 * chosen, moving the text to the right.
	 */
	private String SPACES;

	private JLabel lblStockType;
	/**
	 * Stock ownership with options 1 to 3 from OwnerRBBtnGroup; values 2 and 3 enable
	 * srfStockCustomer and value 1 clears it.
	 */
	private ABSRBBtnGroup btnStockType;

	private JABSCustomerSearchField srfStockCustomer;

	private JLabel lblFromStockroom;
	private StockRoomComboBox cmbFromStockroom;
	private JLabel lblFromLocationType;
	private LocationTypeComboBox cmbFromLocationType;
	private JLabel lblFromLocation;
	private StockRoomLocationComboBox cmbFromLocation;
	/**
	 * Both include checkboxes take their initial tick from an integer setting equal to 1 and are
	 * user-changeable only when the matching isDefault flag is true.
	 */
	protected JABSCheckBox cbIncludeAssigned;
	protected JABSCheckBox cbIncludeReturned;
	/**
	 * True when the current plant has the wearer garments budget module; only then is
	 * cbWearerGarmentsBudget placed in the layout and can createWearerGarmBudgetTrans be sent as
	 * true.
	 */
	boolean hasWearerGarmentsBudget;
	/**
	 * 0 selects a from/to customer range with the two search fields linked; 1 selects a single
	 * customer, with the to field, its label and the all checkbox hidden.
	 */
	private int settingRagInBatchSelection;
	private int settingRagInBatchAssign;
	/**
	 * Each isDefault flag decides whether the matching checkbox can be changed, while the paired
	 * integer setting decides whether it starts ticked; for example assign setting 1 with the flag
	 * false gives a ticked, locked box.
	 */
	private boolean isDefaultSettingRagInBatchAssign;
	private int settingRagInBatchStay;
	private boolean isDefaultSettingRagInBatchStay;
	private int settingRagInBatchReturned;
	private boolean isDefaultSettingRagInBatchReturned;
	private JABSCheckBox cbWearerGarmentsBudget;
	private JABSCheckBox cbAllLastScanned;
	private JLabel lblFromLastScannedDate;
	private JLabel lblToLastScannedDate;
	private JABSDateField dfFromLastScannedDate;
	private JABSDateField dfToLastScannedDate;
	private JLabel lblFlagType;
	private JABSCheckBox cbAllFlagType;
	/**
	 * Values 1 garment flags, 2 wearer flags, 3 none; only buttons 1 and 2 are laid out, so
	 * selecting 3 leaves both visible buttons unselected.
	 */
	private ABSRBBtnGroup btnGroupFlagType;

	/**
	 * Constructor
	 */
	public RagInBatchForm(Frame f) throws Exception
	{
		// The code right after this call uses res and the components created in
		// initializeMainPanel, so they must already exist when the superclass constructor returns.
		super(f, true, false, "");
		btnOk.setText(res.getString("btnRag"));

		setTitle(res.getString("titleRagInBatchForm"));

		// Register action Listeners
		MyActionListener myActionListener = new MyActionListener();
		// One instance of each listener serves every source registered below; both pick their
		// branch by comparing the event source with the form's fields.
		MyPropertyChangeListener myPropertyChangeListener = new MyPropertyChangeListener();

		btnRagFrom.addPropertyChangeListener(myPropertyChangeListener);
		btnStockType.addPropertyChangeListener(myPropertyChangeListener);
		srfFromCustomer.addActionListener(myActionListener);
		// In range mode the to-customer field also triggers afterCustomerSelectionChanged; in
		// single-customer mode it is hidden and only the from field is listened to.
		if (settingRagInBatchSelection == 0)
		{
			srfToCustomer.addActionListener(myActionListener);
		}
		cbAllCustomers.addActionListener(myActionListener);
		cbAllDepartments.addActionListener(myActionListener);
		cbAllWearers.addActionListener(myActionListener);
		cbAllEmployments.addActionListener(myActionListener);
		srfFromProduct.addActionListener(myActionListener);
		srfToProduct.addActionListener(myActionListener);
		cbAllProducts.addActionListener(myActionListener);
		cbAllSizeDefinitions.addActionListener(myActionListener);
		cbAllQualityGrades.addActionListener(myActionListener);
		// Sets enabled or disabled different goups for
		// (Personalized Grments/Pool Items/None)
		// by selection in Pool Items
		btnRagTypeOfMerch.addPropertyChangeListener(myPropertyChangeListener);
		btnSelection.addPropertyChangeListener(myPropertyChangeListener);
		// "All customers"
		cbAllCustomers.setSelected(false);
		// Listeners are attached only after fillDefaults and setControlsForMerchandiseType have
		// run, so the defaults set there do not go through MyActionListener or
		// MyPropertyChangeListener; these last lines leave the customer fields editable with all
		// customers unticked.
		srfFromCustomer.setEnabled(true);
		srfToCustomer.setEnabled(true);
	}

	/**
	 * <p>
	 * Fills in default values.
	 * </p>
	 * 
	 */
	private void fillDefaults()
	{
		// A failure loading the boundary customers is passed to ExceptionHandler and does not stop
		// the remaining defaults below.
		try
		{
			// Minimum and maximum customers
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false,
					0L, false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false,
					0L, false, null);

			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Starts in circulation with uniqueness option 1; setControlsForMerchandiseType, called
		// right after fillDefaults, replaces the uniqueness state through setEnableUniqueCode.
		btnRagFrom.setSelectedValue(1);
		btnGroupUnique.setSelectedValue(1);
		// All customers
		cbAllCustomers.setSelected(false);
		// All Departments
		cbAllDepartments.setSelected(false);
		// Personalized garments
		btnRagTypeOfMerch.setSelectedValue(1);
		// All products
		cbAllProducts.setSelected(true);
		// Products default to all, with both range fields locked until the checkbox is unticked.
		cbAllProducts.setEnabled(true);
		srfFromProduct.setEnabled(false);
		srfToProduct.setEnabled(false);
		// All Size Definitions
		cbAllSizeDefinitions.setSelected(true);
		// The size checkbox stays locked until the same product is chosen at both ends of the
		// product range, which MyActionListener and actionAfterLinkFromToFields check.
		cbAllSizeDefinitions.setEnabled(false);
		cmbFromSizeDefinition.setEnabled(false);
		cmbToSizeDefinition.setEnabled(false);
		// All Quality Grades
		cbAllQualityGrades.setSelected(true);
		cbAllQualityGrades.setEnabled(true);
		cmbFromQualityGrade.setEnabled(false);
		cmbToQualityGrade.setEnabled(false);
		// All End Contract Dates
		cbAllEndContractDate.setSelected(true);
		dfFromDate.clearField();
		dfFromDate.setEnabled(false);
		dfToDate.setEnabled(false);
		dfToDate.clearField();
		// All Flag Start Dates
		cbAllDateFlag.setSelected(true);

		// The flag combo and both flag start dates are usable only after the flag "all" box is
		// unticked.
		cmbFlag.setEnabled(false);
		dfFromFlagStartDate.setEnabled(false);
		dfFromFlagStartDate.clearField();
		dfToFlagStartDate.setEnabled(false);
		dfToFlagStartDate.clearField();
		// All uniquely codes
		cbAllUniquely.setSelected(true);
		// Only stays
		cbOnlyStays.setSelected(settingRagInBatchStay == 1);
		// Example: RAGINBATCHSTAY set to 1 ticks the box and enables txtStay; if that setting is
		// not used as a default the box is locked in that state.
		cbOnlyStays.setEnabled(isDefaultSettingRagInBatchStay);
		txtStay.setEnabled(settingRagInBatchStay == 1);

		// Include assigned garments
		cbIncludeAssigned.setSelected(settingRagInBatchAssign == 1);
		cbIncludeAssigned.setEnabled(isDefaultSettingRagInBatchAssign);
		// Include returned garments
		cbIncludeReturned.setSelected(settingRagInBatchReturned == 1);
		cbIncludeReturned.setEnabled(isDefaultSettingRagInBatchReturned);

		// All last scanned dates
		cbAllLastScanned.setSelected(true);
		dfFromLastScannedDate.setEnabled(false);
		dfFromLastScannedDate.clearField();
		dfToLastScannedDate.setEnabled(false);
		dfToLastScannedDate.clearField();
		// Must follow btnRagFrom.setSelectedValue(1) because all visibility in setStockVisible is
		// derived from that value.
		setStockVisible();

		// Flag Type
		btnGroupFlagType.setEnabled(true);
		// Garment flags are preselected with "all flag types" unticked and both controls usable.
		btnGroupFlagType.setSelectedValue(1);
		cbAllFlagType.setEnabled(true);
		cbAllFlagType.setSelected(false);
	}

	/**
	 * Restricts both product search fields to the products of one customer when exactly one
	 * customer is selected in circulation. The filter is first reset with -1, so a filter left
	 * from an earlier customer never lingers when the conditions below no longer hold.
	 */
	protected void setFilterOnPlpcProduct()
	{
		// Filter on locked products
		srfFromProduct.setFilterForPLPC(-1L);
		srfToProduct.setFilterForPLPC(-1L);
		// Not for all customers
		if (srfFromCustomer.getSelectedCustomer() == null
				|| (srfToCustomer.getSelectedCustomer() == null && settingRagInBatchSelection == 0))
		{
			// Missing customer: range mode needs both ends, single-customer mode only the from
			// field.
			return;
			// Another check: Only Rag in circulation
		}
		else if (btnRagFrom.getSelectedValue() != 1)
		{
			// Stock rag, value 2, gets no customer product filter.
			return;
			// Another check: Only one customer in selection
		}
		else if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())
				|| settingRagInBatchSelection == 1)
		{
			// "Nullify" Products because otherwise the filter is immediately
			// overruled in case the
			// Product has already a value (which will be the case for all
			// functionalities which use the
			// ProductSearchField)
			srfFromProduct.setPersistentObject(null);
			srfToProduct.setPersistentObject(null);
			// Apply Filter
			srfFromProduct.setFilterForPLPC(srfFromCustomer.getSelectedCustomer().getID());
			// Both fields use the from customer's ID; in range mode both ends are equal at this
			// point, and in single-customer mode the to field may be empty.
			srfToProduct.setFilterForPLPC(srfFromCustomer.getSelectedCustomer().getID());
		}
	}

	/**
	 * <p>
	 * Called whenever the customer combo box selections changed.
	 * </p>
	 * 
	 */
	public void checkCustomerSelection()
	{
		// Widens both product fields back to types 1, 2, 4 and 3 before any narrowing, so a change
		// of customer or merchandise never keeps a previous restriction.
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		// The PLPC filter is refreshed with the same customer conditions that are checked again
		// below.
		setFilterOnPlpcProduct();
		// Not for all customers
		if (srfFromCustomer.getSelectedCustomer() == null
				|| (srfToCustomer.getSelectedCustomer() == null && settingRagInBatchSelection == 0))
		{
			return;
			// Another check: Only Rag In Circulation
		}
		else if (btnRagFrom.getSelectedValue() != 1)
		{
			return;
		}
		else
		{
			// Rag Personalized Garments
			if (btnRagTypeOfMerch.getSelectedValue() == 1)
			{
				// With a customer chosen in circulation, personalized garments allow only type 2
				// and pool items types 1 and 2; merchandise value 3 keeps the wide list set above.
				srfToProduct.setAllowedTypesOfMerchandize(2);
				srfFromProduct.setAllowedTypesOfMerchandize(2);
			}
			// Rag Pool Items
			if (btnRagTypeOfMerch.getSelectedValue() == 2)
			{
				srfToProduct.setAllowedTypesOfMerchandize(1, 2);
				srfFromProduct.setAllowedTypesOfMerchandize(1, 2);
			}
			return;
		}
	}

	/**
	 * <p>
	 * Called to refresh the "from" location type combo box
	 * </p>
	 * 
	 */
	private void refreshFromLocationType()
	{

		// sID stays -1 when no stockroom is chosen, and any ID not above zero skips the refresh,
		// so the location type list keeps its earlier contents.
		long sID = -1;
		if (cmbFromStockroom.getSelectedItem() != null)
		{
			sID = ((StockRoom) cmbFromStockroom.getSelectedItem()).getID();
		}
		if (sID > 0)
		{
			cmbFromLocationType.refreshLocationTypesPerStockRoom(sID, true);
		}
	}

	/**
	 * <p>
	 * Called to refresh the "from" location combo box
	 * </p>
	 * 
	 */
	private void refreshFromLocation()
	{

		long sID = -1;
		if (cmbFromStockroom.getSelectedItem() != null)
		{
			sID = ((StockRoom) cmbFromStockroom.getSelectedItem()).getID();
		}
		long slID = -1;
		if (cmbFromLocationType.getSelectedItem() != null)
		{
			slID = ((LocationType) cmbFromLocationType.getSelectedItem()).getID();
		}
		// Needs positive IDs for both stockroom and location type; the location type listener
		// calls this, so the locations follow the chosen pair.
		if (sID > 0 && slID > 0)
		{
			cmbFromLocation.refreshLocations(sID, slID);
		}
	}

	/**
	 * <p>
	 * Builds the components and the layout of the main panel.
	 * </p>
	 * 
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		// Resource bundle
		res = ABSResourceBundle.getBundle("RagInBatchForm_Res");
		// Check if the plant has the Wearer Garments Budget module.
		hasWearerGarmentsBudget = ProxyAppServer.getInstance().hasModule(
				ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERGARMENTSBUDGET");

		// Settings are read before any component is built because settingRagInBatchSelection
		// decides below whether the customer fields are linked and which customer controls are
		// visible.
		settingRagInBatchSelection = ProxyAppServer.getInstance().getIntegerSettingValue("RAGINBATCHSELECTION");
		settingRagInBatchAssign = ProxyAppServer.getInstance().getIntegerSettingValue("RAGINBATCHASSIGN");
		isDefaultSettingRagInBatchAssign = ProxyAppServer.getInstance().isSettingUsedAsDefault("RAGINBATCHASSIGN");
		settingRagInBatchStay = ProxyAppServer.getInstance().getIntegerSettingValue("RAGINBATCHSTAY");
		isDefaultSettingRagInBatchStay = ProxyAppServer.getInstance().isSettingUsedAsDefault("RAGINBATCHSTAY");
		settingRagInBatchReturned = ProxyAppServer.getInstance().getIntegerSettingValue("RAGINBATCHRETURNED");
		isDefaultSettingRagInBatchReturned = ProxyAppServer.getInstance().isSettingUsedAsDefault("RAGINBATCHRETURNED");

		// Components

		// Rag from
		lblRagFrom = new JLabel();
		lblRagFrom.setText(res.getString("lblRagFrom"));
		// createABSRBBtnGroup turns the model's option values and texts into radio buttons that
		// the layout and handlers fetch with getRBButton(1) up to getRBButton(n).
		btnRagFrom = (new TypeOfRagRBBtnGroup()).createABSRBBtnGroup();

		cbIncludeAssigned = new JABSCheckBox();
		cbIncludeAssigned.setText(res.getString("cbIncludeAssigned"));
		cbIncludeReturned = new JABSCheckBox();
		cbIncludeReturned.setText(res.getString("cbIncludeReturned"));
		// Rag type of merch
		btnRagTypeOfMerch = (new TypeOfMerchRBBtnGroup()).createABSRBBtnGroup();
		// Selection
		lblSelection = new JLabel();
		lblSelection.setText(res.getString("lblSelect"));
		btnSelection = (new SelectRBBtnGroup()).createABSRBBtnGroup();
		// Related customer for pool selection value 2; it is sent to the server as customerRelated
		// together with its ID, or -1 when empty.
		srfCustomerRelated = new JABSCustomerSearchField();
		srfCustomerRelated.setSearchForNotExisting(false);
		srfCustomerRelated.setFilterForActive(true);
		srfCustomerRelated.setFilterForBusinessUnit(true);
		srfCustomerRelated.setPreferredSize(new Dimension(261, 19));

		// Customer Selection section
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		// For Pool items Controls are to be moved at the right.
		SPACES = "          ";
		// From to Customer
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		srfFromCustomer = new JABSCustomerSearchField();
		// setSearchForNotExisting(true) and setFilterForActive(false) are reversed by
		// setControlsForMerchandiseType whenever personalized garments are not chosen; the same
		// applies to srfToCustomer.
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setCustomerRagReason(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		srfFromCustomer.setFilterForBusinessUnit(true);

		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setCustomerRagReason(true);
		srfToCustomer.setFilterForBusinessUnit(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		// Linking makes the superclass call actionAfterLinkFromToFields when the pair changes;
		// only range mode links the customer fields, while department, wearer, product, size,
		// grade and date pairs are always linked.
		if (settingRagInBatchSelection == 0)
		{
			linkFromToField(srfFromCustomer, srfToCustomer);
		}
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Initial visibility by mode only; setStockVisible recomputes it later from both the mode
		// and the rag-from choice.
		if (settingRagInBatchSelection == 1)
		{
			lblFromCustomer.setVisible(false);
			lblToCustomer.setVisible(false);
			lblCustomer.setVisible(true);
			cbAllCustomers.setVisible(false);
			srfToCustomer.setVisible(false);
		}
		else
		{
			lblFromCustomer.setVisible(true);
			lblToCustomer.setVisible(true);
			lblCustomer.setVisible(false);
			cbAllCustomers.setVisible(true);
			srfToCustomer.setVisible(true);
		}
		// From to Department
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblTo"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		// From to Wearer
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));
		cmbFromWearer = WearerComboBox.createComboBox();
		cmbFromWearer.setNotNull(true);
		cmbFromWearer.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("lblTo"));
		cmbToWearer = WearerComboBox.createComboBox();
		cmbToWearer.setNotNull(true);
		cmbToWearer.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(cmbFromWearer, cmbToWearer);
		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("lblAll"));
		// From to Employment
		lblFromEmployment = new JLabel();
		lblFromEmployment.setText(res.getString("lblFromEmployment_Text"));
		// The employment fields accept positive numbers only; actionOk further limits both ends to
		// 1 through 9, and enabling them prefills 1 to 5.
		fromEmployment = new JABSNumberTextField();
		fromEmployment.setPositive(true);
		fromEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		fromEmployment.setNotNull(true);
		lblToEmployment = new JLabel();
		lblToEmployment.setText(res.getString("lblTo"));
		toEmployment = new JABSNumberTextField();
		toEmployment.setPositive(true);
		toEmployment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		toEmployment.setNotNull(true);
		cbAllEmployments = new JABSCheckBox();
		cbAllEmployments.setText(res.getString("lblAll"));
		// Product Selection section
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		// From to Product
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		// From to Size Definition
		lblFromSizeDefinition = new JLabel();
		lblFromSizeDefinition.setText(res.getString("lblFromSizeDefinition_Text"));
		cmbFromSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbFromSizeDefinition.setNotNull(true);
		cmbFromSizeDefinition.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		lblToSizeDefinition = new JLabel();
		lblToSizeDefinition.setText(res.getString("lblTo"));
		cmbToSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbToSizeDefinition.setNotNull(true);
		cmbToSizeDefinition.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(cmbFromSizeDefinition, cmbToSizeDefinition);
		cbAllSizeDefinitions = new JABSCheckBox();
		cbAllSizeDefinitions.setText(res.getString("lblAll"));
		// From to Quality Grade
		lblFromQualityGrade = new JLabel();
		lblFromQualityGrade.setText(res.getString("lblFromQualityGrade_Text"));
		cmbFromQualityGrade = QualityGradeComboBox.createComboBox();
		cmbFromQualityGrade.setNotNull(true);
		cmbFromQualityGrade.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		lblToQualityGrade = new JLabel();
		lblToQualityGrade.setText(res.getString("lblTo"));
		cmbToQualityGrade = QualityGradeComboBox.createComboBox();
		cmbToQualityGrade.setNotNull(true);
		cmbToQualityGrade.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(cmbFromQualityGrade, cmbToQualityGrade);
		cbAllQualityGrades = new JABSCheckBox();
		cbAllQualityGrades.setText(res.getString("lblAll"));
		// Miscellaneous Selection section
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		cbAllEndContractDate = new JABSCheckBox();
		cbAllEndContractDate.setText(res.getString("lblAll"));
		// Unticking prefills both end contract dates with today, a one-day range the user then
		// widens; ticking disables and clears them so actionOk builds no end contract date bounds.
		// today is taken again on each untick.
		cbAllEndContractDate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				if (cbAllEndContractDate.isSelected())
				{
					dfFromDate.setEnabled(false);
					dfToDate.setEnabled(false);
					dfToDate.clearField();
					dfFromDate.clearField();
				}
				else
				{
					dfFromDate.setEnabled(true);
					dfToDate.setEnabled(true);
					today = new Date(System.currentTimeMillis());
					dfToDate.setDate(today);
					dfFromDate.setDate(today);
				}
			}
		});
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		// From To field
		linkFromToField(dfFromDate, dfToDate);

		cbAllLastScanned = new JABSCheckBox();
		cbAllLastScanned.setText(res.getString("lblAll"));
		// Same pattern for last scanned dates; unlike end contract dates, MyThread sends these in
		// both circulation and stock mode.
		cbAllLastScanned.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				if (cbAllLastScanned.isSelected())
				{
					dfFromLastScannedDate.setEnabled(false);
					dfToLastScannedDate.setEnabled(false);
					dfToLastScannedDate.clearField();
					dfFromLastScannedDate.clearField();
				}
				else
				{
					dfFromLastScannedDate.setEnabled(true);
					dfToLastScannedDate.setEnabled(true);
					today = new Date(System.currentTimeMillis());
					dfToLastScannedDate.setDate(today);
					dfFromLastScannedDate.setDate(today);
				}
			}
		});
		lblFromLastScannedDate = new JLabel();
		lblFromLastScannedDate.setText(res.getString("lblFromLastScannedDate_Text"));
		dfFromLastScannedDate = new JABSDateField();
		dfFromLastScannedDate.setNotNull(true);
		lblToLastScannedDate = new JLabel();
		lblToLastScannedDate.setText(res.getString("lblTo"));
		dfToLastScannedDate = new JABSDateField();
		dfToLastScannedDate.setNotNull(true);
		// From To field
		linkFromToField(dfFromLastScannedDate, dfToLastScannedDate);

		// Flag and start date
		lblFlag = new JLabel();
		lblFlag.setText(res.getString("cbFilterOnFlag"));
		cbAllDateFlag = new JABSCheckBox();
		cbAllDateFlag.setText(res.getString("lblAll"));
		// Unticking enables the flag combo and both start dates, prefilled with today; ticking
		// also clears the flag, and a null flag is what makes MyThread send no flag condition at
		// all.
		cbAllDateFlag.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				dfFromFlagStartDate.setEnabled(!cbAllDateFlag.isSelected());
				dfToFlagStartDate.setEnabled(!cbAllDateFlag.isSelected());
				cmbFlag.setEnabled(!cbAllDateFlag.isSelected());
				if (cbAllDateFlag.isSelected())
				{
					dfFromFlagStartDate.clearField();
					dfToFlagStartDate.clearField();
					cmbFlag.setSelectedItem(null);
				}
				else
				{
					today = new Date(System.currentTimeMillis());
					dfToFlagStartDate.setDate(today);
					dfFromFlagStartDate.setDate(today);
				}
			}
		});
		cmbFlag = FlagComboBox.createComboBox();
		// Rag only flags for garments
		cmbFlag.refresh(1);
		cmbFlag.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblStarting = new JLabel();
		lblStarting.setText(res.getString("lblStarting"));
		dfFromFlagStartDate = new JABSDateField();
		dfFromFlagStartDate.setNotNull(true);
		lblToFlagDate = new JLabel();
		lblToFlagDate.setText(res.getString("lblTo"));
		dfToFlagStartDate = new JABSDateField();
		dfToFlagStartDate.setNotNull(true);
		// From To field
		linkFromToField(dfFromFlagStartDate, dfToFlagStartDate);
		// Uniquely in garment file
		lblUniquely = new JLabel();
		lblUniquely.setText(res.getString("lblUniquely"));
		// Uniqueness group; option 3 has no button in the layout and stands for the ticked "all"
		// state.
		btnGroupUnique = (new UniqueRBBtnGroup()).createABSRBBtnGroup();
		cbAllUniquely = new JABSCheckBox();
		cbAllUniquely.setText(res.getString("lblAll"));
		// Ticking forces option 3 and locks the two visible options; unticking only unlocks them,
		// so option 3 stays selected until the user picks 1 or 2.
		cbAllUniquely.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				if (cbAllUniquely.isSelected())
				{
					btnGroupUnique.getRBButton(1).setEnabled(false);
					btnGroupUnique.getRBButton(2).setEnabled(false);
					btnGroupUnique.setSelectedValue(3);

				}
				else
				{
					btnGroupUnique.getRBButton(1).setEnabled(true);
					btnGroupUnique.getRBButton(2).setEnabled(true);

				}

			}
		});
		// Rag only stays
		cbOnlyStays = new JABSCheckBox();
		cbOnlyStays.setText(res.getString("cbOnlyStays"));
		// Ticking enables txtStay; unticking disables and clears it, so no stays are kept from an
		// earlier choice.
		cbOnlyStays.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				if (cbOnlyStays.isSelected())
				{
					txtStay.setEnabled(true);
				}
				else
				{
					txtStay.setEnabled(false);
					txtStay.clearField();
				}
			}
		});
		txtStay = new StayField();
		// Reason section
		lblReasonSelection = new JABSFaddingLabel();
		lblReasonSelection.setText(res.getString("lblReasonSelection"));
		// Adjustment reason
		lblAdjustmentReason = new JLabel();
		lblAdjustmentReason.setText(res.getString("cmbAdjustmentReason"));
		// The boolean is true when anything other than personalized garments is chosen; every
		// later refresh passes the same expression, so the list always matches the current
		// merchandise type.
		cmbAdjustmentReason = ReasonCodeComboBox.createComboBoxForRagBatch("RagInBatch",
				btnRagTypeOfMerch.getSelectedValue() != 1);
		cmbAdjustmentReason.setNotNull(true);
		cmbAdjustmentReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Rag reason
		lblRagReason = new JLabel();
		lblRagReason.setText(res.getString("cmbRagReason"));
		cmbRagReason = RagReasonComboBox.createComboBox(true, "RagInBatch");
		cmbRagReason.setNotNull(true);
		cmbRagReason.setPreferredSize(ABSGridBagPanel.DIMENSION_250);

		// Ticked by default, but fillDefaults, initializeMainPanel and the listeners untick and
		// lock it unless personalized garments are ragged from circulation.
		cbWearerGarmentsBudget = new JABSCheckBox();
		cbWearerGarmentsBudget.setText(res.getString("lblRefund"));
		cbWearerGarmentsBudget.setSelected(true);

		// Run Test Button
		btnTest = new JABSOKButton();
		btnTest.setText(res.getString("btnTest_Run"));
		// actionTestRun returns false, so after a test the dialog stays open with its criteria
		// while the progress window runs.
		btnTest.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (actionTestRun())
				{
					MainFrame.getInstance().markButtonSelected(false);
					dispose();
				}
			}
		});

		// Stock type
		lblStockType = new JLabel();
		lblStockType.setText(res.getString("lblStockType_Text"));
		// Stock ownership group; its buttons share grid cells with the customer controls, as
		// placed below.
		btnStockType = (new OwnerRBBtnGroup()).createABSRBBtnGroup();

		srfStockCustomer = new JABSCustomerSearchField();
		srfStockCustomer.setNotNull(true);
		srfStockCustomer.setFilterForBusinessUnit(true);
		srfStockCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfStockCustomer.setFilterForCustomerRelated(1);

		lblFromStockroom = new JLabel();
		lblFromStockroom.setText(res.getString("lblFromStockroom"));
		lblFromStockroom.setVisible(true);
		cmbFromStockroom = StockRoomComboBox.createComboBox();

		// The stockroom list is limited to those managed for the logged-in user's group.
		cmbFromStockroom.refreshManagedBuForUserGroup(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup()
				.getID());
		cmbFromStockroom.setNotNull(true);
		cmbFromStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// When having stockroom chosen, refresh Location Type for stockroom
		// chosen.
		cmbFromStockroom.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshFromLocationType();
			}
		});
		lblFromLocationType = new JLabel();
		lblFromLocationType.setText(res.getString("lblFromLocationType"));
		cmbFromLocationType = LocationTypeComboBox.createComboBox();
		cmbFromLocationType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromLocationType.setNotNull(true);
		// Choosing a location type reloads the locations for the current stockroom and that type.
		cmbFromLocationType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshFromLocation();
			}
		});
		lblFromLocation = new JLabel();
		lblFromLocation.setText(res.getString("lblFromLocation"));
		cmbFromLocation = StockRoomLocationComboBox.createComboBox();
		cmbFromLocation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromLocation.setNotNull(true);

		// Flag Type
		lblFlagType = new JLabel();
		lblFlagType.setText(res.getString("lblFlagType"));
		btnGroupFlagType = (new FlagTypeRBBtnGroup()).createABSRBBtnGroup();
		cbAllFlagType = new JABSCheckBox();
		cbAllFlagType.setText(res.getString("lblAll"));
		// Ticking disables options 1 and 2 and selects option 3; unticking re-enables both visible
		// options with 1 selected. MyThread reads this checkbox directly when a flag is chosen.
		cbAllFlagType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				btnGroupFlagType.getRBButton(1).setEnabled(!cbAllFlagType.isSelected());
				btnGroupFlagType.getRBButton(1).setSelected(!cbAllFlagType.isSelected());
				btnGroupFlagType.getRBButton(2).setEnabled(!cbAllFlagType.isSelected());
				btnGroupFlagType.getRBButton(3).setSelected(cbAllFlagType.isSelected());
			}
		});

		// Main panel
		mainPanel = new ABSGridBagPanel();
		// Line
		int line = 1;
		// Grid rows are counted in line; calls that pass line++ advance the row after placing
		// their component, so the order of these calls fixes which controls share a row.
		mainPanel.addComponent(lblRagFrom, line, 1);
		mainPanel.addComponent(btnRagFrom.getRBButton(1), line, 3, 1, 1);
		mainPanel.addComponent(cbIncludeAssigned, line, 4, 1, 1);
		mainPanel.addComponent(btnRagTypeOfMerch.getRBButton(1), line, 7, 2, 1);
		// Line
		line++;
		mainPanel.addComponent(btnRagFrom.getRBButton(2), line, 3, 3, 1);
		mainPanel.addComponent(cbIncludeReturned, line, 4, 1, 1);
		mainPanel.addComponent(btnRagTypeOfMerch.getRBButton(2), line, 7, 2, 1);
		// Customer Selection section
		line++;
		// Section headers span nine columns, the full width used by this grid, and
		// addFilledComponent stretches them across it.
		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblSelection, line, 1);
		// The three selection buttons take rows of their own, and the related customer field sits
		// next to button 2.
		mainPanel.addComponent(btnSelection.getRBButton(1), line++, 2, 5, 1);
		mainPanel.addComponent(btnSelection.getRBButton(2), line, 2, 5, 1);
		mainPanel.addFilledComponent(srfCustomerRelated, line++, 7, 2, 1, 2);
		mainPanel.addComponent(btnSelection.getRBButton(3), line++, 2, 5, 1);
		// Only one of the two customer labels goes into this cell, chosen by the mode.
		if (settingRagInBatchSelection == 1)
		{
			mainPanel.addComponent(lblCustomer, line, 1, 2, 1);
		}
		else
		{
			mainPanel.addComponent(lblFromCustomer, line, 1, 2, 1);
		}
		// The stock type label, the stock buttons and the stock customer share cells with the
		// customer label, customer fields, department row and from-wearer combo; setStockVisible
		// shows the customer set for value 1 and the stock set for value 2, so only one is visible
		// in each cell.
		mainPanel.addComponent(lblStockType, line, 1, 2, 1);
		mainPanel.addComponent(srfFromCustomer, line, 3, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		mainPanel.addComponent(btnStockType.getRBButton(1), line, 3, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToCustomer, line, 6);
		mainPanel.addComponent(srfToCustomer, line, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5,
				1.0);
		mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
		mainPanel.addComponent(btnStockType.getRBButton(2), line, 3, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(srfStockCustomer, line, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		// Line
		mainPanel.addComponent(lblFromDepartment, line, 1, 2, 1);
		mainPanel.addComponent(cmbFromDepartment, line, 3, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		mainPanel.addComponent(lblToDepartment, line, 6);
		mainPanel.addComponent(cmbToDepartment, line, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		mainPanel.addComponent(cbAllDepartments, line++, 9, 1, 1);
		// The third stock button overlaps the from-wearer combo in the same way.
		mainPanel.addComponent(btnStockType.getRBButton(3), line, 3, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);

		// Line
		mainPanel.addComponent(lblFromWearer, line, 1);
		mainPanel.addComponent(cmbFromWearer, line, 3, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		mainPanel.addComponent(lblToWearer, line, 6);
		mainPanel.addComponent(cmbToWearer, line, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5,
				1.0);
		mainPanel.addComponent(cbAllWearers, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblFromEmployment, line, 1);
		mainPanel.addComponent(fromEmployment, line, 3, 2, 1);
		mainPanel.addComponent(lblToEmployment, line, 6);
		mainPanel.addComponent(toEmployment, line, 7, 2, 1);
		mainPanel.addComponent(cbAllEmployments, line++, 9, 1, 1);
		// Spacer row between employment and the stockroom rows; setControlsForMerchandiseType
		// toggles it.
		dummyLbl = new JLabel(" ");
		dummyLbl.setPreferredSize(new Dimension(5, 23));
		mainPanel.addComponent(dummyLbl, line++, 1);

		// Stockroom, location type and location rows are shown only for stock rag and stay hidden
		// in circulation.
		mainPanel.addComponent(lblFromStockroom, line, 1);
		mainPanel.addComponent(cmbFromStockroom, line++, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		mainPanel.addComponent(lblFromLocationType, line, 1);
		mainPanel.addComponent(cmbFromLocationType, line++, 3, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblFromLocation, line, 1);
		mainPanel.addComponent(cmbFromLocation, line++, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		// Product Selection section
		mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);
		// Line
		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 3, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				0.5, 1.0);
		mainPanel.addComponent(lblToProduct, line, 6);
		mainPanel.addComponent(srfToProduct, line, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5,
				1.0);
		mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblFromSizeDefinition, line, 1);
		mainPanel.addComponent(cmbFromSizeDefinition, line, 3, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToSizeDefinition, line, 6);
		mainPanel.addComponent(cmbToSizeDefinition, line, 7, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllSizeDefinitions, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblFromQualityGrade, line, 1);
		mainPanel.addComponent(cmbFromQualityGrade, line, 3, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToQualityGrade, line, 6);
		mainPanel.addComponent(cmbToQualityGrade, line, 7, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllQualityGrades, line++, 9, 1, 1);
		// Miscellaneous Selection section
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		// Line
		mainPanel.addComponent(lblFromDate, line, 1, 3, 1);
		// Date fields sit in columns 5 and 8, anchored east, so the date rows below line up.
		mainPanel.addAnchoredComponent(dfFromDate, line, 5, GridBagConstraints.EAST);
		mainPanel.addComponent(lblToDate, line, 6);
		mainPanel.addAnchoredComponent(dfToDate, line, 8, GridBagConstraints.EAST);
		mainPanel.addComponent(cbAllEndContractDate, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblFromLastScannedDate, line, 1, 3, 1);
		mainPanel.addAnchoredComponent(dfFromLastScannedDate, line, 5, GridBagConstraints.EAST);
		mainPanel.addComponent(lblToLastScannedDate, line, 6);
		mainPanel.addAnchoredComponent(dfToLastScannedDate, line, 8, GridBagConstraints.EAST);
		mainPanel.addComponent(cbAllLastScanned, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblFlagType, line, 1, 3, 1);
		// Only flag type buttons 1 and 2 are placed; option 3 is set in code only.
		mainPanel.addComponent(btnGroupFlagType.getRBButton(1), line, 4, 2, 1);
		mainPanel.addComponent(btnGroupFlagType.getRBButton(2), line, 7, 3, 1);
		mainPanel.addComponent(cbAllFlagType, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblFlag, line, 1, 2, 1);
		mainPanel.addComponent(cmbFlag, line, 3, 1, 1);
		mainPanel.addAnchoredComponent(lblStarting, line, 4, GridBagConstraints.EAST);
		mainPanel.addAnchoredComponent(dfFromFlagStartDate, line, 5, GridBagConstraints.EAST);
		mainPanel.addComponent(lblToFlagDate, line, 6);
		mainPanel.addAnchoredComponent(dfToFlagStartDate, line, 8, GridBagConstraints.EAST);
		mainPanel.addComponent(cbAllDateFlag, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(lblUniquely, line, 1, 3, 1);
		// Only uniqueness buttons 1 and 2 are placed; option 3 is set in code only.
		mainPanel.addComponent(btnGroupUnique.getRBButton(1), line, 4, 2, 1);
		mainPanel.addComponent(btnGroupUnique.getRBButton(2), line, 7, 3, 1);
		mainPanel.addComponent(cbAllUniquely, line++, 9, 1, 1);
		// Line
		mainPanel.addComponent(cbOnlyStays, line, 2, 2, 1);
		mainPanel.addComponent(txtStay, line++, 4, 3, 1);
		// Reason section
		mainPanel.addFilledComponent(lblReasonSelection, line++, 1, 9, 1, 2);
		// Line
		mainPanel.addComponent(lblAdjustmentReason, line, 1);
		// Adjustment reason spans three columns in a row of its own.
		mainPanel.addFilledComponent(cmbAdjustmentReason, line, 3, 3, 1, 2);
		// Line
		if (hasWearerGarmentsBudget)
		{
			// Without the module the budget checkbox is never added, but line still advances, so
			// the rag reason row lands in the same place either way.
			mainPanel.addComponent(cbWearerGarmentsBudget, line++, 7);
			cbWearerGarmentsBudget
					.setEnabled(btnRagFrom.getSelectedValue() == 1
							&& btnRagTypeOfMerch.getSelectedValue() == 1);
			if (!cbWearerGarmentsBudget.isEnabled())
			{
				cbWearerGarmentsBudget.setSelected(false);
			}
		}
		else
		{
			line++;
		}
		// Line
		mainPanel.addComponent(lblRagReason, line, 1);
		mainPanel.addFilledComponent(cmbRagReason, line++, 3, 3, 1, 2);
		// Dialog Buttons
		southPanel.removeAll();
		// The default button bar is rebuilt so Test sits between OK and Cancel.
		southPanel.add(btnOk);
		southPanel.add(btnTest);
		southPanel.add(btnCancel);
		// Fill default values
		fillDefaults();

		// Called last because it touches controls from every section, runs setEnableUniqueCode and
		// ends with pack() to size the dialog.
		setControlsForMerchandiseType(true, false);
	}

	/**
	 * <p>
	 * Called when user chooses to press "Test". The dialog stays open.
	 * </p>
	 * 
	 */
	public boolean actionTestRun()
	{
		// Runs the same checks and thread start as OK but with testRun true, which skips the
		// confirmation.
		actionOk(true);
		return false;
	}

	/**
	 * <p>
	 * Enables/disables all the fields used to select wearers by employment number...
	 * </p>
	 * 
	 * @param enabled
	 *            true/false
	 */
	private void setEmploymentSelectionEnabled(boolean enabled)
	{
		// Not-null is dropped before the fields are cleared and set again only after they are
		// enabled, and enabling prefills the range 1 to 5.
		if (!enabled)
		{
			fromEmployment.setNotNull(false);
			toEmployment.setNotNull(false);
			fromEmployment.clearField();
			toEmployment.clearField();
		}
		fromEmployment.setEnabled(enabled);
		toEmployment.setEnabled(enabled);
		if (enabled)
		{
			fromEmployment.setNotNull(true);
			toEmployment.setNotNull(true);
			fromEmployment.setValue(1L);
			toEmployment.setValue(5L);
		}
	}

	/**
	 * Enables/disables the customer fields and resets the department, wearer and employment selections.
	 */
	protected void enableCustomerSelections()
	{
		// Reached when the all-customers box toggles and from setControlsForMerchandiseType; both
		// customer fields are emptied whatever the new state is.
		boolean allCustomersWanted = cbAllCustomers.isSelected();
		srfFromCustomer.setEnabled(!allCustomersWanted);
		srfToCustomer.setEnabled(!allCustomersWanted);
		srfFromCustomer.setPersistentObject(null);
		srfToCustomer.setPersistentObject(null);

		// Department and wearer ranges apply only to one customer, so they go back to all and
		// locked until afterCustomerSelectionChanged unlocks them for a single customer.
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(false);
		cmbFromDepartment.setEnabled(false);
		cmbFromDepartment.setSelectedItem(null);
		cmbToDepartment.setEnabled(false);
		cmbToDepartment.setSelectedItem(null);

		cbAllWearers.setSelected(true);
		cbAllWearers.setEnabled(false);
		cmbFromWearer.setEnabled(false);
		cmbToWearer.setEnabled(false);

		// Employment returns to all with its fields disabled, but its checkbox stays usable.
		cbAllEmployments.setSelected(true);
		fromEmployment.setEnabled(false);
		toEmployment.setEnabled(false);
	}

	/**
	 * <p>
	 * hide or show department, wearer and employment selection panels according to chosen merchandize type
	 * </p>
	 * 
	 * @param gr
	 *            Personalized Garments chosen
	 * @param pool
	 *            Pool items chosen
	 */
	protected void setControlsForMerchandiseType(boolean gr, boolean pool)
	{

		// Pool items start with selection 1, the general pool.
		if (pool)
		{
			btnSelection.setSelectedValue(1);
		}
		dummyLbl.setVisible(!pool);
		lblSelection.setVisible(pool);
		btnSelection.getRBButton(1).setVisible(pool);
		btnSelection.getRBButton(2).setVisible(pool);
		srfCustomerRelated.setVisible(pool);
		btnSelection.getRBButton(3).setVisible(pool);

		// Label text is rebuilt from the bundle on each call, so the SPACES prefix never piles up.
		lblFromCustomer.setText((pool ? SPACES : "") + res.getString("lblFromCustomer_Text"));

		lblFromDepartment.setText((pool ? SPACES : "") + res.getString("lblFromDepartment_Text"));

		// Pool items imply all customers with the range locked; selection value 3 can unlock it
		// later through MyPropertyChangeListener.
		cbAllCustomers.setSelected(pool);
		cbAllCustomers.setEnabled(!pool);
		srfFromCustomer.setEnabled(!pool);
		srfToCustomer.setEnabled(!pool);

		// Must run after cbAllCustomers is set because it reads that box to enable or disable the
		// customer fields.
		enableCustomerSelections();

		// Wearer and employment rows are visible only for personalized garments.
		lblFromWearer.setVisible(gr);
		cmbFromWearer.setVisible(gr);
		lblToWearer.setVisible(gr);
		cmbToWearer.setVisible(gr);
		cbAllWearers.setVisible(gr);

		lblFromEmployment.setVisible(gr);
		fromEmployment.setVisible(gr);
		lblToEmployment.setVisible(gr);
		toEmployment.setVisible(gr);
		cbAllEmployments.setVisible(gr);
		// Personalized garments turn search for not existing on and the active filter off for both
		// customer fields; other merchandise types do the reverse.
		if (gr)
		{
			srfFromCustomer.setSearchForNotExisting(true);
			srfFromCustomer.setFilterForActive(false);
			srfToCustomer.setSearchForNotExisting(true);
			srfToCustomer.setFilterForActive(false);

		}
		else
		{
			srfFromCustomer.setSearchForNotExisting(false);
			srfFromCustomer.setFilterForActive(true);
			srfToCustomer.setSearchForNotExisting(false);
			srfToCustomer.setFilterForActive(true);
		}
		// uniquely code field
		setEnableUniqueCode();
		pack();
	}

	/**
	 * <p>
	 * Called when the Ok button is pressed. Method is over ridden here to separate the test and the actual run
	 * possibilities. The function actionOk( true or false ) is overloaded.
	 * </p>
	 * 
	 */
	@Override
	public boolean actionOk()
	{
		// OK takes the definitive path, which asks for confirmation before starting.
		return actionOk(false);
	}

	/**
	 * <p>
	 * Called when the Ok button is pressed.
	 * </p>
	 * 
	 */
	public boolean actionOk(boolean testRun)
	{
		// Bounds start at -1 or null; each section below either reads them from the fields or, for
		// "all", sets a full-range pair. The first failing check shows its message and returns
		// false, so later fields are not checked.
		Date minDate = null, maxDate = null, minLastScannedDate = null, maxLastScannedDate = null, minFlagDate = null, maxFlagDate = null;
		long minCustomerNo = -1, maxCustomerNo = -1, minDepartmentNo = -1, maxDepartmentNo = -1, minWearerNo = -1, maxWearerNo = -1;
		long minWearerEmpNo = -1, maxWearerEmpNo = -1;
		String minSizeCode = null;
		String maxSizeCode = null;
		String minProductCode = null;
		String maxProductCode = null;
		String minQualityGradeCode = null;
		String maxQualityGradeCode = null;

		// Check if related customer name is filled in.
		if (btnRagTypeOfMerch.getSelectedValue() == 2
				&& btnSelection.getSelectedValue() == 2
				&& srfCustomerRelated.getSelectedCustomer() == null)
		{
			// Pool items limited to the customer-related pool, selection 2, need a related
			// customer.
			JOptionPane.showMessageDialog(this, res.getString("msgRelatedCustNotFilled"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Check if at least the product, end contract date or flag is
		// filtered if all customers are chosen.
		if (btnRagFrom.getSelectedValue() == 1 && cbAllCustomers.isSelected()
				&& btnSelection.getSelectedValue() != 2 && cbAllProducts.isSelected()
				&& cbAllEndContractDate.isSelected() && cbAllDateFlag.isSelected())
		{
			// Refuses a circulation run over all customers with no product, end contract date or
			// flag filter, unless the customer-related pool is selected. Example: all four boxes
			// ticked with selection 1 shows msgAllGarmInCirc.
			JOptionPane.showMessageDialog(this, res.getString("msgAllGarmInCirc"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Initialise and check minimum and maximum Dates
		if (!cbAllEndContractDate.isSelected())
		{
			// Each date range is checked in order: missing from, missing to, then from after to,
			// which compareTo reports as positive; from the 10th to the 1st of a month fails with
			// msgMinimum_date1.
			if (dfFromDate.getDate() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDate = dfFromDate.getSQLDate();
			if (dfToDate.getDate() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;

			}
			maxDate = dfToDate.getSQLDate();
			if (minDate.compareTo(maxDate) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Initialise and check minimum and maximum Last Scanned Dates
		if (!cbAllLastScanned.isSelected())
		{
			// Same checks and messages as the end contract dates.
			if (dfFromLastScannedDate.getDate() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minLastScannedDate = dfFromLastScannedDate.getSQLDate();
			if (dfToLastScannedDate.getDate() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;

			}
			maxLastScannedDate = dfToLastScannedDate.getSQLDate();
			if (minLastScannedDate.compareTo(maxLastScannedDate) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Check Flag Dates
		if (!cbAllDateFlag.isSelected())
		{
			// A flag must be chosen before its start dates are checked.
			if (cmbFlag.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgFlagNull"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (dfFromFlagStartDate.getDate() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumFlag_date"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFlagDate = dfFromFlagStartDate.getSQLDate();
			if (dfToFlagStartDate.getDate() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumFlag_date"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFlagDate = dfToFlagStartDate.getSQLDate();
			if (minFlagDate.compareTo(maxFlagDate) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumFlag_date1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Check Customers
		if (cbAllCustomers.isSelected() || (!cbAllCustomers.isVisible()))
		{
			// In single-customer mode the customer may be blank except with selection 3, and a
			// chosen customer gives min and max equal to its number, e.g. 1234 to 1234.
			if (settingRagInBatchSelection == 1 && srfFromCustomer.isVisible())
			{
				if (srfFromCustomer.getSelectedCustomer() == null
						&& btnSelection.getSelectedValue() == 3)
				{
					JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				if (srfFromCustomer.getSelectedCustomer() != null)
				{
					minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
					maxCustomerNo = minCustomerNo;
				}
				else
				{
					// A blank customer gives the full range 0 to 999999999, the same bounds used
					// for all customers.
					minCustomerNo = 0L;
					maxCustomerNo = 999999999L;
				}
			}
			else
			{
				// Ticked all customers in range mode, or stock rag where the from field is hidden,
				// also gets the full range.
				minCustomerNo = 0L;
				maxCustomerNo = 999999999L;
			}
		}
		else
		{
			// Range mode: both ends are required and the to number may not be below the from
			// number; e.g. 500 to 120 shows msgMaximum_customer1.
			if (srfFromCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			if (maxCustomerNo < minCustomerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Check Departments
		if (cbAllDepartments.isSelected() || (!cbAllDepartments.isVisible()))
		{
			// A hidden department box, as in stock rag, also counts as all departments.
			minDepartmentNo = 0L;
			maxDepartmentNo = 999999L;
		}
		else
		{
			if (cmbFromDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_department"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentNo = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentNo = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if (maxDepartmentNo < minDepartmentNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Check Wearers
		if (cbAllWearers.isVisible() && (!cbAllWearers.isSelected()))
		{
			// Only a visible, unticked wearer box builds bounds from getWearerNumber; otherwise
			// the range is 0 to 999999999999.
			if (cmbFromWearer.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_wearer"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minWearerNo = ((Wearer) cmbFromWearer.getSelectedItem()).getWearerNumber();
			if (cmbToWearer.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_wearer"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((Wearer) cmbToWearer.getSelectedItem()).getWearerNumber();
			if (maxWearerNo < minWearerNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_wearer1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minWearerNo = 0L;
			maxWearerNo = 999999999999L;
		}
		// Check Employments
		if (cbAllEmployments.isVisible() && (!cbAllEmployments.isSelected()))
		{
			// Both employment numbers must lie in 1 to 9 and from may not exceed to; e.g. 3 to 2
			// fails with msgMaximum_emp1, while all employments gives 0 to 9.
			minWearerEmpNo = (int) fromEmployment.getValue();
			if (minWearerEmpNo < 1 || minWearerEmpNo > 9)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_emp"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerEmpNo = (int) toEmployment.getValue();
			if (maxWearerEmpNo < 1 || maxWearerEmpNo > 9)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_emp"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (maxWearerEmpNo < minWearerEmpNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_emp1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minWearerEmpNo = 0L;
			maxWearerEmpNo = 9;
		}
		// Check Products
		if (cbAllProducts.isSelected() == false)
		{
			// Product codes are compared as strings, so the range order follows String.compareTo
			// rather than numeric value; e.g. "10" sorts before "9".
			if (srfFromProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductCode = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductCode = srfToProduct.getSelectedProduct().getCode();
			if (minProductCode.compareTo(maxProductCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			// Full-range codes for all products; MyThread adds product bounds only when
			// allProducts is false, so these are not sent. Sizes and quality grades below work the
			// same way.
			minProductCode = " ";
			maxProductCode = "ZZZZZZZZZZZZ";
		}
		// Check Size Definitions
		if (cbAllSizeDefinitions.isSelected() == false)
		{
			if (cmbFromSizeDefinition.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_sizedefinition"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSizeCode = ((SizeDefinition) cmbFromSizeDefinition.getSelectedItem()).getCode();
			if (cmbToSizeDefinition.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_sizedefinition"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSizeCode = ((SizeDefinition) cmbToSizeDefinition.getSelectedItem()).getCode();
			// Size codes use the same string order as product codes.
			if (minSizeCode.compareTo(maxSizeCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_sizedefinition1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minSizeCode = " ";
			maxSizeCode = "ZZZZZZ";
		}
		// Check Quality Grades
		if (cbAllQualityGrades.isSelected() == false)
		{
			if (cmbFromQualityGrade.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_QualityGrade"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minQualityGradeCode = ((QualityGrade) cmbFromQualityGrade.getSelectedItem()).getCode();
			if (cmbToQualityGrade.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_QualityGrade"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxQualityGradeCode = ((QualityGrade) cmbToQualityGrade.getSelectedItem()).getCode();
			if (minQualityGradeCode.compareTo(maxQualityGradeCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_QualityGrade1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else
		{
			minQualityGradeCode = " ";
			maxQualityGradeCode = "ZZZZZZ";
		}
		// Check adjustment reason
		if (cmbAdjustmentReason.getSelectedItem() == null)
		{
			// Both reasons are required in every mode, since MyThread always adds them to the
			// criteria.
			JOptionPane.showMessageDialog(this, res.getString("msgAdjustment_reason"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Check Rag reason
		if (cmbRagReason.getSelectedItem() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgRag_reason"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Ask for confirmation
		if (!testRun
				&& JOptionPane.showConfirmDialog(this, res.getString("msgSure"), res.getString("msgWarning"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
		{
			// Only a definitive run asks for confirmation; any answer other than Yes returns false
			// without starting anything.
			return false;
		}
		// Arguments are positional and must match MyThread's constructor order exactly; empty
		// strings and -1 are passed when no stockroom or location is chosen, and the stock
		// customer ID is -1 when empty.
		try
		{
			// Starts the process worker and handles the status
			MyThread myThread = new MyThread(testRun, btnRagFrom.getSelectedValue() == 1,
					btnRagFrom.getSelectedValue() == 2, btnRagTypeOfMerch.getSelectedValue() == 1,
					btnSelection.getSelectedValue(),
					// Customer relation
					srfCustomerRelated.getSelectedCustomer() != null ? srfCustomerRelated.getSelectedCustomer()
							.getID() : -1, srfCustomerRelated.getSelectedCustomer(),
					srfStockCustomer.getSelectedCustomer() != null ? srfStockCustomer.getSelectedCustomer().getID()
							: -1, srfStockCustomer.getSelectedCustomer(), btnStockType.getSelectedValue(),
					cbAllCustomers.isSelected(), minCustomerNo, maxCustomerNo, cbAllDepartments.isSelected(),
					minDepartmentNo, maxDepartmentNo, cbAllWearers.isSelected(), minWearerNo, maxWearerNo,
					cbAllEmployments.isSelected(), minWearerEmpNo, maxWearerEmpNo, cbAllProducts.isSelected(),
					minProductCode, maxProductCode, cbAllSizeDefinitions.isSelected(), minSizeCode, maxSizeCode,
					cbAllQualityGrades.isSelected(), minQualityGradeCode, maxQualityGradeCode,
					cbAllEndContractDate.isSelected(), minDate, maxDate, cbAllLastScanned.isSelected(),
					minLastScannedDate, maxLastScannedDate, (ReasonCode) cmbAdjustmentReason.getSelectedItem(),
					(RagReason) cmbRagReason.getSelectedItem(), (Flag) cmbFlag.getSelectedItem(), minFlagDate,
					maxFlagDate, btnGroupUnique.getSelectedValue(),
					(hasWearerGarmentsBudget && cbWearerGarmentsBudget.isSelected()),
					(cmbFromStockroom.getSelectedItem() != null ? ((StockRoom) cmbFromStockroom.getSelectedItem())
							.getCode() : ""),
					(cmbFromStockroom.getSelectedItem() != null ? ((StockRoom) cmbFromStockroom.getSelectedItem())
							.getName() : ""),
					(cmbFromLocation.getSelectedItem() != null ? ((StockRoomLocation) cmbFromLocation
							.getSelectedItem()).getRowCode() : ""),
					(cmbFromLocation.getSelectedItem() != null ? ((StockRoomLocation) cmbFromLocation
							.getSelectedItem()).getLocationCode() : ""),
					(cmbFromLocation.getSelectedItem() != null ? ((StockRoomLocation) cmbFromLocation
							.getSelectedItem()).getID() : -1), cbIncludeAssigned.isSelected(),
					cbIncludeReturned.isSelected(),
							txtStay.getStays());

			// Returns true once the thread has started; the server work runs on that thread while
			// the progress window shows its state.
			myThread.start();
			return true;
		}
		catch (Exception e)
		{
			// A failure while building the criteria or the progress window is reported and the run
			// does not start.
			ExceptionHandler.handle(e);
			return false;
		}

	}

	/**
	 * <p>
	 * Enables/disables the From/To-Department combo boxes according to the departments all checkbox.
	 * </p>
	 * 
	 * @param allDepartmentsWanted
	 *            true/false
	 */
	protected void setDepartmentSelectionEnabled(boolean allDepartmentsWanted)
	{

		cmbFromDepartment.setEnabled(!allDepartmentsWanted);
		cmbToDepartment.setEnabled(!allDepartmentsWanted);
		if (allDepartmentsWanted)
		{
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		else
		{
			// Unticking preselects the first and last entries, covering the whole list; e.g. with
			// five departments indexes 0 and 4.
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.setSelectedIndex(cmbToDepartment.getModel().getSize() - 1);
		}
	}

	/**
	 * <p>
	 * Enables/disables the From/To-Wearer combo boxes according to the wearers all checkbox.
	 * </p>
	 * 
	 * @param allWearersWanted
	 *            true/false
	 */
	protected void setWearerSelectionEnabled(boolean allWearersWanted)
	{

		cmbFromWearer.setEnabled(!allWearersWanted);
		cmbToWearer.setEnabled(!allWearersWanted);
		if (allWearersWanted)
		{
			cmbFromWearer.setSelectedItem(null);
			cmbToWearer.setSelectedItem(null);
		}
		else
		{
			// Same first-to-last preselection for wearers as for departments.
			cmbFromWearer.setSelectedIndex(0);
			cmbToWearer.setSelectedIndex(cmbToWearer.getModel().getSize() - 1);
		}
	}

	/**
	 * <p>
	 * Enables/disables the From/To-Product search fields according to the products all checkbox.
	 * </p>
	 * 
	 * @param allProductsWanted
	 *            true/false
	 */
	protected void setProductSelectionEnabled(boolean allProductsWanted)
	{
		// Any change of the product "all" state clears both products and locks size definitions
		// back to all, since sizes are offered only for a single product.
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);

		cbAllSizeDefinitions.setSelected(true);
		cbAllSizeDefinitions.setEnabled(false);
		cmbFromSizeDefinition.setEnabled(false);
		cmbFromSizeDefinition.setSelectedItem(null);
		cmbToSizeDefinition.setEnabled(false);
		cmbToSizeDefinition.setSelectedItem(null);
		// Ticked all products locks both product fields; unticked enables them empty.
		srfFromProduct.setEnabled(!allProductsWanted);
		srfToProduct.setEnabled(!allProductsWanted);
	}

	/**
	 * <p>
	 * Enables/disables the From/To-Quality Grade combo boxes according to the quality grades all checkbox.
	 * </p>
	 * 
	 * @param allQGWanted
	 *            true/false
	 */
	protected void setQualityGradeSelectionEnabled(boolean allQGWanted)
	{

		// Both grades are cleared whichever way the box goes, so after unticking both are empty
		// and actionOk requires a choice.
		cmbFromQualityGrade.setSelectedItem(null);
		cmbToQualityGrade.setSelectedItem(null);
		cmbFromQualityGrade.setEnabled(!allQGWanted);
		cmbToQualityGrade.setEnabled(!allQGWanted);
	}

	/**
	 * <p>
	 * Enables/disables the From/To-Size Definition combo boxes according to the size definitions all checkbox.
	 * </p>
	 * 
	 * @param allSizesWanted
	 *            true/false
	 */
	protected void setSizeDefinitionSelectionEnabled(boolean allSizesWanted)
	{
		cmbFromSizeDefinition.setEnabled(!allSizesWanted);
		cmbToSizeDefinition.setEnabled(!allSizesWanted);
		if (allSizesWanted)
		{
			cmbFromSizeDefinition.setSelectedItem(null);
			cmbToSizeDefinition.setSelectedItem(null);
		}
		else
		{
			// Same first-to-last preselection as departments, from the sizes loaded for the
			// selected product.
			cmbFromSizeDefinition.setSelectedIndex(0);
			cmbToSizeDefinition.setSelectedIndex(cmbToSizeDefinition.getModel().getSize() - 1);
		}
	}

	/**
	 * <p>
	 * Called after a linked from/to field pair changed.
	 * </p>
	 * 
	 * @param fromField The from field.
	 * @param toField The to field.
	 */
	@Override
	protected void actionAfterLinkFromToFields(JComponent fromField, JComponent toField)
	{
		// If customer selection changed
		if (toField == srfToCustomer)
		{
			// Changes of the customer pair go to afterCustomerSelectionChanged, the same path
			// MyActionListener uses for the customer fields.
			afterCustomerSelectionChanged();
		}
		// The size-definition checkbox is unlocked only when the linked "from" and "to" products
		// are the same product.
		if (toField == srfToProduct
				&& ((JABSProductSearchField) toField).getPersistentObject() != null
				&& srfFromProduct.getPersistentObject() != null
				&& ((JABSProductSearchField) toField).getPersistentObject().getID() == srfFromProduct
						.getPersistentObject().getID())
		{
			// Only enables the size checkbox; MyActionListener reloads the sizes when the product
			// fields fire.
			cbAllSizeDefinitions.setEnabled(true);
		}
	}

	/**
	 * <p>
	 * Refreshes the reason, department and wearer selections after the customer selection changed.
	 * </p>
	 * 
	 */
	protected void afterCustomerSelectionChanged()
	{
		// Set product filters according to customer selections
		checkCustomerSelection();

		// Refresh reason combo boxes for the customer if exactly one customer is chosen
		boolean oneCustomerSelected = (srfFromCustomer.getPersistentObject() != null)
				&& (srfToCustomer.getPersistentObject() != null)
				&& srfFromCustomer.getPersistentObject().equals(srfToCustomer.getPersistentObject());
		// Customer-specific reason lists are loaded only when one customer is chosen and that
		// customer has rag reasons; otherwise the general RagInBatch lists are loaded again.
		if (srfToCustomer.getPersistentObject() != null
				&& ((Customer) srfToCustomer.getPersistentObject()).isHasRagReasons()
				&& oneCustomerSelected == true)
		{

			cmbRagReason.refresh(true, "RagInBatch", srfToCustomer.getPersistentObject().getID());
			cmbAdjustmentReason.refreshForRagBatch("RagInBatch",
					btnRagTypeOfMerch.getSelectedValue() != 1, srfToCustomer
							.getPersistentObject().getID());
		}
		else
		{
			cmbRagReason.refresh(true, "RagInBatch");
			cmbAdjustmentReason.refreshForRagBatch(
					"RagInBatch",
					btnRagTypeOfMerch.getSelectedValue() != 1);
		}

		// CUSTOMER SELECTION
		if (settingRagInBatchSelection == 1)
		{
			// In single-customer mode the "from" customer, when set, counts as the only one even
			// when the "to" field is empty. cust is then the "from" customer.
			oneCustomerSelected = srfFromCustomer.getSelectedCustomer() != null;
		}
		// For one customer, departments are loaded and unlocked with "all" unticked, while wearers
		// are loaded but "all" stays ticked, so the wearer combos stay locked until it is
		// unticked.
		if (oneCustomerSelected)
		{
			// Taken from the from field, which is set in both modes whenever oneCustomerSelected
			// is true.
			Customer cust = srfFromCustomer.getSelectedCustomer();
			// Departments
			cbAllDepartments.setEnabled(true);

			cbAllDepartments.setSelected(false);
			cmbFromDepartment.refresh(cust.getID());
			cmbToDepartment.refresh(cust.getID());
			cmbFromDepartment.setEnabled(true);
			cmbToDepartment.setEnabled(true);
			// Wearers
			cbAllWearers.setEnabled(true);
			cbAllWearers.setSelected(true);
			cmbFromWearer.refresh(cust.getID(), false);
			cmbToWearer.refresh(cust.getID(), false);
		}
		else
		{
			// Department
			cbAllDepartments.setEnabled(false);
			// No single customer: department and wearer ranges go back to all, cleared and locked.
			cbAllDepartments.setSelected(true);
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
			cmbFromDepartment.setEnabled(false);
			cmbToDepartment.setEnabled(false);
			// Wearers
			cbAllWearers.setEnabled(false);
			cbAllWearers.setSelected(true);
			cmbFromWearer.setSelectedItem(null);
			cmbToWearer.setSelectedItem(null);
			cmbFromWearer.setEnabled(false);
			cmbToWearer.setEnabled(false);
		}

	}

	/**
	 * <p>
	 * <b>MyActionListener</b>
	 * </p>
	 * <p>
	 * Description: Handles the selection fields and "all" checkboxes.
	 * </p>
	 * 
	 */
	private class MyActionListener implements ActionListener
	{

		/**
		 * Constructor
		 */
		MyActionListener()
		{
		}

		/**
		 * Called whenever the actionPerformed is performed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Picks the branch by event source; each registered source maps to exactly one branch.
			if (e.getSource() == cbAllCustomers)
			{
				enableCustomerSelections();
			}
			else if (e.getSource() == srfToCustomer || e.getSource() == srfFromCustomer)
			{
				afterCustomerSelectionChanged();
			}
			else if (e.getSource() == cbAllDepartments)
			{
				setDepartmentSelectionEnabled(cbAllDepartments.isSelected());
			}
			else if (e.getSource() == cbAllWearers)
			{
				setWearerSelectionEnabled(cbAllWearers.isSelected());
			}
			else if (e.getSource() == cbAllEmployments)
			{
				// The argument is inverted: ticking "all employments" disables and clears the
				// fields, unticking enables them with 1 to 5.
				setEmploymentSelectionEnabled(!cbAllEmployments.isSelected());
			}

			else if (e.getSource() == srfToProduct || e.getSource() == srfFromProduct)
			{
				if (e.getSource() == srfFromProduct)
				{
					// Choosing a from product copies it into the to field, so one pick gives a
					// single-product range; choosing only the to product leaves the from field
					// unchanged.
					srfToProduct.setPersistentObject(srfFromProduct.getSelectedProduct());
				}
				// The same product ID at both ends unlocks size definitions, reloaded for that
				// product with no size preselected, so actionOk requires both sizes unless "all"
				// is ticked again.
				if (srfFromProduct.getSelectedProduct() != null && srfToProduct.getSelectedProduct() != null
						&& srfFromProduct.getSelectedProduct().getID() == srfToProduct.getSelectedProduct().getID())
				{

					long id = srfFromProduct.getSelectedProduct().getID();
					cbAllSizeDefinitions.setSelected(false);
					cbAllSizeDefinitions.setEnabled(true);
					cmbFromSizeDefinition.setEnabled(true);
					cmbToSizeDefinition.setEnabled(true);
					cmbFromSizeDefinition.refresh(id);
					cmbToSizeDefinition.refresh(id);
					cmbFromSizeDefinition.setSelectedItem(null);
					cmbToSizeDefinition.setSelectedItem(null);
				}
				else
				{
					// Different or missing products lock sizes back to all and clear both size
					// combos.
					cbAllSizeDefinitions.setSelected(true);
					cbAllSizeDefinitions.setEnabled(false);
					cmbFromSizeDefinition.clearField();
					cmbToSizeDefinition.clearField();
					cmbFromSizeDefinition.setEnabled(false);
					cmbToSizeDefinition.setEnabled(false);
				}
			}

			else if (e.getSource() == cbAllProducts)
			{
				setProductSelectionEnabled(cbAllProducts.isSelected());
			}
			else if (e.getSource() == cbAllSizeDefinitions)
			{
				setSizeDefinitionSelectionEnabled(cbAllSizeDefinitions.isSelected());
			}
			else if (e.getSource() == cbAllQualityGrades)
			{
				setQualityGradeSelectionEnabled(cbAllQualityGrades.isSelected());
			}
		}
	}

	private void setStockVisible()
	{
		// Value 2, stock, shows the stock type, stock customer and stockroom rows.
		lblStockType.setVisible(btnRagFrom.getSelectedValue() == 2);
		btnStockType.getRBButton(1).setVisible(btnRagFrom.getSelectedValue() == 2);
		btnStockType.getRBButton(2).setVisible(
				btnRagFrom.getSelectedValue() == 2);
		btnStockType.getRBButton(3).setVisible(
				btnRagFrom.getSelectedValue() == 2);
		srfStockCustomer.setVisible(btnRagFrom.getSelectedValue() == 2);

		lblFromStockroom.setVisible(btnRagFrom.getSelectedValue() == 2);
		cmbFromStockroom.setVisible(btnRagFrom.getSelectedValue() == 2);
		lblFromLocationType.setVisible(btnRagFrom.getSelectedValue() == 2);
		cmbFromLocationType.setVisible(btnRagFrom.getSelectedValue() == 2);
		lblFromLocation.setVisible(btnRagFrom.getSelectedValue() == 2);
		cmbFromLocation.setVisible(btnRagFrom.getSelectedValue() == 2);

		// Customer Selection section
		// From to Customer
		lblCustomer.setVisible(btnRagFrom.getSelectedValue() == 1
				&& settingRagInBatchSelection == 1);
		// In circulation the mode picks the single-customer label or the from/to label, to field
		// and all checkbox.
		lblFromCustomer.setVisible(btnRagFrom.getSelectedValue() == 1
				&& settingRagInBatchSelection == 0);
		srfFromCustomer.setVisible(btnRagFrom.getSelectedValue() == 1);
		lblToCustomer.setVisible(btnRagFrom.getSelectedValue() == 1
				&& settingRagInBatchSelection == 0);
		srfToCustomer.setVisible(btnRagFrom.getSelectedValue() == 1
				&& settingRagInBatchSelection == 0);
		cbAllCustomers.setVisible(btnRagFrom.getSelectedValue() == 1
				&& settingRagInBatchSelection == 0);
		// From to Department
		lblFromDepartment.setVisible(btnRagFrom.getSelectedValue() == 1);
		cmbFromDepartment.setVisible(btnRagFrom.getSelectedValue() == 1);
		lblToDepartment.setVisible(btnRagFrom.getSelectedValue() == 1);
		cmbToDepartment.setVisible(btnRagFrom.getSelectedValue() == 1);
		cbAllDepartments.setVisible(btnRagFrom.getSelectedValue() == 1);
		// From to Wearer
		lblFromWearer.setVisible(btnRagFrom.getSelectedValue() == 1);
		cmbFromWearer.setVisible(btnRagFrom.getSelectedValue() == 1);
		lblToWearer.setVisible(btnRagFrom.getSelectedValue() == 1);
		cmbToWearer.setVisible(btnRagFrom.getSelectedValue() == 1);
		cbAllWearers.setVisible(btnRagFrom.getSelectedValue() == 1);
		// From to Employement
		lblFromEmployment.setVisible(btnRagFrom.getSelectedValue() == 1);
		fromEmployment.setVisible(btnRagFrom.getSelectedValue() == 1);
		lblToEmployment.setVisible(btnRagFrom.getSelectedValue() == 1);
		toEmployment.setVisible(btnRagFrom.getSelectedValue() == 1);
		cbAllEmployments.setVisible(btnRagFrom.getSelectedValue() == 1);

		// The selection label follows circulation alone, while its buttons and the related
		// customer also need pool items.
		lblSelection.setVisible(btnRagFrom.getSelectedValue() == 1);
		btnSelection.getRBButton(1).setVisible(
				btnRagFrom.getSelectedValue() == 1
						&& btnRagTypeOfMerch.getSelectedValue() == 2);
		btnSelection.getRBButton(2).setVisible(
				btnRagFrom.getSelectedValue() == 1
						&& btnRagTypeOfMerch.getSelectedValue() == 2);
		btnSelection.getRBButton(3).setVisible(
				btnRagFrom.getSelectedValue() == 1
						&& btnRagTypeOfMerch.getSelectedValue() == 2);
		srfCustomerRelated.setVisible(btnRagFrom.getSelectedValue() == 1
				&& btnRagTypeOfMerch.getSelectedValue() == 2);

	}

	/**
	 * Enables/disables uniqueness code according to garments type selected and ragFrom
	 */
	private void setEnableUniqueCode()
	{
		// Pool items or stock force uniqueness option 1 with both buttons and the "all" box
		// locked; otherwise the state is "all", option 3, with only the box usable.
		if (btnRagTypeOfMerch.getSelectedValue() == 2
				|| btnRagFrom.getSelectedValue() == 2)
		{
			btnGroupUnique.setSelectedValue(1);
			btnGroupUnique.getRBButton(1).setEnabled(false);
			btnGroupUnique.getRBButton(2).setEnabled(false);
			cbAllUniquely.setEnabled(false);
			cbAllUniquely.setSelected(false);
		}
		else
		{
			btnGroupUnique.getRBButton(1).setEnabled(false);
			btnGroupUnique.getRBButton(2).setEnabled(false);
			btnGroupUnique.setSelectedValue(3);
			cbAllUniquely.setEnabled(true);
			cbAllUniquely.setSelected(true);
		}
	}

	/**
	 * <p>
	 * <b>MyPropertyChangeListener</b>
	 * </p>
	 * <p>
	 * Description: Handles the changes of the radio button groups.
	 * </p>
	 * 
	 */
	private class MyPropertyChangeListener implements PropertyChangeListener
	{

		/**
		 * Constructor
		 */
		MyPropertyChangeListener()
		{

		}

		/**
		 * Change the status of fields
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Both flags read the merchandise value at event time; value 3 counts as personalized
			// here.
			boolean setVisibleForPersonalizedG = btnRagTypeOfMerch.getSelectedValue() != 2;
			boolean setVisibleForPool = btnRagTypeOfMerch.getSelectedValue() == 2;

			if (evt.getSource() == btnRagTypeOfMerch)
			{
				// In circulation a merchandise change rebuilds the customer, wearer and employment
				// controls; in stock only the spacer row reacts.
				if (btnRagFrom.getSelectedValue() == 1)
				{
					setControlsForMerchandiseType(setVisibleForPersonalizedG, setVisibleForPool);
				}
				else
				{
					dummyLbl.setVisible(setVisibleForPool);
				}
				// The budget refund is possible only for personalized garments from circulation;
				// otherwise the box is unticked as well as disabled, so actionOk sends false.
				cbWearerGarmentsBudget.setEnabled(btnRagFrom.getSelectedValue() == 1
						&& btnRagTypeOfMerch.getSelectedValue() == 1);
				if (!cbWearerGarmentsBudget.isEnabled())
				{
					cbWearerGarmentsBudget.setSelected(false);
				}

				// The adjustment reason list is reloaded for the new merchandise type before the
				// general reason refresh at the end of this method.
				cmbAdjustmentReason.refreshForRagBatch("RagInBatch",
						btnRagTypeOfMerch.getSelectedValue() != 1);
				enableFlagType();
			}

			else if (evt.getSource() == btnSelection)
			{
				// Selection changes matter only for pool items in circulation.
				if (setVisibleForPool && btnRagFrom.getSelectedValue() == 1)
				{
					// Value 2 enables the related customer; any other value clears it.
					srfCustomerRelated.setEnabled(btnSelection.getSelectedValue() == 2);
					if (btnSelection.getSelectedValue() != 2)
					{
						srfCustomerRelated.setPersistentObject(null);
					}
					// Value 3 unlocks the customer range with "all" unticked; values 1 and 2 force
					// all customers and clear both customer fields.
					cbAllCustomers.setEnabled(btnSelection.getSelectedValue() == 3);
					cbAllCustomers.setSelected(btnSelection.getSelectedValue() != 3);
					srfFromCustomer.setEnabled(btnSelection.getSelectedValue() == 3);
					srfToCustomer.setEnabled(btnSelection.getSelectedValue() == 3);

					if (btnSelection.getSelectedValue() != 3)
					{
						srfFromCustomer.setPersistentObject(null);
						srfToCustomer.setPersistentObject(null);
					}

				}
			}
			else if (evt.getSource() == btnRagFrom)
			{
				cbWearerGarmentsBudget.setEnabled(btnRagFrom.getSelectedValue() == 1
						&& btnRagTypeOfMerch.getSelectedValue() == 1);
				if (!cbWearerGarmentsBudget.isEnabled())
				{
					cbWearerGarmentsBudget.setSelected(false);
				}
				// Visibility must be updated before the checks below, which enable controls that
				// belong to the newly shown set.
				setStockVisible();

				// The flag and end contract date "all" boxes are usable only in circulation; in
				// stock both stay ticked, and MyThread sends end contract dates only for
				// circulation.
				cbAllDateFlag.setEnabled(btnRagFrom.getSelectedValue() == 1);
				cbAllDateFlag.setSelected(true);
				dfFromDate.setEnabled(false);
				dfToDate.setEnabled(false);
				dfFromDate.clearField();
				dfToDate.clearField();
				cbAllEndContractDate.setEnabled(btnRagFrom.getSelectedValue() == 1);

				cbAllEndContractDate.setSelected(true);
				dfFromLastScannedDate.setEnabled(false);
				dfToLastScannedDate.setEnabled(false);
				dfFromLastScannedDate.clearField();
				dfToLastScannedDate.clearField();
				cbAllLastScanned.setSelected(true);
				// The flag is cleared so MyThread sends no flag condition after a mode change
				// unless one is chosen again.
				cmbFlag.setSelectedItem(null);
				cmbFlag.setEnabled(false);
				// uniquely code field
				setEnableUniqueCode();

				dfFromFlagStartDate.clearField();
				dfFromFlagStartDate.setEnabled(false);
				dfToFlagStartDate.clearField();
				dfToFlagStartDate.setEnabled(false);

				// Back in circulation: merchandise value 3, left by stock mode, becomes
				// personalized, and the include checkboxes return to their setting-based state.
				if (btnRagFrom.getSelectedValue() == 1)
				{
					btnOk.setEnabled(true);
					boolean inCircSelected = true;
					cbAllCustomers.setEnabled(inCircSelected);
					cbAllCustomers.setSelected(!inCircSelected);
					srfFromCustomer.setEnabled(inCircSelected);
					srfToCustomer.setEnabled(inCircSelected);
					cbAllEmployments.setEnabled(inCircSelected);
					cbAllEmployments.setSelected(inCircSelected);
					if (inCircSelected)
					{
						cbAllProducts.setEnabled(true);
						if (btnRagTypeOfMerch.getSelectedValue() == 3)
						{
							btnRagTypeOfMerch.setSelectedValue(1);
						}
						btnRagTypeOfMerch.setEnabled(true);
					}
					else
					{
						btnRagTypeOfMerch.setSelectedValue(3);
						btnRagTypeOfMerch.setEnabled(false);
					}

					// Product and quality grade fields follow their "all" boxes in both modes.
					cbAllProducts.setEnabled(true);
					srfFromProduct.setEnabled(!cbAllProducts.isSelected());
					srfToProduct.setEnabled(!cbAllProducts.isSelected());
					cbAllQualityGrades.setEnabled(true);
					cmbFromQualityGrade.setEnabled(!cbAllQualityGrades.isSelected());
					cmbToQualityGrade.setEnabled(!cbAllQualityGrades.isSelected());
					cbIncludeAssigned.setEnabled(isDefaultSettingRagInBatchAssign);
					cbIncludeAssigned.setSelected(settingRagInBatchAssign == 1);
					cbIncludeReturned.setEnabled(isDefaultSettingRagInBatchReturned);
					cbIncludeReturned.setSelected(settingRagInBatchReturned == 1);

				}
				else
				{

					// Stock mode: ownership resets to option 1, merchandise is forced to 3 and
					// locked, and assigned garments are excluded and locked.
					btnStockType.setSelectedValue(1);
					btnOk.setEnabled(true);

					srfFromProduct.setEnabled(!cbAllProducts.isSelected());
					srfToProduct.setEnabled(!cbAllProducts.isSelected());
					cbAllQualityGrades.setEnabled(true);
					cmbFromQualityGrade.setEnabled(!cbAllQualityGrades.isSelected());
					cmbToQualityGrade.setEnabled(!cbAllQualityGrades.isSelected());
					btnRagTypeOfMerch.setSelectedValue(3);
					btnRagTypeOfMerch.setEnabled(false);
					cbIncludeAssigned.setEnabled(false);
					cbIncludeAssigned.setSelected(false);

				}
				// Runs after the merchandise value is settled above, since it reads both groups.
				enableFlagType();
			}
			else if (evt.getSource() == btnStockType)
			{
				// A stock customer is needed for options 2 and 3; option 1 clears it.
				srfStockCustomer.setEnabled(btnStockType.getSelectedValue() == 2
						|| btnStockType.getSelectedValue() == 3);

				if (btnStockType.getSelectedValue() == 1)
				{
					srfStockCustomer.clearField();
				}

			}

			// Every property change, whatever its source, ends by refreshing the product filter
			// and the reason lists.
			setFilterOnPlpcProduct();

			// Refresh reason combo boxes for the customer if exactly one customer is chosen
			boolean oneCustomerSelected = (srfFromCustomer.getPersistentObject() != null)
					&& (srfToCustomer.getPersistentObject() != null)
					&& srfFromCustomer.getPersistentObject().equals(srfToCustomer.getPersistentObject());
			// Unlike afterCustomerSelectionChanged, this also needs the to field to be visible, so
			// in single-customer mode or stock mode the general lists are loaded here.
			if (srfToCustomer.isVisible()
					&& oneCustomerSelected == true
					&& srfToCustomer.getPersistentObject() != null
					&& ((Customer) srfToCustomer.getPersistentObject()).isHasRagReasons())
			{
				cmbRagReason.refresh(true, "RagInBatch", srfToCustomer.getPersistentObject().getID());
				cmbAdjustmentReason.refreshForRagBatch("RagInBatch",
						btnRagTypeOfMerch.getSelectedValue() != 1, srfToCustomer
								.getPersistentObject().getID());
			}
			else
			{
				cmbRagReason.refresh(true, "RagInBatch");
				cmbAdjustmentReason.refreshForRagBatch(
						"RagInBatch",
						btnRagTypeOfMerch.getSelectedValue() != 1);
			}
		}
	}

	/**
	 * Stock or pool items lock the flag type to garment flags, option 1, with "all" unticked.
	 * Otherwise it resets to option 1 only when coming from the locked state, so a choice the user
	 * made survives unrelated changes.
	 */
	public void enableFlagType()
	{

		// Flag Type
		if (btnRagFrom.getSelectedValue() == 2 || btnRagTypeOfMerch.getSelectedValue() == 2)
		{
			cbAllFlagType.setSelected(false);
			btnGroupFlagType.setSelectedValue(1);
			cbAllFlagType.setEnabled(false);
			btnGroupFlagType.setEnabled(false);

		}
		else
		{
			if ( !cbAllFlagType.isEnabled() )
			{
				cbAllFlagType.setSelected(false);
				btnGroupFlagType.setSelectedValue(1);
				cbAllFlagType.setEnabled(true);
				btnGroupFlagType.setEnabled(true);
			}
		}
	}

	/********************************************************************
	 * <b>RBBtn Group definition</b>
	 ********************************************************************/

	/**
	 * <p>
	 * <b>TypeOfMerchRBBtnGroup</b>
	 * </p>
	 * <p>
	 * Description: Type of merchandise to rag
	 * </p>
	 * 
	 */
	private class TypeOfMerchRBBtnGroup extends ABSRBBtnGroupModel
	{

		/**
		 * Each group model loads its own bundle field, which shadows the form's res, from the same
		 * bundle name.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

		/**
		 * Constructor
		 */
		TypeOfMerchRBBtnGroup()
		{
			// Option 3 has no button in the layout and is selected in code only, for stock rag.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbPersonalizedG");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbPoolItems");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbNone");

		}
	}

	/**
	 * Stock ownership options 1 to 3; all three get buttons in the stock rows of the layout.
	 */
	private class OwnerRBBtnGroup extends ABSRBBtnGroupModel
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

		/**
		 * Constructor
		 */
		OwnerRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbLaundryOwned");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbLaundryOwnedCustomerRelated");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbCustomerOwned");

		}
	}

	/**
	 * <p>
	 * <b>TypeOfRagRBBtnGroup</b>
	 * </p>
	 * <p>
	 * Description: Rag from circulation or stock
	 * </p>
	 * 
	 */
	private class TypeOfRagRBBtnGroup extends ABSRBBtnGroupModel
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

		/**
		 * Constructor
		 */
		TypeOfRagRBBtnGroup()
		{
			// Two options only; the code compares against 1 and 2 directly.
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbCirculation");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbStock");
		}
	}

	/**
	 * <p>
	 * <b>SelectRBBtnGroup</b>
	 * </p>
	 * <p>
	 * Description: Pool item selection
	 * </p>
	 * 
	 */
	private class SelectRBBtnGroup extends ABSRBBtnGroupModel
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

		/**
		 * Constructor
		 */
		SelectRBBtnGroup()
		{
			// Option texts name the pool subsets that btnSelection chooses between.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbOnlyGeneralPool");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbOnlyCustomerRelated");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbOnlyAtCustomer");
		}
	}

	/**
	 * <p>
	 * <b>ActionRBBtnGroup</b>
	 * </p>
	 * <p>
	 * Description: Btn Action
	 * </p>
	 * 
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

		/**
		 * Constructor
		 */
		ActionRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbTestRun");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbDefinitiveRun");

		}
	}

	/**
	 * <p>
	 * <b>UniqueRBBtnGroup</b>
	 * </p>
	 * <p>
	 * Description: Uniqueness in garment file
	 * </p>
	 * 
	 */
	private class UniqueRBBtnGroup extends ABSRBBtnGroupModel
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchForm_Res");

		/**
		 * Constructor
		 */
		UniqueRBBtnGroup()
		{
			// Option 3 has no button in the layout; it is the state selected while "all"
			// uniqueness is ticked.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbUnique");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbNonUnique");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbNone");

		}
	}

	/**
	 * <p>
	 * <b>FlagTypeRBBtnGroup</b>
	 * </p>
	 * <p>
	 * Description: Flag type
	 * </p>
	 * 
	 */
	private class FlagTypeRBBtnGroup extends ABSRBBtnGroupModel
	{

		 ABSResourceBundle res = ABSResourceBundle.getBundle( "RagInBatchForm_Res" );

		/**
		 * Constructor
		 */
		FlagTypeRBBtnGroup()
		{
			// Option 3 has no button in the layout; it is selected while "all flag types" is
			// ticked.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbGarmentFlags");

			optionValues[1] = 2;
			optionText[1] = res.getString("rbWearerFlags");

			optionValues[2] = 3;
			optionText[2] = res.getString("rbNone");

		}
	}

	/**
	 * <p>
	 * <b>MyThread as process listener and process for long process</b>
	 * </p>
	 * 
	 */
	private class MyThread extends Thread implements ABSProcessListener
	{
		/**
		 * Progress window created in the constructor; run() passes its callback object to the
		 * server and disposes it on failure.
		 */
		JGenerationProgress progress;
		/**
		 * Built once in the constructor on the thread that called actionOk, so run() only reads
		 * it.
		 */
		SelectionCriteria sc;
		/**
		 * Stays list sent as its own argument to ragItemsInBatch.
		 */
		ArrayList stays;

		/**
		 * The constructor does the Swing work: it builds the criteria, reading cbAllFlagType and
		 * btnGroupFlagType directly, shows the progress window and starts the callback thread, so
		 * it runs where actionOk runs, before start().
		 */
		MyThread(boolean testRun, boolean ragInCirculation, boolean ragStock, boolean ragNonPool, int poolType,
				// Customer relation
				long customerRelatedID, Customer customerRelated,
				// Stock customer
				long stockcustomerRelatedID, Customer customerStockRelated, int stockType, boolean allCustomers,
				long minCustomerNo, long maxCustomerNo, boolean allDepartments, long minDepartmentNo,
				long maxDepartmentNo, boolean allWearers, long minWearerNo, long maxWearerNo, boolean allEmployments,
				long minWearerEmpNo, long maxWearerEmpNo, boolean allProducts, String minProductCode,
				String maxProductCode, boolean allSizes, String minSizeCode, String maxSizeCode,
				boolean allQualityGrades, String minQualityGradeCode, String maxQualityGradeCode, boolean allDates,
				Date minDate, Date maxDate, boolean allLastScannedDates, Date minLastScannedDate,
				Date maxLastScannedDate, ReasonCode adjustmentReason, RagReason ragReason, Flag flag,
				Date minFlagDate, Date maxFlagDate, int uniqueness, boolean createWBT, String stockRoomCode,
				String stockRoomName, String rowCode, String locationCode, long locationID, boolean includeAssigned,
				boolean includeReturned,
				ArrayList stays) throws RemoteException
		{
			// Set the thread to daemon
			setDaemon(true);

			this.stays = stays;
			// Each condition is added by name; the server call receives only the names added here,
			// so a range left out means no filter on it.
			sc = new SelectionCriteria();
			// Selection test of definitive run
			sc.addCondition("testRun", 1, Boolean.valueOf(testRun), 9);
			// Type of rag is in circulation
			sc.addCondition("ragNonPoolItems", 1,
					Boolean.valueOf(ragInCirculation && ragNonPool), 9);
			// In circulation ragNonPoolItems is true for personalized garments and ragPoolItems
			// for any other merchandise value; in stock both are false.
			sc.addCondition("ragPoolItems", 1,
					Boolean.valueOf(ragInCirculation && !ragNonPool), 9);
			// Pool details are added only for circulation with a merchandise value other than
			// personalized.
			if (ragInCirculation && (!ragNonPool))
			{
				sc.addCondition("poolType", 1, Integer.valueOf(poolType), 9);
				sc.addCondition("customerRelatedID", 1, Long.valueOf(customerRelatedID),
						9);
				sc.addCondition("customerRelated", 1, customerRelated, 9);
			}
			// Stock ownership, stock customer, stockroom and location go only with stock rag.
			if (ragStock)
			{
				sc.addCondition("stockType", 1, Integer.valueOf(stockType), 9);
				sc.addCondition("customerStockRelatedID", 1, Long.valueOf(stockcustomerRelatedID),
						9);
				sc.addCondition("customerStockRelated", 1, customerStockRelated,
						9);
				sc.addCondition("stockRoomCode", 1, stockRoomCode, 9);
				sc.addCondition("stockRoomName", 1, stockRoomName, 9);
				sc.addCondition("rowCode", 1, rowCode, 9);
				sc.addCondition("locationCode", 1, locationCode, 9);

				sc.addCondition("locationID", 1, Long.valueOf(locationID), 9);
			}

			sc.addCondition("ragStockItems", 1, Boolean.valueOf(ragStock), 9);
			// Customer, department, wearer and employment bounds apply only to circulation and
			// only for ranges that are not "all".
			if (!ragStock)
			{
				if (allCustomers == false)
				{
					sc.addCondition("minCustomerNo", 1, Long.valueOf(minCustomerNo),
							9);
					sc.addCondition("maxCustomerNo", 1, Long.valueOf(maxCustomerNo), 9);
				}
				if (allDepartments == false)
				{
					sc.addCondition("minDepartmentNo", 1, Long.valueOf(minDepartmentNo),
							9);
					sc.addCondition("maxDepartmentNo", 1, Long.valueOf(maxDepartmentNo),
							9);
				}
				if (allWearers == false)
				{
					sc.addCondition("minWearerNo", 1, Long.valueOf(minWearerNo), 9);
					sc.addCondition("maxWearerNo", 1, Long.valueOf(maxWearerNo), 9);
				}
				if (allEmployments == false)
				{
					sc.addCondition("minWearerEmpNo", 1, Long.valueOf(minWearerEmpNo),
							9);
					sc.addCondition("maxWearerEmpNo", 1, Long.valueOf(maxWearerEmpNo),
							9);
				}

			}
			// Size definitions
			if (allSizes == false)
			{
				// Size bounds are added only when sizes were narrowed, which needs a single
				// product.
				sc.addCondition("minSizeCode", 1, minSizeCode, 9);
				sc.addCondition("maxSizeCode", 1, maxSizeCode, 9);
			}
			// Products
			if (allProducts == false)
			{
				sc.addCondition("minProductCode", 1, minProductCode, 9);
				sc.addCondition("maxProductCode", 1, maxProductCode, 9);
			}
			// Quality Grades
			if (allQualityGrades == false)
			{
				sc.addCondition("minQualityGradeCode", 1, minQualityGradeCode, 9);
				sc.addCondition("maxQualityGradeCode", 1, maxQualityGradeCode, 9);
			}
			// Dates
			if (ragInCirculation && allDates == false)
			{
				// End contract dates are sent only for circulation.
				sc.addCondition("minDate", 1, minDate, 9);
				sc.addCondition("maxDate", 1, maxDate, 9);
			}
			// Last scanned Dates
			if (allLastScannedDates == false)
			{
				// Last scanned dates are sent in both modes when their "all" box is unticked.
				sc.addCondition("minLastScannedDate", 1, minLastScannedDate, 9);
				sc.addCondition("maxLastScannedDate", 1, maxLastScannedDate, 9);
			}
			// Flag and start date
			if (flag != null)
			{
				// A flag brings both start dates with it; a null flag, as when the flag "all" box
				// is ticked, adds no flag condition at all.
				sc.addCondition("flag", 1, flag, 9);
				sc.addCondition("flagStartDate_StartDate", 1, minFlagDate, 9);
				sc.addCondition("flagStartDate_EndDate", 1, maxFlagDate, 9);
				// Flag type is 3 when "all flag types" is ticked, otherwise 1 for garment flags or
				// 2 for any other choice while the box is enabled; when it is locked for stock or
				// pool, no flag type is added.
				if ( cbAllFlagType.isSelected() )
				{
					sc.addCondition("flagType", 1, Integer.valueOf(3),
						9);
				}
				else if ( cbAllFlagType.isEnabled() )
				{
					sc.addCondition("flagType", 1, Integer.valueOf(btnGroupFlagType
						.getSelectedValue() == 1 ? 1
						: 2), 9);
				}
			}
			// Reason
			sc.addCondition("adjustmentReason", 1, adjustmentReason, 9);
			// Both reasons are always sent; actionOk has already required them.
			sc.addCondition("ragReason", 1, ragReason, 9);
			// Uniquely in garments file
			sc.addCondition("uniqueness", 1, Integer.valueOf(uniqueness), 9);
			// Refund on Wearer Garments Budget
			sc.addCondition("createWearerGarmBudgetTrans", 1, Boolean.valueOf(createWBT),
					9);
			// Both include flags are always sent, false when their boxes are unticked or locked
			// off.
			sc.addCondition("includeAssigned", 1, Boolean.valueOf(includeAssigned), 9);
			sc.addCondition("includeReturned", 1, Boolean.valueOf(includeReturned), 9);

			// The progress window is shown before the thread starts, with this object registered
			// for its process events.
			progress = new JGenerationProgress(res.getString("titleRagInBatchForm"), true);
			progress.setVisible(true);
			progress.addABSProcessListener(this);

			// Callback object keyed by this thread's hash code and shared by the progress window,
			// the callback thread and the server call in run().
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progress.setCallbackObject(callbackObj);
			// Register on the system and start
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		/**
		 * Required by ABSProcessListener; nothing is done when the process starts or finishes.
		 */
		public void processStarted()
		{
		}

		public void processFinished()
		{
		}

		/**
		 * Called to do the definitive run or the test...
		 */
		@Override
		public void run()
		{
			try
			{
				// The server receives the progress callback object, the criteria, the "RagInBatch"
				// name and the stays list.
				ProxyAppServer.getInstance().getScanMgr()
						.ragItemsInBatch(progress.getCallbackObject(), sc, "RagInBatch", stays);
			}
			catch (Exception e)
			{
				// On failure the progress window is closed before the error dialog is shown.
				progress.dispose();
				ExceptionHandler.handleWithDialog(e, "");
			}
		}
	}
}
