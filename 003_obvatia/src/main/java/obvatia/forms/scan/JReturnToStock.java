package obvatia.forms.scan;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.DTONumber;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.garment.GenerateWorkOrderForm;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.garment.RowLocationButton;
import obvatia.forms.garment.WorkOrderIssuer;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JReturnToStock
	extends JABSPresentationObject
	implements ABSProcessListener
{
	/**
	 * This is just a simple DTONumber to hold last residual value information
	 * about a product item
	 */
	private static class DTONumberDouble
		extends DTONumber
	{
		double numberDouble;

		public DTONumberDouble(long ID, long number, double numberDouble)
		{
			super();
			super.setID(ID);
			super.setNumber(number);
			this.numberDouble = numberDouble;
		}

		/**
		 * Change the double value
		 * @param numberDouble new value to set
		 */
		private void setNumberDouble(double numberDouble)
		{
			this.numberDouble = numberDouble;
		}

		/**
		 * Get the double value
		 * @return double representing the value
		 */
		private double getNumberDouble()
		{
			return numberDouble;
		}

	}

	/******************
	 * Public variables
	 ******************/

	public static final int EDIT_MODIFICATIONS_ALLOWED = 1;

	/**
	 * The return to stock is available when the form is opened to do the return
	 */
	public static final int RETURN_AVAILABLE = 0;
	/**
	 * The return to stock is not available if the employment related to the item
	 * is not related to a lease customer and if the item are owned by the customer
	 */
	public static final int RETURN_NO_LEASE_CUSTOWNED_BMLEASE_NOALLOWRETURN = -1;
	/**
	 * The return to stock is not available if the product to which the item is
	 * related has the merchandize is customer owned or must have uniform is on
	 * and the merchandize is managed by order
	 */
	public static final int RETURN_NO_EXCLUDE_SPECIALSIZE = -2;
	/**
	 * The return to stock is not available if the product size related to the
	 * item is a non possible size
	 */
	public static final int RETURN_NO_NO_SIZE = -3;
	/**
	 * The return to stock is not available if the record related to the item is
	 * passive
	 */
	public static final int RETURN_NO_NORECORDPASSIVE = -4;

	/**
	 * The return to stock is not available if the grade charge mbyo code of the
	 * UniqueIDConfiguration is not stock
	 */
	public static final int RETURN_NO_CHARGE_MBYO = -6;

	/**
	 * The rag is available when the form is opened to do the return
	 */
	public static final int RAG_AVAILABLE = 0;
	/**
	 * The rag is not available if the item is assigned
	 */
	public static final int RAG_NO_ITEMASSIGNED = -5;

	/**
	 * Holds one of the RETURN_ codes: 0 means a return is possible, and each negative value names
	 * the single reason it is blocked.
	 */
	private int returnToStockAvailable = RETURN_AVAILABLE;

	/**
	 * Holds RAG_AVAILABLE or RAG_NO_ITEMASSIGNED. The value -5 sits in the same negative range as
	 * the return codes, so the two sets of codes never collide.
	 */
	private int ragAvailable = RAG_AVAILABLE;

	/**  Resource String Container */
	private transient ABSResourceBundle res;

	/********************************
	 * UniqueItem Panel Swing Objects
	 ********************************/

	/**  Identification code of the product label (asset) */
	JIDCodeLabel lblPrimaryID;

	/**  Identification code of the product (asset) (entry) */
	public JIDCodeFieldNew txtPrimaryID;

	public JPanel northPanel;

	JABSFaddingLabel titleItemDetails;
	JABSFaddingLabel titleModifications;

	JLabel lblProductSize;
	/**  Description of the product */
	JABSRedisplayField txtProduct;

	/**  Size of the product */
	JABSRedisplayField txtSize;

	/**  The name of the supplier of the product item (asset)  */
	JLabel lblSupplier;
	/**  Description of the product suppliers' code of the product */
	JABSRedisplayField txtSupplier;

	/**  Customer related to the employment related to the product item (asset) */
	JLabel lblCustomerU;
	/**  Customer related to the employment related to the product item (asset) */
	JABSRedisplayCustomer txtCustomerU;

	/**  Wearer related to the product item (asset) */
	JLabel lblWearerU;
	/**  Wearer related to the product item (asset) */
	JABSRedisplayField txtWearerU;

	/**  Last scan date label */
	JLabel lblLastScanDate;
	/**  Last scan date of the item (asset) */
	JABSDateField txtLastScanDate;

	/**  Products which uses Customer Owned property */
	JTextField txtCustomerOwned;

	/**  The age of the item (asset) in weeks */
	JLabel lblAgeInWeeks;
	/**  The age of the item (asset) in weeks */
	JABSRedisplayField txtAgeInWeeks;

	/**  Number of washes of the item (asset) used */
	JLabel lblNoWashes;
	/**  Number of washes of the item (asset) used */
	JABSRedisplayField txtNoWashes;

	/**  Modifications */
	JABSRedisplayField txtModification1;
	JABSRedisplayField txtModification2;
	JABSRedisplayField txtModification3;

	JLabel lblThereticalGrade1;
	JLabel lblThereticalGrade2;
	JABSRedisplayField txtQualityGrade1;
	JABSRedisplayField txtQualityGrade2;

	JABSFaddingLabel titleReason;
	JABSFaddingLabel titleValue;

	/**  Label associated with the field related to the reason code */
	JLabel lblReason;
	/**  Button used to display information about the reason code of the item (asset) */
	JABSButton btnReason;
	/**  Field used for input of the reason code of the item (asset) */
	ReasonCodeComboBox cmbReason;
	/**  Label associated with the field which displays the residual
	 value of the merchandise */
	JLabel lblResidualValue;
	/**  Value of the merchandise */
	JABSRealTextField txtResidualValue;

	/**  Label associated with the field calculated/depreciated value for the item */
	JLabel lblCalculatedValue;
	/**  Calculated/depreciated value for the item */
	JABSRealTextField txtCalculatedValue;

	JLabel lblAction;
	ABSRBBtnGroup rbAction;

	JABSFaddingLabel titleReturn;

	JABSFaddingLabel titleRag;

	/**  Radio buttons group used to select the action to be performed on the stock */
	ABSRBBtnGroup btnReturnToStock;

	/**  Label associated with the field which displays the calculated grade */
	JLabel lblGrade;
	/**  Check box to indicate if the item (asset) it's related to the wearer's customer */
	JABSCheckBox cbRelatedToCustomer;
	/**  The grade of the item (asset) to be returned in stock */
	QualityGradeComboBox cmbStockGrade;

	/**  Label associated with the field which is displayed when the (re) stock option is selected */
	JLabel lblStockGrade;

	/**  Label associated with the field which is displayed when the rag option is selected */
	JLabel lblSize;
	/**  Rag specific information */
	SizeDefinitionComboBox cmbSize;
	JLabel lblWaist;
	JABSComboBox cmbWaist;
	JLabel lblLength;
	JABSComboBox cmbLength;

	JLabel lblRagReason;
	JABSButton btnRagReason;
	RagReasonComboBox cmbRagReason;

	JABSCheckBox cbLinearDepreciation;
	/**  Button used to set the return */
	JABSOKButton btnReturn;
	/**  Button used to cancel return to stock operation */
	JABSCancelButton btnCancel;

	JABSButton btnClearModifications;
	JABSButton btnWorkOrder;

	JLabel lblRowLocation;
	JABSRedisplayField txtRow;
	JABSRedisplayField txtLocation;
	JABSRedisplayField txtArea;
	RowLocationButton btnRowLocation;

	ArrayList<UniqueIdConfiguration> allConfigurations;

	ArrayList<QualityGrade> qualityGrades;
	int ageInWeeks;
	UniqueItem uniqueitem;
	QualityGrade defaultGrade;
	ABSGridBagPanel uniquePanel;
	ABSGridBagPanel southPanel;
	ClearModificationsForm clearForm;
	boolean pants;
	boolean pantsNU;
	boolean isRelatedCustomer;
	int normLifeTime;
	int normLifeTimeNU;

	JLabel lblReplacePrice;
	JABSRealTextField txtReplacePrice;
	JABSRedisplayField txtCurrency;

	/**
	 * This is the "normal" stock availability object
	 */
	StockAvailableDTO currentStockAvailableDTO;

	/**
	 * This is the "normal" stock room location object
	 */
	RowLocationFieldsDTO currentRowLocationFieldsDTO;

	/**
	 * This object holds the previous residual value
	 */
	DTONumberDouble prevResidualValueDTO;

	/*********************************
	 * NonUniqueItem Panel Swing Objects
	 *********************************/

	JLabel lblCustomer;
	/**  Search button to select the wearer with which the return is related to */
	JABSCustomerSearchField srfCustomer;

	JLabel lblWearer;
	/**  Select the wearer employment related to the wearer */
	JABSWearerEmploymentSearchField srfWearer;

	JLabel lblProduct;
	/**  Product related to the return */
	ProductComboBox cmbProduct;
	/**  Product size */
	JLabel lblSizeDefinition;
	/**  Product size */
	SizeDefinitionComboBox cmbSizeDefinition;

	/**  Modifications */
	JABSRedisplayField txtModificationNU1;
	JABSRedisplayField txtModificationNU2;
	JABSRedisplayField txtModificationNU3;

	JABSFaddingLabel titleActionsNU;
	NonUniqueItemsTable garmentsTable;

	JABSFaddingLabel titleReasonNU;
	JABSFaddingLabel titleValueNU;

	/**  Label associated with the field related to the reason code */
	JLabel lblReasonNU;
	/**  Button used to display information about the reason code of the item (asset) */
	JABSButton btnReasonNU;
	/**  Field used for input of the reason code of the item (asset) */
	ReasonCodeComboBox cmbReasonNU;
	/**  Label associated with the field which displays the residual
	 value of the merchandise */
	JLabel lblResidualValueNU;
	/**  Value of the merchandise */
	JABSRealTextField txtResidualValueNU;

	/**  Label associated with the field calculated/depreciated value for the item */
	JLabel lblCalculatedValueNU;
	/**  Calculated/depreciated value for the item */
	JABSRealTextField txtCalculatedValueNU;

	JLabel lblActionNU;
	ABSRBBtnGroup btnActionNU;

	JABSFaddingLabel titleReturnNU;
	JABSFaddingLabel titleRagNU;

	/**  Radio buttons group used to select the action to be performed on the stock */
	ABSRBBtnGroup btnReturnToStockNU;

	/**  Label associated with the field which displays the calculated grade */
	JLabel lblGradeNU;
	/**  Check box to indicate if the item (asset) it's related to the wearer's customer */
	JABSCheckBox cbRelatedToCustomerNU;
	/**  The grade of the item (asset) to be returned in stock */
	QualityGradeComboBox cmbStockGradeNU;

	/**  Label associated with the field which is displayed when the (re) stock option is selected */
	JLabel lblSizeNU;
	/**  Rag specific information */
	SizeDefinitionComboBox cmbSizeNU;
	JLabel lblWaistNU;
	JABSComboBox cmbWaistNU;
	JLabel lblLengthNU;
	JABSComboBox cmbLengthNU;

	JLabel lblRagReasonNU;
	JABSButton btnRagReasonNU;
	RagReasonComboBox cmbRagReasonNU;

	JLabel lblStockGradeNU;
	JLabel lblRowLocationNU;
	JABSRedisplayField txtRowNU;
	JABSRedisplayField txtLocationNU;
	JABSRedisplayField txtAreaNU;
	RowLocationButton btnRowLocationNU;

	Customer customer;
	WearerEmployment wearerEmployment;

	ABSGridBagPanel nonuniquePanel;

	/**  Button used to set the return */
	JABSOKButton btnReturnNU;
	/**  Button used to cancel return to stock operation */
	JABSCancelButton btnCancelNU;

	WearerInventory wearerInventory;
	private boolean wearerInventoryUsesMBYO;
	/**
	 * -1 means no wearer inventory has been handled yet.
	 */
	long prevWI = -1;
	int ageInWeeksNU;
	boolean returnUnique;
	boolean modifications;
	boolean isFlagPrevReasonCode = false;

	JTabbedPane tabbedPanel;

	JLabel lblReplacePriceNU;
	JABSRealTextField txtReplacePriceNU;
	JABSRedisplayField txtCurrencyNU;

	/**
	 * This is the parent dialog hosting this JReturnToStock object
	 */
	private JDialog parentDialog;

	/**
	 * This array holds the available StockRoomLocation objects
	 */
	private ArrayList<StockRoomLocation> stockRoomLocations;

	JLabel lblDateInactive;
	JABSDateField txtDateInactive;
	private QualityGrade previousQualityGrade = null;
	private SizeDefinition previousSizeDefinitionNU = null;
	private QualityGrade previousQualityGradeNU = null;

	ArrayList scanFlags;

	ReasonCode prevReasonCode;
	ReasonCode prevReasonCodeNU;
	RagReason prevRagReason;
	RagReason prevRagReasonNU;
	QualityGrade prevQualityGrade;

	JLabel lblActualStock;
	JLabel lblActualStockNU;
	JABSRedisplayField txtActualStock;
	JABSRedisplayField txtActualStockNU;
	GenerateWorkOrderForm dialogGenerateWorkOrder;

	SizeDefinition prevSize;
	QualityGrade prevQuality;

	ArrayList<NonUniqueItem> nonUniqueItems;
	DetachEmblemDialog detachEmblemDlg;
	ProductListPerCustomer plpcU;
	ProductListPerCustomer plpcNU;
	ArrayList emblems;
	boolean lossCharge;

	/**
	 * The starting action index is 1 for both the unique and the non-unique panels.
	 */
	int prevAction = 1;
	int prevActionNU = 1;

	JLabel lblRoute;
	JABSRedisplayField txtRoute;
	/**
	 * -1 means no action has been chosen yet.
	 */
	int previousAction = -1;

	boolean createWearerGarmBudgetTrans;
	boolean clearModificationFormOpened;
	/**
	 * Taken once when the form is created, so a form kept open past midnight keeps the earlier
	 * date.
	 */
	Date currentDate = new Date(System.currentTimeMillis());
	private ReasonCode defaultReasonCode = null;
	private ReasonCode defaultReasonCodeNU = null;
	private boolean isProductConverted;
	private long replReqFlagID, replItemFlagID;
	private JABSRedisplayField txtCurrentGrade;
	private JLabel lblCurrentGrade;

	private JGenericScanPanel scanParentPanel;

	private static String stickerReportPath;

	private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, null);

	JLabel lblQtyOrdered;
	JLabel lblQtyOrderedNU;
	JABSRedisplayField txtQtyOrdered;
	JABSRedisplayField txtQtyOrderedNU;

	long stockAvailable;
	long stockAvailableNU;

	private boolean prevLinearDepreciation;

	private JLabel lblEasyCareResidualValueU;
	private JLabel lblEasyCareResidualValueNU;

	private OOSRestriction oosRestriction;
	private boolean isOutOfService = false;

	private JReasonCodePane reasonPane;

	private Frame parentFrame;

	/**
	 * Index values telling apart the four reason and rag reason combo boxes of the unique and
	 * non-unique panels.
	 */
	private static final int REASON_COMBO_BOX = 0;
	private static final int RAG_REASON_COMBO_BOX = 1;
	private static final int REASON_NU_COMBO_BOX = 2;
	private static final int RAG_REASON_NU_COMBO_BOX = 3;

	private boolean allFilled = true;
	private boolean focusOnCmbReasonOrRag = false;
	boolean calledFromMaintainUniqueItem;

	/**
	 * License module access for charging buyout
	 */
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMerchandiseBuyoutCharge;

	/**
	 * Static cached instance of the settings.
	 */
	private static ReturnToStockSettings returnToStockSettings = ReturnToStockSettings.getInstance();

	/**
	 * Loads the quality grades and the IDs of auto flags 4 and 20 from the application server. A
	 * failure is passed to ExceptionHandler, which leaves qualityGrades null, and the grade
	 * searches would then throw when they iterate it.
	 */
	public JReturnToStock()
	{
		super();
		setCurrentObject(null);
		parentFrame = getParentFrame();
		try
		{
			qualityGrades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, QualityGrade.class);
			// Unlike the other constructor, this one does not guard against a missing flag, so a
			// null flag throws here and the exception goes to the handler.
			replReqFlagID = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(4).getID();
			replItemFlagID = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(20).getID();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Same loading as the default constructor, except that a missing auto flag gives an ID of -1
	 * instead of throwing. The parent dialog is stored after the try block, so it is set even when
	 * loading fails.
	 */
	public JReturnToStock(DataEntryFormIC dataEntryFormIC, JDialog parentDialog)
	{
		super(dataEntryFormIC);
		setCurrentObject(null);
		Flag f = null;
		parentFrame = getParentFrame();
		try
		{
			qualityGrades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, QualityGrade.class);
			f = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(4);
			replReqFlagID = f == null ? -1 : f.getID();
			f = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(20);
			replItemFlagID = f == null ? -1 : f.getID();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		this.parentDialog = parentDialog;
	}

	/**
	 * Stops the ID reader and closes the ports of the work order issuer. Any failure is only
	 * logged, so closing can go on when a port is already closed.
	 */
	public void closeCOMPorts()
	{
		try
		{
			txtPrimaryID.stopReading();
			workOrderIssuer.closeComports();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "Error");
		}
	}

	/**
	 * Destroys the UI and its associated dialogs
	 *
	 */
	@Override
	public void actionDestroy()
	{
		super.actionDestroy();
		// txtPrimaryID is not checked for null, so this method expects the UI to have been built
		// first.
		txtPrimaryID.shutdown();
		if (btnRowLocation != null)
		{
			btnRowLocation.actionDestroy();
		}
		if (btnRowLocationNU != null)
		{
			btnRowLocationNU.actionDestroy();
		}
		/** shall destroy associated dialogs */
		if (dialogGenerateWorkOrder != null)
		{
			dialogGenerateWorkOrder.dispose();
		}
		if (detachEmblemDlg != null)
		{
			detachEmblemDlg.dispose();
		}
		workOrderIssuer.actionDestroy();
	}

	/**
	 * This method will walk through all grades in Table looking for a single
	 * grade that includes the age of the garment.
	 *
	 */
	private void determineTheoreticalGradeForAgeInWeeks(int ageInWeeks, boolean lease)
	{
		if (lease)
		{
			txtQualityGrade1.setText("");
			return;
		}

		QualityGrade grade = null;
		boolean multiple = false;
		for (Iterator<QualityGrade> it = qualityGrades.iterator(); it.hasNext();)
		{
			QualityGrade qg = it.next();
			// Both bounds are inclusive: with minimum 0 and maximum 52, ages 0 and 52 match and
			// age 53 does not.
			if (qg.getMaxWeeksInUse() >= ageInWeeks && qg.getMinWeeksInUse() <= ageInWeeks)
			{
				if (grade != null)
				{
					multiple = true;
				}
				else
				{
					grade = qg;
				}
			}
		}

		// An ambiguous result is shown as the same resource text as no result, so overlapping
		// grade ranges never pick a grade by list order.
		if (multiple || grade == null)
		{
			txtQualityGrade1.setText(res.getString("txtQualityGrade1_Text"));
		}
		else
		{
			// The description is read for the current language and may be missing, in which case
			// only the code is shown next to an empty description.
			txtQualityGrade1.setText(grade.getCode(), grade.getDescription(ABSSettings.getCurrentLanguage()) == null
				? ""
				: grade.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
	}

	/**
	 * This method will walk through all grades in Table looking for a single
	 * grade that includes the age of the garment.
	 */
	private QualityGrade determineTheoreticalGradeForAgeInWeeksNU(int age)
	{
		QualityGrade grade = null;
		boolean multiple = false;
		// Every grade is scanned, even after a match, so that an overlap between ranges is
		// detected instead of silently taking whichever grade comes first in the list.
		for (Iterator it = qualityGrades.iterator(); it.hasNext();)
		{
			QualityGrade qg = (QualityGrade) it.next();
			if (qg.getMaxWeeksInUse() >= age && qg.getMinWeeksInUse() <= age)
			{
				if (grade != null)
				{
					multiple = true;
				}
				else
				{
					grade = qg;
				}
			}
		}

		// A missing match and an ambiguous match are treated the same way, so callers cannot tell
		// them apart from the return value alone.
		if (multiple || grade == null)
		{
			return null;
		}
		else
		{
			return grade;
		}
	}

	/*
	 * This method will walk through all grades in Table looking for a single
	 * grade that includes the number of washes of the garment.
	 */
	private void determineTheoreticalGradeForMaxWashes(int maxWashes, boolean lease)
	{
		if (lease)
		{
			txtQualityGrade2.setText("");
			return;
		}

		QualityGrade grade = null;
		boolean multiple = false;
		for (Iterator it = qualityGrades.iterator(); it.hasNext();)
		{
			QualityGrade qg = (QualityGrade) it.next();
			if (qg.getMaxWashes() >= maxWashes && qg.getMinWashes() <= maxWashes)
			{
				if (grade != null)
				{
					multiple = true;
				}
				else
				{
					grade = qg;
				}
			}
		}

		// defaultGrade is reset to null whenever the wash count matches no grade or more than one,
		// so a later reader of defaultGrade must handle null.
		if (multiple || grade == null)
		{
			defaultGrade = null;
			// This reuses the resource text of the age field, so both theoretical grade fields
			// show the same wording when no single grade applies.
			txtQualityGrade2.setText(res.getString("txtQualityGrade1_Text"));
		}
		else
		{
			// Only a unique match by washes becomes the default grade; the age-based grade never
			// sets it.
			defaultGrade = grade;
			txtQualityGrade2.setText(grade.getCode(), grade.getDescription(ABSSettings.getCurrentLanguage()) == null
				? ""
				: grade.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
	}

}
