/*
 * Panel with two tabs for taking items back: the first loads one unique item from a scanned ID
 * code, the second handles non-unique items chosen by customer, wearer, product and size. In each
 * tab the user chooses return to stock or rag, a reason, a grade, a size and a stock-room
 * location, while residual value, replacement price and available stock are recalculated.
 * Submitting validates and calls the application server's scan manager. The replace action opens a
 * work-order dialog whose callback startReplace runs ReplaceThread, which then performs the return
 * or rag. Fields named prev carry choices from one item to the next, and jbInit must build both
 * tabs first.
 */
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
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Wearer;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.scan.UniqueORPack;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import javax.swing.JOptionPane;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStyleProperties;
import java.util.List;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.ScanException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import obvatia.bl.garment.OOSAction;
import obvatia.forms.MainFrame;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSSearchSideField;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.Product;
import java.awt.Cursor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.util.JModalGenerationProgress;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import java.rmi.RemoteException;
import javax.swing.UIManager;

/**
 * Implements ABSProcessListener so that the modal progress dialog started by startReplace can
 * report back; processFinished then resets the form through actionBtnCancelOnEDT.
 */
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
		/**
		 * Residual value percentage cached for the item whose ID is stored through setID. Every
		 * caller in this class passes -1 as the number, so only the ID and this double carry
		 * meaning.
		 */
		double numberDouble;

		/**
		 * Fills the inherited ID and number through the DTONumber setters after the no-argument
		 * super constructor, so the object is complete without further calls.
		 */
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
     * Result of the return checks for the current unique item: 0 means return is allowed, negative
     * values follow the RETURN_NO_* constants. It is set from checkPLPC, overwritten with -4 when
     * the product records no passive stock, and reset to 0 at the start of every mapObjectToScreen
     * so one item's restriction does not carry over to the next.
     */
    private int returnToStockAvailable = 0;

	/**
	 * Either RAG_AVAILABLE or -5. mapObjectToScreen sets -5 for items with status code 30 that sit
	 * in a stay other than 10 or 20, and resets it to 0 for each new item.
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

	/**
	 * Holds the ID-code label and entry field; jbInit places it above the unique tab's grid,
	 * inside the first tab.
	 */
	public JPanel northPanel;

	/**
	 * Section headers of the unique tab; they only show text and carry no state.
	 */
	JABSFaddingLabel titleItemDetails;
	JABSFaddingLabel titleModifications;

	/**
	 * One label serves both the product and size redisplay fields, which jbInit puts next to each
	 * other on grid row 2.
	 */
	JLabel lblProductSize;
    /** Displays name of the product. */
    JABSRedisplayField txtProduct;

    /** Displays size of the product. */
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

	// modification fields
	JABSRedisplayField			txtModification1;
	/**
	 * Second and third modification slots; putModifications fills them from positions 1 and 2 of
	 * the helper's list and colours them through updateModificationField.
	 */
	JABSRedisplayField txtModification2;
	JABSRedisplayField txtModification3;

	/**
	 * Theoretical grade fields: the first is filled from the age in weeks, the second from the
	 * number of washes. Both use the same resource text for their label, and both are blank for
	 * lease items.
	 */
	JLabel lblThereticalGrade1;
	JLabel lblThereticalGrade2;
	JABSRedisplayField txtQualityGrade1;
	JABSRedisplayField txtQualityGrade2;

	/**
	 * Headers over the reason row and the residual value row of the unique tab.
	 */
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
    /** Displays residual value. */
    JABSRealTextField txtResidualValue;

	/**  Label associated with the field calculated/depreciated value for the item */
	JLabel lblCalculatedValue;
	/**  Calculated/depreciated value for the item */
	JABSRealTextField txtCalculatedValue;

	/**
	 * Out-of-circulation action group with options 1 to 3, built from
	 * ReturnToStockHelper.ActionModel. Option 3 makes the submit path call actionReplace instead
	 * of returning or ragging directly; enableAction decides which options are enabled for each
	 * item.
	 */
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
    /** Used with cmbWaist */
    JLabel lblWaist;
    /** Selection of new waist (pants) */
    JABSComboBox cmbWaist;
    /** Used with cmbLength */
    JLabel lblLength;
    /** Selection of new length (pants) */
    JABSComboBox cmbLength;

	JLabel lblRagReason;
    /** Button for selecting the rag reason. */
    JABSButton btnRagReason;
    /** Backend of the button to select reasons for ragging. */
    RagReasonComboBox cmbRagReason;

    /** If the residual value is calculated linearly. */
    JABSCheckBox cbLinearDepreciation;
	/**  Button used to set the return */
	JABSOKButton btnReturn;
	/**  Button used to cancel return to stock operation */
	JABSCancelButton btnCancel;

	// clears all modification fields
	JABSButton					btnClearModifications;
    /** Button work order. */
    JABSButton btnWorkOrder;

	/**
	 * Row, location and optional area codes of the chosen stock-room location. txtArea exists only
	 * when the USESTOCKROOMLOCATIONAREA setting is 1, so every write to it is guarded by the same
	 * setting.
	 */
	JLabel lblRowLocation;
	JABSRedisplayField txtRow;
	JABSRedisplayField txtLocation;
	JABSRedisplayField txtArea;
	RowLocationButton btnRowLocation;

	/**
	 * Unique ID configurations for package type 1 in the current business unit, handed to the
	 * ID-code field so it can recognise scanned codes; null when loading failed.
	 */
	ArrayList<UniqueIdConfiguration> allConfigurations;

	/**
	 * All quality grades, loaded once in the constructor. The theoretical-grade methods scan this
	 * list, and calculateAvailableStockNU maps a computed default grade back onto an instance from
	 * it.
	 */
	ArrayList<QualityGrade> qualityGrades;
    /** Age of the item in weeks. */
    int ageInWeeks;
    /** UniqueItem to handle*/
    UniqueItem uniqueitem;
    /** Default grade for the unique item in scanning process */
    QualityGrade defaultGrade;
	/**
	 * Grid panels for the two tabs. southPanel is declared here but not laid out in jbInit.
	 */
	ABSGridBagPanel uniquePanel;
	ABSGridBagPanel southPanel;
	/**
	 * Dialog opened by actionClearModifications. canCloseChildDialogs cancels it when the form
	 * closes, and its window listener re-reads the modifications once it is closed.
	 */
	ClearModificationsForm clearForm;
    /** Indicates if the item is pants. */
    boolean pants;
	/**
	 * True when the size picked on the non-unique tab has a width or a length, set by
	 * actionSizeNUSelected. It decides whether the length combo or the plain size combo supplies
	 * the size ID for location, stock and fill checks.
	 */
	boolean pantsNU;
    /** Indicates if the unique item is related to the customer. */
    boolean isRelatedCustomer;
    /**
     * Width of the residual-value scheme range that produced the current value, for example 52 for
     * a range from 0 to 52. determineResidualValue resets it to 0 first, and the return and rag
     * calls pass it to the server.
     */
    int normLifeTime = 0;
	/**
	 * Same range width for the non-unique tab, set by determineResidualValueNU and sent with the
	 * non-unique return and rag calls.
	 */
	int normLifeTimeNU;

	/**
	 * Replacement price shown with the customer's currency code; displayReplacementPrice fills
	 * both fields according to the selected action.
	 */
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

	// caches the last result of determineResidualValue() per unique item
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
	/**
	 * Up to three wearer-inventory modifications for the non-unique tab, filled by
	 * actionWearerInventorySelected from positions 0, 1 and 2 of the inventory's modification
	 * list.
	 */
	JABSRedisplayField txtModificationNU2;
	JABSRedisplayField txtModificationNU3;

	// Section - Action ---------------------------------------
	JABSFaddingLabel titleActionsNU;
	/**
	 * Table of the wearer's issued non-unique items. Its model listener calls
	 * actionSelectNonUnique on every change, so ticking a row recomputes residual value, defaults
	 * and enable states.
	 */
	NonUniqueItemsTable garmentsTable;

	// Section - Reason ---------------------------------------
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

	// Section - Action ---------------------------------------
	JLabel lblActionNU;
	/**
	 * Out-of-circulation action group of the non-unique tab; a value of 3 routes the submit to
	 * actionReplace and makes validateNU check customer, wearer and inventory validity.
	 */
	ABSRBBtnGroup btnActionNU;

	// Section - Return ---------------------------------------
	JABSFaddingLabel titleReturnNU;
	// Section - Rag ------------------------------------------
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
	/**
	 * Waist and length combos of the non-unique tab. jbInit hides them at first;
	 * actionSizeNUSelected shows them in place of the size combo when the size has a width or
	 * length.
	 */
	JLabel lblWaistNU;
	JABSComboBox cmbWaistNU;
	JLabel lblLengthNU;
	JABSComboBox cmbLengthNU;

	JLabel lblRagReasonNU;
	JABSButton btnRagReasonNU;
	RagReasonComboBox cmbRagReasonNU;

	/**
	 * Grade hint label and location display of the non-unique tab. btnRowLocationNU allows several
	 * locations, and displayRowLocationInfo shows a placeholder when more than one is picked.
	 */
	JLabel lblStockGradeNU;
	JLabel lblRowLocationNU;
	JABSRedisplayField txtRowNU;
	JABSRedisplayField txtLocationNU;
	JABSRedisplayField txtAreaNU;
	RowLocationButton btnRowLocationNU;

	/**
	 * Customer and wearer employment picked on the non-unique tab. customerSelected clears the
	 * employment whenever the customer changes, and wearerSelected reloads the employment from the
	 * server.
	 */
	Customer customer;
	WearerEmployment wearerEmployment;

	/**
	 * Built in jbInit even when the non-unique fields do not exist; it then stays empty.
	 */
	ABSGridBagPanel nonuniquePanel;

	/**  Button used to set the return */
	JABSOKButton btnReturnNU;
	/**  Button used to cancel return to stock operation */
	JABSCancelButton btnCancelNU;

	/**
	 * Wearer inventory line whose product and size match the combos, found by
	 * actionWearerInventorySelected; null when no line matches or no product is chosen.
	 */
	WearerInventory wearerInventory;
	/**
	 * Set by actionWearerInventorySelected only when the merchandise buyout licence is present.
	 * When true the non-unique tab forces the rag action and locks the choice.
	 */
	private boolean wearerInventoryUsesMBYO;
	/**
	 * ID of the inventory last loaded into the table; -1 forces the next selection to repopulate
	 * it. The tab change listener resets it to -1.
	 */
	long prevWI = -1;
	/**
	 * Age in weeks of the first selected non-unique item, computed by determineResidualValueNU
	 * from its issue date and reused for the theoretical grade and stock priority.
	 */
	int ageInWeeksNU;
	boolean returnUnique;
    /**
     * True while the current unique item has modifications. It enables the clear button and
     * becomes the addModif flag of the available-stock query.
     */
    boolean modifications = false;
	/**
	 * Becomes true the first time setUniqueItemFromMaintainUnique finds a flag default reason and
	 * is not reset. Later items without a flag reason then still go through setDefaultReasonCode,
	 * which clears the reason combo instead of reusing the previous reason.
	 */
	boolean isFlagPrevReasonCode = false;

	/**
	 * Index 0 is the unique tab and 1 the non-unique tab; actionReplace and startReplace read the
	 * selected index to decide where customer, wearer and items come from.
	 */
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

	/**
	 * Shows the wearer's inactive date, read-only, with a red background once that date has
	 * passed.
	 */
	JLabel lblDateInactive;
	JABSDateField txtDateInactive;
	/**
	 * Grade used in the last unique location lookup; actionReturnToStockOrRagReason clears it
	 * after submit.
	 */
	private QualityGrade previousQualityGrade = null;
	//Saves the last used values
	private SizeDefinition previousSizeDefinitionNU = null;
	/**
	 * Last size and grade used in the non-unique location lookup; actionSelectNonUnique only
	 * redraws the size combos when the selected size differs from previousSizeDefinitionNU.
	 */
	private QualityGrade previousQualityGradeNU = null;

    /**
     * Flag list handed in through setAllScanFlags and passed unchanged to the unique return and
     * rag server calls.
     */
    ArrayList scanFlags = null;

    /**
     * Reason code carried from one unique item to the next. mapObjectToScreen replaces it with the
     * default reason derived from the item's flags when a parent form exists, and the tab change
     * listener clears it.
     */
    ReasonCode prevReasonCode = null;
	/**
	 * Non-unique reason and rag reason saved at submit and preselected for the next selection.
	 */
	ReasonCode prevReasonCodeNU;
    RagReason prevRagReason = null;
	RagReason prevRagReasonNU;
	/**
	 * Non-unique return grade saved by actionReturnToStockNU; actionSelectNonUnique falls back to
	 * it when no theoretical or product default grade applies.
	 */
	QualityGrade prevQualityGrade;

	JLabel lblActualStock;
	JLabel lblActualStockNU;
	JABSRedisplayField txtActualStock;
	JABSRedisplayField txtActualStockNU;
	GenerateWorkOrderForm dialogGenerateWorkOrder;

    /**
     * Size and grade of the unique item before the user's edits. actionReturnToStockOrRagReason
     * captures them before it writes the new values into the item, and both are sent to the server
     * alongside the changed item.
     */
    SizeDefinition prevSize = null;
    QualityGrade prevQuality = null;

	/**
	 * Snapshot of the selected table rows, taken when the user submits on the non-unique tab; the
	 * server calls receive this list.
	 */
	ArrayList<NonUniqueItem> nonUniqueItems;
	DetachEmblemDialog detachEmblemDlg;
    /**
     * Product list per customer found by determineResidualValue for the unique item. enableAction
     * reads its ragged-item action, and the return, rag and replacement price code passes it to
     * the server.
     */
    ProductListPerCustomer plpcU = null;
	/**
	 * Product list per customer of the non-unique selection, found by determineResidualValueNU or
	 * hasNonUniqueItemEmblems; its emblem template is used when the inventory has none.
	 */
	ProductListPerCustomer plpcNU;
	/**
	 * Emblems handed in by the detach-emblem flow and passed to the non-unique server calls;
	 * ReplaceThread reuses them after a replacement.
	 */
	ArrayList emblems;
    /** Indicates if a loss charge applies. */
    boolean lossCharge;

    /**
     * Last return-or-rag choice (1 return, 2 rag) of each tab, preselected for the next item when
     * that action is allowed.
     */
    int prevAction = 1;
	int prevActionNU = 1;

    /** Label for displaying route information. */
    JLabel lblRoute;
    /** Route information. */
    JABSRedisplayField txtRoute;
	/**
	 * Last out-of-circulation action chosen on the unique tab, -1 until the first submit.
	 * enableAction reuses it instead of the settings default when the action may be edited.
	 */
	int previousAction = -1;

    /**
     * Starts false. The refund question, or the automatic refund under the DFD setting, is only
     * reached when this is true and the customer has a wearer garments budget.
     */
    boolean createWearerGarmBudgetTrans = false;
    /**
     * Marks that the clear-modifications dialog was opened from this form, so its windowClosed
     * handler re-enables the button only once.
     */
    boolean clearModificationFormOpened = false;
	/**
	 * Taken when the panel is created; the validity checks in validateNU and the inactive-date
	 * checks compare against it, so it does not advance while the panel stays open.
	 */
	Date currentDate = new Date(System.currentTimeMillis());
	/**
	 * Reason code last passed to setDefaultReasonCode. When it is null, the rag/return listener
	 * clears an enabled but empty reason combo.
	 */
	private ReasonCode defaultReasonCode = null;
	/**
	 * Default reason of the last non-unique selection. actionSelectNonUnique compares it with the
	 * new default to clear the combo when rows carrying a flag default are unticked.
	 */
	private ReasonCode defaultReasonCodeNU = null;
    /**
     * true if a product conversion exists for the item's source PLPC
     */
    private boolean isProductConverted;
	/**
	 * IDs of automatic flags 4 and 20, or -1 when the server returns no flag in the dialog
	 * constructor; canEnableWorkOrder looks for either among the item's active flags.
	 */
	private long replReqFlagID, replItemFlagID;
    /** Displays the current quality grade. */
    private JABSRedisplayField txtCurrentGrade;
	private JLabel lblCurrentGrade;

	/**
	 * Scan panel hosting this form; when it is a CheckPointScanForm it is told about the item
	 * after each Return press.
	 */
	private JGenericScanPanel scanParentPanel;

    /**
     * Report path read from the server setting REPORT_PATH on the first sticker print and kept for
     * all later prints in this JVM.
     */
    private static String stickerReportPath = null;

	/**
	 * Issues work orders for the item's replacement line and owns COM ports that closeCOMPorts and
	 * actionDestroy release.
	 */
	private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, null);

	JLabel lblQtyOrdered;
	JLabel lblQtyOrderedNU;
	JABSRedisplayField txtQtyOrdered;
	JABSRedisplayField txtQtyOrderedNU;

	/**
	 * Available stock from the last query, clamped at 0. A reserved ordered quantity above it
	 * turns the ordered-quantity field yellow.
	 */
	long stockAvailable;
	long stockAvailableNU;

	/**
	 * Linear-depreciation choice remembered by actionLinearDepreciation and restored when the user
	 * switches back to rag.
	 */
	private boolean prevLinearDepreciation;

    /** label for easy care residual value */
    private JLabel lblEasyCareResidualValueU;
	private JLabel lblEasyCareResidualValueNU;

    // just for checks
	private OOSRestriction oosRestriction;
	// No Out Of Service as default.
	private boolean isOutOfService = false;

	/**
	 * Touch-screen picker opened by openReasonPane; it is replaced on every open.
	 */
	private JReasonCodePane reasonPane;

	/**
	 * Frame fetched in the constructor; openReasonPane centres the picker on it.
	 */
	private Frame parentFrame;

	/**
	 * Values 0 to 3 select the combo in openReasonPane; the reason buttons pass the same numbers
	 * as literals.
	 */
	private static final int REASON_COMBO_BOX = 0;
	private static final int RAG_REASON_COMBO_BOX = 1;
	private static final int REASON_NU_COMBO_BOX = 2;
	private static final int RAG_REASON_NU_COMBO_BOX = 3;

	private boolean allFilled = true;
	/**
	 * True while the editor of the reason or rag reason combo has focus. checkAllFilled treats the
	 * form as incomplete in that state, so Return is not enabled while a reason is still being
	 * typed.
	 */
	private boolean focusOnCmbReasonOrRag = false;
    /**
     * true if prev container is a MaintainUniqueItemForm
     */
    boolean calledFromMaintainUniqueItem;

	/**
	 * License module access for charging buyout
	 */
	@LicenseModuleAvailable(moduleCode = "MERCHANDISEBUYOUTCHARGE")
	private boolean hasMerchandiseBuyoutCharge;

	/**
	 * Shared settings instance; jbInit reloads it before building the components, because most
	 * layout and enable decisions read it.
	 */
	private static ReturnToStockSettings returnToStockSettings =  ReturnToStockSettings.getInstance();

	/**
	 * Loads the grade list and the IDs of automatic flags 4 and 20. Any failure, including a
	 * missing flag, is passed to ExceptionHandler and leaves the remaining fields at their
	 * defaults.
	 */
	public JReturnToStock()
	{
		super();
		setCurrentObject(null);
		parentFrame = getParentFrame();
		try
		{
			// The grades are loaded once here and reused for every item shown later.
			qualityGrades = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, QualityGrade.class);
			replReqFlagID = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(4).getID();
			replItemFlagID = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(20).getID();
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
	}

	/**
	 * Constructor used inside a data-entry form and a dialog. Missing flags map to -1 so
	 * canEnableWorkOrder cannot match them, and the dialog is stored so cancelling can hide it.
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
		// Stored after the server calls, so it is set even when loading grades or flags failed.
		this.parentDialog = parentDialog;
	}

	/**
	 * Stops scanner reading on the ID field and closes the work-order issuer's ports; openComPorts
	 * restarts reading. Any failure is only handed to handleWithLogOnly.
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
		// The superclass is destroyed first, then the scanner field, the row-location buttons, the
		// work-order and emblem dialogs and the issuer. The location buttons are checked for null
		// because the non-unique one exists only when the non-unique tab was built.
		super.actionDestroy();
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
		// The issuer is released last, after the dialogs that may use it are gone.
		workOrderIssuer.actionDestroy();
	}

	/**
	 * This method will walk through all grades in Table looking for a single
	 * grade that includes the age of the garment.
	 *
	 */
	private void determineTheoreticalGradeForAgeInWeeks(int ageInWeeks, boolean lease)
	{
		// Lease items, recognised by non-null lease weeks, get no theoretical grade, so the field
		// is blanked and the search skipped.
		if (lease)
		{
			txtQualityGrade1.setText("");
			return;
		}

		// A grade matches when minWeeksInUse ≤ age ≤ maxWeeksInUse, both ends inclusive. Only the
		// first match is kept; any further match only sets multiple. Example: grades 0–26 and
		// 20–52 both contain age 24, so multiple becomes true.
		QualityGrade grade = null;
		boolean multiple = false;
		for (Iterator<QualityGrade> it = qualityGrades.iterator(); it.hasNext();)
		{
			QualityGrade qg = it.next();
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

		// No match or an ambiguous match shows the resource placeholder text instead of a grade; a
		// single match shows code and description, with an empty description when none exists in
		// the current language.
		if (multiple || grade == null)
		{
			txtQualityGrade1.setText(res.getString("txtQualityGrade1_Text"));
		}
		else
		{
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
		// Same inclusive week-range search as the unique version, but it returns the grade instead
		// of displaying it.
		QualityGrade grade = null;
		boolean multiple = false;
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

		// Null stands for both no match and an ambiguous match, so callers cannot tell the two
		// apart and fall back to other defaults.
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
		// Lease items get no theoretical wash grade; defaultGrade keeps its earlier value in that
		// case.
		if (lease)
		{
			txtQualityGrade2.setText("");
			return;
		}

		// A grade matches when minWashes ≤ washes ≤ maxWashes. Example: 40 washes against grades
		// 0–50 and 51–100 gives exactly one match, the first grade.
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

		// Besides the display, this sets defaultGrade: null when the washes match no grade or
		// several, otherwise the single match. mapObjectToScreen only asks
		// ReturnToStockHelper.determineNextGrade when defaultGrade stayed null.
		if (multiple || grade == null)
		{
			defaultGrade = null;
			txtQualityGrade2.setText(res.getString("txtQualityGrade1_Text"));
		}
		else
		{
			defaultGrade = grade;
			txtQualityGrade2.setText(grade.getCode(), grade.getDescription(ABSSettings.getCurrentLanguage()) == null
				? ""
				: grade.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		}
	}


    /**
     * Fills the unique tab from the loaded item and decides what may be done with it. Item
     * details, route, age and washes come first, then modifications, theoretical grades and
     * residual value, then grade, size and pants handling. After that it checks the product list
     * per customer, the rag rule and passive stock to enable return and rag, loads reason lists
     * and defaults, and finishes with action options, replacement price, location and the
     * work-order button. When neither return nor rag is possible it shows a message and cancels.
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po)
    {
        // Both flags are reset here, before the null check, so a restriction of the previous item
        // cannot leak into this one.
        returnToStockAvailable = 0;
        ragAvailable = 0;
        uniqueitem = (UniqueItem)po;
        // A null item means nothing is loaded: size selection is cleared and disabled, the
        // waist/length pair hidden and the modification fields reset before the early return.
        if (uniqueitem == null)
        {
            //no item
            cmbSize.setSelectedItem(null);
            cmbSize.setEnabled(false);
            lblWaist.setVisible(false);
            cmbWaist.setVisible(false);
            lblLength.setVisible(false);
            cmbLength.setVisible(false);
            lblSize.setVisible(true);
            cmbSize.setVisible(true);
            // The non-unique size combo is only created when the non-unique tab was built, so it
            // may be null here.
            if (cmbSizeNU != null)
            {
                cmbSizeNU.setSelectedItem(null);
                cmbSizeNU.setEnabled(false);
            }
            txtLastScanDate.setEnabled(false);
            btnWorkOrder.setEnabled(false);
            putModifications();
            return;
        }

        //name of the product
        if (uniqueitem.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null)
            txtProduct.setText(uniqueitem.getProduct().getCode(),
                               uniqueitem.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        else
            txtProduct.setText(uniqueitem.getProduct().getCode());

        //size
        if (uniqueitem.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null)
            txtSize.setText(uniqueitem.getSizeDefinition().getCode(),
                            uniqueitem.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
        else
            txtSize.setText(uniqueitem.getSizeDefinition().getCode());

        //supplier
        txtSupplier.setText(String.valueOf(uniqueitem.getUniqueItemFixedInfo().getSupplier().getSupplierNumber()),
                            uniqueitem.getUniqueItemFixedInfo().getSupplier().getName());
        //customer
        txtCustomerU.setCustomer(uniqueitem.getCustomer());

        // getPoolItem() == 2 is the case in which the code treats the item as UniqueItemNonPool
        // and shows the wearer of its employment; otherwise the wearer field keeps its previous
        // text.
        if (uniqueitem.getPoolItem() == 2)
        {
            UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueitem;
            //wearer
            txtWearerU.setText("");
            if (uinp.getWearerEmployment() != null && uinp.getWearerEmployment().getWearer() != null)
            {
                Wearer wearer = uinp.getWearerEmployment().getWearer();
                txtWearerU.setText(String.valueOf(wearer.getWearerNumber()), wearer.getFullName());
            }
        }

        //last scan date
        if (uniqueitem.getLastScanDate() != null)
            txtLastScanDate.setDate(new java.sql.Date(uniqueitem.getLastScanDate().getTime()));
        else
            txtLastScanDate.setDate(null);

        txtLastScanDate.setEnabled(false);

        // The loss-charge and customer-relation decisions come from ReturnToStockHelper. An
        // already related item keeps the related-to-customer box ticked and lets it be changed
        // only when lease weeks are exactly 0; an unrelated item lets it be ticked when the item
        // has a customer.
        lossCharge = ReturnToStockHelper.determineLossCharge(uniqueitem);
        if (ReturnToStockHelper.determineCustomerRelated(uniqueitem))
        {
            //item is customer related
            isRelatedCustomer = true;
            cbRelatedToCustomer.setSelected(true);
            cbRelatedToCustomer.setEnabled(uniqueitem.getLeaseWeeks() != null &&
                                           uniqueitem.getLeaseWeeks().intValue() == 0);
        }
        else
        {
            isRelatedCustomer = false;
            cbRelatedToCustomer.setSelected(false);
            cbRelatedToCustomer.setEnabled(uniqueitem.getCustomer() != null);
        }
        // The red customer-owned marker is shown only for customer-owned items; its visibility is
        // later read as the customerOwned input of the location lookup.
        if (uniqueitem.isCustomerOwned())
        {
            txtCustomerOwned.setVisible(true);
            txtCustomerOwned.setText(res.getString("txtCustomerOwned_Text"));
        }
        else
            txtCustomerOwned.setVisible(false);

        // The route fields are visible only under the scan-by-route setting, and only then is a
        // route looked up.
        lblRoute.setVisible(returnToStockSettings.isSsSCANBYROUTE());
        txtRoute.setVisible(returnToStockSettings.isSsSCANBYROUTE());
        if (returnToStockSettings.isSsSCANBYROUTE())
        {
            Route r = null;
            // For stay type 1 number 20 the last outgoing route is shown, with its driving day
            // reloaded from the server so its description is available. Otherwise the planned
            // outgoing route is fetched, and with INTERNALCALC the route of the customer's next
            // route stop after the planned delivery date replaces it when one is found.
            if (uniqueitem.getStay() != null && uniqueitem.getStay().getStayType() == 1 &&
                uniqueitem.getStay().getStayNr() == 20)
            {
                try
                {
                    if (uniqueitem.getUniqueItemRoute() != null)
                        r = uniqueitem.getUniqueItemRoute().getLastOutRoute();

                    if (r != null)
                    {
                        try
                        {
                            r.setDrivingDay((obvatia.bl.customer.Day)ProxyAppServer.getInstance()
                                            .getCustomerMgr().genericLoad(r.getDrivingDay().getID(),
                                                                          obvatia.bl.customer.Day.class));
                        }
                        catch (Exception e)
                        {
                            ExceptionHandler.handle(e);
                        }
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
            }
            else if (uniqueitem.getUniqueItemRoute() != null)
            {
                // The planned route is only fetched when the item already has one; errors here are
                // only handed to handleWithLogOnly so a missing route does not stop the item from
                // loading.
                try
                {
                    if (uniqueitem.getUniqueItemRoute().getPlannedOutRoute() != null)
                    {
                        UniqueItemRoute uir = (UniqueItemRoute)ProxyAppServer.getInstance().getScanMgr().getRouteItemInformation(po.getID());
                        r = uir.getPlannedOutRoute();
                    }
                }
                catch (Exception e)
                {
                    ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                }
                if (returnToStockSettings.hasINTERNALCALC())
                {
                    try
                    {
                        //first check next time for customer from the route stop where it was planned for delivery
                        RouteStop rs = ProxyAppServer.getInstance().getContractMgr().getNextRouteStopForCustomer(
                                                                  ABSUtil.fromDateToLong(uniqueitem.getPlannedDeliveryDate()),
                                                                  uniqueitem.getCustomer() != null ? uniqueitem.getCustomer().getID() : -1L,
                                                                  -1L, 2, true, -2L);
                        if (rs != null)
                            r = rs.getRoute();
                    }
                    catch (Exception e)
                    {
                        ExceptionHandler.handleWithLogOnly(e, e.getMessage());
                    }
                }
            }
            // Shows the route number with the driving day description; when that description
            // cannot be read the day stays empty while the number is still shown.
            if (r != null)
            {
                String sDay = "";
                try
                {
                    sDay = r.getDrivingDay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }
                catch (Exception e2)
                {
                    ExceptionHandler.handleWithLogOnly(e2, e2.getMessage());
                }
                txtRoute.setText(String.valueOf(r.getRouteNumber()), sDay);
            }
        }

        //age of the item
        try
        {
            // Age comes from the server; on failure the field keeps the age of the previous item.
            ageInWeeks = ProxyAppServer.getInstance().getReturnToStockMgr().determineAgeInWeeks(uniqueitem);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        txtAgeInWeeks.setText(String.valueOf(ageInWeeks));
        //washes total
        txtNoWashes.setText(String.valueOf(uniqueitem.getWashesTotal()));
        

        // Modifications are loaded before the grade and stock steps below, because
        // calculateAvailableStock reads the modifications flag that putModifications sets.
        putModifications();

        // Both theoretical grades receive lease = true when the item has lease weeks, which blanks
        // them.
        determineTheoreticalGradeForAgeInWeeks(ageInWeeks, uniqueitem.getLeaseWeeks() != null);
        //theoretical grade for max. no of washes
        determineTheoreticalGradeForMaxWashes(uniqueitem.getWashesTotal(), uniqueitem.getLeaseWeeks() != null);

        //residual value
        if (uniqueitem.isCustomerOwned() || uniqueitem.getStatus().getCode().equals("25") ||
            (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))
        {
            // Customer-owned items, status 25, and status 10 under CONFIRMPICKNOSCAN 1 get no
            // editable residual value; both value fields stay disabled and keep their old content.
            txtResidualValue.setEnabled(false);
            txtCalculatedValue.setEnabled(false);
        }
        else
        {
            // Otherwise the entered value may be edited for non-lease items, except under the VEN
            // setting with linear depreciation ticked, and the calculated value starts as a copy
            // of the computed residual.
            txtResidualValue.setEnabled(uniqueitem.getLeaseWeeks() == null &&
                                        (!returnToStockSettings.isVEN() || !cbLinearDepreciation.isSelected()));
            // May return a cached value for this item ID; see determineResidualValue.
            double resVal = determineResidualValue(uniqueitem);
            txtResidualValue.setValue(resVal);
            txtCalculatedValue.setEnabled(false);
            txtCalculatedValue.setValue(txtResidualValue.getValue());
        }

        // Current grade is shown as "code | description", with an empty description when the
        // current language has none.
        if (uniqueitem.getUniqueItemFixedInfo().getQualityGrade() != null)
            txtCurrentGrade.setText(uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getCode() + " | " +
                                    (uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getDescription(ABSSettings.getCurrentLanguage()) == null ? "" :
                                     uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getDescription(ABSSettings.getCurrentLanguage()).getDescription()));

        // Products using the grade category defect get the full grade list; others only get the
        // new and used grades.
        if (uniqueitem.getProduct().isUseGradeCategoryDefect())
            cmbStockGrade.refresh();
        else
            cmbStockGrade.refreshOnlyForNewAndUsed();

        // The default grade is derived automatically only when SHOWDEFAULTRETURNGRADE is 0 and the
        // wash-based grade search left it empty.
        if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 0 && defaultGrade == null)
            defaultGrade = ReturnToStockHelper.determineNextGrade(uniqueitem);//determine it automatically only if not disabled in settings

        // The return grade comes from the helper. The grade handler is called directly afterwards,
        // so the grade label, default location, available stock and out-of-service state match the
        // new selection.
        cmbStockGrade.setSelectedItem(ReturnToStockHelper.determineReturnGrade(uniqueitem));
        actionStockGradeSelected();

        propertyChange(null);
        // The size combo is filled with the product's sizes first, because the waist model copies
        // its list from that combo.
        cmbSize.refresh(uniqueitem.getProduct().getID(), false);
        // A size with both width and length counts as pants: the waist and length combos replace
        // the size combo and the selection is restored from the item's size.
        if (uniqueitem.getSizeDefinition().getWidth() != null && uniqueitem.getSizeDefinition().getLength() != null)
        {
            //pants
            lblSize.setVisible(false);
            cmbSize.setVisible(false);
            lblWaist.setVisible(true);
            cmbWaist.setVisible(true);
            lblLength.setVisible(true);
            cmbLength.setVisible(true);
            ((WaistLengthComboModel)cmbWaist.getModel()).setDataArray(((ABSPOTableModel)cmbSize.getModel()).getDataArray());
            // The waist model keeps one size per width from the size list; the length model is
            // then filtered to the chosen width, or emptied when no waist matched.
            cmbWaist.setEnabled(true);
            cmbWaist.setSelectedItem(uniqueitem.getSizeDefinition().getWidth());
            cmbLength.setEnabled(true);
            if (cmbWaist.getSelectedItem() != null)
                ((WaistLengthComboModel)cmbLength.getModel()).refresh(((SizeDefinition)cmbWaist.getSelectedItem()).getWidth(),
                    ((ABSPOTableModel)cmbSize.getModel()).getDataArray());
            else
                ((WaistLengthComboModel)cmbLength.getModel()).setDataArray(null);
            // pants decides later whether the length or the size combo supplies the new size on
            // submit and in the fill check.
            cmbLength.setSelectedItem(uniqueitem.getSizeDefinition());
            pants = true;
        }
        else
        {
            //other
            lblWaist.setVisible(false);
            cmbWaist.setVisible(false);
            lblLength.setVisible(false);
            cmbLength.setVisible(false);
            lblSize.setVisible(true);
            cmbSize.setVisible(true);
            cmbSize.setSelectedItem(uniqueitem.getSizeDefinition());
            pants = false;
        }



        // checkPLPC returns 0 or a RETURN_NO_* code and, under PHASEINOUTPLPC, updates
        // isProductConverted for enableAction.
        returnToStockAvailable = checkPLPC(uniqueitem);

        //no rag for items with status 30 in other stays
        if (uniqueitem.getStatus() != null && "30".equals(uniqueitem.getStatus().getCode()))
            if ((uniqueitem.getStay() != null) && uniqueitem.getStay().getStayNr() != 10 &&
                uniqueitem.getStay().getStayNr() != 20)
                ragAvailable = -5;

        // The return option is only disabled for -1, the refusal from the product list per
        // customer check; other codes are handled further down.
        btnReturnToStock.getRBButton(1).setEnabled(returnToStockAvailable != -1);
        //return to stock not allowed: offer rag
        if (returnToStockAvailable == -1 && uniqueitem.getCustomer() != null && ragAvailable != -5 &&
            !uniqueitem.getStatus().getCode().equals("25") &&
            ! (uniqueitem.getStatus().getCode().equals("10") && hasAdvancedPickingModule() && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))
        {
            // When return is refused by the product list per customer, the item has a customer,
            // rag is allowed and the status rules permit it, rag is selected and the user is told.
            btnReturnToStock.getRBButton(2).setEnabled(true);
            btnReturnToStock.getRBButton(2).setSelected(true);
            JOptionPane.showMessageDialog(this, res.getString("msgNotAllowedReturnToStock"));
        }

        //No Stock recording
        if (uniqueitem.getProduct().isRecordPassiveStock() == false)
        {
            // Passive stock is checked after the rag offer above, so that check still saw the
            // product-list result.
            returnToStockAvailable = -4;
        }

        // With neither action possible, both options are disabled, the user is told and the form
        // is cancelled on the event thread.
        if (returnToStockAvailable != 0 && ragAvailable != 0)
        {
            btnReturnToStock.getRBButton(1).setEnabled(false);
            btnReturnToStock.getRBButton(2).setEnabled(false);
            JOptionPane.showMessageDialog(this, res.getString("msgNoReturnToStockNoRag"));
            actionBtnCancelOnEDT();
            return;
        }
        else
        {
            // With the buyout charge licence and a buyout customer, code -6 forces rag and locks
            // both options.
            if (hasMerchandiseBuyoutCharge && isCustomerMBYO())
            {
                // -6 comes from checkPLPC through the helper; it is the only code this block
                // reacts to.
                if (returnToStockAvailable == -6)
                {
                    btnReturnToStock.setSelectedValue(2);
                    btnReturnToStock.getRBButton(1).setEnabled(false);
                    btnReturnToStock.getRBButton(2).setEnabled(false);
                    JOptionPane.showMessageDialog(this, res.getString("msgMBYOCannotBeReturnedToStock"));
                }
            }
        }

        // Grade and size stay fixed for status 25 and for status 10 under CONFIRMPICKNOSCAN 1,
        // matching the residual value rule above.
        cmbStockGrade.setEnabled(!uniqueitem.getStatus().getCode().equals("25") &&
            ! (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1));
        cmbSize.setEnabled(!uniqueitem.getStatus().getCode().equals("25") &&
            ! (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1));
        // Rag reason starts disabled; the rag branch of ActionChangeListener enables it.
        cmbRagReason.setEnabled(false);
        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected())
            btnRagReason.setEnabled(false);



        // The previous action is preselected when return is allowed, rag otherwise. Return stays
        // disabled until checkAllFilled finds every required field filled.
        btnReturnToStock.setSelectedValue(returnToStockAvailable == 0 ? prevAction : 2);
        btnReturn.setEnabled(false);

        // stock room module: items without passive stock recording can only be ragged
        if (returnToStockSettings.hasSTOCKROOMMODULE())
        {
            // Under the stock room module a product without passive stock recording is forced to
            // rag when rag is still enabled.
            if (!uniqueitem.getProduct().isRecordPassiveStock() && btnReturnToStock.getRBButton(2).isEnabled())
            {
                btnReturnToStock.setSelectedValue(2);
                btnReturnToStock.getRBButton(1).setEnabled(false);
                btnReturnToStock.getRBButton(2).setEnabled(false);
                JOptionPane.showMessageDialog(this, res.getString("msgNo_Stock_Recording"));
            }
        }


        //at least one action available
        if (returnToStockAvailable == 0 || ragAvailable == 0)
        {
            // Both options are enabled again and the previous action selected, then corrected: rag
            // when return is unavailable, return when rag is unavailable. Example:
            // returnToStockAvailable -4 and ragAvailable 0 end with rag selected.
            btnReturnToStock.getRBButton(1).setEnabled(true);
            btnReturnToStock.getRBButton(2).setEnabled(true);
            btnReturnToStock.setSelectedValue(prevAction);
            if (returnToStockAvailable != 0)
                btnReturnToStock.setSelectedValue(2);
            if (ragAvailable != 0)
                btnReturnToStock.setSelectedValue(1);
        }

        // Clears the reason combo before the reason lists are reloaded, and records that no
        // default reason applies yet.
        setDefaultReasonCode(null);
        // On touch screens the reason is chosen through the button and picker, so the combo is
        // disabled.
        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected())
        {
            btnReason.setEnabled(true);
            cmbReason.setEnabled(false);
        }
        else
            cmbReason.setEnabled(true);


        // Merchandise type 2 loads the garment reason lists, any other type the linen lists. With
        // EASYCARE the lists are specific to customer, product, size and finishing method, and the
        // item must then have a customer.
        if (uniqueitem.getProduct().getTypeOfMerchandise() == 2)
        {
            if (returnToStockSettings.hasEASYCARE())
                cmbReason.refreshGarmentReasonEasyCare("ReturnToStock",
                                                       uniqueitem.getCustomer().getID(),
                                                       uniqueitem.getProduct().getID(),
                                                       uniqueitem.getSizeDefinition().getID(),
                                                       uniqueitem.getFinishingMethod().getID());
            else
            {
                // Without EASYCARE the garment list is loaded without descriptions or sort
                // addresses.
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("doNotLoadDescriptions", 1, Boolean.TRUE, 9);
                sc.addCondition("doNotLoadSortAdress", 1, Boolean.TRUE, 9);
                cmbReason.refreshGarmentReason("ReturnToStock", sc);
            }
        }
        else{
            if (returnToStockSettings.hasEASYCARE())
            {
                cmbReason.refreshLinenReasonEasyCare("ReturnToStock",
                                                     uniqueitem.getCustomer().getID(),
                                                     uniqueitem.getProduct().getID(),
                                                     uniqueitem.getSizeDefinition().getID(),
                                                     uniqueitem.getFinishingMethod().getID());

            }
            else
                cmbReason.refreshLinenReason("ReturnToStock");
        }

        // Customers with their own rag reasons get that list; otherwise the general list is loaded
        // without descriptions.
        if (uniqueitem.getCustomer() != null && uniqueitem.getCustomer().isHasRagReasons())
        {
            cmbRagReason.refresh(true, "ReturnToStock", uniqueitem.getCustomer().getID());
        }
        else
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("doNotLoadDescriptions", 1, Boolean.TRUE, 9);
            cmbRagReason.refresh(true, "ReturnToStock", -1L, sc);
        }

        // Asks whether the item belongs to an OR pack; on failure the item is treated as not
        // belonging to one.
        UniqueORPack uniqueOR = null;
        try
        {
            uniqueOR = ProxyAppServer.getInstance().getOrsMgr().isORPackContents(uniqueitem.getID(), true, false, true, true);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }

        // The rag-batch reason list is loaded unless the item is in an OR pack and the business
        // unit has an OR contents reason; that case is handled at the end of this method.
        if (uniqueOR == null || ABSSettings.getCurrentBusinessUnit().getORContentsReasonID() <= 0)
        {
            if (uniqueitem.getCustomer() != null && uniqueitem.getCustomer().isHasReasonCodes())
                cmbReason.refreshForRagBatch(null, false, uniqueitem.getCustomer().getID());
            else
                cmbReason.refreshForRagBatch(null, false);
        }

        // A default reason derived from the item's flags replaces the carried-over reason, but
        // only when the panel sits in a data-entry form.
        if (this.getParentDataEntryForm() != null)
        {
            ReasonCode rc = null;
            try
            {
                rc = ProxyAppServer.getInstance().getReturnToStockMgr().getDefaultReasonCodeFromFlags(uniqueitem);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handle(ex);
            }
            if (rc != null)
            {
                prevReasonCode = rc;
            }
        }

        // Carried-over reason and rag reason are preselected; the residual value is then
        // recomputed for the selected reason.
        cmbReason.setSelectedItem(prevReasonCode);
        cmbRagReason.setSelectedItem(prevRagReason);
        if (cmbReason.getSelectedItem() != null)
        {
            double resVal = determineResidualValue(uniqueitem);
            txtResidualValue.setValue(resVal);
            txtCalculatedValue.setValue(txtResidualValue.getValue());
        }

        // Without a carried-over rag reason, the one stored in the parent ReturnToStockForm's
        // unique item is used.
        if (cmbRagReason.getSelectedItem() == null)
        {
            //try to take it from the last time filled
            DataEntryFormIC parentDataEntryForm = this.getParentDataEntryForm();
            if (parentDataEntryForm != null && parentDataEntryForm instanceof ReturnToStockForm)
            {
                ReturnToStockForm returnToStockForm = (ReturnToStockForm)parentDataEntryForm;
                if (returnToStockForm.getJUniqueItem() != null)
                    cmbRagReason.setSelectedItem(returnToStockForm.getJUniqueItem().getRagReason());
            }
        }

        // Inactive products are only reported; the return continues.
        if (!uniqueitem.getProduct().isActive())
            JOptionPane.showMessageDialog(this, res.getString("msgProduct_is_not_active"));

        // These steps run after the reasons and action are set, because enableAction and
        // displayReplacementPrice read the selected action and reason.
        enableAction();
        displayReplacementPrice();
        reselectDefaultLocation(true);
        this.propertyChange(null);
        revalidate();
        // The work-order button depends on replacement flags and a replacement work order line;
        // see canEnableWorkOrder.
        btnWorkOrder.setEnabled(canEnableWorkOrder());

        if (returnToStockSettings.hasEASYCARE())
            lblEasyCareResidualValueU.setText(uniqueitem.isEasyCareResidualValue() ?
                                              res.getString("lblEasyCareYes") : res.getString("lblEasyCareNo"));

        // When the business unit has an OR contents reason and the item is in an OR pack, the
        // reason list is limited to OR reasons, the configured one selected and locked, and rag
        // forced.
        if (ABSSettings.getCurrentBusinessUnit().getORContentsReasonID() > 0)
        {
            // The repeated ID test is already implied by the outer condition; only the pack test
            // decides here.
            if (uniqueOR != null && ABSSettings.getCurrentBusinessUnit().getORContentsReasonID() > 0)
            {
                //disable reasons when is part of OR Contents
                btnReason.setEnabled(false);
                cmbReason.setEnabled(false);
                //load OR reasons only
                cmbReason.refreshORPack();
                cmbReason.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getORContentsReasonID());
                //select rag and enable the rag option
                selectRagAndEnableRagOption();
            }
            else
            {
                btnReason.setEnabled(true);
                cmbReason.setEnabled(true);
            }

        }
    }


	/**
	 * False when the item has no customer or the server call fails; the failure is passed to
	 * ExceptionHandler.
	 */
	private boolean isCustomerMBYO() {
		boolean isMBYO = false;
		try {
			isMBYO = uniqueitem.getCustomer() != null && ProxyAppServer.getInstance().getContractMgr().isMerchandiseBuyoutCharge(uniqueitem.getCustomer().getID());
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		return isMBYO;
	}

	// The on/off for the action radio button depends on system settings
	private void enableAction() {
		// Settings defaults come first: FIXEDOUTOFCIRCACTION disables editing, and the stored
		// action is one below the radio value, so a stored 0 selects option 1. They are applied
		// even when no item is loaded.
		boolean ssActionEnable = !returnToStockSettings.isFixedOUTOFCIRCACTION();
		int ssActionValue = returnToStockSettings.getSsOUTOFCIRCACTION() + 1;
		initializeActionButton(ssActionEnable, ssActionValue);
		if (uniqueitem == null)
			return;

		// Rag is option 2 of btnReturnToStock. A garment is a non-pool item whose merchandise type
		// is 2.
		boolean isRag = btnReturnToStock.getSelectedValue() == 2;// If is a
																 // rag returned
		boolean isGarment = uniqueitem instanceof UniqueItemNonPool && uniqueitem.getProduct().getTypeOfMerchandise() == 2;
		// Flags 16 and 7 are looked up by number; a failed lookup leaves them null and their
		// checks false.
		boolean hasAutoFlag = false;
		boolean hasManualFlag = false;
		Flag flagAutomaticDecrease = null;
		Flag flagManualDecrease = null;
		try {

			flagAutomaticDecrease = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(16);
			flagManualDecrease = ProxyAppServer.getInstance().getScanMgr().getAutoFlag(7);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		// check whether the item carries the automatic or the manual decrease flag
		if (flagAutomaticDecrease != null && uniqueitem.getAllUniqueItemFlags().size() > 0) {
			// Both flags are searched in one loop, which runs only when flag 16 exists and the
			// item has flags; the manual flag is matched by ID in the same pass.
			Iterator<UniqueItemFlag> it = uniqueitem.getAllUniqueItemFlags().iterator();
			while (it.hasNext()) {
				Flag uif = it.next();
				if (flagAutomaticDecrease.getID() == uif.getID()) {
					hasAutoFlag = true;
				}
				if (flagManualDecrease != null && flagManualDecrease.getID() == uif.getID()) {
					hasManualFlag = true;
				}

			}
		}

		// working variables for the rags
		int plpcAct = 0;
		// Ragged item action of the product list per customer; 0 when no list was found, which
		// means the settings decide.
		if (plpcU != null) {
			plpcAct = plpcU.getRaggedItemAction();
		}

		// Values below 4 may be changed by the user. 2 and 5 map to action 2, 3 and 6 to action 3,
		// anything else to 1. Example: plpcAct 5 gives a fixed action 2.
		boolean manualPlpcAct = plpcAct < 4;
		int actionPlpcAct = 1;
		if (plpcAct == 2 || plpcAct == 5) {
			actionPlpcAct = 2;
		} else if (plpcAct == 3 || plpcAct == 6) {
			actionPlpcAct = 3;
		}
		// working variables for the rags end

		if (uniqueitem.getStatus().getCode().equals("25")
				|| (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1)
				|| uniqueitem.getStatus().getCode().equals("70")) {
			// Items in these statuses only allow the first action
			rbAction.setOptionEnabled(2, false);
			// Status 25, status 10 under CONFIRMPICKNOSCAN 1 and status 70 switch off options 2
			// and 3 and select option 1; option 1 keeps the enable state set by
			// initializeActionButton above.
			rbAction.setOptionEnabled(3, false);
			rbAction.setSelectedValue(1);
		}

		// Check Flow depending on Works Order's situations and Items
		else if (isRag && returnToStockSettings.hasPHASEINOUTPLPC() && isProductConverted && uniqueitem instanceof UniqueItemNonPool
				&& ((UniqueItemNonPool) uniqueitem).getReplacementWorkOrderLine() == null) {
			// Phase-in/out branch for a rag of a converted product without a replacement line.
			// Each option follows the settings when plpcAct is 0, otherwise the manual flag of the
			// product list action.
			rbAction.setOptionEnabled(1, plpcAct == 0 ? ssActionEnable : manualPlpcAct);
			// Option 2 stays available when the wearer inventory has a maximum above 0; otherwise
			// option 2 is disabled, option 3 is offered and the mapped action is selected.
			if (((UniqueItemNonPool) uniqueitem).getWearerInventory() != null
					&& ((UniqueItemNonPool) uniqueitem).getWearerInventory().getMaxInventory() > 0) {
				rbAction.setOptionEnabled(2, plpcAct == 0 ? ssActionEnable : manualPlpcAct);
			} else {
				rbAction.setOptionEnabled(2, false);
				rbAction.setOptionEnabled(3, plpcAct == 0 ? ssActionEnable : manualPlpcAct);
				rbAction.setSelectedValue(plpcAct == 0 ? ssActionValue : actionPlpcAct);
			}
		} else if (!hasManualFlag && isGarment
				&& (hasAutoFlag || !(uniqueitem instanceof UniqueItemNonPool) || ((UniqueItemNonPool) uniqueitem).getWearerInventory() == null || ((UniqueItemNonPool) uniqueitem)
						.getWearerInventory().getQtyToBeReturnedDecreaseMax() <= 0)) {
			// Garment branch, entered when there is no manual decrease flag and the item has the
			// automatic flag, is a pool item, has no inventory, or has nothing left to decrease.
			// The automatic flag fixes action 2.
			if (hasAutoFlag) {
				// an item with the automatic decrease flag gets a fixed action
				initializeActionButton(false, 2);
			} else if (isGarment) {
				// With loss-charge inventory type 2, an inventory whose inactive date has been
				// reached and an item that is not a free extra garment, action 2 is fixed.
				if (returnToStockSettings.getSsLOSSCHARGEINVENTORYTYPE() == 2
						&& (((UniqueItemNonPool) uniqueitem).getWearerInventory() != null && ABSUtil.compareSQLDates(currentDate,
								((UniqueItemNonPool) uniqueitem).getWearerInventory().getDateInActive()) >= 0) && !((UniqueItemNonPool) uniqueitem).isFreeExtraGarment()) {
					initializeActionButton(false, 2);
				} else {
					// an item with a replacement work order line keeps the first action
					if (((UniqueItemNonPool) uniqueitem).getReplacementWorkOrderLine() != null) {
						// An item that already has a replacement work order line keeps action 1
						// and cannot change it.
						initializeActionButton(false, 1);
					} else {
						// For a return, or a rag without product-list action, a substitute product
						// or size fixes action 1; otherwise the settings apply, reusing the last
						// chosen action when editing is enabled and an earlier choice exists.
						if (!isRag || (isRag && plpcAct == 0)) {
							if (uniqueitem.getSubstituteProduct() != null || uniqueitem.getSubstituteSizeDefinition() != null) {
								initializeActionButton(false, 1);
							} else {
								initializeActionButton(ssActionEnable, ssActionEnable
										&& previousAction != -1 ? previousAction : ssActionValue);
							}
						} else if (isRag) {
							// A rag with a product-list action uses that action, editable only
							// when plpcAct is below 4.
							initializeActionButton(manualPlpcAct, actionPlpcAct);
						}
					}
				}
			}
		} else {
			// All other items get the settings action without editing; pool items are then set to
			// option 1.
			initializeActionButton(false, ssActionValue);
			if (uniqueitem instanceof UniqueItemPool) {
				rbAction.setSelectedValue(1);// pool items go into stock
			}
		}

		// If the department is BNL, can be that the product linked to the
		// unique item is not allowed to be replaced within an active product list per customer
		if (returnToStockSettings.isBNL()) {
			// Under BNL the replace option is removed for products that may not be replaced within
			// an active product list, and a selected replace falls back to option 1.
			if (!uniqueitem.isAllowToReplaceInActivePLPC()) {
				rbAction.setOptionEnabled(3, false);
				if (rbAction.getSelectedValue() == 3) {
					rbAction.setSelectedValue(1);
				}
			}
		}

	}

	// Enables or disables all three actions and selects the given one
	private void initializeActionButton(boolean ssActionEnable, int ssActionValue) {
		// Sets all three options to the same enabled state and selects the value; callers that
		// need a different state per option set it afterwards.
		rbAction.setOptionEnabled(1, ssActionEnable);
		rbAction.setOptionEnabled(2, ssActionEnable);
		rbAction.setOptionEnabled(3, ssActionEnable);
		rbAction.setSelectedValue(ssActionValue);
	}

	// out circulation action
	private void enableActionNU() {
		// the action is enabled and preset from the department settings
		btnActionNU.setEnabled(!returnToStockSettings.isFixedOUTOFCIRCACTION());
		// The department setting, stored one below the radio value, is selected; editing is
		// allowed unless the action is fixed.
		btnActionNU.setSelectedValue(returnToStockSettings.getSsOUTOFCIRCACTION() + 1);

		btnActionNU.setSelectedValue(btnActionNU.getSelectedValue() == 1 ? 1 : btnActionNU.getSelectedValue());
	}

	// Shows the waist/length combos for trousers, otherwise the size combo
	private void actionSizeNUSelected(SizeDefinition size) {
		// The combo is refreshed with the inventory product's sizes before one is selected. The
		// size is reloaded from the server to get width and length; if that fails the passed
		// object is used.
		cmbSizeNU.refresh(wearerInventory.getProduct().getID(), false);
		try{
			size = (SizeDefinition) ProxyAppServer.getInstance().getProductMgr().genericLoad(size.getID(), SizeDefinition.class);
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// A size with neither width nor length is shown in the plain size combo; any width or
		// length switches to the waist and length pair.
		if (size.getWidth() == null && size.getLength() == null) {
			lblWaistNU.setVisible(false);
			cmbWaistNU.setVisible(false);
			lblLengthNU.setVisible(false);
			cmbLengthNU.setVisible(false);

			lblSizeNU.setVisible(true);
			cmbSizeNU.setVisible(true);
			cmbSizeNU.setSelectedItem(size);
			pantsNU = false;
		} else {
			lblSizeNU.setVisible(false);
			cmbSizeNU.setVisible(false);

			lblWaistNU.setVisible(true);
			cmbWaistNU.setVisible(true);
			lblLengthNU.setVisible(true);
			cmbLengthNU.setVisible(true);

			((WaistLengthComboModel) cmbWaistNU.getModel()).setDataArray(((ABSPOTableModel) cmbSizeNU.getModel()).getDataArray());
			cmbWaistNU.setEnabled(true);
			cmbWaistNU.setSelectedItem(size.getWidth());
			cmbLengthNU.setEnabled(true);
			if (cmbWaistNU.getSelectedItem() != null) {
				((WaistLengthComboModel) cmbLengthNU.getModel()).refresh(((SizeDefinition) cmbWaistNU.getSelectedItem()).getWidth(),
						((ABSPOTableModel) cmbSizeNU.getModel()).getDataArray());
			} else {
				((WaistLengthComboModel) cmbLengthNU.getModel()).setDataArray(null);
			}
			cmbLengthNU.setSelectedItem(size);
			pantsNU = true;
		}
	}

	// modifications linked to the unique item.
	private void putModifications() {
		// working variables
		UniqueItemModification modif1 = null;
		UniqueItemModification modif2 = null;
		UniqueItemModification modif3 = null;
		// Clears first, so the previous item's modifications disappear even when the new list is
		// empty.
		clearAndDisableModificationControls();
		// getting the list of modifications from the unique item
		List<UniqueItemModification> modificationsList = ReturnToStockHelper.getModifications(uniqueitem);
		// The list is read at positions 0, 1 and 2, so a non-empty list must hold at least three
		// entries; null entries leave their field empty.
		if (!modificationsList.isEmpty()) {
			modif1 = (UniqueItemModification) modificationsList.get(0);
			modif2 = (UniqueItemModification) modificationsList.get(1);
			modif3 = (UniqueItemModification) modificationsList.get(2);

			// filling modification comboboxes
			if (modif1 != null) {
				updateModificationField(modif1, txtModification1);
			}

			if (modif2 != null) {
				updateModificationField(modif2, txtModification2);
			}

			if (modif3 != null) {
				updateModificationField(modif3, txtModification3);
			}

			// The clear button and flag are set only when the list is non-empty;
			// clearAndDisableModificationControls has already reset both otherwise.
			btnClearModifications.setEnabled(true);
			modifications = true;
		}

	}

	/** This method clears and disables all the modification fields. */
	public void clearAndDisableModificationControls() {
		// Clears text and disables each of the three fields, then resets the modifications flag
		// and the clear button together, so the two stay in step.
		txtModification1.setText("");
		txtModification1.setEnabled(false);
		txtModification2.setText("");
		txtModification2.setEnabled(false);
		txtModification3.setText("");
		txtModification3.setEnabled(false);

		modifications = false;
		// remove modifications button is adjusted
		btnClearModifications.setEnabled(false);

	}

	public void updateModificationField(UniqueItemModification modif1, JABSRedisplayField textField) {
		// Shows code and description, or the code alone when the current language has no
		// description.
		if (modif1.getDescription(ABSSettings.getCurrentLanguage()) != null) {
			textField.setText(
					modif1.getCode(),
					modif1.getDescription(ABSSettings.getCurrentLanguage())
							.getDescription());
		} else {
			textField.setText(
					modif1.getCode());
		}

		// Green when the modification keeps the item stockable with a standard size, red
		// otherwise.
		if (modif1.isStockWithStandardSize())
			textField.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		else
			textField.setBackground(ABSStyleProperties.NEW_RED_COLOR);
	}

	// common methods
	@Override
	protected void mapScreenToObject(PersistentObject o) {
	}

	/**
	 * Loads the unique item by ID through the scan manager; the result is not checked here.
	 */
	@Override
	public PersistentObject load(long id) throws Exception {
		PersistentObject po = ProxyAppServer.getInstance().getScanMgr().getUniqueItem(id);
		return po;
	}

	/**
	 * The server calls in the action methods do the saving, so store, create and remove are left
	 * empty.
	 */
	@Override
	public void store() {

	}

	@Override
	public void create() {
	}

	@Override
	public void remove() {
	}

	// object determined
	private double determineResidualValueNU(Date issueDate) {
		// Resets the range width before the search so a failed search reports 0.
		normLifeTimeNU = 0;
		// Days since issue divided by 7 and rounded to whole weeks. Example: 45 days give 6.43,
		// rounded to 6.
		ageInWeeksNU = (int) ABSUtil.round(ABSUtil.getDaysBetween(issueDate, new Date(System.currentTimeMillis())) / 7.0, 0);

		int age = ageInWeeksNU;
		// An item issued this week counts as full value, 100.
		if (age == 0)
			return 100;
		try {
			// get product list per customer
			ProductListPerCustomer plpc = null;
			// prefer a plpc matching the finishing method
			if (wearerInventory.getFinishingMethod() != null) {
				// A product list matching the finishing method is tried first when the inventory
				// has one.
				plpc = ProxyAppServer.getInstance().getScanMgr()
						.getProductListPerCustomer(srfCustomer.getPersistentObject().getID(),
								wearerInventory.getProduct().getID(),
								wearerInventory.getSizeDefinition().getID(),
								wearerInventory.getFinishingMethod().getID(),
								ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
			}

			// if none with finishing method found check for product without
			// finishing method
			if (plpc == null) {
				// Fallback search with -1 for the finishing method.
				plpc = ProxyAppServer.getInstance().getScanMgr()
						.getProductListPerCustomer(
								srfCustomer.getPersistentObject().getID(), wearerInventory
										.getProduct().getID(), wearerInventory
										.getSizeDefinition().getID(), -1L,
								ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
			}
			// Stored even when null, so hasNonUniqueItemEmblems and the price code see the current
			// result.
			plpcNU = plpc;
			if (plpc != null) {
				// manage for BNL reason dependent residual value scheme
				ResidualValueScheme rvs = null;
				// Under BNL a scheme tied to the selected reason takes precedence over the list's
				// own scheme.
				if (returnToStockSettings.isBNL()) {
					if (cmbReasonNU.getSelectedItem() != null) {
						rvs = ProxyAppServer.getInstance().getContractMgr().getResidualValSchemeForPLPCReasonCode(plpc.getID(), ((ReasonCode)
								cmbReasonNU.getSelectedItem()).getID());
					}
				}
				if (rvs == null) {
					rvs = plpc.getResidualValueScheme();
				}
				// the residual value scheme must be loaded
				rvs = (ResidualValueScheme) ProxyAppServer.getInstance().getContractMgr()
						.genericLoad(rvs.getID(), ResidualValueScheme.class);
				// The scheme is reloaded from the server to get its definitions. Calculation basis
				// 2 gives 100 without a range search.
				if (rvs.getCalculationBasis() == 2) {
					return 100;
				} else {
					// Definitions are tried in list order and the first range containing the age,
					// both ends inclusive, is used; no match ends in 0.
					ArrayList definitions = rvs.getDefinitions();
					if (definitions != null && definitions.size() > 0) {
						Iterator it = definitions.iterator();
						ResValSchemeDefinition def;
						double residualValue = 0;
						while (it.hasNext()) {
							def = (ResValSchemeDefinition) it.next();
							// the first definition whose range holds the age is used
							if (age <= def.getRangeEnd() && age >= def.getRangeStart()) {
								// The range width is recorded for the server call before the value
								// is returned.
								normLifeTimeNU = def.getRangeEnd() - def.getRangeStart();
								// A positive fixed percentage is returned as it is, with no
								// interpolation.
								if (def.getFixedPercentage() > 0) {
									return def.getFixedPercentage();
								} else {
									// A range whose start equals its end would divide by zero, so
									// its width is taken as 1.
									int d = def.getRangeEnd() - def.getRangeStart();
									if (d == 0) {
										d = 1;
									}
									// Straight line through (start, start%) and (end, end%).
									// Example: range 10–30, 80% to 40%: a = -40/20 = -2, b =
									// (80·30 − 40·10)/20 = 100, so age 20 gives 60.
									double a = (def.getEndPercentage() - def.getStartPercentage()) / d;
									double b = ((def.getStartPercentage() * def.getRangeEnd())
											- (def.getEndPercentage() * def.getRangeStart())) / d;
									residualValue = (a * age + b);
									// Rounded to a whole percentage.
									residualValue = (int) ABSUtil.round(residualValue, 0);
									return residualValue;
								}
							}

						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// No product list, no matching range or any exception gives 0.
		return 0;

	}

	public void actionBtnCancelOnEDT() {
		// Runs the cancel on the Swing event thread, for callers that are finally blocks or
		// callbacks.
		ABSUtil.executeOnEventDispatchThreadSilently(() -> actionBtnCancel());
	}

	public void actionBtnCancel() {
		// Reloads the modifications of the current item before the form resets.
		putModifications();
		if (returnToStockSettings.hasEASYCARE()) {
			lblEasyCareResidualValueU.setText("");
		}
		// Inside a ReturnToStockForm without a dialog, the form's cancel resets it and the ID
		// field becomes editable again. With a dialog, the form is cancelled when it is a
		// ReturnToStockForm and the dialog is hidden.
		if (getParentDataEntryForm() != null && getParentDataEntryForm() instanceof ReturnToStockForm && parentDialog == null) {
			((ReturnToStockForm) getParentDataEntryForm()).actionCancel();
			txtPrimaryID.setEditable(true);
		} else if (parentDialog != null) {
			if (getParentDataEntryForm() instanceof ReturnToStockForm) {
				((ReturnToStockForm) getParentDataEntryForm()).actionCancel();
			}
			parentDialog.setVisible(false);
		}
	}

	private boolean canEnableWorkOrder() {
		// Enabled only for items carrying a replacement flag and a replacement work order line
		if (uniqueitem.getPoolItem() == 2 && uniqueitem.getAllUniqueItemActiveFlags() != null) {
			// The button is enabled only for non-pool items carrying flag 4 or 20 that also have a
			// replacement work order line.
			Iterator it = uniqueitem.getAllUniqueItemActiveFlags().iterator();
			boolean found = false;
			while (it.hasNext()) {
				Flag flag = (Flag) it.next();
				if (flag.getID() == replReqFlagID || flag.getID() == replItemFlagID) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		} else {
			return false;
		}
		// The cast is only reached for pool item code 2, the non-pool case.
		UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueitem;
		return uinp.getReplacementWorkOrderLine() != null;
	}

	public void actionWorkOrder() {
		// Reachable from the button, which canEnableWorkOrder enables only when the replacement
		// line exists.
		UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueitem;
		ArrayList wo = new ArrayList();

		wo.add(uinp.getReplacementWorkOrderLine().getWorkOrder());

		// The issuer receives the single work order of the item's replacement line.
		workOrderIssuer.issueAllWorkOrders(wo);
	}


    public void actionClearModifications(){
        try {
            // Disabled while the dialog is open; the window listener below enables it again.
            btnClearModifications.setEnabled(false);
            if(uniqueitem != null){
                clearModificationFormOpened = true;
                // Owned by the parent frame when there is one, otherwise by the parent dialog. The
                // last argument allows editing when EDITMODIFICATIONS is 1.
                if(getParentFrame() != null){
                    clearForm = new ClearModificationsForm(getParentFrame(), uniqueitem, returnToStockSettings.getSsEDITMODIFICATIONS() == 1);
                }else{
                    clearForm = new ClearModificationsForm(parentDialog, uniqueitem, returnToStockSettings.getSsEDITMODIFICATIONS() == 1);
                }
            }
            // Closing the window restores the button from the modifications flag; once closed, the
            // modifications are re-read and the button enabled when any remain or editing is
            // allowed.
            clearForm.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                   btnClearModifications.setEnabled(modifications);
                }
                public void windowClosed(WindowEvent e) {
                    putModifications();
                    if(clearModificationFormOpened){
                        btnClearModifications.setEnabled(modifications || returnToStockSettings.getSsEDITMODIFICATIONS() == 1);
                        clearModificationFormOpened = false;
                    }
                }
            });
            clearForm.setVisible(true);
        
            clearForm.setVisible(true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public boolean validateUI() {
        try {
            // The server checks the chosen out-of-circulation action and whether the item goes to
            // stock.
            ProxyAppServer.getInstance().getScanMgr().
                validateUIForReturnToStockOrRag(uniqueitem, rbAction.getSelectedValue(), btnReturnToStock.getSelectedValue() == 1);
        } catch (ScanException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("Error"), 0);
            return false;
        } catch (Exception ex) {
            // A ScanException shows its message and blocks the submit; any other failure is handed
            // to handleWithLogOnly and the submit goes ahead.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgFailed_to_check_replacement"));
        }
        return  true;
    }

    public void actionReturnToStockOrRagReason() {
        // A failed check cancels the form instead of leaving it open.
        if(!validateUI()){
            actionBtnCancelOnEDT();
            return;
        }
        // The reason, the old size and grade and both action choices are captured before the item
        // is changed below, so prevSize and prevQuality keep the values before the edit.
        previousQualityGrade = null;
        prevReasonCode = (ReasonCode) cmbReason.getSelectedItem();
        uniqueitem.getUniqueItemFixedInfo().setReasonCode((ReasonCode) cmbReason.getSelectedItem());
        prevSize = uniqueitem.getSizeDefinition();
        prevQuality = uniqueitem.getUniqueItemFixedInfo().getQualityGrade();
        // Stored so the next item preselects the same return-or-rag choice and action.
        prevAction = btnReturnToStock.getSelectedValue();
        previousAction = rbAction.getSelectedValue();

        // Option 1 of btnReturnToStock is return to stock, option 2 is rag.
        if (btnReturnToStock.getSelectedValue() == 1) {
            // With PSPOOS the first selected location is reloaded and checked against the stock
            // room's out-of-service restriction: ID 3 requires location type 11, ID 4 requires
            // type 11 or a picking location. Failing either check warns and stops the submit.
            if (returnToStockSettings.hasPSPOOS()) {
                // Uses the first selected location; the stock room module fill check requires at
                // least one.
                StockRoomLocation srl = stockRoomLocations.get(0);
                try {
                    srl = (StockRoomLocation) ProxyAppServer.getInstance().getStockRoomMgr()
                            .genericLoad(srl.getID(), StockRoomLocation.class);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                    ex.printStackTrace();
                    return;
                }

                if(oosRestriction != null && oosRestriction.getID() == 3L 
                        && srl.getLocationType().getID() != 11L){

                    JOptionPane.showMessageDialog(this,
                            res.getString("msgOnlyBlock"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if(oosRestriction != null && oosRestriction.getID() == 4L 
                        && srl.getLocationType().getID() != 11L  && !srl.getLocationType().isPickingLocation()){
                    
                    JOptionPane.showMessageDialog(this,
                            res.getString("msgOnlyBlockOrPicking"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            // The new size is written only when it differs from the current one, and the item's
            // info-update date is stamped then.
            if (pants && ((SizeDefinition) cmbLength.getSelectedItem()).getID() != uniqueitem.getSizeDefinition().getID()) {
                uniqueitem.setItemInfoUpdateDate((new Date(System.currentTimeMillis())));
                uniqueitem.setSizeDefinition((SizeDefinition) cmbLength.getSelectedItem());
            }
            if (!pants && ((SizeDefinition) cmbSize.getSelectedItem()).getID() != uniqueitem.getSizeDefinition().getID()) {
                uniqueitem.setItemInfoUpdateDate((new Date(System.currentTimeMillis())));
                uniqueitem.setSizeDefinition((SizeDefinition) cmbSize.getSelectedItem());
            }

            // The chosen grade replaces the item's grade; prevQuality still holds the old one.
            uniqueitem.getUniqueItemFixedInfo().setQualityGrade((QualityGrade) cmbStockGrade.getSelectedItem());

            // Under the stock room module the first selected location is given the stock room from
            // the location button and stored on the item.
            if(returnToStockSettings.hasSTOCKROOMMODULE()){
                StockRoomLocation srl = stockRoomLocations.get(0);
                srl.setStockRoom(btnRowLocation.getStockRoom());
                uniqueitem.getUniqueItemFixedInfo().setStockRoomLocation(srl);
            }

            // Action 3 opens the replacement dialog; the return itself then happens in
            // ReplaceThread.processFinished.
            if(rbAction.getSelectedValue() == 3){
                actionReplace(prevReasonCode);
            }else{
                actionReturnToStock(-1);
            }
        } else {
            // Rag follows the same split: replace through the work-order dialog, otherwise rag
            // directly.
            if(rbAction.getSelectedValue() == 3){
                actionReplace(prevReasonCode);
            }else{
                actionRag();
            }
        }
        // Clears the ID field for the next scan.
        txtPrimaryID.setText("");
    }

    public void actionReturnToStock(long replacementWorkOrderID) {
        // Both percentages are read before anything else; the server receives them with the range
        // width and the old size and grade.
        double enteredPercentage = txtResidualValue.getValue();
        double calculatedPercentage = txtCalculatedValue.getValue();

        try {
            boolean refundValue = false;
            //show refund dialog only for customer budget
            if (uniqueitem.getCustomer() != null && plpcU != null) {
                // The customer is reloaded only when the item has a customer and a product list
                // was found, and only then can a refund be decided.
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(uniqueitem.getCustomer().getID());
                btnReturn.setEnabled(false);
                plpcU.setCustomer(cust);
                // Under DFD a refund is granted for items not owned by the customer; otherwise the
                // user is asked.
                if (createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget()) {
                    if(!returnToStockSettings.isDFD()){
                        refundValue = JOptionPane.showConfirmDialog(this, res.getString("msgQuestionRefund"),
                            res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
                    }else{
                        refundValue = !uniqueitem.isCustomerOwned();
                    }
                }
            }
            // replacementWorkOrderID is -1 for a plain return or the new work order's ID after a
            // replacement.
            ProxyAppServer.getInstance().getScanMgr().returnToStockUniqueItem(uniqueitem, prevSize,
                    enteredPercentage, calculatedPercentage, normLifeTime, prevQuality, scanFlags, refundValue,
                    plpcU, rbAction.getSelectedValue(), replacementWorkOrderID, 2);
            // Stickers print only when the plant has PRINTSTOCKRECEPTIONSTICKERS and the stock
            // room asks for automatic printing for this merchandise type and new/used grade; a
            // failed module check counts as absent.
            boolean hasPRINTSTOCKRECEPTIONSTICKERS = false;
                try {
                    hasPRINTSTOCKRECEPTIONSTICKERS = ProxyAppServer.getInstance().hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                            "PRINTSTOCKRECEPTIONSTICKERS");
                } catch (Exception ex) {
                    hasPRINTSTOCKRECEPTIONSTICKERS = false;
                }
                if(hasPRINTSTOCKRECEPTIONSTICKERS){
                    boolean isAutoPrint = ProxyAppServer.getInstance().getStockRoomMgr().isAutoPrintStockReceptionSticker(
                            uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),
                            "ReturnToStock", uniqueitem.getProduct().getTypeOfMerchandise(),
                            uniqueitem.getUniqueItemFixedInfo().getQualityGrade().isNewGarment());
                    if(isAutoPrint){
                        printStockReceptionSticker(true, uniqueitem, "ReturnToStock", null);
                    }
                }
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_return_to"));
        } finally {
            // The form is reset on the event thread in every case, including a failed return.
            actionBtnCancelOnEDT();
        }
    }

    public static void printStockReceptionSticker(boolean printConfigured, UniqueItem uniqueItem, String dialogCode,
                                                  Long stockRoomLocationID) throws Exception {
        // Convenience overload that prints for the item's ID.
        printStockReceptionSticker(printConfigured, uniqueItem.getID(), dialogCode, stockRoomLocationID);
    }

    public static void printStockReceptionSticker(boolean printConfigured, long uniqueItemId, String dialogCode, Long stockRoomLocationID) throws Exception {
        // The report path is fetched once and kept in the static field.
        if (stickerReportPath == null) {
            stickerReportPath = ProxyAppServer.getInstance().getStringSettingValue("REPORT_PATH");
        }
        ReportEngineNew ren = new ReportEngineNew("StockReceptionSticker.rpt");
        ren.setParameter("{?PARAM_UNIQUEITEM_ID}", String.valueOf(uniqueItemId));
        ren.setParameter("{?PARAM_LANGUAGECODE}", ABSSettings.getCurrentLanguage().getCode());
        
        // The item ID goes into a ReportParam stored on the server; the report receives the run ID
        // and reads its parameters from there. An optional location ID travels in the parameter's
        // first number.
        ReportParam rp = new ReportParam(uniqueItemId);
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        
        if (stockRoomLocationID != null) {
            rp.setNumber1Value(stockRoomLocationID);
        }
        // If creating the report parameters fails, the error is shown and nothing is printed.
        long reportRunID = -1;
        // A failure to store the parameters ends the print without output.
        try {
            reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return;
        }
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

        // Configured printing uses the workstation's printer setup for this dialog code and the
        // report's copy count; otherwise the engine's plain print is used.
        if (printConfigured) {
            Workstation ws = ABSSettings.getWorkstationSettings();
            PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, dialogCode, false, ren.getNoOfCopies(), ws);
        } else {
            PrintingEngineManager.getInstance().print(ren, 2);
        }
    }

    public void actionRag() {
        // Rags the form's current item without a replacement work order.
        actionRag(uniqueitem);
    }

    public void actionRag(UniqueItem ui) {
        // -1 stands for no replacement work order.
        actionRag(ui, -1L);
    }

    public void actionRag(UniqueItem ui, long workOrderReplacementID) {
        // Nothing happens without an item.
        if(ui == null){
            return;
        }
        double enteredPercentage = txtResidualValue.getValue();
        double calculatedPercentage = txtCalculatedValue.getValue();
        // The rag reason is saved for the next item before the call.
        prevRagReason = (RagReason) cmbRagReason.getSelectedItem();
        RagReason ragReason = (RagReason) cmbRagReason.getSelectedItem();
        try {
            boolean refundValue = false;
            //show refund dialog only for customer budget
            if (ui.getCustomer() != null && plpcU != null) {
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(ui.getCustomer().getID());
                plpcU.setCustomer(cust);
                if (createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget()) {
                    if(!returnToStockSettings.isDFD()){
                        refundValue = JOptionPane.showConfirmDialog(this, res.getString("msgQuestionRefund"),
                            res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
                    }else{
                        refundValue = !uniqueitem.isCustomerOwned();
                    }
                }
            }
            btnReturn.setEnabled(false);

            // Transaction type 3 for status 20, 4 otherwise, read from the form's current item.
            int transactionType = uniqueitem.getStatus().getCode().equals("20") ? 3 : 4;
            ProxyAppServer.getInstance().getScanMgr().ragUniqueItem(ui, prevSize, enteredPercentage, calculatedPercentage,
                normLifeTime, ragReason, prevQuality, scanFlags, refundValue, plpcU, rbAction.getSelectedValue(),
                    workOrderReplacementID, transactionType);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_rag_uniqueitem"));
        } finally {
            actionBtnCancelOnEDT();
        }
    }

    public boolean validateNU() {
        // Only the replace action is checked; return and rag pass straight through.
        if (btnActionNU.getSelectedValue() != 3) {
            return true;
        }
        try {
            // The customer must be active, already active and not past its inactive date;
            // compareSQLDates returning a positive value marks the first date as the later one.
            if (customer != null) {
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
                if (!cust.isActive() || ABSUtil.compareSQLDates(cust.getDateActive(), currentDate) > 0 
                        || ABSUtil.compareSQLDates(currentDate, cust.getDateInactive()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("lblCustomer_Text") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible")), 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            // The wearer is reloaded so its current active and inactive dates are checked.
            if (wearerEmployment != null && wearerEmployment.getWearer() != null) {
                Wearer wearer = (Wearer) ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(wearerEmployment.getWearer().getID());
                if (ABSUtil.compareSQLDates(wearer.getDateActive(), currentDate) > 0 
                        || ABSUtil.compareSQLDates(currentDate, wearer.getDateInactive()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("lblWearer_Text") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible")), 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }

            // The wearer inventory must be inside its active window as well.
            if(wearerInventory != null && (ABSUtil.compareSQLDates(wearerInventory.getDateActive(), currentDate) > 0 
                    || ABSUtil.compareSQLDates(currentDate, wearerInventory.getDateInActive()) > 0)) {
                JOptionPane.showMessageDialog(this, res.getString("lblWearerInventory_Text") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible")), 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
            }


            // Missing customer or inventory details skip the product-list check and pass.
            if(customer == null || wearerInventory == null || wearerInventory.getProduct() == null 
                    || wearerInventory.getSizeDefinition() == null || wearerInventory.getFinishingMethod() == null){
                return true;    
            }
            // A product list for the exact product, size and finishing method must exist at the
            // current date, otherwise the replacement is refused.
            ProductListPerCustomer plpc = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(customer.getID()
                    , wearerInventory.getProduct().getID(), wearerInventory.getSizeDefinition().getID(), wearerInventory.getFinishingMethod().getID(), ABSUtil.fromDateToLong(currentDate));
            if(plpc != null){
                return true;
            }
            String msgPLPCNotActive = res.getString("msgPLPC") 
                            + " " + res.getString("msgis_not_active") + " " + (btnReturnToStockNU.getSelectedValue() == 1 ? res.getString("msgreturn_to_stock_not_possible") : res.getString("msgragging_not_possible"));
            JOptionPane.showMessageDialog(this, msgPLPCNotActive, 
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;

        } catch (Exception ex) {
                // Server failures are handed to handleWithLogOnly and treated as valid.
                ExceptionHandler.handleWithLogOnly(ex, res.getString("msgFailed_to_check_replacement"));
                return true;
        }
    }


	public void actionReturnToStockOrRagReasonNU(ArrayList emblems) {
		// Stored for ReplaceThread, which repeats the return or rag after a replacement.
		this.emblems = emblems;
		previousSizeDefinitionNU = null;
		previousQualityGradeNU = null;
		// Selected rows are copied now, so later table changes do not alter what is sent.
		nonUniqueItems = new ArrayList<>();
		ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();
		if(dataArray != null) {
			Iterator<NonUniqueItem> it = dataArray.iterator();
			while(it.hasNext()) {
				NonUniqueItem obj = it.next();
				if(obj.isSelected()) {
					nonUniqueItems.add(obj);
				}
			}
		}
		// A failed check cancels the form.
		if (!validateNU()) {
			// validation failed. Cancel transaction.
			actionBtnCancelOnEDT();
			return;
		}
		// Saved for preselection on the next selection.
		prevReasonCodeNU = (ReasonCode) cmbReasonNU.getSelectedItem();
		prevActionNU = btnReturnToStockNU.getSelectedValue();
		if(btnReturnToStockNU.getSelectedValue() == 1) {
			// When no restriction is stored yet, the restriction of the chosen stock room is
			// looked up before the same location checks as on the unique tab.
			if(returnToStockSettings.hasPSPOOS()) {
				StockRoomLocation srl = null;
				if(stockRoomLocations != null)
					srl = stockRoomLocations.get(0);
				try{
					if(srl!= null)srl = (StockRoomLocation ) ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(srl.getID(), StockRoomLocation.class);
				} catch (Exception ex) {
					ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
					return;
				}
				// When no restriction is stored yet, it is looked up for the chosen stock room;
				// a null result skips both location checks below.
				if(oosRestriction == null && btnRowLocationNU.getStockRoom() != null) 
					oosRestriction = ReturnToStockHelper.getStockRoomOOSRestriction(btnRowLocationNU.getStockRoom().getID(), OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
				// Restriction 3 needs location type 11; the checks are skipped when no location
				// was chosen.
				if(oosRestriction != null && oosRestriction.getID() == 3L && srl != null && srl.getLocationType().getID() != 11L) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgOnlyBlock"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
					return;
				}
				if(oosRestriction != null && oosRestriction.getID() == 4L && srl != null 
                    && srl.getLocationType().getID() != 11L 
                    && !srl.getLocationType().isPickingLocation()) {
					JOptionPane.showMessageDialog(this,
						res.getString("msgOnlyBlockOrPicking"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			// Replace defers the stock movement to ReplaceThread; otherwise the call does not wait
			// (waitLock false).
			if(btnActionNU.getSelectedValue() == 3) actionReplace(prevReasonCodeNU);
			else actionReturnToStockNU(false);
		}
		else {
			if(btnActionNU.getSelectedValue() == 3) actionReplace(prevReasonCodeNU);
			else actionRagNU(emblems,false);
		}
		// The table is repopulated after a direct return or rag, because
		// actionWearerInventorySelected only reloads it when the inventory ID changes. After a
		// replace, ReplaceThread does this.
		if(btnActionNU.getSelectedValue() != 3) garmentsTable.populate(wearerInventory);
	}

	public void actionReturnToStockNU(boolean waitLock) {
		// The grade is remembered in prevQualityGrade as the fallback for the next selection.
		QualityGrade quality = (QualityGrade) cmbStockGradeNU.getSelectedItem();
		prevQualityGrade = (QualityGrade) cmbStockGradeNU.getSelectedItem();
		ReasonCode reason = (ReasonCode) cmbReasonNU.getSelectedItem();
		double enteredPercentage = txtResidualValueNU.getValue();
                double calculatedPercentage = txtCalculatedValueNU.getValue();		

		try {
			    btnReturnNU.setEnabled(false);
				Customer cust = customer;
			    cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
			    // The inventory's size is used unless the visible length combo holds a different
			    // size.
			    long sizeID = wearerInventory.getSizeDefinition().getID();
			    if(cmbLengthNU.isVisible() && cmbLengthNU.getSelectedItem() != null && ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID() != sizeID)
			    	sizeID = ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID();
			    // waitLock true calls returnToStockNonUniqueItem, false the NoWait variant;
			    // ReplaceThread passes true. Without the stock room module the stock room ID is 0
			    // and no locations are sent.
			    if(waitLock)
				ProxyAppServer.getInstance().getScanMgr().returnToStockNonUniqueItem(nonUniqueItems, 
															wearerInventory.getProduct().getID(), 
															sizeID, 
															cust.getID(), 
															cust.getDefaultBU().getID(), 
															wearerEmployment.getID(), 
															wearerEmployment.getDistributionPoint().getID(), 
															calculatedPercentage, 
															enteredPercentage, 
															reason,
															quality.getID(), 
															cbRelatedToCustomerNU.isSelected(), 
															normLifeTimeNU, 
															returnToStockSettings.hasSTOCKROOMMODULE() ? btnRowLocationNU.getStockRoom().getID() : 0, 
															returnToStockSettings.hasSTOCKROOMMODULE() ? stockRoomLocations : null, 
															emblems,
															createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(),
															btnActionNU.getSelectedValue());
			    else
					ProxyAppServer.getInstance().getScanMgr().returnToStockNonUniqueItemNoWait(nonUniqueItems, 
														wearerInventory.getProduct().getID(), 
														sizeID, 
														cust.getID(), 
														cust.getDefaultBU().getID(), 
														wearerEmployment.getID(), 
														wearerEmployment.getDistributionPoint().getID(), 
														calculatedPercentage, 
														enteredPercentage, 
														reason,
														quality.getID(), 
														cbRelatedToCustomerNU.isSelected(), 
														normLifeTimeNU, 
														returnToStockSettings.hasSTOCKROOMMODULE() ? btnRowLocationNU.getStockRoom().getID() : 0, 
														returnToStockSettings.hasSTOCKROOMMODULE() ? stockRoomLocations : null, 
														emblems,
														createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(),
														btnActionNU.getSelectedValue());

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_return_to"));
		} finally {
			// Runs even after a failure, refreshing the inventory selection.
			actionWearerInventorySelected();
		}
	}

	public void actionRagNU(ArrayList emblems, boolean waitLock) {
		// The rag reason is saved for preselection on the next selection.
		RagReason ragReason = (RagReason) cmbRagReasonNU.getSelectedItem();
		prevRagReasonNU = (RagReason) cmbRagReasonNU.getSelectedItem();
		ReasonCode reason = (ReasonCode) cmbReasonNU.getSelectedItem();
		double enteredPercentage = txtResidualValueNU.getValue();
                double calculatedPercentage = txtCalculatedValueNU.getValue();		
		try {
		    btnReturnNU.setEnabled(false);
			Customer cust = customer;
			cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
			// Missing rows, product, size or distribution point each stop the rag with a message
			// before the server is called.
			if(nonUniqueItems == null || nonUniqueItems.isEmpty()) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoLineSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(wearerInventory == null || wearerInventory.getProduct() == null) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoProductSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(wearerInventory.getSizeDefinition() == null) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoSizeSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			if(wearerEmployment == null || wearerEmployment.getDistributionPoint() == null) {
				JOptionPane.showMessageDialog(this,
				res.getString("msgNoWearerEmploymentSelected") + " "
						+ res.getString("msgRagNUNotPossible"));
				return;
			}
			// Same waitLock split as the return: ragNonUniqueItem when true, the NoWait variant
			// otherwise.
			if(waitLock)
				ProxyAppServer.getInstance().getScanMgr().ragNonUniqueItem(nonUniqueItems, 
														wearerInventory.getProduct().getID(), 
														wearerInventory.getSizeDefinition().getID(),
														cust.getID(), 
														cust.getDefaultBU().getID(), 
														wearerEmployment.getID(), 
														wearerEmployment.getDistributionPoint().getID(),
														calculatedPercentage, 
														enteredPercentage, 
														reason,
														ragReason, 
														cbRelatedToCustomerNU.isSelected(), 
														normLifeTimeNU, 
														emblems, 
														createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(), 
														btnActionNU.getSelectedValue());
			else
				ProxyAppServer.getInstance().getScanMgr().ragNonUniqueItemNoWait(nonUniqueItems, 
														wearerInventory.getProduct().getID(), 
														wearerInventory.getSizeDefinition().getID(),
														cust.getID(), 
														cust.getDefaultBU().getID(), 
														wearerEmployment.getID(), 
														wearerEmployment.getDistributionPoint().getID(),
														calculatedPercentage, 
														enteredPercentage, 
														reason,
														ragReason, 
														cbRelatedToCustomerNU.isSelected(), 
														normLifeTimeNU, 
														emblems, 
														createWearerGarmBudgetTrans && cust.isWearerGarmentsBudget(), 
														btnActionNU.getSelectedValue());
                          
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_rag"));
		} finally {
			// Refreshes the inventory selection even when the rag failed.
			actionWearerInventorySelected();
		}
		
	}

	public void actionCheckRelatedToCustomer() {
		// Only a ticked and enabled box looks up the related customer; otherwise the relation is
		// removed.
		if (cbRelatedToCustomer.isSelected() && cbRelatedToCustomer.isEnabled()) {
			try {
				Customer cust = ProxyAppServer
						.getInstance()
						.getCustomerMgr()
						.getCustomerRelatedInfo(
							uniqueitem.getCustomer().getID());
				// The confirm dialog's option type YES_OPTION has the value 0, the same as
				// YES_NO_OPTION, so it offers Yes and No.
				if (cust == null) {
					// no default customer for this customer
					// ask if allow to continue
					int op = JOptionPane.showConfirmDialog(this,
							res.getString("msgItem_cannot_be_sent"),
							res.getString("msgError"),
							JOptionPane.YES_OPTION);
					// Yes unticks the box and keeps the form; No cancels the parent form.
					if (op == JOptionPane.YES_OPTION) 
						cbRelatedToCustomer.setSelected(false);
					else {
						getParentDataEntryForm().actionCancel();
						return;
					}
				}
				// After Yes the customer is null, which clears the relation.
				uniqueitem.setRelatedCustomer(cust);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		} else
			uniqueitem.setRelatedCustomer(null);
	}

	public void actionCheckRelatedToCustomerNU() {
		// Only checks that a related customer exists; unlike the unique version nothing is stored.
		if (cbRelatedToCustomerNU.isSelected() && cbRelatedToCustomerNU.isEnabled()) {
			try {
				Customer cust = ProxyAppServer
						.getInstance()
						.getCustomerMgr()
						.getCustomerRelatedInfo(customer.getID());
				// With a related customer there is nothing more to do.
				if (cust != null) 
					return;
				// no default customer for this customer
				// ask if allow to continue
				int op = JOptionPane.showConfirmDialog(this,
						res.getString("msgItem_cannot_be_sent"),
						res.getString("msgError"),
						JOptionPane.YES_OPTION);
				if (op == JOptionPane.YES_OPTION) 
					cbRelatedToCustomerNU.setSelected(false);
				else {
					getParentDataEntryForm().actionCancel();
					return;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}


    /**
     * Two-option model: value 1 returns to stock, value 2 records a rag. Both tabs build their
     * return/rag groups from it.
     */
    public static class ActionReturnToStockModel extends ABSRBBtnGroupModel {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

        public ActionReturnToStockModel() {
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("lblReturn_To_Stock");

            optionValues[1] = 2;
            optionText[1] = res.getString("lblRecord_as_Rag");
        }
    }

	protected void initializeUnique() {
		// The resource bundle is loaded first because every label below reads its text from it.
		res = ABSResourceBundle.getBundle("ReturnToStock_Res");

		lblEasyCareResidualValueU = new JLabel();
		lblEasyCareResidualValueU.setText("");

		lblPrimaryID= new JIDCodeLabel();
		lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
		
		// Reading starts right away with the unique ID configurations, so scanning works as soon
		// as the panel exists.
		txtPrimaryID = new JIDCodeFieldNew();
		txtPrimaryID.setStartReadingAfterTaskCompleted(false);
		allConfigurations = getUniqueIdConfigurations();
		txtPrimaryID.setUniqueIdConfigurations(allConfigurations);
		lblPrimaryID.setLabelFor(txtPrimaryID);
		txtPrimaryID.setEditable(true);
		txtPrimaryID.startReading();
		
		titleItemDetails = new JABSFaddingLabel();
		titleItemDetails.setText(res.getString("titleItemDetails_Text"));
		
		titleModifications = new JABSFaddingLabel();
		titleModifications.setText(res.getString("titleModifications_Text"));
		
		lblProductSize = new JLabel();
		lblProductSize.setText(res.getString("lblProductSize_Text"));
		
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblProductSize.setLabelFor(txtProduct);
		
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	
		lblSupplier = new JLabel();
		lblSupplier.setText(res.getString("lblSupplier_Text"));
		
		txtSupplier = new JABSRedisplayField();
		txtSupplier.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblSupplier.setLabelFor(txtSupplier);
		
		lblCustomerU = new JLabel(res.getString("lblCustomer"));
		
		txtCustomerU = new JABSRedisplayCustomer(getParentFrame(), "ReturnToStock");
		txtCustomerU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCustomerU.setLabelFor(txtCustomerU);
		
		lblWearerU = new JLabel(res.getString("lblWearer"));
		txtWearerU = new JABSRedisplayField();
		txtWearerU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblWearerU.setLabelFor(txtWearerU);
		
		lblLastScanDate = new JLabel();
		lblLastScanDate.setText(res.getString("lblLastScanDate_Text"));
		txtLastScanDate = new JABSDateField();
		lblLastScanDate.setLabelFor(txtLastScanDate);
		
		txtCustomerOwned = new JTextField();
		txtCustomerOwned.setEditable(false);
		txtCustomerOwned.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		txtCustomerOwned.setForeground(Color.white);
		
		lblRoute = new JLabel();
		lblRoute.setText(res.getString("lblRoute_Text"));
		txtRoute = new JABSRedisplayField();
		txtRoute.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblRoute.setLabelFor(lblRoute);
		
		lblAgeInWeeks = new JLabel();
		lblAgeInWeeks.setText(res.getString("lblAgeInWeeks_Text"));
		txtAgeInWeeks = new JABSRedisplayField();
		txtAgeInWeeks.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblAgeInWeeks.setLabelFor(txtAgeInWeeks);
		
		lblNoWashes = new JLabel();
		lblNoWashes.setText(res.getString("lblNoWashes_Text"));
		txtNoWashes = new JABSRedisplayField();
		txtNoWashes.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblNoWashes.setLabelFor(txtNoWashes);
		
		// Clearing a modification field also disables it.
		txtModification1 = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtModification1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		txtModification2 = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtModification2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		txtModification3 = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtModification3.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		lblThereticalGrade1 = new JLabel();
		lblThereticalGrade1.setText(res.getString("lblThereticalGrade1_Text"));
		txtQualityGrade1 = new JABSRedisplayField();
		txtQualityGrade1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblThereticalGrade1.setLabelFor(txtQualityGrade1);
		
		lblThereticalGrade2 = new JLabel();
		lblThereticalGrade2.setText(res.getString("lblThereticalGrade1_Text"));
		
		txtQualityGrade2 = new JABSRedisplayField();
		txtQualityGrade2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblThereticalGrade2.setLabelFor(txtQualityGrade2);
		
		titleReason = new JABSFaddingLabel();
		titleReason.setText(res.getString("titleReason_Text"));
		
		titleValue = new JABSFaddingLabel();
		titleValue.setText(res.getString("titleValue_Text"));

		lblReason = new JLabel();
		lblReason.setText(res.getString("lblReason_Text"));
		
		// Reason combo for the unique tab, required before Return is enabled.
		cmbReason = ReasonCodeComboBox.createComboBox(true, "ReturnToStock");
		cmbReason.setNotNull(true);
		cmbReason.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		// If Focus is on ReasonCodeComboBox set focusOnCmbReasonOrRag to true
		cmbReason.getEditor().getEditorComponent()
				.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent focusEvent) {
						super.focusGained(focusEvent);
						focusOnCmbReasonOrRag = true;
					}

					@Override
					public void focusLost(FocusEvent focusEvent) {
						super.focusLost(focusEvent);
						focusOnCmbReasonOrRag = false;

						// Losing focus copies the chosen reason into the parent form's unique
						// item, from where the next item can take it, and re-runs the fill check.
						DataEntryFormIC parentDataEntryForm = getParentDataEntryForm();
						if ((parentDataEntryForm != null)
								&& (parentDataEntryForm instanceof ReturnToStockForm)) {
							ReturnToStockForm returnToStockForm = (ReturnToStockForm) parentDataEntryForm;
							if (returnToStockForm.getJUniqueItem() != null) {
								returnToStockForm.getJUniqueItem()
										.setReasonCode(
												(ReasonCode) cmbReason
														.getSelectedItem());
							}
						}
						
						checkAllFilled();
					}
				});

		// Touch-screen workstations show the reason button instead of the label; both share one
		// grid cell in jbInit.
		btnReason = new JABSButton(res.getString("lblReason_Text"));
		btnReason.setEnabled(false);
		btnReason.setPreferredSize(new Dimension(120, 40));
		btnReason.addActionListener(e -> openReasonPane(0));

		if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
			lblReason.setVisible(false);
			btnReason.setVisible(true);
		}
		else {
			lblReason.setVisible(true);
			btnReason.setVisible(false);
		}

		// Garment reasons only, excluding invoice adjustments and some inventory triggers
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("garmentReason", 1, "Y", 9);
		sc.addCondition("invoiceAdjustment", 2,
				Integer.valueOf(1), 9);

		sc.addCondition("inventoryTrigger", 2,
				Integer.valueOf(4), 9);
		sc.addCondition("inventoryTrigger", 2,
				Integer.valueOf(7), 9);
		sc.addCondition("inventoryTrigger", 2,
				Integer.valueOf(8), 9);
		cmbReason.refresh(sc);
		
		// Changing the reason clears the residual cache and recomputes value and price.
		cmbReason.addActionListener(e -> actionAfterCmbReasonChanged());

		lblResidualValue = new JLabel();
		lblResidualValue.setText(res.getString("lblResidualValue_Text"));
		
		// Residual value in percent with three decimals, non-negative and at most 100.
		txtResidualValue = new JABSRealTextField(7);
		txtResidualValue.setPreferredSize(new Dimension(40, 19));
		
		txtResidualValue.setFractionDigits(3);
		txtResidualValue.setMaxValue(100.0);
		txtResidualValue.setPositive(true);
		lblResidualValue.setLabelFor(txtResidualValue);
		
		lblCalculatedValue = new JLabel();
		lblCalculatedValue.setText(res.getString("lblCalculatedValue_Text"));
		
		txtCalculatedValue = new JABSRealTextField(7);
		txtCalculatedValue.setFractionDigits(3);
		txtCalculatedValue.setPreferredSize(new Dimension(40, 19));
		lblCalculatedValue.setLabelFor(txtCalculatedValue);
		
		lblAction = new JLabel();
		lblAction.setText(res.getString("lblAction_Text"));
	
		// The action group gets the same listener type as the return/rag group; that listener
		// reacts only to events from btnReturnToStock.
		rbAction = new ReturnToStockHelper.ActionModel().createABSRBBtnGroup();
		rbAction.addPropertyChangeListener(new ActionChangeListener());
		
		titleReturn = new JABSFaddingLabel();
		titleReturn.setText(res.getString("titleReturn_Text"));
		
		titleRag = new JABSFaddingLabel();
		titleRag.setText(res.getString("titleRag_Text"));
		
		// Switching between return and rag runs ActionChangeListener, which reconfigures the
		// fields of each mode.
		btnReturnToStock = new ActionReturnToStockModel().createABSRBBtnGroup();
		btnReturnToStock.addPropertyChangeListener(new ActionChangeListener());
		
		cbRelatedToCustomer = new JABSCheckBox();
		cbRelatedToCustomer.setText(res.getString("cbRelatedToCustomer_Text"));
		// After the relation changes, the default location and available stock are recomputed,
		// because both depend on the related customer.
		cbRelatedToCustomer.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionCheckRelatedToCustomer();
					reselectDefaultLocation(true);
					calculateAvailableStock();
				}
			}
		);

		lblGrade = new JLabel();
		lblGrade.setText(res.getString("lblReturnGrade"));

		lblCurrentGrade = new JLabel();
		lblCurrentGrade.setText(res.getString("lblCurrentGrade"));
	
		
		// Return grade; propertyChange calls actionStockGradeSelected for events from this combo.
		cmbStockGrade = QualityGradeComboBox.createComboBox();
		cmbStockGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockGrade.setNotNull(true);
		lblGrade.setLabelFor(cmbStockGrade);
		
		// The current grade field, like the modification fields, disables itself when cleared.
		txtCurrentGrade = new JABSRedisplayField(){
			public void clearField() {
				super.clearField();
				super.setEnabled(false);
			}
		};
		txtCurrentGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblCurrentGrade.setLabelFor(txtCurrentGrade);
		
		lblWaist = new JLabel();
		lblWaist.setText(res.getString("lblWaist_Text"));
		
		// Picking a waist limits the length combo to sizes of that width, using the size combo's
		// list as source.
		cmbWaist = new JABSComboBox(new WaistLengthComboModel(true)); 
		
		cmbWaist.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		cmbWaist.setNotNull(true);
		cmbWaist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbWaist.getSelectedItem() != null){
					((WaistLengthComboModel) cmbLength.getModel()).refresh(((SizeDefinition) cmbWaist.getSelectedItem()).getWidth(),
										((ABSPOTableModel) cmbSize.getModel()).getDataArray());
				} else{
					((WaistLengthComboModel) cmbLength.getModel()).setDataArray(null);
				}
			}
		});
		lblWaist.setLabelFor(cmbWaist);
		
		lblLength = new JLabel();
		lblLength.setText(res.getString("lblLength_Text"));
		
		cmbLength = new JABSComboBox(new WaistLengthComboModel(false)); 
		
		cmbLength.setNotNull(true);
		// A new length may change the default location.
		cmbLength.addActionListener(e->reselectDefaultLocation(true));
		cmbLength.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblLength.setLabelFor(cmbLength);

		lblSize = new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		
		
		cmbSize = SizeDefinitionComboBox.createComboBox();
 		cmbSize.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
 
		cmbSize.setNotNull(true);
 		// Size changes also reach propertyChange, which updates location fields and the fill
 		// check.
 		cmbSize.addPropertyChangeListener(this);
		// A new size may change the default location and the out-of-service state.
		cmbSize.addActionListener(e->{
			reselectDefaultLocation(true);
			checkOOS();
		});
		lblSize.setLabelFor(cmbSize);
		
		lblRagReason = new JLabel();
		lblRagReason.setText(res.getString("lblRagReason_Text"));
		
		// Selecting a rag reason moves focus to the reason combo.
		cmbRagReason = RagReasonComboBox.createComboBox(true, "ReturnToStock");
		cmbRagReason.setPreferredSize(new Dimension(150,19));
		cmbRagReason.setNotNull(true);
		
		cmbRagReason.addActionListener(e -> {
			cmbReason.requestFocusInWindow(); 
		});

		// If Focus is on RagReasonComboBox set focusOnCmbReasonOrRag to true
		cmbRagReason.getEditor().getEditorComponent()
				.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent focusEvent) {
						super.focusGained(focusEvent);
						focusOnCmbReasonOrRag = true;
					}

					@Override
					public void focusLost(FocusEvent focusEvent) {
						super.focusLost(focusEvent);
						focusOnCmbReasonOrRag = false;

						DataEntryFormIC parentDataEntryForm = getParentDataEntryForm();
						if ((parentDataEntryForm != null)
								&& (parentDataEntryForm instanceof ReturnToStockForm)) {
							ReturnToStockForm returnToStockForm = (ReturnToStockForm) parentDataEntryForm;
							if (returnToStockForm.getJUniqueItem() != null) {
								returnToStockForm.getJUniqueItem()
										.setRagReason(
												(RagReason) cmbRagReason
														.getSelectedItem());
							}
						}

						checkAllFilled();

						// When focus leaves towards a search side field, it is sent back to the
						// reason combo.
						if (focusEvent.getOppositeComponent() instanceof JABSSearchSideField) {
							cmbReason.requestFocus();
						}
					}
				});
		
		lblRagReason.setLabelFor(cmbRagReason);

		// Touch-screen rag reason button; it opens the picker for the rag reason combo.
		btnRagReason = new JABSButton(res.getString("lblRagReason_Text"));
		btnRagReason.setEnabled(false);
		btnRagReason.setPreferredSize(new Dimension(120, 40));
		btnRagReason.addActionListener(e->{
			openReasonPane(1);
		});

		if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
			lblRagReason.setVisible(false);
			btnRagReason.setVisible(true);
		}
		else {
			lblRagReason.setVisible(true);
			btnRagReason.setVisible(false);
		}

		// Toggling linear depreciation recomputes the residual value.
		cbLinearDepreciation = new JABSCheckBox();
		cbLinearDepreciation.setText(res.getString("cbLinearDepreciation"));
		cbLinearDepreciation.addActionListener(e->{
			actionLinearDepreciation();
		});

		lblReplacePrice = new JLabel();
		lblReplacePrice.setText(res.getString("lblReplacePrice"));

		txtReplacePrice = new JABSRealTextField();
		txtReplacePrice.setNoOfChars(10);

		txtCurrency = new JABSRedisplayField();
		txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

		lblStockGrade = new JLabel();
		Font font = lblStockGrade.getFont();
		lblStockGrade.setFont(font.deriveFont(Font.BOLD));
		lblStockGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		// The Return button cannot be enabled while the item is out of service under restriction
		// 2, whatever the caller requests.
		btnReturn = new JABSOKButton() {
			@Override
			public void setEnabled(boolean b) {
				super.setEnabled(b && !(isOutOfService && oosRestriction != null && oosRestriction.getID() == 2));
			}
		};
		btnReturn.setText(res.getString("btnReturn_Text"));
		btnReturn.setFont(ABSScanSettings.IDCODE_FONT);
		btnReturn.addActionListener(e->actionReturnButton());
		
		// Cancel resets the form and then restarts scanner reading.
		btnCancel = new JABSCancelButton();
		btnCancel.setFont(ABSScanSettings.IDCODE_FONT);
		btnCancel.addActionListener(e->{actionBtnCancelOnEDT();resetIDCodeFieldStatus();});
		// Escape, bound on key release for the whole window, cancels the form like the Cancel
		// button, but does not reset the ID field.
		AbstractAction closeAction = new AbstractAction("close") {
			public void actionPerformed(ActionEvent e) {
				actionBtnCancelOnEDT();
			};
		};
		btnCancel.setTABTraverseable(false);
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
		btnCancel.getActionMap().put(closeAction.getValue(Action.NAME),
				closeAction);
		
		btnClearModifications = new JABSButton();
		// The button text says edit when EDITMODIFICATIONS is 1, clear otherwise.
		btnClearModifications.setText((returnToStockSettings.getSsEDITMODIFICATIONS() == 1)?res.getString("titleClear_Edit_Modifications"):res.getString("btnClearModifications_Text"));
		btnClearModifications.addActionListener(e->actionClearModifications());
		btnClearModifications.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		btnWorkOrder = new JABSButton();
		btnWorkOrder.setText(res.getString("titleWorkOrder"));
		btnWorkOrder.addActionListener(e -> actionWorkOrder());
		// The label includes the area only when the area setting is on.
		if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 0){
			lblRowLocation = new JLabel(res.getString("lblRow_Location"));
		} else{
			lblRowLocation = new JLabel(res.getString("lblArea_Row_Location"));
		}
		txtRow = new JABSRedisplayField();
		txtRow.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtLocation = new JABSRedisplayField();
		txtLocation.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1){
			txtArea = new JABSRedisplayField();
			txtArea.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		}
		// Location picker using the helper's stock room filter.
		btnRowLocation = new RowLocationButton(this, MainFrame.getInstance()){
			@Override
			public SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
				return ReturnToStockHelper.getSelectionCriteriaForStockRoomCombo();
			}
		};
		// The property name lets propertyChange tell the unique picker's events from those of the
		// non-unique picker.
		btnRowLocation.setFirePropertyName("rowLocation");
		btnRowLocation.setTableSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		btnRowLocation.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		
		lblActualStock = new JLabel();
		lblActualStock.setText(res.getString("lblActualStock"));
		txtActualStock = new JABSRedisplayField();
		txtActualStock.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		
		lblQtyOrdered = new JLabel();
		lblQtyOrdered.setText(res.getString("lblQtyOrdered"));
		txtQtyOrdered = new JABSRedisplayField();
		txtQtyOrdered.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
	}


	private void actionReturnButton() {
		// Items with emblems go through the detach dialog first; otherwise the return or rag
		// starts directly.
		if (ReturnToStockHelper.hasUniqueItemEmblems(uniqueitem))
			actionDetachEmblems();
		else
			actionReturnToStockOrRagReason();

		// A check-point scan form is informed about the item after each press.
		if (scanParentPanel != null && scanParentPanel instanceof CheckPointScanForm)
			((CheckPointScanForm)scanParentPanel).itemRagged(uniqueitem);

		// Scanning restarts for the next item.
		resetIDCodeFieldStatus();
	}

	private void actionAfterCmbReasonChanged() {

		// Focus goes to Return so the user can confirm right after picking a reason.
		btnReturn.requestFocusInWindow();

		if (cmbReason.getSelectedItem() != null) {
			// The residual scheme may depend on the reason, so the cache is cleared before
			// recalculation.
			prevResidualValueDTO = null;
			calculateAndDisplayResValue();
		}

	}

	protected void calculateAndDisplayResValue() {
		// Recomputes the residual, copies it to the calculated field and refreshes the replacement
		// price.
		double resVal = determineResidualValue(uniqueitem);

		txtResidualValue.setValue(resVal);
		txtCalculatedValue.setValue(txtResidualValue.getValue());
		
		displayReplacementPrice();
	}	

	public void customerSelected() {
		// The wearer employment is cleared when the customer is changed.
		wearerEmployment = null;

		// A chosen customer filters the wearer search, enables it and clears the table and its
		// criteria.
		if (srfCustomer.getSelectedCustomer() != null) {
			customer = srfCustomer.getSelectedCustomer();
			srfWearer.setPersistentObject(null);
			srfWearer.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
			srfWearer.setEnabled(true);

			garmentsTable.getTableModel().removeAllRows();
			srfWearer.requestFocus();

			// Reset the last selection criteria of the table.
			garmentsTable.setCurrentSelectionCriteria(null);

			// Load the customer's rag reasons
			if (customer.isHasRagReasons()) {
				// Customers with their own rag reasons get their rag and reason lists loaded.
				this.cmbRagReasonNU.refresh(true, "ReturnToStock",customer.getID());
				this.cmbReasonNU.refreshForRagBatch(null, true,customer.getID());
			}

		} else {
			// Without a customer the wearer search is disabled and the table cleared.
			customer = null;
			srfWearer.setEnabled(false);
			garmentsTable.getTableModel().removeAllRows();
		}
	}

	protected void wearerSelected() {

		// A missing wearer or customer clears the table and disables the product combo.
		if (srfWearer.getPersistentObject() == null || customer == null) {
			garmentsTable.getTableModel().removeAllRows();
			cmbProduct.setEnabled(false);
			lblEasyCareResidualValueNU.setText("");
			return;
		}

		cmbProduct.setEnabled(true);

		// Choosing the same employment again skips the reload.
		if (wearerEmployment != null && wearerEmployment.getID() == srfWearer.getPersistentObject().getID())
			return;

		// Reset the last selection criteria of the table.
		garmentsTable.setCurrentSelectionCriteria(null);

		// The employment is reloaded from the server to get its inventories, then the product
		// combo is filled for it.
		wearerEmployment = (WearerEmployment)srfWearer.getPersistentObject();

		getRootPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			
			wearerEmployment = (WearerEmployment)ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(wearerEmployment.getID());

			cmbProduct.refreshForWorkOrderNonPool(customer.getID(), wearerEmployment);
			cmbProduct.setEnabled(true);
			Wearer wearer = ((WearerEmployment)srfWearer.getPersistentObject()).getWearer();
			
			//We have to reload the wearer info to get the inactive date.
			wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().getWearerInfo(wearer.getID());
			
			// The wearer is reloaded for its inactive date, shown read-only.
			txtDateInactive.setDate(wearer.getDateInactive());
			txtDateInactive.setEnabled(false);

			//Render the inactive date in red once it has passed.
			if (ABSUtil.compareSQLDates(new Date(System.currentTimeMillis()), 
					                    wearer.getDateInactive()) > 0)				
				txtDateInactive.setBackground(ABSStyleProperties.NEW_RED_COLOR);				

			// Without a product the table is cleared.
			if (cmbProduct.getSelectedItem() == null)
				garmentsTable.getTableModel().removeAllRows();
		}
		catch(Exception e)	{
			ExceptionHandler.handle(e);
		}

		// The cursor is reset even when the reload failed.
		getRootPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	private void actionWearerInventorySelected() {

		Product product = (Product)cmbProduct.getSelectedItem();
		SizeDefinition size = (SizeDefinition)cmbSizeDefinition.getSelectedItem();

		// Nothing happens until a size is chosen.
		if (size == null){//size is needed
			return;
		}

		// Cleared first, so a failed search leaves no inventory from an earlier selection.
		wearerInventory = null;		

		if (wearerEmployment.getWearerInventories() != null) {
			for (Iterator i = wearerEmployment.getWearerInventories().iterator(); i.hasNext(); ) {
				WearerInventory wi = (WearerInventory)i.next();

				if (product != null) {
					// The first inventory line matching both product and size is used; without a
					// product nothing matches.
					if (wi.getProduct().getID() == product.getID() && wi.getSizeDefinition().getID() == size.getID()) {
						wearerInventory = wi;
						break;
					}
				}
			}
		}

		//Support Easy Care residual value.
		if (returnToStockSettings.hasEASYCARE())	 {
			// With EASYCARE the label shows whether the residual value comes from the product
			// list; any failure is passed to ExceptionHandler.
			try {
				boolean isEasyCareFromPLPC = ProxyAppServer.getInstance().
						                     getProductMgr().
						                     isEasyCareFromPLPC(product.getID(), 
						                    		            size.getID(),
						                    		            wearerInventory.getFinishingMethod().getID(),
						                    		            srfCustomer.getSelectedCustomer().getID());
				
				lblEasyCareResidualValueNU.setText(isEasyCareFromPLPC ? res.getString("lblEasyCareYes"):res.getString("lblEasyCareNo"));
				
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		// The rest runs only for a newly selected inventory, not when the same one is chosen
		// again.
		if (wearerInventory != null && (wearerInventory.getID() != prevWI)) {
			//Check whether the selected WearerInventory uses merchandise buyout (MBYO)
			if (hasMerchandiseBuyoutCharge) {
				// A buyout inventory forces rag, locks the choice and tells the user.
				wearerInventoryUsesMBYO = false;
				try {
					wearerInventoryUsesMBYO = ProxyAppServer.getInstance().getGarmentMgr().wearerInventoryUsesMBYO(this.srfCustomer.getSelectedCustomer().getID(),wearerInventory);
				} catch (ServerArchipelException sae) {
					ExceptionHandler.handle(sae);
				}

				if (wearerInventoryUsesMBYO){//Force the charge action
					btnReturnToStockNU.setSelectedValue(2);

					//We disable the chance to change the behaviour.
					btnReturnToStockNU.setEnabled(false);

					//We display a message
					JOptionPane.showMessageDialog(this,res.getString("msgMBYOCannotBeReturnedToStock"));				
				}
			}

			WearerInventoryModification modif;

			// The table is cleared before modifications are shown and it is refilled.
			garmentsTable.getTableModel().removeAllRows();

			// Up to three modifications are shown; fields beyond the list size keep their previous
			// text.
			if (!ABSUtil.isEmpty(wearerInventory.getAllModifications())) {
				modif = (WearerInventoryModification)wearerInventory.getAllModifications().get(0);

				if(modif.getDescription(ABSSettings.getCurrentLanguage()) != null){
					txtModificationNU1.setText(modif.getCode(),modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
				}
				else {
					txtModificationNU1.setText(modif.getCode());
				}

				if (wearerInventory.getAllModifications().size() > 1) {
					modif = (WearerInventoryModification)wearerInventory.getAllModifications().get(1);
					if(modif.getDescription(ABSSettings.getCurrentLanguage())!=null){
						txtModificationNU2.setText(modif.getCode(),modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
					}
					else {
						txtModificationNU2.setText(modif.getCode());
					}
				}

				if (wearerInventory.getAllModifications().size() > 2) {
					modif = (WearerInventoryModification)wearerInventory.getAllModifications().get(2);
					if(modif.getDescription(ABSSettings.getCurrentLanguage())!=null){
						txtModificationNU3.setText(modif.getCode(),modif.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
					}
					else {
						txtModificationNU3.setText(modif.getCode());
					}
				}
			}
			else {
				txtModificationNU1.setText("");
				txtModificationNU2.setText("");
				txtModificationNU3.setText("");
			}

			// Fills the table and remembers the inventory so an unchanged selection does not
			// reload it.
			garmentsTable.populate(wearerInventory);
			// Save the last display wearer inventory ID.
			prevWI = wearerInventory.getID();
			// Sets the table's access level to 0 after filling.
			garmentsTable.setAccessLevel(0);

		}

	}
	private ArrayList getIssueDateNU() {
		// Returns a two-element list: the Boolean whether any row is selected, and the issue date
		// of the first selected row, or null.
		boolean somethingSelected = false;
		Date issueDate = null;
		ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();

		if (dataArray != null) {
			for (NonUniqueItem obj : dataArray) {
				// only the first selected item is used for the residual
				// value calculation, this imitates the logic for unique items
				if (obj.isSelected()) {
					somethingSelected = true;
					issueDate = obj.getIssueDate();
					break;
				}
			}
		}

		// Index 0 holds the Boolean and index 1 the date; callers cast by position.
		ArrayList retValues = new ArrayList(2);
		retValues.add(Boolean.valueOf(somethingSelected));
		retValues.add(issueDate);

		return retValues;
	}

	private void calculateNrItemsSelected() {
		// Counts ticked rows and shows the count when the table has a count field.
		int nrItemsSelected = 0;
		ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();

		if (dataArray != null) {
			for (NonUniqueItem obj : dataArray) {
				if (obj.isSelected())
					nrItemsSelected++;
			}
		}

		if (garmentsTable.getTxtNrItemsSelected() != null)
			garmentsTable.getTxtNrItemsSelected().setText(nrItemsSelected + "");

	}
	private void actionSelectNonUnique() {
		// Runs on every table change, so it recomputes everything from the current selection.
		calculateNrItemsSelected();

		ArrayList al = getIssueDateNU();
		boolean somethingSelected = ((Boolean)al.get(0)).booleanValue();
		Date issueDate = (Date)al.get(1);

		ReasonCode rc = getDefaultReasonCodeForNonUnique();

		boolean prevDefault = false;
		// True when the previous selection had a flag default and the current one has none; the
		// reason combo is then cleared.
		prevDefault = (defaultReasonCodeNU != null && rc == null);

		// With a selection, the size combos are refreshed for the inventory product.
		if (somethingSelected) {

			// The size combo is refreshed for the inventory's product before the size redraw.
			cmbSizeNU.refresh(wearerInventory.getProduct().getID(),false);

			//Only when the size has changed.
			if(previousSizeDefinitionNU== null || previousSizeDefinitionNU.getID() != ((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID()){
				//We call the following function, to display the last used values
				actionSizeNUSelected((SizeDefinition)cmbSizeDefinition.getSelectedItem());
			}

			// Residual value for article
			txtResidualValueNU.setEnabled(true);
			// The residual value comes from the first selected row's issue date.
			txtResidualValueNU.setValue(determineResidualValueNU(issueDate));
			txtCalculatedValueNU.setEnabled(false);
			txtCalculatedValueNU.setValue(txtResidualValueNU.getValue());

			// A buyout inventory keeps rag forced; otherwise the previous action is preselected.
			if (hasMerchandiseBuyoutCharge && this.wearerInventoryUsesMBYO){
				//Force and disable
				btnReturnToStockNU.setSelectedValue(2);
				btnReturnToStockNU.setEnabled(false);
			}
			else {
				btnReturnToStockNU.setEnabled(true);
				//We keep the last entered value (for marking)
				btnReturnToStockNU.setSelectedValue(prevActionNU);
			}

			Product product = (Product)cmbProduct.getSelectedItem();

			// Without the grade category defect only new and used grades are offered.
			if(product != null && !product.isUseGradeCategoryDefect()){
				cmbStockGradeNU.refreshOnlyForNewAndUsed();
			}
			else {
				cmbStockGradeNU.refresh();
			}

			// On touch screens the reason button is enabled and the combo disabled.
			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				btnReasonNU.setEnabled(true);
				this.cmbReasonNU.setEnabled(false);
			}
			else {
				cmbReasonNU.setEnabled(true);
			}

			//Easy Care: 3rd party return codes (PLPC).
			if (returnToStockSettings.hasEASYCARE())	{
				// With EASYCARE the reasons are limited by product, size, finishing method and
				// customer.
				cmbReasonNU.refreshForEasyCare(product.getID(),((SizeDefinition)cmbSizeDefinition.getSelectedItem()).getID(),wearerInventory.getFinishingMethod().getID(),srfCustomer.getSelectedCustomer().getID());
			}
			
			// Stores the default ReasonCode
			defaultReasonCodeNU = rc;

			// A flag default wins; otherwise the last used reason is shown, and cleared when a
			// flag default just disappeared.
			if (rc != null) {
				cmbReasonNU.setSelectedItem(rc);
			} else {
				// If we have a previous reasoncode set, we display it here (for marking the rest)
				cmbReasonNU.setSelectedItem(prevReasonCodeNU);

				if (prevDefault)
					cmbReasonNU.clearField();
			}

			// With a reason chosen, the residual is recomputed, since the scheme can depend on the
			// reason.
			if (cmbReasonNU.getSelectedItem() != null) {
				double resVal = determineResidualValueNU(issueDate);
				txtResidualValueNU.setValue(resVal);
				txtCalculatedValueNU.setValue(txtResidualValueNU.getValue());
			}

			// SHOWDEFAULTRETURNGRADE 0 proposes the age-based grade, overridden by the product's
			// default grade; without either, the last used grade is shown.
			if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 0) {
				cmbStockGradeNU.setSelectedItem(determineTheoreticalGradeForAgeInWeeksNU(ageInWeeksNU));

				if (product != null && product.getDefaultQualityGrade() != null) {
					cmbStockGradeNU.setSelectedItem(product.getDefaultQualityGrade());
				} else if (cmbStockGradeNU.getSelectedItem() == null) {
					//If we have a previous value set, we display it here (for marking the rest)
					cmbStockGradeNU.setSelectedItem(prevQualityGrade);
				}
			}
			else if (returnToStockSettings.getSsSHOWDEFAULTRETURNGRADE() == 1) {
				// Setting 1 leaves the grade empty for the user to choose.
				cmbStockGradeNU.setSelectedItem(null);
			}
			// Runs the grade handler so label, location, stock and out-of-service state follow the
			// grade.
			actionStockGradeNUSelected();

			// Return stays disabled until the fill check in propertyChange passes.
			btnReturnNU.setEnabled(false);

			displayReplacementPriceNU();
			reselectDefaultLocation(false);
			this.revalidate();

			enableActionNU();
		}
		else {
			// Without a selection everything is disabled and the action group emptied.
			cmbReasonNU.setEnabled(false);

			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				btnReasonNU.setEnabled(false);
			}

			if (prevDefault)
				cmbReasonNU.clearField();

			txtResidualValueNU.setEnabled(false);
			txtCalculatedValueNU.setEnabled(false);
			btnReturnToStockNU.setEnabled(false);
			cbRelatedToCustomerNU.setEnabled(false);
			cmbStockGradeNU.setEnabled(false);
			cmbSizeNU.setEnabled(false);
			cmbWaistNU.setEnabled(false);
			cmbLengthNU.setEnabled(false);
			cmbRagReasonNU.setEnabled(false);

			if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
				btnRagReasonNU.setEnabled(false);
			}

			btnReturnNU.setEnabled(false);
			displayReplacementPriceNU();

			// Enables and disables
			btnActionNU.setSelectedValueNone();
			// The action group is emptied and disabled until rows are selected again.
			btnActionNU.setEnabled(false);

			if (returnToStockSettings.isLST())
				this.txtQtyOrderedNU.setText("");
		}

	}
	public void actionStockGradeSelected() {		
		
		// The label is cleared first so an empty grade leaves no stale hint.
		lblStockGrade.setText("");
		if (cmbStockGrade.getSelectedItem() == null)
			return;

		QualityGrade qg = (QualityGrade)cmbStockGrade.getSelectedItem();

		// The hint names the defect, new or used case.
		if (qg.isDefectItem())
			lblStockGrade.setText(res.getString("lblStockGradeDefect_Text"));
		else if (qg.isNewGarment())
			lblStockGrade.setText(res.getString("lblStockGrade_Text"));
		else
			lblStockGrade.setText(res.getString("lblStockGrade_Text1"));

		// The grade is part of the location key, so the default location is recomputed.
		reselectDefaultLocation(true);

	    calculateAvailableStock();			
	    
		// Set the Quantity ordered
		if (returnToStockSettings.isLST() && btnRowLocation.getStockRoom() != null) {
			
			// Under LST the reserved ordered quantity for product, size, stock room and grade
			// priority is shown, excluding this item, and turns yellow when it exceeds available
			// stock.
			long qtyOrdered = determineOrderedQtyByReservation(uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(),btnRowLocation.getStockRoom().getID(),qg.getPriority(),uniqueitem.getID());
			
			this.txtQtyOrdered.setText(qtyOrdered + "");
			if (qtyOrdered > stockAvailable)
				txtQtyOrdered.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
		}
		
		// A new grade may change the out-of-service state.
		checkOOS();
		
	}


	protected boolean isSameRowLocationFieldsDTO(Product product, SizeDefinition sizeDefinition, Customer customerRelated, boolean customerOwned, QualityGrade qualityGrade, int qtyRequired) {
		try {
			// No cached lookup means no match. Product, size, customer-owned and grade must be
			// equal. Customer relation counts as equal when either side is null. Quantity is not
			// compared, and any exception counts as no match.
			if (currentRowLocationFieldsDTO == null)
				return false;
			else
				 return (currentRowLocationFieldsDTO.getProduct().getID() == product.getID() &&
                         currentRowLocationFieldsDTO.getSizeDefinition().getID() == sizeDefinition.getID() &&
                         (currentRowLocationFieldsDTO.getCustomerRelated() == null || customerRelated == null ||
                          currentRowLocationFieldsDTO.getCustomerRelated().getID() ==
                          customerRelated.getID())
                          && currentRowLocationFieldsDTO.isCustomerOwned() == customerOwned &&
                         currentRowLocationFieldsDTO.getQualityGrade().getID() ==
                         qualityGrade.getID());
									 
		}catch(Exception e) {
			ExceptionHandler.addToLog("Error on isSameRowLocationFieldsDTO:"+e.getMessage());
		}
		return false;
	}

	protected void reselectDefaultLocation(boolean forUnique) {
		// Unique path: only a return looks up locations, using the cache when the key is
		// unchanged.
		if (forUnique) {
			Customer custRelated = null;
			// The related customer counts only while the box is ticked.
			if (uniqueitem != null && cbRelatedToCustomer.isSelected())
				custRelated = uniqueitem.getRelatedCustomer();
			if (btnReturnToStock.getSelectedValue() == 1 && uniqueitem != null) {
				previousQualityGrade = (QualityGrade)cmbStockGrade.getSelectedItem();
				// A cache hit reuses the stored locations without asking the button again.
				if (isSameRowLocationFieldsDTO(uniqueitem.getProduct(), uniqueitem.getSizeDefinition(), custRelated, txtCustomerOwned.isVisible(), previousQualityGrade, 1)){
					stockRoomLocations = currentRowLocationFieldsDTO.getStockRoomLocationList();
				}else{
					// A miss asks the button for default locations for quantity 1 and caches them
					// with the key.
					btnRowLocation.setFields(uniqueitem.getProduct(), uniqueitem.getSizeDefinition(), custRelated, 
								txtCustomerOwned.isVisible(), previousQualityGrade, 1);
					stockRoomLocations = btnRowLocation.getDefaultLocations(); 
					currentRowLocationFieldsDTO = new RowLocationFieldsDTO(uniqueitem.getProduct(), uniqueitem.getSizeDefinition(), custRelated, 
						txtCustomerOwned.isVisible(), previousQualityGrade, 1);
					currentRowLocationFieldsDTO.setStockRoomLocationList(stockRoomLocations);
				}
				// Status 25, or status 10 with pick confirmation without scan, shows the item's fixed location
				if (uniqueitem.getUniqueItemFixedInfo() != null &&
					uniqueitem.getStatus() != null &&
					("25".equals(uniqueitem.getStatus().getCode()) ||
					("10".equals(uniqueitem.getStatus().getCode()) && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1))) {
                    // Status 25, or status 10 under CONFIRMPICKNOSCAN 1, shows the item's fixed
                    // location instead of the defaults.
                    StockRoomLocation srl = uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation();
                    if (srl != null) {
						if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1)
								txtArea.setText(srl.getAreaCode());
                        txtRow.setText(srl.getRowCode());
                        txtLocation.setText(srl.getLocationCode());
                    }
				}else
					displayRowLocationInfo(stockRoomLocations, true);
			} else 
				return;
		}else {
			// Non-unique path: nothing is done without the picker, an inventory, or a return
			// selection.
			if (btnRowLocationNU == null || wearerInventory == null || btnReturnToStockNU.getSelectedValue() != 1) 
				return;
			Customer custRelated = null;
			if (cbRelatedToCustomerNU.isSelected())
				custRelated = srfCustomer.getSelectedCustomer();
			// The size comes from the length combo for pants, otherwise from the size combo; it is
			// stored as the last used size.
			if (pantsNU)
				previousSizeDefinitionNU = (SizeDefinition)cmbLengthNU.getSelectedItem();
			else 
				previousSizeDefinitionNU = (SizeDefinition)cmbSizeNU.getSelectedItem(); 
			previousQualityGradeNU = (QualityGrade)cmbStockGradeNU.getSelectedItem();
			// No customer-owned stock on this tab; quantity 1 is requested.
			btnRowLocationNU.setFields(wearerInventory.getProduct(), previousSizeDefinitionNU, custRelated, false, previousQualityGradeNU, 1); 
			stockRoomLocations = btnRowLocationNU.getDefaultLocations();
			displayRowLocationInfo(stockRoomLocations, false);
		}
	}

	public  void actionStockGradeNUSelected() {
		// Clears the hint, then with a grade sets hint, location, stock, LST quantity and
		// out-of-service state.
		lblStockGradeNU.setText("");
		if (cmbStockGradeNU.getSelectedItem() != null) { 
			QualityGrade qg = (QualityGrade)(cmbStockGradeNU.getSelectedItem());
			if (qg.isDefectItem())
				lblStockGradeNU.setText(res.getString("lblStockGradeDefect_Text"));
			else if (qg.isNewGarment()) 
				lblStockGradeNU.setText(res.getString("lblStockGrade_Text"));
			else
				lblStockGradeNU.setText(res.getString("lblStockGrade_Text1"));
			reselectDefaultLocation(false);
			calculateAvailableStockNU();
			if (returnToStockSettings.isLST()) {
				// Same size rule as the return: the visible length combo wins when it differs.
				long sizeID = wearerInventory.getSizeDefinition().getID();
				if (cmbLengthNU.isVisible() && cmbLengthNU.getSelectedItem() != null 
				&& ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID() != sizeID)
					sizeID = ((SizeDefinition)cmbLengthNU.getSelectedItem()).getID();
				// The current business unit's ID is passed where the unique path passes a stock
				// room ID, and -1 as the item ID.
				long qtyOrdered = determineOrderedQtyByReservation(wearerInventory.getProduct().getID(), sizeID, 
					ABSSettings.getCurrentBusinessUnit().getID(), qg.getPriority(), -1);
				txtQtyOrderedNU.setText(qtyOrdered+"");
				// Yellow when the ordered quantity exceeds available stock.
				if (qtyOrdered > stockAvailableNU)
					txtQtyOrderedNU.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
			}
			checkOOSForNU();
		}
	}


	protected void initializeNonUnique() {

        // Without a parent data-entry form the non-unique fields are not created and stay null;
        // code that touches them checks for null.
        if (getParentDataEntryForm() == null) {
			return;
		}

		// Create the Fields
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));

		// Calls with false are ignored, so the customer search cannot be disabled.
		srfCustomer = new JABSCustomerSearchField() {
			public void setEnabled(boolean b) {
				if (b) {
					super.setEnabled(b);
				}
			}
		};
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Filters customers by processed or default business unit through the stock room and
		// includes inactive ones.
		srfCustomer.setFilterForProcessedOrDefaultBU(false);
		srfCustomer.setFilterForProcessedOrDefaultBUviaSR(true);
		srfCustomer.setFilterForActive(false);
        srfCustomer.setCustomerRagReason(true);
		lblCustomer.setLabelFor(srfCustomer);

		// Choosing a customer runs customerSelected.
		srfCustomer.addActionListener(e -> customerSelected());

        lblEasyCareResidualValueNU = new JLabel();
        lblEasyCareResidualValueNU.setText("");

        // Create the Fields
		lblWearer = new JLabel();
		lblWearer.setText(res.getString("lblWearer_Text"));

		srfWearer = new JABSWearerEmploymentSearchField();
		srfWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfWearer.setNotNull(true);
		srfWearer.setFilterForActive(false);
		// Choosing a wearer runs wearerSelected.
		srfWearer.addActionListener(e -> wearerSelected());
        lblWearer.setLabelFor(srfWearer);

		lblDateInactive = new JLabel();
		lblDateInactive.setText(res.getString("lblEndDate"));

		txtDateInactive = new JABSDateField();

		lblProduct = new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));

		cmbProduct = ProductComboBox.createComboBox();
		cmbProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// A product loads the employment's sizes; the size combo is editable only with more than
		// one size, the first is selected, and the inventory and out-of-service state follow.
		cmbProduct.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// refresh size combo
				if (cmbProduct.getSelectedItem() != null) {
					cmbSizeDefinition.refreshForWearerEmployment(((Product) cmbProduct
							.getSelectedItem()).getID(), wearerEmployment);
					if (((ABSPOTableModel) cmbSizeDefinition.getModel())
							.getDataArray() != null
							&& ((ABSPOTableModel) cmbSizeDefinition.getModel())
									.getDataArray().size() > 1) {
						cmbSizeDefinition.setEnabled(true);
					} else {
						cmbSizeDefinition.setEnabled(false);
					}
					// Selecting the first size before the inventory lookup lets a single-size
					// product proceed without user input.
					cmbSizeDefinition.setSelectedIndex(0);
					actionWearerInventorySelected();
					checkOOSForNU();
				} else {
					((ABSPOTableModel) cmbSizeDefinition.getModel())
							.removeAllRows();
					cmbSizeDefinition.setSelectedItem(null);
					cmbSizeDefinition.setEnabled(false);
					garmentsTable.getTableModel().removeAllRows();
                    lblEasyCareResidualValueNU.setText("");
				}
			}
		});
		lblProduct.setLabelFor(cmbProduct);

		lblSizeDefinition = new JLabel();
		lblSizeDefinition.setText(res.getString("lblSize_Text"));

		cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		// Changing the size re-runs the inventory lookup.
		cmbSizeDefinition.addActionListener(e -> actionWearerInventorySelected());
		lblSizeDefinition.setLabelFor(cmbSizeDefinition);

		txtModificationNU1 = new JABSRedisplayField();
		txtModificationNU1.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		txtModificationNU2 = new JABSRedisplayField();
		txtModificationNU2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		txtModificationNU3 = new JABSRedisplayField();
		txtModificationNU3.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        //--------- Actions ------------------------------------------------------------------
        titleActionsNU = new JABSFaddingLabel();
        titleActionsNU.setText(res.getString("titleActions_Text"));

        // show list of NU garments issued
        garmentsTable = new NonUniqueItemsTable(this);
        garmentsTable.setPreferredSize(new Dimension(600, 200));
        // Every model change, including ticking a row, runs actionSelectNonUnique.
        garmentsTable.getTableModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				actionSelectNonUnique();
			}
        });

        titleReasonNU = new JABSFaddingLabel();
        titleReasonNU.setText(res.getString("titleReason_Text"));

        titleValueNU = new JABSFaddingLabel();
        titleValueNU.setText(res.getString("titleValue_Text"));

        lblReasonNU = new JLabel();
        lblReasonNU.setText(res.getString("lblReason_Text"));

        // Reason combo of the non-unique tab, same filter as the unique one.
        cmbReasonNU = ReasonCodeComboBox.createComboBox(true, "ReturnToStock");
        cmbReasonNU.setNotNull(true);
        cmbReasonNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        btnReasonNU = new JABSButton(res.getString("lblReason_Text"));
        btnReasonNU.setEnabled(false);
        btnReasonNU.setPreferredSize(new Dimension(120, 40));
        btnReasonNU.addActionListener(e -> openReasonPane(2));

        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
            lblReasonNU.setVisible(false);
            btnReasonNU.setVisible(true);
        } else {
            lblReasonNU.setVisible(true);
            btnReasonNU.setVisible(false);
        }

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("garmentReason", 1, "Y", 9);
        sc.addCondition("invoiceAdjustment", 2, Integer.valueOf(1), 9);
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(4), 9);
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(7), 9);
        sc.addCondition("inventoryTrigger", 2, Integer.valueOf(8), 9);
        cmbReasonNU.refresh(sc);

        // A chosen reason recomputes the residual from the first selected row's issue date and
        // refreshes the price.
        cmbReasonNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbReasonNU.getSelectedItem() != null) {
					ArrayList al = getIssueDateNU();
					double resVal = determineResidualValueNU((Date) al.get(1));
					
					txtResidualValueNU.setValue(resVal);
					txtCalculatedValueNU.setValue(txtResidualValueNU.getValue());
                    // display the replacement price
                    displayReplacementPriceNU();
                }
            }
        });

		lblResidualValueNU = new JLabel();
		lblResidualValueNU.setText(res.getString("lblResidualValue_Text"));

		// Seven columns, three decimals, at most 100.
		txtResidualValueNU = new JABSRealTextField(7, 3);
		txtResidualValueNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtResidualValueNU.setMaxValue(100);
		lblResidualValueNU.setLabelFor(txtResidualValueNU);

		lblCalculatedValueNU = new JLabel();
		lblCalculatedValueNU.setText(res.getString("lblCalculatedValue_Text"));

		txtCalculatedValueNU = new JABSRealTextField(7, 3);
		txtCalculatedValueNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		lblCalculatedValueNU.setLabelFor(txtCalculatedValueNU);

		lblActionNU = new JLabel();
		lblActionNU.setText(res.getString("lblAction_Text"));

		// Out-of-circulation group of this tab; enableActionNU sets it from the settings.
		btnActionNU = new ReturnToStockHelper.ActionModel().createABSRBBtnGroup();

		// Return ------------------------------------------------------------------------------

		titleReturnNU = new JABSFaddingLabel();
		titleReturnNU.setText(res.getString("titleReturn_Text"));

		// Rag ----------------------------------------------------------------------------------

		titleRagNU = new JABSFaddingLabel();
		titleRagNU.setText(res.getString("titleRag_Text"));

		// Switching return and rag on this tab runs ActionChangeListenerNU.
		btnReturnToStockNU = new ActionReturnToStockModel().createABSRBBtnGroup();
        btnReturnToStockNU.addPropertyChangeListener(new ActionChangeListenerNU());

		cbRelatedToCustomerNU = new JABSCheckBox();
		cbRelatedToCustomerNU.setText(res.getString("cbRelatedToCustomer_Text"));
		// A changed relation recomputes location and available stock.
		cbRelatedToCustomerNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCheckRelatedToCustomerNU();
				reselectDefaultLocation(false);
				calculateAvailableStockNU();
			}
		});

		// grade
		lblGradeNU = new JLabel();
		lblGradeNU.setText(res.getString("lblReturnGrade"));

		cmbStockGradeNU = QualityGradeComboBox.createComboBox();
		cmbStockGradeNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbStockGradeNU.setNotNull(true);
		// A chosen grade runs actionStockGradeNUSelected.
		cmbStockGradeNU.addActionListener(e -> actionStockGradeNUSelected());

        lblGradeNU.setLabelFor(cmbStockGradeNU);

		// waist
		lblWaistNU = new JLabel();
		lblWaistNU.setText(res.getString("lblWaist_Text"));

		// Same waist filtering as the unique tab, fed from the non-unique size combo.
		cmbWaistNU = new JABSComboBox(new WaistLengthComboModel(true));
		cmbWaistNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		cmbWaistNU.setNotNull(true);
		cmbWaistNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cmbWaistNU.getSelectedItem() != null) {
					// waist has been chosen, refresh length data
					((WaistLengthComboModel) cmbLengthNU.getModel())
							.refresh(((SizeDefinition) cmbWaistNU
									.getSelectedItem()).getWidth(),
									((ABSPOTableModel) cmbSizeNU
											.getModel()).getDataArray());
				}else{
					((WaistLengthComboModel) cmbLengthNU.getModel()).setDataArray(null);
				}
			}
		});
        lblWaistNU.setLabelFor(cmbWaistNU);

		// length
		lblLengthNU = new JLabel();
		lblLengthNU.setText(res.getString("lblLength_Text"));

		cmbLengthNU = new JABSComboBox(new WaistLengthComboModel(false));
		cmbLengthNU.setNotNull(true);
		cmbLengthNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// A new length recomputes the default location.
		cmbLengthNU.addActionListener(e -> reselectDefaultLocation(false));
		lblLengthNU.setLabelFor(cmbLengthNU);

		// size
		lblSizeNU = new JLabel();
		lblSizeNU.setText(res.getString("lblSize_Text"));

		cmbSizeNU = SizeDefinitionComboBox.createComboBox();
		cmbSizeNU.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cmbSizeNU.setNotNull(true);
		// Size changes also reach propertyChange for the non-unique fill check.
		cmbSizeNU.addPropertyChangeListener(this);
		// A new size recomputes location and out-of-service state.
		cmbSizeNU.addActionListener(e -> {
            reselectDefaultLocation(false);
            checkOOSForNU();
        });

		lblSizeNU.setLabelFor(cmbSizeNU);

		// rag reason
		lblRagReasonNU = new JLabel();
		lblRagReasonNU.setText(res.getString("lblRagReason_Text"));
		
		// Rag reason combo without a dialog code, required for a rag.
		cmbRagReasonNU = RagReasonComboBox.createComboBox(true);
		cmbRagReasonNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbRagReasonNU.setNotNull(true);

        lblRagReasonNU.setLabelFor(cmbRagReasonNU);

        btnRagReasonNU = new JABSButton(res.getString("lblRagReason_Text"));
        btnRagReasonNU.setEnabled(false);
        btnRagReasonNU.setPreferredSize(new Dimension(120, 40));
        btnRagReasonNU.addActionListener(e -> openReasonPane(3));

        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
            lblRagReasonNU.setVisible(false);
            btnRagReasonNU.setVisible(true);
        } else {
            lblRagReasonNU.setVisible(true);
            btnRagReasonNU.setVisible(false);
        }

        lblReplacePriceNU = new JLabel();
        lblReplacePriceNU.setText(res.getString("lblReplacePrice"));

        txtReplacePriceNU = new JABSRealTextField();
        txtReplacePriceNU.setNoOfChars(10);

        txtCurrencyNU = new JABSRedisplayField();
        txtCurrencyNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        // just display
		lblStockGradeNU = new JLabel();
		Font font = lblStockGradeNU.getFont();
		lblStockGradeNU.setFont(font.deriveFont(Font.BOLD));
		lblStockGradeNU.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // button

        btnReturnNU = new JABSOKButton() {
            // Restriction 2 blocks this button whenever it is set, whether or not an
            // out-of-service result is stored.
            public void setEnabled(boolean b) {
                super.setEnabled(b && (oosRestriction == null || oosRestriction.getID() != 2L));
            }
        };
        btnReturnNU.setText(res.getString("btnReturn_Text"));
		btnReturnNU.setFont(ABSScanSettings.IDCODE_FONT);
		// Inventories with emblems go through the detach dialog first; otherwise the submit runs
		// directly without emblems.
		btnReturnNU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                if (hasNonUniqueItemEmblems()) {
                    actionDetachEmblemsNU();
                } else {
                    actionReturnToStockOrRagReasonNU(null);
                }
            }
		});

        btnCancelNU = new JABSCancelButton();
		btnCancelNU.setFont(ABSScanSettings.IDCODE_FONT);
		// Cancel on this tab only resets the form; scanning is not restarted.
		btnCancelNU.addActionListener(e -> actionBtnCancelOnEDT());

        // The area label and field exist only with the area setting on.
        if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
            lblRowLocationNU = new JLabel(res.getString("lblArea_Row_Location"));
        } else {
            lblRowLocationNU = new JLabel(res.getString("lblRow_Location"));
        }

        if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
            txtAreaNU = new JABSRedisplayField();
            txtAreaNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        }

        txtRowNU = new JABSRedisplayField();
        txtRowNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        txtLocationNU = new JABSRedisplayField();
        txtLocationNU.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        // This picker allows several locations, since several items may be returned at once.
        btnRowLocationNU = new RowLocationButton(this, MainFrame.getInstance()) {
            public SelectionCriteria getSelectionCriteriaForStockRoomCombo() {
                return ReturnToStockHelper.getSelectionCriteriaForStockRoomCombo();
            }
        };
        btnRowLocationNU.setFirePropertyName("rowLocationNU");
        btnRowLocationNU.setTableSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        lblActualStockNU = new JLabel();
        lblActualStockNU.setText(res.getString("lblActualStock"));

        txtActualStockNU = new JABSRedisplayField();
        txtActualStockNU.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);

        lblQtyOrderedNU = new JLabel();
        lblQtyOrderedNU.setText(res.getString("lblQtyOrdered"));

        txtQtyOrderedNU = new JABSRedisplayField();
        txtQtyOrderedNU.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
	}


  @Override
  protected void jbInit() {
    // Settings are reloaded before the components are built, because building them reads the
    // settings.
    returnToStockSettings.reload();
    // The unique part is built first; the non-unique part reads the resource bundle it loads.
    initializeUnique();
    initializeNonUnique();

    // The scan field sits in a left-aligned row above the unique grid.
    FlowLayout northLayout = new FlowLayout(FlowLayout.LEFT);
    northPanel = new JPanel(northLayout);
    northPanel.add(lblPrimaryID);
    northPanel.add(txtPrimaryID);

    ABSGridBagPanel pRoute;
    ABSGridBagPanel pCalcValue;
    // Calls below give grid row, column, width and height.
    uniquePanel = new ABSGridBagPanel();
    pRoute = new ABSGridBagPanel();
    uniquePanel.addFilledComponent(titleItemDetails, 1, 1, 7, 1, GridBagConstraints.HORIZONTAL);
    pRoute.addComponent(lblRoute, 4, 7, 1, 1);
    pRoute.addFilledComponent(txtRoute, 4, 8, 1, 1, GridBagConstraints.HORIZONTAL);
    pCalcValue = new ABSGridBagPanel();
    pCalcValue.addComponent(lblResidualValue, 1, 1);
    pCalcValue.addComponent(txtResidualValue, 1, 2);
    // The % labels sit right of each value field.
    pCalcValue.addComponent(new JLabel("%       "), 1, 3);
    pCalcValue.addComponent(lblCalculatedValue, 1, 4);
    pCalcValue.addFilledComponent(txtCalculatedValue, 1, 5, 1, 1, GridBagConstraints.HORIZONTAL);
    pCalcValue.addComponent(new JLabel("%"), 1, 6);


    uniquePanel.addComponent(lblProductSize, 2, 1);
    // With EASYCARE the product field is narrower to make room for the easy care label.
    if (!returnToStockSettings.hasEASYCARE()) {
      uniquePanel.addFilledComponent(txtProduct, 2, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    } else {
      uniquePanel.addFilledComponent(txtProduct, 2, 2, 3, 1, GridBagConstraints.HORIZONTAL);
      uniquePanel.addComponent(lblEasyCareResidualValueU, 2, 6);
    }
    uniquePanel.addFilledComponent(txtSize, 2, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblSupplier, 3, 1);
    uniquePanel.addFilledComponent(txtSupplier, 3, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblCustomerU, 4, 1);
    uniquePanel.addFilledComponent(txtCustomerU, 4, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblWearerU, 5, 1);
    uniquePanel.addFilledComponent(txtWearerU, 5, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblLastScanDate, 6, 1);
    uniquePanel.addFilledComponent(txtLastScanDate, 6, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtCustomerOwned, 3, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    // The route panel is added only under the scan-by-route setting.
    if (returnToStockSettings.isSsSCANBYROUTE()) {
      uniquePanel.addFilledComponent(pRoute, 4, 7, 1, 1, GridBagConstraints.HORIZONTAL);
    }
    uniquePanel.addComponent(lblAgeInWeeks, 5, 5, 1, 1);
    uniquePanel.addFilledComponent(txtAgeInWeeks, 5, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblNoWashes, 6, 5, 1, 1);
    uniquePanel.addFilledComponent(txtNoWashes, 6, 6, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleModifications, 1, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtModification1, 2, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtModification2, 3, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(txtModification3, 4, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblThereticalGrade1, 5, 7, 1, 1);
    uniquePanel.addFilledComponent(txtQualityGrade1, 5, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblThereticalGrade2, 6, 7, 1, 1);
    uniquePanel.addFilledComponent(txtQualityGrade2, 6, 8, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleReason, 18, 1, 6, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleValue, 18, 7, 4, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblReason, 19, 1);
    // Label and button share the cell; initializeUnique hides one of them depending on the touch
    // screen.
    uniquePanel.addComponent(btnReason, 19, 1);
    uniquePanel.addFilledComponent(cmbReason, 19, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(pCalcValue, 19, 7, 6, 1);
    uniquePanel.addComponent(lblAction, 20, 1);
    ABSGridBagPanel actionPanel = new ABSGridBagPanel();
    actionPanel.addComponent(rbAction.getRBButton(1), 1, 1);
    actionPanel.addComponent(rbAction.getRBButton(2), 1, 2);
    actionPanel.addComponent(rbAction.getRBButton(3), 1, 3);
    uniquePanel.addComponent(actionPanel, 20, 2, 10, 1);
    // Available stock is shown only with the stock room module.
    if (returnToStockSettings.hasSTOCKROOMMODULE()) {
      uniquePanel.addComponent(lblActualStock, 21, 9);
      uniquePanel.addComponent(txtActualStock, 21, 10);
    }
    // Ordered quantity is shown only under LST.
    if (returnToStockSettings.isLST()) {
      uniquePanel.addComponent(lblQtyOrdered, 17, 7);
      uniquePanel.addComponent(txtQtyOrdered, 17, 8, 2, 1);
    }
    uniquePanel.addFilledComponent(titleReturn, 10, 1, 6, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(titleRag, 10, 7, 4, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(btnReturnToStock.getRBButton(1), 11, 2, 5, 1);
    uniquePanel.addComponent(btnReturnToStock.getRBButton(2), 11, 8, 4, 1);
    uniquePanel.addComponent(lblCurrentGrade, 12, 1);
    uniquePanel.addFilledComponent(txtCurrentGrade, 12, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblGrade, 13, 1);
    uniquePanel.addFilledComponent(cmbStockGrade, 13, 2, 5, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblStockGrade, 14, 2, 5, 1);
    uniquePanel.addComponent(lblWaist, 15, 1);
    uniquePanel.addComponent(cmbWaist, 15, 2, 1, 1);
    uniquePanel.addComponent(lblLength, 15, 3, 1, 1);
    uniquePanel.addFilledComponent(cmbLength, 15, 4, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(lblSize, 15, 1);
    uniquePanel.addFilledComponent(cmbSize, 15, 2, 3, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addFilledComponent(btnClearModifications, 15, 5, 2, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(cbRelatedToCustomer, 16, 2, 5, 1);
    // The location row includes the area field only with the area setting.
    if (returnToStockSettings.hasSTOCKROOMMODULE()) {
      if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 0) {
        uniquePanel.addComponent(lblRowLocation, 17, 1);
        ABSGridBagPanel pRowLocation = new ABSGridBagPanel();
        pRowLocation.addComponent(txtRow, 1, 2, 1, 1);
        pRowLocation.addComponent(txtLocation, 1, 3, 1, 1);
        pRowLocation.addFilledComponent(btnRowLocation, 1, 5, 3, 1, GridBagConstraints.HORIZONTAL);
        uniquePanel.addFilledComponent(pRowLocation, 17, 2, 5, 1, GridBagConstraints.HORIZONTAL);
      } else {
        uniquePanel.addComponent(lblRowLocation, 17, 1);
        ABSGridBagPanel pRowLocation = new ABSGridBagPanel();
        pRowLocation.addComponent(txtArea, 1, 2, 1, 1);
        pRowLocation.addComponent(txtRow, 1, 3, 1, 1);
        pRowLocation.addComponent(txtLocation, 1, 4, 1, 1);
        pRowLocation.addFilledComponent(btnRowLocation, 1, 6, 2, 1, GridBagConstraints.HORIZONTAL);
        uniquePanel.addFilledComponent(pRowLocation, 17, 2, 5, 1, GridBagConstraints.HORIZONTAL);

      }
    }
    uniquePanel.addComponent(lblRagReason, 12, 7);
    uniquePanel.addComponent(btnRagReason, 12, 7);
    uniquePanel.addFilledComponent(cmbRagReason, 12, 8, 3, 1, GridBagConstraints.HORIZONTAL);

    // The linear depreciation box appears only under VEN.
    if (returnToStockSettings.isVEN()) {
      uniquePanel.addComponent(cbLinearDepreciation, 13, 8, 5, 1);
    }
    // The price is shown when ITEMVALUE is 1, or when it is 2 and the user is an administrator; &&
    // binds tighter than ||.
    if (returnToStockSettings.getSsITEMVALUE() == 1
        || (returnToStockSettings
            .getSsITEMVALUE() == 2)
            && returnToStockSettings.isCurrentUserAdmin()) {
      uniquePanel.addComponent(lblReplacePrice, 14, 7);
      uniquePanel.addComponent(txtReplacePrice, 14, 8, 2, 1);
      uniquePanel.addComponent(txtCurrency, 14, 10);
    }
    // Work-order button at the end of the action row.
    uniquePanel.addFilledComponent(btnWorkOrder, 20, 10, 1, 1, GridBagConstraints.HORIZONTAL);
    uniquePanel.addComponent(btnReturn, 22, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
    uniquePanel.addComponent(btnCancel, 22, 7, 2, 1);
    nonuniquePanel = new ABSGridBagPanel();
    // The non-unique layout is built only when its fields exist.
    if (getParentDataEntryForm() != null) {
      nonuniquePanel.addComponent(lblCustomer, 1, 1);
      nonuniquePanel.addComponent(srfCustomer, 1, 2, 4, 1);
      nonuniquePanel.addComponent(lblWearer, 2, 1);
      nonuniquePanel.addComponent(srfWearer, 2, 2, 4, 1);
      nonuniquePanel.addComponent(lblDateInactive, 2, 6, 1, 1);
      nonuniquePanel.addComponent(txtDateInactive, 2, 7, 2, 1);
      nonuniquePanel.addComponent(lblProduct, 3, 1);
      nonuniquePanel.addComponent(cmbProduct, 3, 2, 2, 1);
      if (returnToStockSettings.hasEASYCARE()) {
        nonuniquePanel.addComponent(lblEasyCareResidualValueNU, 3, 4, 1, 1);
      }
      nonuniquePanel.addComponent(lblSizeDefinition, 3, 6, 1, 1);
      nonuniquePanel.addComponent(cmbSizeDefinition, 3, 7, 2, 1);

      nonuniquePanel.addFilledComponent(txtModificationNU1, 1, 9, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(txtModificationNU2, 2, 9, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(txtModificationNU3, 3, 9, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(garmentsTable, 4, 1, 12, 3, GridBagConstraints.BOTH);
      nonuniquePanel.addFilledComponent(titleReasonNU, 18, 1, 5, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(titleValueNU, 18, 6, 7, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblReasonNU, 19, 1);
      nonuniquePanel.addComponent(btnReasonNU, 19, 1);
      nonuniquePanel.addFilledComponent(cmbReasonNU, 19, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblResidualValueNU, 19, 6);
      nonuniquePanel.addFilledComponent(txtResidualValueNU, 19, 7, 1, 1, GridBagConstraints.HORIZONTAL);
      JLabel lblPercent3 = new JLabel("%");
      nonuniquePanel.addComponent(lblPercent3, 19, 8, 1, 1);
      nonuniquePanel.addComponent(lblCalculatedValueNU, 19, 9, 2, 1);
      nonuniquePanel.addFilledComponent(txtCalculatedValueNU, 19, 11, 1, 1,
          GridBagConstraints.HORIZONTAL);
      JLabel lblPercent4 = new JLabel("%");
      nonuniquePanel.addComponent(lblPercent4, 19, 12, 1, 1);
      nonuniquePanel.addComponent(lblActionNU, 20, 1);
      ABSGridBagPanel actionPanelNU = new ABSGridBagPanel();
      actionPanelNU.addComponent(btnActionNU.getRBButton(1), 1, 1);
      actionPanelNU.addComponent(btnActionNU.getRBButton(2), 1, 2);
      actionPanelNU.addComponent(btnActionNU.getRBButton(3), 1, 3);
      nonuniquePanel.addComponent(actionPanelNU, 20, 2, 10, 1);
      if (returnToStockSettings.hasSTOCKROOMMODULE()) {
        nonuniquePanel.addComponent(lblActualStockNU, 20, 10);
        nonuniquePanel.addComponent(txtActualStockNU, 20, 11, 2, 1);
      }
      if (returnToStockSettings.isLST()) {
        nonuniquePanel.addComponent(lblQtyOrderedNU, 17, 7);
        nonuniquePanel.addComponent(txtQtyOrderedNU, 17, 8, 1, 1);
      }
      nonuniquePanel.addFilledComponent(titleReturnNU, 11, 1, 5, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addFilledComponent(titleRagNU, 11, 6, 7, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(btnReturnToStockNU.getRBButton(1), 12, 2, 4,
          1);
      nonuniquePanel.addComponent(btnReturnToStockNU.getRBButton(2), 12, 7, 4, 1);
      nonuniquePanel.addComponent(lblGradeNU, 13, 1);
      nonuniquePanel.addFilledComponent(cmbStockGradeNU, 13, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblStockGradeNU, 14, 2, 4, 1);
      nonuniquePanel.addComponent(lblWaistNU, 15, 1);
      nonuniquePanel.addComponent(cmbWaistNU, 15, 2, 1, 1);
      nonuniquePanel.addComponent(lblLengthNU, 15, 3, 1, 1);
      nonuniquePanel.addFilledComponent(cmbLengthNU, 15, 4, 1, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(lblSizeNU, 15, 1);
      nonuniquePanel.addFilledComponent(cmbSizeNU, 15, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      nonuniquePanel.addComponent(cbRelatedToCustomerNU, 16, 2, 4, 1);
      if (returnToStockSettings.hasSTOCKROOMMODULE()) {
        if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 0) {
          nonuniquePanel.addComponent(lblRowLocationNU, 17, 1);
          nonuniquePanel.addComponent(txtRowNU, 17, 2, 1, 1);
          nonuniquePanel.addFilledComponent(txtLocationNU, 17, 3, 1, 1, GridBagConstraints.HORIZONTAL);
          nonuniquePanel.addFilledComponent(btnRowLocationNU, 17, 4, 2, 1, GridBagConstraints.HORIZONTAL);
        } else {
          nonuniquePanel.addComponent(lblRowLocationNU, 17, 1);
          nonuniquePanel.addComponent(txtAreaNU, 17, 2, 1, 1);
          nonuniquePanel.addComponent(txtRowNU, 17, 3, 1, 1);
          nonuniquePanel.addFilledComponent(txtLocationNU, 17, 4, 1, 1, GridBagConstraints.HORIZONTAL);
          nonuniquePanel.addFilledComponent(btnRowLocationNU, 17, 5, 2, 1, GridBagConstraints.HORIZONTAL);
        }
      }
      nonuniquePanel.addComponent(lblRagReasonNU, 13, 6, 1, 1);
      nonuniquePanel.addComponent(btnRagReasonNU, 13, 6, 1, 1);
      nonuniquePanel.addFilledComponent(cmbRagReasonNU, 13, 7, 6, 1, GridBagConstraints.HORIZONTAL);
      if (returnToStockSettings.getSsITEMVALUE() == 1
          || (returnToStockSettings
              .getSsITEMVALUE() == 2)
              && returnToStockSettings.isCurrentUserAdmin()) {
        nonuniquePanel.addComponent(lblReplacePriceNU, 14, 6);
        nonuniquePanel.addFilledComponent(txtReplacePriceNU, 14, 7, 2, 1, GridBagConstraints.HORIZONTAL);
        nonuniquePanel.addComponent(txtCurrencyNU, 14, 9);
      }
      nonuniquePanel.addComponent(btnReturnNU, 21, 4, 1, 1);
      nonuniquePanel.addComponent(btnCancelNU, 21, 6, 2, 1);
      // The waist and length pair starts hidden; actionSizeNUSelected shows it for pants.
      lblWaistNU.setVisible(false);
      cmbWaistNU.setVisible(false);
      lblLengthNU.setVisible(false);
      cmbLengthNU.setVisible(false);
    }
    setLayout(new BorderLayout());
    // Tab 0 holds the scan row and unique grid, tab 1 the non-unique grid.
    tabbedPanel = new JTabbedPane();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(northPanel, BorderLayout.NORTH);
    panel.add(uniquePanel, BorderLayout.CENTER);
    // Opening the non-unique tab shows the customer search instructions; any tab change drops the
    // carried-over reason and forces the next inventory to reload.
    tabbedPanel.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        if (tabbedPanel.getSelectedIndex() == 1) {
          srfCustomer.setShowInstructions(true, "ReturnToStock");
        }
        prevReasonCode = null;
        prevWI = -1;
      }
    });
    tabbedPanel.addTab(res.getString("tabUnique"), panel);
    tabbedPanel.addTab(res.getString("tabNot_Unique"), nonuniquePanel);
    this.add(tabbedPanel, BorderLayout.CENTER);
  }


    public ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
        // Only package type 1 configurations of the current business unit; null after a failure,
        // which is reported in a dialog.
        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);

        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
            return null;
        }
    }

    public void processFinished() {
        // Called when the progress dialog ends; resets the form on the event thread.
        actionBtnCancelOnEDT();
    }

    public void processStarted() {
    }

    public void setScanParentPanel(JGenericScanPanel scanParentPanel) {
        this.scanParentPanel = scanParentPanel;
    }

    /**
     * @return Returns the scanParentPanel.
     */
    public JGenericScanPanel getScanParentPanel() {
        return scanParentPanel;
    }

    public void setParentDialog(JDialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    /**
     * Left empty, so enabling or disabling the panel as a whole has no effect.
     */
    @Override
    public void setEnabled(boolean b) {
    }

    /**
     * Left empty; this panel does not track changes.
     */
    @Override
    public void setSomethingChanged(boolean somethingChanged) {
    }

    public void setAllFilled(boolean allFilled) {
        this.allFilled = allFilled;
    }

    public boolean isAllFilled() {
        return allFilled;
    }

    /**
     * Reconfigures the unique tab when return or rag is chosen, then recomputes stock and residual
     * value and re-runs enableAction.
     */
    private class ActionChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Only the return/rag group is handled, although the same listener type is attached to
            // rbAction.
            if (evt.getSource() == btnReturnToStock) {
                switch (btnReturnToStock.getSelectedValue()) {
                    case 1: // Return to Stock
                        // The relation box is editable when the item has a customer and is either
                        // not yet related or has lease weeks of exactly 0.
                        cbRelatedToCustomer.setEnabled((!isRelatedCustomer || uniqueitem.getLeaseWeeks() != null && uniqueitem.getLeaseWeeks().intValue() == 0) && uniqueitem.getCustomer() != null);
                        // Grade and size are editable except for status 25 and status 10 under
                        // CONFIRMPICKNOSCAN 1.
                        cmbStockGrade.setEnabled(!uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                        cmbWaist.setEnabled(true);
                        cmbLength.setEnabled(true);
                        cmbSize.setEnabled(!uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                        btnReturn.setText(res.getString("btnReturn_Text"));
                        cmbRagReason.setEnabled(false);
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReason.setEnabled(false);
                        }

                        // Linear depreciation applies only to rags under VEN, so it is disabled
                        // and unticked for a return, recomputing the value when it was ticked.
                        if (returnToStockSettings.isVEN()) {
                            cbLinearDepreciation.setEnabled(false);
                            if (cbLinearDepreciation.isSelected()) {
                                cbLinearDepreciation.setSelected(false);
                                actionLinearDepreciation();
                            }
                        }

                        // The clear button follows the modifications or edit setting, under the
                        // same status rules.
                        btnClearModifications.setEnabled((modifications || returnToStockSettings.getSsEDITMODIFICATIONS() == 1) && !uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                        reselectDefaultLocation(true);

                        // Shows the reason when return is blocked and switches back to rag.
                        checkActionAvailability(1);
                        checkOOS();
                        break;
                    case 2: // Record as Rag
                        // A rag does not go to stock, so the out-of-service state is dropped.
                        isOutOfService = false;
                        oosRestriction = null;
                        cbRelatedToCustomer.setEnabled(false);
                        cmbStockGrade.setEnabled(false);
                        cmbWaist.setEnabled(false);
                        cmbLength.setEnabled(false);
                        cmbSize.setEnabled(false);
                        btnReturn.setText(res.getString("btnReturn_Text1"));
                        // OR pack items get OR rag reasons; EASYCARE gets the product-specific
                        // ones.
                        UniqueORPack uniqueOR = null;
                        try {
                            uniqueOR =
                                    ProxyAppServer.getInstance().getOrsMgr().isORPackContents(uniqueitem.getID(), true);
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                        if (uniqueOR != null) {
                            cmbRagReason.refreshForORPackContent(true, "ReturnToStock",
                                    uniqueitem.getCustomer() != null ? uniqueitem.getCustomer().getID() : -1L);
                        } else if (returnToStockSettings.hasEASYCARE()) {
                            cmbRagReason.refreshForEasyCare(true, uniqueitem.getCustomer().getID(),
                                    uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(),
                                    uniqueitem.getFinishingMethod().getID(), "ReturnToStock",
                                    returnToStockSettings.hasCUSTOMERRAGREASON() && uniqueitem.getCustomer() != null ? uniqueitem.getCustomer().getID() : -1L);
                        }
                        // Enabled, and the last rag reason is restored when nothing is selected.
                        cmbRagReason.setEnabled(true);
                        if (cmbRagReason.getSelectedItem() == null) {
                            cmbRagReason.setSelectedItem(prevRagReason);
                        }

                        // Touch screens use the button instead of the combo.
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReason.setEnabled(true);
                            cmbRagReason.setEnabled(false);
                        }
                        // Under VEN linear depreciation is offered for non-lease,
                        // non-customer-owned items outside the blocked statuses, restoring the
                        // last choice.
                        if (returnToStockSettings.isVEN()) {
                            cbLinearDepreciation.setEnabled(uniqueitem.getLeaseWeeks() == null && !uniqueitem.isCustomerOwned() && !uniqueitem.getStatus().getCode().equals("25") && (!uniqueitem.getStatus().getCode().equals("10") || returnToStockSettings.getSsCONFIRMPICKNOSCAN() != 1));
                            if (cbLinearDepreciation.isEnabled()) {
                                cbLinearDepreciation.setSelected(prevLinearDepreciation);
                                actionLinearDepreciation();
                            }
                        }
                        // A rag needs no location, so the selection and clear button are reset.
                        btnClearModifications.setEnabled(false);
                        stockRoomLocations = null;
                        btnRowLocation.selectLocation(null);
                        // checkActionAvailability shows nothing for action 2.
                        checkActionAvailability(2);
                        colorFieldsForNotOOSAndAllowSaving();
                        break;
                }
                // Stock and residual value follow the new mode.
                calculateAvailableStock();
                calculateAndDisplayResValue();

                // When no default reason applies, an enabled but empty reason combo is cleared.
                if (defaultReasonCode == null && cmbReason.isEnabled() && cmbReason.getSelectedItem() == null) {
                    cmbReason.clearField();
                }
                // The allowed actions depend on rag versus return, so enableAction runs again.
                enableAction();
            }

        }

    }

    private void checkActionAvailability(int action) {
        // Only return is checked: -4, -3 and -2 each have a message; other codes and action 2
        // leave message null.
        String message = null;
        if (action == 1) {
            switch (returnToStockAvailable) {
                case -4:
                    message = res.getString("msgNoReturnToStockNoRecordPassive");
                    break;
                case -3:
                    message = res.getString("msgNoReturnToStock");
                    break;
                case -2:
                    message = res.getString("allowReturnStockSizeMessage");
                    break;
            }
        }
        if (message != null) {
            JOptionPane.showMessageDialog(this, message);
            // After the message the other mode is selected: rag when return was refused.
            btnReturnToStock.setSelectedValue(action == 1 ? 2 : 1);
        }
    }

    /**
     * Reconfigures the non-unique tab for return or rag, then refreshes price and available stock.
     */
    private class ActionChangeListenerNU implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnReturnToStockNU) {
                switch (btnReturnToStockNU.getSelectedValue()) {
                    case 1: // Return to Stock
                        // The relation box is disabled when the unique tab's isRelatedCustomer is
                        // true.
                        cbRelatedToCustomerNU.setEnabled(isRelatedCustomer ? false : true);
                        cmbStockGradeNU.setEnabled(true);
                        cmbWaistNU.setEnabled(true);
                        cmbLengthNU.setEnabled(true);
                        cmbSizeNU.setEnabled(true);
                        btnReturnNU.setText(res.getString("btnReturn_Text"));
                        cmbRagReasonNU.setEnabled(false);
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReasonNU.setEnabled(false);
                        }
                        checkOOSForNU();
                        break;
                    case 2: // Record as Rag
                        cbRelatedToCustomerNU.setEnabled(false);
                        cmbStockGradeNU.setEnabled(false);
                        cmbWaistNU.setEnabled(false);
                        cmbLengthNU.setEnabled(false);
                        cmbSizeNU.setEnabled(false);
                        btnReturnNU.setText(res.getString("btnReturn_Text1"));
                        if (returnToStockSettings.hasEASYCARE()) {
                            // With EASYCARE the rag reasons are limited to the chosen product,
                            // size, finishing method and customer.
                            cmbRagReasonNU.refreshForEasyCare(true, srfCustomer.getSelectedCustomer().getID(),
                                    ((Product) cmbProduct.getSelectedItem()).getID(),
                                    ((SizeDefinition) cmbSizeDefinition.getSelectedItem()).getID(),
                                    wearerInventory.getFinishingMethod().getID());
                        }

                        cmbRagReasonNU.setEnabled(true);
                        // The last rag reason is preselected.
                        cmbRagReasonNU.setSelectedItem(prevRagReasonNU);
                        if (ABSSettings.getWorkstationSettings().isTouchScreenConnected()) {
                            btnRagReasonNU.setEnabled(true);
                            cmbRagReasonNU.setEnabled(false);
                        }
                        colorFieldsForNotOOSAndAllowSavingNU();
                        break;
                }
                // The price is only shown for rags, so it is refreshed on every switch.
                displayReplacementPriceNU();
                calculateAvailableStockNU();
            }

        }

    }

    /**
     * Content provider for the waist and length combo boxes
     */
    public class WaistLengthComboModel extends ABSPOTableModel {

        /**
         * True for the waist combo, false for the length combo; changes what is shown and how
         * lists are filtered.
         */
        boolean waist;

        public WaistLengthComboModel(boolean waist) {
            this.waist = waist;
        } // end of WaistLengthComboModel()---

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return "";
                default:
                    return null;
            } // end of switch---

        } // end of getColumnName()---

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return Integer.class;
                default:
                    return String.class;
            } // end of switch---
        } // end of getColumnClass()---

        public int getColumnCount() {
            return 1;
        } // end of getColumnCount()---

        /**
         * Column 0 shows the width for the waist model; for the length model it shows the length,
         * prefixed with the size code when several sizes share the width, such as "L32 | 32".
         */
        public Object getValueAt(int row, int col) {
            SizeDefinition size = (SizeDefinition) getObjectAt(row);
            switch (col) {
                case 0:
                    return waist ? size.getWidth()
                            : getDataArray().size() > 1 ? size.getCode() + " | " + size.getLength() : size.getLength();
                default:
                    return null;
            } // end of switch---

        } // end of getValueAt()---

        /**
         * The waist model keeps the first size of each width and drops sizes without width; the
         * length model stores the list as given.
         */
        public void setDataArray(ArrayList dataArray) {
            if (dataArray != null && waist) {
                ArrayList<SizeDefinition> newData = new ArrayList<SizeDefinition>();
                SizeDefinition size;
                for (Iterator<SizeDefinition> it = dataArray.iterator(); it.hasNext();) {
                    size = it.next();
                    if (size.getWidth() != null && !containsWidth(size.getWidth(), newData)) {
                        newData.add(size);
                    }
                }
                super.setDataArray(newData);
            } else {
                // Also reached with null to empty the list.
                super.setDataArray(dataArray);
            }
        }

        /**
         * Keeps sizes whose width equals the chosen waist text, then stores them through
         * setDataArray.
         */
        public void refresh(String waist, ArrayList dataArray) {
            if (dataArray != null) {
                ArrayList<SizeDefinition> newData = new ArrayList<SizeDefinition>();
                SizeDefinition size;
                for (Iterator<SizeDefinition> it = dataArray.iterator(); it.hasNext();) {
                    size = it.next();
                    if (size.getWidth() != null && size.getWidth().equals(waist)) {
                        newData.add(size);
                    }
                }
                setDataArray(newData);
            } else {
                setDataArray(null);
            }
        }

        /**
         * True when any stored size has the given width.
         */
        private boolean containsWidth(String width, ArrayList dataArray) {
            if (dataArray == null || dataArray.size() == 0) {
                return false;
            }
            Iterator<SizeDefinition> it = dataArray.iterator();
            SizeDefinition size = null;

            while (it.hasNext()) {
                size = it.next();
                if (size.getWidth().equals(width)) {
                    return true;
                }
            }

            return false;
        }

    }

    @Override
    public boolean canCloseChildDialogs() {
        // Lets the superclass refuse first, then cancels the clear-modifications dialog.
        boolean retValue = super.canCloseChildDialogs();
        if (!retValue) {
            return false;
        }

        if (clearForm != null) {
            clearForm.actionCancel();
        }

        return true;

    }


    public void checkAllFilled() {
        // The earlier state lets the end of the method move focus only on the step from incomplete
        // to complete.
        boolean prevAllFilled = isAllFilled();
        setAllFilled(true);

        // A missing reason, or focus still in a reason combo, makes the form incomplete.
        if (cmbReason.getSelectedItem() == null || focusOnCmbReasonOrRag) {
            setAllFilled(false);
        }

        // 1 = return to stock
        if (btnReturnToStock.getSelectedValue() == 1) {
            // A return needs a grade, the size fields for pants or plain sizes, and under the
            // stock room module at least one location.
            if (cmbStockGrade.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (pants && cmbWaist.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (pants && cmbLength.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (!pants && cmbSize.getSelectedItem() == null) {
                setAllFilled(false);
            }

            if (returnToStockSettings.hasSTOCKROOMMODULE()) {
                if (stockRoomLocations == null || stockRoomLocations.size() == 0) {
                    setAllFilled(false);
                }
            }
        } else if (cmbRagReason.getSelectedItem() == null || focusOnCmbReasonOrRag) {
            // A rag needs a rag reason, again not while a reason combo has focus.
            setAllFilled(false);
        }

        // This only enables Return; propertyChange disables it before calling, so an incomplete
        // form ends with Return disabled.
        if (isAllFilled()) {
            btnReturn.setEnabled(true);
        }

        // Focus moves to Return when the form has just become complete.
        if (!prevAllFilled && isAllFilled()) {
            btnReturn.requestFocus();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Null events are ignored, so internal refreshes can call this with null.
        if (evt == null) {
            return;
        }

        // Only value, selection, text and location events go further.
        if (!"valueChanged".equals(evt.getPropertyName()) &&
                !"selectedItem".equalsIgnoreCase(evt.getPropertyName()) &&
                !"text".equalsIgnoreCase(evt.getPropertyName()) &&
                !"rowLocationNU".equalsIgnoreCase(evt.getPropertyName()) &&
                !"rowLocation".equalsIgnoreCase(evt.getPropertyName())) {
            return;
        }
        
        // The superclass handles the event before this form's logic.
        super.propertyChange(evt);
        
        // Both location pickers are disabled while the event is processed.
        if (btnRowLocation != null) {
            btnRowLocation.setEnabled(false);
        }

        if (btnRowLocationNU != null) {
            btnRowLocationNU.setEnabled(false);
        }

        // Nothing more before the unique components exist.
        if (btnReturn == null) {
            return;
        }

        if (returnToStockSettings.hasSTOCKROOMMODULE()) {
            // A new unique location is stored and shown; under LST the ordered quantity is
            // refreshed for the chosen stock room and grade.
            if (evt.getPropertyName().equals("rowLocation")) {
                stockRoomLocations = btnRowLocation.getSelectedLocations();
                displayRowLocationInfo(stockRoomLocations, true);

                if (returnToStockSettings.isLST() && btnRowLocation.getStockRoom() != null &&
                        cmbStockGrade.getSelectedItem() != null) {
                    long qtyOrdered = determineOrderedQtyByReservation(uniqueitem.getProduct().getID(),
                            uniqueitem.getSizeDefinition().getID(),
                            btnRowLocation.getStockRoom().getID(),
                            ((QualityGrade) cmbStockGrade.getSelectedItem()).getPriority(),
                            uniqueitem.getID());
                    txtQtyOrdered.setText(qtyOrdered + "");

                    if (qtyOrdered > stockAvailable) {
                        txtQtyOrdered.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
                    }
                }
            }

            // A new non-unique location selection replaces the shared location list.
            if (evt.getPropertyName().equals("rowLocationNU")) {
                stockRoomLocations = btnRowLocationNU.getSelectedLocations();
                displayRowLocationInfo(stockRoomLocations, false);
            }

            // With grade and size complete for a return, the unique picker gets the new key for
            // quantity 1.
            if (btnReturnToStock.getSelectedValue() == 1 && uniqueitem != null &&
                    cmbStockGrade.getSelectedItem() != null &&
                    ((pants && cmbLength.getSelectedItem() != null && cmbWaist.getSelectedItem() != null) ||
                        (!pants && cmbSize.getSelectedItem() != null))) {
                Customer custRelated = null;
                if (cbRelatedToCustomer.isSelected()) {
                    custRelated = uniqueitem.getRelatedCustomer();
                }
                btnRowLocation.setFields(uniqueitem.getProduct(),
                    (SizeDefinition)(pants ? cmbLength.getSelectedItem() : cmbSize.getSelectedItem()),
                    custRelated,
                    txtCustomerOwned.isVisible(),
                    (QualityGrade) cmbStockGrade.getSelectedItem(), 1);
            }
        }

        // A new residual text refreshes the matching price.
        if (evt.getSource() == txtResidualValue && evt.getPropertyName().equals("text")) {
            displayReplacementPrice();
        }

        if (evt.getSource() == txtResidualValueNU && evt.getPropertyName().equals("text")) {
            displayReplacementPriceNU();
        }

        // Grade combo events run the grade handler.
        if (evt.getSource() == cmbStockGrade) {
            actionStockGradeSelected();
        }

        // Disabled before the check so a form that is no longer complete ends disabled.
        btnReturn.setEnabled(false);
        checkAllFilled();

        // Nothing more when the non-unique tab was not built.
        if (btnReturnNU == null) {
            return;
        }

        // The picker requests as many items as rows are ticked.
        if (returnToStockSettings.hasSTOCKROOMMODULE() && garmentsTable != null) {
            int quantity = 0;
            ArrayList dataArray = garmentsTable.getTableModel().getDataArray();

            if (dataArray != null) {
                Iterator it = dataArray.iterator();

                while (it.hasNext()) {
                    NonUniqueItem obj = (NonUniqueItem) it.next();

                    if (obj.isSelected()) {
                        quantity++;
                    }
                }
            }

            // With inventory, grade and sizes set for a return, the picker gets the non-unique
            // key.
            if (btnRowLocationNU != null && wearerInventory != null &&
                    btnReturnToStockNU.getSelectedValue() == 1 &&
                    cmbStockGradeNU.getSelectedItem() != null &&
                    ((pantsNU && cmbLengthNU.getSelectedItem() != null && cmbWaistNU.getSelectedItem() != null) ||
                        (!pantsNU && cmbSizeNU.getSelectedItem() != null))) {
                btnRowLocationNU.setFields(wearerInventory.getProduct(),
                    (SizeDefinition)(pantsNU ? cmbLengthNU.getSelectedItem() : cmbSizeNU.getSelectedItem()),
                    cbRelatedToCustomerNU.isSelected() ? srfCustomer.getSelectedCustomer() : null, false,
                    (QualityGrade) cmbStockGradeNU.getSelectedItem(), quantity);
            }
        }

        // The non-unique Return is disabled first and enabled below only when complete.
        btnReturnNU.setEnabled(false);

        // Mirrors checkAllFilled for the non-unique tab, but without the focus rule.
        boolean allFilledNU = true;

        if (cmbReasonNU.getSelectedItem() == null) {
            allFilledNU = false;
        }

        if (btnReturnToStockNU.getSelectedValue() == 1) {
            if (cmbStockGradeNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (pantsNU && cmbWaistNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (pantsNU && cmbLengthNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            if (!pantsNU && cmbSizeNU.getSelectedItem() == null) {
                allFilledNU = false;
            }

            // Under the stock room module the picker must hold a location list.
            if (returnToStockSettings.hasSTOCKROOMMODULE()) {
                if (btnRowLocationNU.getSelectedLocations() == null) {
                    allFilledNU = false;
                }
            }
        } else if (cmbRagReasonNU.getSelectedItem() == null) {
            allFilledNU = false;
        }

        if (allFilledNU) {
            btnReturnNU.setEnabled(true);

            // A changed value also moves focus to the reason button.
            if ("valueChanged".equalsIgnoreCase(evt.getPropertyName())) {
                btnReasonNU.requestFocus();
            }
        }
    }

    protected void displayRowLocationInfo(ArrayList<StockRoomLocation> stockRoomLocations, boolean unique) {
        // Fields are cleared, then filled from the first location.
        if (unique) {
            txtRow.setText("");
            txtLocation.setText("");

            if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                txtArea.setText("");
            }

            if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
                StockRoomLocation srl = stockRoomLocations.get(0);
                txtRow.setText(srl.getRowCode());
                txtLocation.setText(srl.getLocationCode());

                if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                    txtArea.setText(srl.getAreaCode());
                }
            }
        } else {
            txtRowNU.setText("");
            txtLocationNU.setText("");

            if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                txtAreaNU.setText("");
            }

            // For several non-unique locations the fields show the placeholder text.
            if (stockRoomLocations != null && stockRoomLocations.size() > 0) {
                if (stockRoomLocations.size() == 1) {
                    StockRoomLocation srl = stockRoomLocations.get(0);
                    txtRowNU.setText(srl.getRowCode());
                    txtLocationNU.setText(srl.getLocationCode());

                    if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                        txtAreaNU.setText(srl.getAreaCode());
                    }
                } else {
                    txtRowNU.setText(res.getString(" txtRowNU_Text"));
                    txtLocationNU.setText(res.getString(" txtRowNU_Text"));

                    if (returnToStockSettings.getSsUSESTOCKROOMLOCATIONAREA() == 1) {
                        txtAreaNU.setText(res.getString(" txtRowNU_Text"));
                    }
                }
            }
        }
    }

    /**
     * sets the unique item to the field.
     *
     * @param ui the unique item.
     * @param idCode the id code to display in the primary id field.
     *
     * @return false if the item could not be loaded for return to stock
     */
    public boolean setUniqueItemFromMaintainUnique(UniqueItem ui, String idCode) {
        // Marks the form as opened from the item maintenance screen; resetIDCodeFieldStatus then
        // leaves the scanner alone.
        calledFromMaintainUniqueItem = true;
        txtPrimaryID.setEditable(true);

        // The item is reloaded by primary ID for the return check.
        try {
        	UniqueItem uniqueItem = ((UniqueItem) ProxyAppServer.getInstance()
            .getScanMgr().getUniqueItemForReturnToStock(ui.getPrimaryID()));
            setCurrentObject(uniqueItem);
            txtPrimaryID.setText(idCode);
        } catch (Exception e) {
            // A ScanException shows its message, clears the form and reports failure.
            if (e instanceof ScanException) {
                JOptionPane.showMessageDialog(this, e.getMessage(),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                setCurrentObject(null);
                txtPrimaryID.setText("");
                resetIDCodeFieldStatus();
                ExceptionHandler.handle(e);
                return false;
            } else {
                // Other errors fall back to the passed item.
                setCurrentObject(ui);
                txtPrimaryID.setText(idCode);
                ExceptionHandler.handle(e);
            }
        }

        // The non-unique tab is disabled and the ID field locked, showing the primary ID as
        // tooltip.
        tabbedPanel.setEnabledAt(1, false);
        txtPrimaryID.setEditable(false);
        txtPrimaryID.setToolTipText(ui.getPrimaryID());

        // Reasons are set only inside a ReturnToStockForm.
        if (getParentDataEntryForm() instanceof ReturnToStockForm) {
            ReasonCode rc = null;

            try {
                rc = ProxyAppServer.getInstance().getReturnToStockMgr()
                                   .getDefaultReasonCodeFromFlags(ui);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            // Once any flag default was found, the flag is kept.
            if (rc != null) {
                isFlagPrevReasonCode = true;
            }

            // With a flag default, or after one was seen, the flag result is applied, clearing the
            // combo when null.
            if ((rc == null && isFlagPrevReasonCode) || (rc != null)) {
                setDefaultReasonCode(rc);
            } else if (prevAction == btnReturnToStock.getSelectedValue()) {
                // Otherwise, when the previous action is still selected, the last reason is
                // reused, else the parent form's stored reason.
                setDefaultReasonCode(prevReasonCode);

                if (cmbReason.getSelectedItem() == null) {
                    DataEntryFormIC parentDataEntryForm = getParentDataEntryForm();

                    if ((parentDataEntryForm != null) &&
                            (parentDataEntryForm instanceof ReturnToStockForm)) {
                        ReturnToStockForm returnToStockForm = (ReturnToStockForm)parentDataEntryForm;

                        if (returnToStockForm.getJUniqueItem() != null) {
                            cmbReason.setSelectedItem(returnToStockForm.getJUniqueItem().getReasonCode());
                        }
                    }
                }
            }
        }

        return true;
    }

    public void selectRagAndEnableRagOption() {
        // Selects and enables rag; the return option is left as it was.
        btnReturnToStock.getRBButton(2).setSelected(true);
        btnReturnToStock.getRBButton(2).setEnabled(true);       
    }

    public void setAllScanFlags(ArrayList scanFlags) {
        // Kept for the unique return and rag server calls.
        this.scanFlags = scanFlags;
    }

    /**
     * Checks the PLPC of the item; returns 0 when the item has no customer or the check fails.
     */
    protected int checkPLPC(UniqueItem ui) {
        // Items without a customer skip the check and count as allowed.
        if (ui.getCustomer() == null) {
            return 0;
        }

        int result = 0;

        try {
            // Under PHASEINOUTPLPC a found product list also refreshes isProductConverted;
            // otherwise that flag keeps its previous value.
            ProductListPerCustomer plpc = ReturnToStockHelper.getPLPC(uniqueitem);

            if ((plpc != null) && returnToStockSettings.hasPHASEINOUTPLPC()) {
                isProductConverted = ProxyAppServer.getInstance().getProductMgr().existsProductConversionForSourcePlpc(plpc.getID());
            }

            // The helper's code is returned; any failure is handed to handleWithLogOnly and counts
            // as allowed.
            result = ReturnToStockHelper.checkPLPC(uniqueitem, plpc);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        return result;
    }

    public void displayReplacementPrice() {
        // The price uses the item's customer.
        Customer cust = (uniqueitem != null) ? uniqueitem.getCustomer() : null;
        boolean loadCurrency = false;

        // Pool item code 1 without customer or related customer uses the last customer and loads
        // its currency.
        if ((cust == null) && (uniqueitem != null) &&
                (uniqueitem.getPoolItem() == 1) &&
                (uniqueitem.getRelatedCustomer() == null)) {
            cust = uniqueitem.getLastCustomer();
            loadCurrency = true;
        }

        // The price field is read-only.
        txtReplacePrice.setEnabled(false);

        switch (btnReturnToStock.getSelectedValue()) {
        case 1:

            // Return: with residual value history the server's replacement value and the customer
            // currency are shown, otherwise both are cleared.
            if (returnToStockSettings.hasRESIDUALVALUEHISTORY()) {
                try {
                    txtReplacePrice.setValue(ProxyAppServer.getInstance()
                                                           .getReturnToStockMgr()
                                                           .determineReplacementValue(uniqueitem,
                            plpcU, (ReasonCode) cmbReason.getSelectedItem(),
                            txtResidualValue.getValue()));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

                txtCurrency.setText((cust != null) ? cust.getCurrency().getCode() : "");
            } else {
                txtReplacePrice.setText("");
                txtCurrency.setText("");
            }

            break;

        case 2:

            // Rag: a price is shown for a non-zero residual, not customer-owned, with a customer.
            if ((txtResidualValue.getValue() != 0) && !uniqueitem.isCustomerOwned() &&
                    (cust != null)) {
                if (loadCurrency) {
                    try {
                        cust.setCurrency(ProxyAppServer.getInstance()
                                                       .getCustomerMgr()
                                                       .getCustomerCurrency(cust.getID()));
                    } catch (Exception e) {
                        ExceptionHandler.handleWithLogOnly(e, "Error");
                    }
                }

                txtCurrency.setText(cust.getCurrency().getCode());
                txtReplacePrice.setFractionDigits(cust.getCurrency().getDecimals());

                // Lease items show their residual amount.
                if (uniqueitem.getLeaseWeeks() != null) {
                    txtReplacePrice.setValue(uniqueitem.getResidualValueAmount());
                } else {
                    // Otherwise a temporary product list with billing method 1 is used to find a
                    // price of type 3 for today.
                    ProductListPerCustomer plpc = new ProductListPerCustomer();

                    plpc.setBillingMethod(1);
                    plpc.setCustomer(cust);
                    plpc.setProduct(uniqueitem.getProduct());
                    plpc.setSizeDefinition(uniqueitem.getSizeDefinition());

                    if (uniqueitem.getFinishingMethod() != null) {
                        plpc.setFinishingMethod(uniqueitem.getFinishingMethod());
                    }

                    GenericPrice price = null;

                    try {
                        price = ProxyAppServer.getInstance().getContractMgr()
                                .findPrice(3, plpc,
                                    ABSUtil.fromDateToLong(new Date(
                                            System.currentTimeMillis())));
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    // Price times residual percent: 40.00 at 25% gives 10.00; no price gives 0.
                    if (price != null) {
                        txtReplacePrice.setValue((price.getPrice() * txtResidualValue.getValue()) /
                            100.0);
                    } else {
                        txtReplacePrice.setValue(0.0);
                    }

                    // With residual value history the server's value replaces the computed one.
                    if (returnToStockSettings.hasRESIDUALVALUEHISTORY()) {
                        try {
                            txtReplacePrice.setValue(ProxyAppServer.getInstance()
                                                                   .getReturnToStockMgr()
                                                                   .determineReplacementValue(uniqueitem,
                                    plpc, (ReasonCode) cmbReason.getSelectedItem(),
                                    txtResidualValue.getValue()));
                        } catch (Exception e) {
                            ExceptionHandler.handle(e);
                        }
                    }
                }
            } else {
                txtReplacePrice.setText("");
                txtCurrency.setText("");
            }

            break;
        }
    }


    public void displayReplacementPriceNU() {
        // Return clears the price; rag with a residual value and a customer shows the customer's
        // price times the residual percent.
        int selectedIndex = this.btnReturnToStockNU.getSelectedValue();
        switch (selectedIndex) {
            case 1: {
                this.txtReplacePriceNU.setText("");
                this.txtCurrencyNU.setText("");
                break;
            }
            case 2: {
                if (this.txtResidualValueNU.getValue() != 0 && this.srfCustomer.getSelectedCustomer() != null) {

                    // Get the currency data of the customer
                    try {
                        Currency currency = ProxyAppServer.getInstance().getCustomerMgr().getCustomerCurrency(this.srfCustomer.getSelectedCustomer().getID());
                        this.txtCurrencyNU.setText(currency.getCode());
                        this.txtReplacePriceNU.setFractionDigits(currency.getDecimals());
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    // Look up the customer's price for this product and size
                    ProductListPerCustomer plpc = new ProductListPerCustomer();
                    // Temporary product list without finishing method, billing method 1.
                    plpc.setBillingMethod(1);
                    plpc.setCustomer(this.srfCustomer.getSelectedCustomer());
                    plpc.setProduct((Product) this.cmbProduct.getSelectedItem());
                    plpc.setSizeDefinition((SizeDefinition) this.cmbSizeDefinition.getSelectedItem());
                    GenericPrice price = null;
                    try {
                        price = ProxyAppServer.getInstance().getContractMgr().findPrice(3, plpc, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    if (price != null) {
                        this.txtReplacePriceNU.setValue((price.getPrice() * this.txtResidualValueNU.getValue()) / 100);
                    } else {
                        this.txtReplacePriceNU.setValue(0);
                    }
                } else {
                    this.txtReplacePriceNU.setText("");
                    this.txtCurrencyNU.setText("");
                }
                break;
            }
        }
    }

    protected boolean isSameStockAvailableDTO(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif,
                                              boolean isBillToCustomer, long prefferedStockroomID, boolean woForWearers) {
        // All ten query keys must match the cached query; without a cache there is no match.
        if (this.currentStockAvailableDTO == null) return false;
        return (this.currentStockAvailableDTO.getCustomerID() == customerID &&
                this.currentStockAvailableDTO.isCustomerOwned() == customerOwned &&
                this.currentStockAvailableDTO.getProductID() == productID &&
                this.currentStockAvailableDTO.getSizeDefinitionID() == sizeDefinitionID &&
                this.currentStockAvailableDTO.getPriority() == priority &&
                this.currentStockAvailableDTO.isOnlyNonUnique() == onlyNonUnique &&
                this.currentStockAvailableDTO.isAddModif() == addModif &&
                this.currentStockAvailableDTO.isBillToCustomer() == isBillToCustomer &&
                this.currentStockAvailableDTO.getPrefferedStockroomID() == prefferedStockroomID &&
                this.currentStockAvailableDTO.isWoForWearers() == woForWearers);
    }

    protected void calculateAvailableStock() {
        // Only the stock room module or LST need the figure.
        if (!returnToStockSettings.hasSTOCKROOMMODULE() && !returnToStockSettings.isLST()) return;

        try {
            // The customer comes from the session's current customer, -1 when none is set.
            long customerID = -1;
            if (ABSSettings.getCurrentCustomer() != null)
                customerID = ABSSettings.getCurrentCustomer().getID();
            boolean customerOwned = uniqueitem.isCustomerOwned();
            long productID = uniqueitem.getProduct().getID();
            long sizeID = uniqueitem.getSizeDefinition().getID();
            QualityGrade qg = (QualityGrade) this.cmbStockGrade.getSelectedItem();
            int priority;
            // Priority comes from the chosen grade, or the item's own grade when none is chosen.
            if (qg != null)
                priority = qg.getPriority();
            else
                priority = uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getPriority();//default

            boolean onlyNonUnique = false;
            boolean addModif = this.modifications;


            // Reuse the cached stock figure when the query is unchanged
            if (isSameStockAvailableDTO(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif,
                    this.cbRelatedToCustomer.isSelected(), 0L, true))
            {
                // A repeated query reuses the cached result.
                this.stockAvailable = this.currentStockAvailableDTO.getStockAvailable();
            } else {
                // A new query asks the stock room manager and caches key and result.
                this.stockAvailable = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableStock(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique,
                        addModif, this.cbRelatedToCustomer.isSelected(), 0L, true);
                this.currentStockAvailableDTO = new StockAvailableDTO(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif,
                        this.cbRelatedToCustomer.isSelected(), 0L, true);
                currentStockAvailableDTO.setStockAvailable(this.stockAvailable);
            }
            onlyNonUnique = true;
            addModif = false;

            // Negative results count as 0.
            if (this.stockAvailable < 0)
                this.stockAvailable = 0;
            if (returnToStockSettings.hasSTOCKROOMMODULE())
                this.txtActualStock.setText(this.stockAvailable + "");
        } catch (java.lang.NullPointerException npe) {
            // Missing data causes a NullPointerException and leaves the field empty.
            this.txtActualStock.setText("");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    protected void calculateAvailableStockNU() {
        // Same gate as the unique version.
        if (!returnToStockSettings.hasSTOCKROOMMODULE() && !returnToStockSettings.isLST()) return;

        try {
            long customerID = -1;
            long productID = wearerInventory.getProduct().getID();
            long sizeID;
            // The size comes from the length combo for pants, otherwise from the size combo.
            if (this.pantsNU)
                sizeID = ((SizeDefinition) this.cmbLengthNU.getSelectedItem()).getID();
            else
                sizeID = ((SizeDefinition) this.cmbSizeNU.getSelectedItem()).getID();
            boolean customerOwned = false;
            // Priority 1 unless a grade is found below.
            int priority = 1;
            QualityGrade qg = (QualityGrade) this.cmbStockGradeNU.getSelectedItem();
            if (qg != null)
                priority = qg.getPriority();
            else {// no grade selected: derive it from the age, else from the defaults
                // Without a chosen grade the age-based grade is tried, then the default grade for
                // customer, employment and reason.
                QualityGrade grade = determineTheoreticalGradeForAgeInWeeksNU(this.ageInWeeksNU);
                if (grade != null)
                    priority = grade.getPriority();
                else {
                    Customer customer = this.srfCustomer.getSelectedCustomer();
                    WearerEmployment we = (WearerEmployment) this.srfWearer.getPersistentObject();

                    // Without a selected customer the figure is not updated.
                    if (customer == null)
                        return;
                    try {
                        customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
                        we = (WearerEmployment) ProxyAppServer.getInstance().getGarmentMgr().getWearerEmployment(we.getID());
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }

                    grade = QualityGrade.determineDefaultGrade(productID, this.wearerInventory.getSizeDefinition().getID(), customer, we, (ReasonCode) this.cmbReasonNU.getSelectedItem());
                    if (grade != null) {
                        // The default grade is swapped for the equal instance in the loaded grade
                        // list.
                        grade = this.qualityGrades.get(this.qualityGrades.indexOf(grade));
                        priority = grade.getPriority();
                    }
                }
            }

            // Non-unique stock only, without modifications; no caching on this tab.
            boolean onlyNonUnique = true;
            boolean addModif = false;
            if (this.customer != null)
                customerID = this.customer.getID();
            // The tab's customer, -1 when none is set.
            this.stockAvailableNU = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableStock(customerID, customerOwned, productID, sizeID, priority, onlyNonUnique, addModif,
                    this.cbRelatedToCustomerNU.isSelected(), 0L, true);
            if (this.stockAvailableNU < 0)
                this.stockAvailableNU = 0;
            if (returnToStockSettings.hasSTOCKROOMMODULE())
                this.txtActualStockNU.setText(this.stockAvailableNU + "");
        } catch (java.lang.NullPointerException npe) {
            // Missing data leaves the field empty.
            this.txtActualStockNU.setText("");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    public void actionReplace(ReasonCode reason) {
        // Builds the work-order dialog for replacing the current item or selection.
        try {
            Customer customer = null;
            Wearer wearer = null;
            java.util.ArrayList inventories = null;

            // Tab 0 takes customer, wearer and inventory from the non-pool item; tab 1 from the
            // searches and the employment's inventories.
            if (this.tabbedPanel.getSelectedIndex() == 0) {
                customer = this.uniqueitem.getCustomer();
                wearer = ((UniqueItemNonPool) this.uniqueitem).getWearerEmployment().getWearer();
                if (((UniqueItemNonPool) this.uniqueitem).getWearerInventory() != null) {
                    inventories = new ArrayList();
                    inventories.add(((UniqueItemNonPool) this.uniqueitem).getWearerInventory());
                }
            } else {
                customer = this.srfCustomer.getSelectedCustomer();
                wearer = ((WearerEmployment) this.srfWearer.getPersistentObject()).getWearer();
                inventories = ((WearerEmployment) this.srfWearer.getPersistentObject()).getWearerInventories();
            }

            try {
                // The customer is reloaded and any earlier work-order dialog disposed.
                Customer cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customer.getID());
                if (this.dialogGenerateWorkOrder != null)
                    this.dialogGenerateWorkOrder.dispose();

                boolean generateFreeInventory = false;
                boolean allowFreeInventory = false;
                // Free inventory may be replaced when the setting allows it and the item is a free
                // extra garment; the default decides whether it starts ticked.
                if (returnToStockSettings.isSsALLOWFREEINVENTORY() && this.uniqueitem != null && this.uniqueitem instanceof UniqueItemNonPool &&
                        ((UniqueItemNonPool) this.uniqueitem).isFreeExtraGarment() && returnToStockSettings.getSsALLOWREPLACEFREEINVENTORY() == 1) {
                    allowFreeInventory = true;
                    if (returnToStockSettings.isDefaultALLOWREPLACEFREEINVENTORY())
                        generateFreeInventory = true;
                    else
                        generateFreeInventory = false;
                }
                // The non-unique rag reason is saved before the dialog opens.
                if (this.btnReturnToStockNU.getSelectedValue() == 2)
                    this.prevRagReasonNU = (RagReason) this.cmbRagReasonNU.getSelectedItem();

                // With a parent frame the dialog gets wearer and inventories; otherwise the
                // dialog's owner frame is used and both are null.
                if (this.getParentFrame() != null)
                    this.dialogGenerateWorkOrder = new GenerateWorkOrderForm(this.getParentFrame(), wearer, null, true, generateFreeInventory, allowFreeInventory, false, false, cust, inventories, false, reason, true, this, true, false, true, true, allowFreeInventory);
                else
                    this.dialogGenerateWorkOrder = new GenerateWorkOrderForm((java.awt.Frame) this.parentDialog.getParent(), null, null, true, generateFreeInventory, allowFreeInventory, false, false, cust, null, false, reason, true, this, true, false, true, true, allowFreeInventory);
                // This panel is registered for the dialog to call startReplace.
                this.dialogGenerateWorkOrder.setReplacementRenewal(this, cust, wearer, reason);
                // The requested-date defaults come from the item's employment, or from the
                // selected one.
                if (this.uniqueitem != null)
                    this.dialogGenerateWorkOrder.setAttributesForRequestedDate(((UniqueItemNonPool) this.uniqueitem).getWearerEmployment());
                else if (this.wearerEmployment != null)
                    this.dialogGenerateWorkOrder.setAttributesForRequestedDate(this.wearerEmployment);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void startReplace(String customerReference, Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom, boolean customerOwned, boolean customerRelated,
                             int activateFlag, boolean printWorkOrders, String remark, long stockroomID, boolean isExpressOrder, long priorityID, long workOrderReferenceNumberID, ReasonCode reasonCodeFreeOfCharge, boolean allowPhasedDelivery) {

        try {
            // Builds one ReplacementRenewal from the current tab's item or selected rows.
            java.util.ArrayList selections = new java.util.ArrayList();
            ReplacementRenewal rr = new ReplacementRenewal();
            long customerID = 0;

            // Tab 0 uses the item's employment, product, size, finishing method and inventory, -1
            // when none.
            if (this.tabbedPanel.getSelectedIndex() == 0) {
                if (this.uniqueitem != null) {
                    if (this.uniqueitem.getCustomer() != null)
                        customerID = this.uniqueitem.getCustomer().getID();
                    rr.setWearerEmployment(((UniqueItemNonPool) this.uniqueitem).getWearerEmployment());
                    rr.setEmploymentNr(((UniqueItemNonPool) this.uniqueitem).getWearerEmployment().getSequenceNumber());
                    rr.setProduct(this.uniqueitem.getProduct());
                    rr.setSize(this.uniqueitem.getSizeDefinition());
                    rr.setFinishingMethod(this.uniqueitem.getFinishingMethod());
                    rr.setWearerInventoryId((((UniqueItemNonPool) this.uniqueitem).getWearerInventory() != null ? ((UniqueItemNonPool) this.uniqueitem).getWearerInventory().getID() : -1L));
                    rr.addUniqueID(this.uniqueitem.getID());
                }
                rr.setStartDate(orderedDate);
            } else {
                // Tab 1 uses the searches and inventory, plus the IDs of all ticked rows.
                customerID = this.srfCustomer.getSelectedCustomer().getID();
                rr.setWearerEmployment((WearerEmployment) this.srfWearer.getPersistentObject());
                rr.setEmploymentNr(((WearerEmployment) this.srfWearer.getPersistentObject()).getSequenceNumber());
                if (this.wearerInventory != null) {
                    rr.setWearerInventoryId(this.wearerInventory.getID());
                    rr.setProduct(this.wearerInventory.getProduct());
                    rr.setSize(this.wearerInventory.getSizeDefinition());
                    rr.setFinishingMethod(this.wearerInventory.getFinishingMethod());
                } else {
                    rr.setWearerInventoryId(-1L);
                }

                ArrayList dataArray = this.garmentsTable.getTableModel().getDataArray();
                if (dataArray != null) {
                    Iterator it = dataArray.iterator();
                    NonUniqueItem obj;
                    while (it.hasNext()) {
                        obj = (NonUniqueItem) it.next();
                        if (obj.isSelected())
                            rr.addNonUniqueID(obj.getID());
                    }
                }
            }
            selections.add(rr);

            ABSResourceBundle resReplacement = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
            // Modal progress dialog for the replacement.
            JModalGenerationProgress progressDlg = new JModalGenerationProgress(resReplacement.getString("Replacement_Renewal1"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setModal(true);
            // The thread starts before the modal dialog is shown, because setVisible(true) blocks.
            new ReplaceThread(selections,
                    customerID,
                    false,
                    customerReference,
                    orderedDate,
                    requestedDate,
                    reasonCode,
                    deliverFrom,
                    customerOwned,
                    customerRelated,
                    (this.tabbedPanel.getSelectedIndex() == 0),
                    activateFlag,
                    printWorkOrders,
                    remark,
                    stockroomID,
                    this.uniqueitem,
                    isExpressOrder,
                    priorityID,
                    workOrderReferenceNumberID, (this.uniqueitem != null ? this.uniqueitem.getBusinessUnit() : ABSSettings.getCurrentBusinessUnit()),
                    reasonCodeFreeOfCharge, allowPhasedDelivery, progressDlg).
                    start();
            // This panel also listens, so processFinished resets the form.
            progressDlg.addABSProcessListener(this);
            progressDlg.setVisible(true);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }


    /**
     * Runs the replacement on the server with progress callbacks and, in processFinished, performs
     * the return or rag using the first work order.
     */
    private class ReplaceThread extends Thread implements ABSProcessListener {

        ABSResourceBundle    res = ABSResourceBundle.getBundle("ReplacementRenewal_Res");
        ArrayList            selections;
        long                 customerID;
        /**
         * Passed to the server unchanged; startReplace gives false.
         */
        boolean              test;
        String               customerReference;
        String               remark;
        Date                 orderedDate;
        Date                 requestedDate;
        ReasonCode           reasonCode;
        int                  deliverFrom;
        boolean              customerOwned;
        boolean              customerRelated;
        JModalGenerationProgress progressDlg;
        boolean              tabUnique;
        int                  activateFlag;
        boolean              printWorkOrders;
        long                 stockroomID;
        boolean              isExpressOrder;
        ArrayList            workorders;
        /**
         * Item at start time; used for the rag after replacement.
         */
        UniqueItem           ui;
        long                 priority;

        private long workOrderReferenceNumberID;

        BusinessUnit bu;
        ReasonCode   reasonCodeFreeOfCharge;
        boolean      allowPhasedDelivery;

        public void run() {          
            try {
                CallbackObject callbackObject = progressDlg.getCallbackObject() ;
                // Returns the created work orders, read by processFinished.
                workorders = ProxyAppServer.getInstance().getGarmentMgr().replacementRenewalWithPhasedDelivery(callbackObject, customerID, selections, test, customerReference, ABSUtil.fromDateToLong(orderedDate), ABSUtil.fromDateToLong(requestedDate), reasonCode, deliverFrom, customerOwned, customerRelated, activateFlag, remark, false, "ReturnToStock", stockroomID, isExpressOrder, allowPhasedDelivery, priority, workOrderReferenceNumberID, bu, reasonCodeFreeOfCharge);
            } catch (Exception ex) {               
                // A failure closes the progress dialog and shows an error.
                progressDlg.dispose();               
                ExceptionHandler.handleWithDialog(ex, res.getString("Failed_to_make"));
            }
        }

        public void processStarted() {
        }

        public void processFinished() {
            // Unique tab: the first work order's ID becomes the replacement link, -1 without
            // orders.
            if (tabUnique) {
                long replacementWorkOrderID = -1;
                WorkOrder wo = null;
                if (workorders != null && workorders.size() > 0) {
                    wo = (WorkOrder) workorders.get(0);
                    replacementWorkOrderID = wo.getID();
                }
                if (btnReturnToStock.getSelectedValue() == 1) {
                    // For a return the item takes the work order's user and timestamp before the
                    // return call.
                    if(wo != null) {
                      uniqueitem.setSystemUserID(wo.getSystemUserID());
                      uniqueitem.setTimestamp(wo.getTimestamp());
                    }
                    actionReturnToStock(replacementWorkOrderID);
                } else {
                    // Rag links the same work order.
                    actionRag(ui, replacementWorkOrderID);
                }
            } else {
                // Non-unique tab: the call waits (waitLock true), then the table is refilled.
                if (btnReturnToStockNU.getSelectedValue() == 1) {
                    actionReturnToStockNU(true);
                } else {
                    actionRagNU(emblems, true);
                }
                garmentsTable.populate(wearerInventory);
            }

            // Work orders print on a separate thread.
            if (printWorkOrders) {
            new Thread() {
                public void run() {
                    GenerateWorkOrderForm.printWorkOrders(workorders);
                }
            }.start();
            }
        }

        ReplaceThread(ArrayList selections, long customerID, boolean test, String customerReference,
                      Date orderedDate, Date requestedDate, ReasonCode reasonCode, int deliverFrom,
                      boolean customerOwned, boolean customerRelated,
                      boolean tabUnique, int activateFlag,
                      boolean printWorkOrders, String remark, long stockroomID, UniqueItem ui,
                      boolean isExpressOrder, long priorityID,
                      long workOrderReferenceNumberID, BusinessUnit bu,
                      ReasonCode reasonCodeFreeOfCharge, boolean allowPhasedDelivery, JModalGenerationProgress progressDlg)
            throws RemoteException

        {
            // Daemon thread, so it does not keep the JVM alive.
            setDaemon(true);
            this.selections = selections;
            this.customerID = customerID;
            this.test = test;
            this.customerReference = customerReference;
            this.remark = remark;
            this.orderedDate = orderedDate;
            this.requestedDate = requestedDate;
            this.reasonCode = reasonCode;
            this.deliverFrom = deliverFrom;
            this.customerOwned = customerOwned;
            this.customerRelated = customerRelated;
            this.tabUnique = tabUnique;
            this.activateFlag = activateFlag;
            this.printWorkOrders = printWorkOrders;
            this.stockroomID = stockroomID;
            this.ui = ui;
            this.isExpressOrder = isExpressOrder;
            this.priority = priorityID;
            this.workOrderReferenceNumberID = workOrderReferenceNumberID;
            this.bu = bu;
            this.reasonCodeFreeOfCharge = reasonCodeFreeOfCharge;
            this.allowPhasedDelivery = allowPhasedDelivery;
            this.progressDlg = progressDlg;
            // Registered on the progress dialog so processFinished runs when it ends.
            this.progressDlg.addABSProcessListener(this);                       
            // The callback object is keyed by this thread's hash code; a CallbackThread feeds its
            // progress to the dialog.
            CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg,callbackObj);
            callbackThread.start();
        }
    }

    public void rag(){
    }

    public boolean hasNonUniqueItemEmblems() {
        // The inventory's emblem template is used, otherwise the product list's.
        EmblemTemplate et = wearerInventory.getEmblemTemplate();
        if (et == null) {
        	try {
            	// The product list is looked up with finishing method first, then without.
            	if (plpcNU == null && wearerInventory.getFinishingMethod() != null)
                    plpcNU = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(srfCustomer.getPersistentObject().getID(),
                    															            wearerInventory.getProduct().getID(),
                    															            wearerInventory.getSizeDefinition().getID(),
                    															            wearerInventory.getFinishingMethod().getID(),
                    															            ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                if (plpcNU == null)
                    plpcNU = ProxyAppServer.getInstance().getScanMgr().getProductListPerCustomer(srfCustomer.getPersistentObject().getID(),
                                                                                                                    wearerInventory.getProduct().getID(),
                                                                                                                    wearerInventory.getSizeDefinition().getID(),
                                                                                                                    -1l,
                                                                                                                    ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
                if (plpcNU != null) et = plpcNU.getEmblemTemplate();
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        // No template means no emblems.
        if (et == null) return false;
        try {
            // True when the template has at least one line; errors count as none.
            long id = ProxyAppServer.getInstance().getHelperMgr().
                      getIDByCode("EMBLEMTEMPLATELINE", "EMBLEMTEMPLATE_ID", "EMBLEMTEMPLATELINE_ID", et.getID());

            return (id > 0);
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
            return false;
        }
    }

    protected static boolean hasAdvancedPickingModule() {
        // Plant module check; failure shows a dialog and returns false.
        try {
    	    boolean hasAdvPicking = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");    	 
            return  hasAdvPicking;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "Cannot determine if ADVANCEDPICKING module is installed");
        }
        return false;
    }

    public void actionDetachEmblems() {
        // Any earlier dialog is disposed. Mode 1 for return, 3 for rag.
        if (detachEmblemDlg != null) detachEmblemDlg.dispose();
        try {
            detachEmblemDlg = new DetachEmblemDialog(MainFrame.getInstance(), false, this, uniqueitem, null, 0, (btnReturnToStock.getSelectedValue() == 1) ? 1 : 3, null);
        } catch (Exception e) {
            // If the dialog cannot be built, the return or rag proceeds directly.
            actionReturnToStockOrRagReason();
        }
    }

    public void actionDetachEmblemsNU() {
        // Non-unique variant: mode 2 for return, 4 for rag, with the number of ticked rows.
        if (detachEmblemDlg != null) detachEmblemDlg.dispose();

        try {
            EmblemTemplate et = wearerInventory.getEmblemTemplate();
            if (et == null) et = plpcNU.getEmblemTemplate();

            ArrayList dataArray = garmentsTable.getTableModel().getDataArray();
            int qty= 0;
            if (dataArray != null) {
                Iterator it = dataArray.iterator();
                NonUniqueItem obj;
                while (it.hasNext()) {
                    obj = (NonUniqueItem) it.next();
                    if (obj.isSelected()) qty++;
                }
            }
            detachEmblemDlg = new DetachEmblemDialog(MainFrame.getInstance(), this, null, et, qty, (btnReturnToStockNU.getSelectedValue() == 1) ? 2 : 4);
        } catch (Exception e) {
            // On failure the submit proceeds without emblems.
            actionReturnToStockOrRagReasonNU(null);
        }
    }

    public void setCustomerField(Customer customer) {
        txtCustomerU.setCustomer(customer);
    }

    public void setDefaultReasonCode(ReasonCode rc) {
        // Null clears the combo; otherwise the code is selected.
        defaultReasonCode = rc;
        if (rc == null) {
            cmbReason.clearField();
            return;
        }
        cmbReason.setSelectedItem(rc);
    }

    private ReasonCode getDefaultReasonCodeForNonUnique() {
        // Flag per row: the row's own flag, else the wearer's, else the employment's.
        ReasonCode rc = null;
        ArrayList<NonUniqueItem> dataArray = garmentsTable.getTableModel().getDataArray();
        if (dataArray != null) {
            NonUniqueItem obj = null;
            // Smaller priority numbers win, starting at 99.
            short highestFlagPriority = 99;
            Date mostRecentFlagStartDate = ABSUtil.getABSMinDate();
            Iterator<NonUniqueItem> it = dataArray.iterator();
            while (it.hasNext()) {
                obj = it.next();
                Flag flag = null;
                Date flagStartDate = null;
                if (obj.getFlag() != null) {
                    flag = obj.getFlag();
                    flagStartDate = obj.getFlagStartDate();
                } else if (wearerEmployment != null  && wearerEmployment.getWearer() != null
                        && wearerEmployment.getWearer().getFlag() != null) {
                    flag = wearerEmployment.getWearer().getFlag();
                    flagStartDate = wearerEmployment.getWearer().getFlagStartDate();
                } else if (wearerEmployment != null && wearerEmployment.getFlag() != null) {
                    flag = wearerEmployment.getFlag();
                    flagStartDate = wearerEmployment.getFlagStartDate();
                }
                // Only selected rows with a flag carrying a default reason count.
                if (obj.isSelected()) {
                    if (flag != null && flag.getDefaultReasonCode() != null) {
                        short thisFlagPriority = flag.getPriority();
                        // Lowest priority wins; equal priorities go to the later start date.
                        // Example: priorities 3 and 2 give the reason of the priority 2 flag.
                        boolean thisIsTheOne = rc == null || thisFlagPriority < highestFlagPriority ||
                            (thisFlagPriority == highestFlagPriority && ABSUtil.compareSQLDates(flagStartDate, mostRecentFlagStartDate) > 0);
                        if (thisIsTheOne) {
                            rc = flag.getDefaultReasonCode();
                            highestFlagPriority = thisFlagPriority;
                            mostRecentFlagStartDate = flagStartDate;
                        }
                    }
                }
            }
        }
        return rc;
    }

    private long determineOrderedQty(long productId, long sizeDefinitionId, long srOrBuId, int qgPriority, long uiId) {
    	// Ordered quantity, 0 after a failure.
    	long ret = 0l;
        try {
            ret = ProxyAppServer.getInstance().getGarmentMgr().getOrderedQty(productId, sizeDefinitionId, srOrBuId, qgPriority, uiId);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return ret;
    }

    private long determineOrderedQtyByReservation(long productId, long sizeDefinitionId, long stockroomId, int qualityGradePriority, long uniqueItemId) {
        // Reserved ordered quantity, 0 after a failure.
        long quantity = 0L;
        try {
            quantity = ProxyAppServer.getInstance().getGarmentMgr().getOrderedQtyByReservation(productId, sizeDefinitionId, stockroomId, qualityGradePriority, uniqueItemId);
        } catch (Exception exception) {
            ExceptionHandler.handle(exception);
        }
        return quantity;
    }

    private void actionLinearDepreciation() {
        // The cache is cleared so the value is recomputed with or without linear depreciation.
        prevResidualValueDTO = null;
        calculateAndDisplayResValue();
        if (cbLinearDepreciation.isEnabled()) {
            // When enabled, the box locks the entered value when ticked or for customer-owned and
            // blocked statuses; otherwise non-lease items may edit it.
            if (cbLinearDepreciation.isSelected() || uniqueitem.isCustomerOwned()
                    || uniqueitem.getStatus().getCode().equals("25")
                    || (uniqueitem.getStatus().getCode().equals("10") && returnToStockSettings.getSsCONFIRMPICKNOSCAN() == 1)) {
                txtResidualValue.setEnabled(false);
            } else {
                txtResidualValue.setEnabled((uniqueitem.getLeaseWeeks() == null) && !(returnToStockSettings.isVEN() && cbLinearDepreciation.isSelected()));
            }
            // Stored for the next rag.
            prevLinearDepreciation = cbLinearDepreciation.isSelected();
        }
    }

    private void openReasonPane(int reasonCodeComboBox) {
        // 0 reason, 1 rag reason, 2 and 3 their non-unique versions.
        switch (reasonCodeComboBox) {
        case 0:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbReason, cmbReason.getDataArray());
            reasonPane.setTitle(res.getString("lblReason_Text"));
            break;

        case 1:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbRagReason, cmbRagReason.getDataArray());
            reasonPane.setTitle(res.getString("lblRagReason_Text"));
            break;

        case 2:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbReasonNU, cmbReasonNU.getDataArray());
            reasonPane.setTitle(res.getString("lblReason_Text"));
            break;

        case 3:
            reasonPane = new JReasonCodePane(getParentFrame(), cmbRagReasonNU, cmbRagReasonNU.getDataArray());
            reasonPane.setTitle(res.getString("lblRagReason_Text"));
            break;
        }
        // The picker is centred on the parent frame.
        reasonPane.setLocationRelativeTo(parentFrame);
        reasonPane.setVisible(true);
    }

    private void colorFieldsForOOSAndDenySaving() {
        // Red fields with white disabled text and a tooltip mark an out-of-service combination.
        txtProduct.setBackgroundNoRestrictions(ABSStyleProperties.NEW_RED_COLOR);
        txtSize.setBackgroundNoRestrictions(ABSStyleProperties.NEW_RED_COLOR);
        cmbSize.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        cmbSize.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);
        cmbStockGrade.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        cmbStockGrade.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);

        txtProduct.setToolTipText(res.getString("toolTipOutOfService"));
        cmbSize.setToolTipText(res.getString("toolTipOutOfService"));
        cmbStockGrade.setToolTipText(res.getString("toolTipOutOfService"));
    }

    private void colorFieldsForNotOOSAndAllowSaving() {
        // Restores look-and-feel colours and removes the tooltips.
        txtProduct.setBackgroundNoRestrictions(UIManager.getColor("TextField.backgroundG"));
        txtSize.setBackgroundNoRestrictions(UIManager.getColor("TextField.backgroundG"));
        cmbSize.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        cmbSize.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
        cmbStockGrade.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        cmbStockGrade.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));

        txtProduct.setToolTipText(null);
        cmbSize.setToolTipText(null);
        cmbStockGrade.setToolTipText(null);
    }


	private void checkOOS()
	{
		// Checked only for a return under PSPOOS.
		if((btnReturnToStock.getSelectedValue()!= 2) && returnToStockSettings.hasPSPOOS())
		{
			// Needs product, size, grade and stock room.
			if(uniqueitem.getProduct() != null && cmbSize.getSelectedItem() != null && cmbStockGrade.getSelectedItem() != null && btnRowLocation.getStockRoom() != null){
				boolean isOOS = ReturnToStockHelper.isOutOfService(uniqueitem,btnRowLocation.getStockRoom().getID(),((QualityGrade)cmbStockGrade.getSelectedItem()).getID(),((SizeDefinition)cmbSize.getSelectedItem()).getID());
				isOutOfService = isOOS;
				if(isOOS)
				{
					colorFieldsForOOSAndDenySaving();
					
					// When out of service the restriction is read; restriction 2 disables Return
					// and the picker is told.
					oosRestriction = ReturnToStockHelper.getStockRoomOOSRestriction(btnRowLocation.getStockRoom().getID(), OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
					int restriction = (oosRestriction != null)?(int) oosRestriction.getID():-1;
					if (restriction == 2) {
						btnReturn.setEnabled(false);
					}
       				// -1 when the stock room has no restriction.
       				btnRowLocation.setOosRestriction(restriction);
				}
				else
				{
					colorFieldsForNotOOSAndAllowSaving();
				}
			}
		}
	}

	private void checkOOSForNU()
	{
		// The product and size must both be selected, because both are cast and dereferenced
		// below.
		if(returnToStockSettings.hasPSPOOS() && (cmbProduct.getSelectedItem() != null && cmbSizeNU.getSelectedItem() != null) && cmbStockGradeNU.getSelectedItem() != null && btnRowLocationNU.getStockRoom() != null)
		{
			// The stock room manager decides; failures count as not out of service.
			boolean isOOS = false;
			try {
				isOOS = ProxyAppServer.getInstance().getStockRoomMgr().checkOutOfService(btnRowLocationNU.getStockRoom().getID(),((Product)cmbProduct.getSelectedItem()).getID(),((SizeDefinition)cmbSizeNU.getSelectedItem()).getID(),((QualityGrade)cmbStockGradeNU.getSelectedItem()).getID(),null,-1L);
				isOutOfService = isOOS;
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				ex.printStackTrace();
				isOOS = false;
			}
			if(isOOS)
			{
				colorFieldsForOOSAndDenySavingNU();
				
				// Restriction 2 disables Return; the picker learns the restriction.
				oosRestriction = ReturnToStockHelper.getStockRoomOOSRestriction(btnRowLocationNU.getStockRoom().getID(), OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
				int restriction = (oosRestriction != null)?(int) oosRestriction.getID():-1;
				if (restriction == 2) {
					btnReturnNU.setEnabled(false);
				}
				btnRowLocationNU.setOosRestriction(restriction);
			}
			else
			{
				// Not out of service clears the restriction.
				oosRestriction = null;
				colorFieldsForNotOOSAndAllowSavingNU();
			}
		}
	}

	private void colorFieldsForOOSAndDenySavingNU()
	{
		// Same colouring as the unique tab, on the product, size and grade combos.
		cmbProduct.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		cmbProduct.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);
		cmbSizeNU.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		cmbSizeNU.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);
		cmbStockGradeNU.comboBoxEditor.txtEditor.setBackground(ABSStyleProperties.NEW_RED_COLOR);
		cmbStockGradeNU.comboBoxEditor.txtEditor.setDisabledTextColor(Color.WHITE);

		cmbProduct.setToolTipText(res.getString("toolTipOutOfService"));
		cmbSizeNU.setToolTipText(res.getString("toolTipOutOfService"));
		cmbStockGradeNU.setToolTipText(res.getString("toolTipOutOfService"));
	}

	private void colorFieldsForNotOOSAndAllowSavingNU()
	{
		// Restores the non-unique combos' colours and tooltips.
		cmbProduct.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		cmbProduct.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		cmbSizeNU.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		cmbSizeNU.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		cmbStockGradeNU.comboBoxEditor.txtEditor.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		cmbStockGradeNU.comboBoxEditor.txtEditor.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
		
		cmbProduct.setToolTipText(null);
		cmbSizeNU.setToolTipText(null);
		cmbStockGradeNU.setToolTipText(null);		
	}

	public void openComPorts()
	{
		// Restarts reading when the field exists.
		if(txtPrimaryID != null)txtPrimaryID.startReading();
	}

	 /**
	  *  <p> Resets the list of scanned barcodes to an empty list and
	  * restarts reading </p> 
	  */
	public void resetIDCodeFieldStatus() {
        // the scanner is not reset when called from maintain unique item
        if (calledFromMaintainUniqueItem) {
            return;
        }
	    // Clears scanned barcodes and restarts reading.
	    txtPrimaryID.resetBarcodesScanned();
	    txtPrimaryID.initializeAndStartReading();
	    txtPrimaryID.startReading();	    
	}	

	private double determineResidualValue(UniqueItem ui)
	{
		
// if the item has a non-zero residual value (as recorded in Items) this value is passed in the parameter ui and we
// come here straight ahead to return it
		if(ui.getResidualValue() > 0 && !returnToStockSettings.hasRESIDUALVALUEHISTORY())return ui.getResidualValue();

		// The range width is reset so a failed calculation reports 0.
		normLifeTime = 0;
		
		ProductListPerCustomer plpc = null;
		ResidualValueScheme rvs;
		int age = 0;

		// avoid recalculating the value for the same item
		if(prevResidualValueDTO != null)
		{
			// The cache is keyed only on the item ID; the reason code and linear depreciation
			// handlers clear it so that those changes trigger a new calculation.
			if(prevResidualValueDTO.getID() == ui.getID())return prevResidualValueDTO.getNumberDouble();
		}
		
 		// Values are cached per item ID, so repeated calls for the same item return the same
 		// number until the cache is cleared.
 		try
 		{
 			long customerId = -1;
 			double value = -1.0;
 			try
 			{
 				// A server value of 0 or more is used and cached; a failure leaves -1 and the
 				// calculation continues.
 				value = ProxyAppServer.getInstance().getReturnToStockMgr().getResidualValueForMissingUICust(ui);
 			} catch(Exception e)
 			{
 				ExceptionHandler.handle(e);
 			}
 			if(value >= 0)
 			{
 				prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,value);
 				return value;
 			}
 			
			// VEN with linear depreciation reads element 1 of the server list as a Long.
			if (returnToStockSettings.isVEN() && cbLinearDepreciation.isSelected()) {
	 			ArrayList resValue = null;
	 			try {
					resValue = ProxyAppServer.getInstance().getScanMgr().getResidualValueWithLinearDepreciation(uniqueitem, ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())));
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				// The value is read from index 1, so the list must hold at least two elements.
				if (resValue == null || resValue.size() < 2) {
					prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,0);
					return 0;
				}
				prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,((Long)resValue.get(1)).longValue());
				return ((Long)resValue.get(1)).longValue();
			} else {
		 		try {
					// Otherwise customer, product list and scheme come from the server.
					customerId = ProxyAppServer.getInstance().getReturnToStockMgr().determineCustomerID(ui);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				try {
					plpc = ProxyAppServer.getInstance().getReturnToStockMgr().determinePlpcForResidual(ui,customerId);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				// The product list is stored for the action and price code.
				plpcU = plpc;
				// No product list gives 0.
				if (plpc == null) {
					prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,0);
					return 0;
				}
				// A default scheme is used if the server call fails.
				rvs = new ResidualValueScheme();
				try {
					rvs = ProxyAppServer.getInstance().getReturnToStockMgr().determineResidualValueScheme((ReasonCode)cmbReason.getSelectedItem(),plpc);
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
				// Basis 1 uses age in weeks, 2 uses washes, 3 asks the server for a
				// replacement-price value.
				if(rvs.getCalculationBasis() == 1)
				{
					age = ageInWeeks;
				}
				else if(rvs.getCalculationBasis() == 2)
				{
					age = ui.getWashesTotal();
				}
				else if(rvs.getCalculationBasis() == 3)
				{
					try {
						value = ProxyAppServer.getInstance().getReturnToStockMgr().determineResidualValueForReplPrice(ui,plpc,rvs);
					} catch(Exception e) {
						ExceptionHandler.handle(e);
					}
					prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,value);
					return value;
				}
		
// here age is the caclulation basis, either time or washes...
				if(rvs.getCalculationBasis() != 3)
				{
					// Age or washes of 0 return 100, uncached.
					if(age == 0)return 100;
// here age is ageInWeeks or washes total for current unique item...			
					ResValSchemeDefinition def = rvs.getProperDefinition(age);
					// The matching definition gives the range width and the value.
					if(def != null)
					{
						normLifeTime = def.getRangeEnd() - def.getRangeStart();
						value = def.getCalculatedValue(age);
						prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,value);
						return value;
					}
				}
			}
		}
		catch(Exception e){ExceptionHandler.handle(e);}
		
		// All remaining paths cache and return 0.
		prevResidualValueDTO = new DTONumberDouble(ui.getID(),-1,0);
		return 0;
	}	

	private static class StockAvailableDTO extends DTONumber
	{
 		/**
 		 * Query key for available stock. isSameStockAvailableDTO compares all ten fields.
 		 */
 		private long customerID;
		private boolean customerOwned;
		private long productID;
		private long sizeDefinitionID;
		private int priority;
		private boolean onlyNonUnique;
		private boolean addModif;
		private boolean isBillToCustomer;
		private long prefferedStockroomID;
		private boolean woForWearers;
		
		/**
		 * Result, set after construction.
		 */
		private long stockAvailable;

		public StockAvailableDTO(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, 
							int priority, boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, 
							boolean woForWearers)
		{
			this.customerID = customerID;
			this.customerOwned = customerOwned;
			this.productID = productID;
			this.sizeDefinitionID = sizeDefinitionID;
			this.priority = priority;
			this.onlyNonUnique = onlyNonUnique;
			this.addModif = addModif;
			this.isBillToCustomer = isBillToCustomer;
			this.prefferedStockroomID = prefferedStockroomID;
			this.woForWearers = woForWearers;
		}
		
		private void setCustomerID(long customerID)
		{
			this.customerID = customerID;
		}
		
		private long getCustomerID(){
			return customerID;
		}
		
		private void setCustomerOwned(boolean customerOwned)
		{
			this.customerOwned = customerOwned;
		}
		
		private boolean isCustomerOwned(){
			return customerOwned;
		}
		
		private void setProductID(long productID)
		{
			this.productID = productID;
		}
		
		private long getProductID(){
			return productID;
		}
		
		private void setSizeDefinitionID(long sizeDefinitionID)
		{
			this.sizeDefinitionID = sizeDefinitionID;
		}
		
		private long getSizeDefinitionID(){
			return sizeDefinitionID;
		}
		
		private void setPriority(int priority)
		{
			this.priority = priority;
		}
		
		private int getPriority(){
			return priority;
		}
		
		private void setOnlyNonUnique(boolean onlyNonUnique)
		{
			this.onlyNonUnique = onlyNonUnique;
		}
		
		private boolean isOnlyNonUnique(){
			return onlyNonUnique;
		}
		
		private void setAddModif(boolean addModif)
		{
			this.addModif = addModif;
		}
		
		private boolean isAddModif(){
			return addModif;
		}
		
		private void setIsBillToCustomer(boolean isBillToCustomer)
		{
			this.isBillToCustomer = isBillToCustomer;
		}
		
		private boolean isBillToCustomer(){
			return isBillToCustomer;
		}
		
		private void setPrefferedStockroomID(long prefferedStockroomID)
		{
			this.prefferedStockroomID = prefferedStockroomID;
		}
		
		private long getPrefferedStockroomID(){
			return prefferedStockroomID;
		}
		
		private void setWoForWearers(boolean woForWearers)
		{
			this.woForWearers = woForWearers;
		}
		
		private boolean isWoForWearers(){
			return woForWearers;
		}
		
		private void setStockAvailable(long stockAvailable)
		{
			this.stockAvailable = stockAvailable;
		}
		
		private long getStockAvailable(){
			return stockAvailable;
		}
	}

	private static class RowLocationFieldsDTO extends DTONumber
	{
		/**
		 * Inputs of RowLocationButton.setFields plus the default locations returned.
		 */
		private Product product;
		private SizeDefinition sizeDefinition;
		private Customer customerRelated;
		private boolean customerOwned;
		private QualityGrade qualityGrade;
		private int qtyRequired;
		/**
		 * Set after construction with the button's defaults.
		 */
		private ArrayList<StockRoomLocation> stockRoomLocationList;
		
		public RowLocationFieldsDTO(Product product, SizeDefinition sizeDefinition
									, Customer customerRelated, boolean customerOwned
									, QualityGrade qualityGrade, int qtyRequired)
		{
			this.product = product;
			this.sizeDefinition = sizeDefinition;
			this.customerRelated = customerRelated;
			this.customerOwned = customerOwned;
			this.qualityGrade = qualityGrade;
			this.qtyRequired = qtyRequired;
		}
		
		public void setProduct(Product product){
			this.product = product;
		}
		
		public Product getProduct(){
			return product;
		}
		
		public void setSizeDefinition(SizeDefinition sizeDefinition){
			this.sizeDefinition = sizeDefinition;
		}
		
		public SizeDefinition getSizeDefinition(){
			return sizeDefinition;
		}
		
		public void setCustomerRelated(Customer customerRelated){
			this.customerRelated = customerRelated;
		}
		
		public Customer getCustomerRelated(){
			return customerRelated;
		}
		
		public void setCustomerOwned(boolean customerOwned){
			this.customerOwned = customerOwned;
		}
		
		public boolean isCustomerOwned(){
			return customerOwned;
		}
		
		public void setQualityGrade(QualityGrade qualityGrade){
			this.qualityGrade = qualityGrade;
		}
		
		public QualityGrade getQualityGrade(){
			return qualityGrade;
		}
		
		public void setQtyRequired(int qtyRequired){
			this.qtyRequired = qtyRequired;
		}
		
		public int getQtyRequired(){
			return qtyRequired;
		}
		
		public void setStockRoomLocationList(ArrayList<StockRoomLocation> stockRoomLocationList){
			this.stockRoomLocationList = stockRoomLocationList;
		}
		
		public ArrayList<StockRoomLocation> getStockRoomLocationList(){
			return stockRoomLocationList;
		}
	}

}
